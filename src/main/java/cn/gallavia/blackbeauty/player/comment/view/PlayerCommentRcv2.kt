/*
 * Shows the comments of one post in a RecyclerView: a header that carries the post's summary and
 * comment count, an optional "load all" header, then comment items. init builds the segment
 * template, sizes the view and asks the presenter for the first page. The presenter answers
 * through the PlayerCommentUII callbacks (onCommentData, onSumData, onError and the add, update
 * and delete callbacks), which change the adapter's segment data and stop the refresh layout's
 * spinners. EventBus events come in only while the view is attached to a window, and the handlers
 * pass them back to the presenter.
 */
package cn.gallavia.blackbeauty.player.comment.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import cn.gallavia.blackbeauty.base.bean.Comment
import cn.gallavia.blackbeauty.base.bean.CommentList
import cn.gallavia.blackbeauty.base.bean.SigNatureBean
import cn.gallavia.blackbeauty.base.util.dp2px
import cn.gallavia.blackbeauty.base.util.getActivity
import cn.gallavia.blackbeauty.player.comment.event.CommentDelete
import cn.gallavia.blackbeauty.player.comment.event.FirstCommentChanged
import cn.gallavia.blackbeauty.player.comment.event.SecondCommentChanged
import cn.gallavia.blackbeauty.player.comment.presenter.PlayerCommentPresenter
import cn.gallavia.blackbeauty.player.comment.segments.CommentSumSegment
import cn.gallavia.blackbeauty.player.comment.segments.LoadAllSegment
import cn.gallavia.blackbeauty.player.comment.segments.NoMoreDataSegment
import cn.gallavia.blackbeauty.player.comment.segments.TopSegment
import cn.gallavia.blackbeauty.player.comment.uii.Option
import cn.gallavia.blackbeauty.player.comment.uii.PlayerCommentUII
import cn.gallavia.blackbeauty.player.comment.util.LinearLayoutManagerWithSmoothScroller
import cn.symetix.gallavia.R
import cn.symetix.gallavia.ui.UIUtils

import com.garretra.kshare.requestobjs.WeiBo
import com.garretra.kshare.utils.UIUtil
import com.garretra.kshare.utils.ULog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.dortevel.fastapi.model.Error
import org.dortevel.viewdsl.Config
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.SegmentDataNullable
import org.dortevel.viewdsl.SegmentInfo
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.dataHeader
import org.dortevel.viewdsl.footer
import org.dortevel.viewdsl.getData
import org.dortevel.viewdsl.headerRemove
import org.dortevel.viewdsl.headerSize
import org.dortevel.viewdsl.index
import org.dortevel.viewdsl.template

open class PlayerCommentRcv2 : RecyclerView, PlayerCommentUII, OnLoadMoreListener, OnRefreshListener {
    override fun onError(message: String) {

    }

    override fun hideLoading() {

    }


    override fun showLoading() {

    }

    /**
     * Created on first use, which is normally the refresh() at the end of init. It registers this
     * view as the presenter's UI, so every later presenter callback lands on this instance.
     */
    val presenter: PlayerCommentPresenter by lazy {
        PlayerCommentPresenter(context).apply {
            if (this@PlayerCommentRcv2 !is View) {
                throw RuntimeException("Receiver must extend from View")
            }
            android.util.Log.e("presenter", "this.toString==" + this@PlayerCommentRcv2)
            setUIImpletation(this@PlayerCommentRcv2)
        }
    }

    constructor(ctx: Context, attr: AttributeSet?) : super(ctx, attr) {}

    /**
     * Post id copied from the WeiBo in init. It is used for every fetch and reply-count update,
     * and it stays empty until init runs.
     */
    public var tid = ""
    /**
     * When not empty, the fetch is tied to this comment, a "load_all" header is added and the
     * first Refresh result scrolls to the comment header. The "load_all" action sets it back to
     * null.
     */
    public var commentTid: String? = null
    /**
     * Passes an empty commentTid, so this path never adds the "load_all" header and never
     * auto-scrolls.
     */
    open fun init(refreshLayout: SmartRefreshLayout?, wb: WeiBo) {
        init(refreshLayout, wb, "")
    }

