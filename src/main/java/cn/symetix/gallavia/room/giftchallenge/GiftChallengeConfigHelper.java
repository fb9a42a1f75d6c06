/*
 * Reads the gift challenge's gift config and rank link, taking them first from challenge data
 * passed in by the caller and otherwise from the GiftChallenge entry in the room's live games.
 * Each one-argument overload passes a null fallback. A missing revive gift falls back to a fixed
 * default id and missing attack gifts to an empty list, while the config and rank link lookups
 * return null.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.text.TextUtils;

import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.utils.LiveGameUtil;

import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 解析礼物挑战房间配置（复活礼物 / 攻击礼物 / 排行榜入口）。
 */
public final class GiftChallengeConfigHelper {

    private GiftChallengeConfigHelper() {
    }

    public static LiveGame.DataGiftChallenge.GiftConfig resolveGiftConfig(Room room) {
        return resolveGiftConfig(room, null);
    }

    public static LiveGame.DataGiftChallenge.GiftConfig resolveGiftConfig(Room room, LiveGame.DataGiftChallenge fallback) {
        // A fallback gift config is used as it is, with no further checks, and takes precedence
        // over the room's config.
        if (fallback != null && fallback.gift != null) {
            return fallback.gift;
        }
        if (room == null || room.liveGames == null) {
            return null;
        }
        LiveGame game = LiveGameUtil.find(room.liveGames, LiveGameMessage.GameType.GiftChallenge);
        if (game != null && game.dataGiftChallenge != null && game.dataGiftChallenge.gift != null) {
            return game.dataGiftChallenge.gift;
        }
        return null;
    }

    /** 取配置中的第一个复活礼物 id；缺失时回退 2652。 */
    public static String resolveReviveGiftId(Room room) {
        return resolveReviveGiftId(room, null);
    }

    public static String resolveReviveGiftId(Room room, LiveGame.DataGiftChallenge fallback) {
        LiveGame.DataGiftChallenge.GiftConfig gift = resolveGiftConfig(room, fallback);
        if (gift != null) {
            // An empty first id falls through to the default constant, the same as a missing
            // config.
            String first = gift.firstReviveGid();
            if (!TextUtils.isEmpty(first)) {
                return first;
            }
        }
        return GiftChallengeConstants.REVIVE_GIFT_ID;
    }

    public static List<String> resolveAttackGiftIds(Room room) {
        return resolveAttackGiftIds(room, null);
    }

    public static List<String> resolveAttackGiftIds(Room room, LiveGame.DataGiftChallenge fallback) {
        LiveGame.DataGiftChallenge.GiftConfig gift = resolveGiftConfig(room, fallback);
        if (gift != null && gift.attackGids != null && !gift.attackGids.isEmpty()) {
            // Returns a copy, so callers may change it without touching the config; the empty case
            // is an immutable list and must not be modified.
            return new ArrayList<String>(gift.attackGids);
        }
        return Collections.emptyList();
    }

    /** 优先取传入数据的 rank_url，否则取房间礼物挑战数据中的 rank_url。 */
    public static LiveGame.DataGiftChallenge.RankUrl resolveRankUrl(Room room) {
        return resolveRankUrl(room, null);
    }

    public static LiveGame.DataGiftChallenge.RankUrl resolveRankUrl(Room room, LiveGame.DataGiftChallenge fallback) {
        // Unlike the gift config, the fallback rank link is used only when isValid passes; an
        // invalid one falls through to the room's copy.
        if (fallback != null && fallback.rank_url != null && fallback.rank_url.isValid()) {
            return fallback.rank_url;
        }
        if (room == null || room.liveGames == null) {
            return null;
        }
        LiveGame game = LiveGameUtil.find(room.liveGames, LiveGameMessage.GameType.GiftChallenge);
        if (game != null && game.dataGiftChallenge != null
                && game.dataGiftChallenge.rank_url != null
                && game.dataGiftChallenge.rank_url.isValid()) {
            return game.dataGiftChallenge.rank_url;
        }
        return null;
    }
}
