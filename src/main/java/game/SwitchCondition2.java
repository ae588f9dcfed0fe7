package game;

import unnamed.HG;

/**
 * True while the switch at <code>position</code> rests in state 2 or is
 * moving back from it (state 3).  The switch reference is resolved lazily.
 */
public final class SwitchCondition2 implements Condition {

    private Switch  switchRef = null;
    private boolean resolved = false;

    public final boolean isActivated(Point position) {
        if(!this.resolved) {
            // Scans from the end and keeps overwriting, so if several Switches share the position
            // the one with the lowest index wins.
            for(int i = HG.world.entities.size() - 1; i >= 0; --i) {
                Entity e = (Entity)HG.world.entities.elementAt(i);
                if(e.getOrigin().equals(position) && (e instanceof Switch)) {
                    this.switchRef = (Switch)e;
                }
            }
            this.resolved = true;
            if(this.switchRef == null) {
                // A missing switch is a level data error and fails on the first check; resolved is
                // already set, so later calls fail with a NullPointerException.
                throw new RuntimeException();
            }
        }

        Switch sw = switchRef;

        if(sw.state == 2 || sw.state == 3) {
            return true;
        } else {
            return false;
        }
    }
}
