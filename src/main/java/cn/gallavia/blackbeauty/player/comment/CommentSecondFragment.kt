/*
 * Shows the replies under one comment as a scrolling list, with the parent post and its reply
 * count as header rows and a pop-up keyboard for writing new replies. getInstance packs arguments
 * into a bundle that onCreate reads back. onViewCreated builds the segment adapter and calls
 * refresh, which asks the presenter for data that comes back through onCommentData or onError.
 * EventBus tap, long-press and delete events reach the Subscribe methods between registration in
 * onCreate and unregistration in onDestroy. A reply is sent for whichever comment selectedWeibo
 * holds, and the listen callback then reloads or pages the list and sets scroll_end so the next
 * data load scrolls to the bottom.
 */
package cn.gallavia.blackbeauty.player.comment

import android.app.Activity
import android.content.Intent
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.gallavia.blackbeauty.base.bean.Comment
import cn.gallavia.blackbeauty.base.bean.CommentList
import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment
import cn.gallavia.blackbeauty.base.util.setOnClickWithThrottle
import cn.gallavia.blackbeauty.player.comment.event.CommentDelete
import cn.gallavia.blackbeauty.player.comment.event.SecondCommentChanged
import cn.gallavia.blackbeauty.player.comment.event.SecondCommentItemClick
import cn.gallavia.blackbeauty.player.comment.presenter.CommentSecondPresenter
import cn.gallavia.blackbeauty.player.comment.segments.LoadAllSegment
import cn.gallavia.blackbeauty.player.comment.segments.NoMoreDataSegment
import cn.gallavia.blackbeauty.player.comment.segments.SecondAuthorSegment
import cn.gallavia.blackbeauty.player.comment.segments.SecondCommentSegment
import cn.gallavia.blackbeauty.player.comment.segments.SecondReplyCountSegment
import cn.gallavia.blackbeauty.player.comment.uii.CommentSecondUII
import cn.gallavia.blackbeauty.player.comment.uii.Option
import cn.gallavia.blackbeauty.player.comment.util.PlayerCommentUtil
import cn.gallavia.djshow.DJKeyboardMainFragment
import cn.gallavia.djshow.ResMetaInfo
import cn.symetix.gallavia.R
import cn.symetix.gallavia.login.LoginByThirdActivity
import cn.symetix.gallavia.player.PlayerFragmentActivity

import com.garretra.kshare.API.APIKey
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.Session
import com.garretra.kshare.http.ContextError
import com.garretra.kshare.requestobjs.RequestObj
import com.garretra.kshare.requestobjs.SimpleRequestListener
import com.garretra.kshare.requestobjs.WeiBo
import com.garretra.kshare.utils.Toaster
import com.garretra.kshare.utils.ULog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

import eu.inmite.android.lib.dialogs.SimpleDialogFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.dortevel.fastapi.model.Error
import org.dortevel.viewdsl.Config
import org.dortevel.viewdsl.RecyclerViewAdpt
import org.dortevel.viewdsl.SegmentDataNullable
import org.dortevel.viewdsl.SegmentInfo
import org.dortevel.viewdsl.SegmentSets
import org.dortevel.viewdsl.TypeInfo
import org.dortevel.viewdsl.dataHeader
import org.dortevel.viewdsl.footer
import org.dortevel.viewdsl.footerRemove
import org.dortevel.viewdsl.getData
import org.dortevel.viewdsl.header
import org.dortevel.viewdsl.headerRemove

/**
 * Acts as the presenter's view through onCommentData, onError and onCommentDeleted, and as the
 * refresh and load-more listener of the SmartRefreshLayout, so both gestures lead back into the
 * presenter.
 */
