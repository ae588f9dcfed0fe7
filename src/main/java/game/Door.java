/*
 * Models a door entity whose state 1 rests on its last animation frame and whose state 0 rests on
 * frame 0. toggle flips the state and starts a 400-tick transition, or reverses one that is
 * already running. update turns the elapsed ticks into frame3 and, when a transition in state 0
 * reaches frame 0, alerts the Actor2 entities sharing the door's origin. costTo and kind follow
 * the state, and save records the state with the rest frame for that state.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Sliding door.  A door can be toggled open/closed; while moving it tracks a
 * frame index between 0 and frameCount-1 and, when a closing transition
 * reaches frame 0, alerts the Actor2 entities at its position.
 */
public final class Door extends Token implements Gate, Updatable {

    private int state = 0;
    /**
     * The frame that draw shows.
     */
    private int frame3 = 0;
    /**
     * The tick at which the current transition started; 0 means no transition is running.
     */
    private int changedAt = 0;

    /**
     * Returns 0 only when state 1 is at rest, or to a Trap while a state-0 transition is still
     * running; every other case costs 1.
     */
    public final int costTo(Entity otherEntity) {
        if(this.state == 1 && changedAt == 0) {
            return 0;
        } else if(this.state == 0 && changedAt != 0) {
            if (otherEntity instanceof Trap) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    public Door(Point position, int kind) {
        super(position.layer, position.row, position.col, kind);
        this.frame3 = 0;
        this.kind = 1;
    }

    public final void update() {
        if(changedAt == 0) {
            return;
        }

        int delta = HG.tick - changedAt;
        final int transitionDuration = 400;

        if(delta < transitionDuration) {
            int lastFrame = frame3;
            // The frame is proportional to elapsed time; for example, with 8 frames and delta 200
            // it is 8*200/400 = 4, and in state 0 it runs backwards to 7-4 = 3.
            frame3 = Gfx.frameCount(this.frame, 2) * delta / transitionDuration;
            if(this.state == 0) {
                frame3 = (Gfx.frameCount(frame, 2) - 1) - frame3;
                // The lastFrame check limits this alert to the first tick on which frame 0 is
                // reached.
                if(frame3 == 0 && lastFrame != frame3) {
                    notifyLinked();
                }
            }
            return;
        } else {
            // Once 400 ticks have passed, the door snaps to its rest frame and is marked idle.
            changedAt = 0;
            if(this.state == 0) {
                frame3 = 0;
                notifyLinked();
            } else if(this.state == 1) {
                frame3 = Gfx.frameCount(frame, 2) - 1;
            }
        }

    }

    public final void onEnter() {
    }

    /**
     * Reversing a transition moves changedAt so that the elapsed time equals the time that was
     * left: at tick 1000 with changedAt 900, 300 ticks remain, changedAt becomes 700, and the new
     * transition starts 300 ticks in. kind becomes 0 in state 1 and 1 in state 0.
     */
    public final void toggle() {
        if(state == 1) {
            if(changedAt == 0) {
                if(state != 0) {
                    changedAt = HG.tick;
                    this.state = 0;
                    this.kind = 1;
                }
            } else {
                if(this.state != 0) {
                    int durationRemaining = 400 - (HG.tick - changedAt);
                    this.changedAt = HG.tick - durationRemaining;
                    this.state = 0;
                    this.kind = 1;
                }
            }
        } else if(state == 0) {
            if(changedAt == 0) {
                if(state != 1) {
                    changedAt = HG.tick;
                    this.state = 1;
                    this.kind = 0;
                }
            } else {
                if(this.state != 1) {
                    int durationRemaining = 400 - (HG.tick - changedAt);
                    this.changedAt = HG.tick - durationRemaining;
                    this.state = 1;
                    this.kind = 0;
                }
            }
        }
        Dialog.clear();
    }

    private void notifyLinked() {
        // The scan starts at the first entity at this origin and stops at the first one with a
        // different origin, so it assumes that entities at the same origin are adjacent in the
        // list.
        int index = HG.world.firstIndexAt(origin);

        int size =  HG.world.entities.size();
        for(; index < size; ++index) {
            Entity e = (Entity)HG.world.entities.elementAt(index);
            if(!e.getOrigin().equals(origin)) {
                return;
            }
            if (e instanceof ActorView) {
                // Views are unwrapped, so the actor behind an ActorView is alerted too.
                e = ((ActorView) e).actor;
            }
            if (e instanceof Token) {
                Token t = (Token) e;

                if (t != this && t instanceof Actor2) {
                    ((Actor2) t).alert();
                }
            }
        }
    }

    public final void draw(Graphics g, int dpX, int dpY, Point savedPos) {
        Gfx.drawSprite(g, dpX, dpY, this.frame, this.frame3, 40);
    }

    /**
     * A door in mid-transition is saved at the rest frame of its target state; this also changes
     * the live frame3.
     */
    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(this.state);
        if(this.state == 1) {
            frame3 = Gfx.frameCount(frame, 2) - 1;
        } else if(state == 0) {
            frame3 = 0;
        }
        out.writeByte(this.frame3);
    }

    public final void load(DataInputStream in) throws IOException {
        this.state = in.readByte();
        this.frame3 = in.readByte();
        // kind is rebuilt from state the same way toggle sets it; changedAt is left as it is.
        this.kind = this.state == 1 ? 0 : 1;
    }
}
