/*
 * Camera view bound to one actor. It reports the actor's grid cell and pixel shifts, eases in from
 * a previous view's screen position over the first 500 game-time units, and routes keys to the
 * actor or to actor switching. The constructor stores the pixel gap to the source in offsetX and
 * offsetY, with startTick. getShiftX and getShiftY shrink that gap quadratically to zero. tick
 * records when the actor was last busy, and isExpired turns true once 200 units pass without that.
 */
package game;

import unnamed.HG;

/** View that follows an actor on the grid. */
public final class ActorView2 implements Movable
{

    /**
     * offsetX and offsetY hold the pixel gap between the source view and this actor when the view
     * was built, and startTick holds when it was taken; both feed the ease-in.
     */
    private int offsetX,
            offsetY,
            startTick;
    public final Actor actor;

    /**
     * idleStart starts at 0, so isExpired measures from game time 0 until tick first sees the
     * actor busy.
     */
    private int lastFrame = 6,
            idleStart = 0;

    public ActorView2(Actor actor, Movable source)
    {
        this.actor = actor;
        
        if (actor instanceof Critter)
        {
            ((Critter)actor).markCaught();
        }

        startTick = HG.gameTime;

        // The cell difference becomes pixels at 36 per cell, and the source's shift is added on.
        // offsetY also subtracts the vertical term that getShiftY adds, so that term cancels at
        // elapsed 0.
        if (source != null)
        {
            // Start from the source's on-screen position
            offsetX = (source.getX() - actor.position.x) * 36 + source.getShiftX()
                    - actor.shiftX;
            offsetY = (source.getY() - actor.position.y) * 36 + source.getShiftY() - actor.shiftY
                    - ((-(actor.position.z - 1) * 15) + actor.elevation
                    - HG.world.heights[actor.position.y][actor.position.x]);
        }
        else
        {
            // With no source there is nothing to ease from, so the view sits on the actor from the
            // start.
            offsetX = 0;
            offsetY = 0;
        }
    }

    public final int getX()
    {
        return actor.position.x;
    }

    public final int getY()
    {
        return actor.position.y;
    }

    public final int getZ()
    {
        return actor.position.z - 1;
    }

    public final int getShiftX()
    {
        final int delay = 500;
        final int elapsed;
        // This is a quadratic ease-out. With quad = 500 - elapsed, the offset is scaled by
        // (quad/500)^2, multiplying before dividing to keep integer precision. For example,
        // offsetX 72 at elapsed 250 gives 72*250*250/500/500 = 18. From 500 on, only -shiftX
        // remains.
        if ((elapsed = HG.gameTime - startTick) < delay)
        {
            final int quad = delay - elapsed;
            return -actor.shiftX + offsetX * quad * quad / delay / delay;
        }
        else
        {
            return -actor.shiftX;
        }
    }

    public final int getShiftY()
    {
        final int delay = 500;
        final int elapsed;
        if ((elapsed = HG.gameTime - startTick) < delay)
        {
            final int quad = delay - elapsed;
            // The same easing sits on top of the vertical term: 15 pixels per level above 1, plus
            // elevation, minus the terrain height at heights[y][x].
            return -actor.shiftY - (actor.position.z - 1) * 15 + actor.elevation
                    - HG.world.heights[actor.position.y][actor.position.x]
                    + offsetY * quad * quad / delay / delay;
        }
        else
        {
            // The terrain height is applied both during and after the transition.
            final int vOffset = -HG.world.heights[actor.position.y][actor.position.x];
            return -actor.shiftY - (actor.position.z - 1) * 15 + actor.elevation + vOffset;
        }
    }

    public final int getDepth()
    {
        return -actor.elevation;
    }

    public final void handleKey(int keyCode, boolean repeated)
    {
        switch (keyCode)
        {
            default:
                break;
            case 6:
                if (!repeated)
                {
                    actor.performAction();
                }
                break;
            case 7:
            case 20:
                if (!repeated)
                {
                    HG.nextActor();
                    // The actor is switched first. The hint appears only when more than one actor
                    // exists; key 19 does the same going backwards.
                    if (HG.world.actors.size() > 1)
                    {
                        if (Resources.isHintPending(25))
                        {
                            Dialog.show(null, 25);
                        }
                    }
                }
                break;
            case 19:
                if (!repeated)
                {
                    HG.previousActor();
                    if (HG.world.actors.size() > 1)
                    {
                        if (Resources.isHintPending(25))
                        {
                            Dialog.show(null, 25);
                        }
                    }
                }
                break;
            case 8:
                if (!repeated)
                {
                    ActorView2 t = this;
                    // Replaces the global view with a Mover wrapping this view; the hint is
                    // anchored at the actor's cell.
                    HG.view = new Mover(t);
                    if (Resources.isHintPending(25))
                    {
                        Dialog.show(t.actor.position, 25);
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                // Direction keys pass through with repeats included, while the other keys act on
                // first press only.
                actor.handleKey(keyCode, repeated);
                break;
        }
    }

    public final void handleCommand(int keyCode)
    {
        switch (keyCode)
        {
            case 2:
            case 3:
            case 4:
            case 5:
                // Direction command
                actor.handleCommand(keyCode);
                break;
        }
    }

    public final void tick()
    {
        // A busy actor keeps pushing idleStart forward, which keeps isExpired false.
        if (actor.isBusy())
        {
            idleStart = HG.gameTime;
        }
        if (lastFrame != 6)
        {
            actor.handleKey(lastFrame, true);
        }
    }

    public final boolean isExpired()
    {
        if (HG.gameTime - idleStart >= 200)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
