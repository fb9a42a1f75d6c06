/*
 * Drives one gift-challenge panel through seven display states: idle, basic challenge, urgent,
 * advanced, revive request, and the failed and succeeded results. The public show and set methods
 * store the score, target and tier thresholds, then funnel into applyState. applyState switches
 * between the normal left/right row and the outcome area, and restyles the capsule and its
 * ChevronProgressView. applyRoomState reads a server snapshot to pick the title round, target
 * score, avatar and rank tab, then recalibrates a one-second round countdown on a main-looper
 * Handler; each tick can flip between the basic and urgent states. A separate revive countdown and
 * a three-second advanced hint share that Handler; they, the round tick and the urgent border
 * animator are cancelled when the view detaches, and a result lock makes applyState ignore every
 * non-result state until cleared.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveGame;

import java.util.Locale;

/**
 * 礼物挑战 UI 组件（三态 + 救活扩展）
 * <p>
 * 展示：标题、剩余时间、挑战人信息、礼物个数、进阶等级、状态胶囊。
 */
public class GiftChallengeView extends LinearLayout {

    private static final String TAG = "GiftChallengeView";

    /**
     * Supplied through applyRoomState or bindResultCapsuleUser. A null lookup makes bindStarAvatar
     * build the face URL from the uid alone, while bindResultCapsuleUser then skips loading a
     * face.
     */
    public interface UserLookup {
        User findUserByUid(int uid);
    }

    /**
     * The first four values use the normal left/right row and gift capsule; the last three put
     * applyState into outcome mode with both columns hidden.
     */
    private enum State {
        IDLE,
        CHALLENGING,
        URGENT_NO_GIFT,
        ADVANCED,
        /** 阵亡后救活请求：结果胶囊渐变区 + 救活按钮 + 倒计时 */
        RESURRECTION_REQUEST,
        /** 挑战失败结算态 */
        CHALLENGE_FAILED,
        /** 挑战成功结算态 */
        CHALLENGE_SUCCESS
    }

    // 勾槽描边：紫 → 阵亡红（缓急动画只驱动描边）→ 回紫
    private static final int COLOR_BORDER_IDLE = Color.parseColor("#D56BFF");
    /**
     * Low end of the urgent border animation, blended toward COLOR_BORDER_IDLE and back.
     */
    private static final int COLOR_BORDER_RED = Color.parseColor("#C12929");
    private static final int COLOR_BORDER_CHALLENGING = Color.parseColor("#AB8DF8");
    /**
     * Stroke of the advanced capsule and the chevron's initial stroke from setupCapsuleBackground.
     */
    private static final int COLOR_BORDER_ADVANCED = Color.parseColor("#F2A6FF");
    /** 挑战中底色渐变：左紫 → 右黄（固定，不随进度变色） */
    private static final int COLOR_BG_CHALLENGING_START = Color.parseColor("#7A3DEC");
    private static final int COLOR_BG_CHALLENGING_END = Color.parseColor("#F5CD65");
    /**
     * Radius for the gift capsule and chevron view; outcome capsules use the larger
     * OUTCOME_CAPSULE_CORNER_DP.
     */
    private static final float CAPSULE_CORNER_DP = 13f;
    private static final float OUTCOME_CAPSULE_CORNER_DP = 19f;
    /**
     * Stroke width shared by every capsule drawable and the chevron view, converted by dp() and
     * truncated to whole pixels.
     */
    private static final float CAPSULE_STROKE_DP = 2f;

    /**
     * ARGB fill used both as the idle capsule drawable colour and as the chevron view's own
     * background in the challenge states.
     */
    private static final int COLOR_CAPSULE_FILL = 0x52130B08;
    private static final int COLOR_CAPSULE_OUTCOME_SUCCESS = 0x9E594719;
    /**
     * Shared by the revive capsule and the failed result capsule.
     */
    private static final int COLOR_CAPSULE_OUTCOME_RESCUE_FAIL = 0x96130B08;
    /**
     * After construction only applyState assigns this, so it always names the layout currently
     * built.
     */
    private State state = State.IDLE;
    /**
     * Basic-state goal; setTargetGiftCount keeps it at 1 or more, so the X/Y text never shows a
     * zero goal.
     */
    private int targetGiftCount = 5;
    /**
     * One score for all states: the X/Y text and count/target fill in basic states, the raw number
     * and tier ratio in advanced state.
     */
    private int currentGiftCount = 0;
    /**
     * Score cap of each advanced tier in order; its length sets the chevron segment and tier label
     * count, and computeAdvancedProgressRatio splits the bar evenly among them.
     */
    private int[] advanceThresholds = {15, 150, 300, 800, 1500};

    private View layoutRoot;
    private View layoutLeftInfo;
    private View layoutRightInfo;

    private View layoutOutcomeContainer;
    private View layoutResurrectionRow;
    private View layoutResurrectionCapsule;
    private View layoutResurrectButton;
    private View layoutResultCapsule;
    private TextView tvResurrectionUrgent;
    private TextView tvResurrectionTip;
    private TextView tvResurrectionSeconds;
    private TextView tvResurrectAction;
    private TextView tvResurrectCost;
    private TextView tvResultHeadline;
    private TextView tvResultDetail;
    private TextView tvResultUserName;
    private ImageView ivResultAvatar;

    /**
     * Read when the revive button is clicked, so it may be set or replaced at any time after
     * construction.
     */
    private View.OnClickListener onResurrectClickListener;

    /**
     * Built once in setupOutcomeDrawables and reattached as backgrounds each time applyState
     * enters an outcome state.
     */
    private final GradientDrawable resurrectionCapsuleDrawable = new GradientDrawable();
    private final GradientDrawable resurrectButtonDrawable = new GradientDrawable();
    private final GradientDrawable resultCapsuleDrawable = new GradientDrawable();

    // 左侧
    private TextView tvTitle;
    private TextView tvCountdown;
    /**
     * Taken as the parent of tvCountdown rather than bound by id; startRoundCountdown makes it
     * visible.
     */
    private View layoutCountdownRow;
    private TextView tvStarName;
    private ImageView ivAvatar;

    // 右侧礼物区
    private FrameLayout layoutCapsule;
    private LinearLayout layoutCapsuleContent;
    private ChevronProgressView chevronProgressView;
    private TextView tvGiftCount;
    private View viewDivider;
    private TextView tvActionHint;
    /**
     * Layout hint text kept because showAdvancedEnterHint overwrites tvActionHint, and the basic
     * state must restore it once the target is reached.
     */
    private CharSequence challengeActionHintText;

    // 进阶据点
    private AdvanceTierLabelsLayout layoutAdvanceLevels;
    /**
     * Up to five tier labels in order; setAdvanceLevelsDynamic hides those past the tier count.
     */
    private TextView tvLevel1;
    private TextView tvLevel2;
    private TextView tvLevel3;
    private TextView tvLevel4;
    private TextView tvLevel5;

    /**
     * Idle-only background of layoutCapsule; challenge and advanced states clear it and let the
     * chevron view draw its own background.
     */
    private final GradientDrawable capsuleDrawable = new GradientDrawable();
    /**
     * Non-null only while the urgent border animation runs.
     */
    private ValueAnimator urgentBorderAnimator;
    /**
     * Pending round tick; null means no round countdown is running, which
     * needsRoundCountdownResync treats as a reason to start one.
     */
    private Runnable roundCountdownTick;
    /** 挑战轮剩余秒数（对齐 {@link GiftChallengeCountdownHelper} / 真相源 Challenge 时间戳） */
    private int roundCountdownRemainingSec;
    /** 本地挑战倒计时 tick 依据的轮次起点，用于检测服务端回写时间变化 */
    private long syncedCountdownStartedAt;
    /**
     * With syncedCountdownStartedAt (in seconds) it identifies the timeline the running tick was
     * started from; prepareForNewRound zeroes both.
     */
    private int syncedCountdownRound;

    /**
     * Revive values are clamped to zero or more by showResurrectionRequest; cost and unit feed
     * bindResurrectionInfoUi and the getters.
     */
    private int resurrectionCountdownSec;
    private int resurrectionCoinCost;
    private int resurrectionGiftsNeeded;
    private int resurrectionGiftPoints;
    /**
     * Default unit string, replaced whenever showResurrectionRequest receives a non-null unit.
     */
    private String resurrectionCoinUnit = "爱币";
    /**
     * Runs apart from roundCountdownTick so either countdown can be stopped alone.
     */
    private Runnable reviveCountdownTick;
    private int reviveCountdownRemainingSec;

