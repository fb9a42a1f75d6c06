package cn.gallavia.blackbeauty.base.bean

/**
 * Answer of the identity/real-name checks: auth (or is_auth) = 1 when done; auth_check_interval is how
 * long, in seconds, a passed check holds before it is asked again.
 */
class IsAuthResult : BaseModel() {
    var auth: Int = 0

    @get:JvmName("is_auth")
    var is_auth: Int = 0

    var auth_check_interval: Long = 0
}
