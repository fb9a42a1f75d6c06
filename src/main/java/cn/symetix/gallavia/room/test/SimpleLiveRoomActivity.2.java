package cn.symetix.gallavia.room.test;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.RoomMessgeAdapter;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.gift.SendGiftDialog;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.NotificationUtils;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.umeng.analytics.MobclickAgent;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Live room screen. Socket callbacks are handed to mHandler as messages: 1 is a normal message, 2
 * is an error and 4 comes from SendMessageToHandle. Dialog results are dispatched by request code.
 */
public class SimpleLiveRoomActivity extends BaseFragmentActivity implements SocketRouter.OnSocketRouterListener, ISimpleDialogListener,
		View.OnClickListener {

    /**
     * Static, so every instance of this activity shares the same room.
     */
    public static Room mRoom;

    public SessionFragmentAdapter mAdapter;

    private Gift mGift_HanHua;

    public LiveConfig mConfig = null;

    public Club mGetRelation = null;

    private int mMessageLayoutMarTop = 0;
    
    private Account mUser = null;
    private FrameLayout mHeadVideoView = null;
    private FrameLayout mRightVideoView = null;
    private ViewGroup mLiveControlLayout = null;
    private ViewGroup mLiveGiftLayout = null;
    
    private List<ArrayListAdapter<LiveMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<LiveMessage>>();
    
    MyDialogFragment netErrorDialog = null;
    
    public List<Gift> mHanHua = new ArrayList<Gift>();
    
    private SocketRouter mRouter = null;
    
    private initViewTask mInitViewTask = null;
    private SendGiftDialog mSendDialog = null;
    
    private User mSendMessageUser = null;
    private boolean mSecret = false;
    
    private ImageView mIconOrInput = null;
    
    private PowerManager.WakeLock mWakeLock;

    
    @Override
    public void OnMessageReceived(SocketMessage msg) {
        if (msg != null) {
            // Stamped on arrival, before the message is queued onto mHandler's looper.
            msg.mBeginTime = System.currentTimeMillis();
            // what 2: socket error, what 1: normal socket message
            if (msg.mError != null && msg.mError.getError() != 0) {
                Message.obtain(mHandler, 2, msg).sendToTarget();
            } else {
                Message.obtain(mHandler, 1, msg).sendToTarget();
            }
        }
    }
    
    @Override
    public void OnSocketError(SocketMessage msg) {
        if (msg != null) {
            // Uses the same code 2 as a received message that carries a non-zero error.
            Message.obtain(mHandler, 2, msg).sendToTarget();
        }
    }
    
    /**
     * Only code 4 with a non-null obj is forwarded. Any other call is just logged.
     */
    public void SendMessageToHandle(int what, Object obj) {
        ULog.d("SocketRouter", "sendmessage to handle what: " + what + "; obj: " + obj);
        if (obj != null) {
            if (what == 4) {
                Message.obtain(mHandler, what, obj).sendToTarget();
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("房间");
        MobclickAgent.onPause(this);
        // Releasing and nulling here lets onResume acquire a fresh lock, so the lock is held only
        // while the activity is in the foreground.
        if(mWakeLock!=null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        ULog.d(TAG, "onPause: " + this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps repeated onResume calls from stacking acquisitions.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
        
        // An anonymous account is refreshed before the current account is read below.
        if (Session.getCurrentAccount().isAnonymous()) {
            Session.getSharedSession().updateAccount();
        }
        
        Account current = Session.getCurrentAccount();
        // On the first resume mUser is the current account, so the comparison below is false and
        // nothing is reloaded.
        if (mUser == null) {
            mUser = current;
        }
        
        // The account changed while paused (uids compared ignoring case), so live config and
        // relation are fetched again for the new user.
        if (!current.uid.equalsIgnoreCase(mUser.uid)) {
            if (mConfig != null)
                mConfig.getLiveConfig();
            
            if (mGetRelation != null) {
                mGetRelation.getRelation();
            }
        }
        
        // Always rebaselined, so the next resume compares against this account.
        mUser = current;
        
        ULog.d(TAG, "onResume");
        NotificationUtils.cancelNotifcation(this);
        
        MobclickAgent.onPageStart("房间");
        MobclickAgent.onResume(this);
        ULog.d(TAG, "onResume: " + this);
        
    }
    
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            // 101 comes from backAffirm's leave dialog.
            case 101:
            case 102:
                useFinish();
                break;
            case 103:
                // 103: retry loading the config and drop the dialog reference.
                if (mConfig != null)
                    mConfig.getLiveConfig();
                netErrorDialog = null;
                break;
            case 104:
                // 104: sends the trimmed input as a shout to this room, then empties the input.
                mGift_HanHua.Hanhua(mRoom.rid, inputMessage.getText().toString().trim());
                mGift_HanHua.setListener(mGiftListener);
                inputMessage.setText("");
                break;
            default:
                break;
        }

    }
    
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // Cancelling 101 just closes the dialog, but the negative button on 102 and 103 also
        // leaves the room.
        switch (requestCode) {
            case 102:
            case 103:
                useFinish();
                break;
            default:
                break;
        }
    }
    
    /**
     * Back key order: an open live dialog is closed first. With no fragments stacked, an open
     * message panel is closed, otherwise the leave confirmation is shown. With fragments stacked,
     * the default handling pops them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (LiveDialogUtil.finishDialog()) {
                res = true;
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    if (findViewById(R.id.room_message).getVisibility() == View.VISIBLE) {
                        closeFragment();
                    } else {
                        backAffirm();
                    }
                    
                    res = true;
                } else {
                    res = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        
        return res;
    }

    
    /**
     * Messages are dropped without notice while the router is missing or inactive.
     */
    public void sendSocketMessage(LiveMessage msg) {
        if (mRouter != null && mRouter.isActive()) {
            mRouter.sendMessage(msg.getSocketMessage(), false);
        }
    }
    
    /**
     * Any earlier receiver is unregistered first, so at most one is registered. One receiver
     * handles both actions.
     */
    private void registerGetMicReceiver(Context context) {
        if (mGetMicNotifyReceiver != null)
            unregisterGetMicReceiver(context);
        mGetMicNotifyReceiver = new GetMicNotifyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_mic_notify_broadcast");
        intentFilter.addAction("get_show_mic_notify_broadcast");
        context.registerReceiver(mGetMicNotifyReceiver, intentFilter);
    }
    
    /**
     * Safe to call repeatedly: the field is nulled after unregistering.
     */
    private void unregisterGetMicReceiver(Context context) {
        if (mGetMicNotifyReceiver != null) {
            context.unregisterReceiver(mGetMicNotifyReceiver);
            mGetMicNotifyReceiver = null;
        }
    }
    
    private void backAffirm() {
    	MyDialogFragment.createBuilder(SimpleLiveRoomActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
        .setMessage(R.string.room_leave_dialog_tip)
        .setNegativeButtonText(R.string.cancel)
        .setRequestCode(101)
        .setPositiveButtonText(R.string.ok)
        .show();
    }
    
    /**
     * False for a null user. Uids are compared ignoring case.
     */
    private boolean isMe(User user) {
        return (user != null && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid));
    }
    
    /**
     * One adapter per pager page, in page order, so list index equals page index. Chat pages keep
     * 100 items with buffered scrolling, other pages keep 500.
     */
    private void initMessageAdapters() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            RoomMessgeAdapter adapter = new RoomMessgeAdapter(this, i, mRoom);
            // the first two pages are the public and secret chat lists
            if (i == 0 || i == 1) {
                adapter.setLimit(100, false);
                adapter.setUseBufferForScorll(true);
            } else {
                adapter.setLimit(500, false);
            }
            
            adapter.setListener(roomMessageClickListener);
            liveMessageAdapters.add(adapter);
        }
    }
    
    /**
     * Every entry was created as a RoomMessgeAdapter in initMessageAdapters. The listener is
     * detached before the items are cleared.
     */
    private void destoryMessageAdapters() {
        for (int i = 0; i < liveMessageAdapters.size(); i++) {
            RoomMessgeAdapter adapter = (RoomMessgeAdapter) liveMessageAdapters.get(i);
            adapter.setListener(null);
            adapter.clearItem();
        }
        
        liveMessageAdapters.clear();
    }
    
    /**
     * initSendMessageLayout must run before showOrHideMessage and the listeners below, which use
     * inputMessage and its views.
     */
    private void initUI() {
        findViewById(R.id.room_message).setVisibility(View.GONE);
        
        initSendMessageLayout();
        mLiveControlLayout = (ViewGroup) findViewById(R.id.room_live_control_layout);
        mLiveGiftLayout = (ViewGroup) findViewById(R.id.room_live_gift_layout);
        mHeadVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout);
        mRightVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout_right);
        mRightVideoView.setVisibility(View.GONE);
        mPager = (ViewPager) findViewById(R.id.pager);
        
        groupHead = (RadioGroup) findViewById(R.id.head_rb_group);
        
        android.view.ViewGroup.LayoutParams layoutParams = mLiveGiftLayout.getLayoutParams();
        layoutParams.height = mMessageLayoutMarTop;
        
        View videoView = findViewById(R.id.room_video_layout);
        android.view.ViewGroup.LayoutParams params = videoView.getLayoutParams();
        int height = 0;
        // Video height is derived from screen width. TypeOne/TypeTwo give a square, and TypeThree
        // gives 4:3, e.g. width 1080 -> 810. Any other type leaves 0.
        switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
            case TypeOne:
            case TypeTwo:
                height = UIUtil.getInstance().getmScreenWidth();
                break;

            case TypeThree:
                height = UIUtil.getInstance().getmScreenWidth() * 3 / 4;
                break;
        }
        params.height = height;
        videoView.setLayoutParams(params);
        
        // The control and gift overlays get the video's height so they cover the same area.
        View controlView = findViewById(R.id.room_live_control_layout);
        params = controlView.getLayoutParams();
        params.height = height;
        controlView.setLayoutParams(params);
        
        View giftView = findViewById(R.id.room_live_gift_layout);
        params = giftView.getLayoutParams();
        params.height = height;
        giftView.setLayoutParams(params);

        findViewById(R.id.btn_room_group_chat).setOnClickListener(this);
        findViewById(R.id.btn_room_group_chat).setSelected(true);
        findViewById(R.id.btn_room_private_chat).setOnClickListener(this);
        findViewById(R.id.btn_room_gift).setOnClickListener(this);
        findViewById(R.id.btn_room_spend_top).setOnClickListener(this);
        
        findViewById(R.id.head_rb_0).setOnClickListener(this);
        findViewById(R.id.head_rb_1).setOnClickListener(this);
        findViewById(R.id.head_rb_2).setOnClickListener(this);
        findViewById(R.id.head_rb_3).setOnClickListener(this);
        
        findViewById(R.id.room_sendmessage_btn).setOnClickListener(this);
        findViewById(R.id.room_gift_btn).setOnClickListener(this);
        findViewById(R.id.room_getmic_btn).setOnClickListener(this);
        findViewById(R.id.room_viewers_btn).setOnClickListener(this);
        findViewById(R.id.room_share_btn).setOnClickListener(this);
        
        setMultiReqNum(0);
        // The tip is shown only once. The flag is saved before the toast.
        boolean isFirstEnterRoom = PreferencesUtils
                .loadPrefBoolean(this, "isFirstEnterRoom", true);
        if (isFirstEnterRoom) {
            PreferencesUtils.savePrefBoolean(this, "isFirstEnterRoom", false);
            toastTip("排麦演唱", 5000);
        }
        mInitViewTask = new initViewTask();        
        mInitViewTask.execute();
        
        // The message panel starts hidden.
        showOrHideMessage(false);
    }
    
    /**
     * Keeps the head radio buttons and the btn_room_group tabs selected by the same index, which
     * assumes both groups have the same child count. Only 0..3 moves the pager, so -1 clears every
     * selection and leaves the page as it is.
     */
    private void setGroupChecked(int num) {
        for (int i = 0; i < groupHead.getChildCount(); i++) {
            if (num == i) {
                ((RadioButton) groupHead.getChildAt(i)).setChecked(true);
                ((LinearLayout) findViewById(R.id.btn_room_group)).getChildAt(i).setSelected(true);
                ((RadioButton) groupHead.getChildAt(i)).setChecked(true);
            } else {
                ((RadioButton) groupHead.getChildAt(i)).setChecked(false);
                ((LinearLayout) findViewById(R.id.btn_room_group)).getChildAt(i).setSelected(false);
            }
        }

        if(num > -1&&num<4){
            mPager.setCurrentItem(num);
        }
    }
    
    public void sendGiftInMessage(int viewid, boolean isShowHead, User user) {
        // The previous dialog is destroyed first, so only one gift dialog exists.
        if (mSendDialog != null) {
            mSendDialog.destory();
        }
        mSendDialog = null;
        mSendDialog = new SendGiftDialog(this, user, mRoom.rid);
        
        mSendDialog.show();
    }
    
    /**
     * A secret message needs a target, so it goes to page 1. Everything else goes to page 0. The
     * typed text is kept only when the mode and the target stay the same: both targets null, or
     * the same uid ignoring case.
     */
    public void sendMessage(User user, boolean isSecret) {
        if (isSecret && user != null) {
            mPager.setCurrentItem(1);
            
        } else {
            mPager.setCurrentItem(0);
        }
        
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Popping inclusively from the first entry's name empties the whole back stack so the
            // message panel is on top.
            fm.popBackStack(fm.getBackStackEntryAt(0).getName(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        
        findViewById(R.id.room_message).setVisibility(View.VISIBLE);
        
        boolean clear = true;
        
        if (mSecret == isSecret) {
            if (mSendMessageUser == null && user == null) {
                clear = false;
            }
            
            if (mSendMessageUser != null && user != null) {
                if (mSendMessageUser.mUid.equalsIgnoreCase(user.mUid)) {
                    clear = false;
                }
            }
        }
        
        if (clear) {
            inputMessage.setText("");
        }
        
        mSecret = isSecret;
        mSendMessageUser = user;

        showOrHideMessage(true);
        showInput();
        boolean isShowHanhua = false;
        if (mSendMessageUser != null) {
            if (mSecret) {
                inputMessage.setHint("悄悄地 @" + mSendMessageUser.getFullName());
            } else {
                inputMessage.setHint("@" + mSendMessageUser.getFullName() + ": ");
            }
        } else {
            inputMessage.setHint("");
            isShowHanhua = true;
        }
        
        // Shouting is offered only with no target and at least one shout gift loaded.
        if (isShowHanhua && mHanHua != null && mHanHua.size() > 0) {
            findViewById(R.id.room_message_hanhua).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.room_message_hanhua).setVisibility(View.GONE);
        }
    }
    
    private LinearLayout emotion_grid_layout;
    private EditText inputMessage;
    private View inputMessageLayout;
    private TextView mSendMessageBtn;
    
    private void initSendMessageLayout() {
        inputMessageLayout = findViewById(R.id.room_inputmessage_layout);
        
        inputMessage = (EditText) findViewById(R.id.room_message_input);
        
        inputMessage.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // While a send cooldown is running, typing does not change the send button's
                // selected state.
                if(sendTimeInterval<=0){
                    if (TextUtils.isEmpty(inputMessage.getText())) {
                        findViewById(R.id.room_message_send_btn).setSelected(false);
                        
                    } else {
                        findViewById(R.id.room_message_send_btn).setSelected(true);
                    }
                }
            }
        });
        inputMessage.setOnClickListener(sendMessageOnClick);

        inputMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With the shout toggle selected, IME send shouts instead of chatting. Returning
                // true consumes every editor action, not only send.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (findViewById(R.id.room_message_hanhua).isSelected()) {
                        doHanHua();
                    } else {
                        sendMessage();
                    }
                }
                return true;
            }

        });
        // Input is capped at 300 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(300)};
        inputMessage.setFilters(filters);
        
        findViewById(R.id.room_message_hanhua).setOnClickListener(sendMessageOnClick);
        
        mIconOrInput = (ImageView) findViewById(R.id.room_message_gif);
        findViewById(R.id.room_message_gif).setOnClickListener(sendMessageOnClick);
        
        findViewById(R.id.room_message).setOnClickListener(this);
        
        mSendMessageBtn = (TextView) findViewById(R.id.room_message_send_btn);
        mSendMessageBtn.setOnClickListener(sendMessageOnClick);
        
        inputMessageLayout.setVisibility(View.VISIBLE);
        emotion_grid_layout = (LinearLayout) findViewById(R.id.emotion_grid_layout);
        
        emotion_grid_layout.setVisibility(View.GONE);
        emotion_grid_layout.removeAllViews();
        
        if (mSendMessageUser != null) {
            if (mSecret) {
                inputMessage.setHint("悄悄地 @" + mSendMessageUser.getFullName());
            } else {
                inputMessage.setHint("@" + mSendMessageUser.getFullName() + ": ");
            }
        } else {
            inputMessage.setHint("");
        }
    }
    
    private void sendMessage() {
        if (inputMessage == null)
            return;
        
        if (mRouter == null || !mRouter.isActive())
            return;
        
        // Whitespace-only input is rejected with a toast.
        if (TextUtils.isEmpty(inputMessage.getText().toString())
                || TextUtils.isEmpty(inputMessage.getText().toString().trim())) {
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
            return;
        }
        
        boolean isAdminUser = isAdminUser(Session.getCurrentAccount().uid, false);
        // Admins and secret messages skip the level check. The room level must not exceed the
        // user's: level 5 may speak in a talk_level 5 room.
        if (!isAdminUser && !mSecret && mRoom.talk_level > Session.getCurrentAccount().mLevel) {
            Toaster.showLong(this, "您的等级不够，不能发言，管理员设置了发言等级");
            return;
        }

        // The cooldown gate applies only to public messages from non-admins.
        if(!isAdminUser&&!mSecret){
        	if(isClickableSend == false) return;
        }
        String message = inputMessage.getText().toString().trim();
        ULog.d("SocketRouter", "sendMessage: " + inputMessage.getText().toString());
        
        ChatMessage cm = null;
        if (mSecret) {
            cm = new ChatMessage(ChatMessage.ChatType.Chat_Secret, mRoom);
        } else {
            cm = new ChatMessage(ChatMessage.ChatType.Chat_Public, mRoom);
        }
        
        if (mSendMessageUser != null) {
            cm.mToUid = mSendMessageUser.mUid;
        }
        cm.mMessage = message;
        
        mRouter.sendMessage(cm.getSocketMessage(), false);
        
        inputMessage.setText("");
        // Starts the cooldown from talk_fre_time and blocks public sends until isClickableSend is
        // set again. With 0 or less there is no cooldown.
        if(!isAdminUser&&!mSecret&&mRoom.talk_fre_time>0){
        	sendTimeInterval = mRoom.talk_fre_time;
        	mHandler.post(mUpdateTimeTask);
        	isClickableSend = false;        	
        }
        
    }
    
    /**
     * Deselecting the shout toggle makes the next IME send go out as a chat message.
     */
    public void closeFragment() {
        KShareUtil.hideSoftInputFromActivity(SimpleLiveRoomActivity.this);
        LiveDialogUtil.finishDialog();
        
        findViewById(R.id.room_message).setVisibility(View.GONE);

        findViewById(R.id.room_message_hanhua).setSelected(false);
        
        showOrHideMessage(false);
    }

    private GetMicNotifyReceiver mGetMicNotifyReceiver;
    /**
     * Above zero while a send cooldown runs. Read by the input watcher.
     */
    public int sendTimeInterval;

	private RadioGroup groupHead;
	private ViewPager mPager;
	
	/**
	 * Set false when a cooldown starts. While false, non-admin public sends are refused.
	 */
	private boolean isClickableSend = true;
    
}
