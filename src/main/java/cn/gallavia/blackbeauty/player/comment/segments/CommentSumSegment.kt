/*
 * Binds the head row of the comment list from a SigNatureBean that may be null: author avatar,
 * pendant, name, rich post text, author badge, title tags, time with watch count and the total
 * comment count. When data is null, the values are passed through null-safe calls and the count
 * falls back to 0, which shows the no-comment hint. Most views are reached through ?.run and are
 * skipped when null, but tv_count is lateinit and is written directly.
 */
package cn.gallavia.blackbeauty.player.comment.segments

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.gallavia.blackbeauty.base.bean.SigNatureBean
import cn.gallavia.blackbeauty.player.comment.util.PlayerCommentUtil
import cn.symetix.gallavia.R
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity
import cn.symetix.gallavia.utils.SpanUtils
import cn.symetix.gallavia.utils.TitleController
import cn.symetix.gallavia.widget.IdentityView
import cn.symetix.gallavia.widget.PendantView
import cn.symetix.gallavia.widget.TextMovementMethod
import com.garretra.kshare.GlideApp
import org.dortevel.viewdsl.BindingContextDataNullable
import org.dortevel.viewdsl.SegmentDataNullable
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

/**
 * 评论列表head项
 */
@BindAuto
class CommentSumSegment : SegmentDataNullable<SigNatureBean>() {
    @BindRoot
    var rootView: View? = null
    /**
     * Unlike the other views, this one is non-null and unchecked, so it must be bound before
     * onBind runs or the write to it throws.
     */
    private lateinit var tv_count: TextView

    var iv_head: ImageView? = null
    var pv: PendantView? = null
    var tv_name: TextView? = null
    var tv_content: TextView? = null
    var tv_time: TextView? = null
    var ll_tags1: LinearLayout? = null
    var iv_label: ImageView? = null
    var no_comment_tv: TextView? = null
    override fun onCreateView(): Int {
        return R.layout.layout_player_comment_count
    }

    override fun onBind(bindCtx: BindingContextDataNullable<SigNatureBean>) {
        val data = bindCtx.data

        iv_head?.run {
            // Passes null as the tag container here; the tags in ll_tags1 are filled further down
            // through the "播放器作者" controller.
            TitleController.getInstance("播放器评论", null).pendant(pv, data?.extension)

            GlideApp.with(this).load(data?.face).error(R.drawable.default_ovaled).circleCrop().into(iv_head!!)
            setOnClickListener { PlayerCommentUtil.goZone(it.context, data?.uid) }
        }

        tv_name?.run {
            setText(data?.nickname)
        }

        tv_content?.run {
            val span = SpanUtils.makeContentSpanForPlayer(
                    ctx, data?.content, data?.atUsers, data?.tags, data?.tid,
                    context is PlayerListFragmentActivity)
            setText(span)
            movementMethod = TextMovementMethod(true)
        }

        iv_label?.run {
            GlideApp.with(this).load("http://static.example/starface/yy/topic/author.png").into(this)
        }

        if (data != null) {
            // The tag chain runs only when both data and its extension are present; otherwise
            // ll_tags1 keeps whatever it held before.
            data.extension?.let { extension ->
                TitleController.getInstance("播放器作者", ll_tags1)
                        .lowKey(extension.lowkey, extension.peerage_lowkey)
                        .level(data.level)
                        .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, data.user, false)
                        .auth(data.authIcon)
            }
        }

        tv_time?.run {
            // Joins the time and the watch count with four spaces; for example, a time of "3天前"
            // and a count of 12 give "3天前    12次观看".
            setText("${data?.time}    ${data?.listend_count}次观看")
        }

        // A null bean and a count of zero both yield 0, so either case shows "0条评论" and makes
        // no_comment_tv visible.
        val allCount = data?.allCount ?: 0
        tv_count.text = "${allCount}条评论"

        no_comment_tv?.run {
            if (allCount == 0) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

    }
}
