package org.dortevel.viewdsl

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Row holder of the segment adapters: the row's view finder and the segment that binds it.
 */
class VH<T>(view: View) : RecyclerView.ViewHolder(view) {
    val mFinder: Finder = Finder(view)
    var itemBaseSegment: BaseSegment<T, *>? = null
}
