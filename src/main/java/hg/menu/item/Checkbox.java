/*
 * A Button that mirrors an HG setting: it counts as on when the setting at its key equals onValue.
 * With group 0, activation toggles the setting between onValue and 0. In a group, activation turns
 * the setting on and clears the setting of every other checkbox in the same menu and group. paint
 * draws the box frame on the left, then moves the shared item area right before the usual
 * selection and body drawing.
 */
package hg.menu.item;

import hg.menu.Menu;
import hg.util.Gfx;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Checkbox extends Button {

    private byte key;

    /** 0 for a standalone toggle, otherwise the group in which only one checkbox is on */
    private byte group;

    private byte onValue;

    public Checkbox(final int string, final byte key, final byte group, final byte onValue) {
        super(string, (byte) 0);

        this.key = key;
        this.group = group;
        this.onValue = onValue;
    }

    private boolean isOn() {
        return HG.getSetting(this.key) == this.onValue;
    }

    @Override
    public final boolean isActionable() {
        if (this.group == 0) {
            HG.setSetting(this.key, this.isOn() ? 0 : this.onValue);
        } else {
            // Activating a grouped checkbox that is already on changes nothing, so this item never
            // switches its group to all off.
            if (!this.isOn()) {
                HG.setSetting(this.key, this.onValue);

                for (int i = this.menu.getItemCount(); --i >= 0; ) {
                    if (this.menu.getItem(i) instanceof Checkbox) {
                        Checkbox checkbox = (Checkbox) this.menu.getItem(i);
                        // Checkboxes with this one's own key are skipped, so the value just
                        // written is not cleared again.
                        if (checkbox.group == this.group && checkbox.key != this.key) {
                            HG.setSetting(checkbox.key, 0);
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public final void paint(final Graphics g) {
        int cbSize = Gfx.getImageWidth(17);
        this.drawSelection(g);
        Gfx.drawFrame(g, Menu.itemX + 5 + cbSize / 2, Menu.itemCenterY, 17, this.isOn() ? 1 : 0, Graphics.VCENTER | Graphics.HCENTER);
        Menu.itemX += cbSize + 5 + 2;
        // The width shrinks by twice the left shift, giving matching space on the right.
        Menu.itemWidth -= 2 * (cbSize + 5 + 2);

        this.drawBody(g);
    }
}
