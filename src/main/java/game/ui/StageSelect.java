/*
 * Lays out the 31 stage tiles in a scrolling grid, draws each with its number, lock and score, and
 * turns keys and pointer input into a selected page. All state is in static fields. layoutGrid
 * sets the geometry and scroll bounds. update eases scrollOffset toward scrollTarget. The input
 * handlers move selectedPage and recompute scrollTarget. While HG.sprite is non-null a message
 * panel is drawn and input goes to it. animMode 1 slides the grid in over 300 ticks after enter,
 * and mode 2 slides it out and then dispatches key 10.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class StageSelect {

    // Grid geometry, computed once per layout pass.
    private static int tileWidth = SpriteDraw.imageWidth(267) * 5 / 4;
    private static int tileHeight = SpriteDraw.imageHeight(267) * 5 / 4;
    private static int scrollOffset = 0;
    private static int scrollTarget = 0;
    private static int scrollMin = 0;
    private static int scrollMax = 0;
    private static int gridLeft = 0;
    private static int gridTop = 0;
    private static int columns = 3;
    /**
     * -2 means not yet chosen, and layoutGrid picks a page then. -1 means no selection, which
     * dragging or a tap outside the grid produces.
     */
    private static int selectedPage = -2;
    private static boolean layoutReady = false;
    private static int animStart = 0;
    /**
     * 0 is idle, 1 is sliding in, 2 is sliding out.
     */
    private static int animMode = 0;
    /**
     * Tick after which a held key press counts as another step. See onKey.
     */
    private static int nextKeyTime = 0;

    /**
     * Clears any panel, starts the slide-in from HG.ticks and recomputes the layout, so scroll
     * bounds match the current screen.
     */
    public static void enter() {
        HG.sprite = null;
        SpriteDraw.setState(1);
        animStart = HG.ticks;
        animMode = 1;
        layoutGrid();
    }

    private static void layoutGrid() {
        // On the first layout, the page chosen is one whose own score is -1 while the page before
        // has a score. The highest such page wins. With scores for pages 0 to 4 and -1 from 5 on,
        // page 5 is selected.
        if (selectedPage == -2) {
            selectedPage = 0;
            for (int page = 1; page < 31; page++) {
                if (Options.levelScore(page) == -1 && Options.levelScore(page - 1) != -1) {
                    selectedPage = page;
                }
            }
        }
        if (SpriteDraw.screenHeight >= SpriteDraw.screenWidth) {
            columns = 4;
        } else {
            columns = 6;
        }
        int fitColumns;
        // Columns drop further if fewer tiles of 9/8 image width fit across the screen.
        if ((fitColumns = SpriteDraw.screenWidth / (SpriteDraw.imageWidth(267) * 9 / 8)) < columns) {
            columns = fitColumns;
        }
        tileWidth = SpriteDraw.screenWidth * 7 / 8 / columns;
        gridLeft = SpriteDraw.screenWidth / 16 + (tileWidth - 48) / 2;
        scrollMax = 30 / columns * tileHeight;
        scrollMin = 0;
        // The top bar's height is 3/2 of frame 0's width, and the same value is used as
        // topBarHeight.
        int topBarWidth = SpriteDraw.frameWidth(0) * 3 / 2;
        int bottomBarHeight = SpriteDraw.imageHeight(242) * 5 / 4;
        int topBarHeight = topBarWidth;
        int gridHeight = SpriteDraw.screenHeight - topBarWidth - bottomBarHeight;
        gridTop = topBarHeight + (gridHeight - tileHeight) / 2;
        scrollMin = (gridHeight - tileHeight) / 2;
        // With tileHeight 50, gridHeight 300 and 4 columns: scrollMin = 125 and scrollMax = 7*50 -
        // (300 - 125) + 50 = 225.
        scrollMax = scrollMax - (gridHeight - scrollMin) + tileHeight;
        // Both offsets jump straight to the selected row, clamped, so the grid opens without a
        // scroll animation. Page 13 with 4 columns is row 3, which gives 150, inside 125 to 225.
        scrollTarget = scrollOffset = Math.min(Math.max(scrollTarget = selectedPage / columns * tileHeight, scrollMin), scrollMax);
        layoutReady = true;
    }

    /**
     * Pages outside 0 to 30, including -1, are locked. From 26 up, a page is locked while unscored
     * and while the total score is below unlockCost. Below 26, page 0 and any page whose
     * predecessor has a score are open. Any other page is locked only when more than 3 earlier
     * pages have score -1, so page 6 with pages 2 to 5 unscored is locked.
     */
    private static boolean isLocked(int page) {
        if (page >= 0 && page < 31) {
            if (page >= 26) {
                if (Options.levelScore(page) < 0 && Options.totalScore() < unlockCost(page)) {
                    return true;
                }
                return false;
            } else {
                if (page != 0 && (page <= 0 || Options.levelScore(page - 1) == -1)) {
                    int cleared = 0;
                    for (int i = 0; i < page; i++) {
                        if (Options.levelScore(i) == -1) {
                            cleared++;
                        }
                    }
                    if (cleared > 3) {
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Below 26 the cost is 0. Otherwise it is the smaller of two values: page 26 gives min(100,
     * 250) = 100, and page 30 gives min(300, 290) = 290.
     */
    private static int unlockCost(int page) {
        if (page < 26) {
            return 0;
        }
        return Math.min(page * 50 - 1200, (page - 1) * 10);
    }

    public static void paint(Graphics graphics) {
        if (!layoutReady) {
            layoutGrid();
        }
        int elapsed = HG.ticks - animStart;
        int slideOffset = 0;
        int slideRange = SpriteDraw.screenWidth + SpriteDraw.imageWidth(10);
        switch (animMode) {
            case 1:
                if (elapsed < 300) {
                    // Sliding in moves from slideRange down to 0. With a range of 300 at elapsed
                    // 150 the offset is 150.
                    slideOffset = slideRange - (slideRange * elapsed / 300);
                    break;
                }
                // Mode 1 returns to idle after 300 ticks. Mode 2 stays at the full offset until
                // update dispatches the exit key.
                animMode = 0;
                break;
            case 2:
                if (elapsed < 300) {
                    slideOffset = slideRange * elapsed / 300;
                } else {
                    slideOffset = slideRange;
                }
                break;
        }
        SpriteDraw.drawImage(graphics, SpriteDraw.loadImage(9));
        // The backdrop moves at half the slide speed and sits at -slideRange/2 when the grid is at
        // rest.
        MenuBackdrop.paintBackdrop(graphics, (slideOffset - slideRange) / 2);
        int topBarHeight;
        int topBarWidth = (topBarHeight = SpriteDraw.frameWidth(0)) * 3 / 2;
        int unusedSpacing = 0;
        int bottomBarHeight = SpriteDraw.imageHeight(8) + SpriteDraw.imageHeight(7) + SpriteDraw.imageHeight(6);
        int gridAreaWidth = tileWidth * columns;
        int gridAreaHeight = SpriteDraw.screenHeight - topBarWidth - bottomBarHeight;
        int gridAreaLeft = (SpriteDraw.screenWidth - gridAreaWidth) / 2;
        int gridAreaTop = topBarWidth;
        // The clip is saved so it can be restored after the grid, which is clipped to its own
        // area.
        int savedClipX = graphics.getClipX();
        int savedClipY = graphics.getClipY();
        int savedClipWidth = graphics.getClipWidth();
        int savedClipHeight = graphics.getClipHeight();
        // Despite the names, these are page indices: whole rows scrolled past times columns,
        // through two rows beyond a screenful, capped at 31.
        int firstRow = Math.max(0, 0 + ((scrollOffset - gridTop) / tileHeight * columns));
        int lastRow = Math.min(31, firstRow + ((SpriteDraw.screenHeight / tileHeight + 2) * columns));
        graphics.setClip(gridAreaLeft, gridAreaTop, gridAreaWidth, gridAreaHeight);
        for (int page = firstRow; page < lastRow; page++) {
            int index = page;
            // index % columns is the horizontal slot and index / columns the vertical one.
            int row = index % columns;
            int column = index / columns;
            int highlight = page == selectedPage ? 1 : 0;
            int cellLeft = row * tileWidth + gridLeft + 48 + slideOffset;
            int cellTop = column * tileHeight + gridTop - scrollOffset + (tileHeight + 40 + 20) / 2;
            if (highlight != 0) {
                SpriteDraw.drawSprite(graphics, cellLeft - 24, cellTop - 30, 267, HG.ticks / 100 % SpriteDraw.frameCount(267, 2), 3);
            }
            SpriteDraw.drawSprite(graphics, cellLeft, cellTop, ThemeTable.entries[Switch.stageTheme[index]][1], 0, 40);
            // Two-digit numbers put the ones digit right of centre and the tens digit left of it.
            // Page 23 draws frame 3 on the right and frame 2 on the left.
            if (index < 10) {
                SpriteDraw.drawSprite(graphics, cellLeft - 24, cellTop - 20 - 20, 264, index, 3);
            } else {
                int digitWidth = SpriteDraw.imageWidth(264);
                SpriteDraw.drawSprite(graphics, cellLeft - 24 + digitWidth / 2, cellTop - 20 - 20, 264, index % 10, 3);
                SpriteDraw.drawSprite(graphics, cellLeft - 24 - digitWidth / 2, cellTop - 20 - 20, 264, index / 10 % 10, 3);
            }
            int score = Options.levelScore(index);
            if (isLocked(index)) {
                SpriteDraw.drawSprite(graphics, cellLeft - 24, cellTop, 265, 0, 33);
            }
            // Only the two lowest digits of the score are drawn, right to left. A score of 47
            // draws 7, then 4, then frame 10 of image 266 and image 263 further left.
            if (score >= 0) {
                int scoreDigitWidth = SpriteDraw.imageWidth(266);
                int onesX = cellLeft - (scoreDigitWidth / 2);
                SpriteDraw.drawSprite(graphics, onesX, cellTop - 10, 266, score % 10, 10);
                int tens = score / 10 % 10;
                int tensX = onesX - scoreDigitWidth;
                SpriteDraw.drawSprite(graphics, tensX, cellTop - 10, 266, tens, 10);
                int hundredsX = tensX - scoreDigitWidth;
                SpriteDraw.drawSprite(graphics, hundredsX, cellTop - 10, 266, 10, 10);
                SpriteDraw.drawSprite(graphics, hundredsX - scoreDigitWidth, cellTop - 10, 263, 0, 10);
            }
        }
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        MenuBackdrop.paintEffects(graphics, (slideOffset - slideRange) / 2);
        int titleWidth = SpriteDraw.imageWidth(5);
        SpriteDraw.drawFrame(graphics, titleWidth * 3 / 2 + slideOffset, 0, SpriteDraw.screenWidth - titleWidth * 3, topBarWidth - SpriteDraw.imageHeight(5) / 2, 5);
        String title = SpriteDraw.toDisplayText(SpriteDraw.getString(96));
        SpriteDraw.drawText(graphics, SpriteDraw.screenWidth / 2 + slideOffset, (topBarWidth - topBarHeight) / 2, title, 0, 17, 4, SpriteDraw.loadImage(32), SpriteDraw.loadImage(33));
        if (HG.sprite == null) {
            int leftArrowFlag;
            // The left soft key appears only when the selected page is unlocked, so leftArrowFlag
            // is always 0 when drawn.
            if ((leftArrowFlag = isLocked(selectedPage) ? -1 : 0) != -1) {
                // Frame 1 is used while HG.ticks is before the soft key's recorded time.
                int leftDim = HG.ticks < HG.softKey2Until ? 1 : 0;
                SpriteDraw.drawSprite(graphics, 0, SpriteDraw.screenHeight, 242, leftDim, 36);
                SpriteDraw.drawSprite(graphics, 0 + SpriteDraw.imageWidth(242) / 2, SpriteDraw.screenHeight - SpriteDraw.imageHeight(242) / 2, 248, leftArrowFlag, 3);
            }
            int rightDim = HG.ticks < HG.softKey3Until ? 1 : 0;
            SpriteDraw.drawSprite(graphics, SpriteDraw.screenWidth, SpriteDraw.screenHeight, 244, rightDim, 40);
            SpriteDraw.drawSprite(graphics, SpriteDraw.screenWidth - SpriteDraw.imageWidth(244) / 2, SpriteDraw.screenHeight - SpriteDraw.imageHeight(244) / 2, 248, 5, 3);
            int arrowY = SpriteDraw.screenHeight - SpriteDraw.imageHeight(242) / 2;
            // Scroll hint arrows show only in the directions where scrolling is still possible.
            if (scrollOffset < scrollMax) {
                SpriteDraw.drawSprite(graphics, SpriteDraw.screenWidth / 2 + 2, arrowY, 261, 1, 6);
            }
            if (scrollOffset > scrollMin) {
                SpriteDraw.drawSprite(graphics, SpriteDraw.screenWidth / 2 - 2, arrowY, 261, 0, 10);
            }
        } else {
            // The panel is centred above the bottom bar, and its frame is inset by half the shadow
            // image size on each side.
            int panelX = SpriteDraw.screenWidth / 2 - (HG.sprite.width / 2);
            int panelY = SpriteDraw.screenHeight - SpriteDraw.imageHeight(245) - HG.sprite.height;
            int panelWidth = HG.sprite.width;
            int panelHeight = HG.sprite.height;
            int shadowWidth = SpriteDraw.imageWidth(258);
            int shadowHeight = SpriteDraw.imageHeight(258);
            SpriteDraw.drawFrame(graphics, panelX + shadowWidth / 2, panelY + shadowHeight / 2, panelWidth - shadowWidth, panelHeight - shadowHeight, 258);
            HG.sprite.paint(graphics, SpriteDraw.screenWidth / 2, panelY, 17);
            HudRenderer.drawStatusBar(graphics, 0, 0, false, HG.sprite, 0, 5);
        }
    }

    public static void update() {
        // Each call halves the remaining distance and snaps when within 2. From 0 to 100 the steps
        // are 50, 75, 87, 93, 96, then 100.
        if (scrollOffset != scrollTarget) {
            scrollOffset += (scrollTarget - scrollOffset) / 2;
            if (Math.abs(scrollTarget - scrollOffset) <= 2) {
                scrollOffset = scrollTarget;
            }
        }
        // Once the slide-out has run for 300 ticks, every update dispatches key 10.
        if (animMode == 2 && HG.ticks - animStart > 300) {
            HG.dispatchKey(10);
        }
    }

    public static void onKey(int key, boolean pressed) {
        // With a panel up, releasing 6, 7 or 8 dismisses it. Every other key goes to HG.overlay.
        if (HG.sprite != null) {
            switch (key) {
                case 6:
                case 7:
                case 8:
                    if (!pressed) {
                        HG.sprite = null;
                    }
                    return;
                default:
                    HG.overlay.onKey(key, pressed);
                    return;
            }
        } else {
            // Releases always act and push nextKeyTime 300 ticks ahead. A press acts as a release
            // only after nextKeyTime, so holding a key steps the selection every 300 ticks.
            if (!pressed) {
                nextKeyTime = HG.ticks + 300;
            } else if (HG.ticks > nextKeyTime) {
                pressed = false;
                nextKeyTime = HG.ticks + 300;
            }
            switch (key) {
                case 2:
                    if (!pressed) {
                        // Moving up from the first row lands on page 0 instead of staying put.
                        if (selectedPage >= columns) {
                            selectedPage -= columns;
                        } else {
                            selectedPage = 0;
                        }
                    }
                    break;
                case 3:
                    if (!pressed && selectedPage > 0) {
                        selectedPage--;
                    }
                    break;
                case 4:
                    if (!pressed) {
                        selectedPage++;
                        if (selectedPage >= 31) {
                            selectedPage = 30;
                        }
                    }
                    break;
                case 5:
                    if (!pressed) {
                        selectedPage += columns;
                        if (selectedPage >= 31) {
                            selectedPage = 30;
                        }
                    }
                    break;
                case 6:
                case 7:
                    if (!pressed) {
                        selectPage();
                    }
                    break;
                case 8:
                    if (!pressed) {
                        beginSlideOut();
                    }
                    break;
            }
            // The scroll target follows the selected row, clamped to the layout bounds. A
            // selection of -1 divides toward 0 and targets the top.
            scrollTarget = Math.min(Math.max(scrollTarget = selectedPage / columns * tileHeight, scrollMin), scrollMax);
        }
    }

    /**
     * An unlocked page issues command 2 with the page. If flag 22 is set, one of three random
     * cases then clears 22, 23 or 24, falling back to 22 when the chosen flag is not set. A locked
     * page clears flag 20 and opens a panel. Pages 26 and up show the total score against
     * unlockCost.
     */
    private static void selectPage() {
        if (!isLocked(selectedPage)) {
            HG.handleCommand(2, selectedPage);
            if (SpriteDraw.hasFlag(22)) {
                switch (SpriteDraw.randomInt(3)) {
                    case 0:
                        SpriteDraw.clearFlag(22);
                        return;
                    case 1:
                        if (SpriteDraw.hasFlag(23)) {
                            SpriteDraw.clearFlag(23);
                        } else {
                            SpriteDraw.clearFlag(22);
                        }
                        return;
                    case 2:
                        if (SpriteDraw.hasFlag(24)) {
                            SpriteDraw.clearFlag(24);
                        } else {
                            SpriteDraw.clearFlag(22);
                        }
                        return;
                    default:
                        return;
                }
            }
        } else {
            if (SpriteDraw.hasFlag(20)) {
                SpriteDraw.clearFlag(20);
            }
            if (selectedPage < 26) {
                HG.sprite = MessagePanel.buildTextPanel(SpriteDraw.getString(95), SpriteDraw.screenWidth * 7 / 8, SpriteDraw.screenHeight / 2);
            } else {
                HG.sprite = MessagePanel.buildTextPanel(new StringBuffer().append(SpriteDraw.getString(86)).append(" ").append(Options.totalScore()).append("/").append(unlockCost(selectedPage)).toString(), SpriteDraw.screenWidth * 7 / 8, SpriteDraw.screenHeight / 2);
            }
        }
    }

    private static void beginSlideOut() {
        animMode = 2;
        animStart = HG.ticks;
    }

    /**
     * The horizontal slot comes from equal screen-width strips rather than tileWidth. With width
     * 240 and 4 columns, x 130 is slot 2. Any index outside 0 to 30 gives -1.
     */
    private static int pageAt(int x, int y) {
        int row = (y + scrollOffset - gridTop) / tileHeight;
        int column = x / (SpriteDraw.screenWidth / columns);
        int page;
        if ((page = row * columns + column) < 0 || page >= 31) {
            page = -1;
        }
        return page;
    }

    public static void onPointerPressed(int x, int y) {
        int touch = HG.classifyTouch(x, y);
        if (HG.sprite != null) {
            // A hit inside the panel counts as code 6 and dismisses it.
            if (MessagePanel.hitTest(x, y)) {
                touch = 6;
            }
            switch (touch) {
                case 6:
                case 7:
                case 8:
                    HG.sprite = null;
                    return;
                default:
                    return;
            }
        } else {
            switch (touch) {
                case 7:
                    if (selectedPage != -1) {
                        selectPage();
                    }
                    return;
                case 8:
                    beginSlideOut();
                    return;
                default:
                    // A tap on the already selected page opens it. A tap elsewhere only moves the
                    // selection there, or to -1 outside the grid.
                    int page = pageAt(x, y);
                    if (selectedPage == page) {
                        if (selectedPage != -1) {
                            selectPage();
                        }
                    } else {
                        selectedPage = page;
                    }
                    return;
            }
        }
    }

    public static void onPointerReleased(int x, int y) {
        if (HG.sprite != null) {
            HG.overlay.onPress(x, y);
        }
    }

    /**
     * With a panel up, drags go to the overlay. Otherwise scrollTarget moves by y - dy, clamped,
     * and the selection clears once the point leaves the selected page.
     */
    public static void onPointerDragged(int x, int y, int dy) {
        if (HG.sprite != null) {
            HG.overlay.onDrag(y, dy);
        } else {
            scrollTarget = Math.min(Math.max(scrollTarget -= y - dy, scrollMin), scrollMax);
            int page = pageAt(x, y);
            if (selectedPage != page) {
                selectedPage = -1;
            }
        }
    }
}
