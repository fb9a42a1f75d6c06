/*
 * Loads images into a nullable ImageView through Glide and turns a user's or room's state into a
 * label string and icon. The label comes from a chain: the User overload hands off to the Room
 * overload when the user hosts the room. The Room overload picks an accompaniment name and the
 * String overload turns that name into text. getRoomTypeStateIcon decides its icon from that text,
 * and getRoomTypeLabelRes maps a mic media type to a badge drawable.
 */
package cn.gallavia.blackbeauty.main.jingxuan

import android.widget.ImageView
import cn.gallavia.blackbeauty.base.bean.Room
import cn.gallavia.blackbeauty.base.bean.User
import cn.gallavia.blackbeauty.utils.AttrsUtils
import cn.symetix.gallavia.R
import com.garretra.kshare.GlideApp
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.requestobjs.Room.RoomOnMicMediaType

/**
 * A null view skips loading; any defaultImage of zero or below falls back to
 * default_room_touxiang_zheng as the placeholder.
 */
fun displaySongBg(view: ImageView?, url: String?, defaultImage: Int) {
    view?.let {
        GlideApp.with(it)
                .load(url)
                .placeholder(if (defaultImage <= 0) R.drawable.default_room_touxiang_zheng else defaultImage)
                .into(it)
    }
}

/**
 * If image1 fails, Glide runs the image2 request as the error fallback, so two URLs get one
 * attempt each.
 */
fun displaySongBg(view: ImageView?, image1: String?, image2: String?, defaultImage: Int) {
    view?.let {
        GlideApp.with(it)
                .load(image1)
                .error(GlideApp.with(it).load(image2))
                .placeholder(if (defaultImage <= 0) R.drawable.default_room_touxiang_zheng else defaultImage)
                .into(it)
    }
}

fun getRoomTypeStateIcon(user: User?): Int {
    val roomTypeStateTxt = getRoomTypeStateTxt(user)
    // No icon (0) while chatting, with no room, or when the text names a room the user is in but does not host.
    // Otherwise the themed music icon is shown.
    return if (roomTypeStateTxt.isEmpty() || roomTypeStateTxt == "聊天中" || roomTypeStateTxt.startsWith("正在 ")) {
         0
    } else {
        AttrsUtils.getValueOfResourceIdAttr(KShareApplication.getInstance(),R.attr.icon_music,R.drawable.bb_music_icon)
    }
}

fun getRoomTypeStateTxt(user: User?): String {
    // The anchor null check stops a missing anchor uid from matching a missing user uid and
    // wrongly counting the user as host.
    if (user?.room?.anchor != null && user?.room?.anchor?.uid == user?.uid) {
        return getRoomTypeStateTxt(user?.room)
    }
    if (user?.room == null) return ""
    return "正在 ${user?.room?.name}"
}

fun getRoomTypeStateTxt(room: Room?): String {
    if (room == null) return ""
    // Order matters: room.anchor_banzou wins, then anchor.banzou, and with neither the null String
    // overload yields "聊天中".
    return room.anchor_banzou?.let {
        getRoomTypeStateTxt(room.anchor_banzou?.name)
    } ?: room.anchor?.let {
        room.anchor?.banzou?.let {
            getRoomTypeStateTxt(room.anchor?.banzou?.name)
        }
    } ?: getRoomTypeStateTxt(null as String?)
}

/**
 * Examples: null, "" or "直播中" give "聊天中"; "未知" gives "手机伴奏"; "X" gives "在唱: X".
 */
fun getRoomTypeStateTxt(bzName: String?): String {
    var roomTypeStateTxt = "聊天中"
    bzName?.let {
        roomTypeStateTxt = "在唱: $bzName"
        if ("直播中" == bzName || bzName.isEmpty()) {
            roomTypeStateTxt = "聊天中"
        }
        if ("未知" == bzName) {
            roomTypeStateTxt = "手机伴奏"
        }
    }
    return roomTypeStateTxt
}

fun getRoomTypeLabelRes(type: RoomOnMicMediaType?, pkRoom: String?): Int {
    // A non-empty pkRoom takes priority over any media type; Audio or null type returns 0, meaning
    // no badge.
    if (!pkRoom.isNullOrEmpty()) {
        return  R.drawable.icon_pk_room
    } else {
      return  when (type) {
            RoomOnMicMediaType.Audio, null -> 0
            RoomOnMicMediaType.Multi_Mic -> R.drawable.icon_online_mic
            RoomOnMicMediaType.Video -> R.drawable.icon_online_video
            RoomOnMicMediaType.Multi_Call -> R.drawable.multi_call
        }
    }
}
