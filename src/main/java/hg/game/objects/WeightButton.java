/*
 * A flat button with zero blockLevel and zero weight. Its pressed value, which ConditionWeight
 * sets to 1 or 0, selects the drawn frame and is the only state it saves.
 */
package hg.game.objects;

import hg.game.map.Position;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class WeightButton extends Placeable {
    /**
     * Used directly as the frame index in draw.
     */
    public int pressed = 0;

    public WeightButton(Position position, int type) {
        super(position.layer, position.row, position.column, type);
        this.blockLevel = 0;
        this.weight = 0;
    }

    public final void draw(Graphics graphics, int x, int y, Position mapPosition) {
        Gfx.drawFrame(graphics, x, y, this.sprite, this.pressed, 40);
    }

    public final void save(DataOutputStream stream) throws IOException {
        // Only pressed is saved, as one byte; load must read the same layout.
        stream.writeByte(this.pressed);
    }

    public final void load(DataInputStream stream) throws IOException {
        this.pressed = stream.readByte();
    }
}
