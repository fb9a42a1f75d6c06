package com.garretra.kshare.widget;

import android.view.View;

/**
 * Implemented by the lists inside the pull-to-refresh wrappers: setEmptyView goes to the wrapper,
 * which places the empty view and then hands it to the list through setEmptyViewInternal.
 */
public interface EmptyViewMethodAccessor {

	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
