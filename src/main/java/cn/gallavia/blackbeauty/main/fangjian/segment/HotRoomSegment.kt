/*
 * Shows one Room as a square cell in a two-column grid. onCreateView names the layout,
 * onViewCreated sizes the cover once for each view, and onBind fills in the texts, images, mode
 * icon and coloured label each time a Room is bound. A click first records an enter-room
 * statistic. It then either hands a "click" event to callBack or opens the room itself. The
 * lateinit view fields must all be set before onViewCreated, because reading one earlier throws.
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
import cn.symetix.gallavia.utils.sp.ISp
import cn.symetix.gallavia.utils.sp.TempSp
import com.garretra.kshare.GlideApp
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.requestobjs.ConvertClass
import com.garretra.kshare.requestobjs.StatisticalAboutRoom
import com.garretra.kshare.utils.bitmaputil.PlayerImageAminDisplayer
import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.SegmentEvent
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

@BindAuto
class HotRoomSegment : Segment<Room>() {

    @BindRoot
    private lateinit var itemView   :View
    private lateinit var hot_item_01:View//房间封面
    private lateinit var hot_item_image_01:ImageView//头像
    private lateinit var hot_item_num_01:TextView//在线人数
    private lateinit var hot_item_text_01:TextView//房间名

    private lateinit var hot_item_type_01:ImageView//模式
    private lateinit var ll_room_type_bg_01:LinearLayout//标签
    private lateinit var iv_room_type_icon_01:ImageView
    private lateinit var tv_room_type_01:TextView
    private lateinit var tv_micnt_num_01:TextView
    private lateinit var tv_status_01:TextView
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Two cells and three 16dp gaps share the screen width. For example, with a 1080px screen
        // and dp2px(16) = 48, the side is (1080 - 144) / 2 = 468px, and the width copies it.
        hot_item_01.layoutParams.height = (screenW() - dp2px(16)*3) / 2
        hot_item_01.layoutParams.width = hot_item_01.layoutParams.height
        // Assigning layoutParams back to the view makes it request a new layout; changing the
        // fields alone does not.
        hot_item_01.layoutParams = hot_item_01.layoutParams
    }

    override fun onBind(bindCtx: BindingContext<Room>) {
        val item = bindCtx.data
        // The flag is set on the bound Room itself, so it stays on that data item after the bind.
        item.hasDrawing = true
        GlideApp.with(itemView.context)
                .load(item.img_path_m)
                .transform(PlayerImageAminDisplayer())
                .into(hot_item_image_01)
        hot_item_text_01.text = item.name
        hot_item_num_01.text = item.usercount.toString()
        // Show and FullShow rooms hide the mic count. The text is also cleared so a reused view
        // keeps no old number.
        if (item.roomClass == com.garretra.kshare.requestobjs.Room.RoomClass.Show || item.roomClass == com.garretra.kshare.requestobjs.Room.RoomClass.FullShow){
            tv_micnt_num_01.visibility = View.GONE
            tv_micnt_num_01.text = ""
        }else{
            tv_micnt_num_01.visibility = View.VISIBLE
            tv_micnt_num_01.text = item.micnt.toString()
        }
        tv_status_01.text= getRoomTypeStateTxt(item)
        val roomTypeLabelRes: Int = getRoomTypeLabelRes(com.garretra.kshare.requestobjs.Room.RoomOnMicMediaType.getType(item.onmic_media_type),
                item.pkroom)
        // A result of 0 means there is no mode icon. setImageResource still runs, and with 0 it
        // clears any image left from an earlier bind.
        hot_item_type_01.visibility = if (roomTypeLabelRes == 0) View.GONE else View.VISIBLE
        hot_item_type_01.setImageResource(roomTypeLabelRes)
        // Every branch sets the visibility both ways, so a recycled cell never keeps the previous
        // room's label.
        if (item.label.isNullOrEmpty()) {
            ll_room_type_bg_01.visibility = View.GONE
            tv_room_type_01.visibility = View.GONE
        } else {
            ll_room_type_bg_01.visibility = View.VISIBLE
            tv_room_type_01.visibility = View.VISIBLE
            tv_room_type_01.text = item.label
            if (item.label_bg.isNullOrEmpty()) {
                ll_room_type_bg_01.setBackgroundResource(R.drawable.room_item_label_translucent_bg)
            } else {
                // label_bg holds comma-separated colours without the '#'. For example,
                // "FF0000,0000FF" gives a red-to-blue fill from left to right. Each entry must be
                // a form that Color.parseColor accepts once "#" is added in front.
                val colorstr = item.label_bg?.split(",")
                if (colorstr == null) {
                    ll_room_type_bg_01.setBackgroundResource(R.drawable.room_item_label_translucent_bg)
                } else {
                    val drawable = GradientDrawable().apply {
                        gradientType = GradientDrawable.LINEAR_GRADIENT
                        // The 12dp corner radius rounds the label background. It is converted with
                        // the context's display metrics.
                        cornerRadius = DisplayUtils.dip2px(itemView.context, 12.0f).toFloat()
                        orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    }
                    val colors = IntArray(colorstr.size)
                    for ((i, s) in colorstr.withIndex()) {
                        colors[i] = Color.parseColor("#$s")
                    }
                    // One colour alone is a plain fill: a gradient needs two.
                    if (colors.size == 1) drawable.setColor(colors[0]) else drawable.colors = colors
                    ll_room_type_bg_01.background=drawable
                }
            }
            if (item.cicon.isNullOrEmpty()) {
                iv_room_type_icon_01.visibility = View.GONE
            } else {
                iv_room_type_icon_01.visibility = View.VISIBLE
                GlideApp.with(itemView.context)
                        .load(item.cicon)
                        .into(iv_room_type_icon_01)
            }
        }
        // The listener is set again on every bind, so it captures the Room that is currently bound
        // and not an earlier one.
        itemView.setOnClickListener {
            // Any failure while reading the tab name or sending the statistic is swallowed, so the
            // click still goes on to open the room.
            try {
                val sp = ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp::class.java)
                // The route is "首页-房间-" followed by the current home inner tab name. It is kept on
                // the item and also sent as the statistic's route.
                item.room_from_value = "首页-房间-${(sp as TempSp).homeInnerTabName}"
                val statisticalAboutRoom = StatisticalAboutRoom("homeRecommendUserEnterRoom")
                statisticalAboutRoom.route = item.room_from_value
                statisticalAboutRoom.rids = item.rid
                statisticalAboutRoom.upDataInfo()
            } catch (e: Exception) {

            }
            // When a host has set callBack, it decides what a click does. Otherwise the Room is
            // converted to the other Room type and launched directly.
            if (callBack != null) {
                callBack?.invoke(SegmentEvent("click").apply {
                    data = item
                })
            } else {
                LiveRoomShareObject.launch(it.context, ConvertClass.convertRoomObj(item))
            }
        }
    }

    override fun onCreateView(): Int {
        return R.layout.bb_item_pick_room_new
    }


}
