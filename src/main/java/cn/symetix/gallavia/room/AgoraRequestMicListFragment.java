/*
 * Shows the users returned by a GetMics room user list request for the current room, together with
 * one button whose action depends on mType: request to go on the mic, leave it, or cancel the
 * user's own pending request. Clicks and row actions become MicEvent or AaRequestMicListEvent
 * posts on the default EventBus. Incoming MicEvent and MicRequestListRefreshEvent posts reload the
 * list. Each load's callback refills the adapter, sets the title, empty text and button label, and
 * switches mType to TYPE_LIST_MIC when the current account appears in the list. mRoom must be
 * non-null before onViewCreated, because refreshData reads mRoom.rid.
 */
package cn.symetix.gallavia.room;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.MicRequestListRefreshEvent;
import cn.symetix.gallavia.room.agora.ui.dialog.RequestMicListDialog;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.RequestMicAdapter;
import cn.symetix.gallavia.room.event.AaRequestMicListEvent;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.DialogManager;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Toaster;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * RTC麦位列表fragment
 *
 */
public class AgoraRequestMicListFragment extends BaseFragment {

    final public static String TAG = RequestMicListDialog.class.getSimpleName();

    /**
     * These three modes choose both the button label set in the refresh callback and the branch
     * taken in the button's click handler.
     */
    public static final int TYPE_UP_MIC = 1;
    public static final int TYPE_DOWN_MIC = 2;
    public static final int TYPE_LIST_MIC = 3;

    @BindView(R.id.tvRequestMicTitle)
    TextView tvRequestMicTitle;
    @BindView(R.id.tvEmptyView)
    TextView tvEmptyView;
    @BindView(R.id.requestMicBtn)
    TextView requestMicBtn;
    @BindView(R.id.micUserListView)
    RecyclerView micUserListView;
    @BindView(R.id.listLayout)
    ViewGroup listLayout;

    private RequestMicAdapter mRequestMicAdapter;
    private RoomUserList mRoomUserList;
    private Room mRoom;
    /**
     * Current button mode. It is set by refresh events and by type 2 mic events for this account,
     * and the load callback switches it to TYPE_LIST_MIC.
     */
    private int mType;
    /**
     * Position sent with the go-on-mic request (event type 16). It is replaced by each
     * MicRequestListRefreshEvent.
     */
    private int mPos;
    private boolean isAdmin;
    private boolean isOnMic;
    /**
     * True only after this user clicked the go-on-mic button. onDestroyView resets it.
     */
    private boolean isUpMic = false;

