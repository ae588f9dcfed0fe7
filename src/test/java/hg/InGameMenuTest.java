package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.view.FreeCameraImpr;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class InGameMenuTest
{
    @Test
    public void key8OpensTheGameMenuFromTheFreeCameraAndResumeGoesOn() throws Exception
    {
        Host.start(null);
        SaveSteps.toMainMenu();
        SaveSteps.playLevel(1);

        // key 8 in the character camera only goes to the free camera
        Host.press("SOFT2");
        Host.waitFor("the free camera", new Host.Condition() { public boolean holds() { return GameData.camera instanceof FreeCameraImpr; } }, 2000);
        assertNull(HG.currentMenu());

        Host.press("SOFT2");
        Host.waitFor("the game menu", UserSteps.menuShown(11), 3000);
        // no saved game: "Load saved game" is left out
        assertEquals(SaveSteps.text(21) + "|" + SaveSteps.text(22) + "|" + SaveSteps.text(23) + "|" + SaveSteps.text(4)
                + "|" + SaveSteps.text(25) + "|" + SaveSteps.text(26), SaveSteps.buttons());
        // removeItem takes out the item at the index it is given: here "Save and quit"
        HG.currentMenu().removeItem(4);
        assertEquals(SaveSteps.text(21) + "|" + SaveSteps.text(22) + "|" + SaveSteps.text(23) + "|" + SaveSteps.text(4)
                + "|" + SaveSteps.text(26), SaveSteps.buttons());

        Host.chooseItem(SaveSteps.text(21));
        Host.waitFor("the level again", SaveSteps.playing(1), 3000);
        final int time = GameData.time;
        Host.waitFor("the game to run on", new Host.Condition() { public boolean holds() { return GameData.time > time + 200; } }, 2000);
        assertTrue(GameData.camera instanceof FreeCameraImpr);
    }
}
