/*
 * Binds one fan avatar in a list by loading the face as a circle and, for the first three
 * positions, overlaying a rank badge.
 */
package cn.gallavia.blackbeauty.room.game.fans.segments

import android.view.View
import android.widget.ImageView

import cn.gallavia.blackbeauty.room.game.fans.model.FansUser
import cn.symetix.gallavia.R

import com.garretra.kshare.GlideApp

import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

@BindAuto
class FansUserIconSegment : Segment<FansUser>() {

    @BindRoot
    lateinit var itemView : View

    lateinit var iv_mask: ImageView
    lateinit var iv_user_face: ImageView

    override fun onCreateView(): Int {
        return R.layout.item_fans_user
    }

    override fun onBind(bindCtx: BindingContext<FansUser>) {
        val user = bindCtx.data
        // The image is loaded with the item view's context and cropped to a circle.
        GlideApp.with(itemView.context).load(user.face).circleCrop().into(iv_user_face)
        // Positions 0 to 2 show the badge and position 3 onward hides it, so the when below needs
        // no else branch.
        iv_mask.visibility = if (bindCtx.pos < 3) View.VISIBLE else View.GONE
        when(bindCtx.pos) {
            0 -> iv_mask.setImageResource(R.drawable.weiboliu_gift_one_icon)
            1 -> iv_mask.setImageResource(R.drawable.weiboliu_gift_two_icon)
            2 -> iv_mask.setImageResource(R.drawable.weiboliu_gift_three_icon)
        }
    }
}
