package hg.game;

import hg.game.map.Block;
import hg.game.map.LevelData;
import hg.sound.Sound;
import hg.util.Gfx;
import hg.util.Language;
import hg.util.Util;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Level selection screen: a scrollable grid of all levels.
 */
public class LevelSelect {

    /**
     * Cell size is 5/4 of image 267. layout() overwrites cellWidth from the screen width, but
     * cellHeight keeps this value.
     */
    private static int cellWidth = Gfx.getImageWidth(267) * 5 / 4;

    private static int cellHeight = Gfx.getImageHeight(267) * 5 / 4;

    /**
     * Current vertical scroll position of the grid.
     */
    private static int scrollY = 0;

    /**
     * Scroll position the grid is moving towards.
     */
    private static int scrollTarget = 0;

    /**
     * Scroll limits in pixels. Both are set by layout() and clamp scrollTarget after every key.
     */
    private static int scrollMin = 0;

    private static int scrollMax = 0;

    private static int gridX = 0;

    private static int gridY = 0;

    private static int columns = 3;

    /**
     * Selected level; -2 until it has been initialised from the save game.
     */
    private static int cursor = -2;

    /**
     * Lets render() run layout() once even if show() was never called.
     */
    private static boolean layoutReady = false;

    /**
     * Animation start timestamp.
     */
    private static int animStartTime = 0;

    /**
     * Animation state: 0=idle, 1=transition-in, 2=transition-out.
     */
    private static int animState = 0;

    /**
     * Time after which a held key is handled again like a fresh press, so the cursor keeps moving.
     */
    private static int inputLockUntil = 0;

    /**
     * Duration of the slide transitions.
     */
    private static final int TRANSITION_TICKS = 300;

    /**
     * Opens the level select screen and starts the slide-in transition.
     */
    public static void show() {
        GameData.box = null; // clear any leftover box from gameplay
        Sound.setCurrent(1);
        animStartTime = HG.totalTime;
        animState = 1;
        layout();
    }

    /**
     * Positions and sizes the grid.
     */
    private static void layout() {
        // Only the first layout chooses a start level. Later calls to show() keep the cursor where
        // it was.
        if (cursor == -2) {
            // start at the last level whose predecessor has been finished
            cursor = 0;
            // The loop keeps the last match, so the cursor lands on the highest such level. Level
            // 1 is never picked here, and with no match the cursor stays at 0.
            for (int i = 2; i < 31; i++) {
                if (SaveGame.getProgress(i) == -1 && SaveGame.getProgress(i - 1) != -1) {
                    cursor = i;
                }
            }
        }
        // calculate number of columns (depending on screen size / ratio)
        if (Gfx.screenHeight >= Gfx.screenWidth) {
            columns = 4;
        } else {
            columns = 5;
        }
        // check if we have enough space on screen for that many columns
        final int minCellWidth = Gfx.getImageWidth(267) * 9 / 8;
        // Caps columns at how many cells of 9/8 image width fit on screen.
        final int maxColumns = Gfx.screenWidth / minCellWidth;
        if (maxColumns < columns) {
            columns = maxColumns;
        }

        // calculate menu entries geometry
        cellWidth = Gfx.screenWidth * 7 / 8 / columns;
        gridX = Gfx.screenWidth / 16 + (cellWidth - 72) / 2;

        // items are stacked vertically - calculate how many rows are needed to display all items
        final int imgItems = 30; // index of the last level
        // This is the row index of level 30, not the row count. With 4 columns, 30/4 = 7, so
        // scrollMax starts at the top of the last row.
        final int rows = (imgItems / columns);
        scrollMax = rows * cellHeight;
        scrollMin = 0;
        // calculate y-offset
        int offsetY = Gfx.getFontHeight(0) * 3 / 2; // header
        final int bottomSpace = Gfx.getImageHeight(242) * 5 / 4; // footer (soft buttons)
        // Centres one cell in the space between the header and the footer.
        gridY = offsetY + (Gfx.screenHeight - offsetY - bottomSpace - cellHeight) / 2;
        // calculate scroll limits
        scrollMin = (Gfx.screenHeight - offsetY - bottomSpace - cellHeight) / 2;
        // Example: 200 px free height, cellHeight 40 and rows 7 give scrollMin = 80 and scrollMax
        // = 280 - 120 + 40 = 200.
        scrollMax = scrollMax - (Gfx.screenHeight - offsetY - bottomSpace - scrollMin) + cellHeight;
        scrollTarget = cursor / columns * cellHeight;
        scrollTarget = Math.max(scrollTarget, scrollMin);
        // The min is applied after the max, so scrollMax wins if the limits cross.
        scrollTarget = Math.min(scrollTarget, scrollMax);
        // Snapping scrollY means the screen opens without a scroll animation.
        scrollY = scrollTarget;
        layoutReady = true;
    }

