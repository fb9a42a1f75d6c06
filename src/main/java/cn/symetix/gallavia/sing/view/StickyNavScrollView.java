/*
 * Scrolls a header area that holds a nav view and a ViewPager below it. It passes vertical drags
 * and fling momentum back and forth between itself and the rv_all_songs list in the current pager
 * page. init must be called first: it records the nav and pager, reads this view's OverScroller by
 * reflection, sizes the pager after the first layout, and hooks scroll and adapter changes. On
 * each scroll, compute checks the nav's screen Y against topY, turns interception off or on,
 * notifies the StateListener and can pass a fling down to the list. The list's scroll listener
 * passes a fling back up once the list reaches its top.
 */
package cn.symetix.gallavia.sing.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.OverScroller;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.sing.customer.ItemViewListener;
import cn.symetix.gallavia.sing.customer.ItemViewListenerSetter;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StickyNavScrollView extends NestedScrollView {
	
	private View navView;
	private ViewPager pagerView;
	/**
	 * Screen Y threshold: this view's top on screen plus spaceY, set after the first layout;
	 * compute compares the nav's screen Y against it.
	 */
	private int topY;
	private int bottomDis;
	/**
	 * True while this view intercepts vertical drags; false leaves them to the list in the pager.
	 */
	private boolean isNeedScroll = true;
	private int scaledTouchSlop;
	
	/**
	 * Absolute X and Y travel summed since the last ACTION_DOWN, used to decide whether a drag is
	 * vertical.
	 */
	private float xDistance;
	private float yDistance;
	private float xLast;
	private float yLast;
	/**
	 * mScroller belongs to this view and mChildScroller to the current list; both are read by
	 * reflection and are null if the fields are not found.
	 */
	private OverScroller mScroller,mChildScroller;
	/**
	 * isSelfFling marks a fling this view started and isChildFling one the list started; each is
	 * cleared when its momentum is handed over.
	 */
	private boolean isSelfFling,isChildFling;
	private int spaceY;
	private StateListener mCallBack;
	private RecyclerView currRecylerView;
	/**
	 * Set when isNeedScroll flips, so that the next dispatched event is turned into ACTION_DOWN.
	 */
	private boolean modifyNextEvent;
	
	/** Keeps the last two values put into it. */
	class MQueue<T> {
		private List<T> recorder = new ArrayList<T>();
		
		public void put(T value) {
			int size = recorder.size();
			switch (size) {
			case 0:
			case 1:
				recorder.add(value);
				break;
			case 2:
				// At two entries the older value is dropped: after putting 5, 7 and 9, the list
				// holds 7 and 9.
				recorder.set(0, recorder.get(1));
				recorder.set(1, value);
				break;
			default:
				break;
			}
		}
		
		/**
		 * Returns the older of the two stored values, or the only value if just one was put;
		 * throws if nothing has been put yet.
		 */
		public T getBeforeLastValue() {
			return recorder.get(0);
		}
	}
	
	private MQueue<Float> mQueue = new MQueue<>();
	
	public StickyNavScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
		scaledTouchSlop = viewConfiguration.getScaledTouchSlop();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (modifyNextEvent) {
			// Rewriting the event as ACTION_DOWN makes the view hierarchy restart the gesture, so
			// a new isNeedScroll decision takes effect in the middle of a drag instead of on the
			// next touch.
			ev.setAction(MotionEvent.ACTION_DOWN);
			modifyNextEvent = false;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDistance = xDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			// Intercepts only when the drag is at least as vertical as it is horizontal, has
			// passed the touch slop, and scrolling is on. For example, travel of x 3 and y 10 with
			// a slop of 8 is taken here.
			return yDistance >= xDistance && yDistance > scaledTouchSlop && isNeedScroll;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setNeedScroll(boolean isNeed) {
		if (isNeed != this.isNeedScroll) {
			modifyNextEvent = true;
		}
		
		this.isNeedScroll = isNeed;
	}
	
	
	
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		// Set after the fling starts so that compute can tell this fling apart from a drag.
		isSelfFling = true;
	}
	
	public void compute() {
		if (mScroller == null) {
			return;
		}
		
		// Samples the velocity on every scroll step, so an earlier sample is ready when the state
		// flips.
		mQueue.put(mScroller.getCurrVelocity());
		
		int[] location = new int[2];
		navView.getLocationOnScreen(location);
		int navY = location[1];
		boolean old = isNeedScroll;
		// Once the nav is above the threshold, the floating nav is shown and drags go to the list;
		// below it, the floating nav is hidden and this view intercepts again.
		if (navY < topY) {
			if (mCallBack != null) {
				mCallBack.onFloatNavNeedShow();
			}
			
			setNeedScroll(false);
		} else {
			if (mCallBack != null) {
				mCallBack.onFloatNavNeedHide();
			}
			
			setNeedScroll(true);
		}
		
		boolean now = isNeedScroll;
		if (old != now) {
			if (mCallBack != null) {
				mCallBack.onScrollChange(now);
			}
			ULog.out("sing.fling.child.lastVelocity=" + mQueue.getBeforeLastValue() + ",isSelfFling=" + isSelfFling);
			// Only a fling of this view is passed on, using the older velocity sample, so the list
			// keeps moving after this view stops intercepting; clearing the flag makes it pass
			// only once.
			if (isSelfFling) {
				if (currRecylerView == null) return;
				currRecylerView.fling(0,mQueue.getBeforeLastValue().intValue());
				isSelfFling = false;
			}
		}
		
	}
	
	/** Reads the internal OverScroller of a RecyclerView or NestedScrollView via reflection. */
	private OverScroller findScroller(View scroller) {
		OverScroller mScroller = null;
		try {
			if (scroller instanceof RecyclerView) {
				// The list's scroller sits inside its mViewFlinger helper, so two fields are read
				// in turn.
				Field field = RecyclerView.class.getDeclaredField("mViewFlinger");
				field.setAccessible(true);
				Object mViewFlinger = field.get(scroller);
				
				field = mViewFlinger.getClass().getDeclaredField("mScroller");
				field.setAccessible(true);
				mScroller = (OverScroller) field.get(mViewFlinger);
				
			} else if (scroller instanceof NestedScrollView) {
				Field field = NestedScrollView.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				mScroller = (OverScroller) field.get(scroller);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return mScroller;
	}
	
	private RecyclerView.OnFlingListener mChildOnFlingListener = new RecyclerView.OnFlingListener() {
		@Override
		public boolean onFling(int velocityX, int velocityY) {
			isChildFling = true;
			// Returning false leaves the fling to the list itself; only the flag is recorded.
			return false;
		}
		
	};
	
	public void init(View topView,ViewPager topPagerView,int spaceY) {
		this.navView = topView;
		this.pagerView = topPagerView;
		
		// Must run before any scroll event, because compute uses navView and mScroller.
		mScroller = findScroller(this);
		this.spaceY = spaceY;
		
		ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on the first call, so topY and the pager height are set once, from the
				// first layout.
				StickyNavScrollView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int[] location = new int[2];
				StickyNavScrollView.this.getLocationOnScreen(location);
				topY = location[1] + spaceY;
				initPagerViewHeight();
			}
		});
		
		this.setOnScrollChangeListener(new OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				compute();
			}
		});
		
		topPagerView.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
			@Override
			public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
				
				if (newAdapter instanceof ItemViewListenerSetter) {
					ItemViewListenerSetter setter = (ItemViewListenerSetter) newAdapter;
					setter.setItemViewListener(new ItemViewListener() {
						@Override
						public void onItemViewChanged(View view, int position) {
							if (view == null) return;
							currRecylerView = (RecyclerView) view.findViewById(R.id.rv_all_songs);
							if (currRecylerView != null) {
								mChildScroller = findScroller(currRecylerView);
								// Removing the listener before adding it keeps a single copy when
								// the same list is reported again.
								currRecylerView.removeOnScrollListener(mChildOnScrollListener);
								currRecylerView.addOnScrollListener(mChildOnScrollListener);
								currRecylerView.setOnFlingListener(mChildOnFlingListener);
							}
						}
					});
				}
				
			}
		});
		
	}
	
	private RecyclerView.OnScrollListener mChildOnScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			
			boolean canScrollup = recyclerView.canScrollVertically(-1);
			// When a flung list reaches its top, its remaining speed becomes a fling of this view,
			// negated so that this view also scrolls toward its top.
			if (!canScrollup ) {
				if (isChildFling) {
					fling(-(int) mChildScroller.getCurrVelocity());
					
					// Cleared after fling() has set it, so that compute does not send this fling
					// straight back into the list.
					isSelfFling = false;
					isChildFling = false;
				}
			}
		}
	};
	
	public void initPagerViewHeight() {
		// For example, with a screen height of 1920, topY 200 and a measured height of 1600,
		// bottomDis is 120. With a nav height of 100, the pager gets 1920-100-200-120+1 = 1501,
		// which is this view's height minus the nav, plus one.
		bottomDis = UIUtil.getInstance().getmScreenHeight() - (topY + getMeasuredHeight());
		int navViewH = navView.getHeight();
		ViewGroup.LayoutParams layoutParams = pagerView.getLayoutParams();
		layoutParams.height = UIUtil.getInstance().getmScreenHeight() - navViewH - topY - bottomDis + 1;
		pagerView.setLayoutParams(layoutParams);
	}
	
	
	public void setCallBack(StateListener callBack) {
		mCallBack = callBack;
	}
	
	/**
	 * onFloatNavNeedShow or onFloatNavNeedHide is called on every compute, but onScrollChange is
	 * called only when isNeedScroll flips, and it receives the new value.
	 */
	public interface StateListener {
		void onFloatNavNeedShow();
		
		void onFloatNavNeedHide();
		
		void onScrollChange(boolean isNeedScollState);
	}
	
}
