package cn.gallavia.blackbeauty.player.comment.uii

import cn.gallavia.blackbeauty.base.bean.CommentList
import cn.gallavia.blackbeauty.base.presenter.view.UIInterface
import org.dortevel.fastapi.model.Error

/**
 * The second-level comment page (CommentSecondFragment) as CommentSecondPresenter sees it: a page
 * of replies, a failure, and a reply deleted.
 */
interface CommentSecondUII : UIInterface {
    fun onCommentData(commentList: CommentList, option: Option)

    fun onError(error: Error)

    fun onCommentDeleted(tid: String)
}
