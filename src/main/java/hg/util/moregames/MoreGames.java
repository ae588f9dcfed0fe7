/*
 * Static front for an optional IMoreGames implementation created by class name through reflection;
 * when that fails, instance stays null and every method does nothing. shown records whether the
 * screen is up: handleKey sets it from the implementation, and hide or an unhandled back command
 * clears it.
 */
package hg.util.moregames;

import hg.menu.Menu;

import javax.microedition.lcdui.Graphics;

public final class MoreGames {
    private static IMoreGames instance = null;
    private static boolean shown = false;

    public static boolean isExitPending() {
        if (instance != null) {
            return shown;
        }
        return false;
    }

    public static void hide() {
        if (instance != null) {
            instance.release();
        }
        shown = false;
    }

    public static void load() {
        try {
            // Any Throwable, such as a missing class, is swallowed; if init throws, instance is
            // already assigned and stays set.
            instance = (IMoreGames) Class.forName("hg.util.moregames.MoreGamesHG").newInstance();
            if (instance != null) {
                instance.init();
            }
        } catch (Throwable th) {
        }
    }

    public static void addToMenu(Menu menu) {
        if (instance != null) {
            instance.addMenuItems(menu);
        }
    }

    public static void handleKey(int i) {
        if (instance != null) {
            shown = instance.handleKey(i);
        }
    }

    public static void update() {
        if (instance != null) {
            instance.update();
        }
    }

    public static void resume() {
        if (instance != null) {
            instance.reset();
        }
    }

    public static void paint(Graphics g) {
        if (instance != null) {
            instance.paint(g);
        }
    }

    public static boolean handleCommand(int i, boolean flag) {
        boolean isKeyHandled;
        if (instance == null) {
            return false;
        }
        isKeyHandled = instance.isKeyHandled(i);
        // While shown, a command 8 that the implementation did not take closes the screen and
        // counts as handled.
        if (!(isKeyHandled || instance == null || i != 8 || !shown)) {
            shown = false;
            isKeyHandled = true;
        }
        return isKeyHandled;
    }
}
