/*
 * Tracks a cursor position in pixels over a grid of 48-by-40 pixel cells with layers, and resolves
 * it to the GridMover under it. Keys through setAnimated and touches through moveBy and setBounds
 * start a drag and change a velocity or a target. Each stop() call during a drag then moves the
 * pixel position halfway toward its destination and clamps it to the map. The drag ends once the
 * cursor is within 2 pixels on both axes, and the cell and currentTile are resolved again. The
 * lookup scans cells and layers when HG.vibrateOn is set and picks the nearest screen point
 * otherwise; a select key or a tap passes the result to enterTile.
 */
package game.ui;

import unnamed.HG;

public final class Avatar implements Actor
{
    /**
     * Zero when no drag is active; otherwise holds the HG.gameTime value at which the drag began,
     * and only whether it is non-zero is tested here.
     */
    private int dragging = 0;

    /**
     * Accumulated key input per axis; in input mode 1 it is scaled into a pixel distance from the
     * anchor as velocity * 3 * cell size / 350.
     */
    private int velocityX = 0;
    private int velocityY = 0;

    /**
     * Pixel position at which the current drag began, from which velocity-based destinations are
     * measured.
     */
    private int anchorX = 0;
    private int anchorY = 0;

    /**
     * Pixel destination used when the input mode is not 1; setBounds shifts it by each drag delta.
     */
    private int targetX = 0;
    private int targetY = 0;


    /**
     * GridMover last resolved under the cursor, or null when none was found, in which case
     * isActive is false and key 6 does nothing.
     */
    public GridMover currentTile = null;


    private int pixelX = 0;
    private int pixelY = 0;
    /**
     * Cell coordinates; offsetX and offsetY are always pixel position minus cell origin, so tile
     * and pixel fields must be updated together.
     */
    private int tileX = 0;
    private int tileY = 0;

    private int layer = -1;
    private int offsetX = 0;
    private int offsetY = 0;
    private int elevation = 0;
    /**
     * Touch zone 7, 8 or 9 recorded by moveBy; while it is not -1, setBounds ignores drag
     * movement.
     */
    private int pendingAction = -1;


    /**
     * Starts at cell and pixel 0,0 on layer 0 without any lookup, so currentTile stays null until
     * stop() resolves one.
     */
    public Avatar()
    {
        tileX = 0;
        tileY = 0;
        layer = 0;
    }


    /**
     * Offsets are still zero here, so column 3 row 2 gives pixel 144,80; snapToTile then derives
     * the cell again from those pixels.
     */
    public Avatar(Point3 start)
    {
        tileX = start.column;
        tileY = start.row;
        layer = start.layer;
        pixelX = tileX * 48 + offsetX;
        pixelY = tileY * 40 + offsetY;
        snapToTile();
    }


    /**
     * Arguments come in layer, row, column order; no lookup is done, so currentTile remains null.
     */
    public Avatar(int layer, int tileY, int tileX, int offsetY, int offsetX) {
        this.layer = layer;
        this.tileY = tileY;
        this.tileX = tileX;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
        this.pixelX = tileX * 48 + offsetX;
        this.pixelY = tileY * 40 + offsetY;
    }


    /**
     * Reads another Actor through the same getter mapping this class exposes (getWidth is layer,
     * getHeight offsetX, getColor offsetY, getFrame elevation), so copying an Avatar carries all
     * six values over before snapping.
     */
    public Avatar(Actor actor) {
        this.tileX = actor.getX();
        this.tileY = actor.getY();
        this.layer = actor.getWidth();
        this.offsetX = actor.getHeight();
        this.offsetY = actor.getColor();
        this.elevation = actor.getFrame();
        this.pixelX = tileX * 48 + offsetX;
        this.pixelY = tileY * 40 + offsetY;
        snapToTile();
    }


    /**
     * Derives the cell from the pixels, then on a hit takes the found mover's cell and one layer
     * below its layer, and measures the offsets again so the pixel position itself does not move.
     */
    private void snapToTile() {
        updateTileFromPixel();

        currentTile = findTileAt(0, 0);
        if (currentTile != null) {
            tileX = currentTile.position.column;
            tileY = currentTile.position.row;
            layer = currentTile.position.layer - 1;
            offsetX = pixelX - tileX * 48;
            offsetY = pixelY - tileY * 40;
            elevation = 0;
        }
    }


    /**
     * The Actor getters carry cell, layer and offsets under these names; the copy constructor
     * depends on this exact mapping.
     */
    public final int getX() { return tileX; }
    public final int getY() { return tileY; }
    public final int getWidth() { return layer; }
    public final int getHeight() { return offsetX; }
    public final int getColor() { return offsetY; }
    public final int getFrame() { return elevation; }


