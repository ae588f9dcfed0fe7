package game;

import unnamed.HG;

// Maps key presses and touch gestures into commands for the MapObject it controls.  When created from another
// Position, the view eases from that position onto the controlled object over 500 ms.
public final class Mover implements Position {
    public final MapObject ref;
    // Pixel offset from the previous position at the start of the easing.
    private int startDx;
    private int startDy;
    // Tick when the easing started.
    private int moveStart;
    // Direction currently held by touch, 6 when none.
    private int dir = 6;
    // Tick of the last successful interaction.
    private int last = 0;

    public Mover(MapObject ref, Position start) {
        this.ref = ref;
        if (ref instanceof Creature) {
            ((Creature) ref).takeControl();
        }
        moveStart = HG.time;
        if (start != null) {
            // Offset in pixels from this object to the start position, 72 per column and 60 per row plus each
            // side's sub-tile offset; e.g. one tile right with no offsets gives startDx 72.
            startDx = (start.tileX() - ref.pos.x) * 72 + start.offsetX() - ref.px;
            // Besides the vertical tile offset, this subtracts the object's own height term (30
            // per level above the first, plus pz), the same term offsetY adds, so the easing
            // starts exactly at the old view.
            startDy = (start.tileY() - ref.pos.y) * 60 + start.offsetY() - ref.py -
                    (-(ref.pos.z-1) * 30 + ref.pz);
        } else {
            startDx = 0;
            startDy = 0;
        }
    }

    //#region Position
    public final int tileX() {
        return ref.pos.x;
    }

    public final int tileY() {
        return ref.pos.y;
    }

    public final int level() {
        return ref.pos.z - 1;
    }

    public final int offsetX() {
        int dt;
        if ((dt = HG.time - moveStart) < 500) {
            // Quadratic ease-out from the start offset to 0 over 500 ms.
            int mx = 500 - dt;
            // Scale is (500-dt)^2/500^2, so at dt 250 a startDx of 72 adds 72*250*250/500/500 =
            // 18. Multiplying before dividing keeps the precision; startDx*250000 must fit in an
            // int.
            return -this.ref.px + this.startDx * mx * mx / 500 / 500;
        }
        return -this.ref.px;
    }

    public final int offsetY() {
        int dt;
        if ((dt = HG.time - moveStart) < 500) {
            // Quadratic ease-out from the start offset to 0 over 500 ms.
            int mx = 500 - dt;
            // Same easing as offsetX. During the easing the tile elevation is not applied, so the
            // view can jump by that amount when the 500 ms end.
            return -this.ref.py - (this.ref.pos.z-1) * 30 + this.ref.pz + this.startDy * mx * mx/500/500;
        }
        // At rest the tile's elevation is applied.
        dt = -HG.map.elevation[this.ref.pos.y][this.ref.pos.x];
        return -this.ref.py - (this.ref.pos.z-1) * 30 + this.ref.pz + dt;
    }

    public final int offsetZ() {
        return -ref.pz;
    }
    //#endregion

    // Directions go to the controlled object; the other keys act only on the first, non-repeated press.
    public final void keyPressed(int keyCode, boolean repeat) {
        switch (keyCode) {
            case 2:
            case 3:
            case 4:
            case 5:
                // The repeat flag is passed on, so the controlled object decides how held
                // directions behave.
                ref.press(keyCode, repeat);
                break;
            case 6:
                if (! repeat) {
                    ref.act();
                }
                break;
            case 7:
            case 20:
                if (! repeat) {
                    HG.selectNext();
                    // The sound plays only when there is more than one party member to switch
                    // between.
                    if (HG.map.party.size() > 1 && Ui.canPlay(25)) {
                        Sfx.play(null, 25);
                    }
                }
                break;
            case 8:
                if (! repeat) {
                    openPanel();
                }
                break;
            case 19:
                if (! repeat) {
                    HG.selectPrevious();
                    if (HG.map.party.size() > 1 && Ui.canPlay(25)) {
                        Sfx.play(null, 25);
                    }
                }
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case 2:
            case 3:
            case 4:
            case 5:
                ref.release(keyCode);
                break;
        }
    }

    public final void openPanel() {
        HG.control = new MapCursor(this);
        if (Ui.canPlay(25)) {
            Sfx.play(ref.pos, 25);
        }
    }

