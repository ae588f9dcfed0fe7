package hg;

import static org.junit.Assert.assertEquals;

import hg.sound.Sound;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import host.Host;

/**
 * The Hunger pig's action with nothing in front of it vibrates for 200 ms and plays sound 20 (an
 * alias of effect 14, asked for only while the effects volume is above 0). Display.vibrate reaches DeviceFactory.getDevice().vibrate, which the test
 * wraps to see the calls.
 */
public class VibrationTest
{
    private static final Vector vibrations = new Vector();

    private static void wrapDevice()
    {
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
            new Class[] { Device.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("vibrate"))
                        vibrations.addElement(args[0]);
                    return method.invoke(device, args);
                }
            }));
    }

    @Test
    public void vibratesOnlyWhileTheVibrationSettingIsOn() throws Exception
    {
        UserSteps.startWithSoundOn();
        wrapDevice();
        UserSteps.openLevelSelect();
        UserSteps.playLevel(1);
        UserSteps.closeBoxes();
        Host.press("SELECT");
        Host.waitFor("a vibration", new Host.Condition() { public boolean holds() { return vibrations.size() > 0; } }, 3000);
        assertEquals(new Integer(200), vibrations.elementAt(0));

        // Back to the main menu through the game menu; vibration off and the effects volume up
        // (so the pig's effect sound shows that its action ran); the same level again.
        SaveSteps.openGameMenu();
        Host.chooseItem("Quit to main menu");
        Host.waitFor("the main menu", UserSteps.menuShown(10), 5000);
        Host.chooseItem("Options");
        Host.waitFor("the options", UserSteps.menuShown(18), 5000);
        UserSteps.focusEffectsSlider();
        Host.press("RIGHT");
        UserSteps.waitSetting(5, 10);
        Host.chooseItem("Vibration");
        UserSteps.waitSetting(6, 0);
        Host.press("SOFT1");
        Host.waitFor("the main menu", UserSteps.menuShown(10), 5000);

        UserSteps.openLevelSelect();
        UserSteps.playLevel(1);
        UserSteps.closeBoxes();
        Host.press("SELECT");
        Host.waitFor("the pig's effect sound", new Host.Condition() {
            public boolean holds() { return Sound.getLast() == 14; }
        }, 3000);
        assertEquals("no vibration with the setting off", 1, vibrations.size());
    }
}
