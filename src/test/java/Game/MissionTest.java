/*
 * Plays missions through key presses and direct ticks while holding the game's lock, so the loop
 * thread cannot run between steps. One test checks that the target's talk opens a timed dialog and
 * that driving resumes once its deadline passes. The other forces each of the five mission endings
 * and checks that a win is saved and unlocks the next mission.
 */
package Game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.SaveStore;

public class MissionTest extends GameTestBase {
    private static void startMission() {
        press(Canvas.FIRE);
        assertEquals(100, game.gameState);
        assertEquals(game.levelIndex, game.stageIndex);
        // Same speed row as the target, so it neither falls back nor pulls ahead.
        game.player.row = game.target.row;
    }

    private static void assertEnding(int message) {
        assertEquals(103, game.gameState);
        assertEquals(message, game.endMessage);
        press(Canvas.FIRE);
        assertEquals(2, game.gameState);
    }

    @Test
    public void targetTalksAndTheDialogEnds() {
        synchronized (game) {
            game.gameState = 1;
            press(Canvas.DOWN);
            press(Canvas.FIRE);
            assertEquals(2, game.gameState);
            press(Canvas.LEFT);
            startMission();
            // Ticks until driving is interrupted, which here is expected to be the target's
            // dialog.
            for (int i = 0; i < 5000 && game.gameState == 100; i++) {
                game.tick();
            }
            assertEquals(102, game.gameState);
            byte[][] expected = game.font.encodeLines("Догони меня, если сможешь!", 150);
            assertEquals(expected.length, game.dialogLines.length);
            assertArrayEquals(expected[0], game.dialogLines[0]);
            game.tick();
            assertEquals(102, game.gameState);
            // Moving the deadline into the past ends the dialog on the next tick.
            game.dialogUntil = game.nowMillis - 1;
            game.tick();
            assertEquals(100, game.gameState);
        }
    }

    @Test
    public void fiveEndingsAndTheNextMissionOpens() {
        synchronized (game) {
            game.gameState = 1;
            game.raceMode = 1;
            press(Canvas.FIRE);
            // Mission 0 is not yet won, so RIGHT stays at 0.
            press(Canvas.RIGHT);
            assertEquals(0, game.levelIndex);

            startMission();
            // Overlapping the target ends with message 1.
            game.target.posX = game.player.posX;
            game.target.posY = game.player.posY - 20;
            game.tick();
            assertEnding(1);

            startMission();
            game.target.finished = true; // no talk in these ticks
            game.timeLeft = 0;
            game.tick();
            assertEnding(2);

            startMission();
            game.target.finished = true;
            game.target.posY = 300;
            game.tick();
            assertEnding(3);

            startMission();
            game.player.takeDamage(game.player.health);
            assertEnding(4);

            startMission();
            // Destroying the target first opens a dialog; the first tick ends it, and the second
            // lets drive see the zero health and end with message 0.
            game.target.takeDamage(game.target.health);
            assertEquals(102, game.gameState);
            assertEquals(1, game.explosions.size());
            game.dialogUntil = game.nowMillis - 1;
            game.tick();
            game.tick();
            assertEnding(0);
            // The win unlocks RIGHT.
            press(Canvas.RIGHT);
            assertEquals(1, game.levelIndex);
            SaveStore reloaded = new SaveStore();
            reloaded.load();
            assertEquals(1, reloaded.missionsWon[0]);
        }
    }
}
