package hg.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * The graphics of the program: screen size, the packs /gt, /c and /f, sprite frames, nine-slice
 * panels, fonts, text and colours.
 * <p>
 * The art is placeholder art: every frame of a sprite is a flat box of the sprite's fill colour
 * with a 1-px border, an optional darker band at its bottom and an optional label per frame, so
 * nothing is image-based. A colour with alpha 0 is not drawn; the label takes the border's RGB.
 * <p>
 * Packs (big-endian, as read by DataInputStream), each starting with a kind byte:
 * <pre>
 * 0 sprites: short n, then n times: short width, short height (of one frame), byte frames,
 *            byte columns, byte default anchor, byte shade (height of the darker bottom band),
 *            byte inset (box inset left, right and top), int fill ARGB, int border ARGB,
 *            UTF frame labels separated by '|'
 * 1 colours: short n, n ints (colour ids); short m, m ints (background behind splash /sN.png)
 * 2 fonts:   byte n, then n times: byte face, byte style, byte size (MIDP Font constants)
 * </pre>
 */
public class Gfx
{
    public static int screenWidth;
    public static int screenHeight;

    /** Per sprite: width, height, frames, columns, anchor, shade, inset, fill, border. */
    private static int[][] sprites = new int[0][];
    private static String[][] labels;
    private static int[] colors = new int[0];
    private static int[] backgrounds = new int[0];
    private static Font[] fonts;
    /** Slots (bit masks) marked loaded; placeholder art needs no loading, so they are only recorded. */
    private static int loadedSlots;

    /** Columns of the keypad grid that control-page cell indices run over (getColumn, getRow). */
    private static final int KEYPAD_COLUMNS = 3;
    private static final Font LABEL_FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static void loadPack(String name) {
        InputStream stream = Util.openResource(name);
        // A missing pack leaves the tables as they are, so the rest of the loading still runs.
        if (stream == null) {
            return;
        }
        try {
            readPack(new DataInputStream(stream));
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
    }

    private static void readPack(DataInputStream in) throws IOException {
        int n;
        switch (in.readByte()) {
            case 0:
                n = in.readShort();
                int[][] table = new int[n][];
                String[][] texts = new String[n][];
                for (int i = 0; i < n; i++) {
                    table[i] = new int[] { in.readShort(), in.readShort(), in.readByte(), in.readByte(), in.readByte(),
                            in.readByte(), in.readByte(), in.readInt(), in.readInt() };
                    texts[i] = split(in.readUTF());
                }
                // Set together at the end, as painting may run while the pack loads.
                labels = texts;
                sprites = table;
                break;
            case 1:
                colors = new int[in.readShort()];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = in.readInt();
                }
                backgrounds = new int[in.readShort()];
                for (int i = 0; i < backgrounds.length; i++) {
                    backgrounds[i] = in.readInt();
                }
                break;
            case 2:
                fonts = new Font[in.readByte()];
                for (int i = 0; i < fonts.length; i++) {
                    fonts[i] = Font.getFont(in.readByte(), in.readByte(), in.readByte());
                }
                break;
        }
        in.close();
    }

