/*
 * Drives one password-entry screen whose behaviour depends on its type: forgot password, entering
 * the old password, or entering the new one. onViewCreated adjusts the labels for the type and
 * wires both the next button and the keyboard action to goNext. goNext branches three ways: it
 * opens verification, checks the old password with the server before opening the new-password
 * step, or submits the change. Each branch reads the input through validCheck, which returns null
 * after showing a toast when the input is rejected. A receiver registered in onCreate and removed
 * in onDestroy finishes the host activity on login, password change or phone binding broadcasts.
 */
package cn.gallavia.blackbeauty.login.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity
import cn.gallavia.blackbeauty.login.activity.PasswordActivity
import cn.gallavia.blackbeauty.login.activity.VerificationActivity
import cn.gallavia.blackbeauty.login.api.LoginApi
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment.Type
import cn.gallavia.blackbeauty.login.presenter.LoginPresenter
import cn.symetix.gallavia.R
import cn.symetix.gallavia.input.BaseFragment
import cn.symetix.gallavia.utils.sp.ISp
import cn.symetix.gallavia.utils.sp.LoginSp

import com.garretra.kshare.KShareApplication
import com.garretra.kshare.utils.KShareUtil
import com.garretra.kshare.utils.MD5
import com.garretra.kshare.utils.Toaster

import org.dortevel.fastapi.API

class PasswordFragment : BaseFragment() {

    /**
     * Plain-text old password carried into the new-password step; modifyPwd sends nothing while it
     * is null.
     */
    var oldPwd: String? = null

    companion object {
        /**
         * Packs type and phone into the arguments bundle and builds the fragment through
         * Fragment.instantiate, so the system can recreate it with the same arguments.
         */
        fun getInstance(type: EnterPhoneFragment.Type, phone: String): PasswordFragment {
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            bundle.putString("phone", phone)
            val fragment = Fragment.instantiate(KShareApplication.getInstance(), PasswordFragment::class.qualifiedName, bundle)
            return fragment as PasswordFragment
        }

        /**
         * Same as the two-argument form, but also stores oldPwd for the new-password step opened
         * after the old password is confirmed.
         */
        fun getInstance(type: EnterPhoneFragment.Type, phone: String, oldPwd:String?): PasswordFragment {
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            bundle.putString("phone", phone)
            bundle.putString("oldPwd", oldPwd)
            val fragment = Fragment.instantiate(KShareApplication.getInstance(), PasswordFragment::class.qualifiedName, bundle)
            return fragment as PasswordFragment
        }
    }

    /**
     * type and phone must be assigned before onViewCreated or any click handler runs, since
     * reading an unset lateinit property throws.
     */
    lateinit var type: EnterPhoneFragment.Type
    lateinit var phone: String

