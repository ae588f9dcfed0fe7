package hg.game;

import hg.menu.IMenuItem;
import hg.menu.Menu;
import hg.menu.item.ControlButton;
import hg.menu.item.ControlImage;
import hg.menu.item.ControlNext;
import hg.util.Gfx;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Menu page with navigation arrows to neighbouring pages.
 */
public class MenuControls extends Menu {

    /**
     * Page opened by the right key, -1 if none.
     */
    private int nextTarget = -1;

    /**
     * Page opened by the left key, -1 if none.
     */
    private int prevTarget = -1;

    /**
     * Position of the last painted ControlImage.
     */
    public static int imageOffsetX = 0;

    /**
     * Set by paint() for the last ControlImage it passed, even if that item was not drawn.
     */
    public static int imageOffsetY = 0;

    @Override
    public final void layout() {
        // super.layout() must run first so that items holds this page's entries.
        super.layout();
        // search for the first navigation item
        ControlNext nextItem = null;
        // Only the first ControlNext counts.
        for (int i = 0, length = items.length; i < length; i++) {
            if (items[i] instanceof ControlNext) {
                nextItem = (ControlNext)items[i];
                break;
            }
        }
        // Without a ControlNext, the targets keep their earlier values, which start at -1.
        if (nextItem != null) {
            // The right-key target comes from prevIndex and the left-key target from nextIndex.
            nextTarget = nextItem.prevIndex;
            prevTarget = nextItem.nextIndex;
        }
    }

    @Override
    public final boolean handleKey(final int keyCode, final boolean down, final boolean repeat) {
        // Fires on any event, fresh or held. With no target, the key goes to the base menu.
        switch (keyCode) {
            case 3: {
                if (prevTarget != -1) {
                    openMenu(prevTarget, subId, false);
                    HG.currentMenu().clearHistory();
                    return true;
                }
                break;
            }
            case 4: {
                if (nextTarget != -1) {
                    openMenu(nextTarget, subId, false);
                    HG.currentMenu().clearHistory();
                    return true;
                }
                break;
            }
        }
        return super.handleKey(keyCode, down, repeat);
    }

    @Override
    public final void paint(final Graphics g) {
        // draw items
        int y = contentTop + (contentHeight / 2) - scrollOffset;
        // The first item starts at the vertical middle of the content area, shifted up by the
        // scroll offset.
        for (int i = 0; i < itemCount; i++) {
            final IMenuItem item = items[i];
            final int iH = item.getHeight2();

            // Items that end above marginTop are skipped but still advance y.
            if (y + iH > marginTop) { // draw only items that should be visible
                itemX = contentLeft; // position western side
                itemY = y;
                itemCenterY = y + iH / 2;
                itemWidth = contentWidth;
                itemHeight = iH;
                // The clip is set per item to the content band and keeps the current horizontal
                // clip.
                g.setClip(g.getClipX(), contentTop, g.getClipWidth(), contentHeight);
                item.paint(g);
            }
            // remember the position of the ControlImage
            if (item instanceof ControlImage) {
                imageOffsetX = ((ControlImage)item).x;
                imageOffsetY = ((ControlImage)item).y;
            }
            y += iH;
            if (y > contentBottom) {
                // Past the bottom, buttons and images are still processed so later ControlImage
                // positions get recorded. Any other item ends the loop.
                if (item instanceof ControlButton || item instanceof ControlImage) {
                    continue; // simply continue with next item
                }
                // quit on first item that is out of range
                break;
            }
        }
        // navigation arrows
        if (prevTarget != -1) {
            // Arrows appear only for pages that exist and sit at the content's vertical centre.
            Gfx.drawFrame(g, 0, contentTop + (contentHeight / 2), 260, 0, Graphics.LEFT | Graphics.VCENTER);
        }
        if (nextTarget != -1) {
            Gfx.drawFrame(g, Gfx.screenWidth, contentTop + (contentHeight / 2), 260, 1, Graphics.RIGHT | Graphics.VCENTER);
        }
    }
}
