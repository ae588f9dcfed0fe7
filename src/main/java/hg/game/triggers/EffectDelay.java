/*
 * Holds a delay value with no-op actions. The field is package-private, so other classes in this
 * package can read it.
 */
package hg.game.triggers;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EffectDelay implements Effect {
    /**
     * The constructor always overwrites this 300. EffectFactory passes 100 when its parameter is
     * not a number.
     */
    int delay = 300;

    public EffectDelay(int delay) {
        this.delay = delay;
    }

    public final void activate() {
    }

    public final void deactivate() {
    }

    public final void readState(DataInputStream stream) {
    }

    public final void writeState(DataOutputStream stream) {
    }
}
