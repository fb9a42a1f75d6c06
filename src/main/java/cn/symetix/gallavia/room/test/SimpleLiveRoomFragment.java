package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.logic.RoomPushActivityDialogLogic;
import cn.symetix.gallavia.room.game.guess.component.DaggerGuessModuleInject;
import cn.symetix.gallavia.room.game.guess.module.GuessGameModule;
import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.message.AnnualProgressMessage;
import cn.symetix.gallavia.room.message.FansProgressMessage;
import cn.symetix.gallavia.room.message.FlyMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.NotifyMessage;
import cn.symetix.gallavia.room.message.PopWebMessage;
import cn.symetix.gallavia.room.message.RefreshRoomActivityMessage;
import cn.symetix.gallavia.room.message.RoomActionMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.widget.AnnualView;
import cn.symetix.gallavia.widget.FansView;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener {

    static String TAG = SimpleLiveRoomFragment.class.getSimpleName();

    private LiveMessageController messageController;

    public void setMessageController(LiveMessageController messageController) {
        this.messageController = messageController;
    }

    private RoomExtends mRoomExtends = null;
    /**
     * Room extras go into the arguments only when non-null; onCreateView reads them back only if
     * present, so mRoomExtends otherwise stays null.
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
        // getBoolean returns false when the key is missing, so isChangeMode defaults to off.
        if (getArguments() != null) {
            isChangeMode = getArguments().getBoolean("isChangeMode");
        }
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ULog.d(TAG,"onCreateView");
        View view = inflater.inflate(R.layout.activity_room_sample, null);
        // Restores the room extras from the arguments each time the view is created, not in
        // onCreate.
        if (getArguments() != null && getArguments().getSerializable("mRoomExtends") != null) {
            RoomExtends mRoomExtends = (RoomExtends) getArguments().getSerializable("mRoomExtends");
            this.mRoomExtends = mRoomExtends;
        }
        // Set before the injection and initView() so anything they reach through mView finds this
        // inflated layout.
        mView = view;
        DaggerGuessModuleInject.builder()
                .guessGameModule(new GuessGameModule(getActivity(), this))
                .build().inject(this);
        initView();
        registerMessageController();
        registerGetMicReceiver(getActivity());
        EventBus.getDefault().register(this);
        // The host activity must implement ILiveRoomActivity, or this cast throws
        // ClassCastException.
        if (getActivity() != null) {
            ((ILiveRoomActivity)getActivity()).setFragmentDestroyed(false);
        }
        getRoomActivities();
        getRoomActions();
        return mView;
    }

    /**
     * Room action messages are added to the chat list and nothing else.
     */
    protected class RoomActionMessageProcess extends LiveMessageProcessV2<RoomActionMessage> {
        @Override
        public void onCommonProcess(@NonNull @NotNull RoomActionMessage msg) {
            addMessageToAdapter(0, msg, true);
        }
    }

    protected class FlyMessageProcess extends LiveMessageProcessV2<FlyMessage> {
        @Override
        public void onCommonProcess(@NonNull @NotNull FlyMessage msg) {
            // Fly messages are dropped when no container is present.
            if (flyMessageViewContainer != null) {
                flyMessageViewContainer.show(msg);
            }
        }
    }

    protected class AnnualProgressMessageProcess extends LiveMessageProcessV2<AnnualProgressMessage> {
        @Override
        public void onCommonProcess(@NonNull AnnualProgressMessage msg) {
            AnnualView annualView = floatGameViewContainer.getAnnualView();
            if (annualView != null) {
                annualView.updateProgress(msg);
            }
            // The score is forwarded only when a controller exists; the annual view update above
            // does not depend on it.
            if (mController != null) {
                mController.updateActivityScore(msg.getEventScore());
            }
        }
    }

    protected class FansProgressMessageProcess extends LiveMessageProcessV2<FansProgressMessage> {
        @Override
        public void onCommonProcess(@NonNull FansProgressMessage msg) {
            // The fans view is refreshed even when the room has no fans group; only the model
            // update and the event need one.
            FansView fansView = floatGameViewContainer.getFansView();
            if (fansView != null) {
                fansView.updateProgress(msg);
            }
            if (getRoom() != null && getRoom().fansGroup != null) {
                getRoom().fansGroup.setFans(msg.fans);
                getRoom().fansGroup.setFans_count(msg.fans_count);
                // Posted after both setters so subscribers to REFRESH_FANS_INFO read the new
                // counts.
                EventBus.getDefault().post(FansEvent.REFRESH_FANS_INFO);
            }
        }
    }

    protected class NotifyMessageProcess extends LiveMessageProcessV2<NotifyMessage> {
        @Override
        public void onCommonProcess(@NonNull NotifyMessage msg) {
            // Only the online user count is copied from the notify payload before the room info is
            // redrawn.
            if (msg.room != null && getRoom() != null) {
                getRoom().onlineusers = msg.room.onlineusers;
                showRoomInfo(getRoom());
            }
        }
    }

    private class ControlMicProcess extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onCommonProcess(@NonNull LiveMessage msg) {
            // The mic list is refreshed before the message is shown.
            refreshMicList();
            addMessageToAdapter(0, msg, true);
        }

        @Override
        public void onAckMsg(@NonNull LiveMessage msg) {
            Toaster.showShort(getActivity(), getResources().getString(R.string.succeed));
        }
    }


    private class TrunRoomProcess extends LiveMessageProcessV2<ActionMessage> {

        @Override
        public void onCommonProcess(@NonNull ActionMessage msg) {
            addMessageToAdapter(0, msg, true);
        }
    }

    private class HostMicGiftProcess extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onCommonProcess(@NonNull LiveMessage msg) {
            addMessageToAdapter(0, msg, true);
        }
    }

    private class ShareRoomProcess extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onCommonProcess(@NonNull LiveMessage msg) {
            addMessageToAdapter(0, msg, true);
        }


    }
    /**
     * Built as an instance field because the processors are inner classes that need this fragment.
     * The double-brace form makes an anonymous HashMap subclass that holds a reference to the
     * fragment. A second put with the same key replaces the earlier processor.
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
            // Gift and vehicle gift messages share one processor class, but each key gets its own
            // instance.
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
            // Live game and Ac game messages are handled by the same processor class.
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
     * The no-argument Handler binds to the looper of the thread that builds the fragment.
     * handleMessage only delegates to super, so posted Runnables run and plain Messages are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private RoomPushActivityDialogLogic roomPushActivityDialogLogic = null;

     List<GuangChang.Item> mRoomActions = new ArrayList<>();
     List<Integer> mRoomActionIntervalList = new ArrayList<>();
     long lastShowTime = 0;
     /**
      * Starts at -1, before any valid list index.
      */
     int lastPos = -1;

    protected class PopWebMessageProcess extends LiveMessageProcessV2<PopWebMessage> {

        @Override
        public void onCommonProcess(@NonNull PopWebMessage popWebMessage) {

            // Skipped while the activity is missing or finishing, because the web entry needs a
            // live activity to open from.
            if(getActivity() == null || getActivity().isFinishing()) return;

            UIUtils.GuangChangItemEntryReal(getActivity(),popWebMessage.getItem(),true,true);
        }
    }

    protected class RefreshRoomActivityProcess extends LiveMessageProcessV2<RefreshRoomActivityMessage> {
        @Override
        public void onCommonProcess(@NonNull RefreshRoomActivityMessage msg) {
            // Only the "room_activity" target triggers a reload. Calling equals on the literal
            // also keeps a null refresh_target from throwing.
            if ("room_activity".equals(msg.refresh_target)) {
                getRoomActivities();
            }
        }
    }

}
