/*
 * Binds one Comment to a row of the player's comment list: author name, avatar, level and identity
 * tags, icons, text, like count and state, a nested list of replies, the reply-count bar and any
 * attached media. onCreateView gives the row layout and onBind does all the work on each bind, so
 * containers are emptied before refilling and visibility is set in both branches of each choice.
 * User actions leave the row as CommentItemClick events on the default EventBus, or through
 * PlayerCommentUtil and GIfAndImageActivity calls. Replies go into rcv through a RecyclerViewAdpt
 * of CommentChildSegment items.
 */
package cn.gallavia.blackbeauty.player.comment.segments

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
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
import cn.symetix.gallavia.widget.IdentityView
import cn.symetix.gallavia.widget.PendantView

import com.garretra.kshare.GlideApp
import com.garretra.kshare.utils.UIUtil
import com.garretra.kshare.utils.ULog

import org.greenrobot.eventbus.EventBus
import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Config
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.TypeInfo
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

import kotlin.math.pow

@BindAuto
open class TopSegment : Segment<Comment>() {

    /**
     * View references that onBind null-checks before use, except tv_content, rl_res_container,
     * tv_upload_progress and iv_res_icon, which are force-unwrapped near the end and so must exist
     * in the layout.
     */
    var rl_res_container: View? = null
    var rl_inner_container: View? = null
    var iv_res_icon: ImageView? = null
    var iv_play_icon: ImageView? = null
    var iv_long_pic_tag: ImageView? = null
    var tv_upload_progress: TextView? = null
    var iv_head: ImageView? = null
    var tv_time: TextView? = null
    var tv_reply_count: TextView? = null
    var tv_name: TextView? = null
    var tv_content: TextView? = null
    var tv_like_count: TextView? = null
    var iv_like: ImageView? = null
    var rcv: RecyclerView? = null
    var ll_reply_count: View? = null
    var tv_reply: View? = null
    var pv: PendantView? = null
    var layout_like: View? = null

    var icons_ll: LinearLayout? = null
    var ll_tags1: LinearLayout? = null

    /**
     * Icon height and gap between icons, in pixels, worked out once per segment instance.
     */
    var dp15: Int = UIUtil.getInstance().dp2px(15f)
    var dp4: Int = UIUtil.getInstance().dp2px(4f)
    /**
     * Whole row view; it takes the row's click and long-click listeners, and its context is cast
     * to Activity when opening the image viewer.
     */
    @BindRoot
    var root: View? = null


    override fun onCreateView(): Int {
        return R.layout.layout_player_comment_item
    }

