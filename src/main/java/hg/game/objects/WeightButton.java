package hg.game.objects;

import hg.game.map.Position;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Button whose drawn frame is pressed (0 or 1); ConditionWeight sets it each time it is evaluated.
 */
public class WeightButton extends Placeable {
    public int pressed = 0;

    public WeightButton(Position position, int type) {
        super(position.x, position.y, position.z, type);
        this.animFrame = 0;
        this.animTime = 0;
    }

    public final void draw(Graphics graphics, int x, int y, Position mapPosition) {
        Gfx.drawFrame(graphics, x, y, this.frameSet, this.pressed, 40);
    }

    public final void saveState(DataOutputStream stream) throws IOException {
        // Only pressed is saved, as one byte; loadState must read the same layout.
        stream.writeByte(this.pressed);
    }

    public final void loadState(DataInputStream stream) throws IOException {
        this.pressed = stream.readByte();
    }
}
