/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system.Application), so that
 * hg.canvas.BlackBerryCanvas runs on the MicroEmulator host. A device is not rebuilt: the
 * host delivers no RIM events, so the listeners are only kept; keys reach the canvas through
 * the MIDP Canvas callbacks.
 */
package net.rim.device.api.system;

import java.util.Vector;

public class Application
{
    private static final Application application = new Application();

    private final Vector listeners = new Vector();

    public static Application getApplication()
    {
        return application;
    }

    public void addKeyListener(KeyListener listener)
    {
        listeners.addElement(listener);
    }

    public void addTrackwheelListener(TrackwheelListener listener)
    {
        listeners.addElement(listener);
    }

    public void addGlobalEventListener(GlobalEventListener listener)
    {
        listeners.addElement(listener);
    }
}
