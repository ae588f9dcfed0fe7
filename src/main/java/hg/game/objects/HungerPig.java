package hg.game.objects;

import hg.game.Game;
import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Movement;
import hg.game.map.Position;
import hg.sound.Sound;
import hg.util.Device;
import hg.util.Gfx;
import hg.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Pig that lifts a liftable PushItem from the tile it faces, moves with it and sets it down again.
 * States run IDLE -> PICKUP -> CARRYING -> PUTDOWN -> IDLE, or IDLE -> NOPICKUP -> IDLE after a
 * failed lift.
 */
public class HungerPig extends MovingFigure
{

    private static final int STATE_IDLE     = 0;
    private static final int STATE_PICKUP   = 1;
    private static final int STATE_CARRYING = 2;
    private static final int STATE_PUTDOWN  = 3;
    private static final int STATE_NOPICKUP = 4;
    private int state;
    private int stateStart;
    private int nextIdleTime;
    private PushItem carriedItem;
    /**
     * Indexed by facing, 0 to 4 as in directionOffsets. The sprite after each eat frame (eatFrames
     * + 1) is the lift, set-down and failed-lift pose.
     */
    private static final int idleFrames[] = { 28, 36, 32, 24, 28 };
    private static final int eatFrames[]  = { 30, 38, 34, 26, 30 };

    public HungerPig(int x, int y, int z)
    {
        super(x, y, z, 32);
        state = STATE_IDLE;
        stateStart = 0;
        // First idle animation starts within 1.5 s of game time. Draw later reschedules it 2 to 5
        // s apart.
        nextIdleTime = Util.randomBelow(1500);
        carriedItem = null;
    }


    /**
     * Replaces the inherited removal: the pig and its clone are not taken off the map here.
     * Game.triggerChase gets the pig's location instead.
     */
    public final void removeFromMap()
    {
        Game.triggerChase(position, 74, this);
    }


    /* Returns whether the pig is carrying something */
    public final boolean isCarrying()
    {
        // PUTDOWN still counts because carriedItem stays set until tick finishes the set-down.
        // PICKUP does not count.
        return (state == STATE_CARRYING || state == STATE_PUTDOWN);
    }


    /* Contact handler */
    public final void onTouch(MapObject trigger)
    {
        if (trigger instanceof Enemy)
        {
            if (((Enemy)trigger).isMovable())
                return;
            Enemy enemy = (Enemy)trigger;
            // Only immovable enemies count. They must be on the same or an orthogonally adjacent
            // tile (Manhattan distance 0 or 1), or at any distance while the pig is moving.
            if (Math.abs(enemy.position.column - position.column) + Math.abs(enemy.position.row - position.row) <= 1 || moveState != 0)
            {
                Game.updateFigure(this);
            }
        }
    }


