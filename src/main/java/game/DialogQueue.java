/*
 * Keeps a static first-in-first-out queue of message boxes and draws only the front one, centred
 * at the bottom of the screen with a frame and an optional side sprite. enqueue builds each box
 * from a text id and a copied style row, and records in pendingMask whether that box uses the
 * right side panel. On the first draw after a box reaches the front, draw consumes that box's bit,
 * shows a hint dialog once and fixes panelMode. handleKey removes the front box or the whole
 * queue, or scrolls it. The constructor must run before enqueue or any build method, because it is
 * what fills styles.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Queue of message boxes shown at the bottom of the screen.  Each queued box
 * has one bit in a mask that selects the side panel drawn next to it: a clear
 * bit gives the left panel, a set bit the right panel.
 */
public final class DialogQueue {

    /**
     * Index 0 is the front box, the one peek, draw and handleKey work on; every element is a
     * DialogBox.
     */
    private static Vector dialogs = new Vector();
    /**
     * Four rows of seven ints: row 0 for plain enqueued boxes, row 1 for mode 2, row 2 for mode 1,
     * and row 3 for the build methods; entry 3 is what Gfx.lineHeight is given.
     */
    private static int[][] styles;
    /**
     * draw shifts this right by one each time it picks up a new front box, so bit 0 always belongs
     * to the box at the front.
     */
    private static int pendingMask = 0;
    /**
     * Set once draw has used the front box's bit; cleared whenever the front box is removed, so
     * the next box reads its own bit rather than its predecessor's.
     */
    private static boolean modeChosen = false;
    /** 0 = none, 1 = left panel, 2 = right panel. */
    private static int panelMode = 0;

    /**
     * Per-instance time of the last scroll, in HG.nowMs units; a held key scrolls again only after
     * nowMs has moved past it.
     */
    private int  lastFlag = 0;

    /**
     * Resets the queue and the panel state but leaves styles as filled.
     */
    public static void clearAll() {
        dialogs.removeAllElements();
        pendingMask = 0;
        modeChosen = false;
        panelMode = 0;
    }

    /**
     * Each new instance rewrites the shared static styles; the rows differ only in entry 5, and in
     * row 3, which has 0 at entry 3.
     */
    public DialogQueue() {
        styles = new int[4][7];
        styles[0][0] = 20; styles[0][1] = 6; styles[0][2] = Gfx.screenHeight/2;
        styles[0][3] = 1; styles[0][4] = 0;
        styles[0][5] = 0; styles[0][6] = 16777215;
        styles[2][0] = 20; styles[2][1] = 6; styles[2][2] = Gfx.screenHeight/2;
        styles[2][3] = 1; styles[2][4] = 0;
        styles[2][5] = 11952141; styles[2][6] = 16777215;
        styles[1][0] = 20; styles[1][1] = 6; styles[1][2] = Gfx.screenHeight/2;
        styles[1][3] = 1; styles[1][4] = 0;
        styles[1][5] = 10093318; styles[1][6] = 16777215;
        styles[3][0] = 20; styles[3][1] = 6; styles[3][2] = Gfx.screenHeight/2;
        styles[3][3] = 0; styles[3][4] = 0;
        styles[3][5] = 0; styles[3][6] = 16777215;
    }

    /**
     * Mode 2 sets the box's bit and uses style row 1, mode 1 uses row 2, and any other mode uses
     * row 0 with a clear bit.
     */
    public static void enqueue(int textId, int mode) {
        int style = 0;
        byte bit = 0;
        if (mode == 2) {
            bit = 1;
            // The bit index is the index the new box will get, less one once the front box has
            // taken its bit; past 31 boxes the shift wraps in Java and the bit lands on the wrong box.
            pendingMask = pendingMask | (bit << (dialogs.size() - (modeChosen ? 1 : 0)));
            style = 1;
        } else if (mode == 1) {
            style = 2;
        }
        int lineHeight = Gfx.lineHeight(styles[style][3]);
        // The cap is about a quarter of the screen, rounded down to whole lines, never under two
        // lines, plus half a line; for example screenHeight 320 and lineHeight 16 give max(2, 5) *
        // 16 + 8 = 88.
        int maxHeight = Math.max(2, (Gfx.screenHeight / 4)/lineHeight) * lineHeight + lineHeight/2;
        DialogBox d = new DialogBox(Gfx.screenWidth*7/8, maxHeight);
        // Each enqueued box gets its own copy of the style row, whereas the build methods below
        // pass row 3 itself.
        int[] s = new int[styles[style].length];
        System.arraycopy(styles[style], 0, s, 0, styles[style].length );
        d.addLine(Gfx.text(textId), s);

        // Short text shrinks the box to fit; longer text keeps the capped height and is scrolled
        // through handleKey.
        if (d.contentHeight < d.height) {
            d.height = d.contentHeight;
        }
        dialogs.addElement(d);
    }

