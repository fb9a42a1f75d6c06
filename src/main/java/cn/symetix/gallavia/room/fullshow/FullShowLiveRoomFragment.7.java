package cn.symetix.gallavia.room.fullshow;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.FamilyGroupChatActivity2;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.enums.PreviewStatus;
import cn.symetix.gallavia.room.event.AckMessageEvent;
import cn.symetix.gallavia.room.event.MsgType;
import cn.symetix.gallavia.room.event.SendMessageEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeGiftHelper;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.savemic.SaveMicSelectFragment;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.FullLivePlayController;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import cn.symetix.gallavia.widget.RoomBgPhotoView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.FastInputDataList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomGameMsg;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen live room fragment that routes gift sending (save-mic, gift challenge, tibao,
 * normal), chat and game messages, and switches the layout between message-input mode and the
 * normal overlay.
 */
public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener,
        MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

    protected final boolean is_zhuye;
    protected final boolean is_normal_room;
    protected AnchorRankView anchor_rank_vw;
    protected GiftSlotAnimView gift_slot_anim_vw;
    protected TableUserListFragment tableUserListFragment;
    protected boolean mClearScreen;
    public LiveObjectController mLiveObjectController;
    public FullLiveController mController;
    protected int mMessageLayoutMarTop;
    protected LiveMessageController messageController;
    protected SaveMicSelectFragment selectFragment;
    protected Handler mHandler;
    protected RoomBgPhotoView room_bg_photo_vw;
    protected LiveCenterGiftView mCenterGiftView;
    private SendGiftBottomDialog mSendGiftBottomDialog;

    /**
     * Minimum gap in milliseconds between two accepted chat sends. It is public and not final, so
     * other code may change it at runtime.
     */
    static public int SEND_MSG_FREQ_MILLISECOND = 300;

    /**
     * 消息接收人
     */
    private User mSendMessageUser;
    /**
     * 是否私聊
     */
    private boolean mSecret;
    /**
     * 输入法对象
     */
    private RoomInputFragment inputFragment;
    private long preSendMillisecond;

    ListView messageListView;

    /** 游戏消息runnable **/
    private Runnable gameMsgRun;

    /**
     * 发送游戏消息时显示的加载框
     **/
    private ProgressLoadingDialog dialog;


    public void sendGift(User toUser, boolean hasSaveMic) {
        sendGift(toUser,hasSaveMic,"");
    }
    /**
     * The save-mic picker only opens when the target is the Primary mic user. It replaces the gift
     * type, and the hasSaveMic argument is not passed on. Otherwise a gift challenge or a normal
     * gift is sent.
     */
    public void sendGift(User toUser, boolean hasSaveMic,String gid) {
        final User toUser2 = mLiveObjectController.getUser(LiveObjectController.LiveObjectIndex.Primary);
        if (canShowBM() && toUser2 != null && toUser != null && toUser2.mUid.equals(toUser.mUid)) {
            // One picker instance is reused. Its callback is replaced on every call, so it always
            // acts on the latest toUser and gid.
            if (selectFragment == null) {
                selectFragment = SaveMicSelectFragment.getInstance();
            }
            selectFragment.setCallBack(new SaveMicSelectFragment.CallBack() {
                @Override
                public void onSave() {
                    KShareUtil.pop(selectFragment, getChildFragmentManager());
                    sendGift(toUser, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_SAVE,gid);
                }

                @Override
                public void onKill() {
                    KShareUtil.pop(selectFragment, getChildFragmentManager());
                    sendGift(toUser, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_KILL,gid);
                }
            });
            if (tableUserListFragment != null) {
                tableUserListFragment.dismiss();
            }
            KShareUtil.pushBottomNested(getChildFragmentManager(), selectFragment, R.id.container);
        } else if (canShowGiftChallenge()) {
            sendGift(toUser, hasSaveMic, SendGiftBottomDialog.SendGiftType.GIFT_CHALLENGE,gid);
        } else {
            sendGift(toUser, hasSaveMic, SendGiftBottomDialog.SendGiftType.NORMAL,gid);
        }
    }


    public void sendGiftForGiftChallengeRevive(User toUser, int totalDiamond, int reviveDiamond, String giftId) {
        if (getActivity() == null || getRoom() == null) {
            return;
        }
        GiftChallengeGiftHelper.showReviveConfirmAndSend(
                getActivity(), getRoom(), toUser, totalDiamond, reviveDiamond, giftId);
    }

    public void sendGiftToHostMic() {
        LiveObject obj = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.HostMic);
        if (obj != null && obj.getUser() != null) {
            sendGift(obj.getUser(), false, SendGiftBottomDialog.SendGiftType.NORMAL);
        } else {
            Toaster.showLongAtCenter(getActivity(), getString(R.string.no_hostmic));
        }
    }

    /**
     * A giftType of "ti" maps to TIBAO_TI and any other non-empty value to TIBAO_BAO. Empty or
     * null sends a normal gift. This overload reads the host micer from the room, not from the
     * HostMic live object.
     */
    public void sendGiftToHostMic(boolean isTaxLimt, String giftType) {

        User hostMicUser = this.getRoom().hostMicer;
        if (hostMicUser == null) {
            Toaster.showLongAtCenter(getActivity(), getString(R.string.no_host_mic_no_game));
        } else {
            // The tax flag goes to the dialog here. The false passed to sendGift below does not
            // change it.
            mSendGiftBottomDialog.setTaxOutOfLimit(isTaxLimt);
            if (TextUtils.isEmpty(giftType)) {
                sendGift(hostMicUser, false, SendGiftBottomDialog.SendGiftType.NORMAL);
            } else {
                sendGift(hostMicUser, false, "ti".equals(giftType) ? SendGiftBottomDialog.SendGiftType.TIBAO_TI : SendGiftBottomDialog.SendGiftType.TIBAO_BAO);
            }

        }
    }


    public void sendGift(User user, boolean isTaxOutOfLimit, SendGiftBottomDialog.SendGiftType sendGiftType) {
        sendGift(user, isTaxOutOfLimit, sendGiftType, null);
    }

    public void sendGift(User user, boolean isTaxOutOfLimit, SendGiftBottomDialog.SendGiftType sendGiftType, String initSendGiftId) {
        if (tableUserListFragment != null) {
            tableUserListFragment.dismiss();
        }
        if (null == getRoom())
            return;

        // A NORMAL request becomes GIFT_CHALLENGE while a challenge can be shown, so every caller
        // gets the upgrade.
        if (sendGiftType == SendGiftBottomDialog.SendGiftType.NORMAL && canShowGiftChallenge()) {
            sendGiftType = SendGiftBottomDialog.SendGiftType.GIFT_CHALLENGE;
        }
        mSendGiftBottomDialog.setSendGiftType(sendGiftType);
        List<RoomUserStatus> mGiftUserList = getGiftDialogMicList();

        // A null user falls back to the first mic entry, which is Primary when present. If the
        // list is empty, the dialog gets a null recipient.
        if (null != user || mGiftUserList.isEmpty()) {
            mSendGiftBottomDialog.setToUser2(user);
        } else {
            mSendGiftBottomDialog.setToUser2(mGiftUserList.get(0).getUser());
        }
        mSendGiftBottomDialog.setRoomUpMicUserList(mGiftUserList);
        mSendGiftBottomDialog.setInitSendGiftId(initSendGiftId);
        mSendGiftBottomDialog.show();
    }

    /**
     * Order is Primary (pos 0), Secondary (pos 1), HostMic (pos -1), then guest/owner micers on
     * the host mic (normal rooms only), then the room owner. The uid set stops the later entries
     * from repeating a user already listed.
     */
    public List<RoomUserStatus> getGiftDialogMicList() {
        List<RoomUserStatus> micers = new ArrayList<RoomUserStatus>();
        Set<String> uids = new HashSet<String>();
        LiveObject primary = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
        if (primary != null) {
            RoomUserStatus ruStatus = new RoomUserStatus();
            ruStatus.setUser(primary.getUser());
            ruStatus.pos = 0;
            micers.add(ruStatus);
            uids.add(primary.getUser().mUid);
        }
        LiveObject secondary = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
        if (secondary != null) {
            RoomUserStatus ruStatus = new RoomUserStatus();
            ruStatus.setUser(secondary.getUser());
            ruStatus.pos = 1;
            micers.add(ruStatus);
            uids.add(secondary.getUser().mUid);
        }

        LiveObject hostmic = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.HostMic);
        if (hostmic != null) {
            RoomUserStatus ruStatus = new RoomUserStatus();
            ruStatus.setUser(hostmic.getUser());
            // Side effects: the host mic user is flagged isOnHostMic, and the media view is shown
            // each time the list is built.
            hostmic.getUser().isOnHostMic = true;
            ruStatus.pos = -1;
            micers.add(ruStatus);
            // 获取到 hostmic 时显示媒体画面
            if (mController != null) mController.showMedia(true, 0);
            uids.add(hostmic.getUser().mUid);
        }

        Room room = getRoom();
        if (is_normal_room && null != room) {
            User[] usersOnHostMic = {room.guestMicer, room.ownerMicer};
            for (User user : usersOnHostMic) {
                if (null != user && user.isOnHostMic && !uids.contains(user.mUid)) {
                    uids.add(user.mUid);
                    RoomUserStatus ruStatus = new RoomUserStatus();
                    ruStatus.setUser(user);
                    ruStatus.pos = -1;
                    micers.add(ruStatus);
                }
            }
        }

        if (room.owner != null && !uids.contains(room.owner.mUid)) {
            uids.add(room.owner.mUid);
            RoomUserStatus ruStatus = new RoomUserStatus();
            ruStatus.setUser(room.owner);
            ruStatus.pos = -1;
            micers.add(ruStatus);
        }
        return micers;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessageEvent(SendMessageEvent event) {
        // Red-bag messages whose page name is FamilyGroupChatActivity2 are ignored by this
        // fragment.
        if(event.getMsgType()== MsgType.RedBagMsg&&TextUtils.equals(FamilyGroupChatActivity2.class.getSimpleName(),event.getPageName())){
            return;
        }
        // With showInput, the text only pre-fills the input box. Otherwise it is sent at once,
        // using the event's recipient and privacy for this and later sends.
        if (event.getShowInput()) {
            backToCurrentActivity();
            sendMessage(event.getToUser(), event.isSecret(), event.getMessage());
        } else {
            mSecret = event.isSecret();
            mSendMessageUser = event.getToUser();
            boolean sendSuccess=sendMessage(event.getMessage());
            // The failure ack (sendErr 1) is posted only when the sender asked for one. Success
            // means the message passed the local checks and was handed to the socket.
            if (event.getHasAck()&&!sendSuccess){
                AckMessageEvent ackMessageEvent=new AckMessageEvent();
                ackMessageEvent.setMessage(event.getMessage());
                ackMessageEvent.setSendErr(1);
                EventBus.getDefault().post(ackMessageEvent);
            }
        }
    }

    /**
     * Only recorder controllers get the background photo view as a timer listener. Other objects
     * are ignored. onCreatePlayerController does the same for player controllers.
     */
    public void onCreateRecorderController(Object controller) {
        if (controller instanceof FullLiveRecrodController) {
            ((FullLiveRecrodController) controller).addTimerListener(room_bg_photo_vw);
        }
    }

    public void onCreatePlayerController(Object controller) {
        if (controller instanceof FullLivePlayController) {
            ((FullLivePlayController) controller).addTimerListener(room_bg_photo_vw);
        }
    }

    public void sendMessage(User touser, boolean secret, String msg) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Popping up to the first back-stack entry inclusive clears every child fragment, such as
        // the save-mic picker, before the input opens.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (tableUserListFragment != null) {
            tableUserListFragment.dismiss();
        }
        // The recipient and privacy stored here are used later by sendMessage(String) and
        // sendGameMessage.
        this.mSecret = secret;
        this.mSendMessageUser = touser;
        showOrHideMessage(true);
        this.showInput(msg);
        // This must run after showOrHideMessage, because that method ends by clearing this
        // background.
        findViewById(R.id.room_message_layout).setBackgroundResource(R.drawable.full_room_msg_shade_up);
    }
    /**
     * Checks run in this order: blank text (toast), inactive controller, talk level for non-admin
     * public chat, then the send-rate limit. Any failure returns false.
     */
    private boolean sendMessage(String message) {
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(message.trim())) {
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
            return false;
        }
        if (null == message || null == messageController || (!messageController.isActive())) {
            return false;
        }
        if (!RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid, false) && !mSecret) {
            // Private messages and admins skip the level check. A user whose level is below the
            // room's talk_level cannot chat publicly.
            if (getRoom().talk_level > Session.getCurrentAccount().mLevel) {
                Toaster.showLong(getActivity(), getResources().getString(R.string.admin_setting_message_level));
                return false;
            }
        }
        // Rejected attempts do not reset the window. With a send at t=1000, a try at 1250 fails
        // (gap 250 < 300) and a try at 1300 is accepted.
        if (System.currentTimeMillis() - preSendMillisecond < SEND_MSG_FREQ_MILLISECOND) {
            ToastUtil.showShort(getResources().getString(R.string.comment_fast));
            return false;
        }
        preSendMillisecond = System.currentTimeMillis();
        // Secret and public messages differ only in ChatType. Both carry the optional recipient
        // and the selected fast-input id as mGid.
        if (mSecret) {
            ChatMessage mediumMessage = new ChatMessage(ChatMessage.ChatType.Chat_Secret, getRoom());
            if (mSendMessageUser != null) {
                mediumMessage.mToUid = mSendMessageUser.mUid;
                mediumMessage.mTo = mSendMessageUser;
            }
            if (inputFragment != null && inputFragment.fiv != null) {
                FastInputDataList.FastInputData data = inputFragment.fiv.getSelectFastInputData();
                if (data != null)
                        mediumMessage.mGid = data.id;
            }
            mediumMessage.mMessage = message;
            mediumMessage.mFromUid = Session.getCurrentAccount().uid;
            sendSocketMessage(mediumMessage);
        } else {
            ChatMessage  mediumMessage = new ChatMessage(ChatMessage.ChatType.Chat_Public, getRoom());

            if (mSendMessageUser != null) {
                mediumMessage.mToUid = mSendMessageUser.mUid;
                mediumMessage.mTo = mSendMessageUser;
            }
            if (inputFragment != null && inputFragment.fiv != null) {
                FastInputDataList.FastInputData data = inputFragment.fiv.getSelectFastInputData();
                if (data != null)
                    mediumMessage.mGid = data.id;
            }
            mediumMessage.mMessage = message;
            mediumMessage.mFromUid = Session.getCurrentAccount().uid;
            sendSocketMessage(mediumMessage);
        }
        return true;
    }

    /** open game message dialog **/
    private void showGameMsgDialog() {
        // The loading dialog only appears if the request is still running after 500 ms.
        mHandler.postDelayed(gameMsgRun, 500);
    }

    /** dissmiss game message dialog **/
    private void dissmissGameMsgDialog() {
        // If the dialog is already showing it is dismissed. Otherwise the pending runnable is
        // cancelled so the dialog never opens.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }  else {
            mHandler.removeCallbacks(gameMsgRun);
        }
    }

    private void sendGameMessage(String msg) {

        final RoomGameMsg roomGameMsg = new RoomGameMsg();
        roomGameMsg.rid = this.getRoom().rid;
        roomGameMsg.msg = msg;
        roomGameMsg.isPrivate = mSecret;
        roomGameMsg.touid = (mSendMessageUser == null ? null : mSendMessageUser.mUid);
        roomGameMsg.sendGameMsg();

        showGameMsgDialog();
        roomGameMsg.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);
                dissmissGameMsgDialog();
                // The local list shows the sender, recipient, text and panel returned by the
                // server, not the text typed here.
                RoomGamePhizMessage sendMsg = new RoomGamePhizMessage(null);
                sendMsg.from = roomGameMsg.from;
                sendMsg.to = roomGameMsg.to;
                sendMsg.text = roomGameMsg.text;
                sendMsg.mPanel = roomGameMsg.mPanel;
                addGameMsgToAdpter(sendMsg);
            }

            @Override
            public void onRequestFailed(RequestObj requestObj) {
                dissmissGameMsgDialog();
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), requestObj);
            }
        });
    }

    private PreviewStatus mPreviewStatus;
    private FullLivePreviewController mPreviewController;

    private int getLastSavedKeyboardHeight() {
        return ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp.class).getLastKeyboardHeight();
    }

    /**
     * true switches to message mode: the message layout sits at the top, bottom buttons are
     * hidden, the input holder is pinned to the parent bottom, and slide paging is disabled. false
     * restores the normal overlay. In the zhuye red-bag mode, the overlay views, rank view and
     * gift views stay hidden.
     */
    public void showOrHideMessage(boolean isShow) {
        boolean isYiQinRedBagZhuYeMode = is_zhuye && LiveRoomManager.get().isZhuYe();
        Log.e("mPreviewStatus", "mPreviewStatu=" + mPreviewStatus + "  show==" + isShow+"   mController.isZhuBoFullLiveRoom()=="+LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom());
        LiveRoomShareObject.enableSlide(getActivity(), !isShow);
        if (isShow) {
            // The no-container view is left unchanged while previewing.
            if (!isPreviewing()) {
                if (mController != null && mController.room_no_container != null) {
                    mController.room_no_container.setVisibility(View.INVISIBLE);
                }
            }
            // 显示消息的情况下，消息布局顶对齐
            RelativeLayout messageFrame = (RelativeLayout) findViewById(R.id.room_message_layout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageFrame.getLayoutParams();
            // Top margin 0 in message mode. The hide branch puts back mMessageLayoutMarTop.
            lp.setMargins(0, 0, 0, 0);
            messageFrame.setLayoutParams(lp);

            findViewById(R.id.shade_vw_two).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_buttons).setVisibility(View.GONE);

            // 输入法输入界面向上移
            View view = findViewById(R.id.v_input_holder);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // ALIGN_PARENT_BOTTOM and ABOVE are swapped in both branches. Keeping only one of them
            // active stops the input holder from being placed by both rules at once.
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp2.removeRule(RelativeLayout.ABOVE);
            view.setLayoutParams(lp2);

            if (mController != null) {
                mController.dismissViews();
            }

            if (anchor_rank_vw != null) {
                anchor_rank_vw.setVisibility(View.GONE);
            }

            if (gift_slot_anim_vw != null) {
                gift_slot_anim_vw.isShow(false);
            }
            View messageView = findViewById(R.id.room_message_layout);
            if (messageView != null) {
                messageView.setBackgroundResource(R.drawable.full_room_msg_shade_up);
            }
        } else {
            if (!isPreviewing()) {
                if (mController != null && mController.room_no_container != null && !isYiQinRedBagZhuYeMode) {
                    mController.room_no_container.setVisibility(View.VISIBLE);
                }
            }
            RelativeLayout messageFrame = (RelativeLayout) findViewById(R.id.room_message_layout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageFrame.getLayoutParams();
            lp.setMargins(0, this.mMessageLayoutMarTop, 0, 0);
            messageFrame.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) messageListView.getLayoutParams();
            lp1.setMargins(lp1.leftMargin, 0, lp1.rightMargin, 0);
            messageListView.setLayoutParams(lp1);

            findViewById(R.id.shade_vw_two).setVisibility(View.GONE);
            findViewById(R.id.bottom_buttons).setVisibility(View.VISIBLE);

            // 输入法输入界面向下移
            View view = findViewById(R.id.v_input_holder);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // 清除原有规则
            lp2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp2.addRule(RelativeLayout.ABOVE, R.id.bottom_buttons);
            // Height 0 collapses the input holder while messages are hidden.
            lp2.height = 0;
            view.setLayoutParams(lp2);
            getActivity();

            if (isYiQinRedBagZhuYeMode) {

            } else {

                if (mController != null) {
                    mController.showViews();
                }
            }
            if (!isYiQinRedBagZhuYeMode && anchor_rank_vw != null) {
                // 拉流端直接显示排行
                if (mController.isPlayClient()) {
                    anchor_rank_vw.setVisibility(View.VISIBLE);
                } else if (RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid)) {
                    if(LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()){
                        if(mPreviewController!=null){
                            View previewView = mPreviewController.getPreviewView();
                            if(previewView == null ||previewView.getVisibility() == View.GONE ){
                                anchor_rank_vw.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        anchor_rank_vw.setVisibility(View.VISIBLE);
                    }

                }
            }
            if (!isYiQinRedBagZhuYeMode && gift_slot_anim_vw != null) {
                gift_slot_anim_vw.isShow(true);
            }
        }
        // The centre gift view is left alone when the screen is cleared.
        if (!isYiQinRedBagZhuYeMode && null != mCenterGiftView && !mClearScreen) {
            mCenterGiftView.showOrHideMessage(isShow);
        }
        // This runs for both branches, so the shade background set above does not survive. Callers
        // that want the shade set it afterwards.
        View messageView = findViewById(R.id.room_message_layout);
        if (messageView != null) {
            messageView.setBackground(null);
        }
        selectEnd();
    }

}
