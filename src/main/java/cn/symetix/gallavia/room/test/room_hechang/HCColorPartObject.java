/*
 * Parses the chorus part text into a map from lyric line index to part string and answers lookups
 * per line.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

// 歌词部分，是 A 部分，还是B 部分
public class HCColorPartObject {

    // 每行对应的角色 A/B/Z
    final private Map<Integer, String> line2part = new HashMap<Integer, String>();

    /**
     * Returns null for a line with no entry.
     */
    public String getPart(int line) {
        return  line2part.get(line);
    }

    public int size() {
        return line2part.size();
    }

    public void parseHCColor(String c_2_l) {
        // Clearing first means an empty or null input leaves the map empty, not holding the old
        // song's parts.
        line2part.clear();
        if (TextUtils.isEmpty(c_2_l)) {
            return;
        }
        // 每行格式为 行号:角色
        final String[] lines = c_2_l.split("\n");
        for (String line: lines) {
            try {
                String[] parts =  line.split(":");
                if (parts == null || parts.length != 2) {
                    continue;
                }
                // A non-numeric index throws NumberFormatException, caught below so that line is
                // skipped; a repeated index keeps the last part.
                int line_idx = Integer.valueOf(parts[0]);
                String part = parts[1];
                line2part.put(line_idx,part);
            } catch (Exception ex) {

            }
        }
    }
}
