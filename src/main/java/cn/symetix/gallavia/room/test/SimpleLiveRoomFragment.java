/*
 * Runs the screen of a live singing room. It builds the video, audio and gift views, keeps the
 * chat pages, and reacts to room socket messages and EventBus events. onCreateView inflates the
 * layout, injects the guess controller and calls initView, which starts InitViewTask to build the
 * controllers and then initData for the pages. It also registers every processor in
 * messageProcessMap with the external message controller, and chooseMessageProcess routes each
 * message by key and flag. Taking the mic runs request, open, confirmation dialog and media ack
 * before upMic publishes. Mic users live in the LiveRoomShareObject singleton; onDestroyView
 * undoes the registrations and exitClean releases everything once.
 */
package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.gallavia.blackbeauty.room.game.fans.fragment.TaskFragment;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.blackbeauty.widgets.DragFloatingButton;
import cn.symetix.gallavia.widget.TabPageIndicator;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.logic.RoomPushActivityDialogLogic;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.DialogPkResults;
import cn.symetix.gallavia.room.InviteeMicView;
import cn.symetix.gallavia.room.InvitingMicFragment;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.MoreFragment;
import cn.symetix.gallavia.room.PrivateSessionFragment;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.UserListFragment;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.event.GiftEvent;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.PushActivityEvent;
import cn.symetix.gallavia.room.agora.event.UserInfoEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionBackEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.event.JoinRoomOKEvent;
import cn.symetix.gallavia.room.event.RoomChangeEvent;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.room.event.WebViewEvent;
import cn.symetix.gallavia.room.farmily.FamilyMemberListFragment;
import cn.symetix.gallavia.room.game.box.BoxFragment;
import cn.symetix.gallavia.room.game.guess.GuessBetFragment;
import cn.symetix.gallavia.room.game.guess.GuessController;
import cn.symetix.gallavia.room.game.guess.GuessSettingActivity;
import cn.symetix.gallavia.room.game.guess.GuessView;
import cn.symetix.gallavia.room.game.guess.component.DaggerGuessModuleInject;
import cn.symetix.gallavia.room.game.guess.event.GuessEvent;
import cn.symetix.gallavia.room.game.guess.event.GuessStickyEvent;
import cn.symetix.gallavia.room.game.guess.module.GuessGameModule;
import cn.symetix.gallavia.room.game.match.MatchEvent;
import cn.symetix.gallavia.room.game.match.MatchOperater;
import cn.symetix.gallavia.room.game.tibao.TiBao;
import cn.symetix.gallavia.room.game.tibao.TiBaoAnimFragment;
import cn.symetix.gallavia.room.tibao.TiBaoEvent;
import cn.symetix.gallavia.room.tibao.TiBaoFinishFragment;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.LockableScrollView;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.message.AnnualProgressMessage;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.message.FansProgressMessage;
import cn.symetix.gallavia.room.message.FlyMessage;
import cn.symetix.gallavia.room.message.Game;
import cn.symetix.gallavia.room.message.GameMessage;
import cn.symetix.gallavia.room.message.GameStatus;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveGameMessage.GameType;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.Lottery;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage.CannelMicAction;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.NotifyMessage;
import cn.symetix.gallavia.room.message.PopWebMessage;
import cn.symetix.gallavia.room.message.RefreshRoomActivityMessage;
import cn.symetix.gallavia.room.message.RoomActionMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage.SimpleType;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.savemic.SaveMicData;
import cn.symetix.gallavia.room.savemic.SaveMicSelectFragment;
import cn.symetix.gallavia.room.savemic.SaveMicSettingActivity;
import cn.symetix.gallavia.room.savemic.SaveMicStateDialog.INFO;
import cn.symetix.gallavia.room.savemic.SaveMicStateDialog.STATE;
import cn.symetix.gallavia.room.savemic.SaveMicStateDialog;
import cn.symetix.gallavia.room.savemic.event.SaveMicEvent;
import cn.symetix.gallavia.room.test.LiveController.LiveControllerType;
import cn.symetix.gallavia.room.test.LiveObject.LiveObjectType;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomListActivity;
import cn.symetix.gallavia.room.test.roomlist.PublicItemsListView;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.SimpleWebViewFragment;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.LoginRecoder;
import cn.symetix.gallavia.utils.DialogManager.DialogInfo;
import cn.symetix.gallavia.utils.DialogManager.ItemInfo;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.FFMPEGWrapper;
import cn.symetix.gallavia.utils.LocalSongUtils;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.AnnualView;
import cn.symetix.gallavia.widget.BoxView;
import cn.symetix.gallavia.widget.FansView;
import cn.symetix.gallavia.widget.FloatEnterRoomAnimView;
import cn.symetix.gallavia.widget.McPkDialog;
import cn.symetix.gallavia.widget.TurnRoomDialog;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.FastInputDataList;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GiftListEvent;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.LiveGame.Data.STATUS;
import com.garretra.kshare.requestobjs.LiveGame.DataBM.RoundState;
import com.garretra.kshare.requestobjs.LiveGame.DataBM;
import com.garretra.kshare.requestobjs.LiveGame.DataBox;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room.RoomClass;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomActivities;
import com.garretra.kshare.requestobjs.RoomExtends.RoomExtendType;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.RoomGameMsg;
import com.garretra.kshare.requestobjs.RoomRank;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.songstudio.AudioNode.InterruptAction;
import com.garretra.songstudio.AudioNode;
import com.garretra.songstudio.BaseSongStudio.OnFinishListener;
import com.garretra.songstudio.BaseSongStudio.OnInterruptListener;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.OnSongEndListener;
import com.garretra.songstudio.SongStudioInterface;
import com.jakewharton.rxbinding2.view.RxView;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener {

    /**
     * Log tag, and also the source tag passed to the login screen when an anonymous user taps the
     * gift button.
     */
    static String TAG = SimpleLiveRoomFragment.class.getSimpleName();

    /**
     * Supplied from outside through setMessageController and needed before onCreateView.
     * registerMessageController skips registration while it is null, and sendSocketMessage,
     * getSocketRouter and sendMessage all do nothing or return null without it.
     */
    private LiveMessageController messageController;

    public void setMessageController(LiveMessageController messageController) {
        this.messageController = messageController;
    }
    // 该对象内容是存储扩展对象， 如游戏对象
    /*****************************************************现在房间的信息********************************************/
	/**
	 * 房间扩展
	 */
	private RoomExtends mRoomExtends = null;
    /**
     * Packs the change flag and, when given, the room extension into the arguments so they survive
     * re-creation of the fragment. A null extension is left out, so onCreateView keeps
     * mRoomExtends null.
     */
    public static SimpleLiveRoomFragment newInstance(boolean isChange, RoomExtends mRoomExtends) {
        SimpleLiveRoomFragment fragment = new SimpleLiveRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChangeMode", isChange);
        if (mRoomExtends != null) {
            bundle.putSerializable("mRoomExtends", mRoomExtends);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments isChangeMode keeps its default false, so join lines and vehicle
        // animations are shown normally.
        if (getArguments() != null) {
            isChangeMode = getArguments().getBoolean("isChangeMode");
        }
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ULog.d(TAG,"onCreateView");
        // Inflated without a parent, so the root's own layout params from the XML are not applied;
        // the fragment keeps the root in mView and hands it out from getView.
        View view = inflater.inflate(R.layout.activity_room_sample, null);
        // Restores the room extension saved by newInstance; with no saved value the field stays
        // null and the Game-type checks below treat the room as an ordinary one.
        if (getArguments() != null && getArguments().getSerializable("mRoomExtends") != null) {
            RoomExtends mRoomExtends = (RoomExtends) getArguments().getSerializable("mRoomExtends");
            this.mRoomExtends = mRoomExtends;
        }
        // mView must be set before initView, because this class's findViewById searches inside
        // mView and returns null until it is stored.
        mView = view;
        // Fills the injected guessController, whose module receives the activity and this
        // fragment.
        DaggerGuessModuleInject.builder()
                .guessGameModule(new GuessGameModule(getActivity(), this))
                .build().inject(this);
        // initView runs before the processors are registered. Processors that arrive before
        // InitViewTask has filled liveMessageAdapters still find views; their chat lines are
        // dropped by the bounds check in addMessageToAdapter.
        initView();
        registerMessageController();
        registerGetMicReceiver(getActivity());
        EventBus.getDefault().register(this);
        if (getActivity() != null) {
            ((ILiveRoomActivity)getActivity()).setFragmentDestroyed(false);
        }
        // Two separate requests against the same room: the first fills the floating activity
        // container, the second fills the ad list that the one-second ad timer walks through.
        getRoomActivities();
        getRoomActions();
        return mView;
    }

    /**
     * Room action messages are added to the chat list and nothing else.
     */
    // room action msg
    // region room action processor
    protected class RoomActionMessageProcess extends LiveMessageProcessV2<RoomActionMessage> {

        @Override
        public void onCommonProcess(@NonNull @NotNull RoomActionMessage message) {
            addMessageToAdapter(0, message, true);
        }
    }

    // endregion
    // fly msg
    // region fly message processor
    protected class FlyMessageProcess extends LiveMessageProcessV2<FlyMessage> {

        @Override
        public void onCommonProcess(@NonNull @NotNull FlyMessage message) {
            // The fly container starts hidden in initView; the message itself decides what the
            // container shows.
            if (flyMessageViewContainer != null) {
                flyMessageViewContainer.show(message);
            }
        }
    }

    // region 年度礼物已投Process
    protected class AnnualProgressMessageProcess extends LiveMessageProcessV2<AnnualProgressMessage> {
        @Override
        public void onCommonProcess(@NonNull AnnualProgressMessage msg) {
            // Two targets are updated: the annual float view, if the container currently holds
            // one, and the activity score shown by the live controller.
            AnnualView annualView = floatGameViewContainer.getAnnualView();
            if (annualView != null) {
                annualView.updateProgress(msg);
            }
            if (mController != null) {
                mController.updateActivityScore(msg.getEventScore());
            }
        }
    }

    // region 粉丝团礼物已投Process
    protected class FansProgressMessageProcess extends LiveMessageProcessV2<FansProgressMessage> {
        @Override
        public void onCommonProcess(@NonNull FansProgressMessage msg) {
            FansView fansView = floatGameViewContainer.getFansView();
            if (fansView != null) {
                fansView.updateProgress(msg);
            }
            // Besides the float view, the new fans list and count are written into the room's fans
            // group. Posting REFRESH_FANS_INFO reaches this fragment's own onFansEvent, which
            // redraws the fans info on the controller.
            if (getRoom() != null && getRoom().fansGroup != null) {
                getRoom().fansGroup.setFans(msg.fans);
                getRoom().fansGroup.setFans_count(msg.fans_count);
                EventBus.getDefault().post(FansEvent.REFRESH_FANS_INFO);
            }
        }
    }

    // endregion
    // region 系统公告processor
    protected class NotifyMessageProcess extends LiveMessageProcessV2<NotifyMessage> {

        @Override
        public void onCommonProcess(@NonNull NotifyMessage msg) {
            // Only the online-user count is taken from the notice's room; everything else is
            // redrawn from the current room by showRoomInfo.
            if (msg.room == null || getRoom() == null) {
                return;
            }
            getRoom().onlineusers = msg.room.onlineusers;
            showRoomInfo(getRoom());
        }
    }

    private class ControlMicProcess extends LiveMessageProcessV2<LiveMessage> {

		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			// A mic control change reloads the mic list (only while the mic page is showing) and
			// adds a public line; the sender's own ack shows a success toast instead.
			refreshMicList();
			addMessageToAdapter(0, message, true);
		}
		@Override
		public void onAckMsg(@NonNull LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomFragment.this.getActivity(),
					SimpleLiveRoomFragment.this.getResources().getString(cn.symetix.gallavia.R.string.succeed));
		}
    }


    private class TrunRoomProcess extends LiveMessageProcessV2<ActionMessage> {
		@Override
		public void onCommonProcess(@NonNull ActionMessage message) {
			addMessageToAdapter(0, message, true);
		}
    }

    private class HostMicGiftProcess extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
    }

    private class ShareRoomProcess extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}


    }
    /**
     * Maps each socket message key to the processor that handles it. Some classes serve two keys
     * (Gift and Gift_Vehicle, Live_Game and Ac_Game), each key getting its own instance. The map
     * is filled in an instance initializer so the inner processor classes can reach this fragment.
     * registerMessageController and unregisterMessageController walk all entries, and
     * chooseMessageProcess looks a key up here directly.
     */
    private HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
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
            put(MessageKey.Message_MultiReqMic, new MultiReqMicMessage());
            put(MessageKey.Message_MultiInviteMic, new MultiInviteMicMessage());
            put(MessageKey.Message_MultiInviteRoom, new MultiInviteRoomMessage());
            put(MessageKey.Message_MultiConfirmRoom, new MultiConfirmRoomMessage());
            put(MessageKey.Message_MultiCancelRoom, new MultiCancelRoomMessage());
            put(MessageKey.Message_MultiDisconnectRoom, new MultiDisconnectRoomMessage());
            put(MessageKey.Message_MultiPkInvite, new PkInviteMessage());
            put(MessageKey.Message_MultiPkConfirm, new PkConfirmMessage());
            put(MessageKey.Message_MultiPkCancel, new PkCancelMessage());
            put(MessageKey.Message_MultiPkFinish, new PkFinishMessage());
            put(MessageKey.Message_MultiPkScore, new PkScoreMessage());
            put(MessageKey.Message_MultiPkStatus, new PkStatusMessage());
            put(MessageKey.Message_MultiChangeMic, new MultiChangeMicMessage());
            put(MessageKey.Message_MultiCloseMic, new MultiColseMicMessage());
            put(MessageKey.Message_MultiMedia, new MultiMediaMessage());
            put(MessageKey.Message_MultiOpenMic, new MultiOpenMicMessge());
            put(MessageKey.Message_MultiDelMic, new MultiDelMicMessage());
            put(MessageKey.Message_MultiCancelMic, new MultiCancelMicMessage());
            put(MessageKey.Message_GlobalGift, new GlobalGiftMessageProcess());
            put(MessageKey.Message_Change_HostMic, new ChangeHostMicProcess());
            put(MessageKey.Message_Open_HostMic, new OpenHostMicProcess());
            put(MessageKey.Message_Close_HostMic, new CloseHostMicProcess());
            put(MessageKey.Message_Set_HostMic, new SetHostMicProcess());
            put(MessageKey.Message_Cancel_HostMic, new CancelHostMicProcess());
            put(MessageKey.Message_Share_Room, new ShareRoomProcess());
            put(MessageKey.Message_Follow_User, new FollowUserProcess());
            put(MessageKey.Message_Send_HostMic, new HostMicGiftProcess());
            put(MessageKey.Message_Control_Mic, new ControlMicProcess());

            put(MessageKey.Message_Lottery, new LotteryProcess());
            put(MessageKey.Message_Box_Game, new BoxGameMsgProcess());
            put(MessageKey.Message_Turn_Room, new TrunRoomProcess());
            put(MessageKey.Message_Guess_Game, new GuessGameMsgProcess());
            put(MessageKey.Message_Fans_Task_Progress, new FansProgressMessageProcess());
            put(MessageKey.Message_Annual_Progress, new AnnualProgressMessageProcess());
            put(MessageKey.Message_Room_Game_Msg, new RoomGamePhizMsgProcess());
            put(MessageKey.Message_Live_Game, new LiveGameProcess());
            put(MessageKey.Message_Ac_Game, new LiveGameProcess());
            put(MessageKey.Message_NOTIFY , new NotifyMessageProcess());
            put(MessageKey.Message_Fly_Msg, new FlyMessageProcess());
            put(MessageKey.Message_Refresh_Room_ACTIVITY, new RefreshRoomActivityProcess());
            put(MessageKey.Message_Pop_Web, new PopWebMessageProcess());
            put(MessageKey.Message_Room_Action, new RoomActionMessageProcess());
        }
    };

    /**
     * Main-thread handler for delayed UI work and for codes posted by this class and others.
     * 0x100, 0x200, 0x300 and 7 are literal codes, the rest come from MessageConsts. exitClean
     * removes every pending message and callback from it.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ULog.d(TAG, "mHandler.handleMessage: " + msg.what);
            switch (msg.what) {
                case 0x100:
                    // Goes back to this room's activity screen, for callers that post code 0x100.
                    backToCurrentActivity();
                    break;
                case 0x200:
                    // Code 0x200 posts itself again every 2000 ms while the activity is not
                    // finishing. Once started, the bitrate keeps updating until the activity
                    // finishes or exitClean clears the queue.
                    if(!isFinishing()) {
                        if(mController != null) {
                            mController.updateBitrate();
                        }
                        mHandler.sendEmptyMessageDelayed(0x200, 2000);
                    }
                    break;
                case 0x300:
                    onEncodeFinish();
                    break;
                case 7:
                    // Code 7 is posted by the primary-slot song-end listener in upMic, and only in
                    // Game-type rooms; it unlocks the game panel's start button and lets the panel
                    // handle the end of the song.
                    if (mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
                        gameFragment.unlockStartButton();
                        gameFragment.processSongEnd();
                    }
                    break;
                // Code 0 has an empty body and no break, so it falls into code 1;
                // sendMessageToHandle posts code 1 with a SocketMessage.
                case 0:{
                }
                case 1:{
                    if(msg.obj instanceof SocketMessage){
                        SocketMessage message = (SocketMessage)msg.obj;
                        // Only a parsed RoomGamePhizMessage result is acted on; any other socket
                        // message posted here is ignored.
                        if (message.mResult != null && message.mResult.mParseResult instanceof RoomGamePhizMessage) {
                            addGameMsgToAdpter((RoomGamePhizMessage) message.mResult.mParseResult);
                        }
                    }
                    break;
                }
                case MessageConsts.GIFT_MSG_CONTINUE_CLOSE:
                    hideContinueGift();
                    break;
                case MessageConsts.ENTER_BLACK_ROOM_MSG_SHOW:
                    hideEnterBlackRoom();
                    break;
                case MessageConsts.ENTER_NORMAL_ROOM_MSG_SHOW:
                    hideEnterNormalRoom();
                    break;
                // Hidden-room and normal-room entrance notices both end through
                // hideEnterNormalRoom.
                case MessageConsts.ENTER_HIDDEN_ROOM_MSG_SHOW:
                    hideEnterNormalRoom();
                    break;
                case MessageConsts.ENTER_ASSISTANT_MSG_SHOW:
                    hideAssistant();
                    break;
                case MessageConsts.GIFT_ENTER_ROOM:
                    enterRoom();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built on the first push-activity event and reused for later ones.
     */
    private RoomPushActivityDialogLogic roomPushActivityDialogLogic = null;

// 为直播间运营广告服务
List<GuangChang.Item> mRoomActions = new ArrayList<>();
     /**
      * Seconds to wait before each ad; index i belongs to mRoomActions index i, and
      * showRoomActions stops at the shorter of the two lists.
      */
     List<Integer> mRoomActionIntervalList = new ArrayList<>();
     /**
      * Millisecond time of the last ad step, 0 until showRoomActions first runs and starts the
      * clock.
      */
     long lastShowTime = 0;
     /**
      * Index of the last ad handled; -1 makes the next step try index 0. It only grows, so each ad
      * is tried at most once while this fragment lives.
      */
     int lastPos = -1;

