package cn.gallavia.blackbeauty.player.comment.event

/**
 * 二级评论更改事件
 */
class SecondCommentChanged(val topTid: String)
