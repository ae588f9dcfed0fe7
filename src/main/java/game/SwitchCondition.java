package game;

import unnamed.HG;

/**
 * boolean condition that reads an indicator's state at the specified tile position.
 */
public final class SwitchCondition implements Condition {

    /** cached indicator entity. */
    private Indicator indicator = null;

    /** true after one-time entity lookup. */
    private boolean searched = false;

    /** returns true if the indicator at the tile is ON. */
    public final boolean isOn(Point point) {
        if (!this.searched) {
            // Searches from the end, so the lowest-index indicator at the point is the one kept.
            for (int i = HG.world.entities.size() - 1; i >= 0; i--) {
                Entity entity;
                if ((entity = (Entity) HG.world.entities.elementAt(i)).position().equals(point)
                        && entity instanceof Indicator) {
                    this.indicator = (Indicator) entity;
                }
            }
            this.searched = true;
            // The lookup runs once; later calls use the cached indicator even if the point
            // differs.
            if (this.indicator == null) { // an indicator must exist at the given position
                throw new RuntimeException();
            }
        }
        if (this.indicator.state == 1) { // state 1 means the indicator is ON
            return true;
        }
        return false;
    }
}
