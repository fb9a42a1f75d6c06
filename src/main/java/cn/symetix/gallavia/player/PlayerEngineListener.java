package cn.symetix.gallavia.player;

import android.media.MediaPlayer;

import com.garretra.kshare.requestobjs.WeiBo;

public interface PlayerEngineListener {


    /**
     * Called before playback starts.
     *
     * @return whether playback may go on
     */
    public abstract boolean onTrackStart();

    /**
     * Called when playback/streaming of a track has stopped.
     */
    public abstract void onTrackStop();

    /**
     * Called when streaming of a track failed.
     */
    public abstract void onTrackStreamError();

    /**
     * Called when a prepared track is about to be played.
     */
    public abstract void onTrackPlay();

    /**
     * Called playback/streaming of a track has paused.
     */
    public abstract void onTrackPause();

    /**
     * Called to report buffering events for a stream.
     *
     * @param percent The current percentage of buffering completed
     */
    public abstract void onTrackBuffering(int percent);

    /**
     * Called to report the progress of a track.
     *
     * @param position The current position, in milliseconds
     */
    public abstract void onTrackProgress(int position);

    /**
     * Called when a player for a new track has been set up.
     *
     * @param track The new track
     */
    public abstract void onTrackChanged(WeiBo track);

    /**
     * Called when the video size of a current video has changed
     *
     */
    public abstract void onVideoSizeChange(int width, int height);


    /**
     * Called when a seek has completed.
     *
     */
    default void onSeekComplete(MediaPlayer mp) {

    }

}
