/*
 * Checks the pause from three sources: the 0 key, the canvas being hidden by another screen, and
 * an event handed straight to the BlackBerry canvas, in the menus and during play. A pause counts
 * only when HG.isPaused and the private state field agree. Texts are read by painting one frame
 * into a recording Graphics, and in play the game time must not advance while paused.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.canvas.BlackBerryCanvas;
import hg.game.GameData;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class PauseTest
{
    /**
     * Both readings must match: paused means isPaused is true and state is 2, running means
     * neither, so a half-finished switch keeps the wait going.
     */
    private static Host.Condition paused(final boolean value)
    {
        return new Host.Condition() {
            public boolean holds() {
                int state = ((Integer) Host.field(HG.class, "state")).intValue();
                return HG.isPaused() == value && (state == 2) == value;
            }
        };
    }

    /** The texts one frame draws (the base Graphics of the host only throws, so this one records). */
    private static Vector texts()
    {
        final Vector texts = new Vector();
        // Only what a frame needs is overridden: drawString records the text, the clip queries
        // report a full 360 by 480 screen, and the rest do nothing.
        HG.paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) { texts.addElement(s); }
            public void setColor(int rgb) { }
            public void setFont(Font font) { }
            public Font getFont() { return Font.getDefaultFont(); }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawRect(int x, int y, int w, int h) { }
            public void setClip(int x, int y, int w, int h) { }
            public void clipRect(int x, int y, int w, int h) { }
            public int getClipX() { return 0; }
            public int getClipY() { return 0; }
            public int getClipWidth() { return 360; }
            public int getClipHeight() { return 480; }
            public void drawImage(Image image, int x, int y, int anchor) { }
            public void drawRegion(Image image, int sx, int sy, int w, int h, int t, int x, int y, int anchor) { }
        });
        return texts;
    }

    private static void pressToResume()
    {
        // The 0 key that pauses also resumes.
        Host.press("KEY_NUM0");
        Host.waitFor("the game to resume", paused(false), 3000);
    }

    @Test
    public void theZeroKeyHidingAndTheGlobalEventPauseInMenusAndInPlay() throws Exception
    {
        UserSteps.startWithSoundOn();
        Host.press("KEY_NUM0");
        Host.waitFor("the pause in the menu", paused(true), 3000);
        Vector texts = texts();
        assertTrue(texts.toString(), texts.contains("Paused"));
        assertTrue(texts.toString(), texts.contains("To resume, press 0"));
        pressToResume();
        Host.waitFor("the main menu again", UserSteps.menuShown(10), 3000);

        // Another screen hides the canvas; showing it again leaves the game paused.
        Display display = Display.getDisplay(HG.instance);
        final Displayable canvas = display.getCurrent();
        // Putting a Form in front of the canvas hides it, which is expected to pause the game
        // through hideNotify.
        display.setCurrent(new Form("call"));
        Host.waitFor("the pause on hideNotify", paused(true), 3000);
        // Showing the canvas again must not resume; the game stays paused until 0 is pressed.
        display.setCurrent(canvas);
        Host.waitFor("the canvas", new Host.Condition() { public boolean holds() { return canvas.isShown(); } }, 3000);
        assertTrue(HG.isPaused());
        pressToResume();

        ((BlackBerryCanvas) canvas).eventOccurred(5961289116197897667L, 0, 0, null, null);
        Host.waitFor("the pause on the global event", paused(true), 3000);
        pressToResume();

        UserSteps.openLevelSelect();
        UserSteps.playLevel(0);
        Host.press("KEY_NUM0");
        Host.waitFor("the pause in play", paused(true), 3000);
        // The level time is sampled, then left for 300 ms; an unchanged value shows that time does
        // not advance while paused.
        int time = GameData.time;
        Host.sleep(300);
        assertEquals("the level stands still", time, GameData.time);
        pressToResume();
        // Game state 0 after resuming is taken as the level running again.
        Host.waitFor("the level to go on", UserSteps.gameState(0), 3000);
    }
}