    /**
     * Set by the "load_all" action so that the next Refresh result removes that header once the
     * full list has arrived.
     */
    var needRemoveLoadAllHeader = false
    var refresh_layout: SmartRefreshLayout? = null
    private var weibo: WeiBo? = null
    /**
     * Fields are assigned before refresh() because presenter.getData reads tid and commentTid. The
     * template is built before the first data arrives, so the named headers exist when
     * onCommentData and onSumData look them up by name.
     */
    open fun init(refreshLayout: SmartRefreshLayout?, wb: WeiBo, commenttid: String?) {
        tid = wb.tid
        commentTid = commenttid
        this.refresh_layout = refreshLayout
        weibo = wb

        refreshLayout?.setEnableLoadMore(true)
        template {
            header {
                name = "comment_sum"
                CommentSumSegment::class.java
            }
            // Null and empty commentTid both skip this header.
            if (commentTid != null && commentTid!!.length > 0) {
                header {
                    withName(
                        withArgs(LoadAllSegment::class.java, arrayOf<Any>({
                            commentTid = null
                            needRemoveLoadAllHeader = true
                            presenter.getData(tid, commentTid)
                        })), "load_all"
                    )
                }
            }
            item {
                TopSegment::class.java
            }
        }
        layoutManager = LinearLayoutManagerWithSmoothScroller(context)
        // Needs layoutParams to be non-null already, for example because the view was inflated
        // with attributes. The height comes from the companion's rcv2H.
        layoutParams.height = rcv2H

        refresh()

    }

    private var hasLocated = false

    /**
     * Runs at most once per view because hasLocated is set on the first call, even when commentTid
     * is empty. The scroll to the "comment_sum" header with a 75 dp offset is posted 500 ms later
     * and is skipped if the context is gone by then.
     */
    private fun locationToFirstCommentIfNeed() {
        if (hasLocated) {
            return
        }else{
            hasLocated = true
        }
        if (!commentTid.isNullOrEmpty()) {
            postDelayed({
                if (context == null) return@postDelayed
                this.smoothMoveToPosition(this@PlayerCommentRcv2.index("comment_sum"), 75.dp2px())
            }, 500)
        }
    }

    /**
     * Builds one list from the data. Top comments go first and are used only on Refresh, while
     * posts are used on every option. For example, a Refresh with 2 top items and 10 posts
     * produces 12 items with the top ones first. Options other than Next and Refresh leave the
     * adapter unchanged.
     */
    override fun onCommentData(data: CommentList, option: Option) {

        ULog.out("onCommentData:option=$option")

        val mData = ArrayList<Any>()
        if(option == Option.Refresh) {
            data.top?.let {
                it.let { mData.addAll(it) }
            }
        }

        data.posts?.let {
            it.let { mData.addAll(it) }
        }

        when(option) {
            Option.Next -> {
                // For Next, append is forced to true on the line below, so earlier pages are never
                // cleared and new posts follow them.
                val config = Config(false, false, -1, true)
                if (config.appendToHead) {
                    config.appendPos = 0
                }
                if (config.appendPos >= 0) {
                    config.append = true
                }
                config.append = true
                // The data is parked under tag key 2^30 (1073741824) while the adapter does not
                // exist yet.
                if (adapter == null) {
                    // no adapter yet: the list is kept in a tag and picked up when the adapter is built
                    setTag(Math.pow(2.0, 30.0).toInt(), mData)
                } else {
                    val adpt = adapter as RecyclerViewAdpt<*>
                    if (!config.append) {
                        adpt.segmentSets.data.clear()
                    }
                    // A negative appendPos means the items go at the end. With 12 items already
                    // present and appendPos -1, addAll starts at index 12.
                    val pos = if (config.appendPos < 0) adpt.segmentSets.data.size else config.appendPos
                    adpt.segmentSets.data.addAll(pos, mData)
                    if (config.notify) {
                        adpt.notifyDataSetChanged()
                    }
                }
            }
            Option.Refresh -> {
                val config = Config(false, false, -1, true)
                if (config.appendToHead) {
                    config.appendPos = 0
                }
                if (config.appendPos >= 0) {
                    config.append = true
                }
                if (adapter == null) {
                    // no adapter yet: the list is kept in a tag and picked up when the adapter is built
                    setTag(Math.pow(2.0, 30.0).toInt(), mData)
                } else {
                    val adpt = adapter as RecyclerViewAdpt<*>
                    if (!config.append) {
                        adpt.segmentSets.data.clear()
                    }
                    val pos = if (config.appendPos < 0) adpt.segmentSets.data.size else config.appendPos
                    adpt.segmentSets.data.addAll(pos, mData)
                    if (config.notify) {
                        adpt.notifyDataSetChanged()
                    }
                }
                // The comment header's count is refreshed only on Refresh, because Next results do
                // not call onSumData.
                onSumData(data.sum)

                if (needRemoveLoadAllHeader) {
                    headerRemove("load_all")
                }

                locationToFirstCommentIfNeed()
            }
            else -> {

            }
        }

        adapter?.let {

            if(option == Option.Refresh) {
                if(data.posts?.size != 0) {
                    data.page_next
                    data.page
                }
            }else{
                data.page_next
                data.page
            }
        }

        // Both are called whatever the option, so whichever spinner the refresh layout is showing
        // stops.
        refresh_layout?.finishRefresh()
        refresh_layout?.finishLoadMore()
    }

