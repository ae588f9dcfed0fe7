/*
 * Lets a grid creature lift an idle Sentry from the tile it faces, carry it while walking, and set
 * it down on the tile ahead. onReset starts a lift or a drop while the creature stands still,
 * update advances the timed sub-states, paint draws the matching frames, and writeState/readState
 * save a carried Sentry by its cell. state3 holds the sub-state: 0 free, 4 a pause after a failed
 * lift, 1 lifting, 2 carrying, 3 setting down. stateTime marks when the sub-state began, and
 * target is the Sentry from state 1 to the end of state 3.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Creature extends GridMover {
    private int state3 = 0;
    private int stateTime = 0;
    private int nextWander = Util.randomRange(1500);
    private Sentry target = null;

    private static final int[] idleFrames = { 28, 36, 32, 24, 28 };
    private static final int[] alertFrames = { 30, 38, 34, 26, 30 };

    public Creature(int x, int y, int z) {
        super(x, y, z, 32);
    }

    public final void removeFromWorld() {
        HG.openLevelOverlay(this.position, 74, this);
    }

    public final boolean isBusy2() {
        return this.state3 == 2 || this.state3 == 3;
    }

    /**
     * Only a Monster2 that cannot move matters. The effect spawns when it is within Manhattan
     * distance 1, or when this creature is not at state 0. A standing creature with the monster at
     * dx 1, dy 1 (distance 2) does nothing.
     */
    public final void onCollide(MapObject other) {
        if (other instanceof Monster2) {
            if (((Monster2) other).canMove()) {
                return;
            }
            Monster2 mon = (Monster2) other;
            if (Math.abs(mon.position.x - this.position.x) +
                Math.abs(mon.position.y - this.position.y) >
                1 && this.state == 0) {
                return;
            } else {
                HG.spawnLevelEffect(this);
            }
        }
    }

    /**
     * Acts only when enabled and not mid-step (state 0), and only once two frame deltas have
     * passed since stateTime. In state3 0 it tries a lift; in state3 2 it tries a drop.
     */
    public final void onReset() {
        if (!this.enabled) {
            return;
        }
        if (this.state != 0) {
            return;
        }
        Point3 tile;
        int i;
        switch (this.state3) {
        case 0:
            if (HG.gameTime - this.stateTime < HG.frameDelta << 1) {
                return;
            }
            // State 4 is entered before the attempt, so a failed lift falls back to 0 after
            // update's 400 ms pause; a success overwrites it with 1.
            this.state3 = 4;
            this.stateTime = HG.gameTime;
            (tile = new Point3(this.directionOffsets[this.facing])).add(this.position);
            // A tile outside the level, or one with the 128 bit clear, holds nothing to lift. The
            // failure feedback is a possible encounter trigger and a 200 ms vibration.
            if (!HG.levelList.isInBounds(tile) || (HG.levelList.getTile(tile) & 128) == 0) {
                if (Util.rollChance(20)) {
                    Encounter.checkTrigger(this.position, 20);
                }
                Util.vibrate(200);
                return;
            }
            if ((HG.levelList.getTile(tile) & 128) != 0) {
                int size = HG.levelList.sortedItems.size();
                // Objects on one tile are contiguous in sortedItems from indexOfItem, so the scan
                // ends at the first object elsewhere. Wrapped objects are judged by their inner
                // one.
                for (i = HG.levelList.indexOfItem(tile); i < size; i++) {
                    MapObject item;
                    if (!tile.equals((item = (MapObject) HG.levelList.sortedItems.elementAt(i)).getPosition())) {
                        break;
                    }
                    if (item instanceof Wrapper) {
                        item = ((Wrapper) item).inner;
                    }
                    // The Sentry and its shadow leave the list, and this creature's shadow is
                    // placed on the Sentry's tile in their place.
                    if (item instanceof Sentry && ((Sentry) item).isIdle()) {
                        Encounter.checkTrigger(this.position, 19);
                        this.state3 = 1;
                        this.target = (Sentry) item;
                        this.shadow.location.set(this.target.position);
                        this.target.reserve();
                        HG.levelList.queueRemove(this.target);
                        HG.levelList.queueRemove(this.target.shadow);
                        HG.levelList.queueAdd(this.shadow);
                        this.target.startAction();
                        return;
                    }
                }
            }
            if (Util.rollChance(20)) {
                Encounter.checkTrigger(this.position, 20);
            }
            Util.vibrate(200);
            return;

        case 2:
            if (HG.gameTime - this.stateTime < HG.frameDelta << 1) {
                return;
            }
            (tile = new Point3(this.directionOffsets[this.facing])).add(this.position);
            // The drop is refused silently, staying in state 2, when the tile is outside the level
            // or when the tile's 1792 mask equals exactly 256.
            if (!HG.levelList.isInBounds(tile) || (HG.levelList.getTile(tile) & 1792) == 256) {
                return;
            }
            if ((HG.levelList.getTile(tile) & 128) != 0) {
                MapObject item;
                for (i = HG.levelList.indexOfItem(tile); i < HG.levelList.sortedItems.size();
                     i++) {
                    if (!(item = (MapObject) HG.levelList.sortedItems.elementAt(i)).getPosition().equals(tile)) {
                        break;
                    }
                    if (item instanceof Wrapper) {
                        item = ((Wrapper) item).inner;
                    }
                    int result;
                    // Any Blocker whose check of the carried Sentry gives something other than 0
                    // or 3 vetoes the drop.
                    if (item instanceof Blocker && (result = ((Blocker) item).check(this.target)) != 0 && result != 3) {
                        return;
                    }
                }
            }
            if (Util.rollChance(27)) {
                Encounter.checkTrigger(this.position, 27);
            }
            this.state3 = 3;
            this.stateTime = HG.gameTime;
            this.target.position.set(tile);
            this.shadow.location.set(tile);
            HG.levelList.queueAdd(this.shadow);
            return;
        }
    }

    /**
     * States 0 and 2 run the normal GridMover movement, so the creature walks while carrying.
     * States 1 and 3 each last 250 ms, the span that renderSlide animates.
     */
    public final void update() {
        Point3 i;
        switch (this.state3) {
        case 1:
            if (HG.gameTime - this.stateTime < 250) {
                return;
            }
            HG.levelList.queueAdd(new Event(this, this.shadow.location));
            HG.levelList.queueRemove(this.shadow);
            this.state3 = 2;
            this.stateTime = HG.gameTime;
            // The carrier counts the Sentry's elevation as its own until state 3 subtracts it
            // again.
            this.elevation += this.target.elevation;
            this.canTurnInstantly = true;
            return;

        case 2:
        case 0:
            super.update();
            return;

        case 3:
            if (HG.gameTime - this.stateTime < 250) {
                return;
            }
            this.elevation -= this.target.elevation;
            this.canTurnInstantly = true;
            // An Event is queued while the Sentry still shares the creature's position. Only then
            // is the Sentry placed on the tile ahead of the current facing.
            HG.levelList.queueAdd((Object) this.target);
            HG.levelList.queueRemove(this.shadow);
            this.target.position.set(this.position);
            HG.levelList.queueAdd(new Event(this.target));
            i = new Point3(this.directionOffsets[this.facing]);
            i.add(this.position);
            this.target.position.set(i);
            this.state3 = 0;
            this.stateTime = HG.gameTime;
            this.target.stopAction();
            this.target = null;
            return;

        case 4:
            if (HG.gameTime - this.stateTime < 400) {
                return;
            }
            this.state3 = 0;
            this.stateTime = HG.gameTime;
            return;
        }
    }

    public final void paint(Graphics g, int x, int y, Point3 centerTile) {
        // Blinks in 200 ms slices until nextEffectTime passes. With 450 ms left, 450/200 = 2 is
        // even and nothing is drawn; with 250 ms left the slice is odd and the sprite shows.
        if (this.finished) {
            if (HG.gameTime > HG.nextEffectTime) {
                this.finished = false;
            } else if ((HG.nextEffectTime - HG.gameTime) / 200 % 2 == 0) {
                return;
            }
        }
        // Offset from the centre tile: 48 px per x step, 40 px per y step, and 20 px up per z
        // level.
        if (!this.position.equals(centerTile)) {
            x += -(centerTile.x - this.position.x) * 48;
            y += -(centerTile.y - this.position.y) * 40 +
                 (centerTile.z - this.position.z) * 20;
        }
        this.clipX = 0;
        this.clipWidth = 0;
        this.clipY = 0;
        this.clipHeight = 0;
        if (this.state != 0 && this.state != 7 && this.state != 8 && (this.state3 == 2 || this.state3 == 0)) {
            this.clipToNeighbor(g, centerTile, x, y);
        }
        int i;
        switch (this.state3) {
        case 0:
            i = idleFrames[this.facing];
            int n = 0;
            // A step in progress shows the next frame at sub-frame 1. Other movement, except state
            // 9, cycles four sub-frames every 100 ms. Standing still cycles three sub-frames only
            // after nextWander, which is pushed 2 to 5 s ahead once it is more than 1000 ms past.
            if (this.stepState == 1 && HG.gameTime - this.startTime < this.duration + HG.frameDelta) {
                i++;
                n = 1;
            } else if (this.state != 0) {
                if (this.state != 9) {
                    i++;
                    n = HG.gameTime / 100 % 4;
                }
            } else if (HG.gameTime > this.nextWander) {
                n = HG.gameTime / 100 % 3;
                if (HG.gameTime - this.nextWander > 1000) {
                    this.nextWander = HG.gameTime + Util.randomRange(2000, 5000);
                }
            }
            final int n2 = x - 24 - this.slideX;
            final int n3 = y - this.slideY + this.lift;
            this.drawIndicator(g, n2, n3);
            Util.drawFrame(g, n2, n3, i, n, 33);
            break;

        case 2:
            i = alertFrames[this.facing];
            int n4 = HG.gameTime / 100 % 2;
            int n5 = 0;
            int n6 = 0;
            if (this.state != 0) {
                // bobbing offset while moving
                int bob = (HG.gameTime / 100 % 8);
                // Maps gameTime/100 % 8 to 0,1,2,1,0,1,2,1. The result is a bob applied to y when
                // moving along x, and to x when moving along y.
                bob = ((bob < 4) ? ((bob > 2) ? (4 - bob) : bob) : ((bob > 6) ? (8 - bob) : (bob - 4)));
                if (this.moveVector.x != 0) {
                    n6 = bob;
                } else if (this.moveVector.y != 0) {
                    n5 = bob;
                }
            }
            if (this.state == 7) {
                n6 += -8;
            }
            final int n7 = x - 24 - this.slideX;
            final int n8 = y - this.slideY + this.lift;
            this.drawIndicator(g, n7, n8);
            Util.drawFrame(g, n7 + n5, n8 + n6, i, n4, 33);
            break;

        case 4:
            i = alertFrames[this.facing] + 1;
            final int n9 = HG.gameTime / 100 % 2;
            final int n10 = x - 24 - this.slideX;
            final int n11 = y - this.slideY + this.lift;
            this.drawIndicator(g, n10, n11);
            Util.drawFrame(g, n10, n11, i, n9, 33);
            break;

        // Lifting plays the slide with elapsed time from 0 to 250 ms; setting down plays it from
        // 250 back to 0.
        case 1:
            this.renderSlide(HG.gameTime - this.stateTime, g, x, y);
            break;

        case 3:
            this.renderSlide(250 - (HG.gameTime - this.stateTime), g, x, y);
            break;
        }
        if (this.clipWidth > 0) {
            g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        }
        this.drawMarker(g, x, y);
    }

    /**
     * The Sentry is painted centred on this creature's tile, so it starts at its own tile and is
     * pulled toward the creature by up to half a tile. With an offset of 1, n = 125 gives
     * -(125*48)/2/250 = -12 px, and n = 250 gives -24 px.
     */
    private void renderSlide(int n, Graphics graphics, int n2, int n3) {
        final int n4 = alertFrames[this.facing] + 1;
        final int n5 = HG.gameTime / 100 % 2;
        final int x = n2 - 24 - this.slideX;
        final int y = n3 - this.slideY + this.lift;
        this.drawIndicator(graphics, x, y);
        if (this.directionOffsets[this.facing][2] != 0) {
            final int shift = -(n * 48) / 2 / 250 * this.directionOffsets[this.facing][2];
            Util.drawFrame(graphics, x, y, n4, n5, 33);
            this.target.paint(graphics, n2 + shift - this.slideX, y, this.position);
        } else {
            final int shift = -(n * 40) / 2 / 250 * this.directionOffsets[this.facing][1];
            // Facing toward negative y puts the Sentry behind the creature, so it is drawn first;
            // otherwise it is drawn over the creature.
            if (this.directionOffsets[this.facing][1] < 0) {
                this.target.paint(graphics, n2 - this.slideX, y + shift, this.position);
                Util.drawFrame(graphics, x, y, n4, n5, 33);
            } else {
                Util.drawFrame(graphics, x, y, n4, n5, 33);
                this.target.paint(graphics, n2 - this.slideX, y + shift, this.position);
            }
        }
    }

    /**
     * The saved elevation already includes a carried Sentry's elevation and is restored as is. The
     * Sentry is written by its cell only in states 1 and 2, as z, y, x bytes, so each coordinate
     * must fit a signed byte.
     */
    public final void writeState(DataOutputStream out) throws IOException {
        super.writeState(out);
        out.writeByte(this.elevation);
        boolean hasTarget = this.target != null && (this.state3 == 2 ||
                                                    this.state3 == 1);
        out.writeBoolean(hasTarget);
        if (hasTarget) {
            Point3 t = ((Blocker) this.target).cell;
            out.writeByte(t.z);
            out.writeByte(t.y);
            out.writeByte(t.x);
        }
    }

    /**
     * Needs the level list loaded, since the Sentry is found by matching its cell in sortedItems;
     * the backward scan leaves the lowest matching index. A found Sentry resumes as carried, in
     * state 2, with position -1,-1,-1.
     */
    public final void readState(DataInputStream in) throws IOException {
        super.readState(in);
        this.elevation = in.readByte();
        if (in.readBoolean()) {
            byte z = in.readByte();
            byte y = in.readByte();
            byte x = in.readByte();
            MapObject item;
            for (int i = HG.levelList.sortedItems.size() - 1; i >= 0; i--) {
                if ((item = (MapObject) HG.levelList.sortedItems.elementAt(i)) instanceof Sentry) {
                    Point3 pos = ((Blocker) item).cell;
                    if (pos.matches(z, y, x)) {
                        this.target = (Sentry) item;
                    }
                }
            }
            if (this.target != null) {
                this.target.position.assign(-1, -1, -1);
                this.state3 = 2;
            }
            this.canTurnInstantly = true;
        }
        this.nextWander = HG.gameTime +
                          Util.randomRange(2000, 5000);
    }
}
