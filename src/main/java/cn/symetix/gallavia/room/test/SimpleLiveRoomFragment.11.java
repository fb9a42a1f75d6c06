package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.game.box.BoxFragment;
import cn.symetix.gallavia.room.game.guess.GuessController;
import cn.symetix.gallavia.room.game.tibao.TiBaoFinishFragment;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.AnnualProgressMessage;
import cn.symetix.gallavia.room.message.FansProgressMessage;
import cn.symetix.gallavia.room.message.FlyMessage;
import cn.symetix.gallavia.room.message.GameMessage;
import cn.symetix.gallavia.room.message.GameStatus;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.Lottery;
import cn.symetix.gallavia.room.message.NotifyMessage;
import cn.symetix.gallavia.room.message.RoomActionMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.savemic.SaveMicStateDialog;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.AnnualView;
import cn.symetix.gallavia.widget.BoxView;
import cn.symetix.gallavia.widget.FansView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener {
    public LiveController mController = null;
    private LiveObjectController mLiveObjectController = null;
    private BoxFragment boxFragment;
    private SendGiftBottomDialog mSendGiftBottomDialog = null;
    public SessionFragmentAdapter mAdapter;

    private LiveGameController mGameController = null;

    // region 悬浮控件区
    private RoomFloatGameViewContainer floatGameViewContainer = null;

    private FlyMessageViewContainer flyMessageViewContainer = null;

    // endregion

    @Inject
    GuessController guessController;

    /**
     * This non-static Handler holds a reference to the fragment. Runnables posted with a delay
     * keep that reference until they run, even after the view is gone.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case MessageConsts.GIFT_MSG_CONTINUE_CLOSE:
                    hideContinueGift();
                    break;
                case MessageConsts.ENTER_BLACK_ROOM_MSG_SHOW:
                    hideEnterBlackRoom();
                    break;
                case MessageConsts.ENTER_NORMAL_ROOM_MSG_SHOW:
                    hideEnterNormalRoom();
                    break;
                // The hidden-room code hides the same notice as the normal-room code.
                case MessageConsts.ENTER_HIDDEN_ROOM_MSG_SHOW:
                    hideEnterNormalRoom();
                    break;
                case MessageConsts.ENTER_ASSISTANT_MSG_SHOW:
                    hideAssistant();
                    break;
                case MessageConsts.GIFT_ENTER_ROOM:
                    enterRoom();
                    break;
                default:
                    break;
            }
        }

    };
    private ProgressLoadingDialog dialog;

    /**
     * Holds the box data from the latest BOX message.
     */
    private LiveGame.DataBox dataBox;

    /**
     * Dispatches live game messages by game type. Each case keeps getRoom().liveGames, the float
     * views and the game fragments in step with the message.
     */
    class LiveGameProcess extends LiveMessageProcessV2<LiveGameMessage> {

        private LiveGameProcess() {}

        @Override
        public void onCommonProcess(@NonNull LiveGameMessage gameMessage) {
            switch (gameMessage.gameType) {
                case BOX: {
                    if (gameMessage.dataBox == null) {
                        return;
                    }
                    dataBox = gameMessage.dataBox;
                    // rid is written onto the message's box data before it is passed to the
                    // fragment and stored in dataBox.
                    gameMessage.dataBox.rid = getRoom().rid;

                    // boxFragment is null until the box page has been opened.
                    if (boxFragment != null) {
                        boxFragment.update(gameMessage.dataBox);
                    }

                    switch (gameMessage.dataBox.status) {
                        case INIT: {
                            addMessageToAdapter(0, gameMessage, true);
                            // floatGameViewContainer must already be set; box, annual and fans
                            // messages dereference it without a null check.
                            BoxView boxView = floatGameViewContainer.getBoxView();
                            if (boxView != null) {
                                // INIT passes null, while RUNNING passes the current box data.
                                boxView.updateProgress(null);
                            }
                            setLiveGameBoxEvent(gameMessage.dataBox);
                            break;
                        }
                        case CLOSE: {
                            addMessageToAdapter(0, gameMessage, true);
                            // 清除缓存比例
                            ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class).deleteBoxRate(gameMessage.dataBox.gameid);
                            closeBoxGame(null);
                            // The game counts as empty only when both lists are null. Empty but
                            // non-null lists still go to the result path.
                            boolean forceKillGame = gameMessage.dataBox.participantIds == null && gameMessage.dataBox.prizeUsers == null;
                            // 无人参与也无人中奖，直接关闭宝箱页面
                            if (forceKillGame) {
                                KShareUtil.pop(boxFragment, getChildFragmentManager());
                            } else {
                                //直接显示结果页面
                                if (mSendGiftBottomDialog != null) {
                                    mSendGiftBottomDialog.dismiss();
                                }
                                boolean needForceShowFrag = false;
                                if (boxFragment != null) {
                                    // A visible fragment switches itself to the result. A hidden
                                    // or missing one is replaced by a new fragment opened straight
                                    // at the end state.
                                    if (boxFragment.isVisible()) {
                                        boxFragment.gameOver();
                                    } else {
                                        needForceShowFrag = true;
                                    }
                                } else {
                                    needForceShowFrag = true;
                                }
                                if (needForceShowFrag) {
                                    try {
                                        // The status changes below are applied to the clone, not
                                        // to gameMessage.dataBox, which the dataBox field also
                                        // references. The clone starts as RUNNING so calcPage and
                                        // getInstance see a live game; after the push its status
                                        // is set to CLOSE so that the delayed gameOver ends it.
                                        LiveGame.DataBox data = (LiveGame.DataBox) gameMessage.dataBox.clone();
                                        data.status = LiveGame.Data.STATUS.RUNNING;
                                        boxFragment = BoxFragment.getInstance(data);
                                        final BoxFragment.PAGE page = boxFragment.calcPage(data);
                                        // The fragment is pushed only when the page is not
                                        // RESULT_NO_TAKE_PART_IN. Otherwise boxFragment still
                                        // points at the new, unshown instance, so later INIT and
                                        // RUNNING updates go to it.
                                        if (page != BoxFragment.PAGE.RESULT_NO_TAKE_PART_IN) {
                                            KShareUtil.pushBottomNested(getChildFragmentManager(), boxFragment, R.id.container);
                                            boxFragment.getBoxData().status = LiveGame.Data.STATUS.CLOSE;
                                            //直接进入结束页，可能存在父fragment 尚未初始化影响
                                            mHandler.postDelayed(() -> {
                                                if (boxFragment != null) {
                                                    boxFragment.gameOver();
                                                }
                                            }, 500);
                                        }
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                        case RUNNING: {
                            BoxView boxView = floatGameViewContainer.getBoxView();
                            if (boxView != null) {
                                boxView.updateProgress(gameMessage.dataBox);
                            }
                            if (boxFragment != null) {
                                boxFragment.updateProgress();
                            }
                            break;
                        }
                    }
                    break;
                }
                case BM: {
                    LiveGame local = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BM);
                    LiveGame bm = new LiveGame();
                    bm.gameType = LiveGameMessage.GameType.BM;
                    // bm.dataBm is the same object as gameMessage.dataBM, so the merged duration
                    // fields below are also seen by the code that reads gameMessage.dataBM.
                    bm.dataBm = gameMessage.dataBM;
                    // duration_options always come from the stored entry and replace whatever the
                    // message carries. duration_text is taken from the stored entry only when the
                    // message's text is empty.
                    if (local != null && local.dataBm != null) {
                        if (TextUtils.isEmpty(bm.dataBm.duration_text)) {
                            bm.dataBm.duration_text = local.dataBm.duration_text;
                        }
                        bm.dataBm.duration_options = local.dataBm.duration_options;
                    }
                    LiveGameUtil.replace(getRoom().liveGames, bm);
                    User micUser = mLiveObjectController.getUser(LiveObjectController.LiveObjectIndex.Primary);
                    boolean currUserOnMic = micUser != null && Session.getCurrentAccount().uid.equals(micUser.mUid);
                    // Both checks require a current account; the owner check also requires
                    // getRoom().owner to be non-null.
                    boolean currUserIsOwner = Session.getCurrentAccount().uid.equals(getRoom().owner.mUid);
                    switch (gameMessage.dataBM.status) {
                        case INIT:
                            addMessageToAdapter(0, gameMessage, true);
                            if (currUserOnMic || currUserIsOwner) {
                                Toaster.showLong(getActivity(), R.string.save_mic_start_msg);
                            }
                            break;
                        case RUNNING:
                            switch (gameMessage.dataBM.round_state) {
                                case BEGIN:
                                    showBMIfNeed(true);
                                    break;
                                case RUNNING:
                                    mController.updateSaveMicData(gameMessage.dataBM);
                                    break;
                                case FINISH:
                                    addMessageToAdapter(0, gameMessage, true);
                                    // This local dialog hides the ProgressLoadingDialog field of
                                    // the same name within this case.
                                    SaveMicStateDialog dialog = null;
                                    switch (gameMessage.dataBM.result) {
                                        case SUCCESS:
                                            SaveMicStateDialog.INFO info = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.SUCCESS);
                                            info.micUser = micUser;
                                            // The shown score is the save total minus the kill
                                            // total, e.g. baoScore 500 and tiScore 300 give 200.
                                            // The same formula is used on failure, where it can be
                                            // negative, e.g. 200 - 350 = -150.
                                            info.score = gameMessage.dataBM.baoScore - gameMessage.dataBM.tiScore;
                                            info.saveUser = gameMessage.dataBM.baoUser;
                                            info.killUser = gameMessage.dataBM.tiUser;
                                            dialog = new SaveMicStateDialog(getContext(), info);
                                            break;
                                        // A failure dialog carries only the mic user and the
                                        // score, with no save or kill user.
                                        case FAILD:
                                            info = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.FAILD);
                                            info.micUser = micUser;
                                            info.score = gameMessage.dataBM.baoScore - gameMessage.dataBM.tiScore;
                                            dialog = new SaveMicStateDialog(getContext(), info);
                                            break;
                                    }
                                    // A result other than SUCCESS or FAILD leaves dialog null.
                                    // Then no dialog is shown, but removeBM still runs.
                                    if (dialog != null) {
                                        dialog.show();
                                    }
                                    // The save-mic game is removed after every finished round,
                                    // whatever the result.
                                    removeBM();
                                    break;
                            }
                            break;
                        case CLOSE:
                            // On close the game is removed before its message is added. The toast
                            // goes only to the mic user or the room owner.
                            removeBM();
                            addMessageToAdapter(0, gameMessage, true);
                            if (currUserOnMic || currUserIsOwner) {
                                Toaster.showLong(getActivity(), R.string.save_mic_stop_msg);
                            }
                            break;
                    }
                    break;
                }
                case TB: {
                    LiveGame tb = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.TB);
                    // The stored TB entry takes the new status before the switch, so room state
                    // already matches the message when the UI is updated.
                    if (tb != null && tb.dataTb != null) {
                        tb.dataTb.status = gameMessage.dataTb.status;
                    }
                    switch (gameMessage.dataTb.status) {
                        case INIT: {
                            addMessageToAdapter(0, gameMessage, true);
                            LiveGame liveGame = new LiveGame();
                            liveGame.ver = gameMessage.ver;
                            liveGame.gameType = gameMessage.gameType;
                            liveGame.dataTb = gameMessage.dataTb;
                            if (mController != null) {
                                // The controller is reset before the new game event is set. Tax
                                // starts from 0, and its limit comes from the message.
                                mController.resetLiveGameInit();
                            }
                            setLiveGameEvent(liveGame, isHostMic());
                            LiveGameUtil.updateTax(getRoom(), 0);
                            LiveGameUtil.updateTaxLimit(getRoom(), gameMessage.dataTb.tax_limit);
                            break;
                        }
                        case CLOSE: {
                            // A close without a result only clears the game event. There is no
                            // finish page and no countdown.
                            if (gameMessage.dataTb.result == null) {
                                setLiveGameEvent(null, isHostMic());
                            } else {
                                // The host on mic hides the host UI and runs the countdown from
                                // the result. Everyone else has the event cleared at once.
                                if (isHostMic()) {
                                    if (mController != null) {
                                        mController.hideHostMicUI();
                                    }
                                    startTiBaoTimer(gameMessage.dataTb.result.countdown);
                                } else {
                                    setLiveGameEvent(null, isHostMic());
                                }
                                // A gift dialog in TiBao mode is set back to NORMAL before it is
                                // dismissed, so it does not reopen in game mode.
                                if (mSendGiftBottomDialog != null && mSendGiftBottomDialog.isTibaoGame()) {
                                    mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
                                    mSendGiftBottomDialog.dismiss();
                                }
                                // The container is made visible before the finish fragment is
                                // pushed into it.
                                findViewById(R.id.tiBaoLayout).setVisibility(View.VISIBLE);
                                TiBaoFinishFragment tiBaoFinishFragment = TiBaoFinishFragment.newInstance(gameMessage.dataTb.result);
                                KShareUtil.push(getChildFragmentManager(), tiBaoFinishFragment, R.id.tiBaoLayout);
                            }
                            // Tax is reset to 0 on every close, with or without a result.
                            LiveGameUtil.updateTax(getRoom(), 0);
                            addMessageToAdapter(0, gameMessage, true);
                            break;
                        }
                        default: {
                            LiveGame liveGame = new LiveGame();
                            liveGame.ver = gameMessage.ver;
                            liveGame.gameType = gameMessage.gameType;
                            liveGame.dataTb = gameMessage.dataTb;
                            setLiveGameEvent(liveGame, isHostMic());
                            // INIT and CLOSE have their own cases, so the status test always
                            // passes here. Only messages with non-empty text reach the chat list.
                            if (gameMessage.dataTb.status != LiveGame.Data.STATUS.INIT && !TextUtils.isEmpty(gameMessage.text)) {
                                addMessageToAdapter(0, gameMessage, true);
                            }
                            break;
                        }
                    }
                    break;
                }
                case GUESS:
                    if (guessController != null)
                        guessController.handleGuessGameMessage(gameMessage);
                    break;
                case MATCH:
                    LiveGame matchGame = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.MATCH);
                    if (matchGame != null) {
                        // A stored MATCH entry is assumed to have non-null dataMatch, and mAdapter
                        // is assumed to be set.
                        matchGame.dataMatch.status = gameMessage.dataMatch.status;
                        if (mAdapter.mMoreFragment != null) {
                            mAdapter.mMoreFragment.updateRoomView(getRoom());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handles lottery messages. Showing a result reveals the score and later the rank; a draw
     * starts the wheel turning.
     */
    class LotteryProcess extends LiveMessageProcessV2<GameMessage> {

        private LotteryProcess() {}

        @Override
        public void onCommonProcess(@NonNull GameMessage gameMessage) {
            if (mController != null) {
                mController.showDelayDownMicTime(true);
            }
            if (gameMessage.mState == GameStatus.State.GAME_STATE_SHOW_LOTTERY) {
                // mMicUser must be non-null here; it is dereferenced without a check.
                String temp = LiveRoomShareObject.getInstance().mMicUser.mMicId;
                GameStatus gameStatus = gameMessage.mGameStatus;
                if (gameStatus != null) {
                    if (mGameController != null) {
                        mGameController.showScore(LiveRoomShareObject.getInstance().mMicUser, gameStatus);
                    }
                    mHandler.postDelayed(() -> {
                        // temp holds the mic id from when the score was shown. The rank is shown
                        // only if, 3 seconds later, a mic user still exists and has that same id.
                        // A change of singer in between drops the rank.
                        if (LiveRoomShareObject.getInstance().mMicUser != null && temp.equals(LiveRoomShareObject.getInstance().mMicUser.mMicId)) {
                            showGameRank(gameMessage);
                        }
                    }, 3000);
                }
                // Users who are not the host on mic have song recording switched off when the
                // lottery result is shown.
                if (!isHostMic(Session.getCurrentAccount().uid))
                    mLiveObjectController.setRecordSongOnOrOff(false);
            } else if (gameMessage.mState == GameStatus.State.GAME_STATE_LOTTERY_DRAW) {
                Lottery.LotteryItem lotteryItem = gameMessage.mLotteryItem;
                // A draw message with no item is ignored.
                if (lotteryItem == null) {
                    return;
                }
                if (mGameController != null) {
                    mGameController.startTurning(lotteryItem);
                }
            }
        }
    }

    // room action msg
    // region room action processor
    protected class RoomActionMessageProcess extends LiveMessageProcessV2<RoomActionMessage> {

        @Override
        public void onCommonProcess(@NonNull @NotNull RoomActionMessage message) {
            addMessageToAdapter(0, message, true);
        }
    }

    // endregion

    // fly msg
    // region fly message processor
    protected class FlyMessageProcess extends LiveMessageProcessV2<FlyMessage> {

        @Override
        public void onCommonProcess(@NonNull @NotNull FlyMessage message) {
            if (flyMessageViewContainer != null) {
                flyMessageViewContainer.show(message);
            }
        }
    }

    // endregion

    // region 系统公告processor
    protected class NotifyMessageProcess extends LiveMessageProcessV2<NotifyMessage> {

        @Override
        public void onCommonProcess(@NonNull NotifyMessage msg) {
            // Notices without room data are ignored. Only the online user count is copied into the
            // current room.
            if (msg.room == null || getRoom() == null) {
                return;
            }
            getRoom().onlineusers = msg.room.onlineusers;
            showRoomInfo(getRoom());
        }
    }

    // region 年度礼物已投Process
    protected class AnnualProgressMessageProcess extends LiveMessageProcessV2<AnnualProgressMessage> {

        @Override
        public void onCommonProcess(@NonNull AnnualProgressMessage msg) {
            AnnualView annualView = floatGameViewContainer.getAnnualView();
            if (annualView != null) {
                annualView.updateProgress(msg);
            }
            if (mController != null) {
                mController.updateActivityScore(msg.getEventScore());
            }
        }
    }

    // region 粉丝团礼物已投Process
    protected class FansProgressMessageProcess extends LiveMessageProcessV2<FansProgressMessage> {

        @Override
        public void onCommonProcess(@NonNull FansProgressMessage msg) {
            FansView fansView = floatGameViewContainer.getFansView();
            if (fansView != null) {
                fansView.updateProgress(msg);
            }
            // The room's fans data is updated before the refresh event is posted, so listeners
            // read the new values.
            if (getRoom() != null && getRoom().fansGroup != null) {
                getRoom().fansGroup.setFans(msg.fans);
                getRoom().fansGroup.setFans_count(msg.fans_count);
                EventBus.getDefault().post(FansEvent.REFRESH_FANS_INFO);
            }
        }
    }

    private class GetMicNotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the activity starts finishing are dropped. The others
            // are forwarded on the event bus with code 201.
            if (isFinishing()) {
                return;
            }

            if (intent == null) {
                return;
            }

            EventBus.getDefault().post(new RoomPermissionEvent(intent, 201));
        }

    }

}
