/*
 * Stand-in answers (see StandInData) for what a user keeps and the zone's tabs that list it: a
 * forward of a work (kept as the forwarder's post carrying the original, replyto_weibo, as the
 * feed and zone rows read it; with "both" also a comment on the work), the works and song
 * collections a user keeps (favourites), deleting one's collection, and the zone's 日常 (one's own
 * posts), 转发 (one's posts and forwards) and 合唱 (one's chorus invitations and choruses) tabs.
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

final class ZoneTabsAnswers implements StandInData.Part {

    /** What uid keeps of one kind ("favorites": work tids, "songlistFavorites": collection ids), oldest first. */
    @SuppressWarnings("unchecked")
    private static List<String> kept(StandInData data, String kind, String uid) {
        return (List<String>) data.partData.computeIfAbsent(kind + ":" + uid, k -> new ArrayList<String>());
    }

    /**
     * What a work's view adds for its viewer: the work a forward carries (replyto_weibo; a deleted
     * one as tid 0), how often the work was forwarded, and whether the viewer keeps it (isfavorited).
     */
    static void view(StandInData data, Map<String, Object> t, Map<String, Object> v, String viewer) {
        Object original = t.get("replyto_tid");
        if (original != null)
            v.put("replyto_weibo", data.topics.containsKey(original) ? data.topicView(data.topics.get(original), viewer)
                    : map("tid", "0", "isdeleted", true));
        int forwards = 0;
        for (Map<String, Object> f : data.topics.values())
            if (t.get("tid").equals(f.get("replyto_tid")))
                forwards++;
        v.put("forwards", String.valueOf(forwards));
        v.put("isfavorited", viewer != null && kept(data, "favorites", viewer).contains(t.get("tid")) ? 1 : 0);
    }

    /** Page "page" (from 1) of "limit" items, as WeiBoList reads a page: topics, total, page, page_count, page_next. */
    private static Map<String, Object> page(List<Object> all, Map<String, String> params) {
        int limit = Math.max(1, Integer.parseInt(p(params, "limit") == null ? "20" : p(params, "limit")));
        int page = Math.max(1, Integer.parseInt(p(params, "page") == null ? "1" : p(params, "page")));
        int count = Math.max(1, (all.size() + limit - 1) / limit);
        List<Object> items = new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * limit), Math.min(all.size(), page * limit)));
        return map("topics", items, "total", all.size(), "page", page, "page_count", count, "page_next", Math.min(page + 1, count));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "weibo_new_forward":          // a forward (type=forward)
            case "weibo_new_comment_forward": { // a forward that is also a comment on the work (type=both)
                if (me == null)
                    return error(23, "please log in");
                String tid = p(params, "tid"), content = p(params, "content") == null ? "" : p(params, "content");
                boolean both = key.equals("weibo_new_comment_forward");
                if (!data.topics.containsKey(tid)) // a comment is answered, not forwarded
                    return both && MainAnswers.comment(data, tid) != null ? ok(MainAnswers.reply(data, tid, me, content, params))
                            : error(404, "no such work");
                Map<String, Object> post = data.addTopic(me, content, null);
                post.put("type", both ? "both" : "forward");
                post.put("replyto_tid", tid);
                if (both) // a comment on the work, as weibo_new_comment's (its red bags asking one count it)
                    GiftAnswers.said(data, "tid", tid, me, "REPLY_TOPIC");
                // the app reads the comment's tid from a "both" answer (its page shows that comment)
                return ok(both ? MainAnswers.reply(data, tid, me, content, params) : data.topicView(post, me));
            }
            case "user_recent_daily":          // 日常: the user's own posts
            case "user_recent_forwards_news":  // 转发: the user's posts and forwards
            case "user_hechang_topics": {      // 合唱: the user's chorus invitations and choruses
                String who = p(params, "uid") == null ? me : p(params, "uid");
                List<Object> l = new ArrayList<>();
                for (Object o : who == null ? List.of() : data.topicList(who, me)) {
                    Map<String, Object> t = (Map<String, Object>) o;
                    boolean forward = t.get("replyto_tid") != null, post = Integer.valueOf(3).equals(t.get("fctype"));
                    boolean chorus = "1".equals(String.valueOf(t.get("isinvite"))) || t.get("combined_topics") != null;
                    if (key.equals("user_recent_daily") ? post : key.equals("user_hechang_topics") ? chorus : post || forward)
                        l.add(t);
                }
                return ok(page(l, params));
            }
            case "weibo_favorite":
            case "weibo_unfavorite": {
                if (me == null)
                    return error(23, "please log in");
                String tid = p(params, "tid", "fcid");
                if (!data.topics.containsKey(tid))
                    return error(404, "no such work");
                List<String> mine = kept(data, "favorites", me);
                mine.remove(tid);
                if (key.equals("weibo_favorite"))
                    mine.add(tid);
                return ok(map("tid", tid, "isfavorited", mine.contains(tid) ? 1 : 0));
            }
            case "user_myfavorite_topics": { // 收藏的作品: the works I keep, the last kept first
                if (me == null)
                    return error(23, "please log in");
                List<Object> l = new ArrayList<>();
                for (String tid : kept(data, "favorites", me))
                    if (data.topics.containsKey(tid))
                        l.add(0, data.topicView(data.topics.get(tid), me));
                return ok(page(l, params));
            }
            case "weibo_songlistfavorite":
            case "weibo_songlistunfavorite": {
                if (me == null)
                    return error(23, "please log in");
                String slid = p(params, "id");
                if (!data.songlists.containsKey(slid))
                    return error(404, "no such song collection");
                List<String> mine = kept(data, "songlistFavorites", me);
                mine.remove(slid);
                if (key.equals("weibo_songlistfavorite"))
                    mine.add(slid);
                return ok(map("slid", slid, "favorite", mine.contains(slid) ? 1 : 0));
            }
            case "user_myfavorite_songlist": { // the collections I keep, the last kept first, each with its owner
                if (me == null)
                    return error(23, "please log in");
                List<Object> l = new ArrayList<>();
                for (String slid : kept(data, "songlistFavorites", me)) {
                    Map<String, Object> s = data.songlists.get(slid);
                    if (s == null)
                        continue;
                    Map<String, Object> v = new LinkedHashMap<>(s);
                    v.put("favorite", 1);
                    v.put("user", data.userView((String) s.get("uid"), me));
                    l.add(0, v);
                }
                return ok(map("songlists", l));
            }
            case "weibo_del_songlist": { // its owner deletes a collection ("ok", as SongList reads it)
                Map<String, Object> s = data.songlists.get(p(params, "songlist_id"));
                if (s == null || !s.get("uid").equals(me))
                    return error(404, "no such song collection");
                data.songlists.values().remove(s);
                return ok("ok");
            }
            default:
                return null;
        }
    }

    /** Whether uid keeps the collection slid (its page shows it kept). */
    static boolean songlistFavorited(StandInData data, String slid, String uid) {
        return uid != null && kept(data, "songlistFavorites", uid).contains(slid);
    }
}
