/*
 * Builds the camera's beauty panel in code and turns its controls into calls on the host's
 * IEffectCallback. It keeps the current beauty strength, filter path and filter strength in
 * fields. The bars set those fields and notify the host, while resetToDefault and recoverLastTimes
 * change them from outside and then move the bars, which may not exist yet. saveLastTimes writes
 * the fields through EffectPresenter and recoverLastTimes reads them back. The callback must be
 * set before recoverLastTimes for the host to hear the restored values.
 */
package com.gallavia.douyin.ui.fragment.effect;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.gallavia.douyin.base.ICheckAvailableCallback;
import com.gallavia.douyin.presenter.EffectPresenter;
import com.gallavia.douyin.ui.view.ProgressBar;

/**
 * The beauty panel of the camera: the beauty strength (pb_effect, the beauty composer node) and
 * the filter strength (pb_effect2), a "default" button that offers to reset them, and an empty
 * area that closes the panel. Choices go to the host through IEffectCallback and are kept by
 * EffectPresenter (saveLastTimes / recoverLastTimes).
 */
public class EffectFragment extends Fragment {
    /** The composer node of the beauty effect and its strength key. */
    public static final String NODE_BEAUTY = "beauty";
    public static final String KEY_SMOOTH = "smooth";
    /** Tab types for resetToDefault. */
    public static final int TAB_BEAUTY = EffectPresenter.TYPE_BEAUTY;
    /**
     * TAB_FILTER is 0 and TAB_BEAUTY is 65536, so resetToDefault can tell them apart. Any other
     * value resets beauty.
     */
    public static final int TAB_FILTER = 0;

    public interface IEffectCallback {
        void updateComposeNodes(String[] nodes);

        /**
         * This default ignores the tags and forwards only the nodes.
         */
        default void updateComposeNodes(String[] nodes, String[] tags) {
            updateComposeNodes(nodes);
        }

        void updateComposerNodeIntensity(String path, String key, float intensity);

        void onFilterSelected(String path);

        void onFilterValueChanged(float value);

        void onDefaultClick();

        boolean showResetDialog(String type, int tabType);

        void onOtherEmptyClick();
    }

    private IEffectCallback mCallback;
    private ICheckAvailableCallback mCheckAvailableCallback;
    private final EffectPresenter mPresenter = new EffectPresenter();
    private ProgressBar mBeautyBar;
    private ProgressBar mFilterBar;
    private float mBeauty;
    private float mFilterIntensity;
    private String mFilterPath = "";

    public EffectFragment setCallback(IEffectCallback callback) {
        mCallback = callback;
        return this;
    }

