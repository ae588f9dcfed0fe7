package game;

import unnamed.HG;

/** A platform whose height offset animates between layers. */
public final class Oscillator implements Sprite, Resettable
{
	/** The two platform cells, one layer above the given ones. */
	private final Point posA;
	private final Point posB;
	
	/** Where the two cells rest with no offset. */
	private final Point homeA;
	private final Point homeB;
	
	/** Where the two cells are heading. */
	private final Point targetA;
	private final Point targetB;
	
	/** The largest number of layers the Oscillator is offset by. */
	private int maxOffset;
	
	/** The time one layer step takes. */
	private int duration = 1000;
	
	/** The number of layers the Oscillator is offset by. */
	private int offset;
	
	/** The current height offset in pixels. */
	private int force;
	
	/** The time the current movement started. */
	private int startTick;
	
	/** The direction of the current movement. */
	private int phase;
	
	/**
	 * Both cells start one layer above the given ones. A maximum of zero or less falls back to
	 * 2 layers.
	 */
	public Oscillator(Point a, Point b, int maxOffset)
	{
		posA = new Point(a);
		posA.shiftLayer(1);
		targetA = new Point(posA);
		homeA = new Point(posA);
		posB = new Point(b);
		posB.shiftLayer(1);
		targetB = new Point(posB);
		homeB = new Point(posB);
		this.maxOffset = (maxOffset > 0) ? maxOffset : 2;
	}

	/**
	 * Reset method.
	 */
	public final void reset()
	{
		// Undo the links of the current phase.
		switch (phase)
		{
			case 1:
				HG.level.unlink(posA);
				HG.level.link(posB);
				posA.shiftLayer(1);
				posB.shiftLayer(-1);
				break;
			case 2:
				HG.level.link(posA);
				HG.level.unlink(posB);
				posA.shiftLayer(-1);
				posB.shiftLayer(1);
				break;
			default:
				break;
		}
		// The current force is removed from both height offsets before the phase is recomputed.
		HG.level.heightOffsets[posA.tileY][posA.tileX] -= -force;
		HG.level.heightOffsets[posB.tileY][posB.tileX] -= force;
		force = 0;
		
		// When already at rest, the timer and phase are cleared and the offsets stay at zero.
		if (posA.equals(targetA))
		{
			startTick = 0;
			phase = 0;
			return;
		}
		// The next step starts where this one ended, carrying the time overrun.
		startTick += duration;
		force = ((HG.tick - startTick) * 15 / duration);
		if (posA.layer < targetA.layer)
		{
			force = -force;
			phase = 1;
		}
		else if (posA.layer > targetA.layer)
		{
			phase = 2;
		}
		// The two offsets are written as opposite signs of the same force.
		HG.level.heightOffsets[posA.tileY][posA.tileX] = -force;
		HG.level.heightOffsets[posB.tileY][posB.tileX] = force;
	}
	
	/**
	 * Framed method to animate the object, if necessary.
	 */
	public final void update()
	{
		// Count the objects on both sides.
		int firstCount = HG.level.countOn(posA);
		int secondCount = HG.level.countOn(posB);
		int currentOffset = offset;
		
		// Difference of the counts, clamped to maxOffset either way.
		int newOffset;
		// The count difference becomes the new layer offset.
		if ((newOffset = secondCount - firstCount) > maxOffset)
		{
			newOffset = maxOffset;
		}
		else if (newOffset < -maxOffset)
		{
			newOffset = -maxOffset;
		}
		
		// Update position and animate if necessary.
		if ((Math.abs(newOffset - currentOffset)) > 0)
		{
			// Calculate new time and phase.
			offset = newOffset;
			// A startTick of 0 means no motion is running. A new motion picks phase 1 or 2 from
			// the target layer.
			if (startTick == 0)
			{
				// Starting animation if necessary.
				startTick = HG.tick;
				if (posA.layer < (homeA.layer + newOffset))
				{
					phase = 1;
				}
				else if (posA.layer > (homeA.layer + newOffset))
				{
					phase = 2;
				}
			}
			else
			{
				// Reverse phase of motion if necessary.
				int d;
				switch (phase)
				{
					case 1:
						if (posA.layer <= (homeA.layer + newOffset))
						{
							// Reversing mid-motion reflects the elapsed time, so the platform
							// turns back from its current height instead of jumping.
							d = duration - (HG.tick - startTick);
							startTick = (HG.tick - d);
							phase = 4;
						}
						break;
					case 2:
						if (posA.layer >= (homeA.layer + newOffset))
						{
							d = duration - (HG.tick - startTick);
							startTick = (HG.tick - d);
							phase = 3;
						}
						break;
					case 3:
						if (posA.layer >= (homeA.layer + newOffset))
						{
							d = duration - (HG.tick - startTick);
							startTick = (HG.tick - d);
							phase = 2;
						}
						break;
					case 4:
						if (posA.layer <= (homeA.layer + newOffset))
						{
							d = duration - (HG.tick - startTick);
							startTick = (HG.tick - d);
							phase = 1;
						}
						break;
					default:
						break;
				}
			}
			
			// Move the cells by the offset and clear their 0x800 flags.
			targetA.copyFrom(homeA);
			targetA.shiftLayer(offset);
			targetB.copyFrom(homeB);
			targetB.shiftLayer(-offset);
			// Layers at 1 or below are raised to at least 1 before flags are touched, and the
			// other target moves by the same amount the opposite way.
			if (targetA.layer <= 1)
			{
				targetA.layer = Math.max(1, -targetA.layer);
				targetB.layer = homeB.layer - (targetA.layer - homeA.layer);
			}
			else if (targetB.layer <= 1)
			{
				targetB.layer = Math.max(1, -targetB.layer);
				targetA.layer = homeA.layer - (targetB.layer - homeB.layer);
			}
			if (posA.layer > 1)
			{
				// layerFlags is indexed from layer 2, hence layer − 2; the 0x800 bit is cleared
				// for the moved cell.
				HG.level.layerFlags[posA.layer - 2][posA.tileY][posA.tileX] &= ~0x800;
			}
			if (posB.layer > 1)
			{
				HG.level.layerFlags[posB.layer - 2][posB.tileY][posB.tileX] &= ~0x800;
			}
		}
		
		// Stop once at rest.
		int elapsed = HG.tick - startTick;
		// Motion ends only when the cells match and the force is zero. The timer is cleared once a
		// full step has passed since it started.
		if (posA.equals(targetA) && (force == 0))
		{
			if (elapsed >= duration)
			{
				startTick = 0;
			}
			return;
		}
		
		// Compute the height offset for the current phase.
		if (elapsed < duration)
		{
			force = (elapsed * 15 / duration);
			switch (phase)
			{
				case 1:
					force = -force;
					break;
				case 3:
					force = 15 - force;
					break;
				case 4:
					force = -15 + force;
					break;
				default:
					break;
			}
		}
		else
		{
			// After a full step, the Oscillator is added to the level for its layer step.
			HG.level.add(this);
		}
		
		// Apply the height offset.
		HG.level.heightOffsets[posA.tileY][posA.tileX] = -force;
		HG.level.heightOffsets[posB.tileY][posB.tileX] = force;
	}
}
