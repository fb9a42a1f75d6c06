package cn.symetix.gallavia.record.model

import cn.gallavia.blackbeauty.base.bean.BaseModel
import cn.symetix.gallavia.mv.bean.MV

/**
 * The MV theme recommended for an accompaniment (user_banzou_res), as one theme zip, with the
 * filter that goes with it.
 */
class BanzouRecommentRes : BaseModel() {
    var recomment_mv: MV.Content.Result.Theme.Zip? = null
    var filterid: String? = null
    override fun toString(): String {
        return "BanzouRecommentRes(recomment_mv=${recomment_mv?.id}, filterid=$filterid)"
    }
}
