package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.Cage;
import hg.game.objects.HungerPig;
import hg.game.objects.MovingFigure;
import hg.game.objects.WarPig;
import hg.menu.item.Button;

import java.io.DataInputStream;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class ContinueTest
{
    static String at(MovingFigure f)
    {
        return f.position.layer + "," + f.position.row + "," + f.position.column;
    }

    @Test
    public void continueAfterARestartGivesBackTheSavedLevel() throws Exception
    {
        Host.start(null);
        SaveSteps.toMainMenu();
        GameSteps.unlockAllLevels();
        SaveSteps.playLevel(4);

        // the hunger pig pulls the lever that opens the cage; the war pig in it is then taken
        SaveSteps.walkTo(3);
        // the lever's text boxes stop the game time until they are closed
        SaveSteps.pullLever(3);
        Host.waitFor("the war pig to be free", new Host.Condition() { public boolean holds() { return GameData.map.figures.size() == 2; } }, 3000);
        Host.press("KEY_POUND");
        Host.waitFor("the war pig in control", new Host.Condition() { public boolean holds() { return SaveSteps.pig() instanceof WarPig; } }, 2000);
        String warPig = at(SaveSteps.pig());

        SaveSteps.openGameMenu();
        Host.chooseItem(SaveSteps.text(25));
        Host.waitFor("the main menu", UserSteps.menuShown(10), 3000);
        DataInputStream saved = SaveSteps.record(2);
        assertEquals(0x420001, saved.readInt());
        assertEquals(1, saved.readByte());
        saved.readByte();
        assertEquals(4, saved.readInt());

        // the program is started again; only the record stores remain
        Host.restartApp();
        assertNull(GameData.map);
        SaveSteps.toMainMenu();
        assertEquals(SaveSteps.text(117), ((Button) HG.currentMenu().getItem(0)).text);
        Host.press("SELECT");
        Host.waitFor("the saved level", SaveSteps.playing(4), 10000);

        // the war pig is still in control where it was, the hunger pig by the lever, the cage open
        assertTrue(SaveSteps.pig() instanceof WarPig);
        assertEquals(warPig, at(SaveSteps.pig()));
        assertEquals(2, GameData.map.figures.size());
        assertEquals(1, GameData.focusedFigure);
        MovingFigure hungerPig = (MovingFigure) GameData.map.figures.elementAt(0);
        assertTrue(hungerPig instanceof HungerPig);
        assertEquals("1,1,3", at(hungerPig));
        assertTrue(SaveSteps.fired(SaveSteps.trigger(1, 0, 3)));
        Cage cage = (Cage) SaveSteps.objectFrom(Cage.class, 1, 0, 1);
        java.lang.reflect.Field state = Cage.class.getDeclaredField("state");
        state.setAccessible(true);
        assertEquals(2, state.getInt(cage));
    }
}
