/*
 * Runs the whole game as a MIDlet whose run method re-queues itself through Display.callSerially,
 * so every pass paces one frame of about 33 ms. On each pass it picks an application state from
 * shared static fields (message, loader, splash, paused, transition, menu stack or gameplay),
 * reads the input gathered since the last pass, and updates that state. The static paint method
 * draws the same state. Keys arrive as bits through setKeyBit and pointer events arrive through
 * onPointerState; updateInput turns both into calls to the handlers once per frame. Commands are
 * ints that handleCommand decodes into loaders, stage changes and menu actions. A small byte
 * buffer caches saved settings between load and explicit commit.
 */
package unnamed;

import game.ui.ActionThread;
import game.ui.Actor;
import game.ui.ActorController;
import game.ui.Animations;
import game.ui.Assets;
import game.ui.Avatar;
import game.ui.Encounter;
import game.ui.GridMover;
import game.ui.HudRenderer;
import game.ui.LevelScripts;
import game.ui.Menu;
import game.ui.MessagePanel;
import game.ui.Monster;
import game.ui.MoveTween;
import game.ui.Options;
import game.ui.Pickup;
import game.ui.Point3;
import game.ui.StageSelect;
import game.ui.TextLayout;
import game.ui.TileInfo;
import game.ui.TileMap;
import game.ui.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class HG extends MIDlet implements Runnable
{

    /**
     * Loads the save buffer on first use only: a length byte, then that many bytes from save slot
     * 0, into an array of at least 10 bytes; later calls read the cached array. With a stored
     * length of 4, the array has 10 bytes and only the first 4 are filled. A negative length byte
     * still gives 10 bytes, but the read call then throws, so the defaults are used instead. idx
     * is not range checked.
     */
    public static byte readSaveByte(int idx)
    {
        if(_saveBuffer == null)
        {
            if(Util.hasSaveSlot(0))
                try
                {
                    DataInputStream dis = Util.openSaveInput(0);
                    byte size = dis.readByte();
                    _saveBuffer = new byte[size < 10 ? 10 : size];
                    dis.read(_saveBuffer, 0, size);
                }
                catch(Throwable e)
                {
                    // A failed read drops any partly filled array, so the default flags below
                    // replace it rather than a mix of old and zero bytes.
                    _saveBuffer = null;
                }
            if(_saveBuffer == null)
                _saveBuffer = Menu.createDefaultFlags();
        }
        return _saveBuffer[idx];
    }

    /**
     * Changes only the in-memory copy; nothing reaches storage until command 4098 writes the
     * buffer out. The read call forces the lazy load first, so the write goes into a real array.
     */
    public static void writeSaveByte(int idx, int value)
    {
        if(_saveBuffer == null)
            readSaveByte(idx);
        _saveBuffer[idx] = (byte)value;
    }

    /**
     * Takes a copy that command 4099 copies back to undo changes. _saveBuffer must already be
     * loaded. The backup array is created once with 10 bytes and reused until 4098 or 4099 set it
     * back to null.
     */
    public static void backupSave()
    {
        if(_saveBackup == null)
            _saveBackup = new byte[10];
        System.arraycopy(_saveBuffer, 0, _saveBackup, 0, _saveBuffer.length);
    }

    /**
     * Starts the frame clock that the first run pass measures against, and publishes the instance
     * that static code such as command 4100 uses to end the app.
     */
    public HG()
    {
        _frameTimer = System.currentTimeMillis();
        instance = this;
    }

    /**
     * The _started guard means a resume after pauseApp does not reset anything. On first start
     * this clears loop and menu state, creates and shows the canvas, records the screen size and
     * starts the boot loader. It then enters run directly, and run keeps rescheduling itself from
     * there.
     */
    protected void startApp()
    {
        if(!_started)
        {
            _started = true;
            ready = false;
            ticks = 0;
            _canvas = null;
            new Vector();
            _loader = null;
            _paused = false;
            _appState = -1;
            _stage = -1;
            splashImage = null;
            splashTimer = 0;
            _splashCommand = -1;
            _transitionDir = 0;
            _pendingCommand = -1;
            _transitionOffset = 0;
            _cutsceneDuration = 0;
            _cutsceneLength = 0;
            _scriptList = new Menu[2];
            _lastScriptPos = -1;
            _scriptHead = -1;
            _cheatCode = 0L;
            try
            {
                // the canvas class is loaded by name
                _canvas = (Canvas)Class.forName("hg.af").newInstance();
                Display.getDisplay(this).setCurrent(_canvas);
                Util.screenHeight = _canvas.getHeight();
                // The width is stored and compared in one step; a wider than tall screen queues
                // the sticky, non-dismissable message 241, which run shows as state 9 because
                // _messageId is no longer -1.
                if((Util.screenWidth = _canvas.getWidth()) > Util.screenHeight)
                {
                    _messageId = 241;
                    _messageSticky = true;
                    _messageDismissable = false;
                }
            }
            catch(Exception exception)
            {
                // destroyApp clears _started, so the loader and run calls below still execute, but
                // run makes only one pass and does not reschedule.
                destroyApp(true);
            }
            // Action 0 also loads the first splash image and sets _stage to 0 with a 3000 splash
            // countdown.
            startLoader(0, 0);
            run();
        }
    }

    /**
     * Clearing _started stops run from queueing another pass.
     */
    protected void destroyApp(boolean unconditional)
    {
        _started = false;
        notifyDestroyed();
    }

    public void pauseApp()
    {
        setPaused(true);
    }

    public static boolean isPaused()
    {
        return _paused;
    }

    /**
     * Does nothing before ready or when the pause state is unchanged. Pausing sets _appState to -1
     * so the next run pass reselects it, which gives state 2 while paused. It also lets
     * updateStage restart the view, releases every held key and pointer, and clears the code typed
     * while paused. Resuming only resumes Util.
     */
    public static void setPaused(boolean pause)
    {
        if (!ready)
            return;
        if (_paused != pause)
        {
            _paused = pause;
            if (_paused)
            {
                _appState = -1;
                Util.pause();
                updateStage();
                resetPointerState();
                _cheatCode = 0L;
            } else
            {
                Util.resume();
            }
        }
    }
    
    /**
     * Switches the gameplay stage: 0 builds or loads a level, 1 shows the level result, 2 is the
     * panel that openLevelOverlay sets up, and 3 enters StageSelect. Every call first empties the
     * whole menu stack, so any open menu is discarded. Every path ends with _appState at -1.
     */
    private static void setStage(int stage)
    {
            _stage = stage;
            int i = _scriptList.length;
            while(--i >= 0) 
                _scriptList[i] = null;
            _scriptHead = _lastScriptPos = -1;
            resetPointerState();
            switch (stage)
            {
            case 0:
                // -42 is the index that menu command 3 sets; this path calls Options.beginNewGame
                // on an empty map instead of loading a level file, and always turns tutorialMode
                // on.
                if(levelIndex == -42)
                {
                    view = new Avatar();
                    MessagePanel.clearQueue();
                    levelCursor = -1;
                    gameTime = 0;
                    levelList = new TileMap();
                    Options.beginNewGame();
                    // levelCursor stays -1 unless the view is an ActorController, in which case it
                    // is the index of the controlled target in the entity list.
                    if(view instanceof ActorController)
                        levelCursor = levelList.entities.indexOf(((ActorController)view).target);
                    tutorialMode = true;
                } else
                {
                    view = new Avatar();
                    levelCursor = -1;
                    gameTime = 0;
                    levelList = new TileMap();
                    MessagePanel.clearQueue();
                    // A null or empty file name leaves the new map empty; otherwise the map reads
                    // /name from resources and the HUD blocks are rebuilt.
                    String levelPath = LevelScripts.levelFileName(levelIndex);
                    if(levelPath != null && !levelPath.equals(""))
                    {
                        levelList.load(new DataInputStream(Util.openResource((new StringBuffer()).append("/").append(levelPath).toString())));
                        HudRenderer.updateAllBlocks();
                        if(view instanceof ActorController)
                            levelCursor = levelList.entities.indexOf(((ActorController)view).target);
                    }
                    // retryRequested is set from the result screen; it is consumed here on the
                    // next level load, turning tutorialMode on and restoring level state through
                    // Options.restoreLevel.
                    tutorialMode = retryRequested;
                    if(retryRequested)
                    {
                        Options.restoreLevel();
                        retryRequested = false;
                    }
                }
                Util.playTrack(2);
                break;
            case 1: 
                // Mode 1 skips the result panel and moves on at once. Every other mode builds an
                // info panel (text 5 in mode 2, text 77 otherwise) of 3/4 screen width and 1/4
                // height. It also stamps stageStartTime, which delays input and drives the
                // slide-in.
                switch (levelMode)
                {
                case 1:
                    Util.resetScreen();
                    advanceLevel();
                    _appState = -1;
                    return;

                case 2:
                    sprite = MessagePanel.buildInfoPanel(5, (Util.screenWidth * 3) / 4, Util.screenHeight / 4);
                    stageStartTime = ticks;
                    Util.resetScreen();
                    Util.startTransition(9);
                    _appState = -1;
                    return;

                default:
                    sprite = MessagePanel.buildInfoPanel(77, (Util.screenWidth * 3) / 4, Util.screenHeight / 4);
                    stageStartTime = ticks;
                    Util.resetScreen();
                    Util.startTransition(9);
                    _appState = -1;
                    return;
                }

            // Stage 2 only stamps the start time; paintStage waits 1000 ms from it before sliding
            // in the panel that openLevelOverlay built.
            case 2:
                stageStartTime = ticks;
                Util.resetScreen();
                Util.startTransition(8);
                break;

            case 3:
                StageSelect.enter();
                break;

            }
            // Makes the next run pass choose the app state again for the new stage.
            _appState = -1;
    }

    public static final void dispatchKey(int keyId)
    {
        dispatchEvent(keyId, -1);
    }

    /**
     * A menu that is already open receives the event through showScreen; with no menu open, a new
     * Menu built from the event id is pushed.
     */
    private static void dispatchEvent(int eventId, int eventArg)
    {
        if(_scriptHead != -1)
        {
            _scriptList[_scriptHead].showScreen(eventId, eventArg, true);
            resetPointerState();
        } else
        {
            pushScene(new Menu(eventId));
        }
    }

    /**
     * Pushes a menu and makes it the top one. The stack starts with two slots and grows by one
     * only when it is full.
     */
    private static void pushScene(Menu menu)
    {
        if(_scriptHead + 1 == _scriptList.length)
        {
            Menu newList[] = new Menu[_scriptList.length + 1];
            System.arraycopy(_scriptList, 0, newList, 0, _scriptList.length);
            _scriptList = newList;
        }
        _scriptList[++_scriptHead] = menu;
        // Walks down from the top to the nearest menu with autoLayout, stopping at index 0; paint
        // draws from this index upward. With [A auto, B, C], the walk passes C and B and stops at
        // A, so all three are drawn over the background. If B had autoLayout, the walk would stop
        // at 1 and A would not be drawn.
        for(_lastScriptPos = _scriptHead; !_scriptList[_lastScriptPos].autoLayout && _lastScriptPos > 0; _lastScriptPos--);
        menu.layoutItems();
        resetPointerState();
        _appState = -1;
    }

    private static boolean hasScene()
    {
        if(_scriptHead > -1)
            return true;
        return false;
    }

    public static final Menu currentScene()
    {
        if(_scriptHead > -1)
            return _scriptList[_scriptHead];
        return null;
    }

    /**
     * Drops the top menu if there is one, recomputes the lowest drawn index and re-lays out the
     * new top. On an empty stack it only resets state, and _lastScriptPos ends at -1.
     */
    public static final void popScene()
    {
        if(_scriptHead > -1)
        {
            _scriptList[_scriptHead] = null;
            _scriptHead--;
        }
        // The index test comes first here so that at -1 the array is never indexed.
        for(_lastScriptPos = _scriptHead; _lastScriptPos > 0 && !_scriptList[_lastScriptPos].autoLayout; _lastScriptPos--);
        if(_scriptHead > -1)
            _scriptList[_scriptHead].relayout();
        resetPointerState();
        _appState = -1;
    }

    /**
     * Action 0 is the boot load: it loads /s0.png and arms a 3000 splash countdown, and a missing
     * image just leaves splashImage null. While _loader is set, run stays in state 5. When the
     * thread ends, run dispatches its result as a command.
     */
    private static void startLoader(int action, int argument)
    {
        if(action == 0)
            try
            {
                splashImage = Image.createImage("/s0.png");
                _stage = 0;
                splashTimer = 3000;
            }
            catch(Exception exception) { }
        Util.resetScreen();
        (_loader = new ActionThread(action, argument)).start();
        _appState = -1;
    }

    /**
     * Stores a percentage that paint turns into bar width (100 fills the bar), then yields so the
     * frame loop can repaint.
     */
    public static void setLoaderProgress(int progress)
    {
        if(_loader != null)
        {
            _loader.progress = progress;
            Thread.yield();
        }
    }

    /**
     * The top four bits of a command select its type and the low 12 bits carry an id; 8194
     * (0x2002) becomes startLoader(2, arg) and 12288 (0x3000) becomes setStage(0). Values below
     * 4096 reach the default branch as menu commands. Any exception is swallowed.
     */
    public static void handleCommand(int funcId, int funcArg)
    {
        // -1 marks "no command"; without this check, -1 masked to 0xf000 would fall into the
        // default branch and reach handleMenuCommand.
        if(funcId == -1)
            return;
        int funcType = funcId & 0xf000;
        int scriptId = funcId & 0xfff;
        try
        {
            switch (funcType)
            {
            case 4096:
                switch (funcId)
                {
                // Commits settings: drops the backup, reapplies the settings, writes slot 0 and
                // closes the top menu. Write errors are ignored, so the menu still closes.
                case 4098:
                    _saveBackup = null;
                    Util.applySettings();
                    Util.reloadSettings();
                    try
                    {
                        DataOutputStream stream = Util.openSaveOutput(0);
                        // A length byte of 10 followed by the first 10 bytes, the same layout
                        // readSaveByte expects.
                        stream.write(10);
                        stream.write(_saveBuffer, 0, 10);
                        Util.closeSaveOutput();
                    }
                    catch(Throwable e) { }
                    currentScene().goBack();
                    return;

                // Cancels settings changes by copying the backup over the live buffer, so
                // backupSave must have run first.
                case 4099:
                    System.arraycopy(_saveBackup, 0, _saveBuffer, 0, _saveBackup.length);
                    _saveBackup = null;
                    Util.applySettings();
                    Util.reloadSettings();
                    Menu local = currentScene();
                    local.goBack();
                    return;

                // Ends the app through the instance set in the constructor.
                case 4100:
                    instance.destroyApp(false);
                    return;

                // Closes the top menu; with no menu it does nothing.
                case 4101:
                    if(_scriptHead != -1)
                    {
                        _scriptList[_scriptHead].goBack();
                        return;
                    }
                    break;

                case 4103:
                    return;

                case 4104:
                    return;

                // Issued by run once no further splash image loads: the splash is dropped and menu
                // 16 is pushed.
                case 6145:
                    splashImage = null;
                    pushScene(new Menu(16));
                    break;
                }
                return;

            // Starts a loader thread with the low 12 bits as its action.
            case 8192:
                startLoader(scriptId, funcArg);
                return;

            // Switches gameplay stage; 12288 itself means stage 0.
            case 12288:
                setStage(scriptId);
                return;

            // Sends an event to the top menu, or opens a new menu when none is open.
            case 16384:
                dispatchEvent(scriptId, funcArg);
                return;

            // Builds a menu from id and argument before pushing it, unlike the event path, which
            // uses the one-argument constructor.
            case 20480:
                Menu menu = new Menu();
                menu.init(scriptId, funcArg);
                pushScene(menu);
                return;

            // Runs a Menu action by id.
            case 24576:
                Menu.runAction(scriptId);
                return;

            // Ids below 4096 and unknown types end here: a top menu of type 3 is popped first,
            // Menu is notified, and the command then runs as a game-level menu command.
            default:
                if(hasScene())
                {
                    if(currentScene().type == 3)
                        popScene();
                    Menu.notifyCommand(funcId);
                }
                handleMenuCommand(funcId, funcArg);
                break;
            }
        }
        catch(Throwable exception) { }
    }

    /**
     * key is a KEYTABLE row index, not a device code. Handling is routed by _appState, and the
     * return value tells updateInput whether the key was consumed; a consumed key stops that
     * frame's key scan and releases all input. Key 1 pauses in states 0 and 1 and resumes in state
     * 2.
     */
    private static boolean handleKeyPressed(int keyId, boolean doubleTap, boolean repeat)
    {
        boolean consumed = false;
        try
        {
            switch (_appState)
            {
            case 0:
                if (keyId == 1) {
                    instance.pauseApp();
                    consumed = true;
                    break;
                }
                boolean isRepeat = repeat;
                int kc = keyId;
                if (_keyboardLevel > 8)
                    _keyboardLevel = 8;
                // Starts the 200 ms highlight deadline for keys 1, 6, 7 and 8, the same ids that
                // classifyTouch returns for screen corners.
                setCheatTimer(kc);
                switch (_stage)
                {
                case 0:
                    // Queued messages take every key; otherwise keys 2 to 5 (only with a view) and
                    // 6, 7, 8, 19 and 20 go to the view.
                    if (MessagePanel.hasMessages())
                    {
                        messagePanel.onKey(kc, isRepeat);
                    } 
                    else
                    switch (kc)
                    {
                    default:
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        if (view == null)
                            break;
                         // fall through

                    case 6:
                    case 7:
                    case 8:
                    case 19:
                    case 20:
                        view.setAnimated(kc, isRepeat);
                        break;
                    }
                    break;

                case 1:
                    // Keys are ignored for 400 ms after the result screen appears, the same time
                    // the panel takes to slide in.
                    if ((long)(ticks - stageStartTime) < 400L)
                        break;
                    switch (kc)
                    {
                    case 6:
                    case 7:
                        // Keys 6 and 7 set retryRequested, except in mode 2 or from level 26 on,
                        // and then fall into key 8's advance; setStage(0) consumes the flag on the
                        // load that follows.
                        if (!isRepeat && levelMode != 2 && levelIndex < 30 && levelIndex < 26)
                            retryRequested = true;
                         // fall through

                    case 8:
                        if (!isRepeat)
                            advanceLevel();
                        break;

                    default:
                        messagePanel.onKey(kc, isRepeat);
                        break;
                    }
                    break;

                // On the stage 2 panel, keys 6 and 7 replay the level, key 8 sends event 10, and
                // other keys go to the message panel.
                case 2:
                    if ((long)(ticks - stageStartTime) < 400L)
                        break;
                    switch (kc)
                    {
                    case 6:
                    case 7:
                        if (!isRepeat)
                            retryLevel();
                        break;

                    case 8:
                        if (!isRepeat)
                            dispatchEvent(10, -1);
                        break;

                    default:
                        messagePanel.onKey(kc, isRepeat);
                        break;
                    }
                    break;

                case 3:
                    StageSelect.onKey(kc, isRepeat);
                    break;
                }
                break;

            case 1:
                if (keyId == 1)
                {
                    instance.pauseApp();
                    consumed = true;
                    break;
                }
                consumed = _scriptList[_scriptHead].handleKey(keyId, doubleTap, repeat);
                break;

            // Paused state: key 1 resumes. Number keys build a code that unpauses and sends event
            // 15 when it matches the fixed value.
            case 2:
                if (keyId == 1)
                {
                    setPaused(false);
                    consumed = true;
                    break;
                }
                // Each key adds keyId minus 9 as a new low four-bit digit: key 10 then key 11
                // gives 0x1 and then 0x12. Older digits shift out of the long after 16 keys, and
                // pausing clears the code.
                if (!repeat && keyId >= 9 && keyId <= 18)
                {
                    // number keys typed while paused form a code, one hex digit per key
                    _cheatCode = _cheatCode << 4 | (long)(keyId - 9);
                    boolean unlocked;
                    if (_cheatCode == 496739L)
                    {
                        dispatchEvent(15, -1);
                        unlocked = true;
                    } else
                    {
                        unlocked = false;
                    }
                    if (unlocked)
                        setPaused(false);
                }
                break;

            // During a transition, key 0 runs the pending command at once when the screen is still
            // being covered, then ends the transition with no uncovering phase.
            case 3:
                if (keyId == 0 && !repeat)
                {
                    if (_transitionDir == 1)
                        handleCommand(_pendingCommand, _pendingArg);
                    _transitionDir = 0;
                    consumed = true;
                }
                break;

            // A zero countdown makes the next run pass load the next splash image at once.
            case 8:
                if (keyId == 0)
                    splashTimer = 0;
                break;

            // Key 0 on a sticky message ends the app; on a dismissable one it clears the message.
            // Other messages ignore it and are cleared only by onSizeChanged.
            case 9:
                if (keyId == 0)
                    if (_messageSticky)
                        handleCommand(4100, 0);
                    else
                    if (_messageDismissable)
                        clearMessage();
                break;

            case 10:
                consumed = Menu.handleMoreGamesInput(keyId);
                break;
            }
        }
        catch (Throwable exception) { }
        return consumed;
    }

    /**
     * updateInput calls this once for a key row that was held last frame and is no longer held. It
     * only reaches the view in stage 0 without messages, and it always returns false, so it never
     * stops the key scan.
     */
    private static boolean handleKeyRepeat(int keyId)
    {
        try
        {
            switch (_appState)
            {
            case 0:
                switch (_stage)
                {
                case 0:
                    if (!MessagePanel.hasMessages())
                        view.setFrame(keyId);
                    break;
                }
                break;
            }
        }
        catch (Throwable exception) { }
        return false;
    }

    /**
     * released is false for the first frame of a press and true for a tap release; updateInput
     * makes the release call only when no drag or long press came in between. doubleTap comes from
     * the tap timing in updateInput.
     */
    private static boolean handlePointerPressed(int x, int y, boolean released, boolean doubleTap)
    {
        boolean handled = false;
        try
        {
            switch (_appState)
            {
            case 0:
                boolean repeat = released;
                int py = y;
                int px = x;
                // Only presses stamp the soft-key deadline, through the touch zone so that
                // on-screen corners light like keys.
                if (!repeat)
                    setCheatTimer(classifyTouch(px, py));
                switch (_stage)
                {
                case 0:
                    // With messages queued the panel gets the pointer; otherwise the view gets
                    // moveBy on press and setPosition on release.
                    if (MessagePanel.hasMessages())
                    {
                        if (repeat)
                            MessagePanel.handleInput(px, py);
                        else
                            messagePanel.onPress(px, py);
                    } else
                    if (repeat)
                        view.setPosition(px, py);
                    else
                        view.moveBy(px, py);
                    break;

                // Result screen: releases count only after the 400 ms slide-in.
                case 1:
                    if (repeat)
                    {
                        if ((long)(ticks - stageStartTime) < 400L)
                            break;
                        int touchAction = classifyTouch(px, py);
                        // Zones 7 and 8 advance directly, with zone 7 also setting the retry flag
                        // as keys 6 and 7 do. Elsewhere only a tap on the message panel advances,
                        // with the same retry rule.
                        if (touchAction != 8 && touchAction != 7)
                        {
                            if (MessagePanel.hitTest(px, py))
                            {
                                if (levelMode != 2 && levelIndex < 30 && levelIndex < 26)
                                    retryRequested = true;
                                advanceLevel();
                            }
                            break;
                        }
                        if (touchAction == 7)
                            if (levelMode != 2 && levelIndex < 30 && levelIndex < 26)
                                retryRequested = true;
                        advanceLevel();
                        break;
                    }
                    messagePanel.onPress(px, py);
                    break;

                // Stage 2 panel: zone 7 or a tap on the panel replays the level, and zone 8 goes
                // to stage select and drops the level.
                case 2:
                    if (repeat)
                    {
                        if ((long)(ticks - stageStartTime) < 400L)
                            break;
                        int touchAction = classifyTouch(px, py);
                        switch (touchAction)
                        {
                        case 7:
                            retryLevel();
                            break;

                        case 8:
                            setStage(3);
                            clearStage();
                            break;

                        default:
                            if (MessagePanel.hitTest(px, py))
                                retryLevel();
                            break;
                        }
                    } else
                    {
                        messagePanel.onPress(px, py);
                    }
                    break;

                case 3:
                    if (repeat)
                        StageSelect.onPointerPressed(px, py);
                    else
                        StageSelect.onPointerReleased(px, py);
                    break;
                }
                break;

            case 1:
                handled = _scriptList[_scriptHead].handlePointer(x, y, released, doubleTap);
                break;

            // While paused, a tap release resumes. A press in the top-left eighth arms the corner
            // gesture.
            case 2:
                boolean app_press = released;
                int tx = x;
                int ty = y;
                if (app_press)
                {
                    setPaused(false);
                    handled = true;
                    break;
                }
                // a press in the top-left corner starts the corner gesture
                if (tx < Util.screenWidth / 8 && ty < Util.screenHeight / 8)
                    _tiltDir = 0;
                if (released)
                {
                    int keyID = 10 + ((x / (Util.screenWidth / 3) + ((y / (Util.screenHeight / 3)) * 3)));
                    handled = handleKeyPressed(keyID, false, false);
                }
                break;

            // A tap during a transition acts like key 0: it runs a pending cover-phase command and
            // ends the transition.
            case 3:
                if (released)
                {
                    if (_transitionDir == 1)
                        handleCommand(_pendingCommand, _pendingArg);
                    _transitionDir = 0;
                    handled = true;
                }
                break;

            case 4:
            case 6:
                break;

            case 8:
                if (released)
                {
                    splashTimer = 0;
                    handled = true;
                }
                break;

            case 9:
                if (_messageSticky)
                    handleCommand(4100, 0);
                else
                if (_messageDismissable)
                    clearMessage();
                break;

            case 10:
                handled = Menu.handleMoreGamesPointer(x, y);
                break;

            // Any other state, including -1, claims the pointer, so updateInput resets pointer
            // state.
            default:
                handled = true;
                break;
            }
        }
        catch (Throwable exception) { }
        return handled;
    }


    /**
     * x and y are the current point and lastX, lastY the point from the previous frame, because
     * updateInput moves the press start to each processed drag point.
     */
    private static boolean handlePointerDragged(int x, int y, int lastX, int lastY)
    {
        boolean handled = false;
        try
        {
            switch (_appState)
            {
            case 0:
                int py = y;
                int px = x;
                switch (_stage)
                {
                case 0:
                    // With messages queued the drag falls through to scroll the message panel, as
                    // on stages 1 and 2.
                    if (!MessagePanel.hasMessages())
                    {
                        view.setBounds(px, py, lastX, lastY);
                        break;
                    }
                     // fall through

                case 1:
                case 2:
                    messagePanel.onDrag(py, lastY);
                    break;

                case 3:
                    StageSelect.onPointerDragged(px, py, lastY);
                    break;
                }
                break;

            case 1:
                handled = _scriptList[_scriptHead].handleDrag(x, y, lastX, lastY);
                break;

            case 2:
                // tracks a drag along the screen corners: top-left, top-right, bottom-right, bottom-left, top-left
                switch (_tiltDir)
                {
                // Each step tests leaving the strip before reaching the next corner, so when both
                // hold in one frame the advance wins; any other move drops the gesture to -1.
                case 0:
                    if (y > Util.screenHeight / 8)
                        _tiltDir = -1;
                    if (x > (Util.screenWidth * 7) / 8)
                        _tiltDir = 1;
                    break;

                case 1:
                    if (x < (Util.screenWidth * 7) / 8)
                        _tiltDir = -1;
                    if (y > (Util.screenHeight * 7) / 8)
                        _tiltDir = 2;
                    break;

                case 2:
                    if (y < (Util.screenHeight * 7) / 8)
                        _tiltDir = -1;
                    if (x < Util.screenWidth / 8)
                        _tiltDir = 3;
                    break;

                case 3:
                    if (x > Util.screenWidth / 8)
                        _tiltDir = -1;
                    if (y < Util.screenHeight / 8)
                        _tiltDir = 4;
                    break;

                case 4:
                    if (x > Util.screenWidth / 8)
                        _tiltDir = -1;
                    if (y > Util.screenHeight / 8)
                        _tiltDir = -1;
                    break;
                }
                // Returning false keeps the gesture active, so later drags keep reaching this
                // switch.
                handled = false;
                break;

            case 10:
                handled = false;
                break;
            }
        }
        catch (Throwable exception) { }
        return handled;
    }

    /**
     * Acts only when the screen flips between landscape and portrait, after ready, and when
     * neither the old nor the new size is square. Going from 240x320 to 320x240 shows message 240;
     * turning back while it is shown clears it. A sticky message such as 241 is kept, because
     * showMessage does not replace it with these non-sticky ones.
     */
    public static void onSizeChanged(int w, int h)
    {
        int oldWidth = Util.screenWidth;
        int oldHeight = Util.screenHeight;
        Util.screenWidth = w;
        Util.screenHeight = h;
        if((oldWidth > oldHeight) != (Util.screenWidth > Util.screenHeight) && ready && w != h && oldWidth != oldHeight)
        {
            if(_messageId == 240 || _messageId == 242)
            {
                clearMessage();
                return;
            }
            if(w > h)
            {
                showMessage(240, false, false);
                return;
            }
            showMessage(242, false, false);
        }
    }

    public static void sleepMillis(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(Exception e) { }
    }

    /**
     * Queues a command to run when the screen is fully covered. The cover phase lasts
     * transitionLength(0) frames and is driven by run in state 3.
     */
    private static void beginTransition(int command, int arg)
    {
        _transitionOffset = 0;
        _pendingCommand = command;
        _pendingArg = arg;
        _transitionDir = 1;
        _cutsceneLength = transitionLength(0);
        _cutsceneDuration = 0;
        _appState = -1;
    }

    /**
     * One frame: pacing, state choice, input, update, then rescheduling. All exceptions inside the
     * frame are swallowed.
     */
    public void run()
    {
        try
        {
            // A frame waits until at least 33 ms have passed since the last one. If 50 ms had
            // already passed, loopDelay is 22 and the wait lasts until 55 ms.
            long loopDelay = 0L;
            if(System.currentTimeMillis() - _frameTimer > fpsFrameTime)
                loopDelay = (System.currentTimeMillis() - _frameTimer + 5L) - fpsFrameTime;
            for(; System.currentTimeMillis() - _frameTimer < loopDelay + fpsFrameTime; Thread.yield());
            // Capped at 99 so one long stall cannot advance ticks and gameTime by a huge step.
            frameDelta = (int)(System.currentTimeMillis() - _frameTimer);
            if(frameDelta > 99)
                frameDelta = 99;
            _frameTimer = System.currentTimeMillis();
            // State choice in priority order: a message gives 9; states 0, 6 and 7 are kept until
            // some call resets _appState to -1; a running loader gives 5; after the splash,
            // paused, transition, more-games, menu and gameplay follow in that order; otherwise
            // the splash sequence runs.
            if(_messageId != -1)
                _appState = 9;
            else
            if(_appState == 0 || _appState == 6 || _appState == 7)
                ;
            else
            if(_loader != null)
                _appState = 5;
            else
            if(splashImage == null && _appState != 8)
            {
                // If none of these apply (not ready and no menu), _appState stays -1 and the pass
                // repeats at once at the end of run.
                if(_paused)
                    _appState = 2;
                else
                if(_transitionDir != 0)
                    _appState = 3;
                else
                if(Menu.isMoreGamesShown())
                    _appState = 10;
                else
                if(_scriptHead != -1)
                    _appState = 1;
                else
                if(ready)
                    _appState = 0;
            } else
            if((splashTimer -= 33) <= 0)
            {
                // The countdown falls by 33 per frame, so each image stays for about 91 frames
                // whatever their real length. Each image is /s<n>.png, with n being _stage
                // incremented.
                splashTimer = 3000;
                // Retries only while _stage is still below 0, which is the single step from -1 to
                // s0.
                do
                    try
                    {
                        splashImage = Image.createImage((new StringBuffer()).append("/s").append(++_stage).append(".png").toString());
                    }
                    catch(Exception exception)
                    {
                        splashImage = null;
                    }
                while(splashImage == null && _stage < 0);
                // Stage 0 reloads the boot image through the loader; a missing image ends the
                // splash sequence and opens the main menu through command 6145; otherwise the new
                // image is shown.
                if(_stage == 0)
                {
                    startLoader(0, 0);
                    _appState = 8;
                } else
                if(splashImage == null)
                {
                    _appState = -1;
                    _stage = -1;
                    handleCommand(6145, 0);
                } else
                {
                    _appState = 8;
                }
            } else
            {
                _appState = 8;
            }
            // ticks is the game clock in ms and does not advance while paused.
            if(!_paused)
                ticks += frameDelta;
            // Input is handled after the state is chosen, so handlers see this frame's state.
            updateInput();
            switch(_appState)
            {
            case 0:
                // handleCommand ignores -1, the value startApp gives _splashCommand.
                if(splashTimer != 0 && (splashTimer -= 33) <= 0)
                {
                    splashTimer = 0;
                    handleCommand(_splashCommand, 0);
                }
                switch(_stage)
                {
                // Gameplay advances only while no message is queued, so reading a message freezes
                // gameTime.
                case 0:
                case 2:
                    if(!MessagePanel.hasMessages())
                    {
                        gameTime += frameDelta;
                        levelList.update();
                        if(view != null)
                            view.stop();
                        // Completion must hold for more than 1000 ms of gameTime: the first
                        // complete frame stores the time, and any incomplete frame resets it.
                        // Complete at 5000, results follow at the first frame past 6000.
                        if(levelList.isLevelComplete())
                        {
                            if(idleTimer == 0)
                            {
                                idleTimer = gameTime;
                            } else
                            if(gameTime - idleTimer > 1000)
                            {
                                // Reads the best score before storeResult records this run, so
                                // both values stay available to the result screen.
                                bestScore = Options.bestScoreOf(levelIndex);
                                levelScore = Options.currentScore();
                                Options.storeResult(levelIndex, hintsLeft);
                                setStage(1);
                            }
                        } else
                        {
                            idleTimer = 0;
                        }
                    }
                    break;

                case 3:
                    StageSelect.update();
                    break;
                }
                break;

            case 1:
                if(hasScene() && _scriptHead != -1 && _scriptHead < _scriptList.length)
                    _scriptList[_scriptHead].updateScroll();
                break;

            // The counter rises by 1 per frame while covering and falls while uncovering.
            case 3:
                _cutsceneDuration += _transitionDir;
                if(_transitionDir == 1)
                {
                    // After the counter passes 15 the queued command runs while the screen is
                    // covered, then the uncovering phase counts down from 15.
                    if(_cutsceneDuration > _cutsceneLength)
                    {
                        handleCommand(_pendingCommand, _pendingArg);
                        _pendingCommand = -1;
                        _transitionDir = -1;
                        _cutsceneDuration = _cutsceneLength = transitionLength(0);
                    }
                    break;
                }
                // Below 0 the transition ends, so the uncovering phase also lasts 16 frames.
                if(_cutsceneDuration < 0)
                    _transitionDir = 0;
                break;

            // Once the loader thread has ended, its result runs as a command with its argument and
            // the game resumes.
            case 5:
                if(_loader != null && !_loader.isAlive())
                {
                    handleCommand(_loader.result, _loader.argument);
                    setPaused(false);
                    _loader = null;
                }
                break;

            case 10:
                Menu.updateMoreGames();
                break;
            }
            if(!_paused)
                Animations.update();
            Thread.yield();
        }
        catch(Throwable exception) { }
        // With a state chosen, the next pass is queued after pending display events and a repaint
        // is requested. At -1 run calls itself directly, so a state is always picked before
        // painting.
        if(_started)
        {
            if(_appState != -1)
            {
                Display.getDisplay(this).callSerially(this);
                _canvas.repaint();
            } else
            {
                run();
            }
        }
    }

    /**
     * Draws whatever _appState selects, using the stage, menu and message fields that run keeps up
     * to date. Exceptions are swallowed, so a failed frame just leaves the screen partly drawn.
     */
    public static void paint(Graphics g)
    {
        try
        {
            switch(_appState)
            {
            case 0:
            case 1:
            case 3:
            case 7:
                // Without menus only the stage is drawn; with menus, the lowest drawn menu decides
                // between the menu background and the stage underneath.
                if(_scriptHead == -1)
                {
                    paintStage(g);
                } else
                {
                    if(_scriptList[_lastScriptPos].autoLayout)
                        Menu.paintBackground(g);
                    else
                        paintStage(g);
                    for(int m = _lastScriptPos; m <= _scriptHead; m++)
                        Menu.paintMenu(g, _scriptList[m]);

                    Menu.paintSoftKeys(g, _scriptList[_scriptHead]);
                }
                // The transition overlay is drawn on top of the stage and menus.
                if(_transitionDir != 0)
                {
                    int percent = _cutsceneDuration;
                    int totalPercent = _cutsceneLength;
                    byte negate = _transitionDir;
                    Graphics g0 = g;
                    int x = 0;
                    // At the turning point the screen is fully covered, and only the bar call is
                    // made.
                    if(percent == totalPercent)
                    {
                        if(negate == -1)
                        {
                            HudRenderer.drawHealthBar(g0, 0, 100);
                            break;
                        }
                        HudRenderer.drawHealthBar(g0, 0, 0);
                        break;
                    }
                    int fullWidth = Util.screenWidth + Util.widthOf(270);
                    g0.setColor(Util.color(31));
                    // If the screen is 240 wide and tile 270 is 20 wide, fullWidth is 260; at
                    // frame 6 of 15 the covered width is 104.
                    int paintWidth = percent != 0 ? (fullWidth * percent) / totalPercent : 0;
                    int iTileUp;
                    int iSource;
                    int s0;
                    int w;
                    int dx;
                    // While uncovering, the band runs from the left edge to paintWidth and shrinks
                    // as the counter falls; while covering, it grows leftward from the right edge.
                    // s0 is the moving edge where the tile column sits.
                    if(negate == -1)
                    {
                        iTileUp = 271;
                        iSource = 20;
                        dx = 0;
                        w = paintWidth;
                        s0 = paintWidth;
                    } else
                    {
                        iTileUp = 270;
                        iSource = 24;
                        w = paintWidth;
                        dx = Util.screenWidth - paintWidth;
                        s0 = dx;
                    }
                    g0.fillRect(dx, x, w, Util.screenHeight);
                    int h0 = Util.heightOf(iTileUp);
                    // A column of tiles is repeated down the moving edge until it reaches the
                    // screen height.
                    for(int y = 0; y < Util.screenHeight; y += h0)
                        Util.drawTile(g0, s0, y, iTileUp, 0, iSource);

                    if(negate == -1)
                    {
                        HudRenderer.drawHealthBar(g0, -fullWidth + s0, 100);
                        break;
                    }
                    HudRenderer.drawHealthBar(g0, s0, 0);
                    break;
                }
                break;

            // The paused screen draws only HudRenderer.drawCredits.
            case 2:
                HudRenderer.drawCredits(g);
                break;

            case 4:
                break;

            case 5:
                if(_loader != null)
                {
                    int action = _loader.action;
                    int progress = _loader.progress;
                    int action0 = action;
                    Graphics g0 = g;
                    // The bar spans 2/3 of the width and is centred; on a 240-wide screen it is
                    // 160 px starting at x 40, and 50 percent fills 80 px.
                    int maxWidth = (Util.screenWidth << 1) / 3;
                    int barLeft = (Util.screenWidth - maxWidth) / 2;
                    int progressWidth = (maxWidth * progress) / 100;
                    switch(action0)
                    {
                    case 0:
                        Image img = splashImage;
                        Util.clearScreen(g0, 0xffffff);
                        g0.drawImage(img, Util.screenWidth / 2, Util.screenHeight / 2, 3);
                        int top = (Util.screenHeight + img.getHeight()) / 2 + 10;
                        g0.setColor(6916527);
                        g0.drawRect(barLeft - 2, top - 2, maxWidth + 3, 8);
                        g0.fillRect(barLeft, top, progressWidth, 5);
                        try
                        {
                            String loadingText = Util.lookupText(113);
                            loadingText = Util.localize(loadingText);
                            Util.drawText(g0, Util.screenWidth / 2, top + 5 + 5, loadingText, 2, 17, 0, 6916527, 6916527);
                        }
                        catch(Exception exception)
                        {
                            break;
                        }
                        break;

                    // Loader action 1 draws nothing.
                    case 1:
                        break;

                    default:
                        HudRenderer.drawHealthBar(g0, 0, progress);
                        break;
                    }
                }
                break;

            case 6:
                break;

            // The background colour is picked by _stage, which during the splash sequence is the
            // image number.
            case 8:
                if(splashImage != null)
                {
                    Util.clearScreen(g, Util.color(0 + _stage));
                    g.drawImage(splashImage, Util.screenWidth / 2, Util.screenHeight / 2, 3);
                }
                break;

            case 9:
                Graphics g0 = g;
                Util.clearScreen(g, 0);
                if(messageText != null)
                {
                    String textLines[] = messageText;
                    int lineHeight = Font.getDefaultFont().getHeight();
                    // Lines are centred as a block: 3 lines of 16 px on a 320-high screen start at
                    // y 136.
                    int startY = (-(lineHeight * textLines.length) + Util.screenHeight) / 2;
                    for(int i = 0; i < textLines.length; i++)
                    {
                        Util.drawText(g0, Util.screenWidth / 2, startY, textLines[i], -1, 17, 1, 0xffffff, 0);
                        startY += lineHeight;
                    }

                }
                break;

            case 10:
                Menu.paintMoreGames(g);
                break;
            }
        }
        catch(Throwable exception) { }
    }

    /**
     * Shows full-screen text by id; a sticky or dismissable message decides how key 0 and taps
     * answer it.
     */
    public static void showMessage(int textIndex, boolean sticky, boolean dismissable)
    {
        // a sticky message already shown is not replaced by a non-sticky one
        if(_messageSticky && !sticky)
        {
            textIndex = _messageId;
            sticky = _messageSticky;
            dismissable = _messageDismissable;
        }
        _messageSticky = sticky;
        _messageId = textIndex;
        _messageDismissable = dismissable;
        // Text is wrapped to the screen width less 5 px with the default font, the same font paint
        // uses for line height.
        messageText = Util.wrapText(Util.lookupText(textIndex), Font.getDefaultFont(), Util.screenWidth - 5);
        // setPaused resets _appState to -1, so state 9 is set after it. Before ready, setPaused
        // does nothing and only the message state applies.
        setPaused(true);
        _appState = 9;
    }

    /**
     * _messageSticky is left unchanged. The game stays paused after the message is cleared, so run
     * picks state 2 next.
     */
    private static void clearMessage()
    {
        messageText = null;
        _messageId = -1;
        _messageDismissable = false;
    }

    public static int getMessageId()
    {
        return _messageId;
    }

    public static boolean isMessageSticky()
    {
        return _messageSticky;
    }

    public static boolean isMessageDismissable()
    {
        return _messageDismissable;
    }

    /**
     * 2 is the pointer mode that onPointerState sets; 1 is set by key presses.
     */
    public static void resetInputMode()
    {
        lastInputMode = 2;
        inputMode = 2;
    }

    /**
     * Runs once per frame. It first finishes any pointer gesture recorded by onPointerState, then
     * merges the key bits from setKeyBit and calls the key handlers for each KEYTABLE row. Any
     * consumed event releases all input and ends the frame's input handling.
     */
    private static void updateInput()
    {
        if(lastInputMode != inputMode)
            lastInputMode = inputMode;
        boolean handled = false;
        // _inputState is the latest pointer event; _dragState is the state left from the previous
        // frame, so a press is handled only on its first frame.
        switch(_inputState)
        {
        case 0:
            handled = true;
            break;

        case 1:
            switch(_dragState)
            {
            // A release counts as a tap only when the previous frame left a plain press, not a
            // drag or long press.
            case 2:
                // A tap within 500 ms and 20 px on each axis of the previous tap counts as a
                // double tap.
                boolean dClick = ticks - _lastTapTime < 500 && Math.abs(_dragStartX - _lastTapX) <= 20 && Math.abs(_dragStartY - _lastTapY) <= 20;
                handled = handlePointerPressed(_dragStartX, _dragStartY, true, dClick);
                _lastTapTime = ticks;
                _lastTapX = _dragStartX;
                _lastTapY = _dragStartY;
                break;
            }
            // Every release, tap or not, also gets the state-specific release action below.
            int px = _dragStartX;
            int py = _dragStartY;
            int pressY = px;
            try
            {
                switch (_appState)
                {
                default:
                    break;

                case 0:
                    updateStage();
                    break;

                case 1:
                    _scriptList[_scriptHead].onResize(pressY, py);
                    break;

                case 2:
                    // finishing the corner gesture back in the top-left corner
                    if(_tiltDir == 4 && pressY < Util.screenWidth / 8 && py < Util.screenHeight / 8)
                    {
                        setPaused(false);
                        dispatchEvent(15, -1);
                    }
                    // Any release ends the corner gesture, whether it completed or not.
                    _tiltDir = -1;
                    break;
                }
            }
            catch (Throwable exception) { }
            // The release is fully handled, so the pointer goes back to idle.
            _inputState = 0;
            break;

        // The first frame calls the press handler and stamps the time. Held 500 ms or more without
        // moving, the press becomes state 4, which suppresses the later tap.
        case 2:
            switch(_dragState)
            {
            case 0:
                handled = handlePointerPressed(_dragStartX, _dragStartY, false, false);
                _pressStartTime = ticks;
                break;

            case 2:
                if(ticks - _pressStartTime >= 500)
                    _inputState = 4;
                break;
            }
            break;

        // The drag handler gets this frame's point and the previous frame's point.
        case 3:
            handled = handlePointerDragged(_dragStartX, _dragStartY, _pressStartX, _pressStartY);
            break;
        }
        // When the handlers claim the event, the whole gesture is dropped; otherwise this frame's
        // state and point become the reference for the next frame.
        if(handled)
        {
            _inputState = _dragState = 0;
        } else
        {
            _dragState = _inputState;
            _pressStartX = _dragStartX;
            _pressStartY = _dragStartY;
        }
        // Key state: this frame's held rows are rebuilt from scratch, keeping last frame's for
        // edge detection.
        _gamepadPrev = _gamepadState;
        _gamepadState = 0;
        // New presses always join the held set before releases apply.
        _keyState |= _keyDown;
        if(_keyUp != 0)
        {
            _keyUp &= _keyState;
            int releaseMask = _keyUp & ~_keyDown;
            _keyUp &= ~releaseMask;
            _keyState &= ~releaseMask;
        }
        _keyDown = 0;
        int keyMask = _keyState;
        // Rows are scanned from last to first; a consumed key returns early, so rows before it are
        // not handled this frame.
        for(int k = KEYTABLE.length; (k -= 3) >= 0;)
        {
            boolean active = false;
            
            int key = k / 3;
            // wasReleased is true when the row was held last frame and no release is pending. Held
            // again, that means a continuing hold; not held, it means the row was just let go,
            // which goes to handleKeyRepeat.
            boolean wasDown = (_gamepadPrev & 1 << key) != 0;
            boolean wasUp = (_keyUp & 1 << key) == 0;
            boolean wasReleased = wasDown && wasUp;
            boolean isDown = false;
            int flags = KEYTABLE[k];
            int mask;
            if(((mask = KEYTABLE[k + 2]) & keyMask) != 0)
                isDown = true;
            if(isDown)
            {
                _gamepadState |= 1 << key;

                // A continuing hold fires a repeat call only for rows whose flags include 2.
                if(wasReleased)
                {
                    if((flags & 2) != 0)
                        active = handleKeyPressed(key, false, true);
                } else
                {
                    boolean longPress = false;
                    int ticks0 = ticks;
                    // Flag 4 marks a second press within 500 ms of this row's last press as a
                    // double press, unless some row whose mask does not overlap was pressed in
                    // between.
                    if((flags & 4) != 0)
                    {
                        int oneShotMask = KEYTABLE[k + 1];
                        longPress = ticks0 - oneShotMask <= 500;
                        if(longPress)
                            for(int k2 = KEYTABLE.length; (k2 -= 3) >= 0;)
                                if(KEYTABLE[k2 + 1] > oneShotMask && (KEYTABLE[k2 + 2] & mask) == 0)
                                {
                                    longPress = false;
                                    break;
                                }

                    }
                    // The press time is stored in the row, which is why KEYTABLE is written at run
                    // time.
                    KEYTABLE[k + 1] = ticks0;
                    if((flags & 1) != 0 || longPress)
                        active = handleKeyPressed(key, longPress, false);
                }
            } else
            if(wasReleased)
                active = handleKeyRepeat(key);
            // A consumed key releases all keys and the pointer and ends input handling for the
            // frame.
            if(active)
            {
                resetPointerState();
                return;
            }
        }

    }

    /**
     * Maps a device key code to a bit and records a press or release for the next updateInput.
     */
    public static void setKeyBit(int key, boolean pressed)
    {
        int code;
        for(code = keyCodes.length; (code -= 2) >= 0;)
            if(keyCodes[code] == key)
                break;

        // Only the first code of each pair is compared. A match at index 2i gives bit i; no match
        // leaves code at -2, and -2 >> 1 is -1, so the key is ignored.
        code >>= 1;
        if(code == -1)
            return;
        if(pressed)
        {
            // A key press cancels any pointer gesture and switches to key input.
            resetPointerState();
            inputMode = 1;
            _keyDown |= 1 << code;
        } else
        {
            _keyUp |= 1 << code;
        }
    }

    /**
     * Records the latest pointer event for the next updateInput: 1 release, 2 press, 3 move, 4
     * long press.
     */
    public static void onPointerState(int px, int py, int state)
    {
        inputMode = 2;
        switch (state)
        {
        case 1:
            _inputState = 1;
            _dragStartX = px;
            _dragStartY = py;
            break;

        case 2:
            _inputState = 2;
            _pressStartX = px;
            _dragStartX = px;
            _pressStartY = py;
            _dragStartY = py;
            break;

        // Moves are ignored until a press has been processed in a frame. A drag starts once the
        // point is more than 20 px from the press point, adding both axes, and then every move
        // updates the point.
        case 3:
            if(_dragState == 0)
                break;
            if(_inputState == 3)
            {
                _dragStartX = px;
                _dragStartY = py;
            } else
            if(Math.abs(_pressStartX - px) + Math.abs(_pressStartY - py) > 20)
            {
                _inputState = 3;
                _dragStartX = px;
                _dragStartY = py;
            }
            break;

        // Forces the long-press state, which prevents the release from counting as a tap.
        case 4:
            _inputState = 4;
            break;
        }
    }

    /**
     * Marks every held or newly pressed key as released. A pointer gesture in progress becomes a
     * release with no prior press, so the next frame runs only the release actions and no tap.
     */
    private static void resetPointerState()
    {
        _keyUp |= _keyState | _keyDown;
        if(_inputState != 0)
        {
            _dragState = 0;
            _inputState = 1;
            return;
        }
        _dragState = 0;
        _inputState = 0;
    }

    public static int getInputMode()
    {
        return inputMode;
    }


    /**
     * Runs only in stage 0: waits 500 through Util.holdFor, switches to stage 2 (discarding
     * menus), wraps the view in a MoveTween toward the position and builds the status panel. The
     * mover is removed and two Pickups are queued at its position.
     */
    public static void openLevelOverlay(Point3 position, int messageId, GridMover itemMover)
    {
        if(_stage != 0)
            return;
        Util.holdFor(500);
        setStage(2);
        view = new MoveTween(view, position);
        sprite = MessagePanel.buildStatusPanel(messageId, (Util.screenWidth * 7) / 8, Util.screenHeight / 2);
        Pickup overlay1 = new Pickup(position, 226, 500, 3);
        Pickup overlay2 = new Pickup(position, 19, 2000, 4);
        levelList.queueRemove(itemMover);
        levelList.queueAdd(overlay1);
        levelList.queueAdd(overlay2);
    }

    /**
     * Sets groups of Util flags by action; action 0 also resets TileInfo and action 1 hides the
     * more-games view.
     */
    public static int handleMenuAction(int action)
    {
        switch (action)
        {
        default:
            break;

        case 0:
            Util.setFlag(1, true);
            Util.setFlag(4, true);
            Util.setFlag(32, true);
            TileInfo.reset();
            break;

        case 1:
            Menu.hideMoreGames();
            break;

        case 2:
            Util.setFlag(2, true);
            Util.setFlag(4, true);
            Util.setFlag(8, true);
            Util.setFlag(16, true);
            Util.setFlag(32, true);
            // 12288 is a command word meaning setStage(0) in handleCommand; other actions return
            // -1, which handleCommand ignores.
            return 12288;
        }
        return -1;
    }

    /**
     * Game-level menu commands. Commands 4 and 5 fall through to the tail, which closes the top
     * menu, sends event 10 and drops the level; the other commands return early.
     */
    private static void handleMenuCommand(int cmd, int arg)
    {
        switch (cmd)
        {
        // Starts level arg through a transition that later runs loader action 2 (8194 is 0x2002)
        // with the level index.
        case 2:
            levelIndex = arg;
            beginTransition(8194, levelIndex);
            return;

        // -42 is the index setStage(0) recognises as the no-file path through
        // Options.beginNewGame.
        case 3:
            levelIndex = -42;
            beginTransition(8194, levelIndex);
            return;

        case 4:
            break;

        case 5:
            Options.resetProgress();
            break;

        case 7:
            return;

        // Covers the screen, then runs command 12288, which is setStage(0).
        case 9:
            beginTransition(12288, -1);
            return;

        // Pushes an Assets menu, then sends event arg to it, since dispatchEvent goes to the top
        // menu.
        case 13:
            pushScene(new Assets());
            dispatchEvent(arg, 0);
            return;

        case 14:
            setStage(3);
            clearStage();
            return;

        // Whether a saved game exists is read before resetProgress runs. Only without one is the
        // menu stack cleared and menu 11 pushed.
        case 15:
            tutorialMode = true;
            boolean newGame = !Options.hasSavedGame();
            Options.resetProgress();
            if(newGame)
            {
                _scriptHead = -1;
                for(int i = 0; i < _scriptList.length; i++)
                    _scriptList[i] = null;

                pushScene(new Menu(11));
            }
            return;

        // Sets save bytes 0 to 2 to 0, 1, 0 only when byte 0 is positive. These stay in memory
        // until command 4098 writes them.
        case 17:
            byte level = readSaveByte(0);
            if(level > 0)
            {
                writeSaveByte(0, 0);
                writeSaveByte(1, 1);
                writeSaveByte(2, 0);
            }
            System.gc();
            Util.resetScreen();
            Util.startTransition(0);
            currentScene().openDefault();
            return;

        // Sets save bytes 0 to 2 to 1, 0, 0 in memory, then reopens the top menu's default.
        case 18:
            writeSaveByte(0, 1);
            writeSaveByte(1, 0);
            writeSaveByte(2, 0);
            currentScene().openDefault();
            return;

        default:
            return;
        }
        // Shared tail for commands 4 and 5.
        popScene();
        dispatchEvent(10, -1);
        clearStage();
    }

    /**
     * Drops the level, view and panels and zeroes levelScore.
     */
    private static void clearStage()
    {
        levelList = null;
        view = null;
        panel = null;
        sprite = null;
        levelScore = 0;
    }

    /**
     * Below level 26 and outside mode 2, the next level starts if its resource exists; a missing
     * resource sends event 10 and keeps the current stage. Otherwise the game goes to stage
     * select.
     */
    private static void advanceLevel()
    {
        if(levelIndex < 26 && levelMode != 2 && levelIndex < 30)
        {
            String nextLevelPath = LevelScripts.levelFileName(levelIndex + 1);
            // The stream is opened only to test that the next level exists, then closed.
            InputStream nextLevelStream = Util.openResource((new StringBuffer()).append("/").append(nextLevelPath).toString());
            if(nextLevelStream == null)
            {
                dispatchEvent(10, -1);
                return;
            }
            try
            {
                nextLevelStream.close();
            }
            catch(Exception e) { }
            handleMenuCommand(2, levelIndex + 1);
            return;
        }
        setStage(3);
        clearStage();
    }

    /**
     * Tutorial runs restart through command 3, which ignores the argument; other runs restart the
     * current index through command 2.
     */
    private static void retryLevel()
    {
        if(tutorialMode)
            handleMenuCommand(3, -100);
        else
            handleMenuCommand(2, levelIndex);
    }

    /**
     * Stores ticks + 200 as a deadline for keys 1, 6, 7 and 8; other ids change nothing.
     */
    private static void setCheatTimer(int keyCode)
    {
        switch(keyCode)
        {
        case 1:
            softKey4Until = ticks + 200;
            break;

        case 6:
            softKey1Until = ticks + 200;
            break;

        case 7:
            softKey2Until = ticks + 200;
            break;

        case 8:
            softKey3Until = ticks + 200;
            break;
        }
    }

    /**
     * Moves control to the entity at levelCursor, clamping an out-of-range cursor to 0. An empty
     * list leaves the view unchanged, and the previous view is passed into the new
     * ActorController.
     */
    public static void openCurrentLevel()
    {
        if(levelCursor < 0 || levelCursor >= levelList.entities.size())
            levelCursor = 0;
        if(levelList.entities.size() == 0)
            return;
        GridMover node;
        if((node = (GridMover)levelList.entities.elementAt(levelCursor)) != null)
            view = new ActorController(node, view);
    }

    /**
     * Steps control to the next entity, wrapping from the last to 0.
     */
    public static void openNextLevel()
    {
        if(++levelCursor >= levelList.entities.size())
            levelCursor = 0;
        GridMover node;
        if((node = (GridMover)levelList.entities.elementAt(levelCursor)) != null)
            view = new ActorController(node, view);
    }

    /**
     * Steps control to the previous entity, wrapping from 0 to the last.
     */
    public static void openPreviousLevel()
    {
        if(--levelCursor < 0)
            levelCursor = levelList.entities.size() - 1;
        GridMover node;
        if((node = (GridMover)levelList.entities.elementAt(levelCursor)) != null)
            view = new ActorController(node, view);
    }

    /**
     * Maps a touch to the key id of a screen zone: bottom-left 7, bottom-right 8, bottom-centre 6,
     * top-left 1, otherwise -1. Zones are at least 36 px; on a 240x320 screen with that size, (10,
     * 300) gives 7 and (120, 300) gives 6.
     */
    public static int classifyTouch(int px, int py)
    {
        int edgeX = Math.max(36, Util.widthOf(242));
        int edgeY = Math.max(36, Util.heightOf(242));
        if(py > Util.screenHeight - edgeY)
        {
            if(px < edgeX)
                return 7;
            if(px > Util.screenWidth - edgeX)
                return 8;
            if(Util.screenWidth / 2 - edgeX / 2 < px && px < Util.screenWidth / 2 + edgeX / 2)
                return 6;
        } else
        if(py < edgeY && px < edgeX)
            return 1;
        return -1;
    }

    /**
     * Restarts the view in stage 0 when no message is queued; run calls view.stop each gameplay
     * frame, and pauses and pointer releases call this.
     */
    private static void updateStage()
    {
        switch (_stage)
        {
        case 0:
            if (MessagePanel.hasMessages())
                return;
            view.start();
            break;
        }
    }

    /**
     * Draws the stage under any menus; stages 1 and 2 slide their panel in from the right.
     */
    private static void paintStage(Graphics g)
    {
        switch (_stage)
        {
        case 0:
            HudRenderer.drawWorld(g);
            HudRenderer.drawTopOverlay(g);
            if (MessagePanel.hasMessages())
                MessagePanel.render(g);
            break;

        case 1:
            HudRenderer.drawWorld(g);
            if (sprite != null)
            {
                int timer = ticks - stageStartTime;
                int offset = 0;
                // The panel slides in over 400 ms: at 100 ms on a 240-wide screen the offset is
                // 180, and from 400 ms on it is 0.
                if (timer < 400)
                    offset = Util.screenWidth - (Util.screenWidth * timer) / 400;
                int leftX = Util.screenWidth / 2 - sprite.width / 2;
                int topY = Util.screenHeight - Util.heightOf(245) - sprite.height;
                int panelWidth = sprite.width;
                int panelHeight = sprite.height;
                int hInset = Util.widthOf(258);
                int vInset = Util.heightOf(258);
                Util.drawPanelFrame(g, leftX + hInset / 2 + offset, topY + vInset / 2, panelWidth - hInset, panelHeight - vInset, 258);
                sprite.paint(g, Util.screenWidth / 2 + offset, topY, 17);
                int linkType = 1;
                // Mode 2 and levels from 26 on pass link type 2 to the status bar, the same cases
                // in which advanceLevel goes to stage select.
                if (levelMode == 2 || levelIndex >= 26)
                    linkType = 2;
                HudRenderer.drawStatusBar(g, offset, 0, false, sprite, 0, linkType);
                HudRenderer.drawCounter(g, timer);
            }
            break;

        // Only the world is drawn for the first 1000 ms; the panel then slides in over 500 ms.
        case 2:
            HudRenderer.drawWorld(g);
            int timer1 = ticks - stageStartTime - 1000;
            if (timer1 < 0)
                break;
            int offset1 = 0;
            if (timer1 < 500)
                offset1 = Util.screenWidth - (Util.screenWidth * timer1) / 500;
            int leftX1 = Util.screenWidth / 2 - sprite.width / 2;
            int topY1 = Util.screenHeight - Util.heightOf(245) - sprite.height;
            int panelWidth1 = sprite.width;
            int panelHeight1 = sprite.height;
            int hInset1 = Util.widthOf(258);
            int vInset1 = Util.heightOf(258);
            Util.drawPanelFrame(g, leftX1 + hInset1 / 2 + offset1, topY1 + vInset1 / 2, panelWidth1 - hInset1, panelHeight1 - vInset1, 258);
            sprite.paint(g, Util.screenWidth / 2 + offset1, topY1, 17);
            HudRenderer.drawStatusBar(g, offset1, 0, false, sprite, 0, 1);
            break;

        case 3:
            StageSelect.paint(g);
            break;
        }
    }

    /**
     * Length of a transition phase in frames: 15 for id 0, 0 for any other id.
     */
    private static int transitionLength(int i)
    {
        int j = 0;
        switch (i)
        {
        case 0:
            j = 15;
            break;
        }
        return j;
    }

    /**
     * Runs at most once per 3000 ms of gameTime. Each run uses one hint, if any are left, to queue
     * a Pickup at the mover, marks the mover finished and holds 200. At gameTime 4000 a call fires
     * and the next is allowed after 7000.
     */
    public static void spawnLevelEffect(GridMover mover)
    {
        if(gameTime > nextEffectTime)
        {
            nextEffectTime = gameTime + 3000;
            effectPlaying = true;
            if(hintsLeft > 0)
            {
                hintsLeft--;
                Pickup overlay = new Pickup(mover.position, 199, 400, 4);
                levelList.queueAdd(overlay);
            } else
            {
                effectPlaying = false;
            }
            mover.markFinished();
            Util.holdFor(200);
        }
    }


    public static HG instance;
    /**
     * Game clock in ms, advanced by frameDelta only while not paused.
     */
    public static int ticks;
    /**
     * Measured length of the last frame in ms, at most 99.
     */
    public static int frameDelta;
    public static final int fpsFrameTime = 33;
    private static Canvas _canvas;
    private static ActionThread _loader;
    private static boolean _started;
    private static boolean _paused;
    /**
     * -1 means choose again in the next run pass; 0 gameplay, 1 menu, 2 paused, 3 transition, 5
     * loader, 8 splash, 9 message, 10 more games. 4 and 6 draw nothing, and 7 is drawn like 0.
     */
    private static int _appState;
    /**
     * Gameplay stage 0 to 3, also used as the splash image number during boot.
     */
    private static int _stage;
    private static Image splashImage;
    private static int splashTimer;
    private static int _splashCommand;
    /**
     * 1 while covering the screen, -1 while uncovering, 0 with no transition.
     */
    private static byte _transitionDir;
    private static int _pendingCommand;
    private static int _pendingArg;
    private static int _transitionOffset;
    private static int _cutsceneDuration;
    private static int _cutsceneLength;
    /**
     * Menu stack; slots above _scriptHead are null.
     */
    private static Menu _scriptList[];
    /**
     * Lowest menu drawn; -1 with an empty stack.
     */
    private static byte _lastScriptPos;
    /**
     * Index of the top menu, -1 when empty; as a byte it cannot exceed 127.
     */
    private static byte _scriptHead;
    public static boolean ready;
    /**
     * Digits typed while paused, four bits per key.
     */
    private static long _cheatCode;
    private static String messageText[];
    private static int _messageId;
    private static boolean _messageSticky;
    private static boolean _messageDismissable;
    /**
     * Cached save flags, at least 10 bytes once loaded; only the first 10 are written back.
     */
    private static byte _saveBuffer[];
    private static byte _saveBackup[];
    private long _frameTimer;
    /**
     * Device key codes in pairs; the pair index is the bit used in _keyDown, _keyUp and _keyState.
     */
    private static int keyCodes[];
    /**
     * Rows of three ints: behaviour flags (1 fire on press, 2 repeat while held, 4 detect a double
     * press), the ticks of the last press, and the mask of key bits that hold the row down.
     */
    private static int KEYTABLE[];
    public static String layerIds[];
    public static int layerConfigs[];
    private static int inputMode;
    private static int lastInputMode;
    /**
     * Key bits held as of the last updateInput.
     */
    private static int _keyState;
    /**
     * Key bits pressed since the last updateInput.
     */
    private static int _keyDown;
    /**
     * Key bits waiting to be released; a release that arrives with a press in the same frame waits
     * one frame.
     */
    private static int _keyUp;
    private static int _gamepadState;
    private static int _gamepadPrev;
    /**
     * Latest pointer event: 0 idle, 1 released, 2 pressed, 3 dragging, 4 long press.
     */
    private static int _inputState;
    private static int _dragStartX;
    private static int _dragStartY;
    /**
     * Pointer state left from the previous frame, used to detect first frames and taps.
     */
    private static int _dragState;
    private static int _pressStartX;
    private static int _pressStartY;
    private static int _pressStartTime;
    private static int _lastTapTime;
    private static int _lastTapX;
    private static int _lastTapY;
    private static int _keyboardLevel;
    /**
     * Corner gesture progress while paused: -1 inactive, 0 to 4 for corners reached in order.
     */
    private static int _tiltDir;
    public static Actor view = null;
    public static int stageStartTime = 0;
    public static TileMap levelList = null;
    public static int levelIndex = -1;
    /**
     * Index of the entity whose ActorController is the view, or -1.
     */
    public static int levelCursor = -1;
    public static MessagePanel messagePanel = new MessagePanel();
    public static Encounter encounter = null;
    /**
     * gameTime at which the level first reported completion, 0 when not complete.
     */
    private static int idleTimer = 0;
    public static TextLayout sprite = null;
    public static Monster panel = null;
    /**
     * Ticks until which the matching soft key counts as just used; set by setCheatTimer.
     */
    public static int softKey1Until = -1;
    public static int softKey2Until = -1;
    public static int softKey3Until = -1;
    public static int softKey4Until = -1;
    public static int gameTime = 0;
    public static boolean levelFinished = false;
    public static boolean marketMode = false;
    public static int tutorialPage = 0;
    /**
     * Hints left for spawnLevelEffect; each effect uses one.
     */
    public static int hintsLeft = 0;
    public static int bestScore = 0;
    public static int levelScore = 0;
    public static int nextEffectTime = 0;
    public static int levelMode = 0;
    public static boolean tutorialShown = false;
    /**
     * Set on the result screen, consumed by the next setStage(0).
     */
    private static boolean retryRequested = false;
    public static boolean effectPlaying;
    public static boolean tutorialMode = false;

    /**
     * Sets the defaults before any instance exists; startApp resets many of them again on first
     * start.
     */
    static 
    {
        _keyboardLevel = 1;
        _tiltDir = -1;
        _keyState = 0;
        _keyDown = 0;
        _keyUp = 0;
        _gamepadState = 0;
        _gamepadPrev = 0;
        _inputState = 0;
        _dragStartX = 0;
        _dragStartY = 0;
        _dragState = 0;
        _pressStartX = 0;
        _pressStartY = 0;
        _pressStartTime = 0;
        _lastTapTime = 0;
        _lastTapX = 0;
        _lastTapY = 0;
        int keyGroups[][] = {
            new int[0], new int[0], new int[0], new int[0], new int[0], {125}, {85}
        };
        // pairs of device key code and a second code; the pair index is the key bit
        keyCodes = new int[] {
            -6, 71, -7, 72, -1, 58, -3, 56, -4, 57, 
            -2, 55, -5, 54, 48, 59, 49, 60, 50, 61, 
            51, 62, 52, 63, 53, 64, 54, 65, 55, 66, 
            56, 67, 57, 68, 42, 70, 35, 69
        };
        // per key: behaviour flags, time of last press, mask of key bits
        KEYTABLE = new int[] {
            1, 0, 524227, 1, 0, 128, 3, 0, 516, 3, 0, 2056, 3, 0, 8208, 3, 0, 32800, 7, 0, 4160, 1, 0, 1, 1,
            0, 2, 1, 0, 128, 1, 0, 256, 1, 0, 512, 1, 0, 1024, 1, 0, 2048, 1, 0, 4096, 1, 0, 8192, 1, 0, 16384, 1,
            0, 32768, 1, 0, 65536, 1, 0, 131072, 1, 0, 262144
        };
        layerIds = new String[] {
            "MAIN", "POINTER"
        };
        layerConfigs = new int[] {
            1, 1
        };
        // The class is initialised before the constructor runs, so the constructor's instance
        // assignment is the one that stays.
        instance = null;
        ticks = 0;
        _appState = -1;
        _stage = -1;
        _transitionDir = 0;
        _pendingCommand = -1;
        _pendingArg = -1;
        _transitionOffset = 0;
        _cutsceneDuration = 0;
        _cutsceneLength = 0;
        _scriptList = new Menu[2];
        _lastScriptPos = -1;
        _scriptHead = -1;
        messageText = null;
        _messageId = -1;
        _messageSticky = false;
        _messageDismissable = false;
        _saveBuffer = null;
        _saveBackup = null;
    }

}
