/*
 * Actions a trigger can run, activate and deactivate, plus writeState and readState, which each
 * implementation keeps in matching order.
 */
package hg.game.triggers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Effect {
    void activate();

    void deactivate();

    void writeState(DataOutputStream stream) throws IOException;

    void readState(DataInputStream stream) throws IOException;
}
