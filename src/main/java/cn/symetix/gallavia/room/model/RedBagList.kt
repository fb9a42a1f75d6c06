/*
 * Wraps the nullable red bag list returned by both list endpoints.
 */
package cn.symetix.gallavia.room.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

class RedBagList : BaseModel() {
    var result: List<RedBag>? = null
}
