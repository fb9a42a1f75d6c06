package cn.gallavia.blackbeauty.player.comment.event

/**
 * 一级评论更改
 */
class FirstCommentChanged(val topTid: String)
