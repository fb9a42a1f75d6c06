/*
 * A screen for entering an SMS verification code across several phone flows: login or register,
 * forgotten password, binding, authorising, signing out of every device and unregistering.
 * onCreate loads LoginSp and binds the MessageCenter service. onViewCreated then either requests a
 * code at once through the reacquire link or restores the last stored VerifiCodeResult. A request
 * result arrives in onVerifiResult, which keeps its smssid and starts a 60-second countdown. A
 * completed code in VerificationCodeView goes to goNext, which sends the request that matches
 * type, and the presenter's success and failure callbacks then finish, broadcast or reset the
 * entry.
 */
package cn.gallavia.blackbeauty.login.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.gallavia.blackbeauty.base.bean.LoginResult
import cn.gallavia.blackbeauty.base.bean.UnRegisterResult
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult
import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment
import cn.gallavia.blackbeauty.login.presenter.LoginPresenter
import cn.gallavia.blackbeauty.login.uii.LoginUII
import cn.gallavia.blackbeauty.login.util.ZcUtil
import cn.gallavia.blackbeauty.login.view.VerificationCodeView
import cn.gallavia.blackbeauty.main.ui.MainHostActivity
import cn.gallavia.blackbeauty.utils.ActivityTaskManager
import cn.symetix.gallavia.R
import cn.symetix.gallavia.event.AuthPhoneSucEvent
import cn.symetix.gallavia.event.ExitAppEvent
import cn.symetix.gallavia.login.LoginByPhoneActivity
import cn.symetix.gallavia.messagecenter.MessageCenter
import cn.symetix.gallavia.ui.UnRegisterLoginTipActivity
import cn.symetix.gallavia.ui.UnRegisterSucActivity
import cn.symetix.gallavia.utils.sp.ISp
import cn.symetix.gallavia.utils.sp.LoginSp
import cn.symetix.gallavia.zone.SimpleEditProfileActivity

import com.garretra.kshare.KShareApplication
import com.garretra.kshare.Session
import com.garretra.kshare.dialog.ProgressLoadingDialog
import com.garretra.kshare.requestobjs.ThirdConfig
import com.garretra.kshare.service.UpdateNotifyService
import com.garretra.kshare.utils.CommonUtil
import com.garretra.kshare.utils.KShareUtil
import com.garretra.kshare.utils.PreferencesUtils
import com.garretra.kshare.utils.ToastUtil
import com.garretra.kshare.utils.Toaster

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.dortevel.fastapi.model.Error

/**
 * 验证码界面
 */
class VerificationFragment(): BaseMvpFragment<LoginPresenter>(), LoginUII {

    /**
     * Assigned in onServiceConnected and cleared on disconnect, so it stays null until the bind
     * completes; onLoginSuccess calls ChangeUser only when it is non-null.
     */
    private var mMessageCenterBinder: MessageCenter.MessageCenterBinder? = null
    /**
     * Created on the first showLoading call and reused after that.
     */
    private var dialog: ProgressLoadingDialog? = null

