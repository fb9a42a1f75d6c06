/*
 * Drives the normal live room on top of FullLiveController. It creates the play and record
 * controllers, attaches them to the room views, and hands each one to NormalLiveRoomFragment
 * through sendUiEvent. It keeps the fragment's host, guest and owner mic slots in step with the
 * shared Room and with the users on the Primary and Secondary live objects. It swaps the single
 * bottom container between a live game, a save-mic view, a gift challenge and an activity event.
 * Actions such as song change, the audio process panel, mic changes and back confirmation go to
 * the recorder, the player or NormalHostController, depending on which exists and on the current
 * user's role.
 */
package cn.symetix.gallavia.room.fullshow;

import android.app.Dialog;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.RoomLiveServer;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.event.HeadPhoneEvent;
import cn.symetix.gallavia.room.game.tibao.widget.TiBaoLayout;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.savemic.SaveMicView;
import cn.symetix.gallavia.room.test.LiveControllerType;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.NormalHostController;
import cn.symetix.gallavia.room.test.NormalLivePlayController;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.PendantView2;
import cn.symetix.gallavia.widget.RoomReommentSongRcv;

import com.bumptech.glide.Glide;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Extension;
import com.garretra.kshare.requestobjs.GiftListEvent;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.songstudio.SongStudioInterface;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * Description: 普通直播间控制器
 */

public class NormalLiveController extends FullLiveController implements View.OnClickListener {

    /**
     * Log tag for the ULog calls in this class.
     */
    private final String TAG = NormalLiveController.class.getSimpleName();

    /**
     * The same fragment passed to super, kept with its concrete type so the mic view holders, mic
     * container and dialogs can be reached without casting.
     */
    final NormalLiveRoomFragment nor_fag;

    /**
     * Holds the dialog most recently opened by showPopupWindow; each new popup overwrites it.
     */
    protected Dialog mHostMicDialog;

    /**
     * Read only in updateLiveGameEvent: when false, a hidden bottom container stays hidden even
     * though the game view is still built or updated inside it.
     */
    protected boolean canShowLiveGame;

    /**
     * Captured from the fragment at construction; the slot logic below reads nor_fag.vh_hostmic
     * directly instead.
     */
    final NormalLiveRoomFragment.MicerViewHolder vh_hostmic;

    /**
     * Created in the constructor and never reassigned here, so it is the fallback target for song
     * changes, song studio and the audio process panel whenever no recorder or player applies.
     */
    private NormalHostController mHostController;

    /**
     * Recommended song list; may be null if the fragment layout lacks the view, so every use
     * checks it first.
     */
    protected RoomReommentSongRcv tJsongRcv;

    /**
     * Pendant view inside firstMicLayout, looked up lazily on the first showPlayInfo call and then
     * cached.
     */
    private PendantView2 pv_head;

    public View ll_live_record_lyric_parent;

    /**
     * super runs first, so the fragment's views must already exist when this controller is built,
     * because the song list and the host mic holder are read from the fragment right after.
     * NormalHostController is created last and receives this controller.
     */
    public NormalLiveController(NormalLiveRoomFragment fg, FragmentActivity context, ViewGroup rootview, FrameLayout root_view_bottom, FrameLayout root_view_top) {
        super(fg, context, rootview, root_view_bottom, root_view_top, null);
        nor_fag = fg;
        tJsongRcv = (RoomReommentSongRcv) nor_fag.findViewById(R.id.room_recomment_song_rcv);
        vh_hostmic = fg.vh_hostmic;
        mHostController = new NormalHostController(context, this);
    }

    /**
     * Returns the flag kept by the base class; resetLiveGameInit and removeLiveGameEvent set it
     * back to false.
     */
    @Override
    public boolean isLiveGameInit() {
        return this.isLiveGameInit;
    }

    /**
     * Hides lyrics in both the player and the recorder, whichever exist; called when a TiBao game
     * is initialized in place.
     */
    protected void hideLyricView() {
        if (mPlayController != null) {
            mPlayController.showLyricView(false);
        }
        if (mRecordController != null) {
            mRecordController.showLyricView(false);
        }
    }

