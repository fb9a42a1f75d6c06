/*
 * Demo screen that drives a GiftChallengeView through its display states with fixed sample values,
 * one button per state, plus a toggle that feeds it a rising advanced score once per second. The
 * view is set up once in onCreate; after that each button sets a countdown and calls one show
 * method. The timed loop shares progressDemoRunning, progressDemoRunnable and progressDemoScore
 * with stopAdvancedProgressDemo, which every other button and onDestroy call first, so loop ticks
 * cannot overwrite the state just chosen.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

/**
 * GiftChallengeView 本地展示方案对照页（非正式功能页）。
 *
 * @see GiftChallengeView
 */
public class GiftChallengeDemoActivity extends BaseFragmentActivity {

    private GiftChallengeView giftChallengeView;
    private Button btnAdvancedProgressDemo;

    /**
     * Built with the no-argument constructor during field initialisation, so it posts to the
     * looper of the thread that creates the activity, and every loop tick runs there.
     */
    private final Handler progressDemoHandler = new Handler();
    private Runnable progressDemoRunnable;
    /**
     * Score passed to setAdvancedGiftScore; it is reset to 0 on each start and whenever it passes
     * 1600.
     */
    private int progressDemoScore;
    /**
     * True only between start and stop; the runnable returns early once it is false.
     */
    private boolean progressDemoRunning;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, GiftChallengeDemoActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_challenge_demo);
        bindViews();
        // Must run after bindViews, because it dereferences giftChallengeView, which is null until
        // bound.
        initGiftChallengeView();
        initActions();
    }

    private void bindViews() {
        giftChallengeView = (GiftChallengeView) findViewById(R.id.gift_challenge_view);
    }

    private void initGiftChallengeView() {
        giftChallengeView.setBaseInfo("加油冲关", "守护之星");
        giftChallengeView.setTargetGiftCount(5);
        // Five thresholds; the progress loop's 0–1600 range spans all of them.
        giftChallengeView.setAdvanceLevels(15, 150, 300, 800, 1500);
        giftChallengeView.setCountdownSeconds(82);
        giftChallengeView.showIdle();
    }

    private void initActions() {
        Button settingBtn = (Button) findViewById(R.id.btn_open_gift_challenge_setting);
        Button idleBtn = (Button) findViewById(R.id.btn_idle);
        Button challengingBtn = (Button) findViewById(R.id.btn_challenging);
        Button urgentBtn = (Button) findViewById(R.id.btn_urgent);
        Button advancedBtn = (Button) findViewById(R.id.btn_advanced);
        // Kept in a field because start and stop relabel this button to show whether the loop is
        // on.
        btnAdvancedProgressDemo = (Button) findViewById(R.id.btn_advanced_progress_demo);
        Button mockNextBtn = (Button) findViewById(R.id.btn_mock_next_state);
        settingBtn.setOnClickListener(v -> {
            stopAdvancedProgressDemo();
            // Opens the settings screen with a fixed sample rid and no seed data.
            GiftChallengeSettingActivity.launch(this, "demo_rid", null);
        });

        idleBtn.setOnClickListener(v -> {
            stopAdvancedProgressDemo();
            giftChallengeView.setCountdownSeconds(82);
            giftChallengeView.showIdle();
        });

        challengingBtn.setOnClickListener(v -> {
            stopAdvancedProgressDemo();
            giftChallengeView.setCountdownSeconds(65);
            giftChallengeView.showChallenging(16);
        });

        urgentBtn.setOnClickListener(v -> {
            stopAdvancedProgressDemo();
            giftChallengeView.setCountdownSeconds(10);
            giftChallengeView.showUrgentNoGift(0);
        });

        advancedBtn.setOnClickListener(v -> {
            stopAdvancedProgressDemo();
            giftChallengeView.setCountdownSeconds(60);
            giftChallengeView.showAdvanced(16);
        });

        Button resurrectionBtn = (Button) findViewById(R.id.btn_resurrection);
        Button challengeFailedBtn = (Button) findViewById(R.id.btn_challenge_failed);
        Button challengeSuccessBtn = (Button) findViewById(R.id.btn_challenge_success);

        resurrectionBtn.setOnClickListener(v -> {
            stopAdvancedProgressDemo();
            giftChallengeView.showResurrectionRequest(20, 12345);
        });

        challengeFailedBtn.setOnClickListener(v -> {
            stopAdvancedProgressDemo();
            giftChallengeView.showChallengeFailed(5, -16, "攻击之王");
        });

        challengeSuccessBtn.setOnClickListener(v -> {
            stopAdvancedProgressDemo();
            giftChallengeView.showChallengeSuccess(16, "守护之星");
        });

        btnAdvancedProgressDemo.setOnClickListener(v -> toggleAdvancedProgressDemo());

        mockNextBtn.setOnClickListener(v -> {
            stopAdvancedProgressDemo();
            giftChallengeView.mockNextState();
        });
    }

    private void toggleAdvancedProgressDemo() {
        if (progressDemoRunning) {
            stopAdvancedProgressDemo();
        } else {
            startAdvancedProgressDemo();
        }
    }

    private void startAdvancedProgressDemo() {
        // Clears any earlier runnable first, so repeated starts never leave two loops posting in
        // parallel.
        stopAdvancedProgressDemo();
        progressDemoRunning = true;
        progressDemoScore = 0;
        giftChallengeView.setCountdownSeconds(60);
        // Levels and score are reset before the first tick, so the bar starts empty against the
        // same thresholds set in onCreate.
        giftChallengeView.setAdvanceLevels(15, 150, 300, 800, 1500);
        giftChallengeView.showAdvanced(0);
        giftChallengeView.setAdvancedGiftScore(0);
        if (btnAdvancedProgressDemo != null) {
            btnAdvancedProgressDemo.setText("进阶：每秒加进度演示（开）点我关");
        }
        progressDemoRunnable = new Runnable() {
            @Override
            public void run() {
                if (!progressDemoRunning) {
                    return;
                }
                // Adds 120 per second: 120, 240 … 1560 over thirteen ticks, then 1680 exceeds 1600
                // and wraps to 0, so the bar keeps crossing every level.
                progressDemoScore += 120;
                if (progressDemoScore > 1600) {
                    progressDemoScore = 0;
                }
                giftChallengeView.setAdvancedGiftScore(progressDemoScore);
                // Reposts itself; the chain ends only when stop removes it or the flag is false.
                progressDemoHandler.postDelayed(this, 1000);
            }
        };
        // The first tick comes one second after start, so score 0 stays on screen until then.
        progressDemoHandler.postDelayed(progressDemoRunnable, 1000);
    }

    private void stopAdvancedProgressDemo() {
        progressDemoRunning = false;
        if (progressDemoRunnable != null) {
            // Removing the pending callback and dropping the reference lets the next start create
            // a fresh runnable.
            progressDemoHandler.removeCallbacks(progressDemoRunnable);
            progressDemoRunnable = null;
        }
        if (btnAdvancedProgressDemo != null) {
            btnAdvancedProgressDemo.setText("进阶：每秒加进度演示（关）");
        }
    }

    @Override
    public void onDestroy() {
        // Stopping before destruction keeps queued ticks from touching the view of a destroyed
        // activity.
        stopAdvancedProgressDemo();
        super.onDestroy();
    }
}
