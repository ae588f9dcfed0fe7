/*
 * Keeps a gate's movers coming back. On the first update it gathers the level's Movers that match
 * the gate's direction, either active or falling. Each update drops members that are gone. When
 * none are left and the anchor cell has no blocking Lock, it shows effects at the start and end
 * points and queues a new Mover at start. The new Mover joins members, so only one replacement
 * exists until it is gone.
 */
package game.board;

import java.util.Vector;

import unnamed.HG;

public final class Spawner implements Updatable {

   private final Vector members = new Vector();
   private boolean collected;
   private int mode;
   private final Gate gate;
   private final Movable anchor;
   private final Position start = new Position(0, 0, 0);
   private final Position end = new Position(0, 0, 0);

   public Spawner(Gate gate, Movable anchor) {
      this.collected = false;
      this.mode = 0;
      this.gate = gate;
      // This overwrites the 0 set just above, so mode always follows the gate's direction.
      this.mode = gate.direction;
      this.anchor = anchor;
      end.set(anchor.position);
      // end is the anchor position moved one step in y: +1 for mode 0 and −1 for mode 1.
      if (this.mode == 0)
         end.move(0, 1, 0);
      else
         end.move(0, -1, 0);
   }

   public final void update() {
      int entCount;
      // Collect movers
      if (!collected) {
         for (entCount = HG.level.entities.size() - 1; entCount >= 0; entCount--) {
            Entity ent = (Entity) HG.level.entities.elementAt(entCount);
            if (ent instanceof Mover) {
               Mover m = (Mover) ent;
               if (mode == 0 && m.isActive()) {
                  members.addElement(m);
                  // An x of 0 means start is not set yet, so the first matching member's origin is
                  // used. A real origin at x 0 would be replaced by the next match.
                  if (start.x == 0)
                     start.set(((Actor) m).origin);
               }
               else if (mode == 1 && m.isFalling()) {
                  members.addElement(m);
                  if (start.x == 0)
                     start.set(((Actor) m).origin);
               }
            }
         }
         collected = true;
      }
      // Count active members
      entCount = 0;
      for (int i = members.size() - 1; i >= 0; i--) {
         Mover m = (Mover) members.elementAt(i);
         if (m.isGone())
            members.removeElementAt(i);
         else
            entCount++;
      }
      // Spawn
      if (entCount < 1) {
         boolean obstructed = false;
         int i = HG.level.indexOfEntry(this.anchor.position);
         int elements = HG.level.entities.size();
         for (; i < elements; i++) {
            Entity ent = (Entity) HG.level.entities.elementAt(i);
            if (!ent.getPosition().equals(anchor.position))
               break;
            if (ent instanceof Lock) {
               Lock lock = (Lock) ent;
               // Only the first Lock on the anchor cell is checked. Its passable(null) returning 1
               // blocks the spawn for this update, which is then retried on the next one.
               if (lock.passable(null) == 1)
                  obstructed = true;
               break;
            }
         }
         if (!obstructed) {
            Effect eStart = new Effect(start, 238, 600, 4);
            Effect eEnd = new Effect(end, 238, 300, 4);
            HG.level.addEffect(eStart);
            HG.level.addEffect(eEnd);
            int spr = 85, anim = 3;
            if (this.mode == 1) {
               spr = 86;
               anim = 1;
            }
            Mover m = new Mover(start.x, start.y, start.z, spr, anim);
            HG.level.addPending(m);
            members.addElement(m);
         }
      }
   }

}
