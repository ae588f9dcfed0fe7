/*
 * A figure that fires when started. onStart works only while the pig is active, not moving and
 * idle: it plays a sound if one is available, vibrates, and sets state 1 with a 200 ms deadline in
 * stateEnd. tick suspends normal MovingFigure movement, queues a BulletWeapon at the pig's cell
 * and facing once that deadline passes, then returns to idle after a further 300 ms in state 2.
 * draw reads the same state and stateEnd to play a 400 ms shot animation across both phases;
 * otherwise it picks idle, walking or reversed walking frames from the movement fields.
 */
package hg.game.objects;

import hg.game.Game;
import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Position;
import hg.sound.Sound;
import hg.util.Device;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class WarPig extends MovingFigure {
    // 0 = idle, 1 = charging a shot, 2 = recovering after the shot
    private int state = 0;
    /**
     * GameData.time at which the current state ends: 200 ms after the start for charging and 300
     * ms after the shot for recovery.
     */
    private int stateEnd = 0;
    /**
     * Base sprite for each facing index. The next sprite (+1) is used for the walk animation and
     * the one after it (+2) for the shot animation. Indexes 0 and 4 hold the same value.
     */
    final private static int[] frames;

    public WarPig(int x2, int y2, int z2) {
        super(x2, y2, z2, 46);
        canTurnBack = true;
    }

    public final void removeFromMap() {
        Game.triggerChase(this.position, 76, this);
    }

    /**
     * Only a non-movable Enemy makes Game.updateFigure run for this pig; movable enemies and all
     * other objects are ignored.
     */
    public final void onTouch(MapObject mapObject) {
        if (mapObject instanceof Enemy) {
            if (((Enemy) mapObject).isMovable()) {
                return;
            }
            Game.updateFigure(this);
        }
    }

    /**
     * Each guard returns silently, so calls made while the pig is moving, charging or recovering
     * start no second shot.
     */
    public final void onStart() {
        if (!this.active) {
            return;
        }
        if (this.moveState != 0) {
            return;
        }
        if (this.state != 0) {
            return;
        }
        if (Sound.isAvailable(26))
            SoundHandler.playSoundNear(this.position, 26);
        Device.vibrate2(200);
        this.state = 1;
        this.stateEnd = GameData.time + 200;
    }

    /**
     * super.tick runs only while idle, so the pig does not move during the whole 500 ms shot
     * cycle.
     */
    public final void tick() {
        if (this.state == 0) {
            super.tick();
            return;
        }
        if (this.state == 2) {
            if (this.stateEnd < GameData.time) {
                this.state = 0;
                return;
            }
        } else if (GameData.time > this.stateEnd) {
            BulletWeapon bulletWeapon = new BulletWeapon(this.position.layer, this.position.row, this.position.column, this.facing, 0, this);
            GameData.map.addPending(bulletWeapon);
            // 200 ms of charging plus 300 ms of recovery makes the 500 ms total that draw uses to
            // measure elapsed time.
            this.state = 2;
            this.stateEnd = GameData.time + 300;
        }
    }

    public final void draw(Graphics graphics, int x2, int y2, Position mapPosition) {
        if (this.halted) {
            // While halted the figure blinks in 200 ms steps until cooldownEnd. With 100 ms left the
            // quotient is 0 and it is hidden; with 300 ms left it is 1 and it is drawn.
            if (GameData.time > GameData.cooldownEnd) {
                this.halted = false;
            } else if ((GameData.cooldownEnd - GameData.time) / 200 % 2 == 0) {
                return;
            }
        }

        // Shifts the draw point to the pig's own cell: 72 px per column, 60 px per row, and 30 px
        // up for each layer above mapPosition. Example: one column right and one row down gives x2
        // + 72, y2 + 60.
        if (!this.position.equals(mapPosition)) {
            x2 += (-(mapPosition.column - this.position.column) * 72);
            y2 += (-(mapPosition.row - this.position.row) * 60 + (mapPosition.layer - this.position.layer) * 30);
        }

        // The clip fields are cleared first, so the graphics clip is restored below only when
        // setClipForView set a width for this frame.
        this.clipX = this.clipWidth = this.clipY = (this.clipHeight = 0);
        if (this.moveState != 0 && this.moveState != 7 && this.moveState != 8) {
            this.setClipForView(graphics, mapPosition, x2, y2);
        }

        if (this.state != 0) {
            int sprite = frames[this.facing] + 2;
            int frame = 0;
            int elapsed;
            // elapsed counts from the start of the charge across both phases. Example: 100 ms into
            // recovery stateEnd - time is 200, so elapsed = 500 - 200 = 300.
            if (this.state == 1) {
                elapsed = 200 - (this.stateEnd - GameData.time);
            } else {
                elapsed = 500 - (this.stateEnd - GameData.time);
            }

            // Spreads the shot animation over 400 ms. With 8 frames and elapsed 300 the frame is
            // 300 * 8 / 400 = 6. In the last 100 ms of recovery the base sprite is shown at frame
            // 0.
            if (elapsed < 400) {
                frame = elapsed * Gfx.getInfo(sprite, 2) / 400;
            } else {
                sprite = frames[this.facing];
            }

            int drawX = x2 - 36 - this.offsetX;
            int drawY = y2 - this.offsetY + this.offsetZ;
            this.drawHint(graphics, drawX, drawY);
            Gfx.drawFrame(graphics, drawX, drawY, sprite, frame, 33);
            if (this.clipWidth > 0)
                graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);

            return;
        }


        int sprite = frames[this.facing];
        int frame = 0;
        // Just after a move while standing is 1, the walk animation runs backwards. Example: with
        // 4 frames and time 1200, 1200 / 100 % 4 = 0, so the frame is 4 - 0 - 1 = 3.
        if (this.standing == 1 && GameData.time - this.moveStart < this.moveDuration + HG.frameTime) {
            sprite += 1;
            int count = Gfx.getInfo(sprite, 2);
            frame = count - GameData.time / 100 % count - 1;
        } else if (this.moveState != 0) {
            // For moveState 9 the base sprite stays at frame 0.
            if (this.moveState != 9) {
                sprite += 1;
                frame = GameData.time / 100 % Gfx.getInfo(sprite, 2);
            }
        } else {
            // Idle cycles the base sprite's frames, one every 100 ms.
            frame = GameData.time / 100 % Gfx.getInfo(sprite, 2);
        }


        int yShift = 0;
        // moveState 7 draws the sprite 12 px higher; the hint and the marker are not shifted.
        if (this.moveState == 7)
            yShift = yShift - 12;


        int drawX = x2 - 36 - this.offsetX;
        int drawY = y2 - this.offsetY + this.offsetZ;
        this.drawHint(graphics, drawX, drawY);
        Gfx.drawFrame(graphics, drawX, drawY + yShift, sprite, frame, 33);
        if (this.clipWidth > 0)
            graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        // The marker is drawn only on this normal path, not during the shot animation.
        this.drawMarker(graphics, x2, y2);
    }

    /**
     * state and stateEnd are not written, so the stream layout matches MovingFigure's.
     */
    public final void save(DataOutputStream stream) throws IOException {
        super.save(stream);
    }

    public final void load(DataInputStream stream) throws IOException {
        super.load(stream);
    }

    static {
        frames = new int[]{43, 49, 46, 40, 43};
    }
}
