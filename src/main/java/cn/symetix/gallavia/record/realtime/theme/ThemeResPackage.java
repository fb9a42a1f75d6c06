/*
 * Describes one downloadable theme package parsed from JSON with fastjson, and maps a theme id to
 * its folder under ThemeConstant's base directory. The parse methods fill the public fields, then
 * init points each preload back at its package and sums all weights into all_weight. The path
 * helpers build folders below the theme directory and create them on demand, except Fonts, Lyrics
 * and ExternalImages, which are linked from shared theme folders. A config string is stored in a
 * file inside the theme folder, and destory removes the links before clearing that folder.
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.text.TextUtils;

import cn.symetix.gallavia.utils.CommonUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.gallavia.douyin.library.FileUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 下载资源包,只负责下载相关的东西
 * 
 */
public class ThemeResPackage {

    /**
     * Reuses the downloader's tag so package and download logs share one tag.
     */
    public static final transient String TAG = ThemeResDownload.TAG;

    public static final transient String TMP_THEME = "tmp_theme";

    /**
     * Names of the three link entries that the folder getters create and destory removes before
     * clearing.
     */
    public static final String extimg_dir = "ExternalImages", fonts_dir = "Fonts", lyric_dir = "Lyrics";
    public String themeid;

    public int weight; // 下载权重

    public transient int all_weight; // 总权重，当无预加载或者预加载不下载的时候，这个就等于weight
    // 否则大于weight

    public String ext; // 包扩展名，默认为空，不填

    public String url_android;

    public String themename;

    public String icon; // 用来当占位图

    /**
     * May be null; init sets each entry's pkg and adds its weight to all_weight.
     */
    public List<ThemeResPreload> preloads;

    public String themeicon;

    public transient boolean set_default_done = false;
    public transient String cocos_from_js;
    public int powerpoint = 0; // 0是正常主题，1是PPT和视频背景
    public int disableThemeEditing = 0; // 禁用主题编辑功能
    public boolean videobg = false; // 是否视频背景
    /**
     * File name, inside the theme folder, that getConfig reads and saveConfig writes.
     */
    public static final String cfg_file = "__config_file__";

