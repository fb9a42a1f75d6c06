/*
 * Shows a two-sided contest panel with two player avatars, up to three top-supporter heads per
 * side, a score bar and a countdown. Construction inflates the layout, adds it, clears the side
 * heads and starts a one-second Timer at once. Each tick is posted to the main thread through the
 * Handler, shows the remaining time, and decrements durationSeconds until it reaches zero, then
 * cancels the timer. setData loads the player avatars, updateData pushes scores to the progress
 * view and the side heads, and onDestory stops the countdown.
 */
package cn.symetix.gallavia.room;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.widget.PKBaojiView;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class McPkView extends LinearLayout {
    private static final String TAG = "McGameView";
    /**
     * Avatar targets for the two players, filled by setData.
     */
    public ImageView iv_p1;
    public ImageView iv_p2;

    /**
     * Top-supporter heads, red for score1's top list and blue for score2's, matched by list
     * position 0 to 2.
     */
    public ImageView iv_red1;
    public ImageView iv_red2;
    public ImageView iv_red3;
    public ImageView iv_blue1;
    public ImageView iv_blue2;
    public ImageView iv_blue3;

    public TextView tv_time;

    public ViewGroup bar_content;

    public PkProgressView mcPkProgressView;
    User user1;
    User user2;
    /**
     * Local running totals read and changed only by addP1 and addP2; scores passed to updateData
     * do not change them.
     */
    int s1;
    int s2;
    /**
     * TimerTask runs on the timer's own thread, and the Handler is created on the constructing
     * thread, so each tick posts its UI work back through it.
     */
    Timer timer = new Timer();
    Handler mHandler = new Handler();
    /**
     * Remaining countdown in seconds, read by each tick; the default 300 shows 05:00.
     */
    int durationSeconds = 300;

    public McPkView(Context context) {
        super(context);
        initView();
    }

    public McPkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * The timer is already running by the time this can be called, so the next tick simply shows
     * and counts down from the new value.
     */
    public void setDurationSeconds(int seconds) {
        this.durationSeconds = seconds;
    }

    /**
     * For each non-null user, mFace is used when present; otherwise the account is refreshed and
     * its face is loaded once the request finishes, with default_ovaled on error. A null user
     * leaves its avatar unchanged.
     */
    public void setData(User user1, User user2) {
        this.user1 = user1;
        this.user2 = user2;
        if (user1 != null) {
            if (TextUtils.isEmpty(user1.mFace)) {
                final Account account = user1.getAccount();
                account.refresh();
                account.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        GlideApp.with(getContext()).load(account.getFace()).error(R.drawable.default_ovaled).into(iv_p1);
                    }
                });
            } else {
                GlideApp.with(getContext()).load(user1.mFace).into(iv_p1);
            }
        }
        if (user2 != null) {
            if (TextUtils.isEmpty(user2.mFace)) {
                final Account account = user2.getAccount();
                account.refresh();
                account.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        GlideApp.with(getContext()).load(account.getFace()).error(R.drawable.default_ovaled).into(iv_p2);
                    }
                });
            } else {
                GlideApp.with(getContext()).load(user2.mFace).into(iv_p2);
            }
        }
    }

    /**
     * score1 drives the red side and score2 the blue side, both in the bar and in the supporter
     * heads.
     */
    public void updateData(McPkMessage.PK.Score score1, McPkMessage.PK.Score score2) {
        mcPkProgressView.setScore(score1, score2);

        updateRankUserHeads(score1, score2);
    }

    private void updateRankUserHeads(McPkMessage.PK.Score score1, McPkMessage.PK.Score score2) {
        // A null or empty top list leaves that side's heads as they were; a non-empty list first
        // hides all three so a shorter list does not leave older heads showing.
        if (score1 != null && score1.top != null && score1.top.size() > 0) {
            iv_red1.setVisibility(View.INVISIBLE);
            iv_red2.setVisibility(View.INVISIBLE);
            iv_red3.setVisibility(View.INVISIBLE);
            final ArrayList<User> users = score1.top;
            // Only positions 0 to 2 are drawn and later entries match no case; with two entries,
            // red1 and red2 show and red3 stays hidden.
            for (User user : users) {
                int index = users.indexOf(user);
                switch (index) {
                    case 0:
                        iv_red1.setVisibility(View.VISIBLE);
                        GlideApp.with(getContext()).load(user.mFace).circleCrop().into(iv_red1);
                        break;
                    case 1:
                        iv_red2.setVisibility(View.VISIBLE);
                        GlideApp.with(getContext()).load(user.mFace).circleCrop().into(iv_red2);
                        break;
                    case 2:
                        iv_red3.setVisibility(View.VISIBLE);
                        GlideApp.with(getContext()).load(user.mFace).circleCrop().into(iv_red3);
                        break;
                }
            }
        }
        if (score2 != null && score2.top != null && score2.top.size() > 0) {
            iv_blue1.setVisibility(View.INVISIBLE);
            iv_blue2.setVisibility(View.INVISIBLE);
            iv_blue3.setVisibility(View.INVISIBLE);
            final ArrayList<User> users = score2.top;
            for (User user : users) {
                int index = users.indexOf(user);
                switch (index) {
                    case 0:
                        iv_blue1.setVisibility(View.VISIBLE);
                        GlideApp.with(getContext()).load(user.mFace).circleCrop().into(iv_blue1);
                        break;
                    case 1:
                        iv_blue2.setVisibility(View.VISIBLE);
                        GlideApp.with(getContext()).load(user.mFace).circleCrop().into(iv_blue2);
                        break;
                    case 2:
                        iv_blue3.setVisibility(View.VISIBLE);
                        GlideApp.with(getContext()).load(user.mFace).circleCrop().into(iv_blue3);
                        break;
                }
            }
        }
    }

    /**
     * The root is inflated without a parent and then added, so the layout root's own params are
     * not applied from the XML.
     */
    private void initView() {
        View root = View.inflate(getContext(), R.layout.layout_mc_pk, null);
        ButterKnife.bind(this, root);
        addView(root);
        // The countdown begins as soon as the view is built, before setData or setDurationSeconds
        // can run.
        startTimer();

        // Clears the side heads so none shows an image until updateRankUserHeads loads one.
        iv_red1.setImageDrawable(null);
        iv_red2.setImageDrawable(null);
        iv_red3.setImageDrawable(null);
        iv_blue1.setImageDrawable(null);
        iv_blue2.setImageDrawable(null);
        iv_blue3.setImageDrawable(null);
    }

    private void startTimer() {
        // First run is immediate, then every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) {
                            return;
                        }
                        // Seconds become a Date counted from the epoch and are formatted in UTC so
                        // no zone offset shifts the minutes; 300 becomes 300000 ms and shows
                        // 05:00, 61 shows 01:01.
                        Date date = new Date(durationSeconds * 1000);
                        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        tv_time.setText(format.format(date));
                        // Zero is shown once as 00:00 before the timer is cancelled, so the
                        // counter never goes below zero.
                        if (durationSeconds == 0) {
                            gameOver();
                        } else {
                            durationSeconds--;
                        }
                    }
                });
            }
        }, 0, 1 * 1000);
    }

    private void gameOver() {
        // A cancelled Timer cannot schedule again, so the countdown cannot restart on this view
        // afterwards.
        timer.cancel();
    }


    /**
     * Adds 10 to the first side's local total and sends both totals to the bar; the view argument
     * is not read. After two addP1 calls and one addP2 call the bar gets 20 and 10.
     */
    public void addP1(View view) {
        s1 += 10;
        McPkMessage.PK.Score score1 = new McPkMessage.PK.Score();
        score1.score = s1;
        McPkMessage.PK.Score score2 = new McPkMessage.PK.Score();
        score2.score = s2;
        mcPkProgressView.setScore(score1, score2);
    }

    public void addP2(View view) {
        s2 += 10;
        McPkMessage.PK.Score score1 = new McPkMessage.PK.Score();
        score1.score = s1;
        McPkMessage.PK.Score score2 = new McPkMessage.PK.Score();
        score2.score = s2;
        mcPkProgressView.setScore(score1, score2);
    }

    /**
     * When show is true and the baoji background exists, tv_time's bottom margin is set to that
     * background's layout height to lift it clear; otherwise the margin goes back to 0. Nothing
     * happens before tv_time is set.
     */
    public void onBaoji(PKBaojiView baojiView, boolean show) {
        if (tv_time == null) {
            return;
        }
        int bottomMargin = 0;
        if (show && baojiView != null && baojiView.pkBaojiBg != null) {
            bottomMargin = baojiView.pkBaojiBg.getLayoutParams().height;
        }
        // The cast requires tv_time's parent to give it margin-capable layout params.
        MarginLayoutParams params = (MarginLayoutParams) tv_time.getLayoutParams();
        params.bottomMargin = bottomMargin;
        tv_time.setLayoutParams(params);
    }

    /**
     * Stops the countdown; Timer.cancel also lets the timer's thread end once no task is running.
     */
    public void onDestory() {
        gameOver();
    }
}
