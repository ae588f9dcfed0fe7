/*
 * Runs as a plain Mover while action is 0; removeFromWorld starts a 500ms action chosen by the
 * tile below. When that action ends, the sentry either leaves through addEvent and queueRemove,
 * or, if queueMove set a pending release, sends its shadow from layer layerCount-2 to targetCell,
 * showing a GameScreen the first time. Action 7, set by startAction, draws normally but skips
 * update.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Sentry extends Mover {
    private int action;
    private int actionStart;
    private boolean pendingRelease;
    private boolean hasPlayedIntro;
    private static int[] delays = { 600, 2000, 600 };
    public final int getOrder(Layer other) {
        // A Creature that cannot move always gets 1, and an idle sentry not in state 4 defers to
        // passState; otherwise only an Actor on a higher level gets 0.
        if (other instanceof Creature && !((Creature) other).canMove()) return 1;
        if (this.state != 4 && this.action == 0) return this.passState;
        return (other instanceof Actor) ? (((Actor) other).cell.level > this.cell.level ? 0 : 1) : 1;
    }
    public final void queueMove() {
        this.pendingRelease = true;
        HG.levelList.addFlags(super.targetCell, (short) 109);
    }
    public final void clearPending() { this.pendingRelease = false; }
    public final boolean isIdle() { return this.action == 0; }
    public Sentry(int level, int row, int column, int spriteId) {
        super(level, row, column, spriteId);
        this.action = 0;
        this.actionStart = 0;
        this.pendingRelease = false;
        this.hasPlayedIntro = false;
        this.passState = 2;
    }
    public final void removeFromWorld() {
        if (this.action == 0) {
            this.actionStart = HG.gameTime;
            // The tile beneath (level-1, low seven bits) picks the action: 18 gives 2 with a
            // chance of encounter 30, 20 gives 5, 23 gives 3, and anything else gives 4.
            switch (HG.levelList.getTileAt(this.cell.level - 1, this.cell.row, this.cell.column) & 0x7F) {
                case 18:
                    if (SpriteDraw.rollChance(30))
                        Encounter.checkTrigger(this.cell, 30);
                    this.action = 2;
                    return;
                case 20:
                    this.action = 5;
                    return;
                case 23:
                    this.action = 3;
                    return;
                default:
                    this.action = 4;
                    return;
            }
        }
    }

    public final boolean isActive() {
        return this.state != 0 && this.state != 7 && this.state != 8 || this.action != 0;
    }
    public final void startAction() { this.action = 7; }
    public final void stopAction() { this.action = 0; }
    public final void update() {
        if (this.action == 0) {
            super.update();
            return;
        }
        if (this.action == 7) return;
        if (this.action == 6) {
            super.update();
            // Stays in action 6 until the shadow goes below its starting layer, layerCount-2, then
            // becomes idle.
            if (this.shadow.directionOffsets.level < HG.levelList.layerCount - 2)
                this.action = 0;
            return;
        }
        // Actions 2 to 5 end after 500ms; action 1 is terminal.
        if (this.action != 1 && HG.gameTime - this.actionStart >= 500) {
            this.action = 1;
            if (this.pendingRelease) {
                this.action = 6;
                this.shadow.directionOffsets.set(this.targetCell);
                // The shadow starts at layer layerCount-2 above the target's row and column, and
                // state 4 with a one-frame duration starts its move.
                this.shadow.directionOffsets.level = HG.levelList.layerCount - 2;
                this.state = 4;
                this.duration = HG.frameDelta;
                this.startTime = HG.gameTime;
                HG.levelList.queueAdd(this.shadow);
                if (!this.hasPlayedIntro) {
                    // hasPlayedIntro limits the GameScreen built with delays to the first release.
                    HG.view = new GameScreen(HG.view, this.targetCell, delays);
                    this.hasPlayedIntro = true;
                }
            } else {
                this.action = 1;
                // Without a pending release, the sentry hands its cell to an event and leaves the
                // level list.
                HG.levelList.addEvent(this.cell, this);
                HG.levelList.queueRemove(this);
            }
        }
    }
    public final void paint(Graphics g, int baseX, int baseY, Position cam) {
        if (this.action == 0) {
            super.paint(g, baseX, baseY, cam);
            return;
        }
        if (this.action == 6) return;
        if (this.action == 7) {
            super.paint(g, baseX, baseY, cam);
            return;
        }
        if (this.action != 1) {
            if (!this.cell.equals(cam)) {
                baseX += -(cam.column - this.cell.column) * 48;
                baseY += -(cam.row - this.cell.row) * 40 + (cam.level - this.cell.level) * 20;
            }
            int elapsed = HG.gameTime - this.actionStart;
            if (elapsed >= 500) return;
            int spriteType = 0;
            switch (this.action) {
                case 2: spriteType = 231; break;
                case 3: spriteType = 230; break;
                case 4: spriteType = 226; break;
                case 5: {
                    // Action 5 draws the sentry sinking 20px over 500ms, with sprite 119 looping
                    // every 150ms at 40px lower.
                    super.paint(g, baseX, baseY + (elapsed * 20) / 500, cam);
                    int frameCount = SpriteDraw.dimension(119, 2);
                    SpriteDraw.drawFrame(g, baseX, baseY + 40, 119, (HG.gameTime / 150) % frameCount, 40);
                    return;
                }
            }
            // Other actions map elapsed time onto the chosen sprite's frames, e.g. 250ms of 6
            // frames gives frame 3.
            int fraction = (elapsed * SpriteDraw.dimension(spriteType, 2)) / 500;
            int ox = baseX - 24 - this.slideX;
            int oy = baseY - this.slideY + this.lift;
            SpriteDraw.drawFrame(g, ox, oy, spriteType, fraction, 33);
        }
    }
    public final boolean isBlocking() { return this.pendingRelease || this.action == 0; }
    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(this.action);
    }
    public final void load(DataInputStream in) throws IOException {
        // Only whether an action was saved matters: any nonzero action puts the sentry on
        // targetCell, and the action itself is not restored.
        if (in.readByte() != 0) this.cell.set(super.targetCell);
    }
}
