/*
 * Drives the hunger pig on level 3 to lift a push item and put it down again. Once the opening
 * camera move is skipped, the pig walks under the item and faces it, and SELECT picks it up: the
 * item leaves the map's objects and the pig's state becomes 2. Turning right and pressing SELECT
 * again sets the state back to 0 and puts the item on the map in the cell to the pig's right.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.HungerPig;
import hg.game.objects.Movable;
import hg.game.objects.PushItem;
import hg.game.view.CharacterCamera;

import org.junit.Test;

import host.Host;

public class HungerPigLiftTest
{
    /**
     * Holds only when the facing field equals dir and moveState is 0, so the test waits until the
     * turn has ended.
     */
    static Host.Condition facing(final Movable m, final int dir)
    {
        return new Host.Condition() { public boolean holds() { return PlaySteps.intField(m, "facing") == dir && m.moveState == 0; } };
    }

    /**
     * Reads the pig's state field by reflection; the test waits for 2 while carrying and 0 after
     * setting down.
     */
    static Host.Condition pigState(final Movable m, final int state)
    {
        return new Host.Condition() { public boolean holds() { return PlaySteps.intField(m, "state") == state; } };
    }

    @Test
    public void liftsTheItemInFrontAndSetsItDown() throws Exception
    {
        UserSteps.startWithSoundOn();
        UserSteps.openLevelSelect();
        UserSteps.playLevel(3);
        UserSteps.closeBoxes();
        // level 3 opens with a camera move; the right soft key skips it
        Host.press("SOFT2");
        Host.waitFor("the pig's camera", new Host.Condition() { public boolean holds() { return GameData.camera instanceof CharacterCamera; } }, 2000);
        final HungerPig pig = (HungerPig) PlaySteps.controlled();
        // push item r1 stands in the station row above lane column 3
        PushItem item = null;
        // Checks every map object; if several push items stood on that cell, the last one found
        // would be kept.
        for (int i = 0; i < GameData.map.objects.size(); i++)
            if (GameData.map.objects.elementAt(i) instanceof PushItem && ((PushItem) GameData.map.objects.elementAt(i)).position.equalsAt(1, 0, 3))
                item = (PushItem) GameData.map.objects.elementAt(i);
        assertTrue("push item r1", item != null);

        PlaySteps.walkToColumn("RIGHT", pig, 3);
        // With the item in the cell above, UP is expected to turn the pig toward it (facing 1).
        Host.press("UP");
        Host.waitFor("facing the item", facing(pig, 1), 2000);

        // SELECT lifts it: it leaves the map and the pig carries it
        Host.press("SELECT");
        Host.waitFor("carrying", pigState(pig, 2), 2000);
        assertTrue(pig.isCarrying());
        assertFalse(GameData.map.objects.contains(item));

        // turn right and set it down on the cell in front
        Host.press("RIGHT");
        Host.waitFor("facing right", facing(pig, 2), 2000);
        Host.press("SELECT");
        Host.waitFor("set down", pigState(pig, 0), 2000);
        assertFalse(pig.isCarrying());
        assertTrue(GameData.map.objects.contains(item));
        // Facing right (2), the pig sets the item one column to its right on its own row.
        assertEquals(pig.position.column + 1, item.position.column);
        assertEquals(pig.position.row, item.position.row);
    }
}
