/*
 * Walks the help pages from the main menu. Right and Left step between the page menus 2 to 4, and
 * the right soft key leaves help.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.MenuControls;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class HelpPagesTest
{
    @Test
    public void openPageLeftAndRightAndGoBack() throws Exception
    {
        UserSteps.startWithSoundOn();
        Host.chooseItem("Help");
        Host.waitFor("the first help page", UserSteps.menuShown(2), 2000);
        assertTrue(HG.currentMenu() instanceof MenuControls);
        assertEquals("Controls", HG.currentMenu().getTitle());

        // Each key waits for the next menu id, so a press that did nothing fails within two
        // seconds.
        Host.press("RIGHT");
        Host.waitFor("page 2", UserSteps.menuShown(3), 2000);
        Host.press("RIGHT");
        Host.waitFor("page 3", UserSteps.menuShown(4), 2000);
        Host.press("LEFT");
        Host.waitFor("page 2 again", UserSteps.menuShown(3), 2000);
        assertEquals("Looking around", HG.currentMenu().getTitle());

        // Leaving help returns to the main menu with the cursor still on Help, the item the user
        // came from.
        Host.press("SOFT2");
        Host.waitFor("the main menu", UserSteps.menuShown(10), 2000);
        Host.waitFor("Help selected", MainMenuTest.selected("Help"), 2000);
    }
}
