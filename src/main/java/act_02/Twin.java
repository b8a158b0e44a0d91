package act_02;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: creates the one game canvas, whose constructor starts the game thread, and shows it.
 */
public class Twin extends MIDlet {
	public static Twin instance;
	private GameCanvas canvas;

	protected void startApp() {
		instance = this;
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
