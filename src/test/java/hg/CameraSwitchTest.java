package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.HungerPig;
import hg.game.objects.Movable;
import hg.game.objects.WarPig;
import hg.game.view.Camera;
import hg.game.view.CharacterCamera;
import hg.game.view.ChaseCamera;
import hg.game.view.FreeCameraImpr;

import org.junit.Test;

import host.Host;

/** Level 8: the WarPig's lane 1 runs under the yellow target (column 2), the HungerPig's lane 2 below it. */
public class CameraSwitchTest
{
    static Host.Condition camera(final Class kind)
    {
        return new Host.Condition() { public boolean holds() { return kind.isInstance(GameData.camera); } };
    }

    static Host.Condition steering(final Class kind)
    {
        return new Host.Condition() { public boolean holds() { return kind.isInstance(PlaySteps.controlled()); } };
    }

    /** The pig's camera has ended its 500 ms ease. */
    static Host.Condition eased(final Camera c)
    {
        return new Host.Condition() { public boolean holds() { return GameData.time - PlaySteps.intField(c, "startTime") >= 500; } };
    }

    @Test
    public void freeCameraPigsChaseCameraAndBack() throws Exception
    {
        UserSteps.startWithSoundOn();
        PlaySteps.allLevelsFinished();
        UserSteps.openLevelSelect();
        UserSteps.playLevel(8);
        UserSteps.closeBoxes();
        assertTrue(PlaySteps.controlled() instanceof HungerPig);

        // right soft key: the free camera, which the direction keys scroll
        Host.press("SOFT2");
        Host.waitFor("the free camera", camera(FreeCameraImpr.class), 2000);
        Host.holdUntil("RIGHT", "the view to move right", new Host.Condition() {
            public boolean holds() { return GameData.camera.getCellX() * 72 + GameData.camera.getOffsetX() >= 72; }
        }, 3000);
        Host.holdUntil("LEFT", "the view back on the pig", new Host.Condition() {
            public boolean holds() { return GameData.camera.getCellX() * 72 + GameData.camera.getOffsetX() < 36; }
        }, 3000);
        // SELECT takes the pig nearest the centre of the view
        Host.press("SELECT");
        Host.waitFor("the HungerPig", steering(HungerPig.class), 2000);

        // # and the left soft key: next pig; *: previous pig. The view eases over from where it
        // was: the new camera's start gap is the old view less its own, with rows 60 px apart.
        final Camera old = GameData.camera;
        Host.waitFor("the view on the HungerPig", eased(old), 2000);
        int oldY = old.getCellY() * 60 + old.getOffsetY();
        Host.press("KEY_POUND");
        Host.waitFor("the WarPig", steering(WarPig.class), 2000);
        Camera switched = GameData.camera;
        Host.waitFor("the view on the WarPig", eased(switched), 2000);
        assertTrue("pigs in other rows", switched.getCellY() != old.getCellY());
        assertEquals(oldY - switched.getCellY() * 60 - switched.getOffsetY(), PlaySteps.intField(switched, "offsetY"));
        Host.press("SOFT1");
        Host.waitFor("the HungerPig", steering(HungerPig.class), 2000);
        Host.press("KEY_STAR");
        Host.waitFor("the WarPig", steering(WarPig.class), 2000);

        // the WarPig hits the target, which opens a door with a camera move
        final Movable pig = PlaySteps.controlled();
        PlaySteps.walkToColumn("RIGHT", pig, 2);
        PlaySteps.pressAndSettle("UP", pig);
        Host.press("SELECT");
        Host.waitFor("the chase camera", camera(ChaseCamera.class), 3000);
        // it pans to the door and back (500|500|500 ms), then the pig's camera returns
        Host.waitFor("the pig's camera", camera(CharacterCamera.class), 4000);
        assertEquals(pig, PlaySteps.controlled());

        // right soft key: back to the free camera
        Host.press("SOFT2");
        Host.waitFor("the free camera", camera(FreeCameraImpr.class), 2000);
    }
}
