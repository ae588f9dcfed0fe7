/*
 * Runs an actor that, once its alarm starts, leaves the normal Actor update for a 200-tick wind-up
 * (phase 1), then spawns a MovingUnit at its origin and waits 300 ticks (phase 2) before it
 * resumes. startAlarm accepts a start only when the guard is armed, mode is 0 and no phase is
 * running, and it can show dialog 26 and shakes the screen. draw picks sprite and pose from the
 * phase, stage and mode, and handles blinking and the offset from a saved position. An unsettled
 * Critter colliding with the guard removes it.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Actor that, once its alarm is started, plays a short animation and then
 * spawns a MovingUnit at its position.
 */
public final class Guard extends Actor {

    /**
     * phase 0 is normal behaviour, 1 the wind-up and 2 the wait after the spawn; phaseEnd is the
     * tick at which the current phase ends.
     */
    private int phase    = 0;
    private int phaseEnd = 0;

    /**
     * Base sprite per animIndex; draw replaces index 4's entry with index 2's.
     */
    private final static int[] frameCycle = new int[]{43, 49, 46, 40, 43};

    public Guard(int count, int animType, int patrolDelay) {
        super(count, animType, patrolDelay, 46);
        this.blocksMovement = true;
    }

    public final void alert() {
        HG.postEvent(this.origin, 76, this);
    }

    public final void onCollide(Entity sender) {
        if(sender instanceof Critter && !((Critter)sender).isSettled()) {
            HG.removeEntity(this);
        }
    }

    public final void startAlarm() {
        if(!this.armed || this.mode != 0 || this.phase != 0) {
            return;
        }
        if(Gfx.isEnabled(26)) {
            Dialog.show(this.origin, 26);
        }
        Gfx.shake(200);
        this.phase = 1;
        this.phaseEnd = HG.tick + 200;
    }

    /**
     * During phases 1 and 2, super.update is skipped, so the actor's usual behaviour pauses.
     */
    public final void update() {
        if(this.phase == 0) {
            super.update();
            return;
        }

        if(this.phase == 2) {
            if(this.phaseEnd < HG.tick) {
                this.phase = 0;
            }
            return;
        }

        if(HG.tick > this.phaseEnd) {
            MovingUnit spawn = new MovingUnit(this.origin.layer, this.origin.row, this.origin.col, this.animIndex, this);
            HG.world.add((Object) spawn);
            this.phase = 2;
            this.phaseEnd = HG.tick + 300;
        }
    }

    public final void draw(Graphics g, int dpX, int dpY, Point savedPos) {
        final int blinkInterval = 200;
        if(this.blinking) {
            if(HG.tick > HG.blinkUntil) {
                this.blinking = false;
            } else if(((HG.blinkUntil - HG.tick) / blinkInterval) % 2 == 0) {
                return;
            }
        }

        if(!this.origin.equals(savedPos)) {
            // Shifts the draw point by the grid difference from savedPos: 36 pixels per column, 30
            // per row and 15 per layer.
            dpX += -(savedPos.col - this.origin.col) * 36;
            dpY += -(savedPos.row - this.origin.row) * 30 + (savedPos.layer - this.origin.layer) * 15;
        }

        // The clip fields are cleared before drawBody, which may set them; a positive clipW
        // afterwards restores that clip once the sprite is drawn.
        this.clipX = 0;
        this.clipW = 0;
        this.clipY = 0;
        this.clipH = 0;
        if(this.mode != 0 && this.mode != 7 && this.mode != 8) {
            this.drawBody(g, savedPos, dpX, dpY);
        }

        if(this.phase != 0) {
            // Two entries after the base sprite is the alarm animation.
            int sprite = frameCycle[this.animIndex] + 2;
            if(this.animIndex == 4) {
                sprite = frameCycle[2] + 2;
            }
            int pose = 0;
            final int swapWindow = 400;
            int elapsed;
            if(this.phase == 1) {
                // Both branches give time since the alarm started: phase 1 spans 0 to 200, and
                // phase 2 continues from 200 to 500. Under 400 ticks the alarm sprite animates,
                // for example 4 frames at 300 give pose 3; from 400 on, the base sprite is shown
                // at pose 0.
                elapsed = 200 - (this.phaseEnd - HG.tick);
            } else {
                elapsed = 500 - (this.phaseEnd - HG.tick);
            }
            if(elapsed < swapWindow) {
                pose = (Gfx.frameCount(sprite, 2) * elapsed) / swapWindow;
            } else {
                sprite = frameCycle[this.animIndex];
                if(this.animIndex == 4) {
                    sprite = frameCycle[2];
                }
            }
            drawShadow(g, dpX - 18 - this.spriteOffsetX, dpY - this.spriteOffsetY + this.bodyOffsetY);
            if(this.animIndex == 4) {
                pose = Gfx.palette(pose);
            }
            Gfx.drawSprite(g, dpX - 18 - this.spriteOffsetX, dpY - this.spriteOffsetY + this.bodyOffsetY, sprite, pose, 33);
            if(this.clipW > 0) {
                g.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
            }
            return;
        }

        int sprite = frameCycle[this.animIndex];
        if(this.animIndex == 4) {
            sprite = frameCycle[2];
        }
        int pose = 0;
        // In stage 1 and shortly after, the next sprite plays backwards every 100 ticks: 6 frames
        // at tick 1250 give 6 - 0 - 1 = 5.
        if(this.stage == 1 && (HG.tick - this.startTime) < this.duration + HG.frameTicks) {
            sprite++;
            int count = Gfx.frameCount(sprite, 2);
            pose = count - (HG.tick / 100) % count - 1;
        } else if(this.mode != 0) {
            // Mode 9 keeps the base sprite at pose 0.
            if(this.mode != 9) {
                sprite++;
                pose = (HG.tick / 100) % Gfx.frameCount(sprite, 2);
            }
        } else {
            pose = (HG.tick / 100) % Gfx.frameCount(sprite, 2);
        }

        int zLift = 0;
        // Mode 7 lifts the sprite 6 pixels up.
        if(this.mode == 7) {
            zLift -= 6;
        }
        drawShadow(g, dpX - 18 - this.spriteOffsetX, dpY - this.spriteOffsetY + this.bodyOffsetY);
        if(this.animIndex == 4) {
            pose = Gfx.palette(pose);
        }
        Gfx.drawSprite(g, dpX - 18 - this.spriteOffsetX, (dpY + zLift) - this.spriteOffsetY + this.bodyOffsetY, sprite, pose, 33);
        if(this.clipW > 0) {
            g.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        super.save(out);
    }

    public final void load(DataInputStream in) throws IOException {
        super.load(in);
    }
}
