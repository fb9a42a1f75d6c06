/*
 * A horizontal pager that lays its children side by side, one full view width each, lets the user
 * drag between them and settles on one page with a short Scroller animation. onInterceptTouchEvent
 * decides when a horizontal drag begins, and onTouchEvent moves the content within bounds. On
 * release, onTouchEvent picks a target page from the fling velocity or the nearest page and passes
 * it to snapToScreen. snapToScreen stores the target in mNextScreen and starts the scroller.
 * computeScroll then steps the animation each frame and, once it ends, commits mCurrentScreen and
 * reports the change to the listener.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class Workspace extends ViewGroup {
	/**
	 * While true, the next onMeasure jumps straight to mCurrentScreen without animating;
	 * setFirstlayout(true) re-arms it.
	 */
	private boolean mFirstLayout = true;

	protected int mCurrentScreen;
	/**
	 * Target page of a running snap; computeScroll commits it and resets it to INVALID_SCREEN.
	 */
	private int mNextScreen = INVALID_SCREEN;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	private float mLastMotionX;
	private float mLastMotionY;

	private final static int TOUCH_STATE_REST = 0;
	private final static int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Fling threshold in pixels per second, matching the 1000 ms units passed to
	 * computeCurrentVelocity.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private static final int INVALID_SCREEN = -1;

	private OnViewChangedListener listener;
	
	/**
	 * Previous page passed to onViewChanged; it starts at -1, so the first callback reports -1 as
	 * the old page.
	 */
	private int last_screen = -1;
	 /**
     * An interface for callbacks when
     * a new screen becomes the current
     * screen in the Workspace.
     */
	public interface OnViewChangedListener {

        /**
         * Simple callback to indicate that
         * the active page has changed.
         *
         * @param currentPage The page that is now current.
         * @param oldPage The page that was previously current.
         */
        public void onViewChanged(int currentPage, int oldPage);
        
        public void scrollBy(int x, int y);
    }
        
	public OnViewChangedListener getListener() {
		return listener;
	}

	public void setOnViewChangedListener(OnViewChangedListener listener) {
		this.listener = listener;
	}

	public Workspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initWorkspace();
	}

	public Workspace(Context context) {
		super(context);
		initWorkspace();
	}

	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWorkspace();
	}

	public void setCurrentScreen(int i) {
		mCurrentScreen = i;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int count = getChildCount();
		if (count == 0)
			return;
		long drawingTime = getDrawingTime();

		// Scroll offset in page widths, e.g. scrollX 720 with width 480 gives 1.5, so pages 1 and
		// 2 are drawn; exactly 2.0 draws page 2 only.
		float lastScrollDirection = (float) getScrollX() / getWidth();

		int firstScreen = (int) lastScrollDirection;
		int lastScreen = firstScreen + 1;

		if (firstScreen >= 0 && firstScreen < count)
			drawChild(canvas, getChildAt(firstScreen), drawingTime);

		// A second page is drawn only when the offset has a fractional part, i.e. two pages
		// overlap the viewport.
		if (Math.abs(lastScrollDirection - (int) lastScrollDirection) > Float.MIN_VALUE
				&& lastScreen < getChildCount()) {
			drawChild(canvas, getChildAt(lastScreen), drawingTime);
		}
	}

	private void initWorkspace() {
		mScroller = new Scroller(getContext());
		mCurrentScreen = 0;

		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public void computeScroll() {
		// While the animation runs, each frame moves to the scroller's position and posts another
		// invalidate, so computeScroll keeps being called until it finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			// The committed page is clamped to the child range in case children changed during the
			// snap.
			mCurrentScreen = Math.max(0,
					Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			// If a drag is in progress, the pending page is cleared without a callback and
			// last_screen stays unchanged.
			if(listener != null && mTouchState != TOUCH_STATE_SCROLLING){
				listener.onViewChanged(mCurrentScreen, last_screen);
				last_screen = mCurrentScreen;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"Workspace can only be used in EXACTLY mode.");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"Workspace can only be used in EXACTLY mode.");
		}

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets the parent's exact specs, so every page is exactly one view wide;
			// onLayout and the page arithmetic depend on this.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		if (mFirstLayout) {
			// Shows a page chosen earlier through setCurrentScreen at once, e.g. page 2 at width
			// 480 scrolls to 960.
			scrollTo(mCurrentScreen * width, 0);
			mFirstLayout = false;
		}
	}

	public void setFirstlayout(boolean flag) {
		mFirstLayout = flag;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// GONE children take no space, so later pages shift left to fill the gap.
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0,
						childLeft + childWidth - 0,
						0 + child.getMeasuredHeight() - 0);
				childLeft += childWidth;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		final int action = ev.getAction();
		// Once a drag has started, every move is taken from the children.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		final int screen = getCurrentScreen();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// mLastMotionX is not updated on moves here, so distances are measured from the down
			// point.
			final float xDiff = x - mLastMotionX;
			final int xMoveDiff = (int) Math.abs(x - mLastMotionX);
			final int yDiff = (int) Math.abs(y - mLastMotionY);

			boolean xMoved = xMoveDiff > mTouchSlop;
			boolean yMoved = yDiff > mTouchSlop;

			if (xMoved || yMoved) {
				if (xMoved) {
					// On the first page a rightward move returns false without starting a drag,
					// leaving the gesture to the children.
					if ((screen == 0) && xDiff > 0) {
						return false;
					} else if (Math.abs(xMoveDiff) > Math.abs(yDiff)) {
						mTouchState = TOUCH_STATE_SCROLLING;
					}
				}
			}
			break;

		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// Touching while a snap animation still runs intercepts at once, so the user catches
			// the moving pages.
			mTouchState = !mScroller.isFinished() ? TOUCH_STATE_SCROLLING
					: TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}

		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}

		/* 侦测屏幕的速度 */
		if (mVelocityTracker == null) {
			// The tracker is obtained lazily and recycled on up or cancel, so each gesture starts
			// with fresh velocity data.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int scrollX = getScrollX();

		final int action = ev.getAction();
		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			mLastMotionX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			// 移动了多少距离，流畅的滑动效果在这里体现。

			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			if (deltaX < 0) {
				if (scrollX > 0) {
					// Stops at the left edge, e.g. scrollX 30 and deltaX -50 scrolls only -30.
					scrollBy(Math.max(-scrollX, deltaX), 0);
				}
			} else if (deltaX > 0) {
				// Room left before the last child's right edge, e.g. right 1440, scrollX 900 and
				// width 480 leave 60, so a delta of 100 is cut to 60.
				final int availableToScroll = getChildAt(getChildCount() - 1)
						.getRight()
						- scrollX - getWidth();

				if (availableToScroll > 0) {
					scrollBy(Math.min(availableToScroll, deltaX), 0);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();

			// A fast rightward fling goes back one page and a fast leftward one goes forward;
			// slower releases settle on the nearest page.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				snapToDestination();
			}

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}

			mTouchState = TOUCH_STATE_REST;

			// Up and cancel return false; every other action returns true so the rest of the
			// gesture keeps coming here.
			return false;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			return false;
		default:
			break;
		}

		return true;
	}

	/**
	 * Snaps to the screen we think the user wants (the current screen?)
	 */
	public void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest page: width 480 and scrollX 300 give (300 + 240) / 480 = 1.
		final int whichScreen = (getScrollX() + (screenWidth / 2))
				/ screenWidth;
		snapToScreen(whichScreen);
	}
	
	/**
     * 重写scrollBy获取移动距离用于动画效果
     */
    @Override
    public void scrollBy(int x, int y) {
    	// Only scrollBy calls reach the listener, i.e. drag steps; animation frames use scrollTo
    	// and are not forwarded.
    	super.scrollBy(x, y);
    	if(listener != null){
    		listener.scrollBy(x, y);
    	}
    }

	public void snapToScreen(int whichScreen) {
		// get the valid layout page
		mScroller.isFinished();
		// Out-of-range requests are clamped, e.g. 5 with three children becomes 2.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		boolean changingScreens = whichScreen != mCurrentScreen;

		mNextScreen = whichScreen;

		View focusedChild = getFocusedChild();
		// Focus is dropped from the page being left so it does not stay on an off-screen child.
		if (focusedChild != null && changingScreens
				&& focusedChild == getChildAt(mCurrentScreen)) {
			focusedChild.clearFocus();
		}

		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		// Animates over 200 ms from the current offset, e.g. target page 2 at width 480 from
		// scrollX 700 gives delta 260; invalidate starts the computeScroll cycle.
		mScroller.startScroll(getScrollX(), 0, delta, 0, 200);
		invalidate();
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}
}
