package hg.game.objects;

import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Position;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Platform that walks a path of waypoints and carries the movables standing on it. Positions with
 * layer -1 or -2 in the path are markers, not places.
 */
public class Platform extends Movable
{
	////////////////////////////////////////////////////////////////////////////////////////
	// static variables
	////////////////////////////////////////////////////////////////////////////////////////

	private static final Vector platforms    = new Vector();

	////////////////////////////////////////////////////////////////////////////////////////
	// static methods
	////////////////////////////////////////////////////////////////////////////////////////

	public static Platform findAt( final Position pos )
	{
		// Searched newest first. The match is on the first waypoint, the starting cell, not on the
		// current position.
		for ( int c = platforms.size() - 1; c >= 0; --c )
		{
			final Platform p = (Platform) platforms.elementAt( c );
			if ( pos.equals( p.path.elementAt( 0 ) ) )
				return p;
		}

		return null;
	}

	public static void clearAll()
	{
		// Every constructed platform stays in this static list until this is called.
		platforms.removeAllElements();
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// variables
	////////////////////////////////////////////////////////////////////////////////////////

	private final Vector		riders		= new Vector();
	/**
	 * Movables carried while moving. Each tick copies the platform's glide offsets onto them.
	 */
	private boolean				enabled		= false;

	// moving path
	private final Vector path       = new Vector();
	private int				pathIndex	= 0;
	private int				waitStart	= 0;

	// time control
	private int				moveDelay	= 200;
	/**
	 * Delays in ms of GameData.time: glide time per one-cell step, and wait after reaching a
	 * waypoint.
	 */
	private int				pauseDelay	= 1000;

	////////////////////////////////////////////////////////////////////////////////////////
	// methods
	////////////////////////////////////////////////////////////////////////////////////////

	public final void setMoveDelay  ( final int v ) { moveDelay  = v; }
	public final void setPauseDelay ( final int v ) { pauseDelay = v; }

	public Platform( final Position pos, final boolean enabled, final int sprite )
	{
		super( pos, sprite );

		// set pos as first path
		addWaypoint( pos );

		// activate ?
		this.enabled = enabled;

		// store platform
		Platform.platforms.addElement( this );

		// blocking
		blockLevel = 1;
		arrived = true;
		settled = false;
	}

	///////////////////////////////////////////////////////////////////////
	// MapObject methods
	///////////////////////////////////////////////////////////////////////

	public final void prepare()
	{
		GameData.map.refreshCell( position );
	}

	public final void toggleEnabled()
	{
		if ( enabled )
			enabled = false;
		else
		{
			// set enabled
			enabled = true;

			// sound handler
			SoundHandler.playFocusSound();
		}
	}

	/**
	 * A moving platform collides only with its riders, and everything else passes. A stopped or
	 * disabled one always blocks.
	 */
	public final int getBlocking( final MapObject who )
	{
		// disabled platforms block
		if ( ! enabled )
			return 1;

		// if not moving, block like a normal platform
		if ( moveState == 0 )
			return 1;

		// riders
		if ( riders.contains( who ) )
			return 1;

		// allow passage
		return 0;
	}

	///////////////////////////////////////////////////////////////////////
	// path & movement methods
	///////////////////////////////////////////////////////////////////////

	public final void addWaypoint( final Position pos )
	{
		path.addElement( pos );
	}

	/**
	 * Marker -1 means: after the pause, jump straight to the next position in one 60 ms move by
	 * the full offset.
	 */
	public final void addStop( final Position pos )
	{
		// stop marker followed by the position
		final Position stop = new Position( -1,-1,-1 );
		path.addElement( stop );
		path.addElement( pos );
	}

	/**
	 * Marker -2 disables the platform once the position before it is reached. The index then skips
	 * the marker, so re-enabling continues the path.
	 */
	public final void addWaitStop( final Position pos )
	{
		// position followed by a wait marker
		final Position wait = new Position( -2,-2,-2 );
		path.addElement( pos );
		path.addElement( wait );
	}

	public final void move()
	{
		super.move();

		// reset riders
		for ( int i = riders.size() - 1; i >= 0; --i )
		{
			final Movable	m = (Movable) riders.elementAt( i );

			// Riders are put in status 1 before their own move.
			m.moveState = 1;
			m.move();
		}
	}

	/**
	 * Riders get the same argument. In tick that argument is the move delta.
	 */
	public final void moveTo( final Position newpos )
	{
		super.moveTo( newpos );

		for ( int i = riders.size() - 1; i >= 0; --i )
		{
			final Movable m = (Movable) riders.elementAt( i );
			m.moveTo( newpos );
		}
	}

	// ******************************************************************************************************************
	// Movable methods
	// ******************************************************************************************************************

	public final void tick()
	{
		// check if we are already moving
		if( moveState != 0 )
		{
			// keep gliding
			animateMove();

			// update riders
			for ( int i = riders.size() - 1; i >= 0; --i )
			{
				final Movable m = (Movable) riders.elementAt( i );
				m.offsetZ  = offsetZ;
				m.offsetY  = offsetY;
				m.offsetX = offsetX;
			}

			return;
		}

		// not moving
		if ( enabled )
		{
			// get target pos
			Position target = (Position) path.elementAt( pathIndex );

			// reached ?
			if ( target.equals( position ) )
			{
				// increment pos
				int sz = path.size();
				// Wrap around: with 4 entries, index 3 becomes 4, then 0.
				if ( ( pathIndex = ( pathIndex + 1 ) ) >= sz )
					pathIndex -= sz;

				// get next pos
				target = (Position) path.elementAt( pathIndex );
				// The pause is measured from arrival.
				waitStart = GameData.time;

				// release any previous riders
				releaseRiders();
			}

			// pause delay has passed ?
			if ( GameData.time - waitStart >= pauseDelay )
			{
				// check if next is a stop marker
				if( target.layer == -1 )
				{
					// increment pos
					int sz = path.size();
					if ( ( pathIndex = ( pathIndex + 1 ) ) >= sz )
						pathIndex -= sz;

					// get next pos
					target = (Position) path.elementAt( pathIndex );

					// check riders
					pickRiders();

					// movement
					this.target = new Position( target );
					// Full offset, not one axis step, so a stop jump can span several cells and
					// layers.
					this.target.subtract( position );
					moveState = 1;

					moveTo( this.target );

					moveStart = GameData.time;
					moveDuration = 60;

					// fly!
					animateMove();

					// update riders
					for ( int i = riders.size() - 1; i >= 0; --i )
					{
						final Movable m = (Movable) riders.elementAt( i );
						m.offsetZ  = offsetZ;
						m.offsetY  = offsetY;
						m.offsetX = offsetX;
					}

					return;
				}
				// check if next is wait
				else if( target.layer == -2 )
				{
					// disable platform (finish action)
					enabled = false;

					// increment pos
					int sz = path.size();
					// Skip past the wait marker so the next enable starts from the following
					// entry.
					if ( ( pathIndex = ( pathIndex + 1 ) ) >= sz )
						pathIndex = 0;

					return;
				}

				pickRiders();

				// compute move delta
				final Position move = new Position( target );
				move.subtract( position );

				// set as moving
				this.target.set( 0, 0, 0 );
				// One cell per move on a single axis, column first, then row, then layer. A target
				// at (0,2,-1) is reached as column -1, then row +1, then row +1.
				moveState = 1;

				// apply axial direction
				if ( move.column < 0 )
					this.target.set( 0, 0, -1 );
				else if ( move.column > 0 )
					this.target.set( 0, 0, 1 );
				else if ( move.row < 0 )
					this.target.set( 0, -1, 0 );
				else if ( move.row > 0 )
					this.target.set( 0, 1, 0 );
				else if ( move.layer < 0 )
					// going below
					this.target.set( -1, 0, 0 );
				else if ( move.layer > 0 )
					// going above
					this.target.set( 1, 0, 0 );
				else
					// already at target pos
					moveState = 0;

				// start moving unless already at target
				if ( moveState != 0 )
				{
					moveTo( this.target );

					// Backdated by overshoot, which is zeroed whenever the platform is disabled.
					moveStart = GameData.time - overshoot;
					moveDuration = moveDelay;

					// fly!
					animateMove();

					// update riders
					for ( int i = riders.size() - 1; i >= 0; --i )
					{
						final Movable m = (Movable) riders.elementAt( i );
						m.offsetZ  = offsetZ;
						m.offsetY  = offsetY;
						m.offsetX = offsetX;
					}
				}
			}
		}
		else
		{
			// release riders
			if ( riders.size() > 0 )
				releaseRiders();

			// reset the delay
			overshoot = 0;
		}
	}

	public final void addRider( final Movable m )
	{
		// skip riders already added
		if ( riders.contains( m ) )
			return;

		// store
		riders.addElement( m );

		// update behaviour
		if ( m instanceof MovingFigure )
			( (MovingFigure) m ).setActive( false );
	}

	/**
	 * Existing riders are kept. Otherwise scans upward layer by layer while each cell above has
	 * the 0x80 flag and still yields a passenger.
	 */
	private void pickRiders()
	{
		// keep existing riders
		if ( riders.size() > 0 )
			return;

		// check on top
		final Position top = new Position( position );

		final int total = GameData.map.objects.size();

		for ( int layer = position.layer + 1 ; layer < GameData.map.layers; ++layer )
		{
			// check if got any structure above us
			top.addOffset( 1, 0, 0 );
			if ( ( GameData.map.getTileAt( top ) & 0x80 ) == 0 )
				break;

			boolean passengers = false;

			// find movables
			int i = GameData.map.findObjectIndex( top );
			MapObject obj;
			// Relies on the objects at one position being contiguous from findObjectIndex.
			while ( i < total && top.equals( ( obj = (MapObject) GameData.map.objects.elementAt( i ) ).getPosition() ) )
			{
				// start searching ahead
				++i;

				// check if got movement clone
				boolean clone = ( obj instanceof MovementClone );
				if ( clone )
				{
					// A clone counts as its owner, unless the owner has moved elsewhere (a
					// DeathPig in status 6 still counts). A displaced owner is settled instead.
					obj = ( (MovementClone) obj ).owner;

					// the clone's owner might be elsewhere
					if ( ! ( (Movable) obj ).position.equals( top )
						&& !( ( obj instanceof DeathPig ) && ( ( (DeathPig) obj ).moveState == 6 ) ) )
					{
						( (Movable) obj ).cancelMove();

						// does not count as passenger
						continue;
					}
				}

				// check movable
				if ( ! ( obj instanceof Movable ) )
					continue;

				// check if already added
				if ( riders.contains( obj ) )
					continue;

				// only movables in statuses 0, 8 or 7 ride along (clones always do)
				if ( ! clone )
					if( ! ( ( ((Movable) obj).moveState == 0 ) ||
							( ((Movable) obj).moveState == 8 ) ||
							( ((Movable) obj).moveState == 7 ) ) )
					continue;

				// add & update flag
				riders.addElement( obj );
				passengers = true;

				// update movable
				if ( obj instanceof MovingFigure )
					( (MovingFigure) obj ).setActive( false );
			}

			// nothing more
			if ( ! passengers )
				break;
		}
	}

	/**
	 * Walks backwards so removeElementAt does not skip entries.
	 */
	private void releaseRiders()
	{
		// terminate all riders
		for ( int i = riders.size() - 1; i >= 0; --i )
		{
			final Movable m = (Movable) riders.elementAt( i );

			// update movable
			if ( m instanceof MovingFigure )
				( (MovingFigure) m ).setActive( true );

			// remove
			riders.removeElementAt( i );
		}
	}

	///////////////////////////////////////////////////////////////////////
	// save/load methods
	///////////////////////////////////////////////////////////////////////

	public final void save( final DataOutputStream dos ) throws IOException
	{
		// Only the enabled flag and path index persist. The index is a signed byte, so paths up to
		// 128 entries round-trip.
		dos.writeBoolean( enabled );
		dos.writeByte( pathIndex );
	}

	public final void load( final DataInputStream dis ) throws IOException
	{
		enabled		= dis.readBoolean();
		pathIndex	= dis.readByte();
	}

	// ****************************************************************************************
	// end of class
	// ****************************************************************************************

}
