/*
 * Stand-in for the Vserv ad SDK (VservManager). Not the real SDK: it shows no ad and uses no
 * network. showAtStart() hands straight back to the MIDlet, showAtEnd() ends it.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager
{
	private MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config)
	{
		this.midlet = midlet;
	}

	/** start ad done: start the game */
	public void showAtStart()
	{
		((Mercury_MeltdownMIDlet) midlet).constructorMainApp();
		((Mercury_MeltdownMIDlet) midlet).startMainApp();
	}

	/** end ad done: close the application */
	public void showAtEnd()
	{
		midlet.notifyDestroyed();
	}
}
