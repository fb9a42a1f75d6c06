package cn.gallavia.blackbeauty.main.jingxuan.segments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.gallavia.blackbeauty.base.bean.Room
import cn.gallavia.blackbeauty.main.jingxuan.PickFullKtFragment
import cn.gallavia.blackbeauty.main.jingxuan.utils.GlideBlurTransformation
import cn.symetix.gallavia.R
import cn.symetix.gallavia.room.gift.CircleImageView
import cn.symetix.gallavia.room.test.LiveRoomShareObject
import cn.symetix.gallavia.umeng.JingxuanRecoder
import cn.symetix.gallavia.utils.DisplayUtils

import com.bumptech.glide.request.RequestOptions
import com.garretra.kshare.GlideApp
import com.garretra.kshare.requestobjs.ConvertClass
import com.garretra.kshare.requestobjs.StatisticalAboutRoom
import com.garretra.kshare.utils.ULog

import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.SegmentEvent
import org.dortevel.viewdsl.anno.Bind
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

import tv.danmaku.ijk.media.DJVideoView

/**
 * Binds one Room into a fixed-size card: cover image, name, counts, an optional label chip with a
 * gradient, a category icon, a followed badge and, for the item at playPosi only, an inline video
 * player. Sizes and paddings come from static values on PickFullKtFragment, so cards only line up
 * once those are set.
 */
@BindAuto
class CardRoomItem : Segment<Room>() {

    var iv_icon: ImageView? = null
    var tv_name: TextView? = null
    var tv_person_count: TextView? = null
    var tv_mic_count: TextView? = null
    var circle_iv: CircleImageView? = null

    lateinit var tv_room_type: TextView
    lateinit var ll_room_type_bg: LinearLayout
    lateinit var iv_room_type_icon: ImageView

    @Bind(id = R.id.ll_content)
    var ll_content: View? = null

    var playing_tv: TextView? = null
    var video_contaniner_fl: FrameLayout? = null
    var yours_attention_tv: TextView? = null

    @BindRoot
    var root: View? = null


    override fun onCreateView(): Int {
        return R.layout.bb_item_room_card_item
    }

    override fun onBind(bindCtx: BindingContext<Room>) {

        val video = bindCtx.data.video
        // This flag decides two things below: rooms without a video get a blurred cover, and their
        // owner's face is shown in circle_iv.
        val isHasVideo = !video.isNullOrEmpty()

        tv_name?.text = bindCtx.data.name
        iv_icon?.let {
            if (isHasVideo) {
                GlideApp.with(it.context).asBitmap()
                    .load(bindCtx.data.img_path_m)
                    .placeholder(R.drawable.default_my).error(R.drawable.default_my)
                    .into(it)
            } else {
                // The no-video branch blurs the cover via GlideBlurTransformation, while the sharp
                // owner face goes into circle_iv further down.
                GlideApp.with(it.context).asBitmap()
                    .load(bindCtx.data.img_path_m)
                    .placeholder(R.drawable.default_my).error(R.drawable.default_my)
                    .apply(RequestOptions.bitmapTransform(GlideBlurTransformation(it.context)))
                    .into(it)
            }

        }
        tv_person_count?.text = bindCtx.data.usercount.toString()
        tv_mic_count?.text = bindCtx.data.micnt.toString()

        val hotRoomWidth = PickFullKtFragment.hotRoomWidth
        val hotRoomHight = PickFullKtFragment.hotRoomHight

        ll_content?.let {view->
            view.layoutParams.width = hotRoomWidth
            view.layoutParams.height = hotRoomHight
            // Assigning layoutParams back to itself makes the view pick up the changed width and
            // height; changing the fields alone does not trigger a new layout.
            view.layoutParams = view.layoutParams
            // Clicks go to the owner's callBack as a "click" event carrying the Room when one is
            // set; otherwise the room is launched directly. The tracking calls below run in both
            // cases.
            view.setOnClickListener { v: View ->
                if (callBack != null) {
                    val ret = SegmentEvent("click")
                    ret.data = bindCtx.data
                    callBack?.invoke(ret)
                } else {
                    LiveRoomShareObject.launch(
                        v.context,
                        ConvertClass.convertRoomObj(bindCtx.data)
                    )
                }
                // Only positions 0 to 3 are recorded by JingxuanRecoder.
                if (bindCtx.pos < 4) {
                    JingxuanRecoder.on_room_click(v.context, bindCtx.pos)
                }
                //统计首页精选直播间点击
                val route = if (bindCtx.data.video.isNullOrEmpty()) "首页-精选-在线直播-图片" else "首页-精选-在线直播-视频"
                // The route text tells image cards from video cards, using the same null-or-empty
                // test on video as isHasVideo.
                StatisticalAboutRoom("EnterRoom").apply {
                    this.route = route
                    this.rids = bindCtx.data.rid
                }.upDataInfo()
            }
        }


        circle_iv?.let {
            // The avatar is square, inset by dp16 on each side. For example, with hotRoomWidth 300
            // and dp16 40, it is 220 by 220.
            it.layoutParams.width = hotRoomWidth - PickFullKtFragment.dp16 * 2
            it.layoutParams.height = it.layoutParams.width
            it.layoutParams = it.layoutParams
            if (isHasVideo) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                GlideApp.with(it.context).load(bindCtx.data.owner?.face)
                    .placeholder(R.drawable.default_my).error(R.drawable.default_my).into(it)
            }
        }
        //房间标签

