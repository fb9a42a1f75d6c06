/*
 * Segments share a base class holding a context, an optional name, an event callback and lifecycle
 * hooks: a layout id from onCreateView, then the created view, then onBind with a value of type B.
 * argInject fills a segment's fields marked with Argument from SegmentInfo.args by the
 * annotation's index.
 */
package org.dortevel.viewdsl

import android.content.Context
import android.view.View
import org.dortevel.viewdsl.anno.Argument

abstract class BaseSegment<T, B> {
    var callBack: ((SegmentEvent) -> Unit)? = null
    lateinit var ctx: Context
    var name: String? = null

    open fun onCreateView(): Int {
        return 0
    }

    open fun onViewCreated(view: View) {}

    open fun onBind(bindCtx: B) {
    }

}

fun argInject(segmentInfo: SegmentInfo<*>, segment: BaseSegment<*, *>) {
    val args = segmentInfo.args
    // With null args nothing is injected and the fields keep their defaults.
    if (args != null) {
        // declaredFields lists only this class's own fields, not inherited ones.
        val fields = segment.javaClass.declaredFields
        for (field in fields) {
            field.isAccessible = true
            val argIndex = field.getAnnotation(Argument::class.java)
            if (argIndex != null) {
                // With two args, index 2 throws here instead of reading past the end.
                if (argIndex.value < args.size) {
                    val argument = args[argIndex.value]
                    try {
                        field.set(segment, argument)
                    } catch (e: Exception) {
                        throw RuntimeException("Argument type different,need ${field.type},but find ${argument!!.javaClass.name},class[${segment.javaClass}] field[${field.name}]")
                    }

                } else {
                    throw RuntimeException("ArgIndex value must small than ${args.size},class[${segment.javaClass}] field[${field.name}]")
                }
            }
        }
    }
}
