/*
 * Holds the editable gift challenge settings and converts them to and from the server model
 * LiveGame.DataGiftChallenge. fromLiveGame starts from defaults, overrides them with positive or
 * non-empty server values and clamps the target score into its range. applyGcinitSnapshot merges a
 * snapshot into an existing server model. formatDurationSeconds and clampTargetScore are helpers
 * that the settings fragment also uses. Instances are Serializable so they can travel in Intent
 * extras and fragment arguments.
 */
package cn.symetix.gallavia.room.giftchallenge;

import com.garretra.kshare.requestobjs.LiveGame;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gift challenge settings carrier.
 */
public class GiftChallengeSettingData implements Serializable {

    private static final long serialVersionUID = 2L;

    /**
     * Arrays.asList gives a fixed-size list, so each instance copies it into its own ArrayList and
     * edits never reach this shared default.
     */
    private static final List<String> DEFAULT_DURATION_OPTIONS_SEC = Arrays.asList("10", "30", "60", "90", "120");

    public boolean loopChallenge = true;
    /** Per-round duration in seconds. */
    public int roundDurationSeconds = 60;
    /**
     * Entries are second counts stored as strings; readers parse them and skip any entry that is
     * not an integer.
     */
    public List<String> durationOptionsSec = new ArrayList<>(DEFAULT_DURATION_OPTIONS_SEC);
    /** Score target for a round. */
    public int targetScore = 1000;
    /**
     * Inclusive bounds, used both to clamp server values and to check user input.
     */
    public int targetScoreMin = 200;
    public int targetScoreMax = 100000;
    public boolean leaveMicImmediatelyOnFail = false;
    /** Resurrection toggle. */
    public boolean allowResurrection = true;
    public String rid;

    public GiftChallengeSettingData() {
    }

    /**
     * Each number is taken from the server only when positive and the duration list only when
     * non-empty; booleans are copied as they are. With a null model, only rid is set and every
     * other field keeps its default.
     */
    public static GiftChallengeSettingData fromLiveGame(String rid, LiveGame.DataGiftChallenge dataGiftChallenge) {
        GiftChallengeSettingData data = new GiftChallengeSettingData();
        data.rid = rid;
        if (dataGiftChallenge == null) {
            return data;
        }
        data.loopChallenge = dataGiftChallenge.loop_enabled;
        if (dataGiftChallenge.round_duration_seconds > 0) {
            data.roundDurationSeconds = dataGiftChallenge.round_duration_seconds;
        }
        if (dataGiftChallenge.target_score_min > 0) {
            data.targetScoreMin = dataGiftChallenge.target_score_min;
        }
        if (dataGiftChallenge.target_score_max > 0) {
            data.targetScoreMax = dataGiftChallenge.target_score_max;
        }
        // Inverted server bounds are swapped; for example, min 500 and max 300 become 300..500.
        if (data.targetScoreMin > data.targetScoreMax) {
            int tmp = data.targetScoreMin;
            data.targetScoreMin = data.targetScoreMax;
            data.targetScoreMax = tmp;
        }
        // A positive server target is clamped into the range; otherwise the default 1000 is
        // clamped. With range 300..500, both cases give 500.
        if (dataGiftChallenge.target_score > 0) {
            data.targetScore = clampTargetScore(dataGiftChallenge.target_score, data.targetScoreMin,
                    data.targetScoreMax);
        } else {
            data.targetScore = clampTargetScore(data.targetScore, data.targetScoreMin, data.targetScoreMax);
        }
        data.leaveMicImmediatelyOnFail = dataGiftChallenge.fail_leave_mic_enabled;
        data.allowResurrection = dataGiftChallenge.revive_enabled;
        if (dataGiftChallenge.duration_options_sec != null && !dataGiftChallenge.duration_options_sec.isEmpty()) {
            // Copied so that later edits here do not change the server object's list.
            data.durationOptionsSec = new ArrayList<>(dataGiftChallenge.duration_options_sec);
        }
        return data;
    }

    /**
     * Copies the editable fields of a gcinit snapshot onto the target; fields not listed here stay as they are.
     */
    public static void applyGcinitSnapshot(LiveGame.DataGiftChallenge target,
            LiveGame.DataGiftChallenge snapshot) {
        if (target == null || snapshot == null) {
            return;
        }
        // Booleans are copied unconditionally and numbers only when positive. Gift, challenge_mode
        // and challenge are copied only when non-null and stay shared references, while the
        // duration list is copied.
        target.loop_enabled = snapshot.loop_enabled;
        if (snapshot.round_duration_seconds > 0) {
            target.round_duration_seconds = snapshot.round_duration_seconds;
        }
        if (snapshot.target_score > 0) {
            target.target_score = snapshot.target_score;
        }
        target.fail_leave_mic_enabled = snapshot.fail_leave_mic_enabled;
        target.revive_enabled = snapshot.revive_enabled;
        if (snapshot.duration_options_sec != null && !snapshot.duration_options_sec.isEmpty()) {
            target.duration_options_sec = new ArrayList<>(snapshot.duration_options_sec);
        }
        if (snapshot.gift != null) {
            target.gift = snapshot.gift;
        }
        if (snapshot.challenge_mode != null) {
            target.challenge_mode = snapshot.challenge_mode;
        }
        if (snapshot.challenge != null) {
            target.challenge = snapshot.challenge;
        }
    }

    /**
     * Formats as minutes when the duration is a whole number of minutes, otherwise as seconds.
     */
    public static String formatDurationSeconds(int seconds) {
        // Returns empty text for zero or negative input.
        if (seconds <= 0) {
            return "";
        }
        // For example, 120 gives "2分钟" and 90 gives "90秒".
        if (seconds % 60 == 0) {
            return (seconds / 60) + "分钟";
        }
        return seconds + "秒";
    }

    public String getRoundDurationText() {
        return formatDurationSeconds(roundDurationSeconds);
    }

    /**
     * Swaps inverted bounds first, then limits score to the inclusive range; for example, 50 with
     * 200..100000 gives 200 and 150000 gives 100000.
     */
    public static int clampTargetScore(int score, int min, int max) {
        if (min > max) {
            int tmp = min;
            min = max;
            max = tmp;
        }
        if (score < min) {
            return min;
        }
        if (score > max) {
            return max;
        }
        return score;
    }
}
