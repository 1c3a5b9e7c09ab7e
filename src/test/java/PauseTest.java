/*
 * Freezes and resumes play through screen 11, then pauses through the MIDlet lifecycle and
 * restarts through screen 42. It ends by pausing and destroying a MIDlet that never started, which
 * must not throw.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** the in-game menu (left soft key) and the pause menu (pauseApp, startApp): resume and restart; a MIDlet paused or closed before its canvas exists */
public class PauseTest extends GameTest
{
	@Test
	public void inGameMenusResumeAndRestart()
	{
		MenuScreen.hintsOn = false;
		startLevel(0);
		int[] blob = BattleField.entityState[0];
		hold(-2, 10);
		press(-6);
		assertEquals("in-game menu", 11, BattleField.SCREEN);
		int y = blob[8];
		frames(20);
		assertEquals("play stands still", y, blob[8]);
		press(-5);
		assertEquals("resumed", 13, BattleField.SCREEN);
		assertEquals(0, game.state);
		frames(5);
		assertTrue("rolls on", blob[8] > y);

		Mercury_MeltdownMIDlet m = (Mercury_MeltdownMIDlet) midlet;
		m.pauseApp();
		assertEquals("interrupted: pause menu", 42, BattleField.SCREEN);
		assertTrue(game.paused);
		m.startApp();
		assertFalse("resumed by the phone", game.paused);
		press(-2);
		press(-5);
		assertEquals("restart", 12, BattleField.SCREEN);
		until(13, 60);
		// The restart builds new entity state, so the array is fetched again.
		blob = BattleField.entityState[0];
		assertEquals("back at the start", 40, blob[8]);
		assertEquals(0, BattleField.bonusCount);
		assertEquals(0, BattleField.secondsElapsed);

		Mercury_MeltdownMIDlet starting = new Mercury_MeltdownMIDlet();
		starting.pauseApp();
		starting.destroyApp(true);
	}
}
