/*
 * Moves a piece one grid cell at a time on a layered tile map in response to direction keys.
 * handleInput and handleTap turn key presses into a queued direction in pendingDir. update, while
 * the piece is idle, classifies the target cell with pickStep, getStepType and checkBlocked and
 * scans the objects on it. It then turns in place, pauses, stalls, or starts a timed move,
 * possibly dragging a pushed Mover along in lockstep. While a move runs, update hands control to
 * the Mover superclass; the drawing methods place and clip the sprite from the shadow's target
 * cell, and facing is the only value written to and read back from a stream.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.MainMidlet;

public class GridMover extends Mover
{
    // Direction requested by input (1-4), 0 when none.
    protected int pendingDir = 0;

    /**
     * Set when a move is halted by an obstacle; handleInput then ignores the held key until it has
     * been held 400 ms or released.
     */
    private boolean turnLocked = false;
    /**
     * Game time at which the locked key was first seen after the halt, or -1 when no wait is
     * running.
     */
    private int holdStart = -1;

    /**
     * Set when the last attempt could not move; it blocks the automatic re-queueing in update
     * until a move starts and clears it.
     */
    protected boolean stalled = false;

    /**
     * The Mover pushed by the current move, or null; update clears and rebuilds it on each
     * attempt, and resolveCollisions and handleTap act on it too.
     */
    private Mover pushTarget = null;

    /**
     * When true, a change of direction is spent as a 100 ms turn in place before any move is
     * tried.
     */
    protected boolean canTurnInstantly = true;
    /**
     * When false, any object whose contactType answer is not 3 halts the move.
     */
    protected boolean canInteract = true;
    /**
     * Gates the trigger activation in onSettle.
     */
    protected boolean canActivate = true;
    /**
     * Lets the piece enter cells that getStepType rates 4, and makes the matching case in
     * checkBlocked pass.
     */
    protected boolean canCross = false;

    // 1 while the tile below keeps the mover going in its facing direction.
    protected int stepState = 0;

    protected boolean finished = false;

    /**
     * Direction of the turn or move in progress, 0 when none; while it is set, presses are ignored
     * and releasing that same key drops the queued direction.
     */
    private int heldDir = 0;

    /**
     * Current direction, used as an index into frameCounts and directionOffsets.
     */
    protected int facing = 0;
    /**
     * When false, input is dropped, update discards any queued direction, and isBusy reports true.
     */
    public boolean enabled = true;

    // Sprite per facing direction.
    private static final int[] frameCounts = {28, 36, 32, 24, 28};

    /**
     * Clip rectangle as it was just before clipToNeighbor narrowed it.
     */
    protected int clipX = 0;
    protected int clipWidth = 0;
    protected int clipY = 0;
    protected int clipHeight = 0;

    public GridMover(int z, int y, int x, int type)
    {
        super(z, y, x, type);
        // New pieces face direction 2, the one key 4 maps to.
        facing = 2;
    }

    public final void handleInput(int key, boolean pressDown)
    {
        if (!enabled) return;

        // An idle piece has no turn or move in progress, so the held direction is forgotten before
        // the checks below.
        if (state == 0) heldDir = 0;

        // During a turn or move started by a key, further presses are ignored; releases still
        // pass.
        if (heldDir != 0 && pressDown) return;

        // Releasing any key ends the wait that follows a halt.
        if (!pressDown)
        {
            turnLocked = false;
            holdStart = -1;
        }

        // After bumping into something, a held key waits 400 ms before it counts again.
        if (pressDown && turnLocked)
        {
            // The first press after a halt only starts the timer; e.g. a key first seen at 5100 ms
            // counts again from 5500 ms.
            if (holdStart == -1)
            {
                holdStart = MainMidlet.gameTime;
                return;
            }

            if (MainMidlet.gameTime - holdStart < 400) return;

            turnLocked = false;
            holdStart = -1;
        }

        int dir = 0;

        // Keys 2, 3, 4 and 5 map to directions 1, 4, 2 and 3; any other key leaves dir at 0 and
        // changes nothing.
        switch (key)
        {
            case 2:
                dir = 1;
                break;
            case 3:
                dir = 4;
                break;
            case 4:
                dir = 2;
                break;
            case 5:
                dir = 3;
                break;
        }

        if (dir != 0)
        {
            // A key whose turnOrder entry equals the held direction is ignored.
            int turnOffset = turnOrder[dir];
            if (heldDir == turnOffset) return;

            // With heldDir set, only a release gets here, since presses returned earlier;
            // releasing the held direction's key drops the queued direction.
            if (heldDir != 0 && heldDir == dir)
            {
                pendingDir = 0;
                return;
            }

            // Otherwise the direction is queued for the next idle update, whether the key went
            // down or up.
            pendingDir = dir;
        }
    }

    public final void handleTap(int key)
    {
        // No cancel while the tile underneath is carrying the piece.
        if (stepState != 0) return;

        // Only a move whose previousState is neither 0 nor 7 can be cancelled.
        if (previousState == 7 || previousState == 0) return;

        int dir = 0;

        switch (key)
        {
            case 2:
                dir = 1;
                break;
            case 3:
                dir = 4;
                break;
            case 4:
                dir = 2;
                break;
            case 5:
                dir = 3;
                break;
        }

        // Only a tap in the facing direction counts; an unmapped key gives 0 and matches only a
        // facing of 0.
        if (facing != dir) return;

        // A short tap in the facing direction cancels a move that has only just started.
        int elapsed = MainMidlet.gameTime - startTime;
        // The move is cancelled when less than a quarter of duration has passed, or when at most
        // one frame has passed and the move is not over; e.g. with duration 200 and frameDelta 40,
        // an elapsed 30 cancels and an elapsed 60 does not.
        if (elapsed >= duration / 4 && (elapsed > MainMidlet.frameDelta || elapsed >= duration)) return;

        reset();

        // The pushed piece is reset as well, so both stop together.
        if (pushTarget != null) pushTarget.reset();
    }

    public void onReset()
    {
    }

    protected final void resolveCollisions()
    {
        // While a pushed piece has not settled, collision handling waits; once it has settled in
        // state 0, this piece is reset instead of running the superclass handling.
        if (pushTarget != null)
        {
            if (!pushTarget.settled) return;
            if (pushTarget.state == 0)
            {
                reset();
                return;
            }
        }

        super.resolveCollisions();
    }

    private Point3 pickStep(Point3 p, int i)
    {
        int[] arrayOfInt = directionOffsets[i];
        Point3 q = new Point3(arrayOfInt);

        // On a cell whose 1792-masked bits are 512, 1280, 1024 or 768, the step drops one layer
        // unless the neighbour along the step has the same value or the queued direction is the
        // one paired with it: 512 with 1, 1280 with 4, 1024 with 2, 768 with 3. The neighbour is
        // read relative to position, not p.
        switch (MainMidlet.levelList.getTile(p) & 1792)
        {
            case 512:
                if ((MainMidlet.levelList.tiles[position.z + q.z][position.y + q.y][position.x + q.x] & 1792) != 512 && pendingDir != 1) q.translate(-1, 0, 0);
                break;
            case 1280:
                if ((MainMidlet.levelList.tiles[position.z + q.z][position.y + q.y][position.x + q.x] & 1792) != 1280 && pendingDir != 4) q.translate(-1, 0, 0);
                break;
            case 1024:
                if ((MainMidlet.levelList.tiles[position.z + q.z][position.y + q.y][position.x + q.x] & 1792) != 1024 && pendingDir != 2) q.translate(-1, 0, 0);
                break;
            case 768:
                if ((MainMidlet.levelList.tiles[position.z + q.z][position.y + q.y][position.x + q.x] & 1792) != 768 && pendingDir != 3) q.translate(-1, 0, 0);
                break;
        }

        return q;
    }

    // Classifies the cell a step leads to; a climb raises the step by one level and yields 2.
    private int getStepType(Point3 step, Point3 target)
    {
        int type = 0;
        int ground = MainMidlet.levelList.getTile(target) & 1792;

        // Masked value 0 and the four paired values give 1, 1536 gives 3, and any value not
        // handled here gives 0.
        switch (ground)
        {
            case 0:
                type = 1;
                break;
            case 512:
            case 768:
            case 1024:
            case 1280:
                type = 1;
                break;
            case 1792:
                // A 1792 cell rates 4 only when the cell under it has 20 in its low seven bits;
                // update then turns 4 into 1 or 0 according to canCross.
                switch (MainMidlet.levelList.getTileAt(target.z - 1, target.y, target.x) & 127)
                {
                    case 20:
                        type = 4;
                        break;
                }
                break;
            case 256:
                // A 256 cell becomes a climb only when a layer exists above it and the cell above
                // has masked value 0 (while MainMidlet.soundOn is true) or a paired value matching
                // the queued direction; otherwise it rates 0.
                if (target.z + 1 < MainMidlet.levelList.layerCount)
                {
                    switch (MainMidlet.levelList.tiles[target.z + 1][target.y][target.x] & 1792)
                    {
                        case 0:
                            if (MainMidlet.soundOn)
                            {
                                type = 2;
                                step.translate(1, 0, 0);
                            }
                            break;
                        case 512:
                            if (pendingDir == 1)
                            {
                                type = 2;
                                step.translate(1, 0, 0);
                            }
                            break;
                        case 1024:
                            if (pendingDir == 2)
                            {
                                type = 2;
                                step.translate(1, 0, 0);
                            }
                            break;
                        case 1280:
                            if (pendingDir == 4)
                            {
                                type = 2;
                                step.translate(1, 0, 0);
                            }
                            break;
                        case 768:
                            if (pendingDir == 3)
                            {
                                type = 2;
                                step.translate(1, 0, 0);
                            }
                            break;
                    }
                }
                break;
            case 1536:
                type = 3;
                break;
        }

        return type;
    }

    /**
     * Probes the cell distance layers below p and returns 0, 1 or 3. It returns 0 when that cell
     * is out of bounds, holds a Blocker answering 1 or 2, has masked value 256, or is a 1792 cell
     * that cannot be crossed. It returns 1 for masked value 0 or any unlisted value. A 1536 cell
     * gives 1 when the cell under it holds such a Blocker, and 3 otherwise.
     */
    private int checkBlocked(Point3 p, int distance)
    {
        Point3 checkPos = new Point3(p);
        checkPos.translate(-distance, 0, 0);

        if (!MainMidlet.levelList.isInBounds(checkPos)) return 0;

        int tile = MainMidlet.levelList.getTile(checkPos);

        if ((tile & 128) != 0)
        {
            int itemIndex = MainMidlet.levelList.indexOfItem(checkPos);
            int count = MainMidlet.levelList.sortedItems.size();

            // The scan starts at indexOfItem and stops at the first item at another position, so
            // it covers only the run of items on checkPos.
            for (int i = itemIndex; i < count; i++)
            {
                MapObject obj = (MapObject) MainMidlet.levelList.sortedItems.elementAt(i);
                if (!checkPos.equals(obj.getPosition())) break;

                // A Wrapper is replaced by its inner object before the Blocker test.
                if (obj instanceof Wrapper) obj = ((Wrapper) obj).inner;

                if (obj instanceof Blocker)
                {
                    Blocker b2 = (Blocker) obj;

                    if (b2 != null)
                    {
                        int action = b2.contactType(this);
                        
                        if (action == 1 || action == 2) return 0;
                    }
                }
            }
        }

        switch (tile & 1792)
        {
            case 0:
                return 1;
            case 256:
                return 0;
            case 1536:
                if (checkPos.z > 0)
                {
                    checkPos.translate(-1, 0, 0);

                    if ((MainMidlet.levelList.getTile(checkPos) & 128) != 0)
                    {
                        int itemIndex = MainMidlet.levelList.indexOfItem(checkPos);
                        int count = MainMidlet.levelList.sortedItems.size();

                        for (int i = itemIndex; i < count; i++)
                        {
                            MapObject obj = (MapObject)MainMidlet.levelList.sortedItems.elementAt(i);
                            // Here, reaching an item at another position ends the probe with 3
                            // rather than only leaving the loop.
                            if (!checkPos.equals(obj.getPosition())) return 3;

                            if (obj instanceof Wrapper) obj = ((Wrapper) obj).inner;

                            if (obj instanceof Blocker)
                            {
                                Blocker b2 = (Blocker)obj;

                                if (b2 != null)
                                {
                                    int action = b2.contactType(this);

                                    if (action == 1 || action == 2) return 1;
                                }
                            }
                        }
                    }

                    return 3;
                }

                return 0;
            
            case 1792:
                if (checkPos.z > 0)
                {
                    checkPos.translate(-1, 0, 0);

                    if ((MainMidlet.levelList.getTile(checkPos) & 127) == 20)
                    {
                        if (canCross) return 1;
                        return 0;
                    }

                    return 0;
                }

                return 0;
        }

        return 1;
    }

    public final void onSettle(Point3 p)
    {
        if (!canActivate) return;

        MarkerSprite m = MainMidlet.levelList.findTriggerAt(p);
        // A trigger that is already animating is skipped, so each one fires once while its
        // animating flag stays set.
        if (m == null || m.animating) return;

        m.animating = true;
        m.animStart = MainMidlet.gameTime;

        Encounter.trigger(m.id, 14);

        // After the encounter is triggered, hintsLeft grows by one.
        MainMidlet.hintsLeft++;
    }

    public void update()
    {
        // The low seven bits of the cell directly below the piece decide whether the floor carries
        // it along.
        int tile = MainMidlet.levelList.getTileAt(position.z - 1, position.y, position.x) & 127;
        
        switch (tile)
        {
            case 105:
            case 21:
                // On floor values 105 and 21, a piece that has not stalled and is idle or unheld
                // re-queues its facing direction, provided the next cell that way is in bounds and
                // its masked value is not 256.
                if (!stalled && (state == 0 || heldDir == 0))
                {
                    Point3 sum;
                    (sum = new Point3(position)).add(new Point3(directionOffsets[facing]));

                    if (MainMidlet.levelList.isInBounds(sum) && (MainMidlet.levelList.getTile(sum) & 1792) != 256) pendingDir = facing;
                }

                stepState = 1;
                break;
            
            default:
                stepState = 0;
                break;
        }

        // While a turn, pause or move runs, the superclass advances it and nothing new starts.
        if (state != 0)
        {
            super.update();
            return;
        }

        if (pendingDir != 0)
        {
            if (!enabled)
            {
                pendingDir = 0;
                return;
            }

            if (state != 0) return;

            // A new attempt starts with no held direction; each branch below that starts a turn or
            // move sets it again.
            heldDir = 0;

            boolean modifyFacing = false;

            if (facing != pendingDir)
            {
                modifyFacing = true;

                // An instant turn spends 100 ms in state 7 with a zero move vector, and startTime
                // is backdated by overrun.
                if (canTurnInstantly)
                {
                    facing = pendingDir;
                    heldDir = pendingDir;

                    pendingDir = 0;
                    
                    state = 7;
                    
                    startTime = MainMidlet.gameTime - overrun;
                    duration = 100;
                    
                    moveVector = new Point3(0, 0, 0);
                    return;
                }
            }

            int extra = 0;
            int type = 0;
            boolean halted = false;

            Point3 step, blocked, target;

            // pickStep may drop the step a layer and getStepType may raise it one; target is
            // rebuilt from position and the adjusted step whenever the type is not 1.
            step = pickStep(position, pendingDir);
            (target = new Point3(position)).add(step);

            if (!MainMidlet.levelList.isInBounds(target)) halted = true;

            if (!halted)
            {
                type = getStepType(step, target);

                if (type != 1)
                {
                    target.set(position);
                    target.add(step);
                }

                // A crossing counts as a plain step only with canCross, otherwise as blocked.
                if (type == 4) type = canCross ? 1 : 0;
            }

            boolean hasPush;
            // hasPush records whether the last attempt was pushing, which the pause check below
            // uses; pushTarget is then rebuilt from scratch.
            hasPush = pushTarget != null;
            pushTarget = null;
            blocked = null;

            if (!halted && (MainMidlet.levelList.getTile(target) & 128) != 0)
            {
                int itemIndex = MainMidlet.levelList.indexOfItem(target);
                int count = MainMidlet.levelList.sortedItems.size();

                for (int i = itemIndex; i < count; i++)
                {
                    MapObject obj = (MapObject) MainMidlet.levelList.sortedItems.elementAt(i);
                    if (!target.equals(obj.getPosition())) break;

                    if (obj instanceof Wrapper) obj = ((Wrapper) obj).inner;

                    if (obj instanceof Blocker)
                    {
                        Blocker b2 = (Blocker) obj;

                        int action = b2.contactType(this);
                        
                        // Objects answering 0 do not interact.
                        if (action == 0) continue;

                        // Contact 1 always halts, and with canInteract false anything but 3 halts;
                        // the object's onContact runs and the scan ends.
                        if (!canInteract && action != 3 || action == 1)
                        {
                            halted = true;
                            b2.onContact(this);
                            break;
                        }

                        // The object can be pushed along if the cell behind it is free.
                        if (action == 2 && b2 instanceof Mover)
                        {
                            pushTarget = (Mover)b2;

                            // A pushed Mover that is busy in any state but 8 or 7 is reset and not
                            // pushed this time.
                            if (pushTarget.isBusy() && pushTarget.state != 8 && pushTarget.state != 7)
                            {
                                pushTarget.reset();
                                pushTarget = null;
                            }
                            else
                            {
                                // The pushed piece's own step is worked out from its cell with the
                                // same queued direction, and its landing cell p4 must be in
                                // bounds.
                                blocked = pickStep(target, pendingDir);

                                Point3 p4 = new Point3(target);
                                p4.add(blocked);

                                if (!MainMidlet.levelList.isInBounds(p4))
                                {
                                    halted = true;
                                }
                                else
                                {
                                    int pushType;
                                    // For a push, a crossing counts as 3 and is allowed, while
                                    // types 0 and 2 halt, so a pushed piece never climbs.
                                    if ((pushType = getStepType(blocked, p4)) == 4) pushType = 3;

                                    if (pushType != 0 && pushType != 2)
                                    {
                                        // Any Blocker at the landing cell that reacts to the
                                        // pushed piece halts the push and gets onContact with the
                                        // pushed piece.
                                        if ((MainMidlet.levelList.getTile(p4) & 128) != 0)
                                        {
                                            itemIndex = MainMidlet.levelList.indexOfItem(p4);

                                            for (int i2 = itemIndex; i2 < count; i2++)
                                            {
                                                MapObject obj2 = (MapObject) MainMidlet.levelList.sortedItems.elementAt(i2);
                                                if (!p4.equals(obj2.getPosition())) break;

                                                if (obj2 instanceof Blocker)
                                                {
                                                    Blocker b3 = (Blocker) obj2;

                                                    if (b3 != null && b3.contactType(b2) != 0)
                                                    {
                                                        halted = true;
                                                        b3.onContact(b2);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        halted = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (halted)
            {
                // A halt still turns the piece to the queued direction, and turnLocked starts the
                // 400 ms wait in handleInput.
                facing = pendingDir;

                pendingDir = 0;
                turnLocked = true;

                stalled = true;
                return;
            }

            // A 3 resolves into a drop, a plain step or a stall. A pushed piece there allows a
            // plain step only if the probe one layer down gives 0. Any other reacting Blocker gets
            // onContact and stops the step, and with no Blocker the probes below choose the drop.
            if (type == 3)
            {
                type = 0;
                boolean allowStep = true;

                if ((MainMidlet.levelList.getTile(target) & 128) != 0)
                {
                    int itemIndex = MainMidlet.levelList.indexOfItem(target);
                    int count = MainMidlet.levelList.sortedItems.size();

                    for (int i = itemIndex; i < count; i++)
                    {
                        MapObject obj = (MapObject) MainMidlet.levelList.sortedItems.elementAt(i);
                        if (!target.equals(obj.getPosition())) break;

                        if (obj instanceof Wrapper) obj = ((Wrapper) obj).inner;

                        if (obj instanceof Blocker)
                        {
                            Blocker b2 = (Blocker)obj;

                            if (b2 == null || b2.contactType(this) == 0) continue;

                            if (b2 != pushTarget)
                            {
                                b2.onContact(this);
                            }
                            else if (checkBlocked(target, 1) == 0)
                            {
                                type = 1;
                            }

                            allowStep = false;
                        }
                    }
                }

                if (allowStep)
                {
                    // If the probe one layer down gives 1, the step drops one layer and runs as
                    // state 3. If it gives 0, a level step goes ahead only when the target itself
                    // probes 1. If it gives 3, a two-layer drop is tried.
                    int result;
                    if ((result = checkBlocked(target, 1)) == 1)
                    {
                        step.translate(-1, 0, 0);

                        type = 2;
                        extra = 1;
                    }
                    else if (result == 0)
                    {
                        if (checkBlocked(target, 0) == 1) type = 1;
                    }
                    else if (checkBlocked(target, 2) == 1)
                    {
                        step.translate(-2, 0, 0);

                        type = 2;
                        extra = 1;
                    }
                }
            }

            if (modifyFacing)
            {
                // Without an instant turn, a turn is still spent before a push or a type 2 step; a
                // plain level step turns and moves at once.
                if (pushTarget != null || type == 2)
                {
                    facing = pendingDir;
                    heldDir = pendingDir;

                    pendingDir = 0;
                    
                    state = 7;
                    
                    startTime = MainMidlet.gameTime - overrun;
                    duration = 100;
                    
                    moveVector = new Point3(0, 0, 0);
                    return;
                }
            }
            else
            {
                int ground;
                // With facing already matched, a 100 ms pause in state 8 comes first when the step
                // descends and previousState is neither 8 nor 7, or when a push starts that was
                // not running on the last attempt, unless the current cell's masked value is one
                // of the four paired values.
                if ((previousState != 8 && previousState != 7 && step.z < 0 || !hasPush && pushTarget != null)
                        && (ground = MainMidlet.levelList.getTile(position) & 1792) != 1280 && ground != 1024 && ground != 768 && ground != 512)
                {
                    facing = pendingDir;
                    heldDir = pendingDir;

                    pendingDir = 0;
                    
                    state = 8;
                    
                    startTime = MainMidlet.gameTime - overrun;
                    duration = 100;
                    
                    moveVector = new Point3(0, 0, 0);
                    return;
                }
            }

            // Only types 1 and 2 move; type 0 turns the piece and stalls it.
            if (type != 1 && type != 2)
            {
                if (type == 0)
                {
                    facing = pendingDir;
                    pendingDir = 0;
                    stalled = true;
                }

                return;
            }

            // Both pieces get their targets, vectors and states before either advances; the pushed
            // piece runs in state 9 with the same startTime and duration.
            setTarget(step);

            if (pushTarget != null) pushTarget.setTarget(blocked);

            moveVector = step;
            state = 1;

            // State 3 marks the drops chosen in the type 3 handling.
            if (extra == 1) state = 3;

            if (pushTarget != null)
            {
                pushTarget.moveVector = blocked;
                pushTarget.state = 9;
            }

            // The direction becomes both held and facing, so handleInput ignores presses until the
            // piece is idle again.
            heldDir = pendingDir;
            facing = heldDir;
            pendingDir = 0;

            startTime = MainMidlet.gameTime - overrun;
            duration = 200;

            if (pushTarget != null)
            {
                pushTarget.startTime = startTime;
                pushTarget.duration = duration;
                pushTarget.advance();
            }

            advance();
            stalled = false;
        }
        else
        {
            // With nothing queued, overrun and previousState are reset to 0, so the next start is
            // not backdated.
            overrun = 0;
            previousState = 0;
        }
    }

    public boolean canMove()
    {
        return true;
    }

    public final boolean isBusy()
    {
        // A disabled piece always reports busy.
        if (enabled) return super.isBusy();
        return true;
    }

    /**
     * While the shadow target is one row or one column from position, saves the current clip and
     * cuts it at the shared edge, 40 pixels past y for rows or 48 past x for columns. A p on one
     * cell keeps what lies past the edge and the other keeps what lies before it. Rows are checked
     * before columns.
     */
    protected final void clipToNeighbor(Graphics g, Point3 p, int x, int y)
    {
        if (shadow.target.y == position.y + 1)
        {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();

            if (p.y == position.y)
                g.setClip(clipX, Math.max(y + 40, clipY), clipWidth, clipHeight);
            else
                g.setClip(clipX, clipY, clipWidth, Math.min(y + 40, clipHeight));
        }

        else if (shadow.target.y == position.y - 1)
        {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();

            if (p.y == shadow.target.y)
                g.setClip(clipX, Math.max(y + 40, clipY), clipWidth, clipHeight);
            else
                g.setClip(clipX, clipY, clipWidth, Math.min(y + 40, clipHeight));
        }
        else if (shadow.target.x == position.x + 1)
        {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();

            if (p.x == position.x)
                g.setClip(Math.max(x + 48, clipX), clipY, clipWidth, clipHeight);
            else
                g.setClip(clipX, clipY, Math.min(x + 48, clipWidth), clipHeight);

        }
        else if (shadow.target.x == position.x - 1)
        {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();

            if (p.x == shadow.target.x)
                g.setClip(Math.max(x + 48, clipX), clipY, clipWidth, clipHeight);
            else
                g.setClip(clipX, clipY, Math.min(x + 48, clipWidth), clipHeight);
        }
    }

    public final void drawAtOffset(Graphics g, int width, int height, Point3 cameraPos)
    {
        // The screen position comes from the shadow target's offset to the camera: 48 pixels per
        // column, 40 per row and 20 up per layer; e.g. one column right and one layer above the
        // camera draws at width + 48, height - 20.
        draw(g, width + (shadow.target.x - cameraPos.x) * 48, height + (shadow.target.y - cameraPos.y) * 40 - (shadow.target.z - cameraPos.z) * 20, shadow.target);
    }

    public void paint(Graphics g, int width, int height, Point3 pos)
    {
        // A moving piece uses the sprite after its facing's idle sprite; a carried piece holds
        // frame 1, and otherwise frames cycle every 100 ms.
        int fc = frameCounts[facing];
        int animIdx = 0;

        if (state != 0)
        {
            fc++;

            if (stepState == 1)
                animIdx = 1;
            else
                animIdx = (MainMidlet.gameTime / 100) % Util.frameCount(fc, 2);
        }
        else if ((MainMidlet.gameTime / 1000) % 5 == 1)
            animIdx = (MainMidlet.gameTime / 100) % Util.frameCount(fc, 2);

        // The sprite is shifted 24 pixels left and moved by the slide and lift offsets.
        Util.drawSprite(g, width - 24 - slideX, height - slideY + lift, fc, animIdx, 33);
    }

    public final void drawMarker(Graphics g, int width, int height)
    {
        // The marker shows on a cell whose low seven bits are 81, while the piece is idle or in
        // state 8 or 7.
        if ((!isBusy() || state == 8 || state == 7) && (MainMidlet.levelList.getTile(position) & 127) == 81) Util.drawSprite(g, width, height, 229, 0, 40);
    }
    public static void drawIndicator(Graphics g, int width, int height)
    {
        // Shown only when setting 9 is non-zero.
        if (MainMidlet.getSetting(9) != 0) Util.drawSprite(g, width, height, 18, 0, 33);
    }
    public void writeState(DataOutputStream dos) throws IOException
    {
        // Only facing is saved, as one byte, and readState reads it back the same way.
        dos.writeByte(facing);
    }

    public void readState(DataInputStream dis) throws IOException
    {
        facing = dis.readByte();
    }

    public final void markFinished()
    {
        finished = true;
    }
}
