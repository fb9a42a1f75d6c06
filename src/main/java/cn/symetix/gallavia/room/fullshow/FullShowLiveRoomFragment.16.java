package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.event.RoomSysMsgEvent;
import cn.symetix.gallavia.room.InviteeMicView;
import cn.symetix.gallavia.room.InvitingMicFragment;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.event.VideoResolutionEvent;
import cn.symetix.gallavia.room.message.GameMessage;
import cn.symetix.gallavia.room.message.GameStatus;
import cn.symetix.gallavia.room.message.Lottery;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveGameController;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.widget.McPkDialog;
import cn.symetix.gallavia.widget.RoomBgPhotoView;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

    protected final boolean is_normal_room;

    protected RoomBgPhotoView room_bg_photo_vw;
    private FrameLayout room_bg_parent_fl;

    private McPkDialog pkDialog;

    protected LiveMessageController messageController;
    protected Handler mHandler;

    private RoomUserList mUserList;

    protected FrameLayout mHeadVideoView;

    public FullLiveController mController;

    public LiveObjectController mLiveObjectController;

    protected TimeEventList mTimeEventList;

    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap;

    private V2TIMConversationListener v2TIMConversationListener;

    // 邀请上麦dialog
    private InvitingMicFragment inviteRoomFragment;


    // 连麦主播音频地址
    protected Rtmp.RtmpUrls mRightAudRtmpUrl;

    protected boolean isFirstPlayer;
    private boolean isFirstCache;

    protected LiveGameController mGameController;

    private static boolean ask_shichang;

    private GetMicNotifyReceiver mGetMicNotifyReceiver;

    public void roomUpdate(SimpleMessage msg) {
        if (msg.mPropertys != null && msg.mPropertys.size() > 0) {
            for (int i = 0; i < msg.mPropertys.size(); i++) {
                SimpleMessage.Property property = msg.mPropertys.get(i);
                switch (property.getType()) {
                    case RoomName:
                        getRoom().name = property.getNewValue();
                        break;
                    case LevelRestrict:
                        // Integer.valueOf throws on non-numeric text. Only the PaiWei case catches
                        // this, so a bad value here ends the loop. The later properties and
                        // showRoomInfo are then skipped.
                        getRoom().talk_level = Integer.valueOf(property.getNewValue());
                        break;
                    case FreegiftFreq:
                        getRoom().send_flower_fre_time = Integer.valueOf(property.getNewValue());
                        break;
                    case TalkFreq:
                        getRoom().talk_fre_time = Integer.valueOf(property.getNewValue());
                        break;
                    case Type:
                        getRoom().setRoomClass(Room.RoomClass.getType(property.getNewValue()));
                        // Long-mic rooms drop the host mic. Other rooms set the host mic only when
                        // it is supported, but always set the guest mic, even when guestMicer is
                        // null.
                        if (getRoom().isLongMic()) {
                            mController.setHostMic(null, false);
                            setLiveGameEvent(null, isHostMic());
                        } else {
                            if (isSupportHostMic()) {
                                mController.setHostMic(getRoom().hostMicer, false);
                            }

                            mController.setHostMic(getRoom().guestMicer, LiveObjectController.LiveObjectIndex.GuestMic);
                        }
                        changeRoomActivityEvent();
                        showAnnualIfNeed();
                        break;
                    case ChangeGuestMic:
                        LiveConfig config = LiveRoomShareObject.getInstance().getLiveConfig();
                        // Only the value 1 enables the guest mic. Any other number disables it.
                        config.isEnableGuestMic = Integer.valueOf(property.getNewValue()) == 1;
                        if (!config.isEnableGuestMic) {
                            // If the current user holds the guest mic, they are taken down through
                            // downMic. Otherwise only the guest slot and its player are cleared.
                            if (mLiveObjectController.findRecorderIndex() == LiveObjectController.LiveObjectIndex.GuestMic) {
                                downMic();
                            }else{
                                mController.setHostMic(null, LiveObjectController.LiveObjectIndex.GuestMic);
                                closeMediaPlayer(LiveObjectController.LiveObjectIndex.GuestMic.getIndex());
                            }
                        }
                        refreshMicList();
                        break;
                    case ChangeHostMic:
                        LiveConfig config1 = LiveRoomShareObject.getInstance().getLiveConfig();
                        config1.isEnableHostMic = Integer.valueOf(property.getNewValue()) == 1;
                        if (!config1.isEnableHostMic) {
                            // Same rule for the host mic. When another user holds it, the host
                            // slot is cleared and player 2 is closed.
                            if (mLiveObjectController.findRecorderIndex() == LiveObjectController.LiveObjectIndex.HostMic) {
                                downMic();
                            }else{
                                mController.setHostMic(null, false);
                                closeMediaPlayer(2);
                            }
                        }
                        refreshMicList();
                        break;
                    case MarqueeEnable:
                        getRoom().marquee_enable = Integer.valueOf(property.getNewValue());
                        updateNotice(getRoom(), true);
                        break;
                    case MarqueeText:
                        getRoom().marquee_text = property.getNewValue();
                        updateNotice(getRoom(), true);
                        break;
                    case PaiWei:
                        try {
                            getRoom().paiwei = Integer.valueOf(property.getNewValue());
                        } catch (Exception e) {
                        }
                        break;
                    case Room_Back:
                        onRoomBackChanged(property);
                        break;
                }
            }
        }
        // Runs even when there are no properties, so the room info is always redrawn.
        showRoomInfo(getRoom());
    }

    protected void onRoomBackChanged(SimpleMessage.Property property) {
        String value = null;
        try {
            value = property.getNewValue();
            // An empty value leaves the background unchanged. JSON or parse errors are swallowed
            // by the catch below.
            if (TextUtils.isEmpty(value)) return;
            Room room = getRoom();
            room.parseRoomBg(new JSONObject(value));
            setRoomBg();

            // The loop picture is refreshed only for an audio-only primary singer and only outside
            // lian-mai state.
            if (mLiveObjectController != null && !mLiveObjectController.hasVideoObj() && !mLiveObjectController.isLianMaiState()) {
                LiveObject liveObject = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
                if (liveObject != null && liveObject.getUser() != null) {
                    // The flag passed is the inverse of hasRoomBg.
                    liveObject.showOrCancelLoopPic(new PicViewObj(!RoomUtils.hasRoomBg(getRoom())));
                    showOrHideSingerFace(liveObject.getUser().mUid, liveObject.getUser().mFace, liveObject.getUser().mNickname, true, false);
                }
            }

        } catch (Exception e) {
        }

    }

    protected void showOrHideSingerFace(String uid, String face, String nickname, boolean hasVideo, boolean lianmai) {

        // Without a face URL the photo view is hidden, whatever the other flags say.
        if (TextUtils.isEmpty(face)) {
            room_bg_photo_vw.setVisibility(View.GONE);
        } else {
            // The photo is shown only when the room has a background, hasVideo is true and
            // lian-mai is off.
            if (RoomUtils.hasRoomBg(getRoom()) && hasVideo && !lianmai) {
                room_bg_photo_vw.setVisibility(View.VISIBLE);
                room_bg_photo_vw.show(is_normal_room, uid, face, nickname);
            } else {
                room_bg_photo_vw.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without a room background the parent is always hidden, even if isShow is true.
     */
    protected void isShowRoomBg(boolean isShow) {
        if (!RoomUtils.hasRoomBg(getRoom())) {
            isShow = false;
        }
        room_bg_parent_fl.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void addMsgToPrivatePanel(SimpleMessage message) {
        TxImManager.getInstance().insertLocalImSystem(message.mMsg, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                try {
                    // The system-message count is bumped before the total unread count is queried,
                    // so the query includes this message. onError does neither.
                    TxImManager.getInstance().addRoomSysMsgNum();
                    TxImManager.getTotalUnreadMessageCount(v2TIMConversationListener);

                    EventBus.getDefault().post(new RoomSysMsgEvent(v2TIMMessage));
                } catch (Exception e) {
                }

            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    private void disInviteeMicView() {
        InviteeMicView inviteeMicView = ((InviteeMicView) findViewById(R.id.invitee_mic));
        // The animation is stopped only when the view was visible.
        if (inviteeMicView.getVisibility() == View.VISIBLE) {
            inviteeMicView.setVisibility(View.GONE);
            inviteeMicView.stopAnimal();
        }
    }

    private void roomDisConnect(MicMessage.CannelMicAction cmaction) {
        LiveObject secondObj = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
        // The secondary player is torn down only when a secondary object exists. The other-room
        // disconnect below runs in every case.
        if (secondObj != null) {
            closeMediaPlayer(1);
            showSecondaryPlayerInfo(null);
            LiveRoomShareObject.getInstance().setMicRightUser(null);
            if (mController != null) {
                if (mController.mPlayController != null) {
                    // The lyric is reopened only when the current user is not on a mic.
                    if (!LiveRoomShareObject.getInstance().iamMic()) {
                        mController.mPlayController.OpenLyric();
                    }
                }
            }
            LiveObject obj = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
            if (obj != null)
                mController.showPlayInfo(obj.getUser(), false);
        }
        mLiveObjectController.disConnectOtherRoom();
        disInviteeMicView();
        mController.roomDisConnect();
        // On timeout the invite dialog stays open and is marked busy. Any other cancel action pops
        // it.
        if (cmaction == MicMessage.CannelMicAction.OVERTIME) {
            if (inviteRoomFragment != null) {
                inviteRoomFragment.busy();
            }
        } else {
            KShareUtil.pop(inviteRoomFragment, getChildFragmentManager());
        }

        if (pkDialog != null) {
            pkDialog.dismiss();
        }
        mController.removePkEvent();
        LiveDialogUtil.dismissUserDialog();
        mController.OpenPlayLyric();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoResolutionEvent(VideoResolutionEvent event) {
        // A zero width or height means there is no usable frame size yet, so the event is ignored.
        if (event.width == 0 || event.height == 0) {
            return;
        } else {
            if (mHeadVideoView != null) {
                ViewGroup.LayoutParams params = mHeadVideoView.getLayoutParams();
                // Compares the event size with the current layout params. This skips the relayout
                // when they already match.
                if (event.width == params.width && event.height == params.height) {
                    return;
                } else {
                    // Only frames at least as wide as they are tall (width >= height) resize the
                    // view. Portrait frames keep the current height.
                    if (event.width - event.height >= 0) {
                        // Sets the height from the screen width, not from the event size. Example:
                        // a 1080 px wide screen gives 1080 * 0.8888889 ≈ 960 px, plus 44 dp
                        // converted to pixels. The width is left as it was.
                        params.height = (int) (UIUtil.getInstance().getmScreenWidth() * 0.8888889F) + UIUtil.getInstance().dp2px(44.0F);
                        mHeadVideoView.setLayoutParams(params);
                    }

                }
            }
        }

    }

    protected void multiChangeMicHandler(MicMessage mesg) {
        micMessageNotify(mesg);

        // Only the first URL is used. An empty or missing list keeps the previous
        // mRightAudRtmpUrl.
        if (mesg.mRtmp != null && mesg.mRtmp.urlsList != null && mesg.mRtmp.urlsList.size() > 0) {
            mRightAudRtmpUrl = mesg.mRtmp.urlsList.get(0);
        }

        LiveRoomShareObject.getInstance().setMicRightUser(mesg.mUpUser);
        if (mController != null && mController.mPlayController != null) {
            mController.mPlayController.on2ndUser(mesg.mUpUser != null);
        }
        // Reads the right user back from the shared object after it has been set, so this sees
        // mesg.mUpUser.
        processRecorderUser(LiveRoomShareObject.getInstance().mMicRightUser);
        showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);

        // Down events from anonymous users add no message and close no player.
        if (mesg.mDownUser != null && !mesg.mDownUser.isAnonymous()) {
            addMessageToAdapter(0, mesg, true);
            closeMediaPlayer(1);
            mController.OpenPlayLyric();
            // If the current user is still on a mic and someone else went down, the normal
            // connection is dropped.
            if (isInMic(Session.getCurrentAccount().uid) && !mesg.mDownUser.mUid.equals(Session.getCurrentAccount().uid)) {
                if (mController != null) {
                    mController.disNormalConnect();
                }
            }
        }
    }

    protected void openLianMaiRightUser(SimpleMessage mesg) {
        // The uid match ignores case. If it matches, the current user is the right-mic user, so no
        // remote player is opened for them.
        if (LiveRoomShareObject.getInstance().mMicRightUser != null && LiveRoomShareObject.getInstance().mMicRightUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
            mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
            connecMicStatusPublicMsgHight();
        } else {
            RoomHCInfo hcInfo = RoomHCInfo.get();
            if (mesg.mAckType == SimpleMessage.ACKType.Accept && mRightAudRtmpUrl != null && LiveRoomShareObject.getInstance().mMicRightUser != null) {
                // In chorus (HC) mode the stream is always treated as mixed. Otherwise the user's
                // own flag decides.
                mRightAudRtmpUrl.isMixStream = hcInfo.isHC() ? true : LiveRoomShareObject.getInstance().mMicRightUser.isMixStreams;
                closeMediaPlayer(1);
                openMediaPlayer(mRightAudRtmpUrl, 1);
                mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
            } else {
                mRightAudRtmpUrl = null;
                LiveRoomShareObject.getInstance().setMicRightUser(null);
                closeMediaPlayer(1);
                showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
            }
            if (mController != null) {
                mController.normalConnect();
            }

            if (!RoomHCInfo.get().isHC()) {
                addMessageToAdapter(0, mesg, true);
            } else {
                User rightUser = RoomHCInfo.get().user_right;
                if (rightUser != null) {
                    mesg.mMessage = rightUser.mNickname + "上麦了";
                    addMessageToAdapter(0, mesg, true);
                }
            }

            refreshGiftDialogMicUsers();
            if (!hcInfo.isHC() && isInMic(Session.getCurrentAccount().uid))
                connecMicStatusPublicMsgHight();
        }
    }

    protected void showGameRank(Lottery lottery, GameStatus gameStatus) {
        if (lottery == null || gameStatus == null || mGameController == null) {
            return;
        }
        // The coin option is offered only to a user who is on a mic but not on the host mic.
        boolean showCoin = isOnMic() && !isHostMic(Session.getCurrentAccount().uid);
        mGameController.showLottery(lottery, gameStatus, showCoin, () -> {
            sendSocketMessage(new GameMessage(GameMessage.GameType.Lottery, getRoom()));
        }, () -> {
            if (mHandler != null) {
                // The lottery is dismissed 3000 ms after finishing. Without a handler it is
                // dismissed at once.
                mHandler.postDelayed(() -> {
                    if (mGameController != null) {
                        mGameController.dismiss();
                    }
                }, 3000);
            } else {
                if (mGameController != null) {
                    mGameController.dismiss();
                }
            }
        });
    }

    private void showGameRank(GameMessage gameMessage) {
        if (gameMessage == null || gameMessage.mLottery == null) {
            return;
        }
        showGameRank(gameMessage.mLottery, gameMessage.mGameStatus);
    }

    private boolean isMyFollow(String uid) {
        return SimpleUserList.isMyFollow(uid);
    }

    /**
     * Null messages are dropped. Others are queued as what = 1 and need mHandler to be set.
     */
    private void sendMessageToHandle(SocketMessage message) {
        if (message == null)
            return;

        Message mesg = new Message();
        mesg.what = 1;
        mesg.obj = message;
        mHandler.sendMessage(mesg);
    }
    /**
     * A static flag, so every instance of this fragment shares it.
     */
    public static boolean askShiChang() {
        return ask_shichang;
    }

    public static void askShiChang(boolean b) {
        ask_shichang = b;
    }
    /**
     * The request object is built only once. Its roomid and listener come from the first call.
     * Later calls only refresh that same request, so a different roomid passed later is not
     * applied.
     */
    public void isCangetmic(String roomid){
        if (mUserList == null) {
            mUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
            mUserList.roomid = roomid;
            mUserList.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj requestObj) {

                    // ask_shichang is cleared here and on failure. It is not cleared on a
                    // successful check, where only the timing event is recorded.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        ask_shichang = false;
                        return;
                    }

                    if (RoomUtil.isCanEnterDiange(getActivity(), getRoom(), mUserList, LiveRoomShareObject.getInstance().getMicUser())) {
                        mTimeEventList.addEvent(new TimeEvent("rm_mic", "ok", ""));
                    } else {
                        mTimeEventList.addEvent(new TimeEvent("rm_mic", "error", "forbid"));
                    }

                }

                @Override
                public void onRequestFailed(RequestObj requestObj) {
                    ask_shichang = false;
                    Toaster.showLong(getActivity(), getResources().getString(R.string.network_exception));
                    mTimeEventList.addEvent(new TimeEvent("rm_mic", "error", "net"));

                }
            });
        }
        mUserList.refreshPage();
    }

    // 连麦更新消息通知
    public void refreshMicList(){
        EventBus.getDefault().post(new MicEvent(11));
    }
    /**
     * Records the first cache event at most once per fragment instance. Unlike FirstPlayer, this
     * does not check getRoom() for null.
     */
    private void FirstCache() {
        if (!isFirstCache) {
            mTimeEventList.addEvent(new TimeEvent("rm_play", "cache", getRoom().rid));
            isFirstCache = true;
        }
    }

    /**
     * Records the first play event at most once, and only once a room is available.
     */
    protected void FirstPlayer() {
        if (!isFirstPlayer && getRoom() != null) {
            mTimeEventList.addEvent(new TimeEvent("rm_play", "play", getRoom().rid));
            isFirstPlayer = true;
        }
    }

    /**
     * Registers every entry of messageProcessMap. unregisterMessageController removes the same
     * pairs, so the map must not change between the two calls.
     */
    protected void registerMessageController() {
        if (messageController == null) return;
        Iterator<Map.Entry<MessageKey, LiveMessageProcessV2>> iter = messageProcessMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<MessageKey, LiveMessageProcessV2> entry = iter.next();
            messageController.registerMessageProcess(entry.getKey(), entry.getValue());
        }
    }

    private void unregisterMessageController() {
        if (messageController == null) return;
        // Ticking stops before the processes are removed.
        messageController.stopTickMessage();
        Iterator<Map.Entry<MessageKey, LiveMessageProcessV2>> iter = messageProcessMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<MessageKey, LiveMessageProcessV2> entry = iter.next();
            messageController.unregisterMessageProcess(entry.getKey(), entry.getValue());
        }
    }

    private void registerGetMicReceiver(Context context) {
        // A receiver that is already registered is removed first, so a repeat call never registers
        // it twice. The same context must be passed to unregister as was used to register.
        if (mGetMicNotifyReceiver != null) {
            unregisterGetMicReceiver(context);
        }
        mGetMicNotifyReceiver = new GetMicNotifyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_mic_notify_broadcast");
        intentFilter.addAction("get_show_mic_notify_broadcast");
        context.registerReceiver(mGetMicNotifyReceiver, intentFilter);
    }

    private void unregisterGetMicReceiver(Context context) {
        if (mGetMicNotifyReceiver != null) {
            context.unregisterReceiver(mGetMicNotifyReceiver);
            mGetMicNotifyReceiver = null;
        }
    }

    /**
     * Returns true when the activity is gone or finishing. It also returns true when this fragment
     * is no longer the one the live-room activity currently holds.
     */
    private boolean isFinishing() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return true;
        if (activity instanceof ILiveRoomActivity) {
            ILiveRoomActivity iLiveRoomActivity = (ILiveRoomActivity) activity;
            if (this instanceof NormalLiveRoomFragment) {
                return iLiveRoomActivity.getSimpleLiveRoomFragment() != this;
            } else {
                return iLiveRoomActivity.getFullShowLiveRoomFragment() != this;
            }
        }
        return false;
    }

    public boolean isOnMic() {

        if (mLiveObjectController != null) {
            return mLiveObjectController.haveRecorder();
        } else {
            return false;
        }
    }

    /**
     * findByUid is called with false. A null controller means the user counts as not on a mic.
     */
    public boolean isInMic(String uid) {
        if (mLiveObjectController == null) return false;

        LiveObject liveObject = mLiveObjectController.findByUid(uid, false);
        if (liveObject != null) {
            return true;
        }
        return false;
    }

    public boolean isSupportHostMic() {
        if (getRoom() == null) return false;
        return getRoom().isSupportHostMic();
    }

    public boolean isSupportGuestMic() {
        if (getRoom() == null) return false;
        return getRoom().isSupportGuestMic();
    }

}
