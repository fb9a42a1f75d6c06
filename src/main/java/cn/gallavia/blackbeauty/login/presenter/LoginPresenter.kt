/*
 * Sends the login, verification and account requests through the LoginApi instance and passes each
 * outcome to the LoginUII callbacks held in uiImpletation. Most chains attach a success handler, a
 * failure handler and sometimes an over handler, and most end in toastError. The code-request and
 * device-exit methods return their SimpleObservable so callers can keep chaining. Before a code
 * request the phone number is combined with a timestamp and encoded. Password and binding calls
 * send an open token built by getOpenToken. Phone login also stores credentials in the Session
 * APIs before it reports success.
 */
package cn.gallavia.blackbeauty.login.presenter

import android.content.Context

import cn.gallavia.blackbeauty.base.bean.ExitAllDeviceResult
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult
import cn.gallavia.blackbeauty.base.presenter.BasePresenter
import cn.gallavia.blackbeauty.login.api.LoginApi
import cn.gallavia.blackbeauty.login.uii.LoginUII

import com.garretra.kshare.Session
import com.garretra.kshare.requestobjs.RequestObj
import com.garretra.kshare.requestobjs.SimpleRequestListener
import com.garretra.kshare.utils.MD5
import com.garretra.kshare.utils.QueryEnCode

import org.json.JSONException
import org.json.JSONObject
import org.dortevel.fastapi.extension.SimpleObservable

/**
 * 登录
 */
class LoginPresenter(ctx: Context) : BasePresenter<LoginUII>(ctx) {




    // 登录api
    private val loginApi = getApi(LoginApi::class.java)

    /**
     * 注销账户
     */
    fun unRegister(sid : String,code : String , phone : String,sig : String){
        // Returns nothing, so unlike the code-request methods the caller cannot extend this chain.
        loginApi.unRegister(sid, code, phone, sig).success {
            uiImpletation.onUnRegisterSuccess(it)
        }.faild {
            uiImpletation.onUnRegisterFaild(it)
        }.toastError()
    }

    /**
     * 退出所有设备
     */
    fun exitAllDevice(sid: String, code: String, sig: String) : SimpleObservable<ExitAllDeviceResult> {
       // The over handler runs onExitAllDeviceComplete in addition to the success or failure
       // handler.
       return  loginApi.exitAllDeviceLogin(sid, code, sig).success {
            uiImpletation.onExitAllDeviceSuccess()
        }.faild {
            uiImpletation.onExitAllDeviceFaild(it)
        }.over {
            uiImpletation.onExitAllDeviceComplete()
        }.toastError()
    }

    /**
     * 获取验证码
     */
    fun getVerifiCode(phone: String) : SimpleObservable<VerifiCodeResult>{
        // 加密手机号
        val encryptPhone = encryptPhone(phone)
        // 网络请求
       return loginApi.verifiCode(encryptPhone).success {
            uiImpletation.onVerifiResult(it)
        }.faild {
            uiImpletation.onVerfiFaild(it)
        }.over {
            uiImpletation.onVerifiComplete()
        }.toastError()
    }

    /**
     * 获取验证码
     * @param phone
     * @param sig
     */
    fun getVerifiCode(phone: String, purpose:String?, sig : String?) : SimpleObservable<VerifiCodeResult>{
        // 加密手机号
        val encryptPhone = encryptPhone(phone)
        // 网络请求
        return loginApi.verifiCode(encryptPhone,purpose,sig).success {
            // A null purpose or sig is passed to the API unchanged.
            uiImpletation.onVerifiResult(it)
        }.faild {
            uiImpletation.onVerfiFaild(it)
        }.over {
            uiImpletation.onVerifiComplete()
        }.toastError()
    }

    /**
     * 获取短信接口2
     * @param sig
     */
    fun getVerifiCode2( sig : String): SimpleObservable<VerifiCodeResult> {
        // 网络请求
        return loginApi.verifiCode2(sig).success {
            // Sends no phone number, only the sig from an earlier step.
            uiImpletation.onVerifiResult(it)
        }.faild {
            uiImpletation.onVerfiFaild(it)
        }.over {
            uiImpletation.onVerifiComplete()
        }.toastError()
    }

