package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.HG;

/** Listener that toggles the gate at a given position. */
public final class TargetListener implements Listener
{
    private Gate target;

    public TargetListener(Point source)
    {
        // Find the gate at the given position
        for (int i = HG.world.entities.size() - 1; i >= 0; i--)
        {
            Entity t;
            if (((t = (Entity)HG.world.entities.elementAt(i))
                    .getPosition()).equals(source)
                    && t instanceof Gate)
            {
                target = (Gate) t;
            }
        }
        if (target == null)
        {
            // Fails at construction when no gate is at the position, so toggle never sees a null
            // target.
            throw new NullPointerException();
        }
    }

    /**
     * Show and hide both toggle, so a matched pair leaves the gate in its starting state.
     */
    public final void onShow()
    {
        // Toggle the gate
        target.toggle();
    }

    public final void onHide()
    {
        // Toggle the gate
        target.toggle();
    }

    public final void load(DataInputStream in)
    {
    }

    public final void save(DataOutputStream out)
    {
    }
}
