/*
 * Installs an ItemViewAdapter on any AdapterView, with its segment set built by the caller's
 * block, and feeds it row data. Rows given before an adapter exists are parked in a view tag and
 * read back when the adapter's block builds its set, so calling data before template keeps those
 * rows.
 */
package org.dortevel.viewdsl

import android.widget.Adapter
import android.widget.AdapterView

fun AdapterView<*>.template(init: LvSegmentSets.() -> Unit) {
    @Suppress("UNCHECKED_CAST")
    (this as AdapterView<Adapter>).adapter = ItemViewAdapter<Any> {
        LvSegmentSets(this.context).apply(init).apply {
            // data set before the adapter existed is kept in the view's tag
            @Suppress("UNCHECKED_CAST")
            (getTag(Math.pow(2.0, 30.0).toInt()) as? MutableList<Any>)?.let { setData(it) }
        }
    }
}

fun AdapterView<*>.data(append: Boolean, init: () -> List<Any>) {
    if (this.adapter == null) {
        // Without an adapter the tag is overwritten, so append has no effect yet.
        this.setTag(Math.pow(2.0, 30.0).toInt(), init())
    } else {
        // Throws ClassCastException if another adapter type is set.
        val adapter = this.adapter as ItemViewAdapter<*>
        if (!append) {
            adapter.set.data.clear()
        }
        adapter.set.data.addAll(init())
        adapter.notifyDataSetChanged()
    }
}

/**
 * Behaves like data(false, init): rows are always replaced.
 */
fun AdapterView<*>.data(init: () -> List<Any>) {
    if (this.adapter == null) {
        this.setTag(Math.pow(2.0, 30.0).toInt(), init())
    } else {
        val adapter = this.adapter as ItemViewAdapter<*>
        adapter.set.data.clear()
        adapter.set.data.addAll(init())
        adapter.notifyDataSetChanged()
    }
}
