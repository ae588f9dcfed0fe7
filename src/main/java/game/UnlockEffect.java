/*
 * A layer-3 element that loops its sprite from a phase set by col + row + floor, so neighbouring
 * positions animate out of step. Once unlocking is set, it plays sprite 225 over 200 world-time
 * units from startTime while rising, then removes itself from HG.effects.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class UnlockEffect extends Element
{
	private int phase;
	boolean unlocking = false;
	int startTime = 0;

	public UnlockEffect(int col, int row, int floor, int sprite)
	{
		super(col, row, floor, sprite);
		layer = 3;
		phase = (col + row + floor) % Ui.spriteFrames(sprite, 2);
	}

	@Override
	public final void paintEffect(Graphics g, int screenX, int screenY, Coord coord)
	{
		int frame = 0;
		int yOffset = 18;
		if (unlocking)
		{
			spriteId = 225;
			int elapsed = HG.worldTime - startTime;
			if (elapsed >= 200)
			{
				HG.effects.remove(this);
				return;
			}
			frame = elapsed * Ui.spriteFrames(spriteId, 2) / 200;
			yOffset = 18 + elapsed * 90 / 200 / Ui.spriteFrames(spriteId, 2);
		}
		else
			frame = (phase + (HG.worldTime / 100)) % Ui.spriteFrames(spriteId, 2);
		Ui.drawSprite(g, screenX - 36, screenY - yOffset, spriteId, frame, 33);
	}

	@Override
	public final int getPriority()
	{
		return 4;
	}
}
