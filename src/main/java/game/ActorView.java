/*
 * Adapts an Actor to Entity. Drawing and layer go to the actor, while position checks use the
 * view's own bounds point, which callers such as Trap move separately from the actor.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class ActorView implements Entity {
    public final Actor actor;
    public final Point bounds;

    public ActorView(final Actor actor) {
        this.actor = actor;
        this.bounds = new Point(actor.origin);
    }

    public final void draw(final Graphics g, final int ox, final int oy,
                     final Point viewOrigin) {
        actor.drawAt(g, ox, oy, viewOrigin);
    }

    public final boolean isAt(final Point other) {
        return bounds.equals(other);
    }

    public final Point getOrigin() {
        return bounds;
    }

    public final int getLayer() {
        return actor.getLayer();
    }
}
