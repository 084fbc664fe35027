/**
 * Changes the screen. The old screen drops its images, the new one is attached, every path of its
 * itemList is loaded in order through canvas.loadImage (an empty path keeps its slot), its state is
 * set where one is given, and it becomes canvas.screen. With showLoading the images are loaded one
 * a frame while this screen shows the loading bar; without it they are loaded at once.
 */
public final class SceneController extends GameFrameBase {
	/**
	 * The screen being switched to, kept across frames while tick loads its images.
	 */
	private GameFrameBase target;
	private byte targetState;
	private int loaded;

	public final void attachCanvas(GameView c) {
		canvas = c;
		// menu, taken from the view, draws the loading bar's panels.
		menu = c.sprites;
	}

	public final void switchScene(GameFrameBase from, GameFrameBase to) {
		switchScene(from, to, (byte) -1, false);
	}

	public final void switchScene(GameFrameBase from, GameFrameBase to, boolean showLoading) {
		switchScene(from, to, (byte) -1, showLoading);
	}

	public final void switchScene(GameFrameBase from, GameFrameBase to, byte state) {
		switchScene(from, to, state, false);
	}

	/**
	 * A state below 0 leaves the new screen's state as it is.
	 */
	public final void switchScene(GameFrameBase from, GameFrameBase to, byte state, boolean showLoading) {
		if (from != null)
			from.repaint();
		to.attachCanvas(canvas);
		target = to;
		targetState = state;
		// Reset before either path, so a reused controller starts the new list from its first
		// path.
		loaded = 0;
		if (showLoading) {
			canvas.screen = this;
			return;
		}
		// Without the bar the whole list loads inside this call and the new screen is current when
		// it returns.
		while (loadNext())
			;
	}

	/**
	 * Loads the next image of the target; after the last one it hands the screen over and returns
	 * false.
	 */
	private boolean loadNext() {
		if (loaded < target.itemList.size()) {
			canvas.loadImage((String) target.itemList.elementAt(loaded++));
			return true;
		}
		if (targetState >= 0)
			target.setState(targetState);
		canvas.screen = target;
		return false;
	}

	public final void tick() {
		int total = target.itemList.size();
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (total > 0) {
			menu.drawPanel(graphics, 28, 98, 120, 8, 0xF4A50C, false);
			// Multiplying before dividing keeps the fill exact to the pixel: 3 of 8 images gives
			// 116*3/8 = 43 px.
			menu.drawPanel(graphics, 30, 100, 116 * loaded / total, 4, 0xF4A50C, true);
		}
		// The bar is drawn before this frame's load, so it lags one image; the frame that finds
		// nothing left hands the screen over.
		loadNext();
	}

	public final void repaint() {
		canvas.resetImages();
	}

	/** Keys wait until the new screen is shown. */
	public final void onKeyPressed(int k) {
	}

	public final void onKeyReleased(int k) {
	}
}
