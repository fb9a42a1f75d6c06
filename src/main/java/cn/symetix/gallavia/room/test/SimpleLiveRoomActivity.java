/*
 * Runs a live singing room screen. It loads the room info, fetches a live config that holds the
 * socket server address, connects a SocketRouter in a background task, then logs in and joins.
 * Router callbacks are posted to mHandler, filtered by checkMessage and dispatched by message key
 * and flag to LiveMessageProcess subclasses. Those subclasses update mRoom, the chat adapters, the
 * gift animations and the mic publish and play controllers. Startup runs onCreate, initUI,
 * initViewTask, initRoom and initData, then RoomInfoListener, mLiveConfigListener and
 * ConnectRoomTask. The static room, mic user and controllers are shared with other classes and are
 * reset once by exitClean.
 */
package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.messagecenter.MessageCenterAction;
import cn.symetix.gallavia.pay.HorizontalScrollViewGridView;
import cn.symetix.gallavia.room.DialogPkResults;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.agora.ui.ListViewOnTouch;
import cn.symetix.gallavia.room.PrivateSessionFragment;
import cn.symetix.gallavia.room.RoomMessgeAdapter;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.UserListFragment;
import cn.symetix.gallavia.room.farmily.FamilyMemberListFragment;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.SendGiftDialog;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.message.ContextError;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.LocalSongUtils;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.URLUtils;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomRank;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.FFAudioDecoder;
import com.garretra.songstudio.OnSongEndListener;
import com.garretra.songstudio.LiveSongStudio;
import com.umeng.analytics.MobclickAgent;
import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * Implements three listeners: the router listener for socket traffic, the dialog listener for its
 * confirmation dialogs (request codes 101 to 104) and the click listener for the tab and bottom
 * buttons.
 */
@SuppressWarnings("deprecation")
public class SimpleLiveRoomActivity extends BaseFragmentActivity implements SocketRouter.OnSocketRouterListener, ISimpleDialogListener, View.OnClickListener {
	//上麦者
    // save current mic user information
    public static User mMicUser = null;
	//房间
    public static Room mRoom = null;
	/**
	 * Live server config for this room. Its addr and port feed ConnectRoomTask, and its livesig is
	 * sent in both login and join. exitClean sets it to null, and joinRoom and RoomInfoListener
	 * check for that.
	 */
	public LiveConfig mConfig = null;
	/**
	 * Computed in dp by initSmartScaleUI before initUI runs. initUI writes it into the gift layout
	 * params, and showOrHideMessage converts it to px as the top margin of the collapsed message
	 * layout.
	 */
	private int mMessageLayoutMarTop = 0;// 弹幕底部间距
	/**
	 * Pager adapter over the room pages. initData builds it once mRoom is known, so it stays null
	 * until initViewTask finishes, and several handlers test it for null.
	 */
	public SessionFragmentAdapter mAdapter;
	private ViewPager mPager;

	private MessageCenterReceiver mMessageCenterReceiver = null;
	public PhoneStatReceiver mPhoneStatReceiver ;
	/**
	 * Set once by exitClean, so its teardown runs a single time even though both useFinish and
	 * onDestroy call it.
	 */
	boolean exitClean = false;

	/**
	 * Video container for the primary seat, handed to the live object controller view in
	 * initViewTask.
	 */
	private FrameLayout mHeadVideoView = null;
	/**
	 * Video container for the secondary (connect-mic) seat; initUI hides it at start.
	 */
	private FrameLayout mRightVideoView = null;
	private ViewGroup mLiveControlLayout = null;
	private ViewGroup mLiveGiftLayout = null;
	
	/**直播间总的状态维护*/
	public static LiveController mController = null;

	private RadioGroup groupHead;
	private TextView mSendMessageBtn;
	private EditText inputMessage;
	private LinearLayout emotion_grid_layout;
    /**
     * Seconds left before a public chat can be sent again. It is set from mRoom.talk_fre_time
     * after a send and counted down by mUpdateTimeTask; while it is above zero the text watcher
     * leaves the send button alone.
     */
    public int sendTimeInterval;

	/**
	 * Unread counts shown on the mic and chat tab badges; each resets when its page is selected.
	 */
	private int mMicNumTip = 0;
	private int mChatNumTip = 0;

	/**
	 * Pending club join applications shown on the badges. It is static, grows by the session's
	 * notify count in mApplyRequestListener, and grows by one for each APPLY club message when the
	 * user is an admin.
	 */
	public static int mClubUserApply = 0;
	
	private int updateNum = 0;
	/**
	 * Pending connect-mic request count shown on the mic tab badge; set only through
	 * setMultiReqNum.
	 */
	int multiReqNum = 0;

	private LiveGiftView mGiftView = null;
	
	//礼物动画显示
	private LiveCenterGiftView mCenterGiftView = null;
    
    /**
     * Shout gifts available in this room, filled from room info. The first entry is the one
     * doHanHua sends and whose free count the success toast reports.
     */
    public List<Gift> mHanHua = new ArrayList<Gift>();
    // Used for apply or cancel apply mircontrol
    private SocketRouter mRouter = null;
	/**
	 * Kept so exitClean can cancel it if the activity ends before the view setup finishes.
	 */
	private initViewTask mInitViewTask = null; 
	/**
	 * At most one gift dialog exists: sendGiftInMessage destroys the previous one before making a
	 * new one.
	 */
	private SendGiftDialog mSendDialog = null;
	/**
	 * Emoji button image; it switches between the emoji and keyboard icons to show what a tap will
	 * open.
	 */
	private ImageView mIconOrInput = null;

	/**
	 * Open room popup from doMoreBtn; it is cleaned and cleared when the popup is dismissed or
	 * replaced.
	 */
	PopupWindow mRoomPop = null;
	/**
	 * Heartbeat timer. It is non-null only between startHeartBeat and stopHeartBeat, which keeps a
	 * second timer from starting.
	 */
	private Timer timer = null;
	/**
	 * Makes initNotifyForApply request the notify counts at most once per activity.
	 */
	boolean hasGetNotify = false;

	/**
	 * Static query for other classes. It returns false until initViewTask has created the
	 * controller and again after exitClean has cleared it.
	 */
	public static boolean isVideoOpen(){
		return mController != null ? mController.isVideoOpen():false;
	}
	
