package hg.game.objects;

import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Position;
import hg.game.view.ChaseCamera;
import hg.sound.Sound;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Pushable item. State 0 is idle, 1 is gone, 2 to 5 are 500 ms removal animations chosen by the
 * tile below, 6 rolls back in from origin, 7 is falling.
 */
public class PushItem extends Movable
{
	// ******************************************************************************
	// variables
	// ******************************************************************************

	// states
	private int		state		= 0;
	private int		timer		= 0;

	// movement
	private boolean	pushed		= false;
	private boolean	camShown	= false;

	// camera timings
	private static int rockCamTime[]	= { 600, 2000, 600 };

	// ******************************************************************************
	// methods
	// ******************************************************************************

	public PushItem( final int layer, final int row, final int column, final int sprite )
	{
		super( layer, row, column, sprite );
		// Blocks at level 2 while idle.
		blockLevel = 2;
	}

	// ******************************************************************************
	// MapObject methods
	// ******************************************************************************

	public final int getBlocking( final MapObject who )
	{
		// active enemies are blocked
		if ( who instanceof Enemy )
			if ( ! ( (Enemy) who ).isMovable() )
				return 1;

		// special handling while in status 4 or not idle
		if ( moveState == 4 || state != 0 )
		{
			// While in status 4 or not idle, only figures on a higher layer may pass.
			if ( who instanceof MovingFigure )
			{
				// figures on a higher layer may pass
				if ( ( (MovingFigure) who ).position.layer > position.layer )
					return 0;

				return 1;
			}

			return 1;
		}

		// else just block like normal
		return blockLevel;
	}

	public final void activate()
	{
		// set pushed flag
		pushed = true;

		// set tile at origin
		GameData.map.addFlags( origin, (short) 109 );
	}

	public final void deactivate()
	{
		// unset pushed flag
		pushed = false;
	}

	public final boolean isIdle()
	{
		return ( state == 0 );
	}

	public final void removeFromMap()
	{
		// Only an idle item starts a removal, so repeated kills do not restart the timer.
		if ( state == 0 )
		{
			// start timer
			timer = GameData.time;

			// get tile below
			final int tile = GameData.map.getTile( position.layer - 1, position.row, position.column ) & 0x7f;

			// the tile below decides the animation
			switch ( tile )
			{
				case 18:
					if ( Sound.isAvailable( 30 ) )
						SoundHandler.playSoundNear( position, 30 );

					state = 2;
					break;

				case 20:
					state = 5;
					break;

				case 23:
					state = 3;
					break;

				default:
					state = 4;
					break;
			}
		}
	}

	public final boolean isBusy()
	{
		// Busy while moving (any status except 0, 7 or 8) or in any non-idle state.
		return ( ( moveState != 0 &&
					moveState != 7 &&
					moveState != 8 ) ||
						( state != 0 ) );
	}

	public final void setFalling()
	{
		state = 7;
	}

	public final void reset()
	{
		state = 0;
	}

	public final void tick()
	{
		if ( state == 0 )
		{
			super.tick();
			return;
		}

		// fell ?
		if ( state == 7 )
			return;

		// roll ?
		if ( state == 6 )
		{
			// update
			super.tick();

			// fell ?
			if ( movementClone.position.layer < GameData.map.layers - 2 )
			{
				state = 0;
				return;
			}
		}
		// still start waiting ?
		else if ( state != 1 )
		{
			// Nothing changes until the 500 ms animation has run.
			if ( GameData.time - timer >= 500 )
			{
				// pause finished, set position
				state = 1;

				// setup 'move' out of map
				if ( pushed )
				{
					state = 6;

					// A pushed item comes back at origin, two layers below the layer count, and
					// drops over one step time.
					movementClone.position.copyFrom( origin );
					movementClone.position.layer = GameData.map.layers - 2;
					moveState = 4;
					moveDuration = HG.frameTime;
					moveStart = GameData.time;

					// setup in map so rendering works
					GameData.map.addPending( movementClone );

					// camera is created once
					if ( ! camShown )
					{
						// The chase camera is created only the first time, and that tick returns
						// right after it.
						GameData.camera = new ChaseCamera( GameData.camera, origin, rockCamTime );
						camShown = true;
						return;
					}
				}
				else
				{
					state = 1;
					// A non-pushed item frees its cell and leaves the object list.
					GameData.map.clearOccupiedIfFree( position, this );
					GameData.map.removePending( this );
				}
			}
		}
	}

	public final void draw( final Graphics g, int dispx, int dispy, final Position camPos )
	{
		if ( state == 0 )
		{
			super.draw( g, dispx, dispy, camPos );
			return;
		}

		// falling item draws normally, state 6 draws nothing here
		if ( state == 7 )
		{
			super.draw( g, dispx, dispy, camPos );
			return;
		}

		if ( state != 1 && state != 6 )
		{
			// check camera motion sync
			if ( ! position.equals( camPos ) )
			{
				dispx += - ( camPos.column - position.column ) * 48;
				dispy += ( - ( camPos.row - position.row ) * 40 ) + ( ( camPos.layer - position.layer ) * 20 );
			}

			// calc elapsed
			final int elapsed = GameData.time - timer;

			// finished ?
			if ( elapsed >= 500 )
				return;

			// draw the item
			int sprite = 0;
			switch ( state )
			{
				case 2: sprite = 231;		break;

				case 3: sprite = 230;		break;

				case 4: sprite = 226;		break;

				// sink
				case 5: super.draw( g, dispx, dispy + ( ( elapsed * 20 ) / 500 ), camPos );
						Gfx.drawFrame( g, dispx, dispy + 40, 119, ( ( GameData.time / 150 ) % Gfx.getInfo( 119, 2 ) ), 40 );
						return;

				default: 		break;
			}

			// GFX-frame
			final int gfx = (Gfx.getInfo( sprite, 2 ) * elapsed) / 500;

			// pos
			dispx -= ( 24 + offsetX );
			dispy += offsetZ - offsetY;

			// draw it
			Gfx.drawFrame( g, dispx, dispy, sprite, gfx, 33 );
		}
	}

	public final boolean isVisible()
	{
		if ( pushed || state == 0 )
			return true;

		return false;
	}

	// ******************************************************************************
	// save / load methods
	// ******************************************************************************

	public final void save( final DataOutputStream dos ) throws IOException
	{
		// Only the state is written. load uses it just to send a non-idle item back to origin, and
		// the local there shadows the field.
		dos.writeByte( state );
	}

	public final void load( final DataInputStream dis ) throws IOException
	{
		// position
		final int state = dis.readByte();
		if ( state != 0 )
			position.copyFrom( origin );
	}

	// ******************************************************************************
	// end of class
	// ******************************************************************************

}
