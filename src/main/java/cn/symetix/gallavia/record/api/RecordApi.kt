/*
 * Retrofit endpoint declarations whose calls return SimpleObservable; the two user_banzou_res
 * methods send the same bzid query.
 */
package cn.symetix.gallavia.record.api

import cn.symetix.gallavia.record.model.AndroidConfig
import cn.symetix.gallavia.record.model.BanzouRecommentRes
import cn.symetix.gallavia.record.model.BanzouRecommnetResult
import org.dortevel.fastapi.extension.SimpleObservable
import retrofit2.http.GET
import retrofit2.http.Query

interface RecordApi {
    @GET("common_android")
    fun getAndroidConfig(): SimpleObservable<AndroidConfig>

    @GET("user_banzou_res")
    fun getBanzouRecommentRes2(@Query("bzid") bzid:String): SimpleObservable<BanzouRecommentRes>

    /**
     * Same path as getBanzouRecommentRes2, but the response is parsed into BanzouRecommnetResult.
     */
    @GET("user_banzou_res")
    fun getBanzouRecommentRes(@Query("bzid") bzid:String): SimpleObservable<BanzouRecommnetResult>
}
