/*
 * Animates a two-ended balance: endA and endB move up and down in opposite directions, one z level
 * per period, so the lighter end rises. update clamps the weight difference to maxOffset, sets the
 * targets, starts or reverses a step, and writes the in-between lift (pull, -20 to 20) into the
 * level's height map at both end cells. After a full period it queues itself, and finishStep
 * commits a finished step and either starts the next one or stops. direction is 0 when idle, 1
 * while endA rises, 2 while it falls, and 4 or 3 while a rise or a fall is being undone.
 */
package game.ui;

import unnamed.HG;

public final class Slider implements Updatable, Drawable {
    public final Point3 endA;
    public final Point3 endB;
    public final Point3 originA;
    private final Point3 originB;
    private final Point3 targetA;
    private final Point3 targetB;
    private int offset = 0;
    private int pull = 0;
    private int maxOffset = 0;
    private int phaseStart = 0;
    private int period = 1000;
    private int direction = 0;

    /**
     * Each end starts one level above the given point, which is also its origin and first target.
     * maxOffset falls back to 2 when it is not positive.
     */
    public Slider(Point3 a, Point3 b, int maxOffset) {
        this.endA = new Point3(a);
        this.endA.add(1, 0, 0);
        this.targetA = new Point3(this.endA);
        this.originA = new Point3(this.endA);
        this.endB = new Point3(b);
        this.endB.add(1, 0, 0);
        this.targetB = new Point3(this.endB);
        this.originB = new Point3(this.endB);
        if (maxOffset > 0) {
            this.maxOffset = maxOffset;
        } else {
            this.maxOffset = 2;
        }
    }

    /**
     * Direction 1 pushes a tile at endA and pops one at endB, moving endA up a level and endB
     * down; direction 2 does the opposite, and a reversed step (3 or 4) moves nothing. Adding pull
     * back zeroes both height offsets. The next step, if any, starts with the time already past
     * the period.
     */
    public final void finishStep() {
        switch (this.direction) {
        case 1:
            HG.levelList.pushTile(this.endA);
            HG.levelList.popTile(this.endB);
            this.endA.add(1, 0, 0);
            this.endB.add(-1, 0, 0);
            break;

        case 2:
            HG.levelList.popTile(this.endA);
            HG.levelList.pushTile(this.endB);
            this.endA.add(-1, 0, 0);
            this.endB.add(1, 0, 0);
            break;
        }
        HG.levelList.heights[this.endA.y][this.endA.x] -=
                -this.pull;
        HG.levelList.heights[this.endB.y][this.endB.x] -= this.pull;
        this.pull = 0;
        if (this.endA.equals(this.targetA)) {
            this.phaseStart = 0;
            this.direction = 0;
        } else {
            this.phaseStart += this.period;
            this.pull = (HG.gameTime - this.phaseStart) * 20 /
                        this.period;
            if (this.endA.z < this.targetA.z) {
                this.pull = -this.pull;
                this.direction = 1;
            } else if (this.endA.z > this.targetA.z) {
                this.direction = 2;
            }
            HG.levelList.heights[this.endA.y][this.endA.x] =
                    -this.pull;
            HG.levelList.heights[this.endB.y][this.endB.x] = this.pull;
        }
    }

    public final void update() {
        int weightA = HG.levelList.sumWeightAbove(this.endA);
        int weightB = HG.levelList.sumWeightAbove(this.endB);
        int oldOffset = this.offset;
        // Tilt toward the heavier end, limited to maxOffset.
        int delta;
        // Example: weightA 1 and weightB 5 with maxOffset 2 give a difference of 4, clamped to 2.
        if ((delta = weightB - weightA) > this.maxOffset) {
            delta = this.maxOffset;
        } else if (delta < -this.maxOffset) {
            delta = -this.maxOffset;
        }
        if (Math.abs(delta - oldOffset) > 0) {
            this.offset = delta;
            if (this.phaseStart == 0) {
                this.phaseStart = HG.gameTime;
                if (this.endA.z < this.originA.z + delta) {
                    this.direction = 1;
                } else if (this.endA.z > this.originA.z + delta) {
                    this.direction = 2;
                }
            } else {
                // Reverse a running move, keeping the elapsed part of the period.
                switch (this.direction) {
                case 1:
                    if (this.endA.z <= this.originA.z + delta) {
                        // With period 1000 and 300 ms into a rise, phaseStart is moved so that
                        // elapsed reads 700. Direction 4 then gives 700*20/1000 - 20 = -6, the
                        // same pull a rise had at 300 ms, so the end turns back without a jump.
                        weightA = this.period - (HG.gameTime - this.phaseStart);
                        this.phaseStart = HG.gameTime - weightA;
                        this.direction = 4;
                    }
                    break;

                case 2:
                    if (this.endA.z >= this.originA.z + delta) {
                        weightA = this.period - (HG.gameTime - this.phaseStart);
                        this.phaseStart = HG.gameTime - weightA;
                        this.direction = 3;
                    }
                    break;

                case 3:
                    if (this.endA.z >= this.originA.z + delta) {
                        weightA = this.period - (HG.gameTime - this.phaseStart);
                        this.phaseStart = HG.gameTime - weightA;
                        this.direction = 2;
                    }
                    break;

                case 4:
                    if (this.endA.z <= this.originA.z + delta) {
                        weightA = this.period - (HG.gameTime - this.phaseStart);
                        this.phaseStart = HG.gameTime - weightA;
                        this.direction = 1;
                    }
                    break;
                }
            }
            this.targetA.set(this.originA);
            this.targetA.add(this.offset, 0, 0);
            this.targetB.set(this.originB);
            this.targetB.add(-this.offset, 0, 0);
            // A target at level 1 or below is reflected to max(1, -z), and the other end mirrors
            // the change. Origins at 2 with offset -2 give targetA 1 and targetB 3.
            if (this.targetA.z <= 1) {
                this.targetA.z = Math.max(1, -this.targetA.z);
                this.targetB.z = this.originB.z -
                                 (this.targetA.z - this.originA.z);
            } else if (this.targetB.z <= 1) {
                this.targetB.z = Math.max(1, -this.targetB.z);
                this.targetA.z = this.originA.z -
                                 (this.targetB.z - this.originB.z);
            }
            // Clears the 2048 bit in the tile two levels below each end.
            if (this.endA.z > 1) {
                HG.levelList.tiles[this.endA.z - 2][this.endA.y][this.endA.x] &= -2049;
            }
            if (this.endB.z > 1) {
                HG.levelList.tiles[this.endB.z - 2][this.endB.y][this.endB.x] &= -2049;
            }
        }
        final int i = HG.gameTime - this.phaseStart;
        if (this.endA.equals(this.targetA) && this.pull == 0) {
            if (i >= this.period) {
                this.phaseStart = 0;
            }
        } else {
            // pull grows from 0 to 20 over the period. It is negated for a rise (direction 1),
            // used as is for a fall, and counts back to 0 for directions 3 and 4. endA's height
            // gets -pull and endB's gets +pull.
            if (i < this.period) {
                this.pull = i * 20 / this.period;
                switch (this.direction) {
                case 1:
                    this.pull = -this.pull;
                    break;

                case 3:
                    this.pull = 20 - this.pull;
                    break;

                case 4:
                    this.pull += -20;
                    break;
                }
            } else {
                // Once a full period has passed, the slider queues itself on the level list.
                HG.levelList.queueEvent(this);
            }
            HG.levelList.heights[this.endA.y][this.endA.x] =
                    -this.pull;
            HG.levelList.heights[this.endB.y][this.endB.x] = this.pull;
        }
    }
}
