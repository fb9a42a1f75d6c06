package cn.symetix.gallavia.room.test;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import cn.symetix.gallavia.widget.TabPageIndicator;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.InviteeMicView;
import cn.symetix.gallavia.room.InvitingMicFragment;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.widget.McPkDialog;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Live room screen. Each inner class handles one kind of room message by overriding the onAckMsg,
 * onServerMsg or onCommonProcess hooks of LiveMessageProcessV2.
 */
public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener {

    public SessionFragmentAdapter mAdapter;

    public int mClubUserApply = 0;

    private InvitingMicFragment inviteRoomFragment;

    private LiveObjectController mLiveObjectController = null;

    public LiveController mController = null;

    private LiveGameController mGameController = null;

    public Club mGetRelation = null;

    private ViewPager mPager;
    private TabPageIndicator tabPageIndicator;

    /**
     * Message panels by index. Handlers here write to index 0 and index 1. Index 1 goes with pager
     * page 1, whose tab shows the unread count.
     */
    private List<ArrayListAdapter<BaseMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<BaseMessage>>();

    /**
     * Stream URL of the left side. PkScoreMessage needs both this and the right-side URL, because
     * scores are looked up by their uids.
     */
    private Rtmp.RtmpUrls mAudRtmpUrl = null;
    /**
     * Stream of the connected partner, played on media player 1. It is cleared when the partner's
     * mic is refused or dropped.
     */
    private Rtmp.RtmpUrls mRightAudRtmpUrl = null;

    /**
     * Unread count for the chat tab. It grows only while page 1 is not the current page.
     */
    private int mChatNumTip = 0;

    private LiveCenterGiftView mCenterGiftView = null;

    private McPkDialog pkDialog;

    private Account mUser = null;

    private class MultiReqMicMessage extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onAckMsg(@NonNull LiveMessage message) {
            Toaster.showShort(getActivity(), getResources().getString(R.string.apply_link_mic_success));
            micMessageNotify(message);
        }

        @Override
        public void onCommonProcess(@NonNull LiveMessage message) {
            // The request counter is set only when this client may connect the mic at all.
            if (LiveRoomShareObject.getInstance().canDoConnectMic()) {
                setMultiReqNum(1);
            }
        }
    }

    private class MultiInviteRoomMessage extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onAckMsg(@NonNull MicMessage micMessage) {
            inviteRoomFragment = new InvitingMicFragment(getSocketRouter(), micMessage);
            inviteRoomFragment.setRandom(micMessage.random);
            KShareUtil.pushBottomNested(getChildFragmentManager(), inviteRoomFragment, R.id.container);
        }

        @Override
        public void onServerMsg(@NonNull MicMessage micMessage) {
            if (micMessage.from != null) {
                LiveObject primaryObject = findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
                // The invitee panel opens only when the current account is the primary user of
                // this room and is also the target of the invite. Everyone else only gets the chat
                // line.
                if (primaryObject != null && primaryObject.getUser() != null
                        && primaryObject.getUser().mUid.equalsIgnoreCase(Session
                                .getCurrentAccount().uid)
                        && Session.getCurrentAccount().uid.equalsIgnoreCase(micMessage.to.mUid)) {
                    InviteeMicView inviteeMicView = (InviteeMicView) findViewById(R.id.invitee_mic);
                    inviteeMicView.setRouter(getSocketRouter());
                    inviteeMicView.setData(micMessage.from, micMessage.random, micMessage.delay);
                    inviteeMicView.setVisibility(View.VISIBLE);
                }
                addMessageToAdapter(0, micMessage, true);
            }
        }
    }

    private class MultiCancelRoomMessage extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onCommonProcess(@NonNull MicMessage mic) {
            // The disconnect runs for every cancel. The chat line is added only when the current
            // user is one of the two sides.
            roomDisConnect(mic.mRoomDissConnAction);
            String nowUid = Session.getCurrentAccount().uid;
            if (mic.from != null && mic.to != null &&
                    (nowUid.equalsIgnoreCase(mic.from.mUid) ||
                            nowUid.equalsIgnoreCase(mic.to.mUid))) {
                addMessageToAdapter(0, mic, true);
            }
        }
    }

    private class MultiConfirmRoomMessage extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onServerMsg(@NonNull MicMessage micMessage) {
            // Accept starts the partner stream and closes the inviting screen. Any other answer
            // marks the inviting screen busy.
            if (micMessage.mAckType == BaseMessage.ACKType.Accept) {
                play(micMessage);
                if (inviteRoomFragment != null) KShareUtil.pop(inviteRoomFragment, getChildFragmentManager());
                EventBus.getDefault().post(new RoomControlEvent(2));
            } else {
                if (inviteRoomFragment != null) inviteRoomFragment.busy();
            }
            // Only the user who sent the request sees the refusal in chat.
            boolean isMeReqRoom = Session.getCurrentAccount().uid.equalsIgnoreCase(micMessage.from.mUid);

            if (isMeReqRoom && micMessage.mAckType == BaseMessage.ACKType.Refuse) {
                addMessageToAdapter(0, micMessage, true);
            }
        }

        public void play(MicMessage mic) {
            // The partner is whichever side is not this room. If "from" is this room, the partner
            // is "to".
            User user = getRoom().rid.equalsIgnoreCase(mic.from.mRid) ? mic.to : mic.from;
            LiveRoomShareObject.getInstance().setMicRightUser(user);
            if (LiveRoomShareObject.getInstance().mMicRightUser != null) {
                // Only the first URL is used. A message without URLs keeps the previous partner
                // URL.
                if (mic.mRtmp != null && mic.mRtmp.urlsList != null && mic.mRtmp.urlsList.size() > 0) {
                    mRightAudRtmpUrl = mic.mRtmp.urlsList.get(0);
                }
                // Player 1 is closed before it is reopened with the new URL. The secondary user is
                // set before connecting and showing it. joinmode 2 marks the connected state; the
                // disconnect handler sets it back to 0.
                if (mic.mAckType == BaseMessage.ACKType.Accept && mRightAudRtmpUrl != null
                        && LiveRoomShareObject.getInstance().mMicRightUser != null) {
                    mRightAudRtmpUrl.isMixStream = LiveRoomShareObject.getInstance().mMicRightUser.isMixStreams;
                    closeMediaPlayer(1);
                    openMediaPlayer(mRightAudRtmpUrl, 1);
                    mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
                    mController.roomConnect();
                    showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
                    getRoom().joinmode = 2;
                } else {
                    // Not accepted, or no URL: clear the partner and its player so the secondary
                    // slot shows empty.
                    mRightAudRtmpUrl = null;
                    LiveRoomShareObject.getInstance().setMicRightUser(null);
                    closeMediaPlayer(1);
                    showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
                }
                // The user list is refreshed so its mic state matches the change.
                if (mAdapter != null && mAdapter.mUserListFragment != null) {
                    mAdapter.mUserListFragment.onPullDownToRefresh();
                }
            }
        }
    }

    private class MultiInviteMicMessage extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onAckMsg(@NonNull LiveMessage message) {
            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.succeed));
            backToCurrentActivity();
        }

        @Override
        public void onCommonProcess(@NonNull LiveMessage message) {
            addMessageToAdapter(0, message, true);
        }
    }

    private class MultiDisconnectRoomMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onAckMsg(@NonNull LiveMessage message) {
        }

        @Override
        public void onCommonProcess(@NonNull LiveMessage message) {
            addMessageToAdapter(0, message, true);
            getRoom().joinmode = 0;// 当前观众改为普通观众身份
            // The disconnect here passes CannelMicAction.No. The cancel handler instead passes the
            // action carried by the message.
            roomDisConnect(MicMessage.CannelMicAction.No);
            if (mAdapter != null && mAdapter.mUserListFragment != null) {
                mAdapter.mUserListFragment.onPullDownToRefresh();
            }
        }
    }

    private class FamilyDisMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(@NonNull LiveMessage message) {
            showRoomMuted(getResources().getString(R.string.family_dissolved));
        }
    }

    private class MuteRoomMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(@NonNull LiveMessage message) {
            showRoomMuted(getResources().getString(R.string.room_limited));
        }
    }

    private class ChangeBanzouMessage extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onAckMsg(@NonNull MicMessage message) {
        }

        @Override
        public void onCommonProcess(@NonNull MicMessage mic) {
            if (mController != null && mic.mBanzou != null) {
                mController.changeBanzou(mic.mBanzou);
            }
        }
    }

    private class ServerSysMessage extends LiveMessageProcessV2<SimpleMessage> {
        @Override
        public void onCommonProcess(@NonNull SimpleMessage msg) {
            if (msg.mUser != null && msg.mUser.gift != null) {//gift
                if (msg.mFlag == BaseMessage.Message_Flag.Message_Vehicle) {
                    // Vehicle gifts of class "vehicle_a" get no center animation.
                    if (!"vehicle_a".equalsIgnoreCase(msg.mUser.gift.classType) && mCenterGiftView != null) {
                        // The animation counts as in-window only while page 0 or 1 is shown.
                        mCenterGiftView.setIsInWindows(mPager.getCurrentItem() == 0 || mPager.getCurrentItem() == 1);
                        if (getRoom() != null)
                            mCenterGiftView.playVehicleAnim(msg, getRoom(), getActivity());
                    }
                }
            }

            switch (msg.mPanel) {
                // Both has no break. The message goes to panel 0, then through the TalkTo steps
                // into panel 1, and it counts as unread too.
                case Both:
                    addMessageToAdapter(0, msg, true);
                case TalkTo:
                    // Unread is counted only when the chat page is not visible. For example, three
                    // messages arriving while on page 0 show 3 on tab 1.
                    if (mPager.getCurrentItem() != 1) {
                        mChatNumTip += 1;
                        KShareUtil.setNumUpIcon(
                                mChatNumTip, (TextView) tabPageIndicator.getChildCountRedDot(1));
                    }

                    addMessageToAdapter(1, msg, true);
                    break;
                default:
                    addMessageToAdapter(0, msg, true);
                    break;
            }
        }
    }

    private class ToastMessage extends LiveMessageProcessV2<SimpleMessage> {
        @Override
        public void onCommonProcess(@NonNull SimpleMessage msg) {
            if (!TextUtils.isEmpty(msg.mMsg))
                Toaster.showShortAtCenter(getActivity(), msg.mMsg);
        }
    }


    private class PkConfirmMessage extends LiveMessageProcessV2<McPkMessage> {

        @Override
        public void onServerMsg(@NonNull McPkMessage pkMessage) {
            if (pkMessage.mAckType == BaseMessage.ACKType.Accept) {
                User leftUser;
                User rightUser;
                // The left side is always this room and the right side the other room, whoever
                // sent the invite.
                if (getRoom().rid.equalsIgnoreCase(pkMessage.from.mRid)) {
                    leftUser = pkMessage.from;
                    rightUser = pkMessage.to;
                } else {
                    leftUser = pkMessage.to;
                    rightUser = pkMessage.from;
                }
                setRoomPkEvent(leftUser, rightUser, pkMessage.duration, false);
            }
            // The dialog is dismissed on any answer, accepted or refused.
            if (pkDialog != null)
                pkDialog.dismiss();

            boolean isMeReqRoom = Session.getCurrentAccount().uid.equalsIgnoreCase(pkMessage.from.mUid);

            if (isMeReqRoom && pkMessage.mAckType == BaseMessage.ACKType.Refuse) {
                addMessageToAdapter(0, pkMessage, true);
            }
        }

    }

    private class PkInviteMessage extends LiveMessageProcessV2<McPkMessage> {
        @Override
        public void onAckMsg(@NonNull McPkMessage message) {
            pkDialog = new McPkDialog(getActivity(), McPkDialog.TYPE.INVITING);
            User mRightUser = null;
            if (mLiveObjectController != null) {
                mRightUser = mLiveObjectController.getUser(LiveObjectController.LiveObjectIndex.Secondary);
            }
            pkDialog.setData(User.getUser(Session.getCurrentAccount()), mRightUser);
            pkDialog.setRouter(getSocketRouter());
            // A RuntimeException from show() is swallowed so the handler continues.
            try {
                pkDialog.show();
            } catch (RuntimeException e) {
            }
        }

        @Override
        public void onServerMsg(@NonNull McPkMessage pkMessage) {

            // Both sides are needed to tell whether the current user is the invitee. Without them
            // nothing is shown or logged.
            if (pkMessage.from == null || pkMessage.to == null) return;
            LiveObject primaryObject = findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            if (primaryObject != null && primaryObject.getUser() != null
                    && primaryObject.getUser().mUid.equalsIgnoreCase(Session
                    .getCurrentAccount().uid)
                    && Session.getCurrentAccount().uid.equalsIgnoreCase(pkMessage.to.mUid)) {
                // The invitee dialog replaces any dialog held in pkDialog.
                pkDialog = new McPkDialog(getActivity(), McPkDialog.TYPE.INVITEE);
                pkDialog.setData(User.getUser(Session.getCurrentAccount()), pkMessage.from);
                pkDialog.setRouter(getSocketRouter());
                try {
                    pkDialog.show();
                } catch (RuntimeException e) {
                }
            }
            addMessageToAdapter(0, pkMessage, true);
        }
    }

    private class PkCancelMessage extends LiveMessageProcessV2<McPkMessage> {

        @Override
        public void onAckMsg(@NonNull McPkMessage message) {
        }

        @Override
        public void onCommonProcess(@NonNull McPkMessage pkMessage) {
            if (pkDialog != null)
                try {
                    pkDialog.dismiss();
                } catch (RuntimeException e) {
                }
            // The PK event is removed for every cancel. The chat line needs both users and the
            // current user on the mic.
            mController.removePkEvent();

            if (pkMessage.from == null || pkMessage.to == null || !isInMic(Session.getCurrentAccount().uid))
                return;
            addMessageToAdapter(0, pkMessage, true);
        }
    }

    private class PkFinishMessage extends LiveMessageProcessV2<McPkMessage> {

        @Override
        public void onServerMsg(@NonNull McPkMessage pkMessage) {
            // Without a game controller the finish is ignored entirely, and the PK event is not
            // removed.
            if (null == mGameController) return;
            User leftUser;
            User rightUser;
            // Same left/right rule as the confirm handler, so the score panel matches the running
            // PK view.
            if (getRoom().rid.equalsIgnoreCase(pkMessage.from.mRid)) {
                leftUser = pkMessage.from;
                rightUser = pkMessage.to;
            } else {
                leftUser = pkMessage.to;
                rightUser = pkMessage.from;
            }
            mController.removePkEvent();
            mGameController.showMcPkScore(leftUser, rightUser, pkMessage.pk);
        }

    }

    private class PkScoreMessage extends LiveMessageProcessV2<McPkMessage> {

        @Override
        public void onServerMsg(@NonNull McPkMessage pkMessage) {
            // Any missing piece drops the score update, since both stream uids are needed to pick
            // the two scores.
            if (pkMessage.pk == null || mController == null
                    || mAudRtmpUrl == null || mRightAudRtmpUrl == null) return;
            McPkMessage.PK.Score sLeft = pkMessage.pk.getScoreByUid(mAudRtmpUrl.uid);
            McPkMessage.PK.Score sRight = pkMessage.pk.getScoreByUid(mRightAudRtmpUrl.uid);
            mController.updatePkScore(sLeft, sRight);
        }

    }

    private class PkStatusMessage extends LiveMessageProcessV2<McPkMessage> {
        @Override
        public void onServerMsg(@NonNull McPkMessage message) {
            if (message.prop == null) return;
            // Only the "baoji" prop changes the PK status.
            if ("baoji".equals(message.prop.name)) {
                mController.setRoomPkStatus(message.prop);
            } else if ("jiashi".equals(message.prop.name)) {
            }
        }
    }

    private class FamilyMessage extends LiveMessageProcessV2<ClubMessage> {
        @Override
        public void onAckMsg(@NonNull ClubMessage message) {
        }

        @Override
        public void onCommonProcess(@NonNull ClubMessage clubmsg) {
            boolean bIfDisplay = true;
            // Any club message about the current user reloads the relation first, whatever its
            // type.
            if (isMe(clubmsg.mClubUser)) {
                mGetRelation.getRelation();
            }
            switch (clubmsg.mType) {
                case APPLY:
                    // Apply requests are counted and shown only for admins.
                    if (isAdminUser(Session.getCurrentAccount().uid, false)) {
                        mClubUserApply++;
                        updateClubApplyNotify(mClubUserApply);
                    }
                    break;
                case APPLY_AGREE:
                case JOIN:
                case DISSOLVE:
                    bIfDisplay = true;
                    break;
                case APPLY_DISAGREE:
                case LEAVE_By_Admin:
                    if (isMe(clubmsg.mClubUser)) {
                        bIfDisplay = true;
                    }
                    break;
                case LEAVE_By_User:
                    if (isAdminUser(Session.getCurrentAccount().uid)) {
                        bIfDisplay = true;
                    }
                    break;
                default:
                    break;
            }
            if (bIfDisplay) {
                switch (clubmsg.mPanel) {
                    case TalkTo:
                        if (liveMessageAdapters.size() >= 1) {
                            if (mPager.getCurrentItem() != 1)
                                ;
                            addMessageToAdapter(1, clubmsg, true);
                        }
                        break;
                    default:
                        addMessageToAdapter(0, clubmsg, true);
                        break;
                }
            }
        }
    }
}
