/*
 * Drives the lyric display and playback timing for a song sung in a live room, and fills the
 * room's top bar with room number, title, gift count, online count and a top-user list. setSong or
 * changeSong measures the song's length with a MediaPlayer and loads lyrics: it reuses cached
 * lyricContent or downloads the text through mLyricListener, hands it to LyricManager and
 * registers mLyricView with LyricController. beginRecord then starts one of two 50 ms Handler
 * loops. One reads the position from the song studio for the karaoke view; the other estimates it
 * from a remote time plus wall-clock time for the one-line view. When LyricManager reports a
 * lyric, LyricChangeListener downloads the song's pitch data once per bzid, and the decoded result
 * goes to the fragment as UI message 1000. clean stops the loops, unregisters listeners and nulls
 * mContext so late network callbacks return early.
 */
package cn.symetix.gallavia.room.agora.controller;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.room.AaRoomState;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.event.SongEvent;
import cn.symetix.gallavia.room.event.HeadPhoneEvent;
import cn.symetix.gallavia.room.fullshow.FullLiveTopUserListController;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.FFMPEGWrapper;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.RoomIDSvgaImageView;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.BaseLyricView;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.OneLineLyricView;
import com.garretra.kshare.widget.RoomTongingPopupWindow;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.greenrobot.eventbus.EventBus;

public class AgoraLiveController {

    private static final String TAG = AgoraLiveController.class.getName();

    /**
     * Registered with LyricManager in initLyricData and removed in clean; remembers the last bzid
     * it handled so each song's pitch file is requested once, not on every lyric change.
     */
    public class LyricChangeListener implements OnLyricChangeListener {
        private String bzid;
        public void setBzid(String bzid) {
            this.bzid=bzid;
        }

        @Override
        public void onLyricChangge(Lyric lyric) {
            // Nothing is fetched for songs without pitch data; the log shows which of lyric or
            // song was missing.
            if (lyric == null || mSong == null || !mSong.hasPitch) {
                ULog.d(TAG, "lyric==null?:" + (lyric == null) + "  mSong==null?:"
                        + (mSong==null));
                return;
            }
            // TextUtils.equals is null-safe. If two notifications arrive for bzid "A", the first
            // stores "A" and starts the download, and the second returns here.
            if(TextUtils.equals(bzid,mSong.bzid)){
                ULog.d(TAG,"相同的bzid=="+bzid);
                return;
            }
            bzid=mSong.bzid;

            ULog.d(TAG, "bzid=" + mSong.bzid + " fcic==" + mSong.fcid
                    + "  user=" + mSong.userId + "  is_invite=" + mSong.is_invite +
                    "  isHeChang=" + mSong.isHasSong + "  是否有音调文件:" + mSong.hasPitch +
                    "--------" + mSong.pitchPath);

            try {
                // The async callbacks hold tmpSong, the result of clone(), not the mSong field, so
                // reassigning mSong in setSong, changeSong or resetLyricRender does not change
                // which song the pitch result is stored on.
                Song tmpSong= (Song) mSong.clone();
                // For invite songs the pitch download starts only after downloadScore's request
                // reports completion; other songs go straight to the pitch download. Any
                // exception, including a failed clone, abandons the fetch without notice.
                if(tmpSong.is_invite){
                    tmpSong.downloadScore();
                    tmpSong.setListener(new SimpleRequestListener(){
                        @Override
                        public void onRequestFinished(RequestObj obj) {
                            super.onRequestFinished(obj);
                            KShareUtil.runAsyncTask(tmpSong.pitchPath, new PitchListener(tmpSong),
                                    CommonUtil.getSongLyricPath(),true);
                        }
                    });
                }else {
                    KShareUtil.runAsyncTask(tmpSong.pitchPath, new PitchListener(tmpSong),
                            CommonUtil.getSongLyricPath(),true);
                }
            }catch (Exception e){

            }

        }
    }

