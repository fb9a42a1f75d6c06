package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.messagecenter.MessageCenterAction;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.RoomGiftSendFragment;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.SendGiftDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SimpleLiveRoomActivity extends BaseFragmentActivity implements SocketRouter.OnSocketRouterListener, ISimpleDialogListener, View.OnClickListener {

	public static User mMicUser = null;
	public static Room mRoom = null;
	public LiveConfig mConfig = null;
	private int mMessageLayoutMarTop = 0;// 弹幕底部间距
	public SessionFragmentAdapter mAdapter;
	private ViewPager mPager;

	private MessageCenterReceiver mMessageCenterReceiver = null;
	public PhoneStatReceiver mPhoneStatReceiver ;
	boolean exitClean = false;

	private FrameLayout mHeadVideoView = null;
	private FrameLayout mRightVideoView = null;
	private ViewGroup mLiveControlLayout = null;
	private ViewGroup mLiveGiftLayout = null;
	public static LiveController mController = null;

	private RadioGroup groupHead;
	private TextView mSendMessageBtn;
	private EditText inputMessage;
	private LinearLayout emotion_grid_layout;
	public int sendTimeInterval;

	private int mMicNumTip = 0;
	private int mChatNumTip = 0;

	public static int mClubUserApply = 0;
	
	private int updateNum = 0;
	int multiReqNum = 0;

	private LiveGiftView mGiftView = null;
	private LiveCenterGiftView mCenterGiftView = null;
	public List<Gift> mHanHua = new ArrayList<>();

	private SocketRouter mRouter = null;
	private initViewTask mInitViewTask = null; 
	private SendGiftDialog mSendDialog = null;
	private ImageView mIconOrInput = null;

	PopupWindow mRoomPop = null;
	private Timer timer = null;
	boolean hasGetNotify = false;

	public static boolean isVideoOpen(){
		return mController != null ? mController.isVideoOpen():false;
	}
	
	public static boolean canDoConnectMic() {
		// Connecting the mic is only possible in a Show room when the mic user is the current
		// account.
		return (mRoom != null && mMicUser != null && mRoom.mClass == Room.RoomClass.Show && mMicUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid));
	}

	/**
	 * The owner always counts as admin. Vice admins count too, but only when showown is false.
	 */
	public static boolean isAdminUser(String uid, boolean showown) {
		boolean ret = isAdminUser(uid);
		if (!ret && !showown) {
			ret = mRoom != null ? mRoom.isViceAdmin(uid) : false;
		}
		return ret;
	}

	public static boolean isVipUser(String uid) {
		return mRoom != null ? mRoom.isVip(uid) : false;
	}
	
	public static boolean isViceUser(String uid) {
		return mRoom != null ? mRoom.isViceAdmin(uid) : false;
	}

	public static boolean isAdminUser(String uid) {
		// The match ignores case. It is false if the room, the uid or the owner uid is missing.
		return (mRoom != null && uid != null && mRoom.owner != null && !TextUtils.isEmpty(mRoom.owner.mUid) && mRoom.owner.mUid.equalsIgnoreCase(uid));
	}

	private static LiveObjectController mLiveObjectController = null;

	public static boolean isOnMic() {
		return mLiveObjectController != null ? mLiveObjectController.haveRecorder() : false;
	}

	public static void launch(Context c, Room room) {
		launch(c, room, null, null);
	}

	public static void launch(Context c, Room room , int flags){
		
		// Pauses the app's player so it does not play over the room's audio.
		KShareApplication.getInstance().getPlayerEngineInterface().pause();
		
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// 取消通知
		mNotificationManager.cancel(667667);
		
		Intent intent = new Intent(c, SimpleLiveRoomActivity.class);
		if (room != null) {
			intent.putExtra("room", room);
		}
		// The caller chooses the launch flags, for example to reuse an existing task.
		intent.addFlags(flags);
		
		c.startActivity(intent);
	}
	
	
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

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ULog.d(TAG, "onCreate 000: " + this);

		// Checked before super.onCreate so the application data is loaded before anything in the
		// base activity runs.
		if (!KShareApplication.getInstance().isInitData) {
			KShareApplication.getInstance().initData();
		}

		ULog.d(TAG, "onCreate 000");
		
		super.onCreate(savedInstanceState);

		ULog.d(TAG, "onCreate 001");
		
		setContentView(R.layout.activity_room_sample);
		
		
		initSmartScaleUI();
		

		ULog.d(TAG, "onCreate 002");

		initUI();

		registerGetMicReceiver(this);
		registerPhoneStatReceiver();
		
		// Tells any receiver of this action to pause its video before the room takes over.
		sendBroadcast(new Intent("ijk_videoview_pause"));
		registerMessageCenterReceiver(this);

		ULog.d(TAG, "onCreate 006");
	}

	private void initState() {
		// From API 19 the status and navigation bars become translucent.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
	
	/**
	 * 状态栏和导航栏着色
	 */
	protected void initSystemBar() {
	    // From API 21 the content is laid out behind both bars and the status bar is made fully
	    // transparent. API 19 and 20 only get a translucent status bar.
	    if (Build.VERSION.SDK_INT >= 21) {
	      Window window = getWindow();
	      window.getDecorView().setSystemUiVisibility(
	              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
	                  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
	                  View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	      window.setStatusBarColor(0);
	    } else if (Build.VERSION.SDK_INT >= 19) {
	      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
	  }
  
	/**
	 * 计算弹幕位置
	 */
	private void initSmartScaleUI() {
		// Top margin for the danmaku layer, in dp. TypeOne uses the full screen width and TypeTwo
		// the width minus 34. TypeThree uses three quarters of the width minus 34, dividing before
		// multiplying: a width of 1082 px gives 1082/4*3 = 810 px before conversion. Any other
		// type leaves the margin at 0.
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
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ULog.d(TAG, "tm.getCallState() = " + tm.getCallState());
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (SimpleLiveRoomActivity.this != null) {
					useFinish();
				}
				break;
			}
		}
	};

	private SimpleRequestListener mGiftListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			// The toast shows the free uses left after this send: with mFreeCount 3 it reports 2.
			String toastString = "发送成功";
			if (mHanHua != null && mHanHua.get(0) != null && mHanHua.get(0).mFreeCount > 0) {
				toastString += String.format(", 您还有%d次免费%s机会", mHanHua.get(0).mFreeCount - 1, mHanHua.get(0).name);
			}
			KShareUtil.showToast(KShareApplication.getInstance(), toastString);
			refreshHanHuaRoomInfo();
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			// An errno of 0 shows no toast.
			if (rObj.getErrno() != 0) {
				KShareUtil.showToast(KShareApplication.getInstance(),
						com.garretra.kshare.http.ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			}
		}
	};

	private View.OnClickListener sendMessageOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.room_message_gif:// 点击表情
				showAndHideEmojiDialog();
				break;

			case R.id.room_message_send_btn:
				// The send button follows the hanhua toggle: when it is selected the text goes out
				// as a hanhua, otherwise as a chat message.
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
				// Tapping the input closes the emoji grid and restores the emoji icon so the
				// keyboard can take over.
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

	public void registerMessageCenterReceiver(Context context) {
		// Any earlier receiver is dropped first, so at most one is registered for this action.
		if (mMessageCenterReceiver != null) {
			unregisterMessageCenterReceiver(context);
		}
		mMessageCenterReceiver = new MessageCenterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MessageCenterAction.MessageCenter_Private.getValue());

		context.registerReceiver(mMessageCenterReceiver, filter);
	}

	public void unregisterMessageCenterReceiver(Context context) {
		if (mMessageCenterReceiver != null) {
			context.unregisterReceiver(mMessageCenterReceiver);
			// Nulling the field makes a second unregister a no-op instead of unregistering twice.
			mMessageCenterReceiver = null;
		}
	}

	public void registerPhoneStatReceiver(){
		
		mPhoneStatReceiver = new PhoneStatReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		// Highest priority, so this receiver is among the first to hear about an incoming call.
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

	
	

	public void exitClean() {

		if (!exitClean) {
			exitClean = true;

			// The flag makes teardown run only once, although both useFinish() and onDestroy()
			// call it.
			if (mInitViewTask != null) {
				mInitViewTask.cancel(true);
			}

			mMessageProcessMap.clear();
			if (mConfig != null) {
				mConfig.cancel();
			}
			if (mRoom != null) {
				mRoom.cancel();
			}
			downMic();
			if (mLiveObjectController != null) {
				mLiveObjectController.destory();
			}
			// These statics outlive the activity, so they are nulled here; otherwise the static
			// checks such as isOnMic() and isVideoOpen() would keep answering for a closed room.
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
			// The listener is cleared before disconnecting so no socket callback reaches an
			// activity that is being torn down.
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

			// If the main screen is not marked as running, leaving the room starts it, so the user
			// is not left without a screen.
			if (!PreferencesUtils.loadPrefBoolean(this, MainTabHostActivity.APLICATION_RUNNING, false)) {// 程序未运行
				MainTabHostActivity.launch(this);
			}
		}

	}

	
	public void useFinish() {
		exitClean();
		finish();
	}
	
	@Override
	public void onDestroy() {
		ULog.d(TAG, "onDestroy: "+ this);
		super.onDestroy();
		// Receivers are unregistered before exitClean(); if useFinish() already ran, exitClean()
		// returns at once.
		unregisterMessageCenterReceiver(this);
		unregisterGetMicReceiver(this);
		unregisterPhoneStatReceiver();
		exitClean();
		ULog.d(TAG, "onDestory end");
		
		System.gc();
	}

	private boolean isClickableSend = true;

	/**
	 * 更新时间
	 */
	public Runnable mUpdateTimeTask = new Runnable() {
		// Countdown that reposts itself once a second. With sendTimeInterval at 3, page 0 shows
		// "3s", "2s", "1s" and "0s", and then the button reads "发送" again and sending is
		// re-enabled.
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

	private Runnable run = new Runnable() {
		public void run() {
			findViewById(R.id.room_diange_tip).setVisibility(View.GONE);
		}
	};

	private boolean isFirstFresh = true;

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the head radio buttons and the tab group selection in step with the current
			// page.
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
			case 1:
				KShareUtil.setNumUpIcon(-1, (Button) findViewById(R.id.notify_count_middle));
				mChatNumTip = 0;
				break;
			case 2:
				KShareUtil.setTip(-1, (Button) findViewById(R.id.notify_count_middle2));
				mMicNumTip = 0;
				// isFirstFresh is cleared just above, so the hint shows whenever micnt is empty or
				// "0".
				isFirstFresh = false;
				if (mAdapter != null && mAdapter.mUserListFragment != null) {
					ULog.d(TAG, mRoom.micnt + "-mRoom.micnt----------micNumber-" + mAdapter.mUserListFragment.getMicNum());
					if ((TextUtils.isEmpty(mRoom.micnt) || "0".equals(mRoom.micnt)) && !isFirstFresh) {
						toastTip("没有人排麦，快点开始吧!", 3000L);
					}
					// The user list gets the current router before refreshing so it queries
					// through the live connection.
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

	private SimpleRequestListener getGiftListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			if (KShareApplication.getInstance() != null && rObj != null && rObj instanceof GiftList) {
				GiftList list = (GiftList) rObj;
				ULog.d(TAG, "getGiftListener = " + list.getList().size() + ";list.getList() = " + list.getList().toString());
				// The list is written to file, and the hash is reset so later gift lookups use
				// this list.
				SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), list, RoomGiftSendFragment.fileName);
				GiftUtils.resetHash();
				// Gift sounds are only prepared for a fresh network result, not for a cached one.
				if (!rObj.isCache()) {
					initGiftSound(list);
				}
			}
		}
	};

	private SimpleRequestListener mApplyRequestListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			Account account = (Account) rObj;
			// On errno -1000 the session's club-apply count is added to the static running total,
			// which then updates the badge.
			if (account.getErrno() == -1000) {
				mClubUserApply += Session.getSharedSession().getNotifyNum().notifyClubApply;
				updateClubApplyNotify(mClubUserApply);
			}
		}
	};

}
