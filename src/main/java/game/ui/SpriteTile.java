/*
 * Draws one tile from sheet row at its screen cell: Util.tileX and Util.tileY turn col into a grid
 * cell, which is scaled by that row's tile size and offset from the Assets origin.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class SpriteTile extends Item {
    private int row;
    private int col;

    private SpriteTile() {}

    public SpriteTile(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public final void reset() {
        this.state = 0;
    }

    public final void draw(Graphics g) {
        int tx = Util.tileX(this.col);
        int ty = Util.tileY(this.col);
        Util.drawTile(g,
                      Assets.originX + tx * Util.tileWidth(this.row),
                      Assets.originY + ty * Util.tileHeight(this.row),
                      this.row,
                      this.col);
    }
}
