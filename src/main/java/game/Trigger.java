package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.HG;

/**
 * Event script: an ordered list of conditions and an ordered list of actions,
 * attached to the position <code>owner</code>.  When every condition holds,
 * the actions run in order.  A trigger created with <code>suspended</code>
 * set also reacts when its conditions stop holding, by cancelling its actions.
 *
 * Actions may be {@link FixedDelay} markers, which pause the sequence for the
 * given number of ticks before later actions run.
 */
public final class Trigger {

    /**
     * Every Trigger built is added here and stays until clearAll, so names from earlier levels are
     * found until it is called.
     */
    private static Vector all = new Vector();

    public static Trigger findByName(String name) {
        for(int i = all.size() - 1; i >= 0; --i) {
            if(((Trigger)all.elementAt(i)).name.equals(name)) {
                return (Trigger) all.elementAt(i);
            }
        }
        return null;
    }

    public static void clearAll() {
        all.removeAllElements();
    }

    public final Point owner;
    private final Vector conditions = new Vector();
    private final Vector actions = new Vector();

    private boolean waiting = false;
    private int actionIndex = 0;
    private int waitUntil = 0;

    private boolean suspended = false;
    private boolean satisfied = false;

    private String name;

    public Trigger(String name, Point owner, boolean suspended) {
        this.name = name;
        this.owner = owner;
        this.suspended = suspended;
        all.addElement(this);
    }

    public final void addCondition(int type, String value) {
        Condition c = ConditionFactory.create(type, value);
        this.conditions.addElement(c);
    }

    public final void addAction(int opcode, Point position, String args) {
        Listener c = ComponentFactory.create(opcode, position, args);
        this.actions.addElement(c);
    }

    /** @return whether the trigger's conditions currently hold */
    public final boolean update() {
        // Conditions are checked until the trigger holds; a suspended trigger keeps checking so it
        // can notice when they stop holding.
        if(!satisfied || suspended) {
            boolean met = true;

            for (int i = 0, n = conditions.size(); i < n; ++i) {
                Condition c = (Condition)conditions.elementAt(i);
                if(!c.isActivated(this.owner)) {
                    met = false;
                    break;
                }
            }

            if(met != satisfied) {
                // Condition toggled: run actions once on the false → true flip.
                if(met) {
                    runActions();
                }
                else {
                    if(suspended) {
                        Dialog.open(owner);
                        for (int i = 0, n = actions.size(); i < n; ++i) {
                            ((Listener)this.actions.elementAt(i)).cancel();
                        }
                        actionIndex = 0;
                        waiting = false;
                    } else {
                        // A trigger without suspended never records false, so satisfied stays as
                        // it was.
                        return met;
                    }
                }
                satisfied = met;
            }

            if(satisfied && waiting && HG.tick > this.waitUntil) {
                ++actionIndex;
                waiting = false;
                runActions();
            }

            return met;
        } else {
            if(waiting) {
                if(HG.tick > this.waitUntil) {
                    // Moves past the FixedDelay that caused the wait, so runActions continues with
                    // the action after it.
                    ++actionIndex;
                    waiting = false;
                    runActions();
                }
            }

            return satisfied;
        }
    }

    private void runActions() {
        Dialog.open(this.owner);
        int size = actions.size();
        // Starts from actionIndex, which a cancel resets, so running again after a cancel starts at
        // the first action.
        for(int index = actionIndex; index < size; ++index) {
            Listener action = (Listener)actions.elementAt(index);
            if(action instanceof FixedDelay) {
                waiting = true;
                waitUntil = HG.tick + ((FixedDelay)action).delay;
                this.actionIndex = index;
                return;
            } else {
                action.fire();
            }
        }
    }

    public final void writeState(DataOutputStream out) throws IOException {
        // Only satisfied and the actions are stored; wait progress and actionIndex are not, and
        // readState must read actions in the same reverse order.
        out.writeBoolean(satisfied);
        for(int j = this.actions.size() - 1; j >= 0; --j) {
            ((Listener)actions.elementAt(j)).save(out);
        }
    }

    public final void readState(DataInputStream in) throws IOException {
        satisfied = in.readBoolean();
        for(int j = this.actions.size() - 1; j >= 0; --j) {
            ((Listener)actions.elementAt(j)).load(in);
        }
    }

    public final void pruneConditions() {
        // Only a trigger with at most one condition loses its PassCondition, which leaves it with
        // no conditions so it holds every check.
        if(this.conditions.size() > 1) {
            return;
        }
        for(int i = this.conditions.size() - 1; i >= 0; --i) {
            Condition c = (Condition)this.conditions.elementAt(i);
            if(c instanceof PassCondition) {
                this.conditions.removeElementAt(i);
            }
        }
    }
}
