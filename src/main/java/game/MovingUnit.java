/*
 * a unit that advances one 36-by-30 cell at a time in direction 1 to 4 and removes itself after
 * stopping. interpolate turns the time elapsed since moveStart into the pixel offsets that draw
 * subtracts. update checks the current cell for collisions and, once a segment's time is spent,
 * passes the unit to HG.world.enqueue; step then either moves the cell registration on and plans
 * the next segment, or stops the unit. a moveStart of -1 marks the stopped state, in which draw
 * plays sprite 233 for 500 time units and update dequeues the unit after that.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * a unit that moves along a single direction, stops on collision
 * and removes itself shortly after stopping.
 * cells are 36 by 30 pixels.
 */
public final class MovingUnit implements Tickable, Resettable, Entity {

    /** movement direction (1 to 4). */
    private int direction = 0;

    /** current cell. */
    private Point cell;

    /** sub-cell offset X. */
    private int offsetX = 0;

    /** sub-cell offset Y. */
    private int offsetY = 0;

    /** sprite id used while moving. */
    private int size = 232;

    /** timestamp when movement stopped. */
    private int stoppedAt = 0;

    /** reference to an actor to ignore in movement collision. */
    private final Actor ignored;

    /** timestamp when current movement segment started; -1 once stopped. */
    private int moveStart = HG.now;

    /** random animation frame offset. */
    private final int animOffset;

    /** base duration for one cell of movement. */
    private final int baseDuration;

    /** duration of the current movement segment. */
    private int duration;

    /** carry-over from remaining time. */
    private int carry;

    /** relative move offset accumulated across segments. */
    private Point offset;

    /**
     * creates a moving unit at the specified position with a direction.
     */
    public MovingUnit(int layer, int row, int col, int direction, Actor ignored) {
        this.duration = 200;
        this.carry = 0;
        this.offset = new Point(0, 0, 0);
        this.cell = new Point(layer, row, col);
        this.direction = direction;
        this.ignored = ignored;
        // the random start frame is drawn from below the frame count of sprite 232 and is added to
        // the clock in draw.
        this.animOffset = Gfx.randomBelow(Gfx.frameCount(this.size, 2));
        this.size = 232;
        this.baseDuration = 200;
        if (direction == 2 || direction == 4) {
            this.offsetY = -3;
        }
        planMove();
        // backdating the start by 7/8 leaves only the last eighth to run: with duration 200,
        // moveStart is now - 175, so the first segment ends after 25 time units.
        this.moveStart = HG.now - this.duration * 7 / 8;
        interpolate();
    }

    /**
     * both outcomes of the occupancy check reset duration, start the segment at now plus carry,
     * and take the direction's unit offset from Actor2.offsets.
     */
    private void planMove() {
        Point ahead = new Point(Actor2.offsets[direction]);
        ahead.add(cell);
        if (!HG.world.isOccupied(ahead)) {
            this.duration = this.baseDuration;
            // carry comes from update as duration minus elapsed, so it is zero or negative: a
            // segment that reached 230 of 200 gives -30, and the next one starts 30 units early.
            this.moveStart = HG.now + this.carry;
            this.offset.set(Actor2.offsets[direction]);
            interpolate();
            return;
        }
        this.duration = this.baseDuration;
        this.moveStart = HG.now + this.carry;
        this.offset.set(Actor2.offsets[direction]);
        interpolate();
    }

    public final void update() {
        if (this.moveStart == -1) {
            // a stopped unit lingers 500 time units, the length of the stop animation in draw,
            // before it is dequeued.
            if (HG.now - stoppedAt > 500) {
                HG.world.dequeue(this);
            }
            return;
        }
        if (collides(this.cell)) {
            this.moveStart = -1;
            this.stoppedAt = HG.now;
            return;
        }
        int elapsed = HG.now - moveStart;
        interpolate();
        if (elapsed >= duration) {
            this.carry = duration - elapsed;
            HG.world.enqueue(this);
        }
    }

    private void interpolate() {
        int elapsed = HG.now - moveStart;
        // directions 1 and 4 move an axis from 0 toward minus one cell, while the others start
        // from a full cell: with offset.col 1, duration 200 and elapsed 100, the second form gives
        // offsetX = 36 - 18 = 18. an axis whose offset is 0 keeps its old value.
        if (direction == 1 || direction == 4) {
            if (offset.col != 0) {
                this.offsetX = -this.offset.col * 36 * elapsed / this.duration;
            }
            if (offset.row != 0) {
                this.offsetY = -this.offset.row * 30 * elapsed / this.duration;
            }
        } else {
            if (offset.col != 0) {
                this.offsetX = 36 - this.offset.col * 36 * elapsed / this.duration;
            }
            if (offset.row != 0) {
                this.offsetY = 30 - this.offset.row * 30 * elapsed / this.duration;
            }
        }
    }