/**
 * 运营广告控件信息消息（如：进入直播间，显示 banner，显示 pop 弹框等等）.
 */
    protected class PopWebMessageProcess extends LiveMessageProcessV2<PopWebMessage> {

        @Override
        public void onCommonProcess(@NonNull PopWebMessage popWebMessage) {

            // The entry opens UI on the activity, so the message is dropped once the activity is
            // gone or finishing.
            if(getActivity() == null || getActivity().isFinishing()) return;

            UIUtils.GuangChangItemEntryReal(getActivity(),popWebMessage.getItem(),true,true);
        }

    }

    protected class RefreshRoomActivityProcess extends LiveMessageProcessV2<RefreshRoomActivityMessage> {
        @Override
        public void onCommonProcess(@NonNull RefreshRoomActivityMessage msg) {
            // Only the "room_activity" refresh target reloads the floating activities; any other
            // target is ignored.
            if ("room_activity".equals(msg.refresh_target)) {
                getRoomActivities();
            }
        }
    }

    /**
     * Shared by all entrance notices; the hide methods and enterRoom only change its visibility.
     */
    FloatEnterRoomAnimView floatEnterRoomAnimView;
    /**
     * Created in prepareInput after the join ack, so it stays null until then.
     */
    private RoomGameHelper gameHelper;
    /**
     * Shout text kept between the confirmation dialog opened by sendGiftMessage and its positive
     * click (request code 104).
     */
    private String hanhuaMsg;
	
	/**
	 * Shout gift kept for the same confirmation; onPositiveButtonClicked sends it with hanhuaMsg.
	 */
	private Gift mGift_HanHua = null;
    /**
     * Songs asked for by reqMic, waiting to be matched and removed when the server opens the mic
     * in OpenMicMessage.
     */
    public ArrayList<Song> upMicSongList;
    /**
     * Pager adapter built in initData; it also exposes the user-list, more and private chat
     * fragments used across this class.
     */
    public SessionFragmentAdapter mAdapter;
	// 视频视窗处理控制类
    //播放/录制 对象控制器
	/**
	 * 控制器
	 */
	private LiveObjectController mLiveObjectController = null;
			
	/**
	 * ui
	 */
	public LiveController mController = null;
	/**
	 * Game overlay controller built in InitViewTask; shows lottery, scores and PK results.
	 */
	private LiveGameController mGameController = null; // 游戏处理控制类

    /**
     * Club relation of a club room, created in showRoomInfo. It is reloaded when the account
     * changes in onResume and when a family message concerns the current user.
     */
    public Club mGetRelation = null;

    /**
     * Top margin of the collapsed message area in dp, from initSmartScaleUI. showOrHideMessage
     * turns it back into pixels for the margin.
     */
    private int mMessageLayoutMarTop = 0;

    /**
     * Root of the inflated layout; findViewById and getView both go through it.
     */
    private View mView = null;
    
    /**
     * Full-size cover added in initView. Setting even a null click listener makes the view
     * clickable, so it takes touches until the first join ack removes it.
     */
    private View shadeView = null;                                 // 遮罩布局
    private FrameLayout mHeadVideoView = null;           // 用户播放视频主视窗 全屏模式 
    private FrameLayout mRightVideoView = null;         // 用户播放视频右边视窗 全屏模式
    private FrameLayout mHostShowView = null;				// 主播信息显示视窗 
    private ViewGroup mLiveControlLayout = null;      // 用户操作控制视窗
    private FrameLayout mLiveControlBottomLayout = null; // 用户底部工具条控制视窗
    private ViewGroup mLiveGiftLayout = null;           // 礼物控制栏
    private ViewGroup mVehicleLayout = null;
    private ViewGroup mGameLayout=null;                 //游戏处理

    // region 悬浮控件区
    private RoomFloatGameViewContainer floatGameViewContainer = null;
    /**
     * Hidden at start; filled by the room activities request and shown or hidden with the input.
     */
    private FloatActivitiesViewContainer floatActivitiesViewContainer = null;

	/**
	 * Room Message
	 */
    private List<ArrayListAdapter<BaseMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<BaseMessage>>();

    /**
     * Pages as used here: 0 public chat, 1 private chat, 2 mic and user list, 3 more page with the
     * gift badge.
     */
    private ViewPager mPager;
    private TabPageIndicator tabPageIndicator;
    
    private LiveGiftView mGiftView= null;            // 礼物视图
	
    // 中心礼物视图， 座驾、顶部广播
	/**
	 * 全局礼物 和 主播礼物 view
	 */
	private LiveCenterGiftView mCenterGiftView = null;
    private SimpleDraweeView mTopGiftAnimalView = null;   // 顶部礼物动画视图
    private ViewGroup mFullVehicleView = null;            // 全屏座驾视图


    /**
     * Built and run once in initView; its onPostExecute finishes set-up by calling initData.
     */
    private InitViewTask mInitViewTask = null;
    
    private TimeEventList mTimeEventList = new TimeEventList(); // 时间事件统计
    /**
     * Set on the first exitClean call so the teardown runs only once, and checked by upHostMic so
     * no host mic starts after teardown.
     */
    private boolean exitClean = false;
	
    // 礼物
	// 在房间直接发送礼物窗口
	private SendGiftBottomDialog mSendGiftBottomDialog = null;
    /**
     * Account seen at the last onResume; a different uid on the next resume reloads the club
     * relation.
     */
    private Account mUser = null;

    /**
     * True between onPause and onResume; others read it through isOnPauseLifeCircle.
     */
    private boolean onPauseLifeCircle = false;

    /**
     * Hidden at start; shows fly messages and is told about destruction in exitClean.
     */
    private FlyMessageViewContainer flyMessageViewContainer = null;

    protected void initView() {

        // The status-bar spacer takes the system status-bar height, and only while an activity is
        // attached.
        if (getActivity() != null)
            mView.findViewById(R.id.status_bar).getLayoutParams().height = DisplayUtils.getStatusBarHeight(getActivity());

        // Must run before the gift layout sizing below, which reads mMessageLayoutMarTop.
        initSmartScaleUI();

        // Adds the touch cover over the whole container; JoinMessage's ack removes it.
        this.shadeView = new View(getActivity());
        this.shadeView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) findViewById(R.id.container)).addView(shadeView);
        shadeView.setOnClickListener(null);

        mLiveControlLayout = (ViewGroup) findViewById(R.id.room_live_control_layout);
        mLiveControlBottomLayout = (FrameLayout) findViewById(R.id.room_activity_layout);
        mLiveGiftLayout = (ViewGroup) findViewById(R.id.room_live_gift_layout);
        mVehicleLayout = (ViewGroup) findViewById(R.id.fl_vehicle);
        mHeadVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout);
        mRightVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout_right);
        mHostShowView = (FrameLayout) findViewById(R.id.room_host_show_layout);
        // The right video window stays hidden until a second stream is shown.
        mRightVideoView.setVisibility(View.GONE);
        mGameLayout = (ViewGroup) findViewById(R.id.game_layout);
        floatGameViewContainer = (RoomFloatGameViewContainer) findViewById(R.id.float_game_icon_container);
        floatGameViewContainer.setVisibility(View.GONE);
        flyMessageViewContainer = (FlyMessageViewContainer) findViewById(R.id.fly_message_container);
        flyMessageViewContainer.setVisibility(View.GONE);
        floatActivitiesViewContainer = (FloatActivitiesViewContainer) findViewById(R.id.float_activities_container);
        floatActivitiesViewContainer.setVisibility(View.GONE);

        mPager = (ViewPager) findViewById(R.id.pager);
        tabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Keeps up to five pages on each side of the current one alive, so chat lists keep their
        // views while another tab is shown.
        mPager.setOffscreenPageLimit(5);

        floatEnterRoomAnimView = (FloatEnterRoomAnimView) findViewById(R.id.enter_room_float_anim_container_ll);
        // The entrance notice may use the screen width minus 24 dp and pauses at 14 dp.
        floatEnterRoomAnimView.setMaxWidth(UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dp2px(24.0F));
        floatEnterRoomAnimView.setPausePosi(UIUtil.getInstance().dp2px(14.0F));

        ViewGroup.LayoutParams layoutParams = mLiveGiftLayout.getLayoutParams();
        layoutParams.height = mMessageLayoutMarTop;
        View videoView = findViewById(R.id.room_video_layout);
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        // Video height follows the scale type. TypeOne and TypeTwo give a square of screen width,
        // TypeThree gives 4:3, so a 1080 px wide screen gives 1080 or 810 px. Any other type
        // leaves 0.
        int height = 0;
        switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
            case TypeOne:
            case TypeTwo:
                height = UIUtil.getInstance().getmScreenWidth();
                break;
            case TypeThree:
                height = UIUtil.getInstance().getmScreenWidth() * 3 / 4;
                break;
            default:
                break;
        }
        params.height = height;
        videoView.setLayoutParams(params);

        // The control and gift layouts take the same height so they cover exactly the video area.
        params = mLiveControlLayout.getLayoutParams();
        params.height = height;
        mLiveControlLayout.setLayoutParams(params);

        params = mLiveGiftLayout.getLayoutParams();
        params.height = height;
        mLiveGiftLayout.setLayoutParams(params);

        findViewById(R.id.room_sendmessage_btn).setOnClickListener(this);

        // throttleFirst lets one tap through per second and drops the rest. Anonymous users are
        // sent to login; others get the gift dialog aimed at the current mic user.
        RxView.clicks(findViewById(R.id.room_gift_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                if (Session.getCurrentAccount().isAnonymous()) {
                    LoginByThirdActivity.launch(getActivity(), TAG);
                } else {
                    sendGift(LiveRoomShareObject.getInstance().getMicUser());
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        });

        // The get-mic button hides the song tip, logs the start of the mic timing, clears the
        // connect-mic badge and checks on the server whether this room lets the user get the mic.
        findViewById(R.id.room_getmic_btn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                findViewById(R.id.room_diange_tip).setVisibility(View.GONE);
                mTimeEventList.addEvent(new TimeEvent("rm_mic", "begin", ""));
                setMultiReqNum(0);
                SimpleLiveRoomFragment.this.checkCanGetMic(getRoom().rid);
            }
        });
        findViewById(R.id.room_hostmic_btn).setOnClickListener(this);
        findViewById(R.id.room_viewers_btn).setOnClickListener(this);
        findViewById(R.id.room_share_btn).setOnClickListener(this);

        // Starts with the connect-mic badge cleared.
        setMultiReqNum(0);
        // The first-room tip flag is saved as false before the tip shows, so the tip appears once
        // for this app's stored preferences.
        boolean isFirstEnterRoom = PreferencesUtils.loadPrefBoolean(getActivity(), "isFirstEnterRoom", true);
        if (isFirstEnterRoom) {
            PreferencesUtils.savePrefBoolean(getActivity(), "isFirstEnterRoom", false);
            toastTip(getString(R.string.no_people_long_on_mic_tips), 5000);
        }

        mTopGiftAnimalView = (SimpleDraweeView) findViewById(R.id.room_giftmsg_img_top);
        mFullVehicleView = (ViewGroup) findViewById(R.id.room_full_vehicle_layout);

        // Builds the gift views and controllers; everything that needs them, including the pager
        // data, waits for its onPostExecute.
        mInitViewTask = new InitViewTask();
        mInitViewTask.execute();

        // The screen opens with the message area collapsed below the video and the get-mic button
        // showing.
        showOrHideMessage(false);
        setGetMicBtnStatus(1);

        LockableScrollView scrollView = (LockableScrollView) findViewById(R.id.scrollView);
        // The outer scroll view is locked so only the inner lists scroll.
        scrollView.setScrollingEnabled(false);

        mFloatLaugh = (DragFloatingButton) findViewById(R.id.float_btn_laugh);
        mFloatLaugh.setOnClickListener(this);
        // The laugh button stays hidden until a recorder whose studio supports a third sound is
        // started.
        showOrHideLaugh(false, null);

    }

    /**
     * Computes in dp the top margin of the message area so it starts under the video. TypeOne
     * gives pxTodp(W), TypeTwo pxTodp(W) - 40, TypeThree pxTodp(W / 4 * 3) - 40, with W the screen
     * width in px; for W = 1080 the last uses 810. Other types leave 0.
     */
    private void initSmartScaleUI() {
        switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
            case TypeOne:
                mMessageLayoutMarTop = (int) UIUtil.getInstance().pxTodp(UIUtil.getInstance().getmScreenWidth());
                break;
            case TypeTwo:
                mMessageLayoutMarTop = (int) UIUtil.getInstance().pxTodp(UIUtil.getInstance().getmScreenWidth()) - 40;
                break;
            case TypeThree:
                mMessageLayoutMarTop = (int) UIUtil.getInstance().pxTodp(UIUtil.getInstance().getmScreenWidth() / 4 * 3) - 40;
                break;
            default:
                break;
        }
        ULog.d(TAG, "----------计算结果dp----" + mMessageLayoutMarTop);
    }

    /**
     * Searches only inside the inflated root, so it returns null until onCreateView has stored
     * mView.
     */
    public View findViewById(int id) {
        return mView != null ? mView.findViewById(id) : null;
    }

    /**
     * A positive count lights the dot on tab 2 only while another tab is showing; zero or less is
     * always passed on. The same count also goes to the user-list fragment when it exists.
     */
    private void setMultiReqNum(int num) {
        if (num > 0) {
            if (mPager.getCurrentItem() != 2) {
                KShareUtil.setTip(num, tabPageIndicator.getChildRedDot(2));
            }
        } else {
            KShareUtil.setTip(num, tabPageIndicator.getChildRedDot(2));
        }
        if (mAdapter != null && mAdapter.mUserListFragment != null) {
            mAdapter.mUserListFragment.updateLianMianNum(num);
        }
    }

    /**
     * Places the center gift view's content full width in the vehicle layout; needs
     * mCenterGiftView from InitViewTask.
     */
    private void initVehicleView() {
        mVehicleLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mVehicleLayout.addView(mCenterGiftView.getContentView(), params);
    }

    /**
     * Runs from InitViewTask.onPostExecute. mAdapter is built first because initMessageAdapters
     * creates one message adapter per page count it reports, and those adapters are handed back
     * before the pager is bound.
     */
    private void initData() {
        upMicSongList = new ArrayList<Song>();

        mAdapter = new SessionFragmentAdapter(getChildFragmentManager(), getRoom());

        // Asks for this room's gift list; getGiftListener caches it and loads gift sounds.
        initGiftList();
        // 初始化消息
        initMessageAdapters();
        mAdapter.setAdapters(liveMessageAdapters);

        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(mOnPageChangeListener);
        tabPageIndicator.setViewPager(mPager);
        // Selecting page 1, 2 or 3 clears that tab's badge by passing -1; the pager's own listener
        // separately re-points the list activity's swipe.
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ULog.d(TAG + "Page", "onPageSelected: " + position);
                switch (position) {
                    case 1:
                        KShareUtil.setNumUpIcon(-1, (TextView) tabPageIndicator.getChildCountRedDot(1));
                        break;
                    case 2:
                        KShareUtil.setTip(-1, tabPageIndicator.getChildRedDot(2));
                        break;
                    case 3:
                        KShareUtil.setTip(-1, tabPageIndicator.getChildRedDot(3));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setListView();
    }

    public void removeSendGiftTipMsg() {
        // Drops the code 6 message that the first join ack schedules three minutes ahead.
        mHandler.removeMessages(6);
    }


    /**
     * Undoes onCreateView in reverse: dialogs and helper released, processors and the receiver
     * unregistered, EventBus left, then exitClean. The activity is told the fragment is gone and
     * the shared mic users are cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSendGiftBottomDialog != null) {
            mSendGiftBottomDialog.destroy();
        }
        if (gameHelper != null) {
            gameHelper.onDestory();
        }
        unregisterMessageController();
        unregisterGetMicReceiver(getActivity());
        ULog.d(TAG, "onDestroyView");
        EventBus.getDefault().unregister(this);
        exitClean();
        if (getActivity() != null) {
            ((ILiveRoomActivity) getActivity()).setFragmentDestroyed(true);
            LiveRoomShareObject.getInstance().setMicUser(null);
            LiveRoomShareObject.getInstance().setMicRightUser(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Guarded by exitClean, so a second call does nothing, for example from the leave dialog and
     * then from onDestroyView.
     */
    public void exitClean() {
        if (!exitClean) {
            exitClean = true;

            if (mHandler != null) {
                // Removing everything first stops the 0x200 bitrate loop, countdowns and delayed
                // tasks from touching views that are torn down below.
                mHandler.removeCallbacksAndMessages(null);
            }

            // Must run while mLiveObjectController and mController still exist, since going down
            // uses both; they are released right after.
            downMic();
            if (mLiveObjectController != null)
                mLiveObjectController.destory();
            mLiveObjectController = null;
            mLiveControlLayout = null;

            if (mController != null) {
                mController.clean();
            }
            mController = null;
            if (mGiftView != null) {
                mGiftView.destory();
            }
            if (mGameController != null) {
                mGameController.clean();
            }
            mGameController = null;
            mGiftView = null;
            mLiveGiftLayout = null;
            if (mCenterGiftView != null) {
                mCenterGiftView.destory();
            }
            mCenterGiftView = null;
            if (flyMessageViewContainer != null) {
                flyMessageViewContainer.onDestroy();
            }
            if (mAdapter != null) {
                mAdapter.destory();
            }
            // After this the adapter list is empty, so any later chat line is dropped by
            // addMessageToAdapter.
            destoryMessageAdapters();
            if (mPager != null) {
                mPager.clearOnPageChangeListeners();
            }

            MarqueeText room_notice_layout = ((MarqueeText) findViewById(R.id.room_notice_layout));

            room_notice_layout.stopScroll();

            mHeadVideoView = null;
            mRightVideoView = null;
            LiveDialogUtil.dismissUserDialog();
            KShareApplication.getInstance().onDestroy();
            // The shared mic user is cleared here too, so other screens do not see a stale
            // performer.
            LiveRoomShareObject.getInstance().setMicUser(null);
            // Both Rx countdowns and the ad timer are disposed so no tick runs after teardown.
            tiBaoDispose();
            actionsDispose();
            stopShowInnerADTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGiftView != null) {
            mGiftView.onPause();
        }
        // Read by others through isOnPauseLifeCircle.
        onPauseLifeCircle = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        onPauseLifeCircle = false;
        // An anonymous account is refreshed first, in case the user logged in on another screen.
        if (Session.getCurrentAccount().isAnonymous()) {
            Session.getSharedSession().updateAccount();
        }
        Account current = Session.getCurrentAccount();

        // The first resume only records the account; later resumes compare uids and reload the
        // club relation when a different user is signed in.
        if (mUser == null) {
            mUser = current;
        }
        if (!current.uid.equalsIgnoreCase(mUser.uid)) {
            if (mGetRelation != null) {
                mGetRelation.getRelation();
            }
        }
        mUser = current;
        // Room notifications are cleared while the user is looking at the room.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
            NotificationUtils.cancelNotifcation(getActivity());
        if (mGiftView != null) {
            mGiftView.onResume();
        }
        // The ad timer runs between onResume and onStop.
        startShowInnerADTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopShowInnerADTimer();
    }

    private boolean isMe(User user) {
        // Compares uids ignoring case against the signed-in account; null is never the current
        // user.
        return ((user != null) && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid));
    }

    private void initMessageAdapters() {
        // Pages 0 and 1 keep up to 100 lines and scroll through a buffer; every other page keeps
        // up to 500. Short clicks go to roomMessageClickListener and long clicks to
        // popLongClickDialog.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            RoomMessageAdapter adapter = new RoomMessageAdapter(getActivity(), i, getRoom());
            if (i == 0 || i == 1) {
                adapter.setLimit(100, false);
                adapter.setUseBufferForScorll(true);
            } else {
                adapter.setLimit(500, false);
            }

            adapter.setListener(roomMessageClickListener);
            adapter.setOnRoomMessageLongClickListener(new RoomMessageAdapter.OnRoomMessageLongClickListener() {
                @Override
                public void onRoomMessageLongClick(LiveMessage liveMessage, CharSequence message) {
                    popLongClickDialog(liveMessage, message);
                }
            });
            liveMessageAdapters.add(adapter);
        }
    }

    private void destoryMessageAdapters() {
        // Each adapter loses its listener and items before the list is cleared, so adapters still
        // held by page fragments stop calling back.
        for (int i = 0; i < liveMessageAdapters.size(); i++) {
            RoomMessageAdapter adapter = (RoomMessageAdapter) liveMessageAdapters.get(i);
            adapter.setListener(null);
            adapter.clearItem();
        }
        liveMessageAdapters.clear();
    }

    /**
     * Floating laugh button; a tap plays the laugh sound through the live object controller.
     */
    private DragFloatingButton mFloatLaugh;

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Request codes: 101 comes from the leave dialog in backAffirm, 104 from the shout
        // confirmation in sendGiftMessage.
        switch (requestCode) {
            case 101:
                // Someone on the mic first sends a cancel for their own mic id, so the server
                // frees the slot before the activity finishes.
                if (isOnMic()) {
                    LiveObjectController.LiveObjectIndex liveObjectIndex = findMicUser(Session.getCurrentAccount().uid);
                    if (liveObjectIndex != null) {
                        LiveObject liveObject = findLiveObj(liveObjectIndex);
                        if (liveObject != null && liveObject.getUser() != null) {
                            downMicMessage(null, null, liveObject.getUser().mMicId, false);
                        }
                    }
                }
                if (getActivity() != null) {
                    // The message controller is cleaned and exitClean runs before finish, so
                    // teardown does not wait for onDestroyView.
                    if (messageController != null) messageController.clean();
                    exitClean();
                    getActivity().finish();
                }
                break;
            case 104:
                // Sends the shout kept by sendGiftMessage; its listener reloads the shout room
                // info when done.
                mGift_HanHua.Hanhua(getRoom().rid, hanhuaMsg);
                mGift_HanHua.setListener(mGiftListener);
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    public void sendSocketMessage(final LiveMessage msg) {
        // The single exit for outgoing room messages; with no message controller the message is
        // dropped without notice.
        if (messageController != null) {
            messageController.sendMessage(msg, false);
        }
    }


    private void backAffirm() {
        if (getActivity() != null) {
            // Request code 101 routes the OK button to the leave case of onPositiveButtonClicked.
            MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                    .setTitle(getResources().getString(R.string.tip)).setMessage(R.string.room_leave_dialog_tip)
                    .setNegativeButtonText(R.string.cancel).setRequestCode(101)
                    .setPositiveButtonText(R.string.ok).show();
        }
    }
    
    /****************************************************** UI *************************************************/
    private RoomInputFragment inputFragment;
	/**
	 * Uid of the last user this account sent a gift to, set in GiftMessageProcess;
	 * getGiftDialogMicList preselects that user.
	 */
	private String mSendGiftUid;

    /**
     * Current box game data, set by setLiveGameBoxEvent and LiveGameProcess;
     * reInitSendGiftBottomDialog reads its entry gift.
     */
    private LiveGame.DataBox dataBox;

	/**
	 * The host-mic tip is shown only on the first switch to status 3 in this fragment.
	 */
	private boolean hasShowTips = false;
	
	/**
	 * Target and privacy of the next chat line, set by sendMessage(User, boolean) and read when
	 * the input sends.
	 */
	private User mSendMessageUser = null;
	private boolean mSecret = false;


	/**
	 * Latest viewer list, dismissed before the gift dialog or chat input opens.
	 */
	private TableUserListFragment tableUserListFragment;
	/**
	 * Save or kill chooser shown before a gift to the primary mic user while a save-mic round
	 * runs.
	 */
	private SaveMicSelectFragment selectFragment;

	/**
	 * Posted on EventBus to open the gift dialog aimed at the room owner, optionally with a gift
	 * already chosen.
	 */
	public static class SendGiftEvent {
		public String gid = null;

		public SendGiftEvent() {
			this.gid = null;
		}

		public SendGiftEvent(String gid) {
			this.gid = gid;
		}
	}

	/**
	 * Non-null while a jump dialog is open; cleared by its dismiss listener so only one is shown
	 * at a time.
	 */
	private Dialog jumpRoomDialog;
	/**
	 * Wait dialog for a game message, created by gameMsgRun and closed by dissmissGameMsgDialog.
	 */
	private ProgressLoadingDialog dialog;

    /** While true (a re-entered room), vehicle messages and public-screen entries are skipped. */
    private boolean isChangeMode = false;

    /** The game panel of a Game room; the song end unlocks its start button. */
    private GameFragment gameFragment;

    /** Shows the wait dialog for a game message; showGameMsgDialog posts it 500 ms late. */
    private Runnable gameMsgRun = new Runnable() {
        @Override
        public void run() {
            // A finishing activity gets no dialog.
            if (isFinishing())
                return;
            dialog = new ProgressLoadingDialog(getActivity(), getResources().getString(R.string.message_send_ing));
            dialog.show();
        }
    };

    /** A page change points the list activity's swipe at the list of the page now shown. */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setListView();
        }
    };

    /** A click on a chat, join or gift line opens the input to that user: page 1 privately, else in public. */
    private RoomMessageAdapter.OnRoomMessageClickListener roomMessageClickListener = new RoomMessageAdapter.OnRoomMessageClickListener() {
        @Override
        public void OnItemClick(BaseMessage message, int position) {
            // Anonymous users get the login prompt and non-live messages are ignored; a click on
            // the user's own line does nothing.
            if (KShareUtil.processAnonymous(getActivity()) || !(message instanceof LiveMessage)) return;
            User user = SimpleLiveRoomActivity.messageUser((LiveMessage) message);
            if (user != null && !user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                sendMessage(user, mPager.getCurrentItem() == 1);
            }
        }

        @Override
        public void OnItemIconClick(BaseMessage message, int position) {
        }
    };

    /** Caches the room's gift list and sets up the gift sounds from a fresh (not cached) list. */
    private SimpleRequestListener getGiftListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            super.onRequestFinished(obj);
            if (KShareApplication.getInstance() != null && obj instanceof GiftList) {
                GiftUtils.saveGiftListToCache((GiftList) obj);
                GiftUtils.resetHash();
                // Cached answers skip the sound step, so gift sounds are only fetched after a
                // fresh list.
                if (!obj.isCache()) {
                    initGiftSound((GiftList) obj);
                }
            }
        }
    };

    /** A sent shout reloads the shout room info; a failure shows its error. */
    private SimpleRequestListener mGiftListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            refreshHanHuaRoomInfo();
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            // Errno -1000 is not shown; it is the same code mApplyRequestListener treats as a
            // finished request.
            if (obj.getErrno() != -1000)
                KShareUtil.showToast(KShareApplication.getInstance(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
        }
    };

    /** Adds the family's pending applications to the count on the family tab. */
    private SimpleRequestListener mApplyRequestListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            if (obj.getErrno() == -1000) {
                // Adds the server's count of pending club applications onto the running count and
                // shows the total.
                mClubUserApply += Session.getSharedSession().getNotifyNum().notifyClubApply;
                updateClubApplyNotify(mClubUserApply);
            }
        }
    };

    /** The entrance notices (black, normal, hidden room, assistant) share the float entrance view. */
    private void hideEnterBlackRoom() {
        floatEnterRoomAnimView.setVisibility(View.GONE);
    }

    private void hideEnterNormalRoom() {
        floatEnterRoomAnimView.setVisibility(View.GONE);
    }

    private void hideAssistant() {
        floatEnterRoomAnimView.setVisibility(View.GONE);
    }

    /** The gift entrance shows the float entrance view again. */
    private void enterRoom() {
        floatEnterRoomAnimView.setVisibility(View.VISIBLE);
    }

    /** A continued gift ends by hiding the top gift picture. */
    private void hideContinueGift() {
        mTopGiftAnimalView.setVisibility(View.GONE);
    }

    /** A finished recording shows the recorder's info again. */
    private void onEncodeFinish() {
        mController.showRecordInfo();
    }

    /** The user of the recorder that closeRecorder stopped, or null when none was running. */
    static User userOf(android.util.Pair<LiveObjectIndex, LiveObject> closed) {
        return closed.first == null ? null : closed.second.getUser();
    }

	private void setGetMicBtnStatus(int status) {
		// Status 1 shows the get-mic button. Any other status shows the host-mic button: 2 with
		// the on icon, 3 with the off icon and, the first time, a 5 second tip. The status goes
		// into the button tag, which onClick reads to toggle between 2 and 3.
		findViewById(R.id.hostmic_tips).setVisibility(View.GONE);
		if (status == 1) {
			findViewById(R.id.room_getmic_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.room_hostmic_btn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.room_getmic_btn).setVisibility(View.GONE);
			findViewById(R.id.room_hostmic_btn).setVisibility(View.VISIBLE);
			switch (status) {
			case 2:
				((ImageView) findViewById(R.id.room_hostmic_btn))
						.setImageResource(R.drawable.hostmic_on);
				break;

			case 3:
				if (!hasShowTips) {
					findViewById(R.id.hostmic_tips).setVisibility(View.VISIBLE);
					hasShowTips = true;
					// The tip is hidden again 5000 ms later.
					mHandler.postDelayed(() -> {
						findViewById(R.id.hostmic_tips).setVisibility(View.GONE);
					}, 5000);
				}

				((ImageView) findViewById(R.id.room_hostmic_btn))
						.setImageResource(R.drawable.hostmic_off);
				break;
			default:
				break;
			}
			findViewById(R.id.room_hostmic_btn).setTag(status);
		}
	}

	private void setHostMicStatus(boolean on) {
		// Turns recording on the host-mic recorder on or off; nothing happens before InitViewTask
		// has built the controller.
		if (mLiveObjectController != null) {
			mLiveObjectController.setRecordOnOrOff(on);
		}
	}

	private void reInitSendGiftBottomDialog() {
		// The builder fixes the room, theme and box entry gift at build time, so the dialog is
		// rebuilt whenever these change. The old one is destroyed first.
		ULog.out("reInitSendGiftBottomDialog");
		if (getRoom() != null) {
			if (mSendGiftBottomDialog != null) {
				mSendGiftBottomDialog.destroy();
			}
			mSendGiftBottomDialog = new SendGiftBottomDialog.Builder(
					getActivity())
					.setFrom(SendGiftBottomDialog.FROM.ROOM)
					// 从房间进入，告知送礼对话框
					.setRid(getRoom().rid)
					// 房间号
					.setTheme(
							ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE
									: SendGiftBottomDialog.Theme.BLACK)
					// 夜间主题or日间主题
					.setBoxGameId(dataBox == null ? null : dataBox.gameid)
					// 设置飞盒游戏的入口礼物，前提：是否处于飞盒游戏
					.setBoxGameGiftId(dataBox == null ? null : dataBox.entrygift,
							dataBox == null ? null : dataBox.entrygiftcicon)
					.setOnUserClickListener(giftDialogUserClick)
					.build();
		}
	}

	/**
	 * Used only in room-connect mode (joinmode 2), and returns true when it handled the click. A
	 * click on the other room's secondary user is refused with a toast while this user holds the
	 * primary slot. Otherwise it offers a jump to that user's room, since the gift is sent there.
	 */
	private OnUserClickListener giftDialogUserClick = (u) -> {
		boolean handle = false;

		if (2 == getRoom().joinmode) {
			// If pk mode.
			LiveObject loPK = mLiveObjectController
					.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
			User userInRoomPK = loPK == null ? null : loPK.getUser();
			if (u != null && u.getUser() != null) {
				// With no secondary stream or user, the connected room is gone and a toast says
				// so.
				if (loPK == null || userInRoomPK == null) {
					ToastUtil.showLong(getResources().getString(R.string.not_in_room));
				} else {
					if (u.getUser().mUid.equals(userInRoomPK.mUid)) {
						handle = true;
						LiveObjectController.LiveObjectIndex selfLiveIndex = findMicUser(Session.getCurrentAccount().uid);
						if (selfLiveIndex == LiveObjectController.LiveObjectIndex.Primary) {
							// 先下麦，才能送礼物
							ToastUtil.showLong(getString(R.string.cannot_send_gift));
						} else {
							Account account = userInRoomPK.getAccount();
							// An account without a room id is refreshed first, and the jump is
							// offered only if the refreshed account has a room.
							if (TextUtils.isEmpty(account.rid)) {
								account.refresh();
								account.setListener(new SimpleRequestListener() {

									@Override
									public void onRequestFinished(RequestObj rObj) {
										if (account.mRoom != null && !TextUtils.isEmpty(account.mRoom.rid)) {
											showJumpRoomDialog(
													account.mRoom.rid,
													getResources().getString(
															R.string.send_gift));
										}
									}
								});
							} else {
								showJumpRoomDialog(userInRoomPK.mRid,
										getResources().getString(R.string.send_gift));
							}
						}
					}
				}
			}
		}

		return handle;
	};

	public void showJumpRoomDialog(final String rid, String actionStr) {
		// An open dialog blocks a second one. Button id 102 opens the room-switch dialog for the
		// given room id; any other button just closes.
		if (jumpRoomDialog == null) {
			jumpRoomDialog = MMAlert.showMyAlertDialog(getActivity(),
					getString(R.string.tip), getString(R.string.jump_room)
							+ actionStr, R.string.yes, R.string.no,
					new MMAlert.OnAlertSelectId() {

						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 102:
								new TurnRoomDialog(getActivity()).setRid(rid).show();
								break;
							default:
								break;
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
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSendGiftEvent(SendGiftEvent event) {
		// Needs a known room owner; the event's gift id, possibly null, is preselected.
		if (getRoom() != null && getRoom().owner != null) {
			sendGift(getRoom().owner, event.gid);
		}
	}

	public void sendGift(User touser) {
		sendGift(touser, null);
	}
	
	public void sendGift(User touser, String gid) {
		// An empty mic list (no one on host mic, primary or secondary) stops with a toast;
		// otherwise the dialog opens with the user selector shown.
		List<RoomUserStatus> uList = getGiftDialogMicList();
		if (uList.size() == 0) {
			Toaster.showShortToast(getResources()
					.getString(R.string.room_not_user_on_mic));
		} else {
			sendGift(touser, true, gid);
		}
	}
	
	public void sendGiftForBM(User touser, SendGiftBottomDialog.SendGiftType type) {
		// Only the two save-mic types are forwarded; any other type does nothing.
		switch(type) {
		case SAVEMIC_SAVE:
			sendGift(touser, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_SAVE);
			break;
		case SAVEMIC_KILL:
			sendGift(touser, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_KILL);
			break;
		default:
			break;
		}
	}

	public void sendGift(User touser, boolean showSelectView) {
		// An empty gift id means no preselected gift.
		sendGift(touser, showSelectView, "");
	}

	/**
	 * The gift dialog needs the object controller and dialog built by InitViewTask.
	 */
	public void sendGift(final User touser, final boolean showSelectView, final String gid) {
		User user = mLiveObjectController
				.getUser(LiveObjectController.LiveObjectIndex.Primary);
		// While a save-mic round runs and the target is the primary mic user, a save or kill
		// choice comes first. The choice picks the gift type, and the chooser is popped before the
		// dialog opens.
		if (canShowBM()) {
			if (user != null && touser != null && user.mUid.equals(touser.mUid)) {
				if (selectFragment == null) {
					selectFragment = SaveMicSelectFragment.getInstance();
				}

				selectFragment.setCallBack(new SaveMicSelectFragment.CallBack() {

					@Override
					public void onSave() {
						KShareUtil.pop(selectFragment, getChildFragmentManager());
						sendGift(touser, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_SAVE, gid);
					}

					@Override
					public void onKill() {
						KShareUtil.pop(selectFragment, getChildFragmentManager());
						sendGift(touser, false, SendGiftBottomDialog.SendGiftType.SAVEMIC_KILL, gid);
					}
				});

				if (tableUserListFragment != null) {
					tableUserListFragment.dismiss();
				}
				KShareUtil.pushBottomNested(getChildFragmentManager(), selectFragment,
						R.id.container);
				return;
			}
		}

		sendGift(touser, showSelectView, SendGiftBottomDialog.SendGiftType.NORMAL, gid);
	}
	
	public void sendGiftToHostMic() {
		// Gifts the user in the HostMic slot; an empty slot only shows a toast.
		LiveObject lob = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.HostMic);
		if (lob == null || lob.getUser() == null) {
			Toaster.showLongAtCenter(getActivity(),
					getString(R.string.no_hostmic));
			return;
		}

		sendGift(lob.getUser(), false, SendGiftBottomDialog.SendGiftType.NORMAL);
	}

	public void sendGiftToHostMic(boolean isTaxOutOfLimit, String gameFaction) {
		// Uses the room's host micer instead of the slot. "ti" picks TIBAO_TI, any other non-empty
		// faction TIBAO_BAO, and an empty one a normal gift; the tax limit flag is set first.
		User hostMicer = getRoom().hostMicer;
		if (hostMicer == null) {
			Toaster.showLongAtCenter(getActivity(), getString(R.string.no_host_mic_no_game));
			return;
		}

		mSendGiftBottomDialog.setTaxOutOfLimit(isTaxOutOfLimit);
		if (TextUtils.isEmpty(gameFaction)) {
			sendGift(hostMicer, false, SendGiftBottomDialog.SendGiftType.NORMAL);
		} else {
			sendGift(hostMicer, false, "ti".equals(gameFaction) ? SendGiftBottomDialog.SendGiftType.TIBAO_TI : SendGiftBottomDialog.SendGiftType.TIBAO_BAO);
		}
	}

	public void sendGift(User touser, boolean showSelectView, SendGiftBottomDialog.SendGiftType sendGiftType){
		sendGift(touser, showSelectView, sendGiftType, null);
	}

	public void sendGift(User touser, boolean showSelectView, SendGiftBottomDialog.SendGiftType sendGiftType, String gid) {
		// Every path ends here: the viewer list is closed and the dialog is filled with type,
		// target, current mic users and the preselected gift before it shows. Without a room
		// nothing opens.
		if(tableUserListFragment != null){
			tableUserListFragment.dismiss();
		}
		
		if(getRoom()!=null){
			mSendGiftBottomDialog.setSendGiftType(sendGiftType);
			mSendGiftBottomDialog.setToUser2(touser);
			mSendGiftBottomDialog.setRoomUpMicUserList(getGiftDialogMicList());// 设置房间内的麦上用户
			mSendGiftBottomDialog.setInitSendGiftId(gid);
			mSendGiftBottomDialog.show();
		}
	}
	
	private void refreshGiftDialogMicUsers() {
	}
	
	public List<RoomUserStatus> getGiftDialogMicList() {
		// Lists occupied slots in the order HostMic (pos -1), Primary (0), Secondary (1). With
		// host mic and primary taken the list has two entries at -1 and 0, and the last gifted
		// user comes preselected.
		List<RoomUserStatus> onMicUserList = new ArrayList<RoomUserStatus>();
		LiveObject lo = mLiveObjectController
				.getLiveObject(LiveObjectController.LiveObjectIndex.HostMic);
		if (lo != null) {
			RoomUserStatus u = new RoomUserStatus();
			u.setUser(lo.getUser());
			// The host-mic user is also marked as being on the host mic.
			lo.getUser().isOnHostMic = true;
			u.pos = -1;
			onMicUserList.add(u);
		}

		lo = mLiveObjectController
				.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
		if (lo != null) {
			RoomUserStatus u = new RoomUserStatus();
			u.setUser(lo.getUser());
			u.pos = 0;
			onMicUserList.add(u);
		}
		lo = mLiveObjectController
				.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
		if (lo != null) {
			RoomUserStatus u = new RoomUserStatus();
			u.setUser(lo.getUser());
			u.pos = 1;
			onMicUserList.add(u);
		}
		for (RoomUserStatus roomUserStatus : onMicUserList) {
			if (roomUserStatus != null && roomUserStatus.getUser() != null) {
				User user = roomUserStatus.getUser();
				roomUserStatus.isSelected = user.mUid.equals(mSendGiftUid);
			}
		}
		return onMicUserList;
	}

	public void sendMessage(User touser, boolean secret) {
		// Private chat goes to page 1 only when there is a target; otherwise page 0.
		if (secret && touser != null) {
			mPager.setCurrentItem(1);
		} else {
			mPager.setCurrentItem(0);
		}
		FragmentManager fm = getChildFragmentManager();
		// Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so popping by the first entry's name
		// clears the whole child back stack before the input opens.
		if (fm.getBackStackEntryCount() > 0)
			fm.popBackStack(fm.getBackStackEntryAt(0).getName(), 1);
		
		if(tableUserListFragment != null){
			tableUserListFragment.dismiss();
		}
		
		mSecret = secret;
		mSendMessageUser = touser;
		showOrHideMessage(true);
		showInput();
	}

	/**
	 * Minimum gap in milliseconds between two chat lines from this user.
	 */
	public static int SEND_MSG_FREQ_MILLISECOND = 300;

	private long preSendMillisecond;

	private void sendMessage(String msg) {
		// Silent return when there is no active connection; a blank line shows a toast instead.
		if (msg == null || messageController == null || !messageController.isActive()) {
			return;
		}

		if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())) {
			KShareUtil.showToast(KShareApplication.getInstance(),
					R.string.empty_sms);
			return;
		}
		// Only public lines from non-admins face the level limit: room talk_level 10 and user
		// level 8 blocks a public line but not a private one. Owners and vice admins pass.
		boolean isAdminUser = isAdminUser(Session.getCurrentAccount().uid, false);
		if (!isAdminUser
				&& !mSecret
				&& getRoom().talk_level > Session.getCurrentAccount().mLevel) {
			Toaster.showLong(getActivity(), getResources().getString(
					R.string.admin_setting_message_level));
			return;
		}
		if ((System.currentTimeMillis() - preSendMillisecond) < SEND_MSG_FREQ_MILLISECOND) {
			ToastUtil.showShort(getResources().getString(R.string.comment_fast));
			return;
		}
		preSendMillisecond = System.currentTimeMillis();
		ChatMessage mMessage;
		if (mSecret) {
			mMessage = new ChatMessage(ChatMessage.ChatType.Chat_Secret, getRoom());
		} else {
			mMessage = new ChatMessage(ChatMessage.ChatType.Chat_Public, getRoom());
		}
		if (mSendMessageUser != null) {
			mMessage.mToUid = mSendMessageUser.mUid;
			mMessage.mTo = mSendMessageUser;
		}
		// A chosen fast-input phrase travels with the line as its id.
		if(inputFragment != null && inputFragment.fiv != null){
			FastInputDataList.FastInputData fd = inputFragment.fiv.getSelectFastInputData();
			if(fd != null){
				mMessage.mGid = fd.id;
			}
		}
		mMessage.mMessage = msg;
		sendSocketMessage(mMessage);
	}

	private void showGameMsgDialog() {
		// Waiting 500 ms means quick answers never flash the dialog; dissmissGameMsgDialog removes
		// the pending task when it has not run yet.
		mHandler.postDelayed(gameMsgRun, 500);
	}

	private void dissmissGameMsgDialog() {
		// A dialog on screen is dismissed; otherwise the pending show is cancelled.
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		} else {
			mHandler.removeCallbacks(gameMsgRun);
		}
	}

	/**
	 * Sends a game text as a request rather than a socket line. On success the answer's fields are
	 * turned into a local phiz message and added through addGameMsgToAdpter.
	 * RoomGamePhizMsgProcess skips the server's echo of the user's own non-shout messages.
	 */
	private void sendGameMessage(String msg) {
		final RoomGameMsg roomGameMsg = new RoomGameMsg();
		roomGameMsg.rid = getRoom().rid;
		roomGameMsg.msg = msg;
		roomGameMsg.isPrivate = mSecret;
		roomGameMsg.touid = mSendMessageUser == null ? null : mSendMessageUser.mUid;
		roomGameMsg.sendGameMsg();
		showGameMsgDialog();
		roomGameMsg.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj rObj) {
				super.onRequestFinished(rObj);

				dissmissGameMsgDialog();
				RoomGamePhizMessage roomGamePhizMessage = new RoomGamePhizMessage(null);
				roomGamePhizMessage.from = roomGameMsg.from;
				roomGamePhizMessage.to = roomGameMsg.to;
				roomGamePhizMessage.text = roomGameMsg.text;
				roomGamePhizMessage.mPanel = roomGameMsg.mPanel;

				addGameMsgToAdpter(roomGamePhizMessage);

			}

			@Override
			public void onRequestFailed(RequestObj rObj) {

				dissmissGameMsgDialog();
				KShareUtil.showToastJsonStatus(KShareApplication.getInstance(),
						rObj);
			}
		});

	}

	@SuppressLint("NewApi")
	public void showOrHideMessage(boolean show) {
		// True opens the full-screen chat: the message area loses its top margin, header and
		// bottom buttons hide, and the input holder sits at the bottom. False restores the
		// collapsed layout under the video.
		if (show) {
			RelativeLayout mesageLayout = (RelativeLayout) findViewById(R.id.room_message_layout);
			mesageLayout.setBackgroundColor(Color.parseColor("#CC000000"));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mesageLayout.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			mesageLayout.setLayoutParams(params);
			findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.GONE);
			findViewById(R.id.bottom_buttons).setVisibility(View.GONE);
			View v_input_holder = findViewById(R.id.v_input_holder);
			RelativeLayout.LayoutParams paramsHolder = (RelativeLayout.LayoutParams) v_input_holder
					.getLayoutParams();
			paramsHolder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsHolder.removeRule(RelativeLayout.ABOVE);
			v_input_holder.setLayoutParams(paramsHolder);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);// 4个参数按顺序分别是左上右下
			mPager.setLayoutParams(layoutParams);
			mPager.setBackground(null);
		} else {
			RelativeLayout mesageLayout = (RelativeLayout) findViewById(R.id.room_message_layout);
			mesageLayout.setBackgroundColor(Color.parseColor("#CC000000"));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mesageLayout.getLayoutParams();
			// Collapsed: the top margin is mMessageLayoutMarTop converted from dp, so the chat
			// starts under the video.
			params.setMargins(0, (int)UIUtil.getInstance().dpTopx(mMessageLayoutMarTop), 0, 0);
			mesageLayout.setLayoutParams(params);
			findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_buttons).setVisibility(View.VISIBLE);
			View v_input_holder = findViewById(R.id.v_input_holder);
			RelativeLayout.LayoutParams paramsHolder = (RelativeLayout.LayoutParams) v_input_holder
					.getLayoutParams();
			paramsHolder.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsHolder.addRule(RelativeLayout.ABOVE, R.id.bottom_buttons);
			// The input holder collapses to zero height above the bottom buttons.
			paramsHolder.height = 0;
			v_input_holder.setLayoutParams(paramsHolder);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
			// The pager sits 40 dp down, under the tab strip.
			layoutParams.setMargins(0, (int)UIUtil.getInstance().dpTopx(40), 0, 0);// 4个参数按顺序分别是左上右下
			mPager.setLayoutParams(layoutParams);
			if (getActivity() != null) {
				mPager.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bb_background));
			}
		}
		// The center gift view adjusts to the same mode.
		if (mCenterGiftView !=null) {
			mCenterGiftView.showOrHideMessage(show);
		}
	}


	/**
	 * Makes prepareInput run only once; changeRoom sets it back to false.
	 */
	private boolean inputInit = false;

    // 默认的音频地址
    private Rtmp.RtmpUrls mAudRtmpUrl = null;
	/**
	 * Gifts received by the current user since the last cancleGiftTip, shown on tab 3.
	 */
	public int mGiftNumTip = 0;
	/**
	 * 输入框
	 */
	private void showInput(){
		// Does nothing until prepareInput has created the input after the join ack. A visible
		// input only raises the keyboard and restores the draft; a hidden one is shown. The float
		// containers hide while typing and return 50 ms after the input closes.
		if(inputFragment != null){
			inputFragment.setSendToUser(mSendMessageUser);
			inputFragment.setPrivate(mSecret);
			inputFragment.refreshUi(null);
			if(inputFragment.isVisible()){
				inputFragment.showKeyBoard();
				inputFragment.restoreDraft();
			}else{
				inputFragment.show();
			}
			floatGameViewContainer.hide();
			floatActivitiesViewContainer.hide();
		}
	}
	
	private void prepareInput(){
		// Called from the join ack. It builds the input with the room, current target, privacy and
		// shout gifts, and enables game emoji when game_enabled is 1.
		if(!inputInit){
			inputInit = true;
			inputFragment = RoomInputFragment.getInstance(
					getRoom(), mSendMessageUser, mSecret, LiveRoomShareObject.getInstance().mHanHua);
			inputFragment.setGamePhizEnabled(getRoom().game_enabled == 1 ? true : false);
			inputFragment.setOnCancelListener(this::onInputCancel);
			inputFragment.setRoomInputListener(this::onRoomInputSend);
			inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {
				
				@Override
				public void onBoardHeightChange(int height) {
					View v_input_holder = findViewById(R.id.v_input_holder);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_input_holder.getLayoutParams();
					
					// While the board is open the holder is the board height plus the input's
					// extra height, pushing the chat up. On close it drops to 0, and an
					// already-zero holder is left alone to skip a layout pass.
					if(!inputFragment.isClosed()){
						params.height = height + inputFragment.getExtraHeight();
					}else{
						if(params.height == 0){
							return;
						}
						params.height = 0;
					}
					v_input_holder.setLayoutParams(params);
				}
				
				@Override
				public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {
					// Any board opening makes the blank area tappable; closing brings the float
					// containers back 50 ms later.
					if(status != KeyBoardPhizFragment.BoardStatus.NONE){
						inputFragment.setBlankEnable(true);
					}else {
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
			// The input lives in fl_input inside this fragment's child manager.
			inputFragment.prepare(getChildFragmentManager(), R.id.fl_input);
			// The game helper supplies game emoji data and tells onGameObserved when a game
			// message changes.
			gameHelper = new RoomGameHelper();
			gameHelper.setGameMsgCallBack(this::refreshGamePhizData);
			gameHelper.addObserver(this::onGameObserved);
			inputFragment.setRoomGamePhizData(gameHelper.getRoomGameMsg());
		}
	}

	final void onInputCancel(boolean isReal){
		// A non-real cancel only disables the blank area; a real one also collapses the chat. Both
		// show the float containers after 50 ms.
		if(!isReal){
			inputFragment.setBlankEnable(false);
		}else{
			showOrHideMessage(false);
		}
		mHandler.postDelayed(new Runnable() {
					
			@Override
			public void run() {
				floatGameViewContainer.show();
				floatActivitiesViewContainer.show();
			}
		}, 50);
	}
	
	final void onRoomInputSend(String msg, boolean isHanhua, boolean isGameMsg){
		// A shout takes precedence over a game message, which takes precedence over plain chat.
		if(isHanhua){
			doHanHua(msg);
		}else
		if(isGameMsg){
			sendGameMessage(msg);
		}else{
			sendMessage(msg);
		}
	}
	
	final void refreshGamePhizData(){
		inputFragment.refreshRoomGamePhizData();
	}
	
	final void onGameObserved(RoomGameHelper.GameInfo gameInfo){
		// Only the first three pages hold game emoji, so the current list is redrawn when its
		// index is 0, 1 or 2.
		if(gameInfo.iText instanceof RoomGamePhizMessage){
			int currentItem = mPager.getCurrentItem();
			if (currentItem <= 2) {
				// 0,1,2
				liveMessageAdapters.get(currentItem).notifyDataSetChanged();
			}	
		}
					
	}
	
	public void closeInput(){
		if(inputFragment != null){
			inputFragment.closeInput();
		}
	}

	public RoomGameHelper getGameHelper() {
		return gameHelper;
	}

	private void doHanHua(String msg) {
		// A shout always uses the first gift of the shared shout list; with no shout gifts nothing
		// is sent.
		if(LiveRoomShareObject.getInstance().mHanHua != null&& LiveRoomShareObject.getInstance().mHanHua.size()>0){
			sendGiftMessage(LiveRoomShareObject.getInstance().mHanHua.get(0), msg);
		}
	}
	private void sendGiftMessage(Gift mGift,String msg){
		// Needs a gift and a room, and blank text shows a toast. The gift and text are kept, and
		// the confirm dialog with request code 104 calls back into onPositiveButtonClicked.
		if(mGift == null||getRoom() == null){
			return;
		}
		if(TextUtils.isEmpty(msg)||TextUtils.isEmpty(msg.trim())){
			KShareUtil.showToast(KShareApplication.getInstance(),
					R.string.empty_sms);
			return;
		}
		mGift_HanHua = mGift;
		hanhuaMsg = msg;
		MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment
				.createBuilder(this.getActivity(), getChildFragmentManager())
				.setTitle(getResources().getString(R.string.tip)).setMessage(R.string.room_send_message_hanhua)
				.setNegativeButtonText(R.string.cancel)
				.setRequestCode(104)
				.setPositiveButtonText(R.string.ok).show();
		dialog.setISimpleDialogListener(this);
	}
	
	private Room mHanHuaRoomInfo = null;
	public void refreshHanHuaRoomInfo(){
		// The request object is built once and tied to the room id of the first call, then reused
		// for later reloads.
		if(mHanHuaRoomInfo == null){
			mHanHuaRoomInfo = new Room();
			mHanHuaRoomInfo.setListener(new HanHuaRoomInfoListener());
			mHanHuaRoomInfo.rid = getRoom().rid;
		}
		mHanHuaRoomInfo.getRoomInfo();
	}

	@Override
	public void onClick(View v) {
		// The laugh button plays its sound and then falls into the login check. Room, host-mic,
		// viewers, share and gift-record taps skip that check.
		switch (v.getId()) {
		case R.id.float_btn_laugh:
			mLiveObjectController.playThirdSound(FFMPEGWrapper.getLaughSound());
			// falls through to the login check
		default:
			if (KShareUtil.processAnonymous(getActivity())) {
				LoginRecoder.on_room_comment(getActivity(), false);
			} else {
				LoginRecoder.on_room_comment(getActivity(), true);
				switch (v.getId()) {
				case R.id.room_sendmessage_btn:
					// On the private page, the chat target is the current mic user; no mic user or
					// the user themselves gets one of two toasts instead.
					if (mPager.getCurrentItem() == 1) {
						if (LiveRoomShareObject.getInstance().getMicUser() != null
								&& !LiveRoomShareObject.getInstance().getMicUser().mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
							sendMessage(LiveRoomShareObject.getInstance().getMicUser(), true);
						} else if(LiveRoomShareObject.getInstance().getMicUser() == null) {
							Toaster.showLongAtCenter(getActivity(), "没有人在表演，请选择私聊对象");
						}else{
							Toaster.showLongAtCenter(getActivity(), "不能与自己私聊");
						}
					} else {
						// On any other page the line is public and has no target.
						sendMessage(null,false);
					}
					break;
				default:
					break;
				}
			}
			break;
		case R.id.room_farmily_btn:
			if(getActivity() instanceof ILiveRoomActivity){
				ILiveRoomActivity act = (ILiveRoomActivity) getActivity();
				if(act.getSimpleLiveRoomFragment() != null){
					KShareUtil.pushFromBottom(act.getSimpleLiveRoomFragment().getChildFragmentManager(), 
							FamilyMemberListFragment.newInstance(
									getRoom(), mGetRelation,2), R.id.container);
				}
			}
			break;
		case R.id.room_hostmic_btn:
			// The tag was set by setGetMicBtnStatus: 2 switches to 3 and stops host-mic recording,
			// 3 switches to 2 and starts it.
			int status = (Integer) v.getTag();
			switch (status) {
			case 2:
				setGetMicBtnStatus(3);
				setHostMicStatus(false);
				break;
			case 3:
				setGetMicBtnStatus(2);
				setHostMicStatus(true);
				break;
			}
			break;
		case R.id.room_viewers_btn:
			// A new viewer list on each tap, added without a container and committed even after
			// state saving.
			tableUserListFragment = new TableUserListFragment(getSocketRouter(),
					getRoom(), TableUserListFragment.UserListType.Watcher_List);
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(tableUserListFragment, "TableUserListFragment");
			fragmentTransaction.commitAllowingStateLoss();
			break;
		case R.id.room_share_btn:
			OnekeyShare share = new OnekeyShare(getRoom(),this.getActivity());
			share.show();
			break;
		case R.id.room_gift_record_btn:
			// Shows the gift record adapter (index 2) in a private session page and clears the
			// gift badge.
			PrivateSessionFragment fragment = PrivateSessionFragment.newInstance(1);
			fragment.mId = 3;
			fragment.hasKongbai = false;
			fragment.setAdapter(liveMessageAdapters.get(2));
			if(getActivity() instanceof ILiveRoomActivity){
				ILiveRoomActivity act = (ILiveRoomActivity) getActivity();
				if(act.getSimpleLiveRoomFragment() != null){
					KShareUtil.pushFromBottom(act.getSimpleLiveRoomFragment().getChildFragmentManager(), 
							fragment, R.id.container);
				}
			}
			cancleGiftTip();
			break;
		}
	}
	
	final void hideDiangeTip(){
		findViewById(R.id.room_diange_tip).setVisibility(View.GONE);
	}

	private void setListView() {
		// Only when hosted by the room list activity: pages 0 and 1 hand it their list if it is a
		// PublicItemsListView, page 2 hands over the user list, other pages change nothing.
		Activity a = getActivity();
		if (a != null && a instanceof LiveRoomListActivity) {
			int page = mPager.getCurrentItem();
			if (0 == page || 1 == page) {
				if (mAdapter.mPrivateFragment[page] != null) {
					ListView lv = mAdapter.mPrivateFragment[page].getListView();
					if (lv != null && lv instanceof PublicItemsListView) {
						ULog.d("lz99", "listview page " + page);
						LiveRoomListActivity act = (LiveRoomListActivity) a;
						act.recycler_view.setListView((PublicItemsListView) lv);
					}
				}
			} else if (2 == page) {
				if (mAdapter.mUserListFragment != null) {
					LiveRoomListActivity act = (LiveRoomListActivity) a;
					ULog.d("lz99", "listview page " + page);
					act.recycler_view.setListView(mAdapter.mUserListFragment.getListView());
				}
			}
		}
	}
	
	private void toastTip(String toastText,long time){
		// Shows the tip and restarts its hide timer, so the last call's time counts: a 5000 ms tip
		// followed 2 s later by a 3000 ms tip hides 3 s after the second.
		TextView tip = (TextView) this.findViewById(R.id.room_diange_tip);
		tip.setText(toastText);
		tip.setVisibility(View.VISIBLE);
		mHandler.removeCallbacks(run);
		mHandler.postDelayed(run, time);
	}
	
	/**
	 * Hide task for toastTip, kept as a field so a new tip can remove the old timer.
	 */
	private Runnable run = new Runnable() {
		
		@Override
		public void run() {
			hideDiangeTip();
		}
	};
	
	public void cancleGiftTip(){
		// Resets the received-gift count and clears tab 3's dot.
		mGiftNumTip = 0;
		KShareUtil.setTip(-1, tabPageIndicator.getChildRedDot(3));
	}
	
	public void initGiftList(){
		if(getRoom() != null){
			// Requests the grouped gift list for this room; getGiftListener caches it and fetches
			// sounds.
			GiftList mGifts = new GiftList(GiftList.GiftListType.GiftListGroup, getRoom().rid);
			mGifts.setListener(getGiftListener);
			mGifts.refresh();
		}
	}
	
	private void initGiftSound(GiftList list){
		// Each gift sound that has no cached copy in the message directory is downloaded in the
		// background; gifts without a sound path are skipped.
		if(list != null && list.mGiftList != null){
			for(Gift gift:list.mGiftList){
				if(gift != null && !TextUtils.isEmpty(gift.mSoundPath)){
					String cacheSound =  KShareUtil.getCacheFilePath(gift.mSoundPath, CommonUtil.getMessageDir());
					if(TextUtils.isEmpty(cacheSound)){
						KShareUtil.runAsyncTask(gift.mSoundPath, null, CommonUtil.getMessageDir());
					}
				}
			}
		}
	}
	
	public void addMessageToAdapter(int pos,LiveMessage message,boolean update){
		addMessageToAdapter(pos,message,update,false);
	}
	
	public void addMessageToAdapter(int pos,LiveMessage message,boolean update,boolean appendToHead){
		// Index 0 is the public list, 1 private and 2 gift records. An index outside the current
		// adapters, a missing adapter or a null message drops the line without notice.
		if (liveMessageAdapters != null 
				&& pos >= 0 
				&& pos <liveMessageAdapters.size()
				&&liveMessageAdapters.get(pos) != null&&message != null){
			// Head insertion puts the newest line on top and redraws at once; otherwise addItem
			// applies the adapter's line limit.
			if(appendToHead){
				liveMessageAdapters.get(pos).getList().add(0, message);
				liveMessageAdapters.get(pos).notifyDataSetChanged();
			}else{
				liveMessageAdapters.get(pos).addItem(message,update);
			}
		}
	}
	
	private void downMic() {
		// Hides the filter panel, then goes down locally without telling the server.
		findViewById(R.id.layout_filter).setVisibility(View.GONE);
		downMic(false, null, null);
	}

	private void downMic(String mid) {
		// Local only: sendMessage is false, so the mic id is carried but no cancel is sent.
		downMic(false, null, null, mid);
	}

	final void downMic(boolean sendMessage, AudioNode.InterruptAction action,MicMessage.CannelMicAction cannelaction) {
		downMic(sendMessage, action, cannelaction, null);
	}

	private void downMic(boolean sendMessage, AudioNode.InterruptAction action,MicMessage.CannelMicAction cannelaction, String mid) {
		downMic(sendMessage, action, cannelaction, mid, false);
	}
	
	private void downMicMessage(AudioNode.InterruptAction action,MicMessage.CannelMicAction cannelaction, String mid, boolean isMulti) {
		// Builds a multi or single cancel for the given mic id. An explicit cancel action is set
		// first; an NET_Error interrupt then overrides it with NetError, and other interrupt
		// actions leave it as is.
		MicMessage micMessage = null;
		if(isMulti){
			micMessage = new MicMessage(MicMessage.MicType.MultiCancelMic, getRoom());
		}else{
			micMessage = new MicMessage(MicMessage.MicType.CancelMic, getRoom());
		}
		
		if (!TextUtils.isEmpty(mid)) {
			micMessage.mMicId = mid;
			ULog.d("SocketRouter", "download mic: " + micMessage.mMicId);
		}
		if (cannelaction != null) {
			micMessage.mAction = cannelaction;
		}
		if (action != null) {
			switch (action) {
			case NET_Error:
				micMessage.mAction = MicMessage.CannelMicAction.NetError;
				break;
			}
		}
		sendSocketMessage(micMessage);
	}

	private void downMic(boolean sendMessage, AudioNode.InterruptAction action,
			MicMessage.CannelMicAction cannelaction, String mid, boolean isMulti) {
		// Marks the room as down-mic at once, before any release, so shared state is correct even
		// if a step below throws.
		LiveRoomShareObject.getInstance().liveRoomState = LiveRoomShareObject.LiveRoomState.downMicState;

		setMultiReqNum(0);
		
		if (mGameController != null) {
			mGameController.dismiss();
		}
		
		if (mController != null) {
			mController.closeView();
			mController.setSongStudio(null);
		}
		
		// closeRecorder stops any local recorder, and userOf gives its user or null when none was
		// running.
		User mic = (mLiveObjectController == null ? null : userOf(mLiveObjectController
				.closeRecorder()));
		boolean isHostMicDown = false;
		// When the stopped recorder belonged to the room's host micer, the save-mic and room game
		// widgets stay.
		if (mic != null && getRoom().hostMicer != null
				&& !TextUtils.isEmpty(mic.mUid)
				&& mic.mUid.equals(getRoom().hostMicer.mUid)) {
			isHostMicDown = true;
		}
		
		if(!isHostMicDown){
			if(canShowBM()){
				removeBM();
			}
			changeRoomGameEvent(false);
		}
		
		showOrHideLaugh(false, null);
		
		LiveObject liveobj = (mLiveObjectController == null ? null
				: mLiveObjectController
						.getLiveObject(LiveObjectController.LiveObjectIndex.Primary));
		// The control bar follows what still plays on the primary slot: running video gives
		// VideoPlay, running audio AudioPlay, nothing gives None and clears the player info.
		if (mController != null) {
			if (liveobj != null && liveobj.isRunning()) {
				if (liveobj.isVideo()) {
					mController
							.setControllerType(LiveController.LiveControllerType.VideoPlay);
				} else {
					mController
							.setControllerType(LiveController.LiveControllerType.AudioPlay);
				}
			} else {
				mController.setControllerType(LiveController.LiveControllerType.None);
				showPlayerInfo(null, false);
			}
			mController.showRoomInfo(getRoom());
		}

		// The heartbeat only matters while publishing.
		stopHeartBeat();

		// The server hears of it only when asked and there is something to cancel. A given mid
		// wins over the stopped recorder's id: mid "m1" with recorder id "m2" sends "m1".
		if ((!TextUtils.isEmpty(mid) || mic != null) && sendMessage) {
			// The primary player goes back to the default audio stream with buffer -1.
			if (mic != null && liveobj != null && liveobj.isPlayer()) {
				liveobj.setPlayBufferTime(-1);
				liveobj.resetUrlObject(mAudRtmpUrl);
			}
			String micid = mid;
			if (mic != null) {
				micid = mic.mMicId;
			}
			if (!TextUtils.isEmpty(mid)) {
				micid = mid;
			}
			downMicMessage(action,cannelaction,micid,isMulti);
			// The up-mic notification is cancelled a second later.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(getActivity() != null && !getActivity().isFinishing() && isAdded())
						NotificationUtils.cancelNotifcation(getActivity());
				}
			}, 1000);
			refreshGiftDialogMicUsers();
		}
	}
	
	private void backToCurrentActivity(){
		if(getActivity() != null){
			// Used after mic and room events to bring this room's screen back to the front.
			KShareUtil.backToFragmentActivityUI((BaseFragmentActivity) getActivity(), 1000);
		}
	}

	


    // endregion

    @Inject
    GuessController guessController;

	/**
	 * Running count of pending club applications, shown on tab 3 and the family button.
	 */
	public int mClubUserApply = 0;
    // PK右边的音频地址
    private Rtmp.RtmpUrls mRightAudRtmpUrl = null;

	/**
	 * Host-mic publish data from OpenHostMicProcess, read by upHostMic.
	 */
	private Rtmp mHostMicPubRtmp = null;

	/**
	 * Once a muted or kicked dialog exists, showRoomMuted shows no second one and showNetError
	 * does nothing.
	 */
	MyDialogFragment mutedDialog = null;

	/**
	 * Set after the first player starts, so openMediaPlayer stops attaching the first-play
	 * listener.
	 */
	private boolean isFirstPlayer = false;

	/**
	 * The more-menu popup; cleaned and replaced on each open, and nulled on dismiss.
	 */
	private PopupWindow mRoomPop = null;

	/**
	 * Heartbeat timer, null while not publishing.
	 */
	private Timer timer = null;

	/**
	 * Current up-mic confirmation dialog; isUpMicDialog replaces it and showNetError cancels it.
	 */
	Dialog upMicDialog = null;

	public void showNetError(String msg) {

		if (mutedDialog == null) {
			// On a network error the user goes down with a cancel sent, all players close, a room
			// connection is broken, and games and dialogs close before returning to this screen.
			downMic(true, null, null);
			if (mController != null) {
				showPlayerInfo(null, false);

				mController.setHostMic(null, false);
			}

			closeMediaPlayer(-2);

			// 如果是邀请直播就让房间断开
			if (getRoom() != null && getRoom().joinmode == 2)
				roomDisConnect(MicMessage.CannelMicAction.NetError);
			if (inputFragment != null) {
				inputFragment.closeInput();
			}
			setLiveGameEvent(null, isHostMic());
			closeBoxGame(null);
			if (guessController != null) {
				guessController.closeGuessGame(null);
			}
			if (upMicDialog != null && upMicDialog.isShowing()) {
				upMicDialog.cancel();
			}
			if (mutedDialog == null
					|| mutedDialog.getDialog() == null
					|| !mutedDialog.getDialog().isShowing()) {
				backToCurrentActivity();
			}
		}
	}

	private void showRoomMuted(String msg) {
		// Shown once: players close, the screen comes forward and a non-cancelable notice with the
		// message appears.
		if (mutedDialog == null) {
			if (mController != null)
				showPlayerInfo(null, false);
			closeMediaPlayer(-2);
			backToCurrentActivity();
			mutedDialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager()).setTitle(
					getResources().getString(R.string.notify)).setMessage(msg).setCancelable(false)
					.setRequestCode(102).setPositiveButtonText(R.string.ok).show();
		}
	}

	private void doMoreBtn() {
		// Only one more-menu at a time; the previous one is cleaned before the new one is built.
		if (mRoomPop != null) {
			mRoomPop.clean();
			mRoomPop = null;
		}
		mRoomPop = new PopupWindow(getActivity(), getRoom(), mGetRelation, getSocketRouter(),
				mClubUserApply);
		mRoomPop.setEvent(new PopupWindow.OnPopupWindowEvent() {

			@Override
			public void onDismiss() {
				if (mRoomPop != null) {
					mRoomPop.clean();
					mRoomPop = null;
				}
			}
		});
		mRoomPop.show();
	}

	private void changeFilter(FilterUtil.FilterClass filter) {
		if (mLiveObjectController != null)
			mLiveObjectController.ChangeFilter(filter);
	}

	public void sendMultiReqMessage() {
		// Anonymous users get the login prompt instead of a connect-mic request.
		if (Session.getCurrentAccount().isAnonymous()) {
			KShareUtil.tipLoginDialog(getActivity());
		} else {
			MicMessage mic = new MicMessage(MicMessage.MicType.MultiReqMic, getRoom());
			sendSocketMessage(mic);
		}
	}

	public void dissConnectInviteRoom() {
		// Only acts while a right-side user exists. When that user's room id is known the
		// disconnect is sent at once with the OnLine action; otherwise the account is refreshed
		// and the message is sent from the callback.
		if (LiveRoomShareObject.getInstance().mMicRightUser != null) {
			final MicMessage micMessage = new MicMessage(MicMessage.MicType.MultiDissconnectRoom, getRoom());
			if (TextUtils.isEmpty(LiveRoomShareObject.getInstance().mMicRightUser.mRid)) {
				final Account account = micMessage.inviteOtherUser.getAccount();
				account.refresh();
				account.setListener(new SimpleRequestListener() {

					@Override
					public void onRequestFinished(RequestObj rObj) {
						micMessage.inviteOtherUser = User.getUser(account);
						micMessage.inviteOtherUser.mRid = (account.mRoom == null) ? ""
								: account.mRoom.rid;
						micMessage.mAction = MicMessage.CannelMicAction.OnLine;
						sendSocketMessage(micMessage);
					}
				});
			} else {
				micMessage.inviteOtherUser = LiveRoomShareObject.getInstance().mMicRightUser;
				micMessage.mAction = MicMessage.CannelMicAction.OnLine;
				sendSocketMessage(micMessage);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMessage(EventMessage msg) {

		ULog.d(TAG, "onEventMessage: " + msg);
		// Only ViewMessage events are handled; others are ignored.
		if (msg == null)
			return;
		switch (msg.mType) {
			case ViewMessage :
				processEventViewMessage(msg);
				break;
			default :
				break;
		}
	}

	private void processEventViewMessage(EventMessage msg) {
		// Maps taps forwarded from the control views to actions on the recorder, the mic and the
		// games.
		switch (msg.mViewId) {
			case R.id.btn_play_back :
				backAffirm();
				break;
			case R.id.change_face_parent : {
				String faceDst = null;
				// A null object clears the face effect.
				if (msg.mObject != null) {
					faceDst = (String) msg.mObject;
				}
				if (mLiveObjectController != null) {
					mLiveObjectController.ChangeFace(faceDst);
				}
				break;
			}
			case R.id.btn_camera_switch :
				if (mLiveObjectController != null) {
					mLiveObjectController.switchCamera();
				}
				break;
			case R.id.btn_seekbar_cheek :
			case R.id.btn_seekbar_jew :
				if (msg.mObject != null) {
					LiveRecorderFaceU.FacePositionObject obj = (LiveRecorderFaceU.FacePositionObject) msg.mObject;
					if (mLiveObjectController != null) {
						mLiveObjectController.ChangeFacePoint(obj);
					}
				}
				break;
			case R.id.buttom_btn_nenfu :
				if (msg.mObject != null) {
					int num = (Integer) msg.mObject;
					if (mLiveObjectController != null) {
						mLiveObjectController.ChangeBeautiful(num);
					}
				}
				break;
			case R.id.buttom_btn_dayan :
				if (msg.mObject != null) {
					int num = (Integer) msg.mObject;
					if (mLiveObjectController != null) {
						mLiveObjectController.ChangeDayan(num);
					}
				}
				break;

			case R.id.buttom_btn_shoulian :
				if (msg.mObject != null) {
					LiveRecorderFaceU.ShouLianObject obj = (LiveRecorderFaceU.ShouLianObject) msg.mObject;
					if (mLiveObjectController != null) {
						mLiveObjectController.ChangeShouLian(obj.mDefaultValue, obj.mCheek,
								obj.mJaw);
					}
				}
				break;
			case R.id.record_filter_layout :
				// A null object applies the empty filter; a filter object applies that filter.
				if (msg.mObject == null) {
					changeFilter(FilterUtil.getNullFilter());
				}

				if (msg.mObject instanceof FilterUtil.FilterClass) {
					changeFilter((FilterUtil.FilterClass) msg.mObject);
				}
				break;
			case R.id.room_more_btn :
			case R.id.btn_record_more :
				doMoreBtn();
				break;
			case R.id.btn_down_mic : {

				// True means a room connection is live and gets disconnected; false goes down from
				// the mic with a cancel.
				boolean roomConnect = (Boolean) msg.mObject;
				if (roomConnect) {
					dissConnectInviteRoom();
				} else {
					downMic(true, null, null);
				}

				break;
			}
			case R.id.btn_record_setting :
				// Only the host micer can switch host-mic recording on this way.
				if (isHostMic(Session.getCurrentAccount().uid)) {
					setGetMicBtnStatus(2);
					setHostMicStatus(true);
				}
				break;
			case R.id.room_video_button :
				if (msg.mObject instanceof Boolean) {
					Boolean closed = (Boolean) msg.mObject;
					mLiveObjectController.CloseOrOpenVideo(closed);
				}

				break;

			case R.id.req_connect_mic_btn :
				// In room-connect mode a connect-mic request is refused with a toast.
				if (getRoom().joinmode == 2) {
					ToastUtil.showLong(getString(R.string.inviting_faild));
				} else {
					sendMultiReqMessage();
				}
				break;

			case R.id.btn_pk : {
				// A PK invite needs someone on the secondary slot and is addressed to that user.
				LiveObject liveObj = findLiveObj(LiveObjectController.LiveObjectIndex.Secondary);
				if (liveObj != null && liveObj.getUser() != null) {
					McPkMessage pkMessage = new McPkMessage(McPkMessage.PkMsgType.Invite, getRoom());
					pkMessage.inviteOtherUser = liveObj.getUser();
					sendSocketMessage(pkMessage);
				}
				break;
			}
			case R.id.btn_box : {
				// If the box or guess view already exists its click runs; otherwise the settings
				// screen opens.
				BoxView boxView = floatGameViewContainer.getBoxView();
				if (boxView != null) {
					boxView.performClick();
				} else {
					BoxSettingActivity.launch(getActivity(), getRoom().rid);
				}
				break;
			}
			case R.id.btn_guess : {
				GuessView guessView = floatGameViewContainer.getGuessView();
				if (guessView != null) {
					guessView.performClick();
				} else {
					GuessSettingActivity.launch(getActivity(), getRoom());
				}
				break;
			}
			default :
				break;
		}
	}

	private void openMediaPlayer(Rtmp.RtmpUrls url, int pos) {

		// Ignores URLs without a uid. pos 0 plays on Primary, 1 on Secondary, 2 on HostMic; media
		// "video" plays video, anything else audio.
		if (url != null && !TextUtils.isEmpty(url.uid)) {
			Rtmp.RtmpUrls playUrl = url;
			String videourl = null;
			// media is compared without a null check, so callers pass URLs that carry a media
			// value.
			boolean video = url.media.equalsIgnoreCase("video");
			String audiourl = url.urlAudio;
			if (video) {
				videourl = url.urlVideo;
			}
			String uid = url.uid;

			ULog.d("SocketRouter", "audiourl: " + audiourl);
			ULog.d("SocketRouter", "videourl: " + videourl);

			LiveObjectController.LiveObjectIndex index = LiveObjectController.LiveObjectIndex.Primary;
			if (pos == 1)
				index = LiveObjectController.LiveObjectIndex.Secondary;
			if (pos == 2)
				index = LiveObjectController.LiveObjectIndex.HostMic;

			LiveObject.LiveObjectType type = LiveObject.LiveObjectType.VideoPlayer;

			if (!video) {
				type = LiveObject.LiveObjectType.AudioPlayer;
			}

			User user = new User();
			user.mUid = uid;
			ULog.d("rtmp://", "rtmp:// host: " + url.host);

			// While this device also records, a stream with its own host is played through that
			// host on a clone. If cloning fails the original object is changed.
			if (mLiveObjectController.haveRecorder() && !TextUtils.isEmpty(url.host)) {
				try {
					playUrl = (Rtmp.RtmpUrls) url.clone();
				} catch (Exception e) {
					playUrl = url;
				}
				playUrl.urlAudio = URLUtils.UrlReplaceHost(url.urlAudio, url.host);
				playUrl.urlVideo = URLUtils.UrlReplaceHost(url.urlVideo, url.host);
			}

			// A control bar in play or none mode switches to video play for video; the secondary
			// slot closes the lyric.
			if (mController.isPlayOrNoneController()) {
				if (!mController.isPlayVideo()) {
					if (video) {
						mController.setControllerType(LiveController.LiveControllerType.VideoPlay);
					}
				}
				if (index == LiveObjectController.LiveObjectIndex.Secondary) {
					mController.ClosePlayLyric();
				}
			}

			mLiveObjectController.addLiveObject(index, type, playUrl, null, null, user, null);
			// Until the first play is recorded, each new player reports its first play for the
			// timing events.
			if (!isFirstPlayer) {
				final LiveObject liveObject = mLiveObjectController.getLiveObject(index);
				liveObject.setPlayerListener(new DefaultPlayerListener() {
					@Override
					public void onPlay() {
						FirstPlayer();
					}
				});
			}
			mLiveObjectController.startLiveObject(index);

			ULog.d("SocketRouter", "play index: " + index + "; playurl: " + playUrl);
		}
	}

	private void openRecordObs(Rtmp.RtmpUrls url) {
		// Only long-mic rooms record this way: the Primary slot publishes in Perform mode as video
		// or audio by the URL's media, and the control bar follows.
		if (getRoom().isLongMic()) {
			mController.setMod(LiveSongStudio.SongStudioMod.Perform);
			boolean openvideo = false;
			if (!TextUtils.isEmpty(url.media) && url.media.equalsIgnoreCase("video"))
				openvideo = true;
			LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
			if (openvideo)
				type = LiveObject.LiveObjectType.VideoRecorder;
			User user = new User();
			user.mUid = Session.getCurrentAccount().uid;

			mLiveObjectController.addLiveObjectObs(LiveObjectController.LiveObjectIndex.Primary, type, url,
					LiveSongStudio.SongStudioMod.Perform, null, user);

			if (openvideo)
				mController.setControllerType(LiveController.LiveControllerType.VideoRecord);
			else
				mController.setControllerType(LiveController.LiveControllerType.AudioRecord);
		}
	}

	private void closeMediaPlayer(int pos) {
		// Codes: -2 removes all slots and the right user, -1 removes Primary and Secondary and the
		// right user, 0, 1 and 2 remove one slot. Any other value does nothing.
		if (mLiveObjectController != null) {
			switch (pos) {
				case -2 :
					LiveRoomShareObject.getInstance().setMicRightUser(null);
					mLiveObjectController.removeAll();
					break;
				case -1 :
					LiveRoomShareObject.getInstance().setMicRightUser(null);
					mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Primary);
					mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
					break;
				case 0 :
					mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Primary);
					break;
				case 1 :
					mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
					break;
				case 2 :
					mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.HostMic);
					break;
				default :
					break;
			}
		}
	}

	private void startHeartBeat() {
		// One timer at a time. The period is the room's heartbeat in seconds, 10 giving 10000 ms,
		// else 5000 ms; the first beat goes out at once and each beat runs on the timer's own
		// thread.
		if (timer == null) {
			timer = new Timer();

			long delay = 5000;
			if (getRoom() != null && getRoom().heartbeat > 0) {
				delay = getRoom().heartbeat * 1000;
			}
			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					SimpleMessage heartBeat = new SimpleMessage(SimpleMessage.SimpleType.Message_HeartBeat,
							getRoom());

					sendSocketMessage(heartBeat);
				}
			}, 0, delay);
		}
	}

	private void stopHeartBeat() {
		// Cancelling clears the field so the next publish can start a new timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void resetHost(LiveObjectController.LiveObjectIndex index) {
		// Replays a slot's stream through a relay host. The right stream's host is preferred when
		// set, else the slot's own; only URLs that already carry a host are touched, and the
		// player restarts with a 500 ms buffer.
		if (index != null) {
			LiveObject obj = mLiveObjectController.getLiveObject(index);
			if (obj != null) {
				Rtmp.RtmpUrls playUrl = obj.getRtmp();
				ULog.out("rtmp://", "rtmp://host: " + playUrl.host);
				if (!TextUtils.isEmpty(playUrl.host)) {
					String host;
					try {
						playUrl = (Rtmp.RtmpUrls) playUrl.clone();
					} catch (Exception e) {
						// keep the original url object when cloning fails
					}
					ULog.d("SocketRouter", "playUrl: " + playUrl);
					host = playUrl.host;
					if (mRightAudRtmpUrl != null) {
						if (!TextUtils.isEmpty(mRightAudRtmpUrl.host))
							host = mRightAudRtmpUrl.host;
					}
					if (!TextUtils.isEmpty(host)) {
						playUrl.urlAudio = URLUtils.UrlReplaceHost(playUrl.urlAudio, host);
						playUrl.urlVideo = URLUtils.UrlReplaceHost(playUrl.urlVideo, host);
						obj.setPlayBufferTime(500);
						obj.resetUrlObject(playUrl);

					}
				}
			}
		}
	}

	/**
	 * 开主音源
	 */
	private void upHostMic() {

		// Needs publish data with at least one host-mic URL and no teardown under way.
		if (mHostMicPubRtmp != null && mHostMicPubRtmp.hostMicUrlsList != null
				&& mHostMicPubRtmp.hostMicUrlsList.size() > 0 && !exitClean) {

			// The heartbeat starts before publishing.
			startHeartBeat();

			String urlAudio = mHostMicPubRtmp.hostMicUrlsList.get(0).urlAudio;
			LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
			Rtmp.RtmpUrls url = new Rtmp.RtmpUrls();
			url.media = "audio";
			url.uid = Session.getCurrentAccount().uid;
			url.urlAudio = urlAudio;
			url.urlVideo = null;
			User user = new User();
			user.mUid = Session.getCurrentAccount().uid;
			ULog.d("SocketRouter", "host mic url: " + urlAudio);
			// Publishes audio only on the HostMic slot in Perform mode, using the first host-mic
			// URL.
			mLiveObjectController.addLiveObject(LiveObjectController.LiveObjectIndex.HostMic, type, url,
					LiveSongStudio.SongStudioMod.Perform, null, user, null);
			LiveObject obj = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.HostMic);

			// Studio callbacks may come off the main thread, so finish goes through runOnUiThread
			// and then down with TIME_END. An interrupt shows a toast for network or app errors
			// and goes down with that action.
			obj.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

				@Override
				public void onFinished(BaseSongStudio songStudio) {
					ULog.d(TAG, "onFinished");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downMic(true, null, MicMessage.CannelMicAction.TIME_END);
						}
					});
				}
			});
			obj.setOnInterruptListener(new BaseSongStudio.OnInterruptListener() {

				@Override
				public void OnInterrupted(BaseSongStudio songStudio, AudioNode.InterruptAction action) {
					if (action == AudioNode.InterruptAction.NET_Error) {
						Toaster.showLongAtCenter(getActivity(),
								getResources().getString(R.string.recording_send_error));
					}
					if (action == AudioNode.InterruptAction.Error) {
						Toaster.showLongAtCenter(getActivity(),
								getResources().getString(R.string.app_exception));
					}
					downMic(true, action, null);
				}
			});
			obj.setOnSongEndListener(new OnSongEndListener() {

				@Override
				public void onSongEnd() {
					mController.updateEmptyLyric();
				}
			});

			mController.setSongStudio(mLiveObjectController.getSongStudio());
			showOrHideLaugh(true, mLiveObjectController.getSongStudio());
			mLiveObjectController.startLiveObject(LiveObjectController.LiveObjectIndex.HostMic);

			// The other slots' players are switched to relay hosts once this device publishes.
			resetHost(LiveObjectController.LiveObjectIndex.Primary);
			resetHost(LiveObjectController.LiveObjectIndex.Secondary);

			// The host mic opens with the off icon and recording switched off; tapping the button
			// turns it on.
			setGetMicBtnStatus(3);
			setHostMicStatus(false);
		}
	}
    /**
     * Publish data for the Primary slot from OpenMicMessage.
     */
    private Rtmp mPubRtmp = null;
    /**
     * Publish data for the Secondary slot from MultiOpenMicMessge.
     */
    private Rtmp mRightPubRtmp = null;
    /**
     * Song picked for the pending up-mic dialog; MediaMessage's ack uses it in non-long-mic rooms.
     */
    private Song mMicSong = null;
    
    private String mMid; // 上麦的ID
    private boolean mIsmulti; // 是否是多人上麦

	// Number of pending down-mic acks whose success toast is suppressed
    int isNotShowDownMicToast = 0; // 0:代表可以显示。1:代表不可以显示

    /**
     * Give-up button of the up-mic dialogs; clicks within two seconds of startTime are ignored.
     */
    // 点击后下麦，弹出两秒内的点击不处理
    private class DownMicOnClickListener implements View.OnClickListener {

        private Dialog dialog;
        private long startTime;
        private String mMid = null;
        boolean isMulti = false;

        DownMicOnClickListener(Dialog dialog, long startTime, String mid, boolean ismulti) {
            this.dialog = dialog;
            this.startTime = startTime;
            this.mMid = mid;
            this.isMulti = ismulti;
        }

        @Override
        public void onClick(View v) {
            long endTime = System.currentTimeMillis();
            // With startTime 0 every click is accepted; with startTime set to now, clicks in the
            // first 2000 ms are ignored.
            if (endTime - startTime >= 2000) {
                dialog.cancel();
                downMic(true, null, CannelMicAction.OnLine, mMid , isMulti);
            }
        }

    }

    /**
     * Starts publishing on the secondary (multi-user) mic slot.
     */
    private void MultiUpMic(final boolean isOpenVideo , final Song upMicSong ,final LiveSongStudio.SongStudioMod mod , final String media) {
        // Skipped when the room has a host mic and this user is its host micer.
        if (!isSupportHostMic() || !isHostMic(Session.getCurrentAccount().uid)) {
            mController.setMod(mod);
            if (mRightPubRtmp != null) {
                String audio = mRightPubRtmp.urlpub;
                String video = "";
                boolean openvideo = false;
                // Video only when media is "video" and URL entries exist; then the first entry's
                // audio and video URLs replace the plain publish URL.
                if(!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video") && mRightPubRtmp.urlsList != null && mRightPubRtmp.urlsList.size() > 0) {
                    audio = mRightPubRtmp.urlsList.get(0).urlAudio;
                    video = mRightPubRtmp.urlsList.get(0).urlVideo;
                    openvideo = true;
                }

                if(openvideo) {
                    mController.setControllerType(LiveControllerType.VideoRecord);
                }else{
                    mController.setControllerType(LiveControllerType.AudioRecord);
                }
                mLiveObjectController.CloseOrOpenVideo(false);
                ULog.d("SocketRouter" , "audio: " + audio);
                ULog.d("SocketRouter" , "video: " + video + "; openvideo: " + openvideo);
                LiveObjectType type = LiveObjectType.AudioRecorder;
                Rtmp.RtmpUrls url = new Rtmp.RtmpUrls();
                url.media = media;
                url.uid = Session.getCurrentAccount().uid;
                url.urlAudio = audio;
                url.urlVideo = video;
                if (openvideo) {
                    type = LiveObjectType.VideoRecorder;
                }
                User user = new User();
                user.mUid = Session.getCurrentAccount().uid;

                // Records on the Secondary slot with the chosen mode and song; callbacks mirror
                // upHostMic.
                mLiveObjectController.addLiveObject(LiveObjectIndex.Secondary, type, url, mod, upMicSong,user, null);
                LiveObject obj = mLiveObjectController.getLiveObject(LiveObjectIndex.Secondary);
                obj.setOnFinishListener(new OnFinishListener() {

                    @Override
                    public void onFinished(BaseSongStudio st) {
                        ULog.d(TAG, "onFinished");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downMic(true, null, CannelMicAction.TIME_END);
                            }
                        });

                    }
                });
                obj.setOnInterruptListener(new OnInterruptListener() {

                    @Override
                    public void OnInterrupted(BaseSongStudio st, InterruptAction action) {
                        if (action == InterruptAction.NET_Error) {
                            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
                        }
                        if (action == InterruptAction.Error) {
                            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
                        }
                        downMic(true, action, null);
                    }
                });
                obj.setOnSongEndListener(new OnSongEndListener() {

                    @Override
                    public void onSongEnd() {
                        mController.updateEmptyLyric();
                    }
                });
                mController.setSong(upMicSong);
                mController.setSongStudio(mLiveObjectController.getSongStudio());
                showOrHideLaugh(true, mLiveObjectController.getSongStudio());
                // After starting, the Primary and HostMic players are switched to relay hosts.
                mLiveObjectController.startLiveObject(LiveObjectIndex.Secondary);
                resetHost(LiveObjectIndex.Primary);
                resetHost(LiveObjectIndex.HostMic);
                refreshGiftDialogMicUsers();
            }
        }
    }

    /**
     * Starts publishing on the primary mic slot.
     */
    private void upMic(final boolean isOpenVideo , final Song upMicSong , final LiveSongStudio.SongStudioMod mod , final String media) {
        // The shared state turns to up-mic before any check below.
        LiveRoomShareObject.getInstance().liveRoomState =  LiveRoomShareObject.LiveRoomState.upMicState;
        // Skipped when the room has a host mic and this user is its host micer.
        if (!isSupportHostMic() || !isHostMic(Session.getCurrentAccount().uid)) {
            mController.setMod(mod);
            if (mPubRtmp != null) {
                String audio = mPubRtmp.urlpub;
                String video = "";
                boolean openvideo = false;
                // Same URL choice as for the Secondary slot, using mPubRtmp.
                if(!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video") && mPubRtmp.urlsList != null && mPubRtmp.urlsList.size() > 0) {
                    audio = mPubRtmp.urlsList.get(0).urlAudio;
                    video = mPubRtmp.urlsList.get(0).urlVideo;
                    openvideo = true;
                }

                LiveObjectType type = LiveObjectType.AudioRecorder;
                Rtmp.RtmpUrls url = new Rtmp.RtmpUrls();
                url.media = media;
                url.uid = Session.getCurrentAccount().uid;
                url.urlAudio = audio;
                url.urlVideo = video;
                if (openvideo) {
                    type = LiveObjectType.VideoRecorder;
                }
                User user = new User();
                user.mUid = Session.getCurrentAccount().uid;

                mLiveObjectController.addLiveObject(LiveObjectIndex.Primary, type, url, mod, upMicSong,user, null);

                if(openvideo) {
                    mController.setControllerType(LiveControllerType.VideoRecord);
                }else{
                    mController.setControllerType(LiveControllerType.AudioRecord);
                }
                LiveObject obj = mLiveObjectController.getLiveObject(LiveObjectIndex.Primary);
                obj.setOnFinishListener(new OnFinishListener() {

                    @Override
                    public void onFinished(BaseSongStudio st) {
                        ULog.d(TAG, "onFinished");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A song ending after the activity is gone does not go down from
                                // the mic.
                                if (getActivity() != null) {
                                    downMic(true, null, CannelMicAction.TIME_END);
                                }
                            }
                        });

                    }
                });
                obj.setOnInterruptListener(new OnInterruptListener() {

                    @Override
                    public void OnInterrupted(BaseSongStudio st, InterruptAction action) {
                        if (action == InterruptAction.NET_Error) {
                            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
                        }
                        if (action == InterruptAction.Error) {
                            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
                        }
                        downMic(true, action, null);
                    }
                });
                obj.setOnSongEndListener(new OnSongEndListener() {

                    @Override
                    public void onSongEnd() {
                        ULog.d("SocketRouter" , "song end");
                        mController.updateEmptyLyric();

                        // In Game rooms the song end is broadcast as SingEnd and code 7 unlocks
                        // the game panel.
                        if (mRoomExtends != null && mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
                            SimpleMessage songend = new SimpleMessage(SimpleType.Message_SingEnd , getRoom());
                            sendSocketMessage(songend);
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(7);
                            }
                        }
                    }
                });
                // Game rooms run the recorder in delay mode with the value 60.
                if (mRoomExtends != null && mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
                    obj.setDelayMode(60);
                }
                    
            }
            mController.setSong(upMicSong);
            mController.setSongStudio(mLiveObjectController.getSongStudio());
            showOrHideLaugh(true, mLiveObjectController.getSongStudio());
            mLiveObjectController.startLiveObject(LiveObjectIndex.Primary);
            // Only the HostMic player is switched to a relay host here.
            resetHost(LiveObjectIndex.HostMic);
            refreshGiftDialogMicUsers();
        }
    }

    private void showOrHideLaugh(boolean isShow, SongStudioInterface songStudioInterface) {
        // Shown only when the studio supports a third sound; hiding needs no studio.
        if (mFloatLaugh != null) {
            if (isShow) {
                if (songStudioInterface != null && songStudioInterface.isSupportThirdSound()) {
                    mFloatLaugh.show();
                }
            } else {
                mFloatLaugh.hide();
            }
        }
    }
    /**
     * The countdown task of the current up-mic dialog, removed when that dialog is cancelled or
     * replaced.
     */
    Runnable upMicRunnable = null;
    /**
     * Confirmation dialog for taking a multi-user mic slot, with a 15 second countdown.
     * @param song
     * @param media
     */
    private void conFirmUpMicDialog(final Song song, final String media , final String mid) {
        long startTime = 0; // 如果礼物输入框显示，需要倒计时要加上延迟
        // A host micer already on the mic in a host-mic room cannot take a slot. The offer is
        // declined with a multi cancel, and the counter hides its success toast.
        if (!isSupportHostMic() || !isOnMic() || !isHostMic(Session.getCurrentAccount().uid)) {
            // 如果有键盘，点击下麦 需要加延迟
            if (inputFragment != null && inputFragment.isVisible()) {
                // While the input is visible, the give-up button ignores clicks for two seconds
                // after the dialog opens.
                startTime = System.currentTimeMillis();
            }
            backToCurrentActivity();
            KShareUtil.hideSoftInputFromActivity(getActivity());
            if (getActivity() != null) {

                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                }
                final View view = dialog.getLayoutInflater().inflate(R.layout.dialog_is_up_mic_v4, null);
                final TextView textUp = (TextView) view.findViewById(R.id.dialog_up_title);
                if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
                    textUp.setText(R.string.room_multi_up_mic_video);
                } else {
                    textUp.setText(R.string.room_multi_up_mic_audio);
                }

                View giveUpView = view.findViewById(R.id.mic_give_up);
                giveUpView.setOnClickListener(new DownMicOnClickListener(dialog, startTime , mid , true));

                this.mMid = mid;
                this.mIsmulti = true;

                // Start sends a multi media request with video or audio; MultiMediaMessage's ack
                // then publishes.
                view.findViewById(R.id.btn_mode_start).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        KShareUtil.closeFragment(getActivity());

                        SimpleMessage msg = new SimpleMessage(SimpleType.Message_MultiMedia , getRoom());
                        if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
                            msg.mMedia = "video";
                        } else {
                            msg.mMedia = "audio";
                        }
                        sendSocketMessage(msg);
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                            NotificationUtils.cancelNotifcation(getActivity());
                        }
                    }
                });

                dialog.setContentView(view);
                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                dialog.setCanceledOnTouchOutside(false);
                // Consumes every key, back included, so only the buttons or the countdown close
                // the dialog.
                dialog.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                if (dialog.isShowing()) {
                    dialog.cancel();
                } else {
                    dialog.show();
                }

                // Runs at once, then each second: it shows 15 down to 0, and at 0 an open dialog
                // closes and the user goes down locally without a cancel.
                mHandler.postDelayed(new Runnable() {
                    private int time = 15;

                    @Override
                    public void run() {
                        TextView countdown = (TextView) view.findViewById(R.id.mic_count_down);
                        countdown.setText(String.format(getString(R.string.room_multi_up_mic_count_down), time));
                        if (time == 0) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                downMic();
                            }
                            mHandler.removeCallbacks(this);
                        } else {
                            time--;
                            mHandler.postDelayed(this, 1000);
                        }
                    }
                }, 0);
            }
        }else{
            isNotShowDownMicToast ++;
            downMicMessage(null, null, mid, true);
        }
    }

    /**
     * Confirmation dialog for taking the mic, with a 15 second countdown.
     *
     * @param song
     * @param media
     */
    private void isUpMicDialog(final Song song, final String media, final String mid) {

        // Same refusal as conFirmUpMicDialog: a host micer already on the mic declines with a
        // single-slot cancel whose toast is hidden.
        if (!isSupportHostMic() || !isOnMic() || !isHostMic(Session.getCurrentAccount().uid)) {
            long startTime = 0; // 如果礼物输入框显示，需要倒计时要加上延迟
            if (inputFragment != null && inputFragment.isVisible()) {
                startTime = System.currentTimeMillis();
            }
            backToCurrentActivity();
            mMicSong = song;
            // A previous dialog and its countdown are removed first, so only one confirmation is
            // alive.
            if (upMicDialog != null && upMicDialog.isShowing()) {
                if (upMicRunnable != null)
                    mHandler.removeCallbacks(upMicRunnable);
                upMicDialog.dismiss();
            }
            upMicRunnable = null;
            upMicDialog = null;

            KShareUtil.hideSoftInputFromActivity(getActivity());
            if (getActivity() != null) {

                upMicDialog = new Dialog(getActivity());
                upMicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (upMicDialog.getWindow() != null) {
                    upMicDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                }
                final View view = upMicDialog.getLayoutInflater().inflate(R.layout.dialog_is_up_mic_v4, null);
                TextView textview = (TextView) view.findViewById(R.id.dialog_up_title);
                if (textview != null && getRoom() != null) {
                    if (getRoom().isLongMic()) {
                        textview.setText(R.string.roomshow_up_mic_tip);
                    } else {
                        textview.setText(R.string.room_up_mic_tip);
                    }
                }

                View giveUpView = view.findViewById(R.id.mic_give_up);
                giveUpView.setOnClickListener(new DownMicOnClickListener(upMicDialog, startTime , mid , false));

                this.mMid = mid;
                this.mIsmulti = false;

                view.findViewById(R.id.btn_mode_start).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Start sends the media request with video or audio; MediaMessage's ack
                        // then publishes. The timing event marks long-mic rooms with "long".
                        upMicDialog.cancel();
                        KShareUtil.closeFragment(getActivity());

                        SimpleMessage msg = new SimpleMessage(SimpleType.Message_Media , getRoom());
                        MobclickAgent.onEvent(getActivity(), "ShangMaiSuccessed");
                        if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
                            msg.mMedia = "video";
                        } else {
                            msg.mMedia = "audio";
                        }
                        String announce = "";
                        if (getRoom().isLongMic()) {
                            announce = "long";
                        }
                        mTimeEventList.addEvent(new TimeEvent("rm_upclick", "begin", announce));
                        sendSocketMessage(msg);
                        // 点击上麦时，如果有通知，取消通知
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                            NotificationUtils.cancelNotifcation(getActivity());
                        }
                    }
                });

                upMicDialog.setContentView(view);
                upMicDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                upMicDialog.setCanceledOnTouchOutside(false);
                upMicDialog.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                // Cancelling, from give-up or start, stops the countdown.
                upMicDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mHandler.removeCallbacks(upMicRunnable);
                    }
                });
                if (upMicDialog.isShowing()) {
                    upMicDialog.cancel();
                } else {
                    upMicDialog.show();
                }
                upMicRunnable = new Runnable() {

                    private int time = 15;

                    @Override
                    public void run() {
                        TextView countdown = (TextView) view.findViewById(R.id.mic_count_down);
                        // Shows 15 down to 0. At 0 an open dialog closes and the user goes down
                        // locally, keeping the mic id but sending nothing.
                        countdown.setText(String.format(getString(R.string.room_up_mic_count_down), time));
                        if (time == 0) {
                            ULog.d("upMicDialog", "dialog: " + upMicDialog);
                            if (upMicDialog != null && upMicDialog.isShowing()) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    upMicDialog.dismiss();
                                    downMic(mid);
                                }
                            }
                            mHandler.removeCallbacks(this);
                        } else {
                            time--;
                            mHandler.postDelayed(this, 1000);
                        }
                    }
                };

                mHandler.postDelayed(upMicRunnable, 0);

            }
        }else{
            isNotShowDownMicToast ++;
            downMicMessage(null, null, mid, false);
        }
    }

    public void callDownMic() {
        // Only while this device records; uses the mic id and multi flag of the last confirmation
        // dialog.
        if(mLiveObjectController.haveRecorder()) {
            downMic(true, null, CannelMicAction.OnLine, mMid, mIsmulti);
        }
    }

    public void updateClubApplyNotify(int count){

        // Sets both the tab 3 dot and the family button count.
        KShareUtil.setTip(count, tabPageIndicator.getChildRedDot(3));
        KShareUtil.setNumUpIcon(count, (TextView) findViewById(R.id.notify_count_farmily));
    }
	
	/**
	 * Fans task page, created on first need and reused.
	 */
	private TaskFragment taskFragment;
    private Rtmp.RtmpUrls mHostMicRtmpUrl = null; // 主播接麦之后的音频地址
	
	/**
	 * True after a join ack whose first stream belongs to this user; showRoomInfo then reopens
	 * that stream as a recorder rather than a player.
	 */
	private boolean isObs = false;
	
	private void initNotifyForApply() {
		// Runs once. Only a signed-in owner or vice admin asks for pending applications;
		// mApplyRequestListener adds the answer.
		if (!hasGetNotify) {
			hasGetNotify = true;
			
			Account user = Session.getCurrentAccount();
			if (user != null && !user.isAnonymous() && isAdminUser(user.uid, false)) {
				Account notifyNum = new Account();
				notifyNum.uid  = user.uid;
				notifyNum.setListener(mApplyRequestListener);
				String rid = "";
				if (getRoom() != null ) rid = getRoom().rid;
				notifyNum.updateNotifyNum(rid);
			}
		}
	}
	
	private void showRoomInfo(Room room) {
		showRoomInfo(room, false, false);
	}
	
	private void showPlayerInfo(User user,boolean update) {
		// Also clears running gift animations in both gift views, so a new performer starts clean.
		if(mController != null) {
			mController.showPlayInfo(user, update);
		}
		mGiftView.cleanGifts();
		mGiftView.cleanAimaGifts();
		if (mCenterGiftView != null) {
			mCenterGiftView.cleanGifts();
		}
	}
		
	private void showSecondaryPlayerInfo(User user) {
		mController.showSecondaryPlayInfo(user);
	}
	
	private void updateNotice(Room room, boolean all){
		// The notice shows when the room's text is non-empty and the passed room has
		// marquee_enable 1. Scrolling restarts only when the text changed, using the text width in
		// pixels.
		if (getRoom() != null && !isFinishing()) {
			TextView room_notice = (TextView)findViewById(cn.symetix.gallavia.R.id.room_notice);
			MarqueeText room_notice_layout = (MarqueeText)findViewById(cn.symetix.gallavia.R.id.room_notice_layout);
			boolean suc = false;
			if (!TextUtils.isEmpty(getRoom().marquee_text) && (room).marquee_enable == 1) {
				suc = true;
			}
			if (suc) {
				// A GONE notice becomes INVISIBLE, so it takes its space again while staying
				// hidden.
				if (room_notice.getVisibility() != View.VISIBLE) {
					room_notice.setVisibility(View.INVISIBLE);
				}
				if(!getRoom().marquee_text.equalsIgnoreCase(room_notice.getText().toString())){
					room_notice.setText (getRoom().marquee_text);
					Paint paint = room_notice.getPaint();
					String str = room_notice.getText().toString();
					int width = (int)paint.measureText(str);
					room_notice_layout.startScroll(width);
				}
			} else {
				room_notice.setVisibility(View.GONE);
			}
		}
	}
	
	private void showRoomInfo(Room room,boolean show,boolean showMic) {
		// show starts the players, showMic refreshes mic state. Without showMic only the host-mic
		// flag, notice, club data, adapters, mic count and ranking are updated.
		if(room != null) {
			
			if(LiveRoomShareObject.getInstance().mConfigProgram!=null){
				getRoom().isEnableHostMic = LiveRoomShareObject.getInstance().mConfigProgram.isEnableHostMic;
			}
			// The notice is redrawn a second later.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updateNotice(getRoom(),false);
				}
			}, 1000);
					
			// Club rooms build their relation once and ask for pending applications.
			if (getRoom().isClubRoom()) {
				if (mGetRelation == null) {
					mGetRelation = new Club(getRoom().mClub.mId);
					mGetRelation.getRelation();
				}
				initNotifyForApply();
			}
			
			
			for (int i = 0; liveMessageAdapters != null && i < liveMessageAdapters.size(); i++) {
				RoomMessageAdapter adapter = (RoomMessageAdapter)liveMessageAdapters.get(i);
				if (adapter != null) {
					adapter.setRoomClass(getRoom().getRoomClass());
				}
			}
			
			if(mController != null) {
				mController.showRoomInfo(getRoom());
			}
			
			if(showMic) {
				if( room.micUser != null ) {
					// 没有伴奏时长则直接结束
					if(room.micUser.mBanzou == null || room.micUser.mBanzou.bztime <= 0) {
						return;
					}
					// The shared mic user is set to the room's when none is known or a different
					// uid holds the mic.
					if(LiveRoomShareObject.getInstance().getMicUser() == null) {
						LiveRoomShareObject.getInstance().setMicUser(room.micUser);
					}
					if(!LiveRoomShareObject.getInstance().getMicUser().mUid.equalsIgnoreCase(room.micUser.mUid)) {
						LiveRoomShareObject.getInstance().setMicUser(room.micUser);
					}
					//初始化录制歌手信息
					processRecorderUser(LiveRoomShareObject.getInstance().getMicUser());
					if(show) {
						// When this user owns the first stream, it is reopened as a recorder;
						// otherwise as a player on Primary.
						if (isObs) {
							openRecordObs(mAudRtmpUrl);
						} else {
							openMediaPlayer(mAudRtmpUrl,0);
						}
						
						showPlayerInfo(room.micUser, false);// 显示
						FirstCache();
						// A right-side stream plays on Secondary with a placeholder user holding
						// only the uid. The account answer replaces it while the same uid is still
						// on the right.
						if(mRightAudRtmpUrl!=null) {
							openMediaPlayer(mRightAudRtmpUrl, 1);
							User secondUser = new User();
							secondUser.mUid = ((Rtmp.RtmpUrls)mRightAudRtmpUrl).uid;
							LiveRoomShareObject.getInstance().setMicRightUser(secondUser);
							Account account = LiveRoomShareObject.getInstance().mMicRightUser.getAccount();
							account.setListener(new SimpleRequestListener() {
								@Override
								public void onRequestFinished(RequestObj rObj) {
									super.onRequestFinished(rObj);
									if(getActivity() != null && !getActivity().isFinishing() && rObj instanceof Account) {
										Account acc = (Account)rObj;
										if(LiveRoomShareObject.getInstance().mMicRightUser != null && acc.uid.equalsIgnoreCase(LiveRoomShareObject.getInstance().mMicRightUser.mUid)){
											User user = User.getUser(acc);
											LiveRoomShareObject.getInstance().setMicRightUser(user);
											showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
										}
									}
								}
							});
							account.getUserDialogInfo();
							showSecondaryPlayerInfo(secondUser);
						}
						mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, LiveRoomShareObject.getInstance().getMicUser());
						changeRoomGameEvent(true,true);
					}
					// The accompaniment timer restarts from the room's elapsed times.
					if (room.micUser.mBanzou != null) {
						mController.stopTimer();
						mController.beginTimer(room.micUser.mBanzou.bztime, room.escaped, room.totalescaped);
					}
				} else {
					showPlayerInfo(null, false);
					closeMediaPlayer(-2);
				}
				// 显示/关闭观众上主播的播放
				if (room.isSupportHostMic()) {
					// Host-mic rooms show the host micer and play their stream when on mic and a
					// URL is known; other rooms close the HostMic slot.
					mController.setHostMic(room.hostMicer, false);
					if (room.hostMicer != null && room.hostMicer.isOnHostMic && mHostMicRtmpUrl != null) {
						openMediaPlayer(mHostMicRtmpUrl, 2);
					}
				} else {
					mController.setHostMic(null, false);
					closeMediaPlayer(2);
				}
				
			}
			
			// 更新麦序数
			if(tabPageIndicator.getChildLittleTextView(2) != null) tabPageIndicator.getChildLittleTextView(2).setText(getRoom().micnt);
		
			// Ranking is shown only in long-mic rooms.
			if (getRoom().isLongMic()) {
				mController.setRoomRanking(getRoom().rankInfo);
			} else {
				mController.setRoomRanking((Room.RankInfo)null);
			}
		}
	}
	
	private void micMessageNotify(LiveMessage msg) {
		if(msg instanceof MicMessage) {
			MicMessage message = (MicMessage)msg;
			// "-1" means the message carries no mic count; any other value replaces the room's
			// count and the tab 2 label.
			if (!"-1".equalsIgnoreCase(message.micNum)) {
				getRoom().micnt = message.micNum;
				// show mic count
				if(tabPageIndicator.getChildLittleTextView(2) != null) tabPageIndicator.getChildLittleTextView(2).setText(getRoom().micnt);
			}
			
			refreshMicList();
		}
	}
	
	private void doGetMicAction(Intent intent){
		// Reached through RoomPermissionBackEvent code 201. Three branches: a host micer in a
		// normal room swaps the song on the host recorder; a long-mic room swaps it and, when
		// recording on Primary, broadcasts ChangeBanzou; anyone else queues a mic request.
		if(intent != null){
			String act = intent.getAction ();
			if(!TextUtils.isEmpty (act) && act.equals ("get_mic_notify_broadcast")){//get mic
				final Song song = (Song)intent.getSerializableExtra("song");
				final String media = intent.getStringExtra("media");
				//清空已传递的媒体类型数据
				intent.putExtra("media", "");
				if(isHostMic()&&!getRoom().isLongMic()){
					mLiveObjectController.changeSong (song);
					mController.changeSong (song);
					mLiveObjectController.setRecordSongOnOrOff (true);
				}else if(getRoom().isLongMic()&&mController!=null){
					mLiveObjectController.changeSong (song);
					mController.changeSong (song);
					//send changebanzou msg to all
					LiveObjectController.LiveObjectIndex index = mLiveObjectController.findRecorderIndex ();
					User micuser = mLiveObjectController.getUser (index);
					if(index == LiveObjectController.LiveObjectIndex.Primary&&micuser!=null){
						MicMessage msgChangeSong = new MicMessage(MicMessage.MicType.ChangeBanzou, getRoom());
						msgChangeSong.mBzid = song.bzid;
						msgChangeSong.mSongId = song.uid;
						msgChangeSong.mMicId = micuser.mMicId;
						if(song.isLocal){
							msgChangeSong.mSongName = song.name;
							msgChangeSong.mSongArtist = song.singer;
							msgChangeSong.mSongDuration = song.mDuration;
						}
						sendSocketMessage(msgChangeSong);		
					}
				} else {
					if(mTimeEventList != null) {
						String mixtype = "";
						if  (getRoom().isLongMic()) {
							mixtype = "long";
						}
						// Any media other than empty or "audio" is logged as video.
						if(!TextUtils.isEmpty(media) && !media.equals("audio")){
							mTimeEventList.addEvent(new TimeEvent("rm_video","begin",mixtype));
						} else {
							mTimeEventList.addEvent(new TimeEvent("rm_audio","begin",mixtype));
						}
					}
					reqMic(song,media);
					
				}
				backToCurrentActivity (); 
			}else if(!TextUtils.isEmpty (act) && act.equals ("get_show_mic_notify_broadcast")){
				//正在房间等麦上麦提示
				String cmd = intent.getStringExtra("media");
				RoomUtil.sendMessage(cmd, getRoom(), getSocketRouter());
			}
		}
	}
	
	private void reqMic(Song song,String media) {
		// The song is queued so OpenMicMessage can find it when the server opens the mic.
		upMicSongList.add(song);
		MicMessage msg = new MicMessage(MicMessage.MicType.ReqMic, getRoom());
		if (getRoom().isLongMic()) {			//长录模式
			msg.mBzid = song.bzid;
			msg.mSongId = song.uid;
		} else {
			msg.mBzid = song.bzid;
			msg.mSongId = song.uid;
		}
		// Local songs also send name, singer and duration, since the server has no record of them.
		if(song.isLocal){
			msg.mSongName = song.name;
			msg.mSongArtist = song.singer;
			msg.mSongDuration = song.mDuration;
		}
		msg.mMedia = media;
		sendSocketMessage(msg);
	}
	
	private void setRoomPkEvent(User liveUser, User pkUser, int time, boolean isSer) {
		if (mController != null) {
			// A time of zero or less is ignored.
			if (time > 0) {
				mController.setRoomPkEvent(liveUser, pkUser, time, isSer);
			}
		}
	}
	
	private void setSaveMicEvent(LiveGame.DataBM dataBm) {
		if (mController != null) {
			mController.setSaveMicEvent(dataBm);
		}
	}
	
	private void setRoomGameEvent(Game game, User user) {
		if (mController != null) {
			// A null game removes the activity widget.
			if (game == null) {
				mController.removeActivityEvent();
			} else {
				mController.setRoomGameEvent(game, user);
			}
		}
	}
	
	private void setRoomActivityEvent(final GiftListEvent zhuboEvent) {
		if(mController != null) {
			final ImageView iv_gift = (ImageView) findViewById(cn.symetix.gallavia.R.id.room_gift_btn_image);
			
			// Without an event the widget goes and the gift button gets its default icon; with
			// one, the event's gift icon is loaded into the button with padding removed.
			if (zhuboEvent == null) {
				mController.removeActivityEvent();
				iv_gift.setImageResource(cn.symetix.gallavia.R.drawable.bottom_gift_icon);
			} else {
				mController.setRoomActivityEvent(zhuboEvent);
				
				GlideApp.with(this).load(zhuboEvent.gifticon).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						iv_gift.setPadding(0, 0, 0, 0);
						iv_gift.setImageDrawable(resource);
					}
				});
			}
		}
	}
	
	private void changeRoomGameEvent(boolean isChange) {
		changeRoomGameEvent(isChange, false);
	}
	
	private void changeRoomGameEvent(boolean isChangeMic,boolean isRefresh) {
		// Only Game-type extensions are handled. With a mic change the game shows for the current
		// mic user, and a refresh replays a lottery in show or draw state. Without one the game
		// status is cleared and the widget removed.
		if (getRoom() != null && mRoomExtends != null) {
			RoomExtends.RoomExtendType extendType = mRoomExtends.getExtendType(getRoom().getRoomClass());
			if (extendType == RoomExtends.RoomExtendType.Game) {
				if(isChangeMic) {
					Object data = mRoomExtends.getExtendObject(extendType);
					if (data instanceof Game && LiveRoomShareObject.getInstance().getMicUser() != null) {
						Game watchGame = (Game)data;
						setRoomGameEvent(watchGame, LiveRoomShareObject.getInstance().getMicUser());
						if(isRefresh) {
							if(watchGame.mStatus != null && (watchGame.mStatus.mState == GameStatus.State.GAME_STATE_SHOW_LOTTERY || watchGame.mStatus.mState == GameStatus.State.GAME_STATE_LOTTERY_DRAW)) {
								showGameRank(watchGame.mLottery,watchGame.mStatus);
								if(watchGame.mStatus.mState == GameStatus.State.GAME_STATE_LOTTERY_DRAW){
									Lottery.LotteryItem item = watchGame.mLotteryItem;
									if (item != null && mGameController != null) {
										mGameController.startTurning(item);
									}									
								}
							}
						}
					}
				}else {
					Object data = mRoomExtends.getExtendObject(extendType);
					if (data instanceof Game && LiveRoomShareObject.getInstance().getMicUser() != null) {
						Game watchGame = (Game)data;
						watchGame.mStatus = null;
					}
					setRoomGameEvent(null, null);
				}
			}
		}
	}
	
	private void changeRoomActivityEvent() {
		// No extension object resets the event and rebuilds the gift dialog. A ZhuBo gift event
		// adds its gifts and an extra gift tab; Game leaves things as they are; other types reset.
		if (getRoom() != null && mRoomExtends != null) {
			RoomExtends.RoomExtendType extendType = mRoomExtends.getExtendType(getRoom().getRoomClass());
			Object zhuGameZhuBo = mRoomExtends.getExtendObject(extendType);	
			if(zhuGameZhuBo == null) {				
				setRoomActivityEvent(null);
				
				reInitSendGiftBottomDialog();
				
			} else {
				switch (extendType) {
				case Game:
					
					break;
				case ZhuBo:
					if (zhuGameZhuBo instanceof GiftListEvent) {
						GiftListEvent zhuboEvent = (GiftListEvent)zhuGameZhuBo;
						setRoomActivityEvent(zhuboEvent);
						GiftUtils.putGifts(zhuboEvent.giftlist);
						
						reInitSendGiftBottomDialog();
						if (mSendGiftBottomDialog != null) {
							mSendGiftBottomDialog.addActiveTab (zhuboEvent.giftlabel, zhuboEvent.giftlist);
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
			
	}
	

	
	/**
	 * Set by initNotifyForApply so the application count is fetched once.
	 */
	boolean hasGetNotify = false;
	
	public void removeTaskFragment(){
		// Pops the fans task page if it was ever created.
		if(taskFragment!=null){
			KShareUtil.pop(taskFragment,getChildFragmentManager());
		}
	}
	
	private void showFansIfNeed(){
		// Rooms with a fans group get the fans float view, whose click opens the task page; others
		// have it removed.
		if(getRoom() != null && getRoom().fansGroup != null){
			if(taskFragment == null){
				taskFragment = TaskFragment.Companion.getInstance();
			}
			floatGameViewContainer.add(LiveGameMessage.GameType.FANS);
			FansView fansView = floatGameViewContainer.getFansView();
			if(fansView != null) {
				fansView.updateProgress(getRoom().fansGroup);
				fansView.setOnClickListener(v -> {
					KShareUtil.pushBottomNested(getChildFragmentManager(),taskFragment, cn.symetix.gallavia.R.id.container);
				});
			}
		}else{
			floatGameViewContainer.delete(LiveGameMessage.GameType.FANS);
		}

	}
	
	private void showAnnualIfNeed(){
		if(getRoom() != null && getRoom().annual != null){
			// The annual view shows only in long-mic rooms that carry annual data, and its gift
			// event becomes the room activity event.
			if(!getRoom().isLongMic()) {
				floatGameViewContainer.delete(LiveGameMessage.GameType.ANNUAL);
			}else {
				floatGameViewContainer.add(LiveGameMessage.GameType.ANNUAL);
				AnnualView annualView = floatGameViewContainer.getAnnualView();
				if(annualView != null) {
					annualView.updateProgress(getRoom().annual);
				}
				GiftListEvent event = getRoom().annual.getEvent();
				setRoomActivityEvent(event);
			}
		}else{
			floatGameViewContainer.delete(LiveGameMessage.GameType.ANNUAL);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFansEvent(FansEvent event) {
		switch (event) {
		case ON_ATTENTION_CLICK: {
			FansView fansView = floatGameViewContainer.getFansView();
			if(fansView != null) {
				fansView.performClick();
			}
			break;
		}
		case REFRESH_LIVE_INFO:
			// 只有单人在麦时刷新主麦信息
			if(mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary) == null) {
				LiveObject liveObject = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
				if(liveObject != null) {
					mController.showPlayInfo(liveObject.getUser(), false);
				}
			}
			break;
		case REFRESH_FANS_INFO:
			mController.showFansInfo();
			break;
		case GOTO_FANS_TASK_PAGE: {
			// The fans page URL carries the owner's uid and the jump target "50".
			String url = UrlConfig.urlForApiKey(APIKey.APIKey_FANS_LIST_URL);
			url = SimpleWebView.appendParam(SimpleWebView.appendParam(url, "uid",
					LiveGameUtil.getOwnerUid(getContext())), "jumpto", "50");
			SimpleWebView.SimpleWebViewParams parameter = new SimpleWebView.SimpleWebViewParams().url(url)
					.directFragment(true).titleTransparent(true);
			KShareUtil.pushFromBottom(getChildFragmentManager(), SimpleWebViewFragment.newInstance(parameter),
					cn.symetix.gallavia.R.id.container);
			break;
		}
		default:
			break;
		}
	}
	
    /**
     * Invite page shown after a room-invite ack, popped or marked busy by later results.
     */
    private InvitingMicFragment inviteRoomFragment = null;
	/**
	 * Current PK dialog, inviting or invitee, dismissed when the PK ends or is cancelled.
	 */
	private McPkDialog pkDialog;

    /**
     * Lines received on page 1 while another page was showing, shown on tab 1's counter.
     */
    private int mChatNumTip = 0;
	/**
	 * Mic list request, created on the first check with that room id and reused.
	 */
	private RoomUserList mUserList;

	/**
	 * User whose recording this device follows; processRecorderUser keeps it once it is the
	 * signed-in user.
	 */
	private User mRecorderUser = null;
	
	private void addGameMsgToAdpter(RoomGamePhizMessage message) {
		// Public emoji go to page 0, talk-to emoji to page 1 with the unread counter, shout emoji
		// to page 0 with a shout animation built from a plain shout gift.
		switch (message.mPanel) {
			case Public: { // 公共表情
				addMessageToAdapter(0, message, true);
				break;
			}
			case TalkTo: { // 另聊表情
				if (mPager.getCurrentItem() != 1) {
					mChatNumTip += 1;
					KShareUtil.setNumUpIcon(mChatNumTip, tabPageIndicator.getChildCountRedDot(1));
				}
				addMessageToAdapter(1, message, true);
				break;
			}
			case Hanhua:{ // 喊话表情
				addMessageToAdapter(0, message, true);
				Gift gift = new Gift();
				gift.mType = Gift.GiftType.HanHua;
				GiftMessage giftMessage = new GiftMessage(GiftMessage.GiftMessageType.Message_Gift, getRoom());
				giftMessage.mFrom = message.from;
				giftMessage.mText = message.text;
				if (mCenterGiftView != null) mCenterGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMessage);
			} break; 
			default:
				break;
		}
	}

	private void processRecorderUser(User u) {
		// Once the recorder user is the signed-in user it stays; otherwise it is replaced by each
		// new user.
		if (mRecorderUser == null 
				|| !mRecorderUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid) ) {
			mRecorderUser = u;
		}
	}

	private void showUserScoreDialog(User user) {
		// Shows the PK results dialog for the user; null is ignored.
		if(user != null) {
			new DialogPkResults(getActivity(), user, getRoom()).showDialog();
		}
	}

	public void roomUpdate(SimpleMessage msg) {
		// Applies each changed property in order, then redraws room info once at the end.
		if(msg.mPropertys != null && msg.mPropertys.size() > 0) {
			for (int i = 0; i < msg.mPropertys.size(); i++) {
				SimpleMessage.Property type = msg.mPropertys.get(i);
				switch (type.getType()) {
					case RoomName:
						getRoom().name = type.getNewValue();
						break;
					case MarqueeEnable:
						getRoom().marquee_enable = Integer.valueOf(type.getNewValue());
						updateNotice(getRoom(), true);
						break;
					case MarqueeText:
						getRoom().marquee_text = type.getNewValue();
						updateNotice(getRoom(), true);
						break;
					case Type:
						// A type change updates the visible mic or more page and the host mic,
						// then the activity event and annual view.
						getRoom().setRoomClass(Room.RoomClass.getType(type.getNewValue()));
						if (mPager.getCurrentItem() == 2) {
							UserListFragment fragment = (UserListFragment)mAdapter.getItem(2);
							fragment.updateMode(getRoom());
						}
						if (mPager.getCurrentItem() == 3) {
							Fragment fragment = mAdapter.getItem(3);
							if (fragment != null && fragment instanceof MoreFragment) {
								((MoreFragment) fragment).updateRoomView(getRoom());
							}
						}
						
						if (getRoom().isLongMic()) { // Live类型的房间 需要切换 主麦
							mController.setHostMic(null, false);
							setLiveGameEvent(null, isHostMic());
						} else {
							if (isSupportHostMic()) {
								mController.setHostMic(getRoom().hostMicer, false);
							}
						}
						changeRoomActivityEvent();
						showAnnualIfNeed();
						break;
					case TalkFreq: //限时发言
						getRoom().talk_fre_time = Integer.valueOf(type.getNewValue());
						break;
					case LevelRestrict: //等级限制
						getRoom().talk_level = Integer.valueOf(type.getNewValue());
						break;
					case FreegiftFreq: //赠送频率
						getRoom().send_flower_fre_time = Integer.valueOf(type.getNewValue());
						break;
					case ChangeHostMic:
						LiveConfig configProgram = LiveRoomShareObject.getInstance().getLiveConfig();	
						// Value 1 enables the host mic. Disabling while this device records on it
						// goes down; otherwise the host-mic player closes.
						configProgram.isEnableHostMic = (Integer.valueOf(type.getNewValue()) == 1);
						getRoom().isEnableHostMic = configProgram.isEnableHostMic;
						if (!configProgram.isEnableHostMic) {
							if (mLiveObjectController.findRecorderIndex() == LiveObjectController.LiveObjectIndex.HostMic) {
								downMic();
							} else {
								mController.setHostMic(null, false);
								closeMediaPlayer(2);
							}
						}
						LiveRoomShareObject.getInstance().setLiveConfig(configProgram);
						
						if (mPager.getCurrentItem() == 2) {
							UserListFragment fragment = (UserListFragment)mAdapter.getItem(2);
							fragment.updateMode(getRoom());
						}
						
						refreshMicList();
						
						break;
					default:
						break;
				}
			}
		}
		showRoomInfo(getRoom());
	}

	private void roomDisConnect(MicMessage.CannelMicAction dissConnectAction) {

		LiveObject lo = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
		if( lo != null){
			closeMediaPlayer(1);
			showSecondaryPlayerInfo(null);
			LiveRoomShareObject.getInstance().setMicRightUser(null);
			lo = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
			if( lo != null){
				mController.showPlayInfo(lo.getUser(), false);
			}
		}

		InviteeMicView imv = (InviteeMicView)findViewById(R.id.invitee_mic);
		if(imv.getVisibility() == View.VISIBLE){
			imv.setVisibility(View.GONE);
		}
		mController.roomDisConnect();
		// OVERTIME keeps the invite page and marks it busy; any other reason pops it.
		if(dissConnectAction == MicMessage.CannelMicAction.OVERTIME){
			if(inviteRoomFragment != null)
				inviteRoomFragment.busy();
		} else {
			KShareUtil.pop(inviteRoomFragment, getChildFragmentManager());
		}
        if (pkDialog != null) pkDialog.dismiss();
		mController.removePkEvent();
        LiveDialogUtil.dismissUserDialog();
		mController.OpenPlayLyric();
	}

	private void showGameRank(Lottery lottery, GameStatus status) {
        // Players count as starting the game when on the mic and not the host micer; the
        // controller calls back to request the lottery or close it.
        if (lottery != null && status != null && mGameController != null) {
            boolean isGameStarting = isOnMic() && !isHostMic(Session.getCurrentAccount().uid);
            mGameController.showLottery(lottery, status, isGameStarting, this::sendLotteryRequest, this::dismissLotteryAfterDelay);
        }
    }
    final void sendLotteryRequest() {
        GameMessage message = new GameMessage(GameMessage.GameType.Lottery, getRoom());
        sendSocketMessage(message);
    }
    final void dismissLotteryAfterDelay() {
        // Closes the lottery 3000 ms later, or at once without a handler.
        if (mHandler != null) {
            mHandler.postDelayed(this::dismissLotteryNow, 3000);
        } else if (mGameController != null) {
            mGameController.dismiss();
        }
    }
    final void dismissLotteryNow() {
        if (mGameController != null) {
            mGameController.dismiss();
        }
    }
    private void showGameRank(GameMessage message) {
		if (message != null && message.mLottery != null)
			showGameRank(message.mLottery, message.mGameStatus);
	}

	private boolean isMyFollow(final String userid) {
		if(SimpleUserList.isMyFollow(userid)) {
			return true;
		}
		return false;
	}

	private void sendMessageToHandle(SocketMessage message) {
		// Posts code 1 so the handler adds a game emoji message on the main thread.
		if (message == null)
			return;
		Message msg = new Message();
		msg.what = 1;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	public void checkCanGetMic(final String rid){
		// The request is built once with the first room id; later calls only reload the page. The
		// answer decides through RoomUtil whether the song picker may open.
		if(mUserList == null){
			mUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
			mUserList.roomid = rid;
			mUserList.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj rObj) {
					if (getActivity() == null || getActivity().isFinishing()) 
						return;
					boolean ret = RoomUtil.isCanEnterDiange(getActivity(), getRoom(), mUserList, LiveRoomShareObject.getInstance().getMicUser());
					if (ret) {
						mTimeEventList.addEvent(new TimeEvent("rm_mic", "ok", ""));
					} else {
						mTimeEventList.addEvent( new TimeEvent("rm_mic", "error", "forbid"));	
					}
				}

				@Override
				public void onRequestFailed(RequestObj rObj) {
					Toaster.showLong(getActivity(), getResources().getString(R.string.network_exception));
					mTimeEventList.addEvent( new TimeEvent("rm_mic", "error", "net"));	
				}
			});
		}
		mUserList.refreshPage();
	}

	public void refreshMicList() {
		// Only the visible mic page reloads.
		if (mPager.getCurrentItem() == 2) {
			final UserListFragment fragment = (UserListFragment)mAdapter.getItem(2);
			fragment.onPullDownToRefresh();
		}
	}
	private boolean isFirstCache = false;
	private void FirstCache(){
		// The first cache and first play are each logged once per fragment.
		if( !isFirstCache  ){
			mTimeEventList.addEvent(new TimeEvent("rm_play", "cache", this.getRoom().rid));
			isFirstCache = true;
		}
	}
	private void FirstPlayer(){
		if( !isFirstPlayer  ){
			mTimeEventList.addEvent(new TimeEvent("rm_play", "play", this.getRoom().rid));
			isFirstPlayer = true;
		}
	}

	///////////////////////////// 操作事件 1、注册 2、 取消注册
	private GetMicNotifyReceiver mGetMicNotifyReceiver;

    private class GetMicNotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the intent as permission event code 201, which comes back through
            // onRoomPermissionBackEvent to doGetMicAction.
            if (isFinishing()) {
                return;
            }

            if (intent == null) {
                return;
            }

            EventBus.getDefault().post(new RoomPermissionEvent(intent, 201));
        }

	}

	private void registerMessageController(){
        // Each entry of messageProcessMap is registered under its key; without a message
        // controller nothing happens.
        if (messageController != null) {
            Set<Map.Entry<MessageKey, LiveMessageProcessV2>> entries = messageProcessMap.entrySet();
            for (Map.Entry<MessageKey, LiveMessageProcessV2> entry : entries) {
                messageController.registerMessageProcess(entry.getKey(), entry.getValue());
            }
        }
	}

	private void unregisterMessageController(){
        if (messageController != null) {
            Set<Map.Entry<MessageKey, LiveMessageProcessV2>> entries = messageProcessMap.entrySet();
            for (Map.Entry<MessageKey, LiveMessageProcessV2> entry : entries) {
                messageController.unregisterMessageProcess(entry.getKey(), entry.getValue());
            }
        }
	}

	private void registerGetMicReceiver(Context context){
		// A second registration first removes the old receiver.
		if (mGetMicNotifyReceiver != null) {
			unregisterGetMicReceiver(context);
		}

		mGetMicNotifyReceiver = new GetMicNotifyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("get_mic_notify_broadcast");
		filter.addAction("get_show_mic_notify_broadcast");
		// Not exported: from API 33 by the flag, below it by the app's own signature permission,
		// so only the app's own broadcasts are delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mGetMicNotifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mGetMicNotifyReceiver, filter,
					context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	private void unregisterGetMicReceiver(Context context){
		if( mGetMicNotifyReceiver != null ){
			context.unregisterReceiver(mGetMicNotifyReceiver);
			mGetMicNotifyReceiver = null;
		}
	}

	final boolean isFinishing(){
		// With no activity the fragment counts as finishing.
		return getActivity() != null ? getActivity().isFinishing() : true;
	}

	public boolean isAdminUser(String uid, boolean showown){
		// Without showown, vice admins count too: a vice admin passes with false and fails with
		// true, the owner passes either way.
		boolean ret = isAdminUser(uid);
		if (!ret && !showown){
			if (getRoom() != null) {
				ret = getRoom().isViceAdmin(uid);
			} else {
				ret = false;
			}
		}
		return ret;
	}

	public boolean isVipUser(String uid){
		boolean ret = false;
		if (getRoom() != null){
			ret = getRoom().isVip(uid);
		}
		return ret;
	}

	public boolean isViceUser(String uid){
		boolean ret = false;
		if (getRoom() != null){
			ret = getRoom().isViceAdmin(uid);
		}
		return ret;
	}

	public boolean isAdminUser(String uid){
		if (getRoom() == null){
			return false;
		}
		if (uid == null) {
			return false;
		}
		// Only the room owner counts, compared ignoring case.
		if(getRoom().owner != null
				&& !TextUtils.isEmpty(getRoom().owner.mUid)
				&& getRoom().owner.mUid.equalsIgnoreCase(uid)){
			return true;
		}
		return false;
	}

	public boolean isOnMic() {
		// On the mic means this device holds any recorder.
		return mLiveObjectController != null ? mLiveObjectController.haveRecorder() : false;
	}

	public boolean isInMic(final String uid) {
		boolean inMic = false;
		if (mLiveObjectController != null) {
			// True when any slot plays or records for this uid.
			LiveObject liveObj = mLiveObjectController.findByUid(uid, false);
			if (liveObj != null) {
				inMic = true;
			}
		}
		return inMic;
	}

	public boolean isSupportHostMic() {
		return getRoom() == null ? false : getRoom().isSupportHostMic();
	}

	public LiveObjectController.LiveObjectIndex findMicUser(final String uid){
		return (mLiveObjectController == null) ? null : mLiveObjectController.findUserIndex(uid);
	}

	public LiveObject findLiveObj(LiveObjectController.LiveObjectIndex lPosition) {
		return mLiveObjectController == null ? null : mLiveObjectController.getLiveObject(lPosition);
	}

	public boolean isHostMic(final String uid){
		// Compares ignoring case against the room's host micer.
		return getRoom() != null &&
				uid != null  &&
				getRoom().hostMicer != null &&
				!TextUtils.isEmpty(getRoom().hostMicer.mUid) &&
				getRoom().hostMicer.mUid.equalsIgnoreCase(uid);
	}

	private SocketRouter getSocketRouter() {
		return messageController != null ?
				messageController.getSocketRouter() : null;
	}
	public void chooseMessageProcess(LiveMessage msg) {
		if(msg != null){
		    // The key picks the processor and the flag the callback; Vehicle and Server flags both
		    // use onServerMsg. Unknown keys and flags are ignored.
		    LiveMessageProcessV2<LiveMessage> messageProcess = messageProcessMap.get(msg.mKey);
			ULog.d("SocketRouter", "choseMessageProcess begin " + msg.mKey + "; flag: " + msg.mFlag + "; process: " + messageProcess);
            if (messageProcess != null) {
                switch (msg.mFlag) {
                    case Message_ACK:
                        messageProcess.onAckMsg(msg);
                        break;
                    case Message_Broadcast:
                        messageProcess.onBroadcastMsg(msg);
                        break;
                    case Message_Normal:
                        messageProcess.onNormalMsg(msg);
                        break;
                    case Message_Vehicle:
                    case Message_Server:
                        messageProcess.onServerMsg(msg);
                        break;
                    default:
                        break;
                }
            }
			ULog.d("SocketRouter", "choseMessageProcess end " + msg.mKey + "; flag: " + msg.mFlag);
		}
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPermissionBackEvent(RoomPermissionBackEvent event) {
        // Codes come back from the permission step: 201 gets the mic from a broadcast, 202 opens
        // the host mic, 203 confirms a multi mic slot.
        if (event.code == 201) {
            doGetMicAction(event.intent);
        } else if (event.code == 202) {
            upHostMic();
        } else if (event.code == 203) {
            conFirmUpMicDialog(null, event.micMessage.mMedia, event.micMessage.mMicId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebViewEvent(WebViewEvent event) {
        SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams();
        String title = "";
        // Type 1 gets an opaque title bar, type 2 a transparent one; other types keep an empty
        // title.
        if (event.type == 1) { // 每周富豪榜
            title = getResources().getString(R.string.every_week_rich_list);
            params.titleTransparent(false);
        } else if (event.type == 2) { //歌榜
            title = getResources().getString(R.string.sing_list);
            params.titleTransparent(true);
        }
        params.title(title);
        params.url(event.url);
        params.directFragment(true);
        params.isSetBottomMargin(false);
        SimpleWebViewFragment simpleWebViewFragment = SimpleWebViewFragment.newInstance(params);
        KShareUtil.pushFromBottom(getChildFragmentManager(), simpleWebViewFragment, R.id.container);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UserInfoEvent event) {
        // Only type 2, and never for the user's own profile.
        if (event.type == 2) {
            if (getActivity() != null && !Session.getCurrentAccount().uid.equals(event.user.mUid)) {
                LiveDialogUtil.showUserDialog(getActivity(), event.user, getRoom(), ThemeUtils.getInstance().isLightTheme());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftEvent(GiftEvent event) {
        if (event.type == 1) {
            sendGift(event.user, false, SendGiftBottomDialog.SendGiftType.NORMAL);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicEvent(MicEvent event) {
	    // Type 19 sends the event's message into the room.
	    if (event.type == 19) {
	        sendSocketMessage(event.message);
        }
    }

	private BoxFragment boxFragment;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGuessEvent(final GuessEvent event) {
		// Types: 2 refreshes open state, 3 opens the award list, 4 opens the bet page, 5 adds
		// escaped time, 8 checks for a primary performer, 10 reopens the input.
		if (event.type == 2) {
			if (guessController != null)
				guessController.updateOpenStatus();
		} else if (event.type == 3) {
			SimpleWebView.launch(getActivity(),
					new SimpleWebView.SimpleWebViewParams().title(getResources().getString(R.string.award_list)).url(event.dataGuess.resulturl).showTitle(true));
		} else if (event.type == 4) {
			GuessBetFragment guessBetFragment = GuessBetFragment.newInstance(event.dataGuess, event.option);
			KShareUtil.pushLeftNested(getChildFragmentManager(), guessBetFragment, R.id.container);

		} else if (event.type == 5) {
			if (guessController != null)
				guessController.addEscaped();
		} else if (event.type == 8) {
			// Guess events need someone on the primary slot; when present, type 9 is posted, else
			// a toast asks to get on the mic.
			LiveObject tLiveObject = findLiveObj(LiveObjectIndex.Primary);
			if (tLiveObject != null && tLiveObject.getUser() != null) {
				EventBus.getDefault().post(new GuessEvent(9));
			} else {
				Toaster.showShortToast(R.string.please_up_mic);
			}
		} else if (event.type == 10) {
			// The input returns only if the guess controller allows it and the input exists.
			if (guessController != null && guessController.canRecoverySoftInput() && inputFragment != null) {
				showOrHideMessage(true);
				inputFragment.show();
			}
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTiBaoEvent(TiBaoEvent event) {
		// Types 0, 8, 10 and 11 send TiBao requests, 1 and 2 open ti or bao gifts, 3 and 4 let the
		// host micer settle a user, 5 lists kick actions, 6 and 12 show and hide the animation, 7
		// and 13 update round and tax.
		if (event.type == 0) {
			TiBao tiBao = new TiBao();
			tiBao.type = 1;
			tiBao.rid = getRoom().rid;
			tiBao.mode = event.mode;
			tiBao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj rObj) {
					Toaster.showShortToast(R.string.start_next_round);
				}
			});
			tiBao.doAPI();
		} else if (event.type == 1) {// 送踢
			sendGiftToHostMic(LiveGameUtil.isTaxOutOfLimit(getRoom()), "ti");
		} else if (event.type == 2) {// 送宝
			sendGiftToHostMic(LiveGameUtil.isTaxOutOfLimit(getRoom()), "bao");
		} else if (event.type == 3) {// 踢
			if (isHostMic(Session.getCurrentAccount().uid))
				showPopItemClickForUser(event.user, true, event.score);
		} else if (event.type == 4) {// 宝
			if (isHostMic(Session.getCurrentAccount().uid))
				showPopItemClickForUser(event.user, false, event.score);
		} else if (event.type == 5) {
			showTiActions(event.action, event.targetUser.mUid, event.remainTime);
		} else if (event.type == 6) {
			findViewById(R.id.tiBaoLayout).setVisibility(View.VISIBLE);
			TiBaoAnimFragment tiBaoAnimFragment = TiBaoAnimFragment.newInstance(1, event.targetUser);
			KShareUtil.pushNested(getChildFragmentManager(), tiBaoAnimFragment, R.id.tiBaoLayout);
		} else if (event.type == 7) {
			if (isHostMic()) {
				tiBaoDispose();
				if (mController != null) {
					mController.showHostMicNextRoundUI();
				}
			}
		} else if (event.type == 8) {
			TiBao tiBao = new TiBao();
			tiBao.type = 0;
			tiBao.rid = getRoom().rid;
			tiBao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj rObj) {

				}
			});
			tiBao.doAPI();
		} else if (event.type == 10) {
			// Types 10 and 11 act only in Normal rooms; others get a toast.
			if (getRoom().getRoomClass() == RoomClass.Normal) {
				tiBaoDispose();
				TiBao tiBao = new TiBao();
				tiBao.type = 0;
				tiBao.rid = getRoom().rid;
				tiBao.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj rObj) {

					}
				});
				tiBao.doAPI();
			} else {
				Toaster.showShortToast(R.string.not_support_ti_bao);
			}
		} else if (event.type == 11) {
			if (getRoom().getRoomClass() == RoomClass.Normal) {
				tiBaoDispose();
				TiBao tiBao = new TiBao();
				tiBao.type = 2;
				tiBao.rid = getRoom().rid;
				tiBao.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj rObj) {

					}
				});
				tiBao.doAPI();
			} else {
				Toaster.showShortToast(R.string.not_support_ti_bao);
			}
		} else if (event.type == 12) {
			findViewById(R.id.tiBaoLayout).setVisibility(View.GONE);
		} else if (event.type == 13) {
			// Tax numbers are updated only for the signed-in user's own tax.
			if (event.userTax != null && Session.getCurrentAccount().uid.equals(event.userTax.uid)) {
				LiveGameUtil.updateTax(getRoom(), event.userTax.tax);
				LiveGameUtil.updateTaxLimit(getRoom(), event.taxLimit);
			}
			// An open gift dialog keeps ti or bao only when aimed at the host micer; otherwise it
			// reverts to a normal gift.
			if (mSendGiftBottomDialog != null && mSendGiftBottomDialog.isShowing()) {
				User toUser = mSendGiftBottomDialog.getToUser();
				boolean isHostMic = RoomUtils.isHostMic(getRoom(), toUser.mUid);
				if (isHostMic) {
					mSendGiftBottomDialog.setTaxOutOfLimit(LiveGameUtil.isTaxOutOfLimit(getRoom()));
				} else {
					mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
				}
			}
		}
	}

	private void tiBaoFinish(User user, boolean isTi, int score) {
		// Needs a performer on the mic: the winner, target, faction and score go to the server.
		if (LiveRoomShareObject.getInstance().getMicUser() != null) {
			TiBao tiBao = new TiBao();
			tiBao.rid = getRoom().rid;
			tiBao.type = 3;
			tiBao.winner = user.mUid;
			tiBao.target = LiveRoomShareObject.getInstance().getMicUser().mUid;
			if (isTi) {
				tiBao.factor = "ti";
			} else {
				tiBao.factor = "bao";
			}
			tiBao.winnerscore = String.valueOf(score);
			tiBao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj rObj) {

				}
			});
			tiBao.doAPI();
		} else {
			Toaster.showShortToast(R.string.room_no_user_onmic);
		}
	}

	public void closeInputFragment() {
		if (null != inputFragment) {
			inputFragment.closeInput();
		}
	}
	private String changeRoomRid;// 切换房间id

	public void changeRoom(String rid) {
		// Releases the current room's players, lists, dialogs and gift views, then posts
		// RoomChangeEvent with only the new room id; the receiver loads the new room.
		this.changeRoomRid = rid;
		inputInit = false;

        closeMediaPlayer(-2);

		destoryMessageAdapters();
		LiveDialogUtil.dismissUserDialog();

		mController.removePkEvent();

		if (mSendGiftBottomDialog != null)
			mSendGiftBottomDialog.destroy();

		mGiftView.cleanGifts();
		mGiftView.cleanAimaGifts();

		mController.clean();
		Room room = new Room();
		room.rid = this.changeRoomRid;
		EventBus.getDefault().post(new RoomChangeEvent(room));

	}

	@Override
	public View getView() {
		return mView;
	}

	private void setLiveGameBoxEvent(DataBox box) {
		// The box page is popped on every change. Null removes the box view and clears the
		// dialog's entry gift; data saves the entry gift and updates view and dialog.
		dataBox = box;
		if (boxFragment != null)
			KShareUtil.pop(boxFragment, getChildFragmentManager());
		if (box == null) {
			floatGameViewContainer.delete(LiveGameMessage.GameType.BOX);
			if (mSendGiftBottomDialog != null) {
				mSendGiftBottomDialog.setBoxGameId(null);
				mSendGiftBottomDialog.setBoxGameGiftId(null, null, null);
			}
		} else {
			dataBox.rid = getRoom().rid;
			ISp.BaseSp.getSp(getActivity(), GiftSp.class).saveBoxEntryGift(dataBox.gameid, dataBox.entrygift, dataBox.anchor);

			floatGameViewContainer.show();
			floatGameViewContainer.add(LiveGameMessage.GameType.BOX);// 添加百宝箱游戏View
			// 更新游戏View进度
			BoxView boxView = floatGameViewContainer.getBoxView();
			if (boxView != null) {
				boxView.updateProgress(this.dataBox);

				boxView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LiveObject liveObject = findLiveObj(LiveObjectIndex.Primary);// 得到上主麦的成员对象
						// The box page opens only while the primary performer is the box anchor.
						if (liveObject == null || (liveObject.getUser() != null && !liveObject.getUser().mUid.equals(box.anchor))) {
							Toaster.showShortToast(getString(R.string.box_game_author_downmic));
							return;
						}
						// 点击百宝箱，则弹出游戏面板
						if (SimpleLiveRoomFragment.this.dataBox != null) {
							boxFragment = BoxFragment.getInstance(SimpleLiveRoomFragment.this.dataBox);
							ULog.out("setLiveGameBoxEvent.this.dataBox=" + SimpleLiveRoomFragment.this.dataBox);
							KShareUtil.pushBottomNested(getChildFragmentManager(), boxFragment, R.id.container);
						}
					}
				});
			}
			// 更新礼物对话框中百宝箱游戏的信息
			if (mSendGiftBottomDialog != null) {
				mSendGiftBottomDialog.setBoxGameId(dataBox.gameid);
				mSendGiftBottomDialog.setBoxGameGiftId(dataBox.entrygift, dataBox.entrygiftcicon, dataBox.gifttype);
			}
		}
	}

	private void showGuessGameIfNeed() {
		// The guess controller decides from the primary slot.
		if (guessController != null) {
			LiveObject object = findLiveObj(LiveObjectIndex.Primary);
			guessController.showGuessGameIfNeed(object);
		}
	}

	private void notifyGuessGame() {
		if (guessController != null) {
			LiveObject object = findLiveObj(LiveObjectIndex.Primary);
			if (getRoom() != null && !TextUtils.isEmpty(getRoom().rid))
				guessController.notifyGuessGame(object, getRoom().rid);
		}
	}

	/**
	 * 通过直播游戏列表来判断是否要显示百宝箱游戏
	 */
	private void showBoxGameIfNeed() {
		if (canShowOriginalBox()) {
			LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BOX);
			if (liveGame != null) {
				setLiveGameBoxEvent(liveGame.dataBox);
			}
		}
	}

	private void closeBoxGame(User user) {
		// The latest data goes back into the room's game list, and the widget closes when no user
		// is given or the user is the anchor.
		if (dataBox != null) {
			LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BOX);
			if (liveGame != null)
				liveGame.dataBox = dataBox;
			if (user == null) {
				setLiveGameBoxEvent(null);
			} else if (user.mUid.equals(dataBox.anchor)) {
				setLiveGameBoxEvent(null);
			}
		}
	}

	/**
	 * 百宝箱游戏未关闭且主麦用户是百宝箱主播时才能显示
	 */
	private boolean canShowOriginalBox() {
		// Also requires a show-class room.
		boolean isGameClosed = false;
		LiveGame liveGame = LiveGameUtil.find(this.getRoom().liveGames, GameType.BOX);
		if (liveGame == null || liveGame.dataBox == null) {
			ULog.out("canShowBox.false");
			return false;
		}
		isGameClosed = liveGame.dataBox.status == STATUS.CLOSE;
		ULog.out("canShowBox.isGameClosed=" + isGameClosed);
		if (!isGameClosed) {
			LiveObject liveObject = findLiveObj(LiveObjectIndex.Primary);// 得到上主麦的成员对象
			ULog.out("canShowBox.liveObj=" + liveObject);
			if (liveObject != null && liveObject.getUser() != null) {
				if (getRoom().getRoomClass().isShow() && liveObject.getUser().mUid.equals(liveGame.dataBox.anchor)) {
					ULog.out("canShowBox.liveObj.user=" + liveObject.getUser());
					ULog.out("canShowBox.true");
					return true;
				}
			}
		}

		ULog.out("canShowBox.false");
		return false;
	}

	/**
	 * 是否显示BM
	 */
	private void showBMIfNeed(boolean isOnSocket) {
		// Only while canShowBM is true; a socket start also shows the start dialog with the
		// performer and duration.
		if (canShowBM()) {
			LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BM);
			DataBM dataBm = liveGame.dataBm;
			if (dataBm != null) {
				setSaveMicEvent(dataBm);
				if (isOnSocket) {
					STATE state = STATE.START;
					INFO info = new SaveMicStateDialog.INFO(state);
					info.micUser = mLiveObjectController.getUser(LiveObjectIndex.Primary);
					info.duration = dataBm.duration_text;
					final SaveMicStateDialog dialog = new SaveMicStateDialog(getContext(), info);
					dialog.show();
				}
			}
		}
	}

	private void removeBM() {
		// Removes the save-mic widget, pops the chooser and resets any open gift dialog to normal.
		mController.removeSaveMicEvent();
		if (selectFragment != null)
			KShareUtil.pop(selectFragment, getChildFragmentManager());
		if (mSendGiftBottomDialog != null) {
			mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
			if (mSendGiftBottomDialog.isShowing())
				mSendGiftBottomDialog.dismiss();
		}
	}

	private boolean canShowBM() {
		// Both game and round must be live: status INIT or RUNNING and round BEGIN or RUNNING.
		// Status RUNNING with round FINISH gives false.
		if (getRoom() == null)
			return false;
		LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BM);
		if (liveGame != null && liveGame.dataBm != null) {
			boolean isGameRunning = false;
			boolean isRoundRunning = false;
			isGameRunning = liveGame.dataBm.status == STATUS.INIT || liveGame.dataBm.status == STATUS.RUNNING;
			isRoundRunning = liveGame.dataBm.round_state == RoundState.BEGIN || liveGame.dataBm.round_state == RoundState.RUNNING;
			ULog.out("canShowBM.isGameRunning=" + isGameRunning + ",isRoundRunning=" + isRoundRunning);
			if (isGameRunning && isRoundRunning) {
				return true;
			}
		}
		ULog.out("canShowBM.false");
		return false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSaveMicEvent(final SaveMicEvent event) {
		// Type 0 opens settings, 1 asks before stopping the game, 2 stores a new duration text.
		switch (event.type) {
			case 0: {// 存麦设置
				LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BM);
				if (liveGame != null && liveGame.dataBm != null) {
					SaveMicSettingActivity.launch(this.getActivity(), getRoom().rid, liveGame.dataBm);
				}
			}
				break;
			case 1: {
				final SaveMicData saveMicData = new SaveMicData();
				saveMicData.rid = getRoom().rid;

				MyDialogFragment myDialogFragment = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getFragmentManager())
						.setTitle(KShareApplication.getInstance().getString(R.string.tip))
						.setMessage(KShareApplication.getInstance().getString(R.string.close_game))
						.setNegativeButtonText(R.string.cancel)
						.setPositiveButtonText(R.string.ok).show();
				myDialogFragment.setISimpleDialogListener(new ISimpleDialogListener() {

					@Override
					public void onPositiveButtonClicked(int requestCode) {
						saveMicData.stop();
					}

					@Override
					public void onNegativeButtonClicked(int requestCode) {

					}
				});
			}
				break;
			case 2: {
				LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BM);
				if (liveGame != null && liveGame.dataBm != null) {
					liveGame.dataBm.duration_text = event.duration_text;
				}
			}
				break;
			default:
				break;
		}
	}
	/**
	 * Last ti or bao game given to setLiveGameEvent; canSendTiGift and canSendBaoGift read it.
	 */
	private LiveGame mCurrentLiveGame;
	private Disposable tiBaoDisposable, actionsRemainDisposable;;
	public boolean isOnPauseLifeCircle() {
		return this.onPauseLifeCircle;
	}
