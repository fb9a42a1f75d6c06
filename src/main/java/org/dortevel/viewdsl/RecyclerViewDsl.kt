package org.dortevel.viewdsl

import android.support.v7.widget.RecyclerView
import android.view.View

/*
 * Data handed to a RecyclerView before its RecyclerViewAdpt exists is kept in the view's tags: the data
 * list under 2^30, header data under 2^30 + 1 and footer data under 2^30 + 2 (maps by view type; the
 * header at position i has type -(i + 1)). template() hands them to the new SegmentSets.
 */
private val TAG_DATA = Math.pow(2.0, 30.0).toInt()
private val TAG_HEADER = TAG_DATA + 1
private val TAG_FOOTER = TAG_DATA + 2

private val RecyclerView.sets: SegmentSets?
    get() = (adapter as? RecyclerViewAdpt<*>)?.segmentSets

@Suppress("UNCHECKED_CAST")
private fun View.tagMap(key: Int): MutableMap<Int, Any?> =
        (getTag(key) as? MutableMap<Int, Any?>) ?: HashMap<Int, Any?>().also { setTag(key, it) }

/** Sets a RecyclerViewAdpt built from the block, with the data given before. */
fun RecyclerView.template(init: SegmentSets.() -> Unit) {
    val view = this
    adapter = RecyclerViewAdpt<Any> {
        SegmentSets(view.context).apply(init).apply {
            (view.getTag(TAG_DATA) as? MutableList<*>)?.let { setData(it) }
            (view.getTag(TAG_HEADER) as? MutableMap<*, *>)?.let {
                @Suppress("UNCHECKED_CAST")
                setDataHeader(it as MutableMap<Int, Any?>)
            }
            (view.getTag(TAG_FOOTER) as? MutableMap<*, *>)?.let {
                @Suppress("UNCHECKED_CAST")
                setDataFooter(it as MutableMap<Int, Any?>)
            }
        }
    }
}

/** Replaces the data rows. */
fun RecyclerView.setData(list: List<Any?>) {
    append(list, append = false)
}

/** Adds rows after the existing ones (append = false replaces them). */
fun RecyclerView.append(list: List<Any?>, append: Boolean = true) {
    bindSets(list, Config(append, false, -1, true))
}

/**
 * Puts rows in by the config: replaced unless append, at appendPos (0 with appendToHead, the end when
 * negative), notifying the adapter when notify.
 */
fun <T> View.bindSets(list: List<T>, config: Config) {
    if (config.appendToHead) {
        config.appendPos = 0
    }
    if (config.appendPos >= 0) {
        config.append = true
    }
    val sets = ((this as? RecyclerView)?.adapter as? RecyclerViewAdpt<*>)?.segmentSets
    if (sets == null) {
        @Suppress("UNCHECKED_CAST")
        val old = getTag(TAG_DATA) as? MutableList<Any?>
        if (config.append && !config.clearList && old != null) {
            old.addAll(if (config.appendPos < 0 || config.appendPos > old.size) old.size else config.appendPos, list)
        } else {
            setTag(TAG_DATA, list.toMutableList<Any?>())
        }
        return
    }
    if (!config.append || config.clearList) {
        sets.data.clear()
    }
    val pos = if (config.appendPos < 0 || config.appendPos > sets.data.size) sets.data.size else config.appendPos
    sets.data.addAll(pos, list)
    if (config.notify) {
        (this as RecyclerView).adapter?.notifyDataSetChanged()
    }
}

/** Runs the block on the data rows (the list itself, so changes stay); rows are of any type. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.getData(block: MutableList<Any>.() -> Unit) {
    val sets = sets
    if (sets != null) {
        (sets.data as MutableList<Any>).block()
    } else {
        val list = (getTag(TAG_DATA) as? MutableList<Any>) ?: mutableListOf<Any>().also { setTag(TAG_DATA, it) }
        list.block()
    }
}

/** The same, with the rows typed as the caller names them (getData<Any> { ... }). */
@Suppress("UNCHECKED_CAST")
@JvmName("getDataOf")
fun <T> RecyclerView.getData(block: MutableList<T>.() -> Unit) = getData { (this as MutableList<T>).block() }

/** Sets the data of the header at the position, and redraws it. */
fun RecyclerView.dataHeader(position: Int, data: Any?) {
    val sets = sets
    if (sets == null) {
        tagMap(TAG_HEADER)[-(position + 1)] = data
        return
    }
    if (position < 0 || position >= sets.headerSize()) {
        return
    }
    @Suppress("UNCHECKED_CAST")
    (sets.dataHeader as MutableMap<Int, Any?>)[sets.headerPos2Type(position)] = data
    adapter?.notifyItemChanged(position)
}

/** Number of header rows. */
fun RecyclerView.headerSize(): Int = sets?.headerSize() ?: 0

/** Position of the named header (its adapter position), -1 if none. */
fun RecyclerView.index(name: String): Int = sets?.headerIndex(name) ?: -1

/** The view of the header at the position, null if none. */
fun RecyclerView.header(position: Int): View? {
    val sets = sets ?: return null
    if (position < 0 || position >= sets.headerSize()) return null
    return sets.mSegmentsHeader[sets.headerPos2Type(position)]?.view
}

/** The view of the named header, null if none. */
fun RecyclerView.header(name: String): View? = sets?.mSegmentsHeader?.values?.firstOrNull { it.name == name }?.view

/** The view of the named footer, null if there is no such footer. */
fun RecyclerView.footer(name: String): View? {
    val sets = sets ?: return null
    val info = sets.mSegmentsFooter.values.firstOrNull { it.name == name } ?: return null
    return info.view ?: View(context)
}

/** Removes the named header row (and its data). */
fun RecyclerView.headerRemove(name: String) {
    val sets = sets ?: return
    val key = sets.mSegmentsHeader.entries.firstOrNull { it.value.name == name }?.key ?: return
    sets.mSegmentsHeader.remove(key)
    sets.dataHeader.remove(key)
    adapter?.notifyDataSetChanged()
}

/** Removes the named footer row (and its data). */
fun RecyclerView.footerRemove(name: String) {
    val sets = sets ?: return
    val key = sets.mSegmentsFooter.entries.firstOrNull { it.value.name == name }?.key ?: return
    sets.mSegmentsFooter.remove(key)
    sets.dataFooter.remove(key)
    adapter?.notifyDataSetChanged()
}
