/*
 * Releases the player stored in slot 0 of a shared array when playback completes, then sets that
 * slot to null so other holders of the array see it is gone.
 */
package app.util;

import android.media.MediaPlayer;

public final class MediaPlayerReleaser implements MediaPlayer.OnCompletionListener {
    public final MediaPlayer[] players;

    public MediaPlayerReleaser(MediaPlayer[] players) {
        this.players = players;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        MediaPlayer player1 = players[0];
        if (player1 != null) {
            player1.release();
            players[0] = null;
        }
    }
}
