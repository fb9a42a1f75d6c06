/*
 * Declares the Retrofit endpoints for creating, fetching, grabbing and listing red bags. Most
 * calls are form-encoded POSTs, and their @Field names become the body keys. getRedBagResult is
 * the one GET, and it sends hbid as a query parameter. Every call returns a nullable
 * SimpleObservable, so callers must null-check the result.
 */
package cn.symetix.gallavia.room.api

import cn.symetix.gallavia.room.model.GrabRedBagResult
import cn.symetix.gallavia.room.model.RedBag
import cn.symetix.gallavia.room.model.RedBagList
import cn.symetix.gallavia.room.model.RedBagResult

import org.dortevel.fastapi.extension.SimpleObservable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The three create methods post to the same live_create_hongbao path and differ only in their
 * keys. createChatRedBag sends group and title, createRedBag sends rid, and createPlayerRedBag
 * sends sig, tid, reply and gift but no comment or duration. The follow-users and list calls also
 * come in rid and tid pairs. getPlayerRedBagFollowUsers names its parameter rid but sends it as
 * tid. In detailRedBag, Retrofit drops a null hbid from the body.
 */
interface LiveApi {
    /**
     * The wire keys come from the annotations: moneyType goes out as gifttype and groupid as
     * group. Renaming a parameter leaves the request unchanged.
     */
    @FormUrlEncoded
    @POST("live_create_hongbao")
    fun createChatRedBag(@Field("type") type: String,
                         @Field("gifttype") moneyType: String,
                         @Field("group") groupid: String,
                         @Field("money") money: Long,
                         @Field("follow_uid") followUid: String,
                         @Field("comment") comment: String,
                         @Field("title") title: String,
                         @Field("duration") duration: Int,
                         @Field("amount") amount: Int): SimpleObservable<RedBag>?

    @FormUrlEncoded
    @POST("live_create_hongbao")
    fun createRedBag(@Field("type") type: String,
                     @Field("gifttype") moneyType: String,
                     @Field("rid") rid: String,
                     @Field("money") money: Long,
                     @Field("follow_uid") followUid: String,
                     @Field("comment") comment: String,
                     @Field("duration") duration: Int,
                     @Field("amount") amount: Int): SimpleObservable<RedBag>?
    @FormUrlEncoded
    @POST("live_create_hongbao")
    fun createPlayerRedBag(@Field("sig") sig: String,
                           @Field("tid") tid: String,
                           @Field("reply") reply: String,
                           @Field("gift") gift: String,
                           @Field("type") type: String,
                           @Field("gifttype") moneyType: String,
                           @Field("money") money: Long,
                           @Field("follow_uid") followUid: String,
                           @Field("amount") amount: Int): SimpleObservable<RedBag>?

    @FormUrlEncoded
    @POST("live_hongbao_detail")
    fun detailRedBag(@Field("hbid") hbid: String?): SimpleObservable<RedBag>?

    @FormUrlEncoded
    @POST("live_grab_hongbao")
    fun grabRedBag(@Field("hbid") hbid: String): SimpleObservable<GrabRedBagResult>?

    @GET("live_hongbao_result")
    fun getRedBagResult(@Query("hbid") hbid: String): SimpleObservable<RedBagResult>?

    @FormUrlEncoded
    @POST("live_hongbao_follow_users")
    fun getRedBagFollowUsers(@Field("rid") rid: String): SimpleObservable<RedBagResult>?
    @FormUrlEncoded
    @POST("live_hongbao_follow_users")
    fun getPlayerRedBagFollowUsers(@Field("tid") rid: String): SimpleObservable<RedBagResult>?

    @FormUrlEncoded
    @POST("live_room_hongbao")
    fun getRedBagList(@Field("rid") rid: String): SimpleObservable<RedBagList>?
    @FormUrlEncoded
    @POST("live_topic_hongbao")
    fun getPlayerRedBagList(@Field("tid") tid: String): SimpleObservable<RedBagList>?
}
