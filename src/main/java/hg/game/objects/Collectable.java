/*
 * Draws an animated pickup that loops its frames until collected, then plays sprite 225 rising for
 * 200 time units and removes itself.
 */
package hg.game.objects;

import hg.game.GameData;
import hg.game.map.Position;
import hg.util.Gfx;

import javax.microedition.lcdui.Graphics;

public class Collectable extends Placeable {
	boolean collected = false;
	int collectTime = 0;
	private int phase;

	public Collectable(int level, int row, int column, int id) {
		super(level, row, column, id);
		this.blockLevel = 3;

		// phase offsets the loop by map position so neighbouring items don't animate in step.
		this.phase = (level + row + column) % Gfx.getInfo(id, 2);
	}

	public final void draw(Graphics g, int x, int y, Position position) {
		int frame = 0;
		int offset = 18;

		if (collected) {
			sprite = 225;
			int elapsed = GameData.time - this.collectTime;
			// After 200 time units the item removes itself from the map inside draw.
			if (elapsed >= 200) {
				GameData.map.removePending(this);
				return;
			}

			int frames = Gfx.getInfo(sprite, 2);
			// With 5 frames and elapsed 100, frame is 2 and offset is 18 + 45 / 5 = 27, lifting
			// the drawing.
			frame = elapsed * frames / 200;
			offset = 18 + (elapsed * 90 / 200) / frames;
		} else {
			int frames = Gfx.getInfo(sprite, 2);
			frame = (GameData.time / 100 + this.phase) % frames;
		}

		Gfx.drawFrame(g, x - 36, y - offset, sprite, frame, 33);
	}

	public final int getLayer() {
		return 4;
	}
}