    /**
     * Ignored; elevation is set only by the copy constructor and reset to 0 whenever a tile is
     * resolved.
     */
    public final void setFrame(int frame) {}


    public final void start() {}


    /**
     * During a drag, eases toward the destination and resolves the tile; when idle it only repeats
     * the lookup and snap without deriving the cell from pixels.
     */
    public final void stop()
    {
        if (dragging != 0) {
            int side;

            int nx = targetX;
            // In input mode 1 the destination comes from velocity rather than targetX, e.g.
            // velocityX 700 gives anchorX + 700*3*48/350 = anchorX + 288, six cells.
            if (HG.getInputMode() == 1) {
                nx = anchorX + velocityX * 3 * 48 / 350;
            }

            // The allowed range runs from one cell left of the map to its right edge; velocity is
            // rescaled from the clamped distance so it no longer points past the edge.
            if (nx > HG.levelList.mapWidth * 48) {
                nx = (HG.levelList.mapWidth * 48);
                velocityX = (nx - anchorX) * 350 / 3 / 48;
            } else if (nx < -48) {
                nx = -48;
                velocityX = (nx - anchorX) * 350 / 3 / 48;
            }


            // Moves half the remaining distance per call, e.g. 100 px away steps 50, then 25;
            // within 2 px it lands exactly and clears this axis's anchor and velocity. The value
            // of side is reused below.
            if (Math.abs((side = (nx - pixelX))) > 2) {
                pixelX += side / 2;
            } else {
                pixelX = (nx);
                anchorX = pixelX;
                velocityX = 0;
            }


            int ny =targetY;
            if (HG.getInputMode() == 1) {
                ny = anchorY + velocityY * 3 * 40 / 350;
            }

            if (ny > HG.levelList.mapHeight * 40) {
                ny = (HG.levelList.mapHeight * 40);
                velocityY = (ny - anchorY) * 350 / 3 / 40;
            } else if (ny < -HG.levelList.layerCount * 20) {
                ny = (-HG.levelList.layerCount * 20);
                velocityY = (ny - anchorY) * 350 / 3 / 40;
            }

            int dy =(ny - pixelY);
            if (Math.abs(dy) > 2) {
                pixelY += dy / 2;
            } else {
                pixelY = (ny);
                anchorY = pixelY;
                velocityY = 0;
            }


            // The drag ends only when both axes were within 2 pixels; dy and side are the
            // distances measured before this call's step.
            if (Math.abs(dy) <= 2 && Math.abs(side) <= 2) {
                dragging = 0;
                anchorX = pixelX;
                velocityX = 0;
                anchorY = pixelY;
                velocityY = 0;
            }

            // Same lookup and snap as snapToTile, applied to the eased pixel position.
            updateTileFromPixel();

            currentTile = findTileAt(0, 0);
            if (currentTile != null) {
                tileX = currentTile.position.column;
                tileY = currentTile.position.row;
                layer = currentTile.position.layer - 1;
                offsetX = pixelX - tileX * 48;
                offsetY = pixelY - tileY * 40;
                elevation = 0;
            }

            return;
        }

        // Idle case: the existing cell and offsets are used as they are for the lookup.
        currentTile = findTileAt(0, 0);
        if (currentTile != null) {
            tileX = currentTile.position.column;
            tileY = currentTile.position.row;
            layer = currentTile.position.layer - 1;

            offsetX = pixelX - tileX * 48;
            offsetY = pixelY - tileY * 40;
            elevation = 0;
        }
    }


