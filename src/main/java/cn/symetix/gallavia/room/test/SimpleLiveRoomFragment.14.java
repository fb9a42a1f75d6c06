package cn.symetix.gallavia.room.test;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.game.guess.GuessController;
import cn.symetix.gallavia.room.game.tibao.TiBaoAnimFragment;
import cn.symetix.gallavia.room.game.tibao.TiBaoEvent;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.utils.LocalSongUtils;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Live room screen that turns room server messages about mic queue, mic state, kicks, leaves and
 * room settings into player, recorder and UI updates.
 */
public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener,
        ISimpleDialogListener {

    static String TAG = SimpleLiveRoomFragment.class.getSimpleName();

    public SessionFragmentAdapter mAdapter;
    public ArrayList<Song> upMicSongList;

    //播放/录制 对象控制器
    private LiveObjectController mLiveObjectController = null;
    public LiveController mController = null;
    private RoomExtends mRoomExtends = null;

    private Rtmp mPubRtmp = null;
    private Rtmp.RtmpUrls mAudRtmpUrl = null;
    private Song mMicSong = null;
    private TimeEventList mTimeEventList = new TimeEventList();
    private Account mUser = null;

    @Inject
    GuessController guessController;

    /**
     * ===================================上麦处理开始===================================================
     */
    private class MediaMessage extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onAckMsg(@NonNull SimpleMessage micMsg) {
            startHeartBeat();
            String append = "";
            if (getRoom().isLongMic()) {
                append = "long";
            }
            // "long" marks events recorded in long-mic mode; the same tag is used for the
            // rm_video/rm_audio events.
            mTimeEventList.addEvent(new TimeEvent("rm_upclick", "ok", append));
            // 返回视频参数后打开麦克风
            if (getRoom().isLongMic()) {
                // Long mic goes up without a song in Perform mode; a normal mic uses the queued
                // mMicSong in Normal mode.
                upMic(false, null, LiveSongStudio.SongStudioMod.Perform, micMsg.mMedia);
                // The preference defaults to true and is cleared before the tip is shown, so the
                // tip appears once per preference store.
                boolean isFirstShow = PreferencesUtils.loadPrefBoolean(getActivity(),
                        "isFirstShow", true);
                if (isFirstShow) {
                    PreferencesUtils.savePrefBoolean(getActivity(), "isFirstShow", false);
                    toastTip(getString(R.string.no_song_on_mic_tips), 5000);
                }
            } else {
                upMic(false, mMicSong, LiveSongStudio.SongStudioMod.Normal, micMsg.mMedia);
            }
            if (mAdapter != null && mAdapter.mUserListFragment != null)
                mAdapter.mUserListFragment.onPullDownToRefresh();
        }

        @Override
        public void onCommonProcess(@NonNull SimpleMessage msg) {
            if (mController == null) return;
            // A record controller means this client is the one on the mic; the else branch handles
            // a listener.
            if (mController.isRecordController()) {
                // 保存麦上用户成功后需要更新LiveDataObject的用户信息
                mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, LiveRoomShareObject.getInstance().mMicUser);

                changeRoomGameEvent(true);
                showBoxGameIfNeed();
                showGuessGameIfNeed();
                notifyGuessGame();
            }
            // 判断当前麦上用户是否为空、是否是自己
            else {
                // livedata没有用户
                if (msg.mAnchor != null) {
                    // A server-supplied anchor replaces the shared mic user, and the current
                    // player is closed so the block below can reopen it for that user.
                    LiveRoomShareObject.getInstance().mMicUser = msg.mAnchor;
                    processRecorderUser(LiveRoomShareObject.getInstance().mMicUser);
                    // 播放器关闭
                    closeMediaPlayer(-1);
                }

                // 混流判断
                if (mAudRtmpUrl != null && LiveRoomShareObject.getInstance().mMicUser != null) {
                    mAudRtmpUrl.isMixStream = LiveRoomShareObject.getInstance().mMicUser.isMixStreams;
                    openMediaPlayer(mAudRtmpUrl, 0);

                    showPlayerInfo(LiveRoomShareObject.getInstance().mMicUser, true);
                    // 刷新UI，停止计时器，开始计时
                    mController.stopTimer();
                    mController.beginTimer(-1, 0, 0);
                    // 更新LiveDataObject的用户信息（这里有可能为空）
                    mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, LiveRoomShareObject.getInstance().mMicUser);
                }

                changeRoomGameEvent(true);
                showBoxGameIfNeed();
                showGuessGameIfNeed();
                refreshGiftDialogMicUsers();
            }
        }
    }

    private class RoomModMessage extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onCommonProcess(@NonNull SimpleMessage msg) {
            // Room settings are synced only when both the local room and the returned room exist.
            if (msg.retRoom != null && getRoom() != null) {// room mod
                getRoom().allowVideo = msg.retRoom.allowVideo;
                getRoom().mViceAdmins = msg.retRoom.mViceAdmins;
                getRoom().joinmode = msg.retRoom.joinmode;
                getRoom().mVips = msg.retRoom.mVips;
                // 房间游戏
                if (msg.mGame != null && getRoom().mRoomExtends != null) {
                    // Taken from the room only once; later game messages update this same cached
                    // object.
                    if (mRoomExtends == null) {
                        mRoomExtends = getRoom().mRoomExtends;
                    }
                    mRoomExtends.setExtendObject(RoomExtends.RoomExtendType.Game, null, msg.mGame);
                }
                getRoom().setRoomClass(msg.retRoom.getRoomClass());
            }
        }
    }

    /**
     * 退出房间
     */
    private class LeaveMessage extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onAckMsg(@NonNull SimpleMessage message) { // Normal ack
        }

        @Override
        public void onServerMsg(@NonNull SimpleMessage message) {
            // leaveroom, do nothing
        }

        @Override
        public void onCommonProcess(@NonNull SimpleMessage msg) {
            // With no room yet, the returned room is adopted before its base info is copied.
            if (getRoom() == null) {
                if (msg.retRoom != null) {
                    LiveRoomShareObject.getInstance().setRoom(msg.retRoom);
                }
            }
            if (getRoom() != null) {
                getRoom().copyBaseInfo(msg.retRoom);
            }
            showRoomInfo(getRoom());
            // 主播离开
            if (msg.mUser != null && getRoom().owner != null
                    && msg.mUser.mUid.equalsIgnoreCase(getRoom().owner.mUid)) {
                addMessageToAdapter(0, msg, true);
            }
        }
    }

    /**
     * 踢人
     */
    private class KickUserMessage extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onAckMsg(@NonNull SimpleMessage message) {
            Toaster.showLongAtCenter(getActivity(),
                    getResources().getString(R.string.kick_out_success));
        }

        @Override
        public void onServerMsg(@NonNull SimpleMessage msg) {
            // 自己被踢出房间
            if (msg.mUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                showRoomMuted(getResources().getString(R.string.kick_out_by_admin));
            }
        }

        @Override
        public void onCommonProcess(@NonNull SimpleMessage msg) {
            addMessageToAdapter(0, msg, true);
            // 踢爆游戏动画
            if ("tibao".equals(msg.livegame)) {
                EventBus.getDefault().post(new TiBaoEvent(9));
                // The container must be visible before the animation fragment is pushed into it.
                findViewById(R.id.tiBaoLayout).setVisibility(View.VISIBLE);
                TiBaoAnimFragment tiBaoAnimFragment = TiBaoAnimFragment.newInstance(0, msg.mUser);
                KShareUtil.push(getChildFragmentManager(), tiBaoAnimFragment, R.id.tiBaoLayout);
            }
        }
    }

    /**
     * Counter of "down mic" success toasts to suppress. Each CancelMicMessage ack shows the toast
     * only while it is 0 or less, and otherwise uses up one suppression.
     */
    int isNotShowDownMicToast = 0; // 0:代表可以显示。1:代表不可以显示

    /**
     * 上麦用户发起开始
     */
    private class OpenMicMessage extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onAckMsg(@NonNull MicMessage message) {
            processOpenMic(message);
        }

        @Override
        public void onServerMsg(@NonNull MicMessage message) {
            processOpenMic(message);
        }

        private void processOpenMic(MicMessage mic) {
            mPubRtmp = mic.mRtmp;
            ULog.d(TAG, mic.mBanzou + "");
            // Without an accompaniment id nothing more happens, though mPubRtmp has already been
            // replaced.
            if (mic.mBanzou != null
                    && !TextUtils.isEmpty(mic.mBanzou.bzid)) {
                Song upsong = null;
                // upMicSongList must be non-null here. Without a song id the match is on
                // accompaniment id (bzid), otherwise on the song's uid; the first match is taken
                // off the list.
                for (Song song : upMicSongList) {
                    /**
                     * 这里为什么要判断是有有了主键ID
                     * 之所以这样做是为了——给"选择上麦"功能中，已经在记忆中的歌曲,也排在上麦列表中。
                     * 例如：用户在"选择上麦"界面上找到一首歌曲，想上麦演唱。
                     *      可以是先点击"上麦按钮"，也可以是先点击此歌曲的歌名。这两种操作在服务器的数据结构中没有什么不同
                     *      不同的是这两种行为发送到服务器的参数不同。此主键ID便是在点击"上麦"按钮的情况下所进行参数拼接的。
                     */
                    if (TextUtils.isEmpty(mic.mSongId)) {
                        if (mic.mBanzou.bzid.equalsIgnoreCase(song.bzid)) {
                            // The break right after remove is required: going on with the for-each
                            // after removing from upMicSongList would throw
                            // ConcurrentModificationException.
                            upMicSongList.remove(song);
                            upsong = song;
                            break;
                        }
                    } else if (mic.mSongId.equalsIgnoreCase(song.uid)) {
                        upMicSongList.remove(song);
                        upsong = song;
                        break;
                    }
                }
                // 点击歌曲上麦情况，本地列表并无此歌曲的情况
                if (upsong == null) {
                    if (TextUtils.isEmpty(mic.mSongId)) {
                        upsong = Channel.getDownloadSong(mic.mBanzou.bzid);
                    } else {
                        upsong = Channel.getDownloadSong(mic.mSongId);
                    }
                }

                // 本地音乐
                if (upsong == null && !TextUtils.isEmpty(mic.mSongId)) {
                    String localid = Song.getLocalSongUID(mic.mSongId);
                    upsong = LocalSongUtils.getLocalSong(getActivity(), localid);
                }

                // 表演模式进入打开麦克风
                if (getRoom().isLongMic()) {
                    isUpMicDialog(upsong, mic.mMedia, mic.mMicId);
                    return;
                }
                if (upsong != null) {
                    // 此处需要配置所有的上麦参数
                    isUpMicDialog(upsong, mic.mMedia, mic.mMicId);
                } else {
                    Toaster.showLong(getActivity(),
                            getResources().getString(R.string.song_deleted_please_up_mic));
                }
            }
        }

    }

    private class CloseMicMessage extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onAckMsg(@NonNull LiveMessage message) {
            // 关闭当前本地所有麦序状态
            if (mLiveObjectController.findRecorderIndex() != LiveObjectController.LiveObjectIndex.HostMic) {
                downMic();
            }
        }

        @Override
        public void onServerMsg(@NonNull LiveMessage message) {
            if (mLiveObjectController.findRecorderIndex() != LiveObjectController.LiveObjectIndex.HostMic) {
                downMic();
            }
        }

        @Override
        public void onCommonProcess(@NonNull LiveMessage message) {
            addMessageToAdapter(0, message, true);
        }
    }

    private class CancelMicMessage extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onAckMsg(@NonNull MicMessage message) {
            // 刷新麦序
            micMessageNotify(message);
            // Checked before the decrement, so with a value of 1 this ack shows no toast and the
            // next ack does.
            if (isNotShowDownMicToast <= 0) {
                Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.succeed));
            }
            if (isNotShowDownMicToast > 0) {
                isNotShowDownMicToast--;
            }
        }

        @Override
        public void onCommonProcess(@NonNull MicMessage mic) {
            micMessageNotify(mic);
            // Only user and admin cancellations get a chat line; other reasons only refresh the
            // queue.
            switch (mic.mReason) {
                case USER_CANCEL_MIC_QUEUE: // user cancel
                case ADMIN_CANCEL_MIC_QUEUE: // admin cancel
                    addMessageToAdapter(0, mic, true);
                    break;
                default:
                    break;
            }
            // Box and guess games are closed for the cancelled user whatever the reason.
            closeBoxGame(mic.mUser);
            if (guessController != null) {
                guessController.closeGuessGame(mic.mUser);
            }
        }
    }

    /**
     * 发送上下麦请求
     */
    private class ReqMicMessage extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onAckMsg(@NonNull MicMessage mic) {
            // 刷新麦会列表
            micMessageNotify(mic);
            MobclickAgent.onEvent(getActivity(), "PaiMaiSuccessed");
            // A non-null shared media means this user is already on the mic. The success event is
            // still logged below.
            if (LiveRoomShareObject.getInstance().mMedia != null) {
                Toaster.showShortAtCenter(getActivity(),
                        getResources().getString(R.string.you_already_on_mic));
            }
            // 流程处理成功打点记录

            String append = "";
            if (getRoom().isLongMic()) {
                append = "long";
            }
            // Empty media or "audio" counts as audio; any other value is logged as video.
            if (!TextUtils.isEmpty(mic.mMedia) && !mic.mMedia.equals("audio")) {
                mTimeEventList.addEvent(new TimeEvent("rm_video", "ok", append));
            } else {
                mTimeEventList.addEvent(new TimeEvent("rm_audio", "ok", append));
            }
        }

        @Override
        public void onCommonProcess(@NonNull MicMessage message) {
            // 刷新麦会列表
            micMessageNotify(message);
            addMessageToAdapter(0, message, true);
        }
    }

    private class AdjustMicMessage extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onAckMsg(@NonNull LiveMessage message) {
            Toaster.showLongAtCenter(getActivity(),
                    getResources().getString(R.string.adjust_mic_success));
        }

        /**
         * The queue is refreshed only from broadcasts; the ack just shows a toast.
         */
        @Override
        public void onBroadcastMsg(@NonNull LiveMessage message) {
            micMessageNotify(message);
            addMessageToAdapter(0, message, true);
        }
    }

    /**
     * ===================================上麦处理结束===================================================
     */

}
