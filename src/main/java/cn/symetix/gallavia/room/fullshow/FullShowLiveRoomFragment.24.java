package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.room.agora.event.RoomGameBtEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveGameController;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.songstudio.LiveSongStudio;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener,
        MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

    public FullLiveController mController;

    private class MultiChangeMicMessage extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onCommonProcess(MicMessage message) {
            // multiChangeMicHandler runs first, so the checks below see the mic state after the
            // change.
            multiChangeMicHandler(message);

            // 如果直接下了正式麦，多视频通话背景图没有变成logo的，将背景变成默认logo图
            if (message.mDownUser != null && !message.mDownUser.isAnonymous()) {
                if (mLiveObjectController != null && !mLiveObjectController.hasVideoObj()) {
                    LiveObject liveObject = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
                    if (liveObject != null && liveObject.getUser() != null) {
                        showOrHideSingerFace(liveObject.getUser().mUid, liveObject.getUser().mFace, liveObject.getUser().mNickname,
                                true, RoomHCInfo.get().isHC());
                    }
                    isShowRoomBg(true);

                    LiveObject liveObject1 = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
                    if (liveObject1 != null) {
                        PicViewObj object1 = new PicViewObj(true);
                        liveObject1.showOrCancelLoopPic(object1);
                    }
                }
            }
        }
    }

    private class MultiCancelMicMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(LiveMessage message) {
            micMessageNotify(message);
            addMessageToAdapter(0, message, true);
            closeMediaPlayer(1);
        }

        @Override
        public void onAckMsg(LiveMessage message) {
            // Each positive count suppresses one success toast. The count drops by one per ack and
            // never goes below zero.
            if (isNotShowDownMicToast <= 0) {
                Toaster.showShort(getActivity(), getResources().getString(R.string.succeed));
            }
            if (isNotShowDownMicToast > 0) {
                isNotShowDownMicToast--;
            }

            micMessageNotify(message);
        }
    }

    private class MultiDelMicMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(LiveMessage message) {
            micMessageNotify(message);
        }

        @Override
        public void onAckMsg(LiveMessage message) {
            Toaster.showShort(getActivity(), getResources().getString(R.string.succeed));
            micMessageNotify(message);
        }
    }

    private class MultiColseMicMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onServerMsg(LiveMessage message) {
            // A close-mic message does not take the current account off the host mic. That mic is
            // left through the host-mic change flow instead.
            if (mLiveObjectController.findRecorderIndex() != LiveObjectController.LiveObjectIndex.HostMic) {
                downMic();
            }
        }

        @Override
        public void onAckMsg(LiveMessage message) {
            if (mLiveObjectController.findRecorderIndex() != LiveObjectController.LiveObjectIndex.HostMic) {
                downMic();
            }
        }

        @Override
        public void onCommonProcess(LiveMessage message) {
            addMessageToAdapter(0, message, true);
        }
    }

    private class MultiOpenMicMessge extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onServerMsg(MicMessage message) {
            processOpenMic(message);
        }

        private void processOpenMic(MicMessage message) {
            // The publish Rtmp and Trtc are stored before the event is posted, so subscribers
            // handling it can read them.
            mRightPubRtmp = message.mRtmp;
            mRightPubTrtc = message.mTrtc;
            EventBus.getDefault().post(new RoomPermissionEvent(message, 203));
        }
    }

    private class MultiMediaMessage extends LiveMessageProcessV2<SimpleMessage> {
        @Override
        public void onCommonProcess(SimpleMessage message) {
            openLianMaiRightUser(message);
            // Once the request is accepted, the primary slot switches from static pictures to
            // video. The singer face, room background, looping pictures and dimmed background are
            // hidden, and the dimmed image is released.
            if (message.mAckType == SimpleMessage.ACKType.Accept) {
                showOrHideSingerFace("", "", "", false, RoomHCInfo.get().isHC());
                isShowRoomBg(false);
                LiveObject liveObject = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
                if (liveObject != null) {
                    PicViewObj object1 = new PicViewObj(false);
                    liveObject.showOrCancelLoopPic(object1);
                    full_room_down_dim_bg.setVisibility(View.GONE);
                    full_room_down_dim_bg.setImageDrawable(null);
                }
            }
        }

        @Override
        public void onAckMsg(SimpleMessage message) {
            // The heartbeat starts before going up on the right mic as Secondary.
            startHeartBeat();
            MultiUpMic(null, LiveSongStudio.SongStudioMod.Perform, message.mMedia, true);
            mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
            showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);

            RoomGameBtEvent event = new RoomGameBtEvent();
            changeGameBtStatus(event);
        }
    }

    private class ChangeHostMicProcess extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onCommonProcess(MicMessage message) {
            Room room = getRoom();
            if (room == null) {
                return;
            }
            if (!is_normal_room) {
                return;
            }
            // Only the host, guest and owner mic change keys are handled. Any other key returns
            // before the controller or the room fields are touched.
            boolean isHost = message.getKey() == MessageKey.Message_Change_HostMic, isGuest = message.getKey() == MessageKey.Message_Change_GuestMic, isOwner = message
                    .getKey() == MessageKey.Message_Change_OwnerMic;
            LiveObjectController.LiveObjectIndex index = LiveObjectController.LiveObjectIndex.HostMic;
            if (isHost) {
                index = LiveObjectController.LiveObjectIndex.HostMic;
            } else if (isGuest) {
                index = LiveObjectController.LiveObjectIndex.GuestMic;
            } else if (isOwner) {
                index = LiveObjectController.LiveObjectIndex.OwnerMic;
            } else {
                return;
            }
            mController.onHostMicChanged(message);
            User change = null;
            // isGiftToHostMic has to be worked out here, before room.hostMicer is overwritten
            // below. Otherwise the comparison would run against the new host-mic user, and the
            // gift dialog aimed at the outgoing user would stay open.
            boolean isGiftToHostMic = false;
            // 处理麦上选择给伴奏麦发礼物的情况
            if (isHost && mSendGiftBottomDialog != null && mSendGiftBottomDialog.isShowing()) {
                User hostMicer = getRoom().hostMicer;
                User user = mSendGiftBottomDialog.getToUser();
                if (hostMicer != null && user != null && TextUtils.equals(hostMicer.mUid, user.mUid)) {
                    isGiftToHostMic = true;
                }
            }
            if (message.mUpUser != null) {
                change = message.mUpUser;
                if (getRoom().hostMicer != null) {
                    if (!message.mUpUser.equals(getRoom().hostMicer)) {
                    } else {
                    }
                }
                // One user holds only one of these mics. A user moving onto the host mic from the
                // guest mic is removed from the guest mic, and one coming off the owner mic has
                // that slot refreshed. If that user is the current account, CloseOwnerMic is also
                // sent.
                if (isHost) {
                    if (room.guestMicer != null && TextUtils.equals(room.guestMicer.mUid, change.mUid)) {
                        UserRelationship relationship = new UserRelationship();
                        relationship.delVIPMic(null, change.mUid, room.rid);
                    }

                    if (room.ownerMicer != null && room.ownerMicer.isOnHostMic) {
                        if (TextUtils.equals(room.ownerMicer.mUid, change.mUid)) {
                            room.ownerMicer.isOnHostMic = false;
                            mController.setHostMic(room.ownerMicer, LiveObjectController.LiveObjectIndex.OwnerMic);
                            if (TextUtils.equals(room.ownerMicer.mUid, Session.getCurrentAccount().uid)) {
                                MicMessage micMessage = new MicMessage(MicMessage.MicType.CloseOwnerMic, getRoom());
                                sendSocketMessage(micMessage);
                            }
                        }
                    }
                } else if (isGuest) {
                    if (room.hostMicer != null && TextUtils.equals(room.hostMicer.mUid, change.mUid)) {
                        UserRelationship relationship = new UserRelationship();
                        relationship.delHostMic(change.mUid, room.rid);
                    }
                    if (room.ownerMicer != null && room.ownerMicer.isOnHostMic) {
                        if (TextUtils.equals(room.ownerMicer.mUid, change.mUid)) {
                            room.ownerMicer.isOnHostMic = false;
                            mController.setHostMic(room.ownerMicer, LiveObjectController.LiveObjectIndex.OwnerMic);
                            if (TextUtils.equals(room.ownerMicer.mUid, Session.getCurrentAccount().uid)) {
                                MicMessage micMessage = new MicMessage(MicMessage.MicType.CloseOwnerMic, getRoom());
                                sendSocketMessage(micMessage);
                            }
                        }
                    }
                }
                if (isHost) {
                    getRoom().hostMicer = message.mUpUser;
                } else if (isGuest) {
                    getRoom().guestMicer = message.mUpUser;
                } else if (isOwner) {
                    getRoom().ownerMicer = message.mUpUser;
                }

                if (message.mUpUser.mUid.equals(Session.getCurrentAccount().uid)) {
                    mController.showOrHideOldHostMicControl(true);
                }

                if (isHost && mSendGiftBottomDialog != null && mSendGiftBottomDialog.getDialog().isShowing()
                        && mSendGiftBottomDialog.isTibaoGame()) {
                    mSendGiftBottomDialog.setToUser2(getRoom().hostMicer);
                }

                change.isOnHostMic = true;
                if (mController != null) {
                    mController.showMedia(true, 0);
                }
                // Only the first URL entry is used. A null or empty list leaves rPubUrls null,
                // which clears the stored URL for this slot and opens no player.
                List<Rtmp.RtmpUrls> rtmpUrlsList = message.mRtmp.hostMicUrlsList;
                Rtmp.RtmpUrls rPubUrls = null;
                if (rtmpUrlsList != null && rtmpUrlsList.size() > 0) {
                    rPubUrls = rtmpUrlsList.get(0);
                }

                if (isHost) {
                    mHostMicRtmpUrl = rPubUrls;
                } else if (isGuest) {
                    mVIPMicRtmpUrl = rPubUrls;
                } else if (isOwner) {
                    mRoomHostMicRtmpUrl = rPubUrls;
                }

                // The current account publishes its own stream, so a player is opened only for
                // other users. Removing the objects by user and by slot first keeps the same user
                // from showing in two places.
                if (!TextUtils.equals(message.mUpUser.mUid, Session.getCurrentAccount().uid)) {
                    if (rPubUrls != null) {
                        mLiveObjectController.removeLiveObject(change);
                        mLiveObjectController.removeLiveObject(index);
                        openMediaPlayer(rPubUrls, index);
                    } else {
                        ULog.e("luolei", "cant open meida for null url: " + index.name());
                    }
                }

                statisticMicLog(message.mUpUser, isOwner);
            } else {
                if (message.mDownUser != null) {
                    // Only the current account leaving the guest mic is handled here. If it still
                    // records on Primary or Secondary, it is still on another mic, so downMic is
                    // skipped.
                    if (isGuest && TextUtils.equals(message.mDownUser.mUid, Session.getCurrentAccount().uid)) {
                        LiveObject recorder = mLiveObjectController.findRecorder();
                        if (recorder != null
                                && (recorder.getIndex() == LiveObjectController.LiveObjectIndex.Primary || recorder
                                .getIndex() == LiveObjectController.LiveObjectIndex.Secondary)) {
                            ULog.d("luolei", "skip down mic for has other mic");
                        } else {
                            boolean isOwnerStudio = (room.owner != null && TextUtils.equals(room.owner.mUid,
                                    Session.getCurrentAccount().uid));
                            if (!isOwnerStudio) {
                                // The alert waits 500 ms and then checks again. The activity may
                                // have finished, the room may no longer be in zhibo mode, or the
                                // account may meanwhile have taken the host mic. In any of those
                                // cases the alert is not shown.
                                mHandler.postDelayed(() -> {
                                    Activity activity = getActivity();
                                    if (activity == null || activity.isFinishing()) {
                                        return;
                                    }
                                    boolean checkState = !(activity instanceof MainHostActivity)
                                            || LiveRoomManager.get().is_zhibo_mode;
                                    if (!checkState) {
                                        return;
                                    }
                                    if (room.hostMicer != null
                                            && TextUtils.equals(room.hostMicer.mUid, Session.getCurrentAccount().uid)) {
                                        return;
                                    }
                                    MMAlert.showMyAlertDialog(getActivity(),
                                            getString(R.string.down_guest_title),
                                            getString(R.string.down_guest_tip),
                                            R.string.knowed,
                                            0,
                                            null);
                                }, 500);
                            }
                            // Unlike the alert, these run at once, whether or not the alert is
                            // shown.
                            setGetMicBtnStatus(1);
                            downMic();
                            if (mController != null) {
                                mController.onHostMicChanged(message);
                            }
                        }
                    }

                    ULog.d("luolei", "change host down: " + message.mDownUser.mNickname + ", reason: "
                            + (message.mReason == null ? "NULL" : message.mReason.name()));
                    message.mDownUser.isOnHostMic = false;
                    if (mController != null) {
                        mController.showMedia(false, 0);
                    }
                    User user = message.mDownUser;
                    // For these reasons the slot is cleared (user becomes null). For any other
                    // reason the departing user stays assigned to the slot, with isOnHostMic
                    // false.
                    if (message.mReason != null) {
                        switch (message.mReason) {
                        case ADMIN_SWITCH_HOSTMIC:
                        case USER_REMOVE_HOSTMIC:
                        case ROOM_MODE_CHANGE:
                        case USER_CANCEL_HOSTMIC:
                        case OWNER_CANCEL_HOSTMIC:
                            user = null;
                            break;
                        default:
                            break;
                        }
                    }
                    // The owner mic never keeps the departing user, so change stays null there.
                    if (!isOwner) {
                        change = user;
                    }
                }

                // This writes the result from above into the room: null, or the departing user
                // marked as off the mic.
                if (isHost) {
                    getRoom().hostMicer = change;
                } else if (isGuest) {
                    getRoom().guestMicer = change;
                } else if (isOwner) {
                    getRoom().ownerMicer = change;
                }
                closeMediaPlayer(index.getIndex());

                // Dismiss SendGiftBottomDialog when its target was the user on the host mic.
                if (isGiftToHostMic) {
                    mSendGiftBottomDialog.dismiss();
                }

                if (isMe(change)) {
                    stopStatisticMicLog();
                }
            }
            // change is null when the slot was cleared, so the controller gets an empty slot
            // rather than the previous user.
            if (mController != null) {
                mController.setHostMic(change, index);
            }
            refreshMicList();
            refreshGiftDialogMicUsers();
            postMessageHandler(message);
        }
    }

    private class PkStatusMessage extends LiveMessageProcessV2<McPkMessage> {
        @Override
        public void onServerMsg(McPkMessage message) {
            if (message.prop != null) {
                // Only "baoji" props change the PK status shown. "daoju" props are received and
                // ignored.
                if ("baoji".equals(message.prop.name)) {
                    mController.setRoomPkStatus(message.prop);
                } else if ("daoju".equals(message.prop.name)) {
                }
            }
        }
    }

    private class PkScoreMessage extends LiveMessageProcessV2<McPkMessage> {
        @Override
        public void onServerMsg(McPkMessage message) {
            // Both stream URLs are needed because their uids decide which score belongs to which
            // side. Until both exist, score updates are dropped.
            if (message.pk == null || mController == null || mAudRtmpUrl == null || mRightAudRtmpUrl == null) {
                return;
            }
            McPkMessage.PK.Score score1 = message.pk.getScoreByUid(mAudRtmpUrl.uid);
            McPkMessage.PK.Score score2 = message.pk.getScoreByUid(mRightAudRtmpUrl.uid);
            mController.updatePkScore(score1, score2);
        }
    }

    private class PkFinishMessage extends LiveMessageProcessV2<McPkMessage> {
        @Override
        public void onServerMsg(McPkMessage message) {
            if (mGameController != null) {
                User myUser = null, otherUser = null;
                // The side whose rid matches this room is shown as our own side. The other side is
                // shown as the opponent, whichever of them started the PK.
                if (getRoom().rid.equalsIgnoreCase(message.from.mRid)) {
                    myUser = message.from;
                    otherUser = message.to;
                } else {
                    myUser = message.to;
                    otherUser = message.from;
                }
                mController.removePkEvent();
                mGameController.showMcPkScore(myUser, otherUser, message.pk);
            }
        }
    }

    private class GlobalGiftMessageProcess extends LiveMessageProcessV2<GiftMessage> {
        @Override
        public void onCommonProcess(GiftMessage message) {
            Gift gift = message.getGift();
            if (gift != null) {
                // The gift is marked global. Its sound plays only in the room it was sent in;
                // elsewhere only the animation runs.
                gift.mGlobal = "1";
                if (!getRoom().rid.equalsIgnoreCase("" + message.mRid)) {
                    gift.mPlaySound = false;
                }
                // With the screen cleared, global gift animations are skipped.
                if (mCenterGiftView != null && !mClearScreen) {
                    mCenterGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, message);
                }
            } else {
                KShareApplication.getInstance().initGiftList();
            }
        }

        @Override
        public void onAckMsg(GiftMessage message) {

        }
    }

    protected LiveGameController mGameController;
    protected Rtmp mRightPubRtmp;
    protected LiveCenterGiftView mCenterGiftView;
    protected boolean mClearScreen;
    protected Handler mHandler;
    /**
     * When false, host, guest and owner mic changes are ignored entirely.
     */
    protected final boolean is_normal_room;
    public LiveObjectController mLiveObjectController;
    /**
     * This is the number of upcoming down-mic acks whose success toast should be suppressed.
     */
    int isNotShowDownMicToast;
    private SendGiftBottomDialog mSendGiftBottomDialog;
    protected Rtmp.RtmpUrls mAudRtmpUrl;
    protected Rtmp.RtmpUrls mRightAudRtmpUrl;
    protected Rtmp.RtmpUrls mHostMicRtmpUrl;
    protected Rtmp.RtmpUrls mVIPMicRtmpUrl;
    protected Rtmp.RtmpUrls mRoomHostMicRtmpUrl;

    protected Trtc mRightPubTrtc;

    private ImageView full_room_down_dim_bg;

}
