package org.dortevel.viewdsl

open class Segment<T> : BaseSegment<T, BindingContext<T>>() {
    internal var bindCtx: BindingContext<T>? = null

    /**
     * Before the first bind, bindCtx is null and the block does not run.
     */
    fun getData(block: BindingContext<T>.() -> Unit) {
        bindCtx?.block()
    }
}