    /**
     * Checks whether a level is locked.<br />
     * Levels from 26 on stay locked until they are finished or the total progress reaches
     * their unlock cost. Any other level is locked when its predecessor is unfinished and
     * more than three earlier levels are unfinished.
     *
     * @param index int index of mission
     * @return boolean locked?
     */
    private static boolean isLocked(final int index) {
        // Out-of-range indices, including the -2 start value, count as locked.
        if (index < 0 || index >= 31) {
            // out of bounds
            return true;
        }
        // Levels 26 to 30 ignore the predecessor rule. Any progress of 0 or more unlocks them, as
        // does reaching the total cost.
        if (index >= 26) { // these levels need a total progress to be unlocked
            if (SaveGame.getProgress(index) < 0 && SaveGame.totalProgress() < getUnlockCost(index)) {
                return true;
            }
            return false;
        }
        if (index == 0 || (index > 0 && SaveGame.getProgress(index - 1) != -1)) {
            // the first level is always available, so is every level whose predecessor was finished
            return false;
        }
        // count the unfinished levels before this one
        int done = 0;
        // The predecessor is unfinished at this point, so done is at least 1. Up to three earlier
        // unfinished levels may be skipped before this one locks.
        for (int i = 0; i < index; i++) {
            if (SaveGame.getProgress(i) == -1) {
                done++;
            }
        }
        if (done > 3) {
            return true;
        }
        return false;
    }

    /**
     * The cost needed to unlock a level
     *
     * @param index int index of mission
     * @return int cost
     */
    private static int getUnlockCost(final int index) {
        if (index < 26) {
            return 0;
        }
        // Costs for levels 26 to 30 are 100, 150, 200, 250 and min(300, 290) = 290, so the cap
        // only affects level 30.
        int cost = index * 50 - 1200;
        // capped
        final int costLimit = (index - 1) * 10;
        cost = Math.min(cost, costLimit);
        return cost;
    }

