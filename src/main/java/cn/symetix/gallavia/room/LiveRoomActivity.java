/*
 * Runs the screen for one live singing and chat room. It loads the room and its live config over
 * HTTP, then opens a socket through SocketRouter on a background task, logs in and joins. Every
 * socket callback is posted to mHandler, so processSocketMessage and processErrorSocketMessage run
 * on the main thread. There they route chat, gift and mic events into three message adapters, one
 * per ViewPager page, and the head radio buttons mirror those pages. Taking the mic follows a
 * fixed order: a song broadcast sends ReqMic, an OpenMic reply shows a 15-second confirm dialog,
 * the chosen media sends Message_Media, and its ACK starts the heartbeat and the recorder, while
 * downMic undoes each of these steps. Room state sits in the static mRoom and mConfig so that
 * static helpers such as isAdminUser can read it.
 */
package cn.symetix.gallavia.room;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.messagecenter.MessageCenterAction;
import cn.symetix.gallavia.pay.HorizontalScrollViewGridView;
import cn.symetix.gallavia.room.agora.ui.ListViewOnTouch;
import cn.symetix.gallavia.room.RoomMessgeAdapter.OnRoomMessageClickListener;
import cn.symetix.gallavia.room.SocketRouter.OnSocketRouterListener;
import cn.symetix.gallavia.room.UserListFragment.UserListType;
import cn.symetix.gallavia.room.edit.EditRoomActivity;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.SendGiftDialog;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.ChatMessage.ChatSource;
import cn.symetix.gallavia.room.message.ChatMessage.ChatType;
import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.message.ContextError;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.MicMessage.MicType;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SimpleMessage.Property;
import cn.symetix.gallavia.room.message.SimpleMessage.SimpleType;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.SocketMessage.MessageError;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.utils.LocalSongUtils;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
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
import com.garretra.kshare.requestobjs.Room.RoomClass;
import com.garretra.kshare.requestobjs.RoomRank;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.AlertAdapter.MenuItem;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.songstudio.AudioNode.InterruptAction;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.BaseSongStudio.SongStudioStatus;
import com.garretra.songstudio.LiveSongStudio.SongStudioMod;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Socket traffic arrives through OnSocketRouterListener. The exit, muted and network-error dialogs
 * report back through ISimpleDialogListener, and they are told apart by the request codes
 * DIALOG_EXIT_CODE, DIALOG_MUTED_CODE and DIALOG_NET_ERROR_CODE.
 */
