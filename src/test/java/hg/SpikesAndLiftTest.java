package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.Lever;
import hg.game.objects.PestiPig;
import hg.game.objects.Target;
import hg.game.objects.WarPig;

import org.junit.Test;

import host.Host;
import unnamed.HG;

/**
 * Level 18: the lever stops the spikes next to it; the target raises two wall cells in the
 * machine row (row 4, columns 3 and 4).
 */
public class SpikesAndLiftTest
{
    @Test
    public void leverStopsTheSpikesAndTargetRaisesTheWalls() throws Exception
    {
        GameSteps.startLevel(18);
        final PestiPig pesti = (PestiPig) GameSteps.pig();
        final Lever lever = (Lever) GameSteps.objectAt(Lever.class, 1, 0, 1);
        GameSteps.goTo(1, 1);
        GameSteps.tapUntil("UP", "the lever to switch", new Host.Condition() { public boolean holds() { return lever.state == 2; } });
        // the stopped spikes let the pig stand on them longer than a whole spike cycle (3.5 s)
        GameSteps.goTo(1, 2);
        GameSteps.goTo(0, 2);
        final int since = GameData.time;
        Host.waitFor("a spike cycle to pass", new Host.Condition() { public boolean holds() { return GameData.time - since > 4000; } }, 8000);
        assertEquals(0, HG.getCurrentLevel());
        GameSteps.goTo(1, 2);
        GameSteps.goTo(2, 2);

        // the War pig shoots the target; the two wall cells rise by one layer
        assertEquals(0, GameData.map.getTile(1, 4, 3) & 0x7f);
        Host.press("SOFT1");
        Host.waitFor("the War pig in control", new Host.Condition() { public boolean holds() { return GameSteps.pig() instanceof WarPig; } }, 2000);
        final Target target = (Target) GameSteps.objectAt(Target.class, 1, 0, 5);
        GameSteps.goTo(1, 5);
        GameSteps.tapUntil("UP", "the pig to face the target", new Host.Condition() { public boolean holds() { return GameSteps.facing() == 1; } });
        Host.press("SELECT");
        Host.waitFor("the target to be hit", new Host.Condition() { public boolean holds() { return target.frame == 1; } }, 3000);
        Host.waitFor("the walls to rise", new Host.Condition() {
            public boolean holds() { return (GameData.map.getTile(1, 4, 3) & 0x7f) == 5 && (GameData.map.getTile(1, 4, 4) & 0x7f) == 5; }
        }, 3000);
        assertTrue(GameData.map.objects.contains(pesti));
    }
}
