package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hg.game.BoxHandler;
import hg.game.GameData;
import hg.game.Smartbox;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import host.Host;

/**
 * Level 1: the trigger on the pig's start cell queues four text boxes (texts 131 to 134; the
 * third one is longer than the box).
 */
public class TextBoxTest
{
    private static Vector boxes()
    {
        return (Vector) Host.field(BoxHandler.class, "boxes");
    }

    private static Host.Condition boxCount(final int n)
    {
        return new Host.Condition() { public boolean holds() { return boxes().size() == n; } };
    }

    /** The growing text of the box at the head of the queue. */
    private static Object headText() throws Exception
    {
        Field items = Smartbox.class.getDeclaredField("items");
        items.setAccessible(true);
        return ((Vector) items.get(boxes().elementAt(0))).elementAt(0);
    }

    private static boolean finished(Object growString) throws Exception
    {
        Field f = growString.getClass().getDeclaredField("finished");
        f.setAccessible(true);
        return f.getBoolean(growString);
    }

    private static String text(Object growString) throws Exception
    {
        Field f = growString.getClass().getDeclaredField("lines");
        f.setAccessible(true);
        String[] lines = (String[]) f.get(growString);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
            text.append(i > 0 ? " " : "").append(lines[i].trim());
        return text.toString();
    }

    private static int scrollY() throws Exception
    {
        Field f = Smartbox.class.getDeclaredField("scrollY");
        f.setAccessible(true);
        return f.getInt(boxes().elementAt(0));
    }

    @Test
    public void boxesTypeOutAndKeysFinishDismissAndScrollThem() throws Exception
    {
        GameSteps.startLevel(1);
        Host.waitFor("four boxes", boxCount(4), 3000);
        final int time = GameData.time;
        // the first text types itself out
        final Object first = headText();
        assertEquals("Hello! This is the Hunger pig.", text(first));
        Host.waitFor("the first text to be typed out", new Host.Condition() {
            public boolean holds() { try { return finished(first); } catch (Exception e) { throw new RuntimeException(e); } }
        }, 3000);
        // select on a finished text dismisses it
        Host.press("SELECT");
        Host.waitFor("three boxes", boxCount(3), 2000);
        // select while the next one is typing shows all of it at once
        Object second = headText();
        assertFalse(finished(second));
        Host.press("SELECT");
        assertTrue(finished(second));
        assertEquals(3, boxes().size());
        // the left soft key dismisses one box
        Host.press("SOFT1");
        Host.waitFor("two boxes", boxCount(2), 2000);

        // down and up scroll the long third text
        Host.press("DOWN");
        Host.waitFor("the text to scroll down", new Host.Condition() {
            public boolean holds() { try { return scrollY() > 0; } catch (Exception e) { throw new RuntimeException(e); } }
        }, 2000);
        Host.press("UP");
        Host.press("UP");
        Host.waitFor("the text to scroll back up", new Host.Condition() {
            public boolean holds() { try { return scrollY() == 0; } catch (Exception e) { throw new RuntimeException(e); } }
        }, 2000);

        // game time stood still while boxes were open; the right soft key dismisses all of them
        assertEquals(time, GameData.time);
        Host.press("SOFT2");
        Host.waitFor("no boxes", boxCount(0), 2000);
        Host.waitFor("the game to go on", new Host.Condition() { public boolean holds() { return GameData.time > time; } }, 2000);
    }
}
