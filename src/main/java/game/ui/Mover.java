/*
 * A Mover is a Blocker that slides one tile at a time. A move starts through moveTo or checkFall,
 * which set state, startTime, duration and moveVector and place the shadow Wrapper in the level
 * list at the target tile. On each update, advance resolves collisions at the target once, after a
 * quarter of the duration has passed. It also turns elapsed time into the slideX, slideY and lift
 * pixel offsets that paint uses. When elapsed reaches duration, advance re-adds the mover and
 * calls onSettle; land later moves position onto the shadow and clears state, while reset instead
 * cancels the move in place.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Mover extends Blocker implements Updatable, Drawable {

    public static final int[] turnOrder = {0, 3, 4, 1, 2};
    /**
     * Row 0 is no movement, and rows 1 to 4 each step one tile along one of the two last
     * components.
     */
    public static final int[][] directionOffsets = {{0, 0, 0}, {0, -1, 0}, {0, 0, 1}, {0, 1, 0}, {0, 0, -1}};

    // state 0 means the mover stands still
    protected int state = 0;
    /**
     * Holds the state that was active when land last ran.
     */
    protected int previousState = 0;
    protected int startTime = 0;
    protected int duration = 0;
    /**
     * How far elapsed time ran past duration when the last move ended. A new fall starts that much
     * earlier so chained falls keep pace: elapsed 230 with duration 200 gives 30.
     */
    protected int overrun = 0;
    protected Point3 moveVector = new Point3(0, 0, 0);

    /**
     * Pixel offsets per tile step are 48 for x and 40 for y, and lift uses 20 per z level.
     */
    public int slideX = 0;
    public int slideY = 0;
    public int lift = 0;
    protected final Wrapper shadow;

    /**
     * Set once collisions at the target tile are handled, so resolveCollisions runs at most once
     * per move.
     */
    protected boolean settled;
    protected boolean locked;
    /**
     * moveTo clears this before setTarget, so setTarget then marks the move as settled and advance
     * skips collision resolution for it.
     */
    protected boolean instant;
    private final int frameOffset;

    public Mover(Point3 pos, int spriteId) {
        this(pos.z, pos.y, pos.x, spriteId, 1);
    }

    public Mover(int z, int y, int x, int spriteId) {
        this(z, y, x, spriteId, 1);
    }

    public Mover(int z, int y, int x, int spriteId, int mode) {
        super(z, y, x, spriteId, mode);
        moveVector = new Point3(0, 0, 0);

        locked = false;
        instant = true;
        settled = false;
        slideX = 0;
        slideY = 0;
        lift = 0;
        shadow = new Wrapper(this);

        int spriteType = Util.getSpriteInfo(spriteId, 2);
        // spriteType * 150 spans one full animation cycle at 150 time units per frame, so the
        // random phase covers every frame; sprite 130 always starts in phase.
        frameOffset = spriteId != 130 ? Util.random(spriteType * 150) : 0;
    }

    public boolean isBusy() {
        // True while a move runs and its end time plus one frame delta still lies ahead of the
        // game time.
        return (state != 0) && (startTime + duration + HG.frameDelta > HG.gameTime);
    }

    public boolean isActive() {
        return (state != 0) && (state != 7) && (state != 8);
    }

    @Override
    public final void draw(Graphics g, int screenX, int screenY, Point3 camera) {
        // The mover is skipped while its shadow shares its tile.
        if (shadow.position.equals(position)) {
            return;
        }
        paint(g, screenX, screenY, camera);
    }

    public void paint(Graphics g, int screenX, int screenY, Point3 camera) {
        int spriteType;
        int frame = 0;

        if ((spriteType = Util.getSpriteInfo(spriteId, 2)) > 0) {
            // For example, offset 100, time 500 and 4 frames give (600 / 150) % 4 = 0.
            frame = ((frameOffset + HG.gameTime) / 150) % spriteType;
        }

        int x = screenX - slideX - 24;
        int y = screenY - slideY + lift;
        // Each x step from the camera shifts 48 px and each y step 40 px, and each z level below
        // the camera adds 20 px downward.
        if (!position.equals(camera)) {
            x += -(camera.x - position.x) * 48;
            y += -(camera.y - position.y) * 40 + (camera.z - position.z) * 20;
        }

        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
        int clipH = 0;
        // When the target tile is one y step away, the clip is cut at screenY or 40 px from it and
        // the saved clip is restored after drawing. clipW stays 0 when nothing was saved, which
        // skips the restore.
        if (state != 0 && state != 7) {
            if (shadow.position.y == position.y + 1) {
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipW = g.getClipWidth();
                clipH = g.getClipHeight();
                if (camera.y == position.y) {
                    g.setClip(clipX, Math.max(screenY, clipY), clipW, clipH);
                } else {
                    g.setClip(clipX, clipY, clipW, Math.max(screenY - 40 - clipY, clipH));
                }
            } else if (shadow.position.y == position.y - 1) {
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipW = g.getClipWidth();
                clipH = g.getClipHeight();
                if (camera.y == shadow.position.y) {
                    g.setClip(clipX, Math.max(screenY - 40, clipY), clipW, clipH);
                } else {
                    g.setClip(clipX, clipY, clipW, Math.max(screenY + 40 - clipY, clipH));
                }
            }
        }
        Util.drawSprite(g, x, y, spriteId, frame, Graphics.HCENTER | Graphics.BOTTOM);
        if (clipW > 0) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /**
     * Decides from the flag bits of the current tile, and for one pattern the tile below, whether
     * to start a one-level fall; locked movers and positions outside the level list never fall.
     */
    public void checkFall() {
        boolean willFall = false;

        if (locked) {
            return;
        }

        if (!HG.levelList.contains(position)) {
            return;
        }

        int surfaceType;
        short flags = HG.levelList.getFlags(position);

        if ((flags & 1792) == 1536) {
            willFall = true;
        }

        if (((flags & 1792) == 1792) && ((HG.levelList.getTile(position.z - 1, position.y, position.x) & 127) == 20)) {
            willFall = true;
        }

        if (willFall) {
            Point3 ahead = new Point3(position);
            ahead.add(-1, 0, 0);
            // This pattern on the tile below removes the mover from the world instead of letting
            // it fall.
            if (((surfaceType = HG.levelList.getFlags(ahead)) & 1792) == 256) {
                removeFromWorld();
                return;
            }

            // objects below may stop the fall
            if ((surfaceType & 128) != 0) {
                boolean blocked = false;

                // The scan relies on objects at one position being adjacent in the list, starting
                // at indexOf and stopping at the first object elsewhere. Wrappers count as their
                // mover, and block state 1 or 2 stops the fall.
                int min = HG.levelList.indexOf(ahead);
                int max = HG.levelList.objects.size();

                for (int i = min; i < max; i++) {
                    MapObject obj;
                    if (!ahead.equals((obj = (MapObject) HG.levelList.objects.elementAt(i)).getPosition())) {
                        break;
                    }

                    if (obj instanceof Wrapper) {
                        obj = ((Wrapper) obj).mover;
                    }

                    if (obj instanceof Blocker) {
                        int blockState;
                        if ((blockState = ((Blocker) obj).getBlockState(this)) == 2 || blockState == 1) {
                            blocked = true;
                            break;
                        }
                    }
                }

                if (blocked) {
                    return;
                }
            }

            // The fall uses state 4 with a fixed duration of 200 and is backdated by the previous
            // overrun.
            state = 4;
            startTime = HG.gameTime - overrun;
            duration = 200;
            moveVector = new Point3(-1, 0, 0);
            shadow.position.set(position);
            shadow.position.add(moveVector);
            HG.levelList.add(shadow);
        }
    }

    public void removeFromWorld() {
        HG.levelList.remove(this);
        HG.levelList.remove(shadow);
    }

    @Override
    public void update() {
        if (state != 0) {
            advance();
        }
    }

    /**
     * Cancels a running move: the mover stays on its start tile, the shadow leaves the list and
     * the offsets return to zero.
     */
    public final void reset() {
        if (state != 0) {
            state = 0;
            HG.levelList.remove(shadow);
            slideX = 0;
            slideY = 0;
            lift = 0;
        }
    }

    public void land() {
        // The listed states commit the move: the mover is detached from its old tile and takes the
        // shadow's position.
        if (state == 1 || state == 2 || state == 4 || state == 9 || state == 3) {
            HG.levelList.detach(position, this);
            HG.levelList.remove(shadow);
            position.set(shadow.position);
            HG.levelList.refresh(position);
        }

        // A pickup is dropped after state 3, or after a fall onto a tile with nonzero low bits,
        // but only when reward is positive.
        if (((state == 4) && ((HG.levelList.getTile(position.z - 1, position.y, position.x) & 127) != 0)) || (state == 3)) {
            if (reward > 0) {
                Pickup pickup = new Pickup(position);
                HG.levelList.add(pickup);
                if (Util.isTriggerEnabled(32)) {
                    Encounter.checkTrigger(position, 32);
                }
            }
        }

        slideX = 0;
        slideY = 0;
        lift = 0;

        int surfaceType;
        // These four patterns rest the mover 6 px lower, the same rule advance applies at both
        // ends of a move, so the final lift matches the last animated frame.
        if (((surfaceType = (HG.levelList.getTile(position.z, position.y, position.x) & 1792)) == 1280) || (surfaceType == 1024) || (surfaceType == 768) || (surfaceType == 512)) {
            lift = 6;
        }
        previousState = state;
        state = 0;
    }

    /**
     * target is an offset that setTarget adds to position; instant must be cleared first, because
     * setTarget derives settled from it.
     */
    public final void moveTo(Point3 target, int speed) {
        instant = false;

        setTarget(target);
        moveVector.set(target);
        startTime = HG.gameTime;
        duration = speed;
        state = 1;
    }

    public void setTarget(Point3 target) {
        Point3 source = new Point3(position);
        source.add(target);
        HG.levelList.refresh(source);
        shadow.position.set(position);
        shadow.position.add(target);
        HG.levelList.add(shadow);
        settled = !instant;
    }

    /**
     * Called by advance at the end of a move with the shadow position, except in states 7 and 8;
     * it does nothing here.
     */
    public void onSettle(Point3 target) {
    }

    protected void resolveCollisions() {
        MapObject mapObject;

        int min = HG.levelList.indexOf(shadow.position);
        int max = HG.levelList.objects.size();
        for (int i = min; i < max; i++) {
            if (!(mapObject = (MapObject) HG.levelList.objects.elementAt(i)).getPosition().equals(shadow.position)) {
                break;
            }
            MapObject object = mapObject;
            if (mapObject instanceof Wrapper) {
                object = ((Wrapper) mapObject).mover;
            }

            if (object != this && object instanceof Blocker && ((Blocker) object).getBlockState(this) == 1) {
                // Only an unsettled mover competing for the same tile gets these rules. Mode 2 or
                // a fall wins, and otherwise the earlier start wins, with this mover winning ties.
                // Any other blocking object with state 1 cancels this move.
                if (mapObject instanceof Wrapper && !((Mover) object).settled) {

                    if ((mode == 2) || (state == 4)) {
                        ((Mover) object).reset();
                        continue;
                    }

                    if ((((Mover) object).mode == 2) || (((Mover) object).state == 4)) {
                        reset();
                        continue;
                    }

                    // the mover that started first keeps the target tile
                    if (((Mover) object).state != 0) {
                        if (startTime <= ((Mover) object).startTime) {
                            ((Mover) object).reset();
                            continue;
                        }
                    }

                    if (((Mover) object).state == 0) {
                        continue;
                    }
                }
                reset();
            }
        }

        settled = true;
    }

    /**
     * elapsed counts from startTime, so a backdated fall can begin part-way into its animation.
     */
    public final void advance() {
        int elapsed = HG.gameTime - startTime;
        if (!settled && (elapsed >= (duration / 4))) {
            resolveCollisions();
            if (state == 0) {
                return;
            }
        }

        // advance does not clear state here, so later calls keep adding the mover and calling
        // onSettle until land or reset changes state.
        if (elapsed >= duration) {
            HG.levelList.add(this);
            if (state != 8 && state != 7) {
                onSettle(shadow.position);
            }
            overrun = elapsed - duration;
        }

        switch (state) {
            case 1:
            case 2:
            case 9:
                if (moveVector.x != 0) {
                    // Linear slide: moveVector.x 1, elapsed 100 and duration 200 give -48 * 100 /
                    // 200 = -24.
                    slideX = (-moveVector.x * 48 * elapsed) / duration;
                }
                if (moveVector.y != 0) {
                    slideY = (-moveVector.y * 40 * elapsed) / duration;
                }

                int yStart = 0;
                int yEnd = -moveVector.z * 20;
                int startTile;
                int endTile = HG.levelList.getTile(shadow.position.z, shadow.position.y, shadow.position.x) & 1792;

                if ((startTile = (HG.levelList.getTile(position.z, position.y, position.x) & 1792)) == 1280 || startTile == 1024 || startTile == 768 || startTile == 512) {
                    yStart = 6;
                }

                if (endTile == 1280 || endTile == 1024 || endTile == 768 || endTile == 512) {
                    yEnd += 6;
                }
                // Lift interpolates between the start and end rest heights. Moving z -1 onto a
                // tile with a raised end gives yEnd 26, so lift is 13 halfway through.
                lift = yStart + ((yEnd - yStart) * elapsed) / duration;
                return;

            case 3:
                if (moveVector.x != 0) {
                    slideX = (-moveVector.x * 48 * elapsed) / duration;
                }
                if (moveVector.y != 0) {
                    slideY = (-moveVector.y * 40 * elapsed) / duration;
                }

                if (moveVector.z < 0) {
                    // A downward move hops first: during the first half, lift goes from 0 to -8.
                    // With duration 200 and elapsed 50, lift is -4; at 150 it is 20 * 50 / 100 =
                    // 10.
                    if (elapsed < duration / 2) {
                        lift = elapsed * -8 / (duration / 2);
                        return;
                    }

                    lift = (-20 * moveVector.z * (elapsed - duration / 2)) / (duration / 2);
                    return;
                }
                // Upward moves in state 3 leave lift unchanged.
                if (moveVector.z > 0) {
                    return;
                }
                break;

            case 4:
                // A fall lowers the sprite by 20 px per level in proportion to elapsed time.
                lift = (-moveVector.z * 20 * elapsed) / duration;
                break;
        }
    }

    public int getPriority() {
        // Mode 0 gives priority 1, and every other mode gives 3.
        return mode == 0 ? 1 : 3;
    }
}
