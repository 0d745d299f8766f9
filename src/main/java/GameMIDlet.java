/*
 * Sets up the MIDlet: the constructor publishes itself through the static instance and builds the
 * GameCore canvas, which startApp shows on the display; quit ends the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet
		extends MIDlet  {

	public GameCore canvas;

	private Display display;

	public static GameMIDlet instance = null;
	
	public GameMIDlet() {
		instance = this;
		canvas = new GameCore();
		display = Display.getDisplay(this);
	}

	public final void startApp() {
		display.setCurrent(canvas);
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}

	public final void quit() {
		this.notifyDestroyed();
	}
	
}
