/*
 * Unlocks all levels, plays level 5 as the War pig and finds the target by scanning the map's
 * objects, checking its place and unhit frame. It walks the pig to column 7, turns it up and
 * fires, then waits first for a bullet object on the map and then for the target's frame to become
 * 1.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.BulletWeapon;
import hg.game.objects.Target;
import hg.game.objects.WarPig;

import org.junit.Test;

import host.Host;

/** Level 5: the target stands in the station row above column 7 of the WarPig's lane. */
public class WarPigShootTest
{
    @Test
    public void shotHitsTheTarget() throws Exception
    {
        UserSteps.startWithSoundOn();
        PlaySteps.allLevelsFinished();
        UserSteps.openLevelSelect();
        UserSteps.playLevel(5);
        UserSteps.closeBoxes();
        final WarPig pig = (WarPig) PlaySteps.controlled();
        Target target = null;
        // The last Target in the list is kept; with none, target stays null and the next line
        // throws.
        for (int i = 0; i < GameData.map.objects.size(); i++)
            if (GameData.map.objects.elementAt(i) instanceof Target)
                target = (Target) GameData.map.objects.elementAt(i);
        assertTrue(target.position.equalsAt(1, 0, 7));
        assertEquals(0, target.frame);

        PlaySteps.walkToColumn("RIGHT", pig, 2);
        // Reaching column 2 opens another text box, which must be closed before walking on.
        UserSteps.closeBoxes();
        PlaySteps.walkToColumn("RIGHT", pig, 7);
        PlaySteps.pressAndSettle("UP", pig);
        assertEquals(1, PlaySteps.intField(pig, "facing"));

        // SELECT: after 200 ms the pig fires a bullet up, which hits the target
        Host.press("SELECT");
        // The bullet counts as fired once any BulletWeapon is among the map's objects.
        Host.waitFor("the bullet", new Host.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameData.map.objects.size(); i++)
                    if (GameData.map.objects.elementAt(i) instanceof BulletWeapon)
                        return true;
                return false;
            }
        }, 2000);
        // A final copy of target, since the anonymous Condition can only read final locals.
        final Target hit = target;
        Host.waitFor("the hit", new Host.Condition() { public boolean holds() { return hit.frame == 1; } }, 2000);
    }
}
