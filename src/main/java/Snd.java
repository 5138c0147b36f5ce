/*
 * Wraps MMAPI players for sound effects and music. load creates one realized AMR player per sound
 * id in plAmr, and sndPlay stops the previous sound before starting a new one, remembering it for
 * sndStop. Separate methods load MIDI either into the players array or into a plAmr slot. Most
 * calls swallow exceptions, so a missing or failed player just stays silent.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Snd
{
	//sound current state: if sound is enable or not
	public static boolean _bEnabled = true;
	
	public static boolean bVibraOn = true;
	
	//array defines how long vibra work if it was switched on
	private static final int [] arrVibraLength = { 	0,
		      										0,
		      										0,	
		      										250,
		      										0,
												};
	
    /**
     * Indexed by the SND_* ids; a slot stays null when loading failed.
     */
    private static final Player[] plAmr 	= new Player[DATA.SND_MAX]; //amr sound players
    public static final void load()
    {
        for( int i = 0; i < DATA.SND_MAX; i++ )
		{
			try {
	        	plAmr[i] = Manager.createPlayer(Utils.getFile("/" + i + ".amr"),"audio/amr");
	            plAmr[i].realize();
	            VolumeControl vc = (VolumeControl) plAmr[i].getControl("VolumeControl");
	            // Sound effects play at volume 80 of 100; MIDI loaded by sndloadMidi uses 50.
	            vc.setLevel(80);
	            
	        } catch(Exception e) {plAmr[i]=null;}        	            
	    }        
	}
        
    
    public static final void unload()
    {
        for( int i = 0; i < DATA.SND_MAX; i++ )
		{
				// Drops references without closing the players; killAll closes them instead.
				plAmr[i]=null;
	    }
	}
    
    
    public static final Player[] players = new Player[8];

   public static final void sndLoadMidi(int i){
	   // Loads each slot once; a second call for a loaded index returns immediately.
	   if ( players[i] != null)
		   return;
	   
       try {
    	   InputStream is = Utils.getFile(i+".mid");
            if(is!=null){
                Player plr = Manager.createPlayer(is,"audio/midi");
                plr.realize();
                plr.prefetch();
                players[i] = plr;
            }
        } catch( Exception ex ) { 
        }
   }
    public static final void sndUnloadMidi(int i){    	
        	if (players[ i ] != null)
        		players[ i ].close();
            players[ i ] = null;
        System.gc();
    }
        
    /// changes moment status sound<->muted
    public static final void reverse(){
        
        _bEnabled = !_bEnabled;
        
        sndStop();
    }
    
    /// play sound by index in array plAmr 
    public static final void sndPlay( int aIndex )
    {
    	if(aIndex < 0) return;
    	
        if(_bEnabled)
        {
            // Stops and rewinds the previous sound so one effect plays at a time; if the slot is
            // null, start throws and the exception is ignored, but iLastSnd is still updated.
            sndStop();   
            try {
              plAmr[aIndex].start();
            } catch( Exception ex ) {}
            iLastSnd = aIndex;
		}
    }
	/**
	 * Stays -1 until the first sndPlay; sndStop then fails on the array index and the exception is
	 * ignored.
	 */
	private static int iLastSnd = -1; 
    public static final void sndStop( )
    {
        try {
            plAmr[iLastSnd].stop();
            // Rewinds so the next start plays from the beginning.
            plAmr[iLastSnd].setMediaTime(0L);
        } catch( Exception ex ) {
        }   
    }

    public static final void sndStop( int aIndex )
    {
        try {
            plAmr[aIndex].stop();
            plAmr[aIndex].setMediaTime(0L);
        } catch( Exception ex ) {}
    }

	
	
	
    public static final void killAll()
    {
		for( int i = 0; i < DATA.SND_MAX; i++ )
		{
			if(plAmr[ i ] != null)
			{
				try {
					plAmr[ i ].close();
				} catch( Exception ex ) {}
			}
		}        
    }
    
    public static void sndUnload()
    {
    	if(Snd.plAmr[0] != null){
    		try {
				Snd.plAmr[0].close();
			} catch (Exception e) {				
			}    		
    	}
    	System.gc();
    }    
    public static void sndloadMidi(int index)
    {
          	         
		try {
			// Loads MIDI into the effect array, so sndPlay(index) then plays it.
			Snd.plAmr[index] = Manager.createPlayer(Utils.getFile("/" + index + ".mid"),"audio/midi");
			Snd.plAmr[index].realize();
			VolumeControl vc = (VolumeControl) plAmr[index].getControl("VolumeControl");
			vc.setLevel(50);
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (MediaException e) {			
			e.printStackTrace();
		}
        
    }
}
