/*
 * Follows a first start through the fade-in, loading, language choice and sound question to the
 * profile menu. It then builds a new canvas to check that a later start goes straight to the title
 * picture.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** start through the stand-ins, fade-in, loading, first-run screens, and a later start */
public class StartTest extends GameTest
{
	@Test
	public void startsThroughTheStandInsToTheFirstRunScreens()
	{
		assertNotNull("the ad stand-in started the game canvas", game);
		assertTrue(BattleField.SCREEN <= 0);
		until(0, 30);
		assertEquals("fade-in over, loading", 0, BattleField.SCREEN);
		frames(2);
		assertEquals("loading bar", 0xff0000, pixel(22, 303));
		until(1, 20);
		assertEquals("first run: language list", 1, BattleField.SCREEN);
		assertNotNull(game.textParts);
		assertEquals("Help", game.getString(8));
		press(-2);
		assertEquals("the list shows the language under the cursor", "Aide", game.getString(8));
		press(-1);
		assertEquals("Help", game.getString(8));
		press(-5);
		assertEquals("Enable sound?", 45, BattleField.SCREEN);
		press(-6);
		assertTrue(MenuScreen.musicOn);
		assertEquals("title picture", 3, BattleField.SCREEN);
		press(-5);
		assertEquals("profile menu", 30, BattleField.SCREEN);

		// a later start skips the first-run screens
		BattleField.SCREEN = -1;
		// musicOn is cleared first, so true afterwards can only come from the stored setting.
		MenuScreen.musicOn = false;
		game = new BattleField((Mercury_MeltdownMIDlet) midlet);
		game.running = false;
		until(3, 60);
		assertEquals(3, BattleField.SCREEN);
		assertTrue("sound setting kept", MenuScreen.musicOn);
	}
}
