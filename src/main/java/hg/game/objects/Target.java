package hg.game.objects;

import hg.game.map.Position;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed cell object whose public frame field is the frame index draw uses; that field is the only
 * state it saves and loads, as a single byte.
 */
public class Target extends Placeable
{
	// state
	public int		frame = 0;

	/**
	 * Copies the coordinates out of pos; the block level defaults to 1.
	 */
	public Target( final Position pos, final int sprite )
	{
		super( pos.layer, pos.row, pos.column, sprite );
	}

	// ******************************************************************************************************************
	// MapObject methods
	// ******************************************************************************************************************

	public final void draw( final Graphics g, final int dispx, final int dispy, final Position camPos )
	{
		// Unlike Placeable, draws the stored frame instead of frame 0.
		Gfx.drawFrame( g, dispx, dispy, sprite, frame, 40 );
	}

	// ******************************************************************************************************************
	// save methods
	// ******************************************************************************************************************

	public final void save( final DataOutputStream dos ) throws IOException
	{
		// Frames must stay within 0 to 127 to load back unchanged, because readByte returns a
		// signed byte.
		dos.writeByte( frame );
	}

	public final void load( final DataInputStream dis ) throws IOException
	{
		frame = dis.readByte();
	}

	// ****************************************************************************************************************
	// end of class
	// ****************************************************************************************************************

}
