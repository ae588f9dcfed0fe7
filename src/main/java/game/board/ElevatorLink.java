/*
 * Reports whether the elevator at a queried position is raised, meaning in state 2 or 3.
 */
package game.board;

import unnamed.HG;

public final class ElevatorLink implements Condition {

   private Elevator elevator;
   private boolean searched;

   public ElevatorLink() {
      elevator = null;
      searched = false;
   }

   public final boolean isOpen(Position pos) {
      // The lookup runs only once. Later calls reuse the cached elevator even if they pass a
      // different position. Because the loop scans downward and overwrites, the lowest-index
      // matching Elevator wins. If none matches, a RuntimeException is thrown.
      if (!this.searched) {
         for (int i = HG.level.entities.size() - 1; i >= 0; i--) {
            Entity ent = (Entity) HG.level.entities.elementAt(i);
            Position entPos = ent.getPosition();
            if (entPos.equals(pos) && (ent instanceof Elevator))
               this.elevator = (Elevator) ent;
         }
         this.searched = true;
         if (elevator == null)
            throw new RuntimeException();
      }
      if ((this.elevator.state == 2) || (this.elevator.state == 3))
         return true;
      else
         return false;
   }
}
