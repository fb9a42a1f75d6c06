/*
 * Stand-in answers of the gifts part (see StandInData.Part): a user's gift wall (or the gifts on one
 * work, by its fcid) and a work's top gift fans, read from the gifts that live_buygift records; cars bought for 30-day terms and
 * the car in use; room VIP terms bought with coins; the signed-in user's relation to a family; red bags
 * (in a room, a chat group or on a work), paid from the balance and grabbed in equal shares.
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
            case "live_gifttopsbyfcid": {
                // a work's top gift fans: each sender of gifts on it (fcid) once, most coins first, with their gifts' count
                Map<String, Map<String, Object>> bySender = new LinkedHashMap<>();
                for (Map<String, Object> got : data.giftsGot) {
                    if (p(params, "fcid") == null || !p(params, "fcid").equals(got.get("fcid")))
                        continue;
                    Map<String, Object> fan = bySender.computeIfAbsent((String) got.get("from"), k -> map("gid", got.get("gid"),
                            "giftcount", 0, "coins", 0, "user", data.userView(k, me)));
                    fan.put("giftcount", (Integer) fan.get("giftcount") + (Integer) got.get("count"));
                    fan.put("coins", (Integer) fan.get("coins") + (Integer) got.get("count") * (Integer) data.gifts.get(got.get("gid")).get("price"));
                }
                List<Map<String, Object>> l = new ArrayList<>(bySender.values());
                l.sort((a, b) -> (Integer) b.get("coins") - (Integer) a.get("coins"));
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
                // the signed-in user and a family: member, applying (FamilyAnswers), or not
                Map<String, Object> f = data.families.get(p(params, "fid"));
                if (f == null)
                    return error(404, "no such family");
                return ok(map("relation", me != null && ((List<?>) f.get("members")).contains(me) ? "member"
                        : me != null && ((List<?>) f.getOrDefault("applies", List.of())).contains(me) ? "apply" : "no"));
            }
            case "live_create_hongbao": {
                if (me == null)
                    return error(23, "please log in");
                long money = Long.parseLong(p(params, "money") == null ? "0" : p(params, "money"));
                int amount = Integer.parseInt(p(params, "amount") == null ? "0" : p(params, "amount"));
                if (money <= 0 || amount <= 0 || amount > money)
                    return error(400, "wrong money or count");
                if (data.balance.get(me) < money)
                    return error(621, "not enough coins");
                data.balance.put(me, (int) (data.balance.get(me) - money));
                long now = System.currentTimeMillis() / 1000;
                int minutes = Integer.parseInt(p(params, "duration") == null ? "0" : p(params, "duration"));
                String id = "hb" + data.partData.size();
                Map<String, Object> bag = map("id", id, "uid", me, "nickname", data.users.get(me).get("nickname"),
                        "rid", p(params, "rid") == null ? "" : p(params, "rid"), "group", p(params, "group"), "tid", p(params, "tid"),
                        "money", money, "amount", amount, "gifttype", Integer.parseInt(p(params, "gifttype") == null ? "0" : p(params, "gifttype")),
                        "hbtype", p(params, "type") == null ? "all" : p(params, "type"), "followuid", p(params, "follow_uid") == null ? "" : p(params, "follow_uid"),
                        // a work's bag (createPlayerRedBag) asks a comment on the work (reply 1) and a gift: 0 none, 1 any, 2 not a flower
                        "comment", "1".equals(p(params, "reply")) ? "REPLY_TOPIC" : p(params, "comment") == null ? "" : p(params, "comment"),
                        "gift", p(params, "gift") == null ? "0" : p(params, "gift"), "title", p(params, "title") == null ? "" : p(params, "title"),
                        "ctime", now, "btime", now + minutes * 60L, "etime", now + minutes * 60L + 86400, "grabs", new ArrayList<Map<String, Object>>(),
                        "talked", new java.util.HashSet<String>(), "gifted", new java.util.HashSet<String>());
                data.partData.put(id, bag);
                // the room's members are told a bag is out (the room socket's "hongbao" add); each reads it by its id
                if (!"".equals(bag.get("rid"))) {
                    Map<String, Object> out = RoomSocketStandIn.serverMessage("hongbao");
                    out.putAll(map("rid", bag.get("rid"), "hbid", id, "action", "add"));
                    RoomSocketStandIn.broadcast((String) bag.get("rid"), out, null);
                }
                return ok(bagView(data, bag, me));
            }
            case "live_familyhongbao":
                // the red bag set-up of a chat: the red bag gift, its kinds, limits and defaults
                return ok(data.gifts.get("5"));
            case "live_room_hongbao":
            case "live_topic_hongbao": {
                // the bags of a room (rid) or a work (tid) not yet ended
                String where = key.equals("live_room_hongbao") ? "rid" : "tid";
                List<Object> l = new ArrayList<>();
                for (Object o : data.partData.values())
                    if (o instanceof Map && ((Map<?, ?>) o).containsKey("grabs") && p(params, where) != null
                            && p(params, where).equals(((Map<?, ?>) o).get(where)))
                        l.add(bagView(data, castMap(o), me));
                return ok(l);
            }
            case "live_hongbao_detail": {
                Map<String, Object> bag = castMap(data.partData.get(p(params, "hbid")));
                return bag == null ? error(404, "no such red bag") : ok(bagView(data, bag, me));
            }
            case "live_grab_hongbao": {
                // an equal share (the last grab takes what is left), added to the grabber's balance
                Map<String, Object> bag = castMap(data.partData.get(p(params, "hbid")));
                if (me == null)
                    return error(23, "please log in");
                if (bag == null)
                    return error(404, "no such red bag");
                String status = (String) castMap(bagView(data, bag, me).get("task")).get("status");
                if (!"ready".equals(status))
                    return error(624, "this red bag can't be opened now (" + status + ")");
                @SuppressWarnings("unchecked") List<Map<String, Object>> grabs = (List<Map<String, Object>>) bag.get("grabs");
                long money = (Long) bag.get("money");
                int amount = (Integer) bag.get("amount");
                long got = 0;
                for (Map<String, Object> g : grabs)
                    got += (Long) g.get("money");
                long share = grabs.size() == amount - 1 ? money - got : money / amount;
                grabs.add(map("uid", me, "nickname", data.users.get(me).get("nickname"), "face", data.users.get(me).get("face"), "money", share));
                data.balance.put(me, (int) (data.balance.get(me) + share));
                // the last share taken, the room's members are told the bag is gone (the "hongbao" del)
                if (grabs.size() == amount && !"".equals(bag.get("rid"))) {
                    Map<String, Object> out = RoomSocketStandIn.serverMessage("hongbao");
                    out.putAll(map("rid", bag.get("rid"), "hbid", bag.get("id"), "action", "del"));
                    RoomSocketStandIn.broadcast((String) bag.get("rid"), out, null);
                }
                return ok(map("money", share, "gifttype", bag.get("gifttype"), "status", "done"));
            }
            case "live_hongbao_result": {
                Map<String, Object> bag = castMap(data.partData.get(p(params, "hbid")));
                return bag == null ? error(404, "no such red bag") : ok(bag.get("grabs"));
            }
            case "live_hongbao_follow_users": {
                // the users the signed-in user follows (a bag may ask its grabbers to follow one)
                List<Object> l = new ArrayList<>();
                for (String f : me == null ? List.<String>of() : data.follows.getOrDefault(me, java.util.Set.of()))
                    l.add(map("uid", f, "nickname", data.users.get(f).get("nickname"), "face", data.users.get(f).get("face")));
                return ok(l);
            }
            case "family_edit_family": {
                // the owner's new settings of a family (name, notice, join review, gift split), seen by the next read
                Map<String, Object> f = data.families.get(p(params, "fid"));
                if (f == null)
                    return error(404, "no such family");
                if (me == null || !me.equals(f.get("uid")))
                    return error(403, "only the owner sets a family");
                for (String k : new String[]{"welcome", "noaudit", "enable_fenbei"})
                    if (p(params, k) != null)
                        f.put(k, p(params, k));
                if (p(params, "name") != null)
                    f.put("family_name", p(params, "name"));
                return data.answer("family_get_family", params, files);
            }
            case "family_list_member":
            case "family_apply_list": {
                // a family's members, or the applications waiting for its owner (FamilyAnswers)
                Map<String, Object> f = data.families.get(p(params, "fid"));
                if (f == null)
                    return error(404, "no such family");
                List<Object> l = new ArrayList<>();
                for (Object uid : (List<?>) f.getOrDefault(key.equals("family_list_member") ? "members" : "applies", List.of())) {
                    Map<String, Object> u = data.userView((String) uid, me);
                    List<?> tags = (List<?>) ((Map<?, ?>) f.getOrDefault("tags", Map.of())).get(uid);
                    u.put("tag", tags == null || tags.isEmpty() ? "" : tags.get(0)); // the member's (first) label
                    l.add(u);
                }
                // total: the members besides the owner (the list's title adds the owner), or the applications
                return ok(map("users", l, "total", key.equals("family_list_member") ? l.size() - 1 : l.size(), "page", 1, "page_count", 1));
            }
            case "weibo_family_topics_with_news": {
                // a family's feed (uid: the family's id): its members' works, newest first
                Map<String, Object> f = data.families.get(p(params, "uid", "fid"));
                if (f == null)
                    return error(404, "no such family");
                List<Object> l = new ArrayList<>();
                for (Object t : data.topicList(null, me))
                    if (((List<?>) f.get("members")).contains(((Map<?, ?>) t).get("uid")))
                        l.add(t);
                return ok(map("count", l.size(), "topics", l));
            }
            case "livegame_gcinit":
            case "livegame_gcstop": {
                // the gift challenge of a room, set up (or stopped) by its owner: its room info lists it among the room's games
                Map<String, Object> room = data.rooms.get(p(params, "rid"));
                if (me == null)
                    return error(23, "please log in");
                if (room == null)
                    return error(404, "no such room");
                if (!me.equals(((Map<?, ?>) room.get("owner")).get("uid")))
                    return error(403, "only the room's owner sets a gift challenge");
                List<Object> games = new ArrayList<>();
                for (Object g : (List<?>) room.getOrDefault("livegames", List.of()))
                    if (!"gift_challenge".equals(((Map<?, ?>) g).get("type")))
                        games.add(g);
                if (key.equals("livegame_gcstop")) {
                    room.put("livegames", games);
                    GameRoundAnswers.stopChallenge((String) room.get("rid"));
                    return ok(map());
                }
                Map<String, Object> set = map("loop_enabled", Boolean.parseBoolean(p(params, "loop_enabled")),
                        "round_duration_seconds", Integer.parseInt(p(params, "round_duration_seconds")),
                        "target_score", Integer.parseInt(p(params, "target_score")),
                        "fail_leave_mic_enabled", Boolean.parseBoolean(p(params, "fail_leave_mic_enabled")),
                        "revive_enabled", Boolean.parseBoolean(p(params, "revive_enabled")));
                Map<String, Object> d = new LinkedHashMap<>(set);
                d.put("target_score_range", List.of(200, 100000));
                Map<String, Object> mode = new LinkedHashMap<>(set);
                mode.put("rid", Integer.parseInt((String) room.get("rid")));
                mode.put("enabled", true);
                Map<String, Object> game = map("type", "gift_challenge", "ver", 1, "data", d, "challenge_mode", mode);
                games.add(game);
                room.put("livegames", games);
                GameRoundAnswers.startChallenge((String) room.get("rid"), mode);
                return ok(map("data", d, "challenge_mode", mode));
            }
            case "family_getusertag":
            case "family_setusertag":
            case "family_delusertag":
            case "family_addtag":
            case "family_deltag": {
                // the labels of a member (uid) of the signed-in owner's family: set, default and the family's own
                Map<String, Object> f = null;
                for (Map<String, Object> x : data.families.values())
                    if (me != null && me.equals(x.get("uid")) && ((List<?>) x.get("members")).contains(p(params, "uid")))
                        f = x;
                if (f == null)
                    return error(403, "only the family's owner labels its members");
                @SuppressWarnings("unchecked") Map<String, List<String>> tags = (Map<String, List<String>>) f.computeIfAbsent("tags", k -> new LinkedHashMap<>());
                @SuppressWarnings("unchecked") List<String> custom = (List<String>) f.computeIfAbsent("custom", k -> new ArrayList<>());
                List<String> mine = tags.computeIfAbsent(p(params, "uid"), k -> new ArrayList<>());
                String tag = p(params, "tag");
                if (!key.equals("family_getusertag") && (tag == null || tag.isEmpty()))
                    return error(400, "no label");
                if (key.equals("family_setusertag") && !mine.contains(tag))
                    mine.add(tag);
                if (key.equals("family_delusertag"))
                    mine.remove(tag);
                if (key.equals("family_addtag") && !custom.contains(tag))
                    custom.add(tag);
                if (key.equals("family_deltag"))
                    custom.remove(tag);
                return ok(map("admin", "0", "tag", new ArrayList<>(mine), "default", List.of("Lead", "Chorus", "Newcomer"),
                        "custom", new ArrayList<>(custom)));
            }
            case "family_gettagusers": { // the family's labelled members, each with its first label (the family page's star)
                Map<String, Object> f = data.families.get(p(params, "fid"));
                List<Object> l = new ArrayList<>();
                @SuppressWarnings("unchecked") Map<String, List<String>> tags = f == null ? null : (Map<String, List<String>>) f.get("tags");
                if (tags != null)
                    for (Map.Entry<String, List<String>> t : tags.entrySet())
                        if (!t.getValue().isEmpty() && ((List<?>) f.get("members")).contains(t.getKey())) {
                            Map<String, Object> u = data.userView(t.getKey(), me);
                            u.put("tag", t.getValue().get(0));
                            l.add(u);
                        }
                return ok(l);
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

    /** A gift a user sent on work tid: each of the work's bags asking a gift counts it, but a flower where it asks for another gift ("2"). */
    @SuppressWarnings("unchecked")
    static void giftOnWork(StandInData data, String tid, String me, Map<String, Object> gift) {
        for (Object o : data.partData.values()) {
            Map<String, Object> bag = castMap(o);
            if (bag != null && bag.containsKey("grabs") && tid != null && tid.equals(bag.get("tid"))
                    && (!"2".equals(bag.get("gift")) || !"Flower".equals(gift.get("name"))))
                ((java.util.Set<String>) bag.get("gifted")).add(me);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    /**
     * A line uid said where bags are (a room's rid, a chat's group): the words of each bag there whose comment it is.
     * A comment on a work (tid) counts as "REPLY_TOPIC", what its bags asking a comment keep.
     */
    @SuppressWarnings("unchecked")
    static void said(StandInData data, String where, String value, String uid, String text) {
        for (Object o : data.partData.values()) {
            Map<String, Object> bag = castMap(o);
            if (bag != null && bag.containsKey("talked") && value.equals(bag.get(where)) && bag.get("comment").equals(text))
                ((java.util.Set<String>) bag.get("talked")).add(uid);
        }
    }

    /**
     * A red bag as a user sees it: its task status is wait (before its start), expired, done (grabbed by
     * the user, with the share), empty (all shares taken), todo (what it asks not yet done: its follow, its words or
     * comment, its gift) or ready. A bag's words (comment) count once the user has said them (talked); its gift
     * ("1" any, "2" not a flower) once the user has sent one (gifted).
     */
    private static Map<String, Object> bagView(StandInData data, Map<String, Object> bag, String me) {
        Map<String, Object> v = new LinkedHashMap<>(bag);
        v.remove("grabs");
        v.remove("talked");
        v.remove("gifted");
        @SuppressWarnings("unchecked") List<Map<String, Object>> grabs = (List<Map<String, Object>>) bag.get("grabs");
        long now = System.currentTimeMillis() / 1000;
        String follow = (String) bag.get("followuid");
        boolean fan = follow.isEmpty() || me != null && (follow.equals(me) || data.follows.getOrDefault(me, java.util.Set.of()).contains(follow));
        boolean talk = "".equals(bag.get("comment")) || ((java.util.Set<?>) bag.get("talked")).contains(me);
        boolean gift = !"1".equals(bag.get("gift")) && !"2".equals(bag.get("gift")) || ((java.util.Set<?>) bag.get("gifted")).contains(me);
        Object mine = null;
        for (Map<String, Object> g : grabs)
            if (g.get("uid").equals(me))
                mine = g.get("money");
        String status = mine != null ? "done" : now < (Long) bag.get("btime") ? "wait" : now > (Long) bag.get("etime") ? "expired"
                : grabs.size() >= (Integer) bag.get("amount") ? "empty" : !fan || !talk || !gift ? "todo" : "ready";
        v.put("current_time", now);
        v.put("task", map("status", status, "is_fans", fan ? 1 : 0, "talk_done", talk ? 1 : 0, "gift_done", gift ? 1 : 0,
                "money", mine == null ? 0L : mine));
        return v;
    }
}
