/*
 * Shows a chat with one user. Older pages load by pulling down, and new messages are polled every
 * 10 seconds through a Timer that posts to mHandler, which calls getNew. The SmsList comes from
 * the "weibo_list" intent extra, or is rebuilt from the uid saved in instance state. Both paging
 * and polling report through requestListener, which places results into the shared SmsAdapter.
 * flag_send_message allows one send at a time and pauses polling until that send settles. An emoji
 * panel and the soft keyboard take turns in the input area.
 */
package cn.symetix.gallavia.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.pay.HorizontalScrollViewGridView;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Sms;
import com.garretra.kshare.requestobjs.SmsList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.StringUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmsChatRoomActivity extends BaseFragmentActivity implements
		View.OnClickListener, View.OnLongClickListener, PullToRefreshBase.OnRefreshListener {
	
	/**
	 * Set in onCreate for ULog output.
	 */
	private String TAG;
	private InputMethodManager softkeyManager;
	private EditText inputMessage;
	private LinearLayout emotion_grid_layout;
	private TextView headTitle;
	private ListView messageListView;
	private PullToRefreshListView messagePullListView;
	private View postButton;
	private ImageView mIconOrInput;
	private ProgressBar mSendLoading; //-- 发送消息时的loading效果
    // 时间间隔
    private static final int TIME_GAP = 10000;
    
    //-- 聊天列表信息
    private SmsList mSmsList;
    /**
     * Created in onCreate before initView, because initUIWidget attaches it to the list as both
     * adapter and item listener.
     */
    private SmsAdapter mAdapter;
    
    //-- 新的聊天信息
    private final int SMS_GET_NEW = 3000;
    //是否滚动到底部
    private boolean selectedEnd = true;

	public static void launch(Context context, String uid, String nickname) {
		SmsList list = new SmsList(SmsList.SmsListType.MyToPeopleList, uid);
		list.mNickname = nickname;
		launch(context, list);
	};
	
	/**
	 * With a null smslist no extra is added, so onCreate must then rely on saved state.
	 */
	public static void launch(Context context, SmsList smslist) {
		Intent intent = new Intent(context, SmsChatRoomActivity.class);
		if (smslist != null) {
			intent.putExtra("weibo_list", smslist);
		}
		context.startActivity(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mSmsList != null) {
			outState.putString("uid", mSmsList.mUid);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_sms);
		TAG = "SmSChatRoomActivity";
		if (getIntent().getExtras() != null) {
			mSmsList = (SmsList) getIntent().getExtras().get("weibo_list");
		}
		
		// One of the extra or the saved uid is required; the next line uses mSmsList without a
		// null check.
		if (mSmsList == null && savedInstanceState != null) {
			String uid = savedInstanceState.getString("uid");
			mSmsList = new SmsList(SmsList.SmsListType.MyToPeopleList, uid);
		}
		
		// Set before initData issues the first getNextPage.
		mSmsList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		
		mAdapter = new SmsAdapter(this);
		
		// True so that the first loaded page scrolls to the newest message.
		selectedEnd = true;
    	
		// Order matters: requestListener uses the list views that initView looks up.
		initView();
        
		initData();
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// Polling restarts on every resume; beginTimeTask cancels any earlier timer first.
		beginTimeTask();
	}
	
	protected void initView() {
        initUIWidget();
	}

	private void initUIWidget() {
		findViewById(R.id.head_back).setOnClickListener(this);
		softkeyManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMessage = (EditText) findViewById(R.id.room_message_input);
		inputMessage.setOnClickListener(this);
		postButton = findViewById(R.id.room_message_send_btn);
		mIconOrInput = (ImageView)findViewById(R.id.room_message_gif);
		mIconOrInput.setOnClickListener(this);
		emotion_grid_layout = (LinearLayout)findViewById(R.id.emotion_grid_layout);
		emotion_grid_layout.setVisibility(View.GONE);
		emotion_grid_layout.removeAllViews();
		headTitle = (TextView) findViewById(R.id.head_title);
		messagePullListView = (PullToRefreshListView)findViewById(R.id.pull_layout_pulllistview);
		// Pull-down only, used for loading more pages through onRefresh.
		messagePullListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		messageListView = messagePullListView.getRefreshableView();
		messageListView.setDivider(null);
		messageListView.setAdapter(mAdapter);
		messagePullListView.setOnRefreshListener(this);
		messageListView.setOnItemLongClickListener(mAdapter);
		messageListView.setOnItemClickListener(mAdapter);
		// Tapping the list hides the keyboard.
		messagePullListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				softkeyManager.hideSoftInputFromWindow(inputMessage.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		postButton.setOnClickListener(this);
		mSendLoading = (ProgressBar)findViewById(R.id.send_message_loading);
		mSendLoading.setVisibility(View.GONE);
	}

	/**
	 * 文字编辑输入框监听
	 */
	private void initPostEdit() {
		// Each Chinese character counts 1 and other characters count half, using integer division:
		// 60 Chinese plus 21 others gives 70-60-10=0, so the button stays clickable; 22 others
		// gives -1, so it is disabled.
		inputMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 限制70字
				String postEditstr = inputMessage.getText().toString();
				char[] charKeyWord = postEditstr.toCharArray();
				int chineseLen = 0;
				int notChinestLen = 0;
				for (int i = 0; i < charKeyWord.length; i++) {
					if (StringUtils.isChinese(charKeyWord[i])){
						chineseLen++;
					} else {
						notChinestLen++;	
					}
				}
				int textNum = 70 - chineseLen - (notChinestLen/2);
				if (textNum < 0) {
					postButton.setClickable(false);
				} else {
					postButton.setClickable(true);
				}
				
			}
		});
	}
	
	private void showOrHideLoading(boolean show) {
		int i = show ? View.VISIBLE : View.GONE;
		
		if (mSendLoading != null) {
			mSendLoading.setVisibility(i);
		}
	}
	
	private void sendMessage() {
		ULog.d(TAG, "sendMessage");
		// The second check rejects input that is only whitespace.
		if (TextUtils.isEmpty(inputMessage.getText().toString()) 
				|| TextUtils.isEmpty(inputMessage.getText().toString().trim())) {
			KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
			return;
		}
		
		// While a send is in flight, further sends only show a toast, and mHandler skips polling.
		if (flag_send_message) {
			Toaster.showShortAtCenter(this, getString(R.string.message_sending));			
		}else {
			flag_send_message = true;
			Sms sms = new Sms();
			sms.mMessage = inputMessage.getText().toString();
			sms.mTo = mSmsList.mUid;
			sms.setListener(new RequestObj.RequestListener() {
				@Override
				public void onRequesting(RequestObj rObj) {}

				@Override
				public void onRequestStarted(RequestObj rObj) {
					showOrHideLoading(true);
				}

				@Override
				public void onRequestFinished(RequestObj rObj) {
					showOrHideLoading(false);
					if (rObj instanceof Sms) {
						Sms result = (Sms)rObj;
						if (result.returnSms != null && result.returnSms.size() > 0) {
							// Index 0 is shown as the bottom row because the adapter reverses
							// order; setSelection then scrolls to the end.
							mAdapter.addItem(0, result.returnSms);
							messageListView.setSelection(mAdapter.getCount()+1);
							mSmsList.mMinId = result.returnSms.get(0).mId;
						}
					}
					// The input is cleared only after a finished send, so on failure the text
					// stays for a retry.
					inputMessage.setText("");
					flag_send_message = false;
				}

				@Override
				public void onRequestFailed(RequestObj rObj) {
					showOrHideLoading(false);
					Toaster.showLong(SmsChatRoomActivity.this, R.string.message_send_error);
					flag_send_message = false;
				}

				@Override
				public void onRequestCancel(RequestObj rObj) {
					showOrHideLoading(false);
					flag_send_message = false;
					Toaster.showLong(SmsChatRoomActivity.this, R.string.message_send_error);
				}
			});
			sms.sendMessage();
		}
	}
	
	protected void initData() {
		if (!TextUtils.isEmpty(mSmsList.mNickname)) {
			headTitle.setText(mSmsList.mNickname);
		}
        mSmsList.setListener(requestListener);
        mSmsList.getNextPage();
	}
	
	private boolean flag_send_message = false;
	/**
	 * Shared by getNextPage, from the first load and from pull refresh, and by getNew from
	 * polling.
	 */
	private SimpleRequestListener requestListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			messagePullListView.onRefreshComplete();
			// When isMore is true, items are appended, which shows them at the top; the list
			// scrolls to the end only while selectedEnd is true, and onRefresh clears it for good.
			// Otherwise items go in at index 0, the bottom, and a non-empty batch scrolls to the
			// end.
			if (mSmsList.isMore) {
				mAdapter.addItem(mSmsList.getList());
				if(selectedEnd){
					messageListView.setSelection(mAdapter.getCount()+1);
					}
			} else {
				mAdapter.addItem(0, mSmsList.getList());
				if(mSmsList.getList()!=null && mSmsList.getList().size()>0){
					messageListView.setSelection(mAdapter.getCount()+1);
				}
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			messagePullListView.onRefreshComplete();
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			messagePullListView.onRefreshComplete();
		}
	};

	@Override
	public void onRefresh() {
		// With no more data the refresh spinner is stopped at once, so it does not hang.
		if (mSmsList.hasMoreData()) {
			selectedEnd = false;
			mSmsList.getNextPage();
		}else {
			messagePullListView.onRefreshComplete();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long clicks are not consumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.room_message_gif:
			showAndHideEmojiDialog();
			break;
		case R.id.room_message_input:
			// Tapping the input field closes the emoji panel and restores the emoji icon.
			if (emotion_grid_layout != null && mIconOrInput != null) {
				emotion_grid_layout.setVisibility(View.GONE);
				emotion_grid_layout.removeAllViews();
				mIconOrInput.setImageResource(R.drawable.room_message_icon_input);
			}
			break;
		case R.id.room_message_send_btn:
			sendMessage();
			break;
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the emoji grid each time it opens and removes it on close. A tapped item is mapped
	 * back to its position in itemLists, so the third resource inserts mEmojiTexts[2] at the
	 * cursor.
	 */
	private void showAndHideEmojiDialog() {
		if (emotion_grid_layout != null) {
			EmojiParser.getInstance();
			if (emotion_grid_layout.getVisibility() == View.GONE) {
				KShareUtil.hideSoftInputFromActivity(this);
				emotion_grid_layout.setVisibility(View.VISIBLE);
				mIconOrInput.setImageResource(R.drawable.room_message_input);
				final List<Integer> itemLists = Arrays.asList(EmojiParser.DEFAULT_EMOJI_RES_IDS);
				HorizontalScrollViewGridView scrollView = new HorizontalScrollViewGridView(this, itemLists);
				View contain = scrollView.show(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CharSequence emoji = EmojiParser.getInstance().addEmojiSpans(EmojiParser.mEmojiTexts[itemLists.indexOf(parent.getAdapter().getItem(position))], SmsChatRoomActivity.this);
						if (inputMessage != null) {
							inputMessage.getText().insert(inputMessage.getSelectionStart(), emoji);
						}
					}
				}, inputMessage);
				emotion_grid_layout.addView(contain);
			} else {
				showInput();
			}
		}
	}
	
	
	/**
	 * Gives focus and the keyboard back to the input, and closes the emoji panel.
	 */
	private void showInput() {
		inputMessage.setFocusable(true);
		inputMessage.requestFocus();
		inputMessage.setFocusableInTouchMode(true);
		KShareUtil.showSoftInputFromActivity(this, inputMessage);
		emotion_grid_layout.setVisibility(View.GONE);
		emotion_grid_layout.removeAllViews();
		if (mIconOrInput != null) {
			mIconOrInput.setImageResource(R.drawable.room_message_icon_input);
		}
	}

	private Timer timer = null;
	/**
	 * This Handler binds to the thread that builds the activity, so getNew runs there and not on
	 * the Timer thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SMS_GET_NEW:
				if (mSmsList != null && !flag_send_message) {
					mSmsList.getNew();
				}
				break;
			}
		}

	};

	/** 开始定时 */
	private void beginTimeTask() {
		// Keeps only one polling timer; a cancelled Timer cannot be scheduled again, so a new one
		// is made.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		startTimer(timer, new TimerTask() {
			@Override
			public void run() {

				Message message = new Message();
				message.what = SMS_GET_NEW;
				mHandler.sendMessage(message);
			}
		});
	}

	private void startTimer(Timer time, TimerTask task) {
		// Timer delays are in milliseconds, so the first poll comes after 10 s and then every 10
		// s.
		time.schedule(task, TIME_GAP, TIME_GAP);
	}

	private void stopTimer(Timer time) {
		time.cancel();
	}
	
	@Override
	public void onStop() {
		// Polling stops while the activity is not visible; onResume restarts it.
		super.onStop();
		 // -- 停止刷新聊天列表的定时任务
		stopTimer(timer);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open emoji panel, and only leaves the screen when no panel is
		// showing.
		if (emotion_grid_layout != null && emotion_grid_layout.getVisibility() == View.VISIBLE && mIconOrInput != null) {
			emotion_grid_layout.setVisibility(View.GONE);
			emotion_grid_layout.removeAllViews();
			mIconOrInput.setImageResource(R.drawable.room_message_icon_input);
		} else {
			super.onBackPressed();
		}
	}
}
