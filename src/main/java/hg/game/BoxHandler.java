/*
 * Builds message boxes from language strings, queues them, paints the head above a bottom panel
 * and routes box keys. enqueue and the create methods read the static style rows that the
 * constructor fills, so a BoxHandler must be constructed before any of them runs. queuedMask,
 * soundPlayed and soundState tie enqueue, paint and onKey together. paint plays each head's sound
 * once and picks its side frame; dismissing the head resets the flags so the next head gets its
 * own sound.
 */
package hg.game;

import hg.game.view.ChaseCamera;
import hg.sound.Sound;
import hg.util.Gfx;
import hg.util.Language;
import hg.util.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Queue of message boxes. Only the head at index 0 is painted and gets scroll and dismiss keys;
 * with an empty queue, keys go to GameData.box.
 */
public class BoxHandler
{
    private static Vector boxes = new Vector();
    /**
     * Four style rows of seven ints. Column 3 is passed to Gfx.getFontHeight. In enqueue's private
     * copy, columns 1 and 2 are overwritten with width and text height. Rows differ only in
     * columns 3 and 5.
     */
    private static int boxStyles[][];
    /**
     * Bit n marks the n-th box, counted among those not yet shown as head, that was enqueued with
     * soundType 2; paint takes the low bit and shifts right each time a new head is first shown.
     */
    private static int queuedMask = 0;
    /**
     * True once paint has handled the current head's sound; cleared whenever the head is removed.
     */
    private static boolean soundPlayed = false;
    /**
     * 0 draws no side frame, 1 draws the left frame and 2 the right one; set by paint from the
     * head's mask bit.
     */
    private static int soundState = 0;
    /**
     * Time of the last scroll, used to allow at most one held-key scroll per HG.totalTime value.
     */
    private int lastKeyTime;

    public static void clearAll()
    {
        boxes.removeAllElements();
        queuedMask = 0;
        soundPlayed = false;
        soundState = 0;
    }

    public BoxHandler()
    {
        lastKeyTime = 0;
        boxStyles = new int[4][7];
        boxStyles[0][0] = 20;
        boxStyles[0][1] = 12;
        boxStyles[0][2] = Gfx.screenHeight / 2;
        boxStyles[0][3] = 1;
        boxStyles[0][4] = 0;
        boxStyles[0][5] = 0;
        boxStyles[0][6] = 0xffffff;
        boxStyles[2][0] = 20;
        boxStyles[2][1] = 12;
        boxStyles[2][2] = Gfx.screenHeight / 2;
        boxStyles[2][3] = 1;
        boxStyles[2][4] = 0;
        boxStyles[2][5] = 0xb6600d;
        boxStyles[2][6] = 0xffffff;
        boxStyles[1][0] = 20;
        boxStyles[1][1] = 12;
        boxStyles[1][2] = Gfx.screenHeight / 2;
        boxStyles[1][3] = 1;
        boxStyles[1][4] = 0;
        boxStyles[1][5] = 0x9a0306;
        boxStyles[1][6] = 0xffffff;
        boxStyles[3][0] = 20;
        boxStyles[3][1] = 12;
        boxStyles[3][2] = Gfx.screenHeight / 2;
        boxStyles[3][3] = 0;
        boxStyles[3][4] = 0;
        boxStyles[3][5] = 0;
        boxStyles[3][6] = 0xffffff;
    }

