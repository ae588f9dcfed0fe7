/*
 * Leaves a level twice from the in-game menu. A plain quit must leave no saved game in record 2,
 * no map and the first main-menu button unchanged. Save and quit must write record 2 and change
 * that button to the continue text. Texts are compared through their language ids.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hg.game.GameData;
import hg.menu.item.Button;

import java.io.DataInputStream;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class QuitToMainMenuTest
{
    @Test
    public void quitAndSaveAndQuitReturnToTheMainMenu() throws Exception
    {
        Host.start(null);
        SaveSteps.toMainMenu();

        // quit: back to the main menu, nothing saved
        SaveSteps.playLevel(1);
        SaveSteps.openGameMenu();
        Host.chooseItem(SaveSteps.text(26));
        Host.waitFor("the main menu", UserSteps.menuShown(10), 3000);
        assertNull(SaveSteps.record(2));
        assertNull(GameData.map);
        assertEquals(SaveSteps.text(1), ((Button) HG.currentMenu().getItem(0)).text);

        // save and quit: back to the main menu with the game saved, which it offers to continue
        SaveSteps.playLevel(1);
        SaveSteps.walkTo(1);
        SaveSteps.openGameMenu();
        Host.chooseItem(SaveSteps.text(25));
        Host.waitFor("the main menu", UserSteps.menuShown(10), 3000);
        DataInputStream saved = SaveSteps.record(2);
        // The saved record must start with the int 0x420001, then the byte 1, one byte the test
        // ignores, and the int 1.
        assertEquals(0x420001, saved.readInt());
        assertEquals(1, saved.readByte());
        saved.readByte();
        assertEquals(1, saved.readInt());
        assertNull(GameData.map);
        // Once a save exists, the first button's text switches from text 1 to text 117.
        assertEquals(SaveSteps.text(117), ((Button) HG.currentMenu().getItem(0)).text);
    }
}
