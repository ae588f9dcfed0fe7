package hg;

import hg.game.BoxHandler;
import hg.game.GameData;
import hg.game.Smartbox;
import hg.game.SmartboxGrowString;
import hg.game.map.Position;
import hg.game.objects.MapObject;
import hg.game.objects.MovingFigure;
import hg.game.view.CharacterCamera;

import java.lang.reflect.Field;
import java.util.Vector;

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

    /**
     * Waits until a pig is in control and stands still; a text box that opens on the way stops the
     * game clock, so it is closed.
     */
    static void settle()
    {
        long end = System.currentTimeMillis() + 5000;
        while (!(GameData.camera instanceof CharacterCamera) || pig().isAnimating()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the pig to stand still");
            if (BoxHandler.hasBoxes())
                UserSteps.closeBoxes();
            Host.sleep(20);
        }
        Host.nextFrame();
    }

    /** Walks the pig in control to the cell: columns first, then rows; taps turn or step. */
    static void goTo(int row, int col)
    {
        for (int i = 0; i < 60; i++) {
            inControl();
            Position p = pig().position;
            if (p.row == row && p.column == col)
                return;
            tap(p.column < col ? "RIGHT" : p.column > col ? "LEFT" : p.row < row ? "DOWN" : "UP");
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
                UserSteps.closeBoxes();
            Host.sleep(20);
        }
        Host.nextFrame();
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
        Host.waitFor("the pause", new Host.Condition() { public boolean holds() { return HG.isPaused(); } }, 3000);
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
        UserSteps.playLevel(level);
    }

    /** Starts the program, unlocks all levels if asked and opens the level select. */
    static void startToLevelSelect(boolean unlock) throws Exception
    {
        UserSteps.startWithSoundOn();
        // levels 0 to 3 are open from the start
        if (unlock)
            unlockAllLevels();
        UserSteps.openLevelSelect();
    }

    /** Waits for the won state (1), closing text boxes that open on the way. */
    static void waitWon()
    {
        long end = System.currentTimeMillis() + 4000;
        while (!UserSteps.gameState(1).holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the level to be won");
            if (BoxHandler.hasBoxes() && HG.getCurrentLevel() == 0)
                UserSteps.closeBoxes();
            Host.sleep(20);
        }
        Host.nextFrame();
    }

    /** The direction the pig in control faces: 1 up, 2 right, 3 down, 4 left. */
    static int facing()
    {
        return ((Integer) field(MovingFigure.class, "facing", pig())).intValue();
    }

    /** The text lines of a result or lost box, joined with spaces. */
    static String boxText(Smartbox box)
    {
        Vector items = (Vector) field(Smartbox.class, "items", box);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.size(); i++)
            if (items.elementAt(i) instanceof String)
                text.append(text.length() > 0 ? " " : "").append(items.elementAt(i));
        return text.toString();
    }

    /** The queued text boxes; the head is on screen. */
    static Vector textBoxes()
    {
        return (Vector) Host.field(BoxHandler.class, "boxes");
    }

    /** The text that types out in the queued box at this index, its lines joined with spaces. */
    static String typedText(int index)
    {
        String[] lines = (String[]) field(SmartboxGrowString.class, "lines", growString(index));
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
            text.append(i > 0 ? " " : "").append(lines[i].trim());
        return text.toString();
    }

    static SmartboxGrowString growString(int index)
    {
        return (SmartboxGrowString) ((Vector) field(Smartbox.class, "items", textBoxes().elementAt(index))).elementAt(0);
    }

    /** Reads a field of an object of the program, private ones too. */
    static Object field(Class owner, String name, Object of)
    {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
