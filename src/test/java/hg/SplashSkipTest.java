package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class SplashSkipTest
{
    @Test
    public void aKeyEndsTheSplashSooner() throws Exception
    {
        Host.start(null);
        Host.waitFor("the splash", SplashTest.inState(8), 5000);
        long shown = System.currentTimeMillis();

        Host.press("SELECT");
        Host.waitFor("the sound menu", UserSteps.menuShown(16), 3000);
        assertTrue(System.currentTimeMillis() - shown < 2000);
        // the key that skipped the splash does not also choose in the sound menu
        Host.sleep(200);
        assertEquals(16, HG.currentMenu().menuId);
    }
}
