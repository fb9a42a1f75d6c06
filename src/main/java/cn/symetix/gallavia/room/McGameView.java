/*
 * Shows a three-level score bar with an icon, a progress bar and score texts, and animates score
 * changes level by level. setData sets the icon and the three thresholds. updateData turns each
 * new score into queued AnimInfo steps, and doNextAnim plays them one at a time, using the animing
 * flag so a new score does not start a second bar step while one runs. A step that completes a
 * level shows a congratulation banner through the gotoLevel methods; the helperNextBar callback
 * then rescales the bar for the next level and resumes the queue. Once the last threshold is
 * reached, end is set and later scores only count the left number.
 */
package cn.symetix.gallavia.room;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.AnimatorHelper;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class McGameView extends LinearLayout {

    private static final String TAG = "McGameView";
    public static final int PERIOD_SECONDS = 5;
    public ImageView iv_level;
    public TextView tv_next;
    public ViewGroup bar_content;
    public ImageView iv_stars;
    public ProgressBar pb;
    public TextView tv_score_left;
    public TextView tv_score_center;
    public TextView tv_score_right;
    public ViewGroup bar_next;
    public ImageView iv_icon;
    private String url;

    /**
     * Thresholds: reaching levelScore1 means level 2, reaching levelScore2 means level 3, and
     * levelScore3 is the level-3 ceiling whose reaching ends the game. Each also serves as the bar
     * maximum for its level.
     */
    private int levelScore1;
    private int levelScore2;
    private int levelScore3;

    private AnimatorHelper helperProgress;
    private AnimatorHelper helperContentBar;
    private AnimatorHelper helperNextBar;
    /**
     * Last score accepted by updateData; the level of the next score is compared with this one's
     * level to decide how many steps to queue.
     */
    int preScore = 0;

    public McGameView(Context context) {
        super(context);
        initView();
    }

    public McGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * ButterKnife binds the fields from the inflated layout, so it must run before any field such
     * as pb is used.
     */
    private void initView() {
        View levelView = View.inflate(getContext(), R.layout.layout_mc_game, null);
        ButterKnife.bind(this, levelView);
        addView(levelView);
        pb.setProgress(0);


        helperContentBar = new AnimatorHelper(bar_content, 300);

        // Callback handed to helperNextBar. It rescales the bar for the level in currAnimInfo,
        // then after 500 ms clears animing and plays the next queued step, so the queue stays
        // blocked through the whole banner sequence.
        helperNextBar = new AnimatorHelper(bar_next, 500, 1000, new Runnable() {
            @Override
            public void run() {
                switch (currAnimInfo.level) {
                    case 3:
                        showEndProgress();
                        break;
                    case 2:
                        showLevel3Progress();
                        break;
                    case 1:
                        showLevel2Progress();
                        break;
                    default:
                        break;
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animing = false;
                        doNextAnim();
                    }
                }, 500);
            }
        });
        tv_score_left.setText("0");
        tv_score_right.setText("0");
        helperProgress = new AnimatorHelper(pb, 500);
        helperProgress.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The left text tracks the bar's animated progress, or the running score count once
                // end is set, and the right text shows the current level's ceiling.
                updataText(currAnimInfo.level, (int) animation.getAnimatedValue());
                if (end && valueAnimator != null) {
                    tv_score_left.setText(valueAnimator.getAnimatedValue().toString());
                }
            }
        });
    }

    /**
     * The left text gets the given score and the right text the level's ceiling; a level outside 1
     * to 3 shows 0 on the right.
     */
    private void updataText(int level, int score) {
        int scoreRight = 0;
        switch (level) {
            case 1:
                scoreRight = levelScore1;
                break;
            case 2:
                scoreRight = levelScore2;
                break;
            case 3:
                scoreRight = levelScore3;
                break;
            default:
                break;
        }
        tv_score_left.setText(score + "");
        tv_score_right.setText(scoreRight + "");
    }

    /**
     * Resets the bar to level 1's scale: max levelScore1 with the secondary bar full, and texts 0
     * and levelScore1. preScore, end and any queued steps keep their values.
     */
    public void setData(String url, int levelScore1, int levelScore2, int levelScore3) {
        this.url = url;
        GlideApp.with(getContext()).load(url).into(iv_icon);
        this.levelScore1 = levelScore1;
        this.levelScore2 = levelScore2;
        this.levelScore3 = levelScore3;
        pb.setMax(this.levelScore1);
        pb.setProgress(0);
        pb.setSecondaryProgress(pb.getMax());
        updataText(1, 0);
    }

    ValueAnimator valueAnimator;

    private void updateScore(int score) {
        // This local, read from the shown text, shadows the field preScore, which this method
        // leaves alone. Text that is not a number makes the update return.
        int preScore = 0;
        try {
            preScore = Integer.parseInt(tv_score_left.getText().toString());
        } catch (Exception e) {
            return;
        }

        // A running counter is cancelled and the new one starts from its last value, so a quick
        // second score continues from what is on screen instead of jumping back.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(preScore, score);
        } else {
            valueAnimator.cancel();
            int preVal = (int) valueAnimator.getAnimatedValue();
            valueAnimator = ValueAnimator.ofInt(preVal, score);
        }

        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(animation ->
                tv_score_left.setText(animation.getAnimatedValue().toString()));
        valueAnimator.start();
    }

    public void updateData(int score) {
        if (end) {
            updateScore(score);
            return;
        }

        // Zero or negative scores, and a repeat of the last score, queue nothing.
        if (score <= 0) {
            return;
        }
        if (score == preScore) {
            return;
        }
        int preLevel = getLevel(preScore);
        int currLevel = getLevel(score);
        ULog.out("MyGameView.helperProgress.updateData:score=" + score + ",currLevel=" + currLevel + ",lastLevel=" + preLevel);
        preScore = score;
        // Example with thresholds 100, 300 and 600, going from 50 to 350 (level 1 to level 3):
        // this queues a level-1 fill to 100 and a level-2 fill to 300, both with banners. It then
        // queues a level-3 step to 350 with no banner, since 350 is below 600.
        if (preLevel != currLevel) {
            AnimInfo animInfo = new AnimInfo();
            animInfo.score = getMaxScore(preLevel);
            animInfo.level = preLevel;
            animInfo.progress = getMaxProgress(preLevel);
            animInfo.goNextAnim = true;
            addAnimInfoToQueue(animInfo);
            ULog.out("MyGameView.helperProgress.updateData(<<<<<):" + animInfo);


            // A two-level jump also fills the middle level and shows its banner; larger jumps
            // cannot occur because getLevel returns only 1 to 3.
            if (currLevel - preLevel == 2) {
                AnimInfo animInfo2 = new AnimInfo();
                animInfo2.score = getMaxScore(preLevel + 1);
                animInfo2.level = preLevel + 1;
                animInfo2.progress = getMaxProgress(preLevel + 1);
                animInfo2.goNextAnim = true;
                addAnimInfoToQueue(animInfo2);
                ULog.out("MyGameView.helperProgress.updateData(<<<<<two level>>>>>):" + animInfo2);
            }

            AnimInfo animInfo3 = new AnimInfo();
            end = currLevel >= 3 && score >= levelScore3;
            animInfo3.score = end ? levelScore3 : score;
            animInfo3.level = currLevel;
            animInfo3.goNextAnim = end;
            animInfo3.progress = animInfo3.score;
            addAnimInfoToQueue(animInfo3);
            ULog.out("MyGameView.helperProgress.updateData(>>>>>>):" + animInfo3);

        } else {
            AnimInfo animInfo = new AnimInfo();
            // End is decided once level 3 reaches levelScore3. The
            // step is capped at levelScore3 and triggers the final banner. After that, updateData
            // only animates the number.
            end = currLevel >= 3 && score >= levelScore3;
            animInfo.score = end ? levelScore3 : score;
            animInfo.level = currLevel;
            animInfo.progress = animInfo.score;
            if (end) {
                animInfo.goNextAnim = true;
            }
            addAnimInfoToQueue(animInfo);
            ULog.out("MyGameView.helperProgress.updateData(------):" + animInfo);

        }

        // While a step is running, new steps wait in the queue; the running step's completion path
        // calls doNextAnim.
        if (animing) {
            return;
        }

        doNextAnim();

    }


    /**
     * Plays one queued step: the bar animates from its current progress to the step's target. A
     * step without goNextAnim then clears animing and moves on. With goNextAnim, it shows the
     * banner for its level and leaves animing set until the helperNextBar callback clears it.
     */
    private void doNextAnim() {
        if (animQueue.size() == 0) {
            return;
        }

        AnimInfo animInfo = animQueue.remove(0);
        ULog.out("MyGameView.helperProgress.doNextAnim:" + animInfo);
        currAnimInfo = animInfo;

        helperProgress.updateProp(new AnimatorHelper.PropHolder("progress", pb.getProgress(), animInfo.progress));
        animing = true;
        // The end of the bar animation comes from a timer set to helperProgress's duration, not
        // from a listener.
        postDelayed(() -> {
                    if (getContext() == null) {
                        return;
                    }
                    ULog.out("MyGameView.helperProgress.onAnimationEnd:currAnimInfo=" + currAnimInfo);
                    if (currAnimInfo.goNextAnim) {
                        switch (currAnimInfo.level) {
                            case 1:
                                gotoLevel2();
                                break;
                            case 2:
                                gotoLevel3();
                                break;
                            case 3:
                                gotoEnd();
                                break;
                            default:
                                break;
                        }
                    } else {
                        animing = false;
                        doNextAnim();
                    }

                },
                helperProgress.getDuration());


    }

    /**
     * Ceiling score of a level: levels above 3 count as 3, and anything below 2 counts as level 1.
     */
    private int getMaxScore(int level) {

        int score;
        if (level >= 3) {
            score = levelScore3;
        } else if (level == 2) {
            score = levelScore2;
        } else {
            score = levelScore1;
        }
        return score;
    }

    /**
     * Same ceilings as getMaxScore for levels 1 to 3, but any other level gives 0.
     */
    private int getMaxProgress(int level) {

        int progress = 0;
        switch (level) {
            case 1:
                progress = levelScore1;
                break;
            case 2:
                progress = levelScore2;
                break;
            case 3:
                progress = levelScore3;
                break;
            default:
                break;
        }
        return progress;
    }

    /**
     * Example with thresholds 100, 300 and 600: 99 is level 1, 100 to 299 is level 2, and 300 or
     * more is level 3. levelScore3 plays no part here.
     */
    private int getLevel(int score) {
        int level;
        if (score >= levelScore2) {
            level = 3;
        } else if (score >= levelScore1) {
            level = 2;
        } else {
            level = 1;
        }
        return level;
    }


    /**
     * True from the moment a step starts until its completion path clears it; updateData checks it
     * so it does not start a second step.
     */
    boolean animing = false;

    // keeps only the latest pending animation per level
    private void addAnimInfoToQueue(AnimInfo animInfo) {
        // The step now playing has already left the queue, so only waiting steps are replaced. For
        // example, scores 120 then 150 arriving during a banner leave one level-2 step, to 150, at
        // the end of the queue.
        if (animQueue.size() > 0) {
            for (Iterator<AnimInfo> iterator = animQueue.iterator();
                 iterator.hasNext(); ) {
                AnimInfo info = iterator.next();
                if (info.level == animInfo.level) {
                    iterator.remove();
                }
            }
        }
        animQueue.add(animInfo);
    }

    /**
     * Step now playing; the helperNextBar callback and the progress listener read its level.
     */
    AnimInfo currAnimInfo;


    /**
     * Once set, it is never cleared in this class, because updateData returns before reassigning
     * it.
     */
    boolean end = false;
    /**
     * Pending steps in play order; doNextAnim takes from the front.
     */
    List<AnimInfo> animQueue = new ArrayList<>();

    /**
     * One bar step: progress is the target bar value, score is the value it stands for, and
     * goNextAnim says whether reaching it shows the banner for its level.
     */
    class AnimInfo {
        public int score;
        public int level;
        public int progress;
        public boolean goNextAnim;

        @Override
        public String toString() {
            return "AnimInfo{" +
                    "score=" + score +
                    ", level=" + level +
                    ", progress=" + progress +
                    ", goNextAnim=" + goNextAnim +
                    '}';
        }
    }


    /**
     * Level 1 is done: sets the level-2 banner text and star, fades out the bar content and pops
     * the banner in from 80% scale. gotoLevel3 and gotoEnd follow the same pattern with their own
     * text.
     */
    private void gotoLevel2() {
        String congratulation = getResources().getString(R.string.mc_game_congratulation1);
        tv_next.setText(congratulation);
        iv_level.setImageResource(R.drawable.icon_mc_game_star2);

        helperContentBar.updateProp(new AnimatorHelper.PropHolder("alpha", bar_content.getAlpha(), 0));
        helperNextBar.updateProp(new AnimatorHelper.PropHolder("alpha", 0f, 1f),
                new AnimatorHelper.PropHolder("scaleX", 0.8f, 1f), new AnimatorHelper.PropHolder("scaleY", 0.8f, 1f));

    }

    /**
     * Rescales the bar for level 2: max becomes levelScore2 and progress starts at levelScore1,
     * the level's floor, so the next step fills from there. It then swaps the banner back out for
     * the bar.
     */
    private void showLevel2Progress() {

        pb.setMax(levelScore2);

        pb.setProgress(levelScore1);
        pb.setSecondaryProgress(pb.getMax());

        tv_score_left.setTextColor(Color.parseColor("#B8852E"));
        tv_score_center.setTextColor(Color.parseColor("#B8852E"));
        tv_score_right.setTextColor(Color.parseColor("#B8852E"));
        bar_content.setBackgroundResource(R.drawable.bg_mc_game_level2);

        helperContentBar.updateProp(new AnimatorHelper.PropHolder("alpha", bar_content.getAlpha(), 1));
        helperNextBar.updateProp(new AnimatorHelper.PropHolder("alpha", 1f, 0f),
                new AnimatorHelper.PropHolder("scaleX", 1f, 0.8f), new AnimatorHelper.PropHolder("scaleY", 1f, 0.8f));
    }

    private void gotoLevel3() {
        String congratulation = getResources().getString(R.string.mc_game_congratulation2);
        tv_next.setText(congratulation);
        iv_level.setImageResource(R.drawable.icon_mc_game_star3);
        helperContentBar.updateProp(new AnimatorHelper.PropHolder("alpha", bar_content.getAlpha(), 0));
        helperNextBar.updateProp(new AnimatorHelper.PropHolder("alpha", 0f, 1f),
                new AnimatorHelper.PropHolder("scaleX", 0.8f, 1f), new AnimatorHelper.PropHolder("scaleY", 0.8f, 1f));
    }

    /**
     * Same as showLevel2Progress but for level 3: the bar starts at levelScore2 under a maximum of
     * levelScore3.
     */
    private void showLevel3Progress() {
        pb.setMax(levelScore3);
        pb.setProgress(levelScore2);
        pb.setSecondaryProgress(pb.getMax());

        tv_score_left.setTextColor(Color.parseColor("#DA3156"));
        tv_score_center.setTextColor(Color.parseColor("#DA3156"));
        tv_score_right.setTextColor(Color.parseColor("#DA3156"));
        bar_content.setBackgroundResource(R.drawable.bg_mc_game_level3);

        helperContentBar.updateProp(new AnimatorHelper.PropHolder("alpha", bar_content.getAlpha(), 1));
        helperNextBar.updateProp(new AnimatorHelper.PropHolder("alpha", 1f, 0f),
                new AnimatorHelper.PropHolder("scaleX", 1f, 0.8f), new AnimatorHelper.PropHolder("scaleY", 1f, 0.8f));
    }

    /**
     * Final banner; the star stays the level-3 icon.
     */
    private void gotoEnd() {
        String congratulation = getResources().getString(R.string.mc_game_congratulation3);
        tv_next.setText(congratulation);
        iv_level.setImageResource(R.drawable.icon_mc_game_star3);

        helperContentBar.updateProp(new AnimatorHelper.PropHolder("alpha", bar_content.getAlpha(), 0));
        helperNextBar.updateProp(new AnimatorHelper.PropHolder("alpha", 0f, 1f),
                new AnimatorHelper.PropHolder("scaleX", 0.8f, 1f), new AnimatorHelper.PropHolder("scaleY", 0.8f, 1f));
    }

    /**
     * Only swaps the banner back out; the bar keeps its level-3 scale and stays full.
     */
    private void showEndProgress() {

        helperContentBar.updateProp(new AnimatorHelper.PropHolder("alpha", bar_content.getAlpha(), 1));
        helperNextBar.updateProp(new AnimatorHelper.PropHolder("alpha", 1f, 0f),
                new AnimatorHelper.PropHolder("scaleX", 1f, 0.8f), new AnimatorHelper.PropHolder("scaleY", 1f, 0.8f));
    }


}
