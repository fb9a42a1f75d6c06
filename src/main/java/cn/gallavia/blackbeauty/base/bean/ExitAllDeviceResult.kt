package cn.gallavia.blackbeauty.base.bean

/**
 * Answer of clearing the login on all devices: the new token.
 */
class ExitAllDeviceResult : BaseModel() {
    var sig: String? = null
}
