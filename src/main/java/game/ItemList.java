/*
 * a menu screen that paints its items top-down, starting from the vertical middle of the view and
 * shifted by the scroll position. layout copies previous and next screen ids from the first
 * SliderItem, and handleKey turns keys 3 and 4 into jumps to those screens. paint draws an arrow
 * for each id that is set, and each Sprite item the paint loop reaches overwrites two static
 * fields with its coordinates.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * selectable item list screen with scroll arrows and next/previous screen navigation.
 */
public final class ItemList extends Menu {

    /** previous screen id. */
    private int prevTarget = -1;

    /** next screen id. */
    private int nextTarget = -1;

    /** x value copied from the last painted sprite item. */
    public static int spriteX = 0;

    /** y value copied from the last painted sprite item. */
    public static int spriteY = 0;

    public final void layout() {
        super.layout();
        Widget sliderItem = null;
        ItemList self = this;
        int arrayLength;
        Object[] items = self.items;
        int i = 0;
        // only the first SliderItem counts; without one, both targets keep their current values,
        // which are -1 until set.
        for (arrayLength = items.length; i < arrayLength; i++) {
            if (self.items[i] instanceof SliderItem) {
                sliderItem = (Widget) self.items[i];
                break;
            }
        }
        Widget slider = sliderItem;
        if (sliderItem != null) {
            this.prevTarget = ((SliderItem) slider).prevTarget;
            this.nextTarget = ((SliderItem) slider).nextTarget;
        }
    }

    public final boolean handleKey(int key, boolean pressed, boolean held) {
        switch (key) {
            case 3:
                // key 3 jumps to nextTarget and key 4 to prevTarget, then clears the history of
                // the menu HG reports as current; with no target set, the key falls through to
                // Menu's handling.
                if (this.nextTarget != -1) {
                    showScreen(this.nextTarget, screenParam, false);
                    HG.currentMenu().clearHistory();
                    return true;
                }
                break;
            case 4:
                if (this.prevTarget != -1) {
                    showScreen(this.prevTarget, screenParam, false);
                    HG.currentMenu().clearHistory();
                    return true;
                }
        }
        return super.handleKey(key, pressed, held);
    }

    public final void paint(Graphics g) {
        int y = contentX + viewHeight / 2 - scrollPos;
        for (int i = 0; i < itemCount; i++) {
            Widget item;
            int height = (item = items[i]).height;
            // an item is painted only once its bottom edge passes viewTop; the static clip fields
            // are set first because item painting, as in MenuItem, reads its area from them.
            if (y + height > viewTop) {
                clipX = contentY;
                clipY = y;
                markerY = y + height / 2;
                clipWidth = itemAreaWidth;
                clipHeight = height;
                g.setClip(g.getClipX(), contentX, g.getClipWidth(), viewHeight);
                item.paint(g);
            }
            if (item instanceof Sprite) {
                spriteX = ((Sprite) item).x;
                spriteY = ((Sprite) item).y;
            }
            // the loop ends at the first item whose bottom passes contentBottom, except for
            // ImageItem and Sprite items, which let later items still be visited.
            if ((y += height) > contentBottom && !(item instanceof ImageItem) && !(item instanceof Sprite)) {
                break;
            }
        }
        // navigation arrows at the left and right edges
        if (this.nextTarget != -1) {
            Gfx.drawFrame(g, 0, contentX + viewHeight / 2, 260, 0, 6);
        }
        if (this.prevTarget != -1) {
            Gfx.drawFrame(g, Gfx.screenWidth, contentX + viewHeight / 2, 260, 1, 10);
        }
    }
}
