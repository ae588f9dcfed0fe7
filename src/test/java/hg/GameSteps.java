package hg;

import hg.game.BoxHandler;
import hg.game.GameData;
import hg.game.LevelSelect;
import hg.game.map.Position;
import hg.game.objects.MapObject;
import hg.game.objects.MovingFigure;
import hg.game.view.CharacterCamera;

import host.Host;
import unnamed.HG;

/** Steps a user takes while playing a level: walking the pig in control, touching, closing boxes. */
final class GameSteps
{
    /** The figure the character camera follows. */
    static MovingFigure pig()
    {
        return ((CharacterCamera) GameData.camera).figure;
    }

    /** Taps a direction key once and waits until the pig has finished turning or stepping. */
    static void tap(String key)
    {
        Host.press(key);
        settle();
    }

    /** Waits until the pig stands still; a text box that opens on the way stops the game clock, so it is closed. */
    static void settle()
    {
        long end = System.currentTimeMillis() + 3000;
        while (pig().isAnimating()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the pig to stand still");
            if (BoxHandler.hasBoxes())
                closeBoxes();
            Host.sleep(20);
        }
    }

    /** Walks the pig in control to the cell: columns first, then rows; taps turn or step. */
    static void goTo(final int row, final int col)
    {
        for (int i = 0; i < 60; i++) {
            inControl();
            Position p = pig().position;
            if (p.row == row && p.column == col)
                return;
            final boolean across = p.column != col;
            String key = p.column < col ? "RIGHT" : p.column > col ? "LEFT" : p.row < row ? "DOWN" : "UP";
            int distance = across ? Math.abs(p.column - col) : Math.abs(p.row - row);
            if (distance < 2) {
                tap(key);
                continue;
            }
            // far away: hold the key and let go on arrival (a step just begun may carry the pig
            // one cell further; the next round walks it back)
            try {
                Host.holdUntil(key, "the pig to arrive", new Host.Condition() {
                    public boolean holds() { return across ? pig().position.column == col : pig().position.row == row; }
                }, distance * 400 + 600);
            } catch (AssertionError blocked) {
            }
            settle();
        }
        throw new AssertionError("the pig did not reach row " + row + " column " + col + ", it is at " + pig().position.row + "," + pig().position.column);
    }

    /** Closes the text boxes and waits for the camera pans to end, until a pig is in control. */
    static void inControl()
    {
        long end = System.currentTimeMillis() + 8000;
        while (BoxHandler.hasBoxes() || !(GameData.camera instanceof CharacterCamera)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no pig in control");
            if (BoxHandler.hasBoxes())
                closeBoxes();
            Host.sleep(20);
        }
    }

    /** Taps a direction key until the condition holds (a pig walking into a lever, pushing...). */
    static void tapUntil(String key, String what, Host.Condition condition)
    {
        for (int i = 0; i < 8 && !condition.holds(); i++) {
            inControl();
            tap(key);
        }
        Host.waitFor(what, condition, 2000);
    }

    /** Closes all open text boxes with the right soft key. */
    static void closeBoxes()
    {
        Host.press("SOFT2");
        Host.waitFor("the boxes to close", new Host.Condition() { public boolean holds() { return !BoxHandler.hasBoxes(); } }, 2000);
    }

    /** The object of this class at the cell, or null. */
    static Object objectAt(Class type, int layer, int row, int col)
    {
        Position at = new Position(layer, row, col);
        for (int i = 0; i < GameData.map.objects.size(); i++) {
            Object o = GameData.map.objects.elementAt(i);
            if (type.isInstance(o) && ((MapObject) o).getPosition().equals(at))
                return o;
        }
        return null;
    }

    /** Waits for game state 0 (play), 1 (won), 2 (lost) or 3 (level select) with no menu open. */
    static void waitState(int state, long millis)
    {
        Host.waitFor("game state " + state, UserSteps.gameState(state), millis);
    }

    /** Unlocks every level with the cheat menu (pause, 7-9-4-6-3, "Unlock all levels"); from the main menu. */
    static void unlockAllLevels()
    {
        Host.press("KEY_NUM0");
        Host.press("KEY_NUM7");
        Host.press("KEY_NUM9");
        Host.press("KEY_NUM4");
        Host.press("KEY_NUM6");
        Host.press("KEY_NUM3");
        Host.waitFor("the cheat menu", UserSteps.menuShown(15), 3000);
        Host.chooseItem("Unlock all levels");
        Host.press("SOFT2");
        Host.waitFor("the main menu", UserSteps.menuShown(10), 3000);
    }

