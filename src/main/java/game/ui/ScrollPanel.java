/*
 * A clipped, scrollable vertical list whose entries are wrapped text lines, Byte spacers, Integer
 * sprite commands and TextLayout blocks. Each entry has a parallel int[]: [0] alignment flags, [1]
 * width, [2] height, [3] font, [4..6] extra text parameters. The append methods grow contentWidth
 * and contentHeight. paint advances scrolling (easing toward scrollTarget or jumping to it),
 * clamps it, draws only the entries overlapping the view, adds a thumb to the right and restores
 * the caller's clip. scrollBy sets the target that paint then follows.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class ScrollPanel {

    public int width;
    public int height;
    int contentWidth;
    int contentHeight;
    private int scrollX;
    int scrollY;
    private int scrollMode;                    // 1 = smooth towards scrollTarget, 2 = jump to scrollTarget
    private int scrollTarget;
    /**
     * Nonzero (0x105 by default), so the scrollbar is drawn; Util.scrollbarWidth turns the value
     * into the reserved width.
     */
    private int showScrollbar;                 // scrollbar style, 0 = none
    private int pauseFrames;                   // counts down while scrollMode is 0
    private int pauseTimer;                    // counts down while scrollMode is 0
    Vector items;
    Vector itemMeta;           // parallel to items: the int[] layout params of each entry

    public ScrollPanel(int width, int height) {
        this.width = width;
        this.height = height;
        this.showScrollbar = 0x105;
        this.items = new Vector(10, 10);
        this.itemMeta = new Vector(10, 10);
        this.scrollMode = 0;
        this.scrollTarget = 0;
    }

    private ScrollPanel() {
    }

    /**
     * Word-wraps the text to the panel width and appends one entry per line.
     */
    public final void appendText(String text, int[] meta) {
        // The same meta array is stored for every wrapped line and has its width and height
        // written into it, so all lines share it. Three lines with a line height of 12 add 36 to
        // contentHeight.
        int lineH = Util.lineHeight(meta[3]);
        int textX = 0;
        int layoutW = this.width - Util.scrollbarWidth(this.showScrollbar);
        String[] lines = Util.wrapText(text, Util.fontOf(meta[3]), layoutW);
        // Wrapping uses the width minus the scrollbar, but each entry is recorded at the full
        // panel width.
        int entryW = meta[1] = this.width;
        int entryH = meta[2] = lineH;
        for (int i = 0; i < lines.length; i++) {
            this.items.addElement(lines[i]);
            this.itemMeta.addElement(meta);
            this.contentHeight += entryH;
        }
        this.contentWidth = Math.max(this.contentWidth, entryW);
    }

    /** Appends an empty spacer entry whose height is the given value. */
    public final void appendByte(Byte _byte, int[] meta) {
        byte entryW = 1;
        byte entryH = (byte) _byte;
        meta[1] = entryW;
        meta[2] = entryH;
        this.items.addElement(new Byte((byte) _byte));
        this.itemMeta.addElement(meta);
        this.contentWidth = Math.max(this.contentWidth, entryW);
        this.contentHeight += entryH;
    }

    public final void paint(Graphics g, int left, int top, int anchor) {
        // With no content, nothing is drawn and scroll state does not advance.
        if (this.contentWidth == 0 || this.contentHeight == 0) return;

        // Converts the anchor to a top-left corner. Example: HCENTER with width 100 and left 120
        // gives left 70.
        if (anchor != 0) {
            if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) left -= this.width / 2;
            else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) left -= this.width;
            if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) top -= this.height / 2;
            else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) top -= this.height;
        }

        if (!HG.isPaused()) {
            if (this.scrollMode == 0) {
                if (this.contentWidth > this.width) {
                    if (this.pauseFrames > 0) this.pauseFrames--;
                    else this.scrollX = this.scrollX;
                }
                if (this.pauseTimer > 0) this.pauseTimer--;
                else this.scrollY = this.scrollY;
            }
            // Each frame closes half the remaining gap, at least 1 px. From 0 toward 20: 10, 15,
            // 17, 18, 19, 20.
            if (this.scrollMode == 1) {
                if (this.scrollTarget < this.scrollY) {
                    int step = (this.scrollY - this.scrollTarget) / 2;
                    if (step == 0) step = 1;
                    this.scrollY -= step;
                }
                if (this.scrollTarget > this.scrollY) {
                    int step = (this.scrollTarget - this.scrollY) / 2;
                    if (step == 0) step = 1;
                    this.scrollY += step;
                }
            }
            if (this.scrollMode == 2 && this.scrollTarget != this.scrollY) this.scrollY = this.scrollTarget;
            // Scrolling is clamped against content size minus panel size, so it cannot move past
            // the content.
            this.scrollX = Util.clamp(this.scrollX, this.contentWidth - this.width);
            this.scrollY = Util.clamp(this.scrollY, this.contentHeight - this.height);
            // Snapping the target to an edge after clamping means the next scrollBy starts from a
            // reachable position, not from an overshoot.
            if (this.scrollMode == 1) {
                if (this.scrollY <= 0) this.scrollTarget = 0;
                if (this.scrollY >= this.contentHeight - this.height) this.scrollTarget = this.contentHeight - this.height;
            }
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int savedClipY = clipY;
        int clipH = g.getClipHeight();
        int clipW = g.getClipWidth();
        // The drawable box is the intersection of the current clip and the panel; a negative top
        // first pulls clipY up to top.
        if (top < 0) clipY = top;
        int drawX = Math.max(clipX, left);
        int drawY = Math.max(clipY, top);
        int drawW = Math.min(clipX - left + clipW, this.width);
        int drawH = Math.min(clipY - top + clipH, this.height);
        if (drawW <= 0 || drawH <= 0) return;

        g.setClip(drawX, drawY, drawW, drawH);
        int viewTop = this.scrollY;
        int viewBottom = viewTop + this.height;
        // cursorY is each entry's top relative to drawY, starting at -scrollY. Entries fully above
        // the view are skipped but their heights are still added.
        int cursorY = -viewTop;
        int halfInd = Util.scrollbarWidth(this.showScrollbar) / 2;

        for (int i = 0; i < this.items.size(); i++) {
            Object entry = this.items.elementAt(i);
            int[] lp = (int[]) this.itemMeta.elementAt(i);
            int entryH = lp[2];
            if (cursorY + entryH < 0) {
                cursorY += entryH;
                continue;
            }
            int abs = cursorY + drawY;
            if (entry instanceof TextLayout) {
                TextLayout tl = (TextLayout) entry;
                int x = drawX;
                int y = abs;

                // reveal the lines character by character, starting on first draw
                if (tl.kind == -1) {
                    tl.kind = HG.ticks;
                    HG.widget = tl;
                }
                int elapsed = HG.ticks - tl.kind;
                if (elapsed > tl.timer[tl.lines.length] * 20) tl.visible = true;
                for (int l = 0; l < tl.lines.length; l++) {
                    int lineX = x;
                    if (elapsed >= tl.timer[l + 1] * 20) {
                    	Util.drawText(g, lineX, y, tl.lines[l], tl.params[3], Graphics.TOP | Graphics.LEFT, tl.params[4], tl.params[5], tl.params[6]);
                    	
                    } else {
                        int charCount = (elapsed - tl.timer[l] * 20) / 20;
                        if (charCount > 0) {
                        	Util.drawText(g, lineX, y, tl.lines[l].substring(0, charCount), tl.params[3], Graphics.TOP | Graphics.LEFT, tl.params[4], tl.params[5], tl.params[6]);
                        }
                    }
                    y += tl.lineHeight;
                }
            } else if (entry instanceof String) {
                int sx, aFlags;
                // The alignment comes from lp[0]. When scrolled or content extends below the view,
                // centred and right-aligned items are shifted left to leave room for the
                // scrollbar.
                switch (lp[0] & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) {
                    case Graphics.HCENTER: {
                        if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) sx = drawX + drawW / 2 - halfInd / 2 + 1;
                        else sx = drawX + drawW / 2;
                        aFlags = Graphics.HCENTER | Graphics.TOP;
                    } break;
                    case Graphics.RIGHT: {
                        if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) sx = drawX + drawW - halfInd;
                        else sx = drawX + drawW;
                        aFlags = Graphics.RIGHT | Graphics.TOP;
                    } break;
                    default: {
                        sx = drawX;
                        aFlags = Graphics.TOP | Graphics.LEFT;
                    } break;
                }
                Util.drawText(g, sx, abs, (String) entry, lp[3], aFlags, lp[4], lp[5], lp[6]);
            }
            // Integer entries are checked separately but use the same alignment rules as strings.
            if (entry instanceof Integer) {
                int sx, aFlags;
                switch (lp[0] & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) {
                    case Graphics.HCENTER: {
                        if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) sx = drawX + drawW / 2 - halfInd / 2 + 1;
                        else sx = drawX + drawW / 2;
                        aFlags = Graphics.HCENTER | Graphics.TOP;
                    } break;
                    case Graphics.RIGHT: {
                        if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) sx = drawX + drawW - halfInd;
                        else sx = drawX + drawW;
                        aFlags = Graphics.RIGHT | Graphics.TOP;
                    } break;
                    default: {
                        sx = drawX;
                        aFlags = Graphics.TOP | Graphics.LEFT;
                    } break;
                }
                // high 16 bits: sprite, low 16 bits: frame
                int command = ((Integer) entry).intValue();
                // Example: command 0x00030002 draws sprite 3 at frame 2.
                Util.drawSprite(g, sx, abs, command / 65536, command & 65535, aFlags);
            }
            cursorY += entryH;
            // Drawing stops after the first entry whose bottom passes viewBottom.
            if (cursorY > viewBottom) break;
        }
        if (this.showScrollbar != 0) {
            // The clip is widened to the screen width so the thumb can be drawn to the right of
            // the panel.
            g.setClip(drawX, drawY, Util.screenWidth, drawH);
            if (this.height < this.contentHeight) {
                int x = drawX + this.width + 2;
                // Example: height 100 and content 400 give a thumb of 25 px. At scrollY 150 it
                // sits 75*150/300 = 37 px down. The thumb is never under 8 px.
                int thumbH = Math.max(8, this.height * this.height / this.contentHeight);
                int thumbY = drawY + (this.height - thumbH) * this.scrollY / (this.contentHeight - this.height);
                for (int col = 0; col < 4; col++) {
                    // The outer two of the four columns are inset 1 px at each end, rounding the
                    // thumb.
                    int capInset = (col == 0 || col == 3) ? 1 : 0;
                    g.drawLine(x + col, thumbY + capInset, x + col, thumbY + thumbH - 1 - capInset);
                }
            }
        }
        // Restores the clip the caller had, using the original clip Y rather than the adjusted
        // one.
        g.setClip(clipX, savedClipY, clipW, clipH);
    }

    /**
     * Starts a smooth scroll by the given amount, limited to the content range.
     */
    public final void scrollBy(int delta) {
        // The target may overshoot the range by |delta| at either end. paint then clamps scrollY
        // and snaps the target back. Example: content 400, height 100, delta 30 allows targets up
        // to 330.
        this.scrollMode = 1;
        this.scrollTarget += delta;
        if (this.scrollTarget > this.contentHeight - this.height + delta)
            this.scrollTarget = this.contentHeight - this.height + delta;
        if (this.scrollTarget < -Math.abs(delta))
            this.scrollTarget = -Math.abs(delta);
    }
}
