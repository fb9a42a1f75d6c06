/*
 * Hosts a family group chat screen: it shows the group's message history in a list, sends text,
 * at-mention, picture, voice, share and red-packet messages through an AcGroupChatPresenter, and
 * reacts to EventBus events from other screens. onCreate wires the pieces in a fixed order: the
 * intent's group info is read first, the title and views use it, and then the presenter is built
 * around the adapter. Input comes from a MessageInputFragment whose callbacks either build a
 * message and hand it to sendTxMessage, or drive the voice-recording overlay. The presenter calls
 * back through the FamilyGroupChatUI methods to update the title, the mute state and the
 * live-state banner.
 */
package cn.symetix.gallavia.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.txim.View.FamilyGroupChatUI;
import cn.symetix.gallavia.dynamic.txim.present.AcGroupChatPresenter;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.MessageInputFragment;
import cn.symetix.gallavia.input.phiz.MoreFuncFragment;
import cn.symetix.gallavia.message.model.TxAcRedEnvelopeMsg;
import cn.symetix.gallavia.message.model.TxAcZuoPinShareMsg;
import cn.symetix.gallavia.room.agora.event.MessageEvent;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.event.AckMessageEvent;
import cn.symetix.gallavia.room.event.RedBagEvent;
import cn.symetix.gallavia.room.event.SendMessageEvent;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.GroupChatSetActivity;
import cn.symetix.gallavia.widget.FamilyRoomLiveStateView;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TxAcFamilyLiveStateMsg;
import com.tencent.qcloud.tuikit.tuichat.classicui.component.AudioPlayer;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.dortevel.fastapi.API;

public class FamilyGroupChatActivity extends BaseFragmentActivity implements View.OnClickListener, FamilyGroupChatUI {

    /**
     * Created during activity construction on the main thread, so runnables posted here run on the
     * UI thread; used by the input callbacks for the at-user screen and the recording overlay.
     */
    private Handler handler = new Handler();
    RecyclerView chat_msg_rcy;
    SmartRefreshLayout refresh_layout;

    /**
     * Checked by sendMessage, which refuses a new text send while this is true.
     */
    private boolean flag_send_message = false; //false 表示没有在发送消息  true 表示在发送消息

    protected GroupInfo groupInfo;
    protected MessageInputFragment inputFragment;
    protected ChatMessageRecAdapter mAdapter;

