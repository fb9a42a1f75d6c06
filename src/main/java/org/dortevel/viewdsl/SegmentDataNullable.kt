package org.dortevel.viewdsl

import android.view.View

open class SegmentDataNullable<T> : BaseSegment<T, BindingContextDataNullable<T>>() {
    internal var bindCtx: BindingContextDataNullable<T>? = null

    fun getData(block: BindingContextDataNullable<T>.() -> Unit) {
        bindCtx?.block()
    }

    /**
     * A non-null result is used for header and footer rows instead of inflating onCreateView.
     */
    open fun onCreateViewInstance(): View? = null
}
