/*
 * Runs a real-name verification screen that collects a person's name and ID number and submits
 * them through LoginApi. onViewCreated sets up the header and the listeners. Text watchers on both
 * fields call inputEmptyCheck, which keeps the submit button enabled only while both fields have
 * text. A submit click trims both values, rejects an empty name, checks the ID with isIDNumber,
 * and only then calls goNext, which sends the request and closes the host activity on success.
 */
package cn.gallavia.blackbeauty.login.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.gallavia.blackbeauty.login.api.LoginApi
import cn.symetix.gallavia.R
import cn.symetix.gallavia.input.BaseFragment
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.utils.Toaster
import java.util.regex.Pattern
import org.dortevel.fastapi.API

//实名认证
class RealNameVerifiedFragment : BaseFragment() {
    companion object {
        /**
         * The fragment is built by class name with an empty Bundle, and the application instance
         * is passed as the context for instantiation.
         */
        fun getInstance(): RealNameVerifiedFragment {
            val bundle = Bundle()
            return Fragment.instantiate(
                KShareApplication.getInstance(),
                RealNameVerifiedFragment::class.qualifiedName,
                bundle
            ) as RealNameVerifiedFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null root, the inflated view is not attached here. The fragment framework adds it
        // to the container itself.
        return inflater.inflate(R.layout.frag_user_id_input, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // In the header, the back arrow is shown and the right button is hidden. Both are given
        // listeners that finish the activity.
        requireView().findViewById<ImageView>(R.id.head_back).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.head_right).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.head_title).text = getText(R.string.real_name_verify)
        // Submit starts disabled. Only inputEmptyCheck, triggered by later edits, can enable it.
        requireView().findViewById<Button>(R.id.btn_submit).isEnabled = false;
        requireView().findViewById<ImageView>(R.id.head_back).setOnClickListener { _: View -> getActivity()?.finish() }
        requireView().findViewById<Button>(R.id.head_right).setOnClickListener { _: View -> getActivity()?.finish() }
        requireView().findViewById<EditText>(R.id.et_user_name).requestFocus()
        // Both watchers act only in afterTextChanged, so the button state is recomputed after
        // every completed edit to either field.
        requireView().findViewById<EditText>(R.id.et_user_name).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                inputEmptyCheck()
            }
        })
        requireView().findViewById<EditText>(R.id.et_user_id).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                inputEmptyCheck()
            }
        })
        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Values are trimmed here but not in inputEmptyCheck. A name of "  " therefore
                // enables the button, then stops at the empty-name toast below.
                val userName = requireView().findViewById<EditText>(R.id.et_user_name).getText().toString().trim()
                val id: String = requireView().findViewById<EditText>(R.id.et_user_id).getText().toString().trim()
                if (userName.isEmpty()) {
                    com.garretra.kshare.utils.Toaster.showShortToast("姓名为空")
                    return
                }
                // An invalid ID only shows a toast. No request is sent.
                if (isIDNumber(id)) {
                    goNext(userName, id)
                } else {
                    Toaster.showShortToast("身份证号码错误")
                }
            }
        })
    }

    fun inputEmptyCheck() {
        // Lengths are read from the raw, untrimmed text, so whitespace counts as input.
        requireView().findViewById<Button>(R.id.btn_submit).isEnabled =
            requireView()?.findViewById<EditText>(R.id.et_user_name)?.text?.length != 0
                    && requireView()?.findViewById<EditText>(R.id.et_user_id)?.text?.length != 0
    }

    fun goNext(userName: String, userId: String) {
        // The ID is passed before the name. On success a toast is shown and the activity finishes.
        // On failure the server-supplied message is shown and the screen stays open.
        API.get(getActivity(), LoginApi::class.java).setUserID(userId, userName).success {
            Toaster.showLongToast(R.string.login_auth_success)
            getActivity()?.finish()
        }.faild {
            Toaster.showLongToast(it.msg)
        }
    }

    /**
     * 判断手机号是否符合要求
     */
    fun isValidPhone(str: String?): Boolean {
        // matches() requires the whole string to fit, so only 11 digits starting with 1 and then
        // 3–9 pass.
        val regex = "1[3-9]\\d{9}$"
        val p = Pattern.compile(regex)
        val m = p.matcher(str)
        return m.matches()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /*
    * 校验身份证号：15位或18位，18位时还要校验最后一位校验码
    * */
    fun isIDNumber(s: String?): Boolean {
        // Null and empty input are rejected before the regex runs.
        if (s == null || "" == s) {
            return false
        }
        //定义判别用户身份证号的正则表达式（要么是15位，要么是18位，最后一位可以为字母）
        val regularExpression =
            "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|" + "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)"
        //假设18位身份证号码:41000119910101123X  410001 19910101 123X
        //^开头
        //[1-9] 第一位1-9中的一个      4
        //\\d{5} 五位数字           10001（前六位省市县地区）
        //(18|19|20)                200？（年份）
        //\\d{2}                    91（年份）
        //((0[1-9])|(10|11|12))     01（月份）
        //(([0-2][1-9])|10|20|30|31)01（日期）
        //\\d{3} 三位数字            123
        //[0-9Xx] 0123456789Xx其中的一个 X（第十八位为校验值）
        //$结尾
        
        //假设15位身份证号码:410001910101123  410001 910101 123
        //^开头
        //[1-9] 第一位1-9中的一个      4
        //\\d{5} 五位数字           10001（前六位省市县地区）
        //\\d{2}                    91（年份）
        //((0[1-9])|(10|11|12))     01（月份）
        //(([0-2][1-9])|10|20|30|31)01（日期）
        //\\d{3} 三位数字            123，15位身份证不含X
        //$结尾
        
        //正则表达式判别
        val match = s.matches(regularExpression.toRegex())
        
        //判断第18位校验值
        if (match) {
            // Only 18-character IDs get a check-digit test. A 15-digit match falls through to the
            // final return.
            if (s.length == 18) {
                try {
                    // For the sample 41000119910101123X, the weighted sum of the first 17 digits
                    // is 145. 145 % 11 = 2, and idCardY[2] = "X", which equals the last character.
                    val charArray = s.toCharArray()
                    //前十七位加权因子
                    val idCardWi = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
                    //这是除以11后，可能产生的11位余数对应的验证码
                    val idCardY = arrayOf("1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2")
                    var sum = 0
                    for (i in 0..16) {
                        //提取前十七位的其中一位，并将字符类型转为数字类型
                        val key = charArray[i]
                        // The 18-digit regex branch guarantees the first 17 characters are digits,
                        // so this conversion is covered by the catch only for unexpected failures.
                        val subStrInt = key.toString().toInt()
                        //加权求和
                        sum += subStrInt * idCardWi[i]
                    }
                    //计算出来的校验码所在数组的位置
                    val modValue = sum % 11
                    //得到最终的校验码
                    val idCardLast = idCardY[modValue].uppercase()
                    //获取第十八位身份证号字符
                    val charLast = charArray[17]
                    // Both sides are uppercased, so a lowercase x check character is accepted.
                    val strLast = charLast.toString().uppercase()
                    return if (idCardLast == strLast) {
                        true
                    } else {
                        // On a mismatch, the expected check character is printed to standard
                        // output and the method returns false.
                        println("身份证最后一位:$strLast" + "错误,正确的应该是:$idCardLast")
                        false
                    }
                } catch (e: Exception) {
                    // Any exception during the checksum logs the input and rejects it.
                    e.printStackTrace()
                    println("异常:$s")
                    return false
                }
            }
        } else {
            return false
        }
        // Reached only for 15-digit IDs that matched, so this returns true. Non-matches already
        // returned false above.
        return match
    }
}
