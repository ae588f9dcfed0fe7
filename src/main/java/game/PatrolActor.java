/*
 * Runs a platform actor that walks a looping list of waypoints, carrying whatever actors are
 * stacked on top of it. tick works as a small state machine. While a move is underway, it advances
 * the move and copies the platform's draw offsets to each carried actor. At rest, it waits
 * pauseTime after reaching a waypoint, then collects the stack above and starts the next step.
 * Marker entries in the waypoint list turn the next leg into one jump or halt the patrol, and
 * every instance joins a static registry until clearRegistry empties it.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.HG;

/**
 * A platform which moves along a list of waypoints, carrying the actors
 * stacked on top of it.
 */
public final class PatrolActor extends Actor {

    private final static Vector registry = new Vector();
    private final Vector children = new Vector();
    private boolean running = false; // true while following the waypoints
    private final Vector waypoints = new Vector(); // Coords; pause and stop
    // markers have z of -1 and -2
    private int waypointIndex = 0;
    private int waitStart = 0;
    public int moveDelay = 200; // time per tile move
    public int pauseTime = 1000;

    /**
     * Matches only each actor's first waypoint, its construction position, and scans newest first,
     * so the latest registered actor there is returned.
     */
    public static PatrolActor findByWaypoint(final Coord where) {
        for (int i = registry.size() - 1; i >= 0; --i) {
            final PatrolActor result;
            if (where.equals((result = (PatrolActor) registry.
                    elementAt(i)).waypoints.elementAt(0))) {
                return result;
            }
        }
        return null;
    }

    public static void clearRegistry() {
        registry.removeAllElements();
    }

    public PatrolActor(final Coord where, final boolean isRunning, final int eid) {
        super(where, eid);
        addWaypoint(where);
        running = isRunning;
        registry.addElement(this);
        moveType = 1;
        obstacle = true;
        pushable = false;
    }

    public final void invalidate() {
        HG.map.invalidate(position);
    }

    public final void toggleRunning() {
        if (running) {
            // stop moving
            running = false;

        } else {
            running = true;
            Sfx.click();
        }
    }

    /**
     * The platform blocks others only while running and mid-move, and even then lets its carried
     * actors pass.
     */
    public final int checkPassable(final Occupant mo) {
        if (!running) {
            return 1;

        } else if (state == 0) {
            // not moving
            return 1;

        } else if (children.contains(mo)) {
            // let children pass
            return 1;

        } else {
            return 0;
        }
    }

    public final void addWaypoint(final Coord where) {
        waypoints.addElement(where);
    }

    /**
     * The -1 marker precedes the waypoint, so after the wait the platform covers the whole
     * distance to this waypoint in one move instead of tile steps.
     */
    public final void addPauseWaypoint(final Coord where) {
        final Coord marker;
        waypoints.addElement((marker = new Coord(-1, -1, -1)));
        waypoints.addElement(where);
    }

    /**
     * The -2 marker follows the waypoint, so the patrol halts after reaching this spot and waiting
     * pauseTime.
     */
    public final void addStopWaypoint(final Coord where) {
        final Coord marker;
        waypoints.addElement(where);
        waypoints.addElement((marker = new Coord(-2, -2, -2)));
    }

    public final void activate() {
        super.activate();
        for (int i = children.size() - 1; i >= 0; --i) {
            final Actor entered;
            (entered = (Actor) children.elementAt(i)).state = 1;
            entered.activate();
        }
    }

    public final void setPosition(final Coord to) {
        super.setPosition(to);
        for (int i = children.size() - 1; i >= 0; --i) {
            ((Actor) children.elementAt(i)).setPosition(to);
        }
    }

