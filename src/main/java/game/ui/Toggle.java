/*
 * Two-position switch that flips when something comes near, showing frame 1 for 100 ms; states 1
 * and 3 are the transitions toward states 2 and 0. onNear starts or reverses a transition, paint
 * completes it once 100 ms have passed, and save folds a transition into its end state.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Toggle extends Blocker {
  public int state = 0;
  private int stateTime = 0;
  private int frame = 0;

  public Toggle(Point3 pos, int sprite) {
    super(pos.level, pos.row, pos.column, sprite);
  }

  public final void refresh() {
    HG.levelList.clearFlags(this.cell, (short) -1793);
    HG.levelList.addFlags(this.cell, (short) 1792);
  }

  public final void onNear(Layer other) {
    // A GridMover that cannot interact leaves the switch as it is.
    if (other instanceof GridMover && !((GridMover) other).canInteract) {
      return;
    }

    switch (this.state) {
      case 0:
        this.stateTime = HG.gameTime;
        this.state = 1;
        this.frame = 1;
        return;
      case 1: {
        // reverse mid-way, keeping the elapsed part of the 100 ms animation
        int remaining = 100 - (HG.gameTime - this.stateTime);
        // E.g. 30 ms into a transition leaves 70, so the reverse is backdated 70 ms and ends after
        // 30 more.
        this.stateTime = HG.gameTime - remaining;
        this.state = 3;
        break;
      }
      case 2:
        this.stateTime = HG.gameTime;
        this.state = 3;
        this.frame = 1;
        return;
      case 3: {
        int remaining = 100 - (HG.gameTime - this.stateTime);
        this.stateTime = HG.gameTime - remaining;
        this.state = 1;
        return;
      }
      default:
        break;
    }

  }

  public final void paint(Graphics g, int x, int y, Point3 viewPos) {
    // Transitions finish only here, so they advance only while the switch is drawn.
    if ((this.state == 1 || this.state == 3) && HG.gameTime - this.stateTime >= 100) {
      if (this.state == 1) {
        this.frame = 2;
        this.state = 2;
      } else {
        this.frame = 0;
        this.state = 0;
      }
    }

    Util.drawImage(g, x, y, this.sprite, this.frame, 40);
  }

  public final void save(DataOutputStream out) throws IOException {
    // Also changes the live object, so saving mid-transition snaps it to the end state.
    if (this.state == 1) {
      this.state = 2;
      this.frame = 2;
    } else if (this.state == 3) {
      this.state = 0;
      this.frame = 0;
    }

    out.writeByte(this.state);
    out.writeByte(this.frame);
  }

  public final void load(DataInputStream in) throws IOException {
    this.state = in.readByte();
    this.frame = in.readByte();
  }
}
