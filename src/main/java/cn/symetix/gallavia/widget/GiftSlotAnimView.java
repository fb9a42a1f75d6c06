/*
 * Plays queued gift SVGA animations in two stacked frame slots, with at most one animation per
 * slot at a time. A message enters through show, which posts ADD to the handler at once if its
 * SVGA file is already downloaded, or from SvgaDownListener once the download completes. The
 * handler appends to msgList and then runs the PLAY step. That step puts the head of the queue
 * into the first free slot, and when an animation finishes it removes its view and posts PLAY
 * again to pull the next message. isCanshow gates both playback and the SlotAnimListener height
 * callbacks, and isShow(true) restarts the queue.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;
import cn.symetix.gallavia.room.svga.SvgaDownLoadUtils;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;

public class GiftSlotAnimView extends LinearLayout {
    private final String TAG = GiftSlotAnimView.class.getSimpleName();
    private View rootView;
    private FrameLayout oneSlotView;
    private FrameLayout twoSlotView;

    private Animation oneLeftInAnim;
    private Animation twoLeftInAnim;

    /**
     * FIFO queue of messages waiting for a free slot. It is filled only by ADD and drained only by
     * the PLAY step, both on the handler's looper.
     */
    private ArrayList<SvgaMessage> msgList = new ArrayList<>();

    private static final int ADD = 0;
    private static final int PLAY = 1;

    private boolean mIsReeverseOrder = false;

    /**
     * A Handler created without a Looper binds to the looper of the thread that constructs the
     * view. ADD messages carry their SvgaMessage in obj, and PLAY messages carry nothing.
     */
    private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // ADD has no break, so it falls into PLAY. A newly queued message starts at once
                // if a slot is free.
                case ADD:
                    msgList.add((SvgaMessage) msg.obj);
                case PLAY:
                    // With an empty queue, or while hidden, the message stays queued. It is picked
                    // up by a later PLAY from onFinish or from isShow(true).
                    if (msgList.size() == 0) {
                        return;
                    } else {
                        if (!isCanshow) {
                            return;
                        }
                    }

                    Animation temp_oneLeftInAnim = oneLeftInAnim;
                    Animation temp_twoLeftInAnim = twoLeftInAnim;
                    FrameLayout temp_oneSlotView = oneSlotView;
                    FrameLayout temp_twoSlotView = twoSlotView;

                    // Reverse order swaps which physical slot is tried first, together with its
                    // animation. The slot index passed to onAnimShow stays 0 for whichever slot is
                    // tried first.
                    if (mIsReeverseOrder) {
                        temp_oneLeftInAnim = twoLeftInAnim;
                        temp_twoLeftInAnim = oneLeftInAnim;
                        temp_oneSlotView = twoSlotView;
                        temp_twoSlotView = oneSlotView;
                    }
                    // The anonymous listeners below capture these, so they must be final copies of
                    // the slot and animation choice made for this run.
                    final Animation finalOneLeftInAnim = temp_oneLeftInAnim;
                    final Animation finalTwoLeftInAnim = temp_twoLeftInAnim;
                    final FrameLayout finalOneSlotView = temp_oneSlotView;
                    final FrameLayout finalTwoSlotView = temp_twoSlotView;

                    ULog.d(TAG, "temp_oneSlotView.getChildCount():" + temp_oneSlotView.getChildCount());
                    ULog.d(TAG, "temp_twoSlotView.getChildCount():" + temp_twoSlotView.getChildCount());

                    // A slot with no children is free. The first slot is preferred, and if both
                    // slots are busy the message remains queued.
                    if (temp_oneSlotView.getChildCount() == 0) {
                        SvgaMessage svgaMessage = msgList.remove(0);
                        final SlotSVGAImageViewWrap slotSVGAImageView = new SlotSVGAImageViewWrap(getContext());
                        slotSVGAImageView.setListener(new SVGAImageViewWrap.SvgaPlayStateListener() {
                            @Override
                            public void onStart() {
                                // cancel and clearAnimation before startAnimation make a reused
                                // slot slide in again from the start of left_in_2.
                                if (isCanshow) {
                                    finalOneLeftInAnim.cancel();
                                    finalOneSlotView.clearAnimation();
                                    finalOneSlotView.startAnimation(finalOneLeftInAnim);
                                    if (slotAnimListener != null) {
                                        slotAnimListener.onAnimShow(getHeight(), 0);
                                    }
                                }

                            }

                            @Override
                            public void onFinish() {
                                // Reported height: the full view height while more messages are
                                // queued, because a slot will be refilled at once. Otherwise it is
                                // the view height minus this animation's height if the other slot
                                // is busy, or else 0. Example: getHeight 300 and image height 140
                                // with the other slot busy reports 160.
                                if (slotAnimListener != null && isCanshow) {
                                    if (msgList.size() > 0) {
                                        slotAnimListener.onAnimFnish(getHeight());
                                    } else {
                                        if (finalTwoSlotView.getChildCount() > 0) {
                                            slotAnimListener.onAnimFnish(getHeight() - slotSVGAImageView.getHeight());
                                        } else {
                                            if (finalTwoSlotView.getChildCount() == 0) {
                                                slotAnimListener.onAnimFnish(0);
                                            }
                                        }
                                    }
                                }
                                ((ViewGroup) slotSVGAImageView.getParent()).removeView(slotSVGAImageView);
                                // Posted after the child is removed so the freed slot is seen as
                                // empty and can take the next queued message.
                                handler.sendEmptyMessage(PLAY);
                            }

                            @Override
                            public void playFail() {

                            }
                        });
                        finalOneSlotView.addView(slotSVGAImageView);
                        slotSVGAImageView.setSizeAndAttri(svgaMessage);
                        slotSVGAImageView.playSvgaAnim(svgaMessage.getSvgaBean());

                        // The slot's height is copied from the layout height of the wrap's first
                        // child, read after setSizeAndAttri has been applied for this message.
                        ViewGroup.LayoutParams layoutParams = finalOneSlotView.getLayoutParams();
                        layoutParams.height = slotSVGAImageView.getChildAt(0).getLayoutParams().height;
                        finalOneSlotView.setLayoutParams(layoutParams);
                    } else {
                        // The second slot is used only when the first is busy. If it is busy too,
                        // nothing is removed from the queue.
                        if (temp_twoSlotView.getChildCount() == 0) {
                            SvgaMessage svgaMessage = msgList.remove(0);
                            final SVGAImageViewWrap svgaImageView = new SlotSVGAImageViewWrap(getContext());
                            svgaImageView.setListener(new SVGAImageViewWrap.SvgaPlayStateListener() {
                                @Override
                                public void onStart() {
                                    if (isCanshow) {
                                        finalTwoLeftInAnim.cancel();
                                        finalTwoSlotView.clearAnimation();
                                        finalTwoSlotView.startAnimation(finalTwoLeftInAnim);
                                        if (slotAnimListener != null) {
                                            slotAnimListener.onAnimShow(getHeight(), 1);
                                        }
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // Mirrors the first slot's finish logic, subtracting this
                                    // animation's height only while the first slot still holds a
                                    // view.
                                    if (slotAnimListener != null && isCanshow) {
                                        if (msgList.size() > 0) {
                                            slotAnimListener.onAnimFnish(getHeight());
                                        } else {
                                            if (finalOneSlotView.getChildCount() > 0) {
                                                slotAnimListener.onAnimFnish(getHeight() - svgaImageView.getHeight());
                                            } else {
                                                slotAnimListener.onAnimFnish(0);
                                            }
                                        }
                                    }

                                    ((ViewGroup) svgaImageView.getParent()).removeView(svgaImageView);
                                    handler.sendEmptyMessage(PLAY);
                                }

                                @Override
                                public void playFail() {

                                }
                            });
                            temp_twoSlotView.addView(svgaImageView);
                            svgaImageView.setSizeAndAttri(svgaMessage);
                            svgaImageView.playSvgaAnim(svgaMessage.getSvgaBean());

                            ViewGroup.LayoutParams layoutParams = temp_twoSlotView.getLayoutParams();
                            layoutParams.height = svgaImageView.getChildAt(0).getLayoutParams().height;
                            temp_twoSlotView.setLayoutParams(layoutParams);
                        }
                    }
            }
        }
    };

    public GiftSlotAnimView(Context context) {
        super(context);
        initView(context);
    }

    public GiftSlotAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GiftSlotAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FrameLayout getOneSlotView() {
        return oneSlotView;
    }

    public FrameLayout getTwoSlotView() {
        return twoSlotView;
    }

    private void initView(Context context) {
        // Two separate Animation instances are loaded from the same resource, so each slot can
        // run, cancel and restart its own slide-in.
        oneLeftInAnim = AnimationUtils.loadAnimation(context, R.anim.left_in_2);
        twoLeftInAnim = AnimationUtils.loadAnimation(context, R.anim.left_in_2);
        // The layout is inflated without a parent, then added full width and wrap-content height.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_gift_slot_anim_view, null);
        oneSlotView = (FrameLayout) rootView.findViewById(R.id.one_slot_fl);
        twoSlotView = (FrameLayout) rootView.findViewById(R.id.two_slot_fl);
        addView(rootView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    }

    public void show(SvgaMessage msg) {
        downLoadAndShow(msg);
    }

    private void downLoadAndShow(SvgaMessage svgaMessage) {
        // A null message, or one with no SvgaBean, is dropped without being queued.
        if (svgaMessage == null || svgaMessage.getSvgaBean() == null) {
            return;
        }
        SvgaBean svgaBean = svgaMessage.getSvgaBean();
        // Already on disk: ADD is posted right away. Otherwise the message is queued only when
        // OnGiftDownloaded fires, so a failed download queues nothing.
        if (SvgaDownLoadUtils.getInstance().checkSvgaDownloaded(svgaBean)) {
            // 存在就直接播放了
            Message playMsg = handler.obtainMessage(ADD, svgaMessage);
            handler.sendMessage(playMsg);
        } else {
            SvgaDownLoadUtils.getInstance().downloadSvga(svgaBean, new SvgaDownListener(handler, svgaMessage));
        }
    }

    /**
     * Read on each PLAY step, so a change affects only slots filled afterwards.
     */
    public void reeverseOrder(boolean isReeverse){
        this.mIsReeverseOrder = isReeverse;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ULog.out(TAG, "visibility:" + visibility);
    }

    /**
     * Holds the handler and message rather than the view, and posts the same ADD message that the
     * already-downloaded path posts.
     */
    private static class SvgaDownListener implements SvgaDownLoadUtils.SvgDownloadListener {
        private Handler handler;
        private SvgaMessage svgaMessage;

        public SvgaDownListener(Handler handler, SvgaMessage svgaMessage) {
            this.svgaMessage = svgaMessage;
            this.handler = handler;
        }

        @Override
        public void OnGiftDownloaded(SvgaBean svgaBean) {
            final Message msg = handler.obtainMessage(ADD, svgaMessage);
            handler.sendMessage(msg);
        }

        @Override
        public void onDownFail(int code, String msg) {
        }
    }
    private SlotAnimListener slotAnimListener;

    public void setSlotAnimListener(SlotAnimListener slotAnimListener) {
        this.slotAnimListener = slotAnimListener;
    }

    /**
     * onAnimShow receives the current view height and logical slot 0 or 1. onAnimFnish receives
     * the height still occupied after a slot empties.
     */
    public interface SlotAnimListener {
        void onAnimFnish(int hideh);
        void onAnimShow(int h, int slot);
    }

    /**
     * 是否能显示动画
     */
    private boolean isCanshow = true;

    /**
     * Hiding uses INVISIBLE, so the view keeps its layout space, and blocks further PLAY steps and
     * callbacks. Showing again posts PLAY after 150 ms to resume the queue.
     */
    public void isShow(boolean isCanshow) {
        this.isCanshow = isCanshow;
        if (rootView == null) {
            return;
        }
        if (isCanshow) {
            rootView.setVisibility(VISIBLE);
            handler.sendEmptyMessageDelayed(PLAY, 150);
        } else {
            rootView.setVisibility(INVISIBLE);
        }
    }

    public void onDestory() {
        // Drops pending ADD and PLAY messages along with the queue. Views already in the slots are
        // not touched here.
        handler.removeCallbacksAndMessages(null);
        msgList.clear();
    }

    private boolean keyBoardHasDown = false;

    public void setKeyBoardHasDown(boolean keyBoardHasDown) {
        this.keyBoardHasDown = keyBoardHasDown;
    }

    public boolean isKeyBoardHasDown() {
        return keyBoardHasDown;
    }
}