    /**
     * Stores the five values in the arguments bundle under keys named after the fields. The room
     * goes in through putSerializable, so Room has to be Serializable.
     */
    public static AgoraRequestMicListFragment newInstance(int type, Room room, int pos, boolean isAdmin, boolean isOnMic) {
        AgoraRequestMicListFragment f = new AgoraRequestMicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mType", type);
        bundle.putSerializable("mRoom", room);
        bundle.putInt("mPos", pos);
        bundle.putBoolean("isAdmin", isAdmin);
        bundle.putBoolean("isOnMic", isOnMic);

        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    /**
     * Binds the ButterKnife fields and registers on the bus. This registration is paired with the
     * unregister in onDestroyView.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_agora_request_mic, container, false);
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only one flag is reset per destroy: isUpMic if it was set, otherwise isOnMic.
        if (isUpMic) {
            isUpMic = false;
        } else {
            if (isOnMic) {
                isOnMic = false;
            }
        }
        // Without this, the bus would keep calling the handlers, which reload data and touch
        // views, after the view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshData();
        micUserListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter's third argument is true only for an admin when the room status equals 2.
        mRequestMicAdapter = new RequestMicAdapter(getActivity(), R.layout.layout_request_mic_list, isAdmin && mRoom.status == 2);
        micUserListView.setAdapter(mRequestMicAdapter);

        requestMicBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // An anonymous account is sent to third-party login and an event is posted. It
                // then returns without asking for the mic.
                if (mType == TYPE_UP_MIC) { // 申请上麦
                    if (Session.getCurrentAccount().isAnonymous()) {
                        LoginByThirdActivity.launch(getActivity(), LiveRoomAgoraFragment.TAG_ROOM_FRAGMENT);
                        EventBus.getDefault().post(new AaRequestMicListEvent(AaRequestMicListEvent.Type.reqMicBtnCickedForUpMic));
                        return;
                    }
                    // If this user already holds the host mic, a toast is shown and no event is
                    // posted.
                    if (isHostMic(Session.getCurrentAccount().uid)) {
                        Toaster.showShort(getActivity(), "您已在麦上");
                        return;
                    }
                    // Set before posting, so onDestroyView can tell that the go-on-mic path was
                    // taken.
                    isUpMic = true;
                    MicEvent micEvent = new MicEvent(16);
                    micEvent.pos = mPos;
                    EventBus.getDefault().post(micEvent);
                } else if (mType == TYPE_DOWN_MIC) { // 申请下麦
                    EventBus.getDefault().post(new MicEvent(7));
                    EventBus.getDefault().post(new AaRequestMicListEvent(AaRequestMicListEvent.Type.reqMicBtnCickedForDownMic));
                } else if (mType == TYPE_LIST_MIC) {
                    // The loop keeps the last row whose uid matches the current account. If no row
                    // matches, nothing is posted and no toast appears.
                    User user = null;
                    for (User u : mRequestMicAdapter.getDataList()) {
                        if (u.mUid.equals(Session.getCurrentAccount().uid)) {
                            user = u;
                        }
                    }
                    if (user != null) {
                        MicEvent micEvent = new MicEvent(14, user, isAdmin);
                        EventBus.getDefault().post(micEvent);
                        Toaster.showShortToast(getResources().getString(R.string.req_mic_cancel));
                    }
                }
            }
        });

        mRequestMicAdapter.setOnMicRequestClickListener(new RequestMicAdapter.OnMicRequestClickListener() {
            @Override
            public void onMicRequestClick(User user, int mPos) {
                // Admins get the dialog for any row, with its real position. Other users get it
                // only for their own row, with position 0, so the priority item is left out.
                if (isAdmin) {
                    popDialog(user, mPos);
                } else {
                    if (user.mUid == null) {
                        return;
                    }
                    if (user.mUid.equals(Session.getCurrentAccount().uid)) {
                        popDialog(user, 0);
                    }
                }
            }

            @Override
            public void onAgree(User user) {
                // Accepting a row posts event type 6 with an Accept ack and true.
                MicEvent micEvent = new MicEvent(6, user, BaseMessage.ACKType.Accept, true);
                EventBus.getDefault().post(micEvent);
            }
        });

        tvRequestMicTitle.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicEvent(MicEvent event) {
        // Type 2 for this account puts the button back into go-on-mic mode. Types 2 and 11 both
        // reload the existing request, and every other type is ignored.
        if (event.type == 2) {
            if (event.uid.equals(Session.getCurrentAccount().uid)) {
                mType = TYPE_UP_MIC;
            }
            mRoomUserList.refreshPage();
        } else if (event.type == 11) {
            mRoomUserList.refreshPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicRequestListRefreshEvent(MicRequestListRefreshEvent event) {
        // All three values are replaced first, so the callback of the new load labels the button
        // for the new mode.
        this.mType = event.type;
        this.mPos = event.position;
        this.isOnMic = event.isOnMic;
        refreshData();
    }

    private void popDialog(User user, int position) {
        // Items are built in order: the priority item (id 0) only when position is not 0, then
        // delete (id 1), a null entry, then cancel (id 2). For example, position 3 gives four
        // entries and position 0 gives three.
        ArrayList<DialogManager.ItemInfo> items = new ArrayList<DialogManager.ItemInfo>() {
            {
                if (position != 0) {
                    add(new DialogManager.ItemInfo(0, getResources().getString(R.string.high_priority), 0));
                }
                add(new DialogManager.ItemInfo(1, getResources().getString(R.string.delete_mic_request), 0));
                add(null);
                add(new DialogManager.ItemInfo(2, getResources().getString(R.string.cancel), 0));
            }
        };
        DialogManager.showSelectGroupDialog(getContext(), items, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int index, String s, DialogManager.ItemInfo info) {
                switch (index) {
                    case 0:
                        // Index 0 posts event type 1 only when position is not 0. Index 1 posts
                        // type 14, the same type the cancel button uses, and index 2 does nothing.
                        if (position == 0) {
                            break;
                        } else {
                            MicEvent micEvent = new MicEvent(1, user);
                            EventBus.getDefault().post(micEvent);
                        }
                        break;
                    case 1:
                        MicEvent micEvent = new MicEvent(14, user, isAdmin);
                        EventBus.getDefault().post(micEvent);
                        break;
                    case 2:
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Uses an exact, case-sensitive uid match, while isHostMic ignores case. So "AbC" and "abc"
     * count as the host mic but not as a list member.
     */
    private boolean listContains(String uid) {
        for (int i = 0; i < mRequestMicAdapter.getDataList().size(); i++) {
            if (mRequestMicAdapter.getDataList().get(i).mUid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false on a null room, a null uid, no host micer, or an empty host uid. Only then
     * does it compare the uids, ignoring case.
     */
    public boolean isHostMic(String uid) {
        return mRoom != null && uid != null && mRoom.hostMicer != null && !TextUtils.isEmpty(mRoom.hostMicer.mUid) &&
                mRoom.hostMicer.mUid.equalsIgnoreCase(uid);
    }

    private void refreshData() {
        // A new request object replaces the old one on every call. Later refreshPage calls from
        // mic events therefore act on the newest request.
        mRoomUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
        mRoomUserList.roomid = mRoom.rid;

        mRoomUserList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // Results are dropped once the fragment is detached, because getResources and the
                // bound views need an attached fragment.
                if (obj instanceof RoomUserList && isAdded()) {
                    if (((RoomUserList) obj).mUserList.size() == 0) {
                        tvRequestMicTitle.setText(getResources().getString(R.string.current_no_user_on_mic));
                        // The empty text is set only in up or down mode. In TYPE_LIST_MIC mode it
                        // keeps whatever text it had before.
                        tvEmptyView.setVisibility(View.VISIBLE);
                        if (mType == TYPE_UP_MIC) {
                            tvEmptyView.setText(getResources().getString(R.string.mic_list_empty));
                        } else if (mType == TYPE_DOWN_MIC) {
                            tvEmptyView.setText(getResources().getString(R.string.down_mic_list_empty));
                        }
                        mRequestMicAdapter.getDataList().clear();
                        mRequestMicAdapter.notifyDataSetChanged();
                    } else {
                        // The count goes into the title format. For example, three users give the
                        // title string formatted with 3.
                        tvRequestMicTitle.setText(getResources().getString(R.string.current_user_count_on_mic, ((RoomUserList) obj).mUserList.size()));
                        tvEmptyView.setVisibility(View.GONE);
                        mRequestMicAdapter.getDataList().clear();
                        mRequestMicAdapter.getDataList().addAll(((RoomUserList) obj).mUserList);
                        mRequestMicAdapter.notifyDataSetChanged();
                    }
                    if (mType == TYPE_UP_MIC) {
                        requestMicBtn.setText(getResources().getString(R.string.request_mic));
                    } else if (mType == TYPE_DOWN_MIC) {
                        requestMicBtn.setText(getResources().getString(R.string.room_down_mic));
                    }
                    // This check runs after the mode label, so being in the list always wins: the
                    // mode becomes TYPE_LIST_MIC and the button reads as cancel.
                    if (listContains(Session.getCurrentAccount().uid)) {
                        mType = TYPE_LIST_MIC;
                        requestMicBtn.setText(getResources().getString(R.string.mic_request_cancel));
                    }
                }
            }
        });
        // Starts the load. Results arrive only through the listener set above.
        mRoomUserList.getNextPage();
    }
}
