/*
 * Runs a one-way gate block, facing direction 0 or 1, which is picked from its sprite. passable
 * answers differently for movers and buttons depending on that direction. While the gate is in
 * state 0, update animates it and looks for a matching button on its own cell. Once one is found,
 * phase holds the start tick and the gate blinks for 400 ticks. It then goes to state 1, hides its
 * sprite and unregisters the button. Saving writes the state plus a value byte, and 63 marks a
 * gate that has finished opening.
 */
package game.board;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.HG;

public final class Gate extends Block {

   public int direction;
   private Button button;

   public Gate (Position pos, int sprite) {
      super(pos, sprite);
      direction = 0;
      button = null;
      if (sprite == 161)
         direction = 1;
      else if (sprite == 165)
         direction = 0;
      value = 0;
   }

   public final int passable(Entity e) {
      // Phase is cleared when the gate finishes, so state 1 with phase 0 means it is done and
      // passes everything.
      if ((this.state == 1) && (this.phase == 0))
         return 0;

      // Mover
      if (e instanceof Mover) {
         // A gate with direction 0 returns 0 for active movers, and a gate with direction 1
         // returns 0 for inactive ones; every other mover gets 1.
         boolean bMoverUp = ((Mover) e).isActive();
         if (bMoverUp && this.direction == 0)
            return 0;
         else if (!bMoverUp && this.direction == 1)
            return 0;
         else
            return 1;
      }
      else if (e instanceof Button) {
         Button btn = (Button) e;
         if (((btn.sprite == 197) && (this.direction == 0))
               || ((btn.sprite == 198) && (this.direction == 1)))
            return 0;
         else
            return 1;
      }
      else if (e instanceof Actor)
         return 1;
      else
         return 1;
   }

   public final void update() {
      if (this.state != 0) {
         return;
      }
      if (this.sprite != -1)
         this.value = HG.tickCount / 100
               % Utils.frameCount(this.sprite, 2);
      if (this.phase == 0) {
         // The scan starts at the first entity on this cell and stops at the first one elsewhere.
         // This works only if the entity list is grouped by position.
         int i = HG.level.indexOfEntry(this.position);
         int elements = HG.level.entities.size();
         for (; i < elements; ++i) {
            Entity ent = (Entity) HG.level.entities.elementAt(i);
            Position entPos = ent.getPosition();
            if (!entPos.equals(this.position))
               return;
            if (ent instanceof Button) {
               int sprite = ((Button) ent).sprite;
               if (((this.direction == 0) && (sprite == 197))
                     || ((this.direction == 1) && (sprite == 198))) {
                  // Phase now stores the tick at which blinking started, not a small phase number.
                  this.phase = HG.tickCount;
                  this.button = (Button) ent;
                  this.button.press();
                  this.button.pressed = 1;
               }
            }
         }
      }
      else {
         int iDelta = (HG.tickCount - this.phase);
         if (iDelta >= 400) {
            this.phase = 0;
            this.state = 1;
            this.sprite = -1;
            this.button.unregister();
         }
         else {
            // The sprite alternates every 100 ticks: hidden for ticks 0 to 99, shown for 100 to
            // 199, and so on until 400.
            int iStep = iDelta / 100;
            if ((iStep % 2) == 0)
               this.sprite = -1;
            else
               this.sprite = (this.direction == 1) ? 161 : 165;
         }
      }
   }

   public final void saveState(DataOutputStream dos) throws IOException {
      dos.writeByte(this.state);
      // The saved value encodes the state rather than the animation frame: 63 for a finished gate
      // and 0 for an idle one.
      if (this.state == 1)
         this.value = 63;
      else if (this.state == 0)
         this.value = 0;
      dos.writeByte(this.value);
   }

   public final void loadState(DataInputStream dis) throws IOException {
      this.state = dis.readByte();
      this.value = dis.readByte();
      // A finished gate is restored hidden, and its value is reset to 0 so it is not mistaken for
      // a frame index.
      if (this.value == 63) {
         this.sprite = -1;
         this.value = 0;
      }
   }
}
