/*
 * Owns one live recorder and moves it through a small state machine. initObject stores video size,
 * mode, song, user and quality, then builds a recorder; initSurfaceView attaches the preview;
 * start records; stop, destroy or downMic release the recorder. VideoUtils.isUseNewFaceU picks the
 * recorder class, and the beauty, face-point and background calls act only on
 * AgoraLiveRecorderFaceU. Most calls do nothing once the recorder is released, but initSurfaceView
 * rebuilds one. SongStudio status changes are mirrored into LiveRoomShareObject.
 */
package cn.symetix.gallavia.room.agora.controller;

import android.app.Activity;
import android.view.SurfaceView;

import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;
import cn.symetix.gallavia.room.agora.data.AgoraLiveRecorderFaceU;
import cn.symetix.gallavia.room.agora.data.AgoraLiveRecorderFilter;
import cn.symetix.gallavia.room.agora.data.BaseAgoraLiveRecorder;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.BaseLiveRecorder;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.utils.VideoUtils;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;

public class AgoraLiveObject {
    /**
     * The state is UnInit until the first init, Inited once a recorder is built, Running after
     * start and Stop after stop or destroy; only Inited lets upMic record.
     */
    enum LiveObjectStat {
        Stop, Running, Inited, UnInit;
    }

    /**
     * mMaxUser and mAgoraInfo reach the recorder only inside initRecorderSurfaceView, so set them
     * before initSurfaceView; later changes stay in these fields until the next surface setup.
     */
    private int mMaxUser;
    private BaseAgoraLiveRecorder mRecorder = null;
    private LiveSongStudio.SongStudioMod mMod;
    private Song mSong = null;
    private User mUser = null;
    private LiveObjectStat mStat;

    private Activity mContext;
    /**
     * Default quality; initObject keeps the last non-null quality when given null, not this
     * default.
     */
    private BaseLiveRecorder.LiveOutQuality mQuality = BaseAgoraLiveRecorder.HIGHR_LOWQ;
    private VideoSize mVSize;
    private SurfaceView mSurfaceView;

    private AgoraInfo mAgoraInfo;

    public AgoraLiveObject(Activity context) {
        mContext = context;
        mStat = LiveObjectStat.UnInit;
    }

    public void initObject(VideoSize videoSize, LiveSongStudio.SongStudioMod mod, Song config, User user, BaseLiveRecorder.LiveOutQuality quality) {
        // stop first cleans and drops any earlier recorder together with its listeners, so a
        // repeated initObject replaces the old recorder.
        stop();

        mVSize = videoSize;
        mMod = mod;
        mSong = config;
        mUser = user;
        if (quality != null) mQuality = quality;

        init();
    }

