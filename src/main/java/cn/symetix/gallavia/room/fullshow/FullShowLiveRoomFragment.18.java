package cn.symetix.gallavia.room.fullshow;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.room.agora.ui.dialog.ChatPrivateDialog;
import cn.symetix.gallavia.room.event.CloseMessageEvent;
import cn.symetix.gallavia.room.game.box.BoxFragment;
import cn.symetix.gallavia.room.game.guess.FullRoomGuessController;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeData;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeEntryHelper;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeEvent;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeSettingData;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeSocketData;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.savemic.SaveMicData;
import cn.symetix.gallavia.room.savemic.SaveMicSelectFragment;
import cn.symetix.gallavia.room.savemic.SaveMicSettingActivity;
import cn.symetix.gallavia.room.savemic.SaveMicStateDialog;
import cn.symetix.gallavia.room.savemic.event.SaveMicEvent;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.BoxSettingActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.BoxView;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements
        View.OnClickListener, ISimpleDialogListener,
        MicVoiceStatisticsLog.IMicVoiceStatisticsLog,RecordSongStatisticUtil.ICallBack{
    private LiveGame.DataBox dataBox;
    public LiveObjectController mLiveObjectController;
    public FullLiveController mController;
    private SendGiftBottomDialog mSendGiftBottomDialog;

    /**
     * Handles one gift-challenge socket message. The chat line is added before any state check, so
     * even announce-only or malformed messages still show their text in the chat list.
     */
    private void handleGiftChallengeMessage(LiveGameMessage m) {
        GiftChallengeSocketData data = m.dataGiftChallenge;
        String chatText = resolveGiftChallengeChatText(m, data);
        if (!TextUtils.isEmpty(chatText)) {
            // resolveGiftChallengeChatText returns m.text whenever it is set, so this only fills
            // the message from data.text.
            if (TextUtils.isEmpty(m.text)) {
                m.text = chatText;
            }
            addMessageToAdapter(0, m, true);
        }
        // With no socket data or an announce-only message, the local challenge state is left
        // untouched; only the room's game list is refreshed and the gift dialog rebuilt.
        if (data == null || data.isAnnounceOnly()) {
            LiveRoomShareObject.getInstance().updateRoomGames();
            reInitSendGiftBottomDialog();
            return;
        }

        LiveGame gameItem = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.GiftChallenge);
        if (gameItem == null) {
            gameItem = new LiveGame();
            gameItem.gameType = LiveGameMessage.GameType.GiftChallenge;
            gameItem.dataGiftChallenge = new LiveGame.DataGiftChallenge();
            LiveGameUtil.replace(getRoom().liveGames, gameItem);
        }
        if (gameItem.dataGiftChallenge == null) {
            gameItem.dataGiftChallenge = new LiveGame.DataGiftChallenge();
        }
        // This must be captured before the next line overwrites the challenge; the merge copies
        // advanced-level progress from it into the new state, and reading it after the assignment
        // would merge the new state with itself.
        LiveGame.DataGiftChallenge.Challenge previousChallenge = gameItem.dataGiftChallenge.challenge;
        gameItem.dataGiftChallenge.challenge = data.state;
        LiveGame.DataGiftChallenge.mergeChallengePreserveAdvancedLevels(
                gameItem.dataGiftChallenge.challenge, previousChallenge);
        // A message without challengeMode keeps the last known mode, so canShowGiftChallenge keeps
        // using the previous enabled flag.
        if (data.challengeMode != null) {
            gameItem.dataGiftChallenge.challenge_mode = data.challengeMode;
        }

        // An ended session removes the challenge view and posts no GiftChallengeEvent, even though
        // the stored state was already updated above.
        if (data.isSessionEnded()) {
            if (mController != null) {
                mController.removeGiftChallengeEvent();
            }
            reInitSendGiftBottomDialog();
            return;
        }
        User owner = null;
        if (mLiveObjectController != null) {
            owner = mLiveObjectController
                    .getUser(LiveObjectController.LiveObjectIndex.Primary);
        }
        if (mController != null) {
            // A round start rebuilds the view from the merged stored state; every other message
            // only patches the existing view with the raw socket data.
            if (data.isRoundStarted()) {
                mController.setGiftChallengeEvent(gameItem.dataGiftChallenge, owner);
            } else {
                mController.updateGiftChallenge(data, owner);
            }
        }

        // Only the first matching kind is posted, so a message that is both a revive and a round
        // result is reported as a revive. Keep this order if adding kinds.
        if (data.isRevive()) {
            EventBus.getDefault().post(GiftChallengeEvent.revive(data));
        } else if (data.isRoundResult()) {
            EventBus.getDefault().post(GiftChallengeEvent.roundResult(data));
        } else if (data.isRoundStarted()) {
            EventBus.getDefault().post(GiftChallengeEvent.roundStarted(data));
        } else if (data.isProgress()) {
            EventBus.getDefault().post(GiftChallengeEvent.progress(data));
        } else if (data.isAdvancedEntered()) {
            EventBus.getDefault().post(GiftChallengeEvent.advancedEntered(data));
        } else if (data.isAdvancedLevelReached()) {
            EventBus.getDefault().post(GiftChallengeEvent.advancedLevelReached(data));
        }
    }

    private void dismissBoxFragment() {
        if (boxFragment != null) {
            KShareUtil.pop(boxFragment, getChildFragmentManager());
            boxFragment = null;
        }
    }


    /**
     * Ids of zero or below return null without a lookup. Sources are tried in order (mic seats,
     * then room role fields and the viewer, then the top gift list), and the first hit wins. A
     * null result makes the caller fetch the avatar by uid instead.
     */
    public User findUserByUidInt(int uid) {
        if (uid <= 0) {
            return null;
        }
        String uidKey = String.valueOf(uid);
        User user = findGiftChallengeUserOnMic(uidKey);
        if (user != null) {
            Log.d("GiftChallengeView", "[avatar][findUserByUidInt] hit=liveObject uid=" + uid);
            return user;
        }
        user = findGiftChallengeUserInRoom(uidKey);
        if (user != null) {
            Log.d("GiftChallengeView", "[avatar][findUserByUidInt] hit=room uid=" + uid);
            return user;
        }
        user = findGiftChallengeUserInTopGiftList(uidKey);
        if (user != null) {
            Log.d("GiftChallengeView", "[avatar][findUserByUidInt] hit=topGift uid=" + uid);
            return user;
        }
        Log.d("GiftChallengeView", "[avatar][findUserByUidInt] miss uid=" + uid
                + " (GiftChallengeView 将用 User.getFace(uid) 拉头像)");
        return null;
    }

    private User findGiftChallengeUserOnMic(String uidKey) {
        if (mLiveObjectController == null || TextUtils.isEmpty(uidKey)) {
            return null;
        }
        LiveObjectController.LiveObjectIndex index =
                mLiveObjectController.findUserIndex(uidKey);
        if (index == null) {
            return null;
        }
        return mLiveObjectController.getUser(index);
    }

    private User findGiftChallengeUserInRoom(String uidKey) {
        if (TextUtils.isEmpty(uidKey)) {
            return null;
        }
        Room room = getRoom();
        if (room == null) {
            return null;
        }
        // Role fields are checked in this fixed order, so a uid held by several roles returns the
        // first one. Null roles are skipped.
        User[] rounds = new User[]{
                room.owner,
                room.cpowner,
                room.hostMicer,
                room.guestMicer,
                room.ownerMicer,
                room.micUser
        };
        for (User user : rounds) {
            if (user != null && uidKey.equals(user.mUid)) {
                return user;
            }
        }
        if (mController != null) {
            User viewer = mController.getUser();
            if (viewer != null && uidKey.equals(viewer.mUid)) {
                return viewer;
            }
        }
        return null;
    }

    private User findGiftChallengeUserInTopGiftList(String uidKey) {
        if (TextUtils.isEmpty(uidKey)
                || mController == null
                || mController.mTopUserListController == null) {
            return null;
        }
        return mController.mTopUserListController.findUserByUid(uidKey);
    }

    /**
     * Prefers the message's own text over the socket data's text.
     */
    private static String resolveGiftChallengeChatText(LiveGameMessage m, GiftChallengeSocketData data) {
        if (!TextUtils.isEmpty(m.text)) {
            return m.text;
        }
        return data != null ? data.text : null;
    }


    protected void showGiftChallengeIfNeed() {
        if (mController == null) {
            return;
        }
        if (!canShowGiftChallenge()) {
            return;
        }

        LiveGame info = LiveGameUtil.find(getRoom().liveGames,
                LiveGameMessage.GameType.GiftChallenge);
        if (info == null || info.dataGiftChallenge == null) {
            return;
        }
        User owner = null;
        if (mLiveObjectController != null) {
            owner = mLiveObjectController.getUser(LiveObjectController.LiveObjectIndex.Primary);
        }
        mController.setGiftChallengeEvent(info.dataGiftChallenge, owner);
    }

    protected void removeGiftChallenge() {
        if (mController != null) {
            mController.removeGiftChallengeEvent();
        }
    }

    protected boolean hasGiftChallengeUi() {
        return mController != null && mController.getGiftChallengeView() != null;
    }

    /**
     * Shown only when the room has challenge data, the mode exists and is enabled, and the state
     * is RUNNING, READY, INIT or REVIVING. Any other state hides it.
     */
    protected boolean canShowGiftChallenge() {
        Room room = getRoom();
        if (room == null) {
            return false;
        }
        LiveGame info = LiveGameUtil.find(getRoom().liveGames,
                LiveGameMessage.GameType.GiftChallenge);
        if (info == null || info.dataGiftChallenge == null) {
            return false;
        }

        LiveGame.DataGiftChallenge.ChallengeMode challengeMode = info.dataGiftChallenge.challenge_mode;
        if (challengeMode == null || !challengeMode.enabled) {
            return false;
        }
        LiveGame.DataGiftChallenge.Challenge data = info.dataGiftChallenge.challenge;
        if (data == null) {
            return false;
        }
        if (data.state == LiveGame.DataGiftChallenge.State.RUNNING
                || data.state == LiveGame.DataGiftChallenge.State.READY
                || data.state == LiveGame.DataGiftChallenge.State.INIT
                || data.state == LiveGame.DataGiftChallenge.State.REVIVING) {
            return true;
        }

        return false;
    }


    @Inject
    FullRoomGuessController guessController;
    protected void showGuessGameIfNeed() {
        if (guessController != null) {
            LiveObject object = findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            guessController.showGuessGameIfNeed(object);
        }
    }
    private void notifyGuessGame() {
        if (guessController != null) {
            LiveObject object = findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            // The guess game is notified only when the room has a non-empty rid.
            if (getRoom() != null && !TextUtils.isEmpty(getRoom().rid)) {
                guessController.notifyGuessGame(object, getRoom().rid);
            }
        }
    }
    RoomFloatGameViewContainer floatGameViewContainer;

    protected void showBoxGameIfNeed(LiveGame.DataBox data) {
        if (data == null||data==null|| TextUtils.isEmpty(data.anchor)) {
            ULog.out("canShowBox.false");
            return;
        }
        // In this room kind, the box game shows only outside normal rooms and only while the
        // primary seat is held by the room owner.
        if (LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
            if (isNormalRoom()) {
                return;
            }
            LiveObject object = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
            if (object == null || !TextUtils.equals(object.getUser().mUid, getRoom().owner.mUid)) {
                return;
            }
        }
        showBoxGameUi(data);
    }

    /**
     * dataBox is set before the container check, so openCurrentBoxGame and closeBoxGame still see
     * the game when no float container exists. Any open BoxFragment is popped first so it does not
     * keep older box data.
     */
    private void showBoxGameUi(LiveGame.DataBox data) {
        dataBox = data;
        dismissBoxFragment();
        if (floatGameViewContainer == null) {
            return;
        }
        bindBoxGameUi(data);
    }

    private void bindBoxGameUi(LiveGame.DataBox data) {
        initBoxGameData(data);
        floatGameViewContainer.show();
        floatGameViewContainer.add(LiveGameMessage.GameType.BOX);
        BoxView bindBoxView = floatGameViewContainer.getBoxView();
        if (bindBoxView != null) {
            bindBoxView.updateProgress(data);
            // The click reads the dataBox field at click time, so it always opens the most recent
            // box data, not this call's argument.
            bindBoxView.setOnClickListener(v -> openCurrentBoxGame());
        }
        syncSendGiftBottomDialog(data);
    }

    /**
     * Mutates the passed data by stamping the current rid, and stores the entry gift keyed by game
     * id and anchor.
     */
    private void initBoxGameData(LiveGame.DataBox data) {
        data.rid = getRoom().rid;
        GiftSp giftSp = ISp.BaseSp.getSp(getActivity(), GiftSp.class);
        giftSp.saveBoxEntryGift(data.gameid, data.entrygift, data.anchor);
    }

    private void openCurrentBoxGame() {
        if (dataBox == null) {
            return;
        }
        boxFragment = BoxFragment.getInstance(dataBox);
        ULog.out("setLiveGameBoxEvent.this.dataBox=" + dataBox);
        KShareUtil.pushBottomNested(getChildFragmentManager(), boxFragment, cn.symetix.gallavia.R.id.container);
    }

    private void syncSendGiftBottomDialog(LiveGame.DataBox data) {
        if (mSendGiftBottomDialog == null) {
            return;
        }
        // Null clears both the box game id and the entry gift on the send-gift dialog.
        if (data == null) {
            mSendGiftBottomDialog.setBoxGameId(null);
            mSendGiftBottomDialog.setBoxGameGiftId(null, null,null);
            return;
        }
        mSendGiftBottomDialog.setBoxGameId(data.gameid);
        mSendGiftBottomDialog.setBoxGameGiftId(data.entrygift,data.entrygiftcicon,data.gifttype);
    }

    /**
     * dataBox is cleared even when there is no float container to update.
     */
    private void closeBoxGameUi() {
        dataBox = null;
        dismissBoxFragment();
        if (floatGameViewContainer == null) {
            return;
        }
        clearBoxGameUi();
    }

    private void clearBoxGameUi() {
        floatGameViewContainer.delete(LiveGameMessage.GameType.BOX);
        syncSendGiftBottomDialog(null);
    }

    /**
     * The current box data is written back into the room's BOX entry before closeBoxGameUi clears
     * dataBox. Reversing the order would leave nothing to write back, and getOpenedBoxDataFromRoom
     * would return stale data.
     */
    private void closeBoxGame() {
        if (dataBox != null) {
            LiveGame item = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BOX);
            if (item != null) {
                item.dataBox=dataBox;
            }
            closeBoxGameUi();
        }
    }

    private LiveGame.DataBox getOpenedBoxDataFromRoom() {
        LiveGame item = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BOX);
        if (item == null) {
            return null;
        }
        return item.dataBox;
    }

    /**
     * Non-admin users only get a toast. Admins open the settings page when both activity and room
     * are present.
     */
    private void openBoxSettingPageIfOwner() {
        if (!RoomUtils.isAdminUser(getRoom(), Session.getCurrentAccount().uid)) {
            Toaster.showShortToast(getString(cn.symetix.gallavia.R.string.box_game_owner_only_open));
            return;
        }
        if (getActivity() != null && getRoom() != null) {
            BoxSettingActivity.launch(getActivity(), getRoom().rid);
        }
    }


    /**
     * Removes the private chat dialog if present and not already being removed.
     * commitAllowingStateLoss lets this run after the state is saved. CloseMessageEvent is posted
     * even when nothing was removed, and exceptions are logged and swallowed.
     */
    public void hideChatMsgDialog() {
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            boolean hasChanges = false;
            Fragment fragment = fragmentManager.findFragmentByTag(ChatPrivateDialog.TAG);
            if (fragment != null && !fragment.isRemoving()) {
                ft.remove(fragment);
                hasChanges = true;
            }
            if(hasChanges) {
                ft.commitAllowingStateLoss();
            }
            EventBus.getDefault().post(new CloseMessageEvent());
        }catch (Exception e){
            ULog.e("lz99",e);
        }

    }
    protected SaveMicSelectFragment selectFragment;
    private BoxFragment boxFragment;

    /**
     * True only when both the game status (INIT or RUNNING) and the round state (BEGIN or RUNNING)
     * are active.
     */
    protected boolean canShowBM() {
        if (getRoom() == null) {
            return false;
        }
        LiveGame info = LiveGameUtil.find(getRoom().liveGames,
                LiveGameMessage.GameType.BM);
        if (info != null && info.dataBm != null) {
            boolean isGameRunning = info.dataBm.status == LiveGame.Data.STATUS.INIT || info.dataBm.status == LiveGame.Data.STATUS.RUNNING;
            boolean isRoundRunning = info.dataBm.round_state == LiveGame.DataBM.RoundState.BEGIN || info.dataBm.round_state == LiveGame.DataBM.RoundState.RUNNING;
            ULog.out("canShowBM.isGameRunning="+isGameRunning+",isRoundRunning="+isRoundRunning);
            if (isGameRunning && isRoundRunning) {
                return true;
            }
        }

        ULog.out("canShowBM.false");
        return false;
    }

    /**
     * The send-gift dialog is switched back to NORMAL even when it is not showing, so its next use
     * does not send save-mic gifts.
     */
    protected void removeBM() {
        mController.removeSaveMicEvent();
        if (selectFragment != null) {
            KShareUtil.pop(selectFragment, getChildFragmentManager());
        }
        if (mSendGiftBottomDialog != null) {
            mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
            if (mSendGiftBottomDialog.isShowing()) {
                mSendGiftBottomDialog.dismiss();
            }
        }
    }

    /**
     * The save-mic event is set whenever the game is showable. The start dialog appears only when
     * showStart is true and uses the duration text stored by SaveMicEvent type 2.
     */
    protected void showBMIfNeed(boolean showStart) {
        if (!canShowBM()) {
            return;
        }
        LiveGame info = LiveGameUtil.find(getRoom().liveGames,
                LiveGameMessage.GameType.BM);
        LiveGame.DataBM dataBM=info.dataBm;
        if (dataBM != null) {
            setSaveMicEvent(dataBM);
            if (!showStart) {
                return;
            }
            SaveMicStateDialog.INFO info1 = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.START);
            info1.micUser = mLiveObjectController.getUser(LiveObjectController.LiveObjectIndex.Primary);
            info1.duration = dataBM.duration_text;
            SaveMicStateDialog dialog = new SaveMicStateDialog(getContext(), info1);
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftChallengeEvent(GiftChallengeEvent event) {
        switch (event.type) {
            // Opens the challenge settings with the room's current challenge data, or null when
            // none exists.
            case 0:
                LiveGame info = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.GiftChallenge);
                GiftChallengeSettingData data = GiftChallengeSettingData.fromLiveGame(
                        getRoom().rid,
                        info != null ? info.dataGiftChallenge : null);
                GiftChallengeEntryHelper.launchSetting(getActivity(), getRoom(),
                        getRoom().rid, data);
                break;
            // Sends the stop request and removes the view locally, without waiting for a server
            // message.
            case 1:
                GiftChallengeData cdata = new GiftChallengeData();
                cdata.rid = getRoom().rid;
                cdata.stop();
                removeGiftChallenge();
                break;
            // Applies an init snapshot only if the room already has a GiftChallenge entry;
            // otherwise the snapshot is dropped. A missing challenge object takes the snapshot as
            // is, and an existing one is merged with it.
            case 3:
                LiveGame gcInit = LiveGameUtil.find(getRoom().liveGames,
                        LiveGameMessage.GameType.GiftChallenge);
                if (gcInit != null && event.gcSnapshot != null) {
                    if (gcInit.dataGiftChallenge == null) {
                        gcInit.dataGiftChallenge = event.gcSnapshot;
                    } else {
                        GiftChallengeSettingData.applyGcinitSnapshot(
                                gcInit.dataGiftChallenge, event.gcSnapshot);
                    }
                    // The view is refreshed only when the merged state passes
                    // canShowGiftChallenge.
                    if (mController != null && canShowGiftChallenge()) {
                        User owner = null;
                        if (mLiveObjectController != null) {
                            owner = mLiveObjectController.getUser(
                                    LiveObjectController.LiveObjectIndex.Primary);
                        }
                        mController.setGiftChallengeEvent(gcInit.dataGiftChallenge, owner);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveMicEvent(SaveMicEvent event) {
        switch (event.type) {
            case 0:
                LiveGame info = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BM);
                if (info != null && info.dataBm != null) {
                    SaveMicSettingActivity.launch(getActivity(), getRoom().rid, info.dataBm);
                }
                break;
            case 1:
                SaveMicData data = new SaveMicData();
                data.rid = getRoom().rid;
                data.stop();
                break;
            // Stores the duration text on the room's BM data so a later start dialog shows it. It
            // is ignored when the room has no BM data.
            case 2:
                LiveGame info2 = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.BM);
                if (info2 != null && info2.dataBm != null) {
                    info2.dataBm.duration_text=event.duration_text;
                }

                break;
        }
    }

}
