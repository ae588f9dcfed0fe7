/*
 * A Text preset with align 1, font 3 and gaps from Gfx.getColor 32 and 33, optionally loading its
 * text through Language.getString.
 */
package hg.menu.item;

import hg.util.Gfx;
import hg.util.Language;

public class Title extends Text {

    public Title(int string) {
        this();
        this.setText(Language.getString(string));
    }

    public Title() {
        this.align = 1;
        this.font = 3;

        this.setGap(Gfx.getColor(32), Gfx.getColor(33));
    }
}
