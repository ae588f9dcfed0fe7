/*
 * Turns key and touch input into commands for one Piece and reports a drawn position that eases
 * from where another Actor was toward the piece's own spot. The constructor records pressTime and
 * a pixel gap to the other actor. getHeight and getColor shrink that gap quadratically over 500
 * units of HG.gameTime. Touch handling keeps a current direction code, with 6 meaning none.
 * moveBy, setBounds, start and stop update it and send onKey or onKeyUp to the piece. isActive
 * reads the time that stop stamps.
 */
package game.ui;

import unnamed.HG;

public final class ActorController implements Actor {

    public final Piece piece;
    private int startOffsetX;
    private int startOffsetY;
    private int pressTime;
    /**
     * 6 means no held direction. The codes 2 to 5 are the ones directionAt returns and the ones
     * forwarded to piece.onKey.
     */
    private int direction = 6;
    private int lastTouchTime = 0;

    public ActorController(Piece piece, Actor other) {
        this.piece = piece;
        if (piece instanceof Monster2) {
            ((Monster2) piece).hold();
        }
        pressTime = HG.gameTime;
        if (other != null) {
            // The gap uses 48 pixels per column and 40 per row plus the other actor's pixel
            // offsets. The y gap also folds in the z-level, elevation and terrain-height terms
            // that getColor uses.
            startOffsetX = (other.getX() - piece.position.x) * 48 + other.getHeight() - piece.offsetX;
            startOffsetY = (other.getY() - piece.position.y) * 40 + other.getColor() - piece.offsetY - (-(piece.position.z - 1) * 20 + piece.elevation) + HG.levelList.heights[piece.position.y][piece.position.x];
        } else {
            startOffsetX = 0;
            startOffsetY = 0;
        }
    }

    public final int getX() {
        return piece.position.x;
    }

    public final int getY() {
        return piece.position.y;
    }

    public final int getWidth() {
        return piece.position.z - 1;
    }

    public final int getHeight() {
        int elapsed;
        // The gap shrinks with the square of the remaining time. At elapsed 250, remaining is 250,
        // so a startOffsetX of 96 adds 96*250*250/500/500 = 24. From 500 on it adds nothing.
        if ((elapsed = HG.gameTime - pressTime) < 500) {
            int remaining = 500 - elapsed;
            return -piece.offsetX + (startOffsetX * remaining * remaining / 500 / 500);
        } else {
            return -piece.offsetX;
        }
    }

    public final int getColor() {
        int elapsed;
        if ((elapsed = HG.gameTime - pressTime) < 500) {
            int remaining = 500 - elapsed;
            return -piece.offsetY - (piece.position.z - 1) * 20 + piece.elevation + (startOffsetY * remaining * remaining / 500 / 500) - HG.levelList.heights[piece.position.y][piece.position.x];
        } else {
            // The terrain height of the piece's own cell is subtracted in both branches, so it is
            // part of the settled y value.
            int remaining = -HG.levelList.heights[piece.position.y][piece.position.x];
            return -piece.offsetY - (piece.position.z - 1) * 20 + piece.elevation + remaining;
        }
    }

    public final int getFrame() {
        return -piece.elevation;
    }

    /**
     * Codes 2 to 5 go to the piece on both press and release. Codes 6, 7/20, 8 and 19 act only on
     * release, when pressed is false.
     */
    public final void setAnimated(int key, boolean pressed) {
        switch (key) {
            case 2:
            case 3:
            case 4:
            case 5:
                piece.onKey(key, pressed);
                break;
            case 6:
                if (!pressed) {
                    piece.activate();
                    return;
                }
                break;
            case 7:
            case 20:
                if (!pressed) {
                    HG.openNextLevel();
                    // The flag-25 trigger fires here only when the level list has more than one
                    // entry.
                    if (HG.levelList.entries.size() > 1 && SpriteDraw.hasFlag(25)) {
                        Encounter.checkTrigger(null, 25);
                    }
                }
                break;
            case 8:
                if (!pressed) {
                    openDetail();
                    return;
                }
                break;
            case 19:
                if (!pressed) {
                    HG.openPreviousLevel();
                    if (HG.levelList.entries.size() > 1 && SpriteDraw.hasFlag(25)) {
                        Encounter.checkTrigger(null, 25);
                    }
                }
                break;
        }
    }

    public final void setFrame(int key) {
        switch (key) {
            case 2:
            case 3:
            case 4:
            case 5:
                piece.onKeyUp(key);
                break;
        }
    }

    public final void openDetail() {
        HG.view = new Avatar(this);
        if (SpriteDraw.hasFlag(25)) {
            Encounter.checkTrigger(piece.position, 25);
        }
    }

