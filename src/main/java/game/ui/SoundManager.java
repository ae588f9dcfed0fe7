/*
 * Manages one Mobile Media API Player per sound, with a row of 11 ints per sound in
 * SpriteDraw.soundTable holding its settings and status. createPlayer builds, realizes and
 * prefetches a player with a content type chosen from the row. startPlayer starts it; stopPlayer
 * stops it and, unless flag value 2 is set, closes it. The row's first slot records status: 0
 * after start, 1 after stop, 3 after pauseAll. playerUpdate maps player events back to their
 * index, and releaseUnused creates or closes players according to slot 9 of each row.
 */
package game.ui;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.HG;

public final class SoundManager implements PlayerListener
{
    /**
     * Row i spans data[i*11] to data[i*11+10]; being static, every instance shares it and each
     * constructor call replaces it and the player array.
     */
    private static int[] data;
    private static Player[] players;

    public SoundManager()
    {
        data = SpriteDraw.soundTable;
        players = new Player[data.length / 11];
    }


    public final void createPlayer(int index)
    {
        try
        {

            int base = index * 11;
            // Slot 1 holds flags; -1 means no player is created, and an existing player is never
            // replaced.
            int flags = data[base + 1];

            Player player;
            String mime;
            mime = null;

            if ((players[index]) != null || flags == -1) {
                return;
            }

            // Slot 2 selects the content type passed with the stream from SpriteDraw.sourceUrl.
            switch (data[base + 2])
            {
                case 1:
                    mime = "audio/midi";
                    break;

                case 7:
                    mime = "audio/mpeg";
                    break;

                case 6:
                    mime = "audio/x-wav";
                    break;

                case 2:
                    mime = "audio/amr";
                    break;

                case 4:
                    mime = "audio/mmf";
                    break;
            }


            if ((players[index] = (player = Manager.createPlayer(SpriteDraw.sourceUrl(index), mime))) != null)
            {
                // realize and prefetch failures are caught separately so the listener is still
                // attached; startPlayer prefetches again if the player is not yet PREFETCHED.
                try {
                    player.realize();
                } catch (Throwable e) {

                }

                try {
                    player.prefetch();
                } catch (Throwable e) {

                }

                player.addPlayerListener(this);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    public final void startPlayer(int index)
    {
        try {
            Player player  = players[index];
            int state = 0;
            if(player !=null)
            {
            	 state= player.getState();
            }
            if (player != null)
            {


                // State 300 is PREFETCHED and 0 is CLOSED; other states are prefetched before
                // start. Slot 0 is set to 0 only after start succeeds.
                if (state != 300 && state != 0)
                {
                    player.prefetch();
                }

                player.start();
                data[index * 11] = 0;
            }


        } catch (MediaException e) {
            // On a media failure the player is torn down and its slot cleared, so a later
            // createPlayer can build it again.
            stopPlayer(index);
            closePlayer(index);
        } catch (Throwable t) {

        }
    }


    public final void stopPlayer(int index)
    {
        try
        {
            Player player;
            int base = index * 11;

            player = players[index];
            // Slot 0 becomes 1 even when no player exists.
            data[base] = 1;

            if (player != null && player.getState() != 0)
            {
                // Only a STARTED (400) player is stopped; it is then closed unless slot 1 has bit
                // value 2, which keeps it for reuse.
                if (player.getState() == 400) {
                    try {
                        player.stop();

                    } catch (Throwable e) {

                    }

                }

                if ((data[base + 1] & 2) == 0)
                {
                    closePlayer(index);
                }
            }


        } catch (Throwable t) {

        }
    }


    /**
     * Deallocates a PREFETCHED player, closes one that is REALIZED or UNREALIZED, and clears the
     * slot in every case so createPlayer can rebuild it.
     */
    private void closePlayer(int index)
    {
        try
        {
            Player player = null;

            if ((player = players[index]) != null)
            {

                player.removePlayerListener(this);

                if (player.getState() == 300) {
                    player.deallocate();
                }

                if (player.getState() == 200 || player.getState() == 100)
                {
                    player.close();
                }
            }

            players[index] = null;


        } catch (Throwable t) {

        }
    }


    /**
     * Only indices below SpriteDraw.channelCount are checked; playing ones are paused and marked
     * 3, and resumeAll resumes those marked 3 without changing the mark.
     */
    public static void pauseAll()
    {
        for (int i = 0; i < SpriteDraw.channelCount; ++i)
        {

            if (data[i * 11] == 0) {
                SpriteDraw.pauseChannel(i);
                data[i * 11] = 3;
            }
        }
    }


    public static void resumeAll()
    {
        for (int i = 0; i < SpriteDraw.channelCount; ++i)
        {

            if (data[i * 11] == 3) {
                SpriteDraw.resumeChannel(i);
            }
        }
    }


    public final void playerUpdate(Player source, String event, Object data)
    {
        try
        {

            // Looks up the index owning source; events from unknown players are ignored. The data
            // parameter hides the static table inside this method.
            int dataIndex = -1;

            for (int i = 0; i < SpriteDraw.channelCount; ++i)
            {

                if (players[i] == source)
                {
                    dataIndex = i;
                    break;
                }
            }

            if (dataIndex != -1)
            {
                if (event.equals("endOfMedia")) {
                    SpriteDraw.onEndOfMedia(dataIndex);
                }

                if (event.equals("error")) {
                    stopPlayer(dataIndex);
                    closePlayer(dataIndex);
                }
            }


        } catch (Throwable t) {

        }
    }


    /**
     * Slot 9 decides residency: 0 closes and drops the player, 1 creates it if missing, other
     * values leave it as is.
     */
    public final void releaseUnused()
    {
        for (int i = 0; i < players.length; ++i)
        {
            int soundId = i * 11;
            if (data[soundId + 9] == 0)
            {

                if (players[i] != null) {
                    players[i].close();
                }

                players[i] = null;
            }
            else if (data[soundId + 9] == 1 && players[i] == null)
            {

                createPlayer(i);
            }
        }
    }


    /**
     * When HG.isChannelMuted returns 0 for both channel 1 and channel 3, all sound stops;
     * otherwise the pending sound is played.
     */
    public static void restartSound()
    {
        if (HG.isChannelMuted(1) == 0 && HG.isChannelMuted(3) == 0) {
            SpriteDraw.stopAll();
        } else {
            SpriteDraw.playPending(SpriteDraw.pendingSound());
        }
    }
}
