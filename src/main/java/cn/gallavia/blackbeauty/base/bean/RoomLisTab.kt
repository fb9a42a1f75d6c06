package cn.gallavia.blackbeauty.base.bean

/**
 * One tab of the room lists: its title and rooms.
 */
class RoomLisTab : BaseModel() {
    var name: String? = null
    var rooms: List<Room>? = null
}
