/*
 * Plays the first level to a win, then checks the results score, the transfer into saved stats and
 * scores, and the move to the next level.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** level 1-1 played from its start with the keys to a win; results, saved record, next level */
public class LevelWinTest extends GameTest
{
	@Test
	public void firstLevelWonWithTheKeysIsScoredAndSaved()
	{
		startLevel(0);
		assertEquals("in play the left soft key reads Pause", 0, game.state);
		int[] blob = BattleField.entityState[0];
		hold(-2, 60);
		assertTrue("rolled down the shaft", blob[8] > 250);
		assertEquals("two bonuses on the way", 2, BattleField.bonusCount);
		hold(-4, 120);
		assertTrue("in the goal", game.unitsMerged);
		assertEquals("parked in the goal", 15, blob[4]);
		assertEquals(3, BattleField.bonusCount);
		until(15, 100);
		assertEquals("results", 15, BattleField.SCREEN);
		int time = BattleField.timeLimits[0] - BattleField.secondsElapsed;
		assertEquals(time, BattleField.secondsLeft);
		assertEquals(100, BattleField.progressPercent);
		// With 30 seconds left the score is 30000 + 50000 + 6000 = 86000: 1000 a second, 500 a
		// percent, 2000 a bonus.
		assertEquals(time * 1000 + 100 * 500 + 3 * 2000, MenuScreen.totalScore);
		assertTrue("beats the default best score", BattleField.highlightResult);

		// Stats and the best score are cleared first, so these checks pass only on what the
		// transfers write.
		game.levelStats[0] = new byte[3];
		game.scoreTable[0][0] = 0;
		game.transferRecords((byte) 0, MenuScreen.selectedSlot);
		game.transferGlobal((byte) 0);
		assertArrayEquals("saved: best %, bonuses, completed", new byte[] { 100, 3, 1 }, game.levelStats[0]);
		assertEquals(MenuScreen.totalScore, game.scoreTable[0][0]);
		assertEquals(time, game.bestSecondsLeft[0]);

		// Presses fire until the results screen gives way, at most 100 times.
		for (int i = 0; i < 100 && BattleField.SCREEN == 15; i++) press(-5);
		assertEquals("after-level menu", 23, BattleField.SCREEN);
		press(-5);
		assertEquals("next level", 1, BattleField.currentLevel);
		assertEquals(12, BattleField.SCREEN);
	}
}
