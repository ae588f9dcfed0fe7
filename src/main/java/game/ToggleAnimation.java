package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.HG;

/**
 * Timed height animation for a single map cell, taking
 * {@value #ANIM_DURATION} ms in either direction.
 *
 * <h3>Heightmap interaction</h3>
 *
 * <p>During the animation the level's {@link LevelData#heights} entry for
 * the cell is adjusted by the difference between the desired offset and
 * {@link #appliedDelta} each tick.  When the animation completes the offset
 * is removed again.
 *
 * <p><b>Signed delta convention:</b>
 * <ul>
 *   <li>{@link #direction} == 1 → {@code appliedDelta} is a positive value
 *     that reaches at most {@value #FALL_AMOUNT}.</li>
 *   <li>{@link #direction} == -1 → {@code appliedDelta} is negative and
 *     reaches at most {@code -FALL_AMOUNT}.</li>
 * </ul>
 *
 * <p><b>In-flight reversal:</b>
 * If a request for the opposite direction arrives while animating,
 * {@link #pendingAction} is set and the object is scheduled, so that
 * {@link #step()} applies the reversal.  {@link #startTime} is shifted so
 * that the remaining time of the current run becomes the elapsed time of
 * the reversed one.
 *
 * @see LevelData#raiseAt(Coord)
 * @see LevelData#lowerAt(Coord)
 */
public final class ToggleAnimation implements Drawable, Tickable, Stateful {

    /** Total animation duration in milliseconds. */
    private static final int ANIM_DURATION = 400;

    /** Maximum height offset applied to the cell. */
    private static final int FALL_AMOUNT = 30;


    /** Cell this animation controls. */
    private final Coord cell;

    /** Time at which the current tween started. */
    private int startTime = 0;

    /** Tween direction: 0 = idle, -1 = started by {@link #deactivate()}, 1 = started by {@link #activate()}. */
    private int direction = 0;

    /**
     * The signed height offset most recently applied to
     * {@link LevelData#heights} for this cell.
     *
     * <p>Positive while {@link #direction} is 1, negative while it is -1.
     * Removed from the heightmap when the animation completes.
     */
    private int appliedDelta = 0;

    /**
     * Deferred command applied by {@link #step()}: 1 reverses to direction 1,
     * 2 reverses to direction -1, 3 finishes the animation.  Reset to zero
     * once applied.
     */
    private int pendingAction = 0;

    /** {@code true} while the cell is lowered via {@link LevelData#lowerAt(Coord)}. */
    private boolean isActive = false;

    /**
     * Constructs a {@code ToggleAnimation} for the given map cell.
     *
     * @param coordinates
     *            the {@link Coord} of the tile whose height is animated
     */
    public ToggleAnimation(Coord coordinates) {
        cell = coordinates;
    }

    /**
     * Applies the {@link #pendingAction}, then updates
     * {@link LevelData#heights} for this tile.
     *
     * <p>A reversal raises or lowers the cell and flips {@link #direction};
     * finishing lowers the cell if the direction was positive or raises it
     * if negative, removes {@link #appliedDelta} from the heightmap and sets
     * the direction to 0.
     */
    public final void step() {
        switch (pendingAction) {
        case 1:
            // A reversal only takes effect if the direction is still the opposite one when step
            // runs; otherwise it is dropped.
            if (direction == -1) {
                HG.levelData.raiseAt(cell);
                direction = 1;
                isActive = false;
            }
            break;
        case 2:
            if (direction == 1) {
                HG.levelData.lowerAt(cell);
                direction = -1;
                isActive = true;
            }
            break;
        case 3:
            // Finishing a run of direction 1 leaves the cell lowered and a run of -1 leaves it
            // raised. The matching isActive value is what writeState saves.
            if (direction > 0) {
                HG.levelData.lowerAt(cell);
                isActive = true;
            } else if (direction < 0) {
                HG.levelData.raiseAt(cell);
                isActive = false;
            }
            // Takes the tween offset back out, so only the lowerAt/raiseAt result remains.
            // appliedDelta is not reset here; it is cleared when the next run starts.
            HG.levelData.heights[cell.row][cell.col] -= appliedDelta;
            direction = 0;
            HG.levelData.release(this);
            break;
        }
        pendingAction = 0;
        // While the start time lies ahead of the clock, no height change is made.
        if (HG.time < startTime)
            return;
        int t;
        if ((t = HG.time - startTime) < ANIM_DURATION) {
            // Example: t = 200 gives 200 * 30 / 400 = 15. The offset grows in integer steps and
            // stays at most 29, since t < 400.
            int desiredDelta = Math.max(0, (t * FALL_AMOUNT) / ANIM_DURATION);
            if (direction < 0)
                desiredDelta = -desiredDelta;
            HG.levelData.heights[cell.row][cell.col] += desiredDelta
                    - appliedDelta;
            appliedDelta = desiredDelta;
        }
    }

