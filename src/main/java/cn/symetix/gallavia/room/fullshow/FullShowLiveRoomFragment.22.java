package cn.symetix.gallavia.room.fullshow;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.game.box.BoxFragment;
import cn.symetix.gallavia.room.game.guess.FullRoomGuessController;
import cn.symetix.gallavia.room.game.guess.event.GuessStickyEvent;
import cn.symetix.gallavia.room.game.tibao.TiBaoFinishFragment;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.message.GameMessage;
import cn.symetix.gallavia.room.message.GameStatus;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.Lottery;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.savemic.SaveMicStateDialog;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveGameController;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.BoxView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

    /**
     * Fixed per instance; mic-control messages are acted on only when this is true.
     */
    protected final boolean is_normal_room;

    public FullLiveController mController;
    public LiveObjectController mLiveObjectController;
    protected boolean mClearScreen;
    protected LiveGameController mGameController;
    protected Handler mHandler;
    public boolean is_mic_control = false;

    @Inject
    FullRoomGuessController guessController;

    RoomFloatGameViewContainer floatGameViewContainer;

    private SendGiftBottomDialog mSendGiftBottomDialog;
    private BoxFragment boxFragment;
    private LiveGame.DataBox dataBox;

    /**
     * Dispatches game messages by gameType; types without a case are ignored.
     */
    private class LiveGameProcess extends LiveMessageProcessV2<LiveGameMessage> {
        @Override
        public void onCommonProcess(LiveGameMessage msg) {
            switch (msg.gameType) {
                case MATCH:
                    // MATCH only copies the status onto the cached game and changes no UI.
                    LiveGame matchLiveGame = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.MATCH);
                    if (matchLiveGame != null) {
                        matchLiveGame.dataMatch.status = msg.dataMatch.status;
                    }
                    break;
                case TB:
                    LiveGame tbLiveGame = LiveGameUtil.find(getRoom().liveGames, msg.gameType);
                    // Writes the new status onto the cached TB game before branching, so later
                    // lookups of room games see it.
                    if (tbLiveGame != null && tbLiveGame.dataTb != null) {
                        tbLiveGame.dataTb.status = msg.dataTb.status;
                    }
                    switch (msg.dataTb.status) {
                        case INIT:
                            addMessageToAdapter(0, msg, true);
                            // INIT publishes a fresh game built from the message, resets the
                            // controller's init state, and restarts tax at 0 with the limit from
                            // this message.
                            LiveGame game = new LiveGame();
                            game.ver = msg.ver;
                            game.gameType = msg.gameType;
                            game.dataTb = msg.dataTb;
                            if (mController != null) {
                                mController.resetLiveGameInit();
                            }
                            setLiveGameEvent(game, isHostMic());
                            LiveGameUtil.updateTax(getRoom(), 0);
                            LiveGameUtil.updateTaxLimit(getRoom(), msg.dataTb.tax_limit);
                            break;
                        case CLOSE:
                            // Only a CLOSE with a result shows the finish screen; without one, the
                            // game event is just cleared.
                            if(msg.dataTb.result != null) {
                                // Viewers clear the game. The host hides the host mic UI and
                                // starts a countdown taken from the result.
                                if(!isHostMic()) {
                                    setLiveGameEvent(null, isHostMic());
                                } else {
                                    if(mController != null) {
                                        mController.hideHostMicUI();
                                    }
                                    startTiBaoTimer(msg.dataTb.result.countdown);
                                }

                                // Only a gift dialog in tibao mode is reset to NORMAL and
                                // dismissed; other dialogs stay open.
                                if(mSendGiftBottomDialog != null && mSendGiftBottomDialog.isTibaoGame()) {
                                    mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
                                    mSendGiftBottomDialog.dismiss();
                                }
                                findViewById(R.id.tiBaoLayout).setVisibility(View.VISIBLE);
                                    TiBaoFinishFragment scoreFragment = TiBaoFinishFragment.newInstance(msg.dataTb.result);
                                    KShareUtil.push(getChildFragmentManager(), scoreFragment, R.id.tiBaoLayout);
                            } else {
                                setLiveGameEvent(null, isHostMic());
                            }
                            // Tax is reset to 0 on every CLOSE, whether or not a result arrived.
                            LiveGameUtil.updateTax(getRoom(), 0);
                            addMessageToAdapter(0, msg, true);
                            break;
                        default:
                            LiveGame tbGame = new LiveGame();
                            tbGame.ver = msg.ver;
                            tbGame.gameType = msg.gameType;
                            tbGame.dataTb = msg.dataTb;
                            setLiveGameEvent(tbGame, isHostMic());
                            // Messages with empty text update the game but are not posted to chat.
                            if (msg.dataTb.status != LiveGame.Data.STATUS.INIT && !TextUtils.isEmpty(msg.text)) {
                                addMessageToAdapter(0, msg, true);
                            }
                            break;
                    }
                    break;
                case BOX:
                    if (msg.dataBox != null) {
                        // Keeps the latest box data and stamps it with the room id before the open
                        // fragment receives it.
                        dataBox = msg.dataBox;
                        msg.dataBox.rid = getRoom().rid;
                        if (boxFragment != null) {
                            boxFragment.update(msg.dataBox);
                        }

                        switch (msg.dataBox.status) {
                            case INIT:
                                // This return leaves onCommonProcess entirely, so without a float
                                // container an INIT box message is not even added to chat.
                                if (floatGameViewContainer == null) return;
                                addMessageToAdapter(0, msg, true);
                                BoxView boxView = floatGameViewContainer.getBoxView();
                                if (boxView != null) {
                                    // Passing null clears any previous progress before the new box
                                    // UI is shown.
                                    boxView.updateProgress(null);
                                }
                                showBoxGameUi(msg.dataBox);
                                break;
                            case RUNNING:
                                if (floatGameViewContainer == null) return;
                                BoxView boxViewRunning = floatGameViewContainer.getBoxView();
                                if (boxViewRunning != null) {
                                    boxViewRunning.updateProgress(msg.dataBox);
                                }
                                if (boxFragment != null) {
                                    boxFragment.updateProgress();
                                }
                                break;
                            case CLOSE:
                                addMessageToAdapter(0, msg, true);
                                // The stored box rate for this gameid is removed on every CLOSE.
                                ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class).deleteBoxRate(msg.dataBox.gameid);
                                closeBoxGame();
                                boolean isNoParticipants = false;
                                // Counts as "no participants" only when both lists are null; empty
                                // but non-null lists still take the result branch below.
                                if (msg.dataBox.participantIds == null && msg.dataBox.prizeUsers == null) {
                                    isNoParticipants = true;
                                }
                                if (isNoParticipants) {
                                    KShareUtil.pop(boxFragment, getChildFragmentManager());
                                } else {
                                    if (mSendGiftBottomDialog != null) {
                                        mSendGiftBottomDialog.dismiss();
                                    }
                                    boolean isNeedOpenGame = false;
                                    // A visible box fragment shows game over itself; otherwise a
                                    // result fragment is opened, unless the screen is cleared.
                                    if (boxFragment != null && boxFragment.isVisible()) {
                                        boxFragment.gameOver();
                                    } else {
                                        isNeedOpenGame = true;
                                    }
                                    try {
                                        if (isNeedOpenGame && !mClearScreen) {
                                            // The result fragment is built from the clone with
                                            // status RUNNING; after it is pushed, its own data is
                                            // set to CLOSE, and gameOver runs 500 ms later.
                                            LiveGame.DataBox boxData = (LiveGame.DataBox) msg.dataBox.clone();
                                            boxData.status = LiveGame.Data.STATUS.RUNNING;
                                            boxFragment = BoxFragment.getInstance(boxData);
                                            // A user who did not take part gets no result page;
                                            // the method returns without pushing, though
                                            // boxFragment already holds the new instance.
                                            if (boxFragment.calcPage(boxData) == BoxFragment.PAGE.RESULT_NO_TAKE_PART_IN) {
                                                return;
                                            }
                                            KShareUtil.pushBottomNested(getChildFragmentManager(), boxFragment, R.id.container);
                                            boxFragment.getBoxData().status = LiveGame.Data.STATUS.CLOSE;
                                            // Re-checks boxFragment when the delay fires, since
                                            // the field may have been reassigned or cleared in
                                            // those 500 ms.
                                            mHandler.postDelayed(() -> {
                                                if (boxFragment != null) {
                                                    boxFragment.gameOver();
                                                }
                                            }, 500);
                                        }
                                    } catch (CloneNotSupportedException e) {
                                        // A clone failure is only logged, and no result fragment
                                        // is shown.
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                    break;
                case BM:
                    LiveGame bmLiveGame = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BM);
                    // 用更新状态的命令(即：时间显示命令)来产生游戏信息
                    LiveGame game = new LiveGame();
                    game.gameType = LiveGameMessage.GameType.BM;
                    game.dataBm = msg.dataBM;
                    // Keeps the cached duration_text when the message has none, and always takes
                    // duration_options from the cached game.
                    if (bmLiveGame != null && bmLiveGame.dataBm != null) {
                        // 保留持续时间信息
                        if (TextUtils.isEmpty(game.dataBm.duration_text)) {
                            game.dataBm.duration_text = bmLiveGame.dataBm.duration_text;
                        }
                        game.dataBm.duration_options = bmLiveGame.dataBm.duration_options;
                    }
                    // The rebuilt game replaces the cached BM entry in the room's game list.
                    LiveGameUtil.replace(getRoom().liveGames, game);

                    User micUser = mLiveObjectController.getUser(LiveObjectController.LiveObjectIndex.Primary);
                    // False when there is no primary mic user.
                    boolean isLocal = false;
                    if (micUser != null) {
                        isLocal = Session.getCurrentAccount().uid.equals(micUser.mUid);
                    }

                    // Toasts are shown only to the mic user, the owner or the cpowner.
                    boolean isOwnerOrCp = Session.getCurrentAccount().uid.equals(getRoom().owner.mUid)
                            || Session.getCurrentAccount().uid.equals(getRoom().cpowner.mUid);
                    // Statuses without a case change nothing beyond the cached game above.
                    switch (msg.dataBM.status) {
                        case INIT:
                            addMessageToAdapter(0, msg, true);
                            if (isLocal || isOwnerOrCp) {
                                Toaster.showLong(getActivity(), R.string.save_mic_start_msg);
                            }
                            break;
                        case CLOSE:
                            removeBM();
                            addMessageToAdapter(0, msg, true);
                            if (isLocal || isOwnerOrCp) {
                                Toaster.showLong(getActivity(), R.string.save_mic_stop_msg);
                            }
                            break;
                        case RUNNING:
                            switch (msg.dataBM.round_state) {
                                case BEGIN:
                                    showBMIfNeed(true);
                                    break;
                                case RUNNING:
                                    mController.updateSaveMicData(msg.dataBM);
                                    break;
                                case FINISH:
                                    addMessageToAdapter(0, msg, true);
                                    SaveMicStateDialog toast = null;
                                    switch (msg.dataBM.result) {
                                        case SUCCESS:
                                            SaveMicStateDialog.INFO successInfo = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.SUCCESS);
                                            successInfo.micUser = micUser;
                                            // Score is baoScore minus tiScore, e.g. 120 - 80 = 40;
                                            // it can be negative.
                                            successInfo.score = msg.dataBM.baoScore - msg.dataBM.tiScore;
                                            successInfo.saveUser = msg.dataBM.baoUser;
                                            // Only a successful result names the saving and
                                            // killing users.
                                            successInfo.killUser = msg.dataBM.tiUser;
                                            toast = new SaveMicStateDialog(getContext(), successInfo);
                                            break;
                                        case FAILD:
                                            SaveMicStateDialog.INFO failInfo = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.FAILD);
                                            failInfo.micUser = micUser;
                                            failInfo.score = msg.dataBM.baoScore - msg.dataBM.tiScore;
                                            toast = new SaveMicStateDialog(getContext(), failInfo);
                                            break;
                                    }
                                    // Other results show no dialog, but BM is still removed.
                                    if (toast != null) {
                                        toast.show();
                                    }
                                    removeBM();
                                    break;
                            }
                            break;
                    }
                    break;
                case GUESS:
                    if (guessController != null) {
                        guessController.handleGuessGameMessage(msg);
                    }
                    break;
                case GiftChallenge:
                    handleGiftChallengeMessage(msg);
                    break;
            }
        }
    }

    private class LotteryProcess extends LiveMessageProcessV2<GameMessage> {
        @Override
        public void onCommonProcess(GameMessage msg) {
            if (mController != null) {
                // Runs for every lottery message, whatever its state.
                mController.showDelayDownMicTime(true);
            }
            //展示score
            if (msg.mState == GameStatus.State.GAME_STATE_SHOW_LOTTERY) {
                // micId is captured now. The delayed check compares it with the same user object's
                // mMicId 3 s later, so the rank shows only if that value is unchanged.
                User micUser = LiveRoomShareObject.getInstance().getMicUser();
                String micId = micUser.mMicId;
                GameStatus status = msg.mGameStatus;
                if (status != null) {
                    if (mGameController != null) {//显示score
                        mGameController.showScore(micUser, status);
                    }

                    mHandler.postDelayed(() -> {
                        if (micUser != null && micId.equals(micUser.mMicId)) {
                            //显示rank
                            showGameRank(msg);
                        }
                    }, 3000);
                }
                // Users other than the host mic have song recording turned off.
                if (!isHostMic(Session.getCurrentAccount().uid)) {
                    mLiveObjectController.setRecordSongOnOrOff(false);
                }
                // 摇号页面
            } else if (msg.mState == GameStatus.State.GAME_STATE_LOTTERY_DRAW) {
                //开始转盘
                Lottery.LotteryItem item = msg.mLotteryItem;
                if (item != null && mGameController != null) {
                    mGameController.startTurning(item);
                }
            }
        }
    }

    private class ControlMicProcess extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onAckMsg(MicMessage msg) {
            Toaster.showShort(getActivity(), getResources().getString(R.string.succeed));
        }

        @Override
        public void onCommonProcess(MicMessage msg) {
            // 上下麦的时候,需要跟新麦序,因此这里单独跟新一遍
            refreshMicList();
            addMessageToAdapter(0, msg, true);
            if (is_normal_room) {
                // Mic control is on only when action is 1.
                is_mic_control = msg.action == 1;
                LiveObjectController controller = mLiveObjectController;
                // With a primary live object present, this returns after the mic list and chat
                // have been updated but before the UI event is posted.
                if (controller != null && controller.getLiveObject(LiveObjectController.LiveObjectIndex.Primary) != null) {
                    return;
                }
                UIEvent uiEvent = new UIEvent(14);
                // Event 14 carries the uid while control is on and null when it is off.
                uiEvent.data = is_mic_control ? msg.mUid : null;
                EventBus.getDefault().post(uiEvent);
                if (!is_mic_control) {
                    // The no-mic view is set only when control is off.
                    mController.setNoMicView();
                }
            }
        }
    }

    private class TrunRoomProcess extends LiveMessageProcessV2<ActionMessage> {
        @Override
        public void onCommonProcess(ActionMessage msg) {
            addMessageToAdapter(0, msg, true);
        }
    }

    /**
     * Public messages go to panel 0, TalkTo to panel 1, and other panels are dropped.
     */
    private class BoxGameMsgProcess extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(LiveMessage msg) {
            ULog.out("BoxGameMsgProcess.comProcess");
            switch (msg.mPanel) {
                case Public:
                    addMessageToAdapter(0, msg, true);
                    break;
                case TalkTo:
                    addMessageToAdapter(1, msg, true);
                    break;
            }
        }
    }

    private class GuessGameMsgProcess extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(LiveMessage msg) {
            switch (msg.mPanel) {
                case TalkTo:
                    // Only ActionMessages on the TalkTo panel are handled here.
                    if (msg instanceof ActionMessage) {
                        ActionMessage dataMsg = (ActionMessage) msg;
                        // Flag 0 posts sticky event 1 and flag 1 posts event 2; being sticky, they
                        // reach subscribers that register later. Other flags reach chat without an
                        // event.
                        if (dataMsg.resultTextFlag == 0) {
                            EventBus.getDefault().postSticky(new GuessStickyEvent(1, dataMsg));
                        } else if (dataMsg.resultTextFlag == 1) {
                            EventBus.getDefault().postSticky(new GuessStickyEvent(2, dataMsg));
                        }
                        addMessageToAdapter(1, msg, true);
                    }
                    break;
            }
        }
    }

    private class HostMicGiftProcess extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(LiveMessage msg) {
            addMessageToAdapter(0, msg, true);
        }
    }


    private class GetMicNotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent paramIntent) {
            // Broadcasts arriving while finishing are ignored.
            if (isFinishing()) {
                return;
            }
            // A null intent posts no permission event but is still passed to
            // onGetMicNotifyReceiver.
            if (null != paramIntent) {
                RoomPermissionEvent permissionEvent = new RoomPermissionEvent(paramIntent, 201);
                EventBus.getDefault().post(permissionEvent);
            }
            onGetMicNotifyReceiver(paramIntent);
        }
    }
}
