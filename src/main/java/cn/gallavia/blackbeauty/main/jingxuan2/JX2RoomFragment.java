/*
 * Shows one live room as a page of a swipeable feed. When the page is current, it registers with
 * the shared LiveRoomManager as a UI listener and asks it to enter the item's room. On the
 * room-info callback it pushes one of three child fragments into the container, chosen by room
 * class: Agora for Multi, full-show for Show and FullShow, normal for the rest. Most public
 * methods forward to whichever child field is non-null. EventBus events drive mode switches,
 * permission requests, socket errors, login and kick-out, while the bottom info strip and its play
 * animation follow is_zhibo_mode and the network error panel.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.jingxun2_room.ILiveRoomUIListener;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.LoginSucEvent;
import cn.symetix.gallavia.event.VolumeEvent;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.LiveRoomBusinessHandler;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.event.KickOutEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionBackEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.event.PlayerStartEvent;
import cn.symetix.gallavia.room.event.SocketMessageErrorEvent;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.model.RedBagList;
import cn.symetix.gallavia.room.test.IHasRoom;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomViewHolder;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.zone.ZoneActivity;
import cn.symetix.refactor.utils.LooperUtils;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.AnchorRankRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import eu.inmite.android.lib.dialogs.BaseDialogBuilder;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * LiveRoomManager calls back through ILiveRoomUIListener (onRoomInfo, onEnterRoom, onExitRoom,
 * onMessage and others) once enterRoom has added this instance as a listener; onExitRoom removes
 * it again.
 */
public class JX2RoomFragment extends JX2BaseFragment implements View.OnClickListener, ILiveRoomUIListener, IHasRoom {

    static final String TAG = JX2RoomFragment.class.getSimpleName();

    /**
     * Within this class at most one of these three is non-null: each entry method nulls the other
     * two before creating its own, and removeAllFragment nulls all three.
     */
    public JX2FullShowLiveRoomFragment mFullShowLiveRoomFragment;
    public JX2AgoraFragment mLiveRoomAgoraFragment;
    public JX2NormalLiveRoomFragment mSimpleLiveRoomFragment;

    /**
     * Loading indicator; it is hidden by onRoomInfo and by NetErrorView.show(true), and shown
     * again during a room class change or when entering in zhibo mode.
     */
    protected View progress;
    NetErrorView error_view;
    public ImageView head_back;
    ViewGroup mContainer, lyric_layout;
    View bottom_container, tv_enter_room;
    AnchorRankView tag_container;
    TextView tv_room_no, tv_room_desc, tv_nickname;
    ImageView iv_userhead;
    private ImageView iv_play;

    /**
     * Built in onRoomPermissionEvent only to choose between the video and audio permission lists;
     * it stays null when no branch matches, which selects the audio list.
     */
    private RoomPermissionBackEvent mPermissionBackEvent;

    /**
     * Polling subscription from handleRoomModeChange; any previous one is disposed before a new
     * one starts, and the subscriber disposes it itself once it fetches room info.
     */
    Disposable mWaitDisposable;

    /**
     * data supplies the room ID used by enterRoom, kickOut, doFinish and loadTags, so it must be
     * non-null before any of those run.
     */
    public JX2RoomFragment(JXItemBean data, JingXuan2Fragment controller, IBasePVH mHost) {
        super(data, controller, mHost);
    }

    /**
     * doResume reads this to choose between leaving room list mode and re-entering the room, and
     * clears it at the end of every call.
     */
    public boolean live_room_launched = false;

    /**
     * False for a null data as well as for any type other than request.
     */
    protected boolean isRequestRoom() {
        return data != null && data.type == JXItemBean.JXType.request;
    }

    /**
     * These getters expose the JX2 child through its base type and return null unless that room
     * class is the one currently shown.
     */
    public NormalLiveRoomFragment getSimpleLiveRoomFragment() {
        return mSimpleLiveRoomFragment;
    }

    public FullShowLiveRoomFragment getFullShowLiveRoomFragment() {
        return mFullShowLiveRoomFragment;
    }

    public LiveRoomAgoraFragment getLiveRoomAgoraFragment() {
        return mLiveRoomAgoraFragment;
    }

    /**
     * Armed at construction and by doFinish; onRoomInfo consumes it, so the empty-room auto-skip
     * check runs only on the first room info after entering, not on later refreshes of the same
     * room.
     */
    protected boolean do_skip = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflating with a null parent means the layout root's XML layout params are not applied.
        root_view = (ViewGroup) inflater.inflate(R.layout.jx2_room_fragment, null);

        progress = root_view.findViewById(R.id.progress);
        // The error view receives the progress view so that showing the error panel also hides the
        // spinner.
        error_view = new NetErrorView(root_view, progress);
        // The retry button hides the panel before re-entering, so onEnterRoom can show the spinner
        // again (it skips that while the panel is visible).
        error_view.tv_enter_room.setOnClickListener(v -> {
            error_view.show(false);
            enterRoom();
        });

        head_back = (ImageView) root_view.findViewById(R.id.head_back);

        // Child room fragments are pushed into this container id and removed from it in
        // removeAllFragment.
        mContainer = (ViewGroup) root_view.findViewById(org.dortevel.fastapi.R.id.container);

        bottom_container = root_view.findViewById(R.id.bottom_container);
        lyric_layout = bottom_container.findViewById(R.id.lyric_layout);

        tv_enter_room = bottom_container.findViewById(R.id.tv_enter_room);
        bottom_container.setOnClickListener(this);

        // tv_enter_room must be a ViewGroup whose first child is an ImageView holding an
        // AnimationDrawable, otherwise these casts throw.
        iv_play = (ImageView) ((ViewGroup) tv_enter_room).getChildAt(0);
        AnimationDrawable anim_drable = (AnimationDrawable) iv_play.getDrawable();
        // Started here; checkIVPlay later stops or restarts it whenever bottom_container changes
        // visibility.
        anim_drable.start();

        tv_room_no = (TextView) bottom_container.findViewById(R.id.tv_room_no);

        tag_container = (AnchorRankView) bottom_container.findViewById(R.id.tag_container);

        tv_room_desc = (TextView) bottom_container.findViewById(R.id.tv_room_desc);

        tv_nickname = (TextView) bottom_container.findViewById(R.id.tv_nickname);

        iv_userhead = (ImageView) bottom_container.findViewById(R.id.iv_userhead);

        // With no room in the manager, entry waits until the UI is idle and happens only if this
        // page is still current, so a page swiped past quickly never enters its room.
        if (getRoom() == null) {
            LooperUtils.delayRunWhenUiIdle(() -> {
                if (pvh != null && pvh.isCurrent()) {
                    enterRoom();
                } else {
                    ULog.e(TAG, "_aaa skip room for not current");
                }
            });
        } else {
            // Inside MainHostActivity an existing room is only logged with a stack trace; no entry
            // is attempted.
            if (getActivity() instanceof MainHostActivity) {
                ULog.e(TAG, "room frag created but room already existed!", new Exception());
            } else {
                // Elsewhere an existing room is exited first, and the new entry is deferred to UI
                // idle and re-checked against the page still being current.
                if (LiveRoomManager.get().isInRoom()) {
                    LiveRoomManager.get().exitRoom();
                    LooperUtils.delayRunWhenUiIdle(() -> {
                        if (pvh != null && pvh.isCurrent()) {
                            enterRoom();
                        }
                    });
                } else {
                    enterRoom();
                }
            }
        }

