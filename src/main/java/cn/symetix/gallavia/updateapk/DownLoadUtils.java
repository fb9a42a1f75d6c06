package cn.symetix.gallavia.updateapk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import cn.symetix.gallavia.record.realtime.theme.ThemeResDownload;

import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads: whether the system download manager can be used (it can be disabled by the user), its
 * settings page, and a blocking download of a URL to a file.
 */
public class DownLoadUtils {
    private static final String DOWNLOAD_MANAGER_PACKAGE = "com.android.providers.downloads";
    private static DownLoadUtils instance;
    private final Context context;

    private DownLoadUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownLoadUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadUtils(context);
        }
        return instance;
    }

    /** False when the download manager app is missing or disabled. */
    public boolean canDownload() {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE);
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the download manager's app settings, where the user can enable it again. */
    public void skipToDownloadManager() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + DOWNLOAD_MANAGER_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent all = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            all.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(all);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Downloads url to dest on the calling thread, through dest.tmp. checker (may be null) gets the percent
     * done (an Integer); when it answers false the download stops. Returns whether dest is complete.
     */
    public static boolean downloadSync(String url, String dest, ThemeResDownload.ICheckResult checker) {
        if (url == null || dest == null) return false;
        File target = new File(dest);
        File tmp = new File(dest + ".tmp");
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) return false;
            long total = conn.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (checker != null && percent != lastPercent) {
                        lastPercent = percent;
                        if (!checker.check(percent)) {
                            throw new InterruptedException("cancelled");
                        }
                    }
                }
            }
            if (target.exists()) target.delete();
            return tmp.renameTo(target);
        } catch (Exception e) {
            ULog.out("DownLoadUtils.downloadSync:" + url + " failed: " + e.getMessage());
            tmp.delete();
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