    /** Splits the '|'-separated frame labels of a sprite. */
    private static String[] split(String s) {
        int count = 1;
        for (int i = s.indexOf('|'); i != -1; i = s.indexOf('|', i + 1)) {
            count++;
        }
        String[] parts = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = s.indexOf('|', start);
            if (end == -1) {
                end = s.length();
            }
            parts[i] = s.substring(start, end);
            start = end + 1;
        }
        return parts;
    }

    public static void loadSlot(int slot, boolean load) {
        if (load) {
            loadedSlots |= slot;
        } else {
            loadedSlots &= ~slot;
        }
    }

    public static void finishLoading(boolean done) {
        // Nothing to release or decode: with placeholder art no slot holds images.
    }

    public static boolean hasImage(int id) { return id >= 0 && id < sprites.length; }
    /** Frame width of sprite id. */
    public static int getImageWidth(int id) { return getInfo(id, 0); }
    /** Frame height of sprite id. */
    public static int getImageHeight(int id) { return getInfo(id, 1); }

    /** Attribute of sprite id: 0 frame width, 1 frame height, 2 frame count, 3 rows, 4 columns. */
    public static int getInfo(int id, int attr) {
        if (!hasImage(id)) {
            return 0;
        }
        int[] s = sprites[id];
        switch (attr) {
            case 0:
            case 1:
            case 2:
                return s[attr];
            case 3:
                return (s[2] + s[3] - 1) / s[3];
            case 4:
                return s[3];
        }
        return 0;
    }

    /** Column of cell index id in the keypad grid of a controls page. */
    public static int getColumn(int id) { return id % KEYPAD_COLUMNS; }
    /** Row of cell index id in the keypad grid of a controls page. */
    public static int getRow(int id) { return id / KEYPAD_COLUMNS; }

    /** Draws frame 0 of sprite id at its default anchor. */
    public static void drawImage(Graphics g, int x, int y, int id) {
        if (hasImage(id)) {
            drawFrame(g, x, y, id, 0, sprites[id][4]);
        }
    }

    public static void drawFrame(Graphics g, int x, int y, int id, int frame, int anchor) {
        if (!hasImage(id)) {
            return;
        }
        int[] s = sprites[id];
        int w = s[0];
        int h = s[1];
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        int inset = s[6];
        drawBox(g, x + inset, y + inset, w - (inset << 1), h - inset, s[7], s[8], s[5]);
        if (frame >= 0 && frame < labels[id].length && labels[id][frame].length() > 0) {
            g.setColor(s[8]);
            g.setFont(LABEL_FONT);
            g.drawString(labels[id][frame], x + w / 2, y + inset + (h - inset - LABEL_FONT.getHeight()) / 2,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Fills a box (unless fill has alpha 0) with a darker bottom band of shade pixels and a border. */
    private static void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border, int shade) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if ((fill >>> 24) != 0) {
            g.setColor(fill);
            g.fillRect(x, y, w, h);
            if (shade > 0) {
                g.setColor((fill >> 2 & 0x3f3f3f) * 3);
                g.fillRect(x, y + h - shade, w, shade);
            }
        }
        if ((border >>> 24) != 0) {
            g.setColor(border);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    /**
     * Nine-slice panel from the frames of sprite id. The border straddles the given rectangle: the
     * box reaches half a frame beyond it on every side.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int id) {
        if (hasImage(id)) {
            int[] s = sprites[id];
            drawBox(g, x - s[0] / 2, y - s[1] / 2, w + s[0], h + s[1], s[7], s[8], 0);
        }
    }

    public static Font getFont(int id) { return fonts[id]; }
    public static int getFontHeight(int id) { return fonts[id].getHeight(); }
    public static int stringWidth(String s, Font font) { return font.stringWidth(s); }

    /**
     * Draws s with an anchor that may hold VCENTER. Mode 0 is plain; 1 adds altColor one pixel
     * below, 2 and 3 one pixel right and below (a drop shadow), 4 around the text (an outline).
     */
    public static void drawString(Graphics g, int x, int y, String s, int font, int anchor, int mode, int color, int altColor) {
        Font f = fonts[font];
        g.setFont(f);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= f.getHeight() / 2;
            anchor &= ~Graphics.VCENTER;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        g.setColor(altColor);
        switch (mode) {
            case 1:
                g.drawString(s, x, y + 1, anchor);
                break;
            case 2:
            case 3:
                g.drawString(s, x + 1, y + 1, anchor);
                break;
            case 4:
                g.drawString(s, x - 1, y, anchor);
                g.drawString(s, x + 1, y, anchor);
                g.drawString(s, x, y - 1, anchor);
                g.drawString(s, x, y + 1, anchor);
                break;
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Lays s out in the box x, y, w, h and returns the layout for drawWrapped: x, y, w, h, anchor,
     * mode, color, altColor, line count, start time. cache is reused when it is not null. The
     * lines themselves come from Language.wrapText at width w whenever they are drawn.
     */
    public static int[] wrapText(int[] cache, String s, int font, int x, int y, int w, int h, int anchor, int mode, int color, int altColor) {
        if (cache == null) {
            cache = new int[10];
        }
        cache[0] = x;
        cache[1] = y;
        cache[2] = w;
        cache[3] = h;
        cache[4] = anchor;
        cache[5] = mode;
        cache[6] = color;
        cache[7] = altColor;
        cache[8] = Language.wrapText(s, fonts[font], w).length;
        cache[9] = HG.totalTime;
        return cache;
    }

    /**
     * Draws s as laid out by wrapText, clipped to its box. Lines that fit are aligned in the box by
     * its anchor; taller text scrolls up and back with a pause at either end. finishText ends it.
     */
    public static void drawWrapped(Graphics g, int[] lines, String s, int font) {
        String[] text = Language.wrapText(s, fonts[font], lines[2]);
        int lineHeight = fonts[font].getHeight();
        int x = lines[0];
        int y = lines[1];
        int w = lines[2];
        int h = lines[3];
        int anchor = lines[4];
        int extra = h - text.length * lineHeight;
        if (extra >= 0) {
            if ((anchor & Graphics.VCENTER) != 0) {
                y += extra / 2;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y += extra;
            }
        } else {
            int step = (HG.totalTime - lines[9]) / 40 % (50 - extra);
            y -= Math.min(Math.max(step - 25, 0), -extra);
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x += w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += w;
        }
        g.clipRect(lines[0], lines[1], w, h);
        for (int i = 0; i < text.length; i++) {
            drawString(g, x, y + i * lineHeight, text[i], font, (anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) | Graphics.TOP,
                    lines[5], lines[6], lines[7]);
        }
    }

    public static void finishText(Graphics g) { resetClip(g); }

    public static int getColor(int id) { return colors[id]; }
    public static int getBackground(int splash) { return splash >= 0 && splash < backgrounds.length ? backgrounds[splash] : 0; }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void resetClip(Graphics g) { g.setClip(0, 0, screenWidth, screenHeight); }
}
