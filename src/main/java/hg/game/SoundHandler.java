/*
 * Plays effects near the camera and schedules delayed tracks, all through static state.
 * playSoundNear queues an effect only when a position is close to the camera. playFocusSound does
 * the same, with 18 samples, for the position last given to setFocus. triggerSound stores a track
 * id from pickSoundId with a random start time, and stopSounds starts that track once its time has
 * passed. stopSounds also resets the focus, so setFocus must be called again before each
 * playFocusSound.
 */
package hg.game;

import hg.game.map.Position;
import hg.sound.Sound;
import hg.util.Gfx;
import hg.util.Util;

import unnamed.HG;

public class SoundHandler {

    /**
     * Position that playFocusSound uses; while it is null nothing plays.
     */
    private static Position focus = null;
    /**
     * Track id waiting to start; -1 means no track is pending.
     */
    private static int pendingSound = -1;
    private static int pendingSoundTime = 0;

    /**
     * Queues the effect only when the camera is within a range derived from screen size. A null
     * position leaves the distance at 0, so it always plays.
     */
    public static void playSoundNear(Position position, int nSamples) {
        int distSquared = 0;
        if (position != null)
            distSquared =   (GameData.camera.getLevel() - position.layer) *
                            (GameData.camera.getLevel() - position.layer) +
                            (GameData.camera.getCellY() - position.row) *
                            (GameData.camera.getCellY() - position.row) +
                            (GameData.camera.getCellX() - position.column) *
                            (GameData.camera.getCellX() - position.column);
        int visibleTiles;
        // The threshold is a quarter of the square of the smaller visible tile count, but at least
        // 2, and the distance includes the layer difference. Example: a 240x320 screen gives
        // min(6, 9) = 6 and 36 / 4 = 9, so 2 columns and 2 rows away (8) plays and 3 columns away
        // (9) does not.
        if ((distSquared < Math.max(((visibleTiles = Math.min(Gfx.screenWidth / 48 + 1, Gfx.screenHeight / 40 + 1)) * visibleTiles) / 4, 2)))
            Sound.enqueue(nSamples);

    }

    public static void setFocus(Position movingObject) {
        focus = movingObject;
    }

    public static void playFocusSound() {
        if(focus != null)
            playSoundNear(focus,18);
    }

    /**
     * Runs once per frame: clears the focus and plays the queued effect of highest priority. A
     * track queued by triggerSound starts here only once its time has passed; until then it stays
     * queued.
     */
    public static void stopSounds() {
        focus = null;
        if (pendingSound != -1) {
            if (HG.totalTime > pendingSoundTime) {
                Sound.playNow(pendingSound);
                pendingSound = -1;
            }
        }
        // Runs on every call, whether or not a track started.
        Sound.updateChannels();
    }

    /**
     * Level 0 gives 2, and levels 16 and 25 give 6. Levels 11 and 17 to 24 draw 6, 6, 7 or 4, so 6
     * comes half the time. All other levels draw 3, 4, 5, 7 or 7, which makes 7 twice as likely.
     * The initial 4 is kept only if the five-way draw falls outside 0 to 4.
     */
    public static int pickSoundId() {
        int retval = 4;
        if (GameData.level == 0)
            retval = 2;
        else {
            if(GameData.level != 11 && (GameData.level < 17 || GameData.level > 24))
                if (GameData.level == 16 || GameData.level == 25)
                    retval = 6;
                else
                    switch (Util.randomBelow(5)) {
                        case 0:
                            retval = 3;
                            break;
                        case 1:
                            retval = 4;
                            break;
                        case 2:
                            retval = 5;
                            break;
                        case 3:
                            retval = 7;
                            break;
                        case 4:
                            retval = 7;
                            break;
                        default:
                            break;
                    }
            else
                switch (Util.randomBelow(4)) {
                    case 0:
                        retval = 6;
                        break;
                    case 1:
                        retval = 6;
                        break;
                    case 2:
                        retval = 7;
                        break;
                    default:
                        retval = 4;
                        break;
                }
        }
        return retval;
    }

    /**
     * Only trigger 2 schedules a track and returns true; any other value changes nothing and
     * returns false.
     */
    public static boolean triggerSound(int trigger) {
        if (trigger != 2)
            return false;

        // Any track still pending is replaced, together with its start time.
        pendingSoundTime = HG.totalTime + Util.randomRange(500, 1500);
        pendingSound = pickSoundId();
        return true;
    }

}
