/*
 * Stand-in for the BlackBerry device API interface of the same name (see Application).
 */
package net.rim.device.api.system;

public interface TrackwheelListener
{
    boolean trackwheelClick(int status, int time);

    boolean trackwheelUnclick(int status, int time);

    boolean trackwheelRoll(int amount, int status, int time);
}