        // The cast picks the event-subscriber overload rather than checkZhuYe(Fragment), applying
        // vehicle-view or audio state before any mode event arrives.
        checkZhuYe((LiveRoomManager.JX2ZhiboModeEvt) null);

        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Hides the parent feed's seek bar while a room page is shown.
        if (fragment != null && fragment instanceof JingXuan2Fragment) {
            JingXuan2Fragment ft = (JingXuan2Fragment) fragment;
            if (ft != null) {
                if (ft.getSeekBar() != null) {
                    ft.getSeekBar().setVisibility(View.GONE);
                }
            }
        }

        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluated on every resume, so the bottom padding follows a change of account between
        // anonymous (80dp) and signed-in (16dp).
        if (Session.getSharedSession().getAccount().isAnonymous()) {
            bottom_container.setPadding(0, 0, 0, UIUtil.getInstance().dp2px(80f));
        } else {
            bottom_container.setPadding(0, 0, 0, UIUtil.getInstance().dp2px(16f));
        }
    }

    /**
     * Reads the manager's current room, which must be non-null. Example: with welcome empty and
     * name "A", the description becomes "欢迎来到A"; otherwise the welcome text is shown as is.
     */
    void updateBottomContainer() {
        Room room = LiveRoomManager.get().getRoom();
        Room.RoomClass roomClass = room.getRoomClass();

        tv_room_desc.setText(TextUtils.isEmpty(room.welcome) ? ("欢迎来到" + room.name) : room.welcome);

        // The avatar is shown only for Multi and Normal rooms and hidden for every other class.
        if (roomClass == Room.RoomClass.Multi || roomClass == Room.RoomClass.Normal) {
            ImageUtil.setImage(this, iv_userhead, room.pic_small);
            iv_userhead.setVisibility(View.VISIBLE);
        } else {
            iv_userhead.setVisibility(View.GONE);
        }

        // For FullShow with an owner, the nickname shows "@" plus the owner's nickname and opens
        // the owner's zone; without an owner the click listener is cleared so one set for an
        // earlier room cannot fire.
        if (roomClass == Room.RoomClass.FullShow) {
            if (room.owner != null) {
                tv_nickname.setText("@" + room.owner.mNickname);
                tv_nickname.setOnClickListener(v -> {
                    Account account = new Account();
                    account.uid = room.owner.mUid;
                    ZoneActivity.launch(getActivity(), account);
                });
            } else {
                tv_nickname.setOnClickListener(null);
                tv_nickname.setText(room.name);
            }
        } else {
            tv_nickname.setText(room.name);
        }
    }

    /**
     * The listener is added before entering so the manager's callbacks for this entry reach this
     * fragment.
     */
    private void enterRoom() {
        LiveRoomManager.get().addUIListener(this);
        LiveRoomManager.get().enterRoom(data.getRoomID(), "jx");
    }

    @Override
    public void onDestroyView() {
        // root_view is nulled so onRoomInfo and doResume, which check it, skip work after the view
        // is gone; unregistering stops all @Subscribe handlers.
        super.onDestroyView();

        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the strip switches the adapter into room list mode only while in a room and
        // while the page holder is not finished; the second argument passes whether the error
        // panel is showing.
        if (bottom_container == v && pvh != null && !pvh.isFinished()) {
            if (LiveRoomManager.get().isInRoom()) {
                pvh.getAdapter().switchRoomListMode(true, error_view.isShow());
            }
        }
    }

    @Override
    public void onChatMessage(TUIMessageBean msg) {

    }

    /**
     * Runs when the page is left or restarted. It re-arms do_skip, clears tags, hides the strip
     * and stops its animation, and exits the room only when the manager's room rid matches this
     * page's room ID. That way, leaving one page never tears down a room entered by another. pvh
     * must be non-null for the final clearBackground.
     */
    @Override
    public void doFinish() {
        do_skip = true;
        if (tag_container != null) {
            tag_container.layout(null);
        }
        if (bottom_container != null) {
            bottom_container.setVisibility(View.GONE);
        }
        checkIVPlay();
        LiveRoomManager manager = LiveRoomManager.get();
        // isInRoom is checked first so getRoom().rid is only read while a room exists.
        if (manager.isInRoom() && TextUtils.equals(manager.getRoom().rid, data.getRoomID())) {
            LiveRoomManager.get().exitRoom();
        }

        if (error_view != null)
            error_view.show(false);

        pvh.clearBackground();
    }

    /**
     * Three cases: already in this page's room, so audio and the Agora background resume; launched
     * from a room while in zhibo mode, so the adapter leaves room list mode; otherwise, after 500
     * ms and only if still added, current and in no room, the room is re-entered.
     */
    @Override
    public void doResume() {
        if (LiveRoomManager.get().isInRoom(data.getRoomID())) {
            resumeAudio();
            if (mLiveRoomAgoraFragment != null && mLiveRoomAgoraFragment.agora_room_bg != null) {
                mLiveRoomAgoraFragment.agora_room_bg.resume();
            }
        } else {
            if (live_room_launched && LiveRoomManager.get().is_zhibo_mode) {
                pvh.getAdapter().switchRoomListMode(false, error_view != null && error_view.isShow());
            } else {
                if (root_view != null) {
                    root_view.postDelayed(() -> {
                        if (isAdded() && pvh.isCurrent()
                                && !LiveRoomManager.get().isInRoom()) {
                            enterRoom();
                        }
                    }, 500);
                }
            }
        }
        live_room_launched = false;
    }

    /**
     * The Agora background pauses at once. The exit check is posted, and leaves the room only if
     * the activity is alive, the page is still current, the host is MainHostActivity and its
     * isJX2() returns false.
     */
    @Override
    public void doStop() {
        if (mLiveRoomAgoraFragment != null && mLiveRoomAgoraFragment.agora_room_bg != null) {
            mLiveRoomAgoraFragment.agora_room_bg.pause();
        }
        root_view.post(() -> {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing() || !pvh.isCurrent()) {
                return;
            }
            if (activity instanceof MainHostActivity) {
                MainHostActivity ac = (MainHostActivity) activity;
                if (LiveRoomManager.get().isInRoom() && !ac.isJX2()) {
                    LiveRoomManager.get().exitRoom();
                }
            }
        });
    }

    /**
     * Exits before showing the error so the later onExitRoom in showNetError tears down a room
     * that is no longer active.
     */
    @Override
    public void onRoomInfoError(RequestObj obj) {
        LiveRoomManager.get().exitRoom();
        showNetError(null);
    }

    /**
     * Called only on the Multi path, before the Agora fragment is created.
     */
    private void initAgoraWorkThread() {
        KShareApplication.getInstance().initWorkerThread();
    }

    /**
     * Message and game controllers come from the manager, so the child works on the same message
     * streams the manager owns.
     */
    private void entryMultiRoom() {
        initAgoraWorkThread();
        mSimpleLiveRoomFragment = null;
        mFullShowLiveRoomFragment = null;
        mLiveRoomAgoraFragment = JX2AgoraFragment.newInstance(this);
        mLiveRoomAgoraFragment.setMessageController(LiveRoomManager.get().getLiveMessageController());
        mLiveRoomAgoraFragment.setGameMessageController(LiveRoomManager.get().getGameMessageController());
        KShareUtil.pushNow(getChildFragmentManager(), mLiveRoomAgoraFragment, org.dortevel.fastapi.R.id.container);
    }

    /**
     * Show and FullShow rooms both use this path; the room's mRoomExtends is passed to the child
     * at creation.
     */
    private void entryFullShowRoom() {
        mSimpleLiveRoomFragment = null;
        mLiveRoomAgoraFragment = null;
        mFullShowLiveRoomFragment =
                JX2FullShowLiveRoomFragment.newInstance(this, false, LiveRoomManager.get().getRoom().mRoomExtends);
        mFullShowLiveRoomFragment.setMessageController(LiveRoomManager.get().getLiveMessageController());
        KShareUtil.pushNow(getChildFragmentManager(), mFullShowLiveRoomFragment, org.dortevel.fastapi.R.id.container);
    }

    /**
     * Used for every room class that is neither Multi nor Show nor FullShow.
     */
    private void entryNormalRoom() {
        mLiveRoomAgoraFragment = null;
        mFullShowLiveRoomFragment = null;
        mSimpleLiveRoomFragment =
                JX2NormalLiveRoomFragment.newInstance(this, LiveRoomManager.get().getRoom().mRoomExtends);
        mSimpleLiveRoomFragment.setMessageController(LiveRoomManager.get().getLiveMessageController());
        KShareUtil.pushNow(getChildFragmentManager(), mSimpleLiveRoomFragment, org.dortevel.fastapi.R.id.container);
    }

    /**
     * Returns early when the view is gone or when the page holder is null, finished or not
     * current, so a late callback for a page already swiped away changes nothing.
     */
    @Override
    public void onRoomInfo() {
        if (root_view == null) return;

        if (pvh == null || pvh.isFinished() || !pvh.isCurrent()) return;

        // The strip is hidden in zhibo mode and shown otherwise, with its play animation synced
        // right after.
        bottom_container.setVisibility(LiveRoomManager.get().is_zhibo_mode ? View.GONE : View.VISIBLE);
        checkIVPlay();

        Room room = LiveRoomManager.get().getRoom();

        findViewById(org.dortevel.fastapi.R.id.container).setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);

        // Auto-skip applies only on the first room info (do_skip) when micnt is the string "0" and
        // none of host, guest or owner micer is on the host mic, with a null micer counting as
        // off. Example: micnt "0", hostMicer null, guestMicer on the host mic means no skip.
        if (do_skip && "0".equals(room.micnt)
                && (room.hostMicer == null || !room.hostMicer.isOnHostMic)
                && (room.guestMicer == null || !room.guestMicer.isOnHostMic)
                && (room.ownerMicer == null || !room.ownerMicer.isOnHostMic)
        ) {
            // doFinish re-arms do_skip to true, so after a skip the next room this fragment shows
            // is checked again; removeCurrent then drops the page from the adapter.
            do_skip = false;

            ToastUtil.showShort(room.getRoomClass() == Room.RoomClass.FullShow ? "直播已结束，系统帮您自动下一个" : "歌房已结束，系统帮您自动下一个");
            doFinish();
            pvh.getAdapter().removeCurrent();
            return;
        }
        do_skip = false;

        // Child selection is deferred to UI idle and re-guarded because the page may change in the
        // meantime. Multi is tested on the manager's room at run time, while Show and FullShow are
        // tested on the room captured before the delay.
        LooperUtils.delayRunWhenUiIdle(() -> {
            if (pvh == null || pvh.isFinished() || !pvh.isCurrent()) return;

            if (LiveRoomManager.get().getRoom().getRoomClass() == Room.RoomClass.Multi) {
                entryMultiRoom();
            } else if (room.getRoomClass() == Room.RoomClass.Show || room.getRoomClass() == Room.RoomClass.FullShow) {
                entryFullShowRoom();
            } else {
                entryNormalRoom();
            }
            if (mLiveRoomAgoraFragment != null) mLiveRoomAgoraFragment.checkZhuYe(null);
            if (mSimpleLiveRoomFragment != null) mSimpleLiveRoomFragment.checkZhuYe(null);
            if (mFullShowLiveRoomFragment != null) mFullShowLiveRoomFragment.checkZhuYe(null);

            // The registered room activity, if any, refreshes its bottom buttons once the child
            // exists.
            ILiveRoomActivity act = LiveRoomShareObject.getRoomRef();
            if (act != null) {
                act.updateBtmButton(null);
            }
        });
        // Runs immediately, before the deferred child fragment is pushed.
        updateBottomContainer();
    }

    @Override
    public void onLiveConfig() {

    }

    /**
     * A failed live config drops the page from the feed, but only if it is the current one.
     */
    @Override
    public void onLiveConfigError(RequestObj obj) {
        if (pvh != null && pvh.isCurrent()) {
            pvh.getAdapter().removeCurrent();
        }
    }

    /**
     * Does nothing once detached. Otherwise it hides the strip, tears down the child fragments and
     * removes the listener last, so no further manager callbacks arrive for this exit.
     */
    @Override
    public void onExitRoom() {
        if (getActivity() == null) {
            return;
        }
        if (bottom_container != null) {
            bottom_container.setVisibility(View.GONE);
        }
        checkIVPlay();
        removeAllFragment();
        LiveRoomManager.get().removeUIListener(this);
    }

    /**
     * Inside MainHostActivity, when isJX2() is false, the room just entered is exited at once.
     * When isZhuYe() holds, the strip is hidden and the spinner shown unless the error panel is
     * up. In all other cases the ijk_videoview_pause broadcast is sent, the same one resumeAudio
     * sends.
     */
    @Override
    public void onEnterRoom() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof MainHostActivity) {
                MainHostActivity ac = (MainHostActivity) activity;
                if (!ac.isJX2()) {
                    LiveRoomManager.get().exitRoom();
                    return;
                }
            }
            if (LiveRoomManager.get().isZhuYe()) {
                bottom_container.setVisibility(View.GONE);
                checkIVPlay();
                pvh.clearBackground();
                if (!error_view.isShow())
                    progress.setVisibility(View.VISIBLE);
            }
            getActivity().sendBroadcast(new Intent("ijk_videoview_pause"));
        }
    }

    /**
     * Each child is removed in its own try so a failure with one does not stop the others, and
     * each field is nulled in finally even when removal throws. All removals share one
     * transaction, committed allowing state loss so it also works after state is saved. The
     * container's views are cleared last, so mContainer must already exist.
     */
    private void removeAllFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = null;
        try {

            if (mSimpleLiveRoomFragment != null) {
                InputFragment input = mSimpleLiveRoomFragment.getInputFragment();
                if (input != null) {
                    // The child's input handler is cleared before the fragment is removed.
                    input.clearHandler();
                }
                ft = fm.beginTransaction();
                ft.remove(mSimpleLiveRoomFragment);
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        } finally {
            mSimpleLiveRoomFragment = null;
        }


        try {

            if (mLiveRoomAgoraFragment != null) {
                InputFragment input = mLiveRoomAgoraFragment.getInputFragment();
                if (input != null) {
                    input.clearHandler();
                }
                if (ft == null) {
                    ft = fm.beginTransaction();
                }
                ft.remove(mLiveRoomAgoraFragment);
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        } finally {
            mLiveRoomAgoraFragment = null;
        }


        try {

            if (mFullShowLiveRoomFragment != null) {
                InputFragment input = mFullShowLiveRoomFragment.getInputFragment();
                if (input != null) {
                    input.clearHandler();
                }
                if (ft == null) {
                    ft = fm.beginTransaction();
                }
                ft.remove(mFullShowLiveRoomFragment);
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        } finally {
            mFullShowLiveRoomFragment = null;
        }


        // A transaction exists only if at least one child was non-null; executePendingTransactions
        // also flushes any other queued transactions of the child manager.
        if (ft != null) {
            try {
                ft.commitNowAllowingStateLoss();
                fm.executePendingTransactions();
            } catch (Throwable e) {
                Log.e(TAG, "", e);
            }
        }

        mContainer.removeAllViews();
    }

    /**
     * Used after a room class change. It removes the children, then polls on the main thread every
     * 50 ms until LiveRoomShareObject reports the song studio destroyed, then refetches room info,
     * which leads back to onRoomInfo choosing a child for the new class. If the manager is no
     * longer in a room, the page is dropped instead.
     */
    private void handleRoomModeChange() {
        if (pvh == null || !pvh.isCurrent()) {
            return;
        }
        Logger.t("RoomClass").d("get room info");
        removeAllFragment();
        if (!LiveRoomManager.get().isInRoom()) {
            pvh.getAdapter().removeCurrent();
            return;
        }

        final Room mRoom = LiveRoomManager.get().getRoom();
        if (mWaitDisposable != null) {
            mWaitDisposable.dispose();
        }
        // interval(0, 50) emits 0 at once, then 1, 2 and so on every 50 ms; observeOn delivers
        // each tick on the main thread.
        mWaitDisposable = Observable.interval(0, 50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Logger.t("RoomChange").d("fragment destroyed");
                        if (LiveRoomShareObject.getInstance().isSongStudioDestroyed()) {
                            Logger.t("RoomChange").d("Room mode final change");
                            Room room = LiveRoomManager.get().getRoom();
                            room.getRoomInfo();
                            mWaitDisposable.dispose();
                        } else {
                            // Fallback when the studio never reports destroyed: the tick with
                            // value 61, about 3050 ms after start, fetches info for the room
                            // captured before polling and stops.
                            if (aLong > 60) {
                                Logger.t("RoomChange").d("Room mode final change 2");
                                mRoom.getRoomInfo();
                                mWaitDisposable.dispose();
                            }
                        }
                    }
                });
    }

    /**
     * Only Message_RoomUpdate is handled, and it is assumed to be a SimpleMessage. Properties are
     * scanned in order; a needpwd property refreshes password state, and a real Type change
     * rebuilds the room and returns. Otherwise the message is forwarded to whichever children
     * exist.
     */
    @Override
    public void onMessage(LiveMessage msg) {
        if (msg == null) {
            return;
        }
        if (msg.getKey() != null && msg.getKey() == MessageKey.Message_RoomUpdate) {
            SimpleMessage sm = (SimpleMessage) msg;
            if (sm.mPropertys != null && sm.mPropertys.size() > 0) {
                for (int i = 0; i < sm.mPropertys.size(); i++) {
                    SimpleMessage.Property property = sm.mPropertys.get(i);
                    if (property.getType() == SimpleMessage.PropertyType.needpwd) {
                        ILiveRoomActivity act = LiveRoomShareObject.getRoomRef();
                        if (act == null) {
                            // These returns end the whole method, so the update is then not
                            // forwarded to the children either.
                            return;
                        }
                        final Room room = act.getRoom();
                        if (room == null) {
                            return;
                        }
                        // Only the string "1" means a password is needed; any other value,
                        // including null, clears it. The flag is copied to both the activity's
                        // room and the shared object's room.
                        room.needpwd = "1".equals(property.getNewValue());
                        Room mr = LiveRoomShareObject.getInstance().getRoom();
                        room.needpwd = "1".equals(property.getNewValue());
                        if (mr != null) {
                            mr.needpwd = room.needpwd;
                        }

                        // Only an actual change posts UIEvent 114 and fetches fresh room info with
                        // a throwaway Room carrying rid and needpwd; on success, game_icon and
                        // game_url are copied into the activity's room and its bottom button is
                        // refreshed.
                        if (!TextUtils.equals(property.getNewValue(), property.getOldValue())) {
                            EventBus.getDefault().post(new UIEvent(114));
                            Room room1 = new Room();
                            room1.rid = room.rid;
                            room1.needpwd = room.needpwd;
                            room1.setListener(new SimpleRequestListener() {
                                @Override
                                public void onRequestFinished(RequestObj o) {
                                    super.onRequestFinished(o);
                                    if (o == null || !(o instanceof Room)) {
                                        return;
                                    }
                                    Room r = (Room) o;
                                    room.game_icon = r.game_icon;
                                    room.game_url = r.game_url;
                                    if (act == null) {
                                        return;
                                    }
                                    act.updateBtmButton(null);
                                }
                            });
                            room1.getRoomInfo();
                        }

                    } else if (property.getType() == SimpleMessage.PropertyType.Type) {
                        Logger.t("RoomClass old value").d(property.getOldValue());
                        Logger.t("RoomClass new value").d(property.getNewValue());
                        Room.RoomClass newRoomClass = Room.RoomClass.getType(property.getNewValue());
                        Room.RoomClass oldRoomClass = Room.RoomClass.getType(property.getOldValue());
                        Room nn = LiveRoomManager.get().getRoom();
                        // The new class is set, the spinner shown and the container made INVISIBLE
                        // so it keeps its layout. The children are removed, and after 1000 ms
                        // handleRoomModeChange runs if the page holder is still alive. The return
                        // skips the remaining properties and the forwarding.
                        if (oldRoomClass != newRoomClass && nn != null) {
                            nn.setRoomClass(newRoomClass);
                            progress.setVisibility(View.VISIBLE);
                            findViewById(org.dortevel.fastapi.R.id.container).setVisibility(View.INVISIBLE);
                            removeAllFragment();
                            KShareApplication.getInstance().getHandler().postDelayed((new Runnable() {
                                @Override
                                public void run() {
                                    if (pvh != null && !pvh.isFinished()) {
                                        handleRoomModeChange();
                                    }
                                }
                            }), 1000);
                            return;
                        }
                    }
                }
            }
            if (mSimpleLiveRoomFragment != null) mSimpleLiveRoomFragment.roomUpdate(sm);
            if (mLiveRoomAgoraFragment != null) mLiveRoomAgoraFragment.roomUpdate(sm);
            if (mFullShowLiveRoomFragment != null) mFullShowLiveRoomFragment.roomUpdate(sm);
        }
    }

    /**
     * Always the manager's room, not this page's item, so it can belong to another page or be
     * null.
     */
    @Override
    public Room getRoom() {
        return LiveRoomManager.get().getRoom();
    }

    /**
     * Makes pauseAudio and resumeAudio idempotent: each returns at once when the state already
     * matches.
     */
    private boolean paused = false;

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Only one child is resumed, in the order full-show, normal, Agora; the global isMute flag is
     * cleared. getActivity() must be non-null here.
     */
    @Override
    public void resumeAudio() {
        if (!paused) return;
        getActivity().sendBroadcast(new Intent("ijk_videoview_pause"));
        if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.resumeAudio();
        } else if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.resumeAudio();
        } else if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.resumeAudio();
        }
        paused = false;
        KShareApplication.isMute = false;
    }

    /**
     * Same child priority as resumeAudio; unlike resumeAudio it leaves KShareApplication.isMute
     * unchanged.
     */
    @Override
    public void pauseAudio() {
        if (paused) return;
        if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.pauseAudio();
        } else if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.pauseAudio();
        } else if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.pauseAudio();
        }

        paused = true;
    }

    /**
     * Checks normal, then Agora, then full-show; null when no child exists.
     */
    public RoomGameHelper getGameHelper() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.getGameHelper();
        }
        if (mLiveRoomAgoraFragment != null) {
            return mLiveRoomAgoraFragment.getGameHelper();
        }
        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.getGameHelper();
        }

        return null;
    }

    /**
     * Only the normal and full-show children hold this status; with just the Agora child the call
     * has no effect.
     */
    public void setClubUserApply(int status) {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.mClubUserApply = status;
        } else if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.mClubUserApply = status;
        }
    }

    /**
     * Both children are tried, and since at most one exists only that one acts.
     */
    public void removeSendGiftTipMsg() {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.removeSendGiftTipMsg();
        }
        if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.removeSendGiftTipMsg();
        }
    }

    /**
     * Forwarded to the normal child, else the full-show child; with only the Agora child nothing
     * happens.
     */
    public void callDownMic() {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.callDownMic();
        } else if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.callDownMic();
        }
    }

    public void updateClubApplyNotify(int count) {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.updateClubApplyNotify(count);
        } else if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.updateClubApplyNotify(count);
        }
    }

    protected void onRedBad(RedBagList list, boolean isSuc) {

    }

    /**
     * The Agora child is not consulted, so this returns null for Multi rooms.
     */
    public SendGiftBottomDialog getGiftDialog() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.getGiftDialog();
        }

        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.getGiftDialog();
        }
        return null;
    }

    public void dissConnectInviteRoom() {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.dissConnectInviteRoom();
        } else if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.dissConnectInviteRoom();
        }
    }

    public void showJumpRoomDialog(String title, String content) {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.showJumpRoomDialog(title, content);
        } else if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.showJumpRoomDialog(title, content);
        }
    }

    /**
     * Returns 0 when neither the normal nor the full-show child exists.
     */
    public int getClubUserApply() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.mClubUserApply;
        }

        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.mClubUserApply;
        }
        return 0;
    }

    public int getGiftNum() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.getGiftNum();
        }

        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.getGiftNum();
        }
        return 0;
    }

    /**
     * Normal child first, then full-show; null for Multi rooms.
     */
    public LiveObject findLiveObj(LiveObjectController.LiveObjectIndex idx) {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.findLiveObj(idx);
        }

        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.findLiveObj(idx);
        }
        return null;
    }

    public void sendMultiReqMessage() {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.sendMultiReqMessage();
        }
        if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.sendMultiReqMessage();
        }
    }

    /**
     * A null user or the current account's own uid is ignored; user.mUid must be non-null. In the
     * finished callback errno -1000 shows the success text and any other errno its error string.
     * In the failed callback errno -1000 is not shown at all.
     */
    public void kickOut(User user, long duration) {
        if (user == null) {
            return;
        }

        if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
            return;
        }
        UserRelationship userRelationship = new UserRelationship();
        userRelationship.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                if (request.getErrno() == -1000) { //代表踢下
                    Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.kick_out_success));
                } else {
                    Toaster.showLongAtCenter(getActivity(), ContextError.getErrorString(request.getErrno()));
                }
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                if (request.getErrno() != -1000) {
                    Toaster.showLongAtCenter(getActivity(), ContextError.getErrorString(request.getErrno()));
                }
            }
        });
        // The room ID comes from this page's item, not from the manager's current room.
        userRelationship.kickUser(user.mUid, data.getRoomID(), duration);
    }

    /**
     * 用户是否在某个麦上
     */
    public boolean isInMic(String uid) {
        // An empty uid or "-1" is treated as nobody and returns false without asking any child.
        if (!TextUtils.isEmpty(uid) && !"-1".equals(uid)) {
            if (mSimpleLiveRoomFragment != null) {
                return mSimpleLiveRoomFragment.isInMic(uid);
            }

            if (mLiveRoomAgoraFragment != null) {
                return mLiveRoomAgoraFragment.isOnMic(uid);
            }
            if (mFullShowLiveRoomFragment != null) {
                return mFullShowLiveRoomFragment.isInMic(uid);
            }
        }
        return false;
    }

    public boolean isOnMic(User u) {
        return u == null ? false : isOnMic(u.mUid);
    }

    /**
     * The order here is Agora, full-show, normal, unlike isInMic. The normal child's isOnMic()
     * takes no uid, so for that child the result does not depend on the uid passed.
     */
    public boolean isOnMic(String uid) {
        if (uid == null) {
            return false;
        }

        if (mLiveRoomAgoraFragment != null) {
            return mLiveRoomAgoraFragment.isOnMic(uid);
        }

        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.isInMic(uid);
        }

        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.isOnMic();
        }

        return false;
    }

    /**
     * Normal child first, then full-show; null for Multi rooms.
     */
    public LiveObjectController.LiveObjectIndex findMicUser(String uid) {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.findMicUser(uid);
        }


        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.findMicUser(uid);
        }

        return null;
    }

    /**
     * 先结束大屏音视频弹窗的fragment
     */
    public void closeFragment(FragmentActivity activity) {
        // Only the Agora child is handled. Popping inclusively to the name of the first back-stack
        // entry empties that child's whole back stack, and an IllegalStateException from popping
        // is swallowed.
        if (mLiveRoomAgoraFragment == null || !mLiveRoomAgoraFragment.isAdded())
            return;
        FragmentManager fm = mLiveRoomAgoraFragment.getChildFragmentManager();
        int index = fm.getBackStackEntryCount();
        if (index > 0) {
            try {
                fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Forwards a null fragment to each existing child's checkZhuYe.
     */
    public void checkZhuye() {
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.checkZhuYe(null);
        }

        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.checkZhuYe(null);
        }

        if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.checkZhuYe(null);
        }
    }

    /**
     * Wraps the empty_content panel; its own tv_enter_room is the retry button and is separate
     * from the strip's tv_enter_room field in the fragment.
     */
    public static class NetErrorView {
        final View root, progress, tv_enter_room;

        public NetErrorView(View view, View _progress) {
            root = view.findViewById(R.id.empty_content);
            progress = _progress;
            tv_enter_room = root.findViewById(R.id.tv_enter_room);
        }

        public boolean isShow() {
            return root.getVisibility() == View.VISIBLE;
        }

        /**
         * Showing hides the shared progress view; hiding leaves the progress view as it is.
         */
        public void show(boolean show) {
            root.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show && progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    boolean isShowGameNetError = false;

    /**
     * Non-null after the first showRoomMuted, which then returns early on every later call.
     */
    MyDialogFragment mutedDialog = null;

    /**
     * The socket is closed first, then each child is told about the error and the Agora popups are
     * collapsed. Outside zhibo mode the inline error panel replaces the strip; in zhibo mode a
     * reconnect dialog is shown. Finally onExitRoom removes the children, so they are notified
     * before they are torn down.
     */
    public void showNetError(String msg) {
        LiveMessageController mc = LiveRoomManager.get().getLiveMessageController();
        if (mc != null) mc.closeSocket();

        Logger.t(TAG).d("NetErrorDialog not exist");
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.handleNetError();
            mLiveRoomAgoraFragment.resetUI();
        }
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.showNetError(msg);
        }
        if (mFullShowLiveRoomFragment != null ) {
            mFullShowLiveRoomFragment.showNetError(msg);
        }

        closeFragment(getActivity());
        if (!LiveRoomManager.get().is_zhibo_mode) {
            bottom_container.setVisibility(View.GONE);

            error_view.show(true);
        } else {
            // The dialog is built once and kept in err_dialog; later errors re-add the same
            // instance under DEFAULT_TAG when it is not visible, allowing state loss.
            if (err_dialog == null) {
                MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                        .setTitle(getResources().getString(R.string.error))
                        .setMessage(getResources().getString(com.gallavia.douyin.R.string.network_error))
                        .setNegativeButtonText(R.string.cancel)
                        .setCancelable(false)
                        .setRequestCode(103)
                        .setPositiveButtonText(getResources().getString(R.string.reconnect)).show();
                dialog.setISimpleDialogListener(new ISimpleDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int i) {
                        // Reconnect simply enters the room again; the listener is re-added there,
                        // since onExitRoom removed it.
                        enterRoom();
                    }

                    @Override
                    public void onNegativeButtonClicked(int i) {
                        // Cancel falls back to the inline error panel and, on the next frame,
                        // takes the adapter out of room list mode with the error flag set, but
                        // only when pvh is a PlayerViewHolder.
                        bottom_container.setVisibility(View.GONE);
                        error_view.show(true);
                        error_view.root.post(() -> {
                            if (pvh instanceof PlayerViewHolder) {
                                PlayerViewHolder p = (PlayerViewHolder) pvh;
                                p.adapter.switchRoomListMode(false, true);
                            }
                        });
                    }
                });
                err_dialog = dialog;
            } else {
                if (!err_dialog.isVisible()) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(err_dialog, BaseDialogBuilder.DEFAULT_TAG);
                    ft.commitAllowingStateLoss();
                }
            }
        }
        onExitRoom();
    }

    MyDialogFragment err_dialog;

    /**
     * The normal child handles this directly; for Agora and full-show rooms a ChatEvent with code
     * 4 is posted and isOwner is not used.
     */
    public void sendMessage(User user, boolean isOwner) {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.sendMessage(user, isOwner);
        } else if (mLiveRoomAgoraFragment != null) {
            EventBus.getDefault().post(new ChatEvent(4, user));
        } else if (mFullShowLiveRoomFragment != null) {
            EventBus.getDefault().post(new ChatEvent(4, user));
        }
    }

    /**
     * The Agora child is not covered, and nothing happens when the child's mGetRelation is null.
     */
    public void getRelation() {
        if (mSimpleLiveRoomFragment != null) {
            if (mSimpleLiveRoomFragment.mGetRelation != null) {
                mSimpleLiveRoomFragment.mGetRelation.getRelation();
            }
        } else if (mFullShowLiveRoomFragment != null) {
            if (mFullShowLiveRoomFragment.mGetRelation != null) {
                mFullShowLiveRoomFragment.mGetRelation.getRelation();
            }
        }
    }

    /**
     * These checks fall back to false when only the Agora child exists or no child exists.
     */
    public boolean canSendTiGift() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.canSendTiGift();
        }

        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.canSendTiGift();
        }

        return false;
    }

    public boolean canSendBaoGift() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.canSendBaoGift();
        }
        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.canSendBaoGift();
        }
        return false;
    }

    /**
     * Reads the child's mController, which must be non-null when that child exists.
     */
    public boolean isRecordController() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.mController.isRecordController();
        }

        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.mController.isRecordController();
        }

        return false;
    }

    /**
     * Not cancelable, with request code 102; shown at most once per fragment because mutedDialog
     * is never reset here.
     */
    public void showRoomMuted(String msg) {
        if (mutedDialog != null) return;
        mutedDialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("通知")
                .setMessage(msg)
                .setCancelable(false)
                .setRequestCode(102)
                .setPositiveButtonText(R.string.ok).show();
    }

    /**
     * A video event selects the full permission list; a null event or an audio one selects the
     * audio list, and the musts array is chosen the same way.
     */
    private String[] getPermissions(RoomPermissionBackEvent event) {
        if (event != null && event.isVideo()) {
            return LiveRoomViewHolder.mPermissions;
        }
        return LiveRoomViewHolder.mAudioPermissions;
    }

    private boolean[] getPermissionsMusts(RoomPermissionBackEvent event) {
        if (event != null && event.isVideo()) {
            return LiveRoomViewHolder.mPermissionsMusts;
        }
        return LiveRoomViewHolder.mAudioPermissionsMusts;
    }

    /**
     * Ignored while the error panel shows. Entering zhibo mode fades the strip out and leaving it
     * fades it in; visibility is set right after the animation starts, then the play animation is
     * synced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomModeEvt(LiveRoomManager.JX2ZhiboModeEvt evt) {
        if (error_view.isShow()) {
            return;
        }
        boolean showList = LiveRoomManager.get().is_zhibo_mode;
        Animation animation = AnimationUtils.loadAnimation(getActivity(), showList ? R.anim.alpha_out2 : R.anim.alpha_in2);
        bottom_container.startAnimation(animation);
        bottom_container.setVisibility(showList ? View.GONE : View.VISIBLE);
        checkIVPlay();
    }

    /**
     * Restarts the room after login: doFinish exits this page's room, and the enter is posted so
     * it runs in a later main-loop message, after this handler returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSucEvent(LoginSucEvent sucEvent) {
        ULog.d(TAG, " isAdded:" + isAdded());
        if (isAdded()) {
            doFinish();
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enterRoom();
                }
            });
        }
    }

    /**
     * When the global mute flag is set as a player starts, that player's audio is paused right
     * away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTxPlayerConnectedEvent(PlayerStartEvent sucEvent) {
        if (KShareApplication.isMute) {
            pauseAudio();
        }
    }

    /**
     * Clears the global mute flag at once and posts the resume; resumeAudio acts only if this
     * fragment had paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeEvent(VolumeEvent volumeEvent) {
        if (KShareApplication.isMute) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resumeAudio();
                }
            });
            KShareApplication.isMute = false;
        }
    }

    /**
     * Keeps the play animation running only while bottom_container is VISIBLE, stopping it for
     * both GONE and INVISIBLE.
     */
    private void checkIVPlay() {
        if (iv_play == null) return;
        AnimationDrawable anim_drable = (AnimationDrawable) iv_play.getDrawable();
        boolean visible = bottom_container.getVisibility() == View.VISIBLE;

        if (!visible) {
            anim_drable.stop();
        } else {
            anim_drable.start();
        }
    }

    /**
     * Handled only in zhibo mode. With the Agora child, code 201 uses the simple message and 202
     * the mic message; other children use the mic message and intent. When RequestPermission
     * returns true, nothing more is done here; otherwise the back event is posted directly. With
     * the Agora child and any other code nothing is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPermissionEvent(RoomPermissionEvent event) {
        if (!LiveRoomManager.get().is_zhibo_mode) {
            return;
        }
        mPermissionBackEvent = null;
        if (mLiveRoomAgoraFragment != null) {
            if (event.code == 201) {
                mPermissionBackEvent = new RoomPermissionBackEvent(
                        event.simpleMessage, event.pos, event.code, event.upMicMode);
            } else if (event.code == 202) {
                mPermissionBackEvent = new RoomPermissionBackEvent(
                        event.micMessage, event.pos, event.code, event.upMicMode);
            }
        } else if (mSimpleLiveRoomFragment != null || mFullShowLiveRoomFragment != null) {
            mPermissionBackEvent = new RoomPermissionBackEvent(
                    event.micMessage, event.intent, event.code);
        }
        if (RequestPermissionUtils.RequestPermission(
                getActivity(), getPermissions(mPermissionBackEvent),
                getPermissionsMusts(mPermissionBackEvent), event.code)) {
            return;
        }

        if (mLiveRoomAgoraFragment != null) {
            if (event.code == 201) {
                EventBus.getDefault().post(new RoomPermissionBackEvent(
                        event.simpleMessage, event.pos, event.code, event.upMicMode));
            } else if (event.code == 202) {
                EventBus.getDefault().post(new RoomPermissionBackEvent(
                        event.micMessage, event.pos, event.code, event.upMicMode));
            }
        } else if (mSimpleLiveRoomFragment != null || mFullShowLiveRoomFragment != null) {
            // For the normal and full-show children the posted event is marked not denied.
            EventBus.getDefault().post(new RoomPermissionBackEvent(
                    event.micMessage, event.intent, event.code).setDenied(false));
        }
    }

    /**
     * event.message must be non-null; messages without an error object are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketMessageErrorEvent(SocketMessageErrorEvent event) {
        if (event.message.mError != null) {
            ULog.d(TAG, "error code 1:" + event.message.mError.getError());
            Logger.t("SocketError").d("error code: " + event.message.mError.getError());
            processErrorSocketMessage(event.message);
        }
    }

    /**
     * Error 564 opens the auth dialog and codes 643 and 603 are dropped. Without a non-empty
     * result, 100404 and 100405 show the network error and close the floating room. The toast is
     * then decided by RoomFloatManager and shown only without a parse result, so it never overlaps
     * the toast at the end. With a parse result, per-key handling runs before that final toast.
     */
    private void processErrorSocketMessage(SocketMessage message) {
        if (message != null && message.mError != null) {
            int errorCode = message.mError.getError();
            if (errorCode == 564) {
                LiveRoomViewHolder.showAuthDialog(getActivity());
                return;
            } else if (errorCode == 643
                    || errorCode == 603) {
                return;
            }
        }

        boolean toastMessage = true;
        if (message != null && message.mResult != null && !TextUtils.isEmpty(message.mResult.mResult)) {
            toastMessage = true;
        } else {
            if (message != null && message.mError != null) {
                ULog.d(TAG, "getError=" + message.mError.getError() + "  error message=" + message.mError.getErrorString());
                switch (message.mError.getError()) {
                    case 100404:
                    case 100405:
                        Logger.t("SocketError").d("ShowNetError");
                        showNetError(message.mError.getErrorString());
                        RoomFloatManager.closeFloatIngRoom();
                        break;
                    default:
                        break;
                }
            }

            toastMessage = RoomFloatManager.isShowErrorToastInMiniStatus(message);
            if (toastMessage && message != null && message.mError != null
                    && (message.mResult == null || message.mResult.mParseResult == null))
                Toaster.showLongAtCenter(getActivity(), message.mError.getErrorString());
        }

        if (message != null && message.mResult != null &&
                message.mResult.mParseResult != null) {
            // With the Agora child, LiveRoomBusinessHandler handles the error first, and codes
            // 529, 517, 519 and 553 end processing with no further toast.
            if (mLiveRoomAgoraFragment != null) {
                LiveRoomBusinessHandler.processErrorSocketMessage(getActivity(), message);
                if (message.mError != null && message.mError.getError() == 529) {
                    return;
                }
                if (message.mError != null && message.mError.getError() == 517) {
                    return;
                }
                if (message.mError != null && message.mError.getError() == 519) {
                    return;
                }
                if (message.mError != null && message.mError.getError() == 553) {
                    return;
                }
            }
            MessageKey key = null;
            if (message.mResult.mParseResult.getKey() instanceof MessageKey) {
                key = (MessageKey) message.mResult.mParseResult.getKey();
            }
            if (key != null) switch (key) {
                case Message_ReqMic:
                    // For Message_ReqMic with 529 in a long-mic room, a specific toast replaces
                    // the generic one.
                    if (message.mError != null && message.mError.getError() == 529 && LiveRoomShareObject.getInstance().mRoom != null && LiveRoomShareObject.getInstance().mRoom.isLongMic()) {
                        Toaster.showLongAtCenter(getActivity(), "不能重复排麦");
                        toastMessage = false;
                    }
                    break;
                case Message_Talk:
                    break;
                case Message_ServerError:
                    // Codes 534 and 535 on a server error show the muted dialog and close any
                    // input panel instead of toasting.
                    if (message.mError != null && (message.mError.getError() == 534 || message.mError.getError() == 535)) {
                        showRoomMuted(message.mError.getErrorString());
                        if (mSimpleLiveRoomFragment != null) {
                            mSimpleLiveRoomFragment.closeInputFragment();
                        }
                        if (mFullShowLiveRoomFragment != null) {
                            mFullShowLiveRoomFragment.closeInputFragment();
                        }
                        toastMessage = false;
                    }
                    break;
                case Message_Join:
                    if (message.mError != null) {
                        switch (message.mError.getError()) {
                            // Example: a join failing with 509 drops the page silently; 503, 533,
                            // 534 and 535 show the muted dialog in zhibo mode and drop the page
                            // otherwise, again without a toast.
                            case 509:
                                pvh.getAdapter().removeCurrent();
                                toastMessage = false;
                                break;
                            case 503:
                            case 533:
                            case 534:
                            case 535:
                                if (LiveRoomManager.get().is_zhibo_mode) {
                                    showRoomMuted(message.mError.getErrorString());
                                } else {
                                    pvh.getAdapter().removeCurrent();
                                }
                                toastMessage = false;
                                break;
                        }
                    }
                    break;
            }

            if (toastMessage && message.mError != null)
                Toaster.showLongAtCenter(getActivity(), message.mError.getErrorString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKickOutEvent(KickOutEvent event) {
        // notDialogTip kicks at once; otherwise a confirmation dialog kicks only when the button
        // id passed back is 102. Both paths use a duration of 86400.
        if (event.notDialogTip) {
            kickOut(event.user, 86400L);
        } else {
            String tip = getResources().getString(R.string.is_sure_to_kick_out);
            MMAlert.showMyAlertDialog(getActivity(), getResources().getString(R.string.ensure), tip,
                    R.string.ensure, R.string.cancel, new MMAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            if ((whichButton == 102)) {
                                kickOut(event.user, 86400L);
                            }
                        }

                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Sets the hint text from isZhuBoFullLiveRoom and makes tv_enter_room visible again only if it
     * was INVISIBLE (GONE is left as is), then reloads the tags.
     */
    void checkZhuYe(Fragment fragment) {
        if (LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
            tv_room_no.setText(R.string.tip_click_enter);
        } else {
            tv_room_no.setText(R.string.tip_click_enter2);
        }
        if (tv_enter_room.getVisibility() == View.INVISIBLE) {
            tv_enter_room.setVisibility(View.VISIBLE);
        }
        loadTags();
    }

    /**
     * Back is consumed only in zhibo mode, where it takes the adapter out of room list mode
     * instead of leaving the screen.
     */
    @Override
    public boolean onBackPressed() {
        if (!LiveRoomManager.get().is_zhibo_mode) {
            return false;
        }
        pvh.getAdapter().switchRoomListMode(false, error_view != null && error_view.isShow());
        return true;
    }

    /**
     * Subscribed to the same event as onRoomModeEvt, so both run on every JX2ZhiboModeEvt. When
     * isZhuYe() holds, each child hides its vehicle view; otherwise audio is resumed, which does
     * nothing unless paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkZhuYe(LiveRoomManager.JX2ZhiboModeEvt event) {
        if (LiveRoomManager.get().isZhuYe()) {
            if (mLiveRoomAgoraFragment != null) {
                mLiveRoomAgoraFragment.goneVehicleView();
            }
            if (mSimpleLiveRoomFragment != null) {
                mSimpleLiveRoomFragment.goneVehicleView();
            }
            if (mFullShowLiveRoomFragment != null) {
                mFullShowLiveRoomFragment.goneVehicleView();
            }
        } else {
            resumeAudio();
        }
    }

    /**
     * Runs only outside zhibo mode and with a non-empty room ID. It requests with cmd=activity and
     * the rid, reads the "result" object into an AnchorRankRequest and lays out the tags. A parse
     * failure is swallowed and leaves the tags as they were.
     */
    private void loadTags() {
        boolean show = !LiveRoomManager.get().is_zhibo_mode;
        if (tag_container != null && show) {
            final String rid = data.getRoomID();
            if (TextUtils.isEmpty(rid)) return;
            JX2ListBean rt = new JX2ListBean(-1) {
                @Override
                public void parseIn(APIKey apiKey, List<KURL> api, Object caller) {
                    // The API list must hold at least one URL, since the first one receives the
                    // query parameters.
                    KURL kurl = api.get(0);
                    kurl.getParameter.put("cmd", "activity");
                    kurl.getParameter.put("rid", rid);
                }

                @Override
                public void parseOut(APIKey apiKey, Object res) {
                    try {
                        AnchorRankRequest r = new AnchorRankRequest();
                        JSONObject json = new JSONObject(res.toString());
                        r.parseOut(json.getJSONObject("result"));
                        tag_container.layout(r);
                    } catch (Exception e) {
                    }
                }
            };
            rt.doAPI();
        }
    }

    /**
     * Moves the lyric view between the strip's lyric_layout (in true) and the container with
     * parent_id (in false), finding it in the fragment's views first and then in lyric_layout.
     * Going out, it is inserted at index 0, beneath later siblings, with MATCH_PARENT by height.
     * Going in, lyric_layout is emptied first. Any exception is logged and leaves the view
     * wherever the failure happened.
     */
    void adjustLyric(int id, boolean in, int parent_id, int height) {
        try {
            View lyric = findViewById(id);
            if (lyric == null) {
                lyric = lyric_layout.findViewById(id);
            }
            if (lyric == null) return;
            ViewGroup parent = (ViewGroup) lyric.getParent();

            parent.removeView(lyric);
            if (!in) {
                ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                lyric.setLayoutParams(p);
                // The params object is already attached, so setting its margin still applies.
                // Example: height 300 with the normal child in an HC room that is not audio gives
                // a bottom margin of 150.
                if (mSimpleLiveRoomFragment != null && RoomHCInfo.get().isHC() && !RoomHCInfo.get().isAudio()) {
                    p.bottomMargin = height / 2;
                }
                ViewGroup fm = (ViewGroup) findViewById(parent_id);
                fm.addView(lyric, 0);
            } else {
                lyric_layout.removeAllViews();
                ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                lyric_layout.addView(lyric, p);
            }
        } catch (Exception e) {
            ULog.e(LiveRoomManager.TAG, "", e);
        }

    }

    /**
     * checkDownMic runs first and calls back before the room switch, which is forwarded to every
     * existing child.
     */
    public void changeRoom(String newRoomId) {
        LiveRoomShareObject.checkDownMic(getContext(), () -> {//切换房间下麦
            if (mSimpleLiveRoomFragment != null) {
                mSimpleLiveRoomFragment.changeRoom(newRoomId);
            }

            if (mFullShowLiveRoomFragment != null) {
                mFullShowLiveRoomFragment.changeRoom(newRoomId);
            }

            if (mLiveRoomAgoraFragment != null) {
                mLiveRoomAgoraFragment.changeRoom(newRoomId);
            }
        });

    }
}