public class LiveRoomActivity extends BaseFragmentActivity implements
		OnSocketRouterListener, ISimpleDialogListener {
	private static final String TAG = LiveRoomActivity.class.getName();
	public static final String ROOM = "room";
	/**
	 * Static, so that static helpers and other classes can read the current room. It is replaced
	 * by RoomInfoListener, by showRoomInfo and by join replies. A reference cached elsewhere can
	 * therefore point at an older Room object.
	 */
	public static Room mRoom;

    /**
     * Holds the live config for the room. Its livesig signs the Login and Join messages, and its
     * addr and port feed connectRoom. The same object is reused for every live-config request.
     */
    public static LiveConfig mConfig = null;

	/**
	 * Created only for club rooms, the first time showRoomInfo runs. It stays null in other rooms,
	 * and the relation is re-fetched when the account changes or when a club event concerns this
	 * user.
	 */
	public Club mGetRelation = null;
	
	/**
	 * Count of pending club applications shown on the menu badge. It grows both from the
	 * notify-count request and from each APPLY club event. Because it is static, the value
	 * outlives this activity instance.
	 */
	public static int mClubUserApply = 0;
	
	/**
	 * Publish URLs for this client, taken from the OpenMic reply. upMic reads them to start the
	 * recorder.
	 */
	public Rtmp mPubRtmp = null;
	/**
	 * Play URLs for the current performer, taken from the join ACK or from ChangeMic. showRoomInfo
	 * and the Media case read them to open the performer's audio or video stream.
	 */
	public Rtmp mAudRtmp = null;
	
	/**
	 * Non-null only while this client is on the mic and recording. The OpenMic case offers the
	 * confirm dialog only while this is null, GetMicNotifyReceiver swaps songs only while it is
	 * set, and downMic clears it.
	 */
	private RecordLayout mRecordLayout;
	
	private VedioLayout vedioLayout;
	private UserInfoLayout mUserInfoLayout;//房间信息
	
	
	private ViewPager mPager;
	private RadioGroup groupHead;
	private SessionFragmentAdapter mAdapter;
	/**
	 * Holds one adapter per pager page: index 0 is public chat and room events, index 1 is private
	 * chat, and index 2 is gifts. The list is filled in the pager's page order by
	 * initMessageAdapters.
	 */
	private List<ArrayListAdapter<LiveMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<LiveMessage>>();

    private OnRoomMessageClickListener roomMessageClickListener = new OnRoomMessageClickListener() {
        @Override
        public void OnItemIconClick(LiveMessage msg, int pos) {
        }

        // Picks whom to reply to from a tapped message and opens the input panel aimed at that
        // user. Anonymous users are stopped by processAnonymous. A message whose mUid is the
        // current user is ignored, except for a chat with a recipient, where the recipient becomes
        // the target.
        @Override
        public void OnItemClick(LiveMessage msg, int pos) {
            if (KShareUtil.processAnonymous(LiveRoomActivity.this)) {
                return;
            }
            // Starts true for the current user's own messages. Only the chat branch below can
            // clear it again.
            boolean isreturn = false;
            if (msg.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                isreturn = true;
            }
            User user = null;
            switch (msg.mKey) {
            case Message_STalk:
            case Message_Talk:
                if (msg instanceof ChatMessage) {
                    ChatMessage chat = (ChatMessage) msg;
                    // Chats that came from the hall give no reply target.
                    if (chat.mSource == ChatSource.In_Hall) {
                        return;
                    }
                    user = ((ChatMessage) msg).mFrom;
                    User to = ((ChatMessage) msg).mTo;
                    // The current user's own chat to someone is answered to that someone rather
                    // than to themselves.
                    if (msg.mUid.equalsIgnoreCase(Session
                            .getCurrentAccount().uid)
                            && to != null) {
                        isreturn = false;
                        user = to;
                    }
                }
                break;
            case Message_Join:
                user = msg.mUser;
                break;
            // For gifts the other party is chosen. A gift sent by the current user targets the
            // receiver, and a gift received by the current user targets the sender. A gift from a
            // third party to a third party targets its sender.
            case Message_Gift:
                if (msg instanceof GiftMessage) {
                    User from = ((GiftMessage) msg).mFrom;
                    User to = ((GiftMessage) msg).mTo;
                    user = from;
                    if (from.mUid.equalsIgnoreCase(Session
                            .getCurrentAccount().uid)) {
                        user = to;
                    }
                    if (to.mUid.equalsIgnoreCase(Session
                            .getCurrentAccount().uid)) {
                        user = from;
                    }
                    // When both sides are the current user there is nobody to reply to, so the
                    // target is cleared.
                    if (from.mUid == to.mUid
                            && to.mUid
                                    .equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                        user = null;
                    }
                }
                break;
            default:
                break;
            }
            if (user == null || isreturn) {
                return;
            }
            // Only tabs 0 and 1 lead to a reply, public or private. With the gift tab checked
            // nothing opens.
            if (((RadioButton) groupHead.getChildAt(0)).isChecked()) {
                sendMessage(user, false);
            } else if ((((RadioButton) groupHead.getChildAt(1))
                    .isChecked())) {
                sendMessage(user, true);
            }
        }
    };
	
	/**
	 * Mic id of the current performer, copied from mMicUser when ChangeMic arrives.
	 */
	private String mMicId;
	/**
	 * The user now on the mic, or null when nobody is. It is set by ChangeMic, by the Media
	 * broadcast and by showRoomInfo. sendGift, the private-send button and gift animations compare
	 * uids against it.
	 */
	public User mMicUser;
	private RelativeLayout room_vedio_layout; //视频尺寸

	private RelativeLayout room_precious_anim_layout; //贵重礼物动画
	
	/**
	 * Tracks whether the current performer has video. updateVideoUI sets it.
	 */
	boolean mIsVideo=false;
    /**
     * 视频界面变化
     */
    private Handler updateHandle = new Handler() {
        // Animates the video area's height toward the field height in 30-pixel steps, posting
        // itself again until the two match. For example, going from 540 to 700 takes the steps
        // 570, 600, 630, 660 and 690, and the next step of 720 is clamped to 700, so the loop
        // ends. The same clamp applies when shrinking.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ViewGroup.LayoutParams params = room_vedio_layout.getLayoutParams();
            if(params.height!=height){
            	if(params.height>height){
            		params.height -= 30;
            		if( params.height < height ){
            			params.height = height;
            		}
            	}
            	if(params.height<height){
            		params.height += 30;
            		if( params.height > height ){
            			params.height = height;
            		}
            	}
            	room_vedio_layout.setLayoutParams(params);
                sendHandleMessage(ANI_UPDATE_UI, null);
            }
        }
    };
    /**
     * Target height for the video area animation. updateVideoUI sets it and updateHandle reads it.
     */
    int height;
    
	/**
	 * Message code used for each step of the height animation.
	 */
	private static final int ANI_UPDATE_UI = 3;
	/**
	 * Top of the message panel as recorded when showOrHideMessage rolls it up.
	 */
	private float MessageStart=0;
    
    /**
     * Caches the downloaded gift list to the file named by RoomGiftSendFragment.fileName. It then
     * resets GiftUtils' lookup so that later getGift calls see the new list.
     */
    private SimpleRequestListener getGiftListener = new SimpleRequestListener(){
		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			// Results that arrive after the application instance is gone, or that are not a
			// GiftList, are ignored.
			if(KShareApplication.getInstance()!=null&&rObj!=null&&rObj instanceof GiftList){
				GiftList list=(GiftList)rObj;
				
				ULog.d(TAG, "getGiftListener = " + list.getList().size()+";list.getList() = "+list.getList().toString());
				SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), list,RoomGiftSendFragment.fileName);
				GiftUtils.resetHash();
			}
		}
    };
    
    /**
     * Guard so that initNotifyForApply requests the notify counts only once per activity.
     */
    boolean hasGetNotify=false;
    /**
     * Handles the notify-count reply. Only when errno is -1000 is the session's club-apply count
     * added to mClubUserApply and shown on the menu badge.
     */
    private SimpleRequestListener mApplyRequestListener = new SimpleRequestListener(){
		@Override
		public void onRequestFinished(RequestObj rObj) {
			Account account=(Account)rObj;
			if(account.getErrno()==-1000){
				mClubUserApply += Session.getSharedSession().getNotifyNum().notifyClubApply;
				mUserInfoLayout.updateMenuNotify(mClubUserApply);
			}
		}
    };
    
    /**
     * Each connectRoom call replaces this router. It is null before the first connect and after
     * onDestroy, and callers such as sendMessage check it before sending.
     */
    private SocketRouter mRouter = null;

    /**
     * One LiveConfig object answers two different requests, which are told apart by API key. The
     * live-server reply starts the socket connection and, five seconds later, asks for room
     * params. Any other reply only logs the gift settings.
     */
    private SimpleRequestListener mLiveConfigListener = new SimpleRequestListener(){
        @Override
        public void onRequestStarted(RequestObj rObj) {
            super.onRequestStarted(rObj);
        }

        @Override
        public void onRequestFinished(RequestObj rObj) {
            super.onRequestFinished(rObj);
            if (rObj instanceof LiveConfig) {
            	mConfig = (LiveConfig)rObj;
            	// The connection needs addr and port from this reply, so ConnectRoomTask is
            	// started only once the reply has arrived.
            	if(rObj.getAPIKey() == APIKey.APIKey_LiveServer){
            		new ConnectRoomTask().execute();
            		// Posted on a new Handler, so the room-param request also runs on the main
            		// thread after the delay.
            		new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
			        		mConfig.getRoomparam();
						}
					}, 5000);
            	} else {
            		ULog.d(TAG, "mConfig giftMode = "+mConfig.giftMode+";giftPlayTime = "+mConfig.giftPlayTime); 
            	}
            }
        }

		@Override
		public void onRequestFailed(RequestObj rObj) {
			super.onRequestFailed(rObj);
			if(rObj != null){
				// Codes 503 and 533 lead to the blocking muted dialog, whose OK finishes the
				// activity. Every other failure code only shows a toast built from the errno and
				// error object.
				switch(rObj.getErrno()){
					case 503:
					case 533:
						showRoomMuted(ContextError.getErrorString(rObj.getErrno()));
						break;
					default:
						ToastUtils.show(LiveRoomActivity.this, com.garretra.kshare.http.ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
						break;
				}
			}
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			super.onRequestCancel(rObj);
		}
    };
    
	/**
	 * Entry point for other screens. It pauses the app's player and cancels a fixed-id
	 * notification before starting the activity. The room is optional; without it, initRoom falls
	 * back to a default room id.
	 */
	public static void launch(Context c, Room room) {
		KShareApplication.getInstance().getPlayerEngineInterface().pause();
		NotificationManager nm = (NotificationManager) c.getSystemService(c.NOTIFICATION_SERVICE);
		nm.cancel(667667);
		Intent intent = new Intent(c, LiveRoomActivity.class);
		if (room != null) {
			intent.putExtra(ROOM, room);
		}
		c.startActivity(intent);
	}

    /**
     * Account seen at the last onResume. A change of uid triggers refetches there.
     */
    private Account mUser = null;
	private void initMachine() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// App data is initialized before super.onCreate if it has not been initialized already.
		if(!KShareApplication.getInstance().isInitData){
			KShareApplication.getInstance().initData();
		}
		super.onCreate(savedInstanceState);
		// Order matters below. initRoom must run before initUI, because the message adapters and
		// UserInfoLayout are built with mRoom. initUI must run before initData, which reads views
		// and mRoom.allowVideo. The receivers are registered last.
		setContentView(R.layout.activity_room);
		// 初始化 状态机
		initMachine();
		// 初始化 房间信息
		initRoom();
		// 初始化 UI
		initUI();
		// 初始化 数据
		initData();
		// 注册 排麦广播接收器
		registerGetMicReceiver(this);
		// 注册手机状态广播接收器
		registerPhoneStatReceiver();
		//注册接收IM相关广播
		registerMessageCenterReceiver(this);
	}
	
	/**
	 * Overridden without calling super, so nothing is saved, not even fragment state. A recreated
	 * activity rebuilds the room from its launch intent in initRoom.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}
	
	/**
	 * Builds one RoomMessgeAdapter per pager page, so mAdapter must already exist. The two chat
	 * pages get a limit of 100 and scroll buffering; the gift page gets a limit of 500. All of
	 * them share roomMessageClickListener.
	 */
	private void initMessageAdapters(){
		for (int i = 0; i < mAdapter.getCount(); i++) {
			RoomMessgeAdapter adapter = new RoomMessgeAdapter(this,i,mRoom);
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
     * When shown, the video area is screen-width wide and three quarters as tall; a 1080 width
     * gives 810. When hidden, it collapses to 1 pixel high rather than being set GONE.
     */
    public void showOrHideVideo(boolean show){
    	RelativeLayout room_vedio_layout = (RelativeLayout) findViewById(R.id.room_vedio_layout);
    	ViewGroup.LayoutParams params = room_vedio_layout.getLayoutParams();
    	if(show)
    	{
    		if(mIsVideo)
    			params.height = UIUtil.getInstance().getmScreenWidth()*3/4;
    		else
    			params.height = UIUtil.getInstance().getmScreenWidth()*3/4;
    		params.width = UIUtil.getInstance().getmScreenWidth();
    		
    	}
    	else
    	{
    			params.height = 1;
        		params.width = UIUtil.getInstance().getmScreenWidth();
    	}
    	room_vedio_layout.setLayoutParams(params);
    }
    /**
	 * 更新视频的UI
	 */
	public void updateVideoUI(boolean isvideo) {
		// In landscape only the flag changes. Neither the target height nor the animation is
		// touched.
		mIsVideo=isvideo;
        // Orientation 1 is portrait. There the target becomes the full screen width for video, a
        // square area, or three quarters of it for audio. For example, 1080 gives 1080 or 810, and
        // updateHandle then animates toward the new value.
        if (getResources().getConfiguration().orientation == 1) {
            if (isvideo) {
                height = UIUtil.getInstance().getmScreenWidth();
            } else {
                height = UIUtil.getInstance().getmScreenWidth() * 3 / 4;
            }
            sendHandleMessage(ANI_UPDATE_UI, null);
        }
    }

    /**
     * Posts the first animation step with no delay. Later steps are posted by updateHandle itself.
     */
    private void sendHandleMessage(int what, Object obj) {
        updateHandle.sendEmptyMessageDelayed(what, 0);
    }

    /**
     * Showing removes the BELOW anchor, so the message panel can move up over the video area. It
     * then hides the tab row and slides the panel from its old top to 0 in 100 ms. Hiding puts the
     * anchor below the video area back and shows the tab row again.
     */
    public void showOrHideMessage(boolean show) {
        if (show) {
            RelativeLayout message = (RelativeLayout) findViewById(R.id.room_message_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) message
                    .getLayoutParams();
            params.addRule(RelativeLayout.BELOW, 0);
            message.setLayoutParams(params);
            findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.GONE);

            // 消息框卷上去的动作在此处
            final float x = message.getLeft();
            float y = message.getTop();
            MessageStart = y;
            TranslateAnimation in = new TranslateAnimation(x, x, y, 0);
            in.setDuration(100);
            in.setInterpolator(new AccelerateDecelerateInterpolator());
            message.startAnimation(in);
        } else {
            RelativeLayout message = (RelativeLayout) findViewById(R.id.room_message_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) message
                    .getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.room_vedio_layout);
            message.setLayoutParams(params);
            findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.VISIBLE);
        }
    }

	/**
	 * 初始化UI
	 */
	private void initUI(){
		// The input panel starts hidden. sendMessage(User, boolean) shows it and closeFragment
		// hides it.
		findViewById(R.id.room_message).setVisibility(View.GONE);
		
		initSendMessageLayout();
		
		room_vedio_layout = (RelativeLayout) findViewById(R.id.room_vedio_layout);
		room_precious_anim_layout = (RelativeLayout) findViewById(R.id.room_precious_anim_layout);
		
		// In portrait the video area gets screen width by three quarters of it. The same params
		// object is then given to the precious-gift animation layout, so both layouts start at the
		// same size.
		if(getResources().getConfiguration().orientation==1){
	    	ViewGroup.LayoutParams params = room_vedio_layout.getLayoutParams();
	    	params.height = UIUtil.getInstance().getmScreenWidth()*3/4;
    		params.width = UIUtil.getInstance().getmScreenWidth();
	    	room_vedio_layout.setLayoutParams(params);
	    	RelativeLayout anim_layout = (RelativeLayout) findViewById(R.id.room_precious_anim_layout);
	    	anim_layout.setLayoutParams(params);
		}
		
		vedioLayout = new VedioLayout(this);
		
		mAdapter = new SessionFragmentAdapter(getSupportFragmentManager());
		// Must run before setAdapters, because it fills liveMessageAdapters by looping over
		// mAdapter.getCount().
		initMessageAdapters();
		
		mAdapter.setOnTouch(mListViewOnTouch);
		mAdapter.setAdapters(liveMessageAdapters);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		mPager.setOnPageChangeListener(mOnPageChangeListener);

		groupHead = (RadioGroup) findViewById(R.id.head_rb_group);

		// Built here with the room known so far. showRoomInfo creates one only if this is still
		// null.
		mUserInfoLayout = new UserInfoLayout(this, mRoom);
		
		// Every button shares mOnClickListener, which first closes the input panel and then acts
		// on the view id.
		findViewById(R.id.btn_room_group_chat).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_room_private_chat).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_room_gift).setOnClickListener(mOnClickListener);
		
		findViewById(R.id.head_rb_0).setOnClickListener(mOnClickListener);
		findViewById(R.id.head_rb_1).setOnClickListener(mOnClickListener);
		findViewById(R.id.head_rb_2).setOnClickListener(mOnClickListener);

		findViewById(R.id.room_sendmessage_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.room_gift_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.room_getmic_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.room_viewers_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.room_more_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.room_share_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.head_back).setOnClickListener(mOnClickListener);
	}

	private void initData(){
		upMicSongList = new ArrayList<Song>();
		if(TextUtils.isEmpty(UrlConfig.urlForApiKey(APIKey.APIKey_GetLiveDown))){
		} else {
		}
		
		if(TextUtils.isEmpty(UrlConfig.urlForApiKey(APIKey.APIKey_GetLiveUp))){
		} else {
		}

		// Gift list request. getGiftListener caches the reply.
		initGiftList();

        // Shows the more-button tip once, only to the owner of a room whose allowVideo is 0. The
        // preference is then cleared so the tip does not return. showPopupWindow reads the same
        // preference to mark the video item.
        if (LiveRoomActivity.isAdminUser(Session.getCurrentAccount().uid)
                && mRoom.allowVideo == 0
                && PreferencesUtils.loadPrefBoolean(this, "is_first_enter_room", true)
                ) {
            findViewById(R.id.room_more_btn_tip).setVisibility(View.VISIBLE);
            PreferencesUtils.savePrefBoolean(this,"is_first_enter_room", false);
        }
	}
	
	public void initGiftList(){
		GiftList mGifts = new GiftList(GiftList.GiftListType.GiftList,mRoom.rid);
		mGifts.setListener(getGiftListener);
		mGifts.refresh();
	}
	
	/**
	 * Only a logged-in, non-anonymous owner or vice admin asks for pending notification counts.
	 * The room id is sent if known, and mApplyRequestListener handles the reply.
	 */
	private void initNotifyForApply(){
		if(!hasGetNotify){
			hasGetNotify = true;
			Account account = Session.getCurrentAccount();
			if(account != null && !account.isAnonymous() && isAdminUser(account.uid, false)){
				Account user = new Account();
				user.uid = account.uid;
				user.setListener(mApplyRequestListener);
				String rid = "";
				if(mRoom != null){
					rid = mRoom.rid;
				}
				user.updateNotifyNum(rid);
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		ULog.d(TAG,"finish");
	}
	
	/**
	 * 初始化房间 配置
	 */
	private void initRoom(){
		// Without a room extra, a new Room with rid "2" is used.
		mRoom = (Room) getIntent().getSerializableExtra(ROOM);
		if( mRoom == null ){
			mRoom = new Room();
			mRoom.rid = "2";
		}
        // The config is created right away, so mConfig is non-null from here on even before its
        // reply arrives.
        mConfig = new LiveConfig(mRoom.rid);
        // For InfoItem rooms the full room info is fetched first, and RoomInfoListener then
        // requests the live config. Other rooms request the live config directly.
        if( mRoom.mType != null && mRoom.mType == Room.RoomType.InfoItem ){
        	mRoom.setListener(new RoomInfoListener());
        	mRoom.getRoomInfo();
        } else {
        	mConfig.setListener(mLiveConfigListener);
        	mConfig.getLiveConfig();
        }
	}

    /**
     * Called from ConnectRoomTask's background thread. Any previous router is disconnected first,
     * so a reconnect from the network-error dialog does not leave two routers open. Login and join
     * happen only when connect() reports success.
     */
    private void connectRoom(String ip, int port) {
        if (mRouter != null) {
            mRouter.disconnect();
            mRouter = null;
        }
        // An empty address or a non-positive port falls back to a fixed address and port 6000.
        if (TextUtils.isEmpty(ip) || port <= 0) {
            ip = "203.0.113.10";
            port = 6000;
        }
        mRouter = new SocketRouter(ip, port);
        mRouter.setListener(this);
        if (mRouter.connect()) {
            // Uses the password saved for this room under "rid" plus the room id, or an empty
            // string if none is saved. A successful join ACK stores it there.
            String password = PreferencesUtils.loadPrefString(this, "rid"+ mRoom.rid, "");
            joinRoom(password, true);
        }
    }

	/**
	 * With login true it sends Login and then Join, both signed with mConfig.livesig. The password
	 * dialog calls this with false to resend only Join. password must not be null, since it is
	 * trimmed.
	 */
	private void joinRoom(String password, boolean login) {
		if (login && mConfig != null) {
			SimpleMessage message = new SimpleMessage(SimpleType.Message_Login, mRoom, mConfig.livesig);
			mRouter.sendMessage(message.getSocketMessage(), false);
		}

		if (mConfig != null) {
			SimpleMessage message = new SimpleMessage(SimpleType.Message_Join,mRoom, mConfig.livesig);
			// The trimmed password is kept on mRoom so that the join ACK can save it for the next
			// visit.
			mRoom.passward = password.trim();
			message.roomPass = mRoom.passward;
			mRouter.sendMessage(message.getSocketMessage(), false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Keeps the screen bright while the room is visible. The lock is created only if none is
		// held, and onPause releases it.
		if (mWakeLock == null) {
			// 获取电源管理器对象
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,TAG);
			mWakeLock.acquire();
		}
		
		// An anonymous session is refreshed on each resume, which can change the current account.
		if(Session.getCurrentAccount().isAnonymous()){
			Session.getSharedSession().updateAccount();
		}
		
		Account current = Session.getCurrentAccount();
		if(mUser == null){
			mUser = current;
		}
		
		// If the account changed while away, the live config and, for club rooms, the club
		// relation are requested again for the new user. mUser is then updated so that this runs
		// once per change.
		if(!current.uid.equalsIgnoreCase(mUser.uid)) {
			if(mConfig != null) {
				mConfig.getLiveConfig();
			}
			if(mGetRelation != null){
				mGetRelation.getRelation();
			}
		}
		mUser = current;
		ULog.d(TAG,"onResume");
		
		NotificationUtils.cancelNotifcation(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		ULog.d(TAG,"onPause");
	}

	/**
	 * Tears down in order. It leaves the mic without telling the server, destroys app-level state
	 * and the video layout, disconnects the socket, stops the heartbeat and unregisters all three
	 * receivers.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		downMic(false);
		
		KShareApplication.getInstance().onDestroy();
		vedioLayout.onDestroy();
		
		if(mRouter != null) {
			mRouter.disconnect();
			mRouter = null;
		}
		if (mUserInfoLayout != null) {
			mUserInfoLayout.onDestroy();
		}
		stopHeartBeat();
		// 注销 排麦广播接收器
		unregisterGetMicReceiver(this);
		// 注销手机状态监测广播接收器
		unregisterPhoneStatReceiver();
		unregisterMessageCenterReceiver(this);

		// If the main screen is not marked as running, it is launched before
		// CommonUtil.killProcess is called.
		if(!PreferencesUtils.loadPrefBoolean(this, MainTabHostActivity.APLICATION_RUNNING, true)) {
			MainTabHostActivity.launch(this);
		}
		NotificationUtils.cancelNotifcation(this);
		CommonUtil.killProcess(this);
	}
	
	private void enteySimpleWebView(String url, String title) {
		ULog.d(TAG, "entry webview: " + url + "; title : " + title);
		SimpleWebView.launch(this, title, url, true);
	}

	/**
	 * Builds the room menu. Item types are integer codes matched in the click switch below: 0 is
	 * report, 0x09 and 0x0a toggle free gifts, 0x0b and 0x0c toggle voice gifts, 0x0d is room
	 * info, 0x0e is edit, and 0x0f is the video application. The owner sees edit, plus the video
	 * application when allowVideo is 0. Everyone else sees report.
	 */
	public void showPopupWindow() {
		if (mRoom != null) {
			boolean isAddReport = false;
			List<MenuItem> lists = new ArrayList<MenuItem>();
            // The third MenuItem argument is -1 while the first-entry tip preference is still set,
            // and 0 otherwise.
            if (mRoom.owner != null && mRoom.owner.mUid.equals(Session.getCurrentAccount().uid)) {
                if (mRoom.allowVideo == 0) {
                    lists.add(new MenuItem(getString(R.string.room_video_apply_for), 0x0f,
                            PreferencesUtils.loadPrefBoolean(this, "is_first_enter_room", true)?-1:0));
                }
                lists.add(new MenuItem(getString(R.string.room_edit), 0x0e, 0));
            } else {
                // 房主不显示举报
                isAddReport = true;
			}
			lists.add(new MenuItem(getString(R.string.room_info), 0x0d, 0));
			// Each toggle pair shows only the label for the action that is currently available.
			// For example, with free gifts shown (true) the menu holds 0x0a.
			if(PreferencesUtils.loadPrefBoolean(this, PRE_KEY_SHOWFREEGIFT, true)){
				lists.add(new MenuItem(getString(R.string.free_gift_no_show), 0x0a, 0));
			} else {
				lists.add(new MenuItem(getString(R.string.free_gift_show), 0x09, 0));
			}
			if(PreferencesUtils.loadPrefBoolean(this, PRE_KEY_SHOW_VOICE_GIFT, true)){
				lists.add(new MenuItem(getString(R.string.voice_gift_no_show), 0x0c, 0));
			} else {
				lists.add(new MenuItem(getString(R.string.voice_gift_show), 0x0b, 0));
			}
			if (isAddReport) {
				lists.add(new MenuItem(getString(R.string.report), 0, 0));
			}
			MMAlert.showMenuItemListView(this, null, lists, null, true, new MMAlert.onItemClickListener() {
				@Override
				public void onClick(int whichButton, MenuItem item) {
					switch(item.itemType){
					case 0:
						ReportUtil.showRoomPopupWindow(LiveRoomActivity.this, mRoom.rid, mRoom.name);
						break;
					case 0x09:
					case 0x0a:
						// Both codes of a pair flip the same preference, so the label alone
						// decides the text. With the flag at true, tapping stores false.
						PreferencesUtils.savePrefBoolean(LiveRoomActivity.this, PRE_KEY_SHOWFREEGIFT, PreferencesUtils.loadPrefBoolean(LiveRoomActivity.this, PRE_KEY_SHOWFREEGIFT, true) ? false : true);
						break;
					case 0x0b:
					case 0x0c:
						PreferencesUtils.savePrefBoolean(LiveRoomActivity.this, PRE_KEY_SHOW_VOICE_GIFT, PreferencesUtils.loadPrefBoolean(LiveRoomActivity.this, PRE_KEY_SHOW_VOICE_GIFT, true) ? false : true);
						break;
					case 0x0d:
						if(mRoom!=null&&mRoom.owner!=null){
							String url=UrlConfig.urlForApiKey(APIKey.APIKey_Level_RoomDetail);
							if(TextUtils.isEmpty(url)){
								url=ROOM_LEVEL_INFO;
							}
							if (mRoom != null && mRoom.owner != null) {
								// The room id and owner uid are appended with either ? or &,
								// depending on whether the URL already has a query string after
								// its first character.
								if(url.indexOf("?") > 0){
									url+="&rid="+mRoom.rid+"&uid="+mRoom.owner.mUid;
								} else {
									url+="?rid="+mRoom.rid+"&uid="+mRoom.owner.mUid;
								}
								SimpleWebView.launch(LiveRoomActivity.this, getString(R.string.room_info), url);
							}
						}
						break;
					case 0x0e:
						EditRoomActivity.launch(LiveRoomActivity.this);
						break;
					// The video application page receives the session token parameters plus rid,
					// URL-encoded onto the configured live_videoauth address.
					case 0x0f:
						Map<String,String> params = new LinkedHashMap<String,String>();
						params.putAll(Session.getDefaultAPI().getToken());
						params.put("rid", mRoom.rid);
						
						String accessurl = URLUtils.URLEncode(UrlConfig.getConfigUrl("live_videoauth"),params);
						enteySimpleWebView(accessurl,getString(R.string.room_video_apply_for));
						break;
					}
                }
            });
        }
	}

	/**
	 * Songs this client has asked to sing. GetMicNotifyReceiver adds to it, and an OpenMic reply
	 * that names a song removes it.
	 */
	public ArrayList<Song> upMicSongList;
	/**
	 * Seconds left in the public-chat cooldown. mUpdateTimeTask counts it down.
	 */
	public int sendTimeInterval;
	/**
	 * Opens the input panel aimed at a user. It uses the private page for a secret message with a
	 * user, and the public page otherwise. Every fragment on the back stack is popped, inclusive
	 * of the first entry.
	 */
	public void sendMessage(User user, boolean isSecret) {
		if (isSecret == true && user != null) {
			mPager.setCurrentItem(1);
		} else {
			mPager.setCurrentItem(0);
		}
		
		FragmentManager fm = getSupportFragmentManager();
		if ( fm.getBackStackEntryCount() > 0 ) {
			fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		
		findViewById(R.id.room_message).setVisibility(View.VISIBLE);
		// Typed text is kept only when both the mode and the target are unchanged: either both
		// targets are null, or they share a uid ignoring case. Otherwise the field is cleared
		// before the new hint is set.
		boolean cleanText = true;
		if( mSecret == isSecret ){
			if( mSendMessageUser == null && user == null ){
				cleanText = false;
			}
			if( mSendMessageUser != null && user != null ){
				if( mSendMessageUser.mUid.equalsIgnoreCase(user.mUid) ){
					cleanText = false;
				}
			}
			
		}
		if( cleanText ){
			inputMessage.setText("");
		}
		mSecret = isSecret;
		mSendMessageUser = user;
		showOrHideMessage(true);
		showInput();
		if( mSendMessageUser != null ){
			if (mSecret) {
				inputMessage.setHint("悄悄地 @" + mSendMessageUser.getFullName());
			} else {
				inputMessage.setHint("@" + mSendMessageUser.getFullName() + ": ");
			}
		} else {
			inputMessage.setHint("");
		}
	}

	private EditText inputMessage;
	private View inputMessageLayout;
	private View gridView;
	private Button mSendMessageBtn;
	/**
	 * Wires the input bar. The send button's text style switches between the normal and active
	 * looks as the field becomes empty or not. Input is capped at MAX_EDITTEXT_NUM characters by a
	 * length filter.
	 */
	private void initSendMessageLayout() {
		inputMessageLayout = findViewById(R.id.room_inputmessage_layout);
		
		inputMessage = (EditText) findViewById(R.id.room_message_input);
		inputMessage.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(inputMessage.getText())){
					((Button)findViewById(R.id.room_message_send_btn)).setTextAppearance(LiveRoomActivity.this, R.style.send_normal_text);
				}else{
					((Button)findViewById(R.id.room_message_send_btn)).setTextAppearance(LiveRoomActivity.this, R.style.send_text);
				}
				
			}
		});
		
		// Tapping the field, the emoji icon or the send button all go through sendMessageOnClick.
		inputMessage.setOnClickListener(sendMessageOnClick);
		InputFilter[] filters = {new InputFilter.LengthFilter(MAX_EDITTEXT_NUM)};
		inputMessage.setFilters(filters);
		
		mIconOrInput = (ImageView) findViewById(R.id.room_message_gif);
		findViewById(R.id.room_message_gif).setOnClickListener(sendMessageOnClick);
		
		mSendMessageBtn = (Button) findViewById(R.id.room_message_send_btn);
		mSendMessageBtn.setOnClickListener(sendMessageOnClick);

		// The input bar is visible inside the panel, but the panel itself stays hidden until
		// sendMessage opens it. The emoji grid starts empty and closed.
		inputMessageLayout.setVisibility(View.VISIBLE);
		emotion_grid_layout=(LinearLayout) findViewById(R.id.emotion_grid_layout);
		emotion_grid_layout.setVisibility(View.GONE);
		emotion_grid_layout.removeAllViews();
		if( mSendMessageUser != null ){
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
	 * 发送消息
	 */
	private void sendMessage(){
        // Checks run in order: a live router, then non-blank text, then the room's talk_level for
        // public messages from non-admins, then the cooldown flag. Any failure returns with the
        // text kept. Private messages, and messages from the owner or vice admins, skip both the
        // level check and the cooldown.
        if (inputMessage == null || mRouter == null || !mRouter.isActive()) {
            return;
        }

        if (TextUtils.isEmpty(inputMessage.getText().toString())
                || TextUtils.isEmpty(inputMessage.getText().toString().trim())) {
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
            return;
        }
        
        boolean isAdminUser = isAdminUser(Session.getCurrentAccount().uid, false);
        if(!isAdminUser && !mSecret){
	        if(mRoom.talk_level>Session.getCurrentAccount().mLevel){
	        	Toaster.showLong(this,"您的等级不够，不能发言，管理员设置了发言等级");
	        	return;
	        }
        }
        if(!isClickableSend){
        	return;
        }
        
        // The text is trimmed before sending. It goes to mSendMessageUser when one is set;
        // otherwise there is no recipient.
        String message = inputMessage.getText().toString().trim();
        ULog.d("SocketRouter", "sendMessage: " + inputMessage.getText().toString());

        ChatMessage chatMessage;
        if (mSecret) {
            chatMessage = new ChatMessage(ChatType.Chat_Secret, mRoom);
        } else {
            chatMessage = new ChatMessage(ChatType.Chat_Public, mRoom);
        }
        if (mSendMessageUser != null) {
            chatMessage.mToUid = mSendMessageUser.mUid;
        }
        chatMessage.mMessage = message;
        mRouter.sendMessage(chatMessage.getSocketMessage(), false);

        // After a public send by a non-admin, a positive talk_fre_time starts the button countdown
        // and blocks sending until it ends.
        inputMessage.setText("");
        //添加判断 显示 时间 的操作
        if(!isAdminUser && !mSecret && mRoom.talk_fre_time>0){
        	sendTimeInterval = mRoom.talk_fre_time;
        	mHandler.post(mUpdateTimeTask);
            isClickableSend = false;
        }
    }

	/**
	 * 关闭显示的Fragment
	 */
	public void closeFragment() {
		// Hides the keyboard and the input panel and restores the normal layout. Every click on
		// the room buttons runs this first.
		KShareUtil.hideSoftInputFromActivity(this);
		
		findViewById(R.id.room_message).setVisibility(View.GONE);
		showOrHideMessage(false);
	}

	/**
	 * 显示发送内容
	 */
	private void showInput(){
        // Gives the field focus and opens the keyboard. Any open emoji grid is closed and emptied,
        // and the icon is reset to the emoji picture.
        inputMessage.setFocusable(true);
        inputMessage.requestFocus();
        inputMessage.setFocusableInTouchMode(true);
    	KShareUtil.showSoftInput(this);
    	emotion_grid_layout.setVisibility(View.GONE);
		emotion_grid_layout.removeAllViews();
		if(mIconOrInput != null) {
			mIconOrInput.setImageResource(R.drawable.room_message_icon_emoji);
        }
    }
	
	private LinearLayout emotion_grid_layout;
	private ImageView mIconOrInput = null;
	/**
	 * 切换表情
	 */
	private void showAndHideEmojiDialog() {
		// Toggles between the keyboard and the emoji grid. The grid is rebuilt on each opening and
		// emptied on closing.
		if (emotion_grid_layout != null) {
			EmojiParser.getInstance();
			if (emotion_grid_layout.getVisibility() == View.GONE) {
				KShareUtil.hideSoftInputFromActivity(this);
				emotion_grid_layout.setVisibility(View.VISIBLE);

				if(mIconOrInput != null) {
					mIconOrInput.setImageResource(R.drawable.room_message_icon_input);
                }
			
				final List<Integer> itemLists = Arrays.asList(EmojiParser.DEFAULT_EMOJI_RES_IDS);
				View gridView = new HorizontalScrollViewGridView(this,itemLists).show(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
		            	// The tapped item is mapped back to its index in DEFAULT_EMOJI_RES_IDS.
		            	// The text at the same index in mEmojiTexts, with emoji spans added, is
		            	// inserted at the cursor. Indices outside mEmojiTexts are ignored.
		            	int pos = itemLists.indexOf(parent.getAdapter().getItem(position));
		            	if (pos < 0 || pos >= EmojiParser.mEmojiTexts.length){
		            		return;
		            	}
		            	CharSequence text = EmojiParser.mEmojiTexts[pos];
		    			text = EmojiParser.getInstance().addEmojiSpans(text,LiveRoomActivity.this);
		            	if(inputMessage != null){
		            		inputMessage.getText().insert(inputMessage.getSelectionStart(), text);
		            	}
					}
				});
				emotion_grid_layout.addView(gridView);
			} else {
				showInput();
			}
		}
	}
	
	/**
	 * Replaces any earlier dialog reference with a new SendGiftDialog for toUser in this room.
	 */
	public void sendGiftInMessage(int vi, boolean isShowHead, User toUser){
		mSendDialog = null;
		mSendDialog = new SendGiftDialog(this, toUser,mRoom.rid);
		mSendDialog.show();
	}

	/**
	 * Pushes the gift-sending fragment from the bottom into container vi.
	 */
	public void sendGift(int vi, boolean isShowHead, User toUser) {
		ULog.d("SocketRouter", "toUser: " + toUser);
		ULog.d("SocketRouter", "mMicUser: " + mMicUser);
		// When the target is the current performer, matched by uid ignoring case, the stored
		// mMicUser object is used in place of the one passed in.
		if (toUser != null && mMicUser != null
				&& toUser.mUid.equalsIgnoreCase(mMicUser.mUid)) {
			toUser = mMicUser;
		}

		// Without a room, the fragment gets a null room id.
		if (mRoom != null) {
			RoomGiftSendFragment fragment = new RoomGiftSendFragment(toUser, isShowHead,mRoom.rid);
			KShareUtil.pushFromBottom(this, fragment, vi);
		} else {
			
			RoomGiftSendFragment fragment = new RoomGiftSendFragment(toUser, isShowHead,null);
			KShareUtil.pushFromBottom(this, fragment, vi);
		}

	}

	private Timer timer=null;
	/*
	 * 心跳包
	 */
	public void startHeartBeat() {
		// At most one timer runs. The first beat is sent at once, then one every heartbeat seconds
		// from the room, so 10 gives 10000 ms, or every 5000 ms when the room sets none. The task
		// runs on the timer's own thread and reads mRouter at each beat.
		if (timer == null) {
			timer = new Timer();
			long delay = 5000;
			if( mRoom != null && mRoom.heartbeat > 0 ){
				delay = mRoom.heartbeat * 1000;
			}
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					SimpleMessage message = new SimpleMessage(SimpleType.Message_HeartBeat, mRoom);
					mRouter.sendMessage(message.getSocketMessage(), false);
				}
			}, 0, delay);
		}

	}

	/**
	 * Called from downMic and onDestroy. A later startHeartBeat creates a fresh timer.
	 */
	public void stopHeartBeat() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

    /**
     * Room-info page used when no Level_RoomDetail URL is configured.
     */
    private static final String ROOM_LEVEL_INFO = "http://level.example/apiv4/level/roomdetail.php";
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	ULog.d(TAG, "orientation = "+getResources().getConfiguration().orientation);
    }

    private void showRoomInfo(Room room) {
    	showRoomInfo(room, false, false);
    }
    
    /**
     * Adopts room as mRoom and refreshes everything derived from it; a null room does nothing.
     * With showMicUser set, a mic user whose accompaniment has a positive bztime becomes mMicUser.
     * With show also set, that user's info view, stream and progress timer start. A null micUser
     * clears the performer view.
     */
    private void showRoomInfo(Room room, boolean show, boolean showMicUser) {
		if (room != null) {
			mRoom = room;
			// For club rooms the relation is fetched once, and initNotifyForApply asks for pending
			// applications once.
			if(mRoom.isClubRoom()){
				if(mGetRelation == null){
					mGetRelation = new Club(mRoom.mClub.mId);
					mGetRelation.getRelation();
				}
				initNotifyForApply();
			}
			// Each adapter learns the room class so it can render messages for that class.
			if(liveMessageAdapters!=null){
				for(int i=0;i<liveMessageAdapters.size();i++){
					RoomMessgeAdapter adapter=(RoomMessgeAdapter)liveMessageAdapters.get(i);
					if(adapter!=null){
						adapter.setRoomClass(mRoom.getRoomClass());
					}
				}
				
			}
			ULog.d(TAG, "showRoomInfo: usercount: " + room.onlineusers + "; mUserInfoLayout: " + mUserInfoLayout);
			if( mUserInfoLayout == null ){
				mUserInfoLayout = new UserInfoLayout(this, room);
			}
			mUserInfoLayout.showRoomInfo(room);
			if( showMicUser ){
				if( room.micUser != null ){
					ULog.d("SocketRouter", "showRoomInfo mic");
					if(room.micUser.mBanzou!=null&&room.micUser.mBanzou.bztime>0){
						if (mMicUser == null) {
							mMicUser = room.micUser;
						}
						// The performer is replaced only when the uid differs, so an unchanged
						// performer keeps the existing User object.
						if (!mMicUser.mUid.equalsIgnoreCase(room.micUser.mUid)) {
							mMicUser = room.micUser;
						}
						
						if( show ){
							mUserInfoLayout.showInfoView(room.micUser);
							// Audio uses only the audio URL. Video uses the first RtmpUrls entry's
							// video URL and falls back to audio only when that list is empty. Both
							// need mAudRtmp from the join ACK.
							if(room.micUser.mMedia.equalsIgnoreCase("audio")&&mAudRtmp!=null){
								vedioLayout.openVideoAudio(mMicUser.mUid,mAudRtmp.urlaud,null,false);
							}
							
							if(room.micUser.mMedia.equalsIgnoreCase("video")&&mAudRtmp!=null){
								Rtmp.RtmpUrls urls = null;
								if(mAudRtmp.urlsList!=null &&mAudRtmp.urlsList.size()>0){
									urls = mAudRtmp.urlsList.get(0);
								}
								if(urls != null)
									vedioLayout.openVideoAudio(mMicUser.mUid,mAudRtmp.urlaud,urls.urlVideo,true);
								else
									vedioLayout.openVideoAudio(mMicUser.mUid,mAudRtmp.urlaud,null,false);
							}
							
							if (room != null&&room.micUser!=null&&room.micUser.mBanzou!=null) {
								// The timer restarts from the song length and the escaped offsets
								// sent by the server, so progress already made is reflected.
								mUserInfoLayout.stopTimer();
								mUserInfoLayout.beginTimer(room.micUser.mBanzou.bztime, room.escaped,room.totalescaped);
							}
							
						}
					}
				} else {
					mUserInfoLayout.showInfoView(null);
					vedioLayout.showPlayVideoBtn(false);
				}
			}
			
		}
	}
    
    /**
     * Sends an app-wide broadcast with the given action and the key stored as message_key. The mic
     * cases use it with the userlist refresh action.
     */
    private void sendBroadcast( String action, MessageKey key ){
    	Intent intent = new Intent(action);
    	intent.putExtra("message_key", key.getKey());
    	this.sendBroadcast(intent);
    }

    private void showUserScoreDialog( User user ){
    	if( user != null ){
    		new DialogPkResults(this, user, mRoom).showDialog();
    	}
    }
    
    /**
     * Out-of-range positions and null messages are ignored, so callers need not check how many
     * pages exist. In debug builds each message first gets a running id from mTestMessageCount.
     */
    private void addMessageToAdapter( int pos, LiveMessage message, boolean update ){
    	if( liveMessageAdapters != null) {
    		if( pos >= 0 && pos < liveMessageAdapters.size() ){
    			if(liveMessageAdapters.get(pos) != null && message != null) {
    				if (ULog.debug) {
    					message.mTestMessageId = mTestMessageCount++;
    				}
    				liveMessageAdapters.get(pos).addItem(message, update);
    			}
    		}
    	}
    }
    
    /**
     * The owner always counts as admin. With showown false, vice admins count too; with showown
     * true, only the owner does.
     */
    public static boolean isAdminUser(String uid, boolean showown){
    	boolean ret = LiveRoomActivity.isAdminUser(uid);
    	if( !ret && !showown ){
    		if( mRoom != null ){
    			ret = mRoom.isViceAdmin(uid);
    		} else {
    			ret = false;
    		}
    	}
    	return ret;
    }

    /**
     * False when no room is loaded.
     */
    public static boolean isViceUser(String uid){
        if( mRoom != null ){
            return mRoom.isViceAdmin(uid);
        }
        return false;
    }

    /**
     * Case-insensitive owner check. It is false whenever the room, uid, owner or owner uid is
     * missing.
     */
    public static boolean isAdminUser(String uid){
    	return	mRoom != null && uid != null && mRoom.owner != null && !TextUtils.isEmpty(mRoom.owner.mUid) && mRoom.owner.mUid.equalsIgnoreCase(uid);
    }
    
    /**
     * Compares against the current account uid ignoring case; false for a null user.
     */
    private boolean isMe(User user){
    	return ( user != null && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid));
    }
    
    /**
     * Central dispatcher, run on the main thread by mHandler. Messages with no parsed LiveMessage
     * key are only logged, and those with a nonzero error go to processErrorSocketMessage.
     * Otherwise the key and then the flag choose which page receives the message and what state
     * changes. The flag is ACK for answers to this client's own requests, or Normal, Broadcast or
     * Server.
     */
    private void processSocketMessage(SocketMessage message) {
		if (message != null && message.mResult != null && message.mResult.mParseResult != null && ((LiveMessage) message.mResult.mParseResult).mKey != null) {
			if ( message.mError != null && message.mError.getError() != 0 ) {
				this.processErrorSocketMessage(message);
				return;
			}
			// The owner uid is handed to every RoomMessgeAdapter once, on the first message after
			// the room owner is known.
			if (!setRoomUid && mRoom != null && mRoom.owner != null) {
				for (int i = 0; i < liveMessageAdapters.size(); i++) {
					ArrayListAdapter<LiveMessage> adapter = liveMessageAdapters.get(i);
					if (adapter != null && adapter instanceof RoomMessgeAdapter) {
						((RoomMessgeAdapter) adapter).setRoomUid(mRoom.owner.mUid);
						setRoomUid = true;
					}
				}
			}
			ULog.d(TAG, "message type: " + ((LiveMessage) message.mResult.mParseResult).mKey);
			String uid = ( (LiveMessage)message.mResult.mParseResult ).mUid;
			if( !TextUtils.isEmpty(uid) ){
				// Users masked through the preference "mk_" plus uid have their public and private
				// chat dropped. Their other events still pass through.
				boolean isMask = PreferencesUtils.loadPrefBoolean(LiveRoomActivity.this, "mk_"+uid, false);
				if( isMask ){
					switch(((LiveMessage) message.mResult.mParseResult).mKey){
					case Message_Talk:
					case Message_STalk:
						return;
					default:
						break;
					}
					
				}
				// Numeric uids of zero or below are special. For them, Join and Leave only update
				// room info and never add a line. A Join or Leave ACK is handled like the normal
				// join reply. Non-numeric uids skip this block through the caught
				// NumberFormatException.
				try{
					long id = Long.parseLong(uid);
					if( id <= 0 ){
						switch(((LiveMessage) message.mResult.mParseResult).mKey){
						case Message_Join:
                        case Message_Leave:
                            switch( message.mResult.mParseResult.mFlag ){
                            case Message_ACK:
                                if (mRoom != null & !TextUtils.isEmpty(mRoom.passward)) {
                                    PreferencesUtils.savePrefString(this,"rid" + mRoom.rid,mRoom.passward);
                                }
                                mAudRtmp = ((SimpleMessage) message.mResult.mParseResult).mRtmp;
                                showRoomInfo(((SimpleMessage) message.mResult.mParseResult).retRoom, true, true);
                                return;
    						default:
    							break;
                            }
                            // Only the base fields are merged into the existing mRoom, so the
                            // object other code holds is kept.
                            if (mRoom == null) {
                                mRoom = ((SimpleMessage) message.mResult.mParseResult).retRoom;
                            }
                            mRoom.copyBaseInfo(((SimpleMessage) message.mResult.mParseResult).retRoom);
                            ULog.d(TAG, "showRoomInfo: message: " + ((LiveMessage) message.mResult.mParseResult).mKey);
                            this.showRoomInfo(mRoom);
                            return;
	                    default:
	                        break;
                        }
					}
                } catch (NumberFormatException e) {
                }
            }
            switch (((LiveMessage) message.mResult.mParseResult).mKey) {
            // Public chat goes to page 0. The echo of this client's own chat is dropped unless it
            // is the ACK, so each sent message appears exactly once.
            case Message_Talk: {
                if (liveMessageAdapters.size() > 0) {
                    switch (message.mResult.mParseResult.mFlag) {
                    case Message_ACK:
                        this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
                        return;
                    default:
                        break;
                    }

                    if (!TextUtils.isEmpty(((LiveMessage) message.mResult.mParseResult).mUid)
                            && ((LiveMessage) message.mResult.mParseResult).mUid
                                    .equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                        break;
                    }
                    this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
                }
                break;
            }
            // Private chat goes to page 1 for any of the four flags. When that page is not
            // showing, the middle badge count goes up.
            case Message_STalk: {
                if (liveMessageAdapters.size() > 1) {
                    switch (message.mResult.mParseResult.mFlag) {
                    case Message_ACK:
                    case Message_Normal:
                    case Message_Broadcast:
                    case Message_Server:
                        if (mPager.getCurrentItem() != 1) {
                            mMidNum++;
                            KShareUtil.setNumUpIcon(mMidNum, (Button) findViewById(R.id.notify_count_middle));
                        }
                        this.addMessageToAdapter(1, (LiveMessage) message.mResult.mParseResult, true);
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
            // An ACK answers this client's own join. The password is saved for next time, the play
            // URLs are stored, and the room is shown along with its performer.
            case Message_Join:
                if (liveMessageAdapters.size() > 0) {
                    switch (message.mResult.mParseResult.mFlag) {
                    case Message_ACK:
                        if ((mRoom != null & !TextUtils.isEmpty(mRoom.passward))) {
                            PreferencesUtils.savePrefString(this, "rid" + mRoom.rid, mRoom.passward);
                        }
                        mAudRtmp = ((SimpleMessage) message.mResult.mParseResult).mRtmp;
                        showRoomInfo(((SimpleMessage) message.mResult.mParseResult).retRoom, true, true);
                        return; // ACK不需要显示等消息
                    // A broadcast merges the room info and then falls through, so the join line is
                    // also added to page 0.
                    case Message_Broadcast:
                        if (mRoom == null) {
                            mRoom = ((SimpleMessage) message.mResult.mParseResult).retRoom;
                        }
                        mRoom.copyBaseInfo(((SimpleMessage) message.mResult.mParseResult).retRoom);
                        ULog.d(TAG, "showRoomInfo: message: " + ((LiveMessage) message.mResult.mParseResult).mKey);
                        showRoomInfo(mRoom);
                    case Message_Normal:
                    case Message_Server:
                        this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
                        break;
                    default:
                        break;
                    }
                }
                break;
            case Message_Gift:
                // Every gift with a receiver goes to page 2. A free gift, priced "0", stops there
                // when the free-gift preference is off.
                if (liveMessageAdapters.size() > 2) {
                    switch (message.mResult.mParseResult.mFlag) {
                    case Message_Normal:
                    case Message_Broadcast:
                    case Message_Server:
                        if (message.mResult.mParseResult instanceof GiftMessage) {
                            GiftMessage giftMsg = ((GiftMessage) message.mResult.mParseResult);
                            if (giftMsg != null && giftMsg.mTo != null) {
                                this.addMessageToAdapter(2, (LiveMessage) message.mResult.mParseResult, true);// 礼物聊天室
                                Gift giftObj = GiftUtils.getGift(giftMsg.gift);
                                if (giftObj != null && "0".equalsIgnoreCase(giftObj.price)
                                        && !PreferencesUtils.loadPrefBoolean(LiveRoomActivity.this,
                                                PRE_KEY_SHOWFREEGIFT, true)) {
                                    break;
                                }
                                // A gift that gets past that check also goes to page 0. It raises
                                // the right badge when this client received it while page 2 is not
                                // showing.
                                this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
                                if (Session.getCurrentAccount().uid.equals(giftMsg.mTo.mUid)
                                        && mPager.getCurrentItem() != 2) {
                                    mRightNum++;
                                    KShareUtil.setNumUpIcon(mRightNum, (Button) findViewById(R.id.notify_count_right));
                                }

                                // Only gifts to the current performer play the animation. An
                                // unknown gift id reloads the gift list instead, so later gifts
                                // can be found.
                                if (mMicUser != null && mMicUser.mUid.equals(giftMsg.mTo.mUid)) {
                                    if (giftObj != null) {
                                        String name = "";
                                        if (giftMsg.mFrom != null) {
                                            name = giftMsg.mFrom.getFullName();
                                        }
                                        mUserInfoLayout.playGiftAnim(mConfig, giftObj, name,
                                                room_precious_anim_layout, room_vedio_layout);
                                    } else {
                                        KShareApplication.getInstance().initGiftList();
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
                break;
            // Room info is refreshed for every leave, but only the owner's leaving is added to
            // page 0. This relies on mRoom.owner being set.
            case Message_Leave: {
                switch (message.mResult.mParseResult.mFlag) {
                case Message_Broadcast:
                case Message_Normal:
                    SimpleMessage msg = (SimpleMessage) message.mResult.mParseResult;
                    if (mRoom == null && msg.retRoom != null) {
                        mRoom = msg.retRoom;
                    }
                    mRoom.copyBaseInfo(msg.retRoom);
                    ULog.d(TAG, "showRoomInfo: message: " + ((LiveMessage) message.mResult.mParseResult).mKey);
                    this.showRoomInfo(mRoom);

                    if (!msg.mUser.mUid.equalsIgnoreCase(mRoom.owner.mUid)) {
                        break;
                    }
                    this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
                default:
                    break;
                }
                break;
            }
            // The mic has passed on. Refresh listeners are told, the old performer view and stream
            // are closed, and mMicUser becomes the new user, or null, carrying the new
            // accompaniment.
            case Message_ChangeMic: {
                sendBroadcast("cn.symetix.gallavia.userlist.refresh", MessageKey.Message_ChangeMic);
                if (message.mResult.mParseResult instanceof MicMessage) {
                    MicMessage mic = (MicMessage) message.mResult.mParseResult;// 下麦别人会收到这条信息
                    mAudRtmp = mic.mRtmp;
                    mUserInfoLayout.showInfoView(null);
                    vedioLayout.showPlayVideoBtn(false);
                    ULog.d("SocketRouter", "change mic: " + mic.mUpUser);
                    if (mic.mUpUser != null) {
                        mic.mUpUser.mBanzou = mic.mBanzou;
                    }
                    mMicUser = mic.mUpUser;
                    if (mMicUser != null) {
                        mMicId = mMicUser.mMicId;
                    }
                    vedioLayout.closeVedioOrAudio();

                    // Only a non-anonymous user stepping down is shown. If that user is this
                    // client in a Match room, the song score is fetched, and RoomRankListener then
                    // shows it in DialogPkResults.
                    if (liveMessageAdapters.size() > 0) {
                        // 上麦消息不显示
                        if (mic.mDownUser != null && !mic.mDownUser.isAnonymous()) {
                            this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);

                            if (mic.mDownUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                                switch (mRoom.getRoomClass()) {
                                case Match:
                                    RoomRank rank = new RoomRank(Session.getCurrentAccount().uid, mRoom.rid,
                                            mic.mDownUser.mMicId);
                                    rank.setListener(new RoomRankListener());
                                    rank.getSongScore();
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    ULog.d("SocketRouter", "change mic: null");
                }
                break;
            }

            case Message_AdjustMic: {
                switch (message.mResult.mParseResult.mFlag) {
                case Message_ACK:
                    // 来源于自己
                    Toaster.showLongAtCenter(this, "调整排麦顺序成功");
                    break;
                case Message_Broadcast:
                    // 来源于别人的广播
                    sendBroadcast("cn.symetix.gallavia.userlist.refresh", MessageKey.Message_AdjustMic);
                    this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
                default:
                    break;
                }
                break;
            }
            case Message_ReqMic: {
                // 有人上麦或排麦会发这个消息
                sendBroadcast("cn.symetix.gallavia.userlist.refresh", MessageKey.Message_ReqMic);
                // A mic request is added to page 0 for any flag except ACK.
                switch (message.mResult.mParseResult.mFlag) {
                case Message_Normal:
                case Message_Broadcast:
                case Message_Server:
                    if (mPager.getCurrentItem() != 0) {
                    }
                    this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
                default:
                    break;
                }

                break;
            }
            // An ACK confirms this client's own cancel. Other flags show the line only when a
            // queue spot was cancelled by the user or by an admin.
            case Message_CancelMic: {
                sendBroadcast("cn.symetix.gallavia.userlist.refresh", MessageKey.Message_CancelMic);
                switch (message.mResult.mParseResult.mFlag) {
                case Message_ACK:
                    Toaster.showLongAtCenter(this, "操作成功");
                    break;
                case Message_Normal:
                case Message_Broadcast:
                case Message_Server:
                    if (liveMessageAdapters.size() > 0) {
                        MicMessage mic = (MicMessage) message.mResult.mParseResult;
                        switch (mic.mReason) {
                        case USER_CANCEL_MIC_QUEUE:
                        case ADMIN_CANCEL_MIC_QUEUE:
                            this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
                            break;
                        default:
                            break;
                        }
                    }
                default:
                    break;
                }
                break;
            }
            // Normal and Broadcast only add the line to page 0.
            case Message_CloseMic: {
                switch (message.mResult.mParseResult.mFlag) {
                case Message_Normal:
                case Message_Broadcast:
                    this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
                    break;
                // Server or ACK makes this client leave the mic locally, without sending a
                // CancelMic.
                case Message_Server:
                case Message_ACK:
                    downMic(false);
                default:
                    break;
                }

                break;
            }
            // It is this client's turn. The publish URLs are stored, then the requested song is
            // looked up. The confirm dialog is offered only when the reply has an accompaniment id
            // and no recorder is running yet.
            case Message_OpenMic: {
                switch (message.mResult.mParseResult.mFlag) {
                case Message_Server:
                case Message_ACK:
                    if (message.mResult.mParseResult instanceof MicMessage) {
                        MicMessage mic = (MicMessage) message.mResult.mParseResult;// 自己会收到这条消息
                        mPubRtmp = mic.mRtmp;
                        ULog.d(TAG, "" + mic.mBanzou);
                        if (mic.mBanzou != null && !TextUtils.isEmpty(mic.mBanzou.bzid) && mRecordLayout == null) {

                            Song upsong = null;
                            // The queue is searched by song id when the reply has one, and
                            // otherwise by accompaniment id. Next come downloaded songs, and last,
                            // local songs found through the song id.
                            for (Song song : upMicSongList) {
                                // 在线与离线都有可能成功
                                ULog.d(TAG, "openmic: bzid: " + mic.mBanzou.bzid + "; song.bzid: " + song.bzid);
                                if (TextUtils.isEmpty(mic.mSongId)) {
                                    if (mic.mBanzou.bzid.equalsIgnoreCase(song.bzid)) {
                                        // The removal inside the for-each loop is followed at once
                                        // by break, so the iterator never advances past the
                                        // change.
                                        upMicSongList.remove(song);
                                        upsong = song;
                                        break;
                                    }
                                } else {
                                    if (mic.mSongId.equalsIgnoreCase(song.uid)) {
                                        upMicSongList.remove(song);
                                        upsong = song;
                                        break;
                                    }
                                }
                            }
                            if (upsong == null) {
                                if (TextUtils.isEmpty(mic.mSongId)) {
                                    upsong = Channel.getDownloadSong(mic.mBanzou.bzid);
                                } else {
                                    upsong = Channel.getDownloadSong(mic.mSongId);
                                }
                            }
                            if (upsong == null && !TextUtils.isEmpty(mic.mSongId)) {
                                String localid = Song.getLocalSongUID(mic.mSongId);
                                upsong = LocalSongUtils.getLocalSong(LiveRoomActivity.this, localid);
                            }
                            // Show rooms open the confirm dialog even without a song. Other rooms
                            // need one and otherwise tell the user to queue again.
                            if (mRoom.getRoomClass() == Room.RoomClass.Show) {
                                isUpMicDialog(upsong, mic.mMedia);
                            } else {
                                if (upsong != null) {
                                    isUpMicDialog(upsong, mic.mMedia);
                                } else {
                                    Toaster.showLong(this, "排麦的歌曲被删除，请重新排麦");

                                }
                            }
                        }

                    }
                default:
                    break;
                }
                break;
            }

            // ACK confirms this client's kick and Normal or Broadcast show it on page 0. A Server
            // kick naming this client ends in the blocking muted dialog.
            case Message_KickUser: {
                switch (message.mResult.mParseResult.mFlag) {
                case Message_ACK:
                    Toaster.showLongAtCenter(this, "踢人成功");
                    break;
                case Message_Normal:
                case Message_Broadcast:
                    this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
                    break;
                case Message_Server:
                    // 收到被踢消息后再也不能刷新房间了
                    SimpleMessage msg = (SimpleMessage) message.mResult.mParseResult;
                    if (msg.mUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                        this.showRoomMuted("你被管理员踢出了房间");
                    }
                    break;
                default:
                    break;
                }
                break;
            }
            // Applies name and room-class changes for any flag, then redraws room info. Other
            // property types are ignored.
            case Message_RoomUpdate:
                switch (message.mResult.mParseResult.mFlag) {
                case Message_ACK:
                case Message_Normal:
                case Message_Broadcast:
                case Message_Server:
                    SimpleMessage msg = (SimpleMessage) message.mResult.mParseResult;
                    if (msg.mPropertys != null && msg.mPropertys.size() > 0) {
                        for (int i = 0; i < msg.mPropertys.size(); i++) {
                            Property type = msg.mPropertys.get(i);
                            switch (type.getType()) {
                            case RoomName:
                                mRoom.name = type.getNewValue();
                                break;
                            case Type:
                                mRoom.setRoomClass(RoomClass.getType(type.getNewValue()));
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    this.showRoomInfo(mRoom);
                    break;
                default:
                    break;
                }
                break;
            // A full room in the message replaces mRoom through showRoomInfo; without one, nothing
            // changes.
            case Message_RoomMod:
                switch (message.mResult.mParseResult.mFlag) {
                case Message_ACK:
                case Message_Normal:
                case Message_Broadcast:
                case Message_Server:
                    SimpleMessage msg = (SimpleMessage) message.mResult.mParseResult;
                    if (msg.retRoom != null) {
                        this.showRoomInfo(msg.retRoom);
                    }
                    break;
                default:
                    break;
                }
                break;
            case Message_Media: {
                switch (message.mResult.mParseResult.mFlag) {
                // The ACK confirms this client's media choice. The heartbeat starts, then
                // recording begins with mMicSong from the confirm dialog, in Perform mode for Show
                // rooms and Normal mode otherwise.
                case Message_ACK:
                    SimpleMessage micMsg = (SimpleMessage) message.mResult.mParseResult;
                    this.startHeartBeat();
                    if (mRoom.getRoomClass() == RoomClass.Show) {
                        upMic(false, mMicSong, SongStudioMod.Perform, micMsg.mMedia);
                    } else {
                        upMic(false, mMicSong, SongStudioMod.Normal, micMsg.mMedia);
                    }
                    break;
                // Other flags announce another performer's media. While this client is recording,
                // the whole block is skipped.
                case Message_Normal:
                case Message_Broadcast:
                case Message_Server:
                    SimpleMessage msg = (SimpleMessage) message.mResult.mParseResult;
                    if( !mUserInfoLayout.isRecording() ){
                    	// The anchor becomes mMicUser and any old stream is closed before the new
                    	// one opens.
                    	if (msg.mAnchor != null) {
                    		mMicUser = msg.mAnchor;
                    		ULog.d(TAG, "Message_Media - micUser: " + mMicUser.mUid);
                    		vedioLayout.closeVedioOrAudio();
                    	}
                    	
                    	if( !mUserInfoLayout.isRecording() ){
                    		mUserInfoLayout.showInfoView(mMicUser, true);
                    	}
                        // The stream opens only with play URLs and a known performer. Video falls
                        // back to audio only when no RtmpUrls entry exists.
                        if(mAudRtmp != null && mMicUser != null){
                        	if(msg.mMedia.equalsIgnoreCase("audio")){
                        		vedioLayout.openVideoAudio(msg.mUid,mAudRtmp.urlaud,null,false);
                        	}
                        	if(msg.mMedia.equalsIgnoreCase("video")){
                        		Rtmp.RtmpUrls urls = null;
                        		if(mAudRtmp.urlsList!=null &&mAudRtmp.urlsList.size()>0){
                        			urls = mAudRtmp.urlsList.get(0);
                        		}
                        		if(urls != null)
                        			vedioLayout.openVideoAudio(msg.mUid,mAudRtmp.urlaud,urls.urlVideo,true);
                        		else
                        			vedioLayout.openVideoAudio(msg.mUid,mAudRtmp.urlaud,null,false);
                        	}
                        }
                        
                        // The timer restarts with -1 as its length and zero offsets.
                        mUserInfoLayout.stopTimer();
                        mUserInfoLayout.beginTimer(-1, 0,0);
                        if(msg.mMedia.equalsIgnoreCase("audio")){
                        }
                    }
                    break;
                default:
                    break;
                }
                break;
            }
            // Any flag shows the blocking room-closed notice.
            case Message_MuteRoom: {
                switch (message.mResult.mParseResult.mFlag) {
                case Message_Normal:
                case Message_ACK:
                case Message_Broadcast:
                case Message_Server:
                    // 不能再刷新了
                    this.showRoomMuted("房间被封");
                    break;
                default:
                    break;
                }
                break;
            }

            case Message_FAMILY_DISSOLVE: // 家族已解散
                this.showRoomMuted("家族已解散");
                break;
            // A system message on the TalkTo panel goes to the private page and bumps its badge
            // when that page is not showing. Every other panel goes to page 0.
            case Message_ServerSys: {
                switch (message.mResult.mParseResult.mFlag) {
                case Message_Normal:
                case Message_Broadcast:
                case Message_Server:
                    if (message.mResult.mParseResult instanceof SimpleMessage) {
                        SimpleMessage msg = (SimpleMessage) message.mResult.mParseResult;
                        switch (msg.mPanel) {
                        case TalkTo:
                            if (liveMessageAdapters.size() >= 1) {
                                if (mPager.getCurrentItem() != 1) {
                                    mMidNum++;
                                    KShareUtil.setNumUpIcon(mMidNum, (Button) findViewById(R.id.notify_count_middle));
                                }
                                this.addMessageToAdapter(1, (LiveMessage) message.mResult.mParseResult, true);
                            }
                            break;
                        default:
                            this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
                            break;
                        }
                    }
                    break;
                default:
                    break;
                }
                break;
            }
            // A new accompaniment is shown unless this client is recording.
            case Message_ChangeBanzou: {
                switch (message.mResult.mParseResult.mFlag) {
                case Message_Normal:
                case Message_Broadcast:
                case Message_Server:
                    if (message.mResult.mParseResult instanceof MicMessage) {
                        MicMessage mic = (MicMessage) message.mResult.mParseResult;
                        if (mUserInfoLayout != null && mic.mBanzou != null && ( !mUserInfoLayout.isRecording() )) {
							mUserInfoLayout.changeBanzou(mic.mBanzou);
						}
					}

					break;
				}

				break;
			}
			// Club events. When one concerns this user, the relation is fetched again. Apply,
			// agree, join and dissolve are shown to everyone, and apply also raises the badge for
			// the owner and vice admins. A refusal or an admin removal is shown only to the
			// affected user, and a user leaving only to the owner.
			case Message_Family:
				switch (message.mResult.mParseResult.mFlag){
				case Message_Normal:
                case Message_Broadcast:
                case Message_Server:
                	if (message.mResult.mParseResult instanceof ClubMessage) {
                		ClubMessage clubmsg = (ClubMessage)message.mResult.mParseResult;
                		boolean addToAdapter = false;
                		if(isMe(clubmsg.mClubUser)){
                			mGetRelation.getRelation();
                		}
                		switch(clubmsg.mType){
                		case APPLY:
                			if(isAdminUser(Session.getCurrentAccount().uid, false)){
		    					mClubUserApply++;
		    					mUserInfoLayout.updateMenuNotify(mClubUserApply);
		    				}
                			addToAdapter = true;
                			break;
                		case APPLY_AGREE:
                		case JOIN:
                			addToAdapter = true;
                			break;
                		case APPLY_DISAGREE:
                			if(isMe(clubmsg.mClubUser)){
                				addToAdapter = true;
                			}
                			break;
                		case LEAVE_By_User:
                			if(isAdminUser(Session.getCurrentAccount().uid)){
                				addToAdapter = true;
                			}
                			break;
                		case LEAVE_By_Admin:
                			if(isMe(clubmsg.mClubUser)){
                				addToAdapter = true;
                			}
                			break;
                		case DISSOLVE:
                			addToAdapter = true;
                			break;
                		}
                		// Shown events go to the private page on the TalkTo panel and to page 0
                		// otherwise.
                		if(addToAdapter){
                			switch (clubmsg.mPanel) {
	                        case TalkTo:
	                            if (liveMessageAdapters.size() >= 1) {
                                    if(mPager.getCurrentItem() != 1){
                                        mMidNum++;
                                        KShareUtil.setNumUpIcon(mMidNum, (Button)findViewById(R.id.notify_count_middle));
                                    }
	                                this.addMessageToAdapter(1, (LiveMessage) message.mResult.mParseResult, true);
	                            }
	                            break;
	                        default:
	                            this.addMessageToAdapter(0, (LiveMessage) message.mResult.mParseResult, true);
	                            break;
	                        }
                		}
            		}
                	break;
				default:
					break;
				}
				
				break;
			// Shows the server's text as a short toast when it is not empty.
			case Message_Toast:
				if (message.mResult.mParseResult instanceof SimpleMessage){
					SimpleMessage msg = (SimpleMessage)message.mResult.mParseResult;
					if(!TextUtils.isEmpty(msg.mMsg)){
						Toaster.showShortAtCenter(this, msg.mMsg);
					}
				}
				break;
			default:
				break;
			}
		} else {
			ULog.d(TAG,"message type error");
		}
	}
    
	/**
	 * Every click first closes the input panel. Tab buttons and head radios both switch the page,
	 * clear that page's badge and check only the matching radio. The remaining buttons are blocked
	 * for anonymous users by processAnonymous.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeFragment();
			switch (v.getId()) {
			case R.id.btn_room_group_chat:
			case R.id.head_rb_0:
				mPager.setCurrentItem(0);
				mLeftNum = 0;
				KShareUtil.setNumUpIcon(-1, (Button)findViewById(R.id.notify_count_left));
				(((RadioButton)groupHead.getChildAt(0))).setChecked(true);
				(((RadioButton)groupHead.getChildAt(1))).setChecked(false);
				(((RadioButton)groupHead.getChildAt(2))).setChecked(false);
				break;
			case R.id.btn_room_private_chat:
			case R.id.head_rb_1:
				mPager.setCurrentItem(1);
				mMidNum = 0;
				KShareUtil.setNumUpIcon(-1, (Button)findViewById(R.id.notify_count_middle));
				(((RadioButton)groupHead.getChildAt(1))).setChecked(true);
				(((RadioButton)groupHead.getChildAt(0))).setChecked(false);
				(((RadioButton)groupHead.getChildAt(2))).setChecked(false);
				break;
			case R.id.btn_room_gift:
			case R.id.head_rb_2:
				mPager.setCurrentItem(2);
				mRightNum=0;
				KShareUtil.setNumUpIcon(-1, (Button)findViewById(R.id.notify_count_right));
				(((RadioButton)groupHead.getChildAt(2))).setChecked(true);
				(((RadioButton)groupHead.getChildAt(1))).setChecked(false);
				(((RadioButton)groupHead.getChildAt(0))).setChecked(false);
				break;
			case R.id.head_back:
				backAffirm();
				break;
			default:
				if( !KShareUtil.processAnonymous(LiveRoomActivity.this) ){
					switch(v.getId()){
						case R.id.room_more_btn:
							findViewById(R.id.room_more_btn_tip).setVisibility(View.GONE);
							// Club rooms get the club menu, which needs the relation, the router
							// and the apply count. Other rooms get showPopupWindow.
							if (mRoom.isClubRoom()){
								mUserInfoLayout.showFarmilyPopupWindow(mRoom, mGetRelation,LiveRoomActivity.this,mRouter,mClubUserApply);
							} else {
								showPopupWindow();
							}
							
							break;
						case R.id.room_sendmessage_btn:
							// On the private tab, sending targets the current performer. It
							// refuses with a toast when nobody is on the mic or the performer is
							// this user.
							if(((RadioButton)groupHead.getChildAt(1)).isChecked()){
								if( mMicUser != null && !mMicUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid) ){
									sendMessage(mMicUser, true);
								} else {
									if( mMicUser == null ){
										Toaster.showLongAtCenter(LiveRoomActivity.this,"没有人在表演，请选择私聊对象");
									} else {
										Toaster.showLongAtCenter(LiveRoomActivity.this,"不能与自己私聊");
									}
								}
							} else {
								sendMessage(null, false);
							}
							break;
						case R.id.room_gift_btn:
							// The gift button targets the current performer, or nobody when the
							// mic is free.
							sendGiftInMessage(R.id.container,false,mMicUser);
							break;
						case R.id.room_getmic_btn:
							KShareUtil.pushFromBottom(
									LiveRoomActivity.this, new UserListFragment(mRouter,mRoom, UserListType.Micer_List),R.id.container);
							break;
						case R.id.room_viewers_btn:
							KShareUtil.pushFromBottom(
									LiveRoomActivity.this, new TableUserListFragment(mRouter,mRoom, TableUserListFragment.UserListType.Watcher_List),R.id.container);
							break;
						case R.id.room_share_btn:
							new OnekeyShare(mRoom,LiveRoomActivity.this).show();
							break;
						
						default:
							break;
					}
				}
			
				break;
			}
		}
	};

	/**
	 * A horizontal drag or a generic drag closes an open input panel and consumes the gesture.
	 * Vertical drags only hide the keyboard and are never consumed.
	 */
	private ListViewOnTouch mListViewOnTouch = new ListViewOnTouch() {

		@Override
		public boolean OnDragXMove() {
			boolean ret = false;
			if (findViewById(R.id.room_message).getVisibility() == View.VISIBLE) {
				closeFragment();
				ret =  true;
			}
			return ret;
		}

		@Override
		public boolean OnDragUpMove() {
			if (findViewById(R.id.room_message).getVisibility() == View.VISIBLE) {
				KShareUtil.hideSoftInputFromActivity(LiveRoomActivity.this);
			}
			return false;
		}

		@Override
		public boolean OnDragDownMove() {
			if (findViewById(R.id.room_message).getVisibility() == View.VISIBLE) {
				KShareUtil.hideSoftInputFromActivity(LiveRoomActivity.this);
			}
			return false;
		}

		@Override
		public boolean OnDrag() {
			boolean ret = false;
			if (findViewById(R.id.room_message).getVisibility() == View.VISIBLE) {
				closeFragment();
				ret = true;
			}
			return ret;
		}
	};

	/**
	 * Target of the input panel, kept between openings so that sendMessage can decide whether to
	 * clear the text.
	 */
	private User mSendMessageUser = null;
	/**
	 * True when the input panel sends private messages.
	 */
	private boolean mSecret = false;
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Each pass through the loop zeroes the counter for page i, so any page change resets all
		// three counters. The badge view is cleared only for the selected page. The selected
		// page's radio is checked and the others are unchecked.
		@Override
		public void onPageSelected(int position) {
			int buttonId = 0;
			for( int i = 0; i < groupHead.getChildCount(); i++){
				switch(i){
				case 0:
					buttonId = R.id.notify_count_left;
					mLeftNum=0;
					break;
				case 1:
					buttonId = R.id.notify_count_middle;
					mMidNum=0;
					break;
				case 2:
					buttonId = R.id.notify_count_right;
					mRightNum=0;
					break;
				default:
					break;
				}
				if( position == i ){
					if( buttonId > 0 ){
						KShareUtil.setNumUpIcon(-1, (Button)findViewById(buttonId));
					}
					(((RadioButton) groupHead.getChildAt(position))).setChecked(true);
				} else {
					(((RadioButton) groupHead.getChildAt(i))).setChecked(false);
				}
				// Reset so that the > 0 check never sees the id from the previous page.
				buttonId = 0;
			}
			
		}

	};

	BaseFragment currentFragment = null;
	/**
	 * Handles the input bar. Tapping the field closes the emoji grid in favour of the keyboard;
	 * the send button runs sendMessage().
	 */
	private View.OnClickListener sendMessageOnClick = new View.OnClickListener() {

		@Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.room_sendmessage_layout:
                closeFragment();
                break;
            case R.id.room_message_gif:
                showAndHideEmojiDialog();
                break;
            case R.id.room_message_input:
                if(emotion_grid_layout!=null && mIconOrInput != null) {
					emotion_grid_layout.setVisibility(View.GONE);
					emotion_grid_layout.removeAllViews();
					mIconOrInput.setImageResource(R.drawable.room_message_icon_emoji);
                }
                break;
            case R.id.room_message_send_btn:
                sendMessage();
                break;
            }

        }
    };
	
	/**
	 * False while the send cooldown runs. mUpdateTimeTask sets it back to true.
	 */
	private boolean isClickableSend = true;

	/**
	 * Counts down on the send button one second apart. For example, 5 shows 5s, 4s, 3s, 2s and 1s,
	 * then on the next tick shows 0s, immediately replaced by the send label, and sending is
	 * allowed again.
	 */
	public Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	mSendMessageBtn.setText(Integer.toString(sendTimeInterval) + "s");
            if (sendTimeInterval > 0) {
        		sendTimeInterval--;
        		mHandler.postDelayed(this, 1000);
        		
            }else
            {
            	mSendMessageBtn.setText("发送");
            	isClickableSend = true;
            }
        }
    };

	private SendGiftDialog mSendDialog = null;
	/**
	 * Maximum length allowed in the chat input.
	 */
	private static final int MAX_EDITTEXT_NUM = 300 ;
    /**
     * Shows the score dialog for the user in the RoomRank reply.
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
     * Running id given to messages in debug builds.
     */
    private long mTestMessageCount = 0;
    
    /**
     * Set once the owner uid has been passed to the message adapters.
     */
    private boolean setRoomUid = false;

    MyDialogFragment netErrorDialog = null;
	MyDialogFragment mutedDialog = null;
	private EditText mPassNumEdit = null;
	
	/**
	 * Runs connectRoom off the main thread. It is started after the live-server config arrives and
	 * again on a reconnect from the network-error dialog.
	 */
	private class ConnectRoomTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			if( mConfig != null ){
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

	/**
	 * Once full room info arrives, mRoom is replaced, and the live config is pointed at its rid
	 * and requested. Failure or cancellation closes the room, with a toast for nonzero error
	 * codes.
	 */
	private class RoomInfoListener extends SimpleRequestListener {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			if (rObj instanceof Room) {
				mRoom = (Room) rObj;
				mConfig.mRid = mRoom.rid;
				mConfig.setListener(mLiveConfigListener);
				mConfig.getLiveConfig();
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			super.onRequestFailed(rObj);
			if (rObj.getErrno() != 0) {
				Toaster.showLongAtCenter(LiveRoomActivity.this, ContextError.getErrorString(rObj.getErrno()));
			}
			finish();
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			super.onRequestCancel(rObj);
			finish();
		}
	}
	
    /**
     * Counts the password prompts; from the second prompt on, a wrong-password toast appears.
     */
    private int passwordShowNum = 0;
    /**
     * Shows at most one non-cancelable notice. Its OK button finishes the activity through
     * DIALOG_MUTED_CODE. Pushed fragments and the input panel are closed first.
     */
    private void showRoomMuted(String message){
		if(mutedDialog == null){
			backToCurrentActivity();
			MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("通知").setMessage(message).setCancelable(false).setRequestCode(DIALOG_MUTED_CODE).setPositiveButtonText(R.string.ok).show();
			mutedDialog = dialog;
		}
    }
    /**
     * Called for Join error 509. OK resends only Join, without Login, using the typed password.
     * Cancel or dismissal finishes the activity.
     */
    private void showRoomPassword(){
    	passwordShowNum++;
    	if( passwordShowNum > 1 ){
        	Toaster.showLongAtCenter(this, "密码错误");
    	}
    	final MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("请输入房间密码").setLayoutId(R.layout.inputdialog).setNegativeButtonText(R.string.cancel).setPositiveButtonText(R.string.ok).show();
        dialog.setISimpleDialogListener(new ISimpleDialogListener() {
			
			@Override
			public void onPositiveButtonClicked(int requestCode) {
				String pass = ((EditText) dialog.getDialog().findViewById(R.id.dialog_input)).getText().toString();
				joinRoom(pass, false);
			}
			
			@Override
			public void onNegativeButtonClicked(int requestCode) {
				finish();
			}
		});

    	dialog.setISimpleDialogCancelListener(new ISimpleDialogCancelListener() {
			
			@Override
			public void onCancelled(int requestCode) {
				finish();
			}
		});
    }
    
    /**
     * Shown once until the user answers, and never while the muted dialog exists. It first leaves
     * the mic and tells the server. Reconnect clears netErrorDialog and runs ConnectRoomTask;
     * cancel finishes the activity.
     */
    private void showNetError(String message){
    	if(netErrorDialog == null && mutedDialog == null){
    		downMic(true);
			MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("错误").setMessage("网络异常，是否重新连接! ").setNegativeButtonText(R.string.cancel).setCancelable(false).setRequestCode(DIALOG_NET_ERROR_CODE).setPositiveButtonText("重连").show();
			netErrorDialog = dialog;
			if( !( mutedDialog != null && mutedDialog.getDialog() != null && mutedDialog.getDialog().isShowing()) ){
				backToCurrentActivity();
			}
    	}
    }
    
    /**
     * Returns to this activity's own UI after the 1000 passed to backToFragmentActivityUI, and
     * closes the input panel.
     */
    private void backToCurrentActivity(){
    	KShareUtil.backToFragmentActivityUI(this, 1000);

		closeFragment();
		
    }
    
	/**
	 * Some codes replace the generic toast. 534 and 535 on a server error, and 503, 533, 534 and
	 * 535 on a join, open the blocking muted dialog. 509 on a join asks for the password. 529 on a
	 * mic request in a Show room gets its own toast.
	 */
	private void processErrorSocketMessage(SocketMessage message) {
		if (message != null && message.mError != null) {
			ULog.d(TAG, "message Error: " + message.mError.getErrorString());
		}
		boolean showToast = true;
		if (message != null && message.mResult != null && message.mResult.mParseResult != null) {
			switch (((LiveMessage) message.mResult.mParseResult).mKey) {
				case Message_ServerError:
					switch (message.mError.getError()) {
						case 534:
							showToast = false;
							showRoomMuted(message.mError.getErrorString());
							break;
						case 535:
							showToast = false;
							showRoomMuted(message.mError.getErrorString());
							break;
						default:
							break;
					}
					break;
				case Message_Join:
					switch (message.mError.getError()) {
						case 503:
							showToast = false;
							showRoomMuted(message.mError.getErrorString());
							break;
						case 533:
							showToast = false;
							showRoomMuted(message.mError.getErrorString());
							break;
						case 534:
							showToast = false;
							showRoomMuted(message.mError.getErrorString());
							break;
						case 509:
							showToast = false;
							showRoomPassword();
							break;
						case 535:
							showToast = false;
							showRoomMuted(message.mError.getErrorString());
							break;
						default:
							break;
					}
					break;
				case Message_ReqMic:
					switch (message.mError.getError()) {
						case 529:
							//正在表演的情况下再次排麦
							if( mRoom != null && mRoom.getRoomClass() == RoomClass.Show ) {
								showToast = false;
								Toaster.showLongAtCenter(LiveRoomActivity.this, "不能重复排麦");
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			if (showToast) {
				Toaster.showLongAtCenter(this, message.mError.getErrorString());
			}
		} else {
			// Errors without a parsed body are handled by code alone. 100404 and 100405 open the
			// reconnect dialog; any other code shows a toast.
			if (message != null && message.mError != null) {
				switch (message.mError.getError()) {
					case 100404:
						showToast = false;
						showNetError(message.mError.getErrorString());
						break;
					case 100405:
						showToast = false;
						showNetError(message.mError.getErrorString());
						break;
					default:
						break;
				}
			}
			if (showToast) {
				Toaster.showLongAtCenter(this, message.mError.getErrorString());
			}
		}
	}


	/**
	 * Hands message-center messages to mHandler, always as MESSAGE. Null is ignored.
	 */
	private void sendMessageToHandle(SocketMessage socket) {
		if (socket != null) {
			Message msg = new Message();
			msg.what = MESSAGE;
			msg.obj = socket;
			mHandler.sendMessage(msg);
		}
	}

    /**
     * Router callbacks only wrap the message and post it to mHandler, so all processing happens on
     * the main thread, where views can be touched. A nonzero error marks the message as ERROR.
     */
    @Override
    public void OnMessageReceived(SocketMessage msg) {
        ULog.d("SocketRouter", "Received msg");
        if (msg != null) {
            Message message = new Message();
            if (msg.mError != null && msg.mError.getError() != 0) {
                message.what = ERROR;
            } else {
                message.what = MESSAGE;
            }
            message.obj = msg;
            this.mHandler.sendMessage(message);
        }
    }

    /**
     * Socket errors always go to processErrorSocketMessage through mHandler.
     */
    @Override
    public void OnSocketError(SocketMessage msg) {
        if (msg != null) {
            Message message = new Message();
            message.what = ERROR;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
    }
    
    private static final int MESSAGE = 1;
    private static final int ERROR = 2;
    /**
     * Main-thread queue for socket messages. It also runs the send countdown, the mic-dialog
     * countdown and the delayed notification cancel.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE:
				if (msg.obj instanceof SocketMessage) {
					SocketMessage socketMsg = (SocketMessage) msg.obj;
					processSocketMessage(socketMsg);
				}
				break;
			case ERROR:
				if (msg.obj instanceof SocketMessage) {
					SocketMessage socketMsg = (SocketMessage) msg.obj;
					if (socketMsg.mError != null) {
						processErrorSocketMessage(socketMsg);
					}
				}
				break;
			default:
				break;
			}
		}
	};

    /**
     * Song chosen in the last mic dialog. The Media ACK passes it to upMic.
     */
    private Song mMicSong = null;
	/**
	 * Shows a notification and a dialog that cannot be dismissed, since Back is swallowed and
	 * outside touches are ignored. The dialog counts down from 15. At 0, if it is still showing,
	 * the user leaves the mic without telling the server. The mode button sends Message_Media, and
	 * the Media ACK then starts recording.
	 */
	private void isUpMicDialog(final Song upMicSong, final String media) {
		NotificationUtils.displayNotifcation(this, upMicSong);
		long startTime = 0;
        // If the input panel was open, startTime is set to now, so the give-up button ignores taps
        // for two seconds. Otherwise it stays 0 and taps work at once.
        View customView = findViewById(R.id.room_message);
        if (customView.getVisibility() == View.VISIBLE) {
            startTime = System.currentTimeMillis();
        }
		backToCurrentActivity();
		mMicSong = upMicSong;

		KShareUtil.hideSoftInputFromActivity(this);
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = dialog.getLayoutInflater().inflate(
				R.layout.dialog_is_up_mic_v4, null);
		
		TextView textview = (TextView)view.findViewById(R.id.dialog_up_title);
		if(textview!=null&&mRoom!=null){
			switch (mRoom.getRoomClass()) {
			case Show:
				textview.setText(R.string.roomshow_up_mic_tip);
				break;
			default:
				textview.setText(R.string.room_up_mic_tip);
				break;
			}
		}

		View giveUpView = view.findViewById(R.id.mic_give_up);
		ViewGroup.LayoutParams params = giveUpView.getLayoutParams();
		// The give-up button is four fifths of the screen width, for example 864 on a 1080-pixel
		// screen.
		params.width=UIUtil.getInstance().getmScreenWidth()*4/5;
		giveUpView.setLayoutParams(params);
		giveUpView.setOnClickListener(new DownMicOnClickListener(dialog, startTime));
		
		View audioModeView = view.findViewById(R.id.btn_audio_mode);
		audioModeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
				KShareUtil.closeFragment(LiveRoomActivity.this);
				
				SimpleMessage msg = new SimpleMessage(SimpleType.Message_Media,mRoom);
				// Video is requested only when the server offered video. Any other media value,
				// including an empty one, requests audio.
				if(!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")){
					msg.mMedia = "video";
				} else {
					msg.mMedia = "audio";
				}
				if(mRouter!=null){
					mRouter.sendMessage(msg.getSocketMessage(), false);
				}
				NotificationUtils.cancelNotifcation(LiveRoomActivity.this);
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				return true;
			}
		});
		if (dialog.isShowing()) {
	         dialog.cancel();
        } else {
        	dialog.show();
        }
		
		// Ticks once a second on mHandler. After the mode button cancels the dialog, the tick that
		// reaches 0 finds it no longer showing, so no downMic runs.
		mHandler.postDelayed(new Runnable() {
			private int time = 15;
			@Override
			public void run() {
				((TextView)view.findViewById(R.id.mic_count_down)).setText(String.format(getString(R.string.room_up_mic_count_down), time));
				if(time == 0){
					if( dialog != null && dialog.isShowing() ){
						dialog.dismiss();
						downMic(false);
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
	 * Builds the recorder and starts it, marking both layouts as recording.
	 */
	private void upMic(boolean isOpenVedio, Song upMicSong, SongStudioMod mod, String media ) {
		mUserInfoLayout.dismissView();
		mUserInfoLayout.setRecording(true);
		// For video with a publish list, the first entry's audio and video URLs are used.
		// Otherwise audio goes to urlpub with no video.
		if (mPubRtmp != null) {
			String audio = mPubRtmp.urlpub;
			String video = "";
			boolean openvideo = false;
			if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")
					&& mPubRtmp.urlsList != null
					&& mPubRtmp.urlsList.size() > 0) {
				audio = mPubRtmp.urlsList.get(0).urlAudio;
				video = mPubRtmp.urlsList.get(0).urlVideo;
				openvideo = true;
			}
			// API 14 and above get the filter recorder. If construction throws, mRecordLayout
			// stays null.
			try {
				// API 14 及以上使用滤镜录制
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					mRecordLayout = new RecordLayoutFilter(this, upMicSong,
							audio, video, mod, openvideo);
				} else {
					mRecordLayout = new RecordLayoutNoFilter(this, upMicSong,
							audio, video, mod, openvideo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toaster.showShortAtCenter(this, "打开录音，录像失败");
			}
		}
		// No publish URLs or a failed construction both end here. The client leaves the mic and
		// tells the server.
		if (mRecordLayout == null) {
			mUserInfoLayout.setRecording(false);
			downMic(true);
			return;
		}

		mRecordLayout
				.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

					@Override
					public void onFinished(BaseSongStudio studio) {
						ULog.d(TAG, "record finish OnFinishListener");
						ULog.d("SocketRouter", "record finish OnFinishListener");
						// Finishing while still in the Recording state cancels as OnLine; any
						// other status cancels as TIME_END.
						if(studio.status ==  SongStudioStatus.Recording) {
						downMic(true,MicMessage.CannelMicAction.OnLine);
					}else{
						downMic(true,MicMessage.CannelMicAction.TIME_END);
					}
					}
				});
		mRecordLayout
				.setOnInterruptListener(new BaseSongStudio.OnInterruptListener() {

					@Override
					public void OnInterrupted(BaseSongStudio studio, InterruptAction action) {
						// Network and general errors show a toast, and every interruption leaves
						// the mic with the server told.
						if( action == InterruptAction.NET_Error ){
							Toaster.showLongAtCenter(LiveRoomActivity.this, LiveRoomActivity.this.getResources().getString(R.string.recording_send_error));
						}
						if( action==InterruptAction.Error){
							Toaster.showLongAtCenter(LiveRoomActivity.this, "程序异常");
						}
						downMic(true, action);
					}
				});
		
		vedioLayout.setRecording(true);
		mRecordLayout.record();
		if(vedioLayout==null){
		}
	}
	
	/**
	 * The three overloads fill in a missing interrupt action or cancel action with null.
	 */
	private void downMic(boolean sendMessage){
		downMic(sendMessage, null, null );
	}

	private void downMic(boolean sendMessage,MicMessage.CannelMicAction cannelaction){
		downMic(sendMessage,null,cannelaction);
	}
	
	private void downMic(boolean sendMessage, InterruptAction action){
		downMic(sendMessage,action,null);
	}
	
	/**
	 * Each step checks for null, so this can run when nothing is on the mic. The recorder's
	 * listeners are removed before onStop, so no finish or interrupt callback from it reaches
	 * downMic afterwards.
	 */
	private void downMic(boolean sendMessage, InterruptAction action,MicMessage.CannelMicAction cannelaction){
		if(mRecordLayout!=null) {
			mRecordLayout.setOnFinishListener(null);
			mRecordLayout.setOnInterruptListener(null);
			mRecordLayout.onStop();
			mRecordLayout=null;
			mUserInfoLayout.setRecording(false);
		}
		
		if(vedioLayout!=null){
			vedioLayout.closeVedioOrAudio();
			vedioLayout.setRecording(false);
		}
		
		
		stopHeartBeat();
		ULog.d("SocketRouter", "downMic: " + sendMessage);
		
		// With sendMessage true, a CancelMic carrying the performer's mic id is sent when one is
		// known. A NET_Error interruption overrides the cancel action with NetError. The
		// notification is cleared one second later.
		if (sendMessage) {
			MicMessage micMessage = new MicMessage(MicType.CancelMic, mRoom);
			if ( mMicUser != null ) {
				ULog.d("SocketRouter", "downMic micid: " + mMicUser.mMicId + "; micid: " + mMicId);
				micMessage.mMicId = mMicUser.mMicId;
			} else {
				ULog.d("SocketRouter", "downMic micid == null");
			}
			if(cannelaction != null){
				micMessage.mAction = cannelaction;
			}
			if( action != null ){
				switch( action ){
				case NET_Error:
					micMessage.mAction = MicMessage.CannelMicAction.NetError;
					break;
				}
			}
			if (mRouter != null) {
				mRouter.sendMessage(micMessage.getSocketMessage(), false);
			}
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					NotificationUtils.cancelNotifcation(LiveRoomActivity.this);
				}
			}, 1000);
		}
	}

	/**
	 * Ignores taps within 2000 ms of startTime. With startTime 0, every tap leaves the mic and
	 * tells the server.
	 */
	private class DownMicOnClickListener implements View.OnClickListener {
		private Dialog dialog;
		private long startTime;

		public DownMicOnClickListener(Dialog dialog, long startTime) {
			this.dialog = dialog;
			this.startTime = startTime;
		}

		@Override
		public void onClick(View v) {
			if (System.currentTimeMillis() - startTime >= 2000) {
				dialog.cancel();
				downMic(true,MicMessage.CannelMicAction.OnLine);
			}
		}

	}
	
	/**
	 * The target uid is set only when it differs from the current user. The kick time is passed on
	 * as given.
	 */
	public void kickOut(User user,final long mKicktime) {
		SimpleMessage msg = new SimpleMessage(SimpleType.Message_Kick,mRoom);
        if( !user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid) ){
        	msg.mUid=user.mUid;
        }
        msg.mKicktime=mKicktime;
        mRouter.sendMessage(msg.getSocketMessage(),false);
	}

	/*
	 * 排麦广播接收器
	 */
	private GetMicNotifyReceiver mGetMicNotifyReceiver;
	/**
	 * Receives a song chosen for the mic. In a Show room while recording, it swaps the song and
	 * sends ChangeBanzou for the current mic id. Otherwise it queues the song in upMicSongList and
	 * sends ReqMic with the requested media.
	 */
	private class GetMicNotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts that arrive while the activity is finishing are ignored.
			if (!LiveRoomActivity.this.isFinishing()) {
				ULog.d(TAG, "intent.getAction()=" + intent.getAction());
				if (!TextUtils.isEmpty(action)
						&& action.equals(GET_MIC_NOTIFY_BROADCAST)) {
					Song song = (Song) intent.getSerializableExtra("song");
					String media = intent.getStringExtra("media");
					intent.putExtra("media", "");
					if(LiveRoomActivity.mRoom.getRoomClass() == Room.RoomClass.Show && mRecordLayout != null ){
						mRecordLayout.changeSong(song);
						MicMessage mic = new MicMessage(MicType.ChangeBanzou, mRoom);
						mic.mBzid = song.bzid;
						mic.mSongId = song.uid;
						mic.mMicId = mMicUser.mMicId;
						if(song.isLocal){
							mic.mSongName = song.name;
							mic.mSongArtist = song.singer;
							mic.mSongDuration = song.mDuration;
						}
						mRouter.sendMessage(mic.getSocketMessage(), false);
						backToCurrentActivity();
					} else {
						upMicSongList.add(song);
						ULog.d(TAG, "intent.getAction()=" + song.toString());
						MicMessage mic = new MicMessage(MicType.ReqMic, mRoom);
						if (mRoom.getRoomClass() == RoomClass.Show) {
							mic.mBzid = song.bzid;
							mic.mSongId = song.uid;
						} else {
							mic.mBzid = song.bzid;
							mic.mSongId = song.uid;
						}
						// Local songs also send their name, singer and duration.
						if(song.isLocal){
							mic.mSongName = song.name;
							mic.mSongArtist = song.singer;
							mic.mSongDuration = song.mDuration; 
						}
						mic.mMedia = media;
						mRouter.sendMessage(mic.getSocketMessage(), false);
					}
				}
			}
		}
	}
	
	/**
	 * 排麦广播的 action.
	 */
	public static final String GET_MIC_NOTIFY_BROADCAST = "get_mic_notify_broadcast";

	/**
	 * 注册 GetMicNotifyReceiver
	 */
	public void registerGetMicReceiver(Context context) {
		// Registering again first unregisters the old receiver, so at most one is held.
		if (mGetMicNotifyReceiver != null) {
			unregisterGetMicReceiver(context);
		}

		mGetMicNotifyReceiver = new GetMicNotifyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(GET_MIC_NOTIFY_BROADCAST);
		// Not exported: from API 33 by the flag, below it by the app's own signature permission,
		// so only the app's own broadcasts are delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mGetMicNotifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mGetMicNotifyReceiver, filter,
					context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

	}

	/**
	 * 注销 GetMicNotifyReceiver
	 */
	public void unregisterGetMicReceiver(Context context) {
		if (mGetMicNotifyReceiver != null) {
			context.unregisterReceiver(mGetMicNotifyReceiver);
			mGetMicNotifyReceiver = null;
		}
	}

	/**
	 * Screen wake lock; held between onResume and onPause.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Preference keys for showing free gifts and voice gifts; both default to true.
	 */
	public static final String PRE_KEY_SHOWFREEGIFT = "isShowFreeGift";
	public static final String PRE_KEY_SHOW_VOICE_GIFT = "isShowVoiceGift";
	
	/**
	 * Unread counts for the badges on the public, private and gift tabs.
	 */
	private int mLeftNum = 0;
	private int mMidNum = 0;
	private int mRightNum = 0;
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Exit confirmation; its OK button finishes through DIALOG_EXIT_CODE.
	 */
	private void backAffirm() {
		MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("退出").setMessage(R.string.room_leave_dialog_tip).setNegativeButtonText(R.string.cancel).setRequestCode(DIALOG_EXIT_CODE).setPositiveButtonText(R.string.ok).show();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no pushed fragments, Back first closes the input panel and then asks to leave. With
		// fragments on the stack, the default handling pops them.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
			if (findViewById(R.id.room_message).getVisibility() == View.VISIBLE) {
				closeFragment();
			} else {
				backAffirm();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	protected static final int DIALOG_EXIT_CODE = 101;
	protected static final int DIALOG_MUTED_CODE = 102;
	protected static final int DIALOG_NET_ERROR_CODE = 103;
	
	public PhoneStatReceiver mPhoneStatReceiver;
	
	/**
	 * Finishes the room as soon as the phone starts ringing. The filter is registered at the
	 * highest priority.
	 */
	public void registerPhoneStatReceiver() {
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
	
	public class PhoneStatReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
            ULog.d(TAG,"tm.getCallState() = "+tm.getCallState());
            switch(tm.getCallState()){
		        case TelephonyManager.CALL_STATE_RINGING:
		            if(LiveRoomActivity.this != null){
		            	LiveRoomActivity.this.finish();
		            }
		            break;
		    }
		}
	}
	
	/**
	 * Passes results on to SnsService, which handles share logins.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SnsService.onActivityResult(requestCode, resultCode, data, this);
	}

	/**
	 * Exit and muted dialogs finish on OK. The network dialog reconnects and clears its reference
	 * so that it can appear again.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch(requestCode){
		case DIALOG_EXIT_CODE:
		case DIALOG_MUTED_CODE:
			finish();
			break;
		case DIALOG_NET_ERROR_CODE:
			new ConnectRoomTask().execute();
			
			netErrorDialog = null;
			break;
		}
		
	}

	/**
	 * Cancel finishes the activity for the muted and network dialogs; cancel on the exit dialog
	 * does nothing.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		switch(requestCode){
		case DIALOG_MUTED_CODE:
		case DIALOG_NET_ERROR_CODE:
			finish();
			break;
		}
	}
	
	private MessageCenterReceiver mMessageCenterReceiver = null;
	
	public void registerMessageCenterReceiver(Context context){
		if(mMessageCenterReceiver != null){
			unregisterUpdateUIReceiver(context);
		}
		
		mMessageCenterReceiver = new MessageCenterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MessageCenterAction.MessageCenter_Private.getValue());
		// Not exported, as the get-mic receiver above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mMessageCenterReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mMessageCenterReceiver, filter,
					context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}
	
	public void unregisterMessageCenterReceiver(Context context){
		if(mMessageCenterReceiver != null){
			context.unregisterReceiver(mMessageCenterReceiver);
			mMessageCenterReceiver =null;
		}
	}

	/**
	 * Rebuilds a SocketMessage from the "extends" extra and sends private ones down the same
	 * handler path as socket traffic. The error extra is only logged.
	 */
	private class MessageCenterReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MessageCenterAction type = MessageCenterAction.createCenterAction(action);
			MessageError error = null;
			SocketMessage message = null;
			if(intent.hasExtra("extend_error")){
				error = (MessageError) intent.getSerializableExtra("extend_error");
			}
			if(intent.hasExtra("extends")){
				message = SocketMessage.createMessage(intent.getStringExtra("extends"), null);
			}
			if( message != null ){
				ULog.d(TAG, "messageCenterReceiver: message: " + message.getSocketMessageValue());
			}
			if( error != null ){
				ULog.d(TAG, "messageCenterReceiver: error: " + error.getErrorString() + "; code: " + error.getError());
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
	
	private boolean isMyFollow(String uid){
		return SimpleUserList.isMyFollow(uid);
	}

	/**
	 * A private chat from a sender who is not followed returns early. Otherwise the STalk case
	 * falls through to default.
	 */
	private void processMessageCenterMessage(SocketMessage message) {
		if (message != null && message.mResult != null && message.mResult.mParseResult != null && ((LiveMessage) message.mResult.mParseResult).mKey != null) {
			// 私聊只接收关注用户的消息
			switch (((LiveMessage) message.mResult.mParseResult).mKey) {
				case Message_STalk:
					ChatMessage msg =  (ChatMessage)message.mResult.mParseResult;
					if(msg != null && msg.mFrom != null){
						if( !isMyFollow(msg.mFrom.mUid) ){
							return;
						}
					}
				default:
					break;
			}

		}
		// Every other message, including null, reaches sendMessageToHandle, which ignores null.
		sendMessageToHandle(message);
	}
}
