/*
 * Binds a RoomList into a card whose horizontal RecyclerView shows one CardRoomItem row per room,
 * and chooses which row plays video through the static CardRoomItem.playPosi. Each bind stops and
 * destroys the shared player in CardRoomItem.tjIjkPlayer, then picks the first room with a
 * non-empty video among the first three. When a row reports "complete", findNextVideo moves the
 * pick forward, wrapping back within the fully visible rows. When scrolling stops, the pick is
 * moved into view if needed, and statisticalData reports the visible room ids, split into image
 * and video groups. The companion's onResume and onPause forward to the shared player.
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
import com.garretra.kshare.requestobjs.StatisticalAboutRoom
import com.garretra.kshare.utils.ULog

import java.util.LinkedList

import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Config
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.TypeInfo
import org.dortevel.viewdsl.anno.Bind
import org.dortevel.viewdsl.anno.BindAuto

import tv.danmaku.ijk.media.DJVideoView

/**
 * Segment for one card, bound with a RoomList and inflated from the layout returned by
 * onCreateView.
 */
@BindAuto
class CardRoomsItem : Segment<RoomList>() {

    companion object {
        /**
         * Acts on the static player shared by all cards, so it needs no instance; if no player is
         * set, nothing happens.
         */
        fun onResume() {
            CardRoomItem.tjIjkPlayer?.apply {
                ULog.d("ijkplayer", "start")
                (this as DJVideoView).start()
            }

        }

        /**
         * Pauses the same shared player that onResume starts; nothing happens when it is null.
         */
        fun onPause() {
            CardRoomItem.tjIjkPlayer?.apply {
                ULog.d("ijkplayer", "pause")
                (this as DJVideoView).pause()
            }
        }

    }

