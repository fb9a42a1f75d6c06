package cn.gallavia.blackbeauty.room.game.fans

import cn.gallavia.blackbeauty.room.game.fans.model.FansGameTask
import cn.gallavia.blackbeauty.room.game.fans.model.FansOrder
import org.dortevel.fastapi.extension.SimpleObservable
import org.dortevel.fastapi.model.Str
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Fan club of a room host (paths are UrlKey keys): its tasks and members, the membership terms on
 * sale, and buying one with coins.
 */
interface FansApi {

    @GET("live_fansgroup")
    fun getFansTask(@Query("uid") hostId: String): SimpleObservable<FansGameTask>

    @GET("live_fansgroup_order")
    fun getFansOrder(@Query("uid") zhuboId: String?): SimpleObservable<FansOrder>

    @POST("live_buy_fansgroup")
    @FormUrlEncoded
    fun joinFansGroup(@Field("gid") gid: String?, @Field("uid") zhuboId: String?): SimpleObservable<Str>
}
