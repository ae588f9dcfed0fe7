/*
 * Models a floor block that gives way after something has stood on it. tick watches the column of
 * cells starting at supportPos, arms the block when the figures there weigh at least weightNeeded,
 * and crumbles it once that column is empty again. crumble clears its map flags and refreshes
 * drawing around the block, draw shakes and animates the break, and tick removes the block 500 ms
 * after breakAt.
 */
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

public class FragileBlock extends Placeable implements Tickable
{
	private int weightNeeded;
	private boolean triggered;
	private int breakAt;
	/**
	 * One step of (1, 0, 0) from the block, where figures standing on it are looked for.
	 */
	private Position supportPos;

	public FragileBlock(Position position, int type)
	{
		super(position.layer, position.row, position.column, type);
		weightNeeded = 1;
		triggered = false;
		breakAt = 0;
		supportPos = new Position(position);
		supportPos.addOffset(1, 0, 0);
		blockLevel = 1;
		weight = 0;
	}

	private void crumble()
	{
		GameData.map.clearFlags(position, (short)-128);
		GameData.map.refreshCell(position);
		GameData.map.refreshCell(supportPos);
		DrawFunctions.updateBlockFlag(position.layer, position.row, position.column);
		if(position.layer > 0)
			DrawFunctions.updateBlockFlag(position.layer - 1, position.row, position.column);
		if(position.row > 0)
			DrawFunctions.updateBlockFlag(position.layer, position.row - 1, position.column);
		DrawFunctions.updateBlockFlag(supportPos.layer, supportPos.row, supportPos.column);
		blockLevel = 0;
	}

	public final void tick()
	{
		int totalW = 0;
		// Climbs from supportPos while cells have no block bits but do have the 0x80 bit; an armed
		// block counts such cells, and an unarmed one sums the weights of the figures in them.
		for(int x = supportPos.layer; x < GameData.map.layers && (GameData.map.tiles[x][supportPos.row][supportPos.column] & 0x7f) == 0 && (GameData.map.tiles[x][supportPos.row][supportPos.column] & 0x80) != 0; x++)
			if(triggered)
			{
				totalW++;
			} else
			{
				for(int i = GameData.map.figures.size() - 1; i >= 0; i--)
				{
					MovingFigure figure = (MovingFigure)GameData.map.figures.elementAt(i);
					if(figure.position.equalsAt(x, supportPos.row, supportPos.column))
						totalW += figure.weight;
				}

			}

		if(!triggered)
		{
			// Arming and breaking always happen on separate ticks.
			if(totalW >= weightNeeded)
				triggered = true;
		} else
		if(breakAt == 0 && totalW == 0)
		{
			if(Sound.isAvailable(13))
				SoundHandler.playSoundNear(position, 13);
			// The break animation starts 200 ms after crumble; until then draw shakes frame 0.
			breakAt = GameData.time + 200;
			crumble();
		} else
		if(breakAt != 0 && GameData.time - breakAt > 500)
		{
			GameData.map.removePending(this);
			GameData.map.clearFlags(position, (short)-129);
			sprite = -1;
		}
	}

	public final void draw(Graphics g, int x, int y, Position viewPos)
	{
		if(breakAt == 0)
			return;
		// Shakes by -1, 0 or 1 px on each axis; at time 1000, ox is 0 and oz is -1.
		int ox = GameData.time * 79 % 3 - 1;
		int oz = GameData.time * 51 % 3 - 1;
		x += ox;
		y += oz;
		if(breakAt > GameData.time)
		{
			Gfx.drawFrame(g, x, y, sprite, 0, 40);
			return;
		}
		int t = GameData.time - breakAt;
		if(t >= 500)
		{
			return;
		} else
		{
			// Spreads the sprite's frames over 500 ms, and draws nothing after that.
			int frame = (t * Gfx.getInfo(sprite, 2)) / 500;
			Gfx.drawFrame(g, x, y, sprite, frame, 40);
			return;
		}
	}

	public final void save(DataOutputStream out)
		throws IOException
	{
		out.writeBoolean(triggered);
	}

	public final void load(DataInputStream in)
		throws IOException
	{
		// A null stream crumbles the block instead of reading the flag.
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
