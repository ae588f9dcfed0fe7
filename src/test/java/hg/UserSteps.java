package hg;

import hg.game.BoxHandler;
import hg.game.GameData;
import hg.game.LevelSelect;
import hg.menu.Menu;
import hg.menu.item.Slider;

import javax.microedition.rms.RecordStore;

import host.Host;
import unnamed.HG;

/** Steps a user takes that several tests share. */
final class UserSteps
{
    static int hgState()
    {
        return ((Integer) Host.field(HG.class, "state")).intValue();
    }

    static Host.Condition menuShown(final int id)
    {
        return new Host.Condition() {
            public boolean holds() {
                Menu m = HG.currentMenu();
                return m != null && m.menuId == id && ((Integer) Host.field(HG.class, "state")).intValue() == 1;
            }
        };
    }

    static Host.Condition gameState(final int state)
    {
        return new Host.Condition() {
            public boolean holds() {
                return HG.currentMenu() == null && HG.getCurrentLevel() == state
                    && ((Integer) Host.field(HG.class, "state")).intValue() == 0;
            }
        };
    }

    /** Starts the program (skipping the splash) and chooses sound on; the main menu is then open. */
    static void startWithSoundOn() throws Exception
    {
        Host.start(null);
        // any key but a direction skips the splash screen
        for (int i = 0; i < 50 && !menuShown(16).holds(); i++)
            Host.press("KEY_STAR");
        Host.waitFor("the sound menu", menuShown(16), 10000);
        Host.chooseItem("Sound on");
        Host.waitFor("the main menu", menuShown(10), 5000);
    }

    /** From the main menu: Select level. */
    static void openLevelSelect()
    {
        Host.chooseItem("Select level");
        Host.waitFor("the level select", gameState(3), 5000);
    }

    /** In the level select: moves the cursor a row or a tile at a time to the level. */
    static void moveCursorTo(int level)
    {
        int columns = ((Integer) Host.field(LevelSelect.class, "columns")).intValue();
        for (int i = 0; i < 40 && cursor() != level; i++) {
            int c = cursor();
            Host.press(level - c >= columns ? "DOWN" : c - level >= columns ? "UP" : c < level ? "RIGHT" : "LEFT");
        }
        if (cursor() != level)
            throw new AssertionError("cursor at " + cursor() + ", not " + level);
    }

    /** In the level select: moves to the level, presses SELECT and waits until it is played. */
    static void playLevel(final int level)
    {
        moveCursorTo(level);
        Host.press("SELECT");
        Host.waitFor("level " + level, new Host.Condition() {
            public boolean holds() { return gameState(0).holds() && GameData.map != null && GameData.camera != null && GameData.level == level; }
        }, 10000);
    }

    static int cursor()
    {
        return ((Integer) Host.field(LevelSelect.class, "cursor")).intValue();
    }

    /** Closes the text boxes of the level (right soft key "Close"). */
    static void closeBoxes()
    {
        Host.waitFor("a text box", new Host.Condition() { public boolean holds() { return BoxHandler.hasBoxes(); } }, 5000);
        Host.press("SOFT2");
        Host.waitFor("the boxes to close", new Host.Condition() { public boolean holds() { return !BoxHandler.hasBoxes(); } }, 2000);
    }

    /** Waits until the key just pressed has reached the program and setting index holds value. */
    static void waitSetting(final int index, final int value)
    {
        Host.waitFor("setting " + index + " = " + value, new Host.Condition() {
            public boolean holds() { return HG.getSetting(index) == value; }
        }, 2000);
    }

    /** In the options, with the music slider in focus: DOWN, and waits until the effects slider has the focus. */
    static void focusEffectsSlider()
    {
        final Object music = HG.currentMenu().getSelectedItem();
        Host.press("DOWN");
        Host.waitFor("the effects slider", new Host.Condition() {
            public boolean holds() {
                Object item = HG.currentMenu().getSelectedItem();
                return item instanceof Slider && item != music;
            }
        }, 2000);
    }

    /** The bytes of record store "hg" + id, as the program wrote them. */
    static byte[] record(int id) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore("hg" + id, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Drops HG's cached settings, as a restart does, so the next getSetting reads record 0. */
    static void dropCachedSettings() throws Exception
    {
        java.lang.reflect.Field f = HG.class.getDeclaredField("settings");
        f.setAccessible(true);
        f.set(null, null);
    }
}