    /**
     * Keys 2 to 5 start a drag if none is active and add HG.frameDelta to one velocity (3 and 4
     * lower and raise X, 2 and 5 lower and raise Y); keys 7, 8, 19 and 20 act only when repeat is
     * false.
     */
    public final void setAnimated(int key, boolean repeat)
    {
        // A new drag captures the anchor and zeroes velocity, so held keys build velocity up from
        // zero starting at the drag start.
        if (dragging == 0) {
            if (key == 3 || key == 4 || key == 2 || key == 5) {
                dragging = HG.gameTime;
                anchorX = pixelX;
                anchorY = pixelY;
                velocityX = 0;
                velocityY = 0;
            }
        }

        switch (key)
        {
            case 3:
                velocityX -= HG.frameDelta;
                break;

            case 4:
                velocityX += HG.frameDelta;
                break;

            case 2:
                velocityY -= HG.frameDelta;
                break;

            case 5:
                velocityY += HG.frameDelta;
                break;

            // Key 6 enters the currently resolved tile, and does nothing when currentTile is null.
            case 6:
                GridMover tile;

                if ((tile = currentTile) != null)
                {
                    enterTile(tile);
                }
                break;

            case 7:
                if (!repeat) {
                    // With feature 25 on, Encounter.checkTrigger runs with no position before the
                    // level changes; keys 19 and 20 do the same.
                    if (SpriteDraw.hasFeature(25))
                        Encounter.checkTrigger(null, 25);

                    HG.openCurrentLevel();
                }
                break;

            case 8:
                if (!repeat) {
                    HG.dispatchKey(11);
                }
                break;

            case 19:
                if (!repeat) {
                    if (SpriteDraw.hasFeature(25))
                        Encounter.checkTrigger(null, 25);

                    HG.openPreviousLevel();
                }
                break;

            case 20:
                if (!repeat) {
                    if (SpriteDraw.hasFeature(25)) {
                        Encounter.checkTrigger(null, 25);
                    }
                    HG.openNextLevel();
                }
                break;
        }
    }


    /**
     * Pushes a PlayScreen that receives the previous HG.view, fires trigger 25 at the creature's
     * position when enabled, and stores the creature's entity index in HG.levelCursor, -1 if it is
     * not in the list.
     */
    public static void enterTile(GridMover creature)
    {
        HG.view =new PlayScreen(creature, HG.view);
        if (SpriteDraw.hasFeature(25))
            Encounter.checkTrigger(creature.position, 25);

        HG.levelCursor = HG.levelList.entities.indexOf(creature);
    }


    /**
     * Finds a GridMover for the cursor shifted by the given pixels. With HG.vibrateOn the cursor's
     * own cell is tried first without the shift; the shift applies only to the fallback column and
     * row.
     */
    private GridMover findTileAt(int offsetX, int offsetY)
    {
        if (HG.vibrateOn) {

            GridMover found = HG.levelList.findCreatureAt(tileX, tileY);


            // The fallback cell includes the offsets, e.g. offsetX 10 plus a shift of 60 gives
            // column tileX + 1.
            int column = (tileX + (this.offsetX + offsetX) / 48);
            int row = (tileY + (this.offsetY + offsetY) / 40);
            int layer;


            if (found == null) {
                layer = this.layer;


                // Walk down two layers at a time, looking half a row up per layer.
                while (layer >= 0) {

                    // Rows above 0 are skipped; e.g. layer 4 at row 5 checks row 3 at layer 4, row
                    // 4 at layer 2 and row 5 at layer 0.
                    if ((row - layer / 2) >= 0 && (found = HG.levelList.findCreatureAt(column, row - layer / 2)) != null) {
                        break;
                    }
                    layer -= 2;
                }
            }

            return found;
        }


        // Otherwise the nearest mover wins if its squared distance is below 7808, about 88 pixels.
        return nearestTile(pixelX + offsetX, pixelY + offsetY, 7816 -8);
    }


    /**
     * Scans entities from last to first and keeps the smallest squared distance strictly below
     * threshold; because the bound tightens at each hit, a tie keeps the higher-indexed entity.
     */
    public static GridMover nearestTile(int px, int py, int threshold)
    {
        GridMover nearest = null;


        for (int i = HG.levelList.entities.size() - 1; i >= 0; --i) {
            GridMover candidate =((GridMover) HG.levelList.entities.elementAt(i));
            int tx = candidate.position.column * 48 + candidate.slideX;
            // A candidate's screen point is its cell origin plus slide, raised 20 pixels per layer
            // and by lift, with a net +10, so at layer 0 it is 10 pixels below the cell top.
            int ty = candidate.position.row * 40 + candidate.slideY + 20 - candidate.position.layer * 20 - candidate.lift - 10;

            int dx = px - tx;
            int dy = py - ty;

            int distSq = dx * dx + dy *dy;

            if (distSq < threshold) {
                threshold =distSq;
                nearest = candidate;
            }
        }


        return nearest;
    }