    fun refresh() {
        presenter.getData(tid, commentTid)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Load-more is turned back on here because NO_MORE_DATA in onError turns it off.
        refresh_layout?.setEnableLoadMore(true)
        refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.nextPage()
    }
    
    companion object {
        /**
         * These values are computed once, when the companion is first used. rcv2H is 70 % of the
         * screen height minus 59 dp. For example, on a 2000 px screen at 3x density that is 1400 -
         * 177 = 1223 px.
         */
        var dp10: Int = UIUtil.getInstance().dp2px(10f)
        var dp59: Int = UIUtil.getInstance().dp2px(59f)
        var rcv2H: Int = UIUtil.getInstance().getmScreenHeight()*70/100 - dp59
    }

    /**
     * Both spinners stop for any error, but only NO_MORE_DATA changes the list. If the list is
     * empty, no footer is added and load-more stays enabled.
     */
    override fun onError(error: Error) {
        refresh_layout?.finishRefresh()
        refresh_layout?.finishLoadMore()
        when(error.code) {
            Error.Code.NO_MORE_DATA.code -> {
                if (adapter?.itemCount == 0) {
                    return
                }

                // The footer is added once. A repeated NO_MORE_DATA finds it by name and only
                // disables load-more again.
                if (this.footer("no_more_data") != null) {
                    // The footer already exists, so only load-more is turned off.
                    refresh_layout?.setEnableLoadMore(false)
                } else {
                    if (adapter != null) {
                        val segmentSets = (adapter as RecyclerViewAdpt<*>).segmentSets
                        // footerTypeIndex moves down by one for each footer added, and this guard
                        // refuses to go past -201.
                        if (segmentSets.footerTypeIndex <= -201) {
                            throw RuntimeException("footer max support count 100")
                        }
                        // rebuild the footer map with the "no_more_data" footer inserted at the front
                        val keys = segmentSets.mSegmentsFooter.keys.toList()
                        // When the footer count is 0 or more, insertPos is 0. The copy loop below
                        // then runs zero times and the new footer comes first.
                        var insertPos = if (segmentSets.footerSize() <= 0) segmentSets.footerSize() else 0
                        val footers: MutableMap<Int, SegmentInfo<SegmentDataNullable<*>>> = LinkedHashMap()
                        for (i in 0 until insertPos) {
                            val key = keys[i]
                            footers[key] = segmentSets.mSegmentsFooter[key] as SegmentInfo<SegmentDataNullable<*>>
                        }
                        val scope = SegmentSets.SegmentScope()
                        scope.name = "no_more_data"
                        val info = segmentSets.newSegmentInfoDataNullable(NoMoreDataSegment::class.java)
                        val scopeName = scope.name
                        if (!scopeName.isNullOrEmpty()) {
                            info.name = scopeName
                        }
                        info.args = scope.args
                        // The new footer takes the current footerTypeIndex as its key, and the
                        // counter moves down by one so the next footer gets a different key.
                        val footerTypeIndex = segmentSets.footerTypeIndex
                        segmentSets.footerTypeIndex = footerTypeIndex - 1
                        footers[footerTypeIndex] = info
                        // The existing footers follow in their old order, and the LinkedHashMap
                        // keeps that order.
                        while (insertPos < keys.size) {
                            val key = keys[insertPos]
                            footers[key] = segmentSets.mSegmentsFooter[key] as SegmentInfo<SegmentDataNullable<*>>
                            insertPos++
                        }
                        segmentSets.mSegmentsFooter = footers
                        adapter?.notifyDataSetChanged()
                    }
                    refresh_layout?.setEnableLoadMore(false)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering here and unregistering on detach keeps the two calls paired, so events reach
        // the view only while it is on screen.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onFirstCommentChanged(event: FirstCommentChanged) {
        // Inside the getData block, this is the adapter's data list. It is handed to the
        // presenter, which inserts the new top comment there and then refreshes the post's reply
        // count.
        this.getData {
            presenter.addNewCommentToHead(event.topTid, this)
            presenter.updateReplyCount(tid)
        }
    }

    override fun onFirstCommentAdded() {
        val layoutManager = layoutManager as LinearLayoutManager
        // Scrolls to the last header, at headerSize() - 1, with a 75 dp offset, so the comment
        // just added at the head of the items appears below it.
        layoutManager.scrollToPositionWithOffset(headerSize() - 1, 75.dp2px())
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSecondCommentChanged(event: SecondCommentChanged) {

        this.getData {
            // The list of the getData block is passed so that the presenter can update the reply
            // thread named by event.topTid in place.
            presenter.updateSpecifiedItem(event.topTid, this)
            presenter.updateReplyCount(this@PlayerCommentRcv2.tid)
        }

    }

    override fun onUpdateSpecifiedItemSuccess() {
        adapter?.notifyDataSetChanged()
    }

    override fun onReplyCount(count: Int) {
        onSumData(count)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentNeedDelete(event: CommentDelete) {
        // Only top-level deletions reach the presenter from here.
        if (event.isTopLevel) {
            presenter.deleteComment(event.commentTid, event.topTid)
        }
    }

    override fun onCommentDeleted(tid: String, topTid: String) {

        // A positive topTid marks a reply. After 200 ms a SecondCommentChanged is posted, so
        // onSecondCommentChanged updates the parent item and the count.
        if (topTid.toLong() > 0) {
            postDelayed({
                EventBus.getDefault().post(SecondCommentChanged(topTid))
            }, 200)
        } else {
            this.getData {
                // Removes only the first Comment whose tid matches. The break right after remove
                // ends the loop before the iterator is used again.
                for(item in this) {
                    if(item is Comment) {
                        if (tid == item.tid) {
                            remove(item)
                            adapter?.notifyDataSetChanged()
                            break
                        }
                    }
                }
            }
            postDelayed({
                presenter.updateReplyCount(this@PlayerCommentRcv2.tid)
            }, 200)
        }
    }


    /**
     * Copies the post's author, content, tags and counters from weibo into a SigNatureBean, sets
     * allCount to sum and stores the bean as the data of the "comment_sum" header. If init has not
     * run, the weibo fields are null.
     */
    override fun onSumData(sum: Int) {
        ULog.out("onSumData.index" + this@PlayerCommentRcv2.index("comment_sum") + ",sum=" + sum)
        var signatureBean = SigNatureBean();
        signatureBean.uid = weibo?.uid;
        signatureBean.face = weibo?.face;
        signatureBean.extension = weibo?.extension;
        signatureBean.nickname = weibo?.nickname;
        signatureBean.dateline = weibo?.addtime;
        signatureBean.content = weibo?.real_content;
        // A post that is dynamic and has empty content shows a string resource instead.
        if (TextUtils.isEmpty(signatureBean.content)
            && weibo?.isDynamicWeibo() == true
        ) {
            signatureBean.content = context.getString(R.string.tip_post_richang);
        }
        signatureBean.user = weibo?.user;
        signatureBean.atUsers = weibo?.atUsers;
        signatureBean.tags = weibo?.tags;
        signatureBean.allCount = sum;
        signatureBean.listend_count = weibo?.listend_count
        weibo?.level?.let {
            signatureBean.level = it.toInt()
        }
        signatureBean.authIcon = weibo?.authIcon
        dataHeader(this@PlayerCommentRcv2.index("comment_sum"), signatureBean);
        // The activity's reply counter is written only when sum is not zero, so a count that drops
        // to 0 leaves the old text there.
        if (sum != 0) {
            var reply = getActivity()?.findViewById<TextView>(
                R.id.playmusic_weibo_reply
            )
            if (reply != null) {
                reply.setText(UIUtils.numberChange(sum.toString()))
            }
        }
    }
}
