/*
 * Host stand-in: the run's application (robolectric.properties) is the app's, pointed at the server stand-in
 * (StandInApplication), with the file downloader's service answering the app's binding, as on a phone the service's
 * own process does; Robolectric answers a binding it wasn't given with no service, and the downloader fails on that
 * (a live user's status animation, on a zone, a work's page or the featured feed, is downloaded). The downloader keeps
 * its binding in statics: the one an earlier test left is dropped first, so that each run binds its own.
 */
package standin.host;

import android.content.ComponentName;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import standin.server.StandInApplication;

public class DownloaderApplication extends StandInApplication {
    @Override
    public void onCreate() {
        if (FileDownloadHelper.getAppContext() != null) // an earlier run set the downloader up
            FileDownloader.getImpl().unBindService();
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, FileDownloadService.SeparateProcessService.class),
                new ComponentName(this, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        super.onCreate();
    }
}
