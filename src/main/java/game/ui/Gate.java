/*
 * Lever subtype that opens when a Sentry with the matching sprite is at its cell. update links
 * such a Sentry, blinks for 400 ms, then sets mode 1, hides its sprite and removes the Sentry.
 * Once open, getOrder returns 0 for every layer. save and load keep only the mode and a frame
 * marker.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.HG;

public final class Gate extends Lever {
  public int variant = 0;
  private Sentry linked = null;

  public Gate(Point3 pos, int sprite) {
    super(pos, sprite);
    // Sprites other than 161 and 165 keep variant 0.
    if (sprite == 161) {
      this.variant = 1;
    } else if (sprite == 165) {
      this.variant = 0;
    }

    this.frame = 0;
  }

  public final int getOrder(Layer other) {
    if (this.mode == 1 && this.toggleTime == 0) {
      return 0;
    } else if (other instanceof Monster2) {
      boolean firstGroup = ((Monster2) other).isFirstGroup();
      if (firstGroup && this.variant == 0) {
        return 0;
      } else {
        // Returns 0 for a first-group Monster2 when the variant is 0, or for a non-first-group one
        // when the variant is 1, and 1 otherwise.
        return firstGroup || this.variant != 1 ? 1 : 0;
      }
    } else if (other instanceof Sentry) {
      Sentry sentry = (Sentry) other;
      if (sentry.sprite == 197 && this.variant == 0 || sentry.sprite == 198 && this.variant == 1) {
        return 0;
      } else {
        return 1;
      }
    } else {
      return other instanceof Blocker ? 1 : 1;
    }
  }

  public final void update() {
    if (this.mode != 0) {
      return;
    } else {
      if (this.sprite != -1) {
        this.frame = HG.gameTime / 100 % Util.imageInfo(this.sprite, 2);
      }

      if (this.toggleTime == 0) {
        int index = HG.levelList.indexOfItem(this.cell);
        int count = HG.levelList.sortedItems.size();

        // Items at one cell are contiguous in sortedItems, so the scan starts at the cell's first
        // item and returns at the first item found elsewhere; a later matching Sentry replaces an
        // earlier link.
        while (index < count) {
          Layer layer;
          if (!(layer = (Layer) HG.levelList.sortedItems.elementAt(index)).getPos().equals(this.cell)) {
            return;
          }

          if (layer instanceof Sentry) {
            Sentry sentry;
            int sentrySprite = (sentry = (Sentry) layer).sprite;
            if (this.variant == 0 && sentrySprite == 197 || this.variant == 1 && sentrySprite == 198) {
              this.toggleTime = HG.gameTime;
              this.linked = sentry;
              this.linked.clearPending();
              this.linked.phase = 1;
            }
          }

          ++index;
        }

      } else {
        int elapsed;
        if ((elapsed = HG.gameTime - this.toggleTime) >= 400) {
          this.toggleTime = 0;
          this.mode = 1;
          this.sprite = -1;
          this.linked.removeFromWorld();
        } else {
          // blink while opening
          if (elapsed / 100 % 2 == 0) {
            this.sprite = -1;
          } else {
            this.sprite = this.variant == 1 ? 161 : 165;
          }

        }
      }
    }
  }

  public final void save(DataOutputStream out) throws IOException {
    out.writeByte(this.mode);
    // The live frame is overwritten too: 63 marks an open gate and 0 a closed one. toggleTime is
    // not written, so a gate saved while blinking reloads closed.
    if (this.mode == 1) {
      this.frame = 63;
    } else if (this.mode == 0) {
      this.frame = 0;
    }

    out.writeByte(this.frame);
  }

  public final void load(DataInputStream in) throws IOException {
    this.mode = in.readByte();
    this.frame = in.readByte();
    if (this.frame == 63) {
      this.sprite = -1;
      this.frame = 0;
    }

  }
}
