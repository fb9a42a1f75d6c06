/*
 * Builds a two-band versus intro: a red band anchored to the left and a blue band to the right,
 * each 256x60dp, with the blue one stacked 16dp below the red. setPKUser puts a 40dp round avatar
 * into each band. startAnim slides both bands in over 500ms. At 400ms it adds a centered 108dp
 * image that pulses to double size and back. About 2000ms after that image appears, the whole view
 * is set GONE and the finish listener, if any, is called; all timing runs through this view's
 * postDelayed.
 */
package cn.symetix.gallavia.room.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.gift.CircleImageView;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.GlideApp;

public class PKAnimView extends RelativeLayout {

    private FrameLayout mLeftPKLayout;
    private FrameLayout mRightPKLayout;
    /**
     * Optional; may stay null, so the end-of-sequence callback checks it before calling.
     */
    private OnPKAnimFinishListener mOnPKAnimFinishListener;

    /**
     * Called once at the very end of the sequence started by startAnim, from a postDelayed
     * runnable on the UI thread.
     */
    public interface OnPKAnimFinishListener {
        void onPKAnimFinish();
    }

    public void setOnPKAnimFinishListener(OnPKAnimFinishListener onPKAnimFinishListener) {
        mOnPKAnimFinishListener = onPKAnimFinishListener;
    }

    public PKAnimView(Context context) {
        super(context);
        initView();
    }

    public PKAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mLeftPKLayout = new FrameLayout(getContext());
        // The 256dp width is also the slide distance used in startAnim, so the two values must
        // change together for the band to start fully off screen.
        LayoutParams p = new LayoutParams(DisplayUtils.dip2px(getContext(), 256),
                DisplayUtils.dip2px(getContext(), 60));
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The START and END rules exist only from API 17; older devices rely on the LEFT and RIGHT
        // rules set just before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        // The offset scales with screen width, not height: a 1080px-wide display gives a 324px top
        // margin.
        p.topMargin = (int) (DisplayUtils.getDisplayWidth(getContext()) * 0.3);
        mLeftPKLayout.setLayoutParams(p);
        mLeftPKLayout.setBackgroundResource(R.drawable.nrm_bg_pk_red);
        // The id lets the blue band use a BELOW rule on this band; without an id that rule would
        // have no anchor and both bands would overlap at the top.
        mLeftPKLayout.setId(R.id.pk_anim_view);
        addView(mLeftPKLayout);

        mRightPKLayout = new FrameLayout(getContext());
        LayoutParams p1 = new LayoutParams(DisplayUtils.dip2px(getContext(), 256),
                DisplayUtils.dip2px(getContext(), 60));

        p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p1.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        p1.addRule(RelativeLayout.BELOW, mLeftPKLayout.getId());
        // 16dp gap, so the blue band's top sits 76dp below the red band's top; showVS depends on
        // this spacing.
        p1.topMargin = DisplayUtils.dip2px(getContext(), 16);
        mRightPKLayout.setLayoutParams(p1);
        mRightPKLayout.setBackgroundResource(R.drawable.nrm_bg_pk_blue);
        addView(mRightPKLayout);
    }

    /**
     * Each call creates and adds two new avatar views, one into each band; call it before
     * startAnim so the avatars slide in with their bands.
     */
    public void setPKUser(User user, User enemyUser) {
        CircleImageView roomHostPhoto = new CircleImageView(getContext());
        GlideApp.with(getContext())
                .load(user.getFace(null))
                .circleCrop()
                .into(roomHostPhoto);

        roomHostPhoto.setBorderColor(ContextCompat.getColor(getContext(), R.color.bb_color_red));
        roomHostPhoto.setBorderWidth(DisplayUtils.dip2px(getContext(), 2));
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 40),
                DisplayUtils.dip2px(getContext(), 40));
        params1.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // Places the host avatar 42dp in from the start edge of the red band, vertically centered
        // in its 60dp height.
        params1.leftMargin = DisplayUtils.dip2px(getContext(), 42);
        roomHostPhoto.setLayoutParams(params1);
        mLeftPKLayout.addView(roomHostPhoto);

        // The variable is reused for the second avatar; the first view is already attached to the
        // red band, so reassigning it is harmless.
        roomHostPhoto = new CircleImageView(getContext());
        GlideApp.with(getContext())
                .load(enemyUser.getFace(null))
                .circleCrop()
                .into(roomHostPhoto);

        roomHostPhoto.setBorderColor(ContextCompat.getColor(getContext(), R.color.bb_color_blue_green));
        roomHostPhoto.setBorderWidth(DisplayUtils.dip2px(getContext(), 2));
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 40),
                DisplayUtils.dip2px(getContext(), 40));
        params2.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // Mirrors the red band: 42dp in from the end edge of the blue band.
        params2.rightMargin = DisplayUtils.dip2px(getContext(), 42);
        roomHostPhoto.setLayoutParams(params2);
        mRightPKLayout.addView(roomHostPhoto);
    }

    public void startAnim() {
        // Starts at -256dp, exactly the band's width, so the left-aligned band begins wholly off
        // the left edge and ends at its laid-out position.
        ObjectAnimator o1 = ObjectAnimator.ofFloat(mLeftPKLayout, "translationX",
                DisplayUtils.dip2px(getContext(), 256) * -1,
                0);
        o1.setDuration(500);
        o1.setInterpolator(new AccelerateInterpolator());
        o1.start();

        // The blue band is right-aligned, so an offset of one full display width puts it past the
        // right edge before it slides back to 0.
        ObjectAnimator o2 = ObjectAnimator.ofFloat(mRightPKLayout, "translationX",
                DisplayUtils.getDisplayWidth(getContext()),
                0);
        o2.setDuration(500);
        o2.setInterpolator(new AccelerateInterpolator());
        o2.start();

        // 400ms is shorter than the 500ms slides, so the center image appears just before the
        // bands settle.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showVS();
            }
        }, 400);

    }

    /**
     * Adds a new image each time it runs and schedules the hide-and-notify step 2000ms later,
     * about 2400ms after startAnim began.
     */
    private void showVS() {
        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(DisplayUtils.dip2px(getContext(), 108), DisplayUtils.dip2px(getContext(), 108));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Uses the same 30%-of-width offset as the red band plus 10dp. The 108dp image then spans
        // from 10dp to 118dp below the red band's top, over the red band, the 16dp gap and into
        // the blue band, which starts at 76dp.
        params.topMargin = (int) (DisplayUtils.getDisplayWidth(getContext()) * 0.3) + DisplayUtils.dip2px(getContext(), 10);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.nrm_pk);
        addView(imageView);

        // scaleX and scaleY run as two separate animators with the same 300ms duration, started
        // back to back, so the image grows uniformly from 1x to 2x and back to 1x.
        ObjectAnimator o = ObjectAnimator.ofFloat(imageView, "scaleX",
                1.0f,
                2,
                1.0f);
        o.setDuration(300);
        o.start();
        o = ObjectAnimator.ofFloat(imageView, "scaleY",
                1.0f,
                2,
                1.0f);
        o.setDuration(300);
        o.start();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // GONE hides the whole widget but leaves the bands, avatars and center image
                // attached.
                setVisibility(GONE);
                if (mOnPKAnimFinishListener != null) {
                    mOnPKAnimFinishListener.onPKAnimFinish();
                }
            }
        }, 2000);
    }
}
