/*
 * Playback control over a Playlist: open a list, move through its tracks, seek, switch the
 * playback mode and report state to a PlayerEngineListener. Implementations also expose their
 * current MediaPlayer and take a SurfaceHolder for video output.
 */
package cn.symetix.gallavia.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/** Plays the tracks of a Playlist: the operations PlayerEngineImpl carries out and the app's front forwards. */
public interface PlayerEngine {
    void openPlaylist(Playlist playlist);

    Playlist getPlaylist();

    void play();

    void pause();

    void stop();

    void next();

    void prev();

    void prevList();

    void skipTo(int pos);

    boolean isPlaying();

    boolean isPausing();

    void setListener(PlayerEngineListener playerEngineListener);

    void setPlaybackMode(Playlist.PlaylistPlaybackMode mode);

    Playlist.PlaylistPlaybackMode getPlaybackMode();

    /**
     * forward and rewind move by a relative step in milliseconds, while seekToPosition goes to an
     * absolute position.
     */
    void forward(int milliseconds);

    void rewind(int milliseconds);

    void seekToPosition(int msec);

    int getDuration();

    void setPlayerSurfaceHolder(SurfaceHolder surfaceHolder);

    MediaPlayer getMyCurrentMedia();
}
