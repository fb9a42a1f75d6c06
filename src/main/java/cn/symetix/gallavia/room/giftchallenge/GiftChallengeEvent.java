/*
 * Carries one gift challenge notification: an integer type plus at most one payload chosen by that
 * type. Socket-driven types are built through the static factories, each of which attaches a
 * GiftChallengeSocketData; configUpdated attaches a LiveGame.DataGiftChallenge snapshot instead.
 * Setting, close and duration-change events use the constructors, and the second constructor adds
 * duration text. A receiver reads only the field its type fills; the others stay null.
 */
package cn.symetix.gallavia.room.giftchallenge;

import com.garretra.kshare.requestobjs.LiveGame;

public class GiftChallengeEvent {

    /**
     * Codes 0–3 are set through the constructors and 10–15 through the factories; no constant here
     * takes 4–9.
     */
    public static final int TYPE_SETTING = 0;
    public static final int TYPE_CLOSE = 1;
    public static final int TYPE_DURATION_CHANGE = 2;
    public static final int TYPE_CONFIG_UPDATED = 3;
    /** 复活成功，携带 {@link GiftChallengeSocketData} */
    public static final int TYPE_REVIVE = 10;
    /** 本轮结算 */
    public static final int TYPE_ROUND_RESULT = 11;
    /** 开启下一轮 */
    public static final int TYPE_ROUND_STARTED = 12;
    /** 实时进度更新，携带 {@link GiftChallengeSocketData} */
    public static final int TYPE_PROGRESS = 13;
    /** 进入进阶挑战，携带 {@link GiftChallengeSocketData} */
    public static final int TYPE_ADVANCED_ENTERED = 14;
    /** 达成进阶关卡，携带 {@link GiftChallengeSocketData} */
    public static final int TYPE_ADVANCED_LEVEL_REACHED = 15;
    /**
     * Public and mutable; the constructors set it, and the factories do so through the
     * one-argument constructor.
     */
    public int type;
    /**
     * Filled only by the two-argument constructor; null for events built by the factories.
     */
    public String duration_text;
    /** 业务 payload 快照 */
    public GiftChallengeSocketData socketData;
    /** 配置更新时携带的挑战状态快照 */
    public LiveGame.DataGiftChallenge gcSnapshot;

    public GiftChallengeEvent(int type) {
        this.type = type;
    }

    public GiftChallengeEvent(int type, String duration_text) {
        this.type = type;
        this.duration_text = duration_text;
    }

    /**
     * Each socket factory stores the reference it is given as is; a null argument yields an event
     * with a null payload.
     */
    public static GiftChallengeEvent revive(GiftChallengeSocketData data) {
        GiftChallengeEvent e = new GiftChallengeEvent(TYPE_REVIVE);
        e.socketData = data;
        return e;
    }

    public static GiftChallengeEvent roundResult(GiftChallengeSocketData data) {
        GiftChallengeEvent e = new GiftChallengeEvent(TYPE_ROUND_RESULT);
        e.socketData = data;
        return e;
    }

    public static GiftChallengeEvent roundStarted(GiftChallengeSocketData data) {
        GiftChallengeEvent e = new GiftChallengeEvent(TYPE_ROUND_STARTED);
        e.socketData = data;
        return e;
    }

    public static GiftChallengeEvent progress(GiftChallengeSocketData data) {
        GiftChallengeEvent e = new GiftChallengeEvent(TYPE_PROGRESS);
        e.socketData = data;
        return e;
    }

    public static GiftChallengeEvent advancedEntered(GiftChallengeSocketData data) {
        GiftChallengeEvent e = new GiftChallengeEvent(TYPE_ADVANCED_ENTERED);
        e.socketData = data;
        return e;
    }

    public static GiftChallengeEvent advancedLevelReached(GiftChallengeSocketData data) {
        GiftChallengeEvent e = new GiftChallengeEvent(TYPE_ADVANCED_LEVEL_REACHED);
        e.socketData = data;
        return e;
    }

    /**
     * The only factory that fills gcSnapshot; socketData stays null.
     */
    public static GiftChallengeEvent configUpdated(LiveGame.DataGiftChallenge gc) {
        GiftChallengeEvent e = new GiftChallengeEvent(TYPE_CONFIG_UPDATED);
        e.gcSnapshot = gc;
        return e;
    }
}
