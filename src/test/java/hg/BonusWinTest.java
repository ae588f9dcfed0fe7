/*
 * Plays bonus level 26 from the level select and checks that winning returns there with a changed
 * score. The units digit drawn on level 26's tile is captured as pixels before and after the
 * level. Each capture waits until levelSelectStill holds: state 3, no animation, and the scroll at
 * its target.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.LevelSelect;
import hg.game.SaveGame;

import java.util.Arrays;

import org.junit.Test;

import host.Host;
import unnamed.HG;

/** Level 26, a bonus level: a collectable lies below the pig's start, the goal at the end of its lane. */
public class BonusWinTest
{
    /** The pixels of the units digit of the score drawn on level 26's tile in the level select. */
    private static int[] scoreDigit()
    {
        int columns = field("columns"), cellWidth = field("cellWidth"), cellHeight = field("cellHeight");
        // Tile 26 sits at column 26 % columns and row 26 / columns; with 5 columns that is column
        // 1, row 5.
        int x1 = 26 % columns * cellWidth + field("gridX") + 72;
        int y1 = 26 / columns * cellHeight + field("gridY") - field("scrollY") + (cellHeight + 90) / 2;
        int[] screen = Host.screen();
        int[] digit = new int[10 * 14];
        for (int y = 0; y < 14; y++)
            System.arraycopy(screen, (y1 - 15 - 7 + y) * 360 + x1 - 5 - 10, digit, y * 10, 10);
        return digit;
    }

    private static int field(String name)
    {
        // Reads a private int of LevelSelect through Host.field.
        return ((Integer) Host.field(LevelSelect.class, name)).intValue();
    }

    private static Host.Condition levelSelectStill()
    {
        return new Host.Condition() {
            public boolean holds() {
                return UserSteps.gameState(3).holds() && field("animState") == 0 && field("scrollY") == field("scrollTarget");
            }
        };
    }

    @Test
    public void bonusLevelWonReturnsToTheLevelSelectWithItsScore() throws Exception
    {
        GameSteps.startToLevelSelect(true);
        UserSteps.moveCursorTo(26);
        Host.waitFor("the level select", levelSelectStill(), 3000);
        int[] before = scoreDigit();
        UserSteps.playLevel(26);

        // the collectable below the start, then the goal
        GameSteps.goTo(2, 0);
        GameSteps.goTo(2, 1);
        // The step onto the cell below the start picks up the collectable.
        assertEquals(1, GameData.charges);
        GameSteps.goTo(1, 1);
        GameSteps.goTo(1, 17);
        GameSteps.waitWon();
        assertEquals(1, SaveGame.getProgress(26));

        // SELECT is only sent once the result box has had 400 ms to slide in.
        Host.waitFor("the result box to slide in", new Host.Condition() { public boolean holds() { return HG.totalTime - GameData.stateStartTime >= 400; } }, 2000);
        Host.press("SELECT");
        Host.waitFor("the level select", levelSelectStill(), 5000);
        assertEquals(26, field("cursor"));
        // A changed pixel block shows that the tile now draws the new score.
        assertFalse(Arrays.equals(before, scoreDigit()));
    }
}
