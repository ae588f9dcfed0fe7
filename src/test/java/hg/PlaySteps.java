package hg;

import hg.game.GameData;
import hg.game.objects.Movable;
import hg.game.view.CharacterCamera;

import javax.microedition.rms.RecordStore;

import host.Host;

/** The level progress a player has, and steps and readings of the pig tests. */
final class PlaySteps
{
    /**
     * Writes the level progress record (store "hg1") as the game writes it: a 4-byte store
     * header, 0x42FF01, then one signed byte per level, -1 for a level never finished.
     */
    static void writeProgress(int[] progress) throws Exception
    {
        byte[] b = new byte[8 + 31];
        b[1] = 1;
        b[3] = (byte) b.length;
        b[5] = 0x42;
        b[6] = (byte) 0xFF;
        b[7] = 1;
        for (int i = 0; i < 31; i++)
            b[8 + i] = (byte) progress[i];
        RecordStore rs = RecordStore.openRecordStore("hg1", true);
        try {
            rs.addRecord(b, 0, b.length);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Progress of a player who has finished every level with no items. */
    static void allLevelsFinished() throws Exception
    {
        int[] p = new int[31];
        p[0] = -1;
        writeProgress(p);
    }


    /** The figure the character camera steers, or null in another camera. */
    static Movable controlled()
    {
        return GameData.camera instanceof CharacterCamera ? ((CharacterCamera) GameData.camera).figure : null;
    }

    /** The text lines of the level select's or the game's single box, joined by spaces. */
    static String boxText() throws Exception
    {
        java.lang.reflect.Field f = hg.game.Smartbox.class.getDeclaredField("items");
        f.setAccessible(true);
        java.util.Vector items = (java.util.Vector) f.get(GameData.box);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++)
            sb.append(i == 0 ? "" : " ").append(items.elementAt(i));
        return sb.toString();
    }

    /** Presses a key and waits until the figure has finished the turn or step it started. */
    static void pressAndSettle(String key, final Movable m)
    {
        Host.press(key);
        Host.Condition still = new Host.Condition() { public boolean holds() { return m.moveState == 0; } };
        Host.waitFor("the figure to stop", still, 2000);
        Host.sleep(120);
        Host.waitFor("the figure to stop", still, 2000);
    }

    /** Presses a direction key until the figure stands in the column. */
    static void walkToColumn(String key, Movable m, int column)
    {
        for (int i = 0; i < 20 && m.position.column != column; i++)
            pressAndSettle(key, m);
        if (m.position.column != column)
            throw new AssertionError("figure in column " + m.position.column + ", not " + column);
    }

    /** Reads an instance field of an object of the program, private and inherited ones too. */
    static int intField(Object o, String name)
    {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return ((Number) f.get(o)).intValue();
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    /** Counts the pixels of the colour (RGB) in a rectangle of the screen. */
    static int count(int[] rgb, int x0, int y0, int x1, int y1, int colour)
    {
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if ((rgb[y * 360 + x] & 0xFFFFFF) == (colour & 0xFFFFFF))
                    n++;
        return n;
    }
}
