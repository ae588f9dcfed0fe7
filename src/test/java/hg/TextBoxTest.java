package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.Smartbox;
import hg.game.SmartboxGrowString;

import org.junit.Test;

import host.Host;

/**
 * Level 1: the trigger on the pig's start cell queues four text boxes (texts 131 to 134; the
 * third one is longer than its box).
 */
public class TextBoxTest
{
    private static Host.Condition boxCount(final int n)
    {
        return new Host.Condition() { public boolean holds() { return GameSteps.textBoxes().size() == n; } };
    }

    private static boolean finished(SmartboxGrowString text)
    {
        return ((Boolean) GameSteps.field(SmartboxGrowString.class, "finished", text)).booleanValue();
    }

    private static int scrollY()
    {
        return ((Integer) GameSteps.field(Smartbox.class, "scrollY", GameSteps.textBoxes().elementAt(0))).intValue();
    }

    @Test
    public void boxesTypeOutAndKeysFinishDismissAndScrollThem() throws Exception
    {
        GameSteps.startLevel(1);
        Host.waitFor("four boxes", boxCount(4), 3000);
        final int time = GameData.time;

        // the first text types itself out
        assertEquals("Hello! This is the Hunger pig.", GameSteps.typedText(0));
        final SmartboxGrowString first = GameSteps.growString(0);
        Host.waitFor("the first text to be typed out", new Host.Condition() { public boolean holds() { return finished(first); } }, 3000);
        // select on a finished text dismisses it
        Host.press("SELECT");
        Host.waitFor("three boxes", boxCount(3), 2000);
        // select while the next one is typing shows all of it at once
        SmartboxGrowString second = GameSteps.growString(0);
        assertFalse(finished(second));
        Host.press("SELECT");
        assertTrue(finished(second));
        assertEquals(3, GameSteps.textBoxes().size());
        // the left soft key dismisses one box
        Host.press("SOFT1");
        Host.waitFor("two boxes", boxCount(2), 2000);

        // down and up scroll the long third text
        Host.press("DOWN");
        Host.waitFor("the text to scroll down", new Host.Condition() { public boolean holds() { return scrollY() > 0; } }, 2000);
        Host.press("UP");
        Host.press("UP");
        Host.waitFor("the text to scroll back up", new Host.Condition() { public boolean holds() { return scrollY() == 0; } }, 2000);

        // game time stood still while boxes were open; the right soft key dismisses all of them
        assertEquals(time, GameData.time);
        Host.press("SOFT2");
        Host.waitFor("no boxes", boxCount(0), 2000);
        Host.waitFor("the game to go on", new Host.Condition() { public boolean holds() { return GameData.time > time; } }, 2000);
    }
}
