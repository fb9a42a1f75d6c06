/*
 * Stand-in answers of the room games part (see StandInData.Part): the card table of a room, which
 * the game socket (RoomSocketStandIn, the address live_siggameserver hands out) keeps, and the H5
 * room games' packages (a zip with the game's web page, served under /files/h5game_<name>.zip).
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GameAnswers implements StandInData.Part {
    /** rid -> the running card game, in the fields CardGameMessage.DataCard reads ("player": pos -> hand). */
    private static final Map<String, Map<String, Object>> tables = new ConcurrentHashMap<>();
    /** rid -> the cards left to deal. */
    private static final Map<String, List<String>> decks = new ConcurrentHashMap<>();

    /** rid -> the running ti/bao duel, in the fields LiveGame.DataTb reads. */
    private static final Map<String, Map<String, Object>> duels = new ConcurrentHashMap<>();

    /**
     * The ti/bao duel (livegame_tb*, as TiBao sends them): init opens it in the room, next starts a round in the given mode,
     * finish ends the round with its result (the winner against the target on the mic, by "ti" or
     * "bao", with the winner's score), close ends it. The room hears each step as a "livegame"
     * message of game "tibao".
     */
    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        if (!List.of("livegame_tbinit", "livegame_tbnext", "livegame_tbfinish", "livegame_tbclose").contains(key))
            return null;
        String rid = params.get("rid");
        if (me == null)
            return StandInData.error(23, "please log in");
        if (rid == null || !data.rooms.containsKey(rid))
            return StandInData.error(404, "no such room");
        Map<String, Object> duel = duels.get(rid);
        switch (key) {
            case "livegame_tbinit":
            case "livegame_tbnext": {
                if (key.equals("livegame_tbnext") && duel == null)
                    return StandInData.error(404, "no duel");
                Object limit = data.rooms.get(rid).get("maxgift");
                duel = StandInData.map("status", key.equals("livegame_tbinit") ? "init" : "running",
                        "mode", params.get("mode") == null ? "HH" : params.get("mode"), "host", me,
                        "ti", StandInData.map("users", new ArrayList<>(), "score_total", 0),
                        "bao", StandInData.map("users", new ArrayList<>(), "score_total", 0),
                        "tax", 0, "tax_limit", limit == null ? Integer.MAX_VALUE : limit);
                duels.put(rid, duel);
                break;
            }
            case "livegame_tbfinish": {
                if (duel == null)
                    return StandInData.error(404, "no duel");
                String factor = "ti".equals(params.get("factor")) ? "ti" : "bao";
                Map<String, Object> result = StandInData.map("factor", factor, "winner", data.userView(params.get("winner"), null),
                        "target", data.userView(params.get("target"), null), "countdown", 10, "winnerscore", params.get("winnerscore"));
                if (factor.equals("ti")) // what the ti winner may do to the target: minutes off the mic
                    result.put("action", List.of(StandInData.map("10", "10 min off the mic"), StandInData.map("30", "30 min off the mic")));
                duel.put("status", "close");
                duel.put("result", result);
                break;
            }
            case "livegame_tbclose":
                if (duel == null)
                    return StandInData.error(404, "no duel");
                duel.put("status", "close");
                duel.remove("result");
                duels.remove(rid);
                break;
            default:
                return null;
        }
        RoomSocketStandIn.broadcast(rid, StandInData.map("type", "livegame", "flag", "broadcast", "rid", rid, "name", "tibao",
                "ver", 1, "data", duel), null);
        return StandInData.ok(duel);
    }

    /**
     * A gift bought for the duel (live_buygift with livegame "tibao"): the buyer joins the givers of
     * its side (faction "ti" or "bao") and the side's score grows by the gift's cost; the room hears
     * the duel again.
     */
    static void gift(String rid, String livegame, String faction, String me, int cost) {
        Map<String, Object> duel = rid == null ? null : duels.get(rid);
        if (duel == null || !"tibao".equals(livegame))
            return;
        @SuppressWarnings("unchecked") Map<String, Object> side = (Map<String, Object>) duel.get("ti".equals(faction) ? "ti" : "bao");
        @SuppressWarnings("unchecked") List<Object> users = (List<Object>) side.get("users");
        if (users.stream().noneMatch(u -> me.equals(String.valueOf(((Map<?, ?>) u).get("uid")))))
            users.add(StandInData.get().userView(me, null));
        side.put("score_total", (Integer) side.get("score_total") + cost);
        RoomSocketStandIn.broadcast(rid, StandInData.map("type", "livegame", "flag", "broadcast", "rid", rid, "name", "tibao",
                "ver", 1, "data", duel), null);
    }

    /** Opens the card game in a room: its room info lists it among the room's games. */
    public static void addCardGame(String rid) {
        StandInData.get().rooms.get(rid).put("livegames", List.of(StandInData.map("type", "poker", "ver", 1)));
    }

    /** Offers the box game in a room, not yet started: its admins' room menu holds it. */
    public static void addBoxGame(String rid) {
        StandInData.get().rooms.get(rid).put("livegames", List.of(StandInData.map("type", "baoxiang", "ver", 1, "data", StandInData.map("status", "close"))));
    }

    /** Makes a room an H5 game room: its room info names the game, whose package the stand-in serves. */
    public static void addRoomGame(String rid, String game, String md5) {
        Map<String, Object> room = StandInData.get().rooms.get(rid);
        room.put("game_mode", game);
        room.put("roomgame", List.of(StandInData.map("game_name", game, "game_title", game, "view_size", "750x1000",
                "game_url", StandInData.url("h5game_" + game + ".html"), "game_res_url", StandInData.url("h5game_" + game + ".zip"),
                "game_md5", md5)));
    }

    /** Puts a user on the room's mic, singing song bzid: the room's info and its join answer name the user (anchor). */
    public static void onMic(String rid, String uid, String bzid) {
        StandInData d = StandInData.get();
        Map<String, Object> up = new LinkedHashMap<>(d.userView(uid, null));
        Map<String, Object> song = new LinkedHashMap<>(d.songs.get(bzid));
        song.put("bztime", ((Integer) song.get("bztime")) * 1000); // a mic's song time is in ms (Banzou)
        up.put("banzou", song);
        d.rooms.get(rid).put("anchor", up);
    }

    /** The stream of the user on a room's mic, in the "rtmp" object a join answer carries (Rtmp.parseRtmp): the song as sung. */
    static Map<String, Object> micStream(Map<?, ?> onMic) {
        Object song = onMic.get("banzou") instanceof Map ? ((Map<?, ?>) onMic.get("banzou")).get("path") : null;
        return StandInData.map("urls", List.of(StandInData.map("uid", onMic.get("uid"), "a", song == null ? "" : song, "media", "audio")));
    }

    /** A user's coins. */
    public static int coins(String uid) {
        return StandInData.get().balance.get(uid);
    }

    /** Posts endpoint key as the user uid would from the user's own app (another device): the stand-in's answer. */
    public static Map<String, Object> postAs(String uid, String key, String... kv) {
        StandInData d = StandInData.get();
        String sig = "sig" + uid + "-other";
        d.tokens.put(sig, uid);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sig", sig);
        for (int i = 0; i + 1 < kv.length; i += 2)
            params.put(kv[i], kv[i + 1]);
        return d.answer(key, params, Map.of());
    }

    /** Back to a room without games. */
    public static void removeRoomGame(String rid) {
        Map<String, Object> room = StandInData.get().rooms.get(rid);
        room.remove("game_mode");
        room.remove("roomgame");
        room.remove("livegames");
        room.remove("anchor");
        tables.remove(rid);
        duels.remove(rid);
    }

    /** The room's running card game, or null. */
    public static Map<String, Object> cardTable(String rid) {
        return rid == null ? null : tables.get(rid);
    }

    /**
     * A card command of the game socket: start opens a game (its decks shuffled), deal gives the
     * asked seats cards off the deck, show turns a seat's cards up, stop ends the game. Answers the
     * table as the command left it ("player" holds the seats it changed), or null for no card command.
     */
    static Map<String, Object> cardCommand(String rid, String cmd, Map<String, String> p) {
        if (rid == null)
            return null;
        Map<String, Object> t = tables.get(rid);
        switch (cmd) {
            case "start":
            case "restart": {
                if (cmd.equals("restart") && t == null)
                    return null;
                Map<String, String> rules = new LinkedHashMap<>(p);
                if (t != null && cmd.equals("restart"))
                    for (String k : new String[]{"name", "hasjoker", "deck", "method", "talkenable"})
                        rules.put(k, String.valueOf(t.get(k)));
                t = new LinkedHashMap<>();
                t.put("rid", rid);
                t.put("name", rules.get("name"));
                for (String k : new String[]{"hasjoker", "deck", "method", "talkenable"})
                    t.put(k, num(rules.get(k)));
                t.put("deck", Math.max(1, (int) t.get("deck")));
                t.put("status", "start");
                t.put("player", new LinkedHashMap<String, Object>());
                List<String> deck = new ArrayList<>();
                for (int d = 0; d < (int) t.get("deck"); d++)
                    for (int c = 1; c <= ((int) t.get("hasjoker") == 1 ? 54 : 52); c++)
                        deck.add(String.valueOf(c));
                Collections.shuffle(deck);
                decks.put(rid, deck);
                t.put("remain", deck.size());
                tables.put(rid, t);
                return new LinkedHashMap<>(t);
            }
            case "deal":
            case "show": {
                if (t == null)
                    return null;
                List<String> deck = decks.get(rid);
                @SuppressWarnings("unchecked")
                Map<String, Map<String, Object>> hands = (Map<String, Map<String, Object>>) t.get("player");
                String seats = cmd.equals("deal") ? p.get("topos") : p.get("pos");
                Map<String, Object> changed = new LinkedHashMap<>();
                for (String pos : String.valueOf(seats).split(",")) {
                    Map<String, Object> hand = hands.computeIfAbsent(pos, k -> new LinkedHashMap<>(
                            Map.of("pos", num(k), "cards", new ArrayList<String>(), "count", 0, "show", 0)));
                    @SuppressWarnings("unchecked")
                    List<String> held = (List<String>) hand.get("cards");
                    if (cmd.equals("deal")) {
                        for (int i = 0; i < num(p.get("count")) && !deck.isEmpty(); i++)
                            held.add(deck.remove(deck.size() - 1));
                        hand.put("show", num(p.get("show")));
                    } else {
                        hand.put("show", 1);
                    }
                    hand.put("count", held.size());
                    changed.put(pos, new LinkedHashMap<>(hand));
                }
                t.put("remain", deck.size());
                Map<String, Object> out = new LinkedHashMap<>(t);
                out.put("player", changed);
                return out;
            }
            case "stop":
                if (tables.remove(rid) == null)
                    return null;
                return new LinkedHashMap<>(Map.of("rid", rid, "status", "stop"));
            default:
                return null;
        }
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The package of an H5 game: its page in one top folder, as the games are packed. */
    static byte[] h5Zip(String name) {
        String game = name.substring("h5game_".length(), name.length() - ".zip".length());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(game + "/index.html"));
            zip.write(("<html><body><h1>Game " + game + "</h1><script>window.gameMute=function(on){};</script></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }
}
