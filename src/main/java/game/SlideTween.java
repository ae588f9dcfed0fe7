package game;

import unnamed.HG;

/**
 * Moves the view from its source to a grid position, holds there,
 * and moves back, in three timed phases.
 */
public final class SlideTween implements Movable
{

    private int state = 0;
    private int startX,
            startY,
            targetX,
            targetY,
            targetHeight,
            extra,
            deltaX = 0,
            deltaY = 0;
    private Movable source;
    private Point offset = new Point(0, 0, 0);
    private int[] durations;

    private int startTick = 0;
    private boolean instant = false;

    /** Creates a tween that stays at the target position once it gets there. */
    public SlideTween(Movable source, Point offset)
    {
        this(source, offset, null);
        instant = true;
    }

    /**
     * @param source The view to start from. If source is another
     * SlideTween, its source will be used.
     * @param offset The target grid position.
     * @param phaseLengths Durations in milliseconds of the three phases
     * (moving there, holding, moving back); zero entries keep the defaults.
     */
    public SlideTween(Movable source, Point offset, int[] phaseLengths)
    {
        // Chaining onto another tween reuses its underlying source, so applyTarget hands the view
        // back to the real view and not to a finished tween.
        if (source instanceof SlideTween)
        {
            this.source = ((SlideTween) source).source;
        }
        else
        {
            this.source = source;
        }

        startX = source.getX();
        startY = source.getY();
        targetX = source.getZ();
        targetY = source.getShiftX();
        targetHeight = source.getShiftY();
        extra = source.getDepth();

        this.offset.set(offset);

        durations = new int[3];
        durations[0] = 1000;
        durations[1] = 3000;
        durations[2] = 1000;

        if (phaseLengths != null)
        {
            for (int i = 0; i < durations.length; i++)
            {
                // Zero entries and entries past the end of the array keep the defaults of 1000,
                // 3000 and 1000 ms. A middle entry of -1 makes the hold last forever.
                if (i < phaseLengths.length && phaseLengths[i] != 0)
                {
                    durations[i] = phaseLengths[i];
                }
            }
        }

        startTick = HG.gameTime;

        // Target state
        deltaX = (this.offset.x - startX) * 36 - targetY;
        deltaY = (this.offset.y - startY) * 30 - targetHeight
                - (this.offset.z - 1) * 15;
    }

    public final int getX()
    {
        return startX;
    }

    public final int getY()
    {
        return startY;
    }

    public final int getZ()
    {
        return targetX;
    }

    public final int getShiftX()
    {
        int elapsed = 0;
        switch (state)
        {
            case 0:
                if ((elapsed = durations[state] - (HG.gameTime - startTick)) > 0)
                {
                    // Ease-out: the remaining fraction squared shrinks the offset, so the view
                    // moves fast at first and slows near the target. The multiply and divide by 3
                    // only change the integer rounding.
                    return targetY + deltaX - deltaX * elapsed / 3 * elapsed / durations[state] / durations[state] * 3;
                }
                else
                {
                    state = 1;
                    startTick = HG.gameTime;
                }
                // fall through
            case 1:
                SlideTween t = this;
                elapsed = t.durations[state] - (HG.gameTime - t.startTick);
                if (elapsed > 0 || t.instant || t.durations[state] == -1)
                {
                    // Continue until the end of the time
                    return t.targetY + t.deltaX;
                }
                else
                {
                    // Continue to the next state if the elapsed time was exceeded
                    t.state = 2;
                    t.startTick = HG.gameTime;
                    // Recalculate the distance from the current source
                    t.deltaX = (t.offset.x - t.source.getX()) * 36 - t.source.getShiftX();
                    t.deltaY = (t.offset.y - t.source.getY()) * 30 - t.source.getShiftY()
                            - (t.offset.z - 1) * 15;
                }
                // fall through
            case 2:
                if ((elapsed = durations[state] - (HG.gameTime - startTick)) > 0)
                {
                    return targetY + deltaX * elapsed / 3 * elapsed / durations[state] / durations[state] * 3;
                }
                else
                {
                    applyTarget();
                }
                // fall through
            default:
                return targetY;
        }
    }

    public final int getShiftY()
    {
        int elapsed = 0;
        switch (state)
        {
            case 0:
                if ((elapsed = durations[state] - (HG.gameTime - startTick)) > 0)
                {
                    return targetHeight + deltaY - deltaY * elapsed / 3 * elapsed / durations[state] / durations[state] * 3;
                }
                else
                {
                    state = 1;
                    startTick = HG.gameTime;
                }
                // fall through
            case 1:
                elapsed = durations[state] - (HG.gameTime - startTick);
                if (elapsed > 0 || instant || durations[state] == -1)
                {
                    // Continue until the end of the time
                    return targetHeight + deltaY;
                }
                else
                {
                    // Continue to the next state if the elapsed time was exceeded
                    state = 2;
                    startTick = HG.gameTime;
                    // Recalculate the distance from the current source
                    deltaX = (offset.x - source.getX()) * 36 - source.getShiftX();
                    deltaY = (offset.y - source.getY()) * 30 - source.getShiftY()
                            - (offset.z - 1) * 15;
                }
                // fall through
            case 2:
                if ((elapsed = durations[state] - (HG.gameTime - startTick)) > 0)
                {
                    return targetHeight + deltaY * elapsed / 3 * elapsed / durations[state] / durations[state] * 3;
                }
                else
                {
                    applyTarget();
                }
                // fall through
            default:
                return targetHeight;
        }
    }

    public final int getDepth()
    {
        return extra;
    }

    /** Hands the view back to the source. */
    private void applyTarget()
    {
        // A negative return duration keeps the tween as the view, and its getters then stay at the
        // final values.
        final boolean disable = (durations[2] >= 0);
        
        if (disable)
        {
            HG.view = source;
            HG.viewTime = HG.gameTime;
        }
    }

    public final void handleKey(int keyCode, boolean repeated)
    {
        switch (keyCode)
        {
            default:
                break;
            case 6:
            case 7:
            case 8:
                // Instant tweens ignore the select and back keys, because they never return on
                // their own.
                if (instant)
                {
                    break;
                }
                else
                {
                    if (!repeated)
                    {
                        // Finish immediately
                        applyTarget();
                    }
                }
                break;
        }
    }

    public final void handleCommand(int i)
    {
    }

    public final void tick()
    {
    }

    public final boolean isExpired()
    {
        return false;
    }

}
