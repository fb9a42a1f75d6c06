/*
 * Popup shown when a challenge level is reached: bind fills a title and one row per reward, then
 * starts a three-second countdown on the confirm button. Each row gets a badge plus a gift name
 * and icon; gift details show at once from a cache or placeholder and are re-applied when
 * fetchGiftInfoIfNeeded delivers data, on the main thread and only while the view is attached.
 * Tapping confirm or the countdown reaching zero stops the timer and runs the dismiss listener;
 * removing the view is left to whoever set that listener.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.Gift;

/**
 * 礼物挑战关卡达成提示：标题 + 奖励图标列表 + 确定按钮（3 秒自动消失）。
 */
public class GiftChallengeLevelRewardPopupView extends FrameLayout {

    private static final int AUTO_DISMISS_SEC = 3;

    /**
     * Bound to the main looper, so countdown ticks and fetched gift updates run on the UI thread
     * whatever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TextView tvTitle;
    private LinearLayout layoutRewardItems;
    private TextView btnConfirm;
    private Runnable onDismissListener;
    private Runnable countdownTick;
    /**
     * Seconds shown on the button; reset to 3 by each startCountdown.
     */
    private int countdownRemainingSec = AUTO_DISMISS_SEC;

    public GiftChallengeLevelRewardPopupView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_gift_challenge_level_reward_popup, this, true);
        tvTitle = (TextView) findViewById(R.id.tv_level_reward_title);
        layoutRewardItems = (LinearLayout) findViewById(R.id.layout_reward_items);
        btnConfirm = (TextView) findViewById(R.id.btn_level_reward_confirm);
        // Confirm dismisses at once without waiting for the countdown.
        btnConfirm.setOnClickListener(v -> dismissSelf());
    }

    /**
     * Runs on both manual confirm and auto-dismiss; without it, dismissing only stops the timer.
     */
    public void setOnDismissListener(Runnable onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void bind(int levelReached, GiftChallengeSocketData.RoundRewards payload) {
        if (tvTitle != null) {
            // A positive argument wins; otherwise the payload's levelReached is used, and 0 when
            // both are missing.
            int level = levelReached > 0 ? levelReached
                    : (payload != null ? payload.levelReached : 0);
            tvTitle.setText(getContext().getString(R.string.gift_challenge_level_reward_title, level));
        }
        if (layoutRewardItems != null) {
            // Rows are cleared first, so rebinding replaces rewards rather than appending them;
            // null items are skipped.
            layoutRewardItems.removeAllViews();
            if (payload != null && payload.items != null) {
                for (GiftChallengeSocketData.RewardItem item : payload.items) {
                    if (item == null) {
                        continue;
                    }
                    layoutRewardItems.addView(createRewardItemView(item));
                }
            }
        }
        // Each bind restarts the timer from 3 seconds.
        startCountdown();
    }

    private View createRewardItemView(GiftChallengeSocketData.RewardItem item) {
        // Inflated with the list as parent but not attached, so its layout params fit the list
        // before addView.
        View row = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_gift_challenge_reward_item, layoutRewardItems, false);
        ImageView icon = (ImageView) row.findViewById(R.id.iv_reward_icon);
        TextView badge = (TextView) row.findViewById(R.id.tv_reward_badge);
        TextView name = (TextView) row.findViewById(R.id.tv_reward_name);

        bindRewardBadge(badge, item);
        bindRewardGiftDisplay(item, icon, name);
        return row;
    }

    private void bindRewardBadge(TextView badge, GiftChallengeSocketData.RewardItem item) {
        if (badge == null) {
            return;
        }
        // Vehicle days take precedence: a vehicle with 7 days shows the days badge, a vehicle with
        // 0 days but count 2 falls to the count badge, and with nothing positive the badge is
        // hidden.
        if (item.isVehicle() && item.vehicleDays > 0) {
            badge.setVisibility(VISIBLE);
            badge.setText(getContext().getString(R.string.gift_challenge_reward_days, item.vehicleDays));
        } else if (item.count > 0) {
            badge.setVisibility(VISIBLE);
            badge.setText(getContext().getString(R.string.gift_challenge_reward_count, item.count));
        } else {
            badge.setVisibility(GONE);
        }
    }

    private void bindRewardGiftDisplay(GiftChallengeSocketData.RewardItem item,
            final ImageView icon, final TextView name) {
        String gid = item.resolveGidStr();
        // Without a gift id there is nothing to look up: the name falls back to the vehicle label
        // or empty, the icon to the default drawable, and no fetch starts.
        if (TextUtils.isEmpty(gid)) {
            if (name != null) {
                String label = GiftChallengeRewardDisplayHelper.resolveDisplayName(item, null);
                if (TextUtils.isEmpty(label)) {
                    label = item.isVehicle()
                            ? getContext().getString(R.string.gift_challenge_reward_vehicle) : "";
                }
                name.setText(label);
            }
            if (icon != null) {
                icon.setImageResource(R.drawable.default_ovaled);
            }
            return;
        }
        Gift cached = GiftChallengeRewardDisplayHelper.lookupGift(gid);
        // The cached gift, or a placeholder built from the id, is shown right away so the row is
        // never blank while fetching.
        Gift display = cached != null ? cached : GiftChallengeRewardDisplayHelper.placeholderGift(gid);
        applyGiftToViews(item, display, icon, name);
        GiftChallengeRewardDisplayHelper.fetchGiftInfoIfNeeded(gid, fetched -> {
            // Skips null results and detached views; the attachment check is repeated inside the
            // posted runnable because the view can detach before it runs.
            if (fetched == null || !ViewCompat.isAttachedToWindow(this)) {
                return;
            }
            mainHandler.post(() -> {
                if (!ViewCompat.isAttachedToWindow(this)) {
                    return;
                }
                applyGiftToViews(item, fetched, icon, name);
            });
        });
    }

    private void applyGiftToViews(GiftChallengeSocketData.RewardItem item, Gift gift,
            ImageView icon, TextView name) {
        if (name != null) {
            String resolved = GiftChallengeRewardDisplayHelper.resolveDisplayName(item, gift);
            // Falls back to the raw gid when no display name resolves.
            name.setText(TextUtils.isEmpty(resolved) ? item.resolveGidStr() : resolved);
        }
        if (icon != null) {
            String url = GiftChallengeRewardDisplayHelper.resolveIconUrl(item, gift);
            if (!TextUtils.isEmpty(url)) {
                // Glide shows the default drawable if loading fails; an empty URL sets that
                // drawable directly.
                GlideApp.with(getContext())
                        .load(url)
                        .error(R.drawable.default_ovaled)
                        .into(icon);
            } else {
                icon.setImageResource(R.drawable.default_ovaled);
            }
        }
    }

    private void startCountdown() {
        // Removes any earlier tick, so rebinding never leaves two timers counting.
        stopCountdown();
        countdownRemainingSec = AUTO_DISMISS_SEC;
        updateConfirmText();
        countdownTick = new Runnable() {
            @Override
            public void run() {
                // Trace: the button shows 3 at start, 2 after one second and 1 after two; at three
                // seconds the count hits 0 and the popup dismisses instead of updating.
                countdownRemainingSec--;
                if (countdownRemainingSec <= 0) {
                    dismissSelf();
                    return;
                }
                updateConfirmText();
                mainHandler.postDelayed(this, 1000L);
            }
        };
        mainHandler.postDelayed(countdownTick, 1000L);
    }

    private void updateConfirmText() {
        if (btnConfirm == null) {
            return;
        }
        if (countdownRemainingSec > 0) {
            btnConfirm.setText(getContext().getString(R.string.gift_challenge_reward_known_countdown,
                    countdownRemainingSec));
        } else {
            btnConfirm.setText(R.string.gift_challenge_reward_known);
        }
    }

    private void dismissSelf() {
        // Stopping first keeps a pending tick from calling the listener a second time.
        stopCountdown();
        if (onDismissListener != null) {
            onDismissListener.run();
        }
    }

    private void stopCountdown() {
        if (countdownTick != null) {
            mainHandler.removeCallbacks(countdownTick);
            countdownTick = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so a detached popup never fires the dismiss listener later.
        stopCountdown();
    }
}
