package hg;

import static org.junit.Assert.assertEquals;

import hg.game.BoxHandler;
import hg.game.GameData;
import hg.game.objects.Placeable;
import hg.menu.item.Button;

import java.io.DataInputStream;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class CheckpointTest
{
    /** Walks the pig to the goal at the end of its lane and waits for the result screen. */
    static void win()
    {
        final int goal = GameData.map.width - 1;
        for (int i = 0; i < 10 && SaveSteps.pig().position.column != goal; i++) {
            SaveSteps.inControl();
            Host.holdUntil("RIGHT", "the goal or a text box", new Host.Condition() {
                public boolean holds() { return SaveSteps.pig().position.column == goal || BoxHandler.hasBoxes(); }
            }, 5000);
        }
        GameSteps.waitWon();
        // the result screen takes keys once its box has slid in, 400 ms after it opened
        Host.waitFor("the result box", new Host.Condition() { public boolean holds() { return HG.totalTime - GameData.stateStartTime >= 450; } }, 2000);
    }

    static int savedLevel() throws Exception
    {
        DataInputStream saved = SaveSteps.record(2);
        assertEquals(0x427A01, saved.readInt());
        return saved.readInt();
    }

    @Test
    public void selectOnTheResultScreenSavesTheNextLevelForContinue() throws Exception
    {
        Host.start(null);
        SaveSteps.toMainMenu();
        SaveSteps.playLevel(2);

        // SELECT on the result screen: the next level is saved when it starts
        win();
        Host.press("SELECT");
        Host.waitFor("level 3", SaveSteps.playing(3), 8000);
        assertEquals(3, savedLevel());

        // the right soft key goes on without saving
        SaveSteps.inControl();
        win();
        Host.press("SOFT2");
        Host.waitFor("level 4", SaveSteps.playing(4), 8000);
        assertEquals(3, savedLevel());

        SaveSteps.inControl();
        SaveSteps.openGameMenu();
        Host.chooseItem(SaveSteps.text(26));
        Host.waitFor("the main menu", UserSteps.menuShown(10), 3000);
        assertEquals(SaveSteps.text(117), ((Button) HG.currentMenu().getItem(0)).text);
        Host.press("SELECT");
        Host.waitFor("level 3 again", SaveSteps.playing(3), 8000);
        Placeable pig = (Placeable) GameData.map.figures.elementAt(0);
        assertEquals(pig.origin, pig.position);
    }
}
