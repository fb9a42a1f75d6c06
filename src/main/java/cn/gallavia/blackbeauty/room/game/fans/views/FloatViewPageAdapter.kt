/*
 * Supplies a ViewPager with one view per game type. The views are kept in an insertion-ordered map
 * and shown newest first, so position 0 is the last type added. add and delete change the map and
 * call notifyDataSetChanged. instantiateItem maps a position to its type through the reversed key
 * order and creates the view only when needed. getItemPosition maps a view back to that reversed
 * index so the pager keeps, moves or drops pages after a change.
 */
package cn.gallavia.blackbeauty.room.game.fans.views

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import cn.symetix.gallavia.room.game.guess.GuessView
import cn.symetix.gallavia.room.message.LiveGameMessage
import cn.symetix.gallavia.room.message.LiveGameMessage.GameType
import cn.symetix.gallavia.widget.AnnualView
import cn.symetix.gallavia.widget.BoxView
import cn.symetix.gallavia.widget.FansView

class FloatViewPageAdapter(context: Context) : PagerAdapter() {

    var context: Context = context

    /**
     * The LinkedHashMap keeps insertion order, which every reversed position lookup relies on.
     */
    private var views = LinkedHashMap<LiveGameMessage.GameType, View?>()


    fun add(gameType: LiveGameMessage.GameType) {
        // Adding a type twice does nothing and sends no notification.
        if (views.containsKey(gameType)) return
        if (views[gameType] == null) {
            // createView already stores the view in the map; a type with no case in createView
            // gets a null value.
            views.put(gameType, createView(context, gameType))
        }

        notifyDataSetChanged()

    }

    fun delete(gameType: LiveGameMessage.GameType) {
        if (views.containsKey(gameType)) {
            views.remove(gameType)
            notifyDataSetChanged()
        }
    }


    /**
     * 获取对应类型的View
     */
    operator fun get(gameType: LiveGameMessage.GameType): View? {
        return views[gameType]
    }

    /**
     * 判断View是否就是instantiateItem返回的对象
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
       return  view == obj
    }

    override fun getItemPosition(obj: Any): Int {
        // A view that is no longer in the map gets POSITION_NONE, so the pager destroys its page.
        if (views.containsValue(obj as View)) {
            views.entries.reversed().forEach {

                if (it.value == obj) {
                    // Example: after adding BOX and then FANS, the FANS view is at position 0 and
                    // the BOX view at 1.
                    return views.keys.reversed().indexOf(it.key)
                }

            }
        } else {
            return POSITION_NONE
        }
        return super.getItemPosition(obj)
    }


    /**
     *  创建View添加到管理
     */
    fun createView(context: Context, gameType: LiveGameMessage.GameType): View? {
        // Types without a branch leave the map unchanged, so the lookup below returns whatever is
        // stored, or null.
        when (gameType) {
            GameType.BOX -> {
                views[gameType] = BoxView(context)
            }
            GameType.GUESS -> {
                views[gameType] =  GuessView(context)

            }
            GameType.FANS -> {
                views[gameType] = FansView(context)
            }

            GameType.ANNUAL -> {
                views[gameType] = AnnualView(context)
            }
            else -> {}
        }
        return views[gameType]
    }

    /**
     * 创建View,并且添加到ViewGroup
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Same reversed order as getItemPosition: keys [BOX, GUESS] put GUESS at position 0.
        val type = views.keys.toList().reversed()[position]


        //为管理缓存View
        if (views[type] == null) {
            views.put(type, createView(container.context, type))
        }

        container.addView(views[type])

        return views[type]!!
    }

    /**
     * 从ViewGroup移除View
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Only detaches the view; it stays in the map, so instantiateItem adds the same instance
        // again later.
        container.removeView(obj as View)
    }


    /**
     * 数量
     */
    override fun getCount(): Int {
        return views.size
    }

}
