/*
 * Runs resource loading off the UI thread. Mode 0 first does one-time startup of keys, language,
 * graphics packs, sound and extra menus. Every mode then asks Game to prepare its resources and
 * refreshes graphics, sound, menu and language data. Callers poll result and progress.
 */
package app;

import hg.game.Game;
import hg.menu.Menu;
import hg.sound.Sound;
import hg.util.Gfx;
import hg.util.KeyHandler;
import hg.util.Language;
import hg.util.moregames.MoreGames;

import unnamed.HG;

public class HG$LoadingThread extends Thread
{
    public int mode;
    public int stage;
    public int result;
    public int progress = 0;

    public HG$LoadingThread(int mode, int stage)
    {
        this.mode = mode;
        this.stage = stage;
        // Stays -1 unless Game.prepareResources returns some other value.
        result = -1;
    }

    public void run()
    {
        try
        {
            int status;
            switch(mode)
            {
            case 0:
                KeyHandler.reset();
                Language.loadLanguage();
                Gfx.loadPack("/gt");
                Gfx.loadPack("/c");
                Gfx.loadPack("/f");
                HG.started = true;
                Sound.load();
                Sound.init();
                MoreGames.load();
                break;
            }
            if((status = Game.prepareResources(mode)) != -1)
                result = status;
            Gfx.finishLoading(true);
            Sound.refresh();
            Menu.loadMenuData();
            Language.refreshGroups();
            progress = 100;
            HG.sleep(200L);
            System.gc();
        } catch(Throwable throwable)
        {
            // A failure after prepareResources returned a status still resets result to -1, and
            // progress then stays below 100.
            result = -1;
            throwable.printStackTrace();
        }
    }
}
