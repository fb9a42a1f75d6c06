package org.dortevel.viewdsl

open class Segment<T> : BaseSegment<T, BindingContext<T>>() {
    internal var bindCtx: BindingContext<T>? = null

    /**
     * Before the first bind, bindCtx is null and the block does not run. The block gets the context
     * both as receiver and as its parameter (`getData { data }` or `getData { bindCtx -> bindCtx.data }`).
     */
    fun getData(block: BindingContext<T>.(BindingContext<T>) -> Unit) {
        bindCtx?.let { it.block(it) }
    }
}
