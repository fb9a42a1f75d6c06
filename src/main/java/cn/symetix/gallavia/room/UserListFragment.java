/*
 * Shows a room's mic queue or its watcher list in a pull-to-refresh list, and opens per-user
 * action menus that send mic, kick, host-mic and vice-admin requests. Two RoomUserList requests
 * feed the screen: one fills the adapter with queued users, and the other only updates the text
 * that counts pending link-mic requests. refreshData drives both requests and re-applies the room
 * mode (long-mic or song-request) through updateMode, which shows or hides the header views. Row
 * and icon clicks go to popup builders chosen by mType. The chosen option is sent through mRouter
 * as a socket message or through the hosting ILiveRoomActivity.
 */
package cn.symetix.gallavia.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.roomlist.PublicItemsListView;
import cn.symetix.gallavia.utils.DialogManager;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint is silenced because the fragment has a constructor with arguments; when Android recreates
 * it through the no-arg constructor, mRouter stays null, mType stays Micer_List, and mRoom is
 * later taken from getRoom().
 */
@SuppressLint("ValidFragment")
public class UserListFragment extends BaseRoomFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener, UserItemClick {

    public static final String TAG = "UserListFragment";

    /**
     * Decides which popup a row tap opens: Micer_List uses the mic-queue menu and Watcher_List
     * uses the per-user moderation menu.
     */
    public enum UserListType {
        Watcher_List, Micer_List
    }

    /**
     * Carries every socket message this fragment sends (mic adjust and cancel, host-mic control,
     * kicks); it is null when the no-arg constructor was used.
     */
    public SocketRouter mRouter = null;

    private Room mRoom = null;

    private ViewGroup container;

    public UserListType mType = UserListType.Micer_List;

    private PullToRefreshListView mRefreshListView;

    private ListView mListView;

    private PeopleRoomAdapter mUserAdapter;

    /**
     * Paged list of users on the mic queue; its isControlMic flag also drives the control-mic
     * button and tip.
     */
    public RoomUserList mUserList;

    /**
     * List of pending link-mic requests; only its size is shown, as the count text in the header.
     */
    public RoomUserList mLianmaiUserList;

