package cn.symetix.gallavia.utils;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** String helpers. */
public class StringUtil {

    /** Number of Chinese (CJK) characters in s. */
    public static int getChineseCount(String s) {
        if (s == null) return 0;
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x4e00 && c <= 0x9fa5) n++;
        }
        return n;
    }

    /** The key's string, or def when it is missing, JSON null or "null". */
    public static String optStringFromJson(JSONObject json, String key, String def) {
        if (json == null || !json.has(key) || json.isNull(key)) return def;
        String s = json.optString(key, def);
        return "null".equals(s) ? def : s;
    }

    /** The text of a file (UTF-8); null if it can't be read. */
    public static String decodeFromFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Upload progress from the server's block map: one char a block, '1' received; "-1" means all. */
    public static int getUploadDyPercent(String bank) {
        if (bank == null || bank.isEmpty()) return 0;
        if (bank.equals("-1")) return 100;
        int done = 0;
        for (int i = 0; i < bank.length(); i++) if (bank.charAt(i) == '1') done++;
        return done * 100 / bank.length();
    }
}
