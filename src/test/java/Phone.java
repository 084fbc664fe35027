/*
 * Boots the emulator with no window, starts GameMIDlet, then parks the event thread so the tests
 * step the game by hand. key presses a key and paints one frame, and step adds the two frames a
 * tile move takes. until paints frames until a given screen shows, and toMainMenu and newGame
 * chain these calls. Call stop, which releases the parked thread, before a Phone is dropped.
 */
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs GameMIDlet in MicroEmulator without a window, as org.microemu.app.Headless does, with the
 * record stores in memory. The emulator's event thread is held, so the game's loop waits and the
 * test plays each frame itself: keys go to GameView.keyPressed, frames through GameView.paint.
 */
public final class Phone implements EmulatorContext {
	private final DisplayComponent displayComponent = new NoUiDisplayComponent();
	private final InputMethod inputMethod = new J2SEInputMethod();
	private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
	private final FontManager fontManager = new J2SEFontManager();
	/**
	 * One 176 by 220 image; every frame is painted into its Graphics.
	 */
	private Image screen;
	/**
	 * The latch the parked Runnable waits on; each call to hold replaces it and letGo counts it
	 * down.
	 */
	private CountDownLatch release;
	public MIDlet midlet;
	public GameView view;

	public Phone() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Common common = new Common(this);
		// Memory RMS gives each Phone empty record stores, and the system class loader puts the
		// game in the tests' own classes, so tests can read its static fields directly.
		common.initParams(new java.util.ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system", "--quiet", "GameMIDlet")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		common.initMIDlet(true);
		midlet = MIDletBridge.getCurrentMIDlet();
		Display display = Display.getDisplay(midlet);
		// The game's Canvas may not be current yet when initMIDlet returns, so this polls for it
		// for up to about two seconds.
		for (int i = 0; i < 200 && display.getCurrent() == null; i++)
			Thread.sleep(10);
		view = (GameView) display.getCurrent();
		screen = Image.createImage(176, 220);
		hold();
	}

	/** Parks the emulator's event thread, so that only the test paints. */
	public void hold() throws InterruptedException {
		final CountDownLatch parked = new CountDownLatch(1);
		final CountDownLatch latch = new CountDownLatch(1);
		release = latch;
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				parked.countDown();
				try {
					latch.await();
				} catch (InterruptedException e) {
				}
			}
		});
		// Waiting on parked makes sure the event thread is inside the Runnable before the test
		// paints, so no emulator repaint runs at the same time.
		parked.await();
	}

	/** Lets the emulator and the game's own loop run again. */
	public void letGo() {
		release.countDown();
	}

	public boolean ended() {
		// The context is gone once the MIDlet has been destroyed.
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++)
			view.paint(screen.getGraphics());
	}

	/** Presses and releases a key, then plays one frame. */
	public void key(int code) {
		view.keyPressed(code);
		view.keyReleased(code);
		frames(1);
	}

	/** One step of the hero on the map: a key pressed and released, and the two frames of a tile. */
	public void step(int code) {
		key(code);
		frames(2);
	}

	/** Plays frames until the screen is shown, at most 600. */
	public void until(GameFrameBase target) {
		for (int i = 0; i < 600 && view.screen != target; i++)
			frames(1);
	}

	/** From the logos to the main menu, skipping the opening. */
	public void toMainMenu() {
		frames(62);
		key(-6);
		until(view.menu);
		frames(1);
	}

	/** A new game from the main menu: level 0 on tile 230. */
	public void newGame() {
		toMainMenu();
		key(-6);
		until(view.gameData);
	}

	public void stop() throws Exception {
		// The thread is released first so that neither the game's loop nor destroyApp is blocked.
		// destroyApp is skipped if the MIDlet has already ended or another MIDlet is current.
		letGo();
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		if (m == midlet && !ended())
			MIDletBridge.getMIDletAccess(m).destroyApp(true);
	}

	public DisplayComponent getDisplayComponent() {
		return displayComponent;
	}

	public InputMethod getDeviceInputMethod() {
		return inputMethod;
	}

	public DeviceDisplay getDeviceDisplay() {
		return deviceDisplay;
	}

	public FontManager getDeviceFontManager() {
		return fontManager;
	}

	public InputStream getResourceAsStream(String name) {
		// Resources are looked up through the running MIDlet's class, so the game's own files are
		// found.
		return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
	}

	public boolean platformRequest(String url) {
		return false;
	}
}
