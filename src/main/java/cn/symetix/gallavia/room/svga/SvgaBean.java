/*
 * Holds an SVGA animation's resource fields and its replaceable layers. Each is filled from JSON
 * by its own parse method, and the two methods don't depend on each other. Keys missing from the
 * JSON give empty strings or 0. Fields whose parse method never ran stay null (or 0).
 */
package cn.symetix.gallavia.room.svga;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An SVGA animation resource sent with a room message ("svga_resource": id, md5 and download
 * path) and its replaceable layers ("replaces": key, type image/text, value, circle).
 * SvgaDownLoadUtils downloads it to the svga folder under sid, checking md5.
 */
public class SvgaBean implements Serializable {
    private String sid;
    private String md5;
    private String path;
    private String size;
    private int loops;
    /**
     * Stays -1 until a download id is set through setDownloadId_s.
     */
    private int downloadId_s = -1;
    private ArrayList<ReplacesItem> replacesItems;

    public void parseSvgaResource(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // Each key falls back to another name. sid comes from "sid", else from "id", else "". path
        // comes from "path", else from "url", else "".
        sid = obj.optString("sid", obj.optString("id"));
        md5 = obj.optString("md5");
        path = obj.optString("path", obj.optString("url"));
        size = obj.optString("size");
        // loops is 0 when the key is absent.
        loops = obj.optInt("loops");
    }

    public void parseReplaces(JSONArray array) {
        // The list is replaced before the null check, so a null array leaves an empty list, not
        // the previous layers.
        replacesItems = new ArrayList<>();
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                continue;
            }
            ReplacesItem item = new ReplacesItem();
            item.key = obj.optString("key");
            item.type = obj.optString("type");
            item.value = obj.optString("value");
            // circle is true for either the number 1 or the boolean true. Any other value, or a
            // missing key, gives false.
            item.circle = obj.optInt("circle") == 1 || obj.optBoolean("circle");
            replacesItems.add(item);
        }
    }

    public String getSid() {
        return sid;
    }

    public String getMd5() {
        return md5;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public int getLoops() {
        return loops;
    }

    public int getDownloadId_s() {
        return downloadId_s;
    }

    public void setDownloadId_s(int downloadId_s) {
        this.downloadId_s = downloadId_s;
    }

    /**
     * Null until parseReplaces has run. The field's own list is returned, so a caller's changes to
     * it show in this bean.
     */
    public ArrayList<ReplacesItem> getReplacesItems() {
        return replacesItems;
    }

    public static class ReplacesItem implements Serializable {
        private String key;
        private String type;
        private String value;
        private boolean circle;

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isCircle() {
            return circle;
        }
    }
}
