/*
 * Lets the user enter a phone number for login, registration, binding, password reset,
 * unregistering or phone authentication, and sends the number on to the next screen. The
 * fragment's Type picks the header, tips and button text when the view is created, and the same
 * Type picks the target activity once the number is submitted. The number is stripped of spaces,
 * checked against an 11-digit mobile pattern and saved as the last phone in LoginSp before
 * navigation. A broadcast receiver, registered in onCreate and unregistered in onDestroy, closes
 * the host activity when another screen reports login, password change, binding or authentication.
 */
package cn.gallavia.blackbeauty.login.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.gallavia.blackbeauty.base.util.dp2px
import cn.gallavia.blackbeauty.login.activity.PasswordActivity
import cn.gallavia.blackbeauty.login.activity.VerificationActivity
import cn.gallavia.blackbeauty.login.view.EmtpyCallBack
import cn.gallavia.blackbeauty.login.view.PhoneEditText
import cn.symetix.gallavia.R
import cn.symetix.gallavia.input.BaseFragment
import cn.symetix.gallavia.login.LoginByPhoneActivity
import cn.symetix.gallavia.utils.DisplayUtils
import cn.symetix.gallavia.utils.sp.ISp
import cn.symetix.gallavia.utils.sp.LoginSp
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.utils.KShareUtil
import com.garretra.kshare.utils.Toaster
import org.jetbrains.anko.find
import java.util.regex.Pattern

class EnterPhoneFragment : BaseFragment() {

    companion object {
        /**
         * Stores the type under the "type" key in the argument bundle and builds the fragment
         * through Fragment.instantiate with the application context, so the arguments travel with
         * the fragment instance.
         */
        fun getInstance(type: Type): EnterPhoneFragment {
            val argument = Bundle()
            argument.putSerializable("type", type)
            return Fragment.instantiate(KShareApplication.getInstance(), EnterPhoneFragment::class.java.name, argument) as EnterPhoneFragment
        }
    }

