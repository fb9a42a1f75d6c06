/*
 * Shows an anchor's level and two score figures, swapping two stacked bars every PERIOD_SECONDS
 * with a slide-and-fade. initView inflates the small or normal layout and builds one
 * AnimatorHelper per bar. setData loads the avatar into both icons and makes the whole view open a
 * link on tap, while updateData parses its text fields, fills the numbers and starts the rotation
 * on its first call. Detaching from the window cancels the timer and clears started, so a later
 * updateData restarts it.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.RunningNumbers;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.GuangChang;

import java.util.Timer;
import java.util.TimerTask;

public class McRankingView extends LinearLayout {
    public ViewGroup bar;
    public ViewGroup bar2;
    public ImageView iv_icon;
    public ImageView iv_icon2;
    public TextView tv_level;
    public RunningNumbers numbers;
    public RunningNumbers numbers2;
    public ViewGroup ll_score2;
    public TextView tv_first;
    public ViewGroup ll_score;
    private AnimatorHelper helperScrore;
    private AnimatorHelper helperScrore2;

    /**
     * Picks the small layout; only the three-argument constructor sets it, and it does so before
     * initView reads it.
     */
    private boolean isSmall = false;
    /**
     * Which bar is showing, 0 for bar and 1 for bar2; changeContent toggles it.
     */
    private int curr = 0;
    /**
     * Slide distance in pixels, converted from 45dp in initView.
     */
    private float height = 0;
    /**
     * Keeps updateData from scheduling the rotation more than once on the same timer.
     */
    private boolean started = false;

    private Timer timer = new Timer();

    public static final int PERIOD_SECONDS = 15;

    public McRankingView(Context context) {
        super(context);
        initView();
    }

    public McRankingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public McRankingView(Context context, boolean isSmall) {
        super(context);
        this.isSmall = isSmall;
        initView();
    }

    private void initView() {
        int res = isSmall ? R.layout.layout_mc_ranking_small : R.layout.layout_mc_ranking;
        View root = View.inflate(getContext(), res, null);
        ButterKnife.bind(this, root);
        // Each helper animates its own bar over one second.
        helperScrore = new AnimatorHelper(bar, 1 * 1000);
        helperScrore2 = new AnimatorHelper(bar2, 1 * 1000);
        height = DisplayUtils.dip2px(getContext(), 45);
        numbers.setNumber(0);
        numbers2.setNumber(0);

        addView(root);

    }

    /**
     * With curr 0, bar slides from 0 up to -height and fades out while bar2 rises from height to 0
     * and fades in; curr 1 runs the reverse. At a height of 90 px, bar moves from 0 to -90 and
     * bar2 from 90 to 0.
     */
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

    /**
     * Returns without change when there is no context or user, or the host Activity is finishing
     * or, from API 17, destroyed, since Glide cannot load into a destroyed Activity.
     */
    public void setData(User user, String url) {
        if (getContext() == null) {
            return;
        }

        if (user == null) {
            return;
        }
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed()) {
                return;
            }
        }
        // Load errors are swallowed, leaving the icons as they were.
        try {
            GlideApp.with(getContext()).load(user.mFace).into(iv_icon);
            GlideApp.with(getContext()).load(user.mFace).into(iv_icon2);
        } catch (Exception e) {
        }
        // Each tap parses url into an item and opens it; the lambda captures url, so the latest
        // setData call decides the target.
        setOnClickListener((View)->{
            final GuangChang.Item item = URLUtils.parseUrlToItem(url);
            UIUtils.GuangChangItemEntryReal(getContext(), item, true, false);
        });
    }

    /**
     * The rotation is started first; each field is then parsed on its own, so an unparsable level
     * shows 99 and unparsable scores show 0.
     */
    public void updateData(String level, String weekly, String total) {
        startChangeContent();
        int lv = 99;
        try {
            lv = Integer.parseInt(level);
        } catch (Exception e) {
        }
        long week = 0;
        long t = 0;
        try {
            week = Long.parseLong(weekly);
        } catch (Exception e) {
        }
        try {
            t = Long.parseLong(total);
        } catch (Exception e) {
        }
        tv_level.setText(String.format(getResources().getString(R.string.mc_level), lv));
        numbers.setNumber(week);
        // Level 1 hides the second score row and shows tv_first instead; any other level shows
        // total in numbers2. Level "3", weekly "120" and total "4500" show level 3, 120 and 4500.
        if (lv == 1) {
            tv_first.setVisibility(VISIBLE);
            ll_score2.setVisibility(INVISIBLE);
        } else {
            tv_first.setVisibility(INVISIBLE);
            ll_score2.setVisibility(VISIBLE);
            numbers2.setNumber(t);
        }
    }

    private void startChangeContent() {
        if (started) {
            return;
        }
        started = true;
        // The first run is immediate, so the bars swap at once, then every 15 s; each run is
        // posted to the UI thread because TimerTask runs on the timer's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(() -> changeContent());
            }
        }, 0, PERIOD_SECONDS * 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After cancel the Timer cannot be reused, so a fresh one is prepared and the next
        // updateData call restarts the rotation.
        timer.cancel();
        timer = new Timer();
        started = false;
    }
}
