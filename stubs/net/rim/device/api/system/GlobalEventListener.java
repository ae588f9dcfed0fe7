/*
 * Stand-in for the BlackBerry device API interface of the same name (see Application).
 */
package net.rim.device.api.system;

public interface GlobalEventListener
{
    void eventOccurred(long guid, int data0, int data1, Object object0, Object object1);
}