    /**
     * Shows the bottom container first when it is hidden and canShowLiveGame allows it. The
     * container's first child then decides the path: if the container is empty or holds another
     * view, setLiveGameEvent builds the game view; if it already holds a TiBaoLayout, tiBaoUI
     * updates it in place. Example: TiBaoLayout present and isInit true, so lyrics are hidden and
     * the layout is updated without being rebuilt.
     */
    @Override
    public void updateLiveGameEvent(LiveGame game, boolean isInit) {
        if (this.mRootBottomView.getVisibility() != View.VISIBLE && canShowLiveGame) {
            this.mRootBottomView.setVisibility(View.VISIBLE);
        }

        if (mRootBottomView.getChildCount() == 0) {
            setLiveGameEvent(game, isInit);
        } else {
            View view = mRootBottomView.getChildAt(0);
            if (view instanceof TiBaoLayout) {
                if (isInit) {
                    hideLyricView();
                }
                tiBaoUI(game, isInit);
            } else {
                setLiveGameEvent(game, isInit);
            }
        }
    }

    @Override
    public void resetLiveGameInit() {
        isLiveGameInit = false;
    }

    @Override
    protected FullLiveRecrodController createRecorderController() {
        NormalLiveRecordController controller = new NormalLiveRecordController(this, (NormalLiveRoomFragment) fragment, mMod, getView());
        sendUiEvent(1005, controller);
        return controller;
    }

    @Override
    protected void createLivePlayer() {
        ULog.d(TAG, "mPlayController is null:" + (mPlayController == null));
        if (mPlayController == null) {
            mPlayController = new NormalLivePlayController(mContext, this, true);
            mPlayController.setiBanzhouListener(lyricViewVisibleListener);
            mPlayController.setRoom(mRoom);
            mPlayController.room_song_time = (TextView) nor_fag.findViewById(R.id.first_mic_song_name);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mRootView.addView(mPlayController.getView(), params);
        } else {
            mPlayController.Play();
        }
        sendUiEvent(1008, mPlayController);
        mHostController.setTongingPopupWindowP(((NormalLivePlayController) mPlayController).getTongingPopupWindowP());
    }


    /**
     * Builds an action sheet for a tapped mic slot. Nothing opens unless the current user is the
     * old host, a guest-mic user or an admin. Item ids: 10 removes the host mic, 1001 removes the
     * guest mic, 1 shows user info, and it is only added for an admin looking at another user.
     * Example: an admin tapping their own OwnerMic slot gets no items, so the method returns
     * before any dialog is built.
     */
    protected void showPopupWindow(LiveObjectController.LiveObjectIndex index, boolean isOldHost, final boolean isVipMic, final boolean isAdmin, User u) {
        if (!isOldHost && !isAdmin && !isVipMic) {
            return;
        }

        List<DialogManager.ItemInfo> items = new ArrayList<>();
        if (index == LiveObjectController.LiveObjectIndex.HostMic) {
            items.add(new DialogManager.ItemInfo(10, (mContext.getString(R.string.del_hostmic))));
        } else if (index == LiveObjectController.LiveObjectIndex.GuestMic) {
            items.add(new DialogManager.ItemInfo(1001, (mContext.getString(R.string.del_vipmic))));
        }
        if (u != null && !TextUtils.equals(Session.getCurrentAccount().uid, u.mUid) && isAdmin) {
            items.add(new DialogManager.ItemInfo(1, (mContext.getString(R.string.look_user_info))));
        }

        if (items.size() == 0) {
            return;
        }

        // A null entry and the cancel item (id 20) are appended only after at least one action
        // item exists.
        items.add(null);
        items.add(new DialogManager.ItemInfo(20, (mContext.getString(R.string.cancel))));
        mHostMicDialog = DialogManager.showSelectGroupDialog(mContext, items, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int index, String content, DialogManager.ItemInfo item) {
                // The clicked index is matched against the item ids; cancel (20) matches no case
                // and does nothing.
                switch (index) {
                    case 1:
                        LiveDialogUtil.showUserDialog(mContext, u, mRoom);
                        break;
                    case 10:
                    case 1001:
                        addOrDelHostMic(index, u.mUid);
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        }).dialog;
    }

    @Override
    public void setControllerType(LiveControllerType type) {
        super.setControllerType(type);
        if (type != null && type != mType) {
            if (!isPlayOrNoneController() && tJsongRcv != null) {
                tJsongRcv.hide();
            }
        }

    }


