package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The background-music player behind Screen.music: it plays the MIDI resource named by track.
 * Where the device can play no sound, Screen.noSound is set and nothing plays.
 */
public final class Audio
{
    // Player status; 0 means no live player, so the next play() opens one for track.
    public static int state = 0;

    // File name of the track, as "1.mid".
    public String track = null;

    private int loops = 1;
    private Player player = null;

    public void setLoops(int count)
    {
        loops = count;
    }

    public void play(int count)
    {
        setLoops(count);
        play();
    }

    // Starts the track from its current position, opening it first when it is not open.
    public void play()
    {
        if (Screen.noSound || track == null)
        {
            return;
        }

        // state is static and shared by every Audio, while player is per instance; a 0 written by
        // any stop forces this one to reopen.
        boolean opened = (state == 0 || player == null);

        try
        {
            if (opened)
            {
                // Any old player is closed first, so two players never hold the track at once.
                stop();
                InputStream in = getClass().getResourceAsStream("/music/" + track);
                player = Manager.createPlayer(in, "audio/midi");
                player.realize();
            }
            else if (player.getState() == Player.STARTED)
            {
                player.stop();
            }
            // A loop count of 0 is raised to 1, playing once; MMAPI treats -1 as endless looping.
            player.setLoopCount(loops == 0 ? 1 : loops);
            player.start();
            state = player.getState();
        }
        catch (Exception e)
        {
            stop();
            // A track that cannot even start means the device has no MIDI: the game runs on
            // without sound.
            if (opened)
            {
                Screen.noSound = true;
            }
        }
    }

    public void rewind()
    {
        try
        {
            if (player != null)
            {
                player.setMediaTime(0);
            }
        }
        catch (Exception e)
        {
        }
    }

    // Stops and closes the player, so that play() picks up a new track.
    public void stop()
    {
        if (player != null)
        {
            try
            {
                player.stop();
            }
            catch (Exception e)
            {
            }
            // close runs even when stop threw, so the player is always released and set to null.
            player.close();
            player = null;
        }
        state = 0;
    }
}
