/*
 * Creates a new profile, then opens title menu items 1 to 8 in turn, checking the screen each one
 * reaches and that press(-7) brings back screen 4.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** every title menu item leads to its screen */
public class TitleMenuTest extends GameTest
{
	@Test
	public void titleMenuItemsLeadToTheirScreens()
	{
		toProfileMenu();
		newProfile();
		int[] screens = { 47, 5, 6, 37, 9, 8, 10, 47 };
		for (int i = 0; i < screens.length; i++)
		{
			item(i + 1);
			assertEquals("item " + (i + 1), screens[i], BattleField.SCREEN);
			press(-7);
			assertEquals(4, BattleField.SCREEN);
		}
	}

}
