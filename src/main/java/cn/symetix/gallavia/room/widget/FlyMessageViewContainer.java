/*
 * Queues fly messages and plays them one at a time as a banner whose text slides horizontally
 * across it. show() appends to a LinkedList and posts FlyMessageQueueRun on the handler if it is
 * not already running. The runnable removes the first message and, by its key, builds either a
 * bitmap-backed banner (setView, with Glide loading the background and then the side images) or an
 * SVGA-backed banner (setView2, placed from the SVGA step callbacks). Both paths end in
 * performShow, which slides the text, fades the banner out and reposts the runnable, so the queue
 * drains one message per cycle. ContextStatus holds the room class and the title/mic flag that
 * gate show() and setVisibility.
 */
package cn.symetix.gallavia.room.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SimpleAnimatorListener;
import cn.symetix.gallavia.room.message.FlyMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.SimpleAnimationListener;
import cn.symetix.gallavia.widget.FlySvgaImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

public class FlyMessageViewContainer extends FrameLayout implements Runnable {

    private final static String       TAG      = "FlyMessageView";
    private static final int          DURATION = 5000;
    /**
     * Message currently on screen; setSelfPosition reads its key and the touch handler reads its
     * actionItem.
     */
    private FlyMessage                mFlyMessage;
    TextView messageText;
    ImageView leftImage;
    ImageView rightImage;
    ViewGroup messageLayout;
    HorizontalScrollView  anim_text_container;
    FlySvgaImageView svga_view;
    ViewGroup fly_content_ll;

    /**
     * Height used for vertical placement. setView resets it to 0, side images raise it to their
     * height, and the SVGA callback sets it directly.
     */
    private int        mSelfHeight     = 0;
    private OnMeasureListener measureListener;
    /**
     * Background width in pixels, set when the background bitmap arrives and zeroed by every hide
     * call together with leftWidth and rightWidth.
     */
    private int        backgrondWidth  = 0;
    private int        rightWidth      = 0;
    private int        leftWidth       = 0;
    private int        dp8             = 0;
    private int        dp16            = 0;

    private FlyMessageQueueRun flyMessageQueueRun;
    private LinkedList<FlyMessage> flyMessages;
    private Handler             handler;
    /**
     * While true, show() drops incoming messages instead of queueing them.
     */
    private boolean      isMeSonging          = false;
    private ContextStatus      mContextStautus = new ContextStatus();

    /**
     * Mutable gating state that outside code changes through getContextStautus(). A true title/mic
     * flag makes show() drop messages, and in Show rooms it blocks the container from becoming
     * visible.
     */
    public class ContextStatus {

        // 标题栏或者下麦按钮是否显示
        public boolean       titleViewOrDownMicBtnIsShow = false;
        // 房间类型
        public Room.RoomClass roomClass;

        public boolean isTitleViewOrDownMicBtnIsShow() {
            return titleViewOrDownMicBtnIsShow;
        }

        public void setTitleViewOrDownMicBtnIsShow(boolean titleViewOrDownMicBtnIsShow) {
            this.titleViewOrDownMicBtnIsShow = titleViewOrDownMicBtnIsShow;
        }

        public Room.RoomClass getRoomClass() {
            return roomClass;
        }

        public void setRoomClass(Room.RoomClass roomClass) {
            this.roomClass = roomClass;
        }

    }

    public FlyMessageViewContainer(Context context) {
        super(context);
        initView();
    }

