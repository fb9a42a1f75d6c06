/*
 * Holds one fan group's display data: name, fan count, current mission progress and an optional
 * member list.
 */
package cn.gallavia.blackbeauty.room.game.fans.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

class FansGroup : BaseModel() {

    var url: String = ""
    var name: String = ""
    var fans_count: Int = 0
    var current_mission_name: String = ""
    var completed_ratio: Float = 0f
    var fans: List<FansUser>? = null

}
