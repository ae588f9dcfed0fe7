/*
 * A grid-moving creature (kind 58) that, when reset while idle, plays a timed transform phase and
 * then leaves a Corpse "bubble" at its position. onReset starts the phase by stamping animStart.
 * update waits until 500 units of HG.gameTime have passed, then replaces any unfinished bubble
 * with a new one queued on HG.levelList. While the phase runs, the inherited GridMover update is
 * skipped. paint picks a sprite id from idleFrames by facing and shifts it for walking, other
 * states or the transform. writeState and readState persist a live bubble after the GridMover
 * state, in matching order.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Creature2 extends GridMover {

    private int animState;  // 0 = idle, 1 = transforming
    private int animStart;  // gameTime when the transform began
    private Corpse bubble;  // effect spawned at our position once transformed

    public Creature2(int col, int row, int depth) {
        super(col, row, depth, 58);           // kind 58
        this.animState = 0;
        this.animStart = 0;
        this.bubble = null;
        this.canTurnInstantly = true;
    }

    // base sprite per facing
    private static final int[] idleFrames = {55, 61, 58, 52, 55};

    /**
     * Hands removal to HG.openLevelOverlay with this creature's position and the constant 75
     * instead of removing the object directly.
     */
    public final void removeFromWorld() {
        HG.openLevelOverlay(this.position, 75, this);
    }

    /**
     * Only Monster2 events matter, and only one whose canMove() is false triggers
     * HG.spawnLevelEffect for this creature; every other event is ignored.
     */
    public final void onEvent(MapObject event) {
        if (event instanceof Monster2) {
            boolean canMove;
            canMove = ((Monster2) event).canMove()
                ;
            if (canMove) return;
            HG.spawnLevelEffect(this);
        }
    }

    /**
     * Guards keep a reset from restarting the phase while it runs, so animStart is stamped once
     * per transform and only when the creature is enabled and in state 0.
     */
    public final void onReset() {
        if (!this.enabled) return;
        if (this.state != 0) return;
        if (this.animState != 0) return;                   // already animating

        // While key 28 is held, action 28 is also offered to Encounter.checkTrigger, which fires
        // it only if this position is close enough to the view.
        if (Util.isKeyHeld(28))
            Encounter.checkTrigger(this.position, 28);

        this.animState = 1;                                  // start transform
        this.animStart = HG.gameTime;
    }

    /**
     * Movement is suspended during the transform because super.update() is reached only in
     * animState 0.
     */
    public final void update() {
        if (this.animState == 0) {
            super.update();                                  // idle — full movement/attack logic
            return;
        }
        if (this.animState == 1) {                            // transforming
            // Example: animStart 1000 means the first update with gameTime at or after 1500 ends
            // the phase; until then update does nothing.
            if (HG.gameTime - this.animStart >= 500) {
                // 500 ms elapsed → finish
                if (this.bubble != null && !this.bubble.isFinished())
                    this.bubble.removeFromWorld();
                this.bubble = new Corpse(this.position);
                HG.levelList.queueAdd((Object) this.bubble);
                this.animState = 0;
            }
        }
    }

    public final void paint(Graphics g, int screenX, int screenY, Point3 view) {
        // While finished is set, the sprite blinks until HG.nextEffectTime. Remaining 350 gives
        // 350/200 = 1 (odd), so it is drawn; remaining 150 gives 0 (even), so the frame is
        // skipped. Once gameTime passes nextEffectTime the flag is cleared.
        if (this.finished) {
            if (HG.gameTime > HG.nextEffectTime)
                this.finished = false;
            else if ((HG.nextEffectTime - HG.gameTime) / 200 % 2 == 0)
                return;
        }
        // Converts the grid offset from the view into pixels: 48 per step of c, 40 per step of b,
        // and 20 per step of a with the opposite sign. For example, view.c one greater than
        // position.c moves the sprite 48 px left.
        if (!this.position.equals(view)) {
            screenX += -(view.c - this.position.c) * 48;
            screenY += -(view.b - this.position.b) * 40 + (view.a - this.position.a) * 20;
        }
        this.clipX = this.clipWidth = 0;
        this.clipY = this.clipHeight = 0;
        // States 0, 7 and 8 draw unclipped; clipWidth was zeroed just above, so the restore
        // further down runs only when clipToNeighbor set a clip.
        if (this.state != 0 && this.state != 7 && this.state != 8) {
            this.clipToNeighbor(g, view, screenX, screenY);
        }
        int drawX = screenX - 48 / 2 - this.spriteOffsetX;
        int drawY = screenY - this.spriteHeight + this.spriteOffsetY;
        this.drawIndicator(g, drawX, drawY);

        // idleFrames has five entries, so facing must stay within 0..4.
        int cmd = idleFrames[this.facing];           // facing = current direction
        int cycleFrame = 0;  // frame within the animation cycle

        // Walking shows base id + 1 at a fixed frame 1 for duration + frameDelta after startTime.
        // Other nonzero states also use id + 1 and cycle frames, except state 9, which keeps the
        // base sprite at frame 0.
        if (this.stepState == 1 && (HG.gameTime - this.startTime) < (this.duration + HG.frameDelta)) {
            cmd++;                                      // walking
            cycleFrame = 1;
        } else if (this.state != 0) {
            if (this.state != 9) {
                cmd++;
                cycleFrame = (HG.gameTime / 100) % Util.cycleLength(cmd, 2);
            }
        } else {
            // state==0 idle — depends on animState
            if (this.animState == 1) {
                // transforming — uses the sprite two ids further on
                int elapsed = HG.gameTime - this.animStart;
                // The transform sprite is base id + 2, advancing a frame every 100 units. If paint
                // runs after 500 units but before update ends the phase, the base sprite is drawn
                // at frame 0.
                if (elapsed < 500) {
                    cmd = cmd + 2;
                    cycleFrame = (elapsed / 100) % Util.cycleLength(cmd, 2);
                }
            } else {
                cycleFrame = (HG.gameTime / 100) % Util.cycleLength(cmd, 2);
            }
        }

        int drawOffset = 0;
        // State 7 draws the sprite 8 px higher.
        if (this.state == 7) drawOffset -= 8;

        Util.drawSprite(g, drawX, drawY + drawOffset, cmd, cycleFrame, Graphics.BOTTOM | Graphics.HCENTER);
        if (this.clipWidth > 0) g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        this.drawMarker(g, screenX, screenY);
    }

    // ── save / load ─────────────────────────────────────────────
    public final void writeState(DataOutputStream out) throws IOException {
        super.writeState(out);
        // A bubble that has already finished is treated as absent, so it is not saved.
        boolean hasBubble = this.bubble != null && !this.bubble.isFinished();
        out.writeBoolean(hasBubble);
        if (hasBubble) {
            Point3 p = this.bubble.position;
            out.writeByte(p.a);
            out.writeByte(p.b);
            out.writeByte(p.c);
            this.bubble.save(out);
        }
    }

    /**
     * Reads the layout writeState produces: GridMover state, a flag, three position bytes (a, b,
     * c), then the bubble's own data. The order must match exactly.
     */
    public final void readState(DataInputStream in) throws IOException {
        super.readState(in);
        boolean hasBubble = in.readBoolean();
        if (hasBubble) {
            byte x = in.readByte();
            byte y = in.readByte();
            byte z = in.readByte();
            this.bubble = new Corpse(new Point3(x, y, z));
            this.bubble.load(in);
        }
    }
}
