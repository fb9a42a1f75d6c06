/*
 * Shows a paginated two-column feed of room cards, user cards and topics under an ad banner, with
 * rows fetched by PickFullPresenter on pull-to-refresh and load-more. The view is inflated once in
 * onCreate and reused, and onViewCreated builds the segmented adapter and grid only once, then
 * asks the presenter to refresh when the UI is idle. Results arrive in onItemData: on a first page
 * it empties the list, lifts the head topic out, places the top room and head topic around the
 * first tag-1 RoomList, and appends the rows. onBannerData fills the "ad_banner" header slot.
 * onResume compares the account with the one last seen and reloads room cards when login state or
 * user changes.
 */
package cn.gallavia.blackbeauty.main.jingxuan

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.gallavia.blackbeauty.base.bean.GCList
import cn.gallavia.blackbeauty.base.bean.Room
import cn.gallavia.blackbeauty.base.bean.RoomList
import cn.gallavia.blackbeauty.base.bean.Topic
import cn.gallavia.blackbeauty.base.bean.TopicList
import cn.gallavia.blackbeauty.base.bean.UserList
import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment
import cn.gallavia.blackbeauty.base.util.addSafe
import cn.gallavia.blackbeauty.main.jingxuan.segments.BannerHeader
import cn.gallavia.blackbeauty.main.jingxuan.segments.CardRoomsItem
import cn.gallavia.blackbeauty.main.jingxuan.segments.CardRoomsItem2
import cn.gallavia.blackbeauty.main.jingxuan.segments.CardUsersItem
import cn.gallavia.blackbeauty.main.jingxuan.segments.EmptyHeader
import cn.gallavia.blackbeauty.main.jingxuan.segments.TopRoom
import cn.gallavia.blackbeauty.main.jingxuan.segments.TopTopic
import cn.gallavia.blackbeauty.main.jingxuan.segments.TopicItem
import cn.gallavia.blackbeauty.main.presenter.PickFullPresenter
import cn.gallavia.blackbeauty.main.presenter.view.PickFullUII
import cn.symetix.gallavia.R
import cn.symetix.refactor.utils.LooperUtils

import com.garretra.kshare.KShareApplication
import com.garretra.kshare.Session
import com.garretra.kshare.requestobjs.Account
import com.garretra.kshare.requestobjs.WeiBo
import com.garretra.kshare.utils.UIUtil
import com.garretra.kshare.utils.ULog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlin.math.pow

import org.dortevel.fastapi.model.Error
import org.dortevel.viewdsl.Config
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.TypeInfo
import org.dortevel.viewdsl.dataHeader
import org.dortevel.viewdsl.index

class PickFullKtFragment : BaseMvpFragment<PickFullPresenter>(), PickFullUII , OnRefreshListener, OnLoadMoreListener {

    /**
     * Holds the topics shown as normal grid cells, in order and without the head topic; isLeft
     * reads positions from it, and onItemData empties it on every first-page load.
     */
    var mTopicList = mutableListOf<Topic>()
    /**
     * Collects the weiBo of every received topic, including the one lifted out as the head topic.
     */
    var mWeiboList = mutableListOf<WeiBo>()
    /**
     * The values below are computed once, when the companion is first touched. Example for
     * hotRoomWidth with screenW 1080, halfInterval 20 and dp16 48: (1080 - 120 - 48) / 7 = 130 in
     * integer division, times 2 gives 260, so hotRoomHight is 260 * 16 / 9 = 462. roomItemLp is a
     * single object, so any change to it is seen by every reader.
     */
    companion object {
        /**
         * 获取实例
         */
        fun getIntance () : PickFullKtFragment {
            // Builds the fragment through Fragment.instantiate with the application context and no
            // arguments.
            return Fragment.instantiate(
                    KShareApplication.getInstance(),
                    PickFullKtFragment::class.qualifiedName,
                    null
            ) as PickFullKtFragment
        }

        /**
         * 推荐房间item上下padding
         */
         val padding = KShareApplication.getInstance().resources.getDimension(R.dimen.bb_all_medium_merge).toInt()

        /**
         * 屏幕宽度
         */
        val screenW: Int = UIUtil.getInstance().getmScreenWidth()

        /**
         *  横向间距
         */
         val halfInterval = KShareApplication.getInstance().resources.getDimension(R.dimen.bb_small_icon_size).toInt() / 2

        /**
         * 固定间距
         */
        val dp16 = UIUtil.getInstance().dp2px(16f)

        /**
         * 头部房间的宽 横向的高
         */
        val hotRoomWidth = (UIUtil.getInstance().getmScreenWidth() - (halfInterval * 2) * 3 - dp16) / 7 * 2

        /**
         * 房间的高
         */
        var hotRoomHight = hotRoomWidth * 16 / 9

        /**
         * 房间item布局参数
         */
        var roomItemLp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    private var inflate: View? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated here rather than in onCreateView, so onCreateView returns the same view every
        // time it runs and the list and its adapter survive view recreation.
        inflate = LayoutInflater.from(context).inflate(R.layout.bb_frg_pickfull, null, false)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflate
    }

