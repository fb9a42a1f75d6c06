/*
 * Binds one reply Comment into a list row and turns taps into EventBus events. Annotations route
 * clicks and long clicks on root to onItemClick and onItemLongClick, and those on tv_reference to
 * onRefClick and onRefLongClick. Each handler posts a SecondCommentItemClick carrying either the
 * comment or its to_topic, plus the row position, and leaves the action to the receivers. onBind
 * fills the header, the icon strip, the text and the like state. It then shows a quoted block when
 * the reply targets another comment, and finally the comment's own media thumbnail. The faceDark
 * argument is the only setting that changes how the row is drawn.
 */
package cn.gallavia.blackbeauty.player.comment.segments

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.gallavia.blackbeauty.base.bean.Comment
import cn.gallavia.blackbeauty.player.comment.event.SecondCommentItemClick
import cn.gallavia.blackbeauty.player.comment.util.PlayerCommentUtil
import cn.gallavia.djshow.DJUtils
import cn.gallavia.djshow.GIfAndImageActivity
import cn.symetix.gallavia.R
import cn.symetix.gallavia.utils.TitleController
import cn.symetix.gallavia.widget.IdentityView
import cn.symetix.gallavia.widget.PendantView

import com.garretra.kshare.GlideApp
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.utils.UIUtil

import org.greenrobot.eventbus.EventBus
import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot
import org.dortevel.viewdsl.anno.OnClick
import org.dortevel.viewdsl.anno.OnLongClick

@BindAuto()
class SecondCommentSegment: Segment<Comment>() {
    override fun onCreateView(): Int {
        return R.layout.layout_player_comment_second_item2
    }

    /**
     * When true, onBind sets dark-theme colors on the name and content text; when false it leaves
     * whatever colors are already on those views.
     */
    @Argument var faceDark: Boolean = false

    var iv_head: ImageView? = null
    var tv_name: TextView? = null
    var iv_play_icon: ImageView? = null
    var iv_long_pic_tag: ImageView? = null
    var iv_res_icon: ImageView? = null
    var ref_iv_play_icon: ImageView? = null
    var ref_iv_long_pic_tag: ImageView? = null
    var ref_iv_res_icon: ImageView? = null
    var iv_like: ImageView? = null
    var tv_content: TextView? = null
    var rl_res_container: View? = null
    var rl_inner_container: View? = null
    var ref_rl_res_container: View? = null
    var tv_time: TextView? = null
    @OnClick("onItemClick")
    @OnLongClick("onItemLongClick")
    @BindRoot var root: View? = null
    var tv_upload_progress: TextView? = null
    var icons_ll: LinearLayout? = null
    var tv_like_count: TextView? = null
    var ll_tags1: LinearLayout? = null
    @OnClick("onRefClick")
    @OnLongClick("onRefLongClick")
    var tv_reference: TextView? = null
    var ll_reference: View? = null
    var pv: PendantView? = null

    /**
     * Computed once per instance: dp15 is the height of each icon added to icons_ll, and dp4 is
     * the left margin before each one.
     */
    var dp15 = UIUtil.getInstance().dp2px(15f)
    var dp4 = UIUtil.getInstance().dp2px(4f)
    /**
     * Runs inside getData, whose receiver supplies data and pos, and posts a plain click event for
     * the whole row.
     */
    fun onItemClick() {
        getData {
            EventBus.getDefault().post(SecondCommentItemClick(SecondCommentItemClick.Type.click,this.data,this.pos))
        }
    }

    fun onItemLongClick() {
        getData {
            EventBus.getDefault().post(SecondCommentItemClick(SecondCommentItemClick.Type.longclick,this.data,this.pos))
        }
    }

    /**
     * Same as the row handlers, but the payload is to_topic, the comment being quoted, so
     * listeners act on that comment; onBind treats a null to_topic as deleted.
     */
    fun onRefClick() {
        getData {
            EventBus.getDefault().post(SecondCommentItemClick(SecondCommentItemClick.Type.click,this.data.to_topic,this.pos))
        }
    }

    fun onRefLongClick() {
        getData {
            EventBus.getDefault().post(SecondCommentItemClick(SecondCommentItemClick.Type.longclick,this.data.to_topic,this.pos))
        }
    }

