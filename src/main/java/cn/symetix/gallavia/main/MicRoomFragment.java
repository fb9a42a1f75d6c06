/*
 * Shows a pull-to-refresh list of rooms loaded through a RoomList request. The request fetches the
 * family list or the general mic-room list, depending on isFarmily. The whole view tree is
 * inflated once in onCreate and returned again from onCreateView. Results arrive in requestListen,
 * which fills the HotRoomAdapter and copies the first room into a header card. When the list is
 * empty, a tap-to-retry placeholder is shown instead. Pulling down reloads the page, while pulling
 * up only reports that there is nothing more.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.RoomRordActivity;
import cn.symetix.gallavia.room.edit.EditRoomActivity;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.songstudio.FamilyMicRoomActivity;
import cn.symetix.gallavia.songstudio.OningFriendsActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class MicRoomFragment extends BaseFragment
        implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private static final String TAG = MicRoomFragment.class.getName();

    public static MicRoomFragment newInstance() {
        return new MicRoomFragment();
    }

    private View headView;
    private View noResultView;
    private ListView mListView;
    private PullToRefreshListView mRefreshListView;
    private HotRoomAdapter mAdapter;

    private RoomList mUserList;

    private View room_img_layout;
    public static final String USERLIST = "userlist";
    private ViewGroup container;

    /**
     * This flag is read by initView and initData during onCreate, so it must be set before then.
     * Changing it later switches neither the layout nor the list type.
     */
    public boolean isFarmily = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are inflated here with no parent rather than in onCreateView, so the same
        // views, adapter and loaded rows survive when the fragment's view is recreated.
        container = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.public_pulllistview_v3,
                null);
        initView(container);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reused container may still be attached to its old parent. Detaching it here matters
        // because adding a view that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }
    }

    protected void initView(View view) {
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.public_items_listview);
        // BOTH enables both pull directions, but the upward one only triggers onPullUpToRefresh,
        // which loads nothing.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(this);
        mListView = mRefreshListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(listener);
        noResultView = view.findViewById(R.id.no_result_layout);
        // Family mode shows the in-layout title bar with a back arrow instead of adding the room
        // header card.
        if (isFarmily) {
            View headLayout = view.findViewById(R.id.public_header_layout);
            headLayout.setVisibility(View.VISIBLE);
            TextView headerTitle = (TextView) view.findViewById(R.id.heder_title_tv);
            headerTitle.setText("热门家族");
            view.findViewById(R.id.header_back_arrow).setOnClickListener(this);
        } else {
            addHeadView();
        }
    }

    public void addHeadView() {
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.item_hot_room_first, null);
        headView.setVisibility(View.GONE);
        headView.findViewById(R.id.tv_micnt_num_01).setVisibility(View.VISIBLE);
        room_img_layout = headView.findViewById(R.id.hot_item_layout_top);
        room_img_layout.setOnClickListener(this);
        ViewGroup.LayoutParams params = room_img_layout.getLayoutParams();
        // The header card is 5/8 of the screen width. Multiplying before dividing keeps integer
        // precision: 1080 * 5 / 8 = 675 px.
        params.height = UIUtil.getInstance().getmScreenWidth() * 5 / 8;
        room_img_layout.setLayoutParams(params);

        // The header starts out GONE and becomes visible only once adapterHeaderView receives a
        // first room.
        mListView.addHeaderView(headView);
    }

    public void onResume() {
        super.onResume();
    }

    private void initData() {
        if (mAdapter == null) {
            mAdapter = new HotRoomAdapter(getActivity(), null, true);

            if (mUserList == null) {
                if (isFarmily) {
                    mUserList = new RoomList(RoomList.RoomListType.GetFaymilyMicRoomList);
                } else {
                    mUserList = new RoomList(RoomList.RoomListType.GetMicRoomList);
                }
            }
            // The listener is attached only when the adapter is first created, so one listener
            // serves every later refresh.
            mUserList.setListener(requestListen);
        }
        mListView.setAdapter(mAdapter);
        // The first load runs 100 ms later on this thread's looper and uses the UseALL cache
        // policy, whereas pull-down refreshes switch the policy in onPullDownToRefresh.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mUserList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
                mUserList.refreshPage();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.hot_item_layout_top:
                // The tag is the room that adapterHeaderView stored when it showed the header
                // card.
                Room room = (Room) v.getTag();
                LiveRoomShareObject.launch(getActivity(), room);
                break;
            case R.id.header_back_arrow:
                getActivity().finish();
                break;
            case R.id.mic_my_room_btn:
                // Anonymous accounts get a login prompt. An account that owns a room enters it,
                // and any other account opens the room editor.
                if (Session.getCurrentAccount().isAnonymous()) {
                    KShareUtil.tipLoginDialog(getActivity());
                    return;
                }

                if (Session.getCurrentAccount().mRoom != null) {
                    LiveRoomShareObject.launch(getActivity(), Session.getCurrentAccount().mRoom);
                } else {
                    EditRoomActivity.launch(getActivity());
                }
                break;
            case R.id.mic_history_room_btn:
                RoomRordActivity.launch(getActivity());
                break;
            case R.id.mic_jiazu_room_btn:
                FamilyMicRoomActivity.launch(getActivity());
                break;
            case R.id.mic_on_friends_btn:
                OningFriendsActivity.launch(getActivity());
                break;
        }
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
            // offset past the list's header rows
            int _p = position - (isFarmily ? 1 : 2);
            // The position counts header rows; outside family mode, position 2 maps to adapter
            // index 0. The bounds check ignores taps on headers and on any row past the data.
            if (_p > -1 && _p < mAdapter.getCount()) {
                Object tag = mAdapter.getItem(_p);
                LiveRoomShareObject.launch(getActivity(), (Room) tag);
            }

        }

    };

    private SimpleRequestListener requestListen = new SimpleRequestListener() {

        // This remembers whether the previous result came from the cache, so the next result
        // replaces those cached rows instead of being appended after them.
        private boolean useCache = false;

        @Override
        public void onRequestFinished(RequestObj requestObj) {
            mRefreshListView.onRefreshComplete();

            // A pull-down result replaces the list, while other results append. Both clear checks
            // run before useCache is updated. Example: a cached result arrives with useCache
            // false, so it is appended and useCache becomes true. A network result then clears the
            // list, is appended, and sets useCache back to false.
            if ((mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH)) {
                mAdapter.clearItem();
            }

            if (useCache) {
                mAdapter.clearItem();
            }

            useCache = requestObj.isCache();

            mAdapter.addItem(mUserList.getList());
            comRequestEnd();

            // The first room is shown both in the header card and as the first list row.
            if (mAdapter.getList().size() > 0) {
                adapterHeaderView(mAdapter.getList().get(0));
            } else {
                adapterHeaderView(null);
            }
        }

        @Override
        public void onRequestFailed(RequestObj requestObj) {
            comRequestEnd();

            KShareUtil.showToastJsonStatus(getActivity(), requestObj);
        }

        @Override
        public void onRequestCancel(RequestObj requestObj) {
            comRequestEnd();
        }

    };

    /**
     * In family mode headView is null, so this does nothing.
     */
    private void adapterHeaderView(Room room) {
        if (headView == null)
            return;
        if (room != null) {
            headView.setVisibility(View.VISIBLE);
            // createHolder wraps the header view and showRoom fills it with the room. The tag lets
            // onClick launch that room.
            mAdapter.showRoom(mAdapter.createHolder(headView, false), room);
            room_img_layout.setTag(room);
            return;
        }
        headView.setVisibility(View.GONE);
    }

    private void comRequestEnd() {
        mRefreshListView.onRefreshComplete();
        updateNoResultView();
    }

    private void updateNoResultView() {
        // This runs after every finished, failed or cancelled request. When the adapter is empty,
        // it shows a no-network placeholder, and tapping the placeholder starts a pull-down
        // refresh.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            container.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
            container.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mRefreshListView.setRefreshing(true);
                    onPullDownToRefresh();
                }
            });

            ImageView noResultIcon = ((ImageView) container.findViewById(R.id.no_result_icon));
            noResultIcon.setImageResource(R.drawable.btn_no_network);

            TextView noResultTv = (TextView) container.findViewById(R.id.no_result_text_tip);
            noResultTv.setText("网络出问题了，点击重连");
        } else {
            container.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshData() {
        if (mRefreshListView != null) {
            // Forcing pull-down mode makes onRequestFinished clear the old rows instead of
            // appending to them. The null check covers calls made before initView has run.
            mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
            mRefreshListView.setRefreshingInternal(true);
            onPullDownToRefresh();
        }
    }

    @Override
    public void onPullDownToRefresh() {
        if (mUserList != null) {
            // Refreshes use Cache_Policy_UseCacheWhenFailed in place of the UseALL policy set for
            // the first load.
            mUserList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
            mUserList.refreshPage();
        }
    }

    @Override
    public void onPullUpToRefresh() {
        // There is no paging, so a pull-up only shows a no-more toast and ends the refresh
        // animation.
        Toaster.showShort(getActivity(), R.string.listview_no_more);
        mRefreshListView.onRefreshComplete();
    }

}
