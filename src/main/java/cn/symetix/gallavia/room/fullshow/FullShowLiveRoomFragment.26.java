package cn.symetix.gallavia.room.fullshow;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.RoomGameBtEvent;
import cn.symetix.gallavia.room.enums.PreviewStatus;
import cn.symetix.gallavia.room.game.guess.FullRoomGuessController;
import cn.symetix.gallavia.room.game.tibao.TiBaoAnimFragment;
import cn.symetix.gallavia.room.game.tibao.TiBaoEvent;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.utils.Audio3AStateManager;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack{

    @Inject
    FullRoomGuessController guessController;
    public LiveObjectController mLiveObjectController;
    public FullLiveController mController;
    protected RoomExtends mRoomExtends;
    protected Rtmp.RtmpUrls mAudRtmpUrl;
    public Song mMicSong;
    protected TimeEventList mTimeEventList;

    private Account mUser;
    protected boolean isObs;
    /**
     * Number of upcoming cancel-mic acks whose success toast is suppressed.
     */
    int isNotShowDownMicToast;
    protected boolean restore_owner;
    /**
     * Runs the delayed up-mic after the delay returned by check.
     */
    protected Handler mHandler;
    private PreviewStatus mPreviewStatus;
    private LiveGame.DataBox dataBox;

    private class MuteRoomMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(LiveMessage message) {
            showRoomMuted(getResources().getString(R.string.room_limited));
        }
    }

    private class MediaMessage extends LiveMessageProcessV2<SimpleMessage> {
        /**
         * Shared by onAckMsg and onCommonProcess. While it is nonzero, the delayed runnable will
         * run doCommonProcess itself, so onCommonProcess must skip its own pass to avoid running
         * it twice.
         */
        long delay = 0;

        @Override
        public void onAckMsg(SimpleMessage message) {
            if (!RoomHCInfo.get().isHC()) {
                restore_owner = false;
            }
            delay = check(true, message.mUid);
            if (delay > 0) {
                mHandler.postDelayed(() -> {
                    doUpMic(message);
                    doCommonProcess(message);
                    setGetMicBtnStatus(1);
                    delay = 0;
                }, delay);
            } else {
                doUpMic(message);
            }
        }

        void doUpMic(SimpleMessage message) {
            // Nothing is started once the activity is finishing.
            if (getActivity().isFinishing()) {
                return;
            }
            RoomHCInfo hcInfo = RoomHCInfo.get();
            // An open-mic chorus flag turns the room into chorus mode. The flag is then cleared
            // unconditionally, so it is used at most once per up-mic.
            if (!hcInfo.isHC() && hcInfo.openmic_chorus == 1) {
                hcInfo.setHC(true);
            }
            hcInfo.openmic_chorus = 0;
            // In chorus, the partner's media does not start our own up-mic.
            if (hcInfo.isHC() && hcInfo.isRight(message.mUid)) {
                return;
            }
            startHeartBeat();
            // Leaving preview happens only from a waiting state where End_Preview is an allowed
            // next step. With a recorder present we go live directly. Without one, the status
            // stays End_Preview and the normal up-mic path below still runs.
            if (mPreviewStatus.isWaitingMessage() && PreviewStatus.checkNextStatusOk(mPreviewStatus, PreviewStatus.End_Preview)) {
                mPreviewStatus = PreviewStatus.End_Preview;
                if (mLiveObjectController.findRecorder() != null) {
                    startLive(message.mMedia);
                    return;
                }
            }

            String mType = getRoom().isLongMic() ? "long" : "";
            mTimeEventList.addEvent(new TimeEvent("rm_upclick", "ok", mType));
            boolean upMic_success = false;
            if (getRoom().isLongMic()) {
                upMic(false, null, LiveSongStudio.SongStudioMod.Perform, message.mMedia);
                // The no-song tip shows only on the first long-mic up. The pref defaults to true
                // and is then saved as false, and the tip stays up for 5000 ms.
                if (PreferencesUtils.loadPrefBoolean(getActivity(), "isFirstShow", true)) {
                    PreferencesUtils.savePrefBoolean(getActivity(), "isFirstShow", false);
                    toastTip(getString(R.string.no_song_on_mic_tips), 5000);
                }
            } else {
                LiveSongStudio.SongStudioMod mod = LiveSongStudio.SongStudioMod.Normal;
                // Only the normal-room subclass in chorus switches to Perform mode. The flag then
                // marks this case for the song choice below.
                if (FullShowLiveRoomFragment.this instanceof NormalLiveRoomFragment && RoomHCInfo.get().isHC()) {
                    mod = LiveSongStudio.SongStudioMod.Perform;
                    upMic_success = true;
                }
                // A chorus partner still waiting goes on mic without a song
                Song song = upMic_success && RoomHCInfo.get().isWatting() ? null : mMicSong;
                // 3A processing is disabled before going on mic.
                Audio3AStateManager.getInstance().disable3A();
                upMic(false, song, mod, message.mMedia);
                changeGameBtStatus(new RoomGameBtEvent());
            }
        }

        @Override
        public void onCommonProcess(SimpleMessage message) {
            // A pending delayed up-mic already covers the common steps. The reset below clears the
            // flag either way, so later messages are processed normally.
            if (delay == 0) {
                check(false, message.mUid);
                doCommonProcess(message);
                onMediaMessageCommonProcess(message);
            }
            delay = 0;
        }

        void doCommonProcess(SimpleMessage message) {
            if (mController == null)
                return;

            if (mController.isRecordController()) {
                User mRecorderUser = LiveRoomShareObject.getInstance().getMicUser();
                showPlayerInfo(mRecorderUser, true);
                mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mRecorderUser);
                changeRoomGameEvent(true);
                showBoxGameIfNeed(dataBox);
                showGuessGameIfNeed();
                notifyGuessGame();
                postMessageHandler(message);
                showOrHideSingerFace(mRecorderUser.mUid, mRecorderUser.mFace, mRecorderUser.mNickname,
                        mController.isRecordAudio() && !mLiveObjectController.isLianMaiState(), RoomHCInfo.get().isHC());
                isShowRoomBg(!mLiveObjectController.hasVideoObj() && !RoomHCInfo.get().isHC());
            } else {
                RoomHCInfo hcInfo = RoomHCInfo.get();
                // The chorus sync time is reset whenever a new media message arrives on the
                // playing side.
                hcInfo.sei_time = 0;
                ULog.d("room_hc", "MediaMessage sei_time " + hcInfo.sei_time);
                if (!hcInfo.isHC() && message.mAnchor != null) {
                    // Outside chorus, the anchor in the message becomes the mic user, and any
                    // previous player is closed before a new one may open below.
                    LiveRoomShareObject.getInstance().setMicUser(message.mAnchor);
                    processRecorderUser(LiveRoomShareObject.getInstance().getMicUser());
                    closeMediaPlayer(-1);
                }
                if (mAudRtmpUrl != null && LiveRoomShareObject.getInstance().getMicUser() != null) {
                    User mRecorderUser = LiveRoomShareObject.getInstance().getMicUser();
                    mRecorderUser.mMedia = message.mMedia;
                    if (Session.isMe(mRecorderUser.mUid)) {
                        isObs = true;
                        openRecordObs(mAudRtmpUrl);
                        showPlayerInfo(mRecorderUser, true);
                        mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mRecorderUser);
                        changeRoomGameEvent(true);
                        showBoxGameIfNeed(dataBox);
                        showGuessGameIfNeed();
                        // Taking the mic ourselves means pushing via OBS, not playing a stream.
                        // The early return also skips gift-dialog refresh, message posting and the
                        // singer face.
                        notifyGuessGame();
                        return;
                    } else if (hcInfo.isHC() && hcInfo.isRight(message.mUid)) {
                        return;
                    }

                    isObs = false;
                    mAudRtmpUrl.isMixStream = mRecorderUser.isMixStreams;
                    LiveObjectController.LiveObjectIndex index = mLiveObjectController.findUserIndex(mRecorderUser.mUid);
                    // Any existing slot for this user is removed before the player opens.
                    // Otherwise the same user could sit in two slots once they are set as Primary
                    // below.
                    if (index != null) {
                        mLiveObjectController.removeLiveObject(index);
                    }
                    openMediaPlayer(mAudRtmpUrl, 0);
                    showPlayerInfo(mRecorderUser, true);
                    // The timer is restarted rather than continued, so the elapsed time counts
                    // from this singer.
                    mController.stopTimer();
                    mController.beginTimer(-1, 0, 0);
                    mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mRecorderUser);
                }

                changeRoomGameEvent(true);
                showBoxGameIfNeed(dataBox);
                showGuessGameIfNeed();
                refreshGiftDialogMicUsers();
                postMessageHandler(message);
                showOrHideSingerFace(message.mAnchor.mUid, message.mAnchor.mFace, message.mAnchor.mNickname,
                        mController.isPlayAudio() && !mLiveObjectController.isLianMaiState(), RoomHCInfo.get().isHC());
                isShowRoomBg(!mLiveObjectController.hasVideoObj() && !RoomHCInfo.get().isHC());
            }
        }
    }

    private class RoomModMessage extends LiveMessageProcessV2<SimpleMessage> {
        @Override
        public void onCommonProcess(SimpleMessage message) {
            if (message.retRoom == null || getRoom() == null)
                return;

            getRoom().allowVideo = message.retRoom.allowVideo;
            getRoom().mViceAdmins = message.retRoom.mViceAdmins;
            getRoom().mSuperAdmins = message.retRoom.mSuperAdmins;
            getRoom().joinmode = message.retRoom.joinmode;
            getRoom().mVips = message.retRoom.mVips;
            if (message.mGame != null && getRoom().mRoomExtends != null) {
                // The local extends is taken lazily from the room. The game is applied only when
                // both the message game and the room extends exist.
                if (mRoomExtends == null) {
                    mRoomExtends = getRoom().mRoomExtends;
                }
                mRoomExtends.setExtendObject(RoomExtends.RoomExtendType.Game, null, message.mGame);
            }

            getRoom().setRoomClass(message.retRoom.getRoomClass());
        }
    }

    private class LeaveMessage extends LiveMessageProcessV2<SimpleMessage> {
        @Override
        public void onCommonProcess(SimpleMessage message) {
            // With no room yet, the message's room is adopted. copyBaseInfo then runs whenever a
            // room exists.
            if (getRoom() == null && message.retRoom != null) {
                LiveRoomShareObject.getInstance().setRoom(message.retRoom);
            }

            if (getRoom() != null) {
                getRoom().copyBaseInfo(message.retRoom);
            }

            showRoomInfo(getRoom());

            // Leaves are shown in chat only for the owner or co-owner.
            if (message.mUser != null && getRoom().owner != null &&
                    message.mUser.mUid.equalsIgnoreCase(getRoom().owner.mUid)) {
                addMessageToAdapter(0, message, true);
            }

            if (message.mUser != null && getRoom().cpowner != null &&
                    message.mUser.mUid.equalsIgnoreCase(getRoom().cpowner.mUid)) {
                addMessageToAdapter(0, message, true);
            }
        }

        /**
         * Left empty, so acks for a leave do nothing here. Server leaves are likewise ignored
         * below.
         */
        @Override
        public void onAckMsg(SimpleMessage message) {
        }

        @Override
        public void onServerMsg(SimpleMessage message) {
        }
    }

    private class KickUserMessage extends LiveMessageProcessV2<SimpleMessage> {
        @Override
        public void onAckMsg(SimpleMessage message) {
            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.kick_out_success));
        }

        @Override
        public void onServerMsg(SimpleMessage message) {
            // Only the user being kicked sees the kicked-out notice.
            if (message.mUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                String msg = getResources().getString(R.string.kick_out_by_admin);
                showRoomMuted(msg);
            }
        }

        @Override
        public void onCommonProcess(SimpleMessage message) {
            addMessageToAdapter(0, message, true);
            if ("tibao".equals(message.livegame)) {
                EventBus.getDefault().post(new TiBaoEvent(9));
                // The layout must be visible before the animation fragment is pushed into it.
                findViewById(R.id.tiBaoLayout).setVisibility(View.VISIBLE);
                TiBaoAnimFragment animFragment = TiBaoAnimFragment.newInstance(0, message.mUser);
                KShareUtil.push(getChildFragmentManager(), animFragment, R.id.tiBaoLayout);
            }
        }
    }

    private class OpenMicMessage extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onAckMsg(MicMessage message) {
            processOpenMic(message);
        }

        @Override
        public void onServerMsg(MicMessage message) {
            processOpenMic(message);
        }

        private void processOpenMic(MicMessage message) {
            // The outer class must be named explicitly. An unqualified call would resolve to this
            // inner method and recurse forever.
            FullShowLiveRoomFragment.this.processOpenMic(message);
            postMessageHandler(message);
        }
    }

    private class CloseMicMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onAckMsg(LiveMessage message) {
            LiveObjectController.LiveObjectIndex index = mLiveObjectController.findRecorderIndex();
            // A host or VIP recorder slot is not taken down by a close-mic message. Only other
            // recorders, or no recorder, trigger downMic.
            if (index == null || !index.isHostOrVip()) {
                downMic();
            }
        }

        @Override
        public void onServerMsg(LiveMessage message) {
            if (mLiveObjectController == null)
                return;

            LiveObjectController.LiveObjectIndex index = mLiveObjectController.findRecorderIndex();
            if (index == null || !index.isHostOrVip()) {
                downMic();
            }

            // The server close is re-posted as a CloseMic mic message carrying the original uid
            // and flag, so handlers listening for mic messages see it.
            MicMessage micMessage = new MicMessage(MicMessage.MicType.CloseMic, getRoom());
            micMessage.mUid = message.mUid;
            micMessage.mKey = MessageKey.Message_CloseMic;
            micMessage.mFlag = message.mFlag;
            postMessageHandler(micMessage);
        }

        @Override
        public void onCommonProcess(LiveMessage message) {
            addMessageToAdapter(0, message, true);
        }
    }

    private class CancelMicMessage extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onAckMsg(MicMessage message) {
            micMessageNotify(message);
            if (!LiveRoomManager.get().isZhuYe()) {
                // Each ack while the counter is positive suppresses one success toast and uses up
                // one unit. The counter never goes below zero.
                if (isNotShowDownMicToast <= 0) {
                    Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.succeed));
                }
            }

            if (isNotShowDownMicToast > 0) {
                isNotShowDownMicToast--;
            }
        }

        @Override
        public void onBroadcastMsg(MicMessage message) {
            super.onBroadcastMsg(message);
            postMessageHandler(message);
        }

        @Override
        public void onCommonProcess(MicMessage message) {
            // In chorus mode, cancels from other users are ignored. Only our own cancel is acted
            // on.
            if (RoomHCInfo.get().isHC() && !TextUtils.equals(message.mUid, Session.getCurrentAccount().uid)) {
                return;
            }

            micMessageNotify(message);
            switch (message.mReason) {
                // Only queue cancellations are shown in chat. Other reasons still notify but add
                // no chat line.
                case ADMIN_CANCEL_MIC_QUEUE:
                case USER_CANCEL_MIC_QUEUE: {
                    addMessageToAdapter(0, message, true);
                }
                break;

                default:
                    break;
            }

            if (LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
                closeBoxGame();
            }

            if (guessController != null) {
                guessController.closeGuessGame(message.mUser);
            }
        }
    }

    private class ReqMicMessage extends LiveMessageProcessV2<MicMessage> {
        private boolean hasGetLiveVideoParam = false;

        @Override
        public void onBroadcastMsg(MicMessage message) {
            super.onBroadcastMsg(message);
            postMessageHandler(message);
        }
    }
}
