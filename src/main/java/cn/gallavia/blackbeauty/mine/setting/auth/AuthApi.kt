/*
 * Retrofit endpoints that load the selectable auth entries and submit the chosen entry's
 * auth_reason as the auth query value.
 */
package cn.gallavia.blackbeauty.mine.setting.auth

import cn.gallavia.blackbeauty.base.bean.BaseModel

import org.dortevel.fastapi.extension.SimpleObservable

import retrofit2.http.GET
import retrofit2.http.Query

interface AuthApi {
    @GET("user_authlist")
    fun authList(): SimpleObservable<AuthList>

    @GET("user_setauth")
    fun setAuth(@Query("auth") auth: String): SimpleObservable<BaseModel>
}
