/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system.Application), so that
 * hg.canvas.BlackBerryCanvas runs on the MicroEmulator host. A device is not rebuilt: the
 * listeners are kept, and the key listeners get the host window's character keys as the
 * device's keypad sends them. A press of a key that types a character (a letter, a digit of the
 * main row, Space...) reaches keyDown, a release keyUp and a key held down keyRepeat, each with
 * the keypad code: the upper-case character << 16 ('0' = 0x300000, 'W' = 0x570000).
 * MicroEmulator hands Canvas.keyPressed only the character for such keys, not its device
 * profile's code, so these keys reach the game on this path. The other keys (arrows, Enter,
 * F1, F2, Esc and the number pad) reach the canvas through the MIDP callbacks with the profile's
 * codes. Where no window runs (headless), key events come only from the tests' Host.type;
 * trackwheel and global events are never sent.
 */
package net.rim.device.api.system;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Vector;

public class Application implements KeyEventDispatcher
{
    private static final Application application = new Application();

    private final Vector listeners = new Vector();

    private final Vector keyListeners = new Vector();

    /** The keypad codes of the character keys held down. */
    private final Vector held = new Vector();

    private Application()
    {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
    }

    public static Application getApplication()
    {
        return application;
    }

    public void addKeyListener(KeyListener listener)
    {
        keyListeners.addElement(listener);
    }

    public void addTrackwheelListener(TrackwheelListener listener)
    {
        listeners.addElement(listener);
    }

    public void addGlobalEventListener(GlobalEventListener listener)
    {
        listeners.addElement(listener);
    }

    /**
     * Hands a press or release of a character key to the key listeners; the event goes on to the
     * window as before. The number pad's keys are left to their profile buttons, as MicroEmulator
     * sends their codes itself.
     */
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        char c = e.getKeyChar();
        if (e.getID() == KeyEvent.KEY_TYPED || c < ' ' || c == KeyEvent.CHAR_UNDEFINED
            || (e.getKeyCode() >= KeyEvent.VK_NUMPAD0 && e.getKeyCode() <= KeyEvent.VK_NUMPAD9))
            return false;
        Integer code = new Integer(Character.toUpperCase(c) << 16);
        boolean down = e.getID() == KeyEvent.KEY_PRESSED;
        boolean repeat = down && held.contains(code);
        if (!down)
            held.removeElement(code);
        else if (!repeat)
            held.addElement(code);
        for (int i = 0; i < keyListeners.size(); i++) {
            KeyListener listener = (KeyListener) keyListeners.elementAt(i);
            if (repeat)
                listener.keyRepeat(code.intValue(), (int) e.getWhen());
            else if (down)
                listener.keyDown(code.intValue(), (int) e.getWhen());
            else
                listener.keyUp(code.intValue(), (int) e.getWhen());
        }
        return false;
    }
}
