/*
 * Shows live-room categories as a ViewPager with a tab strip under pull-to-refresh. The presenter
 * delivers categories to onCategoryData, which builds a new adapter and restores the tab whose
 * title was last saved in TempSp. Page selection and visibility changes save the current tab title
 * and, two seconds later, ask that page's fragment to record statistics. The view is inflated once
 * in onCreate, and setup in onViewCreated is guarded so it runs once per instance.
 */
package cn.gallavia.blackbeauty.main.fangjian.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.gallavia.blackbeauty.base.bean.RoomListCategory
import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment
import cn.gallavia.blackbeauty.main.fangjian.adapter.RoomPagerAdapter
import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout
import cn.gallavia.blackbeauty.main.presenter.PickRoomPresenter
import cn.gallavia.blackbeauty.main.presenter.view.PickRoomUII
import cn.symetix.gallavia.R
import cn.symetix.gallavia.utils.DisplayUtils
import cn.symetix.gallavia.utils.sp.ISp
import cn.symetix.gallavia.utils.sp.TempSp
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.requestobjs.HomeTabsObj
import com.garretra.kshare.utils.UIUtil
import com.garretra.kshare.utils.ULog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class PickRoomFragment : BaseMvpFragment<PickRoomPresenter>(), PickRoomUII, OnRefreshListener, ViewPager.OnPageChangeListener {
    companion object {
        /**
         * Built with no arguments via Fragment.instantiate, so the class must keep a public
         * no-argument constructor.
         */
        fun getIntance(): PickRoomFragment {

            return Fragment.instantiate(
                KShareApplication.getInstance(), PickRoomFragment::class.qualifiedName, null) as PickRoomFragment
        }
    }

    /**
     * Created in onCreate and returned by every onCreateView, so the same view hierarchy is
     * reused.
     */
    private var inflate: View? = null
    var isShowing: Boolean=false
    /**
     * Ensures that only the first time the fragment becomes visible triggers stats for page 0.
     */
    var roomPageTabHasShowed: Boolean = false
    private var isViewCreated: Boolean = false
    private var pagerAdapter: RoomPagerAdapter? = null
    private var refreshLayout: SmartRefreshLayout? = null

    /**
     * This hint can arrive before the view exists, so view access below is gated on isViewCreated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            isShowing = true
            if(!roomPageTabHasShowed){
                roomPageTabHasShowed = true
                updataRoomBrowseData(0)
            }else{
                if(isViewCreated){
                    val viewpager  = view?.findViewById<ViewPager>(R.id.vp_content)
                    if(viewpager != null) {
                        recordTabPos(viewpager!!.currentItem)
                    }
                }
            }
        }else{
            isShowing = false
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing the saved tab name means the first category load opens on page 0 unless a tab
        // is recorded before data arrives.
        inflate = View.inflate(context, R.layout.bb_frg_home_room,null)
        (ISp.BaseSp.getSp(KShareApplication.getInstance(),TempSp::class.java) as TempSp).saveLiveRoomTabName(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners and the initial presenter request must not be registered twice when the cached
        // view is created again.
        if(isViewCreated) return
        isViewCreated = true

        if (refreshLayout == null) {
            refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        }
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setEnableLoadMore(false)
        // The layout is used for pull-to-refresh only, so paging is disabled.
        refreshLayout?.setEnableAutoLoadMore(false)

        view!!.findViewById<ViewPager>(R.id.vp_content).addOnPageChangeListener(this)
          presenter.refreshPage()
        dealWithStatusBarHolderHight()
    }


    /**
     * Each delivery replaces the adapter, so the current page resets and is restored by
     * locRecovery.
     */
    override fun onCategoryData(data: RoomListCategory) {
        pagerAdapter = RoomPagerAdapter(childFragmentManager)
        val viewpager  = view?.findViewById<ViewPager>(R.id.vp_content)
        if (viewpager != null) {
            pagerAdapter!!.datas = (data)
            viewpager.adapter = (pagerAdapter)
            view!!.findViewById<RoomTabLayout>(R.id.tabs).setViewPager(viewpager)
            data.tabs?.run {
                // The tab strip is hidden when there are zero or one tabs, but is left unchanged
                // when tabs is null.
                view!!.findViewById<RoomTabLayout>(R.id.tabs).visibility = if(size<=1) View.GONE else View.VISIBLE
            }
            locRecovery()
        }

        // Runs even when the pager is missing, so the refresh spinner always stops.
        refreshLayout?.finishRefresh()
    }

    /**
     * Matches the saved title against each page title exactly. For example, a saved "B" among
     * titles A, B, C gives index 1, and no match or an empty name falls back to 0.
     */
    private fun locRecovery() {

        val tabName = (ISp.BaseSp.getSp(KShareApplication.getInstance(),TempSp::class.java) as TempSp).getLiveRoomTabName()
        var findIndex = 0
        pagerAdapter?.run {
            if (!tabName.isNullOrEmpty()) {
                for (i in 0 until count) {
                    if (getPageTitle(i) == tabName) {
                        findIndex = i
                        break
                    }
                }
            }
        }
        recordTabPos(findIndex)

        ULog.out("findIndex:"+findIndex)

        view?.findViewById<ViewPager>(R.id.vp_content).apply {
            this!!.setCurrentItem(findIndex)
        }
        // With a fresh adapter, page 0 is normally already current, so onPageSelected does not
        // fire and stats are requested here instead.
        if(findIndex == 0 && isShowing == true){
            updataRoomBrowseData(0)
        }
    }

    override fun refreshData() {
        // Starts the refresh animation, which calls onRefresh.
        refreshLayout?.autoRefresh()
    }


    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.refreshPage()
        // The home tabs are reloaded along with this page's categories.
        HomeTabsObj.getInstance().getHomeTabs()
    }
    /**
     * ------------------------------------------------------ViewPager 滑动监听----------------------
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Each user-visible page change both saves the title and schedules stats for the new page.
     */
    override fun onPageSelected(position: Int) {
        recordTabPos(position)
        updataRoomBrowseData(position)
    }

    private fun recordTabPos(position: Int) {
        pagerAdapter?.run {
            val pageTitle = getPageTitle(position)
            // The title is saved under two keys, the live-room tab and the home inner tab. A null
            // or empty title leaves both unchanged.
            if (!pageTitle.isNullOrEmpty()) {
                (ISp.BaseSp.getSp(
                    KShareApplication.getInstance(),
                    TempSp::class.java
                ) as TempSp).saveLiveRoomTabName(pageTitle.toString())
                (ISp.BaseSp.getSp(
                    KShareApplication.getInstance(),
                    TempSp::class.java
                ) as TempSp).saveHomeInnerTabName(pageTitle.toString())
            }
        }
    }

    /**
     * Runs on a Handler bound to the calling thread's looper. instantiateItem fetches the page's
     * fragment, which must be a PickRoomPageFragment.
     */
    fun updataRoomBrowseData(posi : Int){
        Handler().postDelayed({
            try{
                // Any exception is discarded, including a missing view after two seconds or a
                // failed cast, and no stats are sent.
                if(pagerAdapter != null){
                    (pagerAdapter!!.instantiateItem(view!!.findViewById<ViewPager>(R.id.vp_content),posi) as PickRoomPageFragment).statisticalData()
                }
            }catch (e:Exception){}
        },2000)

    }

    /**
     * ------------------------------------------------------ViewPager 滑动监听---------------------------------
     */

    /**
     * Pads the root layout below the status bar plus a 44dp title bar.
     */
    private fun dealWithStatusBarHolderHight() {
        var huaWeiStatusHeight = UIUtil.getInstance().statusBarHeight

        // A negative height falls back to the status_bar_height dimension.
        if (huaWeiStatusHeight < 0) {
            huaWeiStatusHeight = KShareApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.status_bar_height)
        }
        // At density 3, 44dp is 132px, so a 72px status bar gives 204px of top padding.
        view!!.findViewById<FrameLayout>(R.id.root_fl).setPadding(
            0, huaWeiStatusHeight + DisplayUtils.dip2px(activity, 44f), 0, 0
        )
    }
}
