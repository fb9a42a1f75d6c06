/*
 * Stand-in answers of the live-room part (see StandInData.Part): what the room screens post
 * through HTTP and the server passes on over the room socket (RoomSocketStandIn), and the quick
 * replies offered under a room's input.
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RoomAnswers implements StandInData.Part {

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "live_liveppublicmsg": {
                // a public chat line: checked here, then sent to the other members of the room as
                // a "talk" broadcast (the sender lists its own line when this answers); a line that is a red
                // bag's words (its comment) counts as said for that bag of the room
                if (me == null)
                    return error(23, "please log in");
                String rid = p(params, "rid");
                String content = p(params, "content");
                if (rid == null || !data.rooms.containsKey(rid) || content == null)
                    return error(1, "nothing to send");
                GiftAnswers.said(data, "rid", rid, me, content);
                Map<String, Object> msg = map("type", "talk", "cmd", "talk", "flag", "broadcast", "error", "0", "rid", rid,
                        "uid", me, "user", data.userView(me, null), "from", data.userView(me, null), "text", content, "msg", content);
                String to = p(params, "to_uid");
                if (to != null) {
                    msg.put("touid", to);
                    msg.put("to", data.userView(to, null));
                }
                RoomSocketStandIn.broadcastFrom(rid, msg, me);
                return ok("ok");
            }
            case "live_edit": {
                // the owner's room settings; the next room info shows them
                Map<String, Object> room = data.rooms.get(p(params, "rid"));
                if (room == null)
                    return error(404, "no such room");
                if (me == null || !me.equals(((Map<?, ?>) room.get("owner")).get("uid")))
                    return error(3, "not your room");
                for (String k : new String[]{"name", "welcome", "needpwd", "password", "marquee_enable", "marquee_text"})
                    if (params.containsKey(k))
                        room.put(k, params.get(k));
                if (params.containsKey("name"))
                    room.put("roomname", params.get("name"));
                return ok(room);
            }
            case "live_roomrank": {
                // the room's singers by their best score (seeded: the owner and a guest), and the asker's place
                Map<String, Object> room = data.rooms.get(p(params, "rid"));
                if (room == null)
                    return error(404, "no such room");
                String owner = String.valueOf(((Map<?, ?>) room.get("owner")).get("uid"));
                List<Object> users = new ArrayList<>();
                Map<String, Object> mine = map("uid", me, "rank", -1, "highscore", -1);
                String[] singers = {owner, "10002".equals(owner) ? "10003" : "10002"};
                for (int i = 0; i < singers.length; i++) {
                    Map<String, Object> u = data.userView(singers[i], me);
                    u.put("rank", i + 1);
                    u.put("highscore", 95 - 7 * i);
                    users.add(u);
                    if (singers[i].equals(me))
                        mine = u;
                }
                if (me != null && mine.get("nickname") == null)
                    mine.putAll(data.userView(me, me));
                return ok(map("users", users, "user", mine));
            }
            case "live_getsortedusers":
            case "live_getmics": {
                // the room's audience (members of its socket), or those of them queued for the mic
                String rid = p(params, "rid");
                if (rid == null || !data.rooms.containsKey(rid))
                    return error(404, "no such room");
                List<Object> users = new ArrayList<>();
                List<Object> vips = new ArrayList<>();
                Object roomVips = data.rooms.get(rid).get("vips");
                for (String uid : RoomSocketStandIn.memberUids(rid, key.equals("live_getmics")))
                    if (data.users.containsKey(uid)) {
                        users.add(data.userView(uid, me));
                        if (roomVips instanceof List && ((List<?>) roomVips).contains(uid))
                            vips.add(data.userView(uid, me));
                    }
                // a room that lets its signed-in members sing: they may queue for the mic
                return ok(map("users", users, "vips", vips, "page", 1, "page_count", 1, "page_next", 2,
                        "allowmic", me == null ? 0 : 1, "forbidreason", ""));
            }
            case "live_onlinehongren_v2": {
                // the anchors live now in the show rooms (on the room socket's mic, or a host mic the data holds), each
                // with its room: whom an anchor going live may invite to link (连麦)
                List<Object> users = new ArrayList<>();
                for (Map<String, Object> room : data.rooms.values()) {
                    String rid = String.valueOf(room.get("rid"));
                    Object host = room.get("hostmic") instanceof Map ? ((Map<?, ?>) room.get("hostmic")).get("user") : null;
                    String uid = RoomSocketStandIn.singer(rid) != null ? RoomSocketStandIn.singer(rid) : host instanceof Map ? String.valueOf(((Map<?, ?>) host).get("uid")) : null;
                    if (uid != null && String.valueOf(room.get("type")).contains("show")) {
                        Map<String, Object> u = data.userView(uid, me);
                        u.put("room", data.roomView(room));
                        users.add(u);
                    }
                }
                return ok(map("users", users, "page", 1, "page_count", 1, "page_next", 2));
            }
            case "live_getsongs": {
                // the songs the multi room's members picked for their mics, in the order picked (已点伴奏)
                String rid = p(params, "rid");
                if (rid == null || !data.rooms.containsKey(rid))
                    return error(404, "no such room");
                List<Object> users = new ArrayList<>();
                for (Map<String, Object> pick : RoomSocketStandIn.chosenSongs(rid)) {
                    String uid = String.valueOf(pick.get("uid"));
                    Map<String, Object> u = data.users.containsKey(uid) ? data.userView(uid, me) : new java.util.LinkedHashMap<>(pick);
                    u.put("mid", pick.get("mid"));
                    u.put("banzou", pick.get("banzou"));
                    users.add(u);
                }
                return ok(map("users", users, "page", 1, "page_count", 1, "page_next", 2));
            }
            case "live_whitelist":
            case "live_addtowhitelist":
            case "live_delfromwhitelist":
            case "live_checkinwhitelist": {
                // the users an owner or admin lets queue for the mic in a show room; changes show in the next read
                Map<String, Object> room = data.rooms.get(p(params, "rid", "roomid"));
                if (room == null)
                    return error(404, "no such room");
                @SuppressWarnings("unchecked")
                List<String> white = (List<String>) room.computeIfAbsent("whitelist", k -> new ArrayList<String>());
                String who = p(params, "dst_uid");
                if (key.equals("live_whitelist")) {
                    List<Object> users = new ArrayList<>();
                    for (String uid : white)
                        users.add(data.userView(uid, me));
                    return ok(map("users", users, "page", 1, "page_count", 1, "page_next", 2));
                }
                if (key.equals("live_checkinwhitelist"))
                    return ok(map("isAddedWhiteList", white.contains(who)));
                if (!isAdmin(room, me))
                    return error(3, "not an admin of the room");
                white.remove(who);
                if (key.equals("live_addtowhitelist") && data.users.containsKey(who))
                    white.add(who);
                return ok(map("isAddedWhiteList", white.contains(who)));
            }
            case "live_kickuser": {
                // the room's owner or an admin puts a user out: the user leaves the room socket
                Map<String, Object> room = data.rooms.get(p(params, "rid"));
                String who = p(params, "dst_uid");
                if (room == null || who == null)
                    return error(404, "no such room");
                if (!isAdmin(room, me))
                    return error(3, "not an admin of the room");
                RoomSocketStandIn.kick(p(params, "rid"), who);
                return ok("ok");
            }
            case "room_admin_add_admin":
            case "room_admin_del_admin": {
                // the owner names or drops an admin; the next room info lists it under "admins"
                Map<String, Object> room = data.rooms.get(p(params, "rid"));
                String who = p(params, "dst_uid");
                if (room == null || who == null)
                    return error(404, "no such room");
                if (me == null || !me.equals(((Map<?, ?>) room.get("owner")).get("uid")))
                    return error(3, "not your room");
                @SuppressWarnings("unchecked")
                List<Object> admins = (List<Object>) room.computeIfAbsent("admins", k -> new ArrayList<>());
                admins.remove(who);
                if (key.equals("room_admin_add_admin"))
                    admins.add(who);
                return ok("ok");
            }
            case "live_enable_movie_mode":
            case "live_disable_movie_mode": {
                // an admin turns the multi room's theater mode; the room hears it as a room update
                String rid = p(params, "rid");
                Map<String, Object> room = data.rooms.get(rid);
                if (room == null)
                    return error(404, "no such room");
                if (!isAdmin(room, me))
                    return error(3, "not an admin of the room");
                String old = String.valueOf(room.getOrDefault("movie_mode", 0));
                room.put("movie_mode", key.equals("live_enable_movie_mode") ? 1 : 0);
                RoomSocketStandIn.broadcast(rid, map("type", "roomupdate", "cmd", "roomupdate", "flag", "broadcast", "rid", rid,
                        "propertys", List.of(map("key", "movie_mode", "old", old, "new", String.valueOf(room.get("movie_mode"))))), null);
                return ok("ok");
            }
            case "common_quickreply": // the quick replies offered under a room's input (FastInputDataList)
                return p(params, "rid") == null ? null : ok(map("list", List.of(map("id", 1, "simple", "Hi", "detail", "Hi everyone"))));
            default:
                return null;
        }
    }

    static boolean isAdmin(Map<String, Object> room, String uid) {
        Object admins = room.get("admins");
        return uid != null && (uid.equals(((Map<?, ?>) room.get("owner")).get("uid")) || room.get("cpowner") instanceof Map && uid.equals(((Map<?, ?>) room.get("cpowner")).get("uid")) || admins instanceof List && ((List<?>) admins).contains(uid));
    }
}
