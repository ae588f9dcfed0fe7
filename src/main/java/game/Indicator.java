/*
 * Draws a token whose saved byte is used directly as the frame of its sprite.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Token whose saved state byte is drawn directly as the sprite frame.
 */
public final class Indicator extends Token {

    /**
     * Saved as one byte and read back signed, so only 0 to 127 return unchanged.
     */
    public int state = 0;

    public Indicator(Point origin, int kind) {
        super(origin.layer, origin.row, origin.col, kind);
    }

    public final void draw(Graphics g, int dpX, int dpY, Point savedPos) {
        Gfx.drawSprite(g, dpX, dpY, this.frame, this.state, 40);
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(this.state);
    }

    public final void load(DataInputStream in) throws IOException {
        this.state = in.readByte();
    }
}
