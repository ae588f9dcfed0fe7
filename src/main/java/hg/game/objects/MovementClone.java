/*
 * Stands on the map for a Movable's destination tile, reporting its own position while forwarding
 * drawing and layer to its owner.
 */
package hg.game.objects;

import hg.game.map.Position;

import javax.microedition.lcdui.Graphics;

public class MovementClone implements MapObject
{

    /* Element whose movement is tracked */
    public final Movable owner;
    /* Current position */
    public final Position position;

    public MovementClone(Movable owner)
    {
        this.owner = owner;
        position = new Position(owner.position);
    }
    /* Wrapper */

    public final void draw(Graphics gfx, int x, int y, Position current)
    {
        // drawIfVisible skips drawing while this clone sits on the owner's own tile.
        owner.drawIfVisible(gfx, x, y, current);
    }

    public final boolean occupies(Position other)
    {
        return position.equals(other);
    }

    public final Position getPosition()
    {
        return position;
    }

    public final int getLayer()
    {
        // Forward call to owner
        return owner.getLayer();
    }
}
