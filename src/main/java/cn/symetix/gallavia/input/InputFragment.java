/*
 * An abstract input panel fragment that wraps the board container from KeyBoardPhizFragment in its
 * own layout, which has a content area, an optional extra strip, a keyboard/phiz slot and a blank
 * area v_emtpy. prepare adds the fragment to a FragmentManager and hides it at once, and show
 * later reveals it again, resets the closing state, optionally opens the keyboard and restores a
 * saved draft. Cancel triggers (a tap on the blank area, back, the keyboard hiding, home or app
 * switch) all go through notifyOnCancel, whose close mode decides whether only the board closes or
 * closeInput runs. closeInput slides the content down, hides the fragment, saves the draft and
 * tells the cancel listener, and the closing flag stays set until the next show. Phiz fragments
 * are cached by type and are told of keyboard height changes.
 */
package cn.symetix.gallavia.input;

import android.animation.Animator;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.customer.HomeWatcherReceiver;
import cn.symetix.gallavia.input.phiz.PhizFragment;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomListActivity;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.sp.DraftSp;
import cn.symetix.gallavia.utils.sp.ISp;

import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;
import java.util.Map;

public abstract class InputFragment extends KeyBoardPhizFragment implements HomeWatcherReceiver.HomeListener {

    public interface OnCancelListener {
        /**
         * Receives false when only the board was closed and the panel stays open, and true once
         * the panel itself has closed.
         */
        void onCancel(boolean canceled);
    }

    public interface KeyboardHeightChange {
        void onHeightChange(int newHeight);
    }

    /**
     * Read by notifyOnCancel: CAN_NOT_CLOSE only closes the board, CLOSE_INPUT_AFTER_BOARD_CLOSED
     * closes an open board first and the panel on a later cancel, and CLOSE_INPUT closes the panel
     * at once.
     */
    public enum CLOSEMODE {
        CAN_NOT_CLOSE,
        CLOSE_INPUT_AFTER_BOARD_CLOSED,
        CLOSE_INPUT
    }

    public View v_emtpy;
    public View ll_content;
    public ViewGroup ll_extra;
    public ViewGroup ll_keyboard_phiz;
    /**
     * The view built by the superclass onCreateView, which is placed inside ll_keyboard_phiz
     * instead of being returned as the root.
     */
    public View boardContainer;
    private OnCancelListener onCancelListener;
    /**
     * With this default, every cancel closes the whole panel unless setCloseMode changes it.
     */
    private CLOSEMODE mCloseMode = CLOSEMODE.CLOSE_INPUT;
    /**
     * Filled lazily by getPhizFragmentByType, and every cached fragment gets keyboard height
     * updates, not only the one that is showing.
     */
    private Map<PhizFragment.TYPE, PhizFragment> mPhizFragments = new HashMap<>();
    private PhizFragment mPhizFragment;
    protected FragmentManager mUsedManager;
    /**
     * When false, touches on v_emtpy are not consumed and pass through to the views beneath.
     */
    private boolean blankEnable = true;
    /**
     * When true, show() opens the panel without the soft keyboard.
     */
    public boolean show_emoji = false;
    /**
     * Time of the last keyboard hide, which onBackPressed uses to swallow a back press that
     * follows within 100 ms.
     */
    long hideKeyboardTime;
    private HomeWatcherReceiver homeReceiver;

    /**
     * A subclass can return false to veto saving or restoring a draft; both hooks allow it by
     * default.
     */
    protected boolean onSaveDraft(String editText) {
        return true;
    }
    protected boolean onRestoreDraft(String editText) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.boardContainer = super.onCreateView(inflater, container, savedInstanceState);

        // ll_extra starts INVISIBLE, so it keeps its layout space and getExtraHeight can measure
        // it before it is shown; onBoardHeightAnim makes it visible.
        View root = inflater.inflate(getViewRes(), null);
        v_emtpy = root.findViewById(R.id.v_emtpy);
        ll_content = root.findViewById(R.id.ll_content);
        ll_extra = root.findViewById(R.id.ll_extra);
        ll_keyboard_phiz = root.findViewById(R.id.ll_keyboard_phiz);

