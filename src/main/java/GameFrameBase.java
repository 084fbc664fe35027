/*
 * Shared base for the game's screens, holding the static canvas, graphics and dialog box that
 * attachCanvas implementations set, plus per-screen state bytes, a pending-key slot and a timed
 * message. Key handlers store into pendingKey, and takeKey reads and clears it; setState also
 * clears it, so a key that caused a state change is not seen by the new state. The draw helpers
 * paint list menus, tabs, status icons and cursors through canvas. One static MIDI player is
 * shared by every instance, and the static music methods act on it.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class GameFrameBase {
	public static GameView canvas;
	public static Graphics graphics;
	public static DialogBox menu;

	public byte state;
	public byte subState;
	public byte lastState=-1;
	public int frameCounter;
	public Vector itemList;
	public static int screenWidth=176;
	public static int screenHeight=204;
	/**
	 * Counter behind nextId; it starts at 0, so the first id handed out is 1.
	 */
	private int sum = 0;
	public int pendingKey = 0;
	/**
	 * Frames left for the timed message; drawMessage counts it down and draws nothing at 0.
	 */
	public byte messageTimer = 0;
	/**
	 * Starts null; showMessage and clearMessage call setLength on it, so a subclass must create
	 * the buffer before using them, as GameScene's constructor does.
	 */
	public StringBuffer messageText = null;
	private int messageColor = 0xFFFFFF;
	private int messageFlashColor = 0;
	public short posX;
	public boolean flag;
	public String[][] labels;
	public byte selectedIndex = 0;
	public byte scrollOffset = 0;
	public short clipY = -1;
	/**
	 * -1 means not placed yet; drawMenu then sets it to the top of the description box.
	 */
	public short scrollY = -1;
	/**
	 * Starts negative, so the description's first movement is upward, one pixel per drawMenu call.
	 */
	public byte scrollDir = -1;
	public byte currentTab = 0;
	public byte[][] tabs = null;
	public static boolean musicOn = true;
	private static Player player;
	
	public final int nextId() {
		// Wraps to 0 after 2147483645, so ids run 1 to 2147483645, then 0, and never go negative.
		sum = (sum + 1) % 2147483646;
		return sum;
	}
	public abstract void attachCanvas(GameView c);
	public abstract void repaint();
	public abstract void onKeyPressed(int k);
	public abstract void onKeyReleased(int k);
	public abstract void tick();
	
	public final int takeKey() {
		int k = pendingKey;
		pendingKey = 0;
		return k;
	}

	/**
	 * Also clears any pending key, so the new state does not act on the key that led to it.
	 */
	public final void setState(byte state) {
		this.state = state;
		takeKey();
	}

	/**
	 * Style 1 takes the 10x5 strip just below the default 10x5 strip at the origin, and styles 2
	 * and 3 take 5x10 strips at x 10 and x 15. Any other value falls back to the default.
	 */
	public static void drawCursor(int x, int y, byte style, Image img) {
		int srcX = 0;
		int srcY = 0;
		int w = 0;
		int h = 0;
		switch (style) {
		default:
			srcX = 0;
			srcY = 0;
			w = 10;
			h = 5;
			break;
		case 1:
			srcX = 0;
			srcY = 5;
			w = 10;
			h = 5;
			break;
		case 2:
			srcX = 10;
			srcY = 0;
			w = 5;
			h = 10;
			break;
		case 3:
			srcX = 15;
			srcY = 0;
			w = 5;
			h = 10;
			break;
		}
		canvas.drawClippedImage(x, y, w, h, srcX, srcY, img);
	}

	public final void showMessage(String msg, int dur, int color, int flashColor) {
		// dur is cut to a byte, so it must be at most 127 to give a positive timer.
		messageTimer = (byte) dur;
		messageText.setLength(0);
		messageText.append(msg);
		messageColor = color;
		messageFlashColor = flashColor;
	}

	public final void clearMessage() {
		messageTimer = 0;
		messageText.setLength(0);
	}

	public final void drawMessage(int x, int y) {
		if (messageTimer > 0) {
			// While more than 6 frames remain, the colour alternates, with flashColor on even
			// counts. With dur 10, counts 10 and 8 flash, 9 and 7 use the steady colour, and from
			// 6 down the steady colour holds.
			if (messageTimer > 6) {
				if (messageTimer % 2 == 0)
					canvas.graphics.setColor(messageFlashColor);
				else
					canvas.graphics.setColor(messageColor);
			} else
				canvas.graphics.setColor(messageColor);
			canvas.graphics.setFont(GameData.font);
			canvas.graphics.drawString(messageText.toString(), x, y,
					Graphics.HCENTER | Graphics.TOP);
			messageTimer--;
			if (messageTimer <= 0)
				messageTimer = 0;
		}
	}

	/**
	 * Draws a four-row list box at yPos and a two-line description box below it for the selected
	 * item. Each item is a pair of label and description; selectedIndex and scrollOffset are kept
	 * by the caller.
	 */
	public final void drawMenu(int yPos, Image arrowIco, String[][] menuItems) {
		int rows = 4;
		short boxHeight = (short) (rows * GameData.lineHeight + 10);
		canvas.drawBox(yPos, boxHeight);
		canvas.graphics.setFont(GameData.font);
		for (int i = scrollOffset; i < menuItems.length && i < rows + scrollOffset; i++) {
			if (selectedIndex == i) {
				// The arrow's top is one line lower minus 15, so with a lineHeight of 15 it lines
				// up with the row's text.
				canvas.drawClippedImage(9, yPos + 5 + GameData.lineHeight
						* (i - scrollOffset + 1) - 15, 20, 10, 20, 0, arrowIco);
				canvas.graphics.setColor(0);
			} else {
				canvas.graphics.setColor(0xFFFFD9);
			}
			canvas.graphics.drawString(menuItems[i][0], 30, yPos + 5
					+ GameData.lineHeight * (i - scrollOffset),
					Graphics.TOP | Graphics.LEFT);
		}

		// Up and down cursors appear once there are four or more items.
		if (menuItems.length >= rows) {
			drawCursor(156, yPos + 5, (byte) 1, arrowIco);
			drawCursor(156, yPos + boxHeight - 15, (byte) 0, arrowIco);
		}

		int descriptionY = yPos + (boxHeight + 3);
		boxHeight = (short) (2 * GameData.lineHeight + 10);
		canvas.drawBox(descriptionY, boxHeight);
		clipY = (short) (descriptionY + 5);
		if (scrollY < 0)
			scrollY = clipY;
		canvas.graphics.setClip(0, clipY, screenWidth, 2 * GameData.lineHeight);
		String[] lines = GameView.splitText(menuItems[selectedIndex][1], 9);
		// the description scrolls back and forth when it has more than two lines
		if (lines.length > 2) {
			if (scrollDir < 0) {
				// Moving up stops when the last line reaches the box's second row, and moving down
				// stops once the first line passes the top. With 4 lines, the upward run ends when
				// scrollY is 2 lineHeights above clipY.
				if (scrollY + (lines.length - 2) * GameData.lineHeight <= clipY) {
					scrollDir = (byte) (-scrollDir);
				} else
					scrollY += scrollDir;
			} else {
				if (scrollY > clipY)
					scrollDir = (byte) (-scrollDir);
				else
					scrollY += scrollDir;
			}
		}
		canvas.drawLines(lines, 10, scrollY, 0xFFFFD9,
				Graphics.TOP | Graphics.LEFT);
		canvas.graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public static void drawTabs(Image tabIcons, byte activeTab, String[][] labels) {
		// Always draws exactly four tabs, so tabIcons and labels need at least four rows; the
		// active tab takes the icon column at x 15 with black text.
		for (int i = 0; i < 4; i++) {
			int srcX = 0;
			if (i == activeTab) {
				srcX = 15;
				canvas.graphics.setColor(0);
			} else
				canvas.graphics.setColor(0xFFFFD9);
			canvas.graphics.setFont(GameData.font);
			canvas.drawClippedImage(7, 21 + i * 22, 15, 15, srcX, i * 15,
					tabIcons);
			canvas.graphics.drawString(labels[i][0], 25, 21 + i * 22,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Column 1 of each tab row becomes 1 only for idx and 0 for every other row; an idx out of
	 * range clears them all.
	 */
	public final void selectTab(int idx) {
		if (tabs == null) {
			System.out
					.println("tabs == null in GameFrameBase.java");
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			if (i == idx)
				tabs[i][1] = 1;
			else
				tabs[i][1] = 0;
		}
	}

	/**
	 * Unlike selectTab, tabs must not be null here. Column 0 of a row picks a 26-pixel-wide icon,
	 * and a selected tab uses the icon row at y 13. Slots are 30 pixels apart starting at x 6.
	 */
	public final void drawStatusIcons(GameView view, Image bar, Image icons) {
		view.drawClippedImage(0, 0, bar.getWidth(), bar.getHeight(), 0, 0, bar);
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i][1] == 1)
				view.drawClippedImage(6 + i * 30, 3, 26, 13,
						tabs[i][0] * 26, 13, icons);
			else
				view.drawClippedImage(6 + i * 30, 3, 26, 13,
						tabs[i][0] * 26, 0, icons);
		}
	}

	/**
	 * Loads the resource as MIDI looping without end at volume 80, but leaves it stopped until
	 * resumeMusic. Any exception is swallowed, so a failed load leaves player holding what was set
	 * before.
	 */
	public final void playMidi(String name) {
		try {
			// A player made before is closed first, so that its music ends and its resources go.
			if (player != null) player.close();
			InputStream is = getClass().getResourceAsStream(name);
			player = Manager.createPlayer(is, "audio/midi");
			player.realize();
			player.prefetch();
			player.setLoopCount(-1);
			VolumeControl vc = (VolumeControl) ((Controllable) player)
					.getControl("VolumeControl");
			vc.setLevel(80);
		} catch (Exception e) {
		}
	}
	
	public static void resumeMusic(){
		try {
			// Starts only when music is on; exceptions, including the one from calling start with
			// no player yet, are ignored.
			if(musicOn)player.start();
		} catch (Exception e) {
		}
	}
	public static void pauseMusic(){
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	public static void releaseMusic(){
		try {
			// Releases the player's prefetched resources, then asks for garbage collection.
			player.deallocate();
			System.gc();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Flips the setting, starts or stops the shared player to match, and returns the new value.
	 */
	public static boolean toggleMusic(){
		musicOn=!musicOn;
		if(musicOn)resumeMusic();else pauseMusic();
		return musicOn;
	}
}
