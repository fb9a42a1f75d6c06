/*
 * Holds one page of rooms plus an optional top room. It tells paging code whether to load more.
 */
package cn.gallavia.blackbeauty.base.bean

import com.google.gson.annotations.SerializedName
import com.garretra.kshare.utils.ULog
import org.dortevel.fastapi.i.PageCondition

class RoomList : BaseListModel() {
    var roomtitle: String? = null
    var rooms: List<Room>? = null

	/**
	 * Filled from the JSON key top.
	 */
	@SerializedName("top")
    var top_room: Room? = null
    var toptitle:String? = null
    var tag=1
    override fun toString(): String {
        return "RoomList(roomtitle=$roomtitle, rooms=$rooms, top_room=$top_room)"
    }

    /**
     * moreType is ignored. With limit 20, a total of 20 gives true and a total of 7 gives false.
     */
    override fun hasMore(moreType: PageCondition.MoreType): Boolean {
        ULog.out("hasMore(RoomList):total=$total,limit=$limit");
        return  this.total>=this.limit
    }
}
