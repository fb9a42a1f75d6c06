package cn.gallavia.blackbeauty.base.bean

import java.io.Serializable

/**
 * A media resource of a comment: type ("video" or a picture type), its URL, cover and resolution ("WxH").
 */
class ResInfo : Serializable {
    var rid: Int = 0
    var type: String? = null
    var url: String? = null
    var cover: String? = null
    var resolution: String? = null
}
