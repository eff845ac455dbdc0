package Game;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Container.GameMIDlet;

// Starts the MIDlet in MicroEmulator as the host does; tests work on the game while holding its lock,
// so the game loop's thread waits and every step is the test's own.
public abstract class GameTestBase {
    protected static GameMIDlet midlet;
    protected static Game_2 game;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Once a displayable is current, the MIDlet has shown the game.
        Headless.main(new String[] {"--usesystemclassloader", "Container.GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        while (Display.getDisplay(midlet).getCurrent() == null) {
            Thread.sleep(10);
        }
        game = midlet.game;
    }

    protected static void press(int action) {
        // The release resets steer, so each press steers only through that key event.
        game.keyPressed(game.getKeyCode(action));
        game.keyReleased(game.getKeyCode(action));
    }

}
