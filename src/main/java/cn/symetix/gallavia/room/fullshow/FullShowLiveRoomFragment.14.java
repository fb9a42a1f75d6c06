package cn.symetix.gallavia.room.fullshow;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import cn.gallavia.blackbeauty.room.game.fans.fragment.TaskFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.event.JoinRoomOKEvent;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.Game;
import cn.symetix.gallavia.room.message.GameStatus;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveGameController;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.HCEvent;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.GiftListEvent;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Full-show live room screen. It handles the join acknowledgement, places the audience streams
 * left and right, and keeps gift, game and PK overlays in step with the room's extend type.
 */
public class FullShowLiveRoomFragment extends BaseRoomFragment implements
        View.OnClickListener,
        ISimpleDialogListener,
        MicVoiceStatisticsLog.IMicVoiceStatisticsLog,
        RecordSongStatisticUtil.ICallBack {
    private static String TAG = "FullShowLiveRoomFragment";

    protected Rtmp.RtmpUrls mAudRtmpUrl; // 左边 rtmp
    protected Rtmp.RtmpUrls mRightAudRtmpUrl; // 右边 rtmp
    protected Rtmp.RtmpUrls mHostMicRtmpUrl;

    protected Rtmp.RtmpUrls mVIPMicRtmpUrl;
    protected Rtmp.RtmpUrls mRoomHostMicRtmpUrl;

    protected TimeEventList mTimeEventList;

    private LiveGame.DataBox dataBox;
    protected LiveMessageController messageController;
    public LiveObjectController mLiveObjectController;
    public FullLiveController mController;
    protected LiveGameController mGameController;
    protected RoomExtends mRoomExtends;
    protected View shadeView;


    private SendGiftBottomDialog mSendGiftBottomDialog;
    protected boolean isObs;
    private TaskFragment taskFragment;
    private boolean isChangeMode; // 重进房间时，都会走切换模式，但不push进聊天列表
    protected Handler mHandler;


    public ArrayList<Song> upMicSongList;


    protected void reqMic(Song song, String mMedia, int chageMicDelayTime) {
        ULog.d(TAG, "reqMic song:" + song);
        // The song is recorded here before the request goes out, whether or not the server accepts
        // it.
        upMicSongList.add(song);
        MicMessage msg = new MicMessage(MicMessage.MicType.ReqMic, getRoom());
        if (getRoom().isLongMic()) {
            msg.mBzid = song.bzid;
            msg.mSongId = song.uid;
        } else {
            msg.mBzid = song.bzid;
            msg.mSongId = song.uid;
        }
        if (song.isLocal) {
            msg.mSongName = song.name;
            msg.mSongArtist = song.singer;
            msg.mSongDuration = song.mDuration;
        } else if (song.isInvite()) {
            msg.mSongName = song.name;
            msg.mSongArtist = song.singer;
            try {
                // Invite durations are treated as seconds and sent as milliseconds, e.g. "215"
                // becomes "215000". A null or unparsable value becomes "0", which lets the file
                // probe below run.
                msg.mSongDuration = song.mDuration == null ? "0" : ("" + (Integer.parseInt(song.mDuration) * 1000));
            } catch (Exception e) {
                msg.mSongDuration = "0";
            }
        }
        // 重置合唱信息
        if (!(this instanceof NormalLiveRoomFragment))
            RoomHCInfo.get().reset();

        if (!TextUtils.isEmpty(song.activityid)) {
            msg.activityId = song.activityid;
        }

        msg.song_source = song.song_source;
        msg.chageMicDelayTime = chageMicDelayTime;
        msg.mMedia = mMedia;
        // 没有时长时从歌曲文件读取
        if ("0".equals(msg.mSongDuration) && !TextUtils.isEmpty(song.fileURL)) {
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(song.fileURL);
                mp.prepare();
                msg.mSongDuration = "" + mp.getDuration();
            } catch (Exception e) {
            } finally {
                // release() runs even when prepare fails, so no player is left holding the file.
                try {
                    mp.release();
                } catch (Exception e) {
                }
            }
        }
        sendSocketMessage(msg);
    }

    /**
     * Events with a showTime of zero or less are dropped.
     */
    protected void setRoomPkEvent(User ldata, User rdata, int showTime, boolean isPk) {
        if (null != mController && showTime > 0)
            mController.setRoomPkEvent(ldata, rdata, showTime, isPk);
    }

    private void setSaveMicEvent(LiveGame.DataBM dataBM) {
        if (mController == null)
            return;
        mController.setSaveMicEvent(dataBM);
    }

    private void setRoomGameEvent(Game game, User anchor) {
        if (null == mController)
            return;
        // A null game removes the activity event rather than the game event.
        if (null == game)
            mController.removeActivityEvent();
        else
            mController.setRoomGameEvent(game, anchor);
    }

    private void setRoomActivityEvent(GiftListEvent activity) {
        if (null == mController) {
            return;
        }
        ImageView iv = (ImageView) findViewById(R.id.room_gift_btn_image);
        // Without an activity, the gift button goes back to the default icon. Otherwise the
        // activity icon loads with the default as a placeholder.
        if (null == activity) {
            mController.removeActivityEvent();
            iv.setImageResource(R.drawable.gift_icon2);
        } else {
            mController.setRoomActivityEvent(activity);
            ULog.d("lz99_", "gift-icon: " + activity.gifticon);
            GlideApp.with(this)
                    .load(activity.gifticon)
                    .placeholder(R.drawable.gift_icon2)
                    .into(iv);
        }
    }

    private void changeRoomGameEvent(boolean anchorOn) {
        changeRoomGameEvent(anchorOn, false);
    }

    /**
     * Only rooms whose extend type is Game are affected. isRejoin asks for the lottery UI to be
     * restored from the game status.
     */
    private void changeRoomGameEvent(boolean anchorOn, boolean isRejoin) {
        if (getRoom() == null || mRoomExtends == null)
            return;
        RoomExtends.RoomExtendType type = mRoomExtends.getExtendType(getRoom().getRoomClass());
        if (type == RoomExtends.RoomExtendType.Game) {
            if (anchorOn) { // 主播上麦(游戏)
                Object o = mRoomExtends.getExtendObject(type);
                User anchor = LiveRoomShareObject.getInstance().getMicUser();
                if (o instanceof Game && anchor != null) {
                    Game game = (Game) o;
                    setRoomGameEvent(game, anchor);

                    // A rejoin during the lottery show or draw state rebuilds the rank view. In
                    // the draw state the turning animation restarts when the winning item is
                    // known.
                    if (isRejoin && null != game.mStatus) {
                        if (game.mStatus.mState ==
                                GameStatus.State.GAME_STATE_SHOW_LOTTERY ||
                                game.mStatus.mState ==
                                        GameStatus.State.GAME_STATE_LOTTERY_DRAW) {
                            // 重新进入房间，状态需要重设
                            showGameRank(game.mLottery, game.mStatus);
                            if (game.mStatus.mState == GameStatus.State.GAME_STATE_LOTTERY_DRAW) { // 中奖
                                if (game.mLotteryItem != null && mGameController != null)
                                    mGameController.startTurning(game.mLotteryItem);
                            }
                        }
                    }
                }
            } else { // 主播下麦
                Object o = mRoomExtends.getExtendObject(type);
                if (o instanceof Game) {
                    // When the anchor leaves, the stored game status is cleared only while a mic
                    // user is still recorded. The game event is removed either way.
                    if (LiveRoomShareObject.getInstance().getMicUser() != null) {
                        ((Game) o).mStatus = null;
                    }
                }
                setRoomGameEvent(null, null);
            }
        }
    }

    /**
     * 主播上麦(Activity)
     */
    protected void changeRoomActivityEvent() {
        if (getRoom() == null || mRoomExtends == null)
            return;
        RoomExtends.RoomExtendType type = mRoomExtends.getExtendType(getRoom().getRoomClass());
        Object o = mRoomExtends.getExtendObject(type);
        // With no extend object, the activity is cleared and the gift dialog rebuilt. Game rooms
        // keep their current gift setup.
        if (null == o) {
            setRoomActivityEvent(null);
            reInitSendGiftBottomDialog();
        } else {
            switch (type) {
                case Game:
                    //游戏礼物
                break;
                case ZhuBo:
                    // 主播礼物
                    if (o instanceof GiftListEvent) {
                        GiftListEvent activity = (GiftListEvent) o;
                        setRoomActivityEvent(activity);
                        // The gifts are registered before the dialog is rebuilt, and the activity
                        // tab is added to the new dialog afterwards.
                        GiftUtils.putGifts(activity.giftlist);
                        reInitSendGiftBottomDialog();
                        if (null != mSendGiftBottomDialog) {
                            mSendGiftBottomDialog.addActiveTab(activity.giftlabel, activity.giftlist);
                        }
                    }
                    break;
                default:
                    setRoomActivityEvent(null);
                    reInitSendGiftBottomDialog();
                    break;
            }
        }
    }


    public void joinAck(final SimpleMessage ackMsg) {

        if(getActivity() == null){
            return;
        }

        if (getActivity().isFinishing()) {
            return;
        }

        // ackMsg is dereferenced later without a check, so a null ack is not supported despite the
        // guard below.
        if (getRoom() == null) {
            setRoom(ackMsg.retRoom);
        } else {
            if (null != ackMsg && null != ackMsg.retRoom) {
                // 此处更新下随机麦信息
                getRoom().copyBaseInfo(ackMsg.retRoom);
            }
        }
        ULog.d("TestSocketRouter", "JoinMessage ackMsg: " + ackMsg);
        // 进房间版本range检测
        if (!RoomVersionMessage.check(ackMsg.pvmin)) {
            onRoomVersionTooLow();
        }

        if (getRoom() != null) prepareInput();

        mHandler.post(() -> {
            if (shadeView.getParent() != null) {
                ((ViewGroup)shadeView.getParent()).removeView(shadeView);
            }
        });
        // The room password is stored under "rid" plus the room id, so each room keeps its own
        // entry.
        if (null != getRoom() && !TextUtils.isEmpty(getRoom().passward)) {
            PreferencesUtils.savePrefString(getActivity(), "rid" + getRoom().rid, getRoom().passward);
        }

        RoomUtil.saveRoomVisitRord(getRoom(), mHandler);

        // getRoom() must be non-null here, so the ack has to carry retRoom when no room was set
        // beforehand.
        EventBus.getDefault().post(new JoinRoomOKEvent(getRoom().rid));

        if (ackMsg.mRtmp == null) {
            mAudRtmpUrl = null;
            mRightAudRtmpUrl = null;
            mHostMicRtmpUrl = null;
            ToastUtil.showShort("rtmp empty");
        } else {
            List<Rtmp.RtmpUrls> rtmpUrls = ackMsg.mRtmp.urlsList;
            Room retRoom = ackMsg.retRoom;
            // In join mode 2 with someone on the mic, the mic user's stream always goes on the
            // left, even when the server lists it second. With fewer than two URLs, both sides
            // keep their earlier values.
            if (null != retRoom && retRoom.joinmode == 2 && null != retRoom.micUser) {
                String micUid = retRoom.micUser.mUid;
                if (rtmpUrls != null && rtmpUrls.size() > 1) {
                    // 麦上用户的流放在左边
                    String uid = rtmpUrls.get(0).uid;
                    if (!TextUtils.isEmpty(uid) && uid.equals(micUid)) {
                        mAudRtmpUrl = rtmpUrls.get(0);
                        mRightAudRtmpUrl = rtmpUrls.get(1);
                    } else {
                        mAudRtmpUrl = rtmpUrls.get(1);
                        mRightAudRtmpUrl = rtmpUrls.get(0);
                    }
                }
            } else {
                if (rtmpUrls != null && rtmpUrls.size() > 0) {
                    mAudRtmpUrl = rtmpUrls.get(0);
                }
                // isObs is only recomputed outside join mode 2. It is true when the left stream's
                // uid is the current account's uid.
                if (mAudRtmpUrl != null && mAudRtmpUrl.uid != null && mAudRtmpUrl.uid.equals(Session.getCurrentAccount().uid)) {
                    isObs = true;
                } else {
                    isObs = false;
                }
                if (rtmpUrls != null && rtmpUrls.size() > 1) {
                    mRightAudRtmpUrl = rtmpUrls.get(1);
                } else {
                    mRightAudRtmpUrl = null;
                }
            }
            List<Rtmp.RtmpUrls> hostmicurls = ackMsg.mRtmp.hostMicUrlsList;
            if (hostmicurls != null && hostmicurls.size() > 0) {
                mHostMicRtmpUrl = hostmicurls.get(0);
            } else {
                mHostMicRtmpUrl = null;
            }

            // 连麦rtmp
            if (ackMsg.trtc_aud != null) {
                // The three trtc_aud sections sit in separate try blocks, so bad data in one
                // section does not skip the others.
                try {
                    if (ackMsg.retRoom != null) {
                        // A missing "hostmic" section clears hostMicer. That null is later copied
                        // into the local room.
                        if (ackMsg.trtc_aud.has("hostmic") && null != ackMsg.retRoom.hostMicer) {
                            JSONObject hostmic = ackMsg.trtc_aud.getJSONObject("hostmic");

                            ackMsg.retRoom.hostMicer.silent = hostmic.optInt("silent", 0);
                        } else {
                            ackMsg.retRoom.hostMicer = null;
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // VIP连麦
                    if (ackMsg.retRoom != null && ackMsg.trtc_aud.has("guestmic")) {
                        Rtmp rtmp = new Rtmp();
                        JSONObject vipmic = ackMsg.trtc_aud.getJSONObject("guestmic");
                        rtmp.parseRtmp(vipmic);
                        mVIPMicRtmpUrl = rtmp.urlsList.get(0);

                        if (null != ackMsg.retRoom.guestMicer) {
                            ackMsg.retRoom.guestMicer.silent = vipmic.optInt("silent", 0);
                        } else {
                            ackMsg.retRoom.guestMicer = null;
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // The owner mic defaults to the room owner. When the stream's uid names
                    // someone else, the local room's owner is used only if that uid matches it.
                    // Otherwise the retRoom value stays.
                    if (ackMsg.trtc_aud.has("ownermic")) {
                        Rtmp rtmp = new Rtmp();
                        JSONObject owner = ackMsg.trtc_aud.getJSONObject("ownermic");
                        rtmp.parseRtmp(owner);

                        String uid = null;
                        try {
                            uid = owner.getJSONArray("urls").getJSONObject(0).optString("uid");
                        } catch (Exception e) {
                        }

                        // Only the first URL of each trtc section is used. An empty list throws,
                        // and the rest of that section is skipped.
                        mRoomHostMicRtmpUrl = rtmp.urlsList.get(0);
                        if (null != ackMsg.retRoom) {
                            if (null == ackMsg.retRoom.ownerMicer) {
                                ackMsg.retRoom.ownerMicer = ackMsg.retRoom.owner;
                            }

                            // 房主麦位的用户与流中的 uid 不一致时，改用本地房间中匹配的 owner
                            if (null != uid
                                    && !TextUtils.equals(ackMsg.retRoom.ownerMicer.mUid, uid)) {
                                Room room = getRoom();
                                if (null != room
                                        && null != room.owner
                                        && TextUtils.equals(room.owner.mUid, uid)) {
                                    ackMsg.retRoom.ownerMicer = room.owner;
                                }
                            }

                            ackMsg.retRoom.ownerMicer.isOnHostMic = true;
                            ackMsg.retRoom.ownerMicer.silent = owner.optInt("silent", 0);
                        }
                    }
                } catch (Exception e) {
                }

            }
            // The PK setup reads uids from both left and right streams, so both must already be
            // set when the ack carries a pk block.
            if (ackMsg.pk != null) {
                User leftUser = new User();
                leftUser.mUid = mAudRtmpUrl.uid;
                User rightUser = new User();
                rightUser.mUid = mRightAudRtmpUrl.uid;
                // setRoomPkEvent ignores a countdown of zero or less, but scores and props are
                // still applied.
                setRoomPkEvent(leftUser, rightUser, ackMsg.pk.countdown, true);
                if (null != mController) {
                    McPkMessage.PK.Score lPky = ackMsg.pk.getScoreByUid(mAudRtmpUrl.uid);
                    McPkMessage.PK.Score rPky = ackMsg.pk.getScoreByUid(mRightAudRtmpUrl.uid);
                    mController.updatePkScore(lPky, rPky);

                    // [重进房间/切换模式] UI check pk 道具状态
                    User leftAnchor = ackMsg.retRoom.getAnchorByUid(leftUser.mUid);
                    User rightAnchor = ackMsg.retRoom.getAnchorByUid(rightUser.mUid);
                    McPkMessage.Prop leftProp = ackMsg.pk.getPKPropByUid(mAudRtmpUrl.uid);
                    McPkMessage.Prop rightProp = ackMsg.pk.getPKPropByUid(mRightAudRtmpUrl.uid);
                    // [left props]
                    if (leftProp != null && leftAnchor != null) {
                        leftProp.rid = leftAnchor.mRid;
                        mController.setRoomPkStatus(leftProp);
                    }
                    // [right props]
                    if (rightProp != null && rightAnchor != null) {
                        rightProp.rid = rightAnchor.mRid;
                        mController.setRoomPkStatus(rightProp);
                    }
                }
            }
        }

        // Mic seats, admin lists, VIPs and join mode are replaced wholesale from the ack. micnt is
        // kept as a string.
        if (ackMsg.retRoom != null) {
            ackMsg.retRoom.copyMoreRoomInfo(getRoom());
            if (getRoom() != null) {
                Room room = getRoom();
                room.hostMicer = ackMsg.retRoom.hostMicer;
                room.guestMicer = ackMsg.retRoom.guestMicer;
                room.ownerMicer = ackMsg.retRoom.ownerMicer;
                getRoom().mViceAdmins = ackMsg.retRoom.mViceAdmins;
                getRoom().mSuperAdmins = ackMsg.retRoom.mSuperAdmins;
                getRoom().mVips = ackMsg.retRoom.mVips;
                getRoom().joinmode = ackMsg.retRoom.joinmode;
                getRoom().micnt = String.valueOf(ackMsg.micnt);

                getRoom().setRoomClass(ackMsg.retRoom.getRoomClass());
            }
        }

        // 重新进入房间时也需要创建游戏事件
        if (null != mRoomExtends) {
            // The game object is reset from the ack on every join, so a rejoin rebuilds the game
            // event.
            mRoomExtends.setExtendObject(RoomExtends.RoomExtendType.Game, null, ackMsg.mGame);
        }

        postMessageHandler(ackMsg);
        showRoomInfo(ackMsg.retRoom, true, true);

        User rightUser = LiveRoomShareObject.getInstance().mMicRightUser;

        // A right-side mic user without a room id gets it from the matching anchor in retRoom.
        if (null != rightUser && TextUtils.isEmpty(rightUser.mRid) && null != ackMsg.retRoom) {
            User find = ackMsg.retRoom.findAnchorByUid(rightUser.mUid);
            if (null != find)
                rightUser.mRid = find.mRid;
        }
        // 切流
        if (RoomHCInfo.get().isHC()) {
            EventBus.getDefault().post(new HCEvent(HCEvent.EvtType.switch_stream));
        }
        // UI change
        if (null != mLiveObjectController
                && !mLiveObjectController.hasVideoObj()
                && !mLiveObjectController.isLianMaiState()) {
            LiveObject primary = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
            if (null != primary && null != primary.getUser()) {
                showOrHideSingerFace(primary.getUser().mUid,
                        primary.getUser().mFace, primary.getUser().mNickname,
                        true, RoomHCInfo.get().isHC());
            }
        }
        // The room background shows only with no video object, no chorus and no linked-mic
        // session.
        isShowRoomBg(
                !mLiveObjectController.hasVideoObj()
                        && !RoomHCInfo.get().isHC()
                        && !mLiveObjectController.isLianMaiState()
        );

        changeRoomActivityEvent();
        showFansIfNeed();
        showAnnualIfNeed();
        showAnchorRank();
        openGameDialog();
        openAcceptHostDialog();
        LiveGameUtil.foreach(getRoom().liveGames,
                game -> {
                    switch (game.gameType) {
                        case BOX:
                            dataBox = getOpenedBoxDataFromRoom();
                            showBoxGameIfNeed(dataBox);
                            break;
                        case BM:
                            showBMIfNeed(false);
                            break;
                        case GUESS:
                            showGuessGameIfNeed();
                            break;
                        case TB:
                                // TB games still running are restored after a 2000 ms delay, and
                                // only when a mode is set. A closed one clears the event at once.
                                if (LiveGame.Data.STATUS.CLOSE == game.dataTb.status) {
                                    setLiveGameEvent(null, isHostMic());
                                } else {
                                    if (!TextUtils.isEmpty(game.dataTb.mode)) {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setLiveGameEvent(game, isHostMic());
                                            }
                                        }, 2000);
                                    }
                                }

                            break;
                        case GiftChallenge:
                            showGiftChallengeIfNeed();
                            break;
                    }
                });

        // A song waiting from before the join is requested now. Any media other than empty or
        // "audio" is logged as video.
        if (null != LiveRoomShareObject.getInstance().mMedia
                && null != LiveRoomShareObject.getInstance().inputSong) {
            if (null != mTimeEventList) {
                if (!TextUtils.isEmpty(LiveRoomShareObject.getInstance().mMedia) &&
                        !LiveRoomShareObject.getInstance().mMedia.equals("audio")) {
                    mTimeEventList.addEvent(new TimeEvent("rm_video", "begin", "join"));
                } else {
                    mTimeEventList.addEvent(new TimeEvent("rm_audio", "begin", "join"));
                }
            }
            reqMic(LiveRoomShareObject.getInstance().inputSong, LiveRoomShareObject.getInstance().mMedia);
        }

        if (null != messageController)
            messageController.startTickMessage();

        if (null != mController)
            mController.userlistStartLoop();

        VideoUtils.getFullLiveVideoParams();
        TxImManager.getInstance().initTxSdkAndLogin(getActivity()); // 初始化腾讯IM SDK
    }

    public void onJoinMessageCommonProcess(SimpleMessage ackMsg) {
        // During a mode switch the join message is not added to the chat list.
        if (!isChangeMode) { // 重进房间走上一进房间模式不记录聊天列表中
            addMessageToAdapter(0, ackMsg, true);
        }
        if (null != ackMsg) {
            // Only non-null acks are forwarded to mHandler, under what 12.
            Message msg = mHandler.obtainMessage(12, ackMsg);
            mHandler.sendMessage(msg);
        }
        if (null != mController)
            mController.enterRoomUpdataUserList(ackMsg);
    }

    public void removeTaskFragment() {
        if (null != taskFragment) {
            KShareUtil.pop(taskFragment, getChildFragmentManager());
        }
    }

    private void switchSendGiftTip(GuangChang.Item item) {
        if (item == null)
            return;
        // A null item sends nothing. Otherwise it goes to mHandler under what 6.
        Message msg = mHandler.obtainMessage(6, item);
        mHandler.sendMessage(msg);
    }
}
