package cn.symetix.gallavia.room.fullshow;

import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.gallavia.blackbeauty.room.game.fans.fragment.TaskFragment;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.gallavia.blackbeauty.widgets.DragFloatingButton;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.logic.RoomPushActivityDialogLogic;
import cn.symetix.gallavia.record.video.UpMicVideoPreviewDialogFragment;
import cn.symetix.gallavia.room.InvitingMicFragment;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.agora.listener.OnCommunicationListener;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.room.enums.PreviewStatus;
import cn.symetix.gallavia.room.game.box.BoxFragment;
import cn.symetix.gallavia.room.game.guess.FullRoomGuessController;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.savemic.SaveMicSelectFragment;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveGameController;
import cn.symetix.gallavia.room.test.LiveGiftView;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.PopupWindow;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.FloatEnterRoomAnimView;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import cn.symetix.gallavia.widget.McPkDialog;
import cn.symetix.gallavia.widget.RoomBgPhotoView;
import cn.symetix.gallavia.widget.SVGAImageViewWrap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.tencent.imsdk.v2.V2TIMConversationListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import javax.inject.Inject;
import org.dortevel.fastapi.extension.SimpleObservable;

/**
 * Room screen fragment. It acts as its own click listener and dialog-button listener, and as the
 * callback for mic-voice and recorded-song statistics.
 */
