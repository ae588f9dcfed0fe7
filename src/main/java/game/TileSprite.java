package game;

import javax.microedition.lcdui.Graphics;

/**
 * Menu item that renders a single tile from a tile sheet.  Each instance knows
 * its sheet id and tile index and draws itself at computed offsets inside the
 * item list.
 */
public final class TileSprite extends MenuItem {

    private int tileType;
    private int tileIndex;

    private TileSprite() {
    }

    public TileSprite(int tileType, int tileIndex) {
        this.tileType  = tileType;
        this.tileIndex = tileIndex;
    }

    public final void refresh() {
        this.frameIndex = 0;
    }

    public final void draw(Graphics g) {
        // The tile is placed at its column and row in the sheet, scaled by the size of one tile,
        // from the list origin.
        int col = Gfx.tileCol(tileIndex);
        int row = Gfx.tileRow(tileIndex);
        Gfx.drawTile(g, ItemList.listX + Gfx.widthOf(this.tileType)  *  col, ItemList.listY + Gfx.heightOf(this.tileType) * row, this.tileType, this.tileIndex);
    }
}
