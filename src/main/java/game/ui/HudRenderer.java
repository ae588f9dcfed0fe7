/*
 * Draws the on-screen HUD and several overlay screens from the global state in HG, using
 * SpriteDraw for sprites and text. The overlays are the status and softkey bar, a top overlay that
 * slides in and out with letterbox bars, the world view, objects at one map position,
 * tile-neighbour icon masks, a segmented progress bar, a credits screen and an animated hint
 * tally. Softkey backgrounds use frame 1 as a press highlight while HG.ticks is below the matching
 * softKeyNUntil value. The only state kept between frames is in static fields: the blink flag, the
 * progress-bar animation clock, and the tally's last-event tick and pending flag. updateBlockFlag
 * and updateAllBlocks also write flag bits back into HG.levelList.tiles.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class HudRenderer {
  /**
   * Recomputed on every drawTopOverlay call, so its value is only meaningful within that call.
   */
  private static boolean blinkOn = true;
  /**
   * Entry i is the sprite drawn for mask bit 1 << i in drawMaskIcons; bit 256 has its own sprite.
   */
  private static final int[] iconIds = {171, 166, 167, 169, 168, 174, 172, 173};
  /**
   * 0 selects sprite 32 in drawHealthBar; any other value selects frame frameIndex - 1 of sprite
   * 35.
   */
  private static int frameIndex;
  /**
   * HG.ticks value after which drawHealthBar advances frameIndex, so the animation steps at most
   * once per 150 ticks.
   */
  private static int nextFrameTime;
  /**
   * -1 means no hint has been taken yet in the current tally, which lets the first decrement
   * happen without waiting.
   */
  private static int lastEventTick;
  /**
   * True while no taken hint is waiting to be added to HG.levelScore.
   */
  private static boolean countPending;

  public static void drawStatusBar(Graphics g, int softKey2Offset, int softKey1Digit, boolean drawCounter, ScrollPanel scroll, int col, int softKey3Offset) {
    int screenWidth;
    int digitWidth;
    int startCol;
    int y;
    int state;
    int y2;
    // Counter layout: sprite 245 sits at the top-right, with frame 10 of digit sprite 246 placed
    // four digit widths from the right edge. Then the tens and ones of HG.hintsLeft follow, e.g.
    // screen 176 and digit width 8 give columns 144, 152 and 160. Only two digits are drawn, so
    // 123 shows as 23.
    if (drawCounter) {
      screenWidth = SpriteDraw.screenWidth;
      SpriteDraw.drawSprite(
          g, screenWidth, 0, 245, 0, 24);
      int centerY = SpriteDraw.spriteHeight(245) / 2;
      digitWidth = SpriteDraw.spriteWidth(246);
      startCol = (screenWidth - digitWidth) - digitWidth * 3;
      SpriteDraw.drawSprite(g, startCol, centerY, 246, 10, 6);
      int current = HG.hintsLeft;
      for (int divisor = 10; divisor > 0; divisor /= 10) {
        startCol += digitWidth;
        SpriteDraw.drawSprite(
            g, startCol, centerY, 246, current / divisor % 10, 6);
      }
    }

    if (HG.ticks < HG.softKey2Until) {
      state = 1;
    } else {
      state = 0;
    }
    SpriteDraw.drawSprite(g, softKey2Offset, SpriteDraw.screenHeight, 242, state, 36);
    y2 = SpriteDraw.spriteWidth(242);
    SpriteDraw.drawSprite(
        g,
        (y2 / 2) + softKey2Offset,
        SpriteDraw.screenHeight - (SpriteDraw.spriteHeight(242) / 2),
        248,
        0,
        3);
    // -1 hides the second softkey; any other value is used as the icon frame of sprite 248 for it.
    if (softKey3Offset != -1) {
      y = SpriteDraw.screenWidth;
      if (HG.ticks < HG.softKey3Until) {
        y2 = 1;
      } else {
        y2 = 0;
      }
      // Anchored at the right edge shifted by softKey2Offset, and the icon is centred half a
      // sprite width to its left.
      SpriteDraw.drawSprite(g, y + softKey2Offset, SpriteDraw.screenHeight, 244, y2, 40);
      state = SpriteDraw.spriteWidth(244);
      SpriteDraw.drawSprite(
          g,
          -(state / 2) + (y + softKey2Offset),
          SpriteDraw.screenHeight - (SpriteDraw.spriteHeight(244) / 2),
          248,
          softKey3Offset,
          3);
    }

    if (scroll != null) {
      int arrowY = SpriteDraw.screenHeight - (SpriteDraw.spriteHeight(242) / 2);
      startCol = SpriteDraw.screenWidth / 2;
      // The up arrow sits 2 pixels left of centre, and the down arrow 2 pixels right.
      int nextY = -2;
      if (scroll.scrollY > 0) {
        SpriteDraw.drawSprite(g, startCol + nextY, arrowY, 261, 0, 10);
      }

      // Down arrow only while content remains below the view, e.g. contentHeight 300, scrollY 200,
      // height 120 gives 120 < 100, false, so no arrow.
      if (scroll.height < scroll.contentHeight - scroll.scrollY) {
        SpriteDraw.drawSprite(
            g, (SpriteDraw.screenWidth / 2) + 2, arrowY, 261, 1, 6);
      }
    }

  }

  public static void drawTopOverlay(Graphics g) {
    // Letterbox bars are at most screenHeight / 8 tall, e.g. 26 on a 208-pixel screen.
    int softKey3Offset = SpriteDraw.screenHeight / 8;
    int marginValue = 0;
    // In a GameScreen, over the first 200 time units of the stage the bars grow from 0 to full and
    // marginValue grows to the height of sprite 245. That lifts the top HUD off screen and pushes
    // the softkeys down, e.g. at 100 the bars are 13 of 26. Other views run the same slide in
    // reverse.
    if (HG.view instanceof GameScreen) {
      int startTime = HG.gameTime - HG.stageStartTime;
      if (startTime < 200) {
        marginValue = startTime * SpriteDraw.spriteHeight(245) / 200;
        softKey3Offset = softKey3Offset * startTime / 200;
      } else {
        marginValue = SpriteDraw.spriteHeight(245);
      }
    } else {
      int startTime = HG.gameTime - HG.stageStartTime;
      if (startTime < 200) {
        softKey3Offset -= softKey3Offset * startTime / 200;
        int height = SpriteDraw.spriteHeight(245);
        marginValue = height - startTime * height / 200;
      } else {
        softKey3Offset = 0;
      }
    }
    if (softKey3Offset > 0) {
      g.setColor(0);
      g.fillRect(0, 0, SpriteDraw.screenWidth, softKey3Offset);
      g.fillRect(0, SpriteDraw.screenHeight - softKey3Offset, SpriteDraw.screenWidth, softKey3Offset);
    }
    SpriteDraw.drawSprite(
        g, 0, -marginValue, 243, HG.ticks < HG.softKey4Until ? 1 : 0, 20);
    SpriteDraw.drawSprite(g, SpriteDraw.spriteWidth(243) / 2, SpriteDraw.spriteHeight(243) / 2 + -marginValue, 247, 0, 3);
    blinkOn = true;
    // While an effect plays, the counter is hidden in the first half of each 400-unit period of
    // gameTime until HG.nextEffectTime is reached, which makes it blink.
    if (HG.effectPlaying && HG.gameTime / 200 % 2 < 1) {
      blinkOn = HG.gameTime >= HG.nextEffectTime;
    }

    if (blinkOn) {
      int startCol = SpriteDraw.screenWidth;
      SpriteDraw.drawSprite(g, startCol, -marginValue, 245, 0, 24);
      int centerY = SpriteDraw.spriteHeight(245) / 2;
      int digitWidth = SpriteDraw.spriteWidth(246);
      startCol = (startCol - digitWidth) - digitWidth * 3;
      SpriteDraw.drawSprite(g, startCol, centerY + -marginValue, 246, 10, 6);
      int current = HG.hintsLeft;
      for (int divisor = 10; divisor > 0; divisor /= 10) {
        startCol += digitWidth;
        SpriteDraw.drawSprite(
            g, startCol, centerY + -marginValue, 246, current / divisor % 10, 6);
      }

    }

    // With messages showing, neither softkeys nor the centre key icon are drawn.
    if (MessagePanel.hasMessages()) {
      return;
    }

    byte keyIndex1 = 4;
    if (MessagePanel.hasMessages()) {
      keyIndex1 = 0;
      marginValue = 0;
    } else if (HG.view instanceof PlayScreen && HG.levelList.levels.size() < 2) {
      keyIndex1 = -1;
    } else if (HG.levelList.levels.size() < 1) {
      keyIndex1 = -1;
    }
    if (keyIndex1 != -1) {
      int startCol1;
      int nextY;
      if (HG.ticks < HG.softKey2Until) {
        nextY = 1;
      } else {
        nextY = 0;
      }
      SpriteDraw.drawSprite(
          g, 0, SpriteDraw.screenHeight + marginValue, 242, nextY, 36);
      startCol1 = SpriteDraw.spriteWidth(242);
      SpriteDraw.drawSprite(
          g,
          (startCol1 / 2) + 0,
          (SpriteDraw.screenHeight - (SpriteDraw.spriteHeight(242) / 2)) + marginValue,
          248,
          keyIndex1,
          3);
    }

    if (MessagePanel.hasMessages()) {
      keyIndex1 = 6;
    } else if (HG.view instanceof Avatar) {
      keyIndex1 = 2;
    } else {
      keyIndex1 = 1;
    }

    if (keyIndex1 != -1) {
      int startCol1 = SpriteDraw.screenWidth;
      int startCol2 = 0;
      if (HG.ticks < HG.softKey3Until) {
        startCol2 = 1;
      }
      SpriteDraw.drawSprite(
          g, startCol1, SpriteDraw.screenHeight + marginValue, 244, startCol2, 40);
      startCol2 = SpriteDraw.spriteWidth(244);
      SpriteDraw.drawSprite(
          g,
          (startCol1 - (startCol2 / 2)),
          (SpriteDraw.screenHeight - (SpriteDraw.spriteHeight(244) / 2)) + marginValue,
          248,
          keyIndex1,
          3);
    }

    // The centre key icon follows the PlayScreen target's type, and the first matching instanceof
    // test decides. Busy or active Creature and Monster targets get the second sprite of their
    // pair, and unmatched targets get 255.
    int nextY = -1;
    if (!MessagePanel.hasMessages() && HG.view instanceof PlayScreen) {
      GridMover target = ((PlayScreen) HG.view).target;
      if (target instanceof Creature) {
        if (((Creature) target).isBusy2()) {
          nextY = 250;
        } else {
          nextY = 249;
        }
      } else if (target instanceof Monster) {
        if (((Monster) target).isActive2()) {
          nextY = 252;
        } else {
          nextY = 251;
        }
      } else if (target instanceof Creature2) {
        nextY = 254;
      } else if (target instanceof Hatch) {
        nextY = 253;
      } else {
        nextY = 255;
      }
    }

    if (nextY != -1) {
      int startCol2 = 0;
      int startCol1 = SpriteDraw.screenWidth / 2;
      int nextY2 = 0;
      if (HG.ticks < HG.softKey1Until) {
        nextY2 = 1;
      }
      SpriteDraw.drawSprite(
          g, startCol1, SpriteDraw.screenHeight + marginValue, 241, nextY2, 33);
      // The icon is centred on the key's vertical midpoint and shifted by marginValue like the
      // other keys.
      startCol1 = SpriteDraw.spriteHeight(241);
      SpriteDraw.drawSprite(
          g,
          SpriteDraw.screenWidth / 2,
          SpriteDraw.screenHeight - (startCol1 / 2) + marginValue,
          nextY,
          startCol2,
          3);
    }

  }

  public static void drawWorld(Graphics g) {
    // Without a view only the background is filled and the level is not drawn.
    if (HG.view == null) {
      SpriteDraw.fillBackground(g, 0);
      return;
    }

    HG.levelList.draw(g, HG.view);
    if (HG.view instanceof Avatar && HG.getInputMode() == 1) {
      // The marker over the Avatar in input mode 1 animates one frame per 100 time units, wrapping
      // at the frame count of sprite 240.
      SpriteDraw.drawSprite(g, SpriteDraw.screenWidth / 2, SpriteDraw.screenHeight / 2, 240, HG.gameTime / 100 % SpriteDraw.frameCount(240, 2));
    }

  }

  // Sets flag 0x800 on a tile when the tiles at z + 1, y + 1 and both are solid, clears it otherwise.
  public static void updateBlockFlag(int z, int y, int x) {
    // The low 7 bits of a tile hold its id and higher bits hold flags, and only tiles with a
    // non-zero id are changed. A tile is solid when column 2 of its TileInfo row is 1.
    int currentTile = HG.levelList.tiles[z][y][x];
    boolean lower = false;
    if ((currentTile & 0x7F) != 0) {
      // The diagonal tile at z + 1, y + 1 is read only after both direct neighbours passed the
      // bounds and solidity checks.
      if (z + 1 < HG.levelList.tiles.length && (HG.levelList.tiles[z + 1][y][x] & 0x7F) != 0 && y + 1 < HG.levelList.tiles[z].length && (HG.levelList.tiles[z][y + 1][x] & 0x7F) != 0) {
        int above = HG.levelList.tiles[z + 1][y][x] & 0x7F;
        int below = HG.levelList.tiles[z][y + 1][x] & 0x7F;
        if (above < TileInfo.table.length && below < TileInfo.table.length
            && TileInfo.table[above][2] == 1 && TileInfo.table[below][2] == 1) {
          int aboveBelow = HG.levelList.tiles[z + 1][y + 1][x] & 0x7F;
          if (TileInfo.table[aboveBelow][2] == 1) {
            lower = true;
          }
        }
      }

      if (lower) {
        HG.levelList.tiles[z][y][x] = (short) (currentTile | 2048);
      } else {
        // -2049 is the complement of 2048, so only the 0x800 bit is cleared, e.g. 0x0805 becomes
        // 0x0005.
        HG.levelList.tiles[z][y][x] = (short) (currentTile & -2049);
      }

    }
  }

  /**
   * Visits every cell layer by layer, row by row, so each tile's 0x800 flag is derived from the
   * current tiles.
   */
  public static void updateAllBlocks() {
    for (int z = 0; z < HG.levelList.layerCount; ++z) {
      for (int y = 0; y < HG.levelList.rowCount; ++y) {
        for (int x = 0; x < HG.levelList.columnCount; ++x) {
          updateBlockFlag(z, y, x);
        }
      }
    }

  }

  /**
   * Relies on objects with the same position being stored consecutively, starting at
   * firstIndexAt(pos). The loop returns at the first entry at another position, so later entries
   * with this position are not painted.
   */
  public static void drawEntries(Graphics g, int offsetX, int offsetY, Point3 pos) {
    int total = HG.levelList.objects.size();
    for (int startIndex = HG.levelList.firstIndexAt(pos); startIndex < total; ++startIndex) {
      MapObject entry = (MapObject) HG.levelList.objects.elementAt(startIndex);
      if (!pos.equals(entry.getPosition())) {
        return;
      }

      entry.paint(g, offsetX, offsetY, pos);
    }

  }

  private static boolean isSolidId(int tileId) {
    // Id 0 is empty and never counts as solid, whatever table row 0 holds.
    if (tileId == 0) {
      return false;
    }

    if (TileInfo.table[tileId][2] == 1) {
      return true;
    }

    return false;
  }

  // Builds a bit mask of the solid tiles around (z, y, x), mostly on the layer z + 1.
  public static int computeNeighborMask(int z, int y, int x) {
    int mask = 0;
    short[][][] tiles = HG.levelList.tiles;
    int layers = HG.levelList.layerCount;
    int rows = HG.levelList.rowCount;
    int cols = HG.levelList.columnCount;
    // A solid tile directly above covers the cell, so it gets no icons; the top layer has no layer
    // above and also yields 0.
    if (z < layers - 1 && isSolidId(tiles[z + 1][y][x] & 0x7F)) {
      return 0;
    }

    if (z >= layers - 1) {
      return 0;
    }

    int currentTile = tiles[z][y][x] & 0x7F;
    // Tiles whose type in column 2 is 2 or 3 get no mask.
    if (TileInfo.table[currentTile][2] != 3 && TileInfo.table[currentTile][2] != 2) {
      boolean east = x < cols - 1 && isSolidId(tiles[z + 1][y][x + 1] & 0x7F);
      if (east) {
        mask |= 2;
      }

      boolean west = x > 0 && isSolidId(tiles[z + 1][y][x - 1] & 0x7F);
      if (west) {
        mask |= 32;
      }

      // south is tested on the same layer z, unlike the other neighbours, and only feeds bit 256.
      boolean south = y < rows - 1 && isSolidId(tiles[z][y + 1][x] & 0x7F);
      boolean southEast = y < rows - 1 && isSolidId(tiles[z + 1][y + 1][x] & 0x7F);
      if (southEast) {
        mask |= 128;
      }

      boolean north = y > 0 && isSolidId(tiles[z + 1][y - 1][x] & 0x7F);
      if (north) {
        mask |= 8;
      }

      // Corner bits are set only when neither adjacent edge bit is set, e.g. solid east and north
      // give mask 2 | 8 = 10 with corner bit 4 suppressed.
      if (!east && !southEast && x < cols - 1 && y < rows - 1 && isSolidId(tiles[z + 1][y + 1][x + 1] & 0x7F)) {
        mask |= 1;
      }

      if (!east && !north && x < cols - 1 && y > 0 && isSolidId(tiles[z + 1][y - 1][x + 1] & 0x7F)) {
        mask |= 4;
      }

      if (!west && !north && x > 0 && y > 0 && isSolidId(tiles[z + 1][y - 1][x - 1] & 0x7F)) {
        mask |= 16;
      }

      if (!west && !southEast && x > 0 && y < rows - 1 && isSolidId(tiles[z + 1][y + 1][x - 1] & 0x7F)) {
        mask |= 64;
      }

      // Bit 256 needs a solid tile to the south-west on layer z, a current tile other than ids 18,
      // 20 and 23 and not of type 2, and a south tile that is empty or of type 2.
      if (!south && x > 0 && y < rows - 1) {
        boolean westSouth = isSolidId(tiles[z][y + 1][x - 1] & 0x7F);
        int southTile = tiles[z][y + 1][x] & 0x7F;
        if (westSouth && currentTile != 18 && currentTile != 23 && currentTile != 20 && TileInfo.table[currentTile][2] != 2 && (southTile == 0 || TileInfo.table[southTile][2] == 2)) {
          mask |= 256;
        }
      }

      return mask;
    } else {
      return 0;
    }
  }

  public static void drawMaskIcons(Graphics g, int x, int y, int mask) {
    int index = 0;
    // Bits 1 to 128 map in order to iconIds, e.g. mask 10 draws sprites 166 and 169, all at the
    // same point and layered in bit order.
    for (int bit = 1; bit < 256; bit <<= 1) {
      if ((mask & bit) != 0) {
        SpriteDraw.drawSprite(g, x, y, iconIds[index], 0, 40);
      }

      ++index;
    }

    if ((mask & 256) != 0) {
      SpriteDraw.drawSprite(g, x, y, 170, 0, 40);
    }

  }

  /**
   * hint is a percentage, and yOffset shifts the whole screen horizontally.
   */
  public static void drawHealthBar(Graphics g, int yOffset, int hint) {
    g.setColor(SpriteDraw.paletteColor(31));
    g.fillRect(yOffset, 0, SpriteDraw.screenWidth, SpriteDraw.screenHeight);
    int barHeight = SpriteDraw.spriteHeight(262);
    // The bar spans two thirds of the screen width minus the width of sprite 35, and the fill is
    // rounded down to whole pieces. E.g. screen 176, sprite 35 width 16 and piece width 8 give
    // 106, and hint 50 fills 53 - 5 = 48.
    int barWidth = SpriteDraw.screenWidth - SpriteDraw.spriteWidth(35);
    barWidth = barWidth << 1;
    barWidth /= 3;
    int pieceWidth = SpriteDraw.spriteWidth(262);
    int fillWidth = barWidth * hint / 100;
    int inset = 0;
    fillWidth -= fillWidth % pieceWidth;
    int rightStart = yOffset + (SpriteDraw.screenWidth - barWidth) / 2 + SpriteDraw.spriteWidth(35) / 2;
    int textAreaY = SpriteDraw.screenHeight * 3 / 4;
    int textAreaHeight = SpriteDraw.screenHeight - textAreaY;
    int fontH = SpriteDraw.fontHeight(2);
    int barTop = textAreaY + (textAreaHeight - fontH / 2) / 2;
    int y = barTop - barHeight;
    int textY = textAreaY - (textAreaY + fontH / 2) / 2;
    if (hint < 100) {
      int deployedRightStart = rightStart + fillWidth;
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      int screenW = SpriteDraw.screenWidth;
      // Clipping from the fill end rightwards keeps the empty-piece tiles, drawn from the right
      // end leftwards, off the filled part.
      g.setClip(Math.max(clipX, deployedRightStart), clipY, Math.min(clipW, screenW), clipH);
      int cur = rightStart + barWidth;
      while (cur > deployedRightStart) {
        SpriteDraw.drawSprite(g, cur, y, 262, 1, 40);
        cur -= pieceWidth;
      }
      g.setClip(clipX, clipY, clipW, clipH);
      SpriteDraw.drawSprite(g, deployedRightStart, y, 262, 0, 40);
      SpriteDraw.drawSprite(g, rightStart + barWidth, y, 262, 2, 36);
      // Steps the animation every 150 ticks across frameCount(35, 2) + 1 states, where state 0
      // shows sprite 32 instead of sprite 35.
      if (nextFrameTime < HG.ticks) {
        nextFrameTime = HG.ticks + 150;
        frameIndex++;
        frameIndex %= SpriteDraw.frameCount(35, 2) + 1;
      }
      if (frameIndex > 0) {
        SpriteDraw.drawSprite(g, deployedRightStart - pieceWidth, y, 35, frameIndex - 1, 40);
      } else {
        SpriteDraw.drawSprite(g, deployedRightStart - pieceWidth, y, 32, inset, 40);
      }
    } else {
      SpriteDraw.drawSprite(g, rightStart + fillWidth, y, 32, inset, 40);
    }
    String text = SpriteDraw.getText(113);
    String line = SpriteDraw.formatText(text);
    SpriteDraw.drawText(g, SpriteDraw.screenWidth
                           / 2
                           + yOffset, textY, line, 2, 17, 4, SpriteDraw.paletteColor(32), SpriteDraw.paletteColor(
                           33));
  }

  public static void drawCredits(Graphics g) {
    String text = SpriteDraw.getText(125) + '\n' + '\n' + SpriteDraw.getText(65536) + '\n' + '\n';
    int maxWidth = SpriteDraw.screenWidth - 10;
    String[] lines = SpriteDraw.wrapText(text, SpriteDraw.lineWidths(2), maxWidth);
    // above is true when the wrapped lines fit above the screen centre while leaving screenHeight
    // / 8 clear at the top.
    boolean above = SpriteDraw.screenHeight / 2 - SpriteDraw.fontHeight(2) * lines.length >= SpriteDraw.screenHeight / 8;
    SpriteDraw.fillBackground(g, SpriteDraw.paletteColor(31));
    int charX;
    int charY;
    if (HG.view instanceof PlayScreen && above) {
      GridMover creature = ((PlayScreen) HG.view).target;
      // The target is painted at a point offset by (24, 20) from the screen centre plus its own
      // pixel offset.
      charX = (SpriteDraw.screenWidth + 48) / 2;
      charY = (SpriteDraw.screenHeight + 40) / 2;
      if (HG.view.isActive()) {
        SpriteDraw.drawSprite(g, charX, charY, 239, 0, 40);
      }

      creature.paint(
          g,
          charX + creature.pixelX,
          charY + creature.pixelY,
          creature.frame);
      creature.drawAtOffset(
          g,
          charX + creature.pixelX,
          charY + creature.pixelY,
          creature.frame);
    } else {
      charX = SpriteDraw.screenWidth / 2;
      charY = (SpriteDraw.screenHeight + 40) / 2;
      // Without room above, the picture and the text both move down by screenHeight / 8.
      if (!above) {
        charY += SpriteDraw.screenHeight / 8;
      }

      SpriteDraw.drawSprite(g, charX, charY, 19, 0, 33);
    }

    int y = SpriteDraw.screenHeight / 2;
    int lineHeight = SpriteDraw.fontHeight(2);
    y -= 40;
    if (!above) {
      y += SpriteDraw.screenHeight / 8;
    }

    for (int i = lines.length; --i >= 0; y -= lineHeight) {
      SpriteDraw.drawText(g, SpriteDraw.screenWidth / 2, y, lines[i], 2, 3, 4, SpriteDraw.paletteColor(32), SpriteDraw.paletteColor(
          33));
    }

  }

  public static void drawCounter(Graphics g, int stateTime) {
    int startCol = SpriteDraw.screenWidth;
    int endCol = SpriteDraw.screenWidth;
    SpriteDraw.drawSprite(g, startCol, 0, 245, 0, 24);
    int centerY = SpriteDraw.spriteHeight(245) / 2;
    int digitW10 = SpriteDraw.spriteWidth(246);
    int i = 3;
    startCol = (startCol - digitW10) - digitW10 * i;
    SpriteDraw.drawSprite(g, startCol, centerY, 246, 10, 6);
    int current = HG.hintsLeft;
    for (int divisor = 10; divisor > 0; divisor /= 10) {
      startCol += digitW10;
      SpriteDraw.drawSprite(g, startCol, centerY, 246, current / divisor % 10, 6);
    }

    // For the first 500 time units the label slides in from the left, with endCol going from 0 to
    // the screen width. This resets the tally state, and the function returns before the label
    // when no hints are left.
    int endTime = 500;
    if (stateTime < endTime) {
      if (HG.hintsLeft <= 0) {
        return;
      }

      endCol = SpriteDraw.screenWidth * stateTime / endTime;
      lastEventTick = -1;
      countPending = true;
    }

    int labelX10 = endCol - digitW10 * 3 / 2;
    int labelW = SpriteDraw.spriteWidth(269);
    int topY = SpriteDraw.spriteHeight(245);
    int centerY10 = SpriteDraw.screenHeight / 8;
    topY += centerY10 + 0;
    SpriteDraw.drawSprite(g, labelX10 - labelW + digitW10 / 2, topY, 268, 0, 20);
    int softKey1Until = 300;
    // After the slide, a step runs at once or once more than 300 ticks have passed since the last
    // one. Each step first credits the hint taken by the previous step to HG.levelScore and then
    // takes another while hintsLeft exceeds bestScore. E.g. hintsLeft 5 and bestScore 2 end with
    // levelScore raised by 3.
    if (stateTime >= endTime && (lastEventTick == -1 || HG.ticks - lastEventTick > softKey1Until)) {
      if (!countPending) {
        HG.levelScore++;
        countPending = true;
      }

      if (HG.hintsLeft > 0 && HG.hintsLeft > HG.bestScore) {
        centerY10 = HG.ticks;
        lastEventTick = centerY10;
        HG.hintsLeft--;
        countPending = false;
      }
    }

    centerY10 = HG.ticks - lastEventTick;
    // For 300 ticks after a hint is taken, sprite 263 moves from the counter row down to the label
    // row, drawn between the two label sprites.
    if (centerY10 > 0 && centerY10 <= softKey1Until) {
      SpriteDraw.drawSprite(
          g, labelX10 - labelW / 2, centerY + (topY - centerY) * centerY10 / softKey1Until, 263, 0, 17);
    }

    SpriteDraw.drawSprite(g, labelX10 - labelW + digitW10 / 2, topY, 269, 0, 20);
    int valueBottomY = topY + SpriteDraw.spriteHeight(269) / 2;
    int valueRight = labelX10 - labelW + digitW10 * 4;
    // Digits are drawn right to left, ones first, ending four digit widths past the label start; a
    // score of 0 draws no digits.
    for (int value = 1; value <= HG.levelScore; value *= 10) {
      valueRight -= digitW10;
      SpriteDraw.drawSprite(g, valueRight, valueBottomY, 246, HG.levelScore / value % 10, 6);
    }

  }
}
