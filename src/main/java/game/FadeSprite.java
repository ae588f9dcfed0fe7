package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/** A short-lived sprite that animates at a map cell and then removes itself. */
public final class FadeSprite implements Sprite, Entity
{
	/** The cell of the sprite. */
	private final Point cell;
	
	/** The frame in use. */
	private int frame;
	
	/** The start time of the sprite. */
	private final int startTime;
	
	/** The duration of the sprite. */
	private final int duration;
	
	/** The mode of the sprite; in mode 4 it rises while it lives. */
	private final int mode;
	
	/** The current animation step of the sprite. */
	private int alpha = 0;
	
	/** Constructor based on location. */
	public FadeSprite(Point origin)
	{
		// The default is frame 236 for 400 ticks in mode 0.
		this(origin, 236, 400, 0);
	}
	
	/** Full constructor. */
	public FadeSprite(Point origin, int frame, int duration, int mode)
	{
		this.startTime = HG.tick;
		// The origin is copied so that later changes to the caller's Point do not move the sprite.
		this.cell = new Point(origin);
		this.frame = frame;
		this.duration = duration;
		this.mode = mode;
	}
	
	/**
	 * Draws the sprite; in mode 4 it rises as its lifetime progresses.
	 */
	public final void draw(Graphics g, int x, int y, Point cursor)
	{
		if (this.mode == 4)
		{
			// Mode 4 rises one row (30 px) over the full duration. For example, halfway through it
			// is 15 px up.
			y -= ((HG.tick - startTime) * 30) / this.duration;
		}
		Draw.drawFrame(g, x - 18, y - 15, this.frame,
			this.alpha, g.HCENTER | g.VCENTER);
	}
	
	/**
	 * Determines if we have the same position as the provided one.
	 */
	public final boolean isAt(Point position)
	{
		return cell.equals(position);
	}
	
	/** Returns the current position of this sprite. */
	public final Point getCell()
	{
		return this.cell;
	}
	
	/** Returns the mode of the sprite. */
	public final int getMode()
	{
		return mode;
	}
	
	/** Advances the animation and removes the sprite when its time is up. */
	public final void update()
	{
		int elapsed;
		if ((elapsed = HG.tick - this.startTime) < this.duration)
		{
			// alpha grows linearly from 0 toward Draw.hash(frame, 2) over the duration.
			this.alpha = (Draw.hash(frame, 2) * elapsed) / duration;
			
			// Frame 199 switches to frame 225 halfway through.
			if (this.frame == 199)
			{
				if (elapsed > (this.duration / 2))
				{
					this.frame = 225;
				}
			}
		}
		// When it's over, remove it from the level.
		else
		{
			// The sprite removes itself once the duration is up; it has no separate end handling.
			HG.level.remove(this);
		}
		return;
	}
}
