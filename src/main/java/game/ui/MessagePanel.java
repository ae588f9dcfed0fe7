/*
 * Queues message panels and shows the head one above the bottom of the screen, using the same
 * geometry in render and hitTest. enqueueMessage builds a one-block ScrollPanel and, for kind 2,
 * sets a bit in flags. On the first render of each head, render shifts the lowest bit out to
 * choose one of two decorations and one set of trigger checks. Keys and touches scroll the head,
 * start its unfinished text widget, dismiss it or clear the whole queue. The style table is static
 * but filled by the constructor, so an instance must exist before any static builder runs.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class MessagePanel {
  private static Vector queue = new Vector();
  private static int[][] styles;
  private static int flags = 0;
  private static boolean busy = false;
  private static int mode = 0;
  private int ticks = 0;
  private int selected = -1;

  public static void clearQueue() {
    queue.removeAllElements();
  }

  public MessagePanel() {
    styles = new int[4][7];
    int[] style;
    (style = styles[0])[0] = 20;
    style[1] = 8;
    style[2] = Util.screenHeight / 2;
    style[3] = 1;
    style[4] = 0;
    style[5] = 0;
    style[6] = 16777215;
    (style = styles[2])[0] = 20;
    style[1] = 8;
    style[2] = Util.screenHeight / 2;
    style[3] = 1;
    style[4] = 0;
    style[5] = 11952141;
    style[6] = 16777215;
    (style = styles[1])[0] = 20;
    style[1] = 8;
    style[2] = Util.screenHeight / 2;
    style[3] = 1;
    style[4] = 0;
    style[5] = 10093318;
    style[6] = 16777215;
    (style = styles[3])[0] = 20;
    style[1] = 8;
    style[2] = Util.screenHeight / 2;
    style[3] = 0;
    style[4] = 0;
    style[5] = 0;
    style[6] = 16777215;
  }

  public static void enqueueMessage(int textId, int kind) {
    HG.widget = null;
    int styleIndex = 0;
    if (kind == 2) {
      // Bits line up with the order in which render starts panels, since render shifts flags once
      // per started panel. With an empty queue the new panel gets bit 0; when the head is already
      // showing, its bit is gone, so a panel at queue index 1 also gets bit 0.
      int bit = 1 << (busy ? queue.size() - 1 : queue.size());
      flags |= bit;
      styleIndex = 1;
    } else if (kind == 1) {
      styleIndex = 2;
    }

    int lineHeight = Util.fontHeight(styles[styleIndex][3]);
    // Fits a quarter of the screen in whole lines, at least two, plus half a line; e.g.
    // screenHeight 320 and lineHeight 20 give 4 * 20 + 10 = 90.
    int panelHeight = Math.max(2, Util.screenHeight / 4 / lineHeight) * lineHeight + lineHeight / 2;
    ScrollPanel panel = new ScrollPanel(Util.screenWidth * 7 / 8, panelHeight);
    // the block keeps its own copy of the style, holding its offset and height
    int[] style = new int[styles[styleIndex].length];
    System.arraycopy(styles[styleIndex], 0, style, 0, styles[styleIndex].length);
    TextBlock block = new TextBlock(Util.text(textId), style, panel.width);
    int blockHeight = block.height;
    // Slots 1 and 2 of the copy are reused for the block's x position in the panel and its height;
    // cursorX then moves to the panel width.
    style[1] = panel.cursorX;
    style[2] = blockHeight;
    panel.blocks.addElement(block);
    panel.blockStyles.addElement(style);
    panel.cursorX = panel.width;
    panel.contentHeight += blockHeight;
    HG.widget = block;
    // A panel never grows past its built height but shrinks to fit short content.
    if (panel.contentHeight < panel.height) {
      panel.height = panel.contentHeight;
    }

    queue.addElement(panel);
  }

  public static ScrollPanel buildTextPanel(String text, int width, int height) {
    HG.widget = null;
    ScrollPanel panel;
    (panel = new ScrollPanel(width, height)).appendText(text, styles[3]);
    if (panel.contentHeight < panel.height) {
      panel.height = panel.contentHeight;
    }

    return panel;
  }

  public static ScrollPanel buildInfoPanel(int textId, int width, int height) {
    HG.widget = null;
    ScrollPanel panel;
    (panel = new ScrollPanel(width, height)).appendText(Util.text(textId), styles[3]);
    // Added lines follow a one-line-high spacer byte; when bestScore is set, text 50 with the
    // margin HG.hintsLeft - HG.bestScore is shown if that margin is positive, otherwise text 51.
    if (HG.bestScore != -1) {
      panel.appendByte(new Byte((byte) Util.fontHeight(styles[3][3])), styles[3]);
      if (HG.hintsLeft > HG.bestScore) {
        panel.appendText(Util.text(50) + " " + (HG.hintsLeft - HG.bestScore), styles[3]);
      } else {
        panel.appendText(Util.text(51), styles[3]);
      }
    }

    if (textId != 5 && HG.levelIndex < 26) {
      panel.appendByte(new Byte((byte) Util.fontHeight(styles[3][3])), styles[3]);
      panel.appendText(Util.text(78), styles[3]);
    }

    if (panel.contentHeight < panel.height) {
      panel.height = panel.contentHeight;
    }

    return panel;
  }

  public static ScrollPanel buildStatusPanel(int textId, int width, int height) {
    HG.widget = null;
    ScrollPanel panel;
    (panel = new ScrollPanel(width, height)).appendText(Util.text(textId), styles[3]);
    panel.appendByte(new Byte((byte) Util.fontHeight(styles[3][3])), styles[3]);
    if (HG.tutorialMode) {
      panel.appendText(Util.text(114), styles[3]);
    } else {
      panel.appendText(Util.text(116), styles[3]);
    }

    if (panel.contentHeight < panel.height) {
      panel.height = panel.contentHeight;
    }

    return panel;
  }

  private static ScrollPanel current() {
    // With an empty queue this falls back to HG.sprite, which onKey, hitTest and onDrag then act
    // on.
    return queue.size() > 0 ? (ScrollPanel) queue.elementAt(0) : HG.sprite;
  }

  public static void render(Graphics g) {
    if (queue.size() <= 0) {
      return;
    }

    // busy makes the flag bit and the trigger checks run once per head panel, not on every frame;
    // dismissCurrent and clearAll reset it.
    if (!busy) {
      boolean normal = (flags & 1) == 0;
      busy = true;
      flags >>= 1;
      if (normal) {
        if (Util.hasResource(11)) {
          Encounter.checkTrigger(null, Util.coinFlip() ? 10 : 11);
        } else if (Util.hasResource(10)) {
          Encounter.checkTrigger(null, 10);
        } else if (Util.hasResource(22)) {
          Encounter.checkTrigger(null, 22);
        }

        mode = 1;
      } else {
        if (Util.hasResource(17)) {
          Encounter.checkTrigger(null, Util.coinFlip() ? 16 : 17);
        } else if (Util.hasResource(16)) {
          Encounter.checkTrigger(null, 16);
        } else if (Util.hasResource(22)) {
          Encounter.checkTrigger(null, 22);
        }

        mode = 2;
      }
    }

    int bottomMargin = Math.max(Util.imageHeight(242), Util.imageHeight(244));
    ScrollPanel panel = current();
    // Centred horizontally and resting on a margin as tall as the taller of images 242 and 244;
    // the frame is inset by half the frame image size.
    int left = Util.screenWidth / 2 - panel.width / 2;
    int top = Util.screenHeight - panel.height - bottomMargin;
    int width = panel.width;
    int height = panel.height;
    int frameWidth = Util.imageWidth(258);
    int frameHeight = Util.imageHeight(258);
    Util.drawFrame(g, left + frameWidth / 2, top + frameHeight / 2, width - frameWidth, height - frameHeight, 258);
    switch (mode) {
      case 1:
        int leftWidth = Util.imageWidth(256);
        Util.drawImage(g, leftWidth * 3 / 4, top - frameHeight + 4, 259, 0, 20);
        Util.drawImage(g, 0, top - frameHeight, 256, 0, 36);
        break;
      case 2:
        int rightWidth = Util.imageWidth(257);
        Util.drawImage(g, Util.screenWidth - rightWidth * 3 / 4, top - frameHeight + 4, 259, 512, 24);
        Util.drawImage(g, Util.screenWidth, top - frameHeight, 257, 0, 40);
    }

    panel.paint(g, Util.screenWidth / 2, Util.screenHeight - bottomMargin, 33);
    // The status bar flag is true only outside a MoveTween view and only when the gap above the
    // panel is taller than image 245.
    HudRenderer.drawStatusBar(g, 0, 0, !(HG.view instanceof MoveTween) && top - frameHeight - Util.imageHeight(257) > Util.imageHeight(245), panel, 0, 6);
  }

  public static boolean hasMessages() {
    return queue.size() > 0;
  }

  private static void dismissCurrent() {
    if (queue.size() <= 0) {
      return;
    } else {
      queue.removeElementAt(0);
      busy = false;
      mode = 0;
    }
  }

  private static void clearAll() {
    if (queue.size() <= 0) {
      return;
    } else {
      queue.removeAllElements();
      // Unlike dismissCurrent, this also drops pending kind-2 bits, since none of their panels
      // remain.
      flags = 0;
      busy = false;
      mode = 0;
    }
  }

  public final void onKey(int key, boolean held) {
    ScrollPanel panel;
    if ((panel = current()) == null) {
      return;
    }

    switch (key) {
      case 8:
        if (!held) {
          clearAll();
        }
        break;
      case 2:
        // A held key repeats only once HG.ticks has moved past the tick of the last scroll.
        if (!held || this.ticks < HG.ticks) {
          panel.scrollBy(-5);
          this.ticks = HG.ticks;
          return;
        }
        break;
      case 5:
        if (held && this.ticks >= HG.ticks) {
          break;
        }

        panel.scrollBy(5);
        this.ticks = HG.ticks;
        break;
      case 6:
        // When there is no unfinished widget, control falls through to case 7 and the same release
        // dismisses the panel.
        if (!held && HG.widget != null && !HG.widget.finished) {
          HG.widget.start();
          return;
        }
      case 7:
        if (!held) {
          dismissCurrent();
          return;
        }
        break;
      default:
        break;
    }

  }

  public final void onPress(int x, int y) {
    this.selected = x;
    int area = HG.classifyTouch(x, y);
    // Presses on the dismiss and clear areas do not start a drag, so onDrag ignores them.
    if (area == 7 || area == 8) {
      this.selected = -1;
    }

  }

  public static void handleInput(int x, int y) {
    switch (HG.classifyTouch(x, y)) {
      case 1:
        HG.setPaused(true);
        return;
      case 7:
        dismissCurrent();
        return;
      case 8:
        clearAll();
        return;
      default:
        // Inside the panel, a tap starts the unfinished text widget; once the widget has finished,
        // a tap dismisses the panel.
        if (hitTest(x, y)) {
          if (HG.widget != null && !HG.widget.finished) {
            HG.widget.start();
          } else {
            dismissCurrent();
          }
        }
    }
  }

  public static boolean hitTest(int x, int y) {
    int bottomMargin = Math.max(Util.imageHeight(242), Util.imageHeight(244));
    ScrollPanel panel = current();
    int left = Util.screenWidth / 2 - panel.width / 2;
    int top = Util.screenHeight - panel.height - bottomMargin;
    int right = left + panel.width;
    int bottom = top + panel.height;
    // Strict comparisons leave the panel's edge pixels outside the hit area.
    return left < x && x < right && top < y && y < bottom;
  }

  public final void onDrag(int from, int to) {
    if (this.selected != -1) {
      current().scrollBy(to - from);
    }
  }
}
