/*
 * Stand-in answers (see StandInData) for the recording part: a work's upload, which the app sends
 * to the upload endpoint (upload_upload) for song_upload and song_upload_slice alike. The opening
 * request names the file's size and gets an upload id and the slice size; each slice brings one
 * part of the file; with the last part the file is kept among the data set's files and the work is
 * released as a post of the uploader (the next read of the posts shows it); an invitation (合唱)
 * is kept as one, and a part sung to it is listed under it (weibo_combined_topics). A recording theme's
 * config (user_record_theme_bg): its one group of backgrounds, the theme's own chosen by default
 * and the album's pictures beside it.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;
import static standin.server.StandInData.url;

final class RecordAnswers implements StandInData.Part {
    static final int SLICE_SIZE = 64 * 1024;
    private static final Map<String, ByteArrayOutputStream> open = new LinkedHashMap<>(); // upload id -> bytes so far
    private static int next = 1;

    /** A work's upload sent to the upload endpoint (it has a filesize or an upload id), else null. */
    static Map<String, Object> workUpload(StandInData data, String me, Map<String, String> params, Map<String, byte[]> files) {
        if (params.containsKey("upload_id"))
            return new RecordAnswers().answer(data, "song_upload_slice", me, params, files);
        if (params.containsKey("filesize"))
            return new RecordAnswers().answer(data, "song_upload", me, params, files);
        return null;
    }

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "song_upload": {
                if (me == null)
                    return error(23, "please log in");
                String id = "up" + next++;
                synchronized (open) {
                    open.put(id, new ByteArrayOutputStream());
                }
                return ok(map("upload_id", id, "slice_size", SLICE_SIZE));
            }
            case "song_upload_slice": {
                if (me == null)
                    return error(23, "please log in");
                String id = p(params, "upload_id");
                ByteArrayOutputStream bytes = open.get(id);
                if (bytes == null || files.get("file") == null)
                    return error(404, "no such upload");
                bytes.write(files.get("file"), 0, files.get("file").length);
                int index = Integer.parseInt(p(params, "index"));
                int count = Integer.parseInt(p(params, "count"));
                if (index < count - 1)
                    return ok(map("is_upload", 0, "progress", (float) (index + 1) / count));
                open.remove(id);
                String name = "work_" + id + ".m4a";
                synchronized (data) {
                    data.uploads.put(name, bytes.toByteArray());
                    String content = p(params, "content");
                    Map<String, Object> t = data.addTopic(me, content == null ? "" : content, data.songs.containsKey(p(params, "bzid")) ? p(params, "bzid") : null);
                    t.put("path", url(name));
                    t.put("song_url", url(name));   // the work plays its singer's recording, not the accompaniment
                    Map<String, Object> invite = data.topics.get(p(params, "fcid"));
                    if ("1".equals(p(params, "is_hechang")) && invite != null && "1".equals(invite.get("isinvite"))) {
                        t.put("yq_id", invite.get("yq_id"));   // a part sung to an invitation: listed under it
                        t.put("combined_topics", invite);
                        invite.put("hechang_count", String.valueOf(Integer.parseInt((String) invite.get("hechang_count")) + 1));
                    } else if ("1".equals(p(params, "is_invite")))   // an invitation: a first post others sing their part to
                        t.putAll(map("type", "first", "isinvite", "1", "yq_id", t.get("tid"), "hechang_count", "0"));
                    return ok(map("is_upload", 1, "progress", 1, "tid", t.get("tid"), "fcid", t.get("fcid")));
                }
            }
            case "weibo_combined_topics": {   // the parts sung to an invitation (yqid), the newest first
                List<Object> l = new ArrayList<>();
                for (Object t : data.topicList(null, me))
                    if (((Map<?, ?>) t).get("combined_topics") != null && ((Map<?, ?>) t).get("yq_id").equals(p(params, "yqid")))
                        l.add(t);
                return ok(map("topics", l, "total", l.size()));
            }
            case "user_record_theme_bg": {
                String themeid = p(params, "themeid");
                Map<String, Object> own = map("name", "默认", "icon", url(themeid + ".png"),
                        "action", map("context", map("function_id", 1)));
                Map<String, Object> album = map("name", "相册", "icon", url("theme_album.png"),
                        "action", map("intent", "local-album", "context", map("function_id", 1),
                                "properties", Arrays.asList(map("name", "images", "type", "images"))),
                        "ui", map("show_select", true, "select_max_count", 9));
                return ok(map("groups", Arrays.asList(map("name", "背景", "default_selection", 0, "configs", Arrays.asList(own, album)))));
            }
            default:
                return null;
        }
    }
}
