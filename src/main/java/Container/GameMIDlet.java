/*
 * Runs the game as a MIDlet: the constructor builds one Game_2 in state 1 and initialises it, and
 * the first startApp obtains the Display and shows that game. pauseApp pauses whichever game was
 * last passed to setGame, not the one built here.
 */
package Container;

import Game.Game_2;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	public Display display = null;
	public Game_2 game = null;
	public boolean displayPending = true;
	public Game_2 currentGame = null;

	public GameMIDlet() {
		game = new Game_2(this);
		game.gameState = 1;
		game.init();
	}

	public void quit() {
		this.notifyDestroyed();
	}

	public void startApp() {
		if (display == null) {
			display = Display.getDisplay(this);
		}

		// displayPending limits this to the first start, so resuming after a pause keeps the
		// current screen.
		if (displayPending) {
			setDisplayable(this.game);
			displayPending = false;
		}
	}

	public void setGame(Game_2 game) {
		this.currentGame = game;
	}

	public void pauseApp() {
		currentGame.pauseGame();
	}

	public void destroyApp(boolean unconditional) {
	}

	public void setDisplayable(Displayable d) {
		display.setCurrent(d);
	}

}
