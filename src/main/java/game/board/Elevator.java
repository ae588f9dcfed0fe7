/*
 * Drives a two-position tile whose state moves 0 → 1 → 2 → 3 → 0. States 1 and 3 are 100-tick
 * transitions into phase 2 and back to phase 0, and both show frame 1 while they run. onTouch
 * starts a transition, or reverses one that is already running. paint is where a finished
 * transition is committed, so the state advances only when the tile is drawn. Saving snaps a
 * running transition to its end state.
 */
package game.board;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Elevator extends Actor {

   /**
    * Public because other classes read it; ElevatorLink treats states 2 and 3 as open.
    */
   public int state;
   private int stateStart;
   private int phase;

   public Elevator(Position pos, int sprite) {
      super(pos.x, pos.y, pos.z, sprite);
      state = 0;
      stateStart = 0;
      phase = 0;
   }

   public final void refresh() {
      HG.level.clearTileFlags(position, (short) -1793);
      HG.level.addTileFlags(position, (short) 1792);
   }

   public final void onTouch(Entity caller) {
      int remaining;
      if (caller instanceof Actor2) {
         Actor2 a2 = (Actor2) caller;
         // Actor2 instances with canTrigger off cannot operate the elevator; any other caller can.
         if (!a2.canTrigger)
            return;
      }
      switch (this.state) {
         case 0:
            this.stateStart = HG.tickCount;
            this.state = 1; // 100ms transition
            this.phase = 1; // First frame
            break;
         case 2:
            this.stateStart = HG.tickCount;
            this.state = 3;
            this.phase = 1;
            break;
         case 1:
            // Reversing mid-transition mirrors the elapsed time, so the reverse run takes as long
            // as the forward run already took. For example, a touch 30 ticks into state 1 gives
            // remaining 70 and stateStart = now − 70, so state 3 completes 30 ticks later.
            remaining = (100 - (HG.tickCount - this.stateStart));
            this.stateStart = (HG.tickCount - remaining);
            this.state = 3;
            break;
         case 3:
            remaining = (100 - (HG.tickCount - this.stateStart));
            this.stateStart = (HG.tickCount - remaining);
            this.state = 1;
            break;
      }

   }

   public final void paint(Graphics g, int x, int y, Position cameraPos) {
      if (this.state == 1) {
         int iFrameLength = 100;
         int iStateProgress = HG.tickCount - this.stateStart;
         if (iStateProgress >= iFrameLength) {
            this.phase = 2;
            this.state = 2;
         }
      }
      else if (this.state == 3) {
         int iFrameLength = 100;
         int iStateProgress = HG.tickCount - this.stateStart;
         if (iStateProgress >= iFrameLength) {
            this.phase = 0;
            this.state = 0;
         }
      }
      Utils.drawFrame(g, x, y, this.sprite, this.phase, 40);
   }

   public final void saveState(DataOutputStream dos) throws IOException {
      // A transition in progress is saved as its end state. This also updates the live fields.
      if (this.state == 1) {
         this.state = 2;
         this.phase = 2;
      }
      else if (this.state == 3) {
         this.state = 0;
         this.phase = 0;
      }
      dos.writeByte(this.state);
      dos.writeByte(this.phase);
   }

   public final void loadState(DataInputStream dis) throws IOException {
      this.state = dis.readByte();
      this.phase = dis.readByte();
   }
}
