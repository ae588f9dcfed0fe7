package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class SplashTest
{
    /** Fill colour of /s0.png (tools/make_data.py). */
    static final int SPLASH = 0xF0A0B0;

    static int state()
    {
        return ((Integer) Host.field(HG.class, "state")).intValue();
    }

    static Host.Condition inState(final int s)
    {
        return new Host.Condition() { public boolean holds() { return state() == s; } };
    }

    /** True if column x between y0 and y1 has a pixel of the given colour. */
    static boolean columnHas(int[] rgb, int x, int y0, int y1, int color)
    {
        for (int y = y0; y < y1; y++)
            if ((rgb[y * 360 + x] & 0xFFFFFF) == color)
                return true;
        return false;
    }

    @Test
    public void startShowsLoadingThenTheSplashThenTheSoundMenu() throws Exception
    {
        // loading: the splash with the bar and its outline (colour 0x6989af) below it. Loading is
        // quick, so a second thread paints a frame as soon as the loading state is on.
        final int[][] loading = new int[1][];
        Thread watcher = new Thread() {
            public void run() {
                long end = System.currentTimeMillis() + 10000;
                while (loading[0] == null && state() != 8 && System.currentTimeMillis() < end) {
                    if (state() == 5) {
                        int[] rgb = Host.screen();
                        if (state() == 5)
                            loading[0] = rgb;
                    }
                    Host.sleep(5);
                }
            }
        };
        watcher.start();
        Host.start(null);
        watcher.join();
        int[] rgb = loading[0];
        assertNotNull(rgb);
        assertEquals(SPLASH, rgb[240 * 360 + 180] & 0xFFFFFF);
        assertTrue(columnHas(rgb, 180, 280, 340, 0x6989AF));

        // the splash alone, for about 3 seconds
        Host.waitFor("the splash", inState(8), 5000);
        long shown = System.currentTimeMillis();
        rgb = Host.screen();
        assertEquals(8, state());
        assertEquals(SPLASH, rgb[240 * 360 + 180] & 0xFFFFFF);
        assertTrue(!columnHas(rgb, 180, 280, 340, 0x6989AF));

        Host.waitFor("the sound menu", UserSteps.menuShown(16), 5000);
        assertTrue(System.currentTimeMillis() - shown > 2500);
        rgb = Host.screen();
        assertTrue((rgb[240 * 360 + 180] & 0xFFFFFF) != SPLASH);
    }
}
