package hg.game;

import hg.menu.IMenuItem;
import hg.menu.Menu;
import hg.menu.item.Button;
import hg.menu.item.Text;
import hg.sound.Sound;
import hg.util.FPMath;
import hg.util.Gfx;
import hg.util.Language;
import hg.util.Util;
import hg.util.ad.MenuLink;
import hg.util.moregames.MoreGames;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Handles the contents of a menu.
 * Provides the items, the layout and the painting of the menus,
 * the menu logic and user interaction are handled by the menu class.
 */
public final class MenuImpl {

    /**
     * baseY - y position of the current background layer, also used in paintSprites
     */
    private static int baseY;
    /**
     * particles - one entry for each of up to 10 rockets:
     * 0 sprite id, 1 highest y, 2 x, 3 y, 4 x speed,
     * 5 start time, 6 time of the highest point, 7 landing time, 8 active flag
     */
    private static int[][] particles = new int[10][9];
    /**
     * offsetFar - Used for scrolling the background layers
     */
    private static int offsetFar = 0;
    /**
     * offsetMid - Used for scrolling the background layers
     */
    private static int offsetMid = 0;
    /**
     * offsetNear - Used for scrolling the background layers
     */
    private static int offsetNear = 0;
    /**
     * floorY - the y position where the rockets land
     */
    private static int floorY = 0;
    /**
     * centerX - the horizontal center of the screen
     */
    private static int centerX = 0;
    /**
     * landingY - the y position where the rockets start
     */
    private static int landingY = 0;
    /**
     * spawnLeft - used in the particleLogic
     */
    private static boolean spawnLeft = true;
    /**
     * nextSpawnTime - used in the particleLogic
     */
    private static int nextSpawnTime = 0;

    /**
     * populateMenu
     * called when a menu is created
     * @param menu reference to the menu
     * @param referredTo the object id of the menu
     */
    public static void populateMenu(final Menu menu, final int referredTo) {
        // add More Games option
        MoreGames.addToMenu(menu);
        // Recomputed on every populate. The rocket code reads these, so they stay 0 until a menu
        // is populated.
        floorY = Gfx.screenHeight - Gfx.getImageHeight(8);
        centerX = Gfx.screenWidth / 2;
        // Rockets launch from this height, which is above the floor by the height of graphic 10.
        landingY = Gfx.screenHeight - Gfx.getImageHeight(8) - Gfx.getImageHeight(10);

        // set up the menu at each position
        switch (referredTo) {
            case 1:
                // (c) <year>
                menu.insertItem(new Text("(c) " + "09-12-2010 11:09:44".substring(6, 10)), 0);
                // version
                menu.insertItem(new Text(HG.instance.getAppProperty("MIDlet-Version")), 6);
                break;
            case 10:
            {
                // A last value of 0 leaves the current sound unchanged.
                if (Sound.getLast() != 0) {
                    Sound.setCurrent(1);
                }

                // if there is a saved game, relabel the first button
                if (SaveGame.hasSavedGame()) {
                    final IMenuItem item = menu.getItem(0);
                    // Only a Button at index 0 is relabelled. Other item types are left as they
                    // are.
                    if (item instanceof Button) {
                        final Button continueGame = (Button) item;
                        continueGame.setText(Language.getString(117));
                        continueGame.setKeyValue(3, -100);
                    }
                }

                MenuLink.install(menu);
                break;
            }
            case 11:
            {
                // no saved game, then remove the load savegame option
                if (!SaveGame.hasSavedGame()) {
                    // Removes whatever item is at index 3.
                    menu.removeItem(3);
                }
                break;
            }
            case 17:
                break;
            case 18:
            {
                HG.backupSettings();
                break;
            }
            default:
                break;
        }
    }

