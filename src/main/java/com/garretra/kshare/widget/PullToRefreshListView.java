/*
 * Each constructor passes false to setDisableScrollingWhileRefreshing. The list gets its inner
 * header row when it is created and its inner footer row on the first setAdapter.
 * setRefreshingInternal hides the outer loading layout and shows the inner one. resetHeader
 * reverses that. The label setters keep the outer and inner layouts in step for whichever ends the
 * mode allows.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.symetix.gallavia.R;

/**
 * Pull-to-refresh wrapper around a ListView. While refreshing with a non-empty
 * adapter, it shows loading views placed inside the list, so the indicator scrolls with the rows.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	/**
	 * Inner loading layouts, shown only while refreshing a non-empty list. The header sits in a
	 * frame added as a list header, and the footer sits in mLvFooterLoadingFrame.
	 */
	private LoadingLayout mHeaderLoadingView;
	private LoadingLayout mFooterLoadingView;

	private FrameLayout mLvFooterLoadingFrame;

	public PullToRefreshListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}
	
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}
	
    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// The cast holds because createRefreshableView only returns InternalListView. Its public
		// override exposes the otherwise protected ListView method to this outer class.
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	@Override
	public void setPullLabel(String pullLabel, Mode mode) {
		super.setPullLabel(pullLabel, mode);

		// A mode that allows both directions updates both inner layouts, as well as the outer ones
		// set by the base class.
		if (null != mHeaderLoadingView && mode.canPullDown()) {
			mHeaderLoadingView.setPullLabel(pullLabel);
		}
		if (null != mFooterLoadingView && mode.canPullUp()) {
			mFooterLoadingView.setPullLabel(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(String refreshingLabel, Mode mode) {
		super.setRefreshingLabel(refreshingLabel, mode);

		if (null != mHeaderLoadingView && mode.canPullDown()) {
			mHeaderLoadingView.setRefreshingLabel(refreshingLabel);
		}
		if (null != mFooterLoadingView && mode.canPullUp()) {
			mFooterLoadingView.setRefreshingLabel(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(String releaseLabel, Mode mode) {
		super.setReleaseLabel(releaseLabel, mode);

		if (null != mHeaderLoadingView && mode.canPullDown()) {
			mHeaderLoadingView.setReleaseLabel(releaseLabel);
		}
		if (null != mFooterLoadingView && mode.canPullUp()) {
			mFooterLoadingView.setReleaseLabel(releaseLabel);
		}
	}

	@Override
	protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
		InternalListView lv = new InternalListView(context, attrs);

		// One TypedArray styles both loading layouts, and it is recycled only after both are
		// built.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

		// Create Loading Views ready for use later
		FrameLayout frame = new FrameLayout(context);
		mHeaderLoadingView = new LoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, a);
		frame.addView(mHeaderLoadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mHeaderLoadingView.setVisibility(View.GONE);
		// The header is added as a non-selectable row. Setting the layout inside it to GONE
		// collapses the row, so it is invisible until a refresh needs it.
		lv.addHeaderView(frame, null, false);

		mLvFooterLoadingFrame = new FrameLayout(context);
		mFooterLoadingView = new LoadingLayout(context, Mode.PULL_UP_TO_REFRESH, a);
		mLvFooterLoadingFrame.addView(mFooterLoadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mFooterLoadingView.setVisibility(View.GONE);

		a.recycle();

		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected int getNumberInternalFooterViews() {
		// This is 1 once createRefreshableView has built the footer layout, matching the one
		// footer row that setAdapter adds to the list.
		return mFooterLoadingView != null ? 1 : 0;
	}

	@Override
	protected int getNumberInternalHeaderViews() {
		return mHeaderLoadingView != null ? 1 : 0;
	}

	@Override
	protected void resetHeader() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		// This is the same condition as in setRefreshingInternal, so a reset undoes only what that
		// method switched to the inner layouts.
		if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
			super.resetHeader();
			return;
		}

		int selection, scrollToY;
		boolean scroll;
		LoadingLayout originalHeaderLayout;
		LoadingLayout headerLayout;

		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			originalHeaderLayout = getFooterLayout();
			headerLayout = mFooterLoadingView;
			selection = mRefreshableView.getCount() - 1;
			scrollToY = getHeaderHeight();
			// The list is only jumped and scrolled when its last row is already visible, so a user
			// who scrolled away keeps their place.
			scroll = mRefreshableView.getLastVisiblePosition() == selection;
			break;
		case PULL_DOWN_TO_REFRESH:
		default:
			originalHeaderLayout = getHeaderLayout();
			headerLayout = mHeaderLoadingView;
			scrollToY = -getHeaderHeight();
			selection = 0;
			scroll = mRefreshableView.getFirstVisiblePosition() == 0;
			break;
		}

		finished: {
			// Show the current Layout
			originalHeaderLayout.setVisibility(View.VISIBLE);
			// The jump is also skipped while the state is 3.
			if (scroll && getState() != 3) {
				mRefreshableView.setSelection(selection);
				setHeaderScroll(scrollToY);
			}

			headerLayout.setVisibility(View.GONE);
			super.resetHeader();
		}

	}

	@Override
	public void setRefreshingInternal(boolean doScroll) {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
			super.setRefreshingInternal(doScroll);
			return;
		}

		// The base class is passed false so it does no scrolling of its own, and the scroll is
		// left to the steps below. For example, a scroll of -60 with a 60 px header gives
		// scrollToY 0 when pulling down, and -120 when pulling up.
		super.setRefreshingInternal(false);

		final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
		final int selection, scrollToY;

		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			originalLoadingLayout = getFooterLayout();
			listViewLoadingLayout = mFooterLoadingView;
			selection = mRefreshableView.getCount() - 1;
			scrollToY = getScrollY() - getHeaderHeight();
			break;
		case PULL_DOWN_TO_REFRESH:
		default:
			originalLoadingLayout = getHeaderLayout();
			listViewLoadingLayout = mHeaderLoadingView;
			scrollToY = getScrollY() + getHeaderHeight();
			selection = 0;
			break;
		}

		if (doScroll) {
			// We scroll slightly so that the ListView's header/footer is at the
			// same Y position as our normal header/footer
			setHeaderScroll(scrollToY);
		}

		// Hide our original Loading View
		originalLoadingLayout.setVisibility(View.INVISIBLE);

		// Show the ListView Loading View and set it to refresh
		listViewLoadingLayout.setVisibility(View.VISIBLE);
		// Only the inner layout is switched into its refreshing state here. The outer one is just
		// made invisible.
		listViewLoadingLayout.refreshing();

		if (doScroll) {
			// Make sure the ListView is scrolled to show the loading header
			mRefreshableView.setSelection(selection);
			// The inner row now carries the indicator, so the outer container eases back to rest.
			smoothScrollTo(0);
		}
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		private boolean mAddedLvFooter = false;

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			try {
				// An exception while drawing is printed and that draw pass is skipped, instead of
				// being thrown out of the view.
				super.dispatchDraw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void draw(Canvas canvas) {
			try {
				super.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// Add the Footer View at the last possible moment
			if (!mAddedLvFooter) {
				// The flag limits this to a single add, even when the adapter is replaced later.
				addFooterView(mLvFooterLoadingFrame, null, false);
				mAddedLvFooter = true;
			}
			
			super.setAdapter(adapter);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// This is routed through the outer setEmptyView, which places the view over the list.
			// That method then calls setEmptyViewInternal, because this class is an
			// EmptyViewMethodAccessor, and so it reaches ListView's own setEmptyView without
			// looping back here.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
