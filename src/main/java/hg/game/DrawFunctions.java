/*
 * Static drawing helpers for the game screen: the charge counter and soft-key icons, the world
 * view, the progress bar, the help page and the end-of-level tally. Most of them read shared state
 * from GameData (camera, map, charges, timers) and HG.totalTime, so what they draw depends on the
 * current frame's time. updateBlockFlag and getNeighborMask work on the map's tile array, where
 * the low 7 bits of each short are the block type. Several static fields carry animation state
 * from one frame to the next, so drawProgressBar and drawScoreBar expect to be called once per
 * frame.
 */
package hg.game;

import hg.game.map.Block;
import hg.game.map.Position;
import hg.game.objects.DeathPig;
import hg.game.objects.HungerPig;
import hg.game.objects.MapObject;
import hg.game.objects.MovingFigure;
import hg.game.objects.PestiPig;
import hg.game.objects.WarPig;
import hg.game.view.CharacterCamera;
import hg.game.view.ChaseCamera;
import hg.game.view.FreeCameraImpr;
import hg.util.Gfx;
import hg.util.KeyHandler;
import hg.util.Language;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class DrawFunctions {
   /**
    * Set on each drawGameOverlay call; false only while the charge counter is in its hidden blink
    * phase.
    */
   private static boolean blinkVisible = true;
   /**
    * Images for shadow bits 1, 2, 4 and so on up to 0x80, in bit order; drawMaskIcons walks this
    * array in step with the mask bits.
    */
   private static final int[] hudIconIds = new int[]{171, 166, 167, 169, 168, 174, 172, 173};
   /**
    * Current frame of the progress bar's leading animation; 0 stands for the still image 32.
    */
   private static int animFrame = 0;
   private static int nextAnimTick = 0;
   /**
    * HG.totalTime of the last item moved into the jar by drawScoreBar, or -1 to let the next move
    * happen at once.
    */
   private static int lastPulseTick = 0;
   /**
    * True when the item moved last has already been added to totalProgress; false while one is
    * still falling.
    */
   private static boolean scoreAdded = false;

   /**
    * Draws only what the flags ask for: the counter when drawScore is set, the left soft key
    * always, and the right one only when holdIconId is not -1. hudXOffset shifts both soft keys
    * sideways.
    */
   public static void drawHud(Graphics g, int hudXOffset, int hudYOffset, boolean drawScore, Smartbox sb, int iconMask, int holdIconId) {
      if (drawScore) {
         // Anchor 24 equals Graphics.TOP | Graphics.RIGHT, so the image hangs from the top right
         // corner.
         Gfx.drawFrame(g, Gfx.screenWidth, 0, 245, 0, 24);
         int digitY = Gfx.getImageHeight(245) / 2;
         int digitWidth = Gfx.getImageWidth(246);
         // The cursor starts four digit widths from the right edge. The frame 10 glyph goes there,
         // and then the two digits follow one step to the right each.
         int cursorX = Gfx.screenWidth - digitWidth - digitWidth * 3;
         Gfx.drawFrame(g, cursorX, digitY, 246, 10, 6);
         // Only the tens and ones of charges are shown: for 137 the divisors 10 and 1 give 3 and
         // 7.
         for (int divisor = 10; divisor > 0; divisor /= 10) {
            cursorX += digitWidth;
            Gfx.drawFrame(g, cursorX, digitY, 246, GameData.charges / divisor % 10, 6);
         }
      }

      // The key shows its pressed frame until leftKeyPressEnd has passed.
      int leftFrame = HG.totalTime < GameData.leftKeyPressEnd ? 1 : 0;
      Gfx.drawFrame(g, hudXOffset, Gfx.screenHeight, 242, leftFrame, 36);
      Gfx.drawFrame(g, 0 + Gfx.getImageWidth(242) / 2 + hudXOffset, Gfx.screenHeight - Gfx.getImageHeight(242) / 2, 248, 0, 3);
      if (holdIconId != -1) {
         int rightFrame = HG.totalTime < GameData.rightKeyPressEnd ? 1 : 0;
         Gfx.drawFrame(g, Gfx.screenWidth + hudXOffset, Gfx.screenHeight, 244, rightFrame, 40);
         Gfx.drawFrame(g, Gfx.screenWidth - Gfx.getImageWidth(244) / 2 + hudXOffset, Gfx.screenHeight - Gfx.getImageHeight(244) / 2, 248, holdIconId, 3);
      }

      if (sb != null) {
         int arrowY = Gfx.screenHeight - Gfx.getImageHeight(242) / 2;
         // scroll arrows
         if (sb.scrollY > 0) {
            Gfx.drawFrame(g, Gfx.screenWidth / 2 - 3, arrowY, 261, 0, 10);
         }

         // The down arrow shows when content remains below the visible area: for totalHeight 300,
         // height 100 and scrollY 150, 100 < 150 holds.
         if (sb.height < sb.totalHeight - sb.scrollY) {
            Gfx.drawFrame(g, Gfx.screenWidth / 2 + 3, arrowY, 261, 1, 6);
         }
      }

   }

   /**
    * Slides the counter and the soft keys in or out over 200 ticks after a camera switch, and
    * shows letterbox bars only with the chase camera.
    */
   public static void drawGameOverlay(Graphics g) {
      int slide = 0;
      int barHeight = Gfx.screenHeight / 8;
      if (GameData.camera instanceof ChaseCamera) {
         int elapsed = GameData.time - GameData.cameraSwitchTime;
         if (elapsed < 200) {
            // Chase camera: the bars grow and the HUD slides off-screen. At elapsed 100 with an
            // image height of 24, slide is 12 and the bars are at half height.
            slide = elapsed * Gfx.getImageHeight(245) / 200;
            barHeight = barHeight * elapsed / 200;
         } else {
            slide = Gfx.getImageHeight(245);
         }
      } else {
         int elapsed = GameData.time - GameData.cameraSwitchTime;
         if (elapsed < 200) {
            // Other cameras run the same animation in reverse, and after 200 ticks they leave no
            // bars and slide at 0.
            barHeight -= barHeight * elapsed / 200;
            int counterHeight = Gfx.getImageHeight(245);
            slide = counterHeight - elapsed * counterHeight / 200;
         } else {
            barHeight = 0;
         }
      }

      if (barHeight > 0) {
         g.setColor(0);
         g.fillRect(0, 0, Gfx.screenWidth, barHeight);
         g.fillRect(0, Gfx.screenHeight - barHeight, Gfx.screenWidth, barHeight);
      }

      DrawFunctions.blinkVisible = true;
      // In even 200-tick windows (time / 200 is even, e.g. 450 gives 2), the counter is hidden
      // until cooldownEnd. In odd windows it always shows.
      if (GameData.chargeUsed && GameData.time / 200 % 2 < 1) {
         DrawFunctions.blinkVisible = GameData.time >= GameData.cooldownEnd;
      }

      if (DrawFunctions.blinkVisible) {
         Gfx.drawFrame(g, Gfx.screenWidth, -slide, 245, 0, 24);
         int digitY = Gfx.getImageHeight(245) / 2;
         int digitWidth = Gfx.getImageWidth(246);
         int cursorX = Gfx.screenWidth - digitWidth - digitWidth * 3;
         Gfx.drawFrame(g, cursorX, digitY - slide, 246, 10, 6);
         for (int divisor = 10; divisor > 0; divisor /= 10) {
            cursorX += digitWidth;
            Gfx.drawFrame(g, cursorX, digitY - slide, 246, GameData.charges / divisor % 10, 6);
         }
      }

      if (BoxHandler.hasBoxes()) {
         return;
      }

      // The left key is hidden when a character camera has fewer than two figures to choose from,
      // or when the map has no figures at all.
      int leftIcon = 4;
      if (BoxHandler.hasBoxes()) {
         leftIcon = 0;
         slide = 0;
      } else if (GameData.camera instanceof CharacterCamera && GameData.map.figures.size() < 2) {
         leftIcon = -1;
      } else if (GameData.map.figures.size() < 1) {
         leftIcon = -1;
      }

      if (leftIcon != -1) {
         int leftFrame = HG.totalTime < GameData.leftKeyPressEnd ? 1 : 0;
         Gfx.drawFrame(g, 0, Gfx.screenHeight + slide, 242, leftFrame, 36);
         Gfx.drawFrame(g, 0 + Gfx.getImageWidth(242) / 2, Gfx.screenHeight - Gfx.getImageHeight(242) / 2 + slide, 248, leftIcon, 3);
      }

      // The right key shows icon 2 under the free camera and icon 1 otherwise.
      int rightIcon = 1;
      if (BoxHandler.hasBoxes()) {
         rightIcon = 6;
      } else if (GameData.camera instanceof FreeCameraImpr) {
         rightIcon = 2;
      }

      if (rightIcon != -1) {
         int rightFrame = HG.totalTime < GameData.rightKeyPressEnd ? 1 : 0;
         Gfx.drawFrame(g, Gfx.screenWidth, Gfx.screenHeight + slide, 244, rightFrame, 40);
         Gfx.drawFrame(g, Gfx.screenWidth - Gfx.getImageWidth(244) / 2, Gfx.screenHeight - Gfx.getImageHeight(244) / 2 + slide, 248, rightIcon, 3);
      }

      // The centre key icon depends on the followed figure's class and, for two pig types, on its
      // state. It stays hidden (-1) unless a character camera is active.
      int pigIcon = -1;
      if (!BoxHandler.hasBoxes() && GameData.camera instanceof CharacterCamera) {
         CharacterCamera camera = (CharacterCamera) GameData.camera;
         MovingFigure figure = camera.figure;
         if (figure instanceof HungerPig) {
            if (((HungerPig) figure).isCarrying()) {
               pigIcon = 250;
            } else {
               pigIcon = 249;
            }
         } else if (figure instanceof DeathPig) {
            if (((DeathPig) figure).isActive()) {
               pigIcon = 252;
            } else {
               pigIcon = 251;
            }
         } else if (figure instanceof PestiPig) {
            pigIcon = 254;
         } else if (figure instanceof WarPig) {
            pigIcon = 253;
         } else {
            pigIcon = 255;
         }
      }

      if (pigIcon != -1) {
         int centerFrame = HG.totalTime < GameData.centerKeyPressEnd ? 1 : 0;
         Gfx.drawFrame(g, Gfx.screenWidth / 2, Gfx.screenHeight + slide, 241, centerFrame, 33);
         int iconY = Gfx.screenHeight - Gfx.getImageHeight(241) / 2;
         Gfx.drawFrame(g, Gfx.screenWidth / 2, iconY + slide, pigIcon, 0, 3);
      }

   }

   /**
    * With no camera the screen is filled with colour 0. Otherwise the map draws itself through the
    * camera.
    */
   public static void drawWorld(Graphics g) {
      if (GameData.camera == null) {
         Gfx.fillScreen(g, 0);
         return;
      }
      GameData.map.draw(g, GameData.camera);
      if (GameData.camera instanceof FreeCameraImpr) {
         // animated crosshair in the screen center
         Gfx.drawFrame(g, Gfx.screenWidth / 2, Gfx.screenHeight / 2, 240, GameData.time / 100 % Gfx.getInfo(240, 2), Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   /**
    * Sets or clears bit 0x800 on one tile. Empty tiles (type 0) keep their flag as it is.
    */
   public static void updateBlockFlag(int x, int y, int z) {
      short[][][] blocks = GameData.map.tiles;
      short block = blocks[x][y][z];
      boolean covered = false;
      if ((block & 0x7f) != 0) {
         // The neighbour in layer x + 1 and the one at y + 1 must both exist and be non-empty. On
         // the last layer or the last row the block is never covered, so its flag is cleared.
         if (x + 1 < blocks.length && (blocks[x + 1][y][z] & 0x7f) != 0 && y + 1 < blocks[x].length
               && (blocks[x][y + 1][z] & 0x7f) != 0) {
            int above = blocks[x + 1][y][z] & 0x7f;
            int front = blocks[x][y + 1][z] & 0x7f;
            // Types outside blockTable count as not solid, which also keeps the lookup in range.
            if (above < Block.blockTable.length && front < Block.blockTable.length && Block.blockTable[above][2] == 1 && Block.blockTable[front][2] == 1) {
               covered = true;
            }
         }
         // 0x800 marks a block hidden by solid blocks above and in front
         if (covered) {
            blocks[x][y][z] |= 0x800;
            return;
         }
         blocks[x][y][z] &= ~0x800;
      }
   }

   /**
    * Loops over layers, height and width in the same index order as tiles[x][y][z], so these
    * counts must match the array's dimensions.
    */
   public static void updateAllBlockFlags() {
      for (int x = 0; x < GameData.map.layers; ++x) {
         for (int y = 0; y < GameData.map.height; ++y) {
            for (int z = 0; z < GameData.map.width; ++z) {
               updateBlockFlag(x, y, z);
            }
         }
      }

   }

   /**
    * Draws every object whose position equals the given one, starting at the index findObjectIndex
    * returns for it.
    */
   public static void drawObjectsAt(Graphics g, int blockSizeX, int blockSizeY, Position position) {
      int size = GameData.map.objects.size();
      // Objects at one position must be contiguous starting at findObjectIndex. The loop stops at
      // the first object elsewhere.
      for (int index = GameData.map.findObjectIndex(position); index < size; ++index) {
         MapObject object = (MapObject) GameData.map.objects.elementAt(index);
         if (!position.equals(object.getPosition())) {
            break;
         }

         object.draw(g, blockSizeX, blockSizeY, position);
      }

   }

   /**
    * Type 0 is empty and is never looked up in blockTable. Other types are solid when column 2 of
    * their row is 1.
    */
   private static boolean isSolidBlock(int blockIndex) {
      return blockIndex != 0 && Block.blockTable[blockIndex][2] == 1;
   }

   // bit mask of the shadow overlays cast on a block by its solid neighbours
   public static int getNeighborMask(int x, int y, int z) {
      // A solid block directly above hides this one completely, so no shadow is drawn. The x bound
      // is tested first, so the top layer never reads past the array.
      if (x < GameData.map.layers - 1 && isSolidBlock(GameData.map.tiles[x + 1][y][z] & 0x7f)) {
         return 0;
      }
      if (x >= GameData.map.layers - 1) {
         return 0;
      }
      int block = GameData.map.tiles[x][y][z] & 0x7f;
      // Blocks whose column 2 is 2 or 3 get no shadow.
      if (Block.blockTable[block][2] != 3 && Block.blockTable[block][2] != 2) {
         int mask = 0;
         // The edge bits are 2 for z + 1, 0x20 for z - 1, 0x80 for y + 1 and 8 for y - 1, all one
         // layer up.
         boolean aboveRight = z < GameData.map.width - 1 && isSolidBlock(GameData.map.tiles[x + 1][y][z + 1] & 0x7f);
         if (aboveRight) {
            mask = 2;
         }
         boolean aboveLeft = z > 0 && isSolidBlock(GameData.map.tiles[x + 1][y][z - 1] & 0x7f);
         if (aboveLeft) {
            mask |= 0x20;
         }
         boolean front = y < GameData.map.height - 1 && isSolidBlock(GameData.map.tiles[x][y + 1][z] & 0x7f);
         boolean aboveFront = y < GameData.map.height - 1 && isSolidBlock(GameData.map.tiles[x + 1][y + 1][z] & 0x7f);
         if (aboveFront) {
            mask |= 0x80;
         }
         boolean aboveBack = y > 0 && isSolidBlock(GameData.map.tiles[x + 1][y - 1][z] & 0x7f);
         if (aboveBack) {
            mask |= 8;
         }
         // A corner bit is set only when neither adjacent edge bit is, because the edge shadow
         // already covers that corner. Solid blocks above at z + 1 and at (y - 1, z - 1) give 2 |
         // 0x10 = 0x12.
         if (!aboveRight && !aboveFront && z < GameData.map.width - 1 && y < GameData.map.height - 1) {
            if (isSolidBlock(GameData.map.tiles[x + 1][y + 1][z + 1] & 0x7f)) {
               mask |= 1;
            }
         }
         if (!aboveRight && !aboveBack && z < GameData.map.width - 1 && y > 0) {
            if (isSolidBlock(GameData.map.tiles[x + 1][y - 1][z + 1] & 0x7f)) {
               mask |= 4;
            }
         }
         if (!aboveLeft && !aboveBack && z > 0 && y > 0) {
            if (isSolidBlock(GameData.map.tiles[x + 1][y - 1][z - 1] & 0x7f)) {
               mask |= 0x10;
            }
         }
         if (!aboveLeft && !aboveFront && z > 0 && y < GameData.map.height - 1) {
            if (isSolidBlock(GameData.map.tiles[x + 1][y + 1][z - 1] & 0x7f)) {
               mask |= 0x40;
            }
         }
         // Bit 0x100 is a same-layer shadow from the front-left block. It applies only when the
         // front tile is empty or of type-2 kind and this block is not one of the excluded types.
         if (!front && z > 0 && y < GameData.map.height - 1) {
            boolean frontLeft = isSolidBlock(GameData.map.tiles[x][y + 1][z - 1] & 0x7f);
            int frontBlock = GameData.map.tiles[x][y + 1][z] & 0x7f;
            if (frontLeft && block != 18 && block != 23 && block != 20 && Block.blockTable[block][2] != 2 && (frontBlock == 0 || Block.blockTable[frontBlock][2] == 2)) {
               mask |= 0x100;
            }
         }
         return mask;
      }
      return 0;
   }

   /**
    * Draws one overlay image per set bit at the point given by x and icon. A mask of 0x12 draws
    * hudIconIds[1] and hudIconIds[4], and bit 0x100 adds image 170.
    */
   public static void drawMaskIcons(Graphics g, int x, int icon, int mask) {
      int index = 0;
      for (int bit = 1; bit < 256; bit <<= 1) {
         if ((mask & bit) != 0) {
            Gfx.drawFrame(g, x, icon, hudIconIds[index], 0, 40);
         }

         ++index;
      }

      if ((mask & 256) != 0) {
         Gfx.drawFrame(g, x, icon, 170, 0, 40);
      }

   }

   /**
    * Draws a segmented bar filled to progress percent, offset horizontally by offsetX, with a
    * caption above it.
    */
   public static void drawProgressBar(Graphics g, int offsetX, int progress) {
      g.setColor(Gfx.getColor(31));
      g.fillRect(offsetX, 0, Gfx.screenWidth, Gfx.screenHeight);
      int arrowHeight = Gfx.getImageHeight(262);
      // The shift binds after the subtraction, so this is (screenWidth - width35) * 2 / 3. With
      // widths 240 and 30 it gives 140.
      int barWidth = (Gfx.screenWidth - Gfx.getImageWidth(35) << 1) / 3;
      int segmentWidth = Gfx.getImageWidth(262);
      int filled = barWidth * progress / 100;
      // Rounds the fill down to whole segments. With 140 wide at 50% and 16-pixel segments, 70
      // becomes 64.
      int animWidth = filled - filled % segmentWidth;
      int barX = (Gfx.screenWidth - barWidth) / 2 + Gfx.getImageWidth(35) / 2;
      int barSection = Gfx.screenHeight * 3 / 4;
      int barSectionHeight = Gfx.screenHeight - barSection;
      int fontHeight = Gfx.getFontHeight(2);
      int yOffset = barSection + (barSectionHeight - fontHeight / 2) / 2 - arrowHeight;
      int textYOffset = barSection - (barSection + fontHeight / 2) / 2;
      if (progress < 100) {
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         // The clip starts at the fill edge, so the empty segments drawn leftwards from the right
         // end cannot paint over the filled part. The clip is restored afterwards.
         g.setClip(Math.max(clipX, barX + animWidth + offsetX), clipY, Math.min(clipWidth, Gfx.screenWidth), clipHeight);
         for (int segmentX = barX + barWidth; segmentX > barX + animWidth; segmentX -= segmentWidth) {
            Gfx.drawFrame(g, segmentX + offsetX, yOffset, 262, 1, 40);
         }
         g.setClip(clipX, clipY, clipWidth, clipHeight);
         Gfx.drawFrame(g, barX + animWidth + offsetX, yOffset, 262, 0, 40);
         Gfx.drawFrame(g, barX + barWidth + offsetX, yOffset, 262, 2, 36);
         // Advances the leading animation at most once per 150 ticks. It cycles through
         // getInfo(35, 2) + 1 states, where state 0 draws image 32.
         if (nextAnimTick < HG.totalTime) {
            nextAnimTick = HG.totalTime + 150;
            animFrame = (animFrame + 1) % (Gfx.getInfo(35, 2) + 1);
         }
         if (animFrame > 0) {
            Gfx.drawFrame(g, barX + animWidth + offsetX - segmentWidth, yOffset, 35, animFrame - 1, 40);
         } else {
            Gfx.drawFrame(g, barX + animWidth + offsetX - segmentWidth, yOffset, 32, 0, 40);
         }
      } else {
         // At 100% only the end image is drawn, at the full bar width.
         Gfx.drawFrame(g, barX + animWidth + offsetX, yOffset, 32, 0, 40);
      }

      String text = Language.stripBars(Language.getString(113));
      Gfx.drawString(g, Gfx.screenWidth / 2 + offsetX, textYOffset, text, 2, 17, 4, Gfx.getColor(32), Gfx.getColor(33));
   }

   /**
    * Shows wrapped help text with a figure or a fallback image below it, filling the screen with
    * colour 31 first.
    */
   public static void drawHelpText(Graphics g) {
      String[] helpText = Language.wrapText(new StringBuffer().append(Language.getString(125)).append('\n').append('\n')
            .append(Language.getString(126)).append(' ').append(KeyHandler.keyNames(1, -1)).append('\n').append('\n').toString(),
            Gfx.getFont(2), Gfx.screenWidth - 15);
      // Room is left when half the screen minus the text height is still at least an eighth of the
      // screen. For a height of 320 and five 16-pixel lines, 160 - 80 = 80 ≥ 40.
      boolean roomForFigure = Gfx.screenHeight / 2 - Gfx.getFontHeight(2) * helpText.length >= Gfx.screenHeight / 8;
      Gfx.fillScreen(g, Gfx.getColor(31));
      if (GameData.camera instanceof CharacterCamera && roomForFigure) {
         CharacterCamera camera = (CharacterCamera) GameData.camera;
         MovingFigure figure = camera.figure;
         // The figure is placed 36 pixels right of and 30 pixels below the screen centre.
         int drawAtX = (Gfx.screenWidth + 72) / 2;
         int drawAtY = (Gfx.screenHeight + 60) / 2;
         if (GameData.camera.isHintVisible()) {
            Gfx.drawFrame(g, drawAtX, drawAtY, 239, 0, 40);
         }
         figure.draw(g, drawAtX + figure.offsetX, drawAtY + figure.offsetY, figure.position);
         figure.drawAt(g, drawAtX + figure.offsetX, drawAtY + figure.offsetY, figure.position);
      } else {
         int centerX = Gfx.screenWidth / 2;
         int drawAtY = (Gfx.screenHeight + 60) / 2;
         if (!roomForFigure) {
            // Without room the image and the text both move down by an eighth of the screen.
            drawAtY += Gfx.screenHeight / 8;
         }
         Gfx.drawFrame(g, centerX, drawAtY, 19, 0, 33);
      }

      int rowHeight = Gfx.getFontHeight(2);
      int textY = Gfx.screenHeight / 2 - 60;
      if (!roomForFigure) {
         textY += Gfx.screenHeight / 8;
      }

      // lines are drawn bottom-up
      int line = helpText.length;
      // The last line is drawn at textY and each earlier line one row higher.
      while (--line >= 0) {
         Gfx.drawString(g, Gfx.screenWidth / 2, textY, helpText[line], 2, 3, 4, Gfx.getColor(32), Gfx.getColor(33));
         textY -= rowHeight;
      }

   }

   /**
    * Draws the counter, then once slide reaches 500 moves charges into the jar one by one. Each
    * move adds to totalProgress.
    */
   public static void drawScoreBar(Graphics g, int slide) {
      Gfx.drawFrame(g, Gfx.screenWidth, 0, 245, 0, 24);
      int digitY = Gfx.getImageHeight(245) / 2;
      int digitWidth = Gfx.getImageWidth(246);
      int cursorX = Gfx.screenWidth - digitWidth - digitWidth * 3;
      Gfx.drawFrame(g, cursorX, digitY, 246, 10, 6);
      for (int divisor = 10; divisor > 0; divisor /= 10) {
         cursorX += digitWidth;
         Gfx.drawFrame(g, cursorX, digitY, 246, GameData.charges / divisor % 10, 6);
      }

      int barRight = Gfx.screenWidth;
      // While the jar is still sliding in, the pulse state is reset so that the first move fires
      // at once and adds nothing yet. With no charges left, the jar is not drawn.
      if (slide < 500) {
         if (GameData.charges <= 0) {
            return;
         }

         barRight = Gfx.screenWidth * slide / 500;
         lastPulseTick = -1;
         scoreAdded = true;
      }

      int jarX = barRight - digitWidth * 3 / 2;
      int jarWidth = Gfx.getImageWidth(269);
      int jarY = Gfx.getImageHeight(245) + Gfx.screenHeight / 8;
      Gfx.drawFrame(g, jarX - jarWidth + digitWidth / 2, jarY, 268, 0, 20);
      // move one item from the counter into the jar every 300 ticks
      if (slide >= 500 && (lastPulseTick == -1 || HG.totalTime - lastPulseTick > 300)) {
         // totalProgress is credited one pulse after a charge leaves the counter. With 3 charges
         // and levelProgress 1, pulses give charges 2, then 1 with total +1, then a final +1 with
         // no further decrement.
         if (!scoreAdded) {
            GameData.totalProgress++;
            scoreAdded = true;
         }
         // Charges stop moving once they reach levelProgress, so that many stay on the counter.
         if (GameData.charges > 0 && GameData.charges > GameData.levelProgress) {
            lastPulseTick = HG.totalTime;
            GameData.charges--;
            scoreAdded = false;
         }
      }

      int elapsed = HG.totalTime - lastPulseTick;
      // During the 300 ticks after a move, the falling item travels linearly from the counter's
      // digit row down to the jar.
      if (elapsed > 0 && elapsed <= 300) {
         Gfx.drawFrame(g, jarX - jarWidth / 2, digitY + (jarY - digitY) * elapsed / 300, 263, 0, 17);
      }

      Gfx.drawFrame(g, jarX - jarWidth + digitWidth / 2, jarY, 269, 0, 20);
      int countY = jarY + Gfx.getImageHeight(269) / 2;
      // The digit cursor starts four digit widths right of the jar's left edge and steps left once
      // for each digit.
      int countX = jarX - jarWidth + (digitWidth << 2);
      // Digits are drawn right to left, ones first. A totalProgress of 0 draws no digits at all.
      for (int divisor = 1; divisor <= GameData.totalProgress; divisor *= 10) {
         countX -= digitWidth;
         Gfx.drawFrame(g, countX, countY, 246, GameData.totalProgress / divisor % 10, 6);
      }

   }
}
