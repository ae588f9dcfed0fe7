/*
 * An enemy actor of four kinds, chosen by type codes 85 to 88, which patrols a waypoint loop or
 * wanders, and whose ranged kinds scan for targets and launch Mover2 attacks. update() runs once
 * per tick in this order: target scan, attack start, then movement chosen by mode, then the base
 * Actor update. paint() draws by phase: 0 for the idle body, 1 and 2 for the death animations, 3
 * for the attack animation and 4 for the wait after an attack. mode holds the behaviour: 0 patrol,
 * 1 wander, 2 pause before turning, 3 dead, and 4 or 5 held by an effect, where 5 means it was
 * patrolling. The state it shares lives in HG: gameTime, levelList, camera and view.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Monster2 extends Actor {
 /**
  * The row is state5/2, so first or second group. The column is a direction from 0 to 4.
  */
 private static final int[][] attackImages = new int[][]{
  {89, 90, 89, 91, 88},
  {105, 106, 105, 107, 104}
 };
 /**
  * Body sprites indexed like attackImages but by facing. The second layer uses the next image, or
  * the one after it for ranged kinds.
  */
 private static final int[][] bodyImages = new int[][]{
  {79, 82, 79, 85, 76},
  {95, 98, 95, 101, 92}
 };
 /**
  * One row per state5, holding an x,y pair per facing at index facing*2 and facing*2+1, which
  * places the second sprite layer.
  */
 private static final int[][] offsets = new int[][]{
  {7, -11, 0, -16, 7, -11, 0, -10, -7, -11},
  {13, -3, 3, -11, 13, -3, -1, -2, -13, -3},
  {9, -7, 1, -16, 9, -7, 0, -11, -9, -7},
  {3, -4, 2, -12, 3, -4, -2, 0, -3, -4}
 };
 /**
  * state5 0 and 1 come from types 85 and 87, while 2 and 3 come from 86 and 88. An odd state5 is
  * always a ranged kind.
  */
 public final boolean isFirstGroup() {
  return this.state5 == 0 || this.state5 == 1;
 }
 public final boolean isSecondGroup() {
  return this.state5 == 2 || this.state5 == 3;
 }
 public Monster2(final int x, final int y, final int z, final int type, final int targetDir) {
  super(x, y, z, 95);
  this.state5 = 0;
  this.phase = 0;
  this.phaseStartTime = 0;
  this.ranged = false;
  this.pendingAttack = null;
  this.waypoints = new Vector();
  this.waypointIndex = 0;
  this.mode = 0;
  this.facing2 = 0;
  this.facingTime = 0;
  this.pauseUntil = 0;
  this.idleUntil = 0;
  this.targetUnit = null;
  this.targetDir = 0;
  this.attackSent = false;
  // An unknown type keeps state5 0 and stays non-ranged.
  switch (type) {
  case 85:
   this.state5 = 0;
   this.ranged = false;
   break;
  case 86:
   this.state5 = 2;
   this.ranged = false;
   break;
  case 87:
   this.state5 = 1;
   this.ranged = true;
   break;
  case 88:
   this.state5 = 3;
   this.ranged = true;
   break;
  }
  this.hidden = false;
  // The spawn cell is the first waypoint. addWaypoint resets mode to 0, so mode is set to 1
  // afterwards: the monster wanders until another waypoint is added and turns on patrol.
  addWaypoint(new Position(x, y, z));
  this.mode = 1;
  this.busy = false;
  // An explicit direction wins. On level 25, type 86 faces 1 and every other kind faces 3.
  // Otherwise the facing is random from 1 to 4.
  if (targetDir != 0) {
   this.facing = targetDir;
  } else if (HG.levelIndex == 25) {
   this.facing = this.state5 == 2 ? 1 : 3;
  } else {
   this.facing = Util.randomInt(4) + 1;
  }
 }
 /**
  * Adding any waypoint switches the monster to patrol mode 0.
  */
 public final void addWaypoint(final Position pos) {
  this.waypoints.addElement(pos);
  this.mode = 0;
 }
 private int state5;
 private Corpse effect;
 private int phase;
 private int phaseStartTime;
 private boolean ranged;
 private Mover2 pendingAttack;
 private final Vector waypoints;
 private int waypointIndex;
 private int mode;
 private int facing2;
 private int facingTime;
 private int pauseUntil;
 private int idleUntil;
 private Actor targetUnit;
 private int targetDir;
 private boolean attackSent;
 public final boolean isFinished() {
  return this.mode == 3;
 }
 public final void paint(final Graphics g, final int u, final int v, final Position pos) {
  if (this.effect != null) {
   this.effect.paint(g, u, v, pos);
  }
  int x = u;
  int y = v;
  // When drawn from a neighbouring cell, the screen position is shifted 48 pixels per column, 40
  // per row and 20 per level. For example, pos one column right of cell gives x - 48.
  if (!this.cell.equals(pos)) {
   x += -(pos.column - this.cell.column) * 48;
   y += -(pos.row - this.cell.row) * 40 + (pos.level - this.cell.level) * 20;
  }
  // Cleared each frame so the final setClip runs only when drawCell has recorded a clip this
  // frame.
  this.clipX = 0;
  this.clipWidth = 0;
  this.clipY = 0;
  this.clipHeight = 0;
  if (this.actionState != 0 && this.actionState != 7 && this.actionState != 8) {
   this.drawCell(g, pos, x, y);
  }
  if (this.phase != 0) {
   final int dt = HG.gameTime - this.phaseStartTime;
   int frameIndex;
   int drawX;
   int drawY;
   switch (this.phase) {
   case 2:
    // smoke rising over the body, shown for two seconds
    if (dt >= 2000) {
     this.removeSelf();
     break;
    }
    // Smoke frames advance every 100 ms and loop. The sprite rises 20 pixels per 500 ms, so at dt
    // 1000 it is 40 pixels up.
    frameIndex = dt / 100 % Util.imageSize(19, 2);
    Util.drawSprite(g, x - this.anchorX - 24, y - this.anchorY + this.spriteOffset - dt * 20 / 500, 19, frameIndex, 33);
    // After 500 ms only the smoke is drawn. Before that, control falls through so the death frames
    // play too.
    if (dt >= 500) {
     break;
    }
    // during the first half second the death animation is drawn as well
   case 1:
    if (dt >= 500) {
     this.removeSelf();
     break;
    }
    // Frames are spread over 500 ms. With 6 frames, dt 250 gives frame 3. The body stays under the
    // effect only for frames 0 to 2.
    frameIndex = Util.imageSize(226, 2) * dt / 500;
    if (frameIndex < 3) {
     this.drawBody(g, x, y, this.facing2);
    }
    Util.drawSprite(g, x - this.anchorX - 24, y - this.anchorY + this.spriteOffset, 226, frameIndex, 33);
    break;
   case 3:
    if (this.isFinished()) {
     break;
    }
    // The attack animation lasts 400 ms, with the frame scaled to the image's frame count.
    if (dt < 400) {
     int img = attackImages[this.state5 / 2][this.targetDir];
     System.out.println("img:" + img + ";target:" + this.targetDir);
     frameIndex = Util.imageSize(img, 2) * dt / 400;
     // Ranged kinds release the attack mid-swing, at frame 2 for the first group and frame 1 for
     // the second. Melee kinds release it when the animation ends. attachSent keeps it to one
     // release either way.
     if (!this.attackSent && ((this.state5 == 1 && frameIndex >= 2) || (this.state5 == 3 && frameIndex >= 1))) {
      this.cancelPending();
     }
     drawX = x - this.anchorX - 24;
     drawY = y - this.anchorY + this.spriteOffset;
     this.drawShadow(g, drawX, drawY);
     Util.drawSprite(g, drawX, drawY, img, frameIndex, 33);
     break;
    }
    // Switches to phase 4 and turns to face the attack direction.
    this.phase = 4;
    this.phaseStartTime = HG.gameTime;
    if (this.targetDir != 0) {
     this.facing = this.targetDir;
    }
    if (!this.attackSent) {
     this.cancelPending();
    }
    // the attack animation is over, continue as in phase 4
   case 4:
    // Phase 4 holds until update drops the finished pendingAttack, then returns to the idle phase
    // 0.
    if (this.pendingAttack == null && !this.isFinished()) {
     this.phase = 0;
    }
    this.drawBody(g, x, y, 0);
    break;
   default:
    break;
   }
  } else {
   // Every 100 ms facing2 steps once. Standing still, it goes 4 to 2, then 1, then 0 and stays
   // there. Moving, it goes 0 to 1, 2, 3, 4 and then alternates 3 and 4. The same value is used as
   // both the frame and the lift.
   int faceState = this.facing2;
   if (HG.gameTime - this.facingTime > 100) {
    if (this.actionState == 0) {
     if (this.facing2 == 0 || this.facing2 == 1) {
      faceState = 0;
     } else if (this.facing2 == 2) {
      faceState = 1;
     } else {
      faceState = 2;
     }
    } else if (this.facing2 == 2 || this.facing2 == 4) {
     faceState = 3;
    } else if (this.facing2 == 3) {
     faceState = 4;
    } else if (this.facing2 == 0) {
     faceState = 1;
    } else {
     faceState = 2;
    }
    this.facing2 = faceState;
    this.facingTime = HG.gameTime;
   }
   this.drawBody(g, x, y, faceState);
  }
  if (this.clipWidth > 0) {
   g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
  }
 }
 /**
  * faceVertical is both the sprite frame and a lift of 0, 2, 5 or 8 pixels for values 0, 1, 2 and
  * 3 or 4.
  */
 private void drawBody(final Graphics g, final int x, final int y, final int faceVertical) {
  int spriteYOffset = 0;
  switch (faceVertical) {
  case 1:
   spriteYOffset = 2;
   break;
  case 2:
    spriteYOffset = 5;
    break;
  case 3:
  case 4:
   spriteYOffset = 8;
   break;
  default:
   break;
  }
  int spriteA = bodyImages[this.state5 / 2][this.facing];
  int spriteB = spriteA + 1;
  if (this.ranged) {
   spriteB++;
  }
  int offsetX = offsets[this.state5][this.facing << 1];
  int offsetY = offsets[this.state5][(this.facing << 1) + 1];
  int drawX = x - this.anchorX - 24;
  int drawY = y - this.anchorY + this.spriteOffset - spriteYOffset;
  this.drawShadow(g, drawX, drawY);
  // Facing 1 draws the second layer first, so the body covers it. Every other facing draws the
  // body first.
  if (this.facing == 1) {
   Util.drawSprite(g, drawX + offsetX, drawY + offsetY, spriteB, faceVertical, 33);
   Util.drawSprite(g, drawX, drawY, spriteA, faceVertical, 33);
  } else {
   Util.drawSprite(g, drawX, drawY, spriteA, faceVertical, 33);
   Util.drawSprite(g, drawX + offsetX, drawY + offsetY, spriteB, faceVertical, 33);
  }
 }
 /**
  * Hands pendingAttack to the level's add queue and records that, so paint releases each attack
  * only once.
  */
 private void cancelPending() {
  HG.levelList.queueAdd(this.pendingAttack);
  this.attackSent = true;
 }
 public final void update() {
  // look for a target up to three cells away in every direction but backwards
  if (this.ranged && this.mode != 3 && this.pendingAttack == null && this.targetUnit == null && this.mode != 4 && this.mode != 5) {
   int bestDistance = Integer.MAX_VALUE;
   this.targetUnit = null;
   // Checks each direction 1 to 4 except the one behind the facing. Each ray goes up to 3 cells
   // and stops at the level edge, at a tile whose TileTable entry [2] is 1, or at a non-empty tile
   // without items.
   for (int i = 1; i <= 4; ++i) {
    if (i != opposite[this.facing]) {
           int dx = directionOffsets[i][0];
           int db = directionOffsets[i][1];
           int dc = directionOffsets[i][2];
           Position scanPos = new Position(this.cell);
           int steps = 0;
           while (steps < 3) {
              scanPos.translate(dx, db, dc);
              if (!HG.levelList.isInBounds(scanPos)) {
                  break;
              }
              short tile = HG.levelList.getTile(scanPos);
              if ((tile & 127) != 0 && TileTable.table[tile & 127][2] == 1) {
                  break;
              }
              // Bit 128 marks cells with items. sortedItems is walked from indexOfItem while the
              // Blockers found belong to this cell.
              if ((tile & 128) != 0) {
                  int idx = HG.levelList.indexOfItem(scanPos);
                  int itemCount = HG.levelList.sortedItems.size();
                  boolean stop = false;
                  for (int k = idx; k < itemCount; ++k) {
                      MapObject obj = (MapObject) HG.levelList.sortedItems.elementAt(k);
                      if (!(obj instanceof Blocker)) {
                          continue;
                      }
                      Blocker blocker = (Blocker) obj;
                      if (!blocker.cell.equals(scanPos)) {
                          break;
                      }
                      int status = blocker.check(this);
                      // A status of 1 or 2 ends the ray. Only a non-Monster2 Actor becomes the
                      // target, and the one with the fewest steps wins, so other monsters block
                      // shots without being targeted.
                      if (status == 1 || status == 2) {
                          if (!(blocker instanceof Monster2) && blocker instanceof Actor) {
                              if (steps < bestDistance) {
                                  bestDistance = steps;
                                  this.targetDir = i;
                                  this.targetUnit = (Actor) blocker;
                              }
                          }
                          stop = true;
                          break;
                      }
                  }
                  if (stop) {
                      // Setting steps to 3 also ends the outer while loop.
                      steps = 3;
                      break;
                  }
              } else if ((tile & 127) != 0) {
                  break;
              }
              ++steps;
          }
      }
   }

  }

  // A Mover2 whose startTime is -1 is dropped. This is what lets phase 4 end and a new scan begin.
  if (this.pendingAttack != null && this.pendingAttack.startTime == -1) {
   this.pendingAttack = null;
  }

  // The attack starts only when facing2 has returned to 0 and actionState is 0 or 8. The return
  // skips movement on every tick that a target is held.
  if (this.targetUnit != null && (this.actionState == 0 || this.actionState == 8)) {
   if (this.facing2 <= 0 && this.targetUnit != null) {
    int combatSkill = 1;
    // The second group attacks with strength 2 and checks trigger 29. The first group uses 1 and
    // trigger 12.
    if (this.isSecondGroup()) {
     combatSkill = 2;
     if (Util.isEnabled(29)) {
      Encounter.checkTrigger(this.cell, 29);
     }
    } else if (Util.isEnabled(12)) {
     Encounter.checkTrigger(this.cell, 12);
    }
    this.pendingAttack = new Mover2(this.cell.level, this.cell.row, this.cell.column, this.targetDir, combatSkill, this);
    this.attackSent = false;
    this.targetUnit = null;
    this.phase = 3;
    this.phaseStartTime = HG.gameTime;
   }
   return;
  }

  movement: {
   // Patrol needs more than one waypoint. Most of the mode checks here cannot fail inside this
   // branch.
   if (this.mode == 0) {
    if (this.actionState == 0 && this.pendingAttack == null && this.mode != 2 && this.mode != 3 && this.mode != 4 && this.mode != 5 && this.mode != 1 && this.waypoints.size() > 1) {
     Position targetPos = (Position) this.waypoints.elementAt(this.waypointIndex);
     if (this.cell.equals(targetPos)) {
      // On arrival the monster pauses 450 ms, then advances to the next waypoint, wrapping back to
      // the first.
      if (this.pauseUntil == 0) {
       this.pauseUntil = HG.gameTime + 450;
       break movement;
      }
      if (this.pauseUntil > HG.gameTime) {
       break movement;
      }
      this.pauseUntil = 0;
      ++this.waypointIndex;
      if (this.waypointIndex >= this.waypoints.size()) {
       this.waypointIndex = 0;
      }
      targetPos = (Position) this.waypoints.elementAt(this.waypointIndex);
     }
     // Column differences are resolved before row differences: 2 for a higher column, 4 for lower,
     // 3 for a higher row and 1 for lower. Level is not compared.
     if (targetPos.column > this.cell.column) {
      this.direction = 2;
     } else if (targetPos.column < this.cell.column) {
      this.direction = 4;
     } else if (targetPos.row > this.cell.row) {
      this.direction = 3;
     } else if (targetPos.row < this.cell.row) {
      this.direction = 1;
     }
    }
   } else if (this.mode == 1) {
    if ((this.actionState == 0 || this.actionState == 8) && this.pendingAttack == null) {
      if (this.mode == 1) {
       // actionState 8 is cleared here and the monster is marked stalled.
       if (this.actionState == 8) {
           this.actionState = 0;
           this.stalled = true;
       }
       if (!this.stalled) {
           this.direction = this.facing;
       } else {
           // While stalled, it waits 450 ms and then picks a random direction perpendicular to its
           // facing.
           if (this.idleUntil == 0) {
               this.idleUntil = HG.gameTime + 450;
           }
           if (HG.gameTime > this.idleUntil) {
               this.idleUntil = 0;
               if (this.facing == 1 || this.facing == 3) {
                   if (Util.randomBool()) {
                   this.direction = 2;
                   } else {
                   this.direction = 4;
                   }
               } else if (Util.randomBool()) {
                this.direction = 1;
               } else {
                this.direction = 3;
               }
               int br;
               int col;
               Position diag = null;
               // direction given by the slope bits of the current tile
               int slopeDir = 0;
               switch (HG.levelList.getTile(this.cell) & 1792) {
               case 512:
                   slopeDir = 3;
                   break;
               case 768:
                   slopeDir = 1;
                   break;
               case 1024:
                   slopeDir = 4;
                   break;
               case 1280:
                   slopeDir = 2;
                   break;
               default:
                   break;
               }
               // The cell ahead is checked one step down via translate(-1, 0, 0) when the move
               // follows the current tile's slope direction.
               diag = new Position(directionOffsets[this.direction]);
               diag.copyFrom(this.cell);
               if (this.direction == slopeDir) {
                   diag.translate(-1, 0, 0);
               }
               // An out-of-bounds cell keeps the value 256, so it is rejected like 1536, 1792 or a
               // cell covered by another object. Up to three candidates are tried: the random
               // direction, its opposite, then the reverse of facing.
               br = 256;
               if (HG.levelList.isInBounds(diag)) {
                   br = HG.levelList.getTile(diag) & 1792;
               }
               col = br != 256 ? (HG.levelList.isCoveredBy(diag, this) ? 1 : 0) : 0;
               if (br == 1536 || br == 256 || br == 1792 || col != 0) {
                   this.direction = opposite[this.direction];
                   diag = new Position(directionOffsets[this.direction]);
                   diag.copyFrom(this.cell);
                   if (this.direction == slopeDir) {
                       diag.translate(-1, 0, 0);
                   }
                   br = 256;
                   if (HG.levelList.isInBounds(diag)) {
                       br = HG.levelList.getTile(diag) & 1792;
                   }
                   col = br != 256 ? (HG.levelList.isCoveredBy(diag, this) ? 1 : 0) : 0;
                   if (br == 1536 || br == 256 || br == 1792 || col != 0) {
                       this.direction = opposite[this.facing];
                       diag = new Position(directionOffsets[this.direction]);
                       diag.copyFrom(this.cell);
                       if (this.direction == slopeDir) {
                           diag.translate(-1, 0, 0);
                       }
                       br = 256;
                       if (HG.levelList.isInBounds(diag)) {
                           br = HG.levelList.getTile(diag) & 1792;
                       }
                       col = br != 256 ? (HG.levelList.isCoveredBy(diag, this) ? 1 : 0) : 0;
                       // If all three are rejected, the monster enters mode 2 with its direction
                       // set back to facing. If the third is accepted, it turns around.
                       switch (br) {
                           case 256:
                           case 1536:
                           case 1792:
                               if (col == 0) {
                                   this.mode = 2;
                                   this.direction = this.facing;
                               }
                               break;
                           default:
                               break;
                       }
                   }
               }
           }
       }
      }
    }
   } else if (this.mode == 2) {
    // In mode 2 it waits 800 ms, then takes a random direction from 1 to 4 and resumes wandering.
    if (this.idleUntil == 0) {
     this.idleUntil = HG.gameTime + 800;
    }
    if (HG.gameTime > this.idleUntil) {
     this.idleUntil = 0;
     this.direction = Util.randomInt(4) + 1;
     this.mode = 1;
    }
   }
  }
  super.update();

  if (this.effect != null) {
   this.effect.update();
  }

 }
 /**
  * Kills the monster at most once, guarded by mode 3. It starts the death phase 1, or phase 2 with
  * smoke when the camera is focused.
  */
 public final void removeFromWorld() {
  if (this.mode == 3) {
   return;
  }
  if (Util.isEnabled(15)) {
   Encounter.checkTrigger(this.cell, 15);
  }
  this.phase = 1;
  this.phaseStartTime = HG.gameTime;
  final int prevState = this.actionState;
  this.actionState = 0;
  this.mode = 3;
  if (HG.camera != null && HG.camera.isFocused()) {
   this.phase = 2;
   // If locked, or if the partner cell is outside the level, the camera moves to the partner cell
   // once past half of an ongoing action, otherwise to this cell. If neither holds, a PathMover
   // one level below (possibly inside a Wrapper) gets the camera as a follower.
   if (this.locked || !HG.levelList.isInBounds(this.anchor.partnerPos)) {
    if (prevState != 0 && HG.gameTime - this.startTime > this.duration / 2) {
     HG.camera.focusOn(this.anchor.partnerPos);
    } else {
     HG.camera.focusOn(this.cell);
    }
   } else {
    Position p = new Position(this.cell.level - 1, this.cell.row, this.cell.column);
    short tile = HG.levelList.getTile(p);
    int size = HG.levelList.sortedItems.size();
    if ((tile & 128) != 0) {
     for (int i = HG.levelList.indexOfItem(p); i < size; ++i) {
      MapObject o = (MapObject) HG.levelList.sortedItems.elementAt(i);
      if (!p.equals(o.getPos())) {
       break;
      }
      if (o instanceof Wrapper) {
       Wrapper w = (Wrapper) o;
       o = w.inner;
      }
      if (o instanceof PathMover) {
       HG.camera.focusOn(this.anchor.partnerPos);
       ((PathMover) o).addFollower(HG.camera);
      }
     }
    }
   }
  }
  if (this.effect != null) {
   this.clearEffect();
  }
 }
 public final void onReset() {
  if (!this.locked) {
   return;
  }
  if (this.mode == 4 || this.mode == 5) {
   this.clearEffect();
  }
 }

 /**
  * Queues both this monster and its anchor for removal from the level.
  */
 private void removeSelf() {
  HG.levelList.refreshCell(this.cell, this);
  HG.levelList.queueRemove(this);
  HG.levelList.queueRemove(this.anchor);
 }
 /**
  * Returns true while held in mode 4 or 5, or whenever HG.vibrateOn is set.
  */
 public final boolean canMove() {
  if (this.mode != 4 && this.mode != 5 && !HG.vibrateOn) {
   return false;
  }
  return true;
 }
 public final void hold() {
  this.mode = 4;
 }
 /**
  * Entering from patrol gives mode 5 and otherwise mode 4, so clearEffect can restore 0 or 1
  * respectively.
  */
 public final void setEffect(final Corpse node) {
  if (this.mode != 0) {
   this.mode = 4;
  } else {
   this.mode = 5;
  }
  this.effect = node;
  this.busy = true;
 }
 /**
  * Queues the effect back onto the level before calling its removeFromWorld. It also drops the
  * play screen's focus when that focus is this monster.
  */
 public final void clearEffect() {
  if (this.mode == 4) {
   this.mode = 1;
  } else if (this.mode == 5) {
   this.mode = 0;
  }
  if (this.effect != null) {
   HG.levelList.queueAdd(this.effect);
   this.effect.removeFromWorld();
   this.effect = null;
  }
  if (HG.view instanceof PlayScreen) {
   if (((PlayScreen) HG.view).target == this) {
    ((PlayScreen) HG.view).clearFocus();
   }
  }
  this.busy = false;
 }
 public final boolean isAlive() {
  return this.alive;
 }
 /**
  * Writes mode and waypointIndex as single bytes, so readState must read them in the same order.
  * readByte is signed, which means values must stay within -128 to 127.
  */
 public final void writeState(final DataOutputStream out) throws IOException {
  super.writeState(out);
  out.writeByte(this.mode);
  out.writeByte(this.waypointIndex);
 }
 public final void readState(final DataInputStream in) throws IOException {
  super.readState(in);
  this.mode = in.readByte();
  this.waypointIndex = in.readByte();
 }
}
