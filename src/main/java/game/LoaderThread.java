/*
 * Background thread that runs one numbered loading task and publishes the outcome through public
 * fields. Task 0 first does the full startup, setting HG.resourcesLoaded after the packages load
 * and before images and sounds. Every task then goes through HG.runTask and the same menu and
 * cache finishing steps.
 */
package game;

import unnamed.HG;

/** Runs a loading task in a background thread. */
public final class LoaderThread extends Thread
{
    public int taskId,
            param,
            result,
            progress = 0;
    
    public LoaderThread(int taskId, int param)
    {
        this.taskId = taskId;
        this.param = param;
        // -1 marks failure. It stays when runTask returns -1 or when anything throws.
        result = -1;
    }
    
    public final void run()
    {
        try
        {
            switch (taskId)
            {
                case 0:
                    // Initial load
                    {
                        HG.init();
                        Resources.initResources();
                        Resources.loadPackage("/gt");
                        Resources.loadPackage("/c");
                        Resources.loadPackage("/f");
                        HG.resourcesLoaded = true;
                        Resources.loadImages();
                        Resources.loadSounds();
                        
                        Menu.initMoreGames();
                    }
                    break;
            }
            int taskResult = HG.runTask(taskId);
            // Keep the task's result unless it failed
            if (taskResult != -1)
            {
                result = taskResult;
            }
            Resources.setActive(true);
            
            Resources.resetKeys();
            
            Menu.prepare();
            
            Resources.releaseCache();
            // progress jumps from 0 to 100 only here, after all the finishing steps.
            progress = 100;
            HG.sleep(200L);
            System.gc();
        }
        catch (Throwable t)
        {
            // Any Throwable, errors included, ends the thread with result -1 and leaves progress
            // where it was.
            result = -1;
            t.printStackTrace();
            return;
        }
    }
}
