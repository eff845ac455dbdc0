/*
 * Runs a top-down road driving game on a full-screen canvas. A loop thread calls tick every 40 ms
 * under the canvas lock to move traffic, check hits and end drives, then repaints. Key handlers,
 * paint and the name dialog's command are synchronized on the same object, so none of them runs in
 * the middle of a tick. Race mode counts overtaken cars and ends in a record table filled from a
 * TextBox. Mission mode adds a marked target car and a 90 second clock, and stores each won
 * mission in the SaveStore. init must run first, since it loads the assets and starts the loop.
 */
package Game;

import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import Container.GameMIDlet;
import unnamed.BitmapFont;
import unnamed.Messages;
import unnamed.SaveStore;

// The game: menu (1), mission choice (2), driving (100), pause (101), dialog (102), end of a drive (103)
public class Game_2 extends Canvas implements Runnable, CommandListener {
    /**
     * One generator shared by every randomBelow call, including the traffic AI rolls in drive.
     */
    private static final Random random = new Random();
    public GameMIDlet midlet;
    public int gameState;
    /**
     * Time of the last tick in milliseconds; cooldowns and stuns are compared against it, and only
     * time spent in state 100 is charged to the mission clock.
     */
    public long nowMillis;
    /**
     * Deadline for the dialog state: tick returns to driving once nowMillis is past it.
     */
    public long dialogUntil;
    /**
     * Encoded font lines of the current dialog, filled by seekLevelText and drawn in state 102.
     */
    public byte[][] dialogLines;
    /**
     * 0 for race, 1 for missions; the menu highlight and the end-of-drive handling follow it, and
     * startDrive adds a target only for 1.
     */
    public int raceMode;
    public int levelIndex;
    /**
     * Row of levelFeatures for the current drive: 7 in a race, the mission index otherwise.
     */
    public int stageIndex;
    // rows 0..6 the missions, row 7 the race; column c enables car kind c * 4
    public int[][] levelFeatures = {
        {0, 1, 1, 0, 0, 0, 0, 0, 0},
        {0, 1, 1, 1, 0, 0, 0, 0, 0},
        {0, 1, 1, 1, 1, 0, 0, 0, 0},
        {0, 1, 1, 1, 1, 0, 1, 0, 0},
        {0, 1, 1, 1, 1, 0, 1, 1, 0},
        {0, 1, 1, 1, 1, 0, 1, 1, 0},
        {0, 1, 1, 1, 1, 0, 1, 1, 0},
        {0, 1, 1, 1, 1, 0, 1, 1, 1}};
    /**
     * Upper bound for the player's speed row: UP stops at maxSpeed - 1 = 5, the last index of
     * speeds.
     */
    public int maxSpeed = 6;
    /**
     * Pixels per tick for each speed row; traffic moves by the player's entry minus its own, so a
     * row-0 car seen from row 5 slides down 8 - 2 = 6 pixels a tick.
     */
    public int[] speeds = {2, 3, 4, 5, 6, 8};
    /**
     * Middle of each lane on a road that starts at x 8: 8 + lane * 40 + 20, so 28 for lane 0; the
     * array length is the lane count.
     */
    public int[] laneX = {28, 68, 108, 148};
    public int laneWidth = 40;
    /**
     * Flips between 0 and 1 on each driving tick.
     */
    public int animFrame;
    public Image[] carImages;
    public Image[] explosionImages;
    public Image[] emoteImages;
    public Image[] bonusImages;
    public Image hiCarImage;
    public Image targetImage;
    public BitmapFont font;
    public SaveStore saveStore;
    public Car player;
    /**
     * The marked car to destroy in a mission; null in a race, which is how paint and drive tell
     * the modes apart.
     */
    public Car target;
    /**
     * Traffic, with the target among it in a mission; the player is kept separately.
     */
    public Vector cars = new Vector();
    public Vector sparks = new Vector();
    public Vector explosions = new Vector();
    public int score;
    /**
     * Mission time left in milliseconds.
     */
    public long timeLeft;
    /**
     * Index into Messages.messages shown on the end panel.
     */
    public int endMessage;
    /**
     * State to go back to when a key ends the pause.
     */
    public int pausedState;
    /**
     * -1, 0 or 1 while LEFT or RIGHT is held; any key release resets it to 0.
     */
    public int steer;
    /**
     * Offset of the lane dashes, kept in 0..19 to match their 20-pixel period.
     */
    public int roadScroll;
    public TextBox nameBox;

