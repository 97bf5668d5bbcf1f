/*
 * Plays MIDI tracks read from resources named "/s_<slot>.mid", keeping one Player per slot. The
 * constructor loads eight slots at once. When a different track is wanted, selectTrack closes
 * every other Player and reloads the chosen one if it was closed, then play starts it with a loop
 * count. Errors are swallowed, and a slot whose resource fails stays null.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiSoundController
        extends SoundController
{
    /**
     * Number of slots that initTracks loaded; it stays 0 when initTracks gets no tracks or fails,
     * and then the loops in selectTrack and stopAll do nothing.
     */
    private short trackCount;
    private Player[] players;
    /**
     * -1 until a track is selected, so the first play always goes through selectTrack.
     */
    private int currentTrack;

    public MidiSoundController()
    {
        this.trackCount = 0;
        this.currentTrack = -1;
        this.initTracks((short) 8);
    }

    /**
     * A missing or unreadable resource leaves the slot null, and prefetch on it then throws and is
     * swallowed; prefetch already realizes the Player, so the realize call after it has no further
     * effect.
     */
    public final void loadTrack(int slot)
    {
        try
        {
            InputStream is = this.getClass().getResourceAsStream(
                    new StringBuffer().append("/s_").append(slot).append(".mid").toString());
            this.players[slot] = Manager.createPlayer(is, "Audio/midi");
        } catch (Exception e)
        {
            this.players[slot] = null;
        }
        try
        {
            this.players[slot].prefetch();
            this.players[slot].realize();
        } catch (Exception e)
        {
        }
    }

    public final void initTracks(short count)
    {
        if (count <= 0)
        {
            return;
        }
        try
        {
            this.players = new Player[count];
            short i = 0;
            while (i < count)
            {
                this.loadTrack(i);
                i++;
            }
            // Set only after every slot has been tried.
            this.trackCount = count;
        } catch (Exception e)
        {
            this.trackCount = 0;
            this.players = null;
        }
    }

    /**
     * Keeps only one Player open: every other slot is closed and nulled to free it, and the chosen
     * one is stopped if it is started. For example, selectTrack(3) with eight slots closes slots
     * 0–2 and 4–7, then reloads slot 3 only if it was null.
     */
    public final void selectTrack(int track)
    {
        int i = 0;
        while (i < this.trackCount)
        {
            if (this.players[i] != null)
            {
                if (i == track)
                {
                    // 400 is Player.STARTED
                    if (this.players[i].getState() == 400)
                    {
                        try
                        {
                            this.players[i].stop();
                        } catch (Exception e)
                        {
                        }
                    }
                } else
                {
                    try
                    {
                        this.players[i].close();
                        this.players[i] = null;
                    } catch (Exception e2)
                    {
                    }
                }
            }
            i++;
        }
        if ((this.players[track] == null))
        {
            this.loadTrack(track);
            try
            {
                this.players[track].prefetch();
            } catch (Exception e)
            {
            }
        }
        this.currentTrack = track;
    }

    /**
     * Does nothing while disabled; a track already STARTED (400) is left playing rather than
     * restarted, and times 0 becomes -1 so the track loops until stopped.
     */
    public final void play(int track, int times)
    {
        if (!super.enabled)
        {
            return;
        }
        if (this.currentTrack != track)
        {
            this.selectTrack(track);
        }
        try
        {
            if (this.players[track].getState() == 400)
            {
                return;
            }
            // a loop count of 0 means loop forever
            this.players[track].setLoopCount(times == 0 ? -1 : times);
            this.players[track].start();
            this.currentTrack = track;
        } catch (Exception e)
        {
        }
    }

    /**
     * Stops players but keeps them open, unlike selectTrack, so they can be started again without
     * reloading.
     */
    public final void stopAll()
    {
        try
        {
            int i = 0;
            while (i < this.trackCount)
            {
                if (this.players[i] != null)
                {
                    try
                    {
                        if (this.players[i].getState() == 400)
                        {
                            this.players[i].stop();
                        }
                    } catch (Exception e)
                    {
                    }
                }
                i++;
            }
        } catch (Exception e)
        {
        }
    }
}
