/*
 * Draws one fixed frame of its sprite and saves and restores that frame index as a single byte.
 */
package game.board;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteTile extends Actor {

   public int frame;

   public SpriteTile(Position pos, int sprite) {
      super(pos.x, pos.y, pos.z, sprite);
      this.frame = 0;
   }

   public final void paint(Graphics g, int x, int y, Position cameraPos) {
      Utils.drawFrame(g, x, y, this.sprite, this.frame, 40);
   }

   public final void saveState(DataOutputStream dos) throws IOException {
      dos.writeByte(this.frame);
   }

   public final void loadState(DataInputStream dis) throws IOException {
      this.frame = dis.readByte();
   }
}
