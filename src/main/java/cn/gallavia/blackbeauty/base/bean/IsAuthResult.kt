package cn.gallavia.blackbeauty.base.bean

/**
 * Answer of the identity/real-name checks: auth = 1 when done.
 */
class IsAuthResult : BaseModel() {
    var auth: Int = 0
}
