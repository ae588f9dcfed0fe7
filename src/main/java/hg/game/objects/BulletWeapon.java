/*
 * Drives a projectile through the map one tile at a time. The constructor picks a sprite and a
 * per-tile travel time from the kind and direction, then starts the first tile almost finished.
 * Each tick checks the current tile for targets and updates the pixel offsets from elapsed time.
 * When a tile's travel time is used up, the bullet goes to addMovingObject, and move either
 * advances origin and restarts the timer or starts the hit animation. hitTargets applies the
 * effects of a hit, and draw shows either the flying sprite or sprite 233 for the hit.
 */
package hg.game.objects;

import hg.game.Game;
import hg.game.GameData;
import hg.game.map.Block;
import hg.game.map.MovingObject;
import hg.game.map.Position;
import hg.game.map.Tickable;
import hg.util.Gfx;
import hg.util.Util;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Projectile that moves tile by tile. spawnTime -1 marks the 500-tick hit animation, after which
 * the bullet is removed. offsetX and offsetY are its pixel offsets within a 72x60 tile.
 */
public class BulletWeapon implements MovingObject, Tickable, MapObject
{
    /**
     * 0, 1 and 2 choose the sprite set and the effect on targets. Other values keep sprite 232 and
     * change nothing on the Movables they hit.
     */
    private final int kind;
    /**
     * Ticks to cross one tile: 200 for kind 0 and 400 for all others.
     */
    private final int lifetime;
    /**
     * Random start frame, drawn from sprite 232's frame count because spriteId still holds 232
     * when it is computed.
     */
    private final int animOffset;
    private int direction = 0;
    private Position origin;
    private int offsetX = 0;
    private int offsetY = 0;
    private int spriteId = 232;
    /**
     * GameData.time at which the hit animation began.
     */
    private int hitTick = 0;
    private final MovingFigure owner;
    /**
     * Start time of the current tile's travel, or -1 during the hit animation.
     */
    int spawnTime = GameData.time;
    /**
     * spawn replaces this with lifetime before it is first used.
     */
    private int travelTicks = 200;
    /**
     * Zero or negative: how far the last tile overran its travel time, carried into the next tile.
     */
    private int extraTicks = 0;
    private Position velocity = new Position(0, 0, 0); //tells direction

    public BulletWeapon(int a_layer, int a_row, int a_column, int a_direction, int a_kind, MovingFigure a_owner)
    {
        origin = new Position(a_layer, a_row, a_column);
        direction = a_direction;
        owner = a_owner;

        animOffset = Util.randomBelow(Gfx.getInfo(spriteId, 2));

        kind = a_kind;
        switch (a_kind)
        {
            case 0:
                {
                    spriteId = 232;
                    lifetime = 200;
                    if (direction == 2 || direction == 4)
                        offsetY = -4;
                    break;
                }
            case 1:
                {
                    switch (direction)
                    {
                        case 1:
                            spriteId = 217;
                            break;
                        case 3:
                            spriteId = 216;
                            break;
                        case 4:
                            spriteId = 218;
                            break;
                        default:
                            spriteId = 219;
                            break;
                    }
                    lifetime = 400;
                    break;
                }
            case 2:
                {
                    switch (direction)
                    {
                        case 1:
                            spriteId = 221;
                            break;
                        case 3:
                            spriteId = 220;
                            break;
                        case 4:
                            spriteId = 222;
                            break;
                        default:
                            spriteId = 223;
                            break;
                    }
                    lifetime = 400;
                    break;
                }
            default:
                lifetime = 400;
                break;
        }
        spawn();
        // Example: lifetime 400 gives 400 * 7 / 8 = 350, so the bullet starts 350 ticks into its
        // first tile.
        spawnTime = GameData.time - (travelTicks * 7) / 8; // get almost there immediately
        updateOffset();
    }

    /**
     * Restarts travel across one tile. The timer starts at the current time plus extraTicks, so an
     * overrun carries over, and velocity is reloaded from the direction table. Example: an overrun
     * of 30 ticks makes the new tile start 30 ticks in.
     */
    private void spawn()
    {
        Position aim = new Position(Movable.directionOffsets[direction]);
        aim.add(origin);
        if (!GameData.map.isInBounds(aim))
        {
            travelTicks = lifetime;
            spawnTime = GameData.time + extraTicks;
            velocity.setFromArray(Movable.directionOffsets[direction]);
            updateOffset();
        }
        else
        {
            travelTicks = lifetime;
            spawnTime = GameData.time + extraTicks;
            velocity.setFromArray(Movable.directionOffsets[direction]);
            updateOffset();
        }
    }

