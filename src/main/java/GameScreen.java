/*
 * Runs a fixed-rate frame loop on its own thread that repaints the canvas, hands key presses to
 * each frame as bit masks, and draws text from image-part fonts and a loaded string table. Key
 * events set bits in a pending mask under the object's lock. Each paint moves that mask into keys,
 * calls the subclass update, then draws the soft-key bar picked by state. Text widths always come
 * from textParts, so it must be set before wrap or measureChars is used. drawWrappedText scrolls
 * through wrapped lines using the shared MenuScreen.menuIndex.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
* the game canvas: frame loop, keys, bitmap text and strings
*/
public abstract class GameScreen extends Canvas implements Runnable
{
	/** key bits: game actions 1 up, 2 left, 5 right, 6 down, 8 fire; 10 clear; 28/29 soft keys; 16+d digit d */
	public static final int KEY_OK = 1 << 28;
	/**
	 * Soft keys use bits 28 and 29, above the digit bits 16..25, so no key code shares a bit with
	 * another kind of key.
	 */
	public static final int KEY_BACK = 1 << 29;

	/** keys pressed since the last frame, and during this frame */
	private int pendingKeys;
	/**
	 * Snapshot of pendingKeys taken at the start of paint, so a press shows up in exactly one
	 * frame however long it is held.
	 */
	public int keys;
	/** keys held down */
	public int heldKeys;

	public boolean running = true;
	/**
	 * Set by hideNotify and cleared by showNotify; while set, the loop keeps ticking but paints
	 * nothing.
	 */
	public boolean paused;

	/** soft key label string ids (-1 = none) for setState(0..5) */
	private static final int[][] softKeys = { { -1, -1 }, { 5, -1 }, { 5, 6 }, { 7, 11 }, { -1, 6 }, { -1, -1 } };
	/**
	 * Index into softKeys, so it must stay within 0..5; the starting value 5 shows no soft-key
	 * bar.
	 */
	public int state = 5;

	public String[] strings;

	public MenuItem[] headerParts;
	public MenuItem[] uiParts;
	public MenuItem[] textParts;
	public MenuItem[] bannerFonts;

	/** milliseconds per frame, also the animation step */
	public int frameTime = 50;

	public GameScreen()
	{
		setFullScreenMode(true);
		new Thread(this).start();
	}

	public void run()
	{
		while (running)
		{
			long t = System.currentTimeMillis();
			if (!paused)
			{
				repaint();
				serviceRepaints();
			}
			// Sleeps for what is left of the frame: with frameTime 50 and 30 ms spent, it sleeps
			// 20 ms; with 48 ms spent, the 2 ms left are raised to the 5 ms floor.
			t = frameTime - (System.currentTimeMillis() - t);
			try
			{
				Thread.sleep(t > 5 ? t : 5);
			}
			catch (InterruptedException e) {}
		}
	}

	protected void paint(Graphics g)
	{
		synchronized (this)
		{
			// Takes and clears the pending presses under the same lock as keyPressed, so a press
			// arriving during the swap lands in this frame or the next and is not dropped.
			keys = pendingKeys;
			pendingKeys = 0;
		}
		update(g);
		// Labels are drawn after update so they sit on top of the frame; the bar is skipped while
		// uiParts is unset or both labels are -1.
		int[] labels = softKeys[state];
		if (uiParts != null && (labels[0] >= 0 || labels[1] >= 0))
		{
			uiParts[0].draw(g, 0, 298, 0);
			if (labels[0] >= 0) drawLabel(g, getString(labels[0]), 4, 300, Graphics.TOP | Graphics.LEFT, 0, 0);
			if (labels[1] >= 0) drawLabel(g, getString(labels[1]), 236, 300, Graphics.TOP | Graphics.RIGHT, 0, 0);
		}
	}

	/** one frame of the current screen: logic and drawing */
	public abstract void update(Graphics g);

	/**
	 * Digits are tested first, so '7' gives 1 << 23 and never its game-action bit; -6 and -7 give
	 * the soft-key bits, -8 or 8 gives bit 10, and any other key gives 1 << action, or 0 when it
	 * has no action.
	 */
	public static int keyBit(int keyCode, int action)
	{
		if (keyCode >= '0' && keyCode <= '9') return 1 << (16 + keyCode - '0');
		if (keyCode == -6) return KEY_OK;
		if (keyCode == -7) return KEY_BACK;
		if (keyCode == -8 || keyCode == 8) return 1 << 10;
		return action > 0 ? 1 << action : 0;
	}

	protected synchronized void keyPressed(int keyCode)
	{
		// A release clears only heldKeys, so a press and release within one frame still reaches
		// the next frame's keys.
		int bit = keyBit(keyCode, getGameAction(keyCode));
		pendingKeys |= bit;
		heldKeys |= bit;
	}

	protected synchronized void keyReleased(int keyCode)
	{
		heldKeys &= ~keyBit(keyCode, getGameAction(keyCode));
	}

	public int getKeyMask()
	{
		return keys;
	}

	/**
	 * The MIDP game action constants serve as bit numbers here: UP 1, LEFT 2, RIGHT 5, DOWN 6,
	 * FIRE 8.
	 */
	public boolean isUpPressed() { return (keys & 1 << UP) != 0; }
	public boolean isLeftPressed() { return (keys & 1 << LEFT) != 0; }
	public boolean isRightPressed() { return (keys & 1 << RIGHT) != 0; }
	public boolean isDownPressed() { return (keys & 1 << DOWN) != 0; }
	public boolean isClearPressed() { return (keys & 1 << 10) != 0; }
	public boolean isBackPressed() { return (keys & KEY_BACK) != 0; }
	public boolean isConfirmPressed() { return (keys & KEY_OK) != 0; }
	public boolean isSelectPressed() { return (keys & 1 << FIRE) != 0; }

