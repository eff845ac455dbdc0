/*
 * Each test starts a fresh race from the menu, then drives it through key presses, ticks and paint
 * calls while holding the game's lock. The tests cover scoring and the record table, pause,
 * collision sides and the push, destroyed traffic, sparks, the save store's defaults and the
 * font's line wrapping.
 */
package Game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.SaveStore;

public class RaceTest extends GameTestBase {
    @Before
    public void startRace() {
        synchronized (game) {
            game.gameState = 1;
            game.raceMode = 0;
            press(Canvas.FIRE);
            assertEquals(100, game.gameState);
            assertEquals(7, game.stageIndex);
        }
    }

    @Test
    public void raceScoresEndsAndKeepsTheRecord() {
        synchronized (game) {
            // Five UPs reach row 5, the fastest, so traffic is overtaken quickly.
            for (int i = 0; i < 5; i++) {
                press(Canvas.UP);
            }
            assertEquals(5, game.player.row);
            for (int i = 0; i < 1000 && game.score == 0; i++) {
                game.tick();
            }
            assertTrue(game.score > 0);
            assertEquals(100, game.gameState);
            // With no health left the race ends with message 8; FIRE then opens the name box,
            // which the test expects, since this score beats the fifth record.
            game.player.takeDamage(game.player.health);
            assertEquals(103, game.gameState);
            assertEquals(8, game.endMessage);
            press(Canvas.FIRE);
            game.nameBox.setString("ace");
            // The command is called directly; it ignores its arguments and files the name at the
            // top.
            game.commandAction(null, game.nameBox);
            assertEquals(1, game.gameState);
            SaveStore reloaded = new SaveStore();
            reloaded.load();
            assertEquals(game.score, reloaded.scores[0]);
            assertArrayEquals(game.font.encodeString("ACE"), reloaded.boardRows[0]);
        }
    }

    @Test
    public void pauseFreezesTheRoadUntilAKey() {
        synchronized (game) {
            press(Canvas.UP);
            // Pausing the MIDlet puts the game in state 101, where a tick leaves traffic in place.
            midlet.pauseApp();
            assertEquals(101, game.gameState);
            Car car = (Car) game.cars.elementAt(0);
            int y = car.posY;
            game.tick();
            assertEquals(y, car.posY);
            // Any key resumes driving, and the next tick moves traffic again.
            press(Canvas.LEFT);
            assertEquals(100, game.gameState);
            game.tick();
            assertTrue(y != car.posY);
        }
    }

    @Test
    public void collisionSidesAndThePush() {
        synchronized (game) {
            Car a = new Car(game, 0, 0, 1);
            Car b = new Car(game, 0, 0, 1);
            a.width = b.width = a.height = b.height = 10;
            a.drawX = a.drawY = 20;
            // Each row places b around a at (20, 20) with the side expected: 1 upper left, 2 upper
            // right, 3 lower right, 4 lower left, 0 when apart.
            int[][] others = {{15, 15, 1}, {25, 15, 2}, {25, 25, 3}, {15, 25, 4}, {40, 20, 0}};
            for (int i = 0; i < others.length; i++) {
                b.drawX = others[i][0];
                b.drawY = others[i][1];
                assertEquals(others[i][2], a.collisionSide(b));
            }
            // a car beside the player on its right, at the same speed: both damaged, the player pushed left
            Car car = (Car) game.cars.elementAt(0);
            car.spawn(4, game.player.lane);
            car.posX = car.targetX = game.player.posX + 10;
            car.posY = game.player.posY - 10;
            game.player.row = car.row;
            int x = game.player.posX;
            game.tick();
            assertEquals(x - 4, game.player.posX);
            assertEquals(game.player.maxHealth - 1, game.player.health);
            assertEquals(car.maxHealth - 1, car.health);
            // Both cooldowns run past now, so this contact is not counted again on the next tick.
            assertTrue(car.cooldownUntil > game.nowMillis && game.player.cooldownUntil > game.nowMillis);
        }
    }

    @Test
    public void destroyedCarScoresRespawnsAndExplodes() {
        synchronized (game) {
            Car car = (Car) game.cars.elementAt(2);
            // Taking all its health scores one, restores the car at the top and leaves one
            // explosion, which the ticks then age out.
            car.takeDamage(car.health);
            assertEquals(1, game.score);
            assertEquals(car.maxHealth, car.health);
            assertEquals(-car.height, car.posY);
            assertEquals(1, game.explosions.size());
            for (int i = 0; i < 100 && game.explosions.size() > 0; i++) {
                game.tick();
            }
            assertEquals(0, game.explosions.size());
        }
    }

    @Test
    public void sparkInsideItsTargetDamagesAndStuns() {
        synchronized (game) {
            game.tick();
            Car car = (Car) game.cars.elementAt(0);
            // Placing the car straight above the player makes the spark fly straight down, with dx
            // 0 and dy positive.
            car.posX = car.drawX = game.player.posX;
            car.drawY = game.player.posY - 60;
            car.centerX = game.player.centerX;
            game.spawnSparks(car);
            // Sparks move only in paint, so an off-screen 176x208 image is painted until the spark
            // is gone.
            Image screen = Image.createImage(176, 208);
            for (int i = 0; i < 20 && game.sparks.size() > 0; i++) {
                game.paint(screen.getGraphics());
            }
            assertEquals(0, game.sparks.size());
            assertEquals(game.player.maxHealth - 1, game.player.health);
            assertTrue(game.player.stunUntil > game.nowMillis);
        }
    }

    @Test
    public void saveStoreKeepsBigScoresAndStartsFromDefaults() throws Exception {
        synchronized (game) {
            SaveStore store = new SaveStore();
            store.load();
            store.scores[1] = 300;
            store.save();
            SaveStore reloaded = new SaveStore();
            reloaded.load();
            assertEquals(300, reloaded.scores[1]);
            // Deleting the record store makes the next load start from the defaults.
            javax.microedition.rms.RecordStore.deleteRecordStore("MARSrecord");
            SaveStore fresh = new SaveStore();
            fresh.load();
            assertEquals(0, fresh.scores[1]);
            assertArrayEquals(new byte[] {11, 15, 8, 6, 12}, fresh.boardRows[0]);
            assertArrayEquals(new byte[] {60, 1, 0, 0}, fresh.settings);
        }
    }

    @Test
    public void fontWrapsHyphenatesAndBreaksLines() {
        // At 25 pixels the two words cannot share a line; a word longer than 60 pixels is cut with
        // a hyphen as the second-to-last code of the first line; the newline forces a second line.
        byte[][] lines = game.font.encodeLines("АБ ВГ", 25);
        assertEquals(2, lines.length);
        assertArrayEquals(game.font.encodeString("АБ"), lines[0]);
        lines = game.font.encodeLines("ААААААААААААААААААААААААА", 60);
        assertEquals('-', game.font.charset.charAt(lines[0][lines[0].length - 2]));
        lines = game.font.encodeLines("А\nБ", 150);
        assertEquals(2, lines.length);
        assertArrayEquals(game.font.encodeString("Б"), lines[1]);
    }
}
