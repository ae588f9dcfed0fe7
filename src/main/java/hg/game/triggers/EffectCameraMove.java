/*
 * Parses up to three integer offsets from its parameter. On its first activation only, it replaces
 * GameData.camera with a ChaseCamera built from the previous camera, the stored position and those
 * offsets. Deactivation does nothing, and the activated flag is not saved.
 */
package hg.game.triggers;

import hg.game.GameData;
import hg.game.map.Position;
import hg.game.view.ChaseCamera;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EffectCameraMove implements Effect {
    private boolean activated = false;
    private Position position;
    private int[] offsets;

    public EffectCameraMove(Position position, String values) {
        this.position = new Position(position);
        int start = 0;
        // Missing values stay 0 and extra values are ignored. "2|-1|5" gives {2, -1, 5}, "7" gives
        // {7, 0, 0}, and in "1|2|3|4" the 4 is dropped. A non-numeric value throws
        // NumberFormatException.
        this.offsets = new int[3];

        // values are separated by '|'
        for (int i = 0; i < this.offsets.length; ++i) {
            int separator;
            if ((separator = values.indexOf(124, start)) == -1) {
                this.offsets[i] = Integer.parseInt(values.substring(start));
                break;
            }

            this.offsets[i] = Integer.parseInt(values.substring(start, separator));
            start = separator + 1;
        }

    }

    public final void activate() {
        // The flag makes the move one-shot; later activations keep the current camera.
        if (!this.activated) {
            this.activated = true;
            ChaseCamera camera = new ChaseCamera(GameData.camera, this.position, this.offsets);
            // cameraSwitchTime is only reset when coming from a non-chase camera, so chained moves
            // keep the first start time.
            if (!(GameData.camera instanceof ChaseCamera)) {
                GameData.cameraSwitchTime = GameData.time;
            }

            GameData.camera = camera;
        }
    }

    public final void deactivate() {
    }

    public final void readState(DataInputStream stream) {
    }

    public final void writeState(DataOutputStream stream) {
    }
}
