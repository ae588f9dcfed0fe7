package hg.game.objects;

import hg.game.Game;
import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Position;
import hg.sound.Sound;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Moving figure that can release a stink cloud. onStart opens a 500 ms cycle, tick spawns the
 * cloud when it ends, and any unfinished cloud is saved with the pig.
 */
public class PestiPig extends MovingFigure
{
	// fart variables
	private int		stinkState		= 0;
	private int		stinkStartTime	= 0;
	/**
	 * Only the latest cloud is held. A new one finishes the previous unfinished one first, so this
	 * pig has at most one active cloud.
	 */
	private PestStink stink			= null;

	// base sprite
	private static final int[]	frameIndices	= { 55, 61, 58, 52, 55 };

	public PestiPig( int layer, int row, int column )
	{
		super( layer, row, column, 58 );
		canTurnBack = true;
	}

	public final void removeFromMap()
	{
		Game.triggerChase( position, 75, this );
	}

	public final void onTouch( final MapObject obj )
	{
		if ( obj instanceof Enemy )
		{
			if ( ((Enemy) obj).isMovable() )
				return;

			Game.updateFigure( this );
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// fart & stink methods
	//////////////////////////////////////////////////////////////////////////////////////////

	public final void onStart()
	{
		// allow only while idle
		if ( ! active )
			return;
		// Stinking starts only while idle and not already inside a cycle, so repeated presses
		// cannot restart the timer.
		if ( moveState != 0 )
			return;
		if ( stinkState != 0 )
			return;

		if ( Sound.isAvailable( 28 ) )
			SoundHandler.playSoundNear( position, 28 );

		// cycle begins
		stinkState = 1;

		// start effect
		stinkStartTime = GameData.time;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// overrides
	//////////////////////////////////////////////////////////////////////////////////////////

	public final void tick()
	{
		// check stink state
		if ( stinkState == 0 )
		{
			// Normal movement runs only outside a stink cycle. During the 500 ms cycle super.tick
			// is skipped, so the pig stays put.
			super.tick();
			return;
		}

		// add stink
		if ( stinkState == 1 )
			if ( GameData.time - stinkStartTime >= 500 )
			{
				// Finish the old cloud before replacing the reference, or it would no longer be
				// reachable from here.
				if ( stink != null )
					if ( ! stink.isGone() )
						stink.removeFromMap();

				stink = new PestStink( position );
				GameData.map.addPending( stink );

				// back to idle
				stinkState = 0;
			}
	}

	public final void draw( final Graphics g, int dispx, int dispy, final Position camPos )
	{
		// test blinking
		if ( halted )
		{
			// Alternate 200 ms windows are hidden: cooldownEnd - time = 450 gives 2 (even, not
			// drawn), 250 gives 1 (drawn).
			if ( GameData.time > GameData.cooldownEnd )
				halted = false;
			else if ( ( ( GameData.cooldownEnd - GameData.time ) / 200 ) % 2 == 0 )
				return;
		}

		// check camera motion sync
		if ( ! position.equals( camPos ) )
		{
			// Shift by the cell difference to the camera: 72 px per column, 60 px per row, 30 px
			// per layer.
			dispx += - ( camPos.column - position.column ) * 72;
			dispy += ( - ( camPos.row - position.row ) * 60 ) + ( ( camPos.layer - position.layer ) * 30 );
		}

		// init
		clipX = 0;
		clipWidth = 0 ;
		clipY = 0;
		clipHeight = 0;

		// shadow
		if ( moveState != 0 && moveState != 7 && moveState != 8 )
			setClipForView( g, camPos, dispx, dispy );

		// pig
		dispx -= ( 36 + offsetX );	// apply movement offsets
		dispy += offsetZ - offsetY;
		drawHint( g, dispx, dispy );

		// frames
		int sprite = frameIndices[ facing ];
		int frame = 0;

		// frame selection
		if( standing == 1 && GameData.time - moveStart < moveDuration + HG.frameTime )
		{
			// While a successful move is still gliding (duration plus one step time), the walk
			// sprite follows the facing sprite.
			sprite++;
			frame = 1;
		}
		else if( moveState != 0 )
		{
			if( moveState != 9 )
			{
				sprite++;
				frame = ( GameData.time / 100 ) % Gfx.getInfo( sprite, 2 );
			}
		}
		else if( stinkState == 1 )
		{
			final int time = GameData.time - stinkStartTime;
			if ( time < 500 )
			{
				// The stink animation uses the sprite two after the facing one over the first 500
				// ms. After that the base sprite shows frame 0 until tick ends the cycle.
				sprite += 2;
				frame = ( time / 100 ) % Gfx.getInfo( sprite, 2 );
			}
		}
		else
			frame = ( GameData.time / 100 ) % Gfx.getInfo( sprite, 2 );

		// lower sprite in status 7
		int fdy = 0;
		if ( moveState == 7 )
			fdy -= 8;

		// draw
		Gfx.drawFrame( g, dispx, dispy + fdy, sprite, frame, 33 );

		// clip
		if ( clipWidth > 0 )
			g.setClip( clipX, clipY, clipWidth, clipHeight );
	}

	public final void save( final DataOutputStream dos ) throws IOException
	{
		super.save( dos );

		// Only an unfinished cloud is written: a flag, then layer, row and column bytes, then the
		// cloud's own data. load reads the same order.
		boolean active = ( stink != null && ! stink.isGone() );
		dos.writeBoolean( active );
		if( active )
		{
			Position pos = stink.position;
			dos.writeByte( pos.layer );
			dos.writeByte( pos.row );
			dos.writeByte( pos.column );
			stink.save( dos );
		}
	}

	public final void load( final DataInputStream dis ) throws IOException
	{
		super.load( dis );

		boolean active = dis.readBoolean();
		if( active )
		{
			// readByte is signed, so saved coordinates round-trip only up to 127.
			int layer = dis.readByte(),
				row = dis.readByte(),
				col = dis.readByte();
			stink = new PestStink( new Position( layer, row, col ) );
			stink.load( dis );
		}
	}
}