    public final void draw(Graphics g, int x, int y, Point offset) {
        if (this.moveStart != -1) {
            // the frame advances every 100 time units, shifted by animOffset; directions 1 and 3
            // anchor the sprite 18 px left, and 2 and 4 anchor it 15 px up.
            int frame = (this.animOffset + HG.now / 100) % Gfx.frameCount(this.size, 2);
            int dx = 0;
            int dy = 0;
            if (direction != 1 && direction != 3) {
                dy = -15;
            } else {
                dx = -18;
            }
            Gfx.drawFrame(g, x + dx - this.offsetX, y + dy - this.offsetY, this.size, frame, 33);
        } else {
            int elapsed;
            if ((elapsed = HG.now - stoppedAt) < 500) {
                // the stop animation spreads sprite 233's frames over 500 units: with 8 frames,
                // elapsed 250 shows frame 4.
                int frame = Gfx.frameCount(233, 2) * elapsed / 500;
                int dx = 0;
                int dy = Gfx.jitter(this.size) / 2;
                if (direction != 1 && direction != 3) {
                    dy = -15;
                } else {
                    dx = -18;
                }
                // when drawn for a cell other than its own, the sprite is shifted by the row and
                // column difference so it stays where the unit is.
                if (!offset.equals(this.cell)) {
                    dx += (offset.col - this.cell.col) * 36;
                    dy += (offset.row - this.cell.row) * 30;
                }
                Gfx.drawFrame(g, x + dx - this.offsetX, y + dy - this.offsetY, 233, frame, 3);
            }
        }
    }

    public final boolean occupies(Point point) {
        return this.cell.equals(point);
    }

    /** checks whether anything collides with this unit on the given cell. */
    private boolean collides(Point pos) {
        boolean result = false;
        // only cells flagged with bit 0x80 are scanned; entities at one position are contiguous
        // from firstIndexAt, so the loop stops at the first entry elsewhere.
        if ((HG.world.flagsAt(pos) & 0x80) != 0) {
            int i = HG.world.firstIndexAt(pos);
            for (int c = HG.world.entities.size(); i < c
                    && ((Entity) HG.world.entities.elementAt(i)).position().equals(pos); i++) {
                Object obj = HG.world.entities.elementAt(i);
                if (obj instanceof ActorView) {
                    obj = ((ActorView) obj).actor;
                }
                // the actor passed at construction is skipped, and costTo results 0 and 3 never
                // collide. other tokens collide at once and end the scan, while Actor2 tokens
                // collide only within a radius and do not end it.
                if (obj instanceof Token && obj != this.ignored) {
                    Token token = (Token) obj;
                    int kind = token.costTo(this);
                    if (kind != 0 && kind != 3) {
                        if (!(token instanceof Actor2)) {
                            result = true;
                            if (token instanceof Indicator) {
                                ((Indicator) token).state = 1;
                            }
                            break;
                        }
                        Actor2 entity = (Actor2) token;
                        int dx = (entity.cell.col - this.cell.col) * 36 + entity.offsetX - this.offsetX;
                        int dy = (entity.cell.row - this.cell.row) * 30 + entity.offsetY - this.offsetY;
                        int dist = dx * dx + dy * dy;
                        // hit radius grows with the detect range
                        int range = 1;
                        if (HG.detectRange > 50) {
                            range = 4;
                        } else if (HG.detectRange > 25) {
                            range = 2;
                        }
                        // the bound is on squared pixel distance: 648 (about 25 px) for range 1,
                        // 1296 (36 px) for range 2, and 2592 (about 51 px) for range 4.
                        if (dist <= 36 * 18 * range) {
                            result = true;
                            if (token instanceof Indicator) {
                                ((Indicator) token).state = 1;
                            } else if (token instanceof Critter) {
                                ((Critter) token).startEffect();
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public final Point position() {
        return this.cell;
    }

    public final int facing() {
        // an offsetY above half a cell height (15 of 30) gives 1; any other gives 4.
        if (offsetY > 15) {
            return 1;
        }
        return 4;
    }

    public final void step() {
        Point next = new Point(this.cell);
        next.add(this.offset);
        boolean blocked = false;
        // the three checks run only when next is occupied; the unit advances only if next is
        // occupied and none of them fires, and otherwise it stops.
        if (HG.world.isOccupied(next)) {
            boolean terrainBlocked = false;
            int f;
            if (((f = HG.world.flagsAt(next)) & 0x700) == 256) {
                terrainBlocked = true;
            }
            if ((f & 0x7f) != 0 && TileTable.table[f & 0x7f][2] != 2) {
                terrainBlocked = true;
            }
            if (collides(next)) {
                terrainBlocked = true;
            }
            blocked = !terrainBlocked;
        }
        if (blocked) {
            switch (direction) {
                case 1:
                    offsetY -= 30;
                    break;
                case 2:
                    offsetX -= 36;
                    break;
                case 3:
                    offsetY += 30;
                    break;
                case 4:
                    offsetX += 36;
            }
            // vacate must run before cell.set, because set changes the same Point instance under
            // which the unit is registered.
            HG.world.vacate(this.cell, this);
            this.cell.set(next);
            HG.world.occupy(this.cell);
            planMove();
            return;
        }
        // a stopping unit in direction 2 or 3 still takes over next, with its offset pinned to a
        // full cell, and is registered there only if next is occupied.
        if (direction == 3 || direction == 2) {
            if (direction == 2) {
                offsetX = 36;
            } else if (direction == 3) {
                offsetY = 30;
            }
            HG.world.vacate(this.cell, this);
            this.cell.set(next);
            if (HG.world.isOccupied(next)) {
                HG.world.occupy(this.cell);
            }
        }
        this.moveStart = -1;
        this.stoppedAt = HG.now;
    }
}
