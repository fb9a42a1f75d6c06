/*
 * Shows a one-to-one conversation with a single peer: it loads history from the local database a
 * page at a time, sends new messages through a bound MessageCenter service and updates message
 * status from broadcasts and EventBus events. A message sent from the input fragment goes through
 * sendMessage. It is saved as SENDING together with the conversation's summary, handed to the
 * binder, and marked FAILED when the binder reports it was not sent. Replies come back as
 * broadcasts that MessageCenterReceiver parses into a SocketMessage: an ACK marks the matching
 * item SUCCESS, a privacy or blacklist error marks it FAILED, and incoming chat or share messages
 * from the current peer are appended. The shared state is currentTalk, uid, the adapter's list,
 * the lastMessageID paging cursor and mMessageCenterBinder, which stays null until the service
 * connects. onCreate must resolve the conversation before it builds the adapter, and must run
 * initView before initData and initData before initNobleServiceView.
 */
package cn.symetix.gallavia.dynamic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dynamic.event.DeleteShareMessageEvent;
import cn.symetix.gallavia.dynamic.event.ShareMessageReSendEvent;
import cn.symetix.gallavia.dynamic.event.SmsEvent;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.MessageInputFragment;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.messagecenter.MessageCenterAction;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.ContextError;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.StringUtil;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.NotificationSp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;
import cn.symetix.gallavia.widget.NotificationDialog;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.FavoriteCharacterDialogFragment;
import com.garretra.kshare.dialog.IFavoriteCharacterDialogListener;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.NobleService;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Screen for one conversation; it handles item clicks and long clicks itself and uses pull-down
 * refresh to page in older history.
 */
