/*
 * Shows a pull-to-refresh list of rooms, with a friends-room section followed by a
 * recommended-room section, and opens the live-room viewer when a room is tapped. The root view is
 * inflated once in onCreate and returned by onCreateView. onResume decides, per account, whether
 * to start a load, and every RoomUserList response comes back through requestListen. A first
 * friends-room response is tagged and placed under splitter rows, then recommended rooms are
 * requested, and that response ends the cycle through comRequestEnd. Pull-down reloads, pull-up
 * fetches the next page, getNextFriendRoom adds more friends at the "more" splitter, and
 * comRequestEnd sets the retry view and the no-online-friends tip from the adapter's contents.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment;
import cn.gallavia.blackbeauty.main.adapter.FriendHomeRoomAdapter;
import cn.gallavia.blackbeauty.main.presenter.FirendRoomPresenter;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 在线好友
 */
public class FriendRoomFragment extends BaseMvpFragment<FirendRoomPresenter>
        implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2{

    private static final String TAG = "FriendsRoomFragment";

    /**
     * Root view inflated in onCreate, before any view callback runs. onCreateView returns this
     * same instance, and onRequestFinished does nothing while it is null.
     */
    ViewGroup container;
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private FriendHomeRoomAdapter mAdapter;
    /**
     * Its type picks friends-room or recommended-room loading. It is replaced when it no longer
     * matches the account kind, and each replacement is given requestListen again.
     */
    private RoomUserList mUserList;
    public static final String USERLIST = "userlist";
    /**
     * Set once a friends-room load has been scheduled for mCurrentUid, so returning to the
     * fragment does not reload; onResume clears it when the signed-in uid differs.
     */
    private boolean hasRequest = false;
    private String mCurrentUid = "";
    private boolean hasCloseTip;
    /**
     * Read by initView during onCreate, so it only takes effect if set before the fragment is
     * created, e.g. right after newInstance.
     */
    public boolean isShowTitle = false;
    private RelativeLayout root_rl;

    /**
     * When true, the "more" splitter is added even if the list reports no next page.
     */
    private boolean isTestModel = false;
    /**
     * True from getNextFriendRoom until its response is inserted, fails or is cancelled; while
     * set, a pull-down-mode response does not clear the adapter.
     */
    private boolean isLoadMoreFriend;
    public static FriendRoomFragment newInstance() {
        ULog.d(TAG, "new Instance");
        FriendRoomFragment fragment = new FriendRoomFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULog.out("fragment create:" + this.getClass().getSimpleName());

        // Inflating here with no parent lets initView and initData run before onCreateView, and
        // later lookups all go through this container.
        container = ((ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.bb_fragment_listening_live, null));
        ULog.d(TAG, "onCreateView");
        initView(container);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ULog.d(TAG, "onCreateView");
        return this.container;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dealWithStatusBarHolderHight();
    }

    /**
     * Top padding is the status bar height plus 44dp for the header, e.g. a 60px bar plus 44dp
     * converted to 132px gives 192px.
     */
    private void dealWithStatusBarHolderHight() {
        int statusbarHeight = UIUtil.getInstance().getStatusBarHeight();
        // 无法获取状态栏高度时使用资源中的默认值
        if(statusbarHeight<0){
            statusbarHeight = KShareApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }
        root_rl.setPadding(0,statusbarHeight + DisplayUtils.dip2px(getActivity(),44),0,0);
    }

    protected void initView(View rootView) {

        if (isShowTitle) {
            rootView.findViewById(R.id.public_header_layout).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.title)).setText("在线好友");
            rootView.findViewById(R.id.common_header_left_btn).setOnClickListener(this);
        }
        root_rl = (RelativeLayout) rootView.findViewById(R.id.root_rl);
        mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.public_items_listview);
        // BOTH enables pull-down (reload) and pull-up (next page), which arrive in
        // onPullDownToRefresh and onPullUpToRefresh.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setRefreshing(true);
        mListView = mRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Anonymous accounts only get the recommended list. A list of another type is replaced and
        // reloaded at once, and comRequestEnd closes the refresh indicator and updates the empty
        // view and tip.
        if (Session.getCurrentAccount().isAnonymous()) {
            mCurrentUid = Session.getCurrentAccount().uid;
            if(mUserList != null && mUserList.type != RoomUserList.UserListType.GetRecommentRoom){
                mUserList = new RoomUserList(RoomUserList.UserListType.GetRecommentRoom);
                mUserList.setListener(requestListen);
                refreshDataMy();
            }
            comRequestEnd();
        } else {
            ULog.d(TAG, "onResume 004: " + mCurrentUid + "; currentuid: " + Session.getCurrentAccount().uid + "; hasRequest: " + hasRequest);
            // A uid other than the one last loaded means another account signed in, so the friends
            // list must be fetched again.
            if (!Session.getCurrentAccount().uid.equalsIgnoreCase(mCurrentUid)) {
                hasRequest = false;
                mCurrentUid = Session.getCurrentAccount().uid;
            }
            if (!hasRequest) {

                // The load runs 100 ms later, and hasRequest is set right away so another onResume
                // in that window does not schedule a second load.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Swaps in a friends-room list when the current one is of another type,
                        // and empties the adapter so earlier rows are not shown during the reload.
                        if (mUserList != null && mUserList.type != RoomUserList.UserListType.GetFriendsRoom) {
                            mUserList = new RoomUserList(RoomUserList.UserListType.GetFriendsRoom);
                            mUserList.setListener(requestListen);
                        }

                        if (mAdapter != null) {
                            mAdapter.clearItem();
                            mAdapter.notifyDataSetChanged();
                        }
                        mUserList.refreshPage();
                    }
                }, 100);
                hasRequest = true;
            }
        }
    }

    private void refreshDataMy() {
        ULog.d(TAG, "refreshDataMy");
        if (mRefreshListView != null) {
            // Setting pull-down mode makes onRequestFinished treat the response as a reload;
            // refreshData does the same.
            mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
            mRefreshListView.setRefreshingInternal(true);
            requestRefreshData();
        }
    }

    private void initData() {
        ULog.d(TAG, "initData");
        hasRequest = false;
        mCurrentUid = Session.getCurrentAccount().uid;
        // Runs only while there is no adapter yet. An existing mUserList is kept and only gets the
        // listener; the initial type is picked by account kind and may be swapped by onResume.
        if (mAdapter == null) {
            mAdapter = new FriendHomeRoomAdapter(getActivity(), this);
            if (mUserList == null) {
                if (Session.getCurrentAccount().isAnonymous()) {
                    mUserList = new RoomUserList(RoomUserList.UserListType.GetFriendsRoom);
                } else {
                    mUserList = new RoomUserList(RoomUserList.UserListType.GetRecommentRoom);
                }
            }
            mUserList.setListener(requestListen);
        }


        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_left_btn:
                getActivity().finish();
                break;
            case R.id.to_close_btn:
                container.findViewById(R.id.to_tip_view).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Clearing mUserList leaves only the new page in its list, and isLoadMoreFriend makes
     * onRequestFinished keep the existing rows and place the page at the "more" splitter.
     */
    public void getNextFriendRoom() {
        isLoadMoreFriend = true;
        mUserList.clear();
        mUserList.doAPI(APIKey.APIKey_Friends_ROOM);
    }

    private void setCommentTip(boolean show) {
        // The tip is hidden once closed, for anonymous accounts, or when friends are online (show
        // false).
        if(hasCloseTip || Session.getCurrentAccount().isAnonymous() || !show){
            container.findViewById(R.id.to_tip_view).setVisibility(View.GONE);
            return;
        }
        container.findViewById(R.id.to_tip_view).setVisibility(View.VISIBLE);
        // The close listener is attached each time the tip is shown; onClick hides the tip for
        // that button.
        container.findViewById(R.id.to_close_btn).setOnClickListener(this);
    }

    private void comRequestEnd() {
        // Clearing isPullDown means a later response counts as a reload only if the list is again
        // in pull-down mode.
        isPullDown = false;
        mRefreshListView.onRefreshComplete();
        updateNoResultView();
        updateOnlineFriendTip();
    }
    /**
     * 是否有在线好友，没有在线好友显示提示
     *
     */
    private void updateOnlineFriendTip() {
        // With no items the tip is left as it is. updateNoResultView shows the retry view instead.
        if(mAdapter == null || mAdapter.getCount() == 0)
            return;
        // A friend row is any item tagged with the friends-room key in onRequestFinished. If every
        // tag is the recommended key, the tip shows; a single friends-room item hides it.
        boolean noOnlineFriend = true;
        for (User user : mAdapter.getList()) {
            if (user.tag != null && (APIKey) user.tag == APIKey.APIKey_Friends_ROOM) {
                noOnlineFriend = false;
                break;
            }
        }
        if (noOnlineFriend) {
            setCommentTip(true);
        }else{
            setCommentTip(false);
        }
    }
    /**
     * 是否请求失败，有数据则不显示提示，没数据显示提示
     *
     */
    private void updateNoResultView() {
        if(mAdapter == null || mAdapter.getCount() != 0) {
            container.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
            return;
        }
        container.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
        // Tapping the empty view starts a full pull-down reload, including the home tabs request.
        container.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRefreshListView.setRefreshing(true);
                onPullDownToRefresh();
            }
        });
        ((ImageView)container.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
        ((TextView)container.findViewById(R.id.no_result_text_tip)).setText(R.string.neterror_tip_retry);
    }

    @Override
    public void refreshData() {
        MobclickAgent.onEvent(getActivity(), "UIuserListZaiXian");
        ULog.d(TAG, "refreshData");
        if (mRefreshListView != null) {
            mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
            mRefreshListView.setRefreshingInternal(true);
            onPullDownToRefresh();
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Each pull-down also requests the home tabs before reloading the list.
        HomeTabsObj.getInstance().getHomeTabs();
        requestRefreshData();
    }

    /**
     * True while a reload is pending, so a friends-room response clears old rows even when the
     * list's current mode is not pull-down.
     */
    boolean isPullDown = false;
    public void requestRefreshData() {
        isPullDown = true;
        if (mUserList != null) {
            mUserList.refreshPage();
        }
    }

    @Override
    public void onPullUpToRefresh() {
        isPullDown = false;
        // Without a further page no request will end the indicator, so it is closed here.
        if (mUserList.canDoNext()) {
            mUserList.getNextPage();
        } else {
            Toaster.showShort(getActivity(), R.string.listview_no_more);
            mRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void startUmeng() {
        super.startUmeng();
        MobclickAgent.onPageStart("在线列表界面");
    }

    @Override
    public void endUmeng() {
        super.endUmeng();
        MobclickAgent.onPageEnd("在线列表界面");
    }

    @Override
    public void startUmengEvent() {
        super.startUmengEvent();
        MobclickAgent.onEvent(getActivity(), "UIuserListZaiXian");
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // Any exception during lookup or launch ends the tap with no action.
            try {
                ULog.d("luoleiitemclick", "position: " + index + "; count: " + mAdapter.getCount());
                // ListView positions are one ahead of adapter indexes here, so position 0 and
                // positions past the last item are ignored.
                index--;
                if ((index <= -1) || (index >= mAdapter.getCount())) {
                    return;
                }

                Room room = ((User) mAdapter.getItem(index)).mRoom;
                if (room == null) {
                    return;
                }

                List<User> list = mAdapter.getList();
                if (list == null || list.isEmpty()) {
                    return;
                }

                // Builds the viewer's room list from every item that has a room, and sets pos to
                // the clicked room's place in it by identity. For example, with items [X without a
                // room, A, B], a tap on B (position 3) gives index 2, roomlist [A, B] and pos 1.
                List<Room> roomlist = new LinkedList<Room>();
                int i = -1;
                int pos = -1;
                for (User user : list) {
                    if (user == null || user.mRoom == null) {
                        continue;
                    }
                    roomlist.add(user.mRoom);
                    i++;
                    if (user.mRoom == room) {
                        pos = i;
                    }
                }

                LiveRoomShareObject.launch(getActivity(), roomlist, pos);
            } catch (Exception e) {
            }
        }
    };

    private SimpleRequestListener requestListen = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj request) {
            // With a null container, nothing is updated.
            if (container == null) {
                return;
            }
            mRefreshListView.onRefreshComplete();
            // A friends-room reload replaces all rows, unless the response belongs to a load-more
            // from getNextFriendRoom.
            if (((mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) || isPullDown) && request.getAPIKey() == APIKey.APIKey_Friends_ROOM) {
                if(!isLoadMoreFriend) {
                    mAdapter.clearItem();
                    mAdapter.notifyDataSetChanged();
                }
            }

            // For anonymous accounts, every response replaces all rows.
            if (Session.getCurrentAccount().isAnonymous()) {
                mAdapter.clearItem();
                mAdapter.notifyDataSetChanged();
            }
            // The received items are copied and mUserList's own list is emptied, so the next
            // response holds only new items. Each copy is tagged with its request key for
            // updateOnlineFriendTip.
            List<User> list = new ArrayList<User>();
            for (User user : mUserList.getList()) {
                list.add(user);
            }
            mUserList.getList().clear();
            for (User user : list) {
                user.tag = request.getAPIKey();
            }
            if(request.getAPIKey() == APIKey.APIKey_Friends_ROOM){
                // A non-empty adapter here means rows were kept, e.g. by a load-more. addItem gets
                // the index of the last "more" splitter found, or 0 if there is none; rows
                // [online, F1, F2, more, ...] give 3. This path returns before the recommended
                // request and comRequestEnd.
                if(mAdapter.getCount() > 0){
                    int index = 0;
                    for (User user : mAdapter.getList()) {
                        if(user.mUid.equals("!splitter!-more")){
                            index = mAdapter.getList().indexOf(user);
                        }
                    }

                    mAdapter.addItem(index, list);
                    isLoadMoreFriend = false;
                    return;
                }

                // On a fresh build, friends go under an "online" splitter, with a "more" splitter
                // when another page exists. With no friends no splitter is added, and recommended
                // rooms are requested in either case.
                if (list.size() > 0) {
                    User user = new User();
                    user.mUid = "!splitter!-online";
                    mAdapter.addItem(user, true);

                    mAdapter.addItem(list);

                    if (isTestModel || mUserList.canDoNext()) {
                        user = new User();
                        user.mUid = "!splitter!-more";
                        mAdapter.addItem(user, true);
                    }
                }

                mUserList.getRecommendRoom();
            } else {
                // Any other key is handled as recommended rooms: they go after their own splitter,
                // and this ends the refresh cycle.
                User user = new User();
                user.mUid = "!splitter!-recommed";
                mAdapter.addItem(user, true);

                mAdapter.addItem(list);
                comRequestEnd();
            }

        }

        @Override
        public void onRequestFailed(RequestObj request) {
            // Clearing isLoadMoreFriend keeps a later reload from being treated as a load-more.
            isLoadMoreFriend = false;
            comRequestEnd();
            KShareUtil.showToastJsonStatus(getActivity(), request);
        }

        @Override
        public void onRequestCancel(RequestObj request) {
            isLoadMoreFriend = false;
            comRequestEnd();
        }
    };
}
