// Stand-in for XRefreshView 3.6 (com.andview, not served on Maven Central): only what the app calls.
package com.andview.refreshview.callback;

import com.andview.refreshview.XRefreshView;

/** A load-more footer view, told of each state of loading. */
public interface IFooterCallBack {
    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    void onStateReady();

    void onStateRefreshing();

    void onReleaseToLoadMore();

    void onStateFinish(boolean hideFooter);

    void onStateComplete();

    void show(boolean show);

    boolean isShowing();

    int getFooterHeight();
}
