/*
 * Stand-in answers (see StandInData) for what a user changes of their own: a work's menu on the
 * work page (pin and unpin, at most three pinned, a fourth replacing the earliest; private or
 * public; download allowed; a new cover picture, which drops the animated cover), deleting
 * pictures of one's album, the avatar frames offered and the one worn (kept in the user's
 * extension, as the user's info answers it), and the danmu switch of one's works (their
 * enableDanMu reads it). Each keeps the change on the data set, so the next read shows it.
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WorkMenuAnswers implements StandInData.Part {
    /** The avatar frames offered, in groups: one anyone may wear (privilege "ad", a frame of an event). */
    private static List<Object> frames() {
        return Arrays.asList(map("label", "挂件", "list", Arrays.asList(
                map("id", "1", "name", "星光", "iconpath", StandInData.url("frame_1.png"), "etime", "", "viplevel", 0,
                        "fortunelevel", 0, "size", 0, "svga_id", "", "privilege", "ad"))));
    }

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "user_framelist":
                return ok(frames());
            case "weibo_add_top":
            case "weibo_del_top":
            case "weibo_set_private":
            case "weibo_set_public":
            case "weibo_enable_download":
            case "weibo_disable_download":
            case "weibo_del_webp":
            case "album_fc_addcover":
                return work(data, key, me, params, files);
            case "album_user_delimage": { // pids: the pictures' ids, each followed by a comma
                if (me == null)
                    return error(23, "please log in");
                List<String> pids = Arrays.asList(String.valueOf(p(params, "pids")).split(","));
                List<Map<String, Object>> pictures = data.albums.getOrDefault(me, new ArrayList<>());
                pictures.removeIf(picture -> pids.contains(String.valueOf(picture.get("pid"))));
                return ok(map("count", pictures.size()));
            }
            case "user_setframe":
            case "user_unsetframe": {
                if (me == null)
                    return error(23, "please log in");
                Map<String, Object> ext = extension(data, me);
                if (key.equals("user_unsetframe")) {
                    ext.remove("frame_id");
                    ext.remove("face_frame");
                    return ok(map());
                }
                for (Object group : frames())
                    for (Object f : (List<?>) ((Map<?, ?>) group).get("list"))
                        if (((Map<?, ?>) f).get("id").equals(p(params, "frameid"))) {
                            ext.put("frame_id", ((Map<?, ?>) f).get("id"));
                            ext.put("face_frame", ((Map<?, ?>) f).get("iconpath"));
                            return ok(map("frame_id", ext.get("frame_id")));
                        }
                return error(404, "no such frame");
            }
            case "user_enable_danmu":
            case "user_disable_danmu":
                if (me == null)
                    return error(23, "please log in");
                data.users.get(me).put("danmu", key.equals("user_enable_danmu") ? 1 : 0);
                // fall through: the switch as it now stands
            case "user_get_danmu_status":
                if (me == null)
                    return error(23, "please log in");
                return ok(map("enable", data.users.get(me).getOrDefault("danmu", 1)));
            default:
                return null;
        }
    }

    /** A change to one of the signed-in user's works, named by tid (the pins) or fcid (the rest). */
    private static Map<String, Object> work(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        if (me == null)
            return error(23, "please log in");
        String id = key.endsWith("_top") ? p(params, "tid") : p(params, "fcid");
        Map<String, Object> t = null;
        for (Map<String, Object> w : data.topics.values())
            if (String.valueOf(w.get(key.endsWith("_top") ? "tid" : "fcid")).equals(id))
                t = w;
        if (t == null)
            return error(404, "no such work");
        if (!me.equals(t.get("uid")))
            return error(403, "not your work");
        switch (key) {
            case "weibo_add_top": {
                Map<String, Object> earliest = null;
                int pinned = 0;
                for (Map<String, Object> w : data.topics.values())
                    if (me.equals(w.get("uid")) && Integer.valueOf(1).equals(w.get("is_top")) && w != t) {
                        pinned++;
                        if (earliest == null || (Long) w.get("top_time") < (Long) earliest.get("top_time"))
                            earliest = w;
                    }
                if (pinned >= 3) // three at most: the earliest pin gives way
                    earliest.put("is_top", 0);
                t.put("is_top", 1);
                t.put("top_time", System.nanoTime());
                return ok(data.topicView(t, me));
            }
            case "weibo_del_top":
                t.put("is_top", 0);
                return ok(data.topicView(t, me));
            case "weibo_set_private":
            case "weibo_set_public":
                t.put("is_private", key.equals("weibo_set_private") ? 1 : 0);
                return ok(map("fcid", id, "is_private", t.get("is_private")));
            case "weibo_enable_download":
            case "weibo_disable_download":
                t.put("is_download", key.equals("weibo_enable_download") ? 1 : 0);
                return ok("ok"); // VideoDownPermisionObj reads "ok"
            case "weibo_del_webp":
                t.put("has_webp", 0);
                return ok(map("fcid", id));
            default: { // album_fc_addcover: the cover picture, served as the work's cover (UrlAnswers)
                if (files.isEmpty()) // the same address takes a work's fingerprint and score posts, which carry no file here
                    return ok(map());
                data.uploads.put("cover_" + id + ".jpg", files.values().iterator().next());
                return ok(map("fcid", id, "url", StandInData.url("cover_" + id + ".jpg")));
            }
        }
    }

    /** The user's extension, kept (as StandInData.setExtension keeps it) as an object under "extension". */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> extension(StandInData data, String me) {
        Map<String, Object> u = data.users.get(me);
        if (!(u.get("extension") instanceof Map))
            u.put("extension", new LinkedHashMap<String, Object>());
        return (Map<String, Object>) u.get("extension");
    }
}
