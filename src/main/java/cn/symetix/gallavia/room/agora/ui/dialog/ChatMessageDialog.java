/*
 * Shows a one-to-one chat panel as a fragment inside a host screen. onCreate reads the chat info
 * and the optional room from the arguments and derives acUid. onViewCreated then wires the views,
 * builds the presenter and adapter, loads history and checks follow status, and attaches an input
 * fragment unless the peer is a system user that cannot be replied to. Each text send first runs a
 * server check request, and the presenter sends only after that finishes; a flag blocks
 * overlapping sends. Destroying the view marks the conversation read, and attaching a child or
 * detaching toggles sliding of the live room list.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dynamic.ChatMessageRecAdapter;
import cn.symetix.gallavia.dynamic.txim.present.AcPrivateChatPresenter;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.MultiRoomMessageInputFragment;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.TxAcTextMessage;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.listener.OnCommunicationListener;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomListActivity;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.NotificationSp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;
import cn.symetix.gallavia.widget.NotificationDialog;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.AcPrivateMsgCheckObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TxAcTipBeanMsg;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * desc   : 私聊界面
 */
public class ChatMessageDialog extends BaseFragment {
    public static final String TAG = "ChatMessageDialog";
    /**
     * Extra height in dp added to the top container while the keyboard or emoji board is open: 387
     * + 160 gives 547 dp.
     */
    private static final int HEIGHT_TOP_MOVE = 160;

    /**
     * These view fields are filled by ChatMessageDialog_ViewBinding from fragment_chat_detail and
     * set back to null when it unbinds.
     */
    SmartRefreshLayout refresh_layout;
    View rl_follow;
    View iv_follow;
    RecyclerView chat_msg_rcy;
    TextView chatUserName;
    ImageView ivBack;
    LinearLayout topContainer;
    ViewGroup rootLayout;
    View vInputHolder;

    /**
     * True from the start of the check request until the send finishes or fails; each exit path of
     * sendMessage resets it, so a stuck true would block every later send.
     */
    private boolean flag_send_message;
    private ChatMessageRecAdapter mAdapter;
    public static final String EXTRA_CHAT_INFO = "chatInfo";
    public static final String EXTRA_ROOM = "room";
    private String acUid;
    /**
     * Stays false until the relationship request finishes; showTalkNotifyDialogIfNeed reads it
     * after each successful send.
     */
    boolean isFollow;
    /**
     * Cleared and set to null in onDestroyView.
     */
    private Handler mHandler = new Handler();
    /**
     * Carried in the ChatEvent posted by the back button; tapping the root layout sets it to
     * false, and onCreateView resets it to true.
     */
    private boolean backMessageList = true;
    private AcPrivateChatPresenter mChatpresenter = null;
    private ChatInfo chatInfo;
    private MultiRoomMessageInputFragment inputFragment;
    private OnCommunicationListener onCommunicationListener;
    private Room room;

    public ChatMessageDialog() {
    }

    /**
     * A null room means the panel was opened outside a room, which changes how onBackPressed
     * behaves.
     */
    public static ChatMessageDialog newInstance(ChatInfo chatInfo, Room room) {
        ChatMessageDialog fragment = new ChatMessageDialog();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_CHAT_INFO, chatInfo);
        args.putSerializable(EXTRA_ROOM, room);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnCommunicationListener, or this cast throws
        // ClassCastException.
        onCommunicationListener = ((OnCommunicationListener) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatInfo = (ChatInfo) getArguments().getSerializable(EXTRA_CHAT_INFO);
            room = (Room) getArguments().getSerializable(EXTRA_ROOM);
        }
        // Requires arguments from newInstance with a non-null chatInfo; without them chatInfo
        // stays null and this line throws.
        acUid = TxImManager.getAcUid(chatInfo.getId());
        if (getActivity() != null) {
            // The window is kept from resizing for the keyboard; instead onBoardHeightChange
            // resizes vInputHolder and topContainer.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_detail, container, false);
        // Fills the view fields, so it has to run before initView touches them.
        ButterKnife.bind(this, view);
        backMessageList = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initView needs the bound views, and initData creates mAdapter and
        // mChatpresenter before loadDate uses them and before the board listener calls
        // mAdapter.scrollToEnd.
        initView();
        initData();
        loadDate();
        showFollowTipIfNeed();
        // Input is offered to ordinary users and to system users on the replyable list; every
        // other system user gets a read-only panel.
        if (!SimpleUserList.isSystemUser(acUid) || SimpleUserList.isReplyableSysUids(acUid)) {
            prepareInput();
        }
    }

