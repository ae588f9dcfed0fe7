package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * A short-lived projectile that travels across the map in one of the four
 * directions, checking for interaction with other entities on its way.
 *
 * <p><b>Lifecycle</b>
 * <ol>
 *   <li>Constructed at the launching actor's cell; {@link #initPosition()}
 *     prepares the first movement step.</li>
 *   <li>Each tick: {@link #tryInteract(Coord)} is called for the current
 *     cell; on a hit the sprite switches to linger mode
 *     ({@code startTime = -1}, {@code idleSince = HG.time}).
 *     Otherwise, once the step time has elapsed, {@link #step()} is
 *     scheduled.</li>
 *   <li>{@link #step()} advances one cell or, when blocked, switches to
 *     linger mode.</li>
 *   <li>In linger mode the sprite releases itself from {@link LevelData}
 *     after 500 ms.</li>
 * </ol>
 *
 * <p><b>Proximity check:</b> for a {@link Walker} target the squared pixel
 * distance must not exceed {@code 2592} times a factor that depends on
 * {@link HG#difficulty}:
 * <ul>
 *   <li>Horn: 1, 2 above 25, 4 above 50</li>
 *   <li>Magnets: 1, 2 above 50, 4 above 90</li>
 * </ul>
 *
 * @see Element#interact(FloatingSprite)
 */
public final class FloatingSprite implements Drawable, Tickable, Occupant{

    // ------------------------------------------------------------------
    // Kind constants: see KIND_HORN, KIND_MAGNET_NORMAL and
    // KIND_MAGNET_CURRENT at the end of the class.
    // ------------------------------------------------------------------

    /** Kind of this sprite, one of the KIND_* constants. */
    private final int    kind;

    /**
     * Milliseconds between successive step advances.
     * <ul>
     *   <li>Horn: 200 ms/cell</li>
     *   <li>Other kinds: 400 ms/cell</li>
     * </ul>
     */
    private final int    duration;

    /**
     * Random frame offset for the moving animation.
     */
    private final int    iconBase;
    
    /** Actor that launched this sprite; it is excluded from interaction. */
    private final MapObject owner;
    
    /** The map cell this sprite currently occupies. */
    private Coord cell;
    
    /**
     * Travel direction (1 to 4).
     */
    private int  direction   = 0;

    /** Horizontal pixel offset for drift animation. */
    private int  offsetX = 0;

    /**
     * Vertical pixel offset for drift animation.
     * Initialized to -6 for the horn kind travelling in direction 2 or 4.
     */
    private int  offsetY = 0;
    
    
    
    /**
     * Sprite table index of the moving icon.  Initialized to 232, then
     * overridden per kind and direction in the constructor.
     */
    private int  frame  = 232;
    
    /**
     * Game-clock ms at which the linger animation started (after interaction).
     * The entity lingers for 500 ms before self-releasing.
     */
    private int      idleSince      = 0;

    /** Time at which the current step started, or -1 while lingering. */
    int      startTime    = HG.time;

    /** Length of the tween animation for the most recent sub-step. */
    private int      animLength     = 200;

    /**
     * Additional ms delay before the next step advance.
     * Stored from {@code animLength - elapsed} when a step is scheduled.
     */
    private int      delay          = 0;

    /**
     * Accumulated displacement vector.  Incremented by
     * {@code Walker.directions[direction]} each time {@link #initPosition()}
     * prepares the next advance, and used to compute {@link #offsetX} /
     * {@link #offsetY} during animation.
     */
    private Coord    drift        = new Coord(0, 0, 0);
    
    /**
     * Constructs a {@code FloatingSprite} at the specified cell and prepares
     * its first movement step.
     *
     * @param row         map row of the starting cell
     * @param col         map column of the starting cell
     * @param level       third coordinate of the starting cell
     * @param direction   travel direction (1-4, see {@link #direction})
     * @param kind        one of the KIND_* constants
     * @param owner       the MapObject that launched the sprite - this entity is
     *                    excluded from interaction
     */
    public FloatingSprite(int row, int col, int level, int direction, int kind, MapObject owner) {
        cell = new Coord(row, col, level);
        this.direction   = direction;
        this.owner       = owner;
        // Runs before the kind switch, so the random frame offset is drawn from the frame count of
        // icon 232 for every kind. draw later takes the modulo of the final frame's count.
        this.iconBase       = Ui.randomFrame(Ui.frameCount(frame, 2));
        this.kind    = kind;

        switch (kind) {
        case 0: // KIND_HORN
            frame        = 232;
            duration     = 200;
            
            // Horn sprites moving in direction 2 or 4 start 6 px higher.
            if (direction == 2 || direction == 4) offsetY = -6;
            break;

        case 1: // KIND_MAGNET_NORMAL - one frame per direction
            switch (direction) {
            case 1:  frame = 217; break;
            case 3:  frame = 216; break;
            case 4:  frame = 218; break;
            // Direction 2 falls to the default frame.
            default: frame = 219; break;
            }
            duration = 400;
            break;

        case 2: // KIND_MAGNET_CURRENT - one frame per direction
            switch (direction) {
            case 1:  frame = 221; break;
            case 3:  frame = 220; break;
            case 4:  frame = 222; break;
            default: frame = 223; break;
            }
            duration = 400;
            break;

        default:
            duration  = 400;
            break;
        }
        
        // drift starts at zero, so after this call it holds one step in the travel direction.
        initPosition();

        // Fast-forward the elapsed clock past most of the first tile so that
        // interpolation starts at 87.5 % of the way.
        startTime  = HG.time - animLength * 7 / 8;
        // For a horn, animLength 200 puts the clock 175 ms into the first step, so the first
        // advance is due 25 ms after construction.
        updateOffset();
    }

    /**
     * Prepares the next step of animation: sets the step length and start
     * time, adds the travel direction to {@link #drift} and updates the
     * offsets.
     */
    private void initPosition() {
        Coord next = new Coord(Walker.directions[direction]);
        
        next.add(cell);
        if (!HG.levelData.inBounds(next)) {
            animLength = duration;
            // delay is zero or negative (set in tick), so any overshoot of the previous step is
            // taken off the new one and the steps keep a steady pace.
            startTime  = HG.time + delay;

            drift.add(Walker.directions[direction]);

            updateOffset();
            return;
        }

        animLength = duration;
        startTime  = HG.time + delay;

        drift.add(Walker.directions[direction]);

        updateOffset();
    }
    
    /**
     * Advances the sprite by one timer tick.
     *
     * <ol>
     *   <li><b>Linger</b> (startTime == -1): after 500 ms the sprite
     *     releases itself.</li>
     *   <li><b>Hit</b>: if {@link #tryInteract(Coord)} reports a hit at the
     *     current cell, switches to linger mode.</li>
     *   <li><b>Animate</b>: updates the offsets and, once the step time has
     *     elapsed, schedules {@link #step()}.</li>
     * </ol>
     */
    public final void tick() {
        // Linger mode: the sprite stays 500 ms, the length of the linger animation in draw, then
        // leaves the level.
        if (startTime == -1) {
            if ((HG.time - idleSince) > 500)
                HG.levelData.release(this);
        } else {
            // A hit on the current cell is checked every tick, before any offset update or step.
            if (tryInteract(cell)) {
                startTime = -1;
                idleSince = HG.time;
                return;
            }

            int elapsed = HG.time - startTime;

            updateOffset();
            if (elapsed >= animLength) {
                // Example: with animLength 200 and elapsed 230, delay is -30, so the next step
                // starts 30 ms in.
                delay      = animLength - elapsed;
                
                HG.levelData.schedule(this);
            }
        }
    }

    /**
     * Updates render offsets based on elapsed displacement
     */
    private void updateOffset() {
        // animLength is always 200 or 400, never 0. For directions 1 and 4 the offset runs from 0
        // toward minus one cell; for 2 and 3 it starts at a full cell (72 px wide, 60 px high). An
        // axis with zero drift keeps its previous offset, such as the horn's -6. Example:
        // drift.col 1, 100 of 200 ms in direction 2 gives offsetX = 72 - 36 = 36.
        int elapsed = HG.time - startTime;
        
        if (direction == 1 || direction == 4) {
            if (drift.col != 0)
                offsetX = -(drift.col * 72) * elapsed / animLength;
            
            if (drift.row != 0)
                offsetY = -(drift.row * 60) * elapsed / animLength;
            return;
        }
        
        if (drift.col != 0)
            offsetX = 72 - (drift.col * 72) * elapsed / animLength;
        
        if (drift.row != 0)
            offsetY = 60 - (drift.row * 60) * elapsed / animLength;
    }
    
    /**
     * Renders the sprite at screen position {@code (x, y)}.
     *
     * <p>While moving: draws the moving icon, cycling its frames every
     * 100 ms; shifted left by 36 px for directions 1 and 3, up by 30 px
     * otherwise.
     *
     * <p>While lingering: plays the frames of icon {@value #CURRENT_FRAME}
     * over 500 ms, positioned relative to {@code cell}.
     *
     * @param g     the MIDP graphics context to draw into
     * @param x     screen X of the cell
     * @param y     screen Y of the cell
     * @param cell  the cell the screen position belongs to
     */
    public final void draw(Graphics g, int x, int y, Coord cell) {
        if (startTime != -1) {
            // iconBase gives each sprite its own phase; frames advance every 100 ms.
            int f = (iconBase + (HG.time / 100))
                    % Ui.frameCount(frame, 2);
            int i = 0;
            // Half a cell: 36 = 72 / 2 horizontally, 30 = 60 / 2 vertically.
            if (direction == 1 || direction == 3) {
                i = -36;
            } else
                y = y - 30;
            Ui.drawIcon(g, x + i - offsetX, y - offsetY, frame, f,
                    Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            int t = HG.time - idleSince;

            if (t < 500) {
                // The frame index scales t over 500 ms: with 4 frames, t = 250 gives frame 2. It
                // stays below the count because t < 500.
                int f = (t * (Ui.frameCount(CURRENT_FRAME, 2))) / 500;
                int j = 0;
                int k = Ui.iconHeight(frame) / 2;
                if (direction == 1 || direction == 3) {
                    j = -36;
                    if (kind != KIND_HORN && direction == 1)
                        k -= Ui.iconHeight(frame);
                } else {
                    k = -30;
                    if (kind != KIND_HORN && direction == 4)
                        j -= Ui.iconWidth(frame);
                }
                // When drawn for a neighbouring cell, the position is shifted by the cell
                // difference at 72 by 60 px per cell.
                if(!cell.equals(this.cell)) {
                    j += (cell.col - this.cell.col) * 72;
                    k += (cell.row - this.cell.row) * 60;
                }

                Ui.drawIcon(g, x + j - offsetX,
                        y + k - offsetY, CURRENT_FRAME, f,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
    
    
    /**
     * Tests whether this entity occupies the given cell.
     *
     * @param p  coordinate to test
     * @return {@code true} if this entity's cell matches {@code p}
     */
    public final boolean isAt(Coord p) { return cell.equals(p); }

    /**
     * Checks the occupants of {@code pos} for interaction.
     *
     * <p>Only cells whose flags have bit {@code 0x80} set are scanned.  Each
     * {@link Element} occupant other than {@link #owner} is asked via
     * {@link Element#interact}; a result other than 0 and 3 counts.
     * <ul>
     *   <li>A non-{@link Walker} element is a hit and ends the scan; a horn
     *     also sets a {@link Lever}'s state to 1.</li>
     *   <li>A {@link Walker} is a hit only within the proximity threshold;
     *     then a horn sets a {@link Lever}'s state or toggles a {@link Gate},
     *     and a magnet toggles a matching {@link Gate} or uses a
     *     {@link MapObject}.</li>
     * </ul>
     *
     * @param pos  coordinate to test for interactions
     * @return {@code true} if something was hit
     */
    private boolean tryInteract(Coord pos) {
        boolean flag = false;
        if ((HG.levelData.flagsAt(pos) 
                & 0x80) != 0)
        {
            // The scan relies on occupants of one cell being contiguous in the list, starting at
            // firstOccupantIndex. It stops at the first occupant of another cell.
            int i = HG.levelData.firstOccupantIndex(pos);
            for(int len = HG.levelData.occupants.size(); i < len
                    && ((Occupant) HG.levelData.occupants.elementAt(i)).getCell().equals(pos); i++)
            {
                Occupant occ = (Occupant) HG.levelData.occupants.elementAt(i);
                // Proxies are unwrapped so the owner comparison and the type checks see the actual
                // actor.
                if(occ instanceof ActorProxy)
                    occ = ((ActorProxy) occ).target;
                if(occ instanceof Element
                        && occ != owner)
                {
                    Element element = (Element) occ;

                    int result;
                    if ((result = element.interact(this)) != 0 && result != 3) {
                        if (element instanceof Walker) {
                            Walker w = (Walker) element;

                            // Compute squared pixel distance between sprite and target.
                            int dx = (((w.position.col - cell.col) * 72) + w.offsetX)
                                    - offsetX;
                            int dy = (((w.position.row - cell.row) * 60) + w.offsetY)
                                    - offsetY;

                            // With factor 1 the reach is about 50.9 px (square root of 2592), with
                            // 2 exactly 72 px, and with 4 about 101.8 px.
                            int distSq = (dx * dx) + (dy * dy);

                            int dif = 1;
                            if (kind == KIND_HORN) {
                                if (HG.difficulty > 50)
                                    dif = 4;
                                else if (HG.difficulty > 25)
                                    dif = 2;
                            } else if (HG.difficulty > 90)
                                dif = 4;
                            else if (HG.difficulty > 50)
                                dif = 2;

                            // A Walker hit does not end the scan, so several walkers on one cell
                            // can all be affected; a non-Walker hit breaks out at once.
                            if (distSq <= dif * 2592) {
                                flag = true;

                                switch (kind) {
                                case KIND_HORN:
                                    if (element instanceof Lever)
                                        ((Lever) element).state = 1;
                                    else if (element instanceof Gate) {
                                        ((Gate) element).toggle();
                                     }
                                    break;

                                case KIND_MAGNET_NORMAL:
                                case KIND_MAGNET_CURRENT:
                                    if(element instanceof Gate) {
                                        if(((Gate) element).isLocked() && kind == KIND_MAGNET_CURRENT)
                                            ((Gate) element).toggle();
                                        else if(((Gate) element).isClosed() && kind == KIND_MAGNET_NORMAL) {
                                            ((Gate) element).toggle();
                                        }
                                    }
                                    else if(element instanceof MapObject)
                                        HG.useActor((MapObject) element);
                                    break;
                                }
                            }
                        } else {
                            flag = true;

                            if(kind == KIND_HORN && (element instanceof Lever))
                                ((Lever) element).state = 1;

                            break;
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Implements {@link Occupant#getCell()}: returns the entity's
     * current cell.
     */
    public final Coord getCell() {
        return cell;
    }

    /**
     * Returns layer 1 when {@link #offsetY} &gt; 30 px, layer 4 otherwise.
     */
    public final int getLayer() {
        // More than half a 60 px cell of vertical offset moves the sprite to layer 1.
        if(offsetY > 30)
            return 1;
        return 4;
    }
    
    
    /**
     * Advances the sprite by one map cell.
     * <p>The target is {@link #cell} plus {@link #drift}.  The move happens
     * when the target is in bounds, its flags do not block it and
     * {@link #tryInteract(Coord)} reports no hit there; the offsets are then
     * shifted by one cell and {@link #initPosition()} prepares the next step.
     * <p>Otherwise, for directions 2 and 3 the sprite still moves into the
     * target cell with its offset set to a full cell, and in every case it
     * switches to linger mode.
     */
    public final void step()
    {
        Coord next = new Coord(cell);
        next.add(drift);

        boolean canMove;
        if (HG.levelData.inBounds(next)) {
            boolean blocked = false;
            int flags = HG.levelData.flagsAt(next);
            // The tile type sits in the low 7 bits. Type 0 never blocks by this rule; any other
            // passes only when TileTypes.attributes[type][2] is 2.
            if ((flags & 0x700) == 256)
                blocked = true;
            if ((flags & 0x7f) != 0 && TileTypes.attributes[flags & 0x7f][2] != 2)
                blocked = true;
            // Called even when the cell is already blocked, so levers and gates there react
            // regardless.
            if (tryInteract(next))
                blocked = true;
            canMove = !blocked;
        } else {
            canMove = false;
        }

        if (canMove) {
            // The offset changes by one cell (72 px wide, 60 px high) in step with the cell
            // change.
            switch (direction) {
            case 1:
                offsetY -= 60;
                break;
            case 2:
                offsetX -= 72;
                break;
            case 3:
                offsetY += 60;
                break;
            case 4:
                offsetX += 72;
                break;
            }
            // cell is the same object before and after moveTo: place sees the old position and
            // vacate the new one, so swapping the calls changes which position each receives.
            HG.levelData.place(cell, this);
            cell.moveTo(next);
            HG.levelData.vacate(cell);
            initPosition();
            return;
        }

        // Blocked: directions 2 and 3 still enter the next cell, drawn from
        // its edge.
        if ((direction == 3) || (direction == 2))
        {
            if(direction == 2)
                offsetX = 72;
            else if(direction == 3)
                offsetY = 60;
            HG.levelData.place(cell, this);
            cell.moveTo(next);
            // The blocked target may be out of bounds. The sprite still takes those coordinates,
            // but vacate is only called for in-bounds cells.
            if (HG.levelData.inBounds(next))
                HG.levelData.vacate(cell);
        }
        // Every path that does not move ends in linger mode.
        startTime = -1;
        idleSince = HG.time;
    }

    /** Sprite table index of the linger animation frames. */
    private static final int CURRENT_FRAME  = 233;

    /** Kind value of the horn. */
    public static final int KIND_HORN = 0;

    /** Kind value of the normal magnet. */
    public static final int KIND_MAGNET_NORMAL = 1;

    /** Kind value of the current magnet. */
    public static final int KIND_MAGNET_CURRENT = 2;

}
