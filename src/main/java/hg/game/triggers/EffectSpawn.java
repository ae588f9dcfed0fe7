/*
 * Maps the name to a kind: "lava" is 1, "devil" is 2, "angel" is 3, and any other name is 0. Only
 * kind 1 does anything on activate, queuing one SpecialFX at the stored position.
 */
package hg.game.triggers;

import hg.game.GameData;
import hg.game.map.Position;
import hg.game.objects.SpecialFX;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EffectSpawn implements Effect {
    private int kind = 0;
    private final Position position = new Position(0, 0, 0);

    public EffectSpawn(Position position, String name) {
        if (name.equals("lava"))
            this.kind = 1;
        else if (name.equals("devil"))
            this.kind = 2;
        else if (name.equals("angel"))
            this.kind = 3;
        this.position.copyFrom(position);
    }

    public final void activate() {
        SpecialFX fx;
        switch (this.kind) {
            case 1:
                fx = new SpecialFX(this.position, 230, 500, 3);
                GameData.map.addPending(fx);
                break;
            case 2:
            case 3:
        }

    }

    public final void deactivate() {
    }

    public final void readState(DataInputStream stream) {
    }

    public final void writeState(DataOutputStream stream) {
    }
}
