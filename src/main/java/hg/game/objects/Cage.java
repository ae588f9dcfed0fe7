/*
 * Models a cage that holds figures on its tile and opens or closes over 600 time units when
 * toggled. Building it runs captureFigures, which suspends death pigs on the tile and takes one
 * other figure off the map's figure list. When tick finishes the opening, releaseFigures hands
 * them back and the cage stops blocking. The state and stateStart pair drives tick, toggle and
 * draw alike. save and load carry that pair plus whether a figure is held, so a loaded cage
 * re-applies blocking or release for its state.
 */
package hg.game.objects;

import hg.game.GameData;
import hg.game.map.Movement;
import hg.game.map.Position;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Cage extends Movable implements Toggleable {

	/**
	 * Game time at which the current opening or closing began; tick and draw measure progress as
	 * GameData.time minus this value.
	 */
	private int stateStart = 0;

	/**
	 * 0 idle
	 * 1 opening
	 * 2 open
	 * 3 closing
	 */
	private int state = 0;
	/**
	 * The single figure held off the figure list while the cage is closed; null when none is held.
	 */
	private MovingFigure carried = null;

	public Cage(int level, int row, int column) {
		super(level, row, column, 183);
		captureFigures();
	}

	/**
	 * An active death pig passes through the cage; every other origin gets the cage's current
	 * blockLevel.
	 */
	public final int getBlocking(MapObject origin) {
		if (origin instanceof DeathPig && ((DeathPig)origin).isActive()) {
			return 0;
		}

		return blockLevel;
	}

	public final void tick() {
		super.tick();
		int elapsed;

		switch(this.state) {
		case 1:
			// Clamped at 0 so a stateStart ahead of the clock reads as no progress rather than a
			// negative one.
			elapsed = Math.max(0, GameData.time - this.stateStart);

			if (elapsed >= 600) {
				this.state = 2;

				releaseFigures();

				// Once fully open, a Movement for the cage at its own position is queued with the
				// map and blocking drops to 0.
				Movement m = new Movement(this, position);
				GameData.map.addPending(m);

				blockLevel = 0;
			}
			break;

		case 3:
			elapsed = Math.max(0, GameData.time - this.stateStart);
			if (elapsed >= 600) {
				// Closing only restores blocking; figures released on opening are not caught again
				// here.
				this.state = 0;
				blockLevel = 1;
			}
			break;
		}
	}

	public final void toggle() {
		switch(this.state) {
		case 0:
			this.stateStart = GameData.time;
			this.state = 1;
			break;

		case 1:
			// Reverses an opening into a closing with the same progress left. Opened at 1000 and
			// toggled at 1200, elapsed is 400 and stateStart becomes 800, so closing ends at 1400,
			// 200 units later. The Math.min cap keeps elapsed at most 600.
			int elapsed = Math.min(600, 600 - (GameData.time - this.stateStart));
			this.stateStart = GameData.time - elapsed;
			this.state = 3;
			break;

		case 2:
			// An open cage is queued with the map again before it starts closing.
			GameData.map.addPending(this);
			this.stateStart = GameData.time;
			this.state = 3;
			break;

		case 3:
			elapsed = Math.min(600, 600 - (GameData.time - this.stateStart));
			this.stateStart = GameData.time - elapsed;
			this.state = 1;

			break;
		}
	}

	public final void draw(Graphics g, int x, int y, Position camera) {
		switch(this.state) {
		case 0:
			Gfx.drawFrame(g, x - this.offsetX - 36, y - this.offsetY + this.offsetZ, this.sprite, 0, 33);
			return;

		case 1:
			int elapsed = Math.max(0, GameData.time - this.stateStart);

			if (elapsed < 600) {
				// amount walks the overlay from its last frame down to 0: with 8 frames and
				// elapsed 300 it is 7 - 4 = 3. The closed cage sprite is drawn under it only while
				// amount is above half, in the early part of opening.
				int height = Gfx.getInfo(224, 2);
				int amount = height - 1 - height * elapsed / 600;

				if (amount > height / 2) Gfx.drawFrame(g, x - this.offsetX - 36, y - this.offsetY + this.offsetZ, this.sprite, 0, 33);
				Gfx.drawFrame(g, x - this.offsetX - 36, y - this.offsetY + this.offsetZ, 224, amount, 33);
			}
			return;

		case 2:
			// nothing is drawn while the cage is open
			return;

		case 3:
			elapsed = Math.max(0, GameData.time - this.stateStart);

			if (elapsed < 600) {
				int height = Gfx.getInfo(224, 2);
				// Closing runs the overlay the other way, from 0 up to the last frame; once 600
				// units have passed but before tick switches state, the plain closed sprite is
				// drawn.
				int amount = height * elapsed / 600;

				if (amount > height / 2) Gfx.drawFrame(g, x - this.offsetX - 36, y - this.offsetY + this.offsetZ, this.sprite, 0, 33);
				Gfx.drawFrame(g, x - this.offsetX - 36, y - this.offsetY + this.offsetZ, 224, amount, 33);
			} else {
				Gfx.drawFrame(g, x - this.offsetX - 36, y - this.offsetY + this.offsetZ, this.sprite, 0, 33);
			}
			return;
		}
	}

	private void captureFigures() {
		blockLevel = 1;

		Vector f = GameData.map.figures;

		// death pigs on this spot are suspended, any other figure is taken off the figure list
		MovingFigure figure;
		// Walks backward so removeElementAt does not shift the indices still to visit; every
		// figure found on the tile is turned to facing 3.
		for (int e = f.size() - 1; e >= 0; e--) {
			figure = (MovingFigure)f.elementAt(e);
			if (!figure.position.equals(position)) continue;

			figure.facing = 3;
			if (figure instanceof DeathPig) {
				((DeathPig)figure).setSuspended(true);
				continue;
			}

			figure.setActive(false);
			// Only one figure is carried; any others stay listed and are woken by releaseFigures.
			if (this.carried != null) continue;
			this.carried = figure;
			f.removeElementAt(e);
		}
	}

	/**
	 * Reactivates every listed figure on the cage's tile, then puts the carried figure back on the
	 * list if it is absent and clears carried.
	 */
	private void releaseFigures() {
		blockLevel = 0;

		Vector f = GameData.map.figures;

		MovingFigure figure;
		for (int e = f.size() - 1; e >= 0; e--) {
			figure = (MovingFigure)f.elementAt(e);
			if (!figure.position.equals(position)) continue;

			figure.setActive(true);
		}

		if (this.carried != null) {
			this.carried.setActive(true);

			if (!f.contains(this.carried)) f.addElement(this.carried);
			this.carried = null;
		}
	}

	public final boolean isVisible() {
		return false;
	}

	public final int getLayer() {
		return 4;
	}

	public final void save(DataOutputStream dos) throws IOException {
		// Writes a flag, a byte and an int; load reads them back in this same order.
		dos.writeBoolean(this.carried != null);

		dos.writeByte(this.state);
		dos.writeInt(this.stateStart);
	}

	public final void load(DataInputStream dis) throws IOException {
		// A null stream means there is no saved data, so the cage releases what it caught at
		// construction.
		if (dis == null) {
			releaseFigures();
			return;
		}

		boolean wasCarrying = dis.readBoolean();
		// A carried figure no longer at the cage's position is reactivated and listed again, but
		// stays referenced as carried.
		if (this.carried != null && !this.carried.position.equals(this.position)) {
			this.carried.setActive(true);
			if (!GameData.map.figures.contains(this.carried)) {
				GameData.map.figures.addElement(this.carried);
			}
		}
		// If the save held nothing, the figure caught at construction is handed back and dropped.
		if (!wasCarrying && this.carried != null) {
			this.carried.setActive(true);
			if (!GameData.map.figures.contains(this.carried)) {
				GameData.map.figures.addElement(this.carried);
			}
			this.carried = null;
		}

		this.state = dis.readByte();
		this.stateStart = dis.readInt();

		// States 0 and 1 hold figures; states 2 and 3 have let them go. The freshly loaded cage
		// caught its figures when it was built, and a death pig loads its own state, so a closed
		// cage only blocks again.
		switch(this.state) {
			case 0:
			case 1:
			blockLevel = 1;
			break;

			case 2:
			case 3:
			releaseFigures();
			break;

		}
	}
}
