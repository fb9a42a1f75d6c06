/*
 * Stand-in answers (see StandInData) for the endpoints of the user zone: a user's award wall (one
 * card for each gift others bought for the user; no medal or title is awarded in this data set), a
 * user's photo album (the signed-in user uploads to their own) and the wallet's consume records
 * (the gifts the signed-in user bought, newest first, PAGE a page).
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;

final class ZoneAnswers implements StandInData.Part {
    static final int PAGE = 10;

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "user_achievement": {
                Map<String, Object> gifts = wall();
                Set<Object> received = new LinkedHashSet<>(); // gids, in the order first received
                for (List<Map<String, Object>> bought : data.purchases.values())
                    for (Map<String, Object> b : bought)
                        if (b.get("touid") != null && b.get("touid").equals(StandInData.p(params, "uid")))
                            received.add(b.get("gid"));
                for (Object gid : received)
                    ((List<Object>) gifts.get("data")).add(map("gid", gid, "iconpath_s", data.gifts.get(gid).get("icon"), "size", "64x64"));
                return ok(map("gift", gifts, "medal", wall(), "title", wall()));
            }
            case "album_user_album": {
                String who = StandInData.p(params, "touid", "uid");
                List<Map<String, Object>> pictures = data.albums.getOrDefault(who == null ? me : who, new ArrayList<>());
                return ok(map("count", pictures.size(), "albums", pictures));
            }
            case "album_user_addimage": {
                if (me == null)
                    return StandInData.error(23, "please log in");
                if (files.isEmpty())
                    return StandInData.error(1, "picture missing");
                List<Map<String, Object>> pictures = data.albums.computeIfAbsent(me, k -> new ArrayList<>());
                String pid = me + "_" + data.partData.merge("albumSeq" + me, 1, (a, b) -> (Integer) a + (Integer) b); // a deleted picture's id is never given again
                data.uploads.put("album_" + pid + ".jpg", files.values().iterator().next());
                Map<String, Object> picture = map("pid", pid, "image", StandInData.url("album_" + pid + ".jpg"),
                        "simage", StandInData.url("album_" + pid + ".jpg"));
                pictures.add(0, picture);
                return ok(map("albums", List.of(picture)));
            }
            case "live_trade_get_user_present": {
                if (me == null)
                    return StandInData.error(23, "please log in");
                List<Object> all = new ArrayList<>(data.purchases.getOrDefault(me, new ArrayList<>()));
                Collections.reverse(all);
                return ok(page(all, params));
            }
            default:
                return null;
        }
    }

    /** Page "page" (from 1) of a list: its items under "list", with page, page_count and page_next. */
    static Map<String, Object> page(List<Object> all, Map<String, String> params) {
        String asked = StandInData.p(params, "page");
        int page = Math.max(1, asked == null ? 1 : Integer.parseInt(asked));
        int count = Math.max(1, (all.size() + PAGE - 1) / PAGE);
        List<Object> items = new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE)));
        return map("list", items, "page", page, "page_count", count, "page_next", Math.min(page + 1, count));
    }

    private static Map<String, Object> wall() {
        return map("url", "", "data", new ArrayList<>());
    }
}