    override fun onBind(bindCtx: BindingContext<Comment>) {
        val data = bindCtx.data

        // A tap on the row asks to reply to this comment and a long press posts a longclick event.
        // Returning true consumes the long press, so no tap follows it.
        root?.apply {
            setOnLongClickListener {
                EventBus.getDefault().post(CommentItemClick.longclick(data))
                true
            }

            setOnClickListener {
                EventBus.getDefault().post(CommentItemClick.click(CommentItemClick.ClickOp.Reply, data))
            }
        }


        tv_name?.text = data?.user?.nickname
        iv_head?.let { header ->
            data?.user?.run {
                ULog.d("topSegment", " it:" + level)
                // Tags are built into ll_tags1 by TitleController, so old views are removed first
                // or a reused row would stack tags from earlier comments.
                ll_tags1?.let {
                    it.removeAllViews()
                }
                TitleController.getInstance("播放器评论", ll_tags1)
                        .level(this.level)
                        .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE,
                                data?.user?.toUser(), false)
                        .auth(data?.user?.icon)
                        .pendant(pv, data?.user?.extension?.convert())
            }
            GlideApp.with(header)
                    .load(data?.user?.face)
                    .error(R.drawable.default_ovaled)
                    .circleCrop()
                    .into(iv_head!!)

            // Tapping the avatar opens the author's zone, keyed by the comment's uid.
            header.setOnClickListener {
                PlayerCommentUtil.goZone(it.context, data.uid)
            }
        }
        // Each icon URL becomes a new ImageView of wrap-content width, dp15 height and dp4 left
        // margin, added in list order after the old icons are cleared.
        icons_ll?.let { ll ->
            ll.removeAllViews()
            data?.iconlist?.forEach {
                val iv = ImageView(ll.context)
                val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, dp15)
                layoutParams.leftMargin = dp4
                GlideApp.with(ll)
                        .load(it)
                        .into(iv)
                ll.addView(iv, layoutParams)
            }
        }
        tv_content?.let { view ->
            if (!TextUtils.equals(data?.rootuid, data?.touser?.uid)) {
                PlayerCommentUtil.showReplyContent(data.content, data?.touser?.nickname, data?.touser?.uid, tv_content, tv_content?.context?.getString(R.string.reply)
                        ?: "", Color.parseColor("#a8a8a8"))
            } else {
                view.text = data.content
            }
        }

        tv_like_count?.let {
            it.text = data?.let { PlayerCommentUtil.toLikeCountStr(it.like) }
        }

        tv_time?.let {
            it.text = data?.time
        }

        // Nested replies: the adapter is rebuilt on every bind, and its SegmentSets renders each
        // item with CommentChildSegment.
        rcv?.let { view ->
            view.adapter = RecyclerViewAdpt {
                SegmentSets(view.context).apply {
                    item { CommentChildSegment::class.java }
                    // list, header and footer data are kept in the view's tags
                    val param = view.getTag(2.0.pow(30.0).toInt())
                    val header = view.getTag(2.0.pow(30.0).toInt() + 1)
                    val footer = view.getTag(2.0.pow(30.0).toInt() + 2)
                    param?.let {
                        if (it is MutableList<*>) {
                            @Suppress("UNCHECKED_CAST")
                            this@apply.data = it as MutableList<Any>
                        }
                    }
                    header?.let {
                        if (it is MutableMap<*, *>) {
                            @Suppress("UNCHECKED_CAST")
                            dataHeader = it as MutableMap<Int, Any>
                        }
                    }
                    footer?.let {
                        if (it is MutableMap<*, *>) {
                            @Suppress("UNCHECKED_CAST")
                            dataFooter = it as MutableMap<Int, Any>
                        }
                    }

                    // Runs after layout, and only takes effect if the layout manager is then a
                    // GridLayoutManager.
                    view.post {
                        view.layoutManager?.let {
                            if (it is GridLayoutManager) {
                                it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                    override fun getSpanSize(pos: Int): Int {
                                        // Header and footer rows span the full width. Other rows
                                        // use spanBlock applied to the typeBlock result for the
                                        // item, with its position shifted down by the header
                                        // count, and fall back to 1 when either block is missing.
                                        return if (isHeader(pos) || isFooter(pos)) {
                                            it.spanCount
                                        } else {
                                            spanBlock?.let { span ->
                                                TypeInfo(pos - headerSize(), this@apply.data[pos - headerSize()]).let { typeinfo ->
                                                    typeBlock?.let {
                                                        span(it(typeinfo))
                                                    }
                                                }
                                            } ?: 1
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

            data?.comments?.let { comments ->
                val config = Config(false, false, -1, true)
                // A head insert forces appendPos to 0, and any appendPos of 0 or more switches on
                // append. When append stays off, the existing list is cleared before the comments
                // are added.
                if (config.appendToHead) {
                    config.appendPos = 0
                }
                if (config.appendPos >= 0) {
                    config.append = true
                }
                if (view.adapter == null) {
                    view.setTag(2.0.pow(30.0).toInt(), comments)
                } else {
                    val adpt = view.adapter as RecyclerViewAdpt<*>
                    if (!config.append) {
                        adpt.segmentSets.data.clear()
                    }
                    // A negative appendPos means the end of the list. For example, with 3 items
                    // already there, the comments are inserted at index 3.
                    val insertPos = if (config.appendPos < 0) adpt.segmentSets.data.size else config.appendPos
                    adpt.segmentSets.data.addAll(insertPos, comments)
                    if (config.notify) {
                        adpt.notifyDataSetChanged()
                    }
                }
            }


            // The reply list always ends with a vertical linear layout manager, set after the
            // adapter on each bind.
            view.layoutManager = LinearLayoutManager(view.context)
        }
        data?.let {
            iv_like?.let {
                // The like button state and click handling come from PlayerCommentUtil, which also
                // gets tv_like_count.
                PlayerCommentUtil.like(it, data, tv_like_count)
            }
        }
        //评论总数
        ll_reply_count?.let {
            val each = data?.comments
            // True when comments is null or empty: a null list gives `null != true`, which is
            // true.
            val eachEmpty: Boolean = each?.isNotEmpty() != true
            // With no replies the count bar is hidden and the plain reply button is shown. The
            // bar's click then sets ptid to tid and asks for a reply.
            if (eachEmpty) {
                it.visibility = View.GONE
                tv_reply ?. let {
                    it.visibility = View.VISIBLE
                }
                it.setOnClickListener {
                    data?.ptid = data?.tid
                    EventBus.getDefault().post(CommentItemClick.click(CommentItemClick.ClickOp.Reply, data))
                }
            } else {
                // With replies, the bar shows the reply total formatted into the localized count
                // string, and a tap opens the separate second-level page after setting ptid to
                // tid.
                it.visibility = View.VISIBLE
                tv_reply_count ?. let { countView ->
                    val format = it.context.getString(R.string.player_comment_count)
                    val str = String.format(format, data?.reply)
                    countView.text = str
                }
                it.setOnClickListener {
                    data?.ptid = data?.tid
                    //二级独立页面
                    EventBus.getDefault().post(CommentItemClick.click(CommentItemClick.ClickOp.SecondPage, data))
                }
            }
        }

        //正文为空则隐藏view
        if (tv_content!!.text.isEmpty()) tv_content?.visibility = View.GONE else tv_content?.visibility = View.VISIBLE

        //评论资源
        if (data!!.media_content != null && data.media_content?.size!! > 0) {
            rl_res_container!!.visibility = View.VISIBLE
            tv_upload_progress!!.visibility = View.GONE
            //设置图片
            DJUtils.bindCommentRes(data, iv_res_icon, iv_play_icon, iv_long_pic_tag)

            //评论资源点击后事件
            iv_res_icon!!.setOnClickListener {
                // Only the first media entry decides the action: "video" opens the second-level
                // page, and any other type opens the image viewer with request code 1002.
                if (data.media_content!![0].type.equals("video")) {
                    data.ptid = data.tid
                    EventBus.getDefault().post(CommentItemClick.click(CommentItemClick.ClickOp.SecondPage, data))
                }
                else {
                    GIfAndImageActivity.open(root?.context as Activity, data, 1002)
                }
            }

            //上传进度
            tv_upload_progress!!.visibility = View.GONE

        } else {
            rl_res_container!!.visibility = View.GONE
            tv_upload_progress!!.visibility = View.GONE
            tv_upload_progress!!.visibility = View.GONE
        }
    }

}
