/*
 * Lays out and paints a menu label whose text is wrapped and may carry an icon. layout() puts the
 * icon beside the first text lines when the list leaves more than 40 pixels beside it, or above
 * the text otherwise, and then sets the item height. paint() relies on the lineCount, textWidth
 * and lines that layout() stored, so layout() must run before paint().
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends TextLabel {
 private int iconId;
 private int iconSubId;
 private int textWidth;
 private int minWidth;
 private int lineCount;
 private LabelItem(final int item, final int image, final int frame) {
  super(item, (byte) 0);
  this.iconId = image;
  this.iconSubId = frame;
 }
 public LabelItem(final int item, final int image, final int frame, final int minWidth) {
  this(item, image, frame);
  this.minWidth = minWidth;
 }
 public final void layout() {
  int font = Util.fontHeight(this.font);
  int imgH = 0;
  int imgW = 0;
  if (Util.hasIcon(this.iconId)) {
   imgW = Util.iconWidth(this.iconId, this.iconSubId);
   imgH = Util.iconHeight(this.iconId, this.iconSubId);
   // Indent for the lines that sit beside the icon: the icon width plus a 5-pixel gap, but never
   // less than minWidth.
   this.textWidth = Math.max(imgW + 5, this.minWidth);
   if (this.menu.listWidth - imgW - 5 > 40) {
    // Number of text lines beside the icon. With a 30-pixel icon and a 12-pixel font, 30/12+1
    // gives 3. A lineCount of 0 means the icon is drawn above the text instead.
    this.lineCount = imgH / font + 1;
   } else {
    this.lineCount = 0;
   }
  } else {
   this.textWidth = 0;
   this.lineCount = 0;
  }
  lines = Util.wrapText(this.text, Util.getFont(this.font), this.menu.listWidth, this.lineCount, this.textWidth);
  if (this.lineCount == 0) {
   // Stacked layout: all text lines plus the icon height, plus a 5-pixel gap when an icon exists.
   this.height = lines.length * font + imgH;
   if (Util.hasIcon(this.iconId)) {
    this.height += 5;
   }
  } else {
   // Side-by-side layout: the taller of the text block and the icon.
   this.height = Math.max(lines.length * font, imgH);
  }
 }
 public final void paint(final Graphics g) {
  int font = Util.fontHeight(this.font);
  int imgH = 0;
  if (Util.hasIcon(this.iconId)) {
   imgH = Util.iconHeight(this.iconId, this.iconSubId);
  }
  if (this.lineCount != 0) {
   int x = Menu.itemX;
   int y = Menu.itemY;
   // Centres the shorter column. For lineCount 3, font 12 and imgH 30, the icon moves down
   // (36-30)/2 = 3. A taller icon instead pushes Menu.itemY, so the text moves while the icon
   // keeps the original y.
   if (imgH < lines.length * font) {
    y += (this.lineCount * font - imgH) / 2;
   } else {
    Menu.itemY += (imgH - lines.length * font) / 2;
   }
   // Anchor 20 is TOP|LEFT in the MIDP Graphics constants.
   Util.drawSprite(g, x, y, this.iconId, this.iconSubId, 20);
   // Shifts the shared paint cursor right of the icon for the side lines, and restores it straight
   // after, because Menu.itemX is static state.
   Menu.itemX += this.textWidth;
   this.menu.paintWrappedLines(g, lines, 0, this.lineCount, 1, 4, this.mode, this.lineSpacing, this.indent);
   Menu.itemX -= this.textWidth;
   // Moves the cursor below the side lines so the remaining lines continue underneath.
   Menu.itemY += this.lineCount * font;
  } else if (Util.hasIcon(this.iconId)) {
   // Anchor 17 is HCENTER|TOP, which centres the icon across the item width.
   Util.drawSprite(g, Menu.itemX + Menu.itemWidth / 2, Menu.itemY, this.iconId, this.iconSubId, 17);
   Menu.itemY += imgH + 5;
  }
  // Paints from lineCount to the end. When lineCount is 0, that means every line.
  this.menu.paintWrappedLines(g, lines, this.lineCount, lines.length, 1, 4, this.mode, this.lineSpacing, this.indent);
 }
}
