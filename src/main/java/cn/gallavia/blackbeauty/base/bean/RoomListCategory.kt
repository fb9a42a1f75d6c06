package cn.gallavia.blackbeauty.base.bean

/**
 * The room lists page: one RoomLisTab per tab.
 */
class RoomListCategory : BaseListModel() {
    var tabs: List<RoomLisTab>? = null
}
