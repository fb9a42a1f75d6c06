/*
 * Shows a pull-to-refresh list of comments for one post, backed by a WeiBoList that runs the
 * requests and reports back through the RequestObj.RequestListener callbacks. The list comes from
 * the two-argument constructor or from saved state under "weibo_list". initView binds the header
 * buttons and the list, creates the adapter, and registers this fragment as the list's listener.
 * Pulling down calls getNew and stamps the update time, pulling up calls getNextPage, and
 * onRequestFinished moves results into the adapter. The header's right button opens a comment
 * composer for the post's tid, and the back button pops the fragment.
 */
package com.garretra.kshare.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.SendMessageActivity;

import com.garretra.kshare.adapter.CommentAdapter;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

/**
 * The lint check on non-default fragment constructors is suppressed. When the system recreates the
 * fragment it uses the empty constructor, so weiboList must then come from saved state.
 */
@SuppressLint("ValidFragment")
public class WeiBoCommentFragment extends DefaultBaseFragment implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2, RequestObj.RequestListener
{

    private PullToRefreshListView pullListView;
    private ListView listView;
    private CommentAdapter adapter;
    /**
     * Besides feeding the adapter, this list supplies the tid attached to new comments.
     */
    public WeiBoList weiboList;
    private Button sendComment;

    public WeiBoCommentFragment()
    {
    }

    /**
     * Keeps a reference to the given list rather than passing it through fragment arguments.
     */
    public WeiBoCommentFragment(WeiBoList weibo_list, int mode)
    {
        this.weiboList = weibo_list;
    }

    @Override
    protected int preContentView()
    {
        return R.layout.frag_weibocomment_list;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (weiboList != null)
        {
            outState.putSerializable("weibo_list", weiboList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A list given to the constructor takes precedence over a saved one.
        if (weiboList == null && savedInstanceState != null)
        {
            weiboList = (WeiBoList) savedInstanceState.get("weibo_list");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view)
    {
        initHeadView(view);
        pullListView = (PullToRefreshListView) view
                .findViewById(R.id.weibocomment_listview);
        // Labels are set for Mode.BOTH so pull-down and pull-up show the same texts.
        pullListView.setReleaseLabel(
                getString(R.string.pull_to_refresh_release_label),
                PullToRefreshBase.Mode.BOTH);
        pullListView.setPullLabel(
                getString(R.string.pull_to_refresh_pull_label), PullToRefreshBase.Mode.BOTH);
        pullListView
                .setRefreshingLabel(
                        getString(R.string.pull_to_refresh_refreshing_label),
                        PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(this);
        listView = pullListView.getRefreshableView();
        adapter = new CommentAdapter(getActivity());
        listView.setAdapter(adapter);
        // This routes the list's request callbacks to this fragment; it needs weiboList to be
        // non-null, which holds only when the fragment was constructed with a list or restored
        // from state.
        weiboList.setListener(this);
    }

    public void initHeadView(View view)
    {
        sendComment = ((Button) view.findViewById(R.id.head_right));
        sendComment.setVisibility(View.VISIBLE);
        sendComment.setBackgroundResource(R.drawable.btn_bg);
        sendComment.setText(R.string.public_sendcomment);
        sendComment.setOnClickListener(WeiBoCommentFragment.this);
        view.findViewById(R.id.head_back)
                .setOnClickListener(WeiBoCommentFragment.this);
    }

    @Override
    protected void initData()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.head_right:
        {
            // The new WriteComment item carries only the post's tid; SendMessageActivity receives
            // it with a null last argument.
            WeiBo wb = new WeiBo(WeiBo.WeiBoType.WriteComment);
            wb.tid = weiboList.tid;
            SendMessageActivity.launch(getActivity(), wb, WeiBo.WeiBoType.WriteComment,
                    null);
        }
            break;
        case R.id.head_back:
        {
            KShareUtil.pop(this);
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPullDownToRefresh()
    {
        getNew();
    }

    private void getNew()
    {
        weiboList.getNew();
        // The label is stamped when the request starts, not when its result arrives, and shows
        // date and time with abbreviated names.
        pullListView.setLastUpdatedLabel("更新时间："
                + DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL));
    }

    @Override
    public void onPullUpToRefresh()
    {
        // Results of the next-page request arrive in onRequestFinished.
        weiboList.getNextPage();
    }

    @Override
    public void onRequestStarted(RequestObj rObj)
    {
    }

    @Override
    public void onRequestFinished(RequestObj rObj)
    {
        // The refresh indicator stops first, as it does on failure.
        pullListView.onRefreshComplete();
        // When isMore is set the list's items are appended after the existing ones; otherwise they
        // are inserted at index 0, above them.
        if (weiboList.isMore)
        {
            adapter.addItem(weiboList.getList());
        } else
        {
            adapter.addItem(0, weiboList.getList());
        }

        // Once the list has no more data, the mode narrows to pull-down only so pull-up stops
        // requesting pages; nothing in this class widens it again.
        if (!weiboList.hasMoreData())
        {
            pullListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        }
    }

    @Override
    public void onRequestFailed(RequestObj rObj)
    {
        // A failed request only stops the indicator; the adapter contents and pull mode stay
        // unchanged.
        pullListView.onRefreshComplete();
    }

    @Override
    public void onRequesting(RequestObj rObj)
    {
    }

    @Override
    public void onRequestCancel(RequestObj rObj)
    {
    }
}
