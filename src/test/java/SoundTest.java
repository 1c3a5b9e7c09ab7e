import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/**
* music and effects through MMAPI players, following the sound setting. This machine has
* no audio device, so MMAPI refuses every player: what is checked is what the game asks of it.
*/
public class SoundTest extends GameTest
{
	/** whether the sound player may sound now */
	static boolean enabled() throws Exception
	{
		// private fields read by reflection; renaming soundEngine or enabled breaks this test
		Field f = AudioPlayer2.class.getDeclaredField("soundEngine");
		f.setAccessible(true);
		Field p = Scene.class.getDeclaredField("enabled");
		p.setAccessible(true);
		return p.getBoolean(f.get(null));
	}

	@Test
	public void musicFollowsTheSoundSetting() throws Exception
	{
		until(1, 100);
		press(-5);
		press(-6);
		assertEquals("title picture", 3, BattleField.SCREEN);
		assertTrue("sound enabled", enabled());
		assertEquals("the title tune is played", 0, AudioPlayer2.playState);
		press(-5);
		newProfile();
		item(3);
		item(0);
		press(-6);
		assertFalse("music off: nothing may sound", enabled());
		press(-6);
		assertTrue(enabled());
		assertEquals("music on: the menu tune is played", 1, AudioPlayer2.playState);
	}
}
