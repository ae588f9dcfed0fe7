/*
 * Implements a menu control that ties one global bit to a value. In mode 0, apply toggles the bit
 * between 0 and value. In any other mode it sets the bit to value and clears the bits of every
 * other switch in the same group that has the same mode, which works like radio buttons. paint
 * draws the on or off frame of sprite 17 and advances the shared Layout cursor.
 */
package game.board;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Switch extends Control {

   private byte bitIndex;
   private byte mode;
   private byte value;

   public Switch(int winId, byte bitIndex, byte mode, byte value) {
      super(winId, (byte) 0);
      this.bitIndex = bitIndex;
      this.mode = mode;
      this.value = value;
   }

   private boolean isSet() {
      // A switch counts as set only when the bit equals its own value, so switches sharing a bit
      // with different values act as separate choices.
      if (HG.getBit(this.bitIndex) == this.value)
         return true;
      else
         return false;
   }

   public final boolean apply() {
      if (this.mode == 0)
         HG.setBit(this.bitIndex, this.isSet() ? 0 : this.value);
      else if (!this.isSet()) {
         HG.setBit(this.bitIndex, this.value);
         int ctrlCount = group.count;
         while (--ctrlCount >= 0) {
            Object ctrl = group.controlAt(ctrlCount);
            if (ctrl instanceof Switch) {
               Switch sw = (Switch) ctrl;
               // Switches sharing this bit index are skipped, so clearing the others never undoes
               // the value just set.
               if ((sw.mode == this.mode) && (sw.bitIndex != this.bitIndex))
                  HG.setBit(sw.bitIndex, 0);
            }
         }
      }
      return true;
   }

   public final void paint(Graphics g) {
      int iSpriteWidth = Utils.spriteWidth(17);
      drawBase(g);
      Utils.drawFrame(g, Layout.cursorX + 5 + iSpriteWidth / 2, Layout.cursorY,
            17, this.isSet() ? 1 : 0, 3);
      // The cursor advances by one sprite width plus 5 px, while remaining shrinks by twice that
      // amount.
      Layout.cursorX += iSpriteWidth + 5;
      Layout.remaining -= 2 * (iSpriteWidth + 5);
      drawOverlay(g);
   }

}
