package hg;

import hg.game.BoxHandler;
import hg.game.GameData;
import hg.game.map.Position;
import hg.game.objects.Lever;
import hg.game.objects.MovingFigure;
import hg.game.view.CharacterCamera;
import hg.game.view.ChaseCamera;
import hg.game.view.FreeCameraImpr;
import hg.menu.Menu;
import hg.menu.item.Button;
import hg.util.Language;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import host.Host;
import unnamed.HG;

/** Steps of the in-game menu, save and continue tests: into a level, to menu 11, reading the saved game. */
final class SaveSteps
{



    static Host.Condition playing(final int level)
    {
        return new Host.Condition() {
            public boolean holds() { return UserSteps.gameState(0).holds() && GameData.map != null && GameData.level == level; }
        };
    }

    /** From the program's start (or restart): skips the splash, answers "Sound off"; the main menu is then open. */
    static void toMainMenu()
    {
        for (int i = 0; i < 50 && !UserSteps.menuShown(16).holds(); i++)
            Host.press("KEY_STAR");
        Host.waitFor("the sound menu", UserSteps.menuShown(16), 10000);
        Host.chooseItem(Language.getString(11));
        Host.waitFor("the main menu", UserSteps.menuShown(10), 5000);
    }

    /** From the main menu: "Select level", the level, SELECT; waits until it is played and its boxes are closed. */
    static void playLevel(int level)
    {
        UserSteps.openLevelSelect();
        UserSteps.playLevel(level);
        inControl();
    }


    /** Closes the text boxes (right soft key) and ends camera pans, until a pig is in control. */
    static void inControl()
    {
        long end = System.currentTimeMillis() + 8000;
        Host.sleep(300);
        while (BoxHandler.hasBoxes() || !(GameData.camera instanceof CharacterCamera)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no pig in control");
            if (BoxHandler.hasBoxes()) {
                Host.press("SOFT2");
                Host.waitFor("the boxes to close", new Host.Condition() { public boolean holds() { return !BoxHandler.hasBoxes(); } }, 2000);
            } else if (GameData.camera instanceof ChaseCamera) {
                // a camera pan of the level ends early on SELECT
                Host.press("SELECT");
            }
            Host.sleep(100);
        }
        Host.nextFrame();
    }

    static MovingFigure pig()
    {
        return ((CharacterCamera) GameData.camera).figure;
    }

    /** Walks the pig in control to the column of its row, a tap at a time. */
    static void walkTo(int column)
    {
        for (int i = 0; i < 30 && pig().position.column != column; i++) {
            inControl();
            tap(pig().position.column < column ? "RIGHT" : "LEFT");
        }
        if (pig().position.column != column)
            throw new AssertionError("the pig is in column " + pig().position.column + ", not " + column);
    }

    /**
     * Taps UP until the pig has pulled the lever above it (the tap that turns the pig may pull it
     * too, and a tap on a lever that is on switches it off), closes the text boxes, and waits until
     * the lever is on.
     */
    static void pullLever(int column)
    {
        final Lever lever = (Lever) objectFrom(Lever.class, 1, 0, column);
        for (int i = 0; i < 3 && lever.state == 0; i++)
            tap("UP");
        inControl();
        Host.waitFor("the lever to switch on", new Host.Condition() { public boolean holds() { return lever.state == 2; } }, 2000);
    }

    /** Presses a direction key and waits until the pig has finished its turn or step. */
    static void tap(String key)
    {
        Host.press(key);
        Host.waitFor("the pig to stand still", new Host.Condition() { public boolean holds() { return !pig().isAnimating(); } }, 3000);
    }

    /** Key 8 in the character camera goes to the free camera, key 8 there opens menu 11. */
    static void openGameMenu()
    {
        Host.press("SOFT2");
        Host.waitFor("the free camera", new Host.Condition() { public boolean holds() { return GameData.camera instanceof FreeCameraImpr; } }, 2000);
        Host.press("SOFT2");
        Host.waitFor("the game menu", UserSteps.menuShown(11), 3000);
    }

    /** The texts of the buttons of the open menu, in order. */
    static String buttons()
    {
        Menu m = HG.currentMenu();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m.getItemCount(); i++)
            if (m.getItem(i) instanceof Button)
                sb.append(sb.length() == 0 ? "" : "|").append(((Button) m.getItem(i)).text);
        return sb.toString();
    }

    static String text(int id)
    {
        return Language.getString(id);
    }

    /** The record the program wrote to store "hg" + id, after the 4-byte id/length header of Util; null if none. */
    static DataInputStream record(int id) throws Exception
    {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (!names[i].equals("hg" + id))
                continue;
            RecordStore rs = RecordStore.openRecordStore(names[i], false);
            try {
                byte[] b = rs.getRecord(1);
                return new DataInputStream(new ByteArrayInputStream(b, 4, b.length - 4));
            } finally {
                rs.closeRecordStore();
            }
        }
        return null;
    }

    /** The object of this class whose origin (the cell the level file puts it in) is the given one, or null. */
    static Object objectFrom(Class type, int layer, int row, int column)
    {
        Position at = new Position(layer, row, column);
        for (int i = 0; i < GameData.map.objects.size(); i++) {
            Object o = GameData.map.objects.elementAt(i);
            if (type.isInstance(o) && ((hg.game.objects.Placeable) o).origin.equals(at))
                return o;
        }
        return null;
    }

    /** The trigger at the cell, or null. */
    static hg.game.triggers.Trigger trigger(int layer, int row, int column)
    {
        for (int i = 0; i < GameData.map.triggers.size(); i++) {
            hg.game.triggers.Trigger t = (hg.game.triggers.Trigger) GameData.map.triggers.elementAt(i);
            if (t.getPosition().equalsAt(layer, row, column))
                return t;
        }
        return null;
    }

    static boolean fired(hg.game.triggers.Trigger t)
    {
        try {
            java.lang.reflect.Field f = hg.game.triggers.Trigger.class.getDeclaredField("active");
            f.setAccessible(true);
            return f.getBoolean(t);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
