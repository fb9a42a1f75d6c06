package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.player.comment.view.PlayerCommentRcv2;

import com.garretra.kshare.requestobjs.WeiBo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Debug screen (MainHostActivity.testPlayerComment, in CommonFragmentActivity): the comment list of
 * one work in a PlayerCommentRcv2 inside a refresh layout. The work's tid comes from the "tid"
 * argument, else the first work.
 */
public class TestPlayerCommentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SmartRefreshLayout refreshLayout = new SmartRefreshLayout(getActivity());
        PlayerCommentRcv2 rcv = new PlayerCommentRcv2(getActivity(), null);
        refreshLayout.addView(rcv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(rcv);
        refreshLayout.setOnLoadMoreListener(rcv);
        WeiBo weibo = new WeiBo();
        weibo.tid = getArguments() != null ? getArguments().getString("tid", "1") : "1";
        rcv.init(refreshLayout, weibo);
        return refreshLayout;
    }
}
