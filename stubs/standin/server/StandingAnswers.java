/*
 * Stand-in answers of where users stand (see StandInData.Part): a room's top senders, ranked by
 * the coins of the gifts they bought in it (live_roomgiftrank_v2, read from live_buygift's
 * purchases); a user's wealth level (level_userlevel): the coins the user spent on gifts are the
 * score, a level every LEVEL_STEP coins from the level the data set gives; and where a user plays
 * now (weibo_userplay): the room whose host mic or mic the user holds, with its live status
 * animation, or nothing.
 */
package standin.server;

import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;
import static standin.server.StandInData.url;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StandingAnswers implements StandInData.Part {
    /** The coins a wealth level takes. */
    static final int LEVEL_STEP = 1000;

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "live_roomgiftrank_v2": {
                String rid = p(params, "rid");
                Map<String, Integer> coins = new LinkedHashMap<>();
                for (Map.Entry<String, List<Map<String, Object>>> bought : data.purchases.entrySet())
                    for (Map<String, Object> b : bought.getValue())
                        if (rid != null && rid.equals(b.get("rid")))
                            coins.merge(bought.getKey(), cost(data, b), Integer::sum);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map.Entry<String, Integer> c : coins.entrySet())
                    l.add(map("coins", c.getValue(), "user", data.userView(c.getKey(), me)));
                l.sort((a, b) -> (Integer) b.get("coins") - (Integer) a.get("coins"));
                return ok(map("gifts", l));
            }
            case "level_userlevel": {
                String uid = p(params, "uid") == null ? me : p(params, "uid");
                if (uid == null || !data.users.containsKey(uid))
                    return StandInData.error(404, "no such user");
                int score = 0;
                for (Map<String, Object> b : data.purchases.getOrDefault(uid, List.of()))
                    score += cost(data, b);
                int level = Math.max((Integer) data.users.get(uid).get("level"), 1 + score / LEVEL_STEP);
                return ok(map("level", level, "score", score, "next_level_score", level * LEVEL_STEP));
            }
            case "weibo_userplay": {
                String uid = p(params, "uid");
                for (Map<String, Object> r : data.rooms.values()) {
                    String rid = (String) r.get("rid");
                    Object host = r.get("hostmic") instanceof Map ? ((Map<?, ?>) r.get("hostmic")).get("user") : null;
                    if (uid != null && (host instanceof Map && uid.equals(((Map<?, ?>) host).get("uid")) || uid.equals(RoomSocketStandIn.singer(rid))))
                        return ok(map("rid", rid, "name", r.get("name"), "svga", map("size", "100x100", "loops", 0,
                                "svga_resource", map("sid", "status_live", "path", url("status_live.png")))));
                }
                return ok(map());
            }
            default:
                return null;
        }
    }

    /** The coins a purchase cost: its gift's price times its count. */
    private static int cost(StandInData data, Map<String, Object> bought) {
        return (Integer) data.gifts.get(bought.get("gid")).get("price") * (Integer) bought.get("giftcount");
    }
}
