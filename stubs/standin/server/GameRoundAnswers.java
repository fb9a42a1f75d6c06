/*
 * Stand-in answers of the room games that the server runs in rounds (see StandInData.Part), with
 * the room-socket messages ("livegame") that carry their state and result to the room:
 * - mic defence (baomai): the room's admin starts it (livegame_bmstart) or stops it (livegame_bmstop);
 *   a start announces the game (status init) and opens a round (round_status begin) that ends after
 *   its duration (finish); this stand-in takes no side's gifts, so no one outscores the mic holder
 *   and each round ends as a defended mic (result success, 0 : 0).
 * - gift challenge: once its owner sets it up (livegame_gcinit in GiftAnswers) a round starts
 *   (gift_challenge_round_started); the coins of the gifts bought in the room during the round are
 *   its progress (gift_challenge_progress_updated); reaching the target ends the round as a success,
 *   running out of time as a failure (gift_challenge_round_result).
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
import java.util.concurrent.ConcurrentHashMap;

public final class GameRoundAnswers implements StandInData.Part {
    /** Overrides the length of a round when above 0 (tests use a short one). */
    public static volatile int roundSeconds = 0;

    /** The running gift challenge round by room: its progress, target and duration. */
    private static final Map<String, int[]> challenges = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        if (key.equals("livegame_matchstart") || key.equals("livegame_matchstop") || key.equals("live_songscore"))
            return match(data, key, me, params);
        if (!key.equals("livegame_bmstart") && !key.equals("livegame_bmstop"))
            return null;
        String rid = p(params, "rid");
        Map<String, Object> room = rid == null ? null : data.rooms.get(rid);
        if (me == null)
            return error(23, "please log in");
        if (room == null)
            return error(404, "no such room");
        List<Object> games = new ArrayList<>();
        for (Object g : (List<?>) room.getOrDefault("livegames", List.of()))
            if (!"baomai".equals(((Map<?, ?>) g).get("type")))
                games.add(g);
        if (key.equals("livegame_bmstop")) {
            room.put("livegames", games);
            RoomSocketStandIn.broadcast(rid, game(rid, "baomai", map("status", "close")), null);
            return ok("ok");
        }
        String text = String.valueOf(room.getOrDefault("bm_duration", "30s"));
        String digits = text.replaceAll("\\D", "");
        int seconds = roundSeconds > 0 ? roundSeconds : digits.isEmpty() ? 30 : Integer.parseInt(digits);
        Map<String, Object> bm = map("status", "running", "duration", seconds, "duration_text", text, "anchor", me);
        Map<String, Object> entry = map("type", "baomai", "ver", 1, "data", bm);
        games.add(entry);
        room.put("livegames", games);
        RoomSocketStandIn.broadcast(rid, game(rid, "baomai", map("status", "init", "duration_text", text)), null);
        Map<String, Object> begin = new LinkedHashMap<>(bm);
        begin.put("round_status", "begin");
        RoomSocketStandIn.broadcast(rid, game(rid, "baomai", begin), null);
        later(seconds, () -> {
            if (((List<?>) room.getOrDefault("livegames", List.of())).stream().noneMatch(g -> g == entry))
                return; // stopped (or started again) meanwhile
            Map<String, Object> end = new LinkedHashMap<>(bm);
            end.put("round_status", "finish");
            end.put("result", "success");
            end.put("bao", map("total_score", 0));
            end.put("ti", map("total_score", 0));
            RoomSocketStandIn.broadcast(rid, game(rid, "baomai", end), null);
        });
        return ok("ok");
    }

    /**
     * The ranked match (match) of a family's room: its owner or co-owner opens or closes it (livegame_matchstart, livegame_matchstop), the room
     * hears its status; while it is open each singer who leaves the mic asks for the score of the song sung
     * (live_songscore, by the mic id). This stand-in hears no singing and takes no gifts for it: each song scores 0,
     * and the singer's place is among the songs scored since the match opened.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> match(StandInData data, String key, String me, Map<String, String> params) {
        String rid = p(params, "rid");
        Map<String, Object> room = rid == null ? null : data.rooms.get(rid);
        if (me == null)
            return error(23, "please log in");
        if (room == null)
            return error(404, "no such room");
        Map<String, Object> match = null;
        for (Object g : (List<?>) room.getOrDefault("livegames", List.of()))
            if ("match".equals(((Map<?, ?>) g).get("type")))
                match = (Map<String, Object>) ((Map<?, ?>) g).get("data");
        if (match == null)
            return error(404, "no match in this room");
        if (key.equals("live_songscore")) {
            List<Object> scored = (List<Object>) match.computeIfAbsent("scored", k -> new ArrayList<>());
            scored.add(me);
            Map<String, Object> user = data.userView(me, me);
            String bzid = RoomSocketStandIn.songOn(p(params, "mid"));
            user.putAll(map("score", 0, "rank", scored.size(), "giftcount", 0, "giftvalue", 0,
                    "songname", bzid == null || !data.songs.containsKey(bzid) ? "" : data.songs.get(bzid).get("name")));
            return ok(map("user", user));
        }
        Object cpowner = room.get("cpowner");
        if (!me.equals(String.valueOf(((Map<?, ?>) room.get("owner")).get("uid")))
                && !(cpowner instanceof Map && me.equals(String.valueOf(((Map<?, ?>) cpowner).get("uid")))))
            return error(403, "only the room's owners run its match");
        String status = key.equals("livegame_matchstart") ? "open" : "close";
        match.put("status", status);
        match.remove("scored");
        RoomSocketStandIn.broadcast(rid, game(rid, "match", map("status", status)), null);
        return ok("ok");
    }

    /** A gift challenge set up in a room (its challenge_mode): a round starts at once. */
    static void startChallenge(String rid, Map<String, Object> mode) {
        int seconds = roundSeconds > 0 ? roundSeconds : (Integer) mode.get("round_duration_seconds");
        int[] round = {0, (Integer) mode.get("target_score"), seconds};
        challenges.put(rid, round);
        RoomSocketStandIn.broadcast(rid, game(rid, "gift_challenge", challenge("gift_challenge_round_started", rid, round, "running", mode)), null);
        later(seconds, () -> {
            if (challenges.remove(rid, round))
                RoomSocketStandIn.broadcast(rid, game(rid, "gift_challenge", challenge("gift_challenge_round_result", rid, round, "failed", null)), null);
        });
    }

    /** The owner stopped the room's gift challenge: its round ends without a result. */
    static void stopChallenge(String rid) {
        challenges.remove(rid);
    }

    /** The coins of a gift bought in a room count for its running gift challenge round. */
    static void gift(String rid, int coins) {
        int[] round = rid == null ? null : challenges.get(rid);
        if (round == null)
            return;
        round[0] += coins;
        boolean done = round[0] >= round[1] && challenges.remove(rid, round);
        RoomSocketStandIn.broadcast(rid, game(rid, "gift_challenge", done ? challenge("gift_challenge_round_result", rid, round, "success", null)
                : challenge("gift_challenge_progress_updated", rid, round, "running", null)), null);
    }

    private static Map<String, Object> challenge(String type, String rid, int[] round, String state, Map<String, Object> mode) {
        Map<String, Object> d = map("type", type, "stage", "basic", "round", map("current_round", 1, "total_rounds", 1),
                "state", map("state", state, "rid", Integer.parseInt(rid), "current_round", 1, "progress_value", round[0],
                        "target_value", round[1], "duration_seconds", round[2]));
        if (!state.equals("running"))
            d.put("result", state);
        if (mode != null)
            d.put("challenge_mode", mode);
        return d;
    }

    /** A server "livegame" message of one game (name) with its data, as LiveGameMessage reads it. */
    private static Map<String, Object> game(String rid, String name, Map<String, Object> data) {
        Map<String, Object> out = RoomSocketStandIn.serverMessage("livegame");
        out.put("rid", rid);
        out.put("name", name);
        out.put("ver", 1);
        out.put("data", data);
        return out;
    }

    private static void later(int seconds, Runnable r) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(seconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            r.run();
        }, "standin-game-round");
        t.setDaemon(true);
        t.start();
    }
}
