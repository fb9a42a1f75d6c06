/*
 * Declares one Retrofit GET on live_sharesig, which delivers the parsed ShareSig through
 * SimpleObservable.
 */
package cn.gallavia.blackbeauty.base.net.api

import cn.gallavia.blackbeauty.base.bean.ShareSig

import org.dortevel.fastapi.extension.SimpleObservable

import retrofit2.http.GET

interface ShareApi {
    /**
     * 获取用户分享签名
     */
    @GET("live_sharesig")
    fun getShareSig() : SimpleObservable<ShareSig>
}
