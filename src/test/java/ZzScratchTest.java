import org.junit.Test;

public class ZzScratchTest extends GameTest
{
	static void shot(String name)
	{
		int[] p = new int[240 * 320];
		screen.getRGB(p, 0, 240, 0, 0, 240, 320);
		java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
		b.setRGB(0, 0, 240, 320, p, 0, 240);
		try { javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/mm/" + name + ".png")); } catch (Exception e) { throw new RuntimeException(e); }
	}

	static void log(String s)
	{
		int[] e = BattleField.entityState[BattleField.activeUnit];
		System.out.println(s + " scr=" + BattleField.SCREEN + " u" + BattleField.activeUnit + " pos=" + e[7] + "," + e[8] + " v=" + e[5] + "," + e[6] + " st=" + e[4] + " m=" + e[10] + " col=" + e[16] + " seq=" + e[0] + " t=" + BattleField.secondsElapsed + " hint=" + BattleField.overlayVisible + " bon=" + BattleField.pitchBias + " linked=" + game.linkedCount);
	}

	static void hold(int key, int n)
	{
		game.keyPressed(key);
		for (int i = 0; i < n && BattleField.SCREEN == 13; i++)
		{
			if (BattleField.overlayVisible) { game.keyReleased(key); shot("hint" + BattleField.hintIndex); press(-5); game.keyPressed(key); }
			frames(1);
		}
		game.keyReleased(key);
	}

	@Test
	public void scratch()
	{
		toProfileMenu();
		int lv = Integer.getInteger("lv", 0);
		BattleField.currentPlayer = lv;
		BattleField.SCREEN = 12;
		frames(3);
		shot("intro");
		until(13, 60);
		frames(1);
		shot("l" + lv + "start");
		log("start");
		String plan = System.getProperty("plan", "D60 R80");
		for (String step : plan.split(" "))
		{
			int key = step.charAt(0) == 'D' ? -2 : step.charAt(0) == 'R' ? -4 : step.charAt(0) == 'L' ? -3 : step.charAt(0) == 'U' ? -1 : 0;
			int n = Integer.parseInt(step.substring(1));
			if (key == 0) frames(n); else hold(key, n);
			log(step);
			shot("l" + lv + "_" + step);
		}
		for (int i = 0; i < 200 && BattleField.SCREEN == 13; i++) frames(1);
		log("end");
		shot("l" + lv + "end");
		frames(100);
		shot("l" + lv + "after");
		System.out.println("score " + MenuScreen.totalScore + " pct " + BattleField.progressPercent + " time " + BattleField.matchBonus);
	}
}
