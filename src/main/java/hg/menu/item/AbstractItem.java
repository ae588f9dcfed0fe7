package hg.menu.item;

import hg.menu.IMenuItem;
import hg.menu.Menu;

import javax.microedition.lcdui.Graphics;

/**
 * Base for menu items: unselectable, enabled and zero size until a subclass sets these in its
 * constructor or refresh.
 */
public abstract class AbstractItem implements IMenuItem {

    /**
     * is the player able to select this menu item
     */
    protected boolean selectable = false;

    /**
     * is this menu item active / clickable / etc
     */
    boolean enabled = true;

    /**
     * the size of the item on the menu
     */
    public int size = 0;

    /**
     * the menu that this item belongs to
     */
    public Menu menu;


    protected AbstractItem() {
    }

    /**
     * Attach the item to the parent menu
     * @param menu the menu to attach to
     */
    public final void attach(final Menu menu) {
        // Items use this reference to reach the menu's layout values and selection.
        this.menu = menu;
    }

    /**
     * Recalculates the item, does nothing by default
     */
    public void refresh() { }

    /**
     * @return can the player select the item
     */
    public final boolean isSelectable() {
        return this.selectable;
    }

    /**
     * @return is the item in focus
     */
    public final boolean isFocused() {
        // Throws NullPointerException if the item was never attached, since menu stays null until
        // attach is called.
        return this == this.menu.getSelectedItem();
    }

    /**
     * @return the size of the item on the menu
     */
    public final int getHeight2() {
        return this.size;
    }

    /**
     * @param keyCode the action key code
     * @param repeated was the key code reported by autorepeat
     * @return whether the key was handled, false by default
     */
    public boolean handleKey(final int keyCode, final boolean repeated) {
        return false;
    }

    /**
     * performs the action of the item
     * @return whether the action was handled, false by default
     */
    public boolean isActionable() {
        // Default: activating the item does nothing and reports it as unhandled.
        return false;
    }

    /**
     * paint this menu item
     * @param g the graphics context
     */
    public void paint(final Graphics g) { }

}
