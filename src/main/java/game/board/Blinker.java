/*
 * Draws a tile that cycles through three frames on the shared tick clock, and blocks or clears its
 * cell depending on the frame. While running, update derives the frame from the ticks elapsed
 * since lastTick. Frame 0 is the phase in which movables standing on the tile are unregistered,
 * except open anchors. toggle stops or restarts the cycle and resets lastTick, so a restarted
 * cycle begins again at step 0. Only running and frame are saved, and a stopped tile is saved at
 * frame 2.
 */
package game.board;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Blinker extends Actor implements Toggleable, Updatable {

   private int frame;
   private boolean running;
   private int lastTick;

   public Blinker(int positionX, int positionY, int positionZ,
         int spriteIndex) {
      super(positionX, positionY, positionZ, spriteIndex);
      this.frame = 0;
      this.running = true;
      this.lastTick = 0;
      this.value = 0;
      this.lastTick = HG.tickCount;
   }

   /**
    * Returns 1 only in frame 0, the same frame in which update removes movables from this cell; an
    * open Anchor always gets 0, whatever the frame.
    */
   public final int passable(Entity caller) {
      if (caller instanceof Anchor) {
         Anchor anchor = (Anchor) caller;
         if (anchor.isOpen())
            return 0;
      }
      if (this.frame != 0)
         return 0;
      else
         return 1;
   }

   public final void toggle() {
      // Resetting lastTick also times the 100-tick wait that a stopped tile spends before it moves
      // to frame 2.
      this.running = !this.running;
      this.lastTick = HG.tickCount;
   }

   public final void update() {
      if (this.running) {
         int iTickDiff = HG.tickCount - this.lastTick;
         // One step lasts 100 ticks and a full cycle is 35 steps (3500 ticks). Step 0 or 10 gives
         // frame 1, steps 1 to 9 give frame 0, and steps 11 to 34 give frame 2. For example, 1250
         // ticks elapsed is step 12, so frame 2.
         int iStep = (iTickDiff / 100) % 35;
         if ((iStep == 0) || (iStep == 10)) {
            this.frame = 1;
         }
         else if (iStep < 10) {
            this.frame = 0;
         }
         else {
            this.frame = 2;
         }
      }
      else if (this.frame == 0) {
         this.frame = 1;
      }
      else {
         // Run 100ms transition to frame 2
         if (HG.tickCount - this.lastTick >= 100) {
            this.frame = 2;
         }
      }
      // Obstruction check
      if (this.frame == 0) {
         // Only one movable is looked up per update, so a second one on the same cell is handled
         // on a later update.
         Movable m = HG.level.findMovableAt(this.position);
         if (m != null) {
            if (!(m instanceof Anchor))
               m.unregister();
            else if (!((Anchor) m).isOpen())
               m.unregister();
         }
      }
   }

   public final void paint(Graphics g, int x, int y, Position cameraPos) {
      Utils.drawFrame(g, x, y, this.sprite, this.frame, 40);
   }

   public final void saveState(DataOutputStream dos) throws IOException {
      dos.writeBoolean(this.running);
      if (!this.running) // Blinker ramping down to stop
         this.frame = 2;
      dos.writeByte(this.frame);
   }

   public final void loadState(DataInputStream dis) throws IOException {
      this.running = dis.readBoolean();
      this.frame = dis.readByte();
   }
}
