package cn.symetix.gallavia.room.test;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.room.message.GameStatus;
import cn.symetix.gallavia.room.message.Lottery;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.User;

/**
 * The mic game panel of a room, drawn into the room's game layout: the lottery with its score
 * levels (the singer's score against each level, a button to draw while the game runs), the
 * wheel that turns to the drawn prize, the singer's score, and the score of a PK between two
 * mics. The panel is built from plain views; dismiss hides it, clean empties the layout.
 */
public class LiveGameController {
    private final Activity mActivity;
    private final ViewGroup mLayout;
    private LinearLayout mPanel;
    private TextView mTitle;
    private TextView mContent;
    private Button mAction;
    private ValueAnimator mTurning;
    private Lottery mLottery;
    private Runnable mOnTurned;

    public LiveGameController(Activity activity, ViewGroup layout) {
        mActivity = activity;
        mLayout = layout;
    }

    private void ensurePanel() {
        if (mPanel != null || mLayout == null || mActivity == null) {
            return;
        }
        mPanel = new LinearLayout(mActivity);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        mPanel.setBackgroundColor(0xCC222233);
        int pad = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
        mPanel.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(mActivity);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mContent = new TextView(mActivity);
        mContent.setTextColor(0xFFFFD970);
        mContent.setGravity(Gravity.CENTER);
        mAction = new Button(mActivity);
        mAction.setText("GO");
        mPanel.addView(mTitle);
        mPanel.addView(mContent);
        mPanel.addView(mAction);
        mLayout.addView(mPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void show(String title, CharSequence content) {
        ensurePanel();
        if (mPanel == null) {
            return;
        }
        mTitle.setText(title);
        mContent.setText(content);
        mAction.setVisibility(View.GONE);
        mAction.setOnClickListener(null);
        mPanel.setVisibility(View.VISIBLE);
        mLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the lottery: its levels against the current score; with canRequest a draw button
     * that calls onRequest. onTurned runs when the wheel has stopped on a drawn prize.
     */
    public void showLottery(Lottery lottery, GameStatus status, boolean canRequest, Runnable onRequest, Runnable onTurned) {
        mLottery = lottery;
        mOnTurned = onTurned;
        StringBuilder sb = new StringBuilder();
        int score = status != null ? status.mScore : 0;
        if (lottery != null && lottery.mLevels != null) {
            for (int i = 0; i < lottery.mLevels.length; i++) {
                int level = lottery.mLevels[i].mScore;
                sb.append(i + 1).append(": ").append(level).append(score >= level ? " \u2713" : "").append('\n');
            }
        }
        sb.append(score);
        show("Lottery", sb);
        if (mPanel != null && canRequest && onRequest != null) {
            mAction.setVisibility(View.VISIBLE);
            mAction.setOnClickListener(v -> {
                v.setEnabled(false);
                onRequest.run();
            });
            mAction.setEnabled(true);
        }
    }

    /** Turns the wheel through the levels and stops on the drawn prize, then calls onTurned. */
    public void startTurning(Lottery.LotteryItem item) {
        if (item == null) {
            return;
        }
        ensurePanel();
        if (mPanel == null) {
            return;
        }
        mAction.setVisibility(View.GONE);
        cancelTurning();
        final int steps = 3 * Math.max(1, mLottery != null && mLottery.mLevels != null ? mLottery.mLevels.length : 1) + item.mIndex;
        mTurning = ValueAnimator.ofInt(0, steps);
        mTurning.setDuration(2000);
        mTurning.addUpdateListener(a -> mContent.setText(String.valueOf((int) a.getAnimatedValue() % Math.max(1, steps - item.mIndex + 1))));
        mTurning.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mContent.setText(item.mName);
                if (mOnTurned != null) {
                    mOnTurned.run();
                }
            }
        });
        mTurning.start();
    }

    /** The singer's current game score. */
    public void showScore(User user, GameStatus status) {
        String name = user != null ? user.getFullName() : "";
        show(name, String.valueOf(status != null ? status.mScore : 0));
    }

    /** The running score of a PK between two mics. */
    public void showMcPkScore(User left, User right, McPkMessage.PK pk) {
        String l = left != null ? left.getFullName() : "";
        String r = right != null ? right.getFullName() : "";
        int ls = 0, rs = 0;
        if (pk != null) {
            McPkMessage.PK.Score a = left != null ? pk.getScoreByUid(left.mUid) : pk.fromScore;
            McPkMessage.PK.Score b = right != null ? pk.getScoreByUid(right.mUid) : pk.toScore;
            ls = a != null ? a.score : 0;
            rs = b != null ? b.score : 0;
        }
        show("PK", l + " " + ls + " : " + rs + " " + r);
    }

    public void dismiss() {
        cancelTurning();
        if (mPanel != null) {
            mPanel.setVisibility(View.GONE);
        }
    }

    public void clean() {
        cancelTurning();
        if (mPanel != null && mLayout != null) {
            mLayout.removeView(mPanel);
        }
        mPanel = null;
        mOnTurned = null;
        mLottery = null;
    }

    private void cancelTurning() {
        if (mTurning != null) {
            mTurning.removeAllListeners();
            mTurning.cancel();
            mTurning = null;
        }
    }
}
