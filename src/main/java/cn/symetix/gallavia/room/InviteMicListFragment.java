/*
 * Shows a pull-to-refresh list of users that can be invited to connect mic in a live room, and
 * sends invites over the room's socket router. onCreateView inflates a layout chosen by theme,
 * builds the views, creates the adapter and starts loading through a RoomUserList whose results
 * arrive in mUserRequestListener. That listener replaces or appends rows, removes the current
 * account and updates the random-match header. A row choice or a random match both end in
 * onConnectMicClick, which builds and sends a MicMessage. The fragment is registered on EventBus
 * between onCreateView and onDestroyView, and it closes itself on a RoomControlEvent of type 2.
 */
package cn.symetix.gallavia.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.room.message.LianmaiBean;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteMicListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, UserItemClick {
    public static final String TAG = "InviteMicListFragment";
    /**
     * This listener is attached to mUserList in refreshData and stays attached, so next-page
     * results from onPullUpToRefresh also come back here.
     */
    private SimpleRequestListener mUserRequestListener = new SimpleRequestListener() {
        public void onRequestStarted(RequestObj requestObj) {
            ULog.d(InviteMicListFragment.TAG, "onRequestStarted");
        }

        public void onRequestFinished(RequestObj obj) {
            if (InviteMicListFragment.this.mUserList != null) {
                // isPullDown is set only by refreshData, so a full refresh clears the old rows
                // while a next-page result is appended to them.
                if (InviteMicListFragment.this.isPullDown) {
                    InviteMicListFragment.this.mUserAdapter.clearItem();
                }
                // 从列表中移除当前用户后再显示
                if(!(LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) || "list".equals(mUserList.lianmaiBean.getMode()) || "both".equals(mUserList.lianmaiBean.getMode())){
                    // Rows are added unless the room is a host full live room whose mode is
                    // neither "list" nor "both". For example, a host full room in "random" mode
                    // shows no rows, only the match header.
                    List<User> mlistUser = InviteMicListFragment.this.mUserList.mUserList;
                    Iterator<User> ait = mlistUser.iterator();
                    // Every entry whose uid matches the current account, ignoring case, is removed
                    // through the iterator so the list can change while it is walked. Null entries
                    // are kept. The removal edits mUserList.mUserList in place.
                    while (ait.hasNext()) {
                        User mg = ait.next();
                        if (null != mg && Session.getCurrentAccount().uid.equalsIgnoreCase(mg.mUid)) {
                            ait.remove();
                        }
                    }
                    InviteMicListFragment.this.mUserAdapter.addItem(mlistUser);
                }
                // The refresh state is reset first, and then the header is shown or hidden for the
                // mode returned with this page.
                InviteMicListFragment.this.comRequestEnd();
                showRandomConnectMicUi(mUserList.lianmaiBean);
            }
        }

        // Failure and cancel also end the refresh, so the pull indicator stops and isPullDown is
        // reset.
        public void onRequestFailed(RequestObj requestObj) {
            InviteMicListFragment.this.comRequestEnd();
        }

        public void onRequestCancel(RequestObj requestObj) {
            InviteMicListFragment.this.comRequestEnd();
        }
    };
    private TextView mTitle;
    private ImageView headBack;
    private View noResultView;
    public RoomUserList mUserList;
    private PeopleRoomAdapter mUserAdapter;
    private ListView mListView;
    private Room mRoom = null;

    private PullToRefreshListView mRefreshListView;
    private SocketRouter mRouter = null;
    /**
     * Stays true from refreshData until comRequestEnd, and tells the listener to clear the adapter
     * before adding rows.
     */
    boolean isPullDown = false;

    private boolean isLightTheme = false;
    private View headView;

    /**
     * The router may be replaced in onConnectMicClick by the host activity's router. A null room
     * is filled in from the shared object in initData.
     */
    public InviteMicListFragment(SocketRouter router, Room mRoom) {
        this.mRouter = router;
        this.mRoom = mRoom;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        ULog.d(TAG, "onCreateView");
        View v = null;
        ViewGroup mRoot = null;
        // The theme is read once here and also decides the header background in initHeadView.
        isLightTheme = ThemeUtils.getInstance().isLightTheme();
        if (isLightTheme) {
            v = inflater.inflate(R.layout.frag_invite_mic_list_white, null);
        } else {
            v = inflater.inflate(R.layout.frag_invite_mic_list_dark, null);
        }

        mRoot = (ViewGroup) v;
        // initView must run before initData, because initData and the request listener use
        // mListView, mRefreshListView and headView, which initView creates.
        initView(mRoot);
        initData();
        EventBus.getDefault().register(this);
        return v;
    }

    /**
     * 初始化标题栏
     */
    private void initHeadView(ViewGroup view) {
        if (!isLightTheme) {
            view.findViewById(R.id.head_layout).setBackgroundColor(getResources().getColor(R.color.bb_background));
        }
        mTitle = (TextView) view.findViewById(R.id.txt_hd_mc);
        headBack = (ImageView) view.findViewById(R.id.headerBack);
        headBack.setOnClickListener(this);
        headBack.setImageResource(R.drawable.bb_close);
        view.findViewById(R.id.submit_btn).setVisibility(View.GONE);
        boolean isZhuboLive = LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom();
        mTitle.setText(isZhuboLive ? R.string.zhu_bo_online : R.string.zhu_bo_online2);
    }

    private void initView(ViewGroup view) {
        initHeadView(view);
        // The header is inflated without a parent, so it has no layout params until
        // showRandomConnectMicUi gives it some.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_host_random_match, null);
        mRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.public_items_listview);
        View emptyView = view.findViewById(android.R.id.empty);
        if (null != emptyView) {
            mRefreshListView.setEmptyView(emptyView);
        }
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mRefreshListView.setOnRefreshListener(this);

        mListView = mRefreshListView.getRefreshableView();
        mListView.addHeaderView(headView);
        noResultView = view.findViewById(R.id.no_result_layout);

        // Tapping this blank area above the list pops to the root fragment. Its height follows the
        // video scale type: screen width for TypeOne, width minus 40dp for TypeTwo, and three
        // quarters of the width minus 40dp for TypeThree. With integer division, a width of 1081
        // gives 1081/4*3 = 810, and if 40dp is 120px the height is 690. Any other type gives 0.
        View kb_layout = view.findViewById(R.id.room_kongbai_layout);
        kb_layout.setOnClickListener(this);
        ViewGroup.LayoutParams lp = kb_layout.getLayoutParams();
        int height;
        switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
            case TypeOne:
                height = UIUtil.getInstance().getmScreenWidth();
                break;
            case TypeTwo:
                height = (int) (UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dpTopx(40.0F));
                break;
            case TypeThree:
                height = (int) (UIUtil.getInstance().getmScreenWidth() / 4 * 3 - UIUtil.getInstance().dpTopx(40.0F));
                break;
            default:
                height = 0;
                break;
        }
        // Full-show rooms override the scale-type height with the screen height minus 352dp.
        if (mRoom != null && mRoom.getRoomClass() == Room.RoomClass.FullShow) {
            height = UIUtil.getInstance().getmScreenHeight() - UIUtil.getInstance().dp2px(352);
        }
        ULog.d(TAG, "----------计算结果px----" + height);
        lp.height = height;
        kb_layout.setLayoutParams(lp);
        kb_layout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams toplp = (RelativeLayout.LayoutParams) view.findViewById(R.id.title_layout_rel).getLayoutParams();
        toplp.setMargins(0, 0, 0, 0);
        view.findViewById(R.id.title_layout_rel).setLayoutParams(toplp);

    }

    /**
     * Does nothing while mUserList is null. Otherwise it marks the request as a full refresh,
     * reattaches the listener and reloads from the first page.
     */
    public void refreshData() {
        ULog.d(TAG, "refreshData");
        if (this.mUserList != null) {
            isPullDown = true;
            this.mUserList.setListener(this.mUserRequestListener);
            this.mUserList.refreshPage();
        }
        ULog.d(TAG, "refreshData end");
    }

    /**
     * 随机连麦模式下显示匹配入口
     */
    private void showRandomConnectMicUi(final LianmaiBean lianmaiBean) {
        // Only "random" and "both" modes show the match entry; any other mode hides the header
        // content.
        if (!("random".equals(lianmaiBean.getMode()) || "both".equals(lianmaiBean.getMode()))) {
            headView.findViewById(R.id.head_content_ll).setVisibility(View.GONE);
            return;
        } else {
            headView.findViewById(R.id.head_content_ll).setVisibility(View.VISIBLE);
            TextView random = (TextView) headView.findViewById(R.id.start_match);
            random.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    // Each tap makes a fresh InviteUsers list used only to fetch one match. It is
                    // separate from mUserList and does not touch the adapter.
                    final RoomUserList temp_roomlist = new RoomUserList(RoomUserList.UserListType.InviteUsers);
                    // 匹配麦,拿到最匹配的用户
                    temp_roomlist.setListener(new SimpleRequestListener() {

                        @Override
                        public void onRequestFinished(RequestObj requestObj) {
                            super.onRequestFinished(requestObj);
                            // A match needs both a random-room user and its room. Passing -1 as
                            // which makes onConnectMicClick send a random invite; otherwise the
                            // error text from the response is shown as a toast.
                            if (temp_roomlist.lianmaiBean.getRandom_room() != null && temp_roomlist.lianmaiBean.getRandom_room().mRoom != null) {
                                onConnectMicClick(view, temp_roomlist.lianmaiBean.getRandom_room(), -1);
                            } else {
                                ToastUtils.show(getActivity(), temp_roomlist.lianmaiBean.getRandom_error());
                            }

                        }

                    });
                    temp_roomlist.refreshPage();
                }
            });
            //只有自动抽取一个的时候才进行显示目的地
            if ("random".equals(lianmaiBean.getMode())) {

                // In "random" mode the header is stretched to the list's current height, filling
                // the visible list. AbsListView params are created when none exist, because the
                // header is a child of the list.
                ViewGroup.LayoutParams params = headView.getLayoutParams();
                if (params == null) {
                    params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mListView.getHeight());

                } else {
                    params.height = mListView.getHeight();
                }
                headView.setLayoutParams(params);

                // The destination text is shown only in "random" mode; "both" mode hides it.
                TextView dest = (TextView) headView.findViewById(R.id.dest_tv);
                //显示目的地
                dest.setText(lianmaiBean.getRandom_desc());
                dest.setVisibility(View.VISIBLE);
            } else {
                headView.findViewById(R.id.dest_tv).setVisibility(View.GONE);
            }


        }

    }

    /**
     * A linear scan of the adapter rows, comparing uids exactly; it returns false when the adapter
     * is missing or empty.
     */
    private boolean isExsit(String uid) {

        if (mUserAdapter == null || mUserAdapter.getCount() == 0) {
            return false;
        }

        for (int i = 0; i < mUserAdapter.getCount(); i++) {
            User user = (User) mUserAdapter.getItem(i);
            if (user.mUid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shared end step for success, failure and cancel: it clears the pull-down flag and stops
     * the refresh indicator.
     */
    private void comRequestEnd() {
        ULog.d("JSGAPI", "comRequestEnd");
        isPullDown = false;
        mRefreshListView.onRefreshComplete();
    }

    private void initData() {
        ULog.d(TAG, "initData 00");
        // With no activity attached, no adapter is built and no request is started.
        if (getActivity() == null) {
            return;
        }
        if (mRoom == null) {
            mRoom = LiveRoomShareObject.getInstance().mRoom;//取缓存房间信息
        }
        PeopleRoomAdapter.FromPage from = PeopleRoomAdapter.FromPage.MicList;


        // This subclass sets the online icon: video takes precedence over audio, neither hides the
        // icon, and mImgVideoIcon is always hidden.
        this.mUserAdapter = new PeopleRoomAdapter(from, getActivity(), mRoom, true) {

            @Override
            protected void setImageAV(boolean hasAudio, boolean hasVideo, PeopleRoomAdapter.ViewHolder holder) {
                if (hasVideo) {
                    holder.icon_video2.setImageResource(R.drawable.icon_online_video);
                    holder.icon_video2.setVisibility(View.VISIBLE);
                } else if (hasAudio) {
                    holder.icon_video2.setImageResource(R.drawable.icon_online_audio);
                    holder.icon_video2.setVisibility(View.VISIBLE);
                } else {
                    holder.icon_video2.setVisibility(View.GONE);
                }
                holder.mImgVideoIcon.setVisibility(View.GONE);
            }
        };
        this.mUserAdapter.setInvite(true);
        this.mUserAdapter.setCurrentTheme(ThemeUtils.getInstance().getCurrentThemeInt());
        // The adapter is also the item-click listener, and it calls back into this fragment
        // through setUserItemClick.
        this.mListView.setOnItemClickListener(this.mUserAdapter);
        this.mListView.setAdapter(this.mUserAdapter);
        this.mUserAdapter.setUserItemClick(this);
        // mUserList is a public field, so it may already exist when the view is created. Its
        // current users are then shown at once, and the refresh below replaces them when its
        // result arrives.
        if (this.mUserList == null) {
            this.mUserList = new RoomUserList(RoomUserList.UserListType.InviteUsers);
        } else {
            this.mUserAdapter.addItem(this.mUserList.mUserList);
        }
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        refreshData();
    }

    @Override
    public void onPullDownToRefresh() {
        refreshData();
    }

    @Override
    public void onPullUpToRefresh() {
        // With no list or no further page, the refresh ends at once. Otherwise the next page is
        // requested with isPullDown still false, so its rows are appended.
        if (this.mUserList == null || !this.mUserList.canDoNext()) {
            mRefreshListView.onRefreshComplete();
        } else {
            this.mUserList.getNextPage();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button pops only this fragment, while the blank area pops back to the root.
        switch (v.getId()) {
            case R.id.headerBack:
                KShareUtil.pop(this, getFragmentManager());
                break;
            case R.id.room_kongbai_layout:
                KShareUtil.popToRoot(getFragmentManager());
                break;
        }
    }

    @Override
    public void onConnectMicClick(View v, User click, int which) {
        // The host activity's router is used when there is one; otherwise the router from the
        // constructor is kept.
        if (this.getActivity() instanceof ILiveRoomActivity) {
            mRouter = ((ILiveRoomActivity) getActivity()).getSocketRouter();
        }
        MicMessage message = null;
        // A negative which means a random invite, which carries the delay from the loaded list
        // when it is available. A selected invite sets no delay.
        if (which < 0) {//随机邀请
            message = new MicMessage(MicMessage.MicType.MultiInviteRoom, LiveRoomShareObject.getInstance().mRoom);
            message.inviteType = MicMessage.InviteMicType.RandomInvite;
            if (mUserList != null && mUserList.lianmaiBean != null) {
                message.delay = mUserList.lianmaiBean.getDelay();
            }
        } else {//选择邀请
            message = new MicMessage(MicMessage.MicType.MultiInviteRoom, LiveRoomShareObject.getInstance().mRoom);
            message.inviteType = MicMessage.InviteMicType.SelectInvite;

        }
        // When the user carries a room, that room's rid is copied into mRid before the user is
        // attached to the message.
        if (click.mRoom != null) {
            click.mRid = click.mRoom.rid;
        }
        message.inviteOtherUser = click;
        sendSocketMessage(message);
    }

    public void sendSocketMessage(LiveMessage message) {
        // The message is dropped without notice when there is no router or the router is not
        // active.
        if (mRouter != null && mRouter.isActive()) {
            mRouter.sendMessage(message.getSocketMessage(), false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(RoomControlEvent event) {
        // Only event type 2 closes this fragment; all other types are ignored.
        if (event.type == 2) {
            KShareUtil.pop(this, getFragmentManager());
        }
    }

    @Override
    public void onSendMessageClick(User user, int type) {

    }

    @Override
    public void onUserProcessClick(User user, int type) {

    }

    @Override
    public void onUserIconClick(User user, int type) {

    }

}
