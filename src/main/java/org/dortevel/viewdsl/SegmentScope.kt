/*
 * Adds a repeatable flag, set through Class.repeatable(...), which returns the class for chaining.
 */
package org.dortevel.viewdsl

class SegmentScope : SegmentSets.SegmentScope() {
    var repeatable: Boolean = false

    fun <T> Class<T>.repeatable(repeatable: Boolean): Class<T> {
        this@SegmentScope.repeatable = repeatable
        return this
    }
}
