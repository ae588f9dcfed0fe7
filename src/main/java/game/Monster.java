package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/** A monster that eats Traps and puts them down again elsewhere. */
public final class Monster extends Actor
{
	/**
	 * The state of the monster: 0=idle, 1=eating, 2=carrying,
	 * 3=releasing, 4=pausing.
	 */
	private int state = 0;
	
	/** The time the monster entered the current state. */
	private int stateStart = 0;
	
	/** The time the idle animation next plays. */
	private int nextWanderTime = Draw.random(1500);
	
	/** The Trap that the monster is currently eating or carrying. */
	private Trap target = null;
	
	/** The tiles for each direction when idling. */
	private static final int[] idleFrames =
	{
		(2 * 14),
		(2 * 18),
		(2 * 16),
		(2 * 12),
		(2 * 14)
	};
	
	/** The tiles for each direction when eating, carrying or pausing. */
	private static final int[] attackFrames =
	{
		(2 * 15),
		(2 * 19),
		(2 * 17),
		(2 * 13),
		(2 * 15)
	};
	
	/** Creates a new Monster at the given map location. */
	public Monster(int layer, int tileY, int tileX)
	{
		// Passes 32 to the Actor constructor; the meaning of that value is set by Actor.
		super(layer, tileY, tileX, 32);
	}
	
	/** Spawns the Monster. */
	public final void spawn()
	{
		// Hands this Monster and its position to HG.spawn together with the code 74.
		HG.spawn(position, 74, this);
	}
	
	/** Returns true if the Monster is currently carrying or releasing a Trap. */
	public final boolean isMoving()
	{
		return (state == 2 || state == 3);
	}
	
	/**
	 * When a Critter touches the Monster while adjacent to it, or while the
	 * Monster is under a status, HG.hurt is called with this Monster.
	 */
	public final void onTouch(Entity other)
	{
		if (other instanceof Critter)
		{
			// Do nothing if the Critter is settled.
			if (((Critter) other).isSettled())
			{
				return;
			}
			
			// Only react when adjacent or when a status is active.
			Critter critter = (Critter) other;
			// The Manhattan distance must be at most 1, so only the monster's own cell and the
			// four side cells count and diagonal cells do not. Any active status lets a touch from
			// any distance through.
			if ((Math.abs(critter.position.tileX - position.tileX) + Math.abs(critter.position.tileY - position.tileY)) <= 1 ||
			    (status != 0))
			{
				HG.hurt(this);
			}
		}
	}
	
