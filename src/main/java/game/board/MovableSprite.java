/*
 * Animates an actor moving between cells over time. start, or tryStart for a fall, sets a state
 * code, start time and duration and puts a proxy entity on the destination cell. Each update then
 * runs advance, which turns elapsed time into pixel offsets, resolves collisions once and calls
 * onArrive on arrival. finish moves the sprite onto the proxy's cell and reset cancels the move.
 * All sprites share the board HG.board and the clock HG.time.
 */
package game.board;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class MovableSprite extends Actor implements Updatable, Movable {
    public static final int[] ORDER = {0, 3, 4, 1, 2};
    public static final int[][] OFFSETS = {{0, 0, 0}, {0, -1, 0}, {0, 0, 1}, {0, 1, 0}, {0, 0, -1}};

    /**
     * Drawing displacement in pixels, set by advance during a move and cleared by reset and
     * finish.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public int offsetZ = 0;

    // Stand-in entity that occupies the destination cell while moving
    protected final ActorProxy proxy;

    /**
     * Added to HG.time when picking the animation frame so sprites of one type can show different
     * frames; type 130 uses 0.
     */
    private final int phase;
    /**
     * Move code, 0 when idle: start sets 1, a fall sets 4, and advance animates 1, 2, 3, 4 and 9.
     */
    protected int state = 0;
    protected int prevState = 0;
    protected int startTime = 0;
    protected int duration = 0;
    /**
     * Excess time of the last arrival, which backdates the next fall, e.g. arrival at elapsed 230
     * of 200 leaves 30.
     */
    protected int overrun = 0;
    /**
     * Step of the move; advance scales z by -48, y by -40 and x by -20 pixels.
     */
    protected Position velocity = new Position(0, 0, 0);

    /**
     * landed is true once clearConflicts has run, or at once when moveTo follows start clearing
     * instant; settled stops tryStart.
     */
    protected boolean settled;
    protected boolean instant;
    protected boolean landed;

    public MovableSprite(Position position, int type) {
        this(position.x, position.y, position.z, type, 1);
    }

    public MovableSprite(int x, int y, int z, int type) {
       this(x, y, z, type, 1);
    }


    public MovableSprite(int x, int y, int z, int type, int thematicVariant) {
        super(x, y, z, type, thematicVariant);
        velocity = new Position(0, 0, 0);
        settled = false;
        instant = true;
        landed = false;
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        proxy = new ActorProxy(this);
        int maxFrame = Utils.frameCount(type, 2);
        phase = (type != 130) ? Utils.randomOffset(maxFrame * 150) : 0;
    }

    /**
     * Example: startTime 1000, duration 200 and frameStep 50 report running until HG.time reaches
     * 1250.
     */
    public boolean isRunning() {
        return (this.state != 0) ? (((this.startTime + this.duration + HG.frameStep) > HG.time)) :
               false;
    }

    public boolean isMoving() {
        return (this.state != 0 && this.state != 7 && this.state != 8);
    }
    
    public final void drawIfVisible(Graphics g, int x, int y, Position position) {
        if(!proxy.position.equals(this.position))
            render(g, x, y, position);
    }

    public void render(Graphics g, int x, int y, Position position) {
        int frame = 0;
        int frames;
        // Example: phase 300, HG.time 1000 and 4 frames give (1300 / 150) % 4 = 0.
        if((frames = Utils.frameCount(variant, 2)) > 0)
            frame = (phase + HG.time) / 150 % frames; //Animation frame from time and phase.
        int drawX = x - (offsetX + 24);
        int drawY = y - offsetY + offsetZ;
        //When drawn relative to another cell, shift by the cell difference
        if(!position.equals(this.position)) {
            // Each z step shifts 48 pixels left, each y step 40 up and each x step 20 down; e.g. a
            // reference cell one y higher gives -40.
            drawX += -48 * (position.z - this.position.z);
            drawY += -40 * (position.y - this.position.y)  +
                      20 * (position.x - this.position.x);
        }
        //Clip the sprite while it moves to another level.
        int clipX = 0;
        int clipWidth = 0;
        int clipY = 0;
        int clipHeight = 0;
        // Only during a move whose proxy is one y level away; the saved clip is restored after
        // drawing, with a nonzero clipWidth marking that it was saved.
        if(state != 0 && state != 7) {
            if(proxy.position.y == this.position.y + 1) {
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipWidth = g.getClipWidth();
                clipHeight = g.getClipHeight();
                if(position.y == this.position.y)
                    g.setClip(clipX, Math.max(y, clipY), clipWidth, clipHeight);
                else
                    g.setClip(clipX, clipY, clipWidth, Math.max(y - 40 - clipY, clipHeight));
            }
            else
            if(proxy.position.y == this.position.y - 1) {
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipWidth = g.getClipWidth();
                clipHeight = g.getClipHeight();
                if(position.y == proxy.position.y)
                    g.setClip(clipX, Math.max(y - 40, clipY), clipWidth, clipHeight);
                else
                    g.setClip(clipX, clipY, clipWidth, Math.max(y + 40 - clipY, clipHeight));
            }
        }
        Utils.drawFrame(g, drawX, drawY, variant, frame, 33);
        if(clipWidth > 0)
            g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Starts a fall toward x - 1 when the cell's 0x700 bits hold 1536, or 1792 with 20 in the low
     * seven bits of the cell at x - 1; nothing happens once settled or off the board.
     */
    public void tryStart() {
        int cell;
        int falls;
        int below;

        if (settled || !HG.board.isInside(position))
            return;
        cell = HG.board.getCell(position);
        falls = 0;
        if ((cell & 0x700) == 1536)
            falls = 1;
        if ((cell & 0x700) == 1792
                && (HG.board.getCellAt(position.x - 1, position.y, position.z) & 0x7f) == 20)
            falls = 1;
        if (falls == 0)
            return;
        Position target;
        (target = new Position(position)).translate(-1, 0, 0);
        if (((below = HG.board.getCell(target)) & 0x700) == 256) {
            unregister();
            return;
        }
        // With bit 0x80 set on the target, an actor there with relation 1 or 2 to this sprite
        // blocks the fall.
        if ((below & 0x80) != 0) {

            Entity entity;
            int blocked;
            int index;
            blocked = 0;
            index = HG.board.indexOf(target);

            // Relies on entities sharing a position sitting consecutively from indexOf; proxies
            // count as their actor.
            for (int size = HG.board.entities.size(); index < size; index++) {
                entity = (Entity)HG.board.entities.elementAt(index);
                if (!target.equals(entity.getPosition()))
                    break;

                if (entity instanceof ActorProxy)
                    entity = ((ActorProxy) entity).actor;

                int relation;
                if (entity instanceof Actor && ((relation = ((Actor) entity).relationTo(this)) == 2 || relation == 1)) {
                    blocked = 1;
                    break;
                }
            }
            if (blocked != 0)
                return;
        }
        state = 4;
        startTime = HG.time - overrun;
        duration = 200;
        velocity = new Position(-1, 0, 0);
        proxy.position.copyFrom(position);
        proxy.position.set(velocity);
        HG.board.add(proxy);
    }

    public void unregister() {
        HG.board.remove(this);
        HG.board.remove(proxy);
    }

    public void update() {
        if(state != 0)
            advance();
    }

    public final void reset() {
        if(state != 0) {
            state = 0;
            HG.board.remove(proxy);
            offsetX = 0;
            offsetY = 0;
            offsetZ = 0;
        }
    }

    /**
     * For states 1, 2, 3, 4 and 9 the sprite is added at its old position, the proxy removed and
     * the position copied from the proxy before removeAt.
     */
    public void finish() {

        if(state == 1 || state == 2 || state == 4 || state == 9 || state == 3) {
            HG.board.addAt(position, this);
            HG.board.remove(proxy);
            position.copyFrom(proxy.position);
            HG.board.removeAt(position);

        }
        // Needs positive power and either state 3 or a state 4 move ending where the cell at x - 1
        // has nonzero low seven bits.
        if(((state == 4 && (HG.board.getCellAt(position.x - 1, position.y, position.z) & 0x7f) != 0) || state == 3) && power > 0) {
            Effect effect = new Effect(position);
            HG.board.add(effect);
            if(Utils.hasFlag(32))
                Notifier.notify(position, 32);
        }
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;

        int i = 0;
        if((i = HG.board.getCellAt(position.x, position.y, position.z) & 0x700) == 1280 ||
           i == 1024 || i == 768 || i == 512)
            offsetZ = 6;

        prevState = state;
        state = 0;
    }

    /**
     * position is the step, copied into velocity; clearing instant first makes moveTo set landed,
     * so advance skips clearConflicts.
     */
    public final void start(Position position, int duration) {
        instant = false;
        moveTo(position);
        velocity.copyFrom(position);
        startTime = HG.time;
        this.duration = duration;
        state = 1;
    }

    public void moveTo(Position position) {
        Position target = new Position(this.position);
        target.set(position);
        HG.board.removeAt(target);
        proxy.position.copyFrom(this.position);
        proxy.position.set(position);
        HG.board.add(proxy);
        landed = !instant;
    }

    public void onArrive(Position position) {
    }


    /**
     * When another actor at the proxy's cell has relation 1: an unlanded mover there is reset if
     * this sprite has kind 2 or state 4, wins if it has them, and otherwise the earlier start
     * wins, ties going to this sprite; an idle mover is ignored and any other such actor resets
     * this sprite.
     */
    protected void clearConflicts() {

        int index = HG.board.indexOf(proxy.position);

        for(int size = HG.board.entities.size(); index < size; index++) {

            Entity entity;
            Entity original = entity = (Entity)HG.board.entities.elementAt(index);
            if(!entity.getPosition().equals(proxy.position))
                break;

            if(entity instanceof ActorProxy)
                entity = ((ActorProxy)entity).actor;

            if(entity != this && (entity instanceof Actor) && ((Actor)entity).relationTo(this) == 1) {

                if((original instanceof ActorProxy) && !((MovableSprite)entity).landed) {

                    if(kind == 2 || state == 4) {
                        ((MovableSprite)entity).reset();
                        // reset removes the proxy from the list, so the index and size step back
                        // and the next entity is still checked.
                        if(HG.board.entities.size() < size) {
                            index--;
                            size--;
                        }
                        continue;
                    }

                    if(((MovableSprite)entity).kind == 2 || ((MovableSprite)entity).state == 4) {
                        reset();
                        continue;
                    }

                    if(((MovableSprite)entity).state != 0 && startTime <= ((MovableSprite)entity).startTime) {
                        ((MovableSprite)entity).reset();
                        continue;
                    }
                    if(((MovableSprite)entity).state == 0)
                        continue;
                }

                // Scanning continues after this sprite resets; advance then returns on state 0.
                reset();
            }
        }


        landed = true;
    }

    /**
     * Collisions are checked once elapsed reaches a quarter of duration, e.g. 50 of 200.
     */
    public final void advance() {
        int elapsed = HG.time - startTime;
        if(!landed && elapsed >= (duration / 4)) {
            clearConflicts();
            if(state == 0)
                return;
        }

        // From arrival on, each call re-adds the sprite, calls onArrive unless the state is 7 or 8
        // and stores the excess in overrun.
        if(elapsed >= duration) {
            HG.board.add(this);

            if(state != 8 && state != 7)
                onArrive(proxy.position);
            overrun = elapsed - duration;
        }
        switch(state) {

            case 1:
            case 2:
            case 9:
                // Example: velocity.z 1 at elapsed 100 of 200 gives offsetX -24; offsetZ runs from
                // startZ to -20 * velocity.x, each raised by 6 on the four listed cell kinds.
                if(velocity.z != 0)
                    offsetX = ((-48 * velocity.z * elapsed) / duration);
                if(velocity.y != 0)
                    offsetY = ((-40 * velocity.y * elapsed) / duration);
                int endZ = (-20 * velocity.x);
                int startZ = 0;
                int fromCell;
                int toCell;
                if(((fromCell = HG.board.getCellAt(position.x, position.y, position.z) & 0x700) == 1280) || fromCell == 1024 || fromCell == 768 || fromCell == 512)
                    startZ = 6;
                if(((toCell = HG.board.getCellAt(proxy.position.x, proxy.position.y, proxy.position.z) & 0x700) == 1280) || toCell == 1024 || toCell == 768 || toCell == 512)
                    endZ += 6;
                offsetZ = startZ + (((endZ - startZ) * elapsed) / duration);
                break;

            case 3:
                if(velocity.z != 0)
                    offsetX = -48 * velocity.z * elapsed / duration;
                if(velocity.y != 0)
                    offsetY = -40 * velocity.y * elapsed / duration;
                // With velocity.x -1 and duration 200, offsetZ dips to -4 at elapsed 50, restarts
                // at 0 at the midpoint and reaches 10 at 150.
                if(velocity.x < 0) {
                    if(elapsed < duration / 2)
                        offsetZ = -8 * elapsed / (duration / 2);
                    else
                        offsetZ = -20 * velocity.x * (elapsed - duration / 2) / (duration / 2);
                    break;
                }
                if(velocity.x <= 0)
                    break;
                break;

            case 4:
                // Example: velocity.x -1 at elapsed 100 of 200 gives 10.
                offsetZ = -20 * velocity.x * elapsed / duration;
                break;

            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
            default:
                break;
        }
    }


    public int getKind() {
        return kind != 0 ? 3 : 1;
    }


}