    /** Starts the program, unlocks every level and starts the level from the level select. */
    static void startLevel(int level) throws Exception
    {
        startToLevelSelect(level > 3);
        playLevel(level);
    }

    /** Starts the program, unlocks all levels if asked and opens the level select. */
    static void startToLevelSelect(boolean unlock) throws Exception
    {
        startToMainMenu();
        // levels 0 to 3 are open from the start
        if (unlock)
            unlockAllLevels();
        UserSteps.openLevelSelect();
    }

    /** Starts the program (skipping the splash) and chooses sound on; the main menu is then open. */
    static void startToMainMenu() throws Exception
    {
        Host.start(null);
        // any key but a direction skips the splash screen
        for (int i = 0; i < 50 && !UserSteps.menuShown(16).holds(); i++)
            Host.press("KEY_STAR");
        Host.waitFor("the sound menu", UserSteps.menuShown(16), 10000);
        Host.chooseItem("Sound on");
        Host.waitFor("the main menu", UserSteps.menuShown(10), 5000);
    }

    /** In the level select: moves the cursor a row or a tile at a time to the level, presses SELECT, waits until it runs. */
    static void playLevel(final int level)
    {
        selectLevel(level);
        Host.press("SELECT");
        Host.waitFor("level " + level, new Host.Condition() {
            public boolean holds() { return UserSteps.gameState(0).holds() && GameData.camera != null && GameData.level == level; }
        }, 10000);
    }

    /** In the level select: moves the cursor a row or a tile at a time to the level. */
    static void selectLevel(int level)
    {
        int columns = ((Integer) Host.field(LevelSelect.class, "columns")).intValue();
        for (int i = 0; i < 31 && cursor() != level; i++) {
            int c = cursor();
            Host.press(level - c >= columns ? "DOWN" : c - level >= columns ? "UP" : c < level ? "RIGHT" : "LEFT");
        }
    }

    private static int cursor()
    {
        return ((Integer) Host.field(LevelSelect.class, "cursor")).intValue();
    }

    /** Waits for the won state (1), closing text boxes that open on the way. */
    static void waitWon()
    {
        long end = System.currentTimeMillis() + 4000;
        while (!UserSteps.gameState(1).holds()) {
            if (System.currentTimeMillis() > end) {
                dump();
                throw new AssertionError("timed out waiting for the level to be won");
            }
            if (BoxHandler.hasBoxes() && HG.getCurrentLevel() == 0)
                closeBoxes();
            Host.sleep(20);
        }
    }

    static void dump()
    {
        System.out.println("state " + HG.getCurrentLevel() + " boxes " + BoxHandler.hasBoxes() + " mode " + GameData.mode + " complete " + GameData.map.isLevelComplete());
        java.util.Vector boxes = (java.util.Vector) Host.field(BoxHandler.class, "boxes");
        for (int i = 0; i < boxes.size(); i++) {
            try { java.lang.reflect.Field fi = hg.game.Smartbox.class.getDeclaredField("items"); fi.setAccessible(true); Object item = ((java.util.Vector) fi.get(boxes.elementAt(i))).elementAt(0);
            java.lang.reflect.Field f = item.getClass().getDeclaredField("lines"); f.setAccessible(true); System.out.println("box " + java.util.Arrays.toString((String[]) f.get(item))); } catch (Exception e) { System.out.println(e); }
        }
        for (int i = 0; i < GameData.map.figures.size(); i++) {
            MovingFigure f = (MovingFigure) GameData.map.figures.elementAt(i);
            System.out.println(f + " at " + f.position.layer + "," + f.position.row + "," + f.position.column + " tile " + GameData.map.getTileAt(f.position) + " animating " + f.isAnimating());
        }
    }

    /** The direction the pig in control faces: 1 up, 2 right, 3 down, 4 left. */
    static int facing()
    {
        try {
            java.lang.reflect.Field f = MovingFigure.class.getDeclaredField("facing");
            f.setAccessible(true);
            return f.getInt(pig());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The text lines of a box, joined with spaces. */
    static String boxText(hg.game.Smartbox box)
    {
        StringBuffer text = new StringBuffer();
        try {
            java.lang.reflect.Field items = hg.game.Smartbox.class.getDeclaredField("items");
            items.setAccessible(true);
            java.util.Vector v = (java.util.Vector) items.get(box);
            for (int i = 0; i < v.size(); i++)
                if (v.elementAt(i) instanceof String)
                    text.append(text.length() > 0 ? " " : "").append(v.elementAt(i));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return text.toString();
    }

    static int hgState()
    {
        return ((Integer) Host.field(HG.class, "state")).intValue();
    }
}
