/*
 * Creature that either patrols waypoints in mode 0 or wanders in mode 1, where it turns at random
 * after a 450 ms delay and falls back to a timed wait in mode 2 when no way is open. update only
 * chooses moveDir and then calls Walker.update on every tick. draw shows a two-part body whose
 * pose steps every 100 ms, or a timed effect started by startAction in mode 3. When that effect
 * runs out, the critter calls place at its cell and removes itself and its view.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Critter extends Walker {
    /**
     * Body sprite ids per row (variant/2) and heading, where the next id is the second body part.
     * Heading 4 reuses the heading 2 entry, so index 4 is never read.
     */
    private static final int[][] bodyFrames = {
        { 79, 82, 79, 85, 76 },
        { 95, 98, 95, 101, 92 }
    };

    /**
     * Per variant, one x,y pair per heading 0 to 4 placing the second body part; heading 4's pair
     * is heading 2's with x negated, matching its mirrored frame.
     */
    private static final int[][] offsets = {
        { 5, -8, 0, -12,  5, -8, 0, -7,  -5, -8 },
        { 10, -2,  2, -8,  10, -2,  -1, -1,  -10, -2 },
        { 7, -5,  1, -12,  7, -5,  0, -8,  -7, -5 },
        { 2, -3,  1, -9,   2, -3, -1,  0, -2, -3 }
    };

    private int variant = 0;
    /**
     * 0 means no effect, 1 a 500 ms effect, 2 a 2000 ms effect; effectStart holds when it began.
     */
    private int effectState = 0;
    private int effectStart = 0;

    private final Vector waypoints = new Vector();
    private int waypointIndex = 0;
    /**
     * 0 patrol, 1 wander, 2 wait before a random direction, 3 effect running; 4 and 5 count as
     * settled.
     */
    private int mode = 0;
    /**
     * Pose 0 to 4 as stepped by draw; facingTime holds the time of the last step.
     */
    private int facing = 0;
    private int facingTime = 0;
    /**
     * End of the pause at a reached waypoint; 0 means no pause is running.
     */
    private int pauseUntil = 0;

    /**
     * Deadline shared by mode 1's turn delay and mode 2's wait; 0 means not started.
     */
    private int waitUntil = 0;

    public Critter(final int x, final int y, final int z,
                   final int spriteId) {
        super(x, y, z, 95);

        blocked = false;

        int baseSprite = spriteId;
        // Ids 85 and 87 first become 86 and 88, so any of these four gives variant 2 and every
        // other id keeps variant 0.
        if (baseSprite == 85)
            baseSprite = 86;
        else if (baseSprite == 87)
            baseSprite = 88;

        switch (baseSprite) {
            case 85:
            case 87:
                variant = 0;
                break;

            case 86:
            case 88:
                variant = 2;
                break;
        }

        // addWaypoint switches to mode 0, so mode is set back to 1, and the critter wanders until
        // another waypoint is added.
        addWaypoint(new Point(x, y, z));
        mode = 1;
        paused = false;

        heading = Util.randInt(4) + 1;
    }

    public final void addWaypoint(final Point target) {
        waypoints.addElement(target);

        mode = 0;
    }

    public final void draw(final Graphics g, int mx, int my,
                           final Point view) {
        // Shifts from the view cell to this cell by 36 px per z step, 30 px per y step and 15 px
        // per x step. For example, origin.z one less than view.z moves the sprite 36 px left.
        if (!origin.equals(view)) {
            mx += -(view.z - origin.z)*36;
            my += -(view.y - origin.y)*30 +
                  (view.x - origin.x)*15;
        }

        // Clip fields are cleared each frame, and the clip is reapplied at the end only if
        // clipWidth ended above 0.
        clipX = 0;
        clipWidth = 0;
        clipY = 0;
        clipHeight = 0;
        if (!(phase == 0 || phase == 7 || phase == 8))
            drawBody(g, view, mx, my);
        if (effectState != 0) {
            int baseY = my;
            int baseX = mx;
            final Graphics graphics = g;
            final Critter critter = this;
            final int elapsed = HG.time - critter.effectStart;
            switch (critter.effectState) {
                // Effect 2 cycles frames every 100 ms and rises elapsed*15/500 px, which is 30 px
                // at 1000 ms, until finish at 2000 ms.
                case 2: {
                    if (elapsed >= 2000) {
                        critter.finish();
                        break;
                    }

                    int pDuration = elapsed/100;
                    int frame = pDuration%Util.frameCount(19, 2);
                    int vOffset = elapsed*30/2/500;
                    Util.drawSprite(graphics, baseX - critter.anchorX - 18,
                                           baseY - critter.anchorY + critter.offsetY - vOffset,
                                           19, frame, 33);
                    if (elapsed >= 500)
                        break;
                }
                // during the first half second effect 2 also shows effect 1
                case 1: {
                    // The frame runs from 0 up to the frame count over 500 ms; for example, 6
                    // frames at 250 ms gives frame 3. The critter's pose is drawn beneath while
                    // the frame is below 3.
                    if (elapsed >= 500) {
                        critter.finish();
                        break;
                    }

                    int frame;
                    if ((frame =
                            elapsed*Util.frameCount(226, 2)/
                            500) < 3)
                        critter.drawFacing(graphics, baseX, baseY, critter.facing);

                    Util.drawSprite(graphics, baseX - critter.anchorX - 18,
                                           baseY - critter.anchorY + critter.offsetY,
                                           226, frame, 33);
                    break;
                }
            }

            if(clipWidth > 0)
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            // While an effect runs, the normal pose drawing is skipped.
            return;
        }
        // animation frame advances every 100 ms
        int displayDir = facing;
        if(HG.time - facingTime > 100){
            // In phase 0 the pose steps back toward 0 (3 or 4 to 2, 2 to 1, 1 to 0). Otherwise it
            // steps 0, 1, 2, 3 and then swings between 3 and 4.
            if(phase == 0){
                if(facing == 0 || facing == 1)
                    displayDir = 0;
                else if(facing == 2)
                    displayDir = 1;
                else
                    displayDir = 2;
            }
            else{
                if(facing == 2 || facing == 4)
                    displayDir = 3;
                else if(facing == 3)
                    displayDir = 4;
                else if(facing == 0)
                    displayDir = 1;
                else 
                    displayDir = 2;
            }
            facing = displayDir;
            facingTime = HG.time;
        }

        drawFacing(g, mx, my, displayDir);
        if(clipWidth > 0)
            g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawFacing(Graphics g, int mx, int my, int facing) {
        int yOffset = 0;
        // Higher poses are lifted 2, 5 or 8 px.
        switch (facing) {
            case 1:
                yOffset = 2;
                break;

            case 2:
                yOffset = 5;
                break;

            case 3:
            case 4:
                yOffset = 8;
                break;
        }

        int bf = bodyFrames[variant/2][heading];
        int bff;
        // Heading 4 is drawn as heading 2 with the pose frame passed through Util.mirror.
        if (heading == 4) {
            bf = bodyFrames[variant/2][2];
            facing = Util.mirror(facing);
        }
        bff = bf + 1;

        // For example, variant 2 with heading 1 puts the second part 1 px right and 12 px up.
        int dX = offsets[variant][heading << 1];
        int dY = offsets[variant][(heading << 1) + 1];
        int tx = mx - anchorX - 18;
        int ty = my - anchorY + offsetY - yOffset;

        drawShadow(g, tx, ty);

        // For heading 1 the second part is drawn first, so the main body covers it.
        if (heading == 1) {
            Util.drawSprite(g, tx + dX, ty + dY, bff, facing, 33);
            Util.drawSprite(g, tx, ty, bf, facing, 33);
        } else {
            Util.drawSprite(g, tx, ty, bf, facing, 33);
            Util.drawSprite(g, tx + dX, ty + dY, bff, facing, 33);
        }
    }

    public final void update() {
        if (mode == 0) {
            // Patrol steers only in phase 0 and with at least two waypoints.
            if(phase == 0){
                if(!(mode == 2 || mode == 3 || mode == 4 || mode == 5)){
                    if(mode == 1 || waypoints.size() <= 1){}
                    else{
                        Point target = (Point)waypoints.elementAt(
                                waypointIndex);
                        // The first tick at the target starts a 450 ms pause, and later ticks only
                        // run Walker.update until it ends. After that the index advances, wrapping
                        // to 0.
                        if(origin.equals(target)){
                            if (pauseUntil == 0)
                                pauseUntil = HG.time + 450;
                            else if (pauseUntil > HG.time)
                                 {
                                super.update();
                                return;
                            }
                            else {
                                pauseUntil = 0;
                                ++waypointIndex;
                                if (waypointIndex >= waypoints.size())
                                    waypointIndex = 0;

                                target = (Point)waypoints.elementAt(
                                        waypointIndex);
                            }
                        }

                        // z is compared first, then y; a target that differs only in x leaves
                        // moveDir unchanged.
                        if(target.z > origin.z)
                            moveDir = 2;
                        else if(target.z < origin.z)
                            moveDir = 4;
                        else if(target.y > origin.y)
                            moveDir = 3;
                        else if(target.y < origin.y)
                            moveDir = 1;
                    }
                }
            }
        }
        else if (mode == 1) {
            // Wandering decides only in phases 0 and 8, and phase 8 is reset to 0 with turning
            // set.
            if (!(phase == 0 || phase == 8) || mode != 1)
                ;
            else {
                int code = 0;
                boolean moved = false;
                if (phase == 8) {
                    phase = 0;
                    turning = true;
                }

                if (turning) {
                    // After 450 ms a coin flip picks a direction across the heading: 2 or 4 from
                    // heading 1 or 3, and 1 or 3 from any other heading.
                    if (waitUntil == 0)
                        waitUntil = HG.time + 450;
                    if (HG.time > waitUntil) {
                        waitUntil = 0;
                        if (heading != 1 && heading != 3) {
                            if (Util.coin())
                                moveDir = 1;
                            else
                                moveDir = 3;
                        }
                        else {
                            if (Util.coin())
                                moveDir = 2;
                            else
                                moveDir = 4;
                        }

                        int tileGoal = 0;
                        // Bits 0x700 of the current cell give tileGoal (512 gives 3, 768 gives 1,
                        // 1024 gives 4, 1280 gives 2). A move toward tileGoal applies add(-1) to
                        // the target.
                        switch (HG.world.flagsAt(origin)&0x700) {
                            case 512:
                                tileGoal = 3;
                                break;

                            case 768:
                                tileGoal = 1;
                                break;

                            case 1024:
                                tileGoal = 4;
                                break;

                            case 1280:
                                tileGoal = 2;
                                break;
                        }

                        Point targetdirection = new Point(dirs[moveDir]);
                        targetdirection.add(origin);
                        if(moveDir == tileGoal)
                            targetdirection.add(-1);
                        // A cell rejected by canEnter counts as code 256, and tryMove is attempted
                        // only when the code is not 256.
                        if (HG.world.canEnter(targetdirection))
                            code = HG.world.flagsAt(targetdirection)&
                                              0x700;
                        else
                            code = 256;

                        moved = code != 256 ? HG.world.tryMove(targetdirection, this) : false;
                        // Codes 256, 1536, 1792 or a true tryMove lead to a second try along
                        // turns[moveDir]. The same outcome there leads to a third try along
                        // turns[heading].
                        if(code == 1536 || code == 256 ||
                         code == 1792 || moved){
                            moveDir = turns[moveDir];
                            targetdirection = new Point(dirs[moveDir]);
                            targetdirection.add(origin);
                            if(moveDir == tileGoal)
                                targetdirection.add(-1);
                            if (HG.world.canEnter(targetdirection))
                                code = HG.world.flagsAt(targetdirection)&
                                       0x700;
                            else
                                code = 256;

                            moved = code != 256 ? HG.world.tryMove(targetdirection, this) : false;
                            if(code == 1536 ||
                               code == 256 ||
                               code == 1792 || moved){
                                moveDir = turns[heading];
                                targetdirection = new Point(dirs[moveDir]);
                                targetdirection.add(origin);
                                if(moveDir == tileGoal)
                                    targetdirection.add(-1);
                                if (HG.world.canEnter(targetdirection))
                                    code = HG.world.flagsAt(targetdirection)&
                                           0x700;
                                else
                                    code = 256;

                                moved = code != 256 ? HG.world.tryMove(targetdirection, this) : false;
                                // If the third try is blocked without moving, the critter enters
                                // mode 2 and keeps its heading.
                                switch(code){
                                    case 256:
                                    case 1536:
                                    case 1792:
                                    if(!moved){
                                        mode = 2;
                                        moveDir = heading;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                else
                    moveDir = heading;
            }
        }
        else if (mode == 2) {
            // After 800 ms it picks a random direction 1 to 4 and returns to wandering.
            if (waitUntil == 0)
                waitUntil = HG.time + 800;

            if (HG.time > waitUntil) {
                waitUntil = 0;
                moveDir = Util.randInt(4) + 1;
                mode = 1;
            }
        }

        super.update();
    }

    public final void startAction() {
        // Calls during a running effect are ignored. Otherwise the critter may vibrate, effect 1
        // starts, and mode 3 stops all steering in update.
        if(mode == 3)
            return;
        if (Util.roll(15))
            Device.vibrate(origin, 15);
        effectState = 1;
        effectStart = HG.time;
        phase = 0;
        mode = 3;
    }

    public final void onIdle() {
        if (!ready)
            return;
            
    }

    private void finish() {
        // Reached from draw when an effect ends.
        HG.world.place(origin, this);
        HG.world.remove(this);
        HG.world.remove(view);
    }

    public final boolean isSettled(){
        // Trap.costTo reads this to give unsettled critters cost 1.
        if(mode == 4 || mode == 5 || HG.paused)
            return true;
        return false;
    }
    
    public final void resume(){
        mode = 4;
    }

    public final boolean isEnabled(){
        return enabled;
    }

    public final void save(final DataOutputStream out) throws IOException {
        super.save(out);
        // After Walker's data come mode and waypoint index, one signed byte each; the waypoint
        // list is not written here.
        out.writeByte(mode);
        out.writeByte(waypointIndex);
    }

    public final void load(final DataInputStream in) throws IOException {
        super.load(in);
        mode = in.readByte();
        waypointIndex = in.readByte();
    }
}
