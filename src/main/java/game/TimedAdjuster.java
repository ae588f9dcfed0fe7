/*
 * ramps cellValues at its point up on activate or down on deactivate by elapsed*15/400 over 400
 * time units. applied keeps the amount already added, so each tick adds only the difference.
 * update advances the ramp while direction is nonzero. reversals and the end of a ramp are
 * deferred by setting pending and calling HG.world.enqueue, and step carries them out by opening
 * or closing the cell, flipping direction, or removing applied and going idle.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.HG;

/**
 * timed cell value adjuster: ramps a cell value up on activate and down on deactivate.
 * a ramp lasts 400 time units and reaches a value of 15.
 */
public final class TimedAdjuster implements Tickable, Resettable, Listener {

    /** target tile position. */
    private final Point point;

    /** timestamp when the current adjustment sequence started. */
    private int startTime = 0;

    /** 0 = idle, 1 = increasing, -1 = decreasing. */
    private int direction = 0;

    /** cumulative value applied so far in this sequence. */
    private int applied = 0;

    /** action to execute on next step. */
    private int pending = 0;

    /** tracks whether the cell is open. */
    private boolean opened = false;

    public TimedAdjuster(Point pos) {
        this.point = pos;
    }

    public final void step() {
        switch (pending) {
            case 1:
                // cases 1 and 2 act only while the ramp still runs the opposite way, so a request
                // that no longer applies is dropped.
                if (direction == -1) {
                    HG.world.close(point);
                    direction = 1;
                    opened = false;
                }
                break;
            case 2:
                if (direction == 1) {
                    HG.world.open(point);
                    direction = -1;
                    opened = true;
                }
                break;
            case 3:
                if (direction > 0) {
                    HG.world.open(point);
                    opened = true;
                } else if (direction < 0) {
                    HG.world.close(point);
                    opened = false;
                }
                // finishing removes this ramp's whole contribution from the cell value.
                HG.world.cellValues[this.point.row][this.point.col] -= this.applied;
                direction = 0;
        }
        pending = 0;
        if (HG.now < startTime) {
            return;
        }
        int elapsed;
        if ((elapsed = HG.now - startTime) < 400) {
            // integer division: elapsed 200 gives 7, and the largest value, at elapsed 399, is 14.
            int value = Math.max(0, elapsed * 15 / 400);
            if (direction < 0) {
                value = -value;
            }
            HG.world.cellValues[this.point.row][this.point.col] += value - applied;
            applied = value;
        }
    }

    public final void activate() {
        if (direction == 0) {
            direction = 1;
            startTime = HG.now;
            HG.world.subscribe((Object) this);
            applied = 0;
        } else if (direction == -1) {
            pending = 1;
            HG.world.enqueue(this);
            // a reversal mirrors progress: at elapsed 100 of a decrease, startTime moves so that
            // the rising ramp reads elapsed 300 and has 100 units left.
            int remaining = 400 - (HG.now - startTime);
            startTime = HG.now - remaining;
        }
    }

    public final void deactivate() {
        if (direction == 0) {
            direction = -1;
            startTime = HG.now;
            HG.world.subscribe((Object) this);
            applied = 0;
        } else if (direction == 1) {
            pending = 2;
            HG.world.enqueue(this);
            int remaining = 400 - (HG.now - startTime);
            startTime = HG.now - remaining;
        }
    }

    public final void update() {
        if (direction == 0) {
            return;
        }
        if (HG.now < startTime) {
            return;
        }
        int elapsed;
        if ((elapsed = HG.now - startTime) < 400) {
            int value = Math.max(0, elapsed * 15 / 400);
            if (direction < 0) {
                value = -value;
            }
            HG.world.cellValues[this.point.row][this.point.col] += value - applied;
            applied = value;
        } else {
            // past 400 units the finish is handed to step through pending 3.
            pending = 3;
            HG.world.enqueue(this);
            HG.world.dequeue(this);
        }
    }

    public final void load(DataInputStream in) throws IOException {
        // fields are read in the order save writes them; direction passes through a signed byte so
        // -1 survives, and applied and pending are not stored.
        opened = in.readBoolean();
        direction = in.readByte();
        startTime = in.readInt();
        if (opened) {
            HG.world.open(this.point);
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeBoolean(opened);
        out.writeByte(direction);
        out.writeInt(startTime);
    }
}
