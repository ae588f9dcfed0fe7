/*
 * Scripted camera pan in three phases: ease from the source view to a focus position
 * (durations[0], default 1000), hold there (durations[1], default 3000), then ease back and give
 * GameData.camera to the target (durations[2], default 1000). Cell and level stay at the source's
 * values, and all motion is expressed as pixel offsets from that start cell. getOffsetX and
 * getOffsetY advance the shared phase themselves, falling through to the next case when a phase's
 * time runs out.
 */
package hg.game.view;

import hg.game.GameData;
import hg.game.map.Position;

public class ChaseCamera implements Camera {
	private int phase = 0;
	private int startX;
	private int startY;
	private int startLevel;
	private int startScreenX;
	private int startScreenY;
	private int startVerticalOffset;
	private int deltaX = 0;
	private int deltaY = 0;
	private Camera target;
	private Position focus = new Position(0, 0, 0);
	private int[] durations;
	private int phaseStart = 0;
	private boolean fixed = false;
	
	/**
	 * With default durations and fixed set, the hold never ends by time and keys cannot end it, so
	 * nothing in this class returns control.
	 */
	public ChaseCamera(Camera target, Position focus) {
		this(target, focus, (int[]) null);
		fixed = true;
	}
	
	public ChaseCamera(Camera source, Position target, int[] durations) {
		// Chaining off another ChaseCamera reuses its target, so the return leads to the original
		// camera.
		if (source instanceof ChaseCamera) {
			this.target = ((ChaseCamera) source).target;
		} else {
			this.target = source;
		}
		startX = source.getCellX();
		startY = source.getCellY();
		startLevel = source.getLevel();
		startScreenX = source.getOffsetX();
		startScreenY = source.getOffsetY();
		startVerticalOffset = source.getVerticalOffset();
		focus.copyFrom(target);
		phaseStart = GameData.time;
		this.durations = new int[3];
		this.durations[0] = 1000;
		this.durations[1] = 3000;
		this.durations[2] = 1000;
		if (durations != null) {
			for (int i = 0; i < this.durations.length; i++) {
				// A zero or missing entry keeps its default. A -1 in slot 1 holds forever, and a
				// negative slot 2 keeps this camera after the return.
				if (i < durations.length && durations[i] != 0) {
					this.durations[i] = durations[i];
				}
			}
		}
		deltaX = (focus.column - startX) * 72 - startScreenX;
		// The layer term lifts the focus by 30 per level above 1.
		deltaY = (focus.row - startY) * 60 - startScreenY - (focus.layer - 1) * 30;
	}
	public final int getCellX() {
		return startX;
	}
	public final int getCellY() {
		return startY;
	}
	public final int getLevel() {
		return startLevel;
	}
	public final int getOffsetX() {
		int elapsed;
		int val;
		switch (phase) {
			case 0:
				if ((elapsed = durations[phase] - (GameData.time - phaseStart)) > 0) {
					// Ease-out: with deltaX 720, duration 1000 and 500 remaining,
					// 720*500/6*500/1000/1000*6 is 180, so val is 540. Dividing by 6 before the
					// second multiply keeps the product six times smaller.
					val = deltaX - deltaX * elapsed / 6 * elapsed / durations[phase] / durations[phase] * 6;
					return startScreenX + val;
				}
				phase = 1;
				phaseStart = GameData.time;
			case 1:
				if (durations[phase] - (GameData.time - phaseStart) > 0 || fixed || durations[phase] == -1) {
					return startScreenX + deltaX;
				}
				phase = 2;
				phaseStart = GameData.time;
				// Recomputes both deltas from the target camera's current view, so the return
				// eases toward where the target is now. deltaY for phase 2 is set only here, not
				// in getOffsetY.
				int targetX = this.target.getCellX();
				int targetOffsetX = targetX * 72 + this.target.getOffsetX();
				this.deltaX = this.focus.column * 72 - targetOffsetX;
				targetX = this.target.getCellY();
				targetOffsetX = targetX * 60 + this.target.getOffsetY();
				int targetOffsetY = targetOffsetX + (this.focus.layer - 1) * 30;
				this.deltaY = this.focus.row * 60 - targetOffsetY;
			case 2:
				if ((elapsed = durations[phase] - (GameData.time - phaseStart)) > 0) {
					val = deltaX * elapsed / 6 * elapsed / durations[phase] / durations[phase] * 6;
					return startScreenX + val;
				}
				switchToTarget();
			default:
				return startScreenX;
		}
	}
	public final int getOffsetY() {
		int elapsed;
		switch (phase) {
			case 0:
				if ((elapsed = durations[phase] - (GameData.time - phaseStart)) > 0) {
					return startScreenY + deltaY - deltaY * elapsed / 6 * elapsed / durations[phase] / durations[phase] * 6;
				}
				phase = 1;
				phaseStart = GameData.time;
			case 1:
				if (durations[phase] - (GameData.time - phaseStart) > 0 || fixed || durations[phase] == -1) {
					return startScreenY + deltaY;
				}
				phase = 2;
				phaseStart = GameData.time;
			case 2:
				if ((elapsed = durations[phase] - (GameData.time - phaseStart)) > 0) {
					return startScreenY + deltaY * elapsed / 6 * elapsed / durations[phase] / durations[phase] * 6;
				}
				switchToTarget();
			default:
				return startScreenY;
		}
	}
	public final int getVerticalOffset() {
		return startVerticalOffset;
	}
	private void switchToTarget() {
		if (durations[2] >= 0) {
			GameData.camera = target;
			GameData.cameraSwitchTime = GameData.time;
		}
	}
	public final void handleKey(int keyCode, boolean held) {
		switch (keyCode) {
			case 6:
			case 7:
			case 8:
				if (!fixed && !held) {
					switchToTarget();
				}
				return;
			default:
				return;
		}
	}
	public final void keyRepeat(int keyCode) {}
	public final void update() {}
	public final boolean isHintVisible() {
		return false;
	}
}
