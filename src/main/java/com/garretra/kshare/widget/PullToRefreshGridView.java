/*
 * Supplies a GridView subclass as the refreshable view, given the standard list id. The inner grid
 * sends setEmptyView to the wrapper, which places the view in its holder and then calls
 * setEmptyViewInternal to reach GridView's own method.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.GridView;

/** Pull-to-refresh wrapper around a GridView. */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshGridView(Context context, Mode mode) {
		super(context, mode);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// The cast holds because the final createRefreshableView always returns an
		// InternalGridView.
		return ((InternalGridView) getRefreshableView()).getContextMenuInfo();
	}

	@Override
	protected final GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new InternalGridView(context, attrs);
		// So that code looking up the grid by its id finds it, as the ListView wrapper does.
		gv.setId(android.R.id.list);
		return gv;
	}

	/**
	 * An inner class, not static, so it can call the wrapper's setEmptyView.
	 */
	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Any empty view set on the grid directly still ends up in the wrapper's holder frame.
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
