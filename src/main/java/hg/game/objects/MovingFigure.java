package hg.game.objects;

import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Position;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * MovingFigure is the base for figures that walk around the map under
 * direction input. pressDirection() remembers the wanted direction as the
 * pending direction, applyDirection() may cancel a step that has only just
 * started, and tick() commits the pending direction, making the figure
 * turn, step, push, climb or drop as appropriate.
 */
public class MovingFigure extends Movable
{
	// Direction the figure should move next; 0 when none is pending.
	protected int pendingDir = 0;
	// Set after a blocked move while the direction is still held.
	private boolean stalled = false;
	// Time at which holding a direction after a blocked move was first
	// seen, or -1 if not yet measured.
	private int stallStart = -1;
	// Set when the last move attempt was blocked.
	protected boolean idle = false;
	// Object pushed by the current movement.
	private Movable pushTarget = null;

	/**
	 * Capability switches: canTurnBack and canPushBlock are read by tick(), canCollect by
	 * onArrive(), and canClimb by tick() and probeMove().
	 */
	protected boolean canTurnBack = true;
	protected boolean canPushBlock = true;
	protected boolean canCollect = true;
	protected boolean canClimb = false;
	/**
	 * This is 1 while standing on floor tile 21 or 105, else 0. While it is nonzero,
	 * applyDirection() does nothing and the movement sprite holds frame 1.
	 */
	protected int standing = 0;
	protected boolean halted = false;
	/**
	 * Direction of the move or turn under way. While it is set and moveState is nonzero, key
	 * presses are ignored.
	 */
	private int blockedDir = 0;
	// Standing direction for drawing and next movement
	protected int facing = 0;
	// Inactive figures ignore direction input.
	protected boolean active = true;

	// Sprite ids by facing direction; the sprite after each one holds
	// its movement frames
	private static final int [] frameWidths = { 28, 36, 32, 24, 28 };

