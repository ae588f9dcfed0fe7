/*
 * A gate cycling through phase 0, 1 (600ms until fully open), 2 (open) and 3 (600ms back to 0).
 * When built, or loaded into phase 0 or 1, it captures the actors on its cell: Monsters are
 * hidden, the others are disabled, and one of those others is lifted out of the entity list into
 * heldMarker. Reaching phase 2 releases them and queues an Event, and passState then stays 0 until
 * phase 3 finishes.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class TimedGate extends Mover implements Passable {
    private int startTick;
    private int phase;
    private Actor heldMarker;

    public TimedGate(int level, int row, int column) {
        super(level, row, column, 183);
        this.startTick = 0;
        this.phase = 0;
        this.heldMarker = null;
        captureMatching();
    }
    public final int getOrder(Layer target) {
        // Monsters in an isAlert state always get 0, whatever passState holds.
        if (target instanceof Monster && ((Monster) target).isAlert()) return 0;
        return this.passState;
    }
    public final void toggle() {
        switch (this.phase) {
            case 0:
                this.startTick = HG.gameTime;
                this.phase = 1;
                return;
            case 1: {
                // Reverses mid-move by backdating the start to the time left, capped at 600: 200ms
                // into phase 1 becomes 400ms into phase 3.
                int rem = 600 - (HG.gameTime - this.startTick);
                this.startTick = HG.gameTime - Math.min(600, rem);
                this.phase = 3;
                return;
            }
            case 2:
                HG.levelList.queueAdd((Object) this);
                this.startTick = HG.gameTime;
                this.phase = 3;
                return;
            case 3: {
                int rem = 600 - (HG.gameTime - this.startTick);
                this.startTick = HG.gameTime - Math.min(600, rem);
                this.phase = 1;
                return;
            }
        }
    }
    public final void update() {
        super.update();
        switch (this.phase) {
            case 1: {
                // Clamped at 0, so a start tick ahead of gameTime counts as just started.
                int elapsed = Math.max(0, HG.gameTime - this.startTick);
                if (elapsed >= 600) {
                    this.phase = 2;
                    releaseMatching();
                    HG.levelList.queueAdd(new Event(this, this.cell));
                    this.passState = 0;
                }
                return;
            }
            case 3: {
                int elapsed = Math.max(0, HG.gameTime - this.startTick);
                if (elapsed >= 600) {
                    this.phase = 0;
                    this.passState = 1;
                }
                return;
            }
        }
    }
    public final void paint(Graphics g, int screenX, int screenY, Position cam) {
        switch (this.phase) {
            case 0:
                break;
            case 1: {
                int elapsed = Math.max(0, HG.gameTime - this.startTick);
                // fully open: nothing is drawn
                if (elapsed >= 600) return;
                int total = SpriteDraw.dimension(224, 2);
                // Overlay 224 runs backwards while opening, and the gate sprite stays underneath
                // while the frame is above half the count; e.g. with 8 frames it shows under
                // frames 7, 6 and 5.
                int frame = total - 1 - (elapsed * total) / 600;
                if (frame > total / 2)
                    SpriteDraw.drawFrame(g, screenX - this.slideX - 24, screenY - this.slideY + this.lift, this.spriteId, 0, 33);
                SpriteDraw.drawFrame(g, screenX - this.slideX - 24, screenY - this.slideY + this.lift, 224, frame, 33);
                return;
            }
            case 3: {
                int elapsed = Math.max(0, HG.gameTime - this.startTick);
                if (elapsed >= 600) break;
                int total = SpriteDraw.dimension(224, 2);
                // Closing plays the overlay forwards, with the gate sprite under its upper half;
                // once 600ms pass it falls through to the full gate sprite.
                int frame = (elapsed * total) / 600;
                if (frame > total / 2)
                    SpriteDraw.drawFrame(g, screenX - this.slideX - 24, screenY - this.slideY + this.lift, this.spriteId, 0, 33);
                SpriteDraw.drawFrame(g, screenX - this.slideX - 24, screenY - this.slideY + this.lift, 224, frame, 33);
                return;
            }
            default:
                return;
        }
        // Reached by phase 0 and by a finished phase 3; phase 2 returns earlier and draws nothing.
        SpriteDraw.drawFrame(g, screenX - this.slideX - 24, screenY - this.slideY + this.lift, this.spriteId, 0, 33);
    }
    private void captureMatching() {
        this.passState = 1;
        Vector entries = HG.levelList.entities;
        for (int i = entries.size() - 1; i >= 0; i--) {
            Actor actor = (Actor) entries.elementAt(i);
            if (actor.cell.equals(this.cell)) {
                actor.facing = 3;
                if (actor instanceof Monster) {
                    ((Monster) actor).setHidden(true);
                } else {
                    actor.enabled = false;
                    // Takes the first non-Monster found, or replaces a held one that is still in
                    // the list; once a marker has been removed from the list, later matches are
                    // only disabled.
                    if (this.heldMarker == null || entries.contains(this.heldMarker)) {
                        this.heldMarker = actor;
                        entries.removeElementAt(i);
                    }
                }
            }
        }
    }
    private void releaseMatching() {
        this.passState = 0;
        Vector entries = HG.levelList.entities;
        for (int i = entries.size() - 1; i >= 0; i--) {
            Actor actor = (Actor) entries.elementAt(i);
            // Re-enables every actor on the cell, including Monsters hidden by capture, whose
            // alertState stays 5.
            if (actor.cell.equals(this.cell)) {
                actor.enabled = true;
            }
        }
        if (this.heldMarker != null) {
            this.heldMarker.enabled = true;
            if (!entries.contains(this.heldMarker)) {
                // Puts the held actor back at the end of the list only if it is absent, then
                // forgets it.
                entries.addElement(this.heldMarker);
            }
            this.heldMarker = null;
        }
    }
    public final int getPriority() { return 4; }
    public final boolean isBlocking() { return false; }
    public final void save(DataOutputStream out) throws IOException {
        // Only whether an actor was held is written, not the actor itself; startTick is stored as
        // an absolute game time.
        out.writeBoolean(this.heldMarker != null);
        out.writeByte(this.phase);
        out.writeInt(this.startTick);
    }
    public final void load(DataInputStream in) throws IOException {
        if (in == null) {
            releaseMatching();
            return;
        }
        boolean hadMarker = in.readBoolean();
        // A held actor that no longer stands on this cell is re-enabled and returned to the list,
        // while the reference is kept.
        if (this.heldMarker != null && !this.heldMarker.cell.equals(this.cell)) {
            this.heldMarker.enabled = true;
            if (!HG.levelList.entities.contains(this.heldMarker)) {
                HG.levelList.entities.addElement(this.heldMarker);
            }
        }
        // If the save had no marker, the one held now is returned to the list and dropped.
        if (!hadMarker && this.heldMarker != null) {
            this.heldMarker.enabled = true;
            if (!HG.levelList.entities.contains(this.heldMarker)) {
                HG.levelList.entities.addElement(this.heldMarker);
            }
            this.heldMarker = null;
        }
        this.phase = in.readByte();
        this.startTick = in.readInt();
        switch (this.phase) {
            case 0:
            case 1:
                captureMatching();
                return;
            case 2:
            case 3:
                releaseMatching();
                return;
        }
    }
}
