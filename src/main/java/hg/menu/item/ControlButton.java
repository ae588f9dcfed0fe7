/*
 * A zero-height item that draws one frame of image cell at a grid position from Gfx.getColumn and
 * getRow of icon. The column and row are scaled by the image size and offset from
 * MenuControls.imageOffsetX/Y. paint ignores Menu.itemX and itemY.
 */
package hg.menu.item;

import hg.game.MenuControls;
import hg.util.Gfx;

import javax.microedition.lcdui.Graphics;

public class ControlButton extends AbstractItem {

    private int cell;

    private int icon;

    private ControlButton() {
    }

    public ControlButton(int cell, int icon) {
        this.cell = cell;
        this.icon = icon;
    }

    @Override
    public final void refresh() {
        this.size = 0;
    }

    @Override
    public final void paint(final Graphics g) {
        final int col = Gfx.getColumn(this.icon);
        final int row = Gfx.getRow(this.icon);

        Gfx.drawFrame(g, MenuControls.imageOffsetX + col * Gfx.getImageWidth(this.cell), MenuControls.imageOffsetY + row * Gfx.getImageHeight(this.cell), this.cell, this.icon, Graphics.TOP | Graphics.LEFT);
    }
}
