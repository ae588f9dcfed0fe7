package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * listener that delegates activate/deactivate to a resolved {@link ActionTarget}.
 */
public final class ActionHolder implements Listener {

    /** resolved action target. */
    private ActionTarget target;

    /**
     * creates an action holder with the resolved action target at the specified tile.
     */
    public ActionHolder(Point pos) {
        // Building fails at once when no ActionTarget exists at the tile, so target is never null
        // afterwards.
        this.target = ActionTarget.find(pos);
        if (this.target == null) {
            throw new NullPointerException();
        }
    }

    public final void activate() {
        this.target.fire();
    }

    /**
     * Deactivation fires the same action as activation; the holder gives no direction.
     */
    public final void deactivate() {
        this.target.fire();
    }

    public final void load(DataInputStream in) {
        // intentional no-op: stateless
    }

    public final void save(DataOutputStream out) {
        // intentional no-op: stateless
    }
}
