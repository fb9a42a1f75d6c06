package cn.gallavia.blackbeauty.room.game.fans.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

/**
 * One fan-club task: its name and its progress, current of value.
 */
class Task : BaseModel() {
    var name: String = ""
    var current: Int = 0
    var value: Int? = null
}
