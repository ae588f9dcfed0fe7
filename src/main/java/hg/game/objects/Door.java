/*
 * Runs a door that opens or closes over 400 time units when toggled. openState names the side it
 * is heading to, and a transitionStart of 0 means it is settled. tick turns elapsed time into an
 * animation frame. When a closing door reaches frame 0, it calls removeFromMap on every other
 * movable sharing its tile. getBlocking and blockLevel follow the same fields, and save writes
 * only the settled frame.
 */
package hg.game.objects;

import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Position;
import hg.game.map.Tickable;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** A placeable that opens and closes over a short transition when toggled. */

public class Door extends Placeable implements Tickable, Toggleable {

	public int openState = 0;
	protected int frame = 0;
	protected int transitionStart = 0;
	private boolean neighborsNotified = false;

	public int getBlocking(MapObject origin) {
		// Blocks except when fully open, or when closing and the origin is a PushItem.
		if (openState == 1 && transitionStart == 0) return 0;
		if (openState == 0 && transitionStart != 0 && origin instanceof PushItem) return 0;

		return 1;
	}

	public Door(Position p, int id) {
		super(p.layer, p.row, p.column, id);
		this.frame = 0;
		this.blockLevel = 1;
	}

	public void tick() {
		if (transitionStart == 0) return;

		int elapsed;
		// On finishing, frame is pinned to 0 or the last frame, and a closing door notifies its
		// neighbours unless the countdown already did.
		if ((elapsed = GameData.time - this.transitionStart) >= 400) {
			transitionStart = 0;

			if (openState == 0) {
				this.frame = 0;

				if (!neighborsNotified) notifyNeighbors();
			} else if (openState == 1) {
				this.frame = Gfx.getInfo(sprite, 2) - 1;
			}
			neighborsNotified = false;
		} else {
			int frame = this.frame;
			// With 5 frames and elapsed 200, frame is 2; closing counts down instead, giving 5 - 1
			// - 2 = 2.
			this.frame = elapsed * Gfx.getInfo(sprite, 2) / 400;

			if (openState == 0) {
				this.frame = Gfx.getInfo(sprite, 2) - 1 - this.frame;

				// Notifies only on the tick where frame first becomes 0.
				if (this.frame == 0 && frame != this.frame) {
					notifyNeighbors();
					neighborsNotified = true;
				}
			}
		}
	}

	public final void lateUpdate() {

	}

	// <editor-fold defaultstate="collapsed" desc="toggling">

	public final void toggle() {
		if (this.openState == 1) {
			if (this.transitionStart == 0) {
				if (this.openState == 0) return;
				this.transitionStart = GameData.time;
				this.openState = 0;
				blockLevel = 1;
			} else {
				if (this.openState == 0) return;
				// Reversing mid-move keeps progress: started at 1000 and toggled at 1100, elapsed
				// is 300 and transitionStart becomes 800. blockLevel switches at once.
				int elapsed = 400 - (GameData.time - this.transitionStart);
				this.transitionStart = GameData.time - elapsed;
				this.openState = 0;
				blockLevel = 1;
			}
		} else if (this.openState == 0) {
			if (this.transitionStart == 0) {
				if (this.openState == 1) return;
				this.transitionStart = GameData.time;
				this.openState = 1;
				blockLevel = 0;
			} else {
				if (this.openState == 1) return;
				int elapsed = 400 - (GameData.time - this.transitionStart);
				this.transitionStart = GameData.time - elapsed;
				this.openState = 1;
				blockLevel = 0;
			}
		}
		SoundHandler.playFocusSound();
	}

	private void notifyNeighbors() {
		int index = GameData.map.findObjectIndex(this.position);
		int size = GameData.map.objects.size();
		Placeable p;
		MapObject o;

		for (; index < size; index++) {
			o = (MapObject)GameData.map.objects.elementAt(index);
			if (!o.getPosition().equals(this.position)) break;
			// Movement clones stand for their owners; each movable other than the door itself is
			// removed from the map.
			if (o instanceof MovementClone) o = ((MovementClone)o).owner;
			if (!(o instanceof Placeable)) continue;
			p = (Placeable)o;
			if (p == this) continue;
			if (p instanceof Movable) ((Movable)p).removeFromMap();
		}
	}
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="save, load">

	public void save(DataOutputStream dos) throws IOException {
		dos.writeByte(this.openState);

		// The saved frame is the end frame for openState, so a running transition is stored as
		// finished; this also sets the live frame.
		if (this.openState == 1) {
			this.frame = Gfx.getInfo(sprite, 2) - 1;
		} else if (this.openState == 0) {
			this.frame = 0;
		}

		dos.writeByte(this.frame);
	}

	public void load(DataInputStream dis) throws IOException {

		this.openState = dis.readByte();
		this.frame = dis.readByte();
		// blockLevel follows openState as toggle() sets it: 0 when open, 1 when closed.
		this.blockLevel = this.openState == 1 ? 0 : 1;
	}

	public final void draw(Graphics g, int x, int y, Position position) {
		Gfx.drawFrame(g, x, y, sprite, this.frame, 40);
	}
	// </editor-fold>
}
