/*
 * Menu item drawing one sprite strip centred across the menu's item area, and keeping the top-left
 * of the last draw in x and y.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Sprite extends MenuItem {
    private int spriteId;

    public int x, y;

    public Sprite() {
    }

    public Sprite(final int sprite) {
        this.spriteId = sprite;
    }

    public final void layout() {
        // The height is frameCount(spriteId, 3) times the sprite's scale.
        height = Util.frameCount(spriteId, 3) * Util.scale(spriteId);
    }

    public final void draw(final Graphics g) {
        x = Panel.clipX;
        y = Panel.clipY;
        x += menu.itemAreaWidth/2 - Util.frameWidth(spriteId)*Util.frameCount(spriteId,
                2)/2;
        Util.drawStrip(g, x, y, spriteId);
    }
}
