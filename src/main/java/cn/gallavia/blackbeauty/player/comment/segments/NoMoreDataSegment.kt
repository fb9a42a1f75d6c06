/*
 * Draws the end-of-list row of the comment list, taking its background and tip text colors from a
 * NoMoreItemData argument.
 */
package cn.gallavia.blackbeauty.player.comment.segments

import android.widget.LinearLayout
import android.widget.TextView

import org.dortevel.viewdsl.BindingContextDataNullable
import org.dortevel.viewdsl.SegmentDataNullable
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.BindAuto

import cn.symetix.gallavia.R

@BindAuto
class NoMoreDataSegment : SegmentDataNullable<NoMoreItemData>() {

    lateinit var item_pinglun_parent: LinearLayout
    lateinit var tip_tv:TextView

    @Argument
    var argsData: NoMoreItemData = NoMoreItemData()

    override fun onCreateView(): Int = R.layout.layout_comment_no_more_data

    override fun onBind(bindCtx: BindingContextDataNullable<NoMoreItemData>) {
        super.onBind(bindCtx)
        // Both values are color resource ids: bgColor goes to setBackgroundResource as is, while
        // textColor is first resolved through resources into a color value.
        val bgColor = argsData.bgColor
        item_pinglun_parent.setBackgroundResource(bgColor)
        tip_tv.setTextColor(ctx.resources.getColor(argsData.textColor))

    }
}