    /**
     * Maps a screen point to a direction relative to the centre. A point within 24 pixels (576 is
     * 24 squared) gives 6. Otherwise the larger axis wins: 4 for right, 3 for left, 5 for down, 2
     * for up. While a direction is held, the other axis is first scaled by 3/4, so close calls
     * keep the current axis. With direction 4, dx 30 and dy 35, dy becomes 26 and the result stays
     * 4 instead of 5.
     */
    private int directionAt(int x, int y) {
        int dx = x - SpriteDraw.screenWidth / 2;
        int dy = y - SpriteDraw.screenHeight / 2;
        if (dx * dx + dy * dy < 576) {
            return 6;
        }
        int result = 6;
        if (direction == 2 || direction == 5) {
            dx = dx * 3 / 4;
        }
        if (direction == 3 || direction == 4) {
            dy = dy * 3 / 4;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) {
                result = 4;
            } else if (dx < 0) {
                result = 3;
            }
        } else if (dy > 0) {
            result = 5;
        } else if (dy < 0) {
            result = 2;
        }
        return result;
    }

    /**
     * HG.classifyTouch codes 1, 6, 7 and 8 map to pause, activate, next level and detail. Any
     * other code either activates the piece when the touch is near the centre (Monster2 pieces
     * excepted) or enters the tile nearest the touched point.
     */
    public final void setPosition(int x, int y) {
        switch (HG.classifyTouch(x, y)) {
            case 1:
                HG.setPaused(true);
                return;
            case 6:
                piece.activate();
                return;
            case 7:
                HG.openNextLevel();
                if (SpriteDraw.hasFlag(25)) {
                    Encounter.checkTrigger(null, 25);
                }
                return;
            case 8:
                openDetail();
                return;
            default: {
                if (directionAt(x, y) == 6) {
                    if (!(piece instanceof Monster2)) {
                        piece.activate();
                        return;
                    }
                    break;
                }
                // This is the piece's drawn point in level pixels. Adding the touch's offset from
                // the screen centre turns the touch into level coordinates for nearestTile.
                int px = getX() * 48 + getHeight();
                int py = getY() * 40 + getColor();
                Piece hit;
                if ((hit = Avatar.nearestTile(px + x - SpriteDraw.screenWidth / 2, py + y - SpriteDraw.screenHeight / 2, 1152)) != null) {
                    Avatar.enterTile(hit);
                }
                break;
            }
        }
    }

    public final void moveBy(int x, int y) {
        // Touches on classified controls (anything other than -1) and touches near a tile other
        // than this piece leave the direction unchanged.
        if (HG.classifyTouch(x, y) != -1) {
            return;
        }
        int px = getX() * 48 + getHeight();
        int py = getY() * 40 + getColor();
        Piece hit;
        if ((hit = Avatar.nearestTile(px + x - SpriteDraw.screenWidth / 2, py + y - SpriteDraw.screenHeight / 2, 1152)) != null && hit != this.piece) {
            return;
        }
        int newDirection = directionAt(x, y);
        this.direction = newDirection;
        if (newDirection != 6) {
            piece.onKey(newDirection, false);
        }
    }

    public final void start() {
        if (this.direction != 6) {
            this.piece.onKeyUp(this.direction);
            this.direction = 6;
        }
    }

    /**
     * A nearby foreign tile blocks steering only while no direction is held. Once one is held,
     * dragging can always change it. On a change the old code is released with onKeyUp, even when
     * it is 6, before the new one is pressed.
     */
    public final void setBounds(int x, int y, int width, int height) {
        if (this.direction == 6) {
            int px = this.getX() * 48 + this.getHeight();
            int py = this.getY() * 40 + this.getColor();
            Piece hit;
            if ((hit = Avatar.nearestTile(px + x - SpriteDraw.screenWidth / 2, py + y - SpriteDraw.screenHeight / 2, 1152)) != null && hit != this.piece) {
                return;
            }
        }
        int newDirection = this.directionAt(x, y);
        if (this.direction != newDirection) {
            this.piece.onKeyUp(this.direction);
            this.direction = newDirection;
            if (newDirection != 6) {
                this.piece.onKey(newDirection, false);
            }
        }
    }

    public final void stop() {
        // The time is stamped only while the piece reports busy. The held direction is then sent
        // with pressed set to true.
        if (this.piece.isBusy()) {
            this.lastTouchTime = HG.gameTime;
        }
        if (this.direction != 6) {
            this.piece.onKey(this.direction, true);
        }
    }

    public final boolean isActive() {
        // True once 200 units of HG.gameTime have passed since the last stop() that found the
        // piece busy. Before any such stop, the comparison is against 0.
        if ((HG.gameTime - this.lastTouchTime) >= 200) {
            return true;
        }
        return false;
    }
}
