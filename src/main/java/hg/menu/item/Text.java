/*
 * A text item that wraps its text to the menu content width with its font and sets size from the
 * line count. paint hands the lines, align, font, mode and gap values to the menu. setGap switches
 * mode to 4 and stores both gap values.
 */
package hg.menu.item;

import hg.util.Gfx;
import hg.util.Language;

import javax.microedition.lcdui.Graphics;

public class Text extends AbstractItem {

    protected String text;

    protected String[] lines;

    protected byte align;

    protected byte font;

    protected byte mode = 0;

    protected int gapX = Gfx.getColor(12);

    protected int gapY = 0;

    public Text() {
    }

    public Text(final int string, final byte align) {
        this(string, align, 1);
    }

    private Text(final int string) {
        this(string, 4, 1);
    }

    public Text(final int string, final int align, final int font) {
        this(Language.getString(string), align, font);
    }

    public Text(final String string) {
        this(string, 1, 1);
    }

    private Text(final String string, final int align, final int font) {
        this.text = string;
        this.align = (byte) align;
        this.font = (byte) font;
    }

    public final void setText(String string) {
        this.text = string;
    }

    public final void setGap(int gapX, int gapY) {
        this.mode = 4;
        this.gapX = gapX;
        this.gapY = gapY;
    }

    @Override
    public void refresh() {
        this.lines = Language.wrapText(this.text, Gfx.getFont(this.font), this.menu.contentWidth);

        this.size = this.lines.length * Gfx.getFontHeight(this.font);

        // In the menu with id 18, each refresh sets gapX to Gfx.getColor(13), replacing any value
        // from setGap.
        if (menu.menuId == 18) {
            this.gapX = Gfx.getColor(13);
        }

        // Modes 2 and 3 add one pixel of height; the default 0 and setGap's 4 add none.
        switch (this.mode) {
            case 2:
            case 3:
                this.size += 1;
                break;
        }
    }

    @Override
    public void paint(final Graphics g) {
        this.menu.drawLines(g, this.lines, this.font, this.align, this.mode, this.gapX, this.gapY);
    }
}
