/*
 * Stacks a header LoadingLayout, the subclass's scrollable view and a footer in a vertical
 * LinearLayout, and hides header and footer with negative padding equal to the header's height. A
 * pull scrolls the whole layout to bring them into view. onInterceptTouchEvent starts a drag only
 * when the inner view is at the right edge and the finger has moved far enough vertically.
 * onTouchEvent then feeds each move to pullEvent, which flips mState between pull and release at
 * the header height. On release in the release state, setRefreshingInternal runs and a listener is
 * told. onRefreshComplete later calls resetHeader, which scrolls back to 0. mState, mCurrentMode
 * and mIsBeingDragged are shared by all of these steps.
 */
package com.garretra.kshare.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.symetix.gallavia.R;

/**
 * A vertical wrapper around a scrollable view: pulling it down at its top (or up at its bottom)
 * shows a header (footer) that asks to release; a release past the header's height starts a
 * refresh and tells the listener, and onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The values are bits: BOTH (0x3) is PULL_DOWN (0x1) and PULL_UP (0x2) together, matching the
	 * ptrMode attribute's integers.
	 */
	public enum Mode {
		PULL_DOWN_TO_REFRESH(0x1), PULL_UP_TO_REFRESH(0x2), BOTH(0x3);

		private final int mIntValue;

		Mode(int intValue) {
			mIntValue = intValue;
		}

		static Mode mapIntToMode(int modeInt) {
			for (Mode mode : values()) {
				if (mode.mIntValue == modeInt) {
					return mode;
				}
			}
			// Any integer that matches no mode, 0 for example, falls back to pull-down.
			return PULL_DOWN_TO_REFRESH;
		}

		public boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		public boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	/** Told that a refresh started, whatever its direction. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Told which way a refresh started: pull-down reloads, pull-up loads more. */
	public interface OnRefreshListener2 {
		void onPullDownToRefresh();

		void onPullUpToRefresh();
	}

	/** Told that the list has been scrolled to its last item. */
	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * Finger travel is divided by this, so the header moves at half the finger's speed.
	 */
	static final float FRICTION = 2.0f;
	static final int PULL_TO_REFRESH = 0x0;
	static final int RELEASE_TO_REFRESH = 0x1;
	static final int REFRESHING = 0x2;
	/**
	 * Set by setRefreshing; isRefreshing treats it like REFRESHING, and resetHeader does not
	 * scroll the list in this state.
	 */
	static final int MANUAL_REFRESHING = 0x3;
	private static final int SMOOTH_SCROLL_DURATION_MS = 190;

	private int mTouchSlop;
	private float mInitialMotionY;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;

	private int mState = PULL_TO_REFRESH;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	/** The direction of the current (or last) refresh; callers set it before a refresh they start. */
	public Mode mCurrentMode;

	protected T mRefreshableView;
	private boolean mPullToRefreshEnabled = true;
	private boolean mShowViewWhileRefreshing = true;
	private boolean mDisableScrollingWhileRefreshing = true;

	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * Measured once in init from the header and used for the footer as well, both for the hiding
	 * padding and for the release threshold.
	 */
	private int mHeaderHeight;

	private OnRefreshListener mOnRefreshListener;
	private OnRefreshListener2 mOnRefreshListener2;
	private ValueAnimator mScrollAnimator;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	/** Creates the view that scrolls and refreshes (a ListView, a GridView ...). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view is scrolled to its top, so a pull down starts a refresh. */
	protected abstract boolean isReadyForPullDown();

	/** True when the view is scrolled to its bottom, so a pull up starts a refresh. */
	protected abstract boolean isReadyForPullUp();

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// One TypedArray serves the mode, both LoadingLayouts and the view background, so it is
		// recycled only after all of them have read it.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			mMode = Mode.mapIntToMode(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0x1));
		}

		// Runs inside the superclass constructor, before any subclass constructor body or field
		// initializer; a subclass field with an initializer would overwrite what is set here.
		mRefreshableView = createRefreshableView(context, attrs);
		addRefreshableView(context, mRefreshableView);

		mHeaderLayout = new LoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, a);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_UP_TO_REFRESH, a);
		// Measured with no limits to get the header's natural height before any layout pass.
		measureView(mHeaderLayout);
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();

		if (a.hasValue(R.styleable.PullToRefresh_ptrAdapterViewBackground)) {
			Drawable background = a.getDrawable(R.styleable.PullToRefresh_ptrAdapterViewBackground);
			if (background != null) {
				mRefreshableView.setBackgroundDrawable(background);
			}
		}
		a.recycle();

		updateUIForMode();
	}

	/** Puts the refreshable view between header and footer; subclasses may wrap it first. */
	protected void addRefreshableView(Context context, T refreshableView) {
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	private void measureView(View child) {
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	/** Adds the header and footer the mode needs and hides them above and below the view. */
	private void updateUIForMode() {
		// The header and footer are removed before they are re-added, so setMode can call this
		// again without adding either twice; the header goes at index 0, the footer at the end.
		if (this == mHeaderLayout.getParent()) {
			removeView(mHeaderLayout);
		}
		if (mMode.canPullDown()) {
			addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (this == mFooterLayout.getParent()) {
			removeView(mFooterLayout);
		}
		if (mMode.canPullUp()) {
			addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Example: header height 100 and BOTH give padding top -100 and bottom -100, which puts
		// the header just above the visible area and the footer just below it.
		int top = mMode.canPullDown() ? -mHeaderHeight : 0;
		int bottom = mMode.canPullUp() ? -mHeaderHeight : 0;
		setPadding(0, top, 0, bottom);
		// BOTH starts as pull-down until a drag picks a direction.
		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_DOWN_TO_REFRESH;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	/** The direction of the current (or last) refresh. */
	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public void setMode(Mode mode) {
		// Null or the current mode changes nothing.
		if (mode != null && mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	protected final int getState() {
		return mState;
	}

	protected final int getHeaderHeight() {
		return mHeaderHeight;
	}

	protected final LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	protected final LoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	public final boolean getShowViewWhileRefreshing() {
		return mShowViewWhileRefreshing;
	}

	public final void setShowViewWhileRefreshing(boolean showView) {
		mShowViewWhileRefreshing = showView;
	}

	public final boolean isDisableScrollingWhileRefreshing() {
		return mDisableScrollingWhileRefreshing;
	}

	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		mDisableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	public final boolean isPullToRefreshEnabled() {
		return mPullToRefreshEnabled;
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		mPullToRefreshEnabled = enable;
	}

	public final boolean isRefreshing() {
		return mState == REFRESHING || mState == MANUAL_REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2 listener) {
		mOnRefreshListener2 = listener;
	}

	/** Ends a refresh: the header (footer) goes back out of sight. */
	public final void onRefreshComplete() {
		// In the pull state nothing is reset, so a call during an unreleased pull leaves the
		// header where the finger is.
		if (mState != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	/** Shows the refreshing header (scrolled into view); the caller starts the loading itself. */
	public final void setRefreshing() {
		setRefreshing(true);
	}

	public final void setRefreshing(boolean doScroll) {
		// Only when not refreshing already; no listener is called, and the state ends as
		// MANUAL_REFRESHING, not REFRESHING.
		if (!isRefreshing()) {
			setRefreshingInternal(doScroll);
			mState = MANUAL_REFRESHING;
		}
	}

	/**
	 * Switches every layout the mode allows to refreshing, not only the current direction's
	 * layout.
	 */
	public void setRefreshingInternal(boolean doScroll) {
		mState = REFRESHING;
		if (mMode.canPullDown()) {
			mHeaderLayout.refreshing();
		}
		if (mMode.canPullUp()) {
			mFooterLayout.refreshing();
		}
		if (doScroll) {
			if (mShowViewWhileRefreshing) {
				// Example: header height 100 scrolls to -100 for pull-down, showing the whole
				// header, or to 100 for pull-up, showing the footer.
				smoothScrollTo(mCurrentMode == Mode.PULL_DOWN_TO_REFRESH ? -mHeaderHeight : mHeaderHeight);
			} else {
				smoothScrollTo(0);
			}
		}
	}

	protected void resetHeader() {
		// Ends any drag and puts the labels back to pull before animating the scroll to 0.
		mState = PULL_TO_REFRESH;
		mIsBeingDragged = false;
		if (mMode.canPullDown()) {
			mHeaderLayout.reset();
		}
		if (mMode.canPullUp()) {
			mFooterLayout.reset();
		}
		smoothScrollTo(0);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setSubHeaderText(label);
		mFooterLayout.setSubHeaderText(label);
	}

	public void setPullLabel(String pullLabel) {
		setPullLabel(pullLabel, Mode.BOTH);
	}

	public void setPullLabel(String pullLabel, Mode mode) {
		if (mode.canPullDown()) {
			mHeaderLayout.setPullLabel(pullLabel);
		}
		if (mode.canPullUp()) {
			mFooterLayout.setPullLabel(pullLabel);
		}
	}

	public void setRefreshingLabel(String refreshingLabel) {
		setRefreshingLabel(refreshingLabel, Mode.BOTH);
	}

	public void setRefreshingLabel(String refreshingLabel, Mode mode) {
		if (mode.canPullDown()) {
			mHeaderLayout.setRefreshingLabel(refreshingLabel);
		}
		if (mode.canPullUp()) {
			mFooterLayout.setRefreshingLabel(refreshingLabel);
		}
	}

	public void setReleaseLabel(String releaseLabel) {
		setReleaseLabel(releaseLabel, Mode.BOTH);
	}

	public void setReleaseLabel(String releaseLabel, Mode mode) {
		if (mode.canPullDown()) {
			mHeaderLayout.setReleaseLabel(releaseLabel);
		}
		if (mode.canPullUp()) {
			mFooterLayout.setReleaseLabel(releaseLabel);
		}
	}

	@Override
	public void setLongClickable(boolean longClickable) {
		// Forwarded to the inner view; the wrapper's own flag stays as it was.
		mRefreshableView.setLongClickable(longClickable);
	}

	protected final void setHeaderScroll(int y) {
		// Scrolls the whole layout; a negative y moves the content down and reveals the header, a
		// positive y reveals the footer.
		scrollTo(0, y);
	}

	protected final void smoothScrollTo(int y) {
		// A running animation is cancelled even when the target is already reached, so two
		// animations never fight over the scroll.
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		if (getScrollY() == y) {
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
		mScrollAnimator.addUpdateListener(animation -> setHeaderScroll((Integer) animation.getAnimatedValue()));
		mScrollAnimator.start();
	}

	private boolean isReadyForPull() {
		// With BOTH, either edge is enough; the move itself then decides the direction.
		switch (mMode) {
		case PULL_DOWN_TO_REFRESH:
			return isReadyForPullDown();
		case PULL_UP_TO_REFRESH:
			return isReadyForPullUp();
		case BOTH:
		default:
			return isReadyForPullUp() || isReadyForPullDown();
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mPullToRefreshEnabled) {
			return false;
		}
		// While refreshing with scrolling disabled, every touch is taken here and handled
		// (consumed) in onTouchEvent, so the inner view gets none.
		if (isRefreshing() && mDisableScrollingWhileRefreshing) {
			return true;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has started, the rest of the gesture stays with the wrapper.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPull()) {
				final float y = event.getY();
				final float dy = y - mLastMotionY;
				final float yDiff = Math.abs(dy);
				final float xDiff = Math.abs(event.getX() - mLastMotionX);
				// dy is measured from the down point, because mLastMotionY changes only when a
				// drag starts. The move must pass the touch slop and be more vertical than
				// horizontal; its sign must match an allowed direction whose edge is reached.
				if (yDiff > mTouchSlop && yDiff > xDiff) {
					if (mMode.canPullDown() && dy >= 1f && isReadyForPullDown()) {
						mLastMotionY = y;
						mIsBeingDragged = true;
						mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
					} else if (mMode.canPullUp() && dy <= -1f && isReadyForPullUp()) {
						mLastMotionY = y;
						mIsBeingDragged = true;
						mCurrentMode = Mode.PULL_UP_TO_REFRESH;
					}
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				// Recorded only when a pull is possible; otherwise the old values remain and no
				// drag can start in this gesture.
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				mIsBeingDragged = false;
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mPullToRefreshEnabled) {
			return false;
		}
		if (isRefreshing() && mDisableScrollingWhileRefreshing) {
			return true;
		}
		// A down that starts on a screen edge is ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// Returning true for the down keeps the moves coming here when no child took the
			// gesture.
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// The single listener wins over OnRefreshListener2; with neither set, the header
				// just goes back.
				if (mState == RELEASE_TO_REFRESH) {
					if (mOnRefreshListener != null) {
						setRefreshingInternal(true);
						mOnRefreshListener.onRefresh();
					} else if (mOnRefreshListener2 != null) {
						setRefreshingInternal(true);
						if (mCurrentMode == Mode.PULL_DOWN_TO_REFRESH) {
							mOnRefreshListener2.onPullDownToRefresh();
						} else if (mCurrentMode == Mode.PULL_UP_TO_REFRESH) {
							mOnRefreshListener2.onPullUpToRefresh();
						}
					} else {
						resetHeader();
					}
					return true;
				}
				// A release before the threshold scrolls back, and the state stays
				// PULL_TO_REFRESH.
				smoothScrollTo(0);
				return true;
			}
			break;
		}
		return false;
	}

	/** Moves the header with the finger (at half speed) and flips its label past the header height. */
	private void pullEvent() {
		final int newHeight;
		if (mCurrentMode == Mode.PULL_UP_TO_REFRESH) {
			// Pull-up keeps only upward travel (positive) and pull-down only downward travel
			// (negative), so moving back past the start point leaves the scroll at 0.
			newHeight = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		} else {
			// Example: down at 200, finger now at 500 gives min(-300, 0) / 2 = -150; with header
			// height 100, |-150| > 100 switches to release.
			newHeight = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		}
		setHeaderScroll(newHeight);
		// A scroll of 0 leaves the state and labels unchanged.
		if (newHeight != 0) {
			LoadingLayout layout = mCurrentMode == Mode.PULL_UP_TO_REFRESH ? mFooterLayout : mHeaderLayout;
			if (mState == PULL_TO_REFRESH && mHeaderHeight < Math.abs(newHeight)) {
				mState = RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			} else if (mState == RELEASE_TO_REFRESH && mHeaderHeight >= Math.abs(newHeight)) {
				mState = PULL_TO_REFRESH;
				layout.pullToRefresh();
			}
		}
	}
}