        val label = bindCtx.data.label

        // An empty or null label hides both the text and its background chip.
        tv_room_type.visibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
        tv_room_type.text = bindCtx.data.label
        ll_room_type_bg.let {
            if (label.isNullOrEmpty()) {
                it.visibility = View.GONE
            } else {

                it.visibility = View.VISIBLE
                val label_bg = bindCtx.data.label_bg
                if (label_bg.isNullOrEmpty()) {
                    it.setBackgroundResource(R.drawable.room_item_mini_label_translucent_bg)
                    // return@let only leaves this block; binding goes on with the category icon.
                    return@let
                }
                // label_bg holds comma-separated hex colours without '#'. For example,
                // "FF8800,FF0055" gives a two-stop left-to-right gradient. Color.parseColor throws
                // IllegalArgumentException on any token it cannot parse.
                val bgcolors = label_bg.split(",")
                val mGradientDrawable = GradientDrawable()
                mGradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
                mGradientDrawable.cornerRadius =
                    DisplayUtils.dip2px(it.context, 8f).toFloat()
                mGradientDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT//设置方向
                var i = 0
                val colors = IntArray(bgcolors.size)
                for (color in bgcolors.iterator()) {
                    colors[i++] = Color.parseColor("#$color")
                }
                // One colour alone is a plain fill: a gradient needs two.
                if (colors.size == 1) mGradientDrawable.setColor(colors[0]) else mGradientDrawable.colors = colors//设置颜色
                it.background = mGradientDrawable
            }
        }
        val cicon = bindCtx.data.cicon
        iv_room_type_icon.let {
            if (cicon.isNullOrEmpty()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                GlideApp.with(it.context).load(bindCtx.data.cicon).into(iv_room_type_icon)
            }
        }

        // The first card gets the outer padding on its left, the last on its right, and every
        // other side gets halfInterval, so two neighbours add up to one full interval. With a
        // single item, pos 0 wins, so its right side gets halfInterval.
        root?.let { view ->
            if (bindCtx.pos == 0) {
                view.setPadding(
                    PickFullKtFragment.padding,
                    0,
                    PickFullKtFragment.halfInterval,
                    0
                )
            } else if (bindCtx.pos == bindCtx.size - 1) {
                view.setPadding(
                    PickFullKtFragment.halfInterval,
                    0,
                    PickFullKtFragment.padding,
                    0
                )
            } else {
                view.setPadding(
                    PickFullKtFragment.halfInterval,
                    0,
                    PickFullKtFragment.halfInterval,
                    0
                )
            }
        }
        playing_tv?.let {
            val type = bindCtx.data.type
            // The "playing" tag shows only for unlabelled rooms of type show or fullshow.
            // INVISIBLE keeps its space in the layout.
            if (label.isNullOrEmpty() && (type == "show" || type == "fullshow")) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.INVISIBLE
            }
        }
        yours_attention_tv?.let {
            val followed = bindCtx.data.owner?.followed
            // Only followed == 1 counts as followed; null or any other value hides the badge.
            if (followed == null || followed != 1) {
                it.visibility = View.INVISIBLE
            } else {
                it.visibility = View.VISIBLE
            }

        }
        ULog.d("cardRoomitem", "onBind===${bindCtx.pos}")
        video_contaniner_fl?.let {
            // Clearing the container first drops any player left in this recycled view before
            // deciding whether to play here.
            it.removeAllViews()
            // Only the card at playPosi plays. The shared player is detached from its current
            // parent, stopped and destroyed before a new one is made for this card.
            if (bindCtx.pos == playPosi) {
                tjIjkPlayer?.let {
                    if (it.parent is ViewGroup) {
                        ULog.d("视频", " 移除上一次播放的控件 ")
                        (it.parent as ViewGroup).removeView(it)
                    }
                    it.stop()
                    it.onDestroy()
                }
                if (!bindCtx.data.video.isNullOrEmpty()) {
                    tjIjkPlayer = DJVideoView(it.context)
                    it.addView(tjIjkPlayer, PickFullKtFragment.roomItemLp)
                }


                tjIjkPlayer?.let {
                    it.setQuite(true)
                    it.setUrl(bindCtx.data.video)
                    it.start()
                    ULog.d("视频", " 播放当前位置== ${bindCtx.pos}")
                    // The listener removes itself, so "complete" is sent at most once per start.
                    // The owner learns of it only through callBack.
                    it.setOnCompletionListener { _ ->
                        ULog.d("视频", " 播放完成 ")
                        it.setOnCompletionListener(null)
                        if (callBack!= null) {
                            callBack?.invoke(SegmentEvent("complete"))
                        }
                    }
                }
            }
        }

    }

    companion object {
        /**
         * Both fields are shared by every CardRoomItem. -1 matches no position, so no card plays,
         * and tjIjkPlayer holds the one player instance across all cards.
         */
        var playPosi = -1
        var tjIjkPlayer: DJVideoView? = null
    }

}