	// Support for clipping when drawing
	protected int clipX = 0;
	protected int clipWidth = 0;
	protected int clipY = 0;
	protected int clipHeight = 0;
	public MovingFigure(int l, int r, int c, int id)
	{
		super(l, r, c, id);
		// New figures start facing direction 2.
		facing = 2;
	}
	/**
	 * Press/release a direction: remember it as this figure's pending
	 * direction for the next movement step.
	 */
	public final void pressDirection(int key, boolean down)
	{
		if (active == false)
		{
			return;
		}
		// blockedDir only lasts while a move runs. Clearing it at rest lets presses through again.
		if (moveState == 0)
		{
			blockedDir = 0;
		}
		if (blockedDir != 0 && down)
		{
			return;
		}
		// Releasing ends any stall, so the next press acts at once.
		if (down == false)
		{
			stalled = false;
			stallStart = -1;
		}
		if (down)
		{
			// After a blocked move, a held direction must wait 400 ms before it is tried again.
			// The first press only starts the timer, so a stall seen at time 1000 lets the press
			// through from 1400.
			if (stalled)
			{
				if (stallStart == -1)
				{
					stallStart = GameData.time;
					return;
				}
				if (GameData.time - stallStart < 400)
				{
					return;
				}
				stallStart = -1;
				stalled = false;
			}
		}
		int dir = 0;
		// Key codes 2, 3, 4, 5 map to directions 1, 4, 2, 3. Other keys give 0 and change nothing.
		switch (key)
		{
		case 2:
			dir = 1;
			break;
		case 3:
			dir = 4;
			break;
		case 4:
			dir = 2;
			break;
		case 5:
			dir = 3;
			break;
		}
		if (dir != 0)
		{
			// A press whose directionOrder entry equals the direction of the move under way leaves
			// pendingDir unchanged.
			int dirOpp = directionOrder[dir];
			if (blockedDir != dirOpp)
			{
				// Pressing the direction of the move in progress
				// clears the pending direction instead
				if (blockedDir == 0 || blockedDir != dir)
				{
					pendingDir = dir;
				}
				else
				{
					pendingDir = 0;
				}
			}
		}
	}
	/**
	 * Cancels the step in progress if the key of the current facing is
	 * pressed soon enough after the step started.
	 */
	public final void applyDirection(int key)
	{
		// No cancelling while standing on floor tile 21 or 105.
		if (standing != 0)
		{
			return;
		}
		// Turns (state 7) and moves begun from rest (previousState 0) cannot be cancelled.
		if (previousState == 7 ||
				previousState == 0)
		{
			return;
		}
		int dir = 0;
		// Same key mapping as pressDirection().
		switch (key)
		{
		case 2:
			dir = 1;
			break;
		case 3:
			dir = 4;
			break;
		case 4:
			dir = 2;
			break;
		case 5:
			dir = 3;
			break;
		}
		if (facing != dir)
		{
			return;
		}
		// Allow cancelling only within the first quarter of the move,
		// or within the frame limit while the move is not finished.
		int elapsed = GameData.time - moveStart;
		// With moveDuration 200 the threshold is 50. A press at 40 ms cancels; one at 120 ms
		// cancels only if HG.frameLimit is at least 120.
		int threshold = moveDuration / 4;
		if (elapsed < threshold ||
				(elapsed <= HG.frameTime && elapsed < moveDuration))
		{
			cancelMove();
			// The pushed object was started with the same timing, so it is cancelled too and both
			// stay in place.
			if (pushTarget != null)
			{
				pushTarget.cancelMove();
			}
		}
	}
	public void onStart()
	{
	}
	/** Test collisions with other map objects */
	protected final void resolveCollisions()
	{
		if (pushTarget != null)
		{
			// Wait until the pushed object has been resolved; cancel
			// this move if the pushed object did not start moving.
			if (pushTarget.resolved == false)
			{
				return;
			}
			else
			{
				if (pushTarget.moveState == 0)
				{
					cancelMove();
					return;
				}
			}
		}
		super.resolveCollisions();
	}
	/**
	 * Determines the offset of a movement step.
	 *
	 * Parameter:
	 * pos - position from which to make a move
	 * dir - movement direction
	 *
	 * Returns: offset of the step; when standing on a slope, the step goes
	 * one layer down unless the destination has the same slope or the
	 * pending direction matches the slope.
	 */
	private Position nextPosition(Position pos, int dir)
	{
		int[] off = directionOffsets[dir];
		Position offset = new Position(off);
		int slantType = GameData.map.getTileAt(pos) & 0x700;
		switch (slantType)
		{
		case 512:
			// Leaving a slope goes down one layer unless the next tile has the same slope or
			// pendingDir is the direction paired with it (512:1, 768:3, 1024:2, 1280:4).
			if (((GameData.map.tiles[pos.layer + offset.layer][pos.row + offset.row][pos.column + offset.column]) & 0x700) == slantType)
			{
				// Pass
			}
			else if (pendingDir == 1)
			{
				// Pass
			}
			else
			{
				offset.addOffset(-1, 0, 0);
			}
			break;
		case 768:
			if (((GameData.map.tiles[pos.layer + offset.layer][pos.row + offset.row][pos.column + offset.column]) & 0x700) == slantType)
			{
				// Pass
			}
			else if (pendingDir == 3)
			{
				// Pass
			}
			else
			{
				offset.addOffset(-1, 0, 0);
			}
			break;
		case 1024:
			if (((GameData.map.tiles[pos.layer + offset.layer][pos.row + offset.row][pos.column + offset.column]) & 0x700) == slantType)
			{
				// Pass
			}
			else if (pendingDir == 2)
			{
				// Pass
			}
			else
			{
				offset.addOffset(-1, 0, 0);
			}
			break;
		case 1280:
			if (((GameData.map.tiles[pos.layer + offset.layer][pos.row + offset.row][pos.column + offset.column]) & 0x700) == slantType)
			{
				// Pass
			}
			else if (pendingDir == 4)
			{
				// Pass
			}
			else
			{
				offset.addOffset(-1, 0, 0);
			}
			break;
		}
		return offset;
	}
	/**
	 * Classifies dest: 0 blocked, 1 walkable, 2 step up one layer, 3 needs a landing below, 4
	 * climbable building tile. On 2 the first argument is shifted one layer up, so tick() passes
	 * the step offset there.
	 */
	private int checkMove(Position pos, Position dest)
	{
		// Bits 0x700 hold the cell kind: 0 open, 256 solid, 512 to 1280 the four slopes, 1536 no
		// floor, 1792 decided by the tile below.
		int obstruction = GameData.map.getTileAt(dest) & 0x700;
		switch (obstruction)
		{
		case 0:
			return 1;
		case 256:
			// Step up if the cell above is empty while flying, or is
			// a slope matching the pending direction.
			if (dest.layer + 1 < GameData.map.layers)
			{
				switch (GameData.map.tiles[dest.layer + 1][dest.row][dest.column] & 0x700)
				{
				case 0:
					if (GameData.flying)
					{
						pos.addOffset(1, 0, 0);
						return 2;
					}
					break;
				case 512:
					if (pendingDir == 1)
					{
						pos.addOffset(1, 0, 0);
						return 2;
					}
					break;
				case 768:
					if (pendingDir == 3)
					{
						pos.addOffset(1, 0, 0);
						return 2;
					}
					break;
				case 1024:
					if (pendingDir == 2)
					{
						pos.addOffset(1, 0, 0);
						return 2;
					}
					break;
				case 1280:
					if (pendingDir == 4)
					{
						pos.addOffset(1, 0, 0);
						return 2;
					}
					break;
				}
			}
			return 0;
		case 512:
		case 768:
		case 1024:
		case 1280:
			return 1;
		case 1536:
			return 3;
		case 1792:
			// Tile id 20 under a 1792 cell reports 4; the caller then decides by canClimb.
			int building = GameData.map.getTile(dest.layer - 1, dest.row, dest.column);
			switch (building & 0x7f)
			{
			case 20:
				return 4;
			default:
				return 0;
			}
		}
		return 0;
	}
	/**
	 * Takes a peek at the cell depth layers below pos to see if the figure
	 * could stand there. Does not move the figure.
	 *
	 * Parameters:
	 * pos - The map square being tested
	 * depth - number of layers below pos
	 *
	 * Returns: 0 if the cell is blocked, 1 if the figure can stand there,
	 * 3 if it would have to drop further.
	 */
	private int probeMove(Position pos, int depth)
	{
		// dest is a copy, so pos is never changed.
		Position dest = new Position(pos);
		dest.addOffset(-depth, 0, 0);
		if (!GameData.map.isInBounds(dest))
		{
			return 0;
		}
		short flags = GameData.map.getTileAt(dest);
		// Bit 0x80 marks a cell holding objects. These sit together in map.objects from
		// findObjectIndex(), so the scan stops at the first object elsewhere.
		if ((flags & 0x80) != 0)
		{
			int startIdx = GameData.map.findObjectIndex(dest);
			int objSize = GameData.map.objects.size();
			for (int i = startIdx; i < objSize; i++)
			{
				MapObject obj = (MapObject) GameData.map.objects.elementAt(i);
				if (dest.equals(obj.getPosition()))
				{
					// A MovementClone stands in for its owner during a move, so the owner is asked
					// instead.
					if (obj instanceof MovementClone)
					{
						MovementClone clone = (MovementClone) obj;
						obj = clone.owner;
					}
					if (obj instanceof Placeable)
					{
						Placeable item = (Placeable) obj;
						if (item != null)
						{
							// An object that blocks or gets pushed
							// makes the cell unusable.
							int result = item.getBlocking(this);
							if (result == 1 || result == 2)
							{
								return 0;
							}
						}
					}
				}
				else
				{
					break;
				}
			}
		}
		switch (flags & 0x700)
		{
		case 0:
			return 1;
		case 256:
			return 0;
		case 1536:
			if (dest.layer > 0)
			{
				dest.addOffset(-1, 0, 0);
				short flags2 = GameData.map.getTileAt(dest);
				if ((flags2 & 0x80) != 0)
				{
					int startIdx = GameData.map.findObjectIndex(dest);
					int objSize = GameData.map.objects.size();
					for (int i = startIdx; i < objSize; i++)
					{
						MapObject obj = (MapObject) GameData.map.objects.elementAt(i);
						if (dest.equals(obj.getPosition()))
						{
							if (obj instanceof MovementClone)
							{
								MovementClone clone = (MovementClone) obj;
								obj = clone.owner;
							}
							if (obj instanceof Placeable)
							{
								Placeable item = (Placeable) obj;
								if (item != null)
								{
									// An object below gives the
									// figure something to stand on.
									int result = item.getBlocking(this);
									if (result == 1 || result == 2)
									{
										return 1;
									}
								}
							}
						}
						else
						{
							break;
						}
					}
				}
				// Nothing to stand on at this depth; tick() then probes one layer deeper.
				return 3;
			}
			return 0;
		case 1792:
			if (dest.layer > 0)
			{
				dest.addOffset(-1, 0, 0);
				if ((GameData.map.getTileAt(dest) & 0x7f) == 20)
				{
					if (canClimb)
					{
						return 1;
					}
					else
					{
						return 0;
					}
				}
				return 0;
			}
			return 0;
		default:
			return 1;
		}
	}
	public final void onArrive(Position pos)
	{
		if (canCollect == false)
		{
			return;
		}
		// Each collectable counts once. collected is set before the count rises, so arriving again
		// adds nothing.
		Collectable collectible = GameData.map.getCollectableAt(pos);
		if (collectible != null)
		{
			if (collectible.collected == false)
			{
				collectible.collected = true;
				collectible.collectTime = GameData.time;
				SoundHandler.playSoundNear(collectible.position, 14);
				GameData.charges++;
			}
		}
	}
	public void tick()
	{
		int belowTile = GameData.map.getTile(position.layer - 1, position.row, position.column);
		switch (belowTile & 0x7f)
		{
		case 21:
		case 105:
			// These floor tiles keep the figure moving in its
			// facing direction.
			if (!idle && (moveState == 0 || blockedDir == 0))
			{
				Position ahead = new Position(position);
				Position offset = new Position(directionOffsets[facing]);
				ahead.add(offset);
				if (GameData.map.isInBounds(ahead) && (GameData.map.getTileAt(ahead) & 0x700) != 256)
				{
					pendingDir = facing;
				}
			}
			standing = 1;
			break;
		default:
			standing = 0;
		}
		// While a move runs, the parent class advances it. New input waits until moveState is 0.
		if (moveState != 0)
		{
			super.tick();
			return;
		}
		if (pendingDir != 0)
		{
			if (active == false)
			{
				pendingDir = 0;
				return;
			}
			if (moveState == 0)
			{
				blockedDir = 0;
				boolean isTurn = false;
				if (facing != pendingDir)
				{
					isTurn = true;
					// With canTurnBack, a change of direction costs a 100 ms turn in place (state
					// 7, zero target). pendingDir is cleared, so the step needs a new pending
					// direction.
					if (canTurnBack)
					{
						// Turn the figure without changing cell position, only animating it instead
						facing = blockedDir = pendingDir;
						pendingDir = 0;
						moveState = 7;
						// moveStart is backdated by overshoot, carried over from the previous
						// state.
						moveStart = GameData.time - overshoot;
						moveDuration = 100;
						target = new Position(0, 0, 0);
						return;
					}
				}
				boolean ignoreMove = false;
				boolean fall = false;
				Position offset = nextPosition(position, pendingDir);
				Position pos = new Position(position);
				pos.add(offset);
				if (GameData.map.isInBounds(pos) == false)
				{
					ignoreMove = true;
				}
				int result = 0;
				if (ignoreMove == false)
				{
					result = checkMove(offset, pos);
					if (result != 1)
					{
						// checkMove may have raised offset for a step up, so pos is rebuilt to
						// match the real destination.
						pos.copyFrom(position);
						pos.add(offset);
					}
					if (result == 4)
					{
						if (canClimb)
						{
							result = 1;
						}
						else
						{
							result = 0;
						}
					}
				}
				Position pos2 = null;
				// hadPushTarget tells whether a push is starting now, which decides the short
				// state 8 below.
				boolean hadPushTarget = pushTarget != null;
				pushTarget = null;
				if (!ignoreMove)
				{
					// Make sure the tile is not occupied
					// by a solid object
					int flags = GameData.map.getTileAt(pos);
					if ((flags & 0x80) != 0)
					{
						int startIdx = GameData.map.findObjectIndex(pos);
						int objSize = GameData.map.objects.size();
						for (int i = startIdx; i < objSize; i++)
						{
							MapObject obj = (MapObject) GameData.map.objects.elementAt(i);
							if (pos.equals(obj.getPosition()))
							{
								if (obj instanceof MovementClone)
								{
									MovementClone clone = (MovementClone) obj;
									obj = clone.owner;
								}
								if (obj instanceof Placeable)
								{
									Placeable item = (Placeable) obj;
									int result2 = item.getBlocking(this);
									if (result2 != 0)
									{
										// getBlocking() codes: 0 ignore, 1 blocks, 2 pushable, 3
										// passable. Without canPushBlock a pushable object blocks
										// like 1.
										if ((canPushBlock || result2 == 3) && result2 != 1)
										{
											// 2 = the object can be pushed
											if (result2 == 2)
											{
												if (item instanceof Movable)
												{
													pushTarget = (Movable) item;
													// An object already moving in a state other than 7
													// or 8 is not pushed. Its move is cancelled and
													// pushTarget is cleared.
													if (pushTarget.isAnimating() && pushTarget.moveState != 8 && pushTarget.moveState != 7)
													{
														pushTarget.cancelMove();
														pushTarget = null;
													}
													else
													{
														// Whether the object can be pushed depends
														// on what is on the other side.
														pos2 = nextPosition(pos, pendingDir);
														Position pos3 = new Position(pos);
														pos3.add(pos2);
														if (!GameData.map.isInBounds(pos3))
														{
															ignoreMove = true;
														}
														else
														{
															int res = checkMove(pos2, pos3);
															// For the pushed object a climbable tile counts as a
															// drop (3). A solid cell or a step up (0 or 2) stops
															// the push.
															if (res == 4)
															{
																res = 3;
															}
															if (res == 0 || res == 2)
															{
																ignoreMove = true;
															}
															else
															{
																int pushFlags = GameData.map.getTileAt(pos3);
																if ((pushFlags & 0x80) != 0)
																{
																	startIdx = GameData.map.findObjectIndex(pos3);
																	for (int j = startIdx; j < objSize; j++)
																	{
																		MapObject obj2 = (MapObject) GameData.map.objects.elementAt(j);
																		if (pos3.equals(obj2.getPosition()))
																		{
																			if (obj2 instanceof Placeable)
																			{
																				Placeable item2 = (Placeable) obj2;
																				if (item2 != null)
																				{
																					// Any object on the far cell that reacts to the
																					// pushed item stops the push and is bumped by it.
																					int result3 = item2.getBlocking(item);
																					if (result3 != 0)
																					{
																						ignoreMove = true;
																						item2.onTouch(item);
																					}
																				}
																			}
																		}
																		else
																		{
																			break;
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
										else
										{
											ignoreMove = true;
											item.onTouch(this);
											break;
										}
									}
								}
							}
							else
							{
								break;
							}
						}
					}
				}
				// A blocked move still turns the figure. stalled starts the 400 ms hold delay in
				// pressDirection().
				if (ignoreMove)
				{
					facing = pendingDir;
					pendingDir = 0;
					stalled = true;
					idle = true;
					return;
				}
				else
				{
					// Result 3 starts as blocked (0) and becomes 1 or 2 only if a place to stand
					// is found.
					if (result == 3)
					{
						// Test for any blocking objects at the destination,
						// then look for a place to land below it.
						result = 0;
						boolean shouldTest = true;
						int flags = GameData.map.getTileAt(pos);
						if ((flags & 0x80) != 0)
						{
							int startIdx = GameData.map.findObjectIndex(pos);
							int objSize = GameData.map.objects.size();
							for (int i = startIdx; i < objSize; i++)
							{
								MapObject obj = (MapObject) GameData.map.objects.elementAt(i);
								if (pos.equals(obj.getPosition()))
								{
									if (obj instanceof MovementClone)
									{
										MovementClone clone = (MovementClone) obj;
										obj = clone.owner;
									}
									if (obj instanceof Placeable)
									{
										Placeable item = (Placeable) obj;
										if (item != null)
										{
											int result2 = item.getBlocking(this);
											if (result2 != 0)
											{
												// Other objects are bumped and block the step. With
												// the pushed object there, the step is allowed only
												// if the cell below is blocked.
												if (item != pushTarget)
												{
													item.onTouch(this);
												}
												else
												{
													if (probeMove(pos, 1) == 0)
													{
														result = 1;
													}
												}
												shouldTest = false;
											}
										}
									}
								}
								else
								{
									break;
								}
							}
						}
						if (shouldTest)
						{
							// Probe one layer down, then two. 1 drops that many layers; 0 means
							// solid below, so the figure stays level if pos itself is open;
							// anything deeper than two layers is refused.
							int r = probeMove(pos, 1);
							if (r == 1)
							{
								offset.addOffset(-1, 0, 0);
								result = 2;
								fall = true;
							}
							else if (r == 0)
							{
								if (probeMove(pos, 0) == 1)
								{
									result = 1;
								}
							}
							else
							{
								r = probeMove(pos, 2);
								if (r == 1)
								{
									offset.addOffset(-2, 0, 0);
									result = 2;
									fall = true;
								}
							}
						}
					}
				}
				// When turning, only use the turn animation if
				// something is pushed or the figure climbs or drops.
				if (isTurn)
				{
					if (pushTarget != null || result == 2)
					{
						facing = blockedDir = pendingDir;
						pendingDir = 0;
						moveState = 7;
						moveStart = GameData.time - overshoot;
						moveDuration = 100;
						target = new Position(0, 0, 0);
						return;
					}
				}
				else
				{
					// Stepping down or starting a push first plays a
					// short state without moving, except on slopes.
					if ((previousState != 8 && previousState != 7 && offset.layer < 0) || (hadPushTarget == false && pushTarget != null))
					{
						int sensorIndex = GameData.map.getTileAt(position) & 0x700;
						if (sensorIndex != 1280 &&
								sensorIndex != 1024 &&
								sensorIndex != 768 &&
								sensorIndex != 512)
						{
							facing = blockedDir = pendingDir;
							pendingDir = 0;
							moveState = 8;
							moveStart = GameData.time - overshoot;
							moveDuration = 100;
							target = new Position(0, 0, 0);
							return;
						}
					}
				}
				if (result == 1 || result == 2)
				{
					// Both objects are moved before animating. The pushed one gets the same start
					// and 200 ms duration so the two stay aligned.
					moveTo(offset);
					if (pushTarget != null)
					{
						pushTarget.moveTo(pos2);
					}
					target = offset;
					moveState = 1;
					if (fall)
					{
						// State 3 marks a fall, 1 a plain step.
						moveState = 3;
					}
					if (pushTarget != null)
					{
						pushTarget.target = pos2;
						pushTarget.moveState = 9;
					}
					// blockedDir now holds off further presses until this move ends.
					blockedDir = pendingDir;
					facing = blockedDir;
					pendingDir = 0;
					moveStart = GameData.time - overshoot;
					moveDuration = 200;
					if (pushTarget != null)
					{
						pushTarget.moveStart = moveStart;
						pushTarget.moveDuration = moveDuration;
						pushTarget.animateMove();
					}
					animateMove();
					idle = false;
				}
				else
				{
					if (result == 0)
					{
						facing = pendingDir;
						pendingDir = 0;
						idle = true;
					}
				}
			}
		}
		else
		{
			// Nothing pending: clear the carried-over timing so the next move starts fresh.
			overshoot = 0;
			previousState = 0;
		}
	}
	public boolean isMovable()
	{
		return true;
	}
	/**
	 * Set the active flag. If set to false, the figure continues to
	 * update but ignores direction input.
	 */
	public final void setActive(boolean status)
	{
		active = status;
	}
	/** An inactive figure always counts as animating */
	public final boolean isAnimating()
	{
		if (active)
		{
			return super.isAnimating();
		}
		else
		{
			return true;
		}
	}
	protected final void setClipForView(Graphics g, Position pos, int tw, int th)
	{
		// Only a figure whose movement clone is one row or column away is clipped. The previous
		// clip is kept in clipX..clipHeight.
		if (movementClone.position.row == position.row + 1)
		{
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
			if (pos.row == position.row)
			{
				// Cells are 72 wide and 60 high on screen (see drawAt), so th + 60 and tw + 72 lie
				// on the border between the two cells.
				g.setClip(clipX, Math.max(th + 60, clipY), clipWidth, clipHeight);
			}
			else
			{
				g.setClip(clipX, clipY, clipWidth, Math.min(th + 60, clipHeight));
			}
		}
		else if (movementClone.position.row == position.row - 1)
		{
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
			if (pos.row == movementClone.position.row)
			{
				g.setClip(clipX, Math.max(th + 60, clipY), clipWidth, clipHeight);
			}
			else
			{
				g.setClip(clipX, clipY, clipWidth, Math.min(th + 60, clipHeight));
			}
		}
		else if (movementClone.position.column == position.column + 1)
		{
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
			if (pos.column == position.column)
			{
				g.setClip(Math.max(tw + 72, clipX), clipY, clipWidth, clipHeight);
			}
			else
			{
				g.setClip(clipX, clipY, Math.min(tw + 72, clipWidth), clipHeight);
			}
		}
		else if (movementClone.position.column == position.column - 1)
		{
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
			if (pos.column == movementClone.position.column)
			{
				g.setClip(Math.max(tw + 72, clipX), clipY, clipWidth, clipHeight);
			}
			else
			{
				g.setClip(clipX, clipY, Math.min(tw + 72, clipWidth), clipHeight);
			}
		}
	}
	public final void drawAt(Graphics g, int x, int y, Position lastPosition)
	{
		// Example: a clone one column right and one layer up from lastPosition gives tw 72 and th
		// -30.
		int tw = (movementClone.position.column - lastPosition.column) * 72;
		int th = ((movementClone.position.row - lastPosition.row) * 60) -
				((movementClone.position.layer - lastPosition.layer) * 30);
		draw(g, x + tw, y + th, movementClone.position);
	}
	public void draw(Graphics g, int x, int y, Position lastPosition)
	{
		// facing indexes a five-entry table, so it must stay in 0..4.
		int imageId = frameWidths[facing];
		int frame = 0;
		if (moveState != 0)
		{
			// The next sprite holds the movement frames
			imageId++;
			if (standing == 1)
			{
				frame = 1;
			}
			else
			{
				// Frames advance every 100 ms. Example: time 2350 with 4 frames gives 23 % 4 = 3.
				frame = GameData.time / 100;
				frame = frame % Gfx.getInfo(imageId, 2);
			}
		}
		else
		{
			// Example: time 6500 gives 6 % 5 = 1, so the idle loop runs from 6000 to 6999.
			if (GameData.time / 1000 % 5 == 1)
			{
				// Idle animation for one second out of five
				frame = GameData.time / 100;
				frame = frame % Gfx.getInfo(imageId, 2);
			}
		}
		Gfx.drawFrame(g, x - 36 - offsetX, y - offsetY + offsetZ, imageId, frame, 33);
	}
	public final void drawMarker(Graphics g, int x, int y)
	{
		if (isAnimating() == false || moveState == 8 || moveState == 7)
		{
			int terrain = GameData.map.getTileAt(position) & 0x7f;
			if (terrain == 81)
			{
				Gfx.drawFrame(g, x, y, 229, 0, 40);
			}
		}
	}
	public static void drawHint(Graphics g, int x, int y)
	{
		if (HG.getSetting(9) != 0)
		{
			Gfx.drawFrame(g, x, y, 18, 0, 33);
		}
	}
	public void save(DataOutputStream os) throws IOException
	{
		// Only facing is saved, as one byte. load() must read the same field in the same
		// order.
		os.writeByte(facing);
	}
	public void load(DataInputStream is) throws IOException
	{
		facing = is.readByte();
	}
	public final void halt()
	{
		halted = true;
	}
}
