/*
 * Shows an auto-sliding image banner with a position indicator above a list. onViewCreated sizes
 * the banner, hides it and sets up the gallery, its adapter and its listeners. onBind later shows
 * or hides the banner and delivers items. When onBind runs before the gallery has an adapter, the
 * items are stashed as a view tag and the adapter's factory reads them back. Both sides must use
 * the same tag key.
 */
package cn.gallavia.blackbeauty.main.jingxuan.segments

import android.view.View
import android.widget.AdapterView
import cn.gallavia.blackbeauty.main.jingxuan.PickFullKtFragment
import cn.symetix.gallavia.R
import cn.symetix.gallavia.ui.UIUtils
import cn.symetix.gallavia.umeng.ChargeRecoder
import com.garretra.kshare.requestobjs.GuangChang
import com.garretra.kshare.utils.ULog
import com.garretra.kshare.widget.AutoSlideGallery
import com.garretra.kshare.widget.FlowIndicator
import org.dortevel.viewdsl.BindingContextDataNullable
import org.dortevel.viewdsl.ItemViewAdapter
import org.dortevel.viewdsl.LvSegmentSets
import org.dortevel.viewdsl.SegmentDataNullable
import org.dortevel.viewdsl.anno.BindAuto
import kotlin.math.pow

@BindAuto
class BannerHeader : SegmentDataNullable<List<GuangChang.Item>>() {
    private lateinit var advs_gallery: AutoSlideGallery
    private lateinit var headbanner_layout: View
    private lateinit var headbanner_top_layout: View
    private lateinit var advs_pos_fi: FlowIndicator

    /**
     * WIDTH and HEIGHT only serve as the 320:90 aspect ratio for the banner height.
     */
    val WIDTH:Float = 320f
    val HEIGHT:Float = 90f

    override fun onViewCreated(view: View) {
        ULog.out("BannerHeader.onViewCreated")
        headbanner_layout.visibility = View.GONE
        headbanner_top_layout.layoutParams.width = PickFullKtFragment.screenW - PickFullKtFragment.padding * 2
        // Example: a width of 700 gives 700 * 90 / 320 = 196.875, truncated to 196.
        headbanner_top_layout.layoutParams.height = ((headbanner_top_layout.layoutParams.width * HEIGHT) / WIDTH).toInt()
        // Reassigning layoutParams makes the view apply the changed width and height.
        headbanner_top_layout.layoutParams = headbanner_top_layout.layoutParams
        advs_gallery.apply {
            delay = 5000
            isAutoSlide = true
            isCanOnTouchEvent = true
            adapter = ItemViewAdapter {
                LvSegmentSets(context).apply {
                    item {
                        repeatable(ADItemSegment::class.java, true)
                    }
                    // banner data stored on the gallery before the adapter existed
                    getTag(2.toDouble().pow(30.toDouble()).toInt())?.let {
                        if (it is MutableList<*>) {
                            setData(it as MutableList<Any>)
                        }
                    }
                }
            }
            // Records the banner as the source in ChargeRecoder before opening the tapped item.
            onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
                val data = parent?.adapter?.getItem(position) as GuangChang.Item
                ChargeRecoder.from = ChargeRecoder.FROM.JINGXUAN_BANNER
                UIUtils.GuangChangItemEntry(ctx, data,true)
            }
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Gallery positions can run past the item count, so they wrap; with 3 items,
                    // position 7 selects indicator 1.
                    if (parent?.adapter is ItemViewAdapter<*>) {
                        (parent.adapter as ItemViewAdapter<*>).set?.data?.size?.let { size ->
                            val pos = position % size
                            advs_pos_fi.setSeletion(pos)
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
            // The indicator stays hidden with zero dots until onBind supplies items.
            advs_pos_fi.visibility = View.INVISIBLE
            advs_pos_fi.setCount(0)
        }

    }

    override fun onBind(bindCtx: BindingContextDataNullable<List<GuangChang.Item>>) {
        // Null data leaves the banner as it was, hidden after onViewCreated.
        bindCtx.data?.let { data ->
            if (data.isEmpty()) {
                headbanner_layout.visibility = View.GONE
                return
            } else {
                headbanner_layout.visibility = View.VISIBLE
            }

            advs_gallery.apply {
                // With no adapter yet, the list is stashed for the factory; otherwise the
                // adapter's list is replaced in place and refreshed.
                if (adapter == null) {
                    setTag(2.toDouble().pow(30.toDouble()).toInt(), data)
                } else {
                    (adapter as ItemViewAdapter<*>).apply {
                        set.data.clear()
                        set.data.addAll(data as Collection<Nothing>)
                        notifyDataSetChanged()
                    }
                }
                // Auto-slide runs only with more than one item; cancelling first restarts the
                // slide from a clean state on each bind.
                isAutoSlide = data.size > 1
                cancelAutoSlide()
                startAutoSlide()
                advs_pos_fi.visibility = View.VISIBLE
                advs_pos_fi.setCount(data.size)
            }
        }
    }

    /**
     * Layout that supplies the gallery, indicator and header views used above.
     */
    override fun onCreateView(): Int = R.layout.public_adv_head
}
