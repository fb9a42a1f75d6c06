/*
 * Holds a share signature string and a uid, both defaulting to empty.
 */
package cn.gallavia.blackbeauty.base.bean

class ShareSig : BaseModel() {
    var share_sig: String? = ""
    var uid : String? = ""
}
