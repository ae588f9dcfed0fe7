/*
 * Runs a weight-triggered trap. update scans cells along x, starting one step past the trap, for
 * as long as each cell's low 7 bits are clear and bit 0x80 is set. Until triggered it sums the
 * weight of Actor2 sprites above those cells, and it triggers once the total reaches the threshold
 * of 1. After that it counts the qualifying cells instead. When none are left, it notifies, sets a
 * 200-tick delay and runs activate. 500 ticks past that delay, it removes itself and hides its
 * sprite. paint shakes the sprite during the delay and then plays the fill animation.
 */
package game.board;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Trap extends Actor implements Updatable {

   private int threshold;
   private boolean triggered;
   private int timer;
   private Position spawnPoint;

   public Trap(Position position, int sprite) {
      super(position.x, position.y, position.z, sprite);
      this.threshold = 1;
      this.triggered = false;
      this.timer = 0;
      this.spawnPoint = new Position(position);
      this.spawnPoint.move(1, 0, 0);
      this.value = 1;
      this.phase = 0;
   }

   private void activate() {
      // Besides clearing the tile flags, it marks the trap cell as occupied, along with its
      // neighbours at x−1, y−1 and both. The >0 guards keep those neighbours in range, and the
      // spawn cell is marked as well.
      HG.level.clearTileFlags(position, (short) -128);
      HG.level.refreshTile(this.position);
      HG.level.refreshTile(this.spawnPoint);
      Grid.markOccupied(this.position.x, this.position.y, this.position.z);
      if (this.position.x > 0)
         Grid.markOccupied(this.position.x - 1, this.position.y,
               this.position.z);
      if (this.position.y > 0)
         Grid.markOccupied(this.position.x, this.position.y - 1,
               this.position.z);
      if ((this.position.x > 0) && (this.position.y > 0))
         Grid.markOccupied(this.position.x - 1, this.position.y - 1,
               this.position.z);
      Grid.markOccupied(this.spawnPoint.x, this.spawnPoint.y,
            this.spawnPoint.z);
      this.value = 0;
   }

   public final void update() {
      int a = this.spawnPoint.x;
      int weightSum = 0;
      Actor2 actor;
      for (; a < HG.level.depth; a++) {
         // The scan stops at the first cell where any low bit is set or bit 0x80 is clear, so only
         // an unbroken run from spawnPoint counts.
         if ((HG.level.tiles[a][this.spawnPoint.y][this.spawnPoint.z]
               & 0x7f) != 0)
            break;
         if ((HG.level.tiles[a][this.spawnPoint.y][this.spawnPoint.z]
               & 0x80) == 0)
            break;
         else if (this.triggered) {
            weightSum++;
         }
         else {
            // Add weights of Actors
            for (int j = HG.level.sprites.size() - 1; j >= 0; j--) {
               actor = (Actor2) HG.level.sprites.elementAt(j);
               if (actor.position.isAbove(a, this.spawnPoint.y,
                     this.spawnPoint.z))
                  weightSum += actor.weight;
            }
         }
      }
      if (!this.triggered) {
         if (weightSum >= this.threshold) {
            this.triggered = true;
         }
      }
      else if ((this.timer == 0) && (weightSum == 0)) {
         if (Utils.hasTrigger(13))
            Notifier.notify(this.position, 13);
         this.timer = HG.tickCount + 200;
         this.activate();
      }
      else if ((this.timer != 0) && (HG.tickCount - this.timer > 500)) {
         HG.level.removePending(this);
         HG.level.clearTileFlags(this.position, (short) -129);
         this.sprite = -1;
      }
   }

   public final void paint(Graphics g, int x, int y, Position cameraPos) {
      if (this.timer == 0)
         return;
      // Gives a jitter of −1, 0 or 1 px per axis, which changes with the tick as long as tickCount
      // is not negative.
      int iXOffset = ((HG.tickCount * 79) % 3) - 1;
      int iYOffset = ((HG.tickCount * 51) % 3) - 1;
      if (this.timer > HG.tickCount) {
         Utils.drawFrame(g, x + iXOffset, y + iYOffset, this.sprite, 0,
               40);
         return;
      }
      else {
         int iDelta = HG.tickCount - this.timer;
         if (iDelta >= 500)
            return;
         // The frames are spread over 500 ticks. For example, a delta of 250 with 10 frames gives
         // frame 5.
         int iFillProgress = (iDelta * Utils.frameCount(this.sprite, 2))
               / 500;
         Utils.drawFrame(g, x + iXOffset, y + iYOffset, this.sprite,
               iFillProgress, 40);
      }
   }

   public final void saveState(DataOutputStream dos) throws IOException {
      dos.writeBoolean(this.triggered);
   }

   public final void loadState(DataInputStream dis) throws IOException {
      // A null stream is taken as a request to activate the trap at once instead of reading the
      // saved flag.
      if (dis == null)
         this.activate();
      else
         this.triggered = dis.readBoolean();
   }
}
