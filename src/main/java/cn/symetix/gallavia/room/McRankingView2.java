/*
 * Builds two rows from an AnchorRankRequest item and alternates them with a slide-and-fade on a
 * repeating timer. layout sets the slide height to twice the item height in dp, reads the
 * animation timings, adds the first two columns as stacked rows with the second pushed down by
 * height, and then starts the rotation. The timer period is animation_total minus
 * animation_duration, and each tick swaps the rows on the UI thread through changeContent.
 */
package cn.symetix.gallavia.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.requestobjs.AnchorRankRequest;

import java.util.Timer;
import java.util.TimerTask;

public class McRankingView2 extends RelativeLayout {
    private final String TAG = McRankingView2.class.getName();
    private Context context;
    private LayoutHelper layoutHelper;

    private AnimatorHelper helperScrore;
    private AnimatorHelper helperScrore2;
    /**
     * Visible row, 0 for the first and 1 for the second.
     */
    private int curr = 0;
    private float height;
    private int animation_duration = 1 * 1000; // 动画过程
    private int animation_total = 5 * 1000; // 播出+动画总时长

    /**
     * Set once the timer is scheduled; detaching cancels the timer but leaves this set, so
     * setStarted(false) is needed before startChangeContent will schedule again.
     */
    private boolean started = false;

    private Timer timer = new Timer();
    public static final int PERIOD_SECONDS = 15;

    public McRankingView2(Context context) {
        super(context);
        init(context);
    }

    public McRankingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public McRankingView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        layoutHelper = new LayoutHelper(context);
    }

    public void layout(AnchorRankRequest.ItemBean itemBean) {
        // The slide distance is double the item height; an item height of 20 gives 40dp.
        height = DisplayUtils.dip2px(context, itemBean.height * 2);

        // Timings arrive as seconds in text, so "1.5" becomes 1500 ms. On a parse error the
        // defaults stay, though a field assigned before the error keeps its new value.
        try {
            animation_duration = (int) (Float.valueOf(itemBean.animation_duration) * 1000);
            animation_total = (int) (Float.valueOf(itemBean.animation_total) * 1000);
        } catch (Exception e) {
        }

        // Only the first two columns are laid out; with fewer than two, no rows or helpers are
        // created.
        if (itemBean.item_column_array.size() > 1) {

            View line1 = layoutHelper.layoutLine(itemBean.item_column_array.get(0));
            addView(line1, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // localWidth grows to the largest of its current value and each added column's
            // localwidth.
            itemBean.localWidth = Math.max(itemBean.localWidth,itemBean.item_column_array.get(0).localwidth);

            View line2 = layoutHelper.layoutLine(itemBean.item_column_array.get(1));
            // The second row starts one slide below, so the first swap brings it up to 0.
            line2.setTranslationY(height);
            addView(line2, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            itemBean.localWidth = Math.max(itemBean.localWidth,itemBean.item_column_array.get(1).localwidth);

            helperScrore = new AnimatorHelper(line1, animation_duration);
            helperScrore2 = new AnimatorHelper(line2, animation_duration);

        }
        startChangeContent();
    }

    public void changeContent() {
        switch (curr) {
            case 0:
                helperScrore.updateProp(
                        new AnimatorHelper.PropHolder("translationY", 0, -height),
                        new AnimatorHelper.PropHolder("alpha", 1, 0)
                );
                helperScrore2.updateProp(
                        new AnimatorHelper.PropHolder("translationY", height, 0),
                        new AnimatorHelper.PropHolder("alpha", 0, 1)
                );
                curr = 1;
                break;
            case 1:
                helperScrore.updateProp(
                        new AnimatorHelper.PropHolder("translationY", height, 0),
                        new AnimatorHelper.PropHolder("alpha", 0, 1)
                );
                helperScrore2.updateProp(
                        new AnimatorHelper.PropHolder("translationY", 0, -height),
                        new AnimatorHelper.PropHolder("alpha", 1, 0)
                );
                curr = 0;
                break;
        }
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void startChangeContent() {
        // With the defaults, 5000 - 1000 = 4000 ms, so the first swap comes after 4 s and one
        // follows every 4 s. Timer.schedule rejects a negative delay or a non-positive period, so
        // animation_total must exceed animation_duration.
        int delay_animation_timer = animation_total - animation_duration;
        if (started) {
            return;
        }
        started = true;
        // Any earlier timer is cancelled and replaced, since a cancelled Timer cannot schedule
        // again.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(() -> changeContent());
            }
        }, delay_animation_timer, delay_animation_timer);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }
}
