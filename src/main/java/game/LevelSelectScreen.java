/*
 * Static level-select screen that lays out levels 1 to 9 in a scrolling grid, slides in and out
 * horizontally, and either starts a level or explains why it is locked. enter resets the slide and
 * calls layout, which fixes columns, tile size, scroll limits and the first selection; paint calls
 * layout only if it has never run. handleKey moves selectedIndex and recomputes targetScrollY.
 * update eases scrollY toward it and finishes the exit slide, and paint draws from that shared
 * state. While HG.messageBox is set, paint shows the bubble instead of the softkeys, and handleKey
 * only closes or forwards.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class LevelSelectScreen
{
    private static int tileWidth = Resources.getFrameWidth(267) * 5 / 4;
    private static int tileHeight = Resources.getFrameHeight(267) * 5 / 4;

    /**
     * selectedIndex -2 means no level has been chosen yet, and layout replaces it with a default.
     * scrollY is the drawn scroll, and targetScrollY is the value it eases toward.
     */
    private static int scrollY = 0,
            targetScrollY = 0,
            minScroll = 0,
            maxScroll = 0,
            columnOffsetX = 0,
            topY = 0,
            columns = 3,
            selectedIndex = -2;
    private static boolean laidOut = false;
    /**
     * enterTime is the realTime at which the current slide began. handleKey resets it when state
     * becomes 2.
     */
    private static int enterTime = 0,
            state = 0; // 0: idle, 1: sliding in, 2: sliding out
    private static int nextKeyTime = 0;

    public static void enter()
    {
        HG.messageBox = null;
        Resources.setMode(1);
        // State 1 makes paint slide the grid in from the right over 300 ms counted from enterTime.
        enterTime = HG.realTime;
        state = 1;
        layout();
    }

    /** Computes the grid geometry for the current screen size. */
    private static void layout()
    {
        // A score of -1 marks an unplayed level. The loop keeps overwriting, so the highest
        // qualifying level wins. With levels 2 and 4 unplayed and 1 and 3 played, it ends on 4; if
        // no level qualifies, it stays 1.
        if (selectedIndex == -2)
        {
            // Select the first unplayed level that follows a played one
            selectedIndex = 1;
            for (int i = 2; i < 10; i++)
            {
                if (Progress.getScore(i) == -1 && Progress.getScore(i - 1) != -1)
                {
                    selectedIndex = i;
                }
            }
        }
        
        // Portrait or square screens start at 4 columns and landscape screens at 6, before the
        // width cap below.
        if (Resources.screenHeight >= Resources.screenWidth)
        {
            columns = 4;
        }
        else
        {
            columns = 6;
        }

        // Max number of columns based on screen width
        int maxColumns = Resources.screenWidth / (Resources.getFrameWidth(267) * 9 / 8);
        if (maxColumns < columns)
        {
            columns = maxColumns;
        }
        
        // The grid takes 7/8 of the width, and each 36-pixel cell is centred in its tile after a
        // 1/16 margin. A 240-pixel screen with 4 columns gives tileWidth 52 and columnOffsetX 15 +
        // 8 = 23.
        tileWidth = (Resources.screenWidth * 7) / 8 / columns;
        columnOffsetX = Resources.screenWidth / 16 + (tileWidth - 36) / 2;

        // Integer division counts the rows below the first: 2 for 4 columns and 1 for 6. The later
        // steps turn this into a pixel limit.
        maxScroll = 8 / columns * tileHeight;
        minScroll = 0;
        
        int topMargin = Resources.getFontHeight(0) * 3 / 2;
        int bottomMargin = Resources.getFrameHeight(242) * 5 / 4;
        // topY centres one tile in the band between the title margin and the softkey bar, and
        // minScroll is that same centring gap.
        topY = topMargin + ((Resources.screenHeight - topMargin - bottomMargin) - tileHeight) / 2;

        minScroll = ((Resources.screenHeight - topMargin - bottomMargin) - tileHeight) / 2;
        maxScroll -= Resources.screenHeight - topMargin - bottomMargin - minScroll;
        maxScroll += tileHeight;
        // Jumps straight to the selected level's row without easing. The row offset is raised to
        // minScroll, then lowered to maxScroll, so maxScroll wins if the two cross.
        scrollY = targetScrollY = Math.min(Math.max((targetScrollY = ((selectedIndex - 1) / columns) * tileHeight), minScroll), maxScroll);
        laidOut = true;
    }
    
    private static boolean isLocked(int lvl)
    {
        // Any index outside 0 to 9 counts as locked.
        if (lvl < 0 || lvl >= 10)
        {
            return true;
        }
        
        if (lvl >= 26)
        {
            if (Progress.getScore(lvl) < 0 && Progress.getTotal() < unlockCost(lvl))
            {
                return true;
            }
        }
        else
        {
            // Level 0, and any level whose predecessor has a score, stay open. Otherwise a level
            // locks only when more than three earlier levels are unplayed. Level 5 with levels 1
            // to 4 unplayed counts 4 and locks; with only three of them unplayed it opens.
            if (lvl != 0 && (lvl <= 0 || Progress.getScore(lvl - 1) == -1))
            {
                // Locked when more than three earlier levels are unplayed
                int count = 0;
                for (int i = 0; i < lvl; i++)
                {
                    if (Progress.getScore(i) == -1)
                    {
                        count++;
                    }
                }
                
                if (count > 3)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** Returns the cost to unlock a level */
    private static int unlockCost(int lvl)
    {
        if (lvl < 26)
        {
            return 0;
        }
        else
        {
            // The cost grows by 50 per level from 100 at level 26 until the second term, at 10 per
            // level, is smaller. Level 29 costs 250, and level 30 costs min(300, 290) = 290.
            return Math.min(lvl * 50 - 1200, (lvl - 1) * 10);
        }
    }

    public static void paint(Graphics g)
    {
        if (!laidOut)
        {
            layout();
        }

        int elapsed = HG.realTime - enterTime;

        int xOff = 0;
        final int duration = 300,
                amp = Resources.screenWidth + Resources.getFrameWidth(10);
        // xOff pushes the whole screen right by up to amp, the screen width plus one frame, so the
        // grid is fully off screen at either end. Sliding in with amp 260 at elapsed 150 gives 260
        // - 130 = 130. Sliding out, it grows to amp and stays there until update switches screens.
        switch (state)
        {
            case 1:
                if (elapsed < duration)
                {
                    xOff = amp - (amp * elapsed / duration);
                }
                else
                {
                    state = 0;
                }
                break;
            case 2:
                if (elapsed < duration)
                {
                    xOff = amp * elapsed / duration;
                }
                else
                {
                    xOff = amp;
                }
                break;
            default:
                xOff = 0;
                break;
        }

        Resources.fill(g, Resources.getColor(9));
        // The backdrop moves at half the grid's speed, from -amp/2 when fully out to 0 when
        // settled.
        Menu.paintBackdrop(g, (xOff - amp) / 2);

        int lineHeight = Resources.getFontHeight(0);
        int topMargin = lineHeight * 3 / 2;
        int midMargin = 0;
        int bottomMargin = Resources.getFrameHeight(8) + Resources.getFrameHeight(7) + Resources.getFrameHeight(6);

        int cw = tileWidth * columns;
        int ch = Resources.screenHeight - topMargin - bottomMargin;
        int cy = topMargin;
        int cx = (Resources.screenWidth - cw) / 2;

        // Backup clip
        int cax = g.getClipX();
        int cay = g.getClipY();
        int caw = g.getClipWidth();
        int cah = g.getClipHeight();

        // Compute visible cell range for scrolling optimisation
        int start = Math.max(1, midMargin + (scrollY - topY) / tileHeight * columns);
        int end = Math.min(10, start + (Resources.screenHeight / tileHeight + 2) * columns);

        g.setClip(cx, cy, cw, ch);
        for (int i = start; i < end; i++)
        {
            // j is the zero-based cell; with 4 columns, level 6 sits in column 1 of row 1.
            int j = i - 1;
            int xx = xOff + j % columns * tileWidth + columnOffsetX + 36;
            int yy = topY + j / columns * tileHeight - scrollY + (tileHeight + 30 + 15) / 2;
            final boolean selected = i == selectedIndex;
            if (selected)
            {
                // Selection highlight
                Resources.drawFrame(g, xx - 18, yy - 22, 267, HG.realTime / 100 % Resources.getImageInfo(267, 2), 3);
            }
            
            // Stage image
            Resources.drawFrame(g, xx, yy, Stages.info[Order.stages[i]][1], 0, 40);
            if (i < 10)
            {
                Resources.drawFrame(g, xx - 18, yy - 15 - 15, 264, i, 3);
            }
            else
            {
                // 2-digit number
                int w = Resources.getFrameWidth(264);
                Resources.drawFrame(g, xx - 18 + w / 2, yy - 15 - 15, 264, i % 10, 3);
                Resources.drawFrame(g, xx - 18 - w / 2, yy - 15 - 15, 264, i / 10 % 10, 3);
            }
            int score = Progress.getScore(i);
            // The lock overlay goes over the stage image and the number, and under the score.
            if (isLocked(i))
            {
                // Lock overlay
                Resources.drawFrame(g, xx - 18, yy, 265, 0, 33);
            }
            
            // Negative scores draw nothing. Otherwise only the last two digits show, units first
            // and tens to their left; 47 draws 7 then 4, then two more frames further left.
            if (score >= 0)
            {
                int w = Resources.getFrameWidth(266);
                int backX = xx - w / 2;
                
                // Score digits, drawn right to left
                Resources.drawFrame(g, backX, yy - 7, 266, score % 10, 10);
                int tens = score / 10 % 10;
                backX -= w;
                Resources.drawFrame(g, backX, yy - 7, 266, tens, 10);
                backX -= w;
                Resources.drawFrame(g, backX, yy - 7, 266, 10, 10);
                backX -= w;
                Resources.drawFrame(g, backX, yy - 7, 263, 0, 10);
            }
        }
        g.setClip(cax, cay, caw, cah);

        Menu.paintBand(g, (xOff - amp) / 2);

        // Title bar background
        int dy = Resources.getFrameWidth(5);
        Resources.drawPanel(g, xOff + dy * 3 / 2, 0, Resources.screenWidth - dy * 3, topMargin - Resources.getFrameHeight(5) / 2, 5);

        String label = Resources.formatText(Resources.getText(96));
        Resources.drawText(g, xOff + Resources.screenWidth / 2, (topMargin - lineHeight) / 2, label, 0, Graphics.TOP | Graphics.HCENTER,
                4, Resources.getColor(32), Resources.getColor(33));

        if (HG.messageBox == null)
        {
            // Left softkey button, shown when the selected level can be played
            final boolean locked = isLocked(selectedIndex);
            int b;
            if (!locked)
            {
                b = (HG.realTime < HG.leftKeyTime ? 1 : 0);
                int x = 0;
                Resources.drawFrame(g, x, Resources.screenHeight, 242, b, 36);
                x += Resources.getFrameWidth(242) / 2;
                Resources.drawFrame(g, x, Resources.screenHeight - Resources.getFrameHeight(242) / 2, 248, 0, Graphics.VCENTER | Graphics.HCENTER);
            }

            // Right softkey button
            b = (HG.realTime < HG.rightKeyTime ? 1 : 0);
            int x = Resources.screenWidth;
            Resources.drawFrame(g, x, Resources.screenHeight, 244, b, 40);
            x -= Resources.getFrameWidth(244) / 2;
            Resources.drawFrame(g, x, Resources.screenHeight - Resources.getFrameHeight(244) / 2, 248, 5, Graphics.VCENTER | Graphics.HCENTER);

            // Scroll arrows
            cy = Resources.screenHeight - Resources.getFrameHeight(242) / 2;
            // Each arrow shows only while scrollY can still move in that direction.
            if (scrollY < maxScroll)
            {
                Resources.drawFrame(g, Resources.screenWidth / 2 + 1, cy, 261, 1, Graphics.VCENTER | Graphics.LEFT);
            }
            
            if (scrollY > minScroll)
            {
                Resources.drawFrame(g, Resources.screenWidth / 2 - 1, cy, 261, 0, Graphics.VCENTER | Graphics.RIGHT);
            }
        }
        else
        {
            // The bubble is centred horizontally above the bottom bar. Its panel is inset by half
            // of frame 258's size, so the content overlaps the border.
            int cx2 = Resources.screenWidth / 2 - HG.messageBox.width / 2;
            int cy2 = Resources.screenHeight - Resources.getFrameHeight(245) - HG.messageBox.height;
            int cw2 = HG.messageBox.width;
            int ch2 = HG.messageBox.height;

            // Calculate the inner area of the bubble
            // where the message box content will be painted
            int insetX = Resources.getFrameWidth(258);
            int insetY = Resources.getFrameHeight(258);

            Resources.drawPanel(g, cx2 + insetX / 2, cy2 + insetY / 2,
                    cw2 - insetX, ch2 - insetY, 258);

            HG.messageBox.paint(g, Resources.screenWidth / 2, cy2,
                    Graphics.TOP | Graphics.HCENTER);

            Drawer.drawBox(g, 0, 0, false, HG.messageBox, 0, 5);
        }
    }

    public static void update()
    {
        if (scrollY != targetScrollY)
        {
            // Halves the remaining gap on each call and snaps once within 2. From 0 toward 100, it
            // goes 50, 75, 87, 93, 96, 98, then 100.
            scrollY += (targetScrollY - scrollY) / 2;
            if (Math.abs(targetScrollY - scrollY) <= 2)
            {
                scrollY = targetScrollY;
            }
        }

        if (state == 2)
        {
            // Exiting
            if (HG.realTime - enterTime > 300)
            {
                HG.setScreen(10);
            }
        }
    }

    public static void handleKey(int keyCode, boolean repeated)
    {
        // While a message is open, the grid ignores input. Keys 6, 7 and 8 close it on first
        // press, and any other key goes to HG.keyListener.
        if (HG.messageBox != null)
        {
            switch (keyCode)
            {
                case 6:
                case 7:
                case 8:
                    if (!repeated)
                    {
                        // Close dialogue
                        HG.messageBox = null;
                    }
                    break;
                default:
                    HG.keyListener.handleKey(keyCode, repeated);
                    break;
            }
            return;
        }

        // Throttles held keys. A fresh press opens a 300 ms window, and repeats inside it are
        // dropped. The first repeat after the window is treated as a new press and opens the next
        // one, so holding a direction moves about every 300 ms.
        if (!repeated)
        {
            nextKeyTime = HG.realTime + 300;
        }
        else if (HG.realTime > nextKeyTime)
        {
            repeated = false; // Send as a single keypress
            nextKeyTime = HG.realTime + 300;
        }

        switch (keyCode)
        {
            case 2:
                // UP
                if (!repeated)
                {
                    // Moves up a row, or to level 1 from the top row. With 4 columns, 6 becomes 2
                    // and 3 becomes 1.
                    if (selectedIndex >= columns + 1)
                    {
                        selectedIndex -= columns;
                    }
                    else
                    {
                        selectedIndex = 1;
                    }
                }
                break;
            case 3:
                // LEFT
                if (!repeated)
                {
                    if (selectedIndex > 1)
                    {
                        selectedIndex--;
                    }
                }
                break;
            case 4:
                // RIGHT
                if (!repeated)
                {
                    selectedIndex++;
                    if (selectedIndex >= 10)
                    {
                        selectedIndex = 9;
                    }
                }
                break;
            case 5:
                // DOWN
                if (!repeated)
                {
                    // Right and down clamp at level 9; with 4 columns, down from 7 gives 11, which
                    // is clamped to 9.
                    selectedIndex += columns;
                    if (selectedIndex >= 10)
                    {
                        selectedIndex = 9;
                    }
                }
                break;
            case 6:
            case 7:
                if (!repeated)
                {
                    if (!isLocked(selectedIndex))
                    {
                        // Play level selectedIndex
                        HG.startGame(2, selectedIndex);
                        // Show a hint
                        if (Resources.isHintPending(22))
                        {
                            // Picks hint 22, 23 or 24 by Resources.random(3), falling back to 22
                            // whenever the picked hint is no longer pending.
                            switch (Resources.random(3))
                            {
                                case 0:
                                    Resources.showHint(22);
                                    break;
                                case 1:
                                    if (Resources.isHintPending(23))
                                    {
                                        Resources.showHint(23);
                                    }
                                    else
                                    {
                                        Resources.showHint(22);
                                    }
                                    break;
                                case 2:
                                    if (Resources.isHintPending(24))
                                    {
                                        Resources.showHint(24);
                                    }
                                    else
                                    {
                                        Resources.showHint(22);
                                    }
                                    break;
                            }
                        }
                    }
                    else
                    {
                        // A locked level shows hint 20 once, then a message sized to 7/8 of the
                        // width and half the height. From level 26 up, the message adds the
                        // current total and the unlock cost.
                        if (Resources.isHintPending(20))
                        {
                            Resources.showHint(20);
                        }
                        if (selectedIndex < 26)
                        {
                            HG.messageBox = DialogQueue.buildText(Resources.getText(95), Resources.screenWidth * 7 / 8, Resources.screenHeight / 2);
                        }
                        else
                        {
                            HG.messageBox = DialogQueue.buildText(Resources.getText(86) + " "
                                    + Progress.getTotal() + "/" + unlockCost(selectedIndex),
                                    Resources.screenWidth * 7 / 8, Resources.screenHeight / 2);
                        }
                    }
                }
                break;
            case 8:
                if (!repeated)
                {
                    // Exit
                    state = 2;
                    // Restarting enterTime makes both the slide-out in paint and the exit timer in
                    // update count from this key press.
                    enterTime = HG.realTime;
                }
                break;
        }

        // Runs after every key, handled or not, so the target always follows the selected row;
        // update then eases scrollY toward it.
        targetScrollY = Math.min(Math.max((targetScrollY = ((selectedIndex - 1) / columns) * tileHeight), minScroll), maxScroll);
    }

}
