/*
 * Defines what a Menu needs from each entry: attaching and refreshing, height for layout, focus
 * and action flags, key handling and painting.
 */
package hg.menu;

import javax.microedition.lcdui.Graphics;

public interface IMenuItem {

    public abstract void attach(Menu m);
    
    public abstract void refresh();
    
    public abstract boolean isSelectable();

    public abstract boolean isActionable();
    
    public abstract int getHeight2();
    
    public abstract boolean handleKey(int keyCode, boolean repeat);

    public abstract void paint(Graphics g);
    
}