	/**
	 * True only in a Show-class room when the signed-in user is the main mic user.
	 * MultiReqMicMessage uses it to decide whether to raise the connect-mic request badge.
	 */
	public static boolean canDoConnectMic() {
		return (mRoom != null && mMicUser != null && mRoom.getRoomClass() == Room.RoomClass.Show && mMicUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid));
	}

	/**
	 * Checks the owner first. When that fails and showown is false, a vice admin also counts. For
	 * example, a vice admin gets true with showown false and false with showown true.
	 */
	public static boolean isAdminUser(String uid, boolean showown) {
		boolean ret = isAdminUser(uid);
		if (!ret && !showown) {
			ret = mRoom != null ? mRoom.isViceAdmin(uid) : false;
		}
		return ret;
	}

	/**
	 * Both lookups below return false before any room is loaded or after exitClean-related
	 * teardown leaves mRoom unset.
	 */
	public static boolean isVipUser(String uid) {
		return mRoom != null ? mRoom.isVip(uid) : false;
	}
	
	public static boolean isViceUser(String uid) {
		return mRoom != null ? mRoom.isViceAdmin(uid) : false;
	}

	/**
	 * Owner only, compared case-insensitively. It returns false when the room, uid, owner or owner
	 * uid is missing or empty.
	 */
	public static boolean isAdminUser(String uid) {
		return (mRoom != null && uid != null && mRoom.owner != null && !TextUtils.isEmpty(mRoom.owner.mUid) && mRoom.owner.mUid.equalsIgnoreCase(uid));
	}
	/**音频播放状态维护*/
	//直播控制器
	private static LiveObjectController mLiveObjectController = null;

	/**
	 * True when the live object controller holds a recorder, which means this device is
	 * publishing; false before initViewTask and after exitClean.
	 */
	public static boolean isOnMic() {
		return mLiveObjectController != null ? mLiveObjectController.haveRecorder() : false;
	}

	/**
	 * Delegates with no song or media, so the room opens without requesting a mic.
	 */
	public static void launch(Context c, Room room) {
		launch(c, room, null, null);
	}

	/**
	 * Pauses the app's shared player and cancels the notification with id 667667 before starting
	 * the room with the caller's intent flags. Unlike the four-argument form, it passes no song or
	 * media.
	 */
	public static void launch(Context c, Room room , int flags){
		
		KShareApplication.getInstance().getPlayerEngineInterface().pause();
		
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// 取消通知
		mNotificationManager.cancel(667667);
		
		Intent intent = new Intent(c, SimpleLiveRoomActivity.class);
		if (room != null) {
			intent.putExtra("room", room);
		}
		intent.addFlags(flags);
		
		c.startActivity(intent);
	}
	
	
	/**
	 * When both song and mMedia are given, JoinMessage's ack later calls reqMic with them, so the
	 * user queues for the mic as soon as the join is confirmed.
	 */
	public static void launch(Context c, Room room, Song song, String mMedia) {

		KShareApplication.getInstance().getPlayerEngineInterface().pause();
		
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// 取消通知
		mNotificationManager.cancel(667667);
		
		Intent intent = new Intent(c, SimpleLiveRoomActivity.class);
		if (room != null) {
			intent.putExtra("room", room);
		}
		if (mMedia != null) {
			intent.putExtra("mMedia", mMedia);
		}
		if (song != null) {
			intent.putExtra("song", (Serializable) song);
		}
		c.startActivity(intent);
	}

	/**
	 * Ensures application data is loaded before super.onCreate and computes the message margin
	 * before initUI needs it. It then registers the mic-notify, phone-state and message-center
	 * receivers. Room loading itself starts later from initViewTask.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ULog.d(TAG, "onCreate 000: " + this);

		if (!KShareApplication.getInstance().isInitData) {
			KShareApplication.getInstance().initData();
		}

		ULog.d(TAG, "onCreate 000");
		
		super.onCreate(savedInstanceState);

		ULog.d(TAG, "onCreate 001");
		
		setContentView(R.layout.activity_room_sample);
		
		
		// Must run before initUI, which reads mMessageLayoutMarTop for the layout sizes.
		initSmartScaleUI();
		

		ULog.d(TAG, "onCreate 002");

		initUI();

		registerGetMicReceiver(this);
		registerPhoneStatReceiver();
		
		sendBroadcast(new Intent("ijk_videoview_pause"));
		registerMessageCenterReceiver(this);

		ULog.d(TAG, "onCreate 006");
	}

	/**
	 * Makes the status and navigation bars translucent on KitKat and later; older versions are
	 * left unchanged.
	 */
	private void initState() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
	
	/**
	 * 状态栏和导航栏着色
	 */
	protected void initSystemBar() {
	    // On Lollipop and later the content is laid out behind transparent system bars; on KitKat
	    // only the status bar is made translucent.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	      Window window = getWindow();
	      window.getDecorView().setSystemUiVisibility(
	              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
	                  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
	                  View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	      window.setStatusBarColor(Color.TRANSPARENT);
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
	  }
  
	/**
	 * 计算弹幕位置
	 */
	private void initSmartScaleUI() {
		// The margin follows the video height in dp. TypeOne uses the full screen width, TypeTwo
		// subtracts 34 dp, and TypeThree uses a 4:3 height minus 34. Integer division happens
		// first, so a 1080 px wide screen gives 810 px before the dp conversion. The 34 dp matches
		// the pager top margin that showOrHideMessage sets. Any other type leaves the margin at 0.
		switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
			case TypeOne:
				mMessageLayoutMarTop = (int)UIUtil.getInstance().pxTodp(UIUtil.getInstance().getmScreenWidth());
				break;
			case TypeTwo:
				mMessageLayoutMarTop = (int)UIUtil.getInstance().pxTodp(UIUtil.getInstance().getmScreenWidth()) - 34;
	        	break;
			case TypeThree:
				mMessageLayoutMarTop = (int)UIUtil.getInstance().pxTodp((UIUtil.getInstance().getmScreenWidth()/4*3)) - 34;
				break;
			default:
	        	break;
		}
		ULog.d(TAG, "----------计算结果dp----"+mMessageLayoutMarTop);
	}

	

	/**
	 * 
	 * @Description 电话打入处理
	 */
	public class PhoneStatReceiver extends BroadcastReceiver {
		/**
		 * Reads the call state from TelephonyManager rather than from the intent extras. A ringing
		 * phone leaves the room through useFinish; every other state is ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			ULog.d(TAG, "tm.getCallState() = " + tm.getCallState());
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (SimpleLiveRoomActivity.this != null) {
					SimpleLiveRoomActivity.this.useFinish();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Listener for the shout request sent under request code 104. On success the toast reports the
	 * remaining free uses as mFreeCount minus one, read before the refresh, so 3 free shouts shows
	 * 2 remaining; refreshHanHuaRoomInfo then reloads the counts. A failure with a nonzero errno
	 * shows the server's error string.
	 */
	private SimpleRequestListener mGiftListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			String toastString = "发送成功";
			if (mHanHua != null && mHanHua.get(0) != null && mHanHua.get(0).mFreeCount > 0) {
				toastString += String.format(", 您还有%d次免费%s机会", mHanHua.get(0).mFreeCount - 1, mHanHua.get(0).name);
			}
			KShareUtil.showToast(KShareApplication.getInstance(), toastString);
			refreshHanHuaRoomInfo();
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			if (rObj.getErrno() != 0) {
				KShareUtil.showToast(KShareApplication.getInstance(),
						com.garretra.kshare.http.ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			}
		}
	};

	/**
	 * Handles the input row: the emoji toggle, send, a tap on the background, the shout toggle and
	 * a tap in the text field.
	 */
	private View.OnClickListener sendMessageOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.room_message_gif:// 点击表情
				showAndHideEmojiDialog();
				break;

			case R.id.room_message_send_btn:
				// With the shout toggle selected, the text goes out as a paid shout gift after
				// confirmation; otherwise it is sent as a chat message.
				if(findViewById(R.id.room_message_hanhua).isSelected()){
					doHanHua();
				}
				else{
					sendMessage();
				}
				
				break;
			case R.id.room_sendmessage_layout:// 点击输入框下方背景
				closeFragment();
				break;
			case R.id.room_message_hanhua:
				// Shout mode is just the toggle's selected state, which send and the IME action
				// read. The hint shows its price and level rule while it is on.
				if(v.isSelected()){
					v.setSelected(false);
					inputMessage.setHint("");
				}
				else{
					v.setSelected(true);
					inputMessage.setHint("10万爱币/条   16级以上可用");
				}
				break;
			case R.id.room_message_input:// 点击输入框
				// Tapping the text field closes the emoji grid so the keyboard can take its place,
				// and restores the emoji icon.
				if (emotion_grid_layout != null && mIconOrInput != null) {
					emotion_grid_layout.setVisibility(View.GONE);
					emotion_grid_layout.removeAllViews();
					mIconOrInput.setImageResource(R.drawable.room_message_icon_emoji);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Unregisters any earlier receiver first, so at most one is registered. It listens only to the
	 * private message-center action, whose messages go to processMessageCenterMessage.
	 */
	public void registerMessageCenterReceiver(Context context) {
		if (mMessageCenterReceiver != null) {
			unregisterMessageCenterReceiver(context);
		}
		mMessageCenterReceiver = new MessageCenterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MessageCenterAction.MessageCenter_Private.getValue());

		// Not exported: from API 33 by the flag, below it by the app's own signature permission,
		// so only the app's own broadcasts are delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mMessageCenterReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mMessageCenterReceiver, filter,
					context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * Setting the field to null makes a second call, such as the one from onDestroy, do nothing.
	 */
	public void unregisterMessageCenterReceiver(Context context) {
		if (mMessageCenterReceiver != null) {
			context.unregisterReceiver(mMessageCenterReceiver);
			mMessageCenterReceiver = null;
		}
	}

	/**
	 * Registered with the highest priority for phone state broadcasts, and unregistered in
	 * onDestroy.
	 */
	public void registerPhoneStatReceiver(){
		
		mPhoneStatReceiver = new PhoneStatReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mPhoneStatReceiver, intentFilter);
		
	}
	
	public void unregisterPhoneStatReceiver(){
		if(mPhoneStatReceiver != null){
			unregisterReceiver(mPhoneStatReceiver);
			mPhoneStatReceiver = null;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ULog.d(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ULog.d(TAG, "onStop");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		ULog.d(TAG, "onAttachedToWindow");
	}

	
	

	/**
	 * Tears down everything the room built, and runs only once. It cancels pending requests and
	 * tasks, leaves the mic, and destroys the players, controller, gift views and dialog. It
	 * detaches and disconnects the socket, clears the message adapters, stops the marquee and
	 * heartbeat, and clears static state. If the main tab activity is not marked running, it
	 * launches it so leaving the room returns to the app's main screen.
	 */
	public void exitClean() {

		if (!exitClean) {
			exitClean = true;

			if (mInitViewTask != null) {
				mInitViewTask.cancel(true);
			}

			// Clearing the processor map first means a normal socket message still queued on the
			// handler finds no processor, so choseMessageProcess does nothing with it.
			mMessageProcessMap.clear();
			if (mConfig != null) {
				mConfig.cancel();
			}
			if (mRoom != null) {
				mRoom.cancel();
			}
			// downMic runs while mController and mLiveObjectController still exist, because it
			// uses both. Moving it below the lines that clear them would break it.
			downMic();
			if (mLiveObjectController != null) {
				mLiveObjectController.destory();
			}
			mLiveObjectController = null;
			mLiveControlLayout = null;

			if (mController != null) {
				mController.clean();
			}
			mController = null;
			if (mGiftView != null) {
				mGiftView.destory();
			}
			mGiftView = null;
			mLiveGiftLayout = null;
			
			
			if (mCenterGiftView != null) {
				mCenterGiftView.destory();
			}
			mCenterGiftView = null;
			if(mSendDialog != null){
				mSendDialog.destory();
			}
			mSendDialog = null;
			// The listener is cleared before disconnecting, so the router stops calling back into
			// this activity during teardown.
			if (mRouter != null) {
				mRouter.setListener(null);
				mRouter.disconnect();
				mRouter = null;
			}

			destoryMessageAdapters();
			if (mAdapter != null) {
				mAdapter.destory();
			}

			if (mPager != null) {
				mPager.setOnPageChangeListener(null);
			}
			
			
			// Stops the marquee animation before the views go away.
			MarqueeText room_notice_layout = (MarqueeText) findViewById(R.id.room_notice_layout);
			room_notice_layout.stopScroll();
			stopHeartBeat();
			mHeadVideoView = null;
			mRightVideoView = null;
			LiveDialogUtil.finishDialog();
			KShareApplication.getInstance().onDestroy();
			mConfig = null;
			mMicUser = null;

			NotificationUtils.cancelNotifcation(this);

			if (!PreferencesUtils.loadPrefBoolean(this, MainTabHostActivity.APLICATION_RUNNING, false)) {// 程序未运行
				MainTabHostActivity.launch(this);
			}
		}

	}

	
	/**
	 * Cleans up before finish so the room's static state is reset right away. onDestroy's later
	 * exitClean call then does nothing because of the exitClean flag.
	 */
	public void useFinish() {
		exitClean();
		finish();
	}
	
	/**
	 * The receivers are unregistered before exitClean, which does nothing if useFinish already ran
	 * it.
	 */
	@Override
	public void onDestroy() {
		ULog.d(TAG, "onDestroy: "+ this);
		super.onDestroy();
		unregisterMessageCenterReceiver(this);
		unregisterGetMicReceiver(this);
		unregisterPhoneStatReceiver();
		exitClean();
		ULog.d(TAG, "onDestory end");
		
		System.gc();
	}
	
	/**
	 * False while the public chat cooldown runs. sendMessage refuses public messages from
	 * non-admins until mUpdateTimeTask sets it back to true.
	 */
	private boolean isClickableSend = true;

	/**
	 * 更新时间
	 */
	public Runnable mUpdateTimeTask = new Runnable() {
		// Ticks once a second on mHandler. It shows the remaining seconds on the send button while
		// the public page is current, decrements the count and re-posts itself; at zero it
		// restores the send label and unlocks sending. With talk_fre_time 3 the button reads 3s,
		// 2s, 1s, and after about three seconds it reads 发送.
		public void run() {
			// 第一页显示倒计时，其他页显示发送
			if (mPager.getCurrentItem() == 0) {
				mSendMessageBtn.setSelected(false);
				mSendMessageBtn.setText(sendTimeInterval + "s");
			} else {
				mSendMessageBtn.setSelected(true);
				mSendMessageBtn.setText("发送");
			}
			if (sendTimeInterval > 0) {
				sendTimeInterval--;
				mHandler.postDelayed(this, 1000L);
			} else {
				mSendMessageBtn.setSelected(true);
				mSendMessageBtn.setText("发送");
				isClickableSend = true;
			}
		}
	};

	// hides the song request tip
    private Runnable run = new Runnable() {
        // Posted by toastTip with the tip's duration. toastTip removes any pending copy first, so
        // a new tip gets its full time.
        @Override
        public void run() {
            findViewById(R.id.room_diange_tip).setVisibility(View.GONE);
        }
    };

	/**
	 * Set false when page 2 is selected, before the empty-queue check reads it.
	 */
	private boolean isFirstFresh = true;

	/**
	 * Keeps the head radio buttons and the bottom button row in step with the pager, and clears
	 * the unread badge of the page that becomes visible.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Child i of both groupHead and btn_room_group stands for pager page i.
			for (int i = 0; i < groupHead.getChildCount(); i++) {
				if (position == i) {
					((RadioButton) groupHead.getChildAt(position)).setChecked(true);
					((LinearLayout) findViewById(R.id.btn_room_group)).getChildAt(i).setSelected(true);
				} else {
					((RadioButton) groupHead.getChildAt(i)).setChecked(false);
					((LinearLayout) findViewById(R.id.btn_room_group)).getChildAt(i).setSelected(false);
				}
			}
			switch (position) {
			// Page 1 is the secret chat list, so its chat badge and counter reset.
			case 1:
				KShareUtil.setNumUpIcon(-1, (Button) findViewById(R.id.notify_count_middle));
				mChatNumTip = 0;
				break;
			// Page 2 is the mic queue. The badge resets, a tip shows when micnt is empty or "0",
			// and the list fragment gets the current router and refreshes.
			case 2:
				KShareUtil.setTip(-1, (Button) findViewById(R.id.notify_count_middle2));
				mMicNumTip = 0;
				isFirstFresh = false;
				if (mAdapter != null && mAdapter.mUserListFragment != null) {
					ULog.d(TAG, mRoom.micnt + "-mRoom.micnt----------micNumber-" + mAdapter.mUserListFragment.getMicNum());
					if ((TextUtils.isEmpty(mRoom.micnt) || "0".equals(mRoom.micnt)) && !isFirstFresh) {
						toastTip("没有人排麦，快点开始吧!", 3000L);
					}
					// The fragment gets the router every time because connectRoom replaces the
					// router on each connect.
					mAdapter.mUserListFragment.mRouter = mRouter;
					mAdapter.mUserListFragment.onPullDownToRefresh();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Caches the room's gift list and resets the gift hash. Sound files are fetched only when the
	 * result did not come from cache.
	 */
	private SimpleRequestListener getGiftListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			if (KShareApplication.getInstance() != null && rObj != null && rObj instanceof GiftList) {
				GiftList list = (GiftList) rObj;
				ULog.d(TAG, "getGiftListener = " + list.getList().size() + ";list.getList() = " + list.getList().toString());
				GiftUtils.saveGiftListToCache(list);
				GiftUtils.resetHash();
				if (!rObj.isCache()) {
					initGiftSound(list);
				}
			}
		}
	};

	/**
	 * Errno -1000 is the value kickOut also reports as success. Here it adds the session's pending
	 * club applications to the badge count.
	 */
	private SimpleRequestListener mApplyRequestListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			Account account = (Account) rObj;
			if (account.getErrno() == -1000) {
				mClubUserApply += Session.getSharedSession().getNotifyNum().notifyClubApply;
				updateClubApplyNotify(mClubUserApply);
			}
		}
	};


    /**
     * The gift chosen in sendGiftMessage; it is sent when the confirmation dialog answers with
     * code 104.
     */
    private Gift mGift_HanHua;

    /**
     * Club relation request for club rooms, created in showRoomInfo. It is fetched again when the
     * account changes in onResume or when a club message concerns the user.
     */
    public Club mGetRelation = null;
	
	/**
	 * onResume compares it with the current account to detect an account switch.
	 */
	private Account mUser = null; // 登录用户信息
    
    /**
     * Holds one adapter per pager page, with the index equal to the page. Indices 0 and 1 hold
     * public and secret chat, and index 2 holds the gift lines shown by the gift record fragment.
     */
    private List<ArrayListAdapter<LiveMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<LiveMessage>>();
    
    /**
     * Non-null while the reconnect dialog is showing. This stops showNetError from opening a
     * second one; the field is cleared when reconnect is chosen.
     */
    MyDialogFragment netErrorDialog = null;
    
    /**
     * Target and mode of the open input. sendMessage(User, boolean) compares a new pair with these
     * to decide whether to keep the typed text.
     */
    private User mSendMessageUser = null;
    private boolean mSecret = false;
    
    /**
     * Held between onResume and onPause to keep the screen bright.
     */
    private PowerManager.WakeLock mWakeLock;

    /** Runs the socket callbacks on the main thread: 1 a message, 2 an error, 4 a view event. */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 come from OnMessageReceived, OnSocketError and sendMessageToHandle;
            // code 4 comes from SendMessageToHandle. Any other code is ignored.
            switch (msg.what) {
                case 1:
                    processSocketMessage((SocketMessage) msg.obj);
                    break;
                case 2:
                    processErrorSocketMessage((SocketMessage) msg.obj);
                    break;
                case 4:
                    processEventMessage((EventMessage) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /** The processor of each room message key; choseMessageProcess dispatches through it. */
    private HashMap<MessageKey, LiveMessageProcess> mMessageProcessMap = new HashMap<MessageKey, LiveMessageProcess>() {
        {
            // The gift and vehicle gift keys share one GiftMessageProcess. A key without an entry
            // is dropped in choseMessageProcess.
            put(MessageKey.Message_AdjustMic, new AdjustMicMessage());
            put(MessageKey.Message_CancelMic, new CancelMicMessage());
            put(MessageKey.Message_ChangeBanzou, new ChangeBanzouMessage());
            put(MessageKey.Message_ChangeMic, new ChangeMicMessage());
            put(MessageKey.Message_CloseMic, new CloseMicMessage());
            put(MessageKey.Message_Family, new FamilyMessage());
            put(MessageKey.Message_FAMILY_DISSOLVE, new FamilyDisMessage());
            put(MessageKey.Message_Gift, new GiftMessageProcess());
            put(MessageKey.Message_Gift_Vehicle, new GiftMessageProcess());
            put(MessageKey.Message_GlobalGift, new GlobalGiftMessageProcess());
            put(MessageKey.Message_Join, new JoinMessage());
            put(MessageKey.Message_KickUser, new KickUserMessage());
            put(MessageKey.Message_Leave, new LeaveMessage());
            put(MessageKey.Message_Media, new MediaMessage());
            put(MessageKey.Message_MuteRoom, new MuteRoomMessage());
            put(MessageKey.Message_OpenMic, new OpenMicMessage());
            put(MessageKey.Message_ReqMic, new ReqMicMessage());
            put(MessageKey.Message_RoomMod, new RoomModMessage());
            put(MessageKey.Message_RoomUpdate, new RoomUpdateMessage());
            put(MessageKey.Message_ServerSys, new ServerSysMessage());
            put(MessageKey.Message_STalk, new STalkMessage());
            put(MessageKey.Message_Talk, new TalkMessage());
            put(MessageKey.Message_Toast, new ToastMessage());
            put(MessageKey.Message_MultiCancelMic, new MultiCancelMicMessage());
            put(MessageKey.Message_MultiChangeMic, new MultiChangeMicMessage());
            put(MessageKey.Message_MultiCloseMic, new MultiColseMicMessage());
            put(MessageKey.Message_MultiConfirmMic, new MultiConfirmMicMessage());
            put(MessageKey.Message_MultiDelMic, new MultiDelMicMessage());
            put(MessageKey.Message_MultiInviteMic, new MultiInviteMicMessage());
            put(MessageKey.Message_MultiMedia, new MultiMediaMessage());
            put(MessageKey.Message_MultiOpenMic, new MultiOpenMicMessge());
            put(MessageKey.Message_MultiReqMic, new MultiReqMicMessage());
        }
    };

    /** A click on a chat, join or gift line opens the input to that user: page 1 privately, else in public. */
    private RoomMessgeAdapter.OnRoomMessageClickListener roomMessageClickListener = new RoomMessgeAdapter.OnRoomMessageClickListener() {
        @Override
        public void OnItemClick(LiveMessage msg, int pos) {
            // Anonymous users are sent to the login handling instead; clicks on one's own lines do
            // nothing.
            if (KShareUtil.processAnonymous(SimpleLiveRoomActivity.this)) return;
            User user = messageUser(msg);
            if (user != null && !user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                sendMessage(user, mPager.getCurrentItem() == 1);
            }
        }

        @Override
        public void OnItemIconClick(LiveMessage msg, int pos) {
        }
    };

    /** The user a chat, join or gift line is about, seen from the signed-in user (null for other lines). */
    static User messageUser(LiveMessage msg) {
        User user = null;
        switch (msg.mKey) {
            case Message_Talk:
            case Message_STalk:
                // Chat lines from the hall give no user. For a line the signed-in user sent to
                // someone, the recipient is returned, so a click replies to the other side.
                if (msg instanceof ChatMessage && ((ChatMessage) msg).mSource != ChatMessage.ChatSource.In_Hall) {
                    user = ((ChatMessage) msg).mFrom;
                    if (((ChatMessage) msg).mTo != null && msg.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid))
                        user = ((ChatMessage) msg).mTo;
                }
                break;
            case Message_Join:
                user = msg.mUser;
                break;
            case Message_Gift:
                if (msg instanceof GiftMessage) {
                    GiftMessage gift = (GiftMessage) msg;
                    // For gifts, the side that is not the signed-in user is returned.
                    user = gift.mFrom.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid) ? gift.mTo : gift.mFrom;
                }
                break;
            default:
                break;
        }
        return user;
    }

    /** A drag across or onto the open chat page closes it; a drag up or down hides the keyboard. */
    private ListViewOnTouch mListViewOnTouch = new ListViewOnTouch() {
        @Override
        public boolean OnDragXMove() {
            // Horizontal drags are handled like any other drag.
            return OnDrag();
        }

        @Override
        public boolean OnDrag() {
            // Returns true only when it handled the drag by closing the open input.
            boolean open = findViewById(R.id.room_message).getVisibility() == View.VISIBLE;
            if (open) closeFragment();
            return open;
        }

        @Override
        public boolean OnDragUpMove() {
            return OnDragDownMove();
        }

        @Override
        public boolean OnDragDownMove() {
            // Always returns false, unlike OnDrag, and hides the keyboard only while the input is
            // open.
            if (findViewById(R.id.room_message).getVisibility() == View.VISIBLE)
                KShareUtil.hideSoftInputFromActivity(SimpleLiveRoomActivity.this);
            return false;
        }
    };

    /** The room server's address connects the socket; a refused config shows why. */
    private SimpleRequestListener mLiveConfigListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj rObj) {
            super.onRequestFinished(rObj);
            // Only a live-server config result starts a connection, and ConnectRoomTask does the
            // connect off the main thread. A repeated config, as after an account switch in
            // onResume or a reconnect, makes connectRoom replace the old router.
            if (rObj instanceof LiveConfig && rObj.getAPIKey() == APIKey.APIKey_LiveServer) {
                mConfig = (LiveConfig) rObj;
                new ConnectRoomTask().execute();
            }
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            super.onRequestFailed(rObj);
            String error = com.garretra.kshare.http.ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj());
            // Errors 503 and 533 show the room-closed notice, which ends in leaving; other errors
            // offer the reconnect dialog.
            if (rObj.getErrno() == 503 || rObj.getErrno() == 533)
                showRoomMuted(error);
            else
                showNetError(error);
        }
    };

    
    @Override
    public void OnMessageReceived(SocketMessage msg) {
        // May be called off the main thread. Stamping the arrival time and handing the message to
        // mHandler moves all processing and UI work to the handler's main thread. A nonzero error
        // code takes the error path.
        if (msg != null) {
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
        // Socket errors always take the error path.
        if (msg != null) {
            Message.obtain(mHandler, 2, msg).sendToTarget();
        }
    }
    
    /**
     * Entry point for view events from other classes. Only code 4 with a non-null object is
     * forwarded; everything else is dropped.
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
        // Releases the wake lock so the screen may sleep while the room is in the background.
        super.onPause();
        MobclickAgent.onPageEnd("房间");
        MobclickAgent.onPause(this);
        if(mWakeLock!=null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        ULog.d(TAG, "onPause: " + this);
    }

    @Override
    public void onResume() {
        // Takes a fresh bright-screen wake lock and refreshes an anonymous account. When the
        // signed-in account differs from the last one seen, it requests the live config again,
        // whose listener reconnects and rejoins, and requests the club relation again.
        super.onResume();
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
        
        if (Session.getCurrentAccount().isAnonymous()) {
            Session.getSharedSession().updateAccount();
        }
        
        Account current = Session.getCurrentAccount();
        // On the first resume there is nothing to compare, so nothing is reloaded.
        if (mUser == null) {
            mUser = current;
        }
        
        if (!current.uid.equalsIgnoreCase(mUser.uid)) {
            if (mConfig != null)
                mConfig.getLiveConfig();
            
            if (mGetRelation != null) {
                mGetRelation.getRelation();
            }
        }
        
        mUser = current;
        
        ULog.d(TAG, "onResume");
        NotificationUtils.cancelNotifcation(this);
        
        MobclickAgent.onPageStart("房间");
        MobclickAgent.onResume(this);
        ULog.d(TAG, "onResume: " + this);
        
    }
    
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Request codes: 101 is the leave-room confirmation, 102 the room-closed notice, 103
        // reconnect and 104 the shout confirmation.
        switch (requestCode) {
            case 101:
            case 102:
                useFinish();
                break;
            case 103:
                // Reconnect fetches the config again; its listener then reconnects and joins.
                if (mConfig != null)
                    mConfig.getLiveConfig();
                netErrorDialog = null;
                break;
            case 104:
                // Sends the shout with the current trimmed text, then clears the field so another
                // shout needs new text.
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
        // Cancel on the room-closed or reconnect dialog leaves the room; cancel on 101 or 104 only
        // closes the dialog.
        switch (requestCode) {
            case 102:
            case 103:
                useFinish();
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back tries each step in turn: it closes a LiveDialogUtil dialog, then lets super pop
        // pushed fragments when there are any, then closes the open input, and only then asks
        // whether to leave. Other keys go to super.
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

    
    public void sendSocketMessage(LiveMessage msg) {
        // Drops the message without notice when there is no active connection.
        if (mRouter != null && mRouter.isActive()) {
            mRouter.sendMessage(msg.getSocketMessage(), false);
        }
    }
    
    /**
     * Listens for song choices (get_mic_notify_broadcast) and show-room mic requests, replacing
     * any earlier registration.
     */
    private void registerGetMicReceiver(Context context) {
        if (mGetMicNotifyReceiver != null)
            unregisterGetMicReceiver(context);
        mGetMicNotifyReceiver = new GetMicNotifyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_mic_notify_broadcast");
        intentFilter.addAction("get_show_mic_notify_broadcast");
        // Not exported, as the message center receiver.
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
     * Confirming uses code 101, which onPositiveButtonClicked handles with useFinish.
     */
    private void backAffirm() {
    	MyDialogFragment.createBuilder(SimpleLiveRoomActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
        .setMessage(R.string.room_leave_dialog_tip)
        .setNegativeButtonText(R.string.cancel)
        .setRequestCode(101)
        .setPositiveButtonText(R.string.ok)
        .show();
    }
    
    private boolean isMe(User user) {
        return (user != null && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid));
    }
    
    /**
     * Creates one adapter per page of mAdapter so the indices line up with the pager pages. The
     * two chat pages keep 100 lines and buffer while scrolling; the other pages keep 500. Must run
     * after mAdapter exists.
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
     * Detaches and empties each adapter before dropping the list, so no click reaches the activity
     * after teardown.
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
     * Wires the layout and sizes the video, control and gift areas to the video aspect, then
     * starts initViewTask. That task creates the controllers and later loads the room. Listeners
     * are attached here, but most handlers need mRoom and the controllers, which exist only after
     * the task finishes.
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
        // Video height in px is the screen width for TypeOne and TypeTwo and three quarters of it
        // for TypeThree; any other type leaves 0. A 1080 px wide screen gives 1080 or 810.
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
        
        View controlView = findViewById(R.id.room_live_control_layout);
        params = controlView.getLayoutParams();
        params.height = height;
        controlView.setLayoutParams(params);
        
        // The gift layout then takes the same height as the video area.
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
        
        // Clears the connect-mic badge at start.
        setMultiReqNum(0);
        // Shows a one-time tip on the very first room entry, remembered in preferences.
        boolean isFirstEnterRoom = PreferencesUtils
                .loadPrefBoolean(this, "isFirstEnterRoom", true);
        if (isFirstEnterRoom) {
            PreferencesUtils.savePrefBoolean(this, "isFirstEnterRoom", false);
            toastTip("排麦演唱", 5000);
        }
        mInitViewTask = new initViewTask();        
        mInitViewTask.execute();
        
        // Starts collapsed, with the chat below the video.
        showOrHideMessage(false);
    }
    
    /**
     * Updates both tab rows the same way onPageSelected does, then moves the pager for indexes 0
     * to 3, which fires onPageSelected when the page changes.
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
    
    /**
     * Destroys any earlier gift dialog and shows a new one for the given user in this room.
     */
    public void sendGiftInMessage(int viewid, boolean isShowHead, User user) {
        if (mSendDialog != null) {
            mSendDialog.destory();
        }
        mSendDialog = null;
        mSendDialog = new SendGiftDialog(this, user, mRoom.rid);
        
        mSendDialog.show();
    }
    
    /**
     * Opens the input for a target: page 1 when it is secret and a user is given, otherwise page
     * 0. Pushed fragments are popped first so the input is on top. Typed text is kept only when
     * mode and target are unchanged: reopening public chat with no target keeps a draft, while
     * switching to a secret message clears it. The shout toggle appears only for untargeted
     * messages when shout gifts exist.
     */
    public void sendMessage(User user, boolean isSecret) {
        if (isSecret && user != null) {
            mPager.setCurrentItem(1);
            
        } else {
            mPager.setCurrentItem(0);
        }
        
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Pops up to and including the first entry, which empties the whole back stack.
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
        
        if (isShowHanhua && mHanHua != null && mHanHua.size() > 0) {
            findViewById(R.id.room_message_hanhua).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.room_message_hanhua).setVisibility(View.GONE);
        }
    }
    private View inputMessageLayout;
    
    /**
     * Sets up the text field, send button, shout toggle and emoji controls; called once from
     * initUI.
     */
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
                // During the cooldown the timer controls the send button; otherwise the button is
                // selected whenever there is text.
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
                // The keyboard's send action behaves like the send button, and the listener
                // reports every action as handled.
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
        // Caps the input at 300 characters.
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
    
    /**
     * Sends the input as a chat message after checking for a connected router, non-blank text,
     * talk level and cooldown. Admins (owner or vice) and secret messages skip the level and
     * cooldown rules. After a public send by anyone else, a nonzero talk_fre_time starts the
     * countdown.
     */
    private void sendMessage() {
        if (inputMessage == null)
            return;
        
        if (mRouter == null || !mRouter.isActive())
            return;
        
        if (TextUtils.isEmpty(inputMessage.getText().toString())
                || TextUtils.isEmpty(inputMessage.getText().toString().trim())) {
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
            return;
        }
        
        boolean isAdminUser = isAdminUser(Session.getCurrentAccount().uid, false);
        // Public messages need the user's level to reach talk_level; with talk_level 5, a level 4
        // user is refused.
        if (!isAdminUser && !mSecret && mRoom.talk_level > Session.getCurrentAccount().mLevel) {
            Toaster.showLong(this, "您的等级不够，不能发言，管理员设置了发言等级");
            return;
        }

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
        // The cooldown starts after the message has gone out. Posting mUpdateTimeTask runs its
        // first tick right away.
        if(!isAdminUser&&!mSecret&&mRoom.talk_fre_time>0){
        	sendTimeInterval = mRoom.talk_fre_time;
        	mHandler.post(mUpdateTimeTask);
        	isClickableSend = false;        	
        }
        
    }
    
    /**
     * Collapses the input: hides the keyboard and any LiveDialogUtil dialog, hides the input
     * panel, turns off shout mode and restores the collapsed layout.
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
     * Media type passed at launch. Together with song it triggers reqMic after joining, and when
     * set it turns on the queued toast in ReqMicMessage.
     */
    public String mMedia;
    /**
     * A separate Room request used only to refresh shout info, so a refresh does not replace
     * mRoom.
     */
    private Room mHanHuaRoomInfo = null;
    /**
     * A second config for the same room, loaded with getRoomparam. Its giftMode chooses between
     * the center and side gift animations.
     */
    public static LiveConfig mConfigProgram = null;
    /**
     * Song passed at launch; queued with mMedia after the join ack.
     */
    private Song song;

    /**
     * Songs this user queued with reqMic; OpenMicMessage removes the matching one when the server
     * opens the mic.
     */
    public ArrayList<Song> upMicSongList;

    /**
     * Unread gifts addressed to the user, shown on the right badge; cancleGiftTip resets it.
     */
    public int mGiftNumTip = 0;
    private View gridView;

    /**
     * Copies the shout info into mRoom and refills mHanHua from it; an empty shout list leaves
     * mHanHua as it was.
     */
    private class HanHuaRoomInfoListener extends SimpleRequestListener {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			if (rObj instanceof Room) {
				mRoom.copyHanHuaInfo((Room)rObj);
				if (mRoom.mHanhuas != null && mRoom.mHanhuas.size() > 0) {
					if (mHanHua == null) {
						mHanHua = new ArrayList<Gift>();
					}
					mHanHua.clear();
					mHanHua.addAll(mRoom.mHanhuas);
					GiftUtils.putGifts(mHanHua);
				}
			}
			
		}
    }

    /**
     * Showing expands the message layout to full height on a dark background, hides the head tab
     * row, removes the pager's top margin and background, and slides the layout up from its old
     * top over 100 ms. Hiding restores a top margin of mMessageLayoutMarTop dp below the video,
     * the pager's 34 dp margin for the tab row and the chat background.
     */
    @SuppressLint("NewApi")
    public void showOrHideMessage(boolean show) {
        TranslateAnimation anim;
        float x = 0;
        float y = 0;
        if (show) {
            RelativeLayout message = (RelativeLayout) findViewById(R.id.room_message_layout);
            message.setBackgroundColor(Color.parseColor("#CC000000"));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) message.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            message.setLayoutParams(params);
            findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.GONE);
            params = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mPager.setLayoutParams(params);
            mPager.setBackground(null);
            x = message.getLeft();
            y = message.getTop();
            // The starting offset is saved in MessageStart; the animation runs from the old top to
            // 0.
            MessageStart = y;
            // slide the message layout up from its current position
            anim = new TranslateAnimation(x, x, y, 0);
            anim.setDuration(100);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            message.startAnimation(anim);

        } else {
            RelativeLayout message = (RelativeLayout) findViewById(R.id.room_message_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) message.getLayoutParams();
            params.setMargins(0, (int)UIUtil.getInstance().dpTopx(mMessageLayoutMarTop), 0, 0);
            message.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
            params.setMargins(0, (int)UIUtil.getInstance().dpTopx(34), 0, 0);
            mPager.setLayoutParams(params);
            mPager.setBackgroundResource(R.drawable.bg_room_chat_layout);
            findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.VISIBLE);
            message.setBackgroundDrawable(null);
        }
    }
    
    private float MessageStart = 0;

    /**
     * Focuses the field and shows the keyboard, closing the emoji grid because both use the same
     * space.
     */
    private void showInput() {
        inputMessage.setFocusable(true);
        inputMessage.setFocusableInTouchMode(true);
        inputMessage.requestFocus();
        KShareUtil.showSoftInput(SimpleLiveRoomActivity.this);

        emotion_grid_layout.setVisibility(View.GONE);
        emotion_grid_layout.removeAllViews();

        if (mIconOrInput != null)
            mIconOrInput.setImageResource(R.drawable.room_message_icon_emoji);
    }

    /**
     * Clears focus, hides the keyboard and closes the emoji grid, leaving the emoji icon in place.
     */
    private void hideInput() {
        inputMessage.clearFocus();
        KShareUtil.hideSoftInputFromActivity(SimpleLiveRoomActivity.this);
        emotion_grid_layout.setVisibility(View.GONE);
        emotion_grid_layout.removeAllViews();

        if (mIconOrInput != null)
            mIconOrInput.setImageResource(R.drawable.room_message_icon_emoji);
    }

    /**
     * Switches between keyboard and emoji grid. When the grid is hidden, it hides the keyboard,
     * shows the keyboard icon and builds a fresh grid; when the grid is shown, showInput returns
     * to the keyboard.
     */
    private void showAndHideEmojiDialog() {
        if (emotion_grid_layout == null) {
            return;
        }
        // Gets the parser instance before its static emoji tables are read.
        EmojiParser.getInstance();
        if (emotion_grid_layout.getVisibility() == View.GONE) {
            KShareUtil.hideSoftInputFromActivity(this);

            if (mIconOrInput != null)
                mIconOrInput.setImageResource(R.drawable.room_message_icon_input);
            final List<Integer> itemLists = Arrays.asList(EmojiParser.DEFAULT_EMOJI_RES_IDS);
            View gridView = new HorizontalScrollViewGridView(SimpleLiveRoomActivity.this, itemLists).show(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the clicked item back to its index in the emoji table. Animated emojis
                    // need emoji_level, so emoji_level 10 blocks a level 9 user. Only indices
                    // inside mEmojiTexts insert text at the cursor.
                    int emojiPos = itemLists.indexOf(parent.getAdapter().getItem(position));
                    if (EmojiParser.getInstance().isGifDrawable(emojiPos) && mRoom != null && mRoom.emoji_level > Session.getCurrentAccount().mLevel) {
                        Toaster.showLong(SimpleLiveRoomActivity.this, "未达到" + mRoom.emoji_level + "级，不能发送动态表情");
                    } else  if (emojiPos >= 0 && emojiPos < EmojiParser.mEmojiTexts.length) {
                            CharSequence emoji = EmojiParser.getInstance().addEmojiSpans(EmojiParser.mEmojiTexts[emojiPos], SimpleLiveRoomActivity.this);
                            if (inputMessage != null)
                                inputMessage.getText().insert(inputMessage.getSelectionStart(), emoji);
                    }
                }
            }, inputMessage);
            emotion_grid_layout.addView(gridView);
            emotion_grid_layout.setVisibility(View.VISIBLE);
        } else {
            showInput();
        }
    }

    /**
     * Adds to the adapter for a page index, passing sort through. Out-of-range indices, null
     * adapters and null messages are ignored.
     */
    private void addMessageToAdapter(int groupchatposition, LiveMessage object, boolean sort) {
        if (liveMessageAdapters != null && (groupchatposition >= 0 && groupchatposition < liveMessageAdapters.size())) {
            if (liveMessageAdapters.get(groupchatposition) != null && object != null){
                if (object instanceof SimpleMessage) {
                    ULog.d("lihua,LiveRoom socket server message", sort + "----" + ((SimpleMessage)object).mMsg);
                }
                    liveMessageAdapters.get(groupchatposition).addItem(object,sort);
            }
        }
    }

    /**
     * Stamps an end time when none is set, then adds the message to the public page.
     */
    private void addMessageToList(LiveMessage object) {
       if (object.mEnd <= 0)
           object.mEnd = System.currentTimeMillis();
       addMessageToAdapter(0, object, true);
    }

    /**
     * Uses the first shout gift; nothing happens when the room has none.
     */
    private void doHanHua() {
        if (mHanHua != null && mHanHua.size() > 0)
            sendGiftMessage(mHanHua.get(0));
    }

    /**
     * Checks the text before asking for confirmation. The shout itself is sent only from
     * onPositiveButtonClicked with code 104.
     */
    private void sendGiftMessage(Gift mGift) {
        if (mGift == null || inputMessage == null || mRoom == null)
            return;
        if (TextUtils.isEmpty(inputMessage.getText().toString()) || TextUtils.isEmpty(inputMessage.getText().toString().trim())) {
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
            return;
        }
        mGift_HanHua = mGift;
        // confirmation dialog, answered with request code 104
        MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示")
                .setMessage(R.string.room_send_message_hanhua).setNegativeButtonText(R.string.cancel)
                .setRequestCode(104).setPositiveButtonText(R.string.ok).show();
    }

    @Override
    public void onClick(View v) {
        // Every click collapses the input first. Tab buttons and head radios select pages; other
        // buttons open fragments or dialogs. Ids not listed reach a check that returns for
        // anonymous users, and among those only the send-message button does more.
        closeFragment();
        switch (v.getId()) {
            case R.id.head_rb_0:
            case R.id.btn_room_group_chat:
                setGroupChecked(0);
                break;
            case R.id.head_rb_1:
            case R.id.btn_room_private_chat:
                setGroupChecked(1);
                break;
            case R.id.btn_room_spend_top:
            case R.id.head_rb_2:
                setGroupChecked(2);
                break;
            case R.id.btn_room_gift:
            case R.id.head_rb_3:
                // The gift page gets the current router before it is shown.
                mAdapter.mRouter = mRouter;
                setGroupChecked(3);
                break;
            case R.id.room_farmily_btn:
                KShareUtil.pushFromBottom(SimpleLiveRoomActivity.this, FamilyMemberListFragment.newInstance(mRoom, mGetRelation, 2), R.id.container);
                break;
            case R.id.room_gift_record_btn:
                PrivateSessionFragment fragment = new PrivateSessionFragment();
                fragment.mId = 3;
                fragment.setAdapter((ArrayListAdapter) liveMessageAdapters.get(2));
                KShareUtil.pushFromBottom(this, fragment, R.id.container);
                cancleGiftTip();
                break;
            case R.id.room_gift_btn:
                sendGiftInMessage(R.id.container,false, mMicUser);
                break;
            case R.id.room_getmic_btn:
                // Hides the song tip and clears the connect badge, then checks the queue before a
                // song can be picked.
                findViewById(R.id.room_diange_tip).setVisibility(View.GONE);
                setMultiReqNum(0);
                checkCanGetMic(mRoom.rid);
                break;
            case R.id.room_viewers_btn:
                KShareUtil.pushFromBottom(this, new TableUserListFragment(mRouter, mRoom, TableUserListFragment.UserListType.Watcher_List), R.id.container);
                break;
            case R.id.room_share_btn:
                OnekeyShare oks = new OnekeyShare(mRoom, SimpleLiveRoomActivity.this);
                oks.show();
                break;
            default:
                if (KShareUtil.processAnonymous(this))
                    return;
                switch (v.getId()) {
                    case R.id.room_sendmessage_btn:
                        // A checked radio child 1 means the secret page is selected, so the secret
                        // message goes to the main mic user; without one, or when that user is
                        // oneself, a toast explains why.
                        RadioButton b = (RadioButton) groupHead.getChildAt(1);
                        if (b.isChecked()) {
                            if (mMicUser != null && !mMicUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid))
                                sendMessage(mMicUser, true);
                            else {
                                if (mMicUser == null)
                                    Toaster.showLongAtCenter(this, "没有人在表演，请选择私聊对象");
                                else
                                    Toaster.showLongAtCenter(this, "不能与自己私聊");
                            }
                        } else
                            sendMessage(null,false);
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Creates its request once, bound to the current room id, and reloads it on every call.
     */
    public void refreshHanHuaRoomInfo() {
        if (mHanHuaRoomInfo == null) {
            mHanHuaRoomInfo = new Room();
            mHanHuaRoomInfo.setListener(new HanHuaRoomInfoListener());
            mHanHuaRoomInfo.rid = mRoom.rid;
        }
        mHanHuaRoomInfo.getRoomInfo();
    }

    /**
     * Reads the launch extras; a missing room falls back to room id "2". Both configs are created
     * for that id. The room info request starts the chain, because RoomInfoListener then fetches
     * the live config.
     */
    private void initRoom() {
        mMedia = getIntent().getStringExtra("mMedia");
        song = (Song) getIntent().getSerializableExtra("song");
        mRoom = (Room) getIntent().getSerializableExtra("room");
        if (mRoom == null) {
            mRoom = new Room();
            mRoom.rid = "2";
        }
        mConfig = new LiveConfig(mRoom.rid);
        mConfigProgram = new LiveConfig(mRoom.rid);

        mRoom.setListener(new RoomInfoListener());
        mRoom.getRoomInfo();
    }

    /**
     * Shows the tip text for the given ms; a new call replaces the text and restarts the hide
     * timer.
     */
    private void toastTip(String toastText, long time) {
        TextView tip = ((TextView) findViewById(R.id.room_diange_tip));
        tip.setText(toastText);
        tip.setVisibility(View.VISIBLE);

        mHandler.removeCallbacks(run);
        mHandler.postDelayed(run, time);
    }

    /**
     * Clears the gift count and hides the right badge; called when the gift record page opens.
     */
    public void cancleGiftTip() {
        mGiftNumTip = 0;
        KShareUtil.setTip(-1, (Button) findViewById(R.id.notify_count_right));
    }

    /**
     * Never kicks oneself. Errno -1000 counts as success in both callbacks; other values show the
     * mapped error.
     */
    public void kickOut(User user, long mKicktime) {
        ULog.d("JSGAPI", "kickOut: " + user + "; kicktime: " + mKicktime);
        if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid))
            return;
        UserRelationship relationship = new UserRelationship();
        relationship.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                if (rObj.getErrno() == -1000) {
                    Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "踢人成功");
                } else {
                    Toaster.showLongAtCenter(SimpleLiveRoomActivity.this,
                            com.garretra.kshare.http.ContextError.getErrorString(rObj.getErrno()));
                }
            }

            @Override
            public void onRequestFailed(RequestObj rObj) {
                if (rObj.getErrno() != -1000) {
                    Toaster.showLongAtCenter(SimpleLiveRoomActivity.this,
                            com.garretra.kshare.http.ContextError.getErrorString(rObj.getErrno()));
                }
            }
        });
        relationship.kickUser(user.mUid, mRoom.rid, mKicktime);
    }

    /**
     * Runs after initRoom, once mRoom exists. It builds the pager adapter, starts the gift list
     * request, creates one message adapter per page, and hands them to the pager adapter with the
     * center gift view and drag handler.
     */
    private void initData() {
        upMicSongList = new ArrayList<Song>();
        mAdapter = new SessionFragmentAdapter(getSupportFragmentManager(),
                mRoom);
        initGiftList();
        initMessageAdapters();
        mAdapter.setCenterGiftView(mCenterGiftView);
        mAdapter.setOnTouch(mListViewOnTouch);
        mAdapter.setAdapters((List) liveMessageAdapters);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * Requests the room's gift group; getGiftListener caches it.
     */
    public void initGiftList() {
        GiftList mGifts = new GiftList(GiftList.GiftListType.GiftListGroup, mRoom.rid);
        mGifts.setListener(getGiftListener);
        mGifts.refresh();
    }

    /**
     * Downloads into the message directory each gift sound that has no cached copy.
     */
    private void initGiftSound(GiftList list) {
        if (list == null || list.mGiftList == null)
            return;

        for (Gift gift : list.mGiftList) {
            if (gift != null) {
                if (!TextUtils.isEmpty(gift.mSoundPath)) {
                    ULog.d("GiftSound", "initSound: " + gift);
                    String cacheSound = KShareUtil.getCacheFilePath(gift.mSoundPath, CommonUtil.getMessageDir());
                    ULog.d("GiftSound", "cacheSound: " + cacheSound);
                    // download the sound only when it is not cached yet
                    if (TextUtils.isEmpty(cacheSound)) {
                        KShareUtil.runAsyncTask(gift.mSoundPath, null, CommonUtil.getMessageDir());
                    }
                }
            }
        }
    }

    /**
     * Releases the mic locally only: it hides the filter panel and sends nothing to the server.
     */
    private void downMic() {
        ULog.d("lihuaLiveRoomMessage", "========closeMic====");
        findViewById(R.id.layout_filter).setVisibility(View.GONE);
        downMic(false, null, null, null);
    }

    /**
     * Local release with a mic id; because sendMessage is false, no cancel is sent either.
     */
    private void downMic(String mid) {
        downMic(false, null, null, mid);
    }

    /**
     * Updates the field, the mic tab badge and, when present, the user list fragment's count.
     */
    private void setMultiReqNum(int num) {
        multiReqNum = num;
        KShareUtil.setTip(multiReqNum, (Button) findViewById(R.id.notify_count_middle2));
        if (mAdapter != null && mAdapter.mUserListFragment != null) {
            mAdapter.mUserListFragment.updateLianMianNum(num);
        }
    }

    private void downMic(boolean sendMessage, AudioNode.InterruptAction action, MicMessage.CannelMicAction cannelaction) {
        downMic(sendMessage, action, cannelaction, null);
    }

    private void downMic(boolean sendMessage, AudioNode.InterruptAction action, MicMessage.CannelMicAction cannelaction,
            String mid) {
        downMic(sendMessage, action, cannelaction, mid, false);
    }

    /**
     * Always tears down the local recorder, switches the controller to playing a still-running
     * primary stream or to idle, and stops the heartbeat. It sends a cancel (multi or normal) only
     * when sendMessage is true and a mic id exists, taken from mid or the closed recorder's user.
     * An explicit mid overrides the recorder's id, and a network interrupt sets the action to
     * NetError.
     */
    private void downMic(boolean sendMessage, AudioNode.InterruptAction action, MicMessage.CannelMicAction cannelaction,
            String mid, boolean isMulti) {
        setMultiReqNum(0);
        mController.setSongStudio(null);
        User mic = SimpleLiveRoomFragment.userOf(mLiveObjectController.closeRecorder());
        LiveObject liveobj = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
        // keep playing the primary stream if it is still running
        if (liveobj != null && liveobj.isRunning()) {
            if (liveobj.isVideo())
                mController.setControllerType(LiveController.LiveControllerType.VideoPlay);
            else
                mController.setControllerType(LiveController.LiveControllerType.AudioPlay);
        } else {
            mController.setControllerType(LiveController.LiveControllerType.None);
            showPlayerInfo(null, false);
        }
        mController.showRoomInfo(mRoom);
        stopHeartBeat();
        ULog.d("SocketRouter", "downmic user: " + mic + "; sendmessage: " + sendMessage + "; liveobj: " + liveobj);
        // downMic(), for example, passes sendMessage false and returns here after the local
        // teardown.
        if ((TextUtils.isEmpty(mid) && mic == null) || !sendMessage)
            return;

        MicMessage micMessage;
        if (isMulti)
            micMessage = new MicMessage(MicMessage.MicType.MultiCancelMic, mRoom);
        else
            micMessage = new MicMessage(MicMessage.MicType.CancelMic, mRoom);
        if (mic != null)
            micMessage.mMicId = mic.mMicId;
        if (!TextUtils.isEmpty(mid)) {
            micMessage.mMicId = mid;
            ULog.d("SocketRouter", "download mic: " + micMessage.mMicId);
        }
        if (cannelaction != null)
            micMessage.mAction = cannelaction;
        if (action != null) {
            switch (action) {
                case NET_Error:
                    micMessage.mAction = MicMessage.CannelMicAction.NetError;
                    break;
                default:
                    break;
            }
        }
        if (mRouter != null) {
            mRouter.sendMessage(micMessage.getSocketMessage(), false);
        }
        // Cancels the app notification again one second after the cancel request.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationUtils.cancelNotifcation(SimpleLiveRoomActivity.this);
            }
        }, 1000);
    }
	/**
	 * Publish addresses for the secondary (connect-mic) seat, set by MultiOpenMicMessge and used
	 * by MultiUpMic.
	 */
	private Rtmp mRightPubRtmp = null;
	/**
	 * Set once the room-closed dialog is shown; blocks further closed-room dialogs and network
	 * error dialogs.
	 */
	MyDialogFragment mutedDialog = null;
	/**
	 * Counts password prompts; from the second prompt on, a wrong-password toast appears first.
	 */
	private int passwordShowNum = 0;

	/**
	 * Returns to this activity's UI with KShareUtil and collapses the input.
	 */
	private void backToCurrentActivity() {
		KShareUtil.backToFragmentActivityUI(this, 1000L);
		closeFragment();
	}
	/**
	 * OK sends the join again with the typed password and no second login; cancel or dismissing
	 * leaves the room. After a successful join, JoinMessage saves the password.
	 */
	private void showRoomPassword() {
		++passwordShowNum;
		if(passwordShowNum > 1) {
			Toaster.showLongAtCenter(this, "密码错误");
		}
		final MyDialogFragment dialog = (MyDialogFragment)MyDialogFragment.createBuilder(this, 
				getSupportFragmentManager()).setTitle("请输入房间密码")
				.setLayoutId(R.layout.inputdialog).setNegativeButtonText(R.string.cancel)
				.setPositiveButtonText(R.string.ok).show();
		dialog.setISimpleDialogListener(new ISimpleDialogListener() {
			
			@Override
			public void onPositiveButtonClicked(int requestCode) {
				String pass = ((EditText)dialog.getDialog().findViewById(R.id.dialog_input)).getText().toString();
				joinRoom(pass,false);
			}
			
			@Override
			public void onNegativeButtonClicked(int requestCode) {
				useFinish();
			}
		});
		dialog.setISimpleDialogCancelListener(new ISimpleDialogCancelListener() {
			
			@Override
			public void onCancelled(int requestCode) {
				useFinish();
			}
		});
		
	}
	/**
	 * Shows at most one reconnect dialog, and none once the room-closed dialog exists. Before
	 * showing it, this releases the mic (telling the server if one is held), clears the player
	 * info and stops all players.
	 */
	private void showNetError(String message) {
		if(netErrorDialog != null || mutedDialog != null)
			return;
		downMic(true, null, null);
		if(mController != null) {
			showPlayerInfo(null,false);
		}
		closeMediaPlayer(-1); // close all player
		netErrorDialog = (MyDialogFragment)MyDialogFragment.createBuilder(this, 
				getSupportFragmentManager()).setTitle("错误")
				.setMessage("网络异常，是否重新连接! ").setNegativeButtonText(R.string.cancel)
				.setCancelable(false).setRequestCode(103).setPositiveButtonText("重连").show();
		if(mutedDialog == null || mutedDialog.getDialog() == null || !mutedDialog.getDialog().isShowing()) {
			backToCurrentActivity();
		}
	}
	/**
	 * Shown at most once. It stops playback and shows a non-cancelable notice whose OK (code 102)
	 * leaves the room.
	 */
	private void showRoomMuted(String message) {
		if(mutedDialog == null) {
			if(mController != null) {
				showPlayerInfo(null,false);
			}
			closeMediaPlayer(-1); // close all player
			backToCurrentActivity();
			MyDialogFragment dialog = (MyDialogFragment)MyDialogFragment.createBuilder(SimpleLiveRoomActivity.this, 
					getSupportFragmentManager()).setTitle("通知")
					.setMessage(message).setCancelable(false).setRequestCode(102)
					.setPositiveButtonText(R.string.ok).show();
			mutedDialog = dialog;
		}
	}
	/**
	 * Picks a reaction from the message key and error code, and anything not handled specially
	 * becomes a toast. Join errors 503, 533, 534 and 535 close the room, and 509 asks for the
	 * password. Error 529 on a mic request in a Show room gets its own toast. Server errors 534
	 * and 535 close the room. Without a parsed message, codes 100404 and 100405 open the reconnect
	 * dialog.
	 */
	private void processErrorSocketMessage(SocketMessage message) {
		if(message != null && message.mError != null) {
			ULog.d(TAG, "message Error: " + message.mError.getErrorString());
		}
		boolean isOutPut = true;
		if(message != null && message.mResult != null && message.mResult.mParseResult != null) {
			switch(((LiveMessage) message.mResult.mParseResult).mKey) {
			case Message_Join:
				switch(message.mError.getError()) {
				case 533:
				case 503:
				case 535:
				case 534:  // you are muted
					isOutPut = false;
					showRoomMuted(message.mError.getErrorString());
					break;
				case 509: // room has password
					isOutPut = false;
					showRoomPassword();
					break;
				default:
					break;
				}
				break;
				
			case Message_ReqMic:
				switch(message.mError.getError()) {
				case 529:
					if(mRoom != null && mRoom.getRoomClass() == Room.RoomClass.Show) {
						isOutPut = false;
						Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "不能重复排麦");
					}
					break;
				}
				break;
			case Message_ServerError:
				switch(message.mError.getError()) {
				case 535:
					isOutPut = false;
					showRoomMuted(message.mError.getErrorString());
					break;
				case 534:
					isOutPut = false;
					showRoomMuted(message.mError.getErrorString());
					break;
				}
				break;
			}
			if(isOutPut) {
				Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, message.mError.getErrorString());
			}
		} else {		
			if(message != null && message.mError != null) {
				switch(message.mError.getError()) {
				case 100404: // network errors
				case 100405:
					isOutPut = false;
					showNetError(message.mError.getErrorString());
					break;
				}
			}
			if(isOutPut) {
				Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, message.mError.getErrorString());
			}
		}
	}

	/**
	 * Drops messages without a parsed key, sends errors to the error path, and lets checkMessage
	 * filter the rest before dispatch. The arrival time set in OnMessageReceived is copied onto
	 * the parsed message.
	 */
	private void processSocketMessage(SocketMessage message) {

		if (message == null || message.mResult == null
				|| message.mResult.mParseResult == null
				|| ((LiveMessage) message.mResult.mParseResult).mKey == null) {
			ULog.d(TAG, "message type error");
			return;
		}
		if (message.mError != null && message.mError.getError() != 0) {
			processErrorSocketMessage(message);
		} else { // normal message
			
			if (checkMessage((LiveMessage) message.mResult.mParseResult)) {
				return;
			}
			message.mResult.mParseResult.mBegin = message.mBeginTime;
			choseMessageProcess((LiveMessage) message.mResult.mParseResult);
		}
	}
	/**
	 * Replaces any open room popup; the popup clears this field when it is dismissed.
	 */
	private void doMoreBtn() {
		if (mRoomPop != null) {
			mRoomPop.clean();
			mRoomPop = null;
		}
		mRoomPop = new PopupWindow(SimpleLiveRoomActivity.this, mRoom,
				mGetRelation, mRouter, SimpleLiveRoomActivity.mClubUserApply);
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
	/**
	 * Does nothing before initViewTask creates the controller or after exitClean clears it.
	 */
	private void changeFilter(FilterUtil.FilterClass filter) {
		if(mLiveObjectController != null) {
			mLiveObjectController.ChangeFilter(filter);
		}
	}
	/**
	 * Anonymous users get the login prompt; nothing is sent when there is no router.
	 */
	public void sendMultiReqMessage() {
		if(mRouter != null) {
			if(Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(SimpleLiveRoomActivity.this);
			} else {
				MicMessage mic = new MicMessage(MicMessage.MicType.MultiReqMic, mRoom);
				mRouter.sendMessage(mic.getSocketMessage(),false);						
			}
		}
	}
	/**
	 * Acts on view ids that other classes forward through SendMessageToHandle.
	 */
	private void processEventViewMessage(EventMessage message) {
		switch (message.mViewId) {
		case R.id.head_back:
			useFinish();
			break;
		case R.id.btn_camera_switch:
			if (mLiveObjectController != null) {
				mLiveObjectController.switchCamera();
			}
			break;
		case R.id.record_filter_layout:
			// A null object selects the no-filter option.
			if(message.mObject == null) {
				changeFilter(FilterUtil.getNullFilter());
			}
			if ((message.mObject != null)
					&& (message.mObject instanceof FilterUtil.FilterClass)) {
				changeFilter((FilterUtil.FilterClass) message.mObject);
			}
			break;
		case R.id.room_more_btn:
		case R.id.btn_record_more:
			doMoreBtn();
			break;
		case R.id.room_video_button:
			if (message.mObject != null && message.mObject instanceof Boolean) {
				Boolean closed = (Boolean) message.mObject;
				mLiveObjectController.CloseOrOpenVideo(closed);
			}
			break;
		case R.id.req_connect_mic_btn:
			sendMultiReqMessage();
			break;
		case R.id.btn_down_mic:
			downMic(true, null, null);
			break;
		}
	}
	/**
	 * Only view events are handled; other event types and events without a type are ignored.
	 */
	private void processEventMessage(EventMessage message) {
		if (message != null && message.mType != null) {
			switch (message.mType) {
			case ViewMessage:
				processEventViewMessage(message);
				break;
			default:

				break;
			}
		}
	}
	/**
	 * Returns true to stop processing. Global gifts always pass. For other messages with a uid: a
	 * masked user (preference "mk_" plus uid) has two kinds dropped, key ordinals 6 and 7. A
	 * numeric uid of 0 or less is dropped, except that its join or leave acks are dispatched
	 * directly from here.
	 */
	private boolean checkMessage(LiveMessage message) {
		// returns true when the message is not to be processed, e.g. it comes from a hidden user
		boolean isCheck = false;
		if (message == null) {
			return isCheck;
		}
		switch (message.mKey) {
		case Message_GlobalGift:
			return isCheck;
				
		default:
			String uid = message.mUid;

			if (!TextUtils.isEmpty(uid)) {
				boolean isMask = PreferencesUtils.loadPrefBoolean(this,
						"mk_" + uid, false);
				if (isMask) {
					switch (message.mKey.ordinal()) {
					case 6:
					case 7:
						isCheck = true;
						return isCheck;
					default:
						break;
					}
				}
				// A uid that is not a number skips this check, so the message is processed.
				try {
					long nid = Long.parseLong(uid);
					if (nid <= 0) {
						switch(message.mKey) {
						case Message_Join:
						case Message_Leave:
							if(message.mFlag == LiveMessage.Message_Flag.Message_ACK) {
								choseMessageProcess(message);
							}
							break;
						}
						isCheck = true;
						return isCheck;
					}
				} catch (NumberFormatException e) {

				}
			}
		}

		return isCheck;
	}
	/**
	 * Looks up the processor for the key and calls the method for the flag; vehicle messages go to
	 * serverMessage like server ones. Unknown keys or flags do nothing.
	 */
	private void choseMessageProcess(LiveMessage message) {
		if (message == null) {
			return;
		}
		ULog.d("SocketRouter", "choseMessageProcess begin " + message.mKey + "; flag: " + message.mFlag);
		LiveMessageProcess process = mMessageProcessMap.get(message.mKey);
		if (process != null) {
			switch (message.mFlag) {
			case Message_ACK:
				process.ackMessage(message);
				break;
			case Message_Broadcast:
				process.broadcastMesssage(message);
				break;
			case Message_Normal:
				process.normalMessage(message);
				break;
			case Message_Server:
				process.serverMessage(message);
				break;
			case Message_Vehicle:
				process.serverMessage(message);
				break;
			}
		}
		ULog.d("SocketRouter", "choseMessageProcess end " + message.mKey + "; flag: " + message.mFlag);
	}
	/**
	 * Base processor: every flag method calls comProcess, which does nothing. A subclass overrides
	 * comProcess for shared handling, or a flag method to treat that flag differently; for
	 * example, an empty ackMessage ignores acks.
	 */
	private class LiveMessageProcess extends Object {
		public void ackMessage(LiveMessage message) {
			this.comProcess(message);
		}
		
		public void broadcastMesssage(LiveMessage message) {
			this.comProcess(message);
		}
		
		public void serverMessage(LiveMessage message) {
			this.comProcess(message);
		}
		
		public void normalMessage(LiveMessage message) {
			this.comProcess(message);
		}

		public void comProcess(LiveMessage message) {

		}
	}
	/**
	 * Runs on ConnectRoomTask's background thread. Any old router is disconnected first, and a
	 * missing address stops here with no router left. After a successful connect, it logs in and
	 * joins with the password saved for this room, or an empty one.
	 */
	private void connectRoom(String ip, int port) {

		if (mRouter != null) {
			mRouter.disconnect();
			mRouter = null;
		}
		if (TextUtils.isEmpty(ip) || port <= 0) {
			return;
		}

		mRouter = new SocketRouter(ip, port);
		mRouter.setListener(SimpleLiveRoomActivity.this);
		if (mRouter.connect()) {
			if (mRoom != null) {
				joinRoom(PreferencesUtils.loadPrefString(this, "rid" + mRoom.rid, ""),true);
			}
		}
	}
	/**
	 * Login is sent only on the first join after connecting; a password retry sends only the join.
	 * Both carry the config's livesig, and nothing is sent without a config.
	 */
	private void joinRoom(String password,boolean bLogin) {	
		if(bLogin&&(mConfig!=null)){
			SimpleMessage login = new SimpleMessage(SimpleMessage.SimpleType.Message_Login, mRoom,mConfig.livesig, null);
			mRouter.sendMessage(login.getSocketMessage(), false);	
		}
		if(mConfig!=null){
			SimpleMessage join = new SimpleMessage(SimpleMessage.SimpleType.Message_Join, mRoom,mConfig.livesig, null);
			mRoom.passward = password.trim();
			join.roomPass = mRoom.passward;
			mRouter.sendMessage(join.getSocketMessage(), false);
		}
	}

	/**
	 * Starts playing a stream at seat pos, 0 for primary and 1 for secondary. Video streams play
	 * video and audio; others play audio only. While this device publishes, secondary stream URLs
	 * are rewritten to the given host. A play-mode controller switches to video play when video
	 * arrives, and a secondary stream closes the play lyric.
	 */
	private void openMediaPlayer(Rtmp.RtmpUrls url, int pos) {
		if (url == null || TextUtils.isEmpty(url.uid)) {
			return;
		}
		String audiourl = null;
		String videourl = null;
		boolean video = url.media.equalsIgnoreCase("video");
		audiourl = url.urlAudio;
		if (video) {
			videourl = url.urlVideo;
		}
		String uid = url.uid;
		ULog.d("SocketRouter", "audiourl: " + audiourl);
		ULog.d("SocketRouter", "videourl: " + videourl);
		LiveObjectController.LiveObjectIndex index = LiveObjectController.LiveObjectIndex.Primary;
		if (pos == 1) {
			index = LiveObjectController.LiveObjectIndex.Secondary;
		}
		LiveObject.LiveObjectType type = video ? LiveObject.LiveObjectType.VideoPlayer
				: LiveObject.LiveObjectType.AudioPlayer;
		User user = new User();
		user.mUid = uid;
		if(index == LiveObjectController.LiveObjectIndex.Secondary) {
			ULog.d("rtmp://", "rtmp:// host: " + url.host);
			if(mLiveObjectController.haveRecorder()) {
				if(!TextUtils.isEmpty(url.host)) {
					url.urlAudio = URLUtils.UrlReplaceHost(url.urlAudio, url.host);
					url.urlVideo = URLUtils.UrlReplaceHost(url.urlVideo, url.host);
				}
			}
		}
		if(mController.isPlayController()) {
			if(!mController.isPlayVideo()) {
				if(video) {
					mController.setControllerType(LiveController.LiveControllerType.VideoPlay);
				}
			}
			if(index == LiveObjectController.LiveObjectIndex.Secondary) {
				mController.ClosePlayLyric();
			}
		}
		mLiveObjectController.addLiveObject(index, type, url, null,
				null, user, null);
		mLiveObjectController.startLiveObject(index);
	}

	/**
	 * -1 removes every player, 0 the primary and 1 the secondary; other values do nothing.
	 */
	private void closeMediaPlayer(int pos) {
		switch (pos) {
		case -1: // close all player
			mLiveObjectController.removeAll();
			break;
		case 0:
			mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Primary);
			break;
		case 1:
			mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
			break;
		}
	}
	/**
	 * Starts only once. It sends a heartbeat immediately and then every mRoom.heartbeat seconds,
	 * or every 5 s when that is 0 or less, so heartbeat 10 gives 10000 ms. The task runs on the
	 * Timer's thread.
	 */
	private void startHeartBeat() {
		if (timer == null) {
			timer = new Timer();
			long delay = 5000l;
			if(mRoom != null) {
				if(mRoom.heartbeat > 0) {
					delay = mRoom.heartbeat * 1000;
				}
			}
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					SimpleMessage socket = new SimpleMessage(SimpleMessage.SimpleType.Message_HeartBeat,mRoom);
					mRouter.sendMessage(socket.getSocketMessage(), false);
				}
			}, 0, delay);
		}
	}
	/**
	 * Cancelling and clearing the timer lets a later startHeartBeat create a new one.
	 */
	private void stopHeartBeat() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * Starts publishing on the secondary seat with mRightPubRtmp: urlpub for audio, or the first
	 * URL pair when media is "video" and URLs exist. Finish, interrupt and song end are wired to
	 * downMic and the lyric. Afterwards, when the primary stream names a host, its URLs are
	 * rewritten to it and its play buffer time is set to 400.
	 */
	private void MultiUpMic(boolean isOpenVideo,Song upMicSong,LiveSongStudio.SongStudioMod mod,String media) {
		mController.setMod(mod);
		if(mRightPubRtmp != null){
			String audio = mRightPubRtmp.urlpub;
			String video = "";
			boolean openvideo = false;
			if(!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video") && (mRightPubRtmp.urlsList != null) && (mRightPubRtmp.urlsList.size() > 0)) {
				audio = mRightPubRtmp.urlsList.get(0).urlAudio;
				video = mRightPubRtmp.urlsList.get(0).urlVideo;
				openvideo = true;
			}
			if(openvideo) {
				mController.setControllerType(LiveController.LiveControllerType.VideoRecord);
			} else {
				mController.setControllerType(LiveController.LiveControllerType.AudioRecord);
			}
			mLiveObjectController.CloseOrOpenVideo(false);
			ULog.d("SocketRouter", "audio: " + audio);
			ULog.d("SocketRouter", "video: " + video + "; openvideo: " + openvideo);
			LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
			Rtmp.RtmpUrls url = new Rtmp.RtmpUrls();
			url.media = media;
			url.uid = Session.getCurrentAccount().uid;
			url.urlAudio = audio;
			url.urlVideo = video;
			if(openvideo) {
				type = LiveObject.LiveObjectType.VideoRecorder;
			}
			User user = new User();
			user.mUid = Session.getCurrentAccount().uid;
			mLiveObjectController.addLiveObject(LiveObjectController.LiveObjectIndex.Secondary, type, 
					url, mod, upMicSong, user, null);
			LiveObject obj = mLiveObjectController
					.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
			// Finishing is posted to the UI thread before the cancel with TIME_END is sent.
			obj.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

				@Override
				public void onFinished(BaseSongStudio st) {
					ULog.d(TAG, "onFinished");
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							downMic(true, null, MicMessage.CannelMicAction.TIME_END);
						}
						
					});
				}
			});
			obj.setOnInterruptListener(new BaseSongStudio.OnInterruptListener() {

				@Override
				public void OnInterrupted(BaseSongStudio st,
						AudioNode.InterruptAction action) {
					if(action == AudioNode.InterruptAction.NET_Error) {
						Toaster.showLongAtCenter(SimpleLiveRoomActivity.this,
								getResources().getString(
										R.string.recording_send_error));
					}
					if(action == AudioNode.InterruptAction.Error) {
						Toaster.showLongAtCenter(SimpleLiveRoomActivity.this,
								"程序异常");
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
			mLiveObjectController.startLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
			mController.setSong(upMicSong);
			mController.setSongStudio(mLiveObjectController.getSongStudio());
			LiveObject obj2 = mLiveObjectController
					.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
			Rtmp.RtmpUrls rtmp = obj2.getRtmp();
			ULog.d("rtmp://", "rtmp://host: " + rtmp.host);
			if(!TextUtils.isEmpty(rtmp.host)) {
				rtmp.urlAudio = URLUtils.UrlReplaceHost(rtmp.urlAudio, rtmp.host);
				rtmp.urlVideo = URLUtils.UrlReplaceHost(rtmp.urlVideo, rtmp.host);
				obj2.setPlayBufferTime(400);
			}
		} 
	}
    // whether the pending up-mic dialog is for the multi mic
    private boolean mIsmulti;
    /**
     * Mic id and multi flag from the last up-mic dialog; callDownMic uses them to cancel that mic.
     */
    private String mMid;
    /**
     * Give-up button of the up-mic dialogs: it cancels the dialog and sends a cancel with action
     * OnLine for the given mic. startTime is 0 unless the input panel was open, so taps then
     * always count.
     */
    private class DownMicOnClickListener implements View.OnClickListener {
        private String mMid = null;
        boolean isMulti = false;
        private Dialog dialog;
        private long startTime;
        public DownMicOnClickListener(Dialog dialog, long startTime, String mid, boolean ismulti) {
            this.dialog = dialog;
            this.startTime = startTime;
            mMid = mid;
            isMulti = ismulti;
        }

        @Override
        public void onClick(View v) {
            if (System.currentTimeMillis() - startTime >= 2000) {// 表演开始首页启动Dialog时，少于2s的双击操作不处理
                dialog.cancel();
                downMic(true, null, MicMessage.CannelMicAction.OnLine, mMid, isMulti);
            }
        }

		
    }
    /**
     * Starts publishing on the primary seat with mPubRtmp, using the first URL pair for video or
     * urlpub audio otherwise. Finishing sends a TIME_END cancel, an interrupt shows a toast and
     * cancels, and the song ending empties the lyrics. The song and studio are then handed to the
     * controller.
     */
    @SuppressWarnings("unused")
    private void upMic(boolean isOpenVedio, Song upMicSong, LiveSongStudio.SongStudioMod mod, String media) {
        mController.setMod(mod);
        // 加上视频链接
        if (mPubRtmp != null) {
            String audio = mPubRtmp.urlpub;
            String video = "";
            boolean openvideo = false;
            if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video") && mPubRtmp.urlsList != null && mPubRtmp.urlsList.size() > 0) {
                audio = mPubRtmp.urlsList.get(0).urlAudio;
                video = mPubRtmp.urlsList.get(0).urlVideo;
                openvideo = true;
            }
            if (openvideo) {
                mController.setControllerType(LiveController.LiveControllerType.VideoRecord);
            } else {
                mController.setControllerType(LiveController.LiveControllerType.AudioRecord);
            }
            LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
            Rtmp.RtmpUrls url = new Rtmp.RtmpUrls();
            url.media = media;
            url.uid = Session.getCurrentAccount().uid;
            url.urlAudio = audio;
            url.urlVideo = video;
            if (openvideo)
                type = LiveObject.LiveObjectType.VideoRecorder;

            User user = new User();
            user.mUid = Session.getCurrentAccount().uid;
            mLiveObjectController.addLiveObject(LiveObjectController.LiveObjectIndex.Primary, type, url, mod, upMicSong, user, null);

            LiveObject obj = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
            obj.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

                @Override
                public void onFinished(BaseSongStudio st) {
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
                public void OnInterrupted(BaseSongStudio st, AudioNode.InterruptAction action) {
                    if (action == AudioNode.InterruptAction.NET_Error) {
                        Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, getResources().getString(R.string.recording_send_error));
                    }

                    if (action == AudioNode.InterruptAction.Error) {
                        Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "程序异常");
                    }

                    downMic(true, action, null);
                }
            });
            // 原唱结束恢复歌词控制器状态
            obj.setOnSongEndListener(new OnSongEndListener() {

                @Override
                public void onSongEnd() {
                    mController.updateEmptyLyric();
                }

            });
            mLiveObjectController.startLiveObject(LiveObjectController.LiveObjectIndex.Primary);
        }
        mController.setSong(upMicSong);
        mController.setSongStudio(mLiveObjectController.getSongStudio());
        mLiveObjectController.startLiveObject(LiveObjectController.LiveObjectIndex.Primary);
    }
    /**
     * Connect-mic offer shown as a full-screen dialog with a 15 s countdown. Accepting sends
     * Message_MultiMedia with audio or video, giving up sends a multi cancel, and a timeout closes
     * the dialog and releases the mic locally. Key presses are swallowed, so back cannot close it.
     */
    private void conFirmUpMicDialog(final Song song, final String media, final String mid) {
        long startTime = 0;
        if (findViewById(R.id.room_message).getVisibility() == View.VISIBLE) {
            startTime = System.currentTimeMillis();
        }

        backToCurrentActivity();

        KShareUtil.hideSoftInputFromActivity(this);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final View view = dialog.getLayoutInflater().inflate(R.layout.dialog_is_up_mic_v4, null);
        TextView textUp = (TextView) view.findViewById(R.id.dialog_up_title);
        if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
            textUp.setText(R.string.room_multi_up_mic_video);
        } else {
            textUp.setText(R.string.room_multi_up_mic_audio);
        }
        View giveUpView = view.findViewById(R.id.mic_give_up);
        ViewGroup.LayoutParams mLayoutParams = giveUpView.getLayoutParams();
        mLayoutParams.width = (UIUtil.getInstance().getmScreenWidth() * 4) / 5;
        giveUpView.setLayoutParams(mLayoutParams);

        giveUpView.setOnClickListener(new DownMicOnClickListener(dialog, startTime,mid,true));
        mMid = mid;
        mIsmulti = true;

        view.findViewById(R.id.btn_audio_mode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.cancel();

                KShareUtil.closeFragment(SimpleLiveRoomActivity.this);

                SimpleMessage msg = new SimpleMessage(SimpleMessage.SimpleType.Message_MultiMedia, mRoom);
                if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
                    msg.mMedia = "video";
                } else {
                    msg.mMedia = "audio";
                }
                if (mRouter != null) {
                    mRouter.sendMessage(msg.getSocketMessage(), false);
                }
                NotificationUtils.cancelNotifcation(SimpleLiveRoomActivity.this);
            }
        });

        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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

        // Counts from 15 down to 0 in one-second steps, so the timeout comes about 15 s after
        // showing; at 0 it stops re-posting.
        mHandler.postDelayed(new Runnable() {
            private int time = 15;

            @Override
            public void run() {
                ((TextView) view.findViewById(R.id.mic_count_down)).setText(String.format(getString(R.string.room_multi_up_mic_count_down), time));
                if (time == 0) {
                    if (dialog != null && dialog.isShowing()) {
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
    /**
     * Main mic offer. It works like conFirmUpMicDialog but uses a room-class title, sends
     * Message_Media on accept, sends a normal cancel on give-up and calls downMic(mid) on timeout.
     * The song is kept in mMicSong for upMic.
     */
    private void isUpMicDialog(final Song upMicSong, final String media, final String mid) {
        long startTime = 0;
        if (findViewById(R.id.room_message).getVisibility() == View.VISIBLE) {
            startTime = System.currentTimeMillis();
        }
        backToCurrentActivity();
        mMicSong = upMicSong;
        KShareUtil.hideSoftInputFromActivity(this);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final View view = dialog.getLayoutInflater().inflate(R.layout.dialog_is_up_mic_v4, null);
        TextView textview = (TextView) view.findViewById(R.id.dialog_up_title);
        if (textview != null && mRoom != null)
        {
            switch (mRoom.getRoomClass())
            {
                case Show:
                    textview.setText(R.string.roomshow_up_mic_tip);
                    break;
                default:
                    textview.setText(R.string.room_up_mic_tip);
                    break;
            }
        }
        View giveUpView = view.findViewById(R.id.mic_give_up);
        ViewGroup.LayoutParams mLayoutParams = giveUpView.getLayoutParams();
        mLayoutParams.width = (UIUtil.getInstance().getmScreenWidth() * 4) / 5;
        giveUpView.setLayoutParams(mLayoutParams);
        giveUpView.setOnClickListener(new DownMicOnClickListener(dialog,startTime,mid,false));
        mMid= mid;
        mIsmulti = false;
        view.findViewById(R.id.btn_audio_mode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                KShareUtil.closeFragment(SimpleLiveRoomActivity.this);

                SimpleMessage msg = new SimpleMessage(SimpleMessage.SimpleType.Message_Media, mRoom);
                MobclickAgent.onEvent(SimpleLiveRoomActivity.this, "ShangMaiSuccessed");
                if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
                    msg.mMedia = "video";
                } else {
                    msg.mMedia = "audio";
                }
                if (mRouter != null) {
                    mRouter.sendMessage(msg.getSocketMessage(), false);
                }
                NotificationUtils.cancelNotifcation(SimpleLiveRoomActivity.this);
            }
        });

        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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

        mHandler.postDelayed(new Runnable() {
            private int time = 15;

            @Override
            public void run() {
                ((TextView) view.findViewById(R.id.mic_count_down)).setText(String.format(getString(R.string.room_up_mic_count_down), time));
                if (time == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        downMic(mid);
                    }
                    mHandler.removeCallbacks(this);
                } else {
                    time--;
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 0);

    }

    /**
     * Cancels the mic from the last offer dialog, but only while this device is publishing.
     */
    public void callDownMic(){
        // 停止演唱
        if(mLiveObjectController.haveRecorder()){
            downMic(true, null, MicMessage.CannelMicAction.OnLine,mMid,mIsmulti);
        }
    }
    /**
     * Shows the same count on the right badge and the family icon.
     */
    public void updateClubApplyNotify(int num) {
        KShareUtil.setTip(num, (Button)findViewById(R.id.notify_count_right));
        KShareUtil.setNumUpIcon(num, (TextView)findViewById(R.id.notify_count_farmily));
    }
    /**
     * Runs once per activity; only a signed-in owner or vice admin requests the notify counts.
     */
    private void initNotifyForApply(){
        if(!hasGetNotify){
            hasGetNotify = true;
            Account account = Session.getCurrentAccount();
            if (account != null && !account.isAnonymous() && isAdminUser(account.uid, false)) {
                Account user = new Account();
                user.uid = account.uid;
                user.setListener(mApplyRequestListener);
                String rid = "";
                if (mRoom != null) {
                    rid = mRoom.rid;
                }
                user.updateNotifyNum(rid);
            }
        }
    }
    private void showRoomInfo(Room room) {
        showRoomInfo(room, false, false);
    }

    /**
     * Also clears any running gift animations in both gift views.
     */
    private void showPlayerInfo(User user, boolean timer) {
        mController.showPlayInfo(user, timer);
        mGiftView.cleanGifts();
        if (mCenterGiftView != null) {
            mCenterGiftView.cleanGifts();
        }
    }

    /**
     * Shows the marquee when the room text is non-empty and room.marquee_enable is 1, and restarts
     * the scroll only when the text changed; the scroll distance is the text's measured width in
     * px. Otherwise the notice is hidden.
     */
    private void updateNotice(Room room, boolean update) {
        if(mRoom == null || isFinishing()){
            return;
        }
        final TextView room_notice = (TextView) this.findViewById(R.id.room_notice);
        final MarqueeText room_notice_layout = (MarqueeText) this.findViewById(R.id.room_notice_layout);
        if (!TextUtils.isEmpty(mRoom.marquee_text) && room.marquee_enable == 1) {
            if (room_notice.getVisibility() != View.VISIBLE) {
                room_notice.setVisibility(View.INVISIBLE);
            }
            if (!mRoom.marquee_text.equalsIgnoreCase(room_notice.getText().toString())) {
                room_notice.setText(mRoom.marquee_text);
                Paint paint = room_notice.getPaint();
                String str = room_notice.getText().toString();
                int textWidth = (int) paint.measureText(str);
                room_notice_layout.startScroll(textWidth);
            }

        } else {
            room_notice.setVisibility(View.GONE);
        }
    }

    /**
     * Makes room the current mRoom, starts club relation and notify loading for club rooms, passes
     * the room class to every adapter and shows the room info. With showMicUser it also shows the
     * main mic user. If that user has no banzou time above 0, it returns before the later steps,
     * including the queue label; otherwise it records the user, opens players when show is set and
     * restarts the timer.
     */
    private void showRoomInfo(Room room, boolean show, boolean showMicUser) {
        if (room != null) {
            mRoom = room;
            // The delayed task reads mRoom when it runs, so a room set within that second is the
            // one shown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNotice(mRoom, false);

                }
            }, 1000);

            if(mRoom.isClubRoom()){
                if(mGetRelation == null){
                    mGetRelation = new Club(mRoom.mClub.mId);
                    mGetRelation.getRelation();
                }
                initNotifyForApply();
            }

            if (liveMessageAdapters != null) {
                for (int i = 0; i < liveMessageAdapters.size(); i++) {
                    RoomMessgeAdapter adapter = (RoomMessgeAdapter) liveMessageAdapters.get(i);
                    if (adapter != null) {
                        adapter.setRoomClass(mRoom.getRoomClass());
                    }
                }
            }

            mController.showRoomInfo(mRoom);
            if (showMicUser) {
                if (room.micUser != null) {// 主麦上有人世才去更新主麦信息、头像、显示计时器等
                    showPlayerInfo(room.micUser, false);
                    if (room.micUser.mBanzou == null || room.micUser.mBanzou.bztime <= 0) {
                        return;
                    }

                    if (mMicUser == null)
                    {
                        mMicUser = room.micUser;
                    }
                    if (!mMicUser.mUid.equalsIgnoreCase(room.micUser.mUid))
                    {
                        mMicUser = room.micUser;
                    }
                    processRecorderUser(mMicUser);

                    if (show) {// boolean show, 如果为true, 第一次进入房间，判断当前主麦是否有人，有的话就打开mediaplayer
                        openMediaPlayer(mAudRtmpUrl, 0);
                        if (mRightAudRtmpUrl != null) {
                            openMediaPlayer(mRightAudRtmpUrl, 1);
                        }
                        mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mMicUser);
                    }

                    if (room.micUser.mBanzou != null) {
                        mController.stopTimer();
                        mController.beginTimer(room.micUser.mBanzou.bztime, room.escaped, room.totalescaped);
                    }
                } else {// 主麦没人
                    showPlayerInfo(null, false);
                    closeMediaPlayer(-1);
                }
            }

            ULog.d("roomdebug", "----------麦序111-心跳更新----" + mRoom.micnt);
            ((TextView) this.findViewById(R.id.btn_room_spend_top)).setText("麦序(" + mRoom.micnt + ")");
        }
    }

    /**
     * A micNum of "-1" leaves the queue label unchanged; the visible mic list is refreshed either
     * way.
     */
    private void micMessageNotify(LiveMessage message) {

        if (message instanceof MicMessage) {
            MicMessage mic = (MicMessage) message;
            if (!"-1".equalsIgnoreCase(mic.micNum)) {
                ULog.d("roomdebug", "----------麦序222-上下麦更新----" + mic.micNum);

                mRoom.micnt = mic.micNum;
                ((TextView) findViewById(R.id.btn_room_spend_top)).setText("麦序(" + mic.micNum + ")");
            }

            refreshMicList();

        }
    }
    /**
     * Remembers the song in upMicSongList so OpenMicMessage can find it, then sends a mic request
     * with the banzou and song ids; local songs also carry name, singer and duration.
     */
    private void reqMic(Song song, String media) {

        upMicSongList.add(song);
        ULog.d(TAG, "intent.getAction()=" + song.toString());
        MicMessage mic = new MicMessage(MicMessage.MicType.ReqMic, mRoom);

        if (mRoom.getRoomClass() == Room.RoomClass.Show) {
            mic.mBzid = song.bzid;
            mic.mSongId = song.uid;
        } else {
            mic.mBzid = song.bzid;
            mic.mSongId = song.uid;
        }

        if (song.isLocal) {
            mic.mSongName = song.name;
            mic.mSongArtist = song.singer;
            mic.mSongDuration = song.mDuration;
        }

        mic.mMedia = media;

        if (mRouter != null) {
            mRouter.sendMessage(mic.getSocketMessage(), false);
        }
    }


    /**
     * Once mRecorderUser is the signed-in user it stays that way; otherwise it takes the new user.
     */
    private void processRecorderUser(User user)
    {
        if (mRecorderUser == null || !mRecorderUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid))
        {
            mRecorderUser = user;
        }

    }

    /**
     * Shows the score dialog only for a non-null user.
     */
    private void showUserScoreDialog(final User user)
    {
        if (user != null)
        {
            new DialogPkResults(this, user, mRoom).showDialog();
        }
    }

    private boolean isMyFollow(String uid) {
        return SimpleUserList.isMyFollow(uid);
    }

    /**
     * Private chat from the message center is passed on only when the sender is someone the user
     * follows. Other keys and unparsed messages go straight to the handler.
     */
    private void processMessageCenterMessage(SocketMessage message) {
        if (message != null && message.mResult != null && message.mResult.mParseResult != null && ((LiveMessage) message.mResult.mParseResult).mKey != null) {
            switch (((LiveMessage) message.mResult.mParseResult).mKey) {
                case Message_STalk:
                    ChatMessage msg = (ChatMessage) message.mResult.mParseResult;
                    if (msg != null && msg.mFrom != null) {
                        boolean followed;
                        followed = isMyFollow(msg.mFrom.mUid);
                        if (!followed) {
                            return;
                        }
                    }
                    break;

                default:
                    break;
            }

        }

        sendMessageToHandle(message);
    }

    /**
     * Queues the message as code 1, so processSocketMessage handles it on the handler's thread.
     */
    private void sendMessageToHandle(SocketMessage message) {
        if (message != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }
	private Rtmp mPubRtmp = null; // 推流地址，主播自己决定是否上麦
	/**
	 * Primary playback URLs, taken from the join ack or a change-mic message.
	 */
	private Rtmp.RtmpUrls mAudRtmpUrl = null; // 播流地址
    /**
     * Secondary playback URLs: the second entry in the join ack's list, or the URLs from a multi
     * change-mic; null when the room has none.
     */
    private Rtmp.RtmpUrls mRightAudRtmpUrl = null;
    /**
     * Song kept from isUpMicDialog for upMic in non-Show rooms.
     */
    private Song mMicSong = null;
    private User mRecorderUser = null;
	private RoomUserList mUserList;
	/**
	 * User on the secondary seat, set by a multi change-mic and cleared when a multi media answer
	 * is not Accept.
	 */
	private User mMicRightUser = null;
	
	// 获取麦序列表后判断能否点歌
	public void checkCanGetMic(String rid) {
		// Builds the queue request once and reloads it on each call. The result goes to
		// RoomUtil.isCanEnterDiange with the room and main mic user; a failure shows a network
		// error toast.
		if (mUserList == null) {
			mUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
			mUserList.roomid = rid;
			mUserList.setListener(new SimpleRequestListener() {

				public void onRequestFinished(RequestObj rObj) {
					RoomUtil.isCanEnterDiange(SimpleLiveRoomActivity.this, mRoom, mUserList, mMicUser);
				}

				public void onRequestFailed(RequestObj rObj) {
					Toaster.showLong(SimpleLiveRoomActivity.this,"网络异常");
				}
			});

		}
		mUserList.refreshPage();
	}
	
	/**
	 * Refreshes the queue list only while page 2 is visible.
	 */
	public void refreshMicList() {
		if (mPager.getCurrentItem() == 2) {
			UserListFragment fragment = (UserListFragment)mAdapter.getItem(2);
			fragment.onPullDownToRefresh();
		}
	}

	/**
	 * Rebuilds a socket message from the "extends" extra and logs any "extend_error". Private
	 * messages go to processMessageCenterMessage; other actions are ignored.
	 */
	private class MessageCenterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MessageCenterAction type = MessageCenterAction
					.createCenterAction(action);
			SocketMessage.MessageError error = null;
			SocketMessage message = null;

			if (intent.hasExtra("extend_error")) { // error
				error = (SocketMessage.MessageError) intent.getSerializableExtra("extend_error");
			}

			if (intent.hasExtra("extends")) { // message
				message = SocketMessage.createMessage(
						intent.getStringExtra("extends"), null);
			}

			if (message != null) {
				ULog.d(TAG,
						"messageCenterReceiver: message: "
								+ message.getSocketMessageValue());
			}

			if (error != null) {
				ULog.d(TAG,
						"messageCenterReceiver: error: "
								+ error.getErrorString() + "; code: "
								+ error.getError());
			}

			switch (type) {
			case MessageCenter_Private:
				processMessageCenterMessage(message);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Server offer of the secondary seat: saves the publish addresses and shows the connect-mic
	 * dialog.
	 */
	private class MultiOpenMicMessge extends LiveMessageProcess{
		@Override
		public void serverMessage(LiveMessage message) {
			processOpenMic(message);
		}
		
		private void processOpenMic(LiveMessage message) {
			if (message instanceof MicMessage) {
				MicMessage mic = (MicMessage) message;
				mRightPubRtmp = mic.mRtmp;
				conFirmUpMicDialog(null, mic.mMedia, mic.mMicId);
			}
		}
	}
	/**
	 * Uses the base behaviour, so every flag ends in the empty comProcess.
	 */
	private class MultiConfirmMicMessage extends LiveMessageProcess{
	}
	
	/**
	 * The inviter's ack shows success and returns to the room; other flags add the line to public
	 * chat.
	 */
	private class MultiInviteMicMessage extends LiveMessageProcess{
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "操作成功");
			backToCurrentActivity();
		}
		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
	}
	
	/**
	 * New secondary user: saves the URLs and the user. When a signed-in user left the seat, the
	 * change is logged and the secondary player stops.
	 */
	private class MultiChangeMicMessage extends LiveMessageProcess{
		@Override
		public void comProcess(LiveMessage message) {
			micMessageNotify(message);
			if (message instanceof MicMessage) {
				MicMessage mic = (MicMessage) message;
				if (mic.mRtmp != null && mic.mRtmp.urlsList != null && mic.mRtmp.urlsList.size() > 0) { 
					mRightAudRtmpUrl = mic.mRtmp.urlsList.get(0);
				}
				mMicRightUser = mic.mUpUser;
				processRecorderUser(mMicRightUser);
				
				if (mic.mDownUser != null && mic.mDownUser.isAnonymous() == false) {
					addMessageToAdapter(0, message, true);
					closeMediaPlayer(1);
				}
			}
		}
	}

	/**
	 * Acks and server messages release the mic locally; broadcasts and normal messages are only
	 * logged to chat.
	 */
	private class MultiColseMicMessage extends LiveMessageProcess{
		@Override
		public void ackMessage(LiveMessage message) {
			downMic();
		}
		
		@Override
		public void serverMessage(LiveMessage message) {
			downMic();
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
		
	}
	
	/**
	 * The ack toasts success, and both the ack and other flags update the queue count.
	 */
	private class MultiDelMicMessage extends LiveMessageProcess{
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomActivity.this, "操作成功");
			micMessageNotify(message);
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			super.comProcess(message);
			micMessageNotify(message);
		}
	}
	/**
	 * Other flags also log to public chat and stop the secondary player.
	 */
	private class MultiCancelMicMessage extends LiveMessageProcess{
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomActivity.this, "操作成功");
			micMessageNotify(message);
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			super.comProcess(message);
			micMessageNotify(message);
			addMessageToAdapter(0, message, true);
			closeMediaPlayer(1);
		}
	}
	
	/**
	 * A request from someone else raises the connect badge to 1, but only for the Show-room main
	 * mic user.
	 */
	private class MultiReqMicMessage extends LiveMessageProcess{
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomActivity.this, "申请连麦成功，请耐心等待主麦连麦");
			micMessageNotify(message);
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			if (canDoConnectMic()) {
				setMultiReqNum(1);
			}
		}
	}
	
	/**
	 * Decides per club event whether to show the line. Applications always show (and count for
	 * admins); rejections and admin removals show only to the user concerned; departures by users
	 * show only to the owner; agree, join and dissolve always show. TalkTo lines go to page 1,
	 * others to page 0. Acks are ignored.
	 */
	private class FamilyMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			boolean addToAdapter = false;
			if (message instanceof ClubMessage) {
				ClubMessage clubmsg = (ClubMessage)message;
				if (isMe(clubmsg.mClubUser)) {
					// 与自己相关的家族消息，刷新关系状态
					mGetRelation.getRelation();
				}
				switch(clubmsg.mType) {
				case APPLY:
					if (isAdminUser(Session.getCurrentAccount().uid, false)) {
						mClubUserApply++;
						updateClubApplyNotify(mClubUserApply);
					}
					addToAdapter = true;
					break;
				case APPLY_DISAGREE:
					if (isMe(clubmsg.mClubUser)) {
						addToAdapter = true;
					}
					break;
				case APPLY_AGREE:
					addToAdapter = true;
					break;
				case JOIN:
					addToAdapter = true;
					break;
				case LEAVE_By_Admin:
					if (isMe(clubmsg.mClubUser)) {
						addToAdapter = true;
					}
					break;
				case LEAVE_By_User:
					if (isAdminUser(Session.getCurrentAccount().uid)) {
						addToAdapter = true;
					}
					break;
				case DISSOLVE:
					addToAdapter = true;
					break;
				}
				if (addToAdapter) {
					switch (clubmsg.mPanel) {
					case TalkTo:
						if (liveMessageAdapters.size() >= 1) {
							if (mPager.getCurrentItem() != 1) {
								
							}
							addMessageToAdapter(1, message, true);
						}
						break;
					default:
						addMessageToAdapter(0, message, true);
						break;
					}
				}
			}
			
		}
	}

	/**
	 * Acks are ignored; other flags pass a new banzou to the controller.
	 */
	private class ChangeBanzouMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof MicMessage) {
				MicMessage mic = (MicMessage) message;
				if (mController != null && mic.mBanzou != null) {
					mController.changeBanzou(mic.mBanzou);
				}
			}
		}
	}
	
	/**
	 * Free global gifts are skipped when the isShowFreeGift preference is off. Otherwise the gift
	 * is marked global and played in the center view, muted when it came from another room. An
	 * unknown gift reloads the gift list.
	 */
	private class GlobalGiftMessageProcess extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof GiftMessage) {
				GiftMessage giftMsg = (GiftMessage) message;
				if (null != giftMsg) {
					Gift giftObj = giftMsg.getGift();
					if(giftObj!=null){
						if("0".equalsIgnoreCase(giftObj.price)){
							boolean isShowFreeGift = PreferencesUtils.loadPrefBoolean(
									SimpleLiveRoomActivity.this, "isShowFreeGift", true);
							if(!isShowFreeGift){
								return;
							}
						}
					}
					ULog.d("SocketRouter", "Global Gift: " + giftObj);

					if (giftObj != null) {
						// 这里默认为全局
						giftObj.mGlobal = "1";
						if (!mRoom.rid.equalsIgnoreCase("" + giftMsg.mRid)) {
							// 如果是别的房间推送过来的全局礼物则屏蔽声音
							giftObj.mPlaySound = false;
						}
						mCenterGiftView.playGiftAnim(mConfigProgram, giftObj, giftMsg);
					} else {
						KShareApplication.getInstance().initGiftList();
					}
				}
			}
		}
	}
	
	/**
	 * Non-empty text is shown as a short centered toast.
	 */
	private class ToastMessage  extends LiveMessageProcess {
		
		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof SimpleMessage) {
				SimpleMessage msg = (SimpleMessage)message;
				if (!TextUtils.isEmpty(msg.mMsg)) {
					Toaster.showShortAtCenter(SimpleLiveRoomActivity.this, msg.mMsg);
				}
			}
		}
	}
	
	/**
	 * Vehicle messages whose gift class is not vehicle_a play a vehicle animation. Panel TalkTo
	 * goes to page 1, Both to pages 0 and 1, and any other panel to page 0 only; additions to page
	 * 1 bump the chat badge when that page is not showing.
	 */
	private class ServerSysMessage extends LiveMessageProcess{
		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof SimpleMessage) {
				SimpleMessage msg = (SimpleMessage)message;
				if (msg.mUser != null) { 
					if (msg.mUser.gift != null && msg.mFlag == LiveMessage.Message_Flag.Message_Vehicle && !"vehicle_a".equalsIgnoreCase(msg.mUser.gift.classType)) {
						//将座驾推送到动画界面
						mCenterGiftView.playVehicleAnim(msg, mRoom, SimpleLiveRoomActivity.this);
					}
				}
				switch (msg.mPanel) {
				case TalkTo:
					break;
				case Both:
				  addMessageToAdapter(0, message, true);
					break;
				default:
					addMessageToAdapter(0, message, true);
					return;
				}
				if (mPager.getCurrentItem() != 1) {
						mChatNumTip += 1;
						KShareUtil.setNumUpIcon(mChatNumTip, (Button)SimpleLiveRoomActivity.this.findViewById(R.id.notify_count_middle));
				}
				addMessageToAdapter(1, message, true);
			}
		}
	}

	/**
	 * Any flag of this key closes the room with a notice.
	 */
	private class MuteRoomMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			showRoomMuted("房间被封");
		}
	}
	
	/**
	 * Any flag of this key closes the room with a notice.
	 */
	private class FamilyDisMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			showRoomMuted("家族已解散");
		}
	}
	
	/**
	 * The user's own ack starts the heartbeat and secondary publishing. For other flags: when the
	 * secondary user is oneself, only the seat user is set; an Accept answer restarts the
	 * secondary player with the mix flag; any other answer clears the secondary seat.
	 */
	private class MultiMediaMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			SimpleMessage micMsg = (SimpleMessage) message;

			startHeartBeat();
			MultiUpMic(false, null, LiveSongStudio.SongStudioMod.Perform, micMsg.mMedia);
			mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);
		}
		@Override
		public void comProcess(LiveMessage message) {
			if (mMicRightUser != null && mMicRightUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);
			} else if (message instanceof SimpleMessage) {
				SimpleMessage msg = (SimpleMessage) message;
				if (msg.mAckType == SimpleMessage.ACKType.Accept && mRightAudRtmpUrl != null && mMicRightUser != null) {
					mRightAudRtmpUrl.isMixStream = mMicRightUser.isMixStreams;
					closeMediaPlayer(1);
					openMediaPlayer(mRightAudRtmpUrl, 1);
					mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);
				} else {
					mRightAudRtmpUrl = null;
					mMicRightUser = null;
					closeMediaPlayer(1);
				}

				// 将消息加入到adapter中
				addMessageToAdapter(0, message, true);
			}
		}
	}
	
	/**
	 * 通知开始播放自己流的消息
	 *
	 */
	private class MediaMessage extends LiveMessageProcess {
		/**
		 * Show rooms publish in Perform mode without a song; other rooms use the song saved by
		 * isUpMicDialog.
		 */
		@Override
		public void ackMessage(LiveMessage message) { // 仅需要播放自己的流
			// 启动音频播放
			SimpleMessage micMsg = (SimpleMessage)message; // 主播通知
			startHeartBeat(); // 主播起流，全体开始发心跳
			if(mRoom.getRoomClass() == Room.RoomClass.Show) {
				// 演唱会上麦用户类型为表演，已上麦自动进入表演房间模式
				upMic(false, null, LiveSongStudio.SongStudioMod.Perform, micMsg.mMedia);
				boolean isFirstShow = PreferencesUtils.loadPrefBoolean(SimpleLiveRoomActivity.this, "isFirstShow", true);
				
				if (isFirstShow) {
					PreferencesUtils.savePrefBoolean(SimpleLiveRoomActivity.this, "isFirstShow", false);
					toastTip("点歌演唱", 5000);
				}
				
			} else {
				upMic(false, mMicSong, LiveSongStudio.SongStudioMod.Normal, micMsg.mMedia);
			}
			
		}
		/**
		 * When the controller is in a record mode, only the primary seat user is set. Otherwise a
		 * message with an anchor replaces the main mic user and stops all players; then the
		 * primary stream is played from mAudRtmpUrl and the timer restarts with beginTimer(-1, 0,
		 * 0).
		 */
		@Override
		public void comProcess(LiveMessage message) {
			// 设置当前的播放器状态
			if(mController.isRecordController()) { // 如果上麦是直播权限，则播放声音
				mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mMicUser);
				return;
			} 
			if (message instanceof SimpleMessage) { // 其它用户上麦播放
				SimpleMessage msg = (SimpleMessage)message;
				if (msg.mAnchor != null) { // 有主播信息时，才能开启声音监听
					mMicUser = msg.mAnchor;
					processRecorderUser(mMicUser);
					ULog.d(TAG, "Message_Media - micUser: " + mMicUser.mUid);
					closeMediaPlayer(-1); // 到这里立马断开上一个。
				}
				// 确认是否有混音操作。
				if(mAudRtmpUrl != null && mMicUser != null) {
					mAudRtmpUrl.isMixStream = mMicUser.isMixStreams;
					showPlayerInfo(mMicUser, true);
					
					openMediaPlayer(mAudRtmpUrl, 0); // 播放
					
					mController.stopTimer();
					mController.beginTimer(-1, 0, 0);
					mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mMicUser); // 设置正在播放的人
				}
			}
		}
	}
	
	/**
	 * Replaces only the vice admin and VIP lists; the other room fields are kept.
	 */
	private class RoomModMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			SimpleMessage msg = (SimpleMessage)message;
			if(msg.retRoom != null && mRoom != null) {
				mRoom.mViceAdmins = msg.retRoom.mViceAdmins;
				mRoom.mVips = msg.retRoom.mVips;
			}
		}
	}
	
	/**
	 * 房间属性的变更
	 *
	 */
	private class RoomUpdateMessage extends LiveMessageProcess {
		/**
		 * Applies each changed property to mRoom and parses the numeric ones with Integer.valueOf;
		 * for example, TalkFreq "5" sets a 5 s cooldown for the next public send. The room view is
		 * refreshed afterwards, and a Type change also updates the user list when it is visible.
		 */
		@Override
		public void comProcess(LiveMessage message) {
			SimpleMessage msg = (SimpleMessage)message;
			if(msg.mPropertys != null && msg.mPropertys.size() > 0) {
				for(int i = 0; i < msg.mPropertys.size(); ++i) {
					SimpleMessage.Property type = msg.mPropertys.get(i);
					switch (type.getType()) {
						case RoomName:
							mRoom.name = type.getNewValue();
							break;
						case MarqueeEnable:
							mRoom.marquee_enable = Integer.valueOf(type.getNewValue());
							updateNotice(mRoom, true);
							break;
						case MarqueeText:
							mRoom.marquee_text = type.getNewValue();
							updateNotice(mRoom, true);
							break;
						case Type:
							mRoom.setRoomClass(Room.RoomClass.getType(type.getNewValue()));
							if(mPager.getCurrentItem() == 2) { // 用户列表模式更新
								UserListFragment userList = (UserListFragment)(mAdapter.getItem(2));
								userList.updateMode(mRoom);
							}
							break;
						case TalkFreq:
							mRoom.talk_fre_time = Integer.valueOf(type.getNewValue());
							break;
						case LevelRestrict:
							mRoom.talk_level = Integer.valueOf(type.getNewValue());
							break;
						case FreegiftFreq:
							mRoom.send_flower_fre_time = Integer.valueOf(type.getNewValue());
							break;
						default:
							break;
					}
				}
			}
			showRoomInfo(mRoom);
		}
	}
	
	/**
	 * 离开房间
	 *
	 */
	private class LeaveMessage extends LiveMessageProcess {
		/**
		 * The user's own leave ack and server leaves are ignored; for others, the room counts are
		 * updated and only the owner leaving is logged.
		 */
		@Override
		public void ackMessage(LiveMessage message) {
		}
		@Override
		public void serverMessage(LiveMessage message) {
		}
		@Override
		public void comProcess(LiveMessage message) {
			SimpleMessage msg = (SimpleMessage)message;
			// 更新房间的数据
			if(mRoom == null && msg.retRoom != null) mRoom = msg.retRoom;
			mRoom.copyBaseInfo(msg.retRoom);
			showRoomInfo(mRoom);
			// 显示消息的内容
			if (msg.mUser.mUid.equalsIgnoreCase(mRoom.owner.mUid)) { // 房主离开
				addMessageToAdapter(0, message, true);
			}
			
		}
	}
	
	/**
	 * 踢人消息
	 *
	 */
	private class KickUserMessage extends LiveMessageProcess {
		/**
		 * The ack confirms one's own kick; other flags log the kick to public chat.
		 */
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "踢人成功");
		}
		@Override
		public void serverMessage(LiveMessage message) {
			SimpleMessage msg = (SimpleMessage)message;
			if (msg.mUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) { // 被踢的是自己
				showRoomMuted("你被管理员踢出了房间");
			}
		}
		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
	}
	
	/**
	 * 上麦的处理
	 *
	 */
	private class OpenMicMessage extends LiveMessageProcess {
		/**
		 * Ack and server openings take the same path.
		 */
		@Override
		public void ackMessage(LiveMessage message) {
			processOpenMic(message);
		}
		@Override
		public void serverMessage(LiveMessage message) {
			processOpenMic(message);
		}
		/**
		 * Finds the queued song by banzou id when no song id is given, otherwise by song id: first
		 * in upMicSongList, then in downloads, then among local songs. Show rooms offer the mic
		 * even without a song; other rooms need one or ask the user to queue again.
		 */
		private void processOpenMic(LiveMessage message) {
			if(message instanceof MicMessage) {
				MicMessage mic = (MicMessage)message;
				mPubRtmp = mic.mRtmp; // 获取推流地址通知
				ULog.d(TAG, "" + mic.mBanzou);
				if(mic.mBanzou != null && !TextUtils.isEmpty(mic.mBanzou.bzid)) { // 此处取下载过的歌曲，并且判断当前歌曲是否在下载列表中
					Song upsong = null;
					for(Song song : upMicSongList) {
						ULog.d(TAG, "openmic: bzid: " + mic.mBanzou.bzid + "; song.bzid: " + song.bzid);
						if(TextUtils.isEmpty(mic.mSongId)) {
							if(mic.mBanzou.bzid.equalsIgnoreCase(song.bzid)) {
								// Removing and breaking at once keeps the loop from iterating a
								// changed list.
								upMicSongList.remove(song);
								upsong = song;
								break;
							}
						} else {
							if(mic.mSongId.equalsIgnoreCase(song.uid)) {
								upMicSongList.remove(song);
								upsong = song;
								break;
							}
						}
					}
					
					if(upsong == null) {
						if(TextUtils.isEmpty(mic.mSongId)) { // 可能是缓存中的歌曲
							upsong = Channel.getDownloadSong(mic.mBanzou.bzid);
						} else {
							upsong = Channel.getDownloadSong(mic.mSongId);
						}
					}
					
					if(upsong == null && !TextUtils.isEmpty(mic.mSongId)) { // 可能是本地已经下载的歌曲中
						String localid = Song.getLocalSongUID(mic.mSongId);
						upsong = LocalSongUtils.getLocalSong(SimpleLiveRoomActivity.this, localid);
					}
					
					if(mRoom.getRoomClass() == Room.RoomClass.Show) {// 演唱会房间不需要选择
						ULog.d("SocketRouter", "upmicdialog: "+mic.mMicId);
						isUpMicDialog(upsong, mic.mMedia, mic.mMicId);
					} else {
						if(upsong != null) {
							isUpMicDialog(upsong, mic.mMedia, mic.mMicId);
						} else {
							// 当前排麦歌曲已经被删除，提示重新排麦
							Toaster.showLong(SimpleLiveRoomActivity.this, "排麦的歌曲被删除，请重新排麦");
						}
					}
				}
			}
		}
	}
	
	/**
	 * 下麦处理
	 *
	 */
	private class CloseMicMessage extends LiveMessageProcess {
		/**
		 * Acks and server messages release the mic locally; other flags log to chat.
		 */
		@Override
		public void ackMessage(LiveMessage message) {
			downMic();
		}
		@Override
		public void serverMessage(LiveMessage message) {
			downMic();
		}
		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
	}

	/**
	 * 取消排麦消息
	 *
	 */
	private class CancelMicMessage extends LiveMessageProcess {
		/**
		 * Only queue cancellations by an admin or by the user are logged; other reasons only
		 * update the count.
		 */
		@Override
		public void ackMessage(LiveMessage message) {
			micMessageNotify(message);
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "操作成功");
		}
		@Override
		public void comProcess(LiveMessage message) {
			micMessageNotify(message);
			MicMessage mic = (MicMessage)message;
			switch (mic.mReason) {
				// 被管理员移除或用户自己取消排麦
				case ADMIN_CANCEL_MIC_QUEUE:
				case USER_CANCEL_MIC_QUEUE:
					addMessageToAdapter(0, message, true);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 排麦申请消息
	 *
	 */
	private class ReqMicMessage extends LiveMessageProcess {
		/**
		 * The ack updates the count and, for a launch with media, confirms the queue; other flags
		 * update the count and log.
		 */
		@Override
		public void ackMessage(LiveMessage message) {
			micMessageNotify(message);
			MobclickAgent.onEvent(SimpleLiveRoomActivity.this, "PaiMaiSuccessed");
			if(mMedia != null) {
				Toaster.showShortAtCenter(SimpleLiveRoomActivity.this, "您已经排麦，请耐心等待");
			}
		}
		@Override
		public void comProcess(LiveMessage message) {
			micMessageNotify(message);
			addMessageToAdapter(0, message, true);
		}
	}
	
	/**
	 * 调整排麦顺序
	 *
	 */
	private class AdjustMicMessage extends LiveMessageProcess {
		/**
		 * Only broadcasts update the count and log; other non-ack flags are ignored because
		 * comProcess is not overridden.
		 */
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "调整排麦顺序成功");
		}
		@Override
		public void broadcastMesssage(LiveMessage message) {
			micMessageNotify(message);
			addMessageToAdapter(0, message, true);
		}
	}
	
	/**
	 * 处理礼物消息
	 *
	 */
	private class GiftMessageProcess extends LiveMessageProcess{
		/**
		 * The user's own acks are ignored. Unless it is a hidden free gift, a gift to the user
		 * bumps the gift badge, and the type picks the lists and whether to animate. GuiBin logs
		 * to chat; HanHua logs and animates; SaQian goes to the gift page on the Gift panel and
		 * otherwise animates and logs. Other types log to chat and the gift page, and animate when
		 * sent to the main mic user or to nobody.
		 */
		@Override
		public void ackMessage(LiveMessage message) { // 自己发的礼物
		}
		@Override
		public void comProcess(LiveMessage message) {
			if(message instanceof GiftMessage) {
				boolean showAnim = false;
				GiftMessage giftMsg = (GiftMessage)message;
				if (giftMsg != null) {
					Gift giftObj = giftMsg.getGift();
					// 是否屏蔽免费礼物消息
					if(!(giftObj != null 
							&& "0".equalsIgnoreCase(giftObj.price) 
							&& !PreferencesUtils.loadPrefBoolean(SimpleLiveRoomActivity.this, "isShowFreeGift", true))) {
						// 1、处理给自己的礼物列表
						if(giftMsg.mTo != null && giftMsg.mTo.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
							++mGiftNumTip;
							KShareUtil.setTip(mGiftNumTip, (Button)findViewById(R.id.notify_count_right)); // 消息提示显示
							
							if(mAdapter.mMoreFragment != null) {
								mAdapter.mMoreFragment.tipGiftNum();
							}
						}
						// 2、留言板的显示和大礼物的显示
						if(giftObj != null) {
							switch (giftObj.mType) {
								case GuiBin:
									// 聊天显示
									addMessageToAdapter(0, message, true);
									break;
								case HanHua:
									addMessageToAdapter(0, message, true);
									showAnim = true;
									break;
								case SaQian:
									switch (message.mPanel) {
										case Gift:
											addMessageToAdapter(2, message, true);
											break;
										default:
											showAnim = true;
											addMessageToAdapter(0, message, true);
											break;
									}
									break;  
								default:
									addMessageToAdapter(0, message, true);
									addMessageToAdapter(2, message, true);
									if(mMicUser != null && (giftMsg.mTo == null || mMicUser.mUid.equals(giftMsg.mTo.mUid))) {
										showAnim = true;
									} 
									break;
							}
							
							ULog.d("LiveGiftView", "showAnim: " + showAnim + "gift.id: " + giftObj.gid);
							
							if (showAnim) {
								if (giftMsg.mFrom != null) {
									giftMsg.mFrom.getFullName();
								}
								
							
								// giftMode "1" and shouts use the center view, where messages
								// flagged global are not animated; all other gifts use the side
								// view.
								if ("1".equalsIgnoreCase(mConfigProgram.giftMode) || 
										giftObj.mType == Gift.GiftType.HanHua) {
									
									if (!"1".equalsIgnoreCase(giftMsg.mGlobal))
										mCenterGiftView.playGiftAnim(mConfigProgram, giftObj, giftMsg);
									
								} else {
									mGiftView.playGiftAnim(mConfigProgram, giftObj, giftMsg);
								}
								
							}
						} else { // 没有礼物信息，重新获取礼物信息
							KShareApplication.getInstance().initGiftList();
						}
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Counts join acks, including repeats after a reconnect or a password retry.
	 */
	int joinNumber = 0;
	
	/**
	 * Runs connectRoom in the background, so the socket connect happens off the main thread.
	 */
	private class ConnectRoomTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (mConfig != null) {
				connectRoom(mConfig.addr, mConfig.port);
			}
			return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	
	    }
	}
	
	private class JoinMessage extends LiveMessageProcess {

		/**
		 * The join succeeded: saves any password used for the room, records the visit, and takes
		 * the first two stream URL sets as primary and secondary. It merges extra room info into
		 * the returned room and shows it with players started. A launch with song and media then
		 * queues for the mic.
		 */
		@Override
		public void ackMessage(LiveMessage message) {
			joinNumber++;
			boolean needTip = (
					mRoom != null &&
					!TextUtils.isEmpty(mRoom.passward));
			if (needTip) {
				PreferencesUtils.savePrefString(SimpleLiveRoomActivity.this, "rid" + mRoom.rid, mRoom.passward);
			}
			RoomUtil.saveRoomVisitRord(mRoom, mHandler);
			List<Rtmp.RtmpUrls> rtmpurls =  ((SimpleMessage)message).mRtmp.urlsList;
			if (rtmpurls != null && rtmpurls.size() > 0) {
				mAudRtmpUrl = rtmpurls.get(0);
			}
			if (rtmpurls != null && rtmpurls.size() > 1) {
				mRightAudRtmpUrl = rtmpurls.get(1);
			} else {
				mRightAudRtmpUrl = null;
			}
			if(((SimpleMessage)message).retRoom != null) {
				((SimpleMessage)message).retRoom.copyMoreRoomInfo(mRoom);
			}
			showRoomInfo(((SimpleMessage)message).retRoom, true, true);
			if (mMedia != null && song != null) {
				reqMic(song, mMedia);
			}
		}
		
		@Override
		public void broadcastMesssage(LiveMessage message) {
			super.broadcastMesssage(message);
			
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			// When others join, the room counts are refreshed and the join is logged to public
			// chat.
			if(mRoom == null) {
				mRoom = ((SimpleMessage)message).retRoom;
			}
			mRoom.copyBaseInfo(((SimpleMessage)message).retRoom);
			showRoomInfo(mRoom);
			addMessageToAdapter(0, message, true);
		}
	}
	
	private class TalkMessage extends LiveMessageProcess {
		
		/**
		 * The user's own messages are added once, from the ack; echoed copies with the user's uid
		 * are skipped.
		 */
		@Override
		public void ackMessage(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

		@Override
		public void comProcess(LiveMessage message) {
			if(TextUtils.isEmpty(message.mUid) || !message.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				addMessageToAdapter(0, message, true);
			}
		}
	}
	 
	private class STalkMessage extends LiveMessageProcess {
		
		/**
		 * Secret messages always go to page 1 and bump the chat badge when that page is not
		 * showing.
		 */
		@Override
		public void comProcess(LiveMessage message) {
			
			if(mPager.getCurrentItem() != 1) {
				mChatNumTip++;
				KShareUtil.setNumUpIcon(mChatNumTip, (Button) findViewById(R.id.notify_count_middle));
			}
			addMessageToAdapter(1, message, true);
		}
	}
	/**
	 * Creates the gift views and both controllers on the main thread, does the gift views'
	 * background setup, then finishes them and loads the room and data. mRoom and mAdapter
	 * therefore stay null until onPostExecute.
	 */
	private class initViewTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ULog.d(TAG, "initUI 003");
			mGiftView = new LiveGiftView(SimpleLiveRoomActivity.this, mLiveGiftLayout);
			ULog.d(TAG, "initUI 004");
			mCenterGiftView = new LiveCenterGiftView(SimpleLiveRoomActivity.this);
			
			ULog.d(TAG, "initUI 005");
			mLiveObjectController = new LiveObjectController(new LiveObjectControallerView(null, SimpleLiveRoomActivity.this, mHeadVideoView, mRightVideoView, null));
			ULog.d(TAG, "initUI 006");
			mController = new LiveController(SimpleLiveRoomActivity.this, mLiveControlLayout, (FrameLayout) findViewById(R.id.room_activity_layout), (FrameLayout) findViewById(R.id.room_activity_top_layout));
			ULog.d(TAG, "initUI 007");
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	    	ULog.d(TAG, "initUI 008");
	    	mGiftView.backInitView();
	    	
	    	mCenterGiftView.initView();
	    	ULog.d(TAG, "initUI 009");
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void aVoid) {
	        super.onPostExecute(aVoid);
	        ULog.d(TAG, "initUI 009");
	        mGiftView.frontInitView();
	        
	        ULog.d(TAG, "initUI 010");
	        mController.setControllerType(LiveController.LiveControllerType.None);
	        
	        ULog.d(TAG, "initUI 011");
			initRoom();
			initData();
	        
	        ULog.d(TAG, "initUI 012");
	    }
	}
	
	/**
	 * Room info arrived: stores the room and shout gifts, then requests the live config, whose
	 * listener connects, and the room params. A failure or cancel leaves the room, and errno -1000
	 * is not toasted.
	 */
	private class RoomInfoListener extends SimpleRequestListener {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			if (rObj instanceof Room) {
				mRoom = (Room)rObj;
				if (mRoom.mHanhuas != null && mRoom.mHanhuas.size() > 0) {
					if (mHanHua == null) {
						mHanHua = new ArrayList<Gift>();
					}
					mHanHua.clear();
					mHanHua.addAll(mRoom.mHanhuas);
					GiftUtils.putGifts(mHanHua);
				}
				// Stops if the room is closing or exitClean has cleared the config.
				if (isFinishing() || mConfig == null)
					return;
				mConfig.mRid = mRoom.rid;
				mConfigProgram.mRid = mRoom.rid;
				ULog.d("JSGAPI", "roominfo id: " + mRoom.rid + "; config.mRid: " + mConfig.mRid);
				mConfig.setListener(mLiveConfigListener);
				mConfig.getLiveConfig();
				mConfigProgram.getRoomparam();
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			super.onRequestFailed(rObj);
			if (rObj.getErrno() != -1000)
				Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, com.garretra.kshare.http.ContextError.getErrorString(rObj.getErrno()));
			SimpleLiveRoomActivity.this.useFinish();
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			super.onRequestCancel(rObj);
			SimpleLiveRoomActivity.this.useFinish();
		}
	}
	
	/**
	 * Shows the score dialog for the user in a fetched rank.
	 */
	private class RoomRankListener extends SimpleRequestListener {

		@Override
		public void onRequestStarted(RequestObj rObj) {
			super.onRequestStarted(rObj);
			
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			if (rObj instanceof RoomRank) {
				RoomRank rank = (RoomRank) rObj;
				showUserScoreDialog(rank.mUser);
			}
		}

	}
	
	/**
	 * The main mic changed: takes the new play URLs and makes the up user, with the message's
	 * banzou, the main mic user. It stops all players and releases the mic locally without
	 * messaging. When a signed-in user stepped down, the change is logged; if that user is oneself
	 * in a Match room, the score is fetched and shown.
	 */
	private class ChangeMicMessage extends LiveMessageProcess {
		
		@Override
		public void comProcess(LiveMessage message) {
			micMessageNotify(message);
			if (message instanceof MicMessage) {
	        	MicMessage mic = (MicMessage) message;
	        	if (mic.mRtmp != null && mic.mRtmp.urlsList != null && mic.mRtmp.urlsList.size() > 0) {
					mAudRtmpUrl = mic.mRtmp.urlsList.get(0);
				}
	        	showPlayerInfo(null, false);
	        	if (mic.mUpUser != null) {
	        		mic.mUpUser.mBanzou = mic.mBanzou;
	        	}
	        	mMicUser = mic.mUpUser;
	        	processRecorderUser(mMicUser);
	        	

	        	closeMediaPlayer(-1);

	        	downMic();
	        	if(mic.mDownUser != null && !mic.mDownUser.isAnonymous()) {
		        	addMessageToAdapter(0, message, true);
		        	if(mic.mDownUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
		        		switch (mRoom.getRoomClass()) {
							case Match:
								RoomRank rank = new RoomRank(Session.getCurrentAccount().uid, mRoom.rid, mic.mDownUser.mMicId);
								rank.setListener(new RoomRankListener());
								rank.getSongScore();
								break;
							default:
								break;
						}
		        	}
	        	}
			}
		}
	}
	
	/**
	 * A song choice in a Show room switches the song in the recorder and controller, and tells the
	 * server with ChangeBanzou when this device holds the primary recorder; in other rooms it
	 * queues with reqMic. Show-mic requests go to RoomUtil.sendMessage. Broadcasts are ignored
	 * while the activity finishes.
	 */
	private class GetMicNotifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isFinishing()) {
				ULog.d(TAG, "intent.getAction()=" + intent.getAction());
				if (!TextUtils.isEmpty(action) && action.equals("get_mic_notify_broadcast")) {
					Song song = (Song)intent.getSerializableExtra("song");
					String media = intent.getStringExtra("media");
					intent.putExtra("media", "");
					if ((mRoom.getRoomClass() == Room.RoomClass.Show) && (mController != null)) {
						mLiveObjectController.changeSong(song);
						mController.changeSong(song);
						LiveObjectController.LiveObjectIndex index = mLiveObjectController.findRecorderIndex();
						User micuser = mLiveObjectController.getUser(index);
						if (index == LiveObjectController.LiveObjectIndex.Primary && micuser != null) {
							MicMessage mic = new MicMessage(MicMessage.MicType.ChangeBanzou, mRoom);
							mic.mBzid = song.bzid;
							mic.mSongId = song.uid;
							mic.mMicId = micuser.mMicId;
							if (song.isLocal) {
								mic.mSongName = song.name;
								mic.mSongArtist = song.singer;
								mic.mSongDuration = song.mDuration;
							}
							if( mRouter != null )
								mRouter.sendMessage(mic.getSocketMessage(), false);
							
						}
					}else {
						reqMic(song, media);
					}
					backToCurrentActivity();
				} else if (!TextUtils.isEmpty(action) && action.equals("get_show_mic_notify_broadcast")) {
					String media = intent.getStringExtra("media");
					RoomUtil.sendMessage(media, mRoom, mRouter);
				}
			}
			
		}
	}
}
