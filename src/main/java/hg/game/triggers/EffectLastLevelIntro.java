/*
 * Scripted intro. The constructor finds the original pig, a Movable at start, and marks it
 * inactive; it also finds the two gates. activate records the start time, registers the effect for
 * ticking, and builds two new pigs plus a push item without adding them. tick then steps through
 * phases 0 to 3 by elapsed time and finally attaches LifeWatch objects. readState skips the
 * animation and builds the end state directly.
 */
package hg.game.triggers;

import hg.game.GameData;
import hg.game.map.Position;
import hg.game.map.Tickable;
import hg.game.objects.MapObject;
import hg.game.objects.Movable;
import hg.game.objects.PushItem;
import hg.game.objects.SpecialFX;
import hg.game.objects.SpecialGate;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EffectLastLevelIntro implements Tickable, Effect {
    private final Position start;
    /**
     * The original pig; it is set to null once removed, which moves phase 1 on to its second step.
     */
    private Movable pig;
    private Movable rightPig;
    private Movable leftPig;
    private Movable pushItem;
    private SpecialGate exitGate;
    private SpecialGate entryGate;
    /**
     * -1 means activate has not run; tick then unregisters the effect.
     */
    private int startTime = -1;
    /**
     * Animation step, 0 to 3, advanced only by tick.
     */
    private int phase = 0;

    public EffectLastLevelIntro(Position start) {
        this.start = start;

        // The Movable on start becomes the inactive original pig. Gates of mode 0 are the entry and
        // all others the exit; with duplicates the lowest index wins.
        for (int i = GameData.map.objects.size() - 1; i >= 0; --i) {
            MapObject object;
            if ((object = (MapObject) GameData.map.objects.elementAt(i)) instanceof Movable && ((Movable) object).position.equals(start)) {
                pig = (Movable) object;
                pig.active = false;
            } else if (object instanceof SpecialGate) {
                if (((SpecialGate) object).mode == 0) {
                    entryGate = (SpecialGate) object;
                } else {
                    exitGate = (SpecialGate) object;
                }
            }
        }

    }

    /**
     * The new pigs and the push item are built inactive and not yet added; tick adds them later.
     */
    public final void activate() {
        this.startTime = GameData.time;
        GameData.map.addPending(this);
        this.leftPig = new Movable(this.start, 20);
        Position position;
        (position = new Position(this.start)).addOffset(1, 0, 0);
        this.rightPig = new Movable(position, 21);
        this.leftPig.active = false;
        this.rightPig.active = false;
        this.pushItem = new PushItem(position.layer - 1, position.row, position.column, 23);
        this.pushItem.active = false;
    }

    public final void deactivate() {
    }

    public final void writeState(DataOutputStream stream) {
    }

    /**
     * Places the pigs at start offset by the same steps the phase 2 moves use, then adds the pigs
     * and the watches without playing the intro.
     */
    public final void readState(DataInputStream stream) {
        Position position;
        (position = new Position(this.start)).addOffset(0, 0, -1);
        this.leftPig = new Movable(position, 20);
        (position = new Position(this.start)).addOffset(0, 0, 1);
        this.rightPig = new Movable(position, 21);
        this.leftPig.active = false;
        this.rightPig.active = false;
        GameData.map.addPending(this.leftPig);
        GameData.map.addPending(this.rightPig);
        if (this.pig != null) {
            this.pig.removeFromMap();
        }

        this.addLifeWatches();
    }

    public final void tick() {
        if (this.startTime == -1) {
            GameData.map.removePending(this);
            return;
        }

        SpecialFX fx;
        switch (this.phase) {
            case 0:
                // 100 ms after activation, an effect is queued at each new pig's position, though
                // neither pig is on the map yet.
                if (GameData.time - this.startTime >= 100) {
                    fx = new SpecialFX(this.leftPig.position, 226, 500, 3);
                    GameData.map.addPending(fx);
                    fx = new SpecialFX(this.rightPig.position, 226, 500, 3);
                    GameData.map.addPending(fx);
                    this.phase = 1;
                    return;
                }
                break;
            case 1:
                // Once 200 ms have passed, phase 1 takes two ticks: the first removes the original
                // pig and starts the push item, and the next adds the new pigs. If no original pig
                // was found, the push item is never added.
                if (GameData.time - this.startTime - 100 >= 100) {
                    if (this.pig != null) {
                        this.pig.removeFromMap();
                        this.pig = null;
                        GameData.map.addPending(this.pushItem);
                        this.pushItem.startMove(new Position(0, 1, -1), 750);
                        return;
                    }

                    GameData.map.addPending(this.leftPig);
                    GameData.map.addPending(this.rightPig);
                    this.phase = 2;
                    return;
                }
                break;
            case 2:
                // 1000 ms after activation the pigs move one step apart over 500 ms.
                if (GameData.time - this.startTime - 100 - 100 >= 800) {
                    this.leftPig.startMove(new Position(0, 0, -1), 500);
                    this.rightPig.startMove(new Position(0, 0, 1), 500);
                    this.phase = 3;
                    return;
                }
                break;
            case 3:
                // Runs on the tick after phase 3 begins, and unregisters the effect so the watches
                // are added once.
                GameData.map.removePending(this);
                this.addLifeWatches();
        }

    }

    private void addLifeWatches() {
        // Pairs the right pig with the mode 0 gate and the left pig with the other gate; a gate is
        // null if the map has none.
        LifeWatch rightWatch = new LifeWatch(this.entryGate, this.rightPig);
        LifeWatch leftWatch = new LifeWatch(this.exitGate, this.leftPig);
        GameData.map.addPending(rightWatch);
        GameData.map.addPending(leftWatch);
    }
}
