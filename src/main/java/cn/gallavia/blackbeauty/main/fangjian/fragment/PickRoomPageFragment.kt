/*
 * Shows a two-column grid of rooms taken from a RoomLisTab, with the first room moved into a
 * header segment when its top is positive, and sends browse statistics for rooms. The view is
 * inflated once in onCreate and reused, and onViewCreated configures the RecyclerView only on its
 * first run. That setup adds spacing, a two-span grid layout and a segment adapter whose click
 * callback launches the live-room screen. It then posts setDatas, which fills header and grid data
 * and adds a scroll listener that reports flagged rooms through the shared StatisticalAboutRoom
 * object whenever scrolling stops.
 */
package cn.gallavia.blackbeauty.main.fangjian.fragment

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.gallavia.blackbeauty.base.bean.Room
import cn.gallavia.blackbeauty.base.bean.RoomLisTab
import cn.gallavia.blackbeauty.main.fangjian.segment.HotRoomSegment
import cn.gallavia.blackbeauty.main.fangjian.segment.TopHotRoomSegment
import cn.symetix.gallavia.R
import cn.symetix.gallavia.input.BaseFragment
import cn.symetix.gallavia.room.test.LiveRoomShareObject
import cn.symetix.gallavia.utils.sp.ISp
import cn.symetix.gallavia.utils.sp.TempSp
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.requestobjs.ConvertClass
import com.garretra.kshare.requestobjs.StatisticalAboutRoom
import com.garretra.kshare.utils.UIUtil
import com.garretra.kshare.utils.ULog
import java.util.LinkedList
import kotlin.math.pow
import org.dortevel.viewdsl.Config
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.SegmentInfo
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.TypeInfo
import org.dortevel.viewdsl.dataHeader
import org.dortevel.viewdsl.header

/**
 * Grid page of rooms; its data comes from roomListTab, and the layout reads hasTabs when spacing
 * the first row.
 */
class PickRoomPageFragment : BaseFragment() {

    /**
     * Room source for clicks, the initial setDatas call and the no-argument statistics call; while
     * it is null, clicks do nothing and no data is loaded.
     */
    private var roomListTab: RoomLisTab? = null

    /**
     * When false, the header or the first grid row gets an extra top margin.
     */
    private var hasTabs: Boolean = false

    private var recyclerView: RecyclerView? = null

    /**
     * Built in onCreate and returned by every onCreateView, so each view creation hands back the
     * same view instance.
     */
    private var inflate: View? = null

    /**
     * Pairs with the reused view so that adapter and decoration setup happen only once.
     */
    private var isViewCreated: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflate = View.inflate(this.context, R.layout.bb_frg_recycleview, null)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Because the same view is returned again, a later onViewCreated would otherwise add a
        // second adapter and post setDatas a second time.
        if (isViewCreated) {
            ULog.out("onViewCreated return")
            return
        }
        isViewCreated = true

        recyclerView = this.view?.findViewById(R.id.rcv) as RecyclerView?

