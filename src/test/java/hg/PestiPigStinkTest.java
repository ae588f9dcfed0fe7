package hg;

import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.Enemy;
import hg.game.objects.Movable;
import hg.game.objects.PestStink;
import hg.game.objects.PestiPig;
import hg.game.view.FreeCameraImpr;

import org.junit.Test;

import host.Host;

/**
 * Level 12: the PestiPig's lane is the lowest; column 1 of the wall below it is open to the
 * devil's pen, whose patrol passes the cell below the gap.
 */
public class PestiPigStinkTest
{
    @Test
    public void stinkCloudInfectsAnEnemyThePlayerThenSteers() throws Exception
    {
        UserSteps.startWithSoundOn();
        PlaySteps.allLevelsFinished();
        UserSteps.openLevelSelect();
        UserSteps.playLevel(12);
        UserSteps.closeBoxes();
        final PestiPig pig = (PestiPig) PlaySteps.controlled();
        PlaySteps.walkToColumn("RIGHT", pig, 1);
        for (int i = 0; i < 6 && pig.position.row < 4; i++)
            PlaySteps.pressAndSettle("DOWN", pig);
        assertTrue(pig.position.equalsAt(1, 4, 1));

        // SELECT: after 500 ms a stink cloud stays on the pig's cell
        Host.press("SELECT");
        Host.waitFor("the cloud", new Host.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameData.map.objects.size(); i++)
                    if (GameData.map.objects.elementAt(i) instanceof PestStink)
                        return true;
                return false;
            }
        }, 2000);
        // out of the devil's way; when it walks into the cloud the camera takes it over
        for (int i = 0; i < 4 && pig.position.row > 3; i++)
            PlaySteps.pressAndSettle("UP", pig);
        Host.waitFor("the infected devil", new Host.Condition() { public boolean holds() { return PlaySteps.controlled() instanceof Enemy; } }, 15000);
        final Movable devil = PlaySteps.controlled();
        assertTrue(GameData.map.figures.contains(devil));

        // the player steers it
        int column = devil.position.column;
        PlaySteps.pressAndSettle(column > 0 ? "LEFT" : "RIGHT", devil);
        PlaySteps.pressAndSettle(column > 0 ? "LEFT" : "RIGHT", devil);
        assertTrue(devil.position.column != column);

        // SELECT cures it and hands the view to the free camera
        Host.press("SELECT");
        Host.waitFor("the free camera", new Host.Condition() { public boolean holds() { return GameData.camera instanceof FreeCameraImpr; } }, 2000);
        Host.waitFor("the devil to leave the pigs", new Host.Condition() { public boolean holds() { return !GameData.map.figures.contains(devil); } }, 2000);
    }
}