    /**
     * Builds the text, then, if HG.goal is set, a gap of one line height and a progress line,
     * then, unless preTextId is 5 or HG.level is 26 or more, another gap and a text chosen by
     * whether the level is 9.
     */
    public static DialogBox buildOptions(int preTextId, int width, int height) {
        int textId;
        DialogBox d = new DialogBox(width, height);
        d.addLine(Gfx.text(preTextId), styles[3]);

        if(HG.goal != -1) {
            // The Byte line holds the height of one style-3 line and sits between the text lines.
            d.addLine(new Byte((byte)(Gfx.lineHeight(styles[3][3]) )), styles[3]);

            if(HG.progress > HG.goal) {
                // With progress 12 and goal 10 this appends text 50, a space and 2; progress equal
                // to or under the goal shows text 51 instead.
                d.addLine(new StringBuffer().append(Gfx.text(50)).append(" ").append(HG.progress-HG.goal).toString(), styles[3]);
            } else {
                d.addLine(Gfx.text(51), styles[3]);
            }
        }
        if(preTextId != 5 && HG.level < 26) {
            d.addLine(new Byte((byte)(Gfx.lineHeight(styles[3][3]) )), styles[3]);
            if (HG.level == 9) {
                textId = 7;
            } else {
                textId = 78;
            }
            d.addLine(Gfx.text(textId), styles[3]);
        }
        if (d.contentHeight < d.height) {
            d.height = d.contentHeight;
        }
        return d;
    }

    /**
     * Text, a one-line gap, then a prompt chosen by whether HG.hasSave is set; the height shrinks
     * to the content as in the other builders.
     */
    public static DialogBox buildConfirm(int textId, int contentWidth, int initialHeight) {
        DialogBox d = new DialogBox(contentWidth, initialHeight);
        d.addLine(Gfx.text(textId), styles[3]);
        d.addLine(new Byte((byte)(Gfx.lineHeight(styles[3][3]) )), styles[3]);
        int prompt;
        if (HG.hasSave) {
            prompt = 114;
        } else {
            prompt = 116;
        }
        d.addLine(Gfx.text(prompt), styles[3]);
        if (d.contentHeight < d.height) {
            d.height = d.contentHeight;
        }
        return d;
    }

    public static DialogBox buildText(String text, int contentWidth, int initialHeight) {
        DialogBox d = new DialogBox(contentWidth, initialHeight);
        d.addLine(text, styles[3]);
        if(d.contentHeight < d.height) {
            d.height = d.contentHeight;
        }
        return d;
    }

    /**
     * An empty queue yields HG.emptyBox instead of failing on elementAt.
     */
    private static DialogBox peek() {
        return dialogs.size() > 0 ? (DialogBox)dialogs.elementAt(0) : HG.emptyBox;
    }

