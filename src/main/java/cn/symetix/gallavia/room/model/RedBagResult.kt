/*
 * Wraps the nullable user list returned by the result and follow-users endpoints.
 */
package cn.symetix.gallavia.room.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

class RedBagResult : BaseModel() {
    var result: List<RedBagUser>? = null
}
