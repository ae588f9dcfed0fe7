/*
 * An item that draws one frame of an image, placed in its slot by the Graphics anchor bits in
 * alignment; its height is the image height.
 */
package hg.menu.item;

import hg.menu.Menu;
import hg.util.Gfx;

import javax.microedition.lcdui.Graphics;

public class Image extends AbstractItem {

    private int imageId;

    private int frame;

    private byte alignment;

    public Image() {
    }

    public Image(final int imageId, final int frame, final int alignment) {
        this.imageId = imageId;
        this.frame = frame;
        this.alignment = (byte) alignment;
    }

    @Override
    public final void refresh() {
        this.size = Gfx.getImageHeight(this.imageId);
    }

    @Override
    public final void paint(final Graphics g) {
        int x = 0;
        int y = Menu.itemY;

        // The horizontal bits pick the right content edge, the content middle, or the left edge.
        // The same bits go to drawFrame, so the frame hangs from that point.
        if ((this.alignment & Graphics.RIGHT) != 0) {
            x = this.menu.contentRight;
        } else if ((this.alignment & Graphics.HCENTER) != 0) {
            x = this.menu.contentLeft + this.menu.contentWidth / 2;
        } else {
            x = this.menu.contentLeft;
        }

        // BOTTOM moves y to the slot's bottom and VCENTER to its middle; otherwise y stays at
        // itemY.
        if ((this.alignment & Graphics.BOTTOM) != 0) {
            y += Menu.itemHeight;
        } else if ((this.alignment & Graphics.VCENTER) != 0) {
            y += Menu.itemHeight / 2;
        }

        Gfx.drawFrame(g, x, y, this.imageId, this.frame, this.alignment);
    }
}
