/*
 * Keeps up to 20 MV theme zip ids, newest first, joined with SPLITTER in the "recent_mv_theme"
 * store. getThemeZips maps those ids back onto the zips of a loaded MV.
 */
package cn.symetix.gallavia.utils.sp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.symetix.gallavia.mv.bean.MV;

/** The MV theme packs used lately (their zip ids, newest first), shown as the "recent" tab. */
public class RecentMvThemeSp extends ISp.BaseSp<Object> {
    private static final String KEY = "recent_mv_ids";
    private static final int MAX = 20;

    public void saveRecentMv(Object zipId) {
        if (zipId == null) return;
        // The id is stored as text, so a number 7 and the string "7" count as the same entry.
        String id = String.valueOf(zipId);
        // Using an id again moves it to the front, and the 21st id is dropped.
        LinkedList<String> ids = new LinkedList<>(getRecentIds());
        ids.remove(id);
        ids.addFirst(id);
        while (ids.size() > MAX) ids.removeLast();
        putByType(KEY, String.join(SPLITTER, ids), String.class);
    }

    public List<String> getRecentIds() {
        String s = getByType(KEY, "", String.class);
        List<String> list = new ArrayList<>();
        if (s != null && !s.isEmpty()) for (String id : s.split(SPLITTER)) if (!id.isEmpty()) list.add(id);
        return list;
    }

    /** The theme packs of mv that were used lately, in the order of use. */
    public List<MV.Content.Result.Theme.Zip> getThemeZips(MV mv) {
        List<MV.Content.Result.Theme.Zip> out = new ArrayList<>();
        if (mv == null || mv.content == null || mv.content.result == null || mv.content.result.themes == null) {
            return out;
        }
        // Output follows the recent order: ids ["7", "3"] give zip 7 then zip 3, and ids absent
        // from mv are left out.
        for (String id : getRecentIds()) {
            search:
            for (MV.Content.Result.Theme theme : mv.content.result.themes) {
                if (theme.zips == null) continue;
                for (MV.Content.Result.Theme.Zip zip : theme.zips) {
                    if (id.equals(String.valueOf(zip.id))) {
                        out.add(zip);
                        // The labelled break stops at the first zip with the id, across all
                        // themes, so each id adds at most one zip.
                        break search;
                    }
                }
            }
        }
        return out;
    }

    @Override
    public String file() {
        return "recent_mv_theme";
    }
}
