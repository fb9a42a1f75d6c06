/*
 * Stand-in answers (see StandInData) for the endpoints of the main screen, its home tab, the
 * account screens and comments: read from and applied to StandInData's data set.
 */
package standin.server;

import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;
import static standin.server.StandInData.url;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MainAnswers implements StandInData.Part {

    private static Map<String, Object> tab(String title, String mode) {
        return map("title", title, "mode", mode, "image", "", "image_selected", "", "size", "", "url", "");
    }

    /** Sets the password that an opentoken ({"token": md5 of the password, "phone"}) carries. */
    static void setPassword(StandInData data, String uid, Map<String, String> params) {
        String open = p(params, "opentoken");
        if (open == null)
            return;
        try {
            data.users.get(uid).put("password", new org.json.JSONObject(open).getString("token"));
        } catch (org.json.JSONException e) {
            // no password in it
        }
    }

    /** A password login sends the md5 of the password, or (by phone) md5(phone + md5 of the password). */
    static boolean passwordMatches(String name, String md5, String given) {
        return md5.equals(given) || md5(name + md5).equals(given);
    }

    static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "app_get_update_info":
                // the latest published build: its version, what changed, where to download it
                return ok(map("serverVersion", "1.0", "serverVersionCode", "1", "changeLog", "首个版本", "appUrl", url("gallavia.apk")));
            case "common_screen_pop":
                // no screen pop is running
                return ok(new ArrayList<>());
            case "common_hometabs":
                // the home page's room tabs (featured selected, an activity page after it), the feed tabs and the song chart tabs
                Map<String, Object> activity = tab("活动", "Activity");
                activity.put("url", url("activity.html"));
                return ok(map(
                        "roomtab", map("margin", 0, "selected_tab_index", 4, "tabs", List.of(tab("在线", "Online"),
                                tab("直播", "Live"), tab("歌房", "SongRoom"), tab("歌榜", "SongRank"), tab("精选", "JingXuan"), activity)),
                        "dytab", map("tabs", List.of(tab("全部", "All"), tab("作品", "Friend"), tab("日常", "Dynamic"))),
                        "ranktab", map("help", url("rank_rule.html"), "tabs", List.of(tab("新歌榜", "newrank"),
                                tab("地区榜", "allrank")))));
            case "user_changepassword": {
                if (me == null)
                    return StandInData.error(23, "please log in");
                if (!String.valueOf(data.users.get(me).get("password")).equals(p(params, "oldpassword")))
                    return StandInData.error(2, "wrong password");
                setPassword(data, me, params);
                return ok(map());
            }
            case "user_setidnumber": {
                String id = p(params, "idnum"), name = p(params, "name");
                if (me == null || id == null || name == null || !id.matches("\\d{15}|\\d{17}[\\dXx]"))
                    return StandInData.error(1, "id number is not valid");
                data.users.get(me).put("idauth", 1);
                return ok(map());
            }
            case "user_authlist":
                // the certification labels a user may show: one for good, one until a time
                return ok(List.of(map("id", 1, "untime", 0, "icon", url("auth_1.png"), "auth_reason", "十佳歌手"),
                        map("id", 2, "untime", 1893456000, "icon", url("auth_2.png"), "auth_reason", "金牌主播")));
            case "user_setauth": {
                String auth = p(params, "auth");
                if (me == null)
                    return StandInData.error(23, "please log in");
                if (!"十佳歌手".equals(auth) && !"金牌主播".equals(auth))
                    return StandInData.error(1, "no such label");
                data.users.get(me).put("auth", auth);
                return ok(map());
            }
            case "hot_billboard":
                // the billboard page's tabs: the works chart (data type 4) and the room chart (13)
                return ok(map("items", List.of(map("title", "作品榜", "data_type", "4", "url", "hot_recentnews"),
                        map("title", "房间榜", "data_type", "13", "url", "live_roomrank")), "def_tab", 0, "tag", "1"));
            case "hot_zones":
                // the regions that have a song chart: full name and the short one the chart is asked by
                return ok(map("zones", List.of(map("name", "北京市", "short", "北京"), map("name", "广东省", "short", "广东"),
                        map("name", "上海市", "short", "上海"))));
            case "hot_hot_recommend":
                return featured(data, me, params);
            case "live_followplay":
            case "live_interest": {
                // the rooms of the users I follow, or (recommended) of the others, each as its owner
                java.util.Set<String> followed = me == null ? java.util.Set.of() : data.follows.get(me);
                List<Object> users = new ArrayList<>();
                for (Map<String, Object> r : data.rooms.values()) {
                    String owner = String.valueOf(((Map<?, ?>) r.get("owner")).get("uid"));
                    if (followed.contains(owner) == key.equals("live_followplay") && !owner.equals(me)) {
                        Map<String, Object> u = data.userView(owner, me);
                        u.put("rid", r.get("rid"));
                        u.put("room", data.roomView(r));
                        users.add(u);
                    }
                }
                return ok(map("users", users, "page", 1, "page_count", 1));
            }
            case "upload_giflist":
                // the stickers the comment input's GIF page offers (one page)
                return ok(map("page", 1, "total", 2, "offset", 0, "page_count", 1, "data",
                        List.of(map("rid", 1, "path", url("sticker_1.png")), map("rid", 2, "path", url("sticker_2.png")))));
            default:
                return null;
        }
    }

    /**
     * A comment on work tid, or a reply to comment tid (kept with that comment, which counts it),
     * with the picture or GIF resid names: an upload, or one of the GIF page's stickers.
     */
    static Map<String, Object> reply(StandInData data, String tid, String me, String content, Map<String, String> params) {
        Map<String, Object> c = comment(data, tid);
        if (c != null)
            c.put("reply", data.comments.getOrDefault(tid, List.of()).size() + 1);
        Map<String, Object> added = data.addComment(tid, me, content, c == null ? p(params, "touid") : (String) c.get("uid"));
        String resid = p(params, "resid");
        if (resid != null) {
            String file = data.resources.getOrDefault(resid, "sticker_" + resid + ".png");
            added.put("media_content", List.of(map("rid", Integer.parseInt(resid),
                    "type", file.endsWith(".gif") ? "gif" : "image", "url", url(file))));
        }
        return added;
    }

    /** The comment or reply tid, with its like count, or null. */
    static Map<String, Object> comment(StandInData data, String tid) {
        for (List<Map<String, Object>> l : data.comments.values())
            for (Map<String, Object> c : l)
                if (String.valueOf(c.get("tid")).equals(tid)) {
                    c.put("like", data.likes.get(tid).size());
                    return c;
                }
        return null;
    }

    /** The featured feed: a page of works, rooms and a web page; "rooms" lists the rooms; one room for a request item. */
    private static Map<String, Object> featured(StandInData data, String me, Map<String, String> params) {
        String cmd = p(params, "cmd");
        List<Object> rooms = new ArrayList<>();
        for (Map<String, Object> r : data.rooms.values())
            rooms.add(data.roomView(r));
        if ("rooms".equals(cmd))
            return ok(map("rooms", rooms));
        if ("friends_in_room".equals(cmd))
            return ok(map("type", "friends_in_room", "room", rooms.get(0)));
        List<Object> items = new ArrayList<>();
        String page = p(params, "page");
        if (page == null || page.equals("1")) {
            List<Map<String, Object>> topics = new ArrayList<>(data.topics.values());
            items.add(map("type", "topic_recommend", "topic", data.topicView(topics.get(0), me)));
            items.add(map("type", "room_recommend", "room", data.roomView(data.rooms.get("2006"))));
            items.add(map("type", "web_ad", "url", url("featured.html")));
            for (int i = 1; i < topics.size(); i++)
                items.add(map("type", "topic_recommend", "topic", data.topicView(topics.get(i), me)));
        }
        return ok(map("recommends", items));
    }
}
