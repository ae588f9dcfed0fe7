/*
 * Keeps the sound table read from the "/st" resource and decides which sounds play, while an
 * ISound backend created by init does the playback. Each sound is an 11-int record in soundData
 * that the backend shares: field 0 is the play state, 1 a flag byte, 2 the format, 3 the priority,
 * 4 the group, 5 a follow-up sound, 7 a setting index, 9 is read by reconcile and 10 is an alias.
 * load must run before init, because the backend sizes its players from soundData. Requests go
 * through playNow; enqueue and updateChannels delay them, and onEnd chains repeats and follow-ups.
 */
package hg.sound;

import hg.game.SoundHandler;
import hg.util.Util;

import java.io.DataInputStream;
import java.io.InputStream;

import unnamed.HG;

public final class Sound
{
	protected static int soundCount = 0;
	
	// 11 ints per sound; field 0 is the play state
	protected static int[] soundData = null;
	
	private static ISound player = null;
	
	private static int currentSound = -1;
	private static int lastSound = -1;
	
	/**
	 * A real entry is 11 bytes: the flag byte, four bytes for fields 2 to 5, an int for field 6
	 * and a byte each for fields 7 and 10. An entry whose first byte is -1 is a single byte and
	 * becomes a placeholder with format -1. Read failures are swallowed, leaving the table partly
	 * filled.
	 */
	public static final void load()
	{
		try
        {
            int i = 0;
            DataInputStream dis = new DataInputStream(Util.openResource("/st"));
            soundData = new int[(soundCount = dis.readShort()) * 11];
            
            while (i < soundCount)
            {
                int j = i * 11;
                soundData[j + 1] = dis.readByte();
                if(soundData[j + 1] != -1)
                {
	                soundData[j + 2] = dis.readByte();
	                soundData[j + 3] = dis.readByte();
	                soundData[j + 4] = dis.readByte();
	                soundData[j + 5] = dis.readByte();
	                soundData[j + 6] = dis.readInt();
	                soundData[j + 7] = dis.readByte();
	                soundData[j + 9] = 0;
	                // -1 marks a sound never played, apart from 0 for playing and 1 for stopped.
	                soundData[j] = -1;
	                soundData[j + 10] = dis.readByte();
                }
                else
	                {
	                soundData[j + 1] = 0;
	                soundData[j + 2] = -1;
	                soundData[j + 3] = 0;
	                soundData[j + 4] = -1;
	                soundData[j + 5] = -1;
	                soundData[j + 6] = -1;
	                soundData[j + 7] = -1;
	                soundData[j + 9] = 0;
	                soundData[j] = -1;
	                soundData[j + 10] = -1;
	                }
                i++;
            }
            dis.close();
        } catch (Throwable e) { }
    }
	
	// queued requests: sound, remaining ticks, priority
	private static int[][] channels = null;
	public static void init()
	{
		try
		{
			// If this or the constructor fails, player stays null and channels is not allocated,
			// so the methods that check player do nothing.
			player = (ISound) Class.forName("hg.sound.JSR135Sound").newInstance();
			
			// Twenty request slots; a slot is free when its sound column is -1.
			channels = new int[20][3];
			for(int i = 0; i < 20; ++i)
				channels[i][0] = -1;
		}
		catch(Throwable e) { }
    }
	
	protected static InputStream openStream(int i)
	{
		int j = i * 11;
        InputStream is = null;

	        try
	        {
	        	String extension = null;
	        	switch(soundData[j + 2])
	        	{
	        		case 2: extension = ".amr"; break;
	        		case 7: extension = ".mp3"; break;
	        		case 1: extension = ".mid"; break;
	        		case 4: extension = ".mmf"; break;
	        		case 6: extension = ".wav"; break;
	        	}
	            is = Util.openResource((i < 10 ? "/0" : "/") + i + extension);
	        }
	    	catch(Throwable e)
	    	{
	    	}
        
        return is;
	}
	
	public static boolean isAvailable(int i)
	{
		if(soundData[i * 11 + 2] != -1) return true;
		else return false;
	}
	
	public static void setCurrent(int m)
	{
        if(currentSound != m)
        {
            // stopAll resets currentSound to -1, so the new group is assigned after it; a member
            // starts only if setting 4 is positive or setting 1 or 3 is non-zero.
            Sound.stopAll();
            currentSound = m;
            if(m != -1 && (HG.getSetting(4) > 0 || HG.getSetting(1) != 0 || HG.getSetting(3) != 0))
                Sound.playRandom(currentSound);
        }
    }
	
	public static int getCurrent()
	{
		return currentSound;
	}
	
    public static int getLast()
    {
            return lastSound;
    }

    public static void enqueue(int i)
    {
        int priority = soundData[i * 11 + 3];
    	if(player != null)
	        for(int i1 = 0; i1 < 20; ++i1)
	    	{
	    		// A request takes the first free slot with 2 ticks to live and its sound's
	    		// priority; setting i1 to 20 ends the loop, and when all 20 slots are busy the
	    		// request is dropped.
	    		if(channels[i1][0] != -1) continue;
	    		channels[i1][0] = i;
	    		channels[i1][1] = 2;
	    		channels[i1][2] = priority;
	    		i1 = 20;
	    	}
    }
    
