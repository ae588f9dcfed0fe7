/*
 * Holds whenever another trigger's evaluate returns true; the position is ignored.
 */
package hg.game.triggers;

import hg.game.map.Position;

public class ConditionMeta implements Condition {
    private final Trigger trigger;

    public ConditionMeta(String name) {
        // The named trigger must already be findable when this condition is built, or construction
        // throws.
        if ((this.trigger = Trigger.find(name)) == null)
            throw new RuntimeException();
    }

    public final boolean matches(Position position) {
        return this.trigger.evaluate();
    }
}
