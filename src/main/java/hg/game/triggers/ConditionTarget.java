/*
 * Matches while the Target at the checked position shows frame 1. The target is looked up once, on
 * the first matches call, and kept.
 */
package hg.game.triggers;

import hg.game.GameData;
import hg.game.map.Position;
import hg.game.objects.MapObject;
import hg.game.objects.Target;

public class ConditionTarget implements Condition {
    private boolean searched = false;
    private Target target = null;

    public final boolean matches(Position position) {
        if (!this.searched) {
            // Scans from the end, so the target at the lowest index wins when several share the
            // position.
            for (int i = GameData.map.objects.size() - 1; i >= 0; --i) {
                MapObject object;
                if ((object = (MapObject) GameData.map.objects.elementAt(i)).getPosition().equals(position) && object instanceof Target) {
                    this.target = (Target) object;
                }
            }

            // A missing target throws on the first call only, because searched is already true.
            this.searched = true;
            if (this.target == null) {
                throw new RuntimeException();
            }
        }

        // Only target frame 1 (hit) matches.
        if (this.target.frame == 1) {
            return true;
        }

        return false;
    }
}
