/*
 * Runs a timed opening at a start position. The constructor finds the marker actor there and the
 * two rails, begin() creates the gates and registers the scene, and each update() call advances a
 * phase counter: effects appear, the marker is swapped for a sliding gate, the side gates are
 * added and slid apart, then the rails are linked.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.HG;

// Timed scene around a start position: two actors are placed beside it, get effects, slide apart and are then
// linked to the rails.
public final class IntroScene implements Drawable, Savable {
    private final Coord startPos;
    private Actor startMarker;
    private Actor rightGate;
    private Actor leftGate;
    private Actor finalGate;
    private Rail rightRail;
    private Rail leftRail;

    // Tick when the scene began, -1 before begin().
    private int startTick = -1;

    private int phase = 0;

    public IntroScene(Coord startPos) {
        this.startPos = startPos;
        // Scans from the last object down, so if several actors sit on startPos or several rails
        // share a side, the one with the lowest index is kept.
        for (int i = HG.map.objects.size() - 1; i >= 0; --i) {
            Occupant occ;
            if ((occ = (Occupant) HG.map.objects.elementAt(i))
                instanceof Actor && ((Actor) occ).pos.equals(startPos))
            {
                startMarker = (Actor) occ;
                startMarker.persistent = false;
            } else if (occ instanceof Rail) {
                if (((Rail) occ).side == 0) {
                    leftRail = (Rail) occ;
                } else {
                    rightRail = (Rail) occ;
                }
            }
        }
    }

    public void begin() {
        startTick = HG.time;
        HG.map.add(this);

        Coord pos;
        leftGate = new Actor(startPos, 20);

        pos = new Coord(startPos);
        pos.translate(1, 0, 0);
        rightGate = new Actor(pos, 21);
        leftGate.persistent = false;
        rightGate.persistent = false;

        // finalGate is built from the right gate's position, taking its level as z - 1, and is
        // added to the map only in phase 1.
        finalGate = new Gate(pos.z - 1, pos.y, pos.x, 23);
        finalGate.persistent = false;
    }

    public void onPause() {}

    public void saveState(DataOutputStream out) {}

    public void loadState(DataInputStream in) {
        // The stream is ignored, as saveState writes nothing; the timed phases are skipped, the
        // gates are rebuilt one step either way from startPos along the third axis, and the marker
        // is removed before linking.
        Coord pos;

        pos = new Coord(startPos);
        pos.translate(0, 0, -1);
        leftGate = new Actor(pos, 20);

        pos = new Coord(startPos);
        pos.translate(0, 0, 1);
        rightGate = new Actor(pos, 21);
        leftGate.persistent = false;
        rightGate.persistent = false;
        HG.map.add((Object) leftGate);
        HG.map.add((Object) rightGate);

        if (startMarker != null) {
            startMarker.removeFromMap();
        }
        linkRails();
    }

    public void update() {
        // Not begun: drop the scene.
        if (startTick == -1) {
            HG.map.remove(this);
            return;
        }

        switch (phase) {
        case 0:
            if (HG.time - startTick < 100) {
                break;
            }
            TimedEffect eff;
            eff = new TimedEffect(leftGate.pos, 226, 500, 3);
            HG.map.add(eff);
            eff = new TimedEffect(rightGate.pos, 226, 500, 3);
            HG.map.add(eff);
            ++phase;
            break;

        case 1:
            // Phase 1 needs 200 ticks since start and takes two calls: the first swaps the marker
            // for finalGate without advancing, and the second sees startMarker null, adds the side
            // gates and advances. With startTick 1000: effects at 1100, swap at 1200.
            if (HG.time - startTick - 100 < 100) {
                break;
            }
            if (startMarker != null) {
                startMarker.removeFromMap();
                startMarker = null;
                HG.map.add((Object) finalGate);
                finalGate.slide(new Coord(0, 1, -1), 750);
            } else {
                HG.map.add((Object) leftGate);
                HG.map.add((Object) rightGate);
                ++phase;
            }
            break;

        case 2:
            // Waits until 1000 ticks after start, 800 after phase 1.
            if (HG.time - startTick - 100 - 100 < 800) {
                break;
            }
            leftGate.slide(new Coord(0, 0, -1), 500);
            rightGate.slide(new Coord(0, 0, 1), 500);
            ++phase;
            break;

        // Runs on the first update after the slides begin, without waiting for them to finish.
        case 3:
            HG.map.remove(this);
            linkRails();
            break;
        }
    }

    private void linkRails() {
        // The links cross over: the left rail goes to the right gate and the right rail to the
        // left gate.
        RailLink leftRailLink =
            new RailLink(leftRail, rightGate);

        RailLink rightRailLink =
            new RailLink(rightRail, leftGate);

        HG.map.add(leftRailLink);
        HG.map.add(rightRailLink);
    }
}
