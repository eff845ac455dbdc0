/*
 * Models one car on the road for Game_2, which supplies images, lane positions, level data and the
 * clock. spawn or chooseSpawn sets kind, size and lane, and snapToLane places the car. moveAi
 * picks targetX, then stepMotion moves one pixel toward it and refreshes drawX and drawY, which
 * containsPoint and collisionSide read. Stun, cooldown and dialog timings compare against
 * game.nowMillis.
 */
package Game;

import javax.microedition.lcdui.Graphics;

public final class Car {
    /**
     * Index into game.carImages; paintSprite adds game.animFrame to it, and kinds 8, 10 and 20 get
     * special handling below.
     */
    public int kind;        
    public int row;
    public int lane;
    public int width;
    public int height;
    public int posX;  
    public int posY;
    public int centerX;
    public int drawX;
    public int drawY;
    public boolean onScreen;
    public boolean marked;
    public int targetX;     
    /**
     * 1 makes moveAi steer toward a lane edge; 0 keeps the car idle and showing emote frame 2.
     */
    public int aiState;     
    public int flashTimer;  
    public int flashFrame;  
    public int health;        
    public int maxHealth;
    public boolean isHit;
    /**
     * The health bar shows while this is below 30; starting at 100 keeps it hidden until
     * takeDamage sets it to 0.
     */
    public long barTimer;     
    public int barHeight;
    public int bonusIndex;    
    public long cooldownUntil; 
    public long stunUntil;    
    public int talksLeft;    
    public boolean finished;
    public int fireTimer;    
    public int fireInterval; 
    public int shakeX;      
    public int shakeY;
    private final Game_2 game;

    public Car(Game_2 game, int x, int y, int health) {
    	this.game = game;
        this.isHit = false;
        this.bonusIndex = -1;
        this.cooldownUntil = 0L;
        this.stunUntil = 0L;
        this.flashTimer = 0;
        this.flashFrame = 0;
        this.fireTimer = 0;
        this.fireInterval = 50;
        this.shakeX = 0;
        this.shakeY = 0;
        this.marked = false;
        this.posX = x;
        this.targetX = this.posX;
        this.posY = y;
        this.health = health;
        this.maxHealth = this.health;
        this.barTimer = 100L;
        // kind is still 0 here, so chooseBonus returns without change; spawn calls it again once
        // kind is set.
        this.chooseBonus();
    }

    public final void chooseBonus() {
        if (this.kind != 8) {
            return;
        }
        // Later checks override earlier ones: level 3 gives 2, levels 5 and 6 give 3, then a 20%
        // roll gives 0 on any level, e.g. level 5 with a roll of 1 ends at 0.
        this.bonusIndex = -1;
        if (game.levelIndex == 3 && this.kind == 8) {
            this.bonusIndex = 2;
        }
        if ((game.levelIndex == 5 || game.levelIndex == 6) && this.kind == 8) {
            this.bonusIndex = 3;
        }
        if (Game_2.randomBelow(10) < 2 && this.kind == 8) {
            this.bonusIndex = 0;
        }
    }

    public final void chooseSpawn(int lane) {
        int col = 0;
        // pick a random column that is enabled for the current stage
        do {
            col = Game_2.randomBelow(9);
        } while (game.levelFeatures[game.stageIndex][col] == 0);
        // On level 6 a 20% roll forces column 8 regardless of levelFeatures.
        if (game.levelIndex == 6 && Game_2.randomBelow(10) < 2) {
            col = 8;
        }
        // Column c becomes kind c * 4, so column 2 spawns kind 8.
        this.spawn(col * 4, lane);
    }

    public final void spawn(int kind, int lane) {
        this.kind = kind;
        this.width = game.carImages[this.kind].getWidth() - 4;
        this.height = game.carImages[this.kind].getHeight() - 2;
        // Row counts from the other side: with maxSpeed 4, lane 0 gives row 3.
        this.row = game.maxSpeed - lane - 1;
        this.aiState = Game_2.randomBelow(100);
        // A steering car has a 30 - 2 * levelIndex percent chance, e.g. 20% on level 5, and none
        // from level 15 up.
        this.aiState = this.aiState < 30 - game.levelIndex * 2 ? 1 : 0;
        this.flashTimer = 25;
        this.talksLeft = 2;
        this.finished = false;
        this.lane = lane;
        this.chooseBonus();
    }

    public final void snapToLane() {
        // Random offset within the free space: with laneWidth 40 and width 30, jitter is 10 and dx
        // ranges from -5 to 4; a car as wide as the lane or wider gets none.
        int jitter = game.laneWidth - this.width;
        int dx = jitter > 0 ? Game_2.randomBelow(jitter) - jitter / 2 : 0;
        this.posX = game.laneX[this.lane] - this.width / 2 + dx;
        this.targetX = this.posX;
    }

    public final void moveAi() {
        // Kind 20 talks instead of steering whenever no dialog is showing: talksLeft 2, 1 and 0
        // select texts 0, 1 and 2, the last also sets finished, and each text holds state 102 for
        // 3 seconds.
        if (this.kind == 20 && !this.finished && game.dialogUntil < game.nowMillis) {
            this.aiState = 0;
            this.flashTimer = 25;
            this.flashFrame = 1;
            int msg = 2 - this.talksLeft;
            if (this.talksLeft == 0) {
                this.finished = true;
            }
            game.seekLevelText(msg);
            game.setState(102);
            game.dialogUntil = game.nowMillis + 3000L;
            if (this.talksLeft > 0) {
                --this.talksLeft;
            }
            return;
        }
        // flashTimer is refilled on every call, so an idle car keeps showing frame 2.
        if (this.aiState == 0) {
            this.flashTimer = 25;
            this.flashFrame = 2;
            return;
        }
        // && binds before ||, so the left lane edge is chosen when the car is left of centre in a
        // nonzero raceMode, or always in lane 0 when raceMode is 0; otherwise the right edge.
        if (this.posX < game.laneX[this.lane] - this.width / 2 && game.raceMode != 0 || game.raceMode == 0 && this.lane == 0) {
            this.targetX = game.laneX[this.lane] - game.laneWidth / 2;
        } else {
            this.targetX = game.laneX[this.lane] + game.laneWidth / 2 - this.width;
        }
    }

