/*
 * Wraps a single AgoraLiveObject, built from the activity in the constructor, and forwards view
 * binding, setup, audio and video control, song changes, camera, face and filter settings, and
 * lifecycle calls to it. The expected order is to construct, then bind a view, initialise the
 * object and surface, and then start. unBindView runs onFinish before unbinding the view. Two
 * methods do more than forward: they set the studio's per-channel volumes. Channel 1 is the voice
 * track and channel 0 is the accompaniment track. Each volume comes from saved toning percentages
 * and is set to zero when that track is switched off.
 */
package cn.symetix.gallavia.room.agora.controller;

import android.app.Activity;

import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;
import cn.symetix.gallavia.room.agora.data.AgoraLiveRecorderFaceU;
import cn.symetix.gallavia.room.agora.data.BaseAgoraLiveRecorder;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.utils.FFMPEGWrapper;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;

public class AgoraLiveObjectController {
    /**
     * This is the only live object the controller uses. It is assigned once in the constructor,
     * and every public method here delegates to it.
     */
    private AgoraLiveObject mAgoraLiveObject;

    public AgoraLiveObjectController(Activity context) {
        mAgoraLiveObject = new AgoraLiveObject(context);
    }

    public void bindView(Activity context) {
        mAgoraLiveObject.bindView(context);
    }

    public void unBindView() {
        // Finishing happens first, so the live object is finished while it is still bound to the
        // view.
        onFinish();
        mAgoraLiveObject.unBindView();
    }

    public void initLiveObject() {
        // The video size is fixed at 320 by 240 in Perform mode, and the last three arguments are
        // always passed as null.
        mAgoraLiveObject.initObject(new VideoSize(320, 240), LiveSongStudio.SongStudioMod.Perform, null, null, null);
    }

    public void initLiveSurface(android.view.SurfaceView surface) {
        mAgoraLiveObject.initSurfaceView(surface);
    }

    public void initLiveSurface(android.view.SurfaceView surface, int zOrder) {
        mAgoraLiveObject.initSurfaceView(surface, zOrder);
    }

    public void startAudio() {
        mAgoraLiveObject.start();
    }

    public void stopAudio() {
        mAgoraLiveObject.stop();
    }

    public void stopVideo() {
        mAgoraLiveObject.stopVideo();
    }

    public void changeSong(Song song) {
        mAgoraLiveObject.changeBanzou(song);
    }

    /**
     * Builds a placeholder Song whose file is the empty sound from FFMPEGWrapper and whose lyric
     * path is empty, then switches the accompaniment to it the same way the Song overload does.
     */
    public void changeSong() {
        Song song = new Song();
        song.fileURL = FFMPEGWrapper.getEmptySound();
        song.lyric_path = "";
        mAgoraLiveObject.changeBanzou(song);
    }

    public void switchCamera() {
        mAgoraLiveObject.switchCamera();
    }

    public void changeFace(String faceName) {
        if(null != mAgoraLiveObject)
            mAgoraLiveObject.changeFace(faceName);
    }

    public void changeBeautiful(int value) {
        if(null != mAgoraLiveObject)
            mAgoraLiveObject.changeBeautiful(value);
    }

    public void changeDayan(int value) {
        if(null != mAgoraLiveObject)
            mAgoraLiveObject.changeDayan(value);
    }

    public void changeShouLian(int value, int type, int valueType) {
        if(null != mAgoraLiveObject)
            mAgoraLiveObject.changeShouLian(value, type, valueType);
    }

    public void changeFacePoint(AgoraLiveRecorderFaceU.FacePositionObject facePositionObject) {
        if(null != mAgoraLiveObject)
            mAgoraLiveObject.changeFacePoint(facePositionObject);
    }

    public void changeFilter(FilterUtil.FilterClass filterClass) {
        if(null != mAgoraLiveObject)
            mAgoraLiveObject.changeFilter(filterClass);
    }

    public void destroy() {
        if(null != mAgoraLiveObject)
            mAgoraLiveObject.destroy();
    }

    public void onFinish() {
        if(null != mAgoraLiveObject)
            mAgoraLiveObject.onFinish();
    }

    public SongStudioInterface getSongStudio() {
        return mAgoraLiveObject.getSongStudio();
    }

    public boolean isReleased() {
        return mAgoraLiveObject.isReleased();
    }

    public BaseAgoraLiveRecorder getRecorder() {
        return mAgoraLiveObject.getRecorder();
    }

    public void setMaxUser(int max_user) {
        mAgoraLiveObject.setMaxUser(max_user);
    }

    public void setAgoraInfo(AgoraInfo agoraInfo) {
        mAgoraLiveObject.setAgoraInfo(agoraInfo);
    }

    public void updateVideoSize(AgoraInfo agoraInfo) {
        mAgoraLiveObject.updateVideoSize(agoraInfo);
    }

    public void setInBackground(boolean isInBackground) {
        mAgoraLiveObject.setInBackground(isInBackground);
    }

    public boolean isInBackground() {
        return mAgoraLiveObject.isInBackground();
    }

    /**
     * Returns without changing anything if there is no live object or the studio is not available
     * yet.
     */
    public void setRecordOnOrOff(boolean recordOnOrOff, Activity activity) {
        if (null == mAgoraLiveObject)
            return;

        final SongStudioInterface liveSongStudio = getSongStudio();
        if (liveSongStudio == null) return;

        // channel 1 is the voice track
        if (recordOnOrOff) {
            // value[0] is the saved voice percentage. Dividing by 100.0 keeps the division in
            // floating point, so 80 becomes 0.8, whereas integer division 80 / 100 would give 0.
            Integer[] value = SharedPreferencesUtil.getToningSetting(activity, true);
            ULog.d("recorder", "set record: " + value[0]);
            liveSongStudio.setStudioVolume(1, (float) (value[0] / 100.0));

        } else {
            ULog.d("recorder", "set record off0");

            // Muting writes a zero gain instead of stopping the channel, so a later call with true
            // sets the saved level again.
            liveSongStudio.setStudioVolume(1, 0.0f);
        }
    }

    /**
     * Mirrors setRecordOnOrOff for channel 0 and reads the music percentage at index 1 instead of
     * the voice percentage.
     */
    public void setRecordSongOnOrOff(boolean recordOnOrOff, Activity activity) {
        final SongStudioInterface liveSongStudio = getSongStudio();
        if (liveSongStudio == null) return;

        // channel 0 is the accompaniment track
        if (recordOnOrOff) {
            Integer value[] = SharedPreferencesUtil.getToningSetting(activity, true);
            // The accompaniment gain comes from the saved music percentage (index 1), so 50
            // becomes 0.5.
            liveSongStudio.setStudioVolume(0, (float) (value[1] / 100.0));
        } else {
            // Sets the accompaniment channel to zero gain, leaving the voice channel as it was.
            liveSongStudio.setStudioVolume(0, 0.0f);
        }
    }
}
