package cn.symetix.gallavia.room.fullshow;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.PrivateSessionFragment;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.event.SkipOtherPagerEvent;
import cn.symetix.gallavia.room.event.ViewShowEvent;
import cn.symetix.gallavia.room.farmily.FamilyMemberListFragment;
import cn.symetix.gallavia.room.game.guess.FullRoomGuessController;
import cn.symetix.gallavia.room.game.guess.GuessSettingActivity;
import cn.symetix.gallavia.room.game.guess.GuessView;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRecorderFaceU;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.PopupWindow;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.BoxView;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.ClearTouristObj;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.List;

import javax.inject.Inject;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

    private static String TAG = "FullShowLiveRoomFragment";
    public FullLiveController mController;
    public LiveObjectController mLiveObjectController;
    public int mClubUserApply;
    public Club mGetRelation;
    protected List<ArrayListAdapter<BaseMessage>> liveMessageAdapters;
    protected LiveMessageController messageController;
    MyDialogFragment mutedDialog;
    protected boolean joinSuccess;
    GiftWishManager wishManager;
    private PopupWindow mRoomPop;
    protected Dialog upMicDialog;
    protected View room_message_layout;
    protected View right_float_container;
    protected View room_clear_screen_btn;
    private RoomInputFragment inputFragment;
    protected boolean mClearScreen;
    @Inject
    FullRoomGuessController guessController;
    RoomFloatGameViewContainer floatGameViewContainer;
    protected TableUserListFragment tableUserListFragment;

    public void showNetError(String err) {
        if (wishManager != null) {
            wishManager.netErr();
        }
        // Once a muted dialog exists, the room has already been torn down, so a later network
        // error must not repeat the teardown. The wish manager is still told about the error
        // before this check.
        if (mutedDialog != null) {
            return;
        }
        // Order matters: leave the mic and clear the host mic state before closing the player.
        // Then close any games and dialogs, and finally leave the activity.
        downMic(true, null, null);
        if (mController != null) {
            showPlayerInfo(null, false);
            mController.setHostMic(null, false);
        }
        closeMediaPlayer(-2);

        // Only rooms with joinmode 2 report the disconnect to the connected room, with NetError as
        // the action.
        if (getRoom() != null && (getRoom().joinmode == 2)) {
            roomDisConnect(MicMessage.CannelMicAction.NetError);
        }
        if (inputFragment != null) {
            inputFragment.closeInput();
        }
        setLiveGameEvent(null, isHostMic());
        closeBoxGame();
        if (guessController != null) {
            guessController.closeGuessGame(null);
        }
        if (upMicDialog != null && upMicDialog.isShowing()) {
            upMicDialog.cancel();
        }
        if (mutedDialog == null || mutedDialog.getDialog() == null || !mutedDialog.getDialog().isShowing()) {
            backToCurrentActivity();
        }
        // Cleared last, so the room counts as not joined until a new join succeeds.
        joinSuccess = false;
    }

    protected void showRoomMuted(String message) {
        // A non-null mutedDialog works as a one-time guard. Once it is set, both this method and
        // showNetError return at once.
        if (mutedDialog != null) {
            return;
        }
        if (mController != null) {
            showPlayerInfo(null, false);
        }
        closeMediaPlayer(-2);
        backToCurrentActivity();
        // Request code 102 identifies this dialog in the ISimpleDialogListener callbacks. It
        // cannot be cancelled, so the user has to press the positive button.
        mutedDialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                .setTitle(getResources().getString(R.string.notify)).setMessage(message).setCancelable(false)
                .setRequestCode(102).setPositiveButtonText(R.string.ok).show();
        if (messageController != null) {
            messageController.clean();
        }
    }

    private void doMoreBtn() {
        // Only one popup exists at a time. Any earlier popup is cleaned before a new one is built.
        if (mRoomPop != null) {
            mRoomPop.clean();
            mRoomPop = null;
        }
        PopupWindow.PopupParams params = new PopupWindow.PopupParams();
        LiveObject recorder = mLiveObjectController.findRecorder();
        // The record, PK and guess flags are set only when a recorder exists. The box flag below
        // is set either way.
        if (recorder != null) {
            params.setRecord(recorder.isRecorder());
            params.setVideoRecord(recorder.isVideo());
            boolean isPk = false;
            // When the room is connected to another room, that always counts as PK.
            if (mController != null && mController.isRoomConnect()) {
                isPk = true;
                params.setPK(isPk);
            } else {
                RoomHCInfo hcInfo = RoomHCInfo.get();
                boolean isShow = LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom();
                LiveRoomShareObject share = LiveRoomShareObject.getInstance();
                if (!hcInfo.isHC() && !isShow && (share.iamMic() && share.mMicRightUser != null || share.iam2ndMic() && share.getMicUser() != null)) {
                    isPk = true;
                    params.setPK(isPk);
                }
            }
            LiveGame liveGameGuess = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.GUESS);
            LiveObject liveobj = findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            // The guess entry is offered only to the current account when it is the user in the
            // primary slot, the room is a show room, and the account is an admin. It is then
            // enabled only if a GUESS game is listed.
            if (null != liveobj && null != liveobj.getUser() && getRoom().getRoomClass().isShow() && Session.getCurrentAccount().uid.equals(liveobj.getUser().mUid) && RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid)) {
                params.setGuess(liveGameGuess != null);
            }
        }
        LiveGame boxGame = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BOX);
        // In a host full live room, the box flag is set only for rooms that are not normal rooms.
        // Elsewhere it is always set. In both cases it is true only when a BOX game exists and the
        // current account is an admin.
        if (LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
            if (!isNormalRoom()) {
                boolean status = boxGame == null ? false : (RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid) ? true : false);
                params.setBox(status);
            }
        } else {
            boolean status = boxGame == null ? false : (RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid) ? true : false);
            params.setBox(status);
        }
        mRoomPop = new PopupWindow(getActivity(), getRoom(), mGetRelation, getSocketRouter(), mClubUserApply, params);
        mRoomPop.setEvent(new PopupWindow.OnPopupWindowEvent() {

            @Override
            public void onDismiss() {
                // Clearing the field on dismiss makes the next tap build a fresh popup instead of
                // reusing a cleaned one.
                if (mRoomPop != null) {
                    mRoomPop.clean();
                    mRoomPop = null;
                }
            }

        });
        mRoomPop.setGiftNum(getGiftNum());
        mRoomPop.show();
    }

    private void changeFilter(FilterUtil.FilterClass filter) {
        if (mLiveObjectController != null) {
            mLiveObjectController.ChangeFilter(filter);
        }
    }

    /**
     * 连麦请求
     */
    public void sendMultiReqMessage() {
        // Anonymous accounts get a login prompt and no mic request is sent.
        if (Session.getCurrentAccount().isAnonymous()) {
            KShareUtil.tipLoginDialog(getActivity());
            return;
        }
        MicMessage message = new MicMessage(MicMessage.MicType.MultiReqMic, getRoom());
        sendSocketMessage(message);
    }

    public void dissConnectInviteRoom() {
        if (LiveRoomShareObject.getInstance().mMicRightUser != null) {
            final MicMessage micMessage = new MicMessage(MicMessage.MicType.MultiDissconnectRoom, getRoom());
            // Without a room id for the right mic user, the account is refreshed first and the
            // message is sent only when the refresh finishes. The id is "" if the account has no
            // room.
            if (TextUtils.isEmpty(LiveRoomShareObject.getInstance().mMicRightUser.mRid)) {
                final Account account = micMessage.inviteOtherUser.getAccount();
                account.refresh();
                account.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        micMessage.inviteOtherUser = User.getUser(account);
                        micMessage.inviteOtherUser.mRid = account.mRoom == null ? "" : account.mRoom.rid;
                        micMessage.mAction = MicMessage.CannelMicAction.OnLine;
                        sendSocketMessage(micMessage);
                    }
                });
            } else {
                // The room id is already known, so the stored right mic user is sent at once.
                micMessage.inviteOtherUser = LiveRoomShareObject.getInstance().mMicRightUser;
                micMessage.mAction = MicMessage.CannelMicAction.OnLine;
                sendSocketMessage(micMessage);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage message) {
        ULog.d(TAG, "onEventMessage: " + message);
        if (message == null) {
            return;
        }
        switch (message.mType) {
            case ViewMessage:
                processEventViewMessage(message);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewShowEvent(ViewShowEvent event) {
        // While an "effect" view shows, the message list and the right float area are hidden, and
        // restored when it goes away. When previewing, nothing changes.
        if (room_message_layout != null && "effect".equals(event.type)) {
            if (isPreviewing()) {
                return;
            }
            if (event.show) {
                room_message_layout.setVisibility(View.INVISIBLE);
                right_float_container.setVisibility(View.INVISIBLE);
            } else {
                room_message_layout.setVisibility(View.VISIBLE);
                right_float_container.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkipOtherPager(SkipOtherPagerEvent event) {
        mController.downMic();
    }

    protected void processEventViewMessage(EventMessage message) {
        switch (message.mViewId) {
            case R.id.wish_container:
                if (wishManager != null) {
                    wishManager.onClick(null, R.id.wish_container);
                }
                break;
            case R.id.room_close:
                roomCloseClick();
                break;
            case R.id.room_share_btn:
                new OnekeyShare(getRoom(), getActivity()).show();
                break;
            case R.id.record_filter_layout:
                // A null object resets to the null filter, a FilterClass is applied, and any other
                // object type is ignored.
                if (message.mObject == null) {
                    changeFilter(FilterUtil.getNullFilter());
                }
                if (message.mObject instanceof FilterUtil.FilterClass) {
                    changeFilter((FilterUtil.FilterClass) message.mObject);
                }
                break;
            case R.id.key_room_bg_set:
                skipRoomBgSetWebPage();
                break;
            case R.id.room_gift_record_btn:
                PrivateSessionFragment fragment = PrivateSessionFragment.newInstance(1);
                fragment.mId = 3;
                fragment.hasKongbai = false;
                // The adapter at index 2 backs the gift record list. It is switched out of message
                // mode before being handed to the fragment.
                ArrayListAdapter<BaseMessage> adapter = liveMessageAdapters.get(2);
                if (adapter instanceof RoomMessageAdapter) {
                    ((RoomMessageAdapter) adapter).setMsgAdapter(false);
                }
                fragment.setAdapter(adapter);
                if (getActivity() instanceof ILiveRoomActivity) {
                    ILiveRoomActivity activity = (ILiveRoomActivity) getActivity();
                    KShareUtil.pushFromBottom(getChildFragmentManager(), fragment, R.id.container);
                }
                // Opening the gift record also dismisses the gift tip.
                cancleGiftTip();
                break;
            case R.id.room_clear_screen_btn:
                // The flag is set before clearing, so isClearScreen reports true during and after
                // doClearScreen.
                mClearScreen = true;
                doClearScreen();
                break;
            case R.id.room_farmily_btn:
                KShareUtil.pushFromBottom(getChildFragmentManager(),
                        FamilyMemberListFragment.newInstance(getRoom(), mGetRelation, 2), R.id.container);
                break;
            case R.id.room_more_btn:// 更多按钮
                doMoreBtn();
                break;
            case R.id.key_clear_tourist:
                new ClearTouristObj(getActivity()).clearTourist(getRoom().rid);
                break;
            case 2131297692:
                backAffirm();
                break;
            case R.id.btn_record_setting:
                if (mController != null) {
                    mController.showOrDismissAudioProcess();
                }
                break;
            case R.id.btn_camera_switch:
                if (mLiveObjectController != null) {
                    mLiveObjectController.switchCamera();
                }
                break;
            case R.id.btn_down_mic:
                // mObject must be a non-null Boolean, because unboxing null throws. true ends a
                // multi-room connection; false leaves the mic.
                boolean isMulti = (Boolean) message.mObject;
                if (isMulti) {
                    dissConnectInviteRoom();
                } else {
                    downMic(true, null, null, null, false, true);
                }
                // 下麦，上麦的切换
                break;
            case R.id.btn_pk:
                LiveObject liveobj = findLiveObj(LiveObjectController.LiveObjectIndex.Secondary);
                if (null != liveobj && null != liveobj.getUser()) {
                    McPkMessage inviteMessage = new McPkMessage(McPkMessage.PkMsgType.Invite, getRoom());
                    // A target user is attached only when the message key is
                    // Message_MultiPkInvite. Otherwise the invite goes out with no target.
                    inviteMessage.inviteOtherUser = inviteMessage.mKey == MessageKey.Message_MultiPkInvite ? liveobj
                            .getUser() : null;
                    sendSocketMessage(inviteMessage);
                }
                break;
            case R.id.dis_normal_connect:
                // Only a true value cancels. false does nothing.
                boolean isDis = (Boolean) message.mObject;
                if (isDis) {
                    User micUser = LiveRoomShareObject.getInstance().mMicRightUser;
                    if (micUser != null) {
                        MicMessage m = new MicMessage(MicMessage.MicType.CancelMic, getRoom());
                        // mUid is set only when cancelling another user. When cancelling our own
                        // mic, the message keeps its default uid.
                        if (!micUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                            m.mUid = micUser.mUid;
                        }
                        m.mMicId = micUser.mMicId;
                        m.mAction = MicMessage.CannelMicAction.OnLine;
                        sendSocketMessage(m);
                    }
                }
                break;
            case R.id.buttom_btn_nenfu:
                if (message.mObject != null) {
                    // The level arrives as a boxed Integer. A null object is skipped, so no
                    // unboxing error occurs.
                    int level = (Integer) message.mObject;
                    if (mLiveObjectController != null) {
                        mLiveObjectController.ChangeBeautiful(level);
                    }
                }
                break;
            case R.id.buttom_btn_dayan:
                if (message.mObject != null) {
                    int level = (Integer) message.mObject;
                    if (mLiveObjectController != null) {
                        mLiveObjectController.ChangeDayan(level);
                    }
                }
                break;
            case R.id.buttom_btn_shoulian:
                if (message.mObject != null) {
                    LiveRecorderFaceU.ShouLianObject object = (LiveRecorderFaceU.ShouLianObject) message.mObject;
                    if (mLiveObjectController != null) {
                        mLiveObjectController.ChangeShouLian(object.mDefaultValue, object.mCheek, object.mJaw);
                    }
                }
                break;
            case R.id.btn_seekbar_cheek:
            case R.id.btn_seekbar_jew:
                if (message.mObject != null) {
                    LiveRecorderFaceU.FacePositionObject facePostion = (LiveRecorderFaceU.FacePositionObject) message.mObject;

                    if (mLiveObjectController != null) {
                        mLiveObjectController.ChangeFacePoint(facePostion);
                    }
                }
                break;
            case R.id.change_face_parent:
                // A null face name is still passed on, so the controller gets called with null
                // when no face is chosen.
                String faceName = null;
                if (message.mObject != null) {
                    faceName = (String) message.mObject;
                }
                if (mLiveObjectController != null) {
                    mLiveObjectController.ChangeFace(faceName);
                }
                break;
            case R.id.preview_audio:
                isShowRoomBg(true);
                mLiveObjectController.switchType(false);
                break;
            case R.id.btn_box:
                // These game branches return instead of break, which ends handling for this event.
                if (floatGameViewContainer == null) {
                    return;
                }
                BoxView boxView = floatGameViewContainer.getBoxView();
                // When a box view is already floating, tapping the button acts like tapping that
                // view. Otherwise the settings page is opened.
                if (boxView != null) {
                    boxView.performClick();
                } else {
                    openBoxSettingPageIfOwner();
                }
                break;
            case R.id.btn_guess:
                if (floatGameViewContainer == null) {
                    return;
                }
                GuessView guessView = floatGameViewContainer.getGuessView();
                // When a guess view is already floating, the tap is forwarded to it. Otherwise
                // guess settings are launched for this room.
                if (guessView != null) {
                    guessView.performClick();
                } else {
                    GuessSettingActivity.launch(getActivity(), getRoom());
                }
                break;
            case R.id.preview_video:
                isShowRoomBg(false);
                mLiveObjectController.switchType(true);
                break;
            case R.id.room_people_num:
                // The watcher list pauses the inner ad timer while it is shown and restarts it on
                // dismiss.
                tableUserListFragment = new TableUserListFragment(getSocketRouter(), getRoom(), TableUserListFragment.UserListType.Watcher_List);
                tableUserListFragment.setmTableUserListListener(new TableUserListFragment.TableUserListListener() {
                    @Override
                    public void onShow() {
                        stopShowInnerADTimer();
                    }

                    @Override
                    public void onDismiss() {
                        startShowInnerADTimer();
                    }
                });
                KShareUtil.pushFromBottomWithBackStack(getChildFragmentManager(), tableUserListFragment, "TableUserListFragment");
                break;

            case R.id.btn_web_action:
                Room curRoom = getRoom();
                // Without a room, a game url or an attached activity, the tap is ignored.
                if (curRoom == null || curRoom.game_url == null || getActivity() == null) {
                    return;
                }
                GuangChang.Item item = URLUtils.parseUrlToItem(curRoom.game_url);
                UIUtils.GuangChangItemEntryReal(getActivity(), item, true, true);
                break;
        }
    }

    private void skipRoomBgSetWebPage() {
        // With no dress url, the background page is not opened.
        if (TextUtils.isEmpty(getRoom().roomback_dress_url)) {
            return;
        }
        SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().showTitle(false).url(getRoom().roomback_dress_url));
    }

    protected void roomCloseClick() {
        // A user on the mic, and not just previewing, must confirm before leaving. Everyone else
        // closes straight away, as if dialog 101 had been confirmed.
        if (isOnMic() && !isPreviewing()) {
            int mright = R.string.on_mic_leave_dialog_tip;
            backAffirm(mright);
        } else {
            onPositiveButtonClicked(101);
        }
    }

    public boolean isClearScreen() {
        return mClearScreen;
    }
}
