/*
 * Cycles an actor through alertState values: 0 rests, 1 moves into state 2 over 500ms, 3 moves
 * back to 0 over 500ms, 4 waits 500ms before returning to 2, and 5 is hidden. onReset starts or
 * reverses the timed moves, update completes them and swaps the interaction flags, and paint
 * chooses poses and overlay frames from the same timers. While in state 2, pushTo and land carry
 * the actor to a recorded point over 500ms and then open a PlayScreen for it.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Monster extends Actor {
    private int alertState;
    private int stateStart;
    private int nextIdleTime;
    private final Position wakePoint;
    private static final int[] idleFrames  = { 67, 73, 70, 64, 67 };
    private static final int[] alertFrames = { 69, 75, 72, 66, 69 };
    public Monster(int x, int y, int z) {
        super(x, y, z, 70);
        this.alertState = 0;
        this.stateStart = 0;
        this.nextIdleTime = SpriteDraw.random(1500);
        this.wakePoint = new Position(0, 0, 0);
    }
    public final void activate() { HG.openLevelOverlay(this.cell, 73, this); }
    public final void checkFall() {
        // Skips falling while in an isAlert state over a tile whose low seven bits are 20.
        if (isAlert() && (HG.levelList.getTileAt(this.cell.level - 1, this.cell.row, this.cell.column) & 0x7F) == 20)
            return;
        super.checkFall();
    }
    public final void onCollide(Layer other) {
        if (other instanceof Creature) {
            if (((Creature) other).canMove()) return;
            HG.spawnLevelEffect(this);
        }
    }
    public final void setHidden(boolean hidden) {
        // Hiding forces state 5 and disables the actor; unhiding only re-enables it and leaves
        // alertState as it is.
        if (hidden) { this.alertState = 5; this.enabled = false; }
        else { this.enabled = true; }
    }
    public final void onReset() {
        if (this.state != 0) return;
        switch (this.alertState) {
            case 0:
                break;
            case 1:
            case 3: {
                // Reverses a running move by backdating the start to the time it had left, e.g.
                // 200ms into state 1 becomes 300ms into state 3, so the overlay frame stays near
                // where it was.
                int carry = 500 - (HG.gameTime - this.stateStart);
                this.stateStart = HG.gameTime - carry;
                if (this.alertState == 3) this.alertState = 1;
                else this.alertState = 3;
                return;
            }
            case 2: {
                // Stays in state 2 while over tile 20, possibly firing encounter 20 and calling
                // SpriteDraw.delay(200); otherwise starts the 500ms return through state 3.
                if ((HG.levelList.getTileAt(this.cell.level - 1, this.cell.row, this.cell.column) & 0x7F) == 20) {
                    if (SpriteDraw.rollChance(20))
                        Encounter.checkTrigger(this.cell, 20);
                    SpriteDraw.delay(200);
                    return;
                }
                this.alertState = 3;
                this.stateStart = HG.gameTime;
                return;
            }
            case 5:
                this.enabled = true;
                break;
            default:
                return;
        }
        // States 0 and 5 reach here and start the 500ms move into state 2, with a chance of
        // encounter 21.
        this.alertState = 1;
        if (SpriteDraw.rollChance(21))
            Encounter.checkTrigger(this.cell, 21);
        this.stateStart = HG.gameTime;
    }

    @Override
    public final void land() {
        // First landing after pushTo: starts a 500ms move in state 6 toward wakePoint, zeroes the
        // slide and lift offsets, re-queues the shadow with its new offsets, and skips super.land.
        if (this.state == 10 && this.alertState == 2) {
            this.state = 6;
            this.slideX = 0;
            this.slideY = 0;
            this.lift = 0;
            this.moveVector.set(this.wakePoint);
            this.shadow.directionOffsets.set(this.wakePoint);
            this.duration = 500;
            this.startTime = HG.gameTime;
            HG.levelList.queueRemove(this.shadow);
            HG.levelList.queueAdd(this.shadow);
            return;
        }
        if (this.state == 6 && this.alertState == 2) {
            // Second landing: the actor takes the shadow's cell, a PlayScreen wraps the current
            // view, and levelCursor points at this entity before normal landing runs.
            this.cell.set(this.shadow.directionOffsets);
            HG.view = new PlayScreen(this, HG.view);
            HG.levelCursor = HG.levelList.entities.indexOf(this);
        }
        super.land();
    }
    public final void pushTo(Position pos) {
        if (isAlert()) {
            // Only isAlert states accept a push; state 10 routes the next land call into the
            // special path.
            this.state = 10;
            this.wakePoint.set(pos);
            HG.levelList.queueAdd(this);
        }
    }

    public final boolean isAlert() { return this.alertState == 2 || this.alertState == 4; }
    public final void update() {
        switch (this.alertState) {
            case 0:
                super.update();
                return;
            case 1:
                // After 500ms the actor enters state 2: it stops taking interaction and
                // activation, and it can cross.
                if (HG.gameTime - this.stateStart >= 500) {
                    this.alertState = 2;
                    this.canInteract = false;
                    this.canActivate = false;
                    this.canCross = true;
                    this.stateStart = HG.gameTime;
                    this.stepState = 0;
                    return;
                }
                return;
            case 2:
                // During the land-driven move, waits out its duration and then re-queues itself
                // instead of running Actor.update.
                if (this.state == 6) {
                    if (HG.gameTime - this.startTime >= this.duration)
                        HG.levelList.queueAdd(this);
                    return;
                }
                super.update();
                return;
            case 3: {
                // Ending the return: restores the flags set on entering state 2, re-places the
                // actor, and hides it again if a TimedGate shares its cell.
                if (HG.gameTime - this.stateStart < 500) return;
                this.stepState = 1;
                this.canInteract = true;
                this.canActivate = true;
                this.canCross = false;
                HG.levelList.queueAdd(this);
                placeAt(this.cell);
                this.alertState = 0;
                this.stateStart = HG.gameTime;
                int i = HG.levelList.indexOfItem(this.cell);
                int count = HG.levelList.sortedItems.size();
                for (; i < count; i++) {
                    Layer l = (Layer) HG.levelList.sortedItems.elementAt(i);
                    if (!this.cell.equals(l.getPosition())) return;
                    Layer inner = l instanceof Wrapper ? ((Wrapper) l).inner : l;
                    if (inner instanceof TimedGate)
                        setHidden(true);
                }
                return;
            }
            case 4:
                if (HG.gameTime - this.stateStart >= 500) {
                    this.alertState = 2;
                    this.stateStart = HG.gameTime;
                }
                return;
            default:
                return;
        }
    }
    public final void paint(Graphics g, int baseX, int baseY, Position cam) {
        if (this.blinking) {
            if (HG.gameTime > HG.nextEffectTime) {
                this.blinking = false;
            } else if ((HG.nextEffectTime - HG.gameTime) / 200 % 2 == 0) {
                return;
            }
        }

        if (!this.cell.equals(cam)) {
            // Moves the anchor from the camera cell to this cell: 48px per column, 40px per row,
            // and 20px per level below the camera, e.g. one column right and one level down adds
            // 48 and 20.
            int dx = -(cam.column - this.cell.column);
            int dz = -(cam.row - this.cell.row);
            baseX += dx * 48;
            baseY += dz * 40 + (cam.level - this.cell.level) * 20;
        }
        // Clip fields are cleared each frame and filled only when clipToNeighbor runs, which
        // happens for states other than 0, 7 and 8.
        this.clipX = 0; this.clipY = 0; this.clipWidth = 0; this.clipHeight = 0;
        if (this.state != 0 && this.state != 7 && this.state != 8)
            clipToNeighbor(g, cam, baseX, baseY);
        switch (this.alertState) {
            case 3: {
                int elapsed = HG.gameTime - this.stateStart;
                if (elapsed < 500) {
                    int total = SpriteDraw.dimension(226, 2);
                    // The overlay frame climbs over 500ms; the first half shows the state-2 pose
                    // and the second half the resting pose, e.g. 8 frames at 300ms give frame 4,
                    // which is resting.
                    int frame = (elapsed * total) / 500;
                    int anim = (frame < total / 2) ? alertFrames[this.facing] : idleFrames[this.facing];
                    int ox = baseX - 24 - this.slideX;
                    int oy = baseY - this.slideY + this.lift;
                    drawIndicator(g, ox, oy);
                    SpriteDraw.drawFrame(g, ox, oy, anim, 0, 33);
                    SpriteDraw.drawFrame(g, ox, oy, 226, frame, 33);
                    break;
                }
                // transition over: drawn like the resting pose
            }
            case 0:
            case 5: {
                int frame = idleFrames[this.facing];
                int spriteType = 0;
                // Within the move's duration plus one frame delta, move type 1 sets spriteType 1
                // and moves to the next pose id.
                if (this.moveType == 1 && HG.gameTime - this.startTime < this.duration + HG.frameDelta) {
                    spriteType = 1;
                    frame++;
                } else {
                    if (this.state == 0) {
                        // At rest, fidgets by alternating spriteType every 100ms once nextIdleTime
                        // passes, and reschedules with randomRange(1500, 3500) ms after more than
                        // a second of fidgeting.
                        if (HG.gameTime > this.nextIdleTime) {
                            spriteType = HG.gameTime / 100 % 2;
                            if (HG.gameTime - this.nextIdleTime > 1000)
                                this.nextIdleTime = HG.gameTime + SpriteDraw.randomRange(1500, 3500);
                        }
                    } else if (this.state != 9) {
                        spriteType = HG.gameTime / 100 % 4;
                        frame++;
                    }
                }
                int ox = baseX - 24 - this.slideX;
                int oy = baseY - this.slideY + this.lift;
                drawIndicator(g, ox, oy);
                SpriteDraw.drawFrame(g, ox, oy, frame, spriteType, 33);
                if (this.state == 6) {
                    int fraction = (HG.gameTime - this.startTime) * SpriteDraw.dimension(226, 2) / this.duration;
                    SpriteDraw.drawFrame(g, ox, oy, 226, fraction, 33);
                }
                break;
            }
            case 1: {
                int elapsed = HG.gameTime - this.stateStart;
                if (elapsed < 500) {
                    int total = SpriteDraw.dimension(226, 2);
                    // The same overlay runs backwards, so frames count down from total-1 and the
                    // pose switches from resting to the state-2 pose halfway through.
                    int frame = total - 1 - (elapsed * total) / 500;
                    int anim = (frame < total / 2) ? alertFrames[this.facing] : idleFrames[this.facing];
                    int ox = baseX - 24 - this.slideX;
                    int oy = baseY - this.slideY + this.lift;
                    drawIndicator(g, ox, oy);
                    SpriteDraw.drawFrame(g, ox, oy, anim, 0, 33);
                    SpriteDraw.drawFrame(g, ox, oy, 226, frame, 33);
                    break;
                }
                // transition over: drawn like the alert pose
            }
            case 2: {
                int anim = alertFrames[this.facing];
                int frame = HG.gameTime / 100 % 6;
                int ox = baseX - 24 - this.slideX;
                int oy = baseY - this.slideY + this.lift;
                // The bob offset goes 0, 1, 2, 3, 2, 1 pixels, one step per 150ms.
                int bob = HG.gameTime / 150 % 6;
                if (bob >= 3) bob = 6 - bob;
                drawIndicator(g, ox, oy);
                SpriteDraw.drawFrame(g, ox, oy + bob, anim, frame, 33);
                break;
            }
        }
        if (this.clipWidth > 0)
            g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        drawMarker(g, baseX, baseY);
    }

    public final void save(DataOutputStream out) throws IOException {
        super.save(out);
        int saved = this.alertState;
        // Timed states are saved as their end state (3 as 0, 1 and 4 as 2), and the timer itself
        // is not written.
        if (saved == 3) saved = 0;
        else if (saved == 1) saved = 2;
        else if (saved == 4) saved = 2;
        out.writeByte(saved);
    }
    public final void load(DataInputStream in) throws IOException {
        super.load(in);
        this.alertState = in.readByte();
        if (this.alertState == 5) setHidden(true);
        else setHidden(false);
        this.nextIdleTime = HG.gameTime + SpriteDraw.randomRange(1500, 3500);
        // Reapplies the flags that update sets on entering state 2, since those flags are not
        // saved.
        switch (this.alertState) {
            case 2:
                this.canInteract = false;
                this.canActivate = false;
                this.canCross = true;
                this.stepState = 0;
        }
    }
}
