package hg.game.objects;

import hg.game.GameData;
import hg.game.map.Position;
import hg.game.map.Tickable;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Floor spike trap with three frames. tick derives spikeState from the time since cycleStart, and
 * in state 0 it calls removeFromMap on the movable on its cell unless that is an active DeathPig.
 * While cycling, the pattern repeats every 3.5 s. toggle switches to a one-shot run of state 1
 * then 2, or back to cycling. getBlocking blocks only in state 0, and draw uses spikeState
 * directly as the frame index.
 */
public class SpikesTrap extends Placeable implements Tickable, Toggleable
{
	////////////////////////////////////////////////////////////////////////////////////////
	// variables
	////////////////////////////////////////////////////////////////////////////////////////

	// spike state
	private int  spikeState	= 0;
	private boolean cycling		= true;
	private int  cycleStart	= 0;

	////////////////////////////////////////////////////////////////////////////////////////
	// methods
	////////////////////////////////////////////////////////////////////////////////////////

	public SpikesTrap( final int layer, final int row, final int column, final int sprite )
	{
		super( layer, row, column, sprite );

		// A block level of 0 places the trap on layer 1 through getLayer.
		blockLevel = 0;
		cycleStart  = GameData.time;
	}

	///////////////////////////////////////////////////////////////////////
	// MapObject methods
	///////////////////////////////////////////////////////////////////////

	public final int getBlocking( final MapObject who )
	{
		// charging death pigs pass
		if ( who instanceof DeathPig && ( ( DeathPig )who).isActive() )
			return 0;

		// States 1 and 2 let anything pass and state 0 blocks, which also keeps movables off while
		// the spikes kill.
		return spikeState != 0 ? 0 : 1;
	}

	public final void toggle()
	{
		// Resetting cycleStart restarts a resumed cycle at step 0 (state 1), and when stopping it
		// times the 100 ms step from state 1 to 2.
		cycling		= !cycling;
		cycleStart  = GameData.time;
	}

	///////////////////////////////////////////////////////////////////////
	// Tickable methods
	///////////////////////////////////////////////////////////////////////

	public final void tick()
	{
		if( cycling )
		{
			// cycle of 35 steps of 100 ms
			final int elapsed = GameData.time - cycleStart;
			int c = ( ( elapsed ) ) / 100;
			// Example: 1.25 s gives step 12, state 2; 3.6 s gives 36 % 35 = 1, state 0. Steps 0
			// and 10 are state 1, steps 1 to 9 are state 0, and steps 11 to 34 are state 2.
			if ( ( c = ( c % 35 ) ) == 0 || c == 10 )
				spikeState = 1;
			else if ( c < 10 )
				spikeState = 0;
			else
				spikeState = 2;
		}
		else if ( spikeState == 0 )
		{
			// A trap stopped during state 0 passes through state 1 on the next tick, then reaches
			// 2 once 100 ms have passed since toggle.
			spikeState = 1;
		}
		else if ( GameData.time - cycleStart >= 100 )
		{
			spikeState = 2;
		}

		// state 0 kills the movable on this tile
		if ( spikeState == 0 )
		{
			final Movable m = GameData.map.getMovableAt( position );
			// Any other movable, or an inactive DeathPig, is removed on each tick spent in state
			// 0.
			if ( m != null && ( !( m instanceof DeathPig ) || ( ! ( (DeathPig) m ).isActive() ) ) )
				m.removeFromMap();
		}
	}

	public final void draw( final Graphics g, final int dispx, final int dispy, final Position camPos )
	{
		// draw spikes
		Gfx.drawFrame( g, dispx, dispy, sprite, spikeState, 40 );
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// methods
	////////////////////////////////////////////////////////////////////////////////////////

	public final void save( DataOutputStream dos ) throws IOException
	{
		dos.writeBoolean( cycling );
		// A stopped trap is always written as state 2, and the field is changed to 2 before
		// writing.
		if( !cycling )
			spikeState = 2; // dont save frames

		dos.writeByte( spikeState );
	}

	public final void load( DataInputStream dis ) throws IOException
	{
		cycling = dis.readBoolean();
		// cycleStart is not read, so after loading a cycling trap keeps its construction-time
		// value.
		spikeState = dis.readByte();
	}

	// ****************************************************************************************
	// end of class
	// ****************************************************************************************

}
