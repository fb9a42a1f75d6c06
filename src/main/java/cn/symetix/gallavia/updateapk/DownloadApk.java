/*
 * Downloads the apk with the system DownloadManager and opens the installer when the download is
 * done. downloadApk enqueues the request and saves the returned id in preferences. The receiver
 * added by registerBroadcast listens for DOWNLOAD_COMPLETE and installs only when the finished id
 * matches the saved one. The receiver is one static field, so unregisterBroadcast should get the
 * same context it was registered on.
 */
package cn.symetix.gallavia.updateapk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.garretra.kshare.requestobjs.UpdateInfo;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

/**
 * Downloads the new apk through the system download manager, and when that download completes, opens the
 * installer for it. The receiver lives while the main screen is registered.
 */
public class DownloadApk {
    private static final String KEY_DOWNLOAD_ID = "update_apk_download_id";
    private static final String APK_MIME = "application/vnd.android.package-archive";
    private static BroadcastReceiver receiver;

    public static void downloadApk(Context context, String url, String title, String description) {
        if (url == null) return;
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setDescription(description);
            request.setMimeType(APK_MIME);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, UpdateInfo.DOWNLOAD_FILE_NAME);
            long id = dm.enqueue(request);
            // The saved id is what lets the receiver tell this download from others finishing on
            // the device; a later call replaces it.
            PreferencesUtils.savePrefLong(context, KEY_DOWNLOAD_ID, id);
        } catch (Exception e) {
            ULog.out("DownloadApk.downloadApk failed: " + e.getMessage());
        }
    }

    public static synchronized void registerBroadcast(Context context) {
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // -1 means the broadcast carried no id. The default -2 keeps a missing preference
                // from matching. For example, with 42 saved, a broadcast with 42 installs and one
                // with 17 is ignored.
                if (id == -1 || id != PreferencesUtils.loadPrefLong(ctx, KEY_DOWNLOAD_ID, -2)) return;
                install(ctx, id);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // sent by the download manager's app, so the receiver is exported
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static synchronized void unregisterBroadcast(Context context) {
        if (receiver == null) return;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        // Cleared even if unregistering threw, so a later registerBroadcast can register again.
        receiver = null;
    }

    private static void install(Context context, long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A null URI means there is no downloaded file for this id, so nothing is opened.
        Uri uri = dm.getUriForDownloadedFile(id);
        if (uri == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the download's URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ULog.out("DownloadApk.install failed: " + e.getMessage());
        }
    }
}