public int getPagerItem() {
	return mPager.getCurrentItem();
}

public Handler getHandler() {
	return mHandler;
};

public RoomFloatGameViewContainer getFloatGameViewContainer() {
	return floatGameViewContainer;
}

@Override
public boolean onBackPressed() {
	backAffirm();
	return true;
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void onMatchEvent(final MatchEvent event) {
	// Type 0 starts a match and type 1 asks before stopping.
	final MatchOperater matchOperater = new MatchOperater();
	matchOperater.rid = getRoom().rid;
	matchOperater.setListener(new SimpleRequestListener() {

		@Override
		public void onRequestFailed(RequestObj rObj) {
			super.onRequestFailed(rObj);
			if (event.type == 0) {
				// For a start, server error 538 offers a forced restart with force "1"; other
				// errors are toasted.
				if (rObj != null && rObj.mErrobj != null
						&& rObj.mErrobj.mError == 538) {
					MyDialogFragment dlg = (MyDialogFragment) MyDialogFragment
							.createBuilder(getActivity(),
									getFragmentManager())
							.setTitle(getResources().getString(R.string.tip))
							.setMessage(rObj.mErrobj.mErrorMsg)
							.setNegativeButtonText(R.string.cancel)
							.setPositiveButtonText(R.string.ok).show();
					dlg.setISimpleDialogListener(new ISimpleDialogListener() {

						@Override
						public void onPositiveButtonClicked(int requestCode) {
							matchOperater.force = "1";
							matchOperater.startMatch();
						}

						@Override
						public void onNegativeButtonClicked(int requestCode) {

						}
					});
				} else {
					KShareUtil.showToastJsonStatus(
							KShareApplication.getInstance(), rObj);
				}
			} else {
				KShareUtil.showToastJsonStatus(
						KShareApplication.getInstance(), rObj);
			}
		}

	});
	switch (event.type) {
	case 0:
		matchOperater.startMatch();
		break;
	case 1:
		MyDialogFragment dlg = (MyDialogFragment) MyDialogFragment
				.createBuilder(getActivity(), getFragmentManager())
				.setTitle(
						KShareApplication.getInstance().getString(
								R.string.tip))
				.setMessage(
						KShareApplication.getInstance().getString(
								R.string.close_game))
				.setNegativeButtonText(R.string.cancel)
				.setPositiveButtonText(R.string.ok).show();

		dlg.setISimpleDialogListener(new ISimpleDialogListener() {

			@Override
			public void onPositiveButtonClicked(int requestCode) {
				matchOperater.stopMatch();
			}

			@Override
			public void onNegativeButtonClicked(int requestCode) {

			}
		});
		break;
	default:
		break;
	}
}

private void setLiveGameEvent(LiveGame liveGame, boolean isEnable) {
	// The first game loads the widget, later ones update it; null removes it.
	mCurrentLiveGame = liveGame;
	if (mController != null) {
		if(liveGame == null){
			mController.removeLiveGameEvent(isEnable);
		} else{
			//如果现在还没有load过内容，显示 
			if(!mController.isLiveGameInit()){
				mController.setLiveGameEvent(liveGame, isEnable);
			} else{
				//如果已经load过LiveGame相关内容
				mController.updateLiveGameEvent(liveGame, isEnable);
			}
		}
	}
}

private boolean isHostMic() {
	// Compares case-sensitively, unlike isHostMic(String).
	return (getRoom().hostMicer != null && getRoom().hostMicer.mUid
			.equals(Session.getCurrentAccount().uid));
}

private void showPopItemClickForUser(final User user, final boolean ti,
		final int score) {
	// Items: 0 confirms the winner, 1 shows the user's info (left out for oneself), a null
	// separator, then 2 cancels.
	List<ItemInfo> items = new ArrayList<DialogManager.ItemInfo>() {
		{
			add(new ItemInfo(0, getResources().getString(
					R.string.bidding_success), 0));
			
			if(user != null && !TextUtils.isEmpty(user.mUid)){
				if(!user.mUid.equals(Session.getCurrentAccount().uid)){
					add(new ItemInfo(1, getResources().getString(
							R.string.look_user_info), 0));
				}
			}
			
			add(null);
			add(new ItemInfo(2, getResources()
					.getString(R.string.cancel), 0));

		}
	};
	DialogManager.showSelectGroupDialog(getActivity(), items, 1,
			new DialogManager.OnClickListener() {

				@Override
				public void onItemClick(int index, String result, ItemInfo itemInfo) {
					switch (index) {
					case 0:
						tiBaoFinish(user, ti, score);
						break;
					case 1:
						LiveDialogUtil.showUserDialog(getActivity(), user, getRoom());
						break;
					default:
						break;
					}
				}

				@Override
				public void onCancel() {

				}
			});
}

private void showTiActions(
		final LinkedHashMap<String, String> actionMap, final String targetId, final int totalTime) {

	
	// One item per action in map order with indices 0 to n-1, then a separator and cancel at n.
	List<ItemInfo> items = new ArrayList<DialogManager.ItemInfo>() {
		{
			Set<String> set = actionMap.keySet();
			int index = 0;
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				add(new ItemInfo(index, actionMap.get(it.next()), 0));
				index++;
			}
			add(null);
			add(new ItemInfo(actionMap.size(),getResources().getString(
					R.string.cancel), 0));
			
		}
	};
	final DialogInfo dialogInfo = DialogManager.showSelectGroupDialog(getActivity(), items, 1,
			new DialogManager.OnClickListener() {

				@Override
				public void onItemClick(int index, String result, ItemInfo itemInfo) {
					// The clicked label is matched back to its key, which is parsed as the kick
					// time.
					if (index < actionMap.size()) {
						Set<String> set = actionMap.keySet();
						for (Iterator<String> it = set.iterator(); it.hasNext();) {
							String key = it.next();
							if (result.equals(actionMap.get(key))) {
								UserRelationship ur = new UserRelationship();
								long time = Long.valueOf(key);
								ur.kickUser(targetId, getRoom().rid, time, "tibao");
							}
						}
						findViewById(R.id.tiBaoLayout).setVisibility(View.GONE);
					}
				}

				@Override
				public void onCancel() {

				}
			}, false);
	actionsDispose();
	// Ticks each second from 0; with totalTime 10 the dialog closes on the tick where 10 seconds
	// have passed.
	actionsRemainDisposable = Observable.interval(0, 1000,TimeUnit.MILLISECONDS)
	.subscribeOn(Schedulers.io())
	.observeOn(AndroidSchedulers.mainThread())
	.subscribe(new Consumer<Long>() {
		
		@Override
		public void accept(Long aLong) throws Exception {
			int remainTime = (int) (totalTime  - aLong);
			if(remainTime == 0){
				if(dialogInfo != null && dialogInfo.dialog != null && dialogInfo.dialog.isShowing()){
					dialogInfo.dialog.dismiss();
				}
				actionsDispose();
			}
		}
	});
}

