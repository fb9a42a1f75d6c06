/*
 * Declares the comment endpoints as Retrofit GET calls that return the paging observables of the
 * fastapi library. Each list call carries a @Page condition that turns the last result into the
 * query parameters for the next or previous page. Fixed extra query values are attached through
 * @Param and @Params, so callers pass only ids.
 */
package cn.gallavia.blackbeauty.player.comment.api

import cn.gallavia.blackbeauty.base.bean.BaseModel
import cn.gallavia.blackbeauty.base.bean.CommentList
import cn.gallavia.blackbeauty.base.bean.Topic
import cn.gallavia.blackbeauty.player.comment.page.CommentCondition
import cn.gallavia.blackbeauty.player.comment.page.CommentCondition2
import org.dortevel.fastapi.anno.Page
import org.dortevel.fastapi.anno.Param
import org.dortevel.fastapi.anno.Params
import org.dortevel.fastapi.extension.SimpleListObservable
import org.dortevel.fastapi.extension.SimpleObservable
import org.dortevel.fastapi.model.Str
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 作品评论的 api
 */
interface PlayerApi {

    /**
     * 根据作品id获取评论
     */
    @Page(CommentCondition::class)
    @GET("weibo_song_comments_asc")
    fun getComment(@Query("id") id: String, @Query("id_max") commentTid: String?): SimpleListObservable<CommentList>

    /**
     * Replies under a top-level tid, paged with CommentCondition, so each later page asks for tids
     * below the last one received.
     */
    @Page(CommentCondition::class)
    @GET("weibo_song_post_reply")
    fun getCommentSecond(@Query("tid") topTid: String, @Query("id_max") commentTid: String): SimpleListObservable<CommentList>

    /**
     * Ascending reply list paged with CommentCondition2, which sends id_min from the last item;
     * commentTid may be null for the first page.
     */
    @Page(CommentCondition2::class)
    @GET("weibo_song_post_reply_asc")
    fun getCommentSecond2(@Query("tid") topTid: String, @Query("id_min") commentTid: String?): SimpleListObservable<CommentList>

    /**
     * Sends simple=1; PlayerCommentPresenter reads both post and posts from the result to rebuild
     * one comment together with its replies.
     */
    @Page(CommentCondition::class)
    @Param("simple", "1")
    @GET("weibo_song_post_reply_asc")
    fun getCommentSimple(@Query("tid") id: String): SimpleListObservable<CommentList>

    /**
     * Deletion adds mod=topic and code=delete to the id.
     */
    @Params(Param("mod","topic"), Param("code","delete"))
    @GET("weibo_del")
    fun commentDelete(@Query("id") tid: String): SimpleObservable<BaseModel>

    /**
     * 添加赞
     */
    @GET("weibo_add_like")
    fun addLike(@Query("tid") tid: String): SimpleObservable<BaseModel>

    /**
     * 长按添加赞
     */
    @Param("longclick", "1")
    @GET("weibo_add_like")
    fun addLikeByLongClick(@Query("tid") tid: String): SimpleObservable<Str>

    @GET("weibo_add_dislike")
    fun addDisLike(@Query("tid") tid: String): SimpleObservable<BaseModel>

    /**
     * Returns a Topic; PlayerCommentPresenter reads only its replys count from it.
     */
    @GET("weibo_show_with_combined")
    fun refreshWeiBo(@Query("id") tid: String): SimpleObservable<Topic>


}
