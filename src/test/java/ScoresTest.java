/*
 * Opens high scores and help from a new profile's title menu and checks that arrow presses move
 * the shared menuIndex, one world or line each.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** high scores per world, help text scrolling */
public class ScoresTest extends GameTest
{
	@Test
	public void scoresAndTextsScroll()
	{
		toProfileMenu();
		newProfile();
		item(4);
		assertEquals("high scores", 37, BattleField.SCREEN);
		assertEquals(0, MenuScreen.menuIndex);
		press(-4);
		assertEquals("next world", 1, MenuScreen.menuIndex);
		press(-7);
		item(2);
		assertEquals("help", 5, BattleField.SCREEN);
		press(-2);
		press(-2);
		assertEquals("scrolled two lines", 2, MenuScreen.menuIndex);
	}

}
