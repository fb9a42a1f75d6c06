/*
 * Shows a list of BaseMessage rows in a ListView that uses an adapter handed in from outside, and
 * keeps the list pinned to the newest row unless the user has scrolled away from it. The handler,
 * the inner scroll listener and the adapter's notify callback share showEnd and mScrollingCount.
 * Stopping a scroll away from the end marks the adapter as scrolling and queues a delayed jump
 * back to the end. A data change while the end is visible jumps to the new last row. When mId is 3
 * the view also shows a titled header and a sized blank area, and both back and a tap on that area
 * pop the fragment.
 */
package cn.symetix.gallavia.room;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.ui.ListViewOnTouch;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.SizeChangedRelativeLayout;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public final class PrivateSessionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	public static final String TAG = "PrivateSessionFragment";

	/**
	 * Selects the mode. A value of 3 shows the header and blank area, disables slide while
	 * resumed, and makes back pop the fragment. Any other value hides the header and re-pins the
	 * list to the end on size changes. It must be set before the view is created.
	 */
	public int mId = 0;
	/**
	 * Read only when mId is 3, where it decides whether room_kongbai_layout is VISIBLE or GONE.
	 */
	public boolean hasKongbai = true;
	private ListView mListView;
	private ArrayListAdapter<BaseMessage> mAdapter = null;
	private ViewGroup mLiveGiftLayout = null;

	/**
	 * True while the last row is visible, as set by ListViewOnScrollListener; data changes scroll
	 * to the newest row only while this holds.
	 */
	private boolean showEnd = true;
	/**
	 * Number of queued SELECT_AUTO_SCROLL messages. Each idle stop away from the end adds one and
	 * each delivered message removes one, so only the last pending message restores Normal and
	 * jumps. Example: stops at 0 s and 2 s give a count of 2; at 5 s it drops to 1 and nothing
	 * happens, and at 7 s it reaches 0 and the list scrolls.
	 */
	private int mScrollingCount = 0;
	private final long FAST_SELECT_END = 0;
	private final long AUTO_SELECT_END = 5000;
	private final int SELECT_END = 100;
	private final int SELECT_AUTO_SCROLL = 101;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment;
	 * onDestroyView clears its queue.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case SELECT_END:
				if(null != mAdapter && null != mListView) mListView.setSelection(mAdapter.getCount() - 1);
				break;
			case SELECT_AUTO_SCROLL:
				mScrollingCount--;
				ULog.d(TAG, "handleMessage mScrollingCount: " + mScrollingCount);
				if(mScrollingCount <= 0)
				{
					if(null != mAdapter) mAdapter.setScorllStatus(ArrayListAdapter.ScorllStatus.Normal);
					// 自动滚动到最后
					if(null != mAdapter && null != mListView) mListView.setSelection(mAdapter.getCount() - 1);
				}
				break;
			}
		}
	};

	public int mFromType;
	public static final int FROM_TYPE_OLD_ROOM = 1;
	public static final int FROM_TYPE_NEW_ROOM = 2;
	public static final String BUNDLE_TYPE = "mFromType";
	
	/**
	 * The type travels through the arguments Bundle and is read back into mFromType in onCreate,
	 * so it survives re-creation of the fragment.
	 */
	public static PrivateSessionFragment newInstance(int type){
		PrivateSessionFragment m = new PrivateSessionFragment();
		Bundle b = new Bundle();
		b.putInt(BUNDLE_TYPE, type);
		m.setArguments(b);
		return m;
	}
	
	private boolean isLightTheme = false;
	public void setLightTheme(boolean v){
		this.isLightTheme = v;
	}

	/**
	 * Must be called before onCreateView; initData wires the list only if an adapter is already
	 * present at that point.
	 */
	public void setAdapter(ArrayListAdapter<BaseMessage> adapt) {
		this.mAdapter = adapt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null)mFromType = getArguments().getInt(BUNDLE_TYPE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_roommessage_item_v3, null);
		initView(root);
		initData();
		return root;
	}

	public ListView getListView() {
		return mListView;
	}

	protected void initView(ViewGroup root){
		container_rl=(RelativeLayout)root.findViewById(R.id.container_rl);
		// Gift mode: the blank area's height is derived from the screen width according to the
		// video scale type.
		if(mId == 3){// 显示礼物
			View kongbaiView = root.findViewById(R.id.room_kongbai_layout);
			ViewGroup.LayoutParams params = kongbaiView.getLayoutParams();
			int mInitGroupHeight = 0;
			
			// Example with a screen width of 1080: TypeOne gives 1080, TypeTwo gives 1080 minus
			// dpTopx(34), and TypeThree gives 1080/4*3 = 810 minus dpTopx(34). Any other type
			// leaves the height at 0.
			switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
	        case TypeOne:
	        			
	        	mInitGroupHeight=UIUtil.getInstance().getmScreenWidth();
	        	break;
	        case TypeTwo:
	        	mInitGroupHeight=(int) (UIUtil.getInstance().getmScreenWidth()-UIUtil.getInstance().dpTopx(34));
	        	break;
	        case TypeThree:
	        	mInitGroupHeight=(int)(UIUtil.getInstance().getmScreenWidth()/4*3-UIUtil.getInstance().dpTopx(34));
	        	break;
	            default:
	            	
					break;

			}
			ULog.d(TAG, "----------计算结果px----"+(mInitGroupHeight));
			
			params.height = mInitGroupHeight;
			kongbaiView.setLayoutParams(params);
			if(hasKongbai){
				kongbaiView.setVisibility(View.VISIBLE);
			}
			else{
				kongbaiView.setVisibility(View.GONE);
			}
			root.findViewById(R.id.gift_only_fl).setVisibility(View.GONE);
			
			root.findViewById(R.id.back_iv).setOnClickListener(this);
			// Tapping the blank area behaves like the back button and routes through onClick to
			// onBackPressed.
			root.findViewById(R.id.room_kongbai_layout).setOnClickListener(this);
			TextView title = (TextView) root.findViewById(R.id.title_tv);
			title.setText("礼物记录");
		}
		else {
			// 不显示礼物
			root.findViewById(R.id.head_layout).setVisibility(View.GONE);
		}
		mListView = (ListView) root.findViewById(R.id.public_items_listview);

		mLayout = (SizeChangedRelativeLayout) root.findViewById(R.id.room_message_page_item_layout);
		// The jump is queued through the handler instead of being run directly, so it happens
		// after the current size-change callback returns.
		mLayout.setSizeChanged(new SizeChangedRelativeLayout.onSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				if (mId != 3)
					mHandler.sendEmptyMessageDelayed(SELECT_END, FAST_SELECT_END);
			}});
		// Old-room hosts push the container down by the status bar height.
		if (mFromType == FROM_TYPE_OLD_ROOM) {
			RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)container_rl.getLayoutParams();
			param.topMargin=UIUtil.getInstance().getStatusBarHeight();
			container_rl.setLayoutParams(param);
		}
	}

	public void initData() {

		if (mAdapter != null) {
			 {
				mListView.setAdapter(mAdapter);
				// RoomMessageAdapter handles item clicks and long clicks itself; other adapters
				// get neither listener.
				if(mAdapter instanceof RoomMessageAdapter){
					mListView.setOnItemClickListener((RoomMessageAdapter)mAdapter);
					mListView.setOnItemLongClickListener((RoomMessageAdapter)mAdapter);
				}
				
				// Classifies each gesture from raw coordinates relative to the down point, then
				// reports the class to mListViewOnTouch on up or cancel.
				mListView.setOnTouchListener(new View.OnTouchListener() {
					int mode = 0;
					int lastY;
					int lastX;
					int scroll;
					int scrollX;

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							mode = DRAG;
							lastX = (int) event.getRawX();
							lastY = (int) event.getRawY();
							scroll = 0;
							scrollX = 0;
							break;
						case MotionEvent.ACTION_MOVE:
							// Example: down at (100,500) and move to (110,450) gives dy -50, so
							// DROP_UP_MOVE; |dy| 50 exceeds 30, and |dx| 10 minus 50 is not
							// positive, so it stays. A move to (200,510) gives DRAG by the
							// threshold, then |dx| 100 minus 10 > 0 makes it DROP_X_MOVE, because
							// the horizontal check runs last and wins.
							int dx = (int) event.getRawX() - lastX;
							int dy = (int) event.getRawY() - lastY;
							scroll = dy;
							scrollX = dx;
							if (dy < 0)
								mode = DROP_UP_MOVE;
							else
								mode = DROP_DOWN_MOVE;
							if (Math.abs(scroll) <= DROP_MIN_DIS)
								mode = DRAG;

							if (Math.abs(scrollX) - Math.abs(scroll) > 0)
								mode = DROP_X_MOVE;
							// Moves are never consumed, so the ListView keeps scrolling normally.
							return false;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							// On up or cancel the callback's return value decides whether the
							// event is consumed. Mode is reset to NONE only when no callback or
							// branch matched; otherwise it keeps its value until the next
							// ACTION_DOWN.
							if (mListViewOnTouch == null) {
								mode = NONE;
								return false;
							}
							else if (mode == DRAG)
								return mListViewOnTouch.OnDrag();
							else if (mode == DROP_DOWN_MOVE)
								return mListViewOnTouch.OnDragDownMove();
							else if (mode == DROP_UP_MOVE)
								return mListViewOnTouch.OnDragUpMove();
							else if (mode == DROP_X_MOVE)
								return mListViewOnTouch.OnDragXMove();
							mode = NONE;
						}
						return false;
					}
				});

				// The image loader stays active during touch scrolling and pauses only while the
				// list flings.
				PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoaderUtil.getInstance(),
						false, true);
				mListView.setOnScrollListener(new ListViewOnScrollListener(listener));

				mAdapter.setOnNotifyDataSetChangedListener(new ArrayListAdapter.OnNotifyDataSetChangedListener() {
					@Override
					public void onNotifyDataSetChangedBefore() {
						ULog.d(TAG, "last: " + mListView.getLastVisiblePosition() + "; count: " + mListView.getCount());
					}

					@Override
					public void onNotifyDataSetChangedEnd() {
						ULog.d(TAG, "last: End: " + showEnd);
						// Jumps only if the user was at the end and there are at least two rows.
						if (null != mListView && (showEnd) && (mAdapter.getCount() > 1))
							mListView.setSelection(mAdapter.getCount() - 1);
					}
				});
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Drops any pending jump so that no delayed selection runs after the view is gone.
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
		ULog.d(TAG, mId + " onDestroyView");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ULog.d(TAG, mId + " onDestroy");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Slide is turned off while gift mode is in front and turned back on in onStop.
		if (mId == 3) {
			LiveRoomShareObject.enableSlide(this.getActivity(), false);
		}
		ULog.d(TAG, mId + " onResume");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ULog.d(TAG, mId + " onStop");
		if (mId == 3) {
			LiveRoomShareObject.enableSlide(this.getActivity(), true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
		case R.id.room_kongbai_layout:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	static final int DRAG = 1;
	static final int DROP_DOWN_MOVE = 2;
	static final int DROP_UP_MOVE = 3;
	static final int DROP_X_MOVE = 4;
	static final int DROP_MIN_DIS = 30;
	static final int NONE = 0;
	private ListViewOnTouch mListViewOnTouch = null;

	/**
	 * Tracks whether the last row is visible. The wrapped listener receives every onScroll and
	 * every state change.
	 */
	public class ListViewOnScrollListener implements AbsListView.OnScrollListener {
		private AbsListView.OnScrollListener listen;

		ListViewOnScrollListener(AbsListView.OnScrollListener listen) {
			this.listen = listen;
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			final int lastItem = firstVisibleItem + visibleItemCount;
			// Example: first 10, visible 5, total 15 gives lastItem 15, so the end is visible. An
			// empty list always sets showEnd to false.
			if (lastItem == totalItemCount && totalItemCount > 0) {
				showEnd = true;
			} else
				showEnd = false;
			if (this.listen != null)
				this.listen.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when scrolling comes to rest: at the end it restores Normal at once,
			// otherwise it queues a return to the end after AUTO_SELECT_END milliseconds.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (showEnd) {
					if(null != mAdapter) mAdapter.setScorllStatus(ArrayListAdapter.ScorllStatus.Normal);
				} else {
					mScrollingCount++;
					ULog.d(TAG, "mScrollingCount: " + mScrollingCount);
					if(null != mAdapter) mAdapter.setScorllStatus(ArrayListAdapter.ScorllStatus.Scorlling);
					mHandler.sendEmptyMessageDelayed(SELECT_AUTO_SCROLL, AUTO_SELECT_END);
				}
			}
			if (this.listen != null)
				this.listen.onScrollStateChanged(view, scrollState);
		}
	}

	public ListViewOnTouch getListViewOnTouch() {
		return mListViewOnTouch;
	}

	public void setListViewOnTouch(ListViewOnTouch listViewOnTouch) {
		this.mListViewOnTouch = listViewOnTouch;
	}
	@Override
	public boolean onBackPressed() {
		if(mId == 3)
		{
			KShareUtil.pop(this,getFragmentManager());
			return true;
		}
		return false;
	}
	private SizeChangedRelativeLayout mLayout;
	private RelativeLayout container_rl;

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		return true;
	}
}
