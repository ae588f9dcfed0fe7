/*
 * Pairs a Movable with a position copied at construction, taken from the Movable's own position or
 * from the one given, so later changes to that source do not alter it.
 */
package hg.game.map;

import hg.game.objects.Movable;

public class Movement
{
    public final Position position;
    public final Movable movable;

    public Movement(Movable a_movable)
    {
        movable = a_movable;
        position = new Position(movable.position);
    }

    public Movement(Movable a_movable, Position a_position)
    {
        movable = a_movable;
        position = new Position(a_position);
    }
}
