/*
 * Wraps a View that is already built as a segment, returning the rootView argument instead of
 * inflating a layout.
 */
package cn.gallavia.blackbeauty.player.comment.segments

import android.view.View

import org.dortevel.viewdsl.SegmentDataNullable
import org.dortevel.viewdsl.anno.Argument

class ViewSegment : SegmentDataNullable<Any>() {

    @Argument
    lateinit var rootView: View

    override fun onCreateViewInstance(): View? = rootView

}
