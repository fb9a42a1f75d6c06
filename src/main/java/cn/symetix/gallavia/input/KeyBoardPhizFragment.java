/*
 * Keeps a bottom panel under the input field whose height follows either the soft keyboard or a
 * phiz board, and tracks which one shows as NONE, KEYBOARD or PHIZBOARD. createView nests a
 * content container inside a height-control container, and subclasses place their phiz board into
 * the content container by id. changeHeight runs a ValueAnimator between heights and reports each
 * frame through onBoardHeightAnim, while changePhizVisible slides or fades the content in and out.
 * The keyboard height reported by onKeyboardShow is cached and persisted through TempSp, so later
 * boards can be sized before the keyboard reports again. Every delayed step goes through one
 * Handler, which clearHandler empties.
 */
package cn.symetix.gallavia.input;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;

import com.nineoldandroids.animation.ValueAnimator;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

/**
 * 虚拟键盘跟表情面板切换fragment
 * <p>
 * 注意：1. 在调 [showKeyBoard]或者[showPhizBoard]的时候尽量保证未调 [clearHandler]
 */

public abstract class KeyBoardPhizFragment extends KeyBoardFragment {
    /**
     * Milliseconds used for the height animation, the phiz slide or fade, and the post delays;
     * showKeyBoard waits half of it before asking for the soft input.
     */
    private int duration = 200;
    /**
     * notifyAndSetStatus compares against this to skip repeat notifications, and setBoradStatus
     * overwrites it without notifying anyone.
     */
    private BoardStatus mBoradStatus = BoardStatus.NONE;
    /**
     * One queue for showInputRun, ChangePhizRun and the deferred phiz reveal, so clearHandler can
     * cancel all of them together.
     */
    private Handler mHander = new Handler();
    /**
     * Kept so showKeyBoard can cancel a content swap that is still pending; ChangePhizRun sets it
     * back to null once it has run.
     */
    private ChangePhizRun changePhizRun;

    /**
     * Runs after a delay, so it checks that the fragment is still attached before calling into the
     * activity.
     */
    private Runnable showInputRun = () -> {
        if (getActivity() != null)
            KShareUtil.showSoftInputFromActivity(getActivity(), onGetEditText());
    };
    private ViewGroup mHeightCtrlView, mPhizContentView;
    /**
     * Keyboard height in px; it stays 0 until onKeyboardShow or calcPhizBoardHeight fills it.
     */
    private int mKeyBoardHeight;
    /**
     * Kept so a new changeHeight can start from the running animation's current value instead of
     * the laid-out height.
     */
    private ValueAnimator mHeightAnimator;
    /**
     * While true, endHeight adds onGetExtraHeight to every animation target. It is cleared when an
     * animation reaches its target or is interrupted, and reset sets it back.
     */
    private boolean isFirstShow = true;

    protected abstract int onGetExtraHeight();

    /**
     * A positive value sets the phiz board height; zero or less means the board uses the keyboard
     * height.
     */
    protected abstract int onGetPhizBoardHeight();

    protected abstract void onBoardStatusChanged(BoardStatus newStatus);

    /**
     * Called only from onKeyboardShow, when the reported height differs from the cached one.
     */
    protected void onKeyboardHeightChanged(int newHeight) {

    }

    public abstract EditText onGetEditText();

    /**
     * Changes the status silently, so a later notifyAndSetStatus with the same value sends
     * nothing.
     */
    protected void setBoradStatus(BoardStatus status) {
        mBoradStatus = status;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built by the superclass is ignored; only the layout built here is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return createView();
    }