    public final void stepMotion() {
        if (this.targetX > this.posX) {
            ++this.posX;
        }
        if (this.targetX < this.posX) {
            --this.posX;
        }
        this.drawX = this.posX;
        this.drawY = this.posY;
        this.centerX = this.drawX + this.width / 2;
        this.onScreen = this.drawY > -this.height && this.drawY < 208;
        // Finished cars, and kind 10 from level 5 on, fire sparks every fireInterval steps (50 by
        // default) while visible.
        if (this.onScreen && (this.finished || this.kind == 10 && game.levelIndex >= 5)) {
            ++this.fireTimer;
            if (this.fireTimer == this.fireInterval) {
                game.spawnSparks(this);
                this.fireTimer = 0;
            }
        }
    }

    public final void paintStatus(Graphics g) {
        if (this.barTimer < 30L) {
            g.setColor(0x0,0x64, 0x0); 
            g.fillRect(this.drawX + this.width + 2, this.drawY, 2, this.height);
            // Bar length scales with health, e.g. height 40 at 5 of 10 health gives 20, drawn up
            // from the bottom over the dark backing.
            this.barHeight = this.height * this.health / this.maxHealth;
            g.setColor(0x0, 0xFF, 0x0);
            g.fillRect(this.drawX + this.width + 2, this.drawY + this.height - this.barHeight, 2, this.barHeight);
            ++this.barTimer;
        }
        if (this.flashTimer > 0) {
            --this.flashTimer;
            g.drawImage(game.emoteImages[0], this.posX - 15, this.posY - 30, 0);
            g.drawImage(game.emoteImages[1 + this.flashFrame], this.posX - 12, this.posY - 28, 0);
        }
    }

    public final void paintSprite(Graphics g) {
        if (this.health <= 0) {
            return;
        }
        this.shakeX = 0;
        this.shakeY = 0;
        // Shake of -1..1 pixels per axis for one second after startCooldown.
        if (this.cooldownUntil > game.nowMillis) {
            this.shakeX = Game_2.randomBelow(3) - 1;
            this.shakeY = Game_2.randomBelow(3) - 1;
        }
        if (!this.onScreen) {
            return;
        }
        g.drawImage(game.carImages[this.kind + game.animFrame],
                    this.posX - 1 + this.shakeX,
                    this.posY + this.shakeY, 0);
        if (this.stunUntil > game.nowMillis) {
            g.drawImage(game.hiCarImage,
                        this.posX - 4 + this.shakeX - 2,
                        this.posY + this.shakeY - 2, 0);
        }
        if (this.marked) {
            g.drawImage(game.targetImage,
                        this.posX + this.width + 4,
                        this.posY, 0);
        }
        if (this.kind == 8 && this.bonusIndex > -1) {
            g.drawImage(game.bonusImages[this.bonusIndex],
                        this.posX + 4,
                        this.posY + 30, 0);
        }
    }

    public final void startCooldown() {
        this.cooldownUntil = game.nowMillis + 1000L;
    }

    public final void startStun() {
        this.stunUntil = game.nowMillis + 400L;
    }

    public final void takeDamage(int amount) {
        // Resetting barTimer shows the health bar for the next 30 paintStatus calls.
        this.barTimer = 0L;
        this.health -= amount;
        // Health is clamped at 0 and the car is reported through onCarPassed; paintSprite no
        // longer draws it.
        if (this.health <= 0) {
            this.health = 0;
            game.onCarPassed(this, this.lane);
        }
        this.aiState = 1;
        // A hit on kind 20 goes straight to its last text and marks it finished.
        if (this.kind == 20) {
            this.aiState = 0;
            this.flashTimer = 25;
            this.flashFrame = 1;
            this.finished = true;
            game.seekLevelText(2);
            game.setState(102);
            game.dialogUntil = game.nowMillis + 3000L;
        }
    }

    public final boolean containsPoint(int x, int y) {
        // Half-open box: points on the right and bottom edges count as outside.
        return x >= this.drawX && y >= this.drawY
               && x < this.drawX + this.width
               && y < this.drawY + this.height;
    }

    // returns which corner overlaps: 1..4, or 0 when there is no overlap
    public final int collisionSide(Car other) {
        // Corners are checked in order 1 to 4 and the first match wins, using drawX and drawY from
        // the last stepMotion. An overlap that covers no corner of either box, such as a narrow
        // car crossing the middle of a wide one, returns 0.
        if (this.containsPoint(other.drawX + other.width, other.drawY + other.height)
            || other.containsPoint(this.drawX, this.drawY)) {
            return 1;
        }
        if (this.containsPoint(other.drawX, other.drawY + other.height)
            || other.containsPoint(this.drawX + this.width, this.drawY)) {
            return 2;
        }
        if (this.containsPoint(other.drawX, other.drawY)
            || other.containsPoint(this.drawX + this.width, this.drawY + this.height)) {
            return 3;
        }
        if (this.containsPoint(other.drawX + other.width, other.drawY)
            || other.containsPoint(this.drawX, this.drawY + this.height)) {
            return 4;
        }
        return 0;
    }
}
