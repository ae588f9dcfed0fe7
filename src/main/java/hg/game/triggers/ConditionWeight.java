package hg.game.triggers;

import hg.game.GameData;
import hg.game.map.Position;
import hg.game.objects.MapObject;
import hg.game.objects.WeightButton;

public class ConditionWeight implements Condition {
    private int threshold;
    private boolean searched = false;
    private WeightButton button = null;

    public ConditionWeight(int threshold) {
        // Zero or negative thresholds become 1, so at least weight 1 is needed.
        if (threshold > 0) {
            this.threshold = threshold;
        } else {
            this.threshold = 1;
        }

    }

    public final boolean matches(Position position) {
        if (!this.searched) {
            // The scan stops at the first object of another position, so only a button in the run
            // starting at findObjectIndex is found. A missing button is allowed.
            int index = GameData.map.findObjectIndex(position);

            // objects at one position are stored next to each other
            for (int size = GameData.map.objects.size(); index < size; ++index) {
                MapObject object;
                if (!position.equals((object = (MapObject) GameData.map.objects.elementAt(index)).getPosition())) {
                    break;
                }

                if (object instanceof WeightButton) {
                    this.button = (WeightButton) object;
                    break;
                }
            }

            this.searched = true;
        }

        // Weight is reread on every call; the button only mirrors the result while this condition
        // is being evaluated.
        boolean heavyEnough = GameData.map.sumWeightAbove(position) >= this.threshold;
        if (this.button != null) {
            boolean pressed = heavyEnough;
            WeightButton found = this.button;
            if (pressed) {
                found.pressed = 1;
            } else {
                found.pressed = 0;
            }
        }

        return heavyEnough;
    }
}
