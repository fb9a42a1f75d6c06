/*
 * Works out the name and icon shown for a challenge reward gift. lookupGift tries three local
 * GiftUtils sources in turn. resolveDisplayName and resolveIconUrl prefer the reward's server
 * values, then the gift's, and for the icon finally a URL from buildGiftImageUrl.
 * fetchGiftInfoIfNeeded uses a cached gift that has a name or else asks the server, stores a
 * usable response with GiftUtils.putToNoGift, and hands one Gift to the callback through the
 * shared MAIN handler.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.symetix.gallavia.room.gift.GiftUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;

/**
 * 携礼者奖励：展示名称/图标 + 礼物图片 URL 构造（接口 {@link APIKey#APIKey_GiftImg}）。
 */
public final class GiftChallengeRewardDisplayHelper {

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread the request
     * listener uses.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private GiftChallengeRewardDisplayHelper() {
    }

    public static Gift lookupGift(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return null;
        }
        // Sources are tried in this order and the first non-null result wins; null when none knows
        // the gid.
        Gift gift = GiftUtils.getGift(gid);
        if (gift == null) {
            gift = GiftUtils.getGiftFromNoGiftList(gid);
        }
        if (gift == null) {
            gift = GiftUtils.findGiftFromGiftList(gid);
        }
        return gift;
    }

    /**
     * Both icon fields point at the gift image endpoint for gid, with size b and s respectively.
     */
    public static Gift placeholderGift(String gid) {
        Gift gift = new Gift();
        gift.gid = gid;
        gift.icon = buildGiftImageUrl(gid, "b");
        gift.icon_s = buildGiftImageUrl(gid, "s");
        return gift;
    }

    public static String buildGiftImageUrl(String gid, String size) {
        // No gid means no URL, so an empty string is returned.
        if (TextUtils.isEmpty(gid)) {
            return "";
        }
        // The query gid=<gid>&size=<size> and the base URL configured for APIKey_GiftImg are
        // passed to KURL.urlEncode.
        return KURL.urlEncode(
                UrlConfig.urlForApiKey(APIKey.APIKey_GiftImg),
                "gid=" + gid + "&size=" + size);
    }

    public static String resolveDisplayName(GiftChallengeSocketData.RewardItem reward, Gift gift) {
        if (reward != null && !TextUtils.isEmpty(reward.nameFromServer)) {
            return reward.nameFromServer;
        }
        if (gift != null && !TextUtils.isEmpty(gift.name)) {
            return gift.name;
        }
        return "";
    }

    public static String resolveIconUrl(GiftChallengeSocketData.RewardItem reward, Gift gift) {
        if (reward != null && !TextUtils.isEmpty(reward.iconFromServer)) {
            return reward.iconFromServer;
        }
        if (gift != null && !TextUtils.isEmpty(gift.icon)) {
            return gift.icon;
        }
        if (gift != null && !TextUtils.isEmpty(gift.icon_s)) {
            return gift.icon_s;
        }
        // Last resort: a URL from the reward's gid, or the gift's when reward is null; with
        // neither gid the result is empty.
        String gid = reward != null ? reward.resolveGidStr() : (gift != null ? gift.gid : "");
        return buildGiftImageUrl(gid, "b");
    }

    /**
     * 仅当本地礼物缓存中无该 gid 或缺少名称时才调 {@link Gift#getGiftInfo()}。
     */
    public static void fetchGiftInfoIfNeeded(String gid, GiftInfoCallback callback) {
        // Returns without any callback when gid is empty or callback is null.
        if (TextUtils.isEmpty(gid) || callback == null) {
            return;
        }
        Gift cached = lookupGift(gid);
        // A cached gift with a name skips the request but is still posted, so the callback never
        // runs inside this call.
        if (cached != null && !TextUtils.isEmpty(cached.name)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onGiftResolved(cached);
                }
            });
            return;
        }

        Gift request = new Gift();
        request.gid = gid;
        request.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                // A usable response is stored for later lookups; otherwise a placeholder with
                // built image URLs is delivered.
                Gift resolved = resolveFromResponse(obj, gid);
                if (resolved != null) {
                    GiftUtils.putToNoGift(resolved);
                }
                final Gift out = resolved != null ? resolved : placeholderGift(gid);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGiftResolved(out);
                    }
                });
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                // On failure the cached gift, even one without a name, is preferred over a
                // placeholder.
                final Gift out = cached != null ? cached : placeholderGift(gid);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGiftResolved(out);
                    }
                });
            }
        });
        request.getGiftInfo();
    }

    private static Gift resolveFromResponse(RequestObj obj, String gid) {
        // Only a Gift whose errno is exactly -1000 is accepted; anything else gives null and the
        // caller uses a placeholder.
        if (obj == null || obj.getErrno() != -1000) {
            return null;
        }
        if (!(obj instanceof Gift)) {
            return null;
        }
        Gift gift = (Gift) obj;
        // Fills gaps in the response object itself: a missing gid from the requested one, and
        // missing icons from buildGiftImageUrl.
        if (TextUtils.isEmpty(gift.gid)) {
            gift.gid = gid;
        }
        if (TextUtils.isEmpty(gift.icon)) {
            gift.icon = buildGiftImageUrl(gift.gid, "b");
        }
        if (TextUtils.isEmpty(gift.icon_s)) {
            gift.icon_s = buildGiftImageUrl(gift.gid, "s");
        }
        return gift;
    }

    public interface GiftInfoCallback {
        void onGiftResolved(Gift gift);
    }
}
