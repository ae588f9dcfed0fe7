/*
 * Goes from the program's start to the main menu with the sound off, opens the more-games entry,
 * pages to the second game, follows its link and returns to the menu. Progress is judged from menu
 * conditions, sampled screen pixels and the requests the host has recorded, each waited for with a
 * timeout.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.menu.Menu;
import hg.menu.item.Button;
import hg.menu.item.ButtonMG;
import hg.util.moregames.MoreGames;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class MoreGamesTest
{
    /**
     * Waits for the private state field to reach 8, the splash by the wait's label, then answers
     * the sound menu with Sound off. It must run right after Host.start.
     */
    static void toMainMenu()
    {
        Host.waitFor("the splash", new Host.Condition() {
            public boolean holds() { return ((Integer) Host.field(HG.class, "state")).intValue() == 8; }
        }, 10000);
        Host.press("SELECT");
        Host.waitFor("the sound menu", menuShown(16), 5000);
        Host.press("DOWN");
        Host.waitFor("Sound off", selected("Sound off"), 2000);
        Host.press("SELECT");
        Host.waitFor("the main menu", menuShown(10), 5000);
    }

    /**
     * Also requires that no more-games exit is pending, so it does not hold while the more-games
     * screen is still up.
     */
    static Host.Condition menuShown(final int id)
    {
        return new Host.Condition() {
            public boolean holds() {
                Menu m = HG.currentMenu();
                return m != null && m.menuId == id && !MoreGames.isExitPending();
            }
        };
    }

    static Host.Condition selected(final String text)
    {
        return new Host.Condition() {
            public boolean holds() {
                Menu m = HG.currentMenu();
                return m != null && m.getSelectedItem() instanceof Button && text.equals(((Button) m.getSelectedItem()).text);
            }
        };
    }

    /**
     * Reads the host screen as a row-major array 360 pixels wide and drops the alpha byte; for
     * example (180, 40) is index 40 * 360 + 180 = 14580.
     */
    private static int pixel(int x, int y)
    {
        return Host.screen()[y * 360 + x] & 0xFFFFFF;
    }

    @Test
    public void browseTheGamesVisitOneAndGoBack() throws Exception
    {
        Host.start(null);
        toMainMenu();
        // Item 2 must be the more-games button, which is why two DOWN presses from New game reach
        // it.
        assertTrue(HG.currentMenu().getItem(2) instanceof ButtonMG);
        assertEquals("More games", ((Button) HG.currentMenu().getItem(2)).text);

        Host.press("DOWN");
        Host.press("DOWN");
        Host.waitFor("More games selected", selected("More games"), 2000);
        Host.press("SELECT");
        Host.waitFor("the more-games screen", new Host.Condition() {
            public boolean holds() { return MoreGames.isExitPending(); }
        }, 2000);
        // the picture of game 1 (mg/game1.png) at the top
        assertEquals(0xE6B446, pixel(180, 40));

        Host.press("RIGHT");
        // A new colour at the same sample point shows that RIGHT paged to the next game's picture.
        Host.waitFor("the picture of game 2", new Host.Condition() { public boolean holds() { return pixel(180, 40) == 0x5A8CDC; } }, 2000);

        Host.press("SOFT1");
        Host.waitFor("the link of game 2", new Host.Condition() {
            public boolean holds() { return Host.requests.contains("http://localhost/games/2"); }
        }, 2000);

        Host.press("SOFT2");
        Host.waitFor("the main menu again", menuShown(10), 2000);
    }
}
