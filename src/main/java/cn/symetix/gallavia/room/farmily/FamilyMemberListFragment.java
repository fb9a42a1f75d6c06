/*
 * Shows the members of a room's family (club) in a pull-to-refresh list and lets the viewer act on
 * them. One `RoomUserList` request object pages through the members. Its listener filters the
 * owner and vice-admins out of each page and, on the first page, adds them back as a grouped
 * section: an admin header, the owner, the vice-admins, a member header, then the ordinary
 * members. Users who pass the admin check get a header button that opens the application list,
 * plus a per-row menu to set labels, toggle vice-admin or kick a member. Other users get a bottom
 * button that applies to join or quits, driven by `mClub.mRelation`. EventBus is registered in
 * `onCreateView` and unregistered in `onDestroyView`, and an identity-change event reloads the
 * list from its first page.
 */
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
import cn.symetix.gallavia.dynamic.ContainerFragment;
import cn.symetix.gallavia.interfaces.IFamilyUserItemClick;
import cn.symetix.gallavia.room.BaseFragment;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.event.FamilyIdentityChanged;
import cn.symetix.gallavia.room.event.QuitFamilyEvent;
import cn.symetix.gallavia.room.message.FamilyUserIdentity;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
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
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click handler, refresh handler and adapter row callback. `isPullDown` is shared
 * between `refreshData`, the response listener and `comRequestEnd`, and it decides whether a
 * response replaces the list or is appended to it.
 */
public class FamilyMemberListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, IFamilyUserItemClick {
    public static final String TAG = "UserListFragment";
    /**
     * `onItemClick` and `onUserIconClick` compare `mFromModule` with `FROM_MODULE_ROOM`: a match
     * opens the live-room user dialog, and any other value opens the user's zone page.
     */
    public static final int FROM_MODULE_DYNAMIC = 1;
    public static final int FROM_MODULE_ROOM = 2;
    public static final String USER_LIST_REFRESH_ACTION = "cn.symetix.gallavia.userlist.refresh";
    /**
     * These keys are written by `newInstance` and read back in `onCreate`, so the two places must
     * use the same constants.
     */
    private static final String EXTRA_ROOM = "mRoom";
    private static final String EXTRA_TYPE = "mType";
    private static final String EXTRA_CLUB = "mClub";
    private static final String EXTRA_FROM_MODULE = "mFromModule";
    private Club mClub;
    /**
     * `onCreate` replaces this default with the argument value whenever arguments are present.
     */
    private int mFromModule = FROM_MODULE_DYNAMIC;
    private Room mRoom = null;
    /**
     * A single request object is reused for every page. Each response replaces its `mUserList`,
     * `total`, `mOwner` and `mAdminUserList`, and the listener reads those fields.
     */
    private RoomUserList mUserList;
    private FarmilyMemberAdapter mUserAdapter;
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private TextView mTitle;
    /**
     * Read only in `initView`, so it must be set before the view is created. When false, the
     * header back button is hidden.
     */
    public boolean isShowHead = true;
    /**
     * Stays null for users who pass the admin check in `initView`, because they get no apply/quit
     * bar. `setApplyBtnStatu` checks for that null.
     */
    private Button applyBtn;

    /**
     * `Farmily_Apply_For_list` is passed to `FarmilyMemberFragmentActivity.launch` when the
     * application list is opened outside a live room.
     */
    public enum UserListType {
        Farmily_Member_list, Farmily_Apply_For_list,
    }

    public FamilyMemberListFragment() {

    }

