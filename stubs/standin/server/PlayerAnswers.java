/*
 * Stand-in answers (see StandInData) for the sing tab: its category tabs (SongCategoryList) and
 * the accompaniments of one category (Channel, searched by the category's file). Every song of the
 * data set is in the "hot" category; other categories hold none.
 */
package standin.server;

import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PlayerAnswers implements StandInData.Part {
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
            default:
                return null;
        }
    }
}
