/*
 * Runs the multi-seat video room screen on top of BaseAgoraRoomFragment. onCreate installs the
 * shared static UI handler and registers with EventBus. viewCreated builds the chat list, the
 * controllers, the input and the gift dialog, and registers the socket and card-game message
 * processors. initView, run after the join answer, fills mUserList, the one seat list that the
 * grid, the gift dialog and the on-mic checks all read. Socket processors and RTC callbacks change
 * mUserList in place and redraw seats by index, while EventBus events from dialogs become socket
 * messages. exitClean, run once from onDestroy, unregisters processors, stops timers and
 * heartbeats, leaves the channel and releases the controllers.
 */
package cn.symetix.gallavia.room.agora;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.blackbeauty.widgets.DragFloatingButton;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.AuthPhoneSucEvent;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.room.AgoraRequestMicListFragment;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.RoomGameManager;
import cn.symetix.gallavia.room.PrivateSessionFragment;
import cn.symetix.gallavia.room.RoomGiftRecordAdapter;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;
import cn.symetix.gallavia.room.agora.event.AgoraEvent;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.dynamic.MessageActivity3;
import com.garretra.kshare.requestobjs.TxImManager;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.controller.AgoraLiveController;
import cn.symetix.gallavia.room.agora.controller.AgoraLiveObjectController;
import cn.symetix.gallavia.room.agora.ui.GridVideoViewContainer;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.room.agora.ui.dialog.ChatPrivateDialog;
import cn.symetix.gallavia.room.agora.ui.dialog.RequestMicListDialog;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.card.activity.CardSettingActivity;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.card.fragment.CardShowFragment;
import cn.symetix.gallavia.room.card.model.CardGameType;
import cn.symetix.gallavia.room.card.model.CardPlayMethod;
import cn.symetix.gallavia.room.card.view.CardDesk;
import cn.symetix.gallavia.room.card.view.CardPlayView;
import cn.symetix.gallavia.room.message.GameMessageKey;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.game.CardGameMessage;
import cn.symetix.gallavia.room.event.RedBagEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.InviteHosterMsg;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RedBagMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.model.RedBagList;
import cn.symetix.gallavia.room.test.BoxSettingActivity;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.PopupWindow;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.room.widget.AgoraRedBagAndBaoXiangcontainer;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.widget.AgoraRoomScoreView;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.FloatEnterRoomAnimView;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import cn.symetix.gallavia.widget.SVGAImageViewWrap;
import cn.symetix.gallavia.widget.SlidingLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.AgoraInviteDialog;
import com.garretra.kshare.requestobjs.AgoraTheaterObj;
import com.garretra.kshare.dialog.SetHostMicTipDialog;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.OneLineLyricView;
import com.garretra.songstudio.LiveSongStudio;

import org.dortevel.fastapi.API;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.agora.rtc.IRtcEngineEventHandler;
import io.reactivex.disposables.Disposable;

/**
 * The multi (video chat) room screen: the seats of the room (host, guest, owner and the
 * maxuser mic seats) in a grid, chat, gifts, songs with lyrics, red bags and room games. The room
 * socket's messages reach it through its processors, the RTC channel through the worker thread
 * (BaseAgoraRoomFragment.joinChannel after the join answer). LiveRoomAgoraFragment2 (the
 * activity's) and the home feed's AaRoomStateFragment build on it.
 */
public abstract class LiveRoomAgoraFragment extends BaseAgoraRoomFragment {
    /**
     * Prefix for this class's log lines through ULog.
     */
    protected static final String TAG = "LiveRoomAgoraFragment";
    /** The tag a login started from the room comes back to. */
    public static final String TAG_ROOM_FRAGMENT = "LiveRoomAgoraFragment";

    /** The fragment's UI handler; controllers reach it through sendMessage(Message). */
    protected static Handler mHandler;

    /**
     * None of these public view fields is assigned in this class; viewCreated and the methods
     * after it use them directly, so they must be set before viewCreated runs.
     */
    public CardDesk cardDesk;
    public GridVideoViewContainer mGridVideoViewContainer;
    public ViewGroup container;
    public RelativeLayout mainLayout;
    public FrameLayout headerLayout;
    public ViewGroup roomHeader;
    public ImageView controlTuning;
    public View room_sendmessage_btn;
    public ViewGroup funcPrivateChatLayout;
    public TextView messageRedDot;
    public RelativeLayout funcGiftLayout;
    public ImageButton funcUseAudio;
    public RelativeLayout funcListMoreLayout;
    public ImageView listMoreRedDot;
    public KalaOKLyricView kalaOKLyricView;
    public OneLineLyricView oneLineLyricView;
    public TextView lyricTimeView;
    public RelativeLayout echoLayout;
    public RelativeLayout roomMessageLayout;
    public RelativeLayout roomMessageContent;
    public ListView messageListView;
    public View vInputHolder;
    public ViewGroup mLiveGiftLayout;
    public RelativeLayout controlLayout;
    public SimpleDraweeView mTopGiftAnimalView;
    public ViewGroup mFullVehicleView;
    public FrameLayout centerGiftContainer;
    public SlidingLayout roomDanmuView;
    public FrameLayout transitionLayout;
    public FloatActivitiesViewContainer floatActivitiesViewContainer;
    public FlyMessageViewContainer flyMessageViewContainer;
    public AgoraRedBagAndBaoXiangcontainer agoraRedBaoBaoxiangFl;
    public RedBagViewContainer miniRedBagViewContainer;
    public FloatEnterRoomAnimView floatEnterRoomAnimView;
    public AnchorRankView anchor_rank_vw;
    public GiftSlotAnimView gift_slot_anim_vw;
    public LinearLayout listview_container_ll;
    public SVGAImageViewWrap svga_iv;
    public RelativeLayout onelinelyric_rl;
    public RelativeLayout twolinelyricView_rl;
    public RelativeLayout lyric_and_rank_rl;
    public TextView comment_tip_tv;
    public TextView sendgift_tip_tv;
    public TextView shareroom_tip_iv;
    public ImageView funcListMore;
    public AgoraRoomScoreView room_score_vw;
    public RelativeLayout card_player_container;
    public RelativeLayout theater_rl;
    public RelativeLayout cp_heart_rl;
    public PlayerImageView agora_room_bg;
    public TextView room_tv_song_num;
    public ImageView diange_ll_tip_iv;
    public View special_seat_vw;
    public ImageView room_clear_screen_btn;
    public View fly_message_container_parent;
    public View gift_anim_container;
    public View view_full_vehicle_container;
    public View room_live_gift_message_layout;
    public View float_activities_container2;
    public View float_red_bag_container2;
    public TextView diange_tv;
    public FrameLayout videoContainerFl;
    public ImageButton btn_web_action;
    public FrameLayout gift_play_fl;
    public DragFloatingButton float_btn_laugh;
    public View btn_card;
    public View room_mic_layout;

    /**
     * Built in viewCreated, or earlier on demand by getAgoraLiveObjectController2;
     * cleanLiveObjectcontroller destroys it and sets it back to null.
     */
    protected AgoraLiveObjectController mAgoraLiveObjectController;
    protected AgoraLiveController mAgoraLiveController;
    protected RoomGameManager room_game_manger;
    protected RoomInputFragment inputFragment;
    protected SendGiftBottomDialog mSendGiftBottomDialog;
    protected RoomGameHelper gameHelper;
    protected RoomGameHelper privateGameHelper;
    /**
     * Passed into the room menu when doMoreBtn opens it; this class only reads the value and never
     * assigns it.
     */
    protected int mClubApplyNum;
    protected int mGiftRecordNum;
    /** The room's gifts, which the menu's gift record shows (as the karaoke room's gift list). */
    protected RoomMessageAdapter mGiftRecordAdapter;
    /**
     * Set by the first exitClean call; later calls return at once, so the release runs once.
     */
    protected boolean exitClean;
    /**
     * Written by changeRoom; nothing in this class reads it.
     */
    protected String changeRoomRid;
    /**
     * The one-second tick that calls showRoomActions; stopShowInnerADTimer disposes it.
     */
    private Disposable mShowInnerADDisposable;
    /**
     * The red bag list request; getRoomRedBag disposes a still-running one before it starts a new
     * one.
     */
    private Disposable redBagObservable;
    /**
     * The detail request for a newly added red bag; a newer Add message disposes the previous
     * request.
     */
    private Disposable redBagInfoObservable;

