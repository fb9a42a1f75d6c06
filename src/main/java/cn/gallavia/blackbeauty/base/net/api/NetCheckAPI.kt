package cn.gallavia.blackbeauty.base.net.api

import org.dortevel.fastapi.extension.SimpleObservable
import org.dortevel.fastapi.model.Str
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The network check screen: the diagnosis command to run ({"result": "..."}), and the upload of its log.
 */
interface NetCheckAPI {

    @GET("common_netcheck")
    fun getNetCheckCmd(): SimpleObservable<Str>

    /** log is the diagnosis output in Base64. */
    @FormUrlEncoded
    @POST("upload_log")
    fun uploadNetLog(@Field("uid") uid: String?, @Field("log") log: String): SimpleObservable<Str>
}
