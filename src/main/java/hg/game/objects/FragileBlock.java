package hg.game.objects;

import hg.game.DrawFunctions;
import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Position;
import hg.game.map.Tickable;
import hg.sound.Sound;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Floor block that breaks after a figure has stood on it and then left.
 */
public class FragileBlock extends Placeable implements Tickable
{
	private int weightNeeded;
	private boolean triggered;
	private int breakAt;
	private Position supportPos;

	public FragileBlock(Position position, int type)
	{
		super(position.x, position.y, position.z, type);
		weightNeeded = 1;
		triggered = false;
		breakAt = 0;
		// supportPos is the cell at x+1, where figures stand on this block.
		supportPos = new Position(position);
		supportPos.add(1, 0, 0);
		needsUpdate = 1;
		weight = 0;
	}

	private void crumble()
	{
		GameData.map.setBlock(pos, (short)-128);
		GameData.map.refreshBlock(pos);
		GameData.map.refreshBlock(supportPos);
		DrawFunctions.updateBlockFlag(pos.x, pos.y, pos.z);
		if(pos.x > 0)
			DrawFunctions.updateBlockFlag(pos.x - 1, pos.y, pos.z);
		if(pos.y > 0)
			DrawFunctions.updateBlockFlag(pos.x, pos.y - 1, pos.z);
		DrawFunctions.updateBlockFlag(supportPos.x, supportPos.y, supportPos.z);
		needsUpdate = 0;
	}

	public final void update()
	{
		int totalW = 0;
		// Walks up the column while cells are empty but flagged as occupied. Before triggering it
		// sums the weight of figures there. After triggering it counts those cells.
		for(int x = supportPos.x; x < GameData.map.width && (GameData.map.blocks[x][supportPos.y][supportPos.z] & 0x7f) == 0 && (GameData.map.blocks[x][supportPos.y][supportPos.z] & 0x80) != 0; x++)
			if(triggered)
			{
				totalW++;
			} else
			{
				for(int i = GameData.map.figures.size() - 1; i >= 0; i--)
				{
					MovingFigure figure = (MovingFigure)GameData.map.figures.elementAt(i);
					if(figure.pos.matches(x, supportPos.y, supportPos.z))
						totalW += figure.weight;
				}

			}

		if(!triggered)
		{
			if(totalW >= weightNeeded)
				triggered = true;
		} else
		if(breakAt == 0 && totalW == 0)
		{
			if(Sound.isAvailable(13))
				SoundHandler.playAt(pos, 13);
			// Shakes for 200 ms, plays the break animation for 500 ms, and is unlinked once more
			// than 500 ms has passed after breakAt.
			breakAt = GameData.time + 200;
			crumble();
		} else
		if(breakAt != 0 && GameData.time - breakAt > 500)
		{
			GameData.map.unlink(this);
			GameData.map.setBlock(pos, (short)-129);
			spriteId = -1;
		}
	}

	public final void paint(Graphics g, int x, int y, Position viewPos)
	{
		if(breakAt == 0)
			return;
		// The shake offsets are each in the range -1 to 1.
		int ox = GameData.time * 79 % 3 - 1;
		int oz = GameData.time * 51 % 3 - 1;
		x += ox;
		y += oz;
		if(breakAt > GameData.time)
		{
			Gfx.b(g, x, y, spriteId, 0, 40);
			return;
		}
		int t = GameData.time - breakAt;
		if(t >= 500)
		{
			return;
		} else
		{
			int frame = (t * Gfx.a(spriteId, 2)) / 500;
			Gfx.b(g, x, y, spriteId, frame, 40);
			return;
		}
	}

	public final void save(DataOutputStream out)
		throws IOException
	{
		// Only the triggered flag is stored.
		out.writeBoolean(triggered);
	}

	public final void load(DataInputStream in)
		throws IOException
	{
		// A null stream makes the block crumble at once.
		if(in == null)
		{
			crumble();
			return;
		} else
		{
			triggered = in.readBoolean();
			return;
		}
	}
}
