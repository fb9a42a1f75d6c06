/*
 * Stand-in answers of a karaoke room's host mic (see StandInData.Part): the room's settings the
 * app reads when it enters (live_roomparam: whether the room has a host mic), and its owner or an
 * admin taking the host mic (live_set_host_mic) or taking its holder off (live_del_host_mic). The
 * room's info keeps the holder ("hostmic", as StandInData.hostMic puts it) and the room hears the
 * change as a "change_hostmic" message: the user up, or the user down with the reason. An admin
 * invites another user (live_invite_host_mic): the room keeps the invitation ("hostmic_invite")
 * and the invitee's room hears "invite_hostmic"; the invitee's accept (live_accept_host_mic) takes
 * the host mic as an admin's set does, a refusal (live_refuse_host_mic) drops the invitation.
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;

import java.util.List;
import java.util.Map;

final class HostMicAnswers implements StandInData.Part {
    /** MicMessage.SwitchMicReason: the holder left the host mic, or the room's owner (an admin) took the holder off. */
    private static final int USER_CANCEL_HOSTMIC = 17, OWNER_CANCEL_HOSTMIC = 18;

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        if (!List.of("live_roomparam", "live_set_host_mic", "live_del_host_mic", "live_invite_host_mic", "live_accept_host_mic",
                "live_refuse_host_mic").contains(key))
            return null;
        String rid = p(params, "rid");
        Map<String, Object> room = rid == null ? null : data.rooms.get(rid);
        if (room == null)
            return error(404, "no such room");
        if (key.equals("live_roomparam"))
            return ok(map("host_mic_enabled", room.getOrDefault("host_mic_enabled", 0), "guest_mic_enabled", 0));
        String uid = p(params, "dst_uid");
        Map<String, Object> holder = room.get("hostmic") instanceof Map ? castMap(((Map<?, ?>) room.get("hostmic")).get("user")) : null;
        if (me == null)
            return error(23, "please log in");
        Map<String, Object> message = map("type", "change_hostmic", "cmd", "change_hostmic", "flag", "broadcast", "rid", rid);
        if (key.equals("live_refuse_host_mic") || key.equals("live_accept_host_mic")) {
            // the invitee answers the invitation it was sent; a refusal drops it
            if (!me.equals(room.get("hostmic_invite")))
                return error(404, "not invited to the host mic");
            room.remove("hostmic_invite");
            if (key.equals("live_refuse_host_mic"))
                return ok(map());
        }
        if (key.equals("live_invite_host_mic") || key.equals("live_set_host_mic")) {
            // an admin takes the host mic itself, or invites anyone else
            if (!"1".equals(String.valueOf(room.get("host_mic_enabled"))))
                return error(1, "this room has no host mic");
            if (!RoomAnswers.isAdmin(room, me) || key.equals("live_set_host_mic") && !me.equals(uid))
                return error(3, "not an admin of the room");
        }
        if (key.equals("live_invite_host_mic")) {
            String invitee = p(params, "uid");
            if (invitee == null)
                return error(1, "no one to invite");
            room.put("hostmic_invite", invitee);
            Map<String, Object> invite = RoomSocketStandIn.serverMessage("invite_hostmic");
            invite.putAll(map("rid", rid, "uid", me, "from", data.userView(me, null), "to", data.userView(invitee, null)));
            RoomSocketStandIn.sendTo(rid, invitee, invite);
            return ok(map());
        }
        if (!key.equals("live_del_host_mic")) {
            Map<String, Object> user = data.userView(me, null);
            room.put("hostmic", map("status", 1, "user", user));
            message.put("up", user);
            message.put("rtmp", map("hostmic", map("urls", List.of()))); // the holder's stream: none here
        } else {
            if (holder == null || !String.valueOf(holder.get("uid")).equals(uid))
                return error(404, "not on the host mic");
            if (!me.equals(uid) && !RoomAnswers.isAdmin(room, me))
                return error(3, "not an admin of the room");
            room.remove("hostmic");
            message.put("down", holder);
            message.put("action", me.equals(uid) ? USER_CANCEL_HOSTMIC : OWNER_CANCEL_HOSTMIC);
        }
        RoomSocketStandIn.broadcast(rid, message, null);
        return ok(map());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }
}
