package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.PestiPig;

import org.junit.Test;

import host.Host;
import unnamed.HG;

/** Level 18: spikes in the station row strike every few seconds. */
public class LoseTest
{
    /** Walks the Pesti pig onto the spikes and waits there until they strike. */
    private static void loseThePig()
    {
        GameSteps.goTo(1, 2);
        GameSteps.goTo(0, 2);
        GameSteps.waitState(2, 5000);
    }

    @Test
    public void spikesKillAPigThenRetryOrGoToTheMainMenu() throws Exception
    {
        GameSteps.startLevel(18);
        final PestiPig pig = (PestiPig) GameSteps.pig();
        loseThePig();
        Host.waitFor("the pig to leave the map", new Host.Condition() { public boolean holds() { return !GameData.map.objects.contains(pig); } }, 2000);
        // the box slides in 1000 ms after the loss, over 500 ms
        Host.waitFor("the lost box", new Host.Condition() { public boolean holds() { return HG.totalTime - GameData.stateStartTime > 1500; } }, 3000);
        assertNotNull(GameData.box);
        assertTrue(GameSteps.boxText(GameData.box).startsWith("The Pesti pig is lost!"));

        // select: the level starts again
        Host.press("SELECT");
        Host.waitFor("the level again", new Host.Condition() {
            public boolean holds() { return UserSteps.gameState(0).holds() && GameData.camera != null && GameData.map.objects.contains(GameSteps.pig()) && GameSteps.pig() != pig; }
        }, 8000);
        assertEquals(18, GameData.level);
        assertEquals(2, GameSteps.pig().position.row);
        assertEquals(0, GameSteps.pig().position.column);

        // right soft key: the main menu
        loseThePig();
        Host.waitFor("keys to be taken", new Host.Condition() { public boolean holds() { return HG.totalTime - GameData.stateStartTime >= 450; } }, 2000);
        Host.press("SOFT2");
        Host.waitFor("the main menu", UserSteps.menuShown(10), 5000);
    }
}
