/*
 * Runs the MIDlet's life cycle and a single-threaded frame loop. startApp builds the canvas,
 * starts the first load and calls run. Each frame, run picks a numeric state, updates it, then
 * queues itself again through Display.callSerially and asks for a repaint, which paint draws
 * according to the same state. All state is static and is shared by run, paint, the key handlers
 * and the command dispatcher. Work is driven by integer commands whose top four bits pick a
 * category: scheduleCommand delays a command behind a two-phase screen transition, and
 * scheduleCommandLoop runs it at once.
 */
package unnamed;

import app.HG$LoadingThread;
import hg.game.Game;
import hg.game.MenuImpl;
import hg.game.SoundHandler;
import hg.menu.Menu;
import hg.sound.Sound;
import hg.util.Gfx;
import hg.util.KeyHandler;
import hg.util.Util;
import hg.util.moregames.MoreGames;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class HG extends MIDlet implements Runnable {
    public static HG instance = null;
    private static Canvas canvas;
    private static HG$LoadingThread loadingThread;
    private static boolean running;
    private static boolean paused;
    /**
     * A value of -1 means no state is chosen yet, and run picks one at the start of the next
     * frame. The values handled are 0 game, 1 menu, 2 paused, 3 transition, 5 loading, 8 splash, 9
     * forced blank screen and 10 MoreGames.
     */
    private static int state = -1;
    /**
     * During the splash sequence this holds the index n of the image /s<n>.png that is shown, and
     * paint uses it to pick the background.
     */
    private static int currentLevel = -1;
    private static Image splashImage;
    /**
     * Counted down by 60 per frame. In state 8 it times the current splash image, and in state 0 a
     * nonzero value counts down to running timerCommand.
     */
    private static int splashTimer;
    private static int timerCommand;
    /**
     * A value of 1 means the transition is counting up towards running pendingCommand, -1 means it
     * is counting back down after the command ran, and 0 means no transition.
     */
    private static byte transitionMode = 0;
    private static int pendingCommand = -1;
    private static int pendingParam = -1;
    private static int transitionCounter = 0;
    private static int transitionPos = 0;
    private static int transitionLength = 0;
    /**
     * Grows by one slot whenever pushMenu finds it full. menuTop is the index of the top menu or
     * -1, and rootMenuIndex is the lowest menu paint draws.
     */
    private static Menu[] menuStack = new Menu[2];
    private static byte rootMenuIndex = -1;
    private static byte menuTop = -1;
    /**
     * Holds the digits typed while paused, one per 4-bit nibble, so the last 16 digits fit in the
     * long.
     */
    private static long cheatCode;
    /**
     * Any value other than -1 makes run choose state 9, which paints a blank screen.
     */
    private static int forcedState = -1;
    private static byte[] settings = null;
    private static byte[] settingsBackup = null;
    public static int totalTime = 0;
    public static int frameTime;
    private long lastFrameTime = System.currentTimeMillis();
    public static boolean started;

    /**
     * Loads settings lazily on the first call. Record 0 holds a length byte followed by that many
     * bytes. If the record is missing or unreadable, MenuImpl.defaultFlags() is used instead.
     */
    public static byte getSetting(int index) {
        if (settings == null) {
            if (Util.recordExists(0)) {
                try {
                    DataInputStream stream = Util.openRecordInput(0);
                    int len = stream.readByte();
                    // The array is at least 10 long, so indexes 0 to 9 stay valid even when the
                    // stored record is shorter, for example when len is 4.
                    settings = new byte[len < 10 ? 10 : len];
                    stream.read(settings, 0, len);
                } catch (Throwable ex) {
                    settings = null;
                }
            }
            if (settings == null)
                settings = MenuImpl.defaultFlags();
        }
        return settings[index];
    }

    public static void setSetting(int index, int value) {
        // Forces the lazy load so the write goes into the loaded array and is not overwritten by a
        // later load.
        if (settings == null) getSetting(index);
        settings[index] = (byte) value;
    }

    /** Writes record 0 in the layout getSetting reads: a length byte of 10, then the first 10 settings. */
    public static void saveSettings() {
        // Only called to make sure settings is loaded before its first 10 bytes are written. The
        // returned value is not used.
        getSetting(7);

        try {
            DataOutputStream stream = Util.beginRecordOutput(0);
            stream.write(10);
            stream.write(settings, 0, 10);
            Util.commitRecord();
        } catch (Throwable ex) {}
    }

    /**
     * Keeps a copy of the settings so that command 4099 can restore them when the options are
     * cancelled. Settings must already be loaded.
     */
    public static void backupSettings() {
        if (settingsBackup == null)
            settingsBackup = new byte[10];
        System.arraycopy(settings, 0, settingsBackup, 0, settings.length);
    }

    public HG() {
        instance = this;
    }

    /**
     * Setup only runs while running is false. Later startApp calls, for example after a pause,
     * change nothing here, because resuming happens through setPaused.
     */
    protected void startApp() {
        if (!running) {
            running = true;

            this.init();

            try {
                // The canvas class is loaded by name, and if that fails the app is destroyed.
                canvas = (Canvas) Class.forName("hg.canvas.BlackBerryCanvas").newInstance();
                Display.getDisplay(this).setCurrent(canvas);
                Gfx.screenHeight = canvas.getHeight();
                Gfx.screenWidth = canvas.getWidth();
            }
            catch (Exception e) {
                this.destroyApp(true);
            }

            // Starts the mode-0 load, which also loads the first splash image. It then runs the
            // first frame directly, and later frames are chained through callSerially.
            startLoading(0, 0);
            run();
        }
    }

    /**
     * Resets every frame-loop field to its starting value before the first frame.
     */
    private void init() {
        started = false;
        totalTime = 0;
        canvas = null;
        new Vector();
        loadingThread = null;
        paused = false;
        state = -1;
        currentLevel = -1;
        splashImage = null;
        splashTimer = 0;
        timerCommand = -1;
        transitionMode = 0;
        pendingCommand = -1;
        transitionCounter = 0;
        transitionPos = 0;
        transitionLength = 0;
        menuStack = new Menu[2];
        rootMenuIndex = -1;
        menuTop = -1;
        cheatCode = 0L;
    }

    protected void destroyApp(boolean unconditional) {
        Sound.stopAll();
        running = false;
        this.notifyDestroyed();
    }

    /**
     * Delegates to setPaused, so a pause request arriving before started is set is ignored.
     */
    public void pauseApp() {
        setPaused(true);
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Setting state to -1 makes the next frame choose again, and it lands on state 2 while paused.
     * cheatCode is cleared so each pause starts a fresh code.
     */
    private static void setPaused(boolean value) {
        if (!started) return;
        if (paused != value) {
            paused = value;
            if (paused) {
                state = -1;
                Sound.pauseAll();
                KeyHandler.blockPressed();
                cheatCode = 0L;
            } else {
                Sound.resumeAll();
            }
        }
    }

    /**
     * Drops every menu and hands the level id to Game.changeState. Setting state to -1 then lets
     * run choose the next state with an empty menu stack.
     */
    public static void loadLevel(int levelId) {
        currentLevel = levelId;

        int i = menuStack.length;
        while (--i >= 0) {
            menuStack[i] = null;
        }

        rootMenuIndex = -1;
        menuTop = -1;
        Game.changeState(levelId);
        state = -1;
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Passes -1 as the extra argument, while showRootMenu passes 0. Both go to showMenuWith.
     */
    public static final void showMenu(int menuId) {
        showMenuWith(menuId, -1);
    }

    public static final void showRootMenu(int menuId) {
        showMenuWith(menuId, 0);
    }

    /**
     * If a menu is already open, its top menu object switches to menuId in place. Otherwise a new
     * Menu is pushed.
     */
    private static void showMenuWith(int menuId, int extra) {
        if (menuTop != -1) {
            menuStack[menuTop].openMenu(menuId, extra, true);
            KeyHandler.blockPressed();
        } else {
            pushMenu(new Menu(menuId));
        }
    }

    /**
     * When the array is full, it is copied into one a slot longer. For example, with capacity 2
     * and menuTop 1, the new array has 3 slots.
     */
    public static final void pushMenu(Menu menu) {
        if (menuTop + 1 == menuStack.length) {
            Menu[] newStack = new Menu[menuStack.length + 1];
            System.arraycopy(menuStack, 0, newStack, 0, menuStack.length);
            menuStack = newStack;
        }
        menuStack[++menuTop] = menu;
        rootMenuIndex = menuTop;

        // Walks down past menus whose enabled is false, stopping at index 0. With a stack of [A
        // enabled, B disabled], rootMenuIndex ends at 0 and paint draws both A and B.
        while (!menuStack[rootMenuIndex].enabled && rootMenuIndex > 0) {
            --rootMenuIndex;
        }

        menu.layout();
        KeyHandler.blockPressed();
        state = -1;
    }

    private static boolean hasMenu() {
        if (menuTop > -1) return true;
        else return false;
    }

    public static final Menu currentMenu() {
        if (menuTop > -1)
            return menuStack[menuTop];
        else
            return null;
    }

    public static final void clearMenus() {
        menuTop = -1;
        for (int i = 0; i < menuStack.length; ++i)
            menuStack[i] = null;
    }

    /**
     * Popping an empty stack leaves menuTop at -1. The loop below then does not run because
     * rootMenuIndex is -1.
     */
    public static final void popMenu() {
        if (menuTop > -1) {
            menuStack[menuTop] = null;
            --menuTop;
        }

        rootMenuIndex = menuTop;
        while (rootMenuIndex > 0 && !menuStack[rootMenuIndex].enabled)
            --rootMenuIndex;

        // The menu that is now on top gets a relayout, since it may have been covered.
        if (menuTop > -1)
            menuStack[menuTop].relayout();

        KeyHandler.blockPressed();
        state = -1;
    }

    /**
     * Mode 0 also loads /s0.png and starts a 3000 ms splash timer. The thread's result and stage
     * later become the command and parameter run in state 5.
     */
    private static void startLoading(int mode, int stageId) {
        if (mode == 0) {
            try {
                splashImage = Image.createImage("/s0.png");
                currentLevel = 0;
                splashTimer = 3000;
            }
            catch (Exception e) {
            }
        }

        Sound.stopAll();
        loadingThread = new HG$LoadingThread(mode, stageId);
        loadingThread.start();
        state = -1;
    }

    /**
     * The loading thread calls this. paint reads progress in state 5, and yield lets the UI thread
     * get a turn.
     */
    public static void setLoadProgress(int value) {
        if (loadingThread != null) {
            loadingThread.progress = value;
            Thread.yield();
        }
    }

    /**
     * Routes a key press by the current state and returns whether it was handled. Key 1 pauses the
     * game and menu states and resumes from the paused state.
     */
    public static boolean handleKey(int keyCode, boolean long_press, boolean held) {
        boolean updated = false;

        try {
            switch (state) {
                case 0:
                    if (keyCode == 1) {
                        instance.pauseApp();
                        updated = true;
                        break;
                    }

                    updated = Game.handleKey(keyCode, held);
                    break;
                case 1:
                    if (keyCode == 1) {
                        instance.pauseApp();
                        updated = true;
                        break;
                    }

                    updated = menuStack[menuTop].handleKey(keyCode, long_press, held);
                    break;
                case 2:
                    if (keyCode == 1) {
                        setPaused(false);
                        updated = true;
                        break;
                    }

                    // digit keys are collected as hex nibbles and checked as a cheat code
                    if (!held) {
                        // Keys 9 to 18 become the digits 0 to 9. For example, keys 10 then 12 give
                        // the nibbles 1 and 3, so cheatCode becomes 0x13.
                        if (keyCode >= 9 && keyCode <= 18) {
                            cheatCode <<= 4;
                            cheatCode |= keyCode - 9;
                            if (Game.checkCheatCode(cheatCode))
                                setPaused(false);
                        }
                    }
                    break;
                case 3:
                    // Pressing key 0 during the first phase runs the pending command at once. In
                    // either phase it ends the transition with no count-down.
                    if (keyCode == 0) {
                        if (!held) {
                            if (transitionMode == 1)
                                scheduleCommandLoop(pendingCommand, pendingParam);
                            transitionMode = 0;
                            updated = true;
                        }
                    }
                    break;
                case 8:
                    // Zeroing the timer makes the next frame's decrement go to 0 or below, which
                    // moves on to the next splash image.
                    if (keyCode == 0)
                        splashTimer = 0;
                    break;
                case 10:
                    updated = MoreGames.handleCommand(keyCode, held);
                    break;
            }
        } catch (Throwable ex) {}

        return updated;
    }

    /**
     * Only state 0 forwards released keys. updated is never changed, so this returns false.
     */
    public static boolean keyReleased(int keyCode) {
        boolean updated = false;

        try {
            switch (state) {
                case 0:
                    Game.keyReleased(keyCode);
                    break;
            }

        } catch (Throwable ex) {
        }

        return updated;
    }

    // the high nibble of a command selects its category, the low 12 bits its argument
    public static void scheduleCommandLoop(final int command, int param) {
        if (command != -1) {
            // For example, 0x3002 (12290) gives mainmode 12288 and subtype 2, which calls
            // loadLevel(2). A command of -1 does nothing, and any exception from a handler is
            // swallowed.
            int mainmode = command & 0xF000;
            int subtype = command & 0xFFF;
            try {
                switch (mainmode) {
                    case 4096:
                        switch (command) {
                            // Accepting the options drops the backup, applies the volume, writes
                            // record 0 and leaves the menu.
                            case 4098:
                                settingsBackup = null;
                                Sound.refreshVolume();
                                saveSettings();

                                currentMenu().back();
                                return;
                            case 4099:
                                // Cancelling the options copies the backup back over the settings.
                                // It stops all sound if setting 4 is 0 or less, then reapplies the
                                // volume and leaves the menu.
                                Menu menu = null;
                                System.arraycopy(settingsBackup, 0, settings, 0, settingsBackup.length);
                                settingsBackup = null;

                                if (getSetting(4) <= 0)
                                    Sound.stopAll();

                                Sound.refreshVolume();
                                getSetting(7);

                                (menu = currentMenu()).back();
                                return;
                            case 4100:
                                instance.destroyApp(false);
                                return;
                            case 4101:
                                if (menuTop != -1)
                                    menuStack[menuTop].back();
                                return;
                            case 4103:
                                return;
                            case 4104:
                                return;
                            // 6145 (0x1801) falls into this category. It drops the splash image
                            // and shows the main menu, and this is the command that ends the
                            // splash sequence.
                            case 6145:
                                splashImage = null;
                                Game.showMainMenu();
                            default:
                                return;
                        }
                    case 8192:
                        startLoading(subtype, param);
                        return;
                    case 12288:
                        loadLevel(subtype);
                        return;
                    case 16384:
                        showMenuWith(subtype, param);
                        return;
                    case 20480:
                        Menu next = null;
                        (next = new Menu()).open(subtype, param);
                        pushMenu(next);
                        return;
                    case 24576:
                        MoreGames.handleKey(subtype);
                        return;
                    default:
                        // Commands from any other category reach Game.handleCommand. If a menu is
                        // open, an open menu of style 3 is popped first and MenuImpl.handleAction
                        // also gets the command.
                        if (hasMenu()) {
                            if (currentMenu().style == 3)
                                popMenu();

                            MenuImpl.handleAction(command);
                        }

                        Game.handleCommand(command, param);
                }
            } catch (Throwable ex) {}
        }
    }

    public static void setScreenSize(int width, int height) {
        Gfx.screenWidth = width;
        Gfx.screenHeight = height;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (Exception e) {
        }
    }

    public static void restartLevel() {
        // 12288 has subtype 0, so after the transition this runs loadLevel(0).
        scheduleCommand(12288, -1);
    }

    /**
     * Defers the command behind a transition. State -1 makes the next frame choose state 3, which
     * counts transitionPos up by one per frame from 0 past transitionLength.
     */
    public static void scheduleCommand(int command, int param) {
        transitionCounter = 0;
        pendingCommand = command;
        pendingParam = param;
        transitionMode = 1;
        transitionLength = Game.getFlag(0);
        transitionPos = 0;
        state = -1;
    }

    public void run() {
        // Runs exactly one frame: wait for the frame time, choose the state, update it, then
        // either queue the next frame or run again at once.
        try {
            long timeDiff = 0L;

            // keep a frame time of about 60 ms, making up for frames that ran late
            if (System.currentTimeMillis() - lastFrameTime > 60L)
                timeDiff = 60L - (System.currentTimeMillis() - lastFrameTime + 5L);

            // If 75 ms passed since the last frame, timeDiff is 60 - (75 + 5) = -20, so this does
            // not spin at all; under 60 ms it spins until 60 ms.
            while (System.currentTimeMillis() - lastFrameTime < timeDiff + 60L)
                Thread.yield();

            // Capped at 180 ms, so a 500 ms stall counts as 180 in totalTime and in the timers.
            frameTime = (int) (System.currentTimeMillis() - lastFrameTime);
            if (frameTime > 180)
                frameTime = 180;

            lastFrameTime = System.currentTimeMillis();
            // The order of these tests sets priority: forced blank screen, then the game, 6 and 7
            // states kept as they are, then loading, then the normal states while no splash is
            // shown, then the splash handling.
            if (forcedState != -1) {
                state = 9;
            } else if (state == 0 || state == 6 || state == 7) {
                // these states are kept as they are
            } else if (loadingThread != null) {
                state = 5;
            } else if (splashImage == null && state != 8) {
                if (paused) {
                    state = 2;
                } else if (transitionMode != 0) {
                    state = 3;
                } else if (MoreGames.isExitPending()) {
                    state = 10;
                } else if (menuTop != -1) {
                    state = 1;
                } else if (started) {
                    state = 0;
                }
            } else if ((splashTimer -= 60) <= 0) {
                // The timer expired, which happens after 50 frames at 60 per frame. The next
                // image, /s<currentLevel+1>.png, is tried.
                splashTimer = 3000;

                // The loop repeats only while currentLevel is negative. Starting from -1, it moves
                // to 0 and tries /s0.png once more.
                do {
                    try {
                        splashImage = Image.createImage("/s" + ++currentLevel + ".png");
                    } catch (Exception ex) {
                        splashImage = null;
                    }
                } while (splashImage == null && currentLevel < 0);

                // Index 0 means the sequence restarted from -1, so the first load is started again
                // alongside the splash.
                if (currentLevel == 0) {
                    startLoading(0, 0);
                    state = 8;
                } else if (splashImage == null) {
                    state = -1;
                    currentLevel = -1;
                    scheduleCommandLoop(6145, 0);
                } else {
                    state = 8;
                }
            } else {
                state = 8;
            }

            // totalTime does not advance while paused.
            if (!paused)
                totalTime += frameTime;

            KeyHandler.update();

            switch (state) {
                case 0:
                    // The splash timer is reused here as a game timer. When it runs out it fires
                    // timerCommand once and stays at 0.
                    if (splashTimer != 0 && (splashTimer -= 60) <= 0) {
                        splashTimer = 0;
                        scheduleCommandLoop(timerCommand, 0);
                    }
                    Game.update();
                    break;

                case 1:
                    if (hasMenu() && menuTop != -1 && menuTop < menuStack.length)
                        menuStack[menuTop].updateScroll();
                    break;

                case 3:
                    // For example, with transitionLength 4, the position goes 1 to 5 and at 5 the
                    // command runs. The position is then reset to the new length and counts down,
                    // and the transition ends once it drops below 0.
                    transitionPos += transitionMode;

                    if (transitionMode == 1) {
                        if (transitionPos > transitionLength) {
                            scheduleCommandLoop(pendingCommand, pendingParam);
                            pendingCommand = -1;
                            transitionMode = -1;
                            transitionLength = Game.getFlag(0);
                            transitionPos = transitionLength;
                        }
                    } else {
                        if (transitionPos < 0)
                            transitionMode = 0;
                    }
                    break;

                case 5:
                    // Once the loader thread has finished, its result runs as a command, any pause
                    // is cleared and the thread is dropped.
                    if (loadingThread != null && !loadingThread.isAlive()) {
                        scheduleCommandLoop(loadingThread.result, loadingThread.stage);
                        setPaused(false);
                        loadingThread = null;
                    }
                    break;

                case 10:
                    MoreGames.update();
                    break;
            }

            if (!paused) {
                SoundHandler.stopSounds();
            }

            Thread.yield();
        } catch (Throwable ex) {}

        // A chosen state queues the next frame and a repaint. State -1, set by a command run
        // during this frame, makes run start again at once, so the state is chosen again before
        // anything is painted.
        if (running) {
            if (state != -1) {
                Display.getDisplay(this).callSerially(this);
                canvas.repaint();
            } else {
                run();
            }
        }
    }

    /**
     * Draws according to the state run chose. Any exception is swallowed, which can leave a frame
     * partly drawn.
     */
    public static void paint(Graphics g) {
        try {
            switch (state) {
                case 0:
                case 1:
                case 3:
                case 7:
                    // With no menu open, only the game view is drawn.
                    if (menuTop == -1) {
                        Game.update(g);
                    } else {
                        // If the lowest drawn menu is enabled, it gets the menu background.
                        // Otherwise the game view shows beneath the menus.
                        if (menuStack[rootMenuIndex].enabled)
                            MenuImpl.paintBackground(g);
                        else
                            Game.update(g);

                        // Menus are drawn from rootMenuIndex up to the top, so the top menu ends
                        // up drawn last.
                        for (int i = rootMenuIndex; i <= menuTop; ++i)
                            MenuImpl.paintMenuItem(g, menuStack[i]);

                        MenuImpl.paintArrows(g, menuStack[menuTop]);
                    }

                    // During a transition, Game.paint gets the position, length and direction so
                    // it can draw the overlay on top of everything else.
                    if (transitionMode != 0)
                        Game.paint(g, 0, transitionPos, transitionLength, transitionMode);
                    break;
                case 2:
                    Game.paintBackground(g);
                    break;
                case 4:
                    break;
                case 5:
                    if (loadingThread != null)
                        Game.paintLoading(g, loadingThread.mode, loadingThread.progress);
                    break;
                case 6:
                    break;
                case 8:
                    if (splashImage != null) {
                        // Fills the screen with the background for the current splash index and
                        // centres the image, where anchor 3 is HCENTER|VCENTER.
                        Gfx.fillScreen(g, Gfx.getBackground(0 + currentLevel));
                        g.drawImage(splashImage, Gfx.screenWidth / 2, Gfx.screenHeight / 2, 3);
                    }
                    break;
                case 9:
                    Gfx.fillScreen(g, 0);
                    break;
                case 10:
                    MoreGames.paint(g);
                    break;
            }
        } catch (Throwable ex) {}
    }

    /**
     * Returns the splash image, which is null once the splash sequence has ended.
     */
    public static Image getSplashImage() {
        return splashImage;
    }
}
