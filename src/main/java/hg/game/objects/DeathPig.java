/*
 * Runs a figure that switches between a normal form (state 0) and an active form (state 2). Each
 * change takes 500 time units through states 1 and 3, and onStart can reverse it midway. tick
 * drives those timers and swaps the climb, push and collect abilities. setTarget and move let the
 * active form jump to a target over a 500-unit move, after which the camera follows it, and draw
 * picks frames from the same state. A cage suspends it as state 5, and save stores only settled
 * states.
 */
package hg.game.objects;

import hg.game.Game;
import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Position;
import hg.game.view.CharacterCamera;
import hg.sound.Sound;
import hg.util.Device;
import hg.util.Gfx;
import hg.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class DeathPig extends MovingFigure {

	/**
	 * Sprite ids indexed by facing, which must stay within 0 to 4; the dead set is used for the
	 * active form.
	 */
	private final static int[] normalFrames = { 67, 73, 70, 64, 67 };
	private final static int[] deadFrames = { 69, 75, 72, 66, 69 };
	/**
	 * 0 normal, 1 turning active, 2 active, 3 turning back, 4 active and returning to 2 after 500
	 * units, 5 suspended by a cage.
	 */
	private int state = 0;
	private int stateTime = 0;

	/**
	 * Game time after which the idle animation may start.
	 */
	private int nextIdleTime = Util.randomBelow(1500);
	/**
	 * Destination stored by setTarget and used by move.
	 */
	private final Position targetPos = new Position(0, 0, 0);

	public DeathPig(int level, int row, int column) {
		super(level, row, column, 70);
	}

	public final void removeFromMap() {
		// Removal from the map is routed to Game.triggerChase with the pig's position.
		Game.triggerChase(this.position, 73, this);
	}

	public final void tryFall() {
		// no falling while active above tile 20
		if (isActive()){
			// Tile ids are compared after masking to the low 7 bits.
			int below = GameData.map.getTile(position.layer - 1, position.row, position.column) & 0x7f;

			if (below == 20) {
				return;
				}
		}

		super.tryFall();
		}

	public final void onTouch(MapObject origin) {
		if (origin instanceof Enemy) {
			Enemy e = (Enemy)origin;
			// Only a non-movable enemy touching the pig makes it call Game.updateFigure.
			if (e.isMovable()) {
				return;
			}
			Game.updateFigure(this);
		}

	}

	public final void setSuspended(boolean suspend) {
		if (suspend) {
			this.state = 5;
			setActive(false);
		} else {
			setActive(true);
		}
	}

	public final void onStart() {
		// Ignored while any move is under way.
		if (moveState != 0) return;
		int elapsed;

		switch(this.state) {
		case 2:
			int below = GameData.map.getTile(this.position.layer - 1, this.position.row, this.position.column) & 0x7f;
			// Over tile 20 the active pig cannot turn back; it plays sound 20 near itself and
			// vibrates instead.
			if (below == 20) {
				if (Sound.isAvailable(20)) SoundHandler.playSoundNear(position, 20);
				Device.vibrate2(200);
				break;
			}

			this.state = 3;
			this.stateTime = GameData.time;
			break;

		case 5:
			// A suspended pig is reactivated and falls through to start turning active, as in
			// state 0.
			this.setActive(true);
		case 0:
			this.state = 1;
			if (Sound.isAvailable(21)) SoundHandler.playSoundNear(position, 21);
			this.stateTime = GameData.time;
			break;

		case 1:
		case 3:
			// reverse a running transition, keeping its progress
			elapsed = 500 - (GameData.time - this.stateTime);
			this.stateTime = GameData.time - elapsed;
			if (this.state == 3) {
				this.state = 1;
			} else {
				this.state = 3;
			}
			break;
		}
	}

	public final void move() {
		// First step of a jump queued by setTarget: moveState 10 becomes 6, the offsets are
		// cleared and the movement clone is placed at the target for a 500-unit move.
		if (this.moveState == 10 && this.state == 2) {
			this.moveState = 6;
			offsetX = 0;
			offsetY = 0;
			offsetZ = 0;
			this.target.copyFrom(this.targetPos);

			this.movementClone.position.copyFrom(this.targetPos);
			this.moveDuration = 500;

			this.moveStart = GameData.time;
			GameData.map.removePending(this.movementClone);
			GameData.map.addPending(this.movementClone);
		} else {
			// Second step, once the jump has run: the pig takes the clone's position, and the
			// camera is wrapped in a CharacterCamera that follows it, with focusedFigure set to
			// its list index.
			if (this.moveState == 6 && this.state == 2) {
				this.position.copyFrom(this.movementClone.position);

				GameData.camera = new CharacterCamera(this, GameData.camera);
				GameData.focusedFigure = GameData.map.figures.indexOf(this);
			}

			super.move();
		}
	}

	public final void setTarget(Position target) {
		// Only states 2 and 4 accept a target.
		if (!isActive()) {
			return;
		}
		this.moveState = 10;
		this.targetPos.copyFrom(target);

		GameData.map.addMovingObject(this);
	}

	public final boolean isActive() {
		if (this.state == 2 || this.state == 4) return true;
		return false;
	}

	public final void tick() {
		int elapsed;

		switch(this.state) {
		case 0:
			break;

		case 1:
			elapsed = GameData.time - this.stateTime;

			if (elapsed >= 500) {
				// Turning active finishes by giving up pushing and collecting in exchange for
				// climbing.
				this.state = 2;
				canPushBlock = false;
				canCollect = false;
				canClimb = true;
				this.stateTime = GameData.time;
				standing = 0;
			}
			// Returning here skips super.tick, so the pig does not move while turning.
			return;

		case 2:
			if (this.moveState == 6) {
				// Once the move time is over, the pig re-adds itself to the map; super.tick
				// stays skipped until then.
				if (GameData.time - this.moveStart >= this.moveDuration) {
					GameData.map.addMovingObject(this);
				}
				return;
			}
			break;

		case 3:
			elapsed = (GameData.time - this.stateTime);

			if (elapsed >= 500) {

				// Turning back restores pushing and collecting, re-registers the pig as a moving
				// object and runs onArrive on the current tile before it settles in state 0.
				standing = 1;
				canPushBlock = true;
				canCollect = true;
				canClimb = false;
				GameData.map.addMovingObject(this);
				onArrive(this.position);

				this.state = 0;
				this.stateTime = GameData.time;

				// suspend again if a cage shares this position
				int index = GameData.map.findObjectIndex(this.position);
				int size = GameData.map.objects.size();
				MapObject o;

				for (; index < size; index++) {
					o = (MapObject)GameData.map.objects.elementAt(index);
					// Objects at one position are contiguous from findObjectIndex, so the scan stops
					// at the first object elsewhere.
					if (!this.position.equals(o.getPosition())) break;

					if (o instanceof MovementClone) {
						o = ((MovementClone)o).owner;
					}

					if (o instanceof Cage) {
						setSuspended(true);
					}
				}
			}
			return;

		case 4:
			// State 4 waits 500 units and then becomes plain state 2.
			if (GameData.time - this.stateTime >= 500) {
				this.state = 2;
				this.stateTime = GameData.time;
			}
			return;

		// State 5 and any other state do nothing each tick.
		default:
			return;

		}

		super.tick();
	}

	public final void draw(Graphics g, int x, int y, Position camera) {
		// blink while halted
		if (halted) {
			// Once the cooldown has passed, halted clears. Until then the pig is skipped in every
			// even 200-unit window: 150 units left gives 0 and hides it, 350 gives 1 and shows it.
			if (GameData.time > GameData.cooldownEnd) {
				halted = false;
			} else if (((GameData.cooldownEnd - GameData.time) / 200) % 2 == 0) {
				return;
			}

		}

		// shift by the tile distance when drawn relative to another position
		if (!this.position.equals(camera)) {
			// Each column is 72 pixels, each row 60 and each layer 30.
			x += -(camera.column - this.position.column) * 72;
			y += -(camera.row - this.position.row) * 60 + (camera.layer - this.position.layer) * 30;
		}

		int f = 0, frame, elapsed, height, amount, drawX, drawY;
		clipHeight = 0; clipY = 0;
		clipWidth = 0; clipX = 0;

		// Clipping is set only during moves other than moveStates 7 and 8, and is restored after
		// drawing when clipWidth ends up positive.
		if (moveState != 0 && moveState != 7 && moveState != 8) {
			setClipForView(g, camera, x, y);
		}

		switch(this.state) {

		case 3:
			elapsed = GameData.time - this.stateTime;
			if (elapsed < 500) {
				height = Gfx.getInfo(226, 2);
				// The sprite 226 overlay frame rises with progress; the pig shows its active
				// frames in the first half and its normal frames after. Past 500 units this case
				// falls through to the normal drawing.
				amount = elapsed * height / 500;

				if (amount < height / 2) {
					frame = this.deadFrames[this.facing];
				} else {
					frame = this.normalFrames[this.facing];
				}

				drawX = x - 36 - offsetX;
				drawY = y - offsetY + offsetZ;

				drawHint(g, drawX, drawY);
				Gfx.drawFrame(g, drawX, drawY, frame, 0, 33);
				Gfx.drawFrame(g, drawX, drawY, 226, amount, 33);
				break;
			}

		case 5:
		case 0:
			frame = this.normalFrames[this.facing];
			// Just after a move while standing, the second frame set is held. While moving, except
			// in moveState 9, four walk frames cycle every 100 units. When idle past nextIdleTime,
			// two frames alternate for up to 1000 units before the next idle start is set 1500 to
			// 3500 units ahead.
			if (standing == 1 && GameData.time - moveStart < moveDuration + HG.frameTime) {
				frame += 1;
				f = 1;
			} else {
				if (moveState != 0) {
					if (moveState != 9) {
						frame += 1;
						f = (GameData.time / 100) % 4;
					}
				} else if (GameData.time > nextIdleTime) {
					f = (GameData.time / 100) % 2;
					if (GameData.time - nextIdleTime > 1000) nextIdleTime = GameData.time + Util.randomRange(1500, 3500);
				}
			}

			drawX = x - 36 - offsetX;
			drawY = y - offsetY + offsetZ;

			drawHint(g, drawX, drawY);
			Gfx.drawFrame(g, drawX, drawY, frame, f, 33);

			if (moveState == 6) {
				elapsed = GameData.time - moveStart;
				int width = 0;
				// During a jump the overlay grows from frame 0 as the 500-unit move runs.
				width = elapsed * Gfx.getInfo(226, 2) / this.moveDuration;
				Gfx.drawFrame(g, drawX, drawY, 226, width, 33);
			}
			break;

		case 1:
			elapsed = GameData.time - this.stateTime;
			if (elapsed < 500) {
				height = Gfx.getInfo(226, 2);
				// Turning active plays the overlay backwards; after 500 units this case falls
				// through to the active drawing.
				amount = height - 1 - height * elapsed / 500;

				if (amount < height / 2) {
					frame = this.deadFrames[this.facing];
				} else {
					frame = this.normalFrames[this.facing];
				}

				drawX = x - 36 - offsetX;
				drawY = y - offsetY + offsetZ;

				drawHint(g, drawX, drawY);
				Gfx.drawFrame(g, drawX, drawY, frame, 0, 33);
				Gfx.drawFrame(g, drawX, drawY, 226, amount, 33);
				break;
			}

		case 2:
			frame = this.deadFrames[this.facing];
			f = (GameData.time / 100) % 6;
			drawX = x - 36 - offsetX;
			drawY = y - offsetY + offsetZ;

			// bob up and down
			int bob = (GameData.time / 150) % 6;
			// bob runs 0, 1, 2, 3, 2, 1 pixels, changing every 150 units.
			if (bob >= 3) bob = 6 - bob;

			drawHint(g, drawX, drawY);
			Gfx.drawFrame(g, drawX, drawY + bob, frame, f, 33);
			break;
		}

		if (clipWidth > 0) {
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}

		drawMarker(g, x, y);
	}

	public final void save(DataOutputStream dos) throws IOException {
		super.save(dos);

		/* transitions are not saved, store the state they lead to. */

		int saved = this.state;
		if (this.state == 3) {
			// Only the stored value changes; the live transition keeps running.
			saved = 0;
		} else if (this.state == 1) {
			saved = 2;
		} else if (this.state == 4) {
			saved = 2;
		}

		dos.writeByte(saved);
	}

	public final void load(DataInputStream dis) throws IOException {
		super.load(dis);

		// The state byte follows the base data, matching the order save writes.
		this.state = dis.readByte();

		// Any state other than 5 is reactivated, and the idle timer restarts relative to the
		// current time.
		if (this.state == 5) {
			setSuspended(true);
		} else {
			setSuspended(false);
		}

		this.nextIdleTime = GameData.time + Util.randomRange(1500, 3500);

		switch(this.state) {
			// A loaded active pig gets the same abilities tick gives it on finishing state 1.
			case 2:
			canPushBlock = false;
			canCollect = false;
			canClimb = true;
			standing = 0;
			break;

			case 5:
			break;

		}
	}
}