    // Closes the hosting screen when a login, password change or phone binding broadcast arrives
    private val finishBroadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            activity?.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_password_input, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered on the activity here and unregistered in onDestroy, so the
        // two calls must stay paired or the receiver leaks or unregistering throws.
        val filter = IntentFilter("BROADCAST_LOGIN")
        filter.addAction("BROADCAST_PASSWORD_CHANGED")
        filter.addAction("BROADCAST_PHONE_BINDED")
        activity?.registerReceiver(finishBroadcast, filter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Resets the stored login preferences every time the view is created.
        ISp.BaseSp.getSp(activity, LoginSp::class.java).reset()

        // Only the three password types change the labels, and the forget-password link stays
        // visible only while the old password is being entered.
        when (type) {
            Type.FORGOT_PASSWORD -> {
                view.findViewById<TextView>(R.id.head_title).text = getText(R.string.login_forget_password)
                view.findViewById<TextView>(R.id.btn_next).text = getText(R.string.login_get_code)
                view.findViewById<TextView>(R.id.tv_forget_pwd).visibility = View.INVISIBLE
            }
            Type.CHANGE_PASSWORD_BY_PWD_OLD -> {
                view.findViewById<TextView>(R.id.head_title).text = getText(R.string.login_change_password)
                view.findViewById<TextView>(R.id.btn_next).text = getText(R.string.login_next_step)
                view.findViewById<TextView>(R.id.tv_forget_pwd).visibility = View.VISIBLE
            }
            Type.CHANGE_PASSWORD_BY_PWD_NEW -> {
                view.findViewById<TextView>(R.id.head_title).text = getText(R.string.login_change_password)
                view.findViewById<TextView>(R.id.btn_next).text = getText(R.string.wan_cheng)
                view.findViewById<TextView>(R.id.tv_forget_pwd).visibility = View.INVISIBLE
            }
            else -> {}
        }

        if (type == Type.CHANGE_PASSWORD_BY_PWD_OLD) {
            view.findViewById<TextView>(R.id.tv_tip1).text = getString(R.string.login_enter_old_password_tip)
        }

        view.findViewById<ImageView>(R.id.head_back).setOnClickListener {
            activity?.finish()
        }

        view.findViewById<ImageView>(R.id.iv_show_password).let {
            // The selected state doubles as the visibility flag: selected shows the text,
            // unselected masks it. Afterwards the cursor is moved back to the end of the text.
            it.setOnClickListener { v ->
                v.isSelected = !v.isSelected
                if (v.isSelected) {
                    view.findViewById<EditText>(R.id.et_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    view.findViewById<EditText>(R.id.et_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
                //光标
                view.findViewById<EditText>(R.id.et_password).setSelection(view.findViewById<EditText>(R.id.et_password).length())
            }
        }

        view.findViewById<EditText>(R.id.et_password).requestFocus()
        // Returns the result of performClick, which is true when the next button has a click
        // listener, so any editor action runs goNext and is reported as handled.
        view.findViewById<EditText>(R.id.et_password).setOnEditorActionListener { v, actionId, event ->
            view.findViewById<TextView>(R.id.btn_next).performClick()
        }

        view.findViewById<TextView>(R.id.btn_next).setOnClickListener {
            goNext()
        }

        view.findViewById<TextView>(R.id.tv_forget_pwd).setOnClickListener {
            gotoForgetPwdEnterPhonePage()
        }
    }

    private fun goNext() {
        when (type) {
            Type.FORGOT_PASSWORD -> {
                gotoVerifPage()
            }
            Type.CHANGE_PASSWORD_BY_PWD_OLD -> {
                gotoEnterNewPwdPage()
            }
            Type.CHANGE_PASSWORD_BY_PWD_NEW -> {
                modifyPwd()
            }
            else -> {
            }
        }
    }

    private fun modifyPwd() {
        KShareUtil.hideSoftInputFromActivity(activity)
        // The new password must pass the six-character check. The request carries a token built
        // from phone and new password plus the MD5 of the old password, and success shows a toast
        // and closes the screen.
        oldPwd?.let {
            val newPwd = validCheck(true) ?: return@let
            API.get(activity, LoginApi::class.java)
                    .changePassword(LoginPresenter.getOpenToken(phone, newPwd), phone, MD5.md5sum(it))
                    .success {
                        Toaster.showLongToast(getString(R.string.success_editpassword))
                        activity?.finish()
                    }.toastError()
        }
    }

    private fun gotoEnterNewPwdPage() {
        KShareUtil.hideSoftInputFromActivity(activity)
        // The old password only has to be non-empty, not six characters long. Example: phone
        // 13800000000 and password abc give md5sum("13800000000" + md5sum("abc")).
        val oldPwd = validCheck(false) ?: return
        val credential = MD5.md5sum(phone + MD5.md5sum(oldPwd))
        // Checks the old password by logging in with it; on success the plain old password is
        // passed to the new-password step and this screen closes.
        API.get(activity, LoginApi::class.java)
                .loginByPwd(phone, credential)
                .success {
                    PasswordActivity.launch(context, Type.CHANGE_PASSWORD_BY_PWD_NEW, phone, oldPwd)
                    activity?.finish()
                }
                .faild {
                    // Error code 15 shows the local old-password message; any other failure shows
                    // the message returned with the error.
                    if (it.code == 15) {
                        Toaster.showLongToast(getString(R.string.login_old_password_error))
                    } else {
                        Toaster.showLongToast(it.msg)
                    }
                }
    }

    private fun gotoVerifPage() {
        // In the forgot-password flow the new password is checked here and passed on, with type
        // and phone, to the verification screen.
        val password = validCheck(true) ?: return
        VerificationActivity.launch(activity, type, phone, password)
    }

    private fun gotoForgetPwdEnterPhonePage() {
        EnterPhoneActivity.launch(context, Type.FORGOT_PASSWORD)
    }

    private fun validCheck(checkLength: Boolean): String? {
        // Trims every character at or below a space, so leading and trailing control characters go
        // too; the !! throws if this runs after the view is gone.
        val password = view?.findViewById<EditText>(R.id.et_password)!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(password)) {
            activity?.let {
                Toaster.showLongAtCenter(it, R.string.password_edit_hint)
            }
            return null
        } else if (checkLength && password.length < 6) {
            activity?.let {
                Toaster.showLongAtCenter(it, R.string.password_no_allow_tip)
            }
            return null
        }
        return password
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate so the activity stops delivering broadcasts to this
        // destroyed fragment.
        activity?.unregisterReceiver(finishBroadcast)
    }
}
