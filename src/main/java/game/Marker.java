package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Animated marker token. Once activated it plays a short animation
 * and then removes itself from the world.
 */
public final class Marker extends Token
{
    /**
     * Starts each marker at a different frame, so markers next to each other do not animate in
     * step.
     */
    private int phaseSeed; // for the idling animation
    
    boolean active = false;
    int spawnTick = 0;

    public Marker(int x, int y, int z, int image)
    {
        super(x, y, z, image);
        kind = 3;
        // The constructor only records the source's values. It stores them under different names:
        // getZ becomes targetX, getShiftX becomes targetY, and getShiftY becomes targetHeight.
        phaseSeed = (x + y + z) % Resources.getImageInfo(image, 2);
    }

    /** Draw at the screen coordinates */
    public final void draw(Graphics g, int x, int y, Point offset)
    {
        int index = 0,
                lift = 9;
        if (active)
        {
            frame = 225;
            int age = HG.gameTime - spawnTick;
            // After 200 ms of game time the marker removes itself from the world during its own
            // draw and draws nothing more.
            if (age >= 200)
            {
                HG.world.remove(this);
                return;
            }
            final int denomX = Resources.getImageInfo(frame, 2);
            // The frame index runs through every frame of image 225 over 200 ms.
            index = age * denomX / 200;
            // The lift grows by at most 45 divided by the frame count, using integer division.
            lift += age * 45 / 200 / denomX;
        }
        else
        {
            final int denom = Resources.getImageInfo(frame, 2);
            index = (phaseSeed + HG.gameTime / 100) % denom; 
        }
        Resources.drawFrame(g, x - 18, y - lift, frame, index, Graphics.BOTTOM
                | Graphics.HCENTER);
    }

    public final int getLayer()
    {
        return 4;
    }
}
