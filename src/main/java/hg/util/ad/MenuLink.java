/*
 * Loads up to five link entries from application properties into a static table and adds one
 * ButtonLink per entry to a menu. install must run before getLink or getIcon, because it creates
 * the table. Loading happens only on the first call, and later calls only add the cached entries
 * to the given menu. Each entry's name property holds an integer that ButtonLink passes to
 * Language.getString, and its optional prio property picks an insert position.
 */
package hg.util.ad;

import hg.menu.Menu;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.HG;

public class MenuLink {
    /**
     * Keys are "menu-item-N-name", "-link", "-prio" and "-icon"; icon values are Image objects and
     * the others are Strings.
     */
    private static Hashtable items;
    /**
     * Number of consecutive entries from index 0 that had both a name and a link.
     */
    private static int count = 0;
    private static Menu menu;

    public static void install(Menu menu) {
        MenuLink.menu = menu;
        if (items == null) {
            items = new Hashtable();
            count = loadItems();
        }
        addItems();
    }

    // Reads up to five menu links from the application properties
    private static int loadItems() {
        int i;
        for (i = 0; i < 5; i++) {
            Object obj;
            String lk = HG.instance.getAppProperty(new StringBuffer().append("menu-item-").append(String.valueOf(i)).append("-name").toString());
            String lk2 = HG.instance.getAppProperty(new StringBuffer().append("menu-item-").append(String.valueOf(i)).append("-link").toString());
            // The first index missing a name or a link ends the scan, so with entries 0, 1 and 3
            // defined only 0 and 1 load and count is 2.
            if (lk == null || lk2 == null) {
                break;
            }
            items.put(new StringBuffer().append("menu-item-").append(String.valueOf(i)).append("-name").toString(), lk);
            items.put(new StringBuffer().append("menu-item-").append(String.valueOf(i)).append("-link").toString(), lk2);
            String lk3 = HG.instance.getAppProperty(new StringBuffer().append("menu-item-").append(String.valueOf(i)).append("-prio").toString());
            if (lk3 != null) {
                items.put(new StringBuffer().append("menu-item-").append(String.valueOf(i)).append("-prio").toString(), lk3);
            }
            String lk4 = HG.instance.getAppProperty(new StringBuffer().append("menu-item-").append(String.valueOf(i)).append("-icon").toString());
            if (lk4 != null) {
                try {
                    // The icon name is resolved from the JAR root; a failed load stores no icon
                    // key, so hasItemIcon reports false.
                    obj = Image.createImage(new StringBuffer().append("/").append(lk4).toString());
                } catch (Exception e) {
                    obj = null;
                }
                if (obj != null) {
                    items.put(new StringBuffer().append("menu-item-").append(String.valueOf(i)).append("-icon").toString(), obj);
                }
            }
        }
        return i;
    }

    private static void addItems() {
        if (menu == null) {
            return;
        }
        int i = count;
        // Walks from count - 1 down to 0. Entries with a priority are inserted at that index and
        // the rest are appended, so two entries without a priority are added as 1, then 0.
        while (--i >= 0) {
            if (getPriority(i) != -1) {
                menu.insertItem(new ButtonLink(getItemName(i), i, hasItemIcon(i)), getPriority(i));
                continue;
            }
            menu.addItem(new ButtonLink(getItemName(i), i, hasItemIcon(i)));
        }
    }

    public static String getLink(int index) {
        return (String) items.get(new StringBuffer().append("menu-item-").append(String.valueOf(index)).append("-link").toString());
    }

    private static int getItemName(int index) {
        // Integer.valueOf throws NumberFormatException if the stored name is not a decimal
        // integer.
        return Integer.valueOf((String) items.get(new StringBuffer().append("menu-item-").append(String.valueOf(index)).append("-name").toString())).intValue();
    }

    private static boolean hasItemIcon(int index) {
        return items.containsKey(new StringBuffer().append("menu-item-").append(String.valueOf(index)).append("-icon").toString());
    }

    public static Image getIcon(int index) {
        if (items.containsKey(new StringBuffer().append("menu-item-").append(String.valueOf(index)).append("-icon").toString())) {
            return (Image) items.get(new StringBuffer().append("menu-item-").append(String.valueOf(index)).append("-icon").toString());
        }
        return null;
    }

    private static int getPriority(int index) {
        if (items.containsKey(new StringBuffer().append("menu-item-").append(String.valueOf(index)).append("-prio").toString())) {
            // -1 marks no priority, so a prio value of "-1" also means append.
            return Integer.valueOf((String) items.get(new StringBuffer().append("menu-item-").append(String.valueOf(index)).append("-prio").toString())).intValue();
        }
        return -1;
    }
}