    /**
     * Must be set before onViewCreated and goNext run, since both switch on it and reading an
     * unset lateinit property throws.
     */
    lateinit var type: Type
    lateinit var loginSp: LoginSp
    /**
     * Only read for Type.AUTH, where it switches to the variant layout with a back button and the
     * full notice text.
     */
    var newauth = false
    /**
     * Only read for Type.BIND, where it chooses the alternate first tip string.
     */
    var changephone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginSp = ISp.BaseSp.getSp(activity, LoginSp::class.java) as LoginSp
        var intentFilter = IntentFilter("BROADCAST_LOGIN").apply {
            addAction("LOGIN")
            addAction("BROADCAST_PASSWORD_CHANGED")
            addAction("BROADCAST_PHONE_BINDED")
            addAction("BROADCAST_PHONE_AUTHED")
        }
        // Any one of the five actions in the filter triggers finishBroadcast; onDestroy must undo
        // this registration.
        activity?.registerReceiver(finishBroadcast, intentFilter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loginSp.reset()

        view.find<ImageView>(R.id.clean_input).visibility = View.GONE
        view.find<ImageView>(R.id.head_back).visibility = View.VISIBLE
        view.find<Button>(R.id.head_right).visibility = View.GONE

        // Default prompt shared by the forgot-password, unregister and auth layouts, and by bind
        // when changephone is false.
        var id = R.string.login_input_phone
        // Each branch sets the title, first tip, button label and visibility of the second tip and
        // the password-login link; types without a branch keep the layout's defaults.
        when (type) {
            Type.LOGIN -> {
                view.find<TextView>(R.id.head_title).text = getText(R.string.login_from_phone)
                view.find<TextView>(R.id.tv_tip1).text = getText(R.string.login_from_phone2)
                view.find<TextView>(R.id.tv_tip2).text = getText(R.string.login_auto_create_account_tip)
                view.find<TextView>(R.id.btn_next).text = getText(R.string.login_get_code)

                view.find<TextView>(R.id.tv_tip2).visibility = View.VISIBLE
                view.find<TextView>(R.id.tv_login_from_password).visibility = View.VISIBLE
            }
            Type.FORGOT_PASSWORD, Type.FORGOT_PASSWORD_CHILD_MODE -> {
                view.find<TextView>(R.id.head_title).text = getText(R.string.login_forget_password)
                view.find<TextView>(R.id.tv_tip1).text = getText(id)
                view.find<TextView>(R.id.btn_next).text = getText(R.string.login_next_step)

                view.find<TextView>(R.id.tv_tip2).visibility = View.INVISIBLE
                view.find<TextView>(R.id.tv_login_from_password).visibility = View.INVISIBLE
            }
            Type.BIND -> {
                view.find<TextView>(R.id.head_title).text = getText(R.string.bind_phone)
                view.find<TextView>(R.id.tv_tip1).text = getText(if (changephone) R.string.login_input_phone2 else id)
                view.find<TextView>(R.id.btn_next).text = getText(R.string.login_get_code)

                view.find<TextView>(R.id.tv_tip2).visibility = View.INVISIBLE
                view.find<TextView>(R.id.tv_login_from_password).visibility = View.INVISIBLE
            }
            Type.REGIST -> {
                view.find<TextView>(R.id.head_title).text = ""
                view.find<TextView>(R.id.tv_tip1).text = getText(R.string.login_regist_tip)
                view.find<TextView>(R.id.btn_next).text = getText(R.string.login_get_code)

                view.find<TextView>(R.id.tv_tip2).visibility = View.INVISIBLE
                view.find<TextView>(R.id.tv_login_from_password).visibility = View.INVISIBLE
            }
            Type.UNREGISTER -> {
                view.find<TextView>(R.id.head_title).text = ""
                view.find<TextView>(R.id.tv_tip1).text = getText(id)
                view.find<TextView>(R.id.btn_next).text = getText(R.string.login_get_code)
                view.find<TextView>(R.id.tv_tip2).text = getText(R.string.unregister_enter_phone_tip2)
                view.find<TextView>(R.id.tv_login_from_password).visibility = View.INVISIBLE
            }
            // Replaces the back arrow with a 30 dp close button on the right; both buttons only
            // finish the activity.
            Type.AUTH -> {
                view.find<ImageView>(R.id.head_back).visibility = View.GONE
                view.find<Button>(R.id.head_right).visibility = View.VISIBLE
                view.find<Button>(R.id.head_right).setBackgroundResource(R.drawable.close_login_tip_btn)
                view.find<Button>(R.id.head_right).layoutParams.width = dp2px(30)
                view.find<Button>(R.id.head_right).layoutParams.height = dp2px(30)
                view.find<Button>(R.id.head_right).requestLayout()
                view.find<TextView>(R.id.head_title).text = getText(R.string.login_auth_phone)
                view.find<TextView>(R.id.tv_tip1).text = getText(id)
                view.find<TextView>(R.id.btn_next).text = getText(R.string.login_get_code)

                view.find<TextView>(R.id.tv_tip2).visibility = View.INVISIBLE
                view.find<TextView>(R.id.tv_login_from_password).visibility = View.INVISIBLE

                // Undoes the close-button setup above, restoring the back arrow and showing tv_tip
                // and tv_tip2 with a fixed notice and 16 dp top and 24 dp bottom margins.
                if (newauth) {
                    view.find<ImageView>(R.id.head_back).visibility = View.VISIBLE
                    view.find<Button>(R.id.head_right).visibility = View.GONE
                    (view.find<TextView>(R.id.tv_tip1)).visibility = View.GONE
                    (view.find<TextView>(R.id.tv_login_from_password)).visibility = View.GONE
                    (view.find<TextView>(R.id.tv_tip)).visibility = View.VISIBLE
                    (view.find<TextView>(R.id.tv_tip2)).visibility = View.VISIBLE

                    val layoutParams = view.find<TextView>(R.id.tv_tip2).layoutParams
                            as ViewGroup.MarginLayoutParams
                    layoutParams.bottomMargin = DisplayUtils.dip2px(context, 24f)
                    layoutParams.topMargin = DisplayUtils.dip2px(context, 16f)

                    (view.find<TextView>(R.id.tv_tip2)).text = "亲爱的用户：\n根据网信办《移动互联网应用程序信息服务管理规定》第六条“应当对申请注册的用户进行基于移动电话号码、身份证件号码或者统一社会信用代码等方式的真实身份信息认证”，您的认证信息将被我们进行严格的隐私保护请放心进行认证。"
                }
            }
            else -> {
            }
        }

        (view.find<ImageView>(R.id.head_back)).setOnClickListener { activity?.finish() }
        // The close button and the back arrow behave the same way.
        view.find<Button>(R.id.head_right).setOnClickListener { activity?.finish() }
        view.find<PhoneEditText>(R.id.et_phone_num).requestFocus()
        // Shows the clear icon only while the field holds text; it starts hidden.
        view.find<PhoneEditText>(R.id.et_phone_num).callBack = object : EmtpyCallBack{
            override fun onEmtpy() {
                view.find<ImageView>(R.id.clean_input).visibility = View.GONE
            }

            override fun onNotEmtpy() {
                view.find<ImageView>(R.id.clean_input).visibility = View.VISIBLE
            }

        }
        // Pressing the keyboard action runs the same checks as tapping the next button, and the
        // click result is returned as the handled flag.
        view.find<PhoneEditText>(R.id.et_phone_num).setOnEditorActionListener{ _, _, _ ->
            view.find<TextView>(R.id.btn_next).performClick()
        }
        view.find<TextView>(R.id.btn_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Spaces are removed before checking, so "138 1234 5678" becomes "13812345678".
                var phone = view.find<PhoneEditText>(R.id.et_phone_num).text.toString().trim().replace(" ", "")
                // An empty or all-space entry clears the field and shows a toast without
                // navigating.
                if (phone == "") {
                    view.find<PhoneEditText>(R.id.et_phone_num).setText("")
                    Toaster.showShortToast("手机号不能为空")
                    return
                }
                // A number that fails the pattern is also cleared from the field rather than left
                // for editing.
                if (!isValidPhone(phone)) {
                    view.find<PhoneEditText>(R.id.et_phone_num).setText("")
                    Toaster.showShortToast("手机号不正确")
                    return
                }
                goNext(phone)
            }

        })
        view.find<ImageView>(R.id.clean_input).setOnClickListener { view.find<PhoneEditText>(R.id.et_phone_num).setText("") }
        view.find<TextView>(R.id.tv_login_from_password).setOnClickListener { LoginByPhoneActivity.launch(activity) }
    }

    /**
     * Called only with a number that has passed isValidPhone.
     */
    fun goNext(phone: String) {
        // A new number turns on automatic code requesting; for example, with lastPhone
        // "13800000000", entering "13900000000" sets the flag, while entering the same number
        // again leaves it as it was.
        if (phone != loginSp.lastPhone) {
            loginSp.setAutoGetVerifiCode(true)
        }
        // Saved after the comparison above, so the check always sees the previous number.
        loginSp.saveLastPhone(phone)

        // Plain FORGOT_PASSWORD goes to PasswordActivity; the other listed types go to
        // VerificationActivity with the type and phone; unlisted types do nothing.
        when(type) {
            Type.LOGIN, Type.BIND, Type.REGIST, Type.UNREGISTER, Type.AUTH -> VerificationActivity.launch(activity, type, phone)
            Type.FORGOT_PASSWORD_CHILD_MODE -> VerificationActivity.launch(activity, type, phone)
            Type.FORGOT_PASSWORD -> PasswordActivity.launch(activity, type, phone)
            else -> {
            }
        }
    }

    /**
     * The pattern needs a 1, then a digit from 3 to 9, then nine more digits, and matches() must
     * cover the whole string; "13812345678" passes, while "12812345678" and "1381234567" fail.
     */
    fun isValidPhone(str: String?) : Boolean {
        var p = Pattern.compile("1[3-9]\\d{9}$")
        var m = p.matcher(str)
        return m.matches()
    }


    /**
     * Ignores the action and intent contents and finishes the host activity if it is still
     * attached.
     */
    private val finishBroadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            activity?.let {
                it.finish()
            }
        }
    }

    enum class ParamPurpose {
        unregister
    }

    /**
     * All values can be passed to getInstance, but only some have a layout branch or a navigation
     * target here.
     */
    enum class Type {
        LOGIN, FORGOT_PASSWORD, FORGOT_PASSWORD_CHILD_MODE, CHANGE_PASSWORD_BY_PWD_OLD, CHANGE_PASSWORD_BY_PWD_NEW, BIND, REGIST, AUTH, EXIT_ALL_LOGIN_DEVICE, UNREGISTER
    }

    /**
     * Inflates without a parent, so root layout parameters from the XML are not applied.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_phone_number_input, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        activity?.unregisterReceiver(finishBroadcast)
        // Hides the soft keyboard opened by the requestFocus call in onViewCreated.
        KShareUtil.hideSoftInputFromWindow(activity, view?.findViewById(R.id.et_phone_num))
    }
}