private void startTiBaoTimer(final int time) {
	tiBaoDispose();
	// When the countdown reaches zero the host micer gets the next-round UI.
	tiBaoDisposable = Observable.interval(0, 1000,TimeUnit.MILLISECONDS)
	.subscribeOn(Schedulers.io())
	.observeOn(AndroidSchedulers.mainThread())
	.subscribe(new Consumer<Long>() {
		
		@Override
		public void accept(Long aLong) throws Exception {
			int remainTime = (int) (time  - aLong);
			if(remainTime == 0){
				tiBaoDispose();
				if(isHostMic() && mController != null){
					mController.showHostMicNextRoundUI();
				}
			}
		}
	});
}

private void tiBaoDispose(){
	if (tiBaoDisposable != null && !tiBaoDisposable.isDisposed()) {
		tiBaoDisposable.dispose();
		tiBaoDisposable = null;
	}
}

private void actionsDispose(){
	if (actionsRemainDisposable != null && !actionsRemainDisposable.isDisposed()) {
		actionsRemainDisposable.dispose();
		actionsRemainDisposable = null;
	}
}

public boolean canSendTiGift() {
	// No ti users: allowed only when no bao users. One ti user in a single-ti mode: allowed only
	// if it is this user and no bao users. Otherwise: allowed when no bao users. Refusals show a
	// toast.
	if (mCurrentLiveGame == null)
		return false;

	if (mCurrentLiveGame.dataTb.ti.users == null) {//如果现在没有hot
		if (mCurrentLiveGame.dataTb.bao.users == null
				|| mCurrentLiveGame.dataTb.bao.users.size() < 1)//确保mic上没人
			return true;
	} else {
		if (mCurrentLiveGame.dataTb.ti.users.size() == 1
				&& isDanTi(mCurrentLiveGame.dataTb.mode)) {//提在单提模式下，此轮只有一个人提时
			if (mCurrentLiveGame.dataTb.ti.users.get(0).mUid
					.equals(Session.getCurrentAccount().uid)) {// 如果是自己在提
				if (mCurrentLiveGame.dataTb.bao.users == null
						|| mCurrentLiveGame.dataTb.bao.users.size() < 1)
					return true;
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;

			} else {
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;
			}

		} else {//多提模式下或者n提单dao 已经有人在提歌了
			if (mCurrentLiveGame.dataTb.bao.users == null
					|| mCurrentLiveGame.dataTb.bao.users.size() < 1) {//如果还有人在等，就不能提交
				return true;
			} else {
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;
			}
		}
	}
	return false;
}

