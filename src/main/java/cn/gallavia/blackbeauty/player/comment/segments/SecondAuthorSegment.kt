/*
 * Binds one second-level reply in the player comment list: avatar, nickname, title tags, text,
 * like state, time, badge icons and attached media. A tap on the reply button or a long press on
 * the row posts a SecondCommentItemClick event on EventBus. A tap on the avatar opens the author's
 * zone, and a tap on non-video media opens the image viewer. When faceDark is set, the name and
 * content text switch to darker theme colors.
 */
package cn.gallavia.blackbeauty.player.comment.segments

import android.app.Activity
import android.text.TextUtils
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
import cn.symetix.gallavia.room.agora.ui.PlayerImageView
import cn.symetix.gallavia.utils.TitleController
import cn.symetix.gallavia.widget.IdentityView
import cn.symetix.gallavia.widget.PendantView

import com.garretra.kshare.GlideApp
import com.garretra.kshare.utils.UIUtil

import org.greenrobot.eventbus.EventBus
import org.dortevel.viewdsl.BindingContextDataNullable
import org.dortevel.viewdsl.SegmentDataNullable
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot
import org.dortevel.viewdsl.anno.OnClick
import org.dortevel.viewdsl.anno.OnLongClick

@BindAuto
class SecondAuthorSegment : SegmentDataNullable<Comment>() {
    var tv_name: TextView? = null
    var tv_content: TextView? = null
    var tv_like_count: TextView? = null
    var tv_time: TextView? = null
    var tv_reply: TextView? = null
    var iv_like: ImageView? = null
    var pv: PendantView? = null
    @OnClick("goZone")
    var iv_head: ImageView? = null
    @OnClick("onItemClick")
    @OnLongClick("onItemLongClick")
    @BindRoot
    var root: View? = null
    var ll_tags1: LinearLayout? = null
    /**
     * Computed once per segment: icons below use dp15 as their height and dp4 as their left
     * margin.
     */
    var dp15 = UIUtil.getInstance().dp2px(15f)
    var dp4 = UIUtil.getInstance().dp2px(4f)
    var icons_ll: LinearLayout? = null

    @Argument
    var faceDark=false

    var play_image_view : PlayerImageView? = null
    /**
     * The media view shows a pause-play icon and does not replay on its own once playback ends.
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        play_image_view?.showPausePlayIcon(true)
        play_image_view?.setAutoReplay(false)
    }
    override fun onBind(bindCtx: BindingContextDataNullable<Comment>) {
        if(faceDark){
            tv_name?.let { it.setTextColor(it.getResources().getColor(R.color.color_939393)) }
            tv_content?.let { it.setTextColor(it.getResources().getColor(R.color.bb_text_normal)) }
        }

        // INVISIBLE rather than GONE keeps the row's space when no comment is bound, and
        // everything below is then skipped.
        root?.visibility = if (bindCtx.data != null) View.VISIBLE else View.INVISIBLE
        bindCtx.data?.run {
            // Title tags and the avatar are set only when the layout has a head view.
            if (iv_head != null) {
                bindCtx.data?.user?.let {
                    TitleController
                            .getInstance("播放器评论",ll_tags1)
                            .level(it.level)
                            .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE,bindCtx.data?.user?.toUser(),false)
                            .auth(bindCtx.data?.user?.icon)
                            .pendant(pv,user?.extension?.convert())
                }
                // The avatar is loaded with a circular crop into the same view that is used as the
                // Glide scope.
                GlideApp
                        .with(iv_head!!)
                        .load(user?.face)
                        .circleCrop()
                        .into(iv_head!!)
            }

            tv_name?.setText(user?.nickname)
            tv_content?.setText(content)
            tv_like_count?.setText(PlayerCommentUtil.toLikeCountStr(like))
            tv_time?.setText(time)

            // PlayerCommentUtil.like is handed the like icon, the comment and the count view, so
            // it can show this comment's like state and count together.
            iv_like?.let {
                PlayerCommentUtil.like(it, this, tv_like_count)
            }

            icons_ll?.let {
                // Clearing first stops icons from piling up when the view is bound again; a null
                // iconlist adds none.
                it.removeAllViews()
                for (icon in bindCtx.data?.iconlist ?: listOf()) {
                    val imageView = ImageView(it.context)
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp15)
                    params.leftMargin = dp4
                    GlideApp.with(it).load(icon).into(imageView)
                    it.addView(imageView, params)
                }
            }


            tv_reply?.setOnClickListener {
                // A reply tap carries this comment with position 0, unlike the long press below,
                // which carries the bound position.
                EventBus.getDefault().post(SecondCommentItemClick(SecondCommentItemClick.Type.click, this,0))
            }

            // item is this comment only when the two tid values match; otherwise null goes to
            // playCommentMedia and no media tap is set.
            var item = if (TextUtils.equals(tid,this.tid)) this else null

            DJUtils.playCommentMedia(item, play_image_view)
            // A video keeps the tap playCommentMedia set (it opens the video player).
            if (item != null && item.media_content?.firstOrNull()?.type != "video") {
                play_image_view!!.setOnClickListener {
                    onCommentResClick(this)
                }
            }

            // The text is read back from the view after setText, so empty or null content hides
            // the content view.
            if(tv_content?.text!!.isEmpty()){
                tv_content?.visibility = View.GONE
            }else{
                tv_content?.visibility = View.VISIBLE
            }

        }
    }


    /**
     * The viewer opens only when the first media entry is not a video; the root's context is cast
     * to Activity and passed request code 1002.
     */
    fun onCommentResClick(item: Comment?) {
        if (!item!!.media_content.isNullOrEmpty()) {
            val media_pic = item.media_content!!
            // Only non-video media opens the image viewer
            if (!media_pic.get(0).type.equals("video")) {
                val activity = root?.context
                GIfAndImageActivity.open(activity as Activity, item, 1002)
            }
        }
    }

    fun onItemClick() {

    }

    fun onItemLongClick() {
        // The long press posts the bound comment and its list position, for whoever handles
        // SecondCommentItemClick.
        getData { bindCtx ->
            EventBus.getDefault().post(SecondCommentItemClick(SecondCommentItemClick.Type.longclick, bindCtx.data,bindCtx.pos))
        }
    }

    /**
     * Opens the zone page for the bound comment's uid through PlayerCommentUtil.
     */
    fun goZone() {
        getData { bindCtx ->
            bindCtx.data?.run {

                PlayerCommentUtil.goZone(ctx, uid)

            }
        }
    }

    override fun onCreateView(): Int = R.layout.layout_player_comment_second_author
}
