/*
 * Contract for a pluggable more-games screen: setup, menu entries, command and key handling,
 * painting, periodic update, layout reset and release.
 */
package hg.util.moregames;

import hg.menu.Menu;

import javax.microedition.lcdui.Graphics;

public interface IMoreGames {
    void init();

    void addMenuItems(Menu menu);

    boolean isKeyHandled(int i);

    void paint(Graphics g);

    void update();

    void reset();

    void release();

    boolean handleKey(int i);
}