class CommentSecondFragment :BaseMvpFragment<CommentSecondPresenter>() ,CommentSecondUII ,OnRefreshListener, OnLoadMoreListener {
    /**
     * Receives the outcome of writeComment calls made from the keyboard's send button; only
     * requests with the reply API key are handled here.
     */
    var listen: SimpleRequestListener = object : SimpleRequestListener() {
        override fun onRequestFinished(rObj: RequestObj) {
            super.onRequestFinished(rObj)
            // A detached or finishing activity gets no toast or reload.
            if (activity?.isFinishing != false) return
            val key = rObj.apiKey
            if (key === APIKey.APIKey_Weibo_Reply) {
                if (activity!!.isFinishing) return
                MobclickAgent.onEvent(activity, "ReplySuccessedInPlayer")
                Toaster.showLong(activity, "评论成功")
                // After 300 ms a short list is reloaded whole while a longer one fetches the next
                // page; scroll_end makes the following onCommentData scroll to the new last row.
                view?.findViewById<RecyclerView>(R.id.rcv)!!.postDelayed({
                    scroll_end=true
                    try {
                        val adapter=view?.findViewById<RecyclerView>(R.id.rcv)!!.adapter!!
                        // itemCount includes header rows, so two headers plus 15 replies gives 17
                        // and triggers a full refresh, while 25 replies (27 items) request the
                        // next page instead.
                        if (adapter.itemCount<20){
                            refresh()
                        }else {
                            onLoadMore(view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout))
                        }
                    } catch (e: Exception) {
                        // A missing view or adapter ends up here and is only logged.
                        ULog.d(e.toString())}
                }, 300)
            }
        }