        View extraView = onCreateExtraView();
        if (extraView != null) {
            ll_extra.addView(extraView);
        }
        ll_keyboard_phiz.addView(this.boardContainer);
        ll_extra.setVisibility(View.INVISIBLE);
        return root;
    }

    public abstract View onCreateExtraView();
    public abstract PhizFragment onCreatePhizFragment(PhizFragment.TYPE type);
    protected int getViewRes() {
        return R.layout.fragment_input;
    }
    public abstract String onGetDraftKey();

    @Override
    protected void onBoardStatusChanged(BoardStatus status) {
    }

    /**
     * Returns -1 when there is no LiveRoomListActivity instance.
     */
    private int getCurrentPos() {
        LiveRoomListActivity ac = LiveRoomListActivity.get();
        return ac != null ? ac.getCurrentPos() : -1;
    }

    /**
     * The position is taken now and checked again inside the posted task, so if the list moved in
     * between (for example 3 became 4), the fragment is not added; mUsedManager is kept for later
     * show and hide calls.
     */
    public void prepare(final FragmentManager manager, final int id) {
        mUsedManager = manager;
        final int pos = getCurrentPos();
        ULog.d("lz99_", "input frag prepare " + hashCode() + ", pos: " + pos);
        getHander().post(() -> {
            if (isDetached()) return;

            int pos2 = getCurrentPos();
            // Only non-negative positions are compared. Position -1 (no list activity) never
            // skips.
            if (pos >= 0 && pos != pos2) {
                ULog.d("lz99_", "input frag " + hashCode() + " pos changed, skip");
                return;
            }

            try {
                KShareUtil.addNow(manager, InputFragment.this, id);
                // Hidden right after being added, so the panel is ready but unseen until show()
                // runs.
                hide();

                ULog.d("lz99_", "input frag " + hashCode() + " added " + pos);
            } catch (Exception e) {
                Log.e("lz99_", "input frag error " + hashCode() + ", pos: " + pos, e);
            }
        });
    }

    public void show() {
        show(!show_emoji);
    }

    public void show(boolean isShowKeyboard) {
        getHander().post(() -> {
            if (isDetached()) return;

            KShareUtil.show(mUsedManager, this);
            reset();
            // Clearing closing lets closeInput run again and makes isClosed return false.
            closing = false;
            if (ll_content != null) {
                // Undoes the downward offset that closeInput leaves on the content.
                ll_content.setTranslationY(0);
            }
            if (ll_extra != null) ll_extra.setVisibility(View.INVISIBLE);
            // The keyboard request is posted once more, so it runs after the show posted just
            // above.
            if (isShowKeyboard) getHander().post(this::showKeyBoard);

            restoreDraft();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        View view = getView();
        // If the view is still visible when the fragment stops, sliding is switched back on for
        // the activity through LiveRoomShareObject.
        if(view != null && view.getVisibility() == View.VISIBLE) {
            LiveRoomShareObject.enableSlide(getActivity(), true);
        }
    }

    public void hide() {
        KShareUtil.hide(mUsedManager, this);
    }

    public void saveDraft() {

        // The text is trimmed before saving, and an empty result is still saved, which replaces
        // any earlier draft under the same key.
        String content = onGetEditText().getText().toString().trim();
        String key = onGetDraftKey();
        if(!TextUtils.isEmpty(key) && onSaveDraft(content)) {
            DraftSp sp = ISp.BaseSp.getSp(getContext(), DraftSp.class);
            sp.save(key, content);
            ULog.out("InputFragment.Draft.onSave:key=" + key + ",value=" + content);
        }
    }

    public void restoreDraft() {
        String key = onGetDraftKey();
        // Nothing is restored without a key or when the stored draft is empty, and the cursor is
        // placed at the end of the restored text.
        if(!TextUtils.isEmpty(key)) {

            DraftSp sp = ISp.BaseSp.getSp(getContext(), DraftSp.class);
            String draft = sp.get(key);
            if(!TextUtils.isEmpty(draft) && onRestoreDraft(draft)) {
                onGetEditText().setText(draft);
                onGetEditText().setSelection(onGetEditText().getText().length());
                ULog.out("InputFragment.Draft.onRestore:key=" +key+ ",value=" +draft);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ULog.d("lz99_", "input frag create " + hashCode());
        // Registered here and removed in onDestroyView.
        this.registHomeReceiver();
        // The empty listener makes the content area clickable, so taps inside it are consumed and
        // do not reach the views beneath.
        ll_content.setOnClickListener(content -> {
        });

        v_emtpy.setOnTouchListener((v, event) -> {
            // While enabled, the blank area consumes the whole gesture and cancels once, on
            // ACTION_UP.
            if (blankEnable) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    notifyOnCancel();
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unregistHomeReceiver();
        clearHandler();
        ULog.d("lz99_", "input frag destory " + hashCode());
    }

    @Override
    public boolean onBackPressed() {
        // can't close and input board is not shown, skip back event, return false
        if (mCloseMode == CLOSEMODE.CAN_NOT_CLOSE && getBoradStatus() == BoardStatus.NONE) {
            return false;
        }

        // hide keyboard delay, avoid fast close the panel
        if (System.currentTimeMillis() - hideKeyboardTime < 100) {
            return true;
        }

        notifyOnCancel();
        return true;
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
        // A cancel is sent only while the status is still KEYBOARD, and the time is always
        // recorded for onBackPressed.
        if (getBoradStatus() == BoardStatus.KEYBOARD) {
            notifyOnCancel();
        }
        hideKeyboardTime = System.currentTimeMillis();
    }

    protected void notifyOnCancel() {
        notifyOnCancel(true);
    }

    /**
     * b is passed on as the anim flag of closeInput; home and app switch pass false, so the panel
     * closes without animation.
     */
    private void notifyOnCancel(boolean b) {
        ULog.out("InputFragment.notifyOnCancel:status=" +getBoradStatus());
        switch (mCloseMode) {
            case CAN_NOT_CLOSE:
                if (getBoradStatus() == BoardStatus.NONE) {
                    return;
                }
                this.closeBoard();
                notifyCloseListener(false);
                break;
            case CLOSE_INPUT_AFTER_BOARD_CLOSED:
                if (getBoradStatus() == BoardStatus.NONE) {
                    closeInput(b);
                } else {
                    closeBoard();
                    notifyCloseListener(false);
                }
                break;
            case CLOSE_INPUT:
                closeInput(b);
                break;
        }
    }

    private void notifyCloseListener(boolean b) {
        if (this.onCancelListener != null) {
            this.onCancelListener.onCancel(b);
        }
    }

    public void closeInput() {
        closeInput(true);
    }

    protected boolean closing = false;
    public void closeInput(boolean anim) {
        // Skipped once the activity is gone or finishing, and while an earlier close is still in
        // progress.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (closing) {
            // closing, skip
            return;
        }
        closing = true;

        ULog.out("InputFragment.closeInput:getHeight=" +ll_content.getHeight() +",anim=" + anim);

        // When animated, hiding, saving the draft and notifying the listener wait for the end of
        // the animation; without animation they happen at once, and hideInput runs right away in
        // both cases.
        if (anim) {
            AnimatorHelper helper = AnimatorHelper.obtain(ll_content, getAnimDuration());
            helper.setAnimatorListener(new AnimatorHelper.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // maybe activity is not exist
                    if (InputFragment.this.getContext() == null) {
                        return;
                    }

                    try {
                        InputFragment.this.hide();
                        InputFragment.this.saveDraft();
                        notifyCloseListener(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            helper.setInterpolator(new LinearInterpolator());
            // Animates translationY from its current value to the content height; for example,
            // with a height of 300 and translationY 0 it moves from 0 to 300, which pushes the
            // content fully below its own bottom edge.
            helper.updateProp(new AnimatorHelper.PropHolder("translationY", ll_content.getTranslationY(), ll_content.getHeight() * 1.f));
        } else {
            ll_content.setTranslationY(ll_content.getHeight());
            hide();
            saveDraft();
            notifyCloseListener(true);
        }
        hideInput();
    }


    //***************************************************************************************//
    //***********************************HomeWatcherReceiver.HomeListener********************//
    //***************************************************************************************//
    @Override
    public void onHomeClick() {
        // Both system events close without animation through notifyOnCancel(false).
        notifyOnCancel(false);
    }

    @Override
    public void onSwitchApp() {
        notifyOnCancel(false);
    }

    private void registHomeReceiver() {
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS, and only when the fragment is attached to an
        // activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (getActivity() != null) {
            this.homeReceiver = new HomeWatcherReceiver(this);
            getActivity().registerReceiver(homeReceiver, filter);
        }
    }

    private void unregistHomeReceiver() {
        if (getActivity() != null && homeReceiver != null) {
            getActivity().unregisterReceiver(this.homeReceiver);
            // Cleared so that a second call does nothing.
            this.homeReceiver = null;
        }
    }

    //***************************************************************************************//
    //**********************************KeyBoardPhizFragment*********************************//
    //***************************************************************************************//
    @Override
    protected void onBoardHeightAnim(int fromHeight, int toHeight, int param) {
        // param is the current animated board height, and the content is offset so the board
        // appears to grow or shrink under it.
        ll_extra.setVisibility(View.VISIBLE);
        int extraAreaHeight = getExtraHeight();
        int targetHeight = (fromHeight > toHeight ? fromHeight : toHeight) + extraAreaHeight;
        if (fromHeight < toHeight) {
            // board growing
            ll_content.setTranslationY(targetHeight - param - extraAreaHeight);
        } else {
            // board shrinking or unchanged; settle once the target height is reached
            ll_content.setTranslationY(fromHeight - param);
            // Going from 600 to 0, the offset rises from 0 to 600; when param equals toHeight, the
            // board height is set and the offset goes back to 0.
            if (param == toHeight) {
                setBoardHeight(toHeight);
                ll_content.setTranslationY(0f);
            }
        }
    }

    @Override
    protected void onKeyboardHeightChanged(int newHeight) {
        ULog.out("InputFragment.onKeyboardHeightChanged.newHeight=" +newHeight);
        // While the phiz board has a height, keyboard changes are not passed on, so the phiz
        // fragments keep their old height.
        if (onGetPhizBoardHeight() > 0) {
            // phiz is showing, ignore, keep old height
            return;
        }
        notifyPhizFragmentsHeightChange(newHeight);
    }

    private void notifyPhizFragmentsHeightChange(int height) {
        for (PhizFragment phizFragment : mPhizFragments.values()) {
            phizFragment.onKeyboardHeightChange(height);
        }
    }

    public PhizFragment getPhizFragmentByType(PhizFragment.TYPE type) {
        // Creates the fragment through onCreatePhizFragment on first use for a type and returns
        // the cached one after that.
        PhizFragment frag = mPhizFragments.get(type);
        if (frag == null) {
            frag = onCreatePhizFragment(type);
            mPhizFragments.put(type, frag);
        }
        return mPhizFragments.get(type);
    }

    public PhizFragment getShowingPhizFragment() {
        return mPhizFragment;
    }

    protected void pushPhizFrag(PhizFragment.TYPE type) {
        mPhizFragment = getPhizFragmentByType(type);
        // Every cached phiz fragment is told the phiz board height before the chosen one is pushed
        // into the board container.
        notifyPhizFragmentsHeightChange(calcPhizBoardHeight());
        KShareUtil.pushNested(getChildFragmentManager(), mPhizFragment, getBoardContainerId());
    }

    @Override
    protected int onGetExtraHeight() {
        return getExtraHeight();
    }

    protected void setExtraViewVisible(boolean b) {
        if (ll_extra != null) ll_extra.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    public int getExtraHeight() {
        // Returns 0 before the view exists and until ll_extra has been laid out.
        return ll_extra == null ? 0 : ll_extra.getHeight();
    }

    public boolean isClosed() {
        // Returns true from the start of closeInput, animation included, until the next show.
        return closing;
    }

    protected final void setExtraMarginBottom(int margin) {
        // ll_extra must have LinearLayout.LayoutParams, otherwise the cast throws.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_extra.getLayoutParams();
        lp.bottomMargin = margin;
        ll_extra.requestLayout();
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public OnCancelListener getOnCancelListener() {
        return this.onCancelListener;
    }

    public void setCloseMode(CLOSEMODE closeMode) {
        mCloseMode = closeMode;
    }

    public void setBlankEnable(boolean enable) {
        ULog.out("InputFragment.setBlankEnable:blankEnable=" +enable);
        blankEnable = enable;
    }

    /**
     * Adds the filter after any existing ones; for example, with two filters present the new array
     * has a length of 3 and the new filter at index 2. It does nothing when there is no EditText.
     */
    protected void addTextFilter(InputFilter filter) {
        EditText et = onGetEditText();
        if (et == null) {
            return;
        }

        InputFilter[] filters = et.getFilters();
        if(filters == null) {
            filters = new InputFilter[1];
            filters[0] = filter;
            et.setFilters(filters);
        } else {
            int newLen = (filters==null?0:filters.length) + 1;
            InputFilter[] newfilter = new InputFilter[newLen];
            System.arraycopy(filters, 0, newfilter, 0, filters.length);
            newfilter[newLen-1] = filter;
            et.setFilters(newfilter);

            ULog.out("addTextFilter:-----------newLen="+newLen);
            for(int i = 0; i < newLen; i++) {
                ULog.out("addTextFilter:name="+newfilter[i].getClass().getName());
            }
        }
    }

    public void simulateDelEvent() {
        // Sends a DEL key down and then up to the EditText, as a delete key press would.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        onGetEditText().onKeyDown(KeyEvent.KEYCODE_DEL, down);
        onGetEditText().onKeyUp(KeyEvent.KEYCODE_DEL, up);
    }
}
