/*
 * Draws a menu entry whose check icon shows whether a numbered switch holds this item's value, and
 * flips or sets that switch when selected; items sharing a nonzero mode act as a radio group
 * within one menu.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class ToggleItem extends Button {

    private byte slot;   // switch index
    private byte mode;   // 0 = independent, otherwise radio group id
    private byte value;  // value stored to switch[slot] when active

    public ToggleItem(int label, byte slot, byte mode, byte value) {
        super(label, (byte) 0);
        this.slot = slot;
        this.mode = mode;
        this.value = value;
    }

    private boolean isOn() {
        return HG.getSwitch(slot) == value;
    }

    public final boolean onSelect() {
        if (mode == 0) {
            HG.setSwitch(slot, isOn() ? 0 : value);
        } else if (!isOn()) {
            HG.setSwitch(slot, value);
            int i = menu.itemCount;
            while (--i >= 0) {
                if (menu.getItem(i) instanceof ToggleItem) {
                    ToggleItem item = (ToggleItem) menu.getItem(i);
                    if (item.mode == mode && item.slot != slot) {
                        HG.setSwitch(item.slot, 0);
                    }
                }
            }
        }
        // Turning slot 1 or 3 on clears a flag and queues a sound for the main-menu index; slots 2
        // and 3 also queue sound 31 after the flush.
        if (isOn()) {
            switch (slot) {
                case 1:
                case 3:
                    int idx = Menu.hasMainMenu(menu);
                    SpriteDraw.setFlag(SpriteDraw.toFlag(idx), false);
                    SpriteDraw.queueSound(idx);
                    break;
            }
        }
        SpriteDraw.flush();
        if (isOn()) {
            switch (slot) {
                case 2:
                case 3:
                    SpriteDraw.queueSound(31);
            }
        }
        return true;
    }

    public final void paint(Graphics g) {
        int w = SpriteDraw.iconWidth(17);
        int margin = w + 5;
        paintFocus(g);
        int checkSprite = isOn() ? 1 : 0;
        // The icon is centred 5 pixels in; then itemX moves right by its width plus 5 and
        // itemWidth shrinks by twice that, and both are left changed for paintStyled.
        int x = Menu.itemX + 5 + w / 2;
        SpriteDraw.drawSprite(g, x, Menu.itemCenterY, 17, checkSprite, 3);
        Menu.itemX += margin;
        Menu.itemWidth -= margin * 2;
        paintStyled(g);
    }
}
