/*
 * Wraps another Actor so that its reported position pans toward a destination cell, holds there
 * and pans back, then hands HG.view back to the wrapped actor. The constructor snapshots the
 * actor's cell and pixel values and the gap to the destination. getHeight and getColor both
 * advance the shared phase and phaseStart as they are read, so whichever is called first at a
 * boundary performs the transition. Wrapping another MoveTween reuses its target, so nested tweens
 * restore the innermost actor.
 */
package game.ui;

import unnamed.HG;

public final class MoveTween implements Actor {

    // 0 = move to the target position, 1 = hold, 2 = move back.
    private int phase = 0;
    private int baseColumn;
    private int baseRow;
    private int baseLevel;
    private int baseX;
    private int baseY;
    private int baseMargin;
    private int startX = 0;
    private int startY = 0;
    private Actor target;
    /**
     * This is the destination cell. Its x, y and z are copied in by set.
     */
    private Position startPos = new Position(0, 0, 0);
    /**
     * Each phase's length defaults to 1000, 3000 and 1000. A custom entry of 0 keeps the default.
     * -1 in slot 1 holds forever. A negative slot 2 makes finish leave the view alone.
     */
    private int[] durations;
    private int phaseStart = 0;
    private boolean instant = false;

    public MoveTween(Actor actor, Position position) {
        // Instant tweens never leave the hold phase on their own. Only setPosition, through
        // finish, ends them.
        this(actor, position, null);
        instant = true;
    }

    public MoveTween(Actor actor, Position position, int[] customDurations) {
        if (actor instanceof MoveTween) {
            this.target = ((MoveTween) actor).target;
        } else {
            this.target = actor;
        }
        baseColumn = actor.getX();
        baseRow = actor.getY();
        baseLevel = actor.getWidth();
        baseX = actor.getHeight();
        baseY = actor.getColor();
        baseMargin = actor.getFrame();
        startPos.set(position);
        phaseStart = HG.gameTime;
        durations = new int[3];
        durations[0] = 1000;
        durations[1] = 3000;
        durations[2] = 1000;
        if (customDurations != null) {
            for (int i = 0; i < durations.length; i++) {
                if (i < customDurations.length && customDurations[i] != 0) {
                    durations[i] = customDurations[i];
                }
            }
        }
        // This is the pixel gap from the actor's drawn point to the destination. Rows above level
        // 1 raise y by 20 each. Two columns right with baseX 10 gives startX = 96 - 10 = 86.
        startX = (startPos.x - baseColumn) * 48 - baseX;
        this.startY = (startPos.y - baseRow) * 40 - baseY - (startPos.z - 1) * 20;
        // For an ActorController this releases any held direction before the tween takes over.
        actor.start();
    }

    public final int getX() {
        return baseColumn;
    }

    public final int getY() {
        return baseRow;
    }

    public final int getWidth() {
        return baseLevel;
    }

    public final int getHeight() {
        switch (phase) {
            case 0:
                int remaining;
                if ((remaining = durations[phase] - (HG.gameTime - phaseStart)) > 0) {
                    // The eased term is startX*r/4*r/d/d shifted left by 2. With startX 86, d 1000
                    // and r 500: 10750*500/1000/1000 = 5, shifted gives 20, so the value is 10 +
                    // 86 - 20 = 76.
                    return baseX + startX - (((startX * remaining / 4) * remaining / durations[phase] / durations[phase]) << 2);
                }
                // There is deliberately no break, so the same call goes on to evaluate the hold
                // phase.
                phase = 1;
                phaseStart = HG.gameTime;
            case 1:
                int remaining2 = durations[phase] - (HG.gameTime - phaseStart);
                int unused = 0;
                if (remaining2 > 0 || instant || durations[phase] == -1) {
                    return baseX + startX;
                }
                phase = 2;
                phaseStart = HG.gameTime;
                MoveTween self = this;
                // Before the return pan, the gap is rebuilt from the target's position at this
                // moment. Only getHeight does this rebuild.
                startX = (self.startPos.x - self.target.getX()) * 48 - self.target.getHeight();
                self.startY = (self.startPos.y - self.target.getY()) * 40 - self.target.getColor() - (self.startPos.z - 1) * 20;
            case 2:
                int remaining3;
                if ((remaining3 = durations[phase] - (HG.gameTime - phaseStart)) > 0) {
                    return baseX + ((startX * remaining3 / 4) * remaining3 / durations[phase] / durations[phase] << 2);
                }
                // finish does not change phase, so each later call lands here again and returns
                // baseX.
                finish();
                break;
        }
        return baseX;
    }

    public final int getColor() {
        switch (phase) {
            case 0:
                int remaining;
                if ((remaining = durations[phase] - (HG.gameTime - phaseStart)) > 0) {
                    return baseY + startY - (((startY * remaining / 4) * remaining / durations[phase] / durations[phase]) << 2);
                }
                phase = 1;
                phaseStart = HG.gameTime;
            case 1:
                int remaining2 = durations[phase] - (HG.gameTime - phaseStart);
                int unused = 0;
                if (remaining2 > 0 || instant || durations[phase] == -1) {
                    return baseY + startY;
                }
                phase = 2;
                phaseStart = HG.gameTime;
            case 2:
                int remaining3;
                if ((remaining3 = durations[phase] - (HG.gameTime - phaseStart)) > 0) {
                    return baseY + ((startY * remaining3 / 4) * remaining3 / durations[phase] / durations[phase] << 2);
                }
                finish();
                break;
        }
        return baseY;
    }

    public final int getFrame() {
        return baseMargin;
    }

    /**
     * Gives the view back to the wrapped actor and stamps HG.stageStartTime, unless durations[2]
     * is negative.
     */
    private void finish() {
        if (durations[2] >= 0) {
            HG.view = target;
            HG.stageStartTime = HG.gameTime;
        }
    }

    public final void setAnimated(int frame, boolean flag) {
        switch (frame) {
            case 6:
            case 7:
            case 8:
                // Instant tweens ignore 6, 7 and 8. For the rest, releasing any of them skips
                // straight to the wrapped actor.
                if (instant) {
                    return;
                }
                if (!flag) {
                    finish();
                }
                break;
        }
    }

    public final void setFrame(int frame) {
    }

    public final void setPosition(int x, int y) {
        finish();
    }

    public final void moveBy(int x, int y) {
    }

    public final void start() {
    }

    public final void setBounds(int x, int y, int width, int height) {
    }

    public final void stop() {
    }

    /**
     * Always false, unlike ActorController, whose value depends on elapsed time.
     */
    public final boolean isActive() {
        return false;
    }
}