public boolean canSendBaoGift() {

	if (mCurrentLiveGame == null)
		return false;

	if (mCurrentLiveGame.dataTb.bao.users == null) {//如果现在没有bao
		if (mCurrentLiveGame.dataTb.ti.users == null
				|| mCurrentLiveGame.dataTb.ti.users.size() < 1)//确保ti没人
			return true;
	} else {
		if (mCurrentLiveGame.dataTb.bao.users.size() == 1
				&& isDanBao(mCurrentLiveGame.dataTb.mode)) {//包在单包模式下，此轮只有一个人包时
			if (mCurrentLiveGame.dataTb.bao.users.get(0).mUid
					.equals(Session.getCurrentAccount().uid)) {// 如果是自己在包
				if (mCurrentLiveGame.dataTb.ti.users == null
						|| mCurrentLiveGame.dataTb.ti.users.size() < 1)
					return true;
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;

			} else {
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;
			}

		} else {//多提模式下或者n提单dao 已经有人在提歌了
			if (mCurrentLiveGame.dataTb.ti.users == null
					|| mCurrentLiveGame.dataTb.ti.users.size() < 1) {//如果还有人在等，就不能提交
				return true;
			} else {
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;
			}
		}
	}
	return false;
}

/**
 * "DH" and "DD" count as single-ti modes.
 */
