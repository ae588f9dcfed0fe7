/*
 * A blocker that swings between mode 0 and mode 1 over 400ms. toggle flips mode and passState at
 * once, reversing any swing in progress, and always calls Encounter.trigger; update derives frame
 * from the elapsed game time. When a swing into mode 0 reaches frame 0, other movable blockers on
 * the cell are removed.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Lever extends Blocker implements Passable, Updatable {
    public int mode;
    protected int frame;
    protected int toggleTime;
    public int getOrder(Layer other) {
        // Returns 0 once settled in mode 1, or for a Sentry while a swing into mode 0 is still
        // running; otherwise returns 1.
        if (this.mode == 1 && this.toggleTime == 0) return 0;
        if (this.mode == 0 && this.toggleTime != 0 && (other instanceof Sentry)) return 0;
        return 1;
    }

    public Lever(Position pos, int spriteId) {
        super(pos.level, pos.row, pos.column, spriteId);
        this.mode = 0;
        this.frame = 0;
        this.toggleTime = 0;
        this.passState = 1;
    }
    public void update() {
        if (this.toggleTime == 0) return;
        int elapsed;
        // At 400ms the swing ends: toggleTime goes back to 0 and frame snaps to the mode's resting
        // end, with mode 0 also notifying neighbours.
        if ((elapsed = HG.gameTime - this.toggleTime) >= 400) {
            this.toggleTime = 0;
            if (this.mode == 0) {
                this.frame = 0;
                notifyNeighbours();
                return;
            }
            if (this.mode == 1) {
                this.frame = SpriteDraw.dimension(this.spriteId, 2) - 1;
                return;
            }
        } else {
            int prev = this.frame;
            // Scales elapsed time to the frame count, e.g. 200ms of an 8-frame sprite gives 4;
            // mode 0 mirrors this so frames count down, and neighbours are notified as soon as 0
            // is first reached.
            this.frame = (elapsed * SpriteDraw.dimension(this.spriteId, 2)) / 400;
            if (this.mode == 0) {
                this.frame = SpriteDraw.dimension(this.spriteId, 2) - 1 - this.frame;
                if (this.frame == 0 && prev != this.frame) notifyNeighbours();
            }
        }
    }
    public final void reset() {}
    public final void toggle() {
        if (this.mode == 1) {
            if (this.toggleTime == 0) {
                if (this.mode != 0) {
                    this.toggleTime = HG.gameTime;
                    this.mode = 0;
                    this.passState = 1;
                }
            } else if (this.mode != 0) {
                // Reverses mid-swing by backdating the start so that elapsed becomes the time that
                // was left: 100ms into a swing, the new elapsed is 300, which keeps the frame near
                // where it was.
                int remaining = 400 - (HG.gameTime - this.toggleTime);
                this.toggleTime = HG.gameTime - remaining;
                this.mode = 0;
                this.passState = 1;
            }
        } else if (this.mode == 0) {
            if (this.toggleTime == 0) {
                if (this.mode != 1) {
                    this.toggleTime = HG.gameTime;
                    this.mode = 1;
                    this.passState = 0;
                }
            } else if (this.mode != 1) {
                int remaining = 400 - (HG.gameTime - this.toggleTime);
                this.toggleTime = HG.gameTime - remaining;
                this.mode = 1;
                this.passState = 0;
            }
        }
        Encounter.trigger();
    }
    private void notifyNeighbours() {
        // Walks sortedItems from this cell's first entry and stops at the first item elsewhere, so
        // items of one cell must sit together.
        int startIndex = HG.levelList.indexOfItem(this.cell);
        int count = HG.levelList.sortedItems.size();
        for (; startIndex < count; startIndex++) {
            Layer item = (Layer) HG.levelList.sortedItems.elementAt(startIndex);
            if (!item.getPosition().equals(this.cell)) return;
            if (item instanceof Wrapper) item = ((Wrapper) item).inner;
            if (item instanceof Blocker && item != this && (item instanceof Mover)) {
                ((Mover) item).removeFromWorld();
            }
        }
    }
    public final void paint(Graphics g, int screenX, int screenY, Position cam) {
        SpriteDraw.drawFrame(g, screenX, screenY, this.spriteId, this.frame, 40);
    }
    public void save(DataOutputStream out) throws IOException {
        out.writeByte(this.mode);
        // Writes the resting frame of the current mode, so a save taken mid-swing loads as
        // settled; this also changes the live frame.
        if (this.mode == 1) this.frame = SpriteDraw.dimension(this.spriteId, 2) - 1;
        else if (this.mode == 0) this.frame = 0;
        out.writeByte(this.frame);
    }
    public void load(DataInputStream in) throws IOException {
        this.mode = in.readByte();
        this.frame = in.readByte();
        if (this.mode == 1) this.passState = 0;
        else this.passState = 1;
    }
}
