/*
 * Keeps named rules that run a list of actions when all their conditions hold at the rule's
 * location. Every constructed rule joins a static registry that find searches and clearAll
 * empties. evaluate is called repeatedly: when the conditions become met it runs actions in order
 * until a Delay, a rule that is not active continues after the delay on later calls, and an active
 * rule releases every action when the conditions stop holding.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.HG;

public final class EventRule {

    private static Vector registry = new Vector<>();  // all registered rules (static)

    private boolean active = false;           // re-evaluated after firing; actions are undone when conditions stop holding
    private boolean satisfied = false;        // true when all conditions met simultaneously
    private String name;
    public final Position location;
    private final Vector conditions = new Vector<>();  // triggering Condition objects
    private final Vector actions = new Vector<>();     // resolved Action objects
    private boolean waiting = false;          // paused on a Delay instruction
    private int actionIndex = 0;              // next action to execute
    private int waitUntil = 0;

    public static EventRule find(String name) {
        // Searches newest first, so a later rule with the same name hides an earlier one.
        for (int i = registry.size() - 1; i >= 0; i--) {
            if (((EventRule) registry.elementAt(i)).name.equals(name)) {
                return (EventRule) registry.elementAt(i);
            }
        }
        return null;
    }

    public static void clearAll() {
        registry.removeAllElements();
    }

    public EventRule(String name, Position location, boolean active) {
        this.name = name;
        this.location = location;
        this.active = active;
        registry.addElement(this);
    }

    public final void addCondition(int conditionType, String paramStr) {
        Condition c = ConditionFactory.create(conditionType, paramStr);
        conditions.addElement(c);
    }

    public final void addAction(int actionType, Position target, String paramStr) {
        Action a = ItemFactory.create(actionType, target, paramStr);
        actions.addElement(a);
    }

    public final boolean evaluate() {
        // A satisfied rule that is not active never re-checks its conditions; the call only
        // continues a pending Delay once gameTime passes waitUntil, stepping past the Delay before
        // running on.
        if (satisfied && !active) {
            if (waiting) {
                EventRule self = this;
                if (HG.gameTime > self.waitUntil) {
                    self.actionIndex++;
                    self.waiting = false;
                    self.runActions();
                }
            }
            return satisfied;
        }
        EventRule self = this;
        int count = self.conditions.size();
        boolean allMet = true;
        // With no conditions allMet stays true, so such a rule counts as met on its first
        // evaluation.
        for (int i = 0; i < count; i++) {
            Condition cond = (Condition) self.conditions.elementAt(i);
            if (!cond.isSatisfied(self.location)) {
                allMet = false;
                break;
            }
        }
        boolean nowSatisfied = allMet;
        if (nowSatisfied != self.satisfied) {
            // Once the conditions stop holding, every action is released and the sequence restarts
            // from the first action next time.
            if (!nowSatisfied) {
                if (!self.active) {
                    return nowSatisfied;
                }
                Encounter.setTarget(self.location);
                int n = self.actions.size();
                for (int i = 0; i < n; i++) {
                    Action act = (Action) self.actions.elementAt(i);
                    act.release();
                }
                self.actionIndex = 0;
                self.waiting = false;
            } else {
                self.runActions();
            }
            satisfied = nowSatisfied;
        }
        return nowSatisfied;
    }

    private void runActions() {
        Encounter.setTarget(location);
        int count = actions.size();
        // Starting at actionIndex skips actions already initialized; a Delay records its own index
        // and stops the loop, so at gameTime 1000 a 300-tick Delay waits until gameTime exceeds
        // 1300.
        for (int i = actionIndex; i < count; i++) {
            Action act = (Action) actions.elementAt(i);
            if (act instanceof Delay) {
                waiting = true;
                waitUntil = HG.gameTime + ((Delay) act).ticks;
                actionIndex = i;
                return;
            }
            act.initialize();
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        // Action states are written in reverse list order and load reads them in that same order,
        // so both must see the same action list.
        out.writeBoolean(satisfied);
        for (int i = actions.size() - 1; i >= 0; i--) {
            ((Action) actions.elementAt(i)).save(out);
        }
    }

    public final void load(DataInputStream in) throws IOException {
        satisfied = in.readBoolean();
        for (int i = actions.size() - 1; i >= 0; i--) {
            ((Action) actions.elementAt(i)).load(in);
        }
    }

    public final void pruneConditions() {
        // Only a rule with zero or one condition is pruned; removing a lone Marker2 leaves no
        // conditions, so the rule then counts as always met.
        if (conditions.size() > 1) {
            return;
        }
        for (int i = conditions.size() - 1; i >= 0; i--) {
            if ((Condition) conditions.elementAt(i) instanceof Marker2) {
                conditions.removeElementAt(i);
            }
        }
    }
}
