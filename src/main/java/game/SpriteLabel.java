/*
 * Draws one sprite frame placed inside a menu item's bounds according to flag bits.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Menu item that draws one sprite frame, placed inside the item's bounds
 * according to its anchor flags.
 */
public final class SpriteLabel extends MenuItem {

    private int spriteId;
    private int variant;
    /**
     * Kept as a byte, so only the low 8 bits of the given flags survive.
     */
    private byte flags;

    public SpriteLabel() {
    }

    public SpriteLabel(int spriteId, int variant, int flags) {
        this.spriteId = spriteId;
        this.variant  = variant;
        this.flags = (byte)flags;
    }

    public final void refresh() {
        this.frameIndex = Gfx.frameOf(this.spriteId, this.variant);
    }

    /**
     * The tested bits match the Graphics constants RIGHT (8), HCENTER (1), BOTTOM (32) and VCENTER
     * (2), and the same flags go to drawSprite. For example, with HCENTER, bounds.top 10 and
     * height 40 give x = 30.
     */
    public final void draw(Graphics g) {
        int x;
        if((this.flags & 8) != 0) {
            x = this.bounds.bottom;
        } else if((this.flags & 1) != 0) {
            x = this.bounds.top + this.bounds.height / 2;
        } else {
            x = this.bounds.top;
        }

        int y = Menu.clipY;
        if((this.flags & 0x20) != 0) {
            y += Menu.clipHeight;
        } else if((this.flags & 2) != 0) {
            y += Menu.clipHeight / 2;
        }

        Gfx.drawSprite(g, x, y, this.spriteId, this.variant, this.flags);
    }
}