    /**
     * Column rounds to the nearest 48-pixel cell; rows are then tried from the highest layer down,
     * and the first standing GridMover or non-empty tile sets row and layer.
     */
    private void updateTileFromPixel()
    {
        tileX = pixelX / 48;
        offsetX = pixelX % 48;


        // Rounds to the nearest column, e.g. pixelX 100 gives column 2 offset 4, and 120 gives
        // column 3 offset -24. Negative pixels truncate toward zero and are not rounded, e.g. -30
        // gives column 0 offset -30.
        if (offsetX >= 24) {
            offsetX -= 48;
            tileX++;
        }

        // Adding half a row rounds to the nearest 40-pixel row.
        int row = (pixelY + 20) / 40;

        Point3 probe = new Point3(0, 0, 0);
        probe.column = tileX;

        if (0 <= tileX && tileX < HG.levelList.mapWidth)
        {
            // Each two layers down shifts the candidate row by one, e.g. row 3 at layer 5 checks
            // row 5.
            for (int layer = HG.levelList.layerCount - 2; layer >= 1; --layer)
            {
                int candidateRow = row + layer / 2;

                if (0 <= candidateRow && candidateRow < HG.levelList.mapHeight)
                {
                    GridMover standing;
                    // A GridMover at or above layer-1 in that cell wins, and the cursor layer
                    // becomes one below its layer, as in snapToTile.
                    if ((standing = HG.levelList.findCreatureAt((probe.column), (candidateRow))) != null &&
                        standing.position.layer >= layer - 1)
                    {
                        tileY = candidateRow;
                        this.layer = standing.position.layer - 1;
                        break;
                    }

                    // Otherwise the tiles at layer+1, layer and layer-1 are tested on their low 7
                    // bits; the upper tile counts only when pixelY % 40 is 20 or more, the lower
                    // one only below 20.
                    probe.row = candidateRow;
                    probe.layer = layer + 1;

                    short tileAbove = HG.levelList.getTile(probe);
                    if (pixelY % 40 >= 20 && (tileAbove & 127) != 0)
                    {
                        tileY = candidateRow;
                        this.layer = probe.layer;
                        break;
                    }

                    probe.layer = layer;


                    if ((HG.levelList.getTile(probe) & 127) != 0) {

                        tileY = candidateRow;
                        this.layer = probe.layer;
                        break;
                    }


                    probe.layer = layer - 1;
                    short tileBelow = HG.levelList.getTile(probe);

                    if (pixelY % 40 < 20 && (tileBelow & 127) != 0) {

                        tileY = candidateRow;
                        this.layer = probe.layer;
                        break;
                    }
                }
            }

            // If nothing matched, tileY keeps its previous value and only offsetY is measured
            // against it again; outside the map the same applies.
            offsetY = pixelY - tileY * 40;
            elevation = 0;

        } else {
            offsetY = pixelY - tileY * 40;
            elevation = 0;
        }
    }


    /**
     * Also requires an even 250-tick span of HG.ticks, e.g. 0 to 249 true and 250 to 499 false.
     */
    public final boolean isActive() {
        return currentTile != null && !currentTile.isBusy() && (HG.ticks / 250 % 2 == 0);
    }


    /**
     * Tap handling: zone 1 pauses, zone 7 opens the next level, zone 8 dispatches key 11, and any
     * other zone enters the tile found at the tap's offset from the view centre.
     */
    public final void setPosition(int x, int y)
    {
        switch (HG.classifyTouch(x, y))
        {
            case 1:
                HG.setPaused(true);
                return;


            case 7:
                if (SpriteDraw.hasFeature(25))
                    Encounter.checkTrigger(null, 25);

                HG.openNextLevel();
                break;

            case 8:
                HG.dispatchKey(11);
                break;

            default:
                GridMover tile;
                if ((tile = findTileAt((x - SpriteDraw.viewWidth / 2), (y - SpriteDraw.viewHeight / 2))) != null) {
                    enterTile(tile);
                }
                break;
        }
    }


    /**
     * Touch-down: zones 7, 8 and 9 are only recorded in pendingAction; any other zone starts a
     * drag with anchor and target at the current pixels.
     */
    public final void moveBy(int dx, int dy)
    {
        pendingAction = -1;
        int zone;


        if ((zone = HG.classifyTouch(dx, dy)) == 7 || zone == 8 || zone == 9) {
            pendingAction = zone;
            return;
        }


        dragging = HG.gameTime;
        targetX = anchorX = pixelX;
        targetY = anchorY = pixelY;
        velocityX = 0;
        velocityY = 0;
    }


    /**
     * Starts a drag if none is active, then lowers the target by (x - dx, y - dy), e.g. x 130 and
     * dx 100 lower targetX by 30.
     */
    public final void setBounds(int x, int y, int dx, int dy)
    {

        if (pendingAction == -1)
        {

            if (dragging == 0) {
                dragging = HG.gameTime;
                targetX = anchorX = pixelX;
                targetY = anchorY = pixelY;
                velocityX = 0;
                velocityY = 0;
            }

            x -= dx;
            y -= dy;

            targetX -= x;
            targetY -= y;
        }
    }
}
