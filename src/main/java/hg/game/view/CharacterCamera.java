/*
 * Camera that follows one MovingFigure. Its cell and level come straight from the figure, and its
 * pixel offsets cancel the figure's own movement offsets and level lift. For the first 500 time
 * units, the gap to the previous camera, stored at construction, shrinks quadratically to zero.
 * Keys go to the figure or switch focus or switch to a FreeCameraImpr, while update records when
 * the figure last animated for isHintVisible.
 */
package hg.game.view;

import hg.game.Game;
import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.objects.Enemy;
import hg.game.objects.MovingFigure;
import hg.sound.Sound;

public class CharacterCamera implements Camera {
	public final MovingFigure figure;
	private int offsetX;
	private int offsetY;
	private int startTime;
	private int pendingAction = 6;
	private int stillSince = 0;
	
	/**
	 * Records how far the previous view was from this figure so the picture eases over instead of
	 * jumping. The y gap includes the level lift of 30 per level above 1, plus offsetZ and the cell's
	 * height offset.
	 */
	public CharacterCamera(MovingFigure movingFigure, Camera previousCamera) {
		figure = movingFigure;
		// A followed Enemy is frozen as soon as this camera is made.
		if (figure instanceof Enemy) {
			((Enemy) figure).freeze();
		}
		startTime = GameData.time;
		if (previousCamera != null) {
			offsetX = (previousCamera.getCellX() - figure.position.column) * 72 + previousCamera.getOffsetX() - figure.offsetX;
			offsetY = (previousCamera.getCellY() - figure.position.row) * 60 + previousCamera.getOffsetY() - figure.offsetY - (-(figure.position.layer - 1) * 30 + figure.offsetZ - GameData.map.offsets[figure.position.row][figure.position.column]);
		} else {
			offsetX = 0;
			offsetY = 0;
		}
	}
	public final int getCellX() {
		return figure.position.column;
	}
	public final int getCellY() {
		return figure.position.row;
	}
	public final int getLevel() {
		return figure.position.layer - 1;
	}
	public final int getOffsetX() {
		int offsetX;
		// The local holds the elapsed time. The stored gap is scaled by remaining squared over 500
		// squared: with offsetX 720 and 250 elapsed, 720*250*250/500/500 adds 180. From 500 on,
		// nothing is added.
		if ((offsetX = GameData.time - startTime) < 500) {
			int elapsed = 500 - offsetX;
			return -figure.offsetX + this.offsetX * elapsed * elapsed / 500 / 500;
		} else {
			return -figure.offsetX;
		}
	}
	public final int getOffsetY() {
		int elapsed;
		if ((elapsed = GameData.time - startTime) < 500) {
			int remaining = 500 - elapsed;
			return -figure.offsetY - (figure.position.layer - 1) * 30 + figure.offsetZ - GameData.map.offsets[figure.position.row][figure.position.column] + offsetY * remaining * remaining / 500 / 500;
		} else {
			// Same position as the eased branch, without the previous-camera gap.
			int verticalOffset = -GameData.map.offsets[figure.position.row][figure.position.column];
			return -figure.offsetY - (figure.position.layer - 1) * 30 + figure.offsetZ + verticalOffset;
		}
	}
	public final int getVerticalOffset() {
		return -figure.offsetZ;
	}
	public final void handleKey(int keyCode, boolean held) {
		// Direction keys pass both press and hold; the other keys act on a fresh press only.
		switch (keyCode) {
			case 2:
			case 3:
			case 4:
			case 5:
				figure.pressDirection(keyCode, held);
				return;
			case 6:
				if (held) {
					return;
				}
				figure.onStart();
				return;
			case 7:
			case 20:
				if (held) {
					return;
				}
				Game.focusNextCharacter();
				// The click plays only when there is more than one figure to switch between and
				// sound 25 is available.
				if (GameData.map.figures.size() > 1 && Sound.isAvailable(25)) {
					SoundHandler.playSoundNear(null, 25);
				}
				return;
			case 8:
				if (held) {
					return;
				}
				switchToFreeCamera();
				return;
			case 19:
				if (!held) {
					Game.focusPreviousCharacter();
					if (GameData.map.figures.size() > 1 && Sound.isAvailable(25)) {
						SoundHandler.playSoundNear(null, 25);
						return;
					}
				}
				return;
			default:
				return;
		}
	}
	public final void keyRepeat(int keyCode) {
		switch (keyCode) {
			case 2:
			case 3:
			case 4:
			case 5:
				figure.applyDirection(keyCode);
				return;
			default:
				return;
		}
	}
	public final void switchToFreeCamera() {
		GameData.camera = new FreeCameraImpr(this);
		if (Sound.isAvailable(25)) {
			SoundHandler.playSoundNear(figure.position, 25);
		}
	}
	public final void update() {
		if (figure.isAnimating()) {
			stillSince = GameData.time;
		}
		// pendingAction starts as 6, which is skipped here. Any other value is pressed as held on
		// every update.
		if (pendingAction != 6) {
			figure.pressDirection(pendingAction, true);
		}
	}
	public final boolean isHintVisible() {
		// True once the figure has gone 200 time units without animating.
		if (GameData.time - stillSince >= 200) {
			return true;
		}
		return false;
	}
}
