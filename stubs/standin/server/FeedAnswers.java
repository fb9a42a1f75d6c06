/*
 * Stand-in answers for the feed and chat part of the app's server (see StandInData): the
 * sign-in pair for the in-process IM stand-in (stubs/com/tencent/imsdk), which the app asks for
 * after it has signed in to its own server, the check the app makes before a private message, the
 * feed tabs, my recent visitors and gifts (hall_promptmsg), a work's bullet comments, and my blacklist;
 * and the data set's video post (its clip is any small file: the player stand-in decodes nothing).
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;

import java.util.Map;

final class FeedAnswers implements StandInData.Part {
    /** The IM app id the stand-in hands out (the IM stand-in takes any). */
    static final int TX_APP_ID = 1400000001;

    /** A post's uploaded picture as the feed lists it: its type, url and size "WxH" (read from the picture). */
    static Map<String, Object> media(String resid, String url, byte[] picture) {
        String resolution = "1x1";
        try {
            java.awt.image.BufferedImage img = picture == null ? null : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
            if (img != null)
                resolution = img.getWidth() + "x" + img.getHeight();
        } catch (java.io.IOException e) {
            // not a picture ImageIO reads: the size stays unknown
        }
        return map("rid", Integer.parseInt(resid), "type", "image", "url", url, "cover", url, "resolution", resolution);
    }

    /** Bo's video post (a post of his own, fctype 3, as the feed types it by its first media), second oldest: the lists'
     *  first and newest works stay as they were. */
    static void addVideoPost(StandInData data) {
        Map<String, Object> t = data.addTopic("10003", "Harbour at dusk", null);
        t.put("fctype", 3);
        t.put("media_content", java.util.List.of(map("rid", 1, "type", "video", "url", StandInData.url("clip_harbour.mp4"),
                "cover", StandInData.url("clip_harbour.png"), "resolution", "640x360")));
        t.put("song_url", StandInData.url("clip_harbour.mp4")); // what it plays, as a work names its recording
        Map<String, Map<String, Object>> all = new java.util.LinkedHashMap<>(data.topics);
        all.remove((String) t.get("tid"));
        data.topics.clear();
        for (Map.Entry<String, Map<String, Object>> e : all.entrySet()) {
            data.topics.put(e.getKey(), e.getValue());
            data.topics.putIfAbsent((String) t.get("tid"), t);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "live_im": // APIKEY_GET_USERINFO_OF_TX
                // the IM user id is "ac_" + the app's uid, as TxImManager.getTxUid/getAcUid map them
                if (me == null)
                    return error(23, "please log in");
                return ok(map("txuid", "ac_" + me, "txsig", "txsig-" + me + "-" + Integer.toHexString(me.hashCode()), "txappid", TX_APP_ID));
            case "hall_hall_check": // may the signed-in user write to to_uid: "ok" lets the app send
                if (me == null)
                    return error(23, "please log in");
                return data.users.containsKey(StandInData.p(params, "to_uid")) ? ok("ok") : error(1, "no such user");
            case "user_myfriend_topics_news": // the feed tabs (WeiBoLiuResponse): all, friends, news, red bags
            case "user_myfriend_topics_news_recomment":
            case "user_myfriend_first_topics_recomment":
            case "user_myfriend_news":
            case "user_myfriend_hongbao":
            case "hot_recentnews": {
                // each row says what it is: "topic" rows are posts (MultiItemAdapter types them)
                java.util.List<Object> topics = data.topicList(null, me);
                String idMax = StandInData.p(params, "id_max"); // a load-more: the posts from this tid down
                if (idMax != null && !idMax.isEmpty())
                    topics.removeIf(t -> Long.parseLong(String.valueOf(((Map<?, ?>) t).get("tid"))) > Long.parseLong(idMax));
                for (Object t : topics) {
                    ((Map<String, Object>) t).put("root_topic", new java.util.LinkedHashMap<>((Map<String, Object>) t));
                    ((Map<String, Object>) t).put("datatype", "topic");
                }
                Map<String, Object> r = map("count", topics.size(), "total", topics.size(), "page", 1, "page_next", 1, "topics", topics);
                if (!topics.isEmpty()) { // newest first: the newest and oldest ids on this page
                    r.put("max_tid", ((Map<?, ?>) topics.get(0)).get("tid"));
                    r.put("min_tid", ((Map<?, ?>) topics.get(topics.size() - 1)).get("tid"));
                }
                return ok(r);
            }
            case "weibo_commentdanmu": { // a work's bullet comments: its comments, oldest first
                java.util.List<Object> l = new java.util.ArrayList<>();
                for (Map<String, Object> c : data.comments.getOrDefault(StandInData.p(params, "tid", "id"), java.util.List.of())) {
                    Map<String, Object> u = data.userView((String) c.get("uid"), me);
                    l.add(map("id", c.get("tid"), "uid", c.get("uid"), "nickname", u == null ? "" : u.get("nickname"),
                            "face", u == null ? "" : u.get("face"), "content", c.get("content")));
                }
                return ok(map("danmu", l));
            }
            case "weibo_giftdanmu": { // the gifts the work's singer got, as they show over the work
                Map<String, Object> work = null;
                for (Map<String, Object> t : data.topics.values())
                    if (String.valueOf(t.get("fcid")).equals(StandInData.p(params, "fcid", "tid")))
                        work = t;
                java.util.List<Object> l = new java.util.ArrayList<>();
                for (Map<String, Object> g : data.giftsGot)
                    if (work != null && work.get("uid").equals(g.get("touid"))) {
                        Map<String, Object> u = data.userView((String) g.get("from"), me);
                        Map<String, Object> kind = data.gifts.get(g.get("gid"));
                        l.add(map("gid", g.get("gid"), "uid", g.get("from"), "nickname", u.get("nickname"), "face", u.get("face"),
                                "giftcount", g.get("count"), "iconpath_s", kind.get("icon"), "animation", "0", "videoanimation", "0"));
                    }
                return ok(map("freegifts", new java.util.ArrayList<>(), "gifts", l));
            }
            case "hall_promptmsg": { // APIKEY_HALL_MYMSG: my recent visitors and the gifts I got, newest first
                if (me == null)
                    return error(23, "please log in");
                java.util.List<Object> recent = new java.util.ArrayList<>();
                for (Map<String, Object> v : data.visits)
                    if (me.equals(v.get("uid")))
                        recent.add(0, map("ts", v.get("time"), "data_type", "recent", "from", data.userView((String) v.get("from"), me),
                                "to", data.userView(me, me)));
                java.util.List<Object> gift = new java.util.ArrayList<>();
                for (Map<String, Object> g : data.giftsGot)
                    if (me.equals(g.get("touid"))) {
                        Map<String, Object> kind = data.gifts.get(g.get("gid"));
                        gift.add(0, map("ts", g.get("time"), "data_type", "gift", "gid", Integer.parseInt((String) g.get("gid")),
                                "giftcount", g.get("count"), "title", "sent you " + kind.get("name"),
                                "from", data.userView((String) g.get("from"), me), "to", data.userView(me, me)));
                    }
                return ok(map("tag", String.valueOf(System.currentTimeMillis() / 1000), "interval", 60, "ignore_private_msg", "1",
                        "recent", recent, "gift", gift, "like", new java.util.ArrayList<>()));
            }
            case "user_blacklist": // the users I blocked (UserList BlackList); each answer says whether the user asked about is in it
            case "user_blacklistadd":
            case "user_blacklistdel":
            case "user_blacklistcheck": {
                if (me == null)
                    return error(23, "please log in");
                java.util.Set<String> mine = data.blacks.computeIfAbsent(me, k -> new java.util.LinkedHashSet<>());
                String uid = StandInData.p(params, "dst_uid", "uid");
                if (key.equals("user_blacklistadd") && data.users.containsKey(uid))
                    mine.add(uid);
                else if (key.equals("user_blacklistdel"))
                    mine.remove(uid);
                java.util.List<Object> l = data.userList(mine, me);
                return ok(map("count", l.size(), "users", l, "isBlacked", mine.contains(uid) ? 1 : 0));
            }
            default:
                return null;
        }
    }
}
