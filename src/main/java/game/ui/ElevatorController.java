/*
 * Runs a timed elevator script from the level's update loop. The constructor finds the starting
 * tile and both springboards, and initialize registers the controller and builds hidden tiles and
 * a bar. update then steps through phases timed from the start tick, while load rebuilds the
 * finished layout at once. Both paths end by linking each spring to the opposite tile.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.HG;

/**
 * Scripted elevator sequence: drops two pickups, removes the starting tile,
 * lowers a bar, then slides two tiles into place and links the springs to them.
 */
public final class ElevatorController implements Updatable, Action {
	private final Position origin;
	private Mover originTile;
	private Mover rightTile;
	private Mover leftTile;
	private Mover lowerBar;
	private Gate rightSpring;
	private Gate leftSpring;
	/**
	 * A value of -1 means initialize never ran, and update then unregisters without acting.
	 */
	private int startTick = -1;
	private int phase = 0;

	public ElevatorController(Position origin) {
		this.origin = origin;
		// Scans from the last layer down, so when several layers match, the one with the lowest
		// index is kept.
		for (int i = HG.levelList.layers.size() - 1; i >= 0; --i) {
			Layer layer;
			if ((layer = (Layer)HG.levelList.layers.elementAt(i)) instanceof Mover &&
				((Mover)layer).home.equals(origin)) {
				// Grab the mover so that we can remove it later
				originTile = (Mover)layer;
				originTile.visible = false;
			}
			// Find the springboards
			else if (layer instanceof Gate) {
				if (((Gate)layer).variant == 0) {
					leftSpring = (Gate)layer;
				}
				else {
					rightSpring = (Gate)layer;
				}
			}
		}
	}

	// Action

	public final void initialize() {
		startTick = HG.gameTime;
		HG.levelList.add(this);
		Position leftTilePos = origin;
		leftTile = new Mover(leftTilePos, 20);
		Position rightTilePos = new Position(origin);
		rightTilePos.set(1, 0, 0);
		rightTile = new Mover(rightTilePos, 21);
		// The tiles and the bar stay hidden and unregistered here; update adds them to the level
		// in later phases.
		leftTile.visible = false;
		rightTile.visible = false;
		lowerBar = new Sentry(rightTilePos.x - 1, rightTilePos.y, rightTilePos.z, 23);
		lowerBar.visible = false;
	}

	public final void release() {
	}

	public final void save(DataOutputStream out) {
	}

	public final void load(DataInputStream in) {
		// Restoring skips the script: the tiles are built at their final offsets, registered, and
		// the springs are linked straight away.
		Position leftTilePos = new Position(origin);
		leftTilePos.set(0, 0, -1);
		leftTile = new Mover(leftTilePos, 20);
		Position rightTilePos = new Position(origin);
		rightTilePos.set(0, 0, 1);
		rightTile = new Mover(rightTilePos, 21);
		leftTile.visible = false;
		rightTile.visible = false;
		HG.levelList.add((Object)leftTile);
		HG.levelList.add((Object)rightTile);
		if (originTile != null) {
			originTile.removeFromWorld();
		}
		linkSprings();
	}

	// Updatable

	public final void update() {
		if (startTick == -1) {
			// Never started
			HG.levelList.remove(this);
			return;
		}
		// Delays add up from startTick: with startTick 1000, the pickups drop at 1100, the bar at
		// 1200 and the tiles slide at 2000.
		switch (phase) {
		case 0:
			// Release the pickups
			if (HG.gameTime - startTick < 100) {
				return;
			}
			Pickup leftTilePickup = new Pickup(leftTile.home, 226, 500, 3);
			HG.levelList.add(leftTilePickup);
			Pickup rightTilePickup = new Pickup(rightTile.home, 226, 500, 3);
			HG.levelList.add(rightTilePickup);
			phase = 1;
			return;

		case 1:
			if (HG.gameTime - startTick - 100 < 100) {
				return;
			}
			// This phase takes two calls: the first removes the origin tile and drops the bar, and
			// the next registers the tiles. If no origin tile was found, the bar is never added.
			if (originTile != null) {
				// Take away the elevator starting tile
				originTile.removeFromWorld();
				originTile = null;
				// ...drop the bar
				HG.levelList.add((Object)lowerBar);
				lowerBar.moveTo(new Position(0, 1, -1), 750);
				return;
			}
			HG.levelList.add((Object)leftTile);
			HG.levelList.add((Object)rightTile);
			phase = 2;
			return;

		case 2:
			if (HG.gameTime - startTick - 100 - 100 < 800) {
				return;
			}
			leftTile.moveTo(new Position(0, 0, -1), 500);
			rightTile.moveTo(new Position(0, 0, 1), 500);
			phase = 3;
			return;

		// Runs on the first update after the slides are started.
		case 3:
			HG.levelList.remove(this);
			linkSprings();
			break;

		default:
			break;
		}
	}

	private void linkSprings() {
		// The links cross over: the variant-0 spring goes with the right tile and the other spring
		// with the left tile.
		SpringLink springLink1 = new SpringLink(leftSpring, rightTile);
		SpringLink springLink2 = new SpringLink(rightSpring, leftTile);
		HG.levelList.add(springLink1);
		HG.levelList.add(springLink2);
	}
}
