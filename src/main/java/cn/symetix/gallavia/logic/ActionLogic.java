/*
 * Plays a fixed sequence of room actions one at a time on a one-second RxJava timer.
 * startShowInnerADTimer ticks on the main thread, and each tick calls showRoomActions, which moves
 * through the paired action and interval lists once the current entry's interval has passed.
 * Per-device or per-room display limits are counted in shared preferences. The callback set
 * through setActionInterface decides whether an action counted as shown, and until it is set no
 * action runs and the position does not move.
 */
package cn.symetix.gallavia.logic;

import android.text.TextUtils;
import android.util.Log;

import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.GuangChang;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ActionLogic {
    public static final String TAG = ActionLogic.class.getName();

    /**
     * Performs one action; returning true makes a limited action's stored display count go up by
     * one.
     */
    public interface ActionInterface {
        boolean doAction(GuangChang.Item item);
    }

    protected Disposable mShowInnerADDisposable;
    private ActionInterface actionInterface;

    final SendGiftBottomDialog gift_dialog;

    /**
     * Zero until the first tick reaches showRoomActions; then the time the last entry was handled.
     */
    long lastShowTime = 0;
    /**
     * Index of the last handled entry, so -1 makes the first tick look at index 0.
     */
    int lastPos = -1;
    List<GuangChang.Item> mActions = new ArrayList<GuangChang.Item>();
    List<Integer> mActionIntervalList = new ArrayList<Integer>();
    private String rid;

    /**
     * Copies both lists, so later changes to the caller's lists do not reach this object; the
     * lists are read as pairs by index, with intervals in seconds.
     */
    public ActionLogic(List<GuangChang.Item> actions,
                       List<Integer> mActionIntervalList, String rid, SendGiftBottomDialog gift_dialog) {
        super();
        this.gift_dialog = gift_dialog;
        this.mActions.addAll(actions);
        this.mActionIntervalList.addAll(mActionIntervalList);
        this.rid = rid;
    }

    private void showRoomActions() {
        if (mActions.size() == 0 || mActionIntervalList.size() == 0 || actionInterface == null) {
            return;
        }
        // Positions only increase and are never reset, so once pos reaches the shorter list's size
        // every later tick does nothing.
        int pos = lastPos + 1;
        if (pos >= 0 && pos < mActions.size() && pos < mActionIntervalList.size()) {
            if (lastShowTime == 0) {
                lastShowTime = System.currentTimeMillis();
            }
            GuangChang.Item item = mActions.get(pos);
            int interval = mActionIntervalList.get(pos);
            if (item != null && interval > 0) {
                // With intervals [5, 10], the first action runs five seconds after the first tick,
                // and the second ten seconds after the first was handled.
                if ((System.currentTimeMillis() - lastShowTime) < interval * 1000) {
                    return;
                }

                String key = "";
                int hasShowCount = 0;
                if (!TextUtils.isEmpty(item.aid)) {
                    // The key scopes the count to the device (aid only) or to this room on this
                    // device (aid plus rid); any other limit type leaves key empty and the action
                    // unlimited.
                    if (item.showLimitType != null && item.showLimitType != GuangChang.SHOW_LIMIT_TYPE.LIMIT_NO) {
                        switch (item.showLimitType) {
                            case LIMIT_DEVICE:
                                key = String.format("aid_%s_count", item.aid);
                                break;
                            case LIMIT_ROOM:
                                key = String.format("aid_rid_%s_%s_count", item.aid, rid);
                                break;
                        }

                        if (!TextUtils.isEmpty(key)) {
                            hasShowCount = SharedPreferencesUtil.getSimpleValue(KShareApplication.getInstance(), key, 0);

                            Log.d(TAG + "RoomActions", "key: " + key + "; hasShowCount: " + hasShowCount);
                            if (hasShowCount >= item.showCount) {//如果显示次数达到设置，则不显示
                                // A used-up action still advances the position and restarts the
                                // wait, so the next action waits its full interval.
                                lastShowTime = System.currentTimeMillis();
                                lastPos = pos;
                                return;
                            }
                        }

                    }
                }

                //执行动作
                if (actionInterface.doAction(item) && !TextUtils.isEmpty(key)) {
                    SharedPreferencesUtil.setSimpleValue(KShareApplication.getInstance(), key, hasShowCount + 1);
                }
                lastShowTime = System.currentTimeMillis();
                lastPos = pos;
            } else {
                // A null item or a non-positive interval is skipped on this tick without
                // restarting the wait.
                lastPos = pos;
            }
        }

    }

    public void startShowInnerADTimer() {
        if (mActions.size() == 0 || mActionIntervalList.size() == 0) {
            return;
        }
        // Disposes any running timer first so repeated starts do not leave two timers ticking.
        stopShowInnerADTimer();
        mShowInnerADDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (gift_dialog != null) {
                            // While the dialog can show its first-charge offer the tick is
                            // skipped, but elapsed time keeps counting, so a due action may run on
                            // the first tick afterwards.
                            if (gift_dialog.canShowFirstCharge()) {
                                return;
                            }
                        }
                        showRoomActions();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        stopShowInnerADTimer();
                    }
                });
    }

    public void stopShowInnerADTimer() {
        if (mShowInnerADDisposable != null) {
            // The field is cleared only when the handle was still live; an already disposed handle
            // stays in place.
            if (!mShowInnerADDisposable.isDisposed()) {
                mShowInnerADDisposable.dispose();
                mShowInnerADDisposable = null;
            }
        }
    }

    public void setActionInterface(ActionInterface actionInterface) {
        this.actionInterface = actionInterface;
    }
}
