/*
 * Drives the floating guess-game widget and its bottom-sheet fragment inside a live room, fed both
 * by incoming game messages and by the guess entry stored in the shared room's game list. Messages
 * enter through handleGuessGameMessage, which caches the latest guess in mDataGuess and forwards
 * it to an open GuessFragment. It then dispatches by status: INIT builds the widget, RUNNING and
 * OPEN refresh its countdown, and CLOSE and STOP tear it down and may push a result sheet. The
 * widget and sheet are touched only when the host fragment is a FullShowLiveRoomFragment; other
 * hosts just keep the cached data. addEscaped and updateOpenStatus change the cached guess in
 * place, and closeGuessGame writes that cached object back into the room's game list.
 */
package cn.symetix.gallavia.room.game.guess;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.game.guess.event.GuessEvent;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.utils.LiveGameUtil;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

import org.greenrobot.eventbus.EventBus;

public class GuessController {

    /**
     * Latest guess data seen, from a message or the room list; the click handler, the result sheet
     * and the escape counter all read this one object.
     */
    private LiveGame.DataGuess mDataGuess;
    /**
     * Sheet currently or most recently pushed; a new widget build pops it first.
     */
    private GuessFragment mGuessFragment;

    private Fragment mDependOnFragment;
    private Activity mDependOnActivity;
    /**
     * Set by canShowResult when a visible text input was present, so the host can ask
     * canRecoverySoftInput whether to reopen it.
     */
    private boolean needRecoverySoftInput = false;
    public GuessController(Activity activity, Fragment dependFragment) {
        mDependOnActivity = activity;
        mDependOnFragment = dependFragment;
    }