    /**
     * Bound in onCreate and unbound in onDestroy; the IBinder is cast straight to
     * MessageCenterBinder, so the service must return that type.
     */
    private val mServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            mMessageCenterBinder = iBinder as MessageCenter.MessageCenterBinder
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            mMessageCenterBinder = null
        }
    }

    /**
     * Chooses the request branch in goNext, the reacquire request and the visibility of several
     * views. It must be assigned before onViewCreated, because reading a lateinit before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var type: EnterPhoneFragment.Type
    /**
     * Outside EXIT_ALL_LOGIN_DEVICE it is masked with replaceRange(3, 7), so it needs at least
     * seven characters.
     */
    lateinit var phone: String
    /**
     * Set in goNext and read by btn_next for UNREGISTER. The button stays disabled until goNext
     * runs, so this is assigned before the click can reach it.
     */
    lateinit var mSmsCode: String
    /**
     * Read only by the FORGOT_PASSWORD branch of goNext; a null value makes that branch return
     * without sending a request.
     */
    var password: String? = null
    /**
     * Cancelled in onDestroy. A second onVerifiResult overwrites the reference without cancelling
     * the earlier job.
     */
    var countDownJob: Job? = null
    private lateinit var loginSp: LoginSp
    /**
     * Supplies the smssid that every code-submitting request needs; while it is null, goNext shows
     * a toast and sends nothing.
     */
    private var verifiResult: VerifiCodeResult? = null
    /**
     * Blocks repeated reacquire taps while a code request is in flight; only onVerifiComplete sets
     * it back to false.
     */
    private var codeRequesting = false

    // Views of frag_verification_code
    private val btn_next: TextView get() = requireView().findViewById(R.id.btn_next)
    /**
     * Each getter calls findViewById through requireView on every access, so using one before
     * onCreateView or after the view is destroyed throws.
     */
    private val vertify_way_tip_tv: TextView get() = requireView().findViewById(R.id.vertify_way_tip_tv)
    private val tv_reacquire: TextView get() = requireView().findViewById(R.id.tv_reacquire)
    private val tv_count_down_time: TextView get() = requireView().findViewById(R.id.tv_count_down_time)
    private val verifiCodeView: VerificationCodeView get() = requireView().findViewById(R.id.verifiCodeView)

    companion object {
        // Fragment.instantiate creates the instance through the no-argument constructor and
        // attaches the bundle as its arguments. The password may be null and is stored that way.
        fun getInstance(type: EnterPhoneFragment.Type, phone: String, password: String?): VerificationFragment {
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            bundle.putString("phone", phone)
            bundle.putString("password", password)
            return Fragment.instantiate(KShareApplication.getInstance(), VerificationFragment::class.qualifiedName, bundle) as VerificationFragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before onViewCreated, which reads it to decide between requesting a code and
        // restoring the last result.
        loginSp = ISp.BaseSp.getSp(activity, LoginSp::class.java)
        // Uses BIND_AUTO_CREATE, so binding also starts MessageCenter if it is not running;
        // nothing is bound when activity is null.
        activity?.bindService(Intent(activity, MessageCenter::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun showLoading() {
        // Created lazily, so showLoading needs an attached activity the first time it runs.
        if(null == dialog) {
            dialog = ProgressLoadingDialog(activity, "登陆中")
        }
        dialog?.show()
    }

    override fun hideLoading() {
        // Dismisses only a dialog that is showing, so calling hideLoading without a prior
        // showLoading does nothing.
        dialog?.run {
            if(isShowing) {
                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_verification_code, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.head_back).setOnClickListener {
            activity?.finish()
        }
        initBtnNext()
        initVertifyWayTipTv()
        // Signing out of all devices shows the number in full. Other flows hide indices 3 to 6, so
        // "13812345678" appears as "138****5678" inside the login_verification_by format.
        if (EnterPhoneFragment.Type.EXIT_ALL_LOGIN_DEVICE == type) {
            view.findViewById<TextView>(R.id.tv_verification_by).text = phone
        } else {
            view.findViewById<TextView>(R.id.tv_verification_by).text = String.format(getString(R.string.login_verification_by), phone.replaceRange(3, 7, "****"))
        }
        view.findViewById<TextView>(R.id.tv_count_down_time).visibility = View.INVISIBLE
        view.findViewById<TextView>(R.id.tv_reacquire).visibility = View.INVISIBLE
        // The callback hands the entered code to goNext, which decides whether and what to submit.
        view.findViewById<VerificationCodeView>(R.id.verifiCodeView).setCallBack {
            goNext(it)
        }
        view.findViewById<TextView>(R.id.tv_reacquire).setOnClickListener {
            // Ignores taps while a request is outstanding, so only one code request runs at a
            // time.
            if(codeRequesting) {
                return@setOnClickListener
            }
            // Clears any half-typed code so the next entry matches the code about to be sent.
            view.findViewById<VerificationCodeView>(R.id.verifiCodeView)!!.clear()
            codeRequesting = true
            // Unregistering sends the unregister purpose with the account token, signing out all
            // devices uses getVerifiCode2 with only the token, and every other type requests by
            // phone alone.
            if(type == EnterPhoneFragment.Type.UNREGISTER){
                presenter.getVerifiCode(phone,EnterPhoneFragment.ParamPurpose.unregister.name, Session.getCurrentAccount().mToken)
            }else if(type == EnterPhoneFragment.Type.EXIT_ALL_LOGIN_DEVICE) {
                presenter.getVerifiCode2(Session.getCurrentAccount().mToken)
            }else{
                presenter.getVerifiCode(phone)
            }
        }
        // When LoginSp asks for an automatic request, the click runs the same path as a manual
        // tap. Otherwise the link is shown and the stored result is reused, so a code sent earlier
        // can still be submitted.
        if(loginSp.isNeedAutoGetVerifiCode()) {
            view.findViewById<TextView>(R.id.tv_reacquire).performClick()
        } else {
            showReacquire()
            verifiResult = loginSp.lastVerifiResult
        }
    }

    private fun initBtnNext() {
        // The button is used only for unregistering and starts disabled; goNext enables it once a
        // full code has been entered.
        if(type == EnterPhoneFragment.Type.UNREGISTER) {
            btn_next.visibility = View.VISIBLE
            btn_next.text = getString(R.string.ensure_unregidter)
            btn_next.isEnabled = false
        }else
            btn_next.visibility = View.INVISIBLE

        btn_next.setOnClickListener {
            if (type == EnterPhoneFragment.Type.UNREGISTER) {
                // Without a stored smssid the click does nothing.
                verifiResult?.smssid?.run {
                    presenter.unRegister(this, mSmsCode, phone, Session.getCurrentAccount().mToken)
                }
            }
        }
    }

    private fun initVertifyWayTipTv() {
        // The verification-method tip is hidden only for unregistering.
        if (type == EnterPhoneFragment.Type.UNREGISTER) {
            vertify_way_tip_tv.visibility = View.INVISIBLE
        }
    }

    /**
     * Clears the countdown text so no stale number shows before the first tick writes one.
     */
    private fun showCountDown(){
        tv_reacquire.visibility = View.INVISIBLE
        tv_count_down_time.visibility = View.VISIBLE
        tv_count_down_time.text = ""
    }

    /**
     * Internal rather than private, and called from the countdown, failure and goNext paths to
     * offer a fresh request.
     */
    internal fun showReacquire() {
        tv_reacquire.visibility = View.VISIBLE
        tv_count_down_time.visibility = View.INVISIBLE
    }

    private fun goNext(code: String) {
        // No code has been requested yet, or none was restored, so there is no smssid to submit
        // the entry against.
        if(null == verifiResult) {
            Toaster.showShortToast("请重新获取验证码")
            showReacquire()
            return
        }
        // Enabled for every type, but only UNREGISTER makes the button visible.
        btn_next.isEnabled = true
        mSmsCode = code
        when (type) {
            // Each branch returns silently if smssid is null, even though verifiResult itself was
            // checked above.
            EnterPhoneFragment.Type.LOGIN, EnterPhoneFragment.Type.REGIST -> {
                val smssid = verifiResult?.smssid ?: return
                presenter.loginByPhone(phone, smssid, code)
            }
            EnterPhoneFragment.Type.FORGOT_PASSWORD -> {
                val smssid = verifiResult?.smssid ?: return
                // A null password returns before changePassword, so no request is sent.
                presenter.changePassword(phone, smssid, code, password ?: return)
            }
            EnterPhoneFragment.Type.BIND -> {
                val smssid = verifiResult?.smssid ?: return
                presenter.bindPhone(phone, smssid, code)
            }
            EnterPhoneFragment.Type.FORGOT_PASSWORD_CHILD_MODE, EnterPhoneFragment.Type.AUTH -> {
                val smssid = verifiResult?.smssid ?: return
                presenter.authPhone(phone, smssid, code)
            }
            EnterPhoneFragment.Type.EXIT_ALL_LOGIN_DEVICE -> {
                val smssid = verifiResult?.smssid ?: return
                presenter.exitAllDevice(smssid, code, Session.getCurrentAccount().mToken)
            }
            // Only hides the keyboard here; the unregister request waits for the user to press
            // btn_next.
            EnterPhoneFragment.Type.UNREGISTER -> {
                KShareUtil.hideSoftInputFromActivity(activity)
            }
            else -> {}
        }
    }

    override fun onVerifiResult(data: VerifiCodeResult) {
        val bindinfo = data.bindinfo
        // A non-empty bindinfo.uid during binding or registration means the number is already
        // bound, so the screen closes without storing the result.
        if((type == EnterPhoneFragment.Type.BIND || type == EnterPhoneFragment.Type.REGIST)&& bindinfo != null && !TextUtils.isEmpty(bindinfo.uid)) {
            Toaster.showLongToast(R.string.login_has_bind)
            activity?.finish()
            return
        }
        // Storing the result and turning off auto-request means a reopened screen restores this
        // smssid instead of requesting a new code.
        loginSp.setAutoGetVerifiCode(false)
        loginSp.saveLastVerifiResult(data)
        verifiResult = data
        showCountDown()
        // Ticks once a second on the main thread: second 0 shows 60, second 58 shows 2, and second
        // 59 swaps back to the reacquire link. A null context or a destroyed view makes that tick
        // skip the UI; the loop itself only stops when onDestroy cancels the job.
        countDownJob = GlobalScope.launch {
            for (second in 0..59) {
                withContext(Dispatchers.Main) {
                    if(null == context || null == view) {
                        return@withContext
                    }
                    if(second  >= 59) {
                        if(null != context) {
                            showReacquire()
                        }
                        return@withContext
                    }
                    if(null != context) {
                        tv_count_down_time.text = String.format(getString(R.string.login_count_down), (60 - second))
                    }
                }
                delay(1000)
            }
        }
    }

    override fun onVerifiComplete() {
        // The only place the reacquire guard is released, so without this call further reacquire
        // taps are ignored.
        codeRequesting = false
    }


    override fun onLoginSuccess(result: LoginResult) {
        // Sends two login broadcasts. The update service starts and ThirdConfig.updateGetuiId runs
        // only for a non-anonymous account.
        activity?.sendBroadcast(Intent("LOGIN"))
        activity?.sendBroadcast(Intent("BROADCAST_LOGIN"))
        if(!Session.getCurrentAccount().isAnonymous) {
            KShareApplication.getInstance().startService(Intent(KShareApplication.getInstance(),UpdateNotifyService::class.java))
            ThirdConfig.updateGetuiId(activity)
        }
        mMessageCenterBinder?.ChangeUser()
        KShareUtil.hideSoftInputFromActivity(activity)
        activity?.finish()
        ZcUtil.reqNextStartMainTabPos()
        ZcUtil.refreshRegion(true)

        // A result whose getNew() is 1 opens profile editing after the host activity has been
        // asked to finish.
        if(result.getNew() == 1){
            SimpleEditProfileActivity.launch(activity)
        }
    }

    override fun onLoginFaild(error: Error) {
        verifiCodeView.clear()
        // Error code 33 opens the unregister-login tip with error.result and closes this screen.
        // Any other code only clears the entry.
        if(error.code == 33) {
            UnRegisterLoginTipActivity.launche(activity, error.result)
            activity?.finish()
        }
    }

    override fun onAuthPhoneSuccess() {
        // Child mode clears the stored child-mode password, finishes every tracked activity and
        // starts MainHostActivity in a new task. Other types notify listeners and close.
        if(type == EnterPhoneFragment.Type.FORGOT_PASSWORD_CHILD_MODE) {
            PreferencesUtils.setChildModePass(null)
            ActivityTaskManager.finishAll()
            val intent = Intent(activity, MainHostActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            // 成人模式下 手机授权
            EventBus.getDefault().post(AuthPhoneSucEvent())
            // Listeners receive both the EventBus event and this broadcast.
            activity?.sendBroadcast(Intent("BROADCAST_PHONE_AUTHED"))
            activity?.finish()
            Toaster.showLongToast(getString(R.string.login_auth_success))
        }
    }

    override fun onExitAllDeviceSuccess() {
        // Logs out locally, then posts an ExitAppEvent of type EXIT_ALL_DEVICD for subscribers.
        CommonUtil.exitLogin(activity)
        EventBus.getDefault().post(ExitAppEvent(ExitAppEvent.ExitType.EXIT_ALL_DEVICD))
        activity?.finish()
    }

    override fun onExitAllDeviceFaild(error: Error) {
        ToastUtil.showLong(error.msg)
    }

    override fun onUnRegisterSuccess(result: UnRegisterResult) {
        // An empty deadline ends the method, leaving the user logged in and the screen open.
        if(TextUtils.isEmpty(result.deadline)){
            return
        }
        UnRegisterSucActivity.launche(activity, result.deadline)
        CommonUtil.exitLogin(activity)
        activity?.finish()
    }

    override fun onUnRegisterFaild(error: Error) {
        ToastUtil.showLong(error.msg)
    }

    override fun onAuthPhoneFaild(error: Error) { }

    override fun onVerfiFaild(error: Error) {
        // Clears the entry and shows the reacquire link so a new code can be requested.
        verifiCodeView.clear()
        showReacquire()
    }

    override fun onExitAllDeviceComplete() {
    }

    override fun onChangePasswordSuccess() {
        activity?.sendBroadcast(Intent("BROADCAST_PASSWORD_CHANGED"))
        activity?.finish()
        Toaster.showLongToast(getString(R.string.login_password_change_success))
        KShareUtil.hideSoftInputFromActivity(activity)
        // If the account is anonymous after the change, the phone login screen opens so the user
        // can sign in with the new password.
        if(Session.getCurrentAccount().isAnonymous) {
            LoginByPhoneActivity.launch(context)
        }
    }

    override fun onChangePasswordFaild(error: Error) {
        Toaster.showLongToast(error.msg)
        // The entry is cleared but the smssid is kept, so the same code request can be retried.
        verifiCodeView.clear()
    }

    override fun onBindPhoneSuccess() {
        activity?.sendBroadcast(Intent("BROADCAST_PHONE_BINDED"))
        activity?.finish()
        Toaster.showLongToast(getString(R.string.login_bind_phone_success))
        KShareUtil.hideSoftInputFromActivity(activity)
    }

    override fun onBindPhoneFaild(error: Error) {
        Toaster.showLongToast(error.msg)
        // Shows the server message and clears the entry for another attempt.
        verifiCodeView.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds the connection made in onCreate. Cancelling the countdown takes effect at its
        // next delay or withContext, which also stops further UI access after destruction.
        activity?.unbindService(mServiceConnection)
        countDownJob?.cancel()
    }
}
