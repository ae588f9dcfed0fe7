/*
 * Runs one numbered action on its own thread and reports the outcome through public fields that
 * other code can poll. Action 0 reads three resources, shows any pending message and, unless that
 * message is sticky, sets up assets. Unless the run returned early, it then passes through
 * HG.handleMenuAction, commits the save, finishes loading and sets progress to 100.
 */
package game.ui;

import unnamed.HG;

public final class ActionThread extends Thread {

    public int action;
    public int argument;
    public int result;
    public int progress = 0;

    public ActionThread(int action, int argument) {
        this.action = action;
        this.argument = argument;
        // -1 means no result. It stays -1 unless handleMenuAction returns another value, and any
        // Throwable puts it back to -1.
        result = -1;
    }

    public final void run() {
        try {
            switch (action) {
                case 0:
                    HG.resetInputMode();
                    SpriteDraw.flushSaveData();
                    SpriteDraw.readResource("/gt");
                    SpriteDraw.readResource("/c");
                    SpriteDraw.readResource("/f");
                    HG.ready = true;
                    if (HG.getMessageId() != -1) {
                        HG.showMessage(HG.getMessageId(), HG.isMessageSticky(), HG.isMessageDismissable());
                    }
                    // A sticky message ends the run here, so progress stays 0 and result stays -1.
                    if (HG.isMessageSticky()) return;
                    SpriteDraw.initAssets();
                    SpriteDraw.initResources();
                    MenuBackdrop.initMoreGames();
                    break;
            }
            int actionResult;
            // Runs for every action, including codes that the switch above does not handle. Only a
            // value other than -1 replaces the stored result.
            if ((actionResult = HG.handleMenuAction(action)) != -1) {
                result = actionResult;
            }
            SpriteDraw.setBusy(true);
            SpriteDraw.commitSave();
            MenuBackdrop.updateMoreGames();
            SpriteDraw.finishLoad();
            progress = 100;
            HG.sleepMillis(200L);
            System.gc();
        } catch (Throwable e) {
            result = -1;
            e.getMessage();
        }
    }
}
