package cn.gallavia.blackbeauty.base.bean

/**
 * Answer of the default-zone lookup for a location: the zone to show (empty when none).
 */
class HotDefaultZone : BaseModel() {
    var default_zone: String? = null
}
