/*
 * Binds one AuthItem row: the name, an expiry or permanent label, the icon and a check mark. Row
 * taps are forwarded to the OnSelect passed in as an argument. The row never changes isSelect
 * itself. The listener rewrites the flags and refreshes the list, which calls onBind again.
 */
package cn.gallavia.blackbeauty.mine.setting.auth

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.gallavia.blackbeauty.utils.ThemeUtils
import cn.symetix.gallavia.R

import com.garretra.kshare.GlideApp

import java.text.SimpleDateFormat
import java.util.Date

import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

@BindAuto
class AuthSegment : Segment<AuthItem>() {

    lateinit var iv_auth: ImageView
    lateinit var iv_select: ImageView
    lateinit var tv_name: TextView
    lateinit var tv_desc: TextView
    @BindRoot
    lateinit var rootView: View

    /**
     * Filled by the fragment's withArgs call; if it is absent, taps do nothing.
     */
    @Argument
    private var onSelect: OnSelect? = null

    override fun onCreateView(): Int {
        return R.layout.frag_selector_item2
    }

    override fun onBind(bindCtx: BindingContext<AuthItem>) {
        tv_name.text = bindCtx.data.auth_reason
        if (bindCtx.data.untime == 0L) {
            tv_desc.text = "永久认证"
        } else {
            val sim = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
            // untime is in seconds; multiplying by 1000 gives the milliseconds that Date expects.
            tv_desc.text = "过期时间:" + sim.format(Date(bindCtx.data.untime * 1000))
        }

        GlideApp.with(ctx).load(bindCtx.data.icon).into(iv_auth)

        // INVISIBLE rather than GONE keeps the row layout the same whether or not the row is
        // selected.
        iv_select.visibility = if (bindCtx.data.isSelect) View.VISIBLE else View.INVISIBLE

        val isLight = ThemeUtils.getInstance().isLightTheme
        iv_select.setImageResource(if (isLight) R.drawable.wb_icon_checked else R.drawable.savemic_select)

        rootView.setOnClickListener {
            onSelect?.onSelect(bindCtx.data)
        }
    }
}
