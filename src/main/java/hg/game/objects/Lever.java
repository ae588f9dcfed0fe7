package hg.game.objects;

import hg.game.GameData;
import hg.game.map.Position;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Switch with two end states (0 off, 2 on) and two 100 ms transitions (1, 3).
 */
public class Lever extends Placeable
{

    private static final int FLAG = 40;
    /* 0: off, 1: switching on, 2: on, 3: switching off */
    public int state = 0;
    private int stateStart = 0;
    private int frame = 0;

    public Lever(Position position, int type)
    {
        super(position.layer, position.row, position.column, type);
    }


    /* Updates the map tile flags at the lever's location */
    public final void updateTiles()
    {
        // -1793 is ~0x700: the 0x700 field is cleared, then set to 1792.
        GameData.map.clearFlags(position, (short)-1793);
        GameData.map.addFlags(position, (short)1792);
    }


    /* Contact handler */
    public final void onTouch(MapObject o)
    {
        // Moving figures that cannot push blocks don't flip it. Any other contact does.
        if (o instanceof MovingFigure && !((MovingFigure)o).canPushBlock)
            return;
        switch (state)
        {
        case 0:
            stateStart = GameData.time;
            state = 1;
            frame = 1;
            break;
        case 1:
            // Reverse the running animation by shifting its start time
            int delay = 100 - (GameData.time - stateStart);
            // New elapsed becomes 100 minus the old one: 30 ms into switching on leaves 30 ms to
            // switch back off.
            stateStart = GameData.time - delay;
            state = 3;
            break;
        case 2:
            stateStart = GameData.time;
            state = 3;
            frame = 1;
            break;
        case 3:
            // Reverse the running animation by shifting its start time
            delay = 100 - (GameData.time - stateStart);
            stateStart = GameData.time - delay;
            state = 1;
            break;
        }
    }


    /* Finishes a running switch animation and draws the lever */
    public final void draw(Graphics gfx, int x, int y, Position current)
    {
        // Transitions complete only here, so a lever that is never drawn stays mid-switch.
        if ((state == 1 || state == 3) && GameData.time - stateStart >= 100)
        {
            if (state == 1)
            {
                frame = 2;
                state = 2;
            }
            else
            {
                frame = 0;
                state = 0;
            }
        }
        Gfx.drawFrame(gfx, x, y, sprite, frame, FLAG);
    }


    /* Serializer */
    public final void save(DataOutputStream out) throws IOException
    {
        // Coerce animating states into end states
        if (state == 1)
        {
            state = 2;
            frame = 2;
        }
        else if (state == 3)
        {
            state = 0;
            frame = 0;
        }

        // The live state has just been moved to its end state, so saving also ends a running
        // switch.
        out.writeByte(state);
        out.writeByte(frame);
    }


    /* Deserializer */
    public final void load(DataInputStream in) throws IOException
    {
        state = in.readByte();
        frame = in.readByte();
    }

}
