/*
 * Mutable holder for an outgoing message. Its flags start false, its references start null and
 * msgType starts as Normal.
 */
package cn.symetix.gallavia.room.event

import cn.symetix.gallavia.room.message.User

class SendMessageEvent {
  var showInput = false
  var isSecret = false
  var hasAck = false
  var message: String? = null
  var toUser: User? = null
  var pageName: String? = null
  var msgType: MsgType = MsgType.Normal
}
