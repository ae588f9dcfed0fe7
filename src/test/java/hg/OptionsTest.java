package hg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.menu.item.Slider;
import hg.sound.Sound;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class OptionsTest
{
    @Test
    public void slidersAndCheckboxesChangeTheSettingsAfterABackup() throws Exception
    {
        UserSteps.startWithSoundOn();
        Host.chooseItem("Options");
        Host.waitFor("the options", UserSteps.menuShown(18), 5000);
        byte[] opened = { 0, 1, 0, 0, 50, 0, 1, 0, -1, 1 };
        assertArrayEquals("opening backs the settings up", opened, (byte[]) Host.field(HG.class, "settingsBackup"));

        // The music slider has the focus; RIGHT raises it by a step, clears the effects volume and
        // previews the menu music.
        assertTrue(HG.currentMenu().getSelectedItem() instanceof Slider);
        Host.press("RIGHT");
        UserSteps.waitSetting(4, 60);
        assertEquals(0, HG.getSetting(5));
        assertEquals(1, Sound.getLast());

        // The effects slider: raising it clears the music volume and previews sound 31.
        UserSteps.focusEffectsSlider();
        Host.press("RIGHT");
        UserSteps.waitSetting(5, 10);
        assertEquals(0, HG.getSetting(4));
        assertEquals(31, Sound.getLast());

        Host.chooseItem("Vibration");
        UserSteps.waitSetting(6, 0);
        Host.chooseItem("Hints");
        UserSteps.waitSetting(9, 0);
        Host.press("SELECT");
        UserSteps.waitSetting(9, 1);

        assertArrayEquals("the backup keeps the values from the opening", opened, (byte[]) Host.field(HG.class, "settingsBackup"));
    }
}
