/*
 * Drives the top-level comment list of a work. getData fetches the first page with getComment and
 * keeps its observable for nextPage. addNewCommentToHead and updateSpecifiedItem fetch a single
 * comment thread with getCommentSimple and edit the caller's list in place, then notify
 * PlayerCommentUII so it can refresh its view. updateReplyCount and deleteComment pass a reply
 * count and a deletion back to the UI.
 */
package cn.gallavia.blackbeauty.player.comment.presenter

import android.content.Context
import cn.gallavia.blackbeauty.base.bean.Comment
import cn.gallavia.blackbeauty.base.bean.CommentList
import cn.gallavia.blackbeauty.base.presenter.BasePresenter
import cn.gallavia.blackbeauty.base.util.api
import cn.gallavia.blackbeauty.player.comment.api.PlayerApi
import cn.gallavia.blackbeauty.player.comment.uii.Option
import cn.gallavia.blackbeauty.player.comment.uii.PlayerCommentUII
import com.garretra.kshare.utils.ULog
import org.dortevel.fastapi.extension.SimpleListObservable

/**
 * 作品评论 Presenter
 *
 */
class PlayerCommentPresenter(ctx: Context) : BasePresenter<PlayerCommentUII>(ctx) {

    /**
     * Set by getData; nextPage before any getData throws UninitializedPropertyAccessException.
     */
    lateinit var commentOb: SimpleListObservable<CommentList>;
    val api = api<PlayerApi>();

    /**
     * 获取评论
     */
    fun getData(id: String, commenttid: String?) {
        commentOb = api.getComment(id, commenttid);
        // reset() runs on the new observable before subscribing, and later nextPage calls continue
        // from this observable.
        commentOb.reset().success {
            ULog.out(it)
            uiImpletation.onCommentData(it, Option.Refresh)
        }.faild {
            uiImpletation.onError(it)
        }
    }

    /**
     * 根据 tid 获取评论并插入到列表头部
     */
    fun addNewCommentToHead(commenttid: String, mutableList: MutableList<Any>) {
        api.getCommentSimple(commenttid).success {
            if (it.post == null) return@success
            // Attaches posts to post as its comments, so the item put in the list carries its
            // replies.
            it.post?.comments = it.posts;
            it.post?.apply {
                // Index 0 places the new comment at the head; a null post or a failed request
                // leaves the list untouched.
                mutableList.add(0, this)
                uiImpletation.onFirstCommentAdded()
            }
        }.faild { }
    }

    /**
     * 根据 tid 更新一条列表项
     */
    fun updateSpecifiedItem(commenttid: String, mutableList: MutableList<Any>) {
        api.getCommentSimple(commenttid).success {
            if (it.post == null) return@success
            it.post?.comments = it.posts;
            it.post?.apply {
                // Every Comment whose tid equals the fetched tid is replaced, and
                // onUpdateSpecifiedItemSuccess fires once for each match.
                for (item in mutableList) {
                    if (item is Comment) {
                        if (item.tid.equals(this.tid)) {
                            mutableList[mutableList.indexOf(item)] = this
                            uiImpletation.onUpdateSpecifiedItemSuccess()
                        }
                    }
                }
            }
        }.faild {
            when (it.code) {
                // On error code 106, the first Comment with the requested tid is removed. The
                // break right after remove is needed because going on through the for loop after
                // changing the list can throw ConcurrentModificationException. Other codes do
                // nothing.
                106 -> {
                    for (item in mutableList) {
                        if (item is Comment && item.tid == commenttid) {
                            mutableList.remove(item)
                            uiImpletation.onUpdateSpecifiedItemSuccess()
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新评论数
     */
    fun updateReplyCount(tid: String) {
        // Only replys reaches the UI; a failure has no handler here.
        api.refreshWeiBo(tid).success {
            uiImpletation.onReplyCount(it.replys)
        }
    }

    /**
     * 下一页
     */
    fun nextPage() {
        // Continues from the observable created by getData and appends with Option.Next.
        commentOb.nextPage().success {
            uiImpletation.onCommentData(it, Option.Next)
        }.faild {
            uiImpletation.onError(it)
        }
    }

    /**
     * 删除评论
     */
    fun deleteComment(tid: String, topTid: String) {
        // topTid is passed back along with tid so the UI knows which thread the deleted comment
        // belonged to.
        api.commentDelete(tid).success { uiImpletation.onCommentDeleted(tid, topTid) }.toastError()
    }

}
