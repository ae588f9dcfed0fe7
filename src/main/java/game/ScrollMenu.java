package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * A {@link Layout} subclass for navigable scroll-menus.
 *
 * <p>{@code ScrollMenu} extends the base {@link Layout} scrolling system
 * with three capabilities:
 * <ol>
 *   <li><b>Drag-swipe navigation</b> - tracking pointer X position to detect
 *     left/right swipes, handled as keys 4 and 3 on release.</li>
 *   <li><b>Navigation arrow icons</b> - drawing icon 260 at the vertical
 *     center of each screen edge when the corresponding neighbor
 *     exists.</li>
 *   <li><b>Edge tap zones</b> - treating a tap at the left or right screen
 *     edge as key 3 or 4, or forwarding to the base class if not in an
 *     edge zone.</li>
 * </ol>
 *
 * <p><b>Column / row tracking:</b>
 * {@link #selectedColumn} and {@link #selectedRow} are updated whenever a
 * {@link Selector} is encountered during painting.
 *
 * <p><b>Neighbor detection:</b>
 * {@link #findHeader()} scans {@link #items} for the first {@link NavItem};
 * its {@code prev} and {@code next} values are cached in
 * {@link #prevIndex} and {@link #nextIndex}.
 *
 * @see Layout
 * @see NavItem
 */
public final class ScrollMenu extends Layout {

    // ------------------------------------------------------------------
    // Static column / row tracking
    // ------------------------------------------------------------------

    /**
     * Column of the last painted {@link Selector} item.
     */
    public static int  selectedColumn = 0;

    /**
     * Row of the last painted {@link Selector} item.
     */
    public static int  selectedRow = 0;

    // ------------------------------------------------------------------
    // Neighbor search results
    // ------------------------------------------------------------------

    /** Index scrolled to on key 4, or -1. */
    private int        prevIndex = -1;

    /** Index scrolled to on key 3, or -1. */
    private int        nextIndex = -1;

    // ------------------------------------------------------------------
    // Drag-swipe tracking
    // ------------------------------------------------------------------

    /**
     * X position where the current drag started.
     * -1 = no active swipe.
     */
    private int        swipeAnchor = -1;

    /**
     * X position of the farthest-right drag point since {@link #swipeAnchor}
     * was set.  -1 = none.
     */
    private int        swipeMax    = -1;

    /**
     * X position of the farthest-left drag point since {@link #swipeAnchor}
     * was set.  -1 = none.
     */
    private int        swipeMin    = -1;


    /**
     * Only the first NavItem counts. With none, prevIndex and nextIndex keep their old values.
     */
    public final void findHeader() {
        super.findHeader();

        NavItem oldMenu = null;
        for (int w = 0, len = items.length; w < len; w++)
            if (items[w] instanceof NavItem) {
                oldMenu = (NavItem) items[w];
                break;
            }
        NavItem newMenu;
        if ((newMenu = oldMenu) != null) {
            prevIndex = newMenu.prev;
            nextIndex = newMenu.next;
        }
    }


    public final boolean handleKey(int key, boolean horizontal, boolean repeated) {
        switch (key) {

        // With no neighbour, keys 3 and 4 fall through to Layout.
        case 3:
            if (nextIndex != -1) {
                scrollTo(nextIndex, duration, false);
                HG.currentMenu().refresh();
                return true;
            }
            break;

        case 4:
            if (prevIndex != -1) {
                scrollTo(prevIndex, duration, false);
                HG.currentMenu().refresh();
                return true;
            }
            break;
        }

        return super.handleKey(key, horizontal, repeated);
    }

    public final boolean handlePointerPress(int x, int y, boolean pressed, boolean horizontal) {
        boolean handled = false;
        int side = 0;
        // Edge zones are at least 64 px on each side and centered vertically. On a 320 px screen
        // with smaller icons the band is y 128 to 192.
        int zoneHeight = Math.max(Ui.iconHeight(261), 64);
        int zoneTop = (Ui.screenHeight - zoneHeight) / 2;
        int zoneBottom = (Ui.screenHeight + zoneHeight) / 2;
        int zoneWidth = Math.max(Ui.iconWidth(260), 64);
        // Taps in the vertical middle band near an edge act as keys 3 and 4
        if (zoneTop <= y && y <= zoneBottom) {
            // Left maps to next and right to prev, matching the arrows drawn at those edges. A
            // zone without a neighbour goes to the base class.
            if (x <= zoneWidth) {
                if (nextIndex != -1)
                    side = -1;
            } else if (x >= Ui.screenWidth - zoneWidth && prevIndex != -1) {
                side = 1;
            }
        }

        if (side == 0) {
            // A press the base class consumes cancels swipe tracking; otherwise a new swipe is
            // anchored at x.
            if (super.handlePointerPress(x, y, pressed, horizontal)) {
                swipeMin = (swipeAnchor = (swipeMax = -1));
                return true;
            }

            swipeMax = (swipeAnchor = (swipeMin = x));

            return false;
        }

        swipeMin = (swipeAnchor = (swipeMax = -1));
        if (pressed) {
            if (side == -1)
                handled = handleKey(3, horizontal, false);
            else
                handled = handleKey(4, horizontal, false);
        }
        return handled;
    }

    public final boolean handleDrag(int x, int y, int dx, int dy) {
        if(swipeAnchor != -1)
        {
            // Moves within 20 px of the anchor change nothing. A leftward swipe is cancelled once
            // a rightward extreme exists or the pointer returns 20 px from the minimum. A
            // rightward one is only followed while no leftward extreme exists.
            if(x < swipeAnchor - 20)
            {
                if(swipeAnchor != swipeMax)
                    swipeAnchor = -1;
                else if(swipeMin + 20 <= x)
                    swipeAnchor = -1;
                else
                    swipeMin = Math.min(swipeMin, x);
            }
            else if(x > swipeAnchor + 20 && swipeAnchor == swipeMin)
            {
                if(swipeAnchor != swipeMin)
                    swipeAnchor = -1;
                else if(swipeMax - 20 >= x)
                    swipeAnchor = -1;
                else
                    swipeMax = Math.max(swipeMax, x);
            }
        }
        return super.handleDrag(x, y, dx, dy);
    }

    public final void handlePointerRelease(int x, int y)
    {
        super.handlePointerRelease(x, y);
        // A leftward swipe acts as key 4 and a rightward one as key 3.
        if(swipeAnchor != -1)
            if(swipeMin < swipeAnchor)
                handleKey(4, false, false);
            else if(swipeMax > swipeAnchor)
                handleKey(3, false, false);
    }

    // ------------------------------------------------------------------
    // Paint override
    // ------------------------------------------------------------------

    public final void paintItems(Graphics graphics){
        // scrollPos sits at the view's vertical center: viewTop 0, viewHeight 200 and scrollPos 0
        // put the first item at y 100.
        int cx, i = viewTop + viewHeight / 2 - scrollPos, len;
        Item item;
        for (cx = 0, len = count; cx < len; cx++) {

            if (i + (item = items[cx]).height > clipTop) {
                selX = baseX;
                selY = i;
                selCenter = i + item.height / 2;
                selW = baseW;
                selH = item.height;
                graphics.setClip(graphics.getClipX(), viewTop, graphics.getClipWidth(),
                        viewHeight);
                item.paint(graphics);
            }
            if (item instanceof Selector) {
                selectedColumn = ((Selector) item).column;
                selectedRow = ((Selector) item).row;
            }
            i += item.height;
            // Spacer and Selector items past the bottom don't stop the loop, so the selected
            // column and row can come from a Selector below the view.
            if (i > clipBottom
                    && (!(item instanceof Spacer) && !(item instanceof Selector)))
                break;
        }
        // Anchors 6 and 10 are LEFT|VCENTER and RIGHT|VCENTER in MIDP Graphics, placing the arrows
        // flush against the screen edges.
        if (nextIndex != -1)
            Ui.drawIcon(graphics, 0, viewTop + viewHeight / 2,
                    260, 0, 6);
        if (prevIndex != -1)
            Ui.drawIcon(graphics, Ui.screenWidth, viewTop + viewHeight / 2,
                    260, 1, 10);
    }
}
