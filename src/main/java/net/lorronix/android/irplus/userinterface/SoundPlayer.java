package net.lorronix.android.irplus.userinterface;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one sound resource at a time: each play frees the previous MediaPlayer before creating and
 * starting a new one.
 */
public class SoundPlayer
{
    private MediaPlayer player;

    public void play(Context context, int soundId)
    {
        if (player != null)
        {
            // Reset and release stop any sound still playing and free the old player.
            player.reset();
            player.release();
        }
        player = MediaPlayer.create(context, soundId);
        player.start();
    }
}
