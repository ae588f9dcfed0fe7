package hg.game.triggers;

import hg.game.GameData;
import hg.game.map.MovingObject;
import hg.game.map.Position;
import hg.game.map.Tickable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Lifts or lowers one height cell by up to 30 over 400 ms, then calls raise or lower and removes
 * the temporary offset.
 */
public class EffectTileLift implements MovingObject, Tickable, Effect {
    private final Position position;
    private int startTime = 0;
    /**
     * 1 rising, -1 lowering, 0 idle.
     */
    private int direction = 0;
    /**
     * The part of heights this effect has added so far; each step adds only the difference. At 200
     * ms the offset is 200 * 30 / 400 = 15, so with 9 already applied it adds 6.
     */
    private int appliedOffset = 0;
    // applied on the next tick: 1 = reverse upwards, 2 = reverse downwards, 3 = finish the move
    private int pendingCommand = 0;
    private boolean raised = false;

    public EffectTileLift(Position position) {
        this.position = position;
    }

    public final void tick() {
        // Queued commands run before the offset step and are cleared every tick.
        switch (this.pendingCommand) {
            case 1:
                if (this.direction == -1) {
                    GameData.world.lower(this.position);
                    this.direction = 1;
                    this.raised = false;
                }
                break;
            case 2:
                if (this.direction == 1) {
                    GameData.world.raise(this.position);
                    this.direction = -1;
                    this.raised = true;
                }
                break;
            case 3:
                if (this.direction > 0) {
                    GameData.world.raise(this.position);
                    this.raised = true;
                } else if (this.direction < 0) {
                    GameData.world.lower(this.position);
                    this.raised = false;
                }

                // After raise or lower, only the temporary offset is taken back out.
                GameData.world.heights[this.position.y][this.position.z] -= this.appliedOffset;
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

                GameData.world.heights[this.position.y][this.position.z] += offset - this.appliedOffset;
                this.appliedOffset = offset;
            }

        }
    }

    public final void activate() {
        if (this.direction == 0) {
            this.direction = 1;
            this.startTime = GameData.time;
            GameData.world.add((Object) this);
            this.appliedOffset = 0;
        } else if (this.direction == -1) {
            this.pendingCommand = 1;
            GameData.world.add(this);
            int remaining = 400 - (GameData.time - this.startTime);
            this.startTime = GameData.time - remaining;
        }

    }

    public final void deactivate() {
        if (this.direction == 0) {
            this.direction = -1;
            this.startTime = GameData.time;
            GameData.world.add((Object) this);
            this.appliedOffset = 0;
        } else if (this.direction == 1) {
            this.pendingCommand = 2;
            GameData.world.add(this);
            int remaining = 400 - (GameData.time - this.startTime);
            this.startTime = GameData.time - remaining;
        }

    }

    public final void update() {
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

                GameData.world.heights[this.position.y][this.position.z] += offset - this.appliedOffset;
                this.appliedOffset = offset;
            } else {
                // Finishing is left to tick via command 3.
                this.pendingCommand = 3;
                GameData.world.add(this);
                GameData.world.remove(this);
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
            GameData.world.raise(this.position);
        }

    }

    public final void writeState(DataOutputStream stream) throws IOException {
        stream.writeBoolean(this.raised);
        stream.writeByte(this.direction);
        stream.writeInt(this.startTime);
    }
}
