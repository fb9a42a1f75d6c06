/*
 * Binds one Room to a horizontally scrolling card by filling in its name, cover image, user count
 * and mic count, then sizing the card from the screen width and padding held on
 * PickFullKtFragment. A click goes to callBack when one is set, and otherwise opens the room
 * through LiveRoomShareObject.
 */
package cn.gallavia.blackbeauty.main.jingxuan.segments

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.gallavia.blackbeauty.base.bean.Room
import cn.gallavia.blackbeauty.main.jingxuan.PickFullKtFragment
import cn.symetix.gallavia.R
import cn.symetix.gallavia.room.test.LiveRoomShareObject
import cn.symetix.gallavia.umeng.JingxuanRecoder

import com.garretra.kshare.GlideApp
import com.garretra.kshare.requestobjs.ConvertClass

import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.SegmentEvent
import org.dortevel.viewdsl.anno.Bind
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

@BindAuto
class CardRoomItem2 : Segment<Room>() {
    @BindRoot
    var root: View? = null
    var iv_icon: ImageView? = null
    var tv_name: TextView? = null
    var tv_person_count: TextView? = null
    var tv_mic_count: TextView? = null

    @Bind(id = R.id.ccl)
    var ll_ccl: View? = null

    override fun onCreateView() = R.layout.bb_item_room_card_item2

    override fun onBind(bindCtx: BindingContext<Room>) {
        tv_name?.text = bindCtx.data.name

        iv_icon?.let {
            // The same drawable is used while loading and when loading fails.
            GlideApp.with(it.context).load(bindCtx.data.img_path_m).placeholder(R.drawable.default_my).error(R.drawable.default_my).into(it)
        }

        tv_person_count?.text = bindCtx.data.usercount.toString()
        tv_mic_count?.text = bindCtx.data.micnt.toString()
        // card width so that three and a half cards fit across the screen
        val width = (PickFullKtFragment.screenW - PickFullKtFragment.padding * 4f) / 3.5f
        // The card is one padding wider than the cover, which is the total of the two side
        // paddings on middle cards. For example, with screenW 1080 and padding 20, width is about
        // 285.7 and the root is 305 px.
        val exWidth = width + PickFullKtFragment.padding
        root?.apply {
            layoutParams.width = exWidth.toInt()
            // Position 0 is matched first, so a single-item list gets the first-card padding.
            when (bindCtx.pos) {
                0 -> {
                    setPadding(PickFullKtFragment.padding, 0, PickFullKtFragment.padding / 2, 0)
                }
                bindCtx.size - 1 -> setPadding(PickFullKtFragment.padding / 2, 0, PickFullKtFragment.padding, 0)
                else -> {
                    setPadding(PickFullKtFragment.padding / 2, 0, PickFullKtFragment.padding / 2, 0)
                }
            }
            // Assigning the params back makes the view apply the changed width.
            layoutParams = layoutParams
            setOnClickListener {
                if (callBack != null) {
                    callBack?.invoke(SegmentEvent("click").apply { this.data = bindCtx.data })
                } else {
                    LiveRoomShareObject.launch(it.context, ConvertClass.convertRoomObj(bindCtx.data))
                }

                // Only positions 0 to 3 are recorded.
                if (bindCtx.pos < 4) {
                    JingxuanRecoder.on_room_click(it.context, bindCtx.pos)
                }
            }
        }

        ll_ccl?.apply {
            layoutParams.width = width.toInt()
            // The cover is square, with its height equal to its width.
            layoutParams.height = width.toInt()
            layoutParams = layoutParams
        }


    }
}
