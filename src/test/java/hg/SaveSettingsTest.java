/*
 * Raises the music volume and turns off vibration in Options, saves with the left soft key, and
 * checks record 0 and the values read back after the cached settings are dropped. It then changes
 * them again and cancels with the right soft key, expecting the saved values back and record 0
 * unchanged.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class SaveSettingsTest
{
    @Test
    public void saveWritesTheRecordAndCancelRestoresTheBackup() throws Exception
    {
        UserSteps.startWithSoundOn();
        Host.chooseItem("Options");
        Host.waitFor("the options", UserSteps.menuShown(18), 5000);
        Host.press("RIGHT");
        UserSteps.waitSetting(4, 60);
        Host.chooseItem("Vibration");
        UserSteps.waitSetting(6, 0);
        Host.press("SOFT1");
        Host.waitFor("the main menu after Save", UserSteps.menuShown(10), 5000);

        byte[] record = UserSteps.record(0);
        // Setting n sits at byte 5 + n of record 0, so setting 4 is byte 9.
        assertEquals(60, record[5 + 4]);
        assertEquals(0, record[5 + 6]);
        // Saving clears the backup taken when Options opened.
        assertNull(Host.field(HG.class, "settingsBackup"));
        // A restart reads the settings from record 0 again.
        UserSteps.dropCachedSettings();
        assertEquals(60, HG.getSetting(4));
        assertEquals(0, HG.getSetting(6));

        Host.chooseItem("Options");
        Host.waitFor("the options", UserSteps.menuShown(18), 5000);
        Host.press("RIGHT");
        UserSteps.waitSetting(4, 70);
        Host.chooseItem("Hints");
        UserSteps.waitSetting(9, 0);
        Host.press("SOFT2");
        Host.waitFor("the main menu after Cancel", UserSteps.menuShown(10), 5000);

        // Cancel restores 60 from the backup rather than the 70 the slider reached, and setting 9
        // goes back to 1.
        assertEquals(60, HG.getSetting(4));
        assertEquals(1, HG.getSetting(9));
        assertEquals(60, UserSteps.record(0)[5 + 4]);
    }
}
