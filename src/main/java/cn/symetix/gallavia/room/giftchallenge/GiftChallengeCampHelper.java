/*
 * Works out who leads each camp of a gift challenge, and who receives round rewards, from the
 * server's challenge objects and socket objects. Camp scores come from a camp's leader fields, its
 * top_score and its users list. The private pickers choose a uid from those fields, and the score
 * and nickname lookups then read that uid back from the same camp. Reward filtering finds a
 * default recipient in the socket metadata or the challenge's mic_uid, gives that recipient any
 * item that has no touid, and keeps only the items addressed to one uid, which by default is the
 * logged-in account.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.text.TextUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveGame;

import org.json.JSONObject;

/**
 * 攻防守阵营展示计算。
 */
public final class GiftChallengeCampHelper {

    private GiftChallengeCampHelper() {
    }

    /**
     * Result of resolve. Both best scores are set whenever camp_state exists, but only one uid
     * field is filled, and attackKing says which one; all fields stay 0 when neither camp has a
     * positive score.
     */
    public static final class Display {
        public boolean attackKing;
        /** 攻城狮（攻方最高分用户） */
        public int attackKingUid;
        /** 守护榜首（守方最高分用户） */
        public int guardHeartUid;
        public int guardBestScore;
        public int attackBestScore;
    }

    /** 结算弹窗中的角色信息 */
    public static final class RoleSlot {
        public int uid;
        public int score;
        public String nickname;
    }

    /**
     * The three slots are created up front and are final, so callers get non-null slots even for a
     * null challenge; an unfilled slot keeps uid 0, score 0 and a null nickname.
     */
    public static final class ResultRoles {
        public final RoleSlot challenger = new RoleSlot();
        public final RoleSlot guard = new RoleSlot();
        public final RoleSlot attack = new RoleSlot();
    }

    /** 计算阵营展示：攻方最高分高于守方时标记攻城狮，否则取守护榜首。 */
    public static Display resolve(LiveGame.DataGiftChallenge.Challenge challenge) {
        Display display = new Display();
        if (challenge == null || challenge.camp_state == null) {
            return display;
        }
        LiveGame.DataGiftChallenge.Camp guard = challenge.camp_state.guard;
        LiveGame.DataGiftChallenge.Camp attack = challenge.camp_state.attack;
        display.guardBestScore = bestCampScore(guard);
        display.attackBestScore = bestCampScore(attack);
        // With no positive score in either camp there is no leader to show, so no uid is picked.
        if (display.guardBestScore <= 0 && display.attackBestScore <= 0) {
            return display;
        }
        // Ties go to the guard side: guard 50 against attack 50 picks the guard's top user, while
        // attack 51 marks the attack king.
        if (display.attackBestScore > display.guardBestScore) {
            display.attackKing = true;
            display.attackKingUid = pickAttackKingUid(attack);
            return display;
        }
        display.guardHeartUid = pickGuardHeartUid(guard);
        return display;
    }

    /** 从 metadata.mic_uid 解析挑战人 uid */
    public static int resolveMicUid(LiveGame.DataGiftChallenge.Challenge challenge) {
        if (challenge == null) {
            return 0;
        }
        JSONObject meta = challenge.getMetadata();
        if (meta != null) {
            // optInt yields 0 when mic_uid is absent or is not a number.
            return meta.optInt("mic_uid", 0);
        }
        return 0;
    }

    /** 结算角色：挑战/守护/攻城 uid + 分数 */
    public static ResultRoles resolveResultRoles(LiveGame.DataGiftChallenge.Challenge challenge) {
        ResultRoles roles = new ResultRoles();
        if (challenge == null) {
            return roles;
        }
        roles.challenger.uid = resolveMicUid(challenge);
        // Negative progress is reported as 0.
        roles.challenger.score = Math.max(0, challenge.progress_value);
        // A missing camp_state leaves both camps null, so the guard and attack slots end with uid
        // 0, score 0 and no nickname.
        LiveGame.DataGiftChallenge.Camp guard = challenge.camp_state != null ? challenge.camp_state.guard : null;
        LiveGame.DataGiftChallenge.Camp attack = challenge.camp_state != null ? challenge.camp_state.attack : null;
        roles.guard.uid = pickGuardHeartUid(guard);
        // Score and nickname are looked up by the uid just picked, so these calls must come after
        // the pick.
        roles.guard.score = campUserScore(guard, roles.guard.uid);
        roles.guard.nickname = campUserNickname(guard, roles.guard.uid);
        roles.attack.uid = pickAttackKingUid(attack);
        roles.attack.score = campUserScore(attack, roles.attack.uid);
        roles.attack.nickname = campUserNickname(attack, roles.attack.uid);
        return roles;
    }