	/** the key presses of this frame are handled */
	public void scheduleRepaint(int id)
	{
		// Clears this frame's presses so that later code in the same update does not act on them
		// again.
		keys = 0;
	}

	public void setState(int s)
	{
		state = s;
	}

	/**
	 * Only 3 has an effect, stopping the frame loop after its current pass.
	 */
	public void requestState(int s)
	{
		if (s == 3)
		{
			running = false;
		}
	}

	public void showNotify()
	{
		paused = false;
	}

	public void hideNotify()
	{
		paused = true;
	}

	public String getString(int id)
	{
		return strings[id];
	}

	/** selects language i: loads its string table */
	public void loadLanguage(int i)
	{
		// The resource holds an unsigned 16-bit count followed by that many readUTF strings; the
		// table is swapped in only after all are read, so a failed load keeps the previous
		// language.
		try
		{
			DataInputStream in = ResourceLoader.openStream(11264 + i);
			String[] s = new String[in.readUnsignedShort()];
			for (int k = 0; k < s.length; k++)
			{
				s[k] = in.readUTF();
			}
			strings = s;
		}
		catch (Exception e) {}
	}

	public int measureChars(char[] s, int off, int len)
	{
		int w = 0;
		while (--len >= 0)
		{
			w += glyph(textParts, s[off++]).width;
		}
		return w;
	}

	/**
	 * Characters 32..255 map to entry c - 32, so a font needs 224 entries: 'A' (65) uses entry 33,
	 * and anything outside that range, such as a newline, draws as '?'.
	 */
	private static MenuItem glyph(MenuItem[] font, char c)
	{
		return font[c >= 32 && c < 256 ? c - 32 : '?' - 32];
	}

	/**
	 * The whole string is measured first so HCENTER or RIGHT can shift x: a 40-pixel string
	 * centred at 120 starts at 100. Vertical anchor bits are not applied, and nothing is drawn
	 * while the chosen font is unset.
	 */
	public void drawLabel(Graphics g, String s, int x, int y, int anchor, int style, int flags)
	{
		MenuItem[] font = style == 1 ? bannerFonts : textParts;
		if (font == null) return;
		char[] c = s.toCharArray();
		int w = 0;
		for (int i = 0; i < c.length; i++) w += glyph(font, c[i]).width;
		if ((anchor & Graphics.HCENTER) != 0) x -= w >> 1;
		else if ((anchor & Graphics.RIGHT) != 0) x -= w;
		for (int i = 0; i < c.length; i++)
		{
			MenuItem m = glyph(font, c[i]);
			m.draw(g, x, y, 0);
			x += m.width;
		}
	}

	/** splits s into lines no wider than width */
	public Vector wrap(String s, int width)
	{
		// Each word joins the current line if the joined text fits, or else the line is emitted
		// first; a word too wide for an empty line stays alone. The loop runs to i == length so
		// the word after the last separator is handled, which turns an empty string into one empty
		// line.
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int i = 0;
		while (i <= s.length())
		{
			int j = i;
			while (j < s.length() && s.charAt(j) != ' ' && s.charAt(j) != '\n') j++;
			String word = s.substring(i, j);
			String test = line.length() == 0 ? word : line + " " + word;
			char[] c = test.toCharArray();
			// With "ab cd" and room for "ab" only: "ab" is taken, "ab cd" is too wide so "ab" is
			// emitted, and "cd" starts the next line, emitted at the end.
			if (line.length() > 0 && measureChars(c, 0, c.length) > width)
			{
				lines.addElement(line.toString());
				line.setLength(0);
				line.append(word);
			}
			else
			{
				line.setLength(0);
				line.append(test);
			}
			if (j >= s.length() || s.charAt(j) == '\n')
			{
				lines.addElement(line.toString());
				line.setLength(0);
			}
			i = j + 1;
		}
		return lines;
	}

	/** number of lines less one that s takes */
	public int wrapTextLines(Graphics g, String s, int x, int width, int maxLines, int y, int anchor, int style, int flags)
	{
		int n = wrap(s, width).size();
		// The line count is capped at maxLines, less one: 3 lines with maxLines 5 give 2.
		return (n < maxLines ? n : maxLines) - 1;
	}

	/** draws s wrapped and centred, scrolled to line MenuScreen.menuIndex */
	public void drawWrappedText(Graphics g, String s, int width, int maxLines, int y, int anchor, int style, int flags)
	{
		Vector lines = wrap(s, width);
		int last = lines.size() - maxLines;
		if (MenuScreen.menuIndex > last) MenuScreen.menuIndex = last;
		if (MenuScreen.menuIndex < 0) MenuScreen.menuIndex = 0;
		int first = MenuScreen.menuIndex;
		for (int i = 0; i < maxLines && first + i < lines.size(); i++)
		{
			drawLabel(g, (String) lines.elementAt(first + i), 120, y + i * BattleField.lineHeight, anchor, style, flags);
		}
		// The cast means only a BattleField may call this; icon 2 goes above the text while lines
		// are scrolled off the top, and icon 3 goes below while lines remain.
		if (first > 0) ((BattleField) this).renderer.paintArrowIcon(g, 2, 120, y - 14);
		if (first < last) ((BattleField) this).renderer.paintArrowIcon(g, 3, 120, y + maxLines * BattleField.lineHeight);
	}

	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// The comparisons are strict, so rectangles that only share an edge do not overlap: x 0
		// width 10 against x 10 gives 10 < 10, false.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
}
