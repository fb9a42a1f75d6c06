/*
 * Shows a fan-task screen with two pages in a ViewPager, a TaskMcFragment and a TaskFansFragment,
 * under custom tab headers that are restyled whenever the page changes. onViewCreated reads the
 * room owner's uid and whether the viewer is that owner. Each later onResume asks the presenter
 * for task data for that uid. The presenter answers through onFansGameTaskData, which fills the
 * fan list, both pages, the member count and the join button label. For non-owners, a
 * UserRelationship lookup keeps the join button disabled until it finishes, and join() uses its
 * follow state to open FansClubSetting directly or to ask the viewer to follow first.
 */
package cn.gallavia.blackbeauty.room.game.fans.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.ButterKnife

import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment
import cn.gallavia.blackbeauty.room.game.fans.UII.FansTaskUII
import cn.gallavia.blackbeauty.room.game.fans.FansEvent
import cn.gallavia.blackbeauty.room.game.fans.model.FansGameTask
import cn.gallavia.blackbeauty.room.game.fans.presenter.FansTaskPresenter
import cn.gallavia.blackbeauty.room.game.fans.views.FansRecyclerView
import cn.symetix.gallavia.R
import cn.symetix.gallavia.room.test.LiveRoomShareObject
import cn.symetix.gallavia.room.utils.LiveGameUtil
import cn.symetix.gallavia.ui.SimpleWebView
import cn.symetix.gallavia.ui.SimpleWebViewFragment

import com.garretra.kshare.API.APIKey
import com.garretra.kshare.CommonFragmentActivity
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.requestobjs.RequestObj
import com.garretra.kshare.requestobjs.SimpleRequestListener
import com.garretra.kshare.requestobjs.UrlConfig
import com.garretra.kshare.requestobjs.UserRelationship
import com.garretra.kshare.utils.KShareUtil
import com.garretra.kshare.utils.Toaster

import org.greenrobot.eventbus.EventBus

/**
 * Desc: 粉丝任务界面
 */
class TaskFragment : BaseMvpFragment<FansTaskPresenter>(), FansTaskUII {

