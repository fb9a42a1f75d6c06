/*
 * Stand-in answers of the gifts part (see StandInData.Part): a user's gift wall (or the gifts on one
 * work, by its fcid), read from the gifts that live_buygift records; cars bought for 30-day terms and
 * the car in use; room VIP terms bought with coins; the signed-in user's relation to a family.
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GiftAnswers implements StandInData.Part {

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "live_recentgift": {
                // the gifts a user got, newest first: the gift, its count and the sender (uid, nickname, face)
                String uid = p(params, "uid", "touid");
                if (uid == null || !data.users.containsKey(uid))
                    return error(404, "no such user");
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> got : data.giftsGot) {
                    if (!uid.equals(got.get("touid")) || p(params, "fcid") != null && !p(params, "fcid").equals(got.get("fcid")))
                        continue;
                    Map<String, Object> g = data.gifts.get(got.get("gid"));
                    Map<String, Object> from = data.userView((String) got.get("from"), me);
                    l.add(0, map("id", g.get("gid"), "gid", g.get("gid"), "name", g.get("name"), "iconpath_b", g.get("icon"),
                            "giftcount", got.get("count"), "recvtime", got.get("time"), "desc", "sent " + g.get("name"),
                            "uid", from.get("uid"), "nickname", from.get("nickname"), "face", from.get("face")));
                }
                return ok(map("gifts", l, "list", l));
            }
            case "live_getmygiftgroup": {
                // the gifts a user got (on one work when fcid is given), one entry a gift with its summed count
                String uid = p(params, "uid", "touid");
                Map<String, Map<String, Object>> byGift = new LinkedHashMap<>();
                for (Map<String, Object> got : data.giftsGot) {
                    if (uid == null || !uid.equals(got.get("touid")) || p(params, "fcid") != null && !p(params, "fcid").equals(got.get("fcid")))
                        continue;
                    Map<String, Object> g = byGift.computeIfAbsent((String) got.get("gid"), k -> new LinkedHashMap<>(data.gifts.get(k)));
                    g.put("giftcount", (Integer) g.getOrDefault("giftcount", 0) + (Integer) got.get("count"));
                }
                return ok(map("gifts", new ArrayList<>(byGift.values())));
            }
            case "live_buyvehicle": {
                // a car for a user, 30 days a term at the car's price a term; a car held already runs longer
                Map<String, Object> g = data.gifts.get(p(params, "gid"));
                String to = p(params, "touid", "uid");
                if (me == null)
                    return error(23, "please log in");
                if (g == null || to == null || !data.users.containsKey(to))
                    return error(404, "no such car or user");
                int days = Integer.parseInt(p(params, "usetime") == null ? "30" : p(params, "usetime"));
                int cost = (Integer) g.get("price") * Math.max(1, days / 30);
                if (data.balance.get(me) < cost)
                    return error(621, "not enough coins");
                data.balance.put(me, data.balance.get(me) - cost);
                Map<String, Object> car = cars(data, to).computeIfAbsent((String) g.get("gid"), k -> new LinkedHashMap<>(g));
                long from = Math.max(System.currentTimeMillis() / 1000, ((Number) car.getOrDefault("until", 0L)).longValue());
                car.put("until", from + days * 86400L);
                car.put("endtime", new SimpleDateFormat("yyyy-MM-dd").format(new Date((from + days * 86400L) * 1000)));
                car.putIfAbsent("inuse", 0);
                return ok(map("balance", data.balance.get(me)));
            }
            case "live_setinusevehicle":
            case "live_setunusevehicle":
                // the signed-in user's car in use (none for setunuse); the answer is the user's cars
                if (me == null)
                    return error(23, "please log in");
                if (key.equals("live_setinusevehicle") && !cars(data, me).containsKey(p(params, "gid")))
                    return error(404, "no such car");
                for (Map.Entry<String, Map<String, Object>> c : cars(data, me).entrySet())
                    c.getValue().put("inuse", key.equals("live_setinusevehicle") && c.getKey().equals(p(params, "gid")) ? 1 : 0);
                return ok(map("gifts", new ArrayList<>(cars(data, me).values())));
            case "live_currentvehicle":
            case "live_historyvehicle": {
                String uid = p(params, "uid");
                return ok(map("gifts", new ArrayList<>(cars(data, uid == null ? me : uid).values())));
            }
            case "family_relation_family": {
                // the signed-in user and a family: member, or not (yet)
                Map<String, Object> f = data.families.get(p(params, "fid"));
                if (f == null)
                    return error(404, "no such family");
                return ok(map("relation", me != null && ((List<?>) f.get("members")).contains(me) ? "member" : "no"));
            }
            case "live_vip_order": {
                // the VIP terms of a room: a month or a year, by coins
                List<Object> l = new ArrayList<>();
                for (int months : new int[]{1, 12})
                    l.add(map("gid", "vip" + months, "id", "vip" + months, "title", months + " months", "abbr", months * 300 + " coins",
                            "price", months * 300, "days", months * 30));
                return ok(map("gifts", l));
            }
            case "live_buy_vip": {
                String rid = p(params, "rid");
                String gid = p(params, "gid");
                if (me == null)
                    return error(23, "please log in");
                if (rid == null || gid == null || !gid.startsWith("vip"))
                    return error(404, "no such VIP term");
                int months = Integer.parseInt(gid.substring(3));
                if (data.balance.get(me) < months * 300)
                    return error(621, "not enough coins");
                data.balance.put(me, data.balance.get(me) - months * 300);
                @SuppressWarnings("unchecked") Map<String, Long> vips = (Map<String, Long>) data.partData.computeIfAbsent("vip" + rid, k -> new LinkedHashMap<>());
                long from = Math.max(System.currentTimeMillis() / 1000, vips.getOrDefault(me, 0L));
                vips.put(me, from + months * 30 * 86400L);
                return ok(map("balance", data.balance.get(me)));
            }
            default:
                return null;
        }
    }

    /** A user's cars by gid (each: the car's gift fields, its end time and whether it is in use). */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> cars(StandInData data, String uid) {
        return (Map<String, Map<String, Object>>) data.partData.computeIfAbsent("cars" + uid, k -> new LinkedHashMap<>());
    }
}
