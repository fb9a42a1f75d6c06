/*
 * A pill showing that a followed user is in a live room. show(roomId) fetches the room and reveals
 * the view for rooms without a password. Five seconds later it shrinks the pill and pulses it. A
 * tap opens the room last passed to show. The view starts INVISIBLE in initView, and the closed
 * flag, set when the shrink ends, stops later show calls from repeating it.
 */
package cn.symetix.gallavia.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

/**
 * 类说明：关注的人，正在唱歌，开唱状态和进入页面
 *
 */

public class UserStateView extends LinearLayout {

    @BindView(R.id.rl_userstate)
    public RelativeLayout rl_userstate;

    @BindView(R.id.iv_play)
    public ImageView iv_play;

    @BindView(R.id.tv_tip)
    public TextView tv_tip;

    /**
     * Set by show and read by gotoRoom; null until show has been called.
     */
    String roomId;

    public String getRoomId() {
        return roomId;
    }

    /**
     * Set once the width collapse finishes and never reset, so the collapse runs at most once per
     * instance.
     */
    private boolean closed = false;

    /**
     * The only constructor; it inflates, binds and hides the view before any show call.
     */
    public UserStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    AnimatorHelper mContainerHelper;

    public void show(String roomId) {
        this.roomId = roomId;
        final Room room = new Room();
        room.rid = roomId;
        // Starts the room info request; the listener below reacts when it finishes.
        room.getRoomInfo();
        room.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj reqObj) {
                //密码房不显示
                if (room.needpwd) {
                } else {
                    // Reached only for rooms that need no password; password rooms keep the
                    // INVISIBLE state from initView.
                    setVisibility(VISIBLE);
                    if (!closed) {
                        // After 5000 ms the pill collapses; any exception from starting the
                        // animation is printed and ignored.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    startAnim();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 5000);

                    }
                }
            }
        });

    }

    @OnClick(R.id.rl_userstate)
    public void gotoRoom() {
        //进入房间
        Room room = new Room();
        room.rid = roomId;
        // Opens the room screen with a Room that carries only the stored id.
        LiveRoomShareObject.launch(getContext(), room);

    }

    private void initView() {
        View.inflate(getContext(), R.layout.layout_userstate, this);
        // Binding must follow the inflate, because the bound views only exist after it.
        ButterKnife.bind(this);
        // Drives the scale pulse on this whole view once the collapse ends.
        mContainerHelper = new AnimatorHelper(this, 500);
        setVisibility(INVISIBLE);
        // The layout must give iv_play an AnimationDrawable or this cast throws; the animation
        // runs from construction on.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_play.getDrawable();
        animationDrawable.start();
    }


    private void startAnim() {
        // Animates rl_userstate's width from this view's current width down to 27dp over 400 ms,
        // writing each value into its layout params and requesting layout.
        ValueAnimator valu = ValueAnimator.ofInt(getWidth(), DisplayUtils.dip2px(getContext(), 27.0F));
        valu.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int width = (int) valueAnimator.getAnimatedValue();
                rl_userstate.getLayoutParams().width = width;
                rl_userstate.requestLayout();
            }
        });
        valu.addListener(new AnimatorHelper.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Because closed is set here, any later show result skips the collapse.
                closed = true;
                mContainerHelper.setAnimatorListener(null);
                // Scales both axes through 1.0, 0.7, 1.2, 1 and 1.2, so the view ends at 1.2.
                mContainerHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", 1.0F, 0.7F, 1.2F, 1F, 1.2F),
                        new AnimatorHelper.PropHolder("scaleY", 1.0F, 0.7F, 1.2F, 1F, 1.2F));

            }
        });
        valu.setDuration(400);
        valu.start();
    }

}
