package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.Enemy;
import hg.game.objects.PestiPig;
import hg.game.objects.WarPig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import host.Host;

/**
 * Level 12: the devil patrols its pen below the pigs' lanes; column 1 of the wall above the pen is
 * open. A collectable lies in the station row above column 1.
 */
public class EnemyTest
{
    /** Game times at which the device was asked to vibrate. */
    private static final Vector vibrations = new Vector();

    private static void recordVibrations()
    {
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
            new Class[] { Device.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("vibrate"))
                        vibrations.addElement(new int[] { GameData.time, ((Integer) args[0]).intValue() });
                    return method.invoke(device, args);
                }
            }));
    }

    @Test
    public void guardPatrolsCostsAChargeOnTouchAndDiesWhenShot() throws Exception
    {
        GameSteps.startLevel(12);
        recordVibrations();
        final Enemy devil = (Enemy) GameSteps.objectAt(Enemy.class, 1, 4, 0);
        GameSteps.inControl();
        // the patrol follows the waypoints: the start cell, then wpd1 to wpd3 along the pen
        Host.waitFor("the devil at its third waypoint", new Host.Condition() { public boolean holds() { return devil.position.equalsAt(1, 5, 2); } }, 6000);

        // the Pesti pig picks up the collectable, then stands in the devil's way
        final PestiPig pesti = (PestiPig) GameSteps.pig();
        GameSteps.goTo(2, 1);
        GameSteps.goTo(0, 1);
        assertEquals(1, GameData.charges);
        GameSteps.goTo(3, 1);
        GameSteps.goTo(4, 1);
        Host.waitFor("the devil to run into the pig", new Host.Condition() { public boolean holds() { return vibrations.size() > 0; } }, 6000);
        assertEquals(0, GameData.charges);
        int[] first = (int[]) vibrations.elementAt(0);
        assertEquals(200, first[1]);
        // the devil keeps pushing, but the next hit counts only after 3000 ms of game time
        Host.waitFor("a second hit", new Host.Condition() { public boolean holds() { return vibrations.size() > 1; } }, 8000);
        assertTrue(((int[]) vibrations.elementAt(1))[0] - first[0] > 3000);
        GameSteps.goTo(3, 1);
        GameSteps.goTo(2, 1);
        GameSteps.goTo(2, 3);

        // the War pig shoots down through the gap until the devil is hit
        Host.press("SOFT1");
        Host.waitFor("the War pig in control", new Host.Condition() { public boolean holds() { return GameSteps.pig() instanceof WarPig; } }, 2000);
        GameSteps.goTo(3, 1);
        GameSteps.tapUntil("DOWN", "the pig to face the pen", new Host.Condition() { public boolean holds() { return GameSteps.facing() == 3; } });
        for (int i = 0; i < 20 && !devil.isDead(); i++) {
            Host.press("SELECT");
            Host.sleep(300);
        }
        assertTrue(devil.isDead());
        Host.waitFor("the devil to vanish", new Host.Condition() { public boolean holds() { return !GameData.map.objects.contains(devil); } }, 3000);
        assertTrue(GameData.map.objects.contains(pesti));
    }
}
