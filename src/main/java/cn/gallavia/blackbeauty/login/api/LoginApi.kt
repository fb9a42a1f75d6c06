/*
 * Retrofit declarations for login, SMS verification, phone and password changes, identity checks,
 * unregistration and clearing logins everywhere, each returning a SimpleObservable of a result
 * model. Arguments travel as query parameters, except that the FormUrlEncoded POSTs put sig in the
 * form body, since Retrofit allows @Field only on such methods. @Param and @Params attach constant
 * name and value pairs next to the declared arguments.
 */
package cn.gallavia.blackbeauty.login.api

import cn.gallavia.blackbeauty.base.bean.BaseModel
import cn.gallavia.blackbeauty.base.bean.ExitAllDeviceResult
import cn.gallavia.blackbeauty.base.bean.IsAuthResult
import cn.gallavia.blackbeauty.base.bean.LoginResult
import cn.gallavia.blackbeauty.base.bean.UnRegisterResult
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult

import org.dortevel.fastapi.anno.Param
import org.dortevel.fastapi.anno.Params
import org.dortevel.fastapi.extension.SimpleObservable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApi {
    @GET("user_register_phone")
    fun loginByPhone(
            @Query("phone") phone: String,
            @Query("sid") sid: String,
            @Query("code") code: String
    ): SimpleObservable<LoginResult>

    /**
     * Three constant pairs go with the username and password, which are sent under __API__[...]
     * query keys.
     */
    @Params(Param(*arrayOf("mod", "user")), Param(*arrayOf("code", "show")), Param(*arrayOf("sig", "")))
    @GET("user_login")
    fun loginByPwd(
            @Query("__API__[username]") userName: String,
            @Query("__API__[password]") pwd: String)
            : SimpleObservable<LoginResult>

    /**
     * verifiCode is overloaded: this version is a GET with phone only, and the next is a form POST
     * that also sends purpose and sig.
     */
    @Param(*arrayOf("sig", ""))
    @GET("common_smscode_v2")
    fun verifiCode(@Query("phone") phone: String): SimpleObservable<VerifiCodeResult>

    /**
     * Retrofit leaves out a null purpose from the query and a null sig from the form body.
     */
    @FormUrlEncoded
    @POST("common_smscode_v3")
    fun verifiCode(@Query("phone") phone: String, @Query("purpose") purpose :String?, @Field("sig") sig: String?): SimpleObservable<VerifiCodeResult>

    /**
     * The phone argument is sent under the openkey name.
     */
    @Param(*arrayOf("opentype", "phone"))
    @GET("user_bindphone")
    fun bindPhone(
        @Query("opentoken") opentoken: String,
        @Query("openkey") phone: String,
        @Query("sid") sid: String,
        @Query("code") code: String
    ): SimpleObservable<LoginResult>

    @Param(*arrayOf("opentype", "phone"))
    @GET("user_changepassword")
    fun changePassword(
        @Query("opentoken") opentoken: String,
        @Query("openkey") phone: String,
        @Query("oldpassword") oldPwd: String
    ): SimpleObservable<LoginResult>

    /**
     * Shares the name changePassword with the method above but calls common_exchangephone; Kotlin
     * picks it by its four arguments.
     */
    @Param(*arrayOf("opentype", "phone"))
    @GET("common_exchangephone")
    fun changePassword(
        @Query("opentoken") opentoken: String,
        @Query("openkey") phone: String,
        @Query("sid") sid: String,
        @Query("code") code: String
    ): SimpleObservable<LoginResult>

    /**
     * Unlike the login calls, only a BaseModel comes back.
     */
    @GET("user_auth")
    fun auth(
        @Query("phone") phone: String,
        @Query("sid") sid: String,
        @Query("code") code: String
    ): SimpleObservable<BaseModel>

    /**
     * 是否身份认证
     */
    @GET("user_authinfo")
    fun hasAuth() :SimpleObservable<IsAuthResult>

    /**
     * 是否实名认证
     */
    @GET("user_idauth")
    fun hasIDAuth() :SimpleObservable<IsAuthResult>

    /**
     * 用户注销
     */
    @FormUrlEncoded
    @POST("common_unregister_v2")
    fun unRegister(@Query("sid") sid: String, @Query("code") code: String, @Query("phone") phone: String , @Field("sig") sig :String): SimpleObservable<UnRegisterResult>

    /**
     * 设置用户身份id
     */
    @GET("user_setidnumber")
    fun setUserID(@Query("idnum") idnum :String ,@Query("name") name :String) :SimpleObservable<BaseModel>

    /**
     * 退出所有设备的登录
     */
    @FormUrlEncoded
    @POST("common_clearsig")
    fun exitAllDeviceLogin(@Query("smssid") sid :String , @Query("smscode") code: String, @Field("sig") sig :String) :SimpleObservable<ExitAllDeviceResult>

    /**
     * 获取清除登录签名用的短信验证码
     */
    @GET("common_smscode_clearsig")
    fun verifiCode2(@Query("sig") sig :String) :SimpleObservable<VerifiCodeResult>

}
