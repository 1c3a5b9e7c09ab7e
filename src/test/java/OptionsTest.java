/*
 * Changes hints, music and volume in the menus, then overwrites those statics and builds a new
 * canvas, so the checks pass only if the values were stored and read back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** options changed in the menus and kept after a restart */
public class OptionsTest extends GameTest
{
	@Test
	public void optionsAreChangedAndKept()
	{
		toProfileMenu();
		newProfile();
		item(3);
		item(1);
		assertFalse("hints off", MenuScreen.hintsOn);
		press(-1);
		item(0);
		assertEquals("Sound", 7, BattleField.SCREEN);
		press(-6);
		assertFalse("music off", MenuScreen.musicOn);
		press(-4);
		// One press of -4 sets the level to 10; the two -3 presses that follow give the 8 found
		// after the restart.
		assertEquals(10, AudioPlayer2.volumeLevel);
		press(-3);
		press(-3);
		press(-7);
		assertEquals("back to the options, all saved", 6, BattleField.SCREEN);

		BattleField.SCREEN = -1;
		MenuScreen.musicOn = true;
		MenuScreen.hintsOn = true;
		AudioPlayer2.volumeLevel = 9;
		game = new BattleField((Mercury_MeltdownMIDlet) midlet);
		game.running = false;
		until(3, 60);
		assertFalse(MenuScreen.musicOn);
		assertFalse(MenuScreen.hintsOn);
		assertEquals(8, AudioPlayer2.volumeLevel);
	}

}
