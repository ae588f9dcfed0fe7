/*
 * Starts the program with a descriptor that adds a link item, then checks it on the main menu: a
 * ButtonLink at index 3 with its text, its icon's colour on screen, and a platform request for its
 * link when selected.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.menu.item.Button;
import hg.util.ad.ButtonLink;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class LinkItemTest
{
    @Test
    public void descriptorLinkItemShowsWithItsIconAndOpensItsLink() throws Exception
    {
        // menu-item-0: string 100 "Games portal", http://localhost/portal, prio 3, icon mg/link.png
        Host.start("src/test/resources/links.jad");
        MoreGamesTest.toMainMenu();
        assertTrue(HG.currentMenu().getItem(3) instanceof ButtonLink);
        assertEquals("Games portal", ((Button) HG.currentMenu().getItem(3)).text);

        // the icon's orange shows on the menu
        int[] rgb = Host.screen();
        boolean icon = false;
        // Masks off alpha and looks for the icon's exact orange; a single matching pixel is
        // enough.
        for (int i = 0; i < rgb.length; i++)
            icon |= (rgb[i] & 0xFFFFFF) == 0xE67828;
        assertTrue(icon);

        // Three DOWN presses move the selection from the first item to the link at index 3.
        Host.press("DOWN");
        Host.press("DOWN");
        Host.press("DOWN");
        Host.waitFor("the link item selected", MoreGamesTest.selected("Games portal"), 2000);
        Host.press("SELECT");
        Host.waitFor("platformRequest with the link", new Host.Condition() {
            public boolean holds() { return Host.requests.contains("http://localhost/portal"); }
        }, 2000);
    }
}
