package cn.gallavia.blackbeauty.room.game.fans.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

/**
 * One member of a host's fan club (room fans_group_v2, account fans_group, fans task answer).
 */
class FansUser : BaseModel() {
    var uid: String = ""
    var nickname: String = ""
    var face: String = ""
}
