/*
 * Manages one MIDP Player per sound slot, with each slot's state, flags, content type, volume
 * setting and preload mode kept in an eleven-int record of the shared table Utils.soundData.
 * preparePlayer creates and prefetches a player, startPlayer rewinds, sets volume and starts it,
 * and stopPlayer stops it and releases it unless flag 2 is set. As listener on every player it
 * passes end-of-media to Utils.onSoundEnd and empties the slot on errors. The static methods use
 * the arrays the constructor sets, so an instance must exist first.
 */
package game.board;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import unnamed.HG;

public class SoundManager implements PlayerListener {
    // 11 ints per sound: [0] state, [1] flags, [2] content type, [7] volume setting, [9] preload mode
    private static int[] playerStates = null;
    private static Player[] players = null;

    /**
     * One player slot per eleven ints, e.g. 44 ints give 4 slots.
     */
    public SoundManager() {
        playerStates = Utils.soundData;
        players = new Player[playerStates.length / 11];
    }



    /**
     * Slot state is set to 1 before any check, so even an absent or CLOSED player ends up marked;
     * only a STARTED player is stopped, and flag bit 2 keeps it instead of releasing it.
     */
    public final void stopPlayer(int id) {

        try {

            int index = id * 11;
            Player player = players[id];
            playerStates[index] = 1;

            if (player == null || player.getState() == 0)
                return;

            if(player.getState() == 400) {
                player.stop();
            }

            if((playerStates[index + 1] & 2) == 0)
                releasePlayer(id);

        } catch(Throwable throwable) {
            return;
        }

    }

    /**
     * A PREFETCHED player is deallocated to REALIZED and then closed, an UNREALIZED one is closed
     * directly, and the slot is emptied in every case that reaches it.
     */
    private void releasePlayer(int id) {
        try {
            Player player = null;

            if((player = players[id]) != null) {
                player.removePlayerListener(this);
                if(player.getState() == 300) player.deallocate();
                if(player.getState() == 200 || player.getState() == 100) player.close();
                players[id] = null;
            }
        } catch(Throwable throwable) {
            return;
        }
    }

    /**
     * Builds a player only for an empty slot whose flags are not -1; content type codes outside
     * the listed five leave the type null. realize, prefetch and setLoopCount(1) are each tried
     * alone so one failure does not skip the rest.
     */
    public final void preparePlayer(int id) {
        try {
            int index = id * 11;
            int state = playerStates[index + 1];
            Player player = players[id];
            if(player == null && state != -1) {
                String contentType = null;

                switch(playerStates[index + 2])
                {
                    case 1:
                        contentType = "audio/midi";
                        break;
                    case 7:
                        contentType = "audio/mpeg";
                        break;
                    case 6:
                        contentType = "audio/x-wav";
                        break;
                    case 2:
                        contentType = "audio/amr";
                        break;
                    case 4:
                        contentType = "audio/mmf";
                }

                players[id] = player = Manager.createPlayer(Utils.soundUrl(id), contentType);
                try {
                    player.realize();
                }
                catch(Throwable throwable) {
                    //nothing...
                }
                try {
                    player.prefetch();
                }
                catch(Throwable throwable) {
                    //nothing...
                }

                try {
                    player.setLoopCount(1);
                }
                catch(Throwable throwable) {
                    //nothing...
                }

                player.addPlayerListener(this);

            }
        } catch(Throwable throwable) {
            return;
        }

    }


    /**
     * Only plays from PREFETCHED (300); REALIZED and UNREALIZED are prefetched first, CLOSED (0)
     * stops short of start.
     */
    public final void startPlayer(int id) {
        try {
            Player player = players[id];
            int state = player != null ? player.getState() : 0;
            if(player == null) {
                return;
            }
            // A STARTED player, or any unknown state, returns here, so a sound already playing is
            // not restarted.
            if(state != 0 && state != 300 && state != 200 && state != 100) {
                return;
            }

            try {
                // Only reached for REALIZED/UNREALIZED; prefetching the player already in the
                // slot brings it to PREFETCHED here.
                if(state != 300 && state != 0 && state != 400) player.prefetch();
            }
            catch(Throwable throwable) {
                //nothing...
            }

            if(player == null) {
                return;
            }

            if(player.getState() == 300) {
                int index;

                try {
                    player.setMediaTime(0L);
                }
                catch(Throwable throwable) {
                    //nothing...
                }

                try {
                    // Setting -1 in [7] leaves volume untouched; with both flag bits 16 and 32 the
                    // larger of settings 4 and 5 is used.
                    if(playerStates[(index = id * 11) + 7] != -1) {
                        int volumeLevel = ((playerStates[index + 1] & 48) == 48) ? Math.max(HG.getSetting(4), HG.getSetting(5)) :
                                HG.getSetting(playerStates[index + 7]);

                        ((VolumeControl)player.getControl("VolumeControl")).setLevel(volumeLevel);
                    }
                }
                catch(Throwable throwable) {
                    //nothing...
                }

                player.start();
                // A slot is marked playing (0) only after start returns.
                playerStates[id * 11] = 0;
            }

            return;

        }  catch(MediaException mediaException) {
            // A MediaException from start empties the slot, so the next preparePlayer builds a new
            // player.
            this.stopPlayer(id);
            this.releasePlayer(id);
            return;

        } catch(Throwable throwable) {
            return;
        }
    }