    private var isViewCreated = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The same view can come back through onViewCreated more than once, and this guard stops
        // the listeners, adapter and layout manager from being set again on it.
        if (isViewCreated) {
            return
        }
        isViewCreated = true
        this.view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshListener(this)
        this.view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnLoadMoreListener(this)
        // With auto load-more on, scrolling to the end calls onLoadMore, which asks the presenter
        // for the next page.
        this.view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableAutoLoadMore(true)//开启自动加载功能（非必须）
        this.view?.findViewById<RecyclerView>(R.id.rcv)?.let { rcv ->
            rcv.adapter = RecyclerViewAdpt<Any> {
                // Rows map to view types 0 to 5 through the type block. A RoomList with tag 1 is
                // type 1 and any other RoomList is type 0. UserList is type 2 and Room is type 3.
                // A Topic with is_top > 0 is type 4 and any other Topic is type 5. Any other row
                // falls back to type 0.
                val sets = SegmentSets(rcv.context).also { sg ->
                    sg.header { EmptyHeader::class.java }// 用于Header 填充空白 对齐item、居中显示
                    /**
                     * 增加广告
                     */
                    sg.header {
                        // The name lets onBannerData find this header slot through
                        // index("ad_banner").
                        name = "ad_banner"
                        return@header BannerHeader::class.java
                    }
                    sg.type {
                        return@type when (data) {
                            is RoomList -> if ((data as RoomList).tag == 1) 1 else 0
                            is UserList -> 2
                            is Room -> 3
                            //头部话题
                            is Topic -> if ((data as Topic).is_top > 0) 4 else 5
                            else -> {
                                0
                            }
                        }
                    }
                    // 0 推荐房间card----占两列
                    // 1 牛人直播card---占两列
                    // 2 推荐用户card---占两列
                    // 3 同城首页  ---占两列
                    // 4 头部话题  ---占两列
                    // 5 其他话题  ---占一列
                    sg.span {
                        // Types 0 to 4 fill both grid columns and type 5 fills one, so plain
                        // topics sit two to a row.
                        return@span if (it in 0..4) 2 else 1
                    }
                    sg.item(0) { CardRoomsItem2::class.java }// 推荐房间
                    sg.item(1) { CardRoomsItem::class.java }// 牛人直播
                    sg.item(2) { withArgs(CardUsersItem::class.java, presenter) }// 推荐用户
                    sg.item(3) { TopRoom::class.java }// 同城首页
                    //头部
                    sg.item(4) { withArgs(TopTopic::class.java,this@PickFullKtFragment) }// 头部话题
                    //其他
                    sg.item(5) { withArgs(TopicItem::class.java,this@PickFullKtFragment) }// 其他话题
                }
                // receive late data load
                val data = rcv.getTag(2.0.pow(30).toInt())
                // The tags under key 2^30 (1073741824), plus one and plus two, hold rows, header
                // data and footer data stored before this builder ran. onItemData writes the first
                // key while the adapter is still null.
                val meta = rcv.getTag(2.0.pow(30).toInt() + 1)
                val metaFooter = rcv.getTag(2.0.pow(30).toInt() + 2)
                if (data is MutableList<*>) {
                    sets.data = data as MutableList<Any>
                }
                if (meta is MutableMap<*, *>) {
                    sets.dataHeader = meta as MutableMap<Int, Any>
                }
                if (metaFooter is MutableMap<*, *>) {
                    sets.dataFooter = metaFooter as MutableMap<Int, Any>
                }
                sets.also { sg ->
                    rcv.post {
                        // Posting defers this step until after the GridLayoutManager is set below,
                        // so the check sees the grid.
                        val manager = rcv.layoutManager
                        if (manager is GridLayoutManager) {
                            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int {
                                    return when {
                                        // Headers and footers take the whole row. A data row's
                                        // index is its position minus headerSize. The row's type
                                        // is mapped through the span block, and the result is 1 if
                                        // either block is missing.
                                        sg.isHeader(position) || sg.isFooter(position) ->
                                            (manager as GridLayoutManager).spanCount
                                        else -> {
                                            sg.spanBlock?.let { spanBlock ->
                                                val index = position - sg.headerSize()
                                                val info = TypeInfo(index, sg.data[index])
                                                sg.typeBlock?.let { typeBlock -> spanBlock.invoke(typeBlock.invoke(info)) }
                                            } ?: 1
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                sets
            }
            // Sets the two columns that the span values 2 and 1 refer to.
            rcv.layoutManager = GridLayoutManager(rcv.context, 2)
        }
        // The first load is deferred until the UI is idle and does not go through the refresh
        // animation.
        LooperUtils.delayRunWhenUiIdle(Runnable {
            presenter.refresh()
        })
    }

    fun isLeft(topic: Topic):Boolean{
        // An index of 0, 2 and so on gives true. A topic not in the list gives -1, and -1 % 2 is
        // -1, so the result is false.
        return mTopicList.indexOf(topic) % 2 == 0
    }

    override fun onItemData(data: MutableList<Any>?, isLoadmore: Boolean, topicList: TopicList?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
        // Only a first page resets. It clears the segment data, or stores what clear() returns as
        // the pending tag, and empties both topic lists. A load-more leaves them in place.
        if(!isLoadmore){
        view?.findViewById<RecyclerView>(R.id.rcv)?.let {
            val config = Config(clearList = false,append = false,appendPos = -1,notify = true)
            val adt  = config.run {
                if (appendToHead) {
                    appendPos = 0
                }
                if (appendPos >= 0) {
                    append = true
                }
                return@run clear()
            }
            if (it.adapter == null) {
                it.setTag(2.0.pow(30).toInt(), adt)
            } else {
                val rcvAdt = it.adapter as RecyclerViewAdpt<*>
                if (!config.append) {
                    rcvAdt.segmentSets.data.clear()
                }
                val pos = config.appendPos.let { p -> if (p < 0) rcvAdt.segmentSets.data.size else p }
                rcvAdt.segmentSets.data.addAll(pos, adt)
                if (config.notify) rcvAdt.notifyDataSetChanged()
            }
        }
            //刷新时清空话题列表
            mTopicList.clear()
            mWeiboList.clear()
        }
        var topItem:Topic? = null
        var topics: MutableList<Topic>? = topicList?.topics
        if (topicList != null && topics != null){
            topics.forEach {
                // Runs before the head topic is removed, so mWeiboList is one entry longer than
                // mTopicList when a head topic exists.
                mWeiboList.add(it.weiBo)
            }
            // Only on a first page that has recommendation on and a topic to spare does the first
            // topic become the head. It gets is_top = 1, so it renders as type 4 across both
            // columns.
            if(!isLoadmore && topicList.withrecommend == 1 && topics.size > 0){
                //第一个话题作为头部
                topItem = topics.removeAt(0)
                //标记为头部
                topItem?.is_top = 1
            }
            topics.forEach { mTopicList.add(it) }
        }
        if (data != null) {
            for (item in data) {
                // Only the first RoomList with tag 1 is handled, and the loop ends after it.
                // Example: given [A, R, B] with top room T and head topic P, the result is [A, T,
                // R, P, B]. T goes in at R's index, so R shifts one place, and indexOf is then
                // read again so that P lands right after R.
                if(item is RoomList && item.tag == 1){
                    if(item.top_room != null){
                        item.top_room?.topTitleTxt = item.toptitle ?: ""
                        ULog.d("位置","indexOf(out_it)=="  +  data.indexOf(item))
                        data.addSafe(data.indexOf(item), item.top_room!!)
                    }
                    topItem?.apply {
                        data.addSafe(data.indexOf(item) + 1,this)
                    }
                    break
                }
            }
        }
        view?.findViewById<RecyclerView>(R.id.rcv)?.let {
            val config = Config(clearList = false,append = false,appendPos = -1,notify = true)
            config.run {
                if (appendToHead) {
                    appendPos = 0
                }
                if (appendPos >= 0) {
                    append = true
                }
                // Forcing append to true means this block never clears. The rows are added at the
                // end, after the reset done above on a first page or after earlier pages on a
                // load-more.
                append = true
            }
            if (it.adapter == null) {
                // Overwrites any value the reset step stored under the same key, so the adapter
                // builder picks up these rows.
                it.setTag(2.0.pow(30).toInt(), data ?: emptyList<Any>())
            } else {
                val rcvAdt = it.adapter as RecyclerViewAdpt<*>
                if (!config.append) {
                    rcvAdt.segmentSets.data.clear()
                }
                val pos = config.appendPos.let { p -> if (p < 0) rcvAdt.segmentSets.data.size else p }
                rcvAdt.segmentSets.data.addAll(pos, data ?: emptyList())
                if (config.notify) rcvAdt.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only stops the refresh and load-more animations, and the list keeps what it had.
     */
    override fun onFaild(error: Error?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
    }

    /**
     * 广告回调
     */
    override fun onBannerData(data: GCList?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
        data?.run {
            items?.forEach {
                // Only items whose type is "adv", in any letter case, feed the banner, and each
                // match overwrites the same "ad_banner" header slot.
                if(it.type != null && it.type.equals("adv", true)){
                    val head = it.guangchangItems
                    view?.findViewById<RecyclerView>(R.id.rcv)?.apply {
                        dataHeader(index("ad_banner"), head)
                    }
                }
            }
        }
    }

    /**
     * 头部下拉刷新
     */
    override fun onRefresh(refreshLayout: RefreshLayout?) {
        presenter.refresh()
    }

    /**
     * 加载更多
     */
    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        presenter.nextPage()
    }

    /**
     * 刷新数据
     */
    override fun refreshData() {
        // Starts the refresh animation on the layout, which reaches onRefresh through the listener
        // set in onViewCreated.
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        checkLoginSate()
        // CardRoomsItem gets onResume and onPause as class-level calls, paired with this
        // fragment's own lifecycle.
        CardRoomsItem.onResume()
        ULog.d("PickFullKtFragment"," onResume  ")
    }

    override fun onPause() {
        super.onPause()
        CardRoomsItem.onPause()
    }

    /**
     * Set when the fragment is constructed and replaced on each checkLoginSate, so every check
     * compares against the account seen last time.
     */
    private var mAccoount: Account = Session.getCurrentAccount()

    /**
     * 快速切换账号，检测是否用户账号信息更改了，更改就刷新
     */
    fun checkLoginSate(){
        var account = Session.getCurrentAccount()
        // Room cards are reloaded in three cases: a logged-in user became a guest, a guest logged
        // in, or the uid changed between two logged-in accounts. Guest to guest, or the same uid,
        // triggers nothing.
        if (account.isAnonymous) {//当前游客，之前是登录状态，就刷新
            //需要刷新
            ULog.out("commonAd:  未登录")
            if(!mAccoount.isAnonymous){
                //刚进来是登录状态，。然后退出登录
                ULog.out("commonAd:  刚进来是登录状态，然后退出登录")
                presenter.refreshRoomCard()
            }

        } else {
            //之前账号不同，进入款才调用刷新接口
            if(mAccoount.isAnonymous){
                //此时是未登录状态。登录后返回
                ULog.out("commonAd:  进入是未登录，登录后返回")
                presenter.refreshRoomCard()
            }else if(!mAccoount.uid.equals(account.uid)){
                ULog.out("commonAd:  切换登录")
                presenter.refreshRoomCard()
            }
        }
        //赋值
        mAccoount = account
    }
}
