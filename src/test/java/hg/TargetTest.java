/*
 * Starts level 5, walks the pig under the target and turns it to face up, then shoots and waits
 * first for the target to show its hit frame and then for the platform to leave where it started.
 */
package hg;

import static org.junit.Assert.assertEquals;

import hg.game.map.Position;
import hg.game.objects.Platform;
import hg.game.objects.Target;

import org.junit.Test;

import host.Host;

/** Level 5: a target in the station row above column 7 of the War pig's lane starts a platform. */
public class TargetTest
{
    @Test
    public void shotTargetStartsThePlatform() throws Exception
    {
        GameSteps.startLevel(5);
        final Target target = (Target) GameSteps.objectAt(Target.class, 1, 0, 7);
        final Platform platform = (Platform) GameSteps.objectAt(Platform.class, 0, 3, 3);
        final Position start = new Position(platform.position);
        GameSteps.goTo(1, 7);
        GameSteps.tapUntil("UP", "the pig to face the target", new Host.Condition() { public boolean holds() { return GameSteps.facing() == 1; } });
        // The target shows frame 0 before the shot, so a later frame of 1 can only come from it.
        assertEquals(0, target.frame);

        Host.press("SELECT");
        Host.waitFor("the target to be hit", new Host.Condition() { public boolean holds() { return target.frame == 1; } }, 3000);
        // Checked only after the hit, with a longer wait, so the platform's move is tied to the
        // shot.
        Host.waitFor("the platform to move", new Host.Condition() { public boolean holds() { return !platform.position.equals(start); } }, 5000);
    }
}
