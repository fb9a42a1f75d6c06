package org.dortevel.viewdsl

import android.content.Context

/**
 * The rows of an ItemViewAdapter (AdapterView lists): one segment class for all rows.
 */
class LvSegmentSets(val ctx: Context) : SegmentData() {

    var mSegmentInfo: SegmentInfoForAdapterView? = null

    /** The row segment; repeatable(...) in the block makes the list endless. */
    fun item(block: SegmentScope.() -> Class<out Segment<*>>) {
        val scope = SegmentScope()
        val clazz = scope.block()
        mSegmentInfo = SegmentInfoForAdapterView(clazz).apply {
            name = scope.name
            args = scope.args
            repeatable = scope.repeatable
        }
    }

    fun setData(list: MutableList<*>) {
        @Suppress("UNCHECKED_CAST")
        data = list as MutableList<Any?>
    }

    /** Sets whether the rows repeat endlessly, and returns the class. */
    fun <T> SegmentScope.repeatable(clazz: Class<T>, repeatable: Boolean): Class<T> {
        this.repeatable = repeatable
        return clazz
    }
}
