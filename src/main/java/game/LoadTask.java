/*
 * Loads resources and a saved game on a background thread. Task 0 first initializes the engine and
 * loads the three packs, graphics, sounds and layout; each task then loads the game for its own
 * number, refreshes the UI and sets progress to 100.
 */
package game;

import unnamed.HG;

public final class LoadTask extends Thread {
    public int task;
    public int param;
    // Loaded game state, -1 on failure.
    public int result;
    public int progress = 0;

    public LoadTask(int task, int param) {
        this.task = task;
        this.param = param;
        result = -1;
    }

    public final void run() {
        try {
            switch (task) {
                case 0:
                    HG.initialize();
                    Ui.startLoading();
                    Ui.loadPack("/gt");
                    Ui.loadPack("/c");
                    Ui.loadPack("/f");
                    HG.resourcesLoaded = true;
                    Ui.initGraphics();
                    Ui.initSounds();
                    Layout.load();
                    break;
            }
            int loaded;
            // result stays -1 unless loadGame returns another value; any Throwable along the way
            // resets it to -1.
            if ((loaded = HG.loadGame(task)) != -1) {
                result = loaded;
            }
            Ui.refresh(true);
            Ui.applyLayout();
            Layout.reset();
            Ui.finishLoading();
            progress = 100;
            HG.sleep(200L);
            System.gc();
        } catch (Throwable t) {
            result = -1;
            t.printStackTrace();
        }
    }
}
