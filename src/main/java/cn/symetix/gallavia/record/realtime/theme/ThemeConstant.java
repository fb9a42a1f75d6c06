/*
 * Holds event sub-type codes, reserved theme ids and file names for the theme system. Static
 * helpers return absolute paths under the app's private "NewMVMaker" directory. Each directory
 * getter creates its folder with mkdirs on first use and returns the path whether or not creation
 * succeeded. getRecordThemePath returns a fixed mp4 path under the external files dir and creates
 * nothing.
 */
package cn.symetix.gallavia.record.realtime.theme;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.ULog;

import java.io.File;

public class ThemeConstant {
    public static final int EVT_DOWNLOAD_RES_FAIL = 100;
    public static final int EVT_DOWNLOAD_RES_PROGRESS = 101;
    /**
     * These codes are compared with UIEvent.sub_type, as ThemRootView does for the download,
     * select and play events.
     */
    public static final int EVT_DOWNLOAD_THEME_FAIL = 2;
    public static final int EVT_DOWNLOAD_THEME_PROGRESS = 4;
    public static final int EVT_THEME_SELECT = 5;
    public static final int EVT_THEME_PLAY = 6;
    public static final int EVT_THEME_GOT_ALBUM = 7;

    public static final int EVT_JS_RESP = 1000;
    public static final int EVT_THEME_SAVE_PROGRESS = 1001;
    public static final int EVT_SEND_TARGET = 1002;
    public static final int EVT_THEME_SAVE_START = 1003;

    public static final String theme_default = "__default_theme__";
    public static final int theme_default_ver = 1;
    public static final String theme_default2 = "theme_35_b18e9cd8a66280a4ba6dfd10c683985b";

    public static final String theme_powerpoint = "__theme_powerpoint__";

    public static final String theme_tmp_postfix = "__tmp";
    public static final String pitch_post_name = ".lct";
    public static final String lyric_post_name = ".lrcx";
    public static final String theme_config_file = "__theme_config__.json";

    /**
     * When create_notexist is true, an empty file is created if missing. Failures are only logged,
     * and the path is returned either way. Calling getThemeTopDir first ensures the parent
     * directory exists.
     */
    public static String getTmpPitchTune(boolean create_notexist) {
        final File tmp = new File(getThemeTopDir() + File.separator + temp_pitch_tune);

        if (create_notexist) {
            try {
                if (!tmp.exists()) {
                    tmp.createNewFile();
                }
            } catch (Exception e) {
                ULog.d(ThemeResDownload.TAG, "", e);
            }
        }

        return tmp.getAbsolutePath();
    }

    public static String getThemeTopDir() {
        return getThemeTopDir(true);
    }

    /**
     * With force_create false, this only builds the path. When the directory is first made,
     * getTmpPitchTune(false) just computes the file path and creates no file.
     */
    public static String getThemeTopDir(boolean force_create) {
        File f = new File(KShareApplication.getInstance().getFilesDir(), "NewMVMaker");

        if (force_create) {
            if (!f.exists()) {
                f.mkdirs();

                getTmpPitchTune(false);
            }
        }

        return f.getAbsolutePath();
    }

    public static String getThemeBaseDir() {
        File f = new File(getThemeTopDir() + File.separator + "themes");

        if (!f.exists()) {
            f.mkdirs();
        }

        return f.getAbsolutePath();
    }

    public static String getThemeExtImgDir() {
        File f = new File(getThemeTopDir() + File.separator + "ExternalImages");

        if (!f.exists()) {
            f.mkdirs();
        }

        return f.getAbsolutePath();
    }

    public static String getThemeFontDir() {
        File f = new File(getThemeTopDir() + File.separator + "Fonts");

        if (!f.exists()) {
            f.mkdirs();
        }

        return f.getAbsolutePath();
    }

    public static String getThemeLyricDir() {
        File f = new File(getThemeTopDir() + File.separator + "Lyrics");

        if (!f.exists()) {
            f.mkdirs();
        }

        return f.getAbsolutePath();
    }

    public static String getRecordThemePath() {
        // Every call returns the same file path.
        String path = KShareApplication.getInstance().getExternalFilesDir("file") + File.separator + "_tmp" + ".mp4";
        return path;
    }

    /**
     * This is a compile-time constant, so the static methods above can use it even though it is
     * declared last.
     */
    private static final String temp_pitch_tune = "tmp_tune" + ".tunePitchScore";
}
