/*
 * Free-moving camera steered with the direction keys. A focus point in map pixels (72 per column,
 * 60 per row) is the state of record. handleKey adds frame time to a velocity, update eases the
 * focus toward a point derived from that velocity, and updateCell turns the focus back into cell,
 * level and offsets. After each move and on idle updates, findFigureAt picks a nearby figure, the
 * view is re-expressed relative to that figure's cell, and key 6 hands the figure to a
 * CharacterCamera.
 */
package hg.game.view;

import hg.game.Game;
import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Position;
import hg.game.objects.MovingFigure;
import hg.sound.Sound;

import unnamed.HG;

public class FreeCameraImpr implements Camera {
	private int dragStartTime = 0;
	private int velocityX = 0;
	private int velocityY = 0;
	private int dragStartX = 0;
	private int dragStartY = 0;
	public MovingFigure target = null;
	private int focusX = 0;
	private int focusY = 0;
	private int cellX = 0;
	private int cellY = 0;
	private int level = -1;
	private int offsetX = 0;
	private int offsetY = 0;
	private int verticalOffset = 0;
	public FreeCameraImpr() {
		this.cellX = 0;
		this.cellY = 0;
		this.level = 0;
	}
	/**
	 * Uses the position's layer as the level directly, while the other paths use layer minus 1.
	 */
	public FreeCameraImpr(Position position) {
		this.cellX = position.column;
		this.cellY = position.row;
		this.level = position.layer;
		this.focusX = this.cellX * 72 + this.offsetX;
		this.focusY = this.cellY * 60 + this.offsetY;
		snapToTarget();
	}
	public FreeCameraImpr(Camera source) {
		this.cellX = source.getCellX();
		this.cellY = source.getCellY();
		this.level = source.getLevel();
		this.offsetX = source.getOffsetX();
		this.offsetY = source.getOffsetY();
		this.verticalOffset = source.getVerticalOffset();
		// The focus starts at the source camera's cell plus offset, so the free view opens where
		// the previous view was.
		this.focusX = this.cellX * 72 + this.offsetX;
		this.focusY = this.cellY * 60 + this.offsetY;
		snapToTarget();
	}
	/**
	 * Takes its values as given and does not snap to a figure.
	 */
	public FreeCameraImpr(int level, int cellY, int cellX, int offsetY, int offsetX) {
		this.level = level;
		this.cellY = cellY;
		this.cellX = cellX;
		this.offsetY = offsetY;
		this.offsetX = offsetX;
		this.focusX = this.cellX * 72 + this.offsetX;
		this.focusY = this.cellY * 60 + this.offsetY;
	}
	/**
	 * Leaves the focus point unchanged and only rewrites cell, level and offsets relative to the
	 * chosen figure. With no figure, the updateCell result stands.
	 */
	private void snapToTarget() {
		updateCell();
		target = findFigureAt(0, 0);
		if (this.target != null) {
			this.cellX = this.target.position.column;
			this.cellY = this.target.position.row;
			this.level = this.target.position.layer - 1;
			this.offsetX = this.focusX - this.cellX * 72;
			this.offsetY = this.focusY - this.cellY * 60;
			this.verticalOffset = 0;
			return;
		}
	}
	public final int getCellX() {
		return this.cellX;
	}
	public final int getCellY() {
		return this.cellY;
	}
	public final int getLevel() {
		return this.level;
	}
	public final int getOffsetX() {
		return this.offsetX;
	}
	public final int getOffsetY() {
		return this.offsetY;
	}
	public final int getVerticalOffset() {
		return this.verticalOffset;
	}
	public final void update() {
		if (this.dragStartTime != 0) {
			int delta = 0;
			// A velocity of 350 moves the target three columns: velocity 350 from x 0 gives 216.
			int newX = this.dragStartX + this.velocityX * 3 * 72 / 350;
			// Clamping also rewrites the velocity, so the same formula yields the clamped target
			// on the next update.
			if (newX > GameData.map.width * 72) {
				newX = GameData.map.width * 72;
				this.velocityX = (newX - this.dragStartX) * 350 / 3 / 72;
			} else if (newX < -72) {
				newX = -72;
				this.velocityX = (-72 - this.dragStartX) * 350 / 3 / 72;
			}
			// Each update closes half the gap: a target of 216 from 0 goes 108, 162, 189 and so
			// on, snapping once within 2.
			if (Math.abs(delta = newX - this.focusX) > 2) {
				this.focusX += delta / 2;
			} else {
				this.focusX = newX;
				this.dragStartX = this.focusX;
				this.velocityX = 0;
			}
			int deltaY = 0;
			int newY = this.dragStartY + this.velocityY * 3 * 60 / 350;
			if (newY > GameData.map.height * 60) {
				newY = GameData.map.height * 60;
				this.velocityY = (newY - this.dragStartY) * 350 / 3 / 60;
			} else if (newY < -GameData.map.layers * 30) {
				newY = -GameData.map.layers * 30;
				this.velocityY = (newY - this.dragStartY) * 350 / 3 / 60;
			}
			if (Math.abs(deltaY = newY - this.focusY) > 2) {
				this.focusY += deltaY / 2;
			} else {
				this.focusY = newY;
				this.dragStartY = this.focusY;
				this.velocityY = 0;
			}
			// The drag ends only when both axes have settled.
			if (Math.abs(deltaY) <= 2 && Math.abs(delta) <= 2) {
				this.dragStartTime = 0;
				this.dragStartX = this.focusX;
				this.velocityX = 0;
				this.dragStartY = this.focusY;
				this.velocityY = 0;
			}
			updateCell();
			this.target = findFigureAt(0, 0);
			if (this.target != null) {
				this.cellX = this.target.position.column;
				this.cellY = this.target.position.row;
				this.level = this.target.position.layer - 1;
				this.offsetX = this.focusX - this.cellX * 72;
				this.offsetY = this.focusY - this.cellY * 60;
				this.verticalOffset = 0;
			}
			return;
		}
		this.target = findFigureAt(0, 0);
		if (this.target != null) {
			this.cellX = this.target.position.column;
			this.cellY = this.target.position.row;
			this.level = this.target.position.layer - 1;
			this.offsetX = this.focusX - this.cellX * 72;
			this.offsetY = this.focusY - this.cellY * 60;
			this.verticalOffset = 0;
			return;
		}
	}
	public final void handleKey(int keyCode, boolean held) {
		// The first direction key of a drag records where the drag starts. Further keys only add
		// velocity.
		if (this.dragStartTime == 0 && (keyCode == 3 || keyCode == 4 || keyCode == 2 || keyCode == 5)) {
			this.dragStartTime = GameData.time;
			this.dragStartX = this.focusX;
			this.dragStartY = this.focusY;
			this.velocityX = 0;
			this.velocityY = 0;
		}
		switch (keyCode) {
			case 2:
				// Each key event adds one frame time, so a key that keeps sending events keeps
				// building speed.
				this.velocityY -= HG.frameTime;
				return;
			case 3:
				this.velocityX -= HG.frameTime;
				return;
			case 4:
				this.velocityX += HG.frameTime;
				return;
			case 5:
				this.velocityY += HG.frameTime;
				return;
			case 6:
				if (this.target != null) {
					GameData.camera = new CharacterCamera(this.target, GameData.camera);
					if (Sound.isAvailable(25)) {
						SoundHandler.playSoundNear(this.target.position, 25);
					}
					// focusedFigure becomes the target's index in the map's figure list.
					GameData.focusedFigure = GameData.map.figures.indexOf(this.target);
				}
				return;
			case 7:
				if (!held) {
					if (Sound.isAvailable(25)) {
						SoundHandler.playSoundNear(null, 25);
					}
					Game.focusCurrentCharacter();
				}
				return;
			case 8:
				if (held) {
					return;
				}
				HG.showMenu(11);
				return;
			case 19:
				if (!held) {
					if (Sound.isAvailable(25)) {
						SoundHandler.playSoundNear(null, 25);
					}
					Game.focusPreviousCharacter();
				}
				return;
			case 20:
				if (!held) {
					if (Sound.isAvailable(25)) {
						SoundHandler.playSoundNear(null, 25);
					}
					Game.focusNextCharacter();
				}
				return;
			default:
				return;
		}
	}
	private MovingFigure findFigureAt(int tileX, int depth) {
		// With enemiesMovable set, the search uses the grid. It tries the current cell first, then
		// the cell shifted by the whole-cell part of the offsets, moving one row further for every
		// two levels until a figure turns up or the level drops below 0.
		if (GameData.enemiesMovable) {
			MovingFigure figure = GameData.map.findFigureAt(this.cellX, this.cellY);
			int x = this.cellX + this.offsetX / 72;
			int y = this.cellY + this.offsetY / 60;
			if (figure == null) {
				int checkY;
				for (int level = this.level; level >= 0 && ((checkY = y - level / 2) < 0 || (figure = GameData.map.findFigureAt(x, checkY)) == null); level -= 2) {}
			}
			return figure;
		}
		int focusX = this.focusX;
		int focusY = this.focusY;
		int deltaX = focusX;
		// Otherwise the figure nearest by squared pixel distance wins, among those under 17568.
		// figY lifts each figure by 30 per layer and by its offsetZ.
		int bestDistSq = 17568;
		MovingFigure bestFigure = null;
		for (int i = GameData.map.figures.size() - 1; i >= 0; i--) {
			MovingFigure figure = (MovingFigure) GameData.map.figures.elementAt(i);
			int dx = figure.position.column * 72 + figure.offsetX - deltaX;
			int distX = dx * dx;
			int figY = figure.position.row * 60 + figure.offsetY + 30 - figure.position.layer * 30 - figure.offsetZ - 15;
			int dy = figY - focusY;
			int distance;
			if ((distance = distX + dy * dy) < bestDistSq) {
				bestFigure = figure;
				bestDistSq = distance;
			}
		}
		return bestFigure;
	}
	private void updateCell() {
		// Rounds to the nearest column: focusX 110 gives column 1 with offset 38, which becomes
		// column 2 with offset -34.
		this.cellX = this.focusX / 72;
		this.offsetX = this.focusX % 72;
		if (this.offsetX >= 36) {
			this.offsetX -= 72;
			this.cellX++;
		}
		int baseY = (this.focusY + 30) / 60;
		Position temp = new Position(0, 0, 0);
		temp.column = this.cellX;
		if (0 <= this.cellX && this.cellX < GameData.map.width) {
			// Scans the levels from the top down, looking level/2 rows further for higher levels.
			// The first cell holding a figure at or above level-1, or a tile with nonzero low
			// seven bits, sets cellY and level. The lower half of a row prefers the layer above,
			// and the upper half the layer below.
			for (int level = GameData.map.layers - 2; level >= 1; level--) {
				int checkY = baseY + level / 2;
				if (0 <= checkY && checkY < GameData.map.height) {
					MovingFigure figure;
					if ((figure = GameData.map.findFigureAt(temp.column, checkY)) != null && figure.position.layer >= level - 1) {
						this.cellY = checkY;
						this.level = figure.position.layer - 1;
						break;
					} else {
						temp.row = checkY;
						temp.layer = level + 1;
						short tile = GameData.map.getTileAt(temp);
						if (this.focusY % 60 >= 30 && (tile & 127) != 0) {
							this.cellY = checkY;
							this.level = temp.layer;
							break;
						} else {
							temp.layer = level;
							tile = GameData.map.getTileAt(temp);
							if ((tile & 127) != 0) {
								this.cellY = checkY;
								this.level = temp.layer;
								break;
							} else {
								temp.layer = level - 1;
								tile = GameData.map.getTileAt(temp);
								if (this.focusY % 60 < 30 && (tile & 127) != 0) {
									this.cellY = checkY;
									this.level = temp.layer;
									break;
								}
							}
						}
					}
				}
			}
			// If nothing matched, cellY and level keep their old values and only offsetY follows
			// the focus.
			this.offsetY = this.focusY - this.cellY * 60;
			this.verticalOffset = 0;
			return;
		}
		this.offsetY = this.focusY - this.cellY * 60;
		this.verticalOffset = 0;
	}
	public final void keyRepeat(int dir) {}
	public final boolean isHintVisible() {
		if (this.target == null || this.target.isAnimating()) {
			return false;
		}
		// Blinks: on for 250 ms, off for 250.
		boolean visible = HG.totalTime / 250 % 2 == 0;
		return visible;
	}
}
