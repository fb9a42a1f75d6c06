/*
 * Fills one card layout with a Room's cover image, name, two counts, state text, type badge and an
 * optional custom label with a coloured background and icon. onViewCreated sizes the card height
 * once from the screen width, then onBind refreshes the views from each bound Room. When the bound
 * data is null, onBind changes nothing, so the views keep their previous content. A tap is handed
 * to callBack when one is set; otherwise it opens the room directly.
 */
package cn.gallavia.blackbeauty.main.fangjian.segment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.gallavia.blackbeauty.base.bean.Room
import cn.gallavia.blackbeauty.base.util.dp2px
import cn.gallavia.blackbeauty.base.util.screenW
import cn.gallavia.blackbeauty.main.jingxuan.getRoomTypeLabelRes
import cn.gallavia.blackbeauty.main.jingxuan.getRoomTypeStateTxt
import cn.symetix.gallavia.R
import cn.symetix.gallavia.room.test.LiveRoomShareObject
import cn.symetix.gallavia.utils.DisplayUtils

import com.garretra.kshare.GlideApp
import com.garretra.kshare.requestobjs.ConvertClass
import com.garretra.kshare.utils.bitmaputil.PlayerImageAminDisplayer

import org.dortevel.viewdsl.BindingContextDataNullable
import org.dortevel.viewdsl.SegmentDataNullable
import org.dortevel.viewdsl.SegmentEvent
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

@BindAuto
class TopHotRoomSegment : SegmentDataNullable<Room>() {
    /**
     * These two values only fix the card's width-to-height ratio; neither is used as a size on its
     * own.
     */
    private val HEAD_WIDTH = 343
    private val HEAD_HEIGHT = 193

    override fun onCreateView(): Int = R.layout.bb_item_pick_room_top

    @BindRoot
    private lateinit var itemView: View
    private lateinit var hot_item_01: View
    private lateinit var ll_room_type_bg_01: LinearLayout
    private lateinit var tv_room_type_01: TextView
    private lateinit var iv_room_type_icon_01: ImageView
    private lateinit var hot_item_image_01: ImageView
    private lateinit var hot_item_text_01: TextView
    private lateinit var tv_status_01: TextView
    private lateinit var hot_item_type_01: ImageView
    private lateinit var hot_item_num_01: TextView
    private lateinit var tv_micnt_num_01: TextView

    /**
     * Runs after the views are bound, so hot_item_01 is available to be sized here.
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val params = hot_item_01.layoutParams
        val width = (cn.gallavia.blackbeauty.base.util.screenW() - dp2px(32))
        // Integer maths on the screen width minus 32dp. For example, a width of 984 px gives 984 *
        // 193 / 343 = 553 px, with the remainder dropped.
        params.height = width * HEAD_HEIGHT / HEAD_WIDTH
    }


    /**
     * Every view that can be hidden is explicitly set to visible or gone here, so a reused card
     * cannot keep a state left over from an earlier room.
     */
    override fun onBind(bindCtx: BindingContextDataNullable<Room>) {
        super.onBind(bindCtx)

        bindCtx.data?.let { room ->
            val requestBuilder = GlideApp.with(itemView.context)
                .load(room.img_path_m)
                .transform(PlayerImageAminDisplayer())
            requestBuilder.into(hot_item_image_01)
            hot_item_text_01.text = room.name
            hot_item_num_01.text = room.usercount.toString()
            tv_micnt_num_01.text = room.micnt.toString()

            tv_status_01.text = getRoomTypeStateTxt(room)
            // Maps the on-mic media type and the PK flag to a drawable id; 0 means there is no
            // badge for that combination.
            val labelRes =
                getRoomTypeLabelRes(com.garretra.kshare.requestobjs.Room.RoomOnMicMediaType.getType(room.onmic_media_type), room.pkroom)
            // With id 0 the badge is hidden, and the following setImageResource(0) also clears any
            // previous image.
            if (labelRes == 0) {
                hot_item_type_01.visibility = View.GONE
            } else {
                hot_item_type_01.visibility = View.VISIBLE
            }
            hot_item_type_01.setImageResource(labelRes)

            // The listener is replaced on each bind, so a tap always refers to the room bound most
            // recently.
            itemView.setOnClickListener {
                if (callBack != null) {
                    callBack?.invoke(SegmentEvent("click").apply {
                        data = room
                    })
                } else {
                    LiveRoomShareObject.launch(it.context, ConvertClass.convertRoomObj(room))
                }
            }
            //房间自定义角标、角标图标和颜色
            val label = room.label
            // A null or empty label hides both the label container and its text, and the
            // background and icon steps below are skipped.
            if (label.isNullOrEmpty()) {
                ll_room_type_bg_01.visibility = View.GONE
                tv_room_type_01.visibility = View.GONE
            } else {
                ll_room_type_bg_01.visibility = View.VISIBLE
                tv_room_type_01.visibility = View.VISIBLE
                tv_room_type_01.text = room.label

                // Without colours, the fixed translucent background resource is used.
                val colorStr = room.label_bg
                if (colorStr.isNullOrEmpty()) {
                    ll_room_type_bg_01.setBackgroundResource(R.drawable.room_item_label_translucent_bg)
                } else {
                    // Expects comma-separated hex colours without "#", such as "ff0000,00ff00". An
                    // entry that Color.parseColor cannot read makes it throw.
                    val colorArr = colorStr.split(",")
                    val drawable = GradientDrawable()
                    drawable.gradientType = GradientDrawable.LINEAR_GRADIENT //渐变
                    drawable.cornerRadius = DisplayUtils.dip2px(itemView.context, 12f).toFloat() //四边圆角
                    drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    val colors = IntArray(colorArr.size) {
                        Color.parseColor("#" + colorArr[it])
                    }
                    // A single colour is drawn as a solid fill; two or more are drawn as a
                    // left-to-right gradient.
                    if (colors.size == 1) {
                        drawable.setColor(colors[0])
                    } else {
                        drawable.colors = colors
                    }
                    ll_room_type_bg_01.background = drawable
                }
                // Without an icon URL the icon view is hidden; otherwise it is shown and loaded by
                // Glide.
                val cicon = room.cicon
                if (cicon.isNullOrEmpty()) {
                    iv_room_type_icon_01.visibility = View.GONE
                } else {
                    iv_room_type_icon_01.visibility = View.VISIBLE
                    GlideApp.with(itemView.context)
                        .load(room.cicon)
                        .into(iv_room_type_icon_01)
                }
            }
        }
    }
}
