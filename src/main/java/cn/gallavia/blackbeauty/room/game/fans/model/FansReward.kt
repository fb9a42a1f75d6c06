package cn.gallavia.blackbeauty.room.game.fans.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

/**
 * The reward of a fan-club mission: its name and icon.
 */
class FansReward : BaseModel() {
    var name: String = ""
    var icon: String = ""
}
