/*
 * Loads second-level replies through getCommentSecond2 and hands them to CommentSecondUII. getData
 * creates the paging observable, nextPage continues from it, and deleteComment reports the removed
 * tid. getData must run before nextPage because commentOb is lateinit.
 */
package cn.gallavia.blackbeauty.player.comment.presenter

import android.content.Context
import cn.gallavia.blackbeauty.base.bean.CommentList
import cn.gallavia.blackbeauty.base.presenter.BasePresenter
import cn.gallavia.blackbeauty.base.util.api
import cn.gallavia.blackbeauty.player.comment.api.PlayerApi
import cn.gallavia.blackbeauty.player.comment.uii.CommentSecondUII
import cn.gallavia.blackbeauty.player.comment.uii.Option
import org.dortevel.fastapi.extension.SimpleListObservable

/**
 * 二级评论Presenter
 */
class CommentSecondPresenter(ctx: Context) : BasePresenter<CommentSecondUII>(ctx) {

    /**
     * Replaced on every getData call; calling nextPage before the first getData throws
     * UninitializedPropertyAccessException.
     */
    lateinit var commentOb: SimpleListObservable<CommentList>;
    var playerApi: PlayerApi = api();
    var topTid: String = "";

    /**
     * 获取评论
     */
    fun getData(topTid: String, commentTid: String?) {
        // A fresh observable restarts paging from commentTid, which is null when loading from the
        // start.
        commentOb = playerApi.getCommentSecond2(topTid, commentTid);
        commentOb.success {
            uiImpletation.onCommentData(it, Option.Refresh)
        }.faild {
            uiImpletation.onError(it)
        }
    }

    /**
     * Results go out with Option.Next so the UI appends them instead of replacing the list.
     */
    fun nextPage(){
        commentOb.nextPage()
                .success { uiImpletation.onCommentData(it,Option.Next) }
                .faild { uiImpletation.onError(it) }
    }

    /**
     * 删除评论
     */
    fun deleteComment(tid: String) {
        // Failures are shown through toastError, not onError.
        playerApi.commentDelete(tid).success { uiImpletation.onCommentDeleted(tid) }.toastError()
    }
}
