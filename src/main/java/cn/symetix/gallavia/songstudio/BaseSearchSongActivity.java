/*
 * Drives a song search screen: a text box with live suggestions, a persisted list of recent
 * searches, and hot-search tags fetched from the server. onCreate reads the intent flags, requests
 * hot data, lets subclasses add views, wires every listener in initView and then decides whether
 * to show the "DJ turn" notice. Suggestion clicks, hot tags, history rows, the search button and
 * the keyboard search key all set the text and funnel into doSearch, which updates the history.
 * The isUserInput flag is shared with the TextWatcher so that text set by code does not fire a
 * suggestion request. History is saved to a file in onDestroy and reloaded in initView.
 */
package cn.symetix.gallavia.songstudio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.ISearchHotScrollView;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.FlowLayout;
import cn.symetix.gallavia.widget.SearchHotScrollView;
import cn.symetix.gallavia.widget.TagAdapter;
import cn.symetix.gallavia.widget.TagFlowLayout;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MiniProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Suggest;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseSearchSongActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Name of the file that SharedPreferencesUtil uses to load the history in initView and save it
	 * in onDestroy.
	 */
	public static final String hostorySearchListFileName = "hostorySearchListFileName";

	private LinearLayout mHostoryLayout;
	private View search_hostory_clean_btn;
	
	/**
	 * Backing list for the suggestion rows; item clicks read the text from it by position, so it
	 * must stay in step with what the adapter shows.
	 */
	private List<String> mSuggests = new ArrayList<String>(10);
	private ListView mSuggestListView;
	private SearchSuggestAdapter mSuggestAdapter;
	private FrameLayout containerfl;
	/**
	 * Recent searches, newest first, capped at 10 by doSearch; each history row's tag is its index
	 * here.
	 */
	private List<String> hostorySearchList = new ArrayList<String>();
	protected boolean isBzSearch;
	protected String from_uid;
	protected TimeEventList mTimeEventList = new TimeEventList();
	private Channel hotChannel = new Channel();
	 private int mTextColor;
	 private int mTextDisColor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records the opening of the search screen in the time-event list, which is posted in
		// onDestroy.
		mTimeEventList.addEvent(new TimeEvent("se_edit", "click", ""));
		setContentView(R.layout.fragment_search_song_pinner_v3);
		containerfl = (FrameLayout) findViewById(R.id.container_fl);
		// Must run before getHotData and initView, which both branch on isBzSearch.
		handleIntent();
		getHotData();
		addContainerView(containerfl);
		initView();
		// Runs after initView because it cancels the delayed keyboard popup that initView posts.
		showDjTurnViewIfNeed();
	}
	private void handleIntent() {
		isBzSearch = getIntent().getBooleanExtra("isBzSearch",false);
		from_uid = getIntent().getStringExtra("from_uid");
	}
	/**
	 * 是否显示 主播没有新歌
	 */
	private void showDjTurnViewIfNeed() {
		findViewById(R.id.ll_dj_turn_no_banzou).setVisibility(View.GONE);
		boolean needShow = getIntent().getBooleanExtra("djTurn",false);
		if(!needShow){
			return;
		}
		// The notice replaces the hot layout, so the pending soft keyboard is dropped as well.
		mHandler.removeCallbacks(showSoftRun);
		findViewById(R.id.search_hot_layout).setVisibility(View.GONE);
		findViewById(R.id.ll_dj_turn_no_banzou).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_go_jingxuan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainHostActivity.launch(BaseSearchSongActivity.this);
				sendBroadcast(new Intent("jump_main_page_jingxuan"));
				finish();
			}
		});
	}
	/**
	 * 隐藏 主播没有新歌
	 */
	private void dissmissDjTurnView() {
		// Only acts while the notice is showing; it is called from beforeTextChanged, so typing is
		// what dismisses it.
		if(findViewById(R.id.ll_dj_turn_no_banzou).getVisibility() != View.VISIBLE){
			return;
		}
		// The swap happens 500 ms later, posted on the hot layout; exceptions in the delayed swap
		// are caught and ignored.
		findViewById(R.id.search_hot_layout).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					findViewById(R.id.ll_dj_turn_no_banzou).setVisibility(View.GONE);
					findViewById(R.id.search_hot_layout).setVisibility(View.VISIBLE);
				}catch (Exception e){

				}
			};
		}, 500);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("搜索歌曲界面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("搜索歌曲界面");
		MobclickAgent.onPause(this);
		KShareUtil.hideSoftInputFromActivity(this);
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Hook for subclasses to add their own views to the container before initView runs; empty
	 * here.
	 */
	protected void addContainerView(FrameLayout containerfl) {

	}

	protected void initView() {
	    // The resolved colors are used by afterTextChanged to show the search button as normal or
	    // dimmed.
	    mTextColor =  getValueOfColorAttr(R.attr.bb_text_normal_color, R.color.bb_text_normal);
	    mTextDisColor =  getValueOfColorAttr(R.attr.bb_text_dark_light_color, R.color.bb_text_dark_light);
		findViewById(R.id.search_close_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.search_close_btn).setOnClickListener(this);
		findViewById(R.id.search_banzou_feedback).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		mSuggestListView = (ListView) findViewById(R.id.search_suggest);
		mSuggestAdapter = new SearchSuggestAdapter(this);
		mSuggestListView.setAdapter(mSuggestAdapter);
		mSuggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String text = mSuggests.get(position);
				// Clearing the flag makes the TextWatcher ignore the setText below instead of
				// starting a new suggestion request.
				isUserInput = false;
				inputKeyView.setText(text);
				inputKeyView.setSelection(text.length());
				mTimeEventList.addEvent(new TimeEvent("se_list", "begin", text));
				// The suggestion text is already in the box, so doSearch reads it from there.
				doSearch(true);
			}
		});
		mSuggestListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KShareUtil.hideSoftInputFromActivity(BaseSearchSongActivity.this);
				return false;
			}
		});

		inputKeyView = (EditText) findViewById(R.id.search_edit_text);
		inputKeyView.addTextChangedListener(getTextWatcher());
		inputKeyView.setFocusable(true);
		inputKeyView.requestFocus();
		inputKeyView.setFocusableInTouchMode(true);
		inputKeyView.setOnClickListener(this);
		inputKeyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed; other actions return false and
				// keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String key = inputKeyView.getText().toString().trim().toLowerCase();
					mTimeEventList.addEvent(new TimeEvent("se_input", "begin", key));
					doSearch(true);
					return true;
				}
				return false;
			}
		});
		((SearchHotScrollView) findViewById(R.id.search_hot_layout)).setISearchHotScrollView(new ISearchHotScrollView() {

			@Override
			public void onVisiable(int visi) {
				onHotViewVisiable(visi);
			}
		});
		// The keyboard opens 500 ms after setup; showDjTurnViewIfNeed can remove this runnable
		// before it fires.
		mHandler.postDelayed(showSoftRun, 500);
		// Hot tags are only shown in normal search mode, matching getHotData, which skips the
		// request when isBzSearch is set.
		if(!isBzSearch){
			findViewById(R.id.hot_title_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.id_flowlayout).setVisibility(View.VISIBLE);
		}

		mHostoryLayout = (LinearLayout) findViewById(R.id.search_hostory_layout);

		// A null result (nothing saved yet) keeps the empty list created with the field.
		List<String> tmp = (List<String>) SharedPreferencesUtil.getObjectFromFile(this, hostorySearchListFileName);
		if (tmp != null) {
			hostorySearchList = tmp;
		}

		for (int i = 0; i < hostorySearchList.size(); i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.item_search_hostory_text, null);

			TextView textView = (TextView) v.findViewById(R.id.search_hostory_text);
			textView.setOnClickListener(this);
			// The index tag lets onClick look up the clicked entry in hostorySearchList.
			textView.setTag(i);
			textView.setText(hostorySearchList.get(i));
			mHostoryLayout.addView(v);
		}

		search_hostory_clean_btn = findViewById(R.id.search_hostory_clean);
		search_hostory_clean_btn.setOnClickListener(this);
		setBtn();

		findViewById(R.id.search_layout).setOnClickListener(this);

		ScrollView scrollView = (ScrollView) findViewById(R.id.search_hot_layout);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KShareUtil.hideSoftInputFromActivity(BaseSearchSongActivity.this);
				return false;
			}
		});
	}

	/**
	 * Fetches hot search terms and, once they arrive, fills the tag layout and makes each tag
	 * start a search. Skipped in isBzSearch mode.
	 */
	protected void getHotData() {
		if(isBzSearch){
			return;
		}
		hotChannel.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj reqobj) {
				super.onRequestFinished(reqobj);
				// An empty or missing result leaves the tag layout without an adapter.
				if (hotChannel.hotSearchList == null || hotChannel.hotSearchList.size() == 0)
					return;

				final TagFlowLayout mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
				mFlowLayout.setAdapter(new TagAdapter<String>(hotChannel.hotSearchList) {

					@Override
					public View getView(FlowLayout parent, int position, String s) {
						TextView tv = (TextView) LayoutInflater.from(BaseSearchSongActivity.this).inflate(R.layout.item_search_hot_text, mFlowLayout, false);
						tv.setText(s);
						return tv;
					}
				});

				mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

					@Override
					public boolean onTagClick(View view, int position, FlowLayout parent) {
						isUserInput = false;
						inputKeyView.setText(hotChannel.hotSearchList.get(position));
						inputKeyView.setSelection(inputKeyView.getText().length());
						mTimeEventList.addEvent(new TimeEvent("se_hot", "begin", hotChannel.hotSearchList.get(position)));
						doSearch(true);
						return true;
					}
				});
			}

			@Override
			public void onRequestFailed(RequestObj reqobj) {
				super.onRequestFailed(reqobj);
			}
		});
		hotChannel.getHotSearch();
	}

	/**
	 * The clear-history button is shown only while there is at least one history entry.
	 */
	private void setBtn() {
		if (hostorySearchList.size() > 0) {
			search_hostory_clean_btn.setVisibility(View.VISIBLE);
		} else {
			search_hostory_clean_btn.setVisibility(View.GONE);
		}
	}

	private Runnable showSoftRun = new Runnable() {

		@Override
		public void run() {
			KShareUtil.showSoftInput(BaseSearchSongActivity.this);
		}
	};

	/**
	 * Last trimmed text that was handled; used to skip repeat requests and as the query text for
	 * the suggestion adapter.
	 */
	String mLastText = "";
	/**
	 * Created on the first real keystroke and reused afterwards, so only one suggestion request
	 * exists at a time.
	 */
	private Suggest mSuggest = null;
	private TextWatcher getTextWatcher() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s == null)
					return;
				
				ULog.d("BaseFragmentActivity", "isUserInput: " + isUserInput + "; textChanged: " + s);
				String key = s.toString();
				if (key != null) {
					key = key.trim();
				}

				// Text set by code: remember it as the last text and re-arm the flag, so only the
				// next change from the user triggers suggestions.
				if (!isUserInput) {
					mLastText = key;
					isUserInput = true;
					return;
				}


				ULog.d("BaseFragmentActivity", "onTextChanged: " + s + "; start: " + start + "; before: " + before + "; count: " + count);
				
				// Clearing the box hides and empties the suggestion list instead of sending a
				// request.
				if (TextUtils.isEmpty(key)) {
					mLastText = key;
					mSuggestAdapter.clearItem();
					mSuggestAdapter.notifyDataSetChanged();
					mSuggestListView.setVisibility(View.GONE);
					return;
				}
				// Changes that trim to the same text are ignored; for example, typing a space
				// after "abc" still trims to "abc" and sends nothing.
				if (mLastText != null && key.equals(mLastText)) {
					return;
				}
				
				mLastText = key;
				if (mSuggestListView != null) {
					if (mSuggestListView.getVisibility() != View.VISIBLE) {
						mSuggestListView.setVisibility(View.VISIBLE);
					}
				}
				if (mSuggest == null) {
					mSuggest = new Suggest();
					mSuggest.setListener(new SimpleRequestListener() {
						@Override
						public void onRequestFinished(RequestObj reqobj) {
							super.onRequestFinished(reqobj);
							mSuggests.clear();
							mSuggests.addAll(mSuggest.getList());
							if (mSuggestListView != null)
								if (!TextUtils.isEmpty(mLastText))
									mSuggestListView.setVisibility(View.VISIBLE);
							// If the box was emptied while the request was in flight, the stale
							// results are dropped so an empty list is shown.
							if (TextUtils.isEmpty(mLastText))
								mSuggests.clear();
							if (mSuggestAdapter != null) {
								mSuggestAdapter.setSearchText(mLastText);
								mSuggestAdapter.clearItem();
								mSuggestAdapter.addItem(mSuggests);
								mSuggestAdapter.notifyDataSetChanged();
							}
						};
					});
				}
				// Cancels any request still running so only the newest text's results fill the
				// list.
				mSuggest.cancel();
				mSuggest.getSuggest(mLastText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				dissmissDjTurnView();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cancel icon and an active search-button color appear only while the box has
				// text.
				if(TextUtils.isEmpty(inputKeyView.getText())){
					findViewById(R.id.iv_search_cancel).setVisibility(View.GONE);
					((TextView)findViewById(R.id.search_btn)).setTextColor(mTextDisColor);
				}else{
					findViewById(R.id.iv_search_cancel).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_search_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// This is a user-side change (isUserInput stays true), so
							// onTextChanged takes the empty branch and hides the suggestions.
							inputKeyView.setText("");
							findViewById(R.id.search_hot_layout).setVisibility(View.VISIBLE);
						}
					});
					((TextView)findViewById(R.id.search_btn)).setTextColor(mTextColor);
				}

			}
		};
	}

	/**
	 * Showing is delayed 500 ms through mHandler; hiding removes the pending message, so work that
	 * ends within 500 ms never shows the dialog.
	 */
	public void showLoadingDialog(boolean show) {
		if (dialog == null) {
			dialog = new MiniProgressLoadingDialog(this, "");
		}

		if (show) {
			mHandler.sendEmptyMessageDelayed(SHOW_LONADING, 500);
		} else {
			mHandler.removeMessages(SHOW_LONADING);
			if (dialog.isShowing())
				dialog.dismiss();
		}

	}

	/**
	 * Reads the trimmed, lower-cased text, hides the suggestions and records the text at the front
	 * of the history. Callers set the text first.
	 */
	public void doSearch(Boolean isUserSearch) {
		String text = inputKeyView.getText().toString().trim().toLowerCase();
		if (mSuggestListView != null) {
			mSuggestListView.setVisibility(View.GONE);
		}
		// Resetting the last text means typing the same query again will request suggestions
		// again.
		mLastText = "";

		if (TextUtils.isEmpty(text)) {
			Toaster.showLong(this, "");
			return;
		} else {
			KShareUtil.hideSoftInputFromActivity(this);
			findViewById(R.id.search_hot_layout).setVisibility(View.GONE);
		}

		// A text already in the history (ignoring case) ends the method here, so the entry keeps
		// its position and the views are not rebuilt.
		for (String item : hostorySearchList) {
			if (text != null && text.equalsIgnoreCase(item))
				return;
		}
		// Keeps at most 10 entries: with 10 stored, the oldest at index 9 is dropped and the new
		// text goes to index 0, leaving 10.
		if (hostorySearchList.size() >= 10)
			hostorySearchList.remove(hostorySearchList.size() - 1);
		hostorySearchList.add(0, text);

		// Views are rebuilt from scratch so each row's tag again matches its new index.
		if (mHostoryLayout != null)
			mHostoryLayout.removeAllViews();
		for (int i = 0; i < hostorySearchList.size(); i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.item_search_hostory_text, null);

			TextView textView = (TextView) v.findViewById(R.id.search_hostory_text);
			textView.setOnClickListener(this);
			textView.setTag(i);
			textView.setText(hostorySearchList.get(i));
			mHostoryLayout.addView(v);
		}
		setBtn();
	}

	protected EditText inputKeyView;

	/**
	 * True while edits come from the user; code that sets the text clears it first so the
	 * TextWatcher skips that one change.
	 */
	protected boolean isUserInput = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_hostory_text:
				isUserInput = false;
				// The tag holds the index written when the history rows were built.
				inputKeyView.setText(hostorySearchList.get((Integer) v.getTag()));
				inputKeyView.setSelection(inputKeyView.getText().length());
				mTimeEventList.addEvent(new TimeEvent("se_history", "begin", hostorySearchList.get((Integer) v.getTag())));
				doSearch(true);
				break;
			case R.id.search_hostory_clean:
				// Only clears memory and views; the emptied list reaches the file when onDestroy
				// saves it.
				hostorySearchList.clear();
				mHostoryLayout.removeAllViews();
				setBtn();
				break;
			case R.id.search_btn:
				doSearch(true);
				// The event is logged after doSearch, using the same trimmed, lower-cased text it
				// searched for.
				String text = inputKeyView.getText().toString().trim().toLowerCase();
				mTimeEventList.addEvent(new TimeEvent("se_but", "begin", text));
				break;
			case R.id.search_close_btn:
				KShareUtil.hideSoftInputFromActivity(this);
				finish();
				break;
			case R.id.search_layout:
				KShareUtil.hideSoftInputFromActivity(this);
				break;
			case R.id.search_edit_text:
				findViewById(R.id.search_hot_layout).setVisibility(View.VISIBLE);
				break;
			case R.id.search_banzou_feedback:
				String url = UrlConfig.urlForApiKey(APIKey.APIKey_FEEDBACK_BANZOU_FEEDBACK);
				Map<String, String> query = new HashMap<String, String>();
				// The feedback page URL carries the account token, encoded by QueryEnCode when
				// present, before the page opens in SimpleWebView.
				String token = Session.getCurrentAccount().mToken;
				if (TextUtils.isEmpty(token)) {
					query.put("", "");
				} else {
					String encode = QueryEnCode.base64_encode_xor(token, "");
					query.put("", encode);
				}
				url = URLUtils.URLEncode(url, query);
				SimpleWebView.launch(this, new SimpleWebView.SimpleWebViewParams().title("").isMustShow(true).url(url));
				break;
		}
	}

	/**
	 * Message code posted by showLoadingDialog and handled by mHandler.
	 */
	private static final int SHOW_LONADING = 5000;

	private MiniProgressLoadingDialog dialog = null;

	/**
	 * Handles only the delayed request to show the loading dialog; the showSoftRun runnable is
	 * also posted on it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case SHOW_LONADING:
					if (dialog != null) {
						dialog.show();
					}
					break;
			}

		}
	};

	@Override
	public void onDestroy() {
		// Saves the history before teardown so the next screen opened can reload it in initView.
		SharedPreferencesUtil.saveObjectToFile(this, hostorySearchList, hostorySearchListFileName);
		super.onDestroy();
		// Also removes a still-pending show message, so the dialog cannot appear after the screen
		// is destroyed.
		showLoadingDialog(false);
		mTimeEventList.postEvents();
	}

	int searchCount = 0;

	public boolean isToaster_Good = false;
	public boolean isToaster_Net = false;

	/**
	 * Shows the empty-result toast only when both flags are set, then resets both, so each later
	 * toast needs both set again.
	 */
	public void showToasterText() {
		if (isToaster_Good && isToaster_Net) {
			Toaster.showLongAtCenter(this, "什么也没有搜到");
			isToaster_Good = false;
			isToaster_Net = false;
		}
	}

	/**
	 * Hook called by the hot scroll view's visibility callback set up in initView; empty here so
	 * subclasses can react.
	 */
	public void onHotViewVisiable(int visi) {

	}
}
