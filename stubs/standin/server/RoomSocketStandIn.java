/*
 * Stand-in for the app's room socket server (the address live_sigserver hands out, reached by
 * cn.symetix.gallavia.room.SocketRouter): a plain ServerSocket on 127.0.0.1 with a free port and
 * newline-delimited UTF-8 lines. A member sends URL-encoded commands (cmd=join&uid=..&room=..&tag=..);
 * the stand-in answers each with a JSON line flagged "ack" that carries the same tag, and sends the
 * command to the other members of the room as a JSON line flagged "broadcast" (talk, gift, mic
 * requests ...), in the fields room/message/* read (type, cmd, rid, uid, text, from, to, user).
 * A command addressed to a user (destuid: mic invitations, PK invitations and their answers) is
 * passed on as a server message naming its addressee ("to"). An accepted PK (multi_pk_confirm)
 * runs for pkSeconds, counts the coins of gifts bought for either side (multi_pk_score) and then
 * ends with multi_pk_finish. A mic asked for as a chorus (reqmic chorus=1) opens at once and waits
 * for a partner (waitchorus); members ask to join (reqchorus), the singer takes one (confirmchorus
 * op=accept) and the chorus starts (startchorus). A multi room's x_reqmic queues the member as reqmic does;
 * an admin's x_confirm to it takes it out of the queue. A free karaoke mic goes to the first member
 * queued for it (changemic to the room, openmic with its stream and RTC sign-in to the member), with
 * the song and media that member asked for; the singer's cancelmic frees it (changemic with the singer
 * down) and hands it on to the next queued, a queued member's cancelmic leaves the queue. In a multi room an agreed
 * x_reqmic opens a mic for the member (openmic with its mid; the member's confirm takes it), an
 * accepted x_invitemic opens one the member takes by sending its media; a taken mic seats the
 * member (x_changemic up, and the room's "all"), its cancelmic or leaving frees the seat (x_changemic down); a
 * member's x_choose_song picks the song for its mic (live_getsongs lists the picks).
 */
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RoomSocketStandIn {
    private static ServerSocket server;
    private static final List<Member> members = new CopyOnWriteArrayList<>();

    private RoomSocketStandIn() {
    }

    /** One connected client. */
    static final class Member {
        final Socket socket;
        volatile String rid;
        volatile Map<String, Object> user = new LinkedHashMap<>();
        /** Queued for the mic (reqmic) until cancelmic or leaving. */
        volatile boolean reqMic;
        /** What it asked for when it queued (reqmic: the song, its media). */
        volatile Map<String, String> micReq;
        /** The song picked for its mic in a multi room (x_choose_song: the member with its mic id and song), and when. */
        volatile Map<String, Object> song;
        volatile long pickedAt;

        Member(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String line) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ignored) {
            }
        }
    }

    /** Starts once (daemon threads) and returns "127.0.0.1:port". */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException("room socket stand-in did not start", e);
            }
            final ServerSocket s = server;
            daemon(() -> {
                while (!s.isClosed()) {
                    try {
                        Member m = new Member(s.accept());
                        members.add(m);
                        daemon(() -> serve(m), "standin-room-member");
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "standin-room-accept");
        }
        return "127.0.0.1:" + server.getLocalPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
            for (Member m : members)
                close(m);
            members.clear();
        }
    }

    /** How long an accepted PK runs before the stand-in ends it (a test may shorten it). */
    public static volatile int pkSeconds = 180;
    /** Running PKs by room: an accepted multi_pk_confirm starts one, its end or a cancel drops it. */
    private static final Map<String, Pk> pks = new java.util.concurrent.ConcurrentHashMap<>();

    /** One PK between two mics: the inviter and the invited, and the coins given to each. */
    static final class Pk {
        final Map<String, Object> from;
        final Map<String, Object> to;
        final Map<String, Integer> scores = new java.util.concurrent.ConcurrentHashMap<>();
        final long end;

        Pk(Map<String, Object> from, Map<String, Object> to) {
            this.from = from;
            this.to = to;
            end = System.currentTimeMillis() + pkSeconds * 1000L;
        }

        /** The "pk" object McPkMessage reads: scores[0] the inviter's, scores[1] the invited's. */
        Map<String, Object> view() {
            List<Object> list = new ArrayList<>();
            String winner = "";
            int best = -1;
            for (Map<String, Object> u : List.of(from, to)) {
                String uid = String.valueOf(u.get("uid"));
                int score = scores.getOrDefault(uid, 0);
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("uid", uid);
                one.put("score", score);
                list.add(one);
                winner = score > best ? uid : score == best ? "" : winner;
                best = Math.max(best, score);
            }
            Map<String, Object> pk = new LinkedHashMap<>();
            pk.put("scores", list);
            pk.put("countdown", Math.max(0, (int) ((end - System.currentTimeMillis()) / 1000)));
            pk.put("winner", winner);
            return pk;
        }
    }

    /** A gift bought in a room during its PK counts for the side it was given to (multi_pk_score). */
    static void pkGift(String rid, String touid, int coins) {
        Pk pk = rid == null ? null : pks.get(rid);
        if (pk == null || touid == null || !(touid.equals(pk.from.get("uid")) || touid.equals(pk.to.get("uid"))))
            return;
        pk.scores.merge(touid, coins, Integer::sum);
        broadcast(rid, pkMessage("multi_pk_score", rid, pk), null);
    }

    /** A message from the server (cmd "server", no error) of the given type. */
    static Map<String, Object> serverMessage(String type) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type);
        out.put("cmd", "server");
        out.put("error", "0");
        return out;
    }

    private static Map<String, Object> pkMessage(String type, String rid, Pk pk) {
        Map<String, Object> out = serverMessage(type);
        out.put("rid", rid);
        out.put("from", pk.from);
        out.put("to", pk.to);
        out.put("pk", pk.view());
        return out;
    }

    private static void startPk(String rid, Map<String, Object> inviter, Map<String, Object> invited) {
        Pk pk = new Pk(inviter, invited);
        pks.put(rid, pk);
        daemon(() -> {
            try {
                Thread.sleep(pkSeconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            if (pks.remove(rid, pk))
                broadcast(rid, pkMessage("multi_pk_finish", rid, pk), null);
        }, "standin-room-pk");
    }

    /** Choruses by room: the singer's mic (micinfo) and the members asking to sing with it, in order. */
    private static final Map<String, Map<String, Object>> choruses = new java.util.concurrent.ConcurrentHashMap<>();

    /** The members waiting to join the room's chorus on mic mid (live_getchorusreq), or null. */
    static List<Object> chorusRequests(String rid, String mid) {
        Map<String, Object> mic = rid == null ? null : choruses.get(rid);
        return mic == null || !String.valueOf(mic.get("mid")).equals(mid) ? null : users(mic);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> users(Map<String, Object> mic) {
        return (List<Object>) ((Map<String, Object>) mic.get("chorusreq")).get("users");
    }

    /** The chorus messages (waitchorus, reqchorus, startchorus) come from the server, with the mic they are about. */
    private static Map<String, Object> chorusMessage(String type, Map<String, Object> mic) {
        Map<String, Object> out = serverMessage(type);
        out.put("mid", mic.get("mid"));
        out.put("users", users(mic));
        out.put("micinfo", mic);
        return out;
    }

    /** reqmic asking for a chorus (chorus=1) opens the singer's mic at once, waiting for a partner. */
    private static void openChorus(Member m, Map<String, String> p) {
        Map<String, Object> mic = new LinkedHashMap<>(m.user);
        mic.put("nickname", m.user.get("name"));
        mic.put("mid", "m" + System.nanoTime());
        mic.put("chorus", 1);
        mic.put("part", "A".equals(p.get("part")) ? "A" : "B");
        mic.put("wait", Integer.parseInt(p.get("wait") == null ? "30" : p.get("wait")) * 1000);
        mic.put("mt", p.get("media") == null ? "audio" : p.get("media"));
        Map<String, Object> banzou = new LinkedHashMap<>();
        banzou.put("bzid", p.get("bzid"));
        banzou.put("name", p.get("name"));
        mic.put("banzou", banzou);
        mic.put("cdata", p.get("cdata"));
        Map<String, Object> req = new LinkedHashMap<>();
        req.put("users", new CopyOnWriteArrayList<>());
        mic.put("chorusreq", req);
        choruses.put(m.rid, mic);
        // the singer takes the mic (changemic), then waits for a partner
        Map<String, Object> up = serverMessage("changemic");
        up.put("up", mic);
        up.put("banzou", banzou);
        up.put("mt", mic.get("mt"));
        broadcast(m.rid, up, null);
        broadcast(m.rid, chorusMessage("waitchorus", mic), null);
    }

    /** The member on a karaoke room's mic (its turn came), with the mic it holds. */
    private static final Map<String, Object[]> singers = new java.util.concurrent.ConcurrentHashMap<>();

    /** The song (bzid) sung on each karaoke mic given, by its mic id. */
    private static final Map<String, String> songs = new java.util.concurrent.ConcurrentHashMap<>();

    /** The bzid of the song sung on mic mid, or null when it isn't known. */
    static String songOn(String mid) {
        return mid == null ? null : songs.get(mid);
    }

    /** The uid on the room's mic, or null when it is free. */
    public static String singer(String rid) {
        Object[] on = rid == null ? null : singers.get(rid);
        return on == null ? null : String.valueOf(((Member) on[0]).user.get("uid"));
    }

    /**
     * A free mic goes to the first member queued for it: the room gets "changemic" (up: that
     * member), the member "openmic" with the mic id, song and media it asked for (reqmic).
     */
    private static synchronized void nextTurn(String rid) {
        if (rid == null || singers.containsKey(rid) || choruses.containsKey(rid))
            return;
        for (Member o : members)
            if (o.reqMic && rid.equals(o.rid)) {
                o.reqMic = false;
                Map<String, String> req = o.micReq;
                Map<String, Object> banzou = new LinkedHashMap<>();
                banzou.put("bzid", req.get("bzid"));
                banzou.put("name", req.get("name"));
                Map<String, Object> up = new LinkedHashMap<>(o.user);
                up.put("mid", "m" + System.nanoTime());
                singers.put(rid, new Object[]{o, up});
                if (req.get("bzid") != null)
                    songs.put((String) up.get("mid"), req.get("bzid"));
                Map<String, Object> change = serverMessage("changemic");
                change.put("up", up);
                change.put("banzou", banzou);
                change.put("media", req.get("media"));
                // the new singer's stream (no address: the RTC stand-in carries no media)
                Map<String, Object> stream = new LinkedHashMap<>();
                stream.put("uid", o.user.get("uid"));
                stream.put("media", req.get("media") == null ? "audio" : req.get("media"));
                stream.put("sid", up.get("mid"));
                Map<String, Object> rtmp = new LinkedHashMap<>();
                rtmp.put("urls", List.of(stream));
                change.put("rtmp", rtmp);
                Map<String, Object> open = new LinkedHashMap<>(change);
                open.remove("up");
                open.put("type", "openmic");
                open.put("mid", up.get("mid"));
                open.put("uid", o.user.get("uid"));
                open.put("cdata", req.get("cdata"));
                // where the singer publishes: its RTC room's user, signature and stream
                Map<String, Object> trtc = new LinkedHashMap<>();
                trtc.put("appid", "0");
                trtc.put("txuid", o.user.get("uid"));
                trtc.put("txsig", "standin-" + up.get("mid"));
                trtc.put("streamid", up.get("mid"));
                open.put("trtc", trtc);
                o.send(StandInServer.GSON.toJson(open));
                broadcast(rid, change, null); // after the singer's openmic: a previewing owner waits for it first
                return;
            }
    }

    /**
     * A user invited to link with the mic (multi_confirmmic ack=accept) takes the room's second mic:
     * the room, the user too, gets "multi_changemic" (up: the user) with the user's stream.
     */
    private static void linkMic(Member m, Map<String, String> p) {
        if (m.rid == null || !"accept".equals(p.get("ack")))
            return;
        Map<String, Object> up = new LinkedHashMap<>(m.user);
        up.put("mid", "m" + System.nanoTime());
        Map<String, Object> change = serverMessage("multi_changemic");
        change.put("up", up);
        change.put("media", p.get("media") == null ? "audio" : p.get("media"));
        change.put("rtmp", GameAnswers.micStream(up));
        broadcast(m.rid, change, null);
    }

    /**
     * The singer leaves the mic (cancelmic): the room gets "changemic" with no one up and the singer down, and
     * the mic goes to the next member queued. False when the member is not the room's singer.
     */
    private static synchronized boolean endTurn(Member m) {
        Object[] on = m.rid == null ? null : singers.get(m.rid);
        if (on == null || on[0] != m)
            return false;
        singers.remove(m.rid);
        Map<String, Object> change = serverMessage("changemic");
        change.put("up", new LinkedHashMap<>());
        change.put("down", on[1]);
        broadcast(m.rid, change, null);
        nextTurn(m.rid);
        return true;
    }

    /** Multi rooms' seats: by room, the seated uids with their seat's user (mid, media, pos). */
    private static final Map<String, Map<String, Map<String, Object>>> seats = new java.util.concurrent.ConcurrentHashMap<>();
    /** Mics opened for a member (openmic) and not yet taken; the media each member asked for or was invited with. */
    private static final Map<Member, Map<String, Object>> opened = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<String, String> asked = new java.util.concurrent.ConcurrentHashMap<>();

    /** The uids seated in the multi room, by seat. */
    public static List<String> seated(String rid) {
        List<String> uids = new ArrayList<>();
        Map<String, Map<String, Object>> room = rid == null ? null : seats.get(rid);
        if (room != null)
            for (Map<String, Object> u : room.values())
                uids.add(String.valueOf(u.get("uid")));
        return uids;
    }

    /**
     * A multi room's mic turn: requests and invitations agreed open a mic, confirm/media take it, cancelmic frees it;
     * a member's x_choose_song picks the song for its mic.
     */
    private static synchronized void multiMic(Member m, String cmd, Map<String, String> p) {
        String uid = String.valueOf(m.user.get("uid"));
        String dest = p.get("destuid");
        if (cmd.equals("x_reqmic") || cmd.equals("x_invitemic") && dest != null) {
            asked.put(m.rid + "/" + (dest == null ? uid : dest), p.get("media") == null ? "audio" : p.get("media"));
        } else if (cmd.equals("x_confirm") && dest != null && "accept".equals(p.get("ack"))) {
            for (Member o : members) // an admin agrees to a queued request: the requester's mic opens
                if (o.reqMic && m.rid != null && m.rid.equals(o.rid) && dest.equals(String.valueOf(o.user.get("uid")))) {
                    openMic(o, asked.remove(m.rid + "/" + dest), 0);
                    return;
                }
            String invited = asked.remove(m.rid + "/" + uid);
            if (invited != null) // the invited member accepts: its mic opens as invited (action 21)
                openMic(m, invited, 21);
        } else if (cmd.equals("confirm") && opened.get(m) != null && String.valueOf(opened.get(m).get("mid")).equals(p.get("mid"))) {
            if ("accept".equals(p.get("ack")))
                takeSeat(m);
            else
                opened.remove(m);
        } else if (cmd.equals("media") && opened.get(m) != null) {
            takeSeat(m);
        } else if (cmd.equals("cancelmic")) {
            leaveSeat(m, p.get("mid"));
        } else if (cmd.equals("x_choose_song") && p.get("bzid") != null) {
            Map<String, Object> pick = new LinkedHashMap<>(m.user);
            pick.put("mid", p.get("mid"));
            Map<String, Object> banzou = new LinkedHashMap<>();
            Map<String, Object> song = p.get("name") == null ? StandInData.get().songs.get(p.get("bzid")) : null; // the app names only a local song
            for (String k : new String[]{"bzid", "name", "singer", "bztime"})
                banzou.put(k, song == null ? p.get(k) : song.get(k));
            pick.put("banzou", banzou);
            m.song = pick;
            m.pickedAt = System.nanoTime();
        }
    }

    /** The songs the multi room's members picked (x_choose_song), in the order picked (live_getsongs). */
    static List<Map<String, Object>> chosenSongs(String rid) {
        List<Member> picked = new ArrayList<>();
        for (Member o : members)
            if (o.song != null && rid != null && rid.equals(o.rid))
                picked.add(o);
        picked.sort(java.util.Comparator.comparingLong(o -> o.pickedAt));
        List<Map<String, Object>> songs = new ArrayList<>();
        for (Member o : picked)
            songs.add(o.song);
        return songs;
    }

    private static void openMic(Member o, String media, int action) {
        Map<String, Object> seat = new LinkedHashMap<>(o.user);
        seat.put("mid", "m" + System.nanoTime());
        seat.put("media", media == null ? "audio" : media);
        opened.put(o, seat);
        Map<String, Object> open = serverMessage("openmic");
        open.put("rid", o.rid);
        open.put("uid", seat.get("uid"));
        open.put("mid", seat.get("mid"));
        open.put("media", seat.get("media"));
        open.put("action", action);
        o.send(StandInServer.GSON.toJson(open));
    }

    /** The member takes its opened mic on the first free seat; the room gets x_changemic (up). */
    private static void takeSeat(Member m) {
        Map<String, Object> seat = opened.remove(m);
        Map<String, Map<String, Object>> room = seats.computeIfAbsent(m.rid, k -> new java.util.concurrent.ConcurrentHashMap<>());
        int pos = 0;
        for (boolean taken = true; taken; pos += taken ? 1 : 0) {
            taken = false;
            for (Map<String, Object> u : room.values())
                taken |= Integer.valueOf(pos).equals(u.get("pos"));
        }
        seat.put("pos", pos);
        m.reqMic = false;
        room.put(String.valueOf(seat.get("uid")), seat);
        Map<String, Object> change = serverMessage("x_changemic");
        change.put("rid", m.rid);
        change.put("up", seat);
        change.put("media", seat.get("media"));
        broadcast(m.rid, change, null);
    }

    /** The member leaves its seat (its mic id, or any when null); the room gets x_changemic (down). */
    private static synchronized void leaveSeat(Member m, String mid) {
        opened.remove(m);
        Map<String, Map<String, Object>> room = m.rid == null ? null : seats.get(m.rid);
        Map<String, Object> seat = room == null ? null : room.get(String.valueOf(m.user.get("uid")));
        if (seat == null || mid != null && !mid.equals(seat.get("mid")))
            return;
        room.remove(String.valueOf(m.user.get("uid")));
        Map<String, Object> change = serverMessage("x_changemic");
        change.put("rid", m.rid);
        change.put("down", seat);
        broadcast(m.rid, change, null);
    }

    /** Members of the room queued for the mic (reqmic). */
    public static int micQueue(String rid) {
        int n = 0;
        for (Member m : members)
            if (m.reqMic && rid != null && rid.equals(m.rid))
                n++;
        return n;
    }

    /** Members that joined the room. */
    public static int memberCount(String rid) {
        int n = 0;
        for (Member m : members)
            if (rid != null && rid.equals(m.rid))
                n++;
        return n;
    }

    /** The uids of the room's members, in the order they joined ({@code micOnly}: those queued for the mic). */
    static List<String> memberUids(String rid, boolean micOnly) {
        List<String> uids = new ArrayList<>();
        for (Member m : members)
            if (rid != null && rid.equals(m.rid) && (!micOnly || m.reqMic) && !uids.contains(String.valueOf(m.user.get("uid"))))
                uids.add(String.valueOf(m.user.get("uid")));
        return uids;
    }

    /** Puts a user out of the room: the room (the user included) gets a "kick" line, then the user's members leave it. */
    static void kick(String rid, String uid) {
        for (Member m : members)
            if (rid != null && rid.equals(m.rid) && uid.equals(String.valueOf(m.user.get("uid")))) {
                Map<String, Object> out = message("kick", "broadcast", m, null);
                out.put("touid", uid);
                broadcast(rid, out, null);
                m.rid = null;
                m.reqMic = false;
            }
    }

    /** Sends one message to every member of the room except {@code except} (may be null). */
    static void broadcast(String rid, Map<String, Object> message, Member except) {
        String line = StandInServer.GSON.toJson(message);
        for (Member m : members)
            if (m != except && rid != null && rid.equals(m.rid))
                m.send(line);
    }

    /** Sends one message to the room's members signed in as {@code uid}. */
    static void sendTo(String rid, String uid, Map<String, Object> message) {
        String line = StandInServer.GSON.toJson(message);
        for (Member m : members)
            if (rid != null && rid.equals(m.rid) && uid.equals(String.valueOf(m.user.get("uid"))))
                m.send(line);
    }

    /** Sends one message to every member of the room but those signed in as {@code uid}. */
    static void broadcastFrom(String rid, Map<String, Object> message, String uid) {
        String line = StandInServer.GSON.toJson(message);
        for (Member m : members)
            if (rid != null && rid.equals(m.rid) && (uid == null || !uid.equals(String.valueOf(m.user.get("uid")))))
                m.send(line);
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(Member m) {
        try {
            m.socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void serve(Member m) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(m.socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; )
                onLine(m, line.trim());
        } catch (IOException ignored) {
        } finally {
            members.remove(m);
            singers.values().removeIf(on -> on[0] == m);
            leaveSeat(m, null);
            // the singer's chorus ends when the singer leaves
            if (m.rid != null && choruses.get(m.rid) != null && String.valueOf(m.user.get("uid")).equals(String.valueOf(choruses.get(m.rid).get("uid"))))
                choruses.remove(m.rid);
            if (m.rid != null)
                broadcast(m.rid, message("leave", "broadcast", m, null), m);
            close(m);
        }
    }

    /** Outgoing room commands are URL-encoded; an encoded (base64) form is read too. */
    static Map<String, String> parseCommand(String line) {
        Map<String, String> params = new LinkedHashMap<>();
        if (!line.contains("=")) {
            try {
                line = new String(Base64.getDecoder().decode(line), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return params;
            }
        }
        StandInServer.parseQuery(line, params);
        return params;
    }

    private static Map<String, Object> message(String cmd, String flag, Member m, Map<String, String> params) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (params != null)
            out.putAll(params);
        out.remove("sig");
        out.remove("livesig");
        out.remove("password");
        // "room" is the room's data (the join answer carries it), not the id a member sent
        out.remove("room");
        Map<String, Object> room = m.rid == null ? null : StandInData.get().rooms.get(m.rid);
        if (room != null && (cmd.equals("join") || cmd.equals("login") || cmd.equals("roomdata") && "ack".equals(flag))) {
            Map<String, Object> view = new LinkedHashMap<>(room);
            view.remove("password");
            if (view.get("anchor") instanceof Map && choruses.get(m.rid) == null)
                out.put("rtmp", GameAnswers.micStream((Map<?, ?>) view.get("anchor"))); // the stream of the user on the mic
            else if (!cmd.equals("login")) // a join, and a roomdata ack the app takes as one, always hear the room's streams: none while nobody sings
                out.put("rtmp", StandInData.map("urls", List.of()));
            if (choruses.get(m.rid) != null)
                view.put("anchor", choruses.get(m.rid)); // the singer's chorus mic
            if (seats.get(m.rid) != null && !seats.get(m.rid).isEmpty())
                view.put("all", new ArrayList<>(seats.get(m.rid).values()));
            out.put("room", view);
        }
        out.put("type", cmd);
        out.put("cmd", cmd);
        out.put("flag", flag);
        out.put("error", "0");
        out.put("rid", m.rid);
        out.put("uid", m.user.get("uid"));
        out.put("user", m.user);
        out.put("from", m.user);
        if (params != null && params.containsKey("msg"))
            out.put("text", params.get("msg"));
        if (params != null && params.get("destuid") != null)
            out.put("to", userOf(params.get("destuid")));
        if (!"ack".equals(flag))
            out.remove("tag");
        return out;
    }

    /** The user a command is addressed to (destuid): a member's user as it joined, else the uid alone. */
    private static Map<String, Object> userOf(String uid) {
        for (Member o : members)
            if (uid.equals(String.valueOf(o.user.get("uid"))))
                return o.user;
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", uid);
        return user;
    }

    private static void onLine(Member m, String line) {
        if (line.isEmpty())
            return;
        Map<String, String> p = parseCommand(line);
        String cmd = p.get("cmd");
        if (cmd == null || cmd.equals("noop"))
            return;
        switch (cmd) {
            case "join":
            case "login": {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("uid", p.get("uid"));
                user.put("name", p.get("name"));
                user.put("gender", p.get("gender") == null ? 0 : Integer.parseInt(p.get("gender")));
                user.put("face", p.get("face") == null ? "" : p.get("face"));
                m.user = user;
                if (p.get("room") != null)
                    m.rid = p.get("room");
                if (p.get("rid") != null)
                    m.rid = p.get("rid");
                if (m.rid != null)
                    user.put("rid", m.rid);
                Map<String, Object> room = m.rid == null ? null : StandInData.get().rooms.get(m.rid);
                if (cmd.equals("join") && room != null && "1".equals(String.valueOf(room.get("needpwd")))
                        && !String.valueOf(room.get("password")).equals(p.get("password"))) {
                    // a room with a password: a wrong one is refused (509) and the member stays out
                    Map<String, Object> ack = message(cmd, "ack", m, p);
                    ack.put("error", "509");
                    ack.put("errstr", "password");
                    m.rid = null;
                    m.send(StandInServer.GSON.toJson(ack));
                    return;
                }
                if (cmd.equals("join") && room != null && "1".equals(room.get("phone_check"))
                        && !StandInData.get().phoneChecked.contains(String.valueOf(user.get("uid")))) {
                    // a room open only to users who passed the phone check: the others are refused (564)
                    Map<String, Object> ack = message(cmd, "ack", m, p);
                    ack.put("error", "564");
                    ack.put("errstr", "phone check");
                    m.rid = null;
                    m.send(StandInServer.GSON.toJson(ack));
                    return;
                }
                m.send(StandInServer.GSON.toJson(message(cmd, "ack", m, p)));
                broadcast(m.rid, message(cmd, "broadcast", m, p), m);
                return;
            }
            case "leave":
            case "logout": {
                m.send(StandInServer.GSON.toJson(message(cmd, "ack", m, p)));
                broadcast(m.rid, message(cmd, "broadcast", m, p), m);
                m.rid = null;
                return;
            }
            case "getusers": {
                List<Object> users = new ArrayList<>();
                for (Member o : members)
                    if (m.rid != null && m.rid.equals(o.rid))
                        users.add(o.user);
                Map<String, Object> ack = message(cmd, "ack", m, p);
                Map<String, Object> list = new LinkedHashMap<>();
                list.put("count", users.size());
                list.put("users", users);
                ack.put("users", list);
                m.send(StandInServer.GSON.toJson(ack));
                return;
            }
            case "getmics": {
                // The mic queue, in the "users" array MicMessage reads (UserList.parseUsers).
                List<Object> queue = new ArrayList<>();
                for (Member o : members)
                    if (o.reqMic && m.rid != null && m.rid.equals(o.rid))
                        queue.add(o.user);
                Map<String, Object> ack = message(cmd, "ack", m, p);
                ack.put("count", queue.size());
                ack.put("users", queue);
                m.send(StandInServer.GSON.toJson(ack));
                return;
            }
            default: {
                Map<String, Object> chorus = m.rid == null ? null : choruses.get(m.rid);
                if (cmd.equals("reqmic") && "1".equals(p.get("chorus")) && chorus == null) {
                    m.send(StandInServer.GSON.toJson(message(cmd, "ack", m, p)));
                    openChorus(m, p);
                    return;
                }
                if (cmd.equals("reqchorus") || cmd.equals("confirmchorus") || cmd.equals("cancelchorus")) {
                    // about the chorus on mic "mid": ask to join it, the singer takes one who asked, or leave the list
                    m.send(StandInServer.GSON.toJson(message(cmd, "ack", m, p)));
                    if (chorus == null || !String.valueOf(chorus.get("mid")).equals(p.get("mid")))
                        return;
                    String uid = cmd.equals("confirmchorus") ? p.get("dest") : String.valueOf(m.user.get("uid"));
                    users(chorus).removeIf(u -> uid.equals(String.valueOf(((Map<?, ?>) u).get("uid"))));
                    if (cmd.equals("reqchorus")) {
                        users(chorus).add(m.user);
                    } else if (cmd.equals("confirmchorus") && "accept".equals(p.get("op"))) {
                        chorus.put("chorusUser", userOf(uid));
                        chorus.put("start", 1);
                        Map<String, Object> start = chorusMessage("startchorus", chorus);
                        start.put("chorusUser", userOf(uid));
                        start.put("msgtimes", 1);
                        broadcast(m.rid, start, null);
                        return;
                    }
                    Map<String, Object> out = chorusMessage(cmd, chorus);
                    out.put("uid", uid);
                    broadcast(m.rid, out, null);
                    return;
                }
                multiMic(m, cmd, p);
                if (cmd.equals("reqmic") || cmd.equals("x_reqmic")) {
                    m.reqMic = true;
                    m.micReq = p;
                } else if (cmd.equals("cancelmic")) {
                    if (!endTurn(m) && (p.get("touid") == null || p.get("touid").equals(m.user.get("uid"))))
                        m.reqMic = false; // a queued member leaves the queue
                } else if (cmd.equals("x_confirm") && p.get("destuid") != null) {
                    for (Member o : members) // an admin's answer takes the user out of the queue
                        if (p.get("destuid").equals(String.valueOf(o.user.get("uid"))))
                            o.reqMic = false;
                }
                // talk, talkto, gift, reqmic, cancelmic ... : acknowledged to the sender and passed
                // on to the room (a private "talkto" only to its addressee).
                // on the game socket, the card commands change the room's card table (GameAnswers)
                Map<String, Object> table = GameAnswers.cardCommand(m.rid, cmd, p);
                Map<String, Object> ack = message(cmd, "ack", m, p);
                if (table != null)
                    ack.put("data", table);
                m.send(StandInServer.GSON.toJson(ack));
                Map<String, Object> out = message(cmd, "broadcast", m, p);
                if (table != null)
                    out.put("data", table);
                // a command addressed to a user (an invitation, its answer) comes from the server
                if (p.get("destuid") != null)
                    out.put("cmd", "server");
                if (cmd.equals("multi_pk_confirm") && "accept".equals(p.get("ack")) && p.get("destuid") != null) {
                    out.put("duration", pkSeconds);
                    startPk(m.rid, userOf(p.get("destuid")), m.user);
                    m.send(StandInServer.GSON.toJson(out)); // the PK starts for the whole room, the one who accepted too
                } else if (cmd.equals("multi_pk_cancel") && m.rid != null) {
                    pks.remove(m.rid);
                }
                if (cmd.equals("reqmic"))
                    nextTurn(m.rid);
                if (cmd.equals("multi_confirmmic"))
                    linkMic(m, p);
                String to = p.get("touid");
                Object[] singing = m.rid == null ? null : singers.get(m.rid);
                if (cmd.equals("media") && singing != null && singing[0] == m) {
                    // the singer's media: the whole room, the singer too, learns who sings (anchor)
                    out.put("anchor", singing[1]);
                    broadcast(m.rid, out, null);
                } else if (cmd.equals("talkto") && to != null) {
                    String outLine = StandInServer.GSON.toJson(out);
                    for (Member o : members)
                        if (o != m && to.equals(o.user.get("uid")))
                            o.send(outLine);
                } else {
                    broadcast(m.rid, out, m);
                }
            }
        }
    }
}
