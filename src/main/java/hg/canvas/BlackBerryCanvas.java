/*
 * Full-screen MIDP canvas that hands painting and screen sizing to HG. It turns both Canvas key
 * callbacks and BlackBerry key and trackwheel listener callbacks into KeyHandler.onKey press and
 * release events. It registers itself with the running Application when constructed, and pauses
 * the app when hidden or when a matching global event arrives.
 */
package hg.canvas;

import hg.util.KeyHandler;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.system.TrackwheelListener;

import unnamed.HG;

public final class BlackBerryCanvas extends Canvas
    implements GlobalEventListener, KeyListener, TrackwheelListener
{
    public BlackBerryCanvas()
    {
        setFullScreenMode(true);
        Application.getApplication().addKeyListener(this);
        Application.getApplication().addTrackwheelListener(this);
        Application.getApplication().addGlobalEventListener(this);
    }

    public final void eventOccurred(long id, int c, int p, Object o1, Object o2)
    {
        // Only this one event id pauses the app; all other global events are ignored.
        if(id == 5961289116197897667L)
            HG.instance.pauseApp();
    }

    protected final void paint(Graphics g)
    {
        HG.paint(g);
    }

    protected final void keyPressed(int keyCode)
    {
        KeyHandler.onKey(keyCode, true);
    }

    protected final void keyReleased(int keyCode)
    {
        KeyHandler.onKey(keyCode, false);
    }

    /**
     * Touch input is ignored; the three pointer handlers do nothing.
     */
    protected final void pointerPressed(int x, int y)
    {
    }

    protected final void pointerReleased(int x, int y)
    {
    }

    protected final void pointerDragged(int x, int y)
    {
    }

    protected final void hideNotify()
    {
        HG.instance.pauseApp();
    }

    /**
     * Re-reads the size each time the canvas is shown, so a change made while it was hidden is
     * picked up.
     */
    protected final void showNotify()
    {
        HG.setScreenSize(getWidth(), getHeight());
    }

    protected final void sizeChanged(int w, int h)
    {
        HG.setScreenSize(w, h);
    }

    /**
     * Returning true from the listener methods reports the event as consumed.
     */
    public final boolean keyStatus(final int status, final int time)
    {
        return true;
    }

    public final boolean keyRepeat(final int keycode, final int time)
    {
        return true;
    }

    public final boolean keyUp(int keycode, final int time)
    {
        KeyHandler.onKey(keycode, false);
        return true;
    }

    public final boolean keyDown(int keycode, final int time)
    {
        KeyHandler.onKey(keycode, true);
        return true;
    }

    public final boolean keyChar(final char c, final int status, final int time)
    {
        return true;
    }

    public final boolean trackwheelClick(final int status, final int time)
    {
        // A trackwheel click is reported as key code -8, pressed on click and released on unclick.
        KeyHandler.onKey(-8, true);
        return true;
    }

    public final boolean trackwheelUnclick(final int status, final int time)
    {
        KeyHandler.onKey(-8, false);
        return true;
    }

    /**
     * Rolling the wheel produces no key event.
     */
    public final boolean trackwheelRoll(final int amount, final int status, final int time)
    {
        return true;
    }
}
