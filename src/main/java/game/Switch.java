/*
 * Runs a two-position switch entity whose hits start a 100-tick move or reverse one already
 * moving. A move is completed only inside draw, so a switch that is not drawn stays in its moving
 * state. onEnter updates the world block flags at its origin, and save stores it at its target
 * rest state.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Two-position switch.  A hit starts a 100-tick transition to the other
 * position; a hit during a transition reverses it.
 *
 * state: 0 = first rest position, 1 = moving to 2, 2 = second rest position,
 * 3 = moving back to 0
 */
public final class Switch extends Token {

    public int state     = 0;
    private int stateStart = 0;
    private int frame2    = 0;

    public Switch(Point origin, int kind) {
        super(origin.layer, origin.row, origin.col, kind);
    }

    public final void onEnter() {
        HG.world.clearBlock(this.origin, (short) -1793);
        HG.world.setBlock(this.origin, (short) 1792);
    }

    public final void onCollide(Entity other) {
        // An Actor counts only while it is awake; any other entity always counts.
        if(other instanceof Actor && !((Actor)other).awake) {
            return;
        }
        switch(this.state) {
            case 0:
                this.stateStart = HG.tick;
                this.state = 1;
                this.frame2 = 1;
                return;
            case 2:
                this.stateStart = HG.tick;
                this.state = 3;
                this.frame2 = 1;
                return;
            // Reversal keeps the visual progress: at tick 1060 with stateStart 1000, 40 ticks
            // remain, stateStart becomes 1020, and the reverse move is 40 ticks in.
            case 1:
                int remaining = 100 - (HG.tick - this.stateStart);
                this.stateStart = HG.tick - remaining;
                this.state = 3;
                return;
            case 3:
                remaining = 100 - (HG.tick - this.stateStart);
                this.stateStart = HG.tick - remaining;
                this.state = 1;
                return;
        }
    }

    public final void draw(Graphics g, int dpX, int dpY, Point savedPos) {
        if(this.state == 1 || this.state == 3) {
            // Completion is detected here, and the frame is set to 2 or 0 to match the rest state.
            if(HG.tick - this.stateStart >= 100) {
                if(this.state == 1) {
                    this.frame2 = 2;
                    this.state = 2;
                } else {
                    this.frame2 = 0;
                    this.state = 0;
                }
            }
        }

        Gfx.drawSprite(g, dpX, dpY, this.frame,frame2 , 40);
    }

    public final void save(DataOutputStream dout) throws IOException {
        // Saving finishes a running move, and this also changes the live state; only rest states 0
        // and 2 are written.
        if(this.state == 1) {
            this.state = 2;
            this.frame2 = 2;
        } else if(this.state == 3) {
            this.state = 0;
            this.frame2 = 0;
        }
        dout.writeByte(this.state);
        dout.writeByte(this.frame2);
    }

    public final void load(DataInputStream din) throws IOException {
        // stateStart is not restored, which is enough because save writes only rest states.
        this.state = din.readByte();
        this.frame2 = din.readByte();
    }
}