    /**
     * Begins (or reverses to) the animation with direction 1.
     * <ul>
     *   <li>If idle: sets {@link #direction} to 1, records {@link #startTime},
     *     registers with the level and clears {@link #appliedDelta}.</li>
     *   <li>If running with direction -1: defers the reversal via
     *     {@link #pendingAction}, schedules and adjusts {@link #startTime}.</li>
     *   <li>Otherwise: no-op.</li>
     * </ul>
     */
    public final void activate() {
        if (direction == 0) {
            direction = 1;
            startTime = HG.time;
            // Cleared because no offset from this object is in the heightmap while idle, so the
            // first tick applies the full desired delta.
            HG.levelData.register((Object) this);
            appliedDelta = 0;
        } else if (direction == -1) {
            pendingAction = 1;
            HG.levelData.schedule(this);
            // Example: a run started at 1000 and reversed at 1100 has elapsed 100, so remainder is
            // 300 and startTime becomes 800. The reversed run resumes 300 ms in with 100 ms left.
            int remainder = ANIM_DURATION - (HG.time - startTime);
            startTime = HG.time - remainder;
        }
    }

    /**
     * Begins (or reverses to) the animation with direction -1.
     * <ul>
     *   <li>If idle: sets {@link #direction} to -1, records {@link #startTime},
     *     registers with the level and clears {@link #appliedDelta}.</li>
     *   <li>If running with direction 1: defers the reversal via
     *     {@link #pendingAction}, schedules and adjusts {@link #startTime}.</li>
     *   <li>Otherwise: no-op.</li>
     * </ul>
     */
    public final void deactivate() {
        if (direction == 0) {
            direction = -1;
            startTime = HG.time;
            HG.levelData.register((Object) this);
            appliedDelta = 0;
        } else if (direction == 1) {
            pendingAction = 2;
            HG.levelData.schedule(this);
            int remainder = ANIM_DURATION - (HG.time - startTime);
            startTime = HG.time - remainder;
        }
    }

    /**
     * Advances the animation timer and updates the heightmap each frame.
     *
     * <p><b>Height update formula:</b>
     *
     * <pre>[heights[row][col]] += [desiredDelta] - [appliedDelta]
     *       [desiredDelta] = direction * (t * FALL_AMOUNT / ANIM_DURATION)
     *       [appliedDelta] = [desiredDelta] </pre>
     *
     * This is a delta-based update that avoids absolute heightmap arithmetic
     * and composes correctly with other height modifications on the same
     * tile.
     * <p><b>Animation complete:</b> When t &gt;= ANIM_DURATION,
     * {@link #pendingAction} is set to 3 and {@link #step()} is scheduled;
     * step then releases this object from the level.
     */
    public final void tick() {
        if (direction == 0)
            return;
        if (HG.time < startTime)
            return;

        int t;
        if ((t = HG.time - startTime) < ANIM_DURATION) {
            int desiredDelta = Math.max(0, (t * FALL_AMOUNT) / ANIM_DURATION);
            if (direction < 0)
                desiredDelta = -desiredDelta;
            HG.levelData.heights[cell.row][cell.col] += desiredDelta
                    - appliedDelta;
            appliedDelta = desiredDelta;
        } else {
            // Completion is deferred: step applies action 3, which sets the final lowered or
            // raised state, removes appliedDelta and releases this object. A toggle that replaces
            // action 3 first plays as a reversal, so the object stays registered.
            pendingAction = 3;

            HG.levelData.schedule(this);
        }
    }

    /**
     * Restores animation direction and start time from a saved state.
     * Lowers the cell again if it was lowered when saved.
     *
     * @param input
     *      reads:
     *        <ol>
     *          <li>{@code [boolean]} {@link #isActive}: lowered flag</li>
     *          <li>{@code [byte]} {@link #direction}: tween direction</li>
     *          <li>{@code [int]} {@link #startTime}: tween start time</li>
     *        </ol>
     * @throws IOException
     *             propagated from the stream on I/O error
     */
    public final void readState(DataInputStream input) throws IOException {
        // Field order must match writeState. appliedDelta and pendingAction are not stored.
        isActive = input.readBoolean();
        direction = input.readByte();
        startTime = input.readInt();
        // Lowering is applied again because the lowerAt effect itself is not part of the saved
        // data.
        if (isActive)
            HG.levelData.lowerAt(cell);
    }

    /**
     * Persists the animation state.
     *
     * @param output
     *      writes:
     *        <ol>
     *          <li>{@code [boolean]} {@link #isActive}</li>
     *          <li>{@code [byte]} {@link #direction}: tween direction</li>
     *          <li>{@code [int]} {@link #startTime}: tween start time</li>
     *        </ol>
     * @throws IOException
     *             propagated from the stream on I/O error
     */
    public final void writeState(DataOutputStream output) throws IOException {
        output.writeBoolean(isActive);
        // direction is only -1, 0 or 1, so it fits in one byte and readByte restores the sign.
        output.writeByte(direction);
        output.writeInt(startTime);
    }
}