    /**
     * Synchronized with getConfig so the read-compare-write cannot interleave with another read on
     * the same instance; any exception is swallowed, so a failed write leaves the previous file or
     * none.
     */
    public synchronized void saveConfig(String config) {
        if (TextUtils.isEmpty(config)) return;
        if (TextUtils.equals(this.getConfig(), config)) return; // 没变化的时候，直接不用写了
        FileOutputStream fos = null;
        try {
            // Passing false builds the path without creating the theme folder.
            File file = new File(getThemeDir(themeid, false) + "/" + cfg_file);
            fos = new FileOutputStream(file);
            fos.write(config.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {

        } finally {
            // Also closes the stream when write throws before the explicit close runs.
            CommonUtils.close(fos);
        }
    }

    /**
     * Reads the whole file in 8 KB chunks and decodes with the platform default charset; returns
     * null on a missing file or any error, so saveConfig treats a first save as a change.
     */
    public synchronized String getConfig() {
        FileInputStream fin = null;
        try {
            File file = new File(getThemeDir(themeid, false) + "/" + cfg_file);
            fin = new FileInputStream(file);
            byte[] bytes = new byte[8192];
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            int len = 0;
            while ((len = fin.read(bytes)) > 0) {
                sb.write(bytes, 0, len);
            }
            return new String(sb.toByteArray());
        } catch (Exception e) {
            return null;
        } finally {
            CommonUtils.close(fin);
        }
    }

    public boolean isAddVideo() {
        return TextUtils.equals(this.themeid, "ADD_VIDEO_THEME_ID");
    }

    /**
     * True for powerpoint 1, the fixed default id, or the id stored under the powerpoint
     * preference key; the second view hides its download icon for these.
     */
    public boolean isDefaultOrPPT() {
        return this.powerpoint == 1 || TextUtils.equals(this.themeid, "__default_theme__")
                || TextUtils.equals(
                        SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(),
                                "__theme_powerpoint__"), this.themeid);
    }

    /**
     * Falls back to icon when themeicon is null or empty.
     */
    public String getThemePlaceHolder() {
        return TextUtils.isEmpty(this.themeicon) ? this.icon : this.themeicon;
    }

    public void destory() {
        destory(this.themeid);
    }

    /**
     * 去除目录内所有文件，但是保留源文件
     * 
     * @param themeid
     */
    public static void destory(String themeid) {
        File dir = new File(getThemeDir(themeid));
        String[] linkDir = {
                fonts_dir, extimg_dir, lyric_dir
        };
        // The link entries are deleted on their own before clearDir runs, so the clear is left
        // with the theme's own files.
        for (String item : linkDir) {
            File f = new File(dir.getAbsolutePath() + File.separator + item);
            if (f.exists()) {
                ULog.d(TAG, "delete link: " + f.getAbsolutePath());
                f.delete();
            }
        }
        FileUtils.clearDir(dir);
        // File.delete succeeds only on an empty folder; its result is ignored.
        dir.delete();
    }

    public String getResDirMd5(String theme) {
        return getResDirMd5(this.themeid, theme);
    }

    /**
     * Creates every missing level, e.g. themeid "t1" and theme "a" give base/t1/Resources/a.
     */
    public static String getResDirMd5(String themeid, String theme) {
        String dir = getResDir(themeid) + File.separator + theme;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String getResDir(String themeid) {
        String dir = getThemeDir(themeid) + File.separator + "Resources";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public String getResDir() {
        return getResDir(themeid);
    }

    /**
     * Unlike getResDir this links the shared lyric folder to the path instead of creating it, and
     * returns the path either way; the fonts and external-image getters below work the same way.
     */
    public static String getLyricDir(String themeid) {
        String dir = getThemeDir(themeid) + File.separator + lyric_dir;
        File file = new File(dir);
        com.gallavia.douyin.utils.CommonUtils.linkFile(ThemeConstant.getThemeLyricDir(), dir);
        return dir;
    }

    public String getLyricDir() {
        return getLyricDir(themeid);
    }

    public static String getFontsDir(String themeid) {
        String dir = getThemeDir(themeid) + File.separator + fonts_dir;
        com.gallavia.douyin.utils.CommonUtils.linkFile(ThemeConstant.getThemeFontDir(), dir);
        return dir;
    }

    public String getFontsDir() {
        return getFontsDir(themeid);
    }

    public static String getExtImgDir(String themeid) {
        String dir = getThemeDir(themeid) + File.separator + extimg_dir;
        com.gallavia.douyin.utils.CommonUtils.linkFile(ThemeConstant.getThemeExtImgDir(), dir);
        return dir;
    }

    public String getExtImgDir() {
        return getExtImgDir(themeid);
    }

    public static String getThemeDir(String id) {
        return getThemeDir(id, true);
    }

    /**
     * With ismd true the folder and its parents are created; false only builds the string, e.g. id
     * "t1" gives base + "/t1", and a null id gives a "null" segment.
     */
    public static String getThemeDir(String id, boolean ismd) {
        String dir = ThemeConstant.getThemeBaseDir() + File.separator + id;
        if (ismd) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return dir;
    }

    public String getThemeDir() {
        return getThemeDir(themeid);
    }

    /**
     * Checks without creating, unlike getThemeDir(id), which would make the folder exist.
     */
    public boolean exist() {
        String dir = ThemeConstant.getThemeBaseDir() + File.separator + themeid;
        File file = new File(dir);
        return file.exists();
    }

    /**
     * Returns null after logging when parsing fails.
     */
    public static ThemeResPackage parse(String json) {
        try {
            ThemeResPackage res = (ThemeResPackage) JSON.parseObject(json, ThemeResPackage.class);
            ThemeResPackage.init(res);
            return res;
        } catch (Exception e) {
            ULog.e(TAG, e);
        }
        return null;
    }

    /**
     * all_weight is weight plus every preload weight, e.g. 10 with preloads of 3 and 5 gives 18.
     */
    private static void init(ThemeResPackage res) {
        if (res == null) return;
        res.all_weight = res.weight;
        if (res.preloads != null) {
            for (ThemeResPreload preload : res.preloads) {
                preload.pkg = res;
                res.all_weight += preload.weight;
            }
        }
    }

    /**
     * Expects the list under "result"; a missing key throws inside the try, so the method returns
     * null.
     */
    public static JSONResult parseList(String json) {
        try {
            JSONObject jobj = JSONObject.parseObject(json);
            JSONObject res = jobj.getJSONObject("result");
            JSONResult themes = res.toJavaObject(JSONResult.class);
            List<ThemeResPackage> list = themes.themes;
            if (list != null) {
                for (ThemeResPackage item : list) {
                    init(item);
                }
            }
            return themes;
        } catch (Exception e) {
            ULog.e(TAG, e);
        }
        return null;
    }

    public static class JSONResult {
        public List<ThemeResPackage> themes;
        /**
         * Stays 0 when the JSON omits it.
         */
        public int defaultIndex = 0;
        public RecordBitrate.VideoInfo record_params;
    }

    /**
     * Unlike parseList this does not call init, so these themes keep all_weight 0 and their
     * preloads have no pkg.
     */
    public static ThemeSelectResult parseSelectList(String json) {
        try {
            JSONObject jobj = JSONObject.parseObject(json);
            JSONObject res = jobj.getJSONObject("result");
            ThemeSelectResult themes = res.toJavaObject(ThemeSelectResult.class);
            List<ThemeResPackage> list = themes.themes;
            return themes;
        } catch (Exception e) {
            ULog.e(TAG, e);
        }
        return null;
    }

    public static class ThemeSelectInfo {
        public String music_fly, music_tune, bg_url, preview_url, themeid;
        public List<String> score_color;

        /**
         * Stores this object as JSON under one preference key; load reads the same key back.
         */
        public void save() {
            String cfg = JSON.toJSONString(this);
            PreferencesUtils.savePrefString(KShareApplication.getInstance(), "key_pref_sel_theme", cfg);
        }

        /**
         * Returns null when the stored text cannot be parsed.
         */
        public static ThemeSelectInfo load() {
            try {
                String cfg = PreferencesUtils.loadPrefString(KShareApplication.getInstance(), "key_pref_sel_theme");
                ThemeSelectInfo info = JSON.parseObject(cfg, ThemeSelectInfo.class);
                return info;
            } catch (Exception e) {

            }
            return null;
        }
    }

    public static class ThemeSelectResult extends JSONResult {
        public List<ThemeSelectInfo> resources;
    }

}
