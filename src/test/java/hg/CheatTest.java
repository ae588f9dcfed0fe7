/*
 * Checks the cheat code entered while paused, and the progress reset in the options. It writes
 * progress in which only level 5 has 7 points, pauses with 0, and types 7 9 4 6 3 to open menu 15.
 * It then unlocks all levels and checks both record 1 and LevelSelect.isLocked for all 31 levels.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import hg.game.LevelSelect;

import java.lang.reflect.Method;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class CheatTest
{
    @Test
    public void theCodeWhilePausedUnlocksEveryLevelAndOptionsResetTheProgress() throws Exception
    {
        UserSteps.startWithSoundOn();
        // A player who has finished level 5 with 7 points.
        int[] played = new int[31];
        java.util.Arrays.fill(played, -1);
        played[5] = 7;
        PlaySteps.writeProgress(played);

        Host.press("KEY_NUM0");
        Host.waitFor("the pause", new Host.Condition() { public boolean holds() { return HG.isPaused(); } }, 3000);
        String[] code = { "KEY_NUM7", "KEY_NUM9", "KEY_NUM4", "KEY_NUM6", "KEY_NUM3" };
        for (int i = 0; i < code.length; i++)
            Host.press(code[i]);
        Host.waitFor("the cheat menu", UserSteps.menuShown(15), 3000);

        Host.chooseItem("Unlock all levels");
        // Waits until the byte of level 30, the last of 31 bytes from offset 8, turns from -1 to
        // 0.
        Host.waitFor("the progress record", new Host.Condition() {
            public boolean holds() {
                try { return UserSteps.record(1)[8 + 30] == 0; } catch (Exception e) { return false; }
            }
        }, 3000);
        byte[] record = UserSteps.record(1);
        for (int i = 0; i < 31; i++)
            assertEquals("level " + i, i == 5 ? 7 : 0, record[8 + i]);
        // isLocked is a private static method taking an int, so it is invoked with a null
        // receiver.
        Method isLocked = LevelSelect.class.getDeclaredMethod("isLocked", new Class[] { int.class });
        isLocked.setAccessible(true);
        for (int i = 0; i < 31; i++)
            assertFalse("level " + i + " locked", ((Boolean) isLocked.invoke(null, new Object[] { new Integer(i) })).booleanValue());

        Host.chooseItem("Back");
        Host.waitFor("the main menu", UserSteps.menuShown(10), 3000);
        Host.chooseItem("Options");
        Host.waitFor("the options", UserSteps.menuShown(18), 3000);
        Host.chooseItem("Reset progress");
        Host.waitFor("the reset dialog", UserSteps.menuShown(17), 3000);
        Host.chooseItem("Reset");
        Host.waitFor("the options again", UserSteps.menuShown(18), 3000);
        // After the reset, level 5's 7 points read as 0.
        assertEquals("the points of level 5", 0, UserSteps.record(1)[8 + 5]);
    }
}