    public final void tick() {
        if (state != 0) {
            // advance moves
            advanceMove();
            for (int i = children.size() - 1; i >= 0; --i) {
                final Actor child;
                (child = (Actor) children.elementAt(i)).offsetZ = offsetZ;
                child.offsetY = offsetY;
                child.offsetX = offsetX;
            }
            return;
        }

        if (running) {
            // Each arrival at the current waypoint advances the index, wrapping to 0, restarts the
            // wait and drops the carried actors.
            if (getWaypoint(waypointIndex).equals(position)) {
                if (++waypointIndex >= waypoints.size()) {
                    waypointIndex -= waypoints.size();
                }
                waitStart = HG.gameTime;
                releaseChildren();
            }

            Coord destC;
            // The wait follows every waypoint reached. waitStart is not reset between steps, so
            // later steps toward the same waypoint start without pause.
            if (HG.gameTime - waitStart >= pauseTime) {
                Actor child;

                if ((destC = getWaypoint(waypointIndex)).z == -1) {
                    // end pause
                    if (++waypointIndex >= waypoints.size()) {
                        waypointIndex -= waypoints.size();
                    }
                    destC = getWaypoint(waypointIndex);
                    // jump to this waypoint
                    collectChildren();
                    // The move here spans the full difference to the next waypoint and lasts 40
                    // instead of moveDelay.
                    moveDelta = new Coord(destC);
                    moveDelta.subtract(position);
                    state = 1;
                    setPosition(moveDelta);
                    moveStart = HG.gameTime;
                    moveDuration = 40;
                    advanceMove();
                    for (int i = children.size() - 1; i >= 0; --i) {
                        child = (Actor) children.elementAt(i);
                        child.offsetZ = offsetZ;
                        child.offsetY = offsetY;
                        child.offsetX = offsetX;
                    }

                } else if (destC.z == -2) {
                    // halt the patrol at this waypoint
                    running = false;
                    // The halt leaves the index past the marker, so toggleRunning resumes toward
                    // the following waypoint.
                    if (++waypointIndex >= waypoints.size()) {
                        waypointIndex = 0; // restart the patrol
                    }

                } else { // a waypoint
                    // ready to move
                    collectChildren();

                    destC = new Coord(getWaypoint(waypointIndex));
                    destC.subtract(position);
                    moveDelta.set(0, 0, 0);

                    state = 1;
                    // One axis moves per step, x first, then y, then z, so going from (0, 0, 0) to
                    // (2, 1, 0) takes x, x, then y. The x step goes in the last argument of set
                    // and the z step in the first.
                    if (destC.x < 0) { // move left
                        moveDelta.set(0, 0, -1);

                    } else if (destC.x > 0) { // move right
                        moveDelta.set(0, 0, 1);

                    } else if (destC.y < 0) {
                        moveDelta.set(0, -1, 0);

                    } else if (destC.y > 0) {
                        moveDelta.set(0, 1, 0);

                    } else if (destC.z < 0) {
                        moveDelta.set(-1, 0, 0);

                    } else if (destC.z > 0) {
                        moveDelta.set(1, 0, 0);

                    } else {
                        state = 0;
                    }

                    if (state != 0) {
                        setPosition(moveDelta);
                        moveStart = HG.gameTime - moveLag;
                        moveDuration = moveDelay;
                        advanceMove();

                        for (int i = children.size() - 1; i >= 0; --i) {
                            child = (Actor) children.elementAt(i);
                            child.offsetZ = offsetZ;
                            child.offsetY = offsetY;
                            child.offsetX = offsetX;
                        }
                    } // end if moving
                } // end if not stopped or paused
            } // end if in time

        } else {
            // Once stopped, any carried actors are released and moveLag is cleared.
            if (children.size() > 0) {
                // time to release
                releaseChildren();
            }
            moveLag = 0;
        }
    }

    private Coord getWaypoint(final int i) {
        return (Coord) waypoints.elementAt(i);
    }

    /**
     * Add a mover to the children array.
     */
    public final void addChild(final Actor ao) {
        if (!children.contains(ao)) {
            children.addElement(ao);
            if (ao instanceof MapObject) {
                ((MapObject) ao).selectable = false;
            }
        }
    }

    /**
     * Collect the actors stacked on top of the patrol actor, tile by tile
     * upwards, until a tile has none.
     */
    private void collectChildren() {
        // Actors collected earlier stay until releaseChildren, so calling again before a release
        // changes nothing.
        if (children.size() > 0) {
            // already collected
            return;
        }
        final Coord pC = new Coord(position);
        final int lim = HG.map.occupants.size();
        for (int n = position.z + 1; n < HG.map.depth; ++n) {
            // Each pass advances pC with translate(1, 0, 0) while n counts levels above the
            // platform. The scan stops at the first level whose flags lack bit 0x80 or which
            // yields no qualifying actor, so only an unbroken stack is carried.
            pC.translate(1, 0, 0);
            if ((HG.map.getTileFlags(pC) & 0x80) == 0) {
                return;
            }

            boolean doEnter = false;

            // Occupants of one tile are contiguous in HG.map.occupants from firstOccupantIndex on,
            // so the first entry at another coordinate ends the tile.
            for (int i = HG.map.firstOccupantIndex(pC); i < lim; ++i) {
                Occupant ao;
                if (!pC.equals((ao = (Occupant) HG.map.occupants.
                        elementAt(i)).getCoord())) {
                    // no more occupants
                    break;
                }

                // convert proxies
                boolean isProxy = false;
                if (ao instanceof ActorProxy) {
                    // A proxy is replaced by its target. If that target is elsewhere, it is
                    // detached and skipped, unless it is a Door in state 6.
                    if (!((Actor) (ao = ((ActorProxy) ao).target)).position.equals(pC) &&
                            (!(ao instanceof Door) || ((Door) ao).state != 6)) {
                        // forget this occupant
                        ((Actor) ao).detach();
                        continue;
                    }
                    isProxy = true;
                }

                // Only proxied actors or idle ones in state 0, 7 or 8 join, and none twice;
                // carried actors become unselectable.
                if (ao instanceof Actor && !children.contains(ao) &&
                        (isProxy || ((Actor) ao).state == 0 ||
                        ((Actor) ao).state == 8 ||
                        ((Actor) ao).state == 7)) {
                    // this one qualifies
                    children.addElement(ao);
                    doEnter = true;
                    if (ao instanceof MapObject) {
                        ((MapObject) ao).selectable = false;
                    }
                }
            } // end for:  process all occupants at this tile

            if (!doEnter) {
                // no occupants found at this tile
                return;
            }

        } // end for n

    } // end method collectChildren

    private void releaseChildren() {
        for (int i = children.size() - 1; i >= 0; --i) {
            final Actor child;
            if ((child = (Actor) children.elementAt(i)) instanceof MapObject) {
                ((MapObject) child).selectable = true;
            }
            children.removeElementAt(i);
        }
    }

    /**
     * Only the running flag and the waypoint index, as one byte, are written; load reads them back
     * in the same order.
     */
    public final void save(final DataOutputStream file) throws IOException {
        file.writeBoolean(running);
        file.writeByte(waypointIndex);
    }

    public final void load(final DataInputStream file) throws IOException {
        running = file.readBoolean();
        waypointIndex = file.readByte();
    }
}