        recyclerView?.run {
            // Removing the decoration first keeps it from being registered twice on the same
            // RecyclerView.
            removeItemDecoration(decoration)
            addItemDecoration(decoration)
            // Two spans; the decoration's even/odd column logic assumes exactly two columns.
            layoutManager = GridLayoutManager(activity, 2)
            adapter = RecyclerViewAdpt {

                SegmentSets(this.context)
                        .apply {
                            callback {
                                try {
                                    roomListTab?.run {
                                        // Only "click" events are handled; any other event type is
                                        // ignored.
                                        if ("click" == it.eventType) {
                                            val room = (it.data as cn.gallavia.blackbeauty.base.bean.Room)
                                            ULog.d("clicked: ${room.name}")
                                            rooms?.apply {
                                                // indexOf relies on Room equality; -1 means the
                                                // clicked room is not in the tab's list, and nothing
                                                // is launched.
                                                val pos = indexOf(room)
                                                if (pos >= 0) {
                                                    // Every room is converted in list order, so pos
                                                    // still points at the clicked room in the launched
                                                    // list.
                                                    val _rooms = LinkedList<com.garretra.kshare.requestobjs.Room>()
                                                    (0..size - 1).forEach {
                                                        _rooms.add(ConvertClass.convertRoomObj(get(it)))
                                                    }
                                                    LiveRoomShareObject.launch(activity, _rooms, pos)
                                                }
                                            }
                                        }
                                    }

                                } catch (e: Exception) {
                                    // On any exception in the click path, this falls back to
                                    // launching only the clicked room, using the RecyclerView's
                                    // context.
                                    LiveRoomShareObject.launch(this@run.context, ConvertClass.convertRoomObj((it.data as cn.gallavia.blackbeauty.base.bean.Room)))

                                }
                            }

                            // Every grid item is rendered by HotRoomSegment.
                            item { HotRoomSegment::class.java }

                            // The keys are 2^30 = 1073741824, plus 1 and plus 2; setDatas stores
                            // rooms under the first key when no adapter exists yet.
                            val data = getTag(2f.pow(30).toInt()) // data
                            val extraHeader = getTag(2f.pow(30).toInt() + 1) // header extra data
                            val extraFooter = getTag(2f.pow(30).toInt() + 2) // footer extra data

                            // Each tag is adopted only when its type matches; otherwise
                            // SegmentSets keeps its own defaults.
                            if (data != null && data is MutableList<*>) {
                                this.data = data as MutableList<Any>
                            }
                            if (extraHeader != null && extraHeader is MutableMap<*, *>) {
                                this.dataHeader = extraHeader as MutableMap<Int, Any>
                            }
                            if (extraFooter != null && extraFooter is MutableMap<*, *>) {
                                this.dataFooter = extraFooter as MutableMap<Int, Any>
                            }

                            // Headers and footers take the full span count (2). Items go through
                            // typeBlock and spanBlock using an index shifted past the headers, so
                            // with one header, position 3 reads data[2]. Without spanBlock, or
                            // when typeBlock gives null, an item takes 1 span.
                            this@run.post({
                                val lm = this@run.layoutManager
                                lm?.run {
                                    if (lm is GridLayoutManager) {
                                        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                            override fun getSpanSize(position: Int): Int {
                                                return when {
                                                    isHeader(position) || isFooter(position) -> (lm as GridLayoutManager).spanCount
                                                    spanBlock != null -> {
                                                        val info = TypeInfo(position - headerSize(), this@apply.data[position - headerSize()])
                                                        val type = typeBlock?.invoke(info)
                                                        if (type != null) spanBlock!!.invoke(type) else 1
                                                    }
                                                    else -> {
                                                        1
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            })

                        }
            }
        }

        // Runs after the adapter above is attached, so setDatas writes into segment data rather
        // than the tag; toMutableList copies the list, so removing the header room leaves
        // roomListTab.rooms unchanged.
        Handler().post {
            roomListTab?.rooms?.let {
                setDatas(it.toMutableList())
            }
        }
    }

    /**
     * Outer sides get a full margin and inner sides half a margin, so the gap between columns adds
     * up to one margin. With a margin of 20, the left column gets left 20 and right 10, and the
     * right column gets left 10 and right 20.
     */
    private val decoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val pos = parent.getChildAdapterPosition(view)
            // context!! throws if the fragment is not attached when offsets are computed.
            val margin = context!!.resources.getDimension(R.dimen.bb_all_medium_merge).toInt()
            val isHeader = parent.header(0) != null
            // A header at position 0 spans the width: side margins only, no bottom margin, and a
            // top margin only when there are no tabs.
            if (isHeader && pos == 0) {
                outRect.left = margin
                if (!hasTabs) {
                    outRect.top = margin
                }
                outRect.right = margin
                outRect.bottom = 0
            } else {
                var p = pos
                if (isHeader) {
                    // With a header at position 0, shifting by one makes p's parity match the
                    // item's column.
                    p = pos - 1
                    outRect.top = margin / 2
                } else {
                    // Without a header, items 0 and 1 form the first row and get the tab-dependent
                    // top margin.
                    if (p == 0 || p == 1) {
                        if (!hasTabs) {
                            outRect.top = margin
                        } else {
                            outRect.top = 0
                        }
                    } else {
                        outRect.top = margin / 2
                    }
                }
                outRect.bottom = margin / 2
                if (p % 2 == 0) {
                    outRect.left = margin
                    outRect.right = margin / 2
                } else {
                    outRect.left = margin / 2
                    outRect.right = margin
                }
            }
        }
    }

    /**
     * Only rooms[0] can become a header; the remaining rooms replace or extend the grid data, and
     * a scroll-idle listener is added on every call.
     */
    private fun setDatas(rooms: MutableList<Room>) {

        recyclerView ?: return
        // An empty list changes no data, but the scroll listener below is still added.
        if (rooms.size > 0) {
            val r = rooms[0]
            if (r.top > 0) {
                if (recyclerView!!.adapter != null) {
                    val rcvAdpt = recyclerView!!.adapter as RecyclerViewAdpt<*>
                    val segmentS = rcvAdpt.segmentSets
                    // headerTypeIndex goes down by one per inserted header, and insertion stops
                    // with an exception once it is at or below -101.
                    if (segmentS.headerTypeIndex <= -101) {
                        throw RuntimeException("header max support count 100")
                    }
                    val n: Int
                    val list = mutableListOf<Int>().apply {
                        segmentS.mSegmentsHeader.keys.forEach {
                            add(it)
                        }
                    }
                    // insert position of the new header, clamped to the current header count
                    n = if (segmentS.headerSize() <= 0) {
                        segmentS.headerSize()
                    } else {
                        0
                    }
                    // mutableMapOf keeps insertion order, and header display follows the order in
                    // which entries are put here.
                    val mSegments__: MutableMap<Int, SegmentInfo<*>> = mutableMapOf<Int, SegmentInfo<*>>()
                    for (i in 0..n - 1) {
                        mSegments__.put(list[i], segmentS.mSegmentsHeader[list[i]]!!)
                    }
                    val scope = SegmentSets.SegmentScope()
                    // A fresh scope is used, so name is applied only if non-empty, and args are
                    // copied from it as they are.
                    segmentS.newSegmentInfoDataNullable(TopHotRoomSegment::class.java).apply {
                        if (!scope.name.isNullOrEmpty()) {
                            name = scope.name
                        }
                        args = scope.args
                    }.run {
                        // Post-decrement: the current index becomes this header's key, and the
                        // next header will get one lower.
                        mSegments__.put(segmentS.headerTypeIndex--, this)
                    }
                    for (i in n..list.size - 1) {
                        mSegments__.put(list[i], segmentS.mSegmentsHeader[list[i]]!!)
                    }
                    segmentS.mSegmentsHeader = mSegments__
                    // Needed so the adapter picks up the rebuilt header map.
                    recyclerView!!.adapter?.notifyDataSetChanged()
                }
                // The first room is bound as header 0's data and then removed, so it is not shown
                // again in the grid.
                recyclerView!!.dataHeader(0, r)
                rooms.remove(r)
            }

            val config = Config(false, false, -1, true)

            // A head append forces position 0, and any non-negative position turns append on.
            if (config.appendToHead) {
                config.appendPos = 0
            }
            if (config.appendPos >= 0) {
                config.append = true
            }

            if (recyclerView!!.adapter == null) {
                // Stored for the adapter builder in onViewCreated, which reads this key.
                recyclerView!!.setTag(2f.pow(30).toInt(), rooms) // data
            } else {
                val rcvAdpt: RecyclerViewAdpt<Any> = recyclerView!!.adapter as RecyclerViewAdpt<Any>
                if (!config.append) {
                    // Without append, the existing rooms are replaced rather than extended.
                    rcvAdpt.segmentSets.data.clear()
                }
                // A negative position means adding at the end; for example, with 6 rooms present,
                // the new ones go in at index 6.
                val pos = if (config.appendPos < 0) {
                    rcvAdpt.segmentSets.data.size
                } else {
                    config.appendPos
                }
                rcvAdpt.segmentSets.data.addAll(pos, rooms)
                if (config.notify) {
                    rcvAdpt.notifyDataSetChanged()
                }
            }
        }

        // The listener keeps this call's rooms list, and on each idle state it reports the rooms
        // still flagged by hasDrawing.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    statisticalData(true,rooms)
                }

            }
        })

    }

     /**
      * Reports the currently visible rooms from a fresh copy of the tab's list.
      */
     fun statisticalData(){
         roomListTab?.rooms?.let {
             statisticalData(false,it.toMutableList())
         }

    }

    /**
     * One request object is reused; action, rids and route are overwritten before each upload.
     */
    var statistical= StatisticalAboutRoom("browseRoom")

    /**
     * 记录数据
     */
   fun statisticalData(forScroll: Boolean, rooms: MutableList<Room>){
        // Any exception, such as a visible position beyond the list, is swallowed, and nothing is
        // sent.
        try {
            // Nothing is recorded while the fragment is not visible.
            if (!isVisible) return
            val sb=StringBuilder()
            val lids=ArrayList<String>()
            if(!forScroll){
               var firstVisibleItemPosition =(recyclerView ?.layoutManager as GridLayoutManager)
                       .findFirstVisibleItemPosition()
                val lastVisibleItemPosition = (recyclerView ?.layoutManager as GridLayoutManager)
                       .findLastVisibleItemPosition()
                // Needs at least two visible positions; with a single visible item nothing is
                // collected.
                if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition> firstVisibleItemPosition) {
                    for (index in firstVisibleItemPosition..(lastVisibleItemPosition)) {
                       if (roomListTab != null) {
                            val rid1 = rooms[index]?.rid//获取ID
                            // Clearing the flag keeps a later scroll report from sending this room
                            // again.
                            rooms[index]?.hasDrawing = false//设置已经统计了
                            if (!TextUtils.isEmpty(rid1) && !lids.contains(rid1)) {//排除某些空的 或者某些重复的
                               sb.append(rid1).append(",")
                            }
                        }
                    }
                }
            }else if(forScroll){
                // Scroll path: only rooms still flagged and with a non-null rid are sent, and each
                // is then unflagged so it is reported once.
                for (room in rooms) {
                    val needStatistical = room.hasDrawing
                    if (needStatistical && room?.rid != null) {
                       sb.append(room.rid).append(",")
                        room?.hasDrawing = false
                    }
                }
            }
            statistical.action = "room"
           // Trims the trailing comma, so "a,b," becomes "a,b".
           if(sb.contains(",")){
               statistical.rids = sb.substring(0,sb.lastIndexOf(","))
           }else{
               statistical.rids = ""
           }
             // The route is a fixed prefix followed by the current inner home tab name from
             // TempSp.
             statistical.route = "首页-房间-"+( ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp::class.java) as TempSp).homeInnerTabName
            // Uploads only when at least one rid was collected.
            if( ""!=statistical.rids&&statistical.rids != null&&statistical.rids.length > 0) {
               statistical.upDataInfo()
            }
        } catch (e: Exception) {
        }
    }
    companion object {
        /**
         * Both values are computed once, when the companion object is first initialized.
         */
        val padding: Int = (KShareApplication.getInstance().resources.getDimension(R.dimen.bb_all_medium_merge)).toInt()
        val screenW: Int = UIUtil.getInstance().getmScreenWidth()

        /**
         * Fragment.instantiate creates the fragment by class name and attaches args as its
         * arguments.
         */
        fun getIntance(args: Bundle): PickRoomPageFragment {
            return Fragment.instantiate(KShareApplication.getInstance(), PickRoomPageFragment::class.qualifiedName, args) as PickRoomPageFragment
        }
    }
}