    /**
     * layoutMenu
     * sets the margins of the menu depending on its title type
     * @param menu reference to the menu
     */
    public static void layoutMenu(final Menu menu) {
        menu.marginTop = 11;
        // leave room for the soft key graphics
        menu.marginBottom = Math.max(Gfx.getImageHeight(242), Gfx.getImageHeight(244)) * 11 / 10;

        // Room for graphic 0, which paintMenuItem draws at the top unless the title type is 4.
        // Type 4 therefore does not add it.
        int titleTopPad = Gfx.getImageHeight(0);

        switch (menu.style) {
            case 3:
                menu.marginRight = 30;
                menu.marginLeft = 30;
                // Content gets the middle half of the screen. A height of 320 gives 80 at the top
                // and 80 at the bottom.
                menu.marginTop = menu.marginBottom = Gfx.screenHeight / 4;
                menu.enabled = false;
                return;
            case 4:
                // 1.5 times gfx 260's width, the same value as titlePaddingLR in paintMenuItem, so
                // items line up with the title bar.
                menu.marginLeft = menu.marginRight = Gfx.getImageWidth(260) * 15 / 10;
                if (menu.getTitle() != null) {
                    menu.marginTop += Gfx.getFontHeight(0) + 3 /*offset*/;
                }
                menu.marginTop += 11;
                return;
            case 5:
                if (menu.getTitle() != null) {
                    menu.marginTop += Gfx.getFontHeight(0) + 3 /*button spacing*/;
                }
                menu.marginLeft = menu.marginRight = Gfx.getImageWidth(260) * 15 / 10;
                menu.marginTop += titleTopPad + 7;
                return;
            default:
                menu.marginRight = 7;
                menu.marginLeft = 7;
                if (menu.getTitle() != null) {
                    menu.marginTop += Gfx.getFontHeight(0) + 3;
                }
                menu.marginTop += titleTopPad + 3;
                return;
        }
    }

    /**
     * refreshMenu
     * handles the scrolling inside the menu
     * @param menu reference to the menu
     */
    public static void refreshMenu(final Menu menu) {
        // depending on the main menu title it needs to scroll
        switch (menu.style) {
            // The two switches are independent, so a menu matching both scrolls twice per call.
            case 3:
                menu.smoothScroll(2);
                break;
        }
        // depending on the menu scrolling is done
        switch (menu.menuId) {
            case 16:
                menu.smoothScroll(2);
                break;
        }
    }

    /**
     * handleAction
     * This handler is for the custom options with their value.
     * It deals with options and misc actions.
     * @param thisValue
     */
    public static void handleAction(final int thisValue) {
        switch (thisValue) {
            case 8:
                GameData.flying = !GameData.flying;
                break;
            case 10:
                GameData.enemiesMovable = !GameData.enemiesMovable;
                break;
            case 11:
                // clear all progress entries
                for (int i = 0; i < 31; i += 1) {
                    SaveGame.updateProgress(i, 0);
                }
                break;
            case 16:
                SaveGame.resetProgress();
                break;
        }
    }

    /**
     * paintBackground
     * paints the background prior to calling the paintMenu
     * @param g reference to the graphics objects
     */
    public static void paintBackground(final Graphics g) {
        // draws the background
        Gfx.fillScreen(g, Gfx.getColor(9));

        // The order matters: paintSprites reads baseY, which paintScrollingLayers sets.
        paintScrollingLayers(g, 0);
        paintSprites(g, 0);
    }

    /**
     * paintMenuItem
     * used to display menu items in specific ways.
     * @param g reference to the graphics objects
     * @param menu current menu
     */
    public static void paintMenuItem(final Graphics g, final Menu menu) {
        // paints title bar
        final int titleHeight = 15; // extra height added to the bars
        final int titlePaddingLR = Gfx.getImageWidth(260) * 3 / 2;

        // draw menu title bar
        final String titlebarText = menu.getTitle();
        int verticalOffset = 3;
        // This matches titleTopPad in layoutMenu, so the title sits below graphic 0.
        if (menu.style != 4) {
            verticalOffset = Gfx.getImageHeight(0);
        }
        if (titlebarText != null) {
            menu.drawText(
                    g,
                    titlePaddingLR,
                    verticalOffset,
                    Gfx.screenWidth - (titlePaddingLR << 1),
                    Gfx.getFontHeight(0) + titleHeight,
                    Gfx.getColor(10),
                    Gfx.getColor(11));
        }

        // draws first graphic border for menu
        switch (menu.style) {
            case 3:
                // The box starts 7 above the menu and is 15 taller.
                Gfx.drawPanel(
                        g,
                        menu.contentLeft,
                        menu.contentTop - 7,
                        menu.contentWidth,
                        menu.contentHeight + titleHeight,
                        5);
                break;

            default:
                switch (menu.menuId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 20:
                        // Inset 7 on the left and 8 on the right.
                        Gfx.drawPanel(
                                g,
                                menu.contentLeft + 7,
                                menu.contentTop,
                                menu.contentWidth - 15,
                                menu.contentHeight,
                                5);
                        break;

                    case 16:{
                        final int leftRightPadding = Gfx.getImageWidth(5);
                        Gfx.drawPanel(
                                g,
                                menu.contentLeft + leftRightPadding,
                                menu.contentTop,
                                menu.contentWidth - (leftRightPadding << 1),
                                menu.contentHeight,
                                5);
                    }
                    break;

                }
                // unless the title type is 4, draw gfx 0 centered at the top
                if (menu.style != 4) {
                    Gfx.drawImage(g, Gfx.screenWidth / 2, 0, 0);
                }
                break;
        }

        // Items are painted last so they overlay the box.
        menu.paint(g);
    }

