package hg;

import static org.junit.Assert.assertEquals;

import hg.sound.Sound;

import org.junit.Test;

import host.Host;

/**
 * Follows which sounds the program asks its JSR-135 backend to play (Sound.getLast is set once the
 * backend was handed the sound). The host of CI has no sound device, so no Player starts there.
 */
public class MusicTest
{
    @Test
    public void menuMusicInTheLevelSelectAndLevelMusicInALevel() throws Exception
    {
        UserSteps.startWithSoundOn();
        UserSteps.openLevelSelect();
        assertEquals("music group of the menus", 1, Sound.getCurrent());
        assertEquals(1, Sound.getLast());

        UserSteps.playLevel(0);
        // The level music starts after a short random delay.
        Host.waitFor("the level music", new Host.Condition() {
            public boolean holds() { return Sound.getLast() == 2; }
        }, 5000);
        assertEquals("music group of a level", 2, Sound.getCurrent());
    }
}
