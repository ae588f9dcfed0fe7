/*
 * Wraps MIDP media players for a table of sounds, with one Player slot and eleven ints of
 * Ui.soundTable per sound. Entry 0 of each record tracks status, set to 0 when started, 1 when
 * stopped and 3 when paused by pauseAll. Entry 1 holds flag bits, entry 2 the format code, entry 7
 * a volume setting or -1, and entry 9 whether refreshPlayers keeps or drops the player. Both
 * arrays are static, so the constructor must run before the static methods. The instance listens
 * to every player it creates, passing end of media to Ui and errors to cleanup.
 */
package game;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import unnamed.HG;

/**
 * Plays the game's music and sound effects.
 */
public final class SoundManager implements PlayerListener {

    private static int[] soundData = null;
    private static Player[] players = null;

    public SoundManager() {
        soundData = Ui.soundTable;
        // One slot per 11-int record; a 44-int table gives four slots.
        players = new Player[soundData.length / 11];
    }

    /**
     * Create a player for the nth sound.
     */
    public final void createPlayer(int n) {
        try {
            // n becomes the record offset: sound 3 uses entries 33 to 43 and slot 33 / 11 = 3.
            n *= 11;

            int loopCount = soundData[n + 1];
            // Creation is skipped when the slot already holds a player or entry 1 is -1.
            if (!(players[n / 11] == null &&
                    loopCount != -1)) {
                // skip player creation
                return;
            }

            String mime = null;
            // supported MIME types
            switch (soundData[n + 2]) {
                case 1:
                    mime = "audio/midi";
                    break;
                case 2:
                    mime = "audio/amr";
                    break;
                case 4:
                    mime = "audio/mmf";
                    break;
                case 6:
                    mime = "audio/x-wav";
                    break;
                case 7:
                    mime = "audio/mpeg";
                    break;
                default:
                    break;
            } // end switch

            final Player p;
            players[n / 11] = p = Manager.createPlayer(Ui.openSound(n /
                    11), mime);

            if (p != null) {
                // realize and prefetch failures are ignored separately, so the player stays in its
                // slot with this listener attached even if it could not be prepared.
                try {
                    p.realize();
                } catch (Throwable th) {
                }
                try {
                    p.prefetch();
                } catch (Throwable th) {
                }
                p.addPlayerListener(this);
            }
        } catch (final Throwable th) {
            th.printStackTrace();
        }

    }

    /**
     * Start playing the nth sound.
     */
    public final void startPlayer(final int n) {
        try {
            Player p = players[n];
            final int state;
            if (p != null) {
                state = p.getState();
            } else {
                state = 0;
            }

            if (p == null) {
                // n is an inactive slot
                return;
            }

            if (state != Player.PREFETCHED && state != Player.CLOSED) {
                p.prefetch();
            }
            // rewind
            try {
                // Rewinding makes each start play from the beginning; a failure here is ignored,
                // so the sound still starts.
                p.setMediaTime(0L);
            } catch (final Throwable th) {
            }

            // set volume
            final int o = n * 11;
            if (soundData[o + 7] != -1) {
                final int vol;
                // With both 0x30 bits set, the louder of volume settings 4 and 5 is used, so 60
                // and 80 give 80; otherwise entry 7 names the setting.
                if ((soundData[o + 1] & 0x30)
                        == 0x30) {
                    vol = Math.max(HG.getVolume(4),
                            HG.getVolume(5));
                } else {
                    vol = HG.getVolume(soundData[o +
                            7]);
                }
                ((VolumeControl) p.getControl("VolumeControl")).
                        setLevel(vol);
            }

            // start
            p.start();
            // Status 0 marks the sound as playing, which pauseAll, applyVolume and
            // startBackgroundMusic look for.
            soundData[n * 11] = 0;
        } catch (final MediaException me) {
            // something went wrong:
            // try to clean up the player
            stopPlayer(n);
            closePlayer(n);
        } catch (final IllegalStateException ise) {
            // the player is closed: clean up the slot; closePlayer cannot empty it, since a
            // closed player refuses removePlayerListener
            stopPlayer(n);
            closePlayer(n);
            players[n] = null;
        } catch (Throwable th) {
        }

    }

