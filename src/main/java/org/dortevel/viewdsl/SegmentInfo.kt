package org.dortevel.viewdsl

import android.view.View

/**
 * A registered segment class with its name, the arguments injected into its @Argument fields, and the
 * view it created last.
 */
open class SegmentInfo<T>(val clazz: Class<T>) {
    var name: String? = null
    var args: Array<out Any?>? = null
    var view: View? = null

    fun argInject(segment: BaseSegment<*, *>) {
        argInject(this, segment)
    }
}
