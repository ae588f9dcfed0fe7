/*
 * A selectable item that adjusts an integer between min and max. The value is kept in an HG
 * setting when key is non-negative, and in current otherwise. Key codes 3 and 4 lower and raise it
 * by step; a held key repeats only after more than 300 units of HG.totalTime. A change to setting
 * 4 or 5 dispatches a sound and resets the other one's slider to its min. paint shows the value as
 * a percentage of max above a bar with a marker.
 */
package hg.menu.item;

import hg.game.MenuImpl;
import hg.menu.Menu;
import hg.sound.Sound;
import hg.util.Gfx;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Slider extends AbstractItem {

    private final int paddingX = Gfx.getImageWidth(5);

    private final int paddingY = Gfx.getImageHeight(5);

    private byte key;

    private int min;

    private int max;

    private int step;

    private int current;

    private int lastKeyTime = 0;

    private Slider() {
    }

    public Slider(final byte key, final int min, final int max, int step, final int marks) {
        this.selectable = true;

        if (marks != 0) {
            // A non-zero marks replaces step with the range split into marks parts: min 0, max 100
            // and 10 marks give step 10. Integer division truncates, so a range of 10 with 3 marks
            // gives step 3.
            step = (max - min) / marks;
        }

        this.key = key;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    @Override
    public final void refresh() {
        // Room for the label row, one image 5 height of padding, and a further font 3 line for the
        // percentage text.
        this.size = Math.max(Gfx.getImageHeight(5), Gfx.getFontHeight(3));
        this.size += Gfx.getImageHeight(5);

        this.size += Gfx.getFontHeight(3);
    }

    @Override
    public final boolean handleKey(final int keyCode, final boolean repeated) {
        final int old = this.key >= 0 ? HG.getSetting(this.key) : this.current;
        int value = old;

        switch (keyCode) {
            case 3:
                // A fresh press records its time and steps at once; repeats step only after more
                // than 300 units have passed since that press.
                if (!repeated) {
                    this.lastKeyTime = HG.totalTime;
                }

                if (!repeated || (HG.totalTime - this.lastKeyTime) > 300) {
                    value -= this.step;

                    if (value < this.min) {
                        value = this.min;
                    }
                }
                break;
            case 4:
                if (!repeated) {
                    this.lastKeyTime = HG.totalTime;
                }

                if (!repeated || (HG.totalTime - this.lastKeyTime) > 300) {
                    value += this.step;

                    if (value > this.max) {
                        value = this.max;
                    }
                }
                break;
        }

        if (old != value) {
            // The switch already clamped the stepped value; this clamp also keeps the result in
            // range when the old stored value was outside it.
            int newValue = Math.max(Math.min(value, this.max), this.min);
            this.current = newValue;

            if (this.key >= 0) {
                // The stored value is read before writing, so the linked effects below run only
                // when the setting really changes.
                byte stored = HG.getSetting(this.key);

                HG.setSetting(this.key, newValue);

                // if the value actually changed
                if (newValue != stored) {
                    // Keys 4 and 5 are paired: a change dispatches a sound for this key and resets
                    // the partner slider. Key 5 first calls Sound.stopAll when setting 4 is above
                    // zero.
                    int link = -1;

                    // reset the linked option to its minimum
                    switch (this.key) {
                        case 4:
                            link = 5;
                            Sound.dispatch(this.key, MenuImpl.resolveSoundState(this.menu));
                            break;

                        case 5:
                            link = 4;
                            if (HG.getSetting(4) > 0) {
                                Sound.stopAll();
                            }
                            Sound.dispatch(this.key, 31);
                            break;
                    }

                    if (link != -1) {
                        // Only the first slider in this menu with the linked key is reset to its
                        // min; if the menu has none, the linked setting is left as is.
                        for (int i = 0; i < this.menu.getItemCount(); i++) {
                            if (this.menu.getItem(i) instanceof Slider) {
                                Slider item = (Slider) this.menu.getItem(i);
                                if (item.key == link) {
                                    HG.setSetting(item.key, item.min);
                                    return false;
                                }
                            }
                        }
                        return false;
                    }
                }
            }

            return false;
        }

        // Every path returns false, so the caller never sees the key as consumed by this slider.
        return false;
    }

    @Override
    public final void paint(final Graphics g) {
        // Unlike Button, the highlight depends on focus alone, not on whether this menu is
        // current.
        if (this.isFocused()) {
            Gfx.drawPanel(g, Menu.itemX + this.paddingX, Menu.itemY + this.paddingY, Menu.itemWidth - (this.paddingX << 1),
                Menu.itemHeight - (this.paddingY << 1), 5);
        }

        Menu.itemCenterY = Menu.itemY + 7;

        // The percentage is value * 100 / max in integer math, so 30 with max 60 gives 50; it is
        // taken against max, not the min to max span, and max must not be 0.
        final int ammount = (this.key >= 0 ? HG.getSetting(this.key) : this.current) * 100 / this.max;

        this.menu.drawCenteredText(g, ammount + "%", 2, 17, isFocused() ? 1
            : 0, isFocused() ? Gfx.getColor(19) : Gfx.getColor(15), Gfx.getColor(20),
            Menu.itemCenterY);

        Menu.itemY += Gfx.getFontHeight(3);

        final int drawX = Menu.itemX + this.paddingX;
        // The bar spans the screen minus drawX on each side, and marker image 15 sits at the
        // percentage of that width; a 200 pixel bar at 50% puts it 100 pixels in.
        final int width = (Gfx.screenWidth - (drawX << 1)) * ammount / 100;
        Gfx.drawPanel(g, drawX, Menu.itemY, Gfx.screenWidth - (drawX << 1), Gfx.getImageHeight(16), 16);
        Gfx.drawImage(g, drawX + width, Menu.itemY, 15);
    }
}
