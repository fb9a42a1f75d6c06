/*
 * Shows fan avatars in a horizontal list and sizes the view's width to fit the avatars it shows.
 * The constructor reads a visible-count limit from the styled attributes and sets up a view-DSL
 * template that uses FansUserIconSegment items. setData keeps at most maxDataCount users. If no
 * adapter exists yet it stores them as a tag; otherwise it writes them into the adapter's segment
 * data. It then sets the layout width, and canScroll decides whether touches are handled at all.
 */
package cn.gallavia.blackbeauty.room.game.fans.views

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

import cn.gallavia.blackbeauty.base.util.dp2px
import cn.gallavia.blackbeauty.room.game.fans.model.FansUser
import cn.gallavia.blackbeauty.room.game.fans.segments.FansUserIconSegment
import cn.symetix.gallavia.R

import com.garretra.kshare.utils.ULog

import org.dortevel.viewdsl.Config
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.template

import kotlin.math.pow

class FansRecyclerView(ctx: Context, attr: AttributeSet?) : RecyclerView(ctx, attr) {

    /**
     * Width of one avatar slot in pixels, multiplied by the number of visible items in setData.
     */
    private val ITEM_WIDTH = 38.dp2px()

    /**
     * Defaults to Int.MAX_VALUE, so without the attribute the width follows only the number of
     * items.
     */
    private var maxShowCount: Float = Int.MAX_VALUE.toFloat()
    /**
     * Upper limit on how many users setData takes from its input.
     */
    private var maxDataCount = 10

    /**
     * When false, dispatchTouchEvent returns false, so neither the list nor its items get any
     * touch.
     */
    var canScroll = true

    init {
        val att = context.obtainStyledAttributes(attr, R.styleable.FansRecyclerView);
        // Read as a float, so a fractional limit such as 4.5 gives room for four and a half
        // avatars.
        maxShowCount = att.getFloat(0, Int.MAX_VALUE.toFloat())

        att.recycle()
        template {
            item { FansUserIconSegment::class.java }
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }


    }

    /**
     * A null list leaves the data and the width unchanged, since all the work runs inside
     * fans?.let.
     */
    fun setData(fans: List<FansUser>?) {
        ULog.out("FansRecyclerView.setData:"+fans?.size)
        var data = ArrayList<FansUser>()
        fans?.let {
            // Keeps the first maxDataCount entries: 15 fans give 10, and 3 fans give all 3.
            var fans_show = it.subList(0, Math.min(maxDataCount, it.size))
            val config = Config(false, false, -1, true)
            if (config.appendToHead) {
                config.appendPos = 0
            }
            // Any non-negative appendPos turns on append, so the adapter's existing data is kept.
            if (config.appendPos >= 0) {
                config.append = true
            }
            if (adapter == null) {
                // 还没有adapter时先把数据存到tag里, 创建adapter时再取出
                setTag(2.0.pow(30.0).toInt(), fans_show)
            } else {
                val adpt = adapter as RecyclerViewAdpt<*>
                if (!config.append) {
                    adpt.segmentSets.data.clear()
                }
                // A negative appendPos appends at the end of the current data; otherwise it
                // inserts at that index.
                val pos = if (config.appendPos < 0) adpt.segmentSets.data.size else config.appendPos
                adpt.segmentSets.data.addAll(pos, fans_show)
                if (config.notify) {
                    adpt.notifyDataSetChanged()
                }
            }
            // Example: with maxShowCount 4.5 and 10 users, the width is 4.5 × ITEM_WIDTH; with 3
            // users it is 3 × ITEM_WIDTH.
            var showWidth = Math.min(maxShowCount, fans_show.size.toFloat())*ITEM_WIDTH
            var size = showWidth.toInt()
            ULog.out("FansRecyclerView.size:"+size)
            // layoutParams must already be set, for example by the parent layout, before setData
            // is called.
            this.layoutParams.width = size
            this.requestLayout()
        }



    }


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (canScroll) {
            return super.dispatchTouchEvent(ev)
        } else {
            return false
        }
    }

    /**
     * Builds six users who all share the first user's face URL, for showing placeholder data.
     */
    fun simulationData(): List<FansUser> {
        var user1 = FansUser()
        user1.face = "https://pics0.baidu.com/feed/a71ea8d3fd1f4134ced61ebfe906f4cdd0c85e2a.jpeg?token=2cf133144115ce8523a924be66c518cf&s=7167587ECE742C9A54B32FB80300B01A"
        var user2 = FansUser()
        user2.face = user1.face

        var user3 = FansUser()
        user3.face = user1.face

        var user4 = FansUser()
        user4.face = user1.face

        var user5 = FansUser()
        user5.face = user1.face

        var user6 = FansUser()
        user6.face = user1.face
        var users = ArrayList<FansUser>()
        users.add(user1)
        users.add(user2)
        users.add(user3)
        users.add(user4)
        users.add(user5)
        users.add(user6)
        return users
    }

}