    /**
     * 呼出主播麦/嘉宾麦推荐列表
     */
    public static void inviteToMic(Fragment fragment, LiveObjectController.LiveObjectIndex index, SocketRouter router, Room room) {
        // Only the guest and host mic slots have an invite list; OwnerMic and the Primary and
        // Secondary indexes return without opening anything.
        if (index != LiveObjectController.LiveObjectIndex.GuestMic && index != LiveObjectController.LiveObjectIndex.HostMic) {
            return;
        }
        // The list fragment is pushed from the bottom into R.id.container of the calling
        // fragment's child fragment manager.
        NormalLiveHostMicListFragment bhf = new NormalLiveHostMicListFragment(fragment, fragment.getChildFragmentManager(), router, room, index);
        KShareUtil.pushFromBottom(fragment.getChildFragmentManager(), (Fragment) bhf, R.id.container);
    }


    /**
     * Sets both the top and bottom margin of the mic container to 8dp when none of the three slot
     * roots is visible, and to 0 when any one is. The LayoutParams object is edited in place
     * without calling setLayoutParams, so the new margins apply at the container's next layout
     * pass. Any exception, such as a ClassCastException when the params are not
     * MarginLayoutParams, is caught and leaves the margins unchanged.
     */
    private void checkHostmicView() {
        if (nor_fag == null || nor_fag.mic_container == null) {
            return;
        }
        try {
            boolean hasUser = false;
            boolean isShow_vh_hostmic = nor_fag.vh_hostmic != null && nor_fag.vh_hostmic.root != null
                    && nor_fag.vh_hostmic.root.getVisibility() == View.VISIBLE;
            boolean isShow_vh_guestmic = nor_fag.vh_guestmic != null && nor_fag.vh_guestmic.root != null
                    && nor_fag.vh_guestmic.root.getVisibility() == View.VISIBLE;
            boolean isShow_vh_ownermic = nor_fag.vh_ownermic != null && nor_fag.vh_ownermic.root != null
                    && nor_fag.vh_ownermic.root.getVisibility() == View.VISIBLE;
            hasUser = isShow_vh_hostmic || isShow_vh_guestmic || isShow_vh_ownermic;

            int topM = 0;
            if (!hasUser) {
                topM = DisplayUtils.dip2px(nor_fag.getContext(), 8);
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) nor_fag.mic_container.getLayoutParams();
            if (params.topMargin != topM) {
                params.topMargin = topM;
            }
            if (params.bottomMargin != topM) {
                params.bottomMargin = topM;
            }
        } catch (Exception e) {

        }
    }


