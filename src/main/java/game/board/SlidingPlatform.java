/*
 * Animates two linked tile columns that move in opposite z directions. update reads the stack sums
 * at both ends and clamps their difference to ±maxOffset. It then aims pointA at that offset from
 * its origin and pointB at the negated offset. Each one-level step is drawn as a pixel offset
 * scaled from elapsed time to 0–20 over moveDuration milliseconds, written into the level's
 * tileOffsets for both cells with opposite signs. When a step's time is over, update hands the
 * platform to the level with addPending, and applyStep commits the step to the tile stacks and
 * either chains the next step or goes idle.
 */
package game.board;

import unnamed.HG;

public final class SlidingPlatform implements Updatable, Movable {
	public final Position pointA;
	public final Position pointB;
	public final Position originA;
	private final Position originB;

	private final Position targetA;
	private final Position targetB;
	/**
	 * Stack-sum difference (B minus A) clamped to ±maxOffset; the z shift of targetA from originA.
	 */
	private int offset = 0;
	/**
	 * Current animation offset in pixels; pointA's cell gets its negation and pointB's cell gets
	 * it as is.
	 */
	private int pixelOffset = 0;
	private int maxOffset = 0;
	/**
	 * Start of the current one-level step in HG.now time; 0 marks the idle state shared by update
	 * and applyStep.
	 */
	private int moveStartTime = 0;
	private int moveDuration = 1000;
	/**
	 * 0 idle, 1 raising pointA's z, 2 lowering it, and 3 and 4 undoing a half-done step of 2 and 1
	 * respectively, back to the current cell.
	 */
	private int direction = 0;

	public SlidingPlatform(Position pos, Position dest, int maxOffset) {
		this.pointA = new Position(pos);
		// move's first argument is the z shift, as targetA.move(offset) followed by z checks
		// relies on, so both ends start one level above the given positions.
		this.pointA.move(1, 0, 0);
		this.targetA = new Position(this.pointA);
		this.originA = new Position(this.pointA);
		this.pointB = new Position(dest);
		this.pointB.move(1, 0, 0);
		this.targetB = new Position(this.pointB);
		this.originB = new Position(this.pointB);

		// A non-positive limit falls back to 2 levels.
		if (maxOffset > 0) {
			this.maxOffset = maxOffset;
		} else {
			this.maxOffset = 2;
		}
	}

	public final void applyStep() {
		switch (this.direction) {
			case 1:
				// Commit this step into the level tile stacks.
				HG.level.pushTileStack(this.pointA);
				// Directions 3 and 4 return to the current cell, so only 1 and 2 change the stacks
				// and the z values.
				HG.level.popTileStack(this.pointB);
				this.pointA.move(1, 0, 0);
				this.pointB.move(-1, 0, 0);
				break;
			case 2:
				// Commit this step into the level tile stacks.
				HG.level.popTileStack(this.pointA);
				HG.level.pushTileStack(this.pointB);
				this.pointA.move(-1, 0, 0);
				this.pointB.move(1, 0, 0);
				break;
		}

		// Only z changed, so these are the same [y][x] cells update wrote; adding pixelOffset at A
		// and subtracting it at B cancels those writes before the offset is cleared.
		HG.level.tileOffsets[this.pointA.y][this.pointA.x] -= -this.pixelOffset;
		HG.level.tileOffsets[this.pointB.y][this.pointB.x] -= this.pixelOffset;
		this.pixelOffset = 0;

		// Reset if we've reached the end.
		if (this.pointA.equals(this.targetA)) {
			// Idle again, so the next change in offset starts a fresh move from HG.now.
			this.moveStartTime = 0;
			this.direction = 0;
			return;
		}

		// Aim for the next target position.
		this.moveStartTime += this.moveDuration;
		// Advancing moveStartTime by moveDuration instead of restarting at now keeps the time
		// spent past the step end, so the next step starts partly done; e.g. duration 1000 and
		// 1200 ms since the start give elapsed 200 and an offset of 4.
		this.pixelOffset = (HG.now - this.moveStartTime) * 20 / this.moveDuration;
		// Direction 1 uses negative offsets, matching the sign update gives that direction.
		if (this.pointA.z < this.targetA.z) {
			this.pixelOffset = -this.pixelOffset;
			this.direction = 1;
		} else if (this.pointA.z > this.targetA.z) {
			this.direction = 2;
		}

		HG.level.tileOffsets[this.pointA.y][this.pointA.x] = -this.pixelOffset;
		HG.level.tileOffsets[this.pointB.y][this.pointB.x] = this.pixelOffset;
	}

