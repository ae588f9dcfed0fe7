/*
 * Holds a text id and a style (0 plain, 1 for an "A" prefix, 2 for a "D" prefix, as EffectFactory
 * parses them). Every activate enqueues them with BoxHandler; the other methods do nothing.
 */
package hg.game.triggers;

import hg.game.BoxHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EffectText implements Effect {
    private int textId;
    private int style;

    public EffectText(int textId, int style) {
        this.textId = textId;
        this.style = style;
    }

    public final void activate() {
        BoxHandler.enqueue(this.textId, this.style);
    }

    public final void deactivate() {
    }

    public final void readState(DataInputStream stream) {
    }

    public final void writeState(DataOutputStream stream) {
    }
}