    public static void enqueue(int groupId, int soundType)
    {
        int key = groupId;
        GameData.growString = null;
        int style = 0;
        if (soundType == 2)
        {
            // Once the head has been shown it no longer counts, so the new box's position among
            // unshown boxes is size-1. Example: head shown plus one more queued gives size 2, so
            // the bit is 1<<1.
            int savedBit = 1 << (soundPlayed ? boxes.size() - 1 : boxes.size());
            queuedMask |= savedBit;
            style = 1;
        } else
        if (soundType == 1)
            style = 2;
        int cellHeight = Gfx.getFontHeight(boxStyles[style][3]);
        // Box height is a quarter of the screen rounded down to whole lines, at least 2. Example:
        // screenHeight 320 and cellHeight 16 give 5 lines and a height of 16*5+8 = 88.
        int lines = Gfx.screenHeight / 4 / cellHeight;
        if (lines < 2)
            lines = 2;
        int height = cellHeight * lines + cellHeight / 2;
        Smartbox temp = new Smartbox(Gfx.screenWidth * 7 / 8, height);
        // The row is copied because columns 1 and 2 are changed per box below, and the shared row
        // must stay intact.
        int styleCopy[] = new int[boxStyles[style].length];
        System.arraycopy(boxStyles[style], 0, styleCopy, 0, boxStyles[style].length);
        String s = Language.getString(key);
        SmartboxGrowString g = new SmartboxGrowString(s, styleCopy, temp.width);
        int gheight = g.height;
        styleCopy[1] = temp.maxWidth;
        styleCopy[2] = gheight;
        temp.items.addElement(g);
        temp.itemStyles.addElement(styleCopy);
        temp.maxWidth = temp.width;
        temp.totalHeight += gheight;
        // The newest enqueued text becomes the one key 6 can reveal at once.
        GameData.growString = g;
        // Shrinks the box to its content when the text is shorter than the line budget, so paint
        // places it flush above the panel.
        if (temp.totalHeight < temp.height)
            temp.height = temp.totalHeight;
        Smartbox box = temp;
        boxes.addElement(box);
    }

    public static Smartbox createBox(int labelId, int width, int height)
    {
        // Clearing growString makes key 6 skip the reveal step and dismiss directly.
        GameData.growString = null;
        Smartbox result = new Smartbox(width, height);
        result.addText(Language.getString(labelId), boxStyles[3]);
        if (GameData.levelProgress != -1)
        {
            result.addByte(new Byte((byte)Gfx.getFontHeight(boxStyles[3][3])), boxStyles[3]);
            // Shows how many charges remain beyond levelProgress. Example: charges 5 and
            // levelProgress 3 append " 2" to string 50. When none remain, string 51 is shown
            // instead.
            if (GameData.charges > GameData.levelProgress)
                result.addText((new StringBuffer()).append(Language.getString(50)).append(" ").append(GameData.charges - GameData.levelProgress).toString(), boxStyles[3]);
            else
                result.addText(Language.getString(51), boxStyles[3]);
        }
        if (labelId != 5)
            if (GameData.level < 26)
            {
                result.addByte(new Byte((byte)Gfx.getFontHeight(boxStyles[3][3])), boxStyles[3]);
                result.addText(Language.getString(78), boxStyles[3]);
            }
        if (result.totalHeight < result.height)
            result.height = result.totalHeight;
        return result;
    }

    public static Smartbox createConfirmBox(int messageId, int width, int height)
    {
        GameData.growString = null;
        Smartbox result = new Smartbox(width, height);
        result.addText(Language.getString(messageId), boxStyles[3]);
        result.addByte(new Byte((byte)Gfx.getFontHeight(boxStyles[3][3])), boxStyles[3]);
        if (GameData.fromSaveGame)
            result.addText(Language.getString(114), boxStyles[3]);
        else
            result.addText(Language.getString(116), boxStyles[3]);
        if (result.totalHeight < result.height)
            result.height = result.totalHeight;
        return result;
    }

    public static Smartbox createTextBox(String s, int width, int height)
    {
        GameData.growString = null;
        Smartbox result = new Smartbox(width, height);
        result.addText(s, boxStyles[3]);
        if (result.totalHeight < result.height)
            result.height = result.totalHeight;
        return result;
    }

    /**
     * Falls back to GameData.box when the queue is empty; that may be null, which onKey checks.
     */
    private static Smartbox currentBox()
    {
        if (boxes.size() > 0)
            return (Smartbox)boxes.elementAt(0);
        else
            return GameData.box;
    }

