/*
 * Shows a horizontally scrolling list of room cards for a RoomList and renders each Room with
 * CardRoomItem2 through a SegmentSets adapter. When an item sends a "click" event, every adapter
 * entry is converted to the share-layer room type. LiveRoomShareObject is then launched with that
 * list and the clicked index. The adapter factory picks up any list, header map or footer map
 * already stored in view tags. After the adapter is attached, the rooms are bound, the refresh
 * view is hidden and the title is shown if one is present.
 */
package cn.gallavia.blackbeauty.main.jingxuan.segments

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cn.gallavia.blackbeauty.base.bean.Room
import cn.gallavia.blackbeauty.base.bean.RoomList
import cn.gallavia.blackbeauty.base.util.getActivity
import cn.symetix.gallavia.R
import cn.symetix.gallavia.room.test.LiveRoomShareObject

import com.garretra.kshare.requestobjs.ConvertClass
import com.garretra.kshare.utils.ULog

import java.util.LinkedList

import kotlin.math.pow

import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Config
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.TypeInfo
import org.dortevel.viewdsl.anno.Bind
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.bindSets

@BindAuto
class CardRoomsItem2 : Segment<RoomList>() {
    /**
     * Filled in by the view binding from R.id.recyclerView; while it is null, the list setup and
     * room binding are skipped.
     */
    @Bind(id = R.id.recyclerView)
    var recyclerView: RecyclerView? = null

    var ll_refresh:View? = null

    var tv_name:TextView? = null

    override fun onBind(bindCtx: BindingContext<RoomList>) {

        recyclerView?.also { view ->

            view.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)

            // dont forget attaching the adapter
            view.adapter = RecyclerViewAdpt {
                // The adapter runs this block to get its SegmentSets, so the click callback, item
                // type and any data carried over from tags are all set up here.
                SegmentSets(view.context).also { sets ->
                    sets.callback { event ->
                        if ("click" == event.eventType)
                        {
                            (event.data as Room).also {

                                ULog.d("clicked: ${it.name}")

                                // The clicked Room is found by equality in the adapter data; a
                                // room that is no longer in the list gives -1, and then nothing is
                                // launched.
                                val pos = sets.data.indexOf(it)
                                if (pos < 0) {
                                    return@also
                                }

                                // Every element of sets.data is cast to Room and converted in
                                // order, so pos still points at the clicked room in the launched
                                // list; for example, clicking the third card passes pos 2.
                                val list = LinkedList<com.garretra.kshare.requestobjs.Room>().also { rooms ->
                                    for(i in sets.data.indices)
                                    {
                                        (sets.data[i] as Room).also { r->
                                            rooms.add(ConvertClass.convertRoomObj(r))
                                        }
                                    }
                                }

                                (view.getActivity() as Context).also { ctx->
                                    LiveRoomShareObject.launch(ctx, list, pos)
                                }
                            }
                        }
                    }
                    // Every data element is rendered by the CardRoomItem2 segment.
                    sets.item { CardRoomItem2::class.java }

                    // data bound before the adapter existed is kept in view tags under 2^30, 2^30 + 1 and 2^30 + 2
                    var tag1 = view.getTag(2.0.pow(30).toInt())
                    var tag2 = view.getTag(2.0.pow(30).toInt() + 1)
                    var tag3 = view.getTag(2.0.pow(30).toInt() + 2)

                    (tag1 as? MutableList<Any>)?.also { list ->
                        sets.data = list
                    }
                    (tag2 as? MutableMap<Int, Any>)?.also { map ->
                        sets.dataHeader = map
                    }
                    (tag3 as? MutableMap<Int, Any>)?.also { map ->
                        sets.dataFooter = map
                    }

                    // Posted so it runs after the current layout pass; the span lookup is
                    // installed only when the layout manager is a GridLayoutManager.
                    view.post {
                        (view.layoutManager as? GridLayoutManager)?.also { manager ->
                            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(pos: Int): Int {
                                    // Header and footer positions take the full row. Other
                                    // positions subtract the header count to index the data, so
                                    // with 2 headers, position 5 reads data[3]. When no span block
                                    // or type block is set, the span falls back to 1.
                                    return if (!sets.isHeader(pos) && !sets.isFooter(pos)) {
                                        sets.spanBlock?.let { spanBlock ->
                                            val index = pos - sets.headerSize()
                                            val info = TypeInfo(index, sets.data[index])
                                            sets.typeBlock?.let { typeBlock -> spanBlock.invoke(typeBlock.invoke(info)) }
                                        } ?: 1
                                    } else {
                                        manager.spanCount
                                    }
                                }
                            }
                        }
                    }


                }
            }

            // Rooms are bound only when both the RoomList and its rooms list are non-null;
            // otherwise no new data is bound here.
            bindCtx.data?.rooms?.also { rooms ->
                view.bindSets<Room>(rooms, Config(false, false, -1, true))
            }
        }

        if(ll_refresh!=null){
            ll_refresh?.visibility = View.INVISIBLE
        }

        // A missing or empty title leaves tv_name's current text as it is instead of clearing it.
        if (!bindCtx.data?.roomtitle.isNullOrEmpty()){
            tv_name?.text = bindCtx.data?.roomtitle
        }
    }

    override fun onCreateView(): Int {
        return R.layout.bb_item_room_card_v2
    }

}
