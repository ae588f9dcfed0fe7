/*
 * Drives a map enemy that follows waypoints or wanders, looks up to three cells in each direction
 * for a non-enemy figure to shoot, and plays hit, float-away and firing animations. tick chooses
 * movement through pendingDir. When it spots a target while standing, it creates a BulletWeapon
 * and sets deathStage 3, and draw then plays that firing animation and hands the bullet to the map
 * through releaseBullet. removeFromMap sets state 3 and a deathStage of 1 or 2, and draw calls
 * finishDeath once that animation's time runs out. infect, freeze and clearStink move state
 * between the movement values and the held values 4 and 5.
 */
package hg.game.objects;

import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Block;
import hg.game.map.Position;
import hg.game.view.CharacterCamera;
import hg.sound.Sound;
import hg.util.Gfx;
import hg.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Enemy extends MovingFigure
{
	/**
	 * Firing sprites, with the row chosen by mode / 2 (low or high types) and the column by
	 * targetDir; draw plays the chosen one for 400 ms.
	 */
	private static final int AttackFrames[][] = { { 89, 90, 89, 91, 88 }, { 105, 106, 105, 107, 104 } };
	/**
	 * Body sprite, with the row chosen by mode / 2 and the column by facing; paintFrame also draws
	 * the next sprite, or the one after it when shooting, as a second layer.
	 */
	private static final int StandFrames[][] = { { 79, 82, 79, 85, 76 }, { 95, 98, 95, 101, 92 } };
	/**
	 * For each mode, (x, y) pairs indexed by facing * 2 that place paintFrame's second sprite
	 * relative to the body; facing 1 in mode 0 gives (0, -24).
	 */
	private static final int FrameClip[][] = { { 10, -16, 0, -24, 10, -16, 0, -15, -10, -16 }, { 19, -5, 5, -16, 19, -5, -2, -3, -19, -5 }, { 13, -10, 2, -24, 13, -10, 0, -16, -13, -10 }, { 5, -6, 3, -18, 5, -6, -3, 0, -5, -6 } };
	/**
	 * Set from the constructor's type to a value from 0 to 3; modes 1 and 3 shoot, and modes 2 and
	 * 3 are the high types.
	 */
	private int mode;
	private PestStink stink;
	/**
	 * 0 is normal walking, 1 the burst and 2 the float-away after removal, 3 the firing animation
	 * and 4 the wait for the bullet; draw times each one from stageStartTime.
	 */
	private int deathStage;
	private int stageStartTime;
	private boolean shooting;
	private BulletWeapon weapon;
	private final Vector waypoints;
	private int waypointIndex;
	/**
	 * 0 follows waypoints, 1 wanders, 2 pauses before a random turn, 3 is removed, and 4 and 5 are
	 * held; 5 records that the enemy came from 0, so clearStink can return there.
	 */
	private int state;
	/**
	 * Walk frame from 0 to 4, advanced by draw at most once every 100 ms; tick fires only after it
	 * has settled to 0.
	 */
	private int frame;
	private int frameTime;
	/**
	 * Arrival time plus 450 ms at a waypoint; 0 means the enemy is not yet waiting.
	 */
	private int waitUntil;
	/**
	 * Deadline for the next turn in states 1 and 2; 0 means it is not yet armed.
	 */
	private int turnTimer;
	private MovingFigure target;
	/**
	 * Direction from 1 to 4 in which the target was seen; the bullet and the firing sprite both
	 * use it.
	 */
	private int targetDir;
	/**
	 * Limits releaseBullet to one call per shot, whether draw releases the bullet mid-animation or
	 * at its end.
	 */
	private boolean shotReleased;

	public Enemy(int x, int y, int z, int type, int dir)
	{
		super(x, y, z, 95);
		mode = 0;
		stink = null;
		deathStage = 0;
		stageStartTime = 0;
		shooting = false;
		weapon = null;
		waypoints = new Vector();
		waypointIndex = 0;
		state = 0;
		frame = 0;
		frameTime = 0;
		waitUntil = 0;
		turnTimer = 0;
		target = null;
		targetDir = 0;
		shotReleased = false;
		canCollect = false;
		// Any other type keeps mode 0 and does not shoot.
		switch(type)
		{
		case 85: // 'U'
			mode = 0;
			shooting = false;
			break;

		case 87: // 'W'
			mode = 1;
			shooting = true;
			break;

		case 86: // 'V'
			mode = 2;
			shooting = false;
			break;

		case 88: // 'X'
			mode = 3;
			shooting = true;
			break;
		}
		// The start cell becomes waypoint 0. addWaypoint sets state 0, but the next line goes back
		// to wandering, so only a later addWaypoint call puts the enemy on patrol.
		addWaypoint(new Position(x, y, z));
		state = 1;
		canTurnBack = false;
		// On level 25 with no given direction, mode 2 enemies face direction 1 and all others face
		// direction 3.
		if(dir != 0)
			facing = dir;
		else
		if(GameData.level == 25)
			facing = mode != 2 ? 3 : 1;
		else
			facing = Util.randomBelow(4) + 1;
	}

	/**
	 * Appending any waypoint switches the enemy to patrol; tick patrols only once more than one
	 * waypoint exists.
	 */
	public final void addWaypoint(Position waypoint)
	{
		waypoints.addElement(waypoint);
		state = 0;
	}

	public final boolean isDead()
	{
		return state == 3;
	}

	public final boolean isLowType()
	{
		return mode == 0 || mode == 1;
	}

	public final boolean isHighType()
	{
		return mode == 2 || mode == 3;
	}

	public final void draw(Graphics g, int tx, int ty, Position viewPos)
	{
		if(stink != null)
			stink.draw(g, tx, ty, viewPos);
		// Shifts the anchor by 72 px per column and 60 px per row, plus 30 px per layer; with
		// viewPos.column 5 and position.column 3, tx moves by -144.
		if(!position.equals(viewPos))
		{
			tx += -(viewPos.column - position.column) * 72;
			ty += -(viewPos.row - position.row) * 60 + (viewPos.layer - position.layer) * 30;
		}
		clipX = 0;
		clipWidth = 0;
		clipY = 0;
		clipHeight = 0;
		// The sprite is clipped only while walking between cells; moveState 0, 7 and 8 draw
		// without a clip.
		if(moveState != 0 && moveState != 7 && moveState != 8)
			setClipForView(g, viewPos, tx, ty);
		if(deathStage != 0)
		{
			int t = GameData.time - stageStartTime;
			switch(deathStage)
			{
			case 2: // '\002'
				if(t >= 2000)
				{
					finishDeath();
					break;
				}
				// Loops sprite 19 at one frame per 100 ms while rising 30 px every 500 ms, so at t
				// = 1000 the sprite is 60 px higher.
				int floatFrame = t / 100 % Gfx.getInfo(19, 2);
				Gfx.drawFrame(g, (tx - offsetX) - 37 + 1, (ty - offsetY) + offsetZ - (t * 30) / 500, 19, floatFrame, 33);
				if(t >= 500)
					break;
				// during the first half second the burst animation is shown as well
				// fall through

			case 1: // '\001'
				if(t >= 500)
					finishDeath();
				else
				{
					// Spreads sprite 226's frames evenly over 500 ms; with 6 frames, t = 250 gives
					// frame 3, and the body is painted only under the first three frames.
					int frame = (Gfx.getInfo(226, 2) * t) / 500;
					if(frame < 3)
						paintFrame(g, tx, ty, this.frame);
					Gfx.drawFrame(g, (tx - offsetX) - 37 + 1, (ty - offsetY) + offsetZ, 226, frame, 33);
				}
				break;

			case 3: // '\003'
				if(isDead())
					break;
				if(t < 400)
				{
					int image = AttackFrames[mode / 2][targetDir];
					System.out.println((new StringBuffer("img:")).append(image).append(";target:").append(targetDir).toString());
					int frame = (Gfx.getInfo(image, 2) * t) / 400;
					// Mode 1 releases the bullet on firing frame 2 and mode 3 on frame 1;
					// shotReleased stops a second release on later frames.
					if(!shotReleased && (mode == 1 && frame >= 2 || mode == 3 && frame >= 1))
						releaseBullet();
					int spriteX = (tx - offsetX) - 37 + 1;
					int spriteY = (ty - offsetY) + offsetZ;
					drawHint(g, spriteX, spriteY);
					Gfx.drawFrame(g, spriteX, spriteY, image, frame, 33);
					break;
				}
				// After 400 ms the enemy turns toward the target, and any bullet not yet released
				// goes out now.
				deathStage = 4;
				stageStartTime = GameData.time;
				if(targetDir != 0)
					facing = targetDir;
				if(!shotReleased)
					releaseBullet();
				// fall through

			case 4: // '\004'
				// Stays in stage 4 drawing the standing frame until tick drops the weapon, then
				// goes back to normal walking.
				if(weapon == null && !isDead())
					deathStage = 0;
				paintFrame(g, tx, ty, 0);
				break;
			}
		} else
		{
			int frame = this.frame;
			// Standing (moveState 0) steps the frame down from 3 or 4 to 2, then to 1, then to 0,
			// and holds 0; walking steps 0 to 1 to 2, then alternates between 3 and 4.
			if(GameData.time - frameTime > 100)
			{
				if(moveState == 0)
				{
					if(this.frame != 0 && this.frame != 1)
					{
						if(this.frame == 2)
							frame = 1;
						else
							frame = 2;
					} else
					{
						frame = 0;
					}
				} else
				if(this.frame != 2 && this.frame != 4)
				{
					if(this.frame == 3)
						frame = 4;
					else
						if(this.frame == 0)
							frame = 1;
						else
							frame = 2;
				} else
				{
					frame = 3;
				}
				this.frame = frame;
				frameTime = GameData.time;
			}
			paintFrame(g, tx, ty, frame);
		}
		if(clipWidth > 0)
			g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	private void paintFrame(Graphics g, int x, int y, int frame)
	{
		// Lifts the sprite by 2, 5 or 8 px for frames 1, 2 and 3 to 4, which makes the walk bob.
		int frameOffset;
		switch(frame)
		{
		case 1: // '\001'
			frameOffset = 2;
			break;

		case 2: // '\002'
			frameOffset = 5;
			break;

		case 3: // '\003'
		case 4: // '\004'
			frameOffset = 8;
			break;

		default:
			frameOffset = 0;
			break;
		}
		int baseFrame = StandFrames[mode / 2][facing];
		int shootFrame = baseFrame + 1;
		if(shooting)
			shootFrame++;
		int shootX = FrameClip[mode][facing << 1];
		int shootY = FrameClip[mode][(facing << 1) + 1];
		x = (x - offsetX) - 37 + 1;
		y = (y - offsetY) + offsetZ - frameOffset;
		drawHint(g, x, y);
		// Facing 1 draws the second sprite first so the body covers it; every other facing draws
		// it over the body.
		if(facing == 1)
		{
			Gfx.drawFrame(g, x + shootX, y + shootY, shootFrame, frame, 33);
			Gfx.drawFrame(g, x, y, baseFrame, frame, 33);
		} else
		{
			Gfx.drawFrame(g, x, y, baseFrame, frame, 33);
			Gfx.drawFrame(g, x + shootX, y + shootY, shootFrame, frame, 33);
		}
	}

	private void releaseBullet()
	{
		// The bullet built in tick joins the map only here, so it appears in step with the firing
		// animation.
		GameData.map.addPending(weapon);
		shotReleased = true;
	}

	public final void tick()
	{
		// Only shooting enemies that are free to act and hold no bullet or target search; states
		// 3, 4 and 5 never look.
		if(shooting && state != 3 && weapon == null && target == null && state != 4 && state != 5)
		{
			target = null;
			int bestDist = 0x7fffffff;
			for(int dir = 1; dir <= 4; dir++)
			{
				// Skips the direction that directionOrder gives for the current facing.
				if(dir == directionOrder[facing])
					continue;
				int np[] = directionOffsets[dir];
				Position probe = new Position(position);
				// Steps up to three cells. The ray ends at a cell with block bits whose table
				// column 2 equals 1, or at any cell with block bits and no 0x80 bit.
				for(int d = 0; d < 3; d++)
				{
					probe.addOffset(np[0], np[1], np[2]);
					if(!GameData.map.isInBounds(probe))
						break;
					short bv = GameData.map.getTileAt(probe);
					if((bv & 0x7f) != 0 && Block.blockTable[bv & 0x7f][2] == 1)
						break;
					if((bv & 0x80) != 0)
					{
						// Scans the objects stored at this cell. The first Placeable that reports
						// blocking 1 or 2 ends the ray, and it becomes the target only if it is a
						// non-Enemy MovingFigure nearer than any earlier hit, so ties keep the
						// lower direction.
						int i = GameData.map.findObjectIndex(probe);
						for(int n = GameData.map.objects.size(); i < n; i++)
						{
							MapObject mo = (MapObject)GameData.map.objects.elementAt(i);
							if(mo instanceof Placeable)
							{
								Placeable pl = (Placeable)mo;
								if(!pl.position.equals(probe))
									break;
								int ir = pl.getBlocking(this);
								if(ir == 1 || ir == 2)
								{
									if(!(pl instanceof Enemy) && (pl instanceof MovingFigure) && d < bestDist)
									{
										bestDist = d;
										targetDir = dir;
										target = (MovingFigure)pl;
									}
									// Ends the step loop as well, so nothing behind the first
									// blocker is seen.
									d = 3;
									break;
								}
							}
						}

					} else
					if((bv & 0x7f) != 0)
						break;
				}

			}

		}
		// a bullet with spawn time -1 has finished its flight
		if(weapon != null && weapon.spawnTime == -1)
			weapon = null;
		if(state == 3 || state == 4 || state == 5)
			target = null;
		// While a target is held, the method returns before movement and super.tick, so the enemy
		// stands still until it fires.
		if(target != null && (moveState == 0 || moveState == 8))
		{
			// Waits for draw to bring the standing frame down to 0 before firing.
			if(frame <= 0 && target != null)
			{
				// Low types fire bullet type 1 with sound 12, and high types fire type 2 with
				// sound 29.
				int bulletType = 1;
				if(isHighType())
				{
					bulletType = 2;
					if(Sound.isAvailable(29))
						SoundHandler.playSoundNear(position, 29);
				} else
				if(Sound.isAvailable(12))
					SoundHandler.playSoundNear(position, 12);
				weapon = new BulletWeapon(position.layer, position.row, position.column, targetDir, bulletType, this);
				shotReleased = false;
				target = null;
				// Starts draw's firing animation; draw releases the bullet itself later.
				deathStage = 3;
				stageStartTime = GameData.time;
			}
			return;
		}
		movement:
		if(state == 0)
		{
			// Patrols only when standing, holding no bullet and having at least two waypoints.
			if(moveState == 0 && weapon == null && state != 2 && state != 3 && state != 4 && state != 5 && state != 1 && waypoints.size() > 1)
			{
				Position target = (Position)waypoints.elementAt(waypointIndex);
				// On arrival the enemy waits 450 ms, then takes the next waypoint, wrapping from
				// the last back to index 0.
				if(position.equals(target))
				{
					if(waitUntil == 0)
					{
						waitUntil = GameData.time + 450;
						break movement;
					}
					if(waitUntil > GameData.time)
						break movement;
					waitUntil = 0;
					waypointIndex++;
					if(waypointIndex >= waypoints.size())
						waypointIndex = 0;
					target = (Position)waypoints.elementAt(waypointIndex);
				}
				// Closes the column gap before the row gap; a target at column 7 seen from column
				// 5 gives pendingDir 2.
				if(target.column > position.column)
					pendingDir = 2;
				else
					if(target.column < position.column)
						pendingDir = 4;
				else
					if(target.row > position.row)
						pendingDir = 3;
				else
					if(target.row < position.row)
						pendingDir = 1;
			}
		} else
		if(state == 1)
		{
			if((moveState == 0 || moveState == 8) && weapon == null && state == 1)
			{
				// moveState 8 is turned into a stop with idle set, so the turn logic below runs.
				if(moveState == 8)
				{
					moveState = 0;
					idle = true;
				}
				if(!idle)
				{
					pendingDir = facing;
				} else
				{
					// After 450 ms idle, picks at random one of the two directions across the
					// current facing.
					if(turnTimer == 0)
						turnTimer = GameData.time + 450;
					if(GameData.time > turnTimer)
					{
						turnTimer = 0;
						if(facing == 1 || facing == 3)
						{
							if(Util.randomBool())
								pendingDir = 2;
							else
								pendingDir = 4;
						} else
						{
							if(Util.randomBool())
								pendingDir = 1;
							else
								pendingDir = 3;
						}
						// The 0x700 bits of the current cell select one direction whose probe cell
						// is offset by (-1, 0, 0).
						int blockDir = 0;
						switch(GameData.map.getTileAt(position) & 0x700)
						{
						case 512:
							blockDir = 3;
							break;

						case 1280:
							blockDir = 2;
							break;

						case 1024:
							blockDir = 4;
							break;

						case 768:
							blockDir = 1;
							break;
						}
						Position probe = new Position(directionOffsets[pendingDir]);
						probe.add(position);
						if(pendingDir == blockDir)
							probe.addOffset(-1, 0, 0);
						boolean canEnter = false;
						// 256 stands for out of bounds. A probe cell with bits 1536, 256 or 1792,
						// or one that canStackOn accepts, rejects the direction.
						int probeBudge = 256;
						if(GameData.map.isInBounds(probe))
							probeBudge = GameData.map.getTileAt(probe) & 0x700;
						if(probeBudge != 256)
							canEnter = GameData.map.canStackOn(probe, this);
						if(probeBudge == 1536 || probeBudge == 256 || probeBudge == 1792 || canEnter)
						{
							// A rejected direction is swapped for the one directionOrder gives,
							// which is probed the same way.
							pendingDir = directionOrder[pendingDir];
							probe.setFromArray(directionOffsets[pendingDir]);
							probe.add(position);
							if(pendingDir == blockDir)
								probe.addOffset(-1, 0, 0);
							probeBudge = 256;
							canEnter = false;
							if(GameData.map.isInBounds(probe))
								probeBudge = GameData.map.getTileAt(probe) & 0x700;
							if(probeBudge != 256)
								canEnter = GameData.map.canStackOn(probe, this);
							if(probeBudge == 1536 || probeBudge == 256 || probeBudge == 1792 || canEnter)
							{
								// The last try uses directionOrder[facing]; if that cell has bits
								// 256, 1536 or 1792 and canStackOn refuses it, the enemy pauses in
								// state 2, keeping its facing.
								pendingDir = directionOrder[facing];
								probe.setFromArray(directionOffsets[pendingDir]);
								probe.add(position);
								if(pendingDir == blockDir)
									probe.addOffset(-1, 0, 0);
								probeBudge = 256;
								canEnter = false;
								if(GameData.map.isInBounds(probe))
									probeBudge = GameData.map.getTileAt(probe) & 0x700;
								if(probeBudge != 256)
									canEnter = GameData.map.canStackOn(probe, this);
								switch(probeBudge)
								{
								case 256:
								case 1536:
								case 1792:
									if(!canEnter)
									{
										state = 2;
										pendingDir = facing;
									}
									break;
								}
							}
						}
					}
				}
			}
		} else
		if(state == 2)
		{
			// Pauses 800 ms, then turns to a random direction and resumes wandering.
			if(turnTimer == 0)
				turnTimer = GameData.time + 800;
			if(GameData.time > turnTimer)
			{
				turnTimer = 0;
				pendingDir = Util.randomBelow(4) + 1;
				state = 1;
			}
		}
		super.tick();
		if(stink != null)
			stink.tick();
	}

	public final void removeFromMap()
	{
		// A second call after removal does nothing.
		if(state == 3)
			return;
		if(Sound.isAvailable(15))
			SoundHandler.playSoundNear(position, 15);
		deathStage = 1;
		stageStartTime = GameData.time;
		int oldMoveState = moveState;
		moveState = 0;
		state = 3;
		// With an active deathPig, the enemy floats away (stage 2) and the pig is sent to collect
		// it.
		if(GameData.deathPig != null && GameData.deathPig.isActive())
		{
			deathStage = 2;
			// An inactive enemy whose movementClone is in bounds checks the cell one layer down.
			// Each Platform found there, directly or as a MovementClone's owner, gets the pig as a
			// rider, with the pig aimed at the clone's cell.
			if(!active && GameData.map.isInBounds(movementClone.position))
			{
				Position platPos = new Position(position.layer - 1, position.row, position.column);
				short pb = GameData.map.getTileAt(platPos);
				int n = GameData.map.objects.size();
				if((pb & 0x80) != 0)
				{
					int i = GameData.map.findObjectIndex(platPos);
					while(i < n) 
					{
						MapObject mo = (MapObject)GameData.map.objects.elementAt(i);
						if(!platPos.equals(mo.getPosition()))
							break;
						if(mo instanceof MovementClone)
							mo = ((MovementClone)mo).owner;
						if(mo instanceof Platform)
						{
							GameData.deathPig.setTarget(movementClone.position);
							((Platform)mo).addRider(GameData.deathPig);
						}
						i++;
					}
				}
			} else
			if(oldMoveState != 0 && GameData.time - moveStart > moveDuration / 2)
				GameData.deathPig.setTarget(movementClone.position);
			else
				GameData.deathPig.setTarget(position);
		}
		if(stink != null)
			clearStink();
	}

	public final void onStart()
	{
		if(!active)
			return;
		// Only states 4 and 5 carry a stink to clear.
		if(state == 4 || state == 5)
			clearStink();
	}

	/**
	 * Called from draw when the death animation ends.
	 */
	private void finishDeath()
	{
		// Clears the enemy's occupancy, then drops the enemy and its movement clone from the map.
		GameData.map.clearOccupiedIfFree(position, this);
		GameData.map.removePending(this);
		GameData.map.removePending(movementClone);
	}

	public final boolean isMovable()
	{
		// Held enemies can always be pushed; others only when GameData.enemiesMovable is set.
		return state == 4 || state == 5 || GameData.enemiesMovable;
	}

	public final boolean isSolid()
	{
		return active;
	}

	public final void freeze()
	{
		// Uses the held value that clearStink turns back into wandering.
		state = 4;
	}

	public final void infect(PestStink stink)
	{
		// State 0 maps to 5 and any other state to 4, so clearStink can restore patrol or else
		// fall back to wandering.
		if(state != 0)
			state = 4;
		else
			state = 5;
		this.stink = stink;
		canTurnBack = true;
	}

	public final void clearStink()
	{
		if(state == 4)
			state = 1;
		else
		if(state == 5)
			state = 0;
		if(stink != null)
		{
			// The stink is queued on the map before its own removal runs.
			GameData.map.addPending(stink);
			stink.removeFromMap();
			stink = null;
		}
		// A camera that is following this enemy switches to free mode.
		if(GameData.camera instanceof CharacterCamera)
		{
			CharacterCamera cc = (CharacterCamera)GameData.camera;
			if(cc.figure == this)
				cc.switchToFreeCamera();
		}
		canTurnBack = false;
	}

	public final void save(DataOutputStream out)
		throws IOException
	{
		super.save(out);
		// Each value is written as one byte, and load must read them back in this order after
		// super.load.
		out.writeByte(state);
		out.writeByte(waypointIndex);
	}

	public final void load(DataInputStream in)
		throws IOException
	{
		super.load(in);
		state = in.readByte();
		waypointIndex = in.readByte();
	}


}