    /* Tries to pick up or put down an item in front of the pig */
    public final void onStart()
    {
        // Ignored while inactive or mid-move.
        if (!active || moveState != 0)
            return;
        Position target;

        switch (state)
        {
        case STATE_IDLE:
            // Try to pick up something, if applicable
            if (GameData.time - stateStart >= HG.frameTime << 1)
            {
                // Set before any check, so every failed attempt shows the 400 ms failed-lift pose.
                // A successful lift overrides the state but keeps this stateStart as the pickup
                // start.
                state = STATE_NOPICKUP; // Default fallback
                stateStart = GameData.time;

                target = new Position(directionOffsets[facing]);
                target.add(position);

                // Fails when the faced tile is off the map or lacks the 0x80 flag that the object
                // scan below relies on.
                if (!(GameData.map.isInBounds(target) && (GameData.map.getTileAt(target) & 0x80) != 0))
                {
                    if (Sound.isAvailable(20))
                        SoundHandler.playSoundNear(position, 20);
                    Device.vibrate2(200);
                    return;
                }

                if ((GameData.map.getTileAt(target) & 0x80) != 0)
                {
                    MapObject entry;

                    // Objects on one tile are contiguous from findObjectIndex, so the scan stops at
                    // the first entry on another tile. A clone counts as its owner, and only the
                    // first liftable PushItem is taken.
                    int z = GameData.map.findObjectIndex(target);
                    int count = GameData.map.objects.size();
                    while (z < count)
                    {
                        if (target.equals((entry = (MapObject)GameData.map.objects.elementAt(z++)).getPosition()))
                        {
                            if (entry instanceof MovementClone)
                                entry = ((MovementClone)entry).owner;
                            if (entry instanceof PushItem && ((PushItem)entry).isIdle())
                            {
                                SoundHandler.playSoundNear(position, 19);
                                state = STATE_PICKUP;
                                carriedItem = (PushItem)entry;

                                // Set up clone position and remove item and clone from map
                                movementClone.position.copyFrom(carriedItem.position);
                                // cancelMove runs before removal so any move of the item stops and
                                // its offsets reset. The pig's clone has already copied the item's
                                // tile.
                                carriedItem.cancelMove();
                                GameData.map.removePending(carriedItem);
                                GameData.map.removePending(carriedItem.movementClone);

                                // Add own movement clone instead, so it blocks the tile while picking up
                                GameData.map.addPending(movementClone);
                                carriedItem.setFalling();

                                return; // We're done!
                            }
                        }
                        else
                            break;
                    }
                }
                // Reached when no liftable item sits on the faced tile.
                if (Sound.isAvailable(20))
                    SoundHandler.playSoundNear(position, 20);
                Device.vibrate2(200);
            }
            return;

        case STATE_CARRYING:
            // Setting down, like lifting, needs two ticks since the last state change.
            if (GameData.time - stateStart < HG.frameTime << 1)
                return;

            // Try to put down carried item, if applicable
            target = new Position(directionOffsets[facing]);
            target.add(position);

            // Setting down needs an on-map tile whose 0x700 field is not 256.
            if (!(GameData.map.isInBounds(target) && (GameData.map.getTileAt(target) & 0x700) != 256))
                return;

            if ((GameData.map.getTileAt(target) & 0x80) != 0)
            {
                MapObject entry;

                int z = GameData.map.findObjectIndex(target);
                while (z < GameData.map.objects.size())
                {
                    if (!(entry = (MapObject)GameData.map.objects.elementAt(z)).getPosition().equals(target))
                        break;
                    if (entry instanceof MovementClone)
                        entry = ((MovementClone)entry).owner;

                    int response;
                    // Every Placeable on the target tile, with clones counting as their owners,
                    // must answer 0 or 3. Any other answer cancels the set-down with no sound or
                    // state change.
                    if (entry instanceof Placeable && (response = ((Placeable)entry).getBlocking(carriedItem)) != 0)
                    {
                        // Any response other than 0 or 3 blocks putting down
                        if (response != 3)
                            return;
                    }
                    z++;
                }
            }

            if (Sound.isAvailable(27))
                SoundHandler.playSoundNear(position, 27);

            // Start putting down
            state = STATE_PUTDOWN;
            stateStart = GameData.time;

            // The item takes the target tile now. The pig's clone reserves that tile until tick
            // finishes the set-down 250 ms later.
            carriedItem.position.copyFrom(target);
            movementClone.position.copyFrom(target);

            GameData.map.addPending(movementClone);
            return;
        }
    }


    /* Tick handler */
    public final void tick()
    {
        switch (state)
        {
        case STATE_PICKUP:
            // The lift takes 250 ms, matching drawMoving's time range. The item's weight joins the
            // pig's only now.
            if (GameData.time - stateStart >= 250)
            {
                GameData.map.addPending(new Movement(this, movementClone.position));
                GameData.map.removePending(movementClone);
                state = STATE_CARRYING;
                stateStart = GameData.time;
                weight += carriedItem.weight;
                canTurnBack = true;
            }
            break;

        case STATE_PUTDOWN:
            if (GameData.time - stateStart >= 250)
            {
                // Remove extra item weight on putting down
                weight -= carriedItem.weight;
                canTurnBack = true;
                // Order matters: the item goes back on the map at the pig's tile before the
                // Movement is built from it. Only then does it move to its clone's adjusted
                // position.
                GameData.map.addPending(carriedItem);
                GameData.map.removePending(movementClone);

                // Reset item
                carriedItem.position.copyFrom(position);

                GameData.map.addPending(new Movement(carriedItem));

                // Align clone with new position
                carriedItem.movementClone.position.setFromArray(directionOffsets[facing]);
                carriedItem.movementClone.position.add(position);
                carriedItem.position.copyFrom(carriedItem.movementClone.position);

                // Reset state
                state = STATE_IDLE;
                stateStart = GameData.time;
                carriedItem.reset();
                carriedItem = null;
            }
            break;

        // After 400 ms the failed-lift pose ends, and a lift can be retried two ticks later.
        case STATE_NOPICKUP:
            if (GameData.time - stateStart >= 400)
            {
                state = STATE_IDLE;
                stateStart = GameData.time;
            }
            break;

        // Only these states advance the inherited movement. During a lift, set-down or failed lift
        // the pig stays put.
        case STATE_IDLE:
        case STATE_CARRYING:
            super.tick();
            break;
        }
    }


