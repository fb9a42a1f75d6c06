/*
 * Describes one room as Gson reads it. Its two computed properties derive a RoomClass from the
 * type strings each time they are read.
 */
package cn.gallavia.blackbeauty.base.bean

import android.text.TextUtils
import com.garretra.kshare.requestobjs.Room.RoomClass

class Room : BaseModel() {

    var name: String? = null
    var rid: String? = null
    var img_path_m: String? = null
    var owner: User? = null
    var onmic_media_type: String? = null
    var micnt: Int = 0
    var hasDrawing: Boolean = false
    var video: String? = null
    var label: String? = null
    var label_bg: String? = null
    var usercount: Int = 0
    var cicon: String? = null
    var roomtype: String? = null
    var type: String? = null
    var pkroom: String? = null
    var room_from_value: String? = null

    var anchor: User? = null
    var mics: List<User>? = null
    var anchor_banzou: Banzou? = null

    var top: Int = 0
    var topTitleTxt: String = ""

    /**
     * Uses type when it is neither null nor empty; otherwise it uses roomtype. For example, type
     * "" with roomtype "x" looks up "x".
     */
    val roomClass: RoomClass
        get() = RoomClass.getType(if (!TextUtils.isEmpty(type)) type else roomtype)

    /**
     * Follows roomClass, so it is recomputed on every read.
     */
    val isLongMic: Boolean
        get() = roomClass.isShow
}