    /**
     * Decides whether a slot shows a user, an empty placeholder or nothing, then either draws the
     * placeholder here or hands the user to setHostMic2. The shared Room is needed; without it, or
     * without a holder, nothing changes.
     */
    private void setHostMic(LiveObjectController.LiveObjectIndex idx, final NormalLiveRoomFragment.MicerViewHolder vh, User u) {
        Room room = LiveRoomShareObject.getInstance().getRoom();
        if (vh == null || room == null) {
            return;
        }
        // True when the current user sits on the owner mic; used below to set the fragment's
        // get-mic button status.
        final boolean iam_ownerhostmic = nor_fag.getHostIndex() == LiveObjectController.LiveObjectIndex.OwnerMic ? true : false;

        // The slot kind is found by comparing the holder's identity with the fragment's three
        // holders.
        boolean isOldHostMic = vh == nor_fag.vh_hostmic ? true : false;
        boolean is_guest_mic_slot = vh == nor_fag.vh_guestmic ? true : false;
        boolean is_room_host = vh == nor_fag.vh_ownermic ? true : false;

        boolean isOnline = false;
        boolean isDisableAudio = false;

        final ImageView hostMicImageView = vh.hostmic_img;

        // A host or guest slot that the room does not support is hidden and the method stops
        // early, so updateDivider is skipped on this path. Because a holder is only one slot kind,
        // the show(true) in the first else cannot undo the guest check that follows.
        if (isOldHostMic && !room.isSupportHostMic()) {  // 主播麦
            vh.show(false);
            checkHostmicView();
            return;
        } else {
            vh.show(true);
        }

        if (is_guest_mic_slot && !room.isSupportGuestMic()) {
            vh.show(false);
            checkHostmicView();
            return;
        } else {
            vh.show(true);
        }

        // When the host-mic user is the same person as the room's guest micer and both are flagged
        // on the host mic, the user's isOnHostMic flag is cleared on that shared User object, so
        // the host slot then shows that person as offline.
        if (isOldHostMic && room.guestMicer != null && room.guestMicer.isOnHostMic && u != null && u.isOnHostMic) {
            if (TextUtils.equals(u.mUid, room.guestMicer.mUid)) { // 当主播不在麦上以后, 上贵宾麦, 主播麦不显示, 但是主播麦用户信息还是存在
                u.isOnHostMic = false;
            }
        }
        // Initial status comes from the slot's own user: online means isOnHostMic, and audio
        // counts as disabled only when that user is online and silent == 1.
        isOnline = u != null && u.isOnHostMic;
        isDisableAudio = u != null && u.isOnHostMic && u.silent == 1; // 用户是否禁麦

        // 主麦位(Primary/Secondary)上正在直播的用户, 在对应麦位显示为在线
        LiveObjectController objc = nor_fag.mLiveObjectController;
        // Checks Primary and then Secondary; the first live object whose user matches this slot
        // ends the loop and marks the slot online with audio enabled. A match is either the same
        // uid as the slot user, the room's guest micer for the guest slot, or the room's owner
        // micer (who is not the guest micer) for the owner slot. Example: guest slot with no user
        // while the Primary live user is the guest micer, so u becomes room.guestMicer, isOnline
        // is true, and setHostMic2 draws it.
        if (objc != null) {
            for (LiveObjectController.LiveObjectIndex id : new LiveObjectController.LiveObjectIndex[]{LiveObjectController.LiveObjectIndex.Primary, LiveObjectController.LiveObjectIndex.Secondary}) {
                LiveObject lc = objc.getLiveObject(id);
                if (lc == null) {
                    continue;
                }
                if (lc.getUser() != null) {
                    User lu = lc.getUser();
                    boolean isGueser = room.guestMicer != null && TextUtils.equals(lu.mUid, room.guestMicer.mUid); // 是否是嘉宾麦
                    if (u == null || !TextUtils.equals(lu.mUid, u.mUid)) {
                        if (is_guest_mic_slot && isGueser) {  // 出现在嘉宾麦位
                            if (u == null) { // 当这个位置没有用户时, 用嘉宾麦用户的信息填补
                                u = room.guestMicer;
                            }
                            isOnline = true;
                            isDisableAudio = false;
                            break;
                        } else if (is_room_host && !isGueser && room.ownerMicer != null && TextUtils.equals(lu.mUid, room.ownerMicer.mUid)) {
                            if (u == null) { // 当这个位置没有用户时, 用房主麦用户的信息填补
                                u = room.ownerMicer;
                            }
                            isOnline = true;
                            isDisableAudio = false;
                            break;
                        }
                    } else { // 该麦位用户就在主麦位上
                        isOnline = true;
                        isDisableAudio = false;
                        break;
                    }
                }
            }
        }

        ULog.out(TAG, "idx=" + idx.name() + " u is null:" + (u == null) + "  online:" + isOnline + "  is_roomhost:" + is_room_host);

        // An owner slot is hidden when it has no user or is offline. Host and guest slots with no
        // user show the default guest image, an offline status, no ring or pendant, and a click
        // that opens the invite list for admins or a no-permission toast for others.
        if (u == null || (is_room_host && !isOnline)) {
            if (is_room_host) {
                vh.show(false);
            } else {
                vh.outerCircle.wave(-1L);
                vh.outerCircle.setVisibility(View.GONE);
                vh.hostmic_status.setVisibility(View.GONE);
                vh.ivDisableAudio.setVisibility(View.GONE);
                vh.pv_head.show(false);
                vh.root.setVisibility(View.VISIBLE);

                Glide.with(hostMicImageView)
                        .load(R.drawable.ic_guest_user)
                        .into(hostMicImageView);

                vh.hostmic_status.setBackgroundResource(R.drawable.hotmic_offline);

                vh.hostmic_img.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        if (RoomUtils.isAdminUser(nor_fag.getRoom(), Session.getCurrentAccount().uid, false, true)) {
                            inviteToMic(nor_fag, vh.index, nor_fag.getSocketRouter(), nor_fag.getRoom());
                        } else {
                            ToastUtil.showShort("暂无权限");
                        }
                    }
                });
            }
            // When the current user is on the owner mic, the fragment's get-mic button is set to
            // status 1, and an empty owner slot also loses its click listener.
            if (iam_ownerhostmic) {
                nor_fag.setGetMicBtnStatus(1);
                if (is_room_host) {
                    vh.hostmic_img.setOnClickListener(null);
                }
            }
        } else {
            setHostMic2(vh, u, isOnline, isDisableAudio);
        }

        // Runs after either branch, so the divider and the container margins always reflect the
        // slot's new visibility.
        nor_fag.updateDivider();
        checkHostmicView();
    }

    @Override
    public void setHostMic2(NormalLiveRoomFragment.MicerViewHolder vh, final User u, boolean isOnline, boolean isDisableAudio) {
        if (u == null) {
            return;
        }
        final ImageView hostMicImageView = vh.hostmic_img;

        boolean is_room_host = vh == nor_fag.vh_ownermic ? true : false;

        TitleController tc = TitleController.getInstance("", null);

        // Starts as whether the user is a room VIP; when a pendant is shown, it stays true only if
        // roomvip_lowkey is 0. Example: a VIP with roomvip_lowkey 1 gets false, and a non-VIP
        // always gets false.
        boolean noLevelUpdate = RoomUtils.isVipUser(getRoom(), u.mUid);
        Extension e = u.getExtension();
        // A pendant is shown only when the user's extension has a frame_svga or a face_frame.
        boolean needPendant = (e != null && (e.frame_svga != null || e.face_frame != null));
        if (needPendant) {
            noLevelUpdate = noLevelUpdate ? (e.roomvip_lowkey == 0 ? true : false) : false;
            tc.pendant(vh.pv_head, e, noLevelUpdate, false);
            vh.pv_head.show(true);
        } else {
            vh.pv_head.show(false);
        }

        vh.root.setVisibility(View.VISIBLE);
        vh.outerCircle.setVisibility(View.VISIBLE);

        Glide.with(hostMicImageView)
                .load(u.getFace(User.FACE_SIZE.SIM))
                .into(hostMicImageView);

        hostMicImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Roles are read at click time, so they reflect the current account and room when
                // the avatar is tapped, not when the slot was drawn.
                String uid = Session.getCurrentAccount().uid;
                boolean isOldHost = RoomUtils.isHostMic(uid);
                boolean isVipMic = RoomUtils.isVipMic(uid);
                boolean isAdmin = RoomUtils.isAdminUser(mRoom, uid, false, true);

                // Slot managers (old host on the host slot, guest-mic user on the guest slot, or
                // any admin) get the action sheet; everyone else gets the user's profile dialog
                // when the uid is non-empty.
                if ((vh.index == LiveObjectController.LiveObjectIndex.HostMic && isOldHost) ||
                        (vh.index == LiveObjectController.LiveObjectIndex.GuestMic && isVipMic) ||
                        isAdmin) {
                    showPopupWindow(vh.index, isOldHost, isVipMic, isAdmin, u);
                } else if (u != null && !TextUtils.isEmpty(u.mUid)) {
                    LiveDialogUtil.showUserDialog(mContext, u, mRoom);
                }
            }
        });


        // The status badge shows online or offline but is never shown on the owner slot; the muted
        // icon likewise appears only on non-owner slots when audio is disabled.
        int resId = R.drawable.hotmic_offline;
        if (isOnline) {
            resId = R.drawable.hotmic_online;
        }
        vh.hostmic_status.setBackgroundResource(resId);
        vh.hostmic_status.setVisibility(is_room_host ? View.GONE : View.VISIBLE);

        // Disable audio
        vh.ivDisableAudio.setVisibility(is_room_host || !isDisableAudio ? View.GONE : View.VISIBLE);
        checkHostmicView();
    }

    @Override
    protected void setHostMic(User u, LiveObjectController.LiveObjectIndex index) {
        super.setHostMic(u, index);
        NormalLiveRoomFragment.MicerViewHolder vh = null;
        if (index == LiveObjectController.LiveObjectIndex.HostMic) {
            vh = nor_fag.vh_hostmic;
        } else if (index == LiveObjectController.LiveObjectIndex.GuestMic) {
            vh = nor_fag.vh_guestmic;
        } else if (index == LiveObjectController.LiveObjectIndex.OwnerMic) {
            vh = nor_fag.vh_ownermic;
        }

        if (vh == null) {
            return;
        }

        setHostMic(index, vh, u);
    }

    @Override
    public void showPlayInfo(User user, boolean needWaitRender) {
        super.showPlayInfo(user, needWaitRender);
        if (this.firstMicLayout != null && user != null) {
            if (RoomHCInfo.get().isHC() && RoomHCInfo.get().isAudio()) {
                firstMicLayout.setVisibility(View.GONE);
            }
            if (pv_head == null) {
                pv_head = (PendantView2) firstMicLayout.findViewById(R.id.pv_head);
            }
            if (pv_head != null) {
                TitleController.getInstance("", null).pendant(pv_head, user.getExtension(), RoomUtils.isVipUser(getRoom(), user.mUid), false);
            }

            if (getLiveObjController() != null && getLiveObjController().isOnlyOneAudioObj()) {
                if (RoomUtils.hasRoomBg(getRoom())) {
                    this.firstMicLayout.setVisibility(View.GONE);
                }
            }
        }
        if (user != null && tJsongRcv != null) {
            tJsongRcv.hide();
        }
    }

    @Override
    public void onClick(View view) {
        if (mRecordController != null) {
            mRecordController.showOrDismissAudioProcess();
        } else {
            if (mPlayController != null && !mHostController.imHost()) {
                mPlayController.showOrDismissAudioProcess();
            } else {
                mHostController.showOrDismissAudioProcess();
            }
        }
    }

    @Override
    protected void setNullUser() {
        this.firstMicLayout.setVisibility(View.GONE);
        this.secondaryMicLayout.setVisibility(View.GONE);
        setNoMicView();
    }

    @Override
    protected void setNoMicView() {

        if (nor_fag != null && nor_fag.mLiveObjectController != null) {
            boolean hasUer = mUser != null;

            boolean is_mic_control = nor_fag.is_mic_control;
            boolean mic_showing = nor_fag.upMicDialog != null && nor_fag.upMicDialog.isShowing();
            boolean isHC = RoomHCInfo.get().isHC();
            showOrHideTjSongRcv(mic_showing || isHC || hasUer || is_mic_control);


            EventBus.getDefault().post(new LiveRoomShareObject.ZhuBoRoomUpdateEvent());

        }

    }

    /**
     * 显示/隐藏推荐歌名列表
     */
    protected void showOrHideTjSongRcv(boolean hide) {
        // Does nothing when the song list view is missing.
        if (tJsongRcv != null) {
            if (hide) {
                tJsongRcv.hide();
            } else {
                tJsongRcv.show();
            }
        }
    }

    @Override
    public void removeLiveGameEvent(boolean requestDismiss) {
        if (mTiBaoLayout == null) {
            return;
        }
        isLiveGameInit = false;
        if (mRootBottomView != null) {
            mRootBottomView.removeAllViews();
        }
        mTiBaoLayout = null;
        showOrHindControllerSpace(false);
        if (requestDismiss && mPlayController != null) {
            mPlayController.dismissView();
        }

    }

    @Override
    public void hideHostMicUI() {
        mTiBaoLayout.hideHostMicUI();
    }

    @Override
    public void showOrHideOldHostMicControl(boolean isVisible) {
        if (mTiBaoLayout != null) {
            mTiBaoLayout.setHostControlVisible(isVisible);
        }
    }
    @Override
    public void dismissViews() {
        super.dismissViews();
        if(saveMicData!=null && saveMicView!=null){
            saveMicView.setVisibility(View.GONE);
        }else if(null != giftChallengeView){
            giftChallengeView.setVisibility(View.GONE);
        }else if(null != mGameView){
            mGameView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showViews() {
        super.showViews();
        if(saveMicData!=null && saveMicView!=null){
            saveMicView.setVisibility(View.VISIBLE);
        }else if(null != giftChallengeView){
            giftChallengeView.setVisibility(View.VISIBLE);
        }else if(null != mGameView){
            mGameView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setRoomActivityEvent(GiftListEvent event) {
        super.setRoomActivityEvent(event);
        if (this.mRootBottomView == null) {
            return;
        }

        this.mRootBottomView.removeAllViews();
        this.mRootBottomView.setVisibility(View.VISIBLE);

        ULog.out("RootViewSetVisible:" + 1);

        // 播放方显示用户信息时, 不显示送礼动画
        if (isPlayOrNoneController()) {
            if (mPlayController.isUserInfoShow()) {
                this.mRootBottomView.setVisibility(View.GONE);
                ULog.out("RootViewSetVisible:" + 2);
            } else {
                this.mRootBottomView.setVisibility(View.VISIBLE);
                ULog.out("RootViewSetVisible:" + 3);
            }
        } else {
            this.mRootBottomView.setVisibility(View.VISIBLE);
            ULog.out("RootViewSetVisible:" + 4);
        }

        adjustUi();
        showOrHindControllerSpace(true);
    }

    @Override
    public void adjustUi() {
    }

    protected void onScoreViewHasShow() {
        // Forwards to the player through a cast to NormalLivePlayController.
        if (this.mPlayController != null) {
            ((NormalLivePlayController) this.mPlayController).onScoreViewHasShow();
        }
    }

    /**
     * 移除活动礼物动画事件
     *
     */
    @Override
    public void removeActivityEvent() {
        // INVISIBLE keeps the container's layout space, unlike the GONE used by the other bottom
        // handlers; the event and game references are also cleared.
        if (this.mRootBottomView != null) {
            mRootBottomView.setVisibility(View.INVISIBLE);
        }
        giftListEvent = null;
        mGame = null;
    }

    @Override
    public void onTimer(long time, String dateStr) {
        if (User.isMe(LiveRoomShareObject.getInstance().getMicUser())) {
            if (this.iv_song_image != null)
                this.iv_song_image.setVisibility(View.GONE);

            if (this.firstMicSongName != null) {
                this.firstMicSongName.setText(dateStr);
            }
        }
    }

    @Override
    public void destryTimer() {
        if (this.firstMicSongName != null) {
            this.firstMicSongName.setText("");
        }
    }

    /**
     * 移除蹦歌事件
     */
    @Override
    public void removeSaveMicEvent() {
        // Skips all work once the activity is finishing or gone.
        if (this.mContext == null || this.mContext.isFinishing()) {
            return;
        }
        ULog.d(TAG, "removeSaveMicEvent");
        if (this.mRootBottomView != null) {
            mRootBottomView.removeAllViews();
        }

        // The view is stopped before its reference is dropped; after it is removed, both the
        // recorder and the player recompute their lyric positions.
        if (this.saveMicView != null)
            this.saveMicView.stop();

        this.saveMicView = null;

        if (this.mRecordController != null)
            this.mRecordController.adjustLyricPosition();

        if (this.mPlayController != null) {

            this.mPlayController.adjustLyricPosition();
        }

        this.saveMicData = null;
        showOrHindControllerSpace(false);
    }

    /**
     * 设置蹦歌事件
     */
    @Override
    public void setSaveMicEvent(LiveGame.DataBM dataBM) {
        ULog.d(TAG, "setSaveMicEvent: " + dataBM);

        // Ignored while the activity is finishing or when there is no data.
        if (this.mContext == null || this.mContext.isFinishing()) {
            return;
        }
        if (dataBM == null) {
            return;
        }

        // A gift challenge is removed first, so the save-mic view and the gift challenge are never
        // shown together.
        if (this.giftChallengeView != null) {
            removeGiftChallengeEvent();
        }
        this.saveMicData = dataBM;
        this.saveMicView = new SaveMicView(mContext, this.saveMicData);
        this.saveMicView.start();

        this.mRootBottomView.removeAllViews();
        this.mRootBottomView.addView(this.saveMicView);
        // 在直播房主播或者嘉宾上麦情况下, 才需要显示蹦歌动画
        if (isRecordController()) {
            this.mRootBottomView.setVisibility(View.VISIBLE);
        } else {
            if (!LiveRoomShareObject.getInstance().hasMicUser()) {
                this.mRootBottomView.setVisibility(View.GONE);
            } else {
                this.mRootBottomView.setVisibility(View.VISIBLE);
            }
        }
        adjustUi();
        showOrHindControllerSpace(true);
    }

    @Override
    public void setGiftChallengeEvent(LiveGame.DataGiftChallenge challenge, User challengeReq) {
        ULog.d(TAG, "setGiftChallengeEvent: " + challenge);
        // Ignored while the activity is finishing or when there is no challenge data.
        if (this.mContext == null || this.mContext.isFinishing() || challenge == null) {
            return;
        }
        // Mirrors setSaveMicEvent: any save-mic view is removed first, and nothing more happens if
        // super leaves no gift challenge view.
        if (this.saveMicView != null) {
            removeSaveMicEvent();
        }
        super.setGiftChallengeEvent(challenge, challengeReq);
        if (this.giftChallengeView == null) {
            return;
        }

        // 在直播房主播或者嘉宾上麦情况下, 才需要显示礼物挑战动画
        if (isRecordController()) {
            this.mRootBottomView.setVisibility(View.VISIBLE);
        } else {
            if (!LiveRoomShareObject.getInstance().hasMicUser()) {
                this.mRootBottomView.setVisibility(View.GONE);
            } else {
                this.mRootBottomView.setVisibility(View.VISIBLE);
            }
        }
        adjustUi();
        showOrHindControllerSpace(true);
    }
    /**
     * 切歌
     */
    @Override
    public void changeSong(Song song) {
        // The recorder takes the song only when the current user is not the host mic; otherwise
        // the player takes it, and the host controller is used only when there is no player.
        if (!LiveRoomShareObject.getInstance().iamHostMic() && this.mRecordController != null) {
            this.mRecordController.ChangeSong(song);
        } else if (this.mPlayController != null) {
            this.mPlayController.ChangeSong(song);
        } else {
            mHostController.ChangeSong(song);
        }
    }

    @Override
    public void setSongStudio(SongStudioInterface ssi) {
        ULog.d(TAG, "setSongStudio: " + ssi);

        // Only one side keeps the studio: a recording controller gets it and the host controller's
        // reference is cleared; otherwise the host controller gets it.
        if (isRecordController() && this.mRecordController != null) {
            this.mRecordController.SetSongStudio(ssi);
            mHostController.setSongStudio(null);
        } else {
            mHostController.setSongStudio(ssi);
        }
    }

    /**
     * 判断是否可以直接返回
     *
     * @return true 可以返回
     */
    protected boolean backAffirm() {
        // Both the recorder (when present) and the host controller must agree; the first refusal
        // returns false, so the host controller is not asked once the recorder refuses.
        if (this.mRecordController != null) {
            if (!this.mRecordController.backAffirm()) {
                return false;
            }
        }

        if (mHostController != null && !mHostController.backAffirm()) {
            return false;
        }

        return true;
    }

    /**
     * 上下麦
     */
    @Override
    public void onChangeMic(MicMessage message) {
        // super runs first, then the recorder and the player each get the same message, whichever
        // exist.
        super.onChangeMic(message);
        if (this.mRecordController != null) {
            this.mRecordController.onChangeMic(message);
        }
        if (this.mPlayController != null) {
            this.mPlayController.onChangeMic(message);
        }
    }

    /**
     * 首次下麦点击
     */
    @Override
    public void showFirstDownloadMicDialog() {
        // Only button id 102 acts: it asks the recorder, if any, to leave the mic and then
        // dismisses the dialog. Other buttons are left to the dialog itself.
        this.mDownMicDialog = MMAlert.showMyAlertDialog(this.mContext,
                this.mContext.getString(R.string.alert),
                this.mContext.getString(R.string.room_down_mic_dialog_tip),
                R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 102) {
                            if (mRecordController != null)
                                mRecordController.onDownMicClick();
                            if (mDownMicDialog != null && mDownMicDialog.isShowing()) {
                                mDownMicDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Forwards the chorus start to both controllers, whichever exist, through casts to the Normal
     * controller types.
     */
    public void onChorusStarHc() {
        if (this.mRecordController != null) {
            ((NormalLiveRecordController) this.mRecordController).onChorusStartHc();
        }
        if (this.mPlayController != null) {
            ((NormalLivePlayController) this.mPlayController).onChorusStartHc();
        }
    }

    /**
     * Same fan-out as onChorusStarHc, for closing the chorus mic.
     */
    public void onChorusCloseMic() {
        if (this.mRecordController != null) {
            ((NormalLiveRecordController) this.mRecordController).onChorusCloseMic();
        }
        if (this.mPlayController != null) {
            ((NormalLivePlayController) this.mPlayController).onChorusCloseMic();
        }
    }

    @Override
    protected void onHostMicChanged(MicMessage message) {
        // The base class handles the change before the host controller sees it.
        super.onHostMicChanged(message);
        mHostController.onHostMicChanged(message);
    }

    @Override
    public void showOrDismissAudioProcess() {
        if (this.mRecordController != null) {
            this.mRecordController.showOrDismissAudioProcess();
        } else {
            if (this.mPlayController != null && !mHostController.imHost()) {
                this.mPlayController.showOrDismissAudioProcess();
            } else {
                mHostController.showOrDismissAudioProcess();
            }
        }
    }

    @Override
    public void updateRoomHotInfo() {
    }


    @Override
    protected void onReceiveHeadPhoneEvent(HeadPhoneEvent event) {
        super.onReceiveHeadPhoneEvent(event);
        mHostController.onReceiveHeadPhoneEvent(event);
    }

    private void dismissView() {

    }

    private void showView() {

    }

    @Override
    protected int getViewRes() {
        return R.layout.view_normal_live_controller;
    }

    /**
     * Wraps type and value in a pooled Message and passes it to the fragment's static sendMessage;
     * 1005 carries the recorder and 1008 the player.
     */
    protected void sendUiEvent(int type, Object value) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = value;
        NormalLiveRoomFragment.sendMessage(msg);
    }

    @Override
    public void onReJoinRoom(RoomLiveServer liveServer) {
        super.onReJoinRoom(liveServer);
        if (mHostController != null)
            mHostController.onReJoinRoom(liveServer);
    }
}
