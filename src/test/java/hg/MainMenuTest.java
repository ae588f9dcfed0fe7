/*
 * Drives the main menu with key presses and checks which button holds the selection after each
 * move, including the wrap from the first item to the last, then opens the About screen and
 * returns. Each check waits up to 2000 ms for a condition on the current menu rather than
 * asserting at once.
 */
package hg;

import static org.junit.Assert.assertEquals;

import hg.menu.Menu;
import hg.menu.item.Button;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class MainMenuTest
{
    /**
     * Holds only when a menu is open and its selected item is a Button with exactly this text; no
     * menu or a non-button selection counts as not selected instead of throwing.
     */
    static Host.Condition selected(final String text)
    {
        return new Host.Condition() {
            public boolean holds() {
                Menu m = HG.currentMenu();
                return m != null && m.getSelectedItem() instanceof Button && text.equals(((Button) m.getSelectedItem()).text);
            }
        };
    }

    @Test
    public void moveSelectAndGoBack() throws Exception
    {
        UserSteps.startWithSoundOn();
        Host.waitFor("New game selected", selected("New game"), 2000);

        Host.press("DOWN");
        Host.waitFor("Select level selected", selected("Select level"), 2000);
        Host.press("UP");
        Host.waitFor("New game selected", selected("New game"), 2000);
        // up from the first item wraps to the last
        Host.press("UP");
        Host.waitFor("Exit selected", selected("Exit"), 2000);
        // One more UP from Exit lands on About, so About sits directly above Exit in the list.
        Host.press("UP");
        Host.waitFor("About selected", selected("About"), 2000);

        // the left soft key activates the selected item; the right soft key goes back to it
        Host.press("SOFT1");
        Host.waitFor("the about screen", UserSteps.menuShown(1), 2000);
        Host.press("SOFT2");
        Host.waitFor("the main menu", UserSteps.menuShown(10), 2000);
        Host.waitFor("About selected", selected("About"), 2000);
        // After the return, the private field menuTop is read through Host.field and must still be
        // 0.
        assertEquals(0, ((Byte) Host.field(HG.class, "menuTop")).intValue());
    }
}