	// Tile offset animation takes 1 second (in msec).
	public final void update() {
		// Determine target offset. It is based on the difference between the stack values
		// at this platform's pointA and pointB tiles.
		int offsetA = HG.level.sumStackValue(this.pointA);
		int offsetB = HG.level.sumStackValue(this.pointB);
		// prevOffset lets only a change in the clamped difference start or reverse a move.
		int prevOffset = this.offset;
		this.offset = offsetB - offsetA;

		// E.g. sums of 1 at A and 5 at B give 4, clamped to 2 with the default limit.
		if (this.offset > this.maxOffset) {
			this.offset = this.maxOffset;
		} else if (this.offset < -this.maxOffset) {
			this.offset = -this.maxOffset;
		}

		// Offset changed: start a move, or turn around a move in progress.
		if (Math.abs(this.offset - prevOffset) > 0) {
			// Scratch value for the time still left in the step being reversed.
			int remaining;

			// Idle: start timing now and pick a direction; if pointA already sits at the new
			// height, neither branch changes direction.
			if (this.moveStartTime == 0) {
				this.moveStartTime = HG.now;
				if (this.pointA.z < this.originA.z + this.offset) {
					this.direction = 1;
				} else if (this.pointA.z > this.originA.z + this.offset) {
					this.direction = 2;
				}
			} else {
				// Moving: if the new target is no longer ahead, reverse and mirror the elapsed
				// time so the pixel offset stays continuous; e.g. duration 1000 and 300 ms into
				// direction 1 give -6, then remaining 700 makes elapsed 700 and direction 4 gives
				// -20 + 14 = -6.
				switch (this.direction) {
					case 1:
						if (this.pointA.z <= this.originA.z + this.offset) {
							remaining = this.moveDuration - (HG.now - this.moveStartTime);
							this.moveStartTime = HG.now - remaining;
							this.direction = 4;
						}
						break;
					case 2:
						if (this.pointA.z >= this.originA.z + this.offset) {
							remaining = this.moveDuration - (HG.now - this.moveStartTime);
							this.moveStartTime = HG.now - remaining;
							this.direction = 3;
						}
						break;
					case 3:
						if (this.pointA.z >= this.originA.z + this.offset) {
							remaining = this.moveDuration - (HG.now - this.moveStartTime);
							this.moveStartTime = HG.now - remaining;
							this.direction = 2;
						}
						break;
					case 4:
						if (this.pointA.z <= this.originA.z + this.offset) {
							remaining = this.moveDuration - (HG.now - this.moveStartTime);
							this.moveStartTime = HG.now - remaining;
							this.direction = 1;
						}
						break;
				}
			}

			// Adjust destination points as needed.
			this.targetA.copyFrom(this.originA);
			this.targetA.move(this.offset, 0, 0);
			this.targetB.copyFrom(this.originB);
			this.targetB.move(-this.offset, 0, 0);

			// A target at or below z 1 is reflected to max(1, -z) and the other end is set so the
			// two shifts stay opposite; e.g. originA.z 3 with offset -2 gives targetA.z 1 and
			// targetB.z of originB.z + 2.
			if (this.targetA.z <= 1) {
				this.targetA.z = Math.max(1, -this.targetA.z);
				this.targetB.z = this.originB.z - (this.targetA.z - this.originA.z);
			} else if (this.targetB.z <= 1) {
				this.targetB.z = Math.max(1, -this.targetB.z);
				this.targetA.z = this.originA.z - (this.targetB.z - this.originB.z);
			}

			// Clear flag 0x800 on the tile two levels below each end-point.
			if (this.pointA.z > 1) {
				// The z > 1 guard keeps the z - 2 index from going negative; -2049 is the mask
				// with only bit 0x800 cleared.
				HG.level.tiles[this.pointA.z - 2][this.pointA.y][this.pointA.x] = HG.level.tiles[this.pointA.z - 2][this.pointA.y][this.pointA.x] & -2049;
			}
			if (this.pointB.z > 1) {
				HG.level.tiles[this.pointB.z - 2][this.pointB.y][this.pointB.x] = HG.level.tiles[this.pointB.z - 2][this.pointB.y][this.pointB.x] & -2049;
			}
		}

		int elapsed = HG.now - this.moveStartTime;
		// At the target with no offset left, return before writing so the cells keep their values;
		// moveStartTime is cleared only once a full duration has passed.
		if (this.pointA.equals(this.targetA) && this.pixelOffset == 0) {
			// Reset elapsed time if we've reached our target position.
			if (elapsed >= this.moveDuration) {
				this.moveStartTime = 0;
			}
			return;
		} else if (elapsed < this.moveDuration) {
			// Still moving: interpolate the pixel offset.
			this.pixelOffset = elapsed * 20 / this.moveDuration;
			// E.g. 250 ms of 1000 gives 5; direction 1 shows -5, direction 3 shows 15 and
			// direction 4 shows -15, the last two shrinking toward 0 as the return completes.
			switch (this.direction) {
				case 1:
					this.pixelOffset = -this.pixelOffset;
					break;
				case 3:
					this.pixelOffset = 20 - this.pixelOffset;
					break;
				case 4:
					this.pixelOffset = -20 + this.pixelOffset;
					break;
			}
		} else {
			// The move time is over: hand the platform to the level.
			HG.level.addPending(this);
		}

		// After a timed-out step pixelOffset keeps its last value, so both cells are rewritten
		// with it.
		HG.level.tileOffsets[this.pointA.y][this.pointA.x] = -this.pixelOffset;
		HG.level.tileOffsets[this.pointB.y][this.pointB.x] = this.pixelOffset;
	}
}
