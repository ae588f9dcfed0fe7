/*
 * Draws a looping animated marker. Once animating is set, it plays a 200-unit run of image 225
 * that rises, then removes the marker from HG.levelList.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class MarkerSprite extends Blocker {

    // Animation phase derived from position so neighbours desync.
    private int seed;
    boolean animating = false;
    int animStart = 0;

    public MarkerSprite(int x, int y, int z, int imageId) {
        super(x, y, z, imageId);
        layer = 3;
        // With non-negative coordinates the seed falls in 0 to frameCount-1 and shifts where the
        // idle loop starts.
        seed = (x + y + z) % SpriteDraw.frameCount(imageId, 2);
    }

    public final void paint(Graphics graphics, int x, int y, Position position) {
        int frame = 0;
        int lift = 12;
        int offset;
        if (animating) {
            imageId = 225;
            int elapsed;
            // The marker removes itself once its run ends and draws nothing on that call.
            if ((elapsed = HG.gameTime - animStart) >= 200) {
                HG.levelList.remove(this);
                return;
            }
            int frames = SpriteDraw.frameCount(imageId, 2);
            offset = elapsed * frames / 200;
            // The lift grows from 12 by up to 60/frames. With 4 frames at elapsed 100 it is 12 +
            // 6000/200/4 = 19.
            lift = 12 + (elapsed * 60 / 200 / frames);
        } else {
            int frames = SpriteDraw.frameCount(imageId, 2);
            // The idle loop advances one frame every 100 units of HG.gameTime.
            offset = (seed + HG.gameTime / 100) % frames;
        }
        SpriteDraw.drawSprite(graphics, x - 24, y - lift, imageId, offset, 33);
    }

    public final int getType() {
        return 4;
    }
}
