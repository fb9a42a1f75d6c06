/*
 * Binds one GuangChang.Item to a banner cell by loading its image with Glide into
 * head_banner_image. default_my is shown while loading and when loading fails.
 */
package cn.gallavia.blackbeauty.main.jingxuan.segments

import android.widget.ImageView
import cn.symetix.gallavia.R
import com.garretra.kshare.GlideApp
import com.garretra.kshare.requestobjs.GuangChang
import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.anno.BindAuto

@BindAuto
class ADItemSegment : Segment<GuangChang.Item>() {

    /**
     * lateinit, so it must be assigned before onBind runs or access throws.
     */
    lateinit var head_banner_image: ImageView

    override fun onBind(bindCtx: BindingContext<GuangChang.Item>) {
        GlideApp.with(ctx).load(bindCtx.data.image)
                .placeholder(R.drawable.default_my)
                .error(R.drawable.default_my)
                .into(head_banner_image)
    }

    override fun onCreateView(): Int = R.layout.bb_item_adv_view
}
