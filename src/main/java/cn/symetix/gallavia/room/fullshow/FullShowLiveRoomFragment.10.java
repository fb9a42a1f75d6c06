package cn.symetix.gallavia.room.fullshow;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SimpleMessage.SimpleType;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.DefaultPlayerListener;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveControllerType;
import cn.symetix.gallavia.room.test.LiveGiftView;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObject.LiveObjectType;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.FloatEnterRoomAnimView;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio.SongStudioMod;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.Timer;
import java.util.TimerTask;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener,
        MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

    protected View room_clear_screen_btn;
    protected boolean mClearScreen;

    protected View room_mic_layout;

    public LiveObjectController mLiveObjectController;
    public FullLiveController mController;
    protected View right_float_container;
    View gift_wish_container;
    protected View room_live_gift_message_layout;
    protected View view_full_vehicle;

    private ViewGroup mLiveGiftLayout; // 礼物
    private ViewGroup mVehicleLayout; // 座驾

    private FloatEnterRoomAnimView floatEnterRoomAnimView;
    protected FlyMessageViewContainer flyMessageViewContainer;

    private RedBagViewContainer redBagViewContainer;

    protected Rtmp.RtmpUrls mRightAudRtmpUrl;

    protected View room_message_layout;

    private LiveGiftView mGiftView;
    protected LiveCenterGiftView mCenterGiftView;

    private Runnable run;

    // heartbeat timer
    protected Timer timer;

    protected boolean isFirstPlayer = false;

    private void doClearScreen() {
        // Pending animations and messages are dropped when clearing, so they don't play on a
        // hidden screen.
        if (mClearScreen) {
            if (mCenterGiftView != null) {
                mCenterGiftView.clear();
            }

            if (mGiftView != null) {
                mGiftView.clear();
            }

            if (flyMessageViewContainer != null) {
                flyMessageViewContainer.onDestroy();
            }

            if (floatEnterRoomAnimView != null) {
                floatEnterRoomAnimView.clear();
            }
        }

        // The restore button is only shown while the screen is cleared.
        room_clear_screen_btn.setVisibility(mClearScreen ? View.VISIBLE : View.GONE);

        final View[] views = { right_float_container, room_live_gift_message_layout, mVehicleLayout,
                redBagViewContainer, gift_wish_container, room_message_layout, room_mic_layout, mLiveGiftLayout,
                view_full_vehicle };
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                // In the anchor full live room the mic layout stays GONE whether or not the screen
                // is cleared.
                if (views[i] == room_mic_layout) {
                    if (LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
                        views[i].setVisibility(View.GONE);
                    } else {
                        views[i].setVisibility(mClearScreen ? View.INVISIBLE : View.VISIBLE);
                    }
                } else {
                    // INVISIBLE keeps each view's layout space, so restoring does not shift the
                    // layout. Null views are skipped.
                    views[i].setVisibility(mClearScreen ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }

    protected void openMediaPlayer(Rtmp.RtmpUrls urls, int liveIndex) {
        LiveObjectIndex index = null;
        // An index outside the enum range is ignored, so negative values open nothing here, unlike
        // in closeMediaPlayer.
        if (liveIndex >= 0 && liveIndex < LiveObjectIndex.values().length) {
            index = LiveObjectIndex.values()[liveIndex];
            openMediaPlayer(urls, index);
        }
    }

    protected void openMediaPlayer(Rtmp.RtmpUrls urls, LiveObjectIndex index) {

        // A player needs a non-empty uid and a slot. Otherwise nothing is opened.
        if (urls == null || TextUtils.isEmpty(urls.uid) || index == null) {
            ULog.e("luolei", "cant open player, uid: " + ((urls == null) ? "" : urls.uid));
            return;
        }

        // Only a media value equal to "video", ignoring case, opens a video player. Any other
        // value plays audio.
        boolean isVideo = urls.media.equalsIgnoreCase("video");
        String audioUrl = urls.urlAudio;
        String videoUrl = (isVideo) ? urls.urlVideo : null;
        String uid = urls.uid;

        LiveObjectType type = LiveObjectType.AudioPlayer;
        ULog.d("SocketRouter", "audiourl: " + audioUrl);
        ULog.d("SocketRouter", "videourl: " + videoUrl);
        if (isVideo) {
            type = LiveObjectType.VideoPlayer;
        }

        Rtmp.RtmpUrls playUrl = urls;
        User user = new User();
        user.mUid = uid;

        // The controller mode is only adjusted while it is in play or none mode, so a recording
        // controller is left alone.
        if (mController.isPlayOrNoneController()) {
            if (!mController.isPlayVideo() && isVideo) {
                // 服务器返回的是视频，播放器是显示音频，需要在这里调整播放器为是视频的播放模式
                mController.setControllerType(LiveControllerType.VideoPlay);
            }

            if (!isVideo) {
                mController.setControllerType(LiveControllerType.AudioPlay);
            }

            if (index == LiveObjectIndex.Secondary) {
                mController.ClosePlayLyric();
            }
        }

        addMediaPlayerLiveObject(urls, index, type, playUrl, user);
    }

    protected void addMediaPlayerLiveObject(final Rtmp.RtmpUrls urls, final LiveObjectIndex index,
            final LiveObjectType type, Rtmp.RtmpUrls playUrl, final User user) {
        ULog.d("SocketRouter", "play index: " + index + "; playurl: " + playUrl);
        mLiveObjectController.addLiveObject(index, type, playUrl, null, null, user, null);

        LiveObject object = mLiveObjectController.getLiveObject(index);
        // The listener is only attached while isFirstPlayer is false, so FirstPlayer runs on the
        // first onPlay.
        if (!isFirstPlayer) {
            object.setPlayerListener(new DefaultPlayerListener() {

                @Override
                public void onPlay() {
                    FirstPlayer();
                }

            });
        }
        // The TRTC ids are set before startLiveObject so the object starts with them.
        if (urls.isTRTC && null != object) {
            object.setTxUidSid(urls.txUid, urls.sid);
        }
        mLiveObjectController.startLiveObject(index);
    }

    /**
     * 录制自己的YY
     * 
     * */
    private void openRecordObs(Rtmp.RtmpUrls urls) {

        // Recording only happens in long-mic rooms. In other rooms this does nothing.
        if (getRoom().isLongMic()) {

            mController.setMod(SongStudioMod.Perform);
            boolean isVideo = false;
            // Null or empty media counts as audio.
            if (!TextUtils.isEmpty(urls.media)) {
                if (urls.media.equalsIgnoreCase("video")) {
                    isVideo = true;
                }
            }
            LiveObjectType type = LiveObjectType.AudioRecorder;
            if (isVideo) {
                type = LiveObjectType.VideoRecorder;
            }

            User user = new User();
            user.mUid = Session.getCurrentAccount().uid;
            // The recorder always takes the Primary slot and is tagged with the current account's
            // uid.
            mLiveObjectController.addLiveObjectObs(LiveObjectIndex.Primary, type, urls, SongStudioMod.Perform, null,
                    user);
            if (isVideo) {
                mController.setControllerType(LiveControllerType.VideoRecord);
            } else {
                mController.setControllerType(LiveControllerType.AudioRecord);
            }
            mLiveObjectController.startLiveObject(LiveObjectIndex.Primary);
        }

    }

    // -2 closes all players (keeping the preview), -1 closes the mic players
    protected void closeMediaPlayer(int index) {

        if (mLiveObjectController == null) {
            return;
        }

        // An index inside the enum range removes only that slot and matches no case below. Only -2
        // and -1 reach the switch branches.
        if (index >= 0 && index < LiveObjectIndex.values().length) {
            mLiveObjectController.removeLiveObject(LiveObjectIndex.values()[index]);
        }

        switch (index) {
        case -2:
            // While previewing, Primary holds the preview and is kept. Every other slot is
            // removed.
            if (isPreviewing()) {
                for (LiveObjectIndex removeIndex : LiveObjectIndex.values()) {
                    if (removeIndex != LiveObjectIndex.Primary) {
                        mLiveObjectController.removeLiveObject(removeIndex);
                    }
                }
            } else {
                mLiveObjectController.removeAll();
            }
            LiveRoomShareObject.getInstance().setMicRightUser(null);
            break;
        case -1:
            // The normal connection is dropped before the mic players are removed.
            if (mController != null && mController.isNormalConnect) {
                mController.disNormalConnect();
            }
            LiveRoomShareObject.getInstance().setMicRightUser(null);
            mLiveObjectController.removeLiveObject(LiveObjectIndex.Primary);
            mLiveObjectController.removeLiveObject(LiveObjectIndex.Secondary);
            break;

        }
    }

    public void startHeartBeat() {
        // Only one heartbeat timer exists at a time, so repeated calls do nothing until
        // stopHeartBeat. The first beat is sent at once (delay 0). The room heartbeat is in
        // seconds, so a value of 10 gives a 10000 ms period, and zero or less keeps 5000 ms.
        if (timer == null) {
            ULog.d("luolei", "startHeartBeat");
            timer = new Timer();
            long period = 5 * 1000;
            if (getRoom() != null && getRoom().heartbeat > 0) {
                period = getRoom().heartbeat * 1000;
            }
            timer.schedule(new TimerTask() {

                // This runs on the Timer's own background thread, not the UI thread, and reads
                // getRoom() again on every tick.
                @Override
                public void run() {
                    SimpleMessage message = new SimpleMessage(SimpleType.Message_HeartBeat, getRoom());
                    sendSocketMessage(message);
                }
            }, 0, period);
        }
    }

    public void stopHeartBeat() {
        if (timer != null) {
            ULog.d("luolei", "stopHeartBeat");
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
            // startHeartBeat creates a new one.
            timer.cancel();
            timer = null;
        }
    }

    public boolean hasHeartBeat() {
        return timer != null;
    }

    protected void resetHost(LiveObjectIndex index) {
        if (index == null) {
            return;
        }
        final LiveObject obj = mLiveObjectController.getLiveObject(index);
        if (obj == null) {
            return;
        }

        Rtmp.RtmpUrls playUrl = obj.getRtmp();
        ULog.d("rtmp://", "rtmp://host: " + playUrl.host);
        if (!TextUtils.isEmpty(playUrl.host)) {
            try {
                playUrl = (Rtmp.RtmpUrls) playUrl.clone();
            } catch (Exception e) {
            }
            ULog.d("SocketRouter", "playUrl: " + playUrl);
            String url = playUrl.host;
            Rtmp.RtmpUrls rightAudRtmpUrl = mRightAudRtmpUrl;
            if (rightAudRtmpUrl != null && !TextUtils.isEmpty(rightAudRtmpUrl.host)) {
                String hostname = mRightAudRtmpUrl.host;
            }
        }
    }

    /**
     * The order decides when one user holds several roles: host mic, then guest mic, then owner.
     * It returns null with no room, for an anonymous account, or when the user holds none of these
     * roles.
     */
    public LiveObjectIndex getHostIndex() {
        Room room = getRoom();

        if (room == null || Session.getCurrentAccount().isAnonymous()) {
            return null;
        }

        final String uid = Session.getCurrentAccount().uid;
        if (null != room.hostMicer && TextUtils.equals(room.hostMicer.mUid, uid)) {
            return LiveObjectIndex.HostMic;
        } else if (null != room.guestMicer && TextUtils.equals(room.guestMicer.mUid, uid)) {
            return LiveObjectIndex.GuestMic;
        } else if (null != room.owner && TextUtils.equals(room.owner.mUid, uid)) {
            return LiveObjectIndex.OwnerMic;
        }

        return null;
    }
}