    override fun onBind(bindCtx: BindingContext<Comment>) {

        if (faceDark) {
           tv_name?.let {
               it.setTextColor(
                   it.resources.getColor(R.color.color_939393)
               )
           }
            tv_content?.let {
                it.setTextColor(
                    it.resources.getColor(R.color.bb_text_normal)
                )
            }
        }
        // The header is built only when iv_head exists, and ll_tags1 is cleared first so tags from
        // an earlier bind do not pile up. The title chain adds level, identity, auth icon and
        // pendant, but only when a user is present. Tapping the avatar opens the zone for the
        // comment's uid.
        iv_head?.let {
            ll_tags1?.removeAllViews()
            bindCtx.data?.user?.let {
                TitleController.getInstance("播放器评论", ll_tags1).level(
                    it.level
                ).identity(
                    IdentityView.SHOW.SHOW_ONLY_NOBLE, bindCtx.data?.user?.toUser(),
                    false
                ).auth(
                    bindCtx.data?.user?.icon
                ).pendant(pv,bindCtx.data.user?.extension?.convert())
            }

            GlideApp.with(it).load(bindCtx.data.user?.face).placeholder(
                R.drawable.default_ovaled
            ).circleCrop().into(iv_head!!)
            it.setOnClickListener {
                PlayerCommentUtil.goZone(it.context,bindCtx.data.uid)
            }
        }
        // The strip is rebuilt from iconlist on every bind, and a null list gives an empty strip.
        // For example, three URLs give three ImageViews, each with wrap-content width, dp15 height
        // and a dp4 left margin.
        icons_ll?.let {
            it.removeAllViews()
            for (s in (bindCtx.data?.iconlist ?: listOf<String>())) {
                val imageView = ImageView(it.context)
                val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp15)
                param.leftMargin = dp4
                GlideApp.with(it).load(s).into(imageView)
                it.addView(imageView, param)
            }
        }
        tv_name?.text = bindCtx.data.user?.nickname
        tv_content?.text = bindCtx.data.content
        tv_like_count?.text = PlayerCommentUtil.toLikeCountStr(bindCtx.data.like)

        tv_time?.text = bindCtx.data.time
        iv_like?.let {
           PlayerCommentUtil.like(it,bindCtx.data,tv_like_count)
        }
        // 回复的不是主题本身时，显示被回复的内容
        if (bindCtx.data.totid != bindCtx.data.ptid) {
            ll_reference?.visibility = View.VISIBLE
            val content: String?
            val user: String?
            val uid: String?
            if (bindCtx.data.to_topic == null) {
                //被删除
                content = KShareApplication.getInstance().getString(R.string.default_weibo_delete)
                user = bindCtx.data.touser?.nickname
                uid = bindCtx.data.touser?.uid
            } else {
                content = bindCtx.data.to_topic?.content
                user = bindCtx.data.to_topic?.user?.nickname
                uid = bindCtx.data.to_topic?.user?.uid
            }
            // The quote is rendered into tv_reference with an empty extra string and a fixed link
            // color for the user name.
            PlayerCommentUtil.showReplyContent(content,user,uid,tv_reference,"", Color.parseColor("#4288DA"))

            // Quoted media is shown only when to_topic has at least one media item, and
            // bindCommentRes fills the icon, play and long-picture views. A tap opens the viewer
            // only when the first item's type is not "video"; tapping a video does nothing here.
            if (bindCtx.data.to_topic?.media_content != null && bindCtx.data.to_topic!!.media_content?.size!! > 0) {
                ref_rl_res_container!!.visibility = View.VISIBLE
                DJUtils.bindCommentRes(
                    bindCtx.data.to_topic,
                    ref_iv_res_icon,
                    ref_iv_play_icon,
                    ref_iv_long_pic_tag
                )

                ref_iv_res_icon!!.setOnClickListener(View.OnClickListener {
                    if (bindCtx.data.to_topic?.media_content!![0].type != "video") {
                        GIfAndImageActivity.open(
                            root?.context as Activity,
                            bindCtx.data.to_topic,
                            1002
                        )
                    }
                })
            } else {
                ref_rl_res_container!!.visibility = View.GONE
            }
        } else {
            ll_reference?.visibility = View.GONE
        }


        // This check runs after the text was assigned above, so an empty content hides the view
        // instead of leaving a blank line.
        if (tv_content!!.getText().length == 0) {
            tv_content?.visibility = View.GONE
        } else {
            tv_content?.visibility = View.VISIBLE
        }
        // The comment's own media follows the same rule as the quoted media: the container is
        // shown only for a non-empty media_content, and a null or empty list hides it. Upload
        // progress ends up hidden on every path.
        if (bindCtx.data.media_content != null) {
            if (bindCtx.data.media_content?.size!! > 0) {
                rl_res_container!!.visibility = View.VISIBLE
                tv_upload_progress!!.visibility = View.GONE
                DJUtils.bindCommentRes(
                    bindCtx.data,
                    iv_res_icon,
                    iv_play_icon,
                    iv_long_pic_tag
                )
                iv_res_icon!!.setOnClickListener(View.OnClickListener {
                    if (bindCtx.data.media_content!![0].type != "video") {
                        GIfAndImageActivity.open(
                            root?.context as Activity,
                            bindCtx.data,
                            1002
                        )
                    }
                })
                tv_upload_progress!!.visibility = View.GONE
            } else {
                rl_res_container!!.visibility = View.GONE
                tv_upload_progress!!.visibility = View.GONE
            }
        } else {
            rl_res_container!!.visibility = View.GONE
            tv_upload_progress!!.visibility = View.GONE
        }
        tv_upload_progress!!.visibility = View.GONE

    }
}
