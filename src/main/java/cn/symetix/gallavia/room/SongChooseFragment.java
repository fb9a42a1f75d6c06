/*
 * Shows a room's queue of requested songs in a dismissible panel and routes the viewer's actions
 * on it to the rest of the room over EventBus. The room, an on-mic flag and a uid arrive as
 * fragment arguments. After the view exists, the uid's seat (host, guest or privileged owner)
 * decides which buttons appear, and the list is fetched through a RoomUserList request that is
 * created once and refreshed on demand. Clicks and dialog choices do no work here: they post
 * SongEvent, MicEvent, UserInfoEvent or DismissEvent, and a SongEvent of type 3 coming back
 * triggers a reload. The EventBus subscription is tied to the view, registered in onCreateView and
 * dropped in onDestroyView.
 */
package cn.symetix.gallavia.room;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.DismissEvent;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.SongEvent;
import cn.symetix.gallavia.room.agora.event.UserInfoEvent;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.SongAdapter;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.SongChooseAdapter;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.utils.DialogManager;

import com.jakewharton.rxbinding2.view.RxView;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Toaster;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongChooseFragment extends BaseFragment {
    public static final String TAG = "SongChooseFragment";

    /**
     * Argument keys; the room itself is stored under the literal key "room", which onCreate reads
     * back.
     */
    public static final String EXTRA_IS_ON_MIC = "extra_is_on_mic";
    public static final String EXTRA_UID = "extra_uid";

    RecyclerView songListView;
    TextView chooseSongBtn;
    TextView tvEmptyView;
    LinearLayout notHostLayout;
    LinearLayout hostLayout;
    TextView controlMic;
    TextView controlGetSong;
    TextView tvAnchorTip;
    TextView tvChooseSongTip;
    RelativeLayout contentLayout;
    ViewGroup rootLayout;

    /**
     * Created by the first getSongs call and reused afterwards; holds the last fetched queue and
     * the isControlMic flag, and stays null until then, which is why the click handlers test it
     * first.
     */
    private RoomUserList mUserList;
    private Room mRoom;
    private SongChooseAdapter mSongAdapter;
    /**
     * Decides both how the choose-song button is styled and whether clicking it does anything.
     */
    private boolean isOnMic;
    /**
     * Role checks that shape the layout use this uid, while the per-song click and cancel checks
     * use the current session account instead.
     */
    private String mUid;

    /**
     * Packing the values into arguments lets Android restore them when it re-creates the fragment;
     * Room must be Serializable for putSerializable.
     */
    public static SongChooseFragment newInstance(Room room, boolean isOnMic, String uid) {
        SongChooseFragment fragment = new SongChooseFragment();
        Bundle args = new Bundle();
        args.putSerializable("room", room);
        args.putBoolean(EXTRA_IS_ON_MIC, isOnMic);
        args.putString(EXTRA_UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getArgs() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields keep their defaults: null, false and null.
        if (getArguments() != null) {
            mRoom = (Room) getArguments().getSerializable("room");
            isOnMic = getArguments().getBoolean(EXTRA_IS_ON_MIC);
            mUid = getArguments().getString(EXTRA_UID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_choose2, container, false);
        ButterKnife.bind(this, view);

        // Paired with the unregister in onDestroyView, so the fragment receives events only while
        // its view exists.
        EventBus.getDefault().register(this);

        // The label for the get-song button is chosen from the shared room object and the
        // logged-in account, not from mRoom and mUid.
        Room room = LiveRoomShareObject.getInstance().getRoom();
        if (room != null) {

            String accountId = Session.getCurrentAccount().uid;

            boolean isHost;

            // A room with no host seat counts as not hosted; TextUtils.equals also treats a null
            // uid safely.
            if (room.hostMicer != null && TextUtils.equals(accountId, room.hostMicer.mUid)) {
                isHost = true;
            } else {
                isHost = false;
            }

            if (isHost) {
                controlGetSong.setText(R.string.get_song);
            } else {
                controlGetSong.setText(R.string.head_findsong);
            }
        }

        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Host, guest and privileged owner seats get hostLayout with the mic and get-song buttons;
        // everyone else gets notHostLayout, where the choose button is accent-styled when on mic,
        // or light-styled with the tip shown when not.
        if (isHostOrVIPMic(mUid)) {
            tvChooseSongTip.setVisibility(View.GONE);
            hostLayout.setVisibility(View.VISIBLE);
            notHostLayout.setVisibility(View.GONE);
            controlMic.setBackgroundResource(R.drawable.bb_medium_accent_btn_bg_shape);
            controlGetSong.setVisibility(View.VISIBLE);
            controlGetSong.setBackgroundResource(R.drawable.bb_medium_accent_btn_bg_shape);
        } else {
            controlGetSong.setVisibility(View.GONE);
            hostLayout.setVisibility(View.GONE);
            notHostLayout.setVisibility(View.VISIBLE);
            if (isOnMic) {
                tvChooseSongTip.setVisibility(View.GONE);
                chooseSongBtn.setBackgroundResource(R.drawable.bb_medium_accent_btn_bg_shape);
                chooseSongBtn.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(),R.attr.second_text_normal_color, R.color.bb_text_normal));
            } else {
                tvChooseSongTip.setVisibility(View.VISIBLE);
                // Both attribute lookups fall back to the given resource when the theme lacks the
                // attribute.
                chooseSongBtn.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.bb_large_widget_background, R.drawable.bb_medium_light_btn_bg_shape));
                chooseSongBtn.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_normal_color, R.color.bb_text_normal));
            }
        }

        songListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The flag for the adapter is computed once from mUid here; later role changes do not
        // reach the adapter until the view is rebuilt.
        mSongAdapter = new SongChooseAdapter(this.getActivity(), R.layout.layout_song_choose_list, canQieGe(mUid));
        songListView.setAdapter(mSongAdapter);

        mSongAdapter.notifyDataSetChanged();

        // Started only after the adapter is set, because the request callback writes straight into
        // the adapter's list.
        getSongs(mRoom.rid);

        mSongAdapter.setOnSongClickListener(new SongAdapter.OnSongClickListener() {

            @Override
            public void onSongClick(User user, int position) {

                // An admin gets the dialog with admin items; a non-admin gets the dialog only for
                // their own entry; tapping anyone else's entry opens that user's info.
                if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false)) {
                    boolean isAd = RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false);
                    popDialog(user, isAd, position);
                } else if (user.mUid.equals(Session.getCurrentAccount().uid)) {
                    popDialog(user, false, position);
                } else {
                    EventBus.getDefault().post(new UserInfoEvent(user));
                }
            }

            @Override
            public void onSongCancel(User user) {
                // Admins and the host seat holder post the cancel with the user attached, everyone
                // else without it.
                if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false) || isHostMic(Session.getCurrentAccount().uid)) {
                    EventBus.getDefault().post(new SongEvent(2, user.mBanzou, user.mMicId, user));
                } else {
                    EventBus.getDefault().post(new SongEvent(2, user.mBanzou, user.mMicId));
                }
            }
        });

        // throttleFirst accepts one click and drops any further ones within the next 1000 ms, so a
        // double tap cannot launch the studio twice.
        RxView.clicks(chooseSongBtn)
                .throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                // Does nothing until the queue has loaded, and only for a viewer on mic; the panel
                // is dismissed after the studio starts.
                if (isOnMic && mUserList != null) {
                    SongStudioActivity.launch(getActivity(), mRoom, mUserList, null);
                    EventBus.getDefault().post(new DismissEvent());
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });


        RxView.clicks(controlMic).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                if (mUserList != null) {
                    // Posts the current control state so the receiver can toggle it; the button
                    // label changes only on the next refresh.
                    EventBus.getDefault().post(new MicEvent(8, mUserList.isControlMic));
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

        RxView.clicks(controlGetSong)
                .throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                // Posts the request first, then closes the panel.
                EventBus.getDefault().post(new MicEvent(18));
                EventBus.getDefault().post(new DismissEvent());
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

        // Taps on the root layout that no child consumes close the panel.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DismissEvent());
            }
        });
    }

    /**
     * Only the first call uses roomid; later calls skip creation and re-request the same room.
     */
    public void getSongs(String roomid) {
        if (mUserList == null) {
            mUserList = new RoomUserList(RoomUserList.UserListType.GetSongs);
            mUserList.roomid = roomid;
            mUserList.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj request) {

                    // Runs for every finished request, before the type check below.
                    mRoom.setRoomClass(Room.RoomClass.Multi);

                    if (request instanceof RoomUserList) {
                        // The reply can arrive after the fragment has left its activity, when
                        // touching resources would throw, so results are dropped then.
                        if (isAdded()) {

                            // The adapter's own list is cleared and refilled in place in both
                            // branches; an empty queue shows the empty view instead.
                            if ((mUserList.mUserList.size() == 0)) {
                                tvEmptyView.setVisibility(View.VISIBLE);
                                mSongAdapter.getDataList().clear();
                                mSongAdapter.notifyDataSetChanged();
                            } else {
                                tvEmptyView.setVisibility(View.GONE);
                                mSongAdapter.getDataList().clear();
                                mSongAdapter.getDataList().addAll(mUserList.mUserList);
                                mSongAdapter.notifyDataSetChanged();
                            }

                            // Only the host seat holder sees the mic button, and its label follows
                            // the current control state.
                            if (isHostMic(mUid)) {
                                controlMic.setVisibility(View.VISIBLE);
                                if (mUserList.isControlMic) {
                                    controlMic.setText(getResources().getString(R.string.release_mic));
                                } else {
                                    controlMic.setText(getResources().getString(R.string.control_mic));
                                }
                            }

                            // The tip follows the control state for every viewer, not just the
                            // host.
                            if (mUserList.isControlMic) {
                                tvAnchorTip.setVisibility(View.VISIBLE);
                            } else {
                                tvAnchorTip.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onRequestFailed(RequestObj request) {
                    if (isAdded()) {
                        Toaster.showLong(getActivity(), getResources().getString(R.string.network_exception));
                    }
                }
            });
        }

        // Issues the request on every call, first or repeated.
        mUserList.refreshPage();
    }

    /**
     * Example: an admin tapping the entry at position 2 gets priority, delete, the null entry and
     * cancel; at position 0 or 1 the priority item is left out.
     */
    private void popDialog(final User user, final boolean admin, final int position) {

        // item ids: 0 = raise priority, 1 = delete the request, 2 = cancel
        ArrayList<DialogManager.ItemInfo> infos = new ArrayList<DialogManager.ItemInfo>() {{
            if (admin && position > 1) {
                add(new DialogManager.ItemInfo(0, getResources().getString(R.string.high_priority), 0));
            }
            if (admin) {
                add(new DialogManager.ItemInfo(1, getResources().getString(R.string.delete_dian_ge), 0));
            } else if (user.mUid.equals(Session.getCurrentAccount().uid)) {
                add(new DialogManager.ItemInfo(1, getResources().getString(R.string.delete_dian_ge), 0));
            }
            add(null);
            add(new DialogManager.ItemInfo(2, getResources().getString(R.string.cancel), 0));
        }};

        // The dialog list is built as an anonymous ArrayList subclass, so it holds a reference to
        // this fragment while shown.
        DialogManager.showSelectGroupDialog(getContext(), infos, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int index, String text, DialogManager.ItemInfo data) {
                switch (index) {
                    case 0:
                        // Re-checks the position so the priority event is never posted for the
                        // first two entries.
                        if (position > 1) {
                            EventBus.getDefault().post(new SongEvent(1, user));
                        }
                        break;
                    case 1:
                        // As in onSongCancel, an admin's delete carries the user and a non-admin's
                        // does not.
                        if (admin) {
                            EventBus.getDefault().post(new SongEvent(2, user.mBanzou, user.mMicId, user));
                        } else {
                            EventBus.getDefault().post(new SongEvent(2, user.mBanzou, user.mMicId));
                        }
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Matches case-insensitively; a null account or an empty host uid never matches.
     */
    public boolean isHostMic(String accountId) {
        if (mRoom != null && accountId != null && mRoom.hostMicer != null
                && !TextUtils.isEmpty(mRoom.hostMicer.mUid)
                && mRoom.hostMicer.mUid.equalsIgnoreCase(accountId))
            return true;
        return false;
    }

    /**
     * Unlike isHostMic this comparison is case-sensitive, and the owner seat counts only while
     * isOnHostMic is set.
     */
    public boolean isHostOrVIPMic(String uid) {
        if (mRoom != null && uid != null) {
            //主持人上麦
            if (mRoom.hostMicer != null && TextUtils.equals(mRoom.hostMicer.mUid , uid)) return true;
            //嘉宾上麦
            if (mRoom.guestMicer != null && TextUtils.equals(mRoom.guestMicer.mUid, uid)) return true;
            //特权上麦
            if (mRoom.ownerMicer != null && mRoom.ownerMicer.isOnHostMic && TextUtils.equals(mRoom.ownerMicer.mUid, uid)) return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongEvent(SongEvent event1) {
        // Only type 3 leads to a reload here; other song events are ignored.
        if (event1.type == 3) {
            mUserList.refreshPage();
        }
    }

    /**
     * The admin test for the given uid, handed to the adapter when it is built.
     */
    private boolean canQieGe(String uid) {
        return RoomUtils.isAdminUser(mRoom, uid, false);
    }
}
