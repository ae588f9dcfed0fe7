package hg.game.objects;

import hg.game.GameData;
import hg.game.map.Position;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Door variant opened by a matching key item: mode 1 (sort 161) takes a PushItem with sprite 198,
 * and mode 0 (sort 165) takes one with sprite 197. While closed, tick scans the gate's cell for a
 * key. On a match it records the key, clears its pushed flag and sets its block level to 1. The
 * gate then blinks for 400 ms, after which it marks itself open, hides its sprite and calls the
 * key's removeFromMap. save and load keep the open state and a frame marker.
 */
public class SpecialGate extends Door
{
	/**
	 * Set to 1 for sort 161 and to 0 for sort 165; any other sort leaves it at 0.
	 */
	public int mode = 0;
	private PushItem lockPusher = null;

	public SpecialGate( final Position pos, final int srt )
	{
		super( pos, srt );

		if( srt == 161 )
			mode = 1;
		else if( srt == 165 )
			mode = 0;

		frame = 0;
	}

	/**
	 * openState 1 is only set together with transitionStart 0, so an opened gate passes
	 * everything, while a blinking gate still blocks by the rules below.
	 */
	public final int getBlocking( final MapObject who )
	{
		// open gate lets everything pass
		if ( openState == 1 && transitionStart == 0 )
			return 0;

		if ( who instanceof Enemy )
		{
			final boolean ghost = ((Enemy) who).isLowType();

			// ghosts pass mode 0 gates
			if( ghost && mode == 0 )
				return 0;

			// other enemies pass mode 1 gates
			if( !ghost && mode == 1 )
				return 0;

			return 1;
		}
		else if( who instanceof PushItem )
		{
			PushItem p = (PushItem)who;
			// has right kind of key ?
			if ( ( p.sprite == 197 && mode == 0 ) || ( p.sprite == 198 && mode == 1 ) )
				return 0;

			// other pushables are blocked
			return 1;
		}
		else if( who instanceof Placeable )
		{
			// placeables are blocked
			return 1;
		}
		else
			return 1;
	}

	///////////////////////////////////////////////////////////////////////
	// Tickable methods
	///////////////////////////////////////////////////////////////////////

	public final void tick()
	{
		// Open gates do nothing more; the block below runs only while openState is 0.
		if ( openState != 0 )
			return;
		{
			// animate
			if ( sprite != -1 )
				frame = ( GameData.time / 100 ) % Gfx.getInfo( sprite, 2 );

			if ( transitionStart == 0 )
			{
				// find key on this tile
				int i = GameData.map.findObjectIndex( position );
				// The scan starts at findObjectIndex and stops at the first object on another
				// cell, so it relies on the objects of one cell being contiguous.
				final int total = GameData.map.objects.size();
				while( i < total )
				{
					final MapObject me = (MapObject) GameData.map.objects.elementAt( i );
					if( !me.getPosition().equals( position ) )
						break;

					// find a magic pushable
					if ( me instanceof PushItem )
					{
						// match type ?
						final int spr = ( (PushItem) me ).sprite;
						// The loop keeps going after a match, so if there are several keys, the
						// last matching one in list order is kept in lockPusher and consumed.
						if( ( mode == 0 && spr == 197 ) || ( mode == 1 && spr == 198 ) )
						{
							// start opening
							transitionStart = GameData.time;

							lockPusher = (PushItem)me;
							lockPusher.deactivate();
							// Replaces the block level of 2 that PushItem sets in its constructor.
							lockPusher.blockLevel = 1;

						}
					}
					i++;
				}
			}
			else
			{
				// blinking ?
				int time = GameData.time - transitionStart;
				if ( time >= 400 )
				{
					// end
					transitionStart = 0;
					openState = 1;
					sprite = -1;

					// consume the key
					lockPusher.removeFromMap();
				}
				else
				{
					// toggle effect
					int blink = (time / 100) % 2;
					// Example in mode 1: at 150 ms blink is 1 and the sprite is 161; at 250 ms
					// blink is 0 and the sprite is -1, which also skips the frame animation at the
					// top of tick.
					sprite = (blink == 0 ? -1 : ( mode == 1 ? 161 : 165 ));
				}
			}
		}
	}

	// ******************************************************************************************************************
	// Save/Load methods
	// ******************************************************************************************************************

	public final void save( final DataOutputStream dos ) throws IOException
	{
		dos.writeByte( openState );
		// Frame 63 marks an open gate and 0 a closed one; the field itself is overwritten before
		// writing.
		if( openState == 1 )	frame = 63;
		else if( openState == 0 )	frame = 0;

		dos.writeByte( frame );
	}

	public final void load( final DataInputStream dis ) throws IOException
	{
		openState = dis.readByte();
		frame = dis.readByte();
		// An open marker restores as no sprite and frame 0, matching the state tick leaves after
		// opening.
		if( frame == 63 )	{ sprite = -1; frame = 0; }
	}

	// ****************************************************************************************************************
	// end of class
	// ****************************************************************************************************************

}
