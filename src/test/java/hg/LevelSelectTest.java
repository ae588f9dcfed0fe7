package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;

import org.junit.Test;

import host.Host;

public class LevelSelectTest
{
    static final Host.Condition BOX_OPEN = new Host.Condition() { public boolean holds() { return GameData.box != null; } };
    static final Host.Condition BOX_CLOSED = new Host.Condition() { public boolean holds() { return GameData.box == null; } };

    /** Waits until the key just pressed has moved the cursor to the level. */
    private static void waitCursor(final int level)
    {
        Host.waitFor("the cursor at " + level, new Host.Condition() { public boolean holds() { return UserSteps.cursor() == level; } }, 2000);
    }

    @Test
    public void moveCursorLockedBoxesBackAndStart() throws Exception
    {
        UserSteps.startWithSoundOn();
        // a player who finished levels 1 to 5 with 30 items each: 150 in all
        int[] progress = new int[31];
        for (int i = 0; i < 31; i++)
            progress[i] = i >= 1 && i <= 5 ? 30 : -1;
        PlaySteps.writeProgress(progress);

        UserSteps.openLevelSelect();
        // the cursor starts on the level after the last finished one
        assertEquals(6, UserSteps.cursor());
        Host.press("RIGHT");
        waitCursor(7);
        Host.press("DOWN");
        waitCursor(11);
        Host.press("UP");
        waitCursor(7);
        Host.press("LEFT");
        waitCursor(6);

        // level 9 has four unfinished levels before it (0, 6, 7, 8): locked, its box tells why
        UserSteps.moveCursorTo(9);
        Host.press("SELECT");
        Host.waitFor("the locked box", BOX_OPEN, 2000);
        assertTrue(PlaySteps.boxText(), PlaySteps.boxText().startsWith("This level is locked"));
        assertTrue("box frame on screen", PlaySteps.count(Host.screen(), 0, 240, 360, 480, 0xF2E6C8) > 500);
        Host.press("SELECT");
        Host.waitFor("the box to close", BOX_CLOSED, 2000);

        // bonus level 28 costs 200 of the 150 collected
        UserSteps.moveCursorTo(28);
        Host.press("SELECT");
        Host.waitFor("the cost box", BOX_OPEN, 2000);
        assertTrue(PlaySteps.boxText(), PlaySteps.boxText().endsWith(" 150/200"));
        Host.press("SOFT2");
        Host.waitFor("the box to close", BOX_CLOSED, 2000);

        // back leaves to the main menu
        Host.press("SOFT2");
        Host.waitFor("the main menu", UserSteps.menuShown(10), 3000);

        // bonus level 27 costs 150: open, and it starts
        UserSteps.openLevelSelect();
        assertEquals(28, UserSteps.cursor());
        UserSteps.playLevel(27);
        assertEquals(27, GameData.level);
    }
}
