package hg;

import static org.junit.Assert.assertEquals;

import hg.game.objects.Door;
import hg.game.objects.Lever;

import org.junit.Test;

import host.Host;

/** Level 1: a red lever and its door, then a blue weight button and its door, in the station row above the pig's lane. */
public class LeverButtonDoorTest
{
    @Test
    public void leverAndButtonOpenTheirDoors() throws Exception
    {
        GameSteps.startLevel(1);

        final Lever lever = (Lever) GameSteps.objectAt(Lever.class, 1, 0, 1);
        final Door red = (Door) GameSteps.objectAt(Door.class, 1, 0, 2);
        final Door blue = (Door) GameSteps.objectAt(Door.class, 1, 0, 4);
        GameSteps.goTo(1, 1);
        GameSteps.tapUntil("UP", "the lever to switch on", new Host.Condition() { public boolean holds() { return lever.state == 2; } });
        Host.waitFor("the red door to open", new Host.Condition() { public boolean holds() { return red.openState == 1 && red.getBlocking(null) == 0; } }, 2000);
        assertEquals(0, blue.openState);

        // the blue door stays open only while the pig stands on the button
        GameSteps.goTo(1, 3);
        GameSteps.goTo(0, 3);
        Host.waitFor("the blue door to open", new Host.Condition() { public boolean holds() { return blue.openState == 1; } }, 2000);
        GameSteps.goTo(1, 3);
        Host.waitFor("the blue door to close", new Host.Condition() { public boolean holds() { return blue.openState == 0; } }, 2000);
    }
}
