package hg.game.objects;

import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.MovingObject;
import hg.game.map.Position;
import hg.game.map.Tickable;
import hg.sound.Sound;
import hg.util.Gfx;
import hg.util.Util;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Movable extends Placeable implements MovingObject, Tickable
{

    /**
     * Offsets are {level, row, column}. Index 0 means no movement, 1 and 3 step rows -1/+1, and 2
     * and 4 step columns +1/-1.
     */
    public static final int directionOrder[] = { 0, 3, 4, 1, 2 };
    public static final int directionOffsets[][] = { {0, 0, 0}, {0, -1, 0}, {0, 0, 1}, {0, 1, 0}, {0, 0, -1} }; // Reference vectors for direction
    /* Current movement state */
    public int moveState = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int offsetZ = 0;
    protected int previousState = 0;
    /* Animation timestamp */
    protected int moveStart = 0;
    /* Animation duration */
    protected int moveDuration = 0;
    // Time by which the last movement overran its duration
    protected int overshoot = 0;
    /* Animation displacement */
    protected Position target = new Position(0, 0, 0);
    protected boolean arrived = false;
    /* Whether collisions of the current movement have been resolved */
    protected boolean resolved;
    /* Clone to track movement */
    protected final MovementClone movementClone;
    protected boolean settled;
    private final int animOffset; // Random offset to desynchronize animations
    public Movable(Position position, int type)
    {
        this(position.layer, position.row, position.column, type, 1);
    }
    public Movable(int x, int y, int z, int type)
    {
        this(x, y, z, type, 1);
    }
    public Movable(int x, int y, int z, int type, int dimensions)
    {
        super(x, y, z, type, dimensions);
        new Position(0, 0, 0);
        arrived = false;
        settled = true;
        resolved = false;
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        movementClone = new MovementClone(this);
        int frames = Gfx.getInfo(type, 2);
        // A random phase within one full cycle (frames × 150 ms) keeps items of one type out of
        // step. Type 130 always starts at phase 0.
        animOffset = type == 130 ? 0 : Util.randomBelow(frames * 150);
    }


    /* Returns whether a movement is ongoing, including one tick of delay */
    public boolean isAnimating()
    {
        // Stays true for one tick past the end of the move.
        if (moveState == 0 || moveStart + moveDuration + HG.frameTime <= GameData.time)
            return false;
        return true;
    }


    /* Returns whether a movement other than states 7 and 8 is ongoing */
    public boolean isInTransit()
    {
        if (moveState == 0 || moveState == 7 || moveState == 8)
            return false;
        return true;
    }


    /* Draws only while the clone is away from the element position */
    public final void drawIfVisible(Graphics gfx, int x, int y, Position current)
    {
        // Ignore hidden elements
        if (movementClone.position.equals(position))
            return;
        // Draw object
        draw(gfx, x, y, current);
    }


    /* Drawer */
    public void draw(Graphics gfx, int x, int y, Position current)
    {
        int clipX, clipY, clipWidth, clipHeight;

        clipX = 0;
        clipWidth = 0;
        clipY = 0;
        clipHeight = 0;

        // Sprite animation, 150 ms per frame
        int frame = 0;
        int frames;
        if ((frames = Gfx.getInfo(sprite, 2)) > 0)
            frame = (animOffset + GameData.time) / 150 % frames;
        int drawX = x - offsetX - 36;
        int drawY = y - offsetY + offsetZ;

        // Compensate for differing drawing position (in cases like a falling object)
        if (!position.equals(current))
        {
            drawX += -(current.column - position.column) * 72;
            drawY += -(current.row - position.row) * 60 + (current.layer - position.layer) * 30;
        }

        // Clip the sprite while it moves to a neighbouring row
        if (moveState != 0 && moveState != 7)
        {
            // Only moves into a neighbouring row are clipped. The saved clip is restored after
            // drawing.
            if (movementClone.position.row == position.row + 1)
            {
                // Store current clip for restore
                clipX = gfx.getClipX();
                clipY = gfx.getClipY();
                clipWidth = gfx.getClipWidth();
                clipHeight = gfx.getClipHeight();
                if (current.row == position.row)
                    gfx.setClip(clipX, Math.max(y, clipY), clipWidth, clipHeight);
                else
                    gfx.setClip(clipX, clipY, clipWidth, Math.min(y - 60 - clipY, clipHeight));
            }
            else if (movementClone.position.row == position.row - 1)
            {
                // Store current clip for restore
                clipX = gfx.getClipX();
                clipY = gfx.getClipY();
                clipWidth = gfx.getClipWidth();
                clipHeight = gfx.getClipHeight();
                if (current.row == movementClone.position.row)
                    gfx.setClip(clipX, Math.max(y - 60, clipY), clipWidth, clipHeight);
                else
                    gfx.setClip(clipX, clipY, clipWidth, Math.min(y + 60 - clipY, clipHeight));
            }
        }

        // Draw the actual sprite
        Gfx.drawFrame(gfx, drawX, drawY, sprite, frame, Graphics.HCENTER | Graphics.BOTTOM);

        // Restore clip
        if (clipWidth > 0)
            gfx.setClip(clipX, clipY, clipWidth, clipHeight);
    }


    /* Starts falling if nothing supports the element */
    public void tryFall()
    {
        // Arrived elements never fall.
        if (arrived)
            return;

        if (!GameData.map.isInBounds(position))
            return;

        // Determine whether to fall
        short cell = GameData.map.getTileAt(position);
        // Falls when the tile's 0x700 field is 1536, or 1792 above a tile whose low 7 bits are 20.
        boolean flaggedFly = (cell & 0x700) == 1536;
        if ((cell & 0x700) == 1792 && (GameData.map.getTile(position.layer - 1, position.row, position.column) & 0x7f) == 20)
            flaggedFly = true;

        // Falling takes 200 ms
        if (flaggedFly)
        {
            Position gravity = new Position(position);
            gravity.addOffset(-1, 0, 0);
            // A 256 field below removes the element instead of letting it fall.
            if (((cell = GameData.map.getTileAt(gravity)) & 0x700) == 256)
            {
                removeFromMap();
                return;
            }
            // Is any object on the way preventing dropping?
            else if ((cell & 0x80) != 0)
            {
                MapObject other;
                int index = GameData.map.findObjectIndex(gravity);
                int size = GameData.map.objects.size();
                boolean blocked = false;
                for (; index < size; ++index)
                {
                    if (!gravity.equals((other = (MapObject)GameData.map.objects.elementAt(index)).getPosition()))
                        break;
                    // Identify the original object behind a clone
                    if (other instanceof MovementClone)
                        other = ((MovementClone)other).owner;
                    int response;
                    // Any object below answering 1 or 2 holds the element up. A clone counts as
                    // its owner.
                    if (other instanceof Placeable && ((response = ((Placeable)other).getBlocking(this)) == 2 || response == 1))
                    {
                        blocked = true;
                        break;
                    }
                }
                // Do not fall
                if (blocked)
                    return;
            }
            moveState = 4;
            // Backdated by the last step's overrun so chained falls keep a steady pace.
            moveStart = GameData.time - overshoot;
            moveDuration = 200;
            // One level down over 200 ms. The clone marks the tile below during the fall.
            target = new Position(-1, 0, 0);
            movementClone.position.copyFrom(position);
            movementClone.position.add(target);
            // Activate clone
            GameData.map.addPending(movementClone);
        }
    }


    /* Removes the element and its clone from the map */
    public void removeFromMap()
    {
        GameData.map.removePending(this);
        GameData.map.removePending(movementClone);
    }


    /* Tick handler */
    public void tick()
    {
        if (moveState != 0)
            animateMove();
    }


    /* Aborts the currently ongoing movement */
    public final void cancelMove()
    {
        // Does nothing when idle. The element keeps its tile; only the clone and the draw offsets
        // go.
        if (moveState != 0)
        {
            moveState = 0;
            GameData.map.removePending(movementClone);
            offsetX = offsetY = offsetZ = 0;
        }
    }


    /* Executed upon animation end */
    public void move()
    {
        // Move element to the clone position
        if (moveState == 1 || moveState == 2 || moveState == 4 || moveState == 9 || moveState == 3)
        {
            // clearOccupiedIfFree gets position while it still holds the starting tile. position
            // takes the clone's tile only afterwards.
            GameData.map.clearOccupiedIfFree(position, this);
            GameData.map.removePending(movementClone);
            position.copyFrom(movementClone.position);
            GameData.map.markOccupied(position);
        }

        // Spawn impact effect if applicable
        if ((moveState == 4 && (GameData.map.getTile(position.layer - 1, position.row, position.column) & 0x7f) != 0) || moveState == 3)
        {
            // The impact effect follows a fall onto a tile with non-zero low 7 bits, or move state
            // 3. It needs a weight above 0.
            if (weight > 0)
            {
                SpecialFX fx = new SpecialFX(position);
                GameData.map.addPending(fx);
                if (Sound.isAvailable(32))
                    SoundHandler.playSoundNear(position, 32);
            }
        }

        // Reset
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;

        // Raise the element on these ground types
        int tile = GameData.map.getTile(position.layer, position.row, position.column) & 0x700;
        // Ground with 0x700 field 512, 768, 1024 or 1280 lifts the sprite 10 px.
        if (tile == 1280 || tile == 1024 || tile == 768 || tile == 512)
            offsetZ = 10;

        previousState = moveState;
        moveState = 0;
    }


    /* (Re)start movement */
    public final void startMove(Position target, int time)
    {
        // Cleared before moveTo, so moveTo sets resolved to true and animateMove skips collision
        // checks for moves started here.
        settled = false;
        // Start actual movement
        moveTo(target);
        this.target.copyFrom(target);
        moveStart = GameData.time;
        moveDuration = time;
        moveState = 1;
    }


    /* Moves the clone by the given offset */
    public void moveTo(Position to)
    {
        Position target = new Position(position);
        target.add(to);
        GameData.map.markOccupied(target);
        // Activate clone with updated position
        movementClone.position.copyFrom(position);
        movementClone.position.add(to);
        GameData.map.addPending(movementClone);
        resolved = !settled;
    }


    /* Executed after a finished movement */
    public void onArrive(Position at)
    {
    }


    /* Collision checker and handler */
    protected void resolveCollisions()
    {
        // Scan for targets
        MapObject other;
        // Contiguous-tile scan. Only partners whose getBlocking returns 1 count.
        int index = GameData.map.findObjectIndex(movementClone.position);
        int size = GameData.map.objects.size();
        for (; index < size; ++index)
        {
            if (!(other = (MapObject)GameData.map.objects.elementAt(index)).getPosition().equals(movementClone.position))
                break;
            // Identify the original object behind a clone
            MapObject source = other;
            if (other instanceof MovementClone)
                other = ((MovementClone)other).owner;
            if (other == this || !(other instanceof Placeable) || ((Placeable)other).getBlocking(this) != 1)
                continue;
            // Two unresolved movers: one at block level 2 or falling wins. Otherwise the later
            // start is cancelled, and ties go against the other. A stationary owner is ignored. Any
            // other collision cancels this move.
            if (source instanceof MovementClone && !((Movable)other).resolved)
            {
                if (blockLevel == 2 || moveState == 4)
                {
                    ((Movable)other).cancelMove();
                    continue;
                }
                else if (((Movable)other).blockLevel == 2 || ((Movable)other).moveState == 4)
                {
                    cancelMove();
                    continue;
                }
                // If both are moving, the later started movement is cancelled
                else if (((Movable)other).moveState != 0 && moveStart <= ((Movable)other).moveStart)
                {
                    ((Movable)other).cancelMove();
                    continue;
                }
                else if (((Movable)other).moveState == 0)
                    continue;
            }
            cancelMove();
        }
        // Set even after a cancel, so each move is checked once.
        resolved = true;
    }


    /* Advances the movement animation */
    public final void animateMove()
    {
        int elapsed = GameData.time - moveStart;
        // Collisions are checked once a quarter of the move has passed: 50 ms into a 200 ms step.
        if (!resolved && elapsed >= moveDuration / 4)
        {
            resolveCollisions();
            // Stop if the movement was cancelled
            if (moveState == 0)
                return;
        }

        // Finish movement
        if (elapsed >= moveDuration)
        {
            // move is not called here. onArrive is skipped for states 7 and 8. Overshoot is
            // the overrun: a 200 ms step seen at 230 ms leaves 30.
            GameData.map.addMovingObject(this);
            if (moveState != 8 && moveState != 7)
                onArrive(movementClone.position);
            // Carry the overrun time over to the next step
            overshoot = elapsed - moveDuration;
        }

        // Offsets for drawing
        switch (moveState)
        {
        case 1:
        case 2:
        case 9:
            // One column right at 100 of 200 ms gives offsetX = -1*72*100/200 = -36.
            if (target.column != 0)
                offsetX = -target.column * 72 * elapsed / moveDuration;
            if (target.row != 0)
                offsetY = -target.row * 60 * elapsed / moveDuration;
            int offsetFrom = 0;
            int offsetTarget = -target.layer * 30;
            // Offset object for environment ground
            int currentChecked = GameData.map.getTile(position.layer, position.row, position.column) & 0x700;
            int targetChecked = GameData.map.getTile(movementClone.position.layer, movementClone.position.row, movementClone.position.column) & 0x700;
            if (currentChecked == 1280 || currentChecked == 1024 || currentChecked == 768 || currentChecked == 512)
                offsetFrom = 10;
            if (targetChecked == 1280 || targetChecked == 1024 || targetChecked == 768 || targetChecked == 512)
                offsetTarget += 10;
            // Interpolates from the start tile's raise to the target's raise plus 30 px per level.
            offsetZ = offsetFrom + (offsetTarget - offsetFrom) * elapsed / moveDuration;
            break;
        case 3:
            if (target.column != 0)
                offsetX = -target.column * 72 * elapsed / moveDuration;
            if (target.row != 0)
                offsetY = -target.row * 60 * elapsed / moveDuration;
            if (target.layer < 0)
            {
                // Hop down: the first half rises to -12 px. The second half restarts at 0 and
                // sinks 30 px per level, reaching 30 at the end for one level.
                if (elapsed < moveDuration / 2)
                    offsetZ = elapsed * -12 / (moveDuration / 2);
                else
                    offsetZ = -target.layer * 30 * (elapsed - moveDuration / 2) / (moveDuration / 2);
            }
            else if (target.layer > 0)
            {
                // Upward hops leave the offsets untouched.
                return;
            }
            break;
        case 4:
            offsetZ = -target.layer * 30 * elapsed / moveDuration;
            break;
        default:
            break;
        }
    }


    public int getLayer()
    {
        // Block level 0 draws on layer 1, any other level on layer 3.
        return (blockLevel == 0) ? 1 : 3;
    }

}
