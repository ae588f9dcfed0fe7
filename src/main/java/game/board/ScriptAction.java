/*
 * Action that, when executed, hands its two constructor values to ScriptRunner.run; reset, load
 * and save do nothing, so the values are never written out or read back.
 */
package game.board;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ScriptAction implements Action {
    private int index;

    private int count;

    public ScriptAction(int param, int track) {
        index = param;
        count = track;
    }

    public final void execute() {
       ScriptRunner.run(index, count);
    }

    public final void reset() {
    }

    public final void load(DataInputStream dataInputStream) {
    }

    public final void save(DataOutputStream dataOutputStream) {
    }

}
