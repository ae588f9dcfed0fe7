/*
 * Moves a map object along a looping list of waypoints one grid step at a time, carrying the stack
 * of movers resting on it. Each update either continues a step in progress through advance(),
 * copying slide and lift to the carried movers, or starts the next step. After each waypoint is
 * reached it first waits waitDuration. Marker points with layer -1 and -2 make a direct jump to
 * the next waypoint or stop the path. Carried movers are gathered just before a move and released
 * on arrival or when stopped; carried GridMovers are disabled meanwhile.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.HG;

public final class PathMover extends Mover
{

    /**
     * Every constructed PathMover is added here in the constructor; only clearAll empties it, and
     * findByStart searches it.
     */
    private static final Vector instances = new Vector();


    /**
     * Movers carried during the current move; each gets the same target, landing, lift and slide
     * as this one.
     */
    private final Vector followers;
    private boolean running;
    private final Vector waypoints;
    /**
     * Index of the waypoint being headed to; it wraps to 0 after the last, and save stores it
     * together with running.
     */
    private int waypointIndex;
    /**
     * HG.gameTime when the current waypoint was reached; a new step waits until waitDuration has
     * passed since then.
     */
    private int lastMoveTick;


    /**
     * Length of one grid step in HG.gameTime units, 200 by default; waitDuration, 1000 by default,
     * is the pause after each reached waypoint.
     */
    public int moveDuration;
    public int waitDuration;


    /**
     * Returns the most recently registered mover whose first waypoint equals start, or null.
     */
    public static PathMover findByStart(Point3 start)
    {
        for (int i = instances.size() - 1; i >= 0; --i)
        {
            PathMover mover = (PathMover) instances.elementAt(i);

            if (start.equals(mover.waypoints.elementAt(0))) {
                return mover;
            }
        }

        return null;
    }


    public static void clearAll() {
        instances.removeAllElements();
    }


    /**
     * The start position always becomes waypoint 0, which is what findByStart matches on.
     */
    public PathMover(Point3 start, boolean running, int spriteId)
    {
        super(start, spriteId);

        followers = new Vector();
        waypoints = new Vector();
        waypointIndex = 0;
        lastMoveTick = 0;
        moveDuration = 200;
        waitDuration = 1000;

        addWaypoint(start);
        this.running = running;

        instances.addElement(this);
        priority = 1;

        locked = true;
        instant = false;
    }


    /**
     * Removal is queued by position rather than by this object.
     */
    public final void removeSelf() {
        HG.levelList.queueRemove(position);
    }


    /**
     * Encounter.refresh runs only when switching on.
     */
    public final void toggleRunning()
    {
        if (running) {
            running = false;
            return;
        }
        running = true;
        Encounter.refresh();
    }


    /**
     * Returns 1 when stopped, between steps (state 0) or for a mover being carried; otherwise 0
     * while a step is underway.
     */
    public final int getPassability(MapObject moving)
    {
        if (!running) {
            return 1;
        }

        if (state == 0) {
            return 1;
        }

        if (followers.contains(moving)) {
            return 1;
        }

        return 0;
    }


    public final void addWaypoint(Point3 position) {
        waypoints.addElement(position);
    }


    /**
     * After the wait at the previous waypoint, the marker makes update move straight to wait as a
     * single move of the full difference rather than unit steps.
     */
    public final void addPauseWaypoint(Point3 wait)
    {
        Point3 marker =new Point3(-1, -1, -1);
        waypoints.addElement(marker);

        waypoints.addElement(wait);
    }


    /**
     * After dest is reached and the wait passes, the marker turns running off and the index moves
     * past it, so a restart heads to the following waypoint.
     */
    public final void addStopWaypoint(Point3 dest)
    {
        Point3 marker = new Point3(-2, -2, -2);
        waypoints.addElement(dest);

        waypoints.addElement(marker);
    }


    /**
     * Each carried mover is set to state 1 before its own land call.
     */
    public final void land()
    {
        super.land();
        int i;


        for (i = followers.size() - 1; i >= 0; --i)
        {
            Mover follower;
            (follower = ((Mover) followers.elementAt(i))).state = 1;
            follower.land();
        }
    }


    /**
     * Every carried mover gets the same direction so all move in step.
     */
    public final void setTarget(Point3 direction)
    {
        super.setTarget(direction);
        int i;


        for (i = followers.size() - 1; i >= 0; --i) {
            ((Mover) followers.elementAt(i)).setTarget(direction);
        }
    }


    public final void update()
    {

        // A step is in progress: advance it and copy slide and lift so carried movers are drawn
        // moving with this one.
        if (state != 0) {
            advance();


            for (int i = followers.size() - 1; i >= 0; --i)
            {
                Mover follower;
                (follower = (Mover) followers.elementAt(i)).lift = lift;
                follower.slideY = slideY;
                follower.slideX = slideX;
            }
            return;
        }

        if (running) {
            Point3 next;

            // On reaching the waypoint the index advances with wrap (e.g. 3 of 4 waypoints goes to
            // 0), the wait starts and the carried movers are released.
            if ((next = ((Point3) waypoints.elementAt(waypointIndex))).equals(position))
            {

                int size = waypoints.size();
                int idx;

                if ((idx = waypointIndex + 1) >= size) {
                    idx -= size;
                }

                waypointIndex = idx;
                next = (Point3) waypoints.elementAt(idx);

                lastMoveTick = HG.gameTime;
                releaseFollowers();
            }


            // Steps between arrivals start at once, since lastMoveTick is only updated on arrival.
            if (HG.gameTime - lastMoveTick >= waitDuration)
            {

                // A -1 marker jumps straight to the waypoint after it in one short move.
                if (next.layer == -1) {


                    int size = waypoints.size();
                    int idx;

                    if ((idx = waypointIndex + 1) >= size) {
                        idx -= size;
                    }

                    waypointIndex = idx;
                    Point3 dest = (Point3) waypoints.elementAt(idx);

                    gatherFollowers();
                    // The vector is the whole difference to dest, possibly several cells, and the
                    // move lasts 33 units.
                    moveVector = new Point3(dest);
                    moveVector.subtract(position);

                    state = 1;
                    setTarget(moveVector);

                    startTime = HG.gameTime;
                    duration = 33;

                    advance();


                    for (int i = followers.size() - 1; i >= 0; --i)
                    {
                        Mover follower;
                        (follower = ((Mover) followers.elementAt(i))).lift = lift;
                        follower.slideY = slideY;
                        follower.slideX = slideX;
                    }

                // A -2 marker stops the mover.
                } else if (next.layer == -2) {
                    // Skipping the marker means a restart heads to the waypoint after it, wrapping
                    // to 0.
                    running = false;
                    int idx;

                    if ((idx = waypointIndex + 1) >= waypoints.size()) {
                        idx = 0;
                    }

                    waypointIndex = idx;

                } else {

                    gatherFollowers();
                    Point3 delta =new Point3(next);
                    delta.subtract(position);
                    moveVector.set(0, 0, 0);

                    state = 1;


                    // One unit step per move, resolving column first, then row, then layer; e.g. a
                    // difference of layer +1 and row -2 gives a step of row -1.
                    if (delta.column < 0) {

                        moveVector.set(0, 0, -1);

                    } else if (delta.column > 0) {

                        moveVector.set(0, 0, 1);

                    } else if (delta.row < 0) {

                        moveVector.set(0, -1, 0);

                    } else if (delta.row > 0) {

                        moveVector.set(0, 1, 0);

                    } else if (delta.layer < 0) {
                        moveVector.set(-1, 0, 0);

                    } else if (delta.layer > 0) {
                        moveVector.set(1, 0, 0);
                    } else {
                        state = 0;
                    }

                    if (state != 0) {
                        setTarget(moveVector);

                        // The start is backdated by the inherited overrun, which is reset to 0
                        // whenever the path is stopped.
                        startTime = HG.gameTime - overrun;
                        duration = moveDuration;

                        advance();


                        for (int i = followers.size() - 1; i >= 0; --i)
                        {
                            Mover follower;
                            (follower = ((Mover) followers.elementAt(i))).lift = lift;
                            follower.slideY = slideY;
                            follower.slideX = slideX;
                        }
                    }
                }
            }
        } else {
            // When stopped, any carried movers are released.
            if (followers.size() > 0) {
                releaseFollowers();
            }
            overrun = 0;
        }
    }


    /**
     * Duplicates are ignored; a GridMover is disabled until releaseFollowers enables it again.
     */
    public final void addFollower(Mover follower)
    {
        if (followers.contains(follower)) {
            return;
        }

        followers.addElement(follower);

        if (follower instanceof GridMover) {
            ((GridMover) follower).enabled = false;
        }
    }


    /**
     * Builds the carried stack only if it is empty: climbing one layer at a time while the tile
     * has bit 128 set, it adds movers at that cell in state 0, 7 or 8, or held in a Wrapper there,
     * and stops at the first layer that adds none.
     */
    private void gatherFollowers()
    {
        if (followers.size() > 0) {
            return;
        }

        Point3 current = new Point3(position);
        int itemCount = HG.levelList.sortedItems.size();
        int layer = position.layer + 1;


        while (layer < HG.levelList.layerCount)
        {
            current.offset(1, 0, 0);

            if ((HG.levelList.getTile(current) & 128) == 0) {
                break;
            }

            boolean found = false;


            // The scan starts at indexOfItem and stops at the first item not at current, so only
            // the consecutive run at that cell is read.
            for (int idx = HG.levelList.indexOfItem(current); idx < itemCount; ++idx)
            {
                MapObject blocker = (MapObject) HG.levelList.sortedItems.elementAt(idx);

                if (!current.equals(blocker.getPosition())) {
                	break;
                }

                boolean unwrapped = false;


                if (blocker instanceof Wrapper)
                {
                    // A wrapped mover not at this cell is reset and skipped unless it is a Monster
                    // in state 6; one that is taken is added whatever its state.
                    if (!((Mover) (blocker = ((Wrapper) blocker).wrapped)).position.equals(current) &&
                        (!(blocker instanceof Monster) || ((Monster) blocker).state != 6))
                    {

                        ((Mover) blocker).reset();
                        continue;
                    }

                    unwrapped = true;
                }

                if (blocker instanceof Mover)
                {
                    if (!followers.contains(blocker) && (unwrapped || ((Mover) blocker).state == 0 ||
                        ((Mover) blocker).state == 8 || ((Mover) blocker).state == 7))
                    {
                        followers.addElement(blocker);
                        found = true;

                        if (blocker instanceof GridMover) {
                            ((GridMover) blocker).enabled = false;
                        }
                    }
                }
            }

            if (!found) {
                break;
            }

            ++layer;
        }
    }


    /**
     * Iterates from the end so each removal leaves unvisited indices unchanged.
     */
    private void releaseFollowers()
    {
        for (int i = followers.size() - 1; i >= 0; --i)
        {
            Mover follower;

            if ((follower = ((Mover) followers.elementAt(i))) instanceof GridMover) {
                ((GridMover) follower).enabled = true;
            }

            followers.removeElementAt(i);
        }
    }


    /**
     * Only running and the waypoint index are stored, the index as one byte; load reads the same
     * two fields in the same order.
     */
    public final void save(DataOutputStream out) throws IOException
    {
        out.writeBoolean(running);
        out.writeByte(waypointIndex);
    }


    public final void load(DataInputStream in) throws IOException
    {
        running = in.readBoolean();
        waypointIndex = in.readByte();
    }
}
