/*
 * Short-lived visual effect at a fixed cell. The constructor stamps the start time, and each tick
 * turns the elapsed time into a frame index scaled over the sprite's frame count. Once the
 * duration is reached, tick removes the effect from the map. draw paints the current frame shifted
 * 24 px left and 20 px up, and for type 4 it also lifts the frame.
 */
package hg.game.objects;

import hg.game.GameData;
import hg.game.map.Position;
import hg.game.map.Tickable;
import hg.util.Gfx;

import javax.microedition.lcdui.Graphics;

public class SpecialFX implements Tickable, MapObject
{
	private final Position		origin;
	private int					sprite;
	private final int			startTime;
	private final int			duration;
	private final int			effectType;
	/**
	 * Set in tick as elapsed * count / duration, where count is Gfx.getInfo(sprite, 2); with a
	 * count of 8, 200 ms into 400 ms gives frame 4.
	 */
	private int					frame		= 0;

	public SpecialFX( final Position pos )
	{
		// Defaults to sprite 236, 400 ms and type 0, so getLayer reports 0.
		this( pos, 236, 400, 0 );
	}

	public SpecialFX( final Position pos, final int sprite, final int dur, final int effect )
	{
		// store some args
		startTime  = GameData.time;
		origin     = new Position( pos );
		this.sprite   = sprite;
		duration   = dur;

		// The type is also returned as the layer. Type 4 makes draw raise the sprite 40 px over
		// the duration, so it needs a non-zero duration.
		effectType = effect;
	}

	// ******************************************************************************************************************
	// MapObject methods
	// ******************************************************************************************************************

	public final void draw( Graphics g, int dispx, int dispy, final Position camPos )
	{
		// elevate ?
		if ( effectType == 4 )
			dispy -= ( ( GameData.time - startTime ) * 40 ) / duration;

		// draw
		Gfx.drawFrame( g, dispx - 24, dispy - 20, sprite, frame, 3 );
	}

	public final boolean occupies( final Position pos )
	{
		return origin.equals( pos );
	}

	public final Position getPosition()
	{
		return origin;
	}

	public final int getLayer()
	{
		return effectType;
	}

	///////////////////////////////////////////////////////////////////////
	// Tickable methods
	///////////////////////////////////////////////////////////////////////

	public final void tick()
	{
		// calc time
		final int elapsed = GameData.time - startTime;
		// While elapsed is below duration the computed frame stays below the count; after sprite
		// 199 switches to 225, frames are scaled by 225's count.
		if ( elapsed < duration )
		{
			// calc
			frame = ( elapsed * Gfx.getInfo( sprite, 2 ) ) / duration;

			// glow change ?
			if ( sprite == 199 && elapsed > duration / 2 )
				sprite = 225;

			// Returning keeps the effect on the map; the first tick at or past the duration
			// removes it instead.
			return;
		}

		// expired
		GameData.map.removePending( this );
	}

	// ******************************************************************************************************************
	// end of class
	// ******************************************************************************************************************

}
