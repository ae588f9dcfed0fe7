/*
 * Plays level 7 past its text boxes, then pushes the key right until the gate opens and the key is
 * gone from the map, and pushes the crate until it sinks in the lava. It then walks round to the
 * fragile block and the collectable, checks the charge count, the block breaking and the
 * collectable's removal, and walks on to win the level.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hg.game.GameData;
import hg.game.objects.Collectable;
import hg.game.objects.FragileBlock;
import hg.game.objects.PushItem;
import hg.game.objects.SpecialGate;

import org.junit.Test;

import host.Host;

/**
 * Level 7: the row below the lane holds a key and the gate it opens, a crate next to lava, a
 * fragile floor block and a collectable.
 */
public class TerrainObjectsTest
{
    @Test
    public void keyOpensGateItemSinksInLavaFragileBlockBreaksItemIsCollected() throws Exception
    {
        GameSteps.startLevel(7);
        UserSteps.closeBoxes();

        final SpecialGate gate = (SpecialGate) GameSteps.objectAt(SpecialGate.class, 1, 2, 2);
        final PushItem key = (PushItem) GameSteps.objectAt(PushItem.class, 1, 2, 1);
        final PushItem crate = (PushItem) GameSteps.objectAt(PushItem.class, 1, 2, 3);
        final FragileBlock fragile = (FragileBlock) GameSteps.objectAt(FragileBlock.class, 0, 2, 5);
        GameSteps.goTo(2, 0);
        // tapUntil keeps pressing RIGHT, so the key is pushed one cell per press until the gate
        // reads as open.
        GameSteps.tapUntil("RIGHT", "the gate to open", new Host.Condition() { public boolean holds() { return gate.openState == 1; } });
        Host.waitFor("the key to be used up", new Host.Condition() { public boolean holds() { return !GameData.map.objects.contains(key); } }, 2000);
        GameSteps.goTo(2, 2);
        GameSteps.tapUntil("RIGHT", "the crate to sink in the lava", new Host.Condition() { public boolean holds() { return !GameData.map.objects.contains(crate); } });

        GameSteps.goTo(1, 3);
        GameSteps.goTo(1, 5);
        GameSteps.goTo(2, 5);
        GameSteps.goTo(2, 6);
        // Standing on row 2, column 6, where the collectable lay, the charge count reads 1.
        assertEquals(1, GameData.charges);
        Host.waitFor("the fragile block to break", new Host.Condition() { public boolean holds() { return !GameData.map.objects.contains(fragile); } }, 2000);
        // objectAt gives null, so no Collectable is left on that cell.
        assertNull(GameSteps.objectAt(Collectable.class, 1, 2, 6));
        // Walks on to lane cell 8, then blocks until the level counts as won.
        GameSteps.goTo(1, 8);
        GameSteps.waitWon();
    }
}
