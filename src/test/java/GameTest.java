import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
* starts the game in MicroEmulator without a window (once per test JVM) and then drives it
* frame by frame: the canvas' own frame thread is stopped so that every step is the test's
*/
public abstract class GameTest
{
	public static BattleField game;
	public static MIDlet midlet;
	public static Image screen;

	static
	{
		// headless MicroEmulator with the device description; the game canvas appears later on the
		// emulator's own threads
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--device", "device/device.xml", "Mercury_MeltdownMIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		// waits at most 100 x 50 ms for the canvas to be shown
		for (int i = 0; i < 100 && !(Display.getDisplay(midlet).getCurrent() instanceof BattleField); i++)
		{
			sleep(50);
		}
		game = (BattleField) Display.getDisplay(midlet).getCurrent();
		// stops the canvas frame loop; the 200 ms let a frame already under way finish, so from
		// here only frames() paints
		game.running = false;
		sleep(200);
		// off-screen image the frames are drawn into and pixel() reads
		screen = Image.createImage(240, 320);
	}

	static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e) {}
	}

	/** runs n frames */
	public static void frames(int n)
	{
		while (--n >= 0)
		{
			game.paint(screen.getGraphics());
		}
	}

	/** presses and releases a key (MIDP key code: -6 left soft, -7 right soft, -5 fire, -1..-4 arrows, '0'..'9') */
	public static void press(int keyCode)
	{
		// the press is in keys for the first frame only; the second frame runs with the key up
		game.keyPressed(keyCode);
		frames(1);
		game.keyReleased(keyCode);
		frames(1);
	}

	/** runs frames until SCREEN is s, at most max of them */
	public static void until(int s, int max)
	{
		// gives up silently after max frames; callers assert the screen afterwards
		while (BattleField.SCREEN != s && --max >= 0)
		{
			frames(1);
		}
	}

	/** from the start to the profile menu (first run: language 0, sound on) */
	public static void toProfileMenu()
	{
		until(1, 100);
		press(-5);
		until(45, 10);
		press(-6);
		until(3, 10);
		press(-5);
		until(30, 10);
	}

	/** from the profile menu, a new profile "A" in the first free slot: to the title menu */
	public static void newProfile()
	{
		press(-5);
		press(-5);
		press('2');
		press(-6);
	}

	/** moves the cursor down and selects */
	static void item(int downs)
	{
		while (--downs >= 0)
		{
			press(-2);
		}
		press(-5);
	}

	/** (from the start: to the profile menu first) loads level n (SCREEN 12) and skips its intro with fire */
	public static void startLevel(int n)
	{
		if (BattleField.SCREEN < 3) toProfileMenu();
		BattleField.currentLevel = n;
		// sets the level and the loading screen directly, without the menus
		BattleField.SCREEN = 12;
		frames(6);
		press(-5);
		until(13, 50);
	}

	/** holds a key down for n frames of play (fewer if play ends); a hint box that opens is closed with fire */
	public static void hold(int keyCode, int n)
	{
		game.keyPressed(keyCode);
		// stops once play (SCREEN 13) ends; the key is let go around the fire press and then
		// pressed again
		for (int i = 0; i < n && BattleField.SCREEN == 13; i++)
		{
			frames(1);
			if (BattleField.overlayVisible)
			{
				game.keyReleased(keyCode);
				press(-5);
				game.keyPressed(keyCode);
			}
		}
		game.keyReleased(keyCode);
	}

	/** the colour of a pixel of the last frame */
	public static int pixel(int x, int y)
	{
		int[] p = new int[1];
		screen.getRGB(p, 0, 1, x, y, 1, 1);
		// alpha dropped so colours compare as 0xRRGGBB
		return p[0] & 0xFFFFFF;
	}
}