    FamilyRoomLiveStateView familyRoomLivingfl;
    TextView headTitle;
    ImageView to_seting_iv;
    /**
     * A separate main-thread handler, used only to delay the acknowledgement events posted after
     * an event-driven send succeeds.
     */
    private Handler mHandler = new Handler();
    /**
     * The chat info is stored under "group_chat_info", the same key getIntentData reads; with a
     * null argument no extra is added.
     */
    public static void launch(Context context, ChatInfo groupChatInfo) {
        Intent intent = new Intent(context, FamilyGroupChatActivity.class);
        if (groupChatInfo != null) {
            intent.putExtra("group_chat_info", groupChatInfo);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding and before any view field is touched.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // getIntentData must run first because initTitle, initView, initData and prepareInput all
        // read groupInfo; initView also has to come before initData, since the presenter is given
        // the adapter that initView creates.
        getIntentData();
        initTitle();
        initView();
        initData();
        prepareInput();
    }
    /**
     * Leaves groupInfo null when the intent has no extras, and initTitle then dereferences it, so
     * callers must start the activity through launch with a non-null group.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            groupInfo = (GroupInfo) getIntent().getExtras().get("group_chat_info");
        }
    }

    private void initTitle() {
        if (!TextUtils.isEmpty(groupInfo.getGroupName())){
            headTitle.setText(groupInfo.getGroupName());
        }
        // Takes the "more" icon from the current theme attribute and falls back to btn_more when
        // the theme does not define it.
        int resourceId = AttrsUtils.getValueOfResourceIdAttr(this,R.attr.icon_more,R.drawable.btn_more);
        to_seting_iv.setImageResource(resourceId);
    }

    protected void initView() {
        mSendLoading.setVisibility(View.GONE);

        mAdapter = new ChatMessageRecAdapter(this, groupInfo,chat_msg_rcy);
        chat_msg_rcy.setLayoutManager(new LinearLayoutManager(FamilyGroupChatActivity.this));
        chat_msg_rcy.setAdapter(mAdapter);
        // Load-more is turned off because older history is fetched by the pull-down refresh
        // instead.
        refresh_layout.setEnableLoadMore(false);

        familyRoomLivingfl.init(this);
    }

    protected void initData() {
        // The presenter and the adapter refer to each other: the presenter fills the adapter with
        // messages, and the adapter reports message operations back to the presenter as its
        // listener.
        mChatpresenter = new AcGroupChatPresenter(FamilyGroupChatActivity.this, groupInfo);
        mChatpresenter.setFamilyGroupChatUI(this);
        mChatpresenter.setChatMessageRecAdapter(mAdapter);
        mChatpresenter.setMessageListAdapter(mAdapter);
        mAdapter.setMsgOperationListener(mChatpresenter);

        loadDate();

    }

    private void loadDate(){
        // A null last message asks for the most recent page of the conversation.
        mChatpresenter.loadMessage(0, null);
        // 下拉刷新时从当前最早的消息继续加载
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Both callbacks end the refresh with zero delay, so the spinner stops whether the
                // page loads or fails.
                mChatpresenter.loadMessage(0, mAdapter.getTxLastMsg(),new IUIKitCallback<List<TUIMessageBean>>() {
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


    protected void prepareInput() {
        inputFragment = MessageInputFragment.getInstance(groupInfo,true);
        // Text typed in the input box arrives here as a plain string and goes through the empty
        // and mention checks in sendMessage.
        inputFragment.setInputListener((message) -> sendMessage(message));
        inputFragment.setOnCancelListener(new InputFragment.OnCancelListener() {
            @Override
            public void onCancel(boolean isAllMuted) {
                // Closing the input turns off the blank area; onBoardStatusChanged turns it back
                // on whenever a keyboard or panel is shown.
                inputFragment.setBlankEnable(false);
            }
        });
        inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {
            @Override
            public void onBoardHeightChange(int height) {
                View holder = findViewById(R.id.v_input_holder);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getLayoutParams();
                // The placeholder under the list follows the board height plus the fragment's
                // extra height, for example 300 + 50 gives 350, and the list is then scrolled to
                // its end so the newest message stays visible above the board.
                params.height = height + inputFragment.getExtraHeight();
                holder.setLayoutParams(params);
                ULog.out("onBoardHeightChange:" + height + ",getExtraHeight=" + inputFragment.getExtraHeight());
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Only a single inserted character can start a mention; pasting "@bob" reports a
                // count of 4 and is ignored, while typing "hi @" reports count 1 with start 3, so
                // charAt(3) is the '@' that was just typed.
                if (count != 1) {
                    return;
                }

                    if (!TextUtils.isEmpty(sequence) && inputFragment.onGetEditText().hasFocus()) {
                        char c = sequence.charAt(start);
                        String str = String.valueOf(c);
                        boolean hasAt = ("@".equals(str)) || ("＠".equals(str));// 半角@或全角@
                        if (hasAt) {
                            KShareUtil.hideSoftInputFromActivity(FamilyGroupChatActivity.this);
                            // The keyboard is hidden first and the at-user screen is opened on a
                            // later pass of the handler; request code 100 is the one
                            // onActivityResult matches for the selection result.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AtUserSelectActivity.launch(FamilyGroupChatActivity.this, groupInfo, 100);
                                }
                            });
                        }
                    }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inputFragment.setFuncInterface(new MoreFuncFragment.MoreFuncInterface() {
            @Override
            public void sendPic(TUIMessageBean message) {
                // Pictures picked from the more-functions panel are already built messages, so
                // they bypass the text checks in sendMessage.
                sendTxMessage(message);
            }
        });

        inputFragment.setChatInputHandler(new InputView.ChatInputHandler() {

            @Override
            public void onUserTyping(boolean typing, long minLength) {
            }

            @Override
            public void onInputAreaClick() {

            }

            private void cancelRecording() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the cancel icon and text while the recording overlay stays
                        // visible.
                        mRecordingIcon.setImageResource(R.drawable.ic_volume_dialog_cancel);
                        mRecordingTips.setText(TUIChatService.getAppContext().getString(R.string.up_cancle_send));

                    }
                });
            }

            private void stopAbnormally(final int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecordingIcon.setImageResource(R.drawable.icon_exclamation_point);
                        mRecordingTips.setTextColor(Color.WHITE);

                        ViewGroup.LayoutParams params = mRecordingIcon.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mRecordingIcon.setLayoutParams(params);

                        // Status 4 selects the too-short message; any other status reaching here,
                        // which onRecordStatusChanged limits to 5, selects the generic
                        // recording-failed message.
                        if (status == 4) {
                            mRecordingTips.setText(TUIChatService.getAppContext().getString(R.string.say_time_short));
                        } else {
                            mRecordingTips.setText(TUIChatService.getAppContext().getString(R.string.record_fail));
                        }
                    }
                });

                // The error state stays on screen for 1000 ms before the overlay is hidden, twice
                // as long as the 500 ms used after a normal stop.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecordingGroup.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            private void stopRecording() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecordingGroup.setVisibility(View.GONE);
                    }
                }, 500);
            }

            private void startRecording() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any voice message that is playing is stopped before the recording
                        // overlay appears.
                        AudioPlayer.getInstance().stopPlay();

                        mRecordingGroup.setVisibility(View.VISIBLE);
                        mRecordingIcon.setVisibility(View.VISIBLE);
                        mRecordingIcon.setImageResource(R.drawable.ac_recording_volume);
                        mRecordingTips.setTextColor(Color.WHITE);
                        mRecordingTips.setText(TUIChatService.getAppContext().getString(R.string.down_cancle_send));

                        ViewGroup.LayoutParams params = mRecordingIcon.getLayoutParams();
                        // The icon's height is fixed at 100 dp while recording and set back to
                        // wrap-content by stopAbnormally.
                        params.height = UIUtil.getInstance().dp2px(100.0F);
                        mRecordingIcon.setLayoutParams(params);
                    }
                });

            }

            @Override
            public void setRecordTime(int total, long current) {
                // The countdown text is shown only when the remainder is between 0 and 10
                // inclusive; for example total 60 and current 52 give 8, while current 40 gives 20
                // and leaves the tips unchanged.
                final long time_last = total - current;
                if (time_last <= 10 && time_last >= 0) {
                    mRecordingTips.setText(String.format("将在%d后结束录制", time_last));
                }
            }

            @Override
            public void onRecordStatusChanged(int status) {
                // Status values outside 1 to 5 are ignored by the default branch.
                switch (status) {
                    case 1: {
                        startRecording();
                        break;
                    }
                    case 2: {
                        stopRecording();
                        break;
                    }
                    case 3: {
                        cancelRecording();
                        break;
                    }
                    case 4://时间太短
                    case 5: {
                        stopAbnormally(status);
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }

            @Override
            public void onUpFenBei(double db) {
                try {
                    // Maps the volume reading to drawable levels 0 to 7 in bands ten units wide:
                    // 35 or below gives 0, 50 gives 2, 90 gives 6, and anything above 95 gives 7.
                    // Any exception while setting the level is ignored.
                    if (db <= 35) {
                        mRecordingIcon.getDrawable().setLevel(0);
                    }
                    else if (db > 35 && db <= 45) {
                        mRecordingIcon.getDrawable().setLevel(1);
                    }
                    else if (db > 45 && db <= 55) {
                        mRecordingIcon.getDrawable().setLevel(2);
                    }
                    else if (db > 55 && db <= 65) {
                        mRecordingIcon.getDrawable().setLevel(3);
                    }
                    else if (db > 65 && db <= 75) {
                        mRecordingIcon.getDrawable().setLevel(4);
                    }
                    else if (db > 75 && db <= 85) {
                        mRecordingIcon.getDrawable().setLevel(5);
                    }
                    else if (db > 85 && db <= 95) {
                        mRecordingIcon.getDrawable().setLevel(6);
                    }
                    else if (db > 95) {
                        mRecordingIcon.getDrawable().setLevel(7);
                    }
                } catch (Exception e) {}
            }
        });

        inputFragment.setMessageHandler(new InputView.MessageHandler() {
            @Override
            public void sendMessage(TUIMessageBean messageBean) {
                // Messages built inside the input view, such as recorded voice, go straight to the
                // presenter.
                sendTxMessage(messageBean);
            }

            @Override
            public void scrollToEnd() {
            }
        });
        // Attaching the fragment is the last step, after every listener has been set.
        inputFragment.prepare(getSupportFragmentManager(), R.id.input_fragment);
    }

    private void sendMessage(String str) {
        // Text that is empty or only whitespace is rejected with a toast; text that passes is
        // always trimmed before it is sent.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
            return;
        }

        if (flag_send_message){
            Toaster.showShortAtCenter(this,getString(R.string.message_sending));
            return;
        }

        // When the input holds mentions, the mapped user IDs become the at-list of an at-message
        // and the method returns without reaching the plain-text path below.
        if (!inputFragment.getMentionList().isEmpty()) {
            List<String> atUserIDList = new ArrayList<>(inputFragment.getMentionList().values());
            TextMessageBean sendMessageBean = null;
            if (atUserIDList.isEmpty()) {
                if (!TextUtils.isEmpty(str)) {
                    sendMessageBean = ChatMessageBuilder.buildTextMessage(str.trim());
                }
            } else {
                sendMessageBean = ChatMessageBuilder.buildTextAtMessage(atUserIDList, str.trim());
            }
            if (sendMessageBean != null) {
                sendTxMessage(sendMessageBean);
            }
            return;
        }

        if (!TextUtils.isEmpty(str)) {
            TextMessageBean sendMessageBean = ChatMessageBuilder.buildTextMessage(str.trim());
            sendTxMessage(sendMessageBean);
        }
    }

    /**
     * Single send path for every built message; the presenter does the actual sending and list
     * updates.
     */
    public  void sendTxMessage(TUIMessageBean message) {
        mChatpresenter.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_seting_iv:
                // Opens the group settings screen with the group's ID, name and owner.
                GroupChatSetActivity.lancher(this, groupInfo.getId(), groupInfo.getGroupName(),groupInfo.getOwner());
                break;
            case R.id.back_iv:
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward results go to the presenter; results with code 100 come from the at-user screen
        // and need both the ID list and the name-card list before the input fragment inserts the
        // mentions.
        if (requestCode == AcGroupChatPresenter.FORWORD_REQUEST_CODE) {
            mChatpresenter.handleForWordLogic(data);
        } else if (requestCode == 100 && data != null && data.hasExtra("user_id_select") && data.hasExtra("user_namecard_select")) {
            ArrayList<String> selectIDList = data.getStringArrayListExtra("user_id_select");
            ArrayList<String> selectNameList = data.getStringArrayListExtra("user_namecard_select");
            inputFragment.handleAtUserLogic(selectIDList, selectNameList);
        }
    }

    /**
     * Runs on the posting thread, since no thread mode is given. A JSON error in either block is
     * printed and building continues, so the message is still sent with whatever fields were put.
     */
    @Subscribe
    public void onShareMessageEvent(WeiBo weiBo){
        JSONObject linkObj = new JSONObject();
        try {
            linkObj.put("shareType", "shareTopic");
            linkObj.put("tid",weiBo.tid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject bizObj = new JSONObject();
        try {
            // Invitation posts get the invite preview text; every other type uses the share-song
            // text.
            if (weiBo.getFanChangType() == WeiBo.FanchangType.INVITE) {
                bizObj.put("preview", getResources().getString(R.string.he_change_invite));
            } else {
                bizObj.put("preview", getResources().getString(R.string.share_song));
            }

            bizObj.put("title", weiBo.song_name);
            bizObj.put("image", weiBo.cover_img);
            bizObj.put("content", weiBo.nickname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = TxAcZuoPinShareMsg.createZuoPinCustomMsg(bizObj, linkObj, getResources().getString(R.string.share_song));
        sendTxMessage(ChatMessageBuilder.buildCustomMessage(data, getString(R.string.share_song), null));
    }

    @Subscribe
    public void receiveRedBagData(RedBag bag) {
        // The red-packet details are fetched by ID, and a packet with no detail or no task is not
        // sent; the custom message is sent only when createRedEnvelopeMsg returns non-empty data.
        API.get(this, LiveApi.class).detailRedBag(bag.getId()).success(redBag -> {
            if (redBag == null || redBag.getTask() == null) {
                return;
            }
            if (redBag != null) {
                String data = TxAcRedEnvelopeMsg.createRedEnvelopeMsg(redBag);
                if(!TextUtils.isEmpty(data)) {
                    sendTxMessage(ChatMessageBuilder.buildCustomMessage(data, getString(R.string.red_bag), null));
                }
            } else {
                Toaster.showShortToast("红包数据错误");
            }

        });
    }


    /**
     * Sends text requested by other components and reports the outcome back as an AckMessageEvent
     * carrying the original text, so the sender can match the reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessageEvent(SendMessageEvent event){
        //处理消息发送逻辑
        mChatpresenter.sendMessage(ChatMessageBuilder.buildTextMessage(event.getMessage()), new IUIKitCallback<TUIMessageBean>() {
            @Override
            public void onSuccess(TUIMessageBean data) {
                super.onSuccess(data);
                // A successful send is acknowledged with sendErr 0 after a 500 ms delay on
                // mHandler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AckMessageEvent messageEvent = new AckMessageEvent();
                        messageEvent.setMessage(event.getMessage());
                        messageEvent.setSendErr(0);
                        EventBus.getDefault().post(messageEvent);
                    }
                },500);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                super.onError(module, errCode, errMsg);
                //发送失败
                AckMessageEvent messageEvent = new AckMessageEvent();
                messageEvent.setMessage(event.getMessage());
                // A failed send is acknowledged at once with sendErr 1.
                messageEvent.setSendErr(1);
                EventBus.getDefault().post(messageEvent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processRedBagEvent(RedBagEvent event){
        // Red-packet events are passed straight to the presenter on the main thread.
        this.mChatpresenter.processRedBagEvent(event);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops voice playback whenever the screen is no longer visible.
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregisters from EventBus to balance the register call in onCreate, then marks the
        // group's messages as read.
        EventBus.getDefault().unregister(this);
        mChatpresenter.markMessageAsRead(groupInfo);
    }

    public int getLayoutId(){
        return R.layout.activity_group_chat;
    }

    private AcGroupChatPresenter mChatpresenter;

    /**
     * Recording overlay views driven by the chat input handler callbacks.
     */
    ProgressBar mSendLoading;
    View mRecordingGroup;
    ImageView mRecordingIcon;
    TextView mRecordingTips;

    @Override
    public void onAllMuted(boolean isAllMuted) {
        //全员禁言的时候，只有带有管理权限的人才可以在群聊天界面上发言
        if(inputFragment != null && !groupInfo.isCanManagerGroup()){
            inputFragment.isAllMuted(isAllMuted);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceiveEvent(MessageEvent messageEvent){
        // Only type 4 is handled: it opens the zone screen for the event's uid using a bare
        // Account with only uid set.
        if(messageEvent.type == 4) {
            Account user = new Account();
            user.uid = messageEvent.uid;
            ZoneActivity.launch(this, user);
        }
    }

    @Override
    public void onGroupNameChange(String groupName) {
        if(headTitle != null){
            headTitle.setText(groupName);
        }
    }

    @Override
    public void bindViewData(com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo groupInfo) {

        onAllMuted(groupInfo.isAllMuted());
        onGroupNameChange(groupInfo.getGroupName());


    }

    @Override
    public void familyRoomLivingNotify(TxAcFamilyLiveStateMsg stateMsg) {
        // The banner update is posted to the UI thread whatever thread calls this, and is skipped
        // when the live-state view is null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(familyRoomLivingfl != null) {
                    familyRoomLivingfl.show(FamilyGroupChatActivity.this, stateMsg);
                }
            }
        });
    }
}
