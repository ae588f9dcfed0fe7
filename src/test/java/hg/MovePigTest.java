package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.Movable;
import hg.game.objects.PushItem;

import java.util.Vector;

import org.junit.Test;

import host.Host;

/** Level 1's terrain row, below the lane: . / = . / = \ o . (see tools/make_levels.py). */
public class MovePigTest
{
    static String at(Movable m)
    {
        return m.position.layer + "," + m.position.row + "," + m.position.column;
    }

    static Host.Condition isAt(final Movable m, final String where)
    {
        return new Host.Condition() { public boolean holds() { return at(m).equals(where) && m.moveState == 0; } };
    }

    @Test
    public void walkTurnStepUpFallStepDownAndPush() throws Exception
    {
        UserSteps.startWithSoundOn();
        UserSteps.openLevelSelect();
        UserSteps.playLevel(1);
        UserSteps.closeBoxes();
        final Movable pig = PlaySteps.controlled();
        assertEquals("1,1,0", at(pig));
        assertEquals(2, PlaySteps.intField(pig, "facing"));

        // down: the pig turns to face down, then walks into the terrain row
        Host.press("DOWN");
        Host.waitFor("the turn", new Host.Condition() { public boolean holds() { return PlaySteps.intField(pig, "facing") == 3; } }, 2000);
        for (int i = 0; i < 3 && !isAt(pig, "1,2,0").holds(); i++)
            Host.press("DOWN");
        Host.waitFor("the walk down", isAt(pig, "1,2,0"), 2000);

        PushItem item = null;
        for (int i = 0; i < GameData.map.objects.size(); i++)
            if (GameData.map.objects.elementAt(i) instanceof PushItem && at((Movable) GameData.map.objects.elementAt(i)).equals("1,2,8"))
                item = (PushItem) GameData.map.objects.elementAt(i);
        assertTrue("push item at 1,2,8", item != null);

        // holding right walks the whole row; every cell the pig stands on is recorded
        Thread holder = new Thread() { public void run() { Host.hold("RIGHT", 4000); } };
        holder.start();
        Vector path = new Vector();
        while (holder.isAlive()) {
            String now = at(pig);
            if (!path.contains(now))
                path.addElement(now);
            Host.sleep(5);
        }
        // up the slope, along the top, a fall of one layer, up again, down the slope, a push
        assertEquals("[1,2,0, 2,2,1, 2,2,2, 1,2,3, 2,2,4, 2,2,5, 2,2,6, 1,2,7, 1,2,8]", path.toString());
        assertEquals("1,2,9", at(item));

        // left: a turn in place
        Host.press("LEFT");
        Host.waitFor("the turn back", new Host.Condition() { public boolean holds() { return PlaySteps.intField(pig, "facing") == 4; } }, 2000);
    }
}
