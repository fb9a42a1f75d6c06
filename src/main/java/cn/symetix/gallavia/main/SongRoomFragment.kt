/*
 * Shows a pull-to-refresh, tabbed pager of room categories, puts back the last chosen tab, and
 * sends delayed browse statistics for the visible page. onCreate inflates the layout once and
 * clears the stored tab title. onViewCreated wires the refresh and page listeners and asks the
 * presenter for data, which comes back through onCategoryData. There a new adapter is bound and
 * locRecovery selects a page. Tab changes save the page title in TempSp and start statistics, and
 * the flags isShowing, isViewCreated and roomPageTabHasShowed decide when statistics fire.
 */
package cn.symetix.gallavia.main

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
import cn.gallavia.blackbeauty.main.fangjian.fragment.PickRoomPageFragment
import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout
import cn.gallavia.blackbeauty.main.presenter.SongRoomPresenter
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

class SongRoomFragment : BaseMvpFragment<SongRoomPresenter>(), PickRoomUII,
    OnRefreshListener, ViewPager.OnPageChangeListener {
    /**
     * Inflated once in onCreate and returned by every onCreateView, so a recreated view reuses the
     * same tree.
     */
    private lateinit var inflate:View
    private var refreshLayout : SmartRefreshLayout? = null
    private var pagerAdapter : RoomPagerAdapter? = null
    private var isViewCreated = false
    /**
     * Read by locRecovery, which sends page 0 statistics only while this is true.
     */
    var isShowing = false
    //缓存一次展示操作,避免多次触发
    var roomPageTabHasShowed = false

    /**
     * The first visible call sends page 0 statistics, and later calls after view setup only save
     * the current tab title again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            isShowing = true
            if(!roomPageTabHasShowed){
                roomPageTabHasShowed = true
                //首页埋点机制
                updataRoomBrowseData(0)
            }else if(isViewCreated){//已初始化
                view?.findViewById<ViewPager>(R.id.vp_content)?.currentItem?.let { recordTabPos(it) }
            }
        } else {
            isShowing = false
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflate  = View.inflate(context, R.layout.bb_frg_home_room,null)
        //新创建的页面,清除上次记录
        ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp::class.java).saveSongRoomTabName(null)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflate
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Because the inflated view is reused, this guard keeps listeners and the first refresh
        // from being added twice.
        if(isViewCreated){
            return
        }else{
            isViewCreated  = true
        }

        if(refreshLayout == null){
            refreshLayout = this.view?.findViewById(R.id.refresh_layout)

        }
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableAutoLoadMore(false)
        this.view?.findViewById<ViewPager>(R.id.vp_content)!!.addOnPageChangeListener(this)

        // The result comes back through onCategoryData.
        presenter.refreshPage()
        dealWithStatusBarHolderHight()
    }

    override fun onCategoryData(data: RoomListCategory) {
        // Each data callback, pull refresh included, replaces the adapter with a new one.
        pagerAdapter = RoomPagerAdapter(childFragmentManager)
        view?.findViewById<ViewPager>(R.id.vp_content)?.let {
            pagerAdapter?.setDatas(data)
            it.adapter = pagerAdapter
            view?.findViewById<RoomTabLayout>(R.id.tabs)!!.setViewPager(it)
            data.tabs?.let {
                view?.findViewById<RoomTabLayout>(R.id.tabs)!!
                    .visibility = if(it.size <= 1) View.GONE else View.VISIBLE
            }
            locRecovery()
        }
        // Ends the spinner started by onRefresh or autoRefresh.
        refreshLayout?.finishRefresh()
    }

    private fun locRecovery(){
        val hasRecordName = ISp.BaseSp.getSp(
            KShareApplication.getInstance(),
            TempSp::class.java
        ).songRoomTabName
//        找不到与记录相同的标题时默认第一页
        val findIndex = pagerAdapter?.let {listAdapter->
            if(hasRecordName.isNullOrEmpty()){
                0
            }else {
                (0 until (listAdapter.count)).indexOfFirst {
                    listAdapter.getPageTitle(it) == hasRecordName
                }.coerceAtLeast(0)
            }

        } ?: 0
        recordTabPos(findIndex)
        ULog.out("findIndex:$findIndex")
        view?.findViewById<ViewPager>(R.id.vp_content)!!.currentItem= findIndex
        // ViewPager calls onPageSelected only when the item changes, so staying on page 0 sends no
        // callback and statistics are started here instead.
        if (findIndex == 0 && isShowing){
            updataRoomBrowseData(0)
        }
    }
    override fun refreshData() {
        // Goes through the listener set in onViewCreated, which ends in onRefresh.
        refreshLayout?.autoRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        presenter.refreshPage()
        // The home tabs request result is not handled in this class.
        HomeTabsObj.getInstance().getHomeTabs()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        recordTabPos(position)
        updataRoomBrowseData(position)
    }

    /**
     * Nothing is saved when there is no adapter or the title is null or empty, and otherwise the
     * title goes to both the room tab key and the home inner tab key.
     */
    private fun recordTabPos(pos : Int){
        pagerAdapter?.let {
            it.getPageTitle(pos)?.let {
                if(it.isNotEmpty()){
                    val pageTitle = it.toString()
                    ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp::class.java).saveSongRoomTabName(
                        pageTitle
                    )
                    ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp::class.java)
                        .saveHomeInnerTabName(pageTitle)
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     *当前展示项埋点
     */
    fun updataRoomBrowseData(posi : Int){
        // After 2000 ms, instantiateItem fetches the page fragment; any exception, such as a null
        // view after teardown or a failed cast, is swallowed.
        Handler().postDelayed({
            try {
                (pagerAdapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.vp_content),posi) as PickRoomPageFragment)
                    .statisticalData()
            } catch (e:Exception){
            }
        }, 2000)
    }
    /**
     * 处理透明statusbar场景下的状态栏占位高度
     */
    private fun dealWithStatusBarHolderHight(){
        var statusbarHeight = UIUtil.getInstance().statusBarHeight
        // A negative height is taken as unknown and replaced by the status_bar_height dimension.
        if (statusbarHeight < 0) {
            statusbarHeight = KShareApplication.getInstance().resources.getDimensionPixelSize(R.dimen.status_bar_height)
        }
        // The top padding is the status bar height plus 44 converted by DisplayUtils.dip2px.
        view?.findViewById<FrameLayout>(R.id.root_fl)!!.setPadding(0, statusbarHeight+DisplayUtils.dip2px(activity, 44f), 0, 0)
    }
    companion object {
        fun getIntance():SongRoomFragment{
            // Created with no arguments, so all state comes from TempSp and the presenter.
            return Fragment.instantiate(KShareApplication.getInstance(), SongRoomFragment::class.qualifiedName, null) as SongRoomFragment
        }
    }
}
