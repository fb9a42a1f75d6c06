// Stand-in for SmartRefreshLayout 1.1 (not served on Maven Central): only what the app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** Decides whether a pull on the content may start a refresh or a load-more. */
public interface ScrollBoundaryDecider {
    boolean canRefresh(View content);

    boolean canLoadMore(View content);
}
