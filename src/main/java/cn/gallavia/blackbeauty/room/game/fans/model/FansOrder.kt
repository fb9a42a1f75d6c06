package cn.gallavia.blackbeauty.room.game.fans.model

import cn.gallavia.blackbeauty.base.bean.BaseModel
import com.garretra.kshare.requestobjs.Gift

/**
 * Answer of FansApi.getFansOrder (read by FansOrderParser): the membership terms on sale, as gifts
 * (title, price, days), and the end of my current membership.
 */
class FansOrder : BaseModel() {
    var gifts: ArrayList<Gift>? = null
    var fans_etime: String? = null
}
