/*
 * Offers a single-line text input, built on InputFragment, that hands the entered text to a
 * caller-supplied InputListener and closes when the listener accepts it. Settings made before the
 * view exists are handled two ways. The input type and the extra left and bottom views are stored
 * and applied in onViewCreated, while the text and filter setters act only on an existing
 * EditText. onViewCreated finds the views, applies the stored state, and installs the Done-key and
 * confirm-button handlers that call the listener. Extra views are moved into two LinearLayout
 * slots, which are hidden while empty.
 */
package cn.symetix.gallavia.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.phiz.PhizFragment;

import com.garretra.kshare.KShareApplication;

public class PlayerRedBagInputFragment extends InputFragment {

    private EditText et_msg;
    private TextView tv_confirm;
    private int mInputType = InputType.TYPE_CLASS_TEXT;
    private View mExtraLeftView;
    private boolean mExtraLeftVisible = false;
    private LinearLayout ll_extra_left;
    private View mExtraBottomView;
    private boolean mExtraBottomVisible = false;
    private LinearLayout ll_extra_bottom;
    private InputListener mInputListener;

    /**
     * Built through Fragment.instantiate with the application context, which attaches the
     * arguments bundle carrying the CLOSE_INPUT close mode.
     */
    public static PlayerRedBagInputFragment getInstance() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mCloseMode", InputFragment.CLOSEMODE.CLOSE_INPUT);
        PlayerRedBagInputFragment fragment = (PlayerRedBagInputFragment) Fragment.instantiate(KShareApplication.getInstance(), PlayerRedBagInputFragment.class.getName(), bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        et_msg = (EditText) view.findViewById(R.id.et_msg);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        ll_extra_left = (LinearLayout) view.findViewById(R.id.ll_extra_left);
        ll_extra_bottom = (LinearLayout) view.findViewById(R.id.ll_extra_bottom);
        et_msg.setInputType(mInputType);
        // The default cap is 15 characters. setInputFilter and setInputFilters replace this array,
        // but calls made before this point had no effect because et_msg was still null.
        et_msg.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        updateExtraLeft();
        updateExtraBottom();

        // With a listener set, Done closes the input only when onComplete accepts the text. With
        // no listener, Done returns false and closeInput is not called, unlike the confirm button
        // below.
        et_msg.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                final Editable editable = et_msg.getText();
                if(null != mInputListener) {
                    if(mInputListener.onComplete(editable.toString())) {
                        closeInput();
                        return false;
                    }
                    // keep the input open and consume the action when the text is rejected
                    return true;
                }
            }
            return false;
        });

        // The button closes the input when no listener is set or when onComplete returns true. A
        // rejected text leaves the input open for editing.
        tv_confirm.setOnClickListener(v -> {
            final Editable editable = et_msg.getText();
            if(null == mInputListener || mInputListener.onComplete(editable.toString())) {
                closeInput();
            }
        });
    }

    @Override
    public PhizFragment onCreatePhizFragment(PhizFragment.TYPE type) {
        return null;
    }

    @Override
    public EditText onGetEditText() {
        return et_msg;
    }

    @Override
    public String onGetDraftKey() {
        return null;
    }

    @Override
    protected int onGetPhizBoardHeight() {
        return 0;
    }

    @Override
    public View onCreateExtraView() {
        return View.inflate(getContext(), R.layout.fragment_player_redbag_input, null);
    }

    public void setInputListener(InputListener inputListener) {
        mInputListener = inputListener;
    }

    /**
     * The value is stored, so onViewCreated applies it when the view does not exist yet; otherwise
     * it is applied at once.
     */
    public void setInputType(int inputType) {
        mInputType = inputType;
        if(null != et_msg) {
            et_msg.setInputType(mInputType);
        }
    }

    /**
     * Has no effect before onViewCreated. The cursor is moved to the end of the new text.
     */
    public void setText(String text, String hint) {
        if(null != et_msg) {
            et_msg.setText(text);
            et_msg.setHint(hint);
            et_msg.setSelection(et_msg.length());
        }
    }

    /**
     * Replaces all filters with a single length cap of max characters. Like setInputFilters, it
     * does nothing before the view exists.
     */
    public void setInputFilter(int max) {
        if(null != et_msg) {
            et_msg.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        }
    }

    public void setInputFilters(InputFilter[] filters) {
        if(null != et_msg) {
            et_msg.setFilters(filters);
        }
    }

    /**
     * Passing null behaves like clearExtraLeft. Before onViewCreated the view is only stored,
     * because updateExtraLeft returns early until ll_extra_left is found.
     */
    public void setExtraLeftView(View extraLeftView) {
        mExtraLeftView = extraLeftView;
        mExtraLeftVisible = null != mExtraLeftView;
        updateExtraLeft();
    }

    public void clearExtraLeft() {
        mExtraLeftView = null;
        mExtraLeftVisible = false;
        updateExtraLeft();
    }

    public void setExtraBottomView(View extraBottomView) {
        mExtraBottomView = extraBottomView;
        mExtraBottomVisible = null != mExtraBottomView;
        updateExtraBottom();
    }

    public void clearExtraBottom() {
        mExtraBottomView = null;
        mExtraBottomVisible = false;
        updateExtraBottom();
    }

    private void updateExtraLeft() {
        if(null == ll_extra_left) return;
        ll_extra_left.removeAllViews();
        if(null != mExtraLeftView) {
            // A View can have only one parent and addView throws if it already has one, so the
            // view is detached first. This also lets the same view be set again after an earlier
            // call added it here.
            if(mExtraLeftView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) mExtraLeftView.getParent();
                parent.removeView(mExtraLeftView);
            }
            ll_extra_left.addView(mExtraLeftView);
        }
        // The slot is shown only while it holds a view, and GONE collapses its space when it is
        // cleared.
        ll_extra_left.setVisibility(mExtraLeftVisible && null != mExtraLeftView ? View.VISIBLE : View.GONE);
    }

    private void updateExtraBottom() {
        if(null == ll_extra_bottom) return;
        ll_extra_bottom.removeAllViews();
        if(null != mExtraBottomView) {
            if(mExtraBottomView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) mExtraBottomView.getParent();
                parent.removeView(mExtraBottomView);
            }
            ll_extra_bottom.addView(mExtraBottomView);
        }
        ll_extra_bottom.setVisibility(mExtraBottomVisible && null != mExtraBottomView ? View.VISIBLE : View.GONE);
    }

    /**
     * onComplete returns true to accept the text and close the input, or false to keep it open.
     */
    public interface InputListener {
        boolean onComplete(String msg);
    }
}
