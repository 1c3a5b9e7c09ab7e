/*
 * Starts up in two phases. The first startApp call only sets a static flag and asks a manager
 * built from configHashTable to show its start screen; every later call goes to startMainApp.
 * startMainApp asks ResourceLoader2.checkState for a state byte. A value of 1 leads to the end
 * sequence, while any other value creates the game canvas once and afterwards just calls its
 * showNotify. pauseApp and destroyApp forward to the canvas only once it exists, and each phase
 * replaces the shared static configHashTable with a fresh table.
 */
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mercury_MeltdownMIDlet extends MIDlet 
{
	private GameScreen gameCanvas;
	public String contentName;
	static Hashtable configHashTable;
	protected void startApp() 
	{
		// The flag is static, so it persists across startApp calls for the life of the class.
		if (isStartInstanceRunning)
		{
			startMainApp();
		}
		else
		{
			isStartInstanceRunning=true;
			configHashTable = new Hashtable();
			configHashTable.put("showAt","both");
			configHashTable.put("appId_start","YOUR_APP_ID");
			configHashTable.put("categoryId","23");
			configHashTable.put("viewMandatory_start","true");
			
			VservManager vmanager=new VservManager(this ,configHashTable);
			vmanager.showAtStart();
		}
	}
	
	
	/**
	* this function call main game
	*/
	public void startMainApp()
	{	
		try
		{
			byte retVal = ResourceLoader2.checkState(this);
			System.out.println("retVal======"+retVal);
			if (retVal == 1)
			{
				scheduleAd();
				configHashTable = new Hashtable();
				configHashTable.put("showAt","both");
				configHashTable.put("appId_end","YOUR_APP_ID");
				configHashTable.put("categoryId","23");
				configHashTable.put("viewMandatory_end","true");
				VservManager vmanager=new VservManager(this ,configHashTable);
				vmanager.showAtEnd();
			}
			else
			{	
				if(gameCanvas == null)
				{
					gameCanvas = new BattleField(this);
					Display.getDisplay(this).setCurrent(gameCanvas);
				} 
				else 
				{
					gameCanvas.showNotify();
				}
			}
			
		}catch(Throwable e)
		{
			// Because Throwable is caught, any error from checkState or from creating the canvas
			// is only printed, and startMainApp returns normally.
			System.out.println("Exception in here"+e);
		}
	}

	/**
	* this function will call on exit
	*/
	public void destroyApp(boolean unconditional) 
	{
		if (gameCanvas != null) gameCanvas.requestState(3);
	}

	/**
	* this function call on pause
	*/
	public void pauseApp() 
	{	if (gameCanvas != null) gameCanvas.hideNotify();
	}
	
	
	/**
	* shows the end ad after 500ms
	*/
	public void scheduleAd()
	{
		Timer t = new Timer();
		// The task runs 500 ms later on the Timer's own background thread, not on the thread that
		// called scheduleAd, and calls ResourceLoader2.shutdown before building its table.
		t.schedule(new TimerTask() {

		public void run() 
		{ 
			try
			{
				ResourceLoader2.shutdown();
				configHashTable = new Hashtable();
				configHashTable.put("showAt","both");
				configHashTable.put("appId_end","YOUR_APP_ID");
				configHashTable.put("categoryId","23");
				configHashTable.put("viewMandatory_end","true");
				VservManager vmanager=new VservManager(Mercury_MeltdownMIDlet.this ,configHashTable);
				vmanager.showAtEnd();


			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		}, 500);
	}

	public void constructorMainApp() {
		contentName=this.getAppProperty("IA-X-contentName"); 
		System.out.println("contentName = "+ contentName);
	}
	static boolean isStartInstanceRunning=false;
}
