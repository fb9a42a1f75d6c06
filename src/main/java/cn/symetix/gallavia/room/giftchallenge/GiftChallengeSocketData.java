/*
 * Models one gift-challenge event from the socket and turns its JSON into plain fields. parse()
 * reads the top-level object with optString and optInt defaults ("" and 0). It hands nested
 * objects to the nested parse methods and to the LiveGame.DataGiftChallenge parsers.
 * progressDelta, state, challengeMode, roundRewards and metadata stay null when their JSON is
 * absent, and for rewards and metadata also when nothing usable is found. The is... helpers
 * classify the event by comparing eventType, stage or result against the EVENT_, STAGE_ and
 * RESULT_ constants, ignoring case.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.LiveGame;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftChallengeSocketData implements Serializable {
    public static final String EVENT_ROUND_STARTED = "gift_challenge_round_started";
    public static final String EVENT_ROUND_RESULT = "gift_challenge_round_result";
    public static final String EVENT_PROGRESS_UPDATED = "gift_challenge_progress_updated";
    public static final String EVENT_ROUND_BEGIN = "gift_challenge_round_begin";
    public static final String EVENT_ADVANCED_ENTERED = "gift_challenge_advanced_entered";
    public static final String EVENT_ADVANCED_LEVEL_REACHED = "gift_challenge_advanced_level_reached";
    public static final String EVENT_MODE_CLOSED = "gift_challenge_mode_closed";
    public static final String EVENT_REVIVE = "gift_challenge_revive";
    public static final String EVENT_SETTLED = "gift_challenge_settled";

    public static final String STAGE_BASIC = "basic";
    public static final String STAGE_ADVANCED = "advanced";
    public static final String STAGE_REVIVING = "reviving";
    public static final String STAGE_FINISHED = "finished";

    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILED = "failed";

    /**
     * Holds the JSON "type"; optString gives "" when the key is missing, and isAnnounceOnly treats
     * that as no event type.
     */
    public String eventType;
    public String stage;
    public String text;
    public String result;
    public String reason;
    /**
     * These counters, like the round fields below, default to 0 when the key or the "round" object
     * is missing.
     */
    public int revivePointsNeeded;
    public int reviveGiftsNeeded;
    public int reviveGiftPoints;
    public int reviveWindowSeconds;
    public int advancedLevel;
    public int requiredScore;
    public int totalRequiredScore;
    public int rewardsCount;
    public int currentRound;
    public int totalRounds;
    public ProgressDelta progressDelta;
    public LiveGame.DataGiftChallenge.Challenge state;
    public LiveGame.DataGiftChallenge.ChallengeMode challengeMode;
    public RoundRewards roundRewards;
    /** 事件附属元数据（mic_uid、participants 等） */
    public EventMetadata metadata;
    public long timestampMs;

    /**
     * 结构化事件附属元数据
     * JSON: { "metadata": { "mic_uid": 100001, "participants": [ { "uid": 100001, "role": "mic" }, ... ] } }
     */
    public static class EventMetadata implements Serializable {
        /** 麦上用户 UID */
        public int micUid;
        /** 参与用户列表 */
        public List<Participant> participants = new ArrayList<Participant>();

        /** 是否包含有效的参与用户列表 */
        public boolean hasParticipants() {
            // Null-safe, so callers need not check the list before use.
            return participants != null && !participants.isEmpty();
        }

        /**
         * Returns null for a null or empty object, and also when there is neither a positive
         * mic_uid nor any participant with uid > 0. Example:
         * {"mic_uid":0,"participants":[{"uid":0}]} drops the participant, leaves micUid at 0 and
         * returns null.
         */
        public static EventMetadata parse(JSONObject json) {
            if (json == null || json.length() == 0) return null;
            EventMetadata meta = new EventMetadata();
            meta.micUid = json.optInt("mic_uid", 0);
            JSONArray arr = json.optJSONArray("participants");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject p = arr.optJSONObject(i);
                    // Array entries that are not objects are skipped, and participants whose uid
                    // is missing or not positive are dropped.
                    if (p != null) {
                        Participant participant = Participant.parse(p);
                        if (participant.uid > 0) {
                            meta.participants.add(participant);
                        }
                    }
                }
            }
            if (meta.micUid <= 0 && !meta.hasParticipants()) return null;
            return meta;
        }

        /**
         * Follows the same null rules as parse, applied to the challenge's own metadata object.
         */
        public static EventMetadata fromChallenge(LiveGame.DataGiftChallenge.Challenge challenge) {
            if (challenge == null) return null;
            return parse(challenge.getMetadata());
        }
    }

    public static class Participant implements Serializable {
        public int uid;
        public String role;

        /**
         * Never returns null; for null input uid is 0 and role stays null, otherwise a missing
         * role becomes "".
         */
        public static Participant parse(JSONObject json) {
            Participant p = new Participant();
            if (json == null) return p;
            p.uid = json.optInt("uid", 0);
            p.role = json.optString("role", "");
            return p;
        }
    }

    public static class ProgressDelta implements Serializable {
        public int guardPoints;
        public int attackPoints;
        public int netPoints;
        public int giftCount;
        public int revivePoints;

        /**
         * Never returns null; every counter is 0 unless its key is present.
         */
        public static ProgressDelta parse(JSONObject json) {
            ProgressDelta delta = new ProgressDelta();
            if (json == null) return delta;

            delta.guardPoints = json.optInt("guard_points", 0);
            delta.attackPoints = json.optInt("attack_points", 0);
            delta.netPoints = json.optInt("net_points", 0);
            delta.giftCount = json.optInt("gift_count", 0);
            delta.revivePoints = json.optInt("revive_points", 0);
            return delta;
        }
    }

    public static class RoundRewards implements Serializable {
        public int levelReached;
        public boolean entered;
        public int chorusUid;
        public List<RewardItem> items = new ArrayList<RewardItem>();

        public boolean hasItems() {
            return items != null && !items.isEmpty();
        }

        /**
         * Returns null for null input, and also when there are no reward items and level_reached
         * is not positive. Example: {"entered":true,"level_reached":0} with no "rewards" array
         * yields null even though entered is true.
         */
        public static RoundRewards parse(JSONObject json) {
            if (json == null) return null;
            RoundRewards rewards = new RoundRewards();
            rewards.levelReached = json.optInt("level_reached", 0);
            rewards.entered = json.optBoolean("entered", false);
            rewards.chorusUid = json.optInt("chorus_uid", 0);

            JSONArray rewardArray = json.optJSONArray("rewards");
            if (rewardArray != null) {
                for (int i = 0; i < rewardArray.length(); i++) {
                    JSONObject item = rewardArray.optJSONObject(i);
                    // Entries that are not objects are skipped, but object entries are kept even
                    // when they carry no fields.
                    if (item != null) {
                        rewards.items.add(RewardItem.parse(item));
                    }
                }
            }
            if (!rewards.hasItems() && rewards.levelReached <= 0) {
                return null;
            }
            return rewards;
        }
    }

    public static class RewardItem implements Serializable {
        public static final String TYPE_GIFT = "gift";
        public static final String TYPE_VEHICLE = "vehicle";

        public String type;
        /** 以字符串形式解析的 gid */
        public String gidStr;
        /** gidStr 成功解析为 int 时使用；否则为 0 */
        public int gid;
        public int count;
        public int touid;
        public int uid;
        public String recipientRole;
        public String nameFromServer;
        public String iconFromServer;
        public int vehicleDays;

        /** 解析自接口的送礼 gid 字符串；未携带时返回空串 */
        public String resolveGidStr() {
            if (!TextUtils.isEmpty(gidStr)) return gidStr;
            return gid > 0 ? String.valueOf(gid) : "";
        }

        /**
         * Never returns null. Name and icon fall back to "gift_name" and "gift_icon" when the
         * primary keys are missing or empty.
         */
        public static RewardItem parse(JSONObject json) {
            RewardItem item = new RewardItem();
            if (json == null) return item;
            item.type = json.optString("type");
            item.gidStr = parseGidFromJson(json);
            item.gid = parseGidAsInt(item.gidStr);
            item.count = json.optInt("count", 0);
            item.touid = json.optInt("touid", 0);
            item.uid = json.optInt("uid", 0);
            item.recipientRole = json.optString("recipient_role", "");
            item.nameFromServer = json.optString("name");
            if (TextUtils.isEmpty(item.nameFromServer)) {
                item.nameFromServer = json.optString("gift_name");
            }
            item.iconFromServer = json.optString("icon");
            if (TextUtils.isEmpty(item.iconFromServer)) {
                item.iconFromServer = json.optString("gift_icon");
            }

            // The vehicle days come only from "params". A gid is looked up there only when the top
            // level produced none, and both gidStr and gid are updated together.
            JSONObject params = json.optJSONObject("params");
            if (params != null) {
                item.vehicleDays = params.optInt("days", 0);
                if (TextUtils.isEmpty(item.gidStr)) {
                    item.gidStr = parseGidFromJson(params);
                    item.gid = parseGidAsInt(item.gidStr);
                }
            }
            return item;
        }

        /**
         * Lookup order: "gid" as a string first. If that is empty or "0", it tries "gid" as a
         * positive number, and if still empty it tries "gift_id". Example: {"gift_id":"12"} gives
         * "" for gid, then 0 from optInt, and returns "12".
         */
        private static String parseGidFromJson(JSONObject json) {
            if (json == null) return "";
            String g = json.optString("gid", "");
            if (TextUtils.isEmpty(g) || "0".equals(g)) {
                int n = json.optInt("gid", 0);
                if (n > 0) g = String.valueOf(n);
            }
            return TextUtils.isEmpty(g) ? json.optString("gift_id", "") : g;
        }

        /**
         * Returns 0 for an empty or non-numeric string. For example "g7" gives gid 0 while gidStr
         * keeps "g7", which is why resolveGidStr checks gidStr first.
         */
        private static int parseGidAsInt(String s) {
            if (TextUtils.isEmpty(s)) return 0;
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Case-insensitive, so "Vehicle" also matches; a null type gives false.
         */
        public boolean isVehicle() {
            return TYPE_VEHICLE.equalsIgnoreCase(type);
        }
    }

    public boolean isRevive() {
        return EVENT_REVIVE.equalsIgnoreCase(eventType);
    }

    public boolean isRoundResult() {
        return EVENT_ROUND_RESULT.equalsIgnoreCase(eventType);
    }

    public boolean isRoundStarted() {
        return EVENT_ROUND_STARTED.equalsIgnoreCase(eventType);
    }

    public boolean isProgress() {
        return EVENT_PROGRESS_UPDATED.equalsIgnoreCase(eventType);
    }

    public boolean isAdvancedEntered() {
        return EVENT_ADVANCED_ENTERED.equalsIgnoreCase(eventType);
    }

    public boolean isAdvancedLevelReached() {
        return EVENT_ADVANCED_LEVEL_REACHED.equalsIgnoreCase(eventType);
    }

    public boolean isModeClosed() {
        return EVENT_MODE_CLOSED.equalsIgnoreCase(eventType);
    }

    public boolean isAnnounceOnly() {
        // True only when the event has no type, no challenge_mode object and no known challenge
        // state.
        return TextUtils.isEmpty(eventType) && challengeMode == null && !hasChallengeState();
    }

    public boolean hasChallengeState() {
        // A state whose state value is UNKNOWN counts as having no state.
        return state != null
                && state.state != LiveGame.DataGiftChallenge.State.UNKNOWN;
    }

    public boolean isSessionEnded() {
        // The session counts as ended either on a mode-closed event or when a challenge_mode
        // object reports enabled as false.
        return isModeClosed() || (challengeMode != null && !challengeMode.enabled);
    }

    public boolean isFailed() {
        return RESULT_FAILED.equalsIgnoreCase(result);
    }

    public boolean isSuccess() {
        return RESULT_SUCCESS.equalsIgnoreCase(result);
    }

    public boolean isAdvancedStage() {
        return STAGE_ADVANCED.equalsIgnoreCase(stage);
    }

    public boolean isReviveStage() {
        return STAGE_REVIVING.equalsIgnoreCase(stage);
    }

    /**
     * Never returns null; null input gives an object with all defaults. Missing string keys become
     * "" rather than null.
     */
    public static GiftChallengeSocketData parse(JSONObject json) {
        GiftChallengeSocketData data = new GiftChallengeSocketData();
        if (json == null) return data;

        data.eventType = json.optString("type");
        data.stage = json.optString("stage");
        data.text = json.optString("text");
        data.result = json.optString("result");
        data.reason = json.optString("reason");
        data.revivePointsNeeded = json.optInt("revive_points_needed", 0);
        data.reviveGiftsNeeded = json.optInt("revive_gifts_needed", 0);
        data.reviveGiftPoints = json.optInt("revive_gift_points", 0);
        data.reviveWindowSeconds = json.optInt("revive_window_seconds", 0);
        data.advancedLevel = json.optInt("advanced_level", 0);
        data.requiredScore = json.optInt("required_score", 0);
        data.totalRequiredScore = json.optInt("total_required_score", 0);
        data.rewardsCount = json.optInt("rewards_count", 0);

        JSONObject progressJson = json.optJSONObject("progress_delta");
        if (progressJson != null) {
            data.progressDelta = ProgressDelta.parse(progressJson);
        }

        JSONObject roundJson = json.optJSONObject("round");
        if (roundJson != null) {
            data.currentRound = roundJson.optInt("current_round", 0);
            data.totalRounds = roundJson.optInt("total_rounds", 0);
        }

        JSONObject stateJson = json.optJSONObject("state");
        // An empty "state" object is treated like a missing one and leaves state null.
        data.state = stateJson != null && stateJson.length() > 0
                ? LiveGame.DataGiftChallenge.Challenge.parse(stateJson) : null;

        JSONObject modeJson = json.optJSONObject("challenge_mode");
        if(modeJson != null) {
            data.challengeMode = LiveGame.DataGiftChallenge.ChallengeMode.parse(modeJson);
        }

        JSONObject rewardsJson = json.optJSONObject("rewards");
        // Called even when "rewards" is missing, since RoundRewards.parse returns null for null
        // input.
        data.roundRewards = RoundRewards.parse(rewardsJson);

        // Null when "metadata" is missing, empty or holds neither a positive mic_uid nor a valid
        // participant.
        data.metadata = EventMetadata.parse(json.optJSONObject("metadata"));

        data.timestampMs = json.optLong("timestamp_ms", 0);

        return data;
    }
}
