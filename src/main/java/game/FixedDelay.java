package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * a listener that holds a fixed delay duration.
 * all state/event methods are intentional no-ops.
 */
public final class FixedDelay implements Listener {

    /** delay duration. */
    public int delay = 300;

    /**
     * creates a delay with the specified duration.
     * @param ms delay duration
     */
    public FixedDelay(int ms) {
        // The field's initial 300 is always overwritten here; it never survives construction.
        this.delay = ms;
    }

    public final void activate() {
        // intentional no-op
    }

    public final void deactivate() {
        // intentional no-op
    }

    /**
     * Nothing is read, so the delay is not part of the save format and must come from the
     * constructor again.
     */
    public final void load(DataInputStream in) {
        // no state to restore
    }

    public final void save(DataOutputStream out) {
        // no state to persist
    }
}
