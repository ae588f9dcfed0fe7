/*
 * Tracks the map cursor as a pixel position, where a tile is 72 pixels wide and 60 high, and maps
 * it back to a tile, a level and a leftover offset. Key presses add scroll velocity and pointer
 * drags move a target. updatePosition, run each tick, eases pixelX and pixelY toward the resulting
 * goal, clamps that goal to the map, and ends the drag once both axes settle. It then picks the
 * entity under the cursor and snaps the tile fields to that entity, leaving the pixel position
 * unchanged. Selecting an entity pushes a new Mover onto HG.currentMover.
 */
package game;

import unnamed.HG;

/**
 * The map cursor (i.e. the selected box).
 */
public final class MapCursor implements Position {

    private int dragging = 0; // time the drag started, 0 if not dragging
    private int dragVelX = 0; // scroll velocity
    private int dragVelY = 0;
    private int dragStartX = 0;
    private int dragStartY = 0;
    /**
     * Goal pixel set by pointer drags; updatePosition uses it only when the scroll mode is not 1.
     */
    private int targetX = 0;
    private int targetY = 0;

    public MapObject focusedEntity = null; // the object under the cursor

    // cursor position (in pixels)
    private int pixelX = 0;
    private int pixelY = 0;

    // cursor position (in tiles)
    private int tileX = 0;
    private int tileY = 0;
    private int level = -1;
    private int offsetX = 0;
    private int offsetY = 0;
    private int elevation = 0;

    /**
     * Touch action (7, 8 or 9) that began the current press; while it is set, pointer drags do not
     * scroll.
     */
    private int pressedAction = -1;

    public MapCursor() {
        tileX = 0;
        tileY = 0;
        level = 0;
    }

    /**
     * The pixels come from the tile alone, because both offsets are still 0. updateFocus then
     * recomputes tile and level from those pixels, so the y and z from coord stay only if
     * computeTile finds no match.
     */
    public MapCursor(Coord coord) {
        tileY = coord.y;
        tileX = coord.x;
        level = coord.z;
        pixelX = tileX * 72 + offsetX;
        pixelY = tileY * 60 + offsetY;
        updateFocus();
    }

    public MapCursor(Position position) {
        tileX = position.getTileX();
        tileY = position.getTileY();
        level = position.getLevel();
        offsetX = position.getOffsetX();
        offsetY = position.getOffsetY();
        elevation = position.getElevation();
        pixelX = tileX * 72 + offsetX;
        pixelY = tileY * 60 + offsetY;
        updateFocus();
    }

    /**
     * Arguments come in level, y, x order. Unlike the other constructors it does not call
     * updateFocus, so focusedEntity stays null until the next updatePosition.
     */
    public MapCursor(
            final int level, final int tileY, final int tileX,
            final int offsetY, final int offsetX) {
        this.level = level;
        this.tileY = tileY;
        this.tileX = tileX;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
        pixelX = tileX * 72 + offsetX;
        pixelY = tileY * 60 + offsetY;
    }

    /**
     * Check which entity is under the cursor.
     */
    private void updateFocus() {
        computeTile();
        focusedEntity = findEntityAt(0, 0);
        // snap the cursor tile to the focused entity
        if (focusedEntity != null) {
            tileX = focusedEntity.position.x;
            tileY = focusedEntity.position.y;
            // The cursor level is one below the entity's z, matching the z - 1 in computeTile.
            // Offsets are recomputed against the new tile, so tile times size plus offset still
            // equals pixelX and pixelY.
            level = focusedEntity.position.z - 1;
            offsetX = pixelX - tileX * 72;
            offsetY = pixelY - tileY * 60;
            elevation = 0;
        }
    }

    public final int getTileX() {
        return tileX;
    }

    public final int getTileY() {
        return tileY;
    }