    /**
     * Message kind to processor, filled in the anonymous subclass's initializer. register and
     * unregister walk the same map, so each key is removed with the same instance it was added
     * with.
     */
    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_Join, new JoinMessageProcess());
            put(MessageKey.Message_Leave, new LeaveMessageProcess());
            put(MessageKey.Message_Talk, new TalkMessageProcess());
            put(MessageKey.Message_STalk, new STalkMessageProcess());
            put(MessageKey.Message_Gift, new GiftMessageProcess());
            // Gifts and vehicle gifts share the one gift handling path.
            put(MessageKey.Message_Gift_Vehicle, new GiftMessageProcess());
            put(MessageKey.Message_OpenMic, new OpenMicMessageProcess());
            put(MessageKey.Message_CloseMic, new CloseMicMessageProcess());
            put(MessageKey.Message_CancelMic, new CancelMicMessageProcess());
            put(MessageKey.Message_AdjustMic, new AdjustMicMessageProcess());
            put(MessageKey.Message_Control_Mic, new ControlMicProcess());
            put(MessageKey.Message_X_InviteMic, new XInviteMicProcess());
            put(MessageKey.Message_X_ReqMic, new XReqMicMessageProcess());
            put(MessageKey.Message_X_ChangeMic, new XChangeMicProcess());
            put(MessageKey.Message_Confirm, new ConfirmMicMessageProcess());
            put(MessageKey.Message_X_ConfirmMic, new XConfirmMicProcess());
            put(MessageKey.Message_Change_HostMic, new ChangeHostMicProcess());
            put(MessageKey.Message_Send_HostMic, new HostMicGiftProcess());
            put(MessageKey.Message_RoomMod, new RoomModMessageProcess());
            put(MessageKey.Message_X_Cancel_Song, new XCancelSongProcess());
            put(MessageKey.Message_Open_Song, new OpenSongProcess());
            put(MessageKey.Message_Song_Begin, new SongBeginProcess());
            put(MessageKey.Message_X_Adjust_Song, new XAdjustSongProcess());
            put(MessageKey.Message_NOTIFY, new NotifyMessageProcess());
            put(MessageKey.Message_Sing_Ready, new SingReadyProcess());
            put(MessageKey.Message_Song_End, new SongEndProcess());
            // The red bag processor is a static class, so it receives the fragment explicitly.
            put(MessageKey.Message_Red_Bag, new RedBagMessageProcess(LiveRoomAgoraFragment.this));
            // One instance serves both invitation keys; onInviteHosterMsg tells host from guest by
            // the message's key.
            InviteHosterProcess inviteHoster = new InviteHosterProcess();
            put(MessageKey.Message_INVITE_HOSTMIC, inviteHoster);
            put(MessageKey.Message_INVITE_GUESTMIC, inviteHoster);
        }
    };

    /**
     * Holds the fragment weakly; events still queued after it is gone are dropped. 1000 carries a
     * song whose pitch data came in (AgoraLiveController.onReqSongPitchSucc).
     */
    protected static class UiHandler extends Handler {
        /**
         * Weak, so a queued message does not keep a closed room fragment in memory.
         */
        private final WeakReference<LiveRoomAgoraFragment> ref;

        UiHandler(LiveRoomAgoraFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRoomAgoraFragment fragment = ref.get();
            // The fragment was collected, so the message is dropped.
            if (fragment == null) {
                return;
            }
            // Other what values are ignored, as are messages whose obj is not a Song and messages
            // that arrive before the controller exists.
            if (msg.what == 1000 && msg.obj instanceof Song && fragment.mAgoraLiveController != null) {
                fragment.mAgoraLiveController.onSingReadyAck((Song) msg.obj);
            }
        }
    }

    /** Messages are delivered only while a fragment's view exists; otherwise dropped. */
    public static void sendMessage(Message msg) {
        // mHandler is static, so messages go to whichever instance created it last; before any
        // onCreate, or after onDestroy clears it, they are dropped.
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.fragment_live_room_agora;
        // Each new instance takes over the shared handler; an older instance that is still alive
        // stops receiving sendMessage calls.
        mHandler = new UiHandler(this);
        // EventBus throws when the same subscriber registers twice, so the call is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public View findViewById(int id) {
        // Returns null before the view exists rather than failing.
        return mainView == null ? null : mainView.findViewById(id);
    }

    @Override
    public void viewCreated() {
        // Fresh seat lists on every new view; initView fills them later.
        mUserList = new ArrayList<>();
        mSpecialSeat = new ArrayList<>();
        initMessageListView();
        // Replaces any controller that getAgoraLiveObjectController2 made earlier.
        mAgoraLiveObjectController = createLiveObjectController();
        mAgoraLiveController = new AgoraLiveController(getActivity(), this, LiveSongStudio.SongStudioMod.Perform);
        mAgoraLiveController.setLyricView(kalaOKLyricView);
        // The controller's header view goes inside roomHeader, and its exit button leads to
        // exitRoom.
        roomHeader.addView(mAgoraLiveController.getView());
        mAgoraLiveController.setExitLisener(v -> exitRoom());
        // Without a room, the grid and the header get no room info at this point.
        if (getRoom() != null) {
            mGridVideoViewContainer.setRoom(getRoom());
            mAgoraLiveController.showRoomInfo(getRoom());
        }
        prepareInput();
        initGiftDialog();
        // Processors are registered after the chat adapter and the gift dialog exist, so the first
        // socket messages already find them.
        registerMessageController();
        registerCardGame();
        room_sendmessage_btn.setOnClickListener(v -> {
            if (inputFragment != null) {
                inputFragment.show(true);
            }
        });
        // No target user is given; sendGift then picks the first seated user.
        funcGiftLayout.setOnClickListener(v -> sendGift(null));
        // as the karaoke room's private chat and more buttons
        funcPrivateChatLayout.setOnClickListener(v -> {
            if (!KShareUtil.processAnonymous(getActivity())) {
                // An anonymous user gets the processAnonymous handling instead of the chat.
                chatPrivate(1);
            }
        });
        funcListMoreLayout.setOnClickListener(v -> doMoreBtn());
        // The tag holds the user that openFuncAudio last set, or null.
        funcUseAudio.setOnClickListener(v -> switchAudio((User) v.getTag()));
    }

    /** The room's private chats over the room; a user who hasn't confirmed a phone number is sent to do so first. */
    private void chatPrivate(int managerUid) {
        // Users on the owner mic skip the phone check; for everyone else a true result from
        // checkPhoneValidate stops here.
        if (!isOwnerMicer(Session.getCurrentAccount().uid) && AuthCheck.checkPhoneValidate(getActivity(), getLiveConfig())) {
            return;
        }
        if (getActivity() != null) {
            KShareUtil.pushFromBottomWithBackStack(getChildFragmentManager(), ChatPrivateDialog.newInstance(managerUid, getRoom()), ChatPrivateDialog.TAG);
        }
    }

    private PopupWindow mRoomPop;

    /** The room's menu; its box item is offered to the room's admins when the room has a box game. */
    private void doMoreBtn() {
        // A menu that is already open is cleaned up before a new one replaces it.
        if (mRoomPop != null) {
            mRoomPop.clean();
        }
        PopupWindow.PopupParams params = new PopupWindow.PopupParams();
        params.setBox(LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BOX) != null
                && RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid));
        mRoomPop = new PopupWindow(getActivity(), getRoom(), null, getSocketRouter(), mClubApplyNum, params);
        // The menu's event clears both the menu and this reference.
        mRoomPop.setEvent(() -> {
            if (mRoomPop != null) {
                mRoomPop.clean();
                mRoomPop = null;
            }
        });
        mRoomPop.setGiftNum(mGiftRecordNum);
        mRoomPop.show();
    }

    /** The menu's items that act on the room screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage message) {
        // Only view messages are handled, and only while a room and an activity exist.
        if (message == null || message.mType != EventMessage.EventMessageType.ViewMessage || getRoom() == null || getActivity() == null) {
            return;
        }
        if (message.mViewId == R.id.btn_box) {
            if (RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid)) {
                BoxSettingActivity.launch(getActivity(), getRoom().rid);
            } else {
                Toaster.showShortToast(getString(R.string.box_game_owner_only_open));
            }
        } else if (message.mViewId == R.id.room_share_btn) {
            new OnekeyShare(getRoom(), getActivity()).show();
        } else if (message.mViewId == R.id.room_gift_record_btn) {
            PrivateSessionFragment record = PrivateSessionFragment.newInstance(1);
            // The record page shares mGiftRecordAdapter, so it shows the same gift list that
            // GiftMessageProcess fills.
            record.mId = 3;
            record.hasKongbai = false;
            record.setAdapter(mGiftRecordAdapter);
            KShareUtil.pushFromBottom(getChildFragmentManager(), record, R.id.container);
        } else if (message.mViewId == R.id.key_theater_mode) {
            // as the karaoke room's theater event: the server turns the mode and tells the room (roomUpdate)
            if (getRoom().isTheaterModel()) {
                new AgoraTheaterObj().disEnableTheaterModel(getRoom().rid);
            } else {
                new AgoraTheaterObj().enableTheaterModel(getRoom().rid);
            }
        } else if (message.mViewId == R.id.key_room_bg_set && !TextUtils.isEmpty(getRoom().roomback_dress_url)) {
            SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().showTitle(false).url(getRoom().roomback_dress_url));
        }
    }

    /** The audio button of the user's own host, guest or owner mic: shown while the user is on it, lit while heard. */
    @Override
    public void openFuncAudio(User user) {
        // The button shows only for the current user sitting on a host, guest or owner mic; for
        // anyone else it hides but still keeps the tag.
        boolean mine = user != null && user.isOnHostMic && isMe(user);
        funcUseAudio.setVisibility(mine ? View.VISIBLE : View.GONE);
        funcUseAudio.setTag(user);
        if (mine) {
            // silent 0 means heard: the lit icon, and a description naming the mute action a tap
            // would take.
            funcUseAudio.setImageResource(user.silent == 0 ? R.drawable.live_room_use_audio_selected : R.drawable.live_room_use_audio_normal);
            funcUseAudio.setContentDescription(getString(user.silent == 0 ? R.string.mute_audio : R.string.cancel_mute_audio));
        }
    }

    /** Mutes or opens the user's voice on the mic, and tells the room (as the karaoke room's host mic button). */
    private void switchAudio(User me) {
        if (me == null || getRoom() == null) {
            return;
        }
        // A silent of 0 becomes 1, and any other value becomes 0.
        me.silent = me.silent == 0 ? 1 : 0;
        // Local capture and the published stream both follow the new state: off and muted when
        // silent, on and unmuted when heard.
        worker().enableLocalAudio(me.silent == 0);
        worker().muteLocalAudioStream(me.silent != 0);
        // The room is told the user's uid and the new silent value.
        MicMessage msg = new MicMessage(MicMessage.MicType.Silent, getRoom());
        msg.mUid = me.mUid;
        msg.state = me.silent;
        sendSocketMessage(msg);
        // Redraws the button for the new state.
        openFuncAudio(me);
    }

    /** A seat's tap: a taken seat opens its user's card, an empty one the mic list for that seat (an admin's with invitations and songs). */
    protected void onSeatClick(int position, RoomUserStatus seat) {
        if (getActivity() == null || getRoom() == null || seat == null) {
            return;
        }
        String uid = Session.getCurrentAccount().uid;
        // Whether the current user is on a mic decides if the list opens for going down or for
        // going up.
        boolean onMic = isOnMic(uid);
        // A taken seat always opens the user card, whatever the viewer's role.
        if (seat.isUpMic()) {
            LiveDialogUtil.showUserDialog(getActivity(), seat.getUser(), getRoom());
        } else if (RoomUtils.isAdminUser(getRoom(), uid)) {
            // For admins, the users now on a mic seat are collected by uid and passed to the
            // invite dialog together with the seat's pos.
            HashMap<String, User> onMicUsers = new HashMap<>();
            for (RoomUserStatus s : mUserList) {
                if (s.isUpMic()) {
                    onMicUsers.put(s.getUser().mUid, s.getUser());
                }
            }
            AgoraInviteDialog.getInstance(getRoom(), AgoraRequestMicListFragment.TYPE_UP_MIC, seat.pos, onMicUsers, onMic, uid)
                    .show(getChildFragmentManager(), AgoraInviteDialog.class.getSimpleName());
        } else {
            // Non-admins get the list for this seat: the down list when already on a mic,
            // otherwise the up list.
            RequestMicListDialog.newInstance(onMic ? AgoraRequestMicListFragment.TYPE_DOWN_MIC : AgoraRequestMicListFragment.TYPE_UP_MIC,
                    getRoom(), seat.pos, false, onMic).show(getChildFragmentManager(), AgoraRequestMicListFragment.TAG);
        }
    }

    /**
     * Subclasses override this to supply their own controller; viewCreated and
     * getAgoraLiveObjectController2 both build through it.
     */
    protected AgoraLiveObjectController createLiveObjectController() {
        return new AgoraLiveObjectController(getActivity());
    }

    public AgoraLiveObjectController getAgoraLiveObjectController() {
        return mAgoraLiveObjectController;
    }

    /** The controller, made on first use (a room opened before its views). */
    public AgoraLiveObjectController getAgoraLiveObjectController2() {
        // Made only when missing and an activity exists; otherwise the current value, possibly
        // null, is returned.
        if (mAgoraLiveObjectController == null && getActivity() != null) {
            mAgoraLiveObjectController = createLiveObjectController();
        }
        return mAgoraLiveObjectController;
    }

    public AgoraInfo getAgoraInfo() {
        return mAgoraInfo;
    }

    public void initMessageListView() {
        // Without a room or an activity the list gets no adapter.
        if (getRoom() == null || getActivity() == null) {
            return;
        }
        // The adapters are created once per fragment and reused by a rebuilt view, so chat and
        // gift records survive view recreation.
        if (mRoomMessageAdapter == null) {
            mRoomMessageAdapter = new RoomMessageAdapter(getActivity(), 0, getRoom());
            // The chat keeps up to 100 items and the gift record up to 500.
            mRoomMessageAdapter.setLimit(100, false);
            mRoomMessageAdapter.setRoomClass(getRoom().getRoomClass());
            mGiftRecordAdapter = new RoomGiftRecordAdapter(getActivity(), 2, getRoom());
            mGiftRecordAdapter.setLimit(500, true);
            mGiftRecordAdapter.setMsgAdapter(false);
        }
        // The adapter is reattached on every call, because a new view brings a new ListView.
        messageListView.setAdapter(mRoomMessageAdapter);
    }

    protected void registerMessageController() {
        // Without a messageController nothing is registered, and no room socket message reaches
        // these processors.
        if (messageController == null) {
            return;
        }
        for (Map.Entry<MessageKey, LiveMessageProcessV2> entry : messageProcessMap.entrySet()) {
            messageController.registerMessageProcess(entry.getKey(), entry.getValue());
        }
    }

    protected void unregisterMessageController() {
        if (messageController == null) {
            return;
        }
        // The tick stops before the processors are removed.
        messageController.stopTickMessage();
        for (Map.Entry<MessageKey, LiveMessageProcessV2> entry : messageProcessMap.entrySet()) {
            messageController.unregisterMessageProcess(entry.getKey(), entry.getValue());
        }
    }

    /** The seats after the join answer: the maxuser mic seats, which the grid counts (4, 6, 8 or 10; in vibe mode the top mics first); host, guest and owner before them only in theater mode, whose row shows them. */
    @Override
    protected void initView(AgoraInfo info) {
        super.initView(info);
        Room room = getRoom();
        if (room == null || getActivity() == null) {
            return;
        }
        // The seats are rebuilt from the room on every join answer; nothing from an earlier layout
        // remains.
        mUserList.clear();
        // Theater mode only: the host seat is added whenever a host exists, while guest and owner
        // seats are added only when isOnHostMic is set.
        boolean theater = mGridVideoViewContainer.isTheaterMode();
        if (theater && room.hostMicer != null) {
            mUserList.add(seat(RoomUserStatus.POS_HOST, RoomUserStatus.IDENTITY.HOST, room.hostMicer));
        }
        if (theater && room.guestMicer != null && room.guestMicer.isOnHostMic) {
            mUserList.add(seat(RoomUserStatus.POS_GUEST, RoomUserStatus.IDENTITY.GUEST, room.guestMicer));
        }
        if (theater && room.ownerMicer != null && room.ownerMicer.isOnHostMic) {
            mUserList.add(seat(RoomUserStatus.POS_OWNER, RoomUserStatus.IDENTITY.OWNER, room.ownerMicer));
        }
        List<User> upMic = room.alreadyUpMicUsers == null ? new ArrayList<>() : room.alreadyUpMicUsers;
        // Mic seats 0 to maxuser-1 are built in order. For example, maxuser 4 with one up-mic user
        // at pos 2 gives empty seats 0, 1 and 3, and that user on seat 2. If two users share a
        // pos, the later one in the list wins, and a pos at or above maxuser gets no seat.
        for (int i = 0; i < room.maxuser; i++) {
            User onSeat = null;
            for (User u : upMic) {
                if (u != null && u.pos == i) {
                    onSeat = u;
                }
            }
            mUserList.add(seat(i, RoomUserStatus.IDENTITY.NORMAL, onSeat));
        }
        // Later changes edit mUserList in place and redraw single positions, so each list index
        // must stay the grid position.
        mGridVideoViewContainer.initViewContainer(getActivity(), mUserList, true);
        // The click listener is set again on every rebuild, because the adapter may be new.
        mGridVideoViewContainer.getAdapter().setOnGridItemClickListener(this::onSeatClick);
        refreshGiftDialogMicUsers();
    }

    private static RoomUserStatus seat(int pos, RoomUserStatus.IDENTITY identity, User user) {
        RoomUserStatus status = new RoomUserStatus(pos, identity);
        status.pos = pos;
        // A null user leaves the seat empty.
        if (user != null) {
            status.setUser(user);
        }
        return status;
    }

    /** A seat changes (x_changemic): the user who went down leaves its seat, one who came up takes its pos. */
    protected class XChangeMicProcess extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onServerMsg(MicMessage msg) {
            if (mUserList == null) {
                return;
            }
            // A message with a down user is handled as a leave, and its up user is ignored.
            boolean down = msg.mDownUser != null && !TextUtils.isEmpty(msg.mDownUser.mUid);
            User user = down ? msg.mDownUser : msg.mUpUser;
            if (user == null || TextUtils.isEmpty(user.mUid)) {
                return;
            }
            // Finds the seat that already holds this uid; -1 when none does.
            int at = LiveRoomBusinessHandler.findPositionByUid(mUserList, user.mUid);
            // A leave clears the seat but keeps its pos. A leave for a user who holds no seat
            // changes no seat, though the role and chat steps below still run.
            if (down && at >= 0) {
                mUserList.get(at).resetUser(mUserList.get(at).pos);
            } else if (!down && at < 0) {
                for (int i = 0; i < mUserList.size() && at < 0; i++) {
                    RoomUserStatus seat = mUserList.get(i);
                    if (seat.identity == RoomUserStatus.IDENTITY.NORMAL && !seat.isUpMic() && seat.pos == user.pos) {
                        at = i;
                    }
                }
                // With no matching empty seat the whole message is dropped: no redraw, no role
                // change and no chat line.
                if (at < 0) {
                    return;
                }
                mUserList.get(at).setUser(user);
            }
            if (at >= 0) {
                mGridVideoViewContainer.notifyItemChanged(at);
            }
            if (TextUtils.equals(user.mUid, Session.getCurrentAccount().uid)) {
                // my seat: I publish (broadcaster) while on it, and listen again when down
                mClientRole = down ? 2 : 1;
                // The engine is reconfigured right away with the new role and the saved channel
                // info.
                doConfigEngine(mClientRole, mAgoraInfo);
            }
            if (mRoomMessageAdapter != null) {
                // Each handled seat change also appears as a chat line.
                mRoomMessageAdapter.addItem(msg, true);
            }
            refreshGiftDialogMicUsers();
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Records the join both on the worker and on the fragment.
        worker().setJoinChannalSuc(true);
        joinSuccess = true;
        ULog.d(TAG, "joined channel " + channel + " as " + uid);
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        if (speakers == null || mUserList == null) {
            return;
        }
        for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
            // Each speaker is matched to a seat by uid; speakers without a seat are skipped, and
            // each matched seat is redrawn on its own.
            int pos = LiveRoomBusinessHandler.findPositionByUid(mUserList, speaker.uid);
            if (pos >= 0) {
                mUserList.get(pos).volume = speaker.volume;
                mGridVideoViewContainer.notifyItemChanged(pos);
            }
        }
    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        // Keeps the stored role in step with what the engine reports.
        mClientRole = newRole;
    }

    @Override
    public void onLocalAudioStats(IRtcEngineEventHandler.LocalAudioStats stats) {
    }

    @Override
    protected void refreshGiftDialogMicUsers() {
        // Before initGiftDialog has run there is no dialog, and the call does nothing.
        if (mSendGiftBottomDialog != null) {
            mSendGiftBottomDialog.setRoomUpMicUserList(getGiftDialogMicList());
        }
    }

    @Override
    protected void setHostMic(User person, LiveObjectController.LiveObjectIndex index) {
        if (person == null || mUserList == null) {
            return;
        }
        // GuestMic maps to the guest seat, OwnerMic to the owner seat, and every other index to
        // the host seat.
        int pos = index == LiveObjectController.LiveObjectIndex.GuestMic ? RoomUserStatus.POS_GUEST
                : index == LiveObjectController.LiveObjectIndex.OwnerMic ? RoomUserStatus.POS_OWNER
                : RoomUserStatus.POS_HOST;
        RoomUserStatus.IDENTITY identity = pos == RoomUserStatus.POS_GUEST ? RoomUserStatus.IDENTITY.GUEST
                : pos == RoomUserStatus.POS_OWNER ? RoomUserStatus.IDENTITY.OWNER : RoomUserStatus.IDENTITY.HOST;
        // An existing seat with that identity gets the new user and is redrawn in place.
        int at = LiveRoomBusinessHandler.findPositionByIdentity(mUserList, identity);
        if (at >= 0) {
            mUserList.get(at).setUser(person);
            mGridVideoViewContainer.notifyItemChanged(at);
        } else if (mGridVideoViewContainer.isTheaterMode()) {
            mUserList.add(0, seat(pos, identity, person));
            mGridVideoViewContainer.notifyDataSetChanged();
        }
        refreshGiftDialogMicUsers();
    }

    @Override
    protected void onChangeHostMic() {
        if (getRoom() != null && getRoom().hostMicer != null) {
            setHostMic(getRoom().hostMicer, LiveObjectController.LiveObjectIndex.HostMic);
        }
    }

    public boolean isOnMic(String uid) {
        // Reads the current seat list, so the answer follows the last seat change.
        return LiveRoomBusinessHandler.isOnMic(mUserList, uid);
    }

    public boolean isOnVideoMic() {
        // The account uid is compared in its unsigned int form, and a missing list counts as not
        // on a video mic.
        return mUserList != null && LiveRoomBusinessHandler.isOnVideoMic(mUserList,
                cn.symetix.gallavia.room.agora.utils.IntegerUtils.parseUnsignedInt(Session.getCurrentAccount().uid));
    }

    public boolean isSinging(User user) {
        return mUserList != null && LiveRoomBusinessHandler.isSinging(mUserList, user);
    }

    public int getUserSilent(String uid) {
        // -1 when there is no seat list yet.
        return mUserList == null ? -1 : LiveRoomBusinessHandler.getUserSilent(mUserList, uid);
    }

    public int getClubApplyNum() {
        return mClubApplyNum;
    }

    public int getGiftRecordNum() {
        return mGiftRecordNum;
    }

    // ---------------------------------------------------------------- card game (the game socket)

    /** The room's card game as the game socket last told it; null when none runs. */
    protected CardGameMessage.DataCard cardGame;

    /**
     * One key list serves both register and unregister, so both touch the same keys.
     */
    private static final GameMessageKey[] CARD_KEYS = {
            GameMessageKey.Message_Game_Login,
            GameMessageKey.Message_Card_Start,
            GameMessageKey.Message_Card_Reset,
            GameMessageKey.Message_Card_Deal,
            GameMessageKey.Message_Card_Show,
            GameMessageKey.Message_Card_Stop};

    /** The answers to the user's own requests and the table's news to the room are handled alike. */
    private final LiveMessageProcessV2<CardGameMessage> cardProcess =
            new LiveMessageProcessV2<CardGameMessage>() {
                @Override
                public void onAckMsg(CardGameMessage message) {
                    // Answers to this user's own requests and broadcasts to the room run the same
                    // code.
                    onCardMessage(message);
                }

                @Override
                public void onCommonProcess(CardGameMessage message) {
                    onCardMessage(message);
                }
            };

    protected void registerCardGame() {
        if (gameMessageController != null) {
            for (GameMessageKey key : CARD_KEYS) {
                gameMessageController.registerMessageProcess(key, cardProcess);
            }
        }
    }

    protected void unregisterCardGame() {
        stopGameHB();
        if (gameMessageController != null) {
            for (GameMessageKey key : CARD_KEYS) {
                gameMessageController.unregisterMessageProcess(key, cardProcess);
            }
        }
    }

    /** The login answer starts the game heartbeat; the table opens on start, deals, turns cards up and closes on stop. */
    protected void onCardMessage(CardGameMessage message) {
        // Without a desk every card message is ignored, including the heartbeat start on login.
        if (message == null || cardDesk == null) {
            return;
        }
        CardGameMessage.DataCard data = message.dataCard;
        switch (message.mKey) {
            case Message_Game_Login:
                // A server interval of zero or less falls back to 10.
                startGameHB(message.hb_interval > 0 ? message.hb_interval : 10);
                // Login opens the table only when the data names a game type and no game is held
                // yet; a later login while a game runs only restarts the heartbeat.
                if (data != null && data.getGameType() != null && cardGame == null) {
                    cardGame = data;
                    cardDesk.setVisibility(View.VISIBLE);
                    cardDesk.openGame(data);
                }
                break;
            case Message_Card_Start:
            case Message_Card_Reset:
                // Start and reset always close the table and reopen it with the new data, so an
                // old game never stays under the new one.
                if (data != null) {
                    cardGame = data;
                    cardDesk.closeGame();
                    cardDesk.setVisibility(View.VISIBLE);
                    cardDesk.openGame(data);
                }
                break;
            case Message_Card_Deal:
            case Message_Card_Show:
                if (data != null && data.player != null) {
                    // Only a deal runs dispatchCard; both a deal and a show then post every
                    // player's hand.
                    if (message.mKey == GameMessageKey.Message_Card_Deal) {
                        cardDesk.dispatchCard(data);
                    }
                    // each player's page shows the hand it now holds
                    for (Map.Entry<Integer, CardGameMessage.DataCard.Data> e : data.player.entrySet()) {
                        // The game type comes from the held game when there is one, otherwise from
                        // this message's data.
                        EventBus.getDefault().post(new CardEvent.CardShowFragmentEvent(e.getKey(),
                                e.getValue().isShowed(), e.getValue().convert2CardItem(cardGame != null ? cardGame.getGameType() : data.getGameType())));
                    }
                }
                break;
            case Message_Card_Stop:
                // Stop drops the held game and closes the table, so the next login may open a new
                // one.
                cardGame = null;
                cardDesk.closeGame();
                break;
            default:
                break;
        }
    }

    /** The room's card commands: the heartbeat, the set-up screen (owner's menu), the end of the game. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardEvent(CardEvent event) {
        // Without a room or a game socket controller the event is dropped.
        if (event == null || getRoom() == null || gameMessageController == null) {
            return;
        }
        String uid = Session.getCurrentAccount().uid;
        switch (event.type) {
            case HB:
                gameMessageController.sendMessage(new CardGameMessage(
                        GameMessageKey.Message_Game_Heartbeat).hb(getRoom().rid, uid));
                break;
            case Setting:
                if (getActivity() != null) {
                    // The held game, which may be null, goes to the settings screen.
                    CardSettingActivity.launch(getActivity(), getRoom().rid, cardGame);
                }
                break;
            case Close:
                // Only the stop request is sent here; the table closes when Message_Card_Stop
                // arrives in onCardMessage.
                gameMessageController.sendMessage(new CardGameMessage(
                        GameMessageKey.Message_Card_Stop).stopGame(getRoom().rid, uid));
                break;
        }
    }

    /** A seat's cards tapped: that player's card page opens over the room (its close pops it). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardPreviewEvent(CardEvent.CardPreviewEvent event) {
        // playerId is used as the grid adapter position of that player's seat.
        android.support.v7.widget.RecyclerView.ViewHolder seat = mGridVideoViewContainer == null ? null
                : mGridVideoViewContainer.findViewHolderForAdapterPosition(event.playerId);
        // No game, a seat that is not laid out, or a detached fragment: no page opens.
        if (cardGame == null || seat == null || !isAdded()) {
            return;
        }
        CardPlayView hand = seat.itemView.findViewById(R.id.cardPlayView);
        // The page gets a copy of the seat's card items, not the seat's own list.
        KShareUtil.pushBottomNested(getChildFragmentManager(), CardShowFragment.getInstance(cardDesk, event.playerId,
                mGridVideoViewContainer.getItem(event.playerId).getUid(), CardGameType.parse(cardGame.gameName),
                CardPlayMethod.parse(String.valueOf(cardGame.method)), new ArrayList<>(hand.getCardItems()),
                hand.isShowed()), R.id.card_player_container);
    }

    /** A card game runs while the card desk holds an open game (the desk itself always holds the seats). */
    public boolean isCardGameStart() {
        return cardDesk != null && cardDesk.isGameOpen();
    }

    public RoomGameHelper getGameHelper() {
        return gameHelper;
    }

    public RoomGameHelper getPrivateGameHelper() {
        // Made on first use and kept afterwards.
        if (privateGameHelper == null) {
            privateGameHelper = new RoomGameHelper();
        }
        return privateGameHelper;
    }

    public InputFragment getInputFragment() {
        return inputFragment;
    }

    public SendGiftBottomDialog getGiftDialog() {
        return mSendGiftBottomDialog;
    }

    public void prepareInput() {
        if (getRoom() == null) {
            return;
        }
        inputFragment = RoomInputFragment.getInstance(getRoom(), null, false, LiveRoomShareObject.getInstance().mHanHua);
        inputFragment.setGamePhizEnabled(getRoom().game_enabled == 1);
        // Shouted text goes to doHanHua and closes the input; plain talk goes to sendTalk and
        // keeps the input open.
        inputFragment.setRoomInputListener((text, hanhua, isGameText) -> {
            if (hanhua) {
                doHanHua(text);
                inputFragment.closeInput();
            } else {
                sendTalk(text);
            }
        });
        inputFragment.prepare(getChildFragmentManager(), R.id.fl_input);
        // A fresh game helper is made with each new input.
        gameHelper = new RoomGameHelper();
    }

    /** A public talk line to the room; it shows when the socket hands it back. */
    protected void sendTalk(String text) {
        // Empty or whitespace-only text is ignored, as is text sent while no messageController
        // exists.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()) || messageController == null) {
            return;
        }
        ChatMessage message = new ChatMessage(ChatMessage.ChatType.Chat_Public, getRoom());
        message.mMessage = text;
        sendSocketMessage(message);
    }

    public void closeInput() {
        if (inputFragment != null) {
            inputFragment.closeInput();
        }
    }

    protected void initGiftDialog() {
        // The theme is read once, when the dialog is built.
        mSendGiftBottomDialog = new SendGiftBottomDialog.Builder(getActivity())
                .setFrom(SendGiftBottomDialog.FROM.ROOM)
                .setRid(getRoom() == null ? null : getRoom().rid)
                .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK)
                .setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL)
                .build();
    }

    /** The mic seats with a user, in seat order (in theater mode host, guest, owner first). */
    public List<RoomUserStatus> getGiftDialogMicList() {
        List<RoomUserStatus> micers = new ArrayList<>();
        // A uid counts once, on its first seat: a user who holds the host seat and a mic seat in
        // theater mode appears only under the host seat.
        Set<String> uids = new HashSet<>();
        if (mUserList != null) {
            for (RoomUserStatus status : mUserList) {
                if (status.isUpMic() && uids.add(status.getUid())) {
                    micers.add(status);
                }
            }
        }
        return micers;
    }

    public void sendGift(User user) {
        if (getRoom() == null || mSendGiftBottomDialog == null) {
            return;
        }
        List<RoomUserStatus> micers = getGiftDialogMicList();
        // An explicit user is kept. With no user, the first seated user is chosen, or null when
        // nobody is seated.
        mSendGiftBottomDialog.setToUser2(user != null || micers.isEmpty() ? user : micers.get(0).getUser());
        mSendGiftBottomDialog.setRoomUpMicUserList(micers);
        mSendGiftBottomDialog.show();
    }

    public void sendGiftToHostMic() {
        if (getRoom() != null && getRoom().hostMicer != null) {
            sendGift(getRoom().hostMicer);
        } else {
            // With no host on the mic, only a centred toast shows.
            Toaster.showLongAtCenter(getActivity(), getString(R.string.no_hostmic));
        }
    }

    public void onPokerClick() {
        if (cardDesk != null) {
            // Each call flips the desk between shown and gone.
            cardDesk.setVisibility(cardDesk.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public void onLaughClick() {
        if (inputFragment != null) {
            inputFragment.show(true);
        }
    }

    /** Pick a song to queue for the mic with. */
    public void onUpMicOrDiangeClick() {
        if (getRoom() != null && getActivity() != null) {
            cn.symetix.gallavia.room.getmic.SongStudioActivity.launch(getRoom(), getActivity(), null);
        }
    }

    public void roomUpdate(SimpleMessage msg) {
        if (msg == null || msg.mPropertys == null || getRoom() == null) {
            return;
        }
        for (SimpleMessage.Property property : msg.mPropertys) {
            switch (property.getType()) {
                case RoomName:
                    getRoom().name = property.getNewValue();
                    break;
                case Movie_Mode:
                    // "1" turns movie mode on and any other value turns it off; the screen mode
                    // follows at once.
                    getRoom().movie_mode = "1".equals(property.getNewValue()) ? 1 : 0;
                    if (getRoom().isTheaterModel()) {
                        changeToTheaterMode();
                    } else {
                        changeToNormalMode();
                    }
                    break;
                default:
                    break;
            }
        }
        // The header is redrawn once after all properties have been applied.
        showRoomInfo(getRoom());
    }

    @Override
    public void showRoomInfo(Room room) {
        if (mAgoraLiveController != null && room != null) {
            mAgoraLiveController.showRoomInfo(room);
        }
    }

    public void changeRoom(String rid) {
        // The user card and the gift dialog close, the controller is cleaned and the channel is
        // left before the change is posted. The posted room carries only the rid.
        changeRoomRid = rid;
        LiveDialogUtil.dismissUserDialog();
        if (mSendGiftBottomDialog != null) {
            mSendGiftBottomDialog.destroy();
        }
        if (mAgoraLiveController != null) {
            mAgoraLiveController.clean();
        }
        doLeaveChannel();
        Room room = new Room();
        room.rid = rid;
        EventBus.getDefault().post(new cn.symetix.gallavia.room.event.RoomChangeEvent(room));
    }

    public void cancelMic() {
        // Sent only while the current user holds a seat; the mic id comes from that seat.
        if (getRoom() != null && isOnMic(Session.getCurrentAccount().uid)) {
            MicMessage mic = new MicMessage(MicMessage.MicType.CancelMic, getRoom());
            mic.mUid = Session.getCurrentAccount().uid;
            mic.mMicId = LiveRoomBusinessHandler.getMicId(mUserList, mic.mUid);
            sendSocketMessage(mic);
        }
    }

    /**
     * The room's mic actions from its dialogs and lists: 19 sends the message it carries, 3
     * cancels a mic, 6 answers an invitation or a request (XConfirmMic), 16 queues for a seat,
     * 7 leaves the mic, 9 invites the user to the mic (XInviteMic).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicEvent(cn.symetix.gallavia.room.agora.event.MicEvent event) {
        if (getRoom() == null) {
            return;
        }
        // A type 19 event already carries a built message, which is sent unchanged.
        if (event.type == 19) {
            sendSocketMessage(event.message);
        } else if (event.type == 3) {
            MicMessage message = new MicMessage(MicMessage.MicType.CancelMic, getRoom());
            // An empty mid or uid leaves those fields as the new message set them.
            if (!TextUtils.isEmpty(event.mid)) {
                message.mMicId = event.mid;
            }
            if (!TextUtils.isEmpty(event.uid)) {
                message.mUid = event.uid;
            }
            message.mAction = event.action;
            sendSocketMessage(message);
        } else if (event.type == 6) {
            MicMessage mic = new MicMessage(MicMessage.MicType.XConfirmMic, getRoom());
            // The uid is set only when the event's user is someone else; answering one's own
            // invitation leaves mUid unset, and so does an event with no user.
            if (event.user != null && !event.user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                mic.mUid = event.user.mUid;
            }
            mic.mAckType = event.ackType;
            sendSocketMessage(mic);
        } else if (event.type == 16) {
            MicMessage mic = new MicMessage(MicMessage.MicType.XReqMic, getRoom());
            mic.pos = event.pos;
            sendSocketMessage(mic);
        } else if (event.type == 7) {
            cancelMic();
        } else if (event.type == 9 && event.user != null) {
            MicMessage mic = new MicMessage(MicMessage.MicType.XInviteMic, getRoom());
            mic.mUid = event.user.mUid;
            sendSocketMessage(mic);
        }
    }

    public void stopUpPullStream() {
        if (mAgoraLiveObjectController != null) {
            mAgoraLiveObjectController.stopVideo();
        }
    }

    public void handleNetError() {
        // Only activities that implement ILiveRoomActivity show the network error.
        if (getActivity() instanceof ILiveRoomActivity) {
            ((ILiveRoomActivity) getActivity()).showNetError(getString(R.string.network_error));
        }
    }

    public void reportErrorMsg(int type) {
        ULog.d(TAG, "room error " + type);
        handleNetError();
    }

    public void reportAgoraErrorMsg(int error) {
        ULog.d(TAG, "rtc error " + error);
    }

    public void resetUI() {
        // Emptying the seat list empties the grid, because the grid draws that list.
        if (mUserList != null) {
            mUserList.clear();
            mGridVideoViewContainer.notifyDataSetChanged();
        }
    }

    protected void disconnectChannel() {
        doLeaveChannel();
        // After leaving the channel this fragment also stops receiving RTC callbacks.
        event().removeEventHandler(this);
    }

    /**
     * Does nothing here; exitRoom calls it just before finishing the activity.
     */
    protected void createRoomFloatWindow() {
    }

    /** The close button: the room goes on in the mini-room over the screen below, and this screen closes. */
    protected void exitRoom() {
        if (getActivity() == null) {
            return;
        }
        // The float window is created before the activity finishes.
        createRoomFloatWindow();
        getActivity().finish();
    }

    protected void finishCleanObjectctController() {
        cleanLiveObjectcontroller();
    }

    protected void cleanLiveObjectcontroller() {
        if (mAgoraLiveObjectController != null) {
            mAgoraLiveObjectController.destroy();
        }
        // Nulled after destroy; getAgoraLiveObjectController2 would build a new one while an
        // activity exists.
        mAgoraLiveObjectController = null;
    }

    /** Runs once; releases what the room holds. */
    public void exitClean() {
        if (exitClean) {
            return;
        }
        exitClean = true;
        // The handler is static, so this clears whatever is pending on the shared handler.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        stopShowInnerADTimer();
        if (redBagObservable != null) {
            redBagObservable.dispose();
        }
        if (redBagInfoObservable != null) {
            redBagInfoObservable.dispose();
        }
        // Message processors and heartbeats stop before the channel is left and the controllers
        // are destroyed, so incoming messages stop before the objects they use are released.
        unregisterMessageController();
        unregisterCardGame();
        stopHeartBeat();
        disconnectChannel();
        finishCleanObjectctController();
        if (mAgoraLiveController != null) {
            mAgoraLiveController.clean();
        }
        if (mSendGiftBottomDialog != null) {
            mSendGiftBottomDialog.destroy();
        }
        if (room_game_manger != null) {
            clearRoomGameManager();
        }
    }

    protected void clearRoomGameManager() {
        room_game_manger = null;
    }

    @Override
    public void onDestroy() {
        // Releases everything first, then stops EventBus delivery.
        exitClean();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // The shared handler is cleared only if it still belongs to this instance; a newer room's
        // handler is kept.
        if (mHandler instanceof UiHandler && ((UiHandler) mHandler).ref.get() == this) {
            mHandler = null;
        }
    }

    protected void changeToNormalMode() {
        if (theater_rl != null) {
            theater_rl.setVisibility(View.GONE);
        }
        // Normal mode hides the theater row and shows the grid.
        mGridVideoViewContainer.setVisibility(View.VISIBLE);
    }

    protected void changeToTheaterMode() {
        if (theater_rl != null) {
            theater_rl.setVisibility(View.VISIBLE);
        }
        // The theater grid is built from the current seat list, and the click listener is attached
        // again for the new adapter.
        mGridVideoViewContainer.initViewContainerForTheaterMode(getActivity(), mUserList);
        mGridVideoViewContainer.getAdapter().setOnGridItemClickListener(this::onSeatClick);
    }

    protected void checkRedBagPos() {
        if (miniRedBagViewContainer != null && agoraRedBaoBaoxiangFl != null) {
            // The red bag and box area follows the mini red bag list's visibility.
            agoraRedBaoBaoxiangFl.setVisibility(miniRedBagViewContainer.getVisibility());
        }
    }

    private void getRoomRedBag(boolean refresh) {
        // A still-running list request is disposed before the new one starts.
        if (redBagObservable != null && !redBagObservable.isDisposed()) {
            redBagObservable.dispose();
        }
        redBagObservable = API.get(getActivity(), LiveApi.class)
                .getRedBagList(getRoom().rid)
                .success(d -> onRedBad(d, refresh));
    }

    protected void onRedBad(RedBagList data, boolean is_clear) {
        if (miniRedBagViewContainer == null || getActivity() == null) {
            return;
        }
        // A non-empty list shows the container and adds the bags, clearing old ones first when
        // is_clear is set. An empty list with is_clear empties the container, and an empty list
        // without it changes nothing.
        if (data.getResult() != null && !data.getResult().isEmpty()) {
            miniRedBagViewContainer.setVisibility(View.VISIBLE);
            miniRedBagViewContainer.addRedBagList(data.getResult(), is_clear);
        } else if (is_clear) {
            miniRedBagViewContainer.cleanRedBagList();
        }
        // After the list changes, a position update is posted with the registered red bag
        // processor, or with null when none is registered.
        mHandler.post(new RedBagPosRunnable(null == messageProcessMap.get(MessageKey.Message_Red_Bag) ? null
                : (RedBagMessageProcess) messageProcessMap.get(MessageKey.Message_Red_Bag)));
    }

    /** As the karaoke room's: once the phone check passes, the room's config is marked confirmed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthPhoneSuc(AuthPhoneSucEvent event) {
        LiveConfig liveConfig = getLiveConfig();
        // Only the local config changes; nothing is sent to the server.
        if (liveConfig != null)
            liveConfig.is_auth = true;
    }

    /** A user card's private chat (3) or a user's (4) opens a chat with that user, after the phone check, as the karaoke room's. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatEvent event) {
        if ((event.type != 3 && event.type != 4) || getActivity() == null
                || (!isOwnerMicer(Session.getCurrentAccount().uid) && AuthCheck.checkPhoneValidate(getActivity(), getLiveConfig()))) {
            return;
        }
        ChatInfo info = new ChatInfo();
        // Type 3 takes the id and name from the event's account, type 4 from its user; the id is
        // mapped through TxImManager.
        info.setId(TxImManager.getTxUid(event.type == 3 ? event.account.uid : event.user.mUid));
        info.setChatName(event.type == 3 ? event.account.getFullName() : event.user.getFullName());
        MessageActivity3.launch3(getActivity(), info);
    }

    /** A song picked in the song studio (RoomUtil hands a multi room's pick over as AgoraEvent 3) is chosen for the user's mic, with what the other rooms send for a pick (x_choose_song). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgoraEvent(AgoraEvent event) {
        // Any other event type, a missing song or a missing room is ignored.
        if (event.type != AgoraEvent.AGORA_ROOM_SONG || event.song == null || getRoom() == null) {
            return;
        }
        MicMessage msg = new MicMessage(MicMessage.MicType.XChooseSong, getRoom());
        // The mic id of the seat that the current user holds.
        msg.mMicId = LiveRoomBusinessHandler.getMicId(mUserList, Session.getCurrentAccount().uid);
        msg.mBzid = event.song.bzid;
        msg.mSongId = event.song.uid;
        // Local songs also carry their name, artist and duration; other songs are named only by
        // their ids.
        if (event.song.isLocal) {
            msg.mSongName = event.song.name;
            msg.mSongArtist = event.song.singer;
            msg.mSongDuration = event.song.mDuration;
        }
        msg.song_source = event.song.song_source;
        sendSocketMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processRedBagEvent(RedBagEvent event) {
        // Only type 0 reloads the list, with clearing.
        if (event != null && event.getType() == 0 && getRoom() != null) {
            getRoomRedBag(true);
        }
    }

    /**
     * Does nothing here; the one-second timer calls it on each tick.
     */
    protected void showRoomActions() {
    }

    protected void startShowInnerADTimer() {
        stopShowInnerADTimer();
        // First tick after one second, then every second on the main thread. The timer stops
        // itself once the activity is gone or finishing, or on an error.
        mShowInnerADDisposable = io.reactivex.Observable.interval(1, 1, java.util.concurrent.TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        showRoomActions();
                    } else {
                        stopShowInnerADTimer();
                    }
                }, e -> stopShowInnerADTimer());
    }

    protected void stopShowInnerADTimer() {
        if (mShowInnerADDisposable != null && !mShowInnerADDisposable.isDisposed()) {
            mShowInnerADDisposable.dispose();
        }
        // Nulled even when it was already disposed.
        mShowInnerADDisposable = null;
    }

    protected void onInviteHosterMsg(InviteHosterMsg msg) {
        if (msg == null || getRoom() == null) {
            return;
        }
        // The host key marks a host mic invitation; every other key that reaches here marks a
        // guest one.
        LiveObjectController.LiveObjectIndex index = msg.getKey() == MessageKey.Message_INVITE_HOSTMIC
                ? LiveObjectController.LiveObjectIndex.HostMic : LiveObjectController.LiveObjectIndex.GuestMic;
        if (index == LiveObjectController.LiveObjectIndex.HostMic) {
            getRoom().host_mic_invitation = 1;
        } else {
            getRoom().guest_mic_invitation = 1;
        }
        openAcceptHostDialog();
    }

    /** Offers a pending host/guest mic invitation; null when there is none. */
    protected SetHostMicTipDialog openAcceptHostDialog() {
        // Returns null when nothing is pending; when both are pending, the host invitation is the
        // one offered.
        if (getRoom() == null || (getRoom().host_mic_invitation != 1 && getRoom().guest_mic_invitation != 1)) {
            return null;
        }
        SetHostMicTipDialog dialog = SetHostMicTipDialog.newInstance(getRoom(), getLiveConfig(),
                getRoom().host_mic_invitation == 1 ? LiveObjectController.LiveObjectIndex.HostMic
                        : LiveObjectController.LiveObjectIndex.GuestMic);
        // showNow commits at once, so the returned dialog is already added.
        dialog.showNow(getChildFragmentManager(), "SetHostMicTipDialog");
        return dialog;
    }

    /** I am to sing: the song is ready, start the lyric. */
    protected void onSongReadyAck(MicMessage mic) {
        if (mAgoraLiveController == null || mic == null || mic.mBanzou == null) {
            return;
        }
        // The song is set on the controller before the ready ack and the start of recording.
        Song song = mic.mBanzou.convertSong();
        mAgoraLiveController.setSong(song);
        mAgoraLiveController.onSingReadyAck(song);
        mAgoraLiveController.beginRecord();
    }

    /** Someone else sings: show the song's lyric. */
    protected void onSongReadyServerMsg(MicMessage msg) {
        if (mAgoraLiveController == null || msg == null || msg.mBanzou == null) {
            return;
        }
        // The lyric switches to the announced song, and the announcement also goes to chat.
        mAgoraLiveController.changeSong(msg.mBanzou.convertSong());
        if (mRoomMessageAdapter != null) {
            mRoomMessageAdapter.addItem(msg, true);
        }
    }

    protected void onSongEndServerMsg(MicMessage message) {
        if (mAgoraLiveController != null) {
            // The lyric is cleared first; endSong then runs only when the message names a user.
            mAgoraLiveController.onSongEnd();
            mAgoraLiveController.updateEmptyLyric();
        }
        if (message != null && message.mUser != null) {
            endSong(message.mUser.mUid);
        }
    }

    public void onBanZhouValue(int value) {
    }

    protected class SingReadyProcess extends LiveMessageProcessV2<MicMessage> {
        /**
         * An ack answers this user's own ready request; a server message concerns another singer.
         */
        @Override
        public void onAckMsg(MicMessage message) {
            onSongReadyAck(message);
        }

        @Override
        public void onServerMsg(MicMessage message) {
            onSongReadyServerMsg(message);
        }
    }

    protected class SongEndProcess extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onServerMsg(MicMessage message) {
            onSongEndServerMsg(message);
        }
    }

    protected class GiftMessageProcess extends LiveMessageProcessV2<GiftMessage> {
        @Override
        public void onCommonProcess(GiftMessage message) {
            if (message == null) {
                return;
            }
            if (mRoomMessageAdapter != null) {
                mRoomMessageAdapter.addItem(message, true);
                // The gift record gets each gift together with the chat; the two adapters are
                // created together, so one null check covers both.
                mGiftRecordAdapter.addItem(message, true);
                selectEnd();
            }
            if (mAgoraLiveController != null) {
                // The controller also gets the gift, even when no chat adapter exists.
                mAgoraLiveController.onGiftMessage(message);
            }
        }
    }

    protected class InviteHosterProcess extends LiveMessageProcessV2<InviteHosterMsg> {
        @Override
        public void onCommonProcess(InviteHosterMsg message) {
            onInviteHosterMsg(message);
        }
    }

    protected static class RedBagMessageProcess extends LiveMessageProcessV2<RedBagMessage> {
        /**
         * A plain field, so the processor keeps the fragment alive for as long as the map that
         * holds the processor.
         */
        final LiveRoomAgoraFragment fragment;

        RedBagMessageProcess(LiveRoomAgoraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCommonProcess(RedBagMessage message) {
            RedBagViewContainer container = fragment.miniRedBagViewContainer;
            if (message == null || container == null || fragment.getActivity() == null) {
                return;
            }
            // Add shows the container and fetches the bag's details; a pending earlier fetch is
            // disposed first, and the bag is added and the position updated only on success.
            if (message.mAction == RedBagMessage.ActionType.Add) {
                container.setVisibility(View.VISIBLE);
                if (fragment.redBagInfoObservable != null && !fragment.redBagInfoObservable.isDisposed()) {
                    fragment.redBagInfoObservable.dispose();
                }
                fragment.redBagInfoObservable = API.get(fragment.getActivity(), LiveApi.class).detailRedBag(message.hbId)
                        .success(redBag -> {
                            container.addRedBag(redBag);
                            fragment.mHandler.post(new RedBagPosRunnable(RedBagMessageProcess.this));
                        });
            } else if (message.mAction == RedBagMessage.ActionType.Delete) {
                // Delete removes the bag locally at once, with no request.
                container.removeRedBag(message.hbId);
                fragment.mHandler.post(new RedBagPosRunnable(RedBagMessageProcess.this));
            }
        }
    }
}
