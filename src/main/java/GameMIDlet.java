/*
 * startApp can run more than once: only the first call builds the view and starts its loop, later
 * ones resume it through showNotify, the counterpart of pauseApp's hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: makes the GameView once, shows it and runs its loop. Hiding the MIDlet pauses the
 * music and sends a running battle to the menu, as GameView.hideNotify does.
 */
public final class GameMIDlet extends MIDlet {
	private GameView view = null;

	protected void startApp() {
		if (view == null) {
			view = new GameView(this);
			Display.getDisplay(this).setCurrent(view);
			view.startLoop();
		} else {
			view.showNotify();
		}
	}

	protected void pauseApp() {
		view.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		// Ends the game loop, which runs while thread is this view's loop thread.
		view.thread = null;
		// Music is released after the loop has been told to stop.
		GameFrameBase.releaseMusic();
	}
}
