/*
 * Binds one Comment to a reply row inflated from layout_player_comment_item_inner, filling avatar,
 * pendant, name, badge icons, like count, time, text and any media preview, and wiring the click
 * handlers. Each view is reached through ?.run, so a null view field skips its block rather than
 * failing, except the media views, which are dereferenced with !!. Taps on the row or on its text
 * post the same SecondPage CommentItemClick on the default EventBus, and a tap on the avatar goes
 * to PlayerCommentUtil.goZone. The content text is set twice, and its visibility is decided only
 * after the second write.
 */
package cn.gallavia.blackbeauty.player.comment.segments

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.gallavia.blackbeauty.base.bean.Comment
import cn.gallavia.blackbeauty.player.comment.event.CommentItemClick
import cn.gallavia.blackbeauty.player.comment.util.PlayerCommentUtil
import cn.gallavia.djshow.DJUtils
import cn.gallavia.djshow.GIfAndImageActivity
import cn.symetix.gallavia.R
import cn.symetix.gallavia.utils.TitleController
import cn.symetix.gallavia.widget.PendantView
import com.garretra.kshare.GlideApp
import com.garretra.kshare.utils.UIUtil
import org.greenrobot.eventbus.EventBus
import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

/**
 * 评论列表子item
 * */
@BindAuto
open class CommentChildSegment : Segment<Comment>() {
    @BindRoot
    var root: View? = null

    /**
     * Pixel sizes are computed once per instance in init and reused for each badge icon: 15dp is
     * the icon height and 4dp is the left gap.
     */
    var dp15: Int = 0
    var dp4: Int = 0

    init {
        dp15 = UIUtil.getInstance().dp2px(15f)
        dp4 = UIUtil.getInstance().dp2px(4f)
    }


    var iv_head: ImageView? = null
    var pv: PendantView? = null
    var tv_name: TextView? = null
    var tv_content: TextView? = null
    var tv_time: TextView? = null
    var ll_tags1: LinearLayout? = null
    var icons_ll: LinearLayout? = null
    var tv_like_count: TextView? = null
    var iv_like: ImageView? = null

    var rl_res_container: View? = null
    var iv_res_icon: ImageView? = null
    var iv_play_icon: ImageView? = null
    var iv_long_pic_tag: ImageView? = null
    var tv_upload_progress: TextView? = null

    var rl_inner_container: View? = null

    override fun onCreateView(): Int {
        return R.layout.layout_player_comment_item_inner
    }

    override fun onBind(bindCtx: BindingContext<Comment>) {
        // With no Comment in the context, the method returns before touching any view, so the
        // views keep whatever an earlier bind left in them.
        val data = bindCtx.data ?: return

        root?.run {
            // Returning true marks the long press as consumed, so letting go after a long press
            // does not also fire the click listener below.
            setOnLongClickListener {
                true
            }

            setOnClickListener {
                EventBus.getDefault().post(CommentItemClick.click(CommentItemClick.ClickOp.SecondPage, data, false))
            }
        }

        //文本点击
        tv_content?.run {
            setOnClickListener {
                // Forwards a tap on the text to the row, so both post the same event instead of
                // the TextView swallowing the tap.
                root?.performClick()
            }
        }

        iv_head?.run {
            // The pendant is set inside the avatar block, so it is skipped whenever iv_head is
            // null.
            TitleController.getInstance("播放器评论", ll_tags1).pendant(pv, data.user?.extension?.convert())

            GlideApp.with(this).load(data.user?.face).error(R.drawable.default_ovaled).circleCrop().into(iv_head!!)
            setOnClickListener {
                PlayerCommentUtil.goZone(it.context, data.uid)
            }
        }

        icons_ll?.run {
            // Clears the icons from any earlier bind first; without this, rebinding the same view
            // would append a second set of icons.
            removeAllViews()
            data.iconlist?.forEach { icon ->
                // 图标显示
                val imageView = ImageView(context)
                // The width follows the loaded image, while the height is fixed at dp15; for
                // example, three icons give three 15dp-high views, each with a 4dp left margin.
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp15)
                params.leftMargin = dp4
                GlideApp.with(this).load(icon).into(imageView)
                addView(imageView, params)
            }

        }


        tv_name?.run {
            setText(data.user?.nickname)
        }

        tv_content?.run {
            setText(data.content)
        }

        tv_like_count?.run {
            setText(PlayerCommentUtil.toLikeCountStr(data.like))
        }

        tv_time?.run {
            setText(data.time)
        }

        iv_like?.run {
            PlayerCommentUtil.like(this, data, tv_like_count)
        }

        val replyStr = data.content
        var pre = tv_content?.context?.getString(R.string.reply)
        // pre is null only when tv_content or its context is missing, and it then falls back to an
        // empty prefix.
        if (pre == null) {
            pre = ""
        }
        // Rewrites the text that was set above, passing the reply target's nickname and uid, the
        // reply prefix and a grey colour to PlayerCommentUtil.
        PlayerCommentUtil.showReplyContent(
                replyStr, data.touser?.nickname,
                data.touser?.uid, tv_content, pre, Color.parseColor("#a8a8a8"))

        // Checked after showReplyContent so the decision uses the final text; an empty result
        // hides the view and anything else shows it.
        if ((tv_content?.text!!.length) == 0) {
            tv_content?.visibility = View.GONE
        } else {
            tv_content?.visibility = View.VISIBLE
        }


        // 加载评论附带的媒体资源
        if (data.media_content != null && data.media_content!!.size > 0) {
            // The media branch runs only for a non-empty media_content list; an empty list or null
            // goes to the else branch, which hides the container.
            rl_res_container!!.setVisibility(View.VISIBLE)
            tv_upload_progress!!.setVisibility(View.GONE)
            DJUtils.bindCommentRes(data, iv_res_icon, iv_play_icon, iv_long_pic_tag)
            iv_res_icon!!.setOnClickListener {
                // Only the first media item's type is checked. A "video" tap does nothing here,
                // and any other type opens GIfAndImageActivity with request code 1002, which
                // requires root's context to be an Activity.
                if (!data.media_content!![0].type.equals("video")) {
                    GIfAndImageActivity.open(root?.context as Activity, data, 1002)
                }
            }
            tv_upload_progress!!.setVisibility(View.GONE)
        } else {
            rl_res_container!!.setVisibility(View.GONE)
            tv_upload_progress!!.setVisibility(View.GONE)
            tv_upload_progress!!.setVisibility(View.GONE)
        }


    }
}