    public void initSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
        initRecorderSurfaceView(surfaceView);
    }

    public void initSurfaceView(SurfaceView surfaceView, int peerUid) {
        mSurfaceView = surfaceView;
        initRecorderSurfaceView(surfaceView, peerUid);
    }

    private void init() {
        initRecorder(true);
        mStat = LiveObjectStat.Inited;
    }

    /**
     * Public, and it does not change mStat. The listener is registered only after creation because
     * setStatusChangedListener reaches SongStudio through mRecorder.
     */
    public void initRecorder(boolean isInitSongStudio) {
        if (VideoUtils.isUseNewFaceU()) {
            mRecorder = new AgoraLiveRecorderFaceU(mContext, mSong, mMod, isInitSongStudio, mVSize, mQuality);
        } else {
            mRecorder = new AgoraLiveRecorderFilter(mContext, mSong, mMod, isInitSongStudio, mVSize, mQuality);
        }
        mRecorder.startRecord();

        setStatusChangedListener();
    }

    private void initRecorderSurfaceView(SurfaceView surfaceView) {
        // A recorder released by stop or downMic is rebuilt here, which also sets mStat to Inited.
        if (mRecorder == null) init();
        mRecorder.setMaxUser(mMaxUser);
        mRecorder.setAgoraInfo(mAgoraInfo);
        // The cast relies on isUseNewFaceU returning the same value it did when initRecorder chose
        // the recorder class.
        if (VideoUtils.isUseNewFaceU()) {
            ((AgoraLiveRecorderFaceU) mRecorder).initSurfaceView(surfaceView);
        } else {
            ((AgoraLiveRecorderFilter) mRecorder).initSurfaceView(surfaceView);
        }
    }

    private void initRecorderSurfaceView(SurfaceView surfaceView, int peerUid) {
        if (mRecorder == null) init();
        mRecorder.setMaxUser(mMaxUser);
        mRecorder.setAgoraInfo(mAgoraInfo);
        if (VideoUtils.isUseNewFaceU()) {
            ((AgoraLiveRecorderFaceU) mRecorder).initSurfaceView(surfaceView, peerUid);
        } else {
            ((AgoraLiveRecorderFilter) mRecorder).initSurfaceView(surfaceView, peerUid);
        }
    }

    public void start() {
        // upMic records only from Inited, so a second start, or a start after stop, sets Running
        // without recording.
        upMic();
        mStat = LiveObjectStat.Running;
    }

    /**
     * The song is always stored, so a recorder built later uses it; a live recorder is switched
     * only while Running.
     */
    public void changeBanzou(Song config) {
        mSong = config;
        if (mStat == LiveObjectStat.Running && mRecorder != null) {
            mRecorder.changeSong(mSong);
        }
    }

    public void stop() {
        downMic();
        mStat = LiveObjectStat.Stop;
    }

    public void stopVideo() {
        if (mRecorder != null && mRecorder instanceof AgoraLiveRecorderFaceU) {
            ((AgoraLiveRecorderFaceU) mRecorder).stopVideo();
        }
    }

    public void destroy() {
        downMic();
        mStat = LiveObjectStat.Stop;
        mContext = null;
    }

    public void upMic() {
        Logger.t("SongStudio").d("start up mic");
        if (mStat != LiveObjectStat.Inited) return;
        if (mRecorder != null)
            mRecorder.record();
    }

    public void downMic() {
        Logger.t("SongStudio").d("start down mic");
        if (mRecorder != null) {
            // The earlier callbacks are detached before clean runs.
            mRecorder.setOnSongEndListener(null);
            mRecorder.setOnFinishListener(null);
            mRecorder.setOnInterruptListener(null);
            // getSongStudio reads mRecorder, so this must run before mRecorder is nulled below.
            if (getSongStudio() instanceof SongStudio) {
                ((SongStudio) getSongStudio()).setStatusChangeListener(null);
            }
            mRecorder.clean();
        }
        // From here isReleased is true, and the change and query methods do nothing or return null
        // or false until a recorder is built again.
        mRecorder = null;
    }

    /**
     * Keeps the recorder and drops only the activity reference; destroy is the call that also
     * releases the recorder.
     */
    public void onFinish() {
        if (mRecorder != null) {
            mRecorder.onFinish();
        }
        mContext = null;
    }

    public void switchCamera() {
        // Does nothing once the recorder has been released.
        if (mRecorder != null) mRecorder.switchCamera();
    }

    public void changeFace(String filterName) {
        if (mRecorder != null && mRecorder.isSupportFace()) {
            mRecorder.changFace(filterName);
        }
    }

    public void changeBeautiful(int index) {
        if (mRecorder != null && mRecorder instanceof AgoraLiveRecorderFaceU) {
            ((AgoraLiveRecorderFaceU) mRecorder).ChangeBeautiful(index);
        }
    }

    public void changeDayan(int index) {
        if (mRecorder != null && mRecorder instanceof AgoraLiveRecorderFaceU) {
            ((AgoraLiveRecorderFaceU) mRecorder).ChangeDayan(index);
        }
    }

    public void changeShouLian(int index1, int index2, int index3) {
        if (mRecorder != null && mRecorder instanceof AgoraLiveRecorderFaceU) {
            ((AgoraLiveRecorderFaceU) mRecorder).ChangeShouLian(index1, index2, index3);
        }
    }

    public void changeFacePoint(AgoraLiveRecorderFaceU.FacePositionObject obj) {
        if (mRecorder != null && mRecorder instanceof AgoraLiveRecorderFaceU) {
            ((AgoraLiveRecorderFaceU) mRecorder).ChangeFacePoint(obj);
        }
    }

    public void changeFilter(FilterUtil.FilterClass filter) {
        if (mRecorder != null && mRecorder.isSupportFilter()) {
            mRecorder.changeFilter(filter);
        }
    }

    public BaseAgoraLiveRecorder getRecorder() {
        return mRecorder;
    }

    public SongStudioInterface getSongStudio() {
        if (mRecorder != null)
            return mRecorder.getSongStudio();
        else
            return null;
    }

    public boolean isReleased() {
        return mRecorder == null;
    }

    public void setMaxUser(int maxMicNum) {
        mMaxUser = maxMicNum;
    }

    public void setAgoraInfo(AgoraInfo agoraInfo) {
        mAgoraInfo = agoraInfo;
    }

    public void updateVideoSize(AgoraInfo agoraInfo) {
        if (mRecorder != null) mRecorder.updateVideoSize(agoraInfo);
    }

    public void setInBackground(boolean manual) {
        if (mRecorder != null && mRecorder instanceof AgoraLiveRecorderFaceU) {
            ((AgoraLiveRecorderFaceU) mRecorder).setInBackground(manual);
        }
    }

    public boolean isInBackground() {
        if (mRecorder != null && mRecorder instanceof AgoraLiveRecorderFaceU) {
            return ((AgoraLiveRecorderFaceU) mRecorder).isInBackground();
        }
        // False both for the filter recorder and for a released one.
        return false;
    }

    private void setStatusChangedListener() {
        // Each check calls getSongStudio again, going through mRecorder each time.
        if (getSongStudio() == null) return;
        if (getSongStudio() instanceof SongStudio) {
            ((SongStudio) getSongStudio()).setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
                @Override
                public int onStatusChanged(int status) {
                    // Only status codes 3 and 5 update the shared destroyed flag, and every status
                    // returns 0.
                    switch (status) {
                        case 3:
                            // 启动
                            Logger.t("SongStudio").d("SongStudio start");
                            LiveRoomShareObject.getInstance().setSongStudioDestroyed(false);
                            break;
                        case 5:
                            // 销毁
                            Logger.t("SongStudio").d("SongStudio destroyed");
                            LiveRoomShareObject.getInstance().setSongStudioDestroyed(true);
                            break;
                        default:
                            break;
                    }
                    return 0;
                }
            });
        } else if (getSongStudio() instanceof LiveSongStudio) {

        }
    }

    public boolean isRunning() {
        // True after start even when upMic skipped recording, since start sets Running
        // unconditionally.
        return mStat == LiveObjectStat.Running;
    }

    public void bindView(Activity context) {
        mContext = context;
        if (mRecorder != null) mRecorder.setActivity(context);
    }

    public void unBindView() {
        mContext = null;
        // onFinish tells the recorder it has finished and nulls mContext, then the recorder's
        // activity is cleared; bindView sets both again.
        this.onFinish();
        if (mRecorder != null) mRecorder.setActivity(null);
    }
}