    /** 奖励项的默认收件人 uid。 */
    public static int resolveDefaultRewardMicUid(GiftChallengeSocketData challengeData) {
        if (challengeData == null) {
            return 0;
        }
        GiftChallengeSocketData.EventMetadata metadata = challengeData.metadata;
        if (metadata == null) {
            // When the socket event carries no metadata, metadata is built from the challenge
            // state; if micUid is still 0 or less, the mic_uid in the state's own metadata is used
            // instead.
            metadata = GiftChallengeSocketData.EventMetadata.fromChallenge(
                    challengeData.state);
        }
        if (metadata != null && metadata.micUid > 0) {
            return metadata.micUid;
        }
        return resolveMicUid(challengeData.state);
    }

    /**
     * An item's own positive touid wins; otherwise the item goes to the default recipient, and 0
     * means nobody: touid 0 with default 12 gives 12, and with default 0 gives 0.
     */
    public static int effectiveRewardTouid(
            GiftChallengeSocketData.RewardItem item, int defaultRewardMicUid) {
        if (item == null) {
            return 0;
        }
        if (item.touid > 0) {
            return item.touid;
        }
        return defaultRewardMicUid > 0 ? defaultRewardMicUid : 0;
    }

    /**
     * 按收件人过滤 roundRewards.items。
     * 无匹配奖励项时返回 null。
     */
    public static GiftChallengeSocketData.RoundRewards filterRoundRewardsForRecipient(
            GiftChallengeSocketData.RoundRewards roundRewards,
            int defaultRewardMicUid,
            int recipientUid) {
        if (roundRewards == null || recipientUid <= 0 || !roundRewards.hasItems()) {
            return null;
        }
        // Builds a new RoundRewards that keeps the round fields, leaving the caller's item list
        // untouched; this relies on a new RoundRewards having a ready items list.
        GiftChallengeSocketData.RoundRewards filtered = new GiftChallengeSocketData.RoundRewards();
        filtered.levelReached = roundRewards.levelReached;
        filtered.entered = roundRewards.entered;
        filtered.chorusUid = roundRewards.chorusUid;
        for (GiftChallengeSocketData.RewardItem item : roundRewards.items) {
            if (item == null) {
                continue;
            }
            // Example: items with touid 0, 12 and 34, default 12 and recipient 12 keep the first
            // two items.
            if (effectiveRewardTouid(item, defaultRewardMicUid) == recipientUid) {
                filtered.items.add(item);
            }
        }
        // An empty result is returned as null, so callers can treat null as nothing to show.
        return filtered.hasItems() ? filtered : null;
    }

    /** 按当前登录用户过滤 roundRewards。 */
    public static GiftChallengeSocketData.RoundRewards filterRoundRewardsForCurrentUser(
            GiftChallengeSocketData challengeData) {
        if (challengeData == null || challengeData.roundRewards == null) {
            return null;
        }
        // Without a positive logged-in uid no item can match, so no rewards are returned.
        int myUid = resolveCurrentUserUid();
        if (myUid <= 0) {
            return null;
        }
        return filterRoundRewardsForRecipient(
                challengeData.roundRewards, resolveDefaultRewardMicUid(challengeData), myUid);
    }

