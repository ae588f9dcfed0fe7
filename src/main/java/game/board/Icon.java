/*
 * Draws one sprite frame in a position relative to its owner and the shared Layout. Flags choose
 * the horizontal anchor (bit 8 for the right edge, bit 1 for the centre, otherwise the left edge).
 * They also choose the vertical offset (0x20 for the full Layout height, 2 for half of it), and
 * they are passed on to drawFrame.
 */
package game.board;

import javax.microedition.lcdui.Graphics;

public final class Icon extends Drawable {

   private int spriteId, variant;
   private byte flags;

   public Icon() {}

   public Icon(int spriteId, int variant, int flags) {
      this.spriteId = spriteId;
      this.variant = variant;
      this.flags = (byte) flags;
   }

   public final void loadImage() {
      this.image = Utils.getImage(this.spriteId, this.variant);
   }

   public final void paint(Graphics g) {
      int x, y;
      y = Layout.top;
      if ((flags & 8) != 0)
         x = owner.right;
      else if ((flags & 1) != 0)
         x = owner.x + owner.width / 2;
      else
         x = owner.x;
      if ((flags & 0x20) != 0)
         y += Layout.height;
      else if ((flags & 2) != 0)
         y += Layout.height / 2;
      Utils.drawFrame(g, x, y, this.spriteId, this.variant, flags);
   }
}
