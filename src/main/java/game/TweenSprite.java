/*
 * The constructor copies the wrapped Position's sizes and origins and turns the target Coord into
 * pixel offsets tweenX and tweenY. The default phase lengths are 1000, 3000 and 1000 HG.worldTime
 * units. getX and getY run the same three-state machine on the shared state and stateStartTime, so
 * whichever is called first advances the phase for both. finish() sets HG.followTarget to the
 * wrapped target, unless the shrink duration is negative. It runs when the return ends, on a
 * pointer press, or on non-repeat keys 6-8 when not instant.
 */
package game;

import unnamed.HG;

// Moves a Position towards a coordinate, holds it there and moves it back, with quadratic easing
public final class TweenSprite implements Position
{
	// State
	private static final int STATE_GROW = 0;
	private static final int STATE_HOLD = 1;
	private static final int STATE_SHRINK = 2;
	private int state = 0;

	private int width;
	private int height;
	private int originX;
	private int originY;
	private int anchorOffsetX;
	private int anchorOffsetY;
	private int tweenX = 0;
	private int tweenY = 0;
	private Position target;
	private Coord position = new Coord(0, 0, 0);
	private int[] durations;
	private int stateStartTime = 0;
	private boolean instant = false;

	public TweenSprite(Position position, Coord targetCoord)
	{
		this(position, targetCoord, null);
		instant = true;// hold indefinitely
	}

	public TweenSprite(Position position, Coord targetCoord, int[] durations)
	{
		// avoid wrapping a TweenSprite in another one
		if (position instanceof TweenSprite)
			this.target = ((TweenSprite)position).target;
		else
			this.target = position;
		// Sizes and origins come from the passed position, even when target was unwrapped from a
		// nested TweenSprite.
		this.width = position.getWidth();
		this.height = position.getHeight();
		this.originX = position.getOriginX();
		this.originY = position.getX();
		this.anchorOffsetX = position.getY();
		this.anchorOffsetY = position.getOriginY();

		this.position.copyFrom(targetCoord);

		this.stateStartTime = HG.worldTime;

		this.durations = new int[3];
		this.durations[STATE_GROW] = 1000/*grow time*/;
		this.durations[STATE_HOLD] = 3000/*hold time*/;
		this.durations[STATE_SHRINK] = 1000/*shrink time*/;

		// Zero entries keep the defaults; -1 for the hold makes it never time out.
		if (durations != null)
			for (int i = 0; i < this.durations.length; ++i)
				if (i < durations.length && durations[i] != 0)
					this.durations[i] = durations[i];

		// Offsets are 72 per column, 60 per row and 30 per floor above 1, relative to the wrapped
		// position.
		tweenX = (this.position.col - width) * 72 - originY;
		tweenY = (this.position.row - height) * 60 - anchorOffsetX - (this.position.floor - 1/*floor*/) * 30;
		// This is the constructor parameter, which shadows the Coord field of the same name.
		position.onShow();
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getOriginX()
	{
		return originX;
	}

	public int getX()
	{
		switch (state)
		{
			case STATE_GROW :
				int animTime = durations[state] - (HG.worldTime - stateStartTime);
				if (animTime > 0)
				{
					// Quadratic ease-out on the remaining time t: tweenX - tweenX*t²/d², e.g.
					// tweenX 120, d 1000 and t 500 give 120 - 30 = 90; dividing by 6 early keeps
					// the intermediate product smaller.
					int endX = tweenX - tweenX * animTime / 6 * animTime / durations[state] / durations[state] * 6;
					return originY + endX;
				}
				else
				{
					// Falling through lets the next phase run in the same call.
					state = STATE_HOLD;
					stateStartTime = HG.worldTime;
				}
			case STATE_HOLD :
				animTime = durations[state] - (HG.worldTime - stateStartTime);
				if (animTime > 0 || instant || durations[state] == -1/*wait for user*/)
				{
					return originY + tweenX;
				}
				else
				{
					state = STATE_SHRINK;
					stateStartTime = HG.worldTime;
					// Only getX re-aims the return at the target's current size and position.
					tweenX = (position.col - target.getWidth()) * 72 - target.getX();
					tweenY = (position.row - target.getHeight()) * 60 - target.getY() - (position.floor - 1/*floor*/) * 30;
				}
			case STATE_SHRINK :
				animTime = durations[state] - (HG.worldTime - stateStartTime);
				if (animTime > 0)
				{
					return originY + tweenX * animTime / 6 * animTime / durations[state] / durations[state] * 6;
				}
				else
				{
					// The state stays STATE_SHRINK, so every later call repeats finish() and
					// returns the base coordinate.
					finish();
				}
				break;
		}
		return originY;
	}

	public int getY()
	{
		switch (state)
		{
			case STATE_GROW :
				int animTime = durations[state] - (HG.worldTime - stateStartTime);
				if (animTime > 0)
				{
					int endY = tweenY - tweenY * animTime / 6 * animTime / durations[state] / durations[state] * 6;
					return anchorOffsetX + endY;
				}
				else
				{
					state = STATE_HOLD;
					stateStartTime = HG.worldTime;
				}
			case STATE_HOLD :
				animTime = durations[state] - (HG.worldTime - stateStartTime);
				if (animTime > 0 || instant || durations[state] == -1/*wait for user*/)
				{
					return anchorOffsetX + tweenY;
				}
				else
				{
					state = STATE_SHRINK;
					stateStartTime = HG.worldTime;
				}
			case STATE_SHRINK :
				animTime = durations[state] - (HG.worldTime - stateStartTime);
				if (animTime > 0)
				{
					return anchorOffsetX + tweenY * animTime / 6 * animTime / durations[state] / durations[state] * 6;
				}
				else
				{
					finish();
				}
				break;
		}
		return anchorOffsetX;
	}

	public int getOriginY()
	{
		return anchorOffsetY;
	}

	private void finish()
	{
		if (durations[STATE_SHRINK] >= 0)
		{
			HG.followTarget = target;
			HG.followTime = HG.worldTime;
		}
	}

	public void onAction(int action, boolean repeating)
	{
		switch (action)
		{
			case 6 :
			case 7 :
			case 8 :
				if (!instant && !repeating)
					finish();
				break;
		}
	}

	public void onAction(int action)
	{
	}

	public void onPointerPressed(int x, int y)
	{
		finish();
	}

	public void onPointerDragged(int x, int y)
	{
	}

	public void onShow()
	{
	}

	public void onLayoutChanged(int lines, int currentLine, int sprite, int line)
	{
	}

	public void onHide()
	{
	}

	public boolean isBlocking()
	{
		return false;
	}
}
