/*
 * With a new profile, reaches the level picker (screen 16) from item 0, checks that press(-1) and,
 * after five -4 steps, press(-5) each open screen 47, then answers it with press(-6) and expects
 * the game stopped and its MIDlet context gone.
 */
import static org.junit.Assert.*;

import org.microemu.MIDletBridge;

import org.junit.Test;

/** the trial lock is not passed; its "Yes" leaves through the SDK stand-ins */
public class TrialLockTest extends GameTest
{
	@Test
	public void trialLockIsNotPassedAndExitEndsTheGame()
	{
		toProfileMenu();
		newProfile();
		item(0);
		until(16, 20);
		assertEquals("level picker", 16, BattleField.SCREEN);
		press(-1);
		assertEquals("world change: trial lock", 47, BattleField.SCREEN);
		press(-7);
		assertEquals(16, BattleField.SCREEN);
		for (int i = 0; i < 5; i++)
		{
			press(-4);
			frames(20);
		}
		press(-5);
		assertEquals("sixth level: trial lock", 47, BattleField.SCREEN);
		press(-6);
		sleep(1500);
		assertFalse("the game left through the SDK and the end ad", game.running);
		assertNull("the MIDlet was destroyed", MIDletBridge.getMIDletContext(midlet));
	}
}
