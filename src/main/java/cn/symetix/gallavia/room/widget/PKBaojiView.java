/*
 * Shows a bonus banner for PK props and counts down their remaining seconds. It keeps at most one
 * prop for the current room and one for the other room, matched by rid. While a current-room prop
 * is active, an other-room prop is only stored with its arrival time. When the current-room prop
 * stops, the stored one is resumed with whatever duration remains. Two RxJava subscriptions drive
 * the display: a 3-second delay that swaps the icon for the top bar on the current-room path, and
 * a one-second interval countdown. Both deliver on the main thread and are disposed by stop().
 */
package cn.symetix.gallavia.room.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PKBaojiView extends RelativeLayout {

    private static final String TAG = "PKBaojiView";

    /**
     * Public and bound by PKBaojiView_ViewBinding, which also wires its click to baojiViewClick.
     */
    @BindView(R.id.pk_baoji_bg_ll)
    public LinearLayout pkBaojiBg;

    @BindView(R.id.pk_baoji_gift_tip_tv)
    TextView pkBaojiGiftTip;

    @BindView(R.id.pk_baoji_tip_tv)
    TextView pkBaojiTipTv;

    @BindView(R.id.pk_baoji_time_tv)
    TextView pkBaojiTimeTv;

    @BindView(R.id.pk_baoji_top_ll)
    ViewGroup topLL;
    @BindView(R.id.pk_baoji_icon)
    ImageView pkBaojiIcon;


    /**
     * The running per-second countdown; replaced on every startCountDown and disposed by stop.
     */
    private Disposable disposable;


    /**
     * Prop for the room held in LiveRoomShareObject; while set, it blocks other-room props from
     * being shown.
     */
    private McPkMessage.Prop myRoomProp = null;
    private McPkMessage.Prop otherRoomProp = null;
    /**
     * The 3-second delay that swaps the icon for the top bar on the current-room path.
     */
    private Disposable timeOut = null;
    /**
     * Milliseconds timestamp taken when an other-room prop was stored behind an active
     * current-room prop; used later to subtract the time already spent waiting.
     */
    private long otherBeginTime = 0;
    /**
     * Captured once after binding so the current-room path can restore the original text colors
     * after the other-room path sets a fixed color.
     */
    private ColorStateList defaultGiftTipColors;
    private ColorStateList defaultTipColors;
    private ColorStateList defaultTimeColors;

    public PKBaojiView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflated with no parent and then added with MATCH_PARENT width and WRAP_CONTENT height.
        // ButterKnife.bind must come after addView because it looks up the bound ids inside this
        // view's hierarchy, and the text color reads below need the bound fields.
        View view = inflate(getContext(), R.layout.pk_baoji_top_view, null);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, llp);
        ButterKnife.bind(this);
        defaultGiftTipColors = pkBaojiGiftTip.getTextColors();
        defaultTipColors = pkBaojiTipTv.getTextColors();
        defaultTimeColors = pkBaojiTimeTv.getTextColors();
    }

    /**
     * True only when a shared room exists and its rid equals the prop's rid; with no current room,
     * every prop counts as the other room's.
     */
    private boolean isMyRoomProp(McPkMessage.Prop prop) {
        if (LiveRoomShareObject.getInstance().mRoom != null &&
                prop.rid.equals(LiveRoomShareObject.getInstance().mRoom.rid)) {
            return true;
        }

        return  false;
    }

    /**
     * Two props count as the same room when both are non-null and their rid strings are equal.
     */
    private boolean isThisRoomProp(McPkMessage.Prop src, McPkMessage.Prop dest) {
        if (src != null && dest != null && dest.rid.equals(src.rid)) {
            return true;
        }
        return false;
    }

    @OnClick(R.id.pk_baoji_bg_ll)
    protected void baojiViewClick() {

        // Does nothing when no live config is loaded; otherwise it opens the configured detail
        // entry.
        LiveConfig liveConfig = LiveRoomShareObject.getInstance().getLiveConfig();
        if (liveConfig != null) {
            UIUtils.GuangChangItemEntryReal(getContext(), liveConfig.pkBaojiDetail, true, false);
        }
    }

    /**
     * Handles three cases in order. A null prop stops everything. A prop in state "stop" clears
     * the stored slot with a matching rid. A prop with bonus above 1 is shown, or stored if it is
     * the other room's and the current room's prop is active; any other bonus stops the view.
     */
    public void setPropAndStart(McPkMessage.Prop prop) {

        if (prop == null) {
            stop();
            return;
        }

        if ("stop".equals(prop.state)) {
            ULog.d(TAG, "stop prop rid: " + prop.rid);
            if (isThisRoomProp(prop, myRoomProp)) {
                myRoomProp = null;
            }
            if (isThisRoomProp(prop, otherRoomProp)) {
                otherRoomProp = null;
            }

            // Resumes a stored other-room prop with its shortened duration. Example: a 10000ms
            // prop stored 4000ms ago becomes 6000ms and re-enters this method. If the current-room
            // prop is still set, that call only re-stores it and resets otherBeginTime.
            if (otherRoomProp != null) {
                long deltaTime = System.currentTimeMillis() - otherBeginTime;
                ULog.d(TAG, String.format("other not null : " + (otherRoomProp.duration - deltaTime) + "; time: %d, other: %d, duration: %d", deltaTime, otherBeginTime, otherRoomProp.duration));
                if (otherRoomProp.duration - deltaTime > 0) {
                    // This changes the duration on the stored prop object itself, so the original
                    // duration is lost after the first resume.
                    otherRoomProp.duration = (int)(otherRoomProp.duration - deltaTime);
                    setPropAndStart(otherRoomProp);
                }
            }
            // The view is hidden only once both slots are empty; a stop for one room leaves the
            // other room's display running.
            if (myRoomProp == null && otherRoomProp == null) {
                stop();
            }
            return;
        }

        if (prop.bonus > 1) {
            boolean isMyRoom = false;
            if (isMyRoomProp(prop)) {
                // stop() cancels any countdown and pending swap from an earlier prop before this
                // one takes over.
                stop();
                myRoomProp = prop;
                ULog.d(TAG, "myRoomProp: " + myRoomProp + "; this: " + this);
                isMyRoom = true;
            } else {
                otherRoomProp = prop;
                ULog.d(TAG, "otherRoomProp: " + otherRoomProp + "; myRoomProp: " + myRoomProp + "; this: " + this);
                // A current-room prop is active, so the other room's prop is recorded with its
                // arrival time and nothing on screen changes.
                if (myRoomProp != null) {
                    otherBeginTime = System.currentTimeMillis();
                    return;
                }
            }

            boolean isZhuYe = LiveRoomManager.get().isZhuYe();
            pkBaojiIcon.setImageResource(R.drawable.pk_baoji_tip_img);
            if (isMyRoom) {
                // 自己直播间
                if (isZhuYe) {
                    // When LiveRoomManager reports isZhuYe, the icon stays hidden, but the
                    // 3-second swap to the top bar still runs.
                    pkBaojiIcon.setVisibility(INVISIBLE);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.baoji_animation);
                    pkBaojiIcon.setAnimation(animation);
                    pkBaojiIcon.setVisibility(VISIBLE);
                }

                // The top bar stays hidden until the 3-second timer shows it, so the icon is seen
                // alone first.
                topLL.clearAnimation();
                topLL.setVisibility(INVISIBLE);

                if (timeOut != null && timeOut.isDisposed()) {
                    timeOut.dispose();
                }

                // After 3 seconds on the main thread, fades the icon out if it is visible, sets it
                // GONE, shows the top bar with its entry animation and then calls beginBaoji.
                timeOut = Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                if (pkBaojiIcon.getVisibility() == VISIBLE) {
                                    pkBaojiIcon.setAnimation(AnimationUtils.loadAnimation(getContext(),
                                            R.anim.baoji_animation_out));
                                }

                                pkBaojiIcon.setVisibility(GONE);
                                topLL.setAnimation(AnimationUtils.loadAnimation(getContext(),
                                        R.anim.baoji_animation));
                                topLL.setVisibility(VISIBLE);

                                beginBaoji();
                            }
                        });

                // Formats the bonus with one decimal after a plus sign: a bonus of 2.5 displays as
                // "+2.5" followed by the suffix character.
                pkBaojiGiftTip.setText(String.format("+%.1f倍", prop.bonus));
                pkBaojiTipTv.setText(R.string.pk_baoji_time);
                pkBaojiBg.setBackgroundResource(R.drawable.pk_baoji_bg);
                // Restores the colors captured in initView, since a prop from the other room may
                // have replaced them.
                pkBaojiGiftTip.setTextColor(defaultGiftTipColors);
                pkBaojiTipTv.setTextColor(defaultTipColors);
                pkBaojiTimeTv.setTextColor(defaultTimeColors);

            } else {
                // 对方直播间
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.baoji_animation);
                topLL.setAnimation(animation);
                topLL.setVisibility(VISIBLE);
                pkBaojiIcon.clearAnimation();
                pkBaojiIcon.setVisibility(GONE);

                pkBaojiGiftTip.setText(String.format("+%.1f倍", prop.bonus));
                pkBaojiTipTv.setText(R.string.pk_baoji_time_other);
                pkBaojiBg.setBackgroundResource(R.drawable.pk_baoji_bg_other);
                // One fixed opaque color applied to all three texts for the other room's style.
                int color = 0xFF130047;
                pkBaojiTipTv.setTextColor(color);
                pkBaojiTimeTv.setTextColor(color);
                pkBaojiGiftTip.setTextColor(color);

                // The other-room path shows the top bar and calls beginBaoji at once, with no
                // 3-second icon phase.
                beginBaoji();
            }

            // duration is in milliseconds and integer division drops the remainder: 9500 becomes 9
            // seconds.
            startCountDown(prop.duration / 1000);
            setVisibility(View.VISIBLE);
        } else {
            stop();
        }
    }

    /**
     * Seconds still to display; changed only by the countdown subscriber, which runs on the main
     * thread.
     */
    private int mBeginCount;

    /**
     * Empty hook with protected access, called when the top bar is shown; it has no effect in this
     * class.
     */
    protected void beginBaoji() {

    }

    private void setText(String time) {
        pkBaojiTimeTv.setText(time);
    }

    /**
     * Shows the starting value at once, then lowers it by one each second. Example with 3: it
     * shows 3, then 2, 1 and 0 on the first three ticks. On the fourth tick the count is already
     * 0, so stop() hides the view and "0" is written again, about 4 seconds after the start.
     */
    private void startCountDown(int timeCount) {
        // Disposes any previous countdown first, so only one interval at a time writes to the
        // shared counter.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        mBeginCount = timeCount;
        disposable = Observable.interval(1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                if (mBeginCount <= 0) {
                                    stop();
                                    mBeginCount = 0;
                                } else {
                                    mBeginCount--;
                                }
                                setText(mBeginCount + "");
                            }
                        });

        setText(mBeginCount + "");
    }

    /**
     * Cancels both subscriptions and hides the view but leaves myRoomProp and otherRoomProp as
     * they are, so a later "stop" prop can still match them by rid.
     */
    public void stop() {
        ULog.out(TAG, "stop");
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        if (timeOut != null && !timeOut.isDisposed()) {
            timeOut.dispose();
        }

        // INVISIBLE rather than GONE, so the widget keeps its layout space while hidden.
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches only between VISIBLE and INVISIBLE. An icon already set GONE, after the 3-second
     * swap or on the other-room path, stays GONE even when show is true.
     */
    public void showIcon(boolean show) {
        if (pkBaojiIcon != null) {
            int vis = pkBaojiIcon.getVisibility();
            if (show) {
                if (vis == INVISIBLE) {
                    pkBaojiIcon.setVisibility(VISIBLE);
                }
            } else {
                if (vis == VISIBLE) {
                    pkBaojiIcon.setVisibility(INVISIBLE);
                }
            }
        }
    }
}
