/*
 * Creates a profile with a typed name, then reloads it and deletes it across restarts, checking
 * the messages for an empty name and an empty slot.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** profiles with a typed name, load, delete, and what survives a restart */
public class ProfileTest extends GameTest
{
	/** starts the game anew, as after switching the phone off and on */
	static void restart()
	{
		// SCREEN -1 makes the new canvas run from its start; its loop is stopped so that only the
		// test drives frames, and the final fire leaves the title picture.
		BattleField.SCREEN = -1;
		game = new BattleField((Mercury_MeltdownMIDlet) midlet);
		game.running = false;
		until(3, 60);
		press(-5);
	}

	@Test
	public void newLoadAndDeleteProfiles()
	{
		toProfileMenu();
		press(-5);
		assertEquals("New game: slot list", 38, BattleField.SCREEN);
		press(-5);
		assertEquals("name entry", 31, BattleField.SCREEN);
		press(-6);
		assertTrue("empty name: message", game.renderer.messageVisible);
		// Waits out the message before typing.
		frames(25);
		// '2' twice and '3' three times give the name "BF " checked below.
		press('2');
		press('2');
		press('3');
		press('3');
		press('3');
		press(-6);
		assertEquals("title menu", 4, BattleField.SCREEN);
		assertEquals("BF ", MenuScreen.slotNames[0]);

		restart();
		assertEquals("BF ", MenuScreen.slotNames[0]);
		press(-2);
		press(-2);
		press(-5);
		assertEquals("Load game", 32, BattleField.SCREEN);
		press(-2);
		press(-5);
		assertTrue("empty slot: message", game.renderer.messageVisible);
		frames(25);
		press(-1);
		press(-5);
		assertEquals("load confirmation", 33, BattleField.SCREEN);
		press(-6);
		assertEquals(4, BattleField.SCREEN);
		assertEquals(0, MenuScreen.selectedSlot);

		press(-7);
		press(-2);
		press(-2);
		press(-2);
		press(-5);
		assertEquals("Delete game", 34, BattleField.SCREEN);
		press(-6);
		assertEquals(30, BattleField.SCREEN);
		assertEquals(" ", MenuScreen.slotNames[0]);
		restart();
		assertEquals("deleted for good", " ", MenuScreen.slotNames[0]);
	}
}
