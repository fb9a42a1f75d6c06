package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.rtmpclient.VideoSize;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.VideoParam;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.OnSongEndListener;
import com.garretra.songstudio.SongStudioInterface;
import com.tencent.trtc.TRTCCloud;

/**
 * What a LiveObject publishes the local mic through: the recorders (BaseLiveRecorder and its
 * filter, face and TRTC kinds) and the OBS player that stands in for one. LiveObject drives them:
 * the push URLs, start/record, the song, the beauty and filter settings, camera and the co-host
 * link to another room.
 */
public interface LiveRecorder {
    void setRtmpUrl(String audioUrl, String videoUrl);

    void setRtmpUrl(String audioUrl, String videoUrl, Trtc trtc);

    void setOnFinishListener(BaseSongStudio.OnFinishListener listener);

    void setOnInterruptListener(BaseSongStudio.OnInterruptListener listener);

    void setOnSongEndListener(OnSongEndListener listener);

    void playThirdSound(String path);

    SongStudioInterface getSongStudio();

    void record();

    void switchCamera();

    void setIsHalf(boolean isHalf);

    void changeSong(Song song);

    void ChangeBeautiful(int beautyLevel);

    void ChangeFacePoint(LiveRecorderFaceU.FacePositionObject positionObject);

    void ChangeShouLian(int shouLian, int width, int height);

    void ChangeDayan(int dayanLevel);

    boolean changFace(String faceName);

    boolean changeFilter(FilterUtil.FilterClass fc);

    boolean isSupportFilter();

    boolean isSupportTwoCamera();

    boolean isSupportFace();

    boolean isSupportVideo();

    void connectOtherRoom(String toUid, String userSig);

    void disConnectOtherRoom();

    void startRecord();

    /** Between audio and video publishing; a recorder that can't switch keeps its kind. */
    default void switchType(boolean isVideo) {
    }

    void setPosition(int position);

    void setDelayMode(int delayTime);

    void setVideoParam(VideoParam param);

    TRTCCloud getTRTCCloud();

    void clean();

    void updateVideoSize(VideoSize size, BaseLiveRecorder.LiveOutQuality quality, VideoParam param);

    /** The end of the live session (a player standing in for a recorder has nothing to end). */
    default void onFinish() {
    }
}