    public static void paint(Graphics g)
    {
        int xPos;
        int yPos;
        int padding;
        // Only queued boxes are painted here; GameData.box alone still receives keys but is not
        // drawn by this method.
        if (boxes.size() <= 0)
            return;
        if (!soundPlayed)
        {
            // Takes the head's bit and shifts the mask, so the next unshown box's bit moves to bit
            // 0.
            int flag = queuedMask & 1;
            soundPlayed = true;
            queuedMask >>= 1;
            if (flag == 0)
            {
                // Tries sounds in order 11 (randomly 10 or 11), then 10, then 22. The else branch
                // does the same with 17, 16 and 22.
                if (Sound.isAvailable(11))
                    SoundHandler.playSoundNear(null, Util.randomBool() ? 10 : 11);
                else
                if (Sound.isAvailable(10))
                    SoundHandler.playSoundNear(null, 10);
                else
                if (Sound.isAvailable(22))
                    SoundHandler.playSoundNear(null, 22);
                soundState = 1;
            } else
            {
                if (Sound.isAvailable(17))
                    SoundHandler.playSoundNear(null, Util.randomBool() ? 16 : 17);
                else
                if (Sound.isAvailable(16))
                    SoundHandler.playSoundNear(null, 16);
                else
                if (Sound.isAvailable(22))
                    SoundHandler.playSoundNear(null, 22);
                soundState = 2;
            }
        }
        int panelOffset = Math.max(Gfx.getImageHeight(242), Gfx.getImageHeight(244));
        Smartbox active;
        // The box bottom sits panelOffset above the screen bottom, clear of the taller of images
        // 242 and 244.
        yPos = (Gfx.screenHeight - (active = currentBox()).height) - panelOffset;
        xPos = Gfx.screenWidth / 2 - active.width / 2;
        int innerWidth = active.width;
        int innerHeight = active.height;
        int hPad = Gfx.getImageWidth(258);
        int vPad = Gfx.getImageHeight(258);
        // The panel is inset by half of image 258's size on each side, so its border stays inside
        // the box area.
        Gfx.drawPanel(g, xPos + hPad / 2, yPos + vPad / 2, innerWidth - hPad, innerHeight - vPad, 258);
        switch (soundState)
        {
        case 1:
            Gfx.drawFrame(g, Gfx.getImageWidth(256) * 3 / 4, yPos - vPad + 6, 259, 0, 20);
            Gfx.drawFrame(g, 0, yPos - vPad, 256, 0, 36);
            break;

        case 2:
            padding = Gfx.getImageWidth(257);
            Gfx.drawFrame(g, Gfx.screenWidth - padding * 3 / 4, yPos - vPad + 6, 259, 0, 24);
            Gfx.drawFrame(g, Gfx.screenWidth, yPos - vPad, 257, 0, 40);
            break;
        }
        active.paint(g, Gfx.screenWidth / 2, Gfx.screenHeight - panelOffset, 33);
        // The HUD flag is true only without a ChaseCamera and when the space above the box and
        // frame image exceeds image 245's height.
        DrawFunctions.drawHud(g, 0, 0, !(GameData.camera instanceof ChaseCamera) && (yPos - vPad) - Gfx.getImageHeight(257) > Gfx.getImageHeight(245), active, 0, 6);
        return;
    }

    public static boolean hasBoxes()
    {
        if (boxes.size() > 0)
            return true;
        return false;
    }

    public final void onKey(int keyCode, boolean pressed)
    {
        Smartbox active;
        if ((active = currentBox()) == null)
            return;
        switch(keyCode)
        {
        case 6:
            if (!pressed && GameData.growString != null)
            {
                if (!GameData.growString.finished)
                {
                    SmartboxGrowString gs;
                    (gs = GameData.growString).startTick = (HG.totalTime - (gs.lineOffsets[gs.lines.length] + 1) * 20);
                    gs.finished = true;
                    break;
                }
            }
            // text already fully shown: dismiss the box like key 7

        case 7:
            if (!pressed)
            {
                if (boxes.size() > 0)
                {
                    // queuedMask is not shifted here because paint already consumed this head's
                    // bit.
                    boxes.removeElementAt(0);
                    soundPlayed = false;
                    soundState = 0;
                }
            }
            break;

        case 8:
            if (!pressed && boxes.size() > 0)
            {
                boxes.removeAllElements();
                // The mask is reset too, since no queued box keeps its bit.
                queuedMask = 0;
                soundPlayed = false;
                soundState = 0;
            }
            break;

        case 2:
            // While the key is held, scrolls at most once per totalTime value; a release always
            // scrolls.
            if (pressed && lastKeyTime >= HG.totalTime)
                break;
            active.scroll(-7);
            lastKeyTime = HG.totalTime;
            break;

        case 5:
            if (!pressed || lastKeyTime < HG.totalTime)
            {
                active.scroll(7);
                lastKeyTime = HG.totalTime;
            }
            break;
        }
    }
}
