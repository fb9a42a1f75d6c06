package cn.gallavia.blackbeauty.room.game.fans.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

/**
 * Answer of FansApi.getFansTask for one host: the club's members and count, the rules page, and
 * the host's and the fans' missions.
 */
class FansGameTask : BaseModel() {
    var fans_count: Int = 0
    var fans: List<FansUser>? = null
    var rule_url: String? = null
    var host_mission: HostMission? = null
    var fans_mission: FansMission? = null
}