    /**
     * 手机登录
     */
    fun loginByPhone(phone: String, sid: String, code : String ) {
        // Loading is shown here and hidden either in the failure handler or in the refresh
        // listener below.
        uiImpletation.showLoading()
        loginApi.loginByPhone(phone, sid, code
        ).success {
            // If the result is missing or converts to null, no session state is written and no
            // success callback fires.
            val account = it.result?.toAccount()
            if(account != null) {
                account.mToken = it.sig
                // Auth and token are set on the default API before refresh, so the refresh request
                // runs with the new login.
                Session.getDefaultAPI().setAuth(account.userName, account.passwordMd5)
                Session.getDefaultAPI().setToken(it.sig,true)
                account.refresh()
                account.setListener(object :SimpleRequestListener(){
                    override fun onRequestFinished(rObj: RequestObj?) {
                        // The listener is cleared at once, so later refreshes of this account do
                        // not re-run this login step.
                        account.setListener(null)

                        val sSession = Session.getSharedSession()
                        // The account joins the shared session only after its refresh finishes,
                        // and only then is onLoginSuccess called.
                        sSession.addAccount(account, true)
                        uiImpletation.onLoginSuccess(it)
                        uiImpletation.hideLoading()
                    }

                    override fun onRequestFailed(rObj: RequestObj?) {
                        uiImpletation.hideLoading()
                    }
                })
            }
        }.faild {
            uiImpletation.onLoginFaild(it)
            uiImpletation.hideLoading()
        }.toastError()
    }

    /**
     * 修改密码，走绑定手机的老接口
     */
    fun changePassword(phone: String, sid: String, code: String, newPwd: String) {
        // The new password is sent only as the MD5 hash inside the open token.
        val openToken = getOpenToken(phone, newPwd)
        // Unlike the other chains, the two changePassword chains and bindPhone do not end with
        // toastError.
        loginApi.bindPhone(openToken,phone,sid,code).success{
            uiImpletation.onChangePasswordSuccess()
        }.faild {
            uiImpletation.onChangePasswordFaild(it)
        }
    }

    /**
     * 修改密码
     */
    fun changePassword(phone: String, oldPassword: String, newPassword: String) {
        val openToken = getOpenToken(phone, newPassword)
        // The old password is sent as its MD5 hash, while the new one travels inside the open
        // token.
        val md5OldPassword = MD5.md5sum(oldPassword)
        loginApi.changePassword(openToken,phone,md5OldPassword).success {
            uiImpletation.onChangePasswordSuccess()
        }.faild {
            uiImpletation.onChangePasswordFaild(it)
        }
    }

    /**
     * 绑定手机，已登录可以绑定
     */
    fun bindPhone(phone: String, sid: String, code : String) {
        // The current time in milliseconds stands in for the password, so the token holds a hash
        // of that timestamp.
        val openToken = getOpenToken(phone, System.currentTimeMillis().toString())
        loginApi.bindPhone(openToken,phone,sid,code).success {
            uiImpletation.onBindPhoneSuccess()
        }.faild {  uiImpletation.onBindPhoneFaild(it) }
    }

    /**
     * 手机认证，登陆后可以认证
     */
    fun authPhone(phone: String, sid: String, code: String) {
        loginApi.auth(phone, sid, code).success {
            uiImpletation.onAuthPhoneSuccess()
        }.faild { uiImpletation.onAuthPhoneFaild(it) }.toastError()
    }

    /**
     * 加密手机号码
     */
    private fun encryptPhone(phone: String) =
        QueryEnCode.base64_encode_xor(String.format("phone=%s&ts=%d",phone,System.currentTimeMillis()) , "")

    companion object {

        // Builds a JSON object with a token field holding the MD5 of password and a phone field
        // holding the phone number.
        fun getOpenToken(phone:String,password:String) : String{
            val jsonObject = JSONObject()
            try {
                jsonObject.put("token",MD5.md5sum(password))
                jsonObject.put("phone",phone)
                return jsonObject.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Reached only after a JSONException, so callers receive an empty string instead of a
            // token.
            return ""
        }

    }
}
