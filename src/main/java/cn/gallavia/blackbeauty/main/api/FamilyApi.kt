package cn.gallavia.blackbeauty.main.api

import cn.gallavia.blackbeauty.base.bean.BaseModel
import org.dortevel.fastapi.extension.SimpleObservable
import org.dortevel.fastapi.model.Str
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Family group notices sent from a room (paths are UrlKey keys): how many I may still send, and
 * sending one.
 */
interface FamilyApi {

    @GET("family_notice_allowance")
    fun getFamilyNoticeRemain(): SimpleObservable<NoticeAllowance>

    @POST("family_send_notice")
    @FormUrlEncoded
    fun sendFamilyNotice(@Field("rid") rid: String?, @Field("content") content: String): SimpleObservable<Str>

    /**
     * Notices left to send today.
     */
    class NoticeAllowance : BaseModel() {
        @JvmField
        var allowance: Int = 0
    }
}