    public FlyMessageViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FlyMessageViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflation must come before binding, because the bound fields are looked up among the
        // inflated children. Content stays GONE until a message plays.
        View.inflate(getContext(), R.layout.layout_fly_message_container, this);
        ButterKnife.bind(this);
        handler = new Handler();
        fly_content_ll.setVisibility(GONE);
        dp8 = UIUtil.getInstance().dp2px(8);
        dp16 = UIUtil.getInstance().dp2px(16);
    }

    /**
     * Count of side images still loading, shared between setView and the loadFixedHeightImage
     * callbacks.
     */
    private       int    pngNum = 0;

    private void setView(final FlyMessage flyMessage) {
        if (flyMessage == null) {
            return;
        }

        // setView2 moves the text container into fly_content_ll. This moves it back into
        // messageLayout, between the two side images with 8dp margins, so the layout rules hold
        // again.
        ViewParent anim_text_containerParent = anim_text_container.getParent();
        if (anim_text_containerParent != null && anim_text_containerParent != messageLayout) {
            ViewGroup parent = (ViewGroup) anim_text_containerParent;
            parent.removeView(anim_text_container);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, R.id.fly_message_layout);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.fly_right_image);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.fly_left_image);
            layoutParams.setMargins(dp8, 0, dp8, 0);
            messageLayout.addView(anim_text_container, layoutParams);
        }

        messageLayout.setVisibility(VISIBLE);
        svga_view.setVisibility(GONE);
        svga_view.stopSvgaAnim(true);

        // Clears any running fade and zeroes the stored widths before new ones are measured.
        hide(true, 0);
        mFlyMessage = flyMessage;

        messageLayout.setBackground(null);
        leftImage.setVisibility(VISIBLE);
        leftImage.setImageBitmap(null);
        rightImage.setVisibility(VISIBLE);
        rightImage.setImageBitmap(null);
        messageText.clearAnimation();
        messageText.setText(flyMessage.mMessage);

        fly_content_ll.setAlpha(1f);
        // Integer.MIN_VALUE is Glide's original-size marker, so the bitmap arrives at its natural
        // dimensions for the aspect-ratio math below.
        GlideApp.with(FlyMessageViewContainer.this)
                .asBitmap()
                .load(flyMessage.backImg)
                .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();

                        ViewGroup.LayoutParams layoutParams = messageLayout.getLayoutParams();
                        // Width is the screen width minus 32dp, and height keeps the bitmap's
                        // ratio. For example, a 1080px screen at 3x density gives 1080-96=984
                        // wide; an 800x200 bitmap then gives 984*200/800=246 high.
                        layoutParams.width = UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dp2px(16 * 2);
                        int backHeight = layoutParams.width * height / width;
                        layoutParams.height = backHeight;

                        backgrondWidth = layoutParams.width;
                        messageLayout.setLayoutParams(layoutParams);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                        messageLayout.setBackground(bitmapDrawable);

                        mSelfHeight = 0;
                        pngNum = 0;
                        // pngNum counts the side images still loading. performShow runs only when
                        // the last one arrives, or at once when there are none, so the text width
                        // includes both images.
                        if (!TextUtils.isEmpty(flyMessage.leftImg)) {
                            pngNum++;
                        }
                        if (!TextUtils.isEmpty(flyMessage.rightImg)) {
                            pngNum++;
                        }
                        if (pngNum == 0) {
                            // With no side images, the text area is the background width minus 8dp
                            // on each side.
                            int padding = DisplayUtils.dip2px(KShareApplication.getInstance(), 8);
                            performShow(flyMessage.duration, flyMessage.remain_time, backgrondWidth - (padding * 2));
                        }

                        loadFixedHeightImage(flyMessage.leftImg, leftImage, layoutParams.height, flyMessage.duration, flyMessage.remain_time, true);
                        loadFixedHeightImage(flyMessage.rightImg, rightImage, layoutParams.height, flyMessage.duration, flyMessage.remain_time, false);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed background skips this message and posts the runner to play the
                        // next one.
                        handler.post(flyMessageQueueRun);
                    }
                });
    }

    /**
     * Plays an SVGA message: the animation view draws the banner, and the text container is placed
     * over it from step callbacks.
     */
    private void setView2(final FlyMessage flyMessage) {
        if (flyMessage == null) {
            return;
        }

        mFlyMessage = flyMessage;
        // Moves the text container into fly_content_ll with bare wrap_content params, so onStep
        // can position it purely by margins.
        ViewParent anim_text_containerParent = anim_text_container.getParent();
        if (anim_text_containerParent != null && anim_text_containerParent != fly_content_ll) {
            ViewGroup parent = (ViewGroup) anim_text_containerParent;
            parent.removeView(anim_text_container);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fly_content_ll.addView(anim_text_container, layoutParams);
        }

        messageLayout.setVisibility(GONE);
        svga_view.setVisibility(VISIBLE);
        svga_view.stopSvgaAnim(true);

        hide(true, 0);

        messageLayout.setBackground(null);
        leftImage.setVisibility(GONE);
        leftImage.setImageBitmap(null);
        rightImage.setVisibility(GONE);
        rightImage.setImageBitmap(null);
        messageText.clearAnimation();
        messageText.setText(flyMessage.mMessage);

        // Content stays transparent until the text animation starts; performShow's listener sets
        // the alpha back to 1.
        fly_content_ll.setAlpha(0f);

        svga_view.setStepCallBack(new FlySvgaImageView.StepCallBack() {
            // onStep may fire many times. The layout is updated on every call, but the text
            // animation starts only on the first.
            boolean hasPlaying = false;

            @Override
            public void onStep(int[] loc, int selfWidth, int offset) {
                // loc is read as left at [0], top at [1] and bottom at [3]. The text area is the
                // reported width minus 32dp, shifted right by loc[0] plus offset plus 32dp.
                int textContentWidth = selfWidth - dp16 - dp16;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anim_text_container.getLayoutParams();
                // A rule value of 0 removes any centering rule, so the margins alone place the
                // container.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                layoutParams.width = textContentWidth;
                layoutParams.height = loc[3] - loc[1];
                layoutParams.leftMargin = loc[0] + offset + dp16 + dp16;
                layoutParams.topMargin = loc[1];
                anim_text_container.setLayoutParams(layoutParams);

                int yyheight = layoutParams.height / 2;
                int centerY = loc[1] + yyheight;
                // Shifts the whole container so the text's vertical center sits 59dp below the
                // parent top. For example, top 40 and height 60 give center 70; at 3x density 59dp
                // is 177, so topMargin is 107.
                int realy = UIUtil.getInstance().dp2px(59) - centerY;

                ViewGroup.MarginLayoutParams flyMessageLayoutParams = (MarginLayoutParams) FlyMessageViewContainer.this.getLayoutParams();
                flyMessageLayoutParams.topMargin = realy;
                FlyMessageViewContainer.this.setLayoutParams(flyMessageLayoutParams);

                if (!hasPlaying) {
                    hasPlaying = true;
                    performShow(flyMessage.duration, flyMessage.remain_time, textContentWidth);
                }
            }

            @Override
            public void selfHight(int hight) {
                // Records the height and makes the content visible, though it is still at alpha 0
                // here.
                mSelfHeight = hight;
                fly_content_ll.setVisibility(VISIBLE);
            }

        });

        svga_view.show(flyMessage.svgaMessage, flyMessage);
    }

    /**
     * Loads one side image scaled to itemHeight with its aspect ratio kept: a 300x150 bitmap at
     * itemHeight 246 becomes 492 wide. An empty url returns without touching pngNum, matching
     * setView, which counts only non-empty urls.
     */
    private void loadFixedHeightImage(String url, final ImageView view, final int itemHeight, final int duration, final int remainDuration, final boolean isLeft) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        GlideApp.with(FlyMessageViewContainer.this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                Transition<? super Bitmap> transition) {
                        pngNum--;

                        int width = resource.getWidth();
                        int height = resource.getHeight();

                        ViewGroup.LayoutParams layoutParams1 = view.getLayoutParams();
                        layoutParams1.height = itemHeight;
                        layoutParams1.width = itemHeight * width / height;

                        mSelfHeight = Math.max(mSelfHeight, itemHeight);

                        view.setLayoutParams(layoutParams1);
                        view.setScaleType(ImageView.ScaleType.FIT_XY);
                        view.setImageBitmap(resource);
                        if (isLeft) {
                            leftWidth = layoutParams1.width;
                        } else {
                            rightWidth = layoutParams1.width;
                        }
                        int padding = DisplayUtils.dip2px(KShareApplication.getInstance(), 8);
                        // The text area subtracts both side widths. performShow runs only from
                        // whichever load finishes last.
                        final int textContentWidth = backgrondWidth - leftWidth - rightWidth - (padding * 2);

                        if (pngNum == 0) {
                            performShow(duration, remainDuration, textContentWidth);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed image still counts down, so the banner plays anyway; the failed
                        // side keeps the width of 0 set by the earlier hide.
                        pngNum--;
                        if (pngNum == 0) {
                            int padding = DisplayUtils.dip2px(KShareApplication.getInstance(), 8);
                            performShow(duration, remainDuration, backgrondWidth - leftWidth - rightWidth - (padding * 2));
                        }
                    }
                });
    }

    /**
     * Centers a plain fly message 59dp below the parent top using mSelfHeight. For example, 246px
     * at 3x density gives 177-123=54. SVGA messages are placed in onStep instead.
     */
    private void setSelfPosition() {
        if (mFlyMessage.mKey == MessageKey.Message_Fly_Msg) {
            int dp59 = UIUtil.getInstance().dp2px(59);
            int topMargin = dp59 - mSelfHeight / 2;
            Log.e(TAG, "setSelfPosition: mSelfHeight==" + mSelfHeight + "  dp59==" + dp59);
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            layoutParams.topMargin = topMargin;
            setLayoutParams(layoutParams);
        } else if (mFlyMessage.mKey == MessageKey.Message_Svga_Fly_Msg) {

        }

    }

    private void performShow(final int duration, final int remainDuration, final int textContentWidth) {
        setSelfPosition();

        // Measuring with 0 (UNSPECIFIED) gives the text's full single-line width, unconstrained by
        // its parent.
        messageText.measure(0, 0);
        int measuredWidth = messageText.getMeasuredWidth();
        int viewWidth = textContentWidth;
        int startx = viewWidth;
        // The text slides from the right edge of the text area to endx. For a width of 800 and
        // text of 500, endx is 300, halved to 150, so the text stops centered. Text of 1200 gives
        // -400, kept as is, so the text's tail stops at the right edge.
        int endx = viewWidth - measuredWidth;
        if (endx > 0) {
            endx = endx / 2;
        }

        if (duration > 0) {
            // Fades the whole container in while the text slides.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in_slow);
            setAnimation(animation);
            fly_content_ll.setVisibility(VISIBLE);
            TranslateAnimation mAnimation =  new TranslateAnimation(startx,endx,0,0);
            //动画执行时间
            mAnimation.setDuration(duration * 1000);
            //动画执行速率
            mAnimation.setInterpolator(new LinearInterpolator());
            //动画结束后保持动画状态
            mAnimation.setFillEnabled(true);
            mAnimation.setFillAfter(true);
            mAnimation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);

                    fly_content_ll.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);

                    // Fades out after remainDuration seconds and posts the next message 300 ms
                    // past that delay.
                    hide(remainDuration);
                    ULog.d(TAG,"   结束==");
                    handler.postDelayed(flyMessageQueueRun,remainDuration * 1000 + 300);
                }
            });
            messageText.startAnimation(mAnimation);
        } else {
            // A duration of 0 or less skips the message and moves straight on to the next.
            handler.post(flyMessageQueueRun);
        }
    }

    /**
     * Messages are dropped while singing or while the title/mic flag is set. Otherwise the message
     * is appended, and the runner is posted only if it is idle; a busy runner reaches it after the
     * current message ends.
     */
    public void show(FlyMessage it) {
        if (isMeSonging) {
            return;
        }
        if (mContextStautus.isTitleViewOrDownMicBtnIsShow()) {
            return;
        }

        if (flyMessages == null) {
            flyMessages = new LinkedList<FlyMessage>();
        }
        flyMessages.add(it);

        if (flyMessageQueueRun == null) {
            flyMessageQueueRun = new FlyMessageQueueRun();
        }
        if (!flyMessageQueueRun.running) {
            flyMessageQueueRun.running = true;
            handler.post(flyMessageQueueRun);
        }
    }

    /**
     * running stays true from the first post until a run finds the queue empty. While a message
     * plays, its completion paths repost this runner.
     */
    class FlyMessageQueueRun implements Runnable {

        public boolean running = false;

        @Override
        public void run() {
            running = true;
            ULog.d(TAG,"running : " + running +"; " + flyMessages.size());
            if(flyMessages != null && !flyMessages.isEmpty()) {
                playFlyMessage();
            } else {
                running = false;
            }
        }
    }

    /**
     * Messages with any other key are skipped by reposting the runner at once.
     */
    private void playFlyMessage() {
        if (flyMessages == null || flyMessages.isEmpty()) {
            return;
        }
        FlyMessage it = flyMessages.removeFirst();
        if (it.mKey == MessageKey.Message_Fly_Msg) {
            setView(it);
        } else if (it.mKey == MessageKey.Message_Svga_Fly_Msg) {
            setView2(it);
        } else {
            handler.post(flyMessageQueueRun);
        }
    }

    public void setMeasureListener(OnMeasureListener l) {
        measureListener = l;
    }

    /**
     * Fades the container out after delay seconds.
     */
    public void hide(final int delay) {
        hide(false, delay);
    }

    /**
     * With clear set, the container's animation stops at once and the content visibility is left
     * as is. Otherwise alpha_out starts after the delay, and when it ends the SVGA is stopped and
     * the content set to GONE. Both paths zero the stored widths.
     */
    public void hide(boolean clear, int delay) {
        if (clear) {
            clearAnimation();
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
            animation.setStartOffset(delay * 1000);
            animation.setAnimationListener(new SimpleAnimatorListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    if (svga_view != null) {
                        svga_view.stopSvgaAnim(true);
                    }
                    fly_content_ll.setVisibility(GONE);
                }
            });
            startAnimation(animation);
        }
        backgrondWidth = 0;
        leftWidth = 0;
        rightWidth = 0;
    }

    /**
     * Does nothing; queue playback runs through FlyMessageQueueRun.
     */
    @Override
    public void run() {
    }

    public interface OnMeasureListener {

        public void onMeasure(int height);

    }

    // 点击飞机头
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ULog.d("点击","  action=="+ev.getAction());
        // Only an ACTION_UP inside fly_content_ll, on a message with an actionItem and not a
        // double click, opens the target. Every branch still returns the superclass result, so
        // touches reach the children.
        if (ev.getAction() != MotionEvent.ACTION_UP) {
            return super.dispatchTouchEvent(ev);
        }
        if (mFlyMessage != null && mFlyMessage.actionItem != null) {
            if (!CommonUtil.inRangeOfView(fly_content_ll, ev)) {
                return super.dispatchTouchEvent(ev);
            }
            else if (RxViewUtils.isDoubleClick(System.currentTimeMillis())) {
                return super.dispatchTouchEvent(ev);
            }

            // 类型 11、15 且自己在麦上时，需先确认下麦再跳转
            else if(!("11".equals(mFlyMessage.actionItem.datatype) || "15".equals(mFlyMessage.actionItem.datatype))
                    || !((ILiveRoomActivity) getContext()).isInMic(Session.getCurrentAccount().uid)) {
                UIUtils.GuangChangItemEntryReal(getContext(), mFlyMessage.actionItem, true, false);
                return super.dispatchTouchEvent(ev);
            }else {
                // Asks for confirmation. When the callback reports 102, it posts an EventMessage
                // for btn_down_mic with mObject false and then opens the item.
                MMAlert.showMyAlertDialog((Activity) getContext(), null,
                        getContext().getString(R.string.set_hostmic_error_inmic),
                        R.string.ensure, R.string.djturn_btn_cancel, requestCode -> {
                            if(requestCode == 102) {
                                // 确认后先下麦，再跳转
                                EventMessage message = new EventMessage(EventMessage.EventMessageType.ViewMessage, R.id.btn_down_mic);
                                message.mObject = false;
                                EventBus.getDefault().post(message);

                                UIUtils.GuangChangItemEntryReal(getContext(), mFlyMessage.actionItem, true, false);
                            }
                        });
                return super.dispatchTouchEvent(ev);
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the running animations only; the queue and the pending handler posts stay until
        // onDestroy.
        super.onDetachedFromWindow();
        hide(true, 0);
        if (messageText != null) {
            messageText.clearAnimation();
        }

    }

    /**
     * Only gates show(); messages already queued keep playing.
     */
    public void isMeSonging(boolean isMeSonging) {
        this.isMeSonging = isMeSonging;
    }

    /**
     * Empties the queue and removes every pending handler post, so no further messages play.
     */
    public void onDestroy() {
        if (flyMessages != null) {
            flyMessages.clear();
        }
        hide(true, 0);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (messageText != null) {
            messageText.clearAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // In Show rooms, a request to become VISIBLE is ignored while the title/mic flag is set.
        // Other values and other room classes pass through.
        if(Room.RoomClass.Show == mContextStautus.getRoomClass()) {
            if(visibility == VISIBLE) {
                if(!mContextStautus.isTitleViewOrDownMicBtnIsShow()) {
                    super.setVisibility(visibility);
                }
            }else {
                super.setVisibility(visibility);
            }
        }else {
            super.setVisibility(visibility);
        }
    }

    /**
     * Returns the live object, so changes made to it take effect at once in show() and
     * setVisibility.
     */
    public ContextStatus getContextStautus() {
        return mContextStautus;
    }

}
