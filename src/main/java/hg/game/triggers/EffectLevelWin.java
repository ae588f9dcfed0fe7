package hg.game.triggers;

import hg.game.GameData;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The win flag follows the condition: set on activate, cleared on deactivate. It is not saved.
 */
public class EffectLevelWin implements Effect {
    public final void activate() {
        GameData.levelWon = true;
    }

    public final void deactivate() {
        GameData.levelWon = false;
    }

    public final void readState(DataInputStream stream) {
    }

    public final void writeState(DataOutputStream stream) {
    }
}
