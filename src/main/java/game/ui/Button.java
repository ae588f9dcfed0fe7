/*
 * Menu entry that shows a formatted label and, when enabled and selected, passes its stored row
 * and column to HG.handleCommand. paint draws a focus frame first, then picks one of three text
 * styles from the enabled and focus state. It hands the label to the screen's drawLabel after
 * drawText narrows the shared Menu item area.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Button extends Item {
  public String label;
  private int row;
  public int column;
  protected int baseColor;
  protected int dimColor;
  protected int activeStyle;
  protected int selectedColor;
  protected int highlightColor;

  public Button() {
    this.baseColor = Util.color(15);
    this.dimColor = Util.color(16);
    this.activeStyle = 2;
    this.selectedColor = Util.color(19);
    this.highlightColor = Util.color(20);
    this.focusable = true;
  }

  /**
   * The tag is ignored; the chain ends with row -1 and column 0.
   */
  public Button(int textId, byte tag) {
    this(textId);
  }

  private Button(int textId) {
    this(textId, -1, 0);
  }

  public Button(int textId, int row, int column) {
    this(Util.text(textId), row, column);
  }

  public Button(String text, int row, int column) {
    this();
    this.setLabel(text);
    this.setCell(row, column);
  }

  public final void setLabel(String text) {
    this.label = Util.formatText(text);
  }

  public final void setCell(int row, int column) {
    this.row = row;
    this.column = column;
  }

  /**
   * Height is the larger of the image 5 and font 3 heights plus another image 5 height, e.g. 12
   * and 14 give 14 + 12 = 26.
   */
  public void measure() {
    this.height = Math.max(Util.imageHeight(5), Util.fontHeight(3)) + Util.imageHeight(5);
  }

  public boolean onSelect() {
    if (super.enabled) {
      HG.handleCommand(this.row, this.column);
      return true;
    } else {
      return false;
    }
  }

  public void paint(Graphics g) {
    this.paintFocus(g);
    this.paintStyled(g);
  }

  public final void paintFocus(Graphics g) {
    if (this.isFocused() && HG.currentScene() == this.screen) {
      int marginX = Util.imageWidth(5);
      int marginY = Util.imageHeight(5);
      Util.drawFrame(g, Menu.itemX + marginX, Menu.itemY + marginY, Menu.itemWidth - (marginX << 1), Menu.itemHeight - (marginY << 1), 5);
    }
  }

  public final void paintStyled(Graphics g) {
    int style;
    int textColor;
    int outlineColor;
    // Disabled wins over focus, so a focused but disabled button draws style 0 with no outline.
    if (!super.enabled) {
      style = 0;
      textColor = Util.color(15);
      outlineColor = 0;
    } else if (this.isFocused() && HG.currentScene() == this.screen) {
      style = this.activeStyle;
      textColor = this.selectedColor;
      outlineColor = this.highlightColor;
    } else {
      style = 1;
      textColor = this.baseColor;
      outlineColor = this.dimColor;
    }

    this.drawText(g, style, textColor, outlineColor);
  }

  protected void drawText(Graphics g, int style, int textColor, int outlineColor) {
    int margin = Util.imageWidth(5);
    // The shrink by the image 5 width on each side stays in Menu's static fields after this call,
    // for anything that reads them later.
    Menu.itemX += margin;
    Menu.itemWidth -= margin << 1;
    this.screen.drawLabel(g, this.label, 3, 3, style, textColor, outlineColor, this.isFocused());
  }
}
