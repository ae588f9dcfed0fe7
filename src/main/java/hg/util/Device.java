/*
 * Offers two device services: vibration that only runs when a stored setting allows it, and
 * opening a URL through the platform on a separate thread.
 */
package hg.util;

import javax.microedition.lcdui.Display;

import unnamed.HG;

public final class Device 
{
    
    
    public static final boolean vibrate2(int millis) 
    {
        boolean result=false;
        // A nonzero value for setting 6 enables vibration; otherwise false is returned without
        // calling the display.
        if(HG.getSetting(6)!=0) 
        {
            result=Display.getDisplay(HG.instance).vibrate(millis);
        }
        return result;
    }

    public static void openUrl(String url) 
    {
        // Null or empty URLs are ignored.
        if(url==null || url.length()<=0) return;
        
        try 
        {
            PlatformThread pt = new PlatformThread(url);
            pt.start();
        }
        catch(Exception e) 
        {
            return;
        }        
    }

    // platformRequest may block, so it runs off the calling thread
    public static class PlatformThread extends Thread
    {
        
        private String url = null;
        
        public PlatformThread(String url)
        {
            this.url = url;
        }                
        
        public void run()
        {        
            try 
            {
            
                // Any exception here is swallowed, so the caller never learns whether the request
                // failed.
                HG.instance.platformRequest(url);            
            }
            catch(Exception e) 
            {
                return;
            }        
        }
    }
    
}
