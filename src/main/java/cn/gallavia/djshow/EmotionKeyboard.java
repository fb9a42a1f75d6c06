/*
 * Attaches an emoji or content panel to an activity's input area and switches between that panel
 * and the soft keyboard. Callers configure it through chained setters, then build(), which needs a
 * listener and sets the window to resize for the keyboard. A layout listener on the weighted
 * content view measures the keyboard height from two different visible-frame bottoms, caches it in
 * preferences, and uses growth of that view to report the keyboard closing. Switching freezes the
 * weighted view's height, swaps panel and keyboard, and restores its weight 200 ms later so the
 * content does not jump.
 */
package cn.gallavia.djshow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.symetix.gallavia.utils.DisplayUtils;

import com.gallavia.douyin.utils.SPUtils;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;

import java.util.Arrays;

public class EmotionKeyboard {

    private static final String SHARE_PREFERENCE_NAME = "EmotionKeyboard";

    /**
     * Static, so the sample count and the two samples in arr are shared by every instance in the
     * process, not reset per screen.
     */
    private static int index = 0;

    private static int[] arr = new int[2];
    /**
     * Zero means not yet known; with() loads the cached value, so measuring only happens until one
     * value has been stored.
     */
    private int keyboardHeight = 0;
    private InputMethodManager mInputManager;
    private Activity mActivity;
    private EditText mEditText;
    private View mContentLayout;

    private View mWeightContentView;
    private SwitchListener listener;

    private EmotionKeyboard() {
    }

    public static EmotionKeyboard with(Activity activity) {
        EmotionKeyboard emotionInputDetector = new EmotionKeyboard();
        emotionInputDetector.mActivity = activity;
        emotionInputDetector.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        emotionInputDetector.keyboardHeight = (int) SPUtils.get(KShareApplication.getInstance(), "CACHE_KEYBOARD_HEIGHT", 0);
        return emotionInputDetector;
    }

