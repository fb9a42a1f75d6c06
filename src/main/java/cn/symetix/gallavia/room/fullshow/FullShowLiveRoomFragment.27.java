package cn.symetix.gallavia.room.fullshow;
import android.text.TextUtils;
import android.view.View;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.ShiChangTipMsgReq;
import cn.symetix.gallavia.room.enums.PreviewStatus;
import cn.symetix.gallavia.room.game.guess.FullRoomGuessController;
import cn.symetix.gallavia.room.gift.GiftDownLoadUtils;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RichMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveGameController;
import cn.symetix.gallavia.room.test.LiveGiftView;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftListEvent;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Resources;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.RoomRank;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.HashMap;

import javax.inject.Inject;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

    private String mSendGiftUid;
    View moreRedDot;
    protected boolean mClearScreen;
    public LiveObjectController mLiveObjectController;
    public FullLiveController mController;

    protected LiveGameController mGameController;
    protected RoomExtends mRoomExtends;
    protected Rtmp.RtmpUrls mAudRtmpUrl;
    protected Rtmp.RtmpUrls mVIPMicRtmpUrl;
    /**
     * Number of gifts received by the current account, shown on moreRedDot.
     */
    public int mGiftNumTip = 0;

    private LiveGiftView mGiftView;
    protected LiveCenterGiftView mCenterGiftView;

    protected TimeEventList mTimeEventList;
    private SendGiftBottomDialog mSendGiftBottomDialog = null;
    @Inject
    FullRoomGuessController guessController;
    private Account mUser;

    /**
     * Message processors keyed by message type. The system-tip code looks up its processor here by
     * key.
     */
    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>();
    private PreviewStatus mPreviewStatus;

    /**
     * 上麦消息
     */
    private class ReqMicMessage extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onAckMsg(MicMessage message) {
            // mPreviewStatus must be non-null here. An ack received during preview moves it to
            // Req_Mic.
            if (mPreviewStatus.isInPreview()) {
                mPreviewStatus = PreviewStatus.Req_Mic;
            }
            micMessageNotify(message);

            MobclickAgent.onEvent(getActivity(), "PaiMaiSuccessed");

            if (LiveRoomShareObject.getInstance().mMedia != null) {
                Toaster.showShortAtCenter(getActivity(), getResources().getString(R.string.you_already_on_mic));
            }
            VideoUtils.getFullLiveVideoParams();
            String longmic = "";
            if (getRoom().isLongMic()) {
                longmic = "long";
            }
            // Only a non-empty value other than exactly "audio" counts as video. Null or empty
            // media is logged as audio.
            if (!TextUtils.isEmpty(message.mMedia) && !message.mMedia.equals("audio")) {
                mTimeEventList.addEvent(new TimeEvent("rm_video", "ok", longmic));
            } else {
                mTimeEventList.addEvent(new TimeEvent("rm_audio", "ok", longmic));
            }

            if (!TextUtils.isEmpty(message.errstr))
                Toaster.showShortAtCenter(getActivity(), message.errstr);

            // The tip request is sent only while triedShiChang() is false.
            if (PreferencesUtils.triedShiChang()) {
                return;
            } else {
                new ShiChangTipMsgReq(getRoom().rid) {
                    @Override
                    protected void addRoomMsg() {
                        // This assumes the processor registered under Message_ServerSys is a
                        // ServerSysMessage. Any other type fails the cast, and a missing entry
                        // gives null at the call below.
                        ServerSysMessage msg = (ServerSysMessage) messageProcessMap.get(MessageKey.Message_ServerSys);
                        RichMessage richMsg = new RichMessage(SimpleMessage.SimpleType.Message_Ack, FullShowLiveRoomFragment.this.getRoom(), 1);
                        richMsg.mPanel = LiveMessage.PanelType.TalkTo;
                        richMsg.mMsg = FullShowLiveRoomFragment.this.getContext().getResources().getString(R.string.txt_tip_yinxiao1);
                        msg.onCommonProcess(richMsg);
                    }
                }.doAPI();
            }
        }

        @Override
        public void onCommonProcess(MicMessage message) {
            micMessageNotify(message);

            addMessageToAdapter(0, message, true);
        }
    }

    /**
     * 调整麦位消息
     */
    private class AdjustMicMessage extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onAckMsg(LiveMessage message) {
            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.adjust_mic_success));
        }

        @Override
        public void onBroadcastMsg(LiveMessage message) {
            micMessageNotify(message);
            addMessageToAdapter(0, message, true);
        }
    }

    /**
     * Shows in-room game emoticon messages.
     */
    private class RoomGamePhizMsgProcess extends LiveMessageProcessV2<RoomGamePhizMessage> {
        @Override
        public void onCommonProcess(RoomGamePhizMessage gameMsg) {
            // Own non-shout messages are not shown again
            if (gameMsg.mPanel != LiveMessage.PanelType.Hanhua && Session.getCurrentAccount().uid.equals(gameMsg.from.mUid)) {
                return;
            }
            addGameMsgToAdpter(gameMsg);
        }
    }

    /**
     * Handles a mic change: who goes up, who goes down, stream URLs, preview state, and the score
     * and guess games.
     */
    private class ChangeMicMessage extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onCommonProcess(MicMessage message) {
            onChangeMicBefore(message);
            // While previewing, if the current account is the new mic user and the move to
            // Media_Mic is allowed, the preview switches straight to media and returns early,
            // skipping the normal change-mic path. Any other up user, or a transition that is not
            // allowed, ends the preview and falls through.
            if (mPreviewStatus.isInPreview() && message.mUpUser != null) {
                if (message.mUpUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid) && PreviewStatus.checkNextStatusOk(mPreviewStatus, PreviewStatus.Media_Mic)) {
                    micMessageNotify(message);

                    if (message.mRtmp != null && message.mRtmp.urlsList != null && message.mRtmp.urlsList.size() > 0) {
                        mAudRtmpUrl = message.mRtmp.urlsList.get(0);
                    }
                    if (message.mUpUser != null) { // if UpUser is null,don't
                        // set the banzou,otherwise
                        // null exception
                        message.mUpUser.mBanzou = message.mBanzou;
                    }
                    LiveRoomShareObject.getInstance().setMicUser(message.mUpUser);
                    processRecorderUser(LiveRoomShareObject.getInstance().getMicUser());
                    SimpleMessage mediaMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Media, getRoom());

                    MobclickAgent.onEvent(getActivity(), "ShangMaiSuccessed");

                    if (mGameController != null) {
                        mGameController.dismiss();
                    }
                    mController.showDelayDownMicTime(false);

                    changeRoomGameEvent(false);

                    // Unlike the ack path, only "video" (any case) selects video. Everything else,
                    // including null, selects audio.
                    if (!TextUtils.isEmpty(message.mMedia) && message.mMedia.equalsIgnoreCase("video")) {
                        mediaMsg.mMedia = "video";
                    } else {
                        mediaMsg.mMedia = "audio";
                    }
                    String longmic = "";
                    if (getRoom().isLongMic()) {
                        longmic = "long";
                    }
                    // Set before sending the media message, so the preview is already in Media_Mic
                    // when that message is sent.
                    mPreviewStatus = PreviewStatus.Media_Mic;
                    mTimeEventList.addEvent(new TimeEvent("rm_upclick", "begin", longmic));
                    startTimeCountSendMessage(mediaMsg);
                    return;
                } else {
                    startEndLivePreview();
                }
            }
            micMessageNotify(message);

            // The first stream URL of the change becomes the audience stream.
            if (message.mRtmp != null && message.mRtmp.urlsList != null && message.mRtmp.urlsList.size() > 0) {
                mAudRtmpUrl = message.mRtmp.urlsList.get(0);
            }
            showPlayerInfo(null, false);
            // Statistics start only when someone actually goes up.
            if (message.mUpUser != null) { // if UpUser is null,don't set
                // the banzou,otherwise null
                // exception
                message.mUpUser.mBanzou = message.mBanzou;
                // open record statistics
                statisticMicLog(message.mUpUser, false);
            }
            LiveRoomShareObject.getInstance().setMicUser(message.mUpUser);
            processRecorderUser(LiveRoomShareObject.getInstance().getMicUser());
            closeMediaPlayer(-1);
            if (mGameController != null) {
                mGameController.dismiss();
            }
            mController.showDelayDownMicTime(false);

            changeRoomGameEvent(false);
            LiveObjectController.LiveObjectIndex index = mLiveObjectController.findRecorderIndex();
            // The local mic is dropped unless the recorder slot is a host or VIP slot. A missing
            // slot also drops it.
            if (index == null || !index.isHostOrVip())
                downMic();
            if (message.mDownUser != null && !message.mDownUser.isAnonymous()) {
                addMessageToAdapter(0, message, true);
                // 是自己登录了
                if (message.mDownUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                    // 如果这个房间有打分的游戏。请求打分接口，展示打分对话框
                    RoomRankListener rankListener;
                    // A score is requested only in Normal or Match rooms that have a MATCH game
                    // with OPEN status, and only for the account that just left the mic.
                    switch (getRoom().getRoomClass()) {
                        case Normal:
                        case Match:
                            LiveGame gameInfo = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.MATCH);
                            if (gameInfo != null && gameInfo.dataMatch.status == LiveGame.Data.STATUS.OPEN) {
                                RoomRank getScore = new RoomRank(Session.getCurrentAccount().uid, getRoom().rid, message.mDownUser.mMicId);
                                rankListener = new RoomRankListener();
                                getScore.setListener(rankListener);
                                getScore.getSongScore();
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    Rtmp.RtmpUrls temp = null;
                    // When someone else leaves a guest mic, the stored VIP stream is reopened in
                    // the GuestMic slot. If no VIP URL is stored, nothing is restored.
                    if (isGuestMic(message.mDownUser.mUid)) {
                        temp = mVIPMicRtmpUrl;
                        index = LiveObjectController.LiveObjectIndex.GuestMic;
                    }
                    if (temp != null) {
                        ULog.d("luolei", "恢复" + index.name());
                        mLiveObjectController.removeLiveObject(index);
                        openMediaPlayer(temp, index);
                    }
                }
                // close statistics
                if (isMe(message.mDownUser)) {
                    stopStatisticMicLog();
                }
                if (LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom())
                    closeBoxGame();

            }

            if (guessController != null)
                guessController.closeGuessGame(message.mUser);
            refreshGiftDialogMicUsers();

            if (mSendGiftBottomDialog != null && mSendGiftBottomDialog.isShowing())
                mSendGiftBottomDialog.dismiss();

            // With nobody on the mic, the room goes back to preview.
            if (message.mUpUser == null) {
                startBeginLivePreview();
            }
            updateOwnerMic(null);
            postMessageHandler(message);
            onChangeMicAfter(message);
        }
    }

    /**
     * Updates scores, rank lists and tips for a gift, then routes it to list 0 or 2 and picks the
     * animation view.
     */
    private class GiftMessageProcess extends LiveMessageProcessV2<GiftMessage> {
        @Override
        public void onAckMsg(GiftMessage message) {

        }

        @Override
        public void onCommonProcess(final GiftMessage giftMsg) {
            onGiftMessage(giftMsg);
            GiftDownLoadUtils.FirstGiftDownloadListener l = null;
            // A download listener is created only for gifts that are missing locally. It is passed
            // to getGift so the gift can be shown when its download finishes.
            if (GiftUtils.getGift(giftMsg.gift) == null) {
                l = new GiftDownLoadUtils.FirstGiftDownloadListener() {
                    // Starts false, so a downloaded gift is not animated unless the caller opts in
                    // through setIsShowAnim.
                    boolean isShowGiftViewAnim = false;

                    @Override
                    public void setIsShowAnim(boolean isShowGiftViewAnim) {
                        this.isShowGiftViewAnim = isShowGiftViewAnim;
                    }

                    @Override
                    public void OnGiftDownloaded(Resources.Gift gg) {
                        if (mGiftView != null && isShowGiftViewAnim) {
                            Gift tmpgift = GiftUtils.getGiftFromNoGiftList(giftMsg.gift);
                            mGiftView.firstShowDownGiftAnimalLogic(LiveRoomShareObject.getInstance().mConfigProgram, tmpgift, giftMsg);
                        }
                    }
                };
            }
            Gift gift = giftMsg.getGift(l);
            if (giftMsg.mScore != null) {
                // 更新主播积分
                RoomExtends.RoomExtendType type = mRoomExtends.getExtendType(getRoom().getRoomClass());

                if (type == RoomExtends.RoomExtendType.ZhuBo) {
                    Object object = mRoomExtends.getExtendObject(type);
                    if (object != null) {
                        GiftListEvent tmpData = (GiftListEvent) object;
                        if (tmpData.mScore != null) {
                            tmpData.mScore.copy(giftMsg.mScore);
                        }
                    }
                }
            }

            if (giftMsg.needToUpdateGiftRankList()) {
                // 更新上麦用户积分
                mController.refreshTopUserList();
            }
            if (giftMsg.mGameScore != null && mController != null)
                mController.updateGameScore(giftMsg.mGameScore);

            if (giftMsg.mTo != null) {
                if (giftMsg.mTo.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                    // Counts every gift addressed to the current account, and the red dot shows
                    // the running total.
                    mGiftNumTip += 1;
                    KShareUtil.setTip(mGiftNumTip, moreRedDot);
                }
            }
            if (giftMsg.mFrom != null && giftMsg.mTo != null) {
                if (giftMsg.mFrom.mUid.equals(Session.getCurrentAccount().uid)) {
                    // Remembers the recipient of the last gift this account sent.
                    mSendGiftUid = giftMsg.mTo.mUid;
                }
            }
            if (giftMsg != null && gift != null) {
                {
                    boolean isDirectAnim = false;
                    switch (gift.mType) {
                        // HanHua has no break on purpose: it sets the animation flag and then
                        // falls into the GuiBin case, so it is also added to list 0.
                        case HanHua:
                            isDirectAnim = true;
                        case GuiBin:
                            addMessageToAdapter(0, giftMsg, true);
                            break;
                        case FamilySaQian:
                        case SaQian:
                            switch (giftMsg.mPanel) {
                                case Gift:
                                    // On the Gift panel, scatter gifts go only to list 2 and are
                                    // not animated.
                                    addMessageToAdapter(2, giftMsg, true, true);
                                    break;
                                default:
                                    addMessageToAdapter(0, giftMsg, true);
                                    isDirectAnim = true;
                                    break;
                            }
                            break;
                        default:
                            addMessageToAdapter(2, giftMsg, true, true);
                            // A recipient that is an online guest or owner mic, or the host mic
                            // while the host is on it, gets list 0 and the animation.
                            if (giftMsg.mTo != null // 是上麦用户
                                    && (RoomUtils.isGuestOrOnwerMicOnline(getRoom(), giftMsg.mTo.mUid) || (RoomUtils.isHostMic(getRoom(), giftMsg.mTo.mUid) && getRoom().hostMicer != null && getRoom().hostMicer.isOnHostMic))) {
                                isDirectAnim = true;
                                addMessageToAdapter(0, giftMsg, true);
                            } else {
                                User tmpUser = LiveRoomShareObject.getInstance().getMicUser();
                                // Otherwise the current mic user matches, or a gift with no
                                // recipient also matches.
                                if (tmpUser != null && (giftMsg.mTo == null || tmpUser.mUid.equals(giftMsg.mTo.mUid))) {
                                    isDirectAnim = true;
                                    addMessageToAdapter(0, giftMsg, true);
                                } else {
                                    if (LiveRoomShareObject.getInstance().mMicRightUser != null && (giftMsg.mTo == null || LiveRoomShareObject.getInstance().mMicRightUser.mUid.equals(giftMsg.mTo.mUid))) {
                                        // A gift to the user holding mic rights is listed, but it
                                        // is animated only in chorus mode.
                                        isDirectAnim = RoomHCInfo.get().isHC();
                                        addMessageToAdapter(0, giftMsg, true);
                                    }
                                }
                            }
                            break;
                    }
                    if (isDirectAnim && !mClearScreen) {

                        // Because of precedence, this reads as (program config present and
                        // giftMode is "1") or HanHua. HanHua gifts therefore always use the center
                        // view, and other gifts use it only in giftMode "1".
                        if (LiveRoomShareObject.getInstance().mConfigProgram != null && "1".equalsIgnoreCase(LiveRoomShareObject.getInstance().mConfigProgram.giftMode) || gift.mType == Gift.GiftType.HanHua) {
                            // Gifts flagged global with "1" get no center animation here.
                            if (!"1".equalsIgnoreCase(giftMsg.mGlobal)) {
                                if (mCenterGiftView != null)
                                    mCenterGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMsg);
                            }
                        } else {
                            // The listener exists only when the gift was not yet known locally.
                            // Enabling it here lets the side view play the first-download
                            // animation once the resources arrive. The center-view branch leaves
                            // it off.
                            if (l != null) {
                                l.setIsShowAnim(true);
                            }
                            if (mGiftView != null)
                                mGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMsg);
                        }
                    }
                }
            } else {
                // An unknown gift triggers a reload of the gift list instead of display.
                KShareApplication.getInstance().initGiftList();
            }

        }
    }

    /**
     * Shows the song score dialog once a score request finishes.
     */
    private class RoomRankListener extends SimpleRequestListener {
        @Override
        public void onRequestStarted(RequestObj res) {
            super.onRequestStarted(res);
        }

        @Override
        public void onRequestFinished(RequestObj res) {
            super.onRequestFinished(res);
            // Only RoomRank results open the score dialog.
            if (res instanceof RoomRank) {
                RoomRank tmp = (RoomRank) res;
                showUserScoreDialog(tmp.mUser);
            }
        }
    }

}
