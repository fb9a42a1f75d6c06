/*
 * Runs a message input bar: an edit box, a send button, a quick-phrase picker and an emoji panel
 * that takes the keyboard's place. initView binds the views, wires the listeners and opens the
 * keyboard. A picked phrase fills the box in #b3b3b3 with the cursor hidden, and any later edit
 * while the cursor is hidden replaces it with just the newly inserted characters. The emoji panel
 * is sized to the last measured keyboard height, cached in shared preferences under
 * soft_input_height. spaceView's weight is frozen around each keyboard/panel switch so the content
 * above does not jump. Sending, or tapping the blank space, hides the keyboard and pops this
 * fragment off the back stack.
 */
package cn.symetix.gallavia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.pay.HorizontalScrollViewGridView;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.StringUtil;
import cn.symetix.gallavia.widget.FastInputView;

import com.garretra.kshare.utils.ULog;

import java.util.Arrays;
import java.util.List;

public class MessageInputFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MessageInputFragment";
    private View mView = null;

    @BindView(R.id.message_input) EditText mEditText;
    @BindView(R.id.message_send_btn) Button mMessageSend;
    @BindView(R.id.fast_input) FastInputView fastInputView;
    @BindView(R.id.space_layout) View spaceView;

    @BindView(R.id.bottom_layout) ViewGroup bottomLayout;
    @BindView(R.id.root_layout) ViewGroup rootView;
    @BindView(R.id.emotion_gridview) LinearLayout emotionGridLayout;
    @BindView(R.id.message_gif) ImageView mEmotionBtn;

    private InputMethodManager mInputManager;// 软键盘管理类

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout_* attributes on the layout's root are not applied.
        mView = inflater.inflate(R.layout.fragment_message_input, null);
        mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        ButterKnife.bind(this, view);

        // isRelay is only read here; when true the quick-phrase view is hidden.
        if (isRelay) {
            fastInputView.setVisibility(View.GONE);
        } else {
            fastInputView.setVisibility(View.VISIBLE);
        }
        // A null pick means the selection was cleared, so the box is fully reset. Otherwise the
        // phrase is shown greyed with a hidden cursor, and long presses are consumed so no
        // selection or paste menu opens on it.
        fastInputView.setCallBack(data -> {
            if (data == null) {
                resetInput();
            } else {
                mEditText.setTextColor(Color.parseColor("#b3b3b3"));
                mEditText.setText(data.detail);
                mEditText.setCursorVisible(false);
                mEditText.setOnLongClickListener(v -> true);
            }
        });

        mEditText.setText("");
        // Caps the weighted length at 280; see NameLengthFilter for how an over-long insertion is
        // dropped.
        mEditText.setFilters(new InputFilter[] { new NameLengthFilter(280) });
        mEditText.addTextChangedListener(new TextWatcher() {
            // mPendingReset marks an edit made while a phrase placeholder is shown; mTyped holds
            // the characters that edit inserted.
            private boolean mPendingReset = false;
            private String mTyped = "";

            // Copies only the inserted range s[start, start + count), e.g. typing "a" after "Hi"
            // records "a".
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mPendingReset)
                    mTyped = s.subSequence(start, start + count).toString();
            }

            // Runs before each change; a hidden cursor is the sign that the current text is a
            // quick-phrase placeholder.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mPendingReset = !mEditText.isCursorVisible();
            }

            public void afterTextChanged(Editable s) {
                // The flag is cleared first because clearing and appending below re-enter this
                // watcher. resetInput makes the cursor visible before clearing, so those nested
                // calls see a visible cursor and do not reset again.
                if (mPendingReset) {
                    mPendingReset = false;
                    // false keeps the grey color and the phrase selection; the check further down
                    // decides whether they go.
                    resetInput(false);
                    s.append(mTyped);
                }
                // The send button's selected state follows whether the box has any text.
                if (TextUtils.isEmpty(mEditText.getText()))
                    mMessageSend.setSelected(false);
                else
                    mMessageSend.setSelected(true);

                ULog.out("FastInput.isFastWord(" + s.toString() + "):" + fastInputView.isFastWord(s.toString()));

                // Text that is not one of the quick phrases turns black and drops the phrase
                // selection. Example: phrase shown, user types "a"; the box becomes "a", which is
                // no phrase, so it turns black.
                if (!TextUtils.isEmpty(s.toString()) && !fastInputView.isFastWord(s.toString())) {
                    mEditText.setTextColor(Color.BLACK);
                    fastInputView.clearSelect();
                }
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true below consumes every editor action, not only Send.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                }
                return true;
            }
        });

        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击编辑框时，若表情布局显示则切换到软键盘
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only acts when the panel is on screen. Unlock is posted after 200 ms and
                    // itself waits another 200 ms, so the weight returns about 400 ms after the
                    // touch.
                    if (emotionGridLayout.isShown()) {
                        lockContentHeight();// 显示软件盘时，锁定内容高度，防止跳闪。
                        hideEmotionLayout(true);// 隐藏表情布局，显示软件盘
                        mEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                unlockContentHeightDelayed();// 软件盘显示后，释放内容高度
                            }
                        }, 200L);
                    }
                }
                // false lets the touch continue to the normal handling, so the click listener and
                // cursor placement still run.
                return false;
            }
        });

        mEditText.setOnClickListener(this);
        mEmotionBtn.setOnClickListener(this);
        spaceView.setOnClickListener(this);
        mMessageSend.setOnClickListener(this);

        // The panel starts hidden and empty; its grid is rebuilt each time it opens.
        emotionGridLayout.setVisibility(View.GONE);
        emotionGridLayout.removeAllViews();

        mEditText.setFocusable(true);
        mEditText.requestFocus();
        mEditText.setFocusableInTouchMode(true);

        firstShowSoftInput();
    }

    /**
     * A cached height above zero sizes the panel before the keyboard opens. Otherwise the keyboard
     * is shown and measured after 300 ms. If that reads 0 or less, the fallback is the cached value or
     * 787. INVISIBLE keeps the panel's space in the layout.
     */
    private void firstShowSoftInput() {
        int validPanelHeight = getKeyBoardHeight(0);
        if (validPanelHeight > 0) {
            emotionGridLayout.getLayoutParams().height = validPanelHeight;
            emotionGridLayout.setVisibility(View.INVISIBLE);// 隐藏表情布局
            showSoftInput();
        } else {
            showSoftInput();
            // After 300 ms the fragment may be detached, so the measurement is skipped then.
            mEditText.postDelayed(() -> {
                if (getActivity() == null) {
                    return;
                }
                // 获取软件盘的高度
                int softInputHeight = getSupportSoftInputHeight();
                if (softInputHeight <= 0) {
                    softInputHeight = getKeyBoardHeight();
                }
                emotionGridLayout.getLayoutParams().height = softInputHeight;
                emotionGridLayout.setVisibility(View.INVISIBLE);// 隐藏表情布局
            }, 300L);
        }
    }

    /**
     * Stays false unless set elsewhere; initView reads it once.
     */
    private boolean isRelay = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Tap on the blank area above the bar: hide the bar and keyboard, then leave by popping
        // the back stack at once.
        case R.id.space_layout:
            ULog.d("dialogMessage:", "------rootViewOnClick---");
            bottomLayout.setVisibility(View.GONE);
            hideSoftInput();
            getFragmentManager().popBackStackImmediate();
            break;
        case R.id.message_input:
            // INVISIBLE keeps the panel's height reserved for the keyboard that is about to open.
            // The placeholder phrase is cleared so the user types into an empty box.
            emotionGridLayout.setVisibility(View.INVISIBLE);// 隐藏表情布局
            emotionGridLayout.removeAllViews();
            setVisiableMainTab(false);
            if (!mEditText.isCursorVisible()) {
                resetInput();
            }
            break;
        case R.id.message_send_btn:
            sendMessage();
            break;
        case R.id.message_gif:
            showAndHideEmojiDialog();
            break;
        }
    }

    /**
     * Hides the bar and keyboard but does not pop the fragment. Returns true only when it hid
     * something, so a second back press returns false and the caller handles it.
     */
    public boolean consumeBackKey() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            hideSoftInput();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports only whether getFragmentManager returns non-null, not whether the bar is visible.
     */
    public boolean isShow() {
        return getFragmentManager() == null ? false : true;
    }

    /**
     * Measures text by weight: each string's length plus its StringUtil.getChineseCount value, so
     * counted characters weigh double.
     */
    public class NameLengthFilter implements InputFilter {
        int MAX_EN;

        public NameLengthFilter(int mAX_EN) {
            MAX_EN = mAX_EN;
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The text being replaced, [dstart, dend), is left out, so typing over a selection
            // only counts what remains.
            String destKept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
            int destLen = destKept.length() + StringUtil.getChineseCount(destKept);
            int sourLen = source.toString().length() + StringUtil.getChineseCount(source.toString());
            // The insertion is all or nothing. Example: kept text weighs 279 and the pasted text
            // weighs 2, giving 281 > 280, so "" is returned and nothing is inserted.
            if ((destLen + sourLen) > MAX_EN) {
                return "";
            }
            return source;
        }
    }

    private void resetInput() {
        resetInput(true);
    }

    /**
     * clearColor false keeps the current color and phrase selection for the typed-over-placeholder
     * path.
     */
    private void resetInput(boolean clearColor) {
        // Must come before clear(): the watcher treats a hidden cursor as a pending reset and
        // would otherwise react to this clear.
        mEditText.setCursorVisible(true);

        mEditText.getEditableText().clear();
        // Drops the long-press blocker set when a phrase was shown.
        mEditText.setOnLongClickListener(null);
        if (clearColor) {
            mEditText.setTextColor(Color.BLACK);
            fastInputView.clearSelect();
        }
    }

    /**
     * Closes the input: keyboard hidden, panel collapsed and emptied, fragment popped.
     */
    private void sendMessage() {
        hideSoftInput();
        emotionGridLayout.setVisibility(View.INVISIBLE);// 隐藏表情布局
        emotionGridLayout.removeAllViews();

        getFragmentManager().popBackStackImmediate();
    }

    private void showAndHideEmojiDialog() {
        EmojiParser.getInstance();
        // These resource ids serve both as the grid's items and as the index used to find an
        // item's text in mEmojiTexts.
        final List<Integer> itemLists = Arrays.asList(EmojiParser.DEFAULT_EMOJI_RES_IDS);

        // Panel open: switch back to the keyboard, with spaceView's height held until about 200 ms
        // later.
        if (emotionGridLayout.isShown()) {
            lockContentHeight();// 显示软件盘时，锁定内容高度，防止跳闪。
            hideEmotionLayout(true);// 隐藏表情布局，显示软件盘
            unlockContentHeightDelayed();// 软件盘显示后，释放内容高度

        } else {
            // Keyboard open: hold the content height while it closes and the panel opens; with
            // neither open, just show the panel.
            if (isSoftInputShown()) {// 同上
                lockContentHeight();// 显示表情时，锁定内容高度，防止跳闪。
                showEmotionLayout();
                unlockContentHeightDelayed();// 表情显示后，释放内容高度
            } else {
                showEmotionLayout();
            }

            // A new grid is built on each open and replaces whatever the panel held.
            HorizontalScrollViewGridView adapterView = new HorizontalScrollViewGridView(getActivity(), itemLists, false);
            View view = adapterView.show(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> grid, View parent, int position, long id) {
                    // Maps the clicked item back to its position in DEFAULT_EMOJI_RES_IDS; the
                    // same index picks the emoji text.
                    int value = itemLists.indexOf(grid.getAdapter().getItem(position));

                    // Skips items not found (-1) and positions past the end of mEmojiTexts.
                    if (value >= 0 && value < EmojiParser.mEmojiTexts.length) {
                        CharSequence addEmojis = EmojiParser.getInstance().addEmojiSpans(EmojiParser.mEmojiTexts[value],
                                getActivity());
                        if (mEditText != null) {
                            // Inserts the emoji spans at the cursor rather than at the end.
                            mEditText.getText().insert(mEditText.getSelectionStart(), addEmojis);
                        }
                    }
                }
            }, mEditText);
            emotionGridLayout.removeAllViews();
            emotionGridLayout.addView(view);
        }
    }

    private void showEmotionLayout() {
        // Measured before hideSoftInput, since once the keyboard closes the reading drops to 0. A
        // reading of 0 or less falls back to the cached height or 787.
        int softInputHeight = getSupportSoftInputHeight();
        if (softInputHeight <= 0) {
            softInputHeight = getKeyBoardHeight();
        }
        hideSoftInput();

        emotionGridLayout.getLayoutParams().height = softInputHeight;
        emotionGridLayout.setVisibility(View.VISIBLE);
        mEmotionBtn.setImageResource(R.drawable.room_message_icon_input);
    }

    private void hideEmotionLayout(boolean showSoftInput) {
        // isShown is false when the panel or any ancestor is not visible, so nothing changes then.
        if (emotionGridLayout.isShown()) {
            emotionGridLayout.setVisibility(View.INVISIBLE);// 隐藏表情布局
            if (showSoftInput) {
                showSoftInput();
            }
            mEmotionBtn.setImageResource(R.drawable.room_message_icon_emoji);
        }
    }

    /**
     * 锁定内容高度，防止跳闪
     */
    private void lockContentHeight() {
        // Pins spaceView at its current pixel height with no weight, so it keeps its size while
        // the keyboard and panel swap. Assumes spaceView sits in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
        params.height = spaceView.getHeight();
        params.weight = 0.0F;
    }

    /**
     * 释放被锁定的内容高度
     */
    private void unlockContentHeightDelayed() {
        // After 200 ms weight 1 lets spaceView take up the free space again.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) spaceView.getLayoutParams()).weight = 1.0F;
            }
        }, 200L);
    }

    /**
     * 编辑框获取焦点，并显示软件盘
     */
    private void showSoftInput() {
        mEditText.requestFocus();
        // Posted so the request runs on a later pass of the main loop, after the focus request
        // above.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEditText, 0);
            }
        });
    }

    /**
     * 隐藏软件盘
     */
    private void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * 是否显示软答盘
     */
    private boolean isSoftInputShown() {
        // Any non-zero reading counts as shown, negative readings included.
        return getSupportSoftInputHeight() != 0;
    }

    /**
     * 获取软件盘的高度
     */
    private int getSupportSoftInputHeight() {
        // Keyboard height is the window's height minus the bottom of the visible frame. Example:
        // root 2000 px, frame bottom 1200, button bar 100 on SDK 20 and up: 2000 - 1200 - 100 =
        // 700. With the keyboard closed, bottom 1900 gives 100 - 100 = 0.
        Rect r = new Rect();
        /**
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
         */
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // 获取屏幕的高度
        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
        // 计算软件盘高度
        int softInputHeight = screenHeight - r.bottom;

        /**
         * 某些Android版本下，没有显示软件盘时，screenHeight = r.bottom + 虚拟键盘的高度
         */
        if (Build.VERSION.SDK_INT >= 20) {
            // When SDK Level >= 20, the softInputHeight will contain the height
            // of softButtonsBar (if has)
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }
        // A negative value is only logged and still returned.
        if (softInputHeight < 0) {
            ULog.d(TAG, "EmotionKeyboard--Warning: value of softInputHeight is below zero!");
        }
        // Only positive readings are cached, so the fallbacks reuse the last real keyboard height.
        if (softInputHeight > 0) {
            SharedPreferencesUtil.setSimpleValue(getActivity(), "soft_input_height", softInputHeight);
        }
        ULog.d(TAG, "softinput height: " + softInputHeight);
        return softInputHeight;
    }

    /**
     * 底部虚拟按键栏的高度，在有些时候需要减去底部虚拟按键的高度
     */
    @SuppressLint("NewApi")
    private int getSoftButtonsBarHeight() {
        // Difference between the real display height and the usable height. Example: real 2000,
        // usable 1900 gives 100; a real height not larger than the usable one gives 0.
        DisplayMetrics display = new DisplayMetrics();
        // 这个方法获取可能不是真实屏幕的高度
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int usableHeight = display.heightPixels;
        // 获取当前屏幕的真实高度
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(display);
        int realHeight = display.heightPixels;
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }

    /**
     * 读取表情键盘高度
     */
    public int getKeyBoardHeight() {
        // Cached keyboard height, or 787 when none was stored.
        return SharedPreferencesUtil.getSimpleValue(getActivity(), "soft_input_height", 787);
    }

    /**
     * 读取表情键盘高度
     *
     * @param heightDef
     *            默认高度
     */
    public int getKeyBoardHeight(int heightDef) {
        // Same lookup with a caller-chosen default; firstShowSoftInput passes 0 to tell "never
        // measured" apart.
        return SharedPreferencesUtil.getSimpleValue(getActivity(), "soft_input_height", heightDef);
    }

    /**
     * Forwards to whichever of the two host activity types is attached; any other host is left
     * unchanged.
     */
    public void setVisiableMainTab(boolean show) {
        if (getActivity() instanceof MainTabHostActivity) {
            ((MainTabHostActivity) getActivity()).setVisiableTab(show);
        }
        if (getActivity() instanceof MainHostActivity) {
            ((MainHostActivity) getActivity()).setVisiableTab(show);
        }
    }

}
