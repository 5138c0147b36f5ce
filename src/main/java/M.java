/*
 * Starts the application as a MIDlet: the constructor publishes a static instance and display and
 * shows a C canvas, and destroyApp shuts down sound and resources before optionally opening C.url
 * through the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class M extends MIDlet {
	public static M _instance;		
	public static Display _display;		
	public static boolean _bTerminated = false;	
	int cam;
	int camOld;	
	public M()
	{	
		_instance = this;
        _display = Display.getDisplay(this);
        _display.setCurrent(new C());
	}

	protected final void startApp() {
	}
	
	protected final void pauseApp() 
	{
		notifyPaused();
	}	
	
	protected final void destroyApp(boolean unconditional) 
	{
		_bTerminated = true;
		if(!C._bDoPlatformRequest) {
			Snd.sndStop();
			C._instance.unloadResources();
		}
		notifyDestroyed();
		System.gc();
		
		if(C._bDoPlatformRequest) {
			try {				
				platformRequest(C.url);
				Thread.yield();
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
	}
	
	
		public final void update_my()
	{
		// Runs only while C's time has not passed Update.cur_time, moving each active ball to that
		// time from its recorded timeline.
		if(C._instance.time <=Update.cur_time)
		{
			for(int k=0;k<DATA.BALLS_CNT;k++) 
			{
				if(C._instance.balls[k].active)
				C._instance.balls[k].update_at_time(C._instance.time,k);
				}
			
		}
	}

}
