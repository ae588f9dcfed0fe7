/*
 * Entity at a cell that draws one sprite frame. kind is both the cost from costTo and the layer
 * selector. The onEnter, onCollide, save and load hooks do nothing here, for subclasses to
 * override.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Token implements Entity {
    public int priority = 1;

    /**
     * position is built from origin at construction; both references are final, so moves change
     * coordinates rather than replace points.
     */
    public final Point position;
    public final Point origin;
    protected int frame = 0;
    protected int kind = 1;

    public boolean enabled = true;

    /**
     * The other entity is ignored; the cost is simply kind.
     */
    public int costTo(final Entity other) {
        return kind;
    }

    public Token(final int x, final int y, final int z, final int frame) {
        this(x, y, z, frame, 1);
    }

    public Token(final int x, final int y, final int z, final int frame,
                 final int kind) {
        this.origin = new Point(x, y, z);
        this.position = new Point(this.origin);
        this.frame = frame;
        this.kind = kind;
    }

    public void onEnter() {
    }

    public void onCollide(final Entity entity) {
    }

    public void draw(final Graphics g, final int ox, final int oy,
                     final Point viewOrigin) {
        int mx = ox;
        int my = oy;
        Util.drawSprite(g, mx, my, frame, 0, 40);
    }

    public final boolean isAt(final Point other) {
        return origin.equals(other);
    }

    public final Point getOrigin() {
        return origin;
    }

    /**
     * Kind 0 is on layer 1, and every other kind is on layer 2.
     */
    public int getLayer() {
        if (kind == 0)
            return 1;
        else
            return 2;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void save(final DataOutputStream out) throws IOException {
    }

    public void load(final DataInputStream in) throws IOException {
    }
}
