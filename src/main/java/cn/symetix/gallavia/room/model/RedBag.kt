/*
 * Models one red bag as returned by the create, detail and list endpoints. Its derived values are
 * computed on each read. status parses the task's status string, type passes hbtype to
 * RedBagType.getType, and gifttype drives both the cash check and the unit label.
 */
package cn.symetix.gallavia.room.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

import com.garretra.kshare.requestobjs.RedBagItem

class RedBag : BaseModel() {
    var amount = 0
    var btime: Long = 0
    var ctime: Long = 0
    var current_time: Long = 0
    var etime: Long = 0
    var gifttype = 0
    var money: Long = 0
    var task: Task? = null
    var id: String = ""
    var uid: String = ""
    var rid: String = ""
    var gift: String = ""
    var roomowner: String = ""
    var hbtype: String = "all"
    var fid: String = ""
    var followuid: String = ""
    var comment: String = ""
    var hbicon: String = ""
    var follow_face: String = ""
    var nickname: String = ""
    var follow_nickname: String = ""
    /**
     * Captured once at construction in whole seconds; integer division drops the remainder, so
     * 12_345_678 ms becomes 12_345.
     */
    var current_phone_time: Long = System.currentTimeMillis() / 1000
    // 粉丝团的id
    var fansgroup_gid: String = ""
    var title: String = ""

    var cash_tip: String = ""

    val status: RedBagStatus
        get() {
            try {
                task?.let {
                    it.status?.let {
                        return RedBagStatus.valueOf(it.uppercase())
                    }
                }

            } catch (e : Exception){

            }
            return RedBagStatus.TODO
        }

    val type: RedBagItem.RedBagType
        get() = RedBagItem.RedBagType.getType(hbtype)

    /**
     * Code 5 is also the code that giftTypeText labels 元.
     */
    val isCashRedBag: Boolean
        get() = 5 == gifttype

    val giftTypeText: String
        get() {
            return when (gifttype) {
                1 -> {
                    "钻石"
                }
                2 -> {
                    "星星"
                }
                5 -> {
                    "元"
                }
                else -> {
                    "爱币"
                }
            }
        }
}
