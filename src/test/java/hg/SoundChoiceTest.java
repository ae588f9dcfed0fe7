/*
 * Starts the program, picks "Sound on" and checks settings 4 and 5, the sound asked for, and the
 * bytes of record store hg0, then drops the cached settings so setting 4 is read back from that
 * record.
 */
package hg;

import static org.junit.Assert.assertEquals;

import hg.sound.Sound;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class SoundChoiceTest
{
    @Test
    public void soundOnSetsTheVolumePlaysTheJingleAndSavesTheSettings() throws Exception
    {
        Host.start(null);
        Host.waitFor("the sound menu", UserSteps.menuShown(16), 10000);
        Host.chooseItem("Sound on");
        Host.waitFor("the main menu", UserSteps.menuShown(10), 5000);

        assertEquals(50, HG.getSetting(4));
        assertEquals(0, HG.getSetting(5));
        assertEquals("sound 0 was asked to play", 0, Sound.getLast());
        // Record 0: store id, length, then a length byte of 10 and the ten settings.
        byte[] record = UserSteps.record(0);
        assertEquals(15, record.length);
        assertEquals(10, record[4]);
        // Five header bytes come before the settings, so setting 4 sits at byte 9.
        assertEquals(50, record[5 + 4]);
        UserSteps.dropCachedSettings();
        assertEquals(50, HG.getSetting(4));
    }
}
