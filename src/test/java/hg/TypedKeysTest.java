package hg;

import org.junit.Test;

import host.Host;
import unnamed.HG;

/** The window's character keys reach the game through the canvas's RIM key listener. */
public class TypedKeysTest
{
    @Test
    public void zeroPausesAndResumesAndTheCodeTypedWhilePausedOpensTheCheatMenu() throws Exception
    {
        Host.Condition paused = new Host.Condition() { public boolean holds() { return HG.isPaused(); } };
        UserSteps.startWithSoundOn();
        Host.type('0');
        Host.waitFor("the pause", paused, 3000);
        Host.type('0');
        Host.waitFor("the main menu again", UserSteps.menuShown(10), 3000);

        // 7 9 4 6 3 on the keyboard's letters
        Host.type('0');
        Host.waitFor("the pause", paused, 3000);
        String code = "zcsfr";
        for (int i = 0; i < code.length(); i++)
            Host.type(code.charAt(i));
        Host.waitFor("the cheat menu", UserSteps.menuShown(15), 3000);
    }
}
