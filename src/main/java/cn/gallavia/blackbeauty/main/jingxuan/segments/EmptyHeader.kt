package cn.gallavia.blackbeauty.main.jingxuan.segments

import android.view.View
import android.view.ViewGroup
import cn.gallavia.blackbeauty.main.jingxuan.PickFullKtFragment
import org.dortevel.viewdsl.SegmentDataNullable

/**
 * First header of the featured page: an empty strip, one item padding high, above the banner.
 */
class EmptyHeader : SegmentDataNullable<Any>() {
    override fun onCreateViewInstance(): View? {
        val view = View(ctx)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PickFullKtFragment.padding)
        return view
    }
}
