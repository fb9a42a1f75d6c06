/*
 * LiveTXPlayer2 player that also satisfies LiveRecorder, so it can stand where a recorder is
 * expected. Every recording, camera, song, beauty and filter call does nothing. The capability
 * checks return false and the song-studio and TRTC getters return null. clean() tears down through
 * the player's destroy().
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.view.ViewGroup;

import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.tencent.LiveTXPlayer2;
import cn.symetix.gallavia.rtmpclient.VideoSize;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.VideoParam;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.OnSongEndListener;
import com.garretra.songstudio.SongStudioInterface;
import com.tencent.trtc.TRTCCloud;

public class LiveObsRecordPlayer extends LiveTXPlayer2 implements LiveRecorder {

    /**
     * Only the context, view, video size, quality and user go to the player superclass.
     */
    public LiveObsRecordPlayer(Activity mContext, ViewGroup videoview, VideoSize videoSize, int quality, int fps, int gop, User mMe) {
        super(mContext, videoview, videoSize, quality, mMe);
    }
    @Override
    public void setRtmpUrl(String url, String auth) {

    }

    @Override
    public void setRtmpUrl(String url, String auth, Trtc trtc) {

    }

    @Override
    public void setOnFinishListener(BaseSongStudio.OnFinishListener onFinishListener) {

    }

    @Override
    public void setOnInterruptListener(BaseSongStudio.OnInterruptListener onInterruptListener) {

    }

    @Override
    public void setOnSongEndListener(OnSongEndListener listener) {

    }

    @Override
    public void playThirdSound(String audioPath) {

    }

    @Override
    public SongStudioInterface getSongStudio() {
        // Callers get null here and must not use the song studio through this object.
        return null;
    }

    @Override
    public void record() {

    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void setIsHalf(boolean isHalf) {

    }

    @Override
    public void changeSong(Song song) {

    }

    @Override
    public void ChangeBeautiful(int beautiful) {

    }

    @Override
    public void ChangeFacePoint(LiveRecorderFaceU.FacePositionObject object) {

    }

    @Override
    public void ChangeShouLian(int mode, int autoShowBtnTime, int autoUpDataTime) {

    }

    @Override
    public void ChangeDayan(int progerss) {

    }

    @Override
    public boolean changFace(String faceName) {
        // Face changes are never applied, and false reports that.
        return false;
    }

    @Override
    public boolean changeFilter(FilterUtil.FilterClass fc) {
        // Filter changes are never applied, and false reports that.
        return false;
    }

    @Override
    public boolean isSupportFilter() {
        return false;
    }

    @Override
    public boolean isSupportTwoCamera() {
        return false;
    }

    @Override
    public boolean isSupportFace() {
        return false;
    }

    @Override
    public boolean isSupportVideo() {
        // The false result tells callers that no video capture is offered here.
        return false;
    }

    @Override
    public void connectOtherRoom(String cproom, String cpId) {

    }

    @Override
    public void disConnectOtherRoom() {

    }

    @Override
    public void startRecord() {

    }

    @Override
    public void switchType(boolean isLandscape) {

    }

    @Override
    public void setPosition(int playslow) {

    }

    @Override
    public void setDelayMode(int mode) {

    }

    @Override
    public void setVideoParam(VideoParam videoParam) {

    }

    @Override
    public TRTCCloud getTRTCCloud() {
        // Returns null, so callers cannot get a TRTC session from this recorder.
        return null;
    }

    @Override
    public void clean() {
        // The recorder's cleanup is the player's destroy.
        destroy();
    }

    @Override
    public void updateVideoSize(VideoSize videoSize, BaseLiveRecorder.LiveOutQuality quality, VideoParam param) {

    }

    /**
     * Overridden to do nothing, so the flag has no effect on this player.
     */
    @Override
    public void isInMyCpLiveRoom(boolean isit) {

    }
}
