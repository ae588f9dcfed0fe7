/*
 * Starts the program and waits, in turn, for the display to show the BlackBerry canvas and then
 * for HG.started to be set, failing if either step takes longer than its timeout.
 */
package hg;

import static org.junit.Assert.assertTrue;

import hg.canvas.BlackBerryCanvas;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class StartTest
{
    @Test
    public void startAppSetsTheCanvasAndLoads() throws Exception
    {
        Host.start(null);
        Host.waitFor("the canvas", new Host.Condition() {
            public boolean holds() { return Display.getDisplay(HG.instance).getCurrent() instanceof BlackBerryCanvas; }
        }, 5000);
        // The loading thread sets HG.started once the graphics packs are in.
        Host.waitFor("loading", new Host.Condition() { public boolean holds() { return HG.started; } }, 10000);
        assertTrue(HG.started);
    }
}
