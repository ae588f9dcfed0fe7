/*
 * Renders and times an actor that, when reset while idle, shakes the screen and after 200 ticks
 * spawns a Mover2 carrying its frame, then rests 300 ticks before it can do so again. state2 holds
 * this spawn cycle alongside the inherited state. update drives the cycle, and render shows the
 * spawn animation in place of the usual one while it runs.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Hatch extends Actor {

    private int state2 = 0;   // 0 = idle, 1 = about to spawn, 2 = spawned
    private int stateEnd = 0;
    /**
     * Indexed by frame, so frame must stay between 0 and 4; the sprite two above an entry is the
     * spawn animation, and the one above it is used for states other than 0 and 9.
     */
    private static final int[] frameIndices = {43, 49, 46, 40, 43};

    public Hatch(int floor, int row, int col) {
        super(floor, row, col, 46);
        blocksPath = true;
    }

    public final void removeFromWorld() {
        HG.openLevelOverlay(pos, 76, this);
    }

    public final void onCollide(Layer layer) {
        // A Monster2 that cannot move sets off the level effect.
        if (layer instanceof Monster2) {
            if (((Monster2) layer).canMove()) {
                return;
            }
            HG.spawnLevelEffect(this);
        }
    }

    public final void onReset() {
        // The spawn cycle starts only for an active hatch in inherited state 0 with no cycle
        // running.
        if (!active) {
            return;
        }
        if (state != 0) {
            return;
        }
        if (state2 != 0) {
            return;
        }
        if (SpriteDraw.isUnlocked(26)) {
            Encounter.checkTrigger(pos, 26);
        }
        SpriteDraw.shake(200);
        state2 = 1;
        stateEnd = HG.gameTime + 200;
    }

    public final void update() {
        if (state2 == 0) {
            super.update();
            return;
        }
        if (state2 == 2) {
            if (stateEnd < HG.gameTime) {
                state2 = 0;
            }
            return;
        }
        // In state2 1, once 200 ticks pass, a Mover2 is queued and state2 2 holds for 300 ticks.
        if (HG.gameTime > stateEnd) {
            Mover2 m = new Mover2(pos.floor, pos.row, pos.col, frame, 0, this);
            HG.levelList.queueAdd(m);
            state2 = 2;
            stateEnd = HG.gameTime + 300;
        }
    }

    public final void render(Graphics g, int sx, int sy, Position cam) {
        if (flashing) {
            // While flashing, the hatch is hidden on alternate 200-tick spans until nextEffectTime
            // passes.
            if (HG.gameTime > HG.nextEffectTime) {
                flashing = false;
            } else if (((HG.nextEffectTime - HG.gameTime) / 200) % 2 == 0) {
                return;
            }
        }
        int x = sx;
        int y = sy;
        if (!pos.equals(cam)) {
            x += -(cam.col - pos.col) * 48;
            y += (-(cam.row - pos.row) * 40) + (cam.floor - pos.floor) * 20;
        }
        // The clip fields are cleared so that a clip applied below can only come from drawClipped
        // in this frame.
        clipX = 0;
        clipWidth = 0;
        clipY = 0;
        clipHeight = 0;
        if (state != 0 && state != 7 && state != 8) {
            drawClipped(g, cam, x, y);
        }
        if (state2 != 0) {
            int i;
            int j = frameIndices[frame] + 2;
            int i2 = 0;
            // Elapsed runs 0-200 in state2 1 and 200-500 in state2 2; the first 400 ticks play the
            // spawn sprite, e.g. 100 ticks with 8 frames gives frame 2, after which the base
            // sprite holds frame 0.
            int elapsed = state2 == 1 ? 200 - (stateEnd - HG.gameTime) : 500 - (stateEnd - HG.gameTime);
            if (elapsed < 400) {
                i = (elapsed * SpriteDraw.frameCountOf(j, 2)) / 400;
            } else {
                j = frameIndices[frame];
                i = 0;
            }
            int x2 = (x - 24) - slideX;
            int y2 = (y - slideY) + lift;
            drawBadge(g, x2, y2);
            SpriteDraw.drawSprite(g, x2, y2, j, i, 33);
            if (clipWidth > 0) {
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            return;
        }
        int spriteId = frameIndices[frame];
        int index = 0;
        if (stepState == 1 && HG.gameTime - startTime < duration + HG.frameDelta) {
            spriteId++;
            int n = SpriteDraw.frameCountOf(spriteId, 2);
            // Plays the next sprite backward, counting from n-1 down to 0.
            index = (n - (HG.gameTime / 100) % n) - 1;
        } else if (state == 0) {
            index = (HG.gameTime / 100) % SpriteDraw.frameCountOf(spriteId, 2);
        } else if (state != 9) {
            spriteId++;
            index = (HG.gameTime / 100) % SpriteDraw.frameCountOf(spriteId, 2);
        }
        int stagger = 0;
        // State 7 is drawn 8 pixels higher.
        if (state == 7) {
            stagger = -8;
        }
        int x3 = (x - 24) - slideX;
        int y3 = (y - slideY) + lift;
        drawBadge(g, x3, y3);
        SpriteDraw.drawSprite(g, x3, y3 + stagger, spriteId, index, 33);
        if (clipWidth > 0) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        drawOverlay(g, x, y);
    }

    public final void writeState(DataOutputStream out) throws IOException {
        super.writeState(out);
    }

    public final void readState(DataInputStream in) throws IOException {
        super.readState(in);
    }
}