    private void prepareInput() {
        inputFragment = MultiRoomMessageInputFragment.getInstance(acUid, room);
        // Clears the shared static draft before sending, so the text is not restored the next time
        // the input opens.
        inputFragment.setRoomInputListener((text, isTransmit) -> {
            MultiRoomMessageInputFragment.draft = null;
            sendMessage(text);
        });
        inputFragment.setOnCancelListener(new InputFragment.OnCancelListener() {
            @Override
            public void onCancel(boolean doSend) {
                // Turns the blank-area handling off on cancel; it is turned back on when the board
                // status leaves NONE.
                inputFragment.setBlankEnable(false);
            }
        });
        inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {
            @Override
            public void onBoardHeightChange(int height) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) topContainer.getLayoutParams();
                // Heights of 10 or less count as closed. For example, a height of 0 gives a 387 dp
                // top container; a board of 600 gives 547 dp and a placeholder of 600 plus
                // getExtraHeight().
                if (height > 10) {
                    layoutParams.height = DisplayUtils.dip2px(getActivity(), 387.0F) + DisplayUtils.dip2px(getActivity(), (float) HEIGHT_TOP_MOVE);
                } else {
                    layoutParams.height = DisplayUtils.dip2px(getActivity(), 387.0F);
                }
                topContainer.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams vInputHolderParams = (LinearLayout.LayoutParams) vInputHolder.getLayoutParams();
                // The placeholder takes the board height plus the input's own extra height, so the
                // chat list sits right above the input.
                vInputHolderParams.height = height + inputFragment.getExtraHeight();
                ULog.d(TAG, " vInputHolder:height=" + vInputHolderParams.height);
                vInputHolder.setLayoutParams(vInputHolderParams);
                // Keeps the newest messages in view after the resize.
                mAdapter.scrollToEnd();
            }

