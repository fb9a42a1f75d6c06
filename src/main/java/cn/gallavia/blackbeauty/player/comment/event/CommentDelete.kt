package cn.gallavia.blackbeauty.player.comment.event

/**
 * 评论被删除的广播
 */
class CommentDelete(val commentTid: String, val topTid: String,val isTopLevel:Boolean)