    private View createView() {
        LinearLayout root = new LinearLayout(getContext());

        //1. height ctrl container
        mHeightCtrlView = new LinearLayout(getContext());
        mHeightCtrlView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_efefef));
        // Starts at height 0, so nothing shows until changeHeight or setBoardHeight gives it a
        // height.
        root.addView(mHeightCtrlView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, 0));

        //1.1 phiz board content container
        mPhizContentView = new LinearLayout(getContext());
        // A generated id lets subclasses add their board content through getBoardContainerId.
        mPhizContentView.setId(View.generateViewId());
        mHeightCtrlView.addView(mPhizContentView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * 计算表情面板高度
     * <p>
     * step 1: keyboard cache height > last saved keyboard height > 200 dp
     * <p>
     * step 2: prefer to do func[onGetPhizBoardHeight]
     */
    protected int calcPhizBoardHeight() {
        // Order of preference is cached height, then saved height, then 200dp. For example, cache
        // 0 and saved 760 give 760; both 0 give dp2px(200).
        int last = getLastSavedKeyboardHeight();
        if (mKeyBoardHeight != 0) {
            last = mKeyBoardHeight;
        }
        // Writes the choice back, so getKeyBoardHeight returns it from now on.
        mKeyBoardHeight = last;

        if (mKeyBoardHeight == 0)
            mKeyBoardHeight = (int) UIUtil.getInstance().dp2px(200.0F);

        // onGetPhizBoardHeight may be called twice here, so it must return the same value each
        // time.
        if (onGetPhizBoardHeight() <= 0) {
            return mKeyBoardHeight;
        } else {
            return onGetPhizBoardHeight();
        }
    }

    /**
     * Only valid after onCreateView has built the content container.
     */
    public final int getBoardContainerId() {
        return mPhizContentView.getId();
    }

    private void notifyAndSetStatus(BoardStatus newStatus) {
        if (mBoradStatus == newStatus) {
            return;
        }
        mBoradStatus = newStatus;
        onBoardStatusChanged(newStatus);
        if (mBoardListener != null) mBoardListener.onBoardStatusChanged(newStatus);

        ULog.out("KeyBoardPhizFragment.notifyAndSetStatus.newStatus=" + newStatus);
    }

    /**
     * Notifies even when the status is unchanged; ChangePhizRun needs this to announce PHIZBOARD
     * again after swapping content.
     */
    private void notifyAndSetStatusForce(BoardStatus newStatus) {
        mBoradStatus = newStatus;
        onBoardStatusChanged(newStatus);
        if (mBoardListener != null) mBoardListener.onBoardStatusChanged(newStatus);
        ULog.out("KeyBoardPhizFragment.notifyAndSetStatusForce.newStatus=" + newStatus);
    }

    private void notifyBoardHeightChange(int newHeight) {
        if (mBoardListener != null) {
            mBoardListener.onBoardHeightChange(newHeight);
        }
    }

    /**
     * A result of 0 is treated everywhere as no saved height.
     */
    private int getLastSavedKeyboardHeight() {
        int height = ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp.class)
                .getLastKeyboardHeight();
        ULog.out("KeyBoardPhizFragment.getLastSavedKeyboardHeight=" + height);
        return height;
    }

    private void saveKeyboardHeight(int height) {
        ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp.class)
                .saveLastKeyboardHeight(height);
    }

    /**
     * After the first slide in changePhizVisible, later calls only fade. reset clears it.
     */
    boolean transYAnimInvoked;

    @Override
    public void onKeyboardShow(int height, int viewerHeight) {
        ULog.out("KeyBoardPhizFragment.onKeyboardShow:height=" + height + ",mBoradStatus=" + mBoradStatus);
        // Read before the status changes, because notifyAndSetStatus overwrites it.
        boolean wasPhizBoard = mBoradStatus == BoardStatus.PHIZBOARD;
        if (mBoradStatus != BoardStatus.KEYBOARD)
            notifyAndSetStatus(BoardStatus.KEYBOARD);

        if (mKeyBoardHeight != height) {
            mKeyBoardHeight = height;
            onKeyboardHeightChanged(height);
        }

        if (wasPhizBoard) {
            changePhizVisible(false);
        }

        int lastSavedKeyboardHeight = getLastSavedKeyboardHeight();

        // Resizes only when this height is new. For example, saved 0 and reported 800 make the
        // container animate to 800, push the content 800px down and save 800; a later report of
        // 800 leaves the height alone because showKeyBoard already applied it.
        if (lastSavedKeyboardHeight == 0 || lastSavedKeyboardHeight != height) {
            changeHeight(height);
            mPhizContentView.setTranslationY(height);
            ULog.out("!!!!!!!!!!!transy=:" + mPhizContentView.getTranslationY());
            saveKeyboardHeight(height);
        }
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
        ULog.out("KeyBoardPhizFragment.onKeyboardHide");
    }

    public final void showKeyBoard() {
        ULog.out("KeyBoardPhizFragment.showKeyBoard.currStatus=" + mBoradStatus);
        if (mBoradStatus == BoardStatus.KEYBOARD)
            return;

        notifyAndSetStatus(BoardStatus.KEYBOARD);
        // Translation 0 with a measured height means the phiz content is on screen, so any pending
        // swap is cancelled before hiding it.
        if (mPhizContentView.getTranslationY() == 0 && mPhizContentView.getHeight() > 0) {
            if (changePhizRun != null) mHander.removeCallbacks(changePhizRun);
            changePhizVisible(false);
        }

        if (onGetEditText() != null) onGetEditText().requestFocus();


        int lastSavedKeyboardHeight = getLastSavedKeyboardHeight();
        // With a saved height, the panel is sized before the keyboard appears; without one,
        // onKeyboardShow sizes it once the real height arrives.
        if (lastSavedKeyboardHeight > 0) {
            changeHeight(lastSavedKeyboardHeight);
            mPhizContentView.setTranslationY(lastSavedKeyboardHeight);
            mHander.postDelayed(showInputRun, duration / 2);
            showInput(duration / 2);
        } else {
            showInput();
        }
    }

    protected void showInput() {
        showInput(0);
    }

    /**
     * A delay of 0 shows the soft input synchronously; any other delay posts showInputRun.
     */
    protected void showInput(int delay) {
        if (delay == 0)
            KShareUtil.showSoftInputFromActivity(getActivity(), onGetEditText());
        else
            mHander.postDelayed(showInputRun, delay);
    }

    protected void hideInput() {
        // Cancels a delayed show first, so the keyboard does not come back after this hide.
        mHander.removeCallbacks(showInputRun);
        KShareUtil.hideSoftInputFromWindow(getActivity(), onGetEditText());
    }

    public final void showPhizBoard() {
        // Runs before the status check, so the cached keyboard height is filled even when the
        // method returns early.
        int height = calcPhizBoardHeight();
        if (mBoradStatus == BoardStatus.PHIZBOARD)
            return;

        notifyAndSetStatus(BoardStatus.PHIZBOARD);
        // Hides the keyboard, grows the panel, and only after duration reveals the content, once
        // the panel has room for it.
        hideInput();

        changeHeight(height);
        mHander.postDelayed(() -> changePhizVisible(true), duration);
    }

    /**
     * Only acts in PHIZBOARD: it hides the current content, then after duration ChangePhizRun runs
     * pushNewPhizRun to swap it and shows it again.
     */
    public final void changePhizBoard(Runnable pushNewPhizRun) {
        ULog.out("KeyBoardPhizFragment.changePhizBoard.currStatus=" + mBoradStatus);
        if (mBoradStatus != BoardStatus.PHIZBOARD)
            return;

        changePhizVisible(false);
        changePhizRun = new ChangePhizRun(pushNewPhizRun);
        mHander.postDelayed(changePhizRun, duration);
    }

    /**
     * Called on every animation frame; endH includes the extra height while the first show is
     * running.
     */
    protected void onBoardHeightAnim(int startH, int endH, int currH) {

    }

    /**
     * 关闭键盘跟表情
     */
    public final void closeBoard() {
        // The status is set first, so listeners already see NONE while the panel shrinks to 0.
        notifyAndSetStatus(BoardStatus.NONE);
        ULog.out("KeyBoardPhizFragment.closeBoard:mHeightCtrlView.getHeight=" + mHeightCtrlView.getHeight());
        changeHeight(0);
        hideInput();
    }

    private void changeHeight(int endHeight) {
        int startH;
        // Continuing from the running value avoids a jump when one animation interrupts another;
        // an interruption also ends the first-show extra height.
        if (mHeightAnimator != null && mHeightAnimator.isRunning()) {
            startH = (int) mHeightAnimator.getAnimatedValue();
            mHeightAnimator.cancel();
            ULog.out("changeHeight.anim cancel!currH=" + startH);
            if (isFirstShow) {
                isFirstShow = false;
            }
        } else {
            startH = mHeightCtrlView.getHeight();
            ULog.out("changeHeight.initHeight=" + startH);
        }

        ULog.out("changeHeight:startH=" + startH + ",endH=" + endHeight + ",isFirstShow=" + isFirstShow);

        // An unchanged height starts no animation and sends no height notification.
        if (startH == endHeight) {
            return;
        }

        //修复未完全显示问题
        if (endHeight > startH) {
            setBoardHeight(endHeight);
        }


        int finalEndHeightOrigin = endHeight;
        mHeightAnimator = startAnim(animator -> {
            int currH = (int) animator.getAnimatedValue();
            onBoardHeightAnim(startH, endHeight(finalEndHeightOrigin), currH);

            // Listeners get the requested height without the extra. For example, a request of 800
            // with extra 50 on the first show ends at 850 and reports 800.
            if (currH == endHeight(finalEndHeightOrigin)) {
                notifyBoardHeightChange(finalEndHeightOrigin);
                if (isFirstShow) {
                    isFirstShow = false;
                }
            }
        }, startH, endHeight(endHeight));
    }

    /**
     * For example, origin 800 with extra 50 gives 850 while isFirstShow is true, and 800
     * afterwards.
     */
    private int endHeight(int endHeightOrigin) {
        int endHeightFinal = endHeightOrigin;
        if (isFirstShow) {
            endHeightFinal = endHeightFinal + onGetExtraHeight();
        }
        return endHeightFinal;
    }

    protected void setBoardHeight(int height) {
        mHeightCtrlView.getLayoutParams().height = height;
        mHeightCtrlView.setLayoutParams(mHeightCtrlView.getLayoutParams());
    }

    /**
     * Falls back to the cached keyboard height only when the calculation yields 0.
     */
    public int getBoardHeight() {
        int calcPhizBoardHeight = calcPhizBoardHeight();
        if (calcPhizBoardHeight == 0) {
            return getKeyBoardHeight();
        }
        return calcPhizBoardHeight;
    }

    /**
     * Returns the panel to height 0 and first-show state without notifying listeners or cancelling
     * animations and handler posts.
     */
    protected void reset() {
        if (mHeightCtrlView != null) {
            mHeightCtrlView.getLayoutParams().height = 0;
            mHeightCtrlView.setLayoutParams(mHeightCtrlView.getLayoutParams());
        }

        mBoradStatus = BoardStatus.NONE;
        transYAnimInvoked = false;
        isFirstShow = true;
    }

    private void changePhizVisible(boolean visible) {
        // Hidden means shifted down by the content's own height, below the visible area.
        float endTranY = visible ? 0 : (1.0f * mPhizContentView.getHeight());
        float endAlpha = visible ? 1.0f : 0f;
        ULog.out("KeyBoardPhizFragment.changePhizVisible:currTransY=" + mPhizContentView.getTranslationY() + "endTranY=" + endTranY + ",visible=" + visible);

        // Once the first slide has run, the content stays at translation 0 and only its alpha
        // changes.
        if (transYAnimInvoked) {
            mPhizContentView.setTranslationY(0);
            AnimatorHelper.obtain(mPhizContentView, duration)
                    .updateProp(new AnimatorHelper.PropHolder("alpha", mPhizContentView.getAlpha(), endAlpha));

        } else {
            mPhizContentView.setAlpha(1.0f);
            AnimatorHelper.obtain(mPhizContentView, duration)
                    .updateProp(new AnimatorHelper.PropHolder("translationY", mPhizContentView.getTranslationY(), endTranY));
            transYAnimInvoked = true;
        }
    }

    /**
     * Called with a start and an end height; ofInt animates through them in order.
     */
    private ValueAnimator startAnim(ValueAnimator.AnimatorUpdateListener updateCallback, int... endValue) {
        ValueAnimator animator = ValueAnimator.ofInt(endValue);
        animator.addUpdateListener(updateCallback);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();

        return animator;
    }

    /**
     * Only later animations and delays use the new value.
     */
    public final void setAnimDuration(int duration) {
        this.duration = duration;
    }

    public final int getAnimDuration() {
        return duration;
    }

    public BoardListener getBoardListener() {
        return mBoardListener;
    }

    /**
     * Work posted here is also removed by clearHandler.
     */
    public Handler getHander() {
        return mHander;
    }

    public void setBoardListener(BoardListener boardListener) {
        this.mBoardListener = boardListener;
    }

    public BoardStatus getBoradStatus() {
        return mBoradStatus;
    }

    /**
     * Lets subclasses turn the extra height on or off for the next animation.
     */
    protected void setFirstShow(boolean firstShow) {
        isFirstShow = firstShow;
    }

    private BoardListener mBoardListener;

    public int getKeyBoardHeight() {
        return mKeyBoardHeight;
    }

    /**
     * Cancelled steps are never rerun, so a cancelled reveal can leave the status PHIZBOARD with
     * the content still hidden.
     */
    public void clearHandler() {
        mHander.removeCallbacksAndMessages(null);
        ULog.d("lz99_", "input frag clearHandler " + hashCode());
    }

    public interface BoardListener {
        /**
         * 键盘状态修改
         *
         * @param newStatus 新状态
         */
        default void onBoardStatusChanged(BoardStatus newStatus) {
        }

        /**
         * 键盘高度修改
         *
         * @param height 新高度
         */
        void onBoardHeightChange(int height);
    }

    public enum BoardStatus {
        NONE, KEYBOARD, PHIZBOARD
    }

    /**
     * Runs the caller's content swap after the hide animation, then reveals the new content.
     */
    private class ChangePhizRun implements Runnable {
        public ChangePhizRun(Runnable pushNewPhizRun) {
            this.pushNewPhizRun = pushNewPhizRun;
        }

        Runnable pushNewPhizRun;

        @Override
        public void run() {
            // With no runnable, nothing changes and changePhizRun keeps pointing at this run.
            if (pushNewPhizRun == null)
                return;

            pushNewPhizRun.run();
            changePhizVisible(true);
            // Forced because the status is already PHIZBOARD, and a plain notify would skip it.
            notifyAndSetStatusForce(BoardStatus.PHIZBOARD);
            changePhizRun = null;
        }
    }
}
