/*
 * Stand-in for the app's room socket server (the address live_sigserver hands out, reached by
 * cn.symetix.gallavia.room.SocketRouter): a plain ServerSocket on 127.0.0.1 with a free port and
 * newline-delimited UTF-8 lines. A member sends URL-encoded commands (cmd=join&uid=..&room=..&tag=..);
 * the stand-in answers each with a JSON line flagged "ack" that carries the same tag, and sends the
 * command to the other members of the room as a JSON line flagged "broadcast" (talk, gift, mic
 * requests ...), in the fields room/message/* read (type, cmd, rid, uid, text, from, to, user).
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
        if (room != null && (cmd.equals("join") || cmd.equals("login"))) {
            Map<String, Object> view = new LinkedHashMap<>(room);
            view.remove("password");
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
        if (!"ack".equals(flag))
            out.remove("tag");
        return out;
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
                if (cmd.equals("reqmic"))
                    m.reqMic = true;
                else if (cmd.equals("cancelmic") && (p.get("touid") == null || p.get("touid").equals(m.user.get("uid"))))
                    m.reqMic = false;
                // talk, talkto, gift, reqmic, cancelmic ... : acknowledged to the sender and passed
                // on to the room (a private "talkto" only to its addressee).
                m.send(StandInServer.GSON.toJson(message(cmd, "ack", m, p)));
                Map<String, Object> out = message(cmd, "broadcast", m, p);
                String to = p.get("touid");
                if (cmd.equals("talkto") && to != null) {
                    String line2 = StandInServer.GSON.toJson(out);
                    for (Member o : members)
                        if (o != m && to.equals(o.user.get("uid")))
                            o.send(line2);
                } else {
                    broadcast(m.rid, out, m);
                }
            }
        }
    }
}
