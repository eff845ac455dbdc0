/*
 * Moves a red 2x2 dot in a straight line: the constructor scales the direction by five, and each
 * updateAndPaint draws at the current point before moving, marking gone once outside 0..176 by
 * 0..208.
 */
package Game;

import javax.microedition.lcdui.Graphics;

public final class Spark {
	public Car target = null;
    public int x;
    public int y;
    public int dx;
    public boolean gone;
    public int dy;
    public Spark(Game_2 game, int x, int y, int dx, int dy, Car target) {
        this.x = x;
        this.y = y;
        this.dx = dx * 5;
        this.dy = dy * 5;
        this.target = target;
    }

    public final void updateAndPaint(Graphics g) {
        g.setColor(0xFF, 0x0, 0x0);
        g.fillRect(this.x, this.y, 2, 2);
        this.x += this.dx;
        this.y += this.dy;
        if (this.x > 176 || this.x < 0 || this.y > 208 || this.y < 0) {
            this.gone = true;
        }
    }
}