    /**
     * Terminate the nth sound.
     */
    public final void stopPlayer(int index) {
        try {
            final int n = index;
            index *= 11;
            final Player p = players[n];
            // The stop status is recorded even when the slot is empty.
            soundData[index] = 1;                  // flag signal to stop
            if (p != null && p.getState() != Player.CLOSED) {
                if (p.getState() == Player.STARTED) {
                    try {
                        p.stop();
                    } catch (final Throwable th) {
                    }
                }
                // Sounds with bit 2 of entry 1 set keep their stopped player for reuse; the others
                // are closed and their slot freed.
                if ((soundData[index + 1] &
                        2) == 0x00) {
                    // not repeating: destroy player here
                    closePlayer(n);
                }
            }
        } catch (Throwable th) {
        }

    }

    /**
     * Close the nth sound.
     */
    private void closePlayer(int n) {
        try {
            final Player p;
            if ((p = players[n]) != null) {
                p.removePlayerListener(this);

                // Deallocating moves a prefetched player back to REALIZED, so the next check
                // closes it too.
                if (p.getState() == Player.PREFETCHED) {
                    p.deallocate();
                }
                if (p.getState() == Player.REALIZED ||
                        p.getState() == Player.UNREALIZED) {
                    p.close();
                }
            }
            players[n] = null;
        } catch (Throwable th) {
        }

    }

    public static void pauseAll() {
        for (int i = 0; i < Ui.soundCount; ++i) {
            // Only playing sounds are paused, and status 3 marks them so resumeAll restarts just
            // those.
            if (soundData[i * 11] == 0) {
                Ui.pauseSound(i);
                soundData[i * 11] = 3;
            }
        }
    }

    public static void resumeAll() {
        for (int i = 0; i < Ui.soundCount; ++i) {
            if (soundData[i * 11] == 3) {
                Ui.playSound(i);
            }
        }
    }

    /**
     * React to the end of a sound or a player error.
     */
    public final void playerUpdate(
            final Player player, final String what, final Object ev) {
        try {
            int n = -1;
            // Events from players held in no slot are ignored.
            for (int i = 0; i < Ui.soundCount; ++i) {
                if (players[i] == player) {
                    n = i;
                    break;
                }
            }
            if (n != -1) {
                if (what.equals(PlayerListener.END_OF_MEDIA)) {
                    Ui.onSoundEnd(n);
                }
                if (what.equals(PlayerListener.ERROR)) {
                    // something went wrong: try to clean up the player
                    stopPlayer(n);
                    closePlayer(n);
                }
            }
        } catch (Throwable th) {
        }
    }

    public static void applyVolume(final int setting, final int soundId) {
        int n = -1;
        // For setting 4, a playing background sound (bit 0x10) gets the new volume in place and
        // nothing new is played. soundId is played only when none is playing, or for any other
        // setting.
        if (setting == 4) {
            // find the playing background sound
            for (int j = 0; j < players.length; ++j) {
                if (soundData[j * 11] == 0 &&
                        (soundData[j * 11 + 1] & 0x10) != 0) {
                    n = j;
                    break;
                }
            }
            if (n != -1) {
                final int slot = n * 11;
                if (soundData[slot + 7] != -1) {
                    ((VolumeControl) players[n].getControl("VolumeControl")).setLevel(
                            HG.getVolume(soundData[slot + 7]));
                }
                return;
            }
            Ui.playSound(soundId);
        } else {
            Ui.playSound(soundId);
        }
    }

    public final void refreshPlayers() {
        for (int i = 0, max = players.length; i < max; ++i) {
            final int o = i * 11;
            // Entry 9 equal to 0 closes and drops the player and marks a playing sound stopped; 1
            // creates a missing player; other values leave the slot alone.
            if (soundData[o + 9] == 0) {
                if (players[i] != null) {
                    players[i].close();
                }
                players[i] = null;
                if (soundData[o] == 0) {
                    soundData[o] = 1;
                }
            } else if (soundData[o + 9] == 1) {
                if (players[i] == null) {
                    createPlayer(i);
                }
            }
        }
    }

    public static void startBackgroundMusic() {
        // With setting 4 above 0, a playing background sound is re-levelled before playMusic runs;
        // at 0 the music stops.
        if (HG.getVolume(4) > 0) {
            int n;
            n = -1;
            for (int j = 0; j < players.length; ++j) {
                if (soundData[j * 11] == 0 &&
                        (soundData[j * 11 + 1] & 0x10) != 0) {
                    // found a background sound playing
                    n = j;
                    break;
                }
            }
            final int slot;
            if (n != -1 && (slot = n * 11) != -1 &&
                    soundData[slot + 7] != -1) {
                ((VolumeControl) players[n].getControl("VolumeControl")).setLevel(
                        HG.getVolume(soundData[slot + 7]));
            }
            Ui.playMusic(Ui.getMusicId());
        } else {
            // stop the music
            Ui.stopMusic();
        }
    }
}
