/*
 * Base for map objects that stay on one cell. It keeps a current and an origin position, a sprite
 * index and a block level, and answers the MapObject queries from them. draw paints frame 0 of the
 * sprite, occupies compares against the current position, and getLayer is derived from the block
 * level. prepare, onTouch, save and load are empty hooks for subclasses to override.
 */
package hg.game.objects;

import hg.game.map.Position;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Placeable implements MapObject
{
	////////////////////////////////////////////////////////////////////////////
	// variables
	////////////////////////////////////////////////////////////////////////////

	public final Position position;             // current position
	/**
	 * Built as a separate Position object from position, so moving the object leaves it unchanged;
	 * PushItem.load copies position back from it.
	 */
	public final Position origin;               // original position for reset
        public int weight = 1;

	protected int sprite = 0;

	/**
	 * getBlocking returns this for every asker unless a subclass overrides it; a value of 0 also
	 * puts the object on layer 1 in getLayer.
	 */
	protected int blockLevel = 1;
	public boolean active = true;

        // ****************************************************************************************
	// methods
	// ****************************************************************************************

	public int getBlocking( MapObject who )
        {
		return blockLevel;
	}

	/**
	 * Defaults the block level to 1, which getLayer maps to layer 2.
	 */
	public Placeable( int layer, int row, int column, int sprite )
        {
		this( layer, row, column, sprite, 1 );
	}

	public Placeable( int layer, int row, int column, int sprite, int blockLevel )
	{
		position = new Position( layer, row, column );
		origin   = new Position( position );

		this.sprite		= sprite;
		this.blockLevel	= blockLevel;
	}

	///////////////////////////////////////////////////////////////////////
	// hooks
	///////////////////////////////////////////////////////////////////////

	public void prepare()
        {
	}

	public void onTouch( MapObject obj )
        {
	}

	///////////////////////////////////////////////////////////////////////
	// MapObject methods
	///////////////////////////////////////////////////////////////////////

        @Override
	public void draw( Graphics g, int dispx, int dispy, final Position camPos )
        {
            // Draws only frame 0, so animated subclasses override draw; SpikesTrap and Target pass
            // the same last argument 40.
            Gfx.drawFrame( g, dispx, dispy, sprite, 0, 40 );
	}

        @Override
        public final boolean occupies( final Position pos )
        {
		// Compares against the current position, not the origin.
		return position.equals( pos );
	}

        @Override
	public final Position getPosition()
        {
		return position;
	}

        @Override
        public int getLayer()
        {
            // Layer 1 for non-blocking objects (level 0), 2 for any other level.
            return ( blockLevel == 0 ? 1 : 2 );
        }

        /**
         * Only reports the active flag; subclasses such as PushItem replace the rule.
         */
        public boolean isVisible()
        {
		return active;
	}

	///////////////////////////////////////////////////////////////////////
	// Save/Load methods
	///////////////////////////////////////////////////////////////////////

        public void save( DataOutputStream dos ) throws IOException
        {
	}

        /**
         * Both hooks are empty, so a plain Placeable writes and reads nothing; a subclass must
         * read back exactly what it writes.
         */
        public void load( DataInputStream dis ) throws IOException
        {
	}
}
