/*
 * Condition that holds when the world counts at least minCount entities at a cell. On every check
 * it also writes 1 or 0 into a ValueSprite found at that cell.
 */
package game;

import unnamed.HG;

public final class CountGate implements Condition {

    private int minCount;
    private boolean scanned = false;
    private ValueSprite marker = null;

    public CountGate(final int minCount) {
        // A count of zero or less becomes 1.
        if (minCount > 0)
            this.minCount = minCount;
        else
            this.minCount = 1;
    }

    public final boolean isMet(final Point cell) {
        if (!scanned) {
            int index = HG.world.indexOf(cell);
            final int size = HG.world.entities.size();

            // Only the run of entities starting at indexOf(cell) is searched, and the first entity
            // at another cell ends the search.
            while (index < size) {
                final Entity entity = (Entity)HG.world.entities.elementAt(index++);
                Point entityCell = entity.getOrigin();
                if (!cell.equals(entityCell))
                    break;
                if (entity instanceof ValueSprite) {
                    marker = (ValueSprite) entity;
                    break;
                }
            }

            scanned = true;
        }

        boolean met = HG.world.countAt(cell) >= minCount;
        if (marker != null)
            marker.value = met ? 1 : 0;

        return met;
    }
}
