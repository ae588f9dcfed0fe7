package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * An animated image which is removed after a fixed time.
 * In anchor mode 4 it drifts upwards.
 */
public final class TimedEffect implements Drawable, Occupant {

    private final Coord position;
    private int imageId;
    private final int startTick;
    private final int duration;
    private final int anchorMode;
    private int progress = 0;

    /**
     * Defaults to image 236 for 400 ms with no drift.
     */
    public TimedEffect(final Coord atC) {
        this(atC, 236, 400, 0);
    }

    /**
     * @param atC position
     * @param pImageId image id
     * @param pDuration lifetime
     * @param anchor anchor mode
     */
    public TimedEffect(
            final Coord atC,
            final int pImageId,
            final int pDuration,
            final int anchor) {
        startTick = HG.gameTime; // creation time
        position = new Coord(atC);
        imageId = pImageId;
        duration = pDuration;
        anchorMode = anchor;
    }

    /**
     * @param g graphics
     * @param x - group x-coord
     * @param y - group y-coord
     * @param atC - (x, y) in tiles [unused here]
     */
    public final void draw(
            final Graphics g,
            final int x,
            int y, final Coord atC) {

        switch (anchorMode) {
            case 4:
                // drift upwards
                y -= (HG.gameTime - startTick) * 60 / duration;
                break;

            default:
                // no drift
        }

        // draw an image at this location
        Ui.drawFrame(
                g, x - 36,
                y - 30, imageId, progress, 0x3);
    }

    public final boolean isAt(final Coord destC) {
        return position.equals(destC);
    }

    public final Coord getCoord() {
        return position;
    }

    public final int getAnchorMode() {
        return anchorMode;
    }

    public final void tick() {
        final int t;
        if ((t = HG.gameTime - startTick) < duration) {
            // update anim stage
            progress = Ui.getImageInfo(imageId, 2) *
                    t / duration;

            // switch image at the halfway mark
            if (imageId == 199 && t > duration / 2) {
                imageId = 225;
            }
        } else {
            // remove the object
            HG.map.removeOccupant(this);
        }
    }
}