    /**
     * Bound by view id; the horizontal layout manager and a new adapter are set on it during every
     * onBind.
     */
    @Bind(id = R.id.recyclerView)
    var recyclerView: RecyclerView? = null
    var tv_name: TextView? = null
    var ll_refresh: View? = null
    /**
     * Kept as a field so the completion callback and scroll listener read the list from the latest
     * bind.
     */
    var mRoomList:RoomList = RoomList()
    override fun onBind(bindCtx: BindingContext<RoomList>) {
        CardRoomItem.tjIjkPlayer?.apply {
            (this as DJVideoView).stop()
            (this as DJVideoView).onDestroy()

        }
        mRoomList = bindCtx.data
        bindCtx.data.rooms?.let {
            CardRoomItem.playPosi = -1
            CardRoomItem.tjIjkPlayer = null
            // Only the first three rooms are considered for autoplay. With rooms [no video, video,
            // video], playPosi becomes 1; if none of them has a video, it stays -1.
            val count = if (it.size > 3) 3 else it.size
            if (count > 0) {
                var posi = 0

                do {
                    if (it[posi].video.isNullOrEmpty() == false) {
                        CardRoomItem.playPosi = posi
                        break
                    }
                    posi ++
                }while (posi < count)
            }
        }

        recyclerView?.apply {
            this.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = RecyclerViewAdpt {
                SegmentSets(this@apply.context).apply segmentSets@{
                    callback {
                        if ("complete" == it.eventType){
                            ULog.d("视频"," 播放完成 开始播放下一个 ")
                            var posi = -1
                           if (this@apply.layoutManager is LinearLayoutManager){
                               val linearlayoutmanager = this@apply.layoutManager as LinearLayoutManager
                               val fristPosi =  linearlayoutmanager.findFirstCompletelyVisibleItemPosition()
                               val secondPosi = linearlayoutmanager.findLastCompletelyVisibleItemPosition()
                               // First searches after the current pick up to the last fully
                               // visible row. If that fails, it wraps from the first fully visible
                               // row up to and including the current pick. Example: visible 0..2,
                               // playPosi 2: 3..2 is rejected, so 0..2 is searched.
                               posi = findNextVideo(CardRoomItem.playPosi+1, secondPosi,mRoomList)
                               if (posi == -1){
                                   posi = findNextVideo(fristPosi,CardRoomItem.playPosi,mRoomList)
                               }
                               ULog.d("视频"," 播放完成 下一个播放index== $posi")
                                // -1 means no video row was found in range, so the current pick
                                // and the rows are left unchanged.
                                if (posi != -1){
                                    CardRoomItem.playPosi = posi
                                    // Rebinding just the chosen row lets that row read the new
                                    // playPosi.
                                    this@apply.adapter?.notifyItemChanged(posi)
                                }

                            }

                        }else if ("click" == it.eventType) {
                            val room = it.data as Room
                            ULog.d("clicked: ${room.name}")
                            // Position of the clicked room in the adapter data; a room that is not
                            // found gives -1 and nothing is launched.
                            val position = this.data.indexOf(room)
                            if (position >= 0) {
                                val list = LinkedList<com.garretra.kshare.requestobjs.Room>()
                                // Every data entry is cast to Room and converted, so the launched
                                // list matches adapter order and position stays valid.
                                for (x in 0..(this.data.size-1)){
                                    val room = this.data[x] as Room
                                    list.add(ConvertClass.convertRoomObj(room))
                                }
                                LiveRoomShareObject.launch(this@apply.getActivity() as Context, list, position)
                            }
                        }
                    }
                }.item {
                    CardRoomItem::class.java
                }.also { sets ->
                    // Data, header and footer staged on the view's tags before the adapter existed
                    this.getTag(Math.pow(2.0, 30.0).toInt())?.apply {
                        // A tag of another type is ignored and the segment set keeps its own data.
                        if (this is MutableList<*>) {
                            @Suppress("UNCHECKED_CAST")
                            sets.data = this as MutableList<Any?>
                        }
                    }

                    this.getTag(Math.pow(2.0, 30.0).toInt()+1)?.apply {
                        if (this is MutableMap<*, *>){
                            @Suppress("UNCHECKED_CAST")
                            sets.dataHeader = this as MutableMap<Int, Any?>
                        }
                    }

                    this.getTag(Math.pow(2.0, 30.0).toInt()+2)?.apply {
                        if (this is MutableMap<*, *>){
                            @Suppress("UNCHECKED_CAST")
                            sets.dataFooter = this as MutableMap<Int, Any?>
                        }
                    }

                    // Headers and footers take the full row of a grid
                    this.post {
                        this.layoutManager?.let {
                            if (it is GridLayoutManager){
                                it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                    // Header and footer rows take every span. Other rows shift
                                    // past the headers: with 2 headers, position 5 maps to data
                                    // index 3, goes through typeBlock and then spanBlock, and
                                    // falls back to 1.
                                    override fun getSpanSize(pos: Int): Int {
                                        return when {
                                            sets.isHeader(pos) || sets.isFooter(pos) -> (it as GridLayoutManager)
                                                    .spanCount
                                            sets.spanBlock != null -> {
                                                val info = TypeInfo(
                                                        pos-sets.headerSize(),
                                                        sets.data[pos-sets.headerSize()])
                                                sets.typeBlock?.let { typeBlock ->
                                                    sets.spanBlock!!.invoke(typeBlock.invoke(info))
                                                } ?: 1
                                            }
                                            else -> 1
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
            // A recycled card is bound again: the listener of its last binding goes first
            this.clearOnScrollListeners()
            this.addOnScrollListener( object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Selection and statistics run only once scrolling has settled, not on each
                    // intermediate state.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE){
                        if (this@apply.layoutManager is LinearLayoutManager){
                            val linearlayoutmanager = this@apply.layoutManager as LinearLayoutManager
                            val fristPosi =  linearlayoutmanager.findFirstCompletelyVisibleItemPosition()
                            val secondPosi = linearlayoutmanager.findLastCompletelyVisibleItemPosition()
                            // The pick changes only when the playing row is no longer fully
                            // visible, so a visible video keeps playing.
                            if (CardRoomItem.playPosi < fristPosi || CardRoomItem.playPosi > secondPosi){
                                val  posi = findNextVideo(fristPosi,secondPosi,mRoomList)
                                ULog.d("视频"," 滑动停止播放位置 index== $posi")
                                if (posi != -1){
                                    CardRoomItem.playPosi = posi
                                    this@apply.adapter?.notifyItemChanged(posi)
                                }
                            }

                            // Statistics use the partly visible range, which can be wider than the
                            // fully visible range used for playback.
                            val firstItem = linearlayoutmanager.findFirstVisibleItemPosition()
                            val lastItem = linearlayoutmanager.findLastVisibleItemPosition()
                            statisticalData(firstItem,lastItem)

                        }

                    }
                }
            })
            bindCtx.data.rooms?.let {
                Config(false, false, -1, true).apply {
                    if (this.appendToHead) {
                        this.appendPos = 0
                    }
                    // A non-negative appendPos turns on append mode, so the existing data is kept.
                    if (this.appendPos>= 0) {
                        this.append = true
                    }
                    if (adapter == null) {
                        setTag(Math.pow(2.0, 30.0).toInt(), it)
                    } else {
                        (adapter as RecyclerViewAdpt<*>).apply adpt@{
                            if (!this@apply.append) {
                                this.segmentSets.data.clear()
                            }
                            // A negative appendPos appends the rooms at the end; otherwise they
                            // are inserted at that index.
                            val pos = if (this@apply.appendPos < 0) this.segmentSets.data.size else this@apply.appendPos
                            this.segmentSets.data.addAll(pos,it)
                            if (this@apply.notify) {
                                this.notifyDataSetChanged()
                            }
                        }

                    }
                }
            }
        }

        // The refresh view is hidden on every bind.
        ll_refresh?.visibility = View.INVISIBLE
        // The title is written only when non-empty; otherwise tv_name keeps whatever text the
        // reused view already had.
        if (bindCtx.data.roomtitle.isNullOrEmpty() == false) {
            (bindCtx.data.roomtitle)?.also { title ->
                tv_name?.text = title

            }
        }
    }

    override fun onCreateView(): Int {
        return R.layout.bb_item_room_card_v2
    }

    fun findNextVideo(startPosi:Int,endPosi:Int,roomlist:RoomList): Int {
        roomlist.rooms?.let {
           // Returns -1 for any empty, reversed or out-of-range span, including the -1 that the
           // layout manager reports when no row is fully visible.
           if (startPosi >=  it.size || endPosi >= it.size || endPosi< startPosi || startPosi <0 || startPosi > endPosi){
               return -1
           }else{
               var posi = startPosi
               // The check reads the old posi before incrementing it, so start and end are both
               // tested. Example: range 2..4 where room 2 has no video and room 3 does returns 3.
               do {
                   if (it[posi].video.isNullOrEmpty() == false) {
                       return posi
                   }
               }while (posi ++!= endPosi)
           }

        }
        return -1
    }

    fun statisticalData(firstPosi: Int,lastPosi: Int){
        val ids = StringBuffer()
        val videoids = StringBuffer()
        mRoomList.rooms?.let {
            // An invalid range leaves both buffers empty, so nothing is uploaded below.
            if (firstPosi >=  it.size || lastPosi >= it.size || lastPosi< firstPosi || firstPosi <0 || firstPosi > lastPosi){
                return@let
            }else{
                var posi = firstPosi
                do {
                    var room = it[posi]
                    if (room.video.isNullOrEmpty()){
                        ids.append("${room.rid}").append(",")
                    }else{
                        videoids.append("${room.rid}").append(",")
                    }
                    posi ++
                }while (posi!= lastPosi +1)
            }

        }
        if (ids.contains(",")) {
            // Drops the trailing comma: "12,15," becomes "12,15".
            statisticalImage.rids = ids.substring(0,ids.lastIndexOf(","))
            statisticalImage.route = "首页-精选-在线直播-图片"
            statisticalImage.upDataInfo()
        }
        if (videoids.contains(",")){
            statisticalVideo.rids = videoids.substring(0,videoids.lastIndexOf(","))
            statisticalVideo.route = "首页-精选-在线直播-视频"
            statisticalVideo.upDataInfo()
        }
    }

    /**
     * Each card instance owns one reporter for video rooms and one for image rooms;
     * statisticalData sets rids and route on them before each upload.
     */
    var statisticalVideo:StatisticalAboutRoom = StatisticalAboutRoom("browseRoom")
    var statisticalImage:StatisticalAboutRoom = StatisticalAboutRoom("browseRoom")


}
