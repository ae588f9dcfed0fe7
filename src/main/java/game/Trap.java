/*
 * Trap actor with states: 0 idle, 2 to 5 a 500 ms effect, 1 removed, 6 view sliding in, 7 paused.
 * startAction picks the effect and activate marks the trap triggered. When the effect ends, update
 * either removes the trap or, when triggered, adds its view at x = rows - 2 and opens a SlideTween
 * screen at most once. costTo tells walkers what passing costs in each state.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Trap extends Actor{
    
    private int state = 0;
    private int t = 0;
    private boolean triggered = false;
    private boolean dialog = false;
    
    private static int[] delays = { 600, 2000, 600 };
    
    public Trap(int x, int y, int z, int style){
        super(x,y,z,style);
        kind = 2;
    }

    public final int costTo(Entity other) {
        // An unsettled Critter gets 1. Otherwise an idle trap outside phase 4 costs kind (2), a
        // Walker with larger x than the trap gets 0, and anything else gets 1.
        if( other instanceof Critter && !((Critter) other).isSettled() )
            return 1;
        if(phase != 4 && state == 0)
            return kind;
        if(other instanceof Walker){
            if( ((Walker)other).origin.x > origin.x)
                return 0;
            return 1;
        }
        else
            return 1;
    }
    
    public final void activate(){
        triggered = true;
        HG.world.playEffect(position, (short)109);
    }

    public final boolean isIdle(){
        if(state == 0)
            return true;
        else
            return false;
    }
    
    public final void startAction(){
        if(state != 0)
            return;
        t = HG.time;
        // The low 7 bits of the cell at x - 1 pick the effect: 18 gives state 2 with a possible
        // vibration, 20 gives 5, 23 gives 3, and anything else gives 4.
        switch( HG.world.cellAt(origin.x - 1, origin.y, origin.z) & 0x7F){
            case 18:
                if( Util.roll(30) )
                    Device.vibrate(origin, 30);
                state = 2;
                return;
                
            case 20:
                state = 5;
                return;
            case 23:
                state = 3;
                return;
        }
        state = 4;
    }
    
    public final boolean isBusy(){
        // The trap is idle only in state 0 and phase 0, 7 or 8.
        if (  (phase == 0 || phase == 7 || phase == 8)
           && (state == 0) )
            return false;
        else
            return true;
    }
    
    public final void pause(){
        state = 7;
    }
    
    public final void resume(){
        state = 0;
    }

    public final void update(){
        
        if( state == 0 ){
            super.update();
            return;
        }
        if( state == 7 )
            return;
        // Runs the actor update until view.bounds.x falls below rows - 2, then returns to idle.
        if( state == 6){
            super.update();
            if( view.bounds.x < HG.world.rows - 2 ){
                state = 0;
                return;
            }
        }
        else if( state != 1 && (HG.time - t) >= 500 ){
            state = 1;
            if( triggered ){
                state = 6;
                // The view starts at position with x forced to rows - 2, and dialog keeps the
                // SlideTween from opening twice.
                view.bounds.set( position );
                view.bounds.x = HG.world.rows - 2;
                phase = 4;
                spawnMap = HG.map;
                spawnTick = HG.time;
                HG.world.add(view);
                if(!dialog){
                    HG.screen = new SlideTween(HG.screen, position, delays);
                    dialog = true;
                }
            }
            else{
                state = 1;
                // When not triggered, the trap calls place at its cell and leaves the world.
                HG.world.place(origin, this);
                HG.world.remove(this);
            }
        }
    }
    
    public final void draw(Graphics g, int mx, int my, Point viewOrigin){
        if(state == 0){
            super.draw(g, mx, my, viewOrigin);
            return;
        }
        if(state == 6)
            return;
        if(state == 7){
            super.draw(g, mx, my, viewOrigin);
            return;
        }
        if(state == 1)
            return;
        // Uses the same cell-to-screen shift as Critter.draw: 36 px per z step, 30 per y step, 15
        // per x step.
        if( !origin.equals(viewOrigin) ){
            mx += -(viewOrigin.z - origin.z)*36;
            my += -(viewOrigin.y - origin.y)*30 + (viewOrigin.x - origin.x)
            *15;
        }
        int elapsed = HG.time - t;
        // Nothing is drawn after 500 ms until update changes the state.
        if(elapsed >= 500)
            return;
        int display = 0;
        switch(state){
            case 2:
                display = 231;
                break;
            case 3:
                display = 226;
                break;
            case 4:
                display = 226;
                break;
            case 5:
                // The trap sinks up to 15 px over the effect, with sprite 119 cycling every 150
                // ms, 30 px lower.
                super.draw(g, mx, my + elapsed*30/2/500, viewOrigin);
                Util.drawSprite(g, mx, my + 30, 119, HG.time/150%Util.frameCount(119, 2),
                        40);
                return;
        }
        // The frame grows with elapsed time; for example, 8 frames at 250 ms gives frame 4.
        int frame = Util.frameCount(display, 2)*elapsed/500;
        Util.drawSprite(g, mx - anchorX - 18, my - anchorY + offsetY,
           display, frame, 33);
    }

    public final boolean isEnabled(){
        // A triggered trap stays enabled outside state 0.
        if(triggered || state == 0)
            return true;
        else
            return false;
    }

    public final void save(DataOutputStream outs) throws IOException {
        outs.writeByte(state);
    }

    public final void load(DataInputStream ins) throws IOException {
        // A non-zero saved state moves origin back to position, and the state field keeps its
        // current value.
        if(ins.readByte() == 0)
            return;
        origin.set(position);
    }
    
}
