/*
 * Binds a titled card that shows a horizontal row of users for a UserList item. The inner
 * RecyclerView gets a segment adapter whose rows are CardUserItem, and the list's ac_users are
 * then loaded into it. Tapping a user turns every listed user's room into a room list and passes
 * that list, with the tapped position, to LiveRoomShareObject.launch. The refresh control asks the
 * injected presenter for a new card, and the title comes from the list's title.
 */
package cn.gallavia.blackbeauty.main.jingxuan.segments

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.gallavia.blackbeauty.base.bean.User
import cn.gallavia.blackbeauty.base.bean.UserList
import cn.gallavia.blackbeauty.base.util.getActivity
import cn.gallavia.blackbeauty.main.presenter.PickFullPresenter
import cn.symetix.gallavia.R
import cn.symetix.gallavia.room.test.LiveRoomShareObject
import com.garretra.kshare.requestobjs.ConvertClass
import com.garretra.kshare.requestobjs.Room
import java.util.LinkedList
import kotlin.math.pow
import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Config
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.TypeInfo
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.BindAuto

@BindAuto
class CardUsersItem : Segment<UserList>() {

    var recyclerView: RecyclerView? = null

    var ll_refresh: View? = null

    var tv_name: TextView? = null

    /**
     * Must be supplied before the refresh control is tapped, because it is lateinit and reading it
     * unset throws.
     */
    @Argument
    lateinit var presenter: PickFullPresenter

    override fun onCreateView(): Int {
        return R.layout.bb_item_room_card_v2
    }


    override fun onBind(bindCtx: BindingContext<UserList>) {
        recyclerView?.let { rcv ->
            rcv.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
            // The block builds the SegmentSets that this RecyclerViewAdpt wraps, and onBind later
            // reaches the same object through segmentSets to change its data.
            rcv.adapter = RecyclerViewAdpt{
                val adapter = SegmentSets(rcv.context)
                adapter.callback {
                    when(it.eventType) {
                        "click" -> {
                            val user = it.data as User
                            // indexOf compares by equality, so a user no longer in the data gives
                            // -1 and the tap is ignored.
                            val index = adapter.data.indexOf(user)
                            if (index >= 0) {
                                val rooms: MutableList<Room> = LinkedList()
                                // Every item must be a User or the cast throws. The room list
                                // keeps the adapter's order, so index still points at the tapped
                                // user's room.
                                for (i in 0 until adapter.data.size) {
                                    val u = adapter.data[i] as User
                                    rooms.add(ConvertClass.convertRoomObj(u.room))
                                }
                                LiveRoomShareObject.launch(rcv.getActivity(), rooms, index)
                            }
                        }
                    }
                }
                adapter.item { CardUserItem::class.java }

                //数据加载
                val dataBody = rcv.getTag(2.0.pow(30.0).toInt())
                val dataHeader = rcv.getTag(2.0.pow(30.0).toInt() + 1)
                val dataFoot = rcv.getTag(2.0.pow(30.0).toInt() + 2)
                if (dataBody is MutableList<*>) adapter.data = dataBody as MutableList<Any>
                if (dataHeader is MutableMap<*, *>) adapter.dataHeader = dataHeader as MutableMap<Int, Any>
                if (dataFoot is MutableMap<*, *>) adapter.dataFooter = dataFoot as MutableMap<Int, Any>


                // Posted, so the check sees whichever layout manager the view holds when the
                // message runs. Only a GridLayoutManager gets this span rule.
                rcv.post {
                    rcv.layoutManager?.apply {
                        if(this is GridLayoutManager) {
                            this.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup()
                            {
                                override fun getSpanSize(pos: Int): Int {
                                    var spanSize = 1

                                    // Headers and footers fill the whole row. A body item spans 1
                                    // unless both spanBlock and typeBlock are set. With two
                                    // headers, position 5 maps to data index 3.
                                    if(!adapter.isHeader(pos) && !adapter.isFooter(pos))
                                    {
                                        adapter.spanBlock?.let { spanBlock->
                                            val realPos = pos - adapter.headerSize()
                                            val data= TypeInfo(realPos, adapter.data[realPos])
                                            val typeBlock = adapter.typeBlock
                                            if (typeBlock != null) {
                                                spanSize = spanBlock(typeBlock.invoke(data))
                                            }
                                        }
                                    }
                                    else {
                                        spanSize = this@apply.spanCount
                                    }

                                    return spanSize
                                }
                            }
                        }
                    }
                }

                adapter
            }

            // A null ac_users leaves the current rows as they are.
            bindCtx.data.ac_users?.let { list ->
                val config = Config(false, false, -1, true)
                // appendToHead forces position 0, and any position of 0 or more switches on append
                // mode; otherwise the old rows are cleared first. For example, with 3 rows,
                // appendPos -1 and append false, the list is cleared, pos becomes 0 and the new
                // users become the only rows.
                if(config.appendToHead) config.appendPos = 0
                if(config.appendPos >= 0) config.append = true
                if (rcv.adapter == null)
                {
                    // Stores the list under the same key that the adapter block reads as body
                    // data.
                    rcv.setTag(2.0.pow(30.0).toInt(), list)
                }
                else{
                    (rcv.adapter as RecyclerViewAdpt<*>).let { radpt->
                        if (!config.append) {
                            radpt.segmentSets.data.clear()
                        }
                        val pos =
                                if (config.appendPos < 0) radpt.segmentSets.data.size
                                else config.appendPos
                        radpt.segmentSets.data.addAll(pos, list)
                        // When notify is false, the adapter is not told that its data changed.
                        if (config.notify) radpt.notifyDataSetChanged()
                    }
                }

            }
        }

        ll_refresh?.let { changeBtn ->
            changeBtn.visibility = View.VISIBLE
            changeBtn.setOnClickListener {
                // Uses the presenter injected through the Argument field.
                presenter.refreshUserCard()
            }
        }

        tv_name?.text = bindCtx.data.title

    }
}
