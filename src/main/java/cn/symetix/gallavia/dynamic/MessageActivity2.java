/*
 * Runs a one-to-one chat screen. It turns the "c2c_chat_info" extra into a peer account uid, then
 * builds a presenter and a RecyclerView adapter that load history, with pull-down paging for older
 * messages. It wires an input fragment whose text, picture and voice callbacks each pass a
 * server-side send check before the presenter sends. onCreate runs the init steps in a fixed
 * order: initView creates the presenter and adapter the later steps use, and the input bar is
 * attached only if initData and initNobleServiceView both left needInput true. Two fields are
 * shared across async callbacks: flag_send_message blocks overlapping text sends, and isFollow,
 * set by the relationship lookup, gates the notification dialog after a send. EventBus
 * subscriptions and a finish broadcast receiver live from onCreate to onDestroy.
 */
package cn.symetix.gallavia.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dynamic.txim.present.AcPrivateChatPresenter;
import cn.symetix.gallavia.event.FollowEvent;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.MessageInputFragment;
import cn.symetix.gallavia.input.phiz.MoreFuncFragment;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.message.model.TxAcTextMessage;
import cn.symetix.gallavia.message.model.TxAcZuoPinShareMsg;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.room.agora.event.MessageEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.PrivateChatSetActivity;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.NotificationSp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;
import cn.symetix.gallavia.widget.NotificationDialog;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.alibaba.fastjson.JSONObject;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.AcPrivateMsgCheckObj;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.NobleService;
import com.garretra.kshare.requestobjs.PrivacyObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TxAcTipBeanMsg;
import com.tencent.qcloud.tuikit.tuichat.classicui.component.AudioPlayer;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.net.URLDecoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天页，腾讯IM 组件修改UI， KShare 是UI 采用腾讯demo结构，修改UI 组件
 * chat_msg_rcy 消息列表
 * inputFragment 输入栏
 * mChatpresenter 消息操作控制器
 * mAdapter 消息列表管理器
 */
public class MessageActivity2 extends BaseFragmentActivity implements View.OnClickListener{

    private static final String TAG = "MessageActivity2";

    SmartRefreshLayout refresh_layout;

    RecyclerView chat_msg_rcy;   //消息列表

    protected MessageInputFragment inputFragment; //输入框

    protected ChatMessageRecAdapter mAdapter;
    //聊天UI组件操作代理类
    private AcPrivateChatPresenter mChatpresenter =null;

    /**
     * Peer conversation read from the "c2c_chat_info" extra; its id is the IM-side id, not the
     * account uid.
     */
    protected ChatInfo chatInfo;
    /**
     * Account uid mapped from chatInfo's IM id; it stays null when the extra is missing or its id
     * is empty, and every server check, follow lookup and service test below uses it.
     */
    protected String acUid;
    /**
     * Filled asynchronously by the relationship request or the follow click, so it stays false
     * until that request finishes; showTalkNotifyDialogIfNeed reads it after each successful text
     * send.
     */
    protected boolean isFollow;
    /**
     * Starts true and may be cleared by initData (system user that can't be replied to) or
     * initNobleServiceView (service peer, no peerage); onCreate reads it once after both, so
     * clearing it later has no effect.
     */
    protected boolean needInput = true;
    /**
     * Set when a text send starts and cleared on success, on either send error, on a failed check
     * or on an empty JSON body; while set, further text sends only show a toast. Picture and voice
     * sends through sendTxMessage ignore it.
     */
    private boolean flag_send_message = false;

    ImageView to_seting_iv;
    TextView headTitle;
    //录音遮罩
    View mRecordingGroup;
    ProgressBar mSendLoading;
    ImageView mRecordingIcon;
    //录制提示文字
    TextView mRecordingTips;
    /**
     * Created with the activity, so runnables posted from the recording callbacks run on the main
     * thread and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Request taken from the "KEY_PRIVATE_MSG" extra; when present, onCreate sends one custom
     * message built from it and reports the result on EventBus.
     */
    public SimpleUserListActivity.PrivateMsgReq private_msg_req;