public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

	public static final String TAG_PREVIEW = "";
	/**
	 * Request codes for the dialogs. ISimpleDialogListener callbacks receive this number, so each
	 * dialog needs its own value; 103 is not used.
	 */
	protected static final int DIALOG_EXIT_CODE = 101;
	protected static final int DIALOG_MUTED_CODE = 102;
	protected static final int SEND_MESSAGE_HANHUA = 104;
	/**
	 * Public static and not final, so a new value written anywhere applies to every instance of
	 * this fragment in the process.
	 */
	public static int SEND_MSG_FREQ_MILLISECOND = 300;
	/**
	 * Static, so the flag is shared by all instances and outlives a recreated fragment until the
	 * process ends.
	 */
	private static boolean ask_shichang = false;
	private static String TAG = "FullShowLiveRoomFragment";

	public Club mGetRelation;
	public int joinNumber;


	protected boolean guestMicNeedSilence;
	protected boolean hostMicNeedSilence;
	protected OnCommunicationListener onCommunicationListener;
	public LiveObjectController mLiveObjectController;
	/**
	 * Message codes 5 to 15 leave out 9 and do not overlap ANI_UPDATE_UI, ERROR, MESSAGE and Event
	 * (1 to 4) further down. A new code needs a value outside both sets to be told apart from
	 * them.
	 */
	public static final int SHOW_SHAREROOM_TIPS = 5;
	public static final int SHOW_SENDGIFT_TIPS = 6;
	public static final int SONG_END_MESSAGE = 7;
	public static final int SHOW_COMMENT_TIPS = 8;
	public static final int MORE_CHANGE_SHARE = 10;
	public static final int SHOW_CHANGW_GIFT_TIP_VIEW_POSI = 11;
	public static final int SHOW_FLOAT_ANIMAL_ENTER_ROOM = 12;
	public static final int SHOW_KONE_MORE = 13;
	public static final int BEGIN_LIVE_PREVIEW = 14;
	public static final int END_LIVE_PREVIEW = 15;
	public static final String GET_SHOW_MIC_NOTIFY_BROADCAST = "get_show_mic_notify_broadcast";
	public static final String GET_MIC_NOTIFY_BROADCAST = "get_mic_notify_broadcast";
	public static final String GET_HC2ndMIC_NOTIFY_BROADCAST = "GET_HC2ndMIC_NOTIFY_BROADCAST";
	public static final String PRE_KEY_SHOWGIFT = "isShowGift";
	public static final String PRE_KEY_SHOW_VOICE_GIFT = "isShowVoiceGift";
	private RoomUserList mUserList;
	private V2TIMConversationListener v2TIMConversationListener;
	private RoomMessageAdapter.OnRoomMessageClickListener roomMessageClickListener;
	private OnUserClickListener giftDialogUserClick;
	protected LiveCenterGiftView mCenterGiftView;
	private LiveGiftView mGiftView;
	private SimpleDraweeView mTopGiftAnimalView;
	private ViewGroup mFullVehicleView;
	private ProgressLoadingDialog dialog;
	public int mClubUserApply;
	RoomFloatGameViewContainer floatGameViewContainer;
	FloatActivitiesViewContainer floatActivitiesViewContainer;
	protected View right_float_container;
	View connectMicRedDot;
	View moreRedDot;
	TextView messageRedDot;
	ListView messageListView;
	View room_getmic_btn;
	protected FrameLayout mHeadVideoView;
	protected FrameLayout mRightVideoView;
	protected View shadeView;
	private PopupWindow mRoomPop;
	private TextView roomMicNum;
	protected View room_mic_layout;
	protected View room_clear_screen_btn;
	protected View room_message_layout;
	protected View room_live_gift_message_layout;
	protected View room_connect_btn;
	protected View hostmic_container;
	protected boolean mClearScreen = false; // 是否清屏

	protected boolean mIsmulti;

	View gift_wish_container;
	GiftWishManager wishManager;

	protected FrameLayout anchor_view;
	protected AnchorRankView anchor_rank_vw;
	protected RoomBgPhotoView room_bg_photo_vw;
	private FrameLayout room_bg_parent_fl;
	protected GiftSlotAnimView gift_slot_anim_vw;
	protected View view_full_vehicle;

	protected int mMessageLayoutMarTop;

	protected LiveMessageController messageController;
	/**
	 * Holds one processor per MessageKey; putting a second processor under the same key replaces
	 * the first.
	 */
	protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap;

	protected SaveMicSelectFragment selectFragment;
	private RoomInputFragment inputFragment;
	private InvitingMicFragment inviteRoomFragment;
	protected FullLiveUserListFragment lianmai_user_frag;
	protected TableUserListFragment tableUserListFragment;
	private TaskFragment taskFragment;
	private RoomGameHelper gameHelper;
	private BoxFragment boxFragment;
	public ArrayList<Song> upMicSongList;

	protected String mMid;
	protected boolean isObs;
	/**
	 * The HandlerThread has to be started before its Looper can back test_handler. Quitting it
	 * ends the thread that this handler posts to.
	 */
	private HandlerThread test_thread;
	private Handler test_handler;

	protected FrameLayout mHostShowView;
	protected ViewGroup mLiveControlLayout;
	protected FrameLayout mLiveControlBottomLayout;
	private ViewGroup mLiveGiftLayout;
	private ViewGroup mVehicleLayout;
	private ViewGroup mGameLayout;
	protected ViewGroup mBottomButtonsLayout;
	private ViewGroup livePreViewLayout;

	protected RoomExtends mRoomExtends;

	protected ViewGroup mView;
	protected FlyMessageViewContainer flyMessageViewContainer;
	private RedBagViewContainer redBagViewContainer;
	private FloatEnterRoomAnimView floatEnterRoomAnimView;
	private DragFloatingButton mFloatLaugh;
	protected List<ArrayListAdapter<BaseMessage>> liveMessageAdapters;
	protected RoomMessageAdapter mRoomMessageAdapter;

	/**
	 * Stream settings come in three sets: the unprefixed set, the Right set and the HostMic set.
	 * Each set has an Rtmp, a Trtc and play URLs. mVIPMicRtmpUrl and mRoomHostMicRtmpUrl have only
	 * play URLs.
	 */
	protected Rtmp mPubRtmp;
	protected Trtc mPubTrtc;
	protected Rtmp.RtmpUrls mAudRtmpUrl;
	protected Rtmp mRightPubRtmp;
	protected Trtc mRightPubTrtc;
	protected Rtmp.RtmpUrls mRightAudRtmpUrl;
	protected Rtmp mHostMicPubRtmp;
	private Trtc mHostMicPubTrtc;
	protected Rtmp.RtmpUrls mHostMicRtmpUrl;
	protected Rtmp.RtmpUrls mVIPMicRtmpUrl;
	protected Rtmp.RtmpUrls mRoomHostMicRtmpUrl;

	private LiveGame mCurrentLiveGame;
	private LiveGame.DataBox dataBox;
	/**
	 * java.util.Timer runs its tasks on one background thread, not the main thread. cancel() ends
	 * that thread, and a cancelled Timer cannot take new tasks.
	 */
	protected Timer timer;
	protected TimeEventList mTimeEventList;
	protected boolean exitClean = false;
	public static final String ROOM_EXTENDS = "mRoomExtends";
	/**
	 * Each Disposable has to be disposed when its work is no longer wanted; until then the
	 * subscription stays active.
	 */
	private Disposable tiBaoDisposable;
	private Disposable disposableSendMessage;
	protected Disposable mShowInnerADDisposable;

	private ImageView full_room_down_dim_bg;

	private FullLivePreviewController mPreviewController;
	private PlayerImageView full_room_bg;
	private boolean mSecret;

	private User mSendMessageUser;
	private long preSendMillisecond;

	private int mChatNumTip;
	public int mGiftNumTip;
	private int mOriginPulicChatMarginTop;
	public FullLiveController mController;
	private LinearLayout score_layout_ll;

	private String mSendGiftUid;
	private SendGiftBottomDialog mSendGiftBottomDialog;
	private Account mUser;

	private User mRecorderUser;

	private SVGAImageViewWrap svga_iv;


	private boolean hasShowTips;

	protected LiveGameController mGameController;

	/**
	 * Set by field injection, so this is null until the injector has run on this instance.
	 * javax.inject does not inject final fields, so it must stay non-final.
	 */
	@Inject
	FullRoomGuessController guessController;

	private McPkDialog pkDialog;
	private SimpleMessage pending_zuojia_msg;
	private UpMicVideoPreviewDialogFragment.PreviewSelectionState pendingUpMicVideoPreviewSelection;

	public boolean is_mic_control;
	private GetMicNotifyReceiver mGetMicNotifyReceiver;
	protected boolean joinSuccess = false;

	SimpleObservable redBagObservable;
	SimpleObservable redBagInfoObservable;

	protected Handler mHandler;
	int isNotShowDownMicToast;
	private Disposable delayBeginPreview;
	private PreviewStatus mPreviewStatus;
	boolean restore_preview;

	private boolean isFirstFresh = false;
	private boolean isFirstCache;
	private boolean isChangeMode;

	MyDialogFragment mutedDialog;
	public boolean host_from_invite;
	public Song mMicSong;

	View countDownLayout;
	ImageView countDownView;
	View countDownOvalBg;
	private int mBeginCount;
	private boolean hasSendTimeCountMessage;

	private SimpleRequestListener getGiftListener;
	private SimpleRequestListener mGiftListener;
	private SimpleRequestListener mApplyRequestListener;

	private Runnable gameMsgRun;
	private Runnable run;
	/**
	 * Final and unassigned here, so each constructor must set it exactly once. The reference can
	 * never be swapped later; only the task it points to can change state.
	 */
	private final UpHostTask up_host_task;
	private InitViewTask mInitViewTask;

	protected Dialog upMicDialog;
	Runnable upMicRunnable;

	private boolean inputInit;

	private boolean onPauseLifeCircle;
	/**
	 * Callbacks registered with a FragmentManager stay registered until this same object is
	 * unregistered from that same manager, so the reference is kept.
	 */
	private FragmentManager.FragmentLifecycleCallbacks mLifecycleCallbacks;

	private String changeRoomRid;

	private int localUnReadCount;


	boolean hasGetNotify = false;

	protected boolean restore_owner = false;

	protected boolean isFirstPlayer;

	public static final int ANI_UPDATE_UI = 3;
	public static final int ERROR = 2;
	public static final int MESSAGE = 1;
	public static final int Event = 4;
	private Gift mGift_HanHua;

	private String hanhuaMsg;
	private Room mHanHuaRoomInfo;

	private RoomPushActivityDialogLogic roomPushActivityDialogLogic;

	private int mCount;

	private Dialog jumpRoomDialog;

	private Disposable actionsRemainDisposable;
	List<GuangChang.Item> mRoomActions;
	List<Integer> mRoomActionIntervalList;
	long lastShowTime;
	int lastPos;

	protected MicVoiceStatisticsLog statisticsLog;
	/**
	 * Final with no initializer, so every constructor has to assign both flags exactly once; they
	 * cannot change for the life of the fragment.
	 */
	protected final boolean is_zhuye;
	protected final boolean is_normal_room;
}
