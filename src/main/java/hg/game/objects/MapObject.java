package hg.game.objects;

import hg.game.map.Position;

import javax.microedition.lcdui.Graphics;

public interface MapObject
{

    void draw(Graphics gfx, int x, int y, Position show);

    /* Returns whether the given position is occupied by this object */
    public boolean occupies(Position other);

    /**
     * Map scans group list entries by this position. A clone returns its own.
     */
    public Position getPosition();

    /* Drawing layer of this object */
    public int getLayer();

}
