/*
 * Plays a sprite explosion that drifts down with the road: advance moves y by the player's row
 * speed and adds tickStep to tick, and paint shows image baseFrame + tick / 100. With step 25 each
 * frame lasts four advances, and done is set once tick / 100 reaches frameCount.
 */
package Game;

import javax.microedition.lcdui.Graphics;

public final class Explosion {
    public int x;            
    public int y;
    public int baseFrame;   
    public int tick;
    public int frameCount;
    public int tickStep;    
    public boolean done;
    private final Game_2 game;

    public Explosion(Game_2 game, int startX, int startY, int first, int frameCount, int step) {
    	this.game = game;
        this.tickStep = step;
        this.baseFrame = first;
        this.frameCount = frameCount;
        this.x = startX;
        this.y = startY;
        this.tick = 0;
        this.done = false;
    }

    public final void paint(Graphics g) {
        int offset = this.tick / 100;
        g.drawImage(game.explosionImages[this.baseFrame + offset], this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void advance() {
        this.y += game.speeds[game.player.row];
        this.tick += this.tickStep;
        if (this.tick / 100 == this.frameCount) {
            this.done = true;
        }
    }
}