public class MessageActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnLongClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	/**
	 * The conversation on screen, taken from the "talk" extra or rebuilt from the saved "uid". Its
	 * summary, last time and unread count are rewritten and saved whenever a message is sent or
	 * deleted.
	 */
	private Talk currentTalk;
	private TextView headTitle;

	private PullToRefreshListView messagePullListView;
	private ListView messageListView;
	private ProgressBar mSendLoading;

	private MultiMessageAdapter mAdapter;

	/**
	 * Page size passed to getMessages on every load.
	 */
	private final int MESSAGE_COUNT = 50;
	/**
	 * Paging cursor: the id of the item at adapter position 0 after the latest load. 0 means
	 * nothing has loaded yet, and getMessages turns it into Long.MAX_VALUE so the first query
	 * starts from the newest stored message.
	 */
	private long lastMessageID = 0;
	/**
	 * Both actions registered for this receiver in onCreate close the screen.
	 */
	private JumpToMainBroadCastReceiver receiver = new JumpToMainBroadCastReceiver();
	
	MessageInputFragment inputFragment;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; every send path checks
	 * it before use.
	 */
	private MessageCenter.MessageCenterBinder mMessageCenterBinder;

	/**
	 * Filled in by the relationship request in showFollowTipIfNeed; it decides whether the
	 * notification dialog may appear after a send. It stays false for system users, because no
	 * request is made for them.
	 */
	boolean isFollow;
	/**
	 * Cleared by initData for SYSTEM, EXPRESS and FAMILY conversations that are not the noble
	 * service, and for the fixed uid. It is also cleared by initNobleServiceView for service chats
	 * with peerage 0. Because initData runs first, its decision is already in place when
	 * initNobleServiceView decides whether to prepare the input.
	 */
	boolean needInput = true;

	/**
	 * Peer id for every database query, service check and socket filter on this screen.
	 */
	String uid;
	/**
	 * Saves the peer in the local user table, then fills the Talk with id, name, face and user
	 * reference. Because the name is set, initData can show the title without a network lookup.
	 */
	public static void launch(Context c, Account account) {
		// 用户信息存储本地
		DBManager.getInstance(c).insertUser(User.getUser(account));

		Talk talk = new Talk();
		talk.setId(account.uid);
		talk.setName(account.getFullName());
		talk.setFaceUrl(account.getFace());
		talk.setUserRef(User.getUser(account));

		launch(c, talk);
	}

	/**
	 * Only the id is set. When the name is empty, initData requests the account to fill in the
	 * title and face.
	 */
	public static void launch(Context c, String uid) {
		Talk talk = new Talk();
		talk.setId(uid);
		launch(c, talk);
	}

	/**
	 * With a null talk no extra is added, so onCreate can only recover the peer from saved state.
	 */
	public static void launch(Context c, Talk talk) {
		Intent intent = new Intent(c, MessageActivity.class);
		if (talk != null) {
			intent.putExtra("talk", talk);
		}
		c.startActivity(intent);
	}

	/**
	 * Only the peer id is kept. After recreation onCreate builds a bare Talk from it, and initData
	 * fetches the name again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentTalk != null) {
			outState.putString("uid", currentTalk.getId());
		}
	}

	/**
	 * Broadcasts a fixed "talkto" JSON payload under the "msg" extra with action
	 * TEST_SOCKET_MESSAGE. Here "text" is itself JSON encoded as a string. The View parameter lets
	 * a layout onClick attribute call it.
	 */
	public void testSendIncludeMessage(View v){
		Intent intent = new Intent("TEST_SOCKET_MESSAGE");
		intent.putExtra("msg", "{\n" + "    \"type\": \"talkto\",\n" + "    \"src\": \"HALL\",\n"
                + "    \"text\": \"{\\\"topicTitle\\\":\\\"合唱被收录\\\",\\\"topicContent\\\":\\\"我收录了你的合唱作品测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试《空空如也》\\\",\\\"type\\\":\\\"topic\\\",\\\"topicImage\\\":\\\"http://pic.music-app.example/fcpic/imginfo.php?type=fc_cover&fcid=26552980\\\",\\\"topicTid\\\":\\\"216044839\\\"}\",\n"
                + "    \"from\": {\n" + "        \"uid\": \"1452915\",\n" + "        \"gender\": 0,\n"
                + "        \"level\": 3,\n" + "        \"levelname\": \"青铜歌手\",\n"
                + "        \"name\": \"TestUserA\"\n" + "    },\n" + "    \"to\": {\n"
                + "        \"uid\": \"10961706\",\n" + "        \"gender\": 0,\n" + "        \"level\": 3,\n"
                + "        \"levelname\": \"青铜歌手\",\n" + "        \"name\": \"TestUserB\"\n" + "    },\n"
                + "    \"ts\": 1521688319,\n" + "    \"cdata\": \"\",\n" + "    \"sdat\": \"4603095\"\n" + "}");
		sendBroadcast(intent);
		ULog.out("TestSocketReceiver发送新消息！");
	}

	/**
	 * Same broadcast as testSendIncludeMessage, but "text" is a nested JSON object rather than a
	 * string-encoded one.
	 */
	public void testSendRegionBillboardMessage(View v){
		Intent intent = new Intent("TEST_SOCKET_MESSAGE");
		intent.putExtra("msg", "{\n" + "    \"type\": \"talkto\",\n" + "    \"src\": \"HALL\",\n"
                + "    \"text\": {\n" + "        \"zone\": \"全国\",\n"
                + "        \"content\": \"恭喜你演唱的歌曲《想念妈妈(3D版)》登上全国榜榜首！每日首次登上全国榜榜首，奖励经验值30000，快去截图留念吧！\",\n"
                + "        \"broadcast\": \"system\",\n" + "        \"type\": \"text\",\n"
                + "        \"data_type\": 35,\n" + "        \"tid\": \"215929283\",\n"
                + "        \"cover\": \"https://p0.ssl.qhimg.com/t01a4089d0397231adf.jpg\"\n" + "    },\n"
                + "    \"from\": {\n" + "        \"uid\": \"1452915\",\n" + "        \"gender\": 0,\n"
                + "        \"level\": 3,\n" + "        \"levelname\": \"青铜歌手\",\n"
                + "        \"name\": \"TestUserA\"\n" + "    },\n" + "    \"to\": {\n"
                + "        \"uid\": \"10961706\",\n" + "        \"gender\": 0,\n" + "        \"level\": 3,\n"
                + "        \"levelname\": \"青铜歌手\",\n" + "        \"name\": \"TestUserB\"\n" + "    },\n"
                + "    \"ts\": 1521688319,\n" + "    \"cdata\": \"\",\n" + "    \"sdat\": \"4603095\"\n" + "}");
		sendBroadcast(intent);
		ULog.out("TestSocketReceiver发送新消息！");
	}

	/**
	 * Same shape as testSendRegionBillboardMessage, with a different nested "text" object.
	 */
	public void testSendLevelUpMessage(View v){
		Intent intent = new Intent("TEST_SOCKET_MESSAGE");
		intent.putExtra("msg", "{\n" + "    \"type\": \"talkto\",\n" + "    \"src\": \"HALL\",\n"
                + "    \"text\": {\n" + "        \"broadcast\": \"system\",\n" + "        \"type\": \"text\",\n"
                + "        \"data_type\": 37,\n"
                + "        \"content\": \"恭喜您成功升入11级，成功解锁礼物：“羊驼”，将开启演唱会模式。\"\n"
                + "    },\n" + "    \"from\": {\n" + "        \"uid\": \"1452915\",\n"
                + "        \"gender\": 0,\n" + "        \"level\": 3,\n" + "        \"levelname\": \"青铜歌手\",\n"
                + "        \"name\": \"TestUserA\"\n" + "    },\n" + "    \"to\": {\n"
                + "        \"uid\": \"10961706\",\n" + "        \"gender\": 0,\n" + "        \"level\": 3,\n"
                + "        \"levelname\": \"青铜歌手\",\n" + "        \"name\": \"TestUserB\"\n" + "    },\n"
                + "    \"ts\": 1521688319,\n" + "    \"cdata\": \"\",\n" + "    \"sdat\": \"4603095\"\n" + "}");
		sendBroadcast(intent);
		ULog.out("TestSocketReceiver发送新消息！");
	}

	/**
	 * Like testSendIncludeMessage with string-encoded "text". The "ts" field is the current time
	 * in seconds, from currentTimeMillis divided by 1000, and the sender carries family and
	 * extension objects.
	 */
	public void testSendTalkMessage(View v){
		Intent intent = new Intent("TEST_SOCKET_MESSAGE");
		intent.putExtra("msg", "{\n" + "    \"type\": \"talkto\",\n" + "    \"src\": \"HALL\",\n"
                + "    \"text\": \"{\\\"type\\\":\\\"text\\\",\\\"content\\\":\\\"test\\\"}\",\n"
                + "    \"to\": {\n" + "        \"uid\": \"10483712\",\n" + "        \"gender\": 0,\n"
                + "        \"level\": 3,\n" + "        \"levelname\": \"青铜歌手\",\n"
                + "        \"name\": \"TestUserC\"\n" + "    },\n" + "    \"from\": {\n"
                + "        \"uid\": \"6\",\n" + "        \"gender\": 0,\n" + "        \"level\": 47,\n"
                + "        \"levelname\": \"歌神\",\n" + "        \"name\": \"TestUserD\",\n"
                + "        \"full\": \"TestUserD-FamilyA\",\n" + "        \"family\": {\n"
                + "            \"fid\": 23445,\n" + "            \"family_owner\": 6,\n"
                + "            \"family_name\": \"FamilyA\"\n" + "        },\n" + "        \"extension\": {\n"
                + "            \"setting\": 0,\n" + "            \"fortune_level\": 31,\n"
                + "            \"fortune_score\": 102345,\n" + "            \"peerage\": 0,\n"
                + "            \"fortune\": \"http://starcdn.music-app.example/starface/yy/fortune/31_s.png\"\n"
                + "        }\n" + "    },\n" + "    \"ts\": " + System.currentTimeMillis() / 1000 + ",\n"
                + "    \"cdata\": \"\",\n" + "    \"sdat\": \"1372647\"\n" + "}");
		sendBroadcast(intent);
		ULog.out("TestSocketReceiver发送新消息！");
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// bindService returns at once and the binder arrives later in onServiceConnected, so
		// mMessageCenterBinder is still null for the rest of onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_sms);
		EventBus.getDefault().register(this);
		bindService(new Intent(this, MessageCenter.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        // A Talk passed in the intent takes priority over saved state.
        if (getIntent().getExtras() != null) {
			currentTalk = (Talk) getIntent().getExtras().get("talk");
			if (currentTalk != null) {
				uid = currentTalk.getId();
			}
		}

		// Recreation path: when the intent gave no Talk, rebuild a bare one from the uid stored by
		// onSaveInstanceState.
		if (currentTalk == null && savedInstanceState != null) {
			uid = savedInstanceState.getString("uid");
			currentTalk = new Talk();
			currentTalk.setId(uid);
		}
		// The adapter is built with the resolved Talk, and initView then attaches it to the list,
		// so this order matters.
		mAdapter = new MultiMessageAdapter(this, currentTalk);
		initView();
		initData();

		// Runs after initData so that initData's needInput decision decides whether the input
		// fragment is prepared.
		initNobleServiceView();

		showFollowTipIfNeed();

		registerMessageCenterReceiver(this);

		// Either action finishes the activity through JumpToMainBroadCastReceiver.
		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("BROADCAST_REGION_SELECT_RESULT");
    	intentFilter.addAction("jump_main_page_jingxuan");
    	registerAppReceiver(this, receiver, intentFilter);
	}

	/**
	 * On API 33 and later, a receiver registered at runtime must state whether it is exported.
	 * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; below API 33 the app's own
	 * signature permission does.
	 */
	private static void registerAppReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(broadcastReceiver, filter,
					context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * The follow banner starts hidden and appears only when the relationship request reports that
	 * the current user does not follow the peer. System users skip the request entirely.
	 */
	private void showFollowTipIfNeed() {
		View rl_follow = findViewById(R.id.rl_follow);
		View iv_follow = findViewById(R.id.iv_follow);
		rl_follow.setVisibility(View.GONE);
		if (!SimpleUserList.isSystemUser(uid)) {
			UserRelationship userRelationship = new UserRelationship();
			userRelationship.getRelationShipWithMe(uid);
			// The callback records the relationship in isFollow, which later gates
			// showTalkNotifyDialogIfNeed.
			userRelationship.setListener(new SimpleRequestListener() {
				@Override public void onRequestFinished(RequestObj rObj) {
					isFollow = userRelationship.isFollow;
					rl_follow.setVisibility(userRelationship.isFollow ? View.GONE : View.VISIBLE);
				}
			});

			// Tapping follow reuses the same request object and swaps in a new listener. On
			// completion it toasts, copies the object's isFollow and hides the banner.
			iv_follow.setOnClickListener(view -> {
				userRelationship.follow(uid);
				userRelationship.setListener(new SimpleRequestListener() {
					@Override public void onRequestFinished(RequestObj rObj) {
						Toaster.showLong(MessageActivity.this, "已关注");
						isFollow = userRelationship.isFollow;
						rl_follow.setVisibility(View.GONE);
					}
				});
			});
		}
	}

	/**
	 * Reads up to size messages with this peer below maxid. Example: the first load passes 0,
	 * which becomes Long.MAX_VALUE, so up to 50 of the newest messages are read. A database
	 * exception is logged and yields an empty list rather than propagating.
	 */
	private List<Message> getMessages(long maxid, int size) {
		if (maxid == 0) {
			maxid = Long.MAX_VALUE;
		}
		List<Message> ms = null;

		try {
			ms = DBManager.getInstance(this).getMessagesWithOne(uid, false, maxid, size);
		} catch (Exception e) {
			ULog.d("DBManager", String.format("Load messages [maxid:%s] [size:%d] failed.", maxid, size), e);
			ms = new ArrayList<Message>();
		}

		return ms;
	}

	@Override
	public void onResume() {
		super.onResume();
		if ("1452915".equals(uid)) {
			MobclickAgent.onPageStart("系统消息界面");
		}
		MobclickAgent.onResume(this);
		if (mMessageCenterBinder != null) {
			mMessageCenterBinder.checkAndConnect();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if ("1452915".equals(uid)) {
			MobclickAgent.onPageEnd("系统消息界面");
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * The list allows pull-down only, which maps to loading older history. A small empty footer is
	 * added and dividers are removed before the adapter is attached.
	 */
	protected void initView() {
		findViewById(R.id.topbar_back).setOnClickListener(this);
		headTitle = (TextView) findViewById(R.id.topbar_title);
		messagePullListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
		messagePullListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		messageListView = messagePullListView.getRefreshableView();
		UIUtils.addSmallEmptyFooterView(this, messageListView);
		messageListView.setDivider(null);
		messageListView.setAdapter(mAdapter);
		messagePullListView.setOnRefreshListener(this);
		mSendLoading = (ProgressBar) findViewById(R.id.send_message_loading);
		mSendLoading.setVisibility(View.GONE);
	}

	/**
	 * Hides the phrase panel, the charge bar and the bottom layout first. For a noble-service peer
	 * whose own account has peerage 0, it shows the charge bar, which opens ChargeCashActivity,
	 * and leaves the input unprepared. startChat is called for every service peer regardless of
	 * peerage.
	 */
	@SuppressLint({"WrongViewCast", "ClickableViewAccessibility"}) private void initNobleServiceView() {
		findViewById(R.id.fl_words).setVisibility(View.GONE);
		findViewById(R.id.rl_service_charge).setVisibility(View.GONE);
		findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		Account currentAccount = Session.getCurrentAccount();
		if (NobleService.isService(uid)) {
			if (currentAccount.getExtension().peerage == 0) {
				needInput = false;
				findViewById(R.id.rl_service_charge).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_service_charge).setOnClickListener(v -> ChargeCashActivity.launch(this));
			}
			NobleService nobleService = new NobleService();
			nobleService.startChat();
			if (needInput) {
				prepareInput();
			}
		} else {
			if (needInput) {
				prepareInput();
			}
		}

	}

	private static void toggleNobleService(NobleService nobleService, View v) {
		Button button = (Button) v;
		if (button.getText().equals("结束")) {
			button.setText("开始");
			nobleService.startService();
		} else {
			button.setText("结束");
			nobleService.stopService();
		}
	}

	private void toggleInputMode(View v) {
		Button button = (Button) v;
		if (button.getText().equals("键盘")) {
			button.setText("常用语");
			inputFragment.showKeyBoard();
			findViewById(R.id.fl_words).setVisibility(View.GONE);
		} else {
			button.setText("键盘");
			inputFragment.closeBoard();
			findViewById(R.id.fl_words).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Forwards a sent summary through a fresh NobleService; sendMessage calls it only for service
	 * peers.
	 */
	private void feedback(String summary) {
		NobleService service = new NobleService();
		service.feedback(summary);
	}

	/**
	 * Like feedback, a new NobleService is built for each call and the summary is passed to
	 * sendChat.
	 */
	private void sendChat(String summary) {
		NobleService service = new NobleService();
		service.sendChat(summary);
	}

	/**
	 * Builds the input fragment for this peer and wires its callbacks. Submitted text goes to
	 * sendMessage. The blank area is enabled while a board is open and disabled again on cancel.
	 * Height changes resize the input holder and scroll to the end. prepare attaches the fragment
	 * into fl_input.
	 */
	private void prepareInput() {
		inputFragment = MessageInputFragment.getInstance(uid);
		inputFragment.setInputListener(msg -> sendMessage(msg));
		inputFragment.setOnCancelListener(new InputFragment.OnCancelListener() {
			@Override public void onCancel(boolean isReal) {
				inputFragment.setBlankEnable(false);
			}
		});
		inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {
			@Override public void onBoardHeightChange(int height) {
				View v_input_holder = findViewById(R.id.input_layout);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_input_holder.getLayoutParams();
				// The holder's height is the fragment's extra height plus the board height.
				// Example: an extra height of 120 and a board of 600 give 720.
				params.height = inputFragment.getExtraHeight() + height;
				v_input_holder.setLayoutParams(params);
				ULog.out("onBoardHeightChange:" + height + ",getExtraHeight=" + inputFragment.getExtraHeight());
				selectEnd();
			}

			@Override public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {
				if (status != KeyBoardPhizFragment.BoardStatus.NONE) {
					inputFragment.setBlankEnable(true);
				}
			}
		});
		inputFragment.prepare(getSupportFragmentManager(), R.id.fl_input);
	}

	/**
	 * The selection is posted so that it runs after the list has laid out at its new height;
	 * without the post it would scroll against the old size.
	 */
	private void selectEnd() {
		if (mAdapter == null || messageListView == null) {
			return;
		}
		ULog.out("onBoardHeightChange.selectEnd:" + (mAdapter.getCount() - 1));
		messageListView.post(() -> messageListView.setSelection(mAdapter.getCount() - 1));
	}

	private void hideInput() {
		if (inputFragment != null) {
			inputFragment.closeBoard();
		}
	}

	/**
	 * Uses the Talk's name for the title when one is present. Otherwise it refreshes the account
	 * and, on completion, saves the user locally and fills in the Talk's name, face and user
	 * reference before updating the adapter and the title.
	 */
	protected void initData() {
		if (!TextUtils.isEmpty(currentTalk.getName())) {
			headTitle.setText(currentTalk.getName());
		} else {
			final Account account = new Account();
			account.uid = uid;
			account.refresh();
			account.setListener(new SimpleRequestListener() {

				@Override
				public void onRequestFinished(RequestObj rObj) {
					User user = User.getUser(account);
					user.mFace = null;
					DBManager.getInstance(MessageActivity.this).insertUser(user);
					currentTalk.setName(user.getFullName());
					currentTalk.setFaceUrl(user.getFace(null));
					currentTalk.setUserRef(user);
					mAdapter.notifyDataSetChanged();
					headTitle.setText(currentTalk.getName());
				}
			});
		}

		// The first page always loads, even while the account request above is still pending.
		loadDate(true);

		// Broadcast-type conversations get no input unless the peer is the noble service.
		switch (currentTalk.getBroadcastType()) {
			case SYSTEM:
			case EXPRESS:
			case FAMILY:
				if (!NobleService.isService(uid)) {
					needInput = false;
				}
				break;
		}

		if ("1452915".equals(uid)) {
			needInput = false;
		}
	}

	/**
	 * After 100 ms it ends the refresh indicator and loads the page older than lastMessageID. The
	 * page is inserted at position 0 so older messages sit above the ones already shown, and the
	 * cursor then moves to the new top item's id. Example: once the cursor holds the top id, the
	 * next pull-down queries below that id.
	 */
	private void loadDate(final boolean isFirstLoad) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				messagePullListView.onRefreshComplete();
				ULog.d(TAG, "load message lastMessageID: " + lastMessageID);
				List<Message> messages = getMessages(lastMessageID, MESSAGE_COUNT);
				// The load is skipped when the adapter's last item has the same id as the page's
				// last message. If either lookup throws, the exception is swallowed and the page
				// is added anyway.
				try {
					Message adapterLastMsg = (Message) mAdapter.getItem(mAdapter.getCount() - 1);
					if (adapterLastMsg.getId() == messages.get(messages.size() - 1).getId()) {
						return;
					}
				} catch (Exception e) {
				}

				mAdapter.addItem(0, messages);

				if (mAdapter.getCount() > 0) {
					// The first load jumps to the bottom. Later loads select just past the
					// inserted rows, so the view stays near where the user was reading instead of
					// jumping to the top.
					if (isFirstLoad){
						messageListView.setSelection(messageListView.getBottom());
					}else {
						messageListView.setSelection(messages.size() + 1);
					}
					Message message = (Message) mAdapter.getItem(0);
					lastMessageID = message.getId();
				} else {
					// An empty adapter after a pull-down means there is no older history.
					if (!isFirstLoad) {
						Toaster.showLong(MessageActivity.this, "没有更多消息");
					}
				}
				ULog.d("DBManager", "mAdapter COUNT" + mAdapter.getCount());
			}
		}, 100);
	}

	/**
	 * Set while one send is in progress; a second submit during that time only shows a "sending"
	 * toast.
	 */
	private boolean flag_send_message = false;

	/**
	 * Rejects null, empty and whitespace-only text with a toast. Otherwise it saves the message
	 * and the updated Talk together, hands it to the service, appends it to the list and records
	 * the contact. Service peers also get the text forwarded through NobleService.
	 */
	final void sendMessage(String msg) {
		ULog.d(TAG, "sendMessage");
		if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())) {
			KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
		} else {
			if (flag_send_message) {
				Toaster.showShortAtCenter(this, getString(R.string.message_sending));
			} else {
				flag_send_message = true;

				Message message = new Message();
				message.setSummary(msg);
				message.setToId(currentTalk.getId());
				message.setFromId(Session.getCurrentAccount().uid);
                // 1: sending, -1: failed, 0: acknowledged
                message.setStatus(Message.Status.SENDING);

				// The Talk's summary, time and unread count are set before the combined insert so
				// that the message and the conversation row are saved in one call.
				currentTalk.setSummary(message.getSummary());
				currentTalk.setLastTime(message.getCreatedAt());
				currentTalk.setUnread(0);


                Boolean isSave = DBManager.getInstance(this).insertMessageAndUpdateTalk(message, currentTalk);
                ULog.d(TAG, "message id: " + message.getId());
                ULog.d("DBManager", "isSave talk =" + isSave);

				// With no binder the message is neither sent nor marked failed: it stays SENDING
				// in the list and the database.
				if (mMessageCenterBinder != null) {
					boolean isSent = mMessageCenterBinder.sendMessage(message.createLiveMessage());

					if (!isSent) {
                        message.setStatus(Message.Status.FAILED);
                        DBManager.getInstance(this).updateMessageStatus(String.valueOf(message.getId()), Message.Status.FAILED);
					}
				}

				// The item is appended directly to the adapter's list, and the selection past the
				// end scrolls to it.
				mAdapter.getList().add(message);
				messageListView.setSelection(mAdapter.getCount() + 1);
				// If no page has loaded yet, the cursor is taken from the first item so the next
				// pull-down loads messages older than it.
				if (lastMessageID == 0) {
					if (mAdapter.getCount() > 0) {
						Message m = (Message) mAdapter.getItem(0);
						if (m != null) {
							lastMessageID = m.getId();
						}
					}
				}
				flag_send_message = false;
				// Recent contacts are recorded only for peers the user follows.
				RecentContactUserSp instance = ISp.BaseSp.getSp(this, RecentContactUserSp.class);
				if (SimpleUserList.isMyFollow(message.getToId())) {
					instance.recorder(message.getToId());
				}

				if (NobleService.isService(uid)) {
					feedback(message.getSummary());
					sendChat(message.getSummary());
				}

				showTalkNotifyDialogIfNeed();
			}

		}
	}

	/**
	 * Shown only when the user follows the peer and the preference still asks for this dialog.
	 */
	private void showTalkNotifyDialogIfNeed() {
		NotificationSp sp = ISp.BaseSp.getSp(this, NotificationSp.class);
		if (isFollow && sp.needShowTalkPageNotifyDialog()) {
			new NotificationDialog(this, NotificationDialog.TYPE.FromFriendPrivateTalk).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button marks the conversation read before closing, as onBackPressed does.
		case R.id.topbar_back:
			DBManager.getInstance(this).markTalkRead(currentTalk.getId());
			finish();
			break;
		case R.id.sms_fail:
			hideInput();
			// The failure icon carries its list position as its tag; positions beyond the list are
			// ignored.
			int position0 = (Integer) v.getTag();
			if (position0 < mAdapter.getList().size()) {
				reSendFailMessageDialog(position0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The message is looked up by position only when the positive button is pressed, not when the
	 * dialog opens.
	 */
	private void reSendFailMessageDialog(final int position) {
		MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager())
				.setMessage(R.string.message_resend_title).setNegativeButtonText(R.string.cancel)
				.setPositiveButtonText(R.string.ok).show();
		dialog.setISimpleDialogListener(new ISimpleDialogListener() {
			@Override
			public void onPositiveButtonClicked(int i) {
				Message message = mAdapter.getList().get(position);
				reSendFailMessage(message);
			}

			@Override
			public void onNegativeButtonClicked(int i) {

			}
		});
	}

	/**
	 * Does nothing when the service is not bound. Otherwise it resets the status to SENDING and
	 * the creation time to now, then sends share messages through their own builders and anything
	 * else as a live message.
	 */
	private void reSendFailMessage(Message message) {
        if (mMessageCenterBinder == null) {
            return;
        }
        message.setStatus(Message.Status.SENDING);
        message.setCreatedAt(new Date().getTime());
        if ("shareTopic".equals(message.getType())) {
            reSendShareTopic(message);
        } else if ("shareRoom".equals(message.getType())) {
            reSendShareRoom(message);
        } else {
            // mMessageCenterBinder was checked at the top of this method, so the service is bound
            // here.
            boolean isSent = mMessageCenterBinder.sendMessage(message.createLiveMessage());
            // A failure is written to both the item and the database; only the success path
            // refreshes the list here.
            if (!isSent) {
                message.setStatus(Message.Status.FAILED);
                DBManager.getInstance(this).updateMessageStatus(String.valueOf(message.getId()), Message.Status.FAILED);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
	}

	/**
	 * Always returns true, so every long click is consumed even when no menu is shown.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.sms_TextView01:
			hideInput();
			int position = (Integer) v.getTag();
			if (position < mAdapter.getCount()) {
				Message message = (Message) mAdapter.getItem(position);
				showDeleteItemClick(message);
			}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Failed messages get their own menu array. Position 0 copies the summary, 1 deletes and 2
	 * resends, which applies when the chosen array offers a third item.
	 */
	private void showDeleteItemClick(final Message message) {
		String[] items;
		if (message.getStatus() == Message.Status.FAILED) {
			items = getResources().getStringArray(R.array.message_click_item_1);
		} else {
			items = getResources().getStringArray(R.array.message_click_item);
		}

		FavoriteCharacterDialogFragment.show(this, currentTalk.getName(), items, new IFavoriteCharacterDialogListener() {

			@Override
			public void onListItemSelected(String item, int position) {
				switch (position) {
				case 0:
					// 复制到剪切板
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(message.getSummary());
					Toaster.showShort(MessageActivity.this, "已经复制到剪贴板了！");
					break;
				case 1:
					deleteMessage(message);
					break;
				case 2:
					reSendFailMessage(message);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * The message is deleted from the database first, and only on success removed from the list.
	 * The posted task then recomputes the Talk's summary and time from the newest remaining
	 * message and saves it. When none is left, the summary becomes empty and the last time is left
	 * as it was.
	 */
	private void deleteMessage(Message message) {
		final boolean isDelSuccess = DBManager.getInstance(this).deleteMessage(message.getId());
		if (isDelSuccess) {
			mAdapter.removeItem(message, true);
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					Message last = DBManager.getInstance(MessageActivity.this).getLastMessage(currentTalk.getId(), false);
					if (last == null) {
						currentTalk.setSummary("");
					} else {
						currentTalk.setSummary(last.getSummary());
						currentTalk.setLastTime(last.getCreatedAt());
					}
					DBManager.getInstance(MessageActivity.this).saveTalk(currentTalk);
				}
			});
		} else {
			Toaster.showLong(this, getString(R.string.delete_weibo_fail));
		}
	}

	@Override
	public void onDestroy() {
		// Undoes everything onCreate set up: the EventBus registration, both receivers and the
		// service binding. It also broadcasts update_notifymessage_broadcast first.
		EventBus.getDefault().unregister(this);
		sendBroadcast(new Intent("update_notifymessage_broadcast"));
		unregisterMessageCenterReceiver(this);
		unregisterReceiver(receiver);
		unbindService(mServiceConnection);
		super.onDestroy();
	};

	@Override
	public void onBackPressed() {
		DBManager.getInstance(this).markTalkRead(currentTalk.getId());
		super.onBackPressed();
	}

	@Override
	public void onPullDownToRefresh() {
		loadDate(false);
	}

	@Override
	public void onPullUpToRefresh() {

	}

	/**
	 * At most one instance is kept; registering again replaces the previous one.
	 */
	private MessageCenterReceiver mMessageCenterReceiver = null;

	public void registerMessageCenterReceiver(Context context) {
		if (mMessageCenterReceiver != null)
			unregisterUpdateUIReceiver(context);
		mMessageCenterReceiver = new MessageCenterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MessageCenterAction.MessageCenter_Private.getValue());
		registerAppReceiver(context, mMessageCenterReceiver, filter);
	}

	/**
	 * Clearing the field after unregistering makes a second call a no-op.
	 */
	public void unregisterMessageCenterReceiver(Context context) {
		if (mMessageCenterReceiver != null) {
			context.unregisterReceiver(mMessageCenterReceiver);
			mMessageCenterReceiver = null;
		}
	}

	/**
	 * Drops messages with no parsed key and those with a non-zero error. Chat and share messages
	 * from the current peer are appended and scrolled to. Chat ACKs mark the matching item
	 * SUCCESS.
	 */
	private void processSocketMessage(SocketMessage message) {
		if (message == null || message.mResult == null || message.mResult.mParseResult == null
				|| message.mResult.mParseResult.getKey() == null)
			ULog.d(TAG, "message type error");
		else if (message.mError != null && message.mError.getError() != 0) {

		} else {
			ULog.d(TAG, "processSocketMessage: " + message.getSocketMessageValue());
			MessageKey key = null;
			if (message.mResult.mParseResult.getKey() instanceof MessageKey)
				key = (MessageKey) message.mResult.mParseResult.getKey();
			switch (key) {
			case Message_STalk:
				ChatMessage chat = (ChatMessage) message.mResult.mParseResult;
				switch (message.mResult.mParseResult.mFlag) {
				case Message_Broadcast:
				case Message_Normal:
				case Message_Server:
					ULog.d(TAG, "revice message for " + chat.mMessage);
					if (chat.mFrom != null && currentTalk.getId().equalsIgnoreCase(chat.mFrom.mUid)) {
						Message msg = Message.createMessage(chat);
						mAdapter.addItem(msg, true);
						messageListView.setSelection(mAdapter.getCount() + 1);
						// Each message shown here lowers the shared unread-message count by one,
						// clamped at zero. Example: 0 becomes -1 and is reset to 0.
						Session.getSharedSession().getNotifyNum().notifyMessage -= 1;
						if (Session.getSharedSession().getNotifyNum().notifyMessage < 0) {
							Session.getSharedSession().getNotifyNum().notifyMessage = 0;
						}
					}
					break;
				case Message_ACK:
					ULog.d(TAG, "message ack for " + chat.mMessageId);
					synchronized (mAdapter) {
						// The search runs from the newest item backward and stops at the first
						// item whose id equals chat.mMessageId.
						for (int i = 0; i < mAdapter.getCount(); i++) {
							Message msg = (Message) mAdapter.getItem(mAdapter.getCount() - 1 - i);
							if (!TextUtils.isEmpty(chat.mMessageId) && chat.mMessageId.equalsIgnoreCase("" + msg.getId())) {
								msg.setStatus(Message.Status.SUCCESS);
								mAdapter.notifyDataSetChanged();
								ULog.d(TAG, "i =" + i);
								break;
							}
						}
					}
					break;
				default:
					break;
				}
				break;
			case Message_Share:
				cn.symetix.gallavia.room.message.ShareMessage shareMessage = (cn.symetix.gallavia.room.message.ShareMessage) message.mResult.mParseResult;
				switch (message.mResult.mParseResult.mFlag) {
				case Message_Normal:
				case Message_Server:
					// Only shares sent by the current peer are shown; shares from other users are
					// ignored on this screen.
					if (shareMessage.mFrom != null && currentTalk.getId().equalsIgnoreCase(shareMessage.mFrom.mUid)) {
						Message msg = shareMessage.convertToMessage();
						mAdapter.addItem(msg, true);
						messageListView.setSelection(mAdapter.getCount() + 1);
						Session.getSharedSession().getNotifyNum().notifyMessage -= 1;
						if (Session.getSharedSession().getNotifyNum().notifyMessage < 0) {
							Session.getSharedSession().getNotifyNum().notifyMessage = 0;
						}
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Parses the "extends" extra as a LIVE SocketMessage and reads any "extend_error". A privacy
	 * or blacklist error shows a dialog, marks the matching message FAILED in the list and the
	 * database, and stops. Other errors fall through to normal processing.
	 */
	private class MessageCenterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ULog.out("messageCenterReceiver.onReceive:" + intent.getStringExtra("extends"));
			String action = intent.getAction();
			MessageCenterAction type = MessageCenterAction.createCenterAction(action);
			SocketMessage.MessageError error = null;
			SocketMessage message = null;
			if (intent.hasExtra("extend_error"))
				error = (SocketMessage.MessageError) intent.getSerializableExtra("extend_error");

			if (intent.hasExtra("extends"))
				message = SocketMessage.createMessage(intent.getStringExtra("extends"), SocketRouter.MsgType.LIVE);
			if (message != null)
				ULog.d(TAG, "messageCenterReceiver: message: " + message.getSocketMessageValue());
			if (error != null) {
				ULog.d(TAG, "messageCenterReceiver: error: " + error.getErrorString() + "; code: " + error.getError() + "; type: " + type);
				if (error != null && (error.getError() == ContextError.Err_Privacy || error.getError() == ContextError.Err_Black_List)) {
					SimpleDialogFragment.createBuilder(MessageActivity.this, getSupportFragmentManager())
							.setMessage(error.getErrorString()).setPositiveButtonText(R.string.knowed).show();

					if (message != null && message.mResult != null && message.mResult.mParseResult != null && message.mResult.mParseResult instanceof ChatMessage) {
						synchronized (mAdapter) {
							ChatMessage chat = (ChatMessage) message.mResult.mParseResult;
							for (int i = 0; i < mAdapter.getCount(); i++) {
								Message msg = (Message) mAdapter.getItem(mAdapter.getCount() - 1 - i);
								if (!TextUtils.isEmpty(chat.mMessageId) && chat.mMessageId.equalsIgnoreCase("" + msg.getId())) {
									msg.setStatus(Message.Status.FAILED);
									DBManager.getInstance(MessageActivity.this).updateMessageStatus(String.valueOf(msg.getId()), Message.Status.FAILED);
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
					return;
				}
			}
			// Only the private-message action is handled, which is the only action
			// registerMessageCenterReceiver adds.
			switch (type) {
			case MessageCenter_Private:
				processSocketMessage(message);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Rebuilds a topic share from the stored JSON text. The server part holds the share type and
	 * the tid taken from url; the client part holds the preview fields. The message id is passed
	 * along, and a failed send is marked in the item and the database. If parsing returns null,
	 * nothing is sent.
	 */
	private void reSendShareTopic(Message message) {
		ShareMessage shareMessage = new ShareMessage().parseOut(message.getJsonText());
		if (shareMessage != null) {
			JSONObject serverDataObj = new JSONObject();
			try {
				serverDataObj.put("shareType", "shareTopic");
				serverDataObj.put("tid", shareMessage.url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			JSONObject clientDataObj = new JSONObject();
			try {
				clientDataObj.put("preview", shareMessage.preview);
				clientDataObj.put("title", shareMessage.title);
				clientDataObj.put("image", shareMessage.image);
				clientDataObj.put("content", shareMessage.content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String tag;
			// The tag is "5" when the preview equals the he_change_invite string, and "3" for any
			// other topic share.
			if (getResources().getString(R.string.he_change_invite).equals(shareMessage.preview)) {
				tag = "5";
			} else {
				tag = "3";
			}
			boolean isSent = mMessageCenterBinder.sendMessage(
					cn.symetix.gallavia.room.message.ShareMessage.createShareMessage(serverDataObj.toString(), clientDataObj.toString(), message.getToId(), tag, String.valueOf(message.getId())));
			if (!isSent) {
				message.setStatus(Message.Status.FAILED);
				DBManager.getInstance(this).updateMessageStatus(String.valueOf(message.getId()), Message.Status.FAILED);
			}
		}
	}

	/**
	 * Same flow as reSendShareTopic for a room share: the url goes under "rid", the user and mic
	 * counts go in the client part, and the tag is always "7".
	 */
	private void reSendShareRoom(Message message) {
		ShareMessage shareMessage = new ShareMessage().parseOut(message.getJsonText());
		if (shareMessage != null) {
			JSONObject serverDataObj = new JSONObject();
			try {
				serverDataObj.put("shareType", "shareRoom");
				serverDataObj.put("rid", shareMessage.url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			JSONObject clientDataObj = new JSONObject();
			try {
				clientDataObj.put("preview", shareMessage.preview);
				clientDataObj.put("title", shareMessage.title);
				clientDataObj.put("image", shareMessage.image);
				clientDataObj.put("userCount", shareMessage.userCount);
				clientDataObj.put("micCount", shareMessage.micCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String tag = "7";
			boolean isSent = mMessageCenterBinder.sendMessage(
					cn.symetix.gallavia.room.message.ShareMessage.createShareMessage(serverDataObj.toString(), clientDataObj.toString(), message.getToId(), tag, String.valueOf(message.getId())));
			if (!isSent) {
				message.setStatus(Message.Status.FAILED);
				DBManager.getInstance(this).updateMessageStatus(String.valueOf(message.getId()), Message.Status.FAILED);
			}
		}
	}

	/**
	 * Finishes the screen on any broadcast it is registered for.
	 */
	class JumpToMainBroadCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
           finish();
        }
    }

	/**
	 * On connect the binder is stored and asked to check its connection. On disconnect it is
	 * cleared, so the send paths skip sending until the next bind.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMessageCenterBinder = (MessageCenter.MessageCenterBinder) service;
			if (mMessageCenterBinder != null) {
				mMessageCenterBinder.checkAndConnect();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMessageCenterBinder = null;
		}
	};

	private class NameLengthFilter implements InputFilter {
		int MAX_EN;

		public NameLengthFilter(int mAX_EN) {
			super();
			MAX_EN = mAX_EN;
		}

		@Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
			int destCount = kept.length() + StringUtil.getChineseCount(kept);
			int sourceCount = source.toString().length() + StringUtil.getChineseCount(source.toString());
			if (destCount + sourceCount > MAX_EN) {
				Toaster.showLong(MessageActivity.this, "超过字符数量限制");
				return "";
			} else {
				return source;
			}
		}
	}

	/**
	 * Marks every item whose id equals the event's messageId as SUCCESS, then refreshes the list
	 * once.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShareMessageReSendEvent(ShareMessageReSendEvent event) {
		for (int i = 0; i < mAdapter.getList().size(); i++) {
			if (mAdapter.getList().get(i).getId() == Integer.valueOf(event.messageId)) {
				mAdapter.getList().get(i).setStatus(Message.Status.SUCCESS);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeleteShareMessageEvent(DeleteShareMessageEvent event) {
		deleteMessage(event.message);
	}

	/**
	 * Closes any open board, then opens the resend dialog or the item menu for the given position.
	 * Positions outside the list are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSmsEvent(SmsEvent event) {
		hideInput();
		int position = event.position;
		// 1: resend a failed message, 2: show the item menu
		if (event.type == 1) {
			if (position < mAdapter.getList().size()) {
				reSendFailMessageDialog(position);
			}
		} else if (event.type == 2) {
			if (position < mAdapter.getCount()) {
				Message message = (Message) mAdapter.getItem(position);
				showDeleteItemClick(message);
			}
		}
	}

}
