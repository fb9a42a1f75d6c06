/*
 * Stand-in answers (see StandInData) for the sing tab: its category tabs (SongCategoryList) and
 * the accompaniments of one category (Channel, searched by the category's file). Every song of the
 * data set is in the "hot" category; other categories hold none. The climax (segment) search: the
 * songs that have a climax, all (hot) or those whose name or singer holds the keyword. Song
 * collections: a user's lists, creating one, its works (by pages), and setting its works.
 */
package standin.server;

import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PlayerAnswers implements StandInData.Part {
    private static final int SONGLIST_PAGE = 20; // a song collection's works a page
    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "category_aod_hot_banzou": // APIKey_hot_banzou_category: the sing tab's pages
                return ok(List.of(map("title", "Hot", "file", "hot", "selected", 1, "type", "banzou"),
                        map("title", "Chorus", "file", "chorus", "selected", 0, "type", "banzou")));
            case "hot_banzou_category": { // APIKey_Banzou_Category2: the songs of one category
                List<Object> l = new ArrayList<>();
                if ("hot".equals(StandInData.p(params, "file")))
                    l.addAll(data.songs.values());
                return ok(map("count", l.size(), "page", 1, "page_next", 0, "songlist", l));
            }
            case "hot_hot_segment": // APIKey_Hot_Seg
            case "search_search_seg": { // APIKey_Search_Seg
                String q = StandInData.p(params, "keyword");
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : data.songs.values())
                    if (s.get("climax") != null && (q == null || (s.get("name") + " " + s.get("singer")).toLowerCase().contains(q.toLowerCase())))
                        l.add(s);
                return ok(map("count", l.size(), "page", 1, "page_next", 0, "songlist", l));
            }
            case "get_guangchang_byitem": { // APIKey_GUACHANG_ITEM: the entries of a square item, here the singers of the songs
                java.util.Set<Object> singers = new java.util.LinkedHashSet<>();
                for (Map<String, Object> s : data.songs.values())
                    singers.add(s.get("singer"));
                List<Object> l = new ArrayList<>();
                for (Object s : singers)
                    l.add(map("title", s, "keywords", s));
                return ok(map("items", l));
            }
            case "hot_hotfc": { // APIKey_WeiBoRank: the chorus list's popular tab, all works newest first
                List<Object> l = data.topicList(null, me);
                return ok(map("count", l.size(), "topics", l));
            }
            case "user_my_friends_yaoqing": { // APIKey_FriendsHechang: the chorus invitations of the users I follow
                List<Object> l = new ArrayList<>();
                if (me != null && data.follows.get(me) != null)
                    for (String u : data.follows.get(me))
                        for (Object t : data.topicList(u, me))
                            if ("1".equals(((Map<?, ?>) t).get("isinvite")))
                                l.add(t);
                return ok(map("count", l.size(), "topics", l));
            }
            case "weibo_get_songlist": { // a user's song collections
                String who = StandInData.p(params, "uid");
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : data.songlists.values())
                    if (s.get("uid").equals(who))
                        l.add(s);
                return ok(map("songlists", l));
            }
            case "weibo_new_songlist": { // create one
                if (me == null)
                    return StandInData.error(23, "please log in");
                String slid = String.valueOf(8000 + data.songlists.size() + 1);
                Map<String, Object> s = map("slid", slid, "uid", me, "name", StandInData.p(params, "songlist_name"),
                        "desc", StandInData.p(params, "songlist_desc"), "ts", System.currentTimeMillis() / 1000, "count", 0,
                        "tids", new ArrayList<String>(), "songs", "", "user", data.userView(me, null));
                data.songlists.put(slid, s);
                return ok(s);
            }
            case "weibo_update_songlist": { // its works, in order ("songlist": tids joined by commas)
                Map<String, Object> s = data.songlists.get(StandInData.p(params, "songlist_id"));
                if (s == null || !s.get("uid").equals(me))
                    return StandInData.error(404, "no such song collection");
                String tids = StandInData.p(params, "songlist");
                if (tids != null)
                    s.put("tids", new ArrayList<>(tids.isEmpty() ? List.of() : List.of(tids.split(","))));
                String name = StandInData.p(params, "songlist_name");
                if (name != null)
                    s.put("name", name);
                s.put("count", ((List<?>) s.get("tids")).size());
                s.put("songs", String.join(",", (List<String>) s.get("tids"))); // the ids as a collection's list carries them
                return ok(s);
            }
            case "weibo_songlist_info_page": { // its works, a page of them, and the ids of all
                Map<String, Object> s = data.songlists.get(StandInData.p(params, "songlist_id"));
                if (s == null)
                    return StandInData.error(404, "no such song collection");
                // a load-more: the page after id_max; else the page from id_min (include_current "1") or the one
                // before it; else the first; a cursor no longer in the collection gets an empty page
                List<?> tids = (List<?>) s.get("tids");
                String after = StandInData.p(params, "id_max"), at = StandInData.p(params, "id_min");
                boolean with = "1".equals(StandInData.p(params, "include_current"));
                int i = tids.indexOf(after != null ? after : at), from = 0, to = tids.size();
                if (i < 0 && (after != null || at != null))
                    from = to;
                else if (after != null)
                    from = with ? i : i + 1;
                else if (at != null && with)
                    from = i;
                else if (at != null)
                    from = Math.max(0, (to = i) - SONGLIST_PAGE);
                to = Math.min(to, from + SONGLIST_PAGE);
                List<Object> works = new ArrayList<>();
                for (Object tid : tids.subList(from, to))
                    if (data.topics.get(tid) != null)
                        works.add(data.topicView(data.topics.get(tid), me));
                Map<String, Object> r = new java.util.LinkedHashMap<>(s);
                r.put("favorite", ZoneTabsAnswers.songlistFavorited(data, (String) s.get("slid"), me) ? 1 : 0); // kept by the viewer
                int page = from / SONGLIST_PAGE + 1;
                r.put("songlistdata", map("count", works.size(), "total", tids.size(), "page", page, "page_next", to < tids.size() ? page + 1 : 0,
                        "songs", works, "tids", s.get("tids")));
                return ok(r);
            }
            default:
                return null;
        }
    }
}
