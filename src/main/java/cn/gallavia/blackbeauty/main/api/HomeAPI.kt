/*
 * Declares the Retrofit endpoints for the home screen: topic lists, banners, room lists, room
 * categories, popular users and a screen ad. Each path is relative to the client's base URL. Each
 * result is wrapped in a fastapi observable type rather than a plain Call.
 */
package cn.gallavia.blackbeauty.main.api

import cn.gallavia.blackbeauty.base.bean.GC
import cn.gallavia.blackbeauty.base.bean.GCList
import cn.gallavia.blackbeauty.base.bean.RoomList
import cn.gallavia.blackbeauty.base.bean.RoomListCategory
import cn.gallavia.blackbeauty.base.bean.TopicList
import cn.gallavia.blackbeauty.base.bean.UserList
import cn.gallavia.blackbeauty.base.net.parser.TopicListParser
import org.dortevel.fastapi.anno.Cache
import org.dortevel.fastapi.anno.OnAfterParse
import org.dortevel.fastapi.extension.SimpleListObservable
import org.dortevel.fastapi.extension.SimpleObservable
import org.dortevel.fastapi.i.CachePolicy
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface HomeAPI {

    @GET("hot_today_selected")
    @OnAfterParse(TopicListParser::class)
    fun getHotTopic(): SimpleListObservable<TopicList>

    /**
     * Same path as getHotTopic, but sent as a POST with no body or fields.
     */
    @POST("hot_today_selected")
    @OnAfterParse(TopicListParser::class)
    fun getHotTopicPost(): SimpleListObservable<TopicList>

    @GET("hot_zone_topics")
    @OnAfterParse(TopicListParser::class)
    fun getZoneTops(@Query("zone") zone: String): SimpleListObservable<TopicList>

    /**
     * Ranks are selected by the rankname query value instead of a zone, and go to a separate rank
     * path.
     */
    @GET("hot_rank_topics")
    @OnAfterParse(TopicListParser::class)
    fun getZoneTops2(@Query("rankname") rankname: String): SimpleListObservable<TopicList>


    @POST("hot_zone_topics")
    @OnAfterParse(TopicListParser::class)
    @FormUrlEncoded
    fun getZoneTopsPost(@Field("zone") zone: String): SimpleListObservable<TopicList>

    @GET("common_banner_v8")
    @Cache(CachePolicy.USE_ALL)
    fun getHotToicBanner(): SimpleObservable<GCList>

    @GET("live_hotsingerroom")
    fun getHotTopicRoom2(): SimpleListObservable<RoomList>

    @GET("live_hot_select_room")
    fun getHotTopicRoom(): SimpleListObservable<RoomList>

    /**
     * Both category endpoints return RoomListCategory and differ only in path.
     */
    @GET("live_hostroom_v3")
    fun getLiveRoomCategory(): SimpleListObservable<RoomListCategory>

    @GET("live_hotroom_v3")
    fun getSongRoomCategory(): SimpleListObservable<RoomListCategory>

  @GET("live_hotdaren")
    fun getHotTopicUser(): SimpleListObservable<UserList>

    @GET("common_screen_ad")
    fun getScreenAd(): SimpleObservable<GC>
}
