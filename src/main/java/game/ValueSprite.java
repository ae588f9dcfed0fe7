package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * sprite variant with a persistent value field.
 * draws the tile with the value as a frame index.
 */
public final class ValueSprite extends Token {

    /** stored value, persists across saves. */
    public int value = 0;

    public ValueSprite(Point pos, int tileId) {
        super(pos.layer, pos.row, pos.col, tileId);
        this.priority = 0;
        this.kind = 0;
    }

    public final void draw(Graphics g, int x, int y, Point offset) {
        Gfx.drawFrame(g, x, y, this.frame, this.value, 40);
    }

    public final void save(DataOutputStream out) throws IOException {
        // Only the low eight bits are written, so a value outside -128..127 comes back different
        // after a save and load.
        out.writeByte(this.value);
    }

    public final void load(DataInputStream in) throws IOException {
        // readByte sign-extends, so a saved 200 reloads as -56.
        this.value = in.readByte();
    }
}
