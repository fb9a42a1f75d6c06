/*
 * Fixed rank tab keys, a default revive gift id, timings and sizes for the gift challenge overlay;
 * times are in milliseconds and sizes in dp.
 */
package cn.symetix.gallavia.room.giftchallenge;

/**
 * 礼物闯关浮层尺寸与行为参数。
 */
public final class GiftChallengeConstants {

    private GiftChallengeConstants() {
    }

    /** 排行榜标签 key */
    public static final String RANK_TAB_GUARDIAN = "guardian";
    /**
     * Rank tab key for the assault side, the counterpart of the guardian tab key.
     */
    public static final String RANK_TAB_ASSAULT = "assault";

    /** 默认复活礼物 id */
    public static final String REVIVE_GIFT_ID = "2652";

    /** 进阶进入提示自动消失时间（毫秒） */
    public static final long ADVANCED_ENTER_HINT_DISMISS_MS = 3000L;

    /** 结果弹窗自动消失时间（毫秒） */
    public static final long RESULT_POPUP_DISMISS_MS = 5000L;

    /** 结果弹窗顶距（dp） */
    public static final int RESULT_POPUP_TOP_MARGIN_DP = 130;
    /** 基础阶段最后 N 秒进入紧急提示 */
    public static final int BASIC_URGENT_WARNING_SECONDS = 10;
}