    /**
     * Latest challenge snapshot from applyRoomState; drives countdown sync and the log digest, and
     * is null when no data was passed.
     */
    private LiveGame.DataGiftChallenge.Challenge boundChallenge;
    /**
     * Rank page entry built from the snapshot's rank URL; openRankPage copies it instead of
     * changing it.
     */
    private GuangChang.Item rankEntryTemplate;
    /**
     * True when the attack side holds the king role; selects the rank tab and the fallback result
     * placeholder.
     */
    private boolean rankTabIsAssault;
    private UserLookup userLookup;
    /**
     * Set by the two result methods before they call applyState; while true, applyState drops
     * every state except the two result states.
     */
    private boolean resultLocked;

    /**
     * Main-looper handler for every timer in the view, so tick runnables touch views on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending three-second dismissal of the advanced entry hint, or null.
     */
    private Runnable advancedEnterHintDismissRunnable;

    public GiftChallengeView(Context context) {
        super(context);
        init();
    }

    public GiftChallengeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: bindViews must run before the drawable setup, click wiring and applyState,
     * which all dereference bound views; applyState(IDLE) then gives the panel its first look.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Both the inflated root and this view get full parent width and the fixed panel height
        // from resources.
        int panelH = getResources().getDimensionPixelSize(R.dimen.gift_challenge_panel_height);
        layoutRoot = inflate(getContext(), R.layout.layout_gift_challenge, this);
        layoutRoot.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, panelH));
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, panelH));
        bindViews(layoutRoot);
        setupCapsuleBackground();
        setupOutcomeDrawables();
        // Delegates through the field at click time, so a listener set later still receives clicks
        // and a null one makes clicks do nothing.
        layoutResurrectButton.setOnClickListener(v -> {
            View.OnClickListener l = onResurrectClickListener;
            if (l != null) {
                l.onClick(v);
            }
        });
        // Opens the rank page; bindRankEntry decides whether this column is clickable at all.
        layoutRightInfo.setOnClickListener(v -> openRankPage());
        applyState(State.IDLE);
    }

    /**
     * Looks up every child view once; most later code uses these without null checks.
     */
    private void bindViews(View root) {
        layoutLeftInfo = root.findViewById(R.id.layout_left_info);
        layoutRightInfo = root.findViewById(R.id.layout_right_info);
        layoutOutcomeContainer = root.findViewById(R.id.layout_outcome_container);
        layoutResurrectionRow = root.findViewById(R.id.layout_resurrection_row);
        layoutResurrectionCapsule = root.findViewById(R.id.layout_resurrection_capsule);
        layoutResurrectButton = root.findViewById(R.id.layout_resurrect_button);
        layoutResultCapsule = root.findViewById(R.id.layout_result_capsule);
        tvResurrectionUrgent = root.findViewById(R.id.tv_resurrection_urgent);
        tvResurrectionTip = root.findViewById(R.id.tv_resurrection_tip);
        tvResurrectionSeconds = root.findViewById(R.id.tv_resurrection_seconds);
        tvResurrectAction = root.findViewById(R.id.tv_resurrect_action);
        tvResurrectCost = root.findViewById(R.id.tv_resurrect_cost);

        tvResultHeadline = root.findViewById(R.id.tv_result_headline);
        tvResultDetail = root.findViewById(R.id.tv_result_detail);
        tvResultUserName = root.findViewById(R.id.tv_result_user_name);
        ivResultAvatar = root.findViewById(R.id.iv_result_avatar);

        tvTitle = root.findViewById(R.id.tv_title);
        tvCountdown = root.findViewById(R.id.tv_countdown);
        // The countdown row is the direct parent of tvCountdown, so the layout must keep that
        // nesting.
        layoutCountdownRow = (View) tvCountdown.getParent();
        tvStarName = root.findViewById(R.id.tv_star_name);
        ivAvatar = root.findViewById(R.id.iv_avatar);
        // Runs after both avatar views are bound, so each starts with the guard placeholder.
        applyPanelRolePlaceholders();

        layoutCapsule = root.findViewById(R.id.layout_capsule);
        layoutCapsuleContent = root.findViewById(R.id.layout_capsule_content);
        chevronProgressView = root.findViewById(R.id.chevron_progress_view);
        tvGiftCount = root.findViewById(R.id.tv_gift_count);
        viewDivider = root.findViewById(R.id.view_divider);
        tvActionHint = root.findViewById(R.id.tv_action_hint);
        // Captured before any state can change the hint text.
        challengeActionHintText = tvActionHint.getText();

        layoutAdvanceLevels = root.findViewById(R.id.layout_advance_levels);
        tvLevel1 = root.findViewById(R.id.tv_level_1);
        tvLevel2 = root.findViewById(R.id.tv_level_2);
        tvLevel3 = root.findViewById(R.id.tv_level_3);
        tvLevel4 = root.findViewById(R.id.tv_level_4);
        tvLevel5 = root.findViewById(R.id.tv_level_5);
    }

    /**
     * The chevron starts with five segments and no own background, matching the idle layout where
     * the container drawable draws the capsule.
     */
    private void setupCapsuleBackground() {
        capsuleDrawable.setCornerRadius(dp(CAPSULE_CORNER_DP));
        capsuleDrawable.setColor(COLOR_CAPSULE_FILL);
        capsuleDrawable.setStroke((int) dp(CAPSULE_STROKE_DP), COLOR_BORDER_IDLE);

        chevronProgressView.setSegmentCount(5);
        chevronProgressView.setStrokeColor(COLOR_BORDER_ADVANCED);
        chevronProgressView.setStrokeWidthPx(dp(CAPSULE_STROKE_DP));
        chevronProgressView.setCornerRadiusPx(dp(CAPSULE_CORNER_DP));
        chevronProgressView.setCapsuleBgColor(COLOR_CAPSULE_FILL);
        chevronProgressView.setDrawBackground(false);
    }

    /**
     * The revive capsule and button get fixed colours here; the result capsule gets only shape and
     * radius because applyResultCapsuleStyle sets its fill and stroke per outcome.
     */
    private void setupOutcomeDrawables() {
        resurrectionCapsuleDrawable.setShape(GradientDrawable.RECTANGLE);
        resurrectionCapsuleDrawable.setCornerRadius(dp(OUTCOME_CAPSULE_CORNER_DP));
        resurrectionCapsuleDrawable.setColor(COLOR_CAPSULE_OUTCOME_RESCUE_FAIL);
        resurrectionCapsuleDrawable.setStroke((int) dp(CAPSULE_STROKE_DP),
                android.graphics.Color.parseColor("#FFFF6B8E"));

        resurrectButtonDrawable.setShape(GradientDrawable.RECTANGLE);
        resurrectButtonDrawable.setCornerRadius(dp(OUTCOME_CAPSULE_CORNER_DP));
        resurrectButtonDrawable.setColor(android.graphics.Color.parseColor("#FFFF5A7C"));

        resultCapsuleDrawable.setShape(GradientDrawable.RECTANGLE);
        resultCapsuleDrawable.setCornerRadius(dp(OUTCOME_CAPSULE_CORNER_DP));
    }

    /**
     * Scales by display density and truncates, e.g. 13dp is 39 px at density 3 and 32 px at
     * density 2.5 (32.5 cut).
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                getResources().getDisplayMetrics());
    }

    /** 结算锁定中，applyState 忽略非结算态的状态变更 */
    public boolean isResultLocked() {
        // Used by callers to know whether a result is being held on screen.
        return resultLocked;
    }

    /**
     * Every show method ends here; shared visuals are reset before the new state is built.
     */
    private void applyState(State state) {
        // While locked only the result states pass, so later idle, challenge, advanced or revive
        // calls leave the outcome layout as it is.
        if (resultLocked && state != State.CHALLENGE_SUCCESS && state != State.CHALLENGE_FAILED) {
            return;
        }
        // Any state but ADVANCED cancels the pending hint dismissal; re-applying ADVANCED keeps it
        // so the hint still gets its three seconds.
        if (state != State.ADVANCED) {
            cancelAdvancedEnterHint();
        }
        // prevState lets the basic branches tell entering from staying, which decides whether the
        // fill restarts from zero.
        State prevState = this.state;
        this.state = state;
        // Border animation and chevron flow stop on every change; only URGENT_NO_GIFT and ADVANCED
        // restart them below.
        stopUrgentAnimation();
        chevronProgressView.stopFlow();

        boolean outcomeMode = this.state == State.RESURRECTION_REQUEST
                || this.state == State.CHALLENGE_FAILED
                || this.state == State.CHALLENGE_SUCCESS;
        // Outcome states hide the normal left and right columns so the outcome area takes the
        // whole row.
        setNormalChallengeRowVisible(!outcomeMode);

        if (outcomeMode) {
            layoutOutcomeContainer.setVisibility(VISIBLE);
            layoutCapsule.setVisibility(GONE);
            layoutAdvanceLevels.setVisibility(GONE);
            if (this.state == State.RESURRECTION_REQUEST) {
                layoutResurrectionRow.setVisibility(VISIBLE);
                layoutResultCapsule.setVisibility(GONE);
                layoutResurrectionCapsule.setBackground(resurrectionCapsuleDrawable);
                layoutResurrectButton.setBackground(resurrectButtonDrawable);
                // Shows the stored revive seconds at once; showResurrectionRequest then restarts
                // the revive tick from the same value.
                tvResurrectionSeconds.setText(formatResurrectionSeconds(resurrectionCountdownSec));
                bindResurrectionInfoUi();
            } else {
                layoutResurrectionRow.setVisibility(GONE);
                layoutResultCapsule.setVisibility(VISIBLE);
                // Styling precedes setBackground so the drawable is attached already coloured for
                // this outcome.
                applyResultCapsuleStyle(this.state == State.CHALLENGE_SUCCESS);
                layoutResultCapsule.setBackground(resultCapsuleDrawable);
            }
            return;
        }

        // Normal states hide the outcome area together with both of its rows.
        layoutOutcomeContainer.setVisibility(GONE);
        layoutResurrectionRow.setVisibility(GONE);
        layoutResultCapsule.setVisibility(GONE);
        layoutCapsule.setVisibility(VISIBLE);
        switch (this.state) {
            case IDLE:
                applyIdleCapsule();
                // Always 0/target here; showIdle has already zeroed the score.
                tvGiftCount.setText("0/" + targetGiftCount);
                viewDivider.setVisibility(GONE);
                tvActionHint.setVisibility(GONE);
                chevronProgressView.setVisibility(GONE);
                layoutAdvanceLevels.setVisibility(INVISIBLE);
                break;
            case CHALLENGING:
                // Passing whether the previous state was basic makes the fill animate from zero
                // only on entry.
                applyBasicChallengeCapsule(isBasicChallengeState(prevState));
                tvGiftCount.setText(currentGiftCount + "/" + targetGiftCount);
                // At or above the target the divider and the restored layout hint appear, e.g. 5/5
                // shows them and 4/5 hides them.
                if (currentGiftCount >= targetGiftCount) {
                    tvActionHint.setText(challengeActionHintText);
                    viewDivider.setVisibility(VISIBLE);
                    tvActionHint.setVisibility(VISIBLE);
                } else {
                    viewDivider.setVisibility(GONE);
                    tvActionHint.setVisibility(GONE);
                }
                layoutAdvanceLevels.setVisibility(INVISIBLE);
                break;
            case URGENT_NO_GIFT:
                applyBasicChallengeCapsule(isBasicChallengeState(prevState));
                tvGiftCount.setText(currentGiftCount + "/" + targetGiftCount);
                viewDivider.setVisibility(GONE);
                tvActionHint.setVisibility(GONE);
                layoutAdvanceLevels.setVisibility(INVISIBLE);
                // Started last so it runs over the idle stroke just set by
                // applyBasicChallengeCapsule.
                startUrgentAnimation();
                break;
            case ADVANCED:
                applyAdvancedCapsule();
                // Advanced shows only the raw score, with no target.
                tvGiftCount.setText(String.valueOf(currentGiftCount));
                chevronProgressView.setVisibility(VISIBLE);
                chevronProgressView.setDrawChevrons(true);
                chevronProgressView.resetProgressGradientColors();
                // Segment and label counts must match advanceThresholds before the fill ratio is
                // computed over the same tiers.
                applyAdvancedSegmentCount();
                chevronProgressView.startFlow();
                layoutAdvanceLevels.setVisibility(VISIBLE);
                // Runs after state became ADVANCED, which updateAdvancedProgressFill requires.
                updateAdvancedProgressFill();
                break;
            default:
                break;
        }
    }

    /** 结算态隐藏左右分栏，胶囊/结果区独占横排 panel */
    private void setNormalChallengeRowVisible(boolean visible) {
        // Only the two columns change; the outcome area is toggled by applyState itself.
        int vis = visible ? VISIBLE : GONE;
        layoutLeftInfo.setVisibility(vis);
        layoutRightInfo.setVisibility(vis);
    }

    /**
     * Clamps to zero before formatting, e.g. 12 gives "12s" and -2 gives "0s".
     */
    private String formatResurrectionSeconds(int remainingSec) {
        int secs = remainingSec < 0 ? 0 : remainingSec;
        return secs + "s";
    }

    /** 胜利=淡金、失败=冷青，与救活红/紫背景区分 */
    private void applyResultCapsuleStyle(boolean success) {
        // Stroke and fill are reset on every call because one drawable serves both outcomes.
        resultCapsuleDrawable.setStroke((int) dp(CAPSULE_STROKE_DP),
                android.graphics.Color.parseColor(success ? "#FFF0C890" : "#CCB8E5FF"));
        if (success) {
            resultCapsuleDrawable.setColor(COLOR_CAPSULE_OUTCOME_SUCCESS);
            tvResultHeadline.setTextColor(android.graphics.Color.parseColor("#FFFFF2D0"));
            // 胜利词条：暖金外发光（无实心描边）
            tvResultHeadline.setShadowLayer(dp(6f), 0f, 0f,
                    android.graphics.Color.parseColor("#90FFE08A"));
        } else {
            resultCapsuleDrawable.setColor(COLOR_CAPSULE_OUTCOME_RESCUE_FAIL);
            tvResultHeadline.setTextColor(android.graphics.Color.WHITE);
            // A zero-radius shadow clears the glow a previous success left on the shared headline
            // view.
            tvResultHeadline.setShadowLayer(0f, 0f, 0f, 0);
        }
    }

    /**
     * 高级进度总比例（0~1）：按 {@link #advanceThresholds} 分段，每档占 1/N。
     */
    private float computeAdvancedProgressRatio(int giftScore) {
        // Each tier gets an equal 1/n slice and the score is placed linearly inside its tier. With
        // {15,150,300,800,1500} and score 200: it passes 15 and 150, lands in tier index 2 of
        // width 300-150=150, so (2 + 50/150)/5 ≈ 0.467. Score 0 gives 0, negative scores count as
        // 0, and 1500 or more gives 1.
        int[] t = advanceThresholds;
        if (t == null || t.length == 0) {
            return 0f;
        }
        int n = t.length;
        int s = Math.max(0, giftScore);
        if (s >= t[n - 1]) {
            return 1f;
        }
        int prevThreshold = 0;
        for (int i = 0; i < n; i++) {
            int segCap = t[i];
            if (s < segCap) {
                // The width is floored at 1 so the division never uses zero.
                int segWidth = Math.max(1, segCap - prevThreshold);
                float segProgress = (s - prevThreshold) / (float) segWidth;
                return Math.min(1f, (i + segProgress) / n);
            }
            prevThreshold = segCap;
        }
        return 1f;
    }

    /**
     * Tier count is the threshold count, falling back to five when empty; chevron segments and
     * tier labels are kept equal to it.
     */
    private void applyAdvancedSegmentCount() {
        int segCount = advanceThresholds != null && advanceThresholds.length > 0
                ? advanceThresholds.length
                : 5;
        if (chevronProgressView != null) {
            chevronProgressView.setSegmentCount(segCount);
        }
        if (layoutAdvanceLevels instanceof AdvanceTierLabelsLayout) {
            ((AdvanceTierLabelsLayout) layoutAdvanceLevels).setTierCount(segCount);
        }
    }

    /**
     * Only in ADVANCED; animates the fill to the tier ratio of the current score.
     */
    private void updateAdvancedProgressFill() {
        if (state != State.ADVANCED || chevronProgressView == null) {
            return;
        }
        float ratio = computeAdvancedProgressRatio(currentGiftCount);
        chevronProgressView.setProgressFillRatio(ratio, true);
    }

    /**
     * Challenge states drop the container background and let the chevron view paint the capsule
     * fill itself.
     */
    private void applyChallengeCapsuleBackground() {
        layoutCapsule.setBackground(null);
        if (chevronProgressView != null) {
            chevronProgressView.setDrawBackground(true);
            chevronProgressView.setCapsuleBgColor(COLOR_CAPSULE_FILL);
        }
    }

    /**
     * True for the two states that share the count/target layout.
     */
    private static boolean isBasicChallengeState(State s) {
        return s == State.CHALLENGING || s == State.URGENT_NO_GIFT;
    }

    /**
     * 挑战中 / 缓急：整条进度条底色渐变（紫→黄），描边随状态变色。
     * 仅 {@code entering} 时动画填充，避免挑战中数字变化自动流动。
     */
    private void applyBasicChallengeCapsule(boolean fromBasicState) {
        // Reconfigures the chevron as one plain gradient bar: no chevrons, no flow, a single
        // segment and the idle stroke.
        applyChallengeCapsuleBackground();
        chevronProgressView.setVisibility(VISIBLE);
        chevronProgressView.stopFlow();
        chevronProgressView.setDrawChevrons(false);
        chevronProgressView.setDrawStroke(true);
        chevronProgressView.setStrokeColor(COLOR_BORDER_IDLE);
        chevronProgressView.setSegmentCount(1);
        chevronProgressView.setProgressGradientColors(
                COLOR_BG_CHALLENGING_START, COLOR_BG_CHALLENGING_END);
        // 刚进入挑战：从 0 涨入；同段内 updateBasicProgressFill 静默跟数
        boolean entering = !fromBasicState;
        if (entering) {
            chevronProgressView.setProgressFillRatio(0f, false);
        }
        updateBasicProgressFill(entering);
    }

    /** 挑战中：进度条填充比例 = giftCount / targetGiftCount */
    private void updateBasicProgressFill() {
        // Animated variant used by score refreshes and target changes.
        updateBasicProgressFill(true);
    }

    private void updateBasicProgressFill(boolean animate) {
        // Ignored outside the two basic states, so the advanced tier fill is never replaced by a
        // count/target ratio.
        if (chevronProgressView == null || (state != State.CHALLENGING && state != State.URGENT_NO_GIFT)) {
            return;
        }
        int score = Math.max(0, currentGiftCount);
        // e.g. 3 of 5 gives 0.6, 7 of 5 caps at 1, and a negative score counts as 0.
        float ratio = targetGiftCount > 0
                ? Math.min(1f, score / (float) targetGiftCount)
                : 0f;
        chevronProgressView.setProgressFillRatio(ratio, animate);
    }

    /**
     * Idle draws the capsule through capsuleDrawable on the container and turns off the chevron's
     * own background.
     */
    private void applyIdleCapsule() {
        if (chevronProgressView != null) {
            chevronProgressView.setDrawBackground(false);
        }
        capsuleDrawable.setColor(COLOR_CAPSULE_FILL);
        capsuleDrawable.setStroke((int) dp(CAPSULE_STROKE_DP), COLOR_BORDER_IDLE);
        capsuleDrawable.setCornerRadius(dp(CAPSULE_CORNER_DP));
        layoutCapsule.setBackground(capsuleDrawable);
    }

    /**
     * Same chevron background as the basic states, but with the advanced stroke colour.
     */
    private void applyAdvancedCapsule() {
        applyChallengeCapsuleBackground();
        if (chevronProgressView != null) {
            chevronProgressView.setDrawStroke(true);
            chevronProgressView.setStrokeColor(COLOR_BORDER_ADVANCED);
        }
    }

    /** 缓急：仅描边红→紫往复，不改填充 */
    private void startUrgentAnimation() {
        // Restarting first keeps two animators from writing the stroke together.
        stopUrgentAnimation();
        urgentBorderAnimator = ValueAnimator.ofFloat(0f, 1f);
        // 800 ms one way with REVERSE and INFINITE repeat, so a red-to-idle-to-red cycle takes 1.6
        // s until a state change or detach cancels it.
        urgentBorderAnimator.setDuration(800);
        urgentBorderAnimator.setRepeatMode(ValueAnimator.REVERSE);
        urgentBorderAnimator.setRepeatCount(ValueAnimator.INFINITE);
        urgentBorderAnimator.setInterpolator(new LinearInterpolator());

        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        urgentBorderAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            // Only the chevron stroke is tinted; fill and text stay unchanged.
            int borderColor = (int) argbEvaluator.evaluate(
                    fraction, COLOR_BORDER_RED, COLOR_BORDER_IDLE);
            if (chevronProgressView != null) {
                chevronProgressView.setStrokeColor(borderColor);
            }
        });
        urgentBorderAnimator.start();
    }

    /**
     * Cancels and drops the animator so a later start builds a fresh one.
     */
    private void stopUrgentAnimation() {
        if (urgentBorderAnimator != null) {
            urgentBorderAnimator.cancel();
            urgentBorderAnimator = null;
        }
    }

    /**
     * A null argument keeps the current text, so either part can be updated alone.
     */
    public void setBaseInfo(String title, String starName) {
        if (title != null) {
            tvTitle.setText(title);
        }
        if (starName != null) {
            tvStarName.setText(starName);
        }
    }

    /**
     * 按房间挑战快照刷新标题、护心/阵亡头像与目标积分。
     */
    public void applyRoomState(LiveGame.DataGiftChallenge data, User sponUser, UserLookup userLookup) {
        // Lookup and snapshot are stored first because bindStarAvatar and the countdown sync read
        // them from fields.
        this.userLookup = userLookup;
        this.boundChallenge = data != null ? data.challenge : null;
        bindRankEntry(data);

        // Loop flag comes from challenge_mode when present, else from the top-level field; the
        // title round prefers a positive current_round on the challenge, then on challenge_mode,
        // then 1.
        boolean loop = false;
        int round = 1;
        if (data != null) {
            if (data.challenge_mode != null) {
                loop = data.challenge_mode.loop_enabled;
                if (data.challenge_mode.current_round > 0) {
                    round = data.challenge_mode.current_round;
                }
            } else {
                loop = data.loop_enabled;
            }
        }
        if (boundChallenge != null && boundChallenge.current_round > 0) {
            round = boundChallenge.current_round;
        }
        setTitleByLoopMode(loop, round);

        updateGuardianDisplay(boundChallenge);

        // Target prefers the challenge's positive target_value, then a positive
        // challenge_mode.target_score, then data.target_score; zero or less keeps the previous
        // target.
        int targetScore = 0;
        if (data != null) {
            if (boundChallenge != null && boundChallenge.target_value > 0) {
                targetScore = boundChallenge.target_value;
            } else if (data.challenge_mode != null && data.challenge_mode.target_score > 0) {
                targetScore = data.challenge_mode.target_score;
            } else {
                targetScore = data.target_score;
            }
        }
        if (targetScore > 0) {
            setTargetGiftCount(targetScore);
        }

        logCountdown("applyRoomState",
                "loop=%s titleRound=%d %s",
                loop, round, challengeCountdownDigest());
        // Runs after the target update so urgency checks inside startRoundCountdown see the new
        // goal.
        syncRoundCountdownFromBoundChallenge();
    }

    /** 新房间/新轮次：停止旧 tick 并重置倒计时同步基准。 */
    public void prepareForNewRound() {
        // Zeroing the synced start and round makes the next sync see a changed timeline and start
        // a fresh tick.
        logCountdown("prepareForNewRound", "%s", challengeCountdownDigest());
        stopRoundCountdown("prepareForNewRound");
        syncedCountdownStartedAt = 0L;
        syncedCountdownRound = 0;
    }

    /**
     * 按服务端 {@link LiveGame.DataGiftChallenge.Challenge} 校准挑战轮倒计时。
     */
    private void syncRoundCountdownFromBoundChallenge() {
        // A reviving challenge keeps no round tick; the revive countdown runs instead.
        if (boundChallenge != null
                && boundChallenge.state == LiveGame.DataGiftChallenge.State.REVIVING) {
            logCountdown("syncRoundCountdown", "REVIVING -> stop round tick, %s",
                    challengeCountdownDigest());
            stopRoundCountdown("syncRoundCountdown/reviving");
            return;
        }
        if (boundChallenge == null || boundChallenge.isFinished()) {
            logCountdown("syncRoundCountdown", "finished/null -> stop, %s",
                    challengeCountdownDigest());
            stopRoundCountdown("syncRoundCountdown/finished");
            return;
        }

        // Remaining seconds come from the snapshot via the helper; the tick restarts only when
        // needsRoundCountdownResync asks, so repeated identical snapshots keep the running tick.
        int computed = GiftChallengeCountdownHelper.roundRemainingSeconds(boundChallenge);
        if (needsRoundCountdownResync(boundChallenge, computed)) {
            logCountdown("syncRoundCountdown",
                    "start round tick computed=%ds uiState=%s %s",
                    computed, state, challengeCountdownDigest());
            startRoundCountdown(computed);
        } else {
            logCountdown("syncRoundCountdown",
                    "skip start (tick running) uiRemaining=%ds computed=%ds uiState=%s %s",
                    roundCountdownRemainingSec, computed, state, challengeCountdownDigest());
        }
    }

    private boolean needsRoundCountdownResync(LiveGame.DataGiftChallenge.Challenge ch, int computed) {
        // Start time falls back to updated_at when started_at is not positive, and a value above
        // 10^12 is read as milliseconds, e.g. 5_000_000_000_000 becomes 5_000_000_000.
        long rawStart = ch.started_at > 0 ? ch.started_at : ch.updated_at;
        long startedSec = rawStart > 1_000_000_000_000L ? rawStart / 1000L : rawStart;
        int round = ch.current_round;

        // A new start time or round records the new pair and forces a restart.
        boolean timelineChanged = startedSec != syncedCountdownStartedAt
                || round != syncedCountdownRound;
        if (timelineChanged) {
            syncedCountdownStartedAt = startedSec;
            syncedCountdownRound = round;
            return true;
        }
        // Same timeline but no tick running, e.g. after it reached zero or was stopped, also
        // restarts.
        if (roundCountdownTick == null) {
            return true;
        }
        // Otherwise restart only when the computed time is more than one second below the local
        // tick: shown 30 with computed 28 restarts, computed 29 or more keeps the tick.
        return computed < roundCountdownRemainingSec - 1;
    }

    /**
     * Loop mode shows the round number, at least 1; otherwise a fixed rush title.
     */
    private void setTitleByLoopMode(boolean loopEnabled, int currentRound) {
        if (loopEnabled) {
            int round = Math.max(1, currentRound);
            tvTitle.setText(getContext().getString(R.string.gift_challenge_title_round, round));
        } else {
            tvTitle.setText(getContext().getString(R.string.gift_challenge_title_rush));
        }
    }

    /**
     * Clickable only when the snapshot has a rank URL; null data or a null rank_url clears the
     * template.
     */
    private void bindRankEntry(LiveGame.DataGiftChallenge data) {
        LiveGame.DataGiftChallenge.RankUrl rankUrl = data != null ? data.rank_url : null;
        rankEntryTemplate = rankUrl != null ? rankUrl.toGuangChangItem() : null;
        boolean clickable = rankEntryTemplate != null;
        layoutRightInfo.setClickable(clickable);
        layoutRightInfo.setFocusable(clickable);
    }

    /**
     * Builds a fresh item each click so the template URL never gains repeated tab parameters; the
     * tab follows the current camp.
     */
    private void openRankPage() {
        if (rankEntryTemplate == null || TextUtils.isEmpty(rankEntryTemplate.url)) {
            return;
        }
        String tab = rankTabIsAssault ? "assault" : "guardian";
        GuangChang.Item item = new GuangChang.Item();
        item.datatype = rankEntryTemplate.datatype;
        item.viewSize = rankEntryTemplate.viewSize;
        item.url = SimpleWebView.appendParam(rankEntryTemplate.url, "tab", tab);
        // Needs a hosting Activity; without one the click does nothing.
        Activity activity = findActivity(getContext());
        if (activity != null) {
            UIUtils.GuangChangItemEntryReal(activity, item, true, false);
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; reaching a context that is neither
     * yields null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * The camp helper decides which side holds the king role; that flag sets the name label,
     * avatar uid, placeholder and rank tab.
     */
    private void updateGuardianDisplay(LiveGame.DataGiftChallenge.Challenge challenge) {
        GiftChallengeCampHelper.Display display = GiftChallengeCampHelper.resolve(challenge);
        rankTabIsAssault = display.attackKing;
        logAvatar("updateGuardianDisplay",
                "attackKing=%s guardUid=%d attackUid=%d %s",
                display.attackKing,
                display.guardHeartUid,
                display.attackKingUid,
                challengeCountdownDigest());
        if (display.attackKing) {
            tvStarName.setText(R.string.gift_challenge_attack_king);
            bindStarAvatar(display.attackKingUid, true);
        } else {
            tvStarName.setText(R.string.gift_challenge_guard_heart);
            bindStarAvatar(display.guardHeartUid, false);
        }
    }

    /**
     * A non-positive uid shows only the role placeholder; otherwise the face URL comes from the
     * looked-up user or, without one, from the uid.
     */
    private void bindStarAvatar(int uid, boolean capsuleRoleIsAttack) {
        int placeholder = capsuleRoleIsAttack
                ? R.drawable.icon_role_attack
                : R.drawable.icon_role_guard;
        ivAvatar.setVisibility(VISIBLE);

        if (uid <= 0) {
            logAvatar("bindStarAvatar", "uid<=0 attackSide=%s -> placeholder", capsuleRoleIsAttack);
            loadCircleAvatar(ivAvatar, placeholder, null);
            return;
        }
        User user = userLookup != null ? userLookup.findUserByUid(uid) : null;
        String faceSource = user != null ? "lookup" : "uid-getFace";
        String face = resolveFaceUrlForUid(uid, user);
        logAvatar("bindStarAvatar",
                "uid=%d attackSide=%s lookup=%s user=%s faceSource=%s faceUrl=%s",
                uid,
                capsuleRoleIsAttack,
                userLookup != null ? "ok" : "null",
                user != null ? user.mUid : "null",
                faceSource,
                TextUtils.isEmpty(face) ? "(empty)" : face);
        loadCircleAvatar(ivAvatar, placeholder, face);
    }

    /**
     * A found user supplies its own face; otherwise a positive uid is turned into a face URL
     * directly.
     */
    private static String resolveFaceUrlForUid(int uid, User user) {
        if (user != null) {
            return user.getFace(User.FACE_SIZE.SIM);
        }
        return uid > 0 ? User.getFace(String.valueOf(uid), User.FACE_SIZE.SIM) : null;
    }

    /**
     * Gives both avatar views a role icon before any data arrives.
     */
    private void applyPanelRolePlaceholders() {
        if (ivAvatar != null) {
            GiftChallengeRoleAvatarHelper.setRolePlaceholder(ivAvatar, R.drawable.icon_role_guard);
        }
        if (ivResultAvatar != null) {
            GiftChallengeRoleAvatarHelper.setRolePlaceholder(ivResultAvatar, R.drawable.icon_role_guard);
        }
    }

    /**
     * An empty URL sets the role placeholder directly; otherwise Glide loads the face with options
     * sized to the view's container and the same placeholder.
     */
    private void loadCircleAvatar(ImageView imageView, int placeholderRes, String faceUrl) {
        String target = avatarTargetName(imageView);
        if (TextUtils.isEmpty(faceUrl)) {
            logAvatar("loadCircleAvatar", "%s role placeholder res=0x%x", target, placeholderRes);
            GiftChallengeRoleAvatarHelper.setRolePlaceholder(imageView, placeholderRes);
            return;
        }
        int target_px = GiftChallengeRoleAvatarHelper.resolveContainerPx(imageView);
        logAvatar("loadCircleAvatar", "%s glide url=%s", target, faceUrl);
        GlideApp.with(getContext())
                .load(faceUrl)
                .apply(GiftChallengeRoleAvatarHelper.faceLoadOptions(
                        getContext(), placeholderRes, target_px))
                .into(imageView);
    }

    /**
     * @param seconds 剩余秒数
     */
    public void startRoundCountdown(int seconds) {
        // Any previous tick is stopped first so only one round runnable is ever posted.
        logCountdown("startRoundCountdown", "request=%ds prevUi=%ds uiState=%s %s",
                seconds, roundCountdownRemainingSec, state, challengeCountdownDigest());
        stopRoundCountdown("startRoundCountdown/restart");
        if (layoutCountdownRow != null) {
            layoutCountdownRow.setVisibility(VISIBLE);
        }
        // Negative input counts as 0; zero shows 00:00, runs one urgency check and posts no tick,
        // leaving roundCountdownTick null.
        roundCountdownRemainingSec = Math.max(0, seconds);
        setCountdownSeconds(roundCountdownRemainingSec, "startRoundCountdown/init");
        // Checked before the first tick so a start at 10 s or less can go urgent at once.
        updateUrgentWarningState();
        if (roundCountdownRemainingSec <= 0) {
            logCountdown("startRoundCountdown", "no tick (seconds<=0)");
            return;
        }

        roundCountdownTick = new Runnable() {
            @Override
            public void run() {
                // The display reaches 00:00 one tick before the runnable ends, e.g. a start of 2
                // shows 2, 1, 0 and the third tick, at -1, stops.
                roundCountdownRemainingSec--;
                if (roundCountdownRemainingSec < 0) {
                    setCountdownSeconds(0, "roundTick/end");
                    logCountdown("roundTick", "finished -> stop tick");
                    roundCountdownTick = null;
                    return;
                }
                setCountdownSeconds(roundCountdownRemainingSec, "roundTick");
                updateUrgentWarningState();
                // Reposts itself; stopRoundCountdown removes it through the stored reference.
                mainHandler.postDelayed(this, 1000L);
            }
        };
        logCountdown("startRoundCountdown", "post tick in 1000ms initial=%ds", roundCountdownRemainingSec);
        mainHandler.postDelayed(roundCountdownTick, 1000L);
    }

    /**
     * 挑战中剩余 ≤10s 且未达标 → 缓急；倒计时回到时间内（回合重置）→ 基础。
     */
    private void updateUrgentWarningState() {
        // Only the basic states react; result, advanced, idle and revive states keep their layout.
        if (resultLocked || state == State.ADVANCED || state == State.IDLE
                || state == State.RESURRECTION_REQUEST) {
            return;
        }
        if (state != State.CHALLENGING && state != State.URGENT_NO_GIFT) {
            return;
        }
        // Becoming urgent switches state; staying urgent only refreshes the score; leaving
        // urgency, such as after a round reset or reaching the target, returns to CHALLENGING with
        // false so the countdown is left as is.
        boolean urgent = needsUrgentWarning();
        if (urgent) {
            if (state != State.URGENT_NO_GIFT) {
                showUrgentNoGift(currentGiftCount);
            } else {
                refreshBasicChallengeScoreUi();
            }
        } else if (state == State.URGENT_NO_GIFT) {
            showChallenging(currentGiftCount, false);
        }
    }

    /**
     * Urgent means 1 to 10 seconds left with the score below target, e.g. 8 s at 3/5 is urgent,
     * while 0 s or 5/5 is not.
     */
    private boolean needsUrgentWarning() {
        return roundCountdownRemainingSec > 0
                && roundCountdownRemainingSec <= 10
                && currentGiftCount < targetGiftCount;
    }

    /** 挑战 / 缓急同步积分与进度条（缓急仅描边动画，填充仍跟 currentGiftCount）。 */
    private void refreshBasicChallengeScoreUi() {
        // Redraws the X/Y text and animates the fill to the current score.
        tvGiftCount.setText(currentGiftCount + "/" + targetGiftCount);
        updateBasicProgressFill();
    }

    private void stopRoundCountdown() {
        stopRoundCountdown("stopRoundCountdown");
    }

    /**
     * Logs only when a tick was actually removed.
     */
    private void stopRoundCountdown(String reason) {
        boolean hadTick = roundCountdownTick != null;
        if (roundCountdownTick != null) {
            mainHandler.removeCallbacks(roundCountdownTick);
            roundCountdownTick = null;
        }
        if (hadTick) {
            logCountdown("stopRoundCountdown", "reason=%s lastUi=%ds uiState=%s",
                    reason, roundCountdownRemainingSec, state);
        }
    }

    /**
     * Mirrors the round countdown on its own runnable; it only updates the revive seconds text and
     * never changes state.
     */
    private void startReviveCountdown(int seconds) {
        logCountdown("startReviveCountdown", "request=%ds prev=%ds uiState=%s",
                seconds, reviveCountdownRemainingSec, state);
        stopReviveCountdown("startReviveCountdown/restart");
        reviveCountdownRemainingSec = Math.max(0, seconds);
        setReviveCountdownUi(reviveCountdownRemainingSec, "startReviveCountdown/init");
        if (reviveCountdownRemainingSec <= 0) {
            return;
        }
        reviveCountdownTick = new Runnable() {
            @Override
            public void run() {
                // At -1 the runnable stops without redrawing, so the text stays at 0s.
                reviveCountdownRemainingSec--;
                if (reviveCountdownRemainingSec < 0) {
                    logCountdown("reviveTick", "finished");
                    reviveCountdownTick = null;
                    return;
                }
                setReviveCountdownUi(reviveCountdownRemainingSec, "reviveTick");
                mainHandler.postDelayed(this, 1000L);
            }
        };
        mainHandler.postDelayed(reviveCountdownTick, 1000L);
    }

    /**
     * Guards the text view and always logs the value shown.
     */
    private void setReviveCountdownUi(int remaining, String reason) {
        if (tvResurrectionSeconds != null) {
            tvResurrectionSeconds.setText(formatResurrectionSeconds(remaining));
        }
        logCountdown(reason, "revive ui=%ds", remaining);
    }

    private void stopReviveCountdown() {
        stopReviveCountdown("stopReviveCountdown");
    }

    private void stopReviveCountdown(String reason) {
        boolean hadTick = reviveCountdownTick != null;
        if (reviveCountdownTick != null) {
            mainHandler.removeCallbacks(reviveCountdownTick);
            reviveCountdownTick = null;
        }
        if (hadTick) {
            logCountdown("stopReviveCountdown", "reason=%s last=%ds uiState=%s",
                    reason, reviveCountdownRemainingSec, state);
        }
    }

    /**
     * Cancels the round and revive ticks and the hint dismissal; the urgent border animator is
     * stopped by state changes and detach instead.
     */
    public void stopTimers() {
        logCountdown("stopTimers", "uiState=%s roundUi=%ds reviveUi=%ds",
                state, roundCountdownRemainingSec, reviveCountdownRemainingSec);
        stopRoundCountdown("stopTimers");
        stopReviveCountdown("stopTimers");
        cancelAdvancedEnterHint();
    }

    /**
     * 设置挑战倒计时显示（秒）。
     * <p>挑战中有真相源时以 {@link #applyRoomState} / {@link #syncRoundCountdownFromBoundChallenge}
     * + {@link #startRoundCountdown} 为准。
     */
    public void setCountdownSeconds(int seconds) {
        // Display only; the running tick overwrites it on its next second.
        setCountdownSeconds(seconds, "setCountdownSeconds/public");
    }

    /**
     * Formats as mm:ss with ASCII digits, e.g. 125 gives 02:05 and 3600 gives 60:00; negatives
     * show 00:00. The stored remaining seconds are not changed.
     */
    private void setCountdownSeconds(int seconds, String reason) {
        if (seconds < 0) {
            seconds = 0;
        }
        int mins = seconds / 60;
        int secs = seconds % 60;
        String formatted = String.format(Locale.US, "%02d:%02d", mins, secs);
        if (tvCountdown != null) {
            tvCountdown.setText(formatted);
        }
        logCountdown(reason, "tvCountdown=%s (%ds) uiState=%s tickRunning=%s",
                formatted, seconds, state, roundCountdownTick != null);
    }

    public void setTargetGiftCount(int targetCount) {
        // Floors at 1, e.g. 0 becomes 1. The X/Y text is redrawn only in idle and basic states
        // because advanced shows the raw score; fill and urgency are then re-evaluated for the new
        // goal.
        targetGiftCount = Math.max(1, targetCount);
        if (state == State.IDLE
                || state == State.CHALLENGING
                || state == State.URGENT_NO_GIFT) {
            tvGiftCount.setText(currentGiftCount + "/" + targetGiftCount);
        }
        updateBasicProgressFill();
        updateUrgentWarningState();
    }

    public void showIdle() {
        logCountdown("showIdle", "%s", challengeCountdownDigest());
        // Resets the score before the layout switch; a result lock still stops the switch itself.
        currentGiftCount = 0;
        applyState(State.IDLE);
    }

    public void showChallenging(int giftCount) {
        showChallenging(giftCount, true);
    }

    /**
     * The score is set before applyState so the capsule text and fill use it.
     */
    private void showChallenging(int giftCount, boolean syncCountdownFromChallenge) {
        logCountdown("showChallenging", "giftCount=%d syncCountdown=%s %s",
                giftCount, syncCountdownFromChallenge, challengeCountdownDigest());
        currentGiftCount = giftCount;
        applyState(State.CHALLENGING);
        // Public calls recalibrate the countdown from the snapshot; the internal urgent-exit path
        // passes false.
        if (syncCountdownFromChallenge) {
            syncRoundCountdownFromBoundChallenge();
        }
        updateUrgentWarningState();
    }

    /** 基础态积分（挑战中/缓急）：刷新 tv + 动效 */
    public void setBasicChallengeProgress(int giftCount) {
        // Stored in every state; only the basic states redraw.
        currentGiftCount = giftCount;
        if (state != State.CHALLENGING && state != State.URGENT_NO_GIFT) {
            return;
        }
        // May switch state: from URGENT_NO_GIFT, reaching the target leaves urgency and falls
        // through to the CHALLENGING redraw below, while staying urgent returns after its own
        // refresh.
        updateUrgentWarningState();
        if (state != State.CHALLENGING) {
            return;
        }
        refreshBasicChallengeScoreUi();
        // Same hint rule as applyState's CHALLENGING branch, e.g. 5/5 shows it.
        if (currentGiftCount >= targetGiftCount) {
            tvActionHint.setText(challengeActionHintText);
            viewDivider.setVisibility(VISIBLE);
            tvActionHint.setVisibility(VISIBLE);
        } else {
            viewDivider.setVisibility(GONE);
            tvActionHint.setVisibility(GONE);
        }
    }

    public void showUrgentNoGift(int giftCount) {
        logCountdown("showUrgentNoGift", "giftCount=%d roundUi=%ds %s",
                giftCount, roundCountdownRemainingSec, challengeCountdownDigest());
        // Redraws the X/Y text and animates the fill to the score after the layout switch.
        currentGiftCount = giftCount;
        applyState(State.URGENT_NO_GIFT);
        refreshBasicChallengeScoreUi();
    }

    public void showAdvanced(int giftCount) {
        logCountdown("showAdvanced", "giftCount=%d %s",
                giftCount, challengeCountdownDigest());
        // Read before applyState changes state, so the entry hint shows only when arriving from
        // another state.
        boolean enterAdvanced = state != State.ADVANCED;
        currentGiftCount = giftCount;
        applyState(State.ADVANCED);
        // Advanced still runs the round countdown, recalibrated from the snapshot.
        syncRoundCountdownFromBoundChallenge();
        // updateAdvancedProgressFill 已在 applyState 内执行；勿用 setAdvancedFilledCount 做整段回填动画
        if (enterAdvanced) {
            showAdvancedEnterHint();
        }
    }

    /** 进入高级挑战 3 秒提示。 */
    private void showAdvancedEnterHint() {
        // Restarts the three-second timer; the hint reuses tvActionHint, which is why basic states
        // restore challengeActionHintText.
        cancelAdvancedEnterHint();
        if (tvActionHint == null || viewDivider == null) {
            return;
        }
        tvActionHint.setText(R.string.gift_challenge_advanced_enter_hint);
        viewDivider.setVisibility(VISIBLE);
        tvActionHint.setVisibility(VISIBLE);
        // Clears its own reference first, and hides only if still ADVANCED so it cannot hide a
        // hint another state shows.
        advancedEnterHintDismissRunnable = () -> {
            advancedEnterHintDismissRunnable = null;
            if (state != State.ADVANCED) {
                return;
            }
            if (viewDivider != null) {
                viewDivider.setVisibility(GONE);
            }
            if (tvActionHint != null) {
                tvActionHint.setVisibility(GONE);
            }
        };
        mainHandler.postDelayed(advancedEnterHintDismissRunnable, 3000L);
    }

    /**
     * Removes the pending dismissal without touching the hint views.
     */
    private void cancelAdvancedEnterHint() {
        if (advancedEnterHintDismissRunnable != null) {
            mainHandler.removeCallbacks(advancedEnterHintDismissRunnable);
            advancedEnterHintDismissRunnable = null;
        }
    }

    /**
     * 救活请求态（结果胶囊渐变区 + 救活按钮/倒计时）。
     *
     * @param countdownSec 救活倒计时（秒）
     * @param coinCost     救活花费爱币
     */
    public void showResurrectionRequest(int countdownSec, int coinCost) {
        // No gift cost or points, default unit.
        showResurrectionRequest(countdownSec, coinCost, 0, 0);
    }

    /** 使用默认爱币单位 */
    public void showResurrectionRequest(int countdownSec, int coinCost, int giftsNeeded, int giftPoints) {
        // Forwards with the default unit string.
        showResurrectionRequest(countdownSec, coinCost, giftsNeeded, giftPoints, "爱币");
    }

    /**
     * @param countdownSec 救活倒计时（秒）
     * @param coinCost     救活花费爱币
     * @param giftsNeeded  救活花费礼物个数
     * @param giftPoints   礼物对应积分
     * @param coinUnit     爱币档位名；null 则默认「爱币」
     */
    public void showResurrectionRequest(int countdownSec, int coinCost, int giftsNeeded, int giftPoints,
            String coinUnit) {
        // Every number is clamped to zero or more before use.
        resurrectionCountdownSec = Math.max(0, countdownSec);
        resurrectionCoinCost = Math.max(0, coinCost);
        resurrectionGiftsNeeded = Math.max(0, giftsNeeded);
        resurrectionGiftPoints = Math.max(0, giftPoints);
        resurrectionCoinUnit = coinUnit != null ? coinUnit : "爱币";
        logCountdown("showResurrectionRequest", "countdown=%ds cost=%d %s",
                resurrectionCountdownSec, resurrectionCoinCost, challengeCountdownDigest());
        // The round tick is stopped before the layout switch, then the revive tick starts from the
        // stored seconds.
        stopRoundCountdown("showResurrectionRequest");
        applyState(State.RESURRECTION_REQUEST);
        startReviveCountdown(resurrectionCountdownSec);
    }

    /**
     * Values as clamped by showResurrectionRequest; 0 until it is called.
     */
    public int getResurrectionGiftsNeeded() {
        return resurrectionGiftsNeeded;
    }

    public int getResurrectionCoinCost() {
        return resurrectionCoinCost;
    }

    public String getResurrectionCoinUnit() {
        return resurrectionCoinUnit;
    }

    /**
     * A zero cost clears the text rather than showing a zero price.
     */
    private void bindResurrectionInfoUi() {
        if (tvResurrectCost == null) {
            return;
        }
        if (resurrectionCoinCost > 0) {
            tvResurrectCost.setText(GiftChallengeDisplayHelper.formatResurrectCoinCost(
                    resurrectionCoinCost, resurrectionCoinUnit));
        } else {
            tvResurrectCost.setText("");
        }
    }

    /**
     * Always stored; the revive tick restarts only while the revive state is shown, otherwise only
     * the field changes.
     */
    public void setResurrectionCountdownSeconds(int remainingSec) {
        resurrectionCountdownSec = Math.max(0, remainingSec);
        logCountdown("setResurrectionCountdownSeconds", "seconds=%d uiState=%s",
                resurrectionCountdownSec, state);
        if (state == State.RESURRECTION_REQUEST && tvResurrectionSeconds != null) {
            startReviveCountdown(resurrectionCountdownSec);
        }
    }

    /**
     * Stored only; the click handler from init reads it on each click.
     */
    public void setOnResurrectClickListener(View.OnClickListener listener) {
        onResurrectClickListener = listener;
    }

    /** 挑战失败结算：结果胶囊失败文案 */
    public void showChallengeFailed(int targetScore, int finalScore, String rankText) {
        // Texts and placeholder are set first, then the lock, then applyState, which lets result
        // states through while locked.
        if (tvResultHeadline != null) {
            tvResultHeadline.setText("挑战失败!!");
        }
        if (tvResultDetail != null) {
            tvResultDetail.setText("目标分数 " + targetScore + "  最终分数 " + finalScore);
            tvResultDetail.setTextColor(android.graphics.Color.parseColor("#FFE8EDFF"));
        }
        if (tvResultUserName != null) {
            tvResultUserName.setText(R.string.gift_challenge_role_attack);
        }
        setResultCapsulePlaceholder(false);
        resultLocked = true;
        applyState(State.CHALLENGE_FAILED);
    }

    /** 挑战成功结算 */
    public void showChallengeSuccess(int finalScore, String rankText) {
        // Same order as the failure path: texts, placeholder, lock, then the layout switch.
        if (tvResultHeadline != null) {
            tvResultHeadline.setText("挑战成功!!");
        }
        if (tvResultDetail != null) {
            tvResultDetail.setText("最终分数 " + finalScore);
            tvResultDetail.setTextColor(android.graphics.Color.parseColor("#FFFFF0D0"));
        }
        if (tvResultUserName != null) {
            tvResultUserName.setText(R.string.gift_challenge_role_guard);
        }
        setResultCapsulePlaceholder(true);
        resultLocked = true;
        applyState(State.CHALLENGE_SUCCESS);
    }

    /** 延迟若干毫秒后解除结算锁定 */
    public void releaseResultLockAfter(long delayMs) {
        // Posts the unlock on the main handler with a negative delay treated as 0; until it runs,
        // non-result states stay blocked.
        mainHandler.postDelayed(() -> resultLocked = false, Math.max(0L, delayMs));
    }

    public void clearResultLock() {
        // Unlocks at once; the current result layout stays until another state is applied.
        resultLocked = false;
    }

    /**
     * Copies whatever drawable the main avatar currently shows, placeholder or loaded face.
     */
    private void syncResultAvatarFromMain() {
        if (ivResultAvatar != null && ivAvatar != null) {
            ivResultAvatar.setImageDrawable(ivAvatar.getDrawable());
        }
    }

    /** SUCCESS→护心占位(icon_role_guard)；FAILED→阵亡占位(icon_role_attack) */
    private void setResultCapsulePlaceholder(boolean capsuleRoleIsGuard) {
        // Success shows the guard icon and failure the attack icon, through loadCircleAvatar with
        // no URL.
        if (ivResultAvatar == null) {
            return;
        }
        int res = capsuleRoleIsGuard
                ? R.drawable.icon_role_guard
                : R.drawable.icon_role_attack;
        loadCircleAvatar(ivResultAvatar, res, null);
    }

    /** 结果胶囊无头像时：SUCCESS→护心、FAILED→阵亡，其它状态按排行 Tab 阵营 */
    private int resultCapsulePlaceholderRes() {
        // Result states use fixed icons; any other state follows the current camp.
        if (state == State.CHALLENGE_SUCCESS) {
            return R.drawable.icon_role_guard;
        }
        if (state == State.CHALLENGE_FAILED) {
            return R.drawable.icon_role_attack;
        }
        return rankTabIsAssault ? R.drawable.icon_role_attack : R.drawable.icon_role_guard;
    }

    /** 结算胶囊：SUCCESS=护心 / FAILED=阵亡；无头像时用占位或主头像 */
    public void bindResultCapsuleUser(int uid, UserLookup userLookup) {
        // Label first, then a face if uid and lookup are usable; any miss falls back to the role
        // placeholder in result states, or a copy of the main avatar otherwise.
        applyResultCapsuleRoleLabel();
        int placeholderRes = resultCapsulePlaceholderRes();
        if (uid <= 0 || userLookup == null) {
            if (state == State.CHALLENGE_SUCCESS || state == State.CHALLENGE_FAILED) {
                setResultCapsulePlaceholder(state == State.CHALLENGE_SUCCESS);
            } else {
                syncResultAvatarFromMain();
            }
            return;
        }
        // A null user still yields a uid-based URL from resolveFaceUrlForUid.
        User user = userLookup.findUserByUid(uid);
        String faceUrl = resolveFaceUrlForUid(uid, user);
        if (TextUtils.isEmpty(faceUrl)) {
            if (state == State.CHALLENGE_SUCCESS || state == State.CHALLENGE_FAILED) {
                setResultCapsulePlaceholder(state == State.CHALLENGE_SUCCESS);
            } else {
                syncResultAvatarFromMain();
            }
            return;
        }
        logAvatar("bindResultCapsuleUser",
                "uid=%d user=%s faceSource=%s",
                uid,
                user != null ? user.mUid : "null",
                user != null ? "lookup" : "uid-getFace");
        if (ivResultAvatar != null) {
            loadCircleAvatar(ivResultAvatar, placeholderRes, faceUrl);
        }
    }

    /** 仅 SUCCESS/FAILED 结算文案：护心 / 阵亡 */
    private void applyResultCapsuleRoleLabel() {
        // Other states keep the current label.
        if (tvResultUserName == null) {
            return;
        }
        if (state == State.CHALLENGE_SUCCESS) {
            tvResultUserName.setText(R.string.gift_challenge_role_guard);
        } else if (state == State.CHALLENGE_FAILED) {
            tvResultUserName.setText(R.string.gift_challenge_role_attack);
        }
    }

    /**
     * Stored in every state; only ADVANCED redraws the number and animates the tier fill.
     */
    public void setAdvancedGiftScore(int giftScore) {
        currentGiftCount = giftScore;
        if (state != State.ADVANCED) {
            return;
        }
        // 只更新数字与进度填充
        tvGiftCount.setText(String.valueOf(currentGiftCount));
        updateAdvancedProgressFill();
    }

    /** 已点亮的进阶层级数 0~5（进几个据点亮几个） */
    public void setAdvancedFilledCount(int filledCount) {
        // Clamps to 0..5 and fills in fifths, e.g. 3 gives 0.6, whatever the current tier count
        // is.
        int clamped = Math.max(0, Math.min(5, filledCount));
        if (chevronProgressView != null) {
            chevronProgressView.setProgressFillRatio(clamped / 5f);
        }
    }

    /** 设置 5 个进阶据点数值（约定每档可进/升档的积分） */
    public void setAdvanceLevels(int threshold1, int threshold2, int threshold3,
                                 int threshold4, int threshold5) {
        // Always five tiers; replaces the array and shows all five labels, and re-splits the
        // chevron only while ADVANCED is on screen.
        advanceThresholds = new int[]{threshold1, threshold2, threshold3, threshold4, threshold5};
        setAdvanceLevelLabel(tvLevel1, threshold1);
        setAdvanceLevelLabel(tvLevel2, threshold2);
        setAdvanceLevelLabel(tvLevel3, threshold3);
        setAdvanceLevelLabel(tvLevel4, threshold4);
        setAdvanceLevelLabel(tvLevel5, threshold5);
        if (state == State.ADVANCED) {
            applyAdvancedSegmentCount();
        }
        updateAdvancedProgressFill();
    }

    /**
     * Shows the label and sets its number formatted by UIUtils.numberChange2.
     */
    private void setAdvanceLevelLabel(TextView tv, int value) {
        if (tv != null) {
            tv.setVisibility(VISIBLE);
            tv.setText(UIUtils.numberChange2(value));
        }
    }

    /**
     * 数量不固定：{@code maxSupportedLevels<=0} 时按 {@code thresholds.length}，
     * 否则取两者较小值；最多展示 5 档，超出不展示。
     */
    public void setAdvanceLevelsDynamic(int maxSupportedLevels, int[] thresholds) {
        // Null or empty input keeps the current tiers. Count examples: 6 thresholds with max 3
        // gives 3; 7 with max 0 gives 5; 2 with max 0 gives 2. The first levelCount values are
        // copied.
        if (thresholds == null || thresholds.length == 0) {
            return;
        }
        int levelCount = thresholds.length;
        if (maxSupportedLevels > 0) {
            levelCount = Math.min(levelCount, maxSupportedLevels);
        }
        levelCount = Math.max(1, Math.min(5, levelCount));
        advanceThresholds = new int[levelCount];
        System.arraycopy(thresholds, 0, advanceThresholds, 0, levelCount);

        // Labels past the count are hidden so tier labels and chevron segments agree.
        TextView[] views = {tvLevel1, tvLevel2, tvLevel3, tvLevel4, tvLevel5};
        for (int i = 0; i < views.length; i++) {
            if (views[i] == null) {
                continue;
            }
            if (i < levelCount) {
                views[i].setVisibility(VISIBLE);
                setAdvanceLevelLabel(views[i], advanceThresholds[i]);
            } else {
                views[i].setVisibility(GONE);
            }
        }
        // Runs in any state, unlike setAdvanceLevels, so the chevron segment count changes even
        // when not advanced.
        applyAdvancedSegmentCount();
        updateAdvancedProgressFill();
    }

    /** 联调：按 idle -> challenging -> urgent -> advanced 循环切换 */
    public void mockNextState() {
        // Cycles idle, challenging at 16, urgent at 0, advanced at 16, then idle; any other state
        // goes to idle, and while a result is locked the layout does not change.
        switch (state) {
            case IDLE:
                showChallenging(16);
                break;
            case CHALLENGING:
                showUrgentNoGift(0);
                break;
            case URGENT_NO_GIFT:
                showAdvanced(16);
                break;
            case RESURRECTION_REQUEST:
            case ADVANCED:
            default:
                showIdle();
                break;
        }
    }

    private void logCountdown(String tag, String format, Object... args) {
        // Formats only when arguments are given, so a bare message containing a percent sign is
        // logged as is; Locale.US keeps numbers in ASCII digits.
        String msg = args.length > 0 ? String.format(Locale.US, format, args) : format;
        Log.d(TAG, "[countdown][" + tag + "] " + msg);
    }

    private void logAvatar(String tag, String format, Object... args) {
        String msg = args.length > 0 ? String.format(Locale.US, format, args) : format;
        Log.d(TAG, "[avatar][" + tag + "] " + msg);
    }

    /**
     * Names the two known avatar views for logs, otherwise an identity hash.
     */
    private String avatarTargetName(ImageView imageView) {
        if (imageView == ivAvatar) {
            return "ivAvatar";
        }
        if (imageView == ivResultAvatar) {
            return "ivResultAvatar";
        }
        return "ImageView@" + Integer.toHexString(System.identityHashCode(imageView));
    }

    /**
     * Log-only summary of the bound snapshot's timing fields.
     */
    private String challengeCountdownDigest() {
        if (boundChallenge == null) {
            return "challenge=null";
        }
        return String.format(Locale.US,
                "round=%d state=%s finished=%s rem=%d dur=%d started=%d updated=%d roundElapsed=%d adv=%s",
                boundChallenge.current_round,
                boundChallenge.state,
                boundChallenge.isFinished(),
                boundChallenge.remaining_seconds,
                boundChallenge.duration_seconds,
                boundChallenge.started_at,
                boundChallenge.updated_at,
                boundChallenge.round_elapsed_seconds,
                boundChallenge.advanced_mode_active);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the border animation, the round and revive ticks, the hint dismissal and the
        // chevron flow so none run after the view leaves the window.
        super.onDetachedFromWindow();
        logCountdown("onDetachedFromWindow", "cleanup timers");
        stopUrgentAnimation();
        stopTimers();
        if (chevronProgressView != null) {
            chevronProgressView.stopFlow();
        }
    }
}
