package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.HungerPig;
import hg.sound.Sound;

import org.junit.Test;

import host.Host;

public class StartLevelTest
{
    @Test
    public void loadingBarThenMapPigsHudAndLevelMusic() throws Exception
    {
        UserSteps.startWithSoundOn();
        UserSteps.openLevelSelect();
        assertEquals(1, Sound.getCurrent());
        UserSteps.moveCursorTo(1);
        Host.press("SELECT");

        // the loading screen (HG state 5): the bar with the HungerPig running along it
        Host.waitFor("the loading bar", new Host.Condition() {
            public boolean holds() { return UserSteps.hgState() == 5 && PlaySteps.count(Host.screen(), 0, 300, 360, 420, 0xF0A0A8) > 1000; }
        }, 5000);

        Host.waitFor("level 1", new Host.Condition() {
            public boolean holds() { return UserSteps.gameState(0).holds() && GameData.map != null; }
        }, 10000);
        assertEquals(1, GameData.level);
        // the level music group
        assertEquals(2, Sound.getCurrent());
        assertTrue(GameData.map.figures.elementAt(0) instanceof HungerPig);

        UserSteps.closeBoxes();
        Host.sleep(600);
        int[] rgb = Host.screen();
        // the HungerPig in the middle of the screen, on the floor tiles of the map
        assertTrue("pig", PlaySteps.count(rgb, 130, 170, 230, 290, 0xF0A0A8) > 1000);
        assertTrue("floor", PlaySteps.count(rgb, 0, 60, 360, 420, 0xA89060) > 10000);
        // the item counter at the top right and the soft key plates at the bottom
        assertTrue("counter", PlaySteps.count(rgb, 270, 0, 360, 40, 0x2C4660) > 1000);
        assertTrue("soft keys", PlaySteps.count(rgb, 0, 440, 360, 480, 0x2C4660) > 3000);
    }
}
