/*
 * Shows a room's mic request list and one action button whose meaning depends on mType: request
 * the mic, leave the mic, or cancel the user's own request. refreshData loads the list through a
 * RoomUserList of type GetMics and, in its callback, fills the adapter, sets the empty view and
 * the button label. The fragment does not act on the room directly; every action goes out as a
 * MicEvent or DismissEvent on the EventBus. Incoming MicEvent and MicRequestListRefreshEvent
 * messages change mType or mPos and reload the list. EventBus registration lasts from onCreateView
 * to onDestroyView.
 */
package cn.symetix.gallavia.room;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.symetix.gallavia.event.DismissEvent;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.MicRequestListRefreshEvent;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.RequestMicAdapter;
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

public class ApplyMicListFragment extends BaseFragment {
    /**
     * The TYPE values choose what the button does and says; TYPE_LIST_MIC is also set at runtime
     * once the current user is found in the loaded list.
     */
    public static final int TYPE_UP_MIC = 1;
    public static final int TYPE_DOWN_MIC = 2;
    public static final int TYPE_LIST_MIC = 3;
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ROOM = "extra_room";
    public static final String EXTRA_POS = "extra_pos";
    public static final String EXTRA_INDEX = "extra_index";
    public static final String EXTRA_IS_ADMIN = "extra_is_admin";
    @BindView(R.id.tvEmptyView)
    TextView tvEmptyView;



    @BindView(R.id.requestMicBtn)
    TextView requestMicBtn;

    @BindView(R.id.micUserListView)
    RecyclerView micUserListView;


    @BindView(R.id.listLayout)
    ViewGroup listLayout;

    /**
     * Starts as the EXTRA_TYPE argument, but refreshData, onMicEvent and
     * onMicRequestListRefreshEvent can each overwrite it, so the button branch taken depends on
     * the latest change.
     */
    private int mType;
    /**
     * Position forwarded in the type 16 MicEvent when the user asks for the mic.
     */
    private int mPos;
    private RequestMicAdapter mRequestMicAdapter;
    /**
     * Replaced on every refreshData call; onMicEvent calls refreshPage on whichever instance was
     * built last.
     */
    private RoomUserList mRoomUserList;
    private Room mRoom;

    private boolean isAdmin;

    public ApplyMicListFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the values in the arguments Bundle, so they are read back in onCreate when the
     * fragment is recreated; the Room goes in through putSerializable.
     */
    public static ApplyMicListFragment newInstance(int type, Room room, int pos, boolean isAdmin) {
        ApplyMicListFragment fragment = new ApplyMicListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putSerializable(EXTRA_ROOM, room);
        args.putInt(EXTRA_POS, pos);
        args.putBoolean(EXTRA_IS_ADMIN, isAdmin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments every field keeps its default: mType 0, which matches no button
        // branch, mRoom null, mPos 0 and isAdmin false.
        if (getArguments() != null) {
            mType = getArguments()
                .getInt(EXTRA_TYPE);
            mRoom = (Room) getArguments()
                .getSerializable(EXTRA_ROOM);
            mPos = getArguments()
                .getInt(EXTRA_POS, 0);
            isAdmin = getArguments()
                .getBoolean(EXTRA_IS_ADMIN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_mic2, container, false);
        ButterKnife.bind(this, view);
        // Registering here and unregistering in onDestroyView limits event delivery to the time
        // the bound views exist, which the handlers use.
        EventBus.getDefault()
            .register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshData();
        // The user who currently holds the room's host mic cannot press the button.
        if (isHostMic(Session.getCurrentAccount().uid)) {
            requestMicBtn.setEnabled(false);
        } else {
            requestMicBtn.setEnabled(true);
        }
        micUserListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter's third argument is true only for an admin when mRoom.status equals 2.
        mRequestMicAdapter = new RequestMicAdapter(getActivity(), R.layout.layout_request_mic_list, isAdmin && mRoom.status == 2);

        micUserListView.setAdapter(mRequestMicAdapter);

        requestMicBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                // Anonymous accounts are sent to third-party login instead of requesting, and the
                // panel is dismissed.
                if (mType == TYPE_UP_MIC) {
                    if (Session.getCurrentAccount().isAnonymous()) {
                        LoginByThirdActivity.launch(getActivity(), LiveRoomAgoraFragment.TAG_ROOM_FRAGMENT);
                        EventBus.getDefault()
                            .post(new DismissEvent());
                        return;
                    }

                    if (isHostMic(Session.getCurrentAccount().uid)) {
                        EventBus.getDefault()
                            .post(new DismissEvent());
                        return;
                    }

                    // A type 16 MicEvent carries mPos so the receiver knows which slot was asked
                    // for.
                    MicEvent micEvent = new MicEvent(16);
                    micEvent.pos = mPos;
                    EventBus.getDefault()
                        .post(micEvent);
                } else if (mType == TYPE_DOWN_MIC) {
                    EventBus.getDefault()
                        .post(new MicEvent(7));
                    EventBus.getDefault()
                        .post(new DismissEvent());
                } else if (mType == TYPE_LIST_MIC) {
                    // Finds the current user's own entry in the shown list; with several matches
                    // the last one wins, and with none nothing is posted and no toast is shown.
                    User user = null;
                    for (User u : mRequestMicAdapter.getDataList()) {
                        if (u.mUid.equals(Session.getCurrentAccount().uid)) {
                            user = u;
                        }
                    }

                    if (user != null) {
                        EventBus.getDefault()
                            .post(new MicEvent(14, user, isAdmin));
                        Toaster.showShortToast(getResources().getString(R.string.req_mic_cancel));
                    }

                }
            }
        });