    public EmotionKeyboard setWeightContent(View weightContentView) {

        if (weightContentView == null) {
            return this;
        }
        mWeightContentView = weightContentView;

        weightContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // First layout: record the visible frame bottom as the first sample.
                if (keyboardHeight == 0 && index == 0) {
                    Rect rect = new Rect();
                    mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    arr[index++] = rect.bottom;
                } else if (keyboardHeight == 0 && index == 1) {
                    Rect rect = new Rect();
                    mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    if (arr[0] != rect.bottom) {
                        arr[index++] = rect.bottom;
                    }
                } else if (keyboardHeight == 0) {
                    Arrays.sort(arr);
                }

                // Example: samples 1920 and 1100 give a keyboard height of 820 px, which is then
                // cached for later instances.
                if (keyboardHeight == 0 && index == 2) {
                    keyboardHeight = Math.abs(arr[1] - arr[0]);
                    SPUtils.put(KShareApplication.getInstance(), "CACHE_KEYBOARD_HEIGHT", keyboardHeight);
                }

                // The view must grow by at least the keyboard height, and by at least 25dp, to
                // count as the keyboard closing. An oldBottom of 0 marks the first layout and is
                // ignored. The listener must be set before this fires.
                int offset = Math.max(DisplayUtils.dip2px(mActivity, 25), keyboardHeight);
                if (oldBottom != 0 && bottom >= oldBottom + offset) {
                    listener.onClose();
                }
            }
        });
        return this;
    }

    public EmotionKeyboard setEditText(EditText editText) {
        mEditText = editText;
        // Consuming ACTION_DOWN for anonymous accounts keeps the field from taking the touch, so
        // the keyboard does not open for them.
        mEditText.requestFocus();
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the field while the panel is visible hands over to the keyboard with the
                // content height locked during the swap.
                if (event.getAction() == MotionEvent.ACTION_UP && mContentLayout.isShown()) {
                    lockContentHeight();
                    hideEmotionLayout(true);
                    unlockContentHeightDelayed();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DJUtils.isFastClick();
                    if (Session.getCurrentAccount().isAnonymous()) {
                        return true;
                    }
                }
                return false;
            }
        });
        return this;
    }

    public boolean isContentLayoutShow() {
        return mContentLayout.isShown();
    }

    /**
     * Toggles the panel: if it is visible it is replaced by the keyboard; otherwise it is shown,
     * first closing the keyboard under a height lock when the keyboard is up.
     */
    public void showContentLayoutCondition() {

        if (isContentLayoutShow()) {
            lockContentHeight();
            hideEmotionLayout(true);
            unlockContentHeightDelayed();
        } else {
            final boolean isSoftInputShown = isSoftInputShown();

            if (isSoftInputShown) {
                lockContentHeight();
                hideSoftInput();
                showContentLayout();
                unlockContentHeightDelayed();
            } else {
                showContentLayout();
            }
        }
    }

    public EmotionKeyboard setContentView(View contentView) {
        mContentLayout = contentView;
        return this;
    }

    /**
     * Call last, after setListener; otherwise the RuntimeException is thrown. ADJUST_RESIZE makes
     * the window shrink for the keyboard, which produces the layout changes the measurement relies
     * on.
     */
    public EmotionKeyboard build() {

        if (listener == null) {
            throw new RuntimeException("请设置键盘开关listener");
        }

        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        hideSoftInput();
        return this;
    }

    /**
     * Returns true when the back press closed the panel or the keyboard and should be consumed;
     * false lets the activity handle it.
     */
    public boolean interceptBackPress() {

        if (isContentLayoutShow()) {
            hideEmotionLayout(false);
            return true;
        }

        if (isSoftInputShown()) {
            hideSoftInput();
            return true;
        }

        return false;
    }

    public void showContentLayout() {
        // Local copy so a fallback size never overwrites the measured field.
        int keyboardHeight = this.keyboardHeight;

        if (keyboardHeight == 0) {
            if (index < 2) {
                // Before two samples exist the panel falls back to 268 dp.
                keyboardHeight = DisplayUtils.dip2px(KShareApplication.getInstance(), 268);
            } else {
                keyboardHeight = Math.abs(arr[0] - arr[1]);
            }
        }
        mContentLayout.getLayoutParams().height = keyboardHeight;
        mContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * With true the keyboard replaces the panel; with false nothing replaces it, so the listener
     * is told the input area closed.
     */
    private void hideEmotionLayout(boolean showSoftInput) {
        if (mContentLayout.isShown()) {
            mContentLayout.setVisibility(View.GONE);
            if (showSoftInput) {
                showSoftInput();
            } else {
                listener.onClose();
            }
        }
    }

    /**
     * Pins the weighted view at its current pixel height with weight 0 so the keyboard or panel
     * appearing does not resize it; the parent must be a LinearLayout for the cast.
     */
    public void lockContentHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWeightContentView.getLayoutParams();
        params.height = mWeightContentView.getHeight();
        params.weight = 0.0F;

        mWeightContentView.getParent().requestLayout();
    }

    private void unlockContentHeightDelayed() {
        // 200 ms gives the keyboard or panel time to settle before the view takes the remaining
        // space again through weight 1.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWeightContentView.getLayoutParams();
                params.height = 0;
                params.weight = 1.0F;

                mWeightContentView.getParent().requestLayout();
            }
        }, 200L);
    }

    public void showSoftInput() {

        if (mContentLayout.isShown()) {
            mContentLayout.setVisibility(View.GONE);
        }
        mEditText.requestFocus();

        // The 50 ms delay lets the focus request take effect before the input method is asked to
        // show.
        mEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                mInputManager.showSoftInput(mEditText, 0);
            }
        }, 50L);
    }

    private void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public boolean isSoftInputShown() {
        return getSupportSoftInputHeight() != 0;
    }

    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = mActivity.getWindow().getDecorView().getRootView().getHeight();

        // Screen height minus visible height. Example: screen 2000, frame top 80, bottom 1200
        // gives 880; with no keyboard, bottom 2000 gives 80.
        int softInputHeight = screenHeight - r.bottom + r.top;
        // Anything up to a fifth of the screen, such as status or navigation bars, is treated as
        // no keyboard.
        if (softInputHeight <= screenHeight / 5) {
            softInputHeight = 0;
        }

        return softInputHeight;
    }

    public EmotionKeyboard setListener(SwitchListener listener) {
        this.listener = listener;

        return this;
    }

    public interface SwitchListener {

        void onOpen();

        void onClose();
    }
}
