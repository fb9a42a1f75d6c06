/*
 * Builds a footer row in code as a bare TextView rather than from a layout, showing the default
 * footer text. A tap, routed by @OnClick to itemClick, switches the label to a loading message and
 * then runs the onClick callback passed in as an argument.
 */
package cn.gallavia.blackbeauty.player.comment.segments

import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import cn.gallavia.blackbeauty.base.util.dp2px
import cn.symetix.gallavia.R
import org.dortevel.viewdsl.BindingContextDataNullable
import org.dortevel.viewdsl.SegmentDataNullable
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot
import org.dortevel.viewdsl.anno.OnClick

@BindAuto
class LoadAllSegment : SegmentDataNullable<Any>() {
    @Argument
    lateinit var onClick: () -> Unit

    @BindRoot @OnClick("itemClick")
    private lateinit var root: TextView

    override fun onCreateViewInstance(): TextView {
        return TextView(ctx)
    }

    override fun onBind(bindCtx: BindingContextDataNullable<Any>) {
        // Every bind resets the text to the default, so a row left showing the loading label
        // returns to the default text when it is bound again.
        root.apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50.dp2px())
            text = ctx.getString(R.string.listview_footer_default)
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(ctx, R.color.color_9b9b9b))
        }
    }

    fun itemClick() {
        // The label changes before the callback runs, so it reads as loading even if onClick
        // throws or finishes at once.
        root.text = "正在加载..."
        onClick()
    }
}
