/*
 * Runs the menu on the live MIDlet while holding the game's lock: DOWN and UP move the mode mark,
 * and the -7 key quits, so the MIDlet is no longer the current one.
 */
package Game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameTestBase {
    @Test
    public void menuMovesTheMarkAndTheRightSoftKeyQuits() {
        synchronized (game) {
            assertSame(game, Display.getDisplay(midlet).getCurrent());
            assertEquals(1, game.gameState);
            press(Canvas.DOWN);
            assertEquals(1, game.raceMode);
            press(Canvas.UP);
            assertEquals(0, game.raceMode);
            game.keyPressed(-7);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
