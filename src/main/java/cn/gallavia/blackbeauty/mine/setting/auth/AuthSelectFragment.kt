/*
 * Screen for choosing one auth entry. It loads the list, marks the entry whose auth_reason equals
 * the current account's auth_info, and lets the user pick another entry before saving. Each
 * AuthSegment gets this fragment as its OnSelect, so a tap comes back to onSelect. onSelect
 * rewrites every isSelect flag and selectData, then redraws the list. doSave reads only selectData
 * and closes the activity on success.
 */
package cn.gallavia.blackbeauty.mine.setting.auth

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.symetix.gallavia.R
import cn.symetix.gallavia.input.BaseFragment

import com.garretra.kshare.KShareApplication
import com.garretra.kshare.Session
import com.garretra.kshare.utils.ToastUtil
import com.garretra.kshare.utils.ULog

import kotlin.math.pow

import org.dortevel.fastapi.API
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.TypeInfo
import org.dortevel.viewdsl.getData
import org.dortevel.viewdsl.setData

class AuthSelectFragment : BaseFragment(), OnSelect {
    companion object {
        /**
         * Creates the fragment through the application context with no arguments.
         */
        fun getInstance(): AuthSelectFragment {
            return Fragment.instantiate(
                    KShareApplication.getInstance(),
                    AuthSelectFragment::class.qualifiedName,
                    null) as AuthSelectFragment
        }
    }

    /**
     * The item most recently marked selected by initData or onSelect; it stays null until one
     * matches.
     */
    var selectData: AuthItem? = null

    // Views of frag_setting_auth
    private val head_title: TextView get() = requireView().findViewById(R.id.head_title)
    /**
     * Like head_title, these getters search the view tree on every access. requireView throws when
     * there is no view, while rcv returns null instead.
     */
    private val head_right: TextView get() = requireView().findViewById(R.id.head_right)
    private val head_back: View get() = requireView().findViewById(R.id.head_back)
    private val rcv: RecyclerView? get() = view?.findViewById(R.id.rcv)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_setting_auth, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initListener()
        initData()
    }

    fun initView() {
        head_title.text = "选择认证"
        head_right.text = "保存"
        head_right.visibility = View.VISIBLE

        rcv?.apply {
            adapter = RecyclerViewAdpt {
                val sets = SegmentSets(context)
                sets.item {
                    withArgs(AuthSegment::class.java, this@AuthSelectFragment)
                }

                // data, header and footer may be stashed in tags before the adapter exists
                val datas = getTag((2.0).pow(30).toInt())
                val headers = getTag((2.0).pow(30).toInt() + 1)
                val footer = getTag((2.0).pow(30).toInt() + 2)
                // The tag keys are 2^30 = 1073741824 plus 0, 1 and 2. A tag of any other type is
                // skipped.
                if (datas is MutableList<*>) sets.data = datas as MutableList<Any>
                if (headers is MutableMap<*, *>) sets.dataHeader = headers as MutableMap<Int, Any>
                if (footer is MutableMap<*, *>) sets.dataFooter = footer as MutableMap<Int, Any>

                // Runs later via post. Only a GridLayoutManager gets the span lookup, so the
                // LinearLayoutManager set below leaves this without effect.
                post {
                    (layoutManager as? GridLayoutManager)?.let { manager ->
                        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(pos: Int): Int {
                                var spanSize = 1
                                return if (sets.isHeader(pos) || sets.isFooter(pos)) {
                                    manager.spanCount
                                } else {
                                    sets.spanBlock?.let {
                                        // Header rows come first. For example, with 2 headers,
                                        // adapter position 5 is data index 3.
                                        val relPos = (pos - sets.headerSize())
                                        val info = TypeInfo(relPos, sets.data[relPos])
                                        // A data row's span is spanBlock applied to typeBlock's
                                        // result; if either block is null, the span stays 1.
                                        sets.typeBlock?.let { typeBlock -> spanSize = it(typeBlock(info)) }
                                    }
                                    spanSize
                                }
                            }
                        }
                    }
                }

                sets
            }
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    fun initListener() {
        head_back.setOnClickListener { activity?.finish() }
        head_right.setOnClickListener {
            doSave()
        }
    }

    fun initData() {
        ULog.out("currauth=" + Session.getCurrentAccount().auth_info)
        API.get(activity, AuthApi::class.java).authList()
                .success {
                    it.result?.let { result ->
                        result.forEach {
                            // Matching is by auth_reason text, so entries that share it are all
                            // marked, and selectData ends at the last one.
                            it.isSelect = it.auth_reason == Session.getCurrentAccount().auth_info
                            if (it.isSelect)
                                selectData = it
                        }
                        rcv?.setData(result)
                    }
                }
    }

    private fun doSave() {
        // With nothing selected, Save is ignored. Errors appear as a toast and the screen stays
        // open.
        selectData?.let {
            API.get(activity, AuthApi::class.java).setAuth(it.auth_reason)
                    .success {
                        ToastUtil.showLong("修改成功")
                        activity?.finish()
                    }
                    .toastError()
        }
    }

    /**
     * Matches by id, unlike initData, which matches by auth_reason. notifyDataSetChanged rebinds
     * every row so the check marks follow the new flags.
     */
    override fun onSelect(data: AuthItem) {
        rcv?.apply {
            getData {
                forEach {
                    if (it is AuthItem) {
                        it.isSelect = it.id == data.id
                        if (it.isSelect)
                            selectData = it
                    }
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }
}