            @Override
            public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {
                if (status != KeyBoardPhizFragment.BoardStatus.NONE) {
                    inputFragment.setBlankEnable(true);
                }
            }
        });
        // Adds the input into fl_input_holder through the child fragment manager, which triggers
        // onAttachFragment.
        inputFragment.prepare(getChildFragmentManager(), R.id.fl_input_holder);
        //用于更新房间游戏表情数据
        if (onCommunicationListener != null && onCommunicationListener.getRoomGameHelper() != null) {
            // When game messages change, the input's game emoji data is refreshed.
            onCommunicationListener.getRoomGameHelper().setGameMsgCallBack(() -> {
                inputFragment.refreshRoomGamePhizData();
            });
            onCommunicationListener.getRoomGameHelper().addObserver(s -> {
                // Only observed items whose iText is a Message trigger a full redraw of the list.
                if (!(s.iText instanceof Message)) {
                    return;
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            });
            //设置房间游戏表情数据
            inputFragment.setRoomGamePhizData(onCommunicationListener.getRoomGameHelper().getRoomGameMsg());
        }
    }

    private void initView() {
        chatUserName.setText(chatInfo.getChatName());
        // Touching the list hides the keyboard; returning false lets the list still scroll.
        chat_msg_rcy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KShareUtil.hideSoftInputFromActivity(getActivity());
                return false;
            }
        });
        // A tap on the root layout is treated as back, with backMessageList set to false first.
        rootLayout.setOnClickListener(v -> {
            backMessageList = false;
            onBackPressed();
        });
        // Throttled to one click per 1000 ms, so a double tap does not remove the fragment twice
        // or post two events.
        RxViewUtils.throttleClick(ivBack, 1000, v -> {
            KShareUtil.removeNow(this, getFragmentManager());
            EventBus.getDefault().post(new ChatEvent(1).setShowBackList(backMessageList));
        });
    }

    private void initData() {
        // The presenter and adapter are linked both ways: the adapter reports message operations
        // to the presenter, and the presenter feeds loaded messages into the adapter through both
        // setters.
        mChatpresenter = new AcPrivateChatPresenter(getActivity(), chatInfo);
        mAdapter = new ChatMessageRecAdapter(getActivity(),
                chatInfo,
                chat_msg_rcy);
        mAdapter.setMsgOperationListener(mChatpresenter);
        chat_msg_rcy.setLayoutManager(new LinearLayoutManager(getActivity()));
        chat_msg_rcy.setAdapter(mAdapter);
        mChatpresenter.setChatMessageRecAdapter(mAdapter);
        mChatpresenter.setMessageListAdapter(mAdapter);
        // Only pull-to-refresh is enabled, and it loads older history.
        refresh_layout.setEnableLoadMore(false);
    }

    private void loadDate() {
        // The same callback serves the first load and every refresh.
        final IUIKitCallback callback = new IUIKitCallback<List<TUIMessageBean>>() {
            @Override
            public void onSuccess(List<TUIMessageBean> data) {
                super.onSuccess(data);
                // An empty page, when the presenter's isHasLoadAcOldMsg is true, falls back to
                // loadOldVersionMsg.
                if (data.size() == 0 && mChatpresenter.isHasLoadAcOldMsg()) {
                    mChatpresenter.loadOldVersionMsg();
                }
                // Stops the refresh spinner with no delay on both success and error.
                refresh_layout.finishRefresh(0);
            }

            @Override
            public void onError(int errCode, String errMsg, List<TUIMessageBean> data) {
                super.onError(errCode, errMsg, data);
                refresh_layout.finishRefresh(0);
            }
        };
        // A null anchor loads the latest page; each refresh passes the adapter's getTxLastMsg as
        // the anchor.
        mChatpresenter.loadMessage(0, null, callback);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mChatpresenter.loadMessage(0, mAdapter.getTxLastMsg(), callback);
            }
        });
    }

    private void sendMessage(final String msg) {
        // Rejects null, empty and whitespace-only text; for example "  " trims to "" and only
        // shows a toast.
        if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())) {
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
            return;
        }
        // A second send while one is in flight only shows the "sending" toast.
        if (flag_send_message) {
            Toaster.showShortAtCenter(getActivity(), getString(R.string.message_sending));
            return;
        }
        flag_send_message = true;
        final AcPrivateMsgCheckObj rObj = new AcPrivateMsgCheckObj(getActivity());
        // The message is built and sent only in onRequestFinished; a failed check logs the error
        // and resets the flag without sending.
        rObj.requestCheck(acUid, new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                // The trimmed text is wrapped as custom JSON; an empty result aborts the send and
                // resets the flag in the else branch.
                String text = TxAcTextMessage.createTxCustomTextJson(msg.trim(), acUid);
                if (!TextUtils.isEmpty(text)) {
                    mChatpresenter.sendMessage(ChatMessageBuilder.buildCustomMessage(text, msg.trim(), null), new IUIKitCallback<TUIMessageBean>() {
                        @Override
                        public void onSuccess(TUIMessageBean data) {
                            super.onSuccess(data);
                            flag_send_message = false;
                            // obj is the check request, cast back after a successful send so its
                            // alert message can be read.
                            final AcPrivateMsgCheckObj acrObj = (AcPrivateMsgCheckObj) obj;
                            String alertMsg = acrObj.getAlert_msg();
                            if (!TextUtils.isEmpty(alertMsg)) {
                                String customText = TxAcTipBeanMsg.createTxCustomTipJson(acrObj.getAlert_msg());
                                TUIMessageBean msg = ChatMessageBuilder.buildCustomMessage(customText, alertMsg, null);
                                //保存到本地，成功后加入到界面
                                V2TIMManager.getMessageManager()
                                        .insertC2CMessageToLocalStorage(msg.getV2TIMMessage(), chatInfo.getId(), TxImManager.getInstance().getTxUid(), new V2TIMValueCallback<V2TIMMessage>() {
                                            @Override
                                            public void onSuccess(V2TIMMessage v2TIMMessage) {
                                                // The tip is appended only after the local insert
                                                // succeeds, at index getItemCount() - 1; for
                                                // example, with 10 items it is item 9. If the insert
                                                // fails, the tip is not shown.
                                                mAdapter.getDataSource().add(msg);
                                                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                                            }

                                            @Override
                                            public void onError(int code, String desc) {

                                            }
                                        });
                            }
                            // Runs after every successful send, whether or not there was an alert.
                            showTalkNotifyDialogIfNeed();
                        }

                        @Override
                        public void onError(int errCode, String errMsg, TUIMessageBean data) {
                            super.onError(errCode, errMsg, data);
                            // Both onError overloads log the error and reset the flag so the user
                            // can send again.
                            Log.e("senderror", "errCode==" + errCode + "  errMsg==" + errMsg);
                            flag_send_message = false;
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            super.onError(module, errCode, errMsg);
                            Log.e("senderror", "errCode==" + errCode + "  errMsg==" + errMsg);
                            flag_send_message = false;
                        }
                    });
                } else {
                    flag_send_message = false;
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                Log.e("senderror", "errCode==" + obj.getErrObj().mError + "  errMsg==" + obj.getErrObj().mErrorMsg);
                flag_send_message = false;
            }
        });
        // Runs as soon as the check request starts, without waiting for it: a followed peer is
        // recorded as a recent contact.
        RecentContactUserSp recentContactSp = ISp.BaseSp.getSp(getActivity(), RecentContactUserSp.class);
        if (SimpleUserList.isMyFollow(acUid)) {
            recentContactSp.recorder(acUid);
        }
    }

    private void showFollowTipIfNeed() {
        // Hidden by default; it stays hidden for anonymous accounts and system users.
        rl_follow.setVisibility(View.GONE);
        if (Session.getCurrentAccount().isAnonymous()) {
            return;
        }
        if (SimpleUserList.isSystemUser(acUid)) {
            return;
        }
        //我和对方的关系类(是否关注)
        final UserRelationship userRelationship = new UserRelationship();
        userRelationship.getRelationShipWithMe(acUid);
        userRelationship.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                isFollow = userRelationship.isFollow;
                // The follow banner shows only when the current user does not follow the peer.
                rl_follow.setVisibility(userRelationship.isFollow ? View.GONE : View.VISIBLE);
            }
        });
        // Each click starts a follow request and replaces the listener; when it finishes, a toast
        // shows, isFollow is refreshed and the banner is hidden.
        iv_follow.setOnClickListener(v -> {
            userRelationship.follow(acUid);
            userRelationship.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    Toaster.showLong(getActivity(), "已关注");
                    isFollow = userRelationship.isFollow;
                    rl_follow.setVisibility(View.GONE);
                }
            });
        });
    }

    private void showTalkNotifyDialogIfNeed() {
        NotificationSp spNoti = ISp.BaseSp.getSp(getActivity(), NotificationSp.class);
        // The notification dialog shows only when the user follows the peer and the stored
        // preference still asks for it.
        if (isFollow && spNoti.needShowTalkPageNotifyDialog()) {
            NotificationDialog notifyDialog = new NotificationDialog(getActivity(),
                    NotificationDialog.TYPE.FromFriendPrivateTalk);
            notifyDialog.show();
        }
    }

    @Override
    public boolean onBackPressed() {
        //在房间内打开时直接移除
        if (room != null) {
            // Inside a room the fragment is popped directly and the back press counts as handled.
            KShareUtil.pop(this, getFragmentManager());
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // When a child fragment such as the input attaches, the room list's sliding is turned off,
        // but only when the current room reference is a LiveRoomListActivity.
        ILiveRoomActivity activity = LiveRoomShareObject.getRoomRef();
        if (!(activity == null || !(activity instanceof LiveRoomListActivity))) {
            LiveRoomListActivity r = (LiveRoomListActivity) activity;
            r.recycler_view.setCanSlide(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //收起软键盘
        KShareUtil.hideSoftInputFromActivity(getActivity());

        //清除掉所有未读
        if (getActivity() != null) {
            // Broadcasts the update_notifymessage_broadcast action to receivers of that action.
            getActivity().sendBroadcast(new Intent("update_notifymessage_broadcast"));
        }
        // Marks the conversation read in both the IM presenter and the local database.
        mChatpresenter.markMessageAsRead(chatInfo);
        DBManager.getInstance(getActivity()).markTalkRead(acUid);

        if (mHandler != null) {
            // Drops all pending callbacks and messages before the handler is released.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //恢复房间列表滑动
        ILiveRoomActivity activity = LiveRoomShareObject.getRoomRef();
        // Turns room list sliding back on, undoing the change made in onAttachFragment.
        if (!(activity == null || !(activity instanceof LiveRoomListActivity))) {
            LiveRoomListActivity r = (LiveRoomListActivity) activity;
            r.recycler_view.setCanSlide(true);
        }
    }
}
