/*
 * Declares the callbacks through which a login screen receives the results of phone authorization,
 * login, signing out of all devices, phone binding, password change, code verification and
 * unregistering. Each action has a failure method taking an Error, and the device sign-out and the
 * verification also have a completion callback.
 */
package cn.gallavia.blackbeauty.login.uii

import cn.gallavia.blackbeauty.base.bean.LoginResult
import cn.gallavia.blackbeauty.base.bean.UnRegisterResult
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult
import cn.gallavia.blackbeauty.base.presenter.view.UIInterface
import org.dortevel.fastapi.model.Error

interface LoginUII :UIInterface{
    fun onAuthPhoneFaild(error: Error)
    fun onAuthPhoneSuccess()

    fun onLoginSuccess(loginResult: LoginResult)
    fun onLoginFaild(error: Error)

    fun onExitAllDeviceComplete()
    fun onExitAllDeviceSuccess()
    fun onExitAllDeviceFaild(error:Error)

    fun onBindPhoneSuccess()
    fun onBindPhoneFaild(error:Error)

    fun onChangePasswordSuccess()
    fun onChangePasswordFaild(error:Error)

    fun onVerifiComplete()
    fun onVerifiResult(resuslt:VerifiCodeResult)
    fun onVerfiFaild(error:Error)

    fun onUnRegisterSuccess(result:UnRegisterResult)
    fun onUnRegisterFaild(error:Error)
}
