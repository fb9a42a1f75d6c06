/*
 * Binds the large featured room card. It sizes the card from the screen width, then fills the
 * name, cover, user and mic counts, state text, type icon and title from the Room. It also styles
 * an optional label badge and icon. Tapping the cover converts the Room with ConvertClass and
 * passes it to LiveRoomShareObject.launch. The badge is shown only when label has text, and its
 * background is a solid colour, a gradient or a default drawable depending on label_bg.
 */
package cn.gallavia.blackbeauty.main.jingxuan.segments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.gallavia.blackbeauty.base.bean.Room
import cn.gallavia.blackbeauty.base.util.dp2px
import cn.gallavia.blackbeauty.main.jingxuan.PickFullKtFragment
import cn.gallavia.blackbeauty.main.jingxuan.getRoomTypeLabelRes
import cn.gallavia.blackbeauty.main.jingxuan.getRoomTypeStateTxt
import cn.symetix.gallavia.R
import cn.symetix.gallavia.room.test.LiveRoomShareObject
import cn.symetix.gallavia.utils.DisplayUtils
import cn.symetix.gallavia.utils.ImageLoaderUtil
import com.garretra.kshare.GlideApp
import com.garretra.kshare.requestobjs.ConvertClass
import com.garretra.kshare.requestobjs.Room.RoomOnMicMediaType
import com.garretra.kshare.utils.ImageUtil
import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.anno.Bind
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

@BindAuto
class TopRoom : Segment<Room>() {


    @BindRoot
    var root:View? = null

    var hot_item_01:View? = null

    @Bind(id=R.id.hot_item_image_01)
    var imageView : ImageView? = null
    @Bind(id=R.id.tv_room_type_01)
    var tv_room_type: TextView? = null

    @Bind(id=R.id.hot_item_text_01)
    var roomName : TextView? = null

    @Bind(id=R.id.hot_item_type_01)
    var roomType : ImageView? = null
    @Bind(id=R.id.tv_status_01)
    var roomStatus : TextView? = null
    @Bind(id=R.id.hot_item_num_01)
    var roomUsers : TextView? = null
    @Bind(id = R.id.tv_micnt_num_01)
    var roomMicUser : TextView? = null
    @Bind(id = R.id.tv_name)
    var topTitle : TextView? = null
    @Bind(id=R.id.iv_room_type_icon_01)
    var iv_room_type_icon:ImageView? = null
    @Bind(id=R.id.ll_room_type_bg_01)
    var ll_room_type_bg:LinearLayout? = null

    /**
     * Design width and height of the card, used only as a ratio to scale its height.
     */
    private val HEAD_WIDTH=343
    private val HEAD_HEIGHT=193
    override fun onCreateView(): Int {
        return R.layout.bb_item_tuijian_room_first
    }

    override fun onBind(bindCtx: BindingContext<Room>) {
        hot_item_01?.apply {
            // Keeps the 343:193 ratio across the screen width minus 32dp. For example, screenW
            // 1080 and dp2px(32) = 96 give 984 * 193 / 343 = 553 after integer division.
            // Multiplying before dividing keeps the fraction from being cut off early.
            layoutParams.height = (PickFullKtFragment.screenW-dp2px(32))*HEAD_HEIGHT/HEAD_WIDTH
            // Reassigning the same params goes through setLayoutParams, so the view asks for a new
            // layout with the new height.
            layoutParams = layoutParams
        }
        imageView?.setOnClickListener {
            // Each bind replaces this listener, so a tap launches the room from the latest bind.
            LiveRoomShareObject.launch(it.context, ConvertClass.convertRoomObj(bindCtx.data))
        }







        val data = bindCtx.data
        roomName?.text =data.name


        ImageLoaderUtil.getInstance().displayImage(data.img_path_m,imageView!!,ImageUtil.getDefaultPlayerImageAminOption(2));

        roomUsers?.text = data.usercount.toString()
        roomMicUser?.text = data.micnt.toString()

        roomStatus?.text = getRoomTypeStateTxt(bindCtx.data)
        // A result of 0 means there is no icon for this media type and pkroom flag. The view is
        // then hidden, and setImageResource(0) clears any old image.
        var roomTypeIcon = getRoomTypeLabelRes(RoomOnMicMediaType.getType(bindCtx.data.onmic_media_type), bindCtx.data.pkroom)
        roomType?.visibility = if (roomTypeIcon == 0) View.GONE else View.VISIBLE
        roomType?.setImageResource(roomTypeIcon)

        topTitle?.text = bindCtx.data.topTitleTxt



        tv_room_type?.apply {
            // label?.isEmpty() != false is true both for null and for an empty string, so either
            // one hides the text.
            visibility = if(bindCtx.data.label?.isEmpty() != false) View.GONE else View.VISIBLE
            text = bindCtx.data.label
        }




        /*
         * label_bg ->可空 [String?]
         * 字符串为逗号分割的 颜色字符串 【为空时使用默认背景】
         */
        ll_room_type_bg?.apply {
            val labelBg = bindCtx.data.label
            // The badge background follows the label: with no label text the badge is hidden,
            // whatever label_bg holds.
            if (labelBg.isNullOrEmpty()) {
                this.visibility = View.GONE
                return@apply
            }
            this.visibility = View.VISIBLE


            val bgLabelSrc = bindCtx.data.label_bg
            if (bgLabelSrc.isNullOrEmpty()) {
                this.setBackgroundResource(R.drawable.room_item_label_translucent_bg)
                return@apply
            }

            // Each comma-separated piece gets a '#' prefix before parsing, so "FF0000,0000FF"
            // gives a left-to-right gradient of two colours. A malformed or empty piece, such as
            // one left by a trailing comma, makes Color.parseColor throw.
            bgLabelSrc.split(",").let {
                val drawable = GradientDrawable()
                //绘制渐变色带对象
                drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
                //圆角半径
                drawable.cornerRadius = DisplayUtils.dip2px(this.context, 12f).toFloat()
                //设置渐变方向为从左到右
                drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
                //渐变颜色
                val colors = IntArray(it.size)
                it.forEachIndexed { index, s ->
                    colors[index] = Color.parseColor("#" + s)
                }
                // One colour alone is a plain fill: a gradient needs two.
                if (colors.size == 1) drawable.setColor(colors[0]) else drawable.colors = colors

                this.background = drawable
            }
            if (bgLabelSrc == null) {
                this.setBackgroundResource(R.drawable.room_item_label_translucent_bg)
                return@apply
            }
        }


        /*
         *  cicon -> 可空的一种标签ICON url
         */
        iv_room_type_icon?.apply {
            val cicon = bindCtx.data.cicon
            // A missing icon URL hides the view, so a recycled holder does not keep a previous
            // room's icon.
            if (cicon.isNullOrEmpty()) {
                this.visibility = View.GONE
                return@apply
            }
            this.visibility = View.VISIBLE
            iv_room_type_icon?.let {
                GlideApp.with(this.context).load(bindCtx.data.cicon).into(it)
            }
        }

    }


}