private boolean isDanTi(String mode) {
	return "DH".equals(mode) || "DD".equals(mode);
}

/**
 * "HD" and "DD" count as single-bao modes.
 */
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

/**
 * Ad timer subscription, started in onResume and stopped in onStop, teardown or on error.
 */
protected Disposable mShowInnerADDisposable;

     private void getRoomActivities() {
        RoomActivities roomActivities = new RoomActivities(getRoom().rid);
        roomActivities.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                super.onRequestFinished(rObj);
                // Fills the floating activities container when the answer arrives.
                if (floatActivitiesViewContainer != null) {
                    floatActivitiesViewContainer.updateActivities(((RoomActivities) rObj).items);
                }
            }
        });
        roomActivities.getRoomActivitiesHttp();
    }

    private void getRoomActions() {
	RoomActivities roomActivities = new RoomActivities(getRoom().rid);
	roomActivities.setListener(new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			if(rObj != null && rObj instanceof RoomActivities){
				// Both lists are replaced together; an empty result stops the ad timer until the
				// next onResume.
				mRoomActions.clear();
				mRoomActions.addAll(((RoomActivities) rObj).items);
				
				mRoomActionIntervalList.clear();
				mRoomActionIntervalList.addAll(((RoomActivities) rObj).intervalList);
				
				Log.d(TAG+"RoomActions", String.format("get actions: %d, %d", mRoomActions.size(), mRoomActionIntervalList.size()));
				
				if(mRoomActions.size() == 0 || mRoomActionIntervalList.size() == 0){
					stopShowInnerADTimer();
				}
			}
		}
	});
	roomActivities.getRoomActionsHttp();
}
private void showRoomActions(){
	// Runs each second. Example with intervals [30, 60]: item 0 shows 30 s after the first tick
	// and item 1 60 s after that; then the index passes the end and nothing more shows.
	if(mRoomActions.size() == 0 || mRoomActionIntervalList.size() == 0){
		return;
	}
	
	int showPos = lastPos + 1;
	
	if(showPos < 0 || showPos >= mRoomActions.size() || showPos >= mRoomActionIntervalList.size()){
		return;
	}
	
	if(lastShowTime == 0){
		lastShowTime = System.currentTimeMillis();
	}
	
	GuangChang.Item item = mRoomActions.get(showPos);
	int interval = mRoomActionIntervalList.get(showPos);
	// A null item or non-positive interval is skipped at once without resetting the clock.
	if(item == null || interval <= 0){
		lastPos = showPos;
		return;
	}
	
	if(item != null && interval > 0 
			&& (System.currentTimeMillis() - lastShowTime) >= interval*1000){
		String key = "";
		int hasShowCount = 0;
		// Limited ads count their showings in preferences, per device or per room; once the count
		// reaches showCount the ad is skipped and the clock restarts.
		if(!TextUtils.isEmpty(item.aid) && item.showLimitType != null && item.showLimitType != GuangChang.SHOW_LIMIT_TYPE.LIMIT_NO){
			switch (item.showLimitType) {
			case LIMIT_DEVICE:
				key = String.format("aid_%s_count", item.aid);
				break;
			case LIMIT_ROOM:
				key = String.format("aid_rid_%s_%s_count", item.aid, getRoom().rid);
				break;
			default:
				break;
			}
			
			if(!TextUtils.isEmpty(key)){
				hasShowCount = SharedPreferencesUtil.getSimpleValue(this.getContext(), key, 0);
				
				Log.d(TAG+"RoomActions", "key: " +key+"; hasShowCount: " + hasShowCount);
				
				if(hasShowCount >= item.showCount){
					lastShowTime = System.currentTimeMillis();
					lastPos = showPos;
					return;
				}
			}
		}
		
		boolean ret = UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
		// The count grows only when the entry reports it was shown.
		if(ret && !TextUtils.isEmpty(key)){
			SharedPreferencesUtil.setSimpleValue(this.getContext(), key, hasShowCount+1);
		}
		lastShowTime = System.currentTimeMillis();
		lastPos = showPos;
	}
}

