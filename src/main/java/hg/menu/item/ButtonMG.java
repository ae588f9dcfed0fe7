/*
 * A Button whose normal and focused color pairs come from Gfx.getColor 5 to 8 instead, with mode 2
 * and otherwise unchanged behavior.
 */
package hg.menu.item;

import hg.util.Gfx;

public class ButtonMG extends Button {

    public ButtonMG(final String string, final int key) {
        super(string, key, 0);

        this.imageNormal = Gfx.getColor(5);
        this.imageNormalAlt = Gfx.getColor(6);
        this.mode = 2;
        this.imageFocused = Gfx.getColor(7);
        this.imageFocusedAlt = Gfx.getColor(8);
    }
}
