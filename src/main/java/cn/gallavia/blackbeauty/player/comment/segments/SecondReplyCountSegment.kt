/*
 * Shows the reply count header above the second-level replies. It binds a nullable Int: null hides
 * the row but keeps its space and counts as 0, and any value above 999 is shown as "999+". When
 * faceDark is set, the count text and both side lines switch to darker theme colors.
 */
package cn.gallavia.blackbeauty.player.comment.segments

import android.view.View
import android.widget.TextView

import cn.symetix.gallavia.R

import com.garretra.kshare.KShareApplication

import org.dortevel.viewdsl.BindingContextDataNullable
import org.dortevel.viewdsl.SegmentDataNullable
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

@BindAuto
class SecondReplyCountSegment : SegmentDataNullable<Int>() {
    var tv_count: TextView? = null
    var left_line_tv:TextView? = null
    var right_line_tv:TextView? = null
    @BindRoot
    var root: View? = null
    @Argument
    var faceDark=false

    override fun onCreateView(): Int = R.layout.layout_player_comment_second_reply_count

    override fun onBind(bindCtx: BindingContextDataNullable<Int>) {
        if(faceDark){
            tv_count?.let { it.setTextColor(it.getResources().getColor(R.color.bb_text_normal)) }
            left_line_tv?.let { it.setTextColor(it.getResources().getColor(R.color.bb_btn_background)) }
            right_line_tv?.let { it.setTextColor(it.getResources().getColor(R.color.bb_btn_background)) }
        }


        root?.visibility = if (bindCtx.data != null) View.VISIBLE else View.INVISIBLE

        var count = bindCtx.data ?: 0
        var countStr = "$count"
        // Example: 1200 shows as "999+", 42 as "42", and null as "0".
        if (count > 999) countStr = "999+"

        tv_count?.run {
            // The string resource is a format pattern that receives countStr as its only argument.
            var str = KShareApplication.getInstance().getString(R.string.comment_reply_count)
            setText(String.format(str, countStr))
        }
    }

}
