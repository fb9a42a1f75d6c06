package cn.gallavia.blackbeauty.room.game.fans.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

/**
 * The fans' side of the fan-club tasks: whether I joined (joined > 0), the shared progress
 * (current) and the mission rows.
 */
class FansMission : BaseModel() {
    var joined: Int = 0
    var current: Int = 0
    var missions: List<FansMissionItem>? = null
}
