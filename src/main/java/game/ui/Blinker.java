/*
 * Models a tile blocker that cycles between open, changing and closed sprite frames on a timer
 * driven by HG.gameTime. update picks the phase from the time elapsed since phaseStart, render
 * draws that phase as the sprite frame, and passCost reports it; toggle restarts the timer and
 * switches the cycle off or on.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Blinker extends Blocker implements Passable, Updatable {

    private int phase = 0;  // 0=OPEN, 1=CHANGING, 2=CLOSED
    private boolean enabled = true;
    private int phaseStart = 0;

    public Blinker(int floor, int row, int col, int sprite) {
        super(floor, row, col, sprite);
        mode = 0;
        phaseStart = HG.gameTime;
    }

    /**
     * Returns 0 for an active Npc or while the phase is not 0, and 1 only while open.
     */
    public final int passCost(Layer layer) {
        if (layer instanceof Npc && ((Npc) layer).isActive2()) {
            return 0;
        }
        if (phase != 0) {
            return 0;
        }
        return 1;
    }

    public final void toggle() {
        enabled = !enabled;
        phaseStart = HG.gameTime;
    }

    public final void update() {
        if (enabled) {
            int elapsed = HG.gameTime - phaseStart;
            int cycle = 0;
            // One cycle is 35 steps of 100 ticks: steps 0 and 10 are changing, 1-9 open, 11-34
            // closed; elapsed 1500 gives step 15, closed.
            int phase = (elapsed / 100) % 35;
            if (phase == 0 || phase == 10) {
                this.phase = 1;
            } else if (phase < 10) {
                this.phase = 0;
            } else {
                this.phase = 2;
            }
        } else if (phase == 0) {
            phase = 1;
        } else if (HG.gameTime - phaseStart >= 100) {
            phase = 2;
        }
        // While open, any blocker on this cell except an active Npc is removed.
        if (phase == 0) {
            Mover m = HG.levelList.findBlockerAt(pos);
            if (m != null && (!(m instanceof Npc) || !((Npc) m).isActive2())) {
                m.removeFromWorld();
            }
        }
    }

    public final void render(Graphics g, int sx, int sy, Position cam) {
        SpriteDraw.drawSprite(g, sx, sy, spriteId, phase, 40);
    }

    public final void writeState(DataOutputStream out) throws IOException {
        out.writeBoolean(enabled);
        // A disabled blinker is saved, and left, as closed.
        if (!enabled) {
            phase = 2;
        }
        out.writeByte(phase);
    }

    public final void readState(DataInputStream in) throws IOException {
        enabled = in.readBoolean();
        phase = in.readByte();
    }
}
