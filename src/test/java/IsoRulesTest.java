/*
 * Checks the walls, bumpers and ramp of the level loaded by startLevel(3). For each check, put
 * moves the blob straight to a spot and a digit key is held for a few frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** the iso walls, bumpers and ramp of level 1-4, the blob placed by hand.
 * Positions as Db = y + x/2 (grows down-right) and Da = y - x/2 (grows down-left) */
public class IsoRulesTest extends GameTest
{
	static int[] e;

	/** level 1-4, its blob at rest at (db, da) */
	static void place(int db, int da)
	{
		MenuScreen.hintsOn = false;
		startLevel(3);
		put(db, da);
	}

	static void put(int db, int da)
	{
		e = BattleField.entityState[0];
		// Db 440, Da 48 gives x 392, y 244, and db() reads back 244 + 196 = 440. An odd db + da
		// loses one in the halving, so Db 395 reads back as 394.
		e[7] = db - da;
		e[8] = (db + da) / 2;
		e[5] = e[6] = 0;
	}

	static int db()
	{
		return e[8] + e[7] / 2;
	}

	static int da()
	{
		return e[8] - e[7] / 2;
	}

	@Test
	public void anIsoWallStopsTheBlob()
	{
		place(440, 48);
		hold('3', 30);
		assertEquals("stopped by the up-right wall (face at Da 16)", 0, e[6]);
		assertTrue(da() >= 22 && da() < 40);
		// The tolerance of 1 absorbs that halving.
		assertEquals("pressed against it without sliding along it", 440, db(), 1);
	}

	@Test
	public void bumpersKickTheBlobBack()
	{
		place(395, 48);
		hold('3', 5);
		assertEquals("the red bumper", 10, e[4]);
		assertEquals("kicks it down-left", 10, e[6]);
		frames(2);
		assertTrue(da() > 48);
		place(485, 48);
		hold('7', 5);
		assertEquals("the blue bumper", 11, e[4]);
		assertEquals("kicks it up-right", -10, e[6]);
	}

	@Test
	public void theRampLaunchesTheBlobOverThePit()
	{
		place(330, 48);
		hold('1', 4);
		assertEquals("launched from the slope", 5, e[4]);
		assertEquals(-6, e[5]);
		frames(22);
		assertTrue("landed beyond the pit", db() < 200 && e[4] == 1 && e[10] == 100);
		put(db(), 48);
		hold('9', 14);
		assertEquals("jumps back off the lip", 6, e[4]);
		assertEquals(1, e[9]);
		frames(24);
		assertTrue("landed beyond the slope", db() > 320 && e[9] == 0 && e[10] == 100);
		put(335, 48);
		hold('3', 8);
		assertEquals("the raised rail pushes it back down-left", 4, e[4]);
		assertTrue(da() > 48);
	}
}
