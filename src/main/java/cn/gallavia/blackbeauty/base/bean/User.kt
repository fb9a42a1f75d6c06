package cn.gallavia.blackbeauty.base.bean

import com.garretra.kshare.requestobjs.Account

/**
 * A user as the fastapi answers carry it (room owners and anchors, card users, comment authors).
 */
class User : BaseModel() {
    var uid: String? = null
    var nickname: String? = null
    var face: String? = null
    var label: String? = null
    var icon: String? = null
    var signature: String? = null
    var gender: Int = 0
    var level: Int = 0
    /** "video" when the user is on mic with video, else audio. */
    var mediaType: String? = null
    var followed: Int = 0
    var room: Room? = null
    var banzou: Banzou? = null
    var extension: Extension? = null

    /** The room-message User the older views take (uid, nickname, face, label, signature, extension). */
    fun toUser(): cn.symetix.gallavia.room.message.User {
        val user = cn.symetix.gallavia.room.message.User()
        user.mUid = uid ?: ""
        user.mNickname = nickname ?: ""
        user.mFace = face ?: ""
        user.mGender = gender
        user.label = label
        user.signature = signature ?: ""
        extension?.let { user.setExtension(it.convert()) }
        return user
    }

    /** The Account of a login answer (uid, nickname, face, gender, signature). */
    fun toAccount(): Account {
        val account = Account()
        account.uid = uid
        account.nickname = nickname
        account.setFace(face)
        account.gender = gender
        account.signature = signature
        return account
    }

    override fun toString(): String {
        return "User(uid=$uid, nickname=$nickname, face=$face, label=$label, room=$room)"
    }
}

/** The fastapi User of a room-message User (uid, nickname, face, label, signature). */
fun cn.symetix.gallavia.room.message.User?.toKotlinUser(): User? {
    if (this == null) return null
    val user = User()
    user.uid = mUid
    user.nickname = mNickname
    user.face = mFace
    user.gender = mGender
    user.label = label
    user.signature = signature
    return user
}
