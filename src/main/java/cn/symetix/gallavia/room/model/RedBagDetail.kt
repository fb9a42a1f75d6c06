/*
 * Pairs a RedBag with a Task; RedBag.status reads the bag's own task, not this one.
 */
package cn.symetix.gallavia.room.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

class RedBagDetail : BaseModel() {
    var data: RedBag? = null
    var task: Task? = null
}