    /* Drawer */
    public final void draw(Graphics gfx, int x, int y, Position current)
    {
        // Flicker while the flicker period lasts
        if (halted)
        {
            // While halted, the pig is hidden in alternating 200 ms windows counted back from
            // cooldownEnd: 350 ms left gives 350/200 = 1, drawn; 150 ms left gives 0, hidden.
            // halted clears once the time passes cooldownEnd.
            if (GameData.time > GameData.cooldownEnd)
            {
                halted = false;
            }
            else if ((GameData.cooldownEnd - GameData.time) / 200 % 2 == 0)
            {
                return;
            }
        }

        // Translate to current draw position
        if (!position.equals(current))
        {
            // A tile is 72 px wide and 60 px deep, and a level is 30 px high. Drawing from a tile
            // one column to the right shifts x by -72.
            x += -(current.column - position.column) * 72;
            y += -(current.row - position.row) * 60 + (current.layer - position.layer) * 30;
        }
        // Zeroed so the restore at the end runs only when setClipForView stored a clip.
        clipX = 0;
        clipWidth = 0;
        clipY = 0;
        clipHeight = 0;

        if (moveState != 0 && moveState != 7 && moveState != 8 && (state == STATE_CARRYING || state == STATE_IDLE))
            setClipForView(gfx, current, x, y);

        switch (state)
        {
        case STATE_IDLE:
            int frame = idleFrames[facing];
            int subFrame = 0;
            // For one tick after a standing move ends, the next sprite with sub-frame 1 is shown.
            if (standing == 1 && GameData.time - moveStart < moveDuration + HG.frameTime)
            {
                frame++;
                subFrame = 1;
            }
            else if (moveState == 0)
            {
                // Idle animation once the scheduled time is reached
                if (GameData.time > nextIdleTime)
                {
                    // Three sub-frames at 100 ms each, repeating until 1 s past the scheduled
                    // time. nextIdleTime only advances while the pig is drawn.
                    subFrame = GameData.time / 100 % 3;
                    if (GameData.time - nextIdleTime > 1000) // After 1s, schedule idle animation again
                        nextIdleTime = GameData.time + Util.randomRange(2000, 5000);
                }
            }
            else if (moveState != 9)
            {
                frame++;
                subFrame = GameData.time / 100 % 4;
            }

            // Determine draw coordinates
            int drawX = x - 36 - offsetX;
            int drawY = y - offsetY + offsetZ;

            // Draw hint if applicable
            drawHint(gfx, drawX, drawY);

            Gfx.drawFrame(gfx, drawX, drawY, frame, subFrame, Graphics.HCENTER | Graphics.BOTTOM);
            break;

        case STATE_CARRYING:
            subFrame = GameData.time / 100 % 2;
            int deltaX = 0, deltaY = 0;
            // Wobble sprite while moving
            if (moveState != 0)
            {
                int animationCycle = GameData.time / 100 % 8;
                // Maps the 800 ms cycle 0..7 to 0,1,2,1,0,1,2,1 px. Moving along a row wobbles
                // vertically, and moving between rows wobbles horizontally.
                int animationFrame = animationCycle < 4 ? (animationCycle <= 2 ? animationCycle : 4 - animationCycle) : (animationCycle <= 6 ? animationCycle - 4 : 8 - animationCycle);
                if (target.column != 0)
                    deltaY = animationFrame;
                else if (target.row != 0)
                    deltaX = animationFrame;
            }
            // Move state 7 raises the sprite 12 px.
            if (moveState == 7)
                deltaY -= 12;

            // Determine draw coordinates
            drawX = x - 36 - offsetX;
            drawY = y - offsetY + offsetZ;

            // Draw hint if applicable
            drawHint(gfx, drawX, drawY);

            Gfx.drawFrame(gfx, drawX + deltaX, drawY + deltaY, eatFrames[facing], subFrame, Graphics.HCENTER | Graphics.BOTTOM);
            break;

        case STATE_PUTDOWN:
            // Plays the lift backwards: time falls from 250 to 0 over the set-down.
            drawMoving(250 - (GameData.time - stateStart), gfx, x, y);
            break;

        case STATE_PICKUP:
            drawMoving(GameData.time - stateStart, gfx, x, y);
            break;

        case STATE_NOPICKUP:
            frame = eatFrames[facing] + 1;
            subFrame = GameData.time / 100 % 2;

            // Determine draw coordinates
            drawX = x - 36 - offsetX;
            drawY = y - offsetY + offsetZ;

            // Draw hint if applicable
            drawHint(gfx, drawX, drawY);

            Gfx.drawFrame(gfx, drawX, drawY, frame, subFrame, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        }

        // Restore previous clip
        if (clipWidth > 0)
            gfx.setClip(clipX, clipY, clipWidth, clipHeight);
        drawMarker(gfx, x, y);
    }


    /* Helper for pickup/putdown movement */
    private void drawMoving(int time, Graphics gfx, int x, int y)
    {
        int frame = eatFrames[facing] + 1;
        int subFrame = GameData.time / 100 % 2;
        int deltaX, deltaY = 0;

        // Determine draw coordinates
        x -= 36 + offsetX;
        y += -offsetY + offsetZ;

        // Draw hint if applicable
        drawHint(gfx, x, y);

        // Facing sideways: slide item horizontally
        if (directionOffsets[facing][2] != 0)
        {
            // time runs 0..250 ms, and the item slides up to 36 px against the facing column
            // direction. At 125 ms, 125*72/2/250 = 18 px. Each division truncates.
            deltaX = -time * 72 / 2 / 250 * directionOffsets[facing][2];

            Gfx.drawFrame(gfx, x, y, frame, subFrame, Graphics.HCENTER | Graphics.BOTTOM);

            // The item's own location is the faced tile, so its draw adds a one-tile shift
            // relative to the pig's location.
            carriedItem.draw(gfx, x + 36 + deltaX, y, position);
            return; // Slide has no up/down movement
        }
        else // Slide item vertically for forward/backward facing
        {
            // Same for rows, up to 30 px, half of 60.
            deltaY = -time * 60 / 2 / 250 * directionOffsets[facing][1];
            // Facing away (row offset -1), the item is drawn first so the pig covers it. Otherwise
            // the item is drawn over the pig.
            if (directionOffsets[facing][1] < 0) // Draw behind
            {
                carriedItem.draw(gfx, x + 36, y + deltaY, position);

                // Draw pig after to apply draw order
                Gfx.drawFrame(gfx, x, y, frame, subFrame, Graphics.HCENTER | Graphics.BOTTOM);
            }
            else // Draw in front
            {
                Gfx.drawFrame(gfx, x, y, frame, subFrame, Graphics.HCENTER | Graphics.BOTTOM);

                carriedItem.draw(gfx, x + 36, y + deltaY, position);
            }
        }
    }


    /* Serializer */
    public final void save(DataOutputStream out) throws IOException
    {
        super.save(out);
        // Written as one byte and read back signed, so weight, which includes a carried item, must
        // stay within -128..127.
        out.writeByte(state == STATE_PICKUP && carriedItem != null ? weight + carriedItem.weight : weight);

        // Save coordinates if carrying item
        boolean carry = carriedItem != null && (state == STATE_CARRYING || state == STATE_PICKUP || state == STATE_PUTDOWN);
        // Only a held item is recorded, by its origin as level, row, column. A lift or set-down
        // in progress is saved as carrying; load resumes CARRYING.
        out.writeBoolean(carry);
        if (carry)
        {
            Position holds = ((Placeable)carriedItem).origin;

            out.writeByte(holds.layer);
            out.writeByte(holds.row);
            out.writeByte(holds.column);
        }
    }


    /* Deserializer */
    public final void load(DataInputStream in) throws IOException
    {
        super.load(in);
        weight = in.readByte();

        if (in.readBoolean())
        {
            byte holdsX = (byte)in.readByte();
            byte holdsY = (byte)in.readByte();
            byte holdsZ = (byte)in.readByte();

            // Scans from the end, so when several PushItems share that origin the one with the
            // lowest index wins.
            int i = GameData.map.objects.size() - 1;
            while (i >= 0)
            {
                MapObject entry;

                if ((entry = (MapObject)GameData.map.objects.elementAt(i--)) instanceof PushItem)
                    if (((Placeable)entry).origin.equalsAt(holdsX, holdsY, holdsZ))
                        carriedItem = (PushItem)entry;
            }
            // A found item is parked at -1,-1,-1 and the pig resumes CARRYING. If nothing matches,
            // state is left unchanged.
            if (carriedItem != null)
            {
                carriedItem.position.set(-1, -1, -1);
                state = STATE_CARRYING;
            }
            canTurnBack = true;
        }
        // Next idle animation comes 2 to 5 s after load.
        nextIdleTime = GameData.time + Util.randomRange(2000, 5000);
    }

}
