/*
 * Draws one icon as a menu item, sized from its sprite data and centred across the menu's list
 * width.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Icon extends Item {
    public int drawX;
    public int drawY;
    private int iconId;
    public Icon() {}
    public Icon(int iconId) { this.iconId = iconId; }
    public final void measure() { this.height = SpriteDraw.dimension(this.iconId, 3) * SpriteDraw.scale(this.iconId); }
    public final void paint(Graphics g) {
        this.drawX = Menu.itemX;
        this.drawY = Menu.itemY;
        // Shifts right by half the list width less half the icon's drawn width, which is its span
        // times its per-unit dimension.
        this.drawX += this.menu.listWidth / 2 - SpriteDraw.iconSpan(this.iconId) * SpriteDraw.dimension(this.iconId, 2) / 2;
        SpriteDraw.drawIcon(g, this.drawX, this.drawY, this.iconId);
    }
}
