/*
 * Plays a scripted PK result animation for two users: setData maps the message's two scores onto
 * the left and right users by uid, initData fills avatars and names, picks the winner and hides
 * every animated view, and startAnim begins a chain. Each step hands over to the next through the
 * callback passed to AnimatorHelper.obtain or a delayed post, in the order anim1, anim2, anim3,
 * animNumber, anim4, anim5, anim6, anim7, anim8, dissmiss. A tie stops after the score counters,
 * and exceptions while setting up anim5 to anim7 jump to anim8. Steps anim1 to anim8 return early
 * once clean has cleared mContext or the Activity is finishing, which ends the chain.
 */
package cn.symetix.gallavia.game.view;

import android.animation.Animator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.widget.RunningNumbers;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class McPkDialogViewController {
    @BindView(R.id.v_head_ring)
    public View v_head_ring;
    @BindView(R.id.iv_middle)
    public ImageView ivMiddle;

    @BindView(R.id.numbers1)
    public RunningNumbers numbers1;
    @BindView(R.id.numbers2)
    public RunningNumbers numbers2;
    @BindView(R.id.v_head1)
    public ImageView iv_head1;
    @BindView(R.id.v_head2)
    public ImageView iv_head2;
    @BindView(R.id.ll_left_user)
    public View ll_left_user;
    @BindView(R.id.ll_right_user)
    public View ll_right_user;
    @BindView(R.id.rl_users)
    public View rl_users;
    @BindView(R.id.tv_name1)
    public TextView tv_name1;
    @BindView(R.id.tv_name2)
    public TextView tv_name2;
    @BindView(R.id.ll_winner)
    public ViewGroup ll_winner;
    @BindView(R.id.tv_winner)
    public TextView tv_winner;
    @BindView(R.id.iv_winner_crown)
    public ImageView iv_winner_crown;
    @BindView(R.id.iv_sender_winner)
    public ImageView iv_sender_winner;
    @BindView(R.id.tv_name_winner)
    public TextView tv_name_winner;

    /**
     * Root of the inflated layout; the whole dialog is scaled in and out through it.
     */
    View mView;

    private Activity mContext;
    private User mUserLeft;
    private User mUserRight;
    /**
     * Both scores keep their previous values, 0 at first, when setData gets incomplete data.
     */
    private int mScoreLeft;
    private int mScoreRight;
    /**
     * Null on a tie.
     */
    private User mUserWinner;
    /**
     * First entry of the higher side's top list from the message; not set on a tie.
     */
    private User mUserWinnerSender;
    /**
     * -1 on a tie.
     */
    private int mScoreWinner;
    private McPkMessage.PK pk;

    public static McPkDialogViewController newInstance(Activity context) {
        return new McPkDialogViewController(context);
    }

    private McPkDialogViewController(Activity context) {
        mContext = context;
        mView = createView(context.getLayoutInflater(), null);
    }

    public View getView() {
        return mView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_mc_pk_score, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public McPkDialogViewController setData(User userLeft, User userRight, McPkMessage.PK pk) {
        mUserLeft = userLeft;
        mUserRight = userRight;
        this.pk = pk;

        // Only complete data updates the scores; otherwise the earlier values are kept.
        if (pk != null && pk.fromScore != null && pk.toScore != null && mUserLeft != null && mUserRight != null) {
            // The uid match ignores case; when the left user is not the message's from side the
            // two scores are swapped, so the left counter shows the left user's score.
            if (mUserLeft.mUid.equalsIgnoreCase(pk.fromScore.uid)) {
                mScoreLeft = pk.fromScore.score;
                mScoreRight = pk.toScore.score;
            } else {
                mScoreLeft = pk.toScore.score;
                mScoreRight = pk.fromScore.score;
            }
        }

        // Calling setData starts the animation at once; the offsets in anim2 and anim5 read
        // laid-out sizes, which are 0 before layout.
        initData();
        startAnim();

        return this;
    }

    public void initData() {

        if (mUserLeft != null) {
            GlideApp.with(mContext).load(mUserLeft.mFace).error(R.drawable.default_ovaled).into(iv_head1);
            tv_name1.setText(mUserLeft.getFullName());
        }
        if (mUserRight != null) {
            GlideApp.with(mContext).load(mUserRight.mFace).error(R.drawable.default_ovaled).into(iv_head2);
            tv_name2.setText(mUserRight.getFullName());
        }
        // Equal scores give no winner; otherwise the higher side wins, e.g. 120 against 80 makes
        // the left user the winner with mScoreWinner 120.
        mUserWinner = mScoreLeft == mScoreRight ? null : mScoreLeft > mScoreRight ? mUserLeft : mUserRight;
        mScoreWinner = mScoreLeft == mScoreRight ? -1 : Math.max(mScoreLeft, mScoreRight);
        McPkMessage.PK.Score score = null;
        // The sender is chosen from the message's own from and to scores, not from the left and
        // right mapping, so it does not depend on the user objects.
        if (pk != null && pk.fromScore != null && pk.toScore != null) {
            if (pk.fromScore.score != pk.toScore.score) {
                score = pk.fromScore.score > pk.toScore.score ? pk.fromScore : pk.toScore;
            }

            // The first user in the winning side's top list becomes the sender shown in anim8.
            if (score != null && score.top != null && score.top.size() > 0) {
                mUserWinnerSender = score.top.get(0);
            }
        }

        // The middle image gets a different drawable on a tie than when there is a winner.
        if (mUserWinner != null) {
            tv_name_winner.setText(mUserWinner.getFullName());
            ivMiddle.setImageResource(R.drawable.nrm_pk);
        } else {
            ivMiddle.setImageResource(R.drawable.nrm_pk_ping_ju);
        }



        // Everything the chain reveals starts invisible so each step can make its own part
        // visible.
        ll_left_user.setVisibility(View.INVISIBLE);
        ll_right_user.setVisibility(View.INVISIBLE);
        ivMiddle.setVisibility(View.INVISIBLE);
        ll_winner.setVisibility(View.INVISIBLE);
        numbers1.setVisibility(View.INVISIBLE);
        numbers2.setVisibility(View.INVISIBLE);
        iv_winner_crown.setVisibility(View.INVISIBLE);
        iv_sender_winner.setVisibility(View.INVISIBLE);
    }


    float ringPercent = 64//参考图.png的宽px
            / 784.0f;//最外背景的底图宽px
    /**
     * Ratio of the ring's hollow to its full width; anim5 multiplies the ring view's width by it,
     * e.g. a 392-px ring gives a 328-px hollow.
     */
    float hollowPercent = 656//参考图.png的宽px
            / 784.0f;//最外背景的底图宽px

    public void startAnim() {
        anim1();
    }

    private void anim1() {
        if (mContext == null || mContext.isFinishing()) return;
        // Scales the whole dialog from 0.6 to full size while it fades in over 440, then calls
        // anim2.
        AnimatorHelper.obtain(mView, 440, 0, () -> anim2()).updateProp(
                new AnimatorHelper.PropHolder("scaleX", 0.6f, 1),
                new AnimatorHelper.PropHolder("scaleY", 0.6f, 1),
                new AnimatorHelper.PropHolder("alpha", 0, 1)
        );
    }

    private void anim2() {
        if (mContext == null || mContext.isFinishing()) return;
        ll_left_user.setVisibility(View.VISIBLE);
        ll_right_user.setVisibility(View.VISIBLE);
        // The dialog settles to 0.9 while both user panels slide in from one panel width off their
        // outer side and fade in.
        AnimatorHelper.obtain(mView, 320).updateProp(
                new AnimatorHelper.PropHolder("scaleX", 1, 0.9f),
                new AnimatorHelper.PropHolder("scaleY", 1, 0.9f)
        );
        AnimatorHelper.obtain(ll_left_user, 320)
                .updateProp(
                        new AnimatorHelper.PropHolder("translationX", 1.0f * ll_left_user.getWidth() * -1, 0),
                        new AnimatorHelper.PropHolder("alpha", 0, 1)
                );
        // Only the right panel's end triggers anim3; both slides share the same duration.
        AnimatorHelper.obtain(ll_right_user, 320, 0, () -> anim3())
                .updateProp(
                        new AnimatorHelper.PropHolder("translationX", 1.0f * ll_right_user.getWidth() * 1, 0),
                        new AnimatorHelper.PropHolder("alpha", 0, 1)
                );
    }

    private void anim3() {
        if (mContext == null || mContext.isFinishing()) return;
        ivMiddle.setVisibility(View.VISIBLE);
        // The middle image drops in from five times its size with accelerating speed, then the
        // counters start.
        AnimatorHelper.obtain(ivMiddle, 260, 0, () -> animNumber())
                .setInterpolator(new AccelerateInterpolator())
                .updateProp(
                        new AnimatorHelper.PropHolder("scaleX", 5, 1),
                        new AnimatorHelper.PropHolder("scaleY", 5, 1)
                );
    }

    private void animNumber() {
        numbers1.setVisibility(View.VISIBLE);
        numbers2.setVisibility(View.VISIBLE);
        // Both counters run with duration 1000 while anim4 is posted 1500 ms later, so they settle
        // before the winner sequence.
        numbers1.setAnimDuration(1000);
        numbers2.setAnimDuration(1000);
        numbers1.setNumber(mScoreLeft);
        numbers2.setNumber(mScoreRight);
        // On a tie the winner sequence is skipped and the dialog goes straight to its delayed
        // dismissal.
        if (mUserWinner == null) {
            dissmiss();
            return;
        }
        numbers1.postDelayed(() -> anim4(), 1500);
    }

    private void anim4() {
        if (mContext == null || mContext.isFinishing()) return;
        // Fades out the middle image before the winner's head moves.
        AnimatorHelper.obtain(ivMiddle, 240, 0, () -> anim5())
                .updateProp(new AnimatorHelper.PropHolder("alpha", 1, 0));
    }

    private void anim5() {
        if (mContext == null || mContext.isFinishing()) return;
        // Fades the losing side's panel and the winner's own name and counter, which anim6 shows
        // again in the winner block.
        AnimatorHelper.obtain(mUserWinner == mUserLeft ? ll_right_user : ll_left_user, 240)
                .updateProp(new AnimatorHelper.PropHolder("alpha", 1, 0));
        AnimatorHelper.obtain(mUserWinner == mUserLeft ? tv_name1 : tv_name2, 240)
                .updateProp(new AnimatorHelper.PropHolder("alpha", 1, 0));
        AnimatorHelper.obtain(mUserWinner == mUserLeft ? numbers1 : numbers2, 240)
                .updateProp(new AnimatorHelper.PropHolder("alpha", 1, 0));

        View winHead = mUserWinner == mUserLeft ? iv_head1 : iv_head2;
        // Target size of the winner's head: the hollow width of the ring.
        int w = (int) (hollowPercent * v_head_ring.getWidth());
        // Head and ring left edges both add their parent's left, and their tops use rl_users and
        // ll_winner, so both centers are measured one level further out.
        int winHeadLeft = winHead.getLeft() + ((View) winHead.getParent()).getLeft();
        int winHeadTop = rl_users.getTop();
        int winHeadX = (int) (winHeadLeft + 1.0f * (winHead.getWidth()) / 2);
        int winHeadY = (int) (winHeadTop + 1.0f * (winHead.getHeight()) / 2);
        int ringLeft = v_head_ring.getLeft() + ((View) v_head_ring.getParent()).getLeft();
        int ringTop = v_head_ring.getTop() + ll_winner.getTop();
        int ringX = (int) (ringLeft + 1.0f * (v_head_ring.getWidth()) / 2);
        int ringY = (int) (ringTop + 1.0f * (v_head_ring.getHeight()) / 2);
        float zoom = 1.0f;
        // The translation moves the head's center onto the ring's center.
        float transX = ringX - winHeadX;
        float transY = ringY - winHeadY;
        ULog.out("pk_score_anim(anim5):winnerHead.getWidth()=" + winHead.getWidth());
        // The scale maps head width onto the hollow width, falling back to 64 dp when the head has
        // no width yet; e.g. a 328-px hollow and a 164-px head give 2.0.
        zoom = w * 1.0f / (winHead.getWidth() != 0 ? winHead.getWidth()
                : UIUtil.getInstance().dp2px(64));
        ULog.out("pk_score_anim(anim5):transX=" + transX + ",transY=" + transY
                + ",scale=" + zoom);
        ULog.out("pk_score_anim(anim5):hollowPercent=" + hollowPercent
                + ",v_head_ring.getWidth()=" + v_head_ring.getWidth() + ",hollowWidth=" + w
                + ",winHeadWidth=" + winHead.getWidth());

        // Any exception here jumps to anim8, skipping the ring, winner text and crown.
        try {
            AnimatorHelper.obtain(mUserWinner == mUserLeft ? iv_head1 : iv_head2, 440)
                    .updateProp(
                            new AnimatorHelper.PropHolder("scaleX", 1, zoom),
                            new AnimatorHelper.PropHolder("scaleY", 1, zoom)
                    );
            // Scale and move run as two animations of equal length; only the move's end triggers
            // anim6, and the overshoot lets the head pass the ring and settle back onto it.
            AnimatorHelper.obtain(mUserWinner == mUserLeft ? iv_head1 : iv_head2, 440, 0, () -> anim6())
                    .setInterpolator(new OvershootInterpolator())
                    .updateProp(
                            new AnimatorHelper.PropHolder("translationX", 0, transX),
                            new AnimatorHelper.PropHolder("translationY", 0, transY)
                    );
        } catch (Exception e) {
            anim8();
        }
    }

    private void anim6() {
        if (mContext == null || mContext.isFinishing()) return;
        // ll_winner becomes visible first, then its ring, name and score fade in from alpha 0.
        ll_winner.setVisibility(View.VISIBLE);
        try {
            AnimatorHelper.obtain(v_head_ring, 360).updateProp(new AnimatorHelper.PropHolder("alpha", 0, 1)
            );

            AnimatorHelper.obtain(tv_name_winner, 360).updateProp(new AnimatorHelper.PropHolder("alpha", 0, 1));
            // Shows mScoreWinner, which is the higher score because ties never reach this step.
            tv_winner.setText(String.valueOf(mScoreWinner));
            AnimatorHelper.obtain(tv_winner, 360, 0, () -> anim7())
                    .updateProp(new AnimatorHelper.PropHolder("alpha", 0, 1));
        } catch (Exception e) {
            anim8();
        }
    }

    private void anim7() {
        if (mContext == null || mContext.isFinishing()) return;
        iv_winner_crown.setVisibility(View.VISIBLE);
        try {
            // Both offsets use half the screen width, so the crown starts up and to the left by
            // the same distance at four times its size, then accelerates into place.
            float transX = -1.0f * UIUtil.getInstance().getmScreenWidth() / 2;
            float transY = -1.0f * UIUtil.getInstance().getmScreenWidth() / 2;
            AnimatorHelper.obtain(iv_winner_crown, 280, 500, () -> anim8())
                    .setInterpolator(new AccelerateInterpolator())
                    .updateProp(
                            new AnimatorHelper.PropHolder("translationX", transX, 0),
                            new AnimatorHelper.PropHolder("translationY", transY, 0),
                            new AnimatorHelper.PropHolder("rotation", 0, 0),
                            new AnimatorHelper.PropHolder("scaleX", 4, 1),
                            new AnimatorHelper.PropHolder("scaleY", 4, 1)
                    );
        } catch (Exception e) {
            anim8();
        }
    }

    private void anim8() {
        if (mContext == null || mContext.isFinishing()) return;
        // Without a sender from the message, the chain ends by dismissing.
        if (mUserWinnerSender != null) {
            iv_sender_winner.setVisibility(View.VISIBLE);
            try {
                GlideApp
                        .with(mContext)
                        .load(mUserWinnerSender.mFace)
                        .circleCrop()
                        .into(iv_sender_winner);
                // The sender avatar is circle-cropped and faded in; dismissal follows its end, or
                // at once if setting it up throws.
                AnimatorHelper.obtain(iv_sender_winner, 360, 0, () -> dissmiss())
                        .updateProp(new AnimatorHelper.PropHolder("alpha", 0, 1));
            } catch (Exception e) {
                dissmiss();
            }
        } else {
            dissmiss();
        }
    }

    private void dissmiss() {
        // The dialog stays for 4000 ms after the last step, then shrinks from its current scale to
        // 0 over 300.
        mView.postDelayed(() -> {
            AnimatorHelper.obtain(mView, 300, 0, null).setAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            })
                    .updateProp(
                            new AnimatorHelper.PropHolder("scaleX", mView.getScaleX(), 0),
                            new AnimatorHelper.PropHolder("scaleY", mView.getScaleY(), 0)
                    );
        }, 4000L);
    }

    public void clean() {
        // Drops the Activity so any later step that checks it returns and the chain stops.
        mContext = null;
    }
}
