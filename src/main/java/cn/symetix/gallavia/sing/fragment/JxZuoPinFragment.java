/*
 * Shows a paged list of WeiBo works for a title passed in through the fragment arguments. Views
 * are bound in onViewCreated. onActivityCreated then wires load-more paging and starts the first
 * request. Each finished request appends its page to JxZuoPinAdapter and updates the empty tip and
 * the load-more state. Tapping an item's button posts an AgoraEvent carrying that item, reports it
 * through SongList.uploadHasLooked, and finishes the host activity.
 */
package cn.symetix.gallavia.sing.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.AgoraEvent;
import cn.symetix.gallavia.songlist.adapter.JxZuoPinAdapter;

import com.garretra.kshare.requestobjs.JxZuoPinReqObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *  精选作品
 */

public class JxZuoPinFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled in by JxZuoPinFragment_ViewBinding, like rcv, noResultView and noResultTip, and null
     * until ButterKnife.bind runs.
     */
    SmartRefreshLayout refresh_layout;

    public RecyclerView rcv;
    private String title;
    /**
     * Holds the paging state that both the load-more listener and the result listener use: refresh
     * starts the first page and doMoreData asks for the next one.
     */
    private JxZuoPinReqObj jxZuoPinReqObj = new JxZuoPinReqObj();
    private JxZuoPinAdapter mAdapter;


    View noResultView;

    TextView noResultTip;

    /**
     * The title is kept in the fragment arguments, so it survives re-creation; initData reads it
     * back and passes it to refresh.
     */
    public static JxZuoPinFragment getInstance(String param) {
        JxZuoPinFragment fragment = new JxZuoPinFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", param);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_jx_hj, null);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before onActivityCreated, because initView and initData there use the
        // bound views.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        // Pulling up past the end asks for the next page, and the listener set in initData handles
        // its result.
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                jxZuoPinReqObj.doMoreData();
            }
        });
    }

    private void initData() {
        mAdapter = new JxZuoPinAdapter(this);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.setAdapter(mAdapter);

        jxZuoPinReqObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                List<WeiBo> zuoPin = jxZuoPinReqObj.getZuoPin();
                // Pages are appended and never cleared, so the list grows with each load-more.
                if (zuoPin != null && zuoPin.size() > 0) {
                    mAdapter.addAll(zuoPin);
                }
                // The empty tip is only ever shown here, never hidden again.
                if (mAdapter.getItemCount() == 0) {
                    noResultView.setVisibility(View.VISIBLE);
                    noResultTip.setText("暂无内容");
                }
                // Once the request object reports no more data, load-more stays disabled for the
                // rest of this fragment's life.
                if (!jxZuoPinReqObj.hasMoreData()) {
                    refresh_layout.setEnableLoadMore(false);
                }
                // Ends the load-more animation whether or not the page brought any items.
                refresh_layout.finishLoadMore();
            }
        });
        // Without arguments, title stays null and refresh is called with null.
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        jxZuoPinReqObj.refresh(title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.song_item_btn:
                // The clicked button's tag must hold the WeiBo for its row, or this cast throws.
                WeiBo weiBo = (WeiBo) view.getTag();
                // The slid is set on the item before it is posted, so anything that receives the
                // event sees "10000".
                weiBo.slid = "10000";
                EventBus.getDefault().post(new AgoraEvent(3, weiBo));
                new SongList().uploadHasLooked("10000", weiBo.tid);
                getActivity().finish();
                break;
        }
    }
}
