/*
 * Loads the current user's club data and lists the recommended clubs that come with it in a
 * pull-to-refresh ListView. initData creates a MyClub-type Club that both sends the request and
 * holds its results. Each finished load clears the adapter, appends mTuijianClubs and reattaches
 * the adapter. Pulling down or calling refreshData sends getMyClub again. Every outcome ends in
 * comRequestEnd, which stops the spinner and updates the empty view. The create button uses the
 * last loaded state to either start club creation or share the existing club room.
 */
package cn.symetix.gallavia.room.farmily;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class FarmilyRoomFragment extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2{
    
    private PullToRefreshListView mRefreshListView;
    private FarmilyRoomAdapter mAdapter;
    private Club mClub;
    private ListView mListView;
    private View noResultView;
    private ViewGroup container;
    public static final String USERLIST = "userlist";
    /**
     * Read only in initView, so it must be set before the view is created; true shows the header
     * bar with its back button.
     */
    public boolean isShowHead=false;
    public static FarmilyRoomFragment newInstance() {
        return new FarmilyRoomFragment();
    }
    protected void initView(ViewGroup rootView) {
        if(isShowHead){
            rootView.findViewById(R.id.head_layout_back).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.head_layout_back).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.farmily_creat_btn).setOnClickListener(this);
        rootView.findViewById(R.id.head_img_left).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.title_name)).setText(R.string.farmily);
        mRefreshListView = (PullToRefreshListView)rootView.findViewById(R.id.public_items_listview);
        // Only pull-down is enabled, which is why onPullUpToRefresh is empty.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mRefreshListView.setOnRefreshListener(this);
        // Shows the spinner at once for the first load, which initData starts.
        mRefreshListView.setRefreshing(true);

        mListView = mRefreshListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(listener);
        noResultView = rootView.findViewById(R.id.no_result_layout);
    }
    // 接口回调请求结果
    private SimpleRequestListener requestListen = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj obj) {
            mRefreshListView.onRefreshComplete();
            // In pull-down mode the old rows are cleared first, so a reload replaces the list
            // instead of adding to it.
            if (mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                mAdapter.clearItem();
            }
            addItem();
            mListView.setAdapter(mAdapter);
            comRequestEnd();
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            comRequestEnd();
            KShareUtil.showToastJsonStatus(getActivity(), obj);
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            comRequestEnd();
        }
    };
    
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // ListView positions are shifted down by one before the adapter is read: a tap at
            // position 3 reads item 2. The bounds check drops position 0 and anything past the end
            // of the list.
            final int pos = position - 1;
            if (pos > -1 && pos < mAdapter.getCount() && mAdapter.getItem(pos) != null) {
                final Club club = (Club)mAdapter.getItem(pos);
                if (!TextUtils.isEmpty(club.mId)) {

                    MyFarmilyFragmentActivity.launch(getActivity(), club.mId);
                }

            }

        }
    };
    
    private void initData() {
        // The adapter must exist before the request is sent, because the listener clears and fills
        // it.
        mAdapter = new FarmilyRoomAdapter(getActivity(),true);
        mClub = new Club(Club.ClubType.MyClub);
        // With the cache never used, every load, pull-down refreshes included, fetches fresh data.
        mClub.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
        mClub.setListener(requestListen);
        mClub.getMyClub(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup viewgroup, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = (ViewGroup)inflater.inflate(R.layout.activity_family_room_v4, null);
        initView(container);
        initData();
        return container;
    }

    @Override
    public void onPullDownToRefresh() {
        mClub.getMyClub(true);
    }

    @Override
    public void onPullUpToRefresh() {
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img_left:
                getActivity().finish();
                break;
            case R.id.farmily_creat_btn:
                // When processAnonymous returns true, the tap goes no further.
                if(KShareUtil.processAnonymous(getActivity())){
                    return;
                }
                if (!mClub.hasClub()) {
                    // The button is disabled for 2000 ms so repeated taps cannot open the create
                    // screen twice.
                    v.setEnabled(false);
                    v.postDelayed(() -> v.setEnabled(true),2000);
                    CreateFarmilyRoomActivity.launch(getActivity());
                } else if (mClub.mRoom != null) {
                    LiveRoomShareObject.launch(getActivity(), mClub.mRoom);
                }
                break;
            default:
        }
    }

    public void addItem(){

        // Only a non-empty recommended list is appended; otherwise the adapter stays as clearItem
        // left it, and updateNoResultView decides what shows.
        if(mClub.mTuijianClubs!=null && mClub.mTuijianClubs.mClubs.size()>0) {
            mAdapter.getList().addAll(mClub.mTuijianClubs.mClubs);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    private void comRequestEnd() {
        mRefreshListView.onRefreshComplete();
        updateNoResultView();
    }
    
    private void updateNoResultView() {
        // The empty view shows only for a signed-in user whose adapter exists and has no rows;
        // anonymous users never see it.
        if (Session.getCurrentAccount().isAnonymous() || mAdapter == null || mAdapter.getCount() != 0) {
            if (noResultView != null) {
                noResultView.setVisibility(View.GONE);
            }
            return;
        }

        noResultView.setVisibility(View.VISIBLE);
    }
    @Override
    public void refreshData() {
        MobclickAgent.onEvent(getActivity(),"UIfamilyTuijianActivity");
        // Shows the spinner without a user pull, then reuses the pull-down path so the same
        // clear-and-refill happens.
        mRefreshListView.setRefreshingInternal(true);
        onPullDownToRefresh();
    }
    @Override
    public void startUmeng() {
        super.startUmeng();
        MobclickAgent.onPageStart("推荐家族界面");
    }

    @Override
    public void endUmeng() {
        super.endUmeng();
        MobclickAgent.onPageEnd("推荐家族界面");
    }

    @Override
    public void startUmengEvent() {
        super.startUmengEvent();
        MobclickAgent.onEvent(getActivity(),"UIfamilyTuijianActivity");
    }

}