    /**
     * Turns downloaded pitch bytes into text on the given song: mCrypt == 1 means ACDec decoding,
     * anything else is read as UTF-8. Null or empty payloads are dropped, so the fragment never
     * receives a song without pitchContent.
     */
    protected void onReqSongPitchSucc(byte[] payload, Song song) {
        if (song == null || payload == null || payload.length == 0) {
            return;
        }


        song.pitchContent = (song.mCrypt == 1) ? ACDec.decodeLyric(payload)
                : new String(payload, 0, payload.length, Charset.forName("UTF-8"));

        // Action 1000 with the song as payload reaches the fragment through its static
        // sendMessage.
        sendUiEvent(1000, song);
    }

    /**
     * Ties one pitch download to the song snapshot it was started for; failures are ignored, so a
     * failed download leaves pitchContent unchanged.
     */
    public class PitchListener extends OnKHttpRequestListener {
        private Song song;
        public PitchListener(Song song) {
            super();
            this.song = song;
        }

        @Override
        public void requestFinished(KHttpRequest req) {
            ULog.d(TAG, "mPitchListener.isCache:" + req.isCache());
            // mContext becomes null in clean(), so a response arriving after teardown, or while
            // the activity finishes, is discarded.
            if (mContext == null || mContext.isFinishing()) {
                return;
            }
            onReqSongPitchSucc(req.getResponseData(), song);
        }

        @Override
        public void requestFailed(KHttpRequest req) {

        }
    }

    /**
     * Tick period in ms for both position loops, about 20 lyric updates per second.
     */
    private static final long DELAY_TIME = 50;
    private static final long Default_DelayTime = 1500;

    /**
     * Playback source for position and duration; set by setSongStudio or onReJoinRoom and nulled
     * in clean.
     */
    private SongStudioInterface mSongStudio = null;
    /**
     * Song length in ms, from the MediaPlayer in initTotalTime or, while under 1000, from the song
     * studio in updateSchedule.
     */
    private long totalTime = 0;
    private Activity mContext;
    protected String lyricContent;
    private String mLyricUrl;
    private String eigenFilePath;
    /**
     * Counts failed lyric downloads; the first two failures retry and later ones fall back to the
     * net lyric URL.
     */
    private int mErrorNum = 0;
    private BaseLyricView mLyricView;
    /**
     * Stays Normal unless the constructor gets a non-null mode; changeSong acts only in Perform.
     */
    private LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;
    LiveRoomAgoraFragment fragment;

    public RoomTongingPopupWindow tongingPopupWindow;
    private Handler mHandler = new Handler();
    private long mHasTime = 0;
    /**
     * Loop for the karaoke view: it reposts itself every 50 ms until callbacks are removed, and
     * keeps ticking without updating while no song studio is set.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mSongStudio != null) {
                updateSchedule();
            }
            mHandler.postDelayed(this, DELAY_TIME);
        }
    };

    /**
     * Loop for the one-line view; it needs no song studio because updateSchedule2 estimates the
     * position from the clock.
     */
    private Runnable mUpdateTimeTask2 = new Runnable() {
        public void run() {
            updateSchedule2();
            mHandler.postDelayed(this, DELAY_TIME);
        }
    };

    private Song mEigenFile = null;
    private MediaPlayer mediaPlayer;
    private Song mSong;
    /**
     * One instance for the controller's lifetime, so removeListener in clean removes the same
     * object that initLyricData added.
     */
    private LyricChangeListener lyricChangeListener = new LyricChangeListener();

    /**
     * Wires the room-number tap only when the fragment's layout has room_no_container; a null mod
     * keeps the Normal default.
     */
    public AgoraLiveController(Activity context, LiveRoomAgoraFragment fragment, LiveSongStudio.SongStudioMod mod) {
        mContext = context;
        this.fragment = fragment;
        room_no_container = fragment.findViewById(R.id.room_no_container);
        if(room_no_container!=null){
            tv_room_no = room_no_container.findViewById(R.id.tv_room_no);
            iv_room_no=room_no_container.findViewById(R.id.iv_room_no);
            // Reads the room when tapped rather than at construction, so the copied number matches
            // the current room; nothing happens after clean or without a room.
            fragment.findViewById(R.id.room_no_click).setOnClickListener(v->{
                if (mContext == null) {
                    return;
                }
                Room room = LiveRoomShareObject.getInstance().getRoom();
                if (room == null) {
                    return;
                }
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(room.getLiangNoOrRoomNo());
                Toast.makeText(mContext, mContext.getString(R.string.copy_tip2), Toast.LENGTH_SHORT).show();
            });
        }

        if (mod != null) {
            mMod = mod;
        }

    }

