/*
 * Keeps a chat ListView pinned to its newest row unless the user has scrolled away, and turns raw
 * touches into one of four release gestures. setOnTouchListener installs all three listeners, so
 * none of this works until it is called. The scroll listener updates showEnd, and the adapter's
 * data-change callback reads it to decide whether to jump to the last row. When a scroll stops
 * away from the bottom, the adapter goes into its scrolling state. A Handler message five seconds
 * later restores it and jumps to the bottom, unless a later stop is still pending.
 */
package cn.symetix.gallavia.room.agora.ui;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.adapter.ArrayListAdapter;

public class ListViewHelper {
	private RoomMessageAdapter mRoomMessgeAdapter;
	private ListView mMessageListView;
	/**
	 * Delay in milliseconds (5000, i.e. 5 s) between a scroll stopping away from the bottom and
	 * the automatic return to the last row.
	 */
	private final long AUTO_SELECT_END = 5000;
	private final int SELECT_END = 100;
	private final int SELECT_AUTO_SCROLL = 101;

	/**
	 * True while the last row is visible; every onScroll rewrites it. It starts true so rows
	 * loaded before any scroll still pull the list to the bottom.
	 */
	private boolean showEnd = true;
	private ListViewOnTouch mListViewOnTouch = null;

	public ListViewHelper(ListView listView, RoomMessageAdapter roomMessgeAdapter) {
		this.mMessageListView = listView;
		this.mRoomMessgeAdapter = roomMessgeAdapter;
		
	}
	
	public void setListViewOnTouch(ListViewOnTouch listViewOnTouch) {
		this.mListViewOnTouch = listViewOnTouch;
		
	}

	/**
	 * Counts idle stops away from the bottom whose delayed message has not yet arrived. For stops
	 * at 0 s and 3 s, the message at 5 s takes it from 2 to 1 and does nothing; the one at 8 s
	 * takes it to 0 and restores.
	 */
	private int mScrollingCount = 0;
	public void setOnTouchListener() {
		mMessageListView.setOnTouchListener(new View.OnTouchListener() {
			private static final int NONE = 0;
			private static final int DRAG = 1;// 拖动
			private static final int DROP_UP_MOVE = 3;
			private static final int DROP_DOWN_MOVE = 2;
			private static final int DROP_X_MOVE = 4;
			int lastX, lastY;
			int scroll, scrollX;
			private static final int DROP_MIN_DIS = 30;

			// 拖动标志
			int mode = NONE;

			public boolean onTouch(View v, MotionEvent evt) {
				boolean isHandlerTouch = false;
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:// 手指按下
					mode = DRAG;
					scroll = 0;
					scrollX = 0;
					lastX = (int) evt.getRawX();
					lastY = (int) evt.getRawY();
					break;
				case MotionEvent.ACTION_UP:// 手指离开
				case MotionEvent.ACTION_CANCEL:// 手指离开
					// On release, the mode left by the last move picks the callback, and its
					// result is returned, so true consumes the up or cancel event. Modes that are
					// handled stay as they are here; the next ACTION_DOWN resets them.
					if (mListViewOnTouch != null) {
						switch (mode) {
						case DRAG:
							isHandlerTouch = mListViewOnTouch.OnDrag();
							break;
						case DROP_DOWN_MOVE:
							isHandlerTouch = mListViewOnTouch
									.OnDragDownMove();
							break;
						case DROP_UP_MOVE:
							isHandlerTouch = mListViewOnTouch
									.OnDragUpMove();
							break;
							
						case DROP_X_MOVE:
							isHandlerTouch = mListViewOnTouch
									.OnDragXMove();
							break;
						default:
							mode = NONE;
							break;
						}
					} else {
						mode = NONE;
					}
					break;
				case MotionEvent.ACTION_MOVE:// 手指拖动
					// Offsets are measured from the ACTION_DOWN point, not from the previous move,
					// so the mode reflects the total displacement so far.
					int dx = (int) evt.getRawX() - lastX;
					int dy = (int) evt.getRawY() - lastY;
					scroll = dy;
					scrollX = dx;
					if (dy < 0) {
						mode = DROP_UP_MOVE;
					} else {
						mode = DROP_DOWN_MOVE;
					}
					
					// Vertical movement of 30 px or less counts as a plain DRAG. For example, down
					// at y=500 and now at y=460 gives dy=-40, which is DROP_UP_MOVE.
					if (Math.abs(scroll) <= DROP_MIN_DIS) {
						mode = DRAG;
					}
					
					// This check comes last, so it overrides both vertical cases, even inside the
					// 30 px zone: dx=10 with dy=5 gives DROP_X_MOVE.
					if (Math.abs(scrollX) - Math.abs(scroll) > 0) {
						mode = DROP_X_MOVE;
					}

					break;
				}

				// Down and move events always return false here, so the ListView keeps doing its
				// own scrolling.
				return isHandlerTouch;
			}
		});

