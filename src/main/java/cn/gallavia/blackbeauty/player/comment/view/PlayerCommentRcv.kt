/*
 * Shows a post's comments as a segmented RecyclerView list, with caller-supplied header views, a
 * comment-count header, an optional "load all" header and a "no more data" footer. `init` must be
 * called first. It builds the adapter, stores the post and comment ids and starts the first load.
 * The lazily created presenter answers through the `PlayerCommentUII` callbacks: `onCommentData`
 * replaces or extends the list, and `onError` adds the end-of-list footer. While the view is
 * attached, EventBus events about added, changed or deleted comments are passed to the presenter
 * together with the adapter's live data list.
 */
package cn.gallavia.blackbeauty.player.comment.view

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.TextView
import cn.gallavia.blackbeauty.base.bean.Comment
import cn.gallavia.blackbeauty.base.bean.CommentList
import cn.gallavia.blackbeauty.base.presenter.BasePresenter
import cn.gallavia.blackbeauty.base.presenter.view.UIInterface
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
import cn.gallavia.blackbeauty.player.comment.segments.ViewSegment
import cn.gallavia.blackbeauty.player.comment.uii.Option
import cn.gallavia.blackbeauty.player.comment.uii.PlayerCommentUII
import cn.gallavia.blackbeauty.player.comment.util.LinearLayoutManagerWithSmoothScroller
import cn.symetix.gallavia.R
import cn.symetix.gallavia.player.PlayerFragment
import com.garretra.kshare.utils.ULog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.dortevel.fastapi.model.Error
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.SegmentDataNullable
import org.dortevel.viewdsl.SegmentInfo
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.TypeInfo
import org.dortevel.viewdsl.append
import org.dortevel.viewdsl.dataHeader
import org.dortevel.viewdsl.footer
import org.dortevel.viewdsl.getData
import org.dortevel.viewdsl.headerRemove
import org.dortevel.viewdsl.headerSize
import org.dortevel.viewdsl.index
import kotlin.math.pow

