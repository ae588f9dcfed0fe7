/*
 * Projectile that slides from cell to cell in one direction, animating pixel offsets within a cell
 * and ending in a 500 ms impact animation. start opens a segment toward the direction offset.
 * update interpolates and checks hits on the current cell; at the end of a segment it carries the
 * overshoot in delay and queues itself with the level list. step then advances pos or stops on a
 * blocked cell. A startTime of -1 marks the stopped state that update and paint share.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Mover2 implements Updatable, Drawable, Layer {
  private final int kind;
  private final int duration;
  private final int phaseOffset;
  private int direction;
  private Point3 pos;
  private int offsetX;
  private int offsetY;
  private int frame;
  private int stopTime;
  private final GridMover owner;
  int startTime;
  private int dur;
  /**
   * Zero or negative overshoot from the previous segment, added to the next start time.
   */
  private int delay;
  private Point3 target;

  public Mover2(int level, int row, int column, int direction, int kind, GridMover owner) {
    this.direction = 0;
    this.offsetX = 0;
    this.offsetY = 0;
    this.frame = 232;
    this.stopTime = 0;
    this.startTime = HG.gameTime;
    this.dur = 200;
    this.delay = 0;
    this.target = new Point3(0, 0, 0);
    this.pos = new Point3(level, row, column);
    this.direction = direction;
    this.owner = owner;
    // Uses image 232's frame count, taken before the kind switch may change the frame, so movers
    // do not animate in step with each other.
    this.phaseOffset = Util.random(Util.imageInfo(this.frame, 2));
    this.kind = kind;
    switch (kind) {
      case 0:
        this.frame = 232;
        this.duration = 200;
        // Kind 0 keeps a fixed -4 vertical shift for directions 2 and 4; interpolate changes only
        // the offset axes the target moves along.
        if (direction == 2 || direction == 4) {
          this.offsetY = -4;
        }
        break;
      case 1:
        switch (direction) {
          case 1:
            this.frame = 217;
            break;
          case 2:
          default:
            this.frame = 219;
            break;
          case 3:
            this.frame = 216;
            break;
          case 4:
            this.frame = 218;
        }

        this.duration = 400;
        break;
      case 2:
        switch (direction) {
          case 1:
            this.frame = 221;
            break;
          case 2:
          default:
            this.frame = 223;
            break;
          case 3:
            this.frame = 220;
            break;
          case 4:
            this.frame = 222;
        }

        this.duration = 400;
        break;
      default:
        this.duration = 400;
    }

    this.start();
    // Backdates the first segment so only an eighth of it remains, e.g. duration 200 starts it 175
    // ms ago.
    this.startTime = HG.gameTime - this.dur * 7 / 8;
    this.interpolate();
  }

  private void start() {
    Point3 next;
    (next = new Point3(Mover.directionOffsets[this.direction])).add(this.pos);
    boolean inBounds = HG.levelList.isInBounds(next);
    if (!inBounds) {
      this.dur = this.duration;
      this.startTime = HG.gameTime + this.delay;
      this.target.set(Mover.directionOffsets[this.direction]);
      this.interpolate();
    } else {
      this.dur = this.duration;
      this.startTime = HG.gameTime + this.delay;
      this.target.set(Mover.directionOffsets[this.direction]);
      this.interpolate();
    }
  }

  public final void update() {
    if (this.startTime == -1) {
      if (HG.gameTime - this.stopTime > 500) {
        HG.levelList.queueRemove(this);
      }

    } else if (this.handleCollisions(this.pos)) {
      this.startTime = -1;
      this.stopTime = HG.gameTime;
    } else {
      int elapsed = HG.gameTime - this.startTime;
      this.interpolate();
      if (elapsed >= this.dur) {
        // E.g. dur 200 and elapsed 230 leave delay -30, so the next start() begins its segment 30
        // ms in the past and speed stays even across uneven frames.
        this.delay = this.dur - elapsed;
        HG.levelList.queueAdd(this);
      }

    }
  }

  private void interpolate() {
    int elapsed = HG.gameTime - this.startTime;
    // The char literals '0' and '(' act as 48 and 40, the cell width and height also used in step.
    // Directions 1 and 4 move an offset from 0 toward -target times the cell size; other
    // directions start one cell away. E.g. dur 200, elapsed 100 and target.column 1 give -24 for
    // direction 4 and 24 for direction 2.
    if (this.direction == 1 || this.direction == 4) {
      if (this.target.column != 0) {
        this.offsetX = -this.target.column * '0' * elapsed / this.dur;
      }

      if (this.target.row != 0) {
        this.offsetY = -this.target.row * '(' * elapsed / this.dur;
      }
    } else {
      if (this.target.column != 0) {
        this.offsetX = '0' - this.target.column * '0' * elapsed / this.dur;
      }

      if (this.target.row != 0) {
        this.offsetY = '(' - this.target.row * '(' * elapsed / this.dur;
      }
    }

  }

  public final void paint(Graphics g, int x, int y, Point3 viewPos) {
    if (this.startTime != -1) {
      int frameIndex = (this.phaseOffset + HG.gameTime / 100) % Util.imageInfo(this.frame, 2);
      int dx = 0;
      int dy = 0;
      if (this.direction != 1 && this.direction != 3) {
        dy = -20;
      } else {
        dx = -24;
      }

      Util.drawImage(g, x + dx - this.offsetX, y + dy - this.offsetY, this.frame, frameIndex, 33);
    } else {
      int sinceStop;
      if ((sinceStop = HG.gameTime - this.stopTime) < 500) {
        // Spreads image 233's frames over 500 ms, e.g. 8 frames at 250 ms give frame 4.
        int frameIndex = sinceStop * Util.imageInfo(233, 2) / 500;
        int dx = 0;
        int dy = Util.imageHeight(this.frame) / 2;
        // Half the frame height stays in dy only for directions 1 and 3; kinds 1 and 2 also shift
        // by the frame size for directions 4 and 1.
        if (this.direction != 1 && this.direction != 3) {
          dy = -20;
          if (this.kind != 0 && this.direction == 4) {
            dx = 0 - Util.imageWidth(this.frame);
          }
        } else {
          dx = -24;
          if (this.kind != 0 && this.direction == 1) {
            dy -= Util.imageHeight(this.frame);
          }
        }

        if (!viewPos.equals(this.pos)) {
          dx += (viewPos.column - this.pos.column) * '0';
          dy += (viewPos.row - this.pos.row) * '(';
        }

        Util.drawImage(g, x + dx - this.offsetX, y + dy - this.offsetY, 233, frameIndex, 3);
      }
    }
  }

  public final boolean isAt(Point3 cell) {
    return this.pos.equals(cell);
  }

  private boolean handleCollisions(Point3 cell) {
    boolean hit = false;
    // Only tiles with bit 128 set are scanned; items at one cell are contiguous in sortedItems, so
    // the loop returns at the first item found elsewhere.
    if ((HG.levelList.getTile(cell) & 128) != 0) {
      int index = HG.levelList.indexOfItem(cell);
      int count = HG.levelList.sortedItems.size();

      while (index < count) {
        Layer layer;
        if (!(layer = (Layer) HG.levelList.sortedItems.elementAt(index)).getPos().equals(cell)) {
          return hit;
        }

        if (layer instanceof EntityWrapper) {
          layer = ((EntityWrapper) layer).wrapped;
        }

        if (layer instanceof Blocker && layer != this.owner) {
          Blocker blocker = (Blocker) layer;
          int order;
          if ((order = blocker.getOrder(this)) != 0 && order != 3) {
            // A non-moving blocker ends the scan with a hit; moving ones are checked by distance,
            // and the scan continues past them.
            if (!(blocker instanceof Mover)) {
              hit = true;
              if (this.kind == 0 && blocker instanceof Mover3) {
                ((Mover3) blocker).status = 1;
              }
              break;
            }

            // moving blockers are hit only when close enough to the sliding position
            Mover mover = (Mover) blocker;
            int dx = (mover.cell.column - this.pos.column) * '0' + mover.slideX - this.offsetX;
            int dy = (mover.cell.row - this.pos.row) * '(' + mover.slideY - this.offsetY;
            int distance = dx * dx + dy * dy;
            int scale;
            // Long frames widen the hit radius, so a large jump per frame is less likely to pass
            // another mover; kind 0 widens at lower frame times.
            if (this.kind == 0) {
              scale = 1;
              if (HG.frameDelta > 50) {
                scale = 4;
              } else if (HG.frameDelta > 25) {
                scale = 2;
              }
            } else {
              scale = 1;
              if (HG.frameDelta > 90) {
                scale = 4;
              } else if (HG.frameDelta > 50) {
                scale = 2;
              }
            }

            if (distance <= scale * '\u0480') {
              hit = true;
              switch (this.kind) {
                case 0:
                  if (blocker instanceof Mover3) {
                    ((Mover3) blocker).status = 1;
                  } else if (blocker instanceof Monster2) {
                    ((Monster2) blocker).removeFromWorld();
                  }
                  break;
                case 1:
                case 2:
                  if (blocker instanceof Monster2) {
                    if (((Monster2) blocker).isFirstGroup() && this.kind == 2) {
                      ((Monster2) blocker).removeFromWorld();
                    } else if (((Monster2) blocker).isSecondGroup() && this.kind == 1) {
                      ((Monster2) blocker).removeFromWorld();
                    }
                  } else if (blocker instanceof GridMover) {
                    HG.spawnLevelEffect((GridMover) blocker);
                  }
              }
            }
          }
        }

        ++index;
      }
    }

    return hit;
  }

  public final Point3 getPos() {
    return this.pos;
  }

  public final int getFacing() {
    return this.offsetY > 20 ? 1 : 4;
  }

  public final void step() {
    Point3 next;
    (next = new Point3(this.pos)).add(this.target);
    boolean canMove;
    if (HG.levelList.isInBounds(next)) {
      boolean blocked = false;
      short tile;
      // The next cell blocks when its 1792 bits equal 256, when its low seven bits index a
      // properties row whose slot 2 is not 2, or when handleCollisions reports a hit there, which
      // also applies the hit effects.
      if (((tile = HG.levelList.getTile(next)) & 1792) == 256) {
        blocked = true;
      }

      if ((tile & 127) != 0 && TileManager.properties[tile & 127][2] != 2) {
        blocked = true;
      }

      if (this.handleCollisions(next)) {
        blocked = true;
      }

      canMove = !blocked;
    } else {
      canMove = false;
    }

    if (canMove) {
      // Moves the offset by one cell, 48 or 40 pixels, to balance the one-cell change of pos in
      // the drawn position.
      switch (this.direction) {
        case 1:
          this.offsetY -= 40;
          break;
        case 2:
          this.offsetX -= 48;
          break;
        case 3:
          this.offsetY += 40;
          break;
        case 4:
          this.offsetX += 48;
      }

      HG.levelList.refreshCell(this.pos, this);
      this.pos.set(next);
      HG.levelList.markDirty(this.pos);
      this.start();
      return;
    }

    // For directions 2 and 3, a blocked projectile still moves pos into the next cell, even out of
    // bounds, with the offset set to one full cell; markDirty runs only inside the level.
    if (this.direction == 3 || this.direction == 2) {
      if (this.direction == 2) {
        this.offsetX = 48;
      } else if (this.direction == 3) {
        this.offsetY = 40;
      }

      HG.levelList.refreshCell(this.pos, this);
      this.pos.set(next);
      if (HG.levelList.isInBounds(next)) {
        HG.levelList.markDirty(this.pos);
      }
    }

    this.startTime = -1;
    this.stopTime = HG.gameTime;
  }
}
