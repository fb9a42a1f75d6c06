/*
 * Segment info for Segment classes, with a repeatable flag defaulting to false.
 */
package org.dortevel.viewdsl

class SegmentInfoForAdapterView(clazz: Class<out Segment<*>>) : SegmentInfo<Segment<*>>(clazz as Class<Segment<*>>) {
    var repeatable: Boolean = false
}
