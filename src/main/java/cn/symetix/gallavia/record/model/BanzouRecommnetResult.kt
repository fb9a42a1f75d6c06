/*
 * Carries a nullable string map named recomment_mv and a nullable filterid.
 */
package cn.symetix.gallavia.record.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

class BanzouRecommnetResult : BaseModel() {
    var recomment_mv: Map<String, String>? = null
    var filterid: String? = null
    /**
     * toString shows only recomment_mv, under the label recordment_mv, and leaves filterid out.
     */
    override fun toString(): String {
        return "recordment_mv: $recomment_mv"
    }
}
