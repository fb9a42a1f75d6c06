/*
 * Stand-in answers (see StandInData.Part) of the rankings: the ranking page's sections
 * (common_ranklist_v7) and a family's honour sections (family_familyranklist), built the same way
 * from all rooms and users or from the family's own; what their items open (a row's user,
 * user_info_item; a tile's room, room_info_item; a users' section's link, user_rank); the
 * families' lists with their head counts.
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RankAnswers implements StandInData.Part {

    /** The link of a users' section: "popular", or "popular?fid=..." for a family's members. */
    private static final Pattern FAMILY = Pattern.compile("fid=(\\w+)");

    /**
     * The sections of a ranking page: the rooms ranked by who is in them now, each in a tile
     * (view_type 0), and the users as they stand, in rows (view_type 1), each with its top three.
     */
    static List<Object> sections(StandInData data, Collection<Map<String, Object>> rooms, List<String> uids, String link) {
        List<Map<String, Object>> ranked = new ArrayList<>(rooms);
        ranked.sort((a, b) -> RoomSocketStandIn.memberCount((String) b.get("rid")) - RoomSocketStandIn.memberCount((String) a.get("rid")));
        List<Object> roomItems = new ArrayList<>();
        for (Map<String, Object> r : ranked.subList(0, Math.min(3, ranked.size())))
            roomItems.add(map("title", r.get("name"), "image", r.get("img_path_m"), "data_type", "14", "rid", r.get("rid"),
                    "description", r.get("welcome"), "members", String.valueOf(RoomSocketStandIn.memberCount((String) r.get("rid")))));
        List<Object> userItems = new ArrayList<>();
        for (String uid : uids.subList(0, Math.min(3, uids.size()))) {
            Map<String, Object> u = data.users.get(uid);
            userItems.add(map("title", u.get("nickname"), "image", u.get("face"), "data_type", "12", "touid", uid,
                    "description", u.getOrDefault("signature", "")));
        }
        return List.of(map("title", "房间榜", "view_type", "0", "data_type", "13", "items", roomItems),
                map("title", "人气榜", "view_type", "1", "data_type", "2", "url", link, "items", userItems));
    }

    /** A family as its lists give it: with its head count. */
    static Map<String, Object> family(Map<String, Object> f) {
        Map<String, Object> v = new LinkedHashMap<>(f);
        v.put("population", String.valueOf(((List<?>) f.get("members")).size()));
        return v;
    }

    static List<Object> families(StandInData data) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> f : data.families.values())
            l.add(family(f));
        return l;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "common_ranklist_v7":
                return ok(map("list", sections(data, data.rooms.values(), new ArrayList<>(data.users.keySet()), "popular")));
            case "family_familyranklist": {
                Map<String, Object> f = data.families.get(p(params, "fid"));
                if (f == null)
                    return error(404, "no such family");
                List<Map<String, Object>> rooms = new ArrayList<>();
                for (Map<String, Object> r : data.rooms.values())
                    if (f.get("fid").equals(r.get("fid")))
                        rooms.add(r);
                return ok(map("list", sections(data, rooms, (List<String>) f.get("members"), "popular?fid=" + f.get("fid"))));
            }
            case "user_info_item": // a ranking row's user
                return data.answer("user_info", params, files);
            case "room_info_item": // a ranking tile's room
                return data.answer("live_getroominfo", params, files);
            case "user_rank": { // the users of a users' section's link, ranked as the section
                Matcher m = FAMILY.matcher(String.valueOf(p(params, "url")));
                Map<String, Object> f = m.find() ? data.families.get(m.group(1)) : null;
                List<Object> l = data.userList(f != null ? (List<String>) f.get("members") : data.users.keySet(), me);
                return ok(map("count", l.size(), "users", l));
            }
            default:
                return null;
        }
    }
}
