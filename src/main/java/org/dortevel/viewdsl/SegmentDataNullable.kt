package org.dortevel.viewdsl

import android.view.View

open class SegmentDataNullable<T> : BaseSegment<T, BindingContextDataNullable<T>>() {
    internal var bindCtx: BindingContextDataNullable<T>? = null

    /** As Segment.getData: the context is the block's receiver and its parameter. */
    fun getData(block: BindingContextDataNullable<T>.(BindingContextDataNullable<T>) -> Unit) {
        bindCtx?.let { it.block(it) }
    }

    /**
     * A non-null result is used for header and footer rows instead of inflating onCreateView.
     */
    open fun onCreateViewInstance(): View? = null
}
