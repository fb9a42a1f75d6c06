/*
 * Stand-in answers of the room-games part (see StandInData.Part): the room games a room's admin
 * sets up over HTTP (box game, mic defence ...). The server keeps each game on its room, where the
 * next read of the room shows it.
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoomUiAnswers implements StandInData.Part {

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "livegame_bxstart": {
                // a box game: the entry gift and its count open a box; a box holds the prize
                Map<String, Object> room = room(data, params);
                if (me == null)
                    return error(23, "please log in");
                if (room == null || p(params, "entrygift") == null || p(params, "prize") == null)
                    return error(1, "the box game needs an entry gift and a prize");
                room.put("box", map("entrygift", p(params, "entrygift"), "giftcount", p(params, "giftcount"),
                        "prize", p(params, "prize"), "prizecount", p(params, "prizecount"), "grandprize", p(params, "grandprize"),
                        "uid", me));
                // the room info lists the open box among the room's games, in the shape LiveGame reads
                Map<String, Object> box = new LinkedHashMap<>((Map<String, Object>) room.get("box"));
                box.put("status", "open");
                box.put("anchor", me);
                List<Object> games = new ArrayList<>();
                for (Object g : (List<?>) room.getOrDefault("livegames", List.of()))
                    if (!"baoxiang".equals(((Map<?, ?>) g).get("type")))
                        games.add(g);
                games.add(map("type", "baoxiang", "ver", 1, "data", box));
                room.put("livegames", games);
                return ok("ok");
            }
            case "livegame_bmsetduration": {
                // the length of one round of the mic-defence game
                Map<String, Object> room = room(data, params);
                if (me == null)
                    return error(23, "please log in");
                if (room == null || p(params, "duration") == null)
                    return error(1, "no duration");
                room.put("bm_duration", p(params, "duration"));
                return ok("ok");
            }
            case "livegame_tbsetmaxgift": {
                // ti/bao: the largest gift the room takes; a bigger one starts a duel
                Map<String, Object> room = room(data, params);
                if (me == null)
                    return error(23, "please log in");
                if (room == null || p(params, "maxgift") == null)
                    return error(1, "no max gift");
                room.put("maxgift", Integer.parseInt(p(params, "maxgift")));
                return ok(map("maxgift", room.get("maxgift")));
            }
            case "livegame_tbgetmaxgift": {
                Map<String, Object> room = room(data, params);
                if (room == null)
                    return error(1, "no such room");
                return ok(map("maxgift", room.getOrDefault("maxgift", 0)));
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> room(StandInData data, Map<String, String> params) {
        String rid = p(params, "rid");
        return rid == null ? null : data.rooms.get(rid);
    }
}
