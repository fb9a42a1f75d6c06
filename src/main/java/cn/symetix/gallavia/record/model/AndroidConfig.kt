/*
 * Holds one nullable up_video value, which toString prints after a fixed label.
 */
package cn.symetix.gallavia.record.model

import cn.gallavia.blackbeauty.base.bean.BaseModel

class AndroidConfig : BaseModel() {
    var up_video: String? = null
    override fun toString(): String {
        return "AndroidConfig up_video:$up_video";
    }
}
