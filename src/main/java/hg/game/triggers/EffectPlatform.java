/*
 * Finds the Platform at the position when built and throws NullPointerException if there is none.
 * activate and deactivate both call toggleEnabled, so each call flips the platform. Nothing is
 * saved.
 */
package hg.game.triggers;

import hg.game.map.Position;
import hg.game.objects.Platform;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EffectPlatform implements Effect {
    private Platform platform;

    public EffectPlatform(Position position) {
        if ((this.platform = Platform.findAt(position)) == null)
            throw new NullPointerException();
    }

    public final void activate() {
        this.platform.toggleEnabled();
    }

    public final void deactivate() {
        this.platform.toggleEnabled();
    }

    public final void readState(DataInputStream stream) {
    }

    public final void writeState(DataOutputStream stream) {
    }
}
