/*
 * Connects the MIDlet lifecycle to one GameMain displayable: startApp makes it current and resumes
 * it, pauseApp pauses it, and destroyApp quits it before reporting destruction.
 */
package de.dordalix.pl.bmg5;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMain;

public class BMG5 extends MIDlet {
	public GameMain game = new GameMain(this);

	public final void startApp() {
		// MicroEmulator hides a displayable that is set current again
		if (Display.getDisplay(this).getCurrent() != game) {
			Display.getDisplay(this).setCurrent(game);
		}
		game.resume();
	}
	
	public final void pauseApp() {
		game.pause();
	}
	
	public final void destroyApp(boolean unconditional) {
		if (game != null) {
			game.quit();
		}
		notifyDestroyed();
	}
}