protected void startShowInnerADTimer(){
	stopShowInnerADTimer();
	
	// First tick after one second, then each second; a gone activity or an error stops it.
	mShowInnerADDisposable = Observable.interval(1, 1,TimeUnit.SECONDS)
	.subscribeOn(Schedulers.io())
	.observeOn(AndroidSchedulers.mainThread())
	.subscribe(new Consumer<Long>() {
		@Override
		public void accept(Long aLong) throws Exception {
			if(getActivity() == null || getActivity().isFinishing()){
				stopShowInnerADTimer();
			} else{
				showRoomActions();
				Log.d(TAG+"RoomActions", String.format("%s; %d, %d, %d, %d", "show Room Actions", lastShowTime, lastPos, mRoomActions.size(), mRoomActionIntervalList.size()));
			}
		}
	}, new Consumer<Throwable>() {
		@Override
		public void accept(Throwable throwable) throws Exception {
			stopShowInnerADTimer();
		}
	});
}

protected void stopShowInnerADTimer(){
    if (mShowInnerADDisposable != null && !mShowInnerADDisposable.isDisposed()) {
        mShowInnerADDisposable.dispose();
        mShowInnerADDisposable = null;
    }
}

/**
 * 响应运营活动推送消息.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void processPushActiityEvent(PushActivityEvent event) {
    // Built on the first push event and reused.
    if (roomPushActivityDialogLogic == null) {
        roomPushActivityDialogLogic = new RoomPushActivityDialogLogic(getActivity());
    }
    roomPushActivityDialogLogic.show(event.item);
}


    class LiveGameProcess extends LiveMessageProcessV2<LiveGameMessage> {

        private LiveGameProcess() {}

        @Override
        public void onCommonProcess(@NonNull LiveGameMessage gameMessage) {
            // Routes by game type: box, save-mic, ti and bao, guess and match.
            switch (gameMessage.gameType) {
                case BOX: {
                    if (gameMessage.dataBox == null) {
                        return;
                    }
                    // The box data is kept and stamped with this room's id before its status is
                    // read.
                    dataBox = gameMessage.dataBox;
                    gameMessage.dataBox.rid = getRoom().rid;

                    if (boxFragment != null) {
                        boxFragment.update(gameMessage.dataBox);
                    }

                    // INIT announces and shows the box, RUNNING updates progress, CLOSE announces
                    // the end and shows results.
                    switch (gameMessage.dataBox.status) {
                        case INIT: {
                            addMessageToAdapter(0, gameMessage, true);
                            BoxView boxView = floatGameViewContainer.getBoxView();
                            if (boxView != null) {
                                boxView.updateProgress(null);
                            }
                            setLiveGameBoxEvent(gameMessage.dataBox);
                            break;
                        }
                        case CLOSE: {
                            addMessageToAdapter(0, gameMessage, true);
                            // 清除缓存比例
                            ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class).deleteBoxRate(gameMessage.dataBox.gameid);
                            closeBoxGame(null);
                            // No participants and no winners pops the box page.
                            boolean forceKillGame = gameMessage.dataBox.participantIds == null && gameMessage.dataBox.prizeUsers == null;
                            // 无人参与也无人中奖，直接关闭宝箱页面
                            if (forceKillGame) {
                                KShareUtil.pop(boxFragment, getChildFragmentManager());
                            } else {
                                //直接显示结果页面
                                if (mSendGiftBottomDialog != null) {
                                    mSendGiftBottomDialog.dismiss();
                                }
                                boolean needForceShowFrag = false;
                                if (boxFragment != null) {
                                    if (boxFragment.isVisible()) {
                                        boxFragment.gameOver();
                                    } else {
                                        needForceShowFrag = true;
                                    }
                                } else {
                                    needForceShowFrag = true;
                                }
                                // A closed box is shown through a running-status clone so the page
                                // opens, then set to closed and finished 500 ms later.
                                if (needForceShowFrag) {
                                    try {
                                        LiveGame.DataBox data = (LiveGame.DataBox) gameMessage.dataBox.clone();
                                        data.status = LiveGame.Data.STATUS.RUNNING;
                                        boxFragment = BoxFragment.getInstance(data);
                                        final BoxFragment.PAGE page = boxFragment.calcPage(data);
                                        if (page != BoxFragment.PAGE.RESULT_NO_TAKE_PART_IN) {
                                            KShareUtil.pushBottomNested(getChildFragmentManager(), boxFragment, R.id.container);
                                            boxFragment.getBoxData().status = LiveGame.Data.STATUS.CLOSE;
                                            //直接进入结束页，可能存在父fragment 尚未初始化影响
                                            mHandler.postDelayed(() -> {
                                                if (boxFragment != null) {
                                                    boxFragment.gameOver();
                                                }
                                            }, 500);
                                        }
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                        case RUNNING: {
                            BoxView boxView = floatGameViewContainer.getBoxView();
                            if (boxView != null) {
                                boxView.updateProgress(gameMessage.dataBox);
                            }
                            if (boxFragment != null) {
                                boxFragment.updateProgress();
                            }
                            break;
                        }
                    }
                    break;
                }
                case BM: {
                    LiveGame local = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BM);
                    // The new save-mic data replaces the room's copy but keeps the local duration
                    // options, and the local duration text when the new one is empty.
                    LiveGame bm = new LiveGame();
                    bm.gameType = LiveGameMessage.GameType.BM;
                    bm.dataBm = gameMessage.dataBM;
                    if (local != null && local.dataBm != null) {
                        if (TextUtils.isEmpty(bm.dataBm.duration_text)) {
                            bm.dataBm.duration_text = local.dataBm.duration_text;
                        }
                        bm.dataBm.duration_options = local.dataBm.duration_options;
                    }
                    LiveGameUtil.replace(getRoom().liveGames, bm);
                    User micUser = mLiveObjectController.getUser(LiveObjectController.LiveObjectIndex.Primary);
                    boolean currUserOnMic = micUser != null && Session.getCurrentAccount().uid.equals(micUser.mUid);
                    boolean currUserIsOwner = Session.getCurrentAccount().uid.equals(getRoom().owner.mUid);
                    switch (gameMessage.dataBM.status) {
                        case INIT:
                            addMessageToAdapter(0, gameMessage, true);
                            if (currUserOnMic || currUserIsOwner) {
                                Toaster.showLong(getActivity(), R.string.save_mic_start_msg);
                            }
                            break;
                        case RUNNING:
                            switch (gameMessage.dataBM.round_state) {
                                case BEGIN:
                                    showBMIfNeed(true);
                                    break;
                                case RUNNING:
                                    mController.updateSaveMicData(gameMessage.dataBM);
                                    break;
                                case FINISH:
                                    addMessageToAdapter(0, gameMessage, true);
                                    SaveMicStateDialog dialog = null;
                                    switch (gameMessage.dataBM.result) {
                                        case SUCCESS:
                                            SaveMicStateDialog.INFO info = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.SUCCESS);
                                            info.micUser = micUser;
                                            // Score is bao minus ti: 120 and 80 give 40.
                                            info.score = gameMessage.dataBM.baoScore - gameMessage.dataBM.tiScore;
                                            info.saveUser = gameMessage.dataBM.baoUser;
                                            info.killUser = gameMessage.dataBM.tiUser;
                                            dialog = new SaveMicStateDialog(getContext(), info);
                                            break;
                                        case FAILD:
                                            info = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.FAILD);
                                            info.micUser = micUser;
                                            info.score = gameMessage.dataBM.baoScore - gameMessage.dataBM.tiScore;
                                            dialog = new SaveMicStateDialog(getContext(), info);
                                            break;
                                    }
                                    if (dialog != null) {
                                        dialog.show();
                                    }
                                    removeBM();
                                    break;
                            }
                            break;
                        case CLOSE:
                            removeBM();
                            addMessageToAdapter(0, gameMessage, true);
                            if (currUserOnMic || currUserIsOwner) {
                                Toaster.showLong(getActivity(), R.string.save_mic_stop_msg);
                            }
                            break;
                    }
                    break;
                }
                case TB: {
                    LiveGame tb = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.TB);
                    if (tb != null && tb.dataTb != null) {
                        // The room's ti and bao game takes the new status before the widget
                        // changes.
                        tb.dataTb.status = gameMessage.dataTb.status;
                    }
                    switch (gameMessage.dataTb.status) {
                        case INIT: {
                            addMessageToAdapter(0, gameMessage, true);
                            LiveGame liveGame = new LiveGame();
                            liveGame.ver = gameMessage.ver;
                            liveGame.gameType = gameMessage.gameType;
                            liveGame.dataTb = gameMessage.dataTb;
                            if (mController != null) {
                                mController.resetLiveGameInit();
                            }
                            setLiveGameEvent(liveGame, isHostMic());
                            LiveGameUtil.updateTax(getRoom(), 0);
                            LiveGameUtil.updateTaxLimit(getRoom(), gameMessage.dataTb.tax_limit);
                            break;
                        }
                        case CLOSE: {
                            // A close without result removes the widget. With a result the host
                            // micer waits for the countdown and others lose the widget; any ti or
                            // bao gift dialog closes and the finish page shows.
                            if (gameMessage.dataTb.result == null) {
                                setLiveGameEvent(null, isHostMic());
                            } else {
                                if (isHostMic()) {
                                    if (mController != null) {
                                        mController.hideHostMicUI();
                                    }
                                    startTiBaoTimer(gameMessage.dataTb.result.countdown);
                                } else {
                                    setLiveGameEvent(null, isHostMic());
                                }
                                if (mSendGiftBottomDialog != null && mSendGiftBottomDialog.isTibaoGame()) {
                                    mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
                                    mSendGiftBottomDialog.dismiss();
                                }
                                findViewById(R.id.tiBaoLayout).setVisibility(View.VISIBLE);
                                TiBaoFinishFragment tiBaoFinishFragment = TiBaoFinishFragment.newInstance(gameMessage.dataTb.result);
                                KShareUtil.push(getChildFragmentManager(), tiBaoFinishFragment, R.id.tiBaoLayout);
                            }
                            LiveGameUtil.updateTax(getRoom(), 0);
                            addMessageToAdapter(0, gameMessage, true);
                            break;
                        }
                        default: {
                            LiveGame liveGame = new LiveGame();
                            liveGame.ver = gameMessage.ver;
                            liveGame.gameType = gameMessage.gameType;
                            liveGame.dataTb = gameMessage.dataTb;
                            setLiveGameEvent(liveGame, isHostMic());
                            // Other statuses update the widget and add a line only when text is
                            // given.
                            if (gameMessage.dataTb.status != LiveGame.Data.STATUS.INIT && !TextUtils.isEmpty(gameMessage.text)) {
                                addMessageToAdapter(0, gameMessage, true);
                            }
                            break;
                        }
                    }
                    break;
                }
                case GUESS:
                    if (guessController != null)
                        guessController.handleGuessGameMessage(gameMessage);
                    break;
                case MATCH:
                    LiveGame matchGame = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.MATCH);
                    if (matchGame != null) {
                        // A match status change updates the more page.
                        matchGame.dataMatch.status = gameMessage.dataMatch.status;
                        if (mAdapter.mMoreFragment != null) {
                            mAdapter.mMoreFragment.updateRoomView(getRoom());
                        }
                    }
                    break;
            }
        }
    }

    class LotteryProcess extends LiveMessageProcessV2<GameMessage> {

        private LotteryProcess() {}

        @Override
        public void onCommonProcess(@NonNull GameMessage gameMessage) {
            if (mController != null) {
                mController.showDelayDownMicTime(true);
            }
            if (gameMessage.mState == GameStatus.State.GAME_STATE_SHOW_LOTTERY) {
                // The performer's mic id is captured so the delayed rank shows only if the same
                // performer is still on.
                String temp = LiveRoomShareObject.getInstance().getMicUser().mMicId;
                GameStatus gameStatus = gameMessage.mGameStatus;
                if (gameStatus != null) {
                    if (mGameController != null) {
                        mGameController.showScore(LiveRoomShareObject.getInstance().getMicUser(), gameStatus);
                    }
                    mHandler.postDelayed(() -> {
                        if (LiveRoomShareObject.getInstance().getMicUser() != null && temp.equals(LiveRoomShareObject.getInstance().getMicUser().mMicId)) {
                            showGameRank(gameMessage);
                        }
                    }, 3000);
                }
                // Everyone except the host micer stops song recording when the lottery shows.
                if (!isHostMic(Session.getCurrentAccount().uid))
                    mLiveObjectController.setRecordSongOnOrOff(false);
            } else if (gameMessage.mState == GameStatus.State.GAME_STATE_LOTTERY_DRAW) {
                Lottery.LotteryItem lotteryItem = gameMessage.mLotteryItem;
                if (lotteryItem == null) {
                    return;
                }
                if (mGameController != null) {
                    mGameController.startTurning(lotteryItem);
                }
            }
        }
    }


	private class GuessGameMsgProcess extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			// Only talk-to action messages are used: result flags 0 and 1 post sticky guess events
			// 1 and 2, and the line goes to page 1.
			switch (message.mPanel) {
			case TalkTo:
				if (message instanceof ActionMessage) {
					if (((ActionMessage) message).resultTextFlag == 0) {
						EventBus.getDefault().postSticky(new GuessStickyEvent(1, (ActionMessage) message));
					} else if (((ActionMessage) message).resultTextFlag == 1) {
						EventBus.getDefault().postSticky(new GuessStickyEvent(2, (ActionMessage) message));
					}

					if (mPager.getCurrentItem() != 1) {
						mChatNumTip++;
						KShareUtil.setNumUpIcon(mChatNumTip,
								(TextView) tabPageIndicator.getChildCountRedDot(1));
					}
					addMessageToAdapter(1, message, true);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private class BoxGameMsgProcess extends LiveMessageProcessV2<LiveMessage> {

		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			ULog.out("BoxGameMsgProcess.comProcess");
			// Public box lines go to page 0, talk-to lines to page 1 with the unread counter.
			switch (message.mPanel) {
			case Public:
				addMessageToAdapter(0, message, true);
				break;
			case TalkTo:
				if (mPager.getCurrentItem() != 1) {
					mChatNumTip++;
					KShareUtil.setNumUpIcon(mChatNumTip,
							(TextView) tabPageIndicator.getChildCountRedDot(1));
				}
				addMessageToAdapter(1, message, true);
				break;
			default:
				break;
			}
		}
	}

	private class FollowUserProcess extends LiveMessageProcessV2<ActionMessage> {
		@Override
		public void onCommonProcess(@NonNull final ActionMessage actionMessage) {

			final UserRelationship userRelationship = new UserRelationship();

			// Skipped for anonymous users and for one's own follow. When this user is the target,
			// it also needs a Primary or Secondary slot.
			if (!Session.getCurrentAccount().isAnonymous()
					&& !Session.getCurrentAccount().uid.equals(actionMessage.mFrom.mUid)) {
				LiveObjectController.LiveObjectIndex meMixIndex = mLiveObjectController.findUserIndex(Session.getCurrentAccount().uid);
				if (Session.getCurrentAccount().uid.equals(actionMessage.mTo.mUid)) {
					if (meMixIndex == null || meMixIndex == LiveObjectController.LiveObjectIndex.HostMic) {
						return;
					}
				}

				userRelationship.getRelationShipWithMe(actionMessage.mTo.mUid);
				userRelationship.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj rObj) {
						super.onRequestFinished(rObj);
						actionMessage.isFollow = userRelationship.isFollow;
						// The line is shown only when this user does not follow the target yet; a
						// failed lookup still shows it.
						if (!actionMessage.isFollow) {
							addMessageToAdapter(0, actionMessage, true);
						}

					}

					@Override
					public void onRequestFailed(RequestObj rObj) {
						super.onRequestFailed(rObj);
						actionMessage.isFollow = true;
						addMessageToAdapter(0, actionMessage, true);
					}
				});
			}
		}
	}

	private class CancelHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(@NonNull MicMessage micMessage) {
			// The host micer is cleared when either the message user or uid matches it.
			if (micMessage.mUser != null && getRoom().hostMicer != null && micMessage.mUser.mUid.equals(getRoom().hostMicer.mUid)) {
				getRoom().hostMicer = null;
			}
			if (getRoom().hostMicer != null && micMessage.mUid != null && micMessage.mUid.equals(getRoom().hostMicer.mUid)) {
				getRoom().hostMicer = null;
			}
			if (mController != null) mController.setHostMic(getRoom().hostMicer, false);
			if (getRoom().hostMicer == null) {
				mController.showOrHideOldHostMicControl(false);

				if (mController.isOneRoundFinished() ) {
					mController.removeLiveGameEvent(true);
				}
			}
			refreshMicList();
			refreshGiftDialogMicUsers();
		}
	}

	private class SetHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(@NonNull MicMessage micMessage) {
			// A message without a user keeps the current host micer.
			if (micMessage.mUser != null) {
				getRoom().hostMicer = micMessage.mUser;
			}
			if (mController != null) mController.setHostMic(getRoom().hostMicer, false);
			refreshMicList();
		}
	}

	private class CloseHostMicProcess extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onAckMsg(@NonNull LiveMessage message) {
			processDownMic();
		}
		@Override
		public void onServerMsg(@NonNull LiveMessage message) {
			processDownMic();
		}

		private void processDownMic() {
			// Both ack and server message reset the button and go down locally.
			setGetMicBtnStatus(1);
			downMic();
		}
	}

	private class OpenHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onAckMsg(@NonNull MicMessage message) {
			processOpenMic(message);
		}
		@Override
		public void onServerMsg(@NonNull MicMessage message) {
			processOpenMic(message);
		}

		public void processOpenMic(MicMessage mic) {
			// Posts permission code 202, which comes back as upHostMic.
			mHostMicPubRtmp = mic.mRtmp;
			EventBus.getDefault().post(new RoomPermissionEvent(mic, 202)); 

			refreshGiftDialogMicUsers();
		}
	}
	
	private class ChangeHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(@NonNull MicMessage micMessage) {
			// An up user becomes host micer. The previous one, if it was this user, loses the
			// controls, and others play the new host stream.
			if (micMessage.mUpUser != null) {
				if (getRoom().hostMicer != null && !micMessage.mUpUser.equals(getRoom().hostMicer) && mController != null 
						&&  getRoom().hostMicer.mUid.equals(Session.getCurrentAccount().uid)) {
					mController.showOrHideOldHostMicControl(false);
					if (mController.isOneRoundFinished()) mController.removeLiveGameEvent(true);
				}
				getRoom().hostMicer = micMessage.mUpUser;
				if (micMessage.mUpUser.mUid.equals(Session.getCurrentAccount().uid)) {
					
					mController.showOrHideOldHostMicControl(true);
					
				}

				if (mSendGiftBottomDialog != null && mSendGiftBottomDialog.getDialog().isShowing() && mSendGiftBottomDialog.isTibaoGame()) {
					mSendGiftBottomDialog.setToUser2(getRoom().hostMicer);
				}
				
				getRoom().hostMicer.isOnHostMic = true;
				List<Rtmp.RtmpUrls> hostmicurls = micMessage.mRtmp.hostMicUrlsList;
				if (hostmicurls != null && hostmicurls.size() > 0) {
					mHostMicRtmpUrl = hostmicurls.get(0);
				} else {
					mHostMicRtmpUrl = null;
				}
				
				if (!isHostMic(Session.getCurrentAccount().uid) && mHostMicRtmpUrl != null) {
					openMediaPlayer(mHostMicRtmpUrl, 2);
				}
			} else if (micMessage.mDownUser != null) {
				// A down user stays listed but marked off; the listed reasons clear the host micer
				// entirely.
				getRoom().hostMicer = micMessage.mDownUser;
				getRoom().hostMicer.isOnHostMic = false;

				if (micMessage.mReason != null) {
					switch (micMessage.mReason) {
					case ADMIN_SWITCH_HOSTMIC:
					case USER_REMOVE_HOSTMIC:
					case ROOM_MODE_CHANGE:
					case USER_CANCEL_HOSTMIC:
					case OWNER_CANCEL_HOSTMIC:
						getRoom().hostMicer = null;
						break;
					default:
						break;
					}
				}
				closeMediaPlayer(2);
			} else {
				getRoom().hostMicer = null;
				closeMediaPlayer(2);
			}

			refreshGiftDialogMicUsers();				
			if (mController != null) mController.setHostMic(getRoom().hostMicer, false);
			refreshMicList();
		}
	}

	private class GlobalGiftMessageProcess extends LiveMessageProcessV2<GiftMessage> {
		@Override
		public void onAckMsg(@NonNull GiftMessage message) {
		}
		@Override
		public void onCommonProcess(@NonNull GiftMessage giftMsg) {

			Gift gift = giftMsg.getGift();
			if (gift != null) {
				// A global gift is marked as such and plays silently when sent in another room; an
				// unknown gift reloads the gift list.
				gift.mGlobal = "1";
				if (!getRoom().rid.equalsIgnoreCase("" + giftMsg.mRid)) {
					gift.mPlaySound = false;
				}
				if (mCenterGiftView != null) {
					mCenterGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMsg);
				}
			} else {
				KShareApplication.getInstance().initGiftList();
			}
		}
	}

	private class MultiCancelMicMessage extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onAckMsg(@NonNull LiveMessage message) {
			// The counter hides success toasts for cancels sent by the confirmation dialogs: at 1
			// this ack is silent and it drops to 0, so the next ack toasts.
			if (isNotShowDownMicToast <= 0) {
				Toaster.showShort(getActivity(), getResources().getString(cn.symetix.gallavia.R.string.succeed));
			}
			if (isNotShowDownMicToast > 0) isNotShowDownMicToast--;

			micMessageNotify(message);
		}
		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {

			micMessageNotify(message);

			addMessageToAdapter(0, message, true);
			closeMediaPlayer(1);
		}
	}

	private class MultiDelMicMessage extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onAckMsg(@NonNull LiveMessage message) {
			Toaster.showShort(getActivity(), getResources().getString(cn.symetix.gallavia.R.string.succeed));
			micMessageNotify(message);
		}
		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			micMessageNotify(message);
		}
	}

	private class MultiOpenMicMessge extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onServerMsg(@NonNull MicMessage message) {
			processOpenMic(message);
		}

		private void processOpenMic(MicMessage mic) {
			// Posts permission code 203, which comes back as conFirmUpMicDialog.
			mRightPubRtmp = mic.mRtmp;
			EventBus.getDefault().post(new RoomPermissionEvent(mic, 203)); 
		}
	}

	private class MultiMediaMessage extends LiveMessageProcessV2<SimpleMessage> {
		@Override
		public void onAckMsg(@NonNull SimpleMessage micMsg) {
			// The ack starts the heartbeat and publishes on the Secondary slot.
			startHeartBeat();
			MultiUpMic(false, null, LiveSongStudio.SongStudioMod.Perform, micMsg.mMedia);
			mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
		}
		@Override
		public void onCommonProcess(@NonNull SimpleMessage msg) {
			// When this user is the right user only the slot user is set. Otherwise an accepted
			// stream replays on Secondary, and anything else clears it.
			if (LiveRoomShareObject.getInstance().mMicRightUser != null
					&& LiveRoomShareObject.getInstance().mMicRightUser.mUid
					.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
			} else {
				if (msg.mAckType == msg.mAckType.Accept && mRightAudRtmpUrl != null
						&& LiveRoomShareObject.getInstance().mMicRightUser != null) {
					mRightAudRtmpUrl.isMixStream = LiveRoomShareObject.getInstance().mMicRightUser.isMixStreams;

					closeMediaPlayer(1);
					openMediaPlayer(mRightAudRtmpUrl, 1);
					
					mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
				} else {
					mRightAudRtmpUrl = null;
					LiveRoomShareObject.getInstance().setMicRightUser(null);
					closeMediaPlayer(1);
					showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
				}
				addMessageToAdapter(0, msg, true);
				refreshGiftDialogMicUsers();
			}
		}
	}

	private class MultiColseMicMessage extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onAckMsg(@NonNull LiveMessage message) {
			// Local teardown unless this device records on the host mic.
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

	private class MultiChangeMicMessage extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(@NonNull MicMessage mic) {

			micMessageNotify(mic);

			// The new right user and stream replace the old; a signed-in user going down closes
			// the Secondary player and restores the lyric.
			if (mic.mRtmp != null && mic.mRtmp.urlsList != null && mic.mRtmp.urlsList.size() > 0) {
				mRightAudRtmpUrl = mic.mRtmp.urlsList.get(0);
			}
			LiveRoomShareObject.getInstance().setMicRightUser(mic.mUpUser);
			processRecorderUser(LiveRoomShareObject.getInstance().mMicRightUser);
			showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);

			if (mic.mDownUser != null) {
				if (!mic.mDownUser.isAnonymous()) {
					addMessageToAdapter(0, mic, true);
					closeMediaPlayer(1);
					mController.OpenPlayLyric();
				}
			}
		}
	}

    private class MultiReqMicMessage extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onAckMsg(@NonNull LiveMessage message) {
            Toaster.showShort(getActivity(), getResources().getString(R.string.apply_link_mic_success));
            micMessageNotify(message);
        }

        @Override
        public void onCommonProcess(@NonNull LiveMessage message) {
            // The badge goes up only when the shared state allows connecting.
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
                // The invitee view appears only when this user is on Primary and is the invite's
                // target.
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
            // Accept plays the other room and posts RoomControlEvent 2; refusal marks the invite
            // page busy and only the requester sees the line.
            if (micMessage.mAckType == BaseMessage.ACKType.Accept) {
                play(micMessage);
                if (inviteRoomFragment != null) KShareUtil.pop(inviteRoomFragment, getChildFragmentManager());
                EventBus.getDefault().post(new RoomControlEvent(2));
            } else {
                if (inviteRoomFragment != null) inviteRoomFragment.busy();
            }
            boolean isMeReqRoom = Session.getCurrentAccount().uid.equalsIgnoreCase(micMessage.from.mUid);

            if (isMeReqRoom && micMessage.mAckType == BaseMessage.ACKType.Refuse) {
                addMessageToAdapter(0, micMessage, true);
            }
        }

        public void play(MicMessage mic) {
            // The other party is the user whose room is not this room.
            User user = getRoom().rid.equalsIgnoreCase(mic.from.mRid) ? mic.to : mic.from;
            LiveRoomShareObject.getInstance().setMicRightUser(user);
            if (LiveRoomShareObject.getInstance().mMicRightUser != null) {
                if (mic.mRtmp != null && mic.mRtmp.urlsList != null && mic.mRtmp.urlsList.size() > 0) {
                    mRightAudRtmpUrl = mic.mRtmp.urlsList.get(0);
                }
                if (mic.mAckType == BaseMessage.ACKType.Accept && mRightAudRtmpUrl != null
                        && LiveRoomShareObject.getInstance().mMicRightUser != null) {
                    mRightAudRtmpUrl.isMixStream = LiveRoomShareObject.getInstance().mMicRightUser.isMixStreams;
                    closeMediaPlayer(1);
                    openMediaPlayer(mRightAudRtmpUrl, 1);
                    mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
                    mController.roomConnect();
                    showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
                    // A successful connection puts the room in connect mode 2.
                    getRoom().joinmode = 2;
                } else {
                    mRightAudRtmpUrl = null;
                    LiveRoomShareObject.getInstance().setMicRightUser(null);
                    closeMediaPlayer(1);
                    showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
                }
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
            // Disconnecting returns the room to join mode 0.
            getRoom().joinmode = 0;// 当前观众改为普通观众身份
            roomDisConnect(MicMessage.CannelMicAction.No);
            if (mAdapter != null && mAdapter.mUserListFragment != null) {
                mAdapter.mUserListFragment.onPullDownToRefresh();
            }
        }
    }

    private class FamilyDisMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(@NonNull LiveMessage message) {
            // Both family dissolve and room mute end in the blocking notice.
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
            // Vehicle gifts other than class "vehicle_a" play the vehicle animation, shown in the
            // window only on pages 0 and 1.
            if (msg.mUser != null && msg.mUser.gift != null) {//gift
                if (msg.mFlag == BaseMessage.Message_Flag.Message_Vehicle) {
                    if (!"vehicle_a".equalsIgnoreCase(msg.mUser.gift.classType) && mCenterGiftView != null) {
                        mCenterGiftView.setIsInWindows(mPager.getCurrentItem() == 0 || mPager.getCurrentItem() == 1);
                        if (getRoom() != null)
                            mCenterGiftView.playVehicleAnim(msg, getRoom(), getActivity());
                    }
                }
            }

            switch (msg.mPanel) {
                case Both:
                    // Both has no break, so the line also goes through the talk-to case to page 1.
                    addMessageToAdapter(0, msg, true);
                case TalkTo:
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
                // The user whose room is this room goes on the left.
                if (getRoom().rid.equalsIgnoreCase(pkMessage.from.mRid)) {
                    leftUser = pkMessage.from;
                    rightUser = pkMessage.to;
                } else {
                    leftUser = pkMessage.to;
                    rightUser = pkMessage.from;
                }
                setRoomPkEvent(leftUser, rightUser, pkMessage.duration, false);
            }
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
            // The ack shows the inviting dialog with the secondary user; show errors are caught.
            pkDialog = new McPkDialog(getActivity(), McPkDialog.TYPE.INVITING);
            User mRightUser = null;
            if (mLiveObjectController != null) {
                mRightUser = mLiveObjectController.getUser(LiveObjectController.LiveObjectIndex.Secondary);
            }
            pkDialog.setData(User.getUser(Session.getCurrentAccount()), mRightUser);
            pkDialog.setRouter(getSocketRouter());
            try {
                pkDialog.show();
            } catch (RuntimeException e) {
            }
        }

        @Override
        public void onServerMsg(@NonNull McPkMessage pkMessage) {

            if (pkMessage.from == null || pkMessage.to == null) return;
            LiveObject primaryObject = findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            // The invitee dialog appears only when this user is on Primary and is the target.
            if (primaryObject != null && primaryObject.getUser() != null
                    && primaryObject.getUser().mUid.equalsIgnoreCase(Session
                    .getCurrentAccount().uid)
                    && Session.getCurrentAccount().uid.equalsIgnoreCase(pkMessage.to.mUid)) {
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
            mController.removePkEvent();

            // The line is shown only to users on a slot.
            if (pkMessage.from == null || pkMessage.to == null || !isInMic(Session.getCurrentAccount().uid))
                return;
            addMessageToAdapter(0, pkMessage, true);
        }
    }

    private class PkFinishMessage extends LiveMessageProcessV2<McPkMessage> {

        @Override
        public void onServerMsg(@NonNull McPkMessage pkMessage) {
            // Needs the game overlay; the PK widget is removed and the score shown.
            if (null == mGameController) return;
            User leftUser;
            User rightUser;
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
            // Needs both streams; each side's score is looked up by its stream uid.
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
            // Only "baoji" updates the PK status.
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
            boolean bIfDisplay = false;
            // A message about this user reloads the club relation first.
            if (isMe(clubmsg.mClubUser)) {
                mGetRelation.getRelation();
            }
            switch (clubmsg.mType) {
                case APPLY:
                    // Apply requests are counted only for admins; the line is shown to everyone.
                    if (isAdminUser(Session.getCurrentAccount().uid, false)) {
                        mClubUserApply++;
                        updateClubApplyNotify(mClubUserApply);
                    }
                    bIfDisplay = true;
                    break;
                case APPLY_AGREE:
                case JOIN:
                case DISSOLVE:
                    bIfDisplay = true;
                    break;
                case APPLY_DISAGREE:
                case LEAVE_By_Admin:
                    // Refusals and admin removals are shown only to the user concerned; a user
                    // leaving is shown only to the owner.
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
                            if (mPager.getCurrentItem() != 1) {
                                mChatNumTip++;
                                KShareUtil.setNumUpIcon(mChatNumTip,
                                        (TextView) tabPageIndicator.getChildCountRedDot(1));
                            }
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

    /**
     * ===================================上麦处理开始===================================================
     */
    private class MediaMessage extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onAckMsg(@NonNull SimpleMessage micMsg) {
            // The media ack starts the heartbeat and publishes: long-mic rooms in Perform mode
            // without a song, others in Normal mode with mMicSong.
            startHeartBeat();
            String append = "";
            if (getRoom().isLongMic()) {
                append = "long";
            }
            mTimeEventList.addEvent(new TimeEvent("rm_upclick", "ok", append));
            // 返回视频参数后打开麦克风
            if (getRoom().isLongMic()) {
                upMic(false, null, LiveSongStudio.SongStudioMod.Perform, micMsg.mMedia);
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
            // A recording device only updates the slot user and games; a player switches to the
            // new performer's stream.
            if (mController.isRecordController()) {
                // 保存麦上用户成功后需要更新LiveDataObject的用户信息
                mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, LiveRoomShareObject.getInstance().getMicUser());

                changeRoomGameEvent(true);
                showBoxGameIfNeed();
                showGuessGameIfNeed();
                notifyGuessGame();
            }
            // 判断当前麦上用户是否为空、是否是自己
            else {
                // livedata没有用户
                if (msg.mAnchor != null) {
                    LiveRoomShareObject.getInstance().setMicUser(msg.mAnchor);
                    processRecorderUser(LiveRoomShareObject.getInstance().getMicUser());
                    // 播放器关闭
                    closeMediaPlayer(-1);
                }

                // 混流判断
                if (mAudRtmpUrl != null && LiveRoomShareObject.getInstance().getMicUser() != null) {
                    mAudRtmpUrl.isMixStream = LiveRoomShareObject.getInstance().getMicUser().isMixStreams;
                    openMediaPlayer(mAudRtmpUrl, 0);

                    showPlayerInfo(LiveRoomShareObject.getInstance().getMicUser(), true);
                    // 刷新UI，停止计时器，开始计时
                    mController.stopTimer();
                    mController.beginTimer(-1, 0, 0);
                    // 更新LiveDataObject的用户信息（这里有可能为空）
                    mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, LiveRoomShareObject.getInstance().getMicUser());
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
            // Copies video, admin, join mode, VIP and class settings; a game builds the extension
            // from the room's when none exists.
            if (msg.retRoom != null && getRoom() != null) {// room mod
                getRoom().allowVideo = msg.retRoom.allowVideo;
                getRoom().mViceAdmins = msg.retRoom.mViceAdmins;
                getRoom().joinmode = msg.retRoom.joinmode;
                getRoom().mVips = msg.retRoom.mVips;
                // 房间游戏
                if (msg.mGame != null && getRoom().mRoomExtends != null) {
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
            // The first message may provide the room; the owner leaving adds a line.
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
                findViewById(R.id.tiBaoLayout).setVisibility(View.VISIBLE);
                TiBaoAnimFragment tiBaoAnimFragment = TiBaoAnimFragment.newInstance(0, msg.mUser);
                KShareUtil.push(getChildFragmentManager(), tiBaoAnimFragment, R.id.tiBaoLayout);
            }
        }
    }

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
            // Needs accompaniment data with an id. Without a song id the queued song is matched by
            // accompaniment id, otherwise by song uid.
            mPubRtmp = mic.mRtmp;
            ULog.d(TAG, mic.mBanzou + "");
            if (mic.mBanzou != null
                    && !TextUtils.isEmpty(mic.mBanzou.bzid)) {
                Song upsong = null;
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
                            // The loop breaks right after removal, so the for-each never advances
                            // over the changed list.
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
                    // Unqueued songs fall back to downloaded songs, then to local songs.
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
            // Only user or admin queue cancels add a line; the box and guess games close for that
            // user.
            switch (mic.mReason) {
                case USER_CANCEL_MIC_QUEUE: // user cancel
                case ADMIN_CANCEL_MIC_QUEUE: // admin cancel
                    addMessageToAdapter(0, mic, true);
                    break;
                default:
                    break;
            }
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
            // The ack logs an analytics event and warns when media is already pending.
            MobclickAgent.onEvent(getActivity(), "PaiMaiSuccessed");
            if (LiveRoomShareObject.getInstance().mMedia != null) {
                Toaster.showShortAtCenter(getActivity(),
                        getResources().getString(R.string.you_already_on_mic));
            }
            // 流程处理成功打点记录

            String append = "";
            if (getRoom().isLongMic()) {
                append = "long";
            }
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

        @Override
        public void onBroadcastMsg(@NonNull LiveMessage message) {
            micMessageNotify(message);
            addMessageToAdapter(0, message, true);
        }
    }

    /**
     * ===================================上麦处理结束===================================================
     */


    private class ChangeMicMessage extends LiveMessageProcessV2<MicMessage> {

		@Override
		public void onCommonProcess(final @NonNull MicMessage message) {
            // The new performer's stream and accompaniment are stored, players close and the
            // previous state ends before the new one starts.
            micMessageNotify(message);
            
            if(message.mRtmp != null && message.mRtmp.urlsList != null && message.mRtmp.urlsList.size() > 0) {
            	mAudRtmpUrl = message.mRtmp.urlsList.get(0);
            }
            
            showPlayerInfo(null, false);
            
            if(message.mUpUser != null) {
            	message.mUpUser.mBanzou = message.mBanzou;
            }
            
           	LiveRoomShareObject.getInstance().setMicUser(message.mUpUser);
            
           	processRecorderUser(LiveRoomShareObject.getInstance().getMicUser());

            closeMediaPlayer(-1);
            
            if(mGameController != null) {
            	mGameController.dismiss();
            }
        	mController.showDelayDownMicTime(false);
        	
        	changeRoomGameEvent(false);
        	
        	// Local teardown unless this device records on the host mic.
        	if(mLiveObjectController.findRecorderIndex() != LiveObjectController.LiveObjectIndex.HostMic) {
        		downMic();
        	}
            // user down
            if(message.mDownUser != null && !message.mDownUser.isAnonymous()) {
                addMessageToAdapter(0, message, true);
                // When this user just went down in a match or normal room with an open match, the
                // song score is fetched and shown.
                if(message.mDownUser.mUid.equalsIgnoreCase (Session.getCurrentAccount().uid)) {
                	switch(getRoom().getRoomClass()) {
                	case Match:
                	case Normal:
                		LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.MATCH);
                     	if(liveGame != null && liveGame.dataMatch.status == LiveGame.Data.STATUS.OPEN) {
                     		RoomRank roomRank = new RoomRank(Session.getCurrentAccount().uid, getRoom().rid, message.mDownUser.mMicId);
                     		roomRank.setListener(new RoomRankListener());
                     		roomRank.getSongScore();
                     		break;
                     	}
                	default:
                		break;
                	}
                }
            }
            closeBoxGame(message.mUser);
            
            if(guessController != null) {
            	guessController.closeGuessGame(message.mUser);
            }
            refreshGiftDialogMicUsers();
            
            if(mSendGiftBottomDialog != null && mSendGiftBottomDialog.isShowing()) {
            	mSendGiftBottomDialog.dismiss();
            }
		}

    }
      
    private class RoomGamePhizMsgProcess extends LiveMessageProcessV2<RoomGamePhizMessage> {

    	@Override
        public void onCommonProcess(final @NonNull RoomGamePhizMessage message) {
            	  // Shout emoji always show; others from this user are skipped, since
            	  // sendGameMessage added them locally.
            	  if(message.mPanel == LiveMessage.PanelType.Hanhua) {
                  	addGameMsgToAdpter(message);
            	  } else {
                	if(!Session.getCurrentAccount().uid.equals(message.from.mUid)) {
                		addGameMsgToAdpter(message);
                	}
            	}
        }
    }

    private class TalkMessage extends LiveMessageProcessV2<ChatMessage> {

		@Override
		public void onAckMsg(final @NonNull ChatMessage message) {
			// The user's own line arrives as the ack; common lines from this user are skipped, so
			// it appears once.
			addMessageToAdapter(0, message, true);
		}

		@Override
		public void onCommonProcess(final @NonNull ChatMessage message) {
            if(message instanceof ChatMessage) {
                processScore(message);
            }
            if(TextUtils.isEmpty(message.mUid) || !message.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                	addMessageToAdapter(0, message, true);
            }
		}
		
		// 消息中带有游戏分数时更新分数
    	private void processScore(ChatMessage message) {
    		if(message == null) {
    			return;
    		}
    		
    		if(message.mGameScore != null && mController != null) {
    			mController.updateGameScore(message.mGameScore);
    		}
    		
    	}

    }

    class JoinMessage extends LiveMessageProcessV2<SimpleMessage> {
        private JoinMessage() {}

        @Override
        public void onAckMsg(@NonNull SimpleMessage message) {
            // Needs the activity and room. The version is checked, the input prepared, and the
            // touch cover removed on the next loop.
            if(getActivity() == null || getActivity().isFinishing() || getRoom() == null)
                return;
            if (!RoomVersionMessage.check(message.pvmin)) {
                onRoomVersionTooLow();
            }

            if (getRoom() != null) {
                prepareInput();
            }

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (shadeView.getParent() != null) {
                        ((ViewGroup) shadeView.getParent()).removeView(shadeView);
                    }
                }

            });
            // The first join schedules code 6 after three minutes when the gift tip count is below
            // 3, and code 5 after one minute.
            if (joinNumber == 0) {
                int recharge = SharedPreferencesUtil.getSendGiftCountTip(getActivity());
                if(recharge < 3) {
                    mHandler.sendEmptyMessageDelayed(6, 3 * 60 * 1000);
                }
                mHandler.sendEmptyMessageDelayed(5, 60 * 1000);
            }
            joinNumber++;
            if(getRoom() != null && !TextUtils.isEmpty(getRoom().passward)) {
                // 加入房间OK之后， 将房间密码保存
                PreferencesUtils.savePrefString(getActivity(), "rid"+getRoom().rid, getRoom().passward);
            }
            RoomUtil.saveRoomVisitRord(getRoom(), mHandler);
            if (message.mRtmp == null) {
                mAudRtmpUrl = null;
                mRightAudRtmpUrl = null;
                mHostMicRtmpUrl = null;
                ToastUtil.showShort("rtmp empty");
            } else {
                List<Rtmp.RtmpUrls> rtmpurls = message.mRtmp.urlsList;
                Room retRoom = message.retRoom;
                // In connect mode with two streams, the one whose uid matches the mic user plays
                // on the left.
                if (retRoom != null && retRoom.joinmode == 2 && retRoom.micUser != null) {
                    String leftUid = retRoom.micUser.mUid;
                    if (rtmpurls != null && rtmpurls.size() > 1) {
                        String leftRtmpUid = rtmpurls.get(0).uid;
                        if (!TextUtils.isEmpty(leftRtmpUid) && leftRtmpUid.equals(leftUid)) {
                            mAudRtmpUrl = rtmpurls.get(0);
                            mRightAudRtmpUrl = rtmpurls.get(1);
                        } else {
                            mAudRtmpUrl = rtmpurls.get(1);
                            mRightAudRtmpUrl = rtmpurls.get(0);
                        }
                    }
                } else {
                    
                    if (rtmpurls != null && rtmpurls.size() > 0) {
                        mAudRtmpUrl = rtmpurls.get(0);
                    }
                    // A first stream owned by this user marks the room for recorder reopening.
                    if (mAudRtmpUrl != null && mAudRtmpUrl.uid != null && mAudRtmpUrl.uid.equals(Session.getCurrentAccount().uid)) {
                        isObs = true;
                    }
                    
                    if (rtmpurls != null && rtmpurls.size() > 1) {
                        mRightAudRtmpUrl = rtmpurls.get(1);
                    } else {
                        mRightAudRtmpUrl = null;
                    }
                }
                List<Rtmp.RtmpUrls> hostmicurls = message.mRtmp.hostMicUrlsList;
                if (hostmicurls != null && hostmicurls.size() > 0) {
                    mHostMicRtmpUrl = hostmicurls.get(0);
                } else {
                    mHostMicRtmpUrl = null;
                }
                // A running PK restores the widget, scores and props for both sides.
                if (message.pk != null && mAudRtmpUrl != null && mRightAudRtmpUrl != null) {
                    User user1 = new User();
                    user1.mUid = mAudRtmpUrl.uid;

                    User user2 = new User();
                    user2.mUid = mRightAudRtmpUrl.uid;

                    setRoomPkEvent(user1, user2, message.pk.countdown, true);

                    if (mController != null) {
                        McPkMessage.PK.Score scoreLeft = message.pk.getScoreByUid(mAudRtmpUrl.uid);
                        McPkMessage.PK.Score scoreRight = message.pk.getScoreByUid(mRightAudRtmpUrl.uid);

                        mController.updatePkScore(scoreLeft, scoreRight);

                        User anchorLeft = message.retRoom.getAnchorByUid(user1.mUid);
                        User anchorRight = message.retRoom.getAnchorByUid(user2.mUid);

                        McPkMessage.Prop propLeft = message.pk.getPKPropByUid(mAudRtmpUrl.uid);
                        McPkMessage.Prop propRight =  message.pk.getPKPropByUid(mRightAudRtmpUrl.uid);
                        if (propLeft != null && anchorLeft != null) {
                            propLeft.rid = anchorLeft.mRid;
                            mController.setRoomPkStatus(propLeft);
                        }
                        if (propRight != null && anchorRight != null) {
                            propRight.rid = anchorRight.mRid;
                            mController.setRoomPkStatus(propRight);
                        }
                    }
                }
            }
            // The answer's room passes its extra info on, and its host, admins, VIPs, mode, count
            // and class go into the current room.
            if (message.retRoom != null) {
                message.retRoom.copyMoreRoomInfo(getRoom());
                if (getRoom() != null ) {
                    getRoom().hostMicer = message.retRoom.hostMicer;
                    getRoom().mViceAdmins = message.retRoom.mViceAdmins;
                    getRoom().mVips = message.retRoom.mVips;
                    getRoom().joinmode = message.retRoom.joinmode;
                    getRoom().micnt = String.valueOf(message.micnt);
                    getRoom().setRoomClass(message.retRoom.getRoomClass());
                }
            }
            if (mRoomExtends != null ){
                mRoomExtends.setExtendObject(RoomExtends.RoomExtendType.Game, null, message.mGame);
            }
            
            if (getRoom() != null && message.retRoom != null) {
                message.retRoom.isEnableHostMic = getRoom().isEnableHostMic;
            }
            
            showRoomInfo(message.retRoom, true, true);
            
            changeRoomActivityEvent();
            showFansIfNeed();
            showAnnualIfNeed();
            // Each live game is restored; a ti and bao game with a mode shows 2 seconds later.
            LiveGameUtil.foreach(getRoom().liveGames, (liveGame)-> {
            	switch (liveGame.gameType) {
            		case BM:
            			 showBMIfNeed(false);
            			break;
            		case GUESS:
            			showGuessGameIfNeed();
            			break;
            		case BOX:
            			showBoxGameIfNeed();
            			break;
            		case TB:
            			if (LiveGame.Data.STATUS.CLOSE == liveGame.dataTb.status) { // 关闭状态位表示挂件要去掉了
            				setLiveGameEvent(null, isHostMic());
            			} else if (!TextUtils.isEmpty(liveGame.dataTb.mode)) { // 将挂件加入界面
            				mHandler.postDelayed(new Runnable() {
            					
            					@Override
            					public void run() {
            						setLiveGameEvent(liveGame, isHostMic());
            					}
            				}, 2000);
            			}
            			break;
            		default:break;
            	}
            });
            
            
            // A song chosen before entering is requested now.
            if (LiveRoomShareObject.getInstance().mMedia != null && LiveRoomShareObject.getInstance().inputSong != null) {
                if (mTimeEventList != null) {
                    if (!TextUtils.isEmpty(LiveRoomShareObject.getInstance().mMedia) && !LiveRoomShareObject.getInstance().mMedia.equals("audio")) {
                        mTimeEventList.addEvent(new TimeEvent("rm_video", "begin", "join")); // video模式
                    } else {
                        mTimeEventList.addEvent(new TimeEvent("rm_audio", "begin", "join"));
                    }
                }
            
                reqMic(LiveRoomShareObject.getInstance().inputSong, LiveRoomShareObject.getInstance().mMedia);
            }

            // Five seconds after join, join lines and vehicles show again.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isChangeMode = false;
                }
            }, 5000);
            
            // Send event
            EventBus.getDefault().post(new JoinRoomOKEvent());
        }

        @Override
        public void onBroadcastMsg(@NonNull SimpleMessage message) {
            super.onBroadcastMsg(message);
        }

        @Override
        public void onCommonProcess(@NonNull SimpleMessage message) {
            if (getRoom() == null) {
                LiveRoomShareObject.getInstance().setRoom(message.retRoom);
            }

            if (getRoom() != null) {
                getRoom().copyBaseInfo(message.retRoom);
                showRoomInfo(getRoom());
            }
            
            if (!isChangeMode) {
                addMessageToAdapter(0, message, true);
            }

            // A nonzero piao or a fly bean posts code 8.
            if (message.piao != 0 || message.flyBean != null) { // 0的话，不需要动画
                Message msg = mHandler.obtainMessage(8, message);
                mHandler.sendMessage(msg);
            }
            
        }

    }

    private class STalkMessage extends LiveMessageProcessV2<LiveMessage> {

		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			if(message instanceof ChatMessage) {
				// Hall guess messages stay out of the chat.
				ChatMessage chatMessage = (ChatMessage)message;
				// Hall 活动消息不显示在聊天
				if(chatMessage.mSource == ChatMessage.ChatSource.In_Hall) {
					if(chatMessage.gcMessage != null && chatMessage.gcMessage.isLiveGuessGame) {
						return;
					}
				}
			}
			
            if(mPager.getCurrentItem () != 1) {
                mChatNumTip++ ;
                KShareUtil.setNumUpIcon (mChatNumTip, ((TextView) tabPageIndicator.getChildCountRedDot (1)));
            }
            addMessageToAdapter(1, message, true);			
		}

    }
    
    private class GiftMessageProcess extends LiveMessageProcessV2<GiftMessage> {

		@Override
		public void onAckMsg(@NonNull GiftMessage message) {
		}

		@Override
		public void onCommonProcess(@NonNull final GiftMessage giftMsg) {
            Logger.json(giftMsg.mMsg);
            Gift gift = giftMsg.getGift();

            // A score updates the controller, and in ZhuBo rooms the event's score is copied too.
            if (giftMsg.mScore != null) {
                if (mController != null) {
                    mController.updateActivityScore (giftMsg.mScore);
                }

                // 主播类房间同步更新活动分数
                RoomExtends.RoomExtendType type = mRoomExtends == null ? null : mRoomExtends.getExtendType(getRoom().getRoomClass());
                if (type == RoomExtends.RoomExtendType.ZhuBo) {
                    GiftListEvent giftListEvent = (GiftListEvent) mRoomExtends.getExtendObject(type);

                    if (giftListEvent != null && giftListEvent.mScore != null) {
                        // to copy value only
                        giftListEvent.mScore.copy(giftMsg.mScore);
                    }
                }

            }

            if (giftMsg.mGameScore != null && mController != null) {
                mController.updateGameScore (giftMsg.mGameScore);
            }

            // 收到送给自己的礼物时，在标签上显示小红点
            if (giftMsg.mTo != null && giftMsg.mTo.mUid.equalsIgnoreCase (Session.getCurrentAccount ().uid)) {
                mGiftNumTip++;
                KShareUtil.setTip (mGiftNumTip, tabPageIndicator.getChildRedDot (3));

                if (mAdapter.mMoreFragment != null) {
                    mAdapter.mMoreFragment.tipGiftNum();
                }
            }

            if (giftMsg.mFrom != null && giftMsg.mTo != null) {
                // Gifts from this user remember the recipient for preselection.
                if (giftMsg.mFrom.mUid.equals (Session.getCurrentAccount ().uid)) {
                    mSendGiftUid = giftMsg.mTo.mUid;
                }
            }

            boolean showAnim = false;
            if (gift != null) {
                // Routing: GuiBin to page 0, shout to page 0 with animation, sa-qian on the gift
                // panel to the record list, else page 0 with animation. Other gifts go to the
                // record list, plus page 0 with animation when aimed at the host micer or primary,
                // and page 0 without animation for the right user.
                switch (gift.mType) {
                    case GuiBin:
                        addMessageToAdapter(0, giftMsg, true);
                        break;
                    case HanHua:
                        addMessageToAdapter(0, giftMsg, true);
                        showAnim = true;
                        break;
                    case SaQian:
                    case FamilySaQian:
                        switch (giftMsg.mPanel) {
                            case Gift:
                                addMessageToAdapter(2, giftMsg, true, true);
                                break;
                            default:
                                showAnim = true;
                                addMessageToAdapter(0, giftMsg, true);
                                break;
                        }
                        break;
                    default:
                        addMessageToAdapter(2, giftMsg, true, true);

                        LiveObject hostMicLiveObject = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.HostMic);
                        if (hostMicLiveObject != null && giftMsg.mTo != null && hostMicLiveObject.getUser() != null && hostMicLiveObject.getUser().mUid.equals(giftMsg.mTo.mUid)) {
                            showAnim = true;
                            addMessageToAdapter(0, giftMsg, true);
                        } else if (LiveRoomShareObject.getInstance().getMicUser() != null && (giftMsg.mTo == null || LiveRoomShareObject.getInstance().getMicUser().mUid.equals(giftMsg.mTo.mUid))) {
                            showAnim = true;
                            addMessageToAdapter(0, giftMsg, true);
                        } else if (LiveRoomShareObject.getInstance().mMicRightUser != null && (giftMsg.mTo == null || LiveRoomShareObject.getInstance().mMicRightUser.mUid.equals(giftMsg.mTo.mUid))) {
                            showAnim = false;
                            addMessageToAdapter(0, giftMsg, true);
                        } else {
                            showAnim = false;
                        }
                        break;
                }

                if (showAnim) {
                    if (giftMsg.mFrom != null) {
                        giftMsg.mFrom.getFullName();
                    }
                    // Gift mode "1" or a shout plays on the center view unless global; otherwise
                    // the side gift view plays it.
                    if ("1".equalsIgnoreCase(LiveRoomShareObject.getInstance().mConfigProgram.giftMode) || gift.mType == Gift.GiftType.HanHua) {
                        if (!"1".equalsIgnoreCase(giftMsg.mGlobal)) {
                            if (mCenterGiftView != null) {
                                mCenterGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMsg);
                            }
                        }
                    } else {
                        if (mGiftView != null) {
                            mGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMsg);
                        }
                    }
                }
            } else {
                KShareApplication.getInstance().initGiftList();
            }

            // Long-mic rooms update ranking from the gift.
            if (getRoom().isLongMic()) {
                mController.setRoomRanking(giftMsg.rank_text);
            }
        }
    }
    
    private class RoomRankListener extends SimpleRequestListener {

		@Override
		public void onRequestStarted(RequestObj rObj) {
			super.onRequestStarted(rObj);
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			// A room rank answer opens the user's PK score dialog.
			if(rObj instanceof RoomRank) {
				final RoomRank rr = (RoomRank)rObj;
    			showUserScoreDialog(rr.mUser);
			}
		}
    }

	/**
	 * Number of join acks; the first one schedules the reminders.
	 */
	public int joinNumber = 0;
    
    private class InitViewTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mGiftView = new LiveGiftView(getActivity(), mLiveGiftLayout);
            mCenterGiftView = new LiveCenterGiftView(getActivity());

            mTopGiftAnimalView.bringToFront();
            mFullVehicleView.bringToFront();

            mCenterGiftView.setTopGiftView(mTopGiftAnimalView);
            mCenterGiftView.setFullVehicleView(mFullVehicleView);

            mLiveObjectController = new LiveObjectController(new LiveObjectControallerView(null, getActivity(), mHeadVideoView,mRightVideoView,
                    mHostShowView));
            mController = new LiveController(getActivity(), mLiveControlLayout, mLiveControlBottomLayout,(FrameLayout)findViewById(cn.symetix.gallavia.R.id.room_activity_top_layout));
            mGameController = new LiveGameController(getActivity(), mGameLayout);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Background step that prepares the gift views.
            if (mGiftView != null) {
                mGiftView.backInitView();
            }
            if (mCenterGiftView != null) {
                mCenterGiftView.initView();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A missing center view means teardown ran first, so set-up stops.
            if (mCenterGiftView == null) {
                Log.e("lz99", SimpleLiveRoomFragment.class.getSimpleName() + " cancel init!");
                return;
            } 
            if (mGiftView != null) {
                mGiftView.frontInitView();
            }
            if (mController != null) {
                mController.setControllerType(LiveController.LiveControllerType.None);
            }

            initVehicleView();
            reInitSendGiftBottomDialog();
            initData();
        }
    }
    
    private class HanHuaRoomInfoListener extends SimpleRequestListener {
        
        @Override
        public void onRequestFinished(RequestObj rObj) {
            super.onRequestFinished(rObj);
            if (rObj instanceof Room) {
                getRoom().copyHanHuaInfo((Room) rObj);
                if (getRoom().mHanhuas != null && getRoom().mHanhuas.size() > 0) {
                    if (LiveRoomShareObject.getInstance().mHanHua == null) {
                        LiveRoomShareObject.getInstance().mHanHua = new ArrayList<>();
                    }
                    LiveRoomShareObject.getInstance().mHanHua.clear();
                    LiveRoomShareObject.getInstance().mHanHua.addAll(getRoom().mHanhuas);
                    
                    GiftUtils.putGifts(LiveRoomShareObject.getInstance().mHanHua);
                    inputFragment.updateDanmuInputHint(LiveRoomShareObject.getInstance().mHanHua, true); // 通知弹幕输入框更新提示
                }
            }
        }
    }
}