    /**
     * Both pages are created once per TaskFragment and handed to the adapter in onCreate.
     * onFansGameTaskData reaches them again through getItem(0) and getItem(1), so the list order
     * decides which tab shows which page.
     */
    private val taskMcFragment = TaskMcFragment.getInstance()
    private val taskFansFragment = TaskFansFragment.getInstance()
    private var isSelf = false
    /**
     * Null until initRelationShip runs; while it is null, onResume sends no data request.
     */
    private var ownerUid: String? = null
    private var adapter: TaskPageAdapter? = null
    /**
     * Last payload from the presenter; refreshJoinBtn reads its joined count.
     */
    private var taskData: FansGameTask? = null
    /**
     * Holds the relationship with the owner; join() reads isFollow from it and sends the follow
     * request through it.
     */
    private val ship = UserRelationship()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = TaskPageAdapter(childFragmentManager, mutableListOf<Fragment>(taskMcFragment, taskFansFragment))

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(context, R.layout.frag_task, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
        requireView().findViewById<FansRecyclerView>(R.id.rcv_fans).canScroll = false
        requireView().findViewById<ViewPager>(R.id.vp_content).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.vp_content).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                onPageSelect(position)
            }

        })
        // The page-change listener fires only on later changes, so the header style for the
        // ViewPager's starting item 0 is applied here by hand.
        onPageSelect(0)
        initRelationShip()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from FansClubSetting reloads the task data.
        ownerUid?.let { presenter.getFansTaskData(it) }
        // Sliding is turned off while this screen is in front and turned back on in onStop.
        LiveRoomShareObject.enableSlide(activity, false)
    }

    override fun onStop() {
        super.onStop()
        LiveRoomShareObject.enableSlide(activity, true)
    }

    private fun initRelationShip() {
        isSelf = LiveGameUtil.isOwner(context)
        ownerUid = LiveGameUtil.getOwnerUid(context)
        // Owners skip the lookup; their join button stays enabled and join() only shows a toast.
        if (isSelf) return
        ship.getRelationShipWithMe(ownerUid)
        // The button stays disabled until the relationship request completes, so a tap cannot
        // reach join() before isFollow is filled. The callback uses view? because it may arrive
        // after the view is gone.
        requireView().findViewById<TextView>(R.id.btn_join)?.isEnabled = false
        ship.setListener(object : SimpleRequestListener() {
            override fun onRequestFinished(rObj: RequestObj?) {
                view?.findViewById<TextView>(R.id.btn_join)?.isEnabled = true
            }
        })
    }

    private fun refreshJoinBtn() {
        // A joined count above zero marks the viewer as a member. For example, joined = 1 shows
        // fans_xufei and joined = 0 shows fans_join.
        if (taskData?.fans_mission?.joined!! > 0) {
            view?.findViewById<TextView>(R.id.btn_join)?.text = getString(R.string.fans_xufei)
        } else {
            view?.findViewById<TextView>(R.id.btn_join)?.text = getString(R.string.fans_join)
        }
    }

    /**
     * Tab headers only set currentItem; the page-change listener then restyles the headers through
     * onPageSelect.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.room_kongbai_layout -> {
                KShareUtil.pop(this, fragmentManager)
            }
            R.id.btn_join -> {
                join()
            }
            R.id.tab_head_1 -> {
                requireView().findViewById<ViewPager>(R.id.vp_content).currentItem = 0
            }
            R.id.tab_head_2 -> {
                requireView().findViewById<ViewPager>(R.id.vp_content).currentItem = 1
            }
            R.id.card_fans -> {
                //跳转粉丝列表
                var url = SimpleWebView.appendParam(UrlConfig.urlForApiKey(APIKey.APIKey_FANS_LIST_URL), "uid", ownerUid)
                url = SimpleWebView.appendParam(url, "jumpto", "50")
                val params = SimpleWebView.SimpleWebViewParams().url(url).directFragment(true).titleTransparent(true)
                KShareUtil.pushFromBottom(fragmentManager,
                        SimpleWebViewFragment.newInstance(params),
                        org.dortevel.fastapi.R.id.container)
            }
            else -> {
            }
        }
    }

    private fun join() {
        if (isSelf) {
            Toaster.showLongToast(context?.getString(R.string.fans_zhubo_cant_join))
        } else {
            // The owner uid is read again here instead of taken from the field, and the method
            // returns quietly if it is null or empty.
            val ownerUid = LiveGameUtil.getOwnerUid(context)
            if (ownerUid.isNullOrEmpty()) return
            //未关注开播人时先提示关注
            if (!ship.isFollow) {
                val message = getString(R.string.fans_join_tip)
                showAlert(context as Activity, R.string.tip, message, R.string.fans_attention_join, R.string.cancel,
                        {
                            //关注开播人
                            ship.follow(ownerUid)
                            ship.setListener(object : SimpleRequestListener() {
                                override fun onRequestFinished(rObj: RequestObj?) {
                                    Toaster.showLongToast(R.string.fans_attention_ok)
                                    //进入粉丝团设置
                                    val bundle = Bundle()
                                    bundle.putString("zhuboId", ownerUid)
                                    CommonFragmentActivity.launch(context, FansClubSetting::class.java, bundle)
                                    //刷新直播间信息
                                    EventBus.getDefault().post(FansEvent.REFRESH_LIVE_INFO)
                                }
                            })
                        }, {})
            } else {
                val bundle = Bundle()
                bundle.putString("zhuboId", ownerUid)
                CommonFragmentActivity.launch(context, FansClubSetting::class.java, bundle)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        KShareUtil.pop(this, fragmentManager)
        // Returning true marks the back press as handled after this fragment is popped.
        return true
    }

    /**
     * The selected tab gets 18sp accent text and a visible underline, and the other gets 14sp
     * white text and an INVISIBLE underline, which keeps its layout space. A position other than 0
     * or 1 leaves both headers unchanged.
     */
    private fun onPageSelect(pos: Int) {
        if (pos == 0) {
            requireView().findViewById<TextView>(R.id.tv_head_tab1).apply {
                textSize = 18f
                setTextColor(ContextCompat.getColor(context, R.color.bb_accent))
            }
            requireView().findViewById<View>(R.id.bottom_line_tab1).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_head_tab2).apply {
                textSize = 14f
                setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            requireView().findViewById<View>(R.id.bottom_line_tab2).visibility = View.INVISIBLE
        } else if (pos == 1) {
            requireView().findViewById<TextView>(R.id.tv_head_tab1).apply {
                textSize = 14f
                setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            requireView().findViewById<View>(R.id.bottom_line_tab1).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_head_tab2).apply {
                textSize = 18f
                setTextColor(ContextCompat.getColor(context, R.color.bb_accent))
            }
            requireView().findViewById<View>(R.id.bottom_line_tab2).visibility = View.VISIBLE
        }
    }

    /**
     * Stores the data first, because refreshJoinBtn at the end reads taskData. It then pushes the
     * rule URL and host missions to page 0, and the fan missions to page 1.
     */
    override fun onFansGameTaskData(data: FansGameTask) {
        taskData = data
        view?.findViewById<FansRecyclerView>(R.id.rcv_fans)?.setData(data.fans)
        (adapter?.getItem(0))?.let {
            // The type checks skip a page whose adapter item is not the expected fragment class.
            if (it is TaskMcFragment) {
                it.setData(data.rule_url, data.host_mission)
                it.isUserJoin = data.fans_mission?.joined!! > 0
            }
        }
        (adapter?.getItem(1))?.let {
            if (it is TaskFansFragment) {
                it.setData(data.fans_mission)
                it.isUserJoin = data.fans_mission?.joined!! > 0
            }
        }
        // fans_count is shown as its plain decimal string.
        view?.findViewById<TextView>(R.id.tv_fansclub_count)?.text = (data.fans_count).toString()
        //刷新加入粉丝的按钮
        refreshJoinBtn()
    }

    companion object {
        fun getInstance(): TaskFragment {
            // Created with the application context and no arguments; the owner uid comes later
            // from LiveGameUtil, not from the fragment's arguments.
            return Fragment.instantiate(KShareApplication.getInstance(), TaskFragment::class.qualifiedName, null) as TaskFragment
        }
    }
}
