/*
 * Stand-in for the "IASDK" in-app/analytics SDK (ResourceLoader2). Not the real SDK: no network,
 * no purchase. It keeps the MIDlet, answers checkState() 0 until the game asked to leave
 * (startSession after "Exit? Yes"), then 1, so that the MIDlet shows the end ad and closes.
 */
import javax.microedition.midlet.MIDlet;

public class ResourceLoader2
{
	private static MIDlet midlet;
	private static byte state;

	public static byte checkState(MIDlet m)
	{
		midlet = m;
		return state;
	}

	public static void startSession()
	{
		state = 1;
		if (midlet != null)
		{
			((Mercury_MeltdownMIDlet) midlet).startMainApp();
		}
	}

	public static void reportProgress(int percent, int score, int level)
	{
		System.out.println("IASDK progress " + percent + " " + score + " " + level);
	}

	public static void reportGameOver(int percent, int score, int level)
	{
		System.out.println("IASDK gameover " + percent + " " + score + " " + level);
	}

	public static void shutdown()
	{
		midlet = null;
		state = 0;
	}
}
