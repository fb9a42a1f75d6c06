/*
 * Holds one signature post and its author data as Gson reads it. time turns the raw dateline into
 * display text on each read.
 */
package cn.gallavia.blackbeauty.base.bean

import cn.symetix.gallavia.room.message.User
import com.garretra.kshare.requestobjs.Extension
import com.garretra.kshare.utils.DateUtil
import java.util.HashMap

class SigNatureBean : BaseModel() {
    var nickname: String? = null
    var listend_count: String? = null
    var dateline: String? = null
    var author: String? = null
    var uid: String? = null
    var face: String? = null
    var content: String? = null
    var tid: String? = null
    var allCount: Int = 0
    var atUsers: HashMap<String, String>? = null
    var tags: HashMap<String, String>? = null
    var user: User? = null
    var extension: Extension? = null
    var authIcon: String? = null
    var level: Int = 1

    /**
     * Returns null when dateline is null. Otherwise it parses dateline as a Long, which throws
     * NumberFormatException for non-numeric text, and passes the result to DateUtil.converTime.
     */
    val time: String?
        get() = if (dateline == null) null else DateUtil.converTime(java.lang.Long.parseLong(dateline!!))

}
