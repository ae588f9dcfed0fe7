package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.HG;

/**
 * An invisible zone that starts a {@link TweenSprite} when activated.
 *
 * <p><b>Parameter string:</b>
 * up to three {@code '|'}-separated integers, stored in the params array
 * and passed to the new {@link TweenSprite} constructor.
 *
 * <p><b>Activation rules:</b>
 * <ul>
 *   <li>The trigger fires <em>at most once</em> (enforced by {@link #started}).</li>
 *   <li>On activation, the current screen is wrapped in a new
 *     {@link TweenSprite} and installed as {@link HG#screen}.
 *     {@link HG#screenStart} is set to the current time if the current
 *     screen is not already a {@link TweenSprite}.</li>
 * </ul>
 *
 * @see TweenSprite
 * @see Stateful
 */
public final class StateTrigger implements Stateful {

    /** Map coordinate passed to the new {@link TweenSprite}. */
    private Coord target;

    /** Three integers parsed from the parameter string. */
    private int[] params;

    /** {@code true} after this trigger has fired. */
    private boolean started = false;

    /**
     * Constructs a {@code StateTrigger} from a map coordinate and a
     * parameter string.
     *
     * @param position
     *      the map cell
     * @param U
     *      the {@code '|'}-separated parameter string
     */
    public StateTrigger(Coord position, String U) {
        target = new Coord(position);
        params = new int[3];
        int i = 0;
        // Parses at most three fields. With fewer, the remaining entries stay 0 ("5|7" gives {5,
        // 7, 0}), and anything after the third field is ignored ("1|2|3|4" gives {1, 2, 3}). A
        // non-numeric field throws NumberFormatException.
        for (int y = 0; y < params.length; y++) {
            int p = U.indexOf('|', i);
            if (p == -1) {
                params[y] = Integer.parseInt(U.substring(i));
                break;
            }
            params[y] = Integer.parseInt(U.substring(i, p));
            i = p + 1;
        }
    }

    /**
     * Starts the {@link TweenSprite} the first time it is called.
     */
    public final void activate() {
        if(!started)
        {
            // Set before the tween is built, so later calls never fire again.
            started = true;
            TweenSprite newScreen = new TweenSprite(HG.screen, target, params);
            // Checked before HG.screen is replaced. When a tween is already running its start time
            // is kept, so nested tweens share one screenStart.
            if (!(HG.screen instanceof TweenSprite))
                HG.screenStart = HG.time;
            HG.screen = newScreen;
        }
    }

    // ------------------------------------------------------------------
    // Stateful
    // ------------------------------------------------------------------

    /**
     * No-op.
     */
    public final void deactivate() {

    }

    /**
     * No-op - nothing is persisted; the fired flag is not saved.
     *
     * @param input
     *            (ignored)
     */
    public final void readState(DataInputStream input) {

    }

    /**
     * No-op - see {@link #readState(DataInputStream)}.
     *
     * @param output
     *            (ignored)
     */
    public final void writeState(DataOutputStream output) {

    }
}
