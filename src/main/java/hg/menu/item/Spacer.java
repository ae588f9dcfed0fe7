/*
 * An item that draws nothing and only takes vertical space: pixels as given, or pixels tenths of
 * the font's line height when font is not -1.
 */
package hg.menu.item;

import hg.util.Gfx;

public class Spacer extends AbstractItem {

    public Spacer() {
        this(0, -1);
    }

    public Spacer(int pixels, int font) {
        this.size = pixels;

        if (font != -1) {
            this.size = (this.size * Gfx.getFontHeight(font) / 10);
        }
    }
}
