package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.BoxHandler;
import hg.game.GameData;
import hg.game.objects.SpecialFX;
import hg.game.view.ChaseCamera;
import hg.util.Language;

import org.junit.Test;

import host.Host;

/**
 * New game plays the intro, level 0: the mage's weight fires one trigger whose effects run in
 * order, paused by delays: camera pans, texts 127 to 130, lava bursts, then the level is won and
 * level 1 follows at once.
 */
public class IntroTriggersTest
{
    private static final Host.Condition boxOpen = new Host.Condition() { public boolean holds() { return BoxHandler.hasBoxes(); } };

    /** Waits for the next text box, checks its text, closes it and returns the game time it opened at. */
    private static int nextText(int id)
    {
        Host.waitFor("text " + id, boxOpen, 8000);
        int at = GameData.time;
        assertEquals(Language.getString(id), GameSteps.typedText(0));
        UserSteps.closeBoxes();
        return at;
    }

    private static int lavaBursts()
    {
        int n = 0;
        for (int i = 0; i < GameData.map.objects.size(); i++)
            if (GameData.map.objects.elementAt(i) instanceof SpecialFX)
                n++;
        return n;
    }

    @Test
    public void introEffectsRunInOrderAndTheLevelIsWon() throws Exception
    {
        UserSteps.startWithSoundOn();
        Host.chooseItem("New game");
        Host.waitFor("the intro", new Host.Condition() {
            public boolean holds() { return UserSteps.gameState(0).holds() && GameData.camera != null && GameData.level == 0; }
        }, 8000);
        assertEquals(1, GameData.mode);
        assertTrue(GameData.camera instanceof ChaseCamera);

        // a 300 ms delay before the first text, 1000 ms before the second, 2500 ms before the third
        int t127 = nextText(127);
        assertTrue(t127 >= 300);
        int t128 = nextText(128);
        assertTrue(t128 - t127 >= 1000);
        int t129 = nextText(129);
        assertTrue(t129 - t128 >= 2500);
        Host.waitFor("lava bursts", new Host.Condition() { public boolean holds() { return lavaBursts() > 0; } }, 3000);
        nextText(130);

        Host.waitFor("level 1", new Host.Condition() {
            public boolean holds() { return UserSteps.gameState(0).holds() && GameData.level == 1 && GameData.camera != null; }
        }, 8000);
    }
}
