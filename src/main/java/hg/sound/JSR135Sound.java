/*
 * Plays the sounds described in Sound's table through the JSR-135 Mobile Media API, keeping one
 * Player per sound index in a static array parallel to Sound.soundData. Sound calls load to
 * create, realize and prefetch a player, then play to set its volume from game settings and start
 * it; stop and release take it down again. Field 0 of each 11-int record is shared with Sound as
 * the play state: play writes 0, stop writes 1 and pauseAll writes 3. As the listener of each
 * player it sends end-of-media to Sound.onEnd and errors into stop and release.
 */
package hg.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import unnamed.HG;

public final class JSR135Sound implements ISound, PlayerListener
{
	private static int[] soundData = null;
	
	private static Player[] players = null;
	
    public JSR135Sound()
    {
    	// Sound.load must already have filled Sound.soundData; a table of 330 ints gives 30 player
    	// slots.
    	soundData = Sound.soundData;
    	players = new Player[soundData.length / 11];
    }
	
	public final void load(int i)
	{
		try
		{
	        int j = i * 11;
	        int k = soundData[j + 1];
	    
            Player p = players[i];
            // An existing player is reused, so a slot is created only once until release or
            // reconcile empties it.
            if(p == null && k != -1)
            {
                // Format codes with no case leave type null when it is passed to createPlayer.
                String type = null;
                
                // field 2 holds the media format of the sound
                switch(soundData[j + 2])
                {
                    case 1:
                        type = "audio/midi";
                        break;
                    case 2:
                        type = "audio/amr";
                        break;
                    case 4:
                        type = "audio/mmf";
                        break;
                    case 7:
                        type = "audio/mpeg";
                        break;
                    case 6:
                        type = "audio/x-wav";
                        break;
                    default: break;
                }
                
               	players[i] = p = Manager.createPlayer(Sound.openStream(i), type);
               	
               if(p != null)
               {
                   // Failures here are ignored so the listener is still attached; play prefetches
                   // again if the player is not PREFETCHED.
                   try { p.realize(); } catch(Throwable e) { }
                   try { p.prefetch(); } catch(Throwable e) { }
                   p.addPlayerListener(this);
               }
            }
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	public final void play(int i)
	{
		try
		{
	        Player player = players[i];
	        
	        int state = 0;
	        if(player != null)
	        	state = player.getState();
	        if(player == null) return;
	        
	        // A CLOSED player is not prefetched; start then throws IllegalStateException, which is
	        // handled below.
	        if((state != Player.PREFETCHED && state != Player.CLOSED)) player.prefetch();
	    	
	        if(soundData[i * 11 + 7] != -1)
	        {
	            // With both the 0x10 and 0x20 flags set, the louder of settings 4 and 5 is used,
	            // so settings 3 and 7 give level 7; otherwise field 7 names the setting that is
	            // read.
	            int vol = ((soundData[i * 11 + 1] & 0x30) == 0x30) ?
	            	Math.max(HG.getSetting(4), HG.getSetting(5))
	            	: HG.getSetting(soundData[i * 11 + 7]);
	            // A player may have no volume control (getControl returns null); it then plays at
	            // its own level.
	            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
	            if (control != null) control.setLevel(vol);
	        }
	        
	        player.start();
            // State 0 is written only after start succeeds, and it is what Sound and the 0x10
            // lookups treat as playing.
            soundData[i * 11] = 0;
		}
		catch(MediaException e)
		{
	        stop(i);
	        release(i);
		}
		catch(IllegalStateException e)
		{
	        // start on a closed player: drop it so the next load creates a new one. release cannot
	        // empty the slot, since a closed player refuses removePlayerListener.
	        stop(i);
	        release(i);
	        players[i] = null;
		}
		catch(Throwable e)
		{
			
		}
	}
	
	public final void stop(int i)
	{
		try
		{
	        int k = i * 11;
	        Player p = players[i];
	        
	        // The state is marked stopped first, so it changes even when the player is missing or
	        // closed.
	        soundData[k] = 1;
	        
	        if(p != null && p.getState() != Player.CLOSED)
	        {
	        	if(p.getState() == Player.STARTED)
	        	{
					try { p.stop(); } catch (Throwable e) { }
		        }
	            
	        	// players of sounds without flag 2 are released when stopped
	        	if((soundData[k + 1] & 2) == 0)
		        	release(i);
	        }
		}
		catch(Throwable e) { }
	}
	
	/**
	 * Detaches the listener and then steps the player down: deallocate turns PREFETCHED into
	 * REALIZED, so the next check also closes it. Any exception skips the final line and leaves
	 * the slot occupied.
	 */
	private void release(int i)
	{
		try
		{
	        Player p = null;
	        if((p = players[i]) != null)
	        {
	            p.removePlayerListener(this);
		    
	            if(p.getState() == Player.PREFETCHED)
	            	p.deallocate();
	            if(p.getState() == Player.REALIZED || p.getState() == Player.UNREALIZED)
	            	p.close();
	        }
	        players[i] = null;
		}
		catch(Throwable e) { }
	}
	
	public final void pauseAll()
	{
		// Only playing sounds are paused; Sound.stopSound stops them, and the state is then
		// overwritten with 3 so resumeAll can tell them from plain stopped sounds.
		for(int i = 0; i < Sound.soundCount; ++i) if(soundData[i * 11] == 0)
		{
			Sound.stopSound(i);
			soundData[i * 11] = 3;
		}
	}
	
	public final void resumeAll()
	{
		for(int i = 0; i < Sound.soundCount; ++i) if(soundData[i * 11] == 3)
			Sound.playNow(i);
	}
	
    public final void playerUpdate(Player player, String event, Object data)
    {
		try
		{
	        int i = -1;
	        
	        // The player is matched by identity, so events from a player that is no longer held in
	        // any slot are ignored.
	        int j = 0;
	        while(j < Sound.soundCount)
	        {
	            if(players[j] == player)
	            {
	                i = j;
	                break;
	            }
	        	j++;
	        }
	    
	        if(i != -1)
	        {
		    if(event.equals(END_OF_MEDIA)) Sound.onEnd(i);
	            if(event.equals(ERROR))
	            {
	            	stop(i);
		        release(i);
	            }
	        }
		}
		catch(Throwable e) { }
    }

    public final void handleRequest(int p, int i)
    {
    		// A request with priority 4 yields to a sound already playing with flag 0x10: that
    		// sound only gets its volume refreshed and sound i is not played. Without such a
    		// sound, and for every other priority, the request goes to Sound.playNow.
    		if(p == 4)
    		{
		        	int j = -1;
		        	for(int k = 0; k < players.length; k++) if(soundData[k * 11] == 0 && (soundData[k * 11 + 1] & 0x10) != 0)
		        	{
		        		j = k;
		        		break;
				    }
			        if(j != -1)
	            	{
	            		if(soundData[j * 11 + 7] != -1)
	            		{
	            			int vol = HG.getSetting(soundData[j * 11 + 7]);
	                            VolumeControl control = (VolumeControl) players[j].getControl("VolumeControl");
	                            if (control != null) control.setLevel(vol);
	            		}
	            		return;
	            	}
			        
			        Sound.playNow(i);
    		}
    		else Sound.playNow(i);
    }
    
    public final void reconcile()
    {
    	// Field 9 sets what each slot holds: 0 closes and drops the player and turns a playing
    	// state into stopped, 1 loads a player if none is held, and other values leave the slot
    	// alone. Sound.load sets field 9 to 0 in every record.
    	for(int i = 0; i < players.length; ++i)
    	{
    		int o = i * 11;
    		if(soundData[o + 9] == 0)
    		{
    			if(players[i] != null)
    				players[i].close();
    			players[i] = null;
    			if(soundData[o] == 0) soundData[o] = 1;
    		}
    		else if(soundData[o + 9] == 1)
    			if(players[i] == null )
    				load(i);
    	}
    }
    
    public final void refreshVolume()
    {
        // At 0 or below, setting 4 stops everything; otherwise the first playing 0x10 sound takes
        // the new level and a random member of the current group is requested.
        if(HG.getSetting(4) > 0)
        {
	        int p = -1;
	        for(int i = 0; i < players.length; ++i) if(soundData[i * 11] == 0 && (soundData[i * 11 + 1] & 0x10) != 0)
	        {
	        	p = i;
	        	break;
			}
	        if(p != -1)
	        {
	            if(soundData[p * 11 + 7] != -1)
	            {
	                VolumeControl control = (VolumeControl) players[p].getControl("VolumeControl");
	                if (control != null) control.setLevel(HG.getSetting(soundData[p * 11 + 7]));
	            }
	        }
        	
        	Sound.playRandom(Sound.getCurrent());
        }
        else Sound.stopAll();
    }
}