    /**
     * Paints the level-select grid onto the given graphics context.
     * Layout is computed on the first call and reused thereafter.
     * Includes animated transitions (slide-in/slide-out).
     *
     * @param g the {@code Graphics} context to paint on
     */
    public static void render(final Graphics g) {
        if (!layoutReady) {
            layout();
        }

        // compute animation offset
        final int elapsed = HG.totalTime - animStartTime;
        int animOffsetX = 0;
        // Sliding by the screen width plus image 10 moves the content fully off-screen.
        final int slideRange = Gfx.screenWidth + Gfx.getImageWidth(10);

        switch (animState) {
            case 1: // transition in: content slides in from right
                if (elapsed < TRANSITION_TICKS) {
                    // Example: slideRange 260 at elapsed 150 gives 260 - 130 = 130.
                    animOffsetX = slideRange - (slideRange * elapsed / TRANSITION_TICKS);
                } else {
                    // The offset stays 0 on this frame, and later frames take the idle path.
                    animState = 0; // transition complete
                }
                break;

            case 2: // transition out: content slides out to the right
                if (elapsed < TRANSITION_TICKS) {
                    animOffsetX = slideRange * elapsed / TRANSITION_TICKS;
                } else {
                    // The offset stays at full slide until update() leaves the screen.
                    animOffsetX = slideRange;
                }
                break;

            default:
                break;
        }

        // --- Background layers ---
        Gfx.fillScreen(g, Gfx.getColor(9)); // clear with the background colour
        // The background moves at half the content speed, from -slideRange/2 up to 0.
        MenuImpl.paintScrollingLayers(g, (animOffsetX - slideRange) / 2);

        // --- Grid geometry (includes animOffsetX for content) ---
        final int fontH = Gfx.getFontHeight(0);
        final int titleH = fontH * 3 / 2;
        final int bottomHeight = (Gfx.getImageHeight(8) + Gfx.getImageHeight(7)) + Gfx.getImageHeight(6); // nav area at bottom
        final int totalWidth = cellWidth * columns;
        final int visibleHeight = Gfx.screenHeight
                - titleH // top margin
                - bottomHeight; // bottom margin
        final int gridTopX = (Gfx.screenWidth - totalWidth) / 2;
        final int gridTopY = titleH;

        // Save clip region so we can restore after grid rendering
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();

        // Index-level culling: skip off-screen levels
        final int rowHeight = cellHeight; // one row = cellHeight pixels
        final int scrollTop = scrollY;
        final int visibleRows = Gfx.screenHeight / rowHeight + 2; // +1 above +1 below (pixel-precise clip does the rest)
        // This can be negative while scrollY is below gridY. Java division truncates toward zero,
        // and the max below clamps the index.
        final int firstVisibleRow = (scrollTop - gridY) / rowHeight;
        final int firstIndex = Math.max(0, firstVisibleRow * columns);
        // 31 is the level count, so the index never goes past level 30.
        final int lastIndex = Math.min(31, firstIndex + visibleRows * columns);

        // clip to grid viewport for pixel-precise culling (no pop-in)
        g.setClip(gridTopX, gridTopY, totalWidth, visibleHeight);

        for (int i = firstIndex; i < lastIndex; i++) {
            final int col = i % columns;
            final int row = i / columns;
            final boolean selected = (i == cursor);
            // position of current level entry
            final int x1 = (col * cellWidth) + gridX + 72 + animOffsetX;
            // Every row uses the same vertical offset, (cellHeight + 90) / 2, from the row top.
            final int y1 = (row * cellHeight) + gridY - scrollY + ((cellHeight + 60 + 30) / 2);
            // animated highlight for cursor
            if (selected) {
            	// The highlight advances one frame every 100 time units and loops over the frames
            	// of image 267.
            	Gfx.drawFrame(g, x1 - 36, y1 - 45, 267, HG.totalTime / 100 % Gfx.getInfo(267, 2), Graphics.HCENTER | Graphics.VCENTER);
            }
            // level tile image from tile code
            Gfx.drawFrame(g, x1, y1, Block.blockTable[LevelData.tileCodes[i]][1], 0, Graphics.BOTTOM | Graphics.RIGHT);
            // mission number label
            if (i < 10) {
                // single digit
            	Gfx.drawFrame(g, x1 - 36, y1 - 30 - 30, 264, i, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                // two digits
                final int digitW = Gfx.getImageWidth(264);
                // Example: for 23, the 3 is drawn right of centre and the 2 left of it.
                Gfx.drawFrame(g, (x1 - 36) + (digitW / 2), y1 - 30 - 30, 264, i % 10, Graphics.HCENTER | Graphics.VCENTER);
                Gfx.drawFrame(g, (x1 - 36) - (digitW / 2), y1 - 30 - 30, 264, i / 10 % 10, Graphics.HCENTER | Graphics.VCENTER);
            }
            // status indicators
            final int state = SaveGame.getProgress(i);
            if (isLocked(i)) {
                // locked missions have a "padlock" image
            	Gfx.drawFrame(g, x1 - 36, y1, 265, 0, Graphics.BOTTOM | Graphics.HCENTER);
            }
            // A negative progress draws no result. Values above 99 show only their last two
            // digits.
            if (state >= 0) {
                // show the level's result, drawn right to left
                // units digit
                final int starW = Gfx.getImageWidth(266);
                // Drawn right to left. For 47 the order is 7, 4, frame 10, then icon 263.
                int x = x1 - (starW / 2);
                Gfx.drawFrame(g, x, y1 - 15, 266, state % 10, Graphics.RIGHT | Graphics.VCENTER);
                // tens digit
                x -= starW;
                Gfx.drawFrame(g, x, y1 - 15, 266, state / 10 % 10, Graphics.RIGHT | Graphics.VCENTER);
                // extra frame of the digit strip
                x -= starW;
                Gfx.drawFrame(g, x, y1 - 15, 266, 10, Graphics.RIGHT | Graphics.VCENTER);
                // icon in front
				Gfx.drawFrame(g, x - starW, y1 - 15, 263, 0, Graphics.RIGHT | Graphics.VCENTER);
            }
        }
        // restore original clip
        g.setClip(clipX, clipY, clipW, clipH);
        // --- Sprite foreground layers ---
        MenuImpl.paintSprites(g, (animOffsetX - slideRange) / 2);

        // --- Title bar ---
        final int bordH = Gfx.getImageWidth(5);
        // The panel is inset by 1.5 border widths on each side and slides with the content.
        Gfx.drawPanel(g, bordH * 3 / 2 + animOffsetX, 0, Gfx.screenWidth - bordH * 3, titleH - Gfx.getImageHeight(5) / 2, 5);
        final String header = Language.stripBars(Language.getString(96));
        Gfx.drawString(g, Gfx.screenWidth / 2 + animOffsetX, (titleH - fontH) / 2, header, 0, Graphics.TOP | Graphics.HCENTER, 4, Gfx.getColor(32), Gfx.getColor(33));

        // -- soft buttons ---
        final int imgH = Gfx.getImageHeight(242);
        final int imgW = Gfx.getImageWidth(242);
        // Soft buttons and scroll arrows are hidden while a text box is open.
        if (GameData.box == null) {
            // left button, only for an unlocked level
            int disabled = isLocked(cursor) ? -1 : 0;
            // The left button is not drawn at all for a locked level, so when it is drawn its icon
            // is frame 0.
            if (disabled != -1) {
                final int pressed = HG.totalTime < GameData.leftKeyPressEnd ? 1 : 0;
                Gfx.drawFrame(g, 0, Gfx.screenHeight, 242, pressed, Graphics.BOTTOM | Graphics.LEFT);
                Gfx.drawFrame(g, imgW / 2, Gfx.screenHeight - imgH / 2, 248, disabled, Graphics.VCENTER | Graphics.HCENTER);
            }
            // right button
            final int pressed = HG.totalTime < GameData.rightKeyPressEnd ? 1 : 0;
            Gfx.drawFrame(g, Gfx.screenWidth, Gfx.screenHeight, 244, pressed, Graphics.BOTTOM | Graphics.RIGHT);
            Gfx.drawFrame(g, Gfx.screenWidth - Gfx.getImageWidth(244) / 2, Gfx.screenHeight - Gfx.getImageHeight(244) / 2, 248, 5, Graphics.VCENTER | Graphics.HCENTER);
            // scroll indicators on bottom of screen
            final int scrollX = Gfx.screenWidth / 2 + 3;
            // This local hides the field. The checks below read LevelSelect.scrollY for the scroll
            // position.
            final int scrollY = Gfx.screenHeight - imgH / 2;
            if (LevelSelect.scrollY < scrollMax) {
                Gfx.drawFrame(g, scrollX, scrollY, 261, 1, Graphics.LEFT | Graphics.VCENTER);
            }
            if (LevelSelect.scrollY > scrollMin) {
                Gfx.drawFrame(g, Gfx.screenWidth / 2 - 3, scrollY, 261, 0, Graphics.RIGHT | Graphics.VCENTER);
            }
        } else {
            // text box
            int x = (Gfx.screenWidth / 2) - (GameData.box.width / 2);
            int y = (Gfx.screenHeight - Gfx.getImageHeight(245)) - GameData.box.height;
            final int w = GameData.box.width;
            final int h = GameData.box.height;
            final int borderW = Gfx.getImageWidth(258);
            final int borderH = Gfx.getImageHeight(258);
            // Insetting by half a border lets the frame straddle the box edge.
            Gfx.drawPanel(g, x + (borderW / 2), y + (borderH / 2), (w - borderW), (h - borderH), 258);
            GameData.box.paint(g, Gfx.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            // HUD
            DrawFunctions.drawHud(g, 0, 0, false, GameData.box, 0, 5);
        }
    }

    /**
     * Moves the scroll position towards its target and leaves the screen
     * once the slide-out transition has finished.
     */
    public static void update() {
        if (scrollY != scrollTarget) {
            // Halves the remaining distance each update. For example, 0 to 100 goes 50, 75, 87,
            // 93, 96, 98, then snaps.
            scrollY += (scrollTarget - scrollY) / 2;
            // Integer halving of a gap of 1 moves nothing, so gaps of 2 or less snap straight to
            // the target.
            if (Math.abs(scrollTarget - scrollY) <= 2) {
                scrollY = scrollTarget;
            }
        }
        // transition-out animation: check if complete
        if (animState == 2 && HG.totalTime - animStartTime > TRANSITION_TICKS) {
            // Uses > rather than >=, so the slide-out gets one more tick at full offset first.
            HG.showMenu(10);
        }
    }

    /**
     * Handles a key event. While a text box is shown, the select and back keys close it
     * on a fresh press and all other keys are passed on.
     *
     * @param keyCode int key code
     * @param held boolean true for the events of a key held down, false for a fresh press
     */
    public static void handleKey(final int keyCode, boolean held) {
        // While a box is open, keys 6, 7 and 8 only close it on a fresh press. Every other key goes
        // to GameData.softkeyHandler.
        if (GameData.box != null) {
            switch (keyCode) {
            case 6:
            case 7:
            case 8:
                // close the box on a fresh press
                if (held) {
                    return;
                }
                break;
            default:
                GameData.softkeyHandler.onKey(keyCode, held);
                return;
            }
            // this item needs to be closed.
            GameData.box = null;
            return;
        }
        // a held key counts as pressed again once the lock time has passed
        if (!held) {
            // Actions below run on a fresh press only. A press arms a 300-tick lock.
            inputLockUntil = HG.totalTime + 300;
        } else if (HG.totalTime > inputLockUntil) {
            // A held key seen after the lock runs out counts as a fresh press and re-arms the lock.
            // A held key therefore acts at most once per 300 ticks.
            held = false;
            inputLockUntil = HG.totalTime + 300;
        }

        switch (keyCode) {
            case 8: {
                // close menu
                if (!held) {
                    // transition-out animation before leaving
                    animState = 2;
                    // The state change happens in update() once the slide-out finishes.
                    animStartTime = HG.totalTime;
                }
                break;
            }
            case 2: {
                // one row up
                if (!held) {
                    // From the top row, moving up jumps to level 0 rather than staying in the same
                    // column.
                    if (cursor >= columns) {
                        cursor -= columns;
                    } else {
                        cursor = 0;
                    }
                }
                break;
            }
            case 5: {
                // one row down
                if (!held) {
                    cursor += columns;
                    if (cursor >= 31) {
                        // Moving down from the last row clamps to level 30.
                        cursor = 30;
                    }
                }
                break;
            }
            case 3: {
                // Left and right step through the linear index, so they wrap across row ends.
                if (!held && cursor > 0) {
                    cursor--;
                }
                break;
            }
            case 4: {
                if (!held) {
                    cursor++;
                    if (cursor >= 31) {
                        cursor = 30;
                    }
                }
                break;
            }
            case 6:
            case 7: {
                if (!held) {
                    if (isLocked(cursor)) {
                        // locked missions can't be played
                        if (Sound.isAvailable(20)) {
                            Sound.playNow(20);
                        }
                        // show a text box with information about the unlock cost
                        if (cursor < 26) {
                            // Levels below 26 show a fixed text. Later levels show total progress
                            // and cost, for example "180/250".
                            GameData.box = BoxHandler.createTextBox(Language.getString(95), Gfx.screenWidth * 7 / 8, Gfx.screenHeight / 2);
                        } else {
                            GameData.box = BoxHandler.createTextBox(Language.getString(86) + " " + SaveGame.totalProgress() + "/" + getUnlockCost(cursor), Gfx.screenWidth * 7 / 8, Gfx.screenHeight / 2);
                        }
                    } else {
                        // start the selected level
                        HG.scheduleCommandLoop(2, cursor);
                        // Sound 22 is the fallback when 23 or 24 is unavailable.
                        if (Sound.isAvailable(22)) {
                            // pick one of up to three sounds at random
                            final int random = Util.randomBelow(3);
                            switch (random) {
                                case 0:
                                    Sound.playNow(22);
                                    break;
                                case 1:
                                    if (Sound.isAvailable(23)) {
                                        Sound.playNow(23);
                                    } else {
                                        Sound.playNow(22);
                                    }
                                    break;
                                case 2:
                                    if (Sound.isAvailable(24)) {
                                        Sound.playNow(24);
                                    } else {
                                        Sound.playNow(22);
                                    }
                                    break;
                            }
                        }
                    }
                }
                break;
            }
        }
        // set scroll position
        scrollTarget = cursor / columns * cellHeight;
        // Runs after every key, including keys that changed nothing. update() then eases scrollY
        // toward this target.
        scrollTarget = Math.max(scrollTarget, scrollMin);
        scrollTarget = Math.min(scrollTarget, scrollMax);
    }
}
