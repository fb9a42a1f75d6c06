package com.garretra.songstudio;

import com.garretra.kshare.requestobjs.Song;

/**
 * The Java song studio of a live-room mic (used where the realtime native engine is not
 * supported): the LocalVideoSongStudio graph (accompaniment, mic, effects, optional video) in the
 * room's mode, with a song-end listener. It publishes through the local channels of the
 * rtmpclient package; the stream addresses, video flag, bitrate and quality are the remote
 * push's, which no stand-in serves, so they are taken and not used. For an Agora room
 * (recordForAgora) the RTC SDK carries the voice and the studio only records.
 */
public class LiveSongStudio extends LocalVideoSongStudio {

    /** Normal: sing with the accompaniment; Delay: the stream is sent late; Perform: no accompaniment. */
    public enum SongStudioMod {
        Normal, Delay, Perform
    }

    private OnSongEndListener mSongEndListener;
    private OnFinishListener mFinishListener;

    public LiveSongStudio(Song song, boolean isRealTime, String audioUrl, String videoUrl,
                          SongStudioMod mod, boolean isVideo) {
        this(song, isRealTime, audioUrl, videoUrl, mod, isVideo, false);
    }

    public LiveSongStudio(Song song, boolean isRealTime, String audioUrl, String videoUrl,
                          SongStudioMod mod, boolean isVideo, boolean forAgora) {
        super(song, isRealTime, sd_44K, null);
        mMod = mod;
        super.setOnFinishListener(new OnFinishListener() {
            @Override
            public void onFinished(BaseSongStudio studio) {
                if (mSongEndListener != null) {
                    mSongEndListener.onSongEnd();
                }
                if (mFinishListener != null) {
                    mFinishListener.onFinished(studio);
                }
            }
        });
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    public void setSongEndListener(OnSongEndListener listener) {
        mSongEndListener = listener;
    }

    /** Records for an Agora room, where the RTC SDK and not this studio sends the voice. */
    public void recordForAgora() {
        record();
    }

    public void initInOutVideo(int inW, int inH, int outW, int outH, int bitrate, int quality) {
        initInOutVideo(inW, inH, outW, outH);
    }

    public void updateInOutVideo(int inW, int inH, int outW, int outH, int bitrate, int quality) {
        initInOutVideo(inW, inH, outW, outH, bitrate, quality);
    }

}
