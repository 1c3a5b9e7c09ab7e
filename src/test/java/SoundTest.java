import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** job 13: music and effects through MMAPI players, following the sound setting */
public class SoundTest extends GameTest
{
	/** the MMAPI player sounding now, or null */
	static Object player() throws Exception
	{
		Field f = AudioPlayer2.class.getDeclaredField("soundEngine");
		f.setAccessible(true);
		Field p = Scene.class.getDeclaredField("player");
		p.setAccessible(true);
		return p.get(f.get(null));
	}

	@Test
	public void musicFollowsTheSoundSetting() throws Exception
	{
		until(1, 100);
		press(-5);
		press(-6);
		assertEquals("title picture", 3, BattleField.SCREEN);
		assertNotNull("sound enabled: the title tune plays", player());
		press(-5);
		assertNull("stopped on leaving the title picture", player());
		newProfile();
		item(3);
		item(0);
		press(-6);
		assertNull("music off: nothing plays", player());
		press(-6);
		assertNotNull("music on: the menu tune plays", player());
	}
}
