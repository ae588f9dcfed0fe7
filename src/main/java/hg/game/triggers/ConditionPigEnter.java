/*
 * Holds when any entry in the map's figure list stands exactly at the position. The list is
 * rescanned on every call with nothing cached.
 */
package hg.game.triggers;

import hg.game.GameData;
import hg.game.map.Position;
import hg.game.objects.MovingFigure;

public class ConditionPigEnter implements Condition {
    public final boolean matches(Position position) {
        for (int i = GameData.map.figures.size() - 1; i >= 0; --i) {
            if (((MovingFigure) GameData.map.figures.elementAt(i)).position.equals(position)) {
                return true;
            }
        }

        return false;
    }
}