    /**
     * Returns 0 when there is no account, when the uid is empty, or when it is not a decimal int,
     * so callers need only a greater-than-zero check.
     */
    private static int resolveCurrentUserUid() {
        if (Session.getCurrentAccount() == null
                || TextUtils.isEmpty(Session.getCurrentAccount().uid)) {
            return 0;
        }
        try {
            return Integer.parseInt(Session.getCurrentAccount().uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 奖励按收件人过滤后当前用户是否有奖励项。
     */
    public static boolean shouldShowLevelRewardToCurrentUser(
            GiftChallengeSocketData challengeData) {
        GiftChallengeSocketData.RoundRewards mine =
                filterRoundRewardsForCurrentUser(challengeData);
        // True only when at least one item resolves to the logged-in user.
        return mine != null && mine.hasItems();
    }

    /**
     * Returns the required_score of the first entry for the given level whose score is positive;
     * entries for that level with 0 or less are skipped, and 0 means no usable entry or a level of
     * 0 or less.
     */
    public static int resolveAdvancedLevelRequiredScore(
            LiveGame.DataGiftChallenge.Challenge challenge, int level) {
        if (challenge == null
                || challenge.advanced_levels == null
                || level <= 0) {
            return 0;
        }
        for (LiveGame.DataGiftChallenge.AdvancedLevelEntry entry : challenge.advanced_levels) {
            if (entry != null && entry.level == level && entry.required_score > 0) {
                return entry.required_score;
            }
        }
        return 0;
    }

    /** 结算胶囊展示用 uid：守方取守护榜首，攻方取攻城狮（最高分用户）。 */
    public static int resolveResultCapsuleUid(
            LiveGame.DataGiftChallenge.Challenge challenge, boolean guardSide) {
        if (challenge == null || challenge.camp_state == null) {
            return 0;
        }
        // Uses the same pickers as resolve but does not compare the two camps, so each side's
        // capsule shows that side's own top user.
        if (guardSide) {
            int guardUid = pickGuardHeartUid(challenge.camp_state.guard);
            return guardUid > 0 ? guardUid : 0;
        }
        int attackUid = pickAttackKingUid(challenge.camp_state.attack);
        return attackUid > 0 ? attackUid : 0;
    }

    /**
     * The best score is the largest of leader_score, top_score and every user score, so it can
     * exceed the score held by the uid a picker returns.
     */
    private static int bestCampScore(LiveGame.DataGiftChallenge.Camp camp) {
        if (camp == null) {
            return 0;
        }
        int best = Math.max(camp.leader_score, camp.top_score);
        if (camp.users != null) {
            for (LiveGame.DataGiftChallenge.CampUser user : camp.users) {
                if (user != null) {
                    best = Math.max(best, user.score);
                }
            }
        }
        return best;
    }

    /**
     * Takes the user with the highest positive score and keeps the earlier user on ties, then lets
     * the leader win when leader_uid is positive and leader_score is not lower; users 7:30 and
     * 9:30 with leader 5:30 give 5, and with leader 5:20 give 7.
     */
    private static int pickGuardHeartUid(LiveGame.DataGiftChallenge.Camp camp) {
        if (camp == null) {
            return 0;
        }
        int bestUid = 0;
        int bestScore = 0;
        if (camp.users != null) {
            for (LiveGame.DataGiftChallenge.CampUser user : camp.users) {
                if (user != null && user.uid > 0 && user.score > bestScore) {
                    bestScore = user.score;
                    bestUid = user.uid;
                }
            }
        }
        if (camp.leader_uid > 0 && camp.leader_score >= bestScore) {
            return camp.leader_uid;
        }
        return bestUid;
    }

    /**
     * Same rule as the guard picker: highest positive user score, earlier user on ties, and a
     * positive leader_uid wins whenever leader_score is not lower; when no user has scored, any
     * positive leader_uid is returned.
     */
    private static int pickAttackKingUid(LiveGame.DataGiftChallenge.Camp camp) {
        if (camp == null) {
            return 0;
        }
        int bestUid = 0;
        int bestScore = 0;
        if (camp.users != null) {
            for (LiveGame.DataGiftChallenge.CampUser user : camp.users) {
                if (user != null && user.uid > 0 && user.score > bestScore) {
                    bestScore = user.score;
                    bestUid = user.uid;
                }
            }
        }
        if (camp.leader_uid > 0 && camp.leader_score >= bestScore) {
            return camp.leader_uid;
        }
        return bestUid;
    }

    /**
     * Checks the uid first as the leader with a positive score, then in users; a uid found in
     * neither place gets the larger of leader_score and top_score, as happens for a zero-score
     * leader who is not listed in users.
     */
    private static int campUserScore(LiveGame.DataGiftChallenge.Camp camp, int uid) {
        if (camp == null || uid <= 0) {
            return 0;
        }
        if (camp.leader_uid == uid && camp.leader_score > 0) {
            return camp.leader_score;
        }
        if (camp.users != null) {
            for (LiveGame.DataGiftChallenge.CampUser user : camp.users) {
                if (user != null && user.uid == uid) {
                    return user.score;
                }
            }
        }
        return Math.max(camp.leader_score, camp.top_score);
    }

    /**
     * Nicknames come only from users, so a leader missing from that list gets null; entries with
     * an empty nickname are skipped, so a later entry with the same uid may supply the name.
     */
    private static String campUserNickname(LiveGame.DataGiftChallenge.Camp camp, int uid) {
        if (camp == null || uid <= 0 || camp.users == null) {
            return null;
        }
        for (LiveGame.DataGiftChallenge.CampUser user : camp.users) {
            if (user != null && user.uid == uid && !TextUtils.isEmpty(user.nickname)) {
                return user.nickname;
            }
        }
        return null;
    }
}
