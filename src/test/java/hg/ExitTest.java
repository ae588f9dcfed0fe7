/*
 * Checks that choosing Exit from the main menu ends the MIDlet: its MIDlet context exists after
 * start and must become null within two seconds.
 */
package hg;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import host.Host;
import unnamed.HG;

public class ExitTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        UserSteps.startWithSoundOn();
        assertTrue(MIDletBridge.getMIDletContext(HG.instance) != null);
        Host.chooseItem("Exit");
        Host.waitFor("the MIDlet to end", new Host.Condition() {
            public boolean holds() { return MIDletBridge.getMIDletContext(HG.instance) == null; }
        }, 2000);
    }
}
