package com.gallavia.douyin.utils;

import android.view.View;

/** A click handled by the host before the view's own handling; true: handled, stop there. */
public interface ClickHandler {
    boolean onClick(View v, int viewId);
}