    public Game_2(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Registers with the MIDlet, loads the font, sprite strips and saved data, and only then
     * starts the loop thread, so run never ticks or paints before these exist.
     */
    public void init() {
        this.midlet.setGame(this);
        this.setFullScreenMode(true);
        this.font = new BitmapFont();
        this.font.load("font");
        try {
            this.carImages = this.cut("cars", 36, 24, 40);
            this.explosionImages = this.cut("explosions", 4, 32, 32);
            this.emoteImages = this.cut("emotes", 4, 24, 24);
            this.bonusImages = this.cut("bonus", 4, 12, 8);
            this.hiCarImage = Image.createImage("/res/hicar.png");
            this.targetImage = Image.createImage("/res/target.png");
        } catch (Exception e) {
        }
        this.saveStore = new SaveStore();
        this.saveStore.load();
        new Thread(this).start();
    }

    /**
     * Cuts a sheet into count frames laid side by side along its top, frame i starting at x = i *
     * width; for the cars, frame 3 is the 24x40 block at x 72.
     */
    private Image[] cut(String name, int count, int width, int height) throws Exception {
        Image sheet = Image.createImage("/res/" + name + ".png");
        Image[] frames = new Image[count];
        for (int i = 0; i < count; i++) {
            frames[i] = Image.createImage(sheet, i * width, 0, width, height, 0);
        }
        return frames;
    }

    /**
     * Returns 0..n-1; n must be positive, as Random.nextInt throws otherwise.
     */
    public static int randomBelow(int n) {
        return random.nextInt(n);
    }

    public void setState(int state) {
        this.gameState = state;
    }

    /**
     * Only driving and dialog can pause; the interrupted state is kept for the next key press, and
     * since tick does no driving in state 101 the mission clock stands still.
     */
    public synchronized void pauseGame() {
        if (this.gameState == 100 || this.gameState == 102) {
            this.pausedState = this.gameState;
            this.gameState = 101;
        }
    }

    // text i of mission levelIndex: line levelIndex * 3 + i of the level texts
    public void seekLevelText(int i) {
        // Reads the level texts as UTF-8 one character at a time: each newline counts line down,
        // characters are kept only while it is 0, and the loop stops once it goes negative. For
        // levelIndex 2 and i 1, line starts at 7, so seven newlines are skipped and the eighth
        // line is collected.
        StringBuffer text = new StringBuffer();
        try {
            InputStreamReader reader = new InputStreamReader(this.getClass().getResourceAsStream("/res/levels.txt"), "UTF-8");
            int line = this.levelIndex * 3 + i;
            int c;
            while (line >= 0 && (c = reader.read()) != -1) {
                if (c == '\n') {
                    --line;
                } else if (line == 0) {
                    text.append((char) c);
                }
            }
            reader.close();
        } catch (Exception e) {
        }
        // Whatever was read, nothing at all if the resource fails, is wrapped to 150 pixels for
        // the dialog box.
        this.dialogLines = this.font.encodeLines(text.toString(), 150);
    }

    /**
     * Resets the world for a new drive; nowMillis is taken first so the first tick does not charge
     * the mission clock with time spent in the menus.
     */
    private void startDrive() {
        this.nowMillis = System.currentTimeMillis();
        this.cars.removeAllElements();
        this.sparks.removeAllElements();
        this.explosions.removeAllElements();
        this.score = 0;
        this.steer = 0;
        // The player starts at speed row 0, the slowest.
        this.player = new Car(this, 0, 150, 10);
        this.player.spawn(0, 1);
        this.player.snapToLane();
        this.player.row = 0;
        // One traffic car per lane, staggered 45 pixels apart from y 100 up to y -35.
        for (int lane = 0; lane < this.laneX.length; lane++) {
            Car car = new Car(this, 0, 100 - lane * 45, 2);
            car.chooseSpawn(lane);
            car.snapToLane();
            this.cars.addElement(car);
        }
        this.target = null;
        if (this.raceMode == 1) {
            this.target = new Car(this, 0, 60, 3);
            this.target.spawn(20, 3);
            this.target.marked = true;
            this.target.snapToLane();
            this.cars.addElement(this.target);
            // 90 seconds for the mission.
            this.timeLeft = 90000L;
        }
        this.gameState = 100;
    }

    /**
     * Message 0 means the target was destroyed: the mission is marked won and saved at once, which
     * lets RIGHT reach the next mission on the choice screen.
     */
    private void endDrive(int message) {
        this.endMessage = message;
        this.gameState = 103;
        if (message == 0) {
            this.saveStore.missionsWon[this.levelIndex] = 1;
            this.saveStore.save();
        }
    }

    void tick() {
        long now = System.currentTimeMillis();
        if (this.gameState == 100) {
            // Only driving time is charged; in other states nowMillis still moves on, so time
            // spent paused or in a dialog is never subtracted later.
            this.timeLeft -= now - this.nowMillis;
            this.nowMillis = now;
            this.drive();
        } else {
            this.nowMillis = now;
            if (this.gameState == 102 && this.nowMillis > this.dialogUntil) {
                this.gameState = 100;
            }
        }
    }

    /**
     * One simulation step: road and player move first, then each car moves, respawns or hits the
     * player, then explosions age, and last the mission endings are checked.
     */
    private void drive() {
        this.animFrame ^= 1;
        this.roadScroll = (this.roadScroll + this.speeds[this.player.row]) % 20;
        // Steering moves 3 pixels a tick, clamped so the car stays between the road edges at 8 and
        // 168.
        this.player.posX = Math.max(8, Math.min(168 - this.player.width, this.player.posX + this.steer * 3));
        this.player.targetX = this.player.posX;
        // Lane from the car's middle: posX 60 and width 24 give (60 + 12 - 8) / 40 = 1.
        this.player.lane = (this.player.posX + this.player.width / 2 - 8) / this.laneWidth;
        this.player.stepMotion();
        // The loop stops as soon as a drive ends, so no car is handled after endDrive.
        for (int i = 0; i < this.cars.size() && this.gameState == 100; i++) {
            Car car = (Car) this.cars.elementAt(i);
            car.posY += this.speeds[this.player.row] - this.speeds[car.row];
            // In about one tick in 60, a car gets an AI move.
            if (randomBelow(60) == 0) {
                car.moveAi();
            }
            car.stepMotion();
            // Cars below the 208-pixel screen were overtaken and score; cars far above it drove
            // away and come back at the top without scoring. The target is left out of both, since
            // losing it ends the mission further down.
            if (car != this.target && car.posY > 208) {
                this.onCarPassed(car, car.lane);
            } else if (car != this.target && car.posY < -208) {
                car.chooseSpawn(car.lane);
                car.posY = -car.height;
                car.snapToLane();
            }
            int side = this.player.collisionSide(car);
            // A hit needs a live car whose cooldown is over; both cooldowns then start, so one
            // contact is not counted on every tick.
            if (car.health > 0 && car.cooldownUntil <= this.nowMillis && side != 0) {
                // Touching the target before it is finished fails the mission with message 1.
                if (car == this.target && !car.finished) {
                    this.endDrive(1);
                    return;
                }
                car.takeDamage(1);
                this.player.takeDamage(1);
                car.startCooldown();
                this.player.startCooldown();
                // Sides 1 and 4 mean the other car overlaps the player's left corners, so the
                // player is pushed 4 pixels right; sides 2 and 3 push it left.
                this.player.posX += side == 1 || side == 4 ? 4 : -4;
                this.player.targetX = this.player.posX;
            }
        }
        // Walked backwards so removing a finished explosion does not skip the next one.
        for (int i = this.explosions.size() - 1; i >= 0; i--) {
            Explosion explosion = (Explosion) this.explosions.elementAt(i);
            explosion.advance();
            if (explosion.done) {
                this.explosions.removeElementAt(i);
            }
        }
        // Checked in this order: a destroyed target wins even if time ran out on the same tick,
        // and running out of time comes before losing the target from view.
        if (this.target != null && this.gameState == 100) {
            if (this.target.health == 0) {
                this.endDrive(0);
            } else if (this.timeLeft <= 0) {
                this.endDrive(2);
            } else if (!this.target.onScreen) {
                this.endDrive(3);
            }
        }
    }

    /**
     * Launches one spark from the car's middle toward the player, each step being only the sign of
     * the distance: a player to the right of and below the car gives (1, 1).
     */
    public void spawnSparks(Car car) {
        int dx = this.player.centerX - car.centerX;
        int dy = this.player.drawY - car.drawY;
        this.sparks.addElement(new Spark(this, car.centerX, car.drawY + car.height / 2,
                dx > 0 ? 1 : dx < 0 ? -1 : 0, dy > 0 ? 1 : dy < 0 ? -1 : 0, this.player));
    }

    /**
     * Scores and respawns a traffic car; a car with no health also gets an explosion, and the
     * respawn restores its health.
     */
    public void onCarPassed(Car car, int lane) {
        if (car == this.player) {
            // The player itself passing out ends the drive: message 8 in a race, 4 in a mission.
            this.endDrive(this.raceMode == 0 ? 8 : 4);
            return;
        }
        if (car.health == 0) {
            this.explosions.addElement(new Explosion(this, car.centerX, car.drawY + car.height / 2, 0, 4, 25));
        }
        // The target is never respawned; drive ends the mission on its health or visibility.
        if (car == this.target) {
            return;
        }
        ++this.score;
        car.health = car.maxHealth;
        car.chooseSpawn(lane);
        car.posY = -car.height;
        car.snapToLane();
    }

    /**
     * The tick runs under the lock, but repaint and serviceRepaints stay outside it: paint is
     * synchronized and runs on the display thread, so waiting for it while holding the lock could
     * block.
     */
    public void run() {
        while (true) {
            synchronized (this) {
                this.tick();
            }
            this.repaint();
            this.serviceRepaints();
            try {
                // At most 25 steps a second, as each step also takes time.
                Thread.sleep(40L);
            } catch (InterruptedException e) {
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        BitmapFont.setGraphics(g);
        g.setColor(0x000000);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Menu: a gray bar marks the chosen mode, at y 78 for race and y 108 for missions.
        if (this.gameState == 1) {
            g.setColor(0x606060);
            g.fillRect(20, 78 + this.raceMode * 30, 136, 18);
            this.font.drawString(Messages.messages[6], 88, 80, Graphics.HCENTER);
            this.font.drawString(Messages.messages[7], 88, 110, Graphics.HCENTER);
            return;
        }
        if (this.gameState == 2) {
            this.font.drawString(Messages.titles[this.levelIndex], 88, 95, Graphics.HCENTER);
            return;
        }
        g.setColor(0x008000);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0x808080);
        g.fillRect(8, 0, 160, this.getHeight());
        g.setColor(0xFFFFFF);
        // Dashes between lanes at x 47, 87 and 127, 10 pixels long every 20; starting at
        // roadScroll - 20 keeps the top edge covered while they scroll.
        for (int lane = 1; lane < this.laneX.length; lane++) {
            for (int y = this.roadScroll - 20; y < this.getHeight(); y += 20) {
                g.fillRect(8 + lane * this.laneWidth - 1, y, 2, 10);
            }
        }
        for (int i = 0; i < this.cars.size(); i++) {
            Car car = (Car) this.cars.elementAt(i);
            car.paintSprite(g);
            car.paintStatus(g);
        }
        this.player.paintSprite(g);
        this.player.paintStatus(g);
        for (int i = 0; i < this.explosions.size(); i++) {
            ((Explosion) this.explosions.elementAt(i)).paint(g);
        }
        // Sparks move only while painting in state 100, so they freeze in pause, dialog and the
        // end panel. One that reaches its target damages and stuns it and is removed, and the
        // backwards walk keeps the indexes right.
        for (int i = this.sparks.size() - 1; i >= 0 && this.gameState == 100; i--) {
            Spark spark = (Spark) this.sparks.elementAt(i);
            spark.updateAndPaint(g);
            if (spark.target.containsPoint(spark.x, spark.y)) {
                spark.target.takeDamage(1);
                spark.target.startStun();
                spark.gone = true;
            }
            if (spark.gone) {
                this.sparks.removeElementAt(i);
            }
        }
        // A race shows the score, a mission the seconds left rounded up: 1500 ms gives (1500 +
        // 999) / 1000 = 2.
        this.font.drawString(String.valueOf(this.target == null ? this.score : (this.timeLeft + 999) / 1000), 4, 2, 0);
        if (this.gameState == 101) {
            this.font.drawString(Messages.messages[5], 88, 95, Graphics.HCENTER);
        } else if (this.gameState == 102) {
            g.setColor(0x000000);
            g.fillRect(8, 60, 160, 62);
            this.font.drawLines(this.dialogLines, 12, 64, 56, 0, 0, true);
        } else if (this.gameState == 103) {
            g.setColor(0x000000);
            // The race panel is 160 pixels tall to hold the score and five record rows; the
            // mission panel holds only its message.
            g.fillRect(8, 20, 160, this.target == null ? 160 : 40);
            this.font.drawString(Messages.messages[this.endMessage], 88, 30, Graphics.HCENTER);
            if (this.target == null) {
                this.font.drawString(String.valueOf(this.score), 88, 50, Graphics.HCENTER);
                for (int i = 0; i < 5; i++) {
                    this.font.drawBytes(this.saveStore.boardRows[i], 24, 80 + i * 18, 0);
                    this.font.drawString(String.valueOf(this.saveStore.scores[i]), 152, 80 + i * 18, Graphics.RIGHT);
                }
            }
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        // While paused, a key only resumes and does nothing else.
        if (this.gameState == 101) {
            this.gameState = this.pausedState;
            return;
        }
        // -7 quits from the menu; codes below -5 map to no action, so soft keys never count as
        // game actions.
        if (keyCode == -7 && this.gameState == 1) {
            this.midlet.quit();
            return;
        }
        int action = keyCode < -5 ? 0 : this.getGameAction(keyCode);
        if (this.gameState == 1) {
            if (action == UP || action == DOWN) {
                this.raceMode = action == UP ? 0 : 1;
            } else if (action == FIRE && this.raceMode == 0) {
                // Race: row 7 of levelFeatures, with levelIndex reset to 0.
                this.stageIndex = 7;
                this.levelIndex = 0;
                this.startDrive();
            } else if (action == FIRE) {
                this.gameState = 2;
            }
        } else if (this.gameState == 2) {
            if (action == LEFT && this.levelIndex > 0) {
                --this.levelIndex;
            } else if (action == RIGHT && this.levelIndex < 6 && this.saveStore.missionsWon[this.levelIndex] != 0) {
                ++this.levelIndex;
            } else if (action == FIRE) {
                this.stageIndex = this.levelIndex;
                this.startDrive();
            }
        } else if (this.gameState == 100) {
            // Speed rows stay within 0..maxSpeed - 1.
            if (action == UP && this.player.row < this.maxSpeed - 1) {
                ++this.player.row;
            } else if (action == DOWN && this.player.row > 0) {
                --this.player.row;
            } else if (action == LEFT || action == RIGHT) {
                this.steer = action == LEFT ? -1 : 1;
            }
        } else if (this.gameState == 103 && action == FIRE) {
            // After a mission, back to the choice screen; after a race, the name box opens only if
            // the score beats the fifth record, otherwise the menu returns.
            if (this.raceMode == 1) {
                this.gameState = 2;
            } else if (this.score > this.saveStore.scores[4]) {
                // Names take up to 6 characters; commandAction files the name and hands the
                // display back to the canvas.
                this.nameBox = new TextBox(null, "", 6, TextField.ANY);
                this.nameBox.addCommand(new Command("OK", Command.OK, 1));
                this.nameBox.setCommandListener(this);
                this.midlet.setDisplayable(this.nameBox);
            } else {
                this.gameState = 1;
            }
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        // Any release stops steering, whichever key it was.
        this.steer = 0;
    }

    // the name for the record table: it goes in at its place, the lower rows move down
    public synchronized void commandAction(Command c, Displayable d) {
        // The insert place rises while the score beats the record above it. With scores 50, 40,
        // 30, 20, 10 and a score of 35 the place is 2: rows 3 and 4 take the old 2 and 3, and the
        // old fifth is dropped. A tie stays below the equal score.
        int place = 4;
        while (place > 0 && this.score > this.saveStore.scores[place - 1]) {
            --place;
        }
        for (int i = 4; i > place; i--) {
            this.saveStore.boardRows[i] = this.saveStore.boardRows[i - 1];
            this.saveStore.scores[i] = this.saveStore.scores[i - 1];
        }
        // Stored upper-cased in the font's encoding.
        this.saveStore.boardRows[place] = this.font.encodeString(this.nameBox.getString().toUpperCase());
        this.saveStore.scores[place] = this.score;
        this.saveStore.save();
        this.midlet.setDisplayable(this);
        this.gameState = 1;
    }
}
