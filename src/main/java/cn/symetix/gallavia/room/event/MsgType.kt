/*
 * Two message kinds; SendMessageEvent starts with Normal.
 */
package cn.symetix.gallavia.room.event

enum class MsgType {
    // 正常发消息
    Normal,
    RedBagMsg;
}