    public Song getSong() {
        return this.mSong;
    }

    public void setLyricView(KalaOKLyricView lyricView) {
        mLyricView = lyricView;
    }

    public void setLyricView(OneLineLyricView lyricView) {
        mLyricView = lyricView;
    }

    /**
     * Builds a new tuning popup around the given studio and the current mLyricView, so
     * setLyricView should come first. Only a SongStudio instance gets the current song with the
     * true flag; other studios get null and false.
     */
    public void setSongStudio(SongStudioInterface songstudio, boolean Isanchor) {

        mSongStudio = songstudio;
        if (mContext != null && mSongStudio != null) {
            tongingPopupWindow = new RoomTongingPopupWindow(mContext, mSongStudio, mLyricView, Isanchor);
            tongingPopupWindow.setNoteValueRlVisiable(View.GONE);
            tongingPopupWindow.setICallBack(new TongingPopupWindow.ICallBack() {
                @Override
                public void onOriginalValue(boolean isOriginal) {

                }

                @Override
                public void onNoteState(boolean toNext) {

                }

                @Override
                public void onRenShengValue(String value) {

                }

                // Of the popup's callbacks only the accompaniment value is acted on, and it is
                // forwarded to the fragment.
                @Override
                public void onBanZhouValue(int value) {
                    if (fragment != null)
                        fragment.onBanZhouValue(value);
                }
            });

            if (mSongStudio instanceof SongStudio) {
                tongingPopupWindow.setSong(mSong, true);
            } else {
                tongingPopupWindow.setSong(null, false);
            }
            tongingPopupWindow.isLyricViewUp = false;
        }

    }


    /**
     * Hands the new song to the tuning popup and then asks it to try enabling the original vocal;
     * nothing happens before setSongStudio has created the popup.
     */
    public void onSingReadyAck(Song song) {
        if (tongingPopupWindow != null) {
            tongingPopupWindow.changeSong(song);
            tongingPopupWindow.initTryOpenOriginal();//尝试打开原唱
        }
    }


    /**
     * Picks the loop by lyric view type. removeCallbacks before each post keeps repeated calls
     * from stacking two copies of the same loop.
     */
    public void beginRecord() {
        if (mLyricView instanceof KalaOKLyricView) {
            ((KalaOKLyricView) mLyricView).play();
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);
        }

