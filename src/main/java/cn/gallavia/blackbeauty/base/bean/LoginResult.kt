package cn.gallavia.blackbeauty.base.bean

/**
 * Answer of a login: the user, the session token (sig), and new = 1 for a just-registered account.
 */
class LoginResult : BaseModel() {
    var result: User? = null
    var sig: String? = null
    @JvmField var new: Int = 0

    fun getNew(): Int = new
}