	/** Looks for Traps to eat and for free cells in which to put them down. */
	public final void think()
	{
		// Nothing to do if not active or under a status.
		if (!active)
		{
			return;
		}
		// A status freezes the whole state machine: no eating or releasing starts until it clears.
		if (status != 0)
		{
			return;
		}
		
		switch (state)
		{
			// Idle: try to eat a Trap in the facing cell.
			case 0:
				Monster self = this;
				// Wait two steps in the current state before trying again. HG.step << 1 is 2 *
				// HG.step, so with a step of 150 that is 300 ticks.
				if ((HG.tick - self.stateStart) < (HG.step << 1))
				{
					return;
				}
				// The state is set to pausing before the cell is checked, so a failed attempt
				// still costs a 400-tick pause. A success overwrites it with eating further down.
				self.state = 4;
				self.stateStart = HG.tick;
				Point cell;
				(cell = new Point(dirOffsets[self.direction])).set(self.position);
				// Flag 0x80 marks a cell that holds entities; without it there is nothing to eat.
				if (!HG.level.isValid(cell) || (HG.level.flagsAt(cell) & 0x80) == 0)
				{
					if (Draw.chance(20))
					{
						Device.playSound(self.position, 20);
					}
					Draw.pause(200);
					return;
				}
				if ((HG.level.flagsAt(cell) & 0x80) != 0)
				{
					// Entities are searched from the first index for this cell onward. The loop
					// stops at the first entity in another cell, so it relies on the list being
					// grouped by cell.
					int i = HG.level.firstIndexAt(cell);
					for (int n = HG.level.entities.size(); i < n; i++)
					{
						Entity entity = (Entity) HG.level.entities.elementAt(i);
						if (!cell.equals(entity.getCell()))
						{
							break;
						}
						
						// Look through an ActorView to its Actor.
						if (entity instanceof ActorView)
						{
							entity = ((ActorView) entity).actor;
						}
						
						// Only a Trap that reports isMoving can be eaten. Other entities in the
						// cell are skipped.
						if ((entity instanceof Trap) && ((Trap) entity).isMoving())
						{
							Device.playSound(self.position, 19);
							
							// Trap found.  Take it out of the level and start eating it.
							self.state = 1;
							// The trap is closed and taken out of the level together with its
							// view. It lives only in target until it is released, so save must
							// record it.
							self.target = (Trap) entity;
							self.view.bounds.copyFrom(self.target.position);
							self.target.close();
							HG.level.remove(self.target);
							HG.level.remove(self.target.view);
							// The monster's view is added at the trap's position so the eating
							// animation draws there.
							HG.level.add(self.view);
							self.target.pause();
							return;
						}
					}
				}
				if (Draw.chance(20))
				{
					Device.playSound(self.position, 20);
				}
				Draw.pause(200);
				return;
			
			// Carrying: put the Trap down in the facing cell if there is room.
			case 2:
				self = this;
				// Carrying also waits two steps between tries to put the trap down.
				if ((HG.tick - self.stateStart) < (HG.step << 1))
				{
					break;
				}
				(cell = new Point(dirOffsets[self.direction])).set(self.position);
				// Put-down is refused if the cell is invalid or its 0x700 bits equal exactly
				// 0x100.
				if (!HG.level.isValid(cell) || (HG.level.flagsAt(cell) & 0x700) == 256)
				{
					return;
				}
				
				// Make sure nothing in the cell blocks the target.
				if ((HG.level.flagsAt(cell) & 0x80) != 0)
				{
					Entity entity;
					for (int i = HG.level.firstIndexAt(cell); i < HG.level.entities.size() &&
					     (entity = (Entity) HG.level.entities.elementAt(i)).getCell().equals(cell); i++)
					{
						// Look through an ActorView to its Actor.
						if (entity instanceof ActorView)
						{
							entity = ((ActorView) entity).actor;
						}
						int cost;
						// A Token whose cost to the target is neither 0 nor 3 blocks the cell, and
						// the trap stays carried.
						if ((entity instanceof Token) && ((cost = ((Token) entity).costTo(self.target)) != 0) && (cost != 3))
						{
							return;
						}
					}
				}
				if (Draw.chance(27))
				{
					Device.playSound(self.position, 27);
				}
				
				// Free cell found; start releasing the target there.
				self.state = 3;
				self.stateStart = HG.tick;
				// The target and the view both take the chosen cell, so drawMoving and update use
				// that location.
				self.target.position.copyFrom(cell);
				self.view.bounds.copyFrom(cell);
				HG.level.add(self.view);
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Finishes eating or releasing a Trap once the animation time has passed,
	 * and ends the pause state.
	 */
	public final void update()
	{
		switch (state)
		{
			case 0:
				// Idle.
			case 2:
				// Carrying.
				super.update();
				break;
			
			case 1:
				// Eating.
				if ((HG.tick - stateStart) < 250)
				{
					return;
				}
				
				// Eating finished; add a Ghost and remove the view.
				HG.level.add(new Ghost(this, view.bounds));
				HG.level.remove(view);
				state = 2;
				stateStart = HG.tick;
				// While carrying, the monster's priority includes the target's. The release
				// subtracts the same amount, so these two steps must stay paired.
				priority += target.priority;
				dirty = true;
				break;
			
			case 3:
				// Releasing.
				if ((HG.tick - stateStart) < 250)
				{
					return;
				}
				
				// Put the target back into the level and remove the view.
				priority -= target.priority;
				dirty = true;
				HG.level.add((Object) target);
				HG.level.remove(view);
				target.position.copyFrom(position);
				HG.level.add(new Ghost(target));
				// The target's view bounds are set from the facing offset and then the monster
				// position, and the target takes its position from them.
				target.view.bounds.set(dirOffsets[direction]);
				target.view.bounds.set(position);
				target.position.copyFrom(target.view.bounds);
				state = 0;
				stateStart = HG.tick;
				target.resume();
				// target is cleared only after resume, because save checks both target and state.
				target = null;
				break;
			
			case 4:
				// Brief pause.
				if ((HG.tick - stateStart) < 400)
				{
					return;
				}
				state = 0;
				stateStart = HG.tick;
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Draws the Monster.  Each state has its own frames; statuses and recent
	 * hits change the frames too.
	 */
	public final void draw(Graphics g, int x, int y, Point cursor)
	{
		// Blink at regular intervals if recently hurt.
		if (blinking)
		{
			if (HG.tick > HG.blinkUntil)
			{
				blinking = false;
			}
			else if (((HG.blinkUntil - HG.tick) / 200) % 2 == 0)
			{
				return;
			}
		}
		
		if (!position.equals(cursor))
		{
			// Shift by whole tiles from the cursor cell: 36 px per column, 30 px per row, and 15
			// px per layer.
			x += (0 - (cursor.tileX - position.tileX)) * 36;
			y += (0 - (cursor.tileY - position.tileY)) * 30
				+ ((cursor.layer - position.layer) * 15);
		}
		
		// The clip fields are zeroed so the restore at the end runs only if a draw call set a
		// width.
		clipX = 0;
		clipWidth = clipY = clipHeight = 0;
		
		// Draw shadow underneath the Monster, if appropriate.
		if ((status != 0) && (status != 7) && (status != 8) &&
		    ((state == 2) || (state == 0)))
		{
			drawShadow(g, cursor, x, y);
		}
		
		switch (state)
		{
			// Idle animation; a recent hit or a status changes the frame.
			case 0:
				int frame = idleFrames[direction];
				int alpha = 0;
				
				// A hit keeps the hurt frame for hitDuration plus one step.
				if ((hurtState == 1) && ((HG.tick - hitTime) < (hitDuration + HG.step)))
				{
					frame++;
					alpha = 1;
				}
				else if (status != 0)
				{
					if (status != 9)
					{
						frame++;
						alpha = (HG.tick / 100) % 4;
					}
				}
				else if (HG.tick > nextWanderTime)
				{
					alpha = (HG.tick / 100) % 3;
					if ((HG.tick - nextWanderTime) > 1000)
					{
						// Once the idle animation has played for more than 1000 ticks, the next
						// one is scheduled 2000–5000 ticks later.
						nextWanderTime = (HG.tick + Draw.random(2000, 5000));
					}
				}
				
				// Adjust for sprite offsets and draw ourself.
				x += -18 - spriteOffsetX;
				y += -spriteOffsetY + spriteLift;
				drawBody(g, x, y);
				// Direction 4 reuses direction 2's frames mirrored. The frame keeps its offset
				// from the idle base: with the tables 28 + (28 + 1) − 28 = 29.
				if (direction == 4)
				{
					frame = (idleFrames[2] + frame) - idleFrames[4];
					alpha = Draw.mirror(alpha);
				}
				Draw.drawFrame(g, x, y, frame, alpha, g.HCENTER | g.BOTTOM);
				break;
			
			// Eating animation.
			case 1:
				drawMoving(HG.tick - stateStart, g, x, y);
				break;
			
			// Carrying animation.
			case 2:
				frame = attackFrames[direction];
				alpha = (HG.tick / 100) % 2;
				int dx = 0;
				int dy = 0;
				
				// Wobble while a status is active.
				if (status != 0)
				{
					int j = (HG.tick / 100) % 8;
					// n follows a triangle wave over 8 steps of 100 ticks: 0,1,2,2,0,1,2,2. It
					// shakes the body across the facing axis.
					int n = (j < 4) ? ((j <= 2) ? j : (4 - j))
					                : ((j <= 6) ? (j - 4) : (8 - j));
					if (facing.tileX != 0)
					{
						dy = n;
					}
					else if (facing.tileY != 0)
					{
						dx = n;
					}
				}
				if (status == 7)
				{
					dy -= 6;
				}
				
				// Adjust for sprite offsets and draw ourself.
				x += -18 - spriteOffsetX;
				y += -spriteOffsetY + spriteLift;
				drawBody(g, x, y);
				if (direction == 4)
				{
					frame = attackFrames[2];
					alpha = Draw.mirror(alpha);
				}
				Draw.drawFrame(g, x + dx, y + dy, frame, alpha, g.HCENTER | g.BOTTOM);
				break;

			// Releasing animation.
			case 3:
				// Releasing runs the eating animation backwards: the remaining time falls from 250
				// toward 0.
				drawMoving(250 - (HG.tick - stateStart), g, x, y);
				break;
			
			// Pause animation.
			case 4:
				frame = attackFrames[direction] + 1;
				alpha = (HG.tick / 100) % 2;
				
				// Adjust for sprite offsets and draw ourself.
				x += -18 - spriteOffsetX;
				y += -spriteOffsetY + spriteLift;
				drawBody(g, x, y);
				if (direction == 4)
				{
					frame = attackFrames[2] + 1;
					alpha = Draw.mirror(alpha);
				}
				Draw.drawFrame(g, x, y, frame, alpha, g.HCENTER | g.BOTTOM);
				break;
			
			default:
				break;
		}
		
		// Restore the clip if one was set.
		if (clipWidth > 0)
		{
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}
	
	/**
	 * Draws the Monster and the target in the middle of eating or releasing.
	 * Depending on the time and the direction of the monster, the target is
	 * drawn shifted sideways or vertically.
	 * @param remaining the animation time
	 */
	private void drawMoving(int remaining, Graphics g, int x, int y)
	{
		int frame = attackFrames[direction] + 1;
		int alpha = (HG.tick / 100) % 2;
		if (direction == 4)
		{
			frame = attackFrames[2] + 1;
			alpha = Draw.mirror(alpha);
		}
		
		// Adjust for sprite offsets and draw the body.
		int bodyX = x - 18 - spriteOffsetX;
		int bodyY = y - spriteOffsetY + spriteLift;
		drawBody(g, bodyX, bodyY);
		
		// The target is shifted sideways or vertically, depending on the direction.
		if (dirOffsets[direction][2] != 0)
		{
			// The target slides up to half a tile. At remaining 250 that is −18 px times the
			// direction sign. At 0 it sits on the body.
			int dx = (-remaining * 36 / 2 / 250) * dirOffsets[direction][2];
			Draw.drawFrame(g, bodyX, bodyY, frame, alpha, g.HCENTER | g.BOTTOM);
			target.draw(g, x + dx - spriteOffsetX, bodyY, position);
		}
		else
		{
			int dy = (-remaining * 30 / 2 / 250) * dirOffsets[direction][1];
			// For upward moves the target is drawn before the body so that it appears behind it.
			if (dirOffsets[direction][1] < 0)
			{
				target.draw(g, x - spriteOffsetX, bodyY + dy, position);
				Draw.drawFrame(g, bodyX, bodyY, frame, alpha, g.HCENTER | g.BOTTOM);
			}
			else
			{
				Draw.drawFrame(g, bodyX, bodyY, frame, alpha, g.HCENTER | g.BOTTOM);
				target.draw(g, x - spriteOffsetX, bodyY + dy, position);
			}
		}
	}
	
	//= Persistence methods.
	/**
	 * Method to write out the map object.
	 * @param os the DataOutputStream that the map object is written to
	 */
	public final void save(DataOutputStream os) throws IOException
	{
		// Call super-class method and write base class flags.
		super.save(os);
		os.writeByte(priority);
		
		// Record the target only while eating, carrying or releasing it.
		boolean visible = (target != null) && ((state == 2) || (state == 1) || (state == 3));
		os.writeBoolean(visible);
		if (visible)
		{
			// Each coordinate is written as one byte, so values outside −128..127 do not
			// round-trip.
			Point other = ((Token) target).position;
			os.writeByte(other.layer);
			os.writeByte(other.tileY);
			os.writeByte(other.tileX);
		}
	}
	
	/**
	 * Method to read in the map object.
	 * @param is the DataInputStream that the map object data is read from
	 */
	public final void load(DataInputStream is) throws IOException
	{
		// Call super-class method and read base class flags.
		super.load(is);
		// readByte sign-extends, matching the byte written by save.
		priority = is.readByte();
		
		// Read the target's cell, if one was saved.
		boolean visible = is.readBoolean();
		if (visible)
		{
			byte layer = is.readByte();
			byte tileY = is.readByte();
			byte tileX = is.readByte();
			// The search runs backwards without a break, so when several traps match, the lowest
			// index wins.
			for (int i = HG.level.entities.size() - 1; i >= 0; i--)
			{
				Entity t = (Entity) HG.level.entities.elementAt(i);
				if ((t instanceof Trap) && ((Token) t).position.matches(layer, tileY, tileX))
				{
					target = (Trap) t;
				}
			}
			// A matched trap is parked at (−1,−1,−1) and the monster resumes carrying it. An
			// eating monster therefore loads as carrying.
			if (target != null)
			{
				target.position.set(-1, -1, -1);
				state = 2;
			}
			dirty = true;
		}
		
		// Randomize the next idle animation time after loading.
		nextWanderTime = (HG.tick + Draw.random(2000, 5000));
	}
}
