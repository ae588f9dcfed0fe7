package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.HG;

/**
 * loads menu items from jad properties: menu-item-N-name, menu-item-N-link.
 */
public final class MenuLoader {

    /** hashtable mapping property keys to resolved values. */
    private static Hashtable entries;

    /** number of loaded entries. */
    private static int count = 0;

    /** target menu to populate. */
    private static Menu menu;

    /**
     * initializes the menu loader and populates items from properties.
     */
    public static void init(Menu targetMenu) {
        // The target menu is replaced on every call, while entries are loaded only once per run.
        MenuLoader.menu = targetMenu;
        if (entries == null) {
            entries = new Hashtable();
            count = loadEntries();
        }
        addItems();
    }

    /**
     * loads menu item properties from the application descriptor.
     */
    private static int loadEntries() {
        int index;
        // Reading stops at the first slot missing a name or link, so later slots are ignored even
        // if set.
        for (index = 0; index < 5; index++) { // at most 5 menu item property slots
            String name = HG.midlet.getAppProperty("menu-item-" + index + "-name");
            String link = HG.midlet.getAppProperty("menu-item-" + index + "-link");
            if (name == null || link == null) {
                break;
            }
            entries.put("menu-item-" + index + "-name", name);
            entries.put("menu-item-" + index + "-link", link);
            String prio;
            if ((prio = HG.midlet.getAppProperty("menu-item-" + index + "-prio")) != null) {
                entries.put("menu-item-" + index + "-prio", prio);
            }
            String iconPath;
            if ((iconPath = HG.midlet.getAppProperty("menu-item-" + index + "-icon")) != null) {
                try {
                    // Icon paths are taken from the jar root; any failure just leaves the item
                    // without an icon.
                    Image icon = Image.createImage("/" + iconPath);
                    entries.put("menu-item-" + index + "-icon", icon);
                } catch (Exception e) {
                    // icon load failed, continue without icon
                }
            }
        }
        // The number of full slots, from 0 to 5.
        return index;
    }

    /**
     * adds menu items to the target menu based on loaded entries.
     */
    private static void addItems() {
        if (menu == null) {
            return;
        }
        // Goes backwards so later entries are inserted first; items with a priority go to that
        // position, the rest are appended.
        for (int i = MenuLoader.count; --i >= 0;) {
            if (getPriority(i) != -1) {
                menu.insertItem(new ImageTextItem(getNameId(i), i, hasIcon(i)), getPriority(i));
            } else {
                menu.addItem(new ImageTextItem(getNameId(i), i, hasIcon(i)));
            }
        }
    }

    /** returns the link for a menu item by its ID. */
    public static String getLink(int id) {
        return (String) entries.get("menu-item-" + id + "-link");
    }

    /** returns the name text code for a menu item by its ID. */
    private static int getNameId(int id) {
        // The name property must be a number or this throws NumberFormatException.
        return Integer.valueOf((String) entries.get("menu-item-" + id + "-name")).intValue();
    }

    /** returns true if a menu item has an associated icon. */
    private static boolean hasIcon(int id) {
        return entries.containsKey("menu-item-" + id + "-icon");
    }

    /** returns the icon image for a menu item, or null. */
    public static Image getIcon(int id) {
        if (entries.containsKey("menu-item-" + id + "-icon")) {
            return (Image) entries.get("menu-item-" + id + "-icon");
        }
        return null;
    }

    /** returns the priority for a menu item, or -1 if not set. */
    private static int getPriority(int id) {
        if (entries.containsKey("menu-item-" + id + "-prio")) {
            // A non-numeric prio throws NumberFormatException during addItems.
            return Integer.valueOf((String) entries.get("menu-item-" + id + "-prio"))
                    .intValue();
        }
        return -1;
    }
}