    /**
     * Maps the account uid to its IM id and uses the account's full name as the chat title.
     */
    public static void launch(Context context, Account account) {
        ChatInfo mChatInfo = new ChatInfo();
        mChatInfo.setId(TxImManager.getTxUid(account.uid));
        mChatInfo.setChatName(account.getFullName());
        launch(context,mChatInfo);
    }

    public static void launch(Context context,String uid,String nickname){
        ChatInfo mChatInfo = new ChatInfo();
        mChatInfo.setId(TxImManager.getTxUid(uid));
        mChatInfo.setChatName(nickname);
        launch(context,mChatInfo);
    }

    /**
     * An empty uid does nothing; otherwise the account is refreshed from the server and the chat
     * opens from the request listener once it finishes, so the title can use the loaded full name.
     */
    public static void launch(Context context,String acUid){
        if (TextUtils.isEmpty(acUid)) {
            return;
        }
        Account account = new Account();
        account.uid = acUid;
        account.setListener(new SimpleRequestListener(){

            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                MessageActivity2.launch(context,account);
            }
        });
        account.refresh();
    }

    /**
     * Same flow as the uid variant, using the talk's id as the account uid; a null talk does
     * nothing.
     */
    public static void launch(Context context,Talk talk){
        if (talk == null) {
            return;
        }
        Account account = new Account();
        account.uid = talk.getId();
        account.setListener(new SimpleRequestListener(){

            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                MessageActivity2.launch(context,account);
            }
        });
        account.refresh();
    }

    /**
     * Every other launch variant ends here; a null ChatInfo starts the activity without the extra.
     */
    public static void launch(Context context, ChatInfo mChatInfo) {
        Intent intent = new Intent(context, MessageActivity2.class);
        if (mChatInfo != null) {
            intent.putExtra("c2c_chat_info", mChatInfo);
        }
        context.startActivity(intent);
    }

    /**
     * Also attaches the private-message request, which onCreate sends as soon as the presenter
     * exists.
     */
    public static void launchAndSend(Context context, Account account,SimpleUserListActivity.PrivateMsgReq request) {
        ChatInfo mChatInfo = new ChatInfo();
        mChatInfo.setId(TxImManager.getTxUid(account.uid));
        mChatInfo.setChatName(account.getFullName());
        Intent intent = new Intent(context, MessageActivity2.class);
        intent.putExtra("c2c_chat_info", mChatInfo);
        intent.putExtra("KEY_PRIVATE_MSG",request);
        context.startActivity(intent);
    }

    /**
     * Subclasses may override this to supply another layout; it must still contain the views used
     * below.
     */
    protected int getLayoutId() {
        return R.layout.frag_sms2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        // Registration pairs with the unregister in onDestroy; the @Subscribe methods at the end
        // only receive events in between.
        EventBus.getDefault().register(this);
        if(getIntent().getExtras() != null){
            chatInfo = (ChatInfo) getIntent().getExtras().get("c2c_chat_info");
            if(chatInfo!=null&&!TextUtils.isEmpty(chatInfo.getId())){
                // Converts the IM id back to the account uid used by the server-side requests.
                acUid = TxImManager.getAcUid(chatInfo.getId());
            }
        }
        initTitle();
        initView();
        initData();
        initNobleServiceView();
        // Both init steps above may clear needInput, so the input bar is decided only after they
        // ran.
        if (needInput) {
            prepareInput();
        }
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("jump_main_page_jingxuan");
        intentFilter.addAction("BROADCAST_REGION_SELECT_RESULT");
        // Either broadcast finishes this screen; the receiver is unregistered in onDestroy.
        registerReceiver(receiverToFinish, intentFilter);
        try {
            private_msg_req = (SimpleUserListActivity.PrivateMsgReq) getIntent().getSerializableExtra("KEY_PRIVATE_MSG");

        } catch (Exception e) {
            private_msg_req = null;
        }
        private_msg_req = (SimpleUserListActivity.PrivateMsgReq) getIntent().getSerializableExtra("KEY_PRIVATE_MSG");
        // The request's msg is URL-decoded, Base64-decoded and parsed as JSON, then re-serialized
        // into the "text" field of an envelope carrying sender, receiver, timestamp and a fixed
        // businessID, and sent as one custom message.
        if (private_msg_req != null) {
            try {
                JSONObject msg = new JSONObject();
                String base64Msg = private_msg_req.msg;
                String enMsg = URLDecoder.decode(base64Msg);
                com.alibaba.fastjson.JSONObject detailMsg = com.alibaba.fastjson.JSON.parseObject(new String(Base64.decode(enMsg, Base64.DEFAULT)));
                msg.put("text", detailMsg.toJSONString());
                JSONObject from = new JSONObject();
                from.put("uid", Session.getCurrentAccount().uid);
                from.put("name", Session.getCurrentAccount().nickname);

                msg.put("from", from);
                // Seconds since the epoch as a string: 12345678 ms becomes "12345".
                msg.put("ts", "" + (System.currentTimeMillis() / 1000));
                JSONObject to = new JSONObject();
                to.put("uid", acUid);
                msg.put("to", to);
                msg.put("businessID", "ac_old_version_message");
                msg.put("src", "HALL");
                msg.put("type", "talkto");

                TUIMessageBean bean = ChatMessageBuilder.buildCustomMessage(msg.toJSONString(), "", null);
                mChatpresenter.sendMessage(bean);
                // Success is posted as soon as sendMessage returns, not when the IM send
                // completes; the reply carries code 0, the request id and the peer uid.
                UIEvent event = new UIEvent(UIEvent.TYPE_GALLAVIA_REQCALLBACK);
                String r = "{\"code\":0,\"req_id\":\"" + private_msg_req.req_id + "\",\"invite_uid\":\"" + acUid + "\"}";
                event.data = r;
                EventBus.getDefault().post(event);

            } catch (Exception e) {
                UIEvent event = new UIEvent(UIEvent.TYPE_GALLAVIA_REQCALLBACK);
                String r = "{\"code\":-1,\"req_id\":\"" + private_msg_req.req_id + "\"}";
                event.data = r;
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a follow made on another screen is reflected when the user
        // comes back.
        showFollowTipIfNeed();
    }

    private void initTitle(){
        // An empty chat name leaves the layout's default title text.
        if(!TextUtils.isEmpty(chatInfo.getChatName())){
            headTitle.setText(chatInfo.getChatName());
        }

        // Takes the icon from the theme attribute icon_more, falling back to btn_more when the
        // theme does not set it.
        int to_setting_res = AttrsUtils.getValueOfResourceIdAttr(MessageActivity2.this,R.attr.icon_more,R.drawable.btn_more);
        to_seting_iv.setImageResource(to_setting_res);
    }
    protected void initView() {
        // Must run before initData, because loadDate and every send path use the presenter and
        // adapter created here.
        mChatpresenter = new AcPrivateChatPresenter(this, chatInfo);

        mSendLoading.setVisibility(View.GONE);
        mAdapter = new ChatMessageRecAdapter(this, chatInfo, chat_msg_rcy);
        // Message operations from list items (long-press actions and the like) go to the
        // presenter; the presenter in turn gets the same adapter under both of its adapter roles.
        mAdapter.setMsgOperationListener(mChatpresenter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        chat_msg_rcy.setLayoutManager(layoutManager);
        chat_msg_rcy.setAdapter(mAdapter);
        mChatpresenter.setChatMessageRecAdapter(mAdapter);
        mChatpresenter.setMessageListAdapter(mAdapter);
        // Only pull-down is used, and it pages toward older messages.
        refresh_layout.setEnableLoadMore(false);

    }

    protected void initData() {
        loadDate();
        // 判断是否需要禁用输入
        if (SimpleUserList.isSystemUser(acUid) && !SimpleUserList.isReplyableSysUids(acUid)) {
            needInput = false;
        }
    }

    /**
     * Hides the words panel, the charge bar and the whole bottom bar; prepareInput shows the
     * bottom bar again when input stays enabled. For a service peer, a current account with
     * peerage 0 loses input and gets a charge bar that opens ChargeCashActivity, and startChat
     * runs for every service peer.
     */
    private void initNobleServiceView() {
        findViewById(R.id.fl_words).setVisibility(View.GONE);
        findViewById(R.id.rl_service_charge).setVisibility(View.GONE);
        findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        Account a = Session.getCurrentAccount();
        if (NobleService.isService(acUid)) {
            if (a.getExtension().peerage == 0) {
                needInput = false;
                findViewById(R.id.rl_service_charge).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_service_charge).setOnClickListener(v -> ChargeCashActivity.launch(MessageActivity2.this));
            }
            NobleService obj = new NobleService();
            obj.startChat();
        }
    }

    private static void toggleServiceState(NobleService obj, View view) {
        Button s = ((Button) view);
        if (s.getText().equals("结束")) {
            s.setText("开始");
            obj.startService();
        } else {
            s.setText("结束");
            obj.stopService();
        }
    }

    private void toggleKeyboardState(View view) {
        Button s = ((Button) view);
        if (s.getText().equals("键盘")) {
            s.setText("常用语");
            inputFragment.showKeyBoard();
            findViewById(R.id.fl_words).setVisibility(View.GONE);
        } else {
            s.setText("键盘");
            inputFragment.closeBoard();
            findViewById(R.id.fl_words).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first load passes a null anchor; each pull-down passes the adapter's last IM message as
     * the anchor to fetch older ones. Both share one callback, which ends the refresh spinner
     * immediately on success and on error.
     */
    private void loadDate() {
        IUIKitCallback callback = new IUIKitCallback<List<TUIMessageBean>>(){
            @Override
            public void onSuccess(List<TUIMessageBean> dataSource) {
                super.onSuccess(dataSource);
                // An empty page combined with isHasLoadAcOldMsg makes the presenter fetch messages
                // through its old-version path instead.
                if(dataSource.size()==0&& mChatpresenter.isHasLoadAcOldMsg())mChatpresenter.loadOldVersionMsg();
                refresh_layout.finishRefresh(0);
            }

            @Override
            public void onError(int errCode, String errMsg, List<TUIMessageBean> dataSource) {
                super.onError(errCode, errMsg, dataSource);
                refresh_layout.finishRefresh(0);
            }
        };
        mChatpresenter.loadMessage(0,null,callback);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mChatpresenter.loadMessage(0,mAdapter.getTxLastMsg(),callback);
            }
        });
        //延迟加载提示消息
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 initLoadTipMsg();
             }
         }, 300);
    }

    /**
     * Asks the server for a privacy alert about this peer; a non-empty alert is appended only to
     * the adapter as a local tip, without being stored in IM storage, so it is not there after a
     * reload.
     */
    private void initLoadTipMsg() {
        PrivacyObj obj = new PrivacyObj();
        obj.initPrivateMsg(acUid);
        obj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                super.onRequestFinished(rObj);
                String msg = obj.getAlert_msg();
                if (!TextUtils.isEmpty(msg)) {
                    //以本地消息方式

                    String json = TxAcTipBeanMsg.createTxCustomTipJson(msg);

                    TUIMessageBean tuiMessageBean = ChatMessageBuilder.buildCustomMessage(json,msg, null);
                    mAdapter.getDataSource().add(tuiMessageBean);
                    // The tip was added last, so its index is size minus one: after the add, 10
                    // items give index 9.
                    mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                    mAdapter.scrollToEnd();
                }
            }
        });
    }

    private JumpToMainBroadCastReceiver receiverToFinish = new JumpToMainBroadCastReceiver();
    class JumpToMainBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MessageActivity2.this.finish();
        }

    }
    protected void prepareInput() {
        // Text goes to sendMessage, while picture beans and beans from the input view go to
        // sendTxMessage; the board callbacks size a placeholder so the list stays above the
        // keyboard or panel.
        inputFragment = MessageInputFragment.getInstance(chatInfo,false);
        inputFragment.setInputListener(msg -> {
              sendMessage(msg);
        });
        inputFragment.setOnCancelListener(new InputFragment.OnCancelListener() {
            @Override
            public void onCancel(boolean hasText) {
                // Cancelling turns off the blank area that onBoardStatusChanged enables while a
                // board is open.
                inputFragment.setBlankEnable(false);
            }
        });
        inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {
            @Override
            public void onBoardHeightChange(int height) {
                View occupation = MessageActivity2.this.findViewById(R.id.v_input_holder);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) occupation.getLayoutParams();
                // Placeholder height is the board height plus the fragment's extra height: 600 px
                // plus 120 px gives 720 px.
                params.height = height + inputFragment.getExtraHeight();
                occupation.setLayoutParams(params);
                ULog.out("onBoardHeightChange:"+height+",getExtraHeight="+inputFragment.getExtraHeight());
                mAdapter.scrollToEnd();
            }

            @Override
            public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {
                if (status != KeyBoardPhizFragment.BoardStatus.NONE) { // now has a board,then start blank
                    inputFragment.setBlankEnable(true);
                }
            }
        });
        inputFragment.setFuncInterface(new MoreFuncFragment.MoreFuncInterface() {
            @Override
            public void sendPic(TUIMessageBean bean) {
                sendTxMessage(bean);
            }
        });
        //录音相关
        inputFragment.setChatInputHandler(new InputView.ChatInputHandler() {

            @Override
            public void onUpFenBei(double volume) {
                try {
                    // Maps volume to drawable levels 0 to 7 in steps of 10 above 35: 50 gives
                    // level 2 and 100 gives level 7. Exceptions, such as a missing drawable, are
                    // ignored.
                    if (volume <= 35) {
                        mRecordingIcon.getDrawable().setLevel(0);
                    } else if (volume > 35 && volume <= 45) {
                        mRecordingIcon.getDrawable().setLevel(1);
                    } else if (volume > 45 && volume <= 55) {
                        mRecordingIcon.getDrawable().setLevel(2);
                    } else if (volume > 55 && volume <= 65) {
                        mRecordingIcon.getDrawable().setLevel(3);
                    } else if (volume > 65 && volume <= 75) {
                        mRecordingIcon.getDrawable().setLevel(4);
                    } else if (volume > 75 && volume <= 85) {
                        mRecordingIcon.getDrawable().setLevel(5);
                    } else if (volume > 85 && volume <= 95) {
                        mRecordingIcon.getDrawable().setLevel(6);
                    } else if (volume > 95) {
                        mRecordingIcon.getDrawable().setLevel(7);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void setRecordTime(int totalTime, long recordTime) {
                // The countdown text appears only in the last 10 units: a total of 60 with 52
                // recorded shows 8.
                long leftTime = totalTime - recordTime;
                if (leftTime <= 10 && leftTime >= 0) {
                    mRecordingTips.setText(String.format("将在%d后结束录制", leftTime));
                }
            }

            @Override
            public void onRecordStatusChanged(int status) {
                // 1 开始，2 结束，3 取消，4 过短，5 失败
                switch (status) {
                    case 1:
                        startRecording();
                        break;
                    case 2:
                        stopRecording();
                        break;
                    case 3:
                        cancelRecording();
                        break;
                    case 4:
                    case 5:
                        stopAbnormally(status);
                        break;
                    default:
                        break;
                }

            }

            // Stops any voice playback, then shows the overlay with the volume drawable at 100 dp
            // height, which onUpFenBei later steps through.
            private void startRecording() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AudioPlayer.getInstance().stopPlay();
                        mRecordingGroup.setVisibility(View.VISIBLE);
                        mRecordingIcon.setVisibility(View.VISIBLE);
                        mRecordingIcon.setImageResource(R.drawable.ac_recording_volume);
                        mRecordingTips.setTextColor(Color.WHITE);
                        mRecordingTips.setText(TUIChatService.getAppContext().getString(R.string.down_cancle_send));
                        ViewGroup.LayoutParams iconParams = mRecordingIcon.getLayoutParams();
                        iconParams.height = UIUtil.getInstance().dp2px(100);
                        mRecordingIcon.setLayoutParams(iconParams);
                    }
                });
            }

            // The overlay stays up 500 ms after a normal stop before it is hidden.
            private void stopRecording() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecordingGroup.setVisibility(View.GONE);
                    }
                },500);
            }

            // Status 4 shows the too-short text and any other status the failure text. The icon
            // height goes back to wrap_content, undoing the 100 dp set by startRecording, and the
            // overlay is hidden after 1000 ms.
            private void stopAbnormally(int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecordingIcon.setImageResource(R.drawable.icon_exclamation_point);
                        mRecordingTips.setTextColor(Color.WHITE);
                        ViewGroup.LayoutParams iconParams = mRecordingIcon.getLayoutParams();
                        iconParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mRecordingIcon.setLayoutParams(iconParams);
                        if (status == 4) {
                            mRecordingTips.setText(TUIChatService.getAppContext().getString(R.string.say_time_short));
                        } else {
                            mRecordingTips.setText(TUIChatService.getAppContext().getString(R.string.record_fail));
                        }
                    }
                });
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecordingGroup.setVisibility(View.GONE);
                    }
                },1000);
            }

            // Only swaps the icon and text; the overlay stays visible until a stop or abnormal
            // stop hides it.
            private void cancelRecording() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecordingIcon.setImageResource(R.drawable.ic_volume_dialog_cancel);
                        mRecordingTips.setText(TUIChatService.getAppContext().getString(R.string.up_cancle_send));
                    }
                });
            }

            @Override
            public void onUserTyping(boolean isTyping, long typingTimestamp) {

            }

            @Override
            public void onInputAreaClick() {

            }
        });
        inputFragment.setMessageHandler(new InputView.MessageHandler() {
            @Override
            public void sendMessage(TUIMessageBean messageInfo) {
                sendTxMessage(messageInfo);
            }
            @Override
            public void scrollToEnd() {

            }
        });
        // The input fragment is placed in bottom_layout, which initNobleServiceView hid.
        findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        // Attaches the fragment into bottom_layout, which the line above shows again after
        // initNobleServiceView hid it.
        inputFragment.prepare(getSupportFragmentManager(),R.id.bottom_layout);
    }

    /**
     * Every non-text send goes through the server check first. The presenter sends once the check
     * request finishes, and the check result is not read here.
     */
    public void sendTxMessage(TUIMessageBean tuiMessageBean){
        new AcPrivateMsgCheckObj(this).requestCheck(acUid, new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                super.onRequestFinished(rObj);
                mChatpresenter.sendMessage(tuiMessageBean);
            }
        });

    }

    private void sendMessage(String msg) {
        // Whitespace-only text is rejected like empty text.
        if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())) {
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
            return;
        }
        if (flag_send_message){
            Toaster.showShortAtCenter(MessageActivity2.this, getString(R.string.message_sending));
            return;
        }
        flag_send_message = true;
        // The check object arrives as rObj and is read again in showTipMessage after the send
        // succeeds.
        new AcPrivateMsgCheckObj(MessageActivity2.this).requestCheck(acUid, new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                // Builds the custom text body from the trimmed text; an empty result clears the
                // flag and sends nothing.
                String json = TxAcTextMessage.createTxCustomTextJson(msg.trim(), acUid);
                if(!TextUtils.isEmpty(json)) {
                    mChatpresenter.sendMessage(ChatMessageBuilder.buildCustomMessage(json, msg.trim(), null), new IUIKitCallback<TUIMessageBean>() {
                        @Override
                        public void onSuccess(TUIMessageBean data) {
                            super.onSuccess(data);
                            if (flag_send_message){
                                flag_send_message = false;
                            }
                            // For service peers, the sent message's display text is passed to both
                            // the feedback and the chat call of the service.
                            if (NobleService.isService(acUid)) {
                                feedback(data.onGetDisplayString());
                                sendChat(data.onGetDisplayString());
                            }
                            showTipMessage();
                            showTalkNotifyDialogIfNeed();
                        }
                        @Override
                        public void onError(int errCode, String errMsg, TUIMessageBean data) {
                            super.onError(errCode, errMsg, data);
                            Log.e("senderror","11 errCode=="+errCode+"  errMsg=="+errMsg);
                            flag_send_message = false;
                        }
                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            super.onError(module, errCode, errMsg);
                            Log.e("senderror","22 errCode=="+errCode+"  errMsg=="+errMsg);
                            flag_send_message = false;
                        }

                        // Reads the alert fields from the finished check. A "dialog" alert with
                        // code "1003" offers to follow, and confirming clicks iv_follow, which
                        // runs the handler set in showFollowTipIfNeed; other dialog codes show a
                        // plain message. A non-dialog alert with text becomes a tip in the list.
                        public void showTipMessage(){

                            AcPrivateMsgCheckObj obj = (AcPrivateMsgCheckObj) rObj;
                            String alert_msg = obj.getAlert_msg();
                            String alert_type = obj.getAlert_type();
                            String alert_code = obj.getAlert_code();
                            if ("dialog".equals(alert_type)) {
                                if ("1003".equals(alert_code)) {
                                    MMAlert.showMyAlertDialog(MessageActivity2.this, getResources().getString(R.string.title_follow_tip), alert_msg, R.string.do_follow, R.string.cancel, (which) -> {
                                        if (which == MMAlert.MMAlertOK) {
                                            findViewById(R.id.iv_follow).performClick();
                                        }
                                    }, false, false, true);
                                } else {
                                    SimpleDialogFragment.createBuilder(MessageActivity2.this, getSupportFragmentManager()).setMessage(alert_msg).setPositiveButtonText(R.string.knowed).show();
                                }
                            } else {
                                if (!TextUtils.isEmpty(alert_msg)) {
                                    String json = TxAcTipBeanMsg.createTxCustomTipJson(obj.getAlert_msg());

                                    TUIMessageBean tuiMessageBean = ChatMessageBuilder.buildCustomMessage(json,alert_msg,null);

                                    // The tip is written to local IM storage under this
                                    // conversation and the own IM id, so it survives reloads; the
                                    // list updates only when the insert succeeds, and failures are
                                    // ignored.
                                    V2TIMManager.getMessageManager().insertC2CMessageToLocalStorage(tuiMessageBean.getV2TIMMessage(), chatInfo.getId(), TxImManager.getInstance().getTxUid(), new V2TIMValueCallback<V2TIMMessage>() {
                                        @Override
                                        public void onSuccess(V2TIMMessage v2TIMMessage) {
                                            //插入消息成功
                                            mAdapter.getDataSource().add(tuiMessageBean);
                                            // The new item is at the end, so the last index is
                                            // inserted.
                                            mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                                        }

                                        @Override
                                        public void onError(int code, String desc) {

                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    flag_send_message = false;
                }
            }

            @Override
            public void onRequestFailed(RequestObj rObj) {
                super.onRequestFailed(rObj);
                Log.e("senderror","errCode=="+rObj.getErrObj().mError+"  errMsg=="+rObj.getErrObj().mErrorMsg);
                flag_send_message = false;
            }
        });
        // Runs right after the check request starts, whatever the send result; only followed peers
        // are recorded as recent contacts.
        RecentContactUserSp sp = ISp.BaseSp.getSp(MessageActivity2.this, RecentContactUserSp.class);
        if (SimpleUserList.isMyFollow(acUid)) {
            sp.recorder(acUid);
        }
    }

    /**
     * Each call uses a fresh NobleService object; no state is kept between calls.
     */
    private void feedback(String msg) {
        NobleService obj = new NobleService();
        obj.feedback(msg);
    }

    private void sendChat(String msg) {
        NobleService obj = new NobleService();
        obj.sendChat(msg);
    }

    /**
     * Hides the follow bar first and keeps it hidden for system users. Otherwise the bar is shown
     * only when the relationship says the user does not follow the peer. The follow click reuses
     * the same request object and replaces its listener, so the second response hides the bar,
     * sets isFollow and posts a FollowEvent with the peer's account uid.
     */
    private void showFollowTipIfNeed() {
        View rl_follow = findViewById(R.id.rl_follow);
        View fi = findViewById(R.id.iv_follow);
        rl_follow.setVisibility(View.GONE);
        // System user don't follow
        if (SimpleUserList.isSystemUser(acUid)) {
            return;
        }
        UserRelationship obj = new UserRelationship();
        obj.getRelationShipWithMe(acUid);
        obj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                isFollow = obj.isFollow;
                rl_follow.setVisibility(obj.isFollow ? View.GONE : View.VISIBLE);
            }
        });
        fi.setOnClickListener(v -> {
            obj.follow(acUid);
            obj.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj rObj) {
                    Toaster.showLong(MessageActivity2.this, "已关注");
                    isFollow = obj.isFollow;
                    rl_follow.setVisibility(View.GONE);
                    EventBus.getDefault().post(new FollowEvent(FollowEvent.EventStyle.Follow, TxImManager.getAcUid((chatInfo.getId()))));
                }
            });
        });
    }

    private void showTalkNotifyDialogIfNeed() {
        NotificationSp mNotificationSp = ISp.BaseSp.getSp(MessageActivity2.this,NotificationSp.class);
        // Shows nothing until the relationship lookup has set isFollow, and only when the stored
        // preference still asks for the dialog.
        if(isFollow && mNotificationSp.needShowTalkPageNotifyDialog()){
            NotificationDialog dialog = new NotificationDialog(MessageActivity2.this,NotificationDialog.TYPE.FromFriendPrivateTalk);
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // The settings icon opens the chat settings for this conversation, and the back area
        // finishes the activity.
        switch (view.getId()){
            case R.id.to_seting_iv:
                PrivateChatSetActivity.launche(MessageActivity2.this,chatInfo);
                break;
            case R.id.base_ui_titile_back_rl:
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AudioPlayer.getInstance().stopPlay();
        //最小化时暂停所有语音
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and the bus, then marks the conversation read both in IM and in
        // the local talk table, keyed by acUid.
        super.onDestroy();
        unregisterReceiver(receiverToFinish);
        EventBus.getDefault().unregister(this);
        mChatpresenter.markMessageAsRead(chatInfo);
        DBManager.getInstance(this).markTalkRead(acUid);
        private_msg_req = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the forward request code is handled, and the result intent goes to the presenter.
        if(requestCode == AcPrivateChatPresenter.FORWORD_REQUEST_CODE){
            mChatpresenter.handleForWordLogic(data);
        }
    }
    /**
     * Any WeiBo posted on the bus while this screen is registered is sent to this peer as a share
     * message through the send check. A failed JSON put is only logged, so the message may go out
     * with partial fields.
     */
    @Subscribe
    public void onShareMessageEvent(WeiBo m) {
        org.json.JSONObject jumpObj = new org.json.JSONObject();
        try {
            jumpObj.put("shareType", "shareTopic");
            jumpObj.put("tid", m.tid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        org.json.JSONObject previewObj = new org.json.JSONObject();
        try {

            // Invite-type items get the invite preview text, and all other types the song-share
            // text.
            if (m.getFanChangType() == WeiBo.FanchangType.INVITE) {
                previewObj.put("preview", getResources().getString(R.string.he_change_invite));
            } else {
                previewObj.put("preview", getResources().getString(R.string.share_song));
            }
            previewObj.put("title", m.song_name);
            previewObj.put("image", m.cover_img);
            previewObj.put("content", m.nickname);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendTxMessage(ChatMessageBuilder.buildCustomMessage(TxAcZuoPinShareMsg.createZuoPinCustomMsg(previewObj, jumpObj, getResources().getString(R.string.share_song)),getString(R.string.share_song),null));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceiveEvent(MessageEvent event) {
        // Type 4 opens the profile of the event's uid.
        if(event.type == 4){
            Account account = new Account();
            account.uid = event.uid;
            ZoneActivity.launch(this,account);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event) {
        // Type 11 with a non-local song that has a bzid opens recording for that song. Otherwise a
        // toast is shown and the song studio opens for the current account's room, with
        // askShiChang set to true just before the launch call and back to false just after it.
        if(event.type == 11){
            Song song = null;
            if(event.obj != null && event.obj instanceof Song) {
                song = (Song)event.obj;
            }
            if(song!=null&&!song.isLocal&&!TextUtils.isEmpty(song.bzid)){
                RecordFragmentActivity.launchShichang(this,song);
            }else{
                ToastUtils.show(MessageActivity2.this,MessageActivity2.this.getResources().getString(R.string.txt_tip_yinxiao3));
                FullShowLiveRoomFragment.askShiChang(true);
                Room room = new Room();
                room.rid = Session.getCurrentAccount().rid;
                SongStudioActivity.launch(MessageActivity2.this, room, null, null);
                FullShowLiveRoomFragment.askShiChang(false);
            }
        }
    }

}
