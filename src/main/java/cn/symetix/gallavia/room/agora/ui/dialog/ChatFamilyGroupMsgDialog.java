/*
 * Shows a family group chat as a fragment: it loads and pages message history, sends text,
 * @-mention and picture messages, and reacts to mute, rename and family live-state updates.
 * onViewCreated wires the parts in a fixed order: views and the message adapter first, then the
 * AcGroupChatPresenter, which gets the adapter and this fragment as its UI, then the first history
 * load, then the input fragment. The presenter pushes group changes back through the
 * FamilyGroupChatUI callbacks. Messages typed or picked in the input fragment go out through
 * sendMessage or sendTxMessage to the presenter. The window does not resize for the keyboard;
 * instead the board height reported by the input fragment resizes the top container and a spacer
 * view.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.AtUserSelectActivity;
import cn.symetix.gallavia.dynamic.ChatMessageRecAdapter;
import cn.symetix.gallavia.dynamic.txim.View.FamilyGroupChatUI;
import cn.symetix.gallavia.dynamic.txim.present.AcGroupChatPresenter;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.MessageInputFragment;
import cn.symetix.gallavia.input.phiz.MoreFuncFragment;
import cn.symetix.gallavia.room.BaseFragment;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.event.RedBagEvent;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomListActivity;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.FamilyRoomLiveStateView;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TxAcFamilyLiveStateMsg;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支持@功能
 */
public class ChatFamilyGroupMsgDialog extends BaseFragment implements FamilyGroupChatUI {

    public static final String TAG = ChatMessageDialog.class.getSimpleName();
    public static final String EXTRA_CHAT_INFO = "groupInfo";
    /**
     * Extra height in dp added to the top container while the input board is open; see
     * onBoardHeightChange.
     */
    private static final int HEIGHT_TOP_MOVE = 160;

    /**
     * Read from the arguments in onCreate. initTitle, the adapter, the presenter and the input
     * fragment all dereference it, so the fragment must be built through newInstance with a
     * non-null value.
     */
    private GroupInfo groupInfo;

    @BindView(R.id.head_back)
    ImageView head_back;
    @BindView(R.id.headTitle)
    TextView headTitle;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refresh_layout;
    @BindView(R.id.chat_msg_rcy)
    RecyclerView chat_msg_rcy;
    @BindView(R.id.topContainer)
    LinearLayout topContainer;
    @BindView(R.id.rootLayout)
    ViewGroup rootLayout;
    @BindView(R.id.v_input_holder)
    View vInputHolder;

    @BindView(R.id.family_room_living_fl)
    FamilyRoomLiveStateView familyRoomLivingfl;

    private ChatMessageRecAdapter mAdapter;

    private MessageInputFragment inputFragment;

    private AcGroupChatPresenter mChatpresenter;
    private Handler mHandler = new Handler();

    /**
     * Sent with the ChatEvent posted by the back button. It is reset to true for each new view and
     * set false only by a tap on the root layout.
     */
    private boolean backMessageList = true;

    /**
     * Stores the group as a Serializable argument, which the framework keeps across fragment
     * re-creation and onCreate reads back.
     */
    public static ChatFamilyGroupMsgDialog newInstance(GroupInfo info) {
        ChatFamilyGroupMsgDialog fragment = new ChatFamilyGroupMsgDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_CHAT_INFO, info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Runs for each child fragment attached, such as the input fragment. When the current room
        // is the room list activity, its recycler view is told it cannot slide until onDetach.
        ILiveRoomActivity act = LiveRoomShareObject.getRoomRef();
        if(act != null && act instanceof LiveRoomListActivity) {
            ((LiveRoomListActivity) act).recycler_view.setCanSlide(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupInfo = (GroupInfo) getArguments().getSerializable(EXTRA_CHAT_INFO);
        }
        // ADJUST_NOTHING stops the window from resizing or panning for the keyboard, because the
        // layout is resized by hand in onBoardHeightChange.
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_chat_detail, container, false);
        ButterKnife.bind(this, view);
        backMessageList = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView creates mAdapter, which initData passes to the presenter, and
        // loadDate needs that presenter.
        initTitle();
        initView();
        initData();
        loadDate();
        prepareInput();
        // Registered with each view, as onDestroyView unregisters it.
        EventBus.getDefault().register(this);
    }


    private void initTitle() {
        // Keeps the layout's default title when the group has no name.
        if (!TextUtils.isEmpty(groupInfo.getGroupName())) {
            headTitle.setText(groupInfo.getGroupName());
        }
    }

