/*
 * A short-lived map object that plays a sprite animation at a fixed cell and then removes itself.
 * update maps elapsed time to a frame, and render draws that frame centred on the given point,
 * rising for type 4.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Pickup implements Updatable, MapObject
{

    private final Point3 position;
    private int spriteId;
    private final int startTick;
    private final int duration;
    private final int type;
    private int progress = 0;


    public Pickup(Point3 start)
    {
        this(start, 236, 400, 0);
    }


    public Pickup(Point3 start, int spriteId, int duration, int type)
    {
        this.startTick = HG.gameTime;
        this.position = new Point3(start);
        this.spriteId = spriteId;
        this.duration = duration;
        this.type = type;
    }


    public final void render(Graphics g, int x, int y, Point3 offset)
    {

        if (type == 4) {
            // Type 4 rises by up to 40 pixels over its life, e.g. 20 pixels halfway through.
            y -= (HG.gameTime - startTick) * 40 / duration;
        }

        SpriteDraw.drawSprite(g, x - 24, y - 20, spriteId, progress, 3);
    }


    public final boolean isAt(Point3 tile) {
        return position.equals(tile);
    }


    public final Point3 getPosition()
    {
        return position;
    }


    public final int getType()
    {
        return type;
    }


    public final void update()
    {
        int elapsed = HG.gameTime - startTick;

        if (elapsed < duration)
        {
            // The frame scales linearly, e.g. 8 frames over duration 400 with elapsed 100 gives
            // frame 2.
            progress = SpriteDraw.spriteFrames(spriteId, 2) * elapsed / duration;


            if (spriteId == 199 && elapsed > duration / 2) {
                spriteId = 225;
            }

        } else {
            // Once elapsed reaches duration, removal is queued and the frame is no longer updated.
            HG.levelList.queueRemove(this);
        }
    }
}