    public final int getLevel() {
        return level;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    public final int getElevation() {
        return elevation;
    }

    /**
     * Scroll the map smoothly on each tick.
     */
    public final void updatePosition() {
        if (dragging != 0) {
            int dxMax = targetX;
            if (HG.getScrollMode() == 1) { // scroll by velocity
                // Velocity becomes a pixel goal relative to the drag origin: a velocity of 350
                // gives 350 * 3 * 72 / 350 = 216 pixels, three tiles to the right.
                dxMax = dragStartX + dragVelX * 3 * 72 / 350;
            }
            // The goal is held between -72 and the map width in pixels. When clamped, the velocity
            // is solved back from the clamped goal, so later key presses add to a velocity that
            // matches the edge instead of piling up beyond it.
            if (dxMax > HG.map.width * 72) {
                dxMax = HG.map.width * 72;
                dragVelX = (dxMax - dragStartX)
                        * 350 / 3 / 72;
            } else if (dxMax < -72) {
                dxMax = -72;
                dragVelX = (dxMax - dragStartX)
                        * 350 / 3 / 72;
            }
            final int dx;
            // Each call covers half the remaining gap with integer division and snaps once within
            // 2 pixels: a gap of 100 moves by 50, 25, 12, 6, 3 and 2, then snaps to the goal.
            if (Math.abs(dx = dxMax - pixelX) > 2) {
                pixelX += (dx / 2);
            } else {
                pixelX = dxMax;
                dragStartX = pixelX;
                dragVelX = 0;
            }

            int dyMax = targetY;
            if (HG.getScrollMode() == 1) { // scroll by velocity
                dyMax = dragStartY + dragVelY * 3 * 60 / 350;
            }
            // Vertically the goal may go above row 0 by half a tile height per map level, and no
            // further than the map height below.
            if (dyMax > HG.map.height * 60) {
                dyMax = HG.map.height * 60;
                dragVelY = (dyMax - dragStartY)
                        * 350 / 3 / 60;
            } else if (dyMax < -HG.map.depth * 30) {
                dyMax = -HG.map.depth * 30;
                dragVelY = (dyMax - dragStartY)
                        * 350 / 3 / 60;
            }

            final int dy;
            if (Math.abs(dy = dyMax - pixelY) > 2) {
                pixelY += (dy / 2);
            } else {
                pixelY = dyMax;
                dragStartY = pixelY;
                dragVelY = 0;
            }

            // The drag ends only when both axes settle in the same call; origins and velocities
            // are then reset together.
            if (Math.abs(dy) <= 2 && Math.abs(dx) <= 2) {
                dragging = 0;
                dragStartX = pixelX;
                dragVelX = 0;
                dragStartY = pixelY;
                dragVelY = 0;
            }

            computeTile();
            focusedEntity = findEntityAt(0, 0);
            // snap the cursor tile to the focused entity
            if (focusedEntity != null) {
                tileX = focusedEntity.position.x;
                tileY = focusedEntity.position.y;
                level = focusedEntity.position.z - 1;
                offsetX = pixelX - tileX * 72;
                offsetY = pixelY - tileY * 60;
                elevation = 0;
            }
        } else {
            // Without a drag the pixels have not changed, so the tile is not recomputed. Only the
            // focus is refreshed and snapped against the current tile fields.
            focusedEntity = findEntityAt(0, 0);
            // snap the cursor tile to the focused entity
            if (focusedEntity != null) {
                tileX = focusedEntity.position.x;
                tileY = focusedEntity.position.y;
                level = focusedEntity.position.z - 1;
                offsetX = pixelX - tileX * 72;
                offsetY = pixelY - tileY * 60;
                elevation = 0;
            }
        }
    }

    public final void onTickEvent(final int ms) {
    }

    /**
     * Scroll the map in response to a keypress.
     * @param action keyCode
     * @param repeat true for a repeated press
     */
    public final void onKey(final int action, final boolean repeat) {
        // The first of the four scroll keys starts a drag from the current pixels with zero
        // velocity. Later presses, including repeats, only add HG.scrollSpeed, so holding a key
        // speeds the scroll.
        if (dragging == 0 && (action == 3
                || action == 4 || action == 2
                || action == 5)) {
            // start drag
            dragging = HG.gameTime;
            dragStartX = pixelX;
            dragStartY = pixelY;
            dragVelX = 0;
            dragVelY = 0;
        }
        switch (action) {
            case 2: // up
                dragVelY -= HG.scrollSpeed;
                return;

            case 3: // left
                dragVelX -= HG.scrollSpeed;
                return;

            case 4: // right
                dragVelX += HG.scrollSpeed;
                return;

            case 5: // down
                dragVelY += HG.scrollSpeed;
                return;

            case 6: {
                final MapObject entity;
                if ((entity = focusedEntity) != null) {
                    enterEntity(entity);
                }
                return;
            }

            // Menu, screen, confirm and back actions ignore repeated presses, so holding the key
            // fires them once.
            case 7:
                if (repeat) {
                    return;
                }
                if (Ui.isSoundEnabled(25)) {
                    Sfx.play(null, 25);
                }
                HG.openMenu();
                return;

            case 8:
                if (repeat) {
                    return;
                }
                HG.showScreen(11);
                return;

            case 19:
                if (repeat) {
                    return;
                }

                if (Ui.isSoundEnabled(25)) {
                    Sfx.play(null, 25);
                }
                HG.confirm();
                return;

            case 20:
                if (repeat) {
                    return;
                }
                if (Ui.isSoundEnabled(25)) {
                    Sfx.play(null, 25);
                }
                HG.goBack();
                return;

            default:
                    // nothing
        }
    }

    /**
     * Start following the entity.
     */
    public static void enterEntity(final MapObject entity) {
        // The new Mover is given the previous HG.currentMover, so entering an entity stacks on
        // whatever was being followed.
        HG.currentMover = new Mover(entity, HG.currentMover);
        if (Ui.isSoundEnabled(25)) {
            Sfx.play(entity.position, 25);
        }
        HG.selectedEntityIndex = HG.map.entities.indexOf(entity);
    }

    /**
     * Get the map item which is focused.
     * @param cursorX	x offset from the screen centre
     * @param cursorY	y offset from the screen centre
     */
    private MapObject findEntityAt(final int cursorX, final int cursorY) {

        if (HG.tileSelection) {

            // check the current tile, and go upwards if it is unoccupied
            MapObject result = HG.map.getEntityAt(tileX, tileY);
            int mapX = tileX + (offsetX + cursorX) / 72;
            int mapY = tileY + (offsetY + cursorY) / 60;

            if (result == null) {
                // If the cursor's own tile is empty, rows are tried from the cursor level down to
                // 0 in steps of two. Each step of two levels checks one row further up: level 4 at
                // row 10 checks rows 8, 9, then 10. Negative rows are skipped, and the loop ends
                // on the first hit or when z drops below 0.
                for (int z = level; z >= 0 &&
                        ((mapY - z / 2) < 0 ||
                        (result = HG.map.getEntityAt(mapX, mapY - z / 2)) == null);
                        z -= 2) {
                } // end for z
            } // end if no entity on the current tile
            return result;

        } else {

            // find closest
            return nearestEntity(pixelX + cursorX, pixelY + cursorY, 17568);
        }
    }

    /**
     * Loop through all entities to find the closest one.
     *
     * @param	px x-coord of centre, in world pixels
     * @param	py y-coord of centre, in world pixels
     * @param	threshold only entities closer than this squared distance count
     * @return  the nearest entity, or null if none within threshold
     */
    public static MapObject nearestEntity(
            final int px, final int py, int threshold) {
        MapObject result = null;
        // Entities are scanned from last to first, and a later candidate must be strictly closer,
        // so on a tie the one with the higher index wins.
        for (int i = HG.map.entities.size() - 1; i >= 0; --i) {
            final MapObject entity;
            final int dx;
            int distance = (dx = (entity = (MapObject) HG.map.entities.
                    elementAt(i)).position.x * 72 + entity.offsetX - px)
                    * dx;

            // add y-displacement
            final int dy;
            // The entity's screen point rises 30 pixels per level and sits 15 pixels below its
            // tile top. An entity at tile (2, 3), level 1, with no offsets lies at (144, 165), so
            // a cursor at (150, 160) gives 36 + 25 = 61.
            if ((distance += (dy = entity.position.y * 60 +
                    entity.offsetY + 30 -
                    entity.position.z * 30 -
                    entity.offsetZ - 15
                    - py) * dy) < threshold) {
                result = entity;
                threshold = distance;
            }
        }
        return result;
    }

    /**
     * Compute the tile under the cursor.
     */
    private void computeTile() {
        // x is rounded to the nearest column. pixelX 100 gives tile 1, offset 28, while 110 leaves
        // remainder 38 and becomes tile 2, offset -34. Negative pixels keep Java's negative
        // remainder, so -50 gives tile 0, offset -50.
        tileX = pixelX / 72;
        offsetX = pixelX % 72;
        if (offsetX >= 36) {
            ++tileX;
            offsetX -= 72;
        }

        final int baseY = (pixelY + 30) / 60;

        final Coord coord;
        (coord = new Coord(0, 0, 0)).x = tileX;

        MapObject entity;
        if (0 <= tileX && tileX < HG.map.width) {
            // Levels are tried from the top down, and each step of two levels looks one row
            // further below baseY; the first match wins. The loop variable hides the field, hence
            // this.level for the result.
            for (int level = HG.map.depth - 2;
                    level >= 1; --level) {

                int y;
                // An entity matches when its z is at least one below the tested level. Otherwise
                // the low seven bits of the tile flags decide: level + 1 counts only in the lower
                // half of a row, then the level itself, then level - 1 only in the upper half.
                if (0 <= (y = baseY + level / 2) &&
                        y < HG.map.height) {
                    // check if the tile is occupied by an entity
                    if ((entity = HG.map.getEntityAt(coord.x, y)) != null &&
                            entity.position.z >= level - 1) {
                        tileY = y;
                        this.level = entity.position.z - 1;
                        break;
                    } else {
                        coord.y = y;
                        coord.z = level + 1;
                        short passable = HG.map.getTileFlags(coord);
                        if ((pixelY % 60 >= 30) &&
                                (passable & 0x7f) != 0) {
                            tileY = y;
                            this.level = coord.z;
                            break;
                        } else {
                            coord.z = level;
                            if ((HG.map.getTileFlags(coord) & 0x7f) != 0) {
                                tileY = y;
                                this.level = coord.z;
                                break;
                            } else {
                                coord.z = level - 1;
                                passable = HG.map.getTileFlags(
                                        coord);
                                if (pixelY % 60 < 30 &&
                                        (passable & 0x7f) != 0) {
                                    tileY = y;
                                    this.level = coord.z;
                                    break;
                                }
                            }
                        }
                    }
                } // end if y in range

            } // end for level

        } // end if 0 <= x < W
        // If no level matched, tileY and level keep their earlier values, but offsetY is still
        // recomputed, so tileY * 60 + offsetY always equals pixelY afterwards.
        offsetY = pixelY - tileY * 60;

        elevation = 0;
    } // end method computeTile

    /**
     * Place the cursor at onscreen touch coordinates (x, y).
     */
    public final void onPointerPressed(final int x, final int y) {
        switch (HG.getTouchAction(x, y)) {
            case 1:
                HG.requestRefresh(true);
                break;

            case 7:
                if (Ui.isSoundEnabled(25)) {
                    Sfx.play(null, 25);
                }
                HG.goBack();
                break;

            case 8:
                HG.showScreen(11);
                break;

            default: {
                // force selection of touched entity
                final MapObject entity;
                if ((entity = findEntityAt(
                        x - Ui.screenWidth / 2, y - Ui.screenHeight / 2)) != null) {
                    enterEntity(entity);
                }
                break;
            }
        }
    }

    public final void onPointerDown(int x, int y) {
        pressedAction = -1;
        int action;
        // A press on action 7, 8 or 9 is remembered instead of starting a drag, so moving the
        // pointer afterwards does not scroll.
        if ((action = HG.getTouchAction(x, y)) == 7 ||
                action == 8 || action == 9) {
            pressedAction = action;
        } else {
            // else start dragging
            dragging = HG.gameTime;
            dragStartX = pixelX;
            targetX = pixelX;
            dragStartY = pixelY;
            targetY = pixelY;
            dragVelX = 0;
            dragVelY = 0;
        }
    }

    public final void onIdle() {
    }

    public final void onPointerDrag(
            final int atX, final int atY, final int fromX, final int fromY) {
        if (pressedAction == -1) {
            if (dragging == 0) {
                dragging = HG.gameTime;
                dragStartX = pixelX;
                targetX = pixelX;
                dragStartY = pixelY;
                targetY = pixelY;
                dragVelX = 0;
                dragVelY = 0;
            }
            // move map as pointer is dragged
            final int deltaX;
            final int deltaY;
            // The goal moves against the pointer so the map follows the finger: a drag from (100,
            // 100) to (110, 95) lowers targetX by 10 and raises targetY by 5.
            targetX -= (deltaX = atX - fromX);
            targetY -= (deltaY = atY - fromY);
        }
    }

    /**
     * Does this position have a focus item?
     */
    public final boolean isCursorVisible() {
        // With a visible focus, the cursor shows while HG.clock is in 0 to 249, hides for 250 to
        // 499, and so on.
        if (focusedEntity == null || focusedEntity.isHidden()) {
            return false;
        } else {
            // blink every 250 ms
            return (HG.clock / 250) % 2 == 0;
        }
    }
}
