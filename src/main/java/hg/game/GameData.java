package hg.game;

import hg.game.map.Map;
import hg.game.objects.DeathPig;
import hg.game.view.Camera;

/**
 * The state of the game that the classes of hg.game share: the level being played, its map, the
 * camera, the game clock, the open text box and the counters of the result screen.
 */
public class GameData
{
    /** The map of the level being played. */
    public static Map map;
    /** The camera that follows, steers or pans over the map. */
    public static Camera camera;
    /** Game time in ms; it stands still while a text box is open. */
    public static int time;
    /** The level being played; -42 while a saved game is being restored. */
    public static int level;
    /** The level's mode from LevelData: 1 intro, 2 last level, 0 otherwise. */
    public static int mode;
    /** Set by the level-win effect. */
    public static boolean goalReached;
    /** The text or result box on screen, or null; BoxHandler falls back to it with no queued box. */
    public static Smartbox box;
    /** Draws the soft keys and dispatches keys to the open box. */
    public static BoxHandler softkeyHandler = new BoxHandler();
    /** Index of the figure in focus in the map's figure list, or -1. */
    public static int focusedFigure = -1;
    /** The level's DeathPig, which flies to a killed enemy. */
    public static DeathPig deathPig;

    /**
     * Items collected in this level: +1 per Collectable, -1 per enemy hit. It is shown on the HUD,
     * saved as the level's score and moved into the jar on the result screen.
     */
    public static int charges;
    /** The level's best score before this result, -1 if it was never finished. */
    public static int levelProgress;
    /** The total of all best scores; the result screen adds the new items to it one by one. */
    public static int totalProgress;
    /** Game time until which an enemy hit is ignored; the hit figure and the counter blink until then. */
    public static int cooldownEnd;
    /** Set when the last hit cost a charge, so the counter blinks. */
    public static boolean chargeUsed;
    /** Game time of the last camera change; the HUD slides in or out over the next 200 ms. */
    public static int cameraSwitchTime;
    /** HG.totalTime at which the result or chase state began. */
    public static int stateStartTime;
    /** Game time at which the level was first seen complete, 0 while it is not. */
    public static int completeTime;
    /** HG.totalTime until which the centre, left and right soft key images are drawn pressed. */
    public static int centerKeyPressEnd;
    public static int leftKeyPressEnd;
    public static int rightKeyPressEnd;
    /** The level was started from a save, so a retry reloads the save. */
    public static boolean fromSaveGame;
    /** Save the next level when it is loaded (checkpoint). */
    public static boolean saveOnLoad;
    /** The growing text of the box at the head of the queue, or null. */
    public static SmartboxGrowString growString;
    /** Cheat (command 8): figures step up onto an empty cell above. */
    public static boolean flying;
    /** Cheat (command 10): enemies can be picked and steered like pigs. */
    public static boolean enemiesMovable;
}
