/*
 * Searches rooms by keyword and shows the results in a pull-to-refresh list. The search button,
 * the keyboard's search key and a pull-down all call doSearch(true), which stores the trimmed key
 * in the shared RoomList and reloads the first page. A pull-up calls doSearch(false) to request
 * the next page. The RoomList reports back through simpleRequestListener, which stops the refresh
 * animation, refreshes the adapter, turns pull-up on or off, and closes the progress dialog that
 * doSearch opened.
 */
package cn.symetix.gallavia.room.livehall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class SearchRoomActivity extends BaseFragmentActivity  implements View.OnClickListener{
    private EditText inputKeyView;
    private RoomList mRoomList;
    private ListeningLiveAdapter mAdapter = null;
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private ProgressLoadingDialog dialog;

    /**
     * Starts the screen with no extras, since the search key comes only from what the user types.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchRoomActivity.class);
        context.startActivity(intent);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search_song_v3);
        initView();
	 	initData();
	}

    @Override
    public void onPause() {
        // Hides the keyboard opened in initView whenever the screen leaves the foreground.
        KShareUtil.hideSoftInputFromActivity(this);
        super.onPause();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    protected void initView() {
    	ImageView closeView = (ImageView)findViewById(R.id.search_close_btn); 
        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(this);
        
        View doSearchView = findViewById(R.id.search_btn);
        doSearchView.setOnClickListener(this);
        
		inputKeyView = (EditText) findViewById(R.id.search_edit_text);
		inputKeyView.setHint(R.string.search_room_hint);
		inputKeyView.addTextChangedListener(getTextWatcher());
		inputKeyView.setFocusable(true);
		inputKeyView.requestFocus();
		inputKeyView.setFocusableInTouchMode(true);
		inputKeyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search key starts a fresh search. Other editor actions
				// return false so the EditText handles them as usual.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(true);
					return true;
				}
				return false;
			}
		});
		
		// Opens the keyboard straight away because the input field has just requested focus.
		KShareUtil.showSoftInput(this);
		
		mRefreshListView = (PullToRefreshListView)findViewById(R.id.public_items_listview);
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);
        
        mListView = mRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(listener);
        mAdapter = new ListeningLiveAdapter(this);
        // One Search-type RoomList holds the search key and paging state for the whole screen. Its
        // listener is set here, before any page can be requested, so every result reaches
        // simpleRequestListener.
        mRoomList = new RoomList(RoomList.RoomListType.Search);
        mRoomList.setListener(simpleRequestListener);
        mListView.setAdapter(mAdapter);
        mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on any touch on the results. Returning false leaves scrolling
				// and item clicks to the list.
				KShareUtil.hideSoftInputFromActivity(SearchRoomActivity.this);
				return false;
			}
		});
        
        findViewById(R.id.listview_search_result_singer).setVisibility(View.GONE);
        // One dialog is shared by doSearch, which shows it, and by every request callback, which
        // cancels it.
        dialog = new ProgressLoadingDialog(this, "正在搜索...");
    }
    
 	private TextWatcher getTextWatcher() {
		return new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
		};
	}
 	
 	/**
 	 * Trims the input first, so "  abc " searches "abc" and a blank field becomes "" and sends no
 	 * request. Otherwise it shows the dialog only if it is not already visible. It then either
 	 * stores the key and restarts at the first page, or asks for the next page. The next-page
 	 * branch does not store the current text, so mSearchKey keeps the key from the last fresh
 	 * search.
 	 */
 	private void doSearch(Boolean refreshList) {
        String key = inputKeyView.getText().toString().trim();
        ULog.i("BaseFragmentActivity", "key-search:"+key);
        if(!"".equals(key)){
        	if(!dialog.isShowing()) {
        		dialog.show();
        	}
        	if(refreshList) {
        		mRoomList.mSearchKey = key;
        		mRoomList.refreshPage();
        	} else {
        		mRoomList.getNextPage();
        	}
        } else {
        	// With no request sent, no callback will arrive, so the pull indicator has to be
        	// stopped here.
        	mRefreshListView.onRefreshComplete();
        }
 	}
    
	 /**
	  * Pull-down restarts the search from the first page. Pull-up requests the next page using the
	  * stored key.
	  */
	 private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh() {
        	doSearch(true);
        }

        @Override
        public void onPullUpToRefresh() {
        	doSearch(false);
        }
    };
    
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
			// Shifts the list position down by one before indexing the adapter. Position 0 becomes
			// -1 and is ignored, position 3 opens adapter item 2, and positions past the last item
			// are skipped.
			index = index - 1;
			if(index > -1 && index < mAdapter.getCount()) {
				Room room = (Room) mAdapter.getItem(index);
				LiveRoomShareObject.launch(SearchRoomActivity.this, room);
			}
		}
    };
    
    /** 获取房间列表逻辑接口*/
    private SimpleRequestListener simpleRequestListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
        	if(mAdapter == null) {
        		return;
        	}
            mRefreshListView.onRefreshComplete();
            // The adapter is refreshed from the RoomList's whole current list, not from the
            // finished request object.
            mAdapter.refreshUI(mRoomList.getList());
            // An empty list after a finished request shows a centred "nothing found" toast.
            if(mRoomList.getList().size() == 0) {
            	Toaster.showLongAtCenter(SearchRoomActivity.this, "什么也没有搜到");
            } 
            // When there is no further page, only pull-down stays allowed, which turns pull-up
            // off. Otherwise both directions are enabled again, for example after a new search
            // that has more pages.
            if(!mRoomList.canDoNext()){
            	mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            }else{
            	mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            if(dialog.isShowing()) {
            	dialog.cancel();
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
        	// Failure and cancellation only reset the pull indicator and the dialog, and the
        	// adapter keeps its previous rows.
        	mRefreshListView.onRefreshComplete();
        	if(dialog.isShowing()) {
        		dialog.cancel();
        	}
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
        	mRefreshListView.onRefreshComplete();
        	if(dialog.isShowing()) {
        		dialog.cancel();
        	}
        }
    };

	public void initData() {}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_close_btn:
			KShareUtil.hideSoftInputFromActivity(SearchRoomActivity.this);
			finish();
			break;
		case R.id.search_btn:
			doSearch(true);
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mAdapter != null) {
			mAdapter.clearItem();
		}
		if(mRoomList != null) {
			mRoomList.clear();
		}
		if(dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}
}