    public EffectFragment setCheckAvailableCallback(ICheckAvailableCallback callback) {
        mCheckAvailableCallback = callback;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setId(R.id.rootView);
        root.setOrientation(LinearLayout.VERTICAL);
        // Black at alpha 0xCC of 0xFF, so the preview shows through the panel.
        root.setBackgroundColor(0xCC000000);

        View empty = new View(context);
        empty.setOnClickListener(v -> {
            if (mCallback != null) mCallback.onOtherEmptyClick();
        });
        // Height 0 with weight 1 lets the empty view take all the height the bars and button
        // leave. A tap there calls onOtherEmptyClick.
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mBeautyBar = new ProgressBar(context);
        mBeautyBar.setId(R.id.pb_effect);
        mBeautyBar.setOnProgressChangedListener((bar, progress, fromUser) -> {
            // Changes with fromUser false are ignored, so only the user's drags reach the host.
            if (!fromUser) return;
            // If the host refuses TAB_BEAUTY, the drag is dropped and mBeauty keeps its old value.
            if (mCheckAvailableCallback != null && !mCheckAvailableCallback.checkAvailable(TAB_BEAUTY)) return;
            setBeauty(progress);
        });
        root.addView(mBeautyBar, barParams(context));

        mFilterBar = new ProgressBar(context);
        mFilterBar.setId(R.id.pb_effect2);
        mFilterBar.setOnProgressChangedListener((bar, progress, fromUser) -> {
            if (!fromUser) return;
            // The filter bar has no availability check. It stores the strength and passes it on,
            // leaving the filter path unchanged.
            mFilterIntensity = progress;
            if (mCallback != null) mCallback.onFilterValueChanged(progress);
        });
        root.addView(mFilterBar, barParams(context));

        TextView reset = new TextView(context);
        reset.setText("默认");
        reset.setTextColor(Color.WHITE);
        reset.setGravity(Gravity.CENTER);
        reset.setOnClickListener(v -> {
            if (mCallback == null) return;
            mCallback.onDefaultClick();
            // If the host returns false (it shows no dialog), both tabs are reset here at once.
            // When it returns true, nothing is reset here.
            if (!mCallback.showResetDialog("恢复默认效果?", TAB_BEAUTY)) {
                resetToDefault(TAB_BEAUTY);
                resetToDefault(TAB_FILTER);
            }
        });
        root.addView(reset, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Values set before the view existed, by recoverLastTimes or resetToDefault, appear on the
        // bars once they are made.
        mBeautyBar.setProgress(mBeauty);
        mFilterBar.setProgress(mFilterIntensity);
        return root;
    }

    private static LinearLayout.LayoutParams barParams(Context context) {
        // Converts 40 dp to pixels; at density 2.75 the bars are 110 px tall.
        int h = (int) (40 * context.getResources().getDisplayMetrics().density);
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
    }

    private void setBeauty(float value) {
        mBeauty = value;
        if (mCallback != null) {
            // A strength above 0 turns the beauty node on, and 0 sends an empty node list. The
            // intensity is sent either way, so setBeauty(0) removes the node and zeroes its smooth
            // key.
            mCallback.updateComposeNodes(value > 0 ? new String[]{NODE_BEAUTY} : new String[0]);
            mCallback.updateComposerNodeIntensity(NODE_BEAUTY, KEY_SMOOTH, value);
        }
    }

    /** Puts a tab back to no effect (TAB_BEAUTY, or TAB_FILTER for the filter). */
    public void resetToDefault(int tabType) {
        if (tabType == TAB_FILTER) {
            mFilterPath = "";
            mFilterIntensity = 0;
            // An empty path tells the host that no filter is chosen.
            if (mCallback != null) mCallback.onFilterSelected("");
            // The bars are null until onCreateView has run.
            if (mFilterBar != null) mFilterBar.setProgress(0);
        } else {
            setBeauty(0);
            if (mBeautyBar != null) mBeautyBar.setProgress(0);
        }
    }

    /** The panel closes: nothing to undo here (the sticker panel clears its choice). */
    public void onClose() {
    }

    public void saveLastTimes(Context context) {
        // Beauty counts as on only when its strength is above 0, so a saved 0 is not restored.
        mPresenter.saveLastTime(context, EffectPresenter.TYPE_BEAUTY, mBeauty > 0, mBeauty);
        mPresenter.saveLastTimeFilter(context, mFilterPath, mFilterIntensity);
    }

    /** Sets the effects of last time again and tells the host. */
    public void recoverLastTimes(Context context) {
        // When beauty was off last time, mBeauty keeps its current value.
        if (mPresenter.getLastTimeEnable(context, EffectPresenter.TYPE_BEAUTY)) {
            setBeauty(mPresenter.getLastTimeIntensity(context, EffectPresenter.TYPE_BEAUTY));
        }
        mFilterPath = mPresenter.getLastTimeFilterPath(context);
        mFilterIntensity = mPresenter.getLastTimeFilterIntensity(context);
        // An empty saved path means no filter, and the host hears nothing. The stored intensity is
        // still loaded into the field and the bar.
        if (mCallback != null && !mFilterPath.isEmpty()) {
            mCallback.onFilterSelected(mFilterPath);
            mCallback.onFilterValueChanged(mFilterIntensity);
        }
        if (mBeautyBar != null) mBeautyBar.setProgress(mBeauty);
        if (mFilterBar != null) mFilterBar.setProgress(mFilterIntensity);
    }
}
