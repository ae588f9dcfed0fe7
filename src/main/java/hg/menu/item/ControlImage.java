/*
 * An item that draws imageId horizontally centered in the menu content and stores the drawn
 * position in x and y. Its height is Gfx.getInfo(imageId, 3) image heights. The centering
 * subtracts half of Gfx.getInfo(imageId, 2) image widths.
 */
package hg.menu.item;

import hg.menu.Menu;
import hg.util.Gfx;

import javax.microedition.lcdui.Graphics;

public class ControlImage extends AbstractItem {

    private int imageId;

    public int x;

    public int y;

    public ControlImage() {
    }

    public ControlImage(final int imageId) {
        this.imageId = imageId;
    }

    @Override
    public final void refresh() {
        this.size = Gfx.getInfo(this.imageId, 3) * Gfx.getImageHeight(this.imageId);
    }

    @Override
    public final void paint(final Graphics g) {
        this.x = Menu.itemX;
        this.y = Menu.itemY;
        this.x += this.menu.contentWidth / 2 - Gfx.getImageWidth(this.imageId) * Gfx.getInfo(this.imageId, 2) / 2;
        Gfx.drawImage(g, this.x, this.y, this.imageId);
    }
}
