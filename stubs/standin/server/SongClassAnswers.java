/*
 * Stand-in answers of the accompaniment classes and the song search's words (see StandInData.Part): the classes
 * with their themes (common_banzou_class; a theme's item opens its songs' list, data type 202, by its link), a
 * theme's songs (common_banzou_theme), and the words searched most (hot_hotsearch): the names of the songs
 * sung most, by their works.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SongClassAnswers implements StandInData.Part {

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        switch (key) {
            case "common_banzou_class": {
                Map<Object, List<Object>> classes = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : data.songThemes.entrySet()) {
                    Map<?, ?> theme = (Map<?, ?>) e.getValue();
                    classes.computeIfAbsent(theme.get("class"), k -> new ArrayList<>()).add(StandInData.map("title", theme.get("title"),
                            "data_type", "202", "url", StandInServer.urlFor("common_banzou_theme") + "?themeid=" + e.getKey(),
                            "image", StandInData.url("theme_" + e.getKey() + ".png")));
                }
                List<Object> l = new ArrayList<>();
                classes.forEach((name, themes) -> l.add(StandInData.map("name", name, "themes", themes)));
                return StandInData.ok(StandInData.map("category", l));
            }
            case "common_banzou_theme": {
                Map<?, ?> theme = (Map<?, ?>) data.songThemes.get(StandInData.p(params, "themeid"));
                List<Object> l = new ArrayList<>(); // a theme it doesn't hold has no songs
                for (Object bzid : theme == null ? List.of() : (List<?>) theme.get("bzids"))
                    l.add(data.songs.get(bzid));
                return StandInData.ok(StandInData.map("count", l.size(), "page", 1, "page_next", 1, "songlist", l));
            }
            case "hot_hotsearch": {
                Map<Object, Integer> sung = new LinkedHashMap<>();
                for (Map<String, Object> s : data.songs.values())
                    sung.put(s.get("bzid"), 0);
                for (Map<String, Object> t : data.topics.values())
                    sung.computeIfPresent(t.get("bzid"), (k, n) -> n + 1);
                List<Object> words = new ArrayList<>();
                sung.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                        .forEach(e -> words.add(data.songs.get(e.getKey()).get("name")));
                return StandInData.ok(StandInData.map("words", words));
            }
            default:
                return null;
        }
    }
}
