/*
 * Sets GameData.goalReached on activate and clears it on deactivate; nothing is saved.
 */
package hg.game.triggers;

import hg.game.GameData;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EffectLevelWin implements Effect {
    public final void activate() {
        GameData.goalReached = true;
    }

    public final void deactivate() {
        GameData.goalReached = false;
    }

    public final void readState(DataInputStream stream) {
    }

    public final void writeState(DataOutputStream stream) {
    }
}
