/*
 * PestStink fades in as a map object, then checks each tick for an Enemy on its own cell and
 * attaches to the first one found. While attached it copies the host's position and offsets, and
 * it fades out when removeFromMap() is called or the host dies. phase runs 0 (fade in over 500
 * time units), 1 (looping animation), 2 (fade out) and 3 (gone). draw() advances phase 0 to 1 and
 * phase 2 to 3, and removeFromMap() starts phase 2. save() and load() store only whether there is
 * a host and the host's cell.
 */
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

public class PestStink extends Movable
{
	private int phase = 0;
	private int startTime = 0;
	private Enemy host = null;
	public PestStink(Position start)
	{
		super(start, 235);
		startTime = GameData.time;
		blockLevel = 0;
		weight = 0;
	}
	public final void removeFromMap()
	{
		// A second call during removal keeps the first fade-out start time, so the fade is not
		// restarted.
		if (phase == 2 || phase == 3)
		{
			// Currently being deleted
		}
		else
		{
			phase = 2;
			startTime = GameData.time;
		}
		if (GameData.map.figures.contains(this))
		{
			GameData.map.figures.removeElement(this);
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
	public final void draw(Graphics g, int x, int y, Position lastPosition)
	{
		if (host != null)
		{
			position.copyFrom(host.position);
			offsetZ = host.offsetZ;
			offsetY = host.offsetY;
			offsetX = host.offsetX;
		}
		if (position.equals(lastPosition) == false)
		{
			int tw = -(lastPosition.column - position.column) * 72;
			// Offset from lastPosition in screen pixels: 72 per column, 60 per row, minus 30 per
			// layer up; one column right and one layer higher gives tw=72, th=-30.
			int th = -(lastPosition.row - position.row) * 60 +
					((lastPosition.layer - position.layer) * 30);
			x += tw;
			y += th;
		}
		int frame = 0;
		int spr = sprite;
		switch (phase)
		{
		case 0:
			int timePassed = GameData.time - startTime;
			if (timePassed < 500)
			{
				spr = 234;
				// Scales elapsed time onto the fade-in frames; 250 of 500 with 8 frames gives
				// frame 4.
				frame = timePassed * Gfx.getInfo(234, 2) / 500;
				break;
			}
			else
			{
				phase = 1;
			}
			break;
		case 1:
			int fc = Gfx.getInfo(spr, 2);
			// Checking for a positive frame count keeps the modulo below from dividing by zero.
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
				// Counts down to play the fade-in frames backwards; dividing by 501 keeps the
				// frame below the count at the start, e.g. 500*8/501 = 7.
				frame = timePassed * Gfx.getInfo(234, 2) / 501;
				break;
			}
			else
			{
				phase = 3;
				// Only after the fade ends does the stink free its cell, leave the pending list
				// and detach the host from the figure list.
				GameData.map.clearOccupiedIfFree(position, this);
				GameData.map.removePending(this);
				if (host != null)
				{
					GameData.map.figures.removeElement(host);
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
	public final void tick()
	{
		if (host == null)
		{
			// A fading or gone stink neither moves nor looks for a host.
			if (phase == 3 || phase == 2)
			{
				return;
			}
			super.tick();
			// Objects on a cell sit together from findObjectIndex(), so the scan stops at the first
			// one elsewhere.
			int startIdx = GameData.map.findObjectIndex(position);
			for (int index = startIdx; index < GameData.map.objects.size(); index++)
			{
				MapObject o = (MapObject) GameData.map.objects.elementAt(index);
				if (position.equals(o.getPosition()) == false)
				{
					break;
				}
				if (o instanceof Enemy)
				{
					host = (Enemy) o;
					// Once hosted it leaves the map object list. The host joins the figure list and the
					// camera follows it.
					host.infect(this);
					GameData.map.figures.addElement(host);
					GameData.map.removePending(this);
					GameData.camera = new CharacterCamera(host, GameData.camera);
					GameData.focusedFigure = GameData.map.figures.indexOf(host);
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
				position.copyFrom(host.position);
				offsetX = host.offsetX;
				offsetY = host.offsetY;
				offsetZ = host.offsetZ;
			}
		}
	}
	public final boolean isVisible()
	{
		return false;
	}
	public final void save(DataOutputStream dos) throws IOException
	{
		boolean hasHost = (host != null);
		dos.writeBoolean(hasHost);
		if (hasHost)
		{
			Placeable h = host;
			Position pos = h.position;
			dos.writeByte(pos.layer);
			dos.writeByte(pos.row);
			dos.writeByte(pos.column);
		}
	}
	public final void load(DataInputStream dis) throws IOException
	{
		boolean hasHost = dis.readBoolean();
		if (hasHost)
		{
			byte layer = dis.readByte();
			byte row = dis.readByte();
			byte col = dis.readByte();
			// Scanning backwards and overwriting leaves the enemy with the lowest index as host
			// when several share the saved cell.
			for (int i = GameData.map.objects.size() - 1; i >= 0; i--)
			{
				MapObject o = (MapObject) GameData.map.objects.elementAt(i);
				if (o instanceof Enemy)
				{
					Enemy e = (Enemy) o;
					if (e.position.equalsAt(layer, row, col))
					{
						host = e;
					}
				}
			}
			if (host == null)
			{
				// Removed objects are searched only when no enemy on the map matches.
				for (int i = SaveGame.removedObjects.size() - 1; i >= 0; i--)
				{
					MapObject o = (MapObject) SaveGame.removedObjects.elementAt(i);
					if (o instanceof Enemy)
					{
						Enemy e = (Enemy) o;
						if (e.position.equalsAt(layer, row, col))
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
			GameData.map.removePending(this);
			GameData.map.figures.addElement(host);
		}
		else
		{
			// Without a host the stink goes back on the pending list as a free object.
			GameData.map.addPending(this);
		}
	}
}
