package hg.game.objects;

import hg.game.GameData;
import hg.game.SaveGame;
import hg.game.map.Position;
import hg.game.view.CharacterCamera;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Phases: 0 appears over 500 ms, 1 loops, 2 fades over 500 ms, 3 gone. It attaches to the first
 * Enemy found on its cell and then follows that host.
 */
public class PestStink extends Movable
{
	private int phase = 0;
	private int startTime = 0;
	private Enemy host = null;
	public PestStink(Position start)
	{
		super(start, 235);
		startTime = GameData.time;
		animFrame = 0;
		animTick = 0;
	}
	public final void removeFromMap()
	{
		// A second call does not restart the fade.
		if (phase == 2 || phase == 3)
		{
			// Currently being deleted
		}
		else
		{
			phase = 2;
			startTime = GameData.time;
		}
		if (GameData.map.activeList.contains(this))
		{
			GameData.map.activeList.removeElement(this);
		}
	}
	public final boolean isGone()
	{
		if (phase == 3)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public final void drawSprite(Graphics g, int x, int y, Position lastPosition)
	{
		if (host != null)
		{
			cell.set(host.cell);
			offsetZ = host.offsetZ;
			offsetY = host.offsetY;
			offsetX = host.offsetX;
		}
		if (cell.equals(lastPosition) == false)
		{
			// Offset from lastPosition in screen units: 72 per column, 60 per row, 30 per layer.
			int tw = -(lastPosition.col - cell.col) * 72;
			int th = -(lastPosition.row - cell.row) * 60 +
					((lastPosition.layer - cell.layer) * 30);
			x += tw;
			y += th;
		}
		int frame = 0;
		int spr = spriteId;
		switch (phase)
		{
		case 0:
			int timePassed = GameData.time - startTime;
			if (timePassed < 500)
			{
				spr = 234;
				// timePassed stays below 500 here, so frame stays below the frame count.
				frame = timePassed * Gfx.frameCount(234, 2) / 500;
				break;
			}
			else
			{
				phase = 1;
			}
			break;
		case 1:
			int fc = Gfx.frameCount(spr, 2);
			if (fc > 0)
			{
				frame = GameData.time / 100;
				frame = frame % fc;
			}
			break;
		case 2:
			timePassed = GameData.time - startTime;
			timePassed = 500 - timePassed;
			if (timePassed >= 0)
			{
				spr = 234;
				// Dividing by 501 keeps frame in range at timePassed 500. With 5 frames, 2500 /
				// 501 is 4, while / 500 would give 5.
				frame = timePassed * Gfx.frameCount(234, 2) / 501;
				break;
			}
			else
			{
				phase = 3;
				GameData.map.placeObject(cell, this);
				GameData.map.removeObject(this);
				if (host != null)
				{
					GameData.map.activeList.removeElement(host);
					host.clearStink();
					host = null;
				}
				return;
			}
		case 3:
			return;
		}
		Gfx.drawFrame(g, x - offsetX - 36, y - offsetY + offsetZ, spr, frame, 33);
	}
	public final int getLayer()
	{
		return 1;
	}
	public final void update()
	{
		if (host == null)
		{
			if (phase == 3 || phase == 2)
			{
				return;
			}
			super.update();
			// Objects on a cell sit together from firstIndexAt(), so the scan stops at the first
			// one elsewhere.
			int startIdx = GameData.map.firstIndexAt(cell);
			for (int index = startIdx; index < GameData.map.objects.size(); index++)
			{
				MapObject o = (MapObject) GameData.map.objects.elementAt(index);
				if (cell.equals(o.getPosition()) == false)
				{
					break;
				}
				if (o instanceof Enemy)
				{
					host = (Enemy) o;
					// Once hosted it leaves the map object list. The host joins activeList and the
					// camera follows it.
					host.infect(this);
					GameData.map.activeList.addElement(host);
					GameData.map.removeObject(this);
					GameData.camera = new CharacterCamera(host, GameData.camera);
					GameData.focusIndex = GameData.map.activeList.indexOf(host);
					return;
				}
			}
		}
		else
		{
			if (host.isDead())
			{
				removeFromMap();
			}
			else
			{
				cell.set(host.cell);
				offsetX = host.offsetX;
				offsetY = host.offsetY;
				offsetZ = host.offsetZ;
			}
		}
	}
	public final boolean isBlocking()
	{
		return false;
	}
	public final void saveState(DataOutputStream dos) throws IOException
	{
		// The host is saved only as its position, one byte per coordinate.
		boolean hasHost = (host != null);
		dos.writeBoolean(hasHost);
		if (hasHost)
		{
			Placeable h = host;
			Position pos = h.position;
			dos.writeByte(pos.layer);
			dos.writeByte(pos.row);
			dos.writeByte(pos.col);
		}
	}
	public final void loadState(DataInputStream dis) throws IOException
	{
		boolean hasHost = dis.readBoolean();
		if (hasHost)
		{
			byte layer = dis.readByte();
			byte row = dis.readByte();
			byte col = dis.readByte();
			// Scanning backwards without stopping leaves the lowest-index Enemy at that position
			// as host. removedObjects is searched only if the map has none.
			for (int i = GameData.map.objects.size() - 1; i >= 0; i--)
			{
				MapObject o = (MapObject) GameData.map.objects.elementAt(i);
				if (o instanceof Enemy)
				{
					Enemy e = (Enemy) o;
					if (e.position.matches(layer, row, col))
					{
						host = e;
					}
				}
			}
			if (host == null)
			{
				for (int i = SaveGame.removedObjects.size() - 1; i >= 0; i--)
				{
					MapObject o = (MapObject) SaveGame.removedObjects.elementAt(i);
					if (o instanceof Enemy)
					{
						Enemy e = (Enemy) o;
						if (e.position.matches(layer, row, col))
						{
							host = e;
						}
					}
				}
			}
		}
		if (host != null)
		{
			host.infect(this);
			GameData.map.removeObject(this);
			GameData.map.activeList.addElement(host);
		}
		else
		{
			// Without a host it goes back on the map as a free object.
			GameData.map.addObject(this);
		}
	}
}
