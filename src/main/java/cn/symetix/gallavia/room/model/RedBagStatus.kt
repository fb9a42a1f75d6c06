/*
 * The constructor string is not stored, so a lookup matches by constant name only.
 */
package cn.symetix.gallavia.room.model

enum class RedBagStatus(value: String) {
    TODO("todo"),
    DONE("done"),
    WAIT("wait"),
    READY("ready"),
    EMPTY("empty"),
    EXPIRED("expired");
}
