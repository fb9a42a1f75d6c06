/*
 * Wraps a root view, given directly or inflated without a parent, and finds its children by id.
 * Each found view is cached in a SparseArray, so repeat lookups skip findViewById.
 */
package org.dortevel.viewdsl

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View

open class Finder(var mView: View) {
    constructor(ctx: Context, res: Int) : this(LayoutInflater.from(ctx).inflate(res, null, false))

    private val history = SparseArray<View>()

    fun <T : View> find(id: Int): T =
            if (history[id] != null) {
                @Suppress("UNCHECKED_CAST")
                history[id] as T
            } else {
                (mView.findViewById<View>(id) ?: throw RuntimeException("finder not find any view by id[${mView.context.resources.getResourceName(id)}]"))
                        .apply { history.put(id, this) }.let { @Suppress("UNCHECKED_CAST") (it as T) }
            }

    /**
     * Runs the block with the found view as its receiver.
     */
    fun <T : View> find(id: Int, function: T.() -> Unit) = find<T>(id).function()
}
