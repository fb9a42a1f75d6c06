/*
 * A WebView that lays a full-size LoadingView over the page while it loads and can lock scrolling
 * to one axis. Callers pass load progress to onProgressChanged, which shows or hides the overlay,
 * and choose a ScrollType. Each scroll change is then held to that axis and reported to an
 * optional callback.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.symetix.gallavia.widget.LoadingView;

public class ProgressWebView extends WebView {

    private final static String TAG = "ProgressWebView";

    public interface OnScrollChangedCallback {
        public void onScroll(int l, int t, int oldl, int oldt);
    };

    /**
     * Added in the constructor as a child that fills the view, and hidden until progress below 100
     * arrives.
     */
    private LoadingView progressbar;

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public enum ScrollType {
        ALL, V, H
    }

    /**
     * Defaults to ALL, which leaves both axes free.
     */
    private ScrollType scrollType = ScrollType.ALL;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new LoadingView(context);
        progressbar.setVisibility(GONE);

        addView(progressbar, new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * This does not override anything, so a caller must pass progress values here. Exactly 100
     * hides the overlay and any other value shows it: 40 makes it visible, and a later 100 hides
     * it.
     */
    public void onProgressChanged(int newProgress) {
        if (newProgress == 100) {
            progressbar.setVisibility(GONE);
        } else {
            if (progressbar.getVisibility() == GONE) {
                progressbar.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // H sets the vertical offset back to 0 and V sets the horizontal one back to 0. The
        // callback gets the clamped new position but the unclamped old one.
        switch (scrollType) {
        case ALL:
            scrollTo(l, t);
            if (mOnScrollChangedCallback != null) {
                mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
            }
            break;
        case H:
            scrollTo(l, 0);
            if (mOnScrollChangedCallback != null) {
                mOnScrollChangedCallback.onScroll(l, 0, oldl, oldt);
            }
            break;
        case V:
            scrollTo(0, t);
            if (mOnScrollChangedCallback != null) {
                mOnScrollChangedCallback.onScroll(0, t, oldl, oldt);
            }
            break;
        default:
            break;
        }
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public void setScrollType(ScrollType type) {
        this.scrollType = type;
    }

}
