package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import hg.game.GameData;
import hg.game.objects.Cage;
import hg.game.objects.Lever;
import hg.game.objects.WarPig;

import org.junit.Test;

import host.Host;

/** Level 4: the War pig waits in a cage that the red lever opens; its goal is the next cell. */
public class CageTest
{
    @Test
    public void leverOpensTheCageAndTheFreedPigCanBeSteered() throws Exception
    {
        GameSteps.startLevel(4);
        final WarPig warPig = (WarPig) GameSteps.objectAt(WarPig.class, 1, 0, 1);
        final Cage cage = (Cage) GameSteps.objectAt(Cage.class, 1, 0, 1);
        assertFalse(GameData.map.figures.contains(warPig));

        GameSteps.goTo(1, 3);
        final Lever lever = (Lever) GameSteps.objectAt(Lever.class, 1, 0, 3);
        GameSteps.tapUntil("UP", "the lever to switch", new Host.Condition() { public boolean holds() { return lever.state == 2; } });
        UserSteps.closeBoxes();
        Host.waitFor("the caged pig to be freed", new Host.Condition() { public boolean holds() { return GameData.map.figures.contains(warPig); } }, 2000);
        assertEquals(0, cage.getBlocking(null));

        // the left soft key switches to the freed pig, which walks out onto its goal
        Host.press("SOFT1");
        Host.waitFor("the freed pig in control", new Host.Condition() { public boolean holds() { return GameSteps.pig() == warPig; } }, 2000);
        GameSteps.goTo(0, 2);
        Host.press("SOFT1");
        GameSteps.goTo(1, 10);
        GameSteps.waitWon();
        assertEquals(2, GameData.map.figures.size());
    }
}