    /**
     * Only slots below Utils.playerCount are scanned; each playing (0) one is suspended and marked
     * 3.
     */
    public static void suspendPlayers() {
        for(int i = 0; i < Utils.playerCount; i++) {
            if(playerStates[i * 11] == 0) {
                Utils.suspendSound(i);
                playerStates[i * 11] = 3;
            }
        }
    }

    /**
     * Suspended slots keep state 3 here.
     */
    public static void resumePlayers() {
        for(int i = 0; i < Utils.playerCount; i++) {
            if(playerStates[i * 11] == 3)
                Utils.resumeSound(i);
        }
    }


    public void playerUpdate(Player player, String eventName, Object event) {
        try {

            int index = -1;
            // Matches the event's player by identity; events from players not in a slot are
            // ignored.
            for(int i = 0; i < Utils.playerCount; i++) {
                if(players[i] == player) {
                    index = i;
                    break;
                }
            }

            if(index != -1) {
                if(eventName.equals(PlayerListener.END_OF_MEDIA)) {
                    Utils.onSoundEnd(index);
                }
                if(eventName.equals(PlayerListener.ERROR)) {
                    stopPlayer(index);
                    releasePlayer(index);
                }
            }


        } catch (Throwable throwable) {
            return;
        }

    }


    public static void playSoundEffect(int channel, int soundId) {
        int index = -1;

            // Channel 4 adjusts the volume of the first playing slot with flag 16, falling back to
            // resuming soundId; other channels just resume soundId.
            if(channel == 4) {

                for(int j = 0; j < players.length; j++) {
                    if(playerStates[j * 11] == 0 && (playerStates[j * 11 + 1] & 16) != 0) {
                        index = j;
                        break;
                    }
                }

                if(index == -1) {
                    index = soundId;
                    Utils.resumeSound(soundId);
                }
                if(index != -1 && playerStates[index * 11 + 7] != -1) {
                    ((VolumeControl)players[index].getControl("VolumeControl")).setLevel(HG.getSetting(playerStates[index * 11 + 7]));
                }
            } else Utils.resumeSound(soundId);

    }

    public final void refreshPlayers() {
        for(int i = 0; i < players.length; ++i) {
            int k = i * 11;
            // Preload mode 0 closes and drops the player and mode 1 prepares a missing one;
            // progress runs from 66 toward 100, e.g. slot 2 of 4 reports 83.
            if(playerStates[k + 9] == 0) {
                if(players[i] != null) players[i].close();
                players[i] = null;
            }
            else if(playerStates[k + 9] == 1 && players[i] == null) {
                preparePlayer(i);
            }
            HG.setProgress((i * 34 / players.length) + 66);
        }
    }



    public static void playMusic() {
        // Setting 4 at zero stops music; otherwise the first playing slot with flag 16 gets its
        // volume refreshed before the current track plays.
        if (HG.getSetting(4) > 0) {
            int index = -1;
            for (int i = 0; i < players.length; ++i) {
                if (playerStates[i * 11] == 0) {
                    if ((playerStates[i * 11 + 1] & 16) != 0) {
                        index = i;
                        break;
                    }
                }
            }
            if (index != -1 && playerStates[index * 11 + 7] != -1) {
                ((VolumeControl) players[index].getControl("VolumeControl")).setLevel(HG.getSetting(playerStates[index * 11 + 7]));
            }
            Utils.playMusicTrack(Utils.currentMusic());
        } else {
            Utils.stopMusic();
        }
    }

}