        override fun onRequestFailed(rObj: RequestObj) {
            // Errno 21 is dropped without any message.
            if (rObj.errno == 21){
                return
            }
            val key = rObj.apiKey
            if (key === APIKey.APIKey_Weibo_Reply) {
                // For errno 643 the server's own message appears in a dialog with a single
                // acknowledge button; other reply failures get a toast built from the error code.
                if (rObj.errno == 643) {
                    SimpleDialogFragment.createBuilder(activity, childFragmentManager).setMessage(rObj.errObj.mErrorMsg).setPositiveButtonText(R.string.knowed).show()
                } else {
                    Toaster.showLong(activity, ContextError.getErrorString(rObj.errno, rObj.errObj))
                }
            }
        }}
    /**
     * Dark styling flag, read from the arguments and passed as the argument of every segment.
     */
    var faceDark:Boolean=false
    /**
     * Assigned only when the argument is present; gotoPlayer and the long-press menu read it, and
     * reading an unassigned lateinit throws.
     */
    private lateinit var rootWeiBo: WeiBo
    /**
     * Id of the thread's top comment, sent to the presenter on every load and compared with
     * deleted ids in onCommentDeleted.
     */
    lateinit var topTid:String
    /**
     * When non-empty, loads are anchored on this comment and a load-all header is added; onRefresh
     * sets it to null.
     */
    var commentTid: String? = null
    /**
     * Comment whose reply box opens on its own after the first Refresh result.
     */
    private var replyWeibo: WeiBo? = null
    private var showMainTopicBtn = false
    /**
     * Comment pinned at the top of the list once, on the first Refresh result.
     */
    private var secondOrderWeibo: WeiBo? = null
    private var selectedWeibo //无论输入什么，都作为当前对哪个消息回复
            : WeiBo? = null
    /**
     * Created by initInput; while it is null, each Refresh result tries the input setup again.
     */
    var inputFragment: DJKeyboardMainFragment? = null

    /**
     * Set before a reload that follows a successful reply and cleared by the next onCommentData.
     */
    var scroll_end=false
    /**
     * Mirrors header data slot 1; taken from the post on Refresh and lowered by one on each
     * deletion.
     */
    private var replyCount = 0
    /**
     * Set by onRefresh so that the next Refresh result removes the load-all header instead of
     * showing it.
     */
    private var needRemoveLoadAllHeader = false
    var curOption = Option.Refresh
    /**
     * Guards the one-time insertion of secondOrderWeibo.
     */
    var first=true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys match those written in getInstance; a missing rootWeiBo or topTid leaves that
        // lateinit unassigned.
        arguments?.let { args ->
            (args.getSerializable("rootWeiBo") as? WeiBo)?.let { rootWeiBo = it }
            args.getString("topTid")?.let { topTid = it }
            commentTid = args.getString("commentTid")
            replyWeibo = args.getSerializable("replyWeibo") as? WeiBo
            showMainTopicBtn = args.getBoolean("showMainTopicBtn", false)
            secondOrderWeibo = args.getSerializable("secondOrderWeibo") as? WeiBo
            faceDark = args.getBoolean("faceDark", false)
        }
        // Paired with unregister in onDestroy; in between, the Subscribe methods below receive
        // events.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so the root view's layout_ attributes from the XML are not
        // resolved against a container.
        return inflater.inflate(R.layout.frag_comment_second, null )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val it = activity?.intent
        // An extra on the host activity's intent overrides the argument value; without the extra
        // the argument stands.
        showMainTopicBtn = it?.getBooleanExtra("showMainTopicBtn", showMainTopicBtn) ?: showMainTopicBtn
        // Dark mode repaints the root and swaps the title bar content for a dark header layout.
        if (faceDark) {
            val rl = this.view?.findViewById<RelativeLayout>(R.id.frag_root_rl)
            if (rl != null) {
                rl.setBackgroundColor(rl.resources.getColor(R.color.color_ff232632))
            }
            val title = this.view?.findViewById<LinearLayout>(R.id.setting_layout_title)
            if (title != null) {
                title.removeAllViews()
                val titleview = View.inflate(title.context, R.layout.public_header_dark, null)
                title.addView(titleview)
            }
        }
        this.view?.findViewById<View>(R.id.head_line)!!.visibility = View.GONE
        this.view?.findViewById<ImageView>(R.id.head_back)!!.setOnClickListener { activity?.finish() }
        this.view?.findViewById<TextView>(R.id.head_title)!!.text= getString(R.string.reply)
        this.view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshListener(this)
        this.view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnLoadMoreListener(this)
        this.view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableAutoLoadMore(true)
        showLoginInterceptViewIfNeed()
        // INVISIBLE rather than GONE keeps the button's space in the title bar while hidden.
        this.view?.findViewById<Button>(R.id.head_right)!!.visibility = if (showMainTopicBtn) View.VISIBLE else View.INVISIBLE
        this.view?.findViewById<Button>(R.id.head_right)!!.text="主贴"
        this.view?.findViewById<Button>(R.id.head_right)!!.setOnClickWithThrottle(1L) {
            gotoPlayer()
        }
        this.view?.findViewById<RecyclerView>(R.id.rcv)?.apply {

            val rcv=this
            // The adapter is built from this block: two header segments in every case, a load-all
            // header only when commentTid is set, and one item segment per data element.
            adapter=RecyclerViewAdpt<Any> {
                val sets = SegmentSets(rcv.context)
                sets.header { withArgs(SecondAuthorSegment::class.java, faceDark) }
                sets.header { withArgs(SecondReplyCountSegment::class.java, faceDark) }
                if (commentTid?.isNotEmpty() == true) {
                    sets.header {
                        name = "load_all"
                        // Tapping load-all runs the same path as pull-to-refresh, reloading the
                        // list without the comment anchor.
                        withArgs(LoadAllSegment::class.java, {
                            onRefresh(null)
                        })
                    }
                }
                sets.item { withArgs(SecondCommentSegment::class.java, faceDark) }
                // adapter未创建时的数据暂存在tag中
                val tag = rcv.getTag(Math.pow(2.0, 30.0).toInt())
                val tag1 = rcv.getTag(Math.pow(2.0, 30.0).toInt() + 1)
                val tag2 = rcv.getTag(Math.pow(2.0, 30.0).toInt() + 2)
                // Key 2^30 holds list data, +1 header data and +2 footer data; onCommentData
                // writes the list under the first key when no adapter exists yet, and this block
                // adopts whatever is stored.
                if (tag is MutableList<*>) {
                    sets.data = tag as MutableList<Any>
                }
                if (tag1 is MutableMap<*, *>) {
                    sets.dataHeader = tag1 as MutableMap<Int, Any>
                }
                if (tag2 is MutableMap<*, *>) {
                    sets.dataFooter = tag2 as MutableMap<Int, Any>
                }
                // Span sizes are set after layout and only for a grid layout manager: headers and
                // footers fill the row, other rows take spanBlock applied to the typeBlock result,
                // or 1 when either block is null.
                rcv.post {
                    (rcv.layoutManager as? GridLayoutManager)?.apply {
                        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(pos: Int): Int {
                                return if (sets.isHeader(pos)||sets.isFooter(pos)) spanCount else sets.spanBlock
                                        ?.let { spanBlock ->
                                            val info = with(pos - sets.headerSize()) { TypeInfo(this, sets.data[this]) }
                                            sets.typeBlock?.let { spanBlock(it(info)) }
                                        }
                                        ?: 1
                            }
                        }
                    }
                }
                sets
            }
            // The load-all header starts hidden and is shown by the first Refresh result unless
            // onRefresh asked for its removal.
            header("load_all")?.visibility=View.GONE
            layoutManager=LinearLayoutManager(context)
        }
        // First load; its result arrives through onCommentData with Option.Refresh.
        refresh()
    }

    /**
     * Opens the player for the root comment and the top thread id, then closes the host activity.
     */
    private fun gotoPlayer() {
        PlayerFragmentActivity.launch(activity, rootWeiBo, topTid)
        activity?.finish()
    }


    /**
     * Anonymous accounts get an overlay over the input area that opens login; onResume calls this
     * again so the overlay goes away after signing in.
     */
    private fun showLoginInterceptViewIfNeed() {
        view?.findViewById<View>(R.id.v_input_intercept)!!.let { interceptView ->
            interceptView.visibility =
                    if (Session.getCurrentAccount().isAnonymous) View.VISIBLE else View.GONE
            interceptView.setOnClickListener {
                LoginByThirdActivity.launch(interceptView.context)
            }
        }
    }


    /**
     * Both refresh indicators are stopped whichever option arrives. Refresh rebuilds the headers
     * and loads posts through a default Config, Next keeps existing rows, Previows inserts at
     * index 0, and any other option only reaches the scroll check.
     */
    override fun onCommentData(commentList: CommentList , option: Option) {
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
        curOption=option
        when(option){
            Option.Refresh->{
                view?.findViewById<RecyclerView>(R.id.rcv)?.let{
                    // A fresh load can have more pages again, so a no-more-data footer left by an
                    // earlier end of list is dropped.
                    it.footerRemove("no_more_data")
                    if (needRemoveLoadAllHeader) {
                        it.headerRemove("load_all")
                    }else{
                        it.header("load_all")?.visibility=View.VISIBLE
                    }
                }
                // Only the first Refresh sets up the input; if replyWeibo is set, its reply box
                // opens 500 ms later.
                if (inputFragment == null) {
                    commentList.post?.let { initInput(it.toWeibo()) }
                    replyWeibo?.let { replyWeibo ->
                        view?.postDelayed({
                            replyToChildComment(replyWeibo)
                        }, 500)
                    }
                }
                // Header data slot 0 feeds the author segment with the post, and slot 1 feeds the
                // reply count segment.
                view?.findViewById<RecyclerView>(R.id.rcv)?.let { rcv ->
                    commentList.post?.let { post ->
                        rcv.dataHeader(0, post)
                        replyCount = post.reply
                        rcv.dataHeader(1, replyCount)
                    }
                    commentList.posts?.let { posts ->
                        val config = Config(false, false, -1, true)
                        // Mode and position come from the Config: while append stays false the
                        // current list is cleared first, and a negative appendPos adds at the end,
                        // so with 10 rows and appendPos -1 the new posts start at index 10.
                        if (config.appendToHead) {
                            config.appendPos = 0
                        }
                        if (config.appendPos >= 0) {
                            config.append = true
                        }
                        // Without an adapter the posts are parked in the tag for the adapter block
                        // to adopt.
                        if (rcv.adapter == null) {
                            rcv.setTag(Math.pow(2.0, 30.0).toInt(), posts)
                        } else {
                            val adpt = rcv.adapter as RecyclerViewAdpt<*>
                            if (!config.append) {
                                adpt.segmentSets.data.clear()
                            }
                            val insertPos = if (config.appendPos < 0) adpt.segmentSets.data.size else config.appendPos
                            adpt.segmentSets.data.addAll(insertPos, posts)
                            if (config.notify) {
                                adpt.notifyDataSetChanged()
                            }
                        }
                    }
                    // The pinned comment gets the thread's post as to_topic and is inserted at
                    // index 0, ahead of the loaded replies.
                    secondOrderWeibo?.let { secondOrderWeibo ->
                        if (first) {
                            val comment=Comment().apply {
                                this.initSelfByWeibo(secondOrderWeibo)
                                this.to_topic=commentList.post
                            }
                            val config = Config(false, false, -1, true)
                            if (config.appendToHead) {
                                config.appendPos = 0
                            }
                            if (config.appendPos >= 0) {
                                config.append = true
                            }
                            // These overrides fix the result whatever the defaults above set: keep
                            // current rows and insert at the front.
                            config.append = true
                            config.appendPos = 0
                            val list = arrayListOf(comment)
                            if (rcv.adapter == null) {
                                rcv.setTag(Math.pow(2.0, 30.0).toInt(), list)
                            } else {
                                val adpt = rcv.adapter as RecyclerViewAdpt<*>
                                if (!config.append) {
                                    adpt.segmentSets.data.clear()
                                }
                                val insertPos = if (config.appendPos < 0) adpt.segmentSets.data.size else config.appendPos
                                adpt.segmentSets.data.addAll(insertPos, list)
                                if (config.notify) {
                                    adpt.notifyDataSetChanged()
                                }
                            }
                            // Cleared so later refreshes do not insert the pinned comment again.
                            first=false
                        }
                    }
                }
            }
            Option.Next->{
                view?.findViewById<RecyclerView>(R.id.rcv)?.let { rcv ->
                    commentList.posts?.let { posts ->
                        val config = Config(false, false, -1, true)
                        if (config.appendToHead) {
                            config.appendPos = 0
                        }
                        if (config.appendPos >= 0) {
                            config.append = true
                        }
                        // A next page keeps the existing rows; its insert position still comes
                        // from the Config as above.
                        config.append = true
                        if (rcv.adapter == null) {
                            rcv.setTag(Math.pow(2.0, 30.0).toInt(), posts)
                        } else {
                            val adpt = rcv.adapter as RecyclerViewAdpt<*>
                            if (!config.append) {
                                adpt.segmentSets.data.clear()
                            }
                            val insertPos = if (config.appendPos < 0) adpt.segmentSets.data.size else config.appendPos
                            adpt.segmentSets.data.addAll(insertPos, posts)
                            if (config.notify) {
                                adpt.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
            Option.Previows->{
                view?.findViewById<RecyclerView>(R.id.rcv)?.let { rcv ->
                    commentList.posts?.let { posts ->
                        val config = Config(false, false, -1, true)
                        if (config.appendToHead) {
                            config.appendPos = 0
                        }
                        if (config.appendPos >= 0) {
                            config.append = true
                        }
                        // Earlier pages go in at index 0, so a page of 5 pushes the previous first
                        // row to index 5.
                        config.appendToHead = true
                        config.appendPos = 0
                        config.append = true
                        if (rcv.adapter == null) {
                            rcv.setTag(Math.pow(2.0, 30.0).toInt(), posts)
                        } else {
                            val adpt = rcv.adapter as RecyclerViewAdpt<*>
                            if (!config.append) {
                                adpt.segmentSets.data.clear()
                            }
                            val insertPos = if (config.appendPos < 0) adpt.segmentSets.data.size else config.appendPos
                            adpt.segmentSets.data.addAll(insertPos, posts)
                            if (config.notify) {
                                adpt.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
            else->{}
        }
        // After a reply-triggered reload, the list scrolls to the last adapter item once the new
        // rows have had 100 ms to lay out.
        if (scroll_end){
            scroll_end=false
            view?.findViewById<RecyclerView>(R.id.rcv)!!.postDelayed({
                view?.findViewById<RecyclerView>(R.id.rcv)!!.smoothScrollToPosition(view?.findViewById<RecyclerView>(R.id.rcv)!!.adapter!!.itemCount-1)
            },100)
        }
    }

    override fun onError(error: Error) {
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
        when(error.code){
            Error.Code.NO_MORE_DATA.code->{
                // Looking the footer up by name keeps repeated end-of-list errors from stacking
                // footers.
                if (view?.findViewById<RecyclerView>(R.id.rcv)?.footer("no_more_data")==null)
                    view?.findViewById<RecyclerView>(R.id.rcv)?.let {
                        if (it.adapter != null) {
                            // 添加"没有更多数据"的footer
                            val segmentSets = (it.adapter as RecyclerViewAdpt<*>).segmentSets
                            // Footer type indices count downward; the guard throws once
                            // footerTypeIndex has reached -201.
                            if (segmentSets.footerTypeIndex <= -201) {
                                throw RuntimeException("footer max support count 100")
                            }
                            val keys = segmentSets.mSegmentsFooter.keys.toList()
                            val footerSize = segmentSets.footerSize()
                            // For a footer count of zero or more, insertPos comes out as 0, so the
                            // new footer goes into the rebuilt map ahead of any existing footers,
                            // which are copied after it in their old order.
                            val insertPos = if (footerSize <= 0) segmentSets.footerSize() else 0
                            val map: MutableMap<Int, SegmentInfo<SegmentDataNullable<*>>> = LinkedHashMap()
                            for (i in 0 until insertPos) {
                                val key = keys[i]
                                map[key] = segmentSets.mSegmentsFooter[key] as SegmentInfo<SegmentDataNullable<*>>
                            }
                            val scope = SegmentSets.SegmentScope()
                            scope.name = "no_more_data"
                            val info = segmentSets.newSegmentInfoDataNullable(NoMoreDataSegment::class.java)
                            if (!scope.name.isNullOrEmpty()) {
                                info.name = scope.name
                            }
                            info.args = scope.args
                            // The new footer takes the current index as its view-type key, and the
                            // counter moves down by one for the next footer.
                            val footerTypeIndex = segmentSets.footerTypeIndex
                            segmentSets.footerTypeIndex = footerTypeIndex - 1
                            map[footerTypeIndex] = info
                            for (i in insertPos until keys.size) {
                                val key = keys[i]
                                map[key] = segmentSets.mSegmentsFooter[key] as SegmentInfo<SegmentDataNullable<*>>
                            }
                            // Replacing the whole map and notifying rebinds every row.
                            segmentSets.mSegmentsFooter = map
                            it.adapter?.notifyDataSetChanged()
                        }
                    }
            }
        }
        // Code 106 shows the server's text and closes the screen.
        when (error.code) {
            106 -> {
                Toaster.showShortToast(error.msg)
                activity?.finish()
            }
        }
    }
    /**
     * Loads from the start when commentTid is null and around that comment otherwise; results go
     * to onCommentData or onError.
     */
    fun refresh() {
        presenter.getData(topTid, commentTid)
    }

    override fun onResume() {
        super.onResume()
        // Login state may have changed while the fragment was paused, for example after the login
        // screen.
        showLoginInterceptViewIfNeed()
    }

    /**
     * Used both by pull-to-refresh and by the load-all header; dropping commentTid turns an
     * anchored view into the full reply list.
     */
    override fun onRefresh(refreshLayout: RefreshLayout?) {
        needRemoveLoadAllHeader=true
            commentTid = null
            refresh()
    }

    override fun onLoadMore(refreshLayout:RefreshLayout?) {
        // Paging state is kept by the presenter; results come back as Option.Next.
        presenter.nextPage()
    }

    /**
     * Tapping the input bar replies to the post itself. The send handler writes to whichever
     * comment replyToChildComment last selected and reports through listen.
     */
    private fun initInput(weibo: WeiBo) {//直接发评论
        val root_input=view?.findViewById<View>(R.id.fl_input)!!
        root_input.setOnClickListener {
            replyToChildComment(weibo)
        }
        if (inputFragment == null) {
            inputFragment = DJKeyboardMainFragment()
            inputFragment?.setListener(object : DJKeyboardMainFragment.SendClickListener {
                override fun onClose() {

                }
                override fun onOpen() {

                }

                override fun onSendClick(content: String?, metaInfo: ResMetaInfo?) {
                    // replyToChildComment stores its target here before showing the keyboard;
                    // sending while nothing is selected throws.
                    selectedWeibo!!.content =  content
                    selectedWeibo!!.setListener(listen)
                    selectedWeibo!!.writeComment(activity as Activity?, metaInfo)
                }
            })
        }
    }



    private fun replyToChildComment(weibo: WeiBo?) {
        selectedWeibo = weibo
        // The hint reads "<reply label>: <full name>", so the user sees whom the reply goes to.
        val hint = String.format("%s: %s", getString(R.string.reply), weibo?.fullName)
        inputFragment?.setHint(hint)
        // Shown through the activity's fragment manager, not childFragmentManager.
        inputFragment?.show(activity!!.supportFragmentManager, "AudioPlayCommentDetailActivity")
    }
    /**
     * A tap sends anonymous users to login; for others it opens the reply box for the comment and,
     * 500 ms later, scrolls the tapped row to the top. A long press opens the comment menu, or
     * does nothing if the fragment is detached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentClick(event: SecondCommentItemClick) {
        when (event.type) {
            SecondCommentItemClick.Type.click -> {
                if (Session.getCurrentAccount().isAnonymous) {
                    LoginByThirdActivity.launch(context)
                    return
                }
                replyToChildComment(event.comment.toWeibo())
                val pos=event.pos

                view?.findViewById<RecyclerView>(R.id.rcv)?.apply {
                    postDelayed({
                        val manager = view?.findViewById<RecyclerView>(R.id.rcv)!!.layoutManager as LinearLayoutManager
                        ULog.out("scrollToPosition.pos=$pos,manager=$manager")
                        manager.scrollToPositionWithOffset(pos,0)
                    }, 500)
                }
            }
            SecondCommentItemClick.Type.longclick -> PlayerCommentUtil.showPlayerCommentMenu(activity?:return,rootWeiBo,event.comment.toWeibo(),false)
        }

    }

    /**
     * Top-level deletions are ignored here; only replies are deleted, through the presenter, whose
     * result returns through onCommentDeleted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentNeedDelete(event: CommentDelete) {
        if (!event.isTopLevel) {
            presenter.deleteComment(event.commentTid)
        }
    }
    /**
     * Deleting the top comment closes the screen. Otherwise the first Comment row with a matching
     * tid is removed, the reply count header drops by one, and listeners get SecondCommentChanged
     * with topTid.
     */
    override fun onCommentDeleted(tid: String) {
            val topID = topTid
            if (tid == topID) {
                activity?.finish()
                EventBus.getDefault().post(SecondCommentChanged(topTid))
                return
            }
            view?.findViewById<RecyclerView>(R.id.rcv)?.let {
                it.getData {
                    for (o in this) {
                        if (o !is Comment || tid != o.tid) {
                            continue
                        }
                        remove(o)
                        it.adapter?.notifyDataSetChanged()
                        // Stopping right after remove avoids continuing to iterate a list that was
                        // just changed.
                        break
                    }
                }
                replyCount--
                it.dataHeader(1,replyCount)
                EventBus.getDefault().post(SecondCommentChanged(topTid))
            }

    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Request 1002 with an OK result, the keyboard flag and a comment that has a user reopens the
     * reply box for that comment after 200 ms, posted on the application handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val isOk = data.getBooleanExtra("PARAM_SONG_SHOW_KEYBOARD", false)
                val comment = data.getSerializableExtra("param_song_comment") as Comment?
                if (isOk && comment != null && comment.user != null) {
                    KShareApplication.getInstance().handler.postDelayed({
                        selectedWeibo = comment.toWeibo()
                        replyToChildComment(selectedWeibo)
                    }, 200)
                }
            }
        }
    }
    companion object {
        /**
         * Packs arguments under the keys onCreate reads; showMainTopicBtn goes in as a
         * serializable Boolean, which getBoolean still returns. Fragment.instantiate attaches the
         * bundle as the fragment's arguments.
         */
        fun getInstance(rootWeiBo: WeiBo, topTid: String, commentTid: String?, replyWeibo: WeiBo?, showMainTopicBtn: Boolean, secondOrderWeibo: WeiBo?,faceDark:Boolean): CommentSecondFragment {
            val bundle = Bundle()
            bundle.putSerializable("rootWeiBo", rootWeiBo)
            bundle.putString("topTid", topTid)
            bundle.putString("commentTid", commentTid)
            bundle.putSerializable("replyWeibo", replyWeibo)
            bundle.putSerializable("showMainTopicBtn", showMainTopicBtn)
            bundle.putSerializable("secondOrderWeibo", secondOrderWeibo)
            bundle.putBoolean("faceDark",faceDark)
            val fragment = Fragment.instantiate(KShareApplication.getInstance(), CommentSecondFragment::class.qualifiedName, bundle)
            return fragment as CommentSecondFragment
        }
    }
}
