/*
 * Finds the Toggleable at the position when built and throws NullPointerException if there is
 * none. activate and deactivate both call toggle, so an activate followed by a deactivate returns
 * the object to where it started. Nothing is saved.
 */
package hg.game.triggers;

import hg.game.GameData;
import hg.game.map.Position;
import hg.game.objects.MapObject;
import hg.game.objects.Toggleable;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EffectToggle implements Effect {
    private Toggleable toggleable;

    public EffectToggle(Position position) {
        // Scans from the end, so if several Toggleables share the position, the one at the lowest
        // index is kept.
        for (int i = GameData.map.objects.size() - 1; i >= 0; --i) {
            MapObject object;
            if ((object = (MapObject) GameData.map.objects.elementAt(i)).getPosition().equals(position) && object instanceof Toggleable) {
                this.toggleable = (Toggleable) object;
            }
        }

        if (this.toggleable == null)
            throw new NullPointerException();
    }

    public final void activate() {
        this.toggleable.toggle();
    }

    public final void deactivate() {
        this.toggleable.toggle();
    }

    public final void readState(DataInputStream stream) {
    }

    public final void writeState(DataOutputStream stream) {
    }
}