    public final void tick()
    {

        if (spawnTime == -1) //in hit animation
        {
            // After 500 ticks of animation the bullet is taken off the map.
            if (GameData.time - hitTick > 500)
                GameData.map.removePending(this);
            return;
        }

        // Checking the tile the bullet is already in also catches a Movable that walks into it.
        if (hitTargets(origin)) //cross tile collision
        {
            spawnTime = -1;
            hitTick = GameData.time;
            return;
        }
        //move to next tile
        int passedTime = GameData.time - spawnTime;
        updateOffset();

        // Example: travelTicks 400 with 430 passed stores -30 in extraTicks before move is queued.
        if (passedTime >= travelTicks)
        {
            extraTicks = travelTicks - passedTime;
            GameData.map.addMovingObject(this);
        }
    }

    /**
     * For directions 1 and 4, the offset grows from 0. For other directions it counts down from a
     * full tile. Example: velocity.column 1 with 100 of 400 ticks passed gives offsetX = 72-18 =
     * 54.
     */
    private void updateOffset()
    {
        // Multiplying before dividing keeps integer precision, so a full 72 by 60 pixel tile is
        // covered over travelTicks.
        int passedTime = GameData.time - spawnTime;
        if (direction != 1 && direction != 4)
        {
            if (velocity.column != 0)
                offsetX = 72 - (velocity.column * 72 * passedTime / travelTicks);

            if (velocity.row != 0)
                offsetY = 60 - (velocity.row * 60 * passedTime / travelTicks);
        }
        else
        {
            if (velocity.column != 0)
                offsetX = -(velocity.column * 72 * passedTime / travelTicks);

            if (velocity.row != 0)
                offsetY = -(velocity.row * 60 * passedTime / travelTicks);

        }
    }

    public final void draw(Graphics g, int renderX, int renderY, Position pacifier)
    {
        if (spawnTime != -1)
        {
            // Flying frames advance every 100 ticks, starting from animOffset.
            int frame = (animOffset + GameData.time / 100) % Gfx.getInfo(spriteId, 2);
            int offsetXRender = 0;
            int offsetYRender = 0;
            // Directions 1 and 3 shift the sprite half a tile (36) left; the others shift it half
            // a tile (30) up.
            if (direction == 1 || direction == 3)
            {
                offsetXRender = -36;
            }
            else
            {
                offsetYRender = -30;
            }
            Gfx.drawFrame(g, renderX + offsetXRender - offsetX, renderY + offsetYRender - offsetY, spriteId, frame, 33);
        }
        else
        {
            int animTime = GameData.time - hitTick;
            if (animTime < 500)
            {
                // Spreads sprite 233's frames evenly over the 500-tick hit animation.
                int frame = (animTime * Gfx.getInfo(233, 2)) / 500;
                int offsetXRender = 0;
                int offsetYRender = Gfx.getImageHeight(spriteId) / 2;
                if (direction == 1 || direction == 3)
                {
                    offsetXRender = -36;
                    if (kind != 0 && direction == 1)
                        offsetYRender -= Gfx.getImageHeight(spriteId);
                }
                else
                {
                    offsetYRender = -30;
                    if (kind != 0 && direction == 4)
                        offsetXRender -= Gfx.getImageWidth(spriteId);
                }

                // When drawn from another tile, adds the tile difference in pixels (72 per column,
                // 60 per row).
                if (!pacifier.equals(origin))
                {
                    offsetXRender += (pacifier.column - origin.column) * 72;
                    offsetYRender += (pacifier.row - origin.row) * 60;
                }
                Gfx.drawFrame(g, renderX + offsetXRender - offsetX, renderY + offsetYRender - offsetY, 233, frame, 3);
            }

        }
    }

    /**
     * True only for the tile held in origin.
     */
    public final boolean occupies(Position pos)
    {
        return origin.equals(pos);
    }

