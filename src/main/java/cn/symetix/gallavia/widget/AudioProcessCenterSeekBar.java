/*
 * Draws a seek bar whose fill grows outward from its middle: to the left below half of max and to
 * the right above it. On attach it posts init, which needs the bar's measured width and a
 * RelativeLayout parent. Init adds a background image and a frame holding floatLineView to that
 * parent, behind the bar. Progress reaches refreshUi through setProgress or, once
 * setOnSeekBarChangeListener has been called, through the wrapped listener; refreshUi sizes and
 * anchors floatLineView around the centre. Until init has run, refreshUi does nothing, and
 * setProgress defers its redraw with post.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.utils.ULog;

/**
 * 中间两边拖动的SeekBar
 */
public class AudioProcessCenterSeekBar extends SeekBar {

    /**
     * The coloured line drawn inside the frame; it is null until init, and that null is how
     * onAttachedToWindow and setProgress tell that init has not run.
     */
    private ImageView floatLineView;
    private ImageView rightButton;
    private ImageView leftButton;
    /**
     * Bar width captured in init; refreshUi derives both the half-width and the per-step width
     * from it.
     */
    int totalWidth;

    public AudioProcessCenterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        // The native progress drawing is made transparent so only floatLineView shows the fill.
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The cast throws if the bar does not sit directly in a RelativeLayout.
        final RelativeLayout parent = (RelativeLayout) getParent();
        ULog.out("CenterSeekBar.getWidth:" + getWidth());
        ULog.out("CenterSeekBar.parent.getWidth:" + parent.getWidth());
        totalWidth = getWidth();

        ImageView seekbarBackground = new ImageView(getContext());
        seekbarBackground.setImageResource(R.drawable.shape_seekbar_background);
        seekbarBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams centerBkLayoutParams = new RelativeLayout.LayoutParams(getWidth(), DisplayUtils.dip2px(getContext(), 40));
        centerBkLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Index 0 puts the 40dp background under every existing child of the parent, centred in
        // the parent.
        parent.addView(seekbarBackground, 0, centerBkLayoutParams);

        RelativeLayout progressFrameLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams progressFrameLayoutLayoutParams = new RelativeLayout.LayoutParams(getWidth(), DisplayUtils.dip2px(getContext(), 30));
        progressFrameLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Index 1 stacks the 30dp frame above the background but under the parent's earlier
        // children, aligned to the parent's bottom.
        parent.addView(progressFrameLayout, 1, progressFrameLayoutLayoutParams);

        floatLineView = new ImageView(getContext());
        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        progressFrameLayout.addView(floatLineView, leftLayoutParams);

        if (getProgress() == getMax() / 2) {
            refreshUi(getMax() / 2);
        } else {
            refreshUi(getProgress());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ULog.out("floatLineView:" + floatLineView);
        // Once floatLineView exists, re-attaching does not rebuild the views. Posting lets layout
        // give the bar a width before init reads it.
        if (floatLineView == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
        // l may be null; it is called on every change when set. Each change also redraws the bar.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (l != null) l.onProgressChanged(seekBar, progress, fromUser);

                refreshUi(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (l != null) l.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (l != null) l.onStopTrackingTouch(seekBar);
            }
        });
    }

    @Override
    public synchronized void setProgress(final int progress) {
        super.setProgress(progress);
        ULog.out("CenterSeekBar.setProgress:" + progress + "---floatLineView is null?" + (floatLineView == null));
        if (floatLineView == null || floatLineView.getLayoutParams() == null) {
            // 有时候调用这个方法时floatLineView还未初始化完成或初始化未完成
            // 因此需要主动给它赋值
            post(new Runnable() {
                @Override
                public void run() {
                    refreshUi(progress);
                }
            });
        } else {
            refreshUi(progress);
        }
    }

    /**
     * Example with max 100 and totalWidth 600: half is 50 and each step is 6px. Progress 20 gives
     * count 30 and a 180px line with a 300px right margin, aligned right, so it ends at the centre
     * and reaches left. Progress 80 mirrors this with a 300px left margin, aligned left.
     */
    private void refreshUi(int progress) {
        if (floatLineView != null && floatLineView.getLayoutParams() != null) {
            ULog.out("CenterSeekBar.setProgress:" + progress + "--------max:" + getMax());
            int max = getMax();
            int haltMax = max / 2;
            int count = Math.abs(haltMax - progress);
            int width = totalWidth / 2;
            // Integer division drops the remainder, so with max 100 and width 650 each step is 6px
            // and a full half-line is 300px, not 325.
            int perWidth = totalWidth / (max);
            int displayWidth = perWidth * count;
            ULog.out("CenterSeekBar.count" + count + "--perWidth" + perWidth + "--width" + displayWidth);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatLineView.getLayoutParams();
            // Going by the branches below, -1 means progress under half and fills left of centre,
            // and 1 means over half and fills right.
            int pos = 0;//1为左,-1为右
            if (progress < haltMax) pos = -1;
            else if (progress > haltMax) pos = 1;
            ULog.out("CenterSeekBar.pos:" + pos);

            switch (pos) {
                case -1:
                    layoutParams.setMargins(0, 0, width, 0);//原角在右边
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    floatLineView.setImageResource(R.drawable.shape_seekbar_delay_progress_right);
                    layoutParams.width = displayWidth;
                    break;
                // At exactly half the line collapses to zero width and loses both alignment rules;
                // the margins from the previous side stay set.
                case 0:
                    layoutParams.width = 0;
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 1:
                    layoutParams.setMargins(width, 0, 0, 0);//原角在左边
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    floatLineView.setImageResource(R.drawable.shape_seekbar_delay_progress_left);
                    layoutParams.width = displayWidth;
                    break;
            }
            // Setting the params again makes the view request a new layout with the changed width,
            // margins and rules.
            floatLineView.setLayoutParams(layoutParams);
        }
    }
}
