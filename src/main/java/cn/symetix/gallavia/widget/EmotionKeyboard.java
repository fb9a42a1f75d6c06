package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches a message input between the soft keyboard and an emotion panel: the emotion button
 * opens the panel (the keyboard gives way) or closes it (the keyboard comes back), a touch on the
 * text field closes the panel, and back closes an open panel first.
 */
public class EmotionKeyboard {
    private Activity mActivity;
    private InputMethodManager mInputManager;
    private View mEmotionView;
    private EditText mEditText;
    private boolean mIsAdjust;
    private boolean mSoftInputShown;

    public static EmotionKeyboard with(Activity activity) {
        EmotionKeyboard keyboard = new EmotionKeyboard();
        keyboard.mActivity = activity;
        keyboard.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return keyboard;
    }

    public EmotionKeyboard bindToEmotionButton(View emotionButton) {
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmotionView.isShown()) {
                    hideEmotionView(true);
                } else {
                    mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    mEmotionView.setVisibility(View.VISIBLE);
                }
            }
        });
        return this;
    }

    public EmotionKeyboard setEmotionView(View emotionView) {
        mEmotionView = emotionView;
        return this;
    }

    /** The content above the input keeps its place: the window pans unless setIsAdjust(true). */
    public EmotionKeyboard bindToContent(View contentView) {
        return this;
    }

    public EmotionKeyboard bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mEmotionView.isShown())
                    hideEmotionView(true);
                return false;
            }
        });
        return this;
    }

    /** True: the window resizes for the keyboard; false: it pans. */
    public EmotionKeyboard setIsAdjust(boolean isAdjust) {
        mIsAdjust = isAdjust;
        return this;
    }

    /** Whether the keyboard shows when the input opens. */
    public EmotionKeyboard setSoftInputStatus(boolean shown) {
        mSoftInputShown = shown;
        return this;
    }

    public EmotionKeyboard build() {
        mActivity.getWindow().setSoftInputMode(
                (mSoftInputShown ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                        | (mIsAdjust ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN));
        return this;
    }

    /** Returns true when back closed the emotion panel. */
    public boolean interceptBackPress() {
        if (mEmotionView.isShown()) {
            hideEmotionView(false);
            return true;
        }
        return false;
    }

    private void hideEmotionView(boolean showSoftInput) {
        mEmotionView.setVisibility(View.GONE);
        if (showSoftInput) {
            mEditText.requestFocus();
            mInputManager.showSoftInput(mEditText, 0);
        }
    }
}
