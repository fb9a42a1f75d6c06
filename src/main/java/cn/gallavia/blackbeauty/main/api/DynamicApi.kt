/*
 * Declares Retrofit multipart POSTs whose full target comes from the per-call @Url rather than the
 * base URL. uploadRes and queryRes take identical block metadata as query parameters and return a
 * Call. uploadPicRes2 sends one image with no block, format or channel fields.
 */
package cn.gallavia.blackbeauty.main.api

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.dortevel.fastapi.model.Str
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface DynamicApi {

    @Multipart
    @POST
    fun uploadRes(
        @Url url: String,
        @Query("format") format: String,
        @Query("uid") uid: String,
        @Query("block_size") block_size: Long,
        @Query("block") block: Int,
        @Query("blocks") blocks: Int,
        @Query("md5") md5: String,
        @Query("res_size") res_size: Long,
        @Query("time") time: String,
        @Query("taskId") taskId: String,
        @Part("sig") sig: RequestBody,
        @Part file: MultipartBody.Part,
        @Query("channel") channel: String
    ): Call<Str>


    @Multipart
    @POST
    fun queryRes(
        @Url url: String,
        @Query("format") format: String,
        @Query("uid") uid: String,
        @Query("block_size") block_size: Long,
        @Query("block") block: Int,
        @Query("blocks") blocks: Int,
        @Query("md5") md5: String,
        @Query("res_size") res_size: Long,
        @Query("time") time: String,
        @Query("taskId") taskId: String,
        @Part("sig") sig: RequestBody,
        @Part file: MultipartBody.Part,
        @Query("channel") channel: String
    ): Call<Str>


    /**
     * Returns an Observable, so the request starts on subscription rather than on execute or
     * enqueue.
     */
    @Multipart
    @POST
    fun uploadPicRes2(
        @Url url: String,
        @Query("uid") uid: String,
        @Query("md5") md5: String,
        @Query("res_size") res_size: Long,
        @Query("time") time: String,
        @Query("taskId") taskId: String,
        @Part("sig") sig: RequestBody,
        @Part img_path: MultipartBody.Part
    ): Observable<Str>
}
