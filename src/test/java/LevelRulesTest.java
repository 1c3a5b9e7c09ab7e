/*
 * Checks one rule per test on the first three levels: goal markers, merging, pushers, belts,
 * colour barriers and switches. Blobs are moved by hand and run for only a few frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** the rules play rests on, each on a level's objects with the blobs placed by hand */
public class LevelRulesTest extends GameTest
{
	static int[][] es;

	static void level(int n)
	{
		MenuScreen.hintsOn = false;
		startLevel(n);
		es = BattleField.entityState;
	}

	static void place(int unit, int x, int y)
	{
		// Fields 7 and 8 hold x and y; 5 and 6 are cleared so no earlier push carries over.
		es[unit][7] = x;
		es[unit][8] = y;
		es[unit][5] = es[unit][6] = 0;
	}

	/** the first object of that kind */
	static int[] object(int kind)
	{
		// The scan has no bound, so the level must hold an object of that kind.
		int r = 0;
		while (BattleField.extraRecords[r][0] != kind) r++;
		return BattleField.extraRecords[r];
	}

	@Test
	public void goalMarkersMoveApartOnlyForGoalsCloseTogether()
	{
		level(0);
		MenuScreen r = game.renderer;
		int[] goal = object(1), far = (int[]) goal.clone();
		far[1] += 100;
		far[2] += 100;
		// The level's records are replaced by two goals 100 apart on both axes, so buildEnemies
		// sees only them.
		BattleField.extraRecords = new int[][] { goal, far };
		BattleField.recordCount = 2;
		r.spacingX = r.spacingY = 0;
		r.buildEnemies();
		assertEquals("far apart: not moved", 0, r.spacingX + r.spacingY);
		BattleField.extraRecords = new int[][] { goal, goal, goal, goal, goal, goal, goal };
		BattleField.recordCount = 7;
		r.buildEnemies();
		assertEquals("seven goals on one spot", 37, r.spacingX);
		assertEquals(37, r.spacingY);
	}

	@Test
	public void touchingBlobsMergeAndMixTheirColours()
	{
		level(1);
		// Blobs 24 apart on one row touch at once, so one frame is enough for them to merge.
		place(0, 100, 240);
		place(1, 124, 240);
		frames(1);
		assertEquals("mass summed", 100, es[0][10]);
		assertEquals("red + green = yellow", 4, game.fieldOrder[es[0][16]]);
		assertEquals("the other is gone", 0, es[1][10]);
		assertEquals(100, BattleField.progressPercent);
	}

	@Test
	public void pushersBlowTheBlobsAway()
	{
		level(1);
		frames(1);
		assertEquals("the ceiling pusher blows the red blob down", 10, es[0][6]);
		place(1, 44, 240);
		frames(1);
		assertEquals("the side pusher blows the green blob right", 10, es[1][5]);
		frames(2);
		assertTrue(es[1][7] > 60);
	}

	@Test
	public void aBeltCarriesTheBlob()
	{
		level(0);
		place(0, 100, 264);
		frames(1);
		assertEquals("riding the belt", 18, es[0][4]);
		frames(10);
		assertTrue("carried right without a key", es[0][7] >= 136);
	}

	@Test
	public void aColourBarrierStopsOtherColours()
	{
		level(1);
		place(0, 200, 280);
		hold(-2, 20);
		assertTrue("the red blob stays above the yellow barrier", es[0][8] < 300);
		// Recolours the blob to colour 4, yellow per the merge check.
		es[0][16] = game.findIndex(4);
		hold(-2, 20);
		assertTrue("a yellow blob passes", es[0][8] > 320);
	}

	@Test
	public void aSwitchOfItsColourSendsRunnersThatOpenTheGate()
	{
		level(2);
		int[] sw = object(10), gate = object(12);
		place(0, 48, 312);
		frames(2);
		assertEquals("silver does not press the red switch", sw[8], sw[3]);
		es[0][16] = game.findIndex(1);
		frames(1);
		assertEquals("pressed", sw[8] + 7, sw[3]);
		assertEquals("its track started", 1, MenuScreen.trackCount);
		hold(-2, 36);
		assertEquals("the gate holds the blue blob", 190, es[1][8]);
		assertEquals(45, gate[3]);
		hold(-2, 40);
		assertEquals("a runner arrived: open", 52, gate[3]);
		assertTrue("the blue blob falls through", es[1][8] > 216);
	}
}
