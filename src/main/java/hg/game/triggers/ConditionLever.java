/*
 * Holds while the Lever at the checked position is in state 2 or 3. The lever is looked up once,
 * on the first matches call, and kept for later calls.
 */
package hg.game.triggers;

import hg.game.GameData;
import hg.game.map.Position;
import hg.game.objects.Lever;
import hg.game.objects.MapObject;

public class ConditionLever implements Condition {
    private boolean searched = false;
    private Lever lever = null;

    public final boolean matches(Position position) {
        if (!this.searched) {
            // Scans from the end, so if several levers share the position, the one at the lowest
            // index is kept.
            for (int i = GameData.map.objects.size() - 1; i >= 0; --i) {
                MapObject object;
                if ((object = (MapObject) GameData.map.objects.elementAt(i)).getPosition().equals(position) && object instanceof Lever) {
                    this.lever = (Lever) object;
                }
            }

            // searched is set before the null check, so the scan never runs again. A missing lever
            // throws on that first call.
            this.searched = true;
            if (this.lever == null) {
                throw new RuntimeException();
            }
        }

        Lever found;
        if ((found = this.lever).state == 2 || found.state == 3) {
            return true;
        }

        return false;
    }
}