    private boolean hitTargets(Position oldPos)
    {
        // Only a tile with bit 0x0080 set is scanned; if the bit is clear the result is false.
        boolean retval = false;

        final short tile = GameData.map.getTileAt(oldPos);
        if((tile & 0x0080) != 0)
        {
            // Scans from findObjectIndex for as long as consecutive objects share this position.
            int index = GameData.map.findObjectIndex(oldPos);
            for (int count = GameData.map.objects.size(); index < count && ((MapObject) GameData.map.objects.elementAt(index)).getPosition().equals(oldPos); index++)
            {
                MapObject object = (MapObject) GameData.map.objects.elementAt(index);

                if (object instanceof MovementClone)
                    object = ((MovementClone) object).owner;

                Placeable placeable;
                int blocking;

                // The owner is skipped, as are blocking values 0 and 3. A clone is checked via its
                // owner.
                if (object instanceof Placeable && object != this.owner && (blocking = (placeable = (Placeable) object).getBlocking(this)) != 0 && blocking != 3)
                {
                    // A blocking object that is not a Movable stops the bullet at once and ends
                    // the scan; kind 0 also sets a Target's frame to 1.
                    if (!(placeable instanceof Movable))
                    {
                        retval = true;
                        if (this.kind == 0 && placeable instanceof Target)
                            ((Target) placeable).frame = 1;
                        return retval;
                    }

                    Movable movable = (Movable) placeable;
                    // Pixel distance from the tile difference plus both offsets. Example: one
                    // column apart with all offsets 0 gives dx 72 and 5184, a miss at factor 1 but
                    // a hit at factor 2.
                    final int dx = (movable.position.column - this.origin.column) * 72 + movable.offsetX - this.offsetX;
                    int radiusFactor = 1;
                    int dy = (movable.position.row - this.origin.row) * 60 + movable.offsetY - this.offsetY;
                    int distSquared = dx * dx + dy * dy;
                    // longer frames give a larger hit radius
                    if (this.kind == 0)
                    {
                        if (HG.frameTime > 50)
                            radiusFactor = 4;
                        else if (HG.frameTime > 25)
                            radiusFactor = 2;
                    }
                    else if (HG.frameTime > 90)
                        radiusFactor = 4;
                    else if (HG.frameTime > 50)
                        radiusFactor = 2;

                    // 2592 is roughly a 51 px radius, and factor 4 roughly 102 px. A Movable out of
                    // range does not end the scan.
                    if (distSquared > radiusFactor * 2592)
                        continue;

                    // After a Movable is hit the scan goes on, so several Movables in the tile can
                    // be hit at once.
                    retval = true;
                    switch (this.kind)
                    {
                        case 0:
                            if (placeable instanceof Target)
                            {
                                ((Target) placeable).frame = 1;
                                break;
                            }
                            if (placeable instanceof Enemy)
                            {
                                ((Enemy) placeable).removeFromMap();
                            }
                            break;

                        case 1:
                        case 2:
                            // Kind 2 affects only low-type enemies and kind 1 only high-type
                            // ones. Non-enemy figures are hit by either kind.
                            if (placeable instanceof Enemy)
                            {
                                if (((Enemy) placeable).isLowType() && this.kind == 2)
                                {
                                    ((Enemy) placeable).removeFromMap();
                                    break;
                                }
                                if (((Enemy) placeable).isHighType() && this.kind == 1)
                                    ((Enemy) placeable).removeFromMap();
                                break;
                            }
                            // Any other MovingFigure is passed to Game.updateFigure, whichever
                            // kind hits it.
                            if (placeable instanceof MovingFigure)
                                Game.updateFigure((MovingFigure) placeable);
                            break;
                    }

                }

            }
        }
        return retval;
    }

    public final Position getPosition()
    {
        return this.origin;
    }

    /**
     * 1 while offsetY is above 30, otherwise 4.
     */
    public final int getLayer()
    {
        if (this.offsetY > 30)
            return 1;

        return 4;
    }

    public final void move()
    {
        // A copy, so origin stays unchanged unless the bullet advances.
        Position newPos = new Position(origin);
        newPos.add(velocity);
        // mode ends as 1, meaning advance, only if newPos is in bounds and no obstacle is found.
        // The obstacles are: tile bits 0x0700 equal to 0x0100, a nonzero block id whose third
        // table column is not 2, or a hit in hitTargets. Out of bounds mode stays 0, which counts
        // as a hit.
        int mode = 0;
        if (GameData.map.isInBounds(newPos))
        {
            short blockPanel;
            if ((blockPanel = GameData.map.getTileAt(newPos)) != 0 && (blockPanel & 0x0700) == 256)
                mode = 1;
            if ((blockPanel & 0x007f) != 0 && Block.blockTable[blockPanel & 0x007f][2] != 2)
                mode = 1;
            if (hitTargets(newPos))
                mode = 1;
            if (mode != 0)
                mode = 0;
            else
                mode = 1;
        }
        if (mode != 0)
        {
            switch (direction)
            {
                case 1:
                    offsetY -= 60;
                    break;
                case 4:
                    offsetX += 72;
                    break;
                case 3:
                    offsetY += 60;
                    break;
                case 2:
                    offsetX -= 72;
                    break;
            }

            // Moves the map's occupancy mark from the old tile to the new one before spawn
            // restarts the timer.
            GameData.map.clearOccupiedIfFree(origin, this);
            origin.copyFrom(newPos);
            GameData.map.markOccupied(origin); //add new Position

            spawn();
        }
        else //hit;
        {
            // For directions 2 and 3 the bullet still enters the blocked tile with a full-tile
            // offset, so the hit animation is drawn there; the tile is marked only when it is in
            // bounds.
            if (direction == 3 || direction == 2) //cross tile hit
            {
                if (direction == 2)
                    offsetX = 72;
                else if (direction == 3)
                    offsetY = 60;
                GameData.map.clearOccupiedIfFree(origin, this);
                origin.copyFrom(newPos);
                if (GameData.map.isInBounds(newPos)) //add new Position
                    GameData.map.markOccupied(origin);
            }

            spawnTime = -1; // to start hit animation
            hitTick = GameData.time;

        }
    }
}
