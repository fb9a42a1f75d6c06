package cn.gallavia.blackbeauty.base.bean

/**
 * Answer of an SMS code request: the session id that goes back with the code, and the account the phone
 * is already bound to (bindinfo.uid empty when none).
 */
class VerifiCodeResult : BaseModel() {
    var smssid: String? = null
    var bindinfo: BindInfo? = null

    class BindInfo : java.io.Serializable {
        var uid: String? = null
        var nickname: String? = null
    }
}
