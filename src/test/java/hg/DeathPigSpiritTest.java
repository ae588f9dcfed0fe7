package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.DeathPig;

import org.junit.Test;

import host.Host;

/** Level 16: the DeathPig starts in a cage; its terrain row below holds building block 20 in column 1. */
public class DeathPigSpiritTest
{
    static Host.Condition spirit(final DeathPig pig, final boolean on)
    {
        return new Host.Condition() { public boolean holds() { return pig.isActive() == on && PlaySteps.intField(pig, "state") != 1 && PlaySteps.intField(pig, "state") != 3; } };
    }

    @Test
    public void spiritLeavesTheCageAndClimbsTheBuilding() throws Exception
    {
        UserSteps.startWithSoundOn();
        PlaySteps.allLevelsFinished();
        UserSteps.openLevelSelect();
        UserSteps.playLevel(16);
        UserSteps.closeBoxes();
        final DeathPig pig = (DeathPig) PlaySteps.controlled();
        assertTrue(pig == GameData.deathPig);
        // caged: the keys do not move it
        PlaySteps.pressAndSettle("DOWN", pig);
        assertTrue(pig.position.equalsAt(1, 1, 0));

        // SELECT: spirit mode after the 500 ms turn; the spirit walks out of the cage
        Host.press("SELECT");
        Host.waitFor("spirit mode", spirit(pig, true), 2000);
        PlaySteps.pressAndSettle("DOWN", pig);
        assertTrue(pig.position.equalsAt(1, 2, 0));
        // only the spirit enters the building
        PlaySteps.walkToColumn("RIGHT", pig, 1);
        assertTrue(pig.position.equalsAt(1, 2, 1));
        // on the building SELECT keeps the spirit
        Host.press("SELECT");
        Host.sleep(700);
        assertTrue(pig.isActive());
        PlaySteps.walkToColumn("RIGHT", pig, 2);

        // SELECT again: back to the body, which the building blocks
        Host.press("SELECT");
        Host.waitFor("normal mode", spirit(pig, false), 2000);
        for (int i = 0; i < 3; i++)
            PlaySteps.pressAndSettle("LEFT", pig);
        assertEquals(4, PlaySteps.intField(pig, "facing"));
        assertTrue(pig.position.equalsAt(1, 2, 2));
        assertFalse(pig.isActive());
    }
}