    // Touch controls
    // Returns 6 if the point is near the screen center, else the direction it lies in.  The axis of the held
    // direction is favoured.
    private int computeDirection(int x, int y) {
        // Distance from the screen center; a radius under 36 pixels counts as no direction.
        int dx = x - Ui.width / 2, dy = y - Ui.height / 2;
        if (dx * dx + dy * dy < 36 * 36) {
            return 6;
        }
        int s = 6;
        // Shrinking the held axis's rival component by a quarter adds hysteresis: the pointer must
        // lean clearly onto the other axis before the direction flips. For example, with 3 held,
        // dx -40 and dy 35 stays 3, but dy 45 switches to 5 because 45 > 40.
        if (dir == 2 || dir == 5) {
            dx = dx * 3 / 4;
        }
        if (dir == 3 || dir == 4) {
            dy = dy * 3 / 4;
        }
        // Ties, including dx == dy, go to the vertical axis.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) {
                s = 4;
            } else if (dx < 0) {
                s = 3;
            }
        } else {
            if (dy > 0) {
                s = 5;
            } else if (dy < 0) {
                s = 2;
            }
        }
        return s;
    }

    // A tap on a button triggers it; a tap in the center acts; elsewhere the nearest entity is entered.
    public final void onPress(int x, int y) {
        int keyCode = HG.buttonAt(x, y);
        switch (keyCode) {
            case 6:
                ref.act();
                return;
            case 7:
                HG.selectNext();
                if (Ui.canPlay(25)) {
                    Sfx.play(null, 25);
                }
                return;
            case 8:
                openPanel();
                return;
            case 1:
                HG.showMenu(true);
                return;
            default:
                break;
        }
        // A center tap acts only for non-Creature objects; a Creature is steered with the
        // direction controls.
        if (computeDirection(x, y) == 6) {
            if (! (ref instanceof Creature)) {
                ref.act();
            }
            return;
        }
        int ax = tileX() * 72 + offsetX();
        // Vertical tiles are 60 pixels apart, against 72 horizontally.
        int ay = tileY() * 60 + offsetY();
        MapObject hit = MapCursor.nearestEntity(
            ax + x - Ui.width / 2, ay + y - Ui.height / 2, 2592);
        if (hit != null) {
            MapCursor.enterEntity(hit);
        }
    }

    // Starts holding a direction, unless the point is on a button or on another entity.
    public final void onDrag(int x, int y) {
        if (HG.buttonAt(x, y) != -1) {
            return;
        }
        int ax = tileX() * 72 + offsetX();
        int ay = tileY() * 60 + offsetY();
        MapObject hit = MapCursor.nearestEntity(
            ax + x - Ui.width / 2, ay + y - Ui.height / 2, 2592);
        // Dragging onto another entity must not move, so that a tap on it can still enter it; the
        // object itself does not block this.
        if (hit != null && hit != ref) {
            return;
        }
        // dir is stored even when it is 6, so release() and onMove keep a consistent state.
        if ((dir = computeDirection(x, y)) != 6) {
            ref.press(dir, false);
        }
    }

    public final void release() {
        if (dir != 6) {
            ref.release(dir);
            dir = 6;
        }
    }

    // Switches the held direction when the pointer moves into another one.
    public final void onMove(int x, int y, int startX, int startY) {
        // The entity check only blocks starting a direction; once a direction is held, moving over
        // entities still steers.
        if (dir == 6) {
            int ax = tileX() * 72 + offsetX();
            int ay = tileY() * 60 + offsetY();
            MapObject hit = MapCursor.nearestEntity(
                ax + x - Ui.width / 2, ay + y - Ui.height / 2, 2592);
            if (hit != null && hit != ref) {
                return;
            }
        }
        int k = computeDirection(x, y);
        if (dir != k) {
            // The old direction is released before the new one is pressed, and release is called
            // even when dir is 6.
            ref.release(dir);
            if ((dir = k) != 6) {
                ref.press(dir, false);
            }
        }
    }

    public final void onClick() {
        if (ref.interact()) {
            last = HG.time;
        }
        if (dir != 6) {
            // A held direction is pressed again with repeat set on every click, which makes a
            // touch hold behave like a held key.
            ref.press(dir, true);
        }
    }

    // True once 200 ms have passed since the last interaction.
    public final boolean isIdle() {
        // Subtraction keeps this correct as long as the tick difference does not overflow.
        return (HG.time - last >= 200) ? true : false;
    }
}
