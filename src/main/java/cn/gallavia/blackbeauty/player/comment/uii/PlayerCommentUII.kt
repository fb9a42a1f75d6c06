package cn.gallavia.blackbeauty.player.comment.uii

import cn.gallavia.blackbeauty.base.bean.CommentList
import cn.gallavia.blackbeauty.base.presenter.view.UIInterface
import org.dortevel.fastapi.model.Error

/**
 * A work's first-level comment list (PlayerCommentRcv, PlayerCommentRcv2) as PlayerCommentPresenter
 * sees it: a page of comments, a failure, a comment posted, a comment's replies updated, the reply
 * count, a comment deleted, and the total shown in the header.
 */
interface PlayerCommentUII : UIInterface {
    fun onCommentData(data: CommentList, option: Option)

    fun onError(error: Error)

    fun onFirstCommentAdded()

    fun onUpdateSpecifiedItemSuccess()

    fun onReplyCount(count: Int)

    fun onCommentDeleted(tid: String, topTid: String)

    fun onSumData(sum: Int)
}
