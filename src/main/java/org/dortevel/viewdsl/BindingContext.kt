package org.dortevel.viewdsl

/**
 * What a data row's segment binds: the row count (size), the row position (pos) and the item.
 */
class BindingContext<T>(val size: Int, val pos: Int, data: Any?) {
    @Suppress("UNCHECKED_CAST")
    val data: T = data as T
}

/**
 * What a header or footer segment binds: its position and its data, which may be missing.
 */
class BindingContextDataNullable<T>(val pos: Int, data: Any?) {
    @Suppress("UNCHECKED_CAST")
    val data: T? = data as T?
}
