/*
 * Stand-in answers of the wallet's exchanges (see StandInData.Part): coins spent on diamonds
 * (live_buy_diamond) or stars (live_buy_star) at the offers' rate, 10 coins each, kept per user
 * and read back with the balance (live_getbalance), each exchange kept and listed newest first
 * (live_recent_exchange_order: what was got, the coins paid, when); and the coins an amount of one's
 * own buys (live_convert_rmb: 100 a yuan, as the coin offers), which only reckons. No money is charged here.
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class WalletAnswers implements StandInData.Part {

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "live_buy_diamond":
            case "live_buy_star": {
                String kind = key.equals("live_buy_diamond") ? "diamond" : "star";
                int count = num(p(params, kind)), cost = num(p(params, "money"));
                if (me == null)
                    return error(23, "please log in");
                if (count <= 0 || cost != count * 10)
                    return error(400, "no such offer");
                if (data.balance.get(me) < cost)
                    return error(621, "not enough coins");
                data.balance.put(me, data.balance.get(me) - cost);
                data.partData.put(kind + me, held(data, me, kind) + count);
                exchanges(data, me).add(0, map("desc", count + (kind.equals("diamond") ? "钻石" : "星耀"), "money", cost,
                        "tm", System.currentTimeMillis() / 1000));
                return ok(map("balance", data.balance.get(me), kind, held(data, me, kind)));
            }
            case "live_recent_exchange_order": // the user's exchanges, all on the first page
                return me == null ? error(23, "please log in") : ok(map("page", 1, "page_next", 0, "list", exchanges(data, me)));
            case "live_convert_rmb": {
                int yuan = num(p(params, "total_fee"));
                if (yuan <= 0)
                    return error(400, "no amount");
                return ok(map("amount", String.valueOf(yuan * 100), "ratio_txt", ""));
            }
            default:
                return null;
        }
    }

    /** The diamonds or stars ({@code kind}) a user holds. */
    static int held(StandInData data, String uid, String kind) {
        return (Integer) data.partData.getOrDefault(kind + uid, 0);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> exchanges(StandInData data, String uid) {
        return (List<Map<String, Object>>) data.partData.computeIfAbsent("exchanges" + uid, k -> new ArrayList<>());
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
