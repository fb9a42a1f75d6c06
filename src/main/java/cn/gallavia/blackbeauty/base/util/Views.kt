package cn.gallavia.blackbeauty.base.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View

private fun activityOf(context: Context?): Activity? {
    var cxt = context
    while (cxt is ContextWrapper) {
        if (cxt is Activity) {
            return cxt
        }
        cxt = cxt.baseContext
    }
    return null
}

/**
 * The Activity a view belongs to, null when its context is not an Activity's.
 */
val View.activity: Activity?
    @JvmName("activityOfView") get() = activityOf(context)

/**
 * The Activity a view belongs to, null when its context is not an Activity's.
 */
fun getActivity(view: View?): Activity? = activityOf(view?.context)
