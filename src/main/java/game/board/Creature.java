/*
 * Runs a creature that can emerge in two timed phases before going back to its normal behaviour
 * from Actor2. activate starts phase 1 and sets phaseEnd 200 ticks ahead. When that time passes,
 * update queues an Animation and switches to phase 2 for another 300 ticks, then returns to phase
 * 0, where the parent update runs again. paint draws the emerge animation across both phases.
 * Outside them it chooses a hit, idle or kind-specific loop, and it can hide itself every other
 * 200-tick window while flashing.
 */
package game.board;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Creature extends Actor2 {

   private int phase;
   private int phaseEnd;
   /**
    * Base animation id per species. The code uses id+1 for the hit or alternate loop and id+2 for
    * the emerge animation.
    */
   private static final int[] frames = { 43, 49, 46, 40, 43 };

   public Creature(int x, int y, int z) {
      super(x, y, z, 46);
      phase = 0;
      phaseEnd = 0;
      immortal = true;
   }

   public final void onActivate() {
      HG.removeEntity(position, 76, this);
   }

   /**
    * A Mover that is being held does nothing; any other Mover that touches the creature removes
    * it.
    */
   public final void onContact(Entity caller) {
      if (caller instanceof Mover) {
         Mover m = (Mover) caller;
         if (m.isHeld())
            return;
         HG.removeCreature(this);
      }
   }

   public final void activate() {
      // The emerge sequence starts only for an active creature of kind 0 that is not already in a
      // phase, so repeated calls during a sequence are ignored.
      if (!active)
         return;
      if (kind != 0)
         return;
      if (phase != 0)
         return;
      if (Utils.hasTrigger(26))
         Notifier.notify(position, 26);
      Utils.playSound(200);
      phase = 1;
      phaseEnd = HG.tickCount + 200;
   }

   public final void update() {
      if (phase == 0)
         super.update();
      else if (phase == 2) {
         if (phaseEnd < HG.tickCount)
            phase = 0; // Normal state
      }
      else {
         if (HG.tickCount > phaseEnd) {
            Animation anim = new Animation(position.x, position.y, position.z,
                  species, 0, this);
            HG.level.addPending(anim);
            phase = 2;
            phaseEnd = HG.tickCount + 300;
         }
      }
   }

   public final void paint(Graphics g, int x, int y, Position cameraPos) {
      // Blinking
      if (flashing) {
         if (HG.tickCount > HG.until)
            flashing = false;
         else {
            // Counting down to HG.until, even 200-tick windows are skipped. For example, 150 ticks
            // left gives 0 (hidden) and 350 ticks left gives 1 (drawn).
            if (((HG.until - HG.tickCount) / 200) % 2 == 0)
               return;
         }
      }
      // Transform coordinates
      if (!this.position.equals(cameraPos)) {
         // Each z step shifts 48 px horizontally. Each y step shifts 40 px vertically and each x
         // step shifts 20 px, and the x shift has the opposite sign.
         int offsetZ = -(cameraPos.z - this.position.z);
         int offsetY = -(cameraPos.y - this.position.y);
         int offsetX = cameraPos.x - this.position.x;
         x += offsetZ * 48;
         y += offsetY * 40 + offsetX * 20;
      }
      // Clip fields are reset before drawing; they are restored below only if drawLabel or
      // drawShadow set a positive width.
      clipX = clipY = clipW = clipH = 0;
      if ((kind != 0) && (kind != 7) && (kind != 8))
         drawShadow(g, cameraPos, x, y);
      if (phase != 0) {
         int emergeProgress = 0, emergeFrame = 0;
         int emergeAnim = frames[species] + 2;
         // Both phases share one 0 to 500 timeline. Phase 1 covers 0 to 200 and phase 2 (phaseEnd
         // 300 ahead) continues from 200 to 500. The emerge frames are spread over the first 400
         // ticks; after that the base animation's frame 0 is shown. For example, progress 200 with
         // 8 frames gives frame 4.
         if (this.phase == 1)
            emergeProgress = 200 - (phaseEnd - HG.tickCount);
         else
            emergeProgress = 500 - (phaseEnd - HG.tickCount);
         if (emergeProgress < 400) {
            emergeFrame = (emergeProgress * Utils.frameCount(emergeAnim, 2))
                  / 400;
         }
         else
            emergeAnim = frames[species];
         int drawX = x - 24 - shiftX;
         int drawY = y - shiftY + lift;
         drawLabel(g, drawX, drawY);
         Utils.drawFrame(g, drawX, drawY, emergeAnim, emergeFrame, 33);
         if (clipW > 0)
            g.setClip(clipX, clipY, clipW, clipH);
      }
      // Body
      else {
         int creatureAnim, creatureFrame, offY = 0;
         creatureAnim = frames[species];
         // A recent hit on a lit creature plays the next animation in reverse, stepping once per
         // 100 ticks. With 4 frames and tick 250, frame = 2, so frame 1 is drawn.
         if ((lit == 1)
               && (HG.tickCount - lastHit < hitDuration + HG.blink)) {
            creatureAnim++;
            creatureFrame = 0;
            int frameCount = Utils.frameCount(creatureAnim, 2);
            int frame = HG.tickCount / 100 % frameCount;
            creatureFrame = frameCount - frame - 1;
         }
         else {
            // Kinds other than 0 and 9 loop the alternate animation. Kind 9 holds frame 0 of the
            // base animation, and kind 0 loops the base animation.
            if (kind != 0) {
               if (kind != 9) {
                  creatureAnim++;
                  int frameCount = Utils.frameCount(creatureAnim, 2);
                  creatureFrame = HG.tickCount / 100 % frameCount;
               }
               else
                  creatureFrame = 0;
            }
            else
               creatureFrame = HG.tickCount / 100
                     % Utils.frameCount(creatureAnim, 2);
         }
         // Draw
         if (kind == 7)
            offY -= 8;
         int drawX = x - 24 - shiftX;
         int drawY = y - shiftY + lift;
         drawLabel(g, drawX, drawY);
         Utils.drawFrame(g, drawX, drawY + offY, creatureAnim, creatureFrame,
               33);
         if (clipW > 0)
            g.setClip(clipX, clipY, clipW, clipH);
         drawEffects(g, x, y);
      }
   }

   public final void saveState(DataOutputStream dos) throws IOException {
      super.saveState(dos);
   }

   public final void loadState(DataInputStream dis) throws IOException {
      super.loadState(dis);
   }

}