    public static FamilyMemberListFragment newInstance(Room room, Club club, int fromModule) {
        FamilyMemberListFragment fragment = new FamilyMemberListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ROOM, room);
        bundle.putSerializable(EXTRA_CLUB, club);
        bundle.putInt(EXTRA_FROM_MODULE, fromModule);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to come from `newInstance`. Without them `mRoom` stays null,
        // and `onViewCreated` then closes the fragment.
        if (getArguments() != null) {
            mRoom = (Room) getArguments().getSerializable(EXTRA_ROOM);
            mClub = (Club) getArguments().getSerializable(EXTRA_CLUB);
            mFromModule = getArguments().getInt(EXTRA_FROM_MODULE);
        }
    }

    /**
     * Handles the join and quit requests sent from `farmilyApplyOrQuit`. On success it updates the
     * local `mClub.mRelation` so the bottom button label changes without a reload. Inside a live
     * room it also asks the activity to reload its relation.
     */
    private SimpleRequestListener listener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj obj) {
            switch (obj.getAPIKey()) {
                case APIKey_Club_Apply_Add:
                    mClub.mRelation = Club.ClubRelation.Apply;
                    ToastUtils.show(getActivity(), R.string.apply_for_success_family);
                    break;
                case APIKey_Quit_Club:
                    mClub.mRelation = Club.ClubRelation.Normal;
                    ToastUtils.show(getActivity(), R.string.farmily_exit_success);
                    // Inside a live room the fragment stays open. Elsewhere the quit is broadcast,
                    // the account's `clubId` is cleared, `ContainerFragment` is told to refresh,
                    // and the host activity is closed.
                    if (!(getActivity() instanceof ILiveRoomActivity)) {
                        EventBus.getDefault().post(new QuitFamilyEvent());
                        Session.getCurrentAccount().clubId = null;
                        ContainerFragment.isfresh = true;
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                    break;
                default:
                    break;
            }

            // Runs for every finished request, including keys that are not handled above.
            setApplyBtnStatu();

            if (getActivity() instanceof ILiveRoomActivity) {
                ((ILiveRoomActivity) getActivity()).getRelation();
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            // A failure only shows the error; the stored relation and the button label stay as
            // they were.
            Toaster.showLongToast(ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
        }
    };

    private ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in the `container` field (shadowing the parameter) so that `initView`,
        // `onResume` and the click handler can look up child views. Inflating with a null root
        // drops the layout's own root layout parameters.
        this.container = (ViewGroup) inflater.inflate(R.layout.frag_simplebanzou_list_v3, null);
        // This registration is paired with the `unregister` call in `onDestroyView`, so events are
        // received only while the view exists.
        EventBus.getDefault().register(this);
        fitThemeBarDark();
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Almost every method below dereferences `mRoom`, so without a room the fragment removes
        // itself and skips view and data setup.
        if (mRoom == null) {
            pop();
            return;
        }

        // `initView` must run first, because `initData` uses `mListView` and `mRefreshListView`,
        // which are assigned there.
        initView(container);
        initData();
    }

    private void initView(ViewGroup container) {
        if (!isShowHead) {
            container.findViewById(R.id.head_layout_back).setVisibility(View.GONE);
        }
        mTitle = (TextView) container.findViewById(R.id.head_title);
        mTitle.setText(R.string.farmily_member);

        // The badge shows whenever there are pending club applications. `onResume` repeats this
        // check and also requires the right header button to be visible.
        if (Session.getSharedSession().getNotifyNum().notifyClubApply > 0) {
            this.container.findViewById(R.id.notify_count_farmily_limian).setVisibility(View.VISIBLE);
        } else {
            this.container.findViewById(R.id.notify_count_farmily_limian).setVisibility(View.GONE);
        }

        // Only users passing this admin check get the right header button that opens the
        // application list. A notify-update broadcast is sent at that point as well.
        if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, false)) {
            Button farmilyApply = (Button) container.findViewById(R.id.head_back_right_action);
            farmilyApply.setVisibility(View.VISIBLE);
            farmilyApply.setText(R.string.farmily_member_apply_for);
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
            }
            farmilyApply.setOnClickListener(this);
        }
        container.findViewById(R.id.head_back_left).setOnClickListener(this);
        mRefreshListView = (PullToRefreshListView) container.findViewById(R.id.public_items_listview);
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mRefreshListView.setOnRefreshListener(this);
        // Shows the refresh spinner before the first load starts. `initData` later widens the mode
        // to `BOTH` so pull-up paging works.
        mRefreshListView.setRefreshing(true);
        mListView = mRefreshListView.getRefreshableView();
        // Appends an empty 64dp footer, so the list always ends with that much blank space below
        // the last row.
        View view = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.getInstance().dp2px(64));
        view.setLayoutParams(params);
        mListView.addFooterView(view);
        // This admin check uses `RoomUtil` rather than `RoomUtils` as above. When it passes, the
        // bottom apply/quit bar is hidden and `applyBtn` stays null.
        if (RoomUtil.isAdminUser(mRoom, Session.getCurrentAccount().uid)) {
            container.findViewById(R.id.room_mic_req_layout).setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.room_mic_req_layout).setVisibility(View.VISIBLE);
            applyBtn = (Button) container.findViewById(R.id.req_mic);
            applyBtn.setOnClickListener(this);

            setApplyBtnStatu();
        }

        this.container.setOnClickListener(v -> {
            //点中间区域不关闭
        });
    }

    /**
     * Maps the viewer's relation to the bottom button: `Member` shows "exit", `Apply` shows
     * "applying", and `Normal`/`NO_GET` show "free apply" when `noaudit` is "1", otherwise
     * "apply". `HAS_FAMILY` hides the button. Does nothing while `mClub` or `applyBtn` is null.
     */
    private void setApplyBtnStatu() {
        if (mClub != null && applyBtn != null) {
            switch (mClub.mRelation) {
                case Member:
                    applyBtn.setText(R.string.farmily_exit);
                    break;
                case Apply:
                    applyBtn.setText(R.string.farmily_apply_for_ing);
                    break;
                case Normal:
                case NO_GET:
                    if ("1".equals(mClub.noaudit)) {
                        applyBtn.setText(R.string.farmily_free_apply);
                    } else {
                        applyBtn.setText(R.string.farmily_apply_for);
                    }
                    break;
                case HAS_FAMILY:
                    applyBtn.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Anonymous users get the login prompt instead. A `Normal` relation sends a join request at
     * once, and `Member` asks for confirmation before quitting. `Apply`, `NO_GET` and `HAS_FAMILY`
     * fall to `default` and do nothing. The relation is read from the `club` argument, but the
     * request objects take their id from `mRoom.mClub`.
     */
    private void farmilyApplyOrQuit(Room mRoom, Club club, FragmentActivity activity) {
        if (Session.getCurrentAccount().isAnonymous()) {
            KShareUtil.tipLoginDialog(activity);
            return;
        }
        if (club == null) {
            return;
        }
        switch (club.mRelation) {
            case Normal: {
                // A new `Club` object carries the request. Its result goes to `listener`, which
                // then sets the relation to `Apply`.
                Club newClub = new Club(mRoom.mClub.mId);
                newClub.setListener(listener);
                newClub.applyAdd(Session.getCurrentAccount().uid);
            }
            break;
            case Member: {
                {
                    MMAlert.showMyAlertDialog(activity, getString(R.string.alert), getString(R.string.farmily_exit_tip), R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                // Only MMAlertOK sends the quit request. Any other choice just
                                // closes the dialog.
                                case MMAlert.MMAlertOK:
                                    Club clubNew = new Club(mRoom.mClub.mId);
                                    clubNew.setListener(listener);
                                    clubNew.quitClub();
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after `initView`, so this stricter check sets the final badge state: it requires a
        // pending count above zero and a visible right header button, which only admin-checked
        // users have.
        if (Session.getSharedSession().getNotifyNum().notifyClubApply > 0 && container.findViewById(R.id.head_back_right_action).getVisibility() == View.VISIBLE) {
            container.findViewById(R.id.notify_count_farmily_limian).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.notify_count_farmily_limian).setVisibility(View.GONE);
        }
        // Slide gestures in the live room are turned off while this fragment is resumed and turned
        // back on in `onStop`.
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

    /**
     * Sets `isPullDown` so the next member-list or application-list response clears the adapter
     * before adding rows, then reloads from the first page.
     */
    private void refreshData() {
        ULog.d(TAG, "refreshData");
        isPullDown = true;
        mUserList.refreshPage();
    }

    /**
     * Finds the room owner in the page, copies their family, VIP and auth fields onto
     * `mRoom.owner`, and removes that single entry so the owner is not listed twice. The `break`
     * right after `remove` stops the for-each loop, which would otherwise continue over a list it
     * has just changed.
     */
    private List<User> removeAdmin(List<User> list) {
        if (list != null && mRoom.owner != null && !TextUtils.isEmpty(mRoom.owner.mUid)) {
            for (User user : list) {
                if (mRoom.owner.mUid.equals(user.mUid)) {
                    mRoom.owner.mInFamily = user.mInFamily;
                    mRoom.owner.mVip = user.mVip;
                    //不忽略VIP及认证信息
                    mRoom.owner.authIcon = user.authIcon;
                    mRoom.owner.auth_info = user.auth_info;
                    list.remove(user);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * For each admin in `mAdminUserList`, finds the matching uid in the page (ignoring case),
     * copies `mInFamily` onto the admin object, and removes that entry. For example, admins [A,B]
     * and page [A,C,B] leave [C]. The `break` after each removal ends the inner loop before the
     * changed list is iterated again.
     */
    private List<User> removeVice(List<User> list, RoomUserList roomUserlist) {
        if (list != null && roomUserlist != null && roomUserlist.mAdminUserList != null && roomUserlist.mAdminUserList.size() > 0) {
            for (int i = 0; i < roomUserlist.mAdminUserList.size(); i++) {
                for (User user : list) {
                    User vice = roomUserlist.mAdminUserList.get(i);
                    if (vice != null && vice.mUid.equalsIgnoreCase(user.mUid)) {
                        vice.mInFamily = user.mInFamily;
                        list.remove(user);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Handles the member list, the application list and kick results. Both lists use the same
     * adapter and title, so the title wording depends on which key answered.
     */
    private SimpleRequestListener mUserRequestListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj obj) {
            // Responses that arrive after the fragment has left its activity are dropped, because
            // the code below touches views and resources.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            switch (obj.getAPIKey()) {
                case APIKey_Club_User_List:
                    if (isPullDown) {
                        mUserAdapter.clearItem();
                    }
                    // The title shows `total` plus one; for example, `total` 20 reads "20 + 1 =
                    // 21".
                    mTitle.setText(getString(R.string.farmily_member) + " " + (mUserList.total + 1) + "人");
                    // 过滤掉族长避免重复
                    mUserList.mUserList = removeAdmin(mUserList.mUserList);
                    // 过滤掉副族长
                    mUserList.mUserList = removeVice(mUserList.mUserList, mUserList);

                    // An empty adapter means this is the first page, so the grouped sections are
                    // built here. Each insertion at index 0 pushes the earlier ones down, giving
                    // the order: admin header, owner, vice-admins, member header, members. With
                    // `total` 20 and two vice-admins, the member header counts 18 and the admin
                    // header counts 3.
                    if (mRoom.owner != null && mUserAdapter.getCount() == 0) {
                        // When every row on the page was filtered out, no member header is added.
                        // The later branch can add one when more members arrive.
                        if (mUserList.mUserList.size() > 0) {
                            int index = mUserList.total - mUserList.mAdminUserList.size();
                            mUserList.mUserList.add(0, new FamilyUserIdentity(FamilyUserIdentity.IdentityType.normalMemb, index, "成员 " + index + "人"));
                        }
                        // The owner object from the response supplies level and family fields to
                        // `mRoom.owner`. If the response has no owner, `mRoom.owner` itself is
                        // inserted instead.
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
                            // Inserting at index 1 places the vice-admins right after the owner,
                            // who was just put at index 0.
                            mUserList.mUserList.addAll(1, mUserList.mAdminUserList);
                        }
                        //添加管理员字段
                        int num = mUserList.mAdminUserList.size() + 1;
                        mUserList.mUserList.add(0, new FamilyUserIdentity(FamilyUserIdentity.IdentityType.adminMemb, num, "管理员 " + num + "人"));
                    } else if (mUserAdapter.getCount() > 0) {
                        User firstItem = (User) mUserAdapter.getItem(0);
                        if (firstItem instanceof FamilyUserIdentity) {
                            int oldIndex = ((FamilyUserIdentity) firstItem).getmNUm();
                            if (mUserAdapter.getCount() == oldIndex + 1 && mUserList.mUserList.size() > 0) {
                                int newIndex = mUserList.total + 1 - oldIndex;
                                mUserList.mUserList.add(0, new FamilyUserIdentity(FamilyUserIdentity.IdentityType.normalMemb, newIndex, "成员 " + newIndex + "人"));
                            }
                        }
                    }
                    mUserAdapter.addItem(mUserList.mUserList);
                    comRequestEnd();
                    break;
                case APIKey_Club_Apply_List:
                    if (isPullDown) {
                        mUserAdapter.clearItem();
                    }
                    mTitle.setText(getString(R.string.farmily_member_apply_for) + " " + mUserList.total + "人");
                    mUserAdapter.addItem(mUserList.mUserList);
                    // Scrolls to the end, so after each append the newly loaded applications come
                    // into view.
                    mListView.setSelection(mUserAdapter.getCount());
                    comRequestEnd();
                    break;
                // After a successful kick the spinner stops and the list reloads from the first
                // page, so the removed member disappears.
                case APIKey_DelTo_Club:
                    ToastUtils.show(getActivity(), "踢出成功");
                    comRequestEnd();
                    refreshData();
                    break;
                default:
                    break;
            }

        }

        // Failure and cancel both call `comRequestEnd`, which stops the spinner and resets
        // `isPullDown`, so a later pull-up page is appended rather than replacing the list.
        @Override
        public void onRequestFailed(RequestObj obj) {
            ToastUtils.show(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
            comRequestEnd();
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            ToastUtils.show(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
            comRequestEnd();
        }

        @Override
        public void onRequestStarted(RequestObj obj) {

        }
    };

    /**
     * Only `refreshData` sets this. `onPullUpToRefresh` leaves it false, so next pages are
     * appended.
     */
    boolean isPullDown = false;

    private void comRequestEnd() {
        isPullDown = false;
        mRefreshListView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh() {
        refreshData();
    }

    @Override
    public void onPullUpToRefresh() {
        // When no further page is available, only the spinner is stopped.
        if (mUserList.canDoNext()) {
            mUserList.getNextPage();
        } else {
            mRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Builds the adapter with this fragment as the row callback, sets up the member-list request
     * for the room, and starts the first load. The club id is set only when the room has a club.
     */
    private void initData() {
        mUserAdapter = new FarmilyMemberAdapter(getActivity(), mRoom);
        mUserAdapter.setUserItemClick(this);
        mListView.setAdapter(mUserAdapter);

        mUserList = new RoomUserList(RoomUserList.UserListType.Club_User_List);
        mUserList.roomid = mRoom.rid;
        mUserList.setListener(mUserRequestListener);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        if (mRoom.mClub != null) {
            mUserList.clubid = mRoom.mClub.mId;
        }
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_close:
            case R.id.head_back_left:
                // Inside a live room the fragment is popped; otherwise the host activity is
                // closed.
                if (getActivity() instanceof ILiveRoomActivity) {
                    pop();
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            // Opens the application list and clears the pending-application badge. Inside a live
            // room it also resets the activity's counters, asks the server for fresh notify
            // counts, posts two `UIEvent`s, and pushes `FamilyApplyListFragment` into
            // `R.id.container`. Elsewhere it zeroes the session counter and launches a separate
            // activity.
            case R.id.head_back_right_action:
                if (getActivity() instanceof ILiveRoomActivity) {
                    ((ILiveRoomActivity) getActivity()).setClubUserApply(0);
                    Account currentAccount = Session.getCurrentAccount();
                    if (currentAccount != null && !currentAccount.isAnonymous()) {
                        currentAccount.setListener(mListener_updata_tixin);
                        currentAccount.updateNotifyNum();
                    }
                    ((ILiveRoomActivity) getActivity()).updateClubApplyNotify(0);
                    // This looks the badge up through the activity's view tree, not this
                    // fragment's `container`.
                    KShareUtil.setNumUpIcon(0, (TextView) getActivity().findViewById(R.id.notify_count_farmily_limian));
                    EventBus.getDefault().post(new UIEvent(2));
                    EventBus.getDefault().post(new UIEvent(5));
                    if (getFragmentManager() != null) {
                        KShareUtil.pushNoAnimation(getFragmentManager(), FamilyApplyListFragment.newInstance(mRoom, mClub, mFromModule), R.id.container);
                    }

                } else {
                    Session.getSharedSession().getNotifyNum().notifyClubApply = 0;
                    FarmilyMemberFragmentActivity.launch(getActivity(), mClub, UserListType.Farmily_Apply_For_list);
                }

                break;
            // This is the bottom bar's apply/quit button, which exists only for users who fail the
            // admin check.
            case R.id.req_mic:
                farmilyApplyOrQuit(mRoom, mClub, getActivity());
                break;

            default:
                break;
        }
    }

    /**
     * Handles the notify-count refresh started from the application button. It goes on only when
     * `getErrno()` returns -1000.
     */
    private RequestObj.RequestListener mListener_updata_tixin = new RequestObj.RequestListener() {

        @Override
        public void onRequestStarted(RequestObj obj) {

        }

        @Override
        public void onRequesting(RequestObj obj) {

        }

        @Override
        public void onRequestFinished(RequestObj obj) {

            switch (obj.getAPIKey()) {
                case APIKey_AccountUpdateNotify:
                    Account act = (Account) obj;
                    if (act.getErrno() != -1000)
                        return;
                    // Several counters are compared with `>= 0`, so a count of zero also meets
                    // this condition and the broadcast is sent.
                    if (Session.getSharedSession().getNotifyNum().notifyFans > 0 || Session.getSharedSession().getNotifyNum().notifyat > 0
                            || Session.getSharedSession().getNotifyNum().notifyReply > 0 || Session.getSharedSession().getNotifyNum().notifyFanchang > 0
                            || Session.getSharedSession().getNotifyNum().notifySnsSina > 0 || Session.getSharedSession().getNotifyNum().notifySnsQQWeiBo > 0
                            || Session.getSharedSession().getNotifyNum().notifyRecevingGift > 0 || Session.getSharedSession().getNotifyNum().friend_topic >= 0 || Session.getSharedSession().getNotifyNum().friend_first_topic >= 0 || Session.getSharedSession().getNotifyNum().family_topic >= 0 || Session.getSharedSession().getNotifyNum().notifyClubApply >= 0) {
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {

        }

        @Override
        public void onRequestCancel(RequestObj obj) {

        }

    };

    /**
     * Builds the row menu. Users who fail the admin check get an empty menu. Admins get "set
     * label", and for anyone but themselves also "set/remove manager" (chosen by `isVice`) and
     * "kick". The click indexes 0, 1 and 2 follow that insertion order.
     */
    private void showPopItemClickForUser(final User user) {
        if (user == null || user.mUid == null)
            return;
        String popItems[];
        List<String> popItemList = new ArrayList<String>();

        if (RoomUtil.isAdminUser(mRoom, Session.getCurrentAccount().uid)) {
            popItemList.add(getString(R.string.farmily_set_member_idensity));
            if (!user.mUid.equals(Session.getCurrentAccount().uid)) {
                if (user.isVice) {
                    popItemList.add(getString(R.string.farmily_remove_manager));
                } else {
                    popItemList.add(getString(R.string.farmily_set_manager));
                }
                popItemList.add(getString(R.string.farmily_kick_out));
            }
        }

        popItems = popItemList.toArray(new String[popItemList.size()]);
        MMAlert.showAlertListView(getActivity(), getResources().getString(R.string.please_select), popItems, null, true, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        // Passes whether the target user passes the room admin check.
                        SetMemberLabelActivity.launche(getActivity(), user.mUid, mClub.rid, RoomUtil.isAdminUser(mRoom, user.mUid));
                        break;
                    case 1:

                        // Toggles vice-admin status: a non-vice user is promoted and a vice user
                        // is demoted.
                        if (!user.isVice) {
                            setAdminIndentity(user, true);
                        } else {
                            setAdminIndentity(user, false);
                        }
                        break;
                    case 2:
                        kickOut(user);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Sends the add or remove vice-admin request for the club room. On success it calls the event
     * handler directly, which reloads the list; a failure shows the server error.
     */
    private void setAdminIndentity(User user, boolean isAdmin) {
        UserRelationship rs = new UserRelationship();
        rs.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                switch (obj.getAPIKey()) {
                    case APIKey_Add_Vice_Admin:
                        familyMebmberIndentityChanged(new FamilyIdentityChanged(FamilyIdentityChanged.IdentityChangedStyle.addAdmin));
                        break;
                    case APIKey_Del_Vice_Admin:
                        familyMebmberIndentityChanged(new FamilyIdentityChanged(FamilyIdentityChanged.IdentityChangedStyle.removeAdmin));
                    default:
                        break;
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                Toaster.showLongAtCenter(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
            }
        });
        if (isAdmin) {
            rs.addAdmin(user.mUid, mClub.rid);
        } else {
            rs.delAdmin(user.mUid, mClub.rid);
        }
    }

    /**
     * `moreAction` stores the position of the last tapped "more" row here.
     */
    private int itemclickPos=0;
    @Override
    public void onItemClick(User user, int pos) {
        if (mFromModule == FROM_MODULE_ROOM) {
            showRoomUserDialog(user);

        } else {
            showUserDialog(user);
        }

    }

    @Override
    public void moreAction(User user, int pos) {
        itemclickPos = pos;
        showPopItemClickForUser(user);
    }


    @Override
    public void onUserIconClick(User user, int pos) {
        if (mFromModule == FROM_MODULE_ROOM) {
            showRoomUserDialog(user);
        } else {
            showUserDialog(user);
        }

    }

    /**
     * Tapping your own row does nothing; for anyone else the live-room user dialog opens with this
     * room.
     */
    private void showRoomUserDialog(User user) {
        if (user != null) {
            if (user.mUid != null && user.mUid.equals(Session.getCurrentAccount().uid)) {

            } else {
                LiveDialogUtil.showUserDialog(getActivity(), user, mRoom);
            }
        }

    }

    /**
     * Builds an `Account` from the row's nickname and uid to open that user's zone page. Your own
     * row is ignored.
     */
    private void showUserDialog(User user) {
        if (user != null) {
            if (user.mUid != null && user.mUid.equals(Session.getCurrentAccount().uid)) {

            } else {

                Account account = new Account(user.mNickname);
                account.uid = user.mUid;
                ZoneActivity.launch(getActivity(), account);
            }
        }

    }


    @Override
    public void onUserProcessClick(User mUser, int pos) {
        showPopItemClickForUser(mUser);
    }

    private User clickUser;

    /**
     * Does nothing when the room has no club. The result goes to `mUserRequestListener` under
     * `APIKey_DelTo_Club`, which shows a toast and reloads.
     */
    public void kickOut(User user) {
        if (mRoom.mClub == null) {
            return;
        }
        Club club = new Club(mRoom.mClub.mId);
        club.mRid = mRoom.rid;
        club.setListener(mUserRequestListener);
        clickUser = user;
        club.delUser(clickUser.mUid);
    }

    /**
     * Inside a live room, back pops this fragment and the event is consumed. Elsewhere the base
     * class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (getActivity() instanceof ILiveRoomActivity) {
            pop();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Removes this fragment and posts `UIEvent(1)` for whoever listens on the bus.
     */
    private void pop() {
        KShareUtil.pop(FamilyMemberListFragment.this, getFragmentManager());
        EventBus.getDefault().post(new UIEvent(1));
    }

    /**
     * A `ChatEvent` of type 3 is handled like a back press, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatEvent e) {
        if (e.type == 3) {
            onBackPressed();
        }
    }

    /**
     * Called through the bus and also directly from `setAdminIndentity`. Either way it reloads
     * from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void familyMebmberIndentityChanged(FamilyIdentityChanged event) {
        refreshData();
    }

}
