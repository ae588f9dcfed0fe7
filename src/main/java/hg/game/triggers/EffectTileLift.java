package hg.game.triggers;

import hg.game.GameData;
import hg.game.map.MovingObject;
import hg.game.map.Position;
import hg.game.map.Tickable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Lifts or lowers one height cell by up to 30 over 400 ms, then shifts its column up or down a
 * layer and removes the temporary offset.
 */
public class EffectTileLift implements MovingObject, Tickable, Effect {
    private final Position position;
    private int startTime = 0;
    /**
     * 1 rising, -1 lowering, 0 idle.
     */
    private int direction = 0;
    /**
     * The part of offsets this effect has added so far; each step adds only the difference. At 200
     * ms the offset is 200 * 30 / 400 = 15, so with 9 already applied it adds 6.
     */
    private int appliedOffset = 0;
    // applied on the next move: 1 = reverse upwards, 2 = reverse downwards, 3 = finish the move
    private int pendingCommand = 0;
    private boolean raised = false;

    public EffectTileLift(Position position) {
        this.position = position;
    }

    public final void move() {
        // Queued commands run before the offset step and are cleared on every move.
        switch (this.pendingCommand) {
            case 1:
                if (this.direction == -1) {
                    GameData.map.shiftLayersDown(this.position);
                    this.direction = 1;
                    this.raised = false;
                }
                break;
            case 2:
                if (this.direction == 1) {
                    GameData.map.shiftLayersUp(this.position);
                    this.direction = -1;
                    this.raised = true;
                }
                break;
            case 3:
                if (this.direction > 0) {
                    GameData.map.shiftLayersUp(this.position);
                    this.raised = true;
                } else if (this.direction < 0) {
                    GameData.map.shiftLayersDown(this.position);
                    this.raised = false;
                }

                // After the shift, only the temporary offset is taken back out.
                GameData.map.offsets[this.position.row][this.position.column] -= this.appliedOffset;
                this.direction = 0;
        }

        this.pendingCommand = 0;
        if (GameData.time < this.startTime) {
            return;
        } else {
            int offset;
            if ((offset = GameData.time - this.startTime) < 400) {
                offset = Math.max(0, offset * 30 / 400);
                if (this.direction < 0) {
                    offset = -offset;
                }

                GameData.map.offsets[this.position.row][this.position.column] += offset - this.appliedOffset;
                this.appliedOffset = offset;
            }

        }
    }

    public final void activate() {
        if (this.direction == 0) {
            this.direction = 1;
            this.startTime = GameData.time;
            GameData.map.addPending(this);
            this.appliedOffset = 0;
        } else if (this.direction == -1) {
            this.pendingCommand = 1;
            GameData.map.addMovingObject(this);
            int remaining = 400 - (GameData.time - this.startTime);
            this.startTime = GameData.time - remaining;
        }

    }

    public final void deactivate() {
        if (this.direction == 0) {
            this.direction = -1;
            this.startTime = GameData.time;
            GameData.map.addPending(this);
            this.appliedOffset = 0;
        } else if (this.direction == 1) {
            this.pendingCommand = 2;
            GameData.map.addMovingObject(this);
            int remaining = 400 - (GameData.time - this.startTime);
            this.startTime = GameData.time - remaining;
        }

    }

    public final void tick() {
        if (this.direction == 0) {
            return;
        } else if (GameData.time < this.startTime) {
            return;
        } else {
            int offset;
            if ((offset = GameData.time - this.startTime) < 400) {
                offset = Math.max(0, offset * 30 / 400);
                if (this.direction < 0) {
                    offset = -offset;
                }

                GameData.map.offsets[this.position.row][this.position.column] += offset - this.appliedOffset;
                this.appliedOffset = offset;
            } else {
                // Finishing is left to move via command 3.
                this.pendingCommand = 3;
                GameData.map.addMovingObject(this);
                GameData.map.removePending(this);
            }

        }
    }

    /**
     * Order must match writeState; direction round-trips as a signed byte. appliedOffset is not
     * saved, so a partial offset is lost.
     */
    public final void readState(DataInputStream stream) throws IOException {
        this.raised = stream.readBoolean();
        this.direction = stream.readByte();
        this.startTime = stream.readInt();
        if (this.raised) {
            GameData.map.shiftLayersUp(this.position);
        }

    }

    public final void writeState(DataOutputStream stream) throws IOException {
        stream.writeBoolean(this.raised);
        stream.writeByte(this.direction);
        stream.writeInt(this.startTime);
    }
}
