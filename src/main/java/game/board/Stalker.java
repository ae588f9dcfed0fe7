/*
 * Drives a creature that lifts a pressable Button from the cell its variant's pattern points to,
 * carries it and later sets it down on that pattern cell. It moves through states 0 idle, 4 pause
 * after an empty try, 1 lifting, 2 carrying and 3 putting down. think makes the lift and drop
 * decisions from tiles and the level's sorted entries at that cell. update finishes each 250 ms
 * animation, adjusts carryWeight and returns to idle. render draws each state, sliding the Button
 * while lifting and putting down, and save and load restore a carried Button by its location.
 */
package game.board;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Stalker extends Creature {
    /**
     * 0 idle, 1 lifting, 2 carrying, 3 putting down, 4 pausing after a try that found nothing.
     */
    private int state = 0;
    /**
     * HG.now when the current state began; think and update time their waits from it.
     */
    private int stateTime = 0;
    /**
     * Earliest time for the idle frame cycling; it is rescheduled 2 to 5 seconds ahead once it has
     * run for more than a second.
     */
    private int nextWanderTime = Utils.randomDelay(1500);

    /**
     * Button being lifted, carried or put down; set back to null when the put-down finishes.
     */
    private Button target = null;

    /**
     * Indexed by variant, so variant must be 0 to 4; moveFrames + 1 is the frame used while
     * lifting, putting down and pausing.
     */
    private static final int[] idleFrames = {28, 36, 32, 24, 28};
    private static final int[] moveFrames = {30, 38, 34, 26, 30};

    public Stalker(int standX, int standY, int variant) {
        super(standX, standY, variant, 32);
    }

    public final void spawn() {
        HG.spawnEntity(this.position, 74, this);
    }

    /**
     * True only while carrying or putting down; lifting (state 1) does not count.
     */
    public final boolean isBusy() {
        if (this.state == 2 || this.state == 3) {
            return true;
        }
        return false;
    }

    /**
     * Attacks an unblocked Mover within Manhattan distance 1, or at any distance when mode is not
     * 0; e.g. a Mover one column right and one row down is at distance 2 and is ignored in mode 0.
     */
    public final void onTouch(Entity other) {
        if (other instanceof Mover && !((Mover) other).isBlocked()) {
            Mover mover = (Mover) other;
            if (Math.abs(mover.cell.x - this.position.x) + Math.abs(mover.cell.y - this.position.y) <= 1 || this.mode != 0) {
                HG.stalkerAttack(this);
            }
        }
    }

    public final void think() {
        // Decisions are taken only while active in mode 0; states 1, 3 and 4 are left to update.
        if (!this.active || this.mode != 0) {
            return;
        }

        Position probe;
        switch (this.state) {
            case 0:
                // Waits two ticks (tickMs << 1) after the last state change; entering state 4
                // first means an empty try pauses before the next one.
                if (HG.now - this.stateTime >= HG.tickMs << 1) {
                    this.state = 4;
                    this.stateTime = HG.now;

                    // The probe cell is this position plus the variant's pattern offset.
                    probe = new Position(patterns[this.variant]);
                    probe.add(this.position);

                    // Only in-bounds cells with tile flag 0x80 are searched for entries.
                    if (!HG.level.inBounds(probe) || (HG.level.getTile(probe) & 0x80) == 0) {
                        if (Utils.chance(20)) {
                            Notifier.show(this.position, 20);
                        }
                        Utils.pause(200);
                    } else {
                        if ((HG.level.getTile(probe) & 0x80) != 0) {
                            // The scan starts at indexOfEntry and stops at the first entry at
                            // another position, so only the run of entries at the probe cell is
                            // checked.
                            int index = HG.level.indexOfEntry(probe);
                            int size = HG.level.sortedEntries.size();

                            while (index < size) {
                                Entity target = (Entity) HG.level.sortedEntries.elementAt(index);
                                if (!probe.equals(target.getPosition())) {
                                    break;
                                }
                                // Proxies are unwrapped so the Button behind them is found.
                                if (target instanceof ActorProxy) {
                                    target = ((ActorProxy) target).actor;
                                }
                                if (target instanceof Button && ((Button) target).isPressable()) {
                                    Notifier.show(this.position, 19);
                                    this.state = 1;
                                    this.target = (Button) target;
                                    this.actor.mover.copyFrom(this.target.position);
                                    this.target.pressDown();
                                    HG.level.removePending(this.target);
                                    HG.level.removePending(this.target.actor);
                                    HG.level.addPending(this.actor);
                                    this.target.pressUp();
                                    // Returning here skips the notice and pause below; the
                                    // stateTime set above times the 250 ms lift in update.
                                    return;
                                }
                                index++;
                            }
                        }

                        if (Utils.chance(20)) {
                            Notifier.show(this.position, 20);
                        }
                        Utils.pause(200);
                    }
                }
                return;

            case 2:
                // Same two-tick wait before trying to put the Button down.
                if (HG.now - this.stateTime >= HG.tickMs << 1) {
                    probe = new Position(patterns[this.variant]);
                    probe.add(this.position);

                    // Being outside the level, or tile bits 0x700 equal to 0x100 at the probe
                    // cell, blocks the drop.
                    if (!HG.level.inBounds(probe) || (HG.level.getTile(probe) & 0x700) == 256) {
                        return;
                    }

                    // Any actor at the probe cell whose collideWith the Button returns something
                    // other than 0 or 3 blocks the drop until a later think.
                    if ((HG.level.getTile(probe) & 0x80) != 0) {
                        int index = HG.level.indexOfEntry(probe);
                        while (index < HG.level.sortedEntries.size()) {
                            Entity entity = (Entity) HG.level.sortedEntries.elementAt(index);
                            if (!entity.getPosition().equals(probe)) {
                                break;
                            }
                            if (entity instanceof ActorProxy) {
                                entity = ((ActorProxy) entity).actor;
                            }
                            if (entity instanceof Actor) {
                                int result = ((Actor) entity).collideWith(this.target);
                                if (result != 0 && result != 3) {
                                    return;
                                }
                            }
                            index++;
                        }
                    }

                    if (Utils.chance(27)) {
                        Notifier.show(this.position, 27);
                    }

                    // The Button's position and the actor's mover are both set to the probe cell;
                    // update finishes the drop after 250 ms.
                    this.state = 3;
                    this.stateTime = HG.now;
                    this.target.position.copyFrom(probe);
                    this.actor.mover.copyFrom(probe);
                    HG.level.addPending(this.actor);
                }
                break;
        }
    }

    public final void update() {
        // States 0 and 2 use the base update; the others run 250 ms or 400 ms timers before moving
        // on.
        switch (this.state) {
            case 0:
            case 2:
                super.update();
                return;
            case 1:
                if (HG.now - this.stateTime < 250) {
                    return;
                }
                // Lift done: carried weight grows by the Button's weight; e.g. carryWeight 1 and a
                // Button of weight 2 give 3.
                HG.level.addEffect(new MoveAction(this, this.actor.mover));
                HG.level.removePending(this.actor);
                this.state = 2;
                this.stateTime = HG.now;
                this.carryWeight += this.target.weight;
                this.dirty = true;
                return;
            case 3:
                if (HG.now - this.stateTime < 250) {
                    return;
                }
                // Drop done: weight is given back and the Button rejoins the pending list at this
                // creature's cell, then its actor's mover is moved on by the pattern offset and
                // this position, and the Button's position follows it.
                this.carryWeight -= this.target.weight;
                this.dirty = true;
                HG.level.addPending((Object) this.target);
                HG.level.removePending(this.actor);
                this.target.position.copyFrom(this.position);
                HG.level.addEffect(new MoveAction(this.target));
                this.target.actor.mover.addOffset(patterns[this.variant]);
                this.target.actor.mover.add(this.position);
                this.target.position.copyFrom(this.target.actor.mover);
                this.state = 0;
                this.stateTime = HG.now;
                this.target.release();
                this.target = null;
                return;
            case 4:
                // The pause after a try lasts 400 ms before idling again; think then waits two
                // more ticks.
                if (HG.now - this.stateTime < 400) {
                    return;
                }
                this.state = 0;
                this.stateTime = HG.now;
                return;
            default:
                return;
        }
    }

    public final void render(Graphics g, int baseX, int baseY, Position playerPos) {
        // While flashing, drawing is skipped in alternate 200 ms windows counted back from
        // flashEnd; e.g. 150 ms left gives 0 and hides, while 350 ms left gives 1 and draws.
        if (this.flashing) {
            if (HG.now > HG.flashEnd) {
                this.flashing = false;
            } else if ((HG.flashEnd - HG.now) / 200 % 2 == 0) {
                return;
            }
        }

        // Shifts by tile distance from the player: 48 px per column, 40 px per row and 20 px per z
        // level; e.g. one column right of the player adds 48 to baseX.
        if (!this.position.equals(playerPos)) {
            baseX += -(playerPos.x - this.position.x) * 48;
            baseY += -(playerPos.y - this.position.y) * 40 + (playerPos.z - this.position.z) * 20;
        }

        // Clip values are cleared so setClip below applies only if drawing in this call sets a
        // positive width.
        this.clipX = 0;
        this.clipWidth = 0;
        this.clipY = 0;
        this.clipHeight = 0;

        if (this.mode != 0 && this.mode != 7 && this.mode != 8 &&
                (this.state == 2 || this.state == 0)) {
            drawAfterimage(g, playerPos, baseX, baseY);
        }

        int height;
        int flipFlags;
        int frame;
        int renderX;
        int renderY;

        switch (this.state) {
            case 0:
                frame = idleFrames[this.variant];
                height = 0;

                // In the alert window the next frame is drawn with fifth drawFrame argument 1; any
                // mode but 0 and 9 cycles it 0 to 3 every 100 ms, and in mode 0, past
                // nextWanderTime, it cycles 0 to 2.
                if (this.alertState == 1 && HG.now - this.lastAlertTime < this.alertWindow + HG.tickMs) {
                    frame++;
                    height = 1;
                } else if (this.mode != 0) {
                    if (this.mode != 9) {
                        frame++;
                        height = HG.now / 100 % 4;
                    }
                } else if (HG.now > this.nextWanderTime) {
                    // More than a second past the mark, the next one is set 2 to 5 seconds ahead,
                    // so the cycling lasts about a second.
                    if (HG.now - this.nextWanderTime > 1000) {
                        height = HG.now / 100 % 3;
                        this.nextWanderTime = HG.now + Utils.randomBetween(2000, 5000);
                    } else {
                        height = HG.now / 100 % 3;
                    }
                }

                renderX = baseX - 24 - this.anchorX;
                renderY = baseY - this.anchorY + this.spriteOffsetY;
                drawShadow(g, renderX, renderY);
                Utils.drawFrame(g, renderX, renderY, frame, height, 33);
                break;

            case 1:
                renderMoving(HG.now - this.stateTime, g, baseX, baseY);
                break;

            case 2:
                frame = moveFrames[this.variant];
                renderX = HG.now / 100 % 2;
                flipFlags = 0;
                height = 0;

                if (this.mode != 0) {
                    int sway = HG.now / 100 % 8;
                    // swayOffset runs 0, 1, 2, 1 for sway 0 to 3 and again for 4 to 7, a 400 ms
                    // bob applied to y when facing has dy and to x when it has only dx.
                    int swayOffset = sway < 4 ? sway <= 2 ? sway : 4 - sway : sway <= 6 ? sway - 4 : 8 - sway;
                    if (this.facing.dy != 0) {
                        height = swayOffset;
                    } else if (this.facing.dx != 0) {
                        flipFlags = swayOffset;
                    }
                }

                // Mode 7 raises the carrying frame by 8 px.
                if (this.mode == 7) {
                    height -= 8;
                }

                // In this case renderY carries the x position and renderX the sub-frame, which
                // alternates every 100 ms.
                renderY = baseX - 24 - this.anchorX;
                int shadowY = baseY - this.anchorY + this.spriteOffsetY;
                drawShadow(g, renderY, shadowY);
                Utils.drawFrame(g, renderY + flipFlags, shadowY + height, frame, renderX, 33);
                break;

            case 3:
                // Putting down replays the lift animation backwards, from 250 ms to 0.
                renderMoving(250 - (HG.now - this.stateTime), g, baseX, baseY);
                break;

            case 4:
                frame = moveFrames[this.variant] + 1;
                renderX = HG.now / 100 % 2;
                drawShadow(g, baseX - 24 - this.anchorX, baseY - this.anchorY + this.spriteOffsetY);
                Utils.drawFrame(g, baseX - 24 - this.anchorX, baseY - this.anchorY + this.spriteOffsetY, frame, renderX, 33);
                break;
        }

        if (this.clipWidth > 0) {
            g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        }

        drawLabel(g, baseX, baseY);
    }

    /**
     * Moves the Button by up to half a tile as elapsed goes from 0 to 250; e.g. elapsed 125 with
     * patterns[variant][2] = 1 gives -125*48/2/250 = -12 px.
     */
    private void renderMoving(int elapsed, Graphics g, int baseX, int baseY) {
        int frame = moveFrames[this.variant] + 1;
        int subFrame = HG.now / 100 % 2;
        int drawX = baseX - 24 - this.anchorX;
        int drawY = baseY - this.anchorY + this.spriteOffsetY;

        drawShadow(g, drawX, drawY);

        // A nonzero [2] entry slides along x with the 48 px column step, otherwise along y with
        // the 40 px row step; e.g. elapsed 250 and [1] = -1 give +20 px.
        if (patterns[this.variant][2] != 0) {
            int slide = -elapsed * 48 / 2 / 250 * patterns[this.variant][2];
            Utils.drawFrame(g, drawX, drawY, frame, subFrame, 33);
            this.target.paint(g, baseX + slide - this.anchorX, drawY, this.position);
        } else {
            int slide = -elapsed * 40 / 2 / 250 * patterns[this.variant][1];
            // With a negative row entry the Button is painted before the creature so the creature
            // covers it; otherwise it is painted after.
            if (patterns[this.variant][1] < 0) {
                this.target.paint(g, baseX - this.anchorX, drawY + slide, this.position);
                Utils.drawFrame(g, drawX, drawY, frame, subFrame, 33);
            } else {
                Utils.drawFrame(g, drawX, drawY, frame, subFrame, 33);
                this.target.paint(g, baseX - this.anchorX, drawY + slide, this.position);
            }
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        super.save(out);
        // A save during the pickup animation counts the carried weight already, since load
        // resumes in state 2.
        int savedWeight = this.carryWeight;
        if (this.target != null && this.state == 1) {
            savedWeight += this.target.weight;
        }
        // writeByte keeps the low 8 bits and load reads them back signed, so weights in -128..127
        // round-trip.
        out.writeByte(savedWeight);

        // A Button in state 3 is not written, so loading never resumes a put-down.
        boolean hasTarget = this.target != null && (this.state == 2 || this.state == 1);
        out.writeBoolean(hasTarget);

        if (hasTarget) {
            // Writes the Button's location rather than its position, in z, y, x order to match
            // load.
            Position targetPos = ((Actor) this.target).location;
            out.writeByte(targetPos.z);
            out.writeByte(targetPos.y);
            out.writeByte(targetPos.x);
        }
    }

    public final void load(DataInputStream in) throws IOException {
        super.load(in);
        this.carryWeight = in.readByte();

        if (in.readBoolean()) {
            byte z = in.readByte();
            byte y = in.readByte();
            byte x = in.readByte();

            // The backward scan keeps overwriting target, so the matching Button with the lowest
            // index wins.
            for (int i = HG.level.sortedEntries.size() - 1; i >= 0; i--) {
                Entity entity;
                if ((entity = (Entity) HG.level.sortedEntries.elementAt(i)) instanceof Button && ((Actor) entity).location.matches(z, y, x)) {
                    this.target = (Button) entity;
                }
            }

            // A found Button gets position (-1, -1, -1) and the creature resumes carrying in state
            // 2; with no match the state is left unchanged.
            if (this.target != null) {
                this.target.position.set(-1, -1, -1);
                this.state = 2;
            }

            this.dirty = true;
        }
        // Rescheduled on every load, whether or not a Button was carried.
        this.nextWanderTime = HG.now + Utils.randomBetween(2000, 5000);
    }
}
