/*
 * Wins the level loaded by startLevel(4) with three 30-frame holds, checking after each leg the
 * change of colour, bonus, switch track and gate that the route depends on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** level 1-5 played from its start with the keys (9 = down-right, 7 = down-left) to a win */
public class IsoWinTest extends GameTest
{
	@Test
	public void isometricLevelWonWithTheKeys()
	{
		startLevel(4);
		assertEquals(1, BattleField.boundaryMode);
		int[] blob = BattleField.entityState[0], gate = BattleField.extraRecords[5];
		hold('9', 30);
		// blob[16] indexes fieldOrder; value 1 is taken as red.
		assertEquals("dyed red by the changer", 1, game.fieldOrder[blob[16]]);
		assertEquals("the bonus on the way", 1, BattleField.bonusCount);
		assertEquals("the red switch started its track", 1, MenuScreen.trackCount);
		assertEquals("the gate is still shut", 81, gate[3]);
		hold('7', 30);
		assertEquals("a runner reached the end of the track: open", 88, gate[3]);
		hold('9', 30);
		assertTrue("through the gate into the red goal", game.unitsMerged);
		assertEquals(15, blob[4]);
		until(15, 100);
		assertEquals("results", 15, BattleField.SCREEN);
	}
}
