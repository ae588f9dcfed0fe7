package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.HG;

/**
 * listener that triggers a slide transition to a target screen position.
 */
public final class ScreenSwitch implements Listener {

    /** guards against double-activation. */
    private boolean activated = false;

    /** target screen position to slide to. */
    private Point target;

    /** parsed transition parameters. */
    private int[] params;

    /**
     * creates a screen switch, parsing up to three '|'-separated transition params.
     */
    public ScreenSwitch(Point target, String params) {
        this.target = new Point(target);
        this.params = new int[3];
        int currentIdx = 0;
        for (int i = 0; i < this.params.length; i++) {
            int p;
            // 124 is the '|' separator. A string with fewer than three fields leaves the rest of
            // params at 0; text after a third '|' is ignored.
            if ((p = params.indexOf(124, currentIdx)) == -1) {
                // Last field runs to the end of the string; an empty or non-numeric field throws
                // NumberFormatException out of the constructor.
                this.params[i] = Integer.parseInt(params.substring(currentIdx));
                return;
            }
            this.params[i] = Integer.parseInt(params.substring(currentIdx, p));
            currentIdx = p + 1;
        }
    }

    /** creates a slide transition to the target screen. */
    public final void activate() {
        // Fires once per instance; the flag is never cleared or saved, so later activations do
        // nothing.
        if (!this.activated) {
            this.activated = true;
            SlideTween transition = new SlideTween(HG.screen, this.target, this.params);
            // Keeps the original start time when chaining onto a running slide, so the timing does
            // not restart mid-transition.
            if (!(HG.screen instanceof SlideTween)) {
                HG.transitionStart = HG.now;
            }
            HG.screen = transition;
        }
    }

    public final void deactivate() {
        // intentional no-op
    }

    public final void load(DataInputStream in) {
        // intentional no-op
    }

    public final void save(DataOutputStream out) {
        // intentional no-op
    }
}
