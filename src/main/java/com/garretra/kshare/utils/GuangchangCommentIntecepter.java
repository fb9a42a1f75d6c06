package com.garretra.kshare.utils;

import android.support.v4.app.FragmentActivity;

import com.garretra.kshare.requestobjs.GuangChang;

/**
 * First look at an in-app link item before the general item handling (UIUtils.GuangChangItemEntry):
 * claims the items that only close the current page.
 */
public class GuangchangCommentIntecepter {

    /** True if the item was handled here: a close item finishes the activity. */
    public static boolean process(FragmentActivity activity, GuangChang.Item item) {
        if (activity == null || item == null) return false;
        if (item.isClose) {
            if (!activity.isFinishing()) activity.finish();
            return true;
        }
        return false;
    }
}
