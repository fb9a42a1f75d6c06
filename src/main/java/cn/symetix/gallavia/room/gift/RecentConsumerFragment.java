/*
 * Shows the recent gifts received by an account in a pull-to-refresh list, using
 * RecentConsumerAdapter for the rows and a GiftList request for the data. The account and the
 * fromPlayer flag come from newInstance and survive recreation through onSaveInstanceState and
 * onCreate. onCreateView builds the list and the refresh listeners in initView, which ends by
 * calling initData. initData either shows a privacy tip and stops, leaving mGift null, or starts
 * the request. The request listener replaces or appends rows and toggles the bottom tip and
 * load-more, then always ends the spinners and updates the empty-state view.
 */
package cn.symetix.gallavia.room.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class RecentConsumerFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "DownloadedSongFragment";
    private static final String KEY_CONTENT = "Fragment:Content";
    private RecyclerView rev;
    private SmartRefreshLayout refresh_layout;

    private GiftList mGift;
    private Account account;

    private RecentConsumerAdapter recentConsumerAdapter;

    boolean fromPlayer;
    private View no_result_layout;

    /**
     * Uses the account constructor. fromPlayer is set afterwards but before the view exists, so
     * initView sees the final value.
     */
    public static RecentConsumerFragment newInstance(Account account,boolean fromPlayer) {
        RecentConsumerFragment fragment = new RecentConsumerFragment(account);
        fragment.fromPlayer  = fromPlayer;
        return fragment;
    }

    /**
     * The framework uses this no-argument constructor on recreation. In that case account and
     * fromPlayer come back from the saved state in onCreate.
     */
    public RecentConsumerFragment() {
    }

    public RecentConsumerFragment(Account account) {
        this.account = account;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The account is stored only when set, so onCreate restores it only if the key exists. A
        // missing key leaves the field as it was constructed.
        outState.putBoolean("fromPlayer", fromPlayer);
        if(account != null) {
            outState.putSerializable("account", account);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // The current value serves as the default, so a saved state without the key keeps it.
            fromPlayer = savedInstanceState.getBoolean("fromPlayer", fromPlayer);
        }
        if(savedInstanceState != null && savedInstanceState.containsKey("account")) {
            this.account = (Account) savedInstanceState.getSerializable("account");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a container, so the XML layout params of the layout root are not
        // applied.
        ViewGroup root  = (ViewGroup) inflater.inflate(R.layout.frag_gift_recent_layout, null);
        initView(root);
        no_result_layout = root.findViewById(R.id.no_result_layout);
        return root;
    }

    protected void initView(ViewGroup root) {
        recentConsumerAdapter = new RecentConsumerAdapter(getActivity(), fromPlayer);

        refresh_layout = (SmartRefreshLayout) root.findViewById(R.id.refresh_layout);
        rev = (RecyclerView) root.findViewById(R.id.rev);
        rev.setLayoutManager(new LinearLayoutManager(getActivity()));
        rev.setAdapter(recentConsumerAdapter);


        // Must be assigned before initData below, which reads it immediately. onCreateView looks
        // it up again after initView returns.
        no_result_layout = root.findViewById(R.id.no_result_layout);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // mGift is null when initData stopped at the privacy check, in which case the
                // spinner is simply closed.
                if(mGift != null) {
                    mGift.getNew2();
                } else {
                    refresh_layout.finishRefresh();
                }
                // Re-enabled on every refresh, because reaching the last page turns load-more off
                // in the request listener.
                refresh_layout.setEnableLoadMore(true);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if(mGift != null) {
                    mGift.getNextPage();
                } else {
                    refresh_layout.finishLoadMore();
                }
            }
        });
        initData();
    }
    private void updateNoResultView(){
        if( recentConsumerAdapter != null && no_result_layout != null){
            // The count excludes the bottom tip row, so a list showing only the tip still shows
            // the empty-state view.
            if(recentConsumerAdapter.giftList.size() == 0){
                no_result_layout .setVisibility(View.VISIBLE);
            }else{
                no_result_layout .setVisibility(View.GONE);
            }
        }
    }
    private void initData() {
        // Blocks the list when the viewed account has a non-zero gift_recent_lowkey and is not the
        // signed-in account. The owner always passes, and a null account skips the check.
        if( account!=null && account.getExtension()!=null && account.getExtension().gift_recent_lowkey!=0 && !TextUtils.equals(account.uid, Session.getCurrentAccount().uid)){
            no_result_layout.setVisibility(View.VISIBLE);
            TextView no_result_text_tip = (TextView)no_result_layout.findViewById(R.id.no_result_text_tip);
            no_result_text_tip.setText(R.string.tip_privacy_forbidden);
            return;
        }else{
            no_result_layout.setVisibility(View.GONE);
        }
        mGift = new GiftList(GiftList.GiftListType.UserGiftList);
        // With no account, the request runs without uid or fcid set.
        if(account!= null) {
            mGift.uid  = account.uid;
            mGift.fcid = account.mFcid;
        }
        mGift.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                if(request instanceof GiftList) {
                    GiftList mGift = (GiftList) request;
                    // isMore marks a next-page result, which is appended. Any other result
                    // replaces all rows: the list is cleared first and the new page is inserted at
                    // 0.
                    if(mGift.isMore) {
                        recentConsumerAdapter.addItem(mGift.getList());
                    }else{
                        recentConsumerAdapter.clearItem();
                        recentConsumerAdapter.addItem(0, mGift.getList());
                    }
                    // On the last page the bottom tip is shown with the list's brief, and
                    // load-more stays off until the next refresh.
                    if(!mGift.hasMoreData2()){
                        recentConsumerAdapter.setNeedAddBottomViewTag(mGift.brief,true);
                        refresh_layout.setEnableLoadMore(false);
                    }else{
                        recentConsumerAdapter.setNeedAddBottomViewTag(mGift.brief,false);
                    }
                }
                // Runs for every result, including ones that are not a GiftList, so the spinners
                // always stop.
                comRequestEnd();
                updateNoResultView();
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                // On failure or cancel the rows are left unchanged; only the spinners and the
                // empty-state view are updated.
                comRequestEnd();
                updateNoResultView();
            }

            @Override
            public void onRequestCancel(RequestObj request) {
                super.onRequestCancel(request);
                comRequestEnd();
                updateNoResultView();
            }
        });

        mGift.refresh();
    }

    /**
     * Both are finished because one listener serves refresh and load-more alike, and it cannot
     * tell which of the two started the request.
     */
    public void comRequestEnd(){
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadMore();
    }

    @Override
    public void onClick(View view) {
        // Only the search close button is handled. The keyboard is hidden before the fragment is
        // popped.
        if (view.getId() == R.id.search_close_btn) {
            KShareUtil.hideSoftInputFromActivity(getActivity());
            KShareUtil.pop(this);
        }
    }

}
