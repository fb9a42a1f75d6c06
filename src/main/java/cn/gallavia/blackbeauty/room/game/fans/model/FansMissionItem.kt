package cn.gallavia.blackbeauty.room.game.fans.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

/**
 * One row of the fans' mission: the task and what completing it gives.
 */
class FansMissionItem : BaseModel() {
    var task: Task? = null
    var reward: FansReward? = null
}