    /**
     * Receives the mic-queue results; it fills the adapter and always ends the refresh spinner.
     */
    private SimpleRequestListener mUserRequestListener = new SimpleRequestListener() {

        @Override
        public void onRequestStarted(RequestObj rObj) {

        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            // Results that arrive after the view or activity is gone are dropped, so the adapter
            // and resources are never touched without a live activity.
            if (mUserAdapter == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (obj.getAPIKey()) {
                case APIKey_Room_GetMices:
                    // update data
                    if (isPullDown) {
                        // Only a refresh started by refreshData clears old rows; otherwise the new
                        // page is appended to what is already shown.
                        mUserAdapter.clearItem();
                    }
                    // Re-applies the mode here because isControlMic in the new result decides the
                    // control-mic button text and the tip.
                    updateMode(mRoom);
                    mUserAdapter.addItem(mUserList.mUserList);

                    // The invite footer is added only for network results, not for data served
                    // from cache.
                    if (!obj.isCache()) {
                        mUserAdapter.addInviteFooterIfNeed();
                    }
                    comRequestEnd();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            comRequestEnd();
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            comRequestEnd();
        }
    };

    /**
     * Receives the link-mic request list and writes its size into the header count text; for
     * example, three pending users format the lian_mai_count string with 3.
     */
    private SimpleRequestListener mLianMaiUserRequestListener = new SimpleRequestListener() {

        @Override
        public void onRequestStarted(RequestObj rObj) {

        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (obj.getAPIKey()) {
                case APIKey_Room_Multi_GetMices:
                    // Looks the text view up again in container instead of using
                    // room_get_lianmic_text; both come from the same id.
                    TextView tv = ((TextView) container.findViewById(R.id.room_get_lianmic_text));
                    String str = getResources().getString(R.string.lian_mai_count, mLianmaiUserList.mUserList.size());
                    tv.setText(str);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            // Failure and cancel also reset isPullDown and stop the pull-to-refresh spinner, even
            // though this request never clears the adapter.
            comRequestEnd();
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            comRequestEnd();
        }
    };

    /**
     * Set only by refreshData and reset by comRequestEnd, so it marks the next mic-queue result as
     * a full reload.
     */
    boolean isPullDown = false;

    public UserListFragment() {
        super();
    }

    /**
     * Used when the hosting code supplies the router, room and list type directly, without
     * fragment arguments.
     */
    public UserListFragment(SocketRouter socketRouter, Room room, UserListType type) {
        super();
        this.mRouter = socketRouter;
        this.mRoom = room;
        this.mType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ULog.d(TAG, "onCreateView");
        // The inflated root is kept in container because initView and the mode helpers look up
        // child views through that field, so it must be set before initView runs.
        container = (ViewGroup) inflater.inflate(R.layout.frag_room_list, null);
        initView(container);
        // initData needs the list views created by initView, and it starts the first refresh
        // itself.
        initData();
        return container;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Wires the pull-to-refresh list (pull-down only) and caches the header text and control-mic
     * button that updateMode later toggles.
     */
    private void initView(ViewGroup view) {
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.public_items_listview);
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mRefreshListView.setOnRefreshListener(this);
        mListView = mRefreshListView.getRefreshableView();
        room_get_lianmic_text = (TextView) container.findViewById(R.id.room_get_lianmic_text);
        controlMicBtn = (Button) container.findViewById(R.id.control_mic_btn);
        controlMicBtn.setOnClickListener(this);
        // The link-mic notice stays hidden until updateLianMianNum receives a positive count.
        container.findViewById(R.id.btn_notify_lianmai).setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Common end for every mic-queue request: it clears the reload flag and stops the spinner.
     */
    private void comRequestEnd() {
        isPullDown = false;
        mRefreshListView.onRefreshComplete();
    }

    /**
     * Switches the header between the long-mic view (link-mic count shown, accompaniment hidden in
     * rows) and the song-request view (count hidden, control-mic button for host-mic users).
     * Nothing happens before the view exists.
     */
    public void updateMode(Room room) {
        if (container == null)
            return;

        // Both control-mic views are hidden first, so only the branch below can make one visible
        // again.
        controlMicBtn.setVisibility(View.GONE);
        container.findViewById(R.id.room_control_mic_text).setVisibility(View.GONE);

        if (room != null && room.isLongMic()) {
            controlMicBtn.setVisibility(View.GONE);
            mUserAdapter.mShowBanzou = false;
            ((TextView) container.findViewById(R.id.room_get_lianmic_title)).setText(getResources().getString(
                    R.string.mode_show));
            // The placeholder text is written only when the count first becomes visible, so a real
            // count that has already loaded is not overwritten on later calls.
            if (room_get_lianmic_text.getVisibility() == View.GONE) {
                room_get_lianmic_text.setVisibility(View.VISIBLE);
                room_get_lianmic_text.setText("0 位申请连麦 >");
            }
            // The link-mic layout gets its click listener only in long-mic mode, so taps in
            // song-request mode do nothing.
            container.findViewById(R.id.room_get_lianmic_layout).setOnClickListener(this);
        } else {
            mUserAdapter.mShowBanzou = true;
            container.findViewById(R.id.room_get_lianmic_text).setVisibility(View.GONE);
            ((TextView) container.findViewById(R.id.room_get_lianmic_title)).setText("点歌模式");

            // The current account sees the button when it holds host mic; other users in a room
            // that supports host mic see only the tip.
            if (RoomUtils.isHostMic(room, Session.getCurrentAccount().uid)) {
                controlMicBtn.setVisibility(View.VISIBLE);
                updateControlMicBtnStatus();

            } else if (RoomUtils.isSupportHostMic(room)) {
                updateControlMicTips();
            }
        }
    }

    /**
     * Shows the control-mic tip only while the loaded mic list reports isControlMic; nothing
     * changes before the list or view exists.
     */
    private void updateControlMicTips() {
        if (mUserList == null || container == null)
            return;
        if (mUserList.isControlMic) {
            container.findViewById(R.id.room_control_mic_text).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.room_control_mic_text).setVisibility(View.GONE);
        }
    }

    /**
     * Styles the button by isControlMic: an active control shows the release label in the
     * highlight color, otherwise the control label in white.
     */
    private void updateControlMicBtnStatus() {
        if (mUserList == null || container == null)
            return;
        if (mUserList.isControlMic) {
            controlMicBtn.setTextColor(getResources().getColor(R.color.color_fd466e));
            controlMicBtn.setBackgroundResource(R.drawable.mainselectcolor_corner_rectangle);
            controlMicBtn.setText(R.string.release_mic);
        } else {
            controlMicBtn.setTextColor(getResources().getColor(R.color.white_ff));
            controlMicBtn.setBackgroundResource(R.drawable.white_corner_rectangle);
            controlMicBtn.setText(R.string.control_mic);
        }
    }

    private TextView room_get_lianmic_text;

    private Button controlMicBtn;

    /**
     * num only decides whether the link-mic notice is shown; the count text is re-fetched from the
     * server instead of being built from num, and only while that text is visible.
     */
    public void updateLianMianNum(int num) {
        if (mLianmaiUserList != null && room_get_lianmic_text.getVisibility() == View.VISIBLE) {
            mLianmaiUserList.setListener(mLianMaiUserRequestListener);
            mLianmaiUserList.refreshPage();
        }

        if (num > 0) {
            container.findViewById(R.id.btn_notify_lianmai).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the room, mode, mic queue, link-mic count and any open link-mic sub-list; it runs on
     * first load and on every pull-down.
     */
    private void refreshData() {
        // mRoom is replaced by getRoom() on every refresh, so a room passed to the constructor is
        // used only until the first refresh.
        mRoom = getRoom();
        updateMode(mRoom);
        if (mUserList != null) {
            isPullDown = true;
            mUserList.setListener(mUserRequestListener);
            mUserList.refreshPage();
        }
        if (mLianmaiUserList != null && room_get_lianmic_text.getVisibility() == View.VISIBLE) {
            // The link-mic count always goes to the network, so a cached size is never shown.
            mLianmaiUserList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
            mLianmaiUserList.setListener(mLianMaiUserRequestListener);
            mLianmaiUserList.refreshPage();
        }

        // fr is set only after the link-mic layout was tapped, so the sub-list is refreshed
        // together with this list once it has been opened.
        if (fr != null)
            fr.refreshData();
    }

    /**
     * Builds the adapter and both request objects. It requires a non-null room, from the
     * constructor or getRoom(), because its rid is read directly.
     */
    private void initData() {
        if (mRoom == null) {
            mRoom = getRoom();
        }
        // The adapter handles row clicks itself through setOnItemClickListener and reports icon,
        // process and message taps back through the UserItemClick callbacks set here.
        mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.MicList, getActivity(), true, mRoom, true);
        mUserAdapter.setHasInviteFooter(true);
        mUserAdapter.setUserItemClick(this);
        mListView.setOnItemClickListener(mUserAdapter);
        mListView.setAdapter(mUserAdapter);

        mUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
        mUserList.roomid = mRoom.rid;
        mUserList.setListener(mUserRequestListener);
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        mLianmaiUserList = new RoomUserList(RoomUserList.UserListType.GetMultiReqMics);
        mLianmaiUserList.roomid = mRoom.rid;
        mLianmaiUserList.setListener(mLianMaiUserRequestListener);

        // The first load goes through refreshData, so isPullDown is set and the adapter starts
        // from an empty state.
        refreshData();
    }

    @Override
    public void onPullDownToRefresh() {

        refreshData();

    }

    /**
     * Loads the next page when the list allows it; otherwise the spinner is stopped at once so it
     * does not hang.
     */
    @Override
    public void onPullUpToRefresh() {
        if (mUserList.canDoNext()) {
            mUserList.getNextPage();
        } else {
            mRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Returns the adapter's row count, or 0 before initData has created the adapter.
     */
    public int getMicNum() {
        return mUserAdapter != null ? mUserAdapter.getCount() : 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                KShareUtil.pop(this, getFragmentManager());
                break;
            case R.id.room_get_lianmic_layout:
                // The link-mic sub-list opens only in long-mic mode, and only when the activity is
                // an ILiveRoomActivity whose live-room fragment exists.
                if (mRoom != null && mRoom.isLongMic()) {
                    fr = new SimpleUserListFragment(mRouter, mRoom, SimpleUserListFragment.UserListType.Multi_Micer_List, null, true);
                    if (getActivity() instanceof ILiveRoomActivity) {
                        ILiveRoomActivity act = (ILiveRoomActivity) getActivity();
                        if (act.getSimpleLiveRoomFragment() != null)
                            KShareUtil.pushFromBottom(act.getSimpleLiveRoomFragment().getChildFragmentManager(), fr, R.id.container);
                    }
                    // The notice is hidden once the sub-list opens; it comes back only when
                    // updateLianMianNum gets a positive count.
                    container.findViewById(R.id.btn_notify_lianmai).setVisibility(View.GONE);
                }
                break;
            case R.id.control_mic_btn:
                MicMessage.MicType type;
                MicMessage msg = null;
                // Toggles host-mic control: an active control sends the end message, otherwise the
                // begin message. The UI changes only when the next list result reports the new
                // isControlMic.
                if (mUserList.isControlMic) {
                    type = MicMessage.MicType.Control_End_HostMic;
                    msg = new MicMessage(type, mRoom);
                } else {
                    type = MicMessage.MicType.Control_Begin_HostMic;
                    msg = new MicMessage(type, mRoom);
                }
                mRouter.sendMessage(msg.getSocketMessage(), false);

                break;
        }
    }

    /**
     * The open link-mic sub-list, kept so refreshData can refresh it as well.
     */
    SimpleUserListFragment fr;

    /**
     * Actions a mic-queue menu entry can map to; opList holds them in the same order as the labels
     * shown.
     */
    public enum OP {
        adjuct, cancel_mic, show_user_info, disconnect
    };

    /**
     * Runs the mic-queue menu choice: the clicked index picks the OP from opList, and action is
     * passed on when a mic is cancelled.
     */
    private class AlertSelected implements MMAlert.OnAlertSelectId {
        private User user;
        private MicMessage.CannelMicAction action = MicMessage.CannelMicAction.No;
        private ArrayList<OP> opList;

        public AlertSelected(User user, MicMessage.CannelMicAction action, ArrayList<OP> opList) {
            this.user = user;
            this.action = action;
            this.opList = opList;
        }

        @Override
        public void onClick(int whichButton) {
            OP op = null;
            // Button ids 101 and 102 are returned without doing anything.
            if (whichButton == 101 || whichButton == 102) {
                return;
            }

            // An index outside opList throws, and the exception is caught, so op stays null and
            // nothing is sent.
            try {
                op = opList.get(whichButton);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (op != null)
                switch (op) {
                    case adjuct:
                        adjustMic();
                        break;
                    case show_user_info:
                        showUserDialog(user);
                        break;
                    case cancel_mic:
                        cancelMic();
                        break;
                    case disconnect:
                        dissconnectRoom();
                        break;
                }
        }

        /**
         * Moves the user's mic entry up. The uid is filled in only when the target is someone
         * else, so a request about oneself carries only the mic id.
         */
        private void adjustMic() {
            MicMessage msg = new MicMessage(MicMessage.MicType.AdjustMic, mRoom);
            if (!user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                msg.mUid = user.mUid;
            }
            msg.mMicId = user.mMicId;
            mRouter.sendMessage(msg.getSocketMessage(), false);
        }

        private void cancelMic() {
            MicMessage msg = new MicMessage(MicMessage.MicType.CancelMic, mRoom);

            if (!user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                msg.mUid = user.mUid;
            }
            msg.mMicId = user.mMicId;
            // action tells the server whether a live mic or a queued entry is being removed, and
            // whether by the owner or by an admin.
            if (action != null) {
                msg.mAction = action;
            }

            mRouter.sendMessage(msg.getSocketMessage(), false);
        }

        /**
         * Only rooms with joinmode 2 are disconnected, and only through an ILiveRoomActivity host.
         */
        private void dissconnectRoom() {
            if (mRoom.joinmode == 2 && getActivity() != null && getActivity() instanceof ILiveRoomActivity) {
                ILiveRoomActivity mActivity = (ILiveRoomActivity) getActivity();
                mActivity.dissConnectInviteRoom();
            }
        }
    }

    /**
     * Runs the watcher menu choice by fixed index, matching the order showPopItemClickForUser
     * builds: 0 is profile, 1 is kick or mute, 2 is vice-admin toggle.
     */
    private class AlertSelectedForUser implements MMAlert.OnAlertSelectId {
        private User user;
        private boolean isAdmin = false;

        public AlertSelectedForUser(User user, boolean isAdmin) {
            super();
            this.user = user;
            this.isAdmin = isAdmin;
        }

        @Override
        public void onClick(int whichButton) {
            switch (whichButton) {
                case 0:
                    showUserDialog(user);
                    break;
                case 1:// 踢出房间或屏蔽发言
                    // isAdmin comes from the same check that put the kick label at index 1;
                    // otherwise index 1 is the local mute toggle.
                    if (isAdmin) {
                        if (getActivity() != null)
                            ((ILiveRoomActivity) getActivity()).kickOut(user, 3600L * 24);
                    } else {
                        // Muting is local only: a preference keyed by the user's uid is set when
                        // missing and removed when present, so each tap flips it.
                        boolean isMask = PreferencesUtils.loadPrefBoolean(getActivity(),
                                PreferencesUtils.getMaskKey(user.mUid), false);
                        if (isMask) {
                            PreferencesUtils.removePref(getActivity(), PreferencesUtils.getMaskKey(user.mUid));
                        } else {
                            PreferencesUtils.savePrefBoolean(getActivity(), PreferencesUtils.getMaskKey(user.mUid), true);
                        }
                    }
                    break;
                case 2: {
                    // The vice-admin state is re-checked at click time, so the request matches the
                    // label shown: a vice user is removed and anyone else is added.
                    boolean isVice = false;
                    if (mViceAdminRelation != null) {
                        isVice = mViceAdminRelation.isViceAdmin;
                    }
                    if (RoomUtils.isViceUser(mRoom, user.mUid) || isVice) {
                        addOrDelVice(true, user);
                    } else {
                        addOrDelVice(false, user);
                    }
                    break;
                }
                case 3: {
                    SimpleMessage kickMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Kick, mRoom);// 踢用户24小时
                    if (!user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                        kickMsg.mUid = user.mUid;
                    }
                    // 24L * 3600 equals 86400.
                    kickMsg.mKicktime = 24L * 3600;
                    mRouter.sendMessage(kickMsg.getSocketMessage(), false);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Created on first vice-admin change and reused afterwards; its isViceAdmin flag is also read
     * when menu labels are chosen.
     */
    private UserRelationship mViceAdminRelation = null;

    /**
     * Sends a remove request when del is true, otherwise an add request. The listener is attached
     * only once, and results appear as toasts. Nothing is sent without a room.
     */
    private void addOrDelVice(boolean del, User user) {
        if (mViceAdminRelation == null) {
            mViceAdminRelation = new UserRelationship();
            mViceAdminRelation.setListener(new SimpleRequestListener() {

                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    switch (obj.getAPIKey()) {
                        case APIKey_Add_Vice_Admin:
                        case APIKey_Del_Vice_Admin:
                            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.succeed));
                            break;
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
        }
        if (mRoom != null) {
            if (del) {
                mViceAdminRelation.delAdmin(user.mUid, mRoom.rid);
            } else {
                mViceAdminRelation.addAdmin(user.mUid, mRoom.rid);
            }

        }
    }

    /**
     * Builds the watcher menu. Taps on oneself or on a user without uid are ignored. Index 1 is
     * the kick entry for users with enough rank over the target, otherwise a mute or unmute
     * toggle. Room admins also get a vice-admin entry at index 2.
     */
    private void showPopItemClickForUser(User user) {
        if (user == null || user.mUid == null || user.mUid.equals(Session.getCurrentAccount().uid))
            return;

        ArrayList<String> itemList = new ArrayList<String>();
        itemList.add("查看用户资料");

        String[] items;
        boolean isAdmin = false;
        boolean isMask = PreferencesUtils.loadPrefBoolean(getActivity(), PreferencesUtils.getMaskKey(user.mUid), false);
        // Kick rights apply when the current user passes the plain isAdminUser check, or is an
        // admin (false flag) over a non-admin, or is a VIP over someone who is neither admin nor
        // VIP.
        if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid) ||
                (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false) && !RoomUtils.isAdminUser(mRoom, user.mUid, false)) ||
                (RoomUtils.isVipUser(mRoom, Session.getCurrentAccount().uid) && (!RoomUtils.isAdminUser(mRoom, user.mUid, false) &&
                        !RoomUtils.isVipUser(mRoom, user.mUid)))) {
            itemList.add("踢出房间24小时");
            isAdmin = true;
        } else {
            if (isMask) {
                itemList.add("解除屏蔽");
            } else {
                itemList.add("屏蔽他的发言");
            }
        }

        // 房间管理员
        if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid)) {
            // The label follows the same test AlertSelectedForUser uses at click time, so the
            // shown action and the sent request agree.
            boolean isVice = false;
            if (mViceAdminRelation != null) {
                isVice = mViceAdminRelation.isViceAdmin;
            }

            if (RoomUtils.isViceUser(mRoom, user.mUid) || isVice) {
                itemList.add(getString(R.string.del_vice));
            } else {
                itemList.add(getString(R.string.add_vice));
            }
        }
        items = new String[itemList.size()];
        items = itemList.toArray(items);
        // When only the profile entry remains, the profile opens directly without a one-item menu.
        if (items.length == 1 && "查看用户资料".equalsIgnoreCase(items[0])) {
            showUserDialog(user);
        } else {
            MMAlert.showAlertListView(getActivity(), getResources().getString(R.string.please_select), items, null, true, new AlertSelectedForUser(user,
                    isAdmin));
        }
    }

    /**
     * Builds the mic-queue menu for the row at pos. The code treats pos 0 as the entry that is on
     * the mic now and any other pos as a queued entry, and picks labels by long-mic or
     * song-request mode. itemList and opList always grow together so a menu index maps to its OP.
     */
    private void showPopItemClickForMic(User user, int pos) {
        if (user == null)
            return;
        boolean isAdmin = RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false);
        ULog.out("isAdminUser.uid=" + Session.getCurrentAccount().uid + "," + isAdmin);
        MicMessage.CannelMicAction action = MicMessage.CannelMicAction.No;
        ArrayList<String> itemList = new ArrayList<String>();
        ArrayList<OP> opList = new ArrayList<OP>();
        // Only admins get the priority entry, and only for pos 2 or higher; for example, an admin
        // tapping pos 3 sees priority first.
        if (isAdmin && pos > 1) {
            itemList.add("优先");
            opList.add(OP.adjuct);
        }
        // Removing one's own entry sends OnLine for pos 0 and OnList otherwise.
        if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
            if (pos == 0) {
                if (mRoom != null && mRoom.isLongMic()) {
                    itemList.add("下麦");
                    opList.add(OP.cancel_mic);
                } else {
                    itemList.add("切歌");
                    opList.add(OP.cancel_mic);
                }

                action = MicMessage.CannelMicAction.OnLine;
            } else {
                if (mRoom != null && mRoom.isLongMic()) {
                    itemList.add("取消排麦");
                    opList.add(OP.cancel_mic);
                } else {
                    itemList.add("删除点歌");
                    opList.add(OP.cancel_mic);
                }

                action = MicMessage.CannelMicAction.OnList;
            }
        } else {
            // 普通聊天方式
            if (mRoom.joinmode != 2) {
                // For example, in a non-private long-mic room, an admin tapping another user at
                // pos 3 gets priority, profile and cancel-queue, with action OnListByAdmin.
                itemList.add("查看用户资料");
                opList.add(OP.show_user_info);
                if (isAdmin) {
                    if (pos == 0) {
                        if (mRoom != null && mRoom.isLongMic()) {
                            itemList.add("下麦");
                            opList.add(OP.cancel_mic);
                        } else {
                            itemList.add("切歌");
                            opList.add(OP.cancel_mic);
                        }

                        // Admin removal of someone else uses the ByAdmin actions, so the server
                        // can tell it apart from removing oneself.
                        action = MicMessage.CannelMicAction.OnLineByAdmin;
                    } else {
                        if (mRoom != null && mRoom.isLongMic()) {
                            itemList.add("取消排麦");
                            opList.add(OP.cancel_mic);
                        } else {
                            itemList.add("删除点歌");
                            opList.add(OP.cancel_mic);
                        }

                        action = MicMessage.CannelMicAction.OnListByAdmin;
                    }
                }
                // 私聊模式下断开联麦
            } else {
                // In joinmode 2, an admin tapping pos 0 or 1 gets only the disconnect entry,
                // mapped to cancel_mic; a non-admin gets only the profile entry.
                if (isAdmin) {
                    // 断开联麦
                    if (pos <= 1) {
                        itemList.clear();
                        opList.clear();
                        itemList.add("断开");
                        opList.add(OP.cancel_mic);

                        // 取消排麦
                    } else {
                        itemList.add("查看用户资料");
                        opList.add(OP.show_user_info);
                        itemList.add("取消排麦");
                        opList.add(OP.cancel_mic);
                    }
                } else {
                    itemList.add("查看用户资料");
                    opList.add(OP.show_user_info);
                }
            }
        }

        String[] items = new String[itemList.size()];
        items = itemList.toArray(items);
        // A menu whose only action is the profile opens the profile directly.
        if (opList.size() == 1 && opList.get(0) == OP.show_user_info) {
            showUserDialog(user);
        } else {
            MMAlert.showAlertListView(getActivity(), getResources().getString(R.string.please_select), items, null, true, new AlertSelected(user,
                    action, opList));
        }

    }

    /**
     * The list position is shifted by the adapter offset, so the same index is used both to fetch
     * the user and as the pos for the mic menu.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) mUserAdapter.getItem(position - mUserAdapter.getOffset());
        switch (mType) {
            case Micer_List:
                showPopItemClickForMic(user, position - mUserAdapter.getOffset());
                break;
            case Watcher_List:
                showPopItemClickForUser(user);
                break;
        }
    }

    @Override
    public void onUserIconClick(User user, int pos) {
        switch (mType) {
            case Micer_List:
                // In joinmode 2 the profile opens from the mic list only when the current user is
                // not on a mic; in other modes it always opens.
                if (getActivity() instanceof ILiveRoomActivity
                        && ((ILiveRoomActivity) getActivity()).getRoom().joinmode == 2) {
                    // 只有自己没上麦才可以
                    if (!((ILiveRoomActivity) getActivity()).isInMic(Session.getCurrentAccount().uid)) {
                        showUserDialog(user);
                    }
                } else {
                    showUserDialog(user);
                }
                break;
            case Watcher_List:
                showUserDialog(user);
                break;
        }
    }

    /**
     * Created on the first host-mic change and reused, like mViceAdminRelation.
     */
    private UserRelationship mHostMicRelation = null;
    private Dialog mHostMicDialog;
    /**
     * Ids given to dialog items and matched again in the dialog callback.
     */
    private static final int TYPE_SHOW_DIALOG = 1;
    private static final int TYPE_ADD_HOSTMIC = 9;
    private static final int TYPE_DEL_HOSTMIC = 10;

    /**
     * Flips host-mic status: an existing host-mic user is removed, anyone else is added. A user
     * already on a mic is refused with a toast before any request is made.
     */
    private void addOrDelHostMic(User user) {

        if (user != null && (getActivity() instanceof ILiveRoomActivity && ((ILiveRoomActivity) getActivity()).isInMic(user.mUid))) {
            Toaster.showLongToast(getString(R.string.set_hostmic_error_inmic));
            return;
        }

        // The listener is attached before the support check, so it exists even when this call
        // sends nothing.
        if (mHostMicRelation == null) {
            mHostMicRelation = new UserRelationship();
            mHostMicRelation.setListener(new SimpleRequestListener() {

                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    switch (obj.getAPIKey()) {
                        case APIKey_Add_HostMic:
                            Toaster.showLongAtCenter(getActivity(), "添加操作成功");
                            break;
                        case APIKey_Del_HostMic:
                            Toaster.showLongAtCenter(getActivity(), "删除操作成功");
                            break;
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
        }

        if (!RoomUtils.isSupportHostMic(mRoom) || user == null) {
            return;
        }

        if (RoomUtils.isHostMic(mRoom, user.mUid)) {
            mHostMicRelation.delHostMic(user.mUid, mRoom.rid);
        } else {
            mHostMicRelation.addHostMic(user.mUid, mRoom.rid);
        }
    }

    /**
     * Shows either the host-mic option dialog or the plain profile dialog. In a room without
     * host-mic support, tapping oneself does nothing and others get the profile. With support,
     * admins get add/remove host-mic (plus profile for others), and a non-admin gets only remove
     * for their own host-mic.
     */
    public void showUserDialog(User user) {
        if (user == null) {
            return;
        }

        boolean isMe = user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
        boolean isSupportHost = RoomUtils.isSupportHostMic(mRoom);

        if (isMe && !isSupportHost) {
            return;
        }

        // When host-mic is supported but no option applies (a non-admin tapping someone else, or
        // themselves without host-mic), it falls through to the plain handling below.
        if (isSupportHost) {
            List<DialogManager.ItemInfo> lists = new ArrayList<DialogManager.ItemInfo>();

            // 管理员
            if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid)) {
                if (RoomUtils.isHostMic(mRoom, user.mUid)) {
                    lists.add(new DialogManager.ItemInfo(getString(R.string.del_hostmic), TYPE_DEL_HOSTMIC, 0));
                } else {
                    lists.add(new DialogManager.ItemInfo(getString(R.string.add_hostmic), TYPE_ADD_HOSTMIC, 0));
                }
                if (!isMe) {
                    lists.add(new DialogManager.ItemInfo(getString(R.string.look_user_info), TYPE_SHOW_DIALOG, 0));
                }

            } else {
                // 普通用户
                if (isMe && RoomUtils.isHostMic(mRoom, user.mUid)) {
                    lists.add(new DialogManager.ItemInfo(getString(R.string.del_hostmic), TYPE_DEL_HOSTMIC, 0));
                }
            }

            if (lists.size() > 0) {
                if (getActivity() != null) {
                    // A null entry and a cancel item with id 100 are appended after the real
                    // options; the callback switch does nothing for id 100.
                    lists.add(null);
                    lists.add(new DialogManager.ItemInfo(100, getString(R.string.cancel)));
                    mHostMicDialog = DialogManager.showSelectGroupDialog(getActivity(), lists, 1, new DialogManager.OnClickListener() {

                        @Override
                        public void onItemClick(int index, String result, DialogManager.ItemInfo itemData) {
                            // The dialog reference is cleared on every choice and on cancel, so
                            // mHostMicDialog is non-null only while the dialog is open.
                            mHostMicDialog = null;
                            switch (index) {
                                case TYPE_SHOW_DIALOG:
                                    LiveDialogUtil.showUserDialog(getActivity(), user, mRoom);
                                    break;
                                case TYPE_ADD_HOSTMIC:
                                case TYPE_DEL_HOSTMIC:
                                    addOrDelHostMic(user);
                                    break;
                            }
                        }

                        @Override
                        public void onCancel() {
                            mHostMicDialog = null;
                        }
                    }).dialog;

                }
                // Returns after building options even when there is no activity, so the plain
                // profile dialog is never shown as well.
                return;
            }

        }

        if (isMe) {
            return;
        }

        LiveDialogUtil.showUserDialog(getActivity(), user, mRoom);
    }

    /**
     * Process-button taps open the same menus as row taps, but pos arrives from the adapter as is,
     * without the offset shift.
     */
    @Override
    public void onUserProcessClick(User user, int pos) {
        switch (mType) {
            case Micer_List:
                showPopItemClickForMic(user, pos);
                break;
            case Watcher_List:
                showPopItemClickForUser(user);
                break;
        }

    }

    @Override
    public void onConnectMicClick(View view, User user, int pos) {
    }

    /**
     * Opens a private chat. Taps on oneself or on a user without uid are ignored, anonymous
     * accounts get the login prompt, and nothing happens without an ILiveRoomActivity host and a
     * shared room.
     */
    @Override
    public void onSendMessageClick(User user, int pos) {
        if (user == null || user.mUid == null || user.mUid.equals(Session.getCurrentAccount().uid))
            return;

        if (Session.getCurrentAccount().isAnonymous()) {
            KShareUtil.tipLoginDialog(getActivity());
        } else {

            if (getActivity() instanceof ILiveRoomActivity && LiveRoomShareObject.getInstance().mRoom != null) {
                LiveObject primaryLiveObj = ((ILiveRoomActivity) getActivity()).findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
                LiveObject secondaryLiveObj = ((ILiveRoomActivity) getActivity()).findLiveObj(LiveObjectController.LiveObjectIndex.Secondary);
                // 查找己点上麦的小咖的index
                LiveObjectController.LiveObjectIndex selfLiveIndex = ((ILiveRoomActivity) getActivity()).findMicUser(Session.getCurrentAccount().uid);
                // otherLiveIndex becomes Secondary when the current user holds Primary; otherwise
                // it keeps selfLiveIndex, which is Secondary or null.
                LiveObjectController.LiveObjectIndex otherLiveIndex = selfLiveIndex;

                if (selfLiveIndex == LiveObjectController.LiveObjectIndex.Primary) {
                    otherLiveIndex = LiveObjectController.LiveObjectIndex.Secondary;
                } else {
                    otherLiveIndex = selfLiveIndex;
                }

                LiveObject otherLiveObj = ((ILiveRoomActivity) getActivity()).findLiveObj(otherLiveIndex);

                // Private模式下
                if (LiveRoomShareObject.getInstance().mRoom.joinmode == 2) {
                    // 有一方小咖未上麦
                    if (primaryLiveObj == null || secondaryLiveObj == null) {
                        // In joinmode 2 both live slots must be filled, otherwise the tap does
                        // nothing.
                        return;
                    }

                    // 自己上麦
                    if (selfLiveIndex != null) {
                        // 私聊上麦的人
                        if (user.mUid.equalsIgnoreCase(otherLiveObj.getUser().mUid)) {
                            // A user on a mic cannot message the other on-mic user here; a toast
                            // explains this.
                            ToastUtil.showLong(getString(R.string.cannot_private_msg));
                            return;
                        }
                    } else {
                        // 私聊上麦的人：跳转到他的房间再私聊
                        if (secondaryLiveObj.getUser().mUid.equalsIgnoreCase(user.mUid)) {
                            // A user not on a mic who tries to message the Secondary slot's user
                            // is offered a jump to that user's room instead.
                            Activity activity = getActivity();
                            if (activity instanceof ILiveRoomActivity) {
                                ILiveRoomActivity roomActivity = (ILiveRoomActivity) activity;
                                roomActivity.showJumpRoomDialog(user.mRid, getResources().getString(R.string.room_private_chat));
                            }
                            return;
                        }
                    }

                }
                // Every case that was not stopped above, including all rooms outside joinmode 2,
                // reaches the normal private message.
                sendPrivateMsg(user);
            }
        }

    }

    /**
     * Hands the user to the hosting activity to open the private message; hosts that are not
     * ILiveRoomActivity are ignored.
     */
    private void sendPrivateMsg(User user) {
        Activity activity = getActivity();
        if (activity instanceof ILiveRoomActivity) {
            ((ILiveRoomActivity) activity).sendMessage(user, true);
        }
    }
}
