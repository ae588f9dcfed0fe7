package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.Door;
import hg.game.objects.PushItem;
import hg.game.view.ChaseCamera;

import org.junit.Test;

import host.Host;

/**
 * Level 2: a needed crate, a weight button and the door it opens stand side by side in the
 * station row (columns 3, 4, 5).
 */
public class PushItemTest
{
    @Test
    public void crateHoldsTheButtonDownAndComesBackWhenTheDoorClosesOnIt() throws Exception
    {
        GameSteps.startLevel(2);
        final PushItem crate = (PushItem) GameSteps.objectAt(PushItem.class, 1, 0, 3);
        final Door door = (Door) GameSteps.objectAt(Door.class, 1, 0, 5);
        GameSteps.goTo(1, 2);
        GameSteps.goTo(0, 2);

        // pushed onto the button, the crate's weight opens the door
        GameSteps.tapUntil("RIGHT", "the crate on the button", new Host.Condition() { public boolean holds() { return crate.position.column == 4; } });
        Host.waitFor("the door to open", new Host.Condition() { public boolean holds() { return door.openState == 1 && door.getBlocking(null) == 0; } }, 2000);

        // pushed on into the doorway; once nothing weighs on the button the door closes on it
        GameSteps.tapUntil("RIGHT", "the crate in the doorway", new Host.Condition() { public boolean holds() { return crate.position.column == 5; } });
        GameSteps.goTo(1, 4);
        Host.waitFor("the door to close", new Host.Condition() { public boolean holds() { return door.openState == 0; } }, 2000);
        // a needed crate comes back where it started, and the camera shows it
        Host.waitFor("the camera on the crate's start", new Host.Condition() { public boolean holds() { return GameData.camera instanceof ChaseCamera; } }, 3000);
        Host.waitFor("the crate back at its start", new Host.Condition() { public boolean holds() { return crate.position.equalsAt(1, 0, 3) && crate.isIdle() && !crate.isAnimating(); } }, 5000);
        assertTrue(GameData.map.objects.contains(crate));
    }
}
