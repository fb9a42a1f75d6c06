/*
 * Abstract input bar that combines a text field, an emoji/keyboard toggle, a send button, a row of
 * quick phrases and optional side views, on top of InputFragment's keyboard and phiz-board
 * handling. ButterKnife binds the views in onCreateView. onViewCreated then mounts the subclass
 * side views, wires up the text field and quick phrases, and pushes the emoji panel. A quick
 * phrase fills the field with a hidden cursor, and the text watcher, touch handler and reset logic
 * all check that hidden cursor to tell a phrase from typed text. Sending passes a per-interval
 * throttle, calls the onSend hook and then the InputListener, and clears the field.
 */
package cn.symetix.gallavia.input.input;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.utils.NameLengthFilter;
import cn.symetix.gallavia.input.phiz.MoreFuncFragment;
import cn.symetix.gallavia.input.phiz.PhizEmojiFragment;
import cn.symetix.gallavia.input.phiz.PhizFragment;
import cn.symetix.gallavia.input.phiz.game.PhizRoomGameFragment;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.widget.FastInputView;
import cn.symetix.gallavia.widget.PublishEditText;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public abstract class CommonInputFragment extends InputFragment {

    /**
     * The view fields below are assigned by CommonInputFragment_ViewBinding during onCreateView
     * and set to null again on unbind.
     */
    public FastInputView fiv;

    public ViewGroup ll_extra_main;
    public ViewGroup ll_extra_left;
    public ViewGroup ll_extra_right;
    /**
     * Holds the subclass's right-side view even when extraRightEnable is false.
     * showOrHideSendButton animates only when this is non-null and enabled.
     */
    private View mExtraRight;

    public PublishEditText et_msg;
    public ImageView iv_state;
    public View btn_send;
    public TextView tv_send;
    private boolean isShowFastInput;
    /**
     * Wall-clock time of the last accepted send. It is 0 until the first send, so the first send
     * always passes the throttle.
     */
    private long lastTalkTimeMils;
    private int talkTimeSeconds;
    private boolean extraRightEnable;
    /**
     * Text colours for a quick phrase and for typed text. They come from theme attributes and are
     * overwritten by darkMode.
     */
    private int fastInputColor;
    private int normalInputColor;

    private PhizInputFilter mPhizFilter;
    /**
     * Drawable ids for the state button, resolved from theme attributes in onCreateView.
     */
    protected int keyboardIcon;
    protected int emojiIcon;
    protected int voiceIcon;

    private boolean showRoomPhiz;
    /**
     * Limit passed to NameLengthFilter in initEditText. The default leaves input effectively
     * unlimited.
     */
    private int mInputMaxLength = Integer.MAX_VALUE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding needs the inflated view, so it must follow super.
        ButterKnife.bind(this, view);
        fastInputColor = AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_dark_light_color, R.color.bb_text_dark_light);
        normalInputColor = AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_normal_color, R.color.bb_text_normal);
        keyboardIcon = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_keyboard, R.drawable.room_message_icon_input);
        emojiIcon = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_emoji, R.drawable.room_message_icon_emoji);
        return view;
    }

    /**
     * Needs the bound views, so call it after onCreateView. It returns early while the fragment is
     * detached from a context.
     */
    public void darkMode() {
        if (getContext() == null) {
            return;
        }
        ll_extra_main.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bb_bottombar_background));
        onGetEditText().setBackgroundResource(R.drawable.bb_search_bg);
        onGetEditText().setTextColor(Color.WHITE);
        btn_send.setBackgroundResource(R.drawable.bb_search_bg);
        tv_send.setTextColor(Color.WHITE);
        iv_state.setImageResource(R.drawable.wb_icon_emoji);
        fastInputColor = Color.WHITE;
        // -1 is opaque white as a packed ARGB int, so typed text also turns white.
        normalInputColor = -1;
    }

    @Override
    public View onCreateExtraView() {
        return View.inflate(getContext(), R.layout.fragment_input_common, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View leftView = onCreateExtraLeft();
        if (leftView != null) {
            ll_extra_left.addView(leftView);
            setExtraLeftVisible(true);
        } else {
            setExtraLeftVisible(false);
        }

        View rightView = onCreateExtraRight();
        this.mExtraRight = rightView;
        // The right view is mounted only if the subclass supplies one and
        // setExtraRightEnable(true) was called before this point. Otherwise the send button gets
        // its full 48dp width.
        if (rightView != null && extraRightEnable) {
            ll_extra_right.addView(rightView);
            setExtraRightVisible(true);
            // 右边显示时，发送 消失
            btn_send.getLayoutParams().width = 0;
            btn_send.requestLayout();
        } else {
            setExtraRightVisible(false);
            btn_send.getLayoutParams().width = sendBtnWidth;
            btn_send.requestLayout();
        }

        initEditText();
        initFastInput();

        pushPhizFrag(showRoomPhiz ? PhizFragment.TYPE.EMOJI_ROOM : PhizFragment.TYPE.EMOJI);
    }

    /**
     * Only switches the container's visibility; the child view is added in onViewCreated.
     */
    public void setExtraLeftVisible(boolean show) {
        ll_extra_left.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setExtraRightVisible(boolean show) {
        ll_extra_right.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setExtraRightEnable(boolean enable) {
        extraRightEnable = enable;
    }

    private void initFastInput() {
        // Choosing a phrase fills the field in the phrase colour, hides the cursor and swallows
        // long presses. The hidden cursor marks phrase mode. A null selection resets the field
        // instead.
        fiv.setCallBack(data -> {
            if (data == null) {
                resetInput();
                return;
            }
            et_msg.setTextColor(fastInputColor);
            et_msg.setText(data.detail);
            et_msg.setCursorVisible(false);
            et_msg.setOnLongClickListener(v -> true);
        });
        // Applies the flag stored by setShowFastInput, which may have been set before fiv was
        // bound.
        fiv.setVisibility(isShowFastInput ? View.VISIBLE : View.GONE);
    }

    /**
     * 重置输入
     */
    protected void resetInput() {
        resetInput(true);
    }

    /**
     * Puts the text in with the cursor at its end. initString is recorded even when empty, and a
     * non-empty value later blocks draft restoring.
     */
    protected void initMessage(String pre) {
        if (!TextUtils.isEmpty(pre)) {
            onGetEditText().setText(pre);
            onGetEditText().setSelection(onGetEditText().getText().length());
        }
        initString = pre;
    }

    /**
     * 重置输入
     */
    private void resetInput(boolean reset) {
        // The cursor is made visible first, so the clear below re-enters the text watcher with
        // phrase mode already off. With reset false, the colour and phrase selection are left for
        // the caller to handle.
        et_msg.setCursorVisible(true);
        et_msg.getEditableText().clear();
        et_msg.setOnLongClickListener(null);
        if (reset) {
            et_msg.setTextColor(normalInputColor);
            fiv.clearSelect();
        }
    }

    private void notifyListener(String text) {
        // 增加限制时间判断逻辑
        if (mInputListener != null) {
            long curTime = System.currentTimeMillis();
            int seconds = talkTimeSeconds;
            long curTime1 = curTime - lastTalkTimeMils;
            long periodTime = seconds * 1000;
            // Example: talkTimeSeconds 10 and a last send 3500 ms ago give periodTime 10000, so
            // the send is refused and the toast shows (10000 - 3500) / 1000 = 6 seconds left. A
            // value of 0 or less disables the throttle.
            if (seconds > 0 && curTime1 < periodTime) {
                // remaining time(seconds)
                int remainingTime = (int) ((periodTime - curTime1) / 1000);
                String remainingStr = "请" + remainingTime + "s后再发言";
                ToastUtil.showShort(remainingStr);
                return;
            } else {
                // The subclass hook runs first, then the listener. The field is then cleared back
                // to typed-text colour, and the timestamp is taken after the send.
                onSend(text);
                mInputListener.onSend(text);
                resetInput();
                et_msg.setText("");
                lastTalkTimeMils = System.currentTimeMillis();
            }
        }
    }

    @Override
    public EditText onGetEditText() {
        return et_msg;
    }

    @Override
    protected boolean onSaveDraft(String content) {
        // A selected quick phrase is not saved as a draft; false is returned instead.
        if (fiv.hasSelect()) {
            return false;
        }
        return super.onSaveDraft(content);
    }

    @Override
    protected boolean onRestoreDraft(String draft) {
        // Text set through initMessage takes priority over a stored draft.
        if (!TextUtils.isEmpty(initString)) {
            return false;
        }
        return super.onRestoreDraft(draft);
    }

    private void initEditText() {
        et_msg.setText("");
        // A filter is added each time the view is created, using whatever limit was set before.
        addTextFilter(new NameLengthFilter(mInputMaxLength));
        et_msg.addTextChangedListener(new TextWatcher() {
            private boolean mPendingReset = false;
            private String mTyped = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A hidden cursor means a quick phrase is showing, so this edit should replace the
                // phrase rather than extend it.
                mPendingReset = !et_msg.isCursorVisible();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mPendingReset) {
                    // Keeps only the characters this edit inserted. For a deletion, count is 0 and
                    // this string is empty.
                    mTyped = s.subSequence(start, start + count).toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with the phrase Hello showing, typing a at the end gives Helloa with
                // start 5 and count 1, so mTyped is a; the field is cleared and a is appended,
                // leaving just a. The flag is cleared before resetInput because the clear and this
                // append fire the watcher again.
                if (mPendingReset) {
                    mPendingReset = false;
                    resetInput(false);
                    s.append(mTyped);
                }
                ULog.out("FastInput.isFastWord(" + s.toString() + "):" + fiv.isFastWord(s.toString()));
                // Any non-empty text that is not a quick phrase switches back to typed-text colour
                // and drops the phrase selection.
                if (!TextUtils.isEmpty(s.toString()) && !fiv.isFastWord(s.toString())) {
                    et_msg.setTextColor(normalInputColor);
                    fiv.clearSelect();
                }
                if (TextUtils.isEmpty(s.toString())) {
                    showOrHideSendButton(false);
                } else {
                    showOrHideSendButton(true);
                }
            }
        });
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent
                    event) {
                if (keyCode == EditorInfo.IME_ACTION_SEND) {
                    notifyListener(et_msg.getText().toString());
                }
                // Returns true for every editor action, so non-send actions are consumed as well.
                return true;
            }
        });
        // 禁止系统键盘弹出
        et_msg.setFocusable(true);
        et_msg.setFocusableInTouchMode(true);
        // From API 21, focus alone no longer raises the system keyboard; the touch handler opens
        // the board through showKeyBoard instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            et_msg.setShowSoftInputOnFocus(false);
        }

        // Returns false on every event, so the EditText still handles the touch, for example by
        // placing the cursor. An anonymous user is sent to login and no board opens. Tapping a
        // quick phrase clears it completely.
        et_msg.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!checkLogic()) {
                    return false;
                }
                onEditTextTouchUp();
                showKeyBoard();
                if (!et_msg.isCursorVisible()) {
                    resetInput(true);
                }
            }
            return false;
        });

        // Starts on the emoji icon, meaning a tap will open the emoji board.
        iv_state.setImageResource(emojiIcon);
    }

    /**
     * Hook run on each touch-up, after the login check and before the keyboard opens. It is empty
     * by default.
     */
    protected void onEditTextTouchUp() {
    }

    @OnClick(R.id.iv_state)
    public void onIvStateClick() {
        if (!checkLogic()) {
            return;
        }
        ULog.out("CommonInputFragment.onIvStateClick.getBoradStatus=" + getBoradStatus());
        // With the keyboard or nothing shown, this opens the phiz board, pushing the emoji panel
        // only if a different panel is on top. On the board, a game or more-functions panel is
        // swapped for emoji; the more-functions case always uses plain EMOJI, even with
        // showRoomPhiz. The emoji panel switches back to the keyboard.
        switch (getBoradStatus()) {
            case KEYBOARD:
                if (!isShowEmojiPhiz()) {
                    pushPhizFrag(showRoomPhiz ? PhizFragment.TYPE.EMOJI_ROOM : PhizFragment.TYPE.EMOJI);
                }
                showPhizBoard();
                break;
            case PHIZBOARD:
                if (isShowGamePhiz()) {
                    changePhizBoard(() -> pushPhizFrag(showRoomPhiz ? PhizFragment.TYPE.EMOJI_ROOM : PhizFragment.TYPE.EMOJI));
                } else if (isShowMoreFunPhiz()) {
                    changePhizBoard(() -> pushPhizFrag(PhizFragment.TYPE.EMOJI));
                } else {
                    showKeyBoard();
                }
                break;
            case NONE:
                if (!isShowEmojiPhiz()) {
                    pushPhizFrag(showRoomPhiz ? PhizFragment.TYPE.EMOJI_ROOM : PhizFragment.TYPE.EMOJI);
                }
                showPhizBoard();
                break;
            default:
                break;
        }
    }

    /**
     * The last width animation and alpha helper, kept so a new transition can cancel them first
     * and two animations never drive the width at once.
     */
    Animator preAnim;
    AnimatorHelper preHelper;

    @OnClick(R.id.btn_send)
    public void onSendBtnClick() {
        if (!checkLogic()) {
            return;
        }
        notifyListener(et_msg.getText().toString());
    }

    /**
     * 只有当有拓展内容输入框才做动画效果
     */
    private void showOrHideSendButton(boolean showSendButton) {
        if (getActivity() == null) {
            return;
        }
        if (btn_send == null || ll_extra_right == null) {
            return;
        }
        // Without an enabled right view there is no width change, and only the button's selected
        // state follows the text.
        if (mExtraRight == null || !extraRightEnable) {
            btn_send.setSelected(showSendButton);
            return;
        }

        // The animation starts from the current width, so reversing it mid-animation continues
        // from where it is instead of jumping.
        int current = btn_send.getLayoutParams().width;

        if (preAnim != null && preAnim.isRunning()) {
            preAnim.cancel();
        }
        if (preHelper != null) {
            preHelper.cancel();
        }
        if (showSendButton) {
            // 显示sendButton
            btn_send.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the right view keeps its space while the button grows
            // to 48dp.
            ll_extra_right.setVisibility(View.INVISIBLE);
            preAnim = startAnim(animation -> {
                int newValue = (int) animation.getAnimatedValue();
                btn_send.getLayoutParams().width = newValue;
                btn_send.requestLayout();
            }, current, sendBtnWidth);
        } else {
            // 显示右边
            ll_extra_right.setVisibility(View.VISIBLE);
            // Fades the right view back to full alpha over 500 ms while the button shrinks to 0
            // over 200 ms. At 0 the button is made GONE.
            preHelper = AnimatorHelper.obtain(ll_extra_right, 500);
            preHelper.updateProp(new AnimatorHelper.PropHolder("alpha", ll_extra_right.getAlpha(), 1));
            preAnim = startAnim(animation -> {
                int newValue = (int) animation.getAnimatedValue();
                btn_send.getLayoutParams().width = newValue;
                btn_send.requestLayout();
                if (newValue <= 0) {
                    btn_send.setVisibility(View.GONE);
                }
            }, current, 0);
        }
        // In the animated path the button is marked selected in both directions.
        btn_send.setSelected(true);
    }

    private ValueAnimator startAnim(ValueAnimator.AnimatorUpdateListener animator, int... values) {
        // values holds the start and end widths. The animator starts at once and is returned so it
        // can be cancelled later.
        ValueAnimator ans = ValueAnimator.ofInt(values);
        ans.addUpdateListener(animator);
        ans.setDuration(200);
        ans.setInterpolator(new LinearInterpolator());
        ans.start();
        return ans;
    }

    @Override
    protected void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus boardStatus) {
        super.onBoardStatusChanged(boardStatus);
        // The icon shows what a tap will open: the keyboard icon only while the board shows a
        // non-game panel, and the emoji icon otherwise. Opening the board while a phrase is
        // selected clears that phrase.
        switch (boardStatus) {
            case KEYBOARD:
                iv_state.setImageResource(emojiIcon);
                break;
            case PHIZBOARD:
                if (isShowGamePhiz()) {
                    iv_state.setImageResource(emojiIcon);
                } else {
                    iv_state.setImageResource(keyboardIcon);
                }
                if (fiv.hasSelect()) {
                    resetInput();
                }
                break;
            case NONE:
                iv_state.setImageResource(emojiIcon);
                break;
        }
    }

    @Override
    public PhizFragment onCreatePhizFragment(PhizFragment.TYPE type) {
        // Only the two emoji types are built here; any other type returns null.
        if (type == PhizFragment.TYPE.EMOJI || type == PhizFragment.TYPE.EMOJI_ROOM) {
            PhizFragment fragment = new PhizFragment().showEmoji();
            if (showRoomPhiz) {
                fragment.showRoomPhiz();
            }
            return fragment.
                    setInputListener(new PhizFragment.PhizListener() {
                        @Override
                        public void onDeleteClick() {
                            simulateDelEvent();
                        }

                        @Override
                        public void onSendClick() {
                            notifyListener(et_msg.getText().toString());
                        }

                        @Override
                        public boolean onFilter(String value) {
                            // A PhizInputFilter, when set, fully replaces the default filter.
                            if (mPhizFilter != null) {
                                return mPhizFilter.onFilter(value);
                            }
                            return super.onFilter(value);
                        }

                        @Override
                        public void onInput(CharSequence value) {
                            if (et_msg != null) {
                                // Emoji are inserted at the cursor rather than appended, and
                                // nothing happens once the views are unbound.
                                et_msg.getText().insert(et_msg.getSelectionStart(), value);
                            }
                        }
                    });
        }
        return null;
    }

    protected boolean isShowEmojiPhiz() {
        return getShowingPhizFragment().isShowing(PhizEmojiFragment.class);
    }

    protected boolean isShowGamePhiz() {
        return getShowingPhizFragment().isShowing(PhizRoomGameFragment.class);
    }

    protected boolean isShowMoreFunPhiz() {
        return getShowingPhizFragment().isShowing(MoreFuncFragment.class);
    }

    /**
     * Read in initEditText, so it applies only when set before the view is created.
     */
    public void setInputMaxLength(int inputMaxLength) {
        mInputMaxLength = inputMaxLength;
    }

    private InputListener mInputListener;
    /**
     * Text from initMessage; a non-empty value blocks draft restore.
     */
    String initString = null;

    public InputListener getInputListener() {
        return mInputListener;
    }

    public void setInputListener(InputListener listener) {
        mInputListener = listener;
    }

    public void setShowRoomPhiz(boolean showRoomPhiz) {
        this.showRoomPhiz = showRoomPhiz;
    }

    public boolean isShowFastInput() {
        return isShowFastInput;
    }

    public void setShowFastInput(boolean b) {
        setShowFastInput(b, true);
    }

    /**
     * Before binding, fiv is null and only the flag is stored; initFastInput applies it later.
     * With changeHeight true, the board height for the current state is posted, so it is reported
     * after this change is processed.
     */
    public void setShowFastInput(boolean b, boolean changeHeight) {
        isShowFastInput = b;
        if (fiv != null) {
            if (b) {
                fiv.setVisibility(View.VISIBLE);
            } else {
                fiv.setVisibility(View.GONE);
            }
            if (getBoardListener() != null && changeHeight) {
                switch (getBoradStatus()) {
                    case KEYBOARD:
                        getHander().post(() -> getBoardListener().onBoardHeightChange(getKeyBoardHeight()));
                        break;
                    case NONE:
                        getHander().post(() -> getBoardListener().onBoardHeightChange(0));
                        break;
                    case PHIZBOARD:
                        getHander().post(() -> getBoardListener().onBoardHeightChange(calcPhizBoardHeight()));
                        break;
                }
            }
        }
    }

    public void setTalkTimeSeconds(int talkTimeSeconds) {
    }

    public int getTalkTimeSeconds() {
        return talkTimeSeconds;
    }

    public PhizInputFilter getPhizFilter() {
        return mPhizFilter;
    }

    public void setPhizFilter(PhizInputFilter filter) {
        mPhizFilter = filter;
    }

    protected boolean checkLogic() {
        // Anonymous accounts are sent to third-party login and the action is refused. The state
        // button, send button and touch handler all check this first.
        if (Session.getCurrentAccount().isAnonymous()) {
            LoginByThirdActivity.launch(getActivity());
            return false;
        }
        return true;
    }

    /**
     * Subclass side views; returning null hides that side.
     */
    protected abstract View onCreateExtraLeft();

    protected abstract View onCreateExtraRight();

    /**
     * Hook called just before the InputListener on each accepted send. It is empty here.
     */
    protected void onSend(String value) {

    }

    public interface InputListener {
        void onSend(String value);
    }

    public interface PhizInputFilter {
        public boolean onFilter(String value);
    }

    /**
     * Full send-button width, 48dp in pixels, computed when the instance is built.
     */
    int sendBtnWidth = UIUtil.getInstance().dp2px(48);

    @Override
    protected int onGetPhizBoardHeight() {
        return 0;
    }
}
