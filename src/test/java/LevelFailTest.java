/*
 * Runs the first level out of time and drops the third level's blob into a pit, checking that each
 * reaches screen 43 and that a retry restarts the clock.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** a level lost on time or for want of mercury leads to the failure menu; retry */
public class LevelFailTest extends GameTest
{
	@Test
	public void timeUpLeadsToTheFailureMenuAndRetry()
	{
		MenuScreen.hintsOn = false;
		startLevel(0);
		// The check runs 20 frames per second of the limit: play stops 4 frames short of time up,
		// then 8 more frames cross it.
		frames(20 * BattleField.timeLimits[0] - 4);
		assertTrue("still playing", game.isAnimating);
		frames(8);
		assertFalse("time up", game.isAnimating);
		assertEquals(13, BattleField.SCREEN);
		until(43, 40);
		assertEquals("failure menu", 43, BattleField.SCREEN);
		press(-5);
		until(13, 60);
		assertEquals("retried from the start", 0, BattleField.secondsElapsed);
		assertTrue(game.isAnimating);
	}

	@Test
	public void mercuryLostInAPitLosesTheLevel()
	{
		MenuScreen.hintsOn = false;
		startLevel(2);
		int[] blob = BattleField.entityState[0];
		// Moves the blob straight onto the pit at x 30, y 336.
		blob[7] = 30;
		blob[8] = 336;
		frames(20);
		assertEquals("fell through", 0, blob[10]);
		assertEquals(50, BattleField.progressPercent);
		assertTrue("less than the level needs", game.isLocked);
		until(43, 40);
		assertEquals(43, BattleField.SCREEN);
	}
}