		// 滚动监听
		PauseOnScrollListener pauseListen = new PauseOnScrollListener(
				ImageLoaderUtil.getInstance(), false, true);
		mMessageListView
				.setOnScrollListener(new ListViewOnScrollListener(pauseListen));


		mRoomMessgeAdapter.setOnNotifyDataSetChangedListener(new ArrayListAdapter.OnNotifyDataSetChangedListener() {

			@Override
			public void onNotifyDataSetChangedEnd() {
				// Only jump to the end when the user was already at the bottom, so someone reading
				// older rows keeps their place. With a single row nothing is selected.
				if (mMessageListView != null && showEnd) {
					if (mRoomMessgeAdapter.getCount() > 1)
						mMessageListView
								.setSelection(mRoomMessgeAdapter.getCount() - 1);
				}
			}

			@Override
			public void onNotifyDataSetChangedBefore() {

			}
		});
	}

	/**
	 * Tracks whether the list is at its end, then forwards every callback to the wrapped listener,
	 * here the image loader's pause-on-scroll listener.
	 */
	public class ListViewOnScrollListener implements AbsListView.OnScrollListener {

		private AbsListView.OnScrollListener listen;

		ListViewOnScrollListener(AbsListView.OnScrollListener listen) {
			this.listen = listen;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// At the end when the visible rows reach the last one. For example, first=7,
			// visible=3, total=10 gives 10 == 10. An empty list never counts as at the end.
			if (((firstVisibleItem + visibleItemCount) == totalItemCount)
					&& (totalItemCount > 0)) {
				showEnd = true;
			} else {
				showEnd = false;
			}
			if (listen != null) {
				listen.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (showEnd) {
					if (mRoomMessgeAdapter != null)
						mRoomMessgeAdapter.setScorllStatus(ArrayListAdapter.ScorllStatus.Normal); // 设置滚动状态为正常可点击显示不同位置
				} else {
					mScrollingCount++;
					if (mRoomMessgeAdapter != null)
						mRoomMessgeAdapter.setScorllStatus(ArrayListAdapter.ScorllStatus.Scorlling); 
					// Each stop away from the bottom queues its own message. The counter makes
					// only the last of them act.
					mHandler.sendEmptyMessageDelayed(SELECT_AUTO_SCROLL,
							AUTO_SELECT_END);
				}
			}
			// Every scroll state is passed on to the wrapped listener.
			if (listen != null) {
				listen.onScrollStateChanged(view, scrollState);
			}

		}

	};

	/**
	 * Created without a Looper argument, so it delivers on the looper of the thread that
	 * constructs this helper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SELECT_END:
				if (mRoomMessgeAdapter != null && mMessageListView != null) {
					mMessageListView.setSelection(mRoomMessgeAdapter.getCount() - 1);
				}
				break;
			case SELECT_AUTO_SCROLL:
				mScrollingCount--;
				// Zero or below means no later stop is still waiting. The adapter returns to the
				// normal state and the list jumps to the last row.
				if (mScrollingCount <= 0) {
					if (mRoomMessgeAdapter != null) // 恢复设置滚动状态为正常可单击，确保状态和背景色切换
						mRoomMessgeAdapter.setScorllStatus(ArrayListAdapter.ScorllStatus.Normal);
					if (mRoomMessgeAdapter != null && mMessageListView != null) {
						mMessageListView.setSelection(mRoomMessgeAdapter.getCount() - 1);
					}
				}
				break;
			}
		};
	};
	
	/**
	 * Release callbacks chosen by the gesture mode; returning true consumes the release event.
	 */
	public static interface ListViewOnTouch {
		public boolean OnDrag();

		public boolean OnDragDownMove();

		public boolean OnDragUpMove();
		
		public boolean OnDragXMove();
	}
}
