/*
 * Binds one User to a card that shows the nickname, an optional label, the avatar and the state of
 * the user's room. It also sizes the card so that about three and a half cards fit across the
 * screen. Clicks on the root view go to itemClick. That method passes the user to a registered
 * callback as a "click" event or, with no callback, launches the user's room directly.
 */
package cn.gallavia.blackbeauty.main.jingxuan.segments

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.gallavia.blackbeauty.base.bean.User
import cn.gallavia.blackbeauty.base.util.dp2px
import cn.gallavia.blackbeauty.main.jingxuan.PickFullKtFragment
import cn.gallavia.blackbeauty.main.jingxuan.getRoomTypeStateIcon
import cn.gallavia.blackbeauty.main.jingxuan.getRoomTypeStateTxt
import cn.symetix.gallavia.R
import cn.symetix.gallavia.room.test.LiveRoomShareObject

import com.garretra.kshare.GlideApp
import com.garretra.kshare.requestobjs.ConvertClass

import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.SegmentEvent
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot
import org.dortevel.viewdsl.anno.OnClick

@BindAuto
class CardUserItem : Segment<User>()
{

    /**
     * The card's root view; its clicks are routed to itemClick by name.
     */
    @BindRoot
    @OnClick("itemClick")
    var root: View? = null
        private set


    var iv_icon: ImageView? = null
        private set

    var iv_online_video: ImageView? = null
        private set

    var tv_name: TextView? = null
        private set

    var tv_song_name: TextView? = null
        private set

    var tv_label: TextView? = null
        private set


    override fun onBind(bindCtx: BindingContext<User>)
    {
        tv_name?.text = bindCtx.data.nickname
        tv_label?.also {
            // An empty label hides the view with INVISIBLE, so it still takes up its space in the
            // layout.
            if (TextUtils.isEmpty(bindCtx.data.label)) {
                it.visibility = View.INVISIBLE
            } else {
                it.visibility = View.VISIBLE
                it.text = bindCtx.data.label
            }
        }
        iv_icon?.also {
            // The same default drawable is shown while the image loads and when loading fails.
            GlideApp.with(it).load(bindCtx.data.face).placeholder(R.drawable.default_my).error(R.drawable.default_my).into(it)
        }

        // The online video icon is hidden for every user.
        iv_online_video?.visibility = View.INVISIBLE

        // Without a room, tv_song_name's text and icon are cleared.
        if (bindCtx.data.room != null) {
            // 显示状态文字和图片
            tv_song_name?.also {
                it.text = getRoomTypeStateTxt(bindCtx.data)
                it.compoundDrawablePadding = dp2px(4)
                it.setCompoundDrawablesRelativeWithIntrinsicBounds(getRoomTypeStateIcon(bindCtx.data), 0, 0, 0)
            }
        } else {
            tv_song_name?.also {
                it.text = ""
                it.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
        }


        // 布局控制
        var item_width = PickFullKtFragment.screenW / 3.5f
        // Example: with screenW 1080, item_width is 1080 / 3.5 ≈ 308.6. If dp2px(40) is 120 and
        // padding is 20, the icon width is 168.6, which truncates to 168 px.
        var icon_width = item_width - dp2px(40) - PickFullKtFragment.padding


        root?.also {
            it.layoutParams.width = item_width.toInt()
            // The padding is split evenly between the two sides, so two neighboring cards are
            // separated by one full padding.
            it.setPadding(PickFullKtFragment.padding /2, 0, PickFullKtFragment.padding /2, 0)
            // Assigning the same params back makes the view request a new layout with the changed
            // width.
            it.layoutParams = it.layoutParams
        }

        iv_icon?.also {
            it.layoutParams.width = icon_width.toInt()
            // The height copies the width, so the icon is square.
            it.layoutParams.height = it.layoutParams.width
            it.layoutParams = it.layoutParams
        }
    }

    fun itemClick()
    {
        getData {
            // With a callback set, the bound User is sent as the event's data; without one, the
            // card opens the user's room itself.
            if (callBack != null)
            {
                SegmentEvent("click").apply {
                    data = this@getData.data
                    this@CardUserItem.callBack?.invoke(this)
                }
            }
            else
            {
                LiveRoomShareObject.launch(ctx, ConvertClass.convertRoomObj(data.room))
            }

        }
    }


    override fun onCreateView(): Int
    {
        return R.layout.bb_item_user_card_item
    }

}