    /**
     * Restores the widget on entering a room from the room's stored guess entry, only when
     * canShowOriginalGuess passes.
     */
    public void showGuessGameIfNeed(LiveObject liveObject) {
        if (getRoom() == null) return;

        if (canShowOriginalGuess(liveObject)) {
            LiveGame liveGameGuess = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.GUESS);
            if (liveGameGuess != null) {
                initGuessGame(liveGameGuess.dataGuess);
            }
        }
    }

    /**
     * True only when the room has a guess entry with data, its status is neither CLOSE nor STOP,
     * the room class is a show, and the given live object's user uid equals the guess anchor; any
     * null along the way yields false.
     */
    private boolean canShowOriginalGuess(LiveObject liveObject) {
        if (getRoom() == null) return false;
        LiveGame liveGamePK = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.GUESS);
        if (liveGamePK == null) return false;
        if (liveGamePK.dataGuess == null) return false;
        LiveGame.DataGuess guess = liveGamePK.dataGuess;

        // only a guess that is still in progress can be shown again
        boolean status = guess.status != LiveGame.Data.STATUS.CLOSE && guess.status != LiveGame.Data.STATUS.STOP;
        if (!status) return false;
        if (liveObject == null) return false;
        if (liveObject.getUser() == null) return false;
        boolean isShow = getRoom().getRoomClass().isShow();
        if (!isShow) return false;
        return liveObject.getUser().mUid.equals(guess.anchor);
    }

    /**
     * Runs under the same conditions as restoring the widget, handing the room id to a fresh
     * GuessData before calling guessNotify on it.
     */
    public void notifyGuessGame(LiveObject liveObject, String rid) {
        if (canShowOriginalGuess(liveObject)) {
            GuessData guessData = new GuessData();
            guessData.rid = rid;
            guessData.guessNotify();
        }
    }

    public void handleGuessGameMessage(LiveGameMessage message) {
        // Messages without guess data are ignored entirely, so mDataGuess keeps its previous
        // value.
        if (message.dataGuess == null) return;
        mDataGuess = message.dataGuess;
        // The sheet is updated before the status switch, so an open sheet also receives CLOSE and
        // STOP data.
        if (isGuessFragmentVisible()) {
            mGuessFragment.update(message.dataGuess);
        }

        // A status outside the listed cases changes nothing on the widget.
        switch (message.dataGuess.status) {
            case INIT:
                // INIT and CLOSE/STOP also insert the message at position 0 of the room's message
                // list; RUNNING and OPEN do not.
                if (mDependOnFragment instanceof FullShowLiveRoomFragment) {
                    ((FullShowLiveRoomFragment) mDependOnFragment).addMessageToAdapter(0, message, true);
                }
                initGuessGame(message.dataGuess);
                break;
            case RUNNING:
            case OPEN:
                updateGuessTime(message.dataGuess);
                break;
            case CLOSE:
            case STOP:
                if (mDependOnFragment instanceof FullShowLiveRoomFragment) {
                    ((FullShowLiveRoomFragment) mDependOnFragment).addMessageToAdapter(0, message, true);
                }
                stopGuessGame(message.dataGuess);
                break;
        }

    }

    /**
     * This cast assumes a FullShowLiveRoomFragment host. Every caller checks that type before
     * calling.
     */
    private RoomFloatGameViewContainer getFloatContainer() {
        FullShowLiveRoomFragment fragment = (FullShowLiveRoomFragment) mDependOnFragment;
        return fragment.getFloatGameViewContainer();
    }

    /**
     * A null dataGuess removes the widget. Otherwise INIT, RUNNING and OPEN add it to the
     * container, and the countdown comes from duration and escaped. mDataGuess is stored before
     * the host check, so it is kept even when no widget can be built.
     */
    private void initGuessGame(final LiveGame.DataGuess dataGuess) {
        mDataGuess = dataGuess;
        if (!(mDependOnFragment instanceof FullShowLiveRoomFragment)) {
            return;
        }
        final FullShowLiveRoomFragment liveRoomFragment = (FullShowLiveRoomFragment) mDependOnFragment;
        // Pops an earlier sheet so it does not stay above the rebuilt widget.
        if (null != mGuessFragment) {
            KShareUtil.pop(mGuessFragment, mDependOnFragment.getChildFragmentManager());
        }

        // Read before the status check, so for CLOSE or STOP data an existing view still gets its
        // time and click handler, though it is not added.
        GuessView guessView = getFloatContainer().getGuessView();

        if (dataGuess == null) {
            if (guessView != null) {
                guessView.stopTimeDown();
            }
            getFloatContainer().delete(LiveGameMessage.GameType.GUESS);
        } else {
            if (dataGuess.status == LiveGame.Data.STATUS.INIT ||
                    dataGuess.status == LiveGame.Data.STATUS.RUNNING ||
                    dataGuess.status == LiveGame.Data.STATUS.OPEN) {
                getFloatContainer().show();
                getFloatContainer().add(LiveGameMessage.GameType.GUESS);
                guessView = getFloatContainer().getGuessView();
            }
            // A duration of 0 is shown through setTotalTimeNoLimit instead of a countdown.
            if (mDataGuess.duration == 0) {
                if (guessView != null) {
                    guessView.setTotalTimeNoLimit();
                }
            } else {
                // Remaining time is duration minus escaped, clamped at 0: duration 60 and escaped
                // 45 give 15, while escaped 70 gives a negative value and so 0.
                if (mDataGuess.status == LiveGame.Data.STATUS.INIT ||
                        mDataGuess.status == LiveGame.Data.STATUS.RUNNING) {
                    if (mDataGuess.duration - mDataGuess.escaped >= 0) {
                        if (guessView != null) {
                            guessView.setTotalTime(mDataGuess.duration - mDataGuess.escaped);
                        }
                    } else {
                        if (guessView != null) {
                            guessView.setTotalTime(0);
                        }
                    }
                } else if (mDataGuess.status == LiveGame.Data.STATUS.OPEN) {
                    // An OPEN guess always shows zero time left.
                    if (guessView != null) {
                        guessView.setTotalTime(0);
                    }
                }
            }
            if (guessView != null) {
                // The handler checks the anchor against the captured dataGuess argument but hands
                // mDataGuess to the sheet, so the sheet shows whatever guess was cached last.
                guessView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        LiveObject liveObject = liveRoomFragment.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
                        // With no primary live object, or one whose user is not the anchor, a
                        // toast is shown and no sheet is opened.
                        if (liveObject == null ||
                                liveObject.getUser() == null || !liveObject.getUser().mUid.equals(dataGuess.anchor)) {
                            Toaster.showShortToast(liveRoomFragment.getResources().getString(R.string.guess_game_owner_down_mic));
                            return;
                        }

                        if (liveObject.getUser() != null) {
                            // The second argument is true when the anchor is the current logged-in
                            // account.
                            mGuessFragment = GuessFragment.getInstance(mDataGuess, liveObject.getUser().mUid.equals(Session.getCurrentAccount().uid));
                            KShareUtil.pushBottomNested2(mDependOnFragment.getChildFragmentManager(), mGuessFragment, R.id.container);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stops the countdown, removes the widget, dismisses the gift and user dialogs, and posts
     * GuessEvent(7) before deciding on the result sheet.
     */
    private void stopGuessGame(LiveGame.DataGuess dataGuess) {
        if (!(mDependOnFragment instanceof FullShowLiveRoomFragment)) {
            return;
        }
        final FullShowLiveRoomFragment liveRoomFragment = (FullShowLiveRoomFragment) mDependOnFragment;
        GuessView guessView = getFloatContainer().getGuessView();
        if (guessView != null) {
            guessView.stopTimeDown();
        }
        getFloatContainer().delete(LiveGameMessage.GameType.GUESS);

        if (liveRoomFragment.getGiftDialog() != null) {
            liveRoomFragment.getGiftDialog().dismiss();
        }
        LiveDialogUtil.dismissUserDialog();

        EventBus.getDefault().post(new GuessEvent(7));

        // A visible sheet already received the final data in handleGuessGameMessage, so a new
        // result sheet is pushed only when none is visible.
        if (mGuessFragment != null) {
            if (!mGuessFragment.isVisible()) {
                showGuessResult(liveRoomFragment);
            }
        } else {
            showGuessResult(liveRoomFragment);
        }
    }

    /**
     * Pushes a result sheet built from mDataGuess, which handleGuessGameMessage set before
     * stopGuessGame reached here. It does so only if the primary live object's user is the anchor
     * and canShowResult allows it.
     */
    private void showGuessResult(FullShowLiveRoomFragment liveRoomFragment) {
        LiveObject liveObject = liveRoomFragment.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
        if (liveObject != null && liveObject.getUser() != null &&
                liveObject.getUser().mUid.equals(mDataGuess.anchor) && canShowResult()) {
            mGuessFragment = GuessFragment.getInstance(mDataGuess, liveObject.getUser().mUid.equals(Session.getCurrentAccount().uid));
            KShareUtil.pushBottomNested2(mDependOnFragment.getChildFragmentManager(), mGuessFragment, R.id.container);
        }
    }

    /**
     * Does nothing when no guess is cached. The write-back below lets a later showGuessGameIfNeed
     * read the latest state. The widget is removed when closedBy is null or is the anchor, and
     * GuessEvent(6) is posted in every case where a guess is cached.
     */
    public void closeGuessGame(User closedBy) {
        if (mDataGuess != null) {
            LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, LiveGameMessage.GameType.GUESS);
            if (liveGame != null) {
                liveGame.dataGuess = mDataGuess;
            }

            if (closedBy == null) {
                initGuessGame(null);
            } else {
                if (closedBy.mUid.equals(mDataGuess.anchor)) {
                    initGuessGame(null);
                }
            }

            EventBus.getDefault().post(new GuessEvent(6));
        }
    }

    private Room getRoom() {
        return LiveRoomShareObject.getInstance().mRoom;
    }

    /**
     * Marks the cached guess OPEN in place; a later initGuessGame on it shows zero time.
     */
    public void updateOpenStatus() {
        if (mDataGuess != null) {
            mDataGuess.status = LiveGame.Data.STATUS.OPEN;
        }
    }

    /**
     * Returns false only while the host is paused, otherwise true. For this host type the flag is
     * reset on each call, then set whenever the input fragment is visible; the input is closed
     * only if the activity is not finishing. Other hosts return true without touching the flag.
     */
    private boolean canShowResult() {
        if (mDependOnFragment instanceof FullShowLiveRoomFragment) {
            boolean res = true;
            needRecoverySoftInput = false;
            FullShowLiveRoomFragment mLiveRoomFragment = ((FullShowLiveRoomFragment) mDependOnFragment);
            if (mLiveRoomFragment != null) {
                if (mLiveRoomFragment.isOnPauseLifeCircle()) {
                    return false;
                }
                if (mLiveRoomFragment.getInputFragment().isVisible()) {
                    if (null != mDependOnActivity && !mDependOnActivity.isFinishing()) {
                        mLiveRoomFragment.getInputFragment().closeInput();
                    }
                    needRecoverySoftInput = true;
                }
            }

            return res;
        }
        return true;
    }

    public boolean isGuessFragmentVisible() {
        return mGuessFragment != null && mGuessFragment.isVisible();
    }

    /**
     * Adds one to elapsed time per call, capped at duration; with duration 0 it never advances.
     */
    public void addEscaped() {
        if (mDataGuess != null && mDataGuess.escaped < mDataGuess.duration) {
            mDataGuess.escaped++;
        }
    }

    /**
     * Repeats initGuessGame's countdown logic but never adds or shows the widget. It returns early
     * when there is no primary live object or user, after mDataGuess has already been replaced.
     */
    private void updateGuessTime(LiveGame.DataGuess dataGuess) {
        mDataGuess = dataGuess;
        if (!(mDependOnFragment instanceof FullShowLiveRoomFragment)) {
            return;
        }
        final FullShowLiveRoomFragment liveRoomFragment = (FullShowLiveRoomFragment) mDependOnFragment;
        LiveObject liveObject = liveRoomFragment.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);

        if (liveObject == null || liveObject.getUser() == null) {
            return;
        }
        GuessView guessView = getFloatContainer().getGuessView();
        if (dataGuess == null) {
            if (guessView != null) {
                guessView.stopTimeDown();
            }
            getFloatContainer().delete(LiveGameMessage.GameType.GUESS);
        } else {
            if (mDataGuess.duration == 0) {
                if (guessView != null) {
                    guessView.setTotalTimeNoLimit();
                }
            } else {
                if (mDataGuess.status == LiveGame.Data.STATUS.INIT ||
                        mDataGuess.status == LiveGame.Data.STATUS.RUNNING) {
                    if (mDataGuess.duration - mDataGuess.escaped >= 0) {
                        if (guessView != null) {
                            guessView.setTotalTime(mDataGuess.duration - mDataGuess.escaped);
                        }
                    } else {
                        if (guessView != null) {
                            guessView.setTotalTime(0);
                        }
                    }
                } else if (mDataGuess.status == LiveGame.Data.STATUS.OPEN) {
                    if (guessView != null) {
                        guessView.setTotalTime(0);
                    }
                }
            }
        }
    }

    public boolean canRecoverySoftInput() {
        return needRecoverySoftInput;
    }
}
