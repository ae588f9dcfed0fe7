package host;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import unnamed.HG;

/**
 * Runs the MIDlet on the headless MicroEmulator host with the project's device profile, presses
 * the profile's buttons as a user would, and reads the screen by painting a frame off screen.
 */
public final class Host
{
    /** URLs the MIDlet handed to platformRequest. */
    public static final Vector requests = new Vector();

    private static J2SEInputMethod input;

    /** Starts unnamed.HG with the descriptor hg.jad, or with the one given. */
    public static void start(String jad) throws Exception
    {
        input = new J2SEInputMethod();
        final DisplayComponent display = new NoUiDisplayComponent();
        final FontManager fonts = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name)
            {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url)
            {
                requests.addElement(url);
                return false;
            }
        };
        Common emulator = new Common(context);
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        params.add("--appclassloader");
        params.add("system");
        params.add("unnamed.HG");
        params.add("--propertiesjad");
        params.add(new java.io.File(jad == null ? "hg.jad" : jad).getAbsolutePath());
        emulator.initParams(params, new DeviceEntry("HG host", null, "device/hg-device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        waitFor("the MIDlet to start", new Condition() { public boolean holds() { return HG.instance != null; } }, 10000);
    }

    public interface Condition { boolean holds(); }

    /**
     * Waits until the condition holds, then until the game's frame in progress has ended: the game
     * makes a change in several steps of one frame (HG.loadLevel sets the state before the result
     * box and its start time, a menu takes its id before its items), so what a test reads next is
     * then complete.
     */
    public static void waitFor(String what, Condition condition, long millis)
    {
        until(what, condition, millis);
        nextFrame();
    }

    private static void until(String what, Condition condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    /**
     * Waits until the frame the game is running has ended. Frames run one after another on the
     * display's event thread and each sets HG's lastFrameTime as it begins, so a new value means
     * the frame before it has finished. Returns at once when the frame loop has stopped.
     */
    public static void nextFrame()
    {
        final long frame = frameStart();
        until("the next frame", new Condition() {
            public boolean holds() { return frameStart() != frame || !((Boolean) field(HG.class, "running")).booleanValue(); }
        }, 3000);
    }

    private static long frameStart()
    {
        try {
            java.lang.reflect.Field f = HG.class.getDeclaredField("lastFrameTime");
            f.setAccessible(true);
            return f.getLong(HG.instance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void sleep(long millis)
    {
        try { Thread.sleep(millis); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    private static J2SEButton button(String name)
    {
        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
            J2SEButton b = (J2SEButton) e.nextElement();
            if (b.getName().equals(name))
                return b;
        }
        throw new IllegalArgumentException("no button " + name);
    }

    /** Presses and releases a button of the device profile (UP, SELECT, SOFT1, KEY_NUM0...). */
    public static void press(String name)
    {
        J2SEButton b = button(name);
        input.buttonPressed(b, '\0');
        sleep(150);
        input.buttonReleased(b, '\0');
        sleep(150);
    }

    /**
     * Types a key that types the character, as in MicroEmulator's window: the AWT key events pass
     * the keyboard focus manager, and the window hands the input method the character.
     */
    public static void type(char c)
    {
        java.awt.Component window = new java.awt.Canvas();
        java.awt.KeyboardFocusManager keyboard = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager();
        int code = java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c);
        keyboard.dispatchEvent(new java.awt.event.KeyEvent(window, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
        input.buttonPressed(null, c);
        sleep(150);
        keyboard.dispatchEvent(new java.awt.event.KeyEvent(window, java.awt.event.KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, c));
        input.buttonReleased(null, c);
        sleep(150);
    }

    /** Holds a button down for the given time, then releases it. */
    public static void hold(String name, long millis)
    {
        J2SEButton b = button(name);
        input.buttonPressed(b, '\0');
        sleep(millis);
        input.buttonReleased(b, '\0');
        sleep(150);
    }

    /** Holds a button down until the condition holds, then releases it; fails after millis. */
    public static void holdUntil(String name, String what, Condition condition, long millis)
    {
        J2SEButton b = button(name);
        input.buttonPressed(b, '\0');
        try {
            until(what, condition, millis);
        } finally {
            input.buttonReleased(b, '\0');
            sleep(150);
        }
    }

    /**
     * Starts the MIDlet again the way it starts: ends its frame loop, then runs startApp, which
     * sets HG's state back and loads anew. The record stores are kept, as on a device.
     */
    public static void restartApp() throws Exception
    {
        java.lang.reflect.Field running = HG.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(null, false);
        sleep(300);
        java.lang.reflect.Method startApp = HG.class.getDeclaredMethod("startApp");
        startApp.setAccessible(true);
        startApp.invoke(HG.instance);
    }

    /** Reads a static field of a class of the program, private ones too. */
    public static Object field(Class owner, String name)
    {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Paints one frame of the game into an image of the screen's size. */
    public static int[] screen()
    {
        Image image = Image.createImage(360, 480);
        HG.paint(image.getGraphics());
        int[] rgb = new int[360 * 480];
        image.getRGB(rgb, 0, 360, 0, 0, 360, 480);
        return rgb;
    }

    /** Moves the selection of the open menu the shorter way to the button with this text and presses SELECT on it. */
    public static void chooseItem(String text)
    {
        for (int i = 0; i < 20; i++) {
            hg.menu.Menu menu = HG.currentMenu();
            int target = -1, selected = -1;
            for (int k = 0; menu != null && k < menu.getItemCount(); k++) {
                Object item = menu.getItem(k);
                if (item instanceof hg.menu.item.Button && text.equals(((hg.menu.item.Button) item).text))
                    target = k;
                if (item == menu.getSelectedItem())
                    selected = k;
            }
            if (target != -1 && target == selected) {
                press("SELECT");
                return;
            }
            int n = menu == null ? 1 : menu.getItemCount();
            final Object before = menu == null ? null : menu.getSelectedItem();
            // the shorter way round; the selection wraps at both ends
            press(target != -1 && (selected - target + n) % n < (target - selected + n) % n ? "UP" : "DOWN");
            waitFor("the selection to move", new Condition() {
                public boolean holds() { return HG.currentMenu() == null || HG.currentMenu().getSelectedItem() != before; }
            }, 2000);
        }
        throw new AssertionError("no menu item " + text);
    }
}
