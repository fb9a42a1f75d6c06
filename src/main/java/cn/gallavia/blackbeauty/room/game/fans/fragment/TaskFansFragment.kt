/*
 * Shows a fan-club mission list in a RecyclerView inside a fragment. setData finds the list,
 * either stores the missions in a view tag or writes them into the existing adapter's segment
 * data, then installs a fresh adapter. That adapter's factory reads the stored tags and binds each
 * item with TaskFansSegment. setData needs the view to exist, so it must be called after
 * onCreateView.
 */
package cn.gallavia.blackbeauty.room.game.fans.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.gallavia.blackbeauty.room.game.fans.model.FansMission
import cn.gallavia.blackbeauty.room.game.fans.segments.TaskFansSegment
import cn.symetix.gallavia.R
import cn.symetix.gallavia.input.BaseFragment

import com.garretra.kshare.KShareApplication
import com.garretra.kshare.utils.ULog

import org.dortevel.viewdsl.Config
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.TypeInfo

import kotlin.math.pow

/**
 * 粉丝任务界面
 */
class TaskFansFragment : BaseFragment() {

    /** 是否有加入粉丝团  */
    var isUserJoin: Boolean = false

    companion object {
        /**
         * Creates the fragment from the application context with no arguments bundle, so any state
         * has to be set through isUserJoin or setData afterwards.
         */
        fun getInstance(): TaskFansFragment = Fragment.instantiate(KShareApplication.getInstance(), TaskFansFragment::class.qualifiedName, null) as TaskFansFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with no parent, so its root is not attached here; the fragment
        // manager adds the returned view.
        return inflater.inflate(R.layout.frag_task_fans, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only logs whether the list view can be found; no data is bound at this point.
        ULog.out("TaskFansFragment.rcv_task=" + getView()?.findViewById<View>(R.id.rcv_task))
    }

    fun setData(fansMission: FansMission?) {
        ULog.out("TaskFansFragment.rcv_task=${view?.findViewById<View>(R.id.rcv_task)},getView=${view}")
        // Returns early when the fragment has no view yet or any more, and the passed missions are
        // then dropped.
        val rcv_task = view?.findViewById<RecyclerView>(R.id.rcv_task) ?: return
        if (fansMission != null) {
            val missions = fansMission.missions
            if (missions != null) {
                val config = Config(false, false, -1, true)
                // Putting the new items at the head is done by setting appendPos to 0, and the
                // next line turns any non-negative appendPos into append mode, so the existing
                // data is kept.
                if (config.appendToHead) config.appendPos = 0
                if (config.appendPos >= 0) config.append = true
                if (rcv_task.adapter == null) {
                    // no adapter yet: stash the data for the adapter factory below
                    rcv_task.setTag(2.0.pow(30.0).toInt(), missions)
                } else {
                    val adpt = rcv_task.adapter as RecyclerViewAdpt<*>
                    if (!config.append)
                        adpt.segmentSets.data.clear()
                    // A negative appendPos means insert at the end, for example at index 5 when 5
                    // items are held.
                    val pos = if (config.appendPos < 0) adpt.segmentSets.data.size else config.appendPos
                    adpt.segmentSets.data.addAll(pos, missions) //append
                    if (config.notify)
                        adpt.notifyDataSetChanged()
                }
            }
        }
        // A new adapter is built on every call. Its factory pulls data, header and footer from the
        // tags, each only if the stored value has the expected type.
        rcv_task.adapter = RecyclerViewAdpt {
            val sets = SegmentSets(rcv_task.context)
            sets.item {
                withArgs(TaskFansSegment::class.java, this@TaskFansFragment)
            }
            val data = rcv_task.getTag(2.0.pow(30.0).toInt())
            val header = rcv_task.getTag(2.0.pow(30.0).toInt() + 1)
            val footer = rcv_task.getTag(2.0.pow(30.0).toInt() + 2)
            if (data is MutableList<*>)
                sets.data = data as MutableList<Any>
            if (header is MutableMap<*, *>)
                sets.dataHeader = header as MutableMap<Int, Any>
            if (footer is MutableMap<*, *>)
                sets.dataFooter = footer as MutableMap<Int, Any>
            // The span lookup is only installed if the layout manager is a GridLayoutManager when
            // this posted block runs.
            rcv_task.post {
                (rcv_task.layoutManager as? GridLayoutManager)?.let {
                    it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(pos: Int): Int {
                            // Headers and footers span the whole row. A cell's index skips the
                            // headers, so position 3 with one header reads data[2]. typeBlock maps
                            // it to a type and spanBlock maps that type to a span. If either block
                            // is missing, the span is 1.
                            return if (sets.isHeader(pos) || sets.isFooter(pos)) {
                                it.spanCount
                            } else {
                                /*拿到cell*/
                                sets.spanBlock?.let { spanBlock ->
                                    val index = pos - sets.headerSize()
                                    val info = TypeInfo(index, sets.data[index])
                                    sets.typeBlock?.let { spanBlock.invoke(it.invoke(info)) }
                                } ?: 1
                            }
                        }
                    }
                }
            }
            sets
        }

        // Sets a vertical, non-reversed list layout after the adapter is set.
        rcv_task.layoutManager = LinearLayoutManager(rcv_task.context, LinearLayoutManager.VERTICAL, false)
    }

}