    /**
     * paintArrows
     * paint the scrolling arrows and soft buttons
     * @param gfx reference to the graphics objects
     * @param active reference to the menu
     */
    public static void paintArrows(final Graphics gfx, final Menu active) {
        // Clears any clip left from menu painting so the bottom row is not cut off.
        Gfx.resetClip(gfx);
        final int leftGfx = active.getLeftSoftType();
        final int rightGfx = active.getRightSoftType();

        // draw up/down arrows
        int ARROW_ROW = Gfx.screenHeight - Gfx.getImageHeight(242)/2;
        // The arrows sit 3 pixels either side of center, at half the soft key height from the
        // bottom.
        if (active.canScrollDown) {
            Gfx.drawFrame(
                    gfx,
                    (Gfx.screenWidth / 2 + 3),
                    ARROW_ROW,
                    261,
                    1,
                    Graphics.LEFT| Graphics.VCENTER);
        }
        if (active.canScrollUp) {
            Gfx.drawFrame(
                    gfx,
                    (Gfx.screenWidth / 2 - 3),
                    ARROW_ROW,
                    261,
                    0,
                    Graphics.RIGHT | Graphics.VCENTER);
        }

        // -1 means there is no soft key to draw
        if (leftGfx != -1) {
            final int frame = HG.totalTime < GameData.leftKeyPressEnd ? 1 : 0;
            Gfx.drawFrame(
                    gfx,
                    1,
                    Gfx.screenHeight-1,
                    242, frame,
                    Graphics.LEFT | Graphics.BOTTOM);
            // The label from 248 is centered on the left soft key graphic.
            Gfx.drawFrame(
                    gfx,
                    1 + Gfx.getImageWidth(242)/2,
                    Gfx.screenHeight-1 - Gfx.getImageHeight(242)/2,
                    248, leftGfx, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (rightGfx != -1) {

            if (HG.totalTime < GameData.rightKeyPressEnd) {
                Gfx.drawFrame(
                        gfx,
                        Gfx.screenWidth - 1,
                        Gfx.screenHeight - 1,
                        244,
                        1,
                        Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                Gfx.drawFrame(
                        gfx,
                        Gfx.screenWidth - 1,
                        Gfx.screenHeight - 1,
                        244,
                        0,
                        Graphics.RIGHT | Graphics.BOTTOM);
            }
            Gfx.drawFrame(
                    gfx,
                    Gfx.screenWidth - 1 - Gfx.getImageWidth(244)/2,
                    Gfx.screenHeight - 1 - Gfx.getImageHeight(244)/2,
                    248, rightGfx, Graphics.HCENTER | Graphics.VCENTER);
        }
    }


    /**
     * paintScrollingLayers
     * paints the scrolling background layers and the floor
     * @param gfx reference to the graphics object
     * @param offset offset to use for adding to the logic
     */
    public static void paintScrollingLayers(final Graphics gfx, final int offset) {

        final int scrollstep = Gfx.getImageWidth(8);
        final int duration = FPMath.toFixed(Gfx.getImageWidth(6));
        // One step every 20 time units, wrapping after 512 steps, so the sway repeats every 10240
        // units.
        final int timediff = HG.totalTime / 20 % FPMath.STEPS;
        // Near, mid and far use 1/2, 1/4 and 1/8 of the same swing, giving a 4:2:1 parallax.
        offsetNear = FPMath.toInt(FPMath.mul(duration, FPMath.sin(timediff))) / 2;
        offsetMid = FPMath.toInt(FPMath.mul(duration, FPMath.sin(timediff))) / 4;
        offsetFar = FPMath.toInt(FPMath.mul(duration, FPMath.sin(timediff))) / 8;
        // Java % keeps the dividend's sign. For offset 0 or more, start lies in [-scrollstep, 0),
        // so the first tile begins left of the screen edge.
        int start = (offset % scrollstep) - scrollstep;
        if (start > 0) {
            start -= scrollstep;
        }

        // baseY starts at the screen bottom, and each layer sits the previous layer's height
        // higher: 8, 7, 6, then floor 9. The final value is left for paintSprites.
        baseY = Gfx.screenHeight;
        // x starts at start - offsetNear, so the drawn layer shifts by offsetNear and the last
        // tile still reaches the right edge.
        for (int x = start - offsetNear; x <= Gfx.screenWidth; x += scrollstep) {
            Gfx.drawImage(gfx, x, baseY, 8);
        }
        baseY -= Gfx.getImageHeight( 8 );
        for (int x = start - offsetMid; x <= Gfx.screenWidth; x += scrollstep) {
            Gfx.drawImage(gfx, x, baseY, 7 );
        }
        baseY -= Gfx.getImageHeight( 7 );
        for (int x = start - offsetFar; x <= Gfx.screenWidth; x += scrollstep) {
            Gfx.drawImage(gfx, x, baseY, 6);
        }

        final int floorStep = Gfx.getImageWidth(9);
        baseY -= Gfx.getImageHeight( 6 );
        // For example, step 16 and offset 5 give 5 - 16 = -11, so the first floor tile covers x =
        // 0.
        int floorOffset = offset % floorStep;
        if (floorOffset > 0) {
            floorOffset -= floorStep;
        }

        for (int x = floorOffset; x <= Gfx.screenWidth; x += floorStep) {
            Gfx.drawImage(gfx, x, baseY, 9);
        }
    }

    /**
     * paintSprites
     * Paints the center graphic of the scene and the rockets with their smoke clouds.
     * @param gfx reference to the graphics objects
     * @param offset offset to use for adding to the logic
     */
    public static void paintSprites(final Graphics gfx, final int offset)
    {
        final int sceneSize = Gfx.getImageHeight(10);

        Gfx.drawImage(gfx, (Gfx.screenWidth / 2) + offset,baseY + sceneSize/4,10);

        // spawn rockets
        int time = HG.totalTime;
        // At most one rocket starts per call because of the break below. The next start comes 300
        // to 1000 units later.
        if (nextSpawnTime <= time) {
            for (int p = 0; p < particles.length; p += 1) {
                if (particles[p][8] == 0) { // wait until the time ran out
                    // A slot is reused only 500 units after its landing time. A fresh slot has [7]
                    // = 0, so it qualifies once HG.time is over 500.
                    if (time - particles[p][7] > 500) {
                        int spriteID = 0;
                            // Sprite 11 is chosen only when (HG.time / 100) % 10 is 0, i.e. in 100
                            // of every 1000 time units. Otherwise sprite 12 is used.
                            if (((HG.totalTime / 100)% 10) == 0) {
                                spriteID = 11;
                            } else {
                                spriteID = 12;
                            }
                        final int fade = Util.randomRange(500, 2000);

                        particles[p][0] = spriteID;
                        particles[p][5] = time;
                        particles[p][6] = particles[p][5] + fade;

                        if (spawnLeft) {
                            // aim at a point in the right half
                            final int gfxWidth = Gfx.getImageWidth(10);
                            final int spawnX = Util.randomRange(Gfx.screenWidth/2 + gfxWidth / 8, Gfx.screenWidth - gfxWidth / 8);
                            // X speed is pixels per 30-unit tick. fade is at least 500, so fade/30
                            // is at least 16 and never zero. The +1 keeps the speed at 1 or more
                            // for right-side targets. For example, 80 pixels over fade 1200 gives
                            // 80/40+1 = 3.
                            particles[p][4] = (spawnX - centerX) / (fade / 30) + 1;
                            // Launches alternate between aiming right and aiming left.
                            spawnLeft = false;
                        } else {
                            // aim at a point in the left half
                            final int gfxWidth = Gfx.getImageWidth(10);
                            final int spawnX = Util.randomRange(gfxWidth / 8, Gfx.screenWidth / 2 - gfxWidth / 8);
                            // The -1 keeps the speed at -1 or less, so the side checks when
                            // drawing smoke always match the target half.
                            particles[p][4] = (spawnX - centerX) / (fade / 30) - 1;
                            spawnLeft = true;
                        }
                        particles[p][8] = 1; // enable
                        particles[p][7] = 0;
                        // Rise time in 30-unit ticks gives the apex height above landingY. For
                        // example, fade 1200 gives 40 ticks, so the apex is 2*1600/30 = 106 pixels
                        // higher.
                        final int timePassed = (particles[p][6] - particles[p][5]) /30;
                        // highest point, reached when the fade time is over
                        particles[p][1] = landingY - 2 * (timePassed * timePassed) / 30;
                        particles[p][3] = landingY;

                        nextSpawnTime = HG.totalTime + Util.randomRange(300, 1000);
                        break;
                    }
                }

            }
        }
        // update particles
        for (int p = 0; p < particles.length; p += 1) {
            if (particles[p][0] != 0) {
                // clamp to landing position
                boolean clampToLandPosition = particles[p][3] > floorY;
                if (clampToLandPosition == true) {
                    particles[p][8] = 0;
                    // The landing time is stored only once. [7] = 0 means not yet landed.
                    if (particles[p][7] == 0) { // set landing timestamp
                        particles[p][7] = HG.totalTime;
                    }
                    final int i = offset;
                    int j = p;
                    // Uses the same x formula as the flight, with the flight time frozen at
                    // landing, so the landing animation stays where the rocket crossed the floor.
                    final int flightTime = particles[j][7] - particles[j][5];
                    final int landX = centerX + particles[j][4] * flightTime / 30;
                    final int timePassed = HG.totalTime - particles[j][7];
                    // getGfxInfo(14, 2) is used as the frame count, with one frame per 100 time
                    // units.
                    int SPAWN_ANIMATION_TIME = Gfx.getInfo(14, 2) * 100;
                    if (timePassed < SPAWN_ANIMATION_TIME) {
                        Gfx.drawFrame(
                                gfx,
                                landX + i,
                                floorY,
                                14,
                                timePassed / 100 % (Gfx.getInfo(14, 2)),
                                Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                // time since the start
                final int timePassed = HG.totalTime - particles[p][5];
                // time relative to the highest point
                final int fallTime = (HG.totalTime - particles[p][6]) / 30;

                // calculate position for paint
                particles[p][2] = centerX + particles[p][4] * timePassed/30;
                // One parabola covers rise and fall. Before the apex fallTime is negative, but its
                // square is positive, so at launch y is about landingY and at [6] it equals the
                // apex.
                particles[p][3] = particles[p][1] + 2 * (fallTime * fallTime) / 30;
                if (particles[p][0] != 0) {
                    final int i = offset;
                    int j = p;
                    final int animframes = Gfx.getInfo(13, 2);
                    // The trail goes from the oldest point (k * 100 units ago, last frame) to the
                    // newest, so newer puffs paint over older ones.
                    for (int k = animframes; k > 0; k -= 1) {
                        // position k * 100 ms ago
                        final int step = (HG.totalTime - k * 100 - particles[j][6]) / 30;
                        final int x = centerX + (particles[j][4] * (timePassed - k * 100) / 30);
                        final int y = particles[j][1] +
                                2 * (step * step) / 30;
                        if (HG.totalTime < particles[j][6]) {
								// Before the apex, smoke is drawn only on the rocket's side of
								// center and above the launch height.
								if (((particles[j][4] < 0 && x < centerX) || (particles[j][4] > 0 && x > centerX)) && y < landingY) {
									drawSprite(gfx, x, y, k-1, i);
								}

                        } else {
							// After the apex, smoke may go down to the floor.
							if (((particles[j][4] < 0 && x < centerX) || (particles[j][4] > 0 && x > centerX)) && y < floorY) {
								drawSprite(gfx, x, y, k-1, i);
							}
						}
                    }
                }
                // The rocket sprite is drawn only while active, cycling one frame per 100 units.
                if (particles[p][8] != 0) {
                    final int i = offset;
                    int j = p;
                    Gfx.drawFrame(
                            gfx,
                            particles[j][2] + i,
                            particles[j][3],
                            particles[j][0],
                            (HG.totalTime / 100) % Gfx.getInfo(particles[ j ][ 0 ], 2),
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Draws the rocket smoke cloud
     * @param gfx reference to the graphics objects
     * @param x x position on screen
     * @param y y position on screen
     * @param frame which frame
     * @param offset offset to use for adding to the logic
     */
    private static void drawSprite(final Graphics gfx, final int x, final int y, final int frame, final int offset) {
        Gfx.drawFrame(
                gfx,
                x + offset,
                y,
                13,
                frame,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    public static byte[] defaultFlags() {
        final byte[] flags = new byte[10];

        // Indexes 3, 4 and 5 keep the array default of 0.
        flags[8] = -1;
        flags[6] = 1;
        flags[7] = 0;
        flags[9] = 1;
        flags[1] = 1;
        flags[2] = 0;
        flags[0] = 0;
        return flags;
    }

    public static int resolveSoundState(final Menu instance) {
        // A menu containing exit 10 always reports 1.
        if (!instance.containsExit(10)) {
            return SoundHandler.pickSoundId();
        } else {
            return 1;
        }
    }

}
