/*
 * Keeps up to 10 search words, newest first, joined with SPLITTER under one key of the
 * "segment_search_record" store.
 */
package cn.symetix.gallavia.utils.sp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** The last searches of the segment (climax) search, newest first. */
public class SegmentSearchRecordSp extends ISp.BaseSp<String> {
    private static final String KEY = "records";
    private static final int MAX = 10;

    @Override
    public void put(String word) {
        // Blank words are ignored. Stored words keep their spaces.
        if (word == null || word.trim().isEmpty()) return;
        LinkedList<String> list = new LinkedList<>(getAll());
        // Searching a word again moves it to the front instead of listing it twice.
        list.remove(word);
        list.addFirst(word);
        while (list.size() > MAX) list.removeLast();
        putByType(KEY, String.join(SPLITTER, list), String.class);
    }

    public List<String> getAll() {
        String s = getByType(KEY, "", String.class);
        List<String> list = new ArrayList<>();
        if (s != null && !s.isEmpty()) for (String w : s.split(SPLITTER)) if (!w.isEmpty()) list.add(w);
        return list;
    }

    public void clear() {
        // Only the records key is removed.
        remove(KEY);
    }

    @Override
    public String file() {
        return "segment_search_record";
    }
}
