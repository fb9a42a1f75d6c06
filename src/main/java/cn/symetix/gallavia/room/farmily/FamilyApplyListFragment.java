package cn.symetix.gallavia.room.farmily;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IFamilyUserItemClick;
import cn.symetix.gallavia.room.BaseFragment;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.event.FamilyIdentityChanged;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FamilyApplyListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, IFamilyUserItemClick {

    public static final String TAG = "UserListFragment";
    private static final String EXTRA_ROOM = "mRoom";
    private static final String EXTRA_CLUB = "mClub";
    private static final String EXTRA_FROM_MODULE = "mFromModule";
    private static final String EXTRA_TYPE = "mType";
    private ListView mListView;
    private PullToRefreshListView mRefreshListView;
    private RoomUserList mUserList;
    private FarmilyApplyAdapter mUserAdapter;
    public final static String USER_LIST_REFRESH_ACTION = "cn.symetix.gallavia.userlist.refresh";
    public static final int FROM_MODULE_DYNAMIC = 1;
    public static final int FROM_MODULE_ROOM = 2;
    private int mFromModule = FROM_MODULE_DYNAMIC;
    private Room mRoom = null;
    private ViewGroup container;
    private TextView mTitle;
    private Button applyBtn;
    private Club mClub;
    private User clickUser;
    public boolean isShowHead = true;

    public FamilyApplyListFragment() {
    }

    public static FamilyApplyListFragment newInstance(Room mRoom, Club club, int fromModule) {
        FamilyApplyListFragment fragment = new FamilyApplyListFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ROOM, mRoom);
        args.putSerializable(EXTRA_CLUB, club);
        args.putInt(EXTRA_FROM_MODULE, fromModule);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mRoom = (Room) getArguments().getSerializable(EXTRA_ROOM);
            this.mClub = (Club) getArguments().getSerializable(EXTRA_CLUB);
            this.mFromModule = getArguments().getInt(EXTRA_FROM_MODULE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        container = (ViewGroup) inflater.inflate(R.layout.frag_simplebanzou_list_v3, null);
        EventBus.getDefault().register(this);
        this.fitThemeBarDark();
        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mRoom == null) {
            pop();
            return;
        }
        initView(container);
        initData();
    }

    private void initView(ViewGroup group) {
        if (!isShowHead) {
            group.findViewById(R.id.head_layout_back).setVisibility(View.GONE);
        }
        mTitle = (TextView) group.findViewById(R.id.head_title_text);
        mTitle.setText(R.string.farmily_member_apply_for);
        group.findViewById(R.id.head_back_btn).setOnClickListener(this);
        mRefreshListView = (PullToRefreshListView) group
                .findViewById(R.id.public_items_listview);
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setRefreshing(true);
        mListView = mRefreshListView.getRefreshableView();
        View nullView = new View(getActivity());
        nullView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
        mListView.addFooterView(nullView);
        if (RoomUtil.isAdminUser(mRoom, Session.getCurrentAccount().uid)) {
            group.findViewById(R.id.room_mic_req_layout).setVisibility(View.GONE);
        } else {
            group.findViewById(R.id.room_mic_req_layout).setVisibility(View.VISIBLE);
            applyBtn = (Button) group.findViewById(R.id.req_mic);
            applyBtn.setOnClickListener(this);
            setApplyBtnStatu();
        }
        container.setOnClickListener((view) -> {
        });
    }

    private void setApplyBtnStatu() {
        if (mClub == null) {
            return;
        }
        if (applyBtn == null) {
            return;
        }
        switch (mClub.mRelation) {
            case Normal:
            case NO_GET:
                applyBtn.setText(R.string.farmily_apply_for);
                break;
            case Member:
                applyBtn.setText(R.string.farmily_exit);
                break;
            case Apply:
                applyBtn.setText(R.string.farmily_apply_for_ing);
                break;
            case HAS_FAMILY:
                applyBtn.setVisibility(View.GONE);
                break;
        }

    }

    private SimpleRequestListener listener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {

            switch (obj.getAPIKey()) {
                case APIKey_Club_Apply_Add:
                    mClub.mRelation = Club.ClubRelation.Apply;
                    ToastUtils.show(getActivity(), R.string.apply_for_success_family);
                    break;
                default:
                    break;
            }
            setApplyBtnStatu();
            if (getActivity() instanceof ILiveRoomActivity) {
                ((ILiveRoomActivity) getActivity()).getRelation();
            }
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            Toaster.showLongToast(ContextError.getErrorString(request.getErrno(),
                    request.getErrObj()));
        }
    };

    private void farmilyApplyOrQuit(Room room, Club club, FragmentActivity activity) {
        if (Session.getCurrentAccount().isAnonymous()) {
            KShareUtil.tipLoginDialog(activity);
            return;
        }
        if (club != null) {
            switch (club.mRelation) {
                case Normal:
                    Club mClub = new Club(room.mClub.mId);
                    mClub.setListener(listener);
                    mClub.applyAdd(Session.getCurrentAccount().uid);
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (Session.getSharedSession().getNotifyNum().notifyClubApply > 0 && container.findViewById(R.id.farmily_add).getVisibility() == View.VISIBLE) {
            container.findViewById(R.id.notify_count_farmily_limian).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.notify_count_farmily_limian).setVisibility(View.GONE);
        }
        LiveRoomShareObject.enableSlide(getActivity(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        resetBarDark();
    }

    @Override
    public void onStop() {
        super.onStop();
        LiveRoomShareObject.enableSlide(getActivity(), true);
    }

    private SimpleRequestListener mUserRequestListener = new SimpleRequestListener() {
        @Override
        public void onRequestStarted(RequestObj object) {
        }

        @Override
        public void onRequestFinished(final RequestObj obj) {
            if (getActivity() == null || getActivity().isFinishing())
                return;
            switch (obj.getAPIKey()) {
                case APIKey_AddTo_Club:
                    ToastUtils.show(getActivity(), "同意申请成功");
                    if (clickUser != null) {
                        clickUser.applyStatu = 1;
                    }
                    mUserAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new FamilyIdentityChanged(FamilyIdentityChanged.IdentityChangedStyle.Null));
                    break;
                case APIKey_DelTo_Club:
                    ToastUtils.show(getActivity(), "踢出成功");
                    mUserAdapter.getList().remove(clickUser);
                    mUserAdapter.notifyDataSetChanged();
                    break;
                case APIKey_Club_Apply_List:
                    if (isPullDown) {
                        mUserAdapter.clearItem();
                    }
                    mTitle.setText(getString(R.string.farmily_member_apply_for) + " " + mUserList.total + "人");
                    mUserAdapter.addItem(mUserList.mUserList);
                    mListView.setSelection(mUserAdapter.getCount());
                    break;
                case APIKey_Club_User_List:
                    if (isPullDown) {
                        mUserAdapter.clearItem();
                    }
                    mTitle.setText(getString(R.string.farmily_member) + " " + mUserList.total + "人");
                    mUserList.mUserList = removeAdmin(mUserList.mUserList);
                    mUserList.mUserList = removeVice(mUserList.mUserList, mUserList);

                    if (mRoom.owner != null && mUserAdapter.getCount() == 0) {
                        mRoom.owner.isAdmin = true;

                        if (mUserList.mOwner != null) {
                            mRoom.owner.mLevel = mUserList.mOwner.mLevel;
                            mRoom.owner.mLevelName = mUserList.mOwner.mLevelName;
                            mRoom.owner.mLevelImage = mUserList.mOwner.mLevelImage;
                            mRoom.owner.mInFamily = mUserList.mOwner.mInFamily;

                        }
                        if (mUserList.mOwner != null) {
                            mUserList.mOwner.isAdmin = true;
                            mUserList.mUserList.add(0, mUserList.mOwner);
                        } else {
                            mUserList.mUserList.add(0, mRoom.owner);
                        }
                        if (mUserList.mAdminUserList != null) {
                            mUserList.mUserList.addAll(1, mUserList.mAdminUserList);
                        }
                    }
                    mUserAdapter.addItem(mUserList.mUserList);
                    break;
                case APIKey_Club_Apply_Del:
                    ToastUtils.show(getActivity(), "拒绝申请成功");
                    if (clickUser != null) {
                        clickUser.applyStatu = 2;
                    }
                    mUserAdapter.notifyDataSetChanged();
                    break;

            }
            comRequestEnd();
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            ToastUtils.show(getActivity(),
                    ContextError.getErrorString(request.getErrno(), request.getErrObj()));
            comRequestEnd();
        }

        @Override
        public void onRequestCancel(RequestObj request) {
            ToastUtils.show(getActivity(),
                    ContextError.getErrorString(request.getErrno(), request.getErrObj()));
            comRequestEnd();
        }
    };

    private void comRequestEnd() {
        isPullDown = false;
        mRefreshListView.onRefreshComplete();
        updateNoResultView();
    }

    boolean isPullDown = false;

    // Sends the notify update broadcast when the session holds pending notifications.
    private RequestObj.RequestListener mListener_updata_tixin = new RequestObj.RequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            switch (obj.getAPIKey()) {
                case APIKey_AccountUpdateNotify:
                    if (((Account) obj).getErrno() == -1000 && (Session.getSharedSession().getNotifyNum().notifyFans > 0
                            || Session.getSharedSession().getNotifyNum().notifyat > 0
                            || Session.getSharedSession().getNotifyNum().notifyReply > 0
                            || Session.getSharedSession().getNotifyNum().notifyFanchang > 0
                            || Session.getSharedSession().getNotifyNum().notifySnsSina > 0
                            || Session.getSharedSession().getNotifyNum().notifySnsQQWeiBo > 0
                            || Session.getSharedSession().getNotifyNum().notifyRecevingGift > 0
                            || Session.getSharedSession().getNotifyNum().friend_topic >= 0
                            || Session.getSharedSession().getNotifyNum().friend_first_topic >= 0
                            || Session.getSharedSession().getNotifyNum().family_topic >= 0
                            || Session.getSharedSession().getNotifyNum().notifyClubApply >= 0)
                            && getActivity() != null) {
                        getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
        }

        @Override
        public void onRequestStarted(RequestObj obj) {
        }

        @Override
        public void onRequesting(RequestObj obj) {
        }
    };

    private void refreshData() {
        ULog.d(TAG, "refreshData");
        isPullDown = true;
        mUserList.refreshPage();
    }

    private void initData() {
        mUserAdapter = new FarmilyApplyAdapter(getActivity(), mRoom);
        mUserAdapter.setUserItemClick(this);
        mListView.setAdapter(mUserAdapter);
        mUserList = new RoomUserList(RoomUserList.UserListType.Club_Apply_List);
        mUserList.roomid = mRoom.rid;
        mUserList.setListener(mUserRequestListener);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        if (mRoom.mClub != null) {
            mUserList.clubid = mRoom.mClub.mId;
        }
        refreshData();
    }

    @Override
    public void onPullDownToRefresh() {
        refreshData();
    }

    @Override
    public void onPullUpToRefresh() {
        if (mUserList.canDoNext()) {
            mUserList.getNextPage();
        } else {
            mRefreshListView.onRefreshComplete();
        }
    }

    private void updateNoResultView() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_close:
            case R.id.head_back_btn:
                if (getActivity() instanceof ILiveRoomActivity) {
                    pop();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
            case R.id.req_mic:
                farmilyApplyOrQuit(mRoom, mClub, getActivity());
                break;

        }
    }

    private void showPopItemClickForUser(final User user) {
        if (user == null || user.mUid == null)
            return;
        if (user.mUid.equals(Session.getCurrentAccount().uid)) {
            return;
        }

        ArrayList<String> items = new ArrayList<String>();
        items.add(getString(R.string.look_user_info));

        if (RoomUtil.isAdminUser(mRoom, Session.getCurrentAccount().uid)) {
            items.add(getString(R.string.farmily_kick_out));
        }
        String[] manage_items = items.toArray(new String[items.size()]);
        MMAlert.showAlertListView(getActivity(),
                getResources().getString(R.string.please_select),
                manage_items, null, true, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                if (mFromModule == FROM_MODULE_ROOM) {
                                    showRoomUserDialog(user);
                                } else {
                                    showUserDialog(user);
                                }
                                break;

                            case 1:
                                kickOut(user);
                                break;
                        }

                    }
                });
    }

    private void showPopItemClickForApply(final User user, int agreedArraylist_count) {
        if (user == null)
            return;
        MicMessage.CannelMicAction currentMicAction = MicMessage.CannelMicAction.No;
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.look_user_info));
        items.add(getString(R.string.farmily_add_text));
        items.add(getString(R.string.farmily_no_add_text));
        String[] manage_items = items.toArray(new String[items.size()]);
        MMAlert.showAlertListView(getActivity(),
                getResources().getString(R.string.please_select),
                manage_items, null, true, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                if (mFromModule == FROM_MODULE_ROOM) {
                                    showRoomUserDialog(user);
                                } else {
                                    showUserDialog(user);
                                }
                                break;
                            case 1:
                                agree(user);
                                break;
                            case 2:
                                refuse(user);
                                break;
                        }

                    }
                });

    }

    @Override
    public void onItemClick(User item, int position) {

        if (item.applyStatu == 0) {
            showPopItemClickForApply(item, position);
        }
    }

    @Override
    public void onUserIconClick(User item, int position) {
        if (FROM_MODULE_ROOM == mFromModule) {
            showRoomUserDialog(item);
        } else {
            showUserDialog(item);
        }

    }

    private void showRoomUserDialog(final User mUser) {
        if (mUser != null) {
            if (mUser.mUid != null && mUser.mUid.equals(Session.getCurrentAccount().uid))
                return;
            LiveDialogUtil.showUserDialog(getActivity(), mUser, mRoom);
        }
    }

    private void showUserDialog(final User mUser) {
        if (mUser != null) {
            if (mUser.mUid != null && mUser.mUid.equals(Session.getCurrentAccount().uid))
                return;
            Account mAccount = new Account(mUser.mNickname);
            mAccount.uid = mUser.mUid;
            ZoneActivity.launch(getActivity(), mAccount);
        }
    }

    @Override
    public void onUserProcessClick(User user, int position) {
        agree(user);
    }

    @Override
    public void moreAction(User item, int position) {

    }

    private List<User> removeAdmin(List<User> arrayList) {
        if (arrayList == null || mRoom.owner == null || TextUtils.isEmpty(mRoom.owner.mUid))
            return arrayList;
        for (User user : arrayList) {
            if (mRoom.owner.mUid.equals(user.mUid)) {
                mRoom.owner.mInFamily = user.mInFamily;
                mRoom.owner.mVip = user.mVip;
                mRoom.owner.authIcon = user.authIcon;
                mRoom.owner.auth_info = user.auth_info;
                arrayList.remove(user);
                break;
            }
        }
        return arrayList;
    }

    private List<User> removeVice(List<User> arrayList, RoomUserList userList) {
        if (arrayList == null || userList == null || userList.mAdminUserList == null || userList.mAdminUserList.size() <= 0) {
            return arrayList;
        }
        for (int i = 0; i < userList.mAdminUserList.size(); i++) {
            for (User user : arrayList) {
                if (userList.mAdminUserList.get(i) != null) {
                    if (userList.mAdminUserList.get(i).mUid.equalsIgnoreCase(user.mUid)) {
                        userList.mAdminUserList.get(i).mInFamily = user.mInFamily;
                        arrayList.remove(user);
                        break;
                    }
                }
            }
        }
        return arrayList;
    }

    @Override
    public boolean onBackPressed() {
        if (getActivity() instanceof ILiveRoomActivity) {
            pop();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    private void pop() {
        KShareUtil.pop(this, this.getFragmentManager());
    }

    public void agree(User user) {
        if (mRoom.mClub == null)
            return;
        Club mClub = new Club(mRoom.mClub.mId);
        mClub.mRid = mRoom.rid;
        mClub.setListener(mUserRequestListener);
        clickUser = user;
        mClub.addUser(user.mUid);
    }

    public void refuse(User user) {
        if (mRoom.mClub == null)
            return;
        Club mClub = new Club(mRoom.mClub.mId);
        mClub.mRid = mRoom.rid;
        mClub.setListener(mUserRequestListener);
        clickUser = user;
        mClub.applyDel(user.mUid);
    }

    public void kickOut(User user) {
        if (mRoom.mClub == null)
            return;
        Club mClub = new Club(mRoom.mClub.mId);
        mClub.mRid = mRoom.rid;
        mClub.setListener(mUserRequestListener);
        clickUser = user;
        mClub.delUser(user.mUid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatEvent mChatEvent) {
        if (mChatEvent.type == 3) {
            onBackPressed();
        }
    }
}