        if (mLyricView instanceof OneLineLyricView) {
            // Zero point for updateSchedule2's elapsed-time estimate.
            beginTime = System.currentTimeMillis();
            ((OneLineLyricView) mLyricView).play();
            mHandler.removeCallbacks(mUpdateTimeTask2);
            mHandler.postDelayed(mUpdateTimeTask2, DELAY_TIME);
        }
        if (tongingPopupWindow != null) {
            // Effect settings in the popup are reset each time singing starts.
            tongingPopupWindow.resetEffectParam();
        }
    }

    public void showTuningWindow() {
        ULog.out(TAG," tongingPopupWindow is null? "+(tongingPopupWindow == null));
        if (tongingPopupWindow != null) {
            tongingPopupWindow.showOrDismissAudioProcess();
        }
    }

    public int getPopupWindowHeight() {
        if (tongingPopupWindow != null)
            return tongingPopupWindow.getPopupWindowHeight();
        else
            return 0;
    }
    /**
     * Teardown order: dismiss the popup, unregister the lyric render, drop every pending Handler
     * task (both loops), destroy the top-user list, unregister the lyric listener, then null the
     * studio and context so in-flight callbacks bail out.
     */
    public void clean() {
        if (tongingPopupWindow != null) {
            tongingPopupWindow.dismissAudioProcess();
        }
        tongingPopupWindow = null;
        if (mLyricView != null) {
            ULog.d(TAG, "removeRender:" + (mLyricView == null));
            LyricController.getInstance().removeRender(mLyricView);
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mTopUserListController != null) {
            mTopUserListController.onDestory();
        }
        LyricManager.getInstance().removeListener(lyricChangeListener);
        mSongStudio = null;
        mContext = null;
    }


    private int remoteUpdateTime = 0;

    /**
     * Estimated position = remote position + time since beginTime. For example, remoteUpdateTime
     * 30000 and beginTime 2000 ms ago gives 32000 ms. Lyrics are not advanced while the room
     * activity is paused.
     */
    private void updateSchedule2() {
        long currentTime = System.currentTimeMillis();
        long updateTime = remoteUpdateTime + (currentTime - beginTime);

        ILiveRoomActivity activity = LiveRoomShareObject.getRoomRef();
        if (activity != null && !activity.isPaused()) {
            LyricController.getInstance().updateByTime(updateTime,false);
        }
    }

    /**
     * Pushes the studio's playback position to LyricController and posts SongEvent 5 with the
     * remaining time. It relies on mUpdateTimeTask's null check for mSongStudio.
     */
    private void updateSchedule() {
        // Durations under one second are treated as not known yet and re-read from the studio on
        // each tick.
        if (totalTime < 1000) {
            totalTime = getDuration();
        }
        long currentTime = getCurrentPlaybackTime();
        ILiveRoomActivity activity = LiveRoomShareObject.getRoomRef();
        if (activity != null && !activity.isPaused()) {
            // The second argument is the negation of the studio's isRT().
            LyricController.getInstance().updateByTime(currentTime, !mSongStudio.isRT());
        }

        long updateTime = totalTime - currentTime;
        // Clamps the remaining time at zero: total 240000 with position 250000 gives 0, not
        // -10000.
        if (updateTime < 0) {
            updateTime = 0;
        }
        EventBus.getDefault().post(new SongEvent(5, updateTime));
    }

    /**
     * Both getters return 0 without a studio, so updateSchedule then reports a zero position.
     */
    private long getDuration() {
        if (mSongStudio != null)
            return mSongStudio.getDuration();
        return 0;
    }

    private long getCurrentPlaybackTime() {
        if (mSongStudio != null) {
            return mSongStudio.getCurrentPlaybackTime();
        }
        return 0;
    }

    public String getBzid() {
        if (mSong != null)
            return mSong.bzid;
        return null;
    }

    /**
     * Only in Perform mode and with a non-null song: reloads duration and lyrics, slides the lyric
     * view in and starts the update loop. mLyricView must already be set, since it is dereferenced
     * here.
     */
    public void changeSong(Song song) {
        if (mMod != LiveSongStudio.SongStudioMod.Perform || song == null) {
            return;
        }
        mSong = song;
        lyricContent = "";
        initTask();
        initTotalTime();
        mLyricView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom));
        mLyricView.setVisibility(View.VISIBLE);
        beginRecord();
    }

    /**
     * Unlike changeSong, this works in any mode, accepts null (initTask then substitutes a
     * placeholder song) and does not start the update loops.
     */
    public void setSong(Song song) {
        mSong = song;
        lyricContent = "";
        initTotalTime();
        initTask();
    }

    /**
     * A song without fileURL leaves totalTime and any existing player untouched; a null song
     * resets totalTime to 0.
     */
    private void initTotalTime() {
        if (mSong != null && mSong.fileURL == null) {
            return;
        }
        releaseMediaPlayer();
        if (mSong == null) {
            totalTime = 0;
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mSong.fileURL);
            // prepare() is the synchronous MediaPlayer call and runs on the caller's thread; any
            // exception from setup releases the player and resets totalTime to 0.
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            releaseMediaPlayer();
            totalTime = 0;
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseMediaPlayer();
            totalTime = 0;
            return;
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaPlayer();
            totalTime = 0;
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // When this listener fires, it stores the length in ms and releases the player so
                // it does not stay open.
                totalTime = mp.getDuration();
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayer = null;
            }
        });
    }

    /**
     * Release errors are swallowed, and nulling the field makes a second call a no-op.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    /**
     * Clears the lyric view's error text, makes sure mSong is non-null, takes the lyric URL and
     * local eigen path from it, then loads lyrics.
     */
    private void initTask() {
        if (mLyricView != null) {
            mLyricView.setError("");
            mLyricView.postInvalidate();
        }
        if (mSong == null) {
            // Placeholder song with FFMPEGWrapper's empty sound and no lyric or eigen path, so the
            // later lyric request takes the empty-lyric branch.
            mSong = new Song();
            mSong.fileURL = FFMPEGWrapper.getEmptySound();
            mSong.lyric_path = "";
            mLyricUrl = "";
            eigenFilePath = null;
        } else {
            mLyricUrl = mSong.lyric_path;
            eigenFilePath = mSong.getLocalEigenFilePath();
        }
        initLyricData();
    }

    /**
     * Builds mEigenFile only once; later calls keep the ids copied from the first song.
     */
    private void initEigenFile(Song mSong2) {
        if (mEigenFile == null) {
            mEigenFile = new Song();
            mEigenFile.uid = mSong2.uid;
            mEigenFile.userId = mSong2.userId;
            mEigenFile.fcid = mSong2.fcid;
        }
    }

    private void initNetLyric(String Lyric) {
    }

    /**
     * Does nothing without a room activity, not even register the lyric listener. While paused,
     * LyricManager is left untouched, but render binding or the download still go ahead.
     */
    private void initLyricData() {
        ILiveRoomActivity activity = LiveRoomShareObject.getRoomRef();
        if (activity == null) {
            return;
        }
        LyricManager.getInstance().addListener(lyricChangeListener);
        if (!TextUtils.isEmpty(lyricContent)) {
            if (!activity.isPaused()) {
                LyricManager.getInstance().setCurrentLyric(lyricContent, eigenFilePath);
            }
            // Cached text from an earlier download is reused, so no request is made.
            bindLyricRender();
        } else {
            if (!activity.isPaused()) {
                LyricManager.getInstance().setCurrentLyric("", "");
            }
            getLyricByApi(mLyricUrl);
        }

    }

    /**
     * Feeds the current lyric to LyricController before adding the view as a render, then rewinds
     * display to time 0 unless paused.
     */
    private void bindLyricRender() {
        if (mLyricView == null) {
            return;
        }
        ILiveRoomActivity activity = LiveRoomShareObject.getRoomRef();

        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());

        LyricController.getInstance().addRender(mLyricView);
        mLyricView.postInvalidate();
        if (!activity.isPaused()) {
            LyricController.getInstance().updateByTime(0);
        }
    }

    /**
     * Null or empty URLs show an empty lyric and send no request; "".equals(url) is safe even when
     * url is null.
     */
    private void getLyricByApi(String url) {
        if ("".equals(url) || url == null) {
            updateEmptyLyric();
        } else {
            KShareUtil.runAsyncTask(url, mLyricListener, CommonUtil.getSongLyricPath());
        }
    }

    /**
     * One-line views have their own empty state; other lyric views only get their error text
     * cleared and a redraw.
     */
    public void updateEmptyLyric() {
        if (mLyricView != null) {
            if (mLyricView instanceof OneLineLyricView) {
                ((OneLineLyricView) mLyricView).setEmptyLyric();
            } else {
                mLyricView.setError("");
                mLyricView.postInvalidate();
            }
        }

    }

    private void setError(String errorInfo) {
        if (mLyricView != null) {
            mLyricView.setError(errorInfo);
            mLyricView.postInvalidate();
        }
    }

    private void getLyricNet(String url) {
        if ("".equals(url) || url == null) {
        } else {
            KShareUtil.runAsyncTask(url, mNetLyricListener, CommonUtil.getSongLyricPath());
        }
    }

    /**
     * Decodes the downloaded lyric (ACDec when the song is encoded, UTF-8 otherwise) and caches it
     * in lyricContent so initLyricData and resumeAudio can reuse it without another request.
     */
    private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {

        @Override
        public void requestFinished(KHttpRequest req) {
            if (mSong == null) {
                return;
            }
            byte[] data = req.getResponseData();
            try {
                if (mSong.isEncode()) {
                    lyricContent = ACDec.decodeLyric(data);
                } else {
                    lyricContent = new String(data, 0, data.length, "UTF-8");
                }
                ILiveRoomActivity activity = LiveRoomShareObject.getRoomRef();
                if(activity == null) {
                    return;
                }
                boolean isSucess = true;
                // While paused, isSucess stays true and the render is bound without pushing the
                // text to LyricManager; resumeAudio applies it later.
                if (!activity.isPaused()) {
                    isSucess = LyricManager.getInstance().setCurrentLyric(lyricContent, eigenFilePath);
                }
                if (isSucess) {
                    setError("");
                    bindLyricRender();
                } else {
                    setError("");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Failures 1 and 2 rerun initTask, which requests the same URL again because lyricContent
        // is still empty. From the third failure on, the song's getNetLyrc URL is requested
        // instead.
        @Override
        public void requestFailed(KHttpRequest req) {
            mErrorNum++;
            if (mErrorNum < 3) {
                initTask();
            } else {
                if (req.getErrno() == 404) {
                    setError("");
                } else {
                    setError("");
                }
                if (mSong != null)
                    getLyricNet(mSong.getNetLyrc());
            }
        }
    };

    /**
     * Reads the fallback lyric as UTF-8 and passes non-empty text to initNetLyric.
     */
    private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {

        @Override
        public void requestFinished(KHttpRequest req) {
            byte[] data = req.getResponseData();
            try {
                String Lyric = new String(data, 0, data.length, "UTF-8");
                if (!TextUtils.isEmpty(Lyric)) {
                    initNetLyric(Lyric);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Shows an empty lyric, pauses a one-line view, unregisters the render, stops both loops and
     * clears mSong; lyricContent stays until the next setSong or changeSong.
     */
    public void resetLyricRender() {

        if (mLyricView != null) {
            updateEmptyLyric();
            if (mLyricView instanceof OneLineLyricView) {
                ((OneLineLyricView) mLyricView).pause();
            }

            LyricController.getInstance().removeRender(mLyricView);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mSong = null;

    }

    public void onSongEnd() {
        // Replaces the remembered bzid so the next lyric change is compared against this new
        // value, not the finished song's id.
        lyricChangeListener.setBzid("");
    }

    /**
     * Applies the cached lyric text that initLyricData and mLyricListener skip while the room is
     * paused; the eigen path is passed as null here.
     */
    public void resumeAudio() {
        if (mLyricView != null && !TextUtils.isEmpty(lyricContent)) {
            LyricManager.getInstance().setCurrentLyric(lyricContent, null);
        }
    }

    /**
     * Rebases the one-line estimate: after setUpdateTime(45000), a tick 100 ms later shows 45100
     * ms.
     */
    public void setUpdateTime(int updatetime) {
        this.remoteUpdateTime = updatetime;
        beginTime = System.currentTimeMillis();
    }

    public boolean isPopupWindowShowing() {
        if (tongingPopupWindow != null) {
            return tongingPopupWindow.isShowing();

        }
        return false;
    }

    public void dismissPopupWindow() {
        if (tongingPopupWindow != null) {
            tongingPopupWindow.dismissPopupWindow();
        }
    }

    /**
     * Message.obtain takes a message from Android's pool; what carries the action code and obj
     * carries the payload.
     */
    public void sendUiEvent(int action, Object data) {
        Message msg = Message.obtain();
        msg.what = action;
        msg.obj = data;
        LiveRoomAgoraFragment.sendMessage(msg);
    }

    /**
     * Rebuilds the tuning popup around the studio kept in the room state; if the state has no live
     * object controller, nothing changes.
     */
    public void onReJoinRoom(AaRoomState state, boolean isAnchor) {
        AgoraLiveObjectController mLiveObjectController = state.getAgoraLiveObjectController();
        if (mLiveObjectController != null) {
            setSongStudio(mLiveObjectController.getSongStudio(), isAnchor);

        }
    }

    public void setAttationRelationShip(Room room) {
    }

    /**
     * Calls run directly with an empty relationship when there is no user or the account is
     * anonymous. Otherwise it calls run once the relationship request finishes or fails, and skips
     * it if clean has nulled mContext by then.
     */
    private void runAfterFollowInfo(final User other, final Run run) {
        if (run == null) {
            return;
        }

        final UserRelationship relation = new UserRelationship();
        if(other != null && !Session.getCurrentAccount().isAnonymous()) {
            relation.getRelationShipWithMe(other.mUid);
            relation.setListener(new SimpleRequestListener(){

                @Override
                public void onRequestFinished(RequestObj req) {
                    if (mContext == null) {
                        return;
                    }

                    run.run(relation);
                }

                @Override
                public void onRequestFailed(RequestObj req) {
                    if (mContext == null) {
                        return;
                    }
                    run.run(relation);
                }

            });
        } else {
            run.run(relation);
        }
    }

    private boolean isMe(User user) {
        // Compares ids case-insensitively against the logged-in account.
        return user != null && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
    }

    private FullLiveTopUserListController mTopUserListController;

    /**
     * Stores the message's gift total on the shared room and shows it in the title field.
     */
    public void onGiftMessage(GiftMessage msg) {
        ILiveRoomActivity activity = LiveRoomShareObject.getRoomRef();
        Room room = activity.getRoom();
        if (room == null) {
            return;
        }
        room.today_gift = msg.today_gift;
        tv_room_title.setText(RoomUtils.getDisplayNumber(room.today_gift));
    }

    private View agoraTopUserLayoutView;
    ViewGroup fullLiveViewLayout;
    ImageView iv_room_face;
    ViewGroup room_info;
    View roomCloseView;
    TextView roomPeopleNum;
    TextView tv_room_name;
    TextView tv_room_title;
    View iv_room_icon;
    public View room_no_container;
    TextView tv_room_no;
    RoomIDSvgaImageView iv_room_no;
    /**
     * Inflates the top bar only on the first call and returns the same view afterwards. The
     * top-user controller created here makes refreshTopUserList, userlistStartLoop and
     * enterRoomUpdataUserList do work, and clean destroys it.
     */
    public View getView() {
        if (agoraTopUserLayoutView != null) {
            return agoraTopUserLayoutView;
        }
        agoraTopUserLayoutView = ViewGroup.inflate(mContext, R.layout.layout_agora_top_user, null);
        ButterKnife.bind(this, agoraTopUserLayoutView);
        // The list is built with the room held by LiveRoomShareObject when the view is first
        // inflated.
        mTopUserListController = new FullLiveTopUserListController(mContext, agoraTopUserLayoutView.findViewById(R.id.full_live_one_layout), LiveRoomShareObject.getInstance().getRoom());
        mTopUserListController.setSpecialUserView((PendantView) agoraTopUserLayoutView.findViewById(R.id.pv));
        mTopUserListController.refreshUserList();
        return agoraTopUserLayoutView;
    }

    private long beginTime;
    /**
     * Hides the info block when there is no room or owner; otherwise wires the tap to the
     * room-info screen and fills number, title, name and avatar.
     */
    public void showRoomInfo(final Room room) {

        if (room_info == null)
            return;
        if (room == null || room.owner == null) {
            room_info.setVisibility(View.GONE);
        } else {
            room_info.setOnClickListener(view -> {
                // Reads the room at tap time, so the screen opened matches the current shared
                // room, not the room passed in.
                Room r = LiveRoomShareObject.getInstance().getRoom();
                if (r == null) {
                    return;
                }
                LiveRoomShareObject.enterRoomInfo(r, fragment.getActivity());
            });
            if(room_no_container!=null){
                if(room.room_id!=null){
                    iv_room_no.setVisibility(View.VISIBLE);
                    iv_room_no.show(room.room_id.getSvgaMessage());
                    tv_room_no.setText(room.room_id.txt_text);
                    tv_room_no.setTextColor(room.room_id.txt_color);
                    tv_room_no.setTextSize(room.room_id.txt_size);
                    try {
                        // The room-number view is resized only when both SVGA dimensions are
                        // non-zero; any exception keeps the layout's default size.
                        Pair<Integer,Integer> svga_size=room.room_id.getSvgaMessage().getSize2();
                        int width = svga_size.first;
                        int height = svga_size.second;
                        if(width!=0&&height!=0){
                            ViewGroup.LayoutParams params= iv_room_no.getLayoutParams();
                            params.width=width;
                            params.height=height;
                            iv_room_no.setLayoutParams(params);
                        }
                    } catch (Exception e) {
                    }

                }else{
                    // Rooms without room_id hide the animation and clear the number text.
                    iv_room_no.setVisibility(View.GONE);
                    tv_room_no.setText(null);
                }
            }
            if (room_info.getVisibility() != View.VISIBLE) {
                room_info.setVisibility(View.VISIBLE);
            }
            tv_room_title.setText(RoomUtils.getDisplayNumber(room.today_gift));
            tv_room_name.setText(room.name);
            GlideApp.with(mContext).load(room.pic_small).placeholder(R.drawable.default_my_icon_fang).into(iv_room_face);
        }
    }
    /**
     * Shows onlineusers formatted by UIUtils.numberChange2, and "0" when no room is given.
     */
    public void setRoomUserNum(Room room) {
        ULog.d(TAG, "showRoomInfo: " + room);
        if (roomPeopleNum == null) {
            return;
        }
        if (room != null) {
            roomPeopleNum.setText(UIUtils.numberChange2(room.onlineusers));
        } else {
            roomPeopleNum.setText("0");
        }
    }
    /**
     * Uses INVISIBLE rather than GONE, so the hidden views keep their space and the layout does
     * not shift while typing.
     */
    public void whenKeyboardUp() {
        if (fullLiveViewLayout != null)
            fullLiveViewLayout.setVisibility(View.INVISIBLE);
        if (roomCloseView != null) {
            roomCloseView.setVisibility(View.INVISIBLE);
        }
        if (room_no_container != null) {
            room_no_container.setVisibility(View.INVISIBLE);
        }
    }
    public void whenKeyboardDown() {
        // When LiveRoomManager.get().isZhuYe() is true, the views hidden by whenKeyboardUp stay
        // hidden.
        if (LiveRoomManager.get().isZhuYe()) return;

        if (fullLiveViewLayout != null)
            fullLiveViewLayout.setVisibility(View.VISIBLE);
        if (roomCloseView != null) {
            roomCloseView.setVisibility(View.VISIBLE);
        }
        if (room_no_container != null) {
            room_no_container.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Each headphone event makes the tuning popup reinitialise its echo setting.
     */
    public void onReceiveHeadPhoneEvent(HeadPhoneEvent event){
        if(tongingPopupWindow!=null){
            tongingPopupWindow.initEcho();
        }
    }
    /**
     * 点击监听
     *
     * @param exitListener
     */
    public void setExitLisener(RxViewUtils.OnClickListener exitListener) {
        RxViewUtils.throttleClick(roomCloseView, exitListener);
    }

    public void setShowUserListLinstener(RxViewUtils.OnClickListener listener) {
        RxViewUtils.throttleClick(roomPeopleNum, listener);
    }

    public void hideDownMicText(User user, Room room) {
    }

    public void showDownMicText(User user, Room room, RxViewUtils.OnClickListener downMicOnClickListener) {
    }
    public void refreshTopUserList() {
        if (mTopUserListController != null) mTopUserListController.refreshUserList();
    }

    public void userlistStartLoop() {
        if (mTopUserListController != null) mTopUserListController.startLoop();
    }

    public void enterRoomUpdataUserList(SimpleMessage msg) {
        if (mTopUserListController != null) {
            mTopUserListController.enterRoomUpdataUserList(msg);
        }
    }

    /**
     * Callback for runAfterFollowInfo, which gets the relationship whether or not its request
     * succeeded.
     */
    interface Run {
        void run(UserRelationship other);
    }
}
