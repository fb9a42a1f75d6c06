package cn.symetix.gallavia.room.fullshow;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.room.InviteeMicView;
import cn.symetix.gallavia.room.InvitingMicFragment;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.BaseMessage.ACKType;
import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.MicMessage.CannelMicAction;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.test.roomlist.PublicScreenListView;
import cn.symetix.gallavia.utils.AuditUtils;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.McPkDialog;
import cn.symetix.gallavia.widget.RoomBgPhotoView;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Full-show live room. Each inner class handles one message type and routes it to adapter 0 (the
 * public screen) or adapter 1, or to the private panel.
 */
public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener,
        ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

    private static String TAG = "FullShowLiveRoomFragment";

    protected boolean mClearScreen;
    /**
     * While true, vehicle animations and their public-screen entries are skipped.
     */
    private boolean isChangeMode = false;

    public FullLiveController mController;
    public LiveObjectController mLiveObjectController;

    public int mClubUserApply; // 当前家族的申请人数
    public Club mGetRelation;

    /**
     * Holds the latest vehicle message that was held back; this class never replays it.
     */
    private SimpleMessage pending_zuojia_msg;// 座驾动画暂存

    private McPkDialog pkDialog;
    private InvitingMicFragment inviteRoomFragment;

    private Account mUser;

    protected List<ArrayListAdapter<BaseMessage>> liveMessageAdapters;

    protected LiveCenterGiftView mCenterGiftView;// 直播间中央动画状态

    protected RoomBgPhotoView room_bg_photo_vw;// 房间切换背景图
    private ImageView full_room_down_dim_bg;// 切场景下面的渐变黑色背景

    /**
     * Stream for player slot 1. It is set when a link is accepted and cleared when an accept
     * cannot be played.
     */
    protected Rtmp.RtmpUrls mRightAudRtmpUrl;

    private class MultiDisconnectRoomMessage extends
            LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onCommonProcess(LiveMessage msg) {
            // Ending the link clears the link mute flag, resets joinmode to 0 and drops the
            // cross-room link.
            LiveRoomShareObject.getInstance().lianmai_mute = false;
            addMessageToAdapter(0, msg, true);
            getRoom().joinmode = 0;
            roomDisConnect(CannelMicAction.No);
            mLiveObjectController.disConnectOtherRoom();
            // With no video left, the primary singer's face, the room background and the looping
            // pictures come back. This is the reverse of the accept path.
            if (mLiveObjectController != null && !mLiveObjectController.hasVideoObj()) {
                LiveObject liveObject = mLiveObjectController.getLiveObject(LiveObjectIndex.Primary);
                if (liveObject != null && liveObject.getUser() != null) {
                    showOrHideSingerFace(liveObject.getUser().mUid, liveObject.getUser().mFace, liveObject.getUser().mNickname, true,
                            RoomHCInfo.get().isHC());
                }
                isShowRoomBg(true);
                LiveObject mLiveObject = mLiveObjectController.getLiveObject(LiveObjectIndex.Primary);
                if (mLiveObject != null) {
                    mLiveObject.showOrCancelLoopPic(new PicViewObj(true));
                }
            }
        }

        @Override
        public void onAckMsg(LiveMessage msg) {
        }
    }

    private class MultiCancelRoomMessage extends
            LiveMessageProcessV2<MicMessage> {

        @Override
        public void onCommonProcess(MicMessage msg) {
            roomDisConnect(msg.mRoomDissConnAction);
            String uid = Session.getCurrentAccount().uid;
            // The cancel notice is shown only to the two users in the link.
            if (msg.from != null && msg.to != null && (uid.equalsIgnoreCase(msg.from.mUid) || uid.equalsIgnoreCase(msg.to.mUid))) {
                addMessageToAdapter(0, msg, true);
            }

        }
    }

    private class MultiConfirmRoomMessage extends
            LiveMessageProcessV2<MicMessage> {

        @Override
        public void onServerMsg(MicMessage msg) {
            if (msg.mAckType == ACKType.Accept) {
                play(msg);
                if (inviteRoomFragment != null) {
                    KShareUtil.pop(inviteRoomFragment, getChildFragmentManager());
                }
                disInviteeMicView();
                EventBus.getDefault().post(new RoomControlEvent(2));

                // On accept the singer face, room background, loop pictures and the dim gradient
                // are hidden, so the peer's video can show.
                showOrHideSingerFace("", "", "", false, RoomHCInfo.get().isHC());
                isShowRoomBg(false);
                LiveObject mLiveObject = mLiveObjectController.getLiveObject(LiveObjectIndex.Primary);
                if (mLiveObject != null) {
                    mLiveObject.showOrCancelLoopPic(new PicViewObj(false));
                    full_room_down_dim_bg.setVisibility(View.GONE);
                    full_room_down_dim_bg.setImageDrawable(null);
                }
            } else {
                if (inviteRoomFragment != null)
                    inviteRoomFragment.busy();
            }
            // A refusal is shown only to the user who sent the invitation.
            if (Session.getCurrentAccount().uid.equalsIgnoreCase(msg.from.mUid) && msg.mAckType == ACKType.Refuse) {
                addMessageToAdapter(0, msg, true);
            }
        }

        public void play(MicMessage msg) {
            // The remote party is whichever side is not from this room: if the sender's rid
            // matches ours, the peer is msg.to, otherwise msg.from. PkConfirmMessage uses the same
            // rule to pick primary and secondary.
            LiveRoomShareObject.getInstance().setMicRightUser(
                    getRoom().rid.equalsIgnoreCase(msg.from.mRid) ? msg.to
                            : msg.from);
            // Returning here leaves mRightAudRtmpUrl and player slot 1 as they were.
            if (LiveRoomShareObject.getInstance().mMicRightUser == null)
                return;
            if (msg.mRtmp != null && msg.mRtmp.urlsList != null
                    && msg.mRtmp.urlsList.size() > 0) {
                // Only the first URL is used. With no URLs, the value from an earlier accept stays
                // in mRightAudRtmpUrl and is used below.
                mRightAudRtmpUrl = msg.mRtmp.urlsList.get(0);
            }
            if (msg.mAckType == ACKType.Accept && mRightAudRtmpUrl != null
                    && LiveRoomShareObject.getInstance().mMicRightUser != null) {
                LiveRoomShareObject.getInstance().lianmai_mute = false;
                mRightAudRtmpUrl.isMixStream = LiveRoomShareObject.getInstance().mMicRightUser.isMixStreams;
                // Slot 1 carries the linked peer's stream. It is closed before reopening so a new
                // accept replaces the old stream instead of stacking on it.
                closeMediaPlayer(1);
                openMediaPlayer(mRightAudRtmpUrl, 1);
                // TRTC streams also need a cross-room link, made with the peer's room id and its
                // txUid.
                if (mRightAudRtmpUrl.isTRTC) {
                    mLiveObjectController
                            .connectOtherRoom(
                                    LiveRoomShareObject.getInstance().mMicRightUser.mRid,
                                    mRightAudRtmpUrl.txUid);
                }
                mLiveObjectController.setUser(
                        LiveObjectIndex.Secondary,
                        LiveRoomShareObject.getInstance().mMicRightUser);
                mController.roomConnect();
                // joinmode 2 marks this room as linked; the disconnect handler sets it back to 0.
                getRoom().joinmode = 2;
                showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
            } else {
                // Failure path: clear both the URL and the peer so the secondary info view shows
                // no user.
                mRightAudRtmpUrl = null;
                LiveRoomShareObject.getInstance().setMicRightUser(null);
                closeMediaPlayer(1);
                showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
            }
        }
    }

    private class MultiInviteRoomMessage extends
            LiveMessageProcessV2<MicMessage> {

        @Override
        public void onAckMsg(MicMessage msg) {
            // The reference is kept so a later confirm can pop this fragment, or mark it busy on
            // refusal.
            inviteRoomFragment = new InvitingMicFragment(getSocketRouter(), msg);
            inviteRoomFragment.setRandom(msg.random);
            KShareUtil.pushBottomNested(getChildFragmentManager(), inviteRoomFragment,
                    R.id.container);
        }

        @Override
        public void onServerMsg(MicMessage msg) {
            if (msg.from != null) {

                LiveObject liveObject = findLiveObj(LiveObjectIndex.Primary);
                // The invitee panel opens only when the current user is on the primary mic and is
                // the one invited. Everyone else just sees the message.
                if (liveObject != null && liveObject.getUser() != null
                        && liveObject.getUser().mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)
                        && Session.getCurrentAccount().uid.equalsIgnoreCase(msg.to.mUid)) {
                    InviteeMicView view = (InviteeMicView) findViewById(R.id.invitee_mic);
                    view.setLiveObjectController(mLiveObjectController);
                    view.setRouter(getSocketRouter());
                    view.setData(msg.from, msg.random, msg.delay);
                    view.setVisibility(View.VISIBLE);
                    view.startAnim();
                }
                addMessageToAdapter(0, msg, true);
            }
        }
    }

    private class MultiInviteMicMessage extends
            LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onAckMsg(LiveMessage msg) {
            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.succeed));
            backToCurrentActivity();
        }

        @Override
        public void onCommonProcess(LiveMessage msg) {
            addMessageToAdapter(0, msg, true);
        }
    }

    private class MultiReqMicMessage extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onAckMsg(LiveMessage msg) {
            Toaster.showShort(
                    getActivity(),
                    getResources().getString(
                            R.string.apply_link_mic_success));
            VideoUtils.getFullLiveVideoParams();
            micMessageNotify(msg);
        }

        @Override
        public void onCommonProcess(LiveMessage msg) {
            // A mic request is counted only when this room can take a link.
            if (LiveRoomShareObject.getInstance().canDoConnectMic())
                setMultiReqNum(1);
        }
    }

    private class ToastMessage extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onCommonProcess(SimpleMessage msg) {
            if (!TextUtils.isEmpty(msg.mMsg))
                Toaster.showShortAtCenter(getActivity(), msg.mMsg);
        }
    }

    private class FamilyMessage extends LiveMessageProcessV2<ClubMessage> {

        @Override
        public void onAckMsg(ClubMessage msg) {
        }

        @Override
        public void onCommonProcess(ClubMessage msg) {
            // When the change concerns the current user, the relation is fetched again.
            if (isMe(msg.mClubUser)) {
                mGetRelation.getRelation();
            }

            switch (msg.mType) {

                case APPLY:

                    if (RoomUtils.isAdminUser(getRoom(), Session
                            .getCurrentAccount().uid, false)) {
                        // Pending applications are counted only for admins. Nothing here ever
                        // lowers the count.
                        mClubUserApply++;
                        updateClubApplyNotify(mClubUserApply);
                    }

                    break;
                case LEAVE_By_User:

                    RoomUtils.isAdminUser(getRoom(), Session
                            .getCurrentAccount().uid);

                    break;

                case APPLY_DISAGREE:
                case LEAVE_By_Admin:

                    isMe(msg.mClubUser);

                    break;

                default:
                    break;
            }

            switch (msg.mPanel) {
                // TalkTo messages go to the second adapter; all other panels go to the public
                // screen.
                case TalkTo:
                    if (liveMessageAdapters.size() < 1) {
                        break;
                    }
                    addMessageToAdapter(1, msg, true);
                    break;
                default:
                    addMessageToAdapter(0, msg, true);
                    break;
            }
        }
    }

    private class FamilyDisMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(LiveMessage msg) {
            showRoomMuted(getResources().getString(R.string.family_dissolved));
        }
    }

    private class ChangeBanzouMessage extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onAckMsg(MicMessage msg) {
        }

        @Override
        public void onCommonProcess(MicMessage msg) {
            if (mController != null && msg.mBanzou != null)
                mController.changeBanzou(msg.mBanzou);

            // A missing accompaniment, or bzid "0", hides the timer on the background view.
            if (msg.mBanzou == null || "0".equals(msg.mBanzou.bzid)) {
                room_bg_photo_vw.setTimeTvState(View.INVISIBLE);
            } else {
                room_bg_photo_vw.setTimeTvState(View.VISIBLE);
            }
        }
    }

    private class ServerSysMessage extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onCommonProcess(SimpleMessage msg) {
            if (msg.mUser != null && msg.mUser.gift != null) {
                if (msg.mFlag == BaseMessage.Message_Flag.Message_Vehicle) {
                    if (mCenterGiftView != null
                            && !mClearScreen) {
                        // vehicle_a vehicles get no centre animation, but still update the user
                        // list below.
                        if (!"vehicle_a"
                                .equalsIgnoreCase(msg.mUser.gift.classType)) {
                            Room room = getRoom();
                            if (room != null) {
                                boolean is_play_vehicle = true;
                                // Cleared on every vehicle message, so at most the latest deferred
                                // one is kept.
                                pending_zuojia_msg = null;
                                if (!Session.getCurrentAccount()
                                        .isAnonymous()) {
                                    boolean is_host = false;
                                    // 如果是房主并且开启只看房主或者主持人并且麦上没人
                                    if (TextUtils.equals(room.owner.mUid,
                                            Session.getCurrentAccount().uid)
                                            || TextUtils.equals(
                                            room.cpowner
                                                    .mUid,
                                            Session.getCurrentAccount().uid)) {
                                        is_host = true;
                                    }
                                    boolean mic_is_not_user = true;
                                    mic_is_not_user = !LiveRoomShareObject
                                            .getInstance()
                                            .hasMicUser();
                                    // Vehicle animation is held back only when the room plays
                                    // owner-mic-only, the viewer is owner or co-owner, and nobody
                                    // is on mic. The message is kept in pending_zuojia_msg instead
                                    // of being played. Anonymous viewers never hold it back.
                                    if (room.owner_mic_only != 0
                                            && is_host == true
                                            && mic_is_not_user) {
                                        is_play_vehicle = false;
                                        pending_zuojia_msg = msg;
                                    }
                                }
                                // 座驾动画未暂存且页面可见时才播放
                                if (is_play_vehicle
                                        && getActivity() != null
                                        && !getActivity()
                                        .isFinishing()
                                        && RoomFloatManager
                                        .isMiniStatus() == false) {
                                    // While isChangeMode is set, a vehicle message gets neither
                                    // the centre animation nor a public-screen entry; the default
                                    // branch below applies the same rule.
                                    if (!isChangeMode) {
                                        try {
                                            mCenterGiftView
                                                    .playVehicleAnim(
                                                            msg,
                                                            room,
                                                            getActivity());
                                        } catch (OutOfMemoryError error) {
                                            ULog.d(
                                                    PublicScreenListView.TAG,
                                                    "oom");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (null != mController) {
                        mController.enterRoomUpdataUserList(msg);
                    }
                }
            }
            // In audit mode the vehicle handling above still runs, but no system message reaches
            // any panel.
            if (AuditUtils.getInstance().isInAudit()) {
                return;
            }
            switch (msg.mPanel) {
                // A Both message is added to the public screen first, then falls through so it
                // also lands in the private panel.
                case Both:// 需要进两次 一个公屏一个私屏
                    addMessageToAdapter(0, msg, true);
                //$FALL-THROUGH$
                case TalkTo:
                    addMsgToPrivatePanel(msg);
                    break;
                default:
                    if (msg.mFlag == BaseMessage.Message_Flag.Message_Vehicle) {
                        if (!isChangeMode)
                            addMessageToAdapter(0, msg, true);
                    } else {
                        addMessageToAdapter(0, msg, true);
                    }
                    break;
            }
        }
    }

    private class PkInviteMessage extends LiveMessageProcessV2<McPkMessage> {

        @Override
        public void onAckMsg(McPkMessage msg) {
            pkDialog = new McPkDialog(getActivity(), McPkDialog.TYPE.INVITING);
            User secondaryUser = mLiveObjectController != null ? mLiveObjectController.getUser(LiveObjectIndex.Secondary)
                    : null;
            pkDialog.setData(User.getUser(Session.getCurrentAccount()), secondaryUser);
            pkDialog.setRouter(getSocketRouter());
            // A failure to show the dialog is swallowed so the rest of the handler still runs.
            try {
                pkDialog.show();
            } catch (RuntimeException e) {
            }
        }

        @Override
        public void onServerMsg(McPkMessage msg) {
            if (null != msg.from && null != msg.to) {
                LiveObject liveObject = findLiveObj(LiveObjectIndex.Primary);
                if (Session.getCurrentAccount().uid.equalsIgnoreCase(msg.to.mUid)) {
                    // The PK invitee dialog shows only to the invited user, and only if they hold
                    // the primary mic or are second mic. The second-mic check runs only when they
                    // are not primary.
                    boolean isSay2Stream = liveObject != null && liveObject.getUser() != null && liveObject.getUser().mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
                    boolean iam2ndMic = !isSay2Stream ? LiveRoomShareObject.getInstance().iam2ndMic() : false;
                    if (isSay2Stream || iam2ndMic) {
                        pkDialog = new McPkDialog(getActivity(), McPkDialog.TYPE.INVITEE);
                        pkDialog.setData(User.getUser(Session.getCurrentAccount()), msg.from);
                        pkDialog.setRouter(getSocketRouter());
                        try {
                            pkDialog.show();
                        } catch (RuntimeException e) {
                        }
                    }
                }
                addMessageToAdapter(0, msg, true);
            }
        }
    }

    private class PkConfirmMessage extends LiveMessageProcessV2<McPkMessage> {

        @Override
        public void onServerMsg(McPkMessage msg) {
            if (msg.mAckType == ACKType.Accept) {
                User primaryUser;
                User secondaryUser;
                if (getRoom().rid.equalsIgnoreCase(msg.from.mRid)) {
                    primaryUser = msg.from;
                    secondaryUser = msg.to;
                } else {
                    primaryUser = msg.to;
                    secondaryUser = msg.from;
                }
                setRoomPkEvent(primaryUser, secondaryUser, msg.duration, false);
            }
            // The dialog closes on any answer, accept or refuse.
            if (null != pkDialog) {
                pkDialog.dismiss();
            }
            if (Session.getCurrentAccount().uid.equalsIgnoreCase(msg.from.mUid) && msg.mAckType == ACKType.Refuse) {
                addMessageToAdapter(0, msg, true);
            }

        }
    }

    // 取消PK
    private class PkCancelMessage extends LiveMessageProcessV2<McPkMessage> {

        @Override
        public void onAckMsg(McPkMessage msg) {
        }

        @Override
        public void onCommonProcess(McPkMessage msg) {
            if (null != pkDialog) {
                try {
                    pkDialog.dismiss();
                } catch (RuntimeException e) {
                }
            }
            mController.removePkEvent();
            if (null != msg.from && null != msg.to) {
                // The PK cancel notice is shown only to users on mic.
                if (isInMic(Session.getCurrentAccount().uid)) {
                    addMessageToAdapter(0, msg, true);
                }
            }
        }
    }
}
