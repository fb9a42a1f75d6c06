package cn.symetix.gallavia.room.fullshow;

import static cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex.GuestMic;
import static cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex.HostMic;
import static cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex.OwnerMic;
import static cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex.Primary;
import static cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex.Secondary;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.gallavia.blackbeauty.main.jingxuan.utils.GlideBlurTransformation;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2FullShowLiveRoomFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2NormalLiveRoomFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2RoomFragment;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.gallavia.blackbeauty.room.game.fans.fragment.TaskFragment;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.blackbeauty.widgets.DragFloatingButton;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dynamic.FamilyGroupChatActivity2;
import cn.symetix.gallavia.dynamic.MessageActivity3;
import cn.symetix.gallavia.event.AuthPhoneSucEvent;
import cn.symetix.gallavia.event.PlayImageViewEvent;
import cn.symetix.gallavia.event.RoomEffectOnOffEvent;
import cn.symetix.gallavia.event.RoomSysMsgEvent;
import cn.symetix.gallavia.event.StickerSwitchEvent;
import cn.symetix.gallavia.event.TheaterEvent;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.interfaces.LyricViewVisibleListener;
import cn.symetix.gallavia.logic.RoomPushActivityDialogLogic;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.main.BanzouCategoryActivity;
import cn.symetix.gallavia.main.BanzouListInCategoryActivity;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.video.UpMicVideoPreviewDialogFragment;
import cn.symetix.gallavia.room.DialogPkResults;
import cn.symetix.gallavia.room.InviteeMicView;
import cn.symetix.gallavia.room.InvitingMicFragment;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.PrivateSessionFragment;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.RoomGiftRecordAdapter;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.ShiChangTipMsgReq;
import cn.symetix.gallavia.room.SimpleUserListFragment;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.agora.LiveRoomBusinessHandler;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.event.ActivityResultEvent;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.event.GiftEvent;
import cn.symetix.gallavia.room.agora.event.GuideTipEvent;
import cn.symetix.gallavia.room.agora.event.MessageEvent;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.PushActivityEvent;
import cn.symetix.gallavia.room.agora.event.RoomGameBtEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.event.UserFlowEvent;
import cn.symetix.gallavia.room.agora.event.UserInfoEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionBackEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.agora.listener.OnCommunicationListener;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.room.agora.ui.dialog.ChatMessageDialog;
import cn.symetix.gallavia.room.agora.ui.dialog.ChatPrivateDialog;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.enums.PreviewStatus;
import cn.symetix.gallavia.room.event.AckMessageEvent;
import cn.symetix.gallavia.room.event.CloseMessageEvent;
import cn.symetix.gallavia.room.event.HeadPhoneEvent;
import cn.symetix.gallavia.room.event.JoinRoomOKEvent;
import cn.symetix.gallavia.room.event.MsgType;
import cn.symetix.gallavia.room.event.RedBagEvent;
import cn.symetix.gallavia.room.event.RoomChangeEvent;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.room.event.SendMessageEvent;
import cn.symetix.gallavia.room.event.SkipOtherPagerEvent;
import cn.symetix.gallavia.room.event.UpMicVideoPreviewDismissEvent;
import cn.symetix.gallavia.room.event.UpMicVideoPreviewEvent;
import cn.symetix.gallavia.room.event.UpMicVideoPreviewSelectionEvent;
import cn.symetix.gallavia.room.event.VideoResolutionEvent;
import cn.symetix.gallavia.room.event.ViewShowEvent;
import cn.symetix.gallavia.room.event.WebViewEvent;
import cn.symetix.gallavia.room.farmily.FamilyMemberListFragment;
import cn.symetix.gallavia.room.game.box.BoxFragment;
import cn.symetix.gallavia.room.game.guess.FullRoomGuessController;
import cn.symetix.gallavia.room.game.guess.GuessBetFragment;
import cn.symetix.gallavia.room.game.guess.GuessSettingActivity;
import cn.symetix.gallavia.room.game.guess.GuessView;
import cn.symetix.gallavia.room.game.guess.component.DaggerFullRoomGuessModuleInject;
import cn.symetix.gallavia.room.game.guess.event.GuessEvent;
import cn.symetix.gallavia.room.game.guess.event.GuessStickyEvent;
import cn.symetix.gallavia.room.game.guess.module.FullRoomGuessGameModule;
import cn.symetix.gallavia.room.game.tibao.TiBao;
import cn.symetix.gallavia.room.game.tibao.TiBaoAnimFragment;
import cn.symetix.gallavia.room.tibao.TiBaoEvent;
import cn.symetix.gallavia.room.tibao.TiBaoFinishFragment;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.gift.GiftDownLoadUtils;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeData;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeEntryHelper;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeEvent;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeGiftHelper;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeSettingData;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeSocketData;
import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.message.AnnualProgressMessage;
import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.BaseMessage.ACKType;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.ClearTouristMessage;
import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.message.FansProgressMessage;
import cn.symetix.gallavia.room.message.FlyMessage;
import cn.symetix.gallavia.room.message.Game;
import cn.symetix.gallavia.room.message.GameMessage;
import cn.symetix.gallavia.room.message.GameStatus;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.GiftWishMessage;
import cn.symetix.gallavia.room.message.GroupSendGiftMessage;
import cn.symetix.gallavia.room.message.InviteHosterMsg;
import cn.symetix.gallavia.room.message.JoinFansGroupMessage;
import cn.symetix.gallavia.room.message.LianMaiMuteMessage;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.Lottery;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage.CannelMicAction;
import cn.symetix.gallavia.room.message.MicMessage.MicType;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.NotifyMessage;
import cn.symetix.gallavia.room.message.PopWebMessage;
import cn.symetix.gallavia.room.message.RedBagMessage;
import cn.symetix.gallavia.room.message.RefreshRoomActivityMessage;
import cn.symetix.gallavia.room.message.RichMessage;
import cn.symetix.gallavia.room.message.RoomActionMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.RoomRankChangemMsg;
import cn.symetix.gallavia.room.message.RoomRankMsg;
import cn.symetix.gallavia.room.message.RoomTopRankSvgaAnimMessage;
import cn.symetix.gallavia.room.message.RoomUserInfoChangeMessage;
import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.message.Rtmp.RtmpUrls;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage.SimpleType;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User.FACE_SIZE;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.message.socket.BaseJoinMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.model.RedBagList;
import cn.symetix.gallavia.room.savemic.SaveMicData;
import cn.symetix.gallavia.room.savemic.SaveMicSelectFragment;
import cn.symetix.gallavia.room.savemic.SaveMicSettingActivity;
import cn.symetix.gallavia.room.savemic.SaveMicStateDialog;
import cn.symetix.gallavia.room.savemic.event.SaveMicEvent;
import cn.symetix.gallavia.room.tencent.SEIEvent;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.BoxSettingActivity;
import cn.symetix.gallavia.room.test.DefaultPlayerListener;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.FullLivePlayController;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveControllerType;
import cn.symetix.gallavia.room.test.LiveGameController;
import cn.symetix.gallavia.room.test.LiveGiftView;
import cn.symetix.gallavia.room.test.LiveObject.LiveObjectType;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectControallerView;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRecorderFaceU;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.MarqueeText;
import cn.symetix.gallavia.room.test.PopupWindow;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.SendGiftEvent;
import cn.symetix.gallavia.room.test.room_hechang.HCEvent;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomListActivity;
import cn.symetix.gallavia.room.test.roomlist.PublicItemsListView;
import cn.symetix.gallavia.room.test.roomlist.PublicScreenListView;
import cn.symetix.gallavia.room.utils.Audio3AStateManager;
import cn.symetix.gallavia.room.utils.HeadsetManager;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.room.widget.PKBaojiView;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.songstudio.BaseSearchSongActivity;
import cn.symetix.gallavia.songstudio.DownloadedSongFragmentActivity;
import cn.symetix.gallavia.songstudio.HeChangFragmentActivity;
import cn.symetix.gallavia.songstudio.SearchSingerActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.SimpleWebViewFragment;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AuditUtils;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.FFMPEGWrapper;
import cn.symetix.gallavia.utils.LocalSongUtils;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.ScreenUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.StickerLoader;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.AnnualView;
import cn.symetix.gallavia.widget.BoxView;
import cn.symetix.gallavia.widget.FansView;
import cn.symetix.gallavia.widget.FloatEnterRoomAnimView;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import cn.symetix.gallavia.widget.McPkDialog;
import cn.symetix.gallavia.widget.RoomBgPhotoView;
import cn.symetix.gallavia.widget.SVGAImageViewWrap;
import cn.symetix.gallavia.widget.SlidingLayout;
import cn.symetix.gallavia.widget.TurnRoomDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.dialog.SetHostMicTipDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.AcPublicMsgCheckObj;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.AgoraTheaterObj;
import com.garretra.kshare.requestobjs.AnchorRankRequest;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.ClearTouristObj;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.FastInputDataList;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GiftListEvent;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Resources;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomActivities;
import com.garretra.kshare.requestobjs.RoomExtends.RoomExtendType;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.RoomGameMsg;
import com.garretra.kshare.requestobjs.RoomRank;
import com.garretra.kshare.requestobjs.RoomUserInfo;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.RoomTongingPopupWindow;
import com.garretra.songstudio.AudioNode.InterruptAction;
import com.garretra.songstudio.AudioNode;
import com.garretra.songstudio.BaseSongStudio.OnFinishListener;
import com.garretra.songstudio.BaseSongStudio.OnInterruptListener;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LiveSongStudio.SongStudioMod;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.OnSongEndListener;
import com.garretra.songstudio.SongStudioInterface;
import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.ThreadHelper;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import org.dortevel.fastapi.API;
import org.dortevel.fastapi.extension.SimpleObservable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import rx.functions.Action1;

/**
 * Room screen fragment. It acts as its own click listener and dialog-button listener, and as the
 * callback for mic-voice and recorded-song statistics.
 */
/**
 * Full-screen live room. It routes SDK unread counts, chat-list clicks, gift-dialog user clicks
 * and server room messages to their handlers, and drives the timed tips through mHandler.
 */
/**
 * Full-screen show live room fragment: view setup, live-room event handlers, and the logic
 * that shows or hides the microphone and host controls.
 */
/**
 * Full-show live room screen. It also answers the mic-voice and record-song statistics callbacks
 * from the current singer and tuning-panel state.
 */
/**
 * Full-screen live room fragment that routes gift sending (save-mic, gift challenge, tibao,
 * normal), chat and game messages, and switches the layout between message-input mode and the
 * normal overlay.
 */
/**
 * Full-show live room screen. It handles going up and down the mic, the up-mic invitation dialog
 * and the results coming back from the up-mic tip activity.
 */
/**
 * Full-show live room screen. It handles the up-mic prompt and its countdown, mic requests, the
 * notice marquee and which player streams open when room info arrives.
 */
/**
 * Full-show live room screen. It handles the join acknowledgement, places the audience streams
 * left and right, and keeps gift, game and PK overlays in step with the room's extend type.
 */
/**
 * Full-screen live room fragment.
 */
/**
 * Full-screen show room screen: each inner Process class handles one live message type, and the
 * fields below hold the views and state those handlers update.
 */
/**
 * Full-show live room. Each inner class handles one message type and routes it to adapter 0 (the
 * public screen) or adapter 1, or to the private panel.
 */
@SuppressWarnings("all")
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
     * Minimum gap in milliseconds between two accepted chat sends. It is public and not final, so
     * other code may change it at runtime.
     */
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
    public Club mGetRelation = null;
    public int joinNumber = 0;
    /*
     * 是否禁止客人按话筒
     */
    protected boolean guestMicNeedSilence = true;

    protected boolean hostMicNeedSilence = true;
	protected OnCommunicationListener onCommunicationListener;

    public LiveObjectController mLiveObjectController = null;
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
    // 直播间中央动画状态
    // 房间送礼物列表
    protected LiveCenterGiftView mCenterGiftView = null;

    // 界面控制
    private LiveGiftView mGiftView = null;
    private SimpleDraweeView mTopGiftAnimalView; //全屏动画
    private ViewGroup mFullVehicleView;//全屏座驾

    /**
     * 发送游戏消息时显示的加载框
     **/
    private ProgressLoadingDialog dialog;
    // 当前家族的申请人数
    /*
     * 俱乐部申请数
     */
    public int mClubUserApply = 0;

    RoomFloatGameViewContainer floatGameViewContainer = null;
	// 直播间活动视图容器
    FloatActivitiesViewContainer floatActivitiesViewContainer = null;
	protected View right_float_container;
	View connectMicRedDot;
	View moreRedDot;
	TextView messageRedDot;
    // 房间消息列表
    ListView messageListView;
	View room_getmic_btn;
    // 主持人显示
    protected FrameLayout mHeadVideoView;
    // 人工视频显示
    protected FrameLayout mRightVideoView;
    protected View shadeView = null;

    private PopupWindow mRoomPop = null;
	private TextView roomMicNum;
	protected View room_mic_layout;
	protected View room_clear_screen_btn;
	protected View room_message_layout;
	protected View room_live_gift_message_layout;
	protected View room_connect_btn;
	protected View hostmic_container;
    // 是否需要清屏处理
	// 是否清屏
    /*
     * 是否清屏
     */
    protected boolean mClearScreen = false;

	protected boolean mIsmulti;
	// ========初始化UI相关========

	View gift_wish_container;
	GiftWishManager wishManager;

	protected FrameLayout anchor_view;

    protected AnchorRankView anchor_rank_vw; //主播排行榜胶囊

    // 房间切换背景图
    /*
     * 组件View
     */
    protected RoomBgPhotoView room_bg_photo_vw;
	private FrameLayout room_bg_parent_fl;
	protected GiftSlotAnimView gift_slot_anim_vw;
	protected View view_full_vehicle;

    // 聊天消息区域顶部距离
    protected int mMessageLayoutMarTop = 0;

	protected LiveMessageController messageController;

    /**
     * Message processors keyed by message type. The system-tip code looks up its processor here by
     * key.
     */
	/**
	 * Holds one processor per MessageKey; putting a second processor under the same key replaces
	 * the first.
	 */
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

	protected SaveMicSelectFragment selectFragment;
    /**
     * 输入法对象
     */
    private RoomInputFragment inputFragment;

    // 邀请上麦dialog
    private InvitingMicFragment inviteRoomFragment;
	protected FullLiveUserListFragment lianmai_user_frag;
	protected TableUserListFragment tableUserListFragment;
	private TaskFragment taskFragment;
	private RoomGameHelper gameHelper;
	private BoxFragment boxFragment;
	public ArrayList<Song> upMicSongList;

	protected String mMid;

    /**
     * When true, starting playback opens OBS recording instead of the main media player.
     */
    protected boolean isObs = false;


	/**
	 * The HandlerThread has to be started before its Looper can back test_handler. Quitting it
	 * ends the thread that this handler posts to.
	 */
    private HandlerThread test_thread = null;
    private Handler test_handler = null;
    /** 主播视图 **/
    protected FrameLayout mHostShowView;
    // 底部控制容器
    protected ViewGroup mLiveControlLayout = null;
    protected FrameLayout mLiveControlBottomLayout = null;
    // 礼物
    private ViewGroup mLiveGiftLayout = null;
    // 座驾
    // 礼物展示页面
    private ViewGroup mVehicleLayout = null;
    private ViewGroup mGameLayout = null;
	protected ViewGroup mBottomButtonsLayout;

    private ViewGroup livePreViewLayout; // 手机摄像头预览控制界面


    protected RoomExtends mRoomExtends = null;

    // 最底层视图
    protected ViewGroup mView = null;

    protected FlyMessageViewContainer flyMessageViewContainer = null;
    // 红包列表
    private RedBagViewContainer redBagViewContainer = null;

    private FloatEnterRoomAnimView floatEnterRoomAnimView; //进房动画
	private DragFloatingButton mFloatLaugh;

    // UI控制
    protected List<ArrayListAdapter<BaseMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<BaseMessage>>();
    protected RoomMessageAdapter mRoomMessageAdapter = null;

	/**
	 * Stream settings come in three sets: the unprefixed set, the Right set and the HostMic set.
	 * Each set has an Rtmp, a Trtc and play URLs. mVIPMicRtmpUrl and mRoomHostMicRtmpUrl have only
	 * play URLs.
	 */
    protected Rtmp mPubRtmp = null;
    protected Trtc mPubTrtc = null;
    // 左边 rtmp
    protected Rtmp.RtmpUrls mAudRtmpUrl = null;

    protected Rtmp mRightPubRtmp = null;
    protected Trtc mRightPubTrtc = null;
    /**
     * Stream for player slot 1. It is set when a link is accepted and cleared when an accept
     * cannot be played.
     */
    // 连麦主播音频地址
    // 右边 rtmp
    protected Rtmp.RtmpUrls mRightAudRtmpUrl = null;

	/*
	 * 院长上麦
	 */
    protected Rtmp mHostMicPubRtmp = null;
    private Trtc mHostMicPubTrtc = null;
    protected Rtmp.RtmpUrls mHostMicRtmpUrl = null;

    protected Rtmp.RtmpUrls mVIPMicRtmpUrl = null;

    protected Rtmp.RtmpUrls mRoomHostMicRtmpUrl = null;
    private LiveGame mCurrentLiveGame; //当前游戏
	private LiveGame.DataBox dataBox;
    // heartbeat timer
	/**
	 * java.util.Timer runs its tasks on one background thread, not the main thread. cancel() ends
	 * that thread, and a cancelled Timer cannot take new tasks.
	 */
    protected Timer timer = null;

    protected TimeEventList mTimeEventList = new TimeEventList();
	protected boolean exitClean = false;
	public static final String ROOM_EXTENDS = "mRoomExtends";
	/**
	 * Each Disposable has to be disposed when its work is no longer wanted; until then the
	 * subscription stays active.
	 */
	private Disposable tiBaoDisposable;
	private Disposable disposableSendMessage;

    protected Disposable mShowInnerADDisposable; //房间内轮播广告
    private ImageView full_room_down_dim_bg;// 切场景下面的渐变黑色背景

	private FullLivePreviewController mPreviewController;
	private PlayerImageView full_room_bg;
	// 是否是私信
    /**
     * 是否私聊
     */
    private boolean mSecret = false;
    /**
     * 消息接收人
     */
    private User mSendMessageUser = null;
	private long preSendMillisecond;

    private int mChatNumTip = 0;
	/**
	 * Gift count tip returned by getGiftNum, default 1.
	 */
    // 礼物tip相关
    /**
     * Number of gifts received by the current account, shown on moreRedDot.
     */
    public int mGiftNumTip = 0;
    // 聊天消息区域原始顶部距离
    private int mOriginPulicChatMarginTop;
    public FullLiveController mController = null;
	private LinearLayout score_layout_ll;

	private String mSendGiftUid;

    private SendGiftBottomDialog mSendGiftBottomDialog = null;

    private Account mUser = null;
    private User mRecorderUser = null;

	private SVGAImageViewWrap svga_iv;
    private boolean hasShowTips = false;
    protected LiveGameController mGameController = null;

	/**
	 * Set by field injection, so this is null until the injector has run on this instance.
	 * javax.inject does not inject final fields, so it must stay non-final.
	 */
	@Inject
	FullRoomGuessController guessController;

	private McPkDialog pkDialog;

    /**
     * Holds the latest vehicle message that was held back; this class never replays it.
     */
    private SimpleMessage pending_zuojia_msg;// 座驾动画暂存
	private UpMicVideoPreviewDialogFragment.PreviewSelectionState pendingUpMicVideoPreviewSelection;
    public boolean is_mic_control = false;
	private GetMicNotifyReceiver mGetMicNotifyReceiver;
	protected boolean joinSuccess = false;

    SimpleObservable redBagObservable = null;

    SimpleObservable redBagInfoObservable = null;
    /**
     * Runs the delayed up-mic after the delay returned by check.
     */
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
    /**
     * Number of upcoming cancel-mic acks whose success toast is suppressed.
     */
    /**
     * This is the number of upcoming down-mic acks whose success toast should be suppressed.
     */
	/**
	 * Incremented each time an invitation is answered by stepping down from the host mic.
	 */
    int isNotShowDownMicToast = 0;

    private Disposable delayBeginPreview = null;
    /**
     * 直播预览状态
     */
    private PreviewStatus mPreviewStatus = PreviewStatus.No_Preview;
    boolean restore_preview = false;

	private boolean isFirstFresh = false;
    private boolean isFirstCache = false;
    // 重进房间时，都会走切换模式，但不push进聊天列表
    /**
     * While true, vehicle animations and their public-screen entries are skipped.
     */
    private boolean isChangeMode = false;

    MyDialogFragment mutedDialog = null;


    public boolean host_from_invite = false;

    // V播放的音乐信息
    // 歌曲控制
    // 当前正在唱的歌
    public Song mMicSong = null;

    View countDownLayout = null;
    ImageView countDownView = null;
    View countDownOvalBg = null;
    private int mBeginCount = 0;
    private boolean hasSendTimeCountMessage = false;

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

    /** 游戏消息runnable **/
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

    private Runnable run = () -> findViewById(R.id.room_diange_tip).setVisibility(View.GONE);

	/**
	 * Final and unassigned here, so each constructor must set it exactly once. The reference can
	 * never be swapped later; only the task it points to can change state.
	 */
    /**
     * 上主持人麦异步线程
     */
    private final UpHostTask up_host_task = new UpHostTask();

    private InitViewTask mInitViewTask = null;
    protected Dialog upMicDialog = null;

    Runnable upMicRunnable = null;

	private boolean inputInit;
    private boolean onPauseLifeCircle = false;

    // lifecycle callbacks for child fragments, removed in onDestroy()
	/**
	 * Callbacks registered with a FragmentManager stay registered until this same object is
	 * unregistered from that same manager, so the reference is kept.
	 */
    private FragmentManager.FragmentLifecycleCallbacks mLifecycleCallbacks = null;

	private String changeRoomRid;
    /**
     * Local unread count, added to the SDK total whenever the unread badge is updated.
     */
    private int localUnReadCount;


	boolean hasGetNotify = false;

	protected boolean restore_owner = false;
    protected boolean isFirstPlayer = false;

	public static final int ANI_UPDATE_UI = 3;
	public static final int ERROR = 2;
	public static final int MESSAGE = 1;
	public static final int Event = 4;
	private Gift mGift_HanHua;

	private String hanhuaMsg;

    private Room mHanHuaRoomInfo = null;

    private RoomPushActivityDialogLogic roomPushActivityDialogLogic = null;

    private int mCount = 0;

	private Dialog jumpRoomDialog;

	private Disposable actionsRemainDisposable;
    List<GuangChang.Item> mRoomActions = new ArrayList<>(); //房间轮循广告
    List<Integer> mRoomActionIntervalList = new ArrayList<>();
    long lastShowTime = 0L;
    int lastPos = -1;

    protected MicVoiceStatisticsLog statisticsLog = new MicVoiceStatisticsLog();

	/**
	 * Final with no initializer, so every constructor has to assign both flags exactly once; they
	 * cannot change for the life of the fragment.
	 */
    /**
     * These are evaluated during construction, but instanceof on this already sees the runtime
     * subclass. The flags are therefore correct from the start and never change afterwards.
     */
    protected final boolean is_zhuye = this instanceof JX2FullShowLiveRoomFragment
            || this instanceof JX2NormalLiveRoomFragment;
    /**
     * When false, host, guest and owner mic changes are ignored entirely.
     */
    /**
     * Fixed per instance; mic-control messages are acted on only when this is true.
     */
    protected final boolean is_normal_room = this instanceof NormalLiveRoomFragment;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FullShowLiveRoomFragment() {
    }

	public boolean isNormalRoom() { return is_normal_room; }
	public SocketRouter getMessageRouter() {
		// Returns null until a message controller has been set.
		return messageController == null ? null : messageController.getSocketRouter();
	}
	public void setMessageController(LiveMessageController controller) {
		this.messageController = controller;
	}

	public void showUpMicVideoPreviewDialog() {
		// Skips the request when the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		boolean hasRecorder = false;
		try {
			hasRecorder = LiveRoomShareObject.getInstance().hasRecorder()
					&& User.isMe(LiveRoomShareObject.getInstance().getMicUser());
		} catch (Exception ignored) {
		}
		// If this user already holds the mic and a recorder exists, the request goes out straight
		// away, with no dialog and no camera permission prompt. Any exception while checking
		// counts as no recorder.
		if (hasRecorder) {
			sendUpMicPreviewRequest();
			return;
		}

		requestCameraPermissionThen(new Runnable() {
			@Override
			public void run() {
				// The activity is checked again here because the permission result arrives later.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// A stale selection is dropped before the dialog opens, so dismissing without
				// confirming leaves nothing to apply.
				pendingUpMicVideoPreviewSelection = null;
				UpMicVideoPreviewDialogFragment fragment = UpMicVideoPreviewDialogFragment.newInstance();
				fragment.setPreviewActionListener(new UpMicVideoPreviewDialogFragment.PreviewActionListener() {
					@Override
					public void onConfirm(UpMicVideoPreviewDialogFragment.PreviewSelectionState state) {
						pendingUpMicVideoPreviewSelection = state;
						sendUpMicPreviewRequest();
					}

					@Override
					public void onDismiss() {
						onUpMicVideoPreviewDismissed();
					}
				});
				fragment.show(getChildFragmentManager(), "UpMicVideoPreviewDialogFragment");
			}
		});
	}

	private void requestCameraPermissionThen(Runnable grantedAction) {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AcTedRxPermission.with(activity)
				.setRationaleTitle(R.string.permission_title)
				.setRationaleMessage(R.string.permission_camera_for_pic_message)
				.setRationaleConfirmText(R.string.permission_confirm)
				.setDeniedMessage("无访问相机权限，请在【设置】中开启")
				.setGotoSettingButtonText("设置")
				.setDeniedCloseButtonText("关闭")
				.setPermissions(Manifest.permission.CAMERA)
				.request()
				.subscribe(new Action1<TedPermissionResult>() {
					@Override
					public void call(TedPermissionResult tedPermissionResult) {
						// The granted action runs only on a grant. A denial shows a toast, and an
						// error is only logged; neither runs the action.
						if (tedPermissionResult.isGranted()) {
							if (grantedAction != null) {
								grantedAction.run();
							}
						} else {
							ToastUtil.showShort("权限获取失败");
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						ULog.d(TAG, "request camera permission error", throwable);
					}
				});
	}

	private void sendUpMicPreviewRequest() {
		MicMessage msg = new MicMessage(MicMessage.MicType.ReqMic, getRoom());
		msg.mMedia = "V";
		RoomPermissionEvent event = new RoomPermissionEvent().setType(3).setCode(205);
		event.micMessage = msg;
		EventBus.getDefault().post(event);
	}

	private void applyPendingUpMicVideoPreviewSelection(boolean anchorUpMicSuccess) {
		// This only acts after the anchor got on the mic and a selection is still pending. A
		// failure leaves the pending selection in place.
		if (!anchorUpMicSuccess || pendingUpMicVideoPreviewSelection == null) {
			return;
		}
		UpMicVideoPreviewDialogFragment.PreviewSelectionState state = pendingUpMicVideoPreviewSelection;
		// The pending selection is cleared before it is applied, so a repeated success callback
		// finds nothing to apply.
		pendingUpMicVideoPreviewSelection = null;
		applyUpMicVideoPreviewSelection(state);
		if (mHandler != null) {
			// The selection is applied at once and again 400 ms later with the same state. The
			// delayed pass is skipped when mHandler is null.
			mHandler.postDelayed(() -> applyUpMicVideoPreviewSelection(state), 400);
		}
	}

	private void applyUpMicVideoPreviewSelection(UpMicVideoPreviewDialogFragment.PreviewSelectionState state) {
		if (state == null || mLiveObjectController == null || getActivity() == null) {
			return;
		}
		List<FilterUtil.FilterClass> filterList = FilterUtil.getFilterList(getActivity());
		// A filterId outside the filter list leaves the current filter unchanged, while beauty,
		// eye and face-shape values are still applied.
		if (filterList != null && state.filterId >= 0 && state.filterId < filterList.size()) {
			mLiveObjectController.ChangeFilter(filterList.get(state.filterId));
		}
		mLiveObjectController.ChangeBeautiful(state.newfuNum);
		mLiveObjectController.ChangeDayan(state.dayanNum);
		mLiveObjectController.ChangeShouLian(state.shoulianNum, state.cheekNum, state.jawNum);
		// An empty sticker path keeps the current face sticker rather than clearing it.
		if (!TextUtils.isEmpty(state.stickerPath)) {
			mLiveObjectController.ChangeFace(state.stickerPath);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpMicVideoPreviewEvent(UpMicVideoPreviewEvent event) {
		if (event == null) {
			return;
		}
		showUpMicVideoPreviewDialog();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpMicVideoPreviewSelectionEvent(UpMicVideoPreviewSelectionEvent event) {
		if (event == null) {
			return;
		}
		pendingUpMicVideoPreviewSelection = event.state;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must implement ILiveRoomActivity, or this cast throws.
		isChangeMode = ((ILiveRoomActivity) getActivity()).isChangeUI();

		mLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
				super.onFragmentAttached(fm, f, context);
				ULog.d(TAG + "LiftCycle2", "onFragmentAttached: " + f.getTag() + f.getId() + f);


				// The inner ad timer stops while a web view or private session child is attached.
				if (f instanceof SimpleWebViewFragment || f instanceof PrivateSessionFragment) {
					stopShowInnerADTimer();
				}
			}

			@Override
			public void onFragmentResumed(FragmentManager fm, Fragment f) {
				super.onFragmentResumed(fm, f);
				ULog.d(TAG + "LiftCycle2", "onFragmentResumed: " + f.getTag() + f.getId() + f);
			}

			@Override
			public void onFragmentPaused(FragmentManager fm, Fragment f) {
				super.onFragmentPaused(fm, f);
				ULog.d(TAG + "LiftCycle2", "onFragmentPaused: " + f.getTag() + f.getId() + f);
			}

			@Override
			public void onFragmentDetached(FragmentManager fm, Fragment f) {
				super.onFragmentDetached(fm, f);
				ULog.d(TAG + "LiftCycle2", "onFragmentDetached: " + f.getTag() + f.getId() + f);

				// Detaching one of those children restarts the inner ad timer.
				if (f instanceof SimpleWebViewFragment || f instanceof PrivateSessionFragment) {
					startShowInnerADTimer();
				}
			}
		};

		// Passing true also reports fragments nested inside child fragments.
		getChildFragmentManager().registerFragmentLifecycleCallbacks(mLifecycleCallbacks, true);
		TxImManager.getInstance().delectRoomSysConversion();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ULog.d(TAG, "onCreateView");
		ViewGroup view = (ViewGroup) inflater.inflate(getViewRes(), null);
		// mRoomExtends keeps its earlier value when the argument is missing.
		if (getArguments() != null && getArguments().getSerializable("mRoomExtends") != null) {
			mRoomExtends = (RoomExtends) getArguments().getSerializable("mRoomExtends");
		}
		mView = view;
		// statisticsLog must already be non-null when the view is created.
		statisticsLog.setCallBack(this);
		// The guess game module is injected only when this is not a normal room.
		if (!is_normal_room) DaggerFullRoomGuessModuleInject.builder().fullRoomGuessGameModule(new FullRoomGuessGameModule(this.getActivity(), this)).build().inject(this);
		initView();
		registerMessageController();
		registerGetMicReceiver(getActivity());
		EventBus.getDefault().register(this);
		if(null != getActivity() && getActivity() instanceof ILiveRoomActivity) {
			((ILiveRoomActivity)getActivity()).setFragmentDestroyed(false);
		}
		getRoomActivities();
		getRoomActions();
		getAnchorRoomRank();
		doClearScreen();
		getRoomRedBag(false);


		beginLivePreview();
		getRoomUserInfo();
		getMessageUnRead();
		//设置背景
		setRoomBg();
		//初始化时不显示
		showRoomBg(false);

		return mView;
	}

	private void getMessageUnRead() {
		// The count is reset first, then summed over both talk lists, so repeated calls do not
		// accumulate.
		localUnReadCount = 0;
		List<Talk> list = new ArrayList<>();
		List<Talk> listM = DBManager.getInstance(getActivity()).getAllTalk(false);
		List<Talk> listY = DBManager.getInstance(getActivity()).getAllTalk(true);
		list.addAll(listM);
		list.addAll(listY);
		for (int i = 0; i < list.size(); i++) {
			localUnReadCount += list.get(i).getUnread();
		}
		TxImManager.registerUnreadListener(v2TIMConversationListener);

	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void checkZhuYe(final LiveRoomManager.JX2ZhiboModeEvt evt) {
		// This event is ignored unless the fragment is in zhuye mode.
		if (!is_zhuye)
			return;
		boolean is_zhibo = LiveRoomManager.get().is_zhibo_mode;
		if (is_zhibo) {
			startShowInnerADTimer();
		}else {
			stopShowInnerADTimer();
		}
		// Each listed view is shown in zhibo mode and set to GONE otherwise. Ids missing from the
		// layout are skipped.
		for (int resId : new int[] { R.id.room_message_layout, R.id.full_live_view_layout, R.id.right_float_container,
				R.id._v2, R.id.bottom_buttons, R.id.mic_user_container,R.id.anchor_rank_vw, R.id.banzhou_container,
					R.id.room_no_container, R.id.gift_wish_container, R.id.float_red_bag_container2,
					R.id.gift_slot_anim_vw, R.id.fly_message_container,R.id.svga_iv,
					R.id.room_no_click,R.id.enter_room_float_anim_container_ll,R.id.view_full_vehicle}) {
			View view = mView.findViewById(resId);
			if (view != null)
				view.setVisibility(is_zhibo ? View.VISIBLE : View.GONE);
		}

		if (mVehicleLayout != null) {
			mVehicleLayout.setVisibility(is_zhibo ? View.VISIBLE : View.GONE);
		}

		if (mController != null) {
			if (is_zhibo) {
				mController.showViews();
			} else {
				mController.dismissViews();
			}
		}


		View statusBar = mView.findViewById(R.id.status_bar);
		if (statusBar != null) {
			ViewGroup.LayoutParams params = statusBar.getLayoutParams();
			// Outside zhibo mode the status bar spacer collapses to zero height.
			params.height = is_zhibo ? DisplayUtils.getStatusHeight(KShareApplication.getInstance()) : 0;
			statusBar.setLayoutParams(params);
		}


	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveHeadPhoneEvent(HeadPhoneEvent event) {
		mController.onReceiveHeadPhoneEvent(event);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The listener stays null unless the context implements OnCommunicationListener.
		if (context instanceof OnCommunicationListener) {
			onCommunicationListener = (OnCommunicationListener) context;
		}
	}


	protected void openGameDialog() {
		// The game entry opens 300 ms later. It does nothing if the activity is not an
		// ILiveRoomActivity, there is no subaction, or the URL does not parse.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() instanceof ILiveRoomActivity) {
					GuangChang.Item needOpenGame = ((ILiveRoomActivity) getActivity()).getNeedOpenGame();
					if (null != needOpenGame && !TextUtils.isEmpty(needOpenGame.subaction)) {
						GuangChang.Item openGame = URLUtils.parseUrlToItem(needOpenGame.subaction);
						if (null == openGame) {
							return;
						}
						UIUtils.GuangChangItemEntryReal(getActivity(), openGame, true, false);
					}
				}
			}
		}, 300);
	}

	protected void setRoomBg() {
		if (getRoom() == null) return;

		// A room without a background clears the image, turns video off, hides the background and
		// stops here.
		if (!RoomUtils.hasRoomBg(getRoom())) {
			full_room_bg.getImageView().setImageDrawable(null);
			full_room_bg.setVideo(false);
			showRoomBg(false);
			return;
		} else if(isPreviewMode() && mPreviewController.isVideo()){
			showRoomBg(false);
		}else{
			showRoomBg(true);
		}

		full_room_down_dim_bg.setVisibility(View.GONE);
		// The mp4 background for the room class is preferred. The image is loaded only when no mp4
		// URL exists.
		String mp4Url = getRoom().bg_mp4_conf.get(getRoom().getRoomClass().getValue());
		if (!TextUtils.isEmpty(mp4Url)) {
			full_room_bg.playVideo(mp4Url);
		} else {
			String imageUrl = getRoom().bg_img_conf.get(getRoom().getRoomClass().getValue());
			if (!TextUtils.isEmpty(imageUrl)) {
				full_room_bg.setVideo(false);
				GlideApp.with(getActivity()).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

						// A null mHandler stops the callback here, before the bitmap is scaled or
						// set.
						if (mHandler == null) {
							return;
						}
						float deViceDensit = getResources().getDisplayMetrics().density;
						// The bitmap is scaled to half its pixel size times screen density. For
						// example, a 1080x1920 image at density 3.0 becomes 1620x2880.
						int newWidth = (int) (((resource.getWidth()) / 2)*deViceDensit);
						int newHeight = (int) (((resource.getHeight()) / 2)*deViceDensit);

						Bitmap bitmap = Bitmap.createScaledBitmap(resource, newWidth, newHeight, true);
						full_room_bg.getImageView().setImageBitmap(bitmap);
					}
				});
			}
		}
	}

	protected void setAnchorViewHight() {
		if (anchor_view != null) {
			// Height is screen width times 0.8888889 plus 44dp. For example, at width 1080 and
			// density 3.0 this gives 960 + 132 = 1092 px.
			int anchorHight = (int) (UIUtil.getInstance().getmScreenWidth() * 0.8888889f) + UIUtil.getInstance().dp2px(44);
			ViewGroup.LayoutParams params = anchor_view.getLayoutParams();
			params.height = anchorHight;
			anchor_view.setLayoutParams(params);
		}
	}

	protected void setLiveControllerHeight(final int height) {
		// The new height is posted to the calling thread's looper, so it is set after the current
		// message finishes.
		new Handler().post(new Runnable() {
			int tempHight = height;

			@Override
			public void run() {

				if (mLiveControlLayout == null) {
					return;
				}
				int anchorHight = (int) (UIUtil.getInstance().getmScreenWidth() * 0.8888889f) + UIUtil.getInstance().dp2px(44);
				// Any height below 60dp is replaced by the anchor height computed above.
				if (tempHight < UIUtil.getInstance().dp2px(60)) {
					tempHight = anchorHight;
				}

				ViewGroup.LayoutParams params = mLiveControlLayout.getLayoutParams();
				params.height = tempHight;
				mLiveControlLayout.setLayoutParams(params);
				ULog.out(TAG, "params.height:" + params.height);
			}
		});

	}

	protected FullLiveUserListFragment createUserList(SimpleUserListFragment.UserListType userListType) {
		return new FullLiveUserListFragment(getSocketRouter(), getRoom(), userListType, true, mController);
	}

	protected void initMicLayout() {
		room_mic_layout = mView.findViewById(R.id.room_mic_layout);
		// Clicks are throttled so rapid taps do not post repeated events.
		RxViewUtils.throttleClick(room_mic_layout, v -> EventBus.getDefault().post(new UIEvent(9)));
		roomMicNum = (TextView) findViewById(R.id.room_tv_mic_num);
	}

	@Override
	protected void initView() {
		if (getActivity() != null)
			mView.findViewById(R.id.status_bar).getLayoutParams().height = DisplayUtils.getStatusBarHeight(getActivity());
		room_bg_photo_vw = (RoomBgPhotoView) findViewById(R.id.room_bg_photo_vw);
		room_bg_photo_vw.setTimeTvState(View.INVISIBLE);
		full_room_down_dim_bg = (ImageView) findViewById(R.id.full_room_down_dim_bg);
		gift_wish_container = findViewById(R.id.gift_wish_container);
		shadeView = new View(getActivity());
		shadeView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup)findViewById(R.id.container)).addView(shadeView);
		// On Android, setting even a null click listener makes the view clickable. The full-size
		// shade therefore swallows touches meant for the views under it.
		shadeView.setOnClickListener(null);

		anchor_view = (FrameLayout) findViewById(R.id.anchor_view);
		mLiveControlLayout = (ViewGroup) findViewById(R.id.room_live_control_layout);
		mLiveControlBottomLayout = (FrameLayout) findViewById(R.id.room_activity_layout);
		mLiveGiftLayout = (ViewGroup) findViewById(R.id.room_live_gift_layout);
		mVehicleLayout = (ViewGroup) findViewById(R.id.fl_vehicle);
		mHeadVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout);
		mRightVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout_right);
		mHostShowView = (FrameLayout) findViewById(R.id.room_host_show_layout);
		mRightVideoView.setVisibility(View.GONE);
		mGameLayout = (ViewGroup) findViewById(R.id.game_layout);
		floatGameViewContainer = (RoomFloatGameViewContainer) findViewById(R.id.float_game_icon_container);
		if (floatGameViewContainer != null)
			floatGameViewContainer.setVisibility(View.GONE);
		//滚动任务控件
		floatActivitiesViewContainer = (FloatActivitiesViewContainer) findViewById(R.id.float_activities_container);
		floatActivitiesViewContainer.setVisibility(View.GONE);
		//飘字消息控件
		flyMessageViewContainer = (FlyMessageViewContainer) findViewById(R.id.fly_message_container);
		redBagViewContainer = (RedBagViewContainer) findViewById(R.id.float_red_bag_container);

		redBagViewContainer.setVisibility(View.GONE);

		messageListView = (ListView) findViewById(R.id.public_items_listview);
		FragmentActivity activity = getActivity();
		// The list is handed to the activity only when both the activity and the view have the
		// expected types.
		if (activity != null && activity instanceof ILiveRoomActivity) {
			if (messageListView != null
					&& messageListView instanceof PublicItemsListView)
				((ILiveRoomActivity) activity)
						.setListView((PublicItemsListView) messageListView);
		}

		room_bg_parent_fl = (FrameLayout) findViewById(R.id.room_bg_parent_fl);

		full_room_bg = (PlayerImageView) findViewById(R.id.full_room_bg);

		anchor_rank_vw = (AnchorRankView) findViewById(R.id.anchor_rank_vw);
		gift_slot_anim_vw = (GiftSlotAnimView) findViewById(R.id.gift_slot_anim_vw);

		svga_iv = (SVGAImageViewWrap) findViewById(R.id.svga_iv);

		floatEnterRoomAnimView = (FloatEnterRoomAnimView) findViewById(R.id.enter_room_float_anim_container_ll);
		// Entry animation width is capped at screen width minus 104dp, and it pauses 11dp in.
		floatEnterRoomAnimView.setMaxWidth(UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dp2px(104.0F))
							  .setPausePosi(UIUtil.getInstance().dp2px(11.0F));

		// Starts with the scaled-up layout before any measurement. The head-video layout listener
		// re-evaluates this once real sizes are known.
		initSmartScaleUI(true);
		setAnchorViewHight();
		setLiveControllerHeight(0);

		room_connect_btn = findViewById(R.id.room_connect_btn);
		messageRedDot = (TextView) findViewById(R.id.room_private_message_btn_tips);
		if (room_connect_btn != null)
			connectMicRedDot = room_connect_btn
					.findViewById(R.id.room_connect_btn_tips);
		moreRedDot = findViewById(R.id.room_more_menu_btn_tips);

		// When processAnonymous returns true the tap goes no further. The same check guards
		// private chat, gifts and the connect list.
		RxViewUtils.throttleClick(findViewById(R.id.room_sendmessage_btn), view -> {
			if (KShareUtil.processAnonymous(getActivity())) {
				return;
			} else {
				sendMessage(null, false, null);
			}
		});

		RxViewUtils.throttleClick(findViewById(R.id.room_private_message_btn), view -> {
			if (KShareUtil.processAnonymous(getActivity())) {
				return;
			}
			chatPrivate(1);
		});

		//加Rx 防抖
		RxViewUtils.throttleClick(findViewById(R.id.room_more_menu_btn), view ->{
			// Only a Boolean true tag opens sharing. False, a missing tag or any other type falls
			// back to the more menu.
			Object tag = findViewById(R.id.room_more_menu_btn).getTag(R.id.more_or_share);

			if (tag != null && tag instanceof Boolean) {
				boolean share = ((Boolean) tag);
				if (share) {
					new OnekeyShare(getRoom(), getActivity()).show();
				} else {
					doMoreBtn();
				}
			} else {
				doMoreBtn();
			}
		});

		// The button is stored in room_getmic_btn as part of registering the click.
		RxViewUtils.throttleClick(room_getmic_btn = findViewById(R.id.room_getmic_btn) , view -> {
			onUIEvent(new UIEvent(8));
		});

		RxViewUtils.throttleClick(findViewById(R.id.room_gift_btn), view -> {
			if (KShareUtil.processAnonymous(getActivity())) {
				return;
			}
			// This static flag is set before the dialog opens for the current mic user.
			SendGiftBottomDialog.check_off_mic = true;
			sendGift(LiveRoomShareObject.getInstance().getMicUser());
		});

		View view = findViewById(R.id.room_connect_btn);
		if (view != null) {
			RxViewUtils.throttleClick(view, viewIn -> {
				if (KShareUtil.processAnonymous(getActivity())) {
					return;
				}
				// Clears the pending multi-mic request count before the list opens. The opened
				// fragment is kept in lianmai_user_frag.
				setMultiReqNum(0);
				FullLiveUserListFragment frag = createUserList(SimpleUserListFragment.UserListType.Multi_Micer_List);
				KShareUtil.pushFromBottom(getChildFragmentManager(), frag, R.id.container);
				lianmai_user_frag = frag;
			});
		}

		initMicLayout();

		setMultiReqNum(0);
		// The first-enter flag is written only while it is still true, so the save happens once
		// per install.
		if (PreferencesUtils.loadPrefBoolean(getActivity(), "isFirstEnterRoom", true)) {
			PreferencesUtils.savePrefBoolean(getActivity(), "isFirstEnterRoom", false);
		}
		mTopGiftAnimalView = (SimpleDraweeView) findViewById(R.id.room_giftmsg_img_top);
		mFullVehicleView = (ViewGroup) findViewById(R.id.room_full_vehicle_layout);

		mInitViewTask = new InitViewTask();
		mInitViewTask.execute();

		// ---------------------------------------------聊天相关
		showOrHideMessage(false);

		setGetMicBtnStatus(1);

		mFloatLaugh = (DragFloatingButton) findViewById(R.id.float_btn_laugh);
		mFloatLaugh.setOnClickListener(this);
		showOrHideLaugh(false, null);

		// Marks the join as done once the views are set up.
		joinSuccess = true;

		room_live_gift_message_layout = findViewById(R.id.room_live_gift_message_layout);

		right_float_container = findViewById(R.id.right_float_container);

		room_clear_screen_btn = mView.findViewById(R.id.room_clear_screen_btn);

		room_clear_screen_btn.setOnClickListener(this);

		room_message_layout = mView.findViewById(R.id.room_message_layout);
		room_message_layout.setVisibility(View.VISIBLE);
		room_mic_layout = mView.findViewById(R.id.room_mic_layout);

		view_full_vehicle = findViewById(R.id.view_full_vehicle);

		livePreViewLayout = (ViewGroup) findViewById(R.id.live_preview_layout);
		livePreViewLayout.setVisibility(View.GONE);
		mPreviewController = new FullLivePreviewController(getActivity(),
				livePreViewLayout);

		hostmic_container = findViewById(R.id.hostmic_container);

		// Must be created before updateOwnerMic runs, since that method calls wishManager.check().
		wishManager = new GiftWishManager(this);

		// Runs once here with a null event. It needs room_mic_layout, hostmic_container and
		// room_connect_btn looked up above.
		updateOwnerMic(null);

		if (!is_normal_room) {
			// Any exception here is swallowed, for example a null lookup. The tip is then simply
			// not repositioned.
			try {
				mView.findViewById(R.id.fuc_ll).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					int right = 0;
					@Override
					public void onLayoutChange(View view, int left, int top, int right, int bottom, int left_old, int top_old, int right_old, int bottom_old) {

						// Reacts only when the right edge moves. The parameter shadows the field,
						// so this.right holds the last seen value.
						if (right == this.right)
							return;

						this.right = right;

						View treview = mView.findViewById(R.id.sendgift_tip_tv);
						if (treview != null) {
							RelativeLayout.LayoutParams rm = (RelativeLayout.LayoutParams)treview.getLayoutParams();
							// Puts the tip's right edge 41dp to the right of the row's left edge.
							// Example: screen 1080, left 700, 41dp = 123px at density 3, so the
							// margin is 1080 − 823 = 257.
							rm.rightMargin = UIUtil.getInstance().getmScreenWidth() -  (left + UIUtil.getInstance().dp2px(41.0F));
							treview.setLayoutParams(rm);
						}
					}
				});
			} catch (Exception e) {

			}
		}

		initRoomVideolayout();

		initHeadVideoView();
	}

	protected void initHeadVideoView() {
		mHeadVideoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			// Threshold that picks the compact layout: screen width × 0.8888889 plus 44dp. On a
			// 1080px-wide screen at density 3 this is 960 + 132 = 1092px.
			int minHightControlLayoutpx = (int) (UIUtil.getInstance().getmScreenWidth() * 0.8888889F) + UIUtil.getInstance().dp2px(44.0F);
			int height = 0;

					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

						ULog.d(TAG,"（bottom-top）=" + (bottom - top) + "   minHightControlLayoutpx=" + minHightControlLayoutpx);
						// Layout callbacks repeat often, so work is done only when the height
						// really changes. The stored height starts at 0, so the first real layout
						// always runs.
						if (bottom - top == height)
							return;

						height = bottom - top;

						// At or below the threshold the UI is scaled with false, above it with
						// true. The returned value becomes the message list top margin, which
						// setMarginToForPublicMsg then applies.
						if (height <= minHightControlLayoutpx) {

							mMessageLayoutMarTop = initSmartScaleUI(false);

						} else {

							mMessageLayoutMarTop = initSmartScaleUI(true);

						}

						setMarginToForPublicMsg();
					}
				});
	}

	// Hides the game entry button outside normal rooms
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void changeGameBtStatus(RoomGameBtEvent roomGameBtEvent) {
		if (!is_normal_room) {
			View viewById = findViewById(R.id.btn_web_action);
			if (viewById != null) {
				viewById.setVisibility(View.GONE);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAuthPhoneSuc(AuthPhoneSucEvent event) {
		// After phone auth the cached config is marked authenticated. Nothing happens when no
		// config is loaded.
		LiveConfig liveConfig = getLiveConfig();
		if (liveConfig != null)
			liveConfig.is_auth = true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStickerSwitch(StickerSwitchEvent event) {
		// Ignores the event while detached or before the controller exists.
		if (event == null || mLiveObjectController == null || getActivity() == null)
			return;

		// Stickers apply only when the current user holds the mic.
		if (!User.isMe(LiveRoomShareObject.getInstance().getMicUser()))
			return;

		String stickerID = event.getStickerID();
		String isopen = event.getIsopen();

		// "0" clears the face effect and "1" with a non-empty id switches it. Any other value is
		// ignored.
		if ("0".equals(isopen)) {
			mLiveObjectController.ChangeFace(null);
		} else if ("1".equals(isopen) && !TextUtils.isEmpty(stickerID)) {
			// Clear the current sticker first, then switch to the new one after a 200 ms delay
			mLiveObjectController.ChangeFace(null);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The face stays cleared if loading fails; the failure is only logged.
					StickerLoader.ensureSticker(stickerID, new StickerLoader.OnStickerLoadListener() {
						@Override
						public void onStickerReady(String stickerID) {
							mLiveObjectController.ChangeFace(stickerID);
						}

						@Override
						public void onStickerLoadFailed(String stickerID) {
							ULog.d(TAG, "onStickerLoadFailed：stickerID=" + stickerID);
						}
					});
				}
			}, 200);
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateOwnerMic(LiveRoomShareObject.ZhuBoRoomUpdateEvent event) {
		// Skips all work once the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		wishManager.check();

		ILiveRoomActivity activity = LiveRoomShareObject.getRoomRef();

		if (activity != null && is_normal_room) {
			activity.updateBtmButton(null);
		}

		// Any exception, for example a missing account or room, is logged. Views then keep their
		// current visibility.
		try {
			final String uid = Session.getCurrentAccount().uid;
			boolean isOwnerLive = LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom();

			boolean isMicUser = isInMic(uid);
			boolean isNormalMe = User.isMe(LiveRoomShareObject.getInstance().getMicUser());
			// True whenever anyone holds the mic, not only this user.
			boolean isSecObj = LiveRoomShareObject.getInstance().getMicUser() != null;

			// True when the current account is the one granted mic rights.
			boolean bHasRight = LiveRoomShareObject.getInstance().mMicRightUser != null
					&& TextUtils.equals(LiveRoomShareObject.getInstance().mMicRightUser.mUid, Session.getCurrentAccount().uid);

			Room.RoomClass roomClass = LiveRoomShareObject.getInstance().getRoom().getRoomClass();
			// Only FullShow and Show rooms use the host-live branch below.
			boolean isShowRoom = roomClass == Room.RoomClass.FullShow
					|| roomClass == Room.RoomClass.Show;

			if (!is_normal_room) {
				if (isNormalMe || bHasRight) {
					changeGameBtStatus(new RoomGameBtEvent());
				} else {
					if (activity != null) {
						activity.updateBtmButton(null);
					}
				}
			}

			if (isShowRoom && isOwnerLive) {
				if (room_mic_layout == null || hostmic_container == null)
					return;
				boolean jzhuboShow = false;
				// Either owner or co-owner sees the mic controls, except in preview mode.
				if (TextUtils.equals(getRoom().owner.mUid, uid) || TextUtils.equals(getRoom().cpowner.mUid, uid)) {
					jzhuboShow = true;
				}
				if (jzhuboShow && !isPreviewMode()) {
					room_mic_layout.setVisibility(View.VISIBLE);
				} else {
					room_mic_layout.setVisibility(View.GONE);
				}
				// Checked in priority order: mic right, then current mic user, then other mic
				// seat. Each of these shows the host mic container.
				if (bHasRight) {
					room_connect_btn.setVisibility(View.GONE);
					hostmic_container.setVisibility(View.VISIBLE);
				} else if (isNormalMe){
					if (room_connect_btn != null)
						room_connect_btn.setVisibility(View.VISIBLE);
					hostmic_container.setVisibility(View.VISIBLE);
				} else if (isMicUser) {
					if (room_connect_btn != null) {
						room_connect_btn.setVisibility(View.VISIBLE);
					}
					hostmic_container.setVisibility(View.VISIBLE);
				} else {
					// Viewers with no mic role see the connect button only while someone is on the
					// mic.
					if (room_connect_btn != null)
						room_connect_btn.setVisibility(isSecObj? View.VISIBLE : View.GONE);
					hostmic_container.setVisibility(View.GONE);
				}
			} else {
				// Outside host-live show rooms, the host mic container follows the mic right or
				// the current mic user.
				if (!is_normal_room) {
					hostmic_container.setVisibility((bHasRight || isNormalMe) ? View.VISIBLE : View.GONE);
				}
				room_mic_layout.setVisibility(View.VISIBLE);
				if (room_connect_btn != null) {
					if (is_normal_room) {
						room_connect_btn.setVisibility(View.GONE);
					}
					room_connect_btn.setVisibility(isSecObj? View.VISIBLE : View.GONE);
				}
			}
		} catch (Exception e) {
			ULog.e(TAG, "", e);
		}
	}

    /**
     * With bui false the top is the screen width times 0.8888889 plus 44dp plus 8dp, and the
     * controller gets that minus the 8dp. Example: width 1080px at density 3 gives 960 + 132 + 24
     * = 1116, so the controller height is 1092. This branch neither caches the value nor updates
     * mMessageLayoutMarTop.
     */
    protected int initSmartScaleUI(boolean bui){
        int bottom_additional = UIUtil.getInstance().dp2px(8);
        int publicMsgHeight = UIUtil.getInstance().dp2px(48);
        int privateMsgHeight = UIUtil.getInstance().dp2px(220);
        int marginTop = 0;

        if(!bui){
            marginTop = (int)(UIUtil.getInstance().getmScreenWidth() * 0.8888889f) + UIUtil.getInstance().dp2px(44) + bottom_additional;
            setLiveControllerHeight(marginTop - bottom_additional);
            return marginTop;
        }
        // With bui true, the first call computes the top and caches it, and later calls reuse it.
        // Zero marks "not computed yet", so a computed top of 0 is recomputed on every call.
        if(mOriginPulicChatMarginTop != 0){
            marginTop = mOriginPulicChatMarginTop;
            mMessageLayoutMarTop = mOriginPulicChatMarginTop;
            setLiveControllerHeight(marginTop);
            ULog.d(TAG, "3 mMessageLayoutMarTop:" + mMessageLayoutMarTop);
            return marginTop;
        }else{
            // Example at density 3: content height 1920 - status bar 72 - 144 (48dp) - 660 (220dp)
            // = 1044.
            marginTop = ScreenUtils.getScreenContentHeight(getActivity()) - UIUtil.getInstance().getStatusBarHeight() - publicMsgHeight - privateMsgHeight;
            mOriginPulicChatMarginTop = marginTop;
            mMessageLayoutMarTop = marginTop;
            setLiveControllerHeight(marginTop);
            ULog.d(TAG, "2 mMessageLayoutMarTop:" + mMessageLayoutMarTop);
            return marginTop;
        }
    }

    /**
     * Applies mMessageLayoutMarTop, so call it after initSmartScaleUI. room_message_layout must
     * exist under mView and have RelativeLayout params.
     */
    protected void setMarginToForPublicMsg() {
        RelativeLayout messageLayout = (RelativeLayout) findViewById(R.id.room_message_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
        params.setMargins(0, mMessageLayoutMarTop, 0, 0);
        messageLayout.setLayoutParams(params);
    }

    /**
     * Searches only inside mView. Returns null until mView is set, so the casts and calls that
     * follow a lookup need it set first.
     */
    public View findViewById(int id) {
        if(mView != null)
            return mView.findViewById(id);
        return null;
    }

    private void setMultiReqNum(int num) {
        KShareUtil.setTip(num,connectMicRedDot);
    }

    public void initMessageListView() {
        // Without a room there is nothing to bind, and a finishing screen is not worth binding.
        if (isFinishing() || getRoom() == null) {
            ULog.d(TAG, "isfinishing:"+isFinishing()+"  getRoom is null:"+ (getRoom() == null));
            return;
        }

        // The adapter is built once and kept. Later calls only rebind it to messageListView.
        if (mRoomMessageAdapter == null) {
            mRoomMessageAdapter = new RoomMessageAdapter(getActivity(), 0, getRoom(),
                    R.layout.item_fullroom_message, 152,
                    getResources().getColor(R.color.bb_full_room_title2));
            // Keeps at most 100 messages.
            mRoomMessageAdapter.setLimit(100, false);
            mRoomMessageAdapter.setRoomClass(getRoom().getRoomClass());

            mRoomMessageAdapter.setListener(roomMessageClickListener);
            // 长按事件处理
            mRoomMessageAdapter.setOnRoomMessageLongClickListener(new RoomMessageAdapter.OnRoomMessageLongClickListener() {

                @Override
                public void onRoomMessageLongClick(LiveMessage msg, CharSequence name) {
                    popLongClickDialog(msg, name);
                }

            });
        }

        messageListView.setAdapter(mRoomMessageAdapter);
        messageListView.setOnItemClickListener(mRoomMessageAdapter);
        messageListView.setOnItemLongClickListener(mRoomMessageAdapter);
    }

    private void chatPrivate(int managerUid) {
        // For a user who is not the owner's micer, a true result from checkPhoneValidate ends
        // here. Owner micers skip the check.
        if (!isOwnerMicer(Session.getCurrentAccount().uid)
                && AuthCheck.checkPhoneValidate(getActivity(),getLiveConfig())) {
            return;
        }
        // Opens the dialog only while attached. getChildFragmentManager needs a host.
        if (getActivity() != null) {
            KShareUtil.pushFromBottomWithBackStack(getChildFragmentManager(), ChatPrivateDialog.newInstance(managerUid, getRoom()), ChatPrivateDialog.TAG);
        }
    }

    protected FullLiveController createLiveController(){
        return new FullLiveController(this, getActivity(), mLiveControlLayout, mLiveControlBottomLayout,(FrameLayout)findViewById(R.id.room_activity_top_layout),(FrameLayout)findViewById(R.id.room_pk_anim_layout)){
            /** 初始化录音控制类 */
            protected void initRecordView() {
                super.initRecordView();
                // Hands the recorder controller to the topmost child fragment, but only when that
                // fragment is a FullLiveUserListFragment. This is skipped while mController or its
                // recorder controller is not set.
                if (mController != null && mController.getRecorderController() != null){
                    List<Fragment>  list =  getChildFragmentManager().getFragments();

                    if (list != null && !list.isEmpty()){
                        Fragment fragment = list.get(list.size() - 1);
                        if (fragment != null && fragment instanceof FullLiveUserListFragment){
                            ((FullLiveUserListFragment)fragment).setRecordController(mController.getRecorderController());
                        }
                    }
                }
            }
        };
    }
    @Override
    public int onPullTone() {

        // The result is the tone scaled by the last record volume and truncated. Example: tone 80
        // and volume 0.5 give 40. It is 0 when there is no SongStudio.
        SongStudioInterface singer = mLiveObjectController == null ? null : mLiveObjectController.getSongStudio();

        if (singer instanceof SongStudio){
            SongStudio studio = (SongStudio)singer;
            float seek_oper = studio.getLastRecordVolume();
            int re_volume = (int)(studio.getTone() * seek_oper);
            return re_volume;
        }
        return 0;
    }

    @Override
    public boolean isOriginOpen() {
        RoomTongingPopupWindow tongingPopupWindow = null;
        Banzou linkBanzhou = null;

        if(mController != null && mController.getRecordController() != null && mController.getRecordController().getTongingPopupWindow() != null){
            tongingPopupWindow = mController.getRecordController().getTongingPopupWindow();
            linkBanzhou = mController.getRecordController().getmBanzhou();
        }
        SongStudio singer = null;
        SongStudioInterface stuint = (mLiveObjectController == null ? null : mLiveObjectController.getSongStudio());
        if(stuint instanceof SongStudio){
            singer = (SongStudio)stuint;
        }
        // Only reports on when the tuning panel exists and the singer's status is 3.
        if (null != tongingPopupWindow && singer != null && singer.status == 3) {
            if(is_normal_room)
                return tongingPopupWindow.isLocalOriginalOpen();
            else{
                // Outside a normal room, the local original flag counts only for a real
                // accompaniment, meaning a bzid other than "0".
                if( linkBanzhou != null && !TextUtils.equals( linkBanzhou.bzid, "0" ) )
                {
                    return tongingPopupWindow.isLocalOriginalOpen();
                }
            }
        }
        return false;
    }


    @Override
    public RecordSongStatisticUtil.SamplingEvent call() {
        RoomTongingPopupWindow tongingPopupWindow = null;
        if(mController != null && mController.getRecordController() != null && mController.getRecordController().getTongingPopupWindow() != null){
            tongingPopupWindow = mController.getRecordController().getTongingPopupWindow();
        }
        SongStudio singer = null;
        SongStudioInterface stuint = (mLiveObjectController == null ? null : mLiveObjectController.getSongStudio());
        if(stuint instanceof SongStudio){
            singer = (SongStudio)stuint;
        }
        // Returns null unless the tuning panel exists and the singer's status is 3.
        if (null != tongingPopupWindow && singer != null && singer.status == 3) {
            FullLiveRecrodController recodController = mController == null ? null : mController.getRecorderController();

            RecordSongStatisticUtil.SamplingEvent event = new RecordSongStatisticUtil.SamplingEvent();
            // The seek bar value is turned into a fraction. Example: seek bar 75 with tone 80
            // gives renshengb (int)(80 * 0.75) = 60.
            float seek_oper = tongingPopupWindow.getSeekBarVoice()/100.0f;
            boolean hasheadset = false;
            boolean blutooth = (recodController == null ? false : recodController.isBluetoothConnect());
            // A wired headset takes priority for the head style. Bluetooth is recorded only when
            // nothing is plugged in.
            if(RecordParams.getInstance().isHeadPhoneIn()) {
                hasheadset = true;
                RecordSongStatisticUtil.getInstance().setHeadStyle("headplug");
            }else{
                if (blutooth) {
                    hasheadset = true;
                    RecordSongStatisticUtil.getInstance().setHeadStyle("bluetooth");
                }
            }
            event.tone = singer.getTone();
            int re_volume = (int)(singer.getTone() * seek_oper);
            event.renshengb = re_volume;
            event.banzoub = tongingPopupWindow.getSeekBarMusicSize();
            event.yuanchang = tongingPopupWindow.isLocalOriginalOpen();
            event.hasheadset = hasheadset || blutooth;
            return event;
        }
        return null;
    }

    public LiveObjectController createLiveObjectController(){
        return new LiveObjectController(new LiveObjectControallerView(this, getActivity(), mHeadVideoView, mRightVideoView,mHostShowView,
                (RelativeLayout) findViewById(R.id.room_video_layout)));
    }

    protected LyricViewVisibleListener getLyricViewVisibleListener() {
        return new LyricViewVisibleListener() {

            // Per-listener state. The margin is added once per show, and the amount added is
            // remembered so hiding subtracts exactly the same.
            boolean lyricHasShowed = false;
            int addbottomMargin = 0;

            @Override
            public void hasLyric(boolean hasLyric) {
                ULog.d(TAG, "GiftSlotAnimView hasLyric");
                if(hasLyric) {
                    if(!lyricHasShowed) {
                        // The gift slot is raised 67dp for the user on mic, or 28dp when the
                        // primary live object is running.
                        if (isOnMic()) {
                            // 麦克歌词显示
                            lyricHasShowed = true;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gift_slot_anim_vw.getLayoutParams();
                            addbottomMargin = DisplayUtils.dip2px(getActivity(), 67);
                            params.bottomMargin += addbottomMargin;
                            gift_slot_anim_vw.setLayoutParams(params);
                        } else {
                            // 伴侣歌词显示
                            LiveObject left_live = (mLiveObjectController == null ? null : mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary));
                            // If nothing is running, lyricHasShowed stays false, so a later
                            // hasLyric(true) tries again.
                            if (left_live != null && left_live.isRunning()) {
                                lyricHasShowed = true;
                                addbottomMargin = DisplayUtils.dip2px(getActivity(), 28);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gift_slot_anim_vw.getLayoutParams();
                                params.bottomMargin += addbottomMargin;
                                gift_slot_anim_vw.setLayoutParams(params);
                            }
                        }
                    }
                } else {
                    if(lyricHasShowed) {
                        lyricHasShowed = false;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gift_slot_anim_vw.getLayoutParams();
                        params.bottomMargin -= addbottomMargin;
                        gift_slot_anim_vw.setLayoutParams(params);
                    }
                }
                if (mController != null) {
                    mController.updateRoomHotInfo();
                }
            }

            @Override
            public void isVisiable(boolean isVisiable) {
            }
        };
    }

    protected View.OnLayoutChangeListener getCtlBtmLayoutChangeListener() {
        return new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top == oldTop && left == oldLeft && right == oldRight
                        && bottom == oldBottom) {
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gift_slot_anim_vw.getLayoutParams();
                // Moves the gift slot by the change in height only. Example: an old top 100 and
                // bottom 300 becoming 100 and 350 adds 50. A pure move adds 0.
                int addBtmMargin = bottom - top - (oldBottom - oldTop);
                params.bottomMargin += addBtmMargin;
                gift_slot_anim_vw.setLayoutParams(params);
            }
        };
    }

    private void initVehicleView() {
        // Full width, wrapped height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mVehicleLayout.addView(mCenterGiftView.getContentView(),params);
    }

    private void initData(){
        // Each call replaces upMicSongList with a fresh empty list.
        upMicSongList = new ArrayList<Song>();
        initGiftList();
        initMessageAdapters();
        initMessageListView();
    }

    // 移除送礼提醒消息
    public void removeSendGiftTipMsg(){
        // Drops pending handler messages with what 6. mHandler must already be set.
        mHandler.removeMessages(6);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled after destroy so a second pass does not destroy it again.
        if(wishManager != null){
            wishManager.destory();
            wishManager = null;
        }
        if( mSendGiftBottomDialog != null ){
            mSendGiftBottomDialog.destroy();
        }
        if (gameHelper != null) {
            gameHelper.onDestory();
        }
        unregisterGetMicReceiver(getActivity());
        ULog.d(TAG, "onDestroyView");
        // Unregisters from EventBus here, paired with the view's lifetime.
        EventBus.getDefault().unregister(this);
        exitClean();
        if(getActivity()!=null && getActivity() instanceof ILiveRoomActivity){
            ((ILiveRoomActivity) getActivity()).setFragmentDestroyed(true);
        }
        // Clears the shared mic users so later screens do not see this room's state.
        LiveRoomShareObject.getInstance().setMicUser(null);
        LiveRoomShareObject.getInstance().setMicRightUser(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onCommunicationListener = null;
        // Nulled after unregistering so the callbacks are unregistered at most once.
        if (mLifecycleCallbacks != null) {
            getChildFragmentManager().unregisterFragmentLifecycleCallbacks(mLifecycleCallbacks);
            mLifecycleCallbacks = null;
        }
    }

    protected void cleanLiveObjectcontroller() {
        // Nulling after destroy makes repeated clean calls a no-op.
        if(mLiveObjectController != null){
            mLiveObjectController.destory();
            mLiveObjectController = null;
        }
    }
    protected void finishCleanObjectctController(){
        cleanLiveObjectcontroller();
    }



    /**
     * Runs at most once: the exitClean flag makes any later call return at once. Members are
     * nulled after release so nothing touches a released object afterwards.
     */
    public void exitClean() {
        if (this.exitClean) {
            return;
        }
        // The flag is set before any teardown, so a re-entrant call made during cleanup also
        // returns at once.
        this.exitClean = true;
    	// Passing null removes every pending runnable and message, including the 5000 ms
    	// hint-hiding runnable from setGetMicBtnStatus, so none of them runs against released
    	// views.
    	if (this.mHandler != null) {
    		this.mHandler.removeCallbacksAndMessages(null);
    	}
    	if (this.mController != null) {
			this.mController.clean();
			this.mController = null;
		}
        if (this.mGiftView != null) {
            this.mGiftView.destory();
            this.mGiftView = null;
        }

        if (this.mGameController != null) {
            this.mGameController.clean();
            this.mGameController = null;
        }

        // Processes are unregistered from the controller before the map is cleared; clearing first
        // would leave nothing to unregister.
        if (this.messageController != null) {
			this.messageController.unregisterProcess(this.messageProcessMap);
			this.messageProcessMap.clear();
		}
        
        if (this.mCenterGiftView != null) {
            this.mCenterGiftView.destory();
            this.mCenterGiftView = null;
        }

        if (this.flyMessageViewContainer != null) {
            this.flyMessageViewContainer.onDestroy();
        }

        if (this.redBagViewContainer != null) {
            this.redBagViewContainer.destroy();
        }

        // Disposes only if not already disposed, then drops the reference.
        if (redBagObservable != null) {
            if (!redBagObservable.isDisposed()) {
                redBagObservable.dispose();
            }
            redBagObservable = null;
        }
        if (redBagInfoObservable != null) {
            if (!redBagInfoObservable.isDisposed()) {
                redBagInfoObservable.dispose();
            }
            redBagInfoObservable = null;
        }
        if (this.mPreviewController != null) {
    		this.mPreviewController.destroy();
    	}

        if (gift_slot_anim_vw != null) {
            gift_slot_anim_vw.onDestory();
        }

        statisticsLog.stopStatistic();
        RecordSongStatisticUtil.getInstance().stopStatistic();

        unregisterMessageController();
        /**
         * 对象容器重置
         */
        finishCleanObjectctController();
        
        destoryMessageAdapters();
        MarqueeText notice_layout = (MarqueeText) this.findViewById(R.id.room_notice_layout);
        notice_layout.stopScroll();
        
        this.mLiveGiftLayout = null;
        this.mHeadVideoView = null;
        this.mRightVideoView = null;
        
        LiveDialogUtil.dismissUserDialog();
        KShareApplication.getInstance().onDestroy();
        LiveRoomShareObject.getInstance().setMicUser(null);
        
        this.tiBaoDispose();
        this.actionsDispose();
        this.stopShowInnerADTimer();
        this.stopTimeCountSendMessage();
        this.stopDelayPreview();
        
        ((InviteeMicView)findViewById(R.id.invitee_mic)).onDestroy();
        // The handler's queue is emptied before its thread is asked to stop.
        if (this.test_handler != null) {
        	this.test_handler.removeCallbacksAndMessages(null);
        }
        if (this.test_thread != null) {
        	// quitSafely needs API 18. It lets messages that are already due run before the looper
        	// stops, while quit discards everything still queued.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        		this.test_thread.quitSafely();
        	} else {
        		this.test_thread.quit();
        	}
        }
        this.test_thread = null;
    }

    @Override
    public void onPause() {
       super.onPause();
       if (this.mGiftView != null) {
           this.mGiftView.onPause();
       }
       // Stays true while paused; onResume sets it back to false.
       onPauseLifeCircle = true;
       stopShowInnerADTimer();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        onPauseLifeCircle = false;

        // An anonymous account is refreshed before it is read, so the uid compared below is the
        // one after updateAccount.
        if (Session.getCurrentAccount().isAnonymous()) {
            Session.getSharedSession().updateAccount();
        }
        final Account user = Session.getCurrentAccount();
        // On the first resume the current account is adopted, so the uid check below cannot
        // trigger a refetch.
        if (this.mUser == null) {
            this.mUser = user;
        }

        // Relations are reloaded only when the logged-in uid changed since the last resume. The
        // uid match ignores case.
        if (!user.uid.equalsIgnoreCase(this.mUser.uid)) {
            if (this.mGetRelation != null) {
                this.mGetRelation.getRelation();
            }
        }

        this.mUser = user;

        // Notifications are cancelled only while the fragment is attached and its activity is not
        // finishing.
        if (this.getActivity() != null && !this.getActivity().isFinishing() && this.isAdded()) {
            NotificationUtils.cancelNotifcation(this.getActivity());
        }
        if (this.mGiftView != null) {
            this.mGiftView.onResume();
        }
        startShowInnerADTimer();
        TxImManager.getTotalUnreadMessageCount(v2TIMConversationListener);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
    	// 101: leave-room confirmation, 104: shout (hanhua) confirmation
    	switch (requestCode) {
			// Leaving from a non-host mic sends a down-mic message with the user's mic id first.
			// The host mic and OBS mode skip this, and so does an empty mic id.
			case 101:
                if (this.isOnMic()) {
                    final LiveObjectIndex index = this.findMicUser(Session.getCurrentAccount().uid);
                    if (index != null && index != LiveObjectIndex.HostMic) {
                        final LiveObject obj = this.findLiveObj(index);
                        if (!this.isObs) {
                            if (obj != null && obj.getUser() != null && !TextUtils.isEmpty(obj.getUser().mMicId))
								this.downMicMessage(null, null, obj.getUser().mMicId, false);
                        }
                    }
                }
                this.exitRoom();
				break;
			case 104:
				this.mGift_HanHua.Hanhua(this.getRoom().rid, this.hanhuaMsg);
				this.mGift_HanHua.setListener(this.mGiftListener);
				break;
			default:
				break;
		}
    }

    protected void createRoomFloatWindow() {
        if(mLiveObjectController!=null) {
            mLiveObjectController.changeSong();
        }
    }

    /**
     * Behaviour depends on the hosting activity. A detached fragment, or any other activity type,
     * does nothing.
     */
    protected void exitRoom() {
        Activity act = this.getActivity();
        if (act == null) {
            return;
        }
        if (act instanceof MainHostActivity) {
            MainHostActivity hostAct =  (MainHostActivity) act;
            hostAct.switchRoomListMode(false);
        } else if (act instanceof LiveRoomListActivity || act instanceof LiveRoomActivity) {
            this.createRoomFloatWindow();
            act.finish();
		} else if (act instanceof PlayerListFragmentActivity) {
		    // In zhibo mode the list switches out of room mode and the activity stays open;
		    // otherwise it is treated as a back press.
		    if (LiveRoomManager.get().is_zhibo_mode) {
                PlayerListFragmentActivity pAct =  (PlayerListFragmentActivity) act;
                pAct.adapter.switchRoomListMode(false, false);
            } else {
		        ((PlayerListFragmentActivity) act).onBackPressed();
            }
		}
    }

    protected void backAffirm() {
        backAffirm(0);
    }

	/**
	 * Inside a room hosted by MainHostActivity, the user leaves without a dialog.
	 * PlayerListFragmentActivity leaves without one only in zhibo mode. Every other case shows a
	 * confirmation whose request code 101 is handled in onPositiveButtonClicked.
	 */
	protected void backAffirm(int resId) {
        if (LiveRoomManager.get().isInRoom()) {
            Activity act = this.getActivity();
            if (act == null || act.isFinishing()) {
                return;
            }

            if (act instanceof  MainHostActivity) {
                MainHostActivity main =  (MainHostActivity) act;
                if (LiveRoomManager.get().is_zhibo_mode) {
                    main.switchRoomListMode(false);
                } else {
                    main.onBackPressed();
                }
                return;
            } else if (act instanceof PlayerListFragmentActivity) {
                if (LiveRoomManager.get().is_zhibo_mode) {
                    ((PlayerListFragmentActivity) act).adapter.switchRoomListMode(false, false);
                    return;
                }
            }
        }
	    // A resId of 0 means the default leave tip, so backAffirm() and backAffirm(0) behave the
	    // same.
	    if (resId == 0) {
			resId = R.string.room_leave_dialog_tip;
		}
		if (this.getActivity() != null) {
	        MyDialogFragment.createBuilder(this.getActivity(), this.getChildFragmentManager())
	        .setTitle(this.getResources().getString(R.string.tip))
	        .setMessage(resId)
	        .setNegativeButtonText(R.string.cancel)
	        .setRequestCode(101)
	        .setPositiveButtonText(R.string.ok).show();
		}
	}

    /**
     * Public chat goes through an HTTP check request instead of the socket. Any other message,
     * including null, is passed to messageController.
     */
    public void sendSocketMessage(final LiveMessage msg) {
        if (msg != null && msg instanceof ChatMessage) {
            ChatMessage chatMsg = (ChatMessage) msg;
            if (chatMsg.mChatType == ChatMessage.ChatType.Chat_Public) {
                AcPublicMsgCheckObj pObj = new AcPublicMsgCheckObj(this.getActivity());
                pObj.sendPublicMsg(chatMsg.mToUid, chatMsg.mMessage, this.getRoom().rid, new SimpleRequestListener() {

                    @Override
                    public void onRequestFinished(RequestObj req) {
                        super.onRequestFinished(req);
                        if (mRoomMessageAdapter != null ) {
                            if (msg != null && msg instanceof  ChatMessage) {
                                // The user's own public message is listed only after the request
                                // succeeds, so rejected text never appears locally.
                                if (((ChatMessage) msg).isMyPublic()) {
                                    mRoomMessageAdapter.addItem(msg, true);
                                    selectEnd();
                                }
                            }
                        }


                        // The ack status is "0" on success and "1" on failure; both carry the
                        // message text.
                        commonProcessChatAckMessage(((ChatMessage) msg).mMessage, "0");
                    }

                    @Override
                    public void onRequestFailed(RequestObj req) {
                        super.onRequestFailed(req);

                        commonProcessChatAckMessage(((ChatMessage) msg).mMessage, "1");
                    }
                });
                return;
            }
        }
        if (messageController != null) {
            messageController.sendMessage(msg, false);
        }
    }



    /**
     * A null user is never "me". The uid match ignores case.
     */
    private boolean isMe(User user) {
    	return user != null && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
    }
    /**
     * Builds four adapters. Each index is passed to its constructor, so the order matters. Indexes
     * 0 and 1 keep 100 items with buffered scrolling, index 2 keeps 500, and index 3 keeps 100.
     * liveMessageAdapters must already be created.
     */
    private void initMessageAdapters() {
    	for (int i = 0 ; i < 4; i++) {
    		RoomMessageAdapter adapter = new RoomGiftRecordAdapter(this.getActivity(), i, this.getRoom());
    		if (i==0 || i==1) {
    			adapter.setLimit(100, false);
    			adapter.setUseBufferForScorll(true);
    		}else if (i==2) {
    			adapter.setLimit(500, true);
    		}else {
				adapter.setLimit(100, false);
				
			}
    		adapter.setListener(this.roomMessageClickListener);
    		adapter.setOnRoomMessageLongClickListener(new RoomMessageAdapter.OnRoomMessageLongClickListener() {
				
				@Override
				public void onRoomMessageLongClick(LiveMessage msg, CharSequence mUid) {
					popLongClickDialog(msg, mUid);
				}
			});
    		liveMessageAdapters.add(adapter);
    	}
    }
    private void destoryMessageAdapters() {
    	for (int i = 0 ; i < liveMessageAdapters.size(); i++) {
    		// The cast holds because initMessageAdapters adds only RoomMessageAdapter instances.
    		RoomMessageAdapter adapter = (RoomMessageAdapter) liveMessageAdapters.get(i);
    		adapter.setListener(null);
    		adapter.clearItem();
    		adapter.destory();
    	}
    	liveMessageAdapters.clear();
        // mRoomMessageAdapter is not in the list, so it is released separately.
        if (this.mRoomMessageAdapter != null) {
            this.mRoomMessageAdapter.setListener(null);
            this.mRoomMessageAdapter.clearItem();
            this.mRoomMessageAdapter.destory();
        }
    }
    /**
     * Status 1 shows the get-mic button and any other value hides it. Status 3 also shows the
     * host-mic hint, unless isZhuYe is set. hasShowTips is never reset, so the hint appears at
     * most once per fragment and hides after 5000 ms.
     */
    protected void setGetMicBtnStatus(int status) {
        this.findViewById(R.id.hostmic_tips).setVisibility(View.GONE);
    	if (status == 1) {
    		this.findViewById(R.id.room_getmic_btn).setVisibility(View.VISIBLE);
    	}else {
    		this.findViewById(R.id.room_getmic_btn).setVisibility(View.GONE);
    		if (status == 3) {
    			//如果是主播
                if (LiveRoomManager.get().isZhuYe()) return;
    			if (!hasShowTips) {
                    this.findViewById(R.id.hostmic_tips).setVisibility(View.VISIBLE);
    				hasShowTips = true;
    				mHandler.postDelayed(() -> findViewById(R.id.hostmic_tips).setVisibility(View.GONE), 5000);
    			}
    		}
    	}
    }

    protected void setHostMicStatus(boolean onMic) {
        if (mLiveObjectController != null) {
            // On the owner mic, a request to turn recording off is ignored; only turning it on is
            // passed on.
            if (this.getHostIndex() == LiveObjectIndex.OwnerMic && !onMic) {
                return;
            }
            mLiveObjectController.setRecordOnOrOff(onMic);
        }
    }
    /**
     * Does nothing without a room. The previous dialog is destroyed before the new one replaces
     * it.
     */
    private void reInitSendGiftBottomDialog() {
    	ULog.out("reInitSendGiftBottomDialog");
        if (getRoom() == null) {
            return;
        }
    	if (this.mSendGiftBottomDialog != null) {
    		this.mSendGiftBottomDialog.destroy();
    	}
		SendGiftBottomDialog.Builder builder = new SendGiftBottomDialog.Builder(this.getActivity())
				.setFrom(SendGiftBottomDialog.FROM.ROOM)
				.setRid(this.getRoom().rid)
				.setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK)
				.setBoxGameId(dataBox == null ? null : dataBox.gameid)
				.setBoxGiftType(dataBox == null ? null : dataBox.gifttype)
				.setSendGiftType(canShowGiftChallenge() ? SendGiftBottomDialog.SendGiftType.GIFT_CHALLENGE : SendGiftBottomDialog.SendGiftType.NORMAL)
				.setBoxGameGiftId((dataBox == null ? null  : dataBox.entrygift),(dataBox == null ? null : dataBox.entrygiftcicon))
				.setOnUserClickListener(giftDialogUserClick);
		this.mSendGiftBottomDialog = builder.build();
    }

    public void showJumpRoomDialog(final String rid, String name) {
    	// Only one jump dialog exists at a time. The dismiss listener clears the reference so a
    	// later call can show a new one.
    	if (jumpRoomDialog != null) return;
    	jumpRoomDialog = MMAlert.showMyAlertDialog(this.getActivity(), this.getString(R.string.tip),
				this.getString(R.string.jump_room)+name, R.string.yes, R.string.no, new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int id) {
						// Only selection id 102 opens the room-turn dialog; any other choice just
						// closes.
						if (id == 102) {
							TurnRoomDialog d = new TurnRoomDialog(getActivity());
							d.setRid(rid).show();
						}				
					}
		});
		jumpRoomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				jumpRoomDialog = null;
			}
		});
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendGiftEvent(SendGiftEvent event) {
        Room room = this.getRoom();
        if (room == null) {
            return;
        }

        // The gift goes to the current mic user, falling back to the room owner. With no room or
        // no target, nothing is sent.
        User mMicUser = LiveRoomShareObject.getInstance().getMicUser();
        if (mMicUser == null) mMicUser = room.owner;

        if (mMicUser == null) {
            return;
        }

        sendGift(mMicUser, event.gid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent215(TheaterEvent event) {
        AgoraTheaterObj agoraTheaterObj = new AgoraTheaterObj();
        agoraTheaterObj.enableTheaterModel(this.getRoom().rid);
        agoraTheaterObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                if (request.getErrObj() != null && !TextUtils.isEmpty(request.getErrObj().mErrorMsg)) {
                    ToastUtils.show(getActivity(), request.getErrObj().mErrorMsg);
                }
            }
        });
    }

    public void sendGift(final User user) {
        sendGift(user, null);
    }

    public void sendGift(final User user, String giftGid) {
        // Refuses with a toast when nobody is on a mic in the gift dialog list.
        if (this.getGiftDialogMicList().size() == 0) {
            Toaster.showShortToast(this.getResources().getString(R.string.room_not_user_on_mic));
            return;
        }

        sendGift(user, true, giftGid);
    }

    public void sendGiftForBM(final User user, SendGiftBottomDialog.SendGiftType giftType) {
        // Only SAVEMIC_SAVE and SAVEMIC_KILL are sent; every other type is ignored.
        switch (giftType) {
            case SAVEMIC_SAVE:
                sendGift(user, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_SAVE);
                break;
            case SAVEMIC_KILL:
                sendGift(user, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_KILL);
                break;
        }
    }

    public void sendGiftForGiftChallengeRevive(User user) {
        // Defaults the delay to 0.
        sendGiftForGiftChallengeRevive(user, 0);
    }

    public void sendGiftForGiftChallengeRevive(User user, int delay) {
        sendGiftForGiftChallengeRevive(user, delay, 0, "\u7231\u5e01");
    }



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

	
	/**
	 * Sender and private flag are pushed before refreshUi so the hint matches them. An
	 * already-visible input only regains the keyboard and draft.
	 */
	private void showInput(String hint) {
		if (null == inputFragment) {
			return;
		}
		
		inputFragment.setSendToUser(mSendMessageUser);
		inputFragment.setPrivate(mSecret);
		
		inputFragment.refreshUi(hint);

		if (inputFragment.isVisible()) {
			inputFragment.showKeyBoard();
			inputFragment.restoreDraft();
		} else {
			inputFragment.show();
		}
		
		if (floatGameViewContainer != null) {
			floatGameViewContainer.hide();
		}

		floatActivitiesViewContainer.hide();

		stopShowInnerADTimer();

	}

    /**
     * Posted to the list so the selection runs after pending adapter changes are applied; the view
     * is re-checked because it may be gone by then.
     */
    protected void selectEnd() {
        if (mRoomMessageAdapter != null) {
            messageListView.post(() -> {
                if (messageListView != null) {
                    messageListView.setSelection(
                            mRoomMessageAdapter.getCount() - 1);
                }
            });
        }
    }

	public void prepareInput() {
		inputFragment = RoomInputFragment.getInstance(getRoom(), mSendMessageUser, mSecret, LiveRoomShareObject.getInstance().mHanHua);
		inputFragment.setGamePhizEnabled(getRoom().game_enabled == 1);
		inputFragment.setOnCancelListener((cancel) -> {
			if (LiveRoomManager.get().isZhuYe()) {
				return;
			}
			// true hides the message area; false only turns off the blank-area handler.
			if (cancel) {
				showOrHideMessage(false);
			} else {
				inputFragment.setBlankEnable(false);
			}

			// The float containers come back 50 ms later rather than at once. The same delay is
			// used when the board status returns to NONE.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					floatGameViewContainer.show();
					floatActivitiesViewContainer.show();
				}
			}, 50);

			startShowInnerADTimer();

		});

		inputFragment.setRoomInputListener((text, hanhua, isGameText) -> {
			if (hanhua) {
				doHanHua(text);
				inputFragment.closeInput();
			} else {
				if (isGameText) {
					sendGameMessage(text);
				} else {
					sendMessage(text);
				}
			}
		});

		inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {

			@Override
			public void onBoardHeightChange(int height) {

				RelativeLayout.LayoutParams layoutParams;
				View view = findViewById(R.id.v_input_holder);
				layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// A closed input with the holder already at 0 returns early, so no relayout and no
				// scroll happen. Otherwise height is board plus extra, e.g. 600 + 80 gives a 680
				// px holder.
				if (inputFragment.isClosed()) {
					if (layoutParams.height == 0) {
						return;
					} else {
						layoutParams.height = 0;
					}
				} else {
					layoutParams.height = height + inputFragment.getExtraHeight();
				}

				view.setLayoutParams(layoutParams);

				// The list follows the board so the latest message stays visible above it.
				selectEnd();

			}

			@Override
			public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus boardStatus) {
				if (boardStatus != KeyBoardPhizFragment.BoardStatus.NONE) {
					inputFragment.setBlankEnable(true);
				} else {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							floatGameViewContainer.show();
							floatActivitiesViewContainer.show();
						}
					}, 50);

				}
			}
		});

		inputFragment.prepare(getChildFragmentManager(), 2131297362);

		gameHelper = new RoomGameHelper();
		gameHelper.setGameMsgCallBack(new RoomGameHelper.GameMsgCallBack() {
			@Override
			public void refresh() {
				inputFragment.refreshRoomGamePhizData();
			}
		});
		gameHelper.addObserver(info -> {

			// Only game-phiz messages refresh; both the room adapter and the first live adapter
			// are notified.
			if(!(info.iText instanceof RoomGamePhizMessage)) return;

			// 只需要刷新消息
			if(mRoomMessageAdapter != null ){
				mRoomMessageAdapter.notifyDataSetChanged();
			}
			liveMessageAdapters.get(0).notifyDataSetChanged();

		});
		inputFragment.setRoomGamePhizData(gameHelper.getRoomGameMsg());
	}

	public void closeInput() {
		if (inputFragment != null) {
			inputFragment.closeInput();
		}
	}
	
	public RoomGameHelper getGameHelper() {
		return gameHelper;
	}
	private void doHanHua(String text) {
		// Only the first gift in mHanHua is used; a null or empty list sends nothing.
		if (LiveRoomShareObject.getInstance().mHanHua != null && LiveRoomShareObject.getInstance().mHanHua.size() > 0) {
			sendGiftMessage(LiveRoomShareObject.getInstance().mHanHua.get(0), text);
		}
	}
	
	/**
	 * Whitespace-only text is rejected with a toast. The gift and text are kept in fields because
	 * the confirmation result for request code 104 arrives later through this fragment's dialog
	 * listener.
	 */
	private void sendGiftMessage(Gift gift, String msg) {
		if (gift==null || getRoom()==null) {
			return;
		}
		if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())) {
			KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
			return;
		}

		mGift_HanHua = gift;
		hanhuaMsg = msg;
		
		MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager()) 
		.setTitle(getResources().getString(R.string.tip))
		.setMessage(R.string.room_send_message_hanhua) 
		.setNegativeButtonText(R.string.cancel) 
		.setRequestCode(104)
		.setPositiveButtonText(R.string.ok) 
		.show(); 
		dialog.setISimpleDialogListener(this);
	}
	
	/**
	 * The Room is created once and reused. rid is copied only on that first call.
	 */
	public void refreshHanHuaRoomInfo() {
		if (mHanHuaRoomInfo == null) {
			mHanHuaRoomInfo = new Room();
			mHanHuaRoomInfo.setListener(new HanHuaRoomInfoListener());
			mHanHuaRoomInfo.rid = getRoom().rid;
		}
		mHanHuaRoomInfo.getRoomInfo();
	}

    @Override
	public void onClick(View view) {
		onClick(view, view.getId());
	}
    
    public void onClick(View view, int id) {
		// The flag is reset to false before doClearScreen runs.
		if (id == R.id.room_clear_screen_btn) {
			mClearScreen = false;
			doClearScreen();
		} else if (id == R.id.float_btn_laugh) {
            if (mLiveObjectController != null) {
                String id_laugh = FFMPEGWrapper.getLaughSound();
                mLiveObjectController.playThirdSound(id_laugh);
            }
		} else if (id == R.id.room_farmily_btn) {
			if (getActivity() instanceof ILiveRoomActivity) {
				ILiveRoomActivity ma = (ILiveRoomActivity) getActivity();
				if (ma.getSimpleLiveRoomFragment() != null) {
					FamilyMemberListFragment dlg = FamilyMemberListFragment.newInstance(getRoom(), mGetRelation, 2);
					KShareUtil.pushFromBottom(ma.getSimpleLiveRoomFragment().getChildFragmentManager(), dlg, R.id.container);
				}
			}
		}
	}

    /**
     * Pending runs of run are removed before reposting, so a new tip restarts the hide delay
     * instead of stacking timers.
     */
    private void toastTip(String msg, long duration) {
        TextView tip = (TextView) findViewById(R.id.room_diange_tip);
        tip.setText(msg);
        tip.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(run);
        mHandler.postDelayed(run, duration);
    }
    public void cancleGiftTip() {
        mGiftNumTip = 0;
        KShareUtil.setTip(0, moreRedDot);
    }
    
	public void initGiftList() {
		if (getRoom() == null) {
			return;
		}
		GiftList gl = new GiftList(GiftList.GiftListType.GiftListGroup, getRoom().rid);
        gl.setListener(getGiftListener);
        gl.refresh();
	}
	
	/**
	 * A sound is downloaded in the background only when no cached file path exists. Null gifts and
	 * empty sound paths are skipped.
	 */
	private void initGiftSound(GiftList gl) {
		if (gl == null || gl.mGiftList == null) {
			return;
		}
		for(Gift g : gl.mGiftList) {
			if (g != null) {
				if (!TextUtils.isEmpty(g.mSoundPath)) {
					// 如果没有 异步加载
					String imageName = KShareUtil.getCacheFilePath(g.mSoundPath, CommonUtil.getMessageDir());
					if (TextUtils.isEmpty(imageName)) {
						KShareUtil.runAsyncTask(g.mSoundPath, null, CommonUtil.getMessageDir());
					}
				}
			}
		}
	}

	/**
	 * This entry point always uses addItem, never the forced head insert.
	 */
	public void addMessageToAdapter(int index, LiveMessage lm,
			boolean addHead) {
		addMessageToAdapter(index, lm, addHead, false);
	}

	/**
	 * The user's own public chat is dropped, never added. Index 0 also feeds mRoomMessageAdapter.
	 * doRefresh inserts at the head and notifies at once; otherwise addHead decides the end. An
	 * out-of-range index or a missing adapter is ignored for liveMessageAdapters.
	 */
	private void addMessageToAdapter(int index, LiveMessage lm,
			boolean addHead, boolean doRefresh) {
        // 把自己发送的公聊去掉
		if (lm != null && lm instanceof ChatMessage) {
			boolean isMyPublicMessage = ((ChatMessage) lm).isMyPublic();
			if (isMyPublicMessage) {
				return;
			}
		}

		if(index == 0) {
            if(mRoomMessageAdapter != null) {
                if(doRefresh) {
					mRoomMessageAdapter.getList().add(0, lm);
					mRoomMessageAdapter.notifyDataSetChanged();
				} else {
					mRoomMessageAdapter.addItem(lm, addHead);
				}
            }
        }
		if(liveMessageAdapters != null && index >=0 && index < liveMessageAdapters.size() && liveMessageAdapters.get(index) != null && lm != null) {
			if(doRefresh) {
				liveMessageAdapters.get(index).addItem(0, lm, addHead);
				liveMessageAdapters.get(index).notifyDataSetChanged();
			} else {
				liveMessageAdapters.get(index).addItem(lm, addHead);
			}
		} 
	}
	
	/**
	 * Hides the filter layout, then tears down without sending a cancel message.
	 */
	protected void downMic() {
		findViewById(R.id.layout_filter).setVisibility(View.GONE);
		downMic(false, null, null, null);
	}


	private void downMic(boolean sendMsg, String micId) {
		downMic(sendMsg, null, null, micId);
	}
	
	private void downMic(boolean sendMsg, InterruptAction action, MicMessage.CannelMicAction mAction) {
		downMic(sendMsg, action, mAction, null);
	}

	private void downMic(boolean sendMsg, InterruptAction action, MicMessage.CannelMicAction mAction, String micId) {
		downMic(sendMsg, action, mAction, micId, false);
	}

    /**
     * The explicit cancel action is applied first. A NET_Error interrupt then overrides it with
     * NetError; other interrupt actions leave it as set.
     */
    protected void downMicMessage(InterruptAction action, MicMessage.CannelMicAction mAction, String micId, boolean multi) {
        MicMessage message;
        if (multi) {
            message = new MicMessage(MicMessage.MicType.MultiCancelMic, getRoom());
        } else {
            message = new MicMessage(MicMessage.MicType.CancelMic, getRoom());
        }
        if (!TextUtils.isEmpty(micId)) {
            message.mMicId = micId;
            ULog.d("SocketRouter", "download mic: " + message.mMicId);
        }
        
        if (mAction != null) {
        	message.mAction = mAction;
        }
        
        if (action != null) {
        	switch (action) {
			case NET_Error:
				message.mAction = MicMessage.CannelMicAction.NetError;
				break;
			default:
				break;
			}
        }

        sendSocketMessage(message);
    }
	
	private void downMic(boolean sendMsg, InterruptAction action, MicMessage.CannelMicAction mAction, String micId, boolean multi) {
		downMic(sendMsg, action, mAction, micId, multi, false);
	}

    /**
     * Reopens the mic this user held before. A guest micer reopens the guest mic with the saved
     * host publish rtmp/trtc. The room owner closes an active owner mic instead and returns early,
     * so no reopen task is posted.
     */
    protected void restoreOrigMic(LiveObjectController.LiveObjectIndex idx) {
        Room room = getRoom();
        if (room == null) {
            return;
        }

		String uid = Session.getCurrentAccount().uid;

		boolean amIChorusHost = false;
		LiveObjectController.LiveObjectIndex fidx = null;

		if (room.owner != null && TextUtils.equals(room.owner.mUid, uid)) {
			amIChorusHost = true;
		}

		if (room.guestMicer != null && TextUtils.equals(room.guestMicer.mUid, uid)) {
			fidx = LiveObjectController.LiveObjectIndex.GuestMic;
			guestMicNeedSilence = true;
			host_from_invite = false;
		} else if (amIChorusHost) {
			if (room.ownerMicer != null) {
                MicMessage m = new MicMessage(MicMessage.MicType.CloseOwnerMic, getRoom());
                getSocketRouter().sendMessage(m.getSocketMessage(), false);
				room.ownerMicer = null;
				return;
			}
		}

        restore_owner = false;
		MicMessage m = null;
		if(fidx == LiveObjectController.LiveObjectIndex.GuestMic) {
            m = new MicMessage(MicMessage.MicType.OpenGuestMic, getRoom());
            m.mRtmp = mHostMicPubRtmp;
            m.mTrtc = mHostMicPubTrtc;
		} else if(fidx == LiveObjectController.LiveObjectIndex.OwnerMic) {
			m = new MicMessage(MicMessage.MicType.OpenOwnerMic, getRoom());
		}
		// For the owner, button status is 2 when a reopen message is queued, otherwise 1.
		if (amIChorusHost) {
            setGetMicBtnStatus(m != null ? 2 : 1);
		}
        // The task's fields are all set before post() so it runs with a consistent slot, index and
        // message.
        if (m != null) {
            up_host_task.fidx2 = fidx;
            up_host_task.idx = idx;
            up_host_task.fmsg = m;
            up_host_task.post();
        }
	}
	
	/**
	 * Teardown order matters: the recorder is closed and the released slot is read first, then
	 * slot-specific UI is removed, the controller is switched to what the primary object still
	 * plays, the heartbeat stops, the original mic is restored, and only then is the cancel
	 * message sent. sendMsg false only tears down locally.
	 */
	protected void downMic(boolean sendMsg, InterruptAction action, MicMessage.CannelMicAction mAction, String micId, boolean multi, boolean force) {
		ULog.d("luolei", "do downmic");

        // clear request num
        setMultiReqNum(0);


		if (mGameController != null) {
			mGameController.dismiss();
			
		}

		SongStudioInterface ssi = mLiveObjectController == null ? null : mLiveObjectController.getSongStudio();
		
		float v = RoomHCInfo.get().bz_volume;
		
		if (RoomHCInfo.get().isHC() && RoomHCInfo.get().isRight() && v > 0 && ssi != null) {
			if (ssi instanceof SongStudio) {
				((SongStudio)ssi).setStudioVolume(0, v);
				// -1 marks the saved accompaniment volume as used, so a second teardown will not
				// restore it again; it is only restored when the saved value is above zero.
				RoomHCInfo.get().bz_volume = -1.0f;
				ULog.d("room_hc", "恢复B音量: " + v);
			}
		}
		
		if (mController != null) {
			mController.closeView();
			mController.setSongStudio(null);
		}

		Pair<LiveObjectIndex, LiveObject> pl = onDownMicCloseRecorder();
		LiveObjectIndex li = pl.first;
		LiveObject lo = pl.second;
		User user = lo == null? null : lo.getUser();
		
		boolean isHostMic = li==LiveObjectIndex.HostMic;
		
		boolean isGuestMic = li == LiveObjectIndex.GuestMic;
        boolean isOwnerMic = li == LiveObjectIndex.OwnerMic;
		
		boolean isMicing = isHostMic || isGuestMic || isOwnerMic;
		
		boolean isHc = RoomHCInfo.get().isHC() && RoomHCInfo.get().isRight();

		// Only a slot that is neither a mic nor a chorus drops the extra UI; a null slot means
		// nothing was closed and leaves it alone.
		if (li != null && !isMicing && !isHc) {
			
			if (canShowBM()) {
				removeBM();
			}
			
			if (hasGiftChallengeUi() || canShowGiftChallenge()) {
				removeGiftChallenge();
			}

			changeRoomGameEvent(false);
		}
		
		showOrHideLaugh(false, null);
		
		LiveObject lop = mLiveObjectController == null ? null :mLiveObjectController.getLiveObject(LiveObjectIndex.Primary);
		if (!exitClean && mController != null) {
			if (lop != null && lop.isRunning()) {
				if (lop.isVideo()) {
					mController.setControllerType(LiveControllerType.VideoPlay);
				} else {
					mController.setControllerType(LiveControllerType.AudioPlay);
				}
			} else {
				mController.setControllerType(LiveControllerType.None);
				showPlayerInfo(null, false);
			}
			Room r = LiveRoomShareObject.getInstance().getRoom2(getActivity());
			mController.showRoomInfo(r);
		}
		
		stopHeartBeat();
		
		if (!exitClean && (LiveObjectIndex.Primary == li || isHostMic || isHc)) {
            // In chorus the secondary slot is passed instead of whatever slot was closed.
            restoreOrigMic(isHc ? LiveObjectIndex.Secondary : li);
            }
            
		
		// Needs sendMsg plus either a mic id or a user on the closed object. An explicit micId
		// wins; the user's mMicId is used only when micId is empty.
		if ((!TextUtils.isEmpty(micId) || user != null) && sendMsg) {
			if (user != null && lo != null && lo.isPlayer()) {
                lo.setPlayBufferTime(-1);
                lo.resetUrlObject(mAudRtmpUrl);
            }
			String mic = user!=null? user.mMicId : micId;

			if (TextUtils.isEmpty(micId)) {
				micId = mic;
			}
			
			// In OBS mode no cancel message is sent unless force is set.
			if (force || !isObs) {
                downMicMessage(action, mAction, micId, multi);
			}
			if (!exitClean) {
                // The delayed cancel re-checks that the activity is still alive and the fragment
                // is still attached, because either can change during the second.
                mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null && !getActivity().isFinishing()
								&& isAdded()) {
							NotificationUtils.cancelNotifcation(getActivity());
						}
					}
				}, 1000L);
				
				refreshGiftDialogMicUsers();
				
				SEIEvent.reSetSendSEITime();
			}
		}
	}

	/**
	 * Never returns null. With no controller, or when nothing is closed, it returns a pair of
	 * nulls, so callers may read first and second directly.
	 */
	protected Pair<LiveObjectIndex, LiveObject> onDownMicCloseRecorder() {
		Pair<LiveObjectIndex, LiveObject> pl = null;
		
		pl = mLiveObjectController == null ? null : mLiveObjectController.closeRecorder();
		if (pl == null) {
			pl = new Pair<LiveObjectController.LiveObjectIndex, LiveObject>(null, null);
		}
		return pl;
	}
	
	private void backToCurrentActivity() {
		if (getActivity() != null) {
            KShareUtil.backToFragmentActivityUI((BaseFragmentActivity) getActivity(), 1000L);
		}
	}


    public void showNetError(String err) {
        if (wishManager != null) {
            wishManager.netErr();
        }
        // Once a muted dialog exists, the room has already been torn down, so a later network
        // error must not repeat the teardown. The wish manager is still told about the error
        // before this check.
        if (mutedDialog != null) {
            return;
        }
        // Order matters: leave the mic and clear the host mic state before closing the player.
        // Then close any games and dialogs, and finally leave the activity.
        downMic(true, null, null);
        if (mController != null) {
            showPlayerInfo(null, false);
            mController.setHostMic(null, false);
        }
        closeMediaPlayer(-2);

        // Only rooms with joinmode 2 report the disconnect to the connected room, with NetError as
        // the action.
        if (getRoom() != null && (getRoom().joinmode == 2)) {
            roomDisConnect(MicMessage.CannelMicAction.NetError);
        }
        if (inputFragment != null) {
            inputFragment.closeInput();
        }
        setLiveGameEvent(null, isHostMic());
        closeBoxGame();
        if (guessController != null) {
            guessController.closeGuessGame(null);
        }
        if (upMicDialog != null && upMicDialog.isShowing()) {
            upMicDialog.cancel();
        }
        if (mutedDialog == null || mutedDialog.getDialog() == null || !mutedDialog.getDialog().isShowing()) {
            backToCurrentActivity();
        }
        // Cleared last, so the room counts as not joined until a new join succeeds.
        joinSuccess = false;
    }

    protected void showRoomMuted(String message) {
        // A non-null mutedDialog works as a one-time guard. Once it is set, both this method and
        // showNetError return at once.
        if (mutedDialog != null) {
            return;
        }
        if (mController != null) {
            showPlayerInfo(null, false);
        }
        closeMediaPlayer(-2);
        backToCurrentActivity();
        // Request code 102 identifies this dialog in the ISimpleDialogListener callbacks. It
        // cannot be cancelled, so the user has to press the positive button.
        mutedDialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                .setTitle(getResources().getString(R.string.notify)).setMessage(message).setCancelable(false)
                .setRequestCode(102).setPositiveButtonText(R.string.ok).show();
        if (messageController != null) {
            messageController.clean();
        }
    }

    private void doMoreBtn() {
        // Only one popup exists at a time. Any earlier popup is cleaned before a new one is built.
        if (mRoomPop != null) {
            mRoomPop.clean();
            mRoomPop = null;
        }
        PopupWindow.PopupParams params = new PopupWindow.PopupParams();
        LiveObject recorder = mLiveObjectController.findRecorder();
        // The record, PK and guess flags are set only when a recorder exists. The box flag below
        // is set either way.
        if (recorder != null) {
            params.setRecord(recorder.isRecorder());
            params.setVideoRecord(recorder.isVideo());
            boolean isPk = false;
            // When the room is connected to another room, that always counts as PK.
            if (mController != null && mController.isRoomConnect()) {
                isPk = true;
                params.setPK(isPk);
            } else {
                RoomHCInfo hcInfo = RoomHCInfo.get();
                boolean isShow = LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom();
                LiveRoomShareObject share = LiveRoomShareObject.getInstance();
                if (!hcInfo.isHC() && !isShow && (share.iamMic() && share.mMicRightUser != null || share.iam2ndMic() && share.getMicUser() != null)) {
                    isPk = true;
                    params.setPK(isPk);
                }
            }
            LiveGame liveGameGuess = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.GUESS);
            LiveObject liveobj = findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            // The guess entry is offered only to the current account when it is the user in the
            // primary slot, the room is a show room, and the account is an admin. It is then
            // enabled only if a GUESS game is listed.
            if (null != liveobj && null != liveobj.getUser() && getRoom().getRoomClass().isShow() && Session.getCurrentAccount().uid.equals(liveobj.getUser().mUid) && RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid)) {
                params.setGuess(liveGameGuess != null);
            }
        }
        LiveGame boxGame = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BOX);
        // In a host full live room, the box flag is set only for rooms that are not normal rooms.
        // Elsewhere it is always set. In both cases it is true only when a BOX game exists and the
        // current account is an admin.
        if (LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
            if (!isNormalRoom()) {
                boolean status = boxGame == null ? false : (RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid) ? true : false);
                params.setBox(status);
            }
        } else {
            boolean status = boxGame == null ? false : (RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid) ? true : false);
            params.setBox(status);
        }
        mRoomPop = new PopupWindow(getActivity(), getRoom(), mGetRelation, getSocketRouter(), mClubUserApply, params);
        mRoomPop.setEvent(new PopupWindow.OnPopupWindowEvent() {

            @Override
            public void onDismiss() {
                // Clearing the field on dismiss makes the next tap build a fresh popup instead of
                // reusing a cleaned one.
                if (mRoomPop != null) {
                    mRoomPop.clean();
                    mRoomPop = null;
                }
            }

        });
        mRoomPop.setGiftNum(getGiftNum());
        mRoomPop.show();
    }

    private void changeFilter(FilterUtil.FilterClass filter) {
        if (mLiveObjectController != null) {
            mLiveObjectController.ChangeFilter(filter);
        }
    }

    /**
     * 连麦请求
     */
    public void sendMultiReqMessage() {
        // Anonymous accounts get a login prompt and no mic request is sent.
        if (Session.getCurrentAccount().isAnonymous()) {
            KShareUtil.tipLoginDialog(getActivity());
            return;
        }
        MicMessage message = new MicMessage(MicMessage.MicType.MultiReqMic, getRoom());
        sendSocketMessage(message);
    }

    public void dissConnectInviteRoom() {
        if (LiveRoomShareObject.getInstance().mMicRightUser != null) {
            final MicMessage micMessage = new MicMessage(MicMessage.MicType.MultiDissconnectRoom, getRoom());
            // Without a room id for the right mic user, the account is refreshed first and the
            // message is sent only when the refresh finishes. The id is "" if the account has no
            // room.
            if (TextUtils.isEmpty(LiveRoomShareObject.getInstance().mMicRightUser.mRid)) {
                final Account account = micMessage.inviteOtherUser.getAccount();
                account.refresh();
                account.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        micMessage.inviteOtherUser = User.getUser(account);
                        micMessage.inviteOtherUser.mRid = account.mRoom == null ? "" : account.mRoom.rid;
                        micMessage.mAction = MicMessage.CannelMicAction.OnLine;
                        sendSocketMessage(micMessage);
                    }
                });
            } else {
                // The room id is already known, so the stored right mic user is sent at once.
                micMessage.inviteOtherUser = LiveRoomShareObject.getInstance().mMicRightUser;
                micMessage.mAction = MicMessage.CannelMicAction.OnLine;
                sendSocketMessage(micMessage);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage message) {
        ULog.d(TAG, "onEventMessage: " + message);
        if (message == null) {
            return;
        }
        switch (message.mType) {
            case ViewMessage:
                processEventViewMessage(message);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewShowEvent(ViewShowEvent event) {
        // While an "effect" view shows, the message list and the right float area are hidden, and
        // restored when it goes away. When previewing, nothing changes.
        if (room_message_layout != null && "effect".equals(event.type)) {
            if (isPreviewing()) {
                return;
            }
            if (event.show) {
                room_message_layout.setVisibility(View.INVISIBLE);
                right_float_container.setVisibility(View.INVISIBLE);
            } else {
                room_message_layout.setVisibility(View.VISIBLE);
                right_float_container.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkipOtherPager(SkipOtherPagerEvent event) {
        mController.downMic();
    }

    protected void processEventViewMessage(EventMessage message) {
        switch (message.mViewId) {
            case R.id.wish_container:
                if (wishManager != null) {
                    wishManager.onClick(null, R.id.wish_container);
                }
                break;
            case R.id.room_close:
                roomCloseClick();
                break;
            case R.id.room_share_btn:
                new OnekeyShare(getRoom(), getActivity()).show();
                break;
            case R.id.record_filter_layout:
                // A null object resets to the null filter, a FilterClass is applied, and any other
                // object type is ignored.
                if (message.mObject == null) {
                    changeFilter(FilterUtil.getNullFilter());
                }
                if (message.mObject instanceof FilterUtil.FilterClass) {
                    changeFilter((FilterUtil.FilterClass) message.mObject);
                }
                break;
            case R.id.key_room_bg_set:
                skipRoomBgSetWebPage();
                break;
            case R.id.room_gift_record_btn:
                PrivateSessionFragment fragment = PrivateSessionFragment.newInstance(1);
                fragment.mId = 3;
                fragment.hasKongbai = false;
                // The adapter at index 2 backs the gift record list. It is switched out of message
                // mode before being handed to the fragment.
                ArrayListAdapter<BaseMessage> adapter = liveMessageAdapters.get(2);
                if (adapter instanceof RoomMessageAdapter) {
                    ((RoomMessageAdapter) adapter).setMsgAdapter(false);
                }
                fragment.setAdapter(adapter);
                if (getActivity() instanceof ILiveRoomActivity) {
                    ILiveRoomActivity activity = (ILiveRoomActivity) getActivity();
                    KShareUtil.pushFromBottom(getChildFragmentManager(), fragment, R.id.container);
                }
                // Opening the gift record also dismisses the gift tip.
                cancleGiftTip();
                break;
            case R.id.room_clear_screen_btn:
                // The flag is set before clearing, so isClearScreen reports true during and after
                // doClearScreen.
                mClearScreen = true;
                doClearScreen();
                break;
            case R.id.room_farmily_btn:
                KShareUtil.pushFromBottom(getChildFragmentManager(),
                        FamilyMemberListFragment.newInstance(getRoom(), mGetRelation, 2), R.id.container);
                break;
            case R.id.room_more_btn:// 更多按钮
                doMoreBtn();
                break;
            case R.id.key_clear_tourist:
                new ClearTouristObj(getActivity()).clearTourist(getRoom().rid);
                break;
            case 2131297692:
                backAffirm();
                break;
            case R.id.btn_record_setting:
                if (mController != null) {
                    mController.showOrDismissAudioProcess();
                }
                break;
            case R.id.btn_camera_switch:
                if (mLiveObjectController != null) {
                    mLiveObjectController.switchCamera();
                }
                break;
            case R.id.btn_down_mic:
                // mObject must be a non-null Boolean, because unboxing null throws. true ends a
                // multi-room connection; false leaves the mic.
                boolean isMulti = (Boolean) message.mObject;
                if (isMulti) {
                    dissConnectInviteRoom();
                } else {
                    downMic(true, null, null, null, false, true);
                }
                // 下麦，上麦的切换
                break;
            case R.id.btn_pk:
                LiveObject liveobj = findLiveObj(LiveObjectController.LiveObjectIndex.Secondary);
                if (null != liveobj && null != liveobj.getUser()) {
                    McPkMessage inviteMessage = new McPkMessage(McPkMessage.PkMsgType.Invite, getRoom());
                    // A target user is attached only when the message key is
                    // Message_MultiPkInvite. Otherwise the invite goes out with no target.
                    inviteMessage.inviteOtherUser = inviteMessage.mKey == MessageKey.Message_MultiPkInvite ? liveobj
                            .getUser() : null;
                    sendSocketMessage(inviteMessage);
                }
                break;
            case R.id.dis_normal_connect:
                // Only a true value cancels. false does nothing.
                boolean isDis = (Boolean) message.mObject;
                if (isDis) {
                    User micUser = LiveRoomShareObject.getInstance().mMicRightUser;
                    if (micUser != null) {
                        MicMessage m = new MicMessage(MicMessage.MicType.CancelMic, getRoom());
                        // mUid is set only when cancelling another user. When cancelling our own
                        // mic, the message keeps its default uid.
                        if (!micUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                            m.mUid = micUser.mUid;
                        }
                        m.mMicId = micUser.mMicId;
                        m.mAction = MicMessage.CannelMicAction.OnLine;
                        sendSocketMessage(m);
                    }
                }
                break;
            case R.id.buttom_btn_nenfu:
                if (message.mObject != null) {
                    // The level arrives as a boxed Integer. A null object is skipped, so no
                    // unboxing error occurs.
                    int level = (Integer) message.mObject;
                    if (mLiveObjectController != null) {
                        mLiveObjectController.ChangeBeautiful(level);
                    }
                }
                break;
            case R.id.buttom_btn_dayan:
                if (message.mObject != null) {
                    int level = (Integer) message.mObject;
                    if (mLiveObjectController != null) {
                        mLiveObjectController.ChangeDayan(level);
                    }
                }
                break;
            case R.id.buttom_btn_shoulian:
                if (message.mObject != null) {
                    LiveRecorderFaceU.ShouLianObject object = (LiveRecorderFaceU.ShouLianObject) message.mObject;
                    if (mLiveObjectController != null) {
                        mLiveObjectController.ChangeShouLian(object.mDefaultValue, object.mCheek, object.mJaw);
                    }
                }
                break;
            case R.id.btn_seekbar_cheek:
            case R.id.btn_seekbar_jew:
                if (message.mObject != null) {
                    LiveRecorderFaceU.FacePositionObject facePostion = (LiveRecorderFaceU.FacePositionObject) message.mObject;

                    if (mLiveObjectController != null) {
                        mLiveObjectController.ChangeFacePoint(facePostion);
                    }
                }
                break;
            case R.id.change_face_parent:
                // A null face name is still passed on, so the controller gets called with null
                // when no face is chosen.
                String faceName = null;
                if (message.mObject != null) {
                    faceName = (String) message.mObject;
                }
                if (mLiveObjectController != null) {
                    mLiveObjectController.ChangeFace(faceName);
                }
                break;
            case R.id.preview_audio:
                showRoomBg(true);
                mLiveObjectController.switchType(false);
                break;
            case R.id.btn_box:
                // These game branches return instead of break, which ends handling for this event.
                if (floatGameViewContainer == null) {
                    return;
                }
                BoxView boxView = floatGameViewContainer.getBoxView();
                // When a box view is already floating, tapping the button acts like tapping that
                // view. Otherwise the settings page is opened.
                if (boxView != null) {
                    boxView.performClick();
                } else {
                    openBoxSettingPageIfOwner();
                }
                break;
            case R.id.btn_guess:
                if (floatGameViewContainer == null) {
                    return;
                }
                GuessView guessView = floatGameViewContainer.getGuessView();
                // When a guess view is already floating, the tap is forwarded to it. Otherwise
                // guess settings are launched for this room.
                if (guessView != null) {
                    guessView.performClick();
                } else {
                    GuessSettingActivity.launch(getActivity(), getRoom());
                }
                break;
            case R.id.preview_video:
                showRoomBg(false);
                mLiveObjectController.switchType(true);
                break;
            case R.id.room_people_num:
                // The watcher list pauses the inner ad timer while it is shown and restarts it on
                // dismiss.
                tableUserListFragment = new TableUserListFragment(getSocketRouter(), getRoom(), TableUserListFragment.UserListType.Watcher_List);
                tableUserListFragment.setmTableUserListListener(new TableUserListFragment.TableUserListListener() {
                    @Override
                    public void onShow() {
                        stopShowInnerADTimer();
                    }

                    @Override
                    public void onDismiss() {
                        startShowInnerADTimer();
                    }
                });
                KShareUtil.pushFromBottomWithBackStack(getChildFragmentManager(), tableUserListFragment, "TableUserListFragment");
                break;

            case R.id.btn_web_action:
                Room curRoom = getRoom();
                // Without a room, a game url or an attached activity, the tap is ignored.
                if (curRoom == null || curRoom.game_url == null || getActivity() == null) {
                    return;
                }
                GuangChang.Item item = URLUtils.parseUrlToItem(curRoom.game_url);
                UIUtils.GuangChangItemEntryReal(getActivity(), item, true, true);
                break;
        }
    }

    private void skipRoomBgSetWebPage() {
        // With no dress url, the background page is not opened.
        if (TextUtils.isEmpty(getRoom().roomback_dress_url)) {
            return;
        }
        SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().showTitle(false).url(getRoom().roomback_dress_url));
    }

    protected void roomCloseClick() {
        // A user on the mic, and not just previewing, must confirm before leaving. Everyone else
        // closes straight away, as if dialog 101 had been confirmed.
        if (isOnMic() && !isPreviewing()) {
            int mright = R.string.on_mic_leave_dialog_tip;
            backAffirm(mright);
        } else {
            onPositiveButtonClicked(101);
        }
    }

    public boolean isClearScreen() {
        return mClearScreen;
    }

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
	
	
	/**
	 * 院长上麦
	 */
	private void upHostMic(final RoomPermissionBackEvent evt) {
	
		// Up-mic needs either a Trtc config or at least one host mic RTMP URL; with neither,
		// nothing happens.
		boolean rtmp_ok = mHostMicPubRtmp != null && (mHostMicPubRtmp.hostMicUrlsList != null && mHostMicPubRtmp.hostMicUrlsList.size() > 0);
		if(mHostMicPubTrtc == null && !rtmp_ok) return;
		
		final Room r = getRoom();
		if(exitClean || r == null) return;

		// 获取自己的用户ID
		final String uid = Session.getCurrentAccount().uid;
		// The three keys are mutually exclusive; any other message key returns before any state
		// changes.
		final boolean is_host = evt.micMessage.getKey() == MessageKey.Message_Open_HostMic ? true : false;
		final boolean is_vip = evt.micMessage.getKey() == MessageKey.Message_Open_GuestMic ? true : false;
		final boolean is_owner = evt.micMessage.getKey() == MessageKey.Message_Open_OwnerMic ? true : false;

		final LiveObjectController.LiveObjectIndex fupmic_idx;
		if(is_host){
			
			// The existing micer object is kept only when it is already this account. Otherwise a
			// new User is built from the current account's uid and extension.
			if(r.hostMicer == null || !TextUtils.equals(uid, r.hostMicer.mUid)) { // 上麦用户是别人
				r.hostMicer = new User();
	            // 设置等级、vip等信息
				r.hostMicer.setExtension(Session.getCurrentAccount().getExtension());
				r.hostMicer.mUid = uid; // 此处设置上麦用户ID
			}
			r.hostMicer.isOnHostMic = true;
			fupmic_idx = HostMic;
			
		}
		else if(is_vip){
			
			if(r.guestMicer == null || !TextUtils.equals(uid, r.guestMicer.mUid)) { // 上麦用户是别人
				r.guestMicer = new User();
				// 设置等级、vip等信息
				r.guestMicer.setExtension(Session.getCurrentAccount().getExtension());
				r.guestMicer.mUid = uid; // 此处设置上麦用户ID
			}
			
			// Guest and owner mics adjust 3A by headset state; the host mic path does not.
			update3AStateByHeadset(r, getContext());
			r.guestMicer.isOnHostMic = true;
			fupmic_idx = GuestMic;
			
		}
		else if(is_owner){
			if(r.ownerMicer == null || !TextUtils.equals(uid, r.ownerMicer.mUid)) { // 上麦用户是别人
				r.ownerMicer = new User();
	            // 设置等级、vip等信息
				r.ownerMicer.setExtension(Session.getCurrentAccount().getExtension());
				r.ownerMicer.mUid = uid; // 此处设置上麦用户ID
			}
			update3AStateByHeadset(r, getContext());
			r.ownerMicer.isOnHostMic = true;
			fupmic_idx = OwnerMic;
			
		}
		else{
			
			return;
		}

		if(fupmic_idx  == null) return;
		
		boolean rs = false;
		// At most one recorder on another index is removed (the loop breaks after the first), and
		// its host mic entry on the controller is cleared with it.
		for(final LiveObjectController.LiveObjectIndex idx : LiveObjectController.LiveObjectIndex.values()) {
			
			if(fupmic_idx != idx) { // 检查其他麦序上是否有LiveObject在录音，如果有的话需要删除
				LiveObject lo = mLiveObjectController.getLiveObject(idx);
				if(lo != null && lo.isRecorder()) {

					LiveObjectController.LiveObjectIndex ii = idx;
					ULog.d("luolei", "\u4e0a\u9ea6\uff0c\u6e05\u9664\u6389\u539f\u59cb\u9ea6\uff1a" + ii.name());
					mLiveObjectController.removeLiveObject(ii);
					mController.setHostMic(null, ii);
					
					rs = true;
					
					break;
					
				}
			}
		}
		
		final boolean rtmp_ok_f = rtmp_ok;
		final boolean is_host_f = is_host;
		final boolean is_vip_f = is_vip;
		Runnable task = new Runnable() {
			
			@Override
			public void run() {
				if(getActivity() != null && !getActivity().isFinishing()){
					
					// Returns without change if this index already holds an object or any recorder
					// still exists, so repeated open-mic events cannot start a second recorder.
					if(mLiveObjectController.getLiveObject(fupmic_idx) != null) {
						ULog.d("luolei", "host mic alrady opened: " + fupmic_idx.name());
						return; // 已经开过麦序了
					}
					
					LiveObject lo = mLiveObjectController.findRecorder();
					if(lo != null) {
						ULog.d("luolei", "already has record");
						return;
					}
					
					// 开启心跳，上麦成功
					startHeartBeat();
					
					LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
					
					Rtmp.RtmpUrls urls = new Rtmp.RtmpUrls();
					urls.media = "audio";
					urls.uid = Session.getCurrentAccount().uid;
					urls.urlVideo = null;
					
					// 获取个人信息
					User user = new User();
					user.mUid = Session.getCurrentAccount().uid;
					user.mNickname = Session.getCurrentAccount().nickname;
					
					// Only the first host mic URL is used. Without one, urlAudio stays null and
					// the Trtc config is passed instead.
					if(rtmp_ok_f) { // 主播麦用另一路推流
						urls.urlAudio = mHostMicPubRtmp.hostMicUrlsList.get(0).urlAudio;
					}
					
					mLiveObjectController.addLiveObject(fupmic_idx, type, urls, SongStudioMod.Perform, null, user, mHostMicPubTrtc);
					
					LiveObject recordObject = mLiveObjectController.getLiveObject(fupmic_idx);
					
					recordObject.setOnFinishListener(new OnFinishListener() {
						
						@Override
						public void onFinished(BaseSongStudio ss) {
							
							ULog.d(TAG, "onFinished");
							
							//表明要下麦了
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									 downMic(true, null, CannelMicAction.TIME_END);
								}
							});
						}
					});
					
					recordObject.setOnInterruptListener(new OnInterruptListener() {
						
						@Override
						public void OnInterrupted(BaseSongStudio ss, InterruptAction action) {
							
							if (action == InterruptAction.NET_Error) {
								Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
							}
							if (action == InterruptAction.Error) {
								// 应用出现异常
								Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
							}
							downMic(true, action, null);
						}
					});
					
					recordObject.setOnSongEndListener(new OnSongEndListener() {
						
						@Override
						public void onSongEnd() {
							
							if(mController != null) mController.updateEmptyLyric();
							
						}
					});
					
					mLiveObjectController.startLiveObject(fupmic_idx);
					mController.setSongStudio(mLiveObjectController.getSongStudio());
					
					showOrHideLaugh(true, mLiveObjectController.getSongStudio());
					
					// Both regular host slots are reset once the mic recorder has started.
					resetHost(Primary);
					resetHost(Secondary);
					if(is_host_f){
						user.silent = hostMicNeedSilence ? 1 : 0; 
						// Button status is 3 when silent and 2 otherwise; the same silent value (1
						// or 0) is then broadcast in a Silent message.
						setGetMicBtnStatus(hostMicNeedSilence ? 3 : 2);
						setHostMicStatus(!hostMicNeedSilence);
						if(mController != null) {
							mController.onHostMicChanged(evt != null ? evt.micMessage : null);
						}
						// 院长上麦时发送静音状态
						MicMessage msg_silent = new MicMessage(MicType.Silent, getRoom());
						msg_silent.mUid = Session.getCurrentAccount().uid;
						msg_silent.state = user.silent;
						getSocketRouter().sendMessage(msg_silent.getSocketMessage(), false);
					}
					else if(is_vip_f){
						
						// A pending guest silence request is ignored when the host came from an
						// invite. The flag is cleared below, so it applies to one up-mic only.
						boolean rs = guestMicNeedSilence;
						if(rs && host_from_invite) {
							rs = false;
						}
						
						setGetMicBtnStatus(rs ? 3 : 2);
						
						user.silent = rs ? 1 : 0;
						
						setHostMicStatus(user.silent == 0);
	                    
	                    guestMicNeedSilence = false;
	                    
						// vip上麦时发送静音状态
						MicMessage msg_silent = new MicMessage(MicType.Silent, getRoom());
						msg_silent.mUid = Session.getCurrentAccount().uid;
						msg_silent.state = user.silent;
						getSocketRouter().sendMessage(msg_silent.getSocketMessage(), false);
					}
					else {
						setGetMicBtnStatus(2);
						setHostMicStatus(true);
						user.silent = 0;
					}
					
					ULog.d("luolei", "upHostMic: " + user.mNickname + ", silent: " + user.silent);
					
					// For guest and owner mics the controller gets the room's micer. The event's
					// mUpUser is filled from it only when missing, then passed on.
					if((fupmic_idx == GuestMic || fupmic_idx == OwnerMic) && mController != null)
					{
						// 设置上麦人
						User m = fupmic_idx == GuestMic ? r.guestMicer : r.ownerMicer;
						mController.setHostMic(m, fupmic_idx);
						
						// 上麦消息没有上麦人时补上
						if(evt.micMessage.mUpUser == null) {
							evt.micMessage.mUpUser = m;
						}
						mController.onHostMicChanged(evt.micMessage);
						
					}
					
				}
			}
		};
		
		// If another index's recorder was just removed, wait one second before starting the new
		// one; otherwise start at once. The task re-checks all its preconditions, since the
		// activity may be finishing by then.
		if(rs) { // 有新的麦序被关闭了，所以延迟1秒钟
			mHandler.postDelayed(task, 1000);
		}
		else {
			task.run();
		}
		
	}

	/**
	 * 无耳机的时候才用硬件回声消除
	 */
	private void update3AStateByHeadset(Room room, Context context) {
		// Only normal rooms change 3A. Without a headset 3A is enabled; with one it is disabled.
		if(room == null || context == null || !is_normal_room) {
			return;
		}
		if(!HeadsetManager.isHeadsetConnected(context)) {
			// 没有连接耳机，开启3A
			Audio3AStateManager.getInstance().enable3A();
		}
		else {
			Audio3AStateManager.getInstance().disable3A();
		}
	}
	
	/**
	 * Starts this account's recording on the Secondary index. Nothing past setMod happens when
	 * mRightPubRtmp is null.
	 */
	protected void MultiUpMic(Song song, SongStudioMod mod, String media, boolean for_multi_anchor_hc) {

		// 自己已在主播麦上时不再上麦
		if(isSupportHostMic() && isHostMic(Session.getCurrentAccount().uid)) { 
			return;
		}
		
		mController.setMod(mod);

		if(mRightPubRtmp != null){
			boolean openVideo = false;
			String url = mRightPubRtmp.urlpub;
			String video_url = "";
			
			List<RtmpUrls> urlsList = mRightPubRtmp.urlsList;
			// The first URL list entry, when present, replaces urlpub. Video is chosen only when
			// that list is non-empty and media equals "video", ignoring case.
			if(urlsList != null && urlsList.size() > 0)
			{
				url = urlsList.get(0).urlAudio;
				if(!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video"))
				{
					// 表示是视频歌
					openVideo = true;
					video_url = mRightPubRtmp.urlsList.get(0).urlVideo;
				}
	            
			}
			

			if(openVideo)
				mController.setControllerType(LiveControllerType.VideoRecord);
			else
				mController.setControllerType(LiveControllerType.AudioRecord);
			
			// Video is closed on the live objects before the new recorder is added.
			mLiveObjectController.CloseOrOpenVideo(false);

			ULog.d("SocketRouter", "audio: " + url);
			ULog.d("SocketRouter", "video: " + video_url + "; openvideo: " + openVideo);
			
			

			LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
			
			Rtmp.RtmpUrls urls = new Rtmp.RtmpUrls();
			urls.media = media;
			urls.uid = Session.getCurrentAccount().uid;
			urls.urlAudio = url;
			urls.urlVideo = video_url;
			if(openVideo)
			{
				// 切成视频了
				type = LiveObject.LiveObjectType.VideoRecorder;
			}
			
			// 获取个人信息
			User user = new User();
			Trtc invoker_on_mic_trtc = mRightPubTrtc;
			
			user.mUid = Session.getCurrentAccount().uid;
			mLiveObjectController.addLiveObject(Secondary, type, urls, mod, song, user, invoker_on_mic_trtc);
			LiveObject recordObject = mLiveObjectController.getLiveObject(Secondary);
			
			recordObject.setOnFinishListener(new OnFinishListener() {
				
				@Override
				public void onFinished(BaseSongStudio ss) {
					
					ULog.d(TAG, "onFinished");
					
					//表明要下麦了
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							 downMic(true, null, CannelMicAction.TIME_END);
						}
					});
				}
			});
			
			recordObject.setOnInterruptListener(new OnInterruptListener() {
				
				@Override
				public void OnInterrupted(BaseSongStudio ss, InterruptAction action) {
					
					if (action == InterruptAction.NET_Error) {
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
					}
					if (action == InterruptAction.Error) {
						// 应用出现异常
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
					}
					downMic(true, action, null);
				}
			});
			
			recordObject.setOnSongEndListener(new OnSongEndListener() {
				
				@Override
				public void onSongEnd() {
					// The right side of a chorus keeps its lyrics at song end instead of showing
					// empty lyrics.
					if(RoomHCInfo.get().isHC() && RoomHCInfo.get().isRight()) return; // 合唱唱到结束
					mController.updateEmptyLyric();
					
				}
			});
			
			mController.setSong(song);
			
			mLiveObjectController.startLiveObject(Secondary);
			
			//这种方法获取SongStudio
			mController.setSongStudio(mLiveObjectController.getSongStudio());
			showOrHideLaugh(true, mLiveObjectController.getSongStudio());
			

			// Primary is reset only for multi-anchor chorus; HostMic is always reset.
			if(for_multi_anchor_hc)
			{
				resetHost(Primary);
			}
			
			resetHost(HostMic);
			refreshGiftDialogMicUsers();
			
		}
	}


	/**
	 * Switches the existing recorder into a live push with no song. If mPubRtmp is null, no push
	 * URLs or listeners are set, but the primary object is still started.
	 */
	private void startLive(String mMedia) {
		LiveRoomShareObject.getInstance().liveRoomState = LiveRoomShareObject.LiveRoomState.upMicState;
		mController.setMod(SongStudioMod.Perform);
		boolean isVideo = false;
		if (null != mPubRtmp) {
			List<RtmpUrls> ll = mPubRtmp.urlsList;
			// The audio URL falls back to urlpub when the URL list is null or empty. Video is
			// chosen only when the list has an entry and the media is "video", ignoring case. Only
			// the first entry is used.
			String pushUrl_audio = mPubRtmp.urlpub;
			String pushUrl_video = "";
			if (null != ll && mPubRtmp.urlsList.size() > 0) {
				pushUrl_audio = mPubRtmp.urlsList.get(0).urlAudio;
				if (!TextUtils.isEmpty(mMedia) && mMedia.equalsIgnoreCase("video")) {
					pushUrl_video = mPubRtmp.urlsList.get(0).urlVideo;
					isVideo = true;
				}
			}
			RtmpUrls urls = new RtmpUrls();
			urls.media = mMedia;
			urls.uid = Session.getCurrentAccount().uid;
			urls.urlAudio = pushUrl_audio;
			urls.urlVideo = pushUrl_video;
			if (isVideo) {
				mController.setControllerType(LiveControllerType.VideoRecord);
			} else {
				mController.setControllerType(LiveControllerType.AudioRecord);
			}
			LiveObject object = mLiveObjectController.findRecorder();
			object.setRtmp(urls, mPubTrtc);
			object.setOnFinishListener(new OnFinishListener() {
				@Override
				public void onFinished(BaseSongStudio songStudio) {
					ULog.d(TAG, "onFinished");
					// Teardown is posted to the UI thread because it changes views.
					runOnUiThread(() -> downMic(true, null, CannelMicAction.TIME_END));
				}
			});
			object.setOnInterruptListener(new OnInterruptListener() {

				@Override
				public void OnInterrupted(BaseSongStudio songStudio, InterruptAction status) {
					if (status == InterruptAction.NET_Error) {
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
					}
					if (status == InterruptAction.Error) {
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
					}
					downMic(true, status, null);
				}
			});
			object.setOnSongEndListener(new OnSongEndListener() {

				@Override
				public void onSongEnd() {
					ULog.d("SocketRouter", "song end");
					mController.updateEmptyLyric();
					if (mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
						SimpleMessage msg = new SimpleMessage(SimpleType.Message_SingEnd, getRoom());
						sendSocketMessage(msg);
					}
				}
			});
			// Game rooms put the recorder in delay mode with value 60.
			if (mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
				object.setDelayMode(60);
			}
		}
		mController.setSong(null);
		mLiveObjectController.resizeRoomViewLayout();
		mLiveObjectController.onLiveObjectChanged();
		mLiveObjectController.startLiveObject(LiveObjectIndex.Primary);
		applyPendingUpMicVideoPreviewSelection(isVideo);
		mController.setSongStudio(mLiveObjectController.getSongStudio());
		showOrHideLaugh(true, mLiveObjectController.getSongStudio());
		resetHost(LiveObjectIndex.HostMic);
		refreshGiftDialogMicUsers();
		if (redBagViewContainer.hasBag()) {
			redBagViewContainer.setVisibility(View.VISIBLE);
		}
		if (isPreviewMode()) {
			showRoomActions();
		}
		LiveRoomShareObject.is_previewing = false;
		if (mHeadVideoView != null && mHeadVideoView.getVisibility() != View.VISIBLE) {
			mHeadVideoView.setVisibility(View.VISIBLE);
		}
		// play the vehicle animation that was held back until the mic went live
		if (mCenterGiftView != null && pending_zuojia_msg != null) {
			mCenterGiftView.playVehicleAnim(pending_zuojia_msg, getRoom(), getActivity());
			pending_zuojia_msg = null;
		}
	}
	
	/**
	 * SingEnd is sent only in a Game room and only when RoomHCInfo.get().isHC() is false.
	 */
	protected void onSongEnd() {
		ULog.d("SocketRouter", "song end");
		mController.updateEmptyLyric();
		if (!RoomHCInfo.get().isHC() && mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
			SimpleMessage msg = new SimpleMessage(SimpleType.Message_SingEnd, getRoom());
			sendSocketMessage(msg);
		}
		
	}
	
	/**
	 * Does nothing when there is no float button. The songStudio argument is not read.
	 */
	protected void showOrHideLaugh(boolean isOnMic,SongStudioInterface songStudio) {
		if (mFloatLaugh == null) return;
		if (isOnMic) {
			mFloatLaugh.show();
			
		} else {
			mFloatLaugh.hide();
		}
	}

	/**
	 * The room state is set before the host-mic check, so it changes even when the current account
	 * already holds the host mic and nothing else runs.
	 */
	protected void upMic(boolean isOpenVoice, Song song, SongStudioMod mod, String mMedia) {
		LiveRoomShareObject.getInstance().liveRoomState = LiveRoomShareObject.LiveRoomState.upMicState;
		if (isSupportHostMic() && isHostMic(Session.getCurrentAccount().uid)) {
			return;
		}
		boolean isVideo = false;
		isObs = false;
		// Clears host-task and OBS state left from an earlier session before the new primary
		// object is added.
		up_host_task.reset();
		mController.setMod(mod);
		if (null != mPubRtmp) {
			List<RtmpUrls> ll = mPubRtmp.urlsList;
			String pushUrl_audio = mPubRtmp.urlpub;
			String pushUrl_video = "";
			if (null != ll && mPubRtmp.urlsList.size() > 0) {
				pushUrl_audio = mPubRtmp.urlsList.get(0).urlAudio;
				if (!TextUtils.isEmpty(mMedia) && mMedia.equalsIgnoreCase("video")) {
					pushUrl_video = mPubRtmp.urlsList.get(0).urlVideo;
					isVideo = true;
				}
			}
			LiveObjectType type = LiveObjectType.AudioRecorder;

			RtmpUrls urls = new RtmpUrls();
			urls.media = mMedia;
			urls.uid = Session.getCurrentAccount().uid;
			urls.urlAudio = pushUrl_audio;
			urls.urlVideo = pushUrl_video;
			if (isVideo)
				type = LiveObjectType.VideoRecorder;
			User user = new User();
			user.mUid = Session.getCurrentAccount().uid;
			// Unlike startLive, this adds a fresh primary object with the given song and mode
			// rather than reusing the current recorder.
			mLiveObjectController.addLiveObject(LiveObjectIndex.Primary, type, urls, mod, song,
					user , mPubTrtc);
			if (isVideo) {
				mController.setControllerType(LiveControllerType.VideoRecord);
			} else {
				mController.setControllerType(LiveControllerType.AudioRecord);
			}
			LiveObject object = mLiveObjectController.getLiveObject(LiveObjectIndex.Primary);

			object.setOnFinishListener(new OnFinishListener() {
				@Override
				public void onFinished(BaseSongStudio songStudio) {
					ULog.d(TAG, "onFinished");
					runOnUiThread(() ->  downMic(true, null, CannelMicAction.TIME_END));
				}
			});
			object.setOnInterruptListener(new OnInterruptListener() {

				@Override
				public void OnInterrupted(BaseSongStudio songStudio, InterruptAction status) {
					if (status == InterruptAction.NET_Error) {
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
					}
					if (status == InterruptAction.Error) {
						Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
					}
					
					downMic(true, status, null);
				}
			});
			object.setOnSongEndListener(new OnSongEndListener() {

				@Override
				public void onSongEnd() {
					// Delegates to the overridable onSongEnd so subclasses can change what happens
					// at song end.
					FullShowLiveRoomFragment.this.onSongEnd();
				}
			});
			setUpMicModel(object);
		}
		mController.setSong(song);
		mLiveObjectController.startLiveObject(LiveObjectIndex.Primary);
		applyPendingUpMicVideoPreviewSelection(isVideo);
		mController.setSongStudio(mLiveObjectController.getSongStudio());
		showOrHideLaugh(true, mLiveObjectController.getSongStudio());
		resetHost(LiveObjectIndex.HostMic);
		refreshGiftDialogMicUsers();
		// Resets the SEI send timer once the new session has started.
		SEIEvent.reSetSendSEITime();
	}
	
	public void setUpMicModel(LiveObject object) {
		// Same delay rule as startLive, applied to the object that upMic adds.
		if (mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
			
			object.setDelayMode(60);
		}
		
	}
	
	/**
	 * Returns true when a separate tip activity took over the invitation, and the caller must then
	 * skip its own dialog. In the mini window state the tip opens from the holder activity. If
	 * there is no holder, this returns false and the in-room dialog is used. Otherwise the tip
	 * opens only when another activity is on top that is not one of the song-picking screens
	 * listed below.
	 */
	private boolean checkUpMicActivity(String mMedia, String mMid, UpMicTipActivity.Type type, String extra) {
		if (RoomFloatManager.isMiniStatus()) {
			Activity holderA = RoomFloatManager.getCurHolderA();
			if (holderA != null) {
				UpMicTipActivity.launch(holderA, mMedia, mMid, type, extra);
				return true;
			}
		} else {
			FragmentActivity curFragmentActivity = getActivity();
			Activity activity = BaseActivity.getTopAct();
			if (activity != null && activity != curFragmentActivity
					&& !(activity instanceof SongStudioActivity)
					&& !(activity instanceof BanzouCategoryActivity)
					&& !(activity instanceof DownloadedSongFragmentActivity)
					&& !(activity instanceof SearchSingerActivity)
					&& !(activity instanceof cn.symetix.gallavia.room.getmic.SearchSingerActivity)
					&& !(activity instanceof BanzouListInCategoryActivity)
					&& !(activity instanceof HeChangFragmentActivity)
					&& !(activity instanceof BaseSearchSongActivity)
			) {
				ULog.d(TAG, "top act is " + activity.getClass().getSimpleName());
				UpMicTipActivity.launch(curFragmentActivity, mMedia, mMid, type, extra);
				return true;
			}
		}
		return false;
	}
	private void conFirmUpMicDialog(final Song song, final String mMedia, final String mMid) {
		final Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) return;
		// A user already on the host mic is not shown the invitation. A down-mic message is sent
		// and the counter is bumped instead.
		if (isSupportHostMic() && isOnMic() && isHostMic(Session.getCurrentAccount().uid)) {
			isNotShowDownMicToast++;
			downMicMessage(null, null, mMid, true);
			return;
		}
		//记录InputFragment消失时间
		long inputDismissTime = 0;
		if (inputFragment != null && inputFragment.isVisible()) {
			inputDismissTime = System.currentTimeMillis();
		}
		
		//如果当前处于小窗口状态，先回到当前界面
		backToCurrentActivity();
		//清除软键盘
		KShareUtil.hideSoftInputFromActivity(getActivity());
		// Checked again because the activity can go away while returning from the mini window and
		// hiding the keyboard.
		if (getActivity() == null) {
			return;
		}
		// Saved so a later activity result can decline with the same mic id and the multi flag.
		this.mMid = mMid;
		mIsmulti = true;
		User mUser = LiveRoomShareObject.getInstance().getMicUser();
		if (checkUpMicActivity(mMedia, mMid, UpMicTipActivity.Type.invite, mUser == null ? null : mUser.getFace(FACE_SIZE.SIM))) return;
		
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		}
		LayoutInflater inflater = dialog.getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_is_up_mic_v4, null);
		TextView tv = (TextView) view.findViewById(R.id.dialog_up_title);
		if (TextUtils.isEmpty(mMedia) == false && mMedia.equalsIgnoreCase("video")) {
			tv.setText(R.string.room_multi_up_mic_video);
		} else {
			tv.setText(R.string.room_multi_up_mic_audio);
		}
		view.findViewById(R.id.mic_give_up).setOnClickListener(new DownMicOnClickListener(dialog, inputDismissTime, mMid, true));
		view.findViewById(R.id.btn_mode_start).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				KShareUtil.closeFragment(getActivity());
				SimpleMessage msg = new SimpleMessage(SimpleType.Message_MultiMedia, getRoom());
				// Anything other than a case-insensitive "video", including null or empty, is sent
				// as audio.
				if (TextUtils.isEmpty(mMedia) == false && mMedia.equalsIgnoreCase("video")) {
					msg.mMedia = "video";
				} else {
					msg.mMedia = "audio";
				}
				sendSocketMessage(msg);

				if (getActivity() != null && !getActivity().isFinishing() && isAdded()){
					NotificationUtils.cancelNotifcation(getActivity());
				}
				changeGameBtStatus(new RoomGameBtEvent());
				EventBus.getDefault().post(new UpMicVideoPreviewDismissEvent());
			}
		});
		dialog.setContentView(view);
		Window w = dialog.getWindow();
		// The dialog fills the window.
		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		dialog.setCanceledOnTouchOutside(false);
		// swallow all keys so the invitation cannot be dismissed with back
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		
		if (dialog.isShowing()) {
			dialog.cancel();
		} else {
			dialog.show();
		}
		// 15 second countdown; when it runs out the invitation is declined
		Runnable dismiss = new Runnable() {
			private int time = 15;
			
			public void run() {
				TextView _tv = (TextView) view.findViewById(R.id.mic_count_down);
				
				_tv.setText(String.format(getString(R.string.room_multi_up_mic_count_down), time));
				if (time == 0) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						downMic();
					}
					mHandler.removeCallbacks(this);
					return;
				}
				time--;
				mHandler.postDelayed(this, 1000);
			}
		};
		mHandler.postDelayed(dismiss, 0);
	}

	
	/**
	 * Only request code 4298 is handled. Any result other than RESULT_OK declines, using the mMid
	 * and mIsmulti saved by conFirmUpMicDialog. An up_mic result reads the media from the "media"
	 * intent extra, while an invite result uses event.media.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActivityResultEvt(ActivityResultEvent event){
		if(event == null) return;
		if (event.requestCode == 4298) {
			if (event.resultCode != Activity.RESULT_OK) {
				downMic(true, null, CannelMicAction.OnLine, mMid, mIsmulti);
			} else {
				BaseActivity.moveToTop(getActivity());
				if(tableUserListFragment != null && tableUserListFragment.isVisible()) {
					tableUserListFragment.dismissAllowingStateLoss();
				}
				if (event.type == UpMicTipActivity.Type.up_mic) {
					doUpmic(event.data.getStringExtra("media"));
				} else if(event.type == UpMicTipActivity.Type.invite) {
					doMultiUpMic(event.media);
				}
			}
			return;
		}
	}

    protected void isUpMicDialog(final Song mMicSong, final String media, final String mid) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The current user already holds the host mic, so no prompt is shown. The counter is
        // raised before the down-mic message is sent.
        if (isSupportHostMic() && isOnMic() && isHostMic(Session.getCurrentAccount().uid)) {
            isNotShowDownMicToast++;
            downMicMessage(null, null, mid, false);
            return;
        }

        // （弹窗）保存用户在上麦时，input是否visible
        long currentMillis = 0;
        if (inputFragment != null && inputFragment.isVisible()) {
            currentMillis = System.currentTimeMillis();
        }
        backToCurrentActivity();
        ULog.d(TAG, "录制端 赋值 mMicSong：" + mMicSong);

        this.mMicSong = mMicSong;
        // An older prompt's countdown is removed before that prompt is dismissed, so the old
        // runnable stops ticking. Dismissing it still runs the old dialog's dismiss listener.
        if (upMicDialog != null && upMicDialog.isShowing()) {
            if (upMicRunnable != null) {
                mHandler.removeCallbacks(upMicRunnable);
            }
            upMicDialog.dismiss();
        }
        upMicRunnable = null;
        upMicDialog = null;

        this.mMid = mid;
        this.mIsmulti = false;

        // 收起输入法
        KShareUtil.hideSoftInputFromActivity(getActivity());
        
        Room lroom = getRoom();
        String icon = (lroom == null ? null : lroom.pic_small);
        // When this returns true the prompt is handled elsewhere and no dialog is built. mMicSong
        // and mMid are already stored at this point.
        if (checkUpMicActivity(media, mid, UpMicTipActivity.Type.up_mic, icon)) {
            return;
        }

        upMicDialog = new Dialog(getActivity());
        upMicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (upMicDialog.getWindow() != null) {
            upMicDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            upMicDialog.getWindow().setType(WindowManager.LayoutParams.FIRST_SUB_WINDOW);
        }
        // Every close path ends here, because cancel() also dismisses. That covers the start
        // button, give-up, the timeout and a dismiss from a mic-count message. The host task is
        // posted unless it reports itself invalid.
        upMicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!up_host_task.invalid()) {
                    up_host_task.post();
                }

            }
        });

        final View view = upMicDialog.getLayoutInflater().inflate(R.layout.dialog_is_up_mic_v4, null);

        TextView tvUpTitle = (TextView) view.findViewById(R.id.dialog_up_title);
        if (tvUpTitle != null && getRoom() != null) {
            if (getRoom().isLongMic()) {
                tvUpTitle.setText(R.string.roomshow_up_mic_tip);
            } else {
                tvUpTitle.setText(R.string.room_up_mic_tip);
            }
        }
        
        view.findViewById(R.id.mic_give_up).setOnClickListener(new DownMicOnClickListener(upMicDialog, currentMillis, mid, false));
        
        View ModeView = view.findViewById(R.id.btn_mode_start);
        ModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upMicDialog.cancel();
                doUpmic(media);
                FullShowLiveRoomFragment.this.changeGameBtStatus(new RoomGameBtEvent());
            }
        });

        upMicDialog.setContentView(view);
        upMicDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        upMicDialog.setCanceledOnTouchOutside(false);
        // Consuming every key, back included, together with no outside-touch cancel means the
        // prompt closes only through its buttons, the countdown or code.
        upMicDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        upMicDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only cancel() removes the countdown. A plain dismiss() leaves it ticking until
                // it reaches 0, and then it does nothing because the dialog is no longer showing.
                mHandler.removeCallbacks(upMicRunnable);
            }
        });
        if (upMicDialog.isShowing()) {
            upMicDialog.cancel();
        } else {
            upMicDialog.show();
        }

        // Countdown for the up-mic prompt. Each tick shows the value and then decrements, so the
        // text reads 15, 14 … 0 over about 15 seconds. The run that sees 0 dismisses the dialog
        // and calls downMic(true, mid), but only while the dialog is still showing and the
        // activity is alive. It does not repost itself.
        upMicRunnable = new Runnable() {
            private int time = 15;

            @Override
            public void run() {
                TextView countDownTxt = (TextView) view.findViewById(R.id.mic_count_down);
                countDownTxt.setText(String.format(getString(R.string.room_up_mic_count_down), time));

                if (time == 0) {
                    ULog.d("upMicDialog", "dialog: " + upMicDialog);
                    if (upMicDialog != null && upMicDialog.isShowing() && getActivity() != null
                            && !getActivity().isFinishing()) {
                        upMicDialog.dismiss();
                        downMic(true, mid);
                        
                    }
                    mHandler.removeCallbacks(this);
                } else {
                    time--;
                    mHandler.postDelayed(this, 1000);
                }
            }
        };
        // Zero delay runs the first tick at once, so the count shows 15 as soon as the dialog
        // opens.
        mHandler.postDelayed(upMicRunnable, 0);
    }

    protected void doUpmic(String media) {
        KShareUtil.closeFragment(getActivity());
        SimpleMessage message = new SimpleMessage(SimpleMessage.SimpleType.Message_Media, getRoom());
        MobclickAgent.onEvent(getActivity(), "ShangMaiSuccessed");
        
        // Only "video", in any case, gives video. Null, empty or any other value gives audio.
        if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
            message.mMedia = "video";
        } else {
            message.mMedia = "audio";
        }

        String isLong = "";
        if (getRoom().isLongMic()) {
            isLong = "long";
        }
        // The click event is logged before the socket message is sent, tagged "long" for long-mic
        // rooms and "" otherwise.
        mTimeEventList.addEvent(new TimeEvent("rm_upclick", "begin", isLong));
        sendSocketMessage(message);
        
        // The notification is cleared only while the fragment is attached to a live activity.
        if (getActivity() != null && !getActivity().isFinishing() && this.isAdded()) {
            NotificationUtils.cancelNotifcation(getActivity());
        }
    }

    protected void doMultiUpMic(String media) {
        KShareUtil.closeFragment(getActivity());
        SimpleMessage message = new SimpleMessage(SimpleMessage.SimpleType.Message_MultiMedia, getRoom());
        if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
            message.mMedia = "video";
        } else {
            message.mMedia = "audio";
        }

        sendSocketMessage(message);
        if (getActivity() != null && !getActivity().isFinishing() && this.isAdded()) {
            NotificationUtils.cancelNotifcation(getActivity());
        }
    }

    public void callDownMic() {
        // Only acts when a recorder exists, using the mid and multi flag saved by the last prompt.
        if (this.mLiveObjectController.haveRecorder()) {
            downMic(true, null, MicMessage.CannelMicAction.OnLine, mMid, mIsmulti);
        }
    }

    public void stopUpPullStream() {
        if (mLiveObjectController != null) {
            mLiveObjectController.destory();
        }
    }

    private void initNotifyForApply() {
        if (hasGetNotify) {
            return;
        }
        // The flag is set before the checks. The count is requested at most once per fragment,
        // even when the first call returns early for an anonymous or non-admin user.
        hasGetNotify = true;
        Account me = Session.getCurrentAccount();
        if (me == null || me.isAnonymous()) {
            return;
        }

        if (!RoomUtils.isAdminUser(getRoom(), me.uid, false)) {
            return;
        }
        
        Account account = new Account();
        account.uid = me.uid;
        account.setListener(mApplyRequestListener);
        // With no room, an empty rid is sent.
        account.updateNotifyNum(getRoom() == null ? "" : getRoom().rid);
    }
    
    protected void showRoomInfo(Room lroom) {
        this.showRoomInfo(lroom, false, false);
        // Someone other than this user holds the mic, so the local preview is closed.
        if (lroom.micUser != null && !Session.isMe(lroom.micUser.mUid) && this.isPreviewing()) {
            this.closePreview();
        }
    }
    
    protected void showPlayerInfo(User mLiveUser, boolean flip) {
        if(mController != null) mController.showPlayInfo(mLiveUser, flip);
        // Gifts shown for the previous player are cleared whenever the player info changes.
        if(mGiftView != null) {
            mGiftView.cleanGifts();
            mGiftView.cleanAimaGifts();  
        }
        if (mCenterGiftView != null) mCenterGiftView.cleanGifts();
    }
    
    protected void showSecondaryPlayerInfo(User mLiveUser) {
        // 关闭连麦选歌
        if (lianmai_user_frag != null) {
            // A failed pop is ignored, and the reference is cleared either way.
            try {
                KShareUtil.pop(lianmai_user_frag, getChildFragmentManager());
            } catch (Exception ex) {
            }
            lianmai_user_frag = null;
        }
        if(mController != null) mController.showSecondaryPlayInfo(mLiveUser);
    }
    
    private void updateNotice(Room room, boolean isfirstInto) {
        if (getRoom() == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        TextView room_notice = (TextView) findViewById(R.id.room_notice);
        MarqueeText room_notice_layout = (MarqueeText) findViewById(R.id.room_notice_layout);

            // The notice is hidden when the marquee text is empty or marquee_enable is not 1.
            if (TextUtils.isEmpty(getRoom().marquee_text) || room.marquee_enable != 1) {
                room_notice.setVisibility(View.GONE);
            } else {
                // INVISIBLE, not VISIBLE, when the notice was hidden. The view takes up its space
                // while the scroll is started.
                if (room_notice.getVisibility() != View.VISIBLE) {
                    room_notice.setVisibility(View.INVISIBLE);
                }

                // The same text returns early so a running scroll is not restarted.
                if (getRoom().marquee_text.equalsIgnoreCase(room_notice.getText().toString())) {
                    return;
                }

                room_notice.setText(getRoom().marquee_text);

                // The pixel width of the text sets the scroll distance.
                int dd = (int) room_notice.getPaint().measureText(room_notice.getText().toString());
                room_notice_layout.startScroll(dd);
            }
    }
    
    protected void showRoomInfo(final Room lroom, final boolean isStart, final boolean fromRecord) {
        if (lroom == null)
            return;

        // Runs one second later and reads getRoom() at that time, not lroom.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateNotice(getRoom(), false);
            }
        }, 1000);

        // 加载频道信息
        if(getRoom().isClubRoom()) {
            // The relation is fetched only once; after that mGetRelation stays set.
            if (mGetRelation == null) {
                mGetRelation = new Club(getRoom().mClub.mId);
                mGetRelation.group_id = getRoom().mClub.group_id;
                mGetRelation.getRelation();
            }

            initNotifyForApply();
        }

        if (null != this.mRoomMessageAdapter) {
            this.mRoomMessageAdapter.setRoomClass(getRoom().getRoomClass());
        }

        if (liveMessageAdapters != null) {
            for (int i = 0; i < liveMessageAdapters.size(); i++) {
                // Every adapter in the list must be a RoomMessageAdapter, or this cast throws
                // ClassCastException.
                RoomMessageAdapter ddadapter = (RoomMessageAdapter) liveMessageAdapters.get(i);
                if (ddadapter != null) {
                    ddadapter.setRoomClass(getRoom().getRoomClass());
                }
            }
        }

        if(mController != null) mController.showRoomInfo(LiveRoomShareObject.getInstance().getRoom2(getActivity()));

        // Playback, the timer and the host mic streams are set up only when called from the record
        // side.
        if (fromRecord) {

            if (lroom.micUser != null) {

                // With no accompaniment or a bztime of 0 or less, this returns early. Playback
                // setup, host mic setup and the mic count update below are all skipped.
                if (lroom.micUser.mBanzou == null || lroom.micUser.mBanzou.bztime <= 0) {

                    return;
                }
                User mmicUser = LiveRoomShareObject.getInstance().getMicUser();
                // 判断缓存的麦上用户是否已更换
                if (mmicUser == null) {
                    LiveRoomShareObject.getInstance().setMicUser(lroom.micUser);
                } else if (!mmicUser.mUid.equalsIgnoreCase(lroom.micUser.mUid)) {
                    LiveRoomShareObject.getInstance().setMicUser(lroom.micUser);
                }

                // 更新录制端相应用户数据
                processRecorderUser(LiveRoomShareObject.getInstance().getMicUser());
                if (isStart) {
                    // In OBS mode the preview and the player at index -1 are closed before OBS
                    // recording opens.
                    if (isObs) {
                        closePreview();
                        closeMediaPlayer(-1);
                        openRecordObs(this.mAudRtmpUrl);
                    } else {
                        // 打开主麦
                        openMediaPlayer(this.mAudRtmpUrl, 0);
                    }

                    if (this.mRightAudRtmpUrl != null) {
                        // 打开副麦
                        openMediaPlayer(this.mRightAudRtmpUrl, 1);

                        User user = new User();
                        user.mUid = this.mRightAudRtmpUrl.uid;

                        LiveRoomShareObject.getInstance().setMicRightUser(user);

                        Account account = LiveRoomShareObject.getInstance().mMicRightUser.getAccount();

                        // The reply is applied only while the activity is alive and its uid still
                        // matches the current secondary user. A late reply for a previous
                        // secondary user is dropped.
                        account.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj reqObject) {
                                super.onRequestFinished(reqObject);
                                if (getActivity() == null) {
                                    return;
                                }
                                if (getActivity().isFinishing()) {
                                    return;
                                }

                                if (reqObject instanceof Account) {
                                    Account acc = (Account) reqObject;

                                    if (LiveRoomShareObject.getInstance().mMicRightUser != null && acc.uid
                                        .equalsIgnoreCase(LiveRoomShareObject.getInstance().mMicRightUser.mUid)) {
                                        LiveRoomShareObject.getInstance().setMicRightUser(User.getUser(acc));

                                        showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
                                    }
                                }
                            }
                        });

                        account.getUserDialogInfo();

                        // 显示副麦用户信息
                        this.showSecondaryPlayerInfo(user);
                    }


                    mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary,
                            LiveRoomShareObject.getInstance().getMicUser());

                    changeRoomGameEvent(true, true);

                    this.showPlayerInfo(lroom.micUser, false);
                    FirstCache();
                }

                // The timer restarts only when the accompaniment id is not "0".
                if (lroom.micUser.mBanzou != null && !"0".equals(lroom.micUser.mBanzou.bzid)) {

                    mController.stopTimer();
                    mController.beginTimer(lroom.micUser.mBanzou.bztime, lroom.escaped, lroom.totalescaped);
                    this.room_bg_photo_vw.setTimeTvState(0);
                }

            } else {

                this.showPlayerInfo(null, false);
            }

            String currentId = Session.getCurrentAccount().uid;

            if (lroom.isSupportHostMic()) {
                mController.setHostMic(lroom.hostMicer, false);

                // The host mic stream opens only when another user is on it and its URL is known.
                if (lroom.hostMicer != null && lroom.hostMicer.isOnHostMic && !TextUtils.equals(currentId, lroom.hostMicer.mUid) && mHostMicRtmpUrl != null) {
                    openMediaPlayer(mHostMicRtmpUrl,LiveObjectController.LiveObjectIndex.HostMic.getIndex());
                }
            } else {

                mController.setHostMic(null, false);
            }


            // The findUserIndex check keeps a stream from opening twice for a user who is already
            // in a slot. Streams from the current user are never played back.
            if (lroom.isSupportGuestMic() && lroom.guestMicer!= null && lroom.guestMicer.isOnHostMic && !TextUtils.equals(currentId, lroom.guestMicer.mUid) && mVIPMicRtmpUrl != null && mLiveObjectController.findUserIndex(lroom.guestMicer.mUid) == null) {
                openMediaPlayer(mVIPMicRtmpUrl,LiveObjectController.LiveObjectIndex.GuestMic.getIndex());
            }

            if (lroom.ownerMicer != null && lroom.ownerMicer.isOnHostMic && !TextUtils.equals(currentId, lroom.ownerMicer.mUid) && mRoomHostMicRtmpUrl != null && mLiveObjectController.findUserIndex(lroom.ownerMicer.mUid) == null) {
                openMediaPlayer(mRoomHostMicRtmpUrl,LiveObjectController.LiveObjectIndex.OwnerMic.getIndex());
            }

        }

        if(mController != null &&  lroom != null) {
            mController.setHostMic(lroom.guestMicer, LiveObjectController.LiveObjectIndex.GuestMic);
            mController.setHostMic(lroom.ownerMicer, LiveObjectController.LiveObjectIndex.OwnerMic);
        }


        String Micnt = this.getRoom().micnt;

        roomMicNum.setText(Micnt);

    }

    protected void micMessageNotify(LiveMessage msg) {
        if (msg instanceof MicMessage) {
            MicMessage micMessage = (MicMessage) msg;
            // "-1" keeps the previous count; any other value replaces it.
            if (!"-1".equalsIgnoreCase(micMessage.micNum)) {
                getRoom().micnt = micMessage.micNum;
            }
            
            roomMicNum.setText(getRoom().micnt);
            refreshMicList();
            // "0" means no mic slots are left.
            if ("0".equals(micMessage.micNum)) {
                // 没麦位了，关闭上麦弹窗

                if (upMicDialog != null && upMicDialog.isShowing()) {
                    upMicDialog.dismiss();
                }
            }
        }
    }

    protected void doGetMicAction(final Intent data) {
        if (data == null) {
            return;
        }
        String action = data.getAction();
        if (!TextUtils.isEmpty(action) && action.equals("get_mic_notify_broadcast")) {
            Song song = (Song) data.getSerializableExtra("song");
            String media = data.getStringExtra("media");
            // The media extra is cleared after reading, so a reused intent does not carry it
            // again.
            data.putExtra("media", "");
            // 如果在麦上，这个接口就是修改歌曲的
            if (this.isHostMic() && !this.getRoom().isLongMic()) {
                mLiveObjectController.changeSong(song);
                mController.changeSong(song);
                mLiveObjectController.setRecordSongOnOrOff(true);

                backToCurrentActivity();
                return;
            }
            if (this.getRoom().isLongMic() && mController != null) {
                mLiveObjectController.changeSong(song);
                mController.changeSong(song);
                LiveObjectController.LiveObjectIndex index = mLiveObjectController.findRecorderIndex();
                User user = mLiveObjectController.getUser(index);
                // ChangeBanzou is sent only when the recorder sits in the primary slot and has a
                // user.
                if (index == LiveObjectController.LiveObjectIndex.Primary && user != null) {
                    final MicMessage msg = new MicMessage(MicMessage.MicType.ChangeBanzou, getRoom());
                    msg.mBzid = song.bzid;
                    msg.mSongId = song.uid;
                    msg.mMicId = user.mMicId;
                    // Local songs also carry name, singer and duration in the message.
                    if (song.isLocal) {
                        msg.mSongName = song.name;
                        msg.mSongArtist = song.singer;
                        msg.mSongDuration = song.mDuration;
                    }
                    sendSocketMessage(msg);
                }
            } else {
                if (mTimeEventList != null) {
                    String isLong = "";
                    if (getRoom().isLongMic()) {
                        isLong = "long";
                    }
                    // Any non-empty media other than "audio" is logged as video; null or empty
                    // media is logged as audio.
                    if (!TextUtils.isEmpty(media) && !media.equals("audio"))
                        mTimeEventList.addEvent(new TimeEvent("rm_video", "begin", isLong));
                    else
                        mTimeEventList.addEvent(new TimeEvent("rm_audio", "begin", isLong));
                }
                reqMic(song, media);
            }
            backToCurrentActivity();
        } else if (!TextUtils.isEmpty(action) && action.equals("get_show_mic_notify_broadcast")) {
            String media = data.getStringExtra("media");
            // A show-mic broadcast only forwards its media to the room, with no song handling.
            RoomUtil.sendMessage(media, getRoom(), getSocketRouter());
            return;
        }
    }

    protected void reqMic(Song song, String media) {
        // Passes 0 as the third argument.
        reqMic(song, media, 0);
    }


    protected void reqMic(Song song, String mMedia, int chageMicDelayTime) {
        ULog.d(TAG, "reqMic song:" + song);
        // The song is recorded here before the request goes out, whether or not the server accepts
        // it.
        upMicSongList.add(song);
        MicMessage msg = new MicMessage(MicMessage.MicType.ReqMic, getRoom());
        if (getRoom().isLongMic()) {
            msg.mBzid = song.bzid;
            msg.mSongId = song.uid;
        } else {
            msg.mBzid = song.bzid;
            msg.mSongId = song.uid;
        }
        if (song.isLocal) {
            msg.mSongName = song.name;
            msg.mSongArtist = song.singer;
            msg.mSongDuration = song.mDuration;
        } else if (song.isInvite()) {
            msg.mSongName = song.name;
            msg.mSongArtist = song.singer;
            try {
                // Invite durations are treated as seconds and sent as milliseconds, e.g. "215"
                // becomes "215000". A null or unparsable value becomes "0", which lets the file
                // probe below run.
                msg.mSongDuration = song.mDuration == null ? "0" : ("" + (Integer.parseInt(song.mDuration) * 1000));
            } catch (Exception e) {
                msg.mSongDuration = "0";
            }
        }
        // 重置合唱信息
        if (!(this instanceof NormalLiveRoomFragment))
            RoomHCInfo.get().reset();

        if (!TextUtils.isEmpty(song.activityid)) {
            msg.activityId = song.activityid;
        }

        msg.song_source = song.song_source;
        msg.chageMicDelayTime = chageMicDelayTime;
        msg.mMedia = mMedia;
        // 没有时长时从歌曲文件读取
        if ("0".equals(msg.mSongDuration) && !TextUtils.isEmpty(song.fileURL)) {
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(song.fileURL);
                mp.prepare();
                msg.mSongDuration = "" + mp.getDuration();
            } catch (Exception e) {
            } finally {
                // release() runs even when prepare fails, so no player is left holding the file.
                try {
                    mp.release();
                } catch (Exception e) {
                }
            }
        }
        sendSocketMessage(msg);
    }

    /**
     * Events with a showTime of zero or less are dropped.
     */
    protected void setRoomPkEvent(User ldata, User rdata, int showTime, boolean isPk) {
        if (null != mController && showTime > 0)
            mController.setRoomPkEvent(ldata, rdata, showTime, isPk);
    }

    private void setSaveMicEvent(LiveGame.DataBM dataBM) {
        if (mController == null)
            return;
        mController.setSaveMicEvent(dataBM);
    }

    private void setRoomGameEvent(Game game, User anchor) {
        if (null == mController)
            return;
        // A null game removes the activity event rather than the game event.
        if (null == game)
            mController.removeActivityEvent();
        else
            mController.setRoomGameEvent(game, anchor);
    }

    private void setRoomActivityEvent(GiftListEvent activity) {
        if (null == mController) {
            return;
        }
        ImageView iv = (ImageView) findViewById(R.id.room_gift_btn_image);
        // Without an activity, the gift button goes back to the default icon. Otherwise the
        // activity icon loads with the default as a placeholder.
        if (null == activity) {
            mController.removeActivityEvent();
            iv.setImageResource(R.drawable.gift_icon2);
        } else {
            mController.setRoomActivityEvent(activity);
            ULog.d("lz99_", "gift-icon: " + activity.gifticon);
            GlideApp.with(this)
                    .load(activity.gifticon)
                    .placeholder(R.drawable.gift_icon2)
                    .into(iv);
        }
    }

    private void changeRoomGameEvent(boolean anchorOn) {
        changeRoomGameEvent(anchorOn, false);
    }

    /**
     * Only rooms whose extend type is Game are affected. isRejoin asks for the lottery UI to be
     * restored from the game status.
     */
    private void changeRoomGameEvent(boolean anchorOn, boolean isRejoin) {
        if (getRoom() == null || mRoomExtends == null)
            return;
        RoomExtends.RoomExtendType type = mRoomExtends.getExtendType(getRoom().getRoomClass());
        if (type == RoomExtends.RoomExtendType.Game) {
            if (anchorOn) { // 主播上麦(游戏)
                Object o = mRoomExtends.getExtendObject(type);
                User anchor = LiveRoomShareObject.getInstance().getMicUser();
                if (o instanceof Game && anchor != null) {
                    Game game = (Game) o;
                    setRoomGameEvent(game, anchor);

                    // A rejoin during the lottery show or draw state rebuilds the rank view. In
                    // the draw state the turning animation restarts when the winning item is
                    // known.
                    if (isRejoin && null != game.mStatus) {
                        if (game.mStatus.mState ==
                                GameStatus.State.GAME_STATE_SHOW_LOTTERY ||
                                game.mStatus.mState ==
                                        GameStatus.State.GAME_STATE_LOTTERY_DRAW) {
                            // 重新进入房间，状态需要重设
                            showGameRank(game.mLottery, game.mStatus);
                            if (game.mStatus.mState == GameStatus.State.GAME_STATE_LOTTERY_DRAW) { // 中奖
                                if (game.mLotteryItem != null && mGameController != null)
                                    mGameController.startTurning(game.mLotteryItem);
                            }
                        }
                    }
                }
            } else { // 主播下麦
                Object o = mRoomExtends.getExtendObject(type);
                if (o instanceof Game) {
                    // When the anchor leaves, the stored game status is cleared only while a mic
                    // user is still recorded. The game event is removed either way.
                    if (LiveRoomShareObject.getInstance().getMicUser() != null) {
                        ((Game) o).mStatus = null;
                    }
                }
                setRoomGameEvent(null, null);
            }
        }
    }

    /**
     * 主播上麦(Activity)
     */
    protected void changeRoomActivityEvent() {
        if (getRoom() == null || mRoomExtends == null)
            return;
        RoomExtends.RoomExtendType type = mRoomExtends.getExtendType(getRoom().getRoomClass());
        Object o = mRoomExtends.getExtendObject(type);
        // With no extend object, the activity is cleared and the gift dialog rebuilt. Game rooms
        // keep their current gift setup.
        if (null == o) {
            setRoomActivityEvent(null);
            reInitSendGiftBottomDialog();
        } else {
            switch (type) {
                case Game:
                    //游戏礼物
                break;
                case ZhuBo:
                    // 主播礼物
                    if (o instanceof GiftListEvent) {
                        GiftListEvent activity = (GiftListEvent) o;
                        setRoomActivityEvent(activity);
                        // The gifts are registered before the dialog is rebuilt, and the activity
                        // tab is added to the new dialog afterwards.
                        GiftUtils.putGifts(activity.giftlist);
                        reInitSendGiftBottomDialog();
                        if (null != mSendGiftBottomDialog) {
                            mSendGiftBottomDialog.addActiveTab(activity.giftlabel, activity.giftlist);
                        }
                    }
                    break;
                default:
                    setRoomActivityEvent(null);
                    reInitSendGiftBottomDialog();
                    break;
            }
        }
    }


    public void joinAck(final SimpleMessage ackMsg) {

        if(getActivity() == null){
            return;
        }

        if (getActivity().isFinishing()) {
            return;
        }

        // ackMsg is dereferenced later without a check, so a null ack is not supported despite the
        // guard below.
        if (getRoom() == null) {
            setRoom(ackMsg.retRoom);
        } else {
            if (null != ackMsg && null != ackMsg.retRoom) {
                // 此处更新下随机麦信息
                getRoom().copyBaseInfo(ackMsg.retRoom);
            }
        }
        ULog.d("TestSocketRouter", "JoinMessage ackMsg: " + ackMsg);
        // 进房间版本range检测
        if (!RoomVersionMessage.check(ackMsg.pvmin)) {
            onRoomVersionTooLow();
        }

        if (getRoom() != null) prepareInput();

        mHandler.post(() -> {
            if (shadeView.getParent() != null) {
                ((ViewGroup)shadeView.getParent()).removeView(shadeView);
            }
        });
        // The room password is stored under "rid" plus the room id, so each room keeps its own
        // entry.
        if (null != getRoom() && !TextUtils.isEmpty(getRoom().passward)) {
            PreferencesUtils.savePrefString(getActivity(), "rid" + getRoom().rid, getRoom().passward);
        }

        RoomUtil.saveRoomVisitRord(getRoom(), mHandler);

        // getRoom() must be non-null here, so the ack has to carry retRoom when no room was set
        // beforehand.
        EventBus.getDefault().post(new JoinRoomOKEvent(getRoom().rid));

        if (ackMsg.mRtmp == null) {
            mAudRtmpUrl = null;
            mRightAudRtmpUrl = null;
            mHostMicRtmpUrl = null;
            ToastUtil.showShort("rtmp empty");
        } else {
            List<Rtmp.RtmpUrls> rtmpUrls = ackMsg.mRtmp.urlsList;
            Room retRoom = ackMsg.retRoom;
            // In join mode 2 with someone on the mic, the mic user's stream always goes on the
            // left, even when the server lists it second. With fewer than two URLs, both sides
            // keep their earlier values.
            if (null != retRoom && retRoom.joinmode == 2 && null != retRoom.micUser) {
                String micUid = retRoom.micUser.mUid;
                if (rtmpUrls != null && rtmpUrls.size() > 1) {
                    // 麦上用户的流放在左边
                    String uid = rtmpUrls.get(0).uid;
                    if (!TextUtils.isEmpty(uid) && uid.equals(micUid)) {
                        mAudRtmpUrl = rtmpUrls.get(0);
                        mRightAudRtmpUrl = rtmpUrls.get(1);
                    } else {
                        mAudRtmpUrl = rtmpUrls.get(1);
                        mRightAudRtmpUrl = rtmpUrls.get(0);
                    }
                }
            } else {
                if (rtmpUrls != null && rtmpUrls.size() > 0) {
                    mAudRtmpUrl = rtmpUrls.get(0);
                }
                // isObs is only recomputed outside join mode 2. It is true when the left stream's
                // uid is the current account's uid.
                if (mAudRtmpUrl != null && mAudRtmpUrl.uid != null && mAudRtmpUrl.uid.equals(Session.getCurrentAccount().uid)) {
                    isObs = true;
                } else {
                    isObs = false;
                }
                if (rtmpUrls != null && rtmpUrls.size() > 1) {
                    mRightAudRtmpUrl = rtmpUrls.get(1);
                } else {
                    mRightAudRtmpUrl = null;
                }
            }
            List<Rtmp.RtmpUrls> hostmicurls = ackMsg.mRtmp.hostMicUrlsList;
            if (hostmicurls != null && hostmicurls.size() > 0) {
                mHostMicRtmpUrl = hostmicurls.get(0);
            } else {
                mHostMicRtmpUrl = null;
            }

            // 连麦rtmp
            if (ackMsg.trtc_aud != null) {
                // The three trtc_aud sections sit in separate try blocks, so bad data in one
                // section does not skip the others.
                try {
                    if (ackMsg.retRoom != null) {
                        // A missing "hostmic" section clears hostMicer. That null is later copied
                        // into the local room.
                        if (ackMsg.trtc_aud.has("hostmic") && null != ackMsg.retRoom.hostMicer) {
                            JSONObject hostmic = ackMsg.trtc_aud.getJSONObject("hostmic");

                            ackMsg.retRoom.hostMicer.silent = hostmic.optInt("silent", 0);
                        } else {
                            ackMsg.retRoom.hostMicer = null;
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // VIP连麦
                    if (ackMsg.retRoom != null && ackMsg.trtc_aud.has("guestmic")) {
                        Rtmp rtmp = new Rtmp();
                        JSONObject vipmic = ackMsg.trtc_aud.getJSONObject("guestmic");
                        rtmp.parseRtmp(vipmic);
                        mVIPMicRtmpUrl = rtmp.urlsList.get(0);

                        if (null != ackMsg.retRoom.guestMicer) {
                            ackMsg.retRoom.guestMicer.silent = vipmic.optInt("silent", 0);
                        } else {
                            ackMsg.retRoom.guestMicer = null;
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // The owner mic defaults to the room owner. When the stream's uid names
                    // someone else, the local room's owner is used only if that uid matches it.
                    // Otherwise the retRoom value stays.
                    if (ackMsg.trtc_aud.has("ownermic")) {
                        Rtmp rtmp = new Rtmp();
                        JSONObject owner = ackMsg.trtc_aud.getJSONObject("ownermic");
                        rtmp.parseRtmp(owner);

                        String uid = null;
                        try {
                            uid = owner.getJSONArray("urls").getJSONObject(0).optString("uid");
                        } catch (Exception e) {
                        }

                        // Only the first URL of each trtc section is used. An empty list throws,
                        // and the rest of that section is skipped.
                        mRoomHostMicRtmpUrl = rtmp.urlsList.get(0);
                        if (null != ackMsg.retRoom) {
                            if (null == ackMsg.retRoom.ownerMicer) {
                                ackMsg.retRoom.ownerMicer = ackMsg.retRoom.owner;
                            }

                            // 房主麦位的用户与流中的 uid 不一致时，改用本地房间中匹配的 owner
                            if (null != uid
                                    && !TextUtils.equals(ackMsg.retRoom.ownerMicer.mUid, uid)) {
                                Room room = getRoom();
                                if (null != room
                                        && null != room.owner
                                        && TextUtils.equals(room.owner.mUid, uid)) {
                                    ackMsg.retRoom.ownerMicer = room.owner;
                                }
                            }

                            ackMsg.retRoom.ownerMicer.isOnHostMic = true;
                            ackMsg.retRoom.ownerMicer.silent = owner.optInt("silent", 0);
                        }
                    }
                } catch (Exception e) {
                }

            }
            // The PK setup reads uids from both left and right streams, so both must already be
            // set when the ack carries a pk block.
            if (ackMsg.pk != null) {
                User leftUser = new User();
                leftUser.mUid = mAudRtmpUrl.uid;
                User rightUser = new User();
                rightUser.mUid = mRightAudRtmpUrl.uid;
                // setRoomPkEvent ignores a countdown of zero or less, but scores and props are
                // still applied.
                setRoomPkEvent(leftUser, rightUser, ackMsg.pk.countdown, true);
                if (null != mController) {
                    McPkMessage.PK.Score lPky = ackMsg.pk.getScoreByUid(mAudRtmpUrl.uid);
                    McPkMessage.PK.Score rPky = ackMsg.pk.getScoreByUid(mRightAudRtmpUrl.uid);
                    mController.updatePkScore(lPky, rPky);

                    // [重进房间/切换模式] UI check pk 道具状态
                    User leftAnchor = ackMsg.retRoom.getAnchorByUid(leftUser.mUid);
                    User rightAnchor = ackMsg.retRoom.getAnchorByUid(rightUser.mUid);
                    McPkMessage.Prop leftProp = ackMsg.pk.getPKPropByUid(mAudRtmpUrl.uid);
                    McPkMessage.Prop rightProp = ackMsg.pk.getPKPropByUid(mRightAudRtmpUrl.uid);
                    // [left props]
                    if (leftProp != null && leftAnchor != null) {
                        leftProp.rid = leftAnchor.mRid;
                        mController.setRoomPkStatus(leftProp);
                    }
                    // [right props]
                    if (rightProp != null && rightAnchor != null) {
                        rightProp.rid = rightAnchor.mRid;
                        mController.setRoomPkStatus(rightProp);
                    }
                }
            }
        }

        // Mic seats, admin lists, VIPs and join mode are replaced wholesale from the ack. micnt is
        // kept as a string.
        if (ackMsg.retRoom != null) {
            ackMsg.retRoom.copyMoreRoomInfo(getRoom());
            if (getRoom() != null) {
                Room room = getRoom();
                room.hostMicer = ackMsg.retRoom.hostMicer;
                room.guestMicer = ackMsg.retRoom.guestMicer;
                room.ownerMicer = ackMsg.retRoom.ownerMicer;
                getRoom().mViceAdmins = ackMsg.retRoom.mViceAdmins;
                getRoom().mSuperAdmins = ackMsg.retRoom.mSuperAdmins;
                getRoom().mVips = ackMsg.retRoom.mVips;
                getRoom().joinmode = ackMsg.retRoom.joinmode;
                getRoom().micnt = String.valueOf(ackMsg.micnt);

                getRoom().setRoomClass(ackMsg.retRoom.getRoomClass());
            }
        }

        // 重新进入房间时也需要创建游戏事件
        if (null != mRoomExtends) {
            // The game object is reset from the ack on every join, so a rejoin rebuilds the game
            // event.
            mRoomExtends.setExtendObject(RoomExtends.RoomExtendType.Game, null, ackMsg.mGame);
        }

        postMessageHandler(ackMsg);
        showRoomInfo(ackMsg.retRoom, true, true);

        User rightUser = LiveRoomShareObject.getInstance().mMicRightUser;

        // A right-side mic user without a room id gets it from the matching anchor in retRoom.
        if (null != rightUser && TextUtils.isEmpty(rightUser.mRid) && null != ackMsg.retRoom) {
            User find = ackMsg.retRoom.findAnchorByUid(rightUser.mUid);
            if (null != find)
                rightUser.mRid = find.mRid;
        }
        // 切流
        if (RoomHCInfo.get().isHC()) {
            EventBus.getDefault().post(new HCEvent(HCEvent.EvtType.switch_stream));
        }
        // UI change
        if (null != mLiveObjectController
                && !mLiveObjectController.hasVideoObj()
                && !mLiveObjectController.isLianMaiState()) {
            LiveObject primary = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
            if (null != primary && null != primary.getUser()) {
                showOrHideSingerFace(primary.getUser().mUid,
                        primary.getUser().mFace, primary.getUser().mNickname,
                        true, RoomHCInfo.get().isHC());
            }
        }
        // The room background shows only with no video object, no chorus and no linked-mic
        // session.
        showRoomBg(
                !mLiveObjectController.hasVideoObj()
                        && !RoomHCInfo.get().isHC()
                        && !mLiveObjectController.isLianMaiState()
        );

        changeRoomActivityEvent();
        showFansIfNeed();
        showAnnualIfNeed();
        showAnchorRank();
        openGameDialog();
        openAcceptHostDialog();
        LiveGameUtil.foreach(getRoom().liveGames,
                game -> {
                    switch (game.gameType) {
                        case BOX:
                            dataBox = getOpenedBoxDataFromRoom();
                            showBoxGameIfNeed(dataBox);
                            break;
                        case BM:
                            showBMIfNeed(false);
                            break;
                        case GUESS:
                            showGuessGameIfNeed();
                            break;
                        case TB:
                                // TB games still running are restored after a 2000 ms delay, and
                                // only when a mode is set. A closed one clears the event at once.
                                if (LiveGame.Data.STATUS.CLOSE == game.dataTb.status) {
                                    setLiveGameEvent(null, isHostMic());
                                } else {
                                    if (!TextUtils.isEmpty(game.dataTb.mode)) {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setLiveGameEvent(game, isHostMic());
                                            }
                                        }, 2000);
                                    }
                                }

                            break;
                        case GiftChallenge:
                            showGiftChallengeIfNeed();
                            break;
                    }
                });

        // A song waiting from before the join is requested now. Any media other than empty or
        // "audio" is logged as video.
        if (null != LiveRoomShareObject.getInstance().mMedia
                && null != LiveRoomShareObject.getInstance().inputSong) {
            if (null != mTimeEventList) {
                if (!TextUtils.isEmpty(LiveRoomShareObject.getInstance().mMedia) &&
                        !LiveRoomShareObject.getInstance().mMedia.equals("audio")) {
                    mTimeEventList.addEvent(new TimeEvent("rm_video", "begin", "join"));
                } else {
                    mTimeEventList.addEvent(new TimeEvent("rm_audio", "begin", "join"));
                }
            }
            reqMic(LiveRoomShareObject.getInstance().inputSong, LiveRoomShareObject.getInstance().mMedia);
        }

        if (null != messageController)
            messageController.startTickMessage();

        if (null != mController)
            mController.userlistStartLoop();

        VideoUtils.getFullLiveVideoParams();
        TxImManager.getInstance().initTxSdkAndLogin(getActivity()); // 初始化腾讯IM SDK
    }

    public void onJoinMessageCommonProcess(SimpleMessage ackMsg) {
        // During a mode switch the join message is not added to the chat list.
        if (!isChangeMode) { // 重进房间走上一进房间模式不记录聊天列表中
            addMessageToAdapter(0, ackMsg, true);
        }
        if (null != ackMsg) {
            // Only non-null acks are forwarded to mHandler, under what 12.
            Message msg = mHandler.obtainMessage(12, ackMsg);
            mHandler.sendMessage(msg);
        }
        if (null != mController)
            mController.enterRoomUpdataUserList(ackMsg);
    }

    public void removeTaskFragment() {
        if (null != taskFragment) {
            KShareUtil.pop(taskFragment, getChildFragmentManager());
        }
    }

    private void switchSendGiftTip(GuangChang.Item item) {
        if (item == null)
            return;
        // A null item sends nothing. Otherwise it goes to mHandler under what 6.
        Message msg = mHandler.obtainMessage(6, item);
        mHandler.sendMessage(msg);
    }

    /**
     * 房间针对不同game类型显示Game
     */
    protected void showFansIfNeed() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (floatGameViewContainer == null) {
            return;
        }

        // A room without a fans group removes the fans panel. Otherwise the panel is added, its
        // progress is refreshed and taskFragment is created the first time it is needed.
        if (getRoom() == null || getRoom().fansGroup == null) {
            floatGameViewContainer.delete(LiveGameMessage.GameType.FANS);
        } else {
            if (taskFragment == null) {
                taskFragment = TaskFragment.Companion.getInstance();
            }
            floatGameViewContainer.add(LiveGameMessage.GameType.FANS);
            FansView fansView = floatGameViewContainer.getFansView();
            if (fansView != null) {
                fansView.updateProgress(getRoom().fansGroup);
                fansView.setOnClickListener(view->{
                    // Anonymous accounts are sent to login instead of the fans group page.
                    if (Session.getCurrentAccount().isAnonymous()) {
                        LoginByThirdActivity.launch(getContext(), getActivity().getClass().getSimpleName());
                    }else{
                        GuangChang.Item curItem  = URLUtils.parseUrlToItem(getRoom().fansGroup.getUrl());
                        UIUtils.GuangChangItemEntryReal(getActivity(), curItem, true, false);
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openFansGroupPage(FansEvent event) {
        // Reuses the fans view click handler, so the login check above also applies here.
        if (event != FansEvent.OPEN_FANS_DIALOG) {
            return;
        }
        if (floatGameViewContainer == null) {
            return;
        }
        FansView fansView = floatGameViewContainer.getFansView();
        if (fansView != null) {
            fansView.performClick();
        }
    }

    protected void showAnnualIfNeed() {
        if (floatGameViewContainer == null)
            return;
        if (getRoom() == null || getRoom().annual == null) {
            floatGameViewContainer.delete(LiveGameMessage.GameType.ANNUAL);
        } else {
            // The annual panel is only shown in long-mic rooms. It is removed in every other case,
            // even when annual data exists.
            if (!getRoom().isLongMic()){
                floatGameViewContainer.delete(LiveGameMessage.GameType.ANNUAL);
            }else{
                floatGameViewContainer.add(LiveGameMessage.GameType.ANNUAL);
                AnnualView annualView = floatGameViewContainer.getAnnualView();
                if (annualView != null) {
                    annualView.updateProgress(getRoom().annual);
                }
                setRoomActivityEvent(getRoom().annual.getEvent());
            }
        }
    }

    protected void showAnchorRank() {
        // Only ever shows the rank view; it is never hidden here.
        if (mController.isPlayClient()) {
            anchor_rank_vw.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFansEvent(FansEvent event) {
        switch (event) {
            case ON_ATTENTION_CLICK:

                if (floatGameViewContainer == null)
                    return;
                FansView fansView = floatGameViewContainer.getFansView();
                if (fansView != null) {
                    fansView.performClick();
                }
                break;
            case REFRESH_LIVE_INFO:
                if(mLiveObjectController == null)
                    return;
                // Refreshes only the slots that currently hold a live object, primary and
                // secondary each on their own.
                if(mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary) != null){
                    mController.showPlayInfo(LiveRoomShareObject.getInstance().getMicUser(),false);
                }
                if(mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary) != null){
                    mController.showSecondaryPlayInfo(LiveRoomShareObject.getInstance().mMicRightUser);
                }
                break;
            case GOTO_FANS_TASK_PAGE:
                // The page opens for the owner uid with the extra jumpto parameter and slides up
                // inside R.id.container.
                String url = SimpleWebView.appendParam(UrlConfig.urlForApiKey(
                        APIKey.APIKey_FANS_LIST_URL), "uid",
                        LiveGameUtil.getOwnerUid(getContext()));
                url = SimpleWebView.appendParam(url, "jumpto", "50");
                SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams().url(url).directFragment(true).titleTransparent(true);
                SimpleWebViewFragment fragment = SimpleWebViewFragment.newInstance(params);
                KShareUtil.pushFromBottom(getChildFragmentManager(), fragment, R.id.container);
                break;
        }
    }


    private void addGameMsgToAdpter(RoomGamePhizMessage msg) {
        // Public and Hanhua messages go to list 0 and TalkTo messages go to list 1. Other panels
        // are ignored.
        switch (msg.mPanel) {
            case Public:
                this.addMessageToAdapter(0, msg, true);
                break;
            case TalkTo:
                this.addMessageToAdapter(1, msg, true);
                break;
            case Hanhua:
                this.addMessageToAdapter(0, msg, true);
                // A Hanhua message also plays the centre animation as a HanHua gift, unless the
                // screen is cleared or the view is absent.
                Gift gift = new Gift();
                gift.mType = Gift.GiftType.HanHua;
                GiftMessage giftMsg = new GiftMessage(
                        GiftMessage.GiftMessageType.Message_Gift, getRoom());
                giftMsg.mFrom = msg.from;
                giftMsg.mText = msg.text;
                if (mCenterGiftView != null && !mClearScreen) {
                    mCenterGiftView.playGiftAnim(
                            LiveRoomShareObject.getInstance().mConfigProgram,
                            gift, giftMsg);
                }
                break;
        }
    }

    protected void processRecorderUser(User user) {
        // Once the recorder is the current account, later calls keep it and ignore the new user.
        if (mRecorderUser != null
                && mRecorderUser.mUid
                .equalsIgnoreCase(Session.getCurrentAccount().uid)) {
            return;
        }
        mRecorderUser = user;
    }

    private void showUserScoreDialog(User toUser) {
        if (toUser == null)
            return;

        new DialogPkResults(getActivity(),toUser,getRoom()).showDialog();
    }

    /**
     * Shows a 3-2-1 countdown, then sends sendMessage over the socket once. If the countdown
     * layout is not in the view tree, nothing is shown and nothing is sent.
     */
    private void startTimeCountSendMessage(LiveMessage sendMessage) {
        if (countDownLayout == null) {
            countDownLayout = this.findViewById(R.id.live_record_count_time_layout);
            if (countDownLayout == null)
                return;
            countDownOvalBg = this.findViewById(R.id.record_count_down_oval_bg);
            countDownView = (ImageView) this.findViewById(R.id.record_count_down);
        }
        // A new call cancels any countdown still running, so only the last message passed in is
        // sent; the earlier one is dropped.
        if (disposableSendMessage != null && !disposableSendMessage.isDisposed()) {
            disposableSendMessage.dispose();
        }
        // Each digit pops from 0.9 to 1.0 alpha and 1.0 to 1.2 scale, then shrinks and fades to
        // zero within 500 ms, half of each one-second tick.
        ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1.0f, 0.0f).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownOvalBg, "alpha", 0.9f, 1.0f, 0.0f).setDuration(500).start();

        ObjectAnimator.ofFloat(countDownView, "scaleX", 1.0f, 1.2f, 0.0f).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", 1.0f, 1.2f, 0.0f).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownView, "scaleY", 1f, 1.2f, 0.0f).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", 1f, 1.2f, 0.0f).setDuration(500).start();

        countDownView.setImageResource(R.drawable.bg_record_three);
        countDownLayout.setVisibility(View.VISIBLE);
        countDownOvalBg.setVisibility(View.VISIBLE);
        countDownView.setVisibility(View.VISIBLE);
        mBeginCount = 3;
        // Reset together with mBeginCount so a restarted countdown can send again.
        hasSendTimeCountMessage = false;


        // The first tick fires at 0 ms. Ticks at 0, 1 and 2 s show three, two and one, with
        // mBeginCount going 3, 2, 1 and then 0. The tick at 3 s sends and stops, about three
        // seconds after the call.
        disposableSendMessage = Observable.interval(0,1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (countDownView == null)
                    return;
                if (mBeginCount == 3) {
                    countDownView.setImageResource(R.drawable.bg_record_three);
                } else if (mBeginCount == 2) {
                    countDownView.setImageResource(R.drawable.bg_record_two);
                } else if (mBeginCount == 1) {
                    countDownView.setImageResource(R.drawable.bg_record_one);
                } else if (mBeginCount <= 0){
                    // Guards against a second send if another tick arrives before the disposal
                    // takes effect.
                    if(!hasSendTimeCountMessage){
                        sendSocketMessage(sendMessage);
                        hasSendTimeCountMessage = true;
                    }
                    stopTimeCountSendMessage();
                    // Pinned to 0 so the decrement below leaves it negative and any later tick
                    // stays in this branch.
                    mBeginCount = 0;
                }

                mBeginCount--;

                ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1.0f, 0.0f).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownOvalBg, "alpha", 0.9f, 1.0f, 0.0f).setDuration(500).start();

                ObjectAnimator.ofFloat(countDownView, "scaleX", 1.0f, 1.2f, 0.0f).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", 1.0f, 1.2f, 0.0f).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownView, "scaleY", 1f, 1.2f, 0.0f).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", 1f, 1.2f, 0.0f).setDuration(500).start();
            }
        });
    }

    /**
     * Hides the views only while visible, so a second call does nothing more.
     */
    private void stopTimeCountSendMessage() {
        if (disposableSendMessage != null && !disposableSendMessage.isDisposed()) {
            disposableSendMessage.dispose();
        }
        if (countDownLayout != null && countDownLayout.getVisibility() == View.VISIBLE) {
            countDownLayout.setVisibility(View.GONE);
            countDownView.setVisibility(View.GONE);
            countDownOvalBg.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayImageViewEvent(PlayImageViewEvent event) {

        // A room background takes priority. The blurred image is shown only when the room has no
        // background and the event carries a non-empty URL.
        if (RoomUtils.hasRoomBg(getRoom())) {
            full_room_down_dim_bg.setImageDrawable(null);
            full_room_down_dim_bg.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(event.getImageUrl())) {
                full_room_down_dim_bg.setImageDrawable(null);
                full_room_down_dim_bg.setVisibility(View.GONE);
            } else {
                if (full_room_down_dim_bg.getVisibility() == View.GONE) {
                    full_room_down_dim_bg.setVisibility(View.VISIBLE);
                }
                Glide.with(getActivity()).load(event.getImageUrl()).apply(RequestOptions.bitmapTransform(new GlideBlurTransformation(getActivity()))).into(full_room_down_dim_bg);
            }
        }
    }

    protected void onChangeMicAfter(MicMessage micMessage) {
        // Acts only when a user left the mic. It clears the blurred image and the photo view, and
        // falls back to the room background when no video object is playing.
        if (micMessage.mDownUser != null) {
            if (full_room_down_dim_bg != null) {
                full_room_down_dim_bg.setImageDrawable(null);
                full_room_down_dim_bg.setVisibility(View.GONE);
            }
            room_bg_photo_vw.setTimeTvState(View.INVISIBLE);
            room_bg_photo_vw.setVisibility(View.GONE);
            if (mLiveObjectController != null && !mLiveObjectController.hasVideoObj()) {
                showRoomBg(true);
            }
        }
    }

    protected void onGiftMessage(GiftMessage payMsg) {
        Room room = getRoom();
        if (room == null)
            return;
        // The message value replaces the room's today_gift before the hot info is redrawn from it.
        room.today_gift = payMsg.today_gift;
        if (mController != null) {
            mController.updateRoomHotInfo();
        }
        if (wishManager != null) {
            wishManager.onGift(payMsg);
        }
    }

    protected void processOpenMic(MicMessage mic) {

        if (mic == null) {
            return;
        }
        // Stored before the waiting check, so the publish endpoints are kept even when the method
        // returns early.
        mPubRtmp = mic.mRtmp;
        mPubTrtc = mic.mTrtc;
        // mPreviewStatus must be set before this runs. While waiting, a Req_Mic status becomes
        // Open_Mic and any other waiting status is left as is. Either way no song is resolved.
        if (mPreviewStatus.isWaitingMessage()) {
            if (mPreviewStatus == PreviewStatus.Req_Mic) {
                mPreviewStatus = PreviewStatus.Open_Mic;
            }
            return;
        }
        ULog.d(TAG, "mic.mBanzou：" + mic.mBanzou);
        // Songs are only resolved when the mic message carries a non-empty accompaniment id.
        if (mic.mBanzou != null && !TextUtils.isEmpty(mic.mBanzou.bzid)) {
            Song song = null;
            if (upMicSongList != null) {
                // Matches a queued song by song uid when the message has one, otherwise by bzid.
                // The match is removed so it is not reused by a later mic. The break right after
                // remove keeps the for-each from iterating a modified list.
                for (Song s : upMicSongList) {
                    if (TextUtils.isEmpty(mic.mSongId)) {
                        // Use bzid
                        if (mic.mBanzou.bzid
                                .equalsIgnoreCase(s.bzid)) {
                            upMicSongList.remove(s);
                            song = s;
                            break;
                        }
                    } else {
                        // Use song uid
                        if (mic.mSongId.equalsIgnoreCase(s.uid)) {
                            upMicSongList.remove(s);
                            song = s;
                            break;
                        }
                    }
                }
            }
            // Fallback order: queued list, then downloaded song by the same key, then the local
            // song file (only with a song id), then the chorus selection.
            if (song == null) {
                if (TextUtils.isEmpty(mic.mSongId)) {
                    song = Channel.getDownloadSong(mic.mBanzou.bzid);
                } else {
                    song = Channel.getDownloadSong(mic.mSongId);
                }
            }
            if (song == null && !TextUtils.isEmpty(mic.mSongId)) {
                String path = Song.getLocalSongUID(mic.mSongId);
                song = LocalSongUtils.getLocalSong(getActivity(),
                        path);
            }

            // In a chorus room with no selected song, a bare Song is built from the chorus
            // accompaniment. A local accompaniment is flagged with hashc 1 and isLocal.
            if (song == null) {
                RoomHCInfo info = RoomHCInfo.get();
                if (info.isHC()) {
                    if (RoomHCInfo.get().selected_song != null) {
                        song = RoomHCInfo.get().selected_song;
                    }else{
                        Banzou banzou = info.banzou;

                        song = new Song();
                        song.bzid = banzou.bzid;
                        if (banzou.isLocal()) {
                            song.hashc = 1;
                            song.isLocal = true;
                        }
                    }
                }
            }
            // Long-mic rooms open the up-mic dialog even when no song was found. Other rooms need
            // a song, or the user is told to go up mic again.
            if(getRoom().isLongMic()){
                isUpMicDialog(song, mic.mMedia,mic.mMicId);
            }else{
                if (song != null) {
                    isUpMicDialog(song, mic.mMedia,mic.mMicId);
                } else {
                    Toaster.showLong(getActivity(),getResources().getString(R.string.song_deleted_please_up_mic));
                }
            }
        }
    }


    public void roomUpdate(SimpleMessage msg) {
        if (msg.mPropertys != null && msg.mPropertys.size() > 0) {
            for (int i = 0; i < msg.mPropertys.size(); i++) {
                SimpleMessage.Property property = msg.mPropertys.get(i);
                switch (property.getType()) {
                    case RoomName:
                        getRoom().name = property.getNewValue();
                        break;
                    case LevelRestrict:
                        // Integer.valueOf throws on non-numeric text. Only the PaiWei case catches
                        // this, so a bad value here ends the loop. The later properties and
                        // showRoomInfo are then skipped.
                        getRoom().talk_level = Integer.valueOf(property.getNewValue());
                        break;
                    case FreegiftFreq:
                        getRoom().send_flower_fre_time = Integer.valueOf(property.getNewValue());
                        break;
                    case TalkFreq:
                        getRoom().talk_fre_time = Integer.valueOf(property.getNewValue());
                        break;
                    case Type:
                        getRoom().setRoomClass(Room.RoomClass.getType(property.getNewValue()));
                        // Long-mic rooms drop the host mic. Other rooms set the host mic only when
                        // it is supported, but always set the guest mic, even when guestMicer is
                        // null.
                        if (getRoom().isLongMic()) {
                            mController.setHostMic(null, false);
                            setLiveGameEvent(null, isHostMic());
                        } else {
                            if (isSupportHostMic()) {
                                mController.setHostMic(getRoom().hostMicer, false);
                            }

                            mController.setHostMic(getRoom().guestMicer, LiveObjectController.LiveObjectIndex.GuestMic);
                        }
                        changeRoomActivityEvent();
                        showAnnualIfNeed();
                        break;
                    case ChangeGuestMic:
                        LiveConfig config = LiveRoomShareObject.getInstance().getLiveConfig();
                        // Only the value 1 enables the guest mic. Any other number disables it.
                        config.isEnableGuestMic = Integer.valueOf(property.getNewValue()) == 1;
                        if (!config.isEnableGuestMic) {
                            // If the current user holds the guest mic, they are taken down through
                            // downMic. Otherwise only the guest slot and its player are cleared.
                            if (mLiveObjectController.findRecorderIndex() == LiveObjectController.LiveObjectIndex.GuestMic) {
                                downMic();
                            }else{
                                mController.setHostMic(null, LiveObjectController.LiveObjectIndex.GuestMic);
                                closeMediaPlayer(LiveObjectController.LiveObjectIndex.GuestMic.getIndex());
                            }
                        }
                        refreshMicList();
                        break;
                    case ChangeHostMic:
                        LiveConfig config1 = LiveRoomShareObject.getInstance().getLiveConfig();
                        config1.isEnableHostMic = Integer.valueOf(property.getNewValue()) == 1;
                        if (!config1.isEnableHostMic) {
                            // Same rule for the host mic. When another user holds it, the host
                            // slot is cleared and player 2 is closed.
                            if (mLiveObjectController.findRecorderIndex() == LiveObjectController.LiveObjectIndex.HostMic) {
                                downMic();
                            }else{
                                mController.setHostMic(null, false);
                                closeMediaPlayer(2);
                            }
                        }
                        refreshMicList();
                        break;
                    case MarqueeEnable:
                        getRoom().marquee_enable = Integer.valueOf(property.getNewValue());
                        updateNotice(getRoom(), true);
                        break;
                    case MarqueeText:
                        getRoom().marquee_text = property.getNewValue();
                        updateNotice(getRoom(), true);
                        break;
                    case PaiWei:
                        try {
                            getRoom().paiwei = Integer.valueOf(property.getNewValue());
                        } catch (Exception e) {
                        }
                        break;
                    case Room_Back:
                        onRoomBackChanged(property);
                        break;
                }
            }
        }
        // Runs even when there are no properties, so the room info is always redrawn.
        showRoomInfo(getRoom());
    }

    protected void onRoomBackChanged(SimpleMessage.Property property) {
        String value = null;
        try {
            value = property.getNewValue();
            // An empty value leaves the background unchanged. JSON or parse errors are swallowed
            // by the catch below.
            if (TextUtils.isEmpty(value)) return;
            Room room = getRoom();
            room.parseRoomBg(new JSONObject(value));
            setRoomBg();

            // The loop picture is refreshed only for an audio-only primary singer and only outside
            // lian-mai state.
            if (mLiveObjectController != null && !mLiveObjectController.hasVideoObj() && !mLiveObjectController.isLianMaiState()) {
                LiveObject liveObject = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
                if (liveObject != null && liveObject.getUser() != null) {
                    // The flag passed is the inverse of hasRoomBg.
                    liveObject.showOrCancelLoopPic(new PicViewObj(!RoomUtils.hasRoomBg(getRoom())));
                    showOrHideSingerFace(liveObject.getUser().mUid, liveObject.getUser().mFace, liveObject.getUser().mNickname, true, false);
                }
            }

        } catch (Exception e) {
        }

    }

    protected void showOrHideSingerFace(String uid, String face, String nickname, boolean hasVideo, boolean lianmai) {

        // Without a face URL the photo view is hidden, whatever the other flags say.
        if (TextUtils.isEmpty(face)) {
            room_bg_photo_vw.setVisibility(View.GONE);
        } else {
            // The photo is shown only when the room has a background, hasVideo is true and
            // lian-mai is off.
            if (RoomUtils.hasRoomBg(getRoom()) && hasVideo && !lianmai) {
                room_bg_photo_vw.setVisibility(View.VISIBLE);
                room_bg_photo_vw.show(is_normal_room, uid, face, nickname);
            } else {
                room_bg_photo_vw.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without a room background the parent is always hidden, even if isShow is true.
     */
    protected void showRoomBg(boolean isShow) {
        if (!RoomUtils.hasRoomBg(getRoom())) {
            isShow = false;
        }
        room_bg_parent_fl.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void addMsgToPrivatePanel(SimpleMessage message) {
        TxImManager.getInstance().insertLocalImSystem(message.mMsg, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                try {
                    // The system-message count is bumped before the total unread count is queried,
                    // so the query includes this message. onError does neither.
                    TxImManager.getInstance().addRoomSysMsgNum();
                    TxImManager.getTotalUnreadMessageCount(v2TIMConversationListener);

                    EventBus.getDefault().post(new RoomSysMsgEvent(v2TIMMessage));
                } catch (Exception e) {
                }

            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    private void disInviteeMicView() {
        InviteeMicView inviteeMicView = ((InviteeMicView) findViewById(R.id.invitee_mic));
        // The animation is stopped only when the view was visible.
        if (inviteeMicView.getVisibility() == View.VISIBLE) {
            inviteeMicView.setVisibility(View.GONE);
            inviteeMicView.stopAnimal();
        }
    }

    private void roomDisConnect(MicMessage.CannelMicAction cmaction) {
        LiveObject secondObj = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
        // The secondary player is torn down only when a secondary object exists. The other-room
        // disconnect below runs in every case.
        if (secondObj != null) {
            closeMediaPlayer(1);
            showSecondaryPlayerInfo(null);
            LiveRoomShareObject.getInstance().setMicRightUser(null);
            if (mController != null) {
                if (mController.mPlayController != null) {
                    // The lyric is reopened only when the current user is not on a mic.
                    if (!LiveRoomShareObject.getInstance().iamMic()) {
                        mController.mPlayController.OpenLyric();
                    }
                }
            }
            LiveObject obj = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
            if (obj != null)
                mController.showPlayInfo(obj.getUser(), false);
        }
        mLiveObjectController.disConnectOtherRoom();
        disInviteeMicView();
        mController.roomDisConnect();
        // On timeout the invite dialog stays open and is marked busy. Any other cancel action pops
        // it.
        if (cmaction == MicMessage.CannelMicAction.OVERTIME) {
            if (inviteRoomFragment != null) {
                inviteRoomFragment.busy();
            }
        } else {
            KShareUtil.pop(inviteRoomFragment, getChildFragmentManager());
        }

        if (pkDialog != null) {
            pkDialog.dismiss();
        }
        mController.removePkEvent();
        LiveDialogUtil.dismissUserDialog();
        mController.OpenPlayLyric();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoResolutionEvent(VideoResolutionEvent event) {
        // A zero width or height means there is no usable frame size yet, so the event is ignored.
        if (event.width == 0 || event.height == 0) {
            return;
        } else {
            if (mHeadVideoView != null) {
                ViewGroup.LayoutParams params = mHeadVideoView.getLayoutParams();
                // Compares the event size with the current layout params. This skips the relayout
                // when they already match.
                if (event.width == params.width && event.height == params.height) {
                    return;
                } else {
                    // Only frames at least as wide as they are tall (width >= height) resize the
                    // view. Portrait frames keep the current height.
                    if (event.width - event.height >= 0) {
                        // Sets the height from the screen width, not from the event size. Example:
                        // a 1080 px wide screen gives 1080 * 0.8888889 ≈ 960 px, plus 44 dp
                        // converted to pixels. The width is left as it was.
                        params.height = (int) (UIUtil.getInstance().getmScreenWidth() * 0.8888889F) + UIUtil.getInstance().dp2px(44.0F);
                        mHeadVideoView.setLayoutParams(params);
                    }

                }
            }
        }

    }

    protected void multiChangeMicHandler(MicMessage mesg) {
        micMessageNotify(mesg);

        // Only the first URL is used. An empty or missing list keeps the previous
        // mRightAudRtmpUrl.
        if (mesg.mRtmp != null && mesg.mRtmp.urlsList != null && mesg.mRtmp.urlsList.size() > 0) {
            mRightAudRtmpUrl = mesg.mRtmp.urlsList.get(0);
        }

        LiveRoomShareObject.getInstance().setMicRightUser(mesg.mUpUser);
        if (mController != null && mController.mPlayController != null) {
            mController.mPlayController.on2ndUser(mesg.mUpUser != null);
        }
        // Reads the right user back from the shared object after it has been set, so this sees
        // mesg.mUpUser.
        processRecorderUser(LiveRoomShareObject.getInstance().mMicRightUser);
        showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);

        // Down events from anonymous users add no message and close no player.
        if (mesg.mDownUser != null && !mesg.mDownUser.isAnonymous()) {
            addMessageToAdapter(0, mesg, true);
            closeMediaPlayer(1);
            mController.OpenPlayLyric();
            // If the current user is still on a mic and someone else went down, the normal
            // connection is dropped.
            if (isInMic(Session.getCurrentAccount().uid) && !mesg.mDownUser.mUid.equals(Session.getCurrentAccount().uid)) {
                if (mController != null) {
                    mController.disNormalConnect();
                }
            }
        }
    }

    protected void openLianMaiRightUser(SimpleMessage mesg) {
        // The uid match ignores case. If it matches, the current user is the right-mic user, so no
        // remote player is opened for them.
        if (LiveRoomShareObject.getInstance().mMicRightUser != null && LiveRoomShareObject.getInstance().mMicRightUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
            mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
            connecMicStatusPublicMsgHight();
        } else {
            RoomHCInfo hcInfo = RoomHCInfo.get();
            if (mesg.mAckType == SimpleMessage.ACKType.Accept && mRightAudRtmpUrl != null && LiveRoomShareObject.getInstance().mMicRightUser != null) {
                // In chorus (HC) mode the stream is always treated as mixed. Otherwise the user's
                // own flag decides.
                mRightAudRtmpUrl.isMixStream = hcInfo.isHC() ? true : LiveRoomShareObject.getInstance().mMicRightUser.isMixStreams;
                closeMediaPlayer(1);
                openMediaPlayer(mRightAudRtmpUrl, 1);
                mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
            } else {
                mRightAudRtmpUrl = null;
                LiveRoomShareObject.getInstance().setMicRightUser(null);
                closeMediaPlayer(1);
                showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
            }
            if (mController != null) {
                mController.normalConnect();
            }

            if (!RoomHCInfo.get().isHC()) {
                addMessageToAdapter(0, mesg, true);
            } else {
                User rightUser = RoomHCInfo.get().user_right;
                if (rightUser != null) {
                    mesg.mMessage = rightUser.mNickname + "上麦了";
                    addMessageToAdapter(0, mesg, true);
                }
            }

            refreshGiftDialogMicUsers();
            if (!hcInfo.isHC() && isInMic(Session.getCurrentAccount().uid))
                connecMicStatusPublicMsgHight();
        }
    }

    protected void showGameRank(Lottery lottery, GameStatus gameStatus) {
        if (lottery == null || gameStatus == null || mGameController == null) {
            return;
        }
        // The coin option is offered only to a user who is on a mic but not on the host mic.
        boolean showCoin = isOnMic() && !isHostMic(Session.getCurrentAccount().uid);
        mGameController.showLottery(lottery, gameStatus, showCoin, () -> {
            sendSocketMessage(new GameMessage(GameMessage.GameType.Lottery, getRoom()));
        }, () -> {
            if (mHandler != null) {
                // The lottery is dismissed 3000 ms after finishing. Without a handler it is
                // dismissed at once.
                mHandler.postDelayed(() -> {
                    if (mGameController != null) {
                        mGameController.dismiss();
                    }
                }, 3000);
            } else {
                if (mGameController != null) {
                    mGameController.dismiss();
                }
            }
        });
    }

    private void showGameRank(GameMessage gameMessage) {
        if (gameMessage == null || gameMessage.mLottery == null) {
            return;
        }
        showGameRank(gameMessage.mLottery, gameMessage.mGameStatus);
    }

    private boolean isMyFollow(String uid) {
        return SimpleUserList.isMyFollow(uid);
    }

    /**
     * Null messages are dropped. Others are queued as what = 1 and need mHandler to be set.
     */
    private void sendMessageToHandle(SocketMessage message) {
        if (message == null)
            return;

        Message mesg = new Message();
        mesg.what = 1;
        mesg.obj = message;
        mHandler.sendMessage(mesg);
    }
    /**
     * A static flag, so every instance of this fragment shares it.
     */
    public static boolean askShiChang() {
        return ask_shichang;
    }

    public static void askShiChang(boolean b) {
        ask_shichang = b;
    }
    /**
     * The request object is built only once. Its roomid and listener come from the first call.
     * Later calls only refresh that same request, so a different roomid passed later is not
     * applied.
     */
    public void checkCanGetMic(String roomid){
        if (mUserList == null) {
            mUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
            mUserList.roomid = roomid;
            mUserList.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj requestObj) {

                    // ask_shichang is cleared here and on failure. It is not cleared on a
                    // successful check, where only the timing event is recorded.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        ask_shichang = false;
                        return;
                    }

                    if (RoomUtil.isCanEnterDiange(getActivity(), getRoom(), mUserList, LiveRoomShareObject.getInstance().getMicUser())) {
                        mTimeEventList.addEvent(new TimeEvent("rm_mic", "ok", ""));
                    } else {
                        mTimeEventList.addEvent(new TimeEvent("rm_mic", "error", "forbid"));
                    }

                }

                @Override
                public void onRequestFailed(RequestObj requestObj) {
                    ask_shichang = false;
                    Toaster.showLong(getActivity(), getResources().getString(R.string.network_exception));
                    mTimeEventList.addEvent(new TimeEvent("rm_mic", "error", "net"));

                }
            });
        }
        mUserList.refreshPage();
    }

    // 连麦更新消息通知
    public void refreshMicList(){
        EventBus.getDefault().post(new MicEvent(11));
    }
    /**
     * Records the first cache event at most once per fragment instance. Unlike FirstPlayer, this
     * does not check getRoom() for null.
     */
    private void FirstCache() {
        if (!isFirstCache) {
            mTimeEventList.addEvent(new TimeEvent("rm_play", "cache", getRoom().rid));
            isFirstCache = true;
        }
    }

    /**
     * Records the first play event at most once, and only once a room is available.
     */
    protected void FirstPlayer() {
        if (!isFirstPlayer && getRoom() != null) {
            mTimeEventList.addEvent(new TimeEvent("rm_play", "play", getRoom().rid));
            isFirstPlayer = true;
        }
    }

    /**
     * Registers every entry of messageProcessMap. unregisterMessageController removes the same
     * pairs, so the map must not change between the two calls.
     */
    protected void registerMessageController() {
        if (messageController == null) return;
        Iterator<Map.Entry<MessageKey, LiveMessageProcessV2>> iter = messageProcessMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<MessageKey, LiveMessageProcessV2> entry = iter.next();
            messageController.registerMessageProcess(entry.getKey(), entry.getValue());
        }
    }

    private void unregisterMessageController() {
        if (messageController == null) return;
        // Ticking stops before the processes are removed.
        messageController.stopTickMessage();
        Iterator<Map.Entry<MessageKey, LiveMessageProcessV2>> iter = messageProcessMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<MessageKey, LiveMessageProcessV2> entry = iter.next();
            messageController.unregisterMessageProcess(entry.getKey(), entry.getValue());
        }
    }

    private void registerGetMicReceiver(Context context) {
        // A receiver that is already registered is removed first, so a repeat call never registers
        // it twice. The same context must be passed to unregister as was used to register.
        if (mGetMicNotifyReceiver != null) {
            unregisterGetMicReceiver(context);
        }
        mGetMicNotifyReceiver = new GetMicNotifyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_mic_notify_broadcast");
        intentFilter.addAction("get_show_mic_notify_broadcast");
        // Not exported: from API 33 by the flag, below it by the app's own signature permission,
        // so only the app's own broadcasts are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mGetMicNotifyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mGetMicNotifyReceiver, intentFilter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void unregisterGetMicReceiver(Context context) {
        if (mGetMicNotifyReceiver != null) {
            context.unregisterReceiver(mGetMicNotifyReceiver);
            mGetMicNotifyReceiver = null;
        }
    }

    /**
     * Returns true when the activity is gone or finishing. It also returns true when this fragment
     * is no longer the one the live-room activity currently holds.
     */
    private boolean isFinishing() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return true;
        if (activity instanceof ILiveRoomActivity) {
            ILiveRoomActivity iLiveRoomActivity = (ILiveRoomActivity) activity;
            if (this instanceof NormalLiveRoomFragment) {
                return iLiveRoomActivity.getSimpleLiveRoomFragment() != this;
            } else {
                return iLiveRoomActivity.getFullShowLiveRoomFragment() != this;
            }
        }
        return false;
    }

    public boolean isOnMic() {

        if (mLiveObjectController != null) {
            return mLiveObjectController.haveRecorder();
        } else {
            return false;
        }
    }

    /**
     * findByUid is called with false. A null controller means the user counts as not on a mic.
     */
    public boolean isInMic(String uid) {
        if (mLiveObjectController == null) return false;

        LiveObject liveObject = mLiveObjectController.findByUid(uid, false);
        if (liveObject != null) {
            return true;
        }
        return false;
    }

    public boolean isSupportHostMic() {
        if (getRoom() == null) return false;
        return getRoom().isSupportHostMic();
    }

    public boolean isSupportGuestMic() {
        if (getRoom() == null) return false;
        return getRoom().isSupportGuestMic();
    }

	/**
	 * Returns null until mLiveObjectController is set.
	 */
	public LiveObjectController.LiveObjectIndex findMicUser(String uid) {
		return this.mLiveObjectController == null ? null : this.mLiveObjectController.findUserIndex(uid);
	}
	public LiveObject findLiveObj(LiveObjectController.LiveObjectIndex index) {		
		return this.mLiveObjectController == null ? null : this.mLiveObjectController.getLiveObject(index);
	}

	/**
	 * This comparison is case sensitive, while isOwnerMicer and isHostMic ignore case.
	 */
	public boolean isGuestMic(String uid) {
		Room room = getRoom();
		if (null != room && (null != uid) && room.guestMicer != null
				&& !TextUtils.isEmpty(room.guestMicer.mUid) && TextUtils.equals(room.guestMicer.mUid, uid)) {
			return true;
		}
		
		return false;
	}

	/**
	 * True when uid matches the host, guest or owner micer, compared case sensitively. A null room
	 * or uid gives false.
	 */
	public boolean isHostOrGuestMic(String uid) {
		Room room = getRoom();
		if (null != room && (null != uid)) {
			User[] userList = {room.hostMicer, room.guestMicer, room.ownerMicer};
			
			for(User user:userList) {
				if (null != user && !TextUtils.isEmpty(user.mUid) && TextUtils.equals(user.mUid, uid)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isOwnerMicer(String uid) {
		return (getRoom() != null) && (null != uid) && (getRoom().ownerMicer != null) && (!TextUtils.isEmpty(getRoom().ownerMicer.mUid))
				&& getRoom().ownerMicer.mUid.equalsIgnoreCase(uid);
	}
	
	public boolean isHostMic(String uid) {
		return (getRoom() != null) && (null != uid) && (getRoom().hostMicer != null) && (!TextUtils.isEmpty(getRoom().hostMicer.mUid))
				&& getRoom().hostMicer.mUid.equalsIgnoreCase(uid);
	}

	/**
	 * true shows the share icon and false the more icon. The tag records the same flag for later
	 * reads, and it is only written when the first child is an ImageView.
	 */
	private void setMoreOrShareViewState(boolean more) {
		ViewGroup view = (ViewGroup) findViewById(R.id.room_more_menu_btn);
		Drawable drawable;
		if (more) {
			drawable = getResources().getDrawable(R.drawable.ic_share_for_switch);
		} else {
			drawable = getResources().getDrawable(R.drawable.nrm_list_more);
		}

		View child = view.getChildAt(0);
		if (child instanceof ImageView) {
			ImageView imageview = (ImageView) child;
			imageview.setImageDrawable(drawable);
			view.setTag(R.id.more_or_share, more);
		}
	}
	
	/**
	 * Null while no message controller exists, so callers must check before sending.
	 */
	protected SocketRouter getSocketRouter() {
		return this.messageController == null ? null : this.messageController.getSocketRouter();
	}

	/**
	 * Types 0 and 1 are skipped for admins of the room; types 2 and 3 reach every user. Type 1 is
	 * handled directly, while the others pass the item as the message object of mHandler.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEnterRoomGuideTipEvent(GuideTipEvent event) {
		
		if (event == null || event.item == null) {
			return;
		}
		
		boolean isAdminUser = RoomUtils.isAdminUser(this.getRoom(), Session.getCurrentAccount().uid);
		switch (event.type) {
		case 0:
			
			if (!isAdminUser) {
				Message msg = this.mHandler.obtainMessage(8, event.item);
				mHandler.sendMessage(msg);
			}
			
			break;
			
		case 1:
			
			if (!isAdminUser) {
				this.switchSendGiftTip(event.item);
			}
			
			break;
			
		case 2:
			Message msg = this.mHandler.obtainMessage(10, event.item);
			mHandler.sendMessage(msg);
			break;
			
		case 3:
			Message msg1 = this.mHandler.obtainMessage(13, event.item);
			mHandler.sendMessage(msg1);
			break;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomPermissionBackEvent(RoomPermissionBackEvent event) {
		// Code 202 returns at once; 201, 203, 204 and 205 each run one branch. Any other code is
		// ignored.
		if (event.code == 201) {
			doGetMicAction(event.intent);
		} else if (event.code == 202) {
			upHostMic(event);
			return;
		} else if (event.code == 203) {
			// Outside the user's own room, phone validation runs first, and a true result stops
			// here without the up-mic dialog.
			if (LiveRoomShareObject.getInstance().isNotMyRoom()) {
				if (AuthCheck.checkPhoneValidate(getActivity(), this.getLiveConfig())) {
					return;
				}
				conFirmUpMicDialog(null, event.micMessage.mMedia,event.micMessage.mMicId);
			} else {
				conFirmUpMicDialog(null, event.micMessage.mMedia,event.micMessage.mMicId);
			}
		}
		else if (event.code == 204) {
			// When denied, the preview state, controller and layout are all reset together. When
			// granted, beginPreview runs before showPreview.
			if (event.isDenied()) {
				mPreviewStatus = PreviewStatus.No_Preview;
				mPreviewController.dismiss();
				livePreViewLayout.setVisibility(View.GONE);
			} else {
				beginPreview();
				showPreview();
			}
		} else if (event.code == 205) {
			// The message is sent only when the router, the mic message and its socket message all
			// exist.
			if (getSocketRouter() != null && event.micMessage != null && event.micMessage.getSocketMessage() != null) {
				getSocketRouter().sendMessage(event.micMessage.getSocketMessage(), false);
			}
		}
	}
	
	
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWebViewEvent(WebViewEvent event) {
		SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams();

		String title = "";
		// Types other than 1 and 2 open with an empty title and the default title transparency.
		if (event.type == 1) {
			params.titleTransparent(false);
			title = getResources().getString(R.string.every_week_rich_list);
		} else if (event.type == 2) {
			
			
			title = getResources().getString(R.string.sing_list);
			params.titleTransparent(true);
		}
		params.title(title);
		params.url(event.url);
		params.directFragment(true);
		params.isSetBottomMargin(false);
		
		SimpleWebViewFragment fragment = SimpleWebViewFragment.newInstance(params);
		KShareUtil.pushFromBottom(getChildFragmentManager(), fragment, R.id.container);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserInfoEvent(UserInfoEvent event) {
		if (isFinishing())
			return;
		
		// Both paths skip the current account's own user. Type 2 shows the user dialog, and every
		// other type opens UserInfoDialog.
		if (event.type == 2) {
			if (getActivity() != null && !Session.getCurrentAccount().uid.equals(event.user.mUid)) {
				hideChatMsgDialog();
				LiveDialogUtil.showUserDialog(getActivity(), event.user, getRoom(), ThemeUtils.getInstance().isLightTheme());
			}
		} else {
			openUserInfo(event.user);
		}
	}

	private void openUserInfo(User user) {
		if (user == null)
			return;
		
		if (user.mUid.equals(Session.getCurrentAccount().uid)) {
			return;
		}
		hideChatMsgDialog();
		UserInfoDialog dialog = UserInfoDialog.newInstance(user, this.getRoom());
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.add(dialog, UserInfoDialog.TAG);
		// commitAllowingStateLoss lets the dialog be added even after the fragment state has been
		// saved; the dialog is then not restored with that state.
		transaction.commitAllowingStateLoss();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGiftEvent(GiftEvent event) {
		if (event.type == 1) {
			
			if (this.tableUserListFragment != null) {
				this.tableUserListFragment.dismiss();
			}
			
			List<RoomUserStatus> micUserList = new LinkedList<RoomUserStatus>();
			
			// The static flag plus a one-entry list make the dialog offer only event.user as the
			// recipient, initially unselected.
			SendGiftBottomDialog.clear_target_user = true;
			mSendGiftBottomDialog.setToUser2(event.user);
			
			RoomUserStatus status = new RoomUserStatus();
			status.isSelected = false;
			status.setUser(event.user);
			
			micUserList.add(status);
			mSendGiftBottomDialog.setRoomUpMicUserList(micUserList);
			mSendGiftBottomDialog.setInitSendGiftId(event.gid);
			
			// The challenge type is used only when canShowGiftChallenge allows it; otherwise the
			// dialog opens as a normal gift panel.
			SendGiftBottomDialog.SendGiftType type = this.canShowGiftChallenge()
					? SendGiftBottomDialog.SendGiftType.GIFT_CHALLENGE : SendGiftBottomDialog.SendGiftType.NORMAL;
			mSendGiftBottomDialog.setSendGiftType(type);
			mSendGiftBottomDialog.show();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMicEvent(MicEvent event) {
		if (event.type == 19) {
			this.sendSocketMessage(event.message);
		} else if (event.type == 3) {
			MicMessage message = new MicMessage(MicMessage.MicType.CancelMic, this.getRoom());
			// mid and uid override the CancelMic defaults only when non-empty.
			if (!TextUtils.isEmpty(event.mid)) {
				message.mMicId = event.mid;
			}
			if (!TextUtils.isEmpty(event.uid)) {
				message.mUid = event.uid;
			}
			
			message.mAction = event.action;
			
			this.sendSocketMessage(message);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGuessEvent(GuessEvent event) {
		if (event.type == 2) {
			if (this.guessController != null) {
				this.guessController.updateOpenStatus();
			}
		} else if (event.type == 3) {
			SimpleWebView.launch(this.getActivity(), new SimpleWebView.SimpleWebViewParams().title(getResources().getString(R.string.award_list))
					.url(event.dataGuess.resulturl).showTitle(true));
		} else if (event.type == 4) {
			GuessBetFragment fragment = GuessBetFragment.newInstance(event.dataGuess, event.option);
			KShareUtil.pushLeftNested(getChildFragmentManager(), fragment, R.id.container);
		} else if (event.type == 5) {
			if (this.guessController != null) {
				this.guessController.addEscaped();
			}
		} else if (event.type == 8) {
			// GuessEvent(9) is posted only when the primary slot holds a user; otherwise the user
			// is asked to go on mic first.
			LiveObject obj = this.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
			if (obj != null && obj.getUser() != null) {
				// 已上麦
				EventBus.getDefault().post(new GuessEvent(9));
			} else {
				Toaster.showShortToast(R.string.please_up_mic);
				return;
			}
		} else if (event.type == 10) {
			// The input is reopened only if the guess controller allows it and the input fragment
			// exists.
			if (this.guessController != null && this.guessController.canRecoverySoftInput()) {
				if (this.inputFragment != null) {
					this.showOrHideMessage(true);
					this.inputFragment.show();
				}
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTiBaoEvent(TiBaoEvent event) {
		// Each event type maps to one action. Requests sent here use TiBao types 0, 1 and 2; type
		// 3 is sent from tiBaoFinish.
		if (event.type == 0) {
			TiBao tibao = new TiBao();
			tibao.type = 1;
			tibao.rid = getRoom().rid;
			tibao.mode = event.mode;
			tibao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj request) {
					Toaster.showShortToast(R.string.start_next_round);
				}
			});
			tibao.doAPI();
		} else if (event.type == 1) {
			
			// Types 1 and 2 send the same gift, differing only in the factor string, "ti" or
			// "bao".
			this.sendGiftToHostMic(LiveGameUtil.isTaxOutOfLimit(getRoom()), "ti");
		} else if (event.type == 2) {
			this.sendGiftToHostMic(LiveGameUtil.isTaxOutOfLimit(getRoom()), "bao");
		} else if (event.type == 3) {
			// Only the current host micer can pick a result; type 3 passes true (ti) and type 4
			// passes false (bao).
			if (this.isHostMic(Session.getCurrentAccount().uid)) {
				this.showPopItemClickForUser(event.user, true, event.score);
			}
		} else if (event.type == 4) {
			if (this.isHostMic(Session.getCurrentAccount().uid)) {
				this.showPopItemClickForUser(event.user, false, event.score);
			}
		} else if (event.type == 5) {
			this.showTiActions(event.action, event.targetUser.mUid,
					event.remainTime);
		} else if (event.type == 6) {
			// The container is made visible before the animation fragment is pushed into it; type
			// 12 hides it again.
			this.findViewById(R.id.tiBaoLayout).setVisibility(View.VISIBLE);
			TiBaoAnimFragment fragment = TiBaoAnimFragment.newInstance(
					1, event.targetUser);
			KShareUtil.pushNested(getChildFragmentManager(), fragment,
					R.id.tiBaoLayout);
		} else if (event.type == 7) {
			// 还原提包按钮状态、清除礼物面板
			if (isHostMic()) {
				tiBaoDispose();
				
				if(mController!=null)
					mController.showHostMicNextRoundUI();
			}
			
		} else if (event.type == 8) {

			TiBao tibao = new TiBao();
			tibao.type = 0;
			tibao.rid = getRoom().rid;
			tibao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj request) {

				}
			});
			tibao.doAPI();
		} else if (event.type == 10) {
			
			// Only Normal rooms support this, and the HC check comes before any state is cleared.
			if(getRoom().getRoomClass() == Room.RoomClass.Normal){
				if(RoomHCInfo.get().isHC()){
					Toaster.showShortToast(R.string.error_for_hc);
					return;
				}
				
				tiBaoDispose();
				
				TiBao tibao = new TiBao();
				tibao.type = 0;
				tibao.rid = getRoom().rid;
				tibao.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj request) {

					}
				});
				tibao.doAPI();
			}
			else{
				Toaster.showShortToast(R.string.not_support_ti_bao);
			}
				
		} else if (event.type == 11) {
			
			if(getRoom().getRoomClass() == Room.RoomClass.Normal){
				// 已经赠送过礼物，清除主播提包按钮
				tiBaoDispose();
				TiBao tibao = new TiBao();
				tibao.type = 2;
				tibao.rid = getRoom().rid;
				tibao.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj request) {

					}
				});
				tibao.doAPI();
			}
			else{
				Toaster.showShortToast(R.string.not_support_ti_bao);
			}
		} else if (event.type == 12) {
			this.findViewById(R.id.tiBaoLayout).setVisibility(View.GONE);
		} else if (event.type == 13) {
			// Tax values are applied only when the update is for the current account.
			if (event.userTax != null && Session.getCurrentAccount().uid.equals(event.userTax.uid)) {
				LiveGameUtil.updateTax(this.getRoom(), event.userTax.tax);
				LiveGameUtil.updateTaxLimit(this.getRoom(), event.taxLimit);
			}
			
			// An open gift dialog is refreshed. The tax limit applies only when its target is the
			// host micer; any other target falls back to NORMAL.
			if (this.mSendGiftBottomDialog != null && this.mSendGiftBottomDialog.isShowing()) {
				User toUser = this.mSendGiftBottomDialog.getToUser();
				if (RoomUtils.isHostMic(this.getRoom(), toUser.mUid)) {
					this.mSendGiftBottomDialog.setTaxOutOfLimit(LiveGameUtil.isTaxOutOfLimit(this.getRoom()));
				} else {
					this.mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
				}
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onZuoJia(RoomEffectOnOffEvent event) {
		// Only the zuojia effect is stored; other effect types are ignored here.
		if (event.getType() == RoomEffectOnOffEvent.Type.zuojia) {
			LiveRoomShareObject.getInstance().anim_zuojia = event.isOpen();
		}

	}


	/**
	 * A winner is reported only while a mic user exists. target is that mic user, winner is the
	 * passed user, and the score is sent as text, e.g. 85 becomes "85".
	 */
	private void tiBaoFinish(final User user, boolean isTi, int score) {
		User bbs = LiveRoomShareObject.getInstance().getMicUser();
		if (bbs != null) {
			TiBao tibao = new TiBao();
			tibao.rid = getRoom().rid;
			tibao.type = 3;
			tibao.winner = user.mUid;
			tibao.target = bbs.mUid;
			if(isTi)
				tibao.factor = "ti";
			else
				tibao.factor = "bao";
			tibao.winnerscore = String.valueOf(score);
			tibao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj request) {

				}
			});
			tibao.doAPI();
		} else {
			Toaster.showShortToast(R.string.room_no_user_onmic);
		}
	}
	
	public void closeInputFragment() {
		if (this.inputFragment != null) {
			this.inputFragment.closeInput();
		}
	}
	
	/**
	 * Teardown runs before RoomChangeEvent is posted, so listeners reacting to the change find
	 * media, message adapters, dialogs, gifts and the controller already cleared. inputInit is
	 * reset so the input is set up again for the new room.
	 */
	public void changeRoom(String rid) {
		this.changeRoomRid = rid;
		this.inputInit = false;
		
		closeMediaPlayer(-2);
		this.destoryMessageAdapters();
		LiveDialogUtil.dismissUserDialog();
		this.mController.removePkEvent();
		if (this.mSendGiftBottomDialog != null) {
			this.mSendGiftBottomDialog.destroy();
		}
		
		this.mGiftView.cleanGifts();
		this.mGiftView.cleanAimaGifts();
		
		this.mController.clean();
		
		if (this.wishManager != null) {
			this.wishManager.destory();
		}
		
		// The posted Room carries only the rid; no other field of it is set here.
		Room room = new Room();
		room.rid = this.changeRoomRid;
		
		EventBus.getDefault().post(new RoomChangeEvent(room));
	}
	
	/**
	 * Returns the stored root mView rather than the view the base fragment tracks.
	 */
	@Override
	public View getView() {
		return this.mView;
	}


    /**
     * Handles one gift-challenge socket message. The chat line is added before any state check, so
     * even announce-only or malformed messages still show their text in the chat list.
     */
    private void handleGiftChallengeMessage(LiveGameMessage m) {
        GiftChallengeSocketData data = m.dataGiftChallenge;
        String chatText = resolveGiftChallengeChatText(m, data);
        if (!TextUtils.isEmpty(chatText)) {
            // resolveGiftChallengeChatText returns m.text whenever it is set, so this only fills
            // the message from data.text.
            if (TextUtils.isEmpty(m.text)) {
                m.text = chatText;
            }
            addMessageToAdapter(0, m, true);
        }
        // With no socket data or an announce-only message, the local challenge state is left
        // untouched; only the room's game list is refreshed and the gift dialog rebuilt.
        if (data == null || data.isAnnounceOnly()) {
            LiveRoomShareObject.getInstance().updateRoomGames();
            reInitSendGiftBottomDialog();
            return;
        }

        LiveGame gameItem = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.GiftChallenge);
        if (gameItem == null) {
            gameItem = new LiveGame();
            gameItem.gameType = LiveGameMessage.GameType.GiftChallenge;
            gameItem.dataGiftChallenge = new LiveGame.DataGiftChallenge();
            LiveGameUtil.replace(getRoom().liveGames, gameItem);
        }
        if (gameItem.dataGiftChallenge == null) {
            gameItem.dataGiftChallenge = new LiveGame.DataGiftChallenge();
        }
        // This must be captured before the next line overwrites the challenge; the merge copies
        // advanced-level progress from it into the new state, and reading it after the assignment
        // would merge the new state with itself.
        LiveGame.DataGiftChallenge.Challenge previousChallenge = gameItem.dataGiftChallenge.challenge;
        gameItem.dataGiftChallenge.challenge = data.state;
        LiveGame.DataGiftChallenge.mergeChallengePreserveAdvancedLevels(
                gameItem.dataGiftChallenge.challenge, previousChallenge);
        // A message without challengeMode keeps the last known mode, so canShowGiftChallenge keeps
        // using the previous enabled flag.
        if (data.challengeMode != null) {
            gameItem.dataGiftChallenge.challenge_mode = data.challengeMode;
        }

        // An ended session removes the challenge view and posts no GiftChallengeEvent, even though
        // the stored state was already updated above.
        if (data.isSessionEnded()) {
            if (mController != null) {
                mController.removeGiftChallengeEvent();
            }
            reInitSendGiftBottomDialog();
            return;
        }
        User owner = null;
        if (mLiveObjectController != null) {
            owner = mLiveObjectController
                    .getUser(LiveObjectController.LiveObjectIndex.Primary);
        }
        if (mController != null) {
            // A round start rebuilds the view from the merged stored state; every other message
            // only patches the existing view with the raw socket data.
            if (data.isRoundStarted()) {
                mController.setGiftChallengeEvent(gameItem.dataGiftChallenge, owner);
            } else {
                mController.updateGiftChallenge(data, owner);
            }
        }

        // Only the first matching kind is posted, so a message that is both a revive and a round
        // result is reported as a revive. Keep this order if adding kinds.
        if (data.isRevive()) {
            EventBus.getDefault().post(GiftChallengeEvent.revive(data));
        } else if (data.isRoundResult()) {
            EventBus.getDefault().post(GiftChallengeEvent.roundResult(data));
        } else if (data.isRoundStarted()) {
            EventBus.getDefault().post(GiftChallengeEvent.roundStarted(data));
        } else if (data.isProgress()) {
            EventBus.getDefault().post(GiftChallengeEvent.progress(data));
        } else if (data.isAdvancedEntered()) {
            EventBus.getDefault().post(GiftChallengeEvent.advancedEntered(data));
        } else if (data.isAdvancedLevelReached()) {
            EventBus.getDefault().post(GiftChallengeEvent.advancedLevelReached(data));
        }
    }

    private void dismissBoxFragment() {
        if (boxFragment != null) {
            KShareUtil.pop(boxFragment, getChildFragmentManager());
            boxFragment = null;
        }
    }


    /**
     * Ids of zero or below return null without a lookup. Sources are tried in order (mic seats,
     * then room role fields and the viewer, then the top gift list), and the first hit wins. A
     * null result makes the caller fetch the avatar by uid instead.
     */
    public User findUserByUidInt(int uid) {
        if (uid <= 0) {
            return null;
        }
        String uidKey = String.valueOf(uid);
        User user = findGiftChallengeUserOnMic(uidKey);
        if (user != null) {
            Log.d("GiftChallengeView", "[avatar][findUserByUidInt] hit=liveObject uid=" + uid);
            return user;
        }
        user = findGiftChallengeUserInRoom(uidKey);
        if (user != null) {
            Log.d("GiftChallengeView", "[avatar][findUserByUidInt] hit=room uid=" + uid);
            return user;
        }
        user = findGiftChallengeUserInTopGiftList(uidKey);
        if (user != null) {
            Log.d("GiftChallengeView", "[avatar][findUserByUidInt] hit=topGift uid=" + uid);
            return user;
        }
        Log.d("GiftChallengeView", "[avatar][findUserByUidInt] miss uid=" + uid
                + " (GiftChallengeView 将用 User.getFace(uid) 拉头像)");
        return null;
    }

    private User findGiftChallengeUserOnMic(String uidKey) {
        if (mLiveObjectController == null || TextUtils.isEmpty(uidKey)) {
            return null;
        }
        LiveObjectController.LiveObjectIndex index =
                mLiveObjectController.findUserIndex(uidKey);
        if (index == null) {
            return null;
        }
        return mLiveObjectController.getUser(index);
    }

    private User findGiftChallengeUserInRoom(String uidKey) {
        if (TextUtils.isEmpty(uidKey)) {
            return null;
        }
        Room room = getRoom();
        if (room == null) {
            return null;
        }
        // Role fields are checked in this fixed order, so a uid held by several roles returns the
        // first one. Null roles are skipped.
        User[] rounds = new User[]{
                room.owner,
                room.cpowner,
                room.hostMicer,
                room.guestMicer,
                room.ownerMicer,
                room.micUser
        };
        for (User user : rounds) {
            if (user != null && uidKey.equals(user.mUid)) {
                return user;
            }
        }
        if (mController != null) {
            User viewer = mController.getUser();
            if (viewer != null && uidKey.equals(viewer.mUid)) {
                return viewer;
            }
        }
        return null;
    }

    private User findGiftChallengeUserInTopGiftList(String uidKey) {
        if (TextUtils.isEmpty(uidKey)
                || mController == null
                || mController.mTopUserListController == null) {
            return null;
        }
        return mController.mTopUserListController.findUserByUid(uidKey);
    }

    /**
     * Prefers the message's own text over the socket data's text.
     */
    private static String resolveGiftChallengeChatText(LiveGameMessage m, GiftChallengeSocketData data) {
        if (!TextUtils.isEmpty(m.text)) {
            return m.text;
        }
        return data != null ? data.text : null;
    }


    protected void showGiftChallengeIfNeed() {
        if (mController == null) {
            return;
        }
        if (!canShowGiftChallenge()) {
            return;
        }

        LiveGame info = LiveGameUtil.find(getRoom().liveGames,
                LiveGameMessage.GameType.GiftChallenge);
        if (info == null || info.dataGiftChallenge == null) {
            return;
        }
        User owner = null;
        if (mLiveObjectController != null) {
            owner = mLiveObjectController.getUser(LiveObjectController.LiveObjectIndex.Primary);
        }
        mController.setGiftChallengeEvent(info.dataGiftChallenge, owner);
    }

    protected void removeGiftChallenge() {
        if (mController != null) {
            mController.removeGiftChallengeEvent();
        }
    }

    protected boolean hasGiftChallengeUi() {
        return mController != null && mController.getGiftChallengeView() != null;
    }

    /**
     * Shown only when the room has challenge data, the mode exists and is enabled, and the state
     * is RUNNING, READY, INIT or REVIVING. Any other state hides it.
     */
    protected boolean canShowGiftChallenge() {
        Room room = getRoom();
        if (room == null) {
            return false;
        }
        LiveGame info = LiveGameUtil.find(getRoom().liveGames,
                LiveGameMessage.GameType.GiftChallenge);
        if (info == null || info.dataGiftChallenge == null) {
            return false;
        }

        LiveGame.DataGiftChallenge.ChallengeMode challengeMode = info.dataGiftChallenge.challenge_mode;
        if (challengeMode == null || !challengeMode.enabled) {
            return false;
        }
        LiveGame.DataGiftChallenge.Challenge data = info.dataGiftChallenge.challenge;
        if (data == null) {
            return false;
        }
        if (data.state == LiveGame.DataGiftChallenge.State.RUNNING
                || data.state == LiveGame.DataGiftChallenge.State.READY
                || data.state == LiveGame.DataGiftChallenge.State.INIT
                || data.state == LiveGame.DataGiftChallenge.State.REVIVING) {
            return true;
        }

        return false;
    }
    protected void showGuessGameIfNeed() {
        if (guessController != null) {
            LiveObject object = findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            guessController.showGuessGameIfNeed(object);
        }
    }
    private void notifyGuessGame() {
        if (guessController != null) {
            LiveObject object = findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            // The guess game is notified only when the room has a non-empty rid.
            if (getRoom() != null && !TextUtils.isEmpty(getRoom().rid)) {
                guessController.notifyGuessGame(object, getRoom().rid);
            }
        }
    }

    protected void showBoxGameIfNeed(LiveGame.DataBox data) {
        if (data == null||data==null|| TextUtils.isEmpty(data.anchor)) {
            ULog.out("canShowBox.false");
            return;
        }
        // In this room kind, the box game shows only outside normal rooms and only while the
        // primary seat is held by the room owner.
        if (LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
            if (isNormalRoom()) {
                return;
            }
            LiveObject object = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
            if (object == null || !TextUtils.equals(object.getUser().mUid, getRoom().owner.mUid)) {
                return;
            }
        }
        showBoxGameUi(data);
    }

    /**
     * dataBox is set before the container check, so openCurrentBoxGame and closeBoxGame still see
     * the game when no float container exists. Any open BoxFragment is popped first so it does not
     * keep older box data.
     */
    private void showBoxGameUi(LiveGame.DataBox data) {
        dataBox = data;
        dismissBoxFragment();
        if (floatGameViewContainer == null) {
            return;
        }
        bindBoxGameUi(data);
    }

    private void bindBoxGameUi(LiveGame.DataBox data) {
        initBoxGameData(data);
        floatGameViewContainer.show();
        floatGameViewContainer.add(LiveGameMessage.GameType.BOX);
        BoxView bindBoxView = floatGameViewContainer.getBoxView();
        if (bindBoxView != null) {
            bindBoxView.updateProgress(data);
            // The click reads the dataBox field at click time, so it always opens the most recent
            // box data, not this call's argument.
            bindBoxView.setOnClickListener(v -> openCurrentBoxGame());
        }
        syncSendGiftBottomDialog(data);
    }

    /**
     * Mutates the passed data by stamping the current rid, and stores the entry gift keyed by game
     * id and anchor.
     */
    private void initBoxGameData(LiveGame.DataBox data) {
        data.rid = getRoom().rid;
        GiftSp giftSp = ISp.BaseSp.getSp(getActivity(), GiftSp.class);
        giftSp.saveBoxEntryGift(data.gameid, data.entrygift, data.anchor);
    }

    private void openCurrentBoxGame() {
        if (dataBox == null) {
            return;
        }
        boxFragment = BoxFragment.getInstance(dataBox);
        ULog.out("setLiveGameBoxEvent.this.dataBox=" + dataBox);
        KShareUtil.pushBottomNested(getChildFragmentManager(), boxFragment, cn.symetix.gallavia.R.id.container);
    }

    private void syncSendGiftBottomDialog(LiveGame.DataBox data) {
        if (mSendGiftBottomDialog == null) {
            return;
        }
        // Null clears both the box game id and the entry gift on the send-gift dialog.
        if (data == null) {
            mSendGiftBottomDialog.setBoxGameId(null);
            mSendGiftBottomDialog.setBoxGameGiftId(null, null,null);
            return;
        }
        mSendGiftBottomDialog.setBoxGameId(data.gameid);
        mSendGiftBottomDialog.setBoxGameGiftId(data.entrygift,data.entrygiftcicon,data.gifttype);
    }

    /**
     * dataBox is cleared even when there is no float container to update.
     */
    private void closeBoxGameUi() {
        dataBox = null;
        dismissBoxFragment();
        if (floatGameViewContainer == null) {
            return;
        }
        clearBoxGameUi();
    }

    private void clearBoxGameUi() {
        floatGameViewContainer.delete(LiveGameMessage.GameType.BOX);
        syncSendGiftBottomDialog(null);
    }

    /**
     * The current box data is written back into the room's BOX entry before closeBoxGameUi clears
     * dataBox. Reversing the order would leave nothing to write back, and getOpenedBoxDataFromRoom
     * would return stale data.
     */
    private void closeBoxGame() {
        if (dataBox != null) {
            LiveGame item = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BOX);
            if (item != null) {
                item.dataBox=dataBox;
            }
            closeBoxGameUi();
        }
    }

    private LiveGame.DataBox getOpenedBoxDataFromRoom() {
        LiveGame item = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BOX);
        if (item == null) {
            return null;
        }
        return item.dataBox;
    }

    /**
     * Non-admin users only get a toast. Admins open the settings page when both activity and room
     * are present.
     */
    private void openBoxSettingPageIfOwner() {
        if (!RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid)) {
            Toaster.showShortToast(getString(cn.symetix.gallavia.R.string.box_game_owner_only_open));
            return;
        }
        if (getActivity() != null && getRoom() != null) {
            BoxSettingActivity.launch(getActivity(), getRoom().rid);
        }
    }


    /**
     * Removes the private chat dialog if present and not already being removed.
     * commitAllowingStateLoss lets this run after the state is saved. CloseMessageEvent is posted
     * even when nothing was removed, and exceptions are logged and swallowed.
     */
    public void hideChatMsgDialog() {
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            boolean hasChanges = false;
            Fragment fragment = fragmentManager.findFragmentByTag(ChatPrivateDialog.TAG);
            if (fragment != null && !fragment.isRemoving()) {
                ft.remove(fragment);
                hasChanges = true;
            }
            if(hasChanges) {
                ft.commitAllowingStateLoss();
            }
            EventBus.getDefault().post(new CloseMessageEvent());
        }catch (Exception e){
            ULog.e("lz99",e);
        }

    }

    /**
     * True only when both the game status (INIT or RUNNING) and the round state (BEGIN or RUNNING)
     * are active.
     */
    protected boolean canShowBM() {
        if (getRoom() == null) {
            return false;
        }
        LiveGame info = LiveGameUtil.find(getRoom().liveGames,
                LiveGameMessage.GameType.BM);
        if (info != null && info.dataBm != null) {
            boolean isGameRunning = info.dataBm.status == LiveGame.Data.STATUS.INIT || info.dataBm.status == LiveGame.Data.STATUS.RUNNING;
            boolean isRoundRunning = info.dataBm.round_state == LiveGame.DataBM.RoundState.BEGIN || info.dataBm.round_state == LiveGame.DataBM.RoundState.RUNNING;
            ULog.out("canShowBM.isGameRunning="+isGameRunning+",isRoundRunning="+isRoundRunning);
            if (isGameRunning && isRoundRunning) {
                return true;
            }
        }

        ULog.out("canShowBM.false");
        return false;
    }

    /**
     * The send-gift dialog is switched back to NORMAL even when it is not showing, so its next use
     * does not send save-mic gifts.
     */
    protected void removeBM() {
        mController.removeSaveMicEvent();
        if (selectFragment != null) {
            KShareUtil.pop(selectFragment, getChildFragmentManager());
        }
        if (mSendGiftBottomDialog != null) {
            mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
            if (mSendGiftBottomDialog.isShowing()) {
                mSendGiftBottomDialog.dismiss();
            }
        }
    }

    /**
     * The save-mic event is set whenever the game is showable. The start dialog appears only when
     * showStart is true and uses the duration text stored by SaveMicEvent type 2.
     */
    protected void showBMIfNeed(boolean showStart) {
        if (!canShowBM()) {
            return;
        }
        LiveGame info = LiveGameUtil.find(getRoom().liveGames,
                LiveGameMessage.GameType.BM);
        LiveGame.DataBM dataBM=info.dataBm;
        if (dataBM != null) {
            setSaveMicEvent(dataBM);
            if (!showStart) {
                return;
            }
            SaveMicStateDialog.INFO info1 = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.START);
            info1.micUser = mLiveObjectController.getUser(LiveObjectController.LiveObjectIndex.Primary);
            info1.duration = dataBM.duration_text;
            SaveMicStateDialog dialog = new SaveMicStateDialog(getContext(), info1);
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftChallengeEvent(GiftChallengeEvent event) {
        switch (event.type) {
            // Opens the challenge settings with the room's current challenge data, or null when
            // none exists.
            case 0:
                LiveGame info = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.GiftChallenge);
                GiftChallengeSettingData data = GiftChallengeSettingData.fromLiveGame(
                        getRoom().rid,
                        info != null ? info.dataGiftChallenge : null);
                GiftChallengeEntryHelper.launchSetting(getActivity(), getRoom(),
                        getRoom().rid, data);
                break;
            // Sends the stop request and removes the view locally, without waiting for a server
            // message.
            case 1:
                GiftChallengeData cdata = new GiftChallengeData();
                cdata.rid = getRoom().rid;
                cdata.stop();
                removeGiftChallenge();
                break;
            // Applies an init snapshot only if the room already has a GiftChallenge entry;
            // otherwise the snapshot is dropped. A missing challenge object takes the snapshot as
            // is, and an existing one is merged with it.
            case 3:
                LiveGame gcInit = LiveGameUtil.find(getRoom().liveGames,
                        LiveGameMessage.GameType.GiftChallenge);
                if (gcInit != null && event.gcSnapshot != null) {
                    if (gcInit.dataGiftChallenge == null) {
                        gcInit.dataGiftChallenge = event.gcSnapshot;
                    } else {
                        GiftChallengeSettingData.applyGcinitSnapshot(
                                gcInit.dataGiftChallenge, event.gcSnapshot);
                    }
                    // The view is refreshed only when the merged state passes
                    // canShowGiftChallenge.
                    if (mController != null && canShowGiftChallenge()) {
                        User owner = null;
                        if (mLiveObjectController != null) {
                            owner = mLiveObjectController.getUser(
                                    LiveObjectController.LiveObjectIndex.Primary);
                        }
                        mController.setGiftChallengeEvent(gcInit.dataGiftChallenge, owner);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveMicEvent(SaveMicEvent event) {
        switch (event.type) {
            case 0:
                LiveGame info = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BM);
                if (info != null && info.dataBm != null) {
                    SaveMicSettingActivity.launch(getActivity(), getRoom().rid, info.dataBm);
                }
                break;
            case 1:
                SaveMicData data = new SaveMicData();
                data.rid = getRoom().rid;
                data.stop();
                break;
            // Stores the duration text on the room's BM data so a later start dialog shows it. It
            // is ignored when the room has no BM data.
            case 2:
                LiveGame info2 = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BM);
                if (info2 != null && info2.dataBm != null) {
                    info2.dataBm.duration_text=event.duration_text;
                }

                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatEvent event) {
        if (event.type == 1) {
            backToCurrentActivity();
            if (event.backList) {
                // The delay lets the return to this activity settle first. The private chat list
                // opens only if the room join has succeeded by then.
                this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (FullShowLiveRoomFragment.this.joinSuccess) {
                            FullShowLiveRoomFragment.this.chatPrivate(2);
                        }
                    }
                }, 100);
            }
        } else if (event.type == 3) {
            // The chat opens only when the current user is the owner micer or the phone check
            // returns false. Otherwise the event has no effect. The fragment is closed before the
            // chat activity is launched.
            if (isOwnerMicer(Session.getCurrentAccount().uid) || !AuthCheck.checkPhoneValidate(getActivity(), getLiveConfig())) {
                backToCurrentActivity();
                LiveRoomBusinessHandler.closeFragment(this);
                ChatInfo info = new ChatInfo();
                info.setId(TxImManager.getTxUid(event.account.uid));
                info.setChatName(event.account.getFullName());
                MessageActivity3.launch3(getActivity(), info);
            }
        } else if (event.type == 4) {
            if (isOwnerMicer(Session.getCurrentAccount().uid) || !AuthCheck.checkPhoneValidate(getActivity(), getLiveConfig())) {
                backToCurrentActivity();
                LiveRoomBusinessHandler.closeFragment(this);
                ChatInfo info2 = new ChatInfo();
                info2.setId(TxImManager.getTxUid(event.user.mUid));
                info2.setChatName(event.user.getFullName());
                MessageActivity3.launch3(getActivity(), info2);
            }
        }
    }

    private void showPrivateMsgCnt(long unReadCnt) {
        try {
            // Room system messages count toward the badge. Totals of 100 or more show "99+".
            unReadCnt += TxImManager.getInstance().getRoomSysMsgNum();
            if (unReadCnt > 0) {
                this.messageRedDot.setVisibility(View.VISIBLE);
                this.messageRedDot.setText(unReadCnt >= 100 ? "99+" : String.valueOf(unReadCnt));
                return;
            }
            this.messageRedDot.setText("");
            this.messageRedDot.setVisibility(View.GONE);
        } catch (Exception e) {
            // On failure the text is cleared but the visibility is left as it was.
            this.messageRedDot.setText("");
            ULog.d(TAG, "", e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceiveEvent(MessageEvent event) {
        // Only the uid is filled in, so listeners of UserInfoEvent get a user with no other fields
        // set.
        if (event.type == 4) {
            User praiseMsg = new User();
            praiseMsg.mUid = event.uid;
            EventBus.getDefault().post(new UserInfoEvent(praiseMsg));
        }
    }

    /**
     * 设置打赏游戏
     */
    protected void setLiveGameEvent(LiveGame game,boolean isNewGame){
        // The game is stored even when there is no controller yet, so the gift checks still see
        // it. A null game removes the UI. The first game initialises it and later ones update it.
        mCurrentLiveGame = game;
        if (mController==null){
            return;
        }
        if (null == game){
            mController.removeLiveGameEvent(isNewGame);
        } else {
            if (!mController.isLiveGameInit()){
                mController.setLiveGameEvent(game,isNewGame);
            } else {
                mController.updateLiveGameEvent(game,isNewGame);
            }
        }
    }

    protected boolean isHostMic() {
        Room room = getRoom();
        return room != null && room.hostMicer != null && room.hostMicer.mUid.equals(Session.getCurrentAccount().uid);
    }

    private void showPopItemClickForUser(final User user, final boolean ti, final int score) {
        ArrayList<DialogManager.ItemInfo> list = new ArrayList<DialogManager.ItemInfo>() {
            {
                add(new DialogManager.ItemInfo(0, getResources().getString(R.string.bidding_success), 0));
                // The user info entry appears only for a user with a non-empty uid other than the
                // current account.
                if (!(user == null || TextUtils.isEmpty(user.mUid) || user.mUid.equals(Session.getCurrentAccount().uid))) {
                    add(new DialogManager.ItemInfo(1, getResources().getString(R.string.look_user_info), 0));
                }
                add(null);
                add(new DialogManager.ItemInfo(2, getResources().getString(R.string.cancel), 0));
            }
        };
        DialogManager.showSelectGroupDialog(getActivity(), list, 1, new DialogManager.OnClickListener() {
            public void onItemClick(int position, String name, DialogManager.ItemInfo tag) {
                if (position == 0) {
                    FullShowLiveRoomFragment.this.tiBaoFinish(user, ti, score);
                } else if (position == 1) {
                    LiveDialogUtil.showUserDialog(getActivity(), user, getRoom());
                }
            }

            public void onCancel() {
            }
        });
    }

    private void showTiActions(final LinkedHashMap<String, String> map, final String mid, final int time) {
        ArrayList<DialogManager.ItemInfo> list = new ArrayList<DialogManager.ItemInfo>() {
            {
                int index = 0;
                for (String key : map.keySet()) {
                    add(new DialogManager.ItemInfo(index, (String) map.get(key), 0));
                    index++;
                }
                add(null);
                add(new DialogManager.ItemInfo(map.size(), getResources().getString(R.string.cancel), 0));
            }
        };
        final DialogManager.DialogInfo dialogInfo = DialogManager.showSelectGroupDialog(getActivity(), list, 1, new DialogManager.OnClickListener() {
            public void onItemClick(int position, String name, DialogManager.ItemInfo tag) {
                // Positions below map.size() are the actions, and the last one is cancel. The
                // chosen action is found by its label, so every key sharing that label sends its
                // own kick. Each key must parse as a long.
                if (position < map.size()) {
                    for (String mtype : map.keySet()) {
                        if (name.equals(map.get(mtype))) {
                            new UserRelationship().kickUser(mid, FullShowLiveRoomFragment.this.getRoom().rid, Long.valueOf(mtype).longValue(), "tibao");
                        }
                    }
                    FullShowLiveRoomFragment.this.findViewById(R.id.tiBaoLayout).setVisibility(View.GONE);
                }
            }

            public void onCancel() {
            }
        }, false);
        actionsDispose();
        // The ticks are 0, 1, 2 and so on, one per second from the start. When the tick equals
        // time, the dialog closes. For example time 10 closes it about ten seconds after opening,
        // and time 0 closes it at once. Earlier timers are disposed first, so only one countdown
        // runs at a time.
        this.actionsRemainDisposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            public void accept(Long aLong) throws Exception {
                if (((int) (time - aLong.longValue())) == 0) {
                    if (!(dialogInfo == null || dialogInfo.dialog == null || !dialogInfo.dialog.isShowing())) {
                        dialogInfo.dialog.dismiss();
                    }
                    FullShowLiveRoomFragment.this.actionsDispose();
                }
            }
        });
    }

    private void startTiBaoTimer(final int time) {
        tiBaoDispose();
        // Same countdown as showTiActions. When it ends, only the host micer gets the next-round
        // UI.
        this.tiBaoDisposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            public void accept(Long aLong) throws Exception {
                if (((int) (time - aLong.longValue())) == 0) {
                    FullShowLiveRoomFragment.this.tiBaoDispose();
                    if (FullShowLiveRoomFragment.this.isHostMic() && FullShowLiveRoomFragment.this.mController != null) {
                        FullShowLiveRoomFragment.this.mController.showHostMicNextRoundUI();
                    }
                }
            }
        });
    }

    private void tiBaoDispose() {
        // The field is cleared only when it was still live, so a repeat call does nothing.
        if (this.tiBaoDisposable != null && !this.tiBaoDisposable.isDisposed()) {
            this.tiBaoDisposable.dispose();
            this.tiBaoDisposable = null;
        }
    }

    private void actionsDispose() {
        if (this.actionsRemainDisposable != null && !this.actionsRemainDisposable.isDisposed()) {
            this.actionsRemainDisposable.dispose();
            this.actionsRemainDisposable = null;
        }
    }

    /**
     * Ti gifts are allowed only while nobody holds the bao side. In modes DH and DD, a single ti
     * holder blocks everyone else, and even that holder must wait while bao is taken. With no game
     * this returns false. When the ti list is null and bao is taken, it refuses without a toast.
     */
    public boolean canSendTiGift(){
        if (mCurrentLiveGame == null){//返回true不限制
            return false;
        }
        if (mCurrentLiveGame.dataTb.ti.users == null) {
            if (mCurrentLiveGame.dataTb.bao.users == null || mCurrentLiveGame.dataTb.bao.users.size() < 1) {
                return true;
            }
            return false;
        } else if (mCurrentLiveGame.dataTb.ti.users.size() == 1 && isDanTi(mCurrentLiveGame.dataTb.mode)) {
            if (mCurrentLiveGame.dataTb.ti.users.get(0).mUid.equals(Session.getCurrentAccount().uid)) {
                if (mCurrentLiveGame.dataTb.bao.users == null || mCurrentLiveGame.dataTb.bao.users.size() < 1) {
                    return true;
                }
                Toaster.showShortToast(R.string.wait_current_user_gift_end);
                return false;
            }
            Toaster.showShortToast(R.string.wait_current_user_gift_end);
            return false;
        } else if (mCurrentLiveGame.dataTb.bao.users == null || mCurrentLiveGame.dataTb.bao.users.size() < 1) {
            return true;
        } else {
            Toaster.showShortToast(R.string.wait_current_user_gift_end);
            return false;
        }
    }

    /**
     * Mirror of canSendTiGift with the ti and bao sides swapped. The single-holder rule applies in
     * modes HD and DD.
     */
    public boolean canSendBaoGift() {
        if (mCurrentLiveGame == null) {//返回true不限制
            return false;
        }
        if (mCurrentLiveGame.dataTb.bao.users == null) {
            if (mCurrentLiveGame.dataTb.ti.users == null || mCurrentLiveGame.dataTb.ti.users.size() < 1) {
                return true;
            }
            return false;
        } else if (mCurrentLiveGame.dataTb.bao.users.size() == 1 && isDanBao(mCurrentLiveGame.dataTb.mode)) {
            if (mCurrentLiveGame.dataTb.bao.users.get(0).mUid.equals(Session.getCurrentAccount().uid)) {
                if (mCurrentLiveGame.dataTb.ti.users == null || mCurrentLiveGame.dataTb.ti.users.size() < 1) {
                    return true;
                }
                Toaster.showShortToast(R.string.wait_current_user_gift_end);
                return false;
            }
            Toaster.showShortToast(R.string.wait_current_user_gift_end);
            return false;
        } else if (mCurrentLiveGame.dataTb.ti.users == null || mCurrentLiveGame.dataTb.ti.users.size() < 1) {
            return true;
        } else {
            Toaster.showShortToast(R.string.wait_current_user_gift_end);
            return false;
        }
    }

    private boolean isDanTi(String mode) {
        return "DH".equals(mode) || "DD".equals(mode);
    }

    private boolean isDanBao(String mode) {
        return "HD".equals(mode) || "DD".equals(mode);
    }

    public int getGiftNum() {
        return mGiftNumTip;
    }

    public SendGiftBottomDialog getGiftDialog() {
        return mSendGiftBottomDialog;
    }
    public InputFragment getInputFragment() {
        return inputFragment;
    }

    public boolean isOnPauseLifeCircle() {
        return onPauseLifeCircle;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public RoomFloatGameViewContainer getFloatGameViewContainer() {
        return this.floatGameViewContainer;
    }

    @Override
    public boolean onBackPressed() {

        FullLiveRecrodController recrodController = mController==null?null:mController.getRecorderController();
        // While the face panel is open, back closes that panel instead of leaving. Back is always
        // consumed here.
        if (recrodController != null && recrodController.change_face_parent != null && recrodController.change_face_parent.getVisibility() == View.VISIBLE) {
            recrodController.onClick(recrodController.change_face_parent);
            return true;
        }
        backAffirm();
        return true;
    }

    private void getRoomActivities() {
        if (getRoom() != null) {
            RoomActivities request = new RoomActivities(getRoom().rid);
            request.setListener(new SimpleRequestListener() {
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    // Once the room has been exited, a late response is dropped rather than
                    // applied to the view.
                    if (!FullShowLiveRoomFragment.this.exitClean && FullShowLiveRoomFragment.this.floatActivitiesViewContainer != null) {
                        FullShowLiveRoomFragment.this.floatActivitiesViewContainer.updateActivities(((RoomActivities) obj).items);
                    }
                }
            });
            request.getRoomActivitiesHttp();
        }
    }

    // 基于房间内轮播广告
    private void getRoomActions() {
        RoomActivities request = new RoomActivities(getRoom().rid);
        request.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj like) {
                super.onRequestFinished(like);
                if (like != null && like instanceof RoomActivities) {
                    // Both lists are replaced wholesale from the response. If either comes back
                    // empty, the rotation timer stops.
                    mRoomActions.clear();
                    RoomActivities temp = (RoomActivities) like;
                    mRoomActions.addAll(temp.items);
                    mRoomActionIntervalList.clear();
                    mRoomActionIntervalList.addAll(temp.intervalList);
                    Log.d(TAG+"RoomActions", String.format("get actions: %d, %d", mRoomActions.size(), mRoomActionIntervalList.size()));
                    if (mRoomActions.size() == 0 || mRoomActionIntervalList.size() == 0) {
                        stopShowInnerADTimer();
                        return;
                    }
                }
            }
        });
        request.getRoomActionsHttp();
    }

    private void showRoomActions() {
        // When is_zhuye is set and the room is not in zhibo mode, the rotation stops for good, not
        // just for this tick. While previewing, ticks are skipped.
        if (is_zhuye && !LiveRoomManager.get().is_zhibo_mode) {
            stopShowInnerADTimer(); //主播非直播中需要停掉轮播
            return;
        }
        if (isPreviewing()) {
            return;
        }
        if (mRoomActions.size() == 0 || mRoomActionIntervalList.size() == 0 ) {
            return;
        }
        // 这里的轮播的follow规则，只需要关注mRoomActions中元素id和mRoomActionIntervalList中元素是否一一对应就可以完成
        int pos = lastPos + 1;
        if (pos < 0 || pos >= mRoomActions.size()) {
            return;
        }
        if (pos >= mRoomActionIntervalList.size()) {
            return;
        }
        if (lastShowTime == 0) {
            lastShowTime = System.currentTimeMillis();
        }
        GuangChang.Item item = mRoomActions.get(pos);
        int interval = mRoomActionIntervalList.get(pos);
        if (item == null || interval <= 0) { lastPos = pos; return; }
        // 这里时间单位都统一为秒
        long remain = System.currentTimeMillis() - lastShowTime;
        // interval is in seconds and the elapsed time in milliseconds, so interval 30 means at
        // least 30000 ms since the previous show or skip. On the very first call lastShowTime was
        // just set to now, so even the first item waits its full interval.
        if (remain < interval*1000) { // 与第一轮时间的相隔时长，不符合，表明不应该展示当前的轮播 key
            return;
        }

        int hasShowCount = 0;
        String key = "";
        // show count 中间处理逻辑有合并，但是key的逻辑确实是与aid相关的
        if (!TextUtils.isEmpty(item.aid)
                && item.showLimitType != null
                && item.showLimitType != GuangChang.SHOW_LIMIT_TYPE.LIMIT_NO) {
            // The device-wide count is keyed by aid only; the room count adds the rid. For example
            // aid "a1" in room "r2" gives "aid_rid_a1_r2_count". Any other limit type leaves the
            // key empty and the item has no count limit.
            switch (item.showLimitType) {
                case LIMIT_DEVICE: //设备级别次数限制, LIMIT_DEVICE
                    key = String.format("aid_%s_count", item.aid);
                    break;
                case LIMIT_ROOM: //房间级别
                    key = String.format("aid_rid_%s_%s_count", item.aid, getRoom().rid);
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(key)) {
                hasShowCount = SharedPreferencesUtil.getSimpleValue(getContext(), key, 0);
                Log.d(TAG+"RoomActions", "key: " + key + "; hasShowCount: " + hasShowCount);
                // 判断展示的轮播和本地设置的数量规则对应
                if (hasShowCount >= item.showCount) {
                    lastShowTime = System.currentTimeMillis();
                    lastPos = pos;
                    return;
                }
            }
        }

        // The stored count grows only when the entry reports it was shown, so a failed show does
        // not use up the limit.
        if (UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false)) {
            if (!TextUtils.isEmpty(key)) {
                SharedPreferencesUtil.setSimpleValue(getContext(), key, hasShowCount + 1);
            }
        }

        lastShowTime = System.currentTimeMillis();
        lastPos = pos;
    }

    protected void startShowInnerADTimer() {
        // Any running timer is stopped first, so two timers never drive the same rotation. The
        // first tick comes after one second.
        stopShowInnerADTimer();
        mShowInnerADDisposable = Observable.interval(1, 1, TimeUnit
                .SECONDS).subscribeOn(
                Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Activity activity = getActivity();
                        // The timer stops itself once the activity is gone or finishing, or on any
                        // error.
                        if (activity != null && !activity.isFinishing()) {
                            showRoomActions();
                        } else {
                            stopShowInnerADTimer();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        stopShowInnerADTimer();
                    }
                });
    }

    protected void stopShowInnerADTimer() {
        if (mShowInnerADDisposable != null && !mShowInnerADDisposable.isDisposed()) {
            mShowInnerADDisposable.dispose();
            mShowInnerADDisposable = null;
        }
    }

    //主播排行榜 接口
    public void getAnchorRoomRank(){
        // getRoom() must be non-null here, and anchor_rank_vw must be set by the time the response
        // arrives.
        AnchorRankRequest reques = new AnchorRankRequest(getRoom().rid);

        SimpleRequestListener itemListener = new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj like) {
                super.onRequestFinished(like);
                anchor_rank_vw.layout(reques);
            }
        };
        reques.setListener(itemListener);
        reques.getAnchorRankData();
    }


    private void getRoomRedBag(boolean refresh) {
        // Any earlier red bag request is disposed before a new one starts, so only the latest
        // response reaches onRedBad with its own refresh flag.
        if (redBagObservable != null && !redBagObservable.isDisposed()) {
            redBagObservable.dispose();
        }
        redBagObservable = null;
        redBagObservable = API.get(getActivity(), LiveApi.class)
                .getRedBagList(getRoom().rid)
                .success(d -> onRedBad(d, refresh));
    }

    protected void onRedBad(RedBagList d, boolean refresh) {
        // A non-empty result is added to the container. The container is made visible only when no
        // preview is running, which keeps the preview screen clear. An empty or late result only
        // clears the list when refresh is true.
        if (!isFinishing() && d.getResult() != null && d.getResult().size() != 0) {
            if (redBagViewContainer != null) {
                if (!isPreviewing())
                    redBagViewContainer.setVisibility(View.VISIBLE);
                redBagViewContainer.addRedBagList(d.getResult(), refresh);
            }
        } else {
            if (refresh)
                redBagViewContainer.cleanRedBagList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processRedBagEvent(RedBagEvent event) {
        if (event != null && event.getType() == 0) {
            getRoomRedBag(true);
        }
    }

    /**
     * 获取用户信息
     */
    public void getRoomUserInfo() {
        // No request is made without an account or for an anonymous one. The adapter may be null
        // by the time the request finishes.
        if (Session.getCurrentAccount() != null && !Session.getCurrentAccount().isAnonymous()) {
            RoomUserInfo roomUserInfo = new RoomUserInfo();
            roomUserInfo.uid = Session.getCurrentAccount().uid;
            roomUserInfo.rid = getRoom().rid;
            roomUserInfo.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    if(mRoomMessageAdapter != null) {
                        mRoomMessageAdapter.setRoomUserInfo(roomUserInfo);
                    }
                }
            });
            roomUserInfo.getRoomUserInfo();
        }
    }

    /**
     * 有用户上麦时，未关注则提示关注麦上用户。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserFlowEvent(UserFlowEvent event) {
        if (isFinishing()) {
            return;
        }
        if (event.type == 2) {
            User micUser = LiveRoomShareObject.getInstance().getMicUser();
            if (event.user != null) {
                micUser = event.user;
            }
            // The follow prompt is never shown for the current user's own mic session. event.user
            // takes precedence over the shared mic user.
            if (micUser != null && getActivity() != null && !Session.getCurrentAccount().uid.equals(micUser.mUid)) {
                UserRelationship relationship = new UserRelationship();
                final User user = micUser;
                relationship.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        if(obj instanceof UserRelationship) {
                            if (!((UserRelationship)obj).isFollow) {
                                // Any exception thrown while showing the dialog is swallowed, so a
                                // failed prompt never reaches the event bus.
                                try {
                                    LiveDialogUtil.showFollowUserDialog(getActivity(), user, getRoom(), ThemeUtils.getInstance().isLightTheme(),
                                            event.item);
                                } catch(Exception e) {

                                }
                            }
                        }
                    }
                });
                // Anonymous accounts skip the relationship query and always get the follow dialog.
                // Signed-in users see it only when isFollow is false.
                if (!Session.getCurrentAccount().isAnonymous()) {
                    relationship.getRelationShipWithMe(micUser.mUid);
                }else{
                    LiveDialogUtil.showFollowUserDialog(getActivity(), micUser, getRoom(), ThemeUtils.getInstance().isLightTheme(),
                            event.item);

                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processPushActiityEvent(PushActivityEvent event) {
        // The dialog logic is created once, on the first event, and reused for every later push.
        if (roomPushActivityDialogLogic == null) {
            roomPushActivityDialogLogic = new RoomPushActivityDialogLogic(getActivity());
        }
        roomPushActivityDialogLogic.show(event.item);
    }

    /**
     * This reverses beginPreview. The status goes back to No_Preview and the live controls and
     * room number container are shown again.
     */
    private void closePreview() {
        mPreviewStatus = PreviewStatus.No_Preview;
        mPreviewController.dismiss();
        livePreViewLayout.setVisibility(View.GONE);
        if (mLiveControlLayout != null) {
            mLiveControlLayout.setVisibility(View.VISIBLE);
        }
        if (mController != null && mController.room_no_container != null) {
            mController.room_no_container.setVisibility(View.VISIBLE);
        }
        mClearScreen = false;
        doClearScreen();
    }

    private void showPreview() {
        // mPreviewStatus is read without a null check, so it must be assigned before this runs.
        if(!mPreviewStatus.isInPreview())
            return;

        ULog.d(TAG, "showPreview " + System.currentTimeMillis());
        // Pausing and then resuming restarts the preview with the current audio or video choice
        // from the preview controller.
        mLiveObjectController.pausePreview();
        mLiveObjectController.resumePreview(mPreviewController.isVideo());

        LiveObject liveObject = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
        // Every interrupt ends in downMic, including actions that show no toast. Only NET_Error
        // and Error show a message first.
        liveObject.setOnInterruptListener(new BaseSongStudio.OnInterruptListener() {
            @Override
            public void OnInterrupted(BaseSongStudio studio, AudioNode.InterruptAction action) {
                if (action == AudioNode.InterruptAction.NET_Error) {
                    Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
                }
                if (action == AudioNode.InterruptAction.Error) {
                    Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
                }

                downMic(true, action, null);
            }
        });
        liveObject.switchType(mPreviewController.isVideo());
    }


    private void beginPreview() {
        ULog.d(TAG, "beginPreview " + System.currentTimeMillis());
        if (gift_slot_anim_vw != null) {
            gift_slot_anim_vw.isShow(false);
        }
        mPreviewStatus = PreviewStatus.In_Preview;

        livePreViewLayout.setVisibility(View.VISIBLE);

        if (mLiveControlLayout != null) {
            mLiveControlLayout.setVisibility(View.GONE);
        }

        if(mController != null && mController.room_no_container != null) {
            mController.room_no_container.setVisibility(View.INVISIBLE);
        }
        // startLive undoes the preview layout, moves the status to Req_Mic and sends a ReqMic
        // message whose media is "V" for video and "audio" otherwise.
        mPreviewController.setViewClick(new FullLivePreviewController.OnViewClick() {
            @Override
            public void startLive(boolean isVideo) {
                changeGameBtStatus(new RoomGameBtEvent());
                mPreviewController.dismiss();
                mClearScreen = false;
                doClearScreen();
                if (mLiveControlLayout != null) {
                    mLiveControlLayout.setVisibility(View.VISIBLE);
                }

                if(mController != null && mController.room_no_container != null) {
                    mController.room_no_container.setVisibility(View.VISIBLE);
                }

                if (anchor_rank_vw != null) {
                    anchor_rank_vw.setVisibility(View.VISIBLE);
                }

                if (gift_slot_anim_vw != null) {
                    gift_slot_anim_vw.isShow(true);
                }
                mPreviewStatus = PreviewStatus.Req_Mic;
                MicMessage message = new MicMessage(MicMessage.MicType.ReqMic, getRoom());
                message.mMedia = isVideo ? "V" : "audio";
                sendSocketMessage(message);

                View no_mic_status = findViewById(R.id.room_no_mic_status);
                if(no_mic_status != null) {
                    no_mic_status.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLiveTypeChanged(boolean isVideo) {
                showRoomBg(!isVideo);
            }
        });

        mPreviewController.show();
        // mController is used here without a null check, unlike the other uses in this method.
        // Preview therefore expects it to be set.
        mController.setSongStudio(mLiveObjectController.getSongStudio());
        // The screen is cleared while previewing. closePreview and startLive set mClearScreen back
        // to false before calling doClearScreen again.
        mClearScreen = true;
        doClearScreen();

        if (anchor_rank_vw != null) {
            anchor_rank_vw.setVisibility(View.GONE);
        }
        room_clear_screen_btn.setVisibility(View.GONE);

        // This flag is static and shared, so it is set only after the preview views are in place.
        LiveRoomShareObject.is_previewing = true;
    }

    private void startBeginLivePreview() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // A pending timer is cancelled first, so repeated calls restart the one-second wait
        // instead of queuing two start messages.
        stopDelayPreview();
        // The one-second delay runs on the io scheduler and its result is delivered on the main
        // thread. The activity is checked again inside because it can finish during the delay. The
        // Disposable is kept so stopDelayPreview can cancel a pending start.
        delayBeginPreview = Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(l -> {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (mHandler != null) {
                // 开始直播预览
                mHandler.sendEmptyMessage(14);
            }
        });
    }

    private void stopDelayPreview() {
        if (delayBeginPreview != null && !delayBeginPreview.isDisposed()) {
            delayBeginPreview.dispose();
            delayBeginPreview = null;
        }
    }

    private void startEndLivePreview() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (mHandler != null) {
            // 结束直播预览
            mHandler.sendEmptyMessage(15);
        }
    }


    public boolean isPreviewMode() {
        // 单独给主播开通连麦直播
        boolean zhubo_vlive = LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom();
        Room room = getRoom();
        return zhubo_vlive && VideoUtils.isUserDouyin() && RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid) && room != null && room.isLongMic();
    }

    /**
     * Nothing happens without both controllers, or while a mic user is present, because the host
     * linking with itself shows no preview.
     */
    private void beginLivePreview() {
        if (mPreviewController == null || mLiveObjectController == null)
            return;

        // 主持和自己连麦不显示预览
        if (LiveRoomShareObject.getInstance().getMicUser() != null) {
            return;
        }


        if(isPreviewMode()) {
            // In preview mode this subclass previews nothing. It removes the current item from the
            // room pager adapter, if that pager is not finished, and returns.
            if(this instanceof JX2FullShowLiveRoomFragment) {
                JX2FullShowLiveRoomFragment fragment = (JX2FullShowLiveRoomFragment) this;
                if(fragment.room_frag.pvh != null && !fragment.room_frag.pvh.isFinished()) {
                    fragment.room_frag.pvh.getAdapter().removeCurrent();
                }
                return;
            }
            if (mPreviewStatus.isInPreview())
                return;

            // The preview is not started directly. A RoomPermissionEvent with type 3 and code 204
            // is posted instead, and only when no preview is already running.
            EventBus.getDefault().post(new RoomPermissionEvent().setType(3).setCode(204));
        } else {
            mPreviewStatus = PreviewStatus.No_Preview;
            mPreviewController.dismiss();
            livePreViewLayout.setVisibility(View.GONE);
            if(mLiveControlLayout != null) {
                mLiveControlLayout.setVisibility(View.VISIBLE);
            }

            // Outside preview mode the room number container is shown again, except when
            // LiveRoomManager reports isZhuYe.
            if(mController != null && mController.room_no_container != null && !LiveRoomManager.get().isZhuYe()) {
                mController.room_no_container.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();

        // The preview is restored only when onStop paused it, and only once, because the flag is
        // reset here. The preview resumes only if the primary live object is gone.
        if(mLiveObjectController != null && restore_preview && isPreviewing()) {
            restore_preview = false;
            if(mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary) == null) {
                mLiveObjectController.resumePreview(mPreviewController.isVideo());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pausing here sets restore_preview, which is what lets onStart resume the preview later.
        if(mLiveObjectController != null && isPreviewing()) {
            restore_preview = true;
            mLiveObjectController.pausePreview();
        }
    }

    public void resumeAudio() {
        if(mLiveObjectController != null) {
            mLiveObjectController.resumeAudio();
        }
        if(mController != null && mController.mPlayController != null) {
            mController.mPlayController.resumeAudio();
        }
    }

    public void pauseAudio() {
        if(mLiveObjectController != null) {
            mLiveObjectController.pauseAudio();
        }
    }

    /**
     * mPreviewStatus can still be null here, so a null status counts as not previewing.
     */
    private boolean isPreviewing() {
        return mPreviewStatus != null && mPreviewStatus.isInPreview();
    }

    /***
     * 触发具体的动作。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event) {
        // Every branch runs inside a catch for Throwable, so failures in UI event handling are
        // only logged.
        try {
            if (event.type == 10) {
                if (mController == null) {
                    return;
                }
                String id = event.data;
                if (LiveRoomShareObject.getInstance().isMicUser(id)) {
                    if (mController.lianmai_audio1 != null) {
                        mController.lianmai_audio1.updateRelation(LiveRoomShareObject.getInstance().getMicUser());
                    }
                    mController.showPlayInfo(LiveRoomShareObject.getInstance().getMicUser(), false);
                } else if (LiveRoomShareObject.getInstance().isRightMicUser(id)) {
                    if (mController.lianmai_audio2 != null) {
                        mController.lianmai_audio2.updateRelation(LiveRoomShareObject.getInstance().mMicRightUser);
                    }
                }

            } else if (event.type == 11) {
                try {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    Fragment fragment = fragmentManager
                            .findFragmentByTag(ChatMessageDialog.TAG);
                    if (fragment != null && fragment.isVisible()) {
                        KShareUtil.pop(fragment, getChildFragmentManager());
                    }
                } catch (Exception e) {}
                // While a host or guest holds the mic, a toast with that uid is shown and the song
                // search stops.
                String uid = LiveRoomShareObject.isHostOrGuestMic();
                if(uid != null) {
                    ToastUtils.show(getActivity(), uid + getActivity().getString(R.string.can_leave));
                    return;
                }

                // The song is taken from the first source that has one: event.obj when it is a
                // Song, then the last entry of upMicSongList, then mMicSong, then the record
                // controller's song. The last two apply only when mController and its record
                // controller exist.
                Song song = null;
                if (event.obj != null && (event.obj instanceof Song)) {
                    song = (Song) event.obj;
                }

                if (song == null) {
                    if (upMicSongList != null && !upMicSongList.isEmpty()) {
                        // 取上麦歌曲列表的最后一首
                        song = upMicSongList.get(upMicSongList.size() - 1);
                    }
                }

                if (song == null && mController != null && mController.mRecordController != null) {
                    song = mMicSong;
                    if (song == null)
                        song = mController.mRecordController.mSong;
                }

                // A missing, local or bzid-less song cannot be launched, so a tip is shown and the
                // mic request path runs instead.
                if (song == null || song.isLocal || TextUtils.isEmpty(song.bzid)) {
                    ToastUtils.show(getActivity(), getString(R.string.txt_tip_yinxiao3));
                    askShiChang(true);
                    checkCanGetMic(getRoom().rid);
                } else {
                    RecordFragmentActivity.launchShichang(getActivity(), song);
                }
            } else if (event.type == 114) {
                getRoomActivities();
                // An open gift dialog is dismissed before it is re-initialised, so the old
                // instance is not left showing.
                if (mSendGiftBottomDialog != null) {
                    if (mSendGiftBottomDialog.isShowing()) {
                        mSendGiftBottomDialog.dismiss();
                    }
                    reInitSendGiftBottomDialog();
                }
            } else if (event.type == 9) {
                // The mic list opens only while the mic layout is visible. For non-owners, a true
                // result from checkPhoneValidate stops it.
                if(room_mic_layout != null && room_mic_layout.getVisibility() == View.VISIBLE) {
                    // 非主播用户需先验证手机。
                    if(!isOwnerMicer(Session.getCurrentAccount().uid)) {
                        if(AuthCheck.checkPhoneValidate(getActivity(), getLiveConfig())) {
                            return;
                        }
                    }

                    FullLiveUserListFragment fragment = createUserList(SimpleUserListFragment.UserListType.Micer_List);
                    fragment.setRecordController(mController != null? mController.getRecorderController() : null);
                    KShareUtil.pushFromBottom(getChildFragmentManager(), fragment,
                            R.id.container);
                }

            } else if (event.type == 8) {
                // Outside a normal room, a visible host mic container is required before the mic
                // request.
                if(!is_normal_room && (hostmic_container == null || hostmic_container.getVisibility() != View.VISIBLE)) {
                    Toaster.showShortToast(R.string.up_mic_first);
                    return;
                }
                findViewById(R.id.room_diange_tip).setVisibility(View.GONE);

                // The timing event is recorded before checkCanGetMic starts the request.
                mTimeEventList.addEvent(new TimeEvent("rm_mic", "begin", ""));
                checkCanGetMic(getRoom().rid);

            } else if (event.type == 112) {
                // Empty text is ignored for both sending and pre-filling the input.
                if(TextUtils.isEmpty(event.data))
                    return;
                sendMessage(event.data);
            } else if (event.type == 113) {
                if(TextUtils.isEmpty(event.data))
                    return;

                showInput(event.data);
            }
        } catch (Throwable e) {
            ULog.e(TAG, e);
        }
    }

    protected int getViewRes() {
        return cn.symetix.gallavia.R.layout.activity_room_fullshow;
    }

    /**
     * Null until the controller exists, so callers must handle a missing PK view.
     */
    protected PKBaojiView getBaoJiView() {
        return mController == null ? null : mController.mPkBaojiView;
    }

    protected class RoomRankProcess extends LiveMessageProcessV2<RoomRankMsg> {
        @Override
        public void onCommonProcess(RoomRankMsg message) {
            super.onCommonProcess(message);
            if (message != null) {
                // A "layout" message re-fetches the whole anchor rank, a "refresh" message updates
                // the view from the bundled data, and any other type is ignored.
                if ("layout".equals(message.anchorRankBean.msg_type)) {
                    getAnchorRoomRank();
                } else if("refresh".equals(message.anchorRankBean.msg_type)){
                    anchor_rank_vw.refresh(message.anchorRankBean);
                }
            }
        }
    }

    protected class RoomRankChangedProcess extends LiveMessageProcessV2<RoomRankChangemMsg> {
        @Override
        public void onCommonProcess(RoomRankChangemMsg message) {
            super.onCommonProcess(message);
            if (mController != null) {
                mController.refreshTopUserList();
            }
        }
    }

    protected class PopWebMessageProcess extends LiveMessageProcessV2<PopWebMessage> {
        @Override
        public void onCommonProcess(PopWebMessage message) {
            // The entry is opened with the activity, so nothing is done once it is gone or
            // finishing; a failure to open it is ignored.
            if(getActivity()==null||getActivity().isFinishing()){
                return;
            }
            try {
                UIUtils.GuangChangItemEntryReal(getActivity(), message.getItem(), true, true);
            } catch(Exception e){
            }
        }
    }

    protected class RefreshRoomActivityProcess extends LiveMessageProcessV2<RefreshRoomActivityMessage> {
        @Override
        public void onCommonProcess(RefreshRoomActivityMessage message) {
            // Only the "room_activity" target reloads room activities; other targets have no
            // effect here.
            if ("room_activity".equals(message.refresh_target)) {
                getRoomActivities();
            }
        }
    }

    protected class RoomActionMessageProcess extends LiveMessageProcessV2<RoomActionMessage> {
        @Override
        public void onCommonProcess(RoomActionMessage message) {
            // Room actions are inserted at position 0 of the message list rather than appended.
            addMessageToAdapter(0, message, true);
        }
    }



    protected class ClearTouristProcess extends LiveMessageProcessV2<ClearTouristMessage> {
        @Override
        public void onCommonProcess(ClearTouristMessage message) {
            super.onCommonProcess(message);
            ToastUtils.show(getActivity(),"房主设置了隐私权限");
            FragmentActivity activity = getActivity();
            // Inside MainHostActivity the room is one page among several, so only the current page
            // reports the room error; a standalone room activity is simply closed.
            if (activity instanceof MainHostActivity) {
                JX2RoomFragment roomFragment = ((MainHostActivity) activity).getRoomFragment();
                if (roomFragment != null) {
                    if (roomFragment.pvh != null
                            && roomFragment.pvh.getAdapter() != null
                            && roomFragment.pvh.isCurrent()){
                        LiveRoomManager.get().notifyRoomError();
                    }
                }
            } else {
                getActivity().finish();
            }

        }
    }

    protected class NotifyRoomUserInfo extends LiveMessageProcessV2<RoomUserInfoChangeMessage> {
        @Override
        public void onCommonProcess(RoomUserInfoChangeMessage message) {
            super.onCommonProcess(message);
            // Anonymous or missing accounts never refresh; for a logged-in user, only a change
            // aimed at their own uid triggers a reload.
            if(Session.getCurrentAccount() != null && !Session.getCurrentAccount().isAnonymous()){
                if (!TextUtils.isEmpty(message.uid) && message.uid.equals(Session.getCurrentAccount().uid)) {
                    getRoomUserInfo();
                }
            }

        }
    }

    protected class JoinGroupSuccess extends LiveMessageProcessV2<JoinFansGroupMessage> {

        @Override
        public void onCommonProcess(JoinFansGroupMessage message) {
            super.onCommonProcess(message);
            getRoomUserInfo();
            // The dialog update is queued on mHandler rather than run inline, and any exception
            // from it is dropped so message handling continues.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(mSendGiftBottomDialog != null){
                            mSendGiftBottomDialog.dealWithJoinFansGroupSuccessLogic();
                        }
                    } catch (Exception ex) {
                        return;
                    }
                }
            });
        }
    }

    public void simulateJoinMessageLogic(SimpleMessage message){

    }

    protected class GroupSendGiftProcess extends LiveMessageProcessV2<GroupSendGiftMessage> {
        @Override
        public void onCommonProcess(GroupSendGiftMessage message) {
            super.onCommonProcess(message);
            if (message != null) {
                // 增加效果显示
                gift_slot_anim_vw.show(message.getSvgaMessage());
            }
        }
    }

    protected class RoomRankSvgaProcess extends LiveMessageProcessV2<RoomTopRankSvgaAnimMessage> {
        @Override
        public void onCommonProcess(RoomTopRankSvgaAnimMessage message) {
            super.onCommonProcess(message);
            if (svga_iv != null && message != null){
                svga_iv.show(message.getSvgaMessage());
            }


        }
    }


    protected class SvgaFlyMessageProcess extends LiveMessageProcessV2<FlyMessage> {
        @Override
        public void onCommonProcess(FlyMessage message) {
            // Fly messages are skipped, not queued, while the screen is cleared, so they are not
            // shown after it is restored.
            if (flyMessageViewContainer != null && !mClearScreen) {
                flyMessageViewContainer.show(message);
            }
        }
    }

    protected class FlyMessageProcess extends LiveMessageProcessV2<FlyMessage> {
        @Override
        public void onCommonProcess(FlyMessage message) {
            if (flyMessageViewContainer != null && !mClearScreen) {
                flyMessageViewContainer.show(message);
            }
        }
    }

    protected class AnnualProgressMessageProcess extends LiveMessageProcessV2<AnnualProgressMessage> {

        @Override
        public void onCommonProcess(AnnualProgressMessage message) {
            if (floatGameViewContainer == null) return;
            AnnualView au = floatGameViewContainer.getAnnualView();
            if (au != null) {
                au.updateProgress(message);
            }
        }
    }

    protected class FansProgressMessageProcess extends LiveMessageProcessV2<FansProgressMessage> {

        @Override
        public void onCommonProcess(FansProgressMessage message) {
            // Without the float game container, neither the fans view nor the cached fans group is
            // updated.
            if (floatGameViewContainer == null) return;
            FansView fv = floatGameViewContainer.getFansView();
            if (fv != null) {
                fv.updateProgress(message);
            }
            //更新fans和fans_count
            if (getRoom() != null && getRoom().fansGroup != null) {
                getRoom().fansGroup.setFans(message.fans);
                getRoom().fansGroup.setFans_count(message.fans_count);
                EventBus.getDefault().post(FansEvent.REFRESH_FANS_INFO);
            }
        }
    }

    protected class NotifyMessageProcess extends LiveMessageProcessV2<NotifyMessage> {
        @Override
        public void onCommonProcess(NotifyMessage message) {
            if (message.room != null) {
                if (getRoom() != null) {
                    // Only the online user count is taken from the notify message, and the room
                    // header is redrawn from the updated local room.
                    getRoom().onlineusers = message.room.onlineusers;
                    showRoomInfo(getRoom());
                }
            }
        }
    }


    protected class RedBagMessageProcess extends LiveMessageProcessV2<RedBagMessage> {

        @Override
        public void onCommonProcess(RedBagMessage message) {
            super.onCommonProcess(message);
            if (message == null) return;
            if (message.mAction == RedBagMessage.ActionType.Add) {
                if (redBagViewContainer != null) {
                    // The container is shown only outside preview, but the red bag is still
                    // fetched and added while previewing.
                    if (!isPreviewing()) redBagViewContainer.setVisibility(View.VISIBLE);
                    if (redBagInfoObservable != null && !redBagInfoObservable.isDisposed())
                        redBagInfoObservable.dispose();
                    redBagInfoObservable = null;
                    // Any earlier red bag detail request still running is disposed first, so only
                    // the newest Add message's detail reaches the container.
                    redBagInfoObservable = API.get(getActivity(), LiveApi.class).detailRedBag(message.hbId)
                            .success(redBagResp -> {
                                // The detail response arrives asynchronously and may come after
                                // the screen has started finishing, so the result is dropped in
                                // that case.
                                if (isFinishing()) return;
                                redBagViewContainer.addRedBag(redBagResp);
                            });
                }
            } else if (message.mAction == RedBagMessage.ActionType.Delete) {
                // A Delete for an id that was never added is passed through to removeRedBag
                // unchanged.
                if (redBagViewContainer != null)
                    redBagViewContainer.removeRedBag(message.hbId);
            }
        }
    }


    protected class GiftWishMessageProcess extends LiveMessageProcessV2<GiftWishMessage> {

        @Override
        public void onCommonProcess(GiftWishMessage message) {
            super.onCommonProcess(message);
            if(message != null && wishManager != null){
                wishManager.handleMsg(message);
            }

        }
    }

    /**
     * Statistics start only when the mic user is the current account; mic changes for other users
     * are not logged.
     */
    protected void statisticMicLog(final User user,final boolean roomOwner) {
        if (isMe(user)) {
            // Role priority is guest, then host, then room owner, then normal, so a guest on the
            // mic who also owns the room is logged as "guest".
            String role = isGuestMic(user.mUid) ? "guest" : isHostMic(user.mUid) ? "host" : roomOwner ? "room_owner" : "normal";
            statisticsLog.startStatistic(getRoom().rid, Session.getCurrentAccount().uid, role, getRoom().getRoomClass(), 1);
            RecordSongStatisticUtil.getInstance().startStatistic(this,false);
        }
    }
    /**
     * Stopping is unconditional, so it is also called when statisticMicLog never started anything
     * for this user.
     */
    protected void stopStatisticMicLog() {
        statisticsLog.stopStatistic();
        RecordSongStatisticUtil.getInstance().stopStatistic();
    }


    private void chatActivity(ChatInfo activity){
    }

    public void showImagePlayer() {
    }

    protected long check(boolean audio, String type) {
        return 0;
    }

    public LiveConfig getLiveConfig() {
        return null;
    }

    protected void initRoomVideolayout() {

    }

    protected SetHostMicTipDialog openAcceptHostDialog() {
        return null;
    }


    public void onUpMicVideoPreviewDismissed() {

    }


    protected void onChangeMicBefore(MicMessage micCmd) {

    }

    protected void refreshGiftDialogMicUsers() {
    }

    protected void onInviteHosterMsg(InviteHosterMsg message){

    }

    protected void onMediaMessageCommonProcess(SimpleMessage result){

    }

    protected class InviteHosterProcess extends LiveMessageProcessV2<InviteHosterMsg> {

        @Override
        public void onCommonProcess(InviteHosterMsg message) {
            super.onCommonProcess(message);
            onInviteHosterMsg(message);
        }
    }

    protected void connecMicStatusPublicMsgHight(){ }


    protected void postMessageHandler(BaseMessage baseMsg){

    }

    protected void onGetMicNotifyReceiver(Intent intent){
        
    }

    public void updateClubApplyNotify(int mClubApplyNum){

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    public void onLiveObjectChanged() {

    }


    /**
     * Dispatches game messages by gameType; types without a case are ignored.
     */
    private class LiveGameProcess extends LiveMessageProcessV2<LiveGameMessage> {
        @Override
        public void onCommonProcess(LiveGameMessage msg) {
            switch (msg.gameType) {
                case MATCH:
                    // MATCH only copies the status onto the cached game and changes no UI.
                    LiveGame matchLiveGame = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.MATCH);
                    if (matchLiveGame != null) {
                        matchLiveGame.dataMatch.status = msg.dataMatch.status;
                    }
                    break;
                case TB:
                    LiveGame tbLiveGame = LiveGameUtil.find(getRoom().liveGames, msg.gameType);
                    // Writes the new status onto the cached TB game before branching, so later
                    // lookups of room games see it.
                    if (tbLiveGame != null && tbLiveGame.dataTb != null) {
                        tbLiveGame.dataTb.status = msg.dataTb.status;
                    }
                    switch (msg.dataTb.status) {
                        case INIT:
                            addMessageToAdapter(0, msg, true);
                            // INIT publishes a fresh game built from the message, resets the
                            // controller's init state, and restarts tax at 0 with the limit from
                            // this message.
                            LiveGame game = new LiveGame();
                            game.ver = msg.ver;
                            game.gameType = msg.gameType;
                            game.dataTb = msg.dataTb;
                            if (mController != null) {
                                mController.resetLiveGameInit();
                            }
                            setLiveGameEvent(game, isHostMic());
                            LiveGameUtil.updateTax(getRoom(), 0);
                            LiveGameUtil.updateTaxLimit(getRoom(), msg.dataTb.tax_limit);
                            break;
                        case CLOSE:
                            // Only a CLOSE with a result shows the finish screen; without one, the
                            // game event is just cleared.
                            if(msg.dataTb.result != null) {
                                // Viewers clear the game. The host hides the host mic UI and
                                // starts a countdown taken from the result.
                                if(!isHostMic()) {
                                    setLiveGameEvent(null, isHostMic());
                                } else {
                                    if(mController != null) {
                                        mController.hideHostMicUI();
                                    }
                                    startTiBaoTimer(msg.dataTb.result.countdown);
                                }

                                // Only a gift dialog in tibao mode is reset to NORMAL and
                                // dismissed; other dialogs stay open.
                                if(mSendGiftBottomDialog != null && mSendGiftBottomDialog.isTibaoGame()) {
                                    mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
                                    mSendGiftBottomDialog.dismiss();
                                }
                                findViewById(R.id.tiBaoLayout).setVisibility(View.VISIBLE);
                                    TiBaoFinishFragment scoreFragment = TiBaoFinishFragment.newInstance(msg.dataTb.result);
                                    KShareUtil.push(getChildFragmentManager(), scoreFragment, R.id.tiBaoLayout);
                            } else {
                                setLiveGameEvent(null, isHostMic());
                            }
                            // Tax is reset to 0 on every CLOSE, whether or not a result arrived.
                            LiveGameUtil.updateTax(getRoom(), 0);
                            addMessageToAdapter(0, msg, true);
                            break;
                        default:
                            LiveGame tbGame = new LiveGame();
                            tbGame.ver = msg.ver;
                            tbGame.gameType = msg.gameType;
                            tbGame.dataTb = msg.dataTb;
                            setLiveGameEvent(tbGame, isHostMic());
                            // Messages with empty text update the game but are not posted to chat.
                            if (msg.dataTb.status != LiveGame.Data.STATUS.INIT && !TextUtils.isEmpty(msg.text)) {
                                addMessageToAdapter(0, msg, true);
                            }
                            break;
                    }
                    break;
                case BOX:
                    if (msg.dataBox != null) {
                        // Keeps the latest box data and stamps it with the room id before the open
                        // fragment receives it.
                        dataBox = msg.dataBox;
                        msg.dataBox.rid = getRoom().rid;
                        if (boxFragment != null) {
                            boxFragment.update(msg.dataBox);
                        }

                        switch (msg.dataBox.status) {
                            case INIT:
                                // This return leaves onCommonProcess entirely, so without a float
                                // container an INIT box message is not even added to chat.
                                if (floatGameViewContainer == null) return;
                                addMessageToAdapter(0, msg, true);
                                BoxView boxView = floatGameViewContainer.getBoxView();
                                if (boxView != null) {
                                    // Passing null clears any previous progress before the new box
                                    // UI is shown.
                                    boxView.updateProgress(null);
                                }
                                showBoxGameUi(msg.dataBox);
                                break;
                            case RUNNING:
                                if (floatGameViewContainer == null) return;
                                BoxView boxViewRunning = floatGameViewContainer.getBoxView();
                                if (boxViewRunning != null) {
                                    boxViewRunning.updateProgress(msg.dataBox);
                                }
                                if (boxFragment != null) {
                                    boxFragment.updateProgress();
                                }
                                break;
                            case CLOSE:
                                addMessageToAdapter(0, msg, true);
                                // The stored box rate for this gameid is removed on every CLOSE.
                                ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class).deleteBoxRate(msg.dataBox.gameid);
                                closeBoxGame();
                                boolean isNoParticipants = false;
                                // Counts as "no participants" only when both lists are null; empty
                                // but non-null lists still take the result branch below.
                                if (msg.dataBox.participantIds == null && msg.dataBox.prizeUsers == null) {
                                    isNoParticipants = true;
                                }
                                if (isNoParticipants) {
                                    KShareUtil.pop(boxFragment, getChildFragmentManager());
                                } else {
                                    if (mSendGiftBottomDialog != null) {
                                        mSendGiftBottomDialog.dismiss();
                                    }
                                    boolean isNeedOpenGame = false;
                                    // A visible box fragment shows game over itself; otherwise a
                                    // result fragment is opened, unless the screen is cleared.
                                    if (boxFragment != null && boxFragment.isVisible()) {
                                        boxFragment.gameOver();
                                    } else {
                                        isNeedOpenGame = true;
                                    }
                                    try {
                                        if (isNeedOpenGame && !mClearScreen) {
                                            // The result fragment is built from the clone with
                                            // status RUNNING; after it is pushed, its own data is
                                            // set to CLOSE, and gameOver runs 500 ms later.
                                            LiveGame.DataBox boxData = (LiveGame.DataBox) msg.dataBox.clone();
                                            boxData.status = LiveGame.Data.STATUS.RUNNING;
                                            boxFragment = BoxFragment.getInstance(boxData);
                                            // A user who did not take part gets no result page;
                                            // the method returns without pushing, though
                                            // boxFragment already holds the new instance.
                                            if (boxFragment.calcPage(boxData) == BoxFragment.PAGE.RESULT_NO_TAKE_PART_IN) {
                                                return;
                                            }
                                            KShareUtil.pushBottomNested(getChildFragmentManager(), boxFragment, R.id.container);
                                            boxFragment.getBoxData().status = LiveGame.Data.STATUS.CLOSE;
                                            // Re-checks boxFragment when the delay fires, since
                                            // the field may have been reassigned or cleared in
                                            // those 500 ms.
                                            mHandler.postDelayed(() -> {
                                                if (boxFragment != null) {
                                                    boxFragment.gameOver();
                                                }
                                            }, 500);
                                        }
                                    } catch (CloneNotSupportedException e) {
                                        // A clone failure is only logged, and no result fragment
                                        // is shown.
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                    break;
                case BM:
                    LiveGame bmLiveGame = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BM);
                    // 用更新状态的命令(即：时间显示命令)来产生游戏信息
                    LiveGame game = new LiveGame();
                    game.gameType = LiveGameMessage.GameType.BM;
                    game.dataBm = msg.dataBM;
                    // Keeps the cached duration_text when the message has none, and always takes
                    // duration_options from the cached game.
                    if (bmLiveGame != null && bmLiveGame.dataBm != null) {
                        // 保留持续时间信息
                        if (TextUtils.isEmpty(game.dataBm.duration_text)) {
                            game.dataBm.duration_text = bmLiveGame.dataBm.duration_text;
                        }
                        game.dataBm.duration_options = bmLiveGame.dataBm.duration_options;
                    }
                    // The rebuilt game replaces the cached BM entry in the room's game list.
                    LiveGameUtil.replace(getRoom().liveGames, game);

                    User micUser = mLiveObjectController.getUser(LiveObjectController.LiveObjectIndex.Primary);
                    // False when there is no primary mic user.
                    boolean isLocal = false;
                    if (micUser != null) {
                        isLocal = Session.getCurrentAccount().uid.equals(micUser.mUid);
                    }

                    // Toasts are shown only to the mic user, the owner or the cpowner.
                    boolean isOwnerOrCp = Session.getCurrentAccount().uid.equals(getRoom().owner.mUid)
                            || Session.getCurrentAccount().uid.equals(getRoom().cpowner.mUid);
                    // Statuses without a case change nothing beyond the cached game above.
                    switch (msg.dataBM.status) {
                        case INIT:
                            addMessageToAdapter(0, msg, true);
                            if (isLocal || isOwnerOrCp) {
                                Toaster.showLong(getActivity(), R.string.save_mic_start_msg);
                            }
                            break;
                        case CLOSE:
                            removeBM();
                            addMessageToAdapter(0, msg, true);
                            if (isLocal || isOwnerOrCp) {
                                Toaster.showLong(getActivity(), R.string.save_mic_stop_msg);
                            }
                            break;
                        case RUNNING:
                            switch (msg.dataBM.round_state) {
                                case BEGIN:
                                    showBMIfNeed(true);
                                    break;
                                case RUNNING:
                                    mController.updateSaveMicData(msg.dataBM);
                                    break;
                                case FINISH:
                                    addMessageToAdapter(0, msg, true);
                                    SaveMicStateDialog toast = null;
                                    switch (msg.dataBM.result) {
                                        case SUCCESS:
                                            SaveMicStateDialog.INFO successInfo = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.SUCCESS);
                                            successInfo.micUser = micUser;
                                            // Score is baoScore minus tiScore, e.g. 120 - 80 = 40;
                                            // it can be negative.
                                            successInfo.score = msg.dataBM.baoScore - msg.dataBM.tiScore;
                                            successInfo.saveUser = msg.dataBM.baoUser;
                                            // Only a successful result names the saving and
                                            // killing users.
                                            successInfo.killUser = msg.dataBM.tiUser;
                                            toast = new SaveMicStateDialog(getContext(), successInfo);
                                            break;
                                        case FAILD:
                                            SaveMicStateDialog.INFO failInfo = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.FAILD);
                                            failInfo.micUser = micUser;
                                            failInfo.score = msg.dataBM.baoScore - msg.dataBM.tiScore;
                                            toast = new SaveMicStateDialog(getContext(), failInfo);
                                            break;
                                    }
                                    // Other results show no dialog, but BM is still removed.
                                    if (toast != null) {
                                        toast.show();
                                    }
                                    removeBM();
                                    break;
                            }
                            break;
                    }
                    break;
                case GUESS:
                    if (guessController != null) {
                        guessController.handleGuessGameMessage(msg);
                    }
                    break;
                case GiftChallenge:
                    handleGiftChallengeMessage(msg);
                    break;
            }
        }
    }

    private class LotteryProcess extends LiveMessageProcessV2<GameMessage> {
        @Override
        public void onCommonProcess(GameMessage msg) {
            if (mController != null) {
                // Runs for every lottery message, whatever its state.
                mController.showDelayDownMicTime(true);
            }
            //展示score
            if (msg.mState == GameStatus.State.GAME_STATE_SHOW_LOTTERY) {
                // micId is captured now. The delayed check compares it with the same user object's
                // mMicId 3 s later, so the rank shows only if that value is unchanged.
                User micUser = LiveRoomShareObject.getInstance().getMicUser();
                String micId = micUser.mMicId;
                GameStatus status = msg.mGameStatus;
                if (status != null) {
                    if (mGameController != null) {//显示score
                        mGameController.showScore(micUser, status);
                    }

                    mHandler.postDelayed(() -> {
                        if (micUser != null && micId.equals(micUser.mMicId)) {
                            //显示rank
                            showGameRank(msg);
                        }
                    }, 3000);
                }
                // Users other than the host mic have song recording turned off.
                if (!isHostMic(Session.getCurrentAccount().uid)) {
                    mLiveObjectController.setRecordSongOnOrOff(false);
                }
                // 摇号页面
            } else if (msg.mState == GameStatus.State.GAME_STATE_LOTTERY_DRAW) {
                //开始转盘
                Lottery.LotteryItem item = msg.mLotteryItem;
                if (item != null && mGameController != null) {
                    mGameController.startTurning(item);
                }
            }
        }
    }

    private class ControlMicProcess extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onAckMsg(MicMessage msg) {
            Toaster.showShort(getActivity(), getResources().getString(R.string.succeed));
        }

        @Override
        public void onCommonProcess(MicMessage msg) {
            // 上下麦的时候,需要跟新麦序,因此这里单独跟新一遍
            refreshMicList();
            addMessageToAdapter(0, msg, true);
            if (is_normal_room) {
                // Mic control is on only when action is 1.
                is_mic_control = msg.action == 1;
                LiveObjectController controller = mLiveObjectController;
                // With a primary live object present, this returns after the mic list and chat
                // have been updated but before the UI event is posted.
                if (controller != null && controller.getLiveObject(LiveObjectController.LiveObjectIndex.Primary) != null) {
                    return;
                }
                UIEvent uiEvent = new UIEvent(UIEvent.TYPE_SHOW_PLAYER_PIC);
                // Event 14 carries the uid while control is on and null when it is off.
                uiEvent.data = is_mic_control ? msg.mUid : null;
                EventBus.getDefault().post(uiEvent);
                if (!is_mic_control) {
                    // The no-mic view is set only when control is off.
                    mController.setNoMicView();
                }
            }
        }
    }

    private class TrunRoomProcess extends LiveMessageProcessV2<ActionMessage> {
        @Override
        public void onCommonProcess(ActionMessage msg) {
            addMessageToAdapter(0, msg, true);
        }
    }

    /**
     * Public messages go to panel 0, TalkTo to panel 1, and other panels are dropped.
     */
    private class BoxGameMsgProcess extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(LiveMessage msg) {
            ULog.out("BoxGameMsgProcess.comProcess");
            switch (msg.mPanel) {
                case Public:
                    addMessageToAdapter(0, msg, true);
                    break;
                case TalkTo:
                    addMessageToAdapter(1, msg, true);
                    break;
            }
        }
    }

    private class GuessGameMsgProcess extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(LiveMessage msg) {
            switch (msg.mPanel) {
                case TalkTo:
                    // Only ActionMessages on the TalkTo panel are handled here.
                    if (msg instanceof ActionMessage) {
                        ActionMessage dataMsg = (ActionMessage) msg;
                        // Flag 0 posts sticky event 1 and flag 1 posts event 2; being sticky, they
                        // reach subscribers that register later. Other flags reach chat without an
                        // event.
                        if (dataMsg.resultTextFlag == 0) {
                            EventBus.getDefault().postSticky(new GuessStickyEvent(1, dataMsg));
                        } else if (dataMsg.resultTextFlag == 1) {
                            EventBus.getDefault().postSticky(new GuessStickyEvent(2, dataMsg));
                        }
                        addMessageToAdapter(1, msg, true);
                    }
                    break;
            }
        }
    }

    private class HostMicGiftProcess extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(LiveMessage msg) {
            addMessageToAdapter(0, msg, true);
        }
    }


    private class GetMicNotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent paramIntent) {
            // Broadcasts arriving while finishing are ignored.
            if (isFinishing()) {
                return;
            }
            // A null intent posts no permission event but is still passed to
            // onGetMicNotifyReceiver.
            if (null != paramIntent) {
                RoomPermissionEvent permissionEvent = new RoomPermissionEvent(paramIntent, 201);
                EventBus.getDefault().post(permissionEvent);
            }
            onGetMicNotifyReceiver(paramIntent);
        }
    }
	
	private class FollowUserProcess extends LiveMessageProcessV2<ActionMessage> {
		@Override
		public void onCommonProcess(final ActionMessage action) {
			final UserRelationship userRelationship = new UserRelationship();
			// Anonymous accounts never get a follow message.
			if (!Session.getCurrentAccount().isAnonymous()) {
				if (Session.getCurrentAccount().uid.equals(action.mFrom.mUid)) return;

				LiveObjectController.LiveObjectIndex index = mLiveObjectController.findUserIndex(Session.getCurrentAccount().uid);
				// When the action targets the current user, it is shown only if they hold a live
				// slot other than the host mic.
				if (Session.getCurrentAccount().uid.equals(action.mTo.mUid) && (index == null || index == LiveObjectController.LiveObjectIndex.HostMic)) return;

				userRelationship.getRelationShipWithMe(action.mTo.mUid);
				userRelationship.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj obj) {
						super.onRequestFinished(obj);

						action.isFollow = userRelationship.isFollow;
						// The message is added only when the current user does not follow the
						// target; a failed lookup counts as followed but still adds it.
						if(action.isFollow) return;

						addMessageToAdapter(0, action, true);
					}
					@Override
					public void onRequestFailed(RequestObj obj) {
						super.onRequestFailed(obj);
						action.isFollow = true;
						addMessageToAdapter(0, action, true);
					}
				});
			}
		}
	}

	private class ShareRoomProcess extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onCommonProcess(final LiveMessage e) {
			addMessageToAdapter(0, e, true);
		}
	}
	private class CancelHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(MicMessage e) {
			Room room = getRoom();
			if (room == null) return;
			boolean isHostMicCancel = e.getKey() == MessageKey.Message_Cancel_HostMic;
			boolean isGuestMicCancel = e.getKey() == MessageKey.Message_Cancel_GuestMic;
			boolean isOwnerMicCancel = e.getKey() == MessageKey.Message_Cancel_OwnerMic;

			if (isHostMicCancel) {
				room.hostMicer = null;
			} else if (isGuestMicCancel) {
				room.guestMicer = null;
			} else if (isOwnerMicCancel) {
				room.ownerMicer = null;
			} else return;

			if (mController != null) {
				// An owner mic cancel updates the room but not the controller.
				if (isHostMicCancel) {
					mController.setHostMic(room.hostMicer, LiveObjectController.LiveObjectIndex.HostMic);
				} else if (isGuestMicCancel) {
					mController.setHostMic(room.guestMicer, LiveObjectController.LiveObjectIndex.GuestMic);
				}
			}

			// && binds tighter than ||, so each cancel type is paired with its own micer.
			if (isHostMicCancel && room.hostMicer == null || isGuestMicCancel && room.guestMicer == null) {
				mController.showOrHideOldHostMicControl(false);

				// The game event is removed only once a round has finished.
				if (mController.isOneRoundFinished()) {
					mController.removeLiveGameEvent(true);
				}
			}
			refreshMicList();
			refreshGiftDialogMicUsers();
		}
	}
	
	private class SetHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(MicMessage mic) {
			boolean isHostMic = mic.getKey() == MessageKey.Message_Set_HostMic;
			boolean isGuestMic = mic.getKey() == MessageKey.Message_Set_GuestMic;
			// A null user keeps the previous micer, and the controller is still updated with it.
			if (mic.mUser != null) {
				if (isHostMic) {
					getRoom().hostMicer = mic.mUser;
				} else if (isGuestMic) {
					getRoom().guestMicer = mic.mUser;
				}
			}

			if (mController != null) {
				if (isHostMic) {
					mController.setHostMic(getRoom().hostMicer, false);
				} else if (isGuestMic) {
					mController.setHostMic(getRoom().guestMicer, LiveObjectController.LiveObjectIndex.GuestMic);
				}
			}
			refreshMicList();
		}
	}

	/**
	 * Handles mic close messages; host and owner closes run at once, guest closes after a one
	 * second delay.
	 */
	private class CloseHostMicProcess extends LiveMessageProcessV2<MicMessage> implements Runnable {
		/**
		 * Holds the latest message only, so a newer message replaces the one a pending delayed run
		 * will handle.
		 */
		MicMessage mic;

		@Override
		public void onServerMsg(MicMessage mic) {
			if(mic == null) return;
			// Only normal rooms act on close messages.
			if(!FullShowLiveRoomFragment.this.is_normal_room) return;

			MessageKey key = mic.getKey();
			this.mic = mic;

			if(key != MessageKey.Message_Close_GuestMic) {
				processDownMic(mic);
			} else {
				// Guest mic changes are delayed; a pending open of the guest mic is dropped
				OpenHostMicProcess process = (OpenHostMicProcess) messageProcessMap.get(MessageKey.Message_Open_GuestMic);
				if(process != null) mHandler.removeCallbacks(process);

				mHandler.removeCallbacks(this);
				// The guest close runs one second later; removing this task first means repeated
				// guest close messages restart the wait instead of running twice.
				mHandler.postDelayed(this, 1000);
			}
		}

		@Override
		public void run() {
			processDownMic(mic);
		}

		private void processDownMic(MicMessage mic) {
			Room room = getRoom();
			if(!FullShowLiveRoomFragment.this.is_normal_room) return;
			if(mic == null || room == null) return;
			String uid = Session.getCurrentAccount().uid;

			boolean isHostMic = mic.getKey() == MessageKey.Message_Close_HostMic;
			boolean isGuestMic = mic.getKey() == MessageKey.Message_Close_GuestMic;
			boolean isOwnerMic = mic.getKey() == MessageKey.Message_Close_OwnerMic;

			// Guest and owner closes are ignored unless that micer is marked as on the mic; host
			// closes always go through.
			if(isGuestMic) {
				if((room.guestMicer == null || !room.guestMicer.isOnHostMic)) {
					ULog.d("luolei", "skip close guest");
					return;
				}
			}
			if(isOwnerMic) {
				if((room.ownerMicer == null || !room.ownerMicer.isOnHostMic)) {
					ULog.d("luolei", "skip close owner");
					return;
				}
			}

			setGetMicBtnStatus(1);
			downMic();
		}

		@Override
		public void onAckMsg(MicMessage e) {}
	}

	/**
	 * Handles mic open messages; host and owner opens run at once, guest opens after a one second
	 * delay.
	 */
	private class OpenHostMicProcess extends LiveMessageProcessV2<MicMessage> implements Runnable {
		MicMessage mic;

		@Override
		public void onServerMsg(MicMessage e) {
			if(e == null) return;
			if(!FullShowLiveRoomFragment.this.is_normal_room) return;

			MessageKey key = e.getKey();
			this.mic = e;

			if(key != MessageKey.Message_Open_GuestMic) {
				processOpenMic(e);
			} else {
				// Guest mic changes are delayed; a pending close of the guest mic is dropped
				CloseHostMicProcess closeProcess = (CloseHostMicProcess) messageProcessMap.get(MessageKey.Message_Close_GuestMic);

				if(closeProcess != null) mHandler.removeCallbacks(closeProcess);
				mHandler.removeCallbacks(this);
				// A later guest open within the second replaces this one, so only the last guest
				// change in a burst is applied.
				mHandler.postDelayed(this, 1000);
			}
		}

		@Override
		public void run() {
			processOpenMic(mic);
		}

		public void processOpenMic(MicMessage e) {
			// Reset runs first, also on the mini room path that returns early.
			up_host_task.reset();

			// In the mini (floating) room the current user's own mic is closed again right away
			if(FullShowLiveRoomFragment.this.is_normal_room && RoomFloatManager.isMiniStatus()
					&& TextUtils.equals(Session.getCurrentAccount().uid, e.mUid)) {
				boolean isHostMic = e.getKey() == MessageKey.Message_Open_HostMic;
				boolean isGuestMic = e.getKey() == MessageKey.Message_Open_GuestMic;
				boolean isOwnerMic = e.getKey() == MessageKey.Message_Open_OwnerMic;

				LiveMessage message = null;
				if(isHostMic) {
					message = new LiveMessage();
					message.mKey = MessageKey.Message_Close_HostMic;
				} else if(isGuestMic) {
					message = new LiveMessage();
					message.mKey = MessageKey.Message_Close_GuestMic;
				} else if(isOwnerMic) {
					message = new LiveMessage();
					message.mKey = MessageKey.Message_Close_OwnerMic;
				}

				// Returning here skips storing the publish streams and posting the permission
				// event, so a mini room never starts publishing.
				if(message != null) {
					SocketMessage socket = message.getSocketMessage();
					socket.pushCommend("uid", Session.getCurrentAccount().uid);
					socket.pushCommend("room", getRoom().rid);
					getSocketRouter().sendMessage(socket, false);
					return;
				}
			}

			// Kept for later publishing by the current user.
			mHostMicPubRtmp = e.mRtmp;
			mHostMicPubTrtc = e.mTrtc;

			EventBus.getDefault().post(new RoomPermissionEvent(e, 202));
			refreshGiftDialogMicUsers();
		}

		@Override
		public void onAckMsg(MicMessage e) {}
	}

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
                    showRoomBg(true);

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
                showRoomBg(false);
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
                showRoomBg(true);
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
                showRoomBg(false);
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

                    if (!RoomUtils.isAdminUser(getRoom(), Session
                            .getCurrentAccount().uid)) return;

                    break;

                case APPLY_DISAGREE:
                case LEAVE_By_Admin:

                    if (!isMe(msg.mClubUser)) return;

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
                showRoomBg(!mLiveObjectController.hasVideoObj() && !RoomHCInfo.get().isHC());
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
                showRoomBg(!mLiveObjectController.hasVideoObj() && !RoomHCInfo.get().isHC());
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

    /**
     * 上麦消息
     */
    private class ReqMicMessage extends LiveMessageProcessV2<MicMessage> {
        private boolean hasGetLiveVideoParam = false;

        @Override
        public void onBroadcastMsg(MicMessage message) {
            super.onBroadcastMsg(message);
            postMessageHandler(message);
        }
        @Override
        public void onAckMsg(MicMessage message) {
            // mPreviewStatus must be non-null here. An ack received during preview moves it to
            // Req_Mic.
            if (mPreviewStatus.isInPreview()) {
                mPreviewStatus = PreviewStatus.Req_Mic;
            }
            micMessageNotify(message);

            MobclickAgent.onEvent(getActivity(), "PaiMaiSuccessed");

            if (LiveRoomShareObject.getInstance().mMedia != null) {
                Toaster.showShortAtCenter(getActivity(), getResources().getString(R.string.you_already_on_mic));
            }
            VideoUtils.getFullLiveVideoParams();
            String longmic = "";
            if (getRoom().isLongMic()) {
                longmic = "long";
            }
            // Only a non-empty value other than exactly "audio" counts as video. Null or empty
            // media is logged as audio.
            if (!TextUtils.isEmpty(message.mMedia) && !message.mMedia.equals("audio")) {
                mTimeEventList.addEvent(new TimeEvent("rm_video", "ok", longmic));
            } else {
                mTimeEventList.addEvent(new TimeEvent("rm_audio", "ok", longmic));
            }

            if (!TextUtils.isEmpty(message.errstr))
                Toaster.showShortAtCenter(getActivity(), message.errstr);

            // The tip request is sent only while triedShiChang() is false.
            if (PreferencesUtils.triedShiChang()) {
                return;
            } else {
                new ShiChangTipMsgReq(getRoom().rid) {
                    @Override
                    protected void addRoomMsg() {
                        // This assumes the processor registered under Message_ServerSys is a
                        // ServerSysMessage. Any other type fails the cast, and a missing entry
                        // gives null at the call below.
                        ServerSysMessage msg = (ServerSysMessage) messageProcessMap.get(MessageKey.Message_ServerSys);
                        RichMessage richMsg = new RichMessage(SimpleMessage.SimpleType.Message_Ack, FullShowLiveRoomFragment.this.getRoom(), 1);
                        richMsg.mPanel = LiveMessage.PanelType.TalkTo;
                        richMsg.mMsg = FullShowLiveRoomFragment.this.getContext().getResources().getString(R.string.txt_tip_yinxiao1);
                        msg.onCommonProcess(richMsg);
                    }
                }.doAPI();
            }
        }

        @Override
        public void onCommonProcess(MicMessage message) {
            micMessageNotify(message);

            addMessageToAdapter(0, message, true);
        }
    }

    /**
     * 调整麦位消息
     */
    private class AdjustMicMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onAckMsg(LiveMessage message) {
            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.adjust_mic_success));
        }

        @Override
        public void onBroadcastMsg(LiveMessage message) {
            micMessageNotify(message);
            addMessageToAdapter(0, message, true);
        }
    }

    /**
     * Shows in-room game emoticon messages.
     */
    private class RoomGamePhizMsgProcess extends LiveMessageProcessV2<RoomGamePhizMessage> {
        @Override
        public void onCommonProcess(RoomGamePhizMessage gameMsg) {
            // Own non-shout messages are not shown again
            if (gameMsg.mPanel != LiveMessage.PanelType.Hanhua && Session.getCurrentAccount().uid.equals(gameMsg.from.mUid)) {
                return;
            }
            addGameMsgToAdpter(gameMsg);
        }
    }

    /**
     * Handles a mic change: who goes up, who goes down, stream URLs, preview state, and the score
     * and guess games.
     */
    private class ChangeMicMessage extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onCommonProcess(MicMessage message) {
            onChangeMicBefore(message);
            // While previewing, if the current account is the new mic user and the move to
            // Media_Mic is allowed, the preview switches straight to media and returns early,
            // skipping the normal change-mic path. Any other up user, or a transition that is not
            // allowed, ends the preview and falls through.
            if (mPreviewStatus.isInPreview() && message.mUpUser != null) {
                if (message.mUpUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid) && PreviewStatus.checkNextStatusOk(mPreviewStatus, PreviewStatus.Media_Mic)) {
                    micMessageNotify(message);

                    if (message.mRtmp != null && message.mRtmp.urlsList != null && message.mRtmp.urlsList.size() > 0) {
                        mAudRtmpUrl = message.mRtmp.urlsList.get(0);
                    }
                    if (message.mUpUser != null) { // if UpUser is null,don't
                        // set the banzou,otherwise
                        // null exception
                        message.mUpUser.mBanzou = message.mBanzou;
                    }
                    LiveRoomShareObject.getInstance().setMicUser(message.mUpUser);
                    processRecorderUser(LiveRoomShareObject.getInstance().getMicUser());
                    SimpleMessage mediaMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Media, getRoom());

                    MobclickAgent.onEvent(getActivity(), "ShangMaiSuccessed");

                    if (mGameController != null) {
                        mGameController.dismiss();
                    }
                    mController.showDelayDownMicTime(false);

                    changeRoomGameEvent(false);

                    // Unlike the ack path, only "video" (any case) selects video. Everything else,
                    // including null, selects audio.
                    if (!TextUtils.isEmpty(message.mMedia) && message.mMedia.equalsIgnoreCase("video")) {
                        mediaMsg.mMedia = "video";
                    } else {
                        mediaMsg.mMedia = "audio";
                    }
                    String longmic = "";
                    if (getRoom().isLongMic()) {
                        longmic = "long";
                    }
                    // Set before sending the media message, so the preview is already in Media_Mic
                    // when that message is sent.
                    mPreviewStatus = PreviewStatus.Media_Mic;
                    mTimeEventList.addEvent(new TimeEvent("rm_upclick", "begin", longmic));
                    startTimeCountSendMessage(mediaMsg);
                    return;
                } else {
                    startEndLivePreview();
                }
            }
            micMessageNotify(message);

            // The first stream URL of the change becomes the audience stream.
            if (message.mRtmp != null && message.mRtmp.urlsList != null && message.mRtmp.urlsList.size() > 0) {
                mAudRtmpUrl = message.mRtmp.urlsList.get(0);
            }
            showPlayerInfo(null, false);
            // Statistics start only when someone actually goes up.
            if (message.mUpUser != null) { // if UpUser is null,don't set
                // the banzou,otherwise null
                // exception
                message.mUpUser.mBanzou = message.mBanzou;
                // open record statistics
                statisticMicLog(message.mUpUser, false);
            }
            LiveRoomShareObject.getInstance().setMicUser(message.mUpUser);
            processRecorderUser(LiveRoomShareObject.getInstance().getMicUser());
            closeMediaPlayer(-1);
            if (mGameController != null) {
                mGameController.dismiss();
            }
            mController.showDelayDownMicTime(false);

            changeRoomGameEvent(false);
            LiveObjectController.LiveObjectIndex index = mLiveObjectController.findRecorderIndex();
            // The local mic is dropped unless the recorder slot is a host or VIP slot. A missing
            // slot also drops it.
            if (index == null || !index.isHostOrVip())
                downMic();
            if (message.mDownUser != null && !message.mDownUser.isAnonymous()) {
                addMessageToAdapter(0, message, true);
                // 是自己登录了
                if (message.mDownUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                    // 如果这个房间有打分的游戏。请求打分接口，展示打分对话框
                    RoomRankListener rankListener;
                    // A score is requested only in Normal or Match rooms that have a MATCH game
                    // with OPEN status, and only for the account that just left the mic.
                    switch (getRoom().getRoomClass()) {
                        case Normal:
                        case Match:
                            LiveGame gameInfo = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.MATCH);
                            if (gameInfo != null && gameInfo.dataMatch.status == LiveGame.Data.STATUS.OPEN) {
                                RoomRank getScore = new RoomRank(Session.getCurrentAccount().uid, getRoom().rid, message.mDownUser.mMicId);
                                rankListener = new RoomRankListener();
                                getScore.setListener(rankListener);
                                getScore.getSongScore();
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    Rtmp.RtmpUrls temp = null;
                    // When someone else leaves a guest mic, the stored VIP stream is reopened in
                    // the GuestMic slot. If no VIP URL is stored, nothing is restored.
                    if (isGuestMic(message.mDownUser.mUid)) {
                        temp = mVIPMicRtmpUrl;
                        index = LiveObjectController.LiveObjectIndex.GuestMic;
                    }
                    if (temp != null) {
                        ULog.d("luolei", "恢复" + index.name());
                        mLiveObjectController.removeLiveObject(index);
                        openMediaPlayer(temp, index);
                    }
                }
                // close statistics
                if (isMe(message.mDownUser)) {
                    stopStatisticMicLog();
                }
                if (LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom())
                    closeBoxGame();

            }

            if (guessController != null)
                guessController.closeGuessGame(message.mUser);
            refreshGiftDialogMicUsers();

            if (mSendGiftBottomDialog != null && mSendGiftBottomDialog.isShowing())
                mSendGiftBottomDialog.dismiss();

            // With nobody on the mic, the room goes back to preview.
            if (message.mUpUser == null) {
                startBeginLivePreview();
            }
            updateOwnerMic(null);
            postMessageHandler(message);
            onChangeMicAfter(message);
        }
    }

    /**
     * Updates scores, rank lists and tips for a gift, then routes it to list 0 or 2 and picks the
     * animation view.
     */
    private class GiftMessageProcess extends LiveMessageProcessV2<GiftMessage> {
        @Override
        public void onAckMsg(GiftMessage message) {

        }

        @Override
        public void onCommonProcess(final GiftMessage giftMsg) {
            onGiftMessage(giftMsg);
            GiftDownLoadUtils.FirstGiftDownloadListener l = null;
            // A download listener is created only for gifts that are missing locally. It is passed
            // to getGift so the gift can be shown when its download finishes.
            if (GiftUtils.getGift(giftMsg.gift) == null) {
                l = new GiftDownLoadUtils.FirstGiftDownloadListener() {
                    // Starts false, so a downloaded gift is not animated unless the caller opts in
                    // through setIsShowAnim.
                    boolean isShowGiftViewAnim = false;

                    @Override
                    public void setIsShowAnim(boolean isShowGiftViewAnim) {
                        this.isShowGiftViewAnim = isShowGiftViewAnim;
                    }

                    @Override
                    public void OnGiftDownloaded(Resources.Gift gg) {
                        if (mGiftView != null && isShowGiftViewAnim) {
                            Gift tmpgift = GiftUtils.getGiftFromNoGiftList(giftMsg.gift);
                            mGiftView.firstShowDownGiftAnimalLogic(LiveRoomShareObject.getInstance().mConfigProgram, tmpgift, giftMsg);
                        }
                    }
                };
            }
            Gift gift = giftMsg.getGift(l);
            if (giftMsg.mScore != null) {
                // 更新主播积分
                RoomExtends.RoomExtendType type = mRoomExtends.getExtendType(getRoom().getRoomClass());

                if (type == RoomExtends.RoomExtendType.ZhuBo) {
                    Object object = mRoomExtends.getExtendObject(type);
                    if (object != null) {
                        GiftListEvent tmpData = (GiftListEvent) object;
                        if (tmpData.mScore != null) {
                            tmpData.mScore.copy(giftMsg.mScore);
                        }
                    }
                }
            }

            if (giftMsg.needToUpdateGiftRankList()) {
                // 更新上麦用户积分
                mController.refreshTopUserList();
            }
            if (giftMsg.mGameScore != null && mController != null)
                mController.updateGameScore(giftMsg.mGameScore);

            if (giftMsg.mTo != null) {
                if (giftMsg.mTo.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                    // Counts every gift addressed to the current account, and the red dot shows
                    // the running total.
                    mGiftNumTip += 1;
                    KShareUtil.setTip(mGiftNumTip, moreRedDot);
                }
            }
            if (giftMsg.mFrom != null && giftMsg.mTo != null) {
                if (giftMsg.mFrom.mUid.equals(Session.getCurrentAccount().uid)) {
                    // Remembers the recipient of the last gift this account sent.
                    mSendGiftUid = giftMsg.mTo.mUid;
                }
            }
            if (giftMsg != null && gift != null) {
                {
                    boolean isDirectAnim = false;
                    switch (gift.mType) {
                        // HanHua has no break on purpose: it sets the animation flag and then
                        // falls into the GuiBin case, so it is also added to list 0.
                        case HanHua:
                            isDirectAnim = true;
                        case GuiBin:
                            addMessageToAdapter(0, giftMsg, true);
                            break;
                        case FamilySaQian:
                        case SaQian:
                            switch (giftMsg.mPanel) {
                                case Gift:
                                    // On the Gift panel, scatter gifts go only to list 2 and are
                                    // not animated.
                                    addMessageToAdapter(2, giftMsg, true, true);
                                    break;
                                default:
                                    addMessageToAdapter(0, giftMsg, true);
                                    isDirectAnim = true;
                                    break;
                            }
                            break;
                        default:
                            addMessageToAdapter(2, giftMsg, true, true);
                            // A recipient that is an online guest or owner mic, or the host mic
                            // while the host is on it, gets list 0 and the animation.
                            if (giftMsg.mTo != null // 是上麦用户
                                    && (RoomUtils.isGuestOrOnwerMicOnline(getRoom(), giftMsg.mTo.mUid) || (RoomUtils.isHostMic(getRoom(), giftMsg.mTo.mUid) && getRoom().hostMicer != null && getRoom().hostMicer.isOnHostMic))) {
                                isDirectAnim = true;
                                addMessageToAdapter(0, giftMsg, true);
                            } else {
                                User tmpUser = LiveRoomShareObject.getInstance().getMicUser();
                                // Otherwise the current mic user matches, or a gift with no
                                // recipient also matches.
                                if (tmpUser != null && (giftMsg.mTo == null || tmpUser.mUid.equals(giftMsg.mTo.mUid))) {
                                    isDirectAnim = true;
                                    addMessageToAdapter(0, giftMsg, true);
                                } else {
                                    if (LiveRoomShareObject.getInstance().mMicRightUser != null && (giftMsg.mTo == null || LiveRoomShareObject.getInstance().mMicRightUser.mUid.equals(giftMsg.mTo.mUid))) {
                                        // A gift to the user holding mic rights is listed, but it
                                        // is animated only in chorus mode.
                                        isDirectAnim = RoomHCInfo.get().isHC();
                                        addMessageToAdapter(0, giftMsg, true);
                                    }
                                }
                            }
                            break;
                    }
                    if (isDirectAnim && !mClearScreen) {

                        // Because of precedence, this reads as (program config present and
                        // giftMode is "1") or HanHua. HanHua gifts therefore always use the center
                        // view, and other gifts use it only in giftMode "1".
                        if (LiveRoomShareObject.getInstance().mConfigProgram != null && "1".equalsIgnoreCase(LiveRoomShareObject.getInstance().mConfigProgram.giftMode) || gift.mType == Gift.GiftType.HanHua) {
                            // Gifts flagged global with "1" get no center animation here.
                            if (!"1".equalsIgnoreCase(giftMsg.mGlobal)) {
                                if (mCenterGiftView != null)
                                    mCenterGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMsg);
                            }
                        } else {
                            // The listener exists only when the gift was not yet known locally.
                            // Enabling it here lets the side view play the first-download
                            // animation once the resources arrive. The center-view branch leaves
                            // it off.
                            if (l != null) {
                                l.setIsShowAnim(true);
                            }
                            if (mGiftView != null)
                                mGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMsg);
                        }
                    }
                }
            } else {
                // An unknown gift triggers a reload of the gift list instead of display.
                KShareApplication.getInstance().initGiftList();
            }

        }
    }

    /**
     * Shows the song score dialog once a score request finishes.
     */
    private class RoomRankListener extends SimpleRequestListener {
        @Override
        public void onRequestStarted(RequestObj res) {
            super.onRequestStarted(res);
        }

        @Override
        public void onRequestFinished(RequestObj res) {
            super.onRequestFinished(res);
            // Only RoomRank results open the score dialog.
            if (res instanceof RoomRank) {
                RoomRank tmp = (RoomRank) res;
                showUserScoreDialog(tmp.mUser);
            }
        }
    }

	private class TalkMessage extends LiveMessageProcessV2<ChatMessage> {
		public void onCommonProcess(ChatMessage msg) {
			if (msg instanceof ChatMessage) {
				processScore(msg);
			}
			// Your own messages are skipped here. They were added when sent and come back through
			// onAckMsg instead.
			if (!TextUtils.isEmpty(msg.mUid) && msg.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				// 如果是自己的消息，不需要添加，因为自己的消息回来的时候，已经添加过了
				return;
			}
			addMessageToAdapter(0, msg, true);
		}

		private void processScore(ChatMessage msg) {
			if (msg != null && msg.mGameScore != null) {
				if (mController != null) {
					mController.updateGameScore(msg.mGameScore);
				}
			}
		}

		public void onAckMsg(ChatMessage msg) {
			addMessageToAdapter(0, msg, true);
		};
	};

	private class JoinMessage extends BaseJoinMessage {

		@Override
		public void onAckMsg(SimpleMessage msg) {
			joinAck(msg);
		}

		@Override
		public void onCommonProcess(SimpleMessage msg) {
			onJoinMessageCommonProcess(msg);
		}
	};

	private class LianMaiMuteProcessor extends LiveMessageProcessV2<LianMaiMuteMessage> {
		private void handle(LianMaiMuteMessage msg) {
			if (msg == null) {
				return;
			}
			Room room = getRoom();
			// mRid is turned into a string to compare it with room.rid. Messages for other rooms,
			// or with no room loaded, are ignored.
			if (room == null || !TextUtils.equals(room.rid, msg.mRid + "")) {
				return;
			}

			// The toast wording depends on whether the current user is the mic user. The mute
			// itself is applied either way.
			if (isMe(LiveRoomShareObject.getInstance().getMicUser())) {
				Toaster.showShortToast(getActivity().getString(msg.silent ? R.string.tip_mute_lianmai : R.string.tip_mute_lianma3));
			} else {
				Toaster.showShortToast(getActivity().getString(msg.silent ? R.string.tip_mute_lianmai2 : R.string.tip_mute_lianmai4));
			}
			if (mController != null) {
				mController.muteLianMai(msg.silent, false);
			}
		}

		public void onServerMsg(LianMaiMuteMessage msg) {
			super.onServerMsg(msg);
			handle(msg);
		}
	}

	private class HanHuaRoomInfoListener extends SimpleRequestListener {

		@Override
		public void onRequestFinished(RequestObj obj) {
			super.onRequestFinished(obj);
			if (obj instanceof Room) {
				getRoom().copyHanHuaInfo((Room) obj);
				// The shared list is only replaced when the response has entries. An empty or
				// missing list keeps the previous one.
				if (getRoom().mHanhuas != null && getRoom().mHanhuas.size() > 0) {
					if (LiveRoomShareObject.getInstance().mHanHua == null) {
						LiveRoomShareObject.getInstance().mHanHua = new ArrayList<>();
					}
					LiveRoomShareObject.getInstance().mHanHua.clear();
					LiveRoomShareObject.getInstance().mHanHua.addAll(getRoom().mHanhuas);
					GiftUtils.putGifts(LiveRoomShareObject.getInstance().mHanHua);
					inputFragment.updateDanmuInputHint(LiveRoomShareObject.getInstance().mHanHua, true);
				}
			}
		}
	}

	private class STalkMessage extends LiveMessageProcessV2<ChatMessage> {

		@Override
		public void onCommonProcess(final ChatMessage msg) {
			// Messages with no sender are dropped. Only messages from system users are stored, as
			// local IM system messages.
			if (msg.mFrom == null) {
				return;
			}
			// 系统消息
			if (SimpleUserList.isSystemUser(msg.mFrom.mUid)) {
				TxImManager.getInstance().insertLocalImSystem(msg.mMessage, new V2TIMValueCallback<V2TIMMessage>() {
					@Override
					public void onError(int code, String desc) {
					}

					@Override
					public void onSuccess(V2TIMMessage message) {
						// The count is raised before the unread total is queried, so the total
						// includes this message. Any exception is swallowed.
						try {
							TxImManager.getInstance().addRoomSysMsgNum();
							TxImManager.getTotalUnreadMessageCount(v2TIMConversationListener);
							RoomSysMsgEvent event = new RoomSysMsgEvent(message);
							EventBus.getDefault().post(event);
						} catch (Exception e) {
						}
					}
				});
			}

		};
	}

	private class DownMicOnClickListener implements View.OnClickListener {
		private String mMid;
		private Dialog dialog;
		private long startTime;
		boolean isMulti;

		DownMicOnClickListener(Dialog d, long time, String mid, boolean ismulti) {
			dialog = d;
			startTime = time;
			mMid = mid;
			isMulti = ismulti;
		}

		public void onClick(View v) {
			// Clicks within 2000 ms of startTime are ignored and the dialog stays open, so a quick
			// tap right after it appears does not drop the user from the mic.
			if (System.currentTimeMillis() - startTime < 2000) {
				return;
			}

			if (dialog != null) {
				dialog.cancel();
			}

			// A user who is neither host nor guest on the mic is only in the queue, so the queue
			// entry is cancelled. A user on the mic has the heartbeat stopped first, then the
			// down-mic message is sent.
			if (isHostOrGuestMic(Session.getCurrentAccount().uid) == false) {
				// 取消排麦
				downMic(true, null, MicMessage.CannelMicAction.OnLine, mMid, isMulti);
			} else {
				// 下麦
				stopHeartBeat();
				downMicMessage(null, MicMessage.CannelMicAction.OnLine, mMid, isMulti);
			}
		}
	};

	/**
	 * Holds one mic message to replay through its processor 1000 ms after post(). reset() clears
	 * the fields and any pending run, so a stale message is never replayed.
	 */
	private class UpHostTask implements Runnable {
		MicMessage fmsg = null;
		LiveObjectController.LiveObjectIndex fidx2 = null;
		LiveObjectController.LiveObjectIndex idx = null;

		public void reset() {
			mHandler.removeCallbacks(this);
			fmsg = null;
			fidx2 = null;
			idx = null;
		}

		public boolean invalid() {
			return (fmsg == null || getActivity() == null || getActivity().isFinishing());
		}

		@Override
		public void run() {
			if (mHandler == null)
				return;
			// Removes this task from the handler, so at most one pending copy of it is ever
			// queued.
			mHandler.removeCallbacks(this);
			if (invalid()) {
				return;
			}

			// While the up-mic dialog is showing, the run returns without reset(). fmsg is kept,
			// but nothing re-posts the task.
			if (null != upMicDialog && upMicDialog.isShowing()) {
				return;
			}

			// If the recorder is already at fidx2, the role is restored and the message is not
			// replayed.
			if (mLiveObjectController.findRecorderIndex() == fidx2) {
				ULog.d("luolei", "下麦，不用重复恢复上麦身份：" + fidx2.name());
			} else {
				ULog.d("luolei", "下麦，恢复上麦身份：" + fidx2.name());
				LiveMessageProcessV2 processor = messageProcessMap.get(fmsg.getKey());
				if (processor != null)
					processor.onServerMsg(fmsg);
			}

			reset();
		};

		void post() {
			if (mHandler == null)
				return;
			// Calling post() again cancels the earlier pending run, so only the latest call
			// counts. With no fmsg, nothing is queued.
			mHandler.removeCallbacks(this);
			if (fmsg == null)
				return;
			mHandler.postDelayed(this, 1000);
		}
	}
	/**
	 * onPreExecute and onPostExecute run on the UI thread. doInBackground runs on a worker thread
	 * and only does the background part of view setup.
	 */
	private class InitViewTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mGiftView = new LiveGiftView(getActivity(), mLiveGiftLayout);
			mCenterGiftView = new LiveCenterGiftView(getActivity());

			// Both views are raised above their siblings before being handed to the center gift
			// view.
			mTopGiftAnimalView.bringToFront();
			mFullVehicleView.bringToFront();
			mCenterGiftView.setTopGiftView(mTopGiftAnimalView);
			mCenterGiftView.setFullVehicleView(mFullVehicleView);

			mLiveObjectController = createLiveObjectController();
			mLiveObjectController.setFullShow(!is_normal_room);
			mController = createLiveController();

			if (getLyricViewVisibleListener() != null) {
				mController.setLyricViewVisibleListener(getLyricViewVisibleListener());
			}

			if (getCtlBtmLayoutChangeListener() != null) {
				mLiveControlBottomLayout.addOnLayoutChangeListener(getCtlBtmLayoutChangeListener());
			}

			mController.setControllerType(LiveControllerType.None);
			mGameController = new LiveGameController(getActivity(),mGameLayout);
			checkZhuYe(null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mGiftView != null) {
				mGiftView.backInitView();
			}
			if(mCenterGiftView != null)
			{
				mCenterGiftView.danmuView = (SlidingLayout)findViewById(R.id.room_danmu_view);
				mCenterGiftView.initView();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no center gift view, the rest of the setup is skipped.
			if(mCenterGiftView == null)
			{
				Log.e("lz99_", FullShowLiveRoomFragment.class.getSimpleName() + " cancel init!");
				return;
			}

			if (mGiftView != null) {
				mGiftView.frontInitView();
				mGiftView.setGiftHeight(1, UIUtil.getInstance().getmScreenHeight());
			}
			initVehicleView();
			reInitSendGiftBottomDialog();
			initData();
			// checkZhuYe runs again now that the views and data are set up.
			checkZhuYe(null);
		}
	}
}
