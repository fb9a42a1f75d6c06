package cn.symetix.gallavia.room.fullshow;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2FullShowLiveRoomFragment;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.logic.RoomPushActivityDialogLogic;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.SimpleUserListFragment;
import cn.symetix.gallavia.room.agora.event.PushActivityEvent;
import cn.symetix.gallavia.room.agora.event.RoomGameBtEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.event.UserFlowEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.agora.ui.dialog.ChatMessageDialog;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.enums.PreviewStatus;
import cn.symetix.gallavia.room.event.RedBagEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.model.RedBagList;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserInfo;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode;
import com.garretra.songstudio.BaseSongStudio;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.API;
import org.dortevel.fastapi.extension.SimpleObservable;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener
        ,MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack{
    private static String TAG = "FullShowLiveRoomFragment";

    protected AnchorRankView anchor_rank_vw;
    protected GiftSlotAnimView gift_slot_anim_vw;

    protected View room_mic_layout;
    protected View hostmic_container;
    protected ViewGroup mLiveControlLayout;
    // 红包列表
    private RedBagViewContainer redBagViewContainer;
    public FullLiveController mController;

    protected Handler mHandler;
    protected TimeEventList mTimeEventList;

    protected RoomMessageAdapter mRoomMessageAdapter;

    private SendGiftBottomDialog mSendGiftBottomDialog;

    private FullLivePreviewController mPreviewController;

    protected View room_clear_screen_btn;
    protected boolean mClearScreen; // 是否需要清屏处理

    public ArrayList<Song> upMicSongList;
    public Song mMicSong; // V播放的音乐信息
    private Disposable delayBeginPreview;

    private RoomPushActivityDialogLogic roomPushActivityDialogLogic;
    public LiveObjectController mLiveObjectController;

    SimpleObservable redBagObservable;

    protected final boolean is_normal_room;

    private ViewGroup livePreViewLayout; // 手机摄像头预览控制界面

    /**
     * 直播预览状态
     */
    private PreviewStatus mPreviewStatus;

    private void getRoomRedBag(boolean refresh) {
        // Any earlier red bag request is disposed before a new one starts, so only the latest
        // response reaches onRedBad with its own refresh flag.
        if (redBagObservable != null && !redBagObservable.isDisposed()) {
            redBagObservable.dispose();
        }
        redBagObservable = null;
        redBagObservable = API.get(getActivity(), LiveApi.class)
                .getRedBagList(getRoom().rid)
                .success(d -> onRedBad(d, refresh));
    }

    protected void onRedBad(RedBagList d, boolean refresh) {
        // A non-empty result is added to the container. The container is made visible only when no
        // preview is running, which keeps the preview screen clear. An empty or late result only
        // clears the list when refresh is true.
        if (!isFinishing() && d.getResult() != null && d.getResult().size() != 0) {
            if (redBagViewContainer != null) {
                if (!isPreviewing())
                    redBagViewContainer.setVisibility(View.VISIBLE);
                redBagViewContainer.addRedBagList(d.getResult(), refresh);
            }
        } else {
            if (refresh)
                redBagViewContainer.cleanRedBagList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processRedBagEvent(RedBagEvent event) {
        if (event != null && event.getType() == 0) {
            getRoomRedBag(true);
        }
    }

    /**
     * 获取用户信息
     */
    public void getRoomUserInfo() {
        // No request is made without an account or for an anonymous one. The adapter may be null
        // by the time the request finishes.
        if (Session.getCurrentAccount() != null && !Session.getCurrentAccount().isAnonymous()) {
            RoomUserInfo roomUserInfo = new RoomUserInfo();
            roomUserInfo.uid = Session.getCurrentAccount().uid;
            roomUserInfo.rid = getRoom().rid;
            roomUserInfo.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    if(mRoomMessageAdapter != null) {
                        mRoomMessageAdapter.setRoomUserInfo(roomUserInfo);
                    }
                }
            });
            roomUserInfo.getRoomUserInfo();
        }
    }

    /**
     * 有用户上麦时，未关注则提示关注麦上用户。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserFlowEvent(UserFlowEvent event) {
        if (isFinishing()) {
            return;
        }
        if (event.type == 2) {
            User micUser = LiveRoomShareObject.getInstance().getMicUser();
            if (event.user != null) {
                micUser = event.user;
            }
            // The follow prompt is never shown for the current user's own mic session. event.user
            // takes precedence over the shared mic user.
            if (micUser != null && getActivity() != null && !Session.getCurrentAccount().uid.equals(micUser.mUid)) {
                UserRelationship relationship = new UserRelationship();
                final User user = micUser;
                relationship.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        if(obj instanceof UserRelationship) {
                            if (!((UserRelationship)obj).isFollow) {
                                // Any exception thrown while showing the dialog is swallowed, so a
                                // failed prompt never reaches the event bus.
                                try {
                                    LiveDialogUtil.showFollowUserDialog(getActivity(), user, getRoom(), ThemeUtils.getInstance().isLightTheme(),
                                            event.item);
                                } catch(Exception e) {

                                }
                            }
                        }
                    }
                });
                // Anonymous accounts skip the relationship query and always get the follow dialog.
                // Signed-in users see it only when isFollow is false.
                if (!Session.getCurrentAccount().isAnonymous()) {
                    relationship.getRelationShipWithMe(micUser.mUid);
                }else{
                    LiveDialogUtil.showFollowUserDialog(getActivity(), micUser, getRoom(), ThemeUtils.getInstance().isLightTheme(),
                            event.item);

                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processPushActiityEvent(PushActivityEvent event) {
        // The dialog logic is created once, on the first event, and reused for every later push.
        if (roomPushActivityDialogLogic == null) {
            roomPushActivityDialogLogic = new RoomPushActivityDialogLogic(getActivity());
        }
        roomPushActivityDialogLogic.show(event.item);
    }

    /**
     * This reverses beginPreview. The status goes back to No_Preview and the live controls and
     * room number container are shown again.
     */
    private void closePreview() {
        mPreviewStatus = PreviewStatus.No_Preview;
        mPreviewController.dismiss();
        livePreViewLayout.setVisibility(View.GONE);
        if (mLiveControlLayout != null) {
            mLiveControlLayout.setVisibility(View.VISIBLE);
        }
        if (mController != null && mController.room_no_container != null) {
            mController.room_no_container.setVisibility(View.VISIBLE);
        }
        mClearScreen = false;
        doClearScreen();
    }

    private void showPreview() {
        // mPreviewStatus is read without a null check, so it must be assigned before this runs.
        if(!mPreviewStatus.isInPreview())
            return;

        ULog.d(TAG, "showPreview " + System.currentTimeMillis());
        // Pausing and then resuming restarts the preview with the current audio or video choice
        // from the preview controller.
        mLiveObjectController.pausePreview();
        mLiveObjectController.resumePreview(mPreviewController.isVideo());

        LiveObject liveObject = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
        // Every interrupt ends in downMic, including actions that show no toast. Only NET_Error
        // and Error show a message first.
        liveObject.setOnInterruptListener(new BaseSongStudio.OnInterruptListener() {
            @Override
            public void OnInterrupted(BaseSongStudio studio, AudioNode.InterruptAction action) {
                if (action == AudioNode.InterruptAction.NET_Error) {
                    Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
                }
                if (action == AudioNode.InterruptAction.Error) {
                    Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
                }

                downMic(true, action, null);
            }
        });
        liveObject.switchType(mPreviewController.isVideo());
    }


    private void beginPreview() {
        ULog.d(TAG, "beginPreview " + System.currentTimeMillis());
        if (gift_slot_anim_vw != null) {
            gift_slot_anim_vw.isShow(false);
        }
        mPreviewStatus = PreviewStatus.In_Preview;

        livePreViewLayout.setVisibility(View.VISIBLE);

        if (mLiveControlLayout != null) {
            mLiveControlLayout.setVisibility(View.GONE);
        }

        if(mController != null && mController.room_no_container != null) {
            mController.room_no_container.setVisibility(View.INVISIBLE);
        }
        // startLive undoes the preview layout, moves the status to Req_Mic and sends a ReqMic
        // message whose media is "V" for video and "audio" otherwise.
        mPreviewController.setViewClick(new FullLivePreviewController.OnViewClick() {
            @Override
            public void startLive(boolean isVideo) {
                changeGameBtStatus(new RoomGameBtEvent());
                mPreviewController.dismiss();
                mClearScreen = false;
                doClearScreen();
                if (mLiveControlLayout != null) {
                    mLiveControlLayout.setVisibility(View.VISIBLE);
                }

                if(mController != null && mController.room_no_container != null) {
                    mController.room_no_container.setVisibility(View.VISIBLE);
                }

                if (anchor_rank_vw != null) {
                    anchor_rank_vw.setVisibility(View.VISIBLE);
                }

                if (gift_slot_anim_vw != null) {
                    gift_slot_anim_vw.isShow(true);
                }
                mPreviewStatus = PreviewStatus.Req_Mic;
                MicMessage message = new MicMessage(MicMessage.MicType.ReqMic, getRoom());
                message.mMedia = isVideo ? "V" : "audio";
                sendSocketMessage(message);

                View no_mic_status = findViewById(R.id.room_no_mic_status);
                if(no_mic_status != null) {
                    no_mic_status.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLiveTypeChanged(boolean isVideo) {
                isShowRoomBg(!isVideo);
            }
        });

        mPreviewController.show();
        // mController is used here without a null check, unlike the other uses in this method.
        // Preview therefore expects it to be set.
        mController.setSongStudio(mLiveObjectController.getSongStudio());
        // The screen is cleared while previewing. closePreview and startLive set mClearScreen back
        // to false before calling doClearScreen again.
        mClearScreen = true;
        doClearScreen();

        if (anchor_rank_vw != null) {
            anchor_rank_vw.setVisibility(View.GONE);
        }
        room_clear_screen_btn.setVisibility(View.GONE);

        // This flag is static and shared, so it is set only after the preview views are in place.
        LiveRoomShareObject.is_previewing = true;
    }

    private void startBeginLivePreview() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // A pending timer is cancelled first, so repeated calls restart the one-second wait
        // instead of queuing two start messages.
        stopDelayPreview();
        // The one-second delay runs on the io scheduler and its result is delivered on the main
        // thread. The activity is checked again inside because it can finish during the delay. The
        // Disposable is kept so stopDelayPreview can cancel a pending start.
        delayBeginPreview = Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(l -> {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (mHandler != null) {
                // 开始直播预览
                mHandler.sendEmptyMessage(14);
            }
        });
    }

    private void stopDelayPreview() {
        if (delayBeginPreview != null && !delayBeginPreview.isDisposed()) {
            delayBeginPreview.dispose();
            delayBeginPreview = null;
        }
    }

    private void startEndLivePreview() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (mHandler != null) {
            // 结束直播预览
            mHandler.sendEmptyMessage(15);
        }
    }


    public boolean isPreviewMode() {
        // 单独给主播开通连麦直播
        boolean zhubo_vlive = LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom();
        Room room = getRoom();
        return zhubo_vlive && VideoUtils.isUserDouyin() && RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid) && room != null && room.isLongMic();
    }

    /**
     * Nothing happens without both controllers, or while a mic user is present, because the host
     * linking with itself shows no preview.
     */
    private void beginLivePreview() {
        if (mPreviewController == null || mLiveObjectController == null)
            return;

        // 主持和自己连麦不显示预览
        if (LiveRoomShareObject.getInstance().getMicUser() != null) {
            return;
        }


        if(isPreviewMode()) {
            // In preview mode this subclass previews nothing. It removes the current item from the
            // room pager adapter, if that pager is not finished, and returns.
            if(this instanceof JX2FullShowLiveRoomFragment) {
                JX2FullShowLiveRoomFragment fragment = (JX2FullShowLiveRoomFragment) this;
                if(fragment.room_frag.pvh != null && !fragment.room_frag.pvh.isFinished()) {
                    fragment.room_frag.pvh.getAdapter().removeCurrent();
                }
                return;
            }
            if (mPreviewStatus.isInPreview())
                return;

            // The preview is not started directly. A RoomPermissionEvent with type 3 and code 204
            // is posted instead, and only when no preview is already running.
            EventBus.getDefault().post(new RoomPermissionEvent().setType(3).setCode(204));
        } else {
            mPreviewStatus = PreviewStatus.No_Preview;
            mPreviewController.dismiss();
            livePreViewLayout.setVisibility(View.GONE);
            if(mLiveControlLayout != null) {
                mLiveControlLayout.setVisibility(View.VISIBLE);
            }

            // Outside preview mode the room number container is shown again, except when
            // LiveRoomManager reports isZhuYe.
            if(mController != null && mController.room_no_container != null && !LiveRoomManager.get().isZhuYe()) {
                mController.room_no_container.setVisibility(View.VISIBLE);
            }
        }
    }

    boolean restore_preview;
    @Override
    public void onStart() {
        super.onStart();

        // The preview is restored only when onStop paused it, and only once, because the flag is
        // reset here. The preview resumes only if the primary live object is gone.
        if(mLiveObjectController != null && restore_preview && isPreviewing()) {
            restore_preview = false;
            if(mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary) == null) {
                mLiveObjectController.resumePreview(mPreviewController.isVideo());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pausing here sets restore_preview, which is what lets onStart resume the preview later.
        if(mLiveObjectController != null && isPreviewing()) {
            restore_preview = true;
            mLiveObjectController.pausePreview();
        }
    }

    public void resumeAudio() {
        if(mLiveObjectController != null) {
            mLiveObjectController.resumeAudio();
        }
        if(mController != null && mController.mPlayController != null) {
            mController.mPlayController.resumeAudio();
        }
    }

    public void pauseAudio() {
        if(mLiveObjectController != null) {
            mLiveObjectController.pauseAudio();
        }
    }

    /**
     * mPreviewStatus can still be null here, so a null status counts as not previewing.
     */
    private boolean isPreviewing() {
        return mPreviewStatus != null && mPreviewStatus.isInPreview();
    }

    /***
     * 触发具体的动作。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event) {
        // Every branch runs inside a catch for Throwable, so failures in UI event handling are
        // only logged.
        try {
            if (event.type == 10) {
                if (mController == null) {
                    return;
                }
                String id = event.data;
                if (LiveRoomShareObject.getInstance().isMicUser(id)) {
                    if (mController.lianmai_audio1 != null) {
                        mController.lianmai_audio1.updateRelation(LiveRoomShareObject.getInstance().getMicUser());
                    }
                    mController.showPlayInfo(LiveRoomShareObject.getInstance().getMicUser(), false);
                } else if (LiveRoomShareObject.getInstance().isRightMicUser(id)) {
                    if (mController.lianmai_audio2 != null) {
                        mController.lianmai_audio2.updateRelation(LiveRoomShareObject.getInstance().mMicRightUser);
                    }
                }

            } else if (event.type == 11) {
                try {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    Fragment fragment = fragmentManager
                            .findFragmentByTag(ChatMessageDialog.TAG);
                    if (fragment != null && fragment.isVisible()) {
                        KShareUtil.pop(fragment, getChildFragmentManager());
                    }
                } catch (Exception e) {}
                // While a host or guest holds the mic, a toast with that uid is shown and the song
                // search stops.
                String uid = LiveRoomShareObject.isHostOrGuestMic();
                if(uid != null) {
                    ToastUtils.show(getActivity(), uid + getActivity().getString(R.string.can_leave));
                    return;
                }

                // The song is taken from the first source that has one: event.obj when it is a
                // Song, then the last entry of upMicSongList, then mMicSong, then the record
                // controller's song. The last two apply only when mController and its record
                // controller exist.
                Song song = null;
                if (event.obj != null && (event.obj instanceof Song)) {
                    song = (Song) event.obj;
                }

                if (song == null) {
                    if (upMicSongList != null && !upMicSongList.isEmpty()) {
                        // 取上麦歌曲列表的最后一首
                        song = upMicSongList.get(upMicSongList.size() - 1);
                    }
                }

                if (song == null && mController != null && mController.mRecordController != null) {
                    song = mMicSong;
                    if (song == null)
                        song = mController.mRecordController.mSong;
                }

                // A missing, local or bzid-less song cannot be launched, so a tip is shown and the
                // mic request path runs instead.
                if (song == null || song.isLocal || TextUtils.isEmpty(song.bzid)) {
                    ToastUtils.show(getActivity(), getString(R.string.txt_tip_yinxiao3));
                    askShiChang(true);
                    isCangetmic(getRoom().rid);
                } else {
                    RecordFragmentActivity.launchShichang(getActivity(), song);
                }
            } else if (event.type == 114) {
                getRoomActivities();
                // An open gift dialog is dismissed before it is re-initialised, so the old
                // instance is not left showing.
                if (mSendGiftBottomDialog != null) {
                    if (mSendGiftBottomDialog.isShowing()) {
                        mSendGiftBottomDialog.dismiss();
                    }
                    reInitSendGiftBottomDialog();
                }
            } else if (event.type == 9) {
                // The mic list opens only while the mic layout is visible. For non-owners, a true
                // result from checkPhoneValidate stops it.
                if(room_mic_layout != null && room_mic_layout.getVisibility() == View.VISIBLE) {
                    // 非主播用户需先验证手机。
                    if(!isOwnerMicer(Session.getCurrentAccount().uid)) {
                        if(AuthCheck.checkPhoneValidate(getActivity(), getLiveConfig())) {
                            return;
                        }
                    }

                    FullLiveUserListFragment fragment = createUserList(SimpleUserListFragment.UserListType.Micer_List);
                    fragment.setRecordController(mController != null? mController.getRecorderController() : null);
                    KShareUtil.pushFromBottom(getChildFragmentManager(), fragment,
                            R.id.container);
                }

            } else if (event.type == 8) {
                // Outside a normal room, a visible host mic container is required before the mic
                // request.
                if(!is_normal_room && (hostmic_container == null || hostmic_container.getVisibility() != View.VISIBLE)) {
                    Toaster.showShortToast(R.string.up_mic_first);
                    return;
                }
                findViewById(R.id.room_diange_tip).setVisibility(View.GONE);

                // The timing event is recorded before isCangetmic starts the request.
                mTimeEventList.addEvent(new TimeEvent("rm_mic", "begin", ""));
                isCangetmic(getRoom().rid);

            } else if (event.type == 112) {
                // Empty text is ignored for both sending and pre-filling the input.
                if(TextUtils.isEmpty(event.data))
                    return;
                sendMessage(event.data);
            } else if (event.type == 113) {
                if(TextUtils.isEmpty(event.data))
                    return;

                showInput(event.data);
            }
        } catch (Throwable e) {
            ULog.e(TAG, e);
        }
    }

}