    public static void draw(Graphics g) {
        if (dialogs.size() <= 0) {
            return;
        }

        // The panel choice runs once per front box. For example, with pendingMask 0b10 and two
        // boxes, the first box reads 0 and gets the left panel, and the mask becomes 0b1; after it
        // is dismissed, the next box reads 1 and gets the right panel.
        if(!modeChosen) {
            // The lowest bit belongs to the dialog at the front of the queue.
            int bit = pendingMask & 0x0001;
            modeChosen = true;
            pendingMask = pendingMask >> 1;
            if (bit == 0) {
                // Each side prefers its own hint id (or its alternate in alt mode), then the other
                // id on that side, then 22; if none of them is enabled, no hint is shown, but
                // panelMode is still set.
                if(Gfx.isEnabled(11)) {
                    Dialog.show(null, Gfx.isAltMode() ? 10 : 11);
                } else if (Gfx.isEnabled(10)) {
                    Dialog.show(null, 10);
                } else if(Gfx.isEnabled(22)) {
                    Dialog.show(null, 22);
                }
                panelMode = 1;
            } else {
                if(Gfx.isEnabled(17)) {
                    Dialog.show(null, Gfx.isAltMode() ? 16 : 17);
                } else if (Gfx.isEnabled(16)) {
                    Dialog.show(null, 16);
                } else if(Gfx.isEnabled(22)) {
                    Dialog.show(null, 22);
                }
                panelMode = 2;
            }
        }

        // Room at the bottom is kept for the taller of sprites 242 and 244.
        int buttonHeight = Math.max(Gfx.heightOf(242), Gfx.heightOf(244));
        DialogBox topEntry = peek();
        int dX = Gfx.screenWidth/2 - topEntry.width/2;
        // The box is centred horizontally, and its bottom edge sits buttonHeight above the
        // screen's bottom.
        int dY = Gfx.screenHeight - topEntry.height - buttonHeight;

        int boxWithFrameWidth = topEntry.width;
        int boxWithFrameHeight = topEntry.height;
        int frameIdx = 258;
        int frameWidth = Gfx.widthOf(frameIdx);
        int frameHeight = Gfx.heightOf(frameIdx);
        // The frame panel is inset by half the frame sprite's size on each side of the box.
        Gfx.drawPanel(g, dX + frameWidth/2, dY + frameHeight/2, boxWithFrameWidth - frameWidth, boxWithFrameHeight - frameHeight, 258);
        short stickWear;
        // panelMode 0 draws no side sprites; 1 places them against the left edge and 2 against the
        // right edge, both raised above the box by the frame height.
        switch (panelMode) {
            case 1:
                Gfx.drawSprite(g, Gfx.widthOf(256)*3/4 , dY - frameHeight + 3, 259, 0, 20);
                Gfx.drawSprite(g, 0, dY - frameHeight, 256, 0, 36);
                break;
            case 2:
                int x2 = Gfx.screenWidth  - Gfx.widthOf(257)*3/4;
                stickWear = Gfx.palette(0);
                Gfx.drawSprite(g, x2, dY - frameHeight + 3, 259, stickWear, 24);
                Gfx.drawSprite(g, Gfx.screenWidth, dY - frameHeight, 257, 0, 40);
                break;
        }
        // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the content is centred on the same
        // bottom line the box was laid out against.
        topEntry.paint(g, Gfx.screenWidth/2, Gfx.screenHeight - buttonHeight , 33);

        // The flag passed to drawDialog is true only outside a SlideTween screen and when the
        // space above the box and side sprite is taller than sprite 245.
        boolean inGame = !(HG.currentScreen instanceof SlideTween);
        boolean fitsScreen = dY - frameHeight - Gfx.heightOf(257) > Gfx.heightOf(245);
        Drawer.drawDialog(g, 0, 0, inGame && fitsScreen, topEntry, 0, 6);
    }

    public static boolean hasPending() {
        return dialogs.size() > 0;
    }

    /**
     * Keys 6 and 7 drop the front box on release; key 8 empties the queue on release and then also
     * scrolls up; key 2 scrolls up and key 5 scrolls down, 15 units at a time.
     */
    public final void handleKey(int keyCode, boolean isKeyDown) {
        DialogBox d = peek();
        if (d == null) {
            return;
        }
        switch (keyCode) {
            case 6:
            case 7:
                if(!isKeyDown) {
                    int dialogCount = dialogs.size();
                    if(dialogCount > 0) {
                        dialogs.removeElementAt(0);
                        // Resetting the choice lets draw read the next box's bit and show its
                        // hint.
                        modeChosen = false;
                        panelMode = 0;
                    }
                }
                return;
            case 8:
                if (!isKeyDown) {
                    int dialogCount = dialogs.size();
                    if(dialogCount > 0) {
                        dialogs.removeAllElements();
                        pendingMask = 0;
                        modeChosen = false;
                        panelMode = 0;
                    }
                }
                // falls through: also scrolls up
            case 2:
                // A release always scrolls; a press scrolls only when nowMs has moved past
                // lastFlag, which limits a held key to one scroll per time value.
                if(!isKeyDown || lastFlag < HG.nowMs) {
                    d.scroll(-15);
                    lastFlag = HG.nowMs;
                }
                return;
            case 5:
                // The same limit as case 2, written as an early return.
                if(isKeyDown && lastFlag >= HG.nowMs) {
                    return;
                }
                d.scroll(15);
                lastFlag = HG.nowMs;
                return;
        }

    }
}