        // Admins get the options dialog for any row at its real position; other users only for
        // their own row, passed as position 0 so the priority option is left out.
        mRequestMicAdapter
            .setOnMicRequestClickListener(new RequestMicAdapter.OnMicRequestClickListener() {

                @Override
                public void onMicRequestClick(User user, int position) {
                    if (isAdmin) {
                        popDialog(user, position);
                    } else {
                        if (user.mUid != null && user.mUid.equals(Session.getCurrentAccount().uid)) {
                            popDialog(user, 0);
                        }
                    }

                }

                // Agreeing posts a type 6 MicEvent marked Accept for that user.
                @Override
                public void onAgree(User user) {

                    EventBus.getDefault()
                        .post(new MicEvent(6, user, BaseMessage.ACKType.Accept, true));
                }
            });
    }

    /**
     * Type 2 about the current user sets mType back to TYPE_UP_MIC before reloading the list; type
     * 11 only reloads; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicEvent(MicEvent micEvent) {
        if (micEvent.type == 2) {
            if (micEvent.uid.equals(Session.getCurrentAccount().uid)) {
                mType = TYPE_UP_MIC;
            }

            mRoomUserList.refreshPage();

        } else if (micEvent.type == 11) {
            mRoomUserList.refreshPage();
        }
    }

    /**
     * Takes the new button type and slot position from the event, then builds a fresh list
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicRequestListRefreshEvent(MicRequestListRefreshEvent micRequestListRefreshEvent) {
        mType = micRequestListRefreshEvent.type;
        mPos = micRequestListRefreshEvent.position;
        refreshData();
    }

    @Override
    protected void getArgs() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault()
            .unregister(this);
    }

    /**
     * Compares case-insensitively and returns false when the room, the uid, the host micer or its
     * uid is missing or empty.
     */
    public boolean isHostMic(String uid) {
        return (mRoom != null && uid != null && mRoom.hostMicer != null && !TextUtils.isEmpty(mRoom.hostMicer.mUid) && mRoom.hostMicer.mUid
            .equalsIgnoreCase(uid));
    }

    /**
     * Builds a new GetMics request for this room each time; getNextPage at the end sends it, and
     * the listener applies the result later.
     */
    private void refreshData() {
        mRoomUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
        mRoomUserList.roomid = mRoom.rid;
        mRoomUserList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj req) {
                super.onRequestFinished(req);
                // Results that arrive after the fragment is detached are dropped, because
                // getResources and the views need an attached fragment.
                if (req instanceof RoomUserList && isAdded()) {
                    // An empty result clears the adapter and shows a type-specific empty text; in
                    // TYPE_LIST_MIC the empty view keeps its old text.
                    if (((RoomUserList) req).mUserList.size() == 0) {
                        tvEmptyView.setVisibility(View.VISIBLE);
                        if (mType == TYPE_UP_MIC) {
                            tvEmptyView.setText(getResources().getString(R.string.mic_list_empty));
                        } else if (mType == TYPE_DOWN_MIC) {
                            tvEmptyView.setText(getResources().getString(R.string.down_mic_list_empty));
                        }
                        mRequestMicAdapter.getDataList()
                            .clear();
                        mRequestMicAdapter.notifyDataSetChanged();
                    } else {
                        tvEmptyView.setVisibility(View.GONE);
                        // The adapter's list is cleared and refilled in place, so the adapter
                        // keeps its own list object.
                        mRequestMicAdapter.getDataList()
                            .clear();
                        mRequestMicAdapter.getDataList()
                            .addAll(((RoomUserList) req).mUserList);
                        mRequestMicAdapter.notifyDataSetChanged();
                    }

                    // The label is first set from mType, then overridden if the current user
                    // appears in the list; listContains reads the adapter, so this must run after
                    // it is filled. For example, a list of three that includes the user sets mType
                    // to TYPE_LIST_MIC and the label to the cancel text.
                    if (mType == TYPE_UP_MIC) {
                        requestMicBtn.setText(getResources().getString(R.string.request_mic));
                    } else if (mType == TYPE_DOWN_MIC) {
                        requestMicBtn.setText(getResources().getString(R.string.room_down_mic));
                    }
                    if (listContains(Session.getCurrentAccount().uid)) {
                        mType = TYPE_LIST_MIC;
                        requestMicBtn.setText(getResources().getString(R.string.mic_request_cancel));
                    }
                }

            }

            // Failure and cancel only call super; the list, empty view and button keep their
            // previous state.
            @Override
            public void onRequestFailed(RequestObj req) {
                super.onRequestFailed(req);
            }

            @Override
            public void onRequestCancel(RequestObj req) {
                super.onRequestCancel(req);
            }
        });
        mRoomUserList.getNextPage();
    }

    /**
     * Linear scan with case-sensitive equals, unlike the case-insensitive match in isHostMic.
     */
    private boolean listContains(String uid) {
        for (int i = 0; i < mRequestMicAdapter.getDataList()
            .size(); i++) {
            if (mRequestMicAdapter.getDataList()
                .get(i).mUid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * At position 0 the priority item is left out, so the list holds delete, a null entry and
     * cancel.
     */
    private void popDialog(final User user, final int position) {
        ArrayList<DialogManager.ItemInfo> itemInfo = new ArrayList<DialogManager.ItemInfo>() {{
            if (position != 0) {
                add(new DialogManager.ItemInfo(0, getResources().getString(R.string.high_priority), 0));
            }
            add(new DialogManager.ItemInfo(1, getResources().getString(R.string.delete_mic_request), 0));
            add(null);
            add(new DialogManager.ItemInfo(2, getResources().getString(R.string.cancel), 0));
        }};

        DialogManager.showSelectGroupDialog(getContext(), itemInfo, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int index, String name, DialogManager.ItemInfo itemInfo) {
                // Case 0 posts a type 1 MicEvent only when position is not 0; case 1 posts a type
                // 14 MicEvent with isAdmin; any other index, cancel included, does nothing.
                switch (index) {
                    case 0:
                        if (position != 0) {
                            EventBus.getDefault()
                                .post(new MicEvent(1, user));
                        }
                        break;
                    case 1:
                        EventBus.getDefault()
                            .post(new MicEvent(14, user, isAdmin));
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
