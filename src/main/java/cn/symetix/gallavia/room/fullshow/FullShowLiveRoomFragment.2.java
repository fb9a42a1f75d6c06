package cn.symetix.gallavia.room.fullshow;
import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2FullShowLiveRoomFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2NormalLiveRoomFragment;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.logic.RoomPushActivityDialogLogic;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.enums.PreviewStatus;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveGameController;
import cn.symetix.gallavia.room.test.LiveGiftView;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.PopupWindow;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.FloatEnterRoomAnimView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.qcloud.tuicore.util.ThreadHelper;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.dortevel.fastapi.extension.SimpleObservable;

/**
 * Full-screen live room. It routes SDK unread counts, chat-list clicks, gift-dialog user clicks
 * and server room messages to their handlers, and drives the timed tips through mHandler.
 */
public class FullShowLiveRoomFragment extends BaseRoomFragment implements
        View.OnClickListener, ISimpleDialogListener,
        MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {
    /**
     * Local unread count, added to the SDK total whenever the unread badge is updated.
     */
    private int localUnReadCount;

    private FullLivePreviewController mPreviewController;
    private ProgressLoadingDialog dialog;
    /*
     * 是否禁止客人按话筒
     */
    protected boolean guestMicNeedSilence = true;
    /*
     * 是否清屏
     */
    protected boolean mClearScreen = false;
    /*
     * 俱乐部申请数
     */
    public int mClubUserApply = 0;

    private Room mHanHuaRoomInfo = null;

    public LiveObjectController mLiveObjectController = null;
    public FullLiveController mController = null;
    protected LiveGameController mGameController = null;
    public Club mGetRelation = null;
    public int joinNumber = 0;

    protected int mMessageLayoutMarTop = 0;

    /**
     * These are evaluated during construction, but instanceof on this already sees the runtime
     * subclass. The flags are therefore correct from the start and never change afterwards.
     */
    protected final boolean is_zhuye = this instanceof JX2FullShowLiveRoomFragment
            || this instanceof JX2NormalLiveRoomFragment;
    protected final boolean is_normal_room = this instanceof NormalLiveRoomFragment;


    protected RoomExtends mRoomExtends = null;

    protected ViewGroup mView = null;
    protected View shadeView = null;

    protected FrameLayout mHeadVideoView;
    protected FrameLayout mRightVideoView;
    protected FrameLayout mHostShowView;
    protected ViewGroup mLiveControlLayout = null;
    protected FrameLayout mLiveControlBottomLayout = null;
    private ViewGroup mLiveGiftLayout = null;
    private ViewGroup mVehicleLayout = null;
    private ViewGroup mGameLayout = null;
    protected ViewGroup mBottomButtonsLayout;

    RoomFloatGameViewContainer floatGameViewContainer = null;
    FloatActivitiesViewContainer floatActivitiesViewContainer = null;

    protected FlyMessageViewContainer flyMessageViewContainer = null;
    private RedBagViewContainer redBagViewContainer = null;

    protected List<ArrayListAdapter<BaseMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<BaseMessage>>();
    protected RoomMessageAdapter mRoomMessageAdapter = null;

    protected Rtmp mPubRtmp = null;
    protected Trtc mPubTrtc = null;
    protected Rtmp.RtmpUrls mAudRtmpUrl = null;

    protected Rtmp mRightPubRtmp = null;
    protected Trtc mRightPubTrtc = null;
    protected Rtmp.RtmpUrls mRightAudRtmpUrl = null;

    protected Rtmp mHostMicPubRtmp = null;
    private Trtc mHostMicPubTrtc = null;
    protected Rtmp.RtmpUrls mHostMicRtmpUrl = null;

    protected Rtmp.RtmpUrls mVIPMicRtmpUrl = null;

    protected Rtmp.RtmpUrls mRoomHostMicRtmpUrl = null;

    private int mChatNumTip = 0;
    public int mGiftNumTip = 0;

    private LiveGiftView mGiftView = null;
    protected LiveCenterGiftView mCenterGiftView = null;
    private SimpleDraweeView mTopGiftAnimalView; //全屏动画
    private ViewGroup mFullVehicleView;//全屏座驾

    MyDialogFragment mutedDialog = null;

    public Song mMicSong = null;
    private User mRecorderUser = null;

    private InitViewTask mInitViewTask = null;

    protected TimeEventList mTimeEventList = new TimeEventList();

    protected boolean exitClean = false;

    private SendGiftBottomDialog mSendGiftBottomDialog = null;

    private Account mUser = null;
    private boolean hasShowTips = false;
    private User mSendMessageUser = null;
    private boolean mSecret = false;
    private boolean isFirstFresh = true;
    protected boolean isFirstPlayer = false;
    private boolean isFirstCache = false;
    private boolean onPauseLifeCircle = false;
    protected boolean joinSuccess = false;

    private FragmentManager.FragmentLifecycleCallbacks mLifecycleCallbacks = null;

    protected boolean isObs = false;

    private FloatEnterRoomAnimView floatEnterRoomAnimView; //进房动画


    private HandlerThread test_thread = null;
    private Handler test_handler = null;


    private boolean isChangeMode = false;


    /**
     * 私信消息监听
     */
    private V2TIMConversationListener v2TIMConversationListener = new V2TIMConversationListener() {
        @Override
        public void onTotalUnreadMessageCountChanged(final long l) {
            // Skips the update once the activity is gone or finishing.
            if (getActivity() == null || getActivity().isFinishing()) return;
            // The sum is taken before posting, so later changes to localUnReadCount do not alter
            // this update. For example, 3 from the SDK plus 2 local gives 5.
            final long finalTotalUnreadCount = l + localUnReadCount;
            // new Handler() binds to the looper of the thread that delivers this callback, and the
            // count is shown on that thread on a later pass.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showPrivateMsgCnt(finalTotalUnreadCount);
                }
            });
        }
    };

    private RoomMessageAdapter.OnRoomMessageClickListener roomMessageClickListener = new
            RoomMessageAdapter.OnRoomMessageClickListener() {
                @Override
                public void OnItemClick(final BaseMessage message, final int position) {
                    /** 匿名点击屏蔽 */
                    if (KShareUtil.processAnonymous(getActivity())) return;
                    User to = null;
                    // The comparison ignores case. Cases below may clear is_self when the click
                    // should go to someone else.
                    boolean is_self = message.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
                    LiveMessage lms = null;
                    if (message instanceof LiveMessage) {
                        lms = (LiveMessage) message;
                    }
                    // Only LiveMessage carries the key switched on below; any other message is
                    // ignored.
                    if (lms == null) {
                        return;
                    }
                    switch (lms.mKey) {
                        case Message_Talk:
                        case Message_STalk:
                            if (message instanceof ChatMessage) {
                                ChatMessage cm = (ChatMessage) message;
                                // Messages that came from the hall are not clickable.
                                if (cm.mSource == ChatMessage.ChatSource.In_Hall) {
                                    return;
                                }

                                User from = cm.mFrom;
                                to = cm.mTo;

                                // For the current user's own message, a named recipient becomes
                                // the target and is_self is cleared. Without a recipient, the
                                // target is the current user and the is_self check below drops the
                                // click.
                                if (message.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                                    if (to != null)
                                        is_self = false;
                                    else
                                        to = from;
                                } else {
                                    to = from;
                                }
                            }
                            break;
                        case Message_Gift_Vehicle:
                        case Message_Gift:
                            if (message instanceof GiftMessage) {
                                GiftMessage gm = (GiftMessage) message;
                                User from = gm.mFrom;
                                User receiver = gm.mTo;

                                // Order matters here: each rule below overrides the ones before
                                // it. If the current user sent the gift, the receiver is targeted;
                                // otherwise the sender is.
                                if (from.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                                    to = receiver;
                                } else {
                                    to = from;
                                }

                                // If the current user received the gift, the sender is targeted,
                                // whatever was chosen above.
                                if (receiver.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                                    to = from;
                                }

                                // A gift from the current user to themself leaves nobody else to
                                // target, so the click is dropped.
                                if (from.mUid.equals(receiver.mUid) && receiver.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid))
                                    to = null;

                                // hanhua的INFO消息，过滤掉
                                Gift gift = gm.getGift();
                                // HanHua gifts never open a chat, whoever sent or received them.
                                if (gift != null && gift.mType == Gift.GiftType.HanHua)
                                    to = null;
                            }
                            break;
                        case Message_ServerSys:
                            if (message instanceof SimpleMessage) {
                                SimpleMessage sm = (SimpleMessage) message;
                                // Only a server message that names a user other than the current
                                // one gets a target.
                                if (sm != null && sm.mUser != null && !TextUtils.isEmpty(sm.mUser.mUid) && !sm.mUser.mUid.equals(Session.getCurrentAccount().uid)) {
                                    to = sm.mUser;
                                }
                            }
                            break;
                        case Message_Join:
                            // is_self still applies, so the current user's own join is not
                            // clickable.
                            to = lms.mUser;
                            break;
                        case Message_Room_Game_Msg:
                            if (message instanceof RoomGamePhizMessage) {
                                final RoomGamePhizMessage msg = (RoomGamePhizMessage) message;
                                // With no sender, to stays null and the click is dropped.
                                if (msg.from != null) {
                                    to = msg.from;
                                    // A game message sent by the current user targets its
                                    // recipient, or is ignored when it has none.
                                    if (Session.getCurrentAccount().uid.equalsIgnoreCase(msg.from.mUid)) {
                                        if (msg.to != null) {
                                            to = msg.to;
                                            is_self = false;
                                        } else {
                                            return;
                                        }
                                    }
                                }
                            }
                            break;
                    }

                    /** "自己"或者"错误数据"不点击 */
                    if (to == null || is_self)
                        return;

                    // Reached only with a non-null target that is not the current user.
                    sendMessage(to, false, null);
                }

                @Override
                public void OnItemIconClick(BaseMessage message, int position) {

                }
            };

    private OnUserClickListener giftDialogUserClick = new OnUserClickListener() {
        @Override
        public boolean onUserClick(OnUserClickListener.UserClickStatus status) {
            // Any joinmode other than 2 returns false without looking at the clicked user.
            if (getRoom().joinmode != 2) {
                return false;
            }
            LiveObject lo = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
            User user = lo != null ? lo.getUser() : null;
            // Returns true only when the clicked user is the one on the Secondary live object.
            if (status != null && status.getUser() != null) {
                if (lo != null && user != null) {
                    if (status.getUser().mUid.equals(user.mUid)) {
                        // A user on the Primary mic is told they cannot send a gift to the
                        // Secondary user.
                        if (findMicUser(Session.getCurrentAccount().uid) == LiveObjectController.LiveObjectIndex.Primary) {
                            ToastUtil.showLong(getString(R.string.cannot_send_gift));
                            return true;
                        }
                        final Account account = user.getAccount();
                        // Without a room id, the account is refreshed and the jump dialog waits
                        // for the response. It is skipped if the refreshed room still has no id.
                        if (TextUtils.isEmpty(account.rid)) {
                            account.refresh();
                            account.setListener(new SimpleRequestListener() {
                                @Override
                                public void onRequestFinished(RequestObj obj) {
                                    if (account.mRoom != null && !TextUtils.isEmpty(account.mRoom.rid))
                                        showJumpRoomDialog(account.mRoom.rid, getResources().getString(R.string.send_gift));
                                }
                            });
                        } else {
                            showJumpRoomDialog(user.mRid, getResources().getString(R.string.send_gift));
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // With no user on the Secondary object, a toast is shown and false is
                    // returned.
                    ToastUtil.showLong(getResources().getString(R.string.not_in_room));
                }
            }
            return false;
        }
    };

    private Runnable gameMsgRun = new Runnable() {
        @Override
        public void run() {
            if (isFinishing())
                return;

            // This replaces the dialog field, so a dialog shown by an earlier run is no longer
            // referenced here.
            dialog = new ProgressLoadingDialog(getActivity(), getResources().getString(R.string.message_send_ing));
            dialog.show();
        }
    };

    private SimpleRequestListener mGiftListener = new SimpleRequestListener() {
        public void onRequestFinished(RequestObj obj) {
            // A successful gift request reloads the HanHua room info.
            refreshHanHuaRoomInfo();
        }

        public void onRequestFailed(RequestObj obj) {
            // Failures with errno -1000 show no toast.
            if(obj.getErrno() != -1000)
            KShareUtil.showToast(KShareApplication.getInstance(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
        }
    };

    private Runnable run = () -> findViewById(R.id.room_diange_tip).setVisibility(View.GONE);

    private SimpleRequestListener getGiftListener = new SimpleRequestListener() {
        public void onRequestFinished(RequestObj obj) {
            super.onRequestFinished(obj);
            // Nothing is cached or played once the application instance is gone.
            if (KShareApplication.getInstance() == null)
                return;
            if (obj != null && obj instanceof GiftList) {
                final GiftList list = (GiftList) obj;
                // Caching runs on a ThreadHelper thread, so resetHash below does not wait for the
                // save to finish.
                ThreadHelper.INST.execute(() -> GiftUtils.saveGiftListToCache(list));
                GiftUtils.resetHash();
                // Gift sounds are set up only from a network response, never from cached data.
                if(!obj.isCache()) {
                    initGiftSound(list);
                }
            }
        }
    };

    /**
     * 上主持人麦异步线程
     */
    private final UpHostTask up_host_task = new UpHostTask();

    private PopupWindow mRoomPop = null;
    protected Timer timer = null;


    public boolean host_from_invite = false;
    int isNotShowDownMicToast = 0;
    public boolean is_mic_control = false;
    protected Dialog upMicDialog = null;

    Runnable upMicRunnable = null;
    boolean hasGetNotify = false;
    private SimpleRequestListener mApplyRequestListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            Account account = (Account) obj;
            // Only errno -1000 counts. The notify number is added to the running total rather than
            // assigned, so 2 pending plus a notify of 3 gives 5.
            if (account.getErrno() == -1000) {
                mClubUserApply += Session.getSharedSession().getNotifyNum().notifyClubApply;
                updateClubApplyNotify(mClubUserApply);
            }
        }
    };

    View countDownLayout = null;
    ImageView countDownView = null;
    View countDownOvalBg = null;
    private int mBeginCount = 0;
    private boolean hasSendTimeCountMessage = false;


    protected boolean restore_owner = false;

    /**
     * Double-brace initialisation: this is an anonymous HashMap subclass, filled when the fragment
     * is constructed and keyed by message type. One processor instance serves the host, guest and
     * owner variants of each host-mic message, so any state it keeps is shared by all three keys.
     * Gift and Gift_Vehicle each get their own instance of the same class, and so do Live_Game and
     * Ac_Game.
     */
    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_AdjustMic, new AdjustMicMessage());
            put(MessageKey.Message_CancelMic, new CancelMicMessage());
            put(MessageKey.Message_ChangeBanzou, new ChangeBanzouMessage());
            put(MessageKey.Message_ChangeMic, new ChangeMicMessage());
            put(MessageKey.Message_CloseMic, new CloseMicMessage());
            put(MessageKey.Message_Family, new FamilyMessage());
            put(MessageKey.Message_FAMILY_DISSOLVE, new FamilyDisMessage());
            put(MessageKey.Message_Gift, new GiftMessageProcess());
            put(MessageKey.Message_Gift_Vehicle, new GiftMessageProcess());
            put(MessageKey.Message_Join, new JoinMessage());
            put(MessageKey.Message_MultiSilent,new LianMaiMuteProcessor());
            put(MessageKey.Message_KickUser, new KickUserMessage());
            put(MessageKey.Message_Leave, new LeaveMessage());
            put(MessageKey.Message_Media, new MediaMessage());
            put(MessageKey.Message_MuteRoom, new MuteRoomMessage());
            put(MessageKey.Message_OpenMic, new OpenMicMessage());
            put(MessageKey.Message_ReqMic, new ReqMicMessage());
            put(MessageKey.Message_RoomMod, new RoomModMessage());
            put(MessageKey.Message_STalk, new STalkMessage());
            put(MessageKey.Message_Talk, new TalkMessage());
            put(MessageKey.Message_Toast, new ToastMessage());
            put(MessageKey.Message_ServerSys, new ServerSysMessage());
            // 连麦相关消息
            put(MessageKey.Message_MultiReqMic, new MultiReqMicMessage());
            put(MessageKey.Message_MultiInviteMic, new MultiInviteMicMessage());
            put(MessageKey.Message_MultiInviteRoom, new MultiInviteRoomMessage());
            put(MessageKey.Message_MultiConfirmRoom, new MultiConfirmRoomMessage());
            put(MessageKey.Message_MultiCancelRoom, new MultiCancelRoomMessage());
            put(MessageKey.Message_MultiDisconnectRoom, new MultiDisconnectRoomMessage());
            // PK相关消息
            put(MessageKey.Message_MultiPkInvite, new PkInviteMessage());
            put(MessageKey.Message_MultiPkConfirm, new PkConfirmMessage());
            put(MessageKey.Message_MultiPkCancel, new PkCancelMessage());
            put(MessageKey.Message_MultiPkFinish, new PkFinishMessage());
            put(MessageKey.Message_MultiPkScore, new PkScoreMessage());
            put(MessageKey.Message_MultiPkStatus, new PkStatusMessage());
            put(MessageKey.Message_MultiChangeMic, new MultiChangeMicMessage());
            //连麦音视频
            put(MessageKey.Message_MultiCloseMic, new MultiColseMicMessage());
            put(MessageKey.Message_MultiMedia, new MultiMediaMessage());
            put(MessageKey.Message_MultiOpenMic, new MultiOpenMicMessge());
            put(MessageKey.Message_MultiDelMic, new MultiDelMicMessage());
            put(MessageKey.Message_MultiCancelMic, new MultiCancelMicMessage());
            // 全服礼物消息
            put(MessageKey.Message_GlobalGift, new GlobalGiftMessageProcess());
            // 主持人麦相关
            ChangeHostMicProcess change_host_mic = new ChangeHostMicProcess();
            put(MessageKey.Message_Change_HostMic, change_host_mic);
            put(MessageKey.Message_Change_GuestMic, change_host_mic);
            put(MessageKey.Message_Change_OwnerMic, change_host_mic);
            OpenHostMicProcess open_host_mic = new OpenHostMicProcess();
            put(MessageKey.Message_Open_HostMic, open_host_mic);
            put(MessageKey.Message_Open_GuestMic, open_host_mic);
            put(MessageKey.Message_Open_OwnerMic, open_host_mic);
            CloseHostMicProcess close_host_mic = new CloseHostMicProcess();
            put(MessageKey.Message_Close_HostMic, close_host_mic);
            put(MessageKey.Message_Close_GuestMic, close_host_mic);
            put(MessageKey.Message_Close_OwnerMic, close_host_mic);
            SetHostMicProcess set_host_mic = new SetHostMicProcess();
            put(MessageKey.Message_Set_HostMic, set_host_mic);
            put(MessageKey.Message_Set_GuestMic, set_host_mic);
            put(MessageKey.Message_Set_OwnerMic, set_host_mic);
            CancelHostMicProcess cancel_host_mic = new CancelHostMicProcess();
            put(MessageKey.Message_Cancel_HostMic, cancel_host_mic);
            put(MessageKey.Message_Cancel_GuestMic, cancel_host_mic);
            put(MessageKey.Message_Cancel_OwnerMic, cancel_host_mic);
            put(MessageKey.Message_Share_Room, new ShareRoomProcess());
            put(MessageKey.Message_Follow_User, new FollowUserProcess());

            put(MessageKey.Message_Send_HostMic, new HostMicGiftProcess());

            put(MessageKey.Message_Control_Mic, new ControlMicProcess());
            put(MessageKey.Message_Lottery, new LotteryProcess());

            put(MessageKey.Message_Box_Game, new BoxGameMsgProcess());

            put(MessageKey.Message_Turn_Room, new TrunRoomProcess());

            put(MessageKey.Message_Guess_Game, new GuessGameMsgProcess());

            //粉丝任务进度
            put(MessageKey.Message_Fans_Task_Progress, new FansProgressMessageProcess());

            //周年庆进度
            put(MessageKey.Message_Annual_Progress, new AnnualProgressMessageProcess());

            put(MessageKey.Message_Room_Game_Msg, new RoomGamePhizMsgProcess());

            put(MessageKey.Message_Live_Game, new LiveGameProcess());
            put(MessageKey.Message_Ac_Game, new LiveGameProcess());

            put(MessageKey.Message_NOTIFY, new NotifyMessageProcess());
            //飞屏
            put(MessageKey.Message_Fly_Msg, new FlyMessageProcess());
            //svga飞屏处理
            put(MessageKey.Message_Svga_Fly_Msg, new SvgaFlyMessageProcess());
            //刷新活动
            put(MessageKey.Message_Refresh_Room_ACTIVITY, new RefreshRoomActivityProcess());
            put(MessageKey.Message_Pop_Web, new PopWebMessageProcess());
            //房间互动
            put(MessageKey.Message_Room_Action, new RoomActionMessageProcess());

            //房间内榜单排名更新
            put(MessageKey.Message_Room_Rank_changed, new RoomRankChangedProcess());
            //房间内榜单池
            put(MessageKey.Message_Room_Top_Banners_Update, new RoomRankProcess());
            put(MessageKey.Message_Room_Top_Banner_Svga_Update, new RoomRankSvgaProcess());
            //房间红包
            put(MessageKey.Message_Red_Bag, new RedBagMessageProcess());
            //心愿礼物
            put(MessageKey.Message_Gift_Wish, new GiftWishMessageProcess());

            put(MessageKey.Message_Room_Group_Send_Gift, new GroupSendGiftProcess());

            //加入粉丝团成功
            put(MessageKey.Message_Room_Join_Fans_Group, new JoinGroupSuccess());
            //更新用户信息Message
            put(MessageKey.Message_Room_UserInfo_Changed, new NotifyRoomUserInfo());
            //修改清理游客模式
            put(MessageKey.Message_Clear_Tourist, new ClearTouristProcess());
            //主持人麦邀请
            InviteHosterProcess invite_hoster = new InviteHosterProcess();
            put(MessageKey.Message_INVITE_HOSTMIC, invite_hoster);
            put(MessageKey.Message_INVITE_GUESTMIC, invite_hoster);
        }
    };
    /**
     * Created without a looper argument, so it runs on the thread that constructs the fragment.
     * The what codes are: 10 more-menu/share tip, 8 chat tip, 6 gift tip, 12 enter-room animation,
     * 13 share tip, 14 start preview, 15 close preview.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive after the fragment starts finishing are dropped, including
            // delayed ones.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // more menu / share tip
                case 10: {
                    if (isFinishing())
                        return;

                    if (msg.obj instanceof GuangChang.Item) {
                        final GuangChang.Item shareRoomTip = (GuangChang.Item) msg.obj;

                        int durationTime;

                        try {
                            // duration is in seconds, so "4" gives 4000 ms. A null or non-numeric
                            // value falls back to 5000 ms. Values above 2147483 seconds overflow
                            // int when multiplied.
                            durationTime = Integer.parseInt(shareRoomTip.duration) * 1000;
                        } catch (Exception e) {
                            durationTime = 5000;
                        }
                        final int finalDurationTime = durationTime;

                        // more menu animation
                        final ViewGroup viewTobeMoved = (ViewGroup) findViewById(R.id.room_more_menu_btn);

                        // Shrinks and fades the more-menu button over 400 ms; the tip appears only
                        // when this ends.
                        ValueAnimator animateIn = ObjectAnimator.ofPropertyValuesHolder(viewTobeMoved,
                                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f),
                                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f),
                                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
                        animateIn.setDuration(400);
                        animateIn.setInterpolator(new AccelerateInterpolator());
                        animateIn.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Checked again because the animation ends asynchronously,
                                // possibly after the fragment started finishing.
                                if (isFinishing())
                                    return;

                                setMoreOrShareViewState(true);
                                findViewById(R.id.shareroom_tip_iv).setAnimation(
                                        AnimationUtils.loadAnimation(getActivity(),
                                                R.anim.anim_guide_tip_alpha_in));
                                ((TextView) findViewById(R.id.shareroom_tip_iv)).setText(shareRoomTip.title);
                                findViewById(R.id.shareroom_tip_iv).setVisibility(View.VISIBLE);
                            }
                        });
                        ValueAnimator animateOut = ObjectAnimator.ofPropertyValuesHolder(viewTobeMoved,
                                PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f),
                                PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f),
                                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
                        animateOut.setDuration(400);
                        animateOut.setInterpolator(new DecelerateInterpolator());
                        animateOut.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The tip stays for the full duration after the button has grown
                                // back. With "5" it hides about 5800 ms after the message: 400 ms
                                // in, 400 ms out, then 5000 ms.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isFinishing())
                                            return;

                                        setMoreOrShareViewState(false);
                                        findViewById(R.id.shareroom_tip_iv).setAnimation(
                                                AnimationUtils.loadAnimation(getActivity(),
                                                        R.anim.anim_guide_tip_alpha_out));
                                        findViewById(R.id.shareroom_tip_iv).setVisibility(View.GONE);
                                        findViewById(R.id.more_fun_iv).setAnimation(
                                                AnimationUtils.loadAnimation(getActivity(),
                                                        R.anim.anim_guide_tip_alpha_in));
                                    }
                                }, finalDurationTime);
                            }
                        });

                    AnimatorSet set = new AnimatorSet();
                    // Plays the shrink and the grow-back one after the other; the tip is set up in
                    // the gap between them.
                    set.play(animateIn).before(animateOut);
                    set.start();
                    }
                }
                break;
                // chat tip
                case 8: {
                    if (isFinishing())
                        return;

                    if (msg.obj instanceof GuangChang.Item) {
                        GuangChang.Item chatItem = (GuangChang.Item) msg.obj;

                        int durationTime;

                        try {
                            durationTime = Integer.parseInt(chatItem.duration) * 1000;
                        } catch (Exception e) {
                            durationTime = 5000;
                        }

                        // The tip is offset by half the send button's width, e.g. 60 px for a 120
                        // px button. A button not yet measured gives 0.
                        int startLeftMargin = findViewById(R.id.room_sendmessage_btn)
                                .getMeasuredWidth() / 2;

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(
                                R.id.comment_tip_tv).getLayoutParams();
                        layoutParams.leftMargin = startLeftMargin;
                        findViewById(R.id.comment_tip_tv).setLayoutParams(layoutParams);

                        final GuangChang.Item item = chatItem;
                        findViewById(R.id.comment_tip_tv)
                                .setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                        R.anim.anim_guide_tip_alpha_in));
                        ((TextView) findViewById(R.id.comment_tip_tv)).setText(item.title);
                        findViewById(R.id.comment_tip_tv).setVisibility(View.VISIBLE);
                        mHandler.postDelayed(() -> {
                            findViewById(R.id.comment_tip_tv)
                                    .setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                            R.anim.anim_guide_tip_alpha_out));
                            findViewById(R.id.comment_tip_tv).setVisibility(View.GONE);
                        }, durationTime);
                    }
                }
                break;
                // send gift tip
                case 6: {
                    if (isFinishing())
                        return;

                    if (msg.obj instanceof GuangChang.Item) {
                        GuangChang.Item item = (GuangChang.Item) msg.obj;

                        int durationTime;

                        try {
                            durationTime = Integer.parseInt(item.duration) * 1000;
                        } catch (Exception e) {
                            durationTime = 5000;
                        }

                        findViewById(R.id.sendgift_tip_tv)
                                .setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                        R.anim.anim_guide_tip_alpha_in));
                        findViewById(R.id.sendgift_tip_tv).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.sendgift_tip_tv)).setText(item.title);

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.sendgift_tip_tv)
                                        .setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                                R.anim.anim_guide_tip_alpha_out));
                                findViewById(R.id.sendgift_tip_tv).setVisibility(View.GONE);
                            }
                        }, durationTime);
                    }

                }
                break;
                // enter room animation
                case 12: {
                    if (msg.obj instanceof SimpleMessage) {
                        // Skipped while the screen is cleared; the message is not kept for later.
                        if (!mClearScreen) {
                            floatEnterRoomAnimView
                                    .setRoom(getRoom())
                                    .showAnim((SimpleMessage) msg.obj);
                        }
                    }
                    break;
                }
                // share room tip
                case 13: {
                    if (isFinishing())
                        return;

                    if (msg.obj instanceof GuangChang.Item) {
                        GuangChang.Item shareItem = (GuangChang.Item) msg.obj;

                        int durationTime;

                        try {
                            durationTime = Integer.parseInt(shareItem.duration) * 1000;
                        } catch (Exception e) {
                            durationTime = 5000;
                        }
                        final int finalDurationTime = durationTime;

                        findViewById(R.id.shareroom_tip_iv)
                                .setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                        R.anim.anim_guide_tip_alpha_in));
                        ((TextView) findViewById(R.id.shareroom_tip_iv)).setText(shareItem.title);
                        findViewById(R.id.shareroom_tip_iv).setVisibility(View.VISIBLE);
                        mHandler.postDelayed(() -> {
                            findViewById(R.id.shareroom_tip_iv)
                                    .setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                            R.anim.anim_guide_tip_alpha_out));
                            findViewById(R.id.shareroom_tip_iv).setVisibility(View.GONE);
                        }, finalDurationTime);
                    }
                }
                break;
                // begin live preview
                case 14:
                    mPreviewController.setVideo(true);
                    beginLivePreview();
                    showPreview();
                    break;
                // close live preview
                case 15:
                    closePreview();
                    break;
            }

        }
    };

    private RoomPushActivityDialogLogic roomPushActivityDialogLogic = null;

    private int mCount = 0;

    SimpleObservable redBagInfoObservable = null;

    protected boolean hostMicNeedSilence = true;

    List<GuangChang.Item> mRoomActions = new ArrayList<>();
    List<Integer> mRoomActionIntervalList = new ArrayList<>();
    long lastShowTime = 0L;
    int lastPos = -1;

    SimpleObservable redBagObservable = null;

    private Disposable delayBeginPreview = null;
    private PreviewStatus mPreviewStatus = PreviewStatus.No_Preview;
    boolean restore_preview = false;

    protected MicVoiceStatisticsLog statisticsLog = new MicVoiceStatisticsLog();

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FullShowLiveRoomFragment() {
    }

}
