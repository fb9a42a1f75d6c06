/*
 * Static helpers for an Android app, mostly building file-system paths and creating directories,
 * plus small string, number, view, process, session and launch utilities. Most paths hang off two
 * roots: a lazily cached app-private root under the external files dir, and a root on shared
 * external storage. The static flags hasSDPermission and useInnerStorage are shared state: the
 * storage-switch methods set them before creating directories, and every record, song and log path
 * getter reads useInnerStorage on each call, so these getters give different results before and
 * after a switch. Other helpers read the same flags to pick a storage root.
 */
package com.garretra.kshare.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.VideoUtils;

import com.huantansheng.easyphotos.utils.settings.SettingsUtils;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.songstudio.BaseSongStudio;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtil {

    /**
     * Free-space threshold in megabytes; getSDCardStatus compares the available space, after
     * dividing bytes by MB, against this value.
     */
    public final static long CACHE_SIZE = 10;
    public final static int MB = 1024 * 1024;
    /**
     * Status codes returned by getSDCardStatus: not mounted, mounted with room, or mounted but
     * below CACHE_SIZE megabytes free.
     */
    public final static int SD_CARD_NOT_AVAILABLE = 0;
    public final static int SD_CARD_AVAILABLE = 1;
    public final static int SD_CARD_SPACE_NOT_ENOUGH = 2;
    public static final String STATUS = "/sdcard/tstatus";
    public static final String STATUS_STR = "Name:   angshi.mengliao";
    /**
     * Read by checkSdCard and getReportImagPath; the storage-switch methods set it to true or
     * false.
     */
    public static boolean hasSDPermission = true; //有无SD卡权限
    /**
     * When true, the record, pre-record, room temp, songs and log directories resolve under the
     * app-private root instead of the shared external root.
     */
    public static boolean useInnerStorage = false; //是否使用内部创建的相应文件夹
    /**
     * Lazily filled by getKShareInnerRootPath on its first call and reused afterwards; an empty
     * value means it is not computed yet.
     */
    public static String KShareInnerRootPath = "";
    public static boolean hasNoKsharePath = false;

    /**
     * Asks for just one running task and compares its top activity's class name with className, so
     * only the current foreground task is checked; a null context or an empty name gives false.
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public static boolean stringIsNull(String str) {
        // Whitespace-only strings count as empty here, because the length is tested after trim().
        return (str == null || str.trim().length() <= 0);
    }

    public static String decodeUnicode(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        for (int x = 0; x < len; ) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int z = 0; z < 4; z++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Each hex digit shifts the running value left by one nibble and
                                // adds the digit's value, so four digits build a 16-bit code unit.
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                // A non-hex char inside the four digits stops decoding with an
                                // exception; nothing partial is returned.
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }

                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    public static boolean checkUsername(String username) {
        // The trimmed length must be from 4 to 15 inclusive; a null username throws
        // NullPointerException.
        if (username.trim().length() >= 4 && username.trim().length() < 16) {
            return true;
        }
        return false;
    }

    /** 判断是否包含中文字符 */
    public static boolean stringIsChinese(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            // Encodes the rest of the string from i with the platform charset and looks only at
            // the first byte. A lead byte above 128 means a non-ASCII char starts at i. Byte value
            // 128 itself is not counted.
            int ascii = str.substring(i).getBytes()[0];
            if ((ascii & 0xFF) > 128) {
                return true;
            }
        }
        return false;
    }

    /** 判断SD卡状态和空间 */
    public static int getSDCardStatus() {
        // Starts optimistic; any exception while reading the file-system stats leaves the status
        // at SD_CARD_AVAILABLE.
        int status = SD_CARD_AVAILABLE;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long availCount = sf.getAvailableBlocks();
                // Example: 2000 free blocks of 4096 bytes is 8,192,000 bytes; divided by 1,048,576
                // that is 7 MB after integer division, which is below 10, so the result is
                // SD_CARD_SPACE_NOT_ENOUGH.
                long sizeMB = availCount * blockSize / MB;
                // 分配空间前判断是否存储剩余空间
                if (sizeMB < CACHE_SIZE) {// 剩余空间不足,无法分配空间
                    status = SD_CARD_SPACE_NOT_ENOUGH;
                }
            } catch (Exception e) {
            }
        } else {// SD卡不可用
            status = SD_CARD_NOT_AVAILABLE;
        }
        return status;
    }

    /**
     * Converts to pixel based on DPI.
     *
     * @param dipVal
     *
     * @return the pixel of dip value
     */
    public static int dipToPixel(int dipVal) {
        // Adds 0.5 before truncating so the result is rounded to the nearest pixel; for example,
        // 10 dip at density 1.5 gives 15.5, which truncates to 15.
        return (int) (dipVal * scale + 0.5f);
    }

    /**
     * Taken from system resources once, when the class initialises, so later changes to the
     * display density are not seen.
     */
    static final float scale = Resources.getSystem().getDisplayMetrics().density;

    // 得到的值为中文的个数+其他的个数
    public static int getTextLength(String text) {
        int textLength = 0;
        try {
            // GBK encodes a Chinese char as two bytes and an ASCII char as one; decoding as
            // ISO8859-1 maps each byte to one char, so the length equals the GBK byte count.
            String textBack = new String(text.getBytes("GBK"), "ISO8859-1");
            textLength = textBack.length();

            // Halves the byte count, rounding up. Example: "ab中" is 1+1+2 = 4 bytes, giving 2;
            // "a中" is 3 bytes, giving 2.
            if (textLength % 2 == 1) {
                textLength = textLength / 2 + 1;
            } else {
                textLength /= 2;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return textLength;
    }

    public static void removeImageCache(final String url) {
        // Cache entries are named by the MD5 of the URL inside the inner cache directory, so the
        // same URL always maps to the same file.
        File cache = new File(getKShareInnerRootPath() + "/cache", MD5.md5sum(url));
        if (cache.exists()) {
            cache.delete();
        }
    }

    public static String getKShareInnerRootPath() {
        // Computed on first use and stored in the static field; any later call returns the stored
        // path without querying the context again.
        if (TextUtils.isEmpty(KShareInnerRootPath)) {
            KShareInnerRootPath = KShareApplication.getInstance().getExternalFilesDir("inner").getPath() + "/kshare";
        }


        return KShareInnerRootPath;
    }

    public static String getKShareExternalRootPath() {
        String rootPath = Environment.getExternalStorageDirectory().getPath() + "/kshare";
        // Logs a short stack trace on each call, which shows which caller asked for the external
        // root.
        Log.d("RootPathUtils", "ExternalRoot->" + ULog.getStackTraceString(5, true));
        return rootPath;
    }

    public static String getOldKShareInnerRootPath() {
        return KShareApplication.getInstance().getCacheDir().getPath() + "/kshare";
    }

    public static String getOldSongsDir() {
        return getOldKShareInnerRootPath() + "/songs/";
    }

    public static String getGiftRootPath() {
        return getKShareInnerRootPath() + "/aichangliving";
    }

    public static String getCarGifRootPath() {
        return getKShareInnerRootPath() + "/cargif";
    }

    public static boolean checkSdCard() {
        // Depends on the hasSDPermission flag rather than on the real permission state;
        // checkSdCard2 below queries the permission itself.
        return hasSDPermission && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean checkSdCard2() {
        boolean per = RequestPermissionUtils.hasPermission(KShareApplication.getInstance(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return per && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getFilterDir() {
        return getKShareInnerRootPath() + "/filter/";
    }

    public static String getCacheDir() {
        return getKShareInnerRootPath() + "/cache/";
    }

    public static String getFaceDir() {
        // The face directory depends on the VideoUtils switch at call time, so callers that cache
        // this path may point at the other folder after that switch changes.
        return VideoUtils.isUseNewFaceU() ? (getKShareInnerRootPath() + "/cache/faced_new/") : (getKShareInnerRootPath() + "/cache/faced/");
    }

    public static String getDouYinFaceDir() {
        return getKShareInnerRootPath() + "/cache/faced_v2/";
    }
    public static String getSongLyricPath() {
        return getKShareInnerRootPath() + "/music/lyric/";
    }

    public static String getSavePicPath() {
        return getKShareExternalRootPath() + "/picture/";
    }

    public static String getImageCacheDir() {
        return getKShareInnerRootPath() + "/cache/";
    }

    public static String getGlideImageCacheDir() {
        return getKShareInnerRootPath() + "/cache/glideimage/";
    }

    public static String getRecordSongDir() {
        // The record, pre-record, room temp, songs and log directories all follow useInnerStorage
        // in the same way, so they move together when the storage mode changes.
        return useInnerStorage ? (getKShareInnerRootPath() + "/records/") : (getKShareExternalRootPath() + "/records/");
    }

    public static String getPreRecordSongDir() {
        return useInnerStorage ? (getKShareInnerRootPath() + "/prerecords/") : (getKShareExternalRootPath() + "/prerecords/");
    }
    public static String getRoomRecordSongTmpDir() {
        return useInnerStorage ? (getKShareInnerRootPath() + "/roomrecordtmp/") : (getKShareExternalRootPath() + "/roomrecordtmp/");
    }

    public static String getSongsDir() {
        return useInnerStorage ? (getKShareInnerRootPath() + "/songs/") : (getKShareExternalRootPath() + "/songs/");
    }

    public static String getLogFolderPath() {
        return useInnerStorage ? (getKShareInnerRootPath() + "/logger/") : (getKShareExternalRootPath() + "/logger/");
    }

    public static String getRoomGameWebPath() {
        return getRoomGameMsgDir() + "/code/";
    }

    public static String getRecordRootTmpDir() {
        return useInnerStorage ? getKShareInnerRootPath() : getKShareExternalRootPath();
    }

    public static String getMessageDir() {
        return getKShareInnerRootPath() + "/msgobj/";
    }

    public static String getLocalSongDir() {
        return getKShareExternalRootPath() + "/localsong/";
    }

    public static String getChangeFaceDir() {
        return VideoUtils.isUseNewFaceU() ? (getKShareInnerRootPath() + "/ChangeFaceNew/") : (getKShareInnerRootPath() + "/ChangeFace/");
    }

    public static String getChangeFaceDouYinDir() {
            return getKShareInnerRootPath() + "/ChangeFaceV2/";
    }

    public static String getGiftPreviewDir() {
        return getGiftRootPath() + "/gift_preview_anim_folder/";
    }

    public static String getGuardGiftResDir() {
        return getGiftRootPath() + "/guard_gift_res_folder/";
    }

    public static String getVideoGiftResDir() {
        return getGiftRootPath() + "/video_gift_res_folder/";
    }

    public static String getSvgaResDir() {
        return getGiftRootPath() + "/svga_res_folder/";
    }

    public static String getDownloadVideoDir() {
        // Unlike most getters, this one also creates the directory, and its parents, before
        // returning the path.
        String videoDir = getKShareExternalRootPath() + "/download_video/";
        File oFile = new File(videoDir);
        if (!oFile.exists()) {
            oFile.mkdirs();
        }

        return videoDir;
    }

    public static String getDownloadInnerVideoDir() {
        String videoDir = getKShareInnerRootPath() + "/download_video/";
        File oFile = new File(videoDir);
        if (!oFile.exists()) {
            oFile.mkdirs();
        }

        return videoDir;
    }

    public static String getDownLoadVideoFileName(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl))
            return null;

        // The file name is derived from the URL, so repeated downloads of the same URL resolve to
        // the same .mp4 path.
        return MD5.md5sum(videoUrl) + ".mp4";
    }

    public static String getModelsDir() {
        return getKShareInnerRootPath() + "/FaceModels";
    }

    public static String getPreviewDir() {
        return getKShareInnerRootPath() + "/preview_dir";
    }

    public static String getMVThemeDir() {
        return getKShareInnerRootPath() + "/MVTheme";
    }

    public static String getRoomGameMsgDir() {
        return getKShareInnerRootPath() + "/game";
    }

    public static String getRoomCardGameDir() {
        return getKShareInnerRootPath() + "/card";
    }

    //=====video cache =======
    public static String getVideoCacheDir(){
        return getKShareInnerRootPath() + "/videocache";
    }

    /**
     * Only sources starting with "http" (which also covers https) are prefixed with the player's
     * cache and hook protocol chain; local paths and other schemes pass through unchanged, and an
     * empty source gives null.
     */
    public static String getVideoPlayDataSource(String dataSource) {
        if (TextUtils.isEmpty(dataSource))
            return null;

        if (dataSource.startsWith("http")) {
            return "ijkio:cache:" + "httphook:" + dataSource;
        } else {
            return dataSource;
        }
    }

    /**
     * The .data file here and the .map file from getVideoMapCachePath share the same MD5 base
     * name, so one source keeps its data and map side by side. mkdir creates only the last
     * directory level, so the inner root must already exist.
     */
    public static String getVideoCachePath(String dataSource) {
        String saveFileName = MD5.md5sum(dataSource);
        File videoCacheDir = new File(getVideoCacheDir());
        if (!videoCacheDir.exists())
            videoCacheDir.mkdir();

        return videoCacheDir.getAbsolutePath() + "/" + saveFileName+".data";
    }

    public static String getVideoMapCachePath(String dataSource) {
        String saveFileName = MD5.md5sum(dataSource);
        File videoCacheDir = new File(getVideoCacheDir());
        if (!videoCacheDir.exists())
            videoCacheDir.mkdir();

        return videoCacheDir.getAbsolutePath() + "/" + saveFileName+".map";
    }

    public static void killProcess(Context context) {
        if (context != null) {
            // Reports the shutdown to the analytics agent before the process is killed.
            MobclickAgent.onKillProcess(context);
        }

        // Only the main host activities remove the status file, so exits started from other
        // contexts leave it in place.
        if (context instanceof MainTabHostActivity || context instanceof MainHostActivity) {
            // 主activity退出时删除状态文件
            deleteStatusFile();
        }

        // Kills the current process by its own pid; System.exit follows in case the process is
        // still running after the kill.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Replaces any existing STATUS file with one that holds the STATUS_STR bytes; I/O failures are
     * only printed.
     */
    private static void createStatusFile() {
        // 写入临时文件:
        File file = new File(STATUS);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(STATUS_STR.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteStatusFile() {
        // 删除临时文件:
        File file = new File(STATUS);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes only the direct children of the temp directory; non-empty subdirectories are left
     * because File.delete fails on them. A null listing makes the loop throw, and the empty catch
     * swallows that.
     */
    public static void deleteRoomRecordSongTmpDir(){
        try {
            File disFolder = new File(getRoomRecordSongTmpDir());
            if (disFolder.exists()) {
                File[] files = disFolder.listFiles();
                for (File f : files) {
                    f.delete();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * If a regular file sits where the directory should be, it is deleted first so mkdirs can
     * succeed; an existing directory is left alone.
     */
    private static void createPath(String filePath){
        File disFolder = new File(filePath);
        if (!disFolder.isDirectory()) {
            if (disFolder.isFile()) {
                disFolder.delete();
                disFolder.mkdirs();
                return;
            } else if (!disFolder.exists()) {
                disFolder.mkdirs();
            }
        }
    }

    public static boolean initKsharePath() {
        boolean needTip = false;
        createPath(getCacheDir());
        createPath(getFaceDir());
        createPath(getDouYinFaceDir());
        createPath(getSongLyricPath());
        createPath(getImageCacheDir());
        createPath(getMessageDir());
        createPath(getModelsDir());
        createPath(getRoomRecordSongTmpDir());
        createPath(getPreRecordSongDir());
        createPath(getPreviewDir());

        // A .nomedia marker in the preview directory tells the platform media scanner to skip its
        // contents.
        File preDir = new File(getPreviewDir());
        File noMedia = new File(getPreviewDir(), ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!preDir.isDirectory()) {
            if (preDir.isFile()) {
                preDir.delete();
                preDir.mkdirs();
            }
            else {
                preDir.mkdirs();
            }
        }

        return needTip;
    }

    /**
     * The flags are set before the paths are resolved, so the songs and record directories are
     * created under the external root.
     */
    public static void setSDPermissionAndCreateDirs() {
        hasSDPermission = true;
        useInnerStorage = false;
        createPath(getSongsDir());
        createPath(getRecordSongDir());
        createPath(getDownloadVideoDir());

        createPath(getSavePicPath());
        createPath(getLocalSongDir());
    }

    /**
     * The flags change first so getSongsDir and getRecordSongDir resolve under the inner root. The
     * song studio then refreshes its temp record file name so it matches the new root.
     */
    public static void changeExternalToInner() {
        hasSDPermission = false;
        useInnerStorage = true;
        createPath(getSongsDir());
        createPath(getRecordSongDir());

        BaseSongStudio.updateRecordTmpFileName();
    }

    /**
     * Mirror of changeExternalToInner: it restores the external root, recreates the two
     * directories there and refreshes the studio's temp name.
     */
    public static void changeInnerToExternal() {
        hasSDPermission = true;
        useInnerStorage = false;
        createPath(getSongsDir());
        createPath(getRecordSongDir());

        BaseSongStudio.updateRecordTmpFileName();
    }

    /**
     * Reads len bytes starting at offset; len of -1 means the whole file. Null is returned for a
     * null path, a missing file, a negative offset, a len of zero or less, or a range that runs
     * past the end. Example: for a 100-byte file, offset 90 with len 20 gives fullLen 110, which
     * is more than 100, so the result is null.
     */
    public static byte[] readFromFile(String filePath, int offset, int len) {
        if (filePath == null) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            ULog.i("CommonUtil", "readFromFile: file not found");
            return null;
        }

        if (len == -1) {
            len = (int) file.length();
        }

        int fullLen = offset + len;
        ULog.d("CommonUtil", "readFromFile : offset = " + offset
            + " len = " + len + " offset + len = " + fullLen);

        if (offset < 0) {
            ULog.d("CommonUtil", "readFromFile invalid offset:" + offset);
            return null;
        }

        if (len <= 0) {
            ULog.d("CommonUtil", "readFromFile invalid len:" + len);
            return null;
        }

        if (fullLen > (int) file.length()) {
            ULog.d("CommonUtil", "readFromFile invalid file len:" + file.length());
            return null;
        }

        // If reading throws after the buffer has been allocated, that buffer is still returned,
        // and its contents may be only partly filled.
        RandomAccessFile raf = null;
        byte[] buff = null;
        try {
            raf = new RandomAccessFile(filePath, "r");
            buff = new byte[len];
            raf.seek(offset);
            raf.readFully(buff);
            raf.close();
        } catch (Exception e) {
            String errMsg = e.getMessage();
            ULog.d("CommonUtil", "readFromFile : errMsg = " + errMsg);

            e.printStackTrace();
        }

        return buff;
    }

    public static void fitTabLayoutIndicatorWidth(TabLayout tabLayout) {
        // The tag marks a layout that has already been adjusted, so repeated calls do not queue
        // the work again.
        if (tabLayout.getTag() != null)
            return;

        tabLayout.setTag(new Object());

        // Posted so the tab views have been laid out and getWidth returns real sizes.
        tabLayout.post(() -> {
            try {
                LinearLayout layout = (LinearLayout) tabLayout.getChildAt(0);
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View tabView = layout.getChildAt(i);
                    tabView.setBackground(null);

                    // Reads the tab view's private text view field by reflection; if the field is
                    // missing, the exception is printed and the remaining tabs are not adjusted.
                    Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                    textViewField.setAccessible(true);

                    TextView mTextView = (TextView) textViewField.get(tabView);

                    tabView.setPadding(0, 0, 0, 0);

                    // 因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                    int width = mTextView.getWidth();
                    ULog.out("setIndicatorPadding:text=" + mTextView.getText());
                    ULog.out("setIndicatorPadding:getWidth=" + width);
                    ULog.out("setIndicatorPadding:tabView.getWidth=" + tabView.getWidth());

                    // 宽度为0时重新测量
                    if (width == 0) {
                        mTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        width = mTextView.getMeasuredWidth();
                        ULog.out("setIndicatorPadding:getMeasuredWidth=" + width);
                    }

                    // Centres the tab around its text by splitting the spare width into equal side
                    // margins; for example, a 200 px tab with 80 px of text gets 60 px on each
                    // side.
                    int paddingWidth = (tabView.getWidth() - width) / 2;

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.leftMargin = paddingWidth;
                    params.rightMargin = paddingWidth;
                    tabView.setLayoutParams(params);

                    tabView.invalidate();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Both bounds are in epoch seconds and are exclusive, so the time is valid only strictly
     * between start and expire.
     */
    public static boolean isTimeValid(long start, long expire) {
        long now = System.currentTimeMillis()/1000;
        if (now > start && now < expire)
            return true;
        return false;
    }

    public static boolean isActivityAlive(Class<?> activityClz) {
        boolean alive = false;
        Context appCtx = KShareApplication.getInstance();
        Intent intent = new Intent(appCtx, activityClz);
        // If no activity in the package resolves for the class, the method returns false without
        // querying the running tasks.
        ComponentName cmpName = intent.resolveActivity(appCtx.getPackageManager());
        // 不存在该activity时直接返回
        if (cmpName==null) {
            return alive;
        }
        ActivityManager am = (ActivityManager) appCtx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
        //get the info from the currently running task
        ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(0);
        int top = taskInfoList.get(0).numActivities;
        // Checks the top activity of up to ten running tasks, so an activity further down a task's
        // stack is not found.
        for(ActivityManager.RunningTaskInfo taskInfo1:taskInfoList) {
            ULog.out("activityAlive taskInfo.topActivity:"+taskInfo1.topActivity+",cmpName:"+cmpName);
            if (taskInfo1.topActivity.equals(cmpName)) {
                alive = true;
                break;
            }
        }

        return alive;
    }

    /**
     * Adds a comma every three chars counting from the right. Going backwards means each insert
     * happens before the positions still to be visited, so their indices stay valid. Example:
     * "1234567" gets a comma at index 4 ("1234,567") and then at index 1 ("1,234,567").
     */
    public static String addSplit(String sValue) {
        //验证
        if(sValue.length()<=1){
            return sValue;
        }
        //设置分割符
        String split = ",";

        //定义计数器
        int count = 1;

        //把字符串转换成StringBuilder类
        StringBuilder sb= new StringBuilder(sValue);

        //遍历有多少位
        for(int i=sb.length()-1;i>0;i--){
            //判断是否满足分隔位数
            if(count%3==0){
                sb.insert(i, split);
            }
            //累加
            count++;
        }

        return sb.toString();
    }

    public static boolean isNumeric(String str){
        // The pattern allows zero digits, so an empty string also counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    /**
     * 验证手机号码是否合法
     * @param num
     * @return
     */
    public static boolean isValidPhone(String num) {
        // matches() needs the whole input to fit, so this accepts exactly 11 digits, starting with
        // 1 and then a digit from 3 to 9.
        Pattern p = Pattern.compile("1[3-9]\\d{9}$");
        Matcher m = p.matcher(num);
        return m.matches();
    }

    public static String getOpenToken(String tokenUserId, String tokenSource) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // The token field holds only the MD5 of tokenSource, not tokenSource itself; if
            // building the JSON fails, the method returns an empty string.
            object.put("token", MD5.md5sum(tokenSource));
            object.put("phone", tokenUserId);

            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getHintPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return "";
        if (isValidPhone(phone)) {
            // Keeps the first three and the last four digits: "13812345678" becomes "138****5678".
            // Input that fails isValidPhone gives an empty string.
            return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        }
        return "";
    }

    public static int strToInt(String srcValue, int defaultValue) {
        try {
            // Any parse failure, including a null or non-numeric input such as "12a", returns
            // defaultValue.
            return Integer.valueOf(srcValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Compares the event's raw screen coordinates with the view's on-screen box using its laid-out
     * width and height; points on the edges count as inside.
     */
    public static boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        ULog.d("点击", "x=" + x);
        ULog.d("点击", "ty=" + y);
        ULog.d("点击", "getx=" + ev.getRawX());
        ULog.d("点击", "gety=" + ev.getRawY());
        ULog.d("点击", "getWidth=" + view.getWidth());
        ULog.d("点击", "getHeight=" + view.getHeight());
        ULog.d("点击", "getMeasuredWidth=" + view.getMeasuredWidth());
        ULog.d("点击", "getMeasuredWidth=" + view.getMeasuredHeight());

        if (ev.getRawX() < x
                || ev.getRawX() > (x + view.getWidth())
                || ev.getRawY() < y
                || ev.getRawY() > (y + view.getHeight())) {
            ULog.d("点击", "不在点击范围内");
            return false;
        }
        return true;
    }

    /**
     * Same inclusive box test as inRangeOfView, but it uses the measured size and caller-supplied
     * coordinates, and a null view gives false.
     */
    public static boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }

    public static boolean containSpace(CharSequence trim) {
        // find() succeeds on any whitespace anywhere in the text, not only at the ends.
        Pattern p = Pattern.compile("\\s+");
        Matcher m = p.matcher(trim);
        return m.find();
    }

    public static int getResourceId(int themeAttrId,int defaultValue){
        return AttrsUtils.getValueOfResourceIdAttr(KShareApplication.getInstance(),themeAttrId,defaultValue);
    }

    public static boolean saveGuidToFile(String data,boolean flag) {
        try {
            if (TextUtils.isEmpty(data)) {
                return false;
            }
            // Above API level 29 writing requires all-files access; at 29 or lower the
            // write-storage permission checked by checkSdCard2 is enough. Without the needed
            // access the method returns false before touching the file.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                if (!Environment.isExternalStorageManager()) {
                    return false;
                }
            } else if (!CommonUtil.checkSdCard2()) {
                return false;
            }
            // The GUID goes to a hidden folder on shared external storage, so it is found at the
            // same path that getDeviceGuid reads.
            String guidFilePath = getOldGuidFilePath();
            File file = new File(guidFilePath);

            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            // Any previous GUID file is removed first, so the new data replaces it rather than
            // being appended.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            ULog.d("commonUtil", "create guid file fail......");
        }
        return false;
    }

    public static String getOldGuidFilePath(){
        return Environment.getExternalStorageDirectory()+"/.kshare/.guid";
    }

    public static String getNewGuidFilePath(){
        return KShareApplication.getInstance().getExternalFilesDir(null)+"/.guid";
    }

    public static String getShareBangdanPath(){
        // Falls back to the inner root whenever checkSdCard is false, including when
        // hasSDPermission is false.
        if(checkSdCard()){
            return getKShareExternalRootPath();
        }else{
            return getKShareInnerRootPath();
        }
    }

    /**
     * Uses the same access checks as saveGuidToFile. Without access, with no file, or if reading
     * throws, it returns an empty string. Otherwise the file's bytes are decoded with the platform
     * charset.
     */
    public static String getDeviceGuid() {
        String path = "";
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageManager()) {
                path = getOldGuidFilePath();
            }
        } else {
            if (CommonUtil.checkSdCard2()) {
                path = getOldGuidFilePath();
            }
        }

        if(TextUtils.isEmpty(path)){
            return "";
        }

        String guid = "";
        File file=new File(path);
        if(file.exists()){
            try {
                ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                FileInputStream inputStream= new FileInputStream(file);
                while ((len = inputStream.read(buffer)) != -1) {
                    outSteam.write(buffer, 0, len);
                }
                inputStream.close();
                guid = new String(outSteam.toByteArray());
            } catch (Exception e) {}
        }

        return guid;
    }

    public static boolean isInstallWeiXin(){
        return isClientAvailable(KShareApplication.getInstance(),"com.tencent.mm");
    }

    public static boolean isInstallDouyin(){
        return isClientAvailable(KShareApplication.getInstance(),"com.ss.android.ugc.aweme");
    }

    /**
     * getPackageInfo throws when the package is not installed; the catch turns that, and any other
     * error, into false.
     */
    public static boolean isClientAvailable(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();
        try {
            if (packageManager.getPackageInfo(packageName, 0) != null){
                return true;
            } else{
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static void exitLogin(Activity ctxActivity) {
        // Anonymous accounts have nothing to clear, so the method returns before resetting any
        // counters.
        if (Session.getCurrentAccount().isAnonymous()) {
            return;
        }

        // All unread and notification counters on the shared session are set to zero and the uid
        // to "-1", so badges do not carry over to the next account.
        Session.getSharedSession().getNotifyNum().notifyReply = 0;
        Session.getSharedSession().getNotifyNum().notifyat = 0;
        Session.getSharedSession().getNotifyNum().notifyFans = 0;
        Session.getSharedSession().getNotifyNum().notifyFanchang = 0;
        Session.getSharedSession().getNotifyNum().notifyMessage = 0;
        Session.getSharedSession().getNotifyNum().notifyInterval = 0;

        Session.getSharedSession().getNotifyNum().notifySnsSina = 0;
        Session.getSharedSession().getNotifyNum().notifySnsQQWeiBo = 0;
        Session.getSharedSession().getNotifyNum().notifyRecevingGift = 0;

        Session.getSharedSession().getNotifyNum().notifyClubApply = 0;

        Session.getSharedSession().getNotifyNum().friend_topic = 0;
        Session.getSharedSession().getNotifyNum().friend_first_topic = 0;
        Session.getSharedSession().getNotifyNum().family_topic = 0;

        Session.getSharedSession().getNotifyNum().sysytemMessage_Lixian = 0;

        Session.getSharedSession().getNotifyNum().count_GiftUnRead = 0;
        Session.getSharedSession().getNotifyNum().count_FanWenUnRead = 0;

        Session.getSharedSession().getNotifyNum().uid = "-1";

        // Broadcasts, account logout, account deletion and session cookie removal run only when an
        // activity is given; the IM logout below runs either way.
        if (ctxActivity != null) {
            ctxActivity.sendBroadcast(new Intent("tuichuzhanghao"));
            Session.getSharedSession().getAccount().logout();
            Session.getSharedSession().deleteAccount();

            CookieSyncManager.createInstance(ctxActivity);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();

            ctxActivity.sendBroadcast(new Intent("BROADCAST_LOGOUT"));
        }
        /* 在线或者登录状态下登出腾讯IM */
        TxImManager.getInstance().outLogintxIm();
    }

    /**
     * Formats seconds as HH:MM:SS when the value is above one hour, and as MM:SS otherwise.
     * Example: 3725 gives remainder 125, so 1 hour, 2 minutes and 5 seconds, shown as "01:02:05";
     * 75 gives "01:15". Exactly 3600 takes the MM:SS branch and gives "60:00".
     */
    public static String timeConversion(long seconds) {
        long hmin = 0;
        long hsecond = 0;
        long hhour = 0;
        long remainder = 0;

        remainder = seconds%3600;
        if (seconds > 3600) {
            hhour = seconds/3600;
            if (remainder != 0) {
                if (remainder >= 60) {
                    hmin = remainder/60;
                    remainder = remainder%60;
                    if (remainder != 0) {
                        hsecond = remainder;
                    }
                } else {
                    hsecond = remainder;
                }
            }
        } else {
            hmin = seconds/60;
            hsecond = seconds%60;
            if (hsecond != 0) {

            } else {
                hsecond = 0;
            }
        }

        if (hhour > 0) {
            return (hhour < 10 ? "0" + hhour : hhour) + ":"
                    + (hmin < 10 ? "0" + hmin : hmin) + ":"
                    + (hsecond < 10 ? "0" + hsecond : hsecond);
        } else {
            return (hmin < 10 ? "0" + hmin : hmin) + ":"
                    + (hsecond < 10 ? "0" + hsecond : hsecond);
        }
    }

    public static String logWriterPath(){
        return getKShareInnerRootPath()+"/aclog";
    }

    public static String logWriterOldPath(){
        return getKShareExternalRootPath()+"/aclog";
    }

    public static String getCurProcessName(){
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) KShareApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process's name by matching its pid in the running process list; it returns
        // null when no entry matches.
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    public static boolean isMainProcess(){
        // The main process is named after the package; TextUtils.equals returns false when the
        // looked-up name is null.
        return TextUtils.equals(KShareApplication.getInstance().getPackageName(),CommonUtil.getCurProcessName());
    }

    public static void showPermissionDialog(Activity ctxActivity) {
        boolean hasPermission = RequestPermissionUtils.hasPermission(KShareApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The dialog is shown only when write-storage permission is missing; otherwise nothing
        // happens.
        if (!hasPermission) {
            MMAlert.showAlertDialog(ctxActivity, ctxActivity.getString(R.string.permission_manager_storage_title),
                ctxActivity.getString(R.string.permission_manager_storage_message),
                R.string.permission_manager_storage_go_setting, R.string.permission_manager_storage_cancel,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // Button id 102 is treated as the go-to-settings choice; other buttons
                        // simply close the dialog.
                        if (whichButton == 102) {
                            // Above API level 29 the session requests all-files access; older
                            // versions open the app's details page in system settings.
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                                // android 11+
                                Session.getSharedSession().gotoReqManagerStorage(ctxActivity, null);
                            } else {
                                SettingsUtils.startMyApplicationDetailsForResult(ctxActivity, ctxActivity.getPackageName());
                            }
                        }
                    }
                }, false, false, true);
        }
    }

    public static boolean isHaveSIMCard(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // Only the READY state counts; absent, locked or unknown SIM states all give false.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static float moneyStr2float(String jinbi) {
        if(TextUtils.isEmpty(jinbi)){
            return 0.0f;
        }
        float result = 0.0f;
        try {
            // Thousands separators are removed before parsing: "1,234.5" becomes 1234.5. Empty or
            // unparsable input gives 0.
            if (jinbi.contains(",")) {
                jinbi = jinbi.replace(",", "");
            }
            result = Float.valueOf(jinbi);
        } catch (Exception e) {}
        return result;
    }

    public static String getReportImagPath(){
        // Uses the shared storage root when hasSDPermission is true and the app's external cache
        // otherwise; an unmounted card gives an empty string.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (hasSDPermission) {
                return Environment.getExternalStorageDirectory().toString()+"/aaaa";
            } else {
                return KShareApplication.getInstance().getExternalCacheDir().getPath()+"/aaaa";
            }
        }else{
            return "";
        }
    }

    public static boolean isHarmonyOS() {
        boolean is = false;
        // Looks up a vendor build class by reflection and compares its reported OS brand, ignoring
        // case. A missing class or method, or any other failure, leaves the result false.
        try {
            final Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            final Object osBrand = buildExClass.getMethod("getOsBrand").invoke(null);
            is = "harmony".equalsIgnoreCase((String) osBrand);
        } catch (Exception ignore) {

        }
        return is;
    }

    public static boolean isisHonorDevice() {
        return SystemDevice.getInstance().isHonor2();
    }

    public static void goSing(Context context, Song song){
        // Prefers the downloaded copy of the song with the same uid but keeps the caller's
        // song_source. The context is cast to Activity, so a non-activity context throws
        // ClassCastException.
        Song m = Channel.getDownloadSong(song.uid);
        if(m != null){
            m.song_source = song.song_source;
            song = m;
        }
        RoomUtil.getMicAndRecord((Activity) context, song);
    }

    public static void goDetail(Context context, Song song){
        /* 在拍卖中时，不允许操作当前频道 */
        if (PreferencesUtils.loadPrefBooleanWriteable(context, "is_paimai", false)) {
            return;
        }
        // Invite songs open a chorus list keyed by fcid; other songs open the accompaniment
        // screen.
        if (song.is_invite) {
            WeiBoList list = new WeiBoList(WeiBoList.WeiBoListType.ListHeChang);
            list.yqid = song.fcid;
            list.mTitle = "参与合唱列表";
            WeiBoListSimpleActivity.launch(context, list, song.fcid);
        } else {
            SimpleAccompanyActivity.launch(context, song);
        }
    }
}
