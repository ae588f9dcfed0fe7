/*
 * Animates a corpse on a cell that fades in, loops, and when removed fades out before deleting
 * itself. update looks for a Monster2 sharing its cell and, on finding one, becomes that monster's
 * effect, adds the monster to the level's entities, queues itself for removal and opens a
 * PlayScreen on it. From then on the corpse copies the monster's position and offsets each frame
 * until the monster is defeated. render advances the phases as time passes, and writeState and
 * readState keep the attachment through the monster's spawn position.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Corpse extends Mover {

    /**
     * 0 fades in, 1 loops, 2 fades out, 3 finished.
     */
    private int phase = 0;  // animation phase
    private int phaseStart = 0;
    private Monster2 carriedItem = null;

    public Corpse(Position pos) {
        super(pos, 235);
        phaseStart = HG.gameTime;
        mode = 0;
        weight = 0;
    }

    /**
     * The fade-out starts only once, so a repeat call does not restart its timer; the final
     * cleanup happens in render when the fade ends.
     */
    public final void removeFromWorld() {
        if (phase != 2 && phase != 3) {
            phase = 2;
            phaseStart = HG.gameTime;
        }
        if (HG.levelList.entities.contains(this)) {
            HG.levelList.entities.removeElement(this);
        }
    }

    public final boolean isFinished() {
        if (phase == 3) {
            return true;
        }
        return false;
    }

    public final void render(Graphics g, int sx, int sy, Position cam) {
        int x = sx;
        int y = sy;
        if (carriedItem != null) {
            pos.copyFrom(carriedItem.pos);
            lift = carriedItem.lift;
            slideY = carriedItem.slideY;
            slideX = carriedItem.slideX;
        }
        // Each column is 48 pixels, each row 40 and each floor 20; a corpse two columns left of
        // the camera is drawn 96 pixels further left.
        if (!pos.equals(cam)) {
            x += -(cam.col - pos.col) * 48;
            y += (-(cam.row - pos.row) * 40) + (cam.floor - pos.floor) * 20;
        }
        int z = 0;
        int i = spriteId;
        switch (phase) {
            case 0:
                int n2 = HG.gameTime - phaseStart;
                if (n2 < 500) {
                    // Plays sprite 234 forward over 500 ticks; since n2 stays below 500 the frame
                    // index stays below the frame count.
                    z = (n2 * SpriteDraw.frameCountOf(234, 2)) / 500;
                    i = 234;
                    break;
                } else {
                    phase = 1;
                    break;
                }
            case 1:
                int n = SpriteDraw.frameCountOf(i, 2);
                if (n > 0) {
                    z = (HG.gameTime / 100) % n;
                    break;
                }
                break;
            case 2:
                // Plays sprite 234 backward; dividing by 501 keeps i2 = 500 below the frame count,
                // e.g. 500 * 6 / 501 = 5 with six frames.
                int i2 = 500 - (HG.gameTime - phaseStart);
                if (i2 >= 0) {
                    z = (i2 * SpriteDraw.frameCountOf(234, 2)) / 501;
                    i = 234;
                    break;
                } else {
                    // When the fade-out ends, the cell is refreshed, the corpse is queued for
                    // removal and any carried monster leaves the entities and has its effect
                    // cleared.
                    phase = 3;
                    HG.levelList.refreshCell(pos, this);
                    HG.levelList.queueRemove(this);
                    if (carriedItem != null) {
                        HG.levelList.entities.removeElement(carriedItem);
                        carriedItem.clearEffect();
                        carriedItem = null;
                        return;
                    }
                    return;
                }
            case 3:
                return;
        }
        SpriteDraw.drawSprite(g, (x - slideX) - 24, (y - slideY) + lift, i, z, 33);
    }

    public final int getPriority() {
        return 1;
    }

    public final void update() {
        if (carriedItem == null) {
            if (phase != 3 && phase != 2) {
                super.update();
                // The scan stops at the first item on another cell, so it relies on items at this
                // position sitting together from indexOfItem onward.
                int i = HG.levelList.indexOfItem(pos);
                while (i < HG.levelList.sortedItems.size()) {
                    Layer item = (Layer) HG.levelList.sortedItems.elementAt(i);
                    if (!pos.equals(item.getPos())) {
                        return;
                    }
                    // Only the first Monster2 met on the cell is taken.
                    if (item instanceof Monster2) {
                        carriedItem = (Monster2) item;
                        carriedItem.setEffect(this);
                        HG.levelList.entities.addElement(carriedItem);
                        HG.levelList.queueRemove(this);
                        HG.view = new PlayScreen(carriedItem, HG.view);
                        HG.levelCursor = HG.levelList.entities.indexOf(carriedItem);
                        return;
                    }
                    i++;
                }
            }
            return;
        } else if (carriedItem.isDefeated()) {
            removeFromWorld();
            return;
        } else {
            pos.copyFrom(carriedItem.pos);
            slideX = carriedItem.slideX;
            slideY = carriedItem.slideY;
            lift = carriedItem.lift;
        }
    }

    public final boolean blocksMovement() {
        return false;
    }

    public final void writeState(DataOutputStream out) throws IOException {
        boolean has = carriedItem != null;
        out.writeBoolean(has);
        if (has) {
            // The carried monster is saved as three bytes: floor, row and column of its spawn
            // position.
            Position sp = ((Blocker) carriedItem).spawnPos;
            out.writeByte(sp.floor);
            out.writeByte(sp.row);
            out.writeByte(sp.col);
        }
    }

    public final void readState(DataInputStream in) throws IOException {
        if (in.readBoolean()) {
            byte a = in.readByte();
            byte b = in.readByte();
            byte c = in.readByte();
            // The scan runs from the end without stopping, so among several matches the lowest
            // index wins; Catalog.entries is searched the same way only when sortedItems gives
            // none.
            int i = HG.levelList.sortedItems.size() - 1;
            while (i >= 0) {
                Layer item = (Layer) HG.levelList.sortedItems.elementAt(i);
                if (item instanceof Monster2 && ((Blocker) item).spawnPos.matches(a, b, c)) {
                    carriedItem = (Monster2) item;
                }
                i--;
            }
            if (carriedItem == null) {
                for (int i2 = Catalog.entries.size() - 1; i2 >= 0; i2--) {
                    Layer item2 = (Layer) Catalog.entries.elementAt(i2);
                    if (item2 instanceof Monster2 && ((Blocker) item2).spawnPos.matches(a, b, c)) {
                        carriedItem = (Monster2) item2;
                    }
                }
            }
        }
        // A found monster is reattached as at pickup; otherwise the corpse is queued back into the
        // level on its own.
        if (carriedItem != null) {
            carriedItem.setEffect(this);
            HG.levelList.queueRemove(this);
            HG.levelList.entities.addElement(carriedItem);
            return;
        }
        HG.levelList.queueAdd(this);
    }
}
