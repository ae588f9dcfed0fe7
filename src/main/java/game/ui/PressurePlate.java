/*
 * Watches a stack of tiles rising from origin, is triggered when entities of enough weight stand
 * on them, and fires when those tiles stop qualifying. Firing clears flags on its cell and
 * refreshes the tiles and block flags around it. A shaking crumble animation then plays, after
 * which the plate removes itself.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class PressurePlate extends Blocker implements Updatable {

    private int threshold = 1;
    private boolean triggered = false;
    private int cooldownEnd = 0;
    private Position origin;

    public PressurePlate(Position p, int sprite) {
        super(p.floor, p.row, p.col, sprite);
        origin = new Position(p);
        origin.set(1, 0, 0);
        mode = 1;
        weight = 0;
    }

    private void fire() {
        // Besides this cell, block flags are refreshed one floor and one row lower, with guards
        // keeping those indices from going negative.
        HG.levelList.clearFlags(pos, (short) -128);
        HG.levelList.updateTileAt(pos);
        HG.levelList.updateTileAt(origin);
        HudRenderer.updateBlockFlag(pos.floor, pos.row, pos.col);
        if (pos.floor > 0) {
            HudRenderer.updateBlockFlag(pos.floor - 1, pos.row, pos.col);
        }
        if (pos.row > 0) {
            HudRenderer.updateBlockFlag(pos.floor, pos.row - 1, pos.col);
        }
        if (pos.floor > 0 && pos.row > 0) {
            HudRenderer.updateBlockFlag(pos.floor - 1, pos.row - 1, pos.col);
        }
        HudRenderer.updateBlockFlag(origin.floor, origin.row, origin.col);
        mode = 0;
    }

    public final void update() {
        int w = 0;
        // Walks floors up from origin.floor while the tile's low seven bits are zero and bit 0x80
        // is set; before triggering it sums the weights of entities there, afterwards it only
        // counts such tiles.
        for (int k = origin.floor; k < HG.levelList.layerCount && (HG.levelList.tiles[k][origin.row][origin.col] & 0x7f) == 0 && (HG.levelList.tiles[k][origin.row][origin.col] & 0x80) != 0; k++) {
            if (triggered) {
                w++;
            } else {
                for (int i = HG.levelList.entities.size() - 1; i >= 0; i--) {
                    Actor e = (Actor) HG.levelList.entities.elementAt(i);
                    if (e.pos.matches(k, origin.row, origin.col)) {
                        w += e.weight;
                    }
                }
            }
        }
        if (!triggered) {
            // With threshold 1, a single entity of weight 1 on a qualifying tile triggers the
            // plate.
            if (w >= threshold) {
                triggered = true;
            }
        } else if (cooldownEnd == 0 && w == 0) {
            if (SpriteDraw.isUnlocked(13)) {
                Encounter.checkTrigger(pos, 13);
            }
            cooldownEnd = HG.gameTime + 200;
            fire();
        } else if (cooldownEnd != 0 && HG.gameTime - cooldownEnd > 500) {
            HG.levelList.queueRemove(this);
            HG.levelList.clearFlags(pos, (short) -129);
            spriteId = -1;
        }
    }

    public final void render(Graphics g, int sx, int sy, Position cam) {
        if (cooldownEnd == 0) {
            return;
        }
        // Each offset lies in -1..1 for non-negative gameTime.
        int shakeX = (HG.gameTime * 79) % 3 - 1;
        int shakeY = (HG.gameTime * 51) % 3 - 1;
        if (cooldownEnd > HG.gameTime) {
            SpriteDraw.drawSprite(g, sx + shakeX, sy + shakeY, spriteId, 0, 40);
            return;
        }
        int elapsed = HG.gameTime - cooldownEnd;
        if (elapsed >= 500) {
            return;
        }
        // Plays the sprite over 500 ticks; 250 ticks with 6 frames gives frame 3.
        int i = (elapsed * SpriteDraw.frameCountOf(spriteId, 2)) / 500;
        SpriteDraw.drawSprite(g, sx + shakeX, sy + shakeY, spriteId, i, 40);
    }

    public final void writeState(DataOutputStream out) throws IOException {
        out.writeBoolean(triggered);
    }

    public final void readState(DataInputStream in) throws IOException {
        // A null stream applies the fired tiles and flags without reading anything.
        if (in == null) {
            fire();
        } else {
            triggered = in.readBoolean();
        }
    }
}
