/*
 * Shows a bottom sheet listing the room's song queue, with controls that depend on the viewer's
 * mic role. newInstance packs the room, on-mic flag and uid into arguments, and onCreate reads
 * them back. createView binds views and subscribes to EventBus. onViewCreated picks the layout by
 * role, builds the adapter, starts the queue fetch and wires the buttons. Most actions post
 * MicEvent or SongEvent to EventBus for other code to handle, and a SongEvent of type 3 reloads
 * the queue. The subscription is removed in onDestroyView.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.SongEvent;
import cn.symetix.gallavia.room.agora.event.UserInfoEvent;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.SongAdapter;
import cn.symetix.gallavia.room.agora.utils.ImmerseUtils;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DialogManager.ItemInfo;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.jakewharton.rxbinding2.view.RxView;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Toaster;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongChooseDialog extends BaseRoomDialog {
    public static final String TAG = "SongChooseDialog";

    /**
     * Argument key for the uid whose role decides the layout; newInstance writes it and onCreate
     * reads it, so both must use this constant.
     */
    public static final String EXTRA_UID = "extra_uid";

    @BindView(R.id.tvSongChooseTitle)
    TextView tvSongChooseTitle;
    @BindView(R.id.songListView)
    RecyclerView songListView;
    @BindView(R.id.chooseSongBtn)
    TextView chooseSongBtn;
    @BindView(R.id.tvEmptyView)
    TextView tvEmptyView;
    @BindView(R.id.notHostLayout)
    LinearLayout notHostLayout;
    @BindView(R.id.hostLayout)
    LinearLayout hostLayout;
    @BindView(R.id.controlMic)
    TextView controlMic;
    @BindView(R.id.controlGetSong)
    TextView controlGetSong;
    @BindView(R.id.tvAnchorTip)
    TextView tvAnchorTip;
    @BindView(R.id.chooseSongTip)
    TextView tvChooseSongTip;
    @BindView(R.id.contentLayout)
    RelativeLayout contentLayout;
    @BindView(R.id.rootLayout)
    ViewGroup rootLayout;

    /**
     * Read from the arguments; a room must be supplied, because onViewCreated reads its rid to
     * start the fetch and the role checks read its micer fields.
     */
    private Room mRoom;
    /**
     * When false, chooseSongBtn is styled as inactive, a tip is shown, and its clicks do nothing.
     */
    private boolean isOnMic;
    private SongAdapter mSongAdapter;
    /**
     * Created lazily by the first getSongs call and reused afterwards; it stays null until then,
     * which is why the click handlers check it.
     */
    private RoomUserList mUserList;
    /**
     * Role checks for the layout use this uid, while the click handlers use the session account's
     * uid.
     */
    private String mUid;

    /**
     * The keys "room" and "extra_is_on_mic" written here must match those read in onCreate.
     */
    public static SongChooseDialog newInstance(Room room, boolean isOnMic, String uid) {
        SongChooseDialog songListDialog = new SongChooseDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        bundle.putBoolean("extra_is_on_mic", isOnMic);
        bundle.putString(EXTRA_UID, uid);
        songListDialog.setArguments(bundle);
        return songListDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A style of 0 is DialogFragment.STYLE_NORMAL; the theme supplies the enter and exit
        // animation.
        setStyle(0, R.style.AgoraRoomAnimDialog);
        if (getArguments() != null) {
            mRoom = (Room) getArguments().getSerializable("room");
            isOnMic = getArguments().getBoolean("extra_is_on_mic");
            mUid = getArguments().getString(EXTRA_UID);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_song_choose, container, false);
        ButterKnife.bind(this, layout);
        // Paired with the unregister in onDestroyView, so the dialog stops getting events once its
        // view is gone.
        EventBus.getDefault().register(this);
        // The label is chosen from the shared live room and the session account, not from mRoom
        // and mUid. If the current account is the host micer it reads get_song; otherwise it reads
        // head_findsong.
        Room room = LiveRoomShareObject.getInstance().getRoom();
        if (room != null) {
            String uid = Session.getCurrentAccount().uid;
            boolean ishost = false;
            if (room.hostMicer != null && TextUtils.equals(uid, room.hostMicer.mUid)) {
                ishost = true;
            }
            if (ishost) {
                controlGetSong.setText(R.string.get_song);
            } else {
                controlGetSong.setText(R.string.head_findsong);
            }
        }
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            // A full-screen, transparent window lets rootLayout cover the whole screen, so a tap
            // anywhere outside the content sheet reaches its dismiss listener.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImmerseUtils.immerse21(getDialog().getWindow());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                getDialog().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = window.getAttributes();
                // A value of 0 turns off the dimming that would otherwise darken the room behind
                // the sheet.
                wlp.dimAmount = 0;
                window.setAttributes(wlp);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows a count of 0 until the fetch in getSongs completes and replaces it.
        tvSongChooseTitle.setText(getResources().getString(R.string.song_choose_title, 0));

        // Host or guest mic users get the host controls. Everyone else gets the choose-song
        // button, styled active or inactive by isOnMic.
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
            if (this.isOnMic) {
                tvChooseSongTip.setVisibility(View.GONE);
                chooseSongBtn.setBackgroundResource(R.drawable.bb_medium_accent_btn_bg_shape);
                chooseSongBtn.setTextColor(AttrsUtils.getValueOfColorAttrDefault(this.getContext(), R.attr.second_text_normal_color, R.color.bb_text_normal));
            } else {
                tvChooseSongTip.setVisibility(View.VISIBLE);
                chooseSongBtn.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(this.getContext(), R.attr.bb_large_widget_background, R.drawable.bb_medium_light_btn_bg_shape));
                chooseSongBtn.setTextColor(AttrsUtils.getValueOfColorAttrDefault(this.getContext(), R.attr.bb_text_normal_color, R.color.bb_text_normal));
            }
        }

        songListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Admin status for mUid is passed to the adapter as its third argument.
        mSongAdapter = new SongAdapter(getActivity(), R.layout.layout_song_choose_list, canQieGe(mUid));
        songListView.setAdapter(mSongAdapter);
        mSongAdapter.notifyDataSetChanged();
        // This must run after the adapter is set, because the request listener writes results into
        // mSongAdapter.
        getSongs(mRoom.rid);

        mSongAdapter.setOnSongClickListener(new SongAdapter.OnSongClickListener() {

            @Override
            public void onSongClick(User user, int position) {
                // Admins get an action menu with admin options. Non-admins get a menu only for
                // their own entry, and tapping anyone else's entry posts a UserInfoEvent instead.
                if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false)) {
                    popDialog(user, RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false), position);
                } else {
                    if (user.mUid.equals(Session.getCurrentAccount().uid)) {
                        popDialog(user, false, position);
                    }
                    else {
                        EventBus.getDefault().post(new UserInfoEvent(user));
                    }
                }
            }

            @Override
            public void onSongCancel(User user) {
                // Both branches post a type-2 SongEvent for the entry. The User is attached only
                // when the current account is an admin or the host mic.
                if (RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false) || isHostMic(Session.getCurrentAccount().uid)) {
                    EventBus.getDefault().post(new SongEvent(2, user.mBanzou, user.mMicId, user));
                } else {
                    EventBus.getDefault().post(new SongEvent(2, user.mBanzou, user.mMicId));
                }
            }
        });

        // throttleFirst passes the first click and drops any further clicks within the next 1000
        // ms, preventing double launches.
        RxView.clicks(chooseSongBtn).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object o) {
                // Opens the song studio only for on-mic users once the queue request exists; any
                // other click is ignored.
                if (isOnMic) {
                    if (mUserList != null) {
                        SongStudioActivity.launch(getActivity(), mRoom, mUserList, null);
                        dismiss();
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        RxView.clicks(controlMic).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object o) {
                // Sends the current isControlMic flag, so whoever receives MicEvent type 8 can
                // toggle the mic-control state.
                if (mUserList != null) {
                    EventBus.getDefault().post(new MicEvent(8, mUserList.isControlMic));
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        RxView.clicks(controlGetSong).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object o) {
                // Posts MicEvent type 18 for other code to handle, then closes this dialog.
                EventBus.getDefault().post(new MicEvent(18));
                dismiss();
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Pins the content sheet to the bottom at a fixed 387 dp height. FrameLayout params are
        // used, so contentLayout's parent must be a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getActivity(), 387));
        lp.gravity = Gravity.BOTTOM;
        contentLayout.setLayoutParams(lp);
    }

    /**
     * The request and its listener are built only on the first call. Every call, including those
     * from onSongEvent, then calls refreshPage on the same object, so the listener handles each
     * reload.
     */
    public void getSongs(String roomid) {
        if (mUserList == null) {
            mUserList = new RoomUserList(RoomUserList.UserListType.GetSongs);
            mUserList.roomid = roomid;
            mUserList.setListener(new SimpleRequestListener() {

                @Override
                public void onRequestFinished(RequestObj request) {
                    // Sets the room class to Multi on every completion, before the isAdded check,
                    // so it happens even when the dialog is detached.
                    mRoom.setRoomClass(Room.RoomClass.Multi);
                    // The isAdded check skips view updates when the response arrives after the
                    // fragment has left its activity.
                    if (request instanceof RoomUserList && isAdded()) {
                        // An empty result shows a count of 0, shows the empty view and clears the
                        // list. With 3 entries, the title gets 3 and the list is replaced by those
                        // 3 users.
                        if (mUserList.mUserList.size() == 0) {
                            tvSongChooseTitle.setText(getResources().getString(R.string.song_choose_title, 0));
                            tvEmptyView.setVisibility(View.VISIBLE);
                            mSongAdapter.getDataList().clear();
                            mSongAdapter.notifyDataSetChanged();
                        } else {
                            tvSongChooseTitle.setText(getResources().getString(R.string.song_choose_title, mUserList.mUserList.size()));
                            tvEmptyView.setVisibility(View.GONE);
                            mSongAdapter.getDataList().clear();
                            mSongAdapter.getDataList().addAll(mUserList.mUserList);
                            mSongAdapter.notifyDataSetChanged();
                        }
                        // Only the host mic sees controlMic. It reads release_mic while mic
                        // control is on and control_mic while it is off.
                        if (isHostMic(mUid)) {
                            controlMic.setVisibility(View.VISIBLE);

                            if (mUserList.isControlMic) {
                                controlMic.setText(getResources().getString(R.string.release_mic));
                            } else {
                                controlMic.setText(getResources().getString(R.string.control_mic));
                            }
                        }

                        // The anchor tip follows isControlMic for every role, not just the host.
                        if (mUserList.isControlMic) {
                            tvAnchorTip.setVisibility(View.VISIBLE);
                        } else {
                            tvAnchorTip.setVisibility(View.GONE);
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
        mUserList.refreshPage();
    }

    /**
     * Builds a menu of ItemInfo entries with ids 0 (priority), 1 (delete) and 2 (cancel), and
     * shows it through DialogManager. A null entry is placed before the cancel item.
     */
    private void popDialog(final User user, final boolean admin, final int position) {

        ArrayList<ItemInfo> actions = new ArrayList<ItemInfo>() {
            {
                // The priority option is added only for admins and only for positions greater than
                // 1. For example, position 2 gets it, while positions 0 and 1 do not.
                if (admin && position > 1) {
                    add(new ItemInfo(0, getResources().getString(R.string.high_priority), 0));
                }

                if (admin) {
                    add(new ItemInfo(1, getResources().getString(R.string.delete_dian_ge), 0));
                } else if (user.mUid.equals(Session.getCurrentAccount().uid)) {
                    add(new ItemInfo(1, getResources().getString(R.string.delete_dian_ge), 0));
                }
                add(null);
                add(new ItemInfo(2, getResources().getString(R.string.cancel), 0));
            }
        };

        DialogManager.showSelectGroupDialog(getContext(), actions, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int pos, String tag, ItemInfo item) {
                // Case 0 checks position > 1 again before posting a type-1 SongEvent. Case 1 posts
                // a type-2 SongEvent, attaching the User only when admin is true.
                switch (pos) {
                    case 0:
                        if (position > 1) {
                            EventBus.getDefault().post(new SongEvent(1, user));
                        }
                        break;
                    case 1:
                        if (admin) {
                            EventBus.getDefault().post(new SongEvent(2, user.mBanzou, user.mMicId, user));
                        } else {
                            EventBus.getDefault().post(new SongEvent(2, user.mBanzou, user.mMicId));
                        }
                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Returns false for a null room, a null uid, or a missing or empty host uid. Otherwise it
     * compares the uids ignoring case.
     */
    public boolean isHostMic(String uid) {
            return mRoom != null && uid != null
                    && mRoom.hostMicer != null && !TextUtils.isEmpty(mRoom.hostMicer.mUid)
                    && mRoom.hostMicer.mUid.equalsIgnoreCase(uid);
    }

    /**
     * 当前用户是否上麦。房主或者嘉宾
     */
    public boolean isHostOrVIPMic(String uid) {
        // Returns true for the host micer, the guest micer, or the owner while the owner is on the
        // host mic. These comparisons are case-sensitive, unlike those in isHostMic.
        if (mRoom != null && uid != null) {
            if (mRoom.hostMicer != null && TextUtils.equals(mRoom.hostMicer.mUid, uid)) {
                return true;
            }
            if (mRoom.guestMicer != null && TextUtils.equals(mRoom.guestMicer.mUid, uid)) {
                return true;
            }
            if (mRoom.ownerMicer != null && mRoom.ownerMicer.isOnHostMic && TextUtils.equals(mRoom.ownerMicer.mUid, uid)) {
                return true;
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongEvent(SongEvent event) {
        // Type 3 reloads the queue. This relies on getSongs, called from onViewCreated, having
        // already created mUserList.
        if (event.type == 3) {
            mUserList.refreshPage();
        }
    }

    /**
     * Decides whether the adapter is given admin powers, using the same admin check as the click
     * handlers with the third argument false.
     */
    private boolean canQieGe(String uid) {
        return RoomUtils.isAdminUser(mRoom, uid, false);
    }
}
