/*
 * Keeps the open dialog's position across frames: open wraps the text into lines, render draws
 * PAGE_LINES of them from page on, and onKey advances page until showing turns false. choose is
 * drawn and polled each frame with the latest key and keeps its own scroll, which goes back to the
 * top whenever a different text object is passed. Both boxes wrap their text the same way,
 * breaking at '\n' and '&' before GameView.splitText cuts the pieces to LINE_CHARS.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The boxes drawn over a screen: the event dialog (open, onKey, render) that shows its text a page
 * at a time, the question and text box (choose) and the plain panel (drawPanel).
 */
public final class DialogBox {
	/** True while the event dialog is open; GameScene goes back to walking once it is false. */
	public static boolean showing = false;
	/** Characters on one line of the dialog and of the text box. */
	private static final int LINE_CHARS = 10;
	private static final int PAGE_LINES = 3;
	private final GameView view;
	/**
	 * Wrapped lines, not pages: page is the index of the first line shown and moves by PAGE_LINES.
	 */
	private String[] pages;
	private int page;
	private int face;
	private boolean centered;
	private String chosenText;
	private int scroll;

	public DialogBox(GameView view) {
		this.view = view;
	}

	/**
	 * Opens the event dialog. face is the portrait drawn beside it (-1 none); '&' and '\n' break a
	 * line.
	 */
	public final void open(String text, int face, boolean centered) {
		pages = wrap(text);
		page = 0;
		this.face = face;
		this.centered = centered;
		showing = true;
	}

	/**
	 * 5 or a soft key turns the page; after the last page the dialog is done.
	 */
	public final void onKey(int k) {
		switch (k) {
		case Canvas.KEY_NUM5:
		// Here both soft keys act like 5; only choose tells them apart.
		case -6:
		case -7:
			// With 7 lines page goes 0, 3, 6, then 9 ends the dialog; the last page shows one
			// line.
			page += PAGE_LINES;
			if (page >= pages.length)
				showing = false;
			break;
		}
	}

	public final void render(Graphics g, Image portrait, GameView v) {
		// The box is tall enough for three lines plus 14 px of margin, measured up from the 204 px
		// bottom of the 176 px wide area.
		final int top = 204 - 3 * GameData.lineHeight - 14;
		g.setClip(0, 0, 176, 204);
		// The portrait sits 64 px above the box, at the left edge.
		v.drawIcon(2, top - 64, face, false, portrait);
		v.drawBox(top, 204 - top);
		g.setFont(GameData.font);
		g.setColor(0xFFFFD9);
		for (int i = page; i < pages.length && i < page + PAGE_LINES; i++) {
			if (centered)
				g.drawString(pages[i], 88, top + 6 + (i - page) * GameData.lineHeight, Graphics.HCENTER | Graphics.TOP);
			else
				g.drawString(pages[i], 12, top + 6 + (i - page) * GameData.lineHeight, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Draws the title, the wrapped text and the two labels. Returns -1 for the confirming soft key
	 * (-6) or 5, 1 for the back soft key (-7), 0 otherwise; up and down scroll a long text.
	 */
	public final int choose(Graphics g, String text, String title, int key, String confirmLabel, String backLabel) {
		// Compares references: a new String with the same text still sends the scroll back to the
		// top.
		if (text != chosenText) {
			chosenText = text;
			scroll = 0;
		}
		String[] lines = wrap(text);
		// Rows that fit in the box below the title; with a line height of 16 that is 144/16 = 9.
		int rows = (204 - 60) / GameData.lineHeight;
		switch (key) {
		case -6:
		case Canvas.KEY_NUM5:
			return -1;
		case -7:
			return 1;
		case -1:
			if (scroll > 0)
				scroll--;
			break;
		case -2:
			// Scrolling stops once the last line is on screen: 12 lines with 9 rows allow scroll 0
			// to 3.
			if (scroll + rows < lines.length)
				scroll++;
			break;
		}
		// Keys are handled before drawing, so a confirm or back returns without drawing this
		// frame.
		g.setClip(0, 0, 176, 204);
		view.drawBox(0, 204);
		g.setFont(GameData.font);
		g.setColor(0xFFFFD9);
		g.drawString(title, 88, 8, Graphics.HCENTER | Graphics.TOP);
		for (int i = scroll; i < lines.length && i < scroll + rows; i++)
			g.drawString(lines[i], 88, 30 + (i - scroll) * GameData.lineHeight, Graphics.HCENTER | Graphics.TOP);
		view.drawFooter(confirmLabel, backLabel);
		return 0;
	}

	public final void drawPanel(Graphics g, int x, int y, int w, int h, int color, boolean fill) {
		g.setColor(color);
		if (fill)
			g.fillRect(x, y, w, h);
		else
			g.drawRect(x, y, w, h);
	}

	/** Splits at '\n' and '&', then into lines of LINE_CHARS characters. */
	private static String[] wrap(String text) {
		Vector lines = new Vector();
		int start = 0;
		// The loop runs one past the end so the text after the last break is flushed too; two
		// breaks in a row hand an empty string to splitText.
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\n' || text.charAt(i) == '&') {
				String[] part = GameView.splitText(text.substring(start, i), LINE_CHARS);
				for (int j = 0; j < part.length; j++)
					lines.addElement(part[j]);
				start = i + 1;
			}
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}
}
