package cn.gallavia.blackbeauty.room.game.fans.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

/**
 * The host's side of the fan-club tasks: the mission name, its reward and its tasks.
 */
class HostMission : BaseModel() {
    var name: String = ""
    var reward: FansReward? = null
    var tasks: List<Task>? = null
}
