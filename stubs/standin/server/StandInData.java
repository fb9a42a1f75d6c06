/*
 * Stand-in for the data behind the app's server (see StandInServer): a small in-memory set of
 * users, songs with their accompaniment, lyric and pitch files, works (topics) with comments,
 * rooms of each class, gifts with a coin balance, families and conversations. answer(key, ...)
 * answers one endpoint key in the envelope the app reads ({"result": ...}, or
 * {"error", "code", "errmsg"} for an error) and applies what is posted, so the next read shows it.
 * Billing answers unpaid.
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class StandInData {
    /** The user who logs in by phone code. */
    public static final String PHONE_USER_PHONE = "13800000001";

    private static volatile StandInData instance;

    /** The endpoints of one part of the app, answered in a class of its own; null when a key isn't its. */
    interface Part {
        Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files);
    }

    /** The parts asked, in order, for a key that answer(...) doesn't know. */
    static final List<Part> PARTS = new ArrayList<>();
    static {
        // each part adds its answers here, one line each: PARTS.add(new RoomAnswers());
        PARTS.add(new WidgetsAnswers());
        PARTS.add(new PushAnswers());
        PARTS.add(new UiAnswers());
        PARTS.add(new ZoneAnswers());
        PARTS.add(new FeedAnswers());
        PARTS.add(new RoomAnswers());
        PARTS.add(new MainAnswers());
        PARTS.add(new RecordAnswers());
        PARTS.add(new PlayerAnswers());
        PARTS.add(new FaceAnswers());
        PARTS.add(new RoomUiAnswers());
        PARTS.add(new GiftAnswers());
        PARTS.add(new GameAnswers());
        PARTS.add(new MicAnswers());
        PARTS.add(new GameRoundAnswers());
        PARTS.add(new ZoneTabsAnswers());
        PARTS.add(new FamilyAnswers());
        PARTS.add(new HostMicAnswers());
        PARTS.add(new WalletAnswers());
        PARTS.add(new WorkMenuAnswers());
        PARTS.add(new RankAnswers());
        PARTS.add(new SongClassAnswers());
        PARTS.add(new PictureCodeAnswers());
        PARTS.add(new StandingAnswers());
    }

    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, String> phones = new LinkedHashMap<>();      // phone -> uid
    final Set<String> phoneChecked = new LinkedHashSet<>();        // users who passed the phone check (user_auth)
    final Map<String, String> tokens = new LinkedHashMap<>();      // sig -> uid
    final Map<String, Set<String>> follows = new LinkedHashMap<>(); // uid -> followed uids
    final Map<String, Integer> balance = new LinkedHashMap<>();    // uid -> coins
    final Map<String, Object> partData = new LinkedHashMap<>();    // each part's own state (cars, room VIPs, red bags)
    final Map<String, Map<String, Object>> songs = new LinkedHashMap<>();
    final Map<String, Object> aCappella;
    public final Map<String, Map<String, Object>> topics = new LinkedHashMap<>();
    final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<>(); // tid -> comments
    final Map<String, Set<String>> likes = new LinkedHashMap<>();  // tid -> uids
    final Map<String, Map<String, Object>> songlists = new LinkedHashMap<>(); // slid -> song collection ("tids": its works)
    final Map<String, Map<String, Object>> rooms = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> gifts = new LinkedHashMap<>();
    final List<Map<String, Object>> giftsGot = new ArrayList<>(); // gifts bought for a user, oldest first
    final List<Map<String, Object>> visits = new ArrayList<>();   // profile views: {uid seen, from, time}, oldest first
    final Map<String, Map<String, Object>> families = new LinkedHashMap<>();
    /** Words the server holds as sensitive: a family or group name holding one is refused (family_check_family_name). */
    final Set<String> sensitiveWords = new LinkedHashSet<>(List.of("赌博"));
    final Map<String, Map<String, Object>> guesses = new LinkedHashMap<>();  // rid -> running guessing game
    final List<Map<String, Object>> messages = new ArrayList<>();
    final List<Map<String, Object>> withdrawals = new ArrayList<>(); // cash taken out of the wallet, newest first
    final Map<String, String[]> sms = new LinkedHashMap<>();       // phone -> {sid, code}
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    final Map<String, Map<String, Long>> fanClubs = new LinkedHashMap<>(); // host uid -> member uid -> end (ms)
    final Map<String, Set<String>> blacks = new LinkedHashMap<>(); // uid -> the users that uid has blocked
    final Map<String, List<Map<String, Object>>> purchases = new LinkedHashMap<>(); // uid -> gifts bought, oldest first
    final Map<String, List<Map<String, Object>>> albums = new LinkedHashMap<>();    // uid -> album pictures, newest first
    public final Map<String, String> pushTokens = new LinkedHashMap<>();  // uid -> "platform:clientId"
    /** Users the server holds until they pass a picture-code check: their requests answer 24 (a test may add one). */
    public final Set<String> mustVerify = Collections.synchronizedSet(new LinkedHashSet<>());
    /** The device of each user held for a picture-code check (the request answered 24 named it): its check lifts the hold. */
    final Map<String, String> heldDevices = new LinkedHashMap<>();
    /** The accompaniment themes by id, each in a class and holding songs (common_banzou_class, common_banzou_theme). */
    final Map<String, Object> songThemes = map("601", map("class", "风格", "title", "抒情", "bzids", List.of("501", "503")),
            "602", map("class", "风格", "title", "流行", "bzids", List.of("502")),
            "603", map("class", "语言", "title", "英语", "bzids", List.of("501", "502", "503")));
    /** Users with a VIP rank (their extension carries vip 1): none in this data set (a test may add one). */
    public final Set<String> vips = Collections.synchronizedSet(new LinkedHashSet<>());
    /** The latest published app version that getapkinfo answers (a test may set a newer one). */
    public volatile String apkVersion = "1.0.0";
    public volatile boolean apkForce = false;
    private final AtomicInteger ids = new AtomicInteger(90000);
    private final SecureRandom random = new SecureRandom();

    public static synchronized StandInData get() {
        if (instance == null)
            instance = new StandInData();
        return instance;
    }

    /** Back to the first data set (for tests that need a clean state). */
    public static void reset() {
        instance = null;
    }

    /** Names uid a co-owner of the room (an admin of it, as its owner): the room's info carries it. */
    public static void coOwner(String rid, String uid) {
        get().rooms.get(rid).put("cpowner", get().userView(uid, null));
    }

    /** Puts uid on the room's host mic (as once the user took it): the room's info carries it. */
    public static void hostMic(String rid, String uid) {
        get().rooms.get(rid).put("hostmic", map("status", 1, "user", get().userView(uid, null)));
    }

    /** The user invited to the room's host mic who hasn't answered yet (HostMicAnswers), or null. */
    public static String hostMicInvitee(String rid) {
        return (String) get().rooms.get(rid).get("hostmic_invite");
    }

    private StandInData() {
        addUser("10001", "lin", "Lin", 1, PHONE_USER_PHONE);
        addUser("10002", "mei", "Mei", 2, "13800000002");
        addUser("10003", "bo", "Bo", 1, "13800000003");
        follow("10002", "10001");
        follow("10001", "10003");
        balance.put("10001", 500);
        balance.put("10002", 300); // Mei sends red bags into the rooms she is in
        addSong("501", "Moon River", "Singer A");
        addSong("502", "Blue Sky", "Singer B");
        addSong("503", "Little Star", "Singer C");
        songs.get("503").put("hasPitch", 0); // no pitch file: recorded unscored
        addSong("11161759", "清唱", ""); // the Sing tab's 清唱 (singing without accompaniment): by its id alone, in no list
        aCappella = songs.remove("11161759");
        aCappella.put("hasPitch", 0);
        songs.get("501").put("hashc", 1); // parted for two voices: a room can sing it as a chorus
        songs.get("501").put("enhcpath", ""); // no file of its chorus parts: both voices sing each line
        // the climax of the first song: its second lyric line
        songs.get("501").put("climax", map("id", "501", "begin_line", 1, "end_line", 1, "start_time", 5000, "end_time", 9000,
                "offset_time", 0));
        Map<String, Object> t1 = addTopic("10002", "My first song", "501");
        Map<String, Object> t2 = addTopic("10003", "Evening practice", "502");
        addComment(String.valueOf(t1.get("tid")), "10003", "Lovely voice", null);
        // a comment with a video clip (the thread plays it; a tap opens the comment video player)
        addComment(String.valueOf(t2.get("tid")), "10002", "My clip", null).put("media_content", List.of(map("rid", 7,
                "type", "video", "url", url("clip_harbour.mp4"), "cover", url("clip.png"), "resolution", "320x240")));
        addRoom("2001", "Show room", "show", "10002");
        rooms.get("2001").put("vip_gifts", "1"); // gifts in it are for the room's VIPs (guibin)
        addRoom("2002", "Full show room", "fullshow", "10003");
        rooms.get("2002").put("phone_check", "1"); // its socket lets in only users who passed the phone check
        addRoom("2003", "Multi room", "multi", "10002").put("maxuser", 8); // a multi room has 4, 6, 8 or 10 seats
        addRoom("2004", "Karaoke room", "user", "10003");
        rooms.get("2004").put("vips", new ArrayList<>(List.of("10002"))); // the room's VIPs (its VIP list)
        rooms.get("2004").put("game_enabled", 1); // its input has a game board, offering the dice (common_gameconfig)
        rooms.get("2004").put("roomdicecfg", List.of("1"));
        rooms.get("2004").put("livegames", new ArrayList<>(List.of(map("type", "baomai", "ver", 1, "data", // mic defence offered, not running
                map("status", "stop", "duration_text", "30s", "duration_options", List.of("30s", "60s", "120s"))))));
        rooms.get("2004").put("emoji_level", 0); // its animated emotes are open to every level
        addRoom("2005", "Lin's room", "user", "10001").put("host_mic_enabled", 1); // its owner may take its host mic (HostMicAnswers)
        addRoom("2006", "Featured show", "show", "10002"); // live now: its host is on the mic (the featured feed shows it)
        rooms.get("2006").put("hostmic", map("status", 1, "user", userView("10002", null)));
        rooms.get("2006").put("micnt", 1);
        addRoom("2007", "Lin's show", "show", "10001").put("owner_mic_only", 1); // its mic is its owner's: the owner goes live from a preview
        addRoom("2008", "Singers' room", "user", "10002").put("fid", "3001"); // the Singers family's room, with its ranked match (closed)
        rooms.get("2008").put("livegames", new ArrayList<>(List.of(map("type", "match", "ver", 1, "data", map("status", "close")))));
        // the multi room's modes, which the room's info sets: a CP room (its two first seats side by side), theater
        // mode (a row of small seats) and vibe mode (its top_mic first seats in a top row over the grid, with the game's badge)
        addRoom("2009", "CP room", "multi", "10002").putAll(map("maxuser", 8, "cproom", "1"));
        addRoom("2010", "Theater room", "multi", "10002").putAll(map("maxuser", 8, "cproom", "2"));
        addRoom("2011", "Vibe room", "multi", "10002").putAll(map("maxuser", 10, "vibe_game", map("id", 1, "name", "Vibe",
                "top_mic", 2, "total_mic", 10, "target_reward", map("type", "gift", "reward_icon", url("gift_1.png")), "vibe_game_pg", 30)));
        addGift("1", "Flower", 1);
        gifts.get("1").put("multi", "1"); // sent in numbers: the panel shows its count picker
        addGift("2", "Cake", 10);
        addGift("3", "Car", 100);
        addGift("4", "Roadster", 300);
        gifts.get("4").put("type", "vehicle_a"); // bought for 30 days at a time (live_buyvehicle)
        addGift("5", "Red bag", 0); // opens the red bag set-up: its kinds, limits and defaults (live_create_hongbao)
        gifts.get("5").putAll(map("type", "hongbao", "hbitems", List.of(map("type", "all", "min_amount", 10, "max_amount", 1000,
                "default_amount", 100, "min_count", 1, "max_count", 10, "default_count", 2, "comment_list", List.of("Good luck"),
                "duration_list", List.of(map("value", 0, "name", "now")),
                // what a work's bag asks of its grabbers (PlayerRedBagDialog): a comment on the work; a gift, any or not a flower
                "reply_options", List.of(map("value", 0, "option", "Not needed"), map("value", 1, "option", "A comment on the work")),
                "gift_options", List.of(map("value", 0, "option", "Not needed"), map("value", 1, "option", "Any gift"),
                        map("value", 2, "option", "A gift that isn't a flower"))))));
        Map<String, Object> f = map("fid", "3001", "rid", "2008", "name", "Singers", "family_name", "Singers", "uid", "10002", "members", new ArrayList<>(List.of("10002", "10003")),
                "group_id", "@TGS#3001", "level", 1, "notice", "Welcome", "icon", url("face_10002.png"));
        families.put("3001", f);
        messages.add(map("id", String.valueOf(ids.incrementAndGet()), "uid", "10002", "touid", "10001", "content", "Hello",
                "dateline", System.currentTimeMillis() / 1000));
        // the phone user's history: Mei looked at Lin's profile yesterday, Bo sent Lin a cake
        visits.add(map("uid", "10001", "from", "10002", "time", System.currentTimeMillis() / 1000 - 86400));
        giftsGot.add(map("touid", "10001", "from", "10003", "gid", "2", "count", 1, "time", System.currentTimeMillis() / 1000 - 3600));
        withdrawals.add(map("uid", "10001", "title", "提现到微信", "money", "10元", "apptime", "2026-12-01 10:00", "status", 1, "status_desc", "已到账"));
        FeedAnswers.addVideoPost(this);
    }

    // ---------------------------------------------------------------- data set builders

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2)
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    static String url(String name) {
        return StandInServer.start() + "/files/" + name;
    }

    private void addUser(String uid, String username, String nickname, int gender, String phone) {
        users.put(uid, map("uid", uid, "username", username, "nickname", nickname, "name", nickname, "full", nickname, "password", "e10adc3949ba59abbe56e057f20f883e",
                "gender", gender, "face", url("face_" + uid + ".png"), "face_small", url("face_" + uid + ".png"),
                "face_original", url("face_" + uid + ".png"), "signature", "", "province", "", "birthday", "",
                "level", 1, "levelname", "", "auth", "", "roomid", "-1", "phone", phone));
        phones.put(phone, uid);
        follows.put(uid, new LinkedHashSet<>());
        balance.put(uid, 0);
    }

    private void follow(String uid, String touid) {
        follows.get(uid).add(touid);
    }

    private Map<String, Object> song(String bzid) {
        return aCappella.get("bzid").equals(bzid) ? aCappella : songs.get(bzid);
    }

    public void addSong(String bzid, String name, String singer) {
        // uid: the key the app keeps a downloaded accompaniment under (a list row's "sing" downloads by it)
        songs.put(bzid, map("bzid", bzid, "id", bzid, "uid", bzid, "name", name, "singer", singer, "bztime", 180, "duration", 180,
                "path", url("bz_" + bzid + ".wav"), "fileurl", url("bz_" + bzid + ".wav"), "baseURL", url("bz_" + bzid + ".wav"), "mp3", url("bz_" + bzid + ".wav"),
                "lrcpath", url("lrc_" + bzid + ".lrc"), "lyric", url("lrc_" + bzid + ".lrc"), "lyric_path", url("lrc_" + bzid + ".lrc"), "haslyric", 1,
                "pitchPath", url("pitch_" + bzid + ".txt"), "hasPitch", 1, "singerpic", url("face_10001.png"), "size", accompaniment(180).length));
    }

    Map<String, Object> addTopic(String uid, String content, String bzid) {
        String tid = String.valueOf(ids.incrementAndGet());
        Map<String, Object> t = map("tid", tid, "id", tid, "uid", uid, "content", content, "type", "first", "fcid", tid,
                "bzid", bzid, "song_name", bzid == null ? "" : songs.get(bzid).get("name"),
                "song_singer", bzid == null ? "" : songs.get(bzid).get("singer"),
                "addtime", System.currentTimeMillis() / 1000, "replys", 0, "forwards", 0, "like", 0, "is_top", 0, "enableDanMu", 1,
                "path", bzid == null ? "" : url("bz_" + bzid + ".wav"));
        if (bzid != null) { // the work's recording and the lyric the player shows along
            t.put("song_url", url("bz_" + bzid + ".wav"));
            t.put("lyrc_url", url("lrc_" + bzid + ".lrc"));
        }
        topics.put(tid, t);
        comments.put(tid, new ArrayList<>());
        likes.put(tid, new LinkedHashSet<>());
        return t;
    }

    /** A comment on work tid, or (tid a comment's) a reply kept with that comment. */
    Map<String, Object> addComment(String tid, String uid, String content, String touid) {
        String id = String.valueOf(ids.incrementAndGet());
        Map<String, Object> c = map("tid", id, "ptid", id, "roottid", tid, "totid", tid, "uid", uid, "touid", touid,
                "content", content, "dateline", System.currentTimeMillis() / 1000, "type", "reply", "reply", 0, "like", 0,
                "user", userView(uid, null), "touser", touid == null ? null : userView(touid, null));
        comments.computeIfAbsent(tid, k -> new ArrayList<>()).add(c);
        likes.put(id, new LinkedHashSet<>());
        return c;
    }

    private Map<String, Object> addRoom(String rid, String name, String type, String owner) {
        Map<String, Object> r = map("rid", rid, "roomid", rid, "name", name, "roomname", name, "type", type, "roomtype", type,
                "owner", userView(owner, null), "usercount", 0, "maxuser", 200, "micnt", 0, "img_path_m", url("face_" + owner + ".png"),
                "img_path_s", url("face_" + owner + ".png"), "onmic_media_type", "audio", "heartbeat", 5, "status", 1,
                "welcome", "Welcome to " + name, "needpwd", 0, "password", "", "roomback_dress_url", url("roomback_" + rid + ".html"));
        rooms.put(rid, r);
        return r;
    }

    /** The gift panel's count picker: the offered counts and the most one may type. */
    private static Map<String, Object> giftCounts() {
        return map("max_count", 99, "giftcount_text_list", List.of(map("count", 10, "count_text", "ten"), map("count", 66, "count_text", "lucky")));
    }

    private void addGift(String gid, String name, int price) {
        gifts.put(gid, map("gid", gid, "id", gid, "name", name, "price", price, "money", price, "giftvalue", price,
                "icon", url("gift_" + gid + ".png"), "iconpath_s", url("gift_" + gid + ".png"), "onsale", 1));
    }

    // ---------------------------------------------------------------- envelopes

    /** Uploaded resources of posts: resource id to the name of the stored file. */
    final Map<String, String> resources = new LinkedHashMap<>();
    /** Blocks of unfinished chunked uploads by md5 (null for a block not yet received). */
    final Map<String, byte[][]> chunks = new LinkedHashMap<>();
    static final int BLOCK_SIZE = 256 * 1024;

    private Map<String, Object> resourceUpload(String key, Map<String, String> params, Map<String, byte[]> files) {
        byte[] part = files.isEmpty() ? null : files.values().iterator().next();
        if (key.equals("upload_image_upload")) {
            return map("rid", Integer.parseInt(storeResource(part == null ? new byte[0] : part)));
        }
        String md5 = p(params, "md5");
        long size = Long.parseLong(p(params, "res_size") == null ? "0" : p(params, "res_size"));
        byte[][] blocks = chunks.get(md5);
        if (blocks == null) {
            blocks = new byte[(int) Math.max(1, (size + BLOCK_SIZE - 1) / BLOCK_SIZE)][];
            chunks.put(md5, blocks);
        }
        if (key.equals("upload_mv_upload") && part != null) {
            int block = Integer.parseInt(p(params, "block") == null ? "0" : p(params, "block"));
            if (block >= 0 && block < blocks.length)
                blocks[block] = part;
        }
        StringBuilder bank = new StringBuilder();
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        for (byte[] b : blocks) {
            bank.append(b == null ? '0' : '1');
            if (b != null)
                all.write(b, 0, b.length);
        }
        if (bank.indexOf("0") < 0) {
            chunks.remove(md5);
            String rid = storeResource(all.toByteArray());
            return map("status", 1, "rid", Integer.parseInt(rid), "bank", bank.toString(), "estimated_time", 0);
        }
        return map("status", 0, "rid", 0, "block_size", BLOCK_SIZE, "bank", bank.toString());
    }

    private String storeResource(byte[] data) {
        String rid = String.valueOf(ids.incrementAndGet());
        String name = "upload_" + rid;
        uploads.put(name, data);
        resources.put(rid, name);
        return rid;
    }

    static Map<String, Object> ok(Object result) {
        return map("result", result);
    }

    static Map<String, Object> error(int code, String msg) {
        return map("error", msg, "code", code, "errmsg", msg);
    }

    // ---------------------------------------------------------------- requests

    static String p(Map<String, String> params, String... names) {
        for (String n : names) {
            String v = params.get(n);
            if (v != null && !v.isEmpty())
                return v;
        }
        return null;
    }

    /**
     * The phone a request names: plain digits, or as the login screens send it, base64 of
     * "phone=<digits>&ts=<millis>" (QueryEnCode.base64_encode_xor with an empty key).
     */
    static String phone(Map<String, String> params, String... names) {
        String v = p(params, names);
        if (v == null || v.matches("\\+?\\d+"))
            return v;
        try {
            String q = new String(java.util.Base64.getDecoder().decode(v), StandardCharsets.UTF_8);
            for (String kv : q.split("&"))
                if (kv.startsWith("phone="))
                    return kv.substring("phone=".length());
        } catch (IllegalArgumentException ignored) {
        }
        return v;
    }

    private String me(Map<String, String> params) {
        String sig = p(params, "sig", "__API__[sig]", "token");
        return sig == null ? null : tokens.get(sig);
    }

    public synchronized String smsCode(String phone) {
        String[] s = sms.get(phone);
        return s == null ? null : s[1];
    }

    /** A user as others see them (nickname, face ...), or null: what the IM stand-in shows of a group member. */
    public synchronized Map<String, Object> user(String uid) {
        return userView(uid, null);
    }

    /** A group chat text uid sent (through the IM stand-in): it counts as the words of the group's red bags. */
    public synchronized void saidInGroup(String group, String uid, String text) {
        GiftAnswers.said(this, "group", group, uid, text);
    }

    /** The members of the family whose IM group is group (made, joined; none once left or removed), or null if no family's. */
    @SuppressWarnings("unchecked")
    public synchronized List<String> familyGroupMembers(String group) {
        for (Map<String, Object> f : families.values())
            if (f.get("group_id").equals(group))
                return new ArrayList<>((List<String>) f.get("members"));
        return null;
    }

    /** The private messages from and to uid, oldest first: what the IM stand-in's server holds for the user. */
    public synchronized List<Map<String, Object>> messagesOf(String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : messages)
            if (uid.equals(m.get("uid")) || uid.equals(m.get("touid")))
                out.add(new LinkedHashMap<>(m));
        return out;
    }

    Map<String, Object> userView(String uid, String viewer) {
        Map<String, Object> u = users.get(uid);
        if (u == null)
            return null;
        Map<String, Object> v = new LinkedHashMap<>(u);
        v.remove("phone");
        v.remove("password");
        int fans = 0;
        for (Set<String> s : follows.values())
            if (s.contains(uid))
                fans++;
        v.put("fans_count", fans);
        v.put("follow_count", follows.get(uid).size());
        for (Map<String, Object> f : families.values()) // the family the user is in (made, joined; none once left or dissolved)
            if (((List<?>) f.get("members")).contains(uid)) {
                v.put("clubId", f.get("fid"));
                v.put("group_id", f.get("group_id")); // the family's IM group: the user's group chat
            }
        if (viewer != null) {
            boolean a = follows.get(viewer) != null && follows.get(viewer).contains(uid);
            boolean b = follows.get(uid).contains(viewer);
            // relation: 0 none, 1 I follow, 2 follows me, 3 both
            v.put("relation", String.valueOf((a ? 1 : 0) + (b ? 2 : 0)));
            v.put("isFollow", a ? 1 : 0);
            v.put("isFollowed", b ? 1 : 0);
        }
        if (vips.contains(uid)) { // a VIP rank shows in the user's extension, which the app reads it from
            @SuppressWarnings("unchecked") Map<String, Object> ext = new LinkedHashMap<>(u.get("extension") instanceof Map ? (Map<String, Object>) u.get("extension") : Map.of());
            ext.put("vip", 1);
            v.put("extension", ext);
        }
        return v;
    }

    private Map<String, Object> relation(String uid, String viewer) {
        Map<String, Object> v = userView(uid, viewer);
        return map("relation", v.get("relation"), "isFollow", v.get("isFollow"), "isFollowed", v.get("isFollowed"));
    }

    List<Object> userList(Iterable<String> uids, String viewer) {
        List<Object> out = new ArrayList<>();
        for (String u : uids)
            if (users.containsKey(u))
                out.add(userView(u, viewer));
        return out;
    }

    Map<String, Object> topicView(Map<String, Object> t, String viewer) {
        Map<String, Object> v = new LinkedHashMap<>(t);
        String tid = (String) t.get("tid");
        Map<String, Object> u = users.get(t.get("uid"));
        if (u != null)
            for (String k : new String[]{"nickname", "username", "full", "face", "face_small", "face_original", "gender", "level", "signature"})
                v.put(k, u.get(k));
        if (u != null && u.containsKey("danmu")) // the author's danmu switch (WorkMenuAnswers keeps it)
            v.put("enableDanMu", u.get("danmu"));
        v.put("extension", u != null && u.get("extension") instanceof Map ? u.get("extension") : map()); // the author's, always an object
        v.put("real_content", t.get("content")); // the post's own words, as the rows show them
        v.put("replys", comments.get(tid).size());
        v.put("like", likes.get(tid).size());
        v.put("liked", viewer != null && likes.get(tid).contains(viewer) ? 1 : 0);
        ZoneTabsAnswers.view(this, t, v, viewer); // the work a forward carries, its forwards, whether the viewer keeps it
        if (t.get("combined_topics") != null) // a chorus part: the invitation it was sung to, with its singer
            v.put("combined_topics", topicView((Map<String, Object>) t.get("combined_topics"), viewer));
        return v;
    }

    List<Object> topicList(String uidFilter, String viewer) {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>(topics.values());
        Collections.reverse(all);
        for (Map<String, Object> t : all)
            if (uidFilter == null || uidFilter.equals(t.get("uid")))
                out.add(topicView(t, viewer));
        return out;
    }

    Map<String, Object> roomView(Map<String, Object> r) {
        Map<String, Object> v = new LinkedHashMap<>(r);
        v.put("usercount", RoomSocketStandIn.memberCount(String.valueOf(r.get("rid"))));
        if (families.containsKey(r.get("fid"))) // a family's room: with the family's IM group
            v.put("group_id", families.get(r.get("fid")).get("group_id"));
        return v;
    }

    private List<Object> roomList(String type) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : rooms.values())
            if (type == null || type.equals(r.get("type")))
                out.add(roomView(r));
        return out;
    }

    Map<String, Object> login(String uid, int isNew) {
        String sig = "sig" + uid + "x" + Integer.toHexString(random.nextInt());
        tokens.put(sig, uid);
        Map<String, Object> u = userView(uid, uid);
        u.put("token", sig);
        return map("result", u, "sig", sig, "new", isNew);
    }

    private boolean codeMatches(String phone, String sid, String code) {
        String[] s = phone == null ? null : sms.get(phone);
        return s != null && s[1].equals(code) && (sid == null || s[0].equals(sid));
    }

    /** Answers one endpoint key. */
    public synchronized Map<String, Object> answer(String key, Map<String, String> params, Map<String, byte[]> files) {
        String me = me(params);
        if (me != null && mustVerify.contains(me) && !key.startsWith("common_valid")) {
            heldDevices.put(String.valueOf(params.get("device_id")), me);
            return error(24, "account needs verification");
        }
        String uid = p(params, "dst_uid", "touid", "fuid", "uid", "userid", "tuid");
        String tid = p(params, "tid", "id", "roottid", "totid", "fcid");
        String rid = p(params, "rid", "roomid", "room");

        if (key.startsWith("common_smscode")) {
            String phone = phone(params, "phone");
            if (phone == null && me != null)
                phone = (String) users.get(me).get("phone");
            if (phone == null)
                return error(1, "phone missing");
            String sid = "sms" + ids.incrementAndGet();
            String code = String.format("%06d", random.nextInt(1000000)); // the code screens take six digits
            sms.put(phone, new String[]{sid, code});
            String bound = phones.get(phone);
            String purpose = p(params, "purpose");
            boolean bind = purpose != null && (purpose.contains("bind") || purpose.contains("reg"));
            return ok(map("smssid", sid, "bindinfo", map("uid", bind && bound != null ? bound : "")));
        }
        switch (key) {
            // ------------------------------------------------ sign-in
            case "user_register_phone": {
                String phone = phone(params, "phone");
                if (!codeMatches(phone, p(params, "sid"), p(params, "code")))
                    return error(25, "verification code is wrong");
                sms.remove(phone);
                String u = phones.get(phone);
                int isNew = 0;
                if (u == null) {
                    u = String.valueOf(ids.incrementAndGet());
                    addUser(u, "u" + u, "User" + u, 0, phone);
                    isNew = 1;
                }
                return login(u, isNew);
            }
            case "user_login": {
                String name = p(params, "__API__[username]", "username");
                for (Map<String, Object> u : users.values())
                    if ((u.get("username").equals(name) || u.get("phone").equals(name))
                            && MainAnswers.passwordMatches(name, String.valueOf(u.get("password")), p(params, "__API__[password]", "password")))
                        return login((String) u.get("uid"), 0);
                return error(2, "wrong user name or password");
            }
            case "user_logout":
                tokens.remove(p(params, "sig"));
                return ok(map());
            case "user_bindphone":
            case "user_auth":
            case "common_exchangephone":
            case "common_validatesms":
            case "common_clearsig":
            case "common_unregister_v2": {
                String phone = phone(params, "phone", "openkey");
                if (phone == null && me != null)
                    phone = (String) users.get(me).get("phone");
                if (!codeMatches(phone, p(params, "sid", "smssid"), p(params, "code", "smscode")))
                    return error(25, "verification code is wrong");
                sms.remove(phone);
                if (key.equals("user_auth") && me != null)
                    phoneChecked.add(me);
                if (key.equals("user_bindphone") && me != null) {
                    phones.put(phone, me);
                    users.get(me).put("phone", phone);
                    MainAnswers.setPassword(this, me, params);
                }
                if (me != null && (key.equals("common_clearsig") || key.equals("common_unregister_v2"))) {
                    tokens.values().removeIf(me::equals); // every device is signed out
                    if (key.equals("common_unregister_v2"))
                        phones.remove(phone);             // the account is gone: the phone signs up anew
                }
                if (key.equals("common_validatesms"))
                    return map("code", 0, "result", map()); // the change-phone step reads a top-level code
                // an account is deleted for good a week after the request
                return ok(map("deadline", key.equals("common_unregister_v2") ? java.time.LocalDate.now().plusDays(7).toString() : ""));
            }
            case "user_authinfo":
            case "user_idauth":
                return ok(map("auth", me != null && users.get(me).get("phone") != null ? 1 : 0,
                        "is_auth", me != null && users.get(me).get("idauth") != null ? 1 : 0)); // the real-name form sets idauth
            // ------------------------------------------------ users and relations
            case "user_info":
            case "user_simple_user_info":
            case "user_cphome":
            case "level_userdetail": {
                Map<String, Object> u = userView(uid != null ? uid : me, me);
                if (u != null && me != null && me.equals(uid != null ? uid : me))
                    u.put("phone", users.get(me).get("phone")); // the owner reads their own phone
                if (key.equals("user_info") && u != null && me != null && !me.equals(uid) && uid != null)
                    visits.add(map("uid", uid, "from", me, "time", System.currentTimeMillis() / 1000));
                return u == null ? error(404, "no such user") : ok(u);
            }
            case "user_simple_users_info": {
                List<String> l = new ArrayList<>();
                String uids = p(params, "uids");
                if (uids != null)
                    Collections.addAll(l, uids.split(","));
                return ok(userList(l, me));
            }
            case "user_modify":
            case "user_modifynickname":
            case "user_modifyface":
            case "user_homeimage": {
                if (me == null)
                    return error(23, "please log in");
                Map<String, Object> u = users.get(me);
                for (String k : new String[]{"nickname", "signature", "gender", "birthday", "province"}) {
                    String v = p(params, k);
                    if (v != null)
                        u.put(k, k.equals("gender") ? Integer.parseInt(v) : v);
                }
                if (u.containsKey("nickname"))
                    u.put("full", u.get("nickname"));
                if (!files.isEmpty()) {
                    String name = "upload_" + ids.incrementAndGet() + ".png";
                    uploads.put(name, files.values().iterator().next());
                    u.put("face", url(name));
                    u.put("face_small", url(name));
                    u.put("face_original", url(name));
                }
                return ok(userView(me, me));
            }
            case "user_follownew":
            case "user_subscribe":
            case "user_followdel":
            case "user_unsubscribe": {
                if (me == null)
                    return error(23, "please log in");
                if (uid == null || !users.containsKey(uid))
                    return error(404, "no such user");
                if (key.equals("user_follownew") || key.equals("user_subscribe"))
                    follows.get(me).add(uid);
                else
                    follows.get(me).remove(uid);
                return ok(relation(uid, me));
            }
            case "user_relationship":
                return ok(uid == null || !users.containsKey(uid) ? map("relation", "0") : relation(uid, me));
            case "user_follow":
            case "user_user_friends":
            case "user_subscription":
            case "user_follow_short":
            case "user_focusfriend": { // the short list of the users I follow (SimpleUserList)
                String who = uid != null ? uid : me;
                List<Object> l = who == null ? new ArrayList<>() : userList(follows.get(who), me);
                return ok(map("count", l.size(), "users", l, "follows", l));
            }
            case "user_fans": {
                String who = uid != null ? uid : me;
                List<String> fans = new ArrayList<>();
                for (Map.Entry<String, Set<String>> e : follows.entrySet())
                    if (e.getValue().contains(who))
                        fans.add(e.getKey());
                if (me != null && me.equals(who)) // the user reads their own fans: the notification poll counts new fans from here
                    partData.put("fansRead" + me, new LinkedHashSet<>(fans));
                List<Object> l = userList(fans, me);
                return ok(map("count", l.size(), "users", l, "fans", l));
            }
            case "user_search":
            case "hot_people":
            case "live_hotdaren": {
                String q = p(params, "keyword", "key", "q", "name");
                List<String> l = new ArrayList<>();
                for (Map<String, Object> u : users.values())
                    if (q == null || String.valueOf(u.get("nickname")).toLowerCase().contains(q.toLowerCase()))
                        l.add((String) u.get("uid"));
                List<Object> out = userList(l, me);
                return ok(map("count", out.size(), "users", out));
            }
            // ------------------------------------------------ works, feed, comments
            case "hot_today_selected":
            case "hot_zone_topics":
            case "hot_rank_topics":
            case "weibo_recommend":
            case "user_myfriend_topics":
            case "user_recent_topics":
            case "user_recent_topics_withtop": { // a user's works (the zone's works tab)
                List<Object> l = topicList(key.startsWith("user_recent_topics") ? uid : null, me);
                if (key.endsWith("_withtop")) // the pinned works first (WorkMenuAnswers keeps the pins)
                    l.sort(java.util.Comparator.comparing(t -> !Integer.valueOf(1).equals(((Map<?, ?>) t).get("is_top"))));
                return ok(map("count", l.size(), "withrecommend", 0, "topics", l));
            }
            case "weibo_show_with_combined":
            case "weibo_show": {
                Map<String, Object> t = topics.get(tid);
                return t == null ? error(404, "no such work") : ok(topicView(t, me));
            }
            case "weibo_topic_comments":
            case "weibo_song_comments_asc":
            case "weibo_song_post_reply":
            case "weibo_song_post_reply_asc": {
                List<Map<String, Object>> l = new ArrayList<>(tid == null ? List.of() : comments.getOrDefault(tid, List.of()));
                // comments newest first, a thread's replies (_asc) oldest first; the app asks for the next page
                // past the last one it holds (id_max below it, id_min above it) and gets none twice
                boolean thread = key.equals("weibo_song_post_reply_asc");
                if (!thread)
                    Collections.reverse(l);
                String max = p(params, "id_max"), min = p(params, "id_min");
                l.removeIf(c -> {
                    long id = Long.parseLong(String.valueOf(c.get("tid")));
                    return max != null && (thread ? id >= Long.parseLong(max) : id > Long.parseLong(max))
                            || min != null && (thread ? id <= Long.parseLong(min) : id < Long.parseLong(min));
                });
                for (Map<String, Object> c : l)
                    c.put("like", likes.get(String.valueOf(c.get("tid"))).size());
                int sum = tid == null ? 0 : comments.getOrDefault(tid, List.of()).size();
                return ok(map("sum", sum, "count", l.size(), "top", new ArrayList<>(), "posts", new ArrayList<>(l),
                        "post", MainAnswers.comment(this, tid)));
            }
            case "weibo_new":
            case "weibo_new_comment":
            case "weibo_new_record":
            case "weibo_song_post": {
                if (me == null)
                    return error(23, "please log in");
                String content = p(params, "content", "msg", "text");
                String target = p(params, "roottid", "totid", "tid");
                if (target != null && topics.containsKey(target))
                    GiftAnswers.said(this, "tid", target, me, "REPLY_TOPIC");
                if (target != null && (topics.containsKey(target) || MainAnswers.comment(this, target) != null))
                    return ok(MainAnswers.reply(this, target, me, content == null ? "" : content, params));
                if (target != null || key.contains("comment"))
                    return error(404, "no such work");
                return ok(topicView(addTopic(me, content == null ? "" : content, p(params, "bzid")), me));
            }
            case "weibo_del": {
                if (me == null)
                    return error(23, "please log in");
                if (topics.containsKey(tid) && me.equals(topics.get(tid).get("uid"))) {
                    topics.remove(tid);
                    comments.remove(tid);
                } else {
                    for (List<Map<String, Object>> l : comments.values())
                        l.removeIf(c -> String.valueOf(c.get("tid")).equals(tid) && me.equals(c.get("uid")));
                }
                return ok(map());
            }
            case "weibo_like":
            case "weibo_add_like":
            case "weibo_add_dislike": {
                if (me == null)
                    return error(23, "please log in");
                if (!likes.containsKey(tid))
                    return error(404, "no such work");
                if (key.equals("weibo_add_dislike"))
                    likes.get(tid).remove(me);
                else
                    likes.get(tid).add(me);
                return ok(map("like", likes.get(tid).size(), "tid", tid));
            }
            case "upload_image_upload":
            case "upload_mv_upload":
            case "upload_mv_check_status": {
                // A post's picture (whole) or video/gif (in blocks of block_size, keyed by md5):
                // the answer names the resource id once all blocks are in, else the block map.
                if (me == null)
                    return error(23, "please log in");
                return ok(resourceUpload(key, params, files));
            }
            case "weibo_newNews": {
                // Releases a post: its text and, with resid, the uploaded picture or video.
                if (me == null)
                    return error(23, "please log in");
                String content = p(params, "content");
                Map<String, Object> t = addTopic(me, content == null ? "" : content, null);
                String resid = p(params, "resid");
                t.put("fctype", 3); // a post of one's own (not a song)
                if (resid != null && resources.containsKey(resid)) {
                    t.put("img_path", url(resources.get(resid)));
                    t.put("media_content", List.of(FeedAnswers.media(resid, url(resources.get(resid)), uploads.get(resources.get(resid)))));
                }
                return ok(topicView(t, me));
            }
            case "upload_upload":
            case "upload_upload_request": {
                Map<String, Object> work = RecordAnswers.workUpload(this, me, params, files);
                if (work != null)
                    return work;
                if (me == null)
                    return error(23, "please log in");
                String name = "upload_" + ids.incrementAndGet();
                uploads.put(name, files.isEmpty() ? new byte[0] : files.values().iterator().next());
                Map<String, Object> r = map("url", url(name), "path", url(name), "status", 1);
                if (!key.equals("upload_image_upload")) {
                    Map<String, Object> t = addTopic(me, p(params, "content", "title") == null ? "" : p(params, "content", "title"), null);
                    t.put("path", url(name));
                    r.put("tid", t.get("tid"));
                }
                return ok(r);
            }
            // ------------------------------------------------ songs
            case "search_song":
            case "search_search_all":
            case "search_all":
            case "hot_banzou":
            case "category_choose_song": {
                String q = p(params, "keyword", "key", "word", "q");
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : songs.values())
                    if (q == null || (s.get("name") + " " + s.get("singer")).toLowerCase().contains(q.toLowerCase()))
                        l.add(s);
                return ok(map("count", l.size(), "page", 1, "page_next", 0, "songlist", l, "songs", l));
            }
            case "url_bzdetail":
            case "url_song":
            case "song_info":
            case "song_info_item": {
                Map<String, Object> s = song(p(params, "bzid", "id", "sid"));
                if (s != null && topics.containsKey(p(params, "fcid")) && "1".equals(topics.get(p(params, "fcid")).get("isinvite"))) {
                    s = new LinkedHashMap<>(s);   // an invitation's song (sung to it): the app keeps it apart from the accompaniment
                    s.remove("uid");
                    s.put("size", recording(topics.get(p(params, "fcid"))).length);   // its download (song_download): the invitation's recording
                    s.put("singer", users.get(topics.get(p(params, "fcid")).get("uid")).get("nickname"));   // sung by the invitation's singer
                }
                return s == null ? error(404, "no such song") : ok(s);
            }
            // ------------------------------------------------ MV themes (MV.getData)
            case "common_mveditconfig":
            case "common_mveditconfig_audio": {
                List<Object> zips = new ArrayList<>();
                for (int i = 1; i <= 2; i++) {
                    zips.add(map("id", "mvtheme_" + i, "title", "主题" + i, "res", url("mvtheme_" + i + ".zip"),
                            "icon", url("mvtheme_" + i + ".png"), "md5", md5(mvThemeZip(i)), "encrypt", false,
                            "filterid", "10000", "filterTitle", "原图", "filterImageUrl", url("filter_10000.png"), "type", 1));
                }
                List<Object> themes = new ArrayList<>();
                themes.add(map("title", "推荐", "zips", zips));
                return ok(map("themes", themes, "font_name", "PingFang_Bold", "default_font", url("PingFang_Bold.zip"),
                        "font_md5", md5(fontZip()), "guide_video", url("mv_guide.mp4")));
            }
            // ------------------------------------------------ record themes (GetThemesObject)
            case "user_record_theme":
            case "user_select_theme": {
                List<Object> themes = new ArrayList<>();
                for (int i = 1; i <= 2; i++) {
                    themes.add(map("themeid", "theme_" + i, "themename", "主题" + i, "weight", 1,
                            "url_android", url("mvtheme_" + i + ".zip"), "icon", url("theme_" + i + ".png"),
                            "themeicon", url("theme_" + i + ".png"), "powerpoint", 0, "videobg", false));
                }
                return ok(map("themes", themes, "defaultIndex", 0, "resources", new ArrayList<>()));
            }
            case "user_theme_resource": {
                String themeid = p(params, "themeid");
                List<Object> colors = new ArrayList<>();
                colors.add("#FFEC2D64");
                colors.add("#FFFFFFFF");
                return ok(map("themeid", themeid, "bg_url", url("theme_bg_" + themeid + ".png"),
                        "preview_url", url("theme_preview_" + themeid + ".png"), "music_fly", "", "music_tune", "",
                        "score_color", colors));
            }
            // ------------------------------------------------ rooms
            case "live_hotroom_v3":
            case "live_hostroom_v3": {
                List<Object> cats = new ArrayList<>();
                List<Object> tabs = new ArrayList<>(); // the home page's room pages read them as tabs
                for (String type : new String[]{"show", "fullshow", "multi", "user"}) {
                    cats.add(map("roomtitle", type, "tag", 1, "rooms", roomList(type)));
                    tabs.add(map("name", type, "rooms", roomList(type)));
                }
                return ok(map("category", cats, "list", cats, "rooms", roomList(null), "tabs", tabs));
            }
            case "live_hot_select_room":
            case "live_hotsingerroom":
            case "live_hotroom":
            case "live_simple_hotroom":
            case "live_liveroomlist":
            case "live_all_liveroom":
            case "live_randomliveroom":
            case "live_familyliveroomlist":
            case "room_list":
            case "hot_rooms": {
                List<Object> l = roomList(null);
                return ok(map("count", l.size(), "roomtitle", "", "rooms", l));
            }
            case "live_searchroom":
            case "search_room": {
                String q = p(params, "keyword"); // the rooms whose name holds the word or whose id is it
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> r : rooms.values())
                    if (q != null && (String.valueOf(r.get("name")).toLowerCase().contains(q.toLowerCase()) || q.equals(r.get("rid"))))
                        l.add(roomView(r));
                return ok(map("count", l.size(), "roomtitle", "", "rooms", l));
            }
            case "follow_rooms": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> r : rooms.values())
                    if (me != null && follows.get(me).contains(((Map<?, ?>) r.get("owner")).get("uid")))
                        l.add(roomView(r));
                return ok(map("count", l.size(), "roomtitle", "", "rooms", l));
            }
            case "live_getroominfo": {
                Map<String, Object> r = rooms.get(rid);
                return r == null ? error(404, "no such room") : ok(roomView(r));
            }
            case "live_myroom":
            case "live_getrid": { // the home menu's "My room": the user's room, made if the user has none
                if (me == null)
                    return error(23, "please log in");
                for (Map<String, Object> r : rooms.values())
                    if (((Map<?, ?>) r.get("owner")).get("uid").equals(me))
                        return ok(roomView(r));
                String newRid = String.valueOf(ids.incrementAndGet());
                String name = p(params, "name", "roomname");
                Map<String, Object> r = addRoom(newRid, name == null ? users.get(me).get("nickname") + "'s room" : name,
                        p(params, "type") == null ? "user" : p(params, "type"), me);
                users.get(me).put("roomid", newRid);
                return ok(roomView(r));
            }
            case "live_sigserver":
            case "hall_hallserver": {
                String hostPort = RoomSocketStandIn.start();
                int c = hostPort.lastIndexOf(':');
                return ok(map("addr", hostPort.substring(0, c), "port", Integer.parseInt(hostPort.substring(c + 1)),
                        "livesig", p(params, "sig") == null ? "" : p(params, "sig")));
            }
            // ------------------------------------------------ multi rooms: RTC channel, game socket
            case "live_agoraio": {
                // The app decodes the token as URL-encoded base64 of base64 (its xor key is empty).
                java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
                String token = b64.encodeToString(b64.encodeToString(("standin-" + (me == null ? "guest" : me))
                        .getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                Map<String, Object> video = map("videoWidht", 240, "videoHeight", 240, "framerate", 15);
                return ok(map("token", java.net.URLEncoder.encode(token, StandardCharsets.UTF_8), "appId", "standin",
                        "agora_rid", "standin-room", "songing_lyric_interval", 0, "video_4", video, "video_6", video));
            }
            case "live_siggameserver": {
                String hostPort = RoomSocketStandIn.start();
                int c = hostPort.lastIndexOf(':');
                return ok(map("addr", hostPort.substring(0, c), "port", Integer.parseInt(hostPort.substring(c + 1)),
                        "livesig", p(params, "sig") == null ? "" : p(params, "sig")));
            }
            // ------------------------------------------------ room guessing game (jingcai)
            case "livegame_jcstart": {
                if (me == null)
                    return error(23, "please log in");
                if (rid == null || !rooms.containsKey(rid))
                    return error(404, "no such room");
                List<Object> options = new ArrayList<>();
                List<Object> result = new ArrayList<>();
                try {
                    org.json.JSONArray a = new org.json.JSONArray(p(params, "options") == null ? "[]" : p(params, "options"));
                    for (int i = 0; i < a.length(); i++) {
                        options.add(a.optString(i));
                        result.add(map("name", a.optString(i), "total", 0, "rate", "1"));
                    }
                } catch (org.json.JSONException e) {
                    return error(1, "bad options");
                }
                if (options.size() < 2)
                    return error(1, "two answers at least");
                Map<String, Object> g = gifts.isEmpty() ? null : gifts.values().iterator().next();
                Map<String, Object> guess = map("status", "init", "title", p(params, "title"), "options", options,
                        "result", result, "duration", Integer.parseInt(p(params, "duration") == null ? "0" : p(params, "duration")),
                        "escaped", 0, "anchor", me, "entrygift", g == null ? "" : g.get("gid"),
                        "giftname", g == null ? "" : g.get("name"), "giftmoney", g == null ? 0 : g.get("price"), "resulturl", "");
                guesses.put(rid, guess);
                guessBroadcast(rid, guess);
                return ok(guess);
            }
            case "livegame_jcbet": {
                if (me == null)
                    return error(23, "please log in");
                Map<String, Object> guess = rid == null ? null : guesses.get(rid);
                if (guess == null || !("init".equals(guess.get("status")) || "running".equals(guess.get("status"))))
                    return error(404, "no running guess");
                int option = Integer.parseInt(p(params, "option") == null ? "-1" : p(params, "option"));
                int count = Integer.parseInt(p(params, "count") == null ? "1" : p(params, "count"));
                List<?> result = (List<?>) guess.get("result");
                if (option < 0 || option >= result.size() || count < 1)
                    return error(1, "no such answer");
                int cost = (Integer) guess.get("giftmoney") * count;
                if (balance.get(me) < cost)
                    return error(621, "not enough coins");
                balance.put(me, balance.get(me) - cost);
                @SuppressWarnings("unchecked")
                Map<String, Object> answer = (Map<String, Object>) result.get(option);
                answer.put("total", (Integer) answer.get("total") + cost);
                guess.put("status", "running");
                guessBroadcast(rid, guess);
                return ok(map("balance", balance.get(me)));
            }
            case "livegame_jcstop": {
                Map<String, Object> guess = rid == null ? null : guesses.get(rid);
                if (guess == null)
                    return error(404, "no guess");
                if (me == null || !me.equals(guess.get("anchor")))
                    return error(403, "only its host stops a guess");
                // The answer with the most on it wins.
                String winner = null;
                int best = -1;
                for (Object o : (List<?>) guess.get("result")) {
                    Map<?, ?> r = (Map<?, ?>) o;
                    if ((Integer) r.get("total") > best) {
                        best = (Integer) r.get("total");
                        winner = (String) r.get("name");
                    }
                }
                guess.put("status", "stop");
                guess.put("winner", winner);
                guessBroadcast(rid, guess);
                guesses.remove(rid);
                return ok(guess);
            }
            case "livegame_jcnotify": {
                Map<String, Object> guess = rid == null ? null : guesses.get(rid);
                if (guess != null)
                    guessBroadcast(rid, guess);
                return ok(map());
            }
            // ------------------------------------------------ gifts and coins
            case "live_giftlist":
            case "live_giftvehiclelistgroupv6":
            case "live_giftvehiclelistgroupv5":
            case "live_giftvehiclelistgroupv4":
            case "live_giftvehiclelistgroupv3":
            case "live_giftvehiclelistgroup":
            case "live_giftvehiclelist":
            case "live_bxgiftvehiclelistgroupv3": // the box game's entry gifts
            case "live_bxgiftlistgroup": // and its prizes
                if (key.contains("group"))
                    return ok(map("groups", List.of(map("label", "Gifts", "gifts", new ArrayList<>(gifts.values()))), "giftcount_conf", giftCounts()));
                return ok(map("gifts", new ArrayList<>(gifts.values()), "list", new ArrayList<>(gifts.values()), "giftcount_conf", giftCounts()));
            // ------------------------------------------------ fan club of a host (coins buy days)
            case "live_fansgroup": {
                Map<String, Long> club = fanClubs.computeIfAbsent(uid == null ? "" : uid, k -> new LinkedHashMap<>());
                List<Object> fans = new ArrayList<>();
                for (String f : club.keySet())
                    fans.add(userView(f, null));
                List<Object> tasks = new ArrayList<>();
                tasks.add(map("name", "fans join", "current", club.size(), "value", 10));
                List<Object> missions = new ArrayList<>();
                missions.add(map("task", map("name", "send a gift", "current", 0, "value", 10),
                        "reward", map("name", "fan badge", "icon", "")));
                return ok(map("fans_count", club.size(), "fans", fans, "rule_url", "",
                        "host_mission", map("name", "fan club", "reward", map("name", "fan badge", "icon", ""), "tasks", tasks),
                        "fans_mission", map("joined", me != null && club.containsKey(me) ? 1 : 0, "current", 0, "missions", missions)));
            }
            case "live_fansgroup_order": {
                Long end = me == null ? null : fanClubs.getOrDefault(uid == null ? "" : uid, new LinkedHashMap<>()).get(me);
                List<Object> terms = new ArrayList<>();
                for (int days : new int[]{1, 30})
                    terms.add(map("gid", "fans" + days, "title", days + " days", "abbr", days + " coins", "price", days, "days", days));
                return ok(map("gifts", terms, "fans_etime", end == null ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(end))));
            }
            case "live_buy_fansgroup": {
                if (me == null)
                    return error(23, "please log in");
                String gid = p(params, "gid");
                if (uid == null || gid == null || !gid.startsWith("fans"))
                    return error(404, "no such term");
                int days = Integer.parseInt(gid.substring(4));
                if (balance.get(me) < days)
                    return error(621, "not enough coins");
                balance.put(me, balance.get(me) - days);
                Map<String, Long> club = fanClubs.computeIfAbsent(uid, k -> new LinkedHashMap<>());
                long from = Math.max(System.currentTimeMillis(), club.getOrDefault(me, 0L));
                club.put(me, from + days * 86400000L);
                return ok(map("balance", balance.get(me)));
            }
            case "live_getbalance":
                return me == null ? error(23, "please log in") : ok(map("balance", balance.get(me), "money", balance.get(me), "coin", balance.get(me),
                        "mBalance", balance.get(me), "diamond", WalletAnswers.held(this, me, "diamond"), "star", WalletAnswers.held(this, me, "star")));
            case "live_buygift": {
                if (me == null)
                    return error(23, "please log in");
                Map<String, Object> g = gifts.get(p(params, "gid", "id", "giftid"));
                if (g == null)
                    return error(404, "no such gift");
                int count = Integer.parseInt(p(params, "count", "num", "giftcount") == null ? "1" : p(params, "count", "num", "giftcount"));
                int cost = (Integer) g.get("price") * count;
                if (balance.get(me) < cost)
                    return error(621, "not enough coins");
                Map<String, Object> inRoom = rid == null ? null : rooms.get(rid);
                @SuppressWarnings("unchecked") Map<String, Long> vips = (Map<String, Long>) partData.getOrDefault("vip" + rid, Map.of()); // bought room VIPs: uid -> end (s)
                if (inRoom != null && "1".equals(inRoom.get("vip_gifts")) && !me.equals(((Map<?, ?>) inRoom.get("owner")).get("uid"))
                        && vips.getOrDefault(me, 0L) <= System.currentTimeMillis() / 1000)
                    return error(623, "gifts here are for the room's VIPs");
                balance.put(me, balance.get(me) - cost);
                purchases.computeIfAbsent(me, k -> new ArrayList<>()).add(map("gid", g.get("gid"), "touid", uid, "giftname", g.get("name"), "giftcount", count,
                        "desc", cost + " coins", "recvtime", System.currentTimeMillis() / 1000, "rid", rid)); // the room it was bought in (StandingAnswers ranks it)
                if (uid != null)
                    giftsGot.add(map("touid", uid, "from", me, "gid", g.get("gid"), "count", count, "time", System.currentTimeMillis() / 1000,
                            "fcid", p(params, "fcid") == null ? "" : p(params, "fcid")));
                GiftAnswers.giftOnWork(this, p(params, "fcid"), me, g);
                if (rid != null)
                    RoomSocketStandIn.broadcast(rid, map("type", "gift", "flag", "broadcast", "rid", rid, "uid", me,
                            "touid", uid, "gid", g.get("gid"), "giftname", g.get("name"), "count", count,
                            "from", userView(me, null), "to", uid == null ? null : userView(uid, null), "roomrankchanged", 1), null); // the room's top senders changed
                RoomSocketStandIn.pkGift(rid, uid, cost);
                GameRoundAnswers.gift(rid, cost);
                GameAnswers.gift(rid, p(params, "livegame"), p(params, "faction"), me, cost);
                return ok(map("balance", balance.get(me), "money", balance.get(me)));
            }
            // ------------------------------------------------ wallet: offers and accounts (nothing is sold here)
            case "live_trade_get_trade_money":
            case "live_trade_get_trade_money_v2":
            case "live_trade_get_trade_money_v3":
                return ok(Arrays.asList(
                        map("total_fee", "6", "amount", "600", "ratio_txt", "", "text", "600爱唱币(6元)"),
                        map("total_fee", "30", "amount", "3000", "ratio_txt", "送300", "text", "3000爱唱币(30元)"),
                        map("total_fee", "98", "amount", "9800", "ratio_txt", "送1000", "text", "9800爱唱币(98元)")));
            case "live_diamond_product":
                return ok(Arrays.asList(
                        map("diamond", 10, "money", 100, "diamond_desc", "10钻石", "money_desc", "100爱唱币"),
                        map("diamond", 60, "money", 600, "diamond_desc", "60钻石", "money_desc", "600爱唱币")));
            case "live_recent_diamond_order":
                // nothing is sold here, so no diamonds were ever bought
                return ok(Arrays.asList());
            case "live_star_product":
                return ok(Arrays.asList(
                        map("star", 10, "money", 100, "star_desc", "10星耀", "money_desc", "100爱唱币")));
            case "live_viplist":
                return ok(map("list", Arrays.asList(
                        map("id", "vip1", "text", "VIP 1个月", "total_fee", 30),
                        map("id", "vip3", "text", "VIP 3个月", "total_fee", 80))));
            case "live_wallet":
                return ok(Arrays.asList(map("title", "钱包", "mode", "MyWallet"), map("title", "提现", "mode", "TxZx")));
            case "live_need_auth_to_recharge":
                // no identity check is asked for in this data set
                return ok(map("need_auth", 0, "identified", 0));
            case "live_withdrawal_info": {
                Object phone = me == null ? "" : users.get(me).get("phone");
                return ok(map("fenbei", map("status", 0, "balance", "0", "cash", "0"),
                        "cash", map("status", 0, "balance", "0", "cash", "0", "after_tax_balance", "0", "brief", "满10元可提现"), "phone", phone));
            }
            case "live_withdrawal_history": { // the user's withdrawals, all on the first page
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> w : withdrawals)
                    if (me != null && me.equals(w.get("uid")))
                        l.add(w);
                return ok(map("page", 1, "page_next", 0, "data", l));
            }
            // ------------------------------------------------ billing: never paid here
            case "live_trade_pay":
            case "live_trade_pay_v2":
            case "live_trade_pay_v3":
            case "live_trade_pay_xiaomi":
            case "live_vip_trade_pay":
            case "live_vip_trade_pay_xiaomi":
            {
                // the order string a pay client is handed (the app reads it as orderStr); nothing is paid
                String order = "order" + ids.incrementAndGet();
                return ok(map("orderid", order, "status", 0, "paid", 0,
                        "orderStr", "out_trade_no=\"" + order + "\"&subject=\"coins\"&total_fee=\"0\""));
            }
            case "live_trade_get_order_status":
            case "live_vip_trade_get_order_status":
            case "live_iap_check":
                // status 1: not paid; the balance stays as it is
                return ok(map("status", 0, "paid", 0, "payStatus", 1,
                        "balance", me == null ? -1 : balance.get(me)));
            case "live_iap_send":
                return error(600, "not paid");
            // ------------------------------------------------ families
            case "family_familyinfo":
            case "family_familyinfo_v2":
            case "family_get_family": {
                Map<String, Object> f = families.get(p(params, "fid", "familyid", "id"));
                if (f == null)
                    return error(404, "no such family");
                Map<String, Object> v = RankAnswers.family(f); // with its head count and owner
                v.put("family_owner", f.get("uid"));
                v.put("owner", userView((String) f.get("uid"), me)); // its room's owner, as a room's info gives it
                return ok(v);
            }
            case "family_check_family_name": { // a family name or a nickname in a group
                String name = p(params, "name");
                for (String w : sensitiveWords)
                    if (name != null && name.contains(w))
                        return error(1, "含有敏感词");
                return ok("ok");
            }
            case "family_hot_family": // the recommended families, in groups (name, familylist)
                return ok(List.of(map("name", "Recommended", "familylist", RankAnswers.families(this))));
            case "family_search_family":
                return ok(map("families", RankAnswers.families(this), "list", RankAnswers.families(this)));
            case "family_my_family": {
                for (Map<String, Object> f : families.values())
                    if (me != null && ((List<?>) f.get("members")).contains(me))
                        return ok(f);
                return ok(map());
            }
            case "family_privilege":
                // creating a family needs a VIP rank (allow 2: the app offers becoming one)
                return ok(me != null && vips.contains(me) ? map("allow", 1)
                        : map("allow", 2, "reason", "Creating a family needs a VIP rank"));
            case "family_add_family": {
                if (me == null)
                    return error(23, "please log in");
                String fid = String.valueOf(ids.incrementAndGet()), room = String.valueOf(ids.incrementAndGet());
                Map<String, Object> f = map("fid", fid, "rid", room, "name", p(params, "name") == null ? "Family " + fid : p(params, "name"),
                        "family_name", p(params, "name") == null ? "Family " + fid : p(params, "name"),
                        "uid", me, "members", new ArrayList<>(List.of(me)), "group_id", "@TGS#" + fid, "level", 1, "notice", "", "icon", url("face_" + me + ".png"));
                families.put(fid, f);
                addRoom(room, (String) f.get("name"), "user", me).put("fid", fid); // its family room, as the Singers have 2008
                return ok(f);
            }
            case "family_quit_family": { // joining and the owner's changes: FamilyAnswers
                Map<String, Object> f = families.get(p(params, "fid", "familyid", "id"));
                if (me == null || f == null)
                    return error(404, "no such family");
                ((List<?>) f.get("members")).remove(me);
                return ok(f);
            }
            // ------------------------------------------------ conversations
            case "pm_getmessagelist":
            case "pm_getmessage": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> m : messages)
                    if (me != null && (me.equals(m.get("uid")) || me.equals(m.get("touid")))
                            && (uid == null || !key.equals("pm_getmessage") || uid.equals(m.get("uid")) || uid.equals(m.get("touid")))) {
                        Map<String, Object> v = new LinkedHashMap<>(m);
                        v.put("user", userView(me.equals(m.get("uid")) ? (String) m.get("touid") : (String) m.get("uid"), me));
                        l.add(v);
                    }
                return ok(map("count", l.size(), "messages", l, "list", l));
            }
            case "pm_add": {
                if (me == null)
                    return error(23, "please log in");
                Map<String, Object> m = map("id", String.valueOf(ids.incrementAndGet()), "uid", me, "touid", uid,
                        "content", p(params, "content", "msg"), "dateline", System.currentTimeMillis() / 1000);
                messages.add(m);
                return ok(m);
            }
            // ------------------------------------------------ privacy settings (settings pages)
            case "user_enable_pr":
            case "user_disable_pr":
                return setExtension(me, "disable_pr", key.equals("user_disable_pr") ? 1 : 0);
            case "user_set_at_option":    // who may @ the user (0, 1 or 2)
            case "user_set_reply_option": { // who may reply to the user's works
                String field = key.substring("user_set_".length());
                return p(params, field) == null ? error(1, field + " missing") : setExtension(me, field, Integer.parseInt(p(params, field)));
            }
            case "user_enable_news_forward":
            case "user_disable_news_forward":
                return setExtension(me, "disable_news_forward", key.equals("user_disable_news_forward") ? 1 : 0);
            case "user_enable_fans_lowkey":
            case "user_disable_fans_lowkey":
            case "user_enable_follow_lowkey":
            case "user_disable_follow_lowkey":
            case "user_enable_gift_lowkey":
            case "user_disable_gift_lowkey":
            case "user_enable_gift_contrib_lowkey":
            case "user_disable_gift_contrib_lowkey":
            case "user_enable_gift_recent_lowkey":
            case "user_disable_gift_recent_lowkey":
            case "user_enable_msg_lowkey":
            case "user_disable_msg_lowkey":
            case "user_enable_lowkey":            // hide the wealth level
            case "user_disable_lowkey":
            case "user_enable_peerage_lowkey":
            case "user_disable_peerage_lowkey":
            case "user_enable_roomvip_lowkey":    // hide the room VIP face frame
            case "user_disable_roomvip_lowkey": {
                // user_enable_gift_contrib_lowkey sets gift_contrib_lowkey to 1, user_disable_... to 0.
                String field = key.replaceAll("^user_(enable|disable)_", "");
                return setExtension(me, field, key.startsWith("user_enable_") ? 1 : 0);
            }
            // ------------------------------------------------ push, update, network check, room games
            case "user_update_token": {
                String token = p(params, "clientid", "client_id", "token", "pushid", "regid");
                if (token == null)
                    return error(1, "token missing");
                pushTokens.put(me == null ? "" : me, p(params, "platform") + ":" + token);
                return ok(map());
            }
            case "common_apkinfo":
                return ok(map("version", apkVersion, "description", "Fixes and improvements", "force", apkForce ? 1 : 0,
                        "url", url("app_" + apkVersion + ".apk")));
            case "common_property": // the server's config (RoomProperty): the privacy switch on, every other property at the
                // value the app takes when it is absent (those whose default is null are left out)
                return ok(map("privacy_switch", 1, "disk_permission", 0, "song_recommend", 0, "original_music_level", 0,
                        "younth_mod_alert", 0, "play_full_song", 0, "agora_cost_statistics_interval", -1, "log_level", "",
                        "serviceIdList", List.of(), "talk_interval", List.of(), "flower_interval", List.of(), "level_restrict", List.of()));
            case "common_netcheck":
                return ok(StandInServer.start() + "/apiv5/common_netcheck");
            case "common_gameconfig":
                return map("games", List.of(map("gameid", "1", "name", "骰子", "icon", url("game_dice.png"),
                        "res", url("game_dice.zip"), "minvalue", 1, "maxvalue", 6)));
            case "live_game_msg": {
                if (me == null)
                    return error(23, "please log in");
                String msg = p(params, "msg");
                if (msg == null || !msg.matches("\\[[^\\[\\]:]+\\]"))
                    return error(1, "not a game");
                // the result of the game is drawn here: "[name]" comes back as "[name:value]"
                String text = msg.substring(0, msg.length() - 1) + ":" + (1 + random.nextInt(6)) + "]";
                return ok(map("from", userView(me, me), "msg", text));
            }
            default:
                for (Part part : PARTS) {
                    Map<String, Object> a = part.answer(this, key, me, params, files);
                    if (a != null)
                        return a;
                }
                return ok(map());
        }
    }

    /**
     * Sets one field of the signed-in user's extension (kept, as the app reads it, as an object
     * under "extension") and answers the field with its new value.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> setExtension(String me, String field, int value) {
        if (me == null)
            return error(23, "please log in");
        Map<String, Object> u = users.get(me);
        Map<String, Object> ext = new LinkedHashMap<>();
        if (u.get("extension") instanceof Map)
            ext.putAll((Map<String, Object>) u.get("extension"));
        ext.put(field, value);
        u.put("extension", ext);
        return ok(map(field, value));
    }

    // ---------------------------------------------------------------- files

    /** The dice game's resources: one picture a face (1.png … 6.png) and its icon (icon.png). */
    private byte[] diceZip() {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (int i = 0; i <= 6; i++) {
                zip.putNextEntry(new java.util.zip.ZipEntry(i == 0 ? "icon.png" : i + ".png"));
                zip.write(png(new Color(40 * i, 200 - 25 * i, 120)));
                zip.closeEntry();
            }
        } catch (java.io.IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    /** A work's recording, as its info names it (song_url), or null when it names none. */
    byte[] recording(Map<String, Object> topic) {
        Object song = topic == null ? null : topic.get("song_url");
        return song == null ? null : file(String.valueOf(song).substring(url("").length()));
    }

    /** Bytes of a file this data set names (pictures, accompaniment, lyric, pitch, uploads). */
    public synchronized byte[] file(String name) {
        if (uploads.containsKey(name))
            return uploads.get(name);
        if (name.endsWith(".html"))
            return UiAnswers.page(name);
        if (name.equals("game_dice.zip"))
            return diceZip();
        if (name.startsWith("h5game_") && name.endsWith(".zip"))
            return GameAnswers.h5Zip(name);
        if (name.equals("PingFang_Bold.zip"))
            return fontZip();
        if (name.startsWith("mvtheme_") && name.endsWith(".zip"))
            return mvThemeZip(Integer.parseInt(name.replaceAll("\\D", "")));
        if (name.equals("clip_harbour.mp4")) // the video post's clip
            return silentWav(1, 44100, 16);
        if (name.endsWith(".png"))
            return png(name.startsWith("gift_") ? new Color(230, 90, 120) : new Color(70, 130, 200));
        String id = name.replaceAll("^[a-z]+_|\\.[a-z0-9]+$", "");
        Map<String, Object> s = song(id);
        if (s == null)
            return null;
        if (name.startsWith("lrc_"))
            return ("[ti:" + s.get("name") + "]\n[ar:" + s.get("singer") + "]\n[00:01.00]" + s.get("name")
                    + "\n[00:05.00]la la la\n[00:09.00]the end\n").getBytes(StandardCharsets.UTF_8);
        if (name.startsWith("pitch_"))
            return "1000 2000 60\n3000 2000 62\n5000 2000 64\n".getBytes(StandardCharsets.UTF_8);
        if (name.startsWith("bz_"))
            return accompaniment((Integer) s.get("bztime"));
        return null;
    }

    /** An MV theme package: its story script (the Cocos story player reads it; here a placeholder). */
    private static byte[] mvThemeZip(int n) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                java.util.zip.ZipEntry e = new java.util.zip.ZipEntry("all.lua");
                e.setTime(0L);
                zip.putNextEntry(e);
                zip.write(("-- theme " + n + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    /** The MV font package: a font of this machine under the name the MV config gives. */
    private static byte[] fontZip() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                java.util.zip.ZipEntry e = new java.util.zip.ZipEntry("PingFang_Bold.ttf");
                e.setTime(0L);
                zip.putNextEntry(e);
                java.io.File font = new java.io.File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf");
                if (font.exists())
                    zip.write(java.nio.file.Files.readAllBytes(font.toPath()));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] png(Color c) {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** {@code seconds} of mono silence at {@code rate}, 8-bit (the byte 128) or 16-bit (zeros), as its header states. */
    private static byte[] silentWav(int seconds, int rate, int bits) {
        int data = rate * bits / 8 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * bits / 8).putShort((short) (bits / 8))
                .putShort((short) bits).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        if (bits == 8)
            java.util.Arrays.fill(b.array(), 44, 44 + data, (byte) 128);
        return b.array();
    }

    /** An accompaniment as long as its song's info says: 8-bit mono silence at 1 kHz. */
    private static byte[] accompaniment(int seconds) {
        return silentWav(seconds, 1000, 8);
    }

    /** Tells a room about its guessing game (a "livegame" message of game "jingcai"). */
    private static void guessBroadcast(String rid, Map<String, Object> guess) {
        RoomSocketStandIn.broadcast(rid, map("type", "livegame", "flag", "broadcast", "rid", rid, "name", "jingcai",
                "data", guess), null);
    }
}