class PlayerCommentRcv(ctx: Context, attr: AttributeSet?) :
    RecyclerView(ctx, attr), PlayerCommentUII,
    OnLoadMoreListener, OnRefreshListener {

    /**
     * Post id used by every presenter load and reply-count query; reading it before `init` throws
     * because it is lateinit.
     */
    lateinit var tid: String
    /**
     * When non-empty, `init` adds the "load_all" header and the first refresh scrolls to the
     * comment-count header.
     */
    var commentTid: String? = null
    lateinit var refresh_layout: SmartRefreshLayout
    private var hasLocated = false
    private var frag: PlayerFragment? = null
    private var headers: List<View>? = null

    /**
     * Created on first access, normally the `refresh()` at the end of `init`, and bound to this
     * view so its results come back through the UII callbacks.
     */
    val presenter: PlayerCommentPresenter by lazy {
        val ui = this as UIInterface
        if (ui !is View) {
            throw RuntimeException("Receiver must extend from View")
        }
        (PlayerCommentPresenter(getContext()) as BasePresenter<UIInterface>)
            .apply {
                Log.e("presenter","this.toString=="+ui)
                setUIImpletation(ui)

            } as PlayerCommentPresenter
    }

    /**
     * Fields are assigned before the adapter is built and before `refresh()`, because both the
     * header lambdas and the presenter load read `tid` and `commentTid`.
     */
    fun init(
        frag: PlayerFragment,
        headers: List<View>,
        refreshLayout: SmartRefreshLayout,
        tid: String,
        commenttid: String?
    ) {
        this.headers = headers
        this.tid = tid
        this.commentTid = commenttid
        refresh_layout = refreshLayout
        this.frag = frag
        val rcv = this

        rcv.adapter = RecyclerViewAdpt {
            SegmentSets(context)
                .apply {
                    // Headers are registered in order: each supplied view, then "comment_sum",
                    // then the optional "load_all" header, so "comment_sum" comes right after the
                    // supplied views.
                    headers.forEach {
                        this.header { withArgs(ViewSegment::class.java, it) }
                    }
                    header {
                        name = "comment_sum"
                        CommentSumSegment::class.java
                    }
                    if (!commentTid.isNullOrEmpty()) {
                        header {
                            // Tapping it drops the comment filter, marks the header for removal
                            // and reloads the whole list; the header is removed in `onCommentData`
                            // once the Refresh result arrives.
                            withName(withArgs(LoadAllSegment::class.java) {
                                commentTid = null
                                needRemoveLoadAllHeader = true
                                presenter.getData(tid, commentTid)
                            }, "load_all")
                        }
                    }
                    item { TopSegment::class.java }
                    // data, header data and footer data cached on the view's tags before the adapter existed
                    val data = rcv.getTag(2.0.pow(30).toInt())
                    val dataIndex1 = rcv.getTag(2.0.pow(30).toInt() + 1)
                    val dataIndex2 = rcv.getTag(2.0.pow(30).toInt() + 2)
                    if (data is MutableList<*>) {
                        setData(data as MutableList<Any>)
                    }
                    if (dataIndex1 is MutableMap<*, *>) {
                        setDataHeader(dataIndex1 as MutableMap<Int, Any>)
                    }
                    if (dataIndex2 is MutableMap<*, *>) {
                        setDataFooter(dataIndex2 as MutableMap<Int, Any>)
                    }

                    // Posted so that it runs after `layoutManager` is assigned below; the span
                    // lookup is installed only if a GridLayoutManager is in place by then.
                    rcv.post {
                        rcv.layoutManager?.let { layMan ->
                            if (layMan is GridLayoutManager) {
                                layMan.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                    override fun getSpanSize(pos: Int): Int {
                                        // Headers and footers take the full row. An item's span
                                        // comes from `spanBlock` applied to the type from
                                        // `typeBlock`, and falls back to 1 when either block is
                                        // missing.
                                        val type = if (isHeader(pos) || isFooter(pos)) {
                                            (layMan as GridLayoutManager).spanCount
                                        } else {
                                            spanBlock?.run {
                                                val index = pos - headerSize()
                                                val info = TypeInfo(index, this@apply.data[index])
                                                typeBlock?.invoke(info)?.let { invoke(it) }
                                            } ?: 1
                                        }
                                        return type
                                    }
                                }
                            }
                        }
                    }
                }
        }
        rcv.layoutManager = LinearLayoutManagerWithSmoothScroller(context)
        refresh()
    }

    /**
     * Set only by the "load_all" header click and read on the next Refresh result.
     */
    private var needRemoveLoadAllHeader = false

    /**
     * Waits 100 ms, then scrolls to the first Comment whose tid matches, 75 dp from the top. The
     * adapter position is its data index plus the header count: with 3 headers, data index 4
     * becomes position 7. Nothing happens if no item matches.
     */
    fun locationToSpecifiedComment(comment: Comment) {
        postDelayed(
            {
                context ?: return@postDelayed
                getData<Any> {
                    run outside@{
                        forEach {
                            if (it is Comment && (it.tid == comment.tid)) {
                                val index = indexOf(it) + headerSize()

                                (layoutManager as LinearLayoutManager)
                                    .scrollToPositionWithOffset(index, dp2px(75))
                                return@outside
                            }
                        }

                    }
                }
            }, 100L
        )
    }

    /**
     * Runs at most once per view instance because of `hasLocated`, and only when a non-empty
     * `commentTid` was given. After 500 ms it smooth-scrolls to the "comment_sum" header.
     */
    private fun locationToFirstCommentIfNeed() {
        if (hasLocated) {
            return
        }
        hasLocated = true

        commentTid?.takeIf { it.isNotEmpty() }?.run {

            postDelayed(
                {
                    context ?: return@postDelayed
                    smoothMoveToPosition(index("comment_sum"), offset = dp2px(75))
                }, 500
            )
        }
    }

    fun refresh() {
        presenter.getData(tid, commentTid)
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        presenter.nextPage()

    }

    /**
     * Both refresh and load-more indicators are closed whatever the option. A Refresh result puts
     * the pinned `top` list before `posts` and replaces the data. A Next result appends only
     * `posts`. Any other option changes nothing.
     */
    override fun onCommentData(data: CommentList, option: Option) {
        refresh_layout.finishRefresh()
        refresh_layout.finishLoadMore()
        ULog.out("onCommentData:option=$option")
        val list = mutableListOf<Any>()
        if (option == Option.Refresh) {
            data.top?.run { list.addAll(this) }
        }
        data.posts?.run { list.addAll(this) }

        when (option) {
            Option.Refresh -> {
                append(list, append = false)
                onSumData(data.sum)
                if (needRemoveLoadAllHeader) {
                    headerRemove("load_all")
                }
                locationToFirstCommentIfNeed()
            }

            Option.Next -> {
                append(list)
            }

            else -> {
            }
        }
    }

    override fun onError(message: String?) {
    }

    /**
     * Only the NO_MORE_DATA code is handled, and `footer("no_more_data")` being non-null means the
     * footer already exists, so it is added only once.
     */
    override fun onError(error: Error) {
        refresh_layout.finishRefresh()
        refresh_layout.finishLoadMore()
        if (error.code == Error.Code.NO_MORE_DATA.code) {
            // add the "no more data" footer once
            footer("no_more_data") ?: adapter?.run {
                val segmentSets = (this as RecyclerViewAdpt<*>).segmentSets
                // Each added footer takes the current `footerTypeIndex` as its map key and lowers
                // the counter by one; once the counter reaches -201, adding throws instead.
                if (segmentSets.footerTypeIndex <= -201) {
                    throw RuntimeException("footer max support count 100")
                }
                val datas: List<Int> = segmentSets.mSegmentsFooter.keys.toList()
                val firstCacheSize =
                    if (segmentSets.footerSize() <= 0) segmentSets.footerSize()
                    else 0
                val newFooters: MutableMap<Int, SegmentInfo<SegmentDataNullable<*>>> =
                    mutableMapOf()
                for (i in 0 until firstCacheSize) datas[i].let {
                    newFooters[it] = segmentSets.mSegmentsFooter[it] as SegmentInfo<SegmentDataNullable<*>>
                }
                // The new map gets the "no_more_data" entry ahead of the existing footer entries,
                // which keep their keys and relative order. Replacing `mSegmentsFooter` and
                // calling notifyDataSetChanged makes the adapter show it.
                val sc = SegmentSets.SegmentScope().apply { name = "no_more_data" }
                val newFooter = segmentSets.newSegmentInfoDataNullable(NoMoreDataSegment::class.java)
                if (!sc.name.isNullOrEmpty()) {
                    newFooter.name = sc.name
                }
                newFooter.args = sc.args
                newFooters[segmentSets.footerTypeIndex--] = newFooter
                for (i in firstCacheSize until datas.size) datas[i].let {
                    newFooters[it] = segmentSets.mSegmentsFooter[it] as SegmentInfo<SegmentDataNullable<*>>
                }
                segmentSets.mSegmentsFooter = newFooters
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Subscribing only while attached pairs each register with an unregister in
     * `onDetachedFromWindow`.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The adapter's live data list is handed to the presenter so the new top-level comment can be
     * inserted into it in place, and the reply count is then queried again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFirstCommentChanged(event: FirstCommentChanged) {
        getData<Any> {
            presenter.addNewCommentToHead(event.topTid, this)
            presenter.updateReplyCount(tid)
        }

    }

    /**
     * Scrolls to position `headerSize() - 1`, the last header. With two supplied views and no
     * "load_all", that is position 2, the "comment_sum" header.
     */
    override fun onFirstCommentAdded() {
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            headerSize() - 1,
            dp2px(75)
        )
        adapter?.notifyDataSetChanged()

    }

    /**
     * Lets the presenter update the changed top-level item in the adapter's live list and re-query
     * the reply count; `onUpdateSpecifiedItemSuccess` then redraws the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSecondCommentChanged(event: SecondCommentChanged) {
        getData<Any> {
            presenter.updateSpecifiedItem(event.topTid, this)
            presenter.updateReplyCount(tid)
        }
    }

    override fun onUpdateSpecifiedItemSuccess() {
        adapter?.notifyDataSetChanged()
    }

    override fun onReplyCount(count: Int) {
        onSumData(count)
    }

    /**
     * Events that are not top-level are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentNeedDelete(event: CommentDelete) {
        if (event.isTopLevel) {
            presenter.deleteComment(event.commentTid, event.topTid)
        }

    }

    override fun onCommentDeleted(tid: String, topTid: String) {
        if (topTid.toLong() > 0) {
            postDelayed(
                {
                    EventBus.getDefault().post(SecondCommentChanged(topTid))
                }, 200
            )
        } else {
            getData<Any> {
                for (it in this) {
                    if (it is Comment && tid == (it as Comment).tid) {
                        this.remove(it)
                        adapter?.notifyDataSetChanged()
                        break
                    }
                }
            }
            postDelayed(
                {
                    presenter.updateReplyCount(this@PlayerCommentRcv.tid)
                }, 200
            )
        }
    }

    override fun hideLoading() {

    }

    override fun showLoading() {

    }

    /**
     * Writes the count into the "comment_sum" header data and copies it to the hosting activity's
     * reply-count TextView, if that view is found.
     */
    override fun onSumData(sum: Int) {
        ULog.out("onSumData.index${index("comment_sum")},sum=${sum}")
        dataHeader(index("comment_sum"), sum)
        getActivity(this@PlayerCommentRcv)?.findViewById<TextView>(R.id.playmusic_weibo_reply)
            ?.run {
                this.text = sum.toString()
            }
    }


}