    public static void updateChannels()
    {
        if(player == null) return;
        
        int queueSelected = -1;
        int queuePriority = -1;
        for(int i = 0; i < 20; ++i) if(channels[i][0] >= 0)
        {
        	// A request enqueued with 2 can be chosen at 1 and at 0 and is freed at -1, so it
        	// waits at most two updates.
        	channels[i][1]--;
        	if(channels[i][1] == -1)
        	{
        		channels[i][0] = -1;
        		continue;
        	}
        	// The strict comparison keeps the earliest slot among equal priorities, and because
        	// queuePriority starts at -1, requests with negative priority are never chosen.
        	if(channels[i][2] > queuePriority)
            {
        		queuePriority = channels[i][2];
                queueSelected = i;
            }
        }
        
        if(queuePriority >= 0)
        {
        	// One queued request is played per update, and its slot is freed whether or not
        	// playNow starts it.
        	Sound.playNow(channels[queueSelected][0]);
        	channels[queueSelected][0] = -1;
        }
    }
    
	public static final void playNow(int i)
	{
		if(player == null) return;
	    try
	    {
	        int j = i * 11;
	        // Field 10 redirects the request to another sound, and every later check uses that
	        // sound's record.
	        if(soundData[j + 10] != -1)
	            j = (i = soundData[j + 10]) * 11;
	        
		if(soundData[i * 11 + 2] == -1) return;
		        
	        // Flags 0x30 need setting 4 or 5 above 0; otherwise a field 7 of 4 or 5 needs that
	        // setting above 0.
	        if((soundData[j + 1] & 0x30) == 0x30)
	        {
	            if( Math.max(HG.getSetting(4), HG.getSetting(5)) <= 0) return;
	        }
	        else
	        {
		        if(soundData[j + 7] == 4 && HG.getSetting(4) <= 0) return;
	            if(soundData[j + 7] == 5 && HG.getSetting(5) <= 0) return;
	        }
	           
	        // already playing
	        if(soundData[j] == 0) return;
	           
			int k = soundData[j + 3];
	        // a playing sound of equal or higher priority blocks this one, lower ones are stopped
	        for(int v = 0; v < soundCount; ++v) if(soundData[v * 11] == 0)
	        {
	            int q = soundData[v * 11 + 3];
	            if(q >= k) return;
	            if(q < k) stopSound(v);
	        }
	           
	        player.load(i);
	        player.play(i);
	        lastSound = i;
	     } catch(Throwable e) { }
	}
	
	public static final void playRandom(int m)
	{
		if(SoundHandler.triggerSound(m)) return;
            
            // Unless SoundHandler.triggerSound handles m, this picks by position among the sounds
            // whose field 4 equals m: with members 2, 5 and 9 and num 1, sound 5 is played.
            int c = 0;
            for(int i = 0; i < soundCount; ++i)
            	if(soundData[i * 11 + 4] == m) c++;
            if(c > 0)
            {
            	int num = Util.randomBelow(c);
	            int idx = 0;
            	for(int i = 0; i < soundCount; ++i)
            		if(soundData[i * 11 + 4] == m)
            	{
            		if(idx == num)
            		{
            			playNow(i);
            			return;
            		}
            		idx++;
            	}
	        }
	}
	
	public static final void stopSound(int i)
	{
		if(player != null)
		{
			// This follows the same alias as playNow, so the backend stops the sound that was
			// actually started.
			int index = soundData[i * 11 + 10] != -1 ? soundData[i * 11 + 10] : i;
			player.stop(index);
			lastSound = -1;
		}
	}
	
	public static final void stopAll()
	{
		if(player != null)
		{
			for(int i = 0; i < soundCount; ++i)
			{
				if(soundData[i * 11] == 0)
					player.stop(i);
			}
			// Records in state 0 are stopped by their own index without an alias lookup, and both
			// the current group and the last sound are cleared.
			currentSound = -1;
			lastSound = -1;
		}
	}
	
    public static final void pauseAll()
    {
    	try
    	{
    		if(player != null) player.pauseAll();
    	}
    	catch(Throwable t) { }
    }
    
    public static final void resumeAll()
    {
    	try
    	{
	    	if(player != null) player.resumeAll();
	    	// After paused sounds resume, a random member of the current group is requested again.
	    	if(currentSound != -1) playRandom(currentSound);
    	}
    	catch(Throwable t) { }
    }
    
    public static void refresh()
    {
        try
        {
        	player.reconcile();
        }
        catch(Throwable t) { }
    }
    
	public static void refreshVolume()
	{
		if(player != null) player.refreshVolume();
    }

	public static void dispatch(int p, int m)
	{
		if(player != null) player.handleRequest(p, m);
	}
	
	protected static void onEnd(int i)
	{
		int m = i;
		int j = m * 11;
		
			// Stopping first sets field 0 to 1, so playNow's already-playing check does not reject
			// the repeat below.
			stopSound(i);
		// flag 8: repeat the sound or its group
		if((soundData[j + 1] & 8) != 0)
		{
			int k = -1;
			if((k = soundData[j + 4]) != -1)
				playRandom(k);
			else playNow(m);
		}
        
        // field 5: sound that follows this one
        if(soundData[j + 5] != -1)
        {
            // If the next sound has flag 8, its group becomes the current group before that sound
            // is requested.
            int key = soundData[j + 5];
            int value = soundData[key * 11 + 4];
            
            if((soundData[key * 11 + 1] & 8) != 0) currentSound = value;
            playNow(key);
        }
	}
}