    private void initView() {
        chat_msg_rcy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch continue to the list, so scrolling still works
                // while the keyboard is hidden.
                KShareUtil.hideSoftInputFromActivity(getActivity());
                return false;
            }
        });
        // Closes the chat through onBackPressed and records that the back button was not used.
        rootLayout.setOnClickListener(v -> {
            backMessageList = false;
            onBackPressed();
        });

        // Throttled to one click per 1000 ms so a double tap cannot remove the fragment and post
        // the ChatEvent twice.
        RxViewUtils.throttleClick(head_back, 1000, view -> {
            KShareUtil.removeNow(this, getFragmentManager());
            EventBus.getDefault().post(new ChatEvent(1).setShowBackList(backMessageList));
        });

        mAdapter = new ChatMessageRecAdapter(getActivity(), groupInfo, chat_msg_rcy);
        chat_msg_rcy.setLayoutManager(new LinearLayoutManager(getActivity()));
        chat_msg_rcy.setAdapter(mAdapter);

        // Only pull-down refresh is used, to page history; loading more at the bottom is off.
        refresh_layout.setEnableLoadMore(false);
        familyRoomLivingfl.init(getActivity());
    }

    private void initData() {
        mChatpresenter = new AcGroupChatPresenter(getActivity(), groupInfo);
        mChatpresenter.setFamilyGroupChatUI(this);
        mChatpresenter.setChatMessageRecAdapter(mAdapter);
        mChatpresenter.setMessageListAdapter(mAdapter);
        mAdapter.setMsgOperationListener(mChatpresenter);

    }

    private void loadDate() {
        // Offset 0 with no anchor message loads the first page of history.
        mChatpresenter.loadMessage(0, null);

        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Uses the adapter's last Tx message as the anchor for the next page. Both
                // callbacks end the refresh with no delay, so the spinner also stops when loading
                // fails.
                mChatpresenter.loadMessage(0, mAdapter.getTxLastMsg(), new IUIKitCallback<List<TUIMessageBean>>() {
                    @Override
                    public void onSuccess(List<TUIMessageBean> data) {
                        super.onSuccess(data);
                        refresh_layout.finishRefresh(0);
                    }
                    @Override
                    public void onError(int errCode, String errMsg, List<TUIMessageBean> data) {
                        super.onError(errCode, errMsg, data);
                        refresh_layout.finishRefresh(0);
                    }
                });
            }
        });

    }

    private void prepareInput() {
        inputFragment = MessageInputFragment.getInstance(groupInfo, true);
        inputFragment.setInputListener(text -> ChatFamilyGroupMsgDialog.this.sendMessage(text));

        inputFragment.setOnCancelListener(new InputFragment.OnCancelListener() {
            @Override
            public void onCancel(boolean isSendMsg) {
                // Closing the input turns blank-area handling off again; onBoardStatusChanged
                // turns it on whenever the board status is not NONE.
                inputFragment.setBlankEnable(false);
            }
        });

        inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {
            @Override
            public void onBoardHeightChange(int height) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
                // A height above 10 counts as an open board. The top container then grows from 387
                // dp to 387 + 160 = 547 dp, converted to pixels for the current display.
                if (height > 10) {
                    layoutParams.height = DisplayUtils.dip2px(getActivity(), 387) + DisplayUtils.dip2px(getActivity(), HEIGHT_TOP_MOVE);
                } else {
                    layoutParams.height = DisplayUtils.dip2px(getActivity(), 387);
                }
                topContainer.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams paramHolder = (LinearLayout.LayoutParams) vInputHolder.getLayoutParams();
                // The spacer takes the board height plus the input fragment's extra height, e.g.
                // 600 + 120 = 720. The list is then scrolled to its end so the newest message
                // stays visible.
                paramHolder.height = height + inputFragment.getExtraHeight();
                ULog.d(TAG, " vInputHolder:height=" + paramHolder.height);
                vInputHolder.setLayoutParams(paramHolder);
                mAdapter.scrollToEnd();
            }

            @Override
            public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {
                if (status != KeyBoardPhizFragment.BoardStatus.NONE) {
                    inputFragment.setBlankEnable(true);
                }
            }
        });

        inputFragment.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 reacts only to a single inserted character, so pasted text containing
                // @ does not open the picker. The edit text must also have focus.
                if (count == 1) {
                    if (!TextUtils.isEmpty(s) && inputFragment.onGetEditText().hasFocus()) {
                        char inputContent = s.charAt(start);
                        // Both the ASCII @ and the full-width ＠ start the member picker, with
                        // request code 100.
                        if ("@".equals(String.valueOf(inputContent)) || "＠".equals(String.valueOf(inputContent))) {
                            // 跳转到@界面
                            AtUserSelectActivity.launch(getActivity(), groupInfo, 100);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputFragment.setFuncInterface(new MoreFuncFragment.MoreFuncInterface() {
            @Override
            public void sendPic(TUIMessageBean msg) {
                // Picture messages from the more-functions panel go straight to the presenter,
                // skipping the empty-text check in sendMessage.
                sendTxMessage(msg);
            }
        });

        // Hands the child fragment manager and the container id to the input fragment, which makes
        // it a child of this fragment.
        inputFragment.prepare(getChildFragmentManager(), R.id.start_view_group_chat_activity);
    }

    private void sendMessage(String info) {

        // Empty or whitespace-only text shows a toast and sends nothing. Other text is trimmed, so
        // "  hi " is sent as "hi".
        if (TextUtils.isEmpty(info) || TextUtils.isEmpty(info.trim())) {
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);

            return;
        }
        TextMessageBean textMessageBean = null;
        // When the input holds mentions, the map's values become the @ list of the message. With
        // no values it falls back to a plain text message.
        if (!inputFragment.getMentionList().isEmpty()) {
            List<String> reminds = new ArrayList<>(inputFragment.getMentionList().values());
            if (reminds.isEmpty()) {
                if (!TextUtils.isEmpty(info)) {
                    textMessageBean = ChatMessageBuilder.buildTextMessage(info.trim());
                }
            } else {
                textMessageBean = ChatMessageBuilder.buildTextAtMessage(reminds, info.trim());
            }
        } else {
            if (!TextUtils.isEmpty(info)) {
                textMessageBean = ChatMessageBuilder.buildTextMessage(info.trim());
            }
        }
        if (null != textMessageBean) {
            sendTxMessage(textMessageBean);
        }
    }

    /**
     * Shared send path for text and picture messages; delivery and error handling are left to the
     * presenter.
     */
    public void sendTxMessage(TUIMessageBean txMessage05) {
        mChatpresenter.sendMessage(txMessage05);
    }


    //收到红包派发通知时响应
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processRedBagEvent(RedBagEvent redBagEvent) {
        // EventBus calls this on the main thread, and only while the view exists, since
        // registration lasts from onViewCreated to onDestroyView.
        mChatpresenter.processRedBagEvent(redBagEvent);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the caller treats the back press as handled once the fragment is popped.
        KShareUtil.pop(this, getFragmentManager());
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters first so no more red-bag events reach the presenter. It then hides the
        // keyboard, sends the update broadcast and marks the group's messages read.
        EventBus.getDefault().unregister(this);
        KShareUtil.hideSoftInputFromActivity(getActivity());
        if(getActivity() != null){
            getActivity().sendBroadcast(new Intent("update_notifymessage_broadcast"));
        }
        mChatpresenter.markMessageAsRead(groupInfo);
        if (mHandler != null) {
            // Drops pending callbacks and the handler itself so nothing posted to it runs after
            // the view is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the sliding that onAttachFragment turned off.
        ILiveRoomActivity act = LiveRoomShareObject.getRoomRef();
        if(act != null && act instanceof LiveRoomListActivity) {
            ((LiveRoomListActivity) act).recycler_view.setCanSlide(true);
        }
    }

    /**
     * 禁言，不包括群主管理员
     */
    @Override
    public void onAllMuted(boolean isAllMuted) {
        // Group managers are not muted here; for other members the input fragment is given the
        // all-muted state. The inputFragment check covers presenter callbacks that arrive before
        // prepareInput has run.
        if (null != inputFragment && !groupInfo.isCanManagerGroup()) {
            inputFragment.isAllMuted(isAllMuted);
        }
    }


    /**
     * 修改群聊名称
     */
    @Override
    public void onGroupNameChange(String groupNameChange) {
        // Skips the update when the title view is not bound.
        if (null != headTitle) {
            headTitle.setText(groupNameChange);
        }
    }

    @Override
    public void bindViewData(com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo groupInfo) {
        // The parameter is the tuigroup GroupInfo, not the tuichat type of the field. Its mute
        // state and name are passed through the two callbacks above.
        onAllMuted(groupInfo.isAllMuted());
        onGroupNameChange(groupInfo.getGroupName());
    }

    /**
     * 家族直播间状态更新通知
     */
    @Override
    public void familyRoomLivingNotify(TxAcFamilyLiveStateMsg liveStateMsg) {

        // Posts the view update to the UI thread. The null check skips it once the view is no
        // longer bound.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (familyRoomLivingfl != null) {
                    familyRoomLivingfl.show(getActivity(), liveStateMsg);
                }
            }
        });

    }
}
