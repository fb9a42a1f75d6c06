/*
 * Shows a host mission: a task list, a title, a reward icon and name, and a question icon that
 * opens the rule page in SimpleWebView. setData stores the mission and URL in fields and then
 * pushes them into the views, and onViewCreated calls it again with those fields. Task items reach
 * the adapter through a view tag on the RecyclerView, which the block that builds the adapter's
 * SegmentSets reads back, with each row rendered by TaskMcSegment.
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
import android.widget.ImageView
import android.widget.TextView

import cn.gallavia.blackbeauty.room.game.fans.model.HostMission
import cn.gallavia.blackbeauty.room.game.fans.segments.TaskMcSegment
import cn.symetix.gallavia.R
import cn.symetix.gallavia.input.BaseFragment
import cn.symetix.gallavia.ui.SimpleWebView

import com.garretra.kshare.GlideApp
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.utils.ULog

import org.dortevel.viewdsl.Config
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.TypeInfo

import kotlin.math.pow

class TaskMcFragment : BaseFragment() {
    /**
     * Read by the question icon's listener at click time, so a URL set after the view is created
     * is still used.
     */
    var ruleUrl: String? = null
    var hostMission: HostMission? = null
    var isUserJoin: Boolean = false

    /**
     * Inflates with no parent, so the container passed in is ignored.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(context, R.layout.frag_task_mc, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ULog.out("TaskMcFragment.rcv_task=${this.view?.findViewById<View>(R.id.rcv_task)}")

        val iconQuestion = this.view?.findViewById<ImageView>(R.id.iv_question)
        // The !! throws if the layout has no iv_question view.
        iconQuestion!!.setOnClickListener {
            // A null ruleUrl makes the click do nothing.
            ruleUrl?.let {
                SimpleWebView.launch(context, SimpleWebView.SimpleWebViewParams().url(it))
            }
        }

        // Replays the values saved by an earlier setData call that had no view to draw into.
        setData(ruleUrl, hostMission)
    }

    /**
     * Stores its arguments before touching any view, so a call made before the view exists only
     * saves them: every lookup yields null and the rest does nothing.
     */
    fun setData(ruleUrl: String?, hostMission: HostMission?) {
        ULog.out("TaskMcFragment.rcv_task=${view?.findViewById<View>(R.id.rcv_task)},getView=$view")
        this.ruleUrl = ruleUrl
        this.hostMission = hostMission

        val rcvTask = view?.findViewById<RecyclerView>(R.id.rcv_task)
        if (rcvTask != null) {
            // A null mission or task list skips loading data, but the adapter below is still built
            // from whatever the tags hold.
            if (hostMission != null) {
                hostMission?.tasks?.let {
                    val config = Config(false, false, -1, true)
                    // appendToHead forces insertion at index 0, and any non-negative appendPos
                    // turns on append, so inserting at the head keeps the existing items.
                    if (config.appendToHead)
                        config.appendPos = 0
                    if (config.appendPos >= 0)
                        config.append = true

                    // Before an adapter exists the data is parked in a view tag and picked up when the adapter is built
                    if (rcvTask.adapter == null) {
                        rcvTask.setTag(2.0.pow(30).toInt(), it)
                    } else {
                        val adpt = rcvTask.adapter as RecyclerViewAdpt<*>
                        if (!config.append)
                            // Without append the list is replaced: cleared, then refilled from
                            // index 0.
                            adpt.segmentSets.data.clear()

                        // A negative appendPos means the end: with five items held and appendPos
                        // -1, the tasks go in at index 5.
                        val pos = if (config.appendPos >= 0) config.appendPos else {
                            adpt.segmentSets.data.size
                        }
                        adpt.segmentSets.data.addAll(pos, it)
                        if (config.notify) adpt.notifyDataSetChanged()
                    }
                }
            }

            // The block returns the SegmentSets the adapter draws from; it reads the tags, so it
            // sees the tasks parked above.
            val adpt = RecyclerViewAdpt<Any> {
                val sets = SegmentSets(rcvTask.context)
                sets.item {
                    withArgs(TaskMcSegment::class.java, this@TaskMcFragment)
                }
                // Tags 2^30, 2^30 + 1 and 2^30 + 2 hold the items, headers and footers
                val data = rcvTask.getTag(2.0.pow(30).toInt())
                val dataHeader = rcvTask.getTag(2.0.pow(30).toInt() + 1)
                val dataFooter = rcvTask.getTag(2.0.pow(30).toInt() + 2)
                // A tag holding anything other than a list or map leaves that part of the sets
                // unassigned.
                if (data is MutableList<*>) {
                    @Suppress("UNCHECKED_CAST")
                    sets.data = data as MutableList<Any>
                }
                if (dataHeader is MutableMap<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    sets.dataHeader = dataHeader as MutableMap<Int, Any>
                }
                if (dataFooter is MutableMap<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    sets.dataFooter = dataFooter as MutableMap<Int, Any>
                }
                // Posting defers the span setup to a later run of the message queue, so it sees
                // whatever layout manager is set by then; only a GridLayoutManager gets the
                // lookup.
                rcvTask.post {
                    rcvTask.layoutManager?.run {
                        if (this is GridLayoutManager) {
                            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int {
                                    var span = 1
                                    if (!sets.isHeader(position) && !sets.isFooter(position)) {
                                        val spanBlock = sets.spanBlock
                                        if (spanBlock != null) {
                                            // Items are indexed after the headers: with two
                                            // headers, position 5 maps to item 3.
                                            val index = position - sets.headerSize()
                                            val info = TypeInfo(index, sets.data[index])
                                            val typeBlock = sets.typeBlock
                                            if (typeBlock != null) {
                                                // The span is spanBlock applied to the type
                                                // typeBlock gives the item; if either block is null
                                                // the span stays 1.
                                                span = spanBlock(typeBlock(info))
                                            }
                                        }
                                    } else {
                                        // Headers and footers take the whole row
                                        span = (this@run as GridLayoutManager).spanCount
                                    }
                                    return span
                                }
                            }
                        }
                    }
                }
                sets
            }

            rcvTask.adapter = adpt
            rcvTask.layoutManager = LinearLayoutManager(rcvTask.context, LinearLayoutManager.VERTICAL, false)
        }

        // A null mission sets the title text to null, showing nothing.
        view?.findViewById<TextView>(R.id.tv_title1)?.text = hostMission?.name

        val ivReward = view?.findViewById<ImageView>(R.id.iv_reward)
        if (ivReward != null) {
            // With no context, as when the fragment is detached, the reward image is not loaded.
            context?.let {
                GlideApp.with(it).load(hostMission?.reward?.icon).into(ivReward)
            }
        }

        view?.findViewById<TextView>(R.id.tv_reward)?.text = hostMission?.reward?.name
    }

    companion object {
        fun getInstance(): TaskMcFragment {
            // Built by Fragment.instantiate with the application context and no arguments, so
            // ruleUrl and hostMission stay null until setData runs.
            return Fragment.instantiate(KShareApplication.getInstance(), TaskMcFragment::class.qualifiedName, null) as TaskMcFragment
        }
    }
}
